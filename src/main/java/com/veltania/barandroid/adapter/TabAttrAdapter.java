/*
 * Narrows TabAdapter to a list of strings; each row shows the string itself through the inherited
 * getText.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;

import java.util.List;

/**
 * 商品属性类型的下拉选择适配器(请选择、生产日期、失效日期、入库日期、属性1...)，与TabAdapter相同
 */
public class TabAttrAdapter extends TabAdapter {

    public TabAttrAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
