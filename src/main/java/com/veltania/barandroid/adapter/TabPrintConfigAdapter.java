/*
 * Shows each PrintConfig in a popup list by its getPname value; the base class supplies counting,
 * items and row views.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;

import com.veltania.barandroid.model.PrintConfig;

import java.util.List;

/**
 * 打印机的下拉选择适配器，每行显示打印机名称
 */
public class TabPrintConfigAdapter extends TabAdapter {
    /**
     * The same list object passed to super, kept with its element type so getText can call
     * getPname without a cast.
     */
    private List<PrintConfig> printConfigList;

    public TabPrintConfigAdapter(Context context, List<PrintConfig> printConfigList) {
        super(context, printConfigList);
        this.printConfigList = printConfigList;
    }

    @Override
    protected String getText(int position) {
        return printConfigList.get(position).getPname();
    }
}
