/*
 * Lets the user enter a pick-truck number and request that truck's picking task. Pressing Enter in
 * the input field stores the typed text in inputString and shows it in tvTrunkNum. The get-order
 * button sends that stored value through TruckPickingSever, whose reply arrives at
 * getOrderHandler. That reply either opens TruckPackingOrderListActivity with the parsed task name
 * or shows a toast. When Constants.slipButtonStatus is true, a background thread hides the system
 * soft keyboard every 200 ms until onDestroy sets destroyed, and the custom KeyboardView appears
 * when the input is clicked or gains focus.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.TruckPickingSever;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入拣货车号并获取拣货任务的界面。
 */
public class PickUpTruckPackingActivity extends Activity {
    private RelativeLayout back_to;
    private TruckPickingSever truckPickingSever;
    /**
     * Truck number captured at the last Enter press; it is empty until then, and the get-order
     * button refuses to send while it is empty.
     */
    private String inputString = "";
    private ClearEditText edit_tp;
    private Button btnGetOrder;
    private TextView tvTrunkNum;
    private RelativeLayout mainLayout;
    private KeyboardView keyboard;
    /**
     * Volatile so that the keyboard-hiding thread sees the flag set on the UI thread in onDestroy
     * and leaves its loop.
     */
    private volatile boolean destroyed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pickup_truck_packing);
        ExitApplication.getInstance().addActivity(this);
        truckPickingSever = new TruckPickingSever();
        initView();
        initMainBtns();

        // Tapping the background hides both the system soft keyboard and the custom keyboard.
        mainLayout.setOnClickListener(new StartClick());

        if (Constants.slipButtonStatus) {

            // 使用自定义键盘时持续隐藏系统软键盘
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Loops until onDestroy sets destroyed; an interrupt during the sleep also
                    // ends the thread through the return below.
                    while (!destroyed) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                        if (imm != null) {

                            imm.hideSoftInputFromWindow(getWindow()
                                    .getDecorView().getWindowToken(), 0);
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }).start();
            edit_tp.setOnClickListener(new ClearEditText.OnClickListener(){
                @Override
                public void onClick(View v) {
                    keyboard.setVisibility(View.VISIBLE);
                }
            });
        } else {

            keyboard.setVisibility(View.GONE);
        }

        edit_tp.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isHasFofus) {
                if (isHasFofus) {
                    if (Constants.slipButtonStatus)
                        keyboard.setVisibility(0);
                }
            }
        });
    }

    /**
     * Set on mainLayout: dismisses the system soft keyboard for the tapped view's window and then
     * hides the custom KeyboardView.
     */
    class StartClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            keyboard.setVisibility(View.GONE);
        }
    }

    private void initView(){
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        edit_tp = (ClearEditText) findViewById(R.id.pickup_trunk_packing_edit);
        edit_tp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down half of Enter, so one press is handled once and not
                // again on key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    inputString = edit_tp.getText().toString();
                    // An empty Enter still overwrites inputString with an empty string, so a
                    // number accepted earlier can no longer be sent even though tvTrunkNum keeps
                    // showing it.
                    if (inputString.isEmpty()) {
                        ToastUtil.toastCenter(PickUpTruckPackingActivity.this, "输入拣货车号为空，请重新输入");
                        edit_tp.setText("");
                    } else {
                        tvTrunkNum.setText(inputString);
                    }
                    // The field is cleared and refocused on every Enter so the next number can be
                    // typed straight away.
                    edit_tp.setText("");
                    Tools.getFocus(edit_tp);
                }
                // Returning false leaves the key event unconsumed, so the view's default key
                // handling still runs.
                return false;
            }
        });
        btnGetOrder = (Button) findViewById(R.id.btn_trunk_get_order);
        tvTrunkNum = (TextView) findViewById(R.id.trunk_num);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);
    }

    private void initMainBtns() {

        // 返回按钮监听事件
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(PickUpTruckPackingActivity.this, MainFuncActivity.class, true);
            }
        });
        btnGetOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // times only counts clicks for the log line below.
                times++;
                System.out.println("按钮被单击"+times+"次");
                if (inputString.isEmpty()) {
                    ToastUtil.toastCenter(PickUpTruckPackingActivity.this, "没有拣货车车号！");
                } else {
                    // The reply is delivered to getOrderHandler.
                    truckPickingSever.getTruckJH(PickUpTruckPackingActivity.this, getOrderHandler, inputString);
                }
            }
        });
    }

    private Handler getOrderHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            System.out.println("当前what为"+msg.what);
            // Only what code 19 is treated as success; any other code shows the no-task toast.
            if (msg.what == 19) {
                String string = msg.obj.toString();
                // The task name is the text between the first '=' and the first ';' of the reply,
                // e.g. "x=T01;y" gives "T01"; with no '=' the index becomes 0 and everything
                // before the ';' is taken.
                int i = string.indexOf("=") + 1;
                int j = string.indexOf(";");
                String string2 = string.substring(i, j);
                //  success 跳转到 捡货拣货车订单列表！
                Map<String,Object> data = new HashMap<String, Object>();
                data.put("task_packing_name", string2);
                data.put("isTaskName", "true");
                RedirectUtil.redirect(PickUpTruckPackingActivity.this, TruckPackingOrderListActivity.class, data, true);
            } else {
                ToastUtil.makeText(PickUpTruckPackingActivity.this, "没有拣货任务");
            }
        }
    };
    int times = 0;
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
    /***
     * 返回重写
     */
    @Override
    public void onBackPressed() {
        // Back redirects to MainFuncActivity instead of calling super, matching the back_to
        // button.
        RedirectUtil.redirect(PickUpTruckPackingActivity.this, MainFuncActivity.class, true);
    }
}
