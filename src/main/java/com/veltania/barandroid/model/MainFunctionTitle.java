/*
 * Immutable description of one main-menu tile: the constructor fixes all three values, and they
 * can only be read afterwards because there are no setters.
 */
package com.veltania.barandroid.model;

/**
 * 主菜单的一个功能块：图标、标题、是否显示提示
 */
public class MainFunctionTitle {
    private int imageId;//图标
    private String title;//标题
    private boolean show;//是否显示提示

    public MainFunctionTitle(int imageId, String title, boolean show) {
        this.imageId = imageId;
        this.title = title;
        this.show = show;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShow() {
        return show;
    }
}
