/*
 * Loads the warehouse's packing tasks from the server and lets the user open one in
 * PackingCNActivity. onCreate finds the views and sends the request, and the reply arrives in the
 * getTaskList handler, which filters the tasks and fills the list. The user either taps a row or
 * types a value and presses Enter. onKey then finds the matching task by name or by order number,
 * depending on the label in select_type, and hands it to the same row-click listener. When the
 * custom keyboard setting is on, a background loop keeps the system keyboard hidden until
 * onDestroy stops it.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetJHTaskListAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.TaskPacking;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskPackingCnActivity extends Activity {
    private RelativeLayout back_to;
    private ClearEditText edit_tp;
    private TextView select_type;
    private TextView title;
    private ListView list_tp;
    /**
     * Tasks shown in the list, which are the subset of tp_mm with status 1, 2 or 3; null until the
     * first successful reply, and onKey checks for that before searching.
     */
    private ArrayList<TaskPacking> tp_m;
    /**
     * Every task parsed from the last server reply, before filtering.
     */
    private ArrayList<TaskPacking> tp_mm;
    /**
     * Options for the search-type dropdown, built on the first tap of select_type.
     */
    private List<String> lists;
    private JsonBaseServer server;
    private SpinnerSelect select;
    private LinearLayout mainLayout;
    private KeyboardView keyboard;
    /**
     * Loop flag for the keyboard-hiding thread; volatile so that thread sees the write onDestroy
     * makes on the main thread.
     */
    private volatile boolean hideImeRunning;
    //获取任务列表
    private Handler getTaskList = new MyHandler() {
        // Reused as the loop variable while filtering, so it holds the last task examined.
        private TaskPacking tp_;
        @Override
        public void Message(Message msg) {
            // The what codes come from the server call: 0 carries the JSON array text in obj, 21
            // carries an error message string, and 3 means there are no orders.
            switch (msg.what) {
                case 3: //不存在加工工单
                    ToastUtil.toastCenter(TaskPackingCnActivity.this, getString(R.string.not_taskpacking_order));
                    break;
                case 0: //获取加工单列表
                    String result = (String) msg.obj;
                    tp_mm = (ArrayList<TaskPacking>) JSONArray.parseArray(
                            result, TaskPacking.class);
                    tp_m = new ArrayList<>();
                    for (int i = 0; i < tp_mm.size(); i++) {
                        tp_ = tp_mm.get(i);
                        // For example, with statuses [1, 4, 2] only the first and third tasks are
                        // kept, so list positions index into tp_m, not tp_mm.
                        if (tp_.getStatus().equals("1") || tp_.getStatus().equals("2") || tp_.getStatus().equals("3")) {//只展示状态为1、2、3的加工单
                            tp_m.add(tp_);
                        }
                    }
                    GetJHTaskListAdapter tp_adapter = new GetJHTaskListAdapter(
                            TaskPackingCnActivity.this, tp_m);
                    list_tp.setAdapter(tp_adapter);
                    // Each reply builds a new adapter, so a repeated reply rebuilds the list from
                    // scratch.
                    list_tp.setOnItemClickListener(mItemClickListenter);
                    break;
                case 21: // 服务器异常或操作失败
                    ToastUtil.toastCenter(TaskPackingCnActivity.this, (String) msg.obj);
                    break;
            }
        }
    };
    View.OnKeyListener onKey = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on ACTION_DOWN keeps one Enter press from searching twice, once on key
            // down and again on key up.
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                String keywords_s = edit_tp.getText().toString();

                // 找到列表中的任务后如同点击该行
                if (select_type.getText().toString().equals(getString(R.string.text_task))) {
                    // The tp_m null check makes Enter do nothing before the list loads; positions
                    // in tp_m line up with list rows because the adapter was built from tp_m.
                    for (int i = 0; tp_m != null && i < tp_m.size(); i++) {
                        if (tp_m.get(i).getName().equals(keywords_s)) {
                            // A fresh row view is built with getView so the click listener can
                            // read name, order code and status from it exactly as if the row had
                            // been tapped; the first match wins.
                            mItemClickListenter.onItemClick(list_tp, list_tp.getAdapter().getView(i, null, list_tp), i, i);
                            break;
                        }
                    }
                } else if (select_type.getText().toString().equals("加工单号")) {
                    for (int i = 0; tp_m != null && i < tp_m.size(); i++) {
                        if (tp_m.get(i).getRefercode().equals(keywords_s)) {
                            mItemClickListenter.onItemClick(list_tp, list_tp.getAdapter().getView(i, null, list_tp), i, i);
                            break;
                        }
                    }
                }
            }
            // Returning false lets the edit field also process the key normally.
            return false;
        }

    };
    private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            // Values are read back from the row's text views rather than from tp_m, so real taps
            // and onKey's built rows follow the same path.
            TextView tv_name = (TextView) v.findViewById(R.id.name);
            TextView tv_refercode = (TextView) v.findViewById(R.id.refercode);
            TextView tv_status = (TextView) v.findViewById(R.id.status);

            // Status is matched against the displayed text, so this depends on the row showing
            // exactly the text_wait or text_going string.
            if (tv_status.getText().toString().equals(getString(R.string.text_wait))||tv_status.getText().toString().equals(getString(R.string.text_going))) {// 只有待办和进行中才能点击
                HashMap<String, Object> data = new HashMap<>();
                data.put("name", tv_name.getText().toString());
                data.put("refercode", tv_refercode.getText().toString());
                // Passes name and refercode under those keys to PackingCNActivity.
                RedirectUtil.redirect(TaskPackingCnActivity.this, PackingCNActivity.class, data, true);
            } else {
                System.out.println("当前信息" + tv_status.getText().toString());
                ToastUtil.toastCenter(TaskPackingCnActivity.this, getString(R.string.error_order_complete));
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_packing);

        ExitApplication.getInstance().addActivity(this);
        // initView must run before the listeners below, which use the views it finds; initData
        // only starts the request, and its reply is handled later by getTaskList.
        initView();
        initData();
        initMainBtns();
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                keyboard.setVisibility(View.GONE);
            }
        });

        if (Constants.slipButtonStatus == true) {
            // 使用自定义键盘时持续隐藏系统输入法
            hideImeRunning = true;
            // Every 200 ms the thread asks the input method manager to hide the soft keyboard for
            // this window; it ends when hideImeRunning becomes false or its sleep is interrupted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (hideImeRunning) {
                        InputMethodManager imm = (InputMethodManager) TaskPackingCnActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(TaskPackingCnActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }).start();
            edit_tp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    keyboard.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Without the custom keyboard it stays hidden and the system keyboard is used.
            keyboard.setVisibility(View.GONE);
        }

        // Gaining focus also shows the custom keyboard, so reaching the field without a click
        // still reveals it.
        edit_tp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Constants.slipButtonStatus == true) {
                        keyboard.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initData() {

        server = new JsonBaseServer();
        // The body is the common envelope from HttpTool, with the filter object stored under data
        // as a JSON string rather than as a nested object.
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        data.put("type", "CNJGJH");
        data.put("warehouseid", LoginSetInfoUtil.getSharedP(this, "warehouseid"));
        json.put("data", data.toString());
        // The address is rebuilt from the saved server IP and port on each call.
        String url = "http://" + LoginSetInfoUtil.getIp(TaskPackingCnActivity.this) + ":"
                + LoginSetInfoUtil.getPort(TaskPackingCnActivity.this)
                + "/wms/pda/queryStoreProcessTaskList";
        // The reply goes to getTaskList, whose what code decides between filling the list and
        // showing a message.
        server.call(this, getTaskList, json.toString(), url, new CallBackForServer());
    }

    private void initView() {
        back_to = (RelativeLayout) super.findViewById(R.id.back_to);
        edit_tp = (ClearEditText) super.findViewById(R.id.main_task_packing_edit);
        edit_tp.setOnKeyListener(onKey);
        select_type = (TextView) super.findViewById(R.id.select_type);
        title = (TextView) super.findViewById(R.id.title);
        list_tp = (ListView) super.findViewById(R.id.list_task_packing);
        mainLayout = (LinearLayout) super.findViewById(R.id.mainLayout);
        keyboard = (KeyboardView) super.findViewById(R.id.keyboard);
    }

    private void initMainBtns() {
        back_to.setOnClickListener(new MultipleClickProcess() {

            @Override
            public void onLockClick(View v) {
                // 跳转到选择页面
                RedirectUtil.redirect(TaskPackingCnActivity.this, MainFuncActivity.class, true);

            }
        });



        select_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The option list and the dropdown are created on the first tap and reused
                // afterwards.
                if (lists == null) {
                    lists = new ArrayList<>();
                    lists.add(getString(R.string.text_task));
                    lists.add("加工单号");
                }
                final TextView textView = (TextView) v;
                if (select == null) {
                    select = new SpinnerSelect(TaskPackingCnActivity.this,
                            v.getWidth() * 2, lists, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Choosing an option updates the field hint, the label, which onKey
                            // reads to pick the match field, and the title.
                            StringBuilder builder = new StringBuilder(getString(R.string.taost_input_scan));
                            String text = ((TextView) view).getText().toString().trim();
                            builder.append(text);
                            edit_tp.setHint(builder);
                            textView.setText(text);
                            title.setText(getString(R.string.text_packing) + text);
                            select.dismiss();
                        }
                    });
                    select.showAsDropDown(select_type);
                } else {
                    select.showAsDropDown(select_type);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the keyboard-hiding loop, which exits after its current sleep of at most 200 ms.
        hideImeRunning = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainFuncActivity, the same as the back_to button, instead of simply
        // finishing.
        RedirectUtil.redirect(TaskPackingCnActivity.this, MainFuncActivity.class, true);
    }

}
