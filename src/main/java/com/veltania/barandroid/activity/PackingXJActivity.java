/*
 * Drives the sowing screen for one batch of packing orders. It loads the orders, either passed in
 * the intent or fetched by id, and shows the current order's item, location, barcodes and
 * remaining count. It then checks the operator's scans before asking the server to complete that
 * order. Three user settings from the server (checkbarcode, checkcbarcode, bqxl) decide which
 * inputs exist, so all view binding waits for that reply inside onCreate. Scans pass through the
 * onKey listener and the confirm button into completeTaskd, optionally through a pallet-count
 * dialog, and the reply reaches handle_complete. That handler either advances task through
 * getOrder or shows a finishing dialog that may post a print command on a worker thread. The
 * current task, the ordered pOrderList, the parsed barcodeInfoArrayList and the unit bases and
 * aliases are shared state that setData rebuilds for each order and that getTotalText4Show reads.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.EditPopupsPacking;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Barcode;
import com.veltania.barandroid.model.Tasks4BJXJPacking;
import com.veltania.barandroid.model.packingOrder4;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.FindTaskById4BJXJPackingSever;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;
import com.veltania.barandroid.server.PackingCompleteTaskd4BJXJPackingServer;
import com.veltania.barandroid.server.TaskDetail4BJXJPackingServer;
import com.veltania.barandroid.server.getClientPatram;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

// 播种界面：按逐件播种、确认库位、确认商品条码三种配置进行校验
public class PackingXJActivity extends Activity {
    /**
     * Loading dialog shared by the settings fetch and the completion request. It is created on
     * first use by Loading.alertDialogCenter and shown again when hidden. It is dismissed first
     * thing in the settings callback and in handle_complete.
     */
    private AlertDialog alertDialogLonging;
    private RelativeLayout back_to;
    private Button next_to;
    private TextView shortname;
    /**
     * Bound in initView only when checkbarcode is true, so it stays null otherwise. The location
     * checks in onKey, the confirm button, setData and initInput read it behind a checkbarcode
     * test.
     */
    private EditText fromitemcode_e;

    private LinearLayout barcode_l;
    private LinearLayout cbarcode_l;
    private LinearLayout amount_l;

    private TextView fromitemcode;
    private TextView cbarcode;
    private TextView cbarcodeX;
    private TextView cbarcodeT;
    private TextView amount;

    /**
     * Bound only when checkcbarcode or bqxl is true at initView time; product barcodes for both
     * the confirm-only mode and the counted mode are scanned or typed here.
     */
    private EditText cbarcode_e;
    private EditText amount_e;
    private RelativeLayout preview_list;
    private Button next;

    private TextView tvTwaimJ;
    private TextView tvTwaimX;
    private TextView tvTwaimT;
    private TextView tvUnitCount;

    private KeyboardView keyboard;
    private LinearLayout mainLayout;

    private TextView cname; // 商品名称
    private TextView attr1, attr2, attr3, attr4, attr5, attr6, attr7, attr8; // 商品属性
    private TextView produced_date, expiration_date, in_date; // 生产日期/货品保质期至/入库日期
    private TextView pres; // 长描述

    private LinearLayout attr1_t, attr2_t, attr3_t, attr4_t, attr5_t, attr6_t, attr7_t, attr8_t; // 商品属性
    private LinearLayout produced_date_t, expiration_date_t, in_date_t; // 生产日期/货品保质期至/入库日期

    private Intent intent;
    private JsonBaseServer jsonServer;
    private AlertDialog alertDialog;
    private AlertDialog updateDialog;
    /**
     * All three start true in onCreate and are then replaced by the server's user settings.
     * checkbarcode turns on the location check, checkcbarcode the product-barcode check, and bqxl
     * the counted scanning mode in which each scan adds to amount_e.
     */
    private boolean checkcbarcode, checkbarcode, bqxl; // 确认逐渐播种复选框状态
    /**
     * Holds the per-scan quantity of the last matched barcode, then the running total after an
     * accepted scan. initInput resets it to 0.0 for every order shown.
     */
    private BigDecimal amount_j = new BigDecimal("0.0");

    String templateId;//打印模板Id
    /**
     * Text of a JSON array such as ["A","B"], set by initData or taken from the intent;
     * networkRequest pastes it unquoted into the print body as outstockids.
     */
    String outstockIds;//所有分仓号组合成的json
    String staffId;//员工Id
    String warehouseId;//库房Id

    private String whitemid;
    private String clientid;
    /**
     * Holds the paramValue from the getClientInitParam reply, or "0" when the key is missing or
     * the call fails. Only the exact text "1" makes completeTaskd ask for a pallet count first, so
     * while this is still null the order completes directly.
     */
    private String isUpdateOccupyingarea;

    private String isTaskName;
    /**
     * Set by setData when the shown task has no barcode JSON. The list handler then leaves out its
     * success toast, so the error toast from setData is the one the operator gets.
     */
    Boolean isBarcodeJsonEmpty = false;

    private String task_packing_name;

    /**
     * Orders of the current batch. After a fetch the unfinished ones come first, and taskJump
     * moves a skipped order to the end; this order decides what getOrder picks and what the
     * preview lists.
     */
    private ArrayList<packingOrder4> pOrderList;
    /**
     * Order being worked on. Its first Tasks4BJXJPacking entry supplies every value setData shows,
     * and getOrder replaces it after each completion or skip.
     */
    private packingOrder4 task;
    /**
     * Pieces per X-unit and per T-unit barcode. setData parses them from the first X and T barcode
     * amounts and sets 0 when the order has none; getTotalText4Show divides by them.
     */
    private int base1;
    private int base2;
    /**
     * Unit labels for the X, J and T barcode groups, taken from the task's aliases or a default
     * label. setData resets xAlias and tAlias to null when the order has no barcode of that unit.
     */
    private String xAlias;
    private String jAlias;
    private String tAlias;

    // ”播种“线程
    private Handler handle = new MyHandler() {
        // Receives the order list fetched by id. Code 19 carries the data, 3 is a generic failure
        // and 21 a server message shown as is.
        public void Message(Message msg) {
            ArrayList<packingOrder4> tklist1= new ArrayList<>(); // 已完成
            ArrayList<packingOrder4> tklist2= new ArrayList<>(); // 未完成
            switch (msg.what) {
                case 19:
                    FindTaskById4BJXJPackingSever list_server = new FindTaskById4BJXJPackingSever();
                    pOrderList = list_server.tPList(msg.obj);
                    // An empty result leaves nothing to sow, so the screen toasts and navigates
                    // back through onBackPressed.
                    if (pOrderList.size() != 0 && pOrderList != null) {
                        for (packingOrder4 pOrder : pOrderList) {
                            if (pOrder.isCompleted()) {
                                tklist1.add(pOrder);
                            } else {
                                tklist2.add(pOrder);
                            }
                        }
                        // Refilling the list with unfinished orders first and completed ones after
                        // keeps the server order inside each group, so index 0 is the first
                        // unfinished order. For example, [A done, B, C done, D] becomes [B, D, A,
                        // C].
                        pOrderList.clear();
                        pOrderList.addAll(tklist2);
                        pOrderList.addAll(tklist1);

                        if (tklist2 != null && tklist2.size() != 0) {
                            task = pOrderList.get(0); // 集合中取第1个不是完成的播种单
                            initInput(true); //初始化输入框
                            setData(task); // 初始化界面数据
                            // Preview is enabled only once an order list exists, because it hands
                            // pOrderList to the next screen.
                            preview_list.setEnabled(true);
                            if (!isBarcodeJsonEmpty) {
                                ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_get_order_successful), 500);
                            }
                        } else {
                            // Every order in the batch is already completed, so the screen returns
                            // at once.
                            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_all_order_complete_order));
                            onBackPressed();
                        }
                    } else {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_packing_empty));
                        onBackPressed();
                    }
                    break;
                case 3:
                    // A failed fetch only toasts; no order is loaded and preview stays disabled.
                    ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_get_order));
                    break;
                case 21:
                    ToastUtil.toastCenter(PackingXJActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    // 完成“播种”线程
    private Handler handle_complete = new MyHandler() {
        // Handles the server reply to completing the current order, with msg.obj carrying the
        // server's text. Code 19 leads to the finishing dialog and 20 moves to the next order; 3
        // and 21 speak the failure prompt and toast the text.
        public void Message(Message msg) {
            System.out.println(intent.getStringExtra("isSendcode")+"111111");
            // The loading dialog was opened by completeTaskd or by the pallet save handler, so it
            // is closed before any branch runs.
            alertDialogLonging.dismiss();
            String result = (String) msg.obj;
            switch (msg.what) {
                case 19:
                    mTextToSpeech.speak(getString(R.string.toast_packing_success), TextToSpeech.QUEUE_FLUSH,
                            null);
                    while (mTextToSpeech != null && mTextToSpeech.isSpeaking() == true) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    String from = intent.getStringExtra("from");
                    // Only when the screen was opened from the order list (from "r") is the
                    // message prefixed with task_packing_name. It is labelled as a tracking number
                    // when isSendcode is "sendcode" and as a task number otherwise.
                    if (from != null && from.equals("r")) {
                        System.out.println(intent.getStringExtra("isSendcode")+"11111112");
                        if (intent != null && "sendcode".equals(intent.getStringExtra("isSendcode"))) {
                            result = "快递单号" + task_packing_name + result;
                        } else {
                            result = "任务号" + task_packing_name + result;
                        }
                    }
                    // When the print setting is on, a note that printing starts is appended.
                    // packingFinish2 then sends the print request instead of redirecting.
                    if (PrintConfigUtil.load(PackingXJActivity.this)) {
                        result = result + "开始打印";
                    }
                    packingFinish2(result);
                    break;
                case 3:
                    mTextToSpeech.speak(getString(R.string.toast_packing_defeat), TextToSpeech.QUEUE_FLUSH, null);
                    ToastUtil.toastCenter(PackingXJActivity.this, result);
                    break;
                case 21:
                    mTextToSpeech.speak(getString(R.string.toast_packing_defeat), TextToSpeech.QUEUE_FLUSH, null);
                    ToastUtil.toastCenter(PackingXJActivity.this, (String) msg.obj);
                    break;
                case 20:
                    mTextToSpeech.speak(getString(R.string.toast_packing_success), TextToSpeech.QUEUE_FLUSH, null);
                    // Marking the order completed with doneamount equal to amount keeps pOrderList
                    // accurate for the preview screen and makes getOrder pass over this order.
                    task.setCompleted(true);
                    task.setDoneamount(task.getAmount());
                    // 播种下一个
                    HashMap<String, Object> nextData = getOrder(pOrderList, task);
                    boolean have = (Boolean) nextData.get("have");
                    if (have) {
                        task = (packingOrder4) nextData.get("nextData");
                        boolean nextBarcode = (Boolean) nextData.get("nextBarcode");
                        // nextBarcode means the next order sits at another location, so
                        // initInput(true) reopens the location field and locks the barcode field
                        // until the new location is scanned.
                        if (nextBarcode) {
                            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_kuwei_all_packing_complete), 500);
                            initInput(true); //初始化输入框
                            setData(task); // 初始化界面数据
                            return;
                        }
                        boolean jumpBarcode = (Boolean) nextData.get("jumpBarcode");
                        // A skipped order is being resumed, so its location must be confirmed
                        // again, just as for a new location.
                        if (jumpBarcode) {
                            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_kuwei_all_packing_complete), 500);
                            initInput(true); //初始化输入框
                            setData(task); // 初始化界面数据
                            return;
                        }

                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_packing_successful), 500);
                        // The next order is at the location just confirmed, so the location field
                        // keeps its locked state and only the barcode inputs are reset.
                        initInput(false); //只初始化商品条码输入框
                        setData(task); // 初始化界面数据
                    } else {
                        while (mTextToSpeech != null && mTextToSpeech.isSpeaking() == true) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // No unfinished order is left, skipped ones included, so the screen
                        // returns.
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_all_goods_packing_complete), 500);
                        onBackPressed();
                    }
            }
        }
    };

    // 打印确认窗体处理线程
    private Handler handler4PrintDialog = new MyHandler() {

        public void Message(Message msg) {
            // msg.what is the simpleCode written by networkRequest on the worker thread: 1 for an
            // HTTP 200 reply and 0 for any other status. An exception there leaves the previous
            // value, which starts as 0.
            if (msg.what == 1) {
                System.out.println("打印正常,msg.what为" + msg.what);
                System.out.println("打印正常，simpleCode为" + simpleCode);
                ToastUtil.toastCenter(PackingXJActivity.this, "已提交至待打印列表，请核实打印状态和数量", 2000);
                onBackPressed();
            } else {
                System.out.println("打印异常,msg.what为" + msg.what);
                System.out.println("打印异常，simpleCode为" + simpleCode);
                // On failure, a dialog that cannot be cancelled lets the operator resend the same
                // print request or leave the screen.
                alertDialog = new AlertDialog.Builder(PackingXJActivity.this).create();
                alertDialog.show();
                alertDialog.setCancelable(false);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.goods_confirm);
                android.view.WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                lp.dimAmount = 0.4f;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                Button submit = (Button) window.findViewById(R.id.submit);
                Button submit2Cancel = (Button) window.findViewById(R.id.cancel);
                TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
                tv_number.setText("打印失败，是否重新发送？");

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts another worker thread. Its result comes back to this same
                        // handler, so the dialog can appear again if the resend also fails.
                        getPrintingInfo();// 再次调用打印方法
                        alertDialog.dismiss();
                    }
                });

                submit2Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving here goes back without printing; the orders were already
                        // completed on the server before the print step.
                        onBackPressed();// 返回
                        alertDialog.dismiss();
                    }
                });

            }
        }
    };

    // 返回原始数据
    private Handler queryTaskdHandler = new MyHandler() {
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    // Keeps fromitem and clientid from the queryTaskd reply for the pallet
                    // requests. Other codes leave the earlier values, and until a reply arrives
                    // they belong to the previously shown order.
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    whitemid = jsonObject.getString("fromitem");
                    clientid = jsonObject.getString("clientid");
                    break;
            }
        }
    };

    // 查询托盘数
    private Handler queryOccupyingareaHandler = new MyHandler() {
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    ToastUtil.toastCenter(PackingXJActivity.this, "保存成功");
                    // Pre-fills the pallet dialog with the stored count from occupyingarea.pallet.
                    // A failed query (code 3) opens the same dialog with "0", so the operator can
                    // still enter a value.
                    updateOccupyingareaDialog(jsonObject.getJSONObject("occupyingarea").getInteger("pallet").toString());
                    break;

                case 3:
                    updateOccupyingareaDialog("0");
                    break;
            }
        }
    };

    // 修改托盘数
    private Handler updateOccupyingareaHandler = new MyHandler() {
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    // The pallet count was saved, so the order is completed here exactly as in the
                    // direct branch of completeTaskd, with handle_complete receiving the reply.
                    PackingCompleteTaskd4BJXJPackingServer completeServer = new PackingCompleteTaskd4BJXJPackingServer();
                    completeServer.completeTesks(PackingXJActivity.this, handle_complete, task);
                    if (alertDialogLonging == null) {
                        alertDialogLonging = Loading.alertDialogCenter(PackingXJActivity.this);
                    } else {
                        if (!alertDialogLonging.isShowing()) {
                            alertDialogLonging.show();
                        }
                    }
                    break;

                case 3:
                    // msg.obj, when present, is parsed as JSON and its message field is shown. The
                    // order stays open, so the operator can press confirm again to retry.
                    ToastUtil.toastCenter(PackingXJActivity.this, msg.obj != null ? JSONObject.parseObject(String.valueOf(msg.obj)).getString("message") : "保存失败");
                    break;
            }
        }
    };

    // 查询是否需要pda端录入托盘数
    private Handler queryModeHandler = new MyHandler() {
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    // A reply without paramName counts as the setting being off, the same as a
                    // failed call.
                    if (jsonObject.containsKey("paramName")) {
                        isUpdateOccupyingarea = jsonObject.getString("paramValue");
                    } else {
                        isUpdateOccupyingarea = "0";
                    }
                    break;
                case 3:
                    isUpdateOccupyingarea = "0";
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_packing_xj);
        ExitApplication.getInstance().addActivity(this);
        // 初始化语音引擎
        mTextToSpeech = new TextToSpeech(PackingXJActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The spoken prompts use Locale.CHINA. When setLanguage reports it
                    // unavailable, the operator only sees a toast.
                    int supported = mTextToSpeech.setLanguage(Locale.CHINA);
                    if ((supported == TextToSpeech.LANG_AVAILABLE)
                            || (supported == TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
                    } else {
                        Toast.makeText(PackingXJActivity.this, getString(R.string.notSupportedThisLanguage),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // 初始化默认扫描条码
        checkbarcode = true;
        // 初始化默认扫描商品条码
        checkcbarcode = true;
        // 初始化默认是否逐渐播种
        bqxl = true;
        // 初始化用户相关参数
        getClientPatram getClientPatramServer = new getClientPatram();
        // The loading dialog stays up until the user settings arrive, because no input view is
        // bound before then.
        if (alertDialogLonging == null) {
            alertDialogLonging = Loading.alertDialogCenter(PackingXJActivity.this);
        } else {
            if (!alertDialogLonging.isShowing()) {
                alertDialogLonging.show();
            }
        }
        // All view binding and intent handling run inside this callback, since initView shows or
        // hides inputs from the three flags. On code 3 or 21 the flags keep their defaults of
        // true.
        getClientPatramServer.getUserPatram(PackingXJActivity.this, new MyHandler() {
            @SuppressWarnings("unchecked")
            public void Message(Message msg) {
                // Closes the loading dialog opened above, whatever the reply code.
                alertDialogLonging.dismiss();
                switch (msg.what) {
                    case 19:
                        Map<String, Object> userinfo = (Map<String, Object>) msg.obj;
                        // Only the exact text "true" enables a setting, so a key missing from a
                        // successful reply turns a default-true flag off.
                        bqxl = userinfo.get("bqxl") != null
                                && ((String) userinfo.get("bqxl")).equals("true") ? true : false;
                        checkbarcode = userinfo.get("checkbarcode") != null
                                && ((String) userinfo.get("checkbarcode")).equals("true") ? true : false;
                        checkcbarcode = userinfo.get("checkcbarcode") != null
                                && ((String) userinfo.get("checkcbarcode")).equals("true") ? true : false;
                        System.out.println("当前三个设置分别为，逐渐扫描：" + bqxl + "，是否确认商品库位：" + checkbarcode + "，是否确认商品条码："
                                + checkcbarcode);
                        break;
                    case 3:
                        ToastUtil.toastCenter(PackingXJActivity.this,
                                getString(R.string.error_get_user_patram), 500);
                        break;
                    case 21:
                        ToastUtil.toastCenter(PackingXJActivity.this, (String) msg.obj);
                        break;
                }

                System.out.println(checkbarcode + "***" + checkcbarcode + "$$$" + bqxl);
                task = new packingOrder4();
                initView(); // 初始化控件
                initMainBtns(); // 点击事件等
                intent = getIntent();
                // A select index means the caller already passed the order list, so the chosen
                // order is shown at once. Without it, initData fetches the orders by id.
                if (intent.getIntExtra("select", -1) != -1) { // 拣货点击单个进入
                    task_packing_name = intent.getStringExtra("task_packing_name");
                    pOrderList = (ArrayList<packingOrder4>) intent.getSerializableExtra("pOrderList");
                    // select indexes into the passed pOrderList, which keeps the caller's order
                    // without the unfinished-first sorting done after a fetch.
                    task = pOrderList.get(intent.getIntExtra("select", 0));

                    initInput(true); //初始化输入框
                    setData(task); // 初始化界面数据
                    preview_list.setEnabled(true);
                    // isTaskName and outstockIds are handed on to the preview and to back
                    // navigation, and outstockIds also feeds the print request.
                    isTaskName = intent.getStringExtra("isTaskName");
                    outstockIds = intent.getStringExtra("outstockIds");
                } else { // 直接进入
                    initData();
                    System.out.println("从这里走");
                }
                // Tapping the background hides both the system keyboard and the custom
                // KeyboardView.
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        keyboard.setVisibility(View.GONE);
                    }
                });

                // With Constants.slipButtonStatus on, touching an input shows the custom
                // KeyboardView. The touch listeners return false, so the EditText still takes the
                // touch and its focus as usual.
                if (Constants.slipButtonStatus) {
                    // 获取焦点 显示自定义键盘
                    fromitemcode_e.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            keyboard.setVisibility(View.VISIBLE);
                            return false;
                        }
                    });
                    cbarcode_e.setOnTouchListener(new View.OnTouchListener() {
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
        });

        // Runs in parallel with the settings request and asks whether the isUpdateOccupyingarea
        // parameter is set. queryModeHandler stores the answer, which completeTaskd reads later.
        jsonServer = new JsonBaseServer();
        String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this) + "/wms/pda/getClientInitParam";
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        data.put("paramName", "isUpdateOccupyingarea");
        json.put("data", data.toJSONString());
        jsonServer.call(this, queryModeHandler, json.toJSONString(), url, new CallBackForServer());
    }

    //初始化页面控件
    private void initView() {
        // Must run after the settings reply, because the location and barcode inputs are looked up
        // and given the onKey listener only when their flag is on.
        System.out.println("XJ处pid为：" + PrintConfigUtil.loadConfigID(PackingXJActivity.this));

        tvTwaimJ = (TextView) findViewById(R.id.twaim);
        tvTwaimX = (TextView) findViewById(R.id.twaim_x);
        tvTwaimT = (TextView) findViewById(R.id.twaim_t);
        tvUnitCount = (TextView) findViewById(R.id.tv_count);

        back_to = (RelativeLayout) findViewById(R.id.back_to);

        shortname = (TextView) findViewById(R.id.shortname);

        fromitemcode = (TextView) findViewById(R.id.fromitemcode);
        barcode_l = (LinearLayout) findViewById(R.id.barcode_l);
        cbarcode_l = (LinearLayout) findViewById(R.id.cbarcode_l);
        amount_l = (LinearLayout) findViewById(R.id.amount_l);
        if (checkbarcode) {
            barcode_l.setVisibility(View.VISIBLE);
            fromitemcode_e = (EditText) findViewById(R.id.fromitemcode_e);
            fromitemcode_e.setOnKeyListener(new onKey());
        } else {
            barcode_l.setVisibility(View.GONE);
        }
        cbarcode = (TextView) findViewById(R.id.cbarcode);
        cbarcodeX = (TextView) findViewById(R.id.cbarcode_x);
        cbarcodeT = (TextView) findViewById(R.id.cbarcode_t);
        amount = (TextView) findViewById(R.id.amount);
        // The barcode field is needed both for plain barcode confirmation and for counted scanning
        // in bqxl mode.
        if (checkcbarcode || bqxl) {
            cbarcode_l.setVisibility(View.VISIBLE);
            cbarcode_e = (EditText) findViewById(R.id.cbarcode_e);
            cbarcode_e.setOnKeyListener(new onKey());
        } else {
            cbarcode_l.setVisibility(View.GONE);
        }

        if (bqxl) {
            amount_l.setVisibility(View.VISIBLE);
            amount_e = (EditText) findViewById(R.id.amount_e);
        } else {
            amount_l.setVisibility(View.VISIBLE);
            amount_e = (EditText) findViewById(R.id.amount_e);
        }

        preview_list = (RelativeLayout) findViewById(R.id.preview_list);
        // Preview stays disabled until an order list is loaded.
        preview_list.setEnabled(false);
        next = (Button) findViewById(R.id.next);
        next_to = (Button) findViewById(R.id.next_to);

        keyboard = (KeyboardView) findViewById(R.id.keyboard);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        //商品属性
        cname = (TextView) findViewById(R.id.cname);
        attr1 = (TextView) findViewById(R.id.attr1);
        attr2 = (TextView) findViewById(R.id.attr2);
        attr3 = (TextView) findViewById(R.id.attr3);
        attr4 = (TextView) findViewById(R.id.attr4);
        attr5 = (TextView) findViewById(R.id.attr5);
        attr6 = (TextView) findViewById(R.id.attr6);
        attr7 = (TextView) findViewById(R.id.attr7);
        attr8 = (TextView) findViewById(R.id.attr8);

        // 是否显示
        attr1_t = (LinearLayout) findViewById(R.id.attr1_t);
        attr2_t = (LinearLayout) findViewById(R.id.attr2_t);
        attr3_t = (LinearLayout) findViewById(R.id.attr3_t);
        attr4_t = (LinearLayout) findViewById(R.id.attr4_t);
        attr5_t = (LinearLayout) findViewById(R.id.attr5_t);
        attr6_t = (LinearLayout) findViewById(R.id.attr6_t);
        attr7_t = (LinearLayout) findViewById(R.id.attr7_t);
        attr8_t = (LinearLayout) findViewById(R.id.attr8_t);

        //生产日期  保质期至  入库日期
        produced_date = (TextView) findViewById(R.id.produced_date);
        expiration_date = (TextView) findViewById(R.id.expiration_date);
        in_date = (TextView) findViewById(R.id.in_date);

        // 是否显示
        produced_date_t = (LinearLayout) findViewById(R.id.produced_date_t);
        expiration_date_t = (LinearLayout) findViewById(R.id.expiration_date_t);
        in_date_t = (LinearLayout) findViewById(R.id.in_date_t);
        //  长描述
        pres = (TextView) findViewById(R.id.pres);
    }

    private void initData() {
        // Both locals start from the same id extra. id goes unchanged to the task request, while
        // idList is rewritten into the print id list.
        String idList = getIntent().getStringExtra("id");
        String id = getIntent().getStringExtra("id");
        // Turns the tagged id list into quoted, comma-separated ids by removing <id>, replacing
        // each opening outstockid tag with a quote, turning each closing tag into a quote and
        // comma, and dropping the final ,</id>. For example,
        // <id><outstockid>A</outstockid><outstockid>B</outstockid></id> becomes "A","B". An empty
        // value is left as is.
        idList = TextUtils.isEmpty(idList) ? idList : idList.replaceAll("<id>", "").replaceAll("<outstockid>", "\"").replaceAll("</outstockid>", "\",").replaceAll(",</id>", "");
        System.out.println("XJ11111"+idList+"22222"+id);
        if (!TextUtils.isEmpty(id)) {
            // Reads the intent field, so initData must run after onCreate's callback has assigned
            // intent.
            task_packing_name = intent.getStringExtra("task_packing_name");
            isTaskName = intent.getStringExtra("isTaskName");
            TaskDetail4BJXJPackingServer server = new TaskDetail4BJXJPackingServer();
            // The task list reply arrives in handle, which sorts the orders and shows the first
            // unfinished one.
            server.FindTaskById(PackingXJActivity.this, handle, id);
            // Wrapping in brackets gives the JSON array text that networkRequest sends as
            // outstockids, for example ["A","B"].
            outstockIds = "[" + idList + "]";//打印请求用
            System.out.println("str2为" + outstockIds);
        } else {
            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_transmit_data));
            onBackPressed();
        }
    }

    // 初始化装载事件
    private void initMainBtns() {
        preview_list.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Hands the batch state to PreviewActivity: the order list, the names, the raw id,
                // the print ids and, when the caller supplied it, the op_m list.
                Map<String, Object> data_xj = new HashMap<String, Object>();
                data_xj.put("packingWay", "xj");
                data_xj.put("from", intent.getStringExtra("from"));
                data_xj.put("pOrderList", pOrderList);
                data_xj.put("task_packing_name", task_packing_name);
                data_xj.put("isTaskName", isTaskName);
                data_xj.put("id", getIntent().getStringExtra("id"));
                data_xj.put("outstockIds", outstockIds);
                if (getIntent().getSerializableExtra("op_m") != null) {
                    data_xj.put("op_m", (ArrayList) getIntent().getSerializableExtra("op_m"));
                }
                RedirectUtil.redirect(PackingXJActivity.this, PreviewActivity.class, data_xj, true);
            }
        });
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                onBackPressed();
            }
        });

        // The confirm button is built with 2000L rather than the no-argument MultipleClickProcess.
        // It checks the location and barcode inputs again before completing, since those fields
        // can also be filled without pressing Enter.
        next_to.setOnClickListener(new MultipleClickProcess(2000L) {
            @Override
            public void onLockClick(View v) {
                // The location text must equal the order's barcode value exactly; an empty field
                // or a mismatch stops here with a toast.
                if (checkbarcode) {
                    String fc = fromitemcode_e.getText().toString();
                    // 判断是否有输入
                    if ((fc == null) || (fc.equals(""))) {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_input_packing_kuwei));
                        return;
                    } else if (!fc.equals(task.getBarcode())) {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_kuwei_and_packing_kuwei));
                        return;
                    }
                }
                // 判断逐渐播种是否勾选，以及是否需要确认商品条码
                if (bqxl || checkcbarcode) {
                    // The order's cbarcode holds its allowed product barcodes separated by commas,
                    // so "111,222" accepts either "111" or "222".
                    List<String> list = Arrays.asList(task.getCbarcode().split(","));
                    String cc = cbarcode_e.getText().toString();
                    if ((cc != null) && !(cc.equals(""))) {
                        boolean l_c = true;
                        try {
                            for (String t_cc : list) {
                                if (cc.equals(t_cc)) {
                                    // In bqxl mode, the count in amount_e must equal amount minus
                                    // doneamount as BigDecimal values. compareTo ignores scale, so
                                    // with amount 10 and doneamount 4 both "6" and "6.0" pass.
                                    if (bqxl) {
                                        String amt = amount_e.getText().toString();
                                        if ((amt != null) && !(amt.equals(""))) {
                                            if (new BigDecimal(amt).compareTo(new BigDecimal(task.getAmount())
                                                    .subtract(new BigDecimal(task.getDoneamount()))) == 0) {
                                                completeTaskd();
                                            } else {
                                                ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_packing_number));
                                            }
                                        } else {
                                            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_input_packing_number));
                                        }
                                    }
                                    l_c = false;
                                    break;
                                } else {
                                    continue;
                                }
                            }
                            // l_c still true means no allowed barcode matched, so focus returns to
                            // the barcode field with an error toast.
                            if (l_c) {
                                Tools.getFocus(cbarcode_e);
                                ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_goodsbar_and_packing_goods));
                            } else {
                                // Without bqxl, a matching barcode is enough to complete. In bqxl
                                // mode the count check inside the loop already decided.
                                if (!bqxl) {
                                    completeTaskd();
                                }
                            }
                        } catch (NumberFormatException e) {
                            // new BigDecimal throws NumberFormatException when the typed count or
                            // the order's amount fields are not numbers; that is reported as a
                            // conversion error.
                            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_type_convert));
                        }
                    } else {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_input_goodsbar1));
                    }
                } else {
                    // With no barcode check configured, completion follows the location check
                    // alone, or happens at once when that check is off too.
                    completeTaskd();
                }
            }
        });

        next.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                taskJump();
            }
        });
    }

    // 输入框事件
    private class onKey extends OnSingleKeyEnterListener {
        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            // Acts only on the Enter key-down. The branch is chosen by which field sent the key
            // and by the three flags.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (checkbarcode && (v.getId() == fromitemcode_e.getId())) { // 判断是否勾选扫描并输入库位
                    String fc = fromitemcode_e.getText().toString();
                    // A matching location locks its field, so it cannot change mid-order. The
                    // barcode field is opened when a barcode step follows.
                    if (fc.equals(task.getBarcode())) { // 库位符合
                        fromitemcode_e.setEnabled(false);
                        fromitemcode_e.clearFocus();
                        if (bqxl || checkcbarcode) { // 是否需要确认商品条码
                            cbarcode_e.setEnabled(true);
                            palyRaido(true);
                            Tools.getFocus(cbarcode_e);
                        } else { // 不需要确认商品条码
                            Tools.getFocus(cbarcode);
                        }
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_packing_kuwei_true), 500);
                    } else {
                        fromitemcode_e.setText("");
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_packing_kuwei), 500);
                        palyRaido(false);
                        Tools.getFocus(fromitemcode_e);
                    }
                } else if (bqxl && (v.getId() == cbarcode_e.getId())) { // 判断是否勾选逐渐播种
                    // Counted scanning looks the code up in barcodeInfoArrayList, parsed from the
                    // task's barcode JSON, rather than in cbarcode. If several entries match, the
                    // last one sets amount_j to its per-scan quantity.
                    List<String> list = Arrays.asList(task.getCbarcode().split(","));
                    boolean l_c = false;
                    String cc = cbarcode_e.getText().toString();
                    for (Barcode barcode : barcodeInfoArrayList) {
                        if (cc.equals(barcode.getBarcode())) {
                            amount_j = new BigDecimal(barcode.getAmount());
                            l_c = true;
                        }
                    }
                    if (l_c) {
                        amount_e.setEnabled(true);
                        // The new total is the scanned barcode's quantity plus the count already
                        // in amount_e. For example, a barcode worth 12 scanned while amount_e
                        // shows 6 gives 18.
                        BigDecimal nowPackNum_f = amount_j.add(new BigDecimal(amount_e.getText().toString()));
                        nowPackNum_f.toPlainString();
                        // A carry of null or 1 treats the total as whole pieces for the unit
                        // breakdown; any other carry multiplies the total by it first.
                        if ((((Tasks4BJXJPacking) task.getTasks().get(0)).getCarry() == null) || (((Tasks4BJXJPacking) task.getTasks().get(0)).getCarry() == 1)) {
                            getTotalText4Show(Integer.valueOf(nowPackNum_f.stripTrailingZeros().toPlainString()));
                        } else {
                            getTotalText4Show(Integer.valueOf(nowPackNum_f.multiply(new BigDecimal(((Tasks4BJXJPacking) task.getTasks().get(0)).getCarry().toString())).stripTrailingZeros().toPlainString()));
                        }

                        // Reaching exactly the remaining quantity (amount minus doneamount) fills
                        // amount_e, shows 0 remaining and locks the barcode field, leaving the
                        // confirm button as the next step. For example: remaining 10, amount_e 6
                        // and a barcode worth 4.
                        if (nowPackNum_f.compareTo(new BigDecimal(task.getAmount()).subtract(new BigDecimal(task.getDoneamount()))) == 0) { // 当前扫码数量=整订单需播种数量
                            palyRaido(true);
                            amount_e.setText(String.valueOf(nowPackNum_f));
                            amount.setText("0");
                            cbarcode_e.setEnabled(false);
                            Tools.getFocus(cbarcode);
                        } else if (nowPackNum_f.doubleValue() <= (new BigDecimal(task.getAmount())
                                .subtract(new BigDecimal(task.getDoneamount())).doubleValue())) { // 不超过整订单需播种数量
                            // Below the remaining quantity the scan is accepted: amount_j becomes
                            // the new total, amount_e shows it, the remaining label is redrawn and
                            // the barcode field is cleared for the next scan.
                            palyRaido(true);
                            amount_j = amount_j.add(new BigDecimal(amount_e.getText().toString()));
                            amount_e.setText(String.valueOf(amount_j));
                            if ((((Tasks4BJXJPacking) task.getTasks().get(0)).getCarry() != null) && (((Tasks4BJXJPacking) task.getTasks().get(0)).getCarry() != 1)) {
                                // With a carry other than 1, the remaining label is amount minus
                                // the running total, followed by the J alias or the default unit
                                // label, with no breakdown.
                                BigDecimal n1 = new BigDecimal(task.getAmount()).subtract(new BigDecimal(amount_e.getText().toString()));
                                amount.setText(n1 + (StringUtils.isNotEmpty(((Tasks4BJXJPacking) task.getTasks().get(0)).getJalias()) ? ((Tasks4BJXJPacking) task.getTasks().get(0)).getJalias() : "个"));
                            } else {
                                // Otherwise the label is the integer remainder followed by its
                                // unit breakdown; amount 30 and a running total of 18 give 12 and
                                // then getTotalText4Show(12).
                                Integer n1 = Integer.valueOf(task.getAmount()) - Integer.valueOf(amount_e.getText().toString());
                                amount.setText(n1 + getTotalText4Show(Integer.valueOf(n1)));
                            }
                            cbarcode_e.setText("");
                            Tools.getFocus(cbarcode_e);
                        } else { // 超出
                            // Above the remaining quantity the scan is rejected and the count in
                            // amount_e stays as it was.
                            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_goodsbar_packing_number), 500);
                            palyRaido(false);
                            cbarcode_e.setText("");
                            Tools.getFocus(cbarcode_e);
                        }
                    } else { // 不存在该条码
                        cbarcode_e.setText("");
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_goodsbar_and_packing_goods), 500);
                        palyRaido(false);
                        Tools.getFocus(cbarcode_e);
                    }
                } else if (!bqxl && checkcbarcode && (v.getId() == cbarcode_e.getId())) { // 判断是否勾选是否确认商品条码
                    // Confirm-only mode keeps no count. A barcode from the cbarcode list just
                    // moves focus off the field so the operator can press confirm; anything else
                    // is cleared with an error sound.
                    List<String> list_barcode = Arrays.asList(task.getCbarcode().split(","));
                    String ccode = cbarcode_e.getText().toString();
                    boolean ok = false;
                    for (String code : list_barcode) {
                        if (ccode.equals(code)) {
                            Tools.getFocus(cbarcode);
                            ok = true;
                            break;
                        }
                    }
                    if (!ok) {
                        cbarcode_e.setText("");
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_goodsbar_and_packing_goods), 500);
                        palyRaido(false);
                        Tools.getFocus(cbarcode_e);
                    }
                }
            }
            // Returning false lets the key event continue to the view's normal handling.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The from extra names the screen that opened this one. Null goes to the main menu with an
        // error toast, while "r", "z" and "t" each go to their own list screen with the task name,
        // isTaskName and packing way. Any other value leaves this screen open.
        String from = intent.getStringExtra("from");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("task_packing_name", task_packing_name);
        data.put("isTaskName", isTaskName);
        data.put("packingWay", "xj");
        if (from == null) {
            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.transmitDataError));
            RedirectUtil.redirect(PackingXJActivity.this, MainFuncActivity.class, true);
        } else if (from.equals("r")) {
            RedirectUtil.redirect(PackingXJActivity.this, PackingOrderListActivity.class, data, true);
        } else if (from.equals("z")) {

            // Only the "z" route also gets the op_m list back from the intent.
            data.put("op_m",
                    (ArrayList<packingOrder4>) getIntent().getSerializableExtra("op_m"));

            RedirectUtil.redirect(PackingXJActivity.this, DefinedPackingOrderActivity.class, data, true);
        } else if (from.equals("t")) {
            RedirectUtil.redirect(PackingXJActivity.this, PickUpTruckPackingActivity.class, data, true);
        }
    }


    /**
     * Barcode entries of the order on screen; each time getDataFromJson parses a task's barcode
     * JSON, the whole list is replaced.
     */
    private ArrayList<Barcode> barcodeInfoArrayList = new ArrayList<Barcode>();

    private void getDataFromJson(String barcodeJson) {
        // Drops the first and last characters, the enclosing array brackets, before the text is
        // split into objects.
        String sourceStringExceptFirstAndLast = barcodeJson.substring(1, barcodeJson.length() - 1);
        ArrayList<Barcode> arrayList = new ArrayList<Barcode>();
        // Reluctant match for each double-quoted token. Only quoted text counts, so an unquoted
        // number is not seen at all.
        Pattern pattern = Pattern.compile("\"(.*?)\"");

        // More than one object is detected by a "}," separator. Each piece is then parsed on its
        // own and yields one Barcode.
        if (sourceStringExceptFirstAndLast.contains("},")) {
            System.out.println("当前为多商品条码情况");
            String[] strArr = sourceStringExceptFirstAndLast.split("\\},");
            for (int i = 0; i < strArr.length; i++) {
                Matcher m = pattern.matcher(strArr[i]);
                Barcode barcode = new Barcode();
                int flag = 0;
                // Tokens are numbered in order of appearance. For an object with five or more
                // quoted tokens, once all are read, barcode holds the first, unit the third and
                // amount the fifth.
                while (m.find()) {
                    flag++;
                    // Each token is trimmed and its quotes are removed before it is stored.
                    String tempString = m.group().trim().replace("\"", "");
                    switch (flag) {
                        case 1:
                            barcode.setBarcode(tempString);
                        case 3:
                            barcode.setUnit(tempString);
                        case 5:
                            barcode.setAmount(tempString);
                            break;
                    }
                }
                arrayList.add(barcode);
            }
        } else {
            System.out.println("当前为单商品条码情况");
            // A single object is matched on the full text; the outer brackets hold no quotes, so
            // this yields the same tokens as the stripped text.
            Matcher m = pattern.matcher(barcodeJson);
            Barcode barcode = new Barcode();
            int flag = 0;
            while (m.find()) {
                flag++;
                String tempString = m.group().trim().replace("\"", "");
                switch (flag) {
                    case 1:
                        barcode.setBarcode(tempString);
                    case 3:
                        barcode.setUnit(tempString);
                    case 5:
                        barcode.setAmount(tempString);
                        break;
                }
            }
            arrayList.add(barcode);
        }
        barcodeInfoArrayList = arrayList;
    }

    /**
     * Splits a piece count into T units of base2 pieces, X units of base1 pieces and leftover J
     * pieces, and returns the parts in brackets with their aliases. A unit whose base is 0 is left
     * out.
     */
    private String getTotalText4Show(int totalNum) {
        String showString = "";
        // Zero returns a bare "0" without brackets or aliases.
        if (totalNum == 0) {
            showString = "0";
        } else if (base1 == 0 && base2 == 0) {
            // With neither base set, the whole count is shown in J; with the letters as aliases, 7
            // gives (7J).
            showString = "(" + totalNum + jAlias + ")";
        } else if (base1 != 0 && base2 == 0) {
            // Only X units: base1 12 and total 30 give 2 X and 6 J, shown as (2X6J), while an
            // exact multiple such as 24 shows only (2X).
            int j_n = totalNum % base1;
            int x_n = totalNum / base1;
            if (x_n == 0) {
                showString = "(" + j_n + jAlias + ")";
            } else {
                if (j_n == 0) {
                    showString = "(" + x_n + xAlias + ")";
                } else {
                    showString = "(" + x_n + xAlias + j_n + jAlias + ")";
                }
            }
        } else if (base1 == 0 && base2 != 0) {
            // Only T units follow the same pattern with base2; base2 240 and total 250 give
            // (1T10J).
            int j_n = totalNum % base2;
            int t_n = totalNum / base2;
            if (t_n == 0) {
                showString = "(" + j_n + jAlias + ")";
            } else {
                if (j_n == 0) {
                    showString = "(" + t_n + tAlias + ")";
                } else {
                    showString = "(" + t_n + tAlias + j_n + jAlias + ")";
                }
            }
        } else if (base1 != 0 && base2 != 0) {
            // Both bases: whole T units come first and the rest is split by base1. With base1 12,
            // base2 240 and total 500, this gives t_n 2, rest 20, x_n 1 and j_n 8, shown as
            // (2T1X8J). A total of 30 stays below one T unit and gives (2X6J).
            int t_n = totalNum / base2;
            if (t_n == 0) {
                int j_n;
                int x_n = totalNum / base1;
                j_n = totalNum % base1;
                if (x_n == 0 && j_n != 0) {
                    showString = "(" + j_n + jAlias + ")";
                } else if (x_n != 0 && j_n == 0) {
                    showString = "(" + x_n + xAlias + ")";
                } else {
                    showString = "(" + x_n + xAlias + j_n + jAlias + ")";
                }
            } else {
                int i = totalNum - base2 * t_n;
                int x_n = i / base1;
                int j_n = i % base1;
                if (x_n == 0 && j_n != 0) {
                    showString = "(" + t_n + tAlias + j_n + jAlias + ")";
                } else if (x_n != 0 && j_n == 0) {
                    showString = "(" + t_n + tAlias + x_n + xAlias + ")";
                } else {
                    showString = "(" + t_n + tAlias + x_n + xAlias + j_n + jAlias + ")";
                }
            }
        }
        return showString;
    }

    /**
     * 设置播种界面数据
     *
     * @param pOrder
     */
    private void setData(packingOrder4 pOrder) {
        // Only the first task of the order is shown; its fields drive every label, the barcode
        // lists and the unit bases.
        Tasks4BJXJPacking tas = (Tasks4BJXJPacking) pOrder.getTasks().get(0);

        // Fetches the task detail in the background for the pallet requests; queryTaskdHandler
        // stores fromitem and clientid when the reply arrives.
        jsonServer = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        data.put("taskdid", tas.getTaskdid());
        json.put("data", data.toString());
        String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this) + "/wms/pda/queryTaskd";
        jsonServer.call(this, queryTaskdHandler, json.toString(), url, new CallBackForServer());

        String strJson = tas.getBarcodejson();
        // An empty barcode JSON leaves barcodeInfoArrayList as it was and raises the flag, so the
        // list handler holds back its success toast.
        if (StringUtils.isEmpty(strJson)) {
            ToastUtil.toastCenter(PackingXJActivity.this, "商家编码" + tas.getOuterid() + getString(R.string.error_barcode_json), 1000);
            isBarcodeJsonEmpty =true;
        }else {
            getDataFromJson(strJson);
            isBarcodeJsonEmpty = false;
        }

        ArrayList<Barcode> jInfoArrayList = new ArrayList<Barcode>();
        ArrayList<Barcode> xInfoArrayList = new ArrayList<Barcode>();
        ArrayList<Barcode> tInfoArrayList = new ArrayList<Barcode>();

        // Entries are grouped by unit code J, X or T; any other unit is ignored.
        for (int i = 0; i < barcodeInfoArrayList.size(); i++) {
            if (barcodeInfoArrayList.get(i).getUnit().equals("J")) {
                jInfoArrayList.add(barcodeInfoArrayList.get(i));
            } else if (barcodeInfoArrayList.get(i).getUnit().equals("X")) {
                xInfoArrayList.add(barcodeInfoArrayList.get(i));
            } else if (barcodeInfoArrayList.get(i).getUnit().equals("T")) {
                tInfoArrayList.add(barcodeInfoArrayList.get(i));
            }
        }

        if (jInfoArrayList.size() != 0) {
            if (!tas.getJalias().equals("")) {
                jAlias = tas.getJalias();
            } else {
                jAlias = "个";
            }
        }
        // An X alias from the task is used when present, otherwise a default label. With no X
        // barcodes the alias is null, so the X row is hidden below.
        if (xInfoArrayList.size() != 0) {
            if (StringUtils.isNotEmpty(tas.getXalias())) {
                xAlias = tas.getXalias();
            } else {
                xAlias = "箱";
            }
        } else {

            xAlias = null;
        }
        if (tInfoArrayList.size() != 0) {
            if (StringUtils.isNotEmpty(tas.getTalias())) {
                tAlias = tas.getTalias();
            } else {
                tAlias = "托";
            }
        } else {
            tAlias = null;
        }

        if (jAlias != null && !jAlias.equals("")) {
            tvTwaimJ.setText("商品条码(" + jAlias + "):");
            // Each barcode is listed as code(per-scan amount), one per line; X entries A/12 and
            // B/24 give A(12) and B(24) on two lines.
            String showJBarcode = "";
            for (int i = 0; i < jInfoArrayList.size(); i++) {
                if (jInfoArrayList.size() == 1) {
                    showJBarcode = jInfoArrayList.get(i).getBarcode() + "(" + jInfoArrayList.get(i).getAmount() + ")";
                } else if (jInfoArrayList.size() > 1 && i != (jInfoArrayList.size() - 1)) {
                    showJBarcode = showJBarcode + jInfoArrayList.get(i).getBarcode() + "(" + jInfoArrayList.get(i).getAmount() + ")" + "\n";
                } else if (jInfoArrayList.size() > 1 && i == (jInfoArrayList.size() - 1)) {
                    showJBarcode = showJBarcode + jInfoArrayList.get(i).getBarcode() + "(" + jInfoArrayList.get(i).getAmount() + ")";
                }
            }
            tvTwaimJ.setVisibility(View.VISIBLE);
            cbarcode.setVisibility(View.VISIBLE);
            cbarcode.setText(showJBarcode);
        } else {
            tvTwaimJ.setVisibility(View.GONE);
            cbarcode.setVisibility(View.GONE);
        }

        if (xAlias != null && !xAlias.equals("")) {
            tvTwaimX.setText("商品条码(" + xAlias + "):");
            String showXBarcode = "";
            for (int i = 0; i < xInfoArrayList.size(); i++) {
                if (xInfoArrayList.size() == 1) {
                    showXBarcode = xInfoArrayList.get(i).getBarcode() + "(" + xInfoArrayList.get(i).getAmount() + ")";
                } else if (xInfoArrayList.size() > 1 && i != (xInfoArrayList.size() - 1)) {
                    showXBarcode = showXBarcode + xInfoArrayList.get(i).getBarcode() + "(" + xInfoArrayList.get(i).getAmount() + ")" + "\n";
                } else if (xInfoArrayList.size() > 1 && i == (xInfoArrayList.size() - 1)) {
                    showXBarcode = showXBarcode + xInfoArrayList.get(i).getBarcode() + "(" + xInfoArrayList.get(i).getAmount() + ")";
                }
            }
            tvTwaimX.setVisibility(View.VISIBLE);
            cbarcodeX.setVisibility(View.VISIBLE);
            cbarcodeX.setText(showXBarcode);
            // base1 comes from the first X barcode's amount, for example 12. parseInt throws for
            // an amount that is not an integer.
            base1 = Integer.parseInt(xInfoArrayList.get(0).getAmount());
        } else {
            tvTwaimX.setVisibility(View.GONE);
            cbarcodeX.setVisibility(View.GONE);
            base1 = 0;
        }

        if (tAlias != null && !tAlias.equals("")) {
            tvTwaimT.setText("商品条码(" + tAlias + "):");
            String showTBarcode = "";
            for (int i = 0; i < tInfoArrayList.size(); i++) {
                if (tInfoArrayList.size() == 1) {
                    showTBarcode = tInfoArrayList.get(i).getBarcode() + "(" + tInfoArrayList.get(i).getAmount() + ")";
                } else if (tInfoArrayList.size() > 1 && i != (tInfoArrayList.size() - 1)) {
                    showTBarcode = showTBarcode + tInfoArrayList.get(i).getBarcode() + "(" + tInfoArrayList.get(i).getAmount() + ")" + "\n";
                } else if (tInfoArrayList.size() > 1 && i == (tInfoArrayList.size() - 1)) {
                    showTBarcode = showTBarcode + tInfoArrayList.get(i).getBarcode() + "(" + tInfoArrayList.get(i).getAmount() + ")";
                }
            }
            tvTwaimT.setVisibility(View.VISIBLE);
            cbarcodeT.setVisibility(View.VISIBLE);
            cbarcodeT.setText(showTBarcode);
            // base2 likewise comes from the first T barcode's amount. Both bases are set before
            // the remaining count below is drawn with them.
            base2 = Integer.parseInt(tInfoArrayList.get(0).getAmount());
        } else {
            tvTwaimT.setVisibility(View.GONE);
            cbarcodeT.setVisibility(View.GONE);
            base2 = 0;
        }


        shortname.setText(tas.getShortname());// 显示商品简称
        fromitemcode.setText(tas.getFromitemcode()); // 显示当前商品应对应的库位

        // 获取光标
        if (checkbarcode) { // 是否勾选确认库位
            // Focus goes to the first step the settings require: the location when checkbarcode is
            // on, otherwise the barcode field. In bqxl mode the barcode field is re-enabled after
            // the count is zeroed.
            Tools.getFocus(fromitemcode_e);
        } else if (bqxl){
            amount_e.setText("0");
            tvUnitCount.setText("");
            if (!checkbarcode) {
                cbarcode_e.setEnabled(true);
                Tools.getFocus(cbarcode_e);
            }
        } else if (checkcbarcode) {
            Tools.getFocus(cbarcode_e);
        }


        // carry不为1时直接显示剩余数量及单位
        if ((((Tasks4BJXJPacking) task.getTasks().get(0)).getCarry() != null) && (((Tasks4BJXJPacking) task.getTasks().get(0)).getCarry() != 1)) {

            // With a carry other than 1, the remaining amount is shown as a decimal with the J
            // alias or the default label and no breakdown; amount 7.5 and doneamount 2 show 5.5.
            BigDecimal n1 = new BigDecimal(task.getAmount()).subtract(new BigDecimal(task.getDoneamount()));
            amount.setText(n1 + (StringUtils.isNotEmpty(((Tasks4BJXJPacking) task.getTasks().get(0)).getJalias()) ? ((Tasks4BJXJPacking) task.getTasks().get(0)).getJalias() : "个"));
        } else {
            // Otherwise amount and doneamount must be whole numbers; 30 and 12 show 18 followed by
            // getTotalText4Show(18).
            Integer n1 = Integer.valueOf(task.getAmount()) - Integer.valueOf(task.getDoneamount());
            amount.setText(n1 + getTotalText4Show(n1));
        }

        cname.setText(tas.getCname());

        pres.setText(tas.getPres());

        // 生产日期
        if (!tas.getProduceddate().equals("") && !tas.getProduceddate().equals("null")) {
            produced_date_t.setVisibility(View.VISIBLE);
            produced_date.setText(tas.getProduceddate());
        } else {
            produced_date_t.setVisibility(View.GONE);
        }
        // Like the production date above, each date and attribute row is shown only when its text
        // is neither empty nor the word null, and is hidden otherwise.
        if (!tas.getExpirationdate().equals("") && !tas.getExpirationdate().equals("null")) {
            expiration_date_t.setVisibility(View.VISIBLE);
            expiration_date.setText(tas.getExpirationdate());
        } else {
            expiration_date_t.setVisibility(View.GONE);
        }
        if (!tas.getIndate().equals("") && !tas.getIndate().equals("null")) {
            in_date_t.setVisibility(View.VISIBLE);
            in_date.setText(tas.getIndate());
        } else {
            in_date_t.setVisibility(View.GONE);
        }
        // 商品属性
        if (!tas.getAttr1().equals("") && !tas.getAttr1().equals("null")) {
            attr1_t.setVisibility(View.VISIBLE);
            attr1.setText(tas.getAttr1());
        } else {
            attr1_t.setVisibility(View.GONE);
        }
        if (!tas.getAttr2().equals("") && !tas.getAttr2().equals("null")) {
            attr2_t.setVisibility(View.VISIBLE);
            attr2.setText(tas.getAttr2());
        } else {
            attr2_t.setVisibility(View.GONE);
        }
        if (!tas.getAttr3().equals("") && !tas.getAttr3().equals("null")) {
            attr3_t.setVisibility(View.VISIBLE);
            attr3.setText(tas.getAttr3());
        } else {
            attr3_t.setVisibility(View.GONE);
        }
        if (!tas.getAttr4().equals("") && !tas.getAttr4().equals("null")) {
            attr4_t.setVisibility(View.VISIBLE);
            attr4.setText(tas.getAttr4());
        } else {
            attr4_t.setVisibility(View.GONE);
        }
        if (!tas.getAttr5().equals("") && !tas.getAttr5().equals("null")) {
            attr5_t.setVisibility(View.VISIBLE);
            attr5.setText(tas.getAttr5());
        } else {
            attr5_t.setVisibility(View.GONE);
        }
        if (!tas.getAttr6().equals("") && !tas.getAttr6().equals("null")) {
            attr6_t.setVisibility(View.VISIBLE);
            attr6.setText(tas.getAttr6());
        } else {
            attr6_t.setVisibility(View.GONE);
        }
        if (!tas.getAttr7().equals("") && !tas.getAttr7().equals("null")) {
            attr7_t.setVisibility(View.VISIBLE);
            attr7.setText(tas.getAttr7());
        } else {
            attr7_t.setVisibility(View.GONE);
        }
        if (!tas.getAttr8().equals("") && !tas.getAttr8().equals("null")) {
            attr8_t.setVisibility(View.VISIBLE);
            attr8.setText(tas.getAttr8());
        } else {
            attr8_t.setVisibility(View.GONE);
        }


    }

    /**
     * 弹出确认完成提示框
     */
    private void packingFinish2(String message) {
        // A final dialog that cannot be cancelled, so the operator must acknowledge the server
        // message before leaving.
        alertDialog = new AlertDialog.Builder(PackingXJActivity.this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.goods_confirm2);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Button submit = (Button) window.findViewById(R.id.submit);
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        tv_number.setText(message);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String from = intent.getStringExtra("from");
                // Without printing, the button routes by from. "r" goes to TaskPackingActivity
                // here rather than to the list screen used by onBackPressed, and values other than
                // "r", "z" and "t" redirect nowhere.
                if (!PrintConfigUtil.load(PackingXJActivity.this)) {
                    if (from.equals("r")) {
                        RedirectUtil.redirect(PackingXJActivity.this, TaskPackingActivity.class, true);
                    } else if (from.equals("z")) {
                        RedirectUtil.redirect(PackingXJActivity.this, DefinedPackingOrderActivity.class, true);
                    } else if (from.equals("t")) {
                        RedirectUtil.redirect(PackingXJActivity.this, PickUpTruckPackingActivity.class, true);
                    }
                } else {
                    // With printing on, the print request replaces the redirect, and
                    // handler4PrintDialog navigates back once it answers.
                    getPrintingInfo();// 打印
                }
                alertDialog.dismiss();
            }
        });

    }

    private void getPrintingInfo() {
        // The HTTP call runs on a new thread because Android does not allow network access on the
        // main thread. The result travels back through the simpleCode field and
        // handler4PrintDialog.
        new Thread() {
            public void run() {
                networkRequest();
                Message msg = new Message();
                // simpleCode is read after networkRequest returns on this same thread, so the
                // message carries the outcome of this attempt unless networkRequest threw.
                msg.what = simpleCode;
                handler4PrintDialog.sendMessage(msg);
            }
        }.start();
    }


    // Post发送数据
    private int simpleCode;

    private void networkRequest() {
        try {
            // The print host and port come from PrintConfigUtil.loadSocket. Connect and read
            // timeouts are 3000 ms each, so an unreachable host fails in about three seconds.
            String urlString = "http://" + PrintConfigUtil.loadSocket(PackingXJActivity.this) + "/wifiprintcomond";
            System.out.println("当前的url为" + urlString);
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();


            templateId = PrintConfigUtil.loadConfigID(PackingXJActivity.this);
            staffId = PrintConfigUtil.loadStaffID(PackingXJActivity.this);
            warehouseId = PrintConfigUtil.loadWareHouseID(PackingXJActivity.this);
            // The body is built by hand, and outstockIds goes in without quotes because it is
            // already array text, for example
            // {"templateid":"t","outstockids":["A","B"],"type":"order","staffid":"s","warehouseid":"w"}.
            String body = "{\"templateid\":\"" + templateId + "\"," + "\"outstockids\":" + outstockIds + "," + "\"type\":\"order\"," + "\"staffid\":\"" + staffId + "\"," + "\"warehouseid\":\"" + warehouseId + "\"" + "}";
            System.out.println("打印请求体" + body);
            // Closing the writer flushes the UTF-8 body before getResponseCode waits for the
            // reply.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
            writer.write(body);
            writer.close();

            int responseCode = connection.getResponseCode();
            System.out.println("响应状态码为:" + responseCode);
            if (responseCode == 200) {
                // simpleCode is set before the body is read, so a 200 reply whose body does not
                // parse still counts as success; the exception is only printed.
                simpleCode = 1;
                InputStream inputStream = connection.getInputStream();
                org.json.JSONObject json = streamToJson(inputStream);
                Log.i("json", json.toString());
            } else {
                // Any other status reports failure and brings up the resend dialog.
                simpleCode = 0;
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 流文本to JSONObject对象
    private org.json.JSONObject streamToJson(InputStream inputStream) throws Exception {
        // Reads the whole reply as UTF-8, joining lines without separators, and parses it as one
        // JSON object; an array or invalid text throws.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String temp = null;
        StringBuilder stringBuilder = new StringBuilder();
        while ((temp = bufferedReader.readLine()) != null) {
            stringBuilder.append(temp);
        }
        org.json.JSONObject json = new org.json.JSONObject(stringBuilder.toString().trim());
        return json;
    }

    private String responseCodeFromHttpPost = "";

    private void parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                String code = jsonArray.getJSONObject(i).getString("code");
                responseCodeFromHttpPost = code;
                System.out.println("响应消息代码：" + code);
                if (code.equals("20000")) {
                    simpleCode = 1;
                } else {
                    simpleCode = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 返回下一订单
     *
     * @param listOrder 当前播种界面单号路由集合
     */
    private HashMap<String, Object> getOrder(ArrayList<packingOrder4> listOrder, packingOrder4 order) {
        // Chooses the order to show after one is completed or skipped. It returns a map with have,
        // nextData, nextBarcode and jumpBarcode. The current order has just been marked completed
        // or skipped, so the first pass passes over it.
        HashMap<String, Object> data = new HashMap<String, Object>();
        boolean have = false;
        boolean nextBarcode = false;
        boolean jumpBarcode = false;
        packingOrder4 nextData;
        ArrayList<packingOrder4> doOrderList = new ArrayList<packingOrder4>();
        ArrayList<packingOrder4> jumpOrderList = new ArrayList<packingOrder4>();

        // The first pass goes in list order. Completed orders are ignored and skipped ones are set
        // aside. The first unfinished order with the same location barcode as the current one
        // wins, with both flags false. For example, after finishing A at L1 in [A, B at L2, C at
        // L1], C is chosen.
        for (packingOrder4 pOrder : listOrder) { // 在未完成且未跳过的订单中查找与当前订单库位相同的订单
            if (pOrder.isCompleted()) { // 过滤掉已完成订单
                continue;
            } else if (pOrder.isJump()) {
                jumpOrderList.add(pOrder);
            } else {
                doOrderList.add(pOrder);
                if (pOrder.getBarcode().equals(order.getBarcode())) {
                    nextData = pOrder;
                    have = true;
                    data.put("nextData", nextData);
                    break;
                }
            }
        }
        if (!have) {
            // With no order at the same location, the earliest unfinished, unskipped order is
            // taken, and nextBarcode tells the caller that a new location must be scanned.
            if (!doOrderList.isEmpty()) {
                data.put("nextData", doOrderList.get(0));
                have = true;
                nextBarcode = true;
            } else if (!jumpOrderList.isEmpty()) {
                // When only skipped orders remain, one is taken again by comparing product and
                // location barcodes with the current order, falling back to the first skipped one,
                // and jumpBarcode is set. If the current order was the only one left and was just
                // skipped, it comes back itself.
                have = true;
                for (packingOrder4 pOrderJ : jumpOrderList) {
                    if (pOrderJ.getCbarcode() == order.getCbarcode()
                            && pOrderJ.getBarcode() != order.getBarcode()) {
                        data.put("nextData", pOrderJ);
                        jumpBarcode = true;
                        break;
                    }
                }
                if (!jumpBarcode) {
                    for (packingOrder4 pOrderJ : jumpOrderList) {
                        if (pOrderJ.getCbarcode() != order.getCbarcode()
                                && pOrderJ.getBarcode() != order.getBarcode()) {
                            data.put("nextData", pOrderJ);
                            jumpBarcode = true;
                            break;
                        }
                    }
                }
                if (!jumpBarcode) {
                    data.put("nextData", jumpOrderList.get(0));
                    jumpBarcode = true;
                }

            }
        }
        // have stays false when no unfinished order is left at all; callers then leave the screen.
        data.put("have", have);
        data.put("nextBarcode", nextBarcode);
        data.put("jumpBarcode", jumpBarcode);
        return data;
    }

    /**
     * 初始化输入框
     */
    private void initInput(boolean next) {
        amount_l = (LinearLayout) findViewById(R.id.amount_l);
        // 判断对话框输入内容是否清空
        if (checkbarcode && next) {
            // next true starts a new location: the location field is cleared and enabled, while
            // the barcode field stays locked until the location matches in onKey.
            fromitemcode_e.setEnabled(true);
            fromitemcode_e.setText("");
            fromitemcode_e.requestFocus();
            if (checkcbarcode || bqxl) {
                cbarcode_e.setEnabled(false); //gray
            }
        } else if (checkcbarcode || bqxl) {
            // next false keeps the confirmed location and only re-enables the barcode field.
            cbarcode_e.setEnabled(true);
        }
        if (checkcbarcode || bqxl) {
            cbarcode_e.setText("");
        }
        // In bqxl mode the count restarts at 0 and the unit text is cleared.
        if (bqxl) {
            amount_e.setText("0");
            tvUnitCount.setText("");
        }
        // amount_j restarts for every order, so no scanned quantity carries over to the next one.
        amount_j = new BigDecimal("0.0");
    }

    /**
     * Speech engine created in onCreate and shut down in onDestroy; handle_complete speaks success
     * or failure through it.
     */
    private TextToSpeech mTextToSpeech = null;

    /**
     * 扫码播放声音
     *
     * @param isSuccessful
     */
    public void palyRaido(boolean isSuccessful) {
        // Plays the success or failure scan sound through Tools.
        Tools.palyRaido(this, isSuccessful);
    }

    /**
     * String类型转int，异常捕获
     *
     * @param value
     * @return
     */
    private int parseInt(String value) {
        int returnInt = 0;
        try {
            returnInt = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_type_convert));
        }
        return returnInt;
    }

    /**
     * 数字键盘输入
     *
     * @param info
     */
    private void showEditDialogFragment(String info) {
        if (info != null) {
            EditPopupsPacking editPopups = new EditPopupsPacking(info, new EditPopupsPacking.onEditFragmentClick() {
                @Override
                public void Click(String num) {
                    try {
                        amount_j =  new BigDecimal(num);
                        amount_e.setText(num);
                    } catch (NumberFormatException e) {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.error_type_convert));
                        e.printStackTrace();
                    }
                }
            });
            editPopups.setCancelable(false);
            editPopups.show(getFragmentManager(), "EditPopupsPacking");
        }
    }


    private void taskJump() {
        // Skip dialog: confirming moves the current order behind all the others and shows the next
        // one chosen by getOrder; cancel just closes the dialog.
        final AlertDialog alertDialogFinish = new AlertDialog.Builder(PackingXJActivity.this).create();
        alertDialogFinish.show();
        alertDialogFinish.setCancelable(false);
        Window window = alertDialogFinish.getWindow();
        window.setContentView(R.layout.goods_confirm);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Button submit = (Button) window.findViewById(R.id.submit);

        String skipText = getString(R.string.packingXJ_skipStorageBin);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        cancel.setText(R.string.packingXJ_return);
        submit.setText(R.string.packingXJ_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogFinish.dismiss();
            }
        });
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        tv_number.setText(skipText);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.setJump(true);
                // Removing by index and appending puts the skipped order at the end, so getOrder
                // and the preview both see it last; skipping A in [A, B, C] gives [B, C, A].
                pOrderList.remove(pOrderList.indexOf(task));
                pOrderList.add(task);
                HashMap<String, Object> nextData = getOrder(pOrderList, task);
                boolean have = (Boolean) nextData.get("have");
                if (have) {
                    task = (packingOrder4) nextData.get("nextData");
                    boolean nextBarcode = (Boolean) nextData.get("nextBarcode");
                    // A new location resets both input steps. The dialog is closed before the
                    // early return because the shared dismiss below is not reached.
                    if (nextBarcode) {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_kuwei_all_packing_next), 500);
                        initInput(true); //初始化输入框
                        setData(task);
                        alertDialogFinish.dismiss();
                        return;
                    }
                    boolean nextBarcode_j = (Boolean) nextData.get("jumpBarcode");
                    // A resumed skipped order also needs its location confirmed again. Any other
                    // result keeps the current location and resets only the barcode inputs.
                    if (nextBarcode_j) {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_kuwei_all_packing_next), 500);
                        initInput(true); //初始化输入框
                        setData(task);
                    } else {
                        ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_kuwei_all_packing_next), 500);
                        initInput(false); //只初始化商品条码输入框
                        setData(task); // 初始化界面数据
                    }
                } else {
                    // No order remains, so the screen returns.
                    ToastUtil.toastCenter(PackingXJActivity.this, getString(R.string.toast_all_goods_packing_complete), 500);
                    onBackPressed();
                }
                alertDialogFinish.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() { // 释放语音引擎
        super.onDestroy();
        // shutdown releases the speech engine's resources when the screen is destroyed.
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
    }


    private void updateOccupyingareaDialog(String amout) {
        // Pallet-count dialog pre-filled with amout, which is the stored count or "0" after a
        // failed query. Only a successful save completes the order, through
        // updateOccupyingareaHandler; cancel leaves the order open.
        updateDialog = new AlertDialog.Builder(PackingXJActivity.this).create();
        updateDialog.setView(new EditText(this));
        updateDialog.setCancelable(false);
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.update_occupyingarea_dialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        final EditText palletdoneamount = (EditText) window.findViewById(R.id.doneamount);
        palletdoneamount.setText(amout);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the save request goes out; a failed save only toasts
                // and does not reopen it.
                updateDialog.dismiss();
                jsonServer = new JsonBaseServer();
                JSONObject json = HttpTool.createRequest(PackingXJActivity.this);
                JSONObject data = new JSONObject();
                data.put("whitemid", whitemid);
                data.put("warehouseid", LoginSetInfoUtil.getSharedP(PackingXJActivity.this, "warehouseid"));
                data.put("clientid", clientid);
                // pallet is sent as the typed text, together with whitemid and clientid from the
                // last queryTaskd reply and the warehouse id from saved login data.
                data.put("pallet", palletdoneamount.getText().toString());
                json.put("data", data.toString());
                String url = "http://" + LoginSetInfoUtil.getIp(PackingXJActivity.this) + ":" + LoginSetInfoUtil.getPort(PackingXJActivity.this) + "/wms/pda/saveOrUpdateOccupyingArea";
                jsonServer.call(PackingXJActivity.this, updateOccupyingareaHandler, json.toString(), url, new CallBackForServer());
            }
        });
    }

    private void completeTaskd() {
        // When the server requires pallet counts ("1"), completion waits for queryOccupyingArea,
        // the pallet dialog and a successful save. Otherwise the completion request goes out at
        // once.
        if ("1".equals(isUpdateOccupyingarea)) { // 需要修改
            jsonServer = new JsonBaseServer();
            JSONObject json = HttpTool.createRequest(PackingXJActivity.this);
            JSONObject data = new JSONObject();
            data.put("whitemid", whitemid);
            data.put("warehouseid", LoginSetInfoUtil.getSharedP(PackingXJActivity.this, "warehouseid"));
            data.put("clientid", clientid);
            json.put("data", data.toString());
            String url = "http://" + LoginSetInfoUtil.getIp(PackingXJActivity.this) + ":" + LoginSetInfoUtil.getPort(PackingXJActivity.this) + "/wms/pda/queryOccupyingArea";
            // queryOccupyingareaHandler answers by opening the pallet dialog with the stored count
            // or "0".
            jsonServer.call(PackingXJActivity.this, queryOccupyingareaHandler, json.toString(), url, new CallBackForServer());
        } else {
            PackingCompleteTaskd4BJXJPackingServer completeServer = new PackingCompleteTaskd4BJXJPackingServer();
            // The reply goes to handle_complete, which closes the loading dialog shown just below
            // before acting on the result.
            completeServer.completeTesks(PackingXJActivity.this, handle_complete, task);
            if (alertDialogLonging == null) {
                alertDialogLonging = Loading.alertDialogCenter(PackingXJActivity.this);
            } else {
                if (!alertDialogLonging.isShowing()) {
                    alertDialogLonging.show();
                }
            }
        }
    }
}
