/*
 * Shows each LocationModel in a popup list by its getWavename value, while TabAdapter supplies
 * counting, items and row views.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;

import com.veltania.barandroid.model.LocationModel;

import java.util.List;

/**
 * 库区的下拉选择适配器，每行显示库区名称
 */
public class TabLocationAdapter extends TabAdapter {
    /**
     * The same list object given to super, kept typed so getText needs no cast.
     */
    private List<LocationModel> locationList;

    public TabLocationAdapter(Context context, List<LocationModel> locationList) {
        super(context, locationList);
        this.locationList = locationList;
    }

    @Override
    protected String getText(int position) {
        return locationList.get(position).getWavename();
    }
}
