/*
 * Stores a list of InstockDetail records as one Gson JSON string under the key "InstockDetailList"
 * in the private "BarandroidInfo" preferences, and reads it back as an ArrayList. Each save
 * replaces the whole stored list; there is no per-item update.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltania.barandroid.model.InstockDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 持久化处理
 */
public class HandleInfo {

    public static void saveReceiptList(Context ctx, ArrayList<InstockDetail> InstockDetailList) {
        Gson gson = new Gson();
        String InstockDetailListGson = gson.toJson(InstockDetailList);
        SharedPreferences prfs = ctx.getSharedPreferences("BarandroidInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prfs.edit();
        edit.putString("InstockDetailList", InstockDetailListGson);
        // commit() writes synchronously, so a getReceiptList call right after this sees the new
        // list.
        edit.commit();
    }
    public static ArrayList<InstockDetail> getReceiptList(Context ctx){
        SharedPreferences prfs = ctx.getSharedPreferences("BarandroidInfo", Context.MODE_PRIVATE);
        String getListString = prfs.getString("InstockDetailList", null);
        ArrayList<InstockDetail> list=null;
        // If nothing was ever saved, the result is null rather than an empty list, so callers must
        // check for null.
        if (getListString!=null) {
            Gson gson = new Gson();
            list =  gson.fromJson(getListString,
                    new TypeToken<ArrayList<InstockDetail>>() {
                    }.getType());
        }
     return list;
    }

}
