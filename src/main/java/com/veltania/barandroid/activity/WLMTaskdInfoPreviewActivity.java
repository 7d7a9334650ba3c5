/*
 * Shows the task rows passed in the "listData" extra in an expandable list and lets the user pick
 * one row to hand back to the calling activity. Typing or scanning a barcode or goods number into
 * the input field and pressing Enter marks the matching rows as selected, moves them to the top of
 * the list and refreshes the adapter. The popup under the tab switches between barcode and
 * goods-number matching, which also changes the input hint. The submit button reads the selection
 * flags that the search stored on the row objects and only finishes when exactly one row is
 * selected and its amount is not yet done. An on-screen keyboard view is shown on touch or hidden
 * depending on a global switch, and tapping the main layout hides both keyboards.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.adapter.WLMTaskInfoPreviewAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetTaskdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Returns the chosen row to the caller through setResult, so the caller should start it for a
 * result and read the "checkedInfo" extra.
 */
public class WLMTaskdInfoPreviewActivity extends Activity {

    private RelativeLayout back;
    private TextView tab;
    private EditText fromcode;
    private ExpandableListView listview;
    private Button submit;
    private PopupWindow popupWindow;
    private ListView listTab;
    /**
     * Raw list from the intent extra; it may be null, in which case none of the search, tab or
     * submit handlers are set up.
     */
    private List<GetTaskdInfo> pinfoList;
    /**
     * Working list that the adapter displays and that the search reorders in place; it holds the
     * same row objects as pinfoList, so selection flags set here are visible through both lists.
     */
    private List<GetTaskdInfo> truePinfoList;
    /**
     * Rebuilt by each search and by each submit; after a submit it holds only the rows whose
     * selection flag is set.
     */
    private List<GetTaskdInfo> selectInfoList;//选中的数据
    private WLMTaskInfoPreviewAdapter adapter;

    private LayoutInflater mInflater;
    private RelativeLayout mainLayout;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 无标题
        setContentView(R.layout.activity_w_l_m_taskd_info_preview);

