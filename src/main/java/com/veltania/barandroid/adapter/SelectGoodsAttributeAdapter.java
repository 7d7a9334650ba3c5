/*
 * Binds each InstockDetail in a list to a dialog_attribute_item row showing up to eight labelled
 * attribute rows, three date rows, and the item's outer id, name and pres text. getView takes the
 * item at the position, reuses convertView when the list view passes one, looks up every child
 * view, and then sets each row's visibility from the item's values. Recycled rows keep whatever
 * visibility and text an earlier item left. For that reason every row's branches set visibility
 * explicitly, and the three plain fields are overwritten on each call. The constructor stores the
 * caller's list as given, so later changes to it appear once the list view asks for rows again.
 */
package com.veltania.barandroid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.InstockDetail;

import java.util.ArrayList;

/**
 * Item ids are simply positions and the adapter reports no stable ids, so the list view cannot
 * follow a given InstockDetail across changes to the list.
 */
public class SelectGoodsAttributeAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    /**
     * Source of every row; getCount, getItem and getView index it directly by position, so a
     * position outside its size throws from the list.
     */
    private ArrayList<InstockDetail> findList;

    public SelectGoodsAttributeAdapter(Context context, ArrayList<InstockDetail> list) {
        this.context = context;
        this.findList = list;
        // Created once from the constructor's context and reused for every newly inflated row.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return findList.size();
    }

    @Override
    public Object getItem(int position) {
        return findList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever rows before it are added
        // or removed.
        return position;
    }

    /**
     * Builds or refreshes one row. The list view calls this for each visible position and passes a
     * row that scrolled off screen as convertView when one is free.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InstockDetail instockdetail = (InstockDetail) findList.get(position);

        if (convertView == null) {
            // Inflated with a null parent and attachToRoot false, so the list view attaches the
            // row itself; layout params on the XML root are not resolved against the list at
            // inflation time.
            convertView = mInflater.inflate(R.layout.dialog_attribute_item, null, false);
        }

        // Views are looked up on every call because the adapter keeps no view holder, so each
        // lookup walks the row's view tree again.
        LinearLayout layoutAttribute1 = convertView.findViewById(R.id.layoutAttribute1);
        LinearLayout layoutAttribute2 = convertView.findViewById(R.id.layoutAttribute2);
        LinearLayout layoutAttribute3 = convertView.findViewById(R.id.layoutAttribute3);
        LinearLayout layoutAttribute4 = convertView.findViewById(R.id.layoutAttribute4);
        LinearLayout layoutAttribute5 = convertView.findViewById(R.id.layoutAttribute5);
        LinearLayout layoutAttribute6 = convertView.findViewById(R.id.layoutAttribute6);
        LinearLayout layoutAttribute7 = convertView.findViewById(R.id.layoutAttribute7);
        LinearLayout layoutAttribute8 = convertView.findViewById(R.id.layoutAttribute8);
        LinearLayout layoutProducedDate = convertView.findViewById(R.id.layoutProducedDate);
        LinearLayout layoutExpirationDate = convertView.findViewById(R.id.layoutExpirationDate);
        LinearLayout layoutInstockDate = convertView.findViewById(R.id.layoutInstockDate);

        TextView Attribute1 = (TextView) convertView.findViewById(R.id.attribute1);
        TextView Attribute2 = (TextView) convertView.findViewById(R.id.attribute2);
        TextView Attribute3 = (TextView) convertView.findViewById(R.id.attribute3);
        TextView Attribute4 = (TextView) convertView.findViewById(R.id.attribute4);
        TextView Attribute5 = (TextView) convertView.findViewById(R.id.attribute5);
        TextView Attribute6 = (TextView) convertView.findViewById(R.id.attribute6);
        TextView Attribute7 = (TextView) convertView.findViewById(R.id.attribute7);
        TextView Attribute8 = (TextView) convertView.findViewById(R.id.attribute8);

        TextView Param1 = (TextView) convertView.findViewById(R.id.param1);
        TextView Param2 = (TextView) convertView.findViewById(R.id.param2);
        TextView Param3 = (TextView) convertView.findViewById(R.id.param3);
        TextView Param4 = (TextView) convertView.findViewById(R.id.param4);
        TextView Param5 = (TextView) convertView.findViewById(R.id.param5);
        TextView Param6 = (TextView) convertView.findViewById(R.id.param6);
        TextView Param7 = (TextView) convertView.findViewById(R.id.param7);
        TextView Param8 = (TextView) convertView.findViewById(R.id.param8);

        TextView produced_date = (TextView) convertView.findViewById(R.id.produced_date);
        TextView expiration_date = (TextView) convertView.findViewById(R.id.expiration_date);
        TextView in_date = (TextView) convertView.findViewById(R.id.in_date);

        TextView outerid = (TextView) convertView.findViewById(R.id.outerid);
        TextView gname = (TextView) convertView.findViewById(R.id.gname);
        TextView pres = (TextView) convertView.findViewById(R.id.pres);

        // A param counts as absent when empty or the literal text "null". With no param, the value
        // still shows if present, under the layout's default label; with a param, the row always
        // shows even if the attribute is empty.
        if (instockdetail.getParam1().equals("null") || TextUtils.isEmpty(instockdetail.getParam1())) {
            // Example: param1 "null" with attribute1 "12" shows the row under the text_attribute1
            // label with "12"; param1 "null" with attribute1 empty hides the row.
            if (TextUtils.isEmpty(instockdetail.getAttribute1())) {
                layoutAttribute1.setVisibility(View.GONE);
            } else {
                layoutAttribute1.setVisibility(View.VISIBLE);
                // The default label is a resource string, so it follows the app's locale, unlike a
                // param label, which comes from the item's data.
                Param1.setText(R.string.text_attribute1);
                Attribute1.setText(instockdetail.getAttribute1());
            }
        } else {
            // A custom label gets a full-width colon appended, e.g. param1 "Size" shows as
            // "Size："; the attribute text is set even when empty, which clears a value a recycled
            // row still showed.
            layoutAttribute1.setVisibility(View.VISIBLE);
            Param1.setText(instockdetail.getParam1() + "：");
            Attribute1.setText(instockdetail.getAttribute1());
        }

        // Attributes two to eight repeat the first block exactly, each with its own param,
        // attribute, default label string and layout, so a change to the rule must be made in all
        // eight.
        if (instockdetail.getParam2().equals("null") || TextUtils.isEmpty(instockdetail.getParam2())) {
            if (TextUtils.isEmpty(instockdetail.getAttribute2())) {
                layoutAttribute2.setVisibility(View.GONE);
            } else {
                layoutAttribute2.setVisibility(View.VISIBLE);
                Param2.setText(R.string.text_attribute2);
                Attribute2.setText(instockdetail.getAttribute2());
            }
        } else {
            layoutAttribute2.setVisibility(View.VISIBLE);
            Param2.setText(instockdetail.getParam2() + "：");
            Attribute2.setText(instockdetail.getAttribute2());
        }

        if (instockdetail.getParam3().equals("null") || TextUtils.isEmpty(instockdetail.getParam3())) {
            if (TextUtils.isEmpty(instockdetail.getAttribute3())) {
                layoutAttribute3.setVisibility(View.GONE);
            } else {
                layoutAttribute3.setVisibility(View.VISIBLE);
                Param3.setText(R.string.text_attribute3);
                Attribute3.setText(instockdetail.getAttribute3());
            }
        } else {
            layoutAttribute3.setVisibility(View.VISIBLE);
            Param3.setText(instockdetail.getParam3() + "：");
            Attribute3.setText(instockdetail.getAttribute3());
        }

        if (instockdetail.getParam4().equals("null") || TextUtils.isEmpty(instockdetail.getParam4())) {
            if (TextUtils.isEmpty(instockdetail.getAttribute4())) {
                layoutAttribute4.setVisibility(View.GONE);
            } else {
                layoutAttribute4.setVisibility(View.VISIBLE);
                Param4.setText(R.string.text_attribute4);
                Attribute4.setText(instockdetail.getAttribute4());
            }
        } else {
            layoutAttribute4.setVisibility(View.VISIBLE);
            Param4.setText(instockdetail.getParam4() + "：");
            Attribute4.setText(instockdetail.getAttribute4());
        }

        if (instockdetail.getParam5().equals("null") || TextUtils.isEmpty(instockdetail.getParam5())) {
            if (TextUtils.isEmpty(instockdetail.getAttribute5())) {
                layoutAttribute5.setVisibility(View.GONE);
            } else {
                layoutAttribute5.setVisibility(View.VISIBLE);
                Param5.setText(R.string.text_attribute5);
                Attribute5.setText(instockdetail.getAttribute5());
            }
        } else {
            layoutAttribute5.setVisibility(View.VISIBLE);
            Param5.setText(instockdetail.getParam5() + "：");
            Attribute5.setText(instockdetail.getAttribute5());
        }

        if (instockdetail.getParam6().equals("null") || TextUtils.isEmpty(instockdetail.getParam6())) {
            if (TextUtils.isEmpty(instockdetail.getAttribute6())) {
                layoutAttribute6.setVisibility(View.GONE);
            } else {
                layoutAttribute6.setVisibility(View.VISIBLE);
                Param6.setText(R.string.text_attribute6);
                Attribute6.setText(instockdetail.getAttribute6());
            }
        } else {
            layoutAttribute6.setVisibility(View.VISIBLE);
            Param6.setText(instockdetail.getParam6() + "：");
            Attribute6.setText(instockdetail.getAttribute6());
        }

        if (instockdetail.getParam7().equals("null") || TextUtils.isEmpty(instockdetail.getParam7())) {
            if (TextUtils.isEmpty(instockdetail.getAttribute7())) {
                layoutAttribute7.setVisibility(View.GONE);
            } else {
                layoutAttribute7.setVisibility(View.VISIBLE);
                Param7.setText(R.string.text_attribute7);
                Attribute7.setText(instockdetail.getAttribute7());
            }
        } else {
            layoutAttribute7.setVisibility(View.VISIBLE);
            Param7.setText(instockdetail.getParam7() + "：");
            Attribute7.setText(instockdetail.getAttribute7());
        }

        if (instockdetail.getParam8().equals("null") || TextUtils.isEmpty(instockdetail.getParam8())) {
            if (TextUtils.isEmpty(instockdetail.getAttribute8())) {
                layoutAttribute8.setVisibility(View.GONE);
            } else {
                layoutAttribute8.setVisibility(View.VISIBLE);
                Param8.setText(R.string.text_attribute8);
                Attribute8.setText(instockdetail.getAttribute8());
            }
        } else {
            layoutAttribute8.setVisibility(View.VISIBLE);
            Param8.setText(instockdetail.getParam8() + "：");
            Attribute8.setText(instockdetail.getAttribute8());
        }

        // Date rows take no label from the item: a row shows only when its value is neither empty
        // nor the text "null", and the date string is displayed as stored, without parsing or
        // formatting.
        if (instockdetail.getProduceddate().equals("null") || TextUtils.isEmpty(instockdetail.getProduceddate())) {
            layoutProducedDate.setVisibility(View.GONE);
        } else {
            // Each shown date row is set VISIBLE again, undoing a GONE left by a recycled row.
            layoutProducedDate.setVisibility(View.VISIBLE);
            produced_date.setText(instockdetail.getProduceddate());
        }

        if (instockdetail.getExpirationdate().equals("null") || TextUtils.isEmpty(instockdetail.getExpirationdate())) {
            layoutExpirationDate.setVisibility(View.GONE);
        } else {
            layoutExpirationDate.setVisibility(View.VISIBLE);
            expiration_date.setText(instockdetail.getExpirationdate());
        }

        if (instockdetail.getIndate().equals("null") || TextUtils.isEmpty(instockdetail.getIndate())) {
            layoutInstockDate.setVisibility(View.GONE);
        } else {
            layoutInstockDate.setVisibility(View.GONE);
            in_date.setText(instockdetail.getIndate());
        }

        // These three fields are set with no empty or "null" check, so each bind overwrites
        // whatever a recycled row showed, and a "null" string appears literally.
        outerid.setText(instockdetail.getOuterid());
        gname.setText(instockdetail.getGname());
        pres.setText(instockdetail.getPres());

        // When a row was reused, this returns that same row object, now refilled for this
        // position.
        return convertView;
    }
}
