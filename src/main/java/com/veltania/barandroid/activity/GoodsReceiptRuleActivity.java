/*
 * Shows one goods-receipt line (an InstockDetail passed in the intent) and lets the user pick a
 * putaway rule, enter the actual location and a container number, and then confirm receipt.
 * initView must run first, because initData and initMainBtns both use the views it finds. The one
 * shared record, indetail, is filled from the screen and sent to each server call. Confirming may
 * first check the typed location, then nextMethod routes the record in one of three ways:
 * serial-number items go to the serial screen, no-order mode creates or reuses an instock before
 * receiving, and normal mode calls the receive server. Each server answers through a MyHandler
 * that branches on msg.what, then shows a toast or a result dialog that moves to the next screen.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.G_Rule;
import com.veltania.barandroid.model.InstockDetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CheckReWhitemServer;
import com.veltania.barandroid.server.GetSJGZRuleServer;
import com.veltania.barandroid.server.ReceiveGoodsServer;
import com.veltania.barandroid.server.WdshAddInstockServer;
import com.veltania.barandroid.server.WdshReceiveGoodsServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GoodsReceiptRuleActivity extends Activity {

    private TextView gname,outerid,cbarcode, t_itemidValues,instockrule;
    private EditText toitem, containerno;
    private RelativeLayout back_to;
    private Button next;

    private PopupWindow popupWindow;
    private ListView listview_r;
    /**
     * Rule names kept in the same order as the rows of the popup list, so a tapped row position
     * indexes straight into this list; rule holds the matching G_Rule objects.
     */
    private ArrayList<String> list_instockruler;
    private ArrayList<G_Rule> rule;
    private SimpleAdapter adapterlist_instockrule;

    /**
     * The record being received. In normal mode it is the first element of instockdetail; in
     * no-order mode it comes directly from the intent.
     */
    private InstockDetail indetail;
    private ArrayList<InstockDetail> instockdetail;//接收传值

    private ReceiveGoodsServer receivegoods_server;
    private CheckReWhitemServer checkrerhitem_server;
    private GetSJGZRuleServer getrule_server;
    private AlertDialog alertDialog;//弹出提示信息框
    private boolean checkLocation = false;

    //-----无单收货-----
    private boolean NoInstock = false;//无单收货图定位
    private boolean NoInstockExist = false;//无单收货单子存在
    /**
     * Created in nextMethod just before a server call and dismissed by the result handlers, so
     * each handler that dismisses it relies on nextMethod having run first.
     */
    private AlertDialog loadingDialog;
    private WdshReceiveGoodsServer serverWdshReceive;//图定位收货
    //数字键盘
    private LinearLayout mainLayout;
    private KeyboardView keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_receipt_rule);

        //把每个activity都添加到集合方便管理
        ExitApplication.getInstance().addActivity(this);
       //------初始化布局控件信息------
        initView();
        //----初始化布局数据信息-----
        initData();
        //----初始化布局能够相应的事件-----
        initMainBtns();
        // Resets the shared static barcode in Constants each time this screen is created.
        Constants.F_cbarcode = "";
    }

    //---初始化布局实现的方法-----
    private void initMainBtns() {
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                onBackPressed();
            }
        });

        instockrule.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The popup's list is filled only after handle_rule receives the rules, so opening
                // it before that reply shows no rows.
                popupWindow.showAsDropDown(instockrule);

            }
        });

        listview_r.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // 选择的RuleItem
                for (G_Rule inru:rule) {
                    // Matches by name, not by position in rule. For example, tapping row 1 reads
                    // list_instockruler.get(1), say "B", and the first G_Rule named "B" gives its
                    // ruleid; when two rules share a name, the first one always wins.
                    if (inru.getName().equals(list_instockruler.get(position))) {
                        indetail.setInstockrule(inru.getRuleid());
                        instockrule.setText(list_instockruler.get(position));//重新赋值规则
                        popupWindow.dismiss();//关闭选择列表
                        break;
                    }else{
                        System.out.println("huidsfhidsuhfiudsfviuds");
                    }
                }
            }
        });
        //------确认收货-------
        next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A container number is required. When the LPN setting is on, initData has
                    // already filled it, so this check mainly applies when the field is typed by
                    // hand.
                    if (TextUtils.isEmpty(containerno.getText().toString())) {
                        ToastUtil.toastCenter(GoodsReceiptRuleActivity.this,getString(R.string.grr_3));
                    } else {
                        String toWhitem = toitem.getText().toString().trim();
                        if (toWhitem != null && !TextUtils.isEmpty(toWhitem)) {
                            // The button stays disabled until handle_checkReWhitem answers, which
                            // blocks repeat checks while the request is pending.
                            next.setEnabled(false);
                            checkrerhitem_server = new CheckReWhitemServer();
                            checkrerhitem_server.checkReWhitem(GoodsReceiptRuleActivity.this, handle_checkReWhitem, indetail, toWhitem);
                        } else {
                            // With no typed location there is nothing to check, so receipt goes
                            // ahead directly.
                            nextMethod();
                        }
                    }
                }
        });
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background hides both the system soft keyboard and the custom
                // number keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                keyboard.setVisibility(View.GONE);
            }
        });

        // The custom keyboard is used only when this setting is on. The listeners return false so
        // the EditText still handles the touch itself (focus and cursor) after the keyboard is
        // shown.
        if(Constants.slipButtonStatus){
            toitem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            containerno.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        }else{
            keyboard.setVisibility(View.GONE);
        }
        t_itemidValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These text views only become focusable after the first tap, and the tap then
                // gives them focus.
                t_itemidValues.setFocusable(true);
                t_itemidValues.setFocusableInTouchMode(true);
                t_itemidValues.requestFocus();
            }
        });
        cbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbarcode.setFocusable(true);
                cbarcode.setFocusableInTouchMode(true);
                cbarcode.requestFocus();
            }
        });

    }
    //----初始化布局数据信息-----
    private void initData() {
        //传值
        if (getIntent().getStringExtra("NoInstock") != null) {
            // No-order mode is chosen by whether the extra exists, not by its value, and the
            // single record arrives under the key "indetail".
            NoInstock = true;
            indetail = (InstockDetail) getIntent().getSerializableExtra("indetail");
        } else {
            instockdetail = (ArrayList<InstockDetail>) getIntent().getSerializableExtra("list");
            if (instockdetail!=null&&instockdetail.size()>0) {
                indetail=instockdetail.get(0);
            }else{
                // An empty or missing list leaves indetail unset, so the method returns before the
                // view filling below, which reads indetail.
                ToastUtil.toastCenter(GoodsReceiptRuleActivity.this,getString(R.string.transmitDataError));
                onBackPressed();
                return;
            }
        }

        gname.setText(indetail.getGname());
        outerid.setText(indetail.getOuterid());
        cbarcode.setText(indetail.getCbarcode());
        // The recommended location is only displayed, while the stored location is pre-filled into
        // the editable actual-location field.
        t_itemidValues.setText(indetail.getRecomedwhitem());
        toitem.setText(indetail.getWhitem());
        instockrule.setText(indetail.getRulename());

        getrule_server = new GetSJGZRuleServer();
        // The rule request is asynchronous, and its reply is handled later in handle_rule.
        getrule_server.getSJGZRule(GoodsReceiptRuleActivity.this, handle_rule);
        //----系统获取LPN-----
        if (SharedUtil.getBoolean(GoodsReceiptRuleActivity.this,"GoodsReceive/lpn",true)) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sDateFormat.format(new java.util.Date());
            containerno.setText(date);
            if (!TextUtils.isEmpty(date)) {
                containerno.setEnabled(false);
            }else{
                containerno.setEnabled(true);
            }
        }
    }
    //------初始化布局控件信息------
    private void initView() {
        // 返回键
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        // 品名
        gname = (TextView) findViewById(R.id.gname);
        // 货品ID
        outerid = (TextView) findViewById(R.id.outerid);
        // 商品条码
        cbarcode = (TextView) findViewById(R.id.cbarcode);
        // 图定位
        t_itemidValues = (TextView) findViewById(R.id.t_itemidValues);
        // 实际货位
        toitem = (EditText) findViewById(R.id.toitem);
        // 托盘码
        containerno = (EditText) findViewById(R.id.containerno);
        // 上架规则
        instockrule = (TextView) findViewById(R.id.instockrule);

        View contentView = getLayoutInflater().inflate(
                R.layout.popwindow_rule, null);
        listview_r = (ListView) contentView.findViewById(R.id.listview_rule);
        // The background drawable together with focusable lets a touch outside the popup close it,
        // as the comment below states.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外导致popupWindow消失
        popupWindow.setFocusable(true);
        // 添加动画样式
        popupWindow.setAnimationStyle(R.style.animation);//动画效果

        // 下一步
        next = (Button) findViewById(R.id.next);
        keyboard=(KeyboardView)findViewById(R.id.keyboard);
        mainLayout= (LinearLayout)findViewById(R.id.mainLayout);
    }

    // 上架完成
    private void goodsConfirm() {
        //----上架成功------
        alertDialog = new AlertDialog.Builder(GoodsReceiptRuleActivity.this).create();
        // show() runs before the window content is set, so the custom layout replaces the dialog's
        // default content, and the dialog cannot be dismissed by the back key.
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        // 设置布局
        window.setContentView(R.layout.goods_confirm2);
        // 设置窗口宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        // 透明度
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;

        window.setAttributes(lp);
        // 确认按钮
        Button submit = (Button) window.findViewById(R.id.submit);

        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        String s = "";
        // When carry is set and is not 1, the displayed quantity is amount divided by carry as a
        // double. For example, amount "24" with carry 6 shows "4.0". Otherwise the raw amount
        // string is shown.
        if (indetail.getCarry() != null && indetail.getCarry().intValue() != 1) {
            s = String.valueOf(Double.valueOf(indetail.getAmount()).doubleValue() / Integer.valueOf(indetail.getCarry().intValue()).intValue());
        } else {
            s = indetail.getAmount();
        }
        tv_number.setText(getString(R.string.sh_seccessful) + s + indetail.getMiniUnitName() + getString(R.string.grr_4));

        // 确认
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button returns to the search screen so the next item can be
                // received.
                RedirectUtil.redirect(GoodsReceiptRuleActivity.this,GoodsReceiptfindActivity.class,true);
                alertDialog.dismiss();
            }
        });
    }
    // 上架完成
    private void instockfinish() {
        //----上架成功------
        alertDialog = new AlertDialog.Builder(GoodsReceiptRuleActivity.this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        // 设置布局
        window.setContentView(R.layout.goods_confirm2);
        // 设置窗口宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        // 透明度
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);
        // 确认按钮
        Button submit = (Button) window.findViewById(R.id.submit);

        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        // Uses the same dialog layout as goodsConfirm, but with a fixed completion message, and it
        // returns to the main receipt screen instead of the search screen.
        tv_number.setText(R.string.instockIsDone);

        // 确认
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtil.redirect(GoodsReceiptRuleActivity.this,GoodsReceiptMainActivity.class,true);
                alertDialog.dismiss();
            }
        });
    }

    /*---返回键----*/
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving this screen depends only on the redirect,
        // which differs by mode.
        if(NoInstock){
            RedirectUtil.redirect(GoodsReceiptRuleActivity.this,NoInstockReceiveInformationActivity.class,true);
        }else {
            RedirectUtil.redirect(this,GoodsReceiptfindActivity.class,true);
        }
    }

    //-----启动提示框关闭框------
    private void taskFinish2(String amount, String unitname) {
        // Result dialog for a successful no-order receipt, shown only from handleReceive. Cancel
        // is relabelled to open the receipt preview, and submit goes back to keep receiving.
        final AlertDialog alertDialogFinish = new AlertDialog.Builder(this).create();//关闭收货提示
        alertDialogFinish.show();
        alertDialogFinish.setCancelable(false);


        Window window = alertDialogFinish.getWindow();
        // 设置布局
        window.setContentView(R.layout.goods_confirm);
        // 设置窗口宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);

        Button submit = (Button) window.findViewById(R.id.submit);

        String str_finish_refuse = getString(R.string.sh_seccessful) + amount + unitname +getString(R.string.goods);
        Button cancel = (Button) window.findViewById(R.id.cancel);

        cancel.setText(R.string.addInstock);
        submit.setText(R.string.continueToSH);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtil.redirect(GoodsReceiptRuleActivity.this,NoInstockReceivePreviewActivity.class,true);
                alertDialogFinish.dismiss();
            }
        });
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);

        tv_number.setText(str_finish_refuse);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回无单收货
                RedirectUtil.redirect(GoodsReceiptRuleActivity.this,NoInstockReceiveInformationActivity.class,true);
                alertDialogFinish.dismiss();
            }
        });
    }
    //----处理无单收货或者有单收货-----
    private void nextMethod() {
        // The container number is copied into the record before branching, so the serial screen
        // and every server call receive it.
        indetail.setContainerno(containerno.getText().toString());
        //----判断是否需要扫描序列号收货-----
        if (indetail.getInserial().equals("true")) {
            // 如果要扫描序列号 直接跳转
            Intent intent_s = new Intent();
            intent_s.setClass(GoodsReceiptRuleActivity.this,SeriallistActivity.class);
            // The extra packs the record first and the mode flag second, so the receiving screen
            // has to read them in that order. In no-order mode the client id stored in preferences
            // is attached first.
            ArrayList<Object> list_s = new ArrayList<Object>();
            if(NoInstock){//无单收货
                indetail.setClientid(LoginSetInfoUtil.getSharedP(GoodsReceiptRuleActivity.this,"NoInstockReceiveSelectUserActivity/clientId"));
            }
            list_s.add(indetail);
            list_s.add(NoInstock);
            intent_s.putExtra("list_s", list_s);
            startActivity(intent_s);
        } else {
            //--无单收货----
            loadingDialog = Loading.alertDialogCenter(GoodsReceiptRuleActivity.this);
            if(NoInstock) {
                //----wdsh时候先添加单子 然后只递归一次 wdsh----
                if (!TextUtils.isEmpty(LoginSetInfoUtil.getSharedP(GoodsReceiptRuleActivity.this,"NoInstockReceive/instockid"))) {
                    NoInstockExist = true;
                    indetail.setInstockid(LoginSetInfoUtil.getSharedP(GoodsReceiptRuleActivity.this,"NoInstockReceive/instockid"));
                    //----调用WDSH接口-----
                    serverWdshReceive = new WdshReceiveGoodsServer();
                    serverWdshReceive.wdshreceiveGoods(GoodsReceiptRuleActivity.this, handleReceive, indetail,"");
                } else {
                    //----1-创建单子-----
                    WdshAddInstockServer serverWdshAddInstock = new WdshAddInstockServer();
                    serverWdshAddInstock.wdshAddInstock(GoodsReceiptRuleActivity.this, handleAddInstock);
                }
            }else{
                receivegoods_server = new ReceiveGoodsServer();
                // Normal mode sends the record, with its chosen rule, location and container, to
                // the standard receive server.
                receivegoods_server.receiveGoods(GoodsReceiptRuleActivity.this, handle_receiveGoods, indetail,"");
            }
        }
    }



