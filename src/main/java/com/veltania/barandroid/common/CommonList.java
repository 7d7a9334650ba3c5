/*
 * Wraps an ArrayList so that each addition made through add notifies one optional listener after
 * the item is stored.
 */
package com.veltania.barandroid.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 每次添加元素后通知监听者的列表
 */
public class CommonList<T> {

    private List<T> list = new ArrayList<T>();

    /**
     * Only one listener; each setChangeListener call replaces it, and null means no notification.
     */
    private ListChangeListener changeListener;

    public void setChangeListener(ListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 添加后回调 onChange
     */
    public void add(T t) {
        list.add(t);
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    /**
     * Returns the backing list itself, so additions made through it skip the listener.
     */
    public List<T> getList() {
        return list;
    }
}
