/*
 * Runs the detail screen of a quick receiving flow: the user scans or types a goods barcode or
 * goods number, picks the matching line item of the current receipt, confirms quantity, unit,
 * stock status, attributes and dates, and submits it to a storage location in one step. A scan
 * goes to GetInstockShopMessageServer; its result arrives in handle, which picks or asks for an
 * InstockDetail. Unit lookup then goes through handle_GetUnit and the barcode unit check through
 * handle_BarocdeUnit, which fills the form through setData. The next button validates the form and
 * calls getDataNext, whose reply in handleReceive4Quick either returns to the list or resets the
 * form. The fields indetail, fitDetail, unit, goods_amount and the zy_ values are shared by all
 * these callbacks.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.Fragment.ListPromptFragment;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectGoodsAttributeAdapter;
import com.veltania.barandroid.common.Constants;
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
import com.veltania.barandroid.server.JsonBaseServer;
import com.veltania.barandroid.server.WdshReceiveGoodsServer;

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
 * Activity whose state lives in fields that the network handlers fill one after another, so the
 * same InstockDetail, unit list and running amount are seen by every step between the scan and the
 * submit.
 */
public class QuickWarehousingDetailActivity extends Activity {

    private RelativeLayout back_to, receiptslist;
    private LinearLayout mainLayout;
    private TextView gname, outerid, planamount, waitamount, produced_date,
            expiration_date, in_date, param1, param2, param3, param4, param5,
            param6, param7, param8,textType;
    private TextView recommendedLocation;
    private EditText in_dateE, expiration_dateE;
    private EditText wbarcode, produced_dateE, inamount, param1e, param2e, param3e,
            param4e, param5e, param6e, param7e, param8e;
    private EditText goodcode_edit, scan_attr_text;
    private Button next, next_no;
    private KeyboardView keyboard;
    private GetUnit_Server getunit_server;
    private CheckBarocdeUnit_Server barUnit_server;
    private WdshReceiveGoodsServer wdshReceiveGoodsServer;
    /**
     * Line item being received; every handler and the submit read it, and it is replaced whenever
     * a new item is chosen.
     */
    private InstockDetail indetail;
    private AlertDialog alertDialog;
    private String condition_s, unit_s,clientId_this,fromcode_this;
    private Spinner conditionSpinner, unitsSpinner;
    private ArrayAdapter<String> adapterlist_conditionSpinner, adapterlist_unitsSpinner;
    private ArrayList<String> list_conditionSpinner, list_unitsSpinner;
    private ArrayList<G_Unit> unit;
    private String wBarcode, unitStr;
    /**
     * Running base-unit quantity: setData and handle_BarocdeUnit2 add a unit's amount to it, and
     * the next button overwrites it with the entered quantity times the selected unit's factor.
     */
    private Double goods_amount = 0d;
    private boolean g_Onkay = false;
    private SharedPreferences preferences;
    private GoodsListServer server;
    private List<String> types;
    private TextView tvReceiptGoodsbar, tvReceiptHuohao,
            tvReceiptSize, tvReceiptColor;
    /**
     * Item picked by the last lookup, either the single match or the choice made in the list
     * fragment; header display and barcode fallback read it.
     */
    private InstockDetail fitDetail;
    private GetInstockShopMessageServer selectGoodsServer;
    private ListPromptFragment fragment;
    /**
     * All line items returned by the last lookup, kept so a chooser can be shown when two or more
     * match.
     */
    private ArrayList<InstockDetail> haveInstockDetails;
    /**
     * Index 0 is the goods-number label and index 1 the barcode label; index 0 is what
     * isTypeReceiptGooodsbarcode and getReceiptType compare against.
     */
    private String[] typeStrings = null ;
    /**
     * Values cut out of a long scanned code by onKey, all reset to null at the start of each scan
     * on goodcode_edit; null means the scan did not match either long pattern.
     */
    private String zy_produced_date, zy_expiration_date, zy_barcode,
            zy_amount;
    private SpinnerSelect spinnerSelect;
    /**
     * Preference key under which the chosen lookup type label is stored and read back by isXiefu.
     */
    public final String SELECTTYPE="type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quick_warehousing_detail);
        ExitApplication.getInstance().addActivity(this);

        // Must be filled before initData, because isXiefu compares the stored preference against
        // typeStrings[0].
        typeStrings = new String[]{getString(R.string.grf_7), getString(R.string.nirp_barcode)};
        server = new GoodsListServer(QuickWarehousingDetailActivity.this);
        selectGoodsServer = new GetInstockShopMessageServer();
        // Order matters: initView finds the widgets, initData finds textType and fills the status
        // spinner, and initMainBtns needs both to attach its listeners.
        initView();
        initData();
        initMainBtns();

