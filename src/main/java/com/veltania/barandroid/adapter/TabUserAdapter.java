/*
 * Shows each Client in a popup list by its getCname value, and leaves row building and counting to
 * TabAdapter.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;

import com.veltania.barandroid.model.Client;

import java.util.List;

/**
 * 客户(货主)的下拉选择适配器，每行显示客户名称
 */
public class TabUserAdapter extends TabAdapter {
    /**
     * Typed reference to the same list given to super.
     */
    private List<Client> clientList;

    public TabUserAdapter(Context context, List<Client> clientList) {
        super(context, clientList);
        this.clientList = clientList;
    }

    @Override
    protected String getText(int position) {
        return clientList.get(position).getCname();
    }
}
