/*
 * Runs one goods-receipt entry screen: the operator scans or types a code, the screen finds
 * matching lines of the receipt named by the stored fromcode, loads that goods' units, and fills
 * quantity, stock status, attribute and date fields before passing a single InstockDetail to
 * GoodsReceiptRuleActivity. Control is asynchronous throughout: each server call posts back to one
 * of the Handler fields, and those handlers chain the next call (lookup, then units, then barcode
 * unit, then setData). The field indetail is the record every step reads and writes, and g_Onkay
 * tells the Enter-key listener whether a record is already loaded. Input mode (barcode, code or
 * grf_7 text) is restored from SharedPreferences on start and saved again before leaving.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.Fragment.ListPromptFragment;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectGoodsAttributeAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Dialogutil;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.InstockDetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.CheckBarocdeUnit_Server;
import com.veltania.barandroid.server.GetInstockShopMessageServer;
import com.veltania.barandroid.server.GetUnit_Server;
import com.veltania.barandroid.server.GoodsListServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself with ExitApplication in onCreate and leaves either through a redirect to
 * GoodsReceiptMainActivity or by starting GoodsReceiptRuleActivity and calling finish().
 */
public class GoodsReceiptfindActivity extends Activity {

    /**
     * Sends the scanned code, the fromcode and the field name from getReceiptType() to the server;
     * results arrive in handle.
     */
    private GetInstockShopMessageServer selectGoodsServer;

    /**
     * Main scan field; Enter on it either starts a lookup or, once g_Onkay is true, checks the
     * code against the loaded record.
     */
    private EditText goodcode_edit;
    /**
     * Quantity in the unit selected in unitsSpinner; the next button multiplies it by carry and
     * the unit amount to get base units.
     */
    private EditText inamount;
    /**
     * Shows the quantity converted by Tools.amountToJXT; kept in step by the inamount text watcher
     * and the unit spinner listener.
     */
    private TextView amountJXT;
    private TextView gname;
    private TextView isNewGoodsText;

    private TextView outerid;
    private TextView planamount;
    private TextView waitamount;
    /**
     * Comma-separated barcodes typed or scanned by the operator; the next button requires at least
     * one of them to equal one of indetail's barcodes.
     */
    private EditText cbarcode;
    /**
     * Receives a second scan whose fixed character positions are split into batch, SSCC and date
     * fields by the onKey listener.
     */
    private EditText scan_attr_text;
    private Button setcbarcode;
    private TextView in_date;
    private TextView produced_date;
    private TextView expiration_date;

    /**
     * Each label starts as its niri_attrN default text; setData replaces it with the configured
     * name plus a colon, and the next button treats a changed label as a required attribute.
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

    /**
     * Editors for the three dates; each is enabled only when the matching isXxxT() flag of
     * indetail is set, and the next button then checks it against a regex from indetail.
     */
    private EditText in_dateE;
    private EditText produced_dateE;
    private EditText expiration_dateE;
    /**
     * Positions 0 to 5 stand for the status codes ZC, CC, PS, DJ, ZJ, TH, in the order initData
     * adds the labels; every setSelection call relies on that order.
     */
    private Spinner conditionSpinner;
    /**
     * Its positions index straight into unit, because both lists are rebuilt together from the
     * same server result.
     */
    private Spinner unitsSpinner;
    private RelativeLayout receiptslist;
    private TextView tvReceiptGoodsbar, tvReceiptHuohao, tvReceiptSize, tvReceiptColor;

    private Button next, next_no;
    private LinearLayout find_main;
    private ListPromptFragment fragment;
    private AlertDialog alertDialog;

    /**
     * The full list from the latest lookup, kept so the selection dialogs can show every
     * candidate.
     */
    private ArrayList<InstockDetail> haveInstockDetails;
    /**
     * The record picked by the latest lookup, either the only result or the one chosen in the
     * fragment; showXieFUSpecific and the barcode unit handlers read their display values from it.
     */
    private InstockDetail fitDetail;
    /**
     * Current receipt line; set from the intent extra, a lookup result or a dialog choice, then
     * mutated by the status spinner and copied field by field when moving on.
     */
    private InstockDetail indetail;

    /**
     * Units of the current goods, replaced wholesale by the unit handlers; code that reads unit
     * before the first unit result arrives works on a null list.
     */
    private ArrayList<G_Unit> unit;
    private ArrayList<String> list_conditionSpinner;
    private ArrayList<String> list_unitsSpinner;

    private ArrayAdapter<String> adapterlist_conditionSpinner;
    private ArrayAdapter<String> adapterlist_unitsSpinner;

    private JsonBaseServer jsonBaseServer;
    private GetUnit_Server getunit_server;
    private CheckBarocdeUnit_Server barUnit_server;

    private String clientId_this;
    private String fromcode_this;

    private GoodsListServer server;
    /**
     * Quantity in base units; setData and the barcode unit handlers add to it, and the next button
     * overwrites it with the typed quantity times carry times unit amount.
     */
    private int goods_amount = 0;
    private String condition_s, unit_s;
    /**
     * False until setData has run; after that Enter on goodcode_edit or cbarcode checks the code
     * against indetail instead of starting a new lookup.
     */
    private boolean g_Onkay = false;
    /**
     * Values cut from a long scan; setData and the expiration calculation fall back on them when
     * the matching fields are empty.
     */
    private String zy_produced_date, zy_expiration_date, zy_barcode, zy_amount;

    private KeyboardView keyboard;
    private RelativeLayout back_to;
    private LinearLayout mainLayout;

