/*
 * Screen that loads a packing task's outbound orders, lets the user pick one of two packing modes,
 * and can send the task's wave to a printer. onCreate takes the orders in one of three ways: a
 * serialized list in the intent, a lookup by task name, or a lookup by package code. The two
 * lookups answer through handle and handle_sendcode, which fill op_m and data_basket and enable
 * the next button. Printing first asks GetPrintStatusServer about the wave, then posts a JSON
 * request to the configured print host on a background thread and reports the result through
 * handler4PrintDialog.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.JhoutstocksListAdapter;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Jhoutstocks;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.GetJhOutstockByIdServer;
import com.veltania.barandroid.server.GetOutstockByDisServer;
import com.veltania.barandroid.server.GetPrintStatusServer;
import com.veltania.barandroid.server.PackingOrderListServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Views must exist before data and listeners are set up, so onCreate calls initView, then
 * initData, then initMainBtns. The next button stays disabled until an order list has been shown
 * and fillBasket has run.
 */
public class PackingOrderListActivity extends  Activity {
    private RelativeLayout back_to;
    private ImageView xianjian,bianjian;
    private ListView  list_packing_order;
    private Button next_to,print_to;
    /**
     * Orders currently listed. Null until a list arrives, which is why the print listener checks
     * it before reading element 0.
     */
    private ArrayList<Jhoutstocks> op_m;
    /**
     * Filled by fillBasket with dispatch codes and "waveid". The next button either replaces it
     * (xj) or adds its keys to it (bj) before it is handed to the next screen.
     */
    private Map<String, Object> data_basket;
    /**
     * waveid is set from the first order when print is tapped, and networkRequest later reads it
     * on a background thread.
     */
    private String task_packing_name,waveid,isSendcode;
    /**
     * Mutually exclusive packing-mode flags. At most one is true after any toggle, and next only
     * proceeds when one is set.
     */
    private boolean xj = false,bj = false;
    /**
     * Shared by the "already printed" confirmation and the print-failure retry dialog. Each new
     * dialog replaces the reference, so dismiss acts on the latest one.
     */
    private AlertDialog alertDialog;
    /**
     * Result of the last print request: 1 after an HTTP 200 response, otherwise 0. It is sent as
     * msg.what to handler4PrintDialog.
     */
    private int simpleCode;
    /**
     * Read from PrintConfigUtil on each request, only to build the print request body.
     */
    private String templateid,staffid,warehouseid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_packing_order_list);
        //添加activity到activity列表
        ExitApplication.getInstance().addActivity(PackingOrderListActivity.this);
        initView();
        initData();
        initMainBtns();
        GetJhOutstockByIdServer server = new GetJhOutstockByIdServer();
        Intent intent = getIntent();
        //已传入订单列表时直接展示
        if(intent.getSerializableExtra("Jhoutstocks")!=null){
            // With a serialized list there is no lookup, so the list is shown right away and next
            // is enabled without waiting for a handler.
            op_m = (ArrayList<Jhoutstocks>) intent.getSerializableExtra("Jhoutstocks");
            task_packing_name = intent.getStringExtra("task_packing_name");
            isSendcode = intent.getStringExtra("isSendcode");
            JhoutstocksListAdapter tp_adapter = new JhoutstocksListAdapter(PackingOrderListActivity.this, op_m);
            list_packing_order.setAdapter(tp_adapter);
            fillBasket();
            next_to.setEnabled(true);
        }
      else if(intent.getStringExtra("isTaskName")!=null){
            isSendcode = intent.getStringExtra("isSendcode");
            System.out.println(isSendcode);
            if (intent.getStringExtra("isTaskName").equals("true"))//执行任务查询
            {
                if(intent.getStringExtra("task_packing_name")!=null){
                    task_packing_name = intent.getStringExtra("task_packing_name");
                    server.findTesksOrder(PackingOrderListActivity.this, handle,task_packing_name);
                }
            }
            else    //根据包裹唯一码查询任务
            {
                if(intent.getStringExtra("task_packing_name")!=null){
                task_packing_name = intent.getStringExtra("task_packing_name");
                GetOutstockByDisServer getOutstockByDisServer = new GetOutstockByDisServer();
                // The package code goes in the last argument; the two nulls fill the other lookup
                // parameters.
                getOutstockByDisServer.findTesksOrder(PackingOrderListActivity.this, handle_sendcode,null,null,task_packing_name);
                 }
            }

        }
        else{
            // Neither extra was given, so there is nothing to show. onBackPressed is overridden to
            // redirect to TaskPackingActivity.
            ToastUtil.toastCenter(this,getString(R.string.error_data1));
            onBackPressed();
        }

    }

    /**
     * Answers the task-name lookup. Code 19 carries the raw result, which
     * PackingOrderListServer.oPList turns into orders.
     */
    private Handler handle = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 19:
                    PackingOrderListServer op_server = new PackingOrderListServer();
                    // Copies oPList's result into a new ArrayList so that op_m has its declared
                    // type.
                    op_m = new ArrayList(op_server.oPList(msg.obj));
                    JhoutstocksListAdapter tp_adapter = new JhoutstocksListAdapter(PackingOrderListActivity.this, op_m);
                    list_packing_order.setAdapter(tp_adapter);
                    fillBasket();
                    next_to.setEnabled(true);
                    break;
                case 3:
                    ToastUtil.toastCenter(PackingOrderListActivity.this,msg.obj.toString());
                    // Unlike handle_sendcode, a failed task-name lookup leaves the screen after
                    // the toast.
                    onBackPressed();
                    break;
                case 21:
                    ToastUtil.toastCenter(PackingOrderListActivity.this,(String)msg.obj);
                    break;
            }
        }
    };

    /**
     * Answers the package-code lookup. Unlike the task-name handler, code 3 only shows a toast and
     * stays on this screen.
     */
    private Handler handle_sendcode = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 19:
                    PackingOrderListServer op_server = new PackingOrderListServer();
                    // Assigned directly, without the copy that handle makes.
                    op_m = op_server.oPList(msg.obj);
                    JhoutstocksListAdapter tp_adapter = new JhoutstocksListAdapter(PackingOrderListActivity.this, op_m);
                    list_packing_order.setAdapter(tp_adapter);
                    fillBasket();
                    next_to.setEnabled(true);
                    break;
                case 3:
                    ToastUtil.toastCenter(PackingOrderListActivity.this,getString(R.string.not_taskpacking_order));

                    break;
                case 16:
                    ToastUtil.toastCenter(PackingOrderListActivity.this,(String) msg.obj);
                    break;
                case 21:
                    ToastUtil.toastCenter(PackingOrderListActivity.this,(String)msg.obj);
                    break;
            }
        }
    };

    /**
     * data_basket maps each dispatch code to its 1-based position as a string. With three orders,
     * the second one's dispatch code maps to "2". "waveid" is overwritten on each pass, so the last
     * order's wave id is the one left in the map.
     */
    private void fillBasket() {
        data_basket = new HashMap();
        // Runs from 1 to size inclusive so each value is a 1-based position, while get(i-1) reads
        // the matching element.
        for(int i=1 ; i<= op_m.size() ; i++  ){
            data_basket.put(op_m.get(i-1).getDispatchcode(), ""+i);
            data_basket.put("waveid", op_m.get(i-1).getWaveinfoid());
        }
    }

    private void initView() {
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        xianjian = (ImageView)findViewById(R.id.xianjian);
        bianjian = (ImageView)findViewById(R.id.bianjian);
        list_packing_order = (ListView) findViewById(R.id.list_packing_order);
        next_to = (Button) findViewById(R.id.next_to);
        // Both action buttons start disabled. Next is enabled once orders load; print is enabled
        // in initData, depending on the print configuration.
        next_to.setEnabled(false);
        print_to = (Button)findViewById(R.id.print_to);
        print_to.setEnabled(false);
    }

    private  void initData(){
        // load2 decides both the print button's look and whether it is enabled. When it returns
        // false, print stays gray and disabled.
        if(PrintConfigUtil.load2(this)){
            print_to.setBackgroundResource(R.drawable.corner_background_button_mian);
        }else {
            print_to.setBackgroundResource(R.drawable.corner_background_button_gray);
        }
        print_to.setEnabled(PrintConfigUtil.load2(this));
        //************获取拆分方式，已进入该界面时，某种拆分方式已选择********************
        String pWay = getIntent().getStringExtra("packingWay");
        // A preset "xj" or "bj" mode selects that toggle and locks both. Any other value, or none,
        // leaves both unselected for the user to choose.
        if(pWay!=null && !pWay.equals("")){
            if(pWay.equals("xj")){//线键拆分
                xj = true;
                xianjian.setImageResource(R.drawable.select_all);
                bianjian.setImageResource(R.drawable.select_off);
                // Disabled views do not deliver clicks, so the toggle listeners in initMainBtns
                // cannot change a preset mode.
                xianjian.setEnabled(false);
                bianjian.setEnabled(false);
                next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
            }else if(pWay.equals("bj")){//扫码拆分
                bj = true;
                xianjian.setImageResource(R.drawable.select_off);
                bianjian.setImageResource(R.drawable.select_all);
                xianjian.setEnabled(false);
                bianjian.setEnabled(false);
                next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
            }
        }
    }

    private void initMainBtns() {
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Same destination as onBackPressed, so the on-screen back control and the system
                // back key behave alike.
                RedirectUtil.redirect(PackingOrderListActivity.this, TaskPackingActivity.class, true);
            }
        });

        xianjian.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Tapping an unselected toggle selects it and clears the other. Tapping it again
                // clears it and grays next. For example, xj on then bj tapped leaves xj false and
                // bj true.
                if(xj == false) {
                    xianjian.setImageResource(R.drawable.select_all);
                    bianjian.setImageResource(R.drawable.select_off);
                    xj = true;
                    bj = false;
                    next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
                }else{
                    xianjian.setImageResource(R.drawable.select_off);
                    xj = false;
                    next_to.setBackgroundResource(R.drawable.corner_background_button_gray);
                }
            }
        });
        bianjian.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                if (bj==false) {
                    bianjian.setImageResource(R.drawable.select_all);
                    xianjian.setImageResource(R.drawable.select_off);
                    bj = true;
                    xj = false;
                    next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
                }else{
                    bianjian.setImageResource(R.drawable.select_off);
                    bj = false;
                    next_to.setBackgroundResource(R.drawable.corner_background_button_gray);
                }
            }
        });
        next_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Passed on unchanged so the next screen knows which lookup produced these orders.
                String isTaskName = getIntent().getStringExtra("isTaskName");
                if (xj == true) {
                    // The xj path starts from a new map, so dispatch-code positions and "waveid"
                    // from fillBasket are not sent.
                    data_basket = new HashMap();
                    data_basket.put("task_packing_name", task_packing_name);
                    data_basket.put("from", "r");
                    data_basket.put("isTaskName",isTaskName);
                    data_basket.put("isSendcode",isSendcode);
                    // Wraps each order id in a tag. Ids 5 and 7 give
                    // "<id><outstockid>5</outstockid><outstockid>7</outstockid></id>". An empty
                    // op_m gives "<id></id>".
                    String ids = "";
                    for(Jhoutstocks jt : op_m){
                        ids += "<outstockid>" + jt.getId() + "</outstockid>";
                    }
                    ids =  "<id>" + ids + "</id>";
                    data_basket.put("id", ids);
                    RedirectUtil.redirect(PackingOrderListActivity.this, PackingXJActivity.class, data_basket, true);
                } else if (bj==true){
                    // The bj path keeps the map built by fillBasket, so the target screen also
                    // gets each dispatch code's position and "waveid" alongside these keys.
                    data_basket.put("task_packing_name", task_packing_name);
                    data_basket.put("isTaskName",isTaskName);
                    data_basket.put("isSendcode",isSendcode);
                    String ids = "";
                    for(Jhoutstocks jt : op_m){
                        ids += "<outstockid>" + jt.getId() + "</outstockid>";
                    }
                    ids =  "<id>" + ids + "</id>";
                    data_basket.put("from", "r");
                    data_basket.put("id", ids);
                    System.out.println("devuser data_basket" + String.valueOf(data_basket));
                    RedirectUtil.redirect(PackingOrderListActivity.this, PackingBJActivity.class, data_basket,true);
                }
                else{
                    ToastUtil.toastCenter(PackingOrderListActivity.this,getString(R.string.toast_select_packing_way));
                            }
            }
        });
        print_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Guards the get(0) below, which would throw on an empty list.
                if (op_m == null || op_m.isEmpty()) {
                    return;
                }
                GetPrintStatusServer server = new GetPrintStatusServer();
                // Only the first order's wave is checked and printed, which assumes all listed
                // orders share one wave.
                waveid = op_m.get(0).getWaveinfoid();
                server.getPrintStatusByWaveId(PackingOrderListActivity.this, isPrintedHandler, waveid);

            }
        });
    }

    /**
     * Answers the print-status query. On code 19, msg.obj "1" asks for confirmation before
     * resending, "-1" sends straight away, and any other value is shown as a message.
     */
    private Handler isPrintedHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    //请求失败
                    ToastUtil.toastCenter(PackingOrderListActivity.this, String.valueOf(msg.obj));
                    break;
                case 19:
                    //已打印
                    if (msg.obj.equals("1")) {
                        alertDialog = new AlertDialog.Builder(PackingOrderListActivity.this).create();

                        // setContentView comes after show() so that the custom layout replaces the
                        // content the AlertDialog sets up when first shown. setCancelable(false)
                        // forces a choice between the two buttons.
                        alertDialog.show();
                        alertDialog.setCancelable(false);

                        final Window window = alertDialog.getWindow();
                        final WindowManager.LayoutParams lp = window.getAttributes();
                        window.setContentView(R.layout.goods_confirm);

                        lp.alpha = 1.0f; // 透明度
                        lp.dimAmount = 0.4f; // 黑暗度
                        // Dims the screen behind to 40% and stretches the dialog to full width.
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

                        window.setAttributes(lp);
                        Button submit = (Button) window.findViewById(R.id.submit);
                        Button submitCancel = (Button) window.findViewById(R.id.cancel);
                        ((TextView)window.findViewById(R.id.tv_number)).setText("\u6ce2\u6b21\u5df2\u6253\u5370\u6216\u90e8\u5206\u6253\u5370\uff0c\u662f\u5426\u91cd\u65b0\u63d0\u4ea4\uff1f");
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming resends the print request. The dialog closes right
                                // away while the request runs on its own thread.
                                getPrintingInfo();
                                alertDialog.dismiss();
                            }
                        });

                        submitCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();

                            }
                        });
                    //未打印
                    } else if (msg.obj.equals("-1")) {
                        // An unprinted wave skips the confirmation.
                        getPrintingInfo();
                    } else {
                    //异常
                        ToastUtil.toastCenter(PackingOrderListActivity.this, String.valueOf(msg.obj));
                    }

                    break;


            }
        }
    };


    /**
     * Runs networkRequest on a new thread, because Android does not allow network I/O on the main
     * thread, and passes the outcome back to the main thread through handler4PrintDialog.
     */
    private void getPrintingInfo(){
        new Thread() {
            public void run() {
                networkRequest();
                Message msg = new Message();
                // simpleCode is reset to 0 by networkRequest and set to 1 only when HTTP 200 is
                // read.
                msg.what = simpleCode;
                handler4PrintDialog.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Blocking call that must run off the main thread. It only records success or failure in
     * simpleCode and returns nothing.
     */
    private void networkRequest() {
        // Reset first so that a thrown exception, such as a timeout or an unreachable host, leaves
        // 0 and is reported as a failure.
        simpleCode = 0;
        try {
            // loadSocket provides the host (and port, if stored) of the print service. The
            // endpoint path is fixed.
            String urlString = "http://" + PrintConfigUtil.loadSocket(this) + "/wifiprintcomond";
            System.out.println("\u5f53\u524d\u7684url\u4e3a" + urlString);
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Three-second connect and read limits keep a dead printer host from blocking the
            // worker thread for long.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();

            templateid = PrintConfigUtil.loadConfigID(this);
            staffid = PrintConfigUtil.loadStaffID(this);
            warehouseid = PrintConfigUtil.loadWareHouseID(this);

            // Built by string concatenation. With templateid T1, wave W9, staff S2 and warehouse
            // H3, the body is
            // {"templateid":"T1","waveinfoid":"W9","type":"wave","staffid":"S2","warehouseid":"H3"}.
            String body = "{\"templateid\":\"" + templateid + "\",\"waveinfoid\":\"" + waveid +"\",\"type\":\"wave\","
                    + "\"staffid\":\"" + staffid + "\",\"warehouseid\":\""+ warehouseid + "\"}";
            System.out.println("\u6253\u5370\u8bf7\u6c42\u4f53" + body);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(body);
            // Closing the writer finishes the request body before getResponseCode sends the
            // request and waits for the reply.
            writer.close();

            int responseCode = connection.getResponseCode();
            System.out.println("\u54cd\u5e94\u72b6\u6001\u7801\u4e3a:" + responseCode);
            if (responseCode == 200) {
                // Success is set before the body is parsed, so a 200 whose body is not a JSON
                // object still counts as success even though streamToJson throws.
                simpleCode = 1;
                InputStream inputStream = connection.getInputStream();
                // The parsed reply is only logged; nothing else reads it.
                Log.i("json", streamToJson(inputStream).toString());
            } else {
                simpleCode = 0;
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins all lines without separators, trims, and parses the result as one JSON object. A
     * non-object or empty body throws JSONException to the caller.
     */
    private JSONObject streamToJson(InputStream inputStream) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        String temp;
        while ((temp = bufferedReader.readLine()) != null) {
            stringBuilder.append(temp);
        }
        //trim()用于去除字符串首尾的空白字符
        JSONObject json = new JSONObject(stringBuilder.toString().trim());
        return json;
    }

    /**
     * msg.what 1 shows a confirmation toast for 2000 ms. Anything else opens a retry dialog whose
     * confirm button calls getPrintingInfo again, so the user can keep retrying until Cancel.
     */
    private Handler handler4PrintDialog = new MyHandler() {
        @Override
        public void Message(Message msg) {
            if (msg.what == 1) {
                System.out.println("\u6253\u5370\u6b63\u5e38,msg.what\u4e3a" + msg.what);
                System.out.println("\u6253\u5370\u6b63\u5e38\uff0csimpleCode\u4e3a" + simpleCode);
                ToastUtil.toastCenter(PackingOrderListActivity.this, "\u5df2\u63d0\u4ea4\u81f3\u5f85\u6253\u5370\u5217\u8868\uff0c\u8bf7\u6838\u5b9e\u6253\u5370\u72b6\u6001\u548c\u6570\u91cf", 2000);
            } else {
                System.out.println("\u6253\u5370\u5f02\u5e38,msg.what\u4e3a" + msg.what);
                System.out.println("\u6253\u5370\u5f02\u5e38\uff0csimpleCode\u4e3a" + simpleCode);
                // Same dialog setup as in isPrintedHandler, with a different prompt.
                alertDialog = new AlertDialog.Builder(PackingOrderListActivity.this).create();

                alertDialog.show();
                alertDialog.setCancelable(false);

                final Window window = alertDialog.getWindow();
                final WindowManager.LayoutParams lp = window.getAttributes();
                window.setContentView(R.layout.goods_confirm);

                lp.alpha = 1.0f; // 透明度
                lp.dimAmount = 0.4f; // 黑暗度
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;

                window.setAttributes(lp);
                Button submit = (Button) window.findViewById(R.id.submit);
                Button submitCancel = (Button) window.findViewById(R.id.cancel);
                ((TextView)window.findViewById(R.id.tv_number)).setText("\u6253\u5370\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001\uff1f");
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPrintingInfo();
                        alertDialog.dismiss();
                    }
                });

                submitCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });
            }
        }
    };
    @Override
    public void onBackPressed() {
        // Redirects to the task screen instead of the default finish, so the system back key and
        // onCreate's error path both end on TaskPackingActivity.
        RedirectUtil.redirect(this, TaskPackingActivity.class, true);
    }
}
