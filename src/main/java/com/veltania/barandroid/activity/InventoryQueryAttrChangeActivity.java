/*
 * Shows one stock record handed over by the previous screen and lets the user change its
 * attributes, dates and quantities. onCreate reads the intent extras and the serialized
 * GetStockInfo, fills the labels, and hides rows whose value is empty or the text "null". It then
 * starts two server requests: the unit list, answered on handler, and the attribute framework,
 * answered on getFramework4AttrChangeHandler, which enables the edit fields the server names.
 * Enter in the quantity field sends a checkout whose reply goes to checkOutHandler, and submit
 * sends the edited values through AttrChangeServer.adjustAttr. All six handlers first close the
 * shared loadingDialog, and the param*S strings set by the framework reply decide which edit
 * fields submit reads.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.AttrChangeServer;
import com.veltania.barandroid.server.CheckInWhitemServer;
import com.veltania.barandroid.server.CheckOutWhitemServer;
import com.veltania.barandroid.server.GetUnit_Server;
import com.veltania.barandroid.server.SaveMoveServer;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 库存查询 库存信息详情 属性变更
 */
public class InventoryQueryAttrChangeActivity extends Activity {
    /**
     * Read-only labels filled from sinfo in onCreate; back and submit are used as clickable
     * buttons, and avalnum is also rewritten after a quantity change.
     */
    private TextView back;
    private TextView outerid;
    private TextView gname;
    private TextView pres;
    private TextView stockstatus;
    private TextView produceddate;
    private TextView expirationdate;
    private TextView indate;
    private TextView avalnum;
    private TextView unit;
    private TextView whitemid;
    private TextView main;
    private TextView submit;

    /**
     * Filled from the unit reply. Its position picks the unit code sent on checkout (0 J, 1 X, 2
     * T) and also indexes unitList in saveHandler, so the adapter order has to match unitList.
     */
    private Spinner unitSpinner;
    /**
     * Preselected at positions 0 to 5 from the stock status code in onCreate.
     */
    private Spinner statusSpinner;

    /**
     * Date rows that are hidden when the record has no value for that date.
     */
    private LinearLayout mainLayout,layoutProduceddate,layoutExpirationdate,layoutIndate;

    //补货零件条码
    private EditText trueOutWhitemid;
    //货位条码
    private EditText trueInWhitemid;
    //数量
    private EditText number;

    /**
     * loadingDialog is replaced each time a request starts, and each handler removes it before
     * reading the message. alertDialog holds whichever prompt was shown last so its buttons can
     * dismiss it.
     */
    private AlertDialog loadingDialog, alertDialog;
    /**
     * Stock record from the "selected" extra; if it is null, onCreate returns before any request
     * or listener besides back is set up.
     */
    private GetStockInfo sinfo;
    private GetUnit_Server unitServer;
    /**
     * These extras are passed back to the detail screen; limit must be a decimal integer string,
     * because a successful save parses it with Integer.parseInt.
     */
    private String clientID, locationID, strGoodsBarcode, strWareHouseBarcode, strGoodsAttrType, strGoodsAttrValue, limit,cbarcodeString;
    /**
     * Custom on-screen keyboard, shown on touch only when Constants.slipButtonStatus is set.
     */
    private KeyboardView keyboard;
    //单位
    private String[] item = new String[0];
    //单位信息
    private ArrayList<G_Unit> unitList = new ArrayList<G_Unit>();

    /**
     * Server helpers, each created fresh when its request is sent.
     */
    private CheckInWhitemServer checkinServer;
    private CheckOutWhitemServer checkoutServer;
    private SaveMoveServer moveServer;

    /**
     * Rows for the eight attributes, hidden in onCreate when the matching value on sinfo is empty
     * or "null".
     */
    private LinearLayout attributeLayout1;
    private LinearLayout attributeLayout2;
    private LinearLayout attributeLayout3;
    private LinearLayout attributeLayout4;
    private LinearLayout attributeLayout5;
    private LinearLayout attributeLayout6;
    private LinearLayout attributeLayout7;
    private LinearLayout attributeLayout8;
    private TextView attribute1,attribute2,attribute3,attribute4,attribute5,attribute6,attribute7,attribute8;

    /**
     * Created in onCreate and reused by the submit listener.
     */
    private AttrChangeServer attrChangeServer;
    