    /**
     * Drop-down of the three input modes, built on first click and reused afterwards.
     */
    private SpinnerSelect spinnerSelect;
    private List<String> types;
    private TextView textType;
    private SharedPreferences preferences;
    /**
     * SharedPreferences key under which the chosen input mode text is stored in the BarandroidInfo
     * file.
     */
    public final String SELECTTYPE = "type";
    /**
     * Index 0 is the grf_7 mode, 1 barcode mode, 2 code mode; every mode test compares textType's
     * text with one of these entries, so the order must not change.
     */
    private String[] typeStrings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_receipt_detail);
        ExitApplication.getInstance().addActivity(this);
        // Filled before initData, because isXiefu compares the stored mode with these strings.
        typeStrings = new String[]{getString(R.string.grf_7), getString(R.string.nirp_barcode), getString(R.string.text_code)};

        // Created before initData because isXiefu calls server.getXiefu right away.
        server = new GoodsListServer(GoodsReceiptfindActivity.this);
        selectGoodsServer = new GetInstockShopMessageServer();
        // Views first, then data and listeners: initData sets up textType and the status adapter,
        // and initMainBtns attaches listeners to textType and the spinners.
        initView();
        initData();
        initMainBtns();
        //Receive data from last intent
        Intent intent = getIntent();
        // A record passed in under F_cbarcode skips the lookup step and goes straight to the
        // filled form.
        if (intent != null && intent.getSerializableExtra("F_cbarcode") != null) {

            InstockDetail fromdata = (InstockDetail) intent.getSerializableExtra("F_cbarcode");
            if (fromdata != null) {
                indetail = fromdata;
                // Same code-to-position mapping as the status spinner's labels; an unknown code
                // leaves the spinner where it was.
                if (indetail.getStockstatus().equals("ZC")) {
                    conditionSpinner.setSelection(0);//set default status
                } else if (indetail.getStockstatus().equals("CC")) {
                    conditionSpinner.setSelection(1);//set imperfect
                } else if (indetail.getStockstatus().equals("PS")) {
                    conditionSpinner.setSelection(2);//set damaged
                } else if (indetail.getStockstatus().equals("DJ")) {
                    conditionSpinner.setSelection(3);//set freezing
                } else if (indetail.getStockstatus().equals("ZJ")) {
                    conditionSpinner.setSelection(4);//set zj
                } else if (indetail.getStockstatus().equals("TH")) {
                    conditionSpinner.setSelection(5);//set TH
                }
                // Only the first barcode of the comma list is sent for units; handle_GetUnit2 just
                // fills the unit spinner and does not run the barcode unit check.
                List<String> list_cbarcode = Arrays.asList(indetail.getCbarcode().split(","));
                getunit_server = new GetUnit_Server();
                getunit_server.getUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), list_cbarcode.get(0), handle_GetUnit2);
                // Copies whatever goodcode_edit holds into cbarcode; an empty scan field leaves
                // cbarcode untouched.
                if (!TextUtils.isEmpty(goodcode_edit.getText().toString())) {
                    cbarcode.setText(goodcode_edit.getText().toString());
                }
                showXieFUSpecific(indetail);
                // Called with add 0, so inamount shows "0" and the text watcher shows "0" without
                // touching unit, which may still be loading at this point.
                setData(indetail, false, 0);
            } else {
                ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_6));
                return;
            }
        }
    }

    private void initData() {
        // Must run before initMainBtns, since it assigns textType, which initMainBtns then gives a
        // click listener.
        isXiefu();
        //Bind data of the dropdown list
        list_conditionSpinner = new ArrayList<>();
        list_conditionSpinner.add(getString(R.string.text_normal));
        list_conditionSpinner.add(getString(R.string.text_imperfect));
        list_conditionSpinner.add(getString(R.string.text_damaged));
        list_conditionSpinner.add(getString(R.string.text_freeze));
        list_conditionSpinner.add(getString(R.string.text_zj));
        list_conditionSpinner.add(getString(R.string.text_th));
        // The adapter keeps the list order, which is what ties spinner positions to status codes.
        adapterlist_conditionSpinner = new ArrayAdapter<>(GoodsReceiptfindActivity.this, R.layout.spinner_textview_title, list_conditionSpinner);
        adapterlist_conditionSpinner.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
        conditionSpinner.setAdapter(adapterlist_conditionSpinner);
    }

    /**
     * Restores the saved input mode into textType, reads the client id and fromcode saved by the
     * previous screen, and asks the server whether the row ll_receipt_isxiefu and the mode label
     * should be shown.
     */
    public void isXiefu() {
        preferences = getSharedPreferences("BarandroidInfo", Context.MODE_PRIVATE);
        if (preferences != null) {
            textType = (TextView) findViewById(R.id.select_type);
            String typeString = preferences.getString(SELECTTYPE, "");
            // An empty or unknown stored value falls back to barcode mode, typeStrings[1].
            if (typeStrings[0].equals(typeString)) {
                textType.setText(typeString);
            } else if (typeStrings[2].equals(typeString)) {
                textType.setText(typeStrings[2]);
            } else {
                textType.setText(typeStrings[1]);
            }
            clientId_this = SharedUtil.getString(GoodsReceiptfindActivity.this, "GoodsReceive/clientid");
            fromcode_this = SharedUtil.getString(GoodsReceiptfindActivity.this, "GoodsReceive/fromcode");
            // Without both ids no lookup can work, so the screen redirects back; the return only
            // skips the server call, and the rest of onCreate still runs.
            if (TextUtils.isEmpty(clientId_this) || TextUtils.isEmpty(fromcode_this)) {
                ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.transmitDataError));
                onBackPressed();
                return;
            }
            server.getXiefu(this.clientId_this, new AbSoapListener() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.i("test", content);
                    Map<String, Object> rcinfo = commonPullXml.pullInfo(content);
                    // Only an rc of "0000" changes anything; other codes and failures leave the
                    // row and the mode label at their layout defaults.
                    if ("0000".equals(rcinfo.get("rc"))) {
                        String status = server.pullXiefu(content);
                        boolean xiefu;
                        // Only the string "1" turns the flag on; any other status, including null,
                        // hides both views.
                        xiefu = "1".equals(status) ? true : false;
                        findViewById(R.id.ll_receipt_isxiefu).setVisibility(xiefu ? View.VISIBLE : View.GONE);
                        textType.setVisibility(xiefu ? View.VISIBLE : View.GONE);

                        // Stores the flag under "status" in the same preference file so other code
                        // can read it without another request.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("status", xiefu);
                        editor.commit();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {

                }
            });
        }
    }

    /**
     * init listener, the single processing
     */
    private void initMainBtns() {

        // Popup order differs from typeStrings, which is harmless because spinnerClickListener
        // matches by text, not by position.
        types = new ArrayList<String>();
        types.add(getString(R.string.nirp_barcode));
        types.add(getString(R.string.text_code));
        types.add(getString(R.string.grf_7));
        textType.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spinnerSelect == null) {
                    // Popup width is twice the label width measured on the first click; later
                    // clicks reuse the same popup.
                    spinnerSelect = new SpinnerSelect(GoodsReceiptfindActivity.this, v.getWidth() * 2, types, spinnerClickListener);
                }
                spinnerSelect.showAsDropDown(v);
            }
        });
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Clears the shared static Constants.F_cbarcode before leaving, the same as
                // onBackPressed.
                Constants.F_cbarcode = "";
                RedirectUtil.redirect(GoodsReceiptfindActivity.this, GoodsReceiptMainActivity.class, true);
            }
        });
        // Tapping empty space hides both the system soft keyboard and the custom KeyboardView.
        mainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                keyboard.setVisibility(View.GONE);
            }
        });
        receiptslist.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Map<String, Object> data = new HashMap<String, Object>();
                // The "key" entry tells Goodslist_Activity which screen opened it.
                data.put("key", "GoodsReceiptfindActivity");
                RedirectUtil.redirect(GoodsReceiptfindActivity.this, Goodslist_Activity.class, data, true);
            }
        });

        conditionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Translates the label at the chosen position back into a status code by comparing
                // it with the same resource strings used in initData, and writes the code straight
                // into indetail.
                condition_s = adapterlist_conditionSpinner.getItem(arg2);
                if (list_conditionSpinner.get(arg2).equals(getString(R.string.text_normal))) {
                    indetail.setStockstatus("ZC");
                } else if (list_conditionSpinner.get(arg2).equals(getString(R.string.text_imperfect))) {
                    indetail.setStockstatus("CC");
                } else if (list_conditionSpinner.get(arg2).equals(getString(R.string.text_damaged))) {
                    indetail.setStockstatus("PS");
                } else if (list_conditionSpinner.get(arg2).equals(getString(R.string.text_freeze))) {
                    indetail.setStockstatus("DJ");
                } else if (list_conditionSpinner.get(arg2).equals(getString(R.string.text_zj))) {
                    indetail.setStockstatus("ZJ");
                } else if (list_conditionSpinner.get(arg2).equals(getString(R.string.text_th))) {
                    indetail.setStockstatus("TH");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The next button validates the form in a fixed order: barcode match, required dates,
        // required attributes, then a nonzero quantity. Only after every check passes does it
        // compute goods_amount and either go on, ask for confirmation or refuse.
        next.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View view) {
                try {
                    boolean l = true;
                    // Both lists come from comma splits; a match between any expected barcode and
                    // any entered barcode is enough.
                    List<String> list = Arrays.asList(indetail.getCbarcode().split(","));
                    List<String> list_c = Arrays.asList(cbarcode.getText().toString().split(","));

                    // The label lets one match end both loops at once.
                    loop:
                    for (String code : list) {
                        for (String l_c : list_c) {
                            System.out.println("|" + code + "|" + getString(R.string.goodsbarcode) + l_c);
                            if (code.equals(l_c)) {
                                inamount.setEnabled(true);
                                // A required date must be non-empty and match the regex held in
                                // indetail; the first failure shows its toast and returns from the
                                // whole click handler.
                                if (indetail.isProduceddateT()) {
                                    String producedDateStr = produced_dateE.getText().toString().trim();
                                    String regularExpression = indetail.getProduceddate_s();
                                    if (producedDateStr.isEmpty() ||
                                            !Tools.isRegularExpression(regularExpression, producedDateStr)) {
                                        ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.niri_3));
                                        return;
                                    }
                                }
                                if (indetail.isExpirationdateT()) {
                                    String expirationDateStr = expiration_dateE.getText().toString().trim();
                                    String regularExpression = indetail.getExpirationdate_s();
                                    if (expirationDateStr.isEmpty() ||
                                            !Tools.isRegularExpression(regularExpression, expirationDateStr)) {
                                        ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.niri_4));
                                        return;
                                    }
                                }
                                if (indetail.isIndateT()) {
                                    String inDateStr = in_dateE.getText().toString().trim();
                                    String regularExpression = indetail.getIndate_s();
                                    if (inDateStr.isEmpty() ||
                                            !Tools.isRegularExpression(regularExpression, inDateStr)) {
                                        ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.niri_5));
                                        return;
                                    }
                                }
                                // A label that no longer equals its default text was renamed by
                                // setData, so the attribute is required; substring drops the colon
                                // setData appended, giving a message of the form "name" plus
                                // grf_8. Only the first empty required field is reported.
                                if (!param1.getText().toString().equals(getString(R.string.niri_attr1)) && TextUtils.isEmpty(param1e.getText().toString())) {
                                    int end = param1.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param1.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!param2.getText().toString().equals(getString(R.string.niri_attr2)) && TextUtils.isEmpty(param2e.getText().toString())) {
                                    int end = param2.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param2.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!param3.getText().toString().equals(getString(R.string.niri_attr3)) && TextUtils.isEmpty(param3e.getText().toString())) {
                                    int end = param3.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param3.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!param4.getText().toString().equals(getString(R.string.niri_attr4)) && TextUtils.isEmpty(param4e.getText().toString())) {
                                    int end = param4.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param4.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!param5.getText().toString().equals(getString(R.string.niri_attr5)) && TextUtils.isEmpty(param5e.getText().toString())) {
                                    int end = param5.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param5.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!param6.getText().toString().equals(getString(R.string.niri_attr6)) && TextUtils.isEmpty(param6e.getText().toString())) {
                                    int end = param6.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param6.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!param7.getText().toString().equals(getString(R.string.niri_attr7)) && TextUtils.isEmpty(param7e.getText().toString())) {
                                    int end = param7.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param7.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!param8.getText().toString().equals(getString(R.string.niri_attr8)) && TextUtils.isEmpty(param8e.getText().toString())) {
                                    int end = param8.getText().toString().length() - 1;
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, param8.getText().toString().substring(0, end) +
                                            getString(R.string.grf_8));
                                } else if (!TextUtils.isEmpty(inamount.getText().toString()) &&
                                        Double.valueOf(inamount.getText().toString()) != 0) {
                                    // A missing carry is treated as 1 and written back into
                                    // indetail.
                                    if (indetail.getCarry() == null) {
                                        indetail.setCarry(1);
                                    }
                                    // 转成整数（精度问题）
                                    goods_amount = (int)(Double.valueOf(inamount.getText().toString()) * Integer.valueOf(indetail.getCarry()));
                                    // Uses the unit at the spinner's current position, so unit and
                                    // the spinner must have been filled from the same result.
                                    G_Unit gu = unit.get(unitsSpinner.getSelectedItemPosition());
                                    goods_amount = goods_amount * Integer.parseInt(gu.getUnitamount().toString());

                                    // syxcs read from shared storage, default false; when false a
                                    // quantity above the waiting amount is refused, when true it
                                    // is accepted and only a smaller one asks for confirmation.
                                    boolean syxcs = SharedUtil.getBoolean(GoodsReceiptfindActivity.this, "GoodsReceive/syxcs",false);
                                    if (!syxcs) {
                                        // 转成整数（精度问题）
                                        if (goods_amount > (int)(Double.valueOf(indetail.getWaitamount()) * Integer.valueOf(indetail.getCarry()))) {
                                            ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_9));
                                        } else if (goods_amount < (int)(Double.valueOf(indetail.getWaitamount()) * Integer.valueOf(indetail.getCarry()))) {

                                            goodsConfirm(goods_amount);
                                        } else {
                                            getDataNext();
                                        }
                                    } else {

                                        if (goods_amount < (int)(Double.valueOf(indetail.getWaitamount()) * Integer.valueOf(indetail.getCarry()))) {
                                            goodsConfirm(goods_amount);
                                        } else {
                                            getDataNext();
                                        }
                                    }
                                } else
                                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.niri_2));


                                // Reached after the first matching barcode whatever the outcome of
                                // the checks above, so the niri_1 toast below is not shown.
                                l = false;
                                break loop;
                            }
                        }
                    }
                    // No entered barcode matched any of indetail's barcodes.
                    if (l) {
                        ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.niri_1));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_10));
                }
            }
        });
        setcbarcode.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Fills cbarcode with the displayed barcode text, which may be a comma-joined
                // list, then focuses it.
                cbarcode.setText(tvReceiptGoodsbar.getText());
                edittextRequestFocus(cbarcode);
            }
        });
        // When set, touching any input field shows the custom keyboard; returning false lets the
        // field still take focus and place the cursor.
        if (Constants.slipButtonStatus) {
            goodcode_edit.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            cbarcode.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            inamount.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param1e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param2e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param3e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param4e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param5e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param6e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param7e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param8e.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        } else {
            // Without that setting the custom keyboard stays hidden for the whole screen.
            keyboard.setVisibility(View.GONE);
        }
        //添加监听输入件数变化时，筐数的变化
        inamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountStr = inamount.getText().toString();
                // The empty and "0" cases are answered without touching unit, so they work before
                // the unit list has arrived.
                if (amountStr.equals("")) {
                    amountJXT.setText("");
                } else if (amountStr.equals("0")) {
                    amountJXT.setText("0");
                } else {
                    try {
                        // Converts the typed quantity to base units using the selected unit,
                        // truncating; for example "3" with a unit amount of 6 passes 18 to
                        // Tools.amountToJXT with the whole unit list.
                        Double amountInt = Double.valueOf(amountStr);
                        int uintAmountInt = Integer.valueOf(unit.get(unitsSpinner.getSelectedItemPosition()).getUnitamount()); // 单位数量基本单位
                        String fzAmountStr = Tools.amountToJXT((int) (amountInt * uintAmountInt), unit);
                        amountJXT.setText(fzAmountStr);
                    } catch (Exception e) {
                        // A parse failure or missing unit leaves the screen entirely through
                        // onBackPressed, not just this field.
                        ToastUtil.makeText(GoodsReceiptfindActivity.this, getString(R.string.niri_6));
                        onBackPressed();
                    }
                }
            }
        });
        //选择单位时，筐数的变化
        unitsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same conversion as the inamount watcher, rerun because changing the unit changes
                // the base quantity of the same typed number.
                String amountStr = inamount.getText().toString();
                if (amountStr.equals("")) {
                    amountJXT.setText("");
                } else if (amountStr.equals("0")) {
                    amountJXT.setText("0");
                } else {
                    try {
                        Double amountInt = Double.valueOf(amountStr);
                        int uintAmountInt = Integer.valueOf(unit.get(unitsSpinner.getSelectedItemPosition()).getUnitamount()); // 单位数量基本单位
                        String fzAmountStr = Tools.amountToJXT((int) (amountInt * uintAmountInt), unit);
                        amountJXT.setText(fzAmountStr);
                    } catch (Exception e) {
                        ToastUtil.makeText(GoodsReceiptfindActivity.this, getString(R.string.niri_6));
                        onBackPressed();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    /**
     * query SSCC
     *
     * @param attr2
     */
    private void queryInstockReceBySSCC(String attr2) {
        // Posts the receipt's instockid and the SSCC value as attr2 to
        // /wms/pda/queryInstockReceByAttr on the configured host and port; checkSSCC_handle
        // decides whether to go on.
        jsonBaseServer = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(GoodsReceiptfindActivity.this);
        JSONObject data = new JSONObject();
        data.put("instockid", indetail.getInstockid());
        data.put("attr2", attr2);
        // The payload is put in as a JSON string, not a nested object, like every other request
        // built in this class.
        json.put("data", data.toString());

        String url = "http://" + LoginSetInfoUtil.getIp(GoodsReceiptfindActivity.this) + ":"
                + LoginSetInfoUtil.getPort(GoodsReceiptfindActivity.this) + "/wms/pda/queryInstockReceByAttr";
        jsonBaseServer.call(GoodsReceiptfindActivity.this, checkSSCC_handle, json.toString(), url, new CallBackForServer());
    }

    /**
     * init the layout view
     */
    private void initView() {
        // Views stay disabled or hidden here and are switched on by setData once a receipt line is
        // chosen.
        isNewGoodsText = (TextView) findViewById(R.id.isNewGoodsText);
        tvReceiptGoodsbar = (TextView) findViewById(R.id.tv_receipt_goodsbar);
        tvReceiptHuohao = (TextView) findViewById(R.id.tv_receipt_huohao);
        tvReceiptSize = (TextView) findViewById(R.id.tv_receipt_size);
        tvReceiptColor = (TextView) findViewById(R.id.tv_receipt_color);
        back_to = (RelativeLayout) findViewById(R.id.back_to);

        goodcode_edit = (EditText) findViewById(R.id.goodcode_edit);
        // One onKey listener class serves goodcode_edit, cbarcode, scan_attr_text and
        // produced_dateE, and tells them apart by view id.
        goodcode_edit.setOnKeyListener(new onKey());
        receiptslist = (RelativeLayout) findViewById(R.id.receiptslist);
        conditionSpinner = (Spinner) findViewById(R.id.conditionSpinner);
        unitsSpinner = (Spinner) findViewById(R.id.unitsSpinner);
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        gname = (TextView) findViewById(R.id.gname);
        outerid = (TextView) findViewById(R.id.outerid);
        planamount = (TextView) findViewById(R.id.planamount);
        waitamount = (TextView) findViewById(R.id.waitamount);
        cbarcode = (EditText) findViewById(R.id.cbarcode);
        setcbarcode = (Button) findViewById(R.id.setcbarcode);
        cbarcode.setOnKeyListener(new onKey());

        scan_attr_text = (EditText) findViewById(R.id.scan_attr_text);
        scan_attr_text.setOnKeyListener(new onKey());

        inamount = (EditText) findViewById(R.id.inamount);
        amountJXT = (TextView) findViewById(R.id.amountJXT);
        inamount.setText(null);
        goodcode_edit.setEnabled(true);
        param1 = (TextView) findViewById(R.id.param1);
        param1e = (EditText) findViewById(R.id.param1e);
        param2 = (TextView) findViewById(R.id.param2);
        param2e = (EditText) findViewById(R.id.param2e);
        param3 = (TextView) findViewById(R.id.param3);
        param3e = (EditText) findViewById(R.id.param3e);
        param4 = (TextView) findViewById(R.id.param4);
        param4e = (EditText) findViewById(R.id.param4e);
        param5 = (TextView) findViewById(R.id.param5);
        param5e = (EditText) findViewById(R.id.param5e);
        param6 = (TextView) findViewById(R.id.param6);
        param6e = (EditText) findViewById(R.id.param6e);
        param7 = (TextView) findViewById(R.id.param7);
        param7e = (EditText) findViewById(R.id.param7e);
        param8 = (TextView) findViewById(R.id.param8);
        param8e = (EditText) findViewById(R.id.param8e);

        produced_date = (TextView) findViewById(R.id.produced_date);
        produced_dateE = (EditText) findViewById(R.id.produced_dateE);
        produced_dateE.setOnKeyListener(new onKey());
        expiration_date = (TextView) findViewById(R.id.expiration_date);
        expiration_dateE = (EditText) findViewById(R.id.expiration_dateE);

        in_date = (TextView) findViewById(R.id.in_date);
        in_dateE = (EditText) findViewById(R.id.in_dateE);

        next = (Button) findViewById(R.id.next);
        next_no = (Button) findViewById(R.id.next_no);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);

        // Quantity, barcode and attribute fields start disabled so nothing can be typed before a
        // record is loaded.
        cbarcode.setEnabled(false);
        inamount.setEnabled(false);

        param1e.setEnabled(false);
        param2e.setEnabled(false);
        param3e.setEnabled(false);
        param4e.setEnabled(false);
        param5e.setEnabled(false);
        param6e.setEnabled(false);
        param7e.setEnabled(false);
        param8e.setEnabled(false);

        produced_dateE.setEnabled(false);
        expiration_dateE.setEnabled(false);
        in_dateE.setEnabled(false);

        next.setClickable(false);
        cbarcode.setVisibility(View.GONE);
        setcbarcode.setVisibility(View.GONE);
        inamount.setVisibility(View.GONE);
        unitsSpinner.setVisibility(View.GONE);
        conditionSpinner.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Clears the shared static barcode and redirects to GoodsReceiptMainActivity instead of
        // calling the default back behaviour.
        Constants.F_cbarcode = "";
        RedirectUtil.redirect(this, GoodsReceiptMainActivity.class, true);
    }

    /**
     * Handles Enter key-down on the four fields it is attached to and always returns false.
     */
    private class onKey extends OnSingleKeyEnterListener {
        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (v.getId() == goodcode_edit.getId()) {
                    // Trimmed code; empty input does nothing at all.
                    String codeNumber = goodcode_edit.getText().toString().trim();
                    if (!TextUtils.isEmpty(codeNumber)) {
                        boolean l = true;
                        // With a record loaded the code must belong to it, and the match field
                        // depends on the mode: barcodes in barcode mode, outer ids in code mode,
                        // industryattr1 values otherwise. A match asks CheckBarocdeUnit_Server
                        // which unit the barcode stands for, and handle_BarocdeUnit2 adds that
                        // many base units.
                        if (g_Onkay) {
                            if (textType.getText().toString().trim().equals(typeStrings[1])) {
                                List<String> list = Arrays.asList(indetail.getCbarcode().split(","));
                                loop_1:
                                for (String code : list) {
                                    if (code.equals(codeNumber)) {
                                        barUnit_server.checkBarocdeUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), codeNumber, handle_BarocdeUnit2);
                                        goodcodeEditRequestFocus();
                                        l = false;
                                        break loop_1;
                                    }
                                }
                            } else if (textType.getText().toString().trim().equals(typeStrings[2])) {
                                List<String> list = Arrays.asList(indetail.getOuterid().split(","));
                                // Code mode matches on outer ids but the unit check needs a
                                // barcode, so the first of indetail's barcodes is sent instead of
                                // the typed code.
                                String codet = Arrays.asList(indetail.getCbarcode().split(",")).get(0);
                                loop_1:
                                for (String code : list) {
                                    if (code.equals(codeNumber)) {
                                        barUnit_server.checkBarocdeUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), codet, handle_BarocdeUnit2);
                                        goodcodeEditRequestFocus();
                                        l = false;
                                        break loop_1;
                                    }
                                }
                            } else {
                                List<String> list = Arrays.asList(indetail.getIndustryattr1().split(","));
                                for (String code : list) {
                                    if (code.equals(codeNumber)) {
                                        // The grf_7 mode sends indetail's whole barcode string,
                                        // comma list included, to the unit check.
                                        barUnit_server.checkBarocdeUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_BarocdeUnit2);
                                        goodcodeEditRequestFocus();
                                        l = false;
                                        break;
                                    }
                                }
                            }
                            // No match: clear the field, pick the toast by mode, play the error
                            // sound and put focus back for the next scan.
                            if (l) {
                                goodcode_edit.setText("");
                                String info = isTypeReceiptGooodsbarcode() ?
                                        getString(R.string.grf_11) : getString(R.string.grf_12);
                                ToastUtil.toastCenter(GoodsReceiptfindActivity.this, info);
                                playRadio(false);
                                goodcodeEditRequestFocus();
                            }
                        } else {
                            // Reset so a short code is never looked up with a barcode left over
                            // from an earlier long scan.
                            zy_barcode = null;
                            // Removes every character with code 29 so that the fixed character
                            // positions below line up.
                            codeNumber = codeNumber.replaceAll(new String(new byte[]{29}), "");
                            // Long form, at least 50 characters: "11" at positions 16–17, "37" at
                            // 24–25 and "240" starting 24 from the end. The six digits at 18–23
                            // are the produced date as yyMMdd; adding 10000 to that number raises
                            // the two-digit year by one to give the expiration date.
                            if (codeNumber.length() >= 50 && codeNumber.substring(16, 18).equals("11") && codeNumber.substring(codeNumber.length() - 24, codeNumber.length() - 21).equals("240") && codeNumber.substring(24, 26).equals("37")) {
                                zy_produced_date = codeNumber.substring(18, 24);
                                zy_expiration_date = String.valueOf(Integer.valueOf(zy_produced_date) + 10000);
                                // Rebuilds both six-digit values as "20yy-MM-dd" strings for the
                                // date fields.
                                zy_produced_date = new StringBuffer("20").append(zy_produced_date.substring(0, 2)).append("-").append(zy_produced_date.substring(2, 4)).append("-").append(zy_produced_date.substring(4, 6)).toString();
                                zy_expiration_date = new StringBuffer("20").append(zy_expiration_date.substring(0, 2)).append("-").append(zy_expiration_date.substring(2, 4)).append("-").append(zy_expiration_date.substring(4, 6)).toString();

                                // Barcode is the five characters ending 16 from the end; amount is
                                // everything from position 26 up to 24 from the end.
                                zy_barcode = codeNumber.substring(codeNumber.length() - 21, codeNumber.length() - 16);
                                zy_amount = codeNumber.substring(26, codeNumber.length() - 24);

                            } else if (codeNumber.length() >= 34 && codeNumber.substring(16, 18).equals("15") && codeNumber.substring(codeNumber.length() - 8, codeNumber.length() - 5).equals("240") && codeNumber.substring(24, 26).equals("37")) {

                                zy_expiration_date = codeNumber.substring(18, 24);
                                zy_produced_date = String.valueOf(Integer.valueOf(zy_expiration_date) - 10000);
                                zy_produced_date = new StringBuffer("20").append(zy_produced_date.substring(0, 2)).append("-").append(zy_produced_date.substring(2, 4)).append("-").append(zy_produced_date.substring(4, 6)).toString();
                                zy_expiration_date = new StringBuffer("20").append(zy_expiration_date.substring(0, 2)).append("-").append(zy_expiration_date.substring(2, 4)).append("-").append(zy_expiration_date.substring(4, 6)).toString();

                                zy_barcode = codeNumber.substring(codeNumber.length() - 5);
                                zy_amount = codeNumber.substring(26, codeNumber.length() - 8);
                            }
                            // A parsed barcode replaces the raw scan in the lookup; any other code
                            // is sent as typed, with the mode's field name.
                            selectGoodsServer.getInstockShopMessage(GoodsReceiptfindActivity.this, handle, fromcode_this,
                                    (zy_barcode != null) ? zy_barcode : codeNumber, getReceiptType());
                        }
                    }
                } else if (v.getId() == cbarcode.getId()) {
                    boolean l = true;
                    String cbarcodetext = cbarcode.getText().toString().trim();
                    // Before a record is loaded Enter here does nothing but fall through to return
                    // false.
                    if (g_Onkay) {
                        List<String> list = Arrays.asList(indetail.getCbarcode().split(","));
                        for (String code : list) {
                            if (code.equals(cbarcodetext)) {
                                barUnit_server.checkBarocdeUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), cbarcodetext, handle_BarocdeUnit2);
                                goodcodeEditRequestFocus();
                                l = false;
                                break;
                            }
                        }
                        // An unmatched barcode clears the field and keeps focus there for a
                        // rescan.
                        if (l) {
                            cbarcode.setText("");
                            String info = getString(R.string.grf_11);
                            ToastUtil.toastCenter(GoodsReceiptfindActivity.this, info);
                            edittextRequestFocus(cbarcode);
                        }
                        return false;
                    }
                } else if (v.getId() == scan_attr_text.getId()) {
                    String scanText = scan_attr_text.getText().toString().trim();
                    if (StringUtils.isNotEmpty(scanText)) {

                        scanText = scanText.replaceAll(new String(new byte[]{29}), "");

                        //SSCC码：00 + SSCC + 10 + 批号
                        if (scanText.startsWith("00") && scanText.length() >= 30 && scanText.substring(20, 22).equals("10")) {
                            if (StringUtils.isEmpty(param2e.getText())) {
                                param2e.setText(scanText.substring(2, 20));//sscc放在param2e
                            }
                            if (StringUtils.isEmpty(param1e.getText())) {
                                param1e.setText(scanText.substring(22, 30));//批号放在param1e
                            }
                            scan_attr_text.setText("");
                        } else if (scanText.startsWith("01") && scanText.length() >= 34 && scanText.substring(16, 18).equals("11") && scanText.substring(24, 26).equals("10")) {
                            if (StringUtils.isEmpty(param1e.getText())) {
                                param1e.setText(scanText.substring(26, 34));//批号放在param1e
                            }
                            zy_produced_date = scanText.substring(18, 24);
                            zy_expiration_date = String.valueOf(Integer.valueOf(zy_produced_date) + 10000);
                            zy_produced_date = new StringBuffer("20").append(zy_produced_date.substring(0, 2)).append("-").append(zy_produced_date.substring(2, 4)).append("-").append(zy_produced_date.substring(4, 6)).toString();
                            zy_expiration_date = new StringBuffer("20").append(zy_expiration_date.substring(0, 2)).append("-").append(zy_expiration_date.substring(2, 4)).append("-").append(zy_expiration_date.substring(4, 6)).toString();
                            if (StringUtils.isEmpty(produced_dateE.getText())) {
                                produced_dateE.setText(zy_produced_date);
                            }
                            if (StringUtils.isEmpty(expiration_dateE.getText())) {
                                expiration_dateE.setText(zy_expiration_date);
                            }
                            // Asks the server for the goods' expiration rule, which may overwrite
                            // the date just filled with one derived from the produced date.
                            assignData(indetail.getGoodsid());
                            scan_attr_text.setText("");
                        } else {
                            // Any other shape of scan is discarded with a format toast.
                            scan_attr_text.setText("");
                            ToastUtil.toastCenter(GoodsReceiptfindActivity.this, "请扫入正确格式的条码");
                        }
                    }
                } else if (v.getId() == produced_dateE.getId()) {//校验在库商品是否有更晚的生产日期
                    String mfgText = produced_dateE.getText().toString().trim();

                    // Sends the typed produced date to the server; handle_checkMfg either opens
                    // the doCheck dialog or goes on to assignData.
                    isMfgMax(indetail.getGoodsid(), mfgText);
                }
            }
            return false;
        }
    }

    /**
     * 校验在库商品是否有更晚的生产日期
     *
     * @param goodsid
     * @param mfg
     */
    private void isMfgMax(String goodsid, String mfg) {
        // Builds the request envelope by hand: a millisecond timestamp as requestid plus login
        // name, stored password and client number, with goodsid and mfg inside data. The reply
        // goes to handle_checkMfg; exceptions while building are only printed.
        try {
            JSONObject json = new JSONObject();
            json.put("requestid", String.valueOf(System.currentTimeMillis()));
            json.put("username", LoginSetInfoUtil.getName(this));
            json.put("password", LoginSetInfoUtil.getSharedP(this, "psd"));
            json.put("clientno", LoginSetInfoUtil.getCid(this));
            JSONObject data = new JSONObject();

            data.put("goodsid", goodsid);
            data.put("mfg", mfg);

            json.put("data", data.toString());
            String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this)
                    + "/wms/goods/checkMfg";
            jsonBaseServer = new JsonBaseServer();
            jsonBaseServer.call(this, handle_checkMfg, json.toString(), url, new CallBackForServer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据生产日期推算失效日期
     */
    private void assignData(String goodsid) {
        // Requests only the expflag and expjson fields of the goods; handle_getGoodsInfo uses them
        // to derive the expiration date from the produced date.
        try {
            JSONObject json = new JSONObject();
            json.put("requestid", String.valueOf(System.currentTimeMillis()));
            json.put("username", LoginSetInfoUtil.getName(this));
            json.put("password", LoginSetInfoUtil.getSharedP(this, "psd"));
            json.put("clientno", LoginSetInfoUtil.getCid(this));
            JSONObject data = new JSONObject();

            data.put("goodsid", goodsid);
            data.put("field", "expflag,expjson");

            json.put("data", data.toString());
            String url = "http://" + LoginSetInfoUtil.getIp(this) + ":" + LoginSetInfoUtil.getPort(this)
                    + "/wms/goods/getGoodsInfo";
            jsonBaseServer = new JsonBaseServer();
            jsonBaseServer.call(this, handle_getGoodsInfo, json.toString(), url, new CallBackForServer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 效期阀值提示框
     *
     * @param goodsid
     */
    public void doCheck(final String goodsid) {
        // The first listener accepts the earlier produced date and continues with assignData; the
        // second clears produced_dateE and moves focus back to it for new input.
        String message = "该商品当前在库有生产日期大于当前收货生产日期，是否继续收货？";
        alertDialog = Dialogutil.initInfo(GoodsReceiptfindActivity.this,
                getString(R.string.text_system_hint), message, getString(R.string.goods_confirm_text_2),
                getString(R.string.goods_confirm_text_1), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //确定收货
                        alertDialog.dismiss();
                        assignData(goodsid);
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //取消收货
                        alertDialog.dismiss();
                        produced_dateE.setText("");
                        Tools.getFocus(produced_dateE);
                    }
                });

        alertDialog.show();
    }

    /**
     * 延迟获取焦点
     */
    public void edittextRequestFocus(final EditText editText) {
        //延迟300毫秒，等待窗口稳定后再获取焦点
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                // EditText获取焦点
                editText.setFocusable(true);
                // Focus is forced on because a field may have been made non-focusable elsewhere.
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                //光标移到末尾
                String text = editText.getText().toString();
                // Cursor at the end so a further scan appends to, not splits, the existing text.
                editText.setSelection(text.length());
            }

        }, 300);
    }

    /**
     * 展示条码、货号、尺码、颜色
     *
     * @param detail
     */
    public void showXieFUSpecific(InstockDetail detail) {
        // A null detail leaves the four labels showing whatever they held before.
        if (detail != null) {
            tvReceiptGoodsbar.setText(detail.getCbarcode());
            tvReceiptHuohao.setText(detail.getIndustryattr1());
            tvReceiptSize.setText(detail.getIndustryattr2());
            tvReceiptColor.setText(detail.getIndustryattr3());
        }
    }

    /**
     * 显示商品信息并设置为可输入
     * add:条码累加数量
     */
    public void setData(InstockDetail indetail, Boolean y, int add) {
        // Counts the attribute slots that have a configured name; the count is stored in indetail
        // as attrbutenum for the next screen.
        int t = 0;
        isNewGoodsText.setText(indetail.getIsNewGoods());
        gname.setText(indetail.getGname());
        outerid.setText(indetail.getOuterid());
        planamount.setText(indetail.getPlanamount() + "(" + indetail.getPlantxj() + ")");
        waitamount.setText(indetail.getWaitamount() + "(" + indetail.getWaittxj() + ")");
        tvReceiptGoodsbar.setText(indetail.getCbarcode());

        // A name counts as configured when it is non-empty and not the literal text "null"; the
        // colon appended here is what the next button strips for its message.
        if (!TextUtils.isEmpty(indetail.getParam1()) && !indetail.getParam1().equals("null")) {
            param1.setTextColor(Color.parseColor("#70a986"));
            param1.setText(indetail.getParam1() + ":");
            t = t + 1;
            param1e.setEnabled(true);
        }
        // Attribute values are always copied in, even into fields that stay disabled.
        param1e.setText(indetail.getAttribute1());

        if (!TextUtils.isEmpty(indetail.getParam2()) && !indetail.getParam2().equals("null")) {
            param2.setTextColor(Color.parseColor("#70a986"));
            param2.setText(indetail.getParam2() + ":");
            t = t + 1;
            param2e.setEnabled(true);
        }
        param2e.setText(indetail.getAttribute2());
        if (!TextUtils.isEmpty(indetail.getParam3()) && !indetail.getParam3().equals("null")) {
            param3.setTextColor(Color.parseColor("#70a986"));
            param3.setText(indetail.getParam3() + ":");
            t = t + 1;
            param3e.setEnabled(true);
        }
        param3e.setText(indetail.getAttribute3());
        if (!TextUtils.isEmpty(indetail.getParam4()) && !indetail.getParam4().equals("null")) {
            param4.setTextColor(Color.parseColor("#70a986"));
            param4.setText(indetail.getParam4() + ":");
            t = t + 1;
            param4e.setEnabled(true);
        }
        param4e.setText(indetail.getAttribute4());
        if (!TextUtils.isEmpty(indetail.getParam5()) && !indetail.getParam5().equals("null")) {
            param5.setTextColor(Color.parseColor("#70a986"));
            param5.setText(indetail.getParam5() + ":");
            t = t + 1;
            param5e.setEnabled(true);
        }
        param5e.setText(indetail.getAttribute5());
        if (!TextUtils.isEmpty(indetail.getParam6()) && !indetail.getParam6().equals("null")) {
            param6.setTextColor(Color.parseColor("#70a986"));
            param6.setText(indetail.getParam6() + ":");
            t = t + 1;
            param6e.setEnabled(true);
        }
        param6e.setText(indetail.getAttribute6());
        if (!TextUtils.isEmpty(indetail.getParam7()) && !indetail.getParam7().equals("null")) {
            param7.setTextColor(Color.parseColor("#70a986"));
            param7.setText(indetail.getParam7() + ":");
            t = t + 1;
            param7e.setEnabled(true);
        }
        param7e.setText(indetail.getAttribute7());
        if (!TextUtils.isEmpty(indetail.getParam8()) && !indetail.getParam8().equals("null")) {
            param8.setTextColor(Color.parseColor("#70a986"));
            param8.setText(indetail.getParam8() + ":");
            t = t + 1;
            param8e.setEnabled(true);
        }
        param8e.setText(indetail.getAttribute8());
        // Stored dates prefill the fields; whether the operator may edit them depends only on the
        // matching flag.
        if (indetail.getProduceddate() != null && !indetail.getProduceddate().equals("")) {
            produced_dateE.setText(indetail.getProduceddate());
        }
        if (indetail.isProduceddateT()) {
            produced_date.setTextColor(Color.parseColor("#70a986"));
            produced_dateE.setEnabled(true);
        } else {
            produced_dateE.setEnabled(false);
        }
        if (indetail.getExpirationdate() != null && !indetail.getExpirationdate().equals("")) {
            expiration_dateE.setText(indetail.getExpirationdate());
        }
        if (indetail.isExpirationdateT()) {
            expiration_date.setTextColor(Color.parseColor("#70a986"));
            expiration_dateE.setEnabled(true);
        } else {
            expiration_dateE.setEnabled(false);
        }

        if (indetail.getIndate() != null && !indetail.getIndate().equals("")) {
            in_dateE.setText(indetail.getIndate());
        }
        if (indetail.isIndateT()) {
            in_date.setTextColor(Color.parseColor("#70a986"));
            in_dateE.setEnabled(true);
            // A required in-date that is still empty defaults to today in yyyy-MM-dd.
            if (StringUtils.isEmpty(in_dateE.getText())) {
                in_dateE.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
        } else {
            in_dateE.setEnabled(false);
        }


        indetail.setAttrbutenum(Integer.toString(t));
        // From here on the quantity, barcode and scan fields are usable and the next button
        // replaces next_no.
        next.setClickable(true);
        cbarcode.setEnabled(true);
        scan_attr_text.setEnabled(true);
        next_no.setVisibility(View.GONE);
        next.setVisibility(View.VISIBLE);
        cbarcode.setVisibility(View.VISIBLE);
        setcbarcode.setVisibility(View.VISIBLE);

        scan_attr_text.setVisibility(View.VISIBLE);
        inamount.setVisibility(View.VISIBLE);
        // Switches the Enter-key listener into checking codes against this record.
        g_Onkay = true;
        // add is the base quantity of the scanned barcode's unit, for example 24 for a box unit of
        // 24; goods_amount grows by it and inamount shows add alone.
        goods_amount = goods_amount + add;
        inamount.setText("" + add);
        unitsSpinner.setVisibility(View.VISIBLE);
        conditionSpinner.setVisibility(View.VISIBLE);

        // Resyncs the status spinner to the record's code, since the record may differ from the
        // one shown before.
        if (indetail.getStockstatus().equals("ZC")) {
            conditionSpinner.setSelection(0);
        } else if (indetail.getStockstatus().equals("CC")) {
            conditionSpinner.setSelection(1);
        } else if (indetail.getStockstatus().equals("PS")) {
            conditionSpinner.setSelection(2);
        } else if (indetail.getStockstatus().equals("DJ")) {
            conditionSpinner.setSelection(3);
        } else if (indetail.getStockstatus().equals("ZJ")) {
            conditionSpinner.setSelection(4);
        } else if (indetail.getStockstatus().equals("TH")) {
            conditionSpinner.setSelection(5);
        }
        //条码扫描时 读取二维码中的数据 并显示
        if (StringUtils.isEmpty(expiration_dateE.getText())) {
            if (zy_expiration_date != null) {
                expiration_dateE.setText(zy_expiration_date);
            }
        }

        if (StringUtils.isEmpty(produced_dateE.getText())) {
            if (zy_produced_date != null) {
                produced_dateE.setText(zy_produced_date);
            }
        }
        // When a long scan carried an amount, the quantity field is left empty for the operator to
        // fill.
        if (zy_amount != null) {
            inamount.setText("");
        }


    }

    /**
     * 显示选择对话框
     *
     * @param huohao
     * @param list
     */
    public void showSelectDialogFragment(String huohao, final List<InstockDetail> list) {
        // Prompt text is the goodsNo label, the entered code and the niri_7 text joined together.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.goodsNo)).append(huohao).append(getString(R.string.niri_7));
        fragment = new ListPromptFragment(getString(R.string.goodsNo), builder.toString(), list, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen line becomes both fitDetail and indetail; loading its units through
                // handle_GetUnit then runs the barcode unit check and setData.
                fitDetail = list.get(position);
                {
                    indetail = fitDetail;

                    if (indetail.getStockstatus().equals("ZC")) {
                        conditionSpinner.setSelection(0);//set default status
                    } else if (indetail.getStockstatus().equals("CC")) {
                        conditionSpinner.setSelection(1);//set imperfect
                    } else if (indetail.getStockstatus().equals("PS")) {
                        conditionSpinner.setSelection(2);//set damaged
                    } else if (indetail.getStockstatus().equals("DJ")) {
                        conditionSpinner.setSelection(3);//set freezing
                    } else if (indetail.getStockstatus().equals("ZJ")) {
                        conditionSpinner.setSelection(4);//set zj
                    } else if (indetail.getStockstatus().equals("TH")) {
                        conditionSpinner.setSelection(5);//set TH
                    }
                    getunit_server = new GetUnit_Server();
                    getunit_server.getUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_GetUnit);
                    fragment.dismiss();
                }
            }
        });
        fragment.show(getFragmentManager(), "fragment");
    }

    /**
     * 选择商品
     *
     * @param findList
     */
    private void selectGoodsFromParams(final ArrayList<InstockDetail> findList) {
        // Non-cancellable list dialog of all candidate lines; the message names the first
        // candidate's barcode.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        // Content is swapped after show(), because an AlertDialog installs its own layout when
        // first shown and would overwrite earlier content.
        window.setContentView(R.layout.dialog_xinzeng);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f; // 设置本身透明度
        lp.dimAmount = 0.4f; // 设置黑暗度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        TextView titleDialog = (TextView) window.findViewById(R.id.title);
        TextView backDialog = (TextView) window.findViewById(R.id.tv_dialog);

        ListView listviewDialog = (ListView) window.findViewById(R.id.clientlist);
        TextView messageDialog = (TextView) window.findViewById(R.id.tv_number);
        titleDialog.setText(R.string.grf_13);
        messageDialog.setText(getString(R.string.goodsbarcode) + findList.get(0).getCbarcode() + getString(R.string.grf_14));
        SelectGoodsAttributeAdapter selectGoodsAdapter = new SelectGoodsAttributeAdapter(GoodsReceiptfindActivity.this, findList);
        listviewDialog.setAdapter(selectGoodsAdapter);

        // Closing without a choice leaves indetail and the form as they were.
        backDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });

        //add click events within the listview
        listviewDialog.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The picked line becomes indetail and its units load through handle_GetUnit,
                // which continues to the barcode unit check and setData.
                indetail = findList.get(arg2);
                alertDialog.dismiss();
                getunit_server = new GetUnit_Server();
                getunit_server.getUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_GetUnit);
            }
        });
    }

    /**
     * 关于收货的dialog
     *
     * @param amount
     */
    private void goodsConfirm(int amount) {
        // Asks the operator to confirm a quantity below the waiting amount; submit continues with
        // getDataNext, cancel just closes and leaves the form as it is.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.goods_confirm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f; // 设置本身透明度
        lp.dimAmount = 0.4f; // 设置黑暗度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);


        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDataNext();
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * 获取跳转下一个界面的数据
     */
    private void getDataNext() {
        // A param2 labelled "SSCC:" with a value goes through a server check first, and
        // checkSSCC_handle does the hand-off instead of this method.
        if (param2.getText().toString().equals("SSCC:") && StringUtils.isNotEmpty(param2e.getText().toString())) {
            //获取SSCC的收货情况
            String sscc = param2e.getText().toString();
            queryInstockReceBySSCC(sscc);

        } else {
            // A fresh record is built field by field, so only the fields copied here reach
            // GoodsReceiptRuleActivity.
            InstockDetail indetail_next = new InstockDetail();
            indetail_next.setPres(indetail.getPres());
            indetail_next.setCbarcode(indetail.getCbarcode());
            indetail_next.setCarry(indetail.getCarry());
            indetail_next.setPlanamount(indetail.getPlanamount());
            indetail_next.setWaitamount(indetail.getWaitamount());
            indetail_next.setWaittxj(indetail.getWaittxj());
            indetail_next.setGname(indetail.getGname());
            indetail_next.setIsNewGoods(indetail.getIsNewGoods());
            indetail_next.setGoodsid(indetail.getGoodsid());
            indetail_next.setStockstatus(indetail.getStockstatus());
            indetail_next.setInserial(indetail.getInserial());
            indetail_next.setInstockid(indetail.getInstockid());
            indetail_next.setInstockdetailid(indetail.getInstockdetailid());
            indetail_next.setOuterid(indetail.getOuterid());
            indetail_next.setPlantxj(indetail.getPlantxj());
            indetail_next.setClientid(indetail.getClientid());
            indetail_next.setAttrbutenum(indetail.getAttrbutenum());
            indetail_next.setContainerno(indetail.getContainerno());
            indetail_next.setToitem(indetail.getToitem());
            indetail_next.setYxcs(indetail.getYxcs());
            indetail_next.setInstockrule(indetail.getInstockrule());
            indetail_next.setSeriallist(indetail.getSeriallist());
            // The amount passed on is goods_amount in base units, not the number typed in
            // inamount.
            indetail_next.setAmount(Integer.toString(goods_amount));
            indetail_next.setAttribute1(param1e.getText().toString());
            indetail_next.setAttribute2(param2e.getText().toString());
            indetail_next.setAttribute3(param3e.getText().toString());
            indetail_next.setAttribute4(param4e.getText().toString());
            indetail_next.setAttribute5(param5e.getText().toString());
            indetail_next.setAttribute6(param6e.getText().toString());
            indetail_next.setAttribute7(param7e.getText().toString());
            indetail_next.setAttribute8(param8e.getText().toString());
            indetail_next.setRulename(indetail.getRulename());
            indetail_next.setRecomedwhitem(indetail.getRecomedwhitem());
            indetail_next.setWhitem(indetail.getWhitem());
            indetail_next.setProduceddate(produced_dateE.getText().toString());
            indetail_next.setExpirationdate(expiration_dateE.getText().toString());
            indetail_next.setIndate(in_dateE.getText().toString());
            // Takes the "Jname" entry of the map Tools.getJXTUnitData builds from the current unit
            // list.
            indetail_next.setMiniUnitName((String) Tools.getJXTUnitData(unit).get("Jname"));
            saveSelectType();
            Intent intent = new Intent();
            intent.setClass(GoodsReceiptfindActivity.this, GoodsReceiptRuleActivity.class);
            // The next screen reads a one-element list under the extra key "list".
            ArrayList list = new ArrayList();
            list.add(indetail_next);
            intent.putExtra("list", list);
            startActivity(intent);
            saveSelectType();
            finish();
        }
    }

    /**
     * 返回 保存是否选用过条码框
     */
    public void saveSelectType() {
        // commit() writes synchronously, so the mode is stored before the screen finishes.
        SharedPreferences.Editor editor = preferences.edit();
        String selectText = textType.getText().toString().trim();
        editor.putString(SELECTTYPE, selectText);
        editor.commit();
    }

    /**
     * 条形码框或者是货号框
     *
     * @return
     */
    public boolean isTypeReceiptGooodsbarcode() {
        // True in barcode and code modes, false only in grf_7 mode; it picks the toast texts and
        // the dialog kind.
        String text = textType.getText().toString().trim();
        return !text.equals(typeStrings[0]);
    }

    /**
     * 获取手机录入的商品模式
     *
     * @return industryattr1, outerid 或 cbarcode
     */
    public String getReceiptType() {
        // Maps the mode label to the field name sent with a lookup: grf_7 to industryattr1, code
        // to outerid, anything else to cbarcode.
        return (textType.getText().toString().trim()).equals(typeStrings[0]) ?
                "industryattr1" : (textType.getText().toString().trim()).equals(typeStrings[2]) ?
                "outerid" : "cbarcode";
    }

    /**
     * 录入商品条码或者货号 正确与否的声音提示
     *
     * @param isSuccessful
     */
    public void playRadio(boolean isSuccessful) {
        // Success or error sound after a scan, played through Tools.palyRaido.
        Tools.palyRaido(this, isSuccessful);
    }

    private Handler checkSSCC_handle = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // what 0 carries the reply body; an isExist of "true" stops with a toast and nothing
            // moves on.
            switch (msg.what) {
                case 0: {
                    String jsonData = (String) msg.obj;
                    JSONObject json = JSONArray.parseObject(jsonData);
                    if (json.containsKey("isExist")) {
                        String isExist = json.getString("isExist");
                        if (isExist.equals("true")) {
                            ToastUtil.toastCenter(GoodsReceiptfindActivity.this, "该托盘号在当前单据重已存在");
                            break;
                        }
                    }

                    // Same hand-off as the plain path of getDataNext, building the next record
                    // from indetail and the form.
                    InstockDetail indetail_next = new InstockDetail();
                    indetail_next.setPres(indetail.getPres());
                    indetail_next.setCbarcode(indetail.getCbarcode());
                    indetail_next.setPlanamount(indetail.getPlanamount());
                    indetail_next.setWaitamount(indetail.getWaitamount());
                    indetail_next.setWaittxj(indetail.getWaittxj());
                    indetail_next.setGname(indetail.getGname());
                    indetail_next.setIsNewGoods(indetail.getIsNewGoods());
                    indetail_next.setGoodsid(indetail.getGoodsid());
                    indetail_next.setStockstatus(indetail.getStockstatus());
                    indetail_next.setInserial(indetail.getInserial());
                    indetail_next.setInstockid(indetail.getInstockid());
                    indetail_next.setInstockdetailid(indetail.getInstockdetailid());
                    indetail_next.setOuterid(indetail.getOuterid());
                    indetail_next.setPlantxj(indetail.getPlantxj());
                    indetail_next.setClientid(indetail.getClientid());
                    indetail_next.setAttrbutenum(indetail.getAttrbutenum());
                    indetail_next.setContainerno(indetail.getContainerno());
                    indetail_next.setToitem(indetail.getToitem());
                    indetail_next.setYxcs(indetail.getYxcs());
                    indetail_next.setInstockrule(indetail.getInstockrule());
                    indetail_next.setSeriallist(indetail.getSeriallist());
                    indetail_next.setAmount(Integer.toString(goods_amount));//整数
                    indetail_next.setAttribute1(param1e.getText().toString());
                    indetail_next.setAttribute2(param2e.getText().toString());
                    indetail_next.setAttribute3(param3e.getText().toString());
                    indetail_next.setAttribute4(param4e.getText().toString());
                    indetail_next.setAttribute5(param5e.getText().toString());
                    indetail_next.setAttribute6(param6e.getText().toString());
                    indetail_next.setAttribute7(param7e.getText().toString());
                    indetail_next.setAttribute8(param8e.getText().toString());
                    indetail_next.setRulename(indetail.getRulename());
                    indetail_next.setRecomedwhitem(indetail.getRecomedwhitem());
                    indetail_next.setWhitem(indetail.getWhitem());
                    indetail_next.setProduceddate(produced_dateE.getText().toString());
                    indetail_next.setExpirationdate(expiration_dateE.getText().toString());
                    indetail_next.setIndate(in_dateE.getText().toString());
                    indetail_next.setMiniUnitName((String) Tools.getJXTUnitData(unit).get("Jname"));
                    saveSelectType();
                    Intent intent = new Intent();
                    intent.setClass(GoodsReceiptfindActivity.this, GoodsReceiptRuleActivity.class);
                    ArrayList list = new ArrayList();
                    list.add(indetail_next);
                    intent.putExtra("list", list);
                    startActivity(intent);
                    saveSelectType();
                    finish();

                    break;
                }
                // what 3 carries a JSON error whose "message" text is shown as is.
                case 3: {
                    String errormessage = String.valueOf(msg.obj);
                    JSONObject jo = JSONObject.parseObject(errormessage);
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, jo.getString("message"));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * 查询收货商品信息的返回结果
     */
    private Handler handle = new MyHandler() {

        // Receives the lookup started from goodcode_edit: what 3 means nothing was found, what 19
        // carries the list of matching receipt lines.
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    // Clears and refocuses the scan field so the next scan starts clean, with the
                    // toast chosen by mode.
                    goodcode_edit.setText("");
                    goodcodeEditRequestFocus();
                    playRadio(false);
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this,
                            isTypeReceiptGooodsbarcode() ? getString(R.string.grf_3) : getString(R.string.grf_2));
                    break;
                case 19:
                    // Read before anything else can clear the field; it names the code in the
                    // selection fragment's prompt.
                    String goodnumberss = goodcode_edit.getText().toString().trim();
                    ArrayList<InstockDetail> l_InstockDetails = (ArrayList<InstockDetail>) msg.obj;

                    if (l_InstockDetails == null || l_InstockDetails.size() == 0) {
                        playRadio(false);
                        ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_1));
                        return;
                    }
                    haveInstockDetails = l_InstockDetails;
                    int count = haveInstockDetails.size();
                    // Two or more matches open a chooser: the attribute list dialog in barcode and
                    // code modes, the fragment in grf_7 mode. The choice then resumes through
                    // handle_GetUnit.
                    if (2 <= count) {
                        if (isTypeReceiptGooodsbarcode()) {
                            selectGoodsFromParams(haveInstockDetails);
                        } else {
                            showSelectDialogFragment(goodnumberss, haveInstockDetails);
                        }
                        return;
                    }
                    else if (1 == count) {
                        fitDetail = haveInstockDetails.get(0);
                    }
                    else if (count == 0) {
                        if (!isTypeReceiptGooodsbarcode()) {
                            playRadio(false);
                            ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_2));
                            goodcodeEditRequestFocus();
                            return;
                        }
                    }

                    // Only a single match reaches this point, so fitDetail is the record just
                    // found.
                    indetail = fitDetail;

                    if (indetail.getStockstatus().equals("ZC")) {
                        conditionSpinner.setSelection(0);//set default status
                    } else if (indetail.getStockstatus().equals("CC")) {
                        conditionSpinner.setSelection(1);//set imperfect
                    } else if (indetail.getStockstatus().equals("PS")) {
                        conditionSpinner.setSelection(2);//set damaged
                    } else if (indetail.getStockstatus().equals("DJ")) {
                        conditionSpinner.setSelection(3);//set freezing
                    } else if (indetail.getStockstatus().equals("ZJ")) {
                        conditionSpinner.setSelection(4);//set zj
                    } else if (indetail.getStockstatus().equals("TH")) {
                        conditionSpinner.setSelection(5);//set TH
                    }
                    // Both requests are sent at once; the expiration rule and the unit list can
                    // arrive in either order.
                    assignData(indetail.getGoodsid());
                    getunit_server = new GetUnit_Server();
                    getunit_server.getUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_GetUnit);
                    break;
                default:
                    break;
            }
        }
    };
    private Handler handle_GetUnit = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // what 19 replaces the unit list and rebuilds the spinner adapter, so spinner
            // positions and unit indexes match again.
            switch (msg.what) {
                case 19: {
                    unit = new ArrayList<G_Unit>();
                    unit = (ArrayList<G_Unit>) msg.obj;
                    list_unitsSpinner = new ArrayList<String>();
                    for (G_Unit in : unit) {
                        System.out.println("单位" + in.getUnitcode());
                        list_unitsSpinner.add(in.getUnitname());
                    }
                    adapterlist_unitsSpinner = new ArrayAdapter<String>(GoodsReceiptfindActivity.this, R.layout.spinner_textview_title, list_unitsSpinner);
                    adapterlist_unitsSpinner.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
                    unitsSpinner.setAdapter(adapterlist_unitsSpinner);
                    barUnit_server = new CheckBarocdeUnit_Server();

                    if (textType.getText().toString().trim().equals(typeStrings[1])) {
                        String goodnumberss = goodcode_edit.getText().toString().trim();
                    } else {
                        String goodnumberss = Arrays.asList(indetail.getCbarcode().split(",")).get(0);
                    }
                    // Sends indetail's whole barcode string; handle_BarocdeUnit answers with the
                    // unit code and then calls setData.
                    barUnit_server.checkBarocdeUnit(GoodsReceiptfindActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_BarocdeUnit);
                    cbarcode.setEnabled(true);
                    inamount.setEnabled(true);
                }
                break;
                // what 3 means the unit list could not be fetched and the form stays hidden.
                case 3:
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_5));
                    break;
                default:
                    break;
            }
        }
    };

    private Handler handle_GetUnit2 = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // Unit loading for a record passed in through the intent: the spinner is filled and
            // the barcode check service prepared, but no scan quantity is added because setData
            // already ran.
            switch (msg.what) {
                case 19: {
                    unit = new ArrayList<G_Unit>();
                    unit = (ArrayList<G_Unit>) msg.obj;
                    list_unitsSpinner = new ArrayList<String>();
                    for (G_Unit in : unit) {
                        System.out.println("单位" + in.getUnitcode());
                        list_unitsSpinner.add(in.getUnitname());
                    }
                    adapterlist_unitsSpinner = new ArrayAdapter<String>(GoodsReceiptfindActivity.this, R.layout.spinner_textview_title, list_unitsSpinner);
                    adapterlist_unitsSpinner.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
                    unitsSpinner.setAdapter(adapterlist_unitsSpinner);
                    cbarcode.setEnabled(true);
                    inamount.setEnabled(true);
                    barUnit_server = new CheckBarocdeUnit_Server();
                }
                break;
                case 3:
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_5));
                    break;
                // what 21 shows the server's own text from msg.obj.
                case 21: {
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, msg.obj.toString());
                }
                break;
                default:
                    break;
            }
        }
    };

    private Handler handle_checkMfg = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // what 0 carries the goods id and leads to the doCheck dialog; what 3 reads the goods
            // id from the reply's "data" field and goes straight on to assignData.
            switch (msg.what) {
                case 0: {
                    String goodsid = String.valueOf(msg.obj);
                    doCheck(goodsid);
                }
                break;
                case 3: {
                    JSONObject callbackData = JSONObject.parseObject(String.valueOf(msg.obj));
                    assignData(callbackData.getString("data"));
                }
                break;
                default:
                    break;
            }
        }
    };

    private Handler handle_getGoodsInfo = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // What 0 applies the goods' expiration rule: with expflag "1", a non-empty mfg.mfgdate
            // inside expjson and a required expiration date, the expiration becomes the produced
            // date plus mfgdate days. For example mfgdate "365" moves a produced date 365 days
            // forward, and a negative value moves it back.
            switch (msg.what) {
                case 0: {
                    String callbackData = (String) msg.obj;
                    try {

                        JSONObject envelopeJo = JSONObject.parseObject(callbackData.trim());
                        if (envelopeJo.containsKey("expflag") && envelopeJo.getString("expflag").equals("1")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            JSONObject expjson = JSONObject.parseObject(envelopeJo.getString("expjson"));
                            String mfgdate = null;
                            if (expjson.containsKey("mfg")) {
                                JSONObject mfg = JSONObject.parseObject(expjson.getString("mfg"));
                                mfgdate = mfg.getString("mfgdate");
                            }
                            if (StringUtils.isNotEmpty(mfgdate) && indetail.isExpirationdateT()) {
                                // An empty produced field falls back to the date cut from the last
                                // scan.
                                String producedDate = produced_dateE.getText().toString().equals("")
                                        ? zy_produced_date
                                        : produced_dateE.getText().toString();

                                producedDate = producedDate.trim();
                                Date date = sdf.parse(producedDate);
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTime(date);
                                calendar.add(Calendar.DATE, Integer.valueOf(mfgdate));//把日期往后推mfgdate天,负数往前移动
                                date = calendar.getTime();   //这个时间就是增加天数之后的日期
                                expiration_dateE.setText(sdf.format(date));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 3: {
                    String message = String.valueOf(msg.obj);
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, message);
                }
                break;
                default:
                    break;
            }
        }
    };

    private Handler handle_BarocdeUnit = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Log.i("test", "cbarcode");
            int add = 0;
            // what 19 carries the unit code of the scanned barcode; only "J", "X" and "T" are
            // matched against unit codes.
            switch (msg.what) {
                case 19:
                    String b_Unit = (String) msg.obj;
                    playRadio(true);
                    // Stops at the first unit with the same code and uses its unit amount; for
                    // example an "X" unit of 24 gives add 24, and an unmatched code leaves add at
                    // 0.
                    for (int i = 0; i < list_unitsSpinner.size(); i++) {
                        if (b_Unit.equals("J") && unit.get(i).getUnitcode().equals("J")) {
                            add = 1 * Integer.parseInt(unit.get(i).getUnitamount().toString());
                            break;
                        } else if (b_Unit.equals("X") && unit.get(i).getUnitcode().equals("X")) {
                            add = 1 * Integer.parseInt(unit.get(i).getUnitamount().toString());
                            break;
                        } else if (b_Unit.equals("T") && unit.get(i).getUnitcode().equals("T")) {
                            add = 1 * Integer.parseInt(unit.get(i).getUnitamount().toString());
                            break;
                        }
                    }
                    // First scan for this record: setData shows the form with add as the starting
                    // quantity.
                    setData(indetail, true, add);
                    showXieFUSpecific(fitDetail);
                    // cbarcode gets fitDetail's barcode when there is one, otherwise the code the
                    // operator scanned.
                    if (!TextUtils.isEmpty(goodcode_edit.getText().toString())) {
                        cbarcode.setText((fitDetail != null && !StringUtils.isEmpty(fitDetail.getCbarcode())) ?
                                fitDetail.getCbarcode() : goodcode_edit.getText().toString());
                    }
                    goodcode_edit.setText("");
                    // Barcode and code modes return focus to the scan field for the next scan;
                    // grf_7 mode moves it to the quantity field.
                    if (isTypeReceiptGooodsbarcode()) {
                        goodcodeEditRequestFocus();
                    } else {
                        edittextRequestFocus(inamount);
                    }
                    break;
                case 3:
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.error_fail_get_unit));
                    break;
                default:
                    break;
            }

        }
    };


    private Handler handle_BarocdeUnit2 = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // Later scans of a loaded record: the unit amount found the same way as in
            // handle_BarocdeUnit is added to goods_amount and the running total is shown in
            // inamount, so two scans of a 24-unit box show 48.
            int add = 0;
            switch (msg.what) {
                case 19: {
                    playRadio(true);
                    String b_Unit = (String) msg.obj;
                    for (int i = 0; i < list_unitsSpinner.size(); i++) {
                        if (b_Unit.equals("J") && unit.get(i).getUnitcode().equals("J")) {
                            add = 1 * Integer.parseInt(unit.get(i).getUnitamount().toString());
                            break;
                        } else if (b_Unit.equals("X") && unit.get(i).getUnitcode().equals("X")) {
                            add = 1 * Integer.parseInt(unit.get(i).getUnitamount().toString());
                            break;
                        } else if (b_Unit.equals("T") && unit.get(i).getUnitcode().equals("T")) {
                            add = 1 * Integer.parseInt(unit.get(i).getUnitamount().toString());
                            break;
                        }
                    }
                    goods_amount = goods_amount + add;
                    inamount.setText(Integer.toString(goods_amount));
                    showXieFUSpecific(fitDetail);
                    if (!TextUtils.isEmpty(goodcode_edit.getText().toString())) {
                        // In barcode mode cbarcode shows the matched barcode or the scanned text;
                        // other modes show indetail's full barcode list.
                        if (textType.getText().toString().trim().equals(typeStrings[1])) {
                            cbarcode.setText((fitDetail != null && !StringUtils.isEmpty(fitDetail.getCbarcode())) ?
                                    fitDetail.getCbarcode() : goodcode_edit.getText().toString());
                        } else {
                            cbarcode.setText(indetail.getCbarcode());
                        }
                    }
                    goodcode_edit.setText("");
                    if (isTypeReceiptGooodsbarcode()) {
                        goodcodeEditRequestFocus();
                    } else {
                        edittextRequestFocus(inamount);
                    }
                }
                break;
                // what 3 leaves the quantity as it was and shows grf_4.
                case 3:
                    ToastUtil.toastCenter(GoodsReceiptfindActivity.this, getString(R.string.grf_4));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * listener of the select inputtype
     */
    private OnClickListener spinnerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String showText;
            // Matches the tapped popup item by text, sets the scan field's hint for that mode and
            // the mode label; anything not barcode or code counts as grf_7 mode. The choice is
            // stored only when saveSelectType runs.
            String text = ((TextView) v).getText().toString().trim();
            if (getString(R.string.nirp_barcode).equals(text)) {
                showText = getString(R.string.nirp_barcode);
                goodcode_edit.setHint(getString(R.string.inputGoodsBarcode));
            } else if (getString(R.string.text_code).equals(text)) {
                showText = getString(R.string.text_code);
                goodcode_edit.setHint(getString(R.string.activity_goodspecify_text_5));
            } else {
                showText = getString(R.string.grf_7);
                goodcode_edit.setHint(getString(R.string.inputGoodsNo));
            }
            textType.setText(showText);
            spinnerSelect.dismiss();
        }
    };

    /**
     * Focus goes back to the scan field after the same 300 ms delay as any other field.
     */
    public void goodcodeEditRequestFocus() {
        edittextRequestFocus(goodcode_edit);
    }
}
