/*
 * Persists scan counts and history lists in three private preference files. "countInfo" holds one
 * string per key, "countInfoHistoryReceiveList" holds receiving history, and "countInfoHistory"
 * holds inspection history; each history is stored per key as a Gson JSON list of CountGoodsInfo.
 * Save methods serialize and commit synchronously, get methods deserialize and fall back to an
 * empty list or string, and remove methods delete single keys. removePartHistoryInfo reads nothing
 * itself: it filters a list the caller supplies and overwrites the stored inspection history with
 * the result.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veltania.barandroid.model.CountGoodsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SaveInfomationUtil {

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 计数信息
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 保存计数信息
     *
     * @param ctx   上下文
     * @param index 键
     * @param value 计数数据
     */
    public static void saveCountInfo(final Context ctx, final String index,
                                     final String value) {
        // A null context does nothing. A write failure is caught and shown as a centered toast
        // naming the key.
        if (ctx != null) {
            try {
                // Each index is stored independently, so a save replaces only that key.
                SharedPreferences prfs = ctx.getSharedPreferences("countInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prfs.edit();
                editor.putString(index, value);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastCenter(ctx, "保存" + index + "的计数数据失败");
            }
        }
    }

    /**
     * 获取计数信息
     *
     * @param ctx   上下文
     * @param index 键
     * @return 存储的计数数据，若没有则返回空字符串
     */
    public static String getCountInfo(final Context ctx, final String index) {
        if (ctx != null) {
            try {
                SharedPreferences prfs = ctx.getSharedPreferences("countInfo",
                        Context.MODE_PRIVATE);
                // A missing key, a null context and a read failure all return an empty string, so
                // callers cannot tell them apart.
                return prfs.getString(index, "");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastCenter(ctx, "获取" + index + "的计数数据失败");
            }
        }
        return "";
    }

    /**
     * 删除计数信息,键为 fromCode + "/" + 条码
     *
     * @param ctx            上下文
     * @param fromCode       前缀
     * @param selectInfoList 存储所对应的List<CountGoodsInfo>集合
     */
    public static void removeCountInfo(final Context ctx,
                                       final String fromCode,
                                       final List<CountGoodsInfo> selectInfoList) {

        try {
            // A null context or list shows a failure toast and removes nothing. An empty list
            // removes nothing and shows no toast.
            if (ctx != null && selectInfoList != null) {
                SharedPreferences prfs = ctx.getSharedPreferences("countInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prfs.edit();
                for (int i = 0; i < selectInfoList.size(); i++) {
                    CountGoodsInfo countGoodsInfo = selectInfoList.get(i);
                    String cbarCode = countGoodsInfo.getCbarcode();
                    // Example: fromCode "R1" with barcode "6901" removes the key "R1/6901";
                    // entries under other prefixes are kept.
                    String key = fromCode + "/" + cbarCode;
                    editor.remove(key);
                    // Committing inside the loop writes after each removal, so an exception
                    // partway through keeps the removals already made.
                    editor.commit();
                }
            } else {
                ToastUtil.toastCenter(ctx, "删除计数数据失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastCenter(ctx, "删除计数数据失败");
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 历史数据
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 保存收货的历史数据
     *
     * @param ctx        上下文
     * @param goodsInfos 待保存的历史List<CountGoodsInfo>集合
     * @param index      键
     */
    public static void savaHistoryReceiveListInfo(final Context ctx,
                                                  final List<CountGoodsInfo> goodsInfos, final String index) {
        // Any null argument skips the save silently. Otherwise the whole list replaces whatever
        // was stored under index.
        if (ctx != null && goodsInfos != null && index != null) {
            Gson gson = new Gson();
            String json = gson.toJson(goodsInfos);
            SharedPreferences prfs = ctx.getSharedPreferences(
                    "countInfoHistoryReceiveList", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prfs.edit();
            // Only the write is inside the try, so a Gson failure above is not caught.
            try {
                editor.putString(index, json);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastCenter(ctx, "保存历史数据失败");
            }
        }
    }

    /**
     * 获取所保存的收货的历史数据
     *
     * @param ctx   上下文
     * @param index 键
     * @return
     */
    public static List<CountGoodsInfo> getHistoryReceiveListInfo(
            final Context ctx, final String index) {
        // Starts as an empty list, so a missing key or a null argument yields an empty list rather
        // than null.
        List<CountGoodsInfo> countGoodsInfos = new ArrayList<CountGoodsInfo>();
        if (ctx != null && index != null) {
            SharedPreferences prfs = ctx.getSharedPreferences(
                    "countInfoHistoryReceiveList", Context.MODE_PRIVATE);
            String json = prfs.getString(index, "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                // Deserializing with a TypeToken makes the elements come back as CountGoodsInfo
                // instead of generic maps.
                countGoodsInfos = gson.fromJson(json,
                        new TypeToken<List<CountGoodsInfo>>() {
                        }.getType());
            }
        }
        return countGoodsInfos;
    }

    /**
     * 删除所保存的收货的历史数据
     *
     * @param ctx   上下文
     * @param index 键
     */
    public static void removeAllHistoryReceiveListInfo(final Context ctx,
                                                       final String index) {
        if (ctx != null && index != null) {
            SharedPreferences prfs = ctx.getSharedPreferences(
                    "countInfoHistoryReceiveList", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prfs.edit();
            // Removes only this index from the receiving history; inspection history and counts
            // are untouched.
            editor.remove(index);
            editor.commit();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 保存验货的历史数据
     *
     * @param ctx  上下文
     * @param list 待保存的历史List<CountGoodsInfo>集合
     * @param key  键
     */
    public static void savaHistoryInfo(Context ctx, List<CountGoodsInfo> list,
                                       String key) {
        // Works like savaHistoryReceiveListInfo but writes to "countInfoHistory", so the same key
        // can hold separate receiving and inspection lists.
        if (ctx == null || list == null || key == null) {
            return;
        }
        Gson gson = new Gson();
        String jsonData = gson.toJson(list);
        SharedPreferences prfs = ctx.getSharedPreferences("countInfoHistory",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prfs.edit();
        try {
            editor.putString(key, jsonData);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastCenter(ctx, "保存历史数据失败");
        }
    }

    /**
     * 获取所保存的验货的历史数据
     *
     * @param ctx 上下文
     * @param key 键
     * @return
     */
    public static List<CountGoodsInfo> getHistoryInfo(Context ctx, String key) {
        // An empty list is returned for null arguments or a missing key.
        List<CountGoodsInfo> list = new ArrayList<CountGoodsInfo>();
        if (ctx == null || key == null) {
            return list;
        }
        SharedPreferences prfs = ctx.getSharedPreferences("countInfoHistory",
                Context.MODE_PRIVATE);
        String jsonData = prfs.getString(key, "");
        if (!TextUtils.isEmpty(jsonData)){
            Gson gson = new Gson();
            list = gson.fromJson(jsonData, new TypeToken<List<CountGoodsInfo>>(){}.getType());
        }
        return list;
    }

    /**
     * 删除所保存的验货的历史数据
     *
     * @param ctx 上下文
     * @param key 键
     */
    public static void removeAllHistoryInfo(Context ctx, String key) {
        if (ctx == null || key == null) {
            return;
        }
        SharedPreferences prfs = ctx.getSharedPreferences("countInfoHistory",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prfs.edit();
        // Deletes the key entirely, so getHistoryInfo then returns an empty list.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 对验货的历史数据进行部分保留:只保存instockdetailid在instockList中的条目
     *
     * @param ctx         上下文
     * @param key         键
     * @param idList      历史数据集合
     * @param instockList 需保留的instockdetailid集合
     */
    public static void removePartHistoryInfo(Context ctx, String key,
                                             List<CountGoodsInfo> idList, List<String> instockList) {
        if (ctx == null || key == null || idList == null || instockList == null) {
            return;
        }
        List<CountGoodsInfo> list = new ArrayList<CountGoodsInfo>();
        // The outer loop runs over instockList, so the result follows its order. Example: with
        // instockList ["7","3"] and items whose ids are 3, 7 and 9, the saved list is item 7 then
        // item 3, and item 9 is dropped.
        for (int i = 0; i < instockList.size(); i++) {
            String instockdetailId = instockList.get(i);
            for (int j = 0; j < idList.size(); j++) {
                CountGoodsInfo countGoodsInfo = idList.get(j);
                // A repeated id in instockList adds the matching item again, and an item with a
                // null id is never kept. If nothing matches, an empty JSON list is saved.
                if (instockdetailId.equals(countGoodsInfo.getInstockdetailid())) {
                    list.add(countGoodsInfo);
                }
            }
        }
        // Overwrites the key under "countInfoHistory" with the filtered list.
        savaHistoryInfo(ctx, list, key);
    }

    /**
     * 清除所有计数信息
     */
    public static void clearAllData(Context context) {
        // Only "countInfo" is cleared; both history files keep their data. There is no null check,
        // so a null context throws NullPointerException.
        SharedPreferences prfs = context.getSharedPreferences("countInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prfs.edit();
        edit.clear();
        edit.commit();
    }
}