    /**
     * Label and edit pairs: a label receives its name from the framework reply, and its edit is
     * enabled only when that name is non-empty.
     */
    private TextView param1;
    private EditText param1e;
    private TextView param2;
    private EditText param2e;
    private TextView param3;
    private EditText param3e;
    private TextView param4;
    private EditText param4e;
    private TextView param5;
    private EditText param5e;
    private TextView param6;
    private EditText param6e;
    private TextView param7;
    private EditText param7e;
    private TextView param8;
    private EditText param8e;
    private TextView produced_date;
    private EditText produced_dateE;
    private TextView expiration_date;
    private EditText expiration_dateE;
    private TextView in_date;
    private EditText in_dateE;
    /**
     * Change amount that submit sends as the first quantity after carry scaling.
     */
    private EditText etAmount;

    //入库处理
    private Handler checkInHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {

                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, msg.obj.toString());

                        trueInWhitemid.setText("");
                    }
                    Tools.getFocus(trueInWhitemid);


                    break;

                case 21:
                    ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, (String) msg.obj);
                    break;
            }
        }
    };
    //出库处理
    private Handler checkOutHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0:
                    Tools.getFocus(trueInWhitemid);
                    break;
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, msg.obj.toString());
                        trueInWhitemid.setText("");
                    }
                    number.setText("");
                    Tools.getFocus(number);
                    break;

                case 21:
                    ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, (String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Code 19 carries the unit list, code 3 a failure text (or null for a network problem), and
     * code 21 a plain message.
     */
    private Handler handler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 19:
                    unitList = (ArrayList<G_Unit>) msg.obj;
                    // After the loop, unitName holds the last element, so the error branch runs
                    // when the list is empty or its last entry is null.
                    G_Unit unitName = null;
                    for (int i = 0; i < unitList.size(); i++) {
                        unitName = unitList.get(i);
                    }
                    if (unitName == null) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.error_fail_get_unit));
                    } else {
                        // Spinner labels are the unit names in list order, which keeps spinner
                        // positions aligned with unitList indexes.
                        item = new String[unitList.size()];
                        for (int i = 0; i < unitList.size(); i++) {
                            item[i] = unitList.get(i).getUnitname();
                        }
                    }
                    // The adapter is rebuilt even on the error branch, using whatever item holds,
                    // so the spinner always gets an adapter.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(InventoryQueryAttrChangeActivity.this, android.R.layout.simple_spinner_item, item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    unitSpinner.setAdapter(adapter);
                    break;
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.checkTheNetworkConnection));
                        break;
                    }
                    ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, msg.obj.toString());
                    break;
                case 21:
                    ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * On success, recalculates the remaining stock and then either shows the last-item prompt or
     * returns to the inventory query screen.
     */
    private Handler saveHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0:
                        TextView unitTextView = (TextView) unitSpinner.getSelectedView();
                        String unitStr = unitTextView.getText().toString();
                        int num = unitSpinner.getSelectedItemPosition();
                        // Units per selected spinner entry; the local parseInt gives 0 and shows a
                        // toast when the text is not an integer.
                        int unitamount =parseInt(unitList.get(num).getUnitamount());
                        //实际剩余量=原剩余量-实际补货量*单位换算
                        try {
                            // Example: avalnum "100", quantity "2" and unitamount 12 give 100 - 2
                            // * 12 = 76. A decimal quantity such as "2.5" parses to 0 through
                            // parseInt, so nothing is subtracted.
                            int surplusNum=parseInt(sinfo.getAvalnum())-parseInt(number.getText().toString()) * unitamount;
                            sinfo.setAvalnumtxj(Tools.amountToJXT(surplusNum, unitList));
                            sinfo.setAvalnum(String.valueOf(surplusNum));
                            // Keeps the "N(text)" form that the submit listener splits at "(".
                            avalnum.setText(sinfo.getAvalnum() + "(" + sinfo.getAvalnumtxj() + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.mbld_1) + (new BigDecimal(number.getText().toString())) + unitStr + "!");
                        // Exactly "0" left triggers lastDialog; any other remainder goes straight
                        // back to the query screen.
                        if ("0".equals(sinfo.getAvalnum())) {
                            lastDialog();
                        } else {
                            Intent intent = new Intent(InventoryQueryAttrChangeActivity.this, InventoryQueryActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    break;
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        // arg1 holds a result code: 610 clears and refocuses the bin barcode, 510
                        // clears and refocuses the quantity, and any other code only shows the
                        // dialog.
                        int res = msg.arg1;
                        String failMessage = (String) msg.obj;
                        dialog(failMessage);

                        if (res == 610) {
                            trueInWhitemid.setText("");
                            Tools.getFocus(trueInWhitemid);
                        } else if(res ==510){
                            number.setText("");
                            Tools.getFocus(number);
                        }
                    }
                    break;

                case 21:
                    ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Returns the text between the first "<name>" and the first "</name>" in the reply. The start
     * skips the name length plus 2 for the two angle brackets. Example: in
     * "<param1>Color</param1>", the opening tag is at 0, so start is 0 + 6 + 2 = 8; the closing
     * tag is at 13, giving "Color".
     */
    private String getStrSth(String SIAdata, String strGoodsAdditionParamName) {
        int start = SIAdata.indexOf("<" + strGoodsAdditionParamName + ">");
        start = start + strGoodsAdditionParamName.length() + 2;
        int end = SIAdata.indexOf("</" + strGoodsAdditionParamName + ">");
        String strResult = SIAdata.substring(start, end);
        return strResult;
    }
    
    /**
     * Attribute names from the framework reply. An empty name leaves its edit untouched, and
     * submit then sends "" for that attribute.
     */
    private String param1S = "";
    private String param2S = "";
    private String param3S = "";
    private String param4S = "";
    private String param5S = "";
    private String param6S = "";
    private String param7S = "";
    private String param8S = "";
    private String paramPDS = "";
    private String paramEDS = "";
    private String paramIDS = "";

    // 获取属性信息
    private Handler getFramework4AttrChangeHandler = new MyHandler() {
        @Override
        public void Message(android.os.Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0:
                    param1S = getStrSth(msg.obj.toString(), "param1");
                    param2S = getStrSth(msg.obj.toString(), "param2");
                    param3S = getStrSth(msg.obj.toString(), "param3");
                    param4S = getStrSth(msg.obj.toString(), "param4");
                    param5S = getStrSth(msg.obj.toString(), "param5");
                    param6S = getStrSth(msg.obj.toString(), "param6");
                    param7S = getStrSth(msg.obj.toString(), "param7");
                    param8S = getStrSth(msg.obj.toString(), "param8");
                    paramPDS = getStrSth(msg.obj.toString(), "mfg");
                    paramEDS = getStrSth(msg.obj.toString(), "exp");
                    paramIDS = getStrSth(msg.obj.toString(), "ewd");
                    // Each non-empty name recolours its label, shows it as "name:" and enables the
                    // edit, without checking whether onCreate hid that row.
                    if(!param1S.equals("")){
                        param1.setTextColor(Color.parseColor("#70a986"));
                        param1.setText(param1S + ":");
                        param1e.setEnabled(true);
                    }
                    if(!param2S.equals("")){
                    	param2.setTextColor(Color.parseColor("#70a986"));
                        param2.setText(param2S + ":");
                        param2e.setEnabled(true);
                    }
                    if(!param3S.equals("")){
                    	param3.setTextColor(Color.parseColor("#70a986"));
                        param3.setText(param3S + ":");
                        param3e.setEnabled(true);
                    }
                    if(!param4S.equals("")){
                    	param4.setTextColor(Color.parseColor("#70a986"));
                        param4.setText(param4S + ":");
                        param4e.setEnabled(true);
                    }
                    if(!param5S.equals("")){
                    	param5.setTextColor(Color.parseColor("#70a986"));
                        param5.setText(param5S + ":");
                        param5e.setEnabled(true);
                    }
                    if(!param6S.equals("")){
                    	param6.setTextColor(Color.parseColor("#70a986"));
                        param6.setText(param6S + ":");
                        param6e.setEnabled(true);
                    }
                    if(!param7S.equals("")){
                    	param7.setTextColor(Color.parseColor("#70a986"));
                        param7.setText(param7S + ":");
                        param7e.setEnabled(true);
                    }
                    if(!param8S.equals("")){
                    	param8.setTextColor(Color.parseColor("#70a986"));
                        param8.setText(param8S + ":");
                        param8e.setEnabled(true);
                    }
                    if(!paramPDS.equals("")){
                    	produced_date.setTextColor(Color.parseColor("#70a986"));
                        produced_date.setText(paramPDS + ":");
                        produced_dateE.setEnabled(true);
                    }
                    if(!paramEDS.equals("")){
                    	expiration_date.setTextColor(Color.parseColor("#70a986"));
                        expiration_date.setText(paramEDS + ":");
                        expiration_dateE.setEnabled(true);
                    }
                    if(!paramIDS.equals("")){
                    	in_date.setTextColor(Color.parseColor("#70a986"));
                        in_date.setText(paramIDS + ":");
                        in_dateE.setEnabled(true);
                    }

                    break;
                // Failure handling is the same as in saveHandler: the dialog shows the text, and
                // arg1 610 or 510 decides which input is cleared.
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        int res = msg.arg1;
                        String failMessage = (String) msg.obj;
                        dialog(failMessage);

                        if (res == 610) {
                            trueInWhitemid.setText("");
                            Tools.getFocus(trueInWhitemid);
                        } else if(res ==510){
                            number.setText("");
                            Tools.getFocus(number);
                        }
                    }
                    break;
                case 21:
                    ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, (String) msg.obj);
                    break;

            }
        }
    };

    // 保存属性信息
    private Handler saveAttrChangeHandler = new MyHandler() {
        @Override
        public void Message(android.os.Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0:
                    ToastUtil.toastCenter(
                            InventoryQueryAttrChangeActivity.this, "修改成功");

                    Intent intent = new Intent(InventoryQueryAttrChangeActivity.this, InventoryQueryDetailActivity.class);

                    intent.putExtra("clientID", clientID);
                    intent.putExtra("locationID", locationID);
                    intent.putExtra("strGoodsBarcode", strGoodsBarcode);
                    intent.putExtra("strWareHouseBarcode", strWareHouseBarcode);
                    intent.putExtra("strGoodsAttrType", strGoodsAttrType);
                    intent.putExtra("strGoodsAttrValue", strGoodsAttrValue);
                    // limit goes back one higher than it arrived, for example "20" becomes "21";
                    // onBackPressed passes it unchanged.
                    intent.putExtra("limit", String.valueOf(Integer.parseInt(limit) + 1));
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        int res = msg.arg1;
                        String failMessage = (String) msg.obj;
                        dialog(failMessage);

                        if (res == 610) {
                            trueInWhitemid.setText("");
                            Tools.getFocus(trueInWhitemid);
                        } else if(res ==510){
                            number.setText("");
                            Tools.getFocus(number);
                        }
                    }
                    break;

                case 21:
                    ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, (String) msg.obj);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inventory_query_attr_change);

        Intent intent = getIntent();
        clientID = intent.getStringExtra("clientID");
        locationID = intent.getStringExtra("locationID");
        strGoodsBarcode = intent.getStringExtra("strGoodsBarcode");
        strWareHouseBarcode = intent.getStringExtra("strWareHouseBarcode");
        strGoodsAttrType = intent.getStringExtra("strGoodsAttrType");
        strGoodsAttrValue = intent.getStringExtra("strGoodsAttrValue");
        limit = intent.getStringExtra("limit");

        // Read from the same intent; the check below relies on both this and cbarcodeString being
        // present.
        sinfo = (GetStockInfo) getIntent().getSerializableExtra("selected");
        cbarcodeString = intent.getStringExtra("cbarcodeString");

        back = (TextView) findViewById(R.id.back);
        outerid = (TextView) findViewById(R.id.outerid);
        gname = (TextView) findViewById(R.id.gname);
        pres = (TextView) findViewById(R.id.pres);
        stockstatus = (TextView) findViewById(R.id.stockstatus);
        produceddate = (TextView) findViewById(R.id.produceddate);
        expirationdate = (TextView) findViewById(R.id.expirationdate);
        indate = (TextView) findViewById(R.id.indate);
        avalnum = (TextView) findViewById(R.id.avalnum);
        unit = (TextView) findViewById(R.id.unit);
        whitemid = (TextView) findViewById(R.id.whitemid);
        trueOutWhitemid = (EditText) findViewById(R.id.trueOutWhitemid);
        number = (EditText) findViewById(R.id.number);
        trueInWhitemid = (EditText) findViewById(R.id.trueInWhitemid);
        main = (TextView) findViewById(R.id.main);
        submit = (TextView) findViewById(R.id.submit);
        unitSpinner = (Spinner) findViewById(R.id.unitSpinner);
        statusSpinner = (Spinner) findViewById(R.id.statusSpinner);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        
        attributeLayout1 = (LinearLayout)findViewById(R.id.attributeLayout1);
        attributeLayout2 = (LinearLayout)findViewById(R.id.attributeLayout2);
        attributeLayout3 = (LinearLayout)findViewById(R.id.attributeLayout3);
        attributeLayout4 = (LinearLayout)findViewById(R.id.attributeLayout4);
        attributeLayout5 = (LinearLayout)findViewById(R.id.attributeLayout5);
        attributeLayout6 = (LinearLayout)findViewById(R.id.attributeLayout6);
        attributeLayout7 = (LinearLayout)findViewById(R.id.attributeLayout7);
        attributeLayout8 = (LinearLayout)findViewById(R.id.attributeLayout8);
        
        layoutProduceddate = (LinearLayout)findViewById(R.id.layoutProduceddate);
        layoutExpirationdate = (LinearLayout)findViewById(R.id.layoutExpirationdate);
        layoutIndate = (LinearLayout)findViewById(R.id.layoutIndate);
        
        attribute1 = (TextView)findViewById(R.id.attribute1);
        attribute2 = (TextView)findViewById(R.id.attribute2);
        attribute3 = (TextView)findViewById(R.id.attribute3);
        attribute4 = (TextView)findViewById(R.id.attribute4);
        attribute5 = (TextView)findViewById(R.id.attribute5);
        attribute6 = (TextView)findViewById(R.id.attribute6);
        attribute7 = (TextView)findViewById(R.id.attribute7);
        attribute8 = (TextView)findViewById(R.id.attribute8);

        param1 = (TextView)findViewById(R.id.param1);
        param1e = (EditText)findViewById(R.id.param1e);
        param2 = (TextView)findViewById(R.id.param2);
        param2e = (EditText)findViewById(R.id.param2e);
        param3 = (TextView)findViewById(R.id.param3);
        param3e = (EditText)findViewById(R.id.param3e);
        param4 = (TextView)findViewById(R.id.param4);
        param4e = (EditText)findViewById(R.id.param4e);
        param5 = (TextView)findViewById(R.id.param5);
        param5e = (EditText)findViewById(R.id.param5e);
        param6 = (TextView)findViewById(R.id.param6);
        param6e = (EditText)findViewById(R.id.param6e);
        param7 = (TextView)findViewById(R.id.param7);
        param7e = (EditText)findViewById(R.id.param7e);
        param8 = (TextView)findViewById(R.id.param8);
        param8e = (EditText)findViewById(R.id.param8e);
        produced_date = (TextView)findViewById(R.id.produced_date);
        produced_dateE = (EditText)findViewById(R.id.produced_dateE);
        expiration_date = (TextView)findViewById(R.id.expiration_date);
        expiration_dateE = (EditText)findViewById(R.id.expiration_dateE);
        in_date = (TextView)findViewById(R.id.in_date);
        in_dateE = (EditText)findViewById(R.id.in_dateE);

        etAmount = (EditText)findViewById(R.id.et_amount);

        keyboard = (KeyboardView) findViewById(R.id.keyboard);

        // Back goes through onBackPressed so the detail screen gets its search extras again.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a record or cbarcodeString, the page stays empty: no requests are sent, and the
        // quantity, submit, background and keyboard listeners are not set.
        if (sinfo == null || cbarcodeString == null) {
            return;
        }
        outerid.setText(sinfo.getOuterid());
        gname.setText(sinfo.getGname());
        pres.setText(sinfo.getPres());
        avalnum.setText(sinfo.getAvalnum() + "(" + sinfo.getAvalnumtxj() + ")");
        whitemid.setText(sinfo.getWibarcode());

        // A value counts as absent when it is empty or the literal string "null"; the row is then
        // hidden and its edit disabled, and the same rule applies to all eight attributes and
        // three dates.
        if(!(TextUtils.isEmpty(sinfo.getAttribute1())) && !("null".equals(sinfo.getAttribute1()))){
            attribute1.setText(sinfo.getAttribute1());
        }else{
            attributeLayout1.setVisibility(View.GONE);
            param1e.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getAttribute2())) && !("null".equals(sinfo.getAttribute2()))){
            attribute2.setText(sinfo.getAttribute2());
        }else{
            attributeLayout2.setVisibility(View.GONE);
            param2e.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getAttribute3())) && !("null".equals(sinfo.getAttribute3()))){
            attribute3.setText(sinfo.getAttribute3());
        }else{
            attributeLayout3.setVisibility(View.GONE);
            param3e.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getAttribute4())) && !("null".equals(sinfo.getAttribute4()))){
            attribute4.setText(sinfo.getAttribute4());
        }else{
            attributeLayout4.setVisibility(View.GONE);
            param4e.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getAttribute5())) && !("null".equals(sinfo.getAttribute5()))){
            attribute5.setText(sinfo.getAttribute5());
        }else{
            attributeLayout5.setVisibility(View.GONE);
            param5e.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getAttribute6())) && !("null".equals(sinfo.getAttribute6()))){
            attribute6.setText(sinfo.getAttribute6());
        }else{
            attributeLayout6.setVisibility(View.GONE);
            param6e.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getAttribute7())) && !("null".equals(sinfo.getAttribute7()))){
            attribute7.setText(sinfo.getAttribute7());
        }else{
            attributeLayout7.setVisibility(View.GONE);
            param7e.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getAttribute8())) && !("null".equals(sinfo.getAttribute8()))){
            attribute8.setText(sinfo.getAttribute8());
        }else{
            attributeLayout8.setVisibility(View.GONE);
            param8e.setEnabled(false);
        }

        if(!(TextUtils.isEmpty(sinfo.getProduceddate())) && !("null".equals(sinfo.getProduceddate()))){
            produceddate.setText(sinfo.getProduceddate());
        }else{
            layoutProduceddate.setVisibility(View.GONE);
            produced_dateE.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getExpirationdate())) && !("null".equals(sinfo.getExpirationdate()))){
            expirationdate.setText(sinfo.getExpirationdate());
        }else{
            layoutExpirationdate.setVisibility(View.GONE);
            expiration_dateE.setEnabled(false);
        }
        if(!(TextUtils.isEmpty(sinfo.getIndate())) && !("null".equals(sinfo.getIndate()))){
            indate.setText(sinfo.getIndate());
        }else{
            layoutIndate.setVisibility(View.GONE);
            in_dateE.setEnabled(false);
        }
        // 扫描回来
        if (sinfo.getScan()) {
            trueOutWhitemid.setText(sinfo.getWibarcode());
            sinfo.setScan(false);
        }

        // 拣货获得焦点
        if (!trueOutWhitemid.getText().toString().isEmpty()) {
            Tools.getFocus(number);
        }

        // 单位
        if ("J".equals(sinfo.getUnit())) {
            unit.setText(getString(R.string.Piece));
        } else if ("X".equals(sinfo.getUnit())) {
            unit.setText(getString(R.string.box));
        } else if ("T".equals(sinfo.getUnit())) {
            unit.setText(getString(R.string.pallet));
        } else {
            unit.setText(sinfo.getUnit());
        }
        // 库存状态
        if ("ZC".equals(sinfo.getStockstatus().toString())) {
            stockstatus.setText(getString(R.string.text_normal));
            statusSpinner.setSelection(0);
        } else if ("CC".equals(sinfo.getStockstatus().toString())) {
            stockstatus.setText(getString(R.string.text_imperfect));
            statusSpinner.setSelection(1);
        } else if ("PS".equals(sinfo.getStockstatus().toString())) {
            stockstatus.setText(getString(R.string.text_damaged));
            statusSpinner.setSelection(2);
        } else if ("DJ".equals(sinfo.getStockstatus().toString())) {
            stockstatus.setText(getString(R.string.text_freeze));
            statusSpinner.setSelection(3);
        } else if("ZJ".equals(sinfo.getStockstatus().toString())){
            stockstatus.setText(getString(R.string.text_zj)); 
            statusSpinner.setSelection(4);
        }  else if("TH".equals(sinfo.getStockstatus().toString())){ 
            stockstatus.setText(getString(R.string.text_th)); 
            statusSpinner.setSelection(5);
        } 
        else {
            stockstatus.setText(sinfo.getStockstatus().toString());
        }

        //加载进度条
        loadingDialog = Loading.alertDialogCenter(this);
        unitServer = new GetUnit_Server();
        // The reply arrives on handler with code 19 and fills the unit spinner.
        unitServer.getUnit(this, sinfo.getGoodsid(), sinfo.getCbarcode(), handler);

        attrChangeServer = new AttrChangeServer();
        // The reply goes to getFramework4AttrChangeHandler, which decides which edits submit will
        // read.
        attrChangeServer.getAttrFramework(InventoryQueryAttrChangeActivity.this, getFramework4AttrChangeHandler, sinfo.getGoodsid());

        number.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key-down is handled, so the matching key-up does not send a second
                // request; returning false leaves the event to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //检查数量
                    if (TextUtils.isEmpty(number.getText().toString())) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.mbld_7));
                        number.setText("");
                        Tools.getFocus(number);
                    } else if ("0".equals(number.getText().toString())) {
                        ToastUtil.toastCenter(InventoryQueryAttrChangeActivity.this, getString(R.string.mbld_8));
                        number.setText("");
                        Tools.getFocus(number);
                    } else {
                            int num = unitSpinner.getSelectedItemPosition();
                            String strUnitR = null;

                            // Spinner positions map to unit codes J, X and T; any higher position
                            // leaves strUnitR null in the request.
                            if (num == 0) {
                                strUnitR = "J";

                            } else if (num == 1) {
                                strUnitR = "X";

                            } else if (num == 2) {
                                strUnitR = "T";
                            }

                            //直接点回车，出库
                            //加载进度条
                            loadingDialog = Loading.alertDialogCenter(InventoryQueryAttrChangeActivity.this);

                            checkoutServer = new CheckOutWhitemServer();
                            String str=null;
                            // A carry of null or 1 sends the typed quantity as it stands. Any
                            // other carry multiplies the quantity and rounds the result to a whole
                            // number. For example, 2.5 with a carry of 4 gives "10", and 1.3 with a
                            // carry of 3 gives 3.9, which is sent as "4".
                            if (sinfo.getCarry() != null && sinfo.getCarry() != 1) {
                                Double d = Double.valueOf(number.getText().toString()) * sinfo.getCarry();
                                str= String.valueOf(Math.round(d.doubleValue()));
                            } else {
                                str=number.getText().toString();
                            }
                            //提交调整的出库 CheckOutWhitem
                            checkoutServer.CheckOutWhitem(InventoryQueryAttrChangeActivity.this, checkOutHandler, str, strUnitR,
                                    sinfo.getStockinfoid());
                        }
                }
                return false;
            }
        });


        // These strings are fields of the listener, so they keep their values between clicks; one
        // whose name is empty stays "".
        submit.setOnClickListener(new View.OnClickListener() {
            String changenum_1 = "";
            String avalnum_1 = "";
            String mfg_1 = "";
            String exp_1 = "";
            String ewd_1 = "";
            String attribute1_1 = "";
            String attribute2_1 = "";
            String attribute3_1 = "";
            String attribute4_1 = "";
            String attribute5_1 = "";
            String attribute6_1 = "";
            String attribute7_1 = "";
            String attribute8_1 = "";
            @Override
            public void onClick(View v) {
            	avalnum_1 = avalnum.getText().toString();
                // The label reads "N(text)" as set in onCreate or saveHandler; the part before "("
                // is the plain number, for example "120(...)" gives "120".
                int op = avalnum_1.indexOf("(");
                avalnum_1 = avalnum_1.substring(0, op);
                changenum_1 =  etAmount.getText().toString();
                System.out.println("11111111" + avalnum_1);
            	if(!param1S.equals("")){
            		attribute1_1 = param1e.getText().toString();
                }
                if(!param2S.equals("")){
                	attribute2_1 = param2e.getText().toString();
                }
                if(!param3S.equals("")){
                	attribute3_1 = param3e.getText().toString();
                }
                if(!param4S.equals("")){
                	attribute4_1 = param4e.getText().toString();
                }
                if(!param5S.equals("")){
                	attribute5_1 = param5e.getText().toString();
                }
                if(!param6S.equals("")){
                	attribute6_1 = param6e.getText().toString();
                }
                if(!param7S.equals("")){
                	attribute7_1 = param7e.getText().toString();
                }
                if(!param8S.equals("")){
                	attribute8_1 = param8e.getText().toString();
                }
                if(!paramPDS.equals("")){
                	mfg_1 = produced_dateE.getText().toString();
                }
                if(!paramEDS.equals("")){
                	exp_1 = expiration_dateE.getText().toString();
                }
                if(!paramIDS.equals("")){
                	ewd_1 = in_dateE.getText().toString();
                }
                
                String str=null;
                // The change amount is scaled by carry with the same rule as the checkout path:
                // multiply, then round to a whole number.
                if (sinfo.getCarry() != null && sinfo.getCarry() != 1 && !TextUtils.isEmpty(etAmount.getText().toString())) {
                    Double d = Double.valueOf(etAmount.getText().toString()) * sinfo.getCarry();
                    str= String.valueOf(Math.round(d.doubleValue()));
                } else {
                    str=etAmount.getText().toString();
                }
                String str1=null;
                // The available quantity is scaled the same way, for example "120" with a carry of
                // 2 is sent as "240".
                if (sinfo.getCarry() != null && sinfo.getCarry() != 1) {
                    Double d1 = Double.valueOf(avalnum_1) * sinfo.getCarry();
                    str1= String.valueOf(Math.round(d1.doubleValue()));
                } else {
                    str1=avalnum_1;
                }
                // Sends the stock id, change amount, available amount, the three dates and the
                // eight attributes; the reply goes to saveAttrChangeHandler.
                attrChangeServer.adjustAttr(InventoryQueryAttrChangeActivity.this, saveAttrChangeHandler, sinfo.getStockinfoid(), 
                		str, str1,
                		mfg_1, exp_1, ewd_1, attribute1_1, 
                		attribute2_1, attribute3_1, attribute4_1, 
                		attribute5_1, attribute6_1, attribute7_1, attribute8_1); 
            }
        });

        // Tapping the background hides both the system soft keyboard and the custom keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                keyboard.setVisibility(View.GONE);
            }
        });

        // 键盘 统一控制
        if (Constants.slipButtonStatus) {
            trueOutWhitemid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            number.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            trueInWhitemid.setOnTouchListener(new View.OnTouchListener() {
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

    //提示对话框
    private void dialog(String result) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(new EditText(this));//使其每次弹出都获取焦点
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout replaces the dialog's content after show(), and the button and text
        // are then looked up in that layout.
        window.setContentView(R.layout.shelf_dialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if ("0".equals(avalnum.getText().toString())) {
                    lastDialog();
                }
            }
        });
    }

    //最后一次上架提示框
    private void lastDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(new EditText(this));//使其每次弹出都获取焦点
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.unreceivedialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        //调整按钮文字
        submit.setText(R.string.gsd_5);
        cancel.setText(R.string.gsd_6);

        TextView content = (TextView) window.findViewById(R.id.content);
        //调整内容文字
        content.setText(R.string.gsd_7);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(InventoryQueryAttrChangeActivity.this, InventoryQueryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InventoryQueryAttrChangeActivity.this, InventoryQueryActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, InventoryQueryDetailActivity.class);
        intent.putExtra("clientID", clientID);
        intent.putExtra("locationID", locationID);
        intent.putExtra("strGoodsBarcode", strGoodsBarcode);
        intent.putExtra("strWareHouseBarcode", strWareHouseBarcode);
        intent.putExtra("strGoodsAttrType", strGoodsAttrType);
        intent.putExtra("strGoodsAttrValue", strGoodsAttrValue);
        intent.putExtra("limit", limit);

        startActivity(intent);
        finish();
    }
    /**
     * Returns 0 for any text that is not an integer, such as "12.5", "" or null, and shows a
     * conversion toast, so callers cannot tell this from a real zero.
     */
    private int parseInt(String text) {
        int num = 0;
        try {
            num = Integer.parseInt(text);
        } catch (Exception e1) {
            e1.printStackTrace();
            ToastUtil.makeText(InventoryQueryAttrChangeActivity.this,getString(R.string.data_conversion_anomaly));
        }
        return num;
    }
}
