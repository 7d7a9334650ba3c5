/*
 * Shows the unfinished lines of a task passed in by the caller and lets the user pick one to
 * return. onCreate reads the listData extra and drops lines whose amount equals the done amount.
 * Only when something was passed does it set up the list, the search-mode popup, the scan field
 * and the submit button. Each Enter in the scan field marks the matching lines selected, moves
 * them to the top and refreshes the list. Submit returns the single selected line as checkedInfo
 * with RESULT_OK. truePinfoList is the shared state: the key and submit handlers set and read its
 * selection flags in place.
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
import com.veltania.barandroid.adapter.TaskInfoPreviewAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetTaskdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskdInfoPreviewActivity extends Activity{
    private RelativeLayout back;
    private EditText fromcode;
    private TextView tab;
    private ExpandableListView listview;
    private TaskInfoPreviewAdapter adapter;
    private Button submit;
    private RelativeLayout mainLayout;
    private ListView listTab;
    private KeyboardView keyboard;
    private PopupWindow popupWindow;
    private LayoutInflater mInflater;
    /**
     * Raw list from the intent, possibly null.
     */
    private List<GetTaskdInfo> pinfoList;
    /**
     * Open lines in display order; they are passed to the adapter, and the handlers flag and sort
     * them in place, then call notifyDataSetChanged.
     */
    private List<GetTaskdInfo> truePinfoList;
    /**
     * Rebuilt on each search, where it holds the matches, and on each submit, where it holds the
     * lines currently selected.
     */
    private List<GetTaskdInfo> selectInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.taskd_info_preview_listview);
        back = (RelativeLayout) findViewById(R.id.back);
        fromcode = (EditText) findViewById(R.id.fromcode);
        tab = (TextView) findViewById(R.id.tab);
        listview = (ExpandableListView) findViewById(R.id.listView);
        submit = (Button) findViewById(R.id.putaway);
        mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
        keyboard=(KeyboardView)findViewById(R.id.keyboard);
        // When this extra is missing or empty, only the back button is wired and the screen stays
        // empty.
        pinfoList = (List<GetTaskdInfo>) getIntent().getSerializableExtra("listData");

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(pinfoList!=null && !pinfoList.isEmpty()){
            truePinfoList = new ArrayList<>();
            for(int i = 0; i < pinfoList.size(); i++){
                // A line is kept only when amount and done amount are not equal by equals, e.g. 10
                // against 4 stays, while 10 against 10 is dropped.
                if(!pinfoList.get(i).getAmount().equals(pinfoList.get(i).getDoneamount())){
                    truePinfoList.add(pinfoList.get(i));
                }
            }
            listview.setGroupIndicator(null);
            adapter = new TaskInfoPreviewAdapter(this,
                    truePinfoList);
            listview.setAdapter(adapter);

            mInflater = LayoutInflater.from(this);
            View contentView = mInflater.inflate(R.layout.popwindow_tab, null);
            listTab = (ListView) contentView.findViewById(R.id.listview_tab);
            listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable together with a focusable popup lets an outside touch or the
            // back key dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

            final List<String> list = new ArrayList<>();
            list.add(getString(R.string.goodsbarcode));
            list.add(getString(R.string.goodsNo));
            TabAdapter tabAdapter = new TabAdapter(TaskdInfoPreviewActivity.this, list);
            listTab.setAdapter(tabAdapter);
            // The search-mode tab appears only when the first open line has status 1; otherwise it
            // stays hidden and its initial text decides the mode.
            if(!truePinfoList.isEmpty() && "1".equals(truePinfoList.get(0).getStatus())){
                tab.setVisibility(View.VISIBLE);
            }else{
                tab.setVisibility(View.GONE);
            }

            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The popup list takes the tab's width and two tab heights plus 5 px, which
                    // leaves room for the two options.
                    int tabWidth = tab.getWidth();
                    int tabHeigh = tab.getHeight();
                    ViewGroup.LayoutParams params = listTab.getLayoutParams();
                    params.width  = tabWidth;
                    params.height = tabHeigh*2+5;
                    listTab.setLayoutParams(params);
                    popupWindow.showAsDropDown(tab);
                }
            });
            listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
                    // Choosing an option changes the tab text, which the Enter handler reads to
                    // choose barcode or goods-number matching.
                    tab.setText(list.get(position));
                    if(getString(R.string.goodsNo).equals(list.get(position))){
                        fromcode.setHint(R.string.inputGoodsNo);
                    }else{
                        fromcode.setHint(R.string.inputGoodsBarcode);
                    }
                    Tools.getFocus(fromcode);
                    popupWindow.dismiss();
                }
            });
            fromcode.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Empty input shows a prompt for the current mode and leaves the selection
                        // untouched.
                        if (TextUtils.isEmpty(fromcode.getText().toString())) {
                            if (getString(R.string.goodsbarcode).equals(tab.getText().toString()))
                            {
                                ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.inputGoodsBarcode));
                            }else{
                                ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.inputGoodsNo));
                            }
                            Tools.getFocus(fromcode);
                        } else {
                            if (getString(R.string.goodsbarcode).equals(tab.getText().toString())) {
                                selectInfoList = new ArrayList<>();
                                for (int i = 0; i < truePinfoList.size(); i++) {
                                    GetTaskdInfo info = truePinfoList.get(i);
                                    // A barcode field can hold several comma-separated codes, and
                                    // a line matches if any part equals the input, e.g. "A1,B2"
                                    // matches B2.
                                    if(info.getCbarcode().contains(",")){
                                        String[] str = info.getCbarcode().split(",");
                                        for(int j=0;j<str.length;j++){
                                            if(str[j].equals(fromcode.getText().toString())){
                                                selectInfoList.add(info);
                                                break;
                                            }
                                        }
                                    }else{
                                        if(info.getCbarcode().equals(fromcode.getText().toString())){
                                            selectInfoList.add(info);
                                            break;
                                        }
                                    }
                                }
                            }else{
                                selectInfoList = new ArrayList<>();
                                for (int i = 0; i < truePinfoList.size(); i++) {
                                    GetTaskdInfo info = truePinfoList.get(i);

                                    // Goods-number mode collects every line with an equal article
                                    // number, so one scan can select several lines.
                                    if(info.getArticleNumber().equals(fromcode.getText().toString())){
                                        selectInfoList.add(info);
                                    }
                                }
                            }
                            // A failed search leaves the earlier selection as it was, and a
                            // successful one replaces it.
                            if (selectInfoList.size() > 0) {
                                //先将列表中原有的选择状态重置
                                for(int i=0;i<truePinfoList.size();i++){
                                    GetTaskdInfo info = truePinfoList.get(i);
                                    info.setIsSelect(false);
                                }

                                for(int k=0;k<selectInfoList.size();k++){
                                    GetTaskdInfo inone = selectInfoList.get(k);
                                    // The matches were taken from truePinfoList itself, so indexOf
                                    // finds a position for each one.
                                    int indexone = truePinfoList.indexOf(inone);
                                    truePinfoList.get(indexone).setIsSelect(true);
                                }

                                //按照选择状态排序
                                try{
                                    // Collections.sort is stable, so selected lines move to the
                                    // top in their existing order, and unselected lines keep their
                                    // order below them.
                                    sortList(truePinfoList);
                                }catch(Exception e){
                                    ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.sortFailure));
                                }

                                adapter.notifyDataSetChanged();
                                ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.querySuccess));

                            } else {
                                if (getString(R.string.goodsbarcode).equals(tab.getText().toString()))
                                {
                                    ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.barcodeNotInInstock));
                                }else{
                                    ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.numberNotInInstock));
                                }
                            }
                            // The field is cleared and refocused after every non-empty search,
                            // found or not, ready for the next entry.
                            fromcode.setText("");
                            Tools.getFocus(fromcode);
                        }
                    }
                    // Returning false lets the field also handle the key.
                    return false;
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selection is read from the flags, so it reflects the last successful search.
                    selectInfoList = new ArrayList<>();
                    for (int i = 0; i < truePinfoList.size(); i++) {
                        GetTaskdInfo info = truePinfoList.get(i);
                        if (info.getIsSelect()) {
                            selectInfoList.add(info);
                        }
                    }
                    // Exactly one selected line is returned; more than one, which a goods-number
                    // or multi-code search can produce, is refused with a message.
                    if(selectInfoList.size() == 1){
                        GetTaskdInfo checkedInfo = selectInfoList.get(0);
                        Intent i=new Intent();
                        Bundle bundle=new Bundle();
                        // The chosen line goes back to the caller under the checkedInfo key.
                        bundle.putSerializable("checkedInfo", checkedInfo);
                        i.putExtras(bundle);
                        setResult(Activity.RESULT_OK,i);
                        finish();
                    }else if (selectInfoList.size() == 0) {
                        ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.chooseGoodsBeforeShelves));
                    } else {
                        ToastUtil.toastCenter(TaskdInfoPreviewActivity.this, getString(R.string.chooseAtMostOne));
                    }
                }
            });

            // Tapping the background hides both the system input method and the custom keyboard.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    keyboard.setVisibility(View.GONE);
                }
            });

            // With the custom keyboard on, touching the field shows it, and returning false keeps
            // normal touch handling such as focusing.
            if(Constants.slipButtonStatus==true){
                fromcode.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        keyboard.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            }else {
                keyboard.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }

    //按照是否被选择状态排序
    private void sortList(List<GetTaskdInfo> goodsInfo){
        // Selected lines sort before unselected ones, and equal flags compare as 0; for example
        // [A, B*, C, D*], with * marking selected lines, becomes [B*, D*, A, C].
        Collections.sort(goodsInfo, new Comparator<GetTaskdInfo>() {

            @Override
            public int compare(GetTaskdInfo o1, GetTaskdInfo o2) {
                boolean s1 = o1.getIsSelect();
                boolean s2 = o2.getIsSelect();
                return s1 == s2 ? 0 : (s1 ? -1 : 1);
            }
        });
    }
}