        // When the screen is opened with a preselected line item, that item is shown at once
        // instead of waiting for a scan.
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("F_cbarcode") != null) {
            InstockDetail fromdata = (InstockDetail) intent.getSerializableExtra("F_cbarcode");
            if (fromdata != null) {
                indetail = fromdata;
                //显示商品明细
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
                // cbarcode may hold several comma-separated barcodes; only the first is used for
                // the unit lookup, e.g. "A1,B2" gives "A1".
                List<String> list_cbarcode = Arrays.asList(indetail.getCbarcode().split(","));
                getunit_server = new GetUnit_Server();
                // handle_GetUnit2 only fills the unit spinner and enables the inputs; it does not
                // run the barcode unit check that follows a scan.
                getunit_server.getUnit(QuickWarehousingDetailActivity.this, indetail.getGoodsid(), list_cbarcode.get(0), handle_GetUnit2);
                showXieFUSpecific(indetail);
                // Adds zero to the quantity, so the amount box starts at "0" for an item opened
                // from the list.
                setData(indetail, false, 0);
                edittextRequestFocus(wbarcode);
            } else {
                ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.grf_6));
            }
        }
    }

    /**
     * Builds the six-entry stock status list; its order must stay in step with the
     * code-to-position mapping used in onCreate, handle, setData and the list fragment callback.
     */
    private void initData() {
        isXiefu();
        list_conditionSpinner = new ArrayList<String>();
        list_conditionSpinner.add(getString(R.string.text_normal));
        list_conditionSpinner.add(getString(R.string.text_imperfect));
        list_conditionSpinner.add(getString(R.string.text_damaged));
        list_conditionSpinner.add(getString(R.string.text_freeze));
        list_conditionSpinner.add(getString(R.string.text_zj));
        list_conditionSpinner.add(getString(R.string.text_th));
        adapterlist_conditionSpinner = new ArrayAdapter<String>(QuickWarehousingDetailActivity.this, R.layout.spinner_textview_title, list_conditionSpinner);
        adapterlist_conditionSpinner.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
        conditionSpinner.setAdapter(adapterlist_conditionSpinner);
    }

    /**
     * Sets the lookup type label from preferences, then asks the server for the client's flag that
     * shows or hides the extra attribute header and the type selector.
     */
    public void isXiefu(){
        preferences = getSharedPreferences("BarandroidInfo", 0);
        if (preferences != null) {

            textType = (TextView) findViewById(R.id.select_type);
            String typeString = preferences.getString(SELECTTYPE, "");
            // Only an exact match with the goods-number label keeps that mode; any other stored
            // value, including the empty default, falls back to barcode mode.
            if (typeStrings[0].equals(typeString)) {
                textType.setText(typeString);
            }else {
                textType.setText(typeStrings[1]);
            }

            clientId_this = SharedUtil.getString(this, "GoodsReceive/clientid");
            fromcode_this = SharedUtil.getString(this, "GoodsReceive/fromcode");
            // Without both a client id and a source code the lookup cannot be made, so the user is
            // sent back to the list.
            if(TextUtils.isEmpty(clientId_this)
                    || TextUtils.isEmpty(fromcode_this)){
                ToastUtil.toastCenter(this, getString(R.string.transmitDataError));
                onBackPressed();
            }else{
                // Asynchronous call; the header and type selector stay as laid out until the reply
                // arrives, and a failure leaves them unchanged.
                server.getXiefu(clientId_this, new AbSoapListener(){
                    @Override
                    public void onSuccess(int i, String s) {
                        Log.i("test",s);
                        // Only a reply whose rc field equals "0000" is applied; any other reply is
                        // ignored.
                        if ("0000".equals(commonPullXml.pullInfo(s).get("rc"))) {
                            String status = server.pullXiefu(s);
                            // A status of "1" shows both the header section and the type label;
                            // anything else hides them, and the result is saved under "status".
                            boolean nowStatus = "1".equals(status);
                            findViewById(R.id.ll_receipt_isxiefu).setVisibility(nowStatus ? View.VISIBLE : View.GONE);
                            textType.setVisibility(nowStatus ? View.VISIBLE : View.GONE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("status", nowStatus);
                            editor.commit();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {
                    }
                });
            }
        }
    }

    /**
     * Attaches every button, spinner, touch and text listener; it is run again after each
     * successful submit, so each call replaces the previous listeners.
     */
    private void initMainBtns() {
        types = new ArrayList<>();
        types.add(getString(R.string.goodsbarcode));
        types.add(getString(R.string.grf_7));
        // The popup is built once on first tap and reused; its width is twice the label's width at
        // that moment.
        textType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(spinnerSelect==null) {
                    spinnerSelect = new SpinnerSelect(QuickWarehousingDetailActivity.this, view.getWidth()*2, types, spinnerClickListener);
                }
                spinnerSelect.showAsDropDown(view);
            }
        });

        //返回上一页按钮
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View view) {
                // Clears the shared preselected barcode so the list screen does not reopen this
                // item.
                Constants.F_cbarcode="";
                RedirectUtil.redirect(QuickWarehousingDetailActivity.this, QuickWarehousingActivity.class, true);
            }
        });
        // Tapping empty space hides both the system keyboard and the custom keyboard view.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                keyboard.setVisibility(View.GONE);
            }
        });
        // Opens the goods list and passes this activity's name under "key" so that screen knows
        // where it was called from.
        receiptslist.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View view) {
                Map<String, Object> data = new HashMap<>();
                data.put("key", "QuickWarehousingDetailActivity");
                RedirectUtil.redirect(QuickWarehousingDetailActivity.this,
                        Goodslist_Activity.class, data, true);
            }
        });
        // Writes the status code of the chosen label back into indetail, the reverse of the
        // code-to-position mapping, so the submitted item carries the selected status.
        conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                condition_s = adapterlist_conditionSpinner.getItem(position);
                if (list_conditionSpinner.get(position).equals(getString(R.string.text_normal))) {
                    indetail.setStockstatus("ZC");
                } else if (list_conditionSpinner.get(position).equals(getString(R.string.text_imperfect))) {
                    indetail.setStockstatus("CC");
                } else if (list_conditionSpinner.get(position).equals(getString(R.string.text_damaged))) {
                    indetail.setStockstatus("PS");
                }else if (list_conditionSpinner.get(position).equals(getString(R.string.text_freeze))) {
                    indetail.setStockstatus("DJ");
                }else if (list_conditionSpinner.get(position).equals(getString(R.string.text_zj))) {
                    indetail.setStockstatus("ZJ");
                }else if (list_conditionSpinner.get(position).equals(getString(R.string.text_th))) {
                    indetail.setStockstatus("TH");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        next.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                //判断是否需要扫描数据
                if (indetail.isProduceddateT()) {
                    // Each date is checked only when the item marks it required; it must be
                    // non-empty and match the item's own pattern, otherwise a toast is shown and
                    // nothing is submitted.
                    String producedDateStr = produced_dateE.getText().toString().trim();
                    String regularExpression = indetail.getProduceddate_s();
                    if (producedDateStr.isEmpty() || !Tools.isRegularExpression(regularExpression, producedDateStr)) {
                        ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.niri_3));
                        return;
                    }
                }
                if (indetail.isExpirationdateT()) {
                    String expirationDateStr = expiration_dateE.getText().toString().trim();
                    String regularExpression = indetail.getExpirationdate_s();
                    if (expirationDateStr.isEmpty() || !Tools.isRegularExpression(regularExpression, expirationDateStr)) {
                        ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.niri_4));
                        return;
                    }
                }
                if (indetail.isIndateT()) {
                    String inDateStr = in_dateE.getText().toString().trim();
                    String regularExpression = indetail.getIndate_s();
                    if (inDateStr.isEmpty() || !Tools.isRegularExpression(regularExpression, inDateStr)) {
                        ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.niri_5));
                        return;
                    }
                }

                //判断行业属性
                if (!param1.getText().toString().equals(getString(R.string.niri_attr1)) && TextUtils.isEmpty(param1e.getText().toString())) {
                    // A label that differs from its default text belongs to a required attribute
                    // (setData renamed it); its trailing ":" is cut off for the message, so
                    // "Batch:" becomes "Batch" followed by the grf_8 text.
                    int end = param1.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param1.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (!param2.getText().toString().equals(getString(R.string.niri_attr2)) && TextUtils.isEmpty(param2e.getText().toString())) {
                    int end = param2.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param2.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (!param3.getText().toString().equals(getString(R.string.niri_attr3)) && TextUtils.isEmpty(param3e.getText().toString())) {
                    int end = param3.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param3.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (!param4.getText().toString().equals(getString(R.string.niri_attr4)) && TextUtils.isEmpty(param4e.getText().toString())) {
                    int end = param4.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param4.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (!param5.getText().toString().equals(getString(R.string.niri_attr5)) && TextUtils.isEmpty(param5e.getText().toString())) {
                    int end = param5.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param5.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (!param6.getText().toString().equals(getString(R.string.niri_attr6)) && TextUtils.isEmpty(param6e.getText().toString())) {
                    int end = param6.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param6.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (!param7.getText().toString().equals(getString(R.string.niri_attr7)) && TextUtils.isEmpty(param7e.getText().toString())) {
                    int end = param7.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param7.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (!param8.getText().toString().equals(getString(R.string.niri_attr8)) && TextUtils.isEmpty(param8e.getText().toString())) {
                    int end = param8.getText().toString().length() - 1;
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                            param8.getText().toString().substring(0, end) + getString(R.string.grf_8));
                } else if (wbarcode.getText().toString().equals("") || wbarcode.getText() == null) {
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, "请输入上架库位");
                } else if (TextUtils.isEmpty(inamount.getText().toString()) || Double.valueOf(inamount.getText().toString()) == 0) {
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.niri_2));
                } else {
                    // Converts the entered quantity to base units, e.g. 2 entered with a unit
                    // amount of 12 gives 24.
                    goods_amount = Double.valueOf(inamount.getText().toString());

                    // unit and the spinner items were built in the same order, so the spinner
                    // position indexes straight into unit.
                    G_Unit gu = unit.get(unitsSpinner.getSelectedItemPosition());
                    goods_amount = goods_amount * Integer.parseInt(gu.getUnitamount().toString());

                    // When the syxcs flag is false, more than the waiting amount is refused; when
                    // true, any amount at or above the waiting amount is sent directly.
                    boolean syxcs = SharedUtil.getBoolean(QuickWarehousingDetailActivity.this, "GoodsReceive/syxcs", false);
                    if(!syxcs){
                        // With waiting 30: 40 is refused, 24 asks for confirmation through
                        // goodsConfirm, and 30 is submitted at once.
                        if (goods_amount > Double.valueOf(indetail.getWaitamount())) {
                            ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.grf_9));
                        } else if (goods_amount < Double.valueOf(indetail.getWaitamount())) {
                            goodsConfirm(String.valueOf(goods_amount));
                        } else {
                            getDataNext(String.valueOf(goods_amount));
                        }
                    }else {
                        if (goods_amount < Double.valueOf(indetail.getWaitamount())) {
                            goodsConfirm(String.valueOf(goods_amount));
                        } else {
                            getDataNext(String.valueOf(goods_amount));
                        }
                    }
                }
            }
        });
        // With the custom keyboard switched on, touching any input shows it; returning false lets
        // the field still take focus and the cursor as usual.
        if (Constants.slipButtonStatus) {
            goodcode_edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            wbarcode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            inamount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param1e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param2e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param3e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param4e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param5e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param6e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param7e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            param8e.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        } else {
            // With the custom keyboard switched off it is hidden once and never shown by these
            // fields.
            keyboard.setVisibility(View.GONE);
        }

        // The quantity watcher and the unit spinner listener below take no action; the quantity is
        // read only when next is pressed.
        inamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Finds all widgets and resets the form to its empty state: inputs cleared and disabled, next
     * not clickable, and the location, quantity and spinners hidden until setData runs.
     */
    private void initView() {
        tvReceiptGoodsbar = (TextView) findViewById(R.id.tv_receipt_goodsbar);
        tvReceiptHuohao = (TextView) findViewById(R.id.tv_receipt_huohao);
        tvReceiptSize = (TextView) findViewById(R.id.tv_receipt_size);
        tvReceiptColor = (TextView) findViewById(R.id.tv_receipt_color);

        back_to = (RelativeLayout) findViewById(R.id.back_to);
        goodcode_edit = (EditText) findViewById(R.id.goodcode_edit);
        goodcode_edit.setOnKeyListener(new onKey());
        receiptslist = (RelativeLayout) findViewById(R.id.receiptslist);
        conditionSpinner = (Spinner) findViewById(R.id.conditionSpinner);
        unitsSpinner = (Spinner) findViewById(R.id.unitsSpinner);
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        //点击条码后显示
        gname = (TextView) findViewById(R.id.gname);
        outerid = (TextView) findViewById(R.id.outerid);
        planamount = (TextView) findViewById(R.id.planamount);
        waitamount = (TextView) findViewById(R.id.waitamount);
        wbarcode = (EditText) findViewById(R.id.wbarcode);
        wbarcode.setOnKeyListener(new onKey());
        scan_attr_text = (EditText) findViewById(R.id.scan_attr_text);
        scan_attr_text.setOnKeyListener(new onKey());
        inamount = (EditText) findViewById(R.id.inamount);
        recommendedLocation = (EditText) findViewById(R.id.recommendedLocation);
        // Passing null to setText shows an empty field.
        recommendedLocation.setText(null);
        inamount.setText(null);
        gname.setText(null);
        tvReceiptGoodsbar.setText(null);
        outerid.setText(null);
        waitamount.setText(null);
        goodcode_edit.setEnabled(true);
       //行业属性
        param1 = (TextView) findViewById(R.id.param1);
        param1e = (EditText) findViewById(R.id.param1e);
        param1e.setText(null);
        param2 = (TextView) findViewById(R.id.param2);
        param2e = (EditText) findViewById(R.id.param2e);
        param2e.setText(null);
        param3 = (TextView) findViewById(R.id.param3);
        param3e = (EditText) findViewById(R.id.param3e);
        param3e.setText(null);
        param4 = (TextView) findViewById(R.id.param4);
        param4e = (EditText) findViewById(R.id.param4e);
        param4e.setText(null);
        param5 = (TextView) findViewById(R.id.param5);
        param5e = (EditText) findViewById(R.id.param5e);
        param5e.setText(null);
        param6 = (TextView) findViewById(R.id.param6);
        param6e = (EditText) findViewById(R.id.param6e);
        param6e.setText(null);
        param7 = (TextView) findViewById(R.id.param7);
        param7e = (EditText) findViewById(R.id.param7e);
        param7e.setText(null);
        param8 = (TextView) findViewById(R.id.param8);
        param8e = (EditText) findViewById(R.id.param8e);
        param8e.setText(null);
       //效期
        produced_date = (TextView) findViewById(R.id.produced_date);//生产日期
        produced_dateE = (EditText) findViewById(R.id.produced_dateE);
        produced_dateE.setText(null);
        produced_dateE.setOnKeyListener(new onKey());

        //失效日期
        expiration_date = (TextView) findViewById(R.id.expiration_date);
        expiration_dateE = (EditText) findViewById(R.id.expiration_dateE);
        expiration_dateE.setText(null);
        //进货日期
        in_date = (TextView) findViewById(R.id.in_date);
        in_dateE = (EditText) findViewById(R.id.in_dateE);
        in_dateE.setText(null);
        //按钮
        next = (Button) findViewById(R.id.next);
        next_no = (Button) findViewById(R.id.next_no);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        //软键盘
        keyboard = (KeyboardView) findViewById(R.id.keyboard);


        // Every input except the scan field starts disabled; handle_GetUnit, handle_GetUnit2 and
        // setData enable them once an item is loaded.
        recommendedLocation.setFocusableInTouchMode(false);//不可获取焦点
        wbarcode.setEnabled(false);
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
        recommendedLocation.setVisibility(View.GONE);
        wbarcode.setVisibility(View.GONE);
        inamount.setVisibility(View.GONE);
        unitsSpinner.setVisibility(View.GONE);
        conditionSpinner.setVisibility(View.GONE);
    }

    /**
     * 返回快速入库列表
     */
    @Override
    public void onBackPressed() {
        // Both this and the back button clear the shared barcode before returning to the list
        // screen.
        Constants.F_cbarcode="";
        RedirectUtil.redirect(this, QuickWarehousingActivity.class, true);
    }

    /**
     * Requests the goods' expiry settings; the reply in handle_getGoodsInfo may fill the
     * expiration date from the produced date.
     */
    private void assignData(String goodsid) {
        try {
            JSONObject json = new JSONObject();
            json.put("requestid", String.valueOf(System.currentTimeMillis()));
            json.put("username", LoginSetInfoUtil.getName(this));
            json.put("password",LoginSetInfoUtil.getSharedP(this, "psd"));
            json.put("clientno",LoginSetInfoUtil.getCid(this));

            JSONObject data = new JSONObject();
            data.put("goodsid", goodsid);
            // Only the two expiry fields are requested; data is sent as a JSON string nested
            // inside the outer request.
            data.put("field", "expflag,expjson");
            json.put("data", data.toString());
            // Address is assembled from the saved server IP and port on every call.
            String url = "http://"+LoginSetInfoUtil.getIp(this)+":"+LoginSetInfoUtil.getPort(this)+"/wms/goods/getGoodsInfo";
            jsonBaseServer = new JsonBaseServer();
            jsonBaseServer.call(this, handle_getGoodsInfo, json.toString(), url,
                    new CallBackForServer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private JsonBaseServer jsonBaseServer;
    /**
     * Handles the expiry settings reply; what 3 shows the returned message and what 0 carries the
     * JSON text.
     */
    private Handler handle_getGoodsInfo = new MyHandler() {
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, String.valueOf(msg.obj));
                    break;
                case 0:
                    String result = (String) msg.obj;
                    try {
                        JSONObject response = JSONObject.parseObject(result.trim());
                        // Only when expflag is "1" and expjson holds a mfg object with mfgdate is
                        // anything computed; a missing key or parse error ends in the catch and
                        // changes nothing.
                        if (response.containsKey("expflag") && response.getString("expflag").equals("1")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            JSONObject expjson = JSONObject.parseObject(response.getString("expjson"));
                            String mfgdate = null;
                            if (expjson.containsKey("mfg")) {
                                mfgdate = JSONObject.parseObject(expjson.getString("mfg")).getString("mfgdate");
                            }
                            // Runs only for items that require an expiration date; it overwrites
                            // the field even when a date was already there.
                            if (StringUtils.isNotEmpty(mfgdate) && indetail.isExpirationdateT()) {
                                // Prefers the produced date typed in the form and falls back to
                                // the one parsed from the last long scan.
                                String producedDate = (produced_dateE.getText().toString().equals("") ? zy_produced_date : produced_dateE.getText().toString()).trim();
                                Date date = sdf.parse(producedDate);
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTime(date);
                                // mfgdate is a day count added to the produced date, e.g.
                                // 2023-01-01 plus 30 gives 2023-01-31.
                                calendar.add(Calendar.DATE, Integer.valueOf(mfgdate));
                                //生产日期的后多少天
                                date = calendar.getTime();
                                expiration_dateE.setText(sdf.format(date));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the line item lookup made from the scan field.
     */
    private Handler handle = new MyHandler() {
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    // On failure the scan field is cleared and refocused so the next scan starts
                    // clean, and the message names the current lookup type.
                    goodcode_edit.setText("");
                    goodcodeEditRequestFocus();
                    playRadio(false);
                    String s = isTypeReceiptGooodsbarcode()?
                            getString(R.string.grf_3):
                            getString(R.string.grf_2);
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, s);
                    break;
                case 19:
                    int count = 0;
                    String codeNumber = goodcode_edit.getText().toString().trim();
                    ArrayList<InstockDetail> backData = (ArrayList<InstockDetail>)msg.obj;
                    //判断货号下的信息
                    if (backData == null || backData.size() == 0) {
                        // An empty result ends here with an error sound and message; nothing on
                        // screen changes.
                        playRadio(false);
                        ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                                getString(R.string.grf_1));
                    } else {
                        haveInstockDetails = backData;
                        count = haveInstockDetails.size();
                        // Two or more matches need a choice: barcode mode lists them with their
                        // attributes, goods-number mode shows the list fragment; either choice
                        // later calls getUnit with handle_GetUnit.
                        if (2<=count) {
                            if(isTypeReceiptGooodsbarcode()) {
                                selectGoodsFromParams(haveInstockDetails);
                            }else {
                                showSelectDialogFragment(codeNumber, haveInstockDetails);
                            }
                        } else{
                            // A single match is taken directly and stored as both fitDetail and
                            // indetail.
                            if (1 == count) {
                                fitDetail = haveInstockDetails.get(0);
                            } else if ( count == 0 && !isTypeReceiptGooodsbarcode()) {
                                playRadio(false);
                                ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                                        getString(R.string.grf_2));

                                goodcodeEditRequestFocus();
                                break;
                            }

                            indetail = fitDetail;
                            //显示商品明细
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
                            // Starts two independent requests, expiry settings and units; their
                            // replies may arrive in any order.
                            assignData(indetail.getGoodsid());
                            getunit_server = new GetUnit_Server();
                            // The unit reply goes to handle_GetUnit, which then checks the scanned
                            // barcode's unit and finally calls setData.
                            getunit_server.getUnit(QuickWarehousingDetailActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_GetUnit);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 条码单位查询回调
     */
    private Handler handle_BarocdeUnit = new MyHandler() {
        // Handles the barcode unit check made after the unit list is loaded; what 19 carries the
        // unit code of the scanned barcode.
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.error_fail_get_unit));
                    break;
                case 19:
                    int amount = 0;
                    String barcodeunit = (String) msg.obj;
                    playRadio(true);
                    // Finds the loaded unit whose code matches the barcode's unit among J, X and T
                    // and takes its amount; no match leaves 0, so the quantity starts at 0.
                    for (int i = 0; i < list_unitsSpinner.size(); i++) {
                        if (barcodeunit.equals("J") && unit.get(i).getUnitcode().equals("J")) {
                            amount = (Integer.parseInt(unit.get(i).getUnitamount().toString())) * 1;
                            break;
                        }else  if (barcodeunit.equals("X") && unit.get(i).getUnitcode().equals("X")) {
                            amount = (Integer.parseInt(unit.get(i).getUnitamount().toString())) * 1;
                            break;
                        }else  if (barcodeunit.equals("T") && unit.get(i).getUnitcode().equals("T")) {
                            amount = (Integer.parseInt(unit.get(i).getUnitamount().toString())) * 1;
                            break;
                        }
                    }
                    //扫描到的条码 和之前的结果 indetail
                    setData(indetail, true, amount);
                    // setData fills the form and adds the matched amount; the header shows
                    // fitDetail, which is the list choice or single match.
                    showXieFUSpecific(fitDetail);
                    goodcode_edit.setText("");
                    // Barcode mode moves on to the location field; goods-number mode moves to the
                    // quantity.
                    if(isTypeReceiptGooodsbarcode()){
                        edittextRequestFocus(wbarcode);
                    }else {
                        //数量框获取焦点
                        edittextRequestFocus(inamount);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 扫码条码，更改goodcode_edit
     */
    private Handler handle_BarocdeUnit2 = new MyHandler() {
        // Same unit match as handle_BarocdeUnit, but adds the amount to the running total instead
        // of filling the whole form.
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.grf_4));
                    break;
                case 19:
                    int amount = 0;
                    playRadio(true);
                    String barcodeunit = (String) msg.obj;
                    for (int i = 0; i < list_unitsSpinner.size(); i++) {
                        if (barcodeunit.equals("J") && unit.get(i).getUnitcode().equals("J")) {
                            amount = (Integer.parseInt(unit.get(i).getUnitamount().toString())) * 1;
                            break;
                        }else  if (barcodeunit.equals("X") && unit.get(i).getUnitcode().equals("X")) {
                            amount = (Integer.parseInt(unit.get(i).getUnitamount().toString())) * 1;
                            break;
                        }else  if (barcodeunit.equals("T") && unit.get(i).getUnitcode().equals("T")) {
                            amount = (Integer.parseInt(unit.get(i).getUnitamount().toString())) * 1;
                            break;
                        }
                    }
                    // Each matching scan adds one unit's amount, e.g. a total of 12 plus a box of
                    // 12 gives 24.
                    goods_amount = goods_amount + amount;
                    inamount.setText(goods_amount.toString());
                    showXieFUSpecific(fitDetail);
                    goodcode_edit.setText("");
                    if(isTypeReceiptGooodsbarcode()) {
                        goodcodeEditRequestFocus();
                    }else {
                        //数量框获取焦点
                        edittextRequestFocus(inamount);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取单位
     */
    private Handler handle_GetUnit2 = new MyHandler() {
        // Unit reply for the item preselected in onCreate; what 21 shows the server's message.
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.grf_5));
                    break;
                case 21:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, msg.obj.toString());
                    break;
                case 19:
                    unit = new ArrayList<G_Unit>();
                    unit = (ArrayList<G_Unit>) msg.obj;
                    list_unitsSpinner = new ArrayList<String>();
                    for (G_Unit in : unit) {
                        System.out.println("单位" + in.getUnitcode());
                        list_unitsSpinner.add(in.getUnitname());
                    }
                    adapterlist_unitsSpinner = new ArrayAdapter<String>(QuickWarehousingDetailActivity.this, R.layout.spinner_textview_title, list_unitsSpinner);
                    adapterlist_unitsSpinner.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
                    unitsSpinner.setAdapter(adapterlist_unitsSpinner);
                    // Enables location and quantity, but unlike handle_GetUnit it does not start a
                    // barcode unit check.
                    wbarcode.setEnabled(true);
                    inamount.setEnabled(true);
                    barUnit_server = new CheckBarocdeUnit_Server();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 获取单位
     */
    private Handler handle_GetUnit = new MyHandler() {
        // Unit reply after a scan or a list choice; it rebuilds the unit spinner and then asks for
        // the unit of the scanned barcode.
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.grf_5));
                    break;
                case 19:
                    unit = new ArrayList<G_Unit>();
                    unit = (ArrayList<G_Unit>) msg.obj;
                    list_unitsSpinner = new ArrayList<String>();
                    for (G_Unit in : unit) {
                        System.out.println("单位" + in.getUnitcode());
                        list_unitsSpinner.add(in.getUnitname());
                    }
                    adapterlist_unitsSpinner = new ArrayAdapter<String>(QuickWarehousingDetailActivity.this, R.layout.spinner_textview_title, list_unitsSpinner);
                    adapterlist_unitsSpinner.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
                    unitsSpinner.setAdapter(adapterlist_unitsSpinner);
                    barUnit_server = new CheckBarocdeUnit_Server();
                    // In barcode mode the typed code is checked; in goods-number mode the chosen
                    // item's barcode is used.
                    String barcode = isTypeReceiptGooodsbarcode()? goodcode_edit.getText().toString().trim():fitDetail.getCbarcode();
                    // A barcode parsed from a long scan takes priority over both.
                    barUnit_server.checkBarocdeUnit(QuickWarehousingDetailActivity.this, indetail.getGoodsid(), zy_barcode == null ? barcode : zy_barcode, handle_BarocdeUnit);
                    wbarcode.setEnabled(true);
                    inamount.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    public void goodcodeEditRequestFocus(){
        edittextRequestFocus(goodcode_edit);
    }

    /**
     * Focus is requested 300 ms later on the UI thread, after the calling handler has finished its
     * own text and visibility changes; the cursor is then put at the end of the text.
     */
    public void edittextRequestFocus(final EditText editText){
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();

                String text=editText.getText().toString();
                editText.setSelection(text.length());
            }
        }, 300);
    }

    /**
     * Fills the header with barcode and the first three industry attributes; a null item leaves
     * the header as it was.
     */
    public void showXieFUSpecific(InstockDetail indetail) {
        if (indetail != null) {
            tvReceiptGoodsbar.setText(indetail.getCbarcode());
            tvReceiptHuohao.setText(indetail.getIndustryattr1());
            tvReceiptSize.setText(indetail.getIndustryattr2());
            tvReceiptColor.setText(indetail.getIndustryattr3());
        }
    }

    /**
     * 显示数据
     *
     * @param indetail
     */
    public void setData(InstockDetail indetail, Boolean y, int add) {
        // Fills the form from an item and shows the hidden inputs; y is not read, and add is the
        // quantity added to goods_amount and shown in the quantity box.
        int t = 0;
        gname.setText(indetail.getGname());
        outerid.setText(indetail.getOuterid());
        waitamount.setText(indetail.getWaitamount() + "(" + indetail.getWaittxj() + ")");
        tvReceiptGoodsbar.setText(indetail.getCbarcode());
        // A label is renamed and coloured only when the item gives it a name that is not empty and
        // not the text "null"; the next button uses the renamed label to know the attribute is
        // required.
        if (!(TextUtils.isEmpty(indetail.getParam1()))
                && (!(indetail.getParam1().equals("null")))) {
            param1.setTextColor(Color.parseColor("#70a986"));
            param1.setText(indetail.getParam1() + ":");
            t++;
            param1e.setEnabled(true);
        }
        param1e.setText(indetail.getAttribute1());
        if (!(TextUtils.isEmpty(indetail.getParam2()))
                && (!(indetail.getParam2().equals("null")))) {
            param2.setTextColor(Color.parseColor("#70a986"));
            param2.setText(indetail.getParam2() + ":");
            t++;
            param2e.setEnabled(true);
        }
        param2e.setText(indetail.getAttribute2());
        if (!(TextUtils.isEmpty(indetail.getParam3()))
                && (!(indetail.getParam3().equals("null")))) {
            param3.setTextColor(Color.parseColor("#70a986"));
            param3.setText(indetail.getParam3() + ":");
            t++;
            param3e.setEnabled(true);
        }
        param3e.setText(indetail.getAttribute3());
        if (!(TextUtils.isEmpty(indetail.getParam4()))
                && (!(indetail.getParam4().equals("null")))) {
            param4.setTextColor(Color.parseColor("#70a986"));
            param4.setText(indetail.getParam4() + ":");
            t++;
            param4e.setEnabled(true);
        }
        param4e.setText(indetail.getAttribute4());
        if (!(TextUtils.isEmpty(indetail.getParam5()))
                && (!(indetail.getParam5().equals("null")))) {
            param5.setTextColor(Color.parseColor("#70a986"));
            param5.setText(indetail.getParam5() + ":");
            t++;
            param5e.setEnabled(true);
        }
        param5e.setText(indetail.getAttribute5());
        if (!(TextUtils.isEmpty(indetail.getParam6()))
                && (!(indetail.getParam6().equals("null")))) {
            param6.setTextColor(Color.parseColor("#70a986"));
            param6.setText(indetail.getParam6() + ":");
            t++;
            param6e.setEnabled(true);
        }
        param6e.setText(indetail.getAttribute6());
        if (!(TextUtils.isEmpty(indetail.getParam7()))
                && (!(indetail.getParam7().equals("null")))) {
            param7.setTextColor(Color.parseColor("#70a986"));
            param7.setText(indetail.getParam7() + ":");
            t++;
            param7e.setEnabled(true);
        }
        param7e.setText(indetail.getAttribute7());
        if (!(TextUtils.isEmpty(indetail.getParam8()))
                && (!(indetail.getParam8().equals("null")))) {
            param8.setTextColor(Color.parseColor("#70a986"));
            param8.setText(indetail.getParam8() + ":");
            t++;
            param8e.setEnabled(true);
        }
        param8e.setText(indetail.getAttribute8());
        // Dates from the item replace the field only when present, so dates typed or parsed
        // earlier stay when the item has none.
        if (indetail.getProduceddate() != null
                && !indetail.getProduceddate().equals("")) {
            produced_dateE.setText(indetail.getProduceddate());
        }
        if (indetail.isProduceddateT()) {
            produced_date.setTextColor(Color.parseColor("#70a986"));
            produced_dateE.setEnabled(true);
        } else {
            produced_dateE.setEnabled(false);
        }

        if (indetail.getExpirationdate() != null
                && !indetail.getExpirationdate().equals("")) {
            expiration_dateE
                    .setText(indetail.getExpirationdate());
        }
        if (indetail.isExpirationdateT()) {
            expiration_date.setTextColor(Color.parseColor("#70a986"));
            expiration_dateE.setEnabled(true);
        } else {
            expiration_dateE.setEnabled(false);
        }
        if (indetail.getIndate() != null && !indetail.getIndate().equals("")) {
            in_dateE
                    .setText(indetail.getIndate());
        }
        // A required in-date that is still empty defaults to today in yyyy-MM-dd form.
        if (indetail.isIndateT()) {
            in_date.setTextColor(Color.parseColor("#70a986"));
            in_dateE.setEnabled(true);

            if(StringUtils.isEmpty(in_dateE.getText())){
                in_dateE.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
        } else {
            in_dateE.setEnabled(false);
        }
        // Stores how many attribute labels were named, e.g. two named labels give "2"; this count
        // is copied into the submitted item.
        indetail.setAttrbutenum(t + "");
        // Submitting becomes possible only after an item has been shown.
        next.setClickable(true);
        wbarcode.setEnabled(true);
        scan_attr_text.setEnabled(true);
        next_no.setVisibility(View.GONE);
        scan_attr_text.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);
        wbarcode.setVisibility(View.VISIBLE);
        inamount.setVisibility(View.VISIBLE);
        recommendedLocation.setVisibility(View.VISIBLE);
        recommendedLocation.setText(indetail.getRecomedwhitem());
        g_Onkay = true;
        // The box shows only add, while goods_amount keeps the sum of every add since the screen
        // was built.
        goods_amount = goods_amount + add;
        inamount.setText(""+add);//数量
        unitsSpinner.setVisibility(View.VISIBLE);
        conditionSpinner.setVisibility(View.VISIBLE);
        // Status selection repeats here because the spinner was hidden until now and the item may
        // differ from the earlier selection.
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
        // Dates from a long scan fill only fields the item left empty.
        if(StringUtils.isEmpty(expiration_dateE.getText()) && zy_expiration_date != null){
            expiration_dateE.setText(zy_expiration_date);
        }
        if(StringUtils.isEmpty(produced_dateE.getText()) && zy_produced_date != null){
            produced_dateE.setText(zy_produced_date);
        }
        // After a long scan the quantity box is emptied so the user enters the quantity.
        if(zy_amount != null){
            inamount.setText("");
        }
    }


    /**
     * 确认上架
     */
    private void goodsConfirm(final String goods_amount) {
        // Confirmation shown when the entered amount is below the waiting amount; it cannot be
        // dismissed by tapping outside or pressing back.
        alertDialog = new AlertDialog.Builder(QuickWarehousingDetailActivity.this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.goods_confirm_quick);
        //窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        TextView textView = (TextView) window.findViewById(R.id.tv_number);
        // The question shows the location currently typed in wbarcode.
        alertStr = "是否上架到" + wbarcode.getText().toString() + "库位";
        textView.setText(alertStr);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        // Confirming submits the base-unit amount captured when the dialog was built.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行添加操作
                getDataNext(goods_amount);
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
    private String alertStr;

    //选择框
    public void showSelectDialogFragment(String huohao, final List<InstockDetail> list){
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.goodsNo))
                .append(huohao)
                .append(getString(R.string.niri_7));
        // Each row is an InstockDetail of the typed goods number; picking one loads its units and
        // continues as for a single match.
        fragment = new ListPromptFragment(getString(R.string.goodsNo), builder.toString(),list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets both fitDetail and indetail, so handle_GetUnit can use the chosen item's
                // barcode in goods-number mode.
                fitDetail = list.get(position);
                indetail = fitDetail;
                //显示商品明细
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
                getunit_server = new GetUnit_Server();
                getunit_server.getUnit(QuickWarehousingDetailActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_GetUnit);
                fragment.dismiss();
            }
        });
        fragment.show(getFragmentManager(),"fragment");
    }

    /**
     * 弹出对话框，选择扫码获取到的商品
     *
     * @param findList
     */
    private void selectGoodsFromParams(final ArrayList<InstockDetail> findList) {
        // Chooser for barcode mode when one barcode matches several line items; the back text only
        // closes the dialog.
        alertDialog = new AlertDialog.Builder(QuickWarehousingDetailActivity.this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_xinzeng);
        //窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        //标题
        TextView titleDialog = (TextView) window.findViewById(R.id.title);
        TextView backDialog = (TextView) window.findViewById(R.id.tv_dialog);//返回上一页
        ListView listviewDialog = (ListView) window.findViewById(R.id.clientlist);
        TextView messageDialog = (TextView) window.findViewById(R.id.tv_number);
        titleDialog.setText(R.string.grf_13);
        // All entries share the scanned barcode, so the first entry's barcode is shown in the
        // message.
        messageDialog.setText(getString(R.string.goodsbarcode) + findList.get(0).getCbarcode() + getString(R.string.grf_14));
        SelectGoodsAttributeAdapter SelectGoodsAdapter = new SelectGoodsAttributeAdapter(this, findList);
        listviewDialog.setAdapter(SelectGoodsAdapter);
        //返回上一页
        backDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        listviewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only indetail is set here; handle_GetUnit takes the barcode from the scan field
                // in barcode mode.
                indetail = findList.get(position);
                alertDialog.dismiss();
                //查询所选商品的单位
                getunit_server = new GetUnit_Server();
                getunit_server.getUnit(QuickWarehousingDetailActivity.this, indetail.getGoodsid(), indetail.getCbarcode(), handle_GetUnit);
            }
        });
    }

    /**
     * Builds a fresh InstockDetail from the current item and the form fields and submits it with
     * the location; the reply goes to handleReceive4Quick.
     */
    private void getDataNext(String amount) {
        wdshReceiveGoodsServer = new WdshReceiveGoodsServer();
        // The current item also keeps the quantity as typed, before unit conversion.
        indetail.setAmount(inamount.getText().toString());
        wBarcode = wbarcode.getText().toString();
        // Item fields are copied from indetail, while attributes and dates come from what is now
        // on screen, so user edits are sent.
        InstockDetail indetail_next = new InstockDetail();
        indetail_next.setPres(indetail.getPres());
        indetail_next.setCarry(indetail.getCarry());
        indetail_next.setCbarcode(indetail.getCbarcode());
        indetail_next.setAmount(inamount.getText().toString());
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
        // The converted amount replaces the typed quantity, e.g. typed 2 becomes 24 for a unit of
        // 12.
        if(StringUtils.isNotEmpty(amount)){
            indetail_next.setAmount(amount);
        }
        // The first loaded unit's code is sent, since the amount was already multiplied by the
        // selected unit's factor.
        unitStr=unit.get(0).getUnitcode();
        // The location is cleared before the request, while its text was saved in wBarcode for
        // sending.
        wbarcode.setText(null);
        //提交快速收货
        wdshReceiveGoodsServer.wdshQuickReceiveGoods(this, handleReceive4Quick,
                indetail_next, "", wBarcode, unitStr);
    }

    /*快速收货 网络回调 */
    private Handler handleReceive4Quick = new MyHandler() {
        // Handles the submit reply: what 3 shows the server message or a default failure text,
        // what 21 shows the message.
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 3:
                    if((msg.obj !=null) && (msg.obj.toString().length() > 0)) {
                        ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, msg.obj.toString());
                    }else {
                        ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, getString(R.string.SH_failure));
                    }
                    break;
                case 19:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, "上架完成" );
                    Map<String, String> message4Map = new HashMap<>();
                    message4Map = (Map<String, String>) msg.obj;
                    String firststatus = message4Map.get("firststatus");
                    String laststatus = message4Map.get("laststatus");
                    // When both returned statuses are "500" the screen returns to the list and
                    // reports the receipt as finished.
                    if(firststatus.equals("500") && laststatus.equals("500")){
                        QuickWarehousingDetailActivity.this.onBackPressed();
                        ToastUtil.toastCenter(QuickWarehousingDetailActivity.this,
                                "该单入库完成");
                    }else {
                        // Otherwise the form is reset and rebuilt for the next scan, which also
                        // repeats the flag request in isXiefu.
                        initView();
                        initData();
                        initMainBtns();
                    }
                    break;
                case 21:
                    ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, msg.obj.toString());
            }
        }
    };

    /**
     * 切换查询类型（条形码/货号）
     */
    private View.OnClickListener spinnerClickListener = new View.OnClickListener() {
        // Runs on a tap in the type popup; the tapped item's text decides the mode label and the
        // hint of the scan field.
        @Override
        public void onClick(View arg0) {
            String showText;
            TextView view=((TextView)arg0);
            String text = view.getText().toString().trim();

            // Any text other than the barcode label selects goods-number mode.
            if (getString(R.string.goodsbarcode).equals(text)) {
                showText= getString(R.string.goodsbarcode);
                goodcode_edit.setHint(getString(R.string.inputGoodsBarcode));
            }else{
                showText= getString(R.string.grf_7);
                goodcode_edit.setHint(getString(R.string.inputGoodsNo));
            }
            textType.setText(showText);
            spinnerSelect.dismiss();
        }
    };

    /**
     * Stores the current type label under SELECTTYPE so isXiefu restores it next time.
     */
    public void saveSelectType(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTTYPE, textType.getText().toString().trim());
        editor.commit();
    }

    /**
     * Barcode mode is anything other than the goods-number label, matching the fallback in
     * isXiefu.
     */
    public boolean isTypeReceiptGooodsbarcode(){
        String text = textType.getText().toString().trim();
        return  ! text.equals(typeStrings[0]);
    }
    /**
     * Names the field the lookup matches against: industryattr1 for goods-number mode, otherwise
     * cbarcode.
     */
    public String getReceiptType() {
        return textType.getText().toString().trim().equals(typeStrings[0])?
                "industryattr1"
                :"cbarcode";
    }

    /**
     * Enter key handler shared by the scan, attribute scan, location and produced date fields;
     * each field is told apart by its view id.
     */
    private class onKey extends OnSingleKeyEnterListener {
        //判断条形码规则，进行解析
        @Override
        public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
            // Only Enter on key-down is handled, so each scan is processed once.
            if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction() ){
                // Scan field: the code is cleaned, checked against two long layouts, and then
                // looked up.
                if(view.getId() == goodcode_edit.getId()){
                    String codeNumber=goodcode_edit.getText().toString().trim();

                    if(!TextUtils.isEmpty(codeNumber)) {
                        // Every occurrence of the one-byte control character made from that byte
                        // is removed before any position is checked.
                        codeNumber = codeNumber.replaceAll(new String(new byte[]{0x1D}), "");
                        // Clears the previous scan's parsed values, so a short code is looked up
                        // as typed.
                        zy_produced_date = zy_expiration_date = zy_barcode = zy_amount = null;
                        // First layout, at least 50 characters: positions 16–17 hold "11",
                        // positions 24–25 hold "37", and "240" begins 24 characters before the
                        // end.
                        if (codeNumber.length() >= 50
                                && codeNumber.substring(16, 18).equals("11")
                                && codeNumber.substring(codeNumber.length()- 24, codeNumber.length() - 21).equals("240")
                                && codeNumber.substring(24, 26).equals("37")) {
                                // Six digits at positions 18–23 are the produced date as yyMMdd;
                                // adding 10000 moves it one year, e.g. 230415 becomes 240415.
                                zy_produced_date=codeNumber.substring(18,24);
                                // That gives produced 2023-04-15 and expiration 2024-04-15 after
                                // the formatting below.
                                zy_expiration_date=String.valueOf(Integer.valueOf(zy_produced_date)+10000);

                                zy_produced_date=new StringBuffer("20").append(zy_produced_date.substring(0,2))
                                        .append("-").append(zy_produced_date.substring(2,4))
                                        .append("-").append(zy_produced_date.substring(4,6)).toString();
                                zy_expiration_date=new StringBuffer("20").append(zy_expiration_date.substring(0,2))
                                        .append("-").append(zy_expiration_date.substring(2,4))
                                        .append("-").append(zy_expiration_date.substring(4,6)).toString();
                                // For a 60-character code the barcode is positions 39–43 and the
                                // amount positions 26–35.
                                zy_barcode = codeNumber.substring(codeNumber.length() - 21, codeNumber.length() - 16);
                                // The amount text only marks that a long code was read; setData
                                // then empties the quantity box.
                                zy_amount=codeNumber.substring(26, codeNumber.length() - 24);
                        } else if (codeNumber.length() >= 34
                                && codeNumber.substring(16, 18).equals("15")
                                && codeNumber.substring(codeNumber.length() - 8, codeNumber.length() - 5).equals("240")
                                && codeNumber.substring(24, 26).equals("37")){
                                // Second layout: positions 16–17 hold "15" and the six digits are
                                // the expiration date; the produced date is one year earlier, e.g.
                                // 240415 gives 230415.
                                zy_expiration_date=codeNumber.substring(18,24);
                                zy_produced_date=String.valueOf(Integer.valueOf(zy_expiration_date)-10000);
                                zy_produced_date=new StringBuffer("20").append(zy_produced_date.substring(0,2))
                                        .append("-").append(zy_produced_date.substring(2,4))
                                        .append("-").append(zy_produced_date.substring(4,6)).toString();
                                zy_expiration_date=new StringBuffer("20").append(zy_expiration_date.substring(0,2))
                                        .append("-").append(zy_expiration_date.substring(2,4))
                                        .append("-").append(zy_expiration_date.substring(4,6)).toString();
                                // Here the barcode is the last five characters and the amount runs
                                // from position 26 to nine characters before the end.
                                zy_barcode = codeNumber.substring(codeNumber.length() - 5);
                                zy_amount=codeNumber.substring(26, codeNumber.length() - 8);
                        }
                        // A parsed barcode replaces the scanned text in the lookup; the reply goes
                        // to handle.
                        selectGoodsServer.getInstockShopMessage(QuickWarehousingDetailActivity.this,
                                handle, fromcode_this,zy_barcode == null ? codeNumber : zy_barcode,
                                getReceiptType());
                    }
                }else if(view.getId() == scan_attr_text.getId()){
                    // Attribute scan field: fills attributes, and sometimes dates, from a code
                    // whose layout is recognised.
                    String scanText = scan_attr_text.getText().toString().trim();
                    if(StringUtils.isNotEmpty(scanText)){
                        scanText= scanText.replaceAll(new String(new byte[]{0x1D}), "");
                        // Layout starting "00", at least 30 characters, with "10" at positions
                        // 20–21: characters 2–19 go to attribute 2 and 22–29 to attribute 1, each
                        // only if that field is empty.
                        if( scanText.startsWith("00") && scanText.length()>= 30
                                && scanText.substring(20, 22).equals("10")){
                            if(StringUtils.isEmpty(param2e.getText())){
                                param2e.setText(scanText.substring(2,20));
                            }
                            if(StringUtils.isEmpty(param1e.getText())){
                                param1e.setText(scanText.substring(22,30));
                            }
                            scan_attr_text.setText("");
                        }else if( scanText.startsWith("01") && scanText.length()>= 34
                                && scanText.substring(16, 18).equals("11")
                                && scanText.substring(24, 26).equals("10")){
                            // Layout starting "01", at least 34 characters, "11" at 16–17 and "10"
                            // at 24–25: characters 26–33 go to attribute 1 if it is empty.
                            if(StringUtils.isEmpty(param1e.getText())){
                                param1e.setText(scanText.substring(26, 34));//条码  封签号
                            }

                            // Dates follow the same yyMMdd rule as the scan field, with expiration
                            // one year after produced, and fill only empty date fields.
                            zy_produced_date=scanText.substring(18,24);
                            zy_expiration_date=String.valueOf(Integer.valueOf(zy_produced_date)+10000);

                            zy_produced_date=new StringBuffer("20").append(zy_produced_date.substring(0,2))
                                    .append("-").append(zy_produced_date.substring(2,4))
                                    .append("-").append(zy_produced_date.substring(4,6)).toString();
                            zy_expiration_date=new StringBuffer("20").append(zy_expiration_date.substring(0,2))
                                    .append("-").append(zy_expiration_date.substring(2,4))
                                    .append("-").append(zy_expiration_date.substring(4,6)).toString();
                            if(StringUtils.isEmpty(produced_dateE.getText())){
                                produced_dateE.setText(zy_produced_date);
                            }
                            if(StringUtils.isEmpty(expiration_dateE.getText())){
                                expiration_dateE.setText(zy_expiration_date);
                            }
                            // Asks for the expiry settings afterwards; their reply can overwrite
                            // the one-year expiration with produced date plus the configured days.
                            assignData(indetail.getGoodsid());

                            scan_attr_text.setText("");
                        }else {
                            // Any other layout is cleared and rejected with a message.
                            scan_attr_text.setText("");
                            ToastUtil.toastCenter(QuickWarehousingDetailActivity.this, "请扫入正确格式的条码");
                        }

                    }
                }else if(view.getId() == produced_dateE.getId()){
                    // Enter in the produced date field recomputes the expiration date from the
                    // goods' expiry settings.
                    assignData(indetail.getGoodsid());
                }
            }
            // Returning false lets the key event reach the view's normal handling as well.
            return false;
        }
    }

    /**
     * Plays the success or failure sound for a scan result.
     */
    public void playRadio(boolean isSuccessful) {
        Tools.palyRaido(this, isSuccessful);
    }
}
