/*
 * Pairs a full string with the part of it to highlight and an int colour, storing both strings
 * through FilterNull.doFilterNull; nothing here checks that highlightStr actually occurs within
 * wholeStr.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class TextColorModel {
    private String wholeStr; //完整字符串
    private String highlightStr; //需要变色的字符串
    /**
     * Left at 0 until setColor is called.
     */
    private int color; //字符串颜色

    public String getWholeStr() {
        return wholeStr;
    }

    public void setWholeStr(String wholeStr) {
        this.wholeStr = FilterNull.doFilterNull(wholeStr);
    }

    public String getHighlightStr() {
        return highlightStr;
    }

    public void setHighlightStr(String highlightStr) {
        this.highlightStr = FilterNull.doFilterNull(highlightStr);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