//----上架API-----
    private Handler handle_receiveGoods = new MyHandler() {

        @Override
        public void Message(Message msg) {
            // The loading dialog is closed before branching, so it closes whatever the result.
            loadingDialog.dismiss();
            switch (msg.what) {

                case 19:
                    String back_code;
                    // A null result is treated as code "1" and also shows a success toast. Code
                    // "1" leads to goodsConfirm and any other value leads to instockfinish; for
                    // example, "0" shows the completion dialog.
                    if(msg.obj==null){
                        ToastUtil.toastCenter(GoodsReceiptRuleActivity.this,getString(R.string.SH_success));
                        back_code=String.valueOf(1);
                    }else{
                        back_code=msg.obj.toString();
                    }
                    if (back_code.equals(String.valueOf(1))) {
                        goodsConfirm();  // 上架成功
                    } else {
                        instockfinish();//上架完成
                    }
                    break;

                case 3: // 获取状态码错误
                    // Both error codes show the server's own message text as a toast.
                    ToastUtil.toastCenter(GoodsReceiptRuleActivity.this,(String) msg.obj);
                    break;


                case 21: //未获取数据
                    ToastUtil.toastCenter(GoodsReceiptRuleActivity.this,(String) msg.obj);
                    break;
            }
        }
    };


    // 获取上架规则
    private Handler handle_rule = new MyHandler() {

        @Override
        public void Message(Message msg) {
            switch (msg.what) {

                case 19:
                    rule = new ArrayList<G_Rule>();
                    // The server's list replaces the earlier one. The names copied from it below
                    // keep its order, so a row position maps back to the same rule.
                    rule = (ArrayList<G_Rule>) msg.obj;
                    // An empty server reply leaves the dropdown without rows.
                    G_Rule rule2 = rule.isEmpty() ? null : (G_Rule) rule.get(0);

                    list_instockruler = new ArrayList<String>();
                    for (G_Rule in:rule) {

                        System.out.println(in.getName()+"rul");

                        list_instockruler
                                .add(in.getName());
                    }
                    if (!list_instockruler.isEmpty()) {
                        System.out.println(list_instockruler.get(0)+"list_instockruler");
                    }
                    // Each name is wrapped in a map under the key "name", which the adapter binds
                    // to tv_t in each row.
                    List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                    for (int t = 0; t < list_instockruler.size(); t++) {
                        HashMap<String, Object> ts = new HashMap<String, Object>();
                        ts.put("name", list_instockruler.get(t));
                        data.add(ts);
                    }
                    adapterlist_instockrule = new SimpleAdapter(
                            GoodsReceiptRuleActivity.this, data,
                            R.layout.popwindow_rule_listitem, new String[] { "name" },
                            new int[] { R.id.tv_t });

                    listview_r.setAdapter(adapterlist_instockrule);

                    break;

                case 3: // 获取状态码错误
                    // A failed fetch leaves the popup without an adapter, and only a generic
                    // message is shown.
                    ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, getString(R.string.grr_1));
                    break;

             }


        }

    };


    // 验证订单货位
    private Handler handle_checkReWhitem = new MyHandler() {

        @Override
        public void Message(Message msg) {
            // The button is enabled again on any reply, undoing the disable set in the confirm
            // click.
            next.setEnabled(true);
            switch (msg.what) {

                case 19: // 验证货位正确
                    String itemid = (String) msg.obj; // 获取订单应上货位
                    // The location returned by the server overwrites indetail's location before
                    // receipt continues, so the server's value is what gets sent.
                    indetail.setToitem(itemid); // 赋值
                    checkLocation = true;// 进入判断逻辑
                    // 提示窗口
                        ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, getString(R.string.grr_2));
                    nextMethod();
                    break;
                case 3: // 验证货位错误
                    String resultMessage = (String) msg.obj; // 返回信息
                    ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, resultMessage);
                    // 清空库位
                    toitem.setText("");
                    indetail.setToitem("");
                    break;

             }


        }

    };
