/*
 * Shows one replenishment put-away task line passed in through the launching intent, and makes the
 * user confirm it by three scans in a fixed order. First the goods code is scanned and checked
 * against cbarcode, then a code is scanned into the doneamount field and checked against wbarcode,
 * and then a quantity is checked against the planned amount. Each Enter plays a success or alert
 * sound, and a mismatch clears the field and refocuses it. Submit repeats all three checks and
 * sends the warehouse, task and detail ids through ConfirmReplenishUpTaskdServer. Replies come
 * back through upHandler, and every exit path returns to GetReplenishUpListActivity.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetReplenishTaskdInfo;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.server.CheckItemBarcodeServer;
import com.veltania.barandroid.server.ConfirmReplenishUpTaskdServer;
import com.veltania.barandroid.server.GetTaskdInfoServer;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GetReplenishUpTaskdInfoActivity extends Activity {
    private RelativeLayout back;
    private AlertDialog alertDialog;
    private LayoutInflater mInflater;
    private PopupWindow popupWindow;
    private Map<String, String> map;
    private SharedPreferences sharedPreferences;
    private String clientid;
    private List<String> listSpinner;
    private GetTaskdInfoServer server;
    private CheckItemBarcodeServer checkServer;
    private AlertDialog updateDialog;
    private TextView shortname, outerid, cbarcode, size, color, amount, wbarcode, articleNumber;
    private Button submit;
    private String taskNumber;
    private String taskid;
    private String taskdid;
    private ConfirmReplenishUpTaskdServer confirmReplenishUpTaskdServer;
    private int repeat = 0;
    private TextView tab;
    private ListView listTab;
    private AlertDialog loadingDialog;
    private String warehouseid;
    /**
     * Task line read from the intent extra "pinfoList". Its values fill the display and are the
     * expected scan values, and its ids are sent on submit.
     */
    private GetReplenishTaskdInfo pinfoList;
    private LinearLayout articleNumberLayout, sizeLayout, colorLayout;
    private EditText goodsid, doneamount, upAmount;
    private RelativeLayout mainLayout;
    private KeyboardView keyboard;
    private GetTaskdInfo checkedInfo;
    private String minunit, whitemid;
    /**
     * Most recently created sound player; playRaido replaces it on each scan result.
     */
    private MediaPlayer mPlayer;
    /**
     * What codes 0, 3 and 21 mean depends on the server classes that post them. 0 shows the
     * message and leaves the screen, unless submit already did. 3 with no message is treated as a
     * network failure. 21 closes the loading dialog before showing the message.
     */
    private Handler upHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // Any code other than 0, 3 and 21 falls through the switch and is ignored.
            switch (msg.what) {
                case 0:
                    ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, (String) msg.obj);
                    // onBackPressed starts a new list screen. Without this check, a reply arriving
                    // after the screen finished would open a second list screen.
                    if (!isFinishing()) {
                        GetReplenishUpTaskdInfoActivity.this.onBackPressed();
                    }
                    break;
                case 3:
                    // A non-null obj under code 3 is shown as is and leaves the loading dialog
                    // alone.
                    if (msg.obj == null) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, (String) msg.obj);
                    }
                    break;
                case 21:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) { //活动的创建
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_replenish_up_taskd_info);

        sharedPreferences = this.getSharedPreferences("isGetTaskOneByOne", Context.MODE_PRIVATE);


        back = findViewById(R.id.back);
        outerid = findViewById(R.id.outerid1);
        cbarcode = findViewById(R.id.cbarcode1);
        shortname = findViewById(R.id.shortname1);
        articleNumber = findViewById(R.id.articleNumber);
        articleNumberLayout = findViewById(R.id.articleNumberLayout);
        sizeLayout = findViewById(R.id.sizeLayout);
        colorLayout = findViewById(R.id.colorLayout);
        size = findViewById(R.id.size);
        color = findViewById(R.id.color);
        amount = findViewById(R.id.amount1);
        submit = findViewById(R.id.submit);
        wbarcode = findViewById(R.id.wbarcode);
        goodsid = findViewById(R.id.goodsid1);
        doneamount = findViewById(R.id.doneamount);
        // upAmount is the third scan field, where the quantity is entered and compared with the
        // planned amount.
        upAmount = findViewById(R.id.taskdid2);
        mainLayout = findViewById(R.id.mainLayout);
        keyboard = findViewById(R.id.keyboard);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GetReplenishUpTaskdInfoActivity.this.onBackPressed();
            }
        });

        // This listener does nothing. It is replaced below only when task data is present, so with
        // no data a tap on submit has no effect.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });


        Intent intent = getIntent();
        taskNumber = intent.getStringExtra("taskNumber");
        // Null if the extra is missing or was stored under another key; the branch below handles
        // that case.
        pinfoList = (GetReplenishTaskdInfo) intent.getSerializableExtra("pinfoList");

        // With no task line, only a toast is shown: the fields stay empty and none of the scan or
        // submit listeners are attached.
        if (pinfoList == null) {
            ToastUtil.toastCenter(this, getString(R.string.replenish_up_1));
        } else {
            setUpData(pinfoList);
            // The literal text "null" counts as empty. For example, an article number of "null"
            // hides its whole row rather than showing the word.
            if (StringUtils.isEmpty(pinfoList.getArticleNumber()) || pinfoList.getArticleNumber().equals("null")) {
                articleNumberLayout.setVisibility(View.GONE);
            } else {
                articleNumberLayout.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(pinfoList.getSize()) || pinfoList.getSize().equals("null")) {
                sizeLayout.setVisibility(View.GONE);
            } else {
                sizeLayout.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(pinfoList.getColor()) || pinfoList.getColor().equals("null")) {
                colorLayout.setVisibility(View.GONE);
            } else {
                colorLayout.setVisibility(View.VISIBLE);
            }


            goodsid.setOnKeyListener(new OnSingleKeyEnterListener() {
                @Override
                public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
                    // Only the key-down half of Enter is checked here, so a scanner's Enter is
                    // handled once per scan.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (goodsid.getText().toString().equals(cbarcode.getText().toString())) {
                            playRaido(true);
                            // This only makes the next field focusable; focus is not moved to it.
                            doneamount.setFocusable(true);
                        } else {
                            playRaido(false);
                            // The field is cleared at once and again after 200 ms, then focus is
                            // requested back so the next scan lands in this same field.
                            goodsid.setText("");
                            goodsid.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goodsid.setText("");
                                    goodsid.setFocusable(true);
                                    goodsid.setFocusableInTouchMode(true);
                                    goodsid.requestFocus();
                                }
                            }, 200);
                            ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, getString(R.string.replenish_up_2));
                        }
                    }
                    // Returning false leaves the key event unconsumed, so default handling still
                    // runs after the check.
                    return false;
                }
            });

            doneamount.setOnKeyListener(new OnSingleKeyEnterListener() {
                @Override
                public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // This second scan is compared with the text shown in wbarcode, which
                        // setUpData fills from getToitemcode.
                        if (doneamount.getText().toString().equals(wbarcode.getText().toString())) {
                            playRaido(true);
                            upAmount.setFocusable(true);
                        } else {
                            playRaido(false);
                            doneamount.setText("");
                            doneamount.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doneamount.setText("");
                                    doneamount.setFocusable(true);
                                    doneamount.setFocusableInTouchMode(true);
                                    doneamount.requestFocus();
                                }
                            }, 200);
                            ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, getString(R.string.replenish_up_3));
                        }
                    }
                    return false;
                }
            });

            upAmount.setOnKeyListener(new OnSingleKeyEnterListener() {
                @Override
                public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The comparison is on exact strings, not numbers. With a planned amount
                        // of "5", typing "05" or "5.0" fails and clears the field.
                        if (upAmount.getText().toString().equals(amount.getText().toString())) {
                            playRaido(true);
                        } else {
                            playRaido(false);
                            upAmount.setText("");
                            upAmount.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    upAmount.setText("");
                                    upAmount.setFocusable(true);
                                    upAmount.setFocusableInTouchMode(true);
                                    upAmount.requestFocus();
                                }
                            }, 200);
                            ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, getString(R.string.replenish_up_4));
                        }
                    }
                    // As with the other two fields, the event is left unconsumed.
                    return false;
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in scan order, and only the first failing check is reported, with
                    // the same message its scan listener uses.
                    if (!goodsid.getText().toString().equals(cbarcode.getText().toString())) {
                        ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, getString(R.string.replenish_up_2));
                    } else {
                        if (!doneamount.getText().toString().equals(wbarcode.getText().toString())) {
                            ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, getString(R.string.replenish_up_3));
                        } else {
                            if (!upAmount.getText().toString().equals(amount.getText().toString())) {
                                ToastUtil.toastCenter(GetReplenishUpTaskdInfoActivity.this, getString(R.string.replenish_up_4));
                            } else {
                                // Ids are taken from the task line at submit time, so they always
                                // match the data shown on screen.
                                warehouseid = pinfoList.getWarehouseid();
                                taskid = pinfoList.getTaskid();
                                taskdid = pinfoList.getTaskdid();
                                confirmReplenishUpTaskdServer = new ConfirmReplenishUpTaskdServer();
                                // upHandler receives the server's replies. Because onBackPressed
                                // runs right after this call returns, a later code 0 reply finds
                                // the screen finishing, and the guard in the handler stops a
                                // second return.
                                confirmReplenishUpTaskdServer.upReplenishmentTaskd(GetReplenishUpTaskdInfoActivity.this, upHandler, warehouseid, taskid, taskdid);
                                onBackPressed();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() { //Activity跳转
        // Back always opens the list screen fresh instead of returning to whatever came before,
        // and finish removes this screen from the stack.
        Intent intent = new Intent(GetReplenishUpTaskdInfoActivity.this, GetReplenishUpListActivity.class);
        startActivity(intent);
        finish();
    }

    private void Faildialog(String result) { //粘合剂控制软键盘样式
        // The dialog is not cancelable, so it closes only through its own button.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(new EditText(this));
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The custom layout is set on the window after show() because the dialog builds its window
        // content when shown, and that would replace a layout set earlier.
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.shelf_dialog);
        Button submit = window.findViewById(R.id.submit);
        TextView content = window.findViewById(R.id.content);
        content.setText(result);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // Closing the message clears the quantity field so the quantity must be entered
                // again.
                upAmount.setText("");
            }
        });
    }

    /**
     * The values written here are the targets of the three scan checks: cbarcode for the first
     * scan, wbarcode for the second and amount for the third.
     */
    private void setUpData(GetReplenishTaskdInfo pinfoList) {
        outerid.setText(pinfoList.getOuterid());
        cbarcode.setText(pinfoList.getCbarcode());
        shortname.setText(pinfoList.getGoodsname());
        articleNumber.setText(pinfoList.getArticleNumber());
        size.setText(pinfoList.getSize());
        color.setText(pinfoList.getColor());
        amount.setText(pinfoList.getPlanamount());
        wbarcode.setText(pinfoList.getToitemcode());
        // Submit is enabled only once task data is shown. cleanUpData reverses this with the gray
        // style.
        submit.setEnabled(true);
        submit.setBackgroundResource(R.drawable.corner_background_button_mian);
    }
/**
 * Unlike setUpData, this also empties the three scan fields, so all three scans must be repeated.
 */
private void cleanUpData() { //清空界面数据并禁用提交按钮
    this.outerid.setText("");
    this.cbarcode.setText("");
    this.shortname.setText("");
    this.articleNumber.setText("");
    this.size.setText("");
    this.color.setText("");
    this.amount.setText("");
    this.wbarcode.setText("");
    this.goodsid.setText("");
    this.doneamount.setText("");
    this.upAmount.setText("");
    this.submit.setEnabled(false);
    this.submit.setBackgroundResource(R.drawable.corner_background_button_gray);
}
    /**
     * A new player is created for every scan result and released when playback finishes. If a
     * second scan comes before the first sound ends, the field points to the newer player. Each
     * completion releases its own player and clears the field only if it still points to that one.
     */
    public void playRaido(boolean isSuccessful) { //播放扫描结果提示音
        // over is played for a match and alert for a mismatch.
        mPlayer = MediaPlayer.create(this, isSuccessful ? R.raw.over : R.raw.alert);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                if (mPlayer == mediaPlayer) {
                    mPlayer = null;
                }
            }
        });
        mPlayer.start();
    }
}
