/*
 * Builds three kinds of AlertDialog from inflated layouts: a list of GoodsInfo rows showing client
 * and short goods name, a menu of update, cut and delete actions, and an editor for a count. Every
 * dialog goes through one private helper that stores the newest dialog in the static alertDialog.
 * The built-in cancel and confirm handlers dismiss that field, so they close whichever dialog was
 * created last. confirm also stores its list in goodsInfos, so an item-click listener can map a
 * position back to its GoodsInfo.
 */
package com.veltania.barandroid.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.ShencangInventoryByLocation.GoodsInfo;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class DialogList {


    public interface  OnBackInfo{
        public void onBackClick(String number);
    }

    static AlertDialog alertDialog;

    /**
     * Shows the dialog before replacing its window content with the given view, then clears
     * FLAG_ALT_FOCUSABLE_IM so that an EditText in the view can bring up the soft keyboard.
     */
    private static AlertDialog Dialog(Context mContext,View dialog){
        alertDialog  = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(dialog);

        window.clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
        return alertDialog;
    }

    private static List<GoodsInfo> goodsInfos;

    public static List<GoodsInfo> getGoodsInfos() {
        return goodsInfos;
    }

    public static void setGoodsInfos(List<GoodsInfo> goodsInfos) {
        DialogList.goodsInfos = goodsInfos;
    }


    public static AlertDialog confirm(Context mContext,List<GoodsInfo> goodsInfos, View.OnClickListener clickcancel,AdapterView.OnItemClickListener onItemClickListener){
        DialogList.goodsInfos = goodsInfos;
        View dialog = View.inflate(mContext, R.layout.dialog_select_client_list,null);

        dialog.setClickable(false);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_client_info);
        listView.setAdapter(new Adapter(mContext,goodsInfos));
        setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(onItemClickListener);
        dialog.findViewById(R.id.button_cancel).setOnClickListener(clickcancel);

        return Dialog(mContext,dialog);
    }


    /**
     * measure(0, 0) asks each row for its natural height. At most three rows are summed once there
     * are more than two, but the divider is multiplied by the full count minus one. For example,
     * five 60-pixel rows with a 2-pixel divider give 3×60 + 4×2 = 188. An empty adapter gives 0 +
     * divider × (−1).
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        if (count > 2){
            count = 3;
        }
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private static class Adapter extends CommonAdapter<GoodsInfo>{

        public Adapter(Context context,List<GoodsInfo> goodsInfos) {
            super(context, R.layout.layout_client_dialog, goodsInfos);
        }

        /**
         * One StringBuilder serves both labels and is emptied between them, so the goods label
         * does not carry the client text.
         */
        @Override
        protected void convert(ViewHolder holder, GoodsInfo goodsInfo, int postion) {
            StringBuilder sb = new StringBuilder(50);
            sb.append("客户：").append(goodsInfo.getClientname());
            holder.setText(R.id.tv_client,sb.toString());
            sb.delete(0,sb.length());
            sb.append("商品简称：").append(goodsInfo.getGoodsname());
            holder.setText(R.id.tv_goodsname,sb.toString());
        }
    }

    public static AlertDialog selecList(Context mContext, View.OnClickListener updata, View.OnClickListener cut, View.OnClickListener delete){
        View dialog = View.inflate(mContext, R.layout.dialog_handler_pandian,null);
        dialog.findViewById(R.id.tv_update_number).setOnClickListener(updata);
        dialog.findViewById(R.id.tv_cut_number).setOnClickListener(cut);
        dialog.findViewById(R.id.tv_delete_status_attribut).setOnClickListener(delete);
        // Dismisses the static alertDialog, which is this dialog only while no other dialog from
        // this class has been built since.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        return Dialog(mContext,dialog);
    }

    /**
     * Static so that the confirm handler of the latest updateNumber dialog can read them; each
     * call replaces them.
     */
    private static EditText editText;
    private static TextView tvError;
    public static AlertDialog updateNumber(final Context mContext,String curretNumber,final OnBackInfo onBackInfo){
        final View dialog = View.inflate(mContext, R.layout.dialog_uptate_number,null);
        tvError = (TextView) dialog.findViewById(R.id.tv_error);
        tvError.setVisibility(View.GONE);
        editText = (EditText) dialog.findViewById(R.id.et_update_number);
        editText.setText(curretNumber);
        // curretNumber must not be null, since its length places the cursor at the end of the
        // text.
        editText.setSelection(curretNumber.length());
        dialog.findViewById(R.id.button_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed but not parsed, so "  12 " reaches onBackClick as "12" and any
                // non-blank text is accepted; blank input shows the error and leaves the dialog
                // open.
                String cuntNumber = editText.getText().toString().trim();
                if ("".equals(cuntNumber)){
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("请填写数量");
                }else {
                    onBackInfo.onBackClick(cuntNumber);
                    ToastUtil.toastCenter(mContext,"修改盘点数量成功");
                    alertDialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.button_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        return Dialog(mContext,dialog);
    }
}
