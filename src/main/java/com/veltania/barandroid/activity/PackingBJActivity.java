/*
 * Drives the packing screen: it verifies a storage location scan and goods barcode scans for each
 * packingOrder4 in turn, then reports completion to the server and moves on to the next order.
 * onCreate loads user flags through getClientPatram and, only in that reply, builds the views and
 * loads the order list, either from the intent or from TaskDetail4BJXJPackingServer into handle.
 * setData renders the current order into the shared fields task, lvalue, barcodeInfoArrayList,
 * base1/base2 and the unit aliases, which the key listener, skip button and quantity display then
 * read. completeTaskd sends the completion, optionally after an occupying-area query and save, and
 * handle_complete picks the next order through getOrder or opens the final dialog, from which
 * per-order batch printing runs on a background thread.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import com.veltania.barandroid.common.StringFormatUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Barcode;
import com.veltania.barandroid.model.Tasks4BJXJPacking;
import com.veltania.barandroid.model.TextColorModel;
import com.veltania.barandroid.model.packingOrder4;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.AddAutoPrintTaskServer;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.FindTaskById4BJXJPackingSever;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;
import com.veltania.barandroid.server.PackingCompleteTaskd4BJXJPackingServer;
import com.veltania.barandroid.server.TaskDetail4BJXJPackingServer;
import com.veltania.barandroid.server.getClientPatram;
import com.veltania.barandroid.service.AudioService;

import cpcl.PrinterHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

@SuppressLint("ResourceAsColor")
public class PackingBJActivity extends Activity {
    private RelativeLayout back_to,preview_list;
    private Button next_to,skip_barcode,force_finish,next,print;
    private EditText fromitemcode_e,cbarcode_e,etPrintNumber;
    /**
     * One button per basket slot, looked up in initView; setButtonLabel shows buttons 1..n for the
     * n entries of lvalue, and the onclick listener maps button k back to lvalue entry k-1.
     */
    private Button basket1,basket2,basket3,basket4,basket5,basket6,basket7,
            basket8,basket9,basket10,basket11,basket12,basket13,basket14,
            basket15,basket16,basket17,basket18,basket19,basket20,basket21,
            basket22,basket23,basket24,basket25,basket26,basket27,basket28,
            basket29,basket30,basket31,basket32,basket33, basket34,basket35,
            basket36,basket37,basket38,basket39,basket40,basket41, basket42,
            basket43,basket44,basket45,basket46,basket47,basket48, basket49,
            basket50,basket51,basket52,basket53,basket54,basket55, basket56,
            basket57,basket58,basket59,basket60,basket61,basket62, basket63,
            basket64,basket65,basket66,basket67,basket68,basket69, basket70,
            basket71,basket72,basket73,basket74,basket75,basket76, basket77,
            basket78,basket79,basket80,basket81,basket82,basket83, basket84,
            basket85,basket86,basket87,basket88,basket89,basket90, basket91,
            basket92,basket93,basket94,basket95,basket96,basket97, basket98,
            basket99,basket100,basket101,basket102,basket103,basket104, basket105;
    private TextView basket,shortname,fromitemcode,next_context,next_goodsbarcode,next_goodsname;
    private TextView cbarcode,cbarcodeX,cbarcodeT,amount,produced_date,expiration_date,pres,in_date,cname;
    private TextView amount_e;
    private TextView attr1,attr2,attr3,attr4,attr5,attr6,attr7,attr8;
    private LinearLayout produced_date_t,expiration_date_t,in_date_t,barcode_l,cbarcode_l,amount_l,next_goods_l;
    private LinearLayout attr1_t,attr2_t,attr3_t,attr4_t,attr5_t,attr6_t,attr7_t,attr8_t;
    /**
     * The order currently on screen; replaced by handle_complete, taskJump and the initial load,
     * and always passed to setData right after it is replaced.
     */
    private packingOrder4 task;
    private String whitemid;
    private String clientid;
    private Intent intent;
    /**
     * Orders of the current packing job; after the server load it holds unfinished orders first
     * and completed ones last, and taskJump moves a skipped order to its end.
     */
    private ArrayList<packingOrder4> pOrderList;
    /**
     * Running count of scanned goods in the smallest unit for the current order; initInput resets
     * it to 0, and a barcode scan first overwrites it with the pack size of the matched barcode
     * before adding the amount already shown.
     */
    private int amount_j = 0;
    // X箱规
    private int base1;
    // T托规
    private int base2;
    private KeyboardView keyboard;
    private LinearLayout mainLayout;
    private AlertDialog alertDialog, updateDialog, alertDialogLonging, loadingDialog;
    private BluetoothAdapter adapter;
    private BluetoothDevice bondDevice;
    /**
     * Display labels for the three unit levels, set by setData; a label is null when the order's
     * barcode json has no entry of that unit, which hides the matching barcode row.
     */
    private String xAlias, tAlias,jAlias;
    private TextView tvTwaimJ, tvTwaimT, tvTwaimX, tvUnitCount;
    /**
     * Barcode the skip button types into the goods field; setData sets it to the first J barcode
     * and then overwrites it with the first X barcode when one exists.
     */
    private String skip_code;
    /**
     * One map per unfinished basket row shown in setData, in display order, with keys taskdid,
     * basket, ordercode, buyer, barcode and weight, plus color once the row was printed.
     */
    private List<Map<String, String>> lvalue;
    /**
     * Behaviour switches from the user parameters; onCreate starts them as true, true, true and
     * false for quickjh, and only a successful parameter reply replaces them, where a value counts
     * as true only when it is the string "true".
     */
    private boolean bqxl, quickjh, checkbarcode, checkcbarcode;
    private String isTaskName;
    private String isUpdateOccupyingarea;
    private String task_packing_name;
    private int jUnitcount = 0, xUnitcount = 0, tUnitcount = 0;
    /**
     * Set by setData for the current order; handle checks it after setData to skip the success
     * toast when a barcode-json error toast was just shown.
     */
    Boolean isBarcodeJsonEmpty = false;
    // intent传入的waveid，打印时使用
    private String waveId = null;
    private JsonBaseServer jsonServer;
    private AddAutoPrintTaskServer addAutoPrintTaskServer;
    /**
     * Goods barcodes of the current order parsed by getDataFromJson; setData only replaces the
     * list when the order's barcode json is not empty.
     */
    private ArrayList<Barcode> barcodeInfoArrayList = new ArrayList<>();
    /**
     * Result of the last batch print request: 1 after an HTTP 200 reply, 0 after any other status;
     * an exception inside networkRequest leaves the previous value, which starts as 0.
     */
    private int simpleCode;
    String templateId;
    String outstockIds;
    String staffId;
    String warehouseId;
    /**
     * Holds the last err_code read by parseJSONWithJSONObject.
     */
    private String responseCodeFromHttpPost = "";
    private AudioService audioService;
    private TextToSpeech mTextToSpeech = null;
    /**
     * Spoken list of baskets and quantities built by setData, read out after a successful scan or,
     * with every check switched off, two seconds after setData.
     */
    private String speakText = null;

    /**
     * Receives the reply of AddAutoPrintTaskServer started from the print field of the final
     * dialog; it first removes the loading dialog that packingFinish2 opened, then shows either a
     * fixed success toast or the server message for codes 3 and 21.
     */
    private Handler addAutoPrintTaskHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0:
                    ToastUtil.toastCenter(PackingBJActivity.this, "已提交打印");
                    break;
                case 3:
                    ToastUtil.toastCenter(PackingBJActivity.this, (String) msg.obj);
                    break;
                case 21:
                    ToastUtil.toastCenter(PackingBJActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the order list requested in initData; codes 3 and 21 return to the list screen
     * named by the from extra ("r" or "z"), and with any other from value the activity stays open.
     */
    private Handler handle = new MyHandler() {
        @Override
        public void Message(Message msg) {
            ArrayList<packingOrder4> tklist1 = new ArrayList<>();
            ArrayList<packingOrder4> tklist2 = new ArrayList<>();
            switch (msg.what) {
                case 3: {
                    ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_get_order));
                    String from = intent.getStringExtra("from");
                    if (from.equals("r")) {
                        RedirectUtil.redirect(PackingBJActivity.this, PackingOrderListActivity.class, true);
                    } else if (from.equals("z")) {
                        RedirectUtil.redirect(PackingBJActivity.this, DefinedPackingOrderActivity.class, true);
                    }
                    break;
                }
                case 19: {
                    // Parses the raw reply into packingOrder4 objects; an empty list leaves the
                    // screen at once.
                    FindTaskById4BJXJPackingSever list_server = new FindTaskById4BJXJPackingSever();
                    pOrderList = list_server.tPList(msg.obj);
                    if(pOrderList.size() == 0 || pOrderList==null){
                        ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.toast_packing_empty));
                        onBackPressed();
                        return;
                    }
                    for (packingOrder4 pOrder : pOrderList) {
                        // 设置篮位号
                        for (Tasks4BJXJPacking oneT : pOrder.getTasks()) {
                            // Each task's basket number is not in the reply: it comes from the
                            // launching intent, stored under the task's dispatch code as the extra
                            // key.
                            oneT.setBasket(intent.getStringExtra(oneT.getDispatchcode()));
                        }

                        if (pOrder.isCompleted()) {
                            tklist1.add(pOrder);
                        } else {
                            tklist2.add(pOrder);
                        }
                    }
                    // Rebuilds the list as unfinished orders followed by completed ones, each
                    // group keeping its order; for [A done, B, C done, D] the result is [B, D, A,
                    // C], so index 0 is the first order still to pack.
                    pOrderList.clear();
                    pOrderList.addAll(tklist2);
                    pOrderList.addAll(tklist1);
                    // When every order is already completed there is nothing to pack, so the
                    // screen goes back instead of showing a finished order.
                    if (tklist2 == null || tklist2.size() == 0) {
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_all_order_complete_order));
                        onBackPressed();
                        return;
                    }
                    // initInput must run before setData, because setData's focus and count
                    // handling expects the inputs to be reset for a new location.
                    task = pOrderList.get(0);
                    initInput(true);
                    setData(task);
                    preview_list.setEnabled(true);
                    // setData has just set this flag for the order shown, so the success toast is
                    // skipped when its barcode-json error toast is already showing.
                    if (!isBarcodeJsonEmpty) {
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_get_order_successful), 500);
                    }
                    break;
                }
                case 21: {
                    ToastUtil.toastCenter(PackingBJActivity.this, (String) msg.obj);
                    String from = intent.getStringExtra("from");
                    if (from.equals("r")) {
                        RedirectUtil.redirect(PackingBJActivity.this, PackingOrderListActivity.class, true);
                    } else if (from.equals("z")) {
                        RedirectUtil.redirect(PackingBJActivity.this, DefinedPackingOrderActivity.class, true);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * Receives the reply of PackingCompleteTaskd4BJXJPackingServer; code 19 means the whole job
     * finished and opens the final dialog, code 20 means only the current order finished and the
     * next one is loaded, codes 3 and 21 announce the failure and show the message.
     */
    private Handler handle_complete = new MyHandler() {

        @Override
        public void Message(Message msg) {
            // The loading dialog was opened by completeTaskd or updateOccupyingareaHandler right
            // after the request was sent, so it exists whenever this reply arrives.
            alertDialogLonging.dismiss();
            String result = (String) msg.obj;
            switch (msg.what) {
                case 3:
                    mTextToSpeech.speak(getString(R.string.toast_packing_defeat), 0, null);
                    ToastUtil.toastCenter(PackingBJActivity.this, result);
                    break;
                case 19: {
                    mTextToSpeech.speak(getString(R.string.toast_packing_success), 0, null);
                    // Waits in 200 ms steps until the success announcement ends, so the final
                    // dialog only appears after it; the handler's thread is held for the length of
                    // the speech.
                    while (mTextToSpeech != null && mTextToSpeech.isSpeaking()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // For jobs opened from the order list ("r"), the message gets a prefix naming
                    // either the express number or the task number, chosen by the isSendcode
                    // extra, followed by task_packing_name.
                    String from = intent.getStringExtra("from");
                    if (from != null && from.equals("r")) {
                        if(intent != null && "sendcode".equals(intent.getStringExtra("isSendcode"))){
                            result = "快递单号" + task_packing_name + result;
                        }else{
                            result = "任务号" + task_packing_name + result;
                        }
                    }
                    // When printing is configured, the message also tells the operator that
                    // printing will start, since the dialog's submit button then triggers
                    // getPrintingInfo.
                    if(PrintConfigUtil.load(PackingBJActivity.this)){
                        result = result + "开始打印";
                    }
                    packingFinish2(result);
                    break;
                }
                case 20: {
                    mTextToSpeech.speak(getString(R.string.toast_packing_success), 0, null);
                    // The order is marked done locally so getOrder skips it, and its done amount
                    // is set to the full amount to match the server.
                    task.setCompleted(true);
                    task.setDoneamount(task.getAmount());
                    // getOrder returns the next order to pack and how it was found: no flag set
                    // means another order on the same location, which keeps the accepted location
                    // scan via initInput(false); nextBarcode or jumpBarcode means a different
                    // location that must be scanned again via initInput(true).
                    HashMap<String, Object> exit = getOrder(pOrderList,task);
                    if((Boolean)exit.get("have")){
                        task = (packingOrder4)exit.get("nextData");
                        if((Boolean)exit.get("nextBarcode")){
                            ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.toast_kuwei_all_packing_complete),500);
                            initInput(true);
                            setData(task);
                        }else if((Boolean)exit.get("jumpBarcode")){
                            ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.toast_kuwei_all_packing_complete),500);
                            initInput(true);
                            setData(task);
                        }else{
                            ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.toast_packing_successful),500);
                            initInput(false);
                            setData(task);
                        }
                    }else{
                        // No unfinished order is left: after the announcement ends, the screen
                        // returns to where it was opened from.
                        while (mTextToSpeech != null && mTextToSpeech.isSpeaking()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_all_goods_packing_complete), 500);
                        onBackPressed();
                    }
                    break;
                }
                case 21:
                    mTextToSpeech.speak(getString(R.string.toast_packing_defeat), 0, null);
                    ToastUtil.toastCenter(PackingBJActivity.this, (String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the reply of sendPrint; on code 0 the reply json's taskdid turns that basket button
     * green, which can also complete the order once every basket is green, and any other code
     * shows the reply text for two seconds.
     */
    private Handler printWeightHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    setButtonLabelColor(PackingBJActivity.this, jsonObject.getString("taskdid"));
                    ToastUtil.toastCenter(PackingBJActivity.this, "已提交至待打印列表，请核实打印状态和重量", 2000);
                    break;
                default:
                    ToastUtil.toastCenter(PackingBJActivity.this, String.valueOf(msg.obj),2000);
                    break;
            }
        }
    };

    /**
     * Receives simpleCode posted by getPrintingInfo's thread: 1 confirms submission and leaves the
     * screen, anything else opens a non-cancelable dialog whose submit button retries the whole
     * batch print and whose cancel button leaves.
     */
    private Handler handler4PrintDialog = new MyHandler() {
        @Override
        public void Message(Message msg) {
            if (msg.what == 1) {
                System.out.println("打印正常,msg.what为" + msg.what);
                System.out.println("打印正常，simpleCode为" + simpleCode);
                ToastUtil.toastCenter(PackingBJActivity.this, "已提交至待打印列表，请核实打印状态和数量", 2000);
                onBackPressed();
            } else {
                System.out.println("打印异常,msg.what为" + msg.what);
                System.out.println("打印异常，simpleCode为" + simpleCode);
                alertDialog = new AlertDialog.Builder(PackingBJActivity.this).create();
                alertDialog.show();
                alertDialog.setCancelable(false);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.goods_confirm);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                //背景变暗
                lp.dimAmount = 0.4f;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                Button submit = (Button) window.findViewById(R.id.submit);
                Button cancel = (Button) window.findViewById(R.id.cancel);
                TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
                tv_number.setText("打印失败，是否重新发送？");
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry runs networkRequest again on a new thread, and its result comes
                        // back to this same handler.
                        getPrintingInfo();
                        alertDialog.dismiss();
                    }
                });
                //设置点击事件
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                        alertDialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Receives the queryTaskd reply sent by setData; whitemid and clientid feed the occupying-area
     * requests, and until the reply arrives they keep the values of the previously shown order.
     */
    private Handler queryTaskdHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    whitemid = jsonObject.getString("fromitem");
                    clientid = jsonObject.getString("clientid");
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Receives the queryOccupyingArea reply from completeTaskd and opens the pallet dialog,
     * prefilled with the stored pallet count on success or with "0" when the server returned code
     * 3.
     */
    private Handler queryOccupyingareaHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    ToastUtil.toastCenter(PackingBJActivity.this, "保存成功");
                    // Reads occupyingarea.pallet from the reply; the dialog shows that number as
                    // editable text.
                    updateOccupyingareaDialog(jsonObject.getJSONObject("occupyingarea").getInteger("pallet").toString());
                    break;
                case 3:
                    updateOccupyingareaDialog("0");
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Receives the saveOrUpdateOccupyingArea reply; only after a successful save is the order
     * completion sent, so with the occupying-area mode on completion always follows a save.
     */
    private Handler updateOccupyingareaHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    PackingCompleteTaskd4BJXJPackingServer completeServer = new PackingCompleteTaskd4BJXJPackingServer();
                    completeServer.completeTesks(PackingBJActivity.this, handle_complete, task);
                    if (alertDialogLonging == null) {
                        alertDialogLonging = Loading.alertDialogCenter(PackingBJActivity.this);
                    } else {
                        if (!alertDialogLonging.isShowing()) alertDialogLonging.show();
                    }
                    break;
                case 3:
                    // The failure text falls back to a fixed message when the reply body is null,
                    // otherwise it is the reply json's message field.
                    String message = "保存失败";
                    if(msg.obj != null){
                        JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                        message = jsonObject.getString("message");
                    }
                    ToastUtil.toastCenter(PackingBJActivity.this, message);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * isUpdateOccupyingarea defaults to "0" unless the server returns the parameter. Until this
     * reply arrives it is null, and completeTaskd then completes the task directly.
     */
    private Handler queryModeHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    // Only a reply carrying paramName is taken as the setting; paramValue may be
                    // any string, and completeTaskd only treats "1" as switching the
                    // occupying-area step on.
                    if(jsonObject.containsKey("paramName")){
                        isUpdateOccupyingarea = jsonObject.getString("paramValue");
                    }else{
                        isUpdateOccupyingarea = "0";
                    }
                    break;
                case 3:
                    isUpdateOccupyingarea = "0";
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the getTaskdStatus reply for a tapped basket; status 3 counts as already handled
     * and asks before printing again, any other status prints at once with the planned amount as
     * weight.
     */
    private Handler checkIsPrintHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:{
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(msg.obj));
                    Map<String,String> map = new HashMap<>();
                    // For an already handled row the printed weight is realamount when it is not
                    // empty, otherwise doneamount.
                    if(jsonObject.containsKey("status") && jsonObject.getInteger("status")==3){
                        map.put("taskdid", jsonObject.getString("id"));
                        map.put("weight",StringUtils.isNotEmpty(jsonObject.getString("realamount"))?jsonObject.getString("realamount"):jsonObject.getString("doneamount"));
                        checkSendPrint(map);
                    }else{
                        map.put("taskdid", jsonObject.getString("id"));
                        map.put("weight", jsonObject.getString("amount"));
                        sendPrint(map);
                    }
                }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Starts text-to-speech, then requests the user flags; everything that depends on them, views,
     * listeners and the order list, is set up inside the flag reply, while a separate request
     * fetches the occupying-area mode in parallel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_packing_bj);
        ExitApplication.getInstance().addActivity(this);
        // The engine initialises asynchronously; if the Chinese locale is not supported a toast
        // says so, and later speak calls then produce no usable speech.
        mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int supported = mTextToSpeech.setLanguage(Locale.CHINA);
                    if ((supported != TextToSpeech.LANG_AVAILABLE) && (supported != TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
                        Toast.makeText(PackingBJActivity.this, getString(R.string.notSupportedThisLanguage), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Defaults used only when the flag request fails; initView reads these fields, so they
        // must be set before the reply callback builds the views.
        checkbarcode = true;
        checkcbarcode = true;
        bqxl = true;
        getClientPatram getClientPatramServer = new getClientPatram();
        // The loading dialog covers the screen until the flag reply arrives, and the callback
        // dismisses it whatever the reply code.
        if (alertDialogLonging == null) {
            alertDialogLonging = Loading.alertDialogCenter(PackingBJActivity.this);
        } else {
            if (!alertDialogLonging.isShowing()) alertDialogLonging.show();
        }
        // View setup happens in this callback because initView decides from the flags which input
        // fields exist; code that touches fromitemcode_e, cbarcode_e or amount_e before this reply
        // would find them null.
        getClientPatramServer.getUserPatram(PackingBJActivity.this, new MyHandler() {
            @Override
            public void Message(Message msg) {
                alertDialogLonging.dismiss();
                switch (msg.what) {
                    case 19: {
                        Map<String, Object> userinfo = (Map<String, Object>) msg.obj;
                        bqxl = userinfo.get("bqxl") != null && ((String) userinfo.get("bqxl")).equals("true");
                        quickjh = userinfo.get("quickjh") != null && ((String) userinfo.get("quickjh")).equals("true");
                        checkbarcode = userinfo.get("checkbarcode") != null && ((String) userinfo.get("checkbarcode")).equals("true");
                        checkcbarcode = userinfo.get("checkcbarcode") != null && ((String) userinfo.get("checkcbarcode")).equals("true");
                        break;
                    }
                    case 3:
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_get_user_patram), 500);
                        break;
                    case 21:
                        ToastUtil.toastCenter(PackingBJActivity.this, (String)msg.obj);
                        break;
                    default:
                        break;
                }

                System.out.println(checkbarcode + "***" + checkcbarcode + "$$$bqxl");
                // Placeholder order so the field is never null before the real order is loaded.
                task = new packingOrder4();
                initView();
                initMainBtns();
                intent = getIntent();
                // When the intent carries a select index, the order list and the chosen order come
                // with the intent, so no server request is made; without it initData fetches the
                // list by id.
                if(intent.getIntExtra("select",-1) != -1){
                    task_packing_name = intent.getStringExtra("task_packing_name");
                    pOrderList = (ArrayList<packingOrder4>) intent.getSerializableExtra("pOrderList");
                    task = pOrderList.get(intent.getIntExtra("select", 0));
                    initInput(true);
                    setData(task);
                    preview_list.setEnabled(true);
                    isTaskName = intent.getStringExtra("isTaskName");
                    outstockIds = intent.getStringExtra("outstockIds");
                }
                else{
                    initData();
                }
                // A tap on the background hides both the system soft keyboard and the custom
                // keyboard view.
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0); //强制隐藏键盘
                        keyboard.setVisibility(View.GONE);
                    }
                });
                // With the custom keyboard switched on, touching either scan field shows it;
                // returning false lets the field still handle the touch as usual.
                if (Constants.slipButtonStatus) {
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
        // Requests the isUpdateOccupyingarea parameter; the reply in queryModeHandler decides
        // whether completeTaskd asks for pallet data first.
        jsonServer = new JsonBaseServer();
        String url = "http://" + LoginSetInfoUtil.getIp(PackingBJActivity.this) + ":" + LoginSetInfoUtil.getPort(PackingBJActivity.this) + "/wms/pda/getClientInitParam";
        JSONObject json = HttpTool.createRequest(PackingBJActivity.this);
        JSONObject data = new JSONObject();
        data.put("paramName","isUpdateOccupyingarea");
        json.put("data", data.toJSONString());
        jsonServer.call(PackingBJActivity.this, queryModeHandler, json.toJSONString(), url, new CallBackForServer());

    }

    /**
     * Binds the views and hides rows according to the flags; fromitemcode_e is looked up only when
     * checkbarcode is set, cbarcode_e only when checkcbarcode or bqxl is set and amount_e only
     * when bqxl is set, so other methods must check the same flags before using them.
     */
    private void initView() {
        System.out.println("BJ处pid为："+PrintConfigUtil.loadConfigID(this));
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
        next_goods_l = (LinearLayout) findViewById(R.id.next_goods_l);
        next_context = (TextView) findViewById(R.id.next_context);
        next_goodsbarcode = (TextView) findViewById(R.id.next_goodsbarcode);
        next_goodsname = (TextView) findViewById(R.id.next_goodsname);
        // The location scan row is shown only when the location has to be checked.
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
        // The goods barcode row is needed both for plain barcode checks and for counted scanning
        // (bqxl).
        if (!checkcbarcode && !bqxl) {
            cbarcode_l.setVisibility(View.GONE);
        } else {
            cbarcode_l.setVisibility(View.VISIBLE);
            cbarcode_e = (EditText) findViewById(R.id.cbarcode_e);
            cbarcode_e.setOnKeyListener(new onKey());
        }
        // The quantity row only matters in counted scanning mode.
        if (bqxl) {
            amount_l.setVisibility(View.VISIBLE);
            amount_e = (TextView) findViewById(R.id.amount_e);
        } else {
            amount_l.setVisibility(View.GONE);
        }
        preview_list = (RelativeLayout) findViewById(R.id.preview_list);
        basket = (TextView) findViewById(R.id.basket);
        print = (Button) findViewById(R.id.print);
        basket1 = (Button) findViewById(R.id.basket1);
        basket2 = (Button) findViewById(R.id.basket2);
        basket3 = (Button) findViewById(R.id.basket3);
        basket4 = (Button) findViewById(R.id.basket4);
        basket5 = (Button) findViewById(R.id.basket5);
        basket6 = (Button) findViewById(R.id.basket6);
        basket7 = (Button) findViewById(R.id.basket7);
        basket8 = (Button) findViewById(R.id.basket8);
        basket9 = (Button) findViewById(R.id.basket9);
        basket10 = (Button) findViewById(R.id.basket10);
        basket11 = (Button) findViewById(R.id.basket11);
        basket12 = (Button) findViewById(R.id.basket12);
        basket13 = (Button) findViewById(R.id.basket13);
        basket14 = (Button) findViewById(R.id.basket14);
        basket15 = (Button) findViewById(R.id.basket15);
        basket16 = (Button) findViewById(R.id.basket16);
        basket17 = (Button) findViewById(R.id.basket17);
        basket18 = (Button) findViewById(R.id.basket18);
        basket19 = (Button) findViewById(R.id.basket19);
        basket20 = (Button) findViewById(R.id.basket20);
        basket21 = (Button) findViewById(R.id.basket21);
        basket22 = (Button) findViewById(R.id.basket22);
        basket23 = (Button) findViewById(R.id.basket23);
        basket24 = (Button) findViewById(R.id.basket24);
        basket25 = (Button) findViewById(R.id.basket25);
        basket26 = (Button) findViewById(R.id.basket26);
        basket27 = (Button) findViewById(R.id.basket27);
        basket28 = (Button) findViewById(R.id.basket28);
        basket29 = (Button) findViewById(R.id.basket29);
        basket30 = (Button) findViewById(R.id.basket30);
        basket31 = (Button) findViewById(R.id.basket31);
        basket32 = (Button) findViewById(R.id.basket32);
        basket33 = (Button) findViewById(R.id.basket33);
        basket34 = (Button) findViewById(R.id.basket34);
        basket35 = (Button) findViewById(R.id.basket35);
        basket36 = (Button) findViewById(R.id.basket36);
        basket37 = (Button) findViewById(R.id.basket37);
        basket38 = (Button) findViewById(R.id.basket38);
        basket39 = (Button) findViewById(R.id.basket39);
        basket40 = (Button) findViewById(R.id.basket40);
        basket41 = (Button) findViewById(R.id.basket41);
        basket42 = (Button) findViewById(R.id.basket42);
        basket43 = (Button) findViewById(R.id.basket43);
        basket44 = (Button) findViewById(R.id.basket44);
        basket45 = (Button) findViewById(R.id.basket45);
        basket46 = (Button) findViewById(R.id.basket46);
        basket47 = (Button) findViewById(R.id.basket47);
        basket48 = (Button) findViewById(R.id.basket48);
        basket49 = (Button) findViewById(R.id.basket49);
        basket50 = (Button) findViewById(R.id.basket50);
        basket51 = (Button) findViewById(R.id.basket51);
        basket52 = (Button) findViewById(R.id.basket52);
        basket53 = (Button) findViewById(R.id.basket53);
        basket54 = (Button) findViewById(R.id.basket54);
        basket55 = (Button) findViewById(R.id.basket55);
        basket56 = (Button) findViewById(R.id.basket56);
        basket57 = (Button) findViewById(R.id.basket57);
        basket58 = (Button) findViewById(R.id.basket58);
        basket59 = (Button) findViewById(R.id.basket59);
        basket60 = (Button) findViewById(R.id.basket60);
        basket61 = (Button) findViewById(R.id.basket61);
        basket62 = (Button) findViewById(R.id.basket62);
        basket63 = (Button) findViewById(R.id.basket63);
        basket64 = (Button) findViewById(R.id.basket64);
        basket65 = (Button) findViewById(R.id.basket65);
        basket66 = (Button) findViewById(R.id.basket66);
        basket67 = (Button) findViewById(R.id.basket67);
        basket68 = (Button) findViewById(R.id.basket68);
        basket69 = (Button) findViewById(R.id.basket69);
        basket70 = (Button) findViewById(R.id.basket70);
        basket71 = (Button) findViewById(R.id.basket71);
        basket72 = (Button) findViewById(R.id.basket72);
        basket73 = (Button) findViewById(R.id.basket73);
        basket74 = (Button) findViewById(R.id.basket74);
        basket75 = (Button) findViewById(R.id.basket75);
        basket76 = (Button) findViewById(R.id.basket76);
        basket77 = (Button) findViewById(R.id.basket77);
        basket78 = (Button) findViewById(R.id.basket78);
        basket79 = (Button) findViewById(R.id.basket79);
        basket80 = (Button) findViewById(R.id.basket80);
        basket81 = (Button) findViewById(R.id.basket81);
        basket82 = (Button) findViewById(R.id.basket82);
        basket83 = (Button) findViewById(R.id.basket83);
        basket84 = (Button) findViewById(R.id.basket84);
        basket85 = (Button) findViewById(R.id.basket85);
        basket86 = (Button) findViewById(R.id.basket86);
        basket87 = (Button) findViewById(R.id.basket87);
        basket88 = (Button) findViewById(R.id.basket88);
        basket89 = (Button) findViewById(R.id.basket89);
        basket90 = (Button) findViewById(R.id.basket90);
        basket91 = (Button) findViewById(R.id.basket91);
        basket92 = (Button) findViewById(R.id.basket92);
        basket93 = (Button) findViewById(R.id.basket93);
        basket94 = (Button) findViewById(R.id.basket94);
        basket95 = (Button) findViewById(R.id.basket95);
        basket96 = (Button) findViewById(R.id.basket96);
        basket97 = (Button) findViewById(R.id.basket97);
        basket98 = (Button) findViewById(R.id.basket98);
        basket99 = (Button) findViewById(R.id.basket99);
        basket100 = (Button) findViewById(R.id.basket100);
        basket101 = (Button) findViewById(R.id.basket101);
        basket102 = (Button) findViewById(R.id.basket102);
        basket103 = (Button) findViewById(R.id.basket103);
        basket104 = (Button) findViewById(R.id.basket104);
        basket105 = (Button) findViewById(R.id.basket105);

        // Disabled until an order is loaded, so the preview never opens with an empty list.
        preview_list.setEnabled(false);
        next = (Button) findViewById(R.id.next);
        next_to = (Button) findViewById(R.id.next_to);
        force_finish = (Button) findViewById(R.id.bt_force_finish);
        skip_barcode = (Button) findViewById(R.id.bt_skip_barcode);
        // Forced completion is only offered with quickjh, and the skip-barcode button only when
        // goods barcodes are checked; both get a gray background when disabled.
        if(!quickjh){
            force_finish.setEnabled(false);
            force_finish.setBackgroundResource(R.drawable.corner_background_button_gray);
        }
        if(!checkcbarcode){
            skip_barcode.setEnabled(false);
            skip_barcode.setBackgroundResource(R.drawable.corner_background_button_gray);
        }
        keyboard = (KeyboardView)findViewById(R.id.keyboard);
        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        cname = (TextView) findViewById(R.id.cname);
        attr1 = (TextView) findViewById(R.id.attr1);
        attr2 = (TextView) findViewById(R.id.attr2);
        attr3 = (TextView) findViewById(R.id.attr3);
        attr4 = (TextView) findViewById(R.id.attr4);
        attr5 = (TextView) findViewById(R.id.attr5);
        attr6 = (TextView) findViewById(R.id.attr6);
        attr7 = (TextView) findViewById(R.id.attr7);
        attr8 = (TextView) findViewById(R.id.attr8);
        attr1_t = (LinearLayout) findViewById(R.id.attr1_t);
        attr2_t = (LinearLayout) findViewById(R.id.attr2_t);
        attr3_t = (LinearLayout) findViewById(R.id.attr3_t);
        attr4_t = (LinearLayout) findViewById(R.id.attr4_t);
        attr5_t = (LinearLayout) findViewById(R.id.attr5_t);
        attr6_t = (LinearLayout) findViewById(R.id.attr6_t);
        attr7_t = (LinearLayout) findViewById(R.id.attr7_t);
        attr8_t = (LinearLayout) findViewById(R.id.attr8_t);
        produced_date = (TextView) findViewById(R.id.produced_date);
        expiration_date = (TextView) findViewById(R.id.expiration_date);
        in_date = (TextView) findViewById(R.id.in_date);
        produced_date_t = (LinearLayout) findViewById(R.id.produced_date_t);
        expiration_date_t = (LinearLayout) findViewById(R.id.expiration_date_t);
        in_date_t = (LinearLayout) findViewById(R.id.in_date_t);
        pres = (TextView) findViewById(R.id.pres);
    }

    /**
     * Reads the ids handed over by the previous screen, starts the order request whose reply goes
     * to handle, and builds outstockIds as a JSON array text for batch printing; it relies on
     * onCreate's callback having set the intent field first.
     */
    private void initData() {
        waveId = getIntent().getStringExtra("waveid");
        String ids = getIntent().getStringExtra("id");
        String id = getIntent().getStringExtra("id");
        if (ids != null) {
            // Turns the tagged id list into quoted, comma-separated values; for
            // <id><outstockid>A</outstockid><outstockid>B</outstockid></id> the four replacements
            // give "A","B", and outstockIds below becomes ["A","B"].
            ids = ids.replaceAll("<id>(null)?","").replaceAll("<outstockid>","\"").replaceAll("</outstockid>","\",").replaceAll(",</id>","");
        }
        System.out.println("BJ11111"+ids+"22222"+id);
        // Both ids and id come from the same extra; the untouched text is sent to the server,
        // while the rewritten one only feeds outstockIds.
        if(!TextUtils.isEmpty(id)){
            task_packing_name = intent.getStringExtra("task_packing_name");
            isTaskName = intent.getStringExtra("isTaskName");
            TaskDetail4BJXJPackingServer server = new TaskDetail4BJXJPackingServer();
            server.FindTaskById(PackingBJActivity.this, handle, id);
            outstockIds = "["+ids+"]";
        }else{
            ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.error_transmit_data));
            onBackPressed();
        }
    }

    /**
     * Wires the main buttons: preview, back, complete (next_to), forced completion, skip barcode,
     * skip location (next) and direct Bluetooth label printing.
     */
    private void initMainBtns() {
        // Hands the whole job state to PreviewActivity, including the current order list, so the
        // job can be reopened later with its state.
        preview_list.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Map<String, Object> data_bj = new HashMap<>();
                data_bj.put("packingWay","bj");
                data_bj.put("from",intent.getStringExtra("from"));
                data_bj.put("pOrderList",pOrderList);
                data_bj.put("task_packing_name",task_packing_name);
                data_bj.put("isTaskName",isTaskName);
                data_bj.put("outstockIds",outstockIds);
                if(getIntent().getSerializableExtra("op_m") != null ) {
                    data_bj.put("op_m",(ArrayList) getIntent().getSerializableExtra("op_m"));
                }
                RedirectUtil.redirect(PackingBJActivity.this, PreviewActivity.class, data_bj,true);
            }
        });
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                onBackPressed();
            }
        });
        // The 2000 ms lock stops a double tap from sending two completions; the checks below
        // repeat the scan rules before completeTaskd is called.
        next_to.setOnClickListener(new MultipleClickProcess(2000L) {
            @Override
            public void onLockClick(View v) {
                // The typed location must equal the order's location barcode exactly, otherwise
                // completion is refused.
                if(checkbarcode){
                    String fc = fromitemcode_e.getText().toString();
                    if(fc==null || fc.equals("")){
                        ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.toast_input_packing_kuwei));
                        return;
                    }else if(!fc.equals(task.getBarcode())){
                        ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.error_kuwei_and_packing_kuwei));
                        return;
                    }
                }
                // With neither goods checks nor counting, the location check above is the only
                // condition for completion.
                if (!bqxl && !checkcbarcode) {
                    completeTaskd();
                } else if (task != null && task.getCbarcode() != null && !task.getCbarcode().equals("")) {
                    List<String> list = Arrays.asList(task.getCbarcode().split(","));
                    String cc = cbarcode_e.getText().toString();
                    if(cc==null || cc.equals("")){
                        ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.toast_input_goodsbar1));
                    }else{
                        // l_c stays true only when the typed code matches none of the
                        // comma-separated goods barcodes of the order.
                        boolean l_c = true;
                        try{
                            for (String t_cc : list) {
                                if (cc.equals(t_cc)) {
                                    if(bqxl){
                                        String amt = amount_e.getText().toString();
                                        if(amt==null || amt.equals("")){
                                            ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.toast_input_packing_number));
                                        }else{
                                            // In counted mode the count must equal the remaining
                                            // quantity: amount "10", done "4" and a count of "6"
                                            // give 6.0 == 6.0 and complete; a count of "5" shows
                                            // the quantity error.
                                            if (Double.valueOf(amt) == Double.valueOf(task.getAmount()) - Double.valueOf(task.getDoneamount())) {
                                                completeTaskd();
                                            } else {
                                                ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.error_packing_number));
                                            }
                                        }
                                    }
                                    l_c = false;
                                    break;
                                }
                            }
                            // In counted mode completion was already decided inside the loop;
                            // without counting, a matching barcode alone completes the order.
                            if(l_c){
                                Tools.getFocus(cbarcode_e);
                                ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_goodsbar_and_packing_goods));
                            }else{
                                if(!bqxl){
                                    completeTaskd();
                                }
                            }
                        }
                        catch (NumberFormatException e){
                            // A non-numeric count or order amount ends here with a conversion
                            // toast.
                            ToastUtil.toastCenter(PackingBJActivity.this,getString(R.string.error_type_convert));
                        }
                    }
                }
            }
        });
        // Completes without any of next_to's checks; the button is only enabled when quickjh is
        // set.
        force_finish.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeTaskd();
            }
        });
        // Puts skip_code into the goods field as if it had been scanned and, in counted mode, runs
        // the same counting steps as an Enter key in the goods field.
        skip_barcode.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.getFocus(cbarcode_e);
                // Without counting mode only the text is filled in, and the operator still
                // confirms with next_to.
                cbarcode_e.setText(skip_code);
                if(bqxl) {
                    List<String> list = Arrays.asList(task.getCbarcode().split(","));
                    String cc = cbarcode_e.getText().toString();
                    boolean l = false;
                    // The pack size of the matching barcode becomes amount_j, so with several
                    // entries for the same barcode the last one wins.
                    for (Barcode barcode : barcodeInfoArrayList) {
                        if (cc.equals(barcode.getBarcode())) {
                            amount_j = Integer.parseInt(barcode.getAmount());
                            l = true;
                        }
                    }

                    if (l) {
                        amount_e.setEnabled(true);
                        // New total is the pack size plus the count already shown: with pack size
                        // 12 and a count of "12", nowPackNum is 24.
                        int nowPackNum = amount_j + Integer.parseInt(amount_e.getText().toString());

                        String amountEStr = getTotalText4Show(nowPackNum);

                        // Reaching exactly the remaining quantity locks the goods field with its
                        // text kept, so next_to can still match it, and shows 0 left.
                        if (nowPackNum == Double.valueOf(task.getAmount()) - Double.valueOf(task.getDoneamount())) {
                            palyRaido(true);
                            amount_e.setText(String.valueOf(nowPackNum));
                            amount.setText("0");
                            tvUnitCount.setText(amountEStr);
                            cbarcode_e.setEnabled(false);
                            Tools.getFocus(cbarcode);
                        } else if (nowPackNum <= Double.valueOf(task.getAmount()) - Double.valueOf(task.getDoneamount())) {
                            // Below the remaining quantity the count grows and the field is
                            // cleared for the next scan; e.g. amount 30, count 12 after one scan
                            // of a 12-pack.
                            palyRaido(true);
                            amount_j = amount_j + Integer.parseInt(amount_e.getText().toString());
                            amount_e.setText(String.valueOf(amount_j));

                            // Carry null or 1 uses whole numbers and a unit breakdown: amount 30
                            // minus count 12 gives 18, shown as 18 followed by
                            // getTotalText4Show(18); other carry values subtract decimals and
                            // append the J alias or a default unit word.
                            if (task.getTasks().get(0).getCarry() == null || task.getTasks().get(0).getCarry() == 1) {
                                Integer n1 = Integer.valueOf(task.getAmount()) - Integer.valueOf(amount_e.getText().toString());
                                amount.setText(n1 + getTotalText4Show(n1));
                            } else {
                                BigDecimal n1 = new BigDecimal(task.getAmount()).subtract(new BigDecimal(amount_e.getText().toString()));
                                amount.setText(n1 +  (StringUtils.isNotEmpty(task.getTasks().get(0).getJalias()) ? task.getTasks().get(0).getJalias() : "个"));
                            }

                            tvUnitCount.setText(amountEStr);
                            cbarcode_e.setText("");
                            Tools.getFocus(cbarcode_e);
                        } else {
                            ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_goodsbar_packing_number), 500);
                            palyRaido(false);
                            cbarcode_e.setText("");
                            Tools.getFocus(cbarcode_e);
                        }
                    } else {
                        cbarcode_e.setText("");
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_goodsbar_and_packing_goods), 500);
                        palyRaido(false);
                        Tools.getFocus(cbarcode_e);
                    }
                }
            }
        });
        next.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                taskJump();
            }
        });
        // Prints one label per basket row of lvalue on a Bluetooth printer, using the bonded
        // device found by name.
        print.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // A null adapter means the device has no Bluetooth hardware.
                adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    ToastUtil.toastCenter(PackingBJActivity.this, "该设备不支持蓝牙!");
                } else {
                    // The enable request starts another activity and does not wait, so the
                    // printing below runs with whatever state Bluetooth is in at that moment.
                    if (!adapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                        startActivity(enableBtIntent);
                    }
                    // Keeps the last bonded device whose name contains one of two fixed
                    // substrings; if none ever matched, bondDevice is null and the resulting
                    // exception is reported by the catch block's toast.
                    for (BluetoothDevice device : adapter.getBondedDevices()) {
                        if (device.getName() != null && (device.getName().contains("HM") || device.getName().contains("Z3"))) {
                            bondDevice = device;
                        }
                    }
                    try {
                        // portOpenBT returns -1 when the connection fails; no label is printed
                        // then.
                        int i = PrinterHelper.portOpenBT(PackingBJActivity.this, bondDevice.getAddress());
                        if (i == -1) {
                            ToastUtil.toastCenter(PackingBJActivity.this, "连接打印机失败!");
                        } else {
                            // Each label holds time, order code, buyer, goods name, ordered
                            // quantity with the J alias and the basket, followed by a Code128
                            // barcode of the row's first goods barcode.
                            for (Map<String, String> taskd : lvalue) {
                                String goodsname = shortname.getText().toString();
                                String buyer = taskd.get("buyer").toString();
                                PrinterHelper.printAreaSize("0", "200", "200", "120", "1");
                                PrinterHelper.Align(PrinterHelper.CENTER);
                                PrinterHelper.SetBold("1");
                                PrinterHelper.Setlp("5", "2", "30");
                                PrinterHelper.RowSetBold("2");
                                StringBuffer printData = new StringBuffer();
                                printData.append("    打印时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
                                printData.append("    订单编号: " + taskd.get("ordercode") + "\n");
                                // Names longer than 10 characters are cut to the first 10 plus an
                                // ellipsis, so a 13-character buyer name prints its first 10
                                // characters.
                                printData.append("    商户名称: " + (buyer.length() > 10 ? buyer.substring(0, 10)+"……" : buyer) + "\n");
                                printData.append("    商品名称: " + (goodsname.length() > 10 ? goodsname.substring(0, 10)+"……" : goodsname) + "\n");
                                printData.append("    下单: " + taskd.get("weight") + jAlias + "      ");
                                printData.append("    分拣号: " + taskd.get("basket") + "\n");
                                PrinterHelper.PrintData(printData.toString());
                                PrinterHelper.RowSetBold("1");
                                PrinterHelper.Barcode(PrinterHelper.BARCODE, PrinterHelper.code128, "3", "2", "50", "0",
                                        "0", true, "7", "0", "5", taskd.get("barcode").toString());
                                //关闭加粗设置
                                PrinterHelper.SetBold("0");
                                PrinterHelper.Form();
                                PrinterHelper.Print();
                            }
                            ToastUtil.toastCenter(PackingBJActivity.this, "打印成功!");
                        }
                    } catch (Exception e) {
                        ToastUtil.toastCenter(PackingBJActivity.this, "打印异常," + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Click listener for the basket buttons; it starts a weight print for the tapped basket's row.
     */
    private class onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ToastUtil.toastCenter(PackingBJActivity.this, "正在下发打印请求！",500);
            Map<String, String> map = new HashMap<>();
            // Button basketK selects lvalue entry K-1, matching the order in which setButtonLabel
            // labelled the buttons; any other id leaves the map empty and nothing is sent.
            switch (v.getId()) {
                case R.id.basket1:
                    map = lvalue.get(0);
                    break;
                case R.id.basket2:
                    map = lvalue.get(1);
                    break;
                case R.id.basket3:
                    map = lvalue.get(2);
                    break;
                case R.id.basket4:
                    map = lvalue.get(3);
                    break;
                case R.id.basket5:
                    map = lvalue.get(4);
                    break;
                case R.id.basket6:
                    map = lvalue.get(5);
                    break;
                case R.id.basket7:
                    map = lvalue.get(6);
                    break;
                case R.id.basket8:
                    map = lvalue.get(7);
                    break;
                case R.id.basket9:
                    map = lvalue.get(8);
                    break;
                case R.id.basket10:
                    map = lvalue.get(9);
                    break;
                case R.id.basket11:
                    map = lvalue.get(10);
                    break;
                case R.id.basket12:
                    map = lvalue.get(11);
                    break;
                case R.id.basket13:
                    map = lvalue.get(12);
                    break;
                case R.id.basket14:
                    map = lvalue.get(13);
                    break;
                case R.id.basket15:
                    map = lvalue.get(14);
                    break;
                case R.id.basket16:
                    map = lvalue.get(15);
                    break;
                case R.id.basket17:
                    map = lvalue.get(16);
                    break;
                case R.id.basket18:
                    map = lvalue.get(17);
                    break;
                case R.id.basket19:
                    map = lvalue.get(18);
                    break;
                case R.id.basket20:
                    map = lvalue.get(19);
                    break;
                case R.id.basket21:
                    map = lvalue.get(20);
                    break;
                case R.id.basket22:
                    map = lvalue.get(21);
                    break;
                case R.id.basket23:
                    map = lvalue.get(22);
                    break;
                case R.id.basket24:
                    map = lvalue.get(23);
                    break;
                case R.id.basket25:
                    map = lvalue.get(24);
                    break;
                case R.id.basket26:
                    map = lvalue.get(25);
                    break;
                case R.id.basket27:
                    map = lvalue.get(26);
                    break;
                case R.id.basket28:
                    map = lvalue.get(27);
                    break;
                case R.id.basket29:
                    map = lvalue.get(28);
                    break;
                case R.id.basket30:
                    map = lvalue.get(29);
                    break;
                case R.id.basket31:
                    map = lvalue.get(30);
                    break;
                case R.id.basket32:
                    map = lvalue.get(31);
                    break;
                case R.id.basket33:
                    map = lvalue.get(32);
                    break;
                case R.id.basket34:
                    map = lvalue.get(33);
                    break;
                case R.id.basket35:
                    map = lvalue.get(34);
                    break;
                case R.id.basket36:
                    map = lvalue.get(35);
                    break;
                case R.id.basket37:
                    map = lvalue.get(36);
                    break;
                case R.id.basket38:
                    map = lvalue.get(37);
                    break;
                case R.id.basket39:
                    map = lvalue.get(38);
                    break;
                case R.id.basket40:
                    map = lvalue.get(39);
                    break;
                case R.id.basket41:
                    map = lvalue.get(40);
                    break;
                case R.id.basket42:
                    map = lvalue.get(41);
                    break;
                case R.id.basket43:
                    map = lvalue.get(42);
                    break;
                case R.id.basket44:
                    map = lvalue.get(43);
                    break;
                case R.id.basket45:
                    map = lvalue.get(44);
                    break;
                case R.id.basket46:
                    map = lvalue.get(45);
                    break;
                case R.id.basket47:
                    map = lvalue.get(46);
                    break;
                case R.id.basket48:
                    map = lvalue.get(47);
                    break;
                case R.id.basket49:
                    map = lvalue.get(48);
                    break;
                case R.id.basket50:
                    map = lvalue.get(49);
                    break;
                case R.id.basket51:
                    map = lvalue.get(50);
                    break;
                case R.id.basket52:
                    map = lvalue.get(51);
                    break;
                case R.id.basket53:
                    map = lvalue.get(52);
                    break;
                case R.id.basket54:
                    map = lvalue.get(53);
                    break;
                case R.id.basket55:
                    map = lvalue.get(54);
                    break;
                case R.id.basket56:
                    map = lvalue.get(55);
                    break;
                case R.id.basket57:
                    map = lvalue.get(56);
                    break;
                case R.id.basket58:
                    map = lvalue.get(57);
                    break;
                case R.id.basket59:
                    map = lvalue.get(58);
                    break;
                case R.id.basket60:
                    map = lvalue.get(59);
                    break;
                case R.id.basket61:
                    map = lvalue.get(60);
                    break;
                case R.id.basket62:
                    map = lvalue.get(61);
                    break;
                case R.id.basket63:
                    map = lvalue.get(62);
                    break;
                case R.id.basket64:
                    map = lvalue.get(63);
                    break;
                case R.id.basket65:
                    map = lvalue.get(64);
                    break;
                case R.id.basket66:
                    map = lvalue.get(65);
                    break;
                case R.id.basket67:
                    map = lvalue.get(66);
                    break;
                case R.id.basket68:
                    map = lvalue.get(67);
                    break;
                case R.id.basket69:
                    map = lvalue.get(68);
                    break;
                case R.id.basket70:
                    map = lvalue.get(69);
                    break;
                case R.id.basket71:
                    map = lvalue.get(70);
                    break;
                case R.id.basket72:
                    map = lvalue.get(71);
                    break;
                case R.id.basket73:
                    map = lvalue.get(72);
                    break;
                case R.id.basket74:
                    map = lvalue.get(73);
                    break;
                case R.id.basket75:
                    map = lvalue.get(74);
                    break;
                case R.id.basket76:
                    map = lvalue.get(75);
                    break;
                case R.id.basket77:
                    map = lvalue.get(76);
                    break;
                case R.id.basket78:
                    map = lvalue.get(77);
                    break;
                case R.id.basket79:
                    map = lvalue.get(78);
                    break;
                case R.id.basket80:
                    map = lvalue.get(79);
                    break;
                case R.id.basket81:
                    map = lvalue.get(80);
                    break;
                case R.id.basket82:
                    map = lvalue.get(81);
                    break;
                case R.id.basket83:
                    map = lvalue.get(82);
                    break;
                case R.id.basket84:
                    map = lvalue.get(83);
                    break;
                case R.id.basket85:
                    map = lvalue.get(84);
                    break;
                case R.id.basket86:
                    map = lvalue.get(85);
                    break;
                case R.id.basket87:
                    map = lvalue.get(86);
                    break;
                case R.id.basket88:
                    map = lvalue.get(87);
                    break;
                case R.id.basket89:
                    map = lvalue.get(88);
                    break;
                case R.id.basket90:
                    map = lvalue.get(89);
                    break;
                case R.id.basket91:
                    map = lvalue.get(90);
                    break;
                case R.id.basket92:
                    map = lvalue.get(91);
                    break;
                case R.id.basket93:
                    map = lvalue.get(92);
                    break;
                case R.id.basket94:
                    map = lvalue.get(93);
                    break;
                case R.id.basket95:
                    map = lvalue.get(94);
                    break;
                case R.id.basket96:
                    map = lvalue.get(95);
                    break;
                case R.id.basket97:
                    map = lvalue.get(96);
                    break;
                case R.id.basket98:
                    map = lvalue.get(97);
                    break;
                case R.id.basket99:
                    map = lvalue.get(98);
                    break;
                case R.id.basket100:
                    map = lvalue.get(99);
                    break;
                case R.id.basket101:
                    map = lvalue.get(100);
                    break;
                case R.id.basket102:
                    map = lvalue.get(101);
                    break;
                case R.id.basket103:
                    map = lvalue.get(102);
                    break;
                case R.id.basket104:
                    map = lvalue.get(103);
                    break;
                case R.id.basket105:
                    map = lvalue.get(104);
                    break;
                default:
                    break;
            }
            // Green rows were already printed in this session, so the operator is asked before
            // printing again; other rows first ask the server for the row's status.
            if(!map.isEmpty()){
                if(map.containsKey("color") && map.get("color").equals("green")){
                    checkSendPrint(map);
                }else{
                    checkIsPrint(map);
                }
            }
        }
    }

    /**
     * Handles Enter on the two scan fields: a location scan unlocks goods scanning, a goods scan
     * either counts packs (bqxl) or just confirms the barcode (checkcbarcode only).
     */
    private class onKey extends OnSingleKeyEnterListener {

        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is handled, so one scan triggers one check.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                String cc;
                // The location field exists only when checkbarcode is set, so the flag is tested
                // before the field is read.
                if (checkbarcode && v.getId() == fromitemcode_e.getId()) {
                    cc = fromitemcode_e.getText().toString();
                    // A correct location locks its field; the goods field is unlocked next if
                    // goods must be scanned.
                    if (cc.equals(task.getBarcode())) {
                        fromitemcode_e.setEnabled(false);
                        fromitemcode_e.clearFocus();
                        // With goods scanning still pending only a sound plays; otherwise the
                        // basket list is spoken right away on a new thread, because nothing else
                        // needs to be scanned.
                        if (bqxl || checkcbarcode) {
                            cbarcode_e.setEnabled(true);
                            palyRaido(true);
                            Tools.getFocus(cbarcode_e);
                        }else{
                            Tools.getFocus(cbarcode);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mTextToSpeech.speak(speakText, 0, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_packing_kuwei_true), 500);
                    } else {
                        // A wrong location clears the field, plays the error sound and keeps focus
                        // there for a rescan.
                        fromitemcode_e.setText("");
                        palyRaido(false);
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_packing_kuwei), 500);
                        Tools.getFocus(fromitemcode_e);
                    }
                }
                else if (bqxl && v.getId() == cbarcode_e.getId()) {
                    // Counted scanning: the scanned barcode must be one of the parsed barcodes of
                    // the order, and each hit adds its pack size to the count, as in the skip
                    // button's steps.
                    List<String> list = Arrays.asList(task.getCbarcode().split(","));
                    cc = cbarcode_e.getText().toString();
                    boolean l = false;
                    // For a barcode with pack size 12 and a count of "0", amount_j becomes 12 and
                    // nowPackNum 12; a second scan of it gives 24.
                    for (Barcode barcode : barcodeInfoArrayList) {
                        if (cc.equals(barcode.getBarcode())) {
                            amount_j = Integer.parseInt(barcode.getAmount());
                            l = true;
                        }
                    }

                    if (l) {
                        amount_e.setEnabled(true);
                        // Parsing the shown count assumes amount_e holds digits, which initInput
                        // and setData keep by writing "0".
                        int nowPackNum = amount_j + Integer.parseInt(amount_e.getText().toString());

                        String amountEStr = getTotalText4Show(nowPackNum);

                        // An exact hit locks the field with the barcode left in it, since next_to
                        // checks that text against the order's goods barcodes before completing.
                        if (nowPackNum == Double.valueOf(task.getAmount()) - Double.valueOf(task.getDoneamount())) {
                            palyRaido(true);
                            amount_e.setText(String.valueOf(nowPackNum));
                            amount.setText("0");
                            tvUnitCount.setText(amountEStr);
                            cbarcode_e.setEnabled(false);
                            Tools.getFocus(cbarcode);
                        } else if (nowPackNum <= Double.valueOf(task.getAmount()) - Double.valueOf(task.getDoneamount())) {
                            palyRaido(true);
                            // With amount 30, done 0 and 12 already counted, a 12-pack scan gives
                            // 24, which is at most 30, so the count shows 24 and 6 remain.
                            amount_j = amount_j + Integer.parseInt(amount_e.getText().toString());
                            amount_e.setText(String.valueOf(amount_j));

                            if (task.getTasks().get(0).getCarry() == null || task.getTasks().get(0).getCarry() == 1) {
                                Integer n1 = Integer.valueOf(task.getAmount()) - Integer.valueOf(amount_e.getText().toString());
                                amount.setText(n1 + getTotalText4Show(n1));
                            } else {
                                BigDecimal n1 = new BigDecimal(task.getAmount()).subtract(new BigDecimal(amount_e.getText().toString()));
                                amount.setText(n1 +  (StringUtils.isNotEmpty(task.getTasks().get(0).getJalias()) ? task.getTasks().get(0).getJalias() : "个"));
                            }

                            tvUnitCount.setText(amountEStr);
                            cbarcode_e.setText("");
                            Tools.getFocus(cbarcode_e);
                        } else {
                            // A scan that would exceed the remaining quantity is rejected and the
                            // count stays as it was.
                            ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_goodsbar_packing_number), 500);
                            palyRaido(false);
                            cbarcode_e.setText("");
                            Tools.getFocus(cbarcode_e);
                        }
                    } else {
                        cbarcode_e.setText("");
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_goodsbar_and_packing_goods), 500);
                        palyRaido(false);
                        Tools.getFocus(cbarcode_e);
                    }

                }
                else if (!bqxl && checkcbarcode && v.getId() == cbarcode_e.getId()) {
                    // Barcode-only mode: the code must equal one of the order's comma-separated
                    // goods barcodes; no quantity is counted.
                    List<String> l = Arrays.asList(task.getCbarcode().split(","));
                    cc = cbarcode_e.getText().toString();
                    boolean l_c = false;
                    for (String t_cc : l) {
                        if (cc.equals(t_cc)) {
                            l_c = true;
                            break;
                        }
                    }
                    // A match locks the field and speaks the basket list; the operator then
                    // confirms with next_to.
                    if(l_c){
                        cbarcode_e.setEnabled(false);
                        cbarcode_e.clearFocus();
                        Tools.getFocus(cbarcode);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mTextToSpeech.speak(speakText, 0, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }else{
                        cbarcode_e.setText("");
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_goodsbar_and_packing_goods), 500);
                        palyRaido(false);
                        Tools.getFocus(cbarcode_e);
                    }
                }
            }
            // Returning false lets the key event continue to the default handling as well.
            return false;

        }

    }

    /**
     * Sends the row's taskdid to getTaskdStatus; checkIsPrintHandler then decides between a
     * confirm dialog and an immediate print.
     */
    private void checkIsPrint(Map<String,String> map){
        jsonServer = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        data.put("taskdid", map.get("taskdid"));
        json.put("data", data.toString());
        String url = "http://" + LoginSetInfoUtil.getIp(PackingBJActivity.this) + ":" + LoginSetInfoUtil.getPort(PackingBJActivity.this) + "/wms/pda/getTaskdStatus";
        jsonServer.call(PackingBJActivity.this, checkIsPrintHandler, json.toString(), url, new CallBackForServer());
    }

    /**
     * Asks whether an already printed row should be printed again; only the submit button sends
     * the print, with the same map the caller passed.
     */
    private void checkSendPrint(Map<String,String> map){
        updateDialog = new AlertDialog.Builder(PackingBJActivity.this).create();
        updateDialog.setCancelable(false);
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.goods_confirm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        //背景变暗
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        tv_number.setText("已打印，是否重新提交打印？");
        cancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        // 按钮点击事件
        submit.setOnClickListener(new View.OnClickListener() {
            // Dismisses after sending; the reply is handled later by printWeightHandler.
            @Override
            public void onClick(View v) {
                sendPrint(map);
                updateDialog.dismiss();
            }
        });
    }

    /**
     * Posts the taskdid, warehouse, weight and isPrintWeight=true to the print service address
     * from PrintConfigUtil; unlike the other requests the body is the bare data object, not
     * wrapped by HttpTool.createRequest.
     */
    private void sendPrint(Map<String,String> map){
        jsonServer = new JsonBaseServer();
        JSONObject data = new JSONObject();
        data.put("taskdid", map.get("taskdid"));
        data.put("warehouseid", LoginSetInfoUtil.getSharedP(this, "warehouseid"));
        data.put("isPrintWeight", true);
        data.put("weight", map.get("weight"));
        String url = "http://" + PrintConfigUtil.loadSocket(PackingBJActivity.this) + "/wifiprintcomond";
        jsonServer.call(PackingBJActivity.this, printWeightHandler, data.toString(), url, new CallBackForServer());
    }

    /**
     * Confirmation dialog whose submit button runs completeTaskd and whose back button only closes
     * it.
     */
    private void forceFinishDialog() {
        alertDialog = new AlertDialog.Builder(PackingBJActivity.this).create();
        alertDialog.setView(new EditText(PackingBJActivity.this));
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.force_finish_dialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.back);
        // 按钮点击事件
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeTaskd();
                alertDialog.dismiss();
            }
        });
        //设置点击事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("nope");
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the pallet count for the goods location and saves it on submit; cancel only closes the
     * dialog, so the order is then not completed.
     */
    private void updateOccupyingareaDialog(String amount) {
        updateDialog = new AlertDialog.Builder(PackingBJActivity.this).create();
        updateDialog.setView(new EditText(PackingBJActivity.this));
        updateDialog.setCancelable(false);
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.update_occupyingarea_dialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        EditText palletdoneamount = (EditText) window.findViewById(R.id.doneamount);
        // The value passed in is the stored pallet count or "0" when the query failed.
        palletdoneamount.setText(amount);
        cancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        // 按钮点击事件
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save request uses whitemid and clientid from the last queryTaskd reply;
                // updateOccupyingareaHandler sends the completion after a successful save.
                updateDialog.dismiss();
                jsonServer = new JsonBaseServer();
                JSONObject json = HttpTool.createRequest(PackingBJActivity.this);
                JSONObject data = new JSONObject();
                data.put("whitemid", whitemid);
                data.put("warehouseid", LoginSetInfoUtil.getSharedP(PackingBJActivity.this, "warehouseid"));
                data.put("clientid", clientid);
                data.put("pallet", palletdoneamount.getText().toString());
                json.put("data", data.toString());
                String url = "http://" + LoginSetInfoUtil.getIp(PackingBJActivity.this) + ":" + LoginSetInfoUtil.getPort(PackingBJActivity.this) + "/wms/pda/saveOrUpdateOccupyingArea";
                jsonServer.call(PackingBJActivity.this, updateOccupyingareaHandler, json.toString(), url, new CallBackForServer());
            }
        });
    }


    /**
     * Replaces the default back behaviour with a redirect chosen by the from extra, passing the
     * job name and flags back; a from value other than null, "r", "z" or "t" leaves the screen
     * open.
     */
    @Override
    public void onBackPressed() {
        String from = intent.getStringExtra("from");
        Map<String,Object> data = new HashMap<>();
        data.put("task_packing_name",task_packing_name);
        data.put("packingWay","bj");
        data.put("isTaskName",isTaskName);
        // A missing from extra means the caller's data cannot be trusted, so the user is sent to
        // the main menu.
        if (from == null) {
            ToastUtil.toastCenter(this,getString(R.string.transmitDataError));
            RedirectUtil.redirect(this, MainFuncActivity.class, true);
        } else if(from.equals("r")) {
            RedirectUtil.redirect(this, PackingOrderListActivity.class,data, true);
        } else if(from.equals("z")){
            data.put("op_m",(ArrayList) getIntent().getSerializableExtra("op_m"));
            RedirectUtil.redirect(this, DefinedPackingOrderActivity.class,data, true);
        } else if(from.equals("t")){
            RedirectUtil.redirect(this, PickUpTruckPackingActivity.class,data, true);
        }

    }

    //从json数据中提取信息放入到barcodeInfoArrayList中
    private void getDataFromJson(String string) {
        //先将括号去掉
        String sourceStringExceptFirstAndLast = string.substring(1, string.length() - 1);
        System.out.println("第一步后代码为" + sourceStringExceptFirstAndLast);

        // Only the positions of quoted strings matter: the first becomes the barcode, the third
        // the unit and the fifth the amount; with only three quoted strings, the fall-through
        // leaves unit and amount both set to the third.
        ArrayList<Barcode> arrayList = new ArrayList<>();
        //将多商品的多条件提取为单独变量
        Pattern pattern = Pattern.compile("\"(.*?)\"");
        // Several goods are separated at each "}," so that each chunk yields one Barcode; the
        // outer brackets were removed above so they cannot shift the chunks.
        if (sourceStringExceptFirstAndLast.contains("},")) {
            System.out.println("当前为多商品条码情况");
            String[] strArr = sourceStringExceptFirstAndLast.split("\\},");
            for (int i = 0; i < strArr.length; i++) {
                System.out.println("第" + i + "号商品详细信息为" + strArr[i]);
                Matcher m = pattern.matcher(strArr[i]);
                Barcode barcode = new Barcode();
                int flag = 0;
                while (m.find()) {
                    flag++;
                    String tempString = m.group().trim().replace("\"", "");
                    // 依次贯穿，最终条码取第1个、单位取第3个、数量取第5个引号内的值
                    switch (flag) {
                        case 1:
                            barcode.setBarcode(tempString);
                        case 3:
                            barcode.setUnit(tempString);
                        case 5:
                            barcode.setAmount(tempString);
                            break;
                        default:
                            break;
                    }
                }
                arrayList.add(barcode);
            }
        } else {
            System.out.println("当前为单商品条码情况");
            // The single-goods case matches on the original string; brackets do not affect it
            // because only quoted text is read.
            Matcher m = pattern.matcher(string);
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
                    default:
                        break;
                }
            }
            arrayList.add(barcode);
        }

        // The new list replaces the previous order's barcodes in one assignment.
        barcodeInfoArrayList = arrayList;

    }

    //传入总的商品个数（最小单位），返回托、箱、件的商品个数表示
    private String getTotalText4Show(int num) {
        // Breaks a count in the smallest unit into pallets (base2), boxes (base1) and pieces,
        // using the alias fields; with base1 12, base2 240 and num 500 it gives 2 pallets (480),
        // then 20 left as 1 box and 8 pieces.
        String showText = "";
        // Zero is returned as "0" without parentheses or unit.
        if (num == 0) {
            showText = "0";
        } else if (base1 == 0 && base2 == 0) {//全是件
            showText = "(" + num + jAlias + ")";
        } else if (base1 != 0 && base2 == 0) {//有箱无托
            // With boxes only: num 18 and base1 12 give 1 box and 6 pieces; num 24 gives exactly 2
            // boxes.
            int j_n = num % base1;
            int x_n = num / base1;
            if (x_n == 0) {
                showText = "(" + j_n + jAlias + ")";
            } else if (j_n == 0) {
                showText = "(" + x_n + xAlias + ")";
            } else {
                showText = "(" + x_n + xAlias + j_n + jAlias + ")";
            }

        } else if (base1 == 0 && base2 != 0) {//有托无箱
            int j_n = num % base2;
            int t_n = num / base2;
            if (t_n == 0) {
                showText = "(" + j_n + jAlias + ")";
            } else if (j_n == 0) {
                showText = "(" + t_n + tAlias + ")";
            } else {
                showText = "(" + t_n + tAlias + j_n + jAlias + ")";
            }
        } else if (base1 != 0 && base2 != 0) {
            // With both levels, pallets are taken first and the rest is split into boxes and
            // pieces; fewer than base2 units skip the pallet part.
            int t_n = num / base2;
            if (t_n == 0) {
                int x_n = num / base1;
                int j_n = num % base1;
                if (x_n == 0 && j_n != 0) {
                    showText = "(" + j_n + jAlias + ")";
                } else if (x_n != 0 && j_n == 0) {
                    showText = "(" + x_n + xAlias + ")";
                } else {
                    showText = "(" + x_n + xAlias + j_n + jAlias + ")";
                }

            } else {
                // dis is what remains after whole pallets: 500 - 2 * 240 = 20.
                int dis = num - t_n * base2;
                int x_n = dis / base1;
                int j_n = dis % base1;
                if (x_n == 0 && j_n != 0) {
                    showText = "(" + t_n + tAlias + j_n + jAlias + ")";
                } else if (x_n != 0 && j_n == 0) {
                    showText = "(" + t_n + tAlias + x_n + xAlias + ")";
                } else {
                    showText = "(" + t_n + tAlias + x_n + xAlias + j_n + jAlias + ")";
                }
            }
        }
        return showText;

    }

    /**
     * Renders one order: parses its barcodes into unit rows and pack sizes, shows goods and
     * attribute data, merges basket rows, rebuilds lvalue, the basket buttons and speakText, and
     * shows a next-goods hint when the following order uses the same basket.
     */
    private void setData(packingOrder4 pOrder) {
        Tasks4BJXJPacking task_c = pOrder.getTasks().get(0);
        // Fires the queryTaskd request for the first task; the reply arrives later in
        // queryTaskdHandler.
        jsonServer = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(PackingBJActivity.this);
        JSONObject data = new JSONObject();
        data.put("taskdid", task_c.getTaskdid());
        json.put("data", data.toString());
        String url = "http://" + LoginSetInfoUtil.getIp(PackingBJActivity.this) + ":" + LoginSetInfoUtil.getPort(PackingBJActivity.this) + "/wms/pda/queryTaskd";
        jsonServer.call(PackingBJActivity.this, queryTaskdHandler, json.toString(), url, new CallBackForServer());
        String strJson = task_c.getBarcodejson();
        // With an empty barcode json the previous barcodeInfoArrayList stays in place and a toast
        // names the goods by its outer id.
        if (StringUtils.isEmpty(strJson)) {
            ToastUtil.toastCenter(PackingBJActivity.this, "商家编码" + task_c.getOuterid() + getString(R.string.error_barcode_json), 1000);
            isBarcodeJsonEmpty = true;
        } else {
            getDataFromJson(strJson);
            isBarcodeJsonEmpty = false;
        }
        //从获取到的barcodeInfoArrayList中提取出不同单位的商品条码信息
        ArrayList<Barcode> jInfoArrayList = new ArrayList<>();
        ArrayList<Barcode> xInfoArrayList = new ArrayList<>();
        ArrayList<Barcode> tInfoArrayList = new ArrayList<>();
        int i;
        // Units other than J, X and T are ignored for display.
        for (i = 0; i < barcodeInfoArrayList.size(); i++) {
            if (barcodeInfoArrayList.get(i).getUnit().equals("J")) {
                jInfoArrayList.add(barcodeInfoArrayList.get(i));
            } else if (barcodeInfoArrayList.get(i).getUnit().equals("X")) {
                xInfoArrayList.add(barcodeInfoArrayList.get(i));
            } else if (barcodeInfoArrayList.get(i).getUnit().equals("T")) {
                tInfoArrayList.add(barcodeInfoArrayList.get(i));
            }
        }
        // The J alias comes from the task or falls back to a default unit word; with no J barcodes
        // it is null and the J row is hidden.
        if (jInfoArrayList.size() != 0) {
            if (!task_c.getJalias().equals("")) {
                jAlias = task_c.getJalias();
            } else {
                jAlias = "个";
            }
        } else {
            jAlias = null;
        }
        if (xInfoArrayList.size() != 0) {
            if (StringUtils.isNotEmpty(task_c.getXalias())) {
                xAlias = task_c.getXalias();
            } else {
                xAlias = "箱";
            }
        } else {
            xAlias = null;
        }

        if (tInfoArrayList.size() != 0) {
            if (StringUtils.isNotEmpty(task_c.getTalias())) {
                tAlias = task_c.getTalias();
            } else {
                tAlias = "托";
            }
        } else {
            tAlias = null;
        }
        if (jAlias == null || jAlias.equals("")) {
            tvTwaimJ.setVisibility(View.GONE);
            cbarcode.setVisibility(View.GONE);

        } else {
            tvTwaimJ.setText("商品条码(" + jAlias + "):");
            String showJBarcode = "";
            // skip_code is written here and may be replaced by the first X barcode below.
            skip_code = jInfoArrayList.get(0).getBarcode();
            // Lists each barcode as barcode(amount), one per line; two entries give "111(1)" and
            // "112(1)" on separate lines.
            for (i = 0; i < jInfoArrayList.size(); i++) {
                if (jInfoArrayList.size() == 1) {
                    showJBarcode = jInfoArrayList.get(i).getBarcode() + "(" + jInfoArrayList.get(i).getAmount() + ")";
                } else if (jInfoArrayList.size() > 1 && i != jInfoArrayList.size() - 1) {
                    showJBarcode = showJBarcode + jInfoArrayList.get(i).getBarcode() + "(" + jInfoArrayList.get(i).getAmount() + ")" + "\n";
                } else if (jInfoArrayList.size() > 1 && i == jInfoArrayList.size() - 1) {
                    showJBarcode = showJBarcode + jInfoArrayList.get(i).getBarcode() + "(" + jInfoArrayList.get(i).getAmount() + ")";
                }
            }
            tvTwaimJ.setVisibility(View.VISIBLE);
            cbarcode.setVisibility(View.VISIBLE);
            cbarcode.setText(showJBarcode);
        }

        if (xAlias == null || xAlias.equals("")) {
            tvTwaimX.setVisibility(View.GONE);
            cbarcodeX.setVisibility(View.GONE);
            base1 = 0;
        } else {
            tvTwaimX.setText("商品条码(" + xAlias + "):");
            String showXBarcode = "";
            skip_code = xInfoArrayList.get(0).getBarcode();
            for (i = 0; i < xInfoArrayList.size(); i++) {
                if (xInfoArrayList.size() == 1) {
                    showXBarcode = xInfoArrayList.get(i).getBarcode() + "(" + xInfoArrayList.get(i).getAmount() + ")";
                } else if (xInfoArrayList.size() > 1 && i != xInfoArrayList.size() - 1) {
                    showXBarcode = showXBarcode + xInfoArrayList.get(i).getBarcode() + "(" + xInfoArrayList.get(i).getAmount() + ")" + "\n";
                } else if (xInfoArrayList.size() > 1 && i == xInfoArrayList.size() - 1) {
                    showXBarcode = showXBarcode + xInfoArrayList.get(i).getBarcode() + "(" + xInfoArrayList.get(i).getAmount() + ")";
                }
            }
            tvTwaimX.setVisibility(View.VISIBLE);
            cbarcodeX.setVisibility(View.VISIBLE);
            cbarcodeX.setText(showXBarcode);
            // base1 is the pack size of the first X barcode; getTotalText4Show uses it as the box
            // size, and 0 means no boxes.
            base1 = Integer.parseInt(xInfoArrayList.get(0).getAmount());
        }

        if (tAlias == null || tAlias.equals("")) {
            tvTwaimT.setVisibility(View.GONE);
            cbarcodeT.setVisibility(View.GONE);
            base2 = 0;
        } else {
            tvTwaimT.setText("商品条码(" + tAlias + "):");
            String showTBarcode = "";
            for (i = 0; i < tInfoArrayList.size(); i++) {
                if (tInfoArrayList.size() == 1) {
                    showTBarcode = tInfoArrayList.get(i).getBarcode() + "(" + tInfoArrayList.get(i).getAmount() + ")";
                } else if (tInfoArrayList.size() > 1 && i != tInfoArrayList.size() - 1) {
                    showTBarcode = showTBarcode + tInfoArrayList.get(i).getBarcode() + "(" + tInfoArrayList.get(i).getAmount() + ")" + "\n";
                } else if (tInfoArrayList.size() > 1 && i == tInfoArrayList.size() - 1) {
                    showTBarcode = showTBarcode + tInfoArrayList.get(i).getBarcode() + "(" + tInfoArrayList.get(i).getAmount() + ")";
                }
            }
            tvTwaimT.setVisibility(View.VISIBLE);
            cbarcodeT.setVisibility(View.VISIBLE);
            cbarcodeT.setText(showTBarcode);
            // base2 is the pack size of the first T barcode, used as the pallet size.
            base2 = Integer.parseInt(tInfoArrayList.get(0).getAmount());
        }

        shortname.setText(task_c.getShortname());
        fromitemcode.setText(task_c.getFromitemcode());
        // Focus goes to the first field the operator has to fill: location, then the goods field
        // in counted mode with the count reset to 0, else the goods field.
        if (checkbarcode) {
            Tools.getFocus(fromitemcode_e);
        }else if(bqxl){
            amount_e.setText("0");
            tvUnitCount.setText("");
            if(!checkbarcode){
                cbarcode_e.setEnabled(true);
                Tools.getFocus(cbarcode_e);
            }
        } else {
            Tools.getFocus(cbarcode_e);
        }

        // All callers pass the field task, so task and pOrder are the same order; with amount "30"
        // and done "6" the remaining 24 shows as 24 plus its breakdown, e.g. 2 boxes when base1 is
        // 12.
        if (task.getTasks().get(0).getCarry() == null || task.getTasks().get(0).getCarry() == 1) {
            Integer n1 = Integer.valueOf(task.getAmount()) - Integer.valueOf(task.getDoneamount());
            amount.setText(n1 + getTotalText4Show(n1));
        } else {
            BigDecimal n1 = new BigDecimal(task.getAmount()).subtract(new BigDecimal(task.getDoneamount()));
            amount.setText(n1 +  (StringUtils.isNotEmpty(task.getTasks().get(0).getJalias()) ? task.getTasks().get(0).getJalias() : "个"));
        }

        cname.setText(task_c.getCname());
        pres.setText(task_c.getPres());

        // Date and attribute rows are hidden when the value is empty or the literal text "null".
        if (task_c.getProduceddate().equals("") || task_c.getProduceddate().equals("null")) {
            produced_date_t.setVisibility(View.GONE);
        } else {
            produced_date_t.setVisibility(View.VISIBLE);
            produced_date.setText(task_c.getProduceddate());
        }

        if (task_c.getExpirationdate().equals("") || task_c.getExpirationdate().equals("null")) {
            expiration_date_t.setVisibility(View.GONE);
        } else {
            expiration_date_t.setVisibility(View.VISIBLE);
            expiration_date.setText(task_c.getExpirationdate());
        }

        if (task_c.getIndate().equals("") || task_c.getIndate().equals("null")) {
            in_date_t.setVisibility(View.GONE);
        } else {
            in_date_t.setVisibility(View.VISIBLE);
            in_date.setText(task_c.getIndate());
        }

        if (task_c.getAttr1().equals("") || task_c.getAttr1().equals("null")) {
            attr1_t.setVisibility(View.GONE);
        } else {
            attr1_t.setVisibility(View.VISIBLE);
            attr1.setText(task_c.getAttr1());
        }

        if (task_c.getAttr2().equals("") || task_c.getAttr2().equals("null")) {
            attr2_t.setVisibility(View.GONE);
        } else {
            attr2_t.setVisibility(View.VISIBLE);
            attr2.setText(task_c.getAttr2());
        }

        if (task_c.getAttr3().equals("") || task_c.getAttr3().equals("null")) {
            attr3_t.setVisibility(View.GONE);
        } else {
            attr3_t.setVisibility(View.VISIBLE);
            attr3.setText(task_c.getAttr3());
        }

        if (task_c.getAttr4().equals("") || task_c.getAttr4().equals("null")) {
            attr4_t.setVisibility(View.GONE);
        } else {
            attr4_t.setVisibility(View.VISIBLE);
            attr4.setText(task_c.getAttr4());
        }

        if (task_c.getAttr5().equals("") || task_c.getAttr5().equals("null")) {
            attr5_t.setVisibility(View.GONE);
        } else {
            attr5_t.setVisibility(View.VISIBLE);
            attr5.setText(task_c.getAttr5());
        }

        if (task_c.getAttr6().equals("") || task_c.getAttr6().equals("null")) {
            attr6_t.setVisibility(View.GONE);
        } else {
            attr6_t.setVisibility(View.VISIBLE);
            attr6.setText(task_c.getAttr6());
        }

        if (task_c.getAttr7().equals("") || task_c.getAttr7().equals("null")) {
            attr7_t.setVisibility(View.GONE);
        } else {
            attr7_t.setVisibility(View.VISIBLE);
            attr7.setText(task_c.getAttr7());
        }

        if (task_c.getAttr8().equals("") || task_c.getAttr8().equals("null")) {
            attr8_t.setVisibility(View.GONE);
        } else {
            attr8_t.setVisibility(View.VISIBLE);
            attr8.setText(task_c.getAttr8());
        }
        // The colored basket text and the button labels below are built from the same list, so
        // their order matches lvalue.
        StringFormatUtil strU = new StringFormatUtil(this);
        ArrayList<TextColorModel> list = new ArrayList<>();
        Tasks4BJXJPacking tSelect;
        speakText = "";
        ArrayList<Tasks4BJXJPacking> tasks_sel = pOrder.getTasks();
        // Orders baskets by their numeric value, so basket "3" comes before "12"; basket values
        // must be integer strings.
        Collections.sort(tasks_sel, new SortByBasket());
        ArrayList<Tasks4BJXJPacking> tasksForShow = new ArrayList<>();
        // Merges rows that belong to the same basket and goods batch: for each unfinished task,
        // later tasks with the same dispatch code, outer id, location, dates and attributes are
        // folded into it and flagged for removal.
        for (i = 0; i < tasks_sel.size(); i++) {
            Tasks4BJXJPacking template = tasks_sel.get(i);
            //当前任务已完成，不显示
            if(template.getAmount().equals(template.getDoneamount())){
                continue;
            }
            // Only later tasks are compared, so the earliest task of a group keeps the merged
            // total and the others are flagged.
            for (int j = i + 1; j < tasks_sel.size(); j++) {
                if (tasks_sel.get(i).getDispatchcode().equals(tasks_sel.get(j).getDispatchcode())
                        && tasks_sel.get(i).getOuterid().equals(tasks_sel.get(j).getOuterid())
                        && tasks_sel.get(i).getFromitemcode().equals(tasks_sel.get(j).getFromitemcode())
                        && tasks_sel.get(i).getExpirationdate().equals(tasks_sel.get(j).getExpirationdate())
                        && tasks_sel.get(i).getIndate().equals(tasks_sel.get(j).getIndate())
                        && tasks_sel.get(i).getProduceddate().equals(tasks_sel.get(j).getProduceddate())
                        && tasks_sel.get(i).getAttr1().equals(tasks_sel.get(j).getAttr1())
                        && tasks_sel.get(i).getAttr2().equals(tasks_sel.get(j).getAttr2())
                        && tasks_sel.get(i).getAttr3().equals(tasks_sel.get(j).getAttr3())
                        && tasks_sel.get(i).getAttr4().equals(tasks_sel.get(j).getAttr4())
                        && tasks_sel.get(i).getAttr5().equals(tasks_sel.get(j).getAttr5())
                        && tasks_sel.get(i).getAttr6().equals(tasks_sel.get(j).getAttr6())
                        && tasks_sel.get(i).getAttr7().equals(tasks_sel.get(j).getAttr7())
                        && tasks_sel.get(i).getAttr8().equals(tasks_sel.get(j).getAttr8())
                ) {
                    // Task A amount 5 done 0 and a matching task B amount 4 done 1 give A an
                    // amount of 5 + 4 - 1 = 8; B's dispatch code becomes "empty", which also
                    // changes B inside the order object.
                    tasks_sel.get(j).setDispatchcode("empty");
                    //只累加没完成的任务
                    if (!tasks_sel.get(j).getAmount().equals(tasks_sel.get(j).getDoneamount()))
                        template.setAmount(new BigDecimal(template.getAmount()).add(new BigDecimal(tasks_sel.get(j).getAmount()))
                                .subtract(new BigDecimal(tasks_sel.get(j).getDoneamount())).toPlainString());
                }
            }
            // Merged-away tasks are still added here when the outer loop reaches them, and the
            // iterator below removes them by their "empty" dispatch code.
            tasksForShow.add(template);
        }
        //删除重复值
        Iterator<Tasks4BJXJPacking> iterator = tasksForShow.iterator();
        while (iterator.hasNext()) {
            tSelect = iterator.next();
            if (tSelect.getDispatchcode().equals("empty")) {
                iterator.remove();
            }
        }
        // lvalue is rebuilt in the same order as the colored text list, so basket button K and
        // lvalue entry K-1 always describe the same row.
        lvalue = new ArrayList<>();
        for (Tasks4BJXJPacking tSelect1 : tasksForShow) {
            //只显示没完成的篮位
            if (!tSelect1.getAmount().equals(tSelect1.getDoneamount())) {
                Map<String,String> map = new HashMap<>();
                map.put("taskdid",tSelect1.getTaskdid());
                map.put("basket",tSelect1.getBasket());
                map.put("ordercode",tSelect1.getOrdercode());
                map.put("buyer",tSelect1.getBuyer());
                // The printed barcode is the first of the row's comma-separated goods barcodes.
                map.put("barcode",tSelect1.getCbarcode().split(",")[0]);
                // The weight text drops trailing zeros, so "8.00" becomes "8".
                map.put("weight",new BigDecimal(tSelect1.getAmount()).stripTrailingZeros().toPlainString());
                lvalue.add(map);
                System.out.println("select:" + tSelect1.toString() + ";\n");
                TextColorModel textColor = new TextColorModel();
                textColor.setColor(R.color.green);
                textColor.setWholeStr(tSelect1.getBasket() + "-(" + new BigDecimal(tSelect1.getAmount()).stripTrailingZeros().toPlainString() + ") ");
                textColor.setHighlightStr(tSelect1.getBasket());
                list.add(textColor);
                speakText += tSelect1.getBasket() + "号篮" + new BigDecimal(tSelect1.getAmount()).stripTrailingZeros().toPlainString() + "个，";
            }
        }
        // setButtonLabel first hides all 105 buttons and then shows one per row.
        basket.setText(strU.fillColor(list));
        setButtonLabel(PackingBJActivity.this, list);
        // With every check switched off nothing will be scanned, so the basket list is spoken two
        // seconds after rendering on a background thread.
        if(!checkbarcode && !checkcbarcode && !bqxl){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        mTextToSpeech.speak(speakText, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        next_goods_l.setVisibility(View.GONE);
        next_context.setVisibility(View.GONE);
        // For a single-task order, the order is marked completed only while getOrder runs, so that
        // getOrder looks past it, then restored.
        if(pOrder.getTasks().size() == 1){
            pOrder.setCompleted(true);
            HashMap<String,Object> back = getOrder(pOrderList,pOrder);
            pOrder.setCompleted(false);
            if((Boolean)back.get("have")){
                packingOrder4 nextOrder = (packingOrder4)back.get("nextData");
                if(nextOrder.getTasks().size() == 1){
                    Tasks4BJXJPacking nextGoods = nextOrder.getTasks().get(0);
                    // When the next order is also a single task in the same basket, the current
                    // basket turns red and the next goods and quantity are shown, so the operator
                    // can keep the basket open.
                    if(nextGoods.getBasket().equals(task_c.getBasket())){
                        list.get(0).setColor(R.color.red);
                        basket.setText(strU.fillColor(list));
                        next_goods_l.setVisibility(View.VISIBLE);
                        next_context.setVisibility(View.VISIBLE);
                        next_goodsbarcode.setText(nextGoods.getFromitemcode() + "  (" + nextGoods.getAmount() + ")");
                        next_goodsname.setText(getString(R.string.text_goods_name_) + nextGoods.getShortname());
                    }
                }
            }
        }



    }

    /**
     * Resets basket1 to basket105 to hidden gray buttons labelled with their slot number; the ids
     * are resolved by name at run time, so the layout must define all 105.
     */
    private void setDefautButtonLabel(Context context) {
        for (int i = 1; i <= 105; i++) {
            Button basketN = (Button) findViewById(getResources().getIdentifier("basket" + i, "id", getPackageName()));
            setButtonGone(basketN, "篮位" + i);
        }
    }

    /**
     * Shows one button per entry of list, labelled with that row's basket and quantity text.
     */
    private void setButtonLabel(Context context, ArrayList<TextColorModel> list) {
        setDefautButtonLabel(context);
        for (int i = 1; i <= list.size(); i++) {
            Button basketN = (Button) findViewById(getResources().getIdentifier("basket" + i, "id", getPackageName()));
            // The null check skips any button number with no matching view, which happens when
            // there are more rows than buttons.
            if (basketN != null) {
                setButtonVisible(basketN, list.get(i - 1).getWholeStr());
            }
        }

    }

    /**
     * Each visible button gets a fresh onclick listener and the normal background.
     */
    private void setButtonVisible(Button b, String a) {
        b.setText(a);
        b.setOnClickListener(new onclick());
        b.setVisibility(View.VISIBLE);
        b.setBackground(getResources().getDrawable(R.drawable.corner_background_button_mian));
    }

    /**
     * Hidden buttons get the gray background, so a button reused for a later order starts without
     * the green printed color.
     */
    private void setButtonGone(Button b, String a) {
        b.setText(a);
        b.setVisibility(View.GONE);
        b.setBackground(getResources().getDrawable(R.drawable.corner_background_button_gray));
    }

    /**
     * Marks the row with this taskdid as printed (green key and green button), then completes the
     * order once every row is green.
     */
    private void setButtonLabelColor(Context context,String taskdid) {
        for (int i = 1; i <= lvalue.size(); i++) {
            if(lvalue.get(i-1).get("taskdid").equals(taskdid)){
                Button basketN = (Button) findViewById(getResources().getIdentifier("basket" + i, "id", getPackageName()));
                lvalue.get(i - 1).put("color","green");
                basketN.setBackground(context.getResources().getDrawable(R.drawable.corner_background_button_green));
            }
        }
        // Counts printed rows; with 3 rows and the third one just printed, 3 equals lvalue.size()
        // and completeTaskd runs without a tap.
        Integer doneamount = 0;
        for(Map<String,String> map : lvalue){
            if(map.containsKey("color") && map.get("color").equals("green")){
                doneamount = doneamount + 1;
            }
        }
        if(doneamount == lvalue.size()){
            completeTaskd();
        }
    }

    /**
     * Comparator used by setData to sort an order's tasks by basket number.
     */
    class SortByBasket implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Tasks4BJXJPacking s1 = (Tasks4BJXJPacking) o1;
            Tasks4BJXJPacking s2 = (Tasks4BJXJPacking) o2;

            // Parses both baskets as integers; "12" against "3" returns 1, so "3" sorts first.
            return Integer.valueOf(s1.getBasket()) > Integer.valueOf(s2.getBasket()) ? 1 : -1;
        }
    }

    /***
     * 打包完成后弹出确认框
     *
     * @param message
     */
    private void packingFinish2(String message) {
        // Final dialog after the whole job is done: it shows the result message, takes a scanned
        // printer id for automatic printing, and its submit button either returns to the caller's
        // screen or starts the batch print.
        alertDialog = new AlertDialog.Builder(PackingBJActivity.this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        //清除输入框不可获得焦点的属性
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //设置,保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The flags are cleared before the content is set, so the print field can take focus and
        // open the soft keyboard.
        window.setContentView(R.layout.goods_confirm2);
        WindowManager.LayoutParams lp = window.getAttributes();
        //窗口透明度
        lp.alpha = 1.0f;
        //背景变暗
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Button submit = (Button) window.findViewById(R.id.submit);
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        tv_number.setText(message);
        // A scanned or typed printer id followed by Enter submits an automatic print task for
        // waveId; the field is cleared so the next id can be entered.
        etPrintNumber = (EditText) window.findViewById(R.id.et_print_number);
        etPrintNumber.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etPrintNumber, 1);
        etPrintNumber.setOnKeyListener(new OnSingleKeyEnterListener() {
            @Override
            public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
                if (null != event
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Empty or blank input only shows a hint; no request is sent.
                    if (etPrintNumber.getText() != null && !etPrintNumber.getText().toString().trim().equals("")) {
                        String printId = etPrintNumber.getText().toString().trim();
                        etPrintNumber.setText("");
                        System.out.println("打印机（referid）：" + printId + ",waveid:" + waveId);
                        // This loading dialog is removed by addAutoPrintTaskHandler when the reply
                        // arrives.
                        loadingDialog = Loading.alertDialogCenter(PackingBJActivity.this);
                        addAutoPrintTaskServer = new AddAutoPrintTaskServer();
                        addAutoPrintTaskServer.addAutoPrintTask(PackingBJActivity.this, addAutoPrintTaskHandler, waveId, printId);
                    } else {
                        ToastUtil.toastCenter(PackingBJActivity.this, "请扫码或输入打印!");
                    }
                    return true;
                }
                return false;
            }

        });
        //按钮点击事件
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a print configuration the screen is left directly, to a screen chosen by
                // from; with one, getPrintingInfo runs and handler4PrintDialog leaves the screen
                // after the print result.
                String from = intent.getStringExtra("from");
                if(!PrintConfigUtil.load(PackingBJActivity.this)){
                    if(from.equals("r")) {
                        RedirectUtil.redirect(PackingBJActivity.this, TaskPackingActivity.class, true);
                    }else if(from.equals("z")){
                        RedirectUtil.redirect(PackingBJActivity.this, DefinedPackingOrderActivity.class, true);
                    }else if(from.equals("t")){
                        RedirectUtil.redirect(PackingBJActivity.this, PickUpTruckPackingActivity.class, true);
                    }
                }else{
                    getPrintingInfo();
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 获取打印信息
     */
    private void getPrintingInfo() {
        // Runs the blocking HTTP request off the main thread and then posts simpleCode to
        // handler4PrintDialog, which updates the UI on its own thread.
        new Thread() {
            @Override
            public void run() {
                networkRequest();
                // msg.what carries the code set by networkRequest, or the previous value if the
                // request threw before setting it.
                Message msg = new Message();
                msg.what = simpleCode;
                handler4PrintDialog.sendMessage(msg);
            }
        }.start();
    }


    /**
     * 进行网络请求
     */
    private void networkRequest() {
        // Posts the batch print request to the configured print service with 3-second connect and
        // read timeouts; a 200 status sets simpleCode to 1 and logs the reply json, any other
        // status sets 0, and exceptions are only printed.
        try {
            String urlString = "http://" + PrintConfigUtil.loadSocket(this) + "/wifiprintcomond";
            System.out.println("当前的url为"+urlString);
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置连接超时和读取超时的时间
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            //设置请求方法
            connection.setRequestMethod("POST");
            //设置输入输出流
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //设置请求头，并连接
            connection.setRequestProperty("Content-Type","application/json");
            //设置网络连接
            connection.connect();
            //设置请求响应体
            templateId = PrintConfigUtil.loadConfigID(PackingBJActivity.this);
            // Template, staff and warehouse ids are read from the print configuration at the
            // moment of printing.
            staffId = PrintConfigUtil.loadStaffID(PackingBJActivity.this);
            warehouseId = PrintConfigUtil.loadWareHouseID(PackingBJActivity.this);
            // outstockIds is inserted as raw JSON, so it must already be an array text; with
            // template T, ids ["A","B"], staff S and warehouse W the body is
            // {"templateid":"T","outstockids":["A","B"],"type":"order","staffid":"S","warehouseid":"W"}.
            String body = "{\"templateid\":\"" + templateId +
                    "\",\"outstockids\":" + outstockIds
                    + ",\"type\":\"order\"," + "\"staffid\":" + "\"" + staffId + "\"" + "," + "\"warehouseid\":" + "\"" + warehouseId + "\"" + "}";
            System.out.println("打印请求体"+body);
            //获取输出流写入请求
            BufferedWriter writer = new BufferedWriter (new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
            writer.write(body);
            writer.close();
            //获取响应状态码
            int responseCode = connection.getResponseCode();
            System.out.println("响应状态码为:" + responseCode);
            // Only the status code decides success; the reply body is read just for the log.
            if(responseCode == 200) {
                simpleCode = 1;
                InputStream inputStream = connection.getInputStream();
                Log.i("json",streamToJson(inputStream).toString());
            }
            else {
                simpleCode = 0;
            }
            connection.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 解析输入流，获取服务器返回的JSON
     */
    private org.json.JSONObject streamToJson(InputStream inputStream) throws Exception{
        // Reads the whole stream as UTF-8 and joins the lines without line breaks; text that is
        // not a JSON object makes the constructor throw, which networkRequest catches.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader (inputStream,"UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        String temp = null;
        while((temp=bufferedReader.readLine())!=null){
            stringBuilder.append(temp);
        }
        // Surrounding whitespace is trimmed before parsing.
        org.json.JSONObject json = new org.json.JSONObject(stringBuilder.toString().trim());
        return json;
    }

    /**
     * 解析JSON
     */
    private void parseJSONWithJSONObject(String jsonData){
        // Reads a JSON array of print results; for each element it stores err_code and sets
        // simpleCode from success, so the last element decides, and a missing key stops the loop
        // at that element.
        try{
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0;i < jsonArray.length();i++){
                org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                //获取响应操作码
                String err_code = jsonObject.getString("err_code");
                // Kept in a field so the last error code is still available after the loop.
                responseCodeFromHttpPost  = err_code;
                //获取响应字符串
                String message = jsonObject.getString("message");
                System.out.println("响应消息代码："+err_code+";消息"+message);
                //解析是否打印成功
                if(jsonObject.getBoolean("success"))simpleCode = 1;
                else simpleCode = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Chooses the next order after order: first an unfinished, unskipped order on the same
     * location, else the first unfinished unskipped order (nextBarcode), else one of the skipped
     * orders (jumpBarcode); have is false only when nothing unfinished remains.
     */
    private HashMap<String, Object> getOrder(ArrayList<packingOrder4> listOrder,packingOrder4 order){
        HashMap<String,Object> data = new HashMap<>();
        boolean have = false;
        boolean nextBarcode = false;
        boolean jumpBarcode = false;
        ArrayList<packingOrder4> doOrderList = new ArrayList<packingOrder4>();
        ArrayList<packingOrder4> jumpOrderList = new ArrayList<packingOrder4>();
        // For [A loc1 done, B loc2, C loc1] and order on loc1: A is skipped, B is collected, C
        // matches and is returned with both flags false, so the caller keeps the location scan.
        for (packingOrder4 pOrder : listOrder) {
            if(pOrder.isCompleted()){
                continue;
            }
            if(pOrder.isJump()){
                jumpOrderList.add(pOrder);
                continue;
            }
            doOrderList.add(pOrder);
            // The loop stops at the first same-location match, so doOrderList holds only the
            // orders seen before it.
            if(pOrder.getBarcode().equals(order.getBarcode())){
                data.put("nextData",pOrder);
                have = true;
                break;
            }
        }
        // Without a same-location match the first unskipped unfinished order wins, e.g. B above if
        // C did not exist.
        if(have == false){
            if(!doOrderList.isEmpty()){
                data.put("nextData",doOrderList.get(0));
                nextBarcode = true;
                have = true;
            }else{
                // Only skipped orders are left; all of them count as candidates again.
                if(!jumpOrderList.isEmpty()){
                    have = true;
                    for(packingOrder4 pOrderJ : jumpOrderList){
                        // Barcodes are compared with ==, which matches only when both refer to the
                        // same String object or are both null; the first pass looks for the same
                        // goods barcode at another location.
                        if(pOrderJ.getCbarcode() == order.getCbarcode()&& pOrderJ.getBarcode() != order.getBarcode()){
                            data.put("nextData",pOrderJ);
                            jumpBarcode = true;
                            break;
                        }
                    }
                    // The second pass takes the first skipped order that matches in neither
                    // barcode reference.
                    if(jumpBarcode == false){
                        for(packingOrder4 pOrderJ : jumpOrderList){
                            if(pOrderJ.getCbarcode() == order.getCbarcode() || pOrderJ.getBarcode() == order.getBarcode()){
                                continue;
                            }
                            data.put("nextData",pOrderJ);
                            jumpBarcode = true;
                            break;
                        }
                    }
                    // The fallback takes the first skipped order, which can be order itself when
                    // it is the only one left.
                    if(jumpBarcode == false){
                        data.put("nextData",jumpOrderList.get(0));
                        jumpBarcode = true;
                    }
                }
            }
        }
        // The three flags are always present in the map, so callers can unbox them without a null
        // check.
        data.put("have",have);
        data.put("nextBarcode",nextBarcode);
        data.put("jumpBarcode",jumpBarcode);
        return data;
    }

    /**
     * Resets the scan fields for the next order: next=true makes the location field scannable
     * again and locks the goods field until the location is accepted, next=false keeps the
     * accepted location and opens the goods field; the count always returns to 0.
     */
    private void initInput(boolean next){
        amount_l = (LinearLayout)findViewById(R.id.amount_l);
        // Field access follows the same flags initView used to decide which fields exist.
        if(checkbarcode && next){
            fromitemcode_e.setEnabled(true);
            fromitemcode_e.setText("");
            fromitemcode_e.requestFocus();
            if(checkcbarcode || bqxl){
                cbarcode_e.setEnabled(false);
            }
        }else if(checkcbarcode || bqxl) {
            // Without a location check, or when staying on the same location, goods scanning
            // starts at once.
            cbarcode_e.setEnabled(true);
        }
        if(checkcbarcode || bqxl){
            cbarcode_e.setText("");
        }
        if(bqxl){
            amount_e.setText("0");
            tvUnitCount.setText("");
        }
        // amount_j must be 0 again, otherwise the next scan would add to the previous order's
        // count.
        amount_j = 0;
    }

    /**
     * Asks whether to skip the current location; on confirm the order is marked as skipped, moved
     * to the end of the list and the next order is chosen by getOrder.
     */
    private void taskJump() {
        final AlertDialog alertDialogFinish = new AlertDialog.Builder(PackingBJActivity.this).create();
        alertDialogFinish.show();
        alertDialogFinish.setCancelable(false);
        Window window = alertDialogFinish.getWindow();
        window.setContentView(R.layout.goods_confirm);
        //设置alertDialog的宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        //窗口的透明度
        lp.alpha = 1.0f;
        // 背景变暗
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Button submit = (Button) window.findViewById(R.id.submit);
        String tipText = getString(R.string.packingXJ_skipStorageBin);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        cancel.setText(R.string.packingXJ_return);
        submit.setText(R.string.packingXJ_confirm);
        //设置点击事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogFinish.dismiss();
            }
        });
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        tv_number.setText(tipText);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the order as skipped keeps getOrder from choosing it while unskipped
                // orders remain.
                task.setJump(true);
                // Moving it to the end makes it the last candidate once only skipped orders are
                // left.
                pOrderList.remove(pOrderList.indexOf(task));
                pOrderList.add(task);
                HashMap<String, Object> is_next = getOrder(pOrderList, task);
                // If the skipped order is the only one left, getOrder returns it again and it is
                // shown once more.
                if ((Boolean) is_next.get("have")) {
                    task = (packingOrder4) is_next.get("nextData");
                    if ((Boolean) is_next.get("nextBarcode")) {
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_kuwei_all_packing_next), 500);
                        initInput(true);
                        setData(task);
                    } else if ((Boolean) is_next.get("jumpBarcode")) {
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_kuwei_all_packing_next), 500);
                        initInput(true);
                        setData(task);
                    } else {
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_kuwei_all_packing_next), 500);
                        initInput(false);
                        setData(task);
                    }
                } else {
                    ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.toast_all_goods_packing_complete), 500);
                    onBackPressed();
                }
                alertDialogFinish.dismiss();
            }
        });
    }

    /**
     * Sends the completion for the current order; with isUpdateOccupyingarea "1" it first queries
     * the pallet count, and the save reply later sends the completion, otherwise it sends the
     * completion at once and shows the loading dialog.
     */
    private void completeTaskd(){
        // A null value, before queryModeHandler has replied, takes the direct completion path.
        if("1".equals(isUpdateOccupyingarea)){
            jsonServer = new JsonBaseServer();
            JSONObject json = HttpTool.createRequest(PackingBJActivity.this);
            JSONObject data = new JSONObject();
            data.put("whitemid", whitemid);
            data.put("warehouseid", LoginSetInfoUtil.getSharedP(PackingBJActivity.this, "warehouseid"));
            data.put("clientid", clientid);
            json.put("data", data.toString());
            String url = "http://" + LoginSetInfoUtil.getIp(PackingBJActivity.this) + ":" + LoginSetInfoUtil.getPort(PackingBJActivity.this) + "/wms/pda/queryOccupyingArea";
            jsonServer.call(PackingBJActivity.this, queryOccupyingareaHandler, json.toString(), url, new CallBackForServer());
        }else{
            // The reply goes to handle_complete, which dismisses the loading dialog opened just
            // below.
            PackingCompleteTaskd4BJXJPackingServer completeServer = new PackingCompleteTaskd4BJXJPackingServer();
            completeServer.completeTesks(PackingBJActivity.this, handle_complete, task);
            if(alertDialogLonging == null) {
                alertDialogLonging = Loading.alertDialogCenter(PackingBJActivity.this);
            }else{
                if(!alertDialogLonging.isShowing()) alertDialogLonging.show();
            }
        }


    }

    /**
     * Opens a popup to type the count by hand; a valid number becomes both amount_j and the shown
     * count, a non-numeric one only shows a toast, and a null info opens nothing.
     */
    private void showEditDialogFragment(String info) {
        if(info != null){
            EditPopupsPacking editPopups = new EditPopupsPacking(info, new EditPopupsPacking.onEditFragmentClick() {
                @Override
                public void Click(String num) {
                    try{
                    amount_j = Integer.valueOf(num);
                    amount_e.setText(num);}
                    catch (NumberFormatException e){
                        ToastUtil.toastCenter(PackingBJActivity.this, getString(R.string.error_type_convert));
                        e.printStackTrace();
                    }
                }
            });
            editPopups.setCancelable(false);
            editPopups.show(getFragmentManager(), "EditPopupsPacking");
        }

    }

    /**
     * Plays the success or failure sound through Tools.
     */
    public void palyRaido(boolean isSuccessful) {
        Tools.palyRaido(this, isSuccessful);
    }

    /**
     * Shuts down the speech engine when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }

    }

    /**
     * Parses an integer and returns 0 with a toast when the text is not a number, so callers
     * cannot tell a typed 0 from invalid input.
     */
    private int parseInt(String str) {
        int returnInt = 0;
        try {
            returnInt = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            ToastUtil.toastCenter(this, getString(R.string.error_type_convert));
        }
        return returnInt;
    }
}