        back = (RelativeLayout) findViewById(R.id.back);
        fromcode = (EditText) findViewById(R.id.fromcode);
        tab = (TextView) findViewById(R.id.tab);
        listview = (ExpandableListView) findViewById(R.id.listView);
        submit = (Button) findViewById(R.id.putaway);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);

        Intent intent = getIntent();
        // Unchecked cast, hidden by the annotation on onCreate; the caller must put a serializable
        // List of GetTaskdInfo under "listData".
        pinfoList = (List<GetTaskdInfo>) intent.getSerializableExtra("listData");


        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WLMTaskdInfoPreviewActivity.this.onBackPressed();
            }
        });

        if (pinfoList != null && !pinfoList.isEmpty()) {
            // A separate list is made so sorting reorders only truePinfoList and leaves the order
            // of pinfoList as received.
            truePinfoList = new ArrayList<>();
            for (int i = 0; i < pinfoList.size(); i++) {
                truePinfoList.add(pinfoList.get(i));
                System.out.println("将数据保存到true" + truePinfoList.get(i).getDoneamount());
            }

            // 设置不显示箭头
            listview.setGroupIndicator(null);
            //设置数据
            adapter = new WLMTaskInfoPreviewAdapter(this, truePinfoList);
            listview.setAdapter(adapter);
            //tab 数据初始化
            mInflater = LayoutInflater.from(WLMTaskdInfoPreviewActivity.this);
            // The popup content is inflated without a parent because a PopupWindow hosts it rather
            // than the activity layout.
            View contentView = mInflater.inflate(R.layout.popwindow_tab, null);
            listTab = (ListView) contentView.findViewById(R.id.listview_tab);
            listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
            popupWindow = new PopupWindow(contentView,
                    (int) WindowManager.LayoutParams.WRAP_CONTENT, (int) WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable plus focusable lets a touch outside the popup or the back key
            // close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
            final List<String> list = new ArrayList<>();
            list.add(WLMTaskdInfoPreviewActivity.this.getString(R.string.goodsbarcode));
            list.add(WLMTaskdInfoPreviewActivity.this.getString(R.string.goodsNo));
            final TabAdapter tabAdapter = new TabAdapter(this, list);
            listTab.setAdapter(tabAdapter);
            // The tab for choosing the match mode is shown only when the first row's status is
            // "1"; the other rows' status is not checked.
            if ("1".equals(truePinfoList.get(0).getStatus())) {
                tab.setVisibility(View.VISIBLE);
            } else {
                tab.setVisibility(View.GONE);
            }
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //获取控件宽高
                    int tabWidth = tab.getWidth();
                    int tabHeigh = tab.getHeight();
                    ViewGroup.LayoutParams params = listTab.getLayoutParams();
                    params.width = tabWidth;
                    // Sizes the popup list for its two options: with a 40 px tab the list becomes
                    // 40 wide and 40 * 2 + 5 = 85 px high.
                    params.height = tabHeigh * 2 + 5;
                    listTab.setLayoutParams(params);
                    popupWindow.showAsDropDown(tab);
                }
            });
            listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    tab.setText(list.get(position));
                    // The hint follows the option picked: goods number gives the goods-number
                    // hint, every other option the barcode hint.
                    if (WLMTaskdInfoPreviewActivity.this.getString(R.string.goodsNo).equals(list.get(position))) {
                        fromcode.setHint(R.string.inputGoodsNo);
                    } else {
                        fromcode.setHint(R.string.inputGoodsBarcode);
                    }
                    Tools.getFocus(fromcode);
                    popupWindow.dismiss();
                }
            });
            fromcode.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 回车键触发查询
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        // On an empty entry the barcode mode shows a prompt, while the
                        // goods-number mode only puts the focus back on the field.
                        if (TextUtils.isEmpty(fromcode.getText().toString())) {
                            if (WLMTaskdInfoPreviewActivity.this.getString(R.string.goodsbarcode).equals(tab.getText().toString())) {
                                ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, WLMTaskdInfoPreviewActivity.this.getString(R.string.inputGoodsBarcode));
                            }
                            Tools.getFocus(fromcode);

                        } else {
                            // 判断扫描的条码是否存在
                            if (WLMTaskdInfoPreviewActivity.this.getString(R.string.goodsbarcode).equals(tab.getText().toString())) {
                                // Barcode mode: a row's barcode field may hold several barcodes
                                // joined by commas, and the input must equal one of them exactly.
                                selectInfoList = new ArrayList<>();
                                for (int i = 0; i < truePinfoList.size(); i++) {
                                    GetTaskdInfo info = truePinfoList.get(i);
                                    // The inner break leaves only the loop over split barcodes, so
                                    // later rows are still checked and several rows can match.
                                    if (info.getCbarcode().contains(",")) {//多个条码中的一个
                                        String[] list = info.getCbarcode().split(",");
                                        for (int j = 0; j < list.length; j++) {
                                            if (list[j].equals(fromcode.getText().toString())) {
                                                selectInfoList.add(info);
                                                break;
                                            }
                                        }
                                    } else {
                                        if (info.getCbarcode().equals(fromcode.getText().toString())) {
                                            selectInfoList.add(info);
                                            // For a row with a single barcode, this break leaves
                                            // the loop over rows, so scanning stops at the first
                                            // exact match.
                                            break;//找到就退出循环
                                        }
                                    }
                                }
                            } else {
                                selectInfoList = new ArrayList<>();
                                for (int i = 0; i < truePinfoList.size(); i++) {
                                    GetTaskdInfo info = truePinfoList.get(i);
                                    // Matching by goods number selects every row with that
                                    // article number.
                                    if (info.getArticleNumber().equals(fromcode.getText().toString())) {
                                        selectInfoList.add(info);
                                    }
                                }
                            }
                            // A new search first clears every flag, so only rows matching this
                            // input stay selected; a search with no match leaves earlier flags as
                            // they were.
                            if (selectInfoList.size() > 0) {
                                //设置是否选中
                                for (int i = 0; i < truePinfoList.size(); i++) {
                                    GetTaskdInfo info = truePinfoList.get(i);
                                    info.setIsSelect(false);
                                }
                                for (int i = 0; i < selectInfoList.size(); i++) {
                                    // indexOf finds the matching position in truePinfoList using
                                    // the row's equals method; the matched objects came from this
                                    // same list.
                                    int index = truePinfoList.indexOf(selectInfoList.get(i));
                                    GetTaskdInfo info = truePinfoList.get(index);
                                    info.setIsSelect(true);
                                }
                                //数据排序,选中的数据排在前面
                                try {
                                    // If sorting throws, the failure prompt is shown but the
                                    // adapter is still refreshed and the success prompt still
                                    // follows.
                                    sortList(truePinfoList);
                                } catch (Exception e) {
                                    ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, getString(R.string.sortFailure));
                                }
                                adapter.notifyDataSetChanged();
                                ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, getString(R.string.querySuccess));
                            } else {
                                if (WLMTaskdInfoPreviewActivity.this.getString(R.string.goodsbarcode).equals(tab.getText().toString())) {
                                    ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, getString(R.string.barcodeNotInInstock));
                                } else {
                                    ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, getString(R.string.numberNotInInstock));
                                }

                            }
                            // The field is cleared after every non-empty search, whether or not it
                            // matched, so the next scan starts empty.
                            fromcode.setText("");
                            Tools.getFocus(fromcode);

                        }

                    }
                    // Returning false leaves the key event unconsumed, so the EditText and other
                    // listeners still handle it.
                    return false;

                }
            });

            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selection is read from the flags on the rows, not from the last search
                    // result, so it reflects whatever the adapter or search last set.
                    selectInfoList = new ArrayList<>();
                    for (int i = 0; i < truePinfoList.size(); i++) {
                        GetTaskdInfo info = truePinfoList.get(i);
                        if (info.getIsSelect()) {
                            selectInfoList.add(info);
                        }
                    }
                    //选中数据判断
                    if (selectInfoList.size() == 1) {
                        // Example: a row with amount 10 and done amount 10 is rejected with a
                        // prompt, while 10 and 4 is returned to the caller.
                        if (selectInfoList.get(0).getAmount() == selectInfoList.get(0).getDoneamount()) {
                            ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, "该商品已移库!");
                        } else {
                            GetTaskdInfo checkedInfo = selectInfoList.get(0);
                            Intent result = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("checkedInfo", checkedInfo);
                            result.putExtras(bundle);
                            // The chosen row goes back as a Serializable under "checkedInfo" with
                            // RESULT_OK before the activity closes.
                            setResult(RESULT_OK, result);
                            finish();
                        }

                    } else if(selectInfoList.size() == 0){
                        ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, "请选择商品后进行移库操作");
                    }else{
                        ToastUtil.toastCenter(WLMTaskdInfoPreviewActivity.this, "只能选其中一个商品进行移库");
                    }


                }
            });
            // Tapping the background hides the soft keyboard and also the custom keyboard view.
            mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    keyboard.setVisibility(View.GONE);
                }
            });

            // When the global switch is on, each touch on the input field shows the custom
            // keyboard; returning false lets the field still take focus and the cursor.
            if (Constants.slipButtonStatus) {
                fromcode.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        keyboard.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            } else {
                keyboard.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the result as cancelled for the caller, the same as
        // the back button in the header.
        finish();
    }

    /**
     * Sorts the given list in place; Collections.sort is stable, so rows keep their relative order
     * within the selected and unselected groups.
     */
    private void sortList(List<GetTaskdInfo> goodsInfo) {
        Collections.sort(goodsInfo, new Comparator<GetTaskdInfo>() {
            @Override
            public int compare(GetTaskdInfo o1, GetTaskdInfo o2) {
                boolean a1 = o1.getIsSelect();
                boolean a2 = o2.getIsSelect();
                // A selected row sorts before an unselected one and equal flags compare as 0, so
                // rows [A, B*, C, D*] with B and D selected become [B*, D*, A, C].
                return a1 == a2 ? 0 : (a1 ? -1 : 1);
            }

        });
    }

    /**
     * Bound in onCreate; its visibility is changed by the background tap, by touches on the input
     * field and by the global keyboard switch.
     */
    private KeyboardView keyboard;
}