//-----WDSH接口----
    private Handler handleReceive = new MyHandler() {
        @Override
        public void Message(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 19:
                    // Success reports the full amount and unit from the record, without the carry
                    // division used in goodsConfirm.
                    taskFinish2(indetail.getAmount(), indetail.getMiniUnitName());
                    break;
                case 3://失败
                    // When the server returns no message, a generic failure text is shown instead.
                    if (msg.obj != null && msg.obj.toString().length() > 0) {
                        ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, getString(R.string.SH_failure));
                    }
                    break;
                case 21://网络访问失败
                    ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, msg.obj.toString());
                    break;
            }
        }
    };


    //----WDSH无单收货----
    private Handler handleAddInstock = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 19:
                    //----2-调用无单收货接口-----
                    indetail.setInstockid(LoginSetInfoUtil.getSharedP(GoodsReceiptRuleActivity.this,"NoInstockReceive/instockid"));
                    WdshReceiveGoodsServer serverWdshReceiveGoods = new WdshReceiveGoodsServer();
                    serverWdshReceiveGoods.wdshreceiveGoods(GoodsReceiptRuleActivity.this, handleReceive, indetail,"");
                    break;
                case 3://失败
                    // These branches end the chain, so they close the loading dialog that
                    // nextMethod opened.
                    loadingDialog.dismiss();
                    ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, getString(R.string.createEntryFailure));
                    break;
                case 21://网络访问失败
                    loadingDialog.dismiss();
                    ToastUtil.toastCenter(GoodsReceiptRuleActivity.this, msg.obj.toString());
                    break;
                default:
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

}
