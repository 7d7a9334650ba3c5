/*
 * Turns null and the literal text "null" into an empty string and returns any other string
 * unchanged.
 */
package com.veltania.barandroid.common;

public class FilterNull {

    /**
     * 判断是否包含null等字段 转换成''
     *
     */
    public static String doFilterNull(String str) {
        if ("null".equals(str) || str == null) {
            str = "";
        }
        return str;
    }
}
