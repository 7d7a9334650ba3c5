/*
 * Runs one pick screen of a warehouse task. It loads the task details for the name and refercode
 * passed in the Intent, shows the first detail, and lets the user confirm location, barcode and
 * quantity before reporting that detail complete. Both server calls go through JsonBaseServer and
 * answer on a Handler: what 0 is success, and what 3 carries a JSON body whose message field is
 * shown as a toast. taskInfos holds the details still open and taskInfo holds the one on screen;
 * each success removes it and shows the next. Leaving the screen, by button, system back or
 * finishing the last detail, always goes through onBackPressed. The Enter-key listener moves focus
 * from location to barcode to quantity, but the finish button repeats every check on its own.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PackingCNActivity extends Activity {

    private RelativeLayout back_to;         //返回按钮
    private Button next;                    //挂起按钮
    private Button next_to;                 //下一步按钮
    /**
     * Typed pick location, compared with taskInfo.getFromitemcode() by both the Enter handler and
     * the finish button.
     */
    private EditText fromitemcode_e;        //拣货排须区
    private EditText cbarcode_e;              //商品条码输入
    /**
     * Quantity entered by the user; the finish button requires it to equal amount minus doneamount
     * of the current detail.
     */
    private TextView amount_e;

    private TextView shortname;             //零售名称
    private TextView cbarcode;              //商品条码
    private TextView pres;                  //规格
    private TextView cname;                 //生产企业
    private TextView produced_date;         //生产日期
    private TextView expiration_date;       //效期
    private TextView in_date;               //入库时间
    private TextView amount;                //任务数量
    private TextView fromitemcode;          //排须区
    private RelativeLayout preview_list;        //跳转预览
    private KeyboardView keyboard;              //键盘

    private LinearLayout mainLayout;            //键盘管理的View

    private String taskname;
    private String refercode;

    /**
     * Replaced with a fresh JsonBaseServer before each request in initData and completeTaskd.
     */
    private JsonBaseServer server;
    /**
     * Detail on screen; null until the first query answers, and afterwards always the head of
     * taskInfos.
     */
    private TaskInfo taskInfo;
    /**
     * Details still to pick for this task; completeTaskd's success branch removes one at a time
     * until the list is empty.
     */
    private List<TaskInfo> taskInfos;

    private AlertDialog alertDialogLonging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_packing_cn);
        ExitApplication.getInstance().addActivity(this);

        // Order matters: initView reads taskname and refercode, which initData sends, and binds
        // the view fields that initMainBtns and the listeners below use.
        initView();
        initData();
        initMainBtns();

        //布局单击事件
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Tapping the blank area of the layout hides both the system soft keyboard and the
                // custom KeyboardView.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                //隐藏自定义键盘
                keyboard.setVisibility(View.GONE);
            }
        });

        // The flag chooses whether the custom keyboard is used; each touch listener returns false,
        // so the EditText still handles the touch itself and takes focus.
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

    private void initView() {
        shortname = (TextView) findViewById(R.id.shortname);
        pres = (TextView) findViewById(R.id.pres);
        cname = (TextView) findViewById(R.id.cname);
        produced_date = (TextView) findViewById(R.id.produced_date);
        expiration_date = (TextView) findViewById(R.id.expiration_date);
        in_date = (TextView) findViewById(R.id.in_date);
        fromitemcode = (TextView) findViewById(R.id.fromitemcode);
        fromitemcode_e = (EditText) findViewById(R.id.fromitemcode_e);
        fromitemcode_e.setOnKeyListener(new onKey());
        cbarcode = (TextView) findViewById(R.id.cbarcode);
        cbarcode_e = (EditText) findViewById(R.id.cbarcode_e);
        cbarcode_e.setOnKeyListener(new onKey());
        amount = (TextView) findViewById(R.id.amount);
        amount_e = (TextView) findViewById(R.id.amount_e);
        preview_list = (RelativeLayout) findViewById(R.id.preview_list);
        preview_list.setEnabled(false);
        next = (Button) findViewById(R.id.next);
        next_to = (Button) findViewById(R.id.next_to);
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        Intent intent = this.getIntent();
        // These two extras are the keys of the detail query sent in initData.
        taskname = intent.getStringExtra("name");
        refercode = intent.getStringExtra("refercode");
    }

    private void initMainBtns() {

        //返回上一个Activity
        this.back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                onBackPressed();
            }
        });
        //完结
        this.next_to.setOnClickListener(new MultipleClickProcess(2000L) {
            @Override
            public void onLockClick(View v) {
                // Checks run in a fixed order (location filled, location matches, barcode filled,
                // barcode listed, quantity filled, quantity equals remaining), and the first
                // failure shows a toast and returns.
                String fc = fromitemcode_e.getText().toString();
                if (fc == null || fc.equals("")){
                    ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.toast_input_packing_kuwei));
                    return;
                }
                // The typed location must equal the task's fromitemcode exactly; taskInfo is null
                // until the detail query answers, so pressing this before then is rejected.
                if (taskInfo == null || !fc.equals(taskInfo.getFromitemcode())) {
                    ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.error_kuwei_and_packing_kuwei));
                    return;
                }

            //需要判断条码是否存在，是否相同货品，数量是否相同。
                List<String> list_barcode = Arrays.asList(taskInfo.getCbarcode().split(","));
                // l_c stays true until the typed barcode equals one entry of the comma-separated
                // cbarcode; for "690123,690456", either value passes, while "690123,690456" as a
                // whole does not.
                boolean l_c = true;
                String t_cc;
                String ccode = cbarcode_e.getText().toString();
                if (ccode == null || ccode.equals("")) {
                    ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.toast_input_goodsbar1));
                    return;
                }
                boolean postFlag = false;
                try {
                    Iterator it = list_barcode.iterator();
                    while (it.hasNext()) {
                        t_cc = (String) it.next();
                        if (ccode.equals(t_cc)){
                            String amt = amount_e.getText().toString();
                            // An empty quantity shows a toast and returns without sending
                            // completion.
                            if (amt == null || amt.equals("")){
                                ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.toast_input_packing_number));
                                return;
                            } else {
                                // Remaining quantity is amount minus doneamount; with amount 10
                                // and doneamount 4 only "6" passes, while input such as "abc"
                                // makes parseInt throw and lands in the catch below.
                                if (Integer.parseInt(amt) != taskInfo.getAmount() - taskInfo.getDoneamount()){
                                    ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.error_packing_number));
                                    return;
                                }
                                // Only sends the request; the fields stay filled until the
                                // completeTaskd handler reports success and setData clears them.
                                completeTaskd();
                                postFlag = true;
                            }
                            l_c = false;
                            break;
                        }
                    }
                    if(l_c){
                        // Unlike the Enter handler, this path leaves the wrong barcode in the
                        // field and only moves focus back to it.
                        Tools.getFocus(cbarcode_e);
                        ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.error_goodsbar_and_packing_goods));
                        return;
                    }
                    // Reached only after a barcode match; a checked quantity already set postFlag,
                    // so nothing is sent here a second time.
                    if (!postFlag){
                        completeTaskd();
                    }
                 }catch (NumberFormatException e) {
                    ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.error_type_convert));
                    return;
                }


            }
        });

        //挂起任务
        this.next.setOnClickListener(new MultipleClickProcess() {
            // The suspend button does nothing but show a not-supported toast.
            @Override
            public void onLockClick(View v) {
                //暂不支持任务挂起功能
                ToastUtil.toastCenter(PackingCNActivity.this, "暂不支持该功能!");
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(){

        server = new JsonBaseServer();
        // createRequest builds the common request envelope; the payload goes in its "data" field
        // as a JSON string rather than a nested object.
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        data.put("name", this.taskname);
        data.put("refercode", this.refercode);
        // Warehouse id comes from the values saved by LoginSetInfoUtil, so the query is scoped to
        // the warehouse chosen at login.
        data.put("warehouseid", LoginSetInfoUtil.getSharedP(PackingCNActivity.this, "warehouseid"));
        json.put("data", data.toString());
        // Server address is plain http built from the saved ip and port; completeTaskd builds its
        // URL the same way.
        String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this)
                + "/wms/pda/queryStoreProcessTaskDetails";
        // The reply is delivered as a Message to the getTaskDetails handler below.
        server.call(PackingCNActivity.this, getTaskDetails, json.toString(), url, new CallBackForServer());

    }

    /**
     * 任务详情
     */
    private Handler getTaskDetails = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // what 0 carries the raw JSON array text in msg.obj; what 3 carries an error body;
            // other codes are ignored.
            switch (msg.what) {
                case 0:
                    String result = (String)msg.obj;
                    // Fastjson fills TaskInfo through its setters by matching JSON keys to field
                    // names; only the first detail is shown, and the rest wait in taskInfos.
                    taskInfos = JSONArray.parseArray(result, TaskInfo.class);
                    taskInfo = taskInfos.get(0);
                    setData(taskInfo);
                    // Focus goes to the barcode field, although the location field is still empty
                    // and must be confirmed before the finish button accepts anything.
                    Tools.getFocus(cbarcode_e);
                    break;
                case 3:
                    ToastUtil.toastCenter(PackingCNActivity.this, (JSONObject.parseObject(String.valueOf(msg.obj))).getString("message"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据JSON设置布局
     * @param taskInfo
     */
    private void setData(TaskInfo taskInfo){
        shortname.setText(taskInfo.getShortname());
        pres.setText(taskInfo.getPres());
        cname.setText(taskInfo.getCname());
        produced_date.setText(taskInfo.getProduced_date());
        expiration_date.setText(taskInfo.getExpiration_date());
        in_date.setText(taskInfo.getIn_date());
        fromitemcode.setText(taskInfo.getFromitemcode());
        // Clears the typed location and re-enables the field, since a correct location entered
        // with Enter disables it; without this the next detail could not take a new location.
        fromitemcode_e.setText("");
        fromitemcode_e.setEnabled(true);
        cbarcode.setText(taskInfo.getCbarcode());
        this.cbarcode_e.setText("");
        // Shows the total amount, not the remaining one that the finish button checks against.
        amount.setText(taskInfo.getAmount().toString());
        this.amount_e.setText("");
    }

    /**
     * 任务完结
     */
    private void completeTaskd() {

        server = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        // Only taskdid is sent; the quantity checked on screen is not part of the request.
        data.put("taskdid", this.taskInfo.getTaskdid());
        json.put("data", data.toString());
        String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this)
                + "/wms/pda/completeStoreProcessTaskDetail";
        server.call(PackingCNActivity.this, completeTaskd, json.toString(), url, new CallBackForServer());
    }

    /**
     * 任务完结结果
     */
    private Handler completeTaskd = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    // TaskInfo does not override equals, so remove matches by identity; it works
                    // because taskInfo is the same object taken from taskInfos.
                    taskInfos.remove(taskInfo);
                    if (taskInfos.size() == 0) {
                        ToastUtil.toastCenter(PackingCNActivity.this, "拣货完成");
                        // After the last detail the screen leaves through the overridden
                        // onBackPressed.
                        onBackPressed();
                    } else {
                        // The next detail becomes current and setData resets all three inputs for
                        // it.
                        taskInfo = taskInfos.get(0);
                        setData(taskInfo);
                        ToastUtil.toastCenter(PackingCNActivity.this, "拣货成功");
                        Tools.getFocus(cbarcode_e);
                    }
                    break;
                case 3:
                    // Error replies leave taskInfo and the inputs unchanged, so the user can press
                    // finish again.
                    ToastUtil.toastCenter(PackingCNActivity.this, (JSONObject.parseObject(String.valueOf(msg.obj))).getString("message"));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Instead of only finishing, back starts a new TaskPackingCnActivity and then finishes
        // this one; the back button, the system back key and the last completion all take this
        // path.
        Intent intent = new Intent(PackingCNActivity.this, TaskPackingCnActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * JSON解析能力
     */
    public static class TaskInfo{
        /**
         * 任务明细编号
         */
        private String taskdid;
        /**
         * 单品ID
         */
        private String goodsid;
        /**
         * 箱号
         */
        private String outerid;
        /**
         * 零售名称
         */
        private String shortname;
        /**
         * 条码
         */
        private String cbarcode;
        /*规格*/
        private String pres;

        /*生产企业*/
        private String cname;

        /**
         * 生产日期
         */
        private String produced_date;

        /**
         * 有效期
         */
        private String expiration_date;

        /**
         * 入库日期
         */
        private String in_date;

        /**
         * 拣货库位号（from）此为验证拣货返回信息。
         */
        private String fromitemcode;

        /**
         * Fastjson data holder whose field names must match the server's JSON keys; cbarcode may
         * hold several barcodes separated by commas, and fromitemcode is the location the user
         * must type.
         */
        public String getTaskdid() {
            return taskdid;
        }

        public void setTaskdid(String taskdid) {
            this.taskdid = taskdid;
        }

        public String getGoodsid() {
            return goodsid;
        }

        public void setGoodsid(String goodsid) {
            this.goodsid = goodsid;
        }

        public String getOuterid() {
            return outerid;
        }

        public void setOuterid(String outerid) {
            this.outerid = outerid;
        }

        public String getShortname() {
            return shortname;
        }

        public void setShortname(String shortname) {
            this.shortname = shortname;
        }

        public String getCbarcode() {
            return cbarcode;
        }

        public void setCbarcode(String cbarcode) {
            this.cbarcode = cbarcode;
        }

        public String getPres() {return pres;}

        public void setPres(String pres) {
            this.pres = pres;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public String getExpiration_date() {
            return expiration_date;
        }

        public void setExpiration_date(String expiration_date) {
            this.expiration_date = expiration_date;
        }

        public String getIn_date() {
            return in_date;
        }

        public void setIn_date(String in_date) {
            this.in_date = in_date;
        }

        public String getProduced_date() {
            return produced_date;
        }

        public void setProduced_date(String produced_date) {
            this.produced_date = produced_date;
        }

        public String getFromitemcode() {
            return fromitemcode;
        }

        public void setFromitemcode(String fromitemcode) {
            this.fromitemcode = fromitemcode;
        }

        /*
        * 应拣数量
        */
        private Integer amount;

        /**
         * 实际拣货数量
         */
        private Integer doneamount;

        /**
         * amount and doneamount together give the remaining quantity that the finish button
         * demands; amount alone is what setData displays.
         */
        public Integer getAmount() {
            return amount;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        public Integer getDoneamount() {
            return doneamount;
        }

        public void setDoneamount(Integer doneamount) {
            this.doneamount = doneamount;
        }

    }

    /**
     * 按键监听
     */
    private class onKey extends OnSingleKeyEnterListener {

        /**
         * Acts only on Enter with ACTION_DOWN, so the matching key-up does not run the checks a
         * second time.
         */
        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Location branch: taskInfo is checked for null, so Enter before the query
                    // answers counts as a wrong location.
                    if (v.getId() == fromitemcode_e.getId()) {
                        //库位检查。
                        String fc = fromitemcode_e.getText().toString();
                        //校验库位。
                        if (taskInfo != null && fc.equals(taskInfo.getFromitemcode())){
                            // Disabling the field locks in the confirmed location until setData
                            // re-enables it for the next detail.
                            fromitemcode_e.setEnabled(false);
                            fromitemcode_e.clearFocus();
                            Tools.getFocus(cbarcode_e);
                            ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.toast_packing_kuwei_true), 500);
                        } else {
                            // A wrong location is wiped and focus stays in the field for another
                            // scan.
                            fromitemcode_e.setText("");
                            ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.error_packing_kuwei), 500);
                            Tools.getFocus(fromitemcode_e);
                        }
                    } else if (v.getId() == cbarcode_e.getId() && taskInfo != null) {
                        //需要判断条码是否存在，是否相同货品，数量是否相同。
                        List<String> list_barcode = Arrays.asList(taskInfo.getCbarcode().split(","));
                        // Same comma-separated barcode match as the finish button; the branch is
                        // skipped while taskInfo is null.
                        boolean l_c = true;
                        String t_cc;
                        String ccode = cbarcode_e.getText().toString();
                        Iterator it = list_barcode.iterator();
                        while (it.hasNext()){
                            t_cc = (String)it.next();
                            if (ccode.equals(t_cc)){
                                l_c = false;
                                Tools.getFocus(cbarcode);
                                break;
                            }
                        }
                        if(l_c){
                            // A wrong barcode is cleared here, while the finish button leaves it
                            // in place.
                            cbarcode_e.setText("");
                            ToastUtil.toastCenter(PackingCNActivity.this, getString(R.string.error_goodsbar_and_packing_goods), 500);
                            Tools.getFocus(cbarcode_e);
                            //条码错误时焦点留在条码输入框
                            return false;
                        }
                        Tools.getFocus(amount_e);
                    }
                    // Every path returns false, so this method never reports the key as consumed
                    // to its caller.
                    return false;
                }
            }
            return false;
        }

    }
}
