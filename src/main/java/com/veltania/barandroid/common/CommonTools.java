/*
 * Helpers that give an EditText focus after a delay with the cursor at the end, and that drop
 * duplicate list items.
 */
package com.veltania.barandroid.common;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 通用工具
 */
public class CommonTools {

    /**
     * 延迟获取焦点，并把光标移到末尾
     */
    public static void editTextRequestFocus(final EditText editText) {
        //延迟300毫秒，等待窗口稳定后再获取焦点
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                //光标移到末尾
                String text = editText.getText().toString();
                // Selecting at the text length puts the cursor after the last character; for empty
                // text that is position 0.
                editText.setSelection(text.length());
            }

        }, 300);
    }

    /**
     * 去掉重复的元素，保留第一次出现的顺序，返回新的列表
     */
    public static <T> List<T> removeDuplicates(List<T> list) {
        // LinkedHashSet drops later duplicates, judged by equals and hashCode, and keeps insertion
        // order; for example [a, b, a, c] becomes [a, b, c].
        return new ArrayList<T>(new LinkedHashSet<T>(list));
    }
}
