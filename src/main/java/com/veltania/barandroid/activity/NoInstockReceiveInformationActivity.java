/*
 * Runs a receiving screen for goods that arrive without an inbound order. A code typed or scanned
 * into fromcode is looked up, the user completes quantity, unit, condition, dates and attribute
 * fields, and submit forwards the filled InstockDetail to GoodsReceiptRuleActivity. Lookup is a
 * chain of three server calls whose replies arrive on wdshHandler, unitHandler and
 * barocdeUnitHandler in turn, each success starting the next call, possibly after a pick dialog.
 * instockDetailList, unitList and selectInfo are shared across these steps. loadingDialog is
 * created when a lookup starts and dismissed where the chain stops.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectGoodsArticleAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.InstockDetail;
import com.veltania.barandroid.server.CheckBarocdeUnit_Server;
import com.veltania.barandroid.server.GetUnit_Server;
import com.veltania.barandroid.server.GetWdshGoodsInfoServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 无入库单收货信息
 */
public class NoInstockReceiveInformationActivity extends Activity {

    /**
     * Holds the code to look up, either a barcode or a goods number depending on tab. Its text is
     * sent to the server, compared with cbarcodeText in CountInamountNum, and cleared after each
     * lookup finishes so the next scan starts empty.
     */
    private EditText fromcode;
    private RelativeLayout back;
    private RelativeLayout receiptslist;
    private TextView gname;
    private TextView outerid;
    /**
     * Shows the barcode of the goods on the form. Submit refuses to continue unless cbarcodeEdit
     * holds exactly the same text; setUpData fills both with the same value.
     */
    private TextView cbarcodeText;
    private TextView articleNumber;
    private TextView size;
    private TextView color;
    private LinearLayout articleNumberLayout;
    private LinearLayout sizeLayout;
    private LinearLayout colorLayout;
    private EditText cbarcodeEdit;
    /**
     * Quantity in the unit selected in unitSpinner; submit multiplies it by that unit's unitamount
     * before sending it on.
     */
    private EditText inamount;
    /**
     * Entry positions match unitList one to one, because unitHandler builds the adapter from
     * unitList in list order; every conversion reads unitList.get(getSelectedItemPosition()).
     */
    private Spinner unitSpinner;
    private Spinner conditionSpinner;
    /**
     * Displays the entered quantity converted by Tools.amountToJXT; recalculated when inamount or
     * the selected unit changes.
     */
    private TextView amountJXT;
    private TextView param1;
    private TextView param2;
    private TextView param3;
    private TextView param4;
    private TextView param5;
    private TextView param6;
    private TextView param7;
    private TextView param8;
    private EditText param1e;
    private EditText param2e;
    private EditText param3e;
    private EditText param4e;
    private EditText param5e;
    private EditText param6e;
    private EditText param7e;
    private EditText param8e;
    private TextView produced_date;
    private EditText produced_dateE;
    private TextView expiration_date;
    private EditText expiration_dateE;
    private TextView in_date;
    private EditText in_dateE;
    private Button submit;

    private Dialog alertDialog;
    /**
     * Progress dialog created for each lookup started from fromcode; the handler branches that end
     * the lookup chain dismiss it.
     */
    private Dialog loadingDialog;
    /**
     * Search-mode label toggled through the popup list between the goods-barcode and goods-number
     * texts. It is only visible when the saved status is "1"; when hidden, lookups always go by
     * barcode.
     */
    private TextView tab;
    private ListView listTab;
    private PopupWindow popupWindow;
    private LayoutInflater mInflater;
    /**
     * Condition labels shown in conditionSpinner; submit maps the selected label to a stock status
     * code.
     */
    private List<String> conditionList;
    private ArrayAdapter<String> conditionAdapter;

    /**
     * Units of the current goods, replaced by each code-19 reply on unitHandler; unitStringList
     * holds their names in the same order.
     */
    private ArrayList<G_Unit> unitList;
    private List<String> unitStringList;
    private ArrayAdapter<String> unitAdapter;

    /**
     * Goods records parsed from the lookup reply. After a pick in the multi-result dialog it is
     * reduced to that one record, so the later handlers and CountInamountNum can always read index
     * 0.
     */
    private List<InstockDetail> instockDetailList;
    /**
     * Goods currently on the form. Submit only validates and forwards when it is non-null;
     * barocdeUnitHandler and the pick dialog set it.
     */
    private InstockDetail selectInfo;
    /**
     * Unit used for a conversion; barocdeUnitHandler assigns each entry it walks through, and
     * submit overwrites it with the selected spinner entry.
     */
    private G_Unit unitConversion;
    private GetWdshGoodsInfoServer wdshServer;//获取WDSH_商品信息
    private GetUnit_Server getUnitServer;
    private CheckBarocdeUnit_Server getBarocdeUnitServer;

    /**
     * Binds all views, blanks the form, prepares the search-mode popup and the condition spinner,
     * then attaches the listeners that start lookups, convert quantities and validate submission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws,
        // so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_instock_receive_information);
        back = (RelativeLayout) findViewById(R.id.back_to);
        receiptslist = (RelativeLayout) findViewById(R.id.receiptslist);
        fromcode = (EditText) findViewById(R.id.fromcode);
        tab = (TextView) findViewById(R.id.tab);
        gname = (TextView) findViewById(R.id.gname);
        outerid = (TextView) findViewById(R.id.outerid);
        cbarcodeText = (TextView) findViewById(R.id.cbarcodeText);
        articleNumber = (TextView) findViewById(R.id.articleNumber);
        size = (TextView) findViewById(R.id.size);
        color = (TextView) findViewById(R.id.color);
        articleNumberLayout = (LinearLayout) findViewById(R.id.articleNumberLayout);
        sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        cbarcodeEdit = (EditText) findViewById(R.id.cbarcodeEdit);
        inamount = (EditText) findViewById(R.id.inamount);
        unitSpinner = (Spinner) findViewById(R.id.unitsSpinner);
        conditionSpinner = (Spinner) findViewById(R.id.conditionSpinner);
        param1 = (TextView) findViewById(R.id.param1);
        param2 = (TextView) findViewById(R.id.param2);
        param3 = (TextView) findViewById(R.id.param3);
        param4 = (TextView) findViewById(R.id.param4);
        param5 = (TextView) findViewById(R.id.param5);
        param6 = (TextView) findViewById(R.id.param6);
        param7 = (TextView) findViewById(R.id.param7);
        param8 = (TextView) findViewById(R.id.param8);
        param1e = (EditText) findViewById(R.id.param1e);
        param2e = (EditText) findViewById(R.id.param2e);
        param3e = (EditText) findViewById(R.id.param3e);
        param4e = (EditText) findViewById(R.id.param4e);
        param5e = (EditText) findViewById(R.id.param5e);
        param6e = (EditText) findViewById(R.id.param6e);
        param7e = (EditText) findViewById(R.id.param7e);
        param8e = (EditText) findViewById(R.id.param8e);
        produced_date = (TextView) findViewById(R.id.produced_date);
        produced_dateE = (EditText) findViewById(R.id.produced_dateE);
        expiration_date = (TextView) findViewById(R.id.expiration_date);
        expiration_dateE = (EditText) findViewById(R.id.expiration_dateE);
        in_date = (TextView) findViewById(R.id.in_date);
        amountJXT = (TextView) findViewById(R.id.amountJXT);
        in_dateE = (EditText) findViewById(R.id.in_dateE);
        submit = (Button) findViewById(R.id.submit);

        // Runs after every view is bound because it writes to most of them; it also disables
        // submit until goods are loaded and sets the visibility of tab from the saved status.
        cleanUpData();

        mInflater = LayoutInflater.from(this);
        // The popup content is a list of search modes shown under tab. A background drawable
        // together with setFocusable(true) lets touches outside the popup and the back key dismiss
        // it.
        View contentView = mInflater.inflate(R.layout.popwindow_tab, null);
        listTab = (ListView) contentView.findViewById(R.id.listview_tab);
        listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 使其聚集
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

        // Popup entries in order: position 0 is the barcode mode, position 1 the goods-number
        // mode. The click handler below compares the chosen text, not the position.
        final List<String> list = new ArrayList<String>();
        list.add(getString(R.string.goodsbarcode));
        list.add(getString(R.string.goodsNo));

        TabAdapter tabAdapter = new TabAdapter(NoInstockReceiveInformationActivity.this, list);
        listTab.setAdapter(tabAdapter);

        //获取标签
        String tabString = LoginSetInfoUtil.getSharedP(this, "NoInstockReceiveInformationActivity/Condition");
        if (TextUtils.isEmpty(LoginSetInfoUtil.getSharedP(this, "NoInstockReceiveInformationActivity/Condition"))) {
        } else {
            tab.setText(tabString);
        }

        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sizes the dropdown to the tab's width and two rows of its height plus 5 pixels.
                // For example, a tab measuring 200 by 40 gives a list 200 wide and 85 high, enough
                // for both modes.
                int tabWidth = tab.getWidth();
                int tabHeigh = tab.getHeight();
                ViewGroup.LayoutParams params = listTab.getLayoutParams();
                params.width = tabWidth;
                params.height = tabHeigh * 2 + 5;
                listTab.setLayoutParams(params);
                popupWindow.showAsDropDown(tab);
            }
        });
        listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Switches the label and the input hint to the chosen mode and moves focus back to
                // fromcode so the next scan lands there before the popup closes.
                tab.setText(list.get(position));
                if (list.get(position).equals(getString(R.string.goodsNo))) {
                    fromcode.setHint(getString(R.string.inputGoodsNo));
                } else {
                    fromcode.setHint(getString(R.string.inputGoodsBarcode));
                }
                fromcode.setFocusable(true);
                fromcode.setFocusableInTouchMode(true);
                fromcode.requestFocus();
                fromcode.findFocus();
                popupWindow.dismiss();
            }

        });

        // Four condition labels. Both setUpData and the adapter start at index 0, the normal
        // condition; submit turns the chosen label into a status code.
        conditionList = new ArrayList<>();
        conditionList.add(getString(R.string.text_normal));
        conditionList.add(getString(R.string.text_imperfect));
        conditionList.add(getString(R.string.text_damaged));
        conditionList.add(getString(R.string.text_freeze));
        conditionAdapter = new ArrayAdapter<String>(NoInstockReceiveInformationActivity.this, R.layout.spinner_textview_title, conditionList);
        conditionAdapter.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
        conditionSpinner.setAdapter(conditionAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens the preview screen of received items.
        receiptslist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtil.redirect(NoInstockReceiveInformationActivity.this, NoInstockReceivePreviewActivity.class, true);
            }
        });

        // Only an Enter key-down starts work, so the key-up of the same press does nothing.
        // Returning false lets the EditText handle the key as well.
        fromcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // An empty input shows the prompt for the current mode. Focus is requested
                    // again after 200 ms, giving the key handling time to finish first.
                    if (TextUtils.isEmpty(fromcode.getText().toString())) {
                        if (tab.getText().toString().equals(getString(R.string.goodsbarcode))) {
                            ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.toast_input_goodsbar1));
                        } else {
                            ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.inputGoodsNo));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fromcode.setFocusable(true);
                                fromcode.setFocusableInTouchMode(true);
                                fromcode.requestFocus();
                                fromcode.findFocus();
                            }
                        }, 200);
                    } else {
                        // Creates the loading dialog before the request so the reply handlers can
                        // dismiss it. The client id read from shared preferences goes with every
                        // lookup.
                        wdshServer = new GetWdshGoodsInfoServer();
                        loadingDialog = Loading.alertDialogCenter(NoInstockReceiveInformationActivity.this);
                        // With tab visible, barcode mode sends the text in the barcode argument
                        // and goods-number mode sends it in the last argument with the barcode set
                        // to null. With tab hidden, the text is always sent as a barcode.
                        if (tab.getVisibility() == View.VISIBLE) {
                            if (tab.getText().toString().equals(getString(R.string.goodsbarcode))) {
                                wdshServer.getWdshGoodsInfo(NoInstockReceiveInformationActivity.this, wdshHandler, LoginSetInfoUtil.getSharedP(NoInstockReceiveInformationActivity.this, "NoInstockReceiveSelectUserActivity/clientId"), fromcode.getText().toString(), null);
                            } else {
                                wdshServer.getWdshGoodsInfo(NoInstockReceiveInformationActivity.this, wdshHandler, LoginSetInfoUtil.getSharedP(NoInstockReceiveInformationActivity.this, "NoInstockReceiveSelectUserActivity/clientId"), null, fromcode.getText().toString());
                            }
                        } else {
                            wdshServer.getWdshGoodsInfo(NoInstockReceiveInformationActivity.this, wdshHandler, LoginSetInfoUtil.getSharedP(NoInstockReceiveInformationActivity.this, "NoInstockReceiveSelectUserActivity/clientId"), fromcode.getText().toString(), null);
                        }
                    }
                }
                return false;
            }
        });

        // Checks run in order and stop at the first failure: barcode confirmation, non-empty
        // quantity, then, only when goods are loaded, the date patterns and the required attribute
        // inputs. Only when all pass is selectInfo filled and handed to the next screen.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cbarcodeEdit starts with the same barcode as cbarcodeText, so any edit that
                // makes them differ blocks submission with a message.
                if (!cbarcodeText.getText().toString().equals(cbarcodeEdit.getText().toString())) {
                    ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_1));
                    return;
                }
                // The watcher on inamount already clears a lone "0", so this mostly guards the
                // empty case; the exact text "0" is rejected as well.
                if (TextUtils.isEmpty(inamount.getText().toString()) || "0".equals(inamount.getText().toString())) {
                    ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_2));
                    return;
                }
                if (null != selectInfo) {
                    //生产日期
                    String producedDateStr = produced_dateE.getText().toString().trim();
                    // A date is checked only when its flag from the reply is true and a pattern
                    // was supplied; an empty field is still matched against the pattern, so a
                    // pattern that rejects empty text forces input.
                    if (selectInfo.isProduceddateT()) {
                        String regularExpression = selectInfo.getProduceddate_s();//正则表达式
                        if (regularExpression != null && !regularExpression.isEmpty()) {
                            if (!Tools.isRegularExpression(regularExpression, producedDateStr)) {
                                ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_3));
                                return;
                            }
                        }
                    }
                    //失效日期
                    String expirationDateStr = expiration_dateE.getText().toString().trim();
                    if (selectInfo.isExpirationdateT()) {
                        String regularExpression = selectInfo.getExpirationdate_s();//正则表达式
                        if (regularExpression != null && !regularExpression.isEmpty()) {
                            if (!Tools.isRegularExpression(regularExpression, expirationDateStr)) {
                                ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_4));
                                return;
                            }
                        }
                    }
                    //入库日期
                    String inDateStr = in_dateE.getText().toString().trim();
                    if (selectInfo.isIndateT()) {
                        String regularExpression = selectInfo.getIndate_s();//正则表达式
                        if (regularExpression != null && !regularExpression.isEmpty()) {
                            if (!Tools.isRegularExpression(regularExpression, inDateStr)) {
                                ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_5));
                                return;
                            }
                        }
                    }
                    //录入商品信息
                    if (!TextUtils.isEmpty(selectInfo.getParam1()) && TextUtils.isEmpty(param1e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam1() + getString(R.string.niri_value));
                    } else if (!TextUtils.isEmpty(selectInfo.getParam2()) && TextUtils.isEmpty(param2e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam2() + getString(R.string.niri_value));
                    } else if (!TextUtils.isEmpty(selectInfo.getParam3()) && TextUtils.isEmpty(param3e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam3() + getString(R.string.niri_value));
                    } else if (!TextUtils.isEmpty(selectInfo.getParam4()) && TextUtils.isEmpty(param4e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam4() + getString(R.string.niri_value));
                    } else if (!TextUtils.isEmpty(selectInfo.getParam5()) && TextUtils.isEmpty(param5e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam5() + getString(R.string.niri_value));
                    } else if (!TextUtils.isEmpty(selectInfo.getParam6()) && TextUtils.isEmpty(param6e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam6() + getString(R.string.niri_value));
                    } else if (!TextUtils.isEmpty(selectInfo.getParam7()) && TextUtils.isEmpty(param7e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam7() + getString(R.string.niri_value));
                    } else if (!TextUtils.isEmpty(selectInfo.getParam8()) && TextUtils.isEmpty(param8e.getText().toString())) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.niri_input) + selectInfo.getParam8() + getString(R.string.niri_value));
                    } else {
                        // Counts the labelled attributes and copies each matching input into the
                        // detail. For example, labels only on param1 and param3 give attributenum
                        // 2 and set attributes 1 and 3; the other attributes keep their previous
                        // values.
                        int attributenum = 0;
                        if (!TextUtils.isEmpty(selectInfo.getParam1())) {
                            attributenum++;
                            selectInfo.setAttribute1(param1e.getText().toString());
                        }
                        if (!TextUtils.isEmpty(selectInfo.getParam2())) {
                            attributenum++;
                            selectInfo.setAttribute2(param2e.getText().toString());
                        }
                        if (!TextUtils.isEmpty(selectInfo.getParam3())) {
                            attributenum++;
                            selectInfo.setAttribute3(param3e.getText().toString());
                        }
                        if (!TextUtils.isEmpty(selectInfo.getParam4())) {
                            attributenum++;
                            selectInfo.setAttribute4(param4e.getText().toString());
                        }
                        if (!TextUtils.isEmpty(selectInfo.getParam5())) {
                            attributenum++;
                            selectInfo.setAttribute5(param5e.getText().toString());
                        }
                        if (!TextUtils.isEmpty(selectInfo.getParam6())) {
                            attributenum++;
                            selectInfo.setAttribute6(param6e.getText().toString());
                        }
                        if (!TextUtils.isEmpty(selectInfo.getParam7())) {
                            attributenum++;
                            selectInfo.setAttribute7(param7e.getText().toString());
                        }
                        if (!TextUtils.isEmpty(selectInfo.getParam8())) {
                            attributenum++;
                            selectInfo.setAttribute8(param8e.getText().toString());
                        }

                        //拿到修改后的值存入到对象中
                        selectInfo.setAmount(inamount.getText().toString());
                        selectInfo.setAttrbutenum(String.valueOf(attributenum));
                        // Each condition label maps to a fixed two-letter status code. A label
                        // matching none of the compared strings is stored unchanged as the status.
                        if (getString(R.string.text_normal).equals(conditionSpinner.getSelectedItem())) {
                            selectInfo.setStockstatus("ZC");
                        } else if (getString(R.string.text_imperfect).equals(conditionSpinner.getSelectedItem())) {
                            selectInfo.setStockstatus("CC");
                        } else if (getString(R.string.text_damaged).equals(conditionSpinner.getSelectedItem())) {
                            selectInfo.setStockstatus("PS");
                        } else if (getString(R.string.text_freeze).equals(conditionSpinner.getSelectedItem())) {
                            selectInfo.setStockstatus("DJ");
                        } else if (getString(R.string.text_zj).equals(conditionSpinner.getSelectedItem())) {
                            selectInfo.setStockstatus("ZJ");
                        } else if (getString(R.string.text_th).equals(conditionSpinner.getSelectedItem())) {
                            selectInfo.setStockstatus("TH");
                        } else {
                            selectInfo.setStockstatus((String) conditionSpinner.getSelectedItem());
                        }
                        // Converts the entered quantity with the selected unit's unitamount. For
                        // example, 3 entered with a unitamount of 12 stores "36". Integer.parseInt
                        // throws on a non-numeric amount.
                        unitConversion = unitList.get(unitSpinner.getSelectedItemPosition());
                        if (unitConversion != null) {
                            int goodsNumString = Integer.parseInt(inamount.getText().toString()) * Integer.parseInt(unitConversion.getUnitamount());
                            selectInfo.setAmount(String.valueOf(goodsNumString));
                        } else {
                            selectInfo.setAmount("");
                        }

                        selectInfo.setProduceddate(producedDateStr);
                        selectInfo.setExpirationdate(expirationDateStr);
                        selectInfo.setIndate(inDateStr);

                        // Tools.getJXTUnitData builds a map from unitList; the value under "Jname"
                        // becomes the detail's minimal unit name.
                        Map<String, Object> unitMap = Tools.getJXTUnitData(unitList);
                        selectInfo.setMiniUnitName((String) unitMap.get("Jname"));

                        // Passes the detail under "indetail" and the flag "NoInstock" = "true".
                        // putExtra with a custom object only compiles if InstockDetail is
                        // Serializable or Parcelable. finish() removes this screen, so going back
                        // does not return to it.
                        Intent intent = new Intent(NoInstockReceiveInformationActivity.this, GoodsReceiptRuleActivity.class);
                        intent.putExtra("NoInstock", "true");
                        intent.putExtra("indetail", selectInfo);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // Keeps amountJXT in step with inamount, and clears the field when its whole text is "0".
        inamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /** 输入仅为0时清空 */
                if (inamount.getText().toString().matches("^[0]")) {
                    inamount.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Converts the entered quantity into the total of the selected unit. For example, 2
            // with a unitamount of 12 passes 24 to Tools.amountToJXT. Any exception during parsing
            // or lookup shows a message and leaves the screen through onBackPressed.
            @Override
            public void afterTextChanged(Editable s) {
                String amountStr = inamount.getText().toString();
                if (amountStr.equals("")) {
                    amountJXT.setText("");
                } else {
                    try {
                        int amountInt = Integer.valueOf(amountStr);
                        int uintAmountInt = Integer.valueOf(unitList.get(unitSpinner.getSelectedItemPosition()).getUnitamount());
                        String fzAmountStr = Tools.amountToJXT(amountInt * uintAmountInt, unitList);
                        amountJXT.setText(fzAmountStr);
                    } catch (Exception e) {
                        ToastUtil.makeText(NoInstockReceiveInformationActivity.this, getString(R.string.niri_6));
                        onBackPressed();
                    }
                }
            }
        });

        // Repeats the conversion when the unit changes. For example, an amount of 2 moving from a
        // unit of 1 to a unit of 12 passes 24 instead of 2. Errors are handled the same way as in
        // the text watcher.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String amountStr = inamount.getText().toString();
                if (amountStr.equals("")) {
                    amountJXT.setText("");
                } else {
                    try {
                        int amountInt = Integer.valueOf(amountStr);
                        int uintAmountInt = Integer.valueOf(unitList.get(unitSpinner.getSelectedItemPosition()).getUnitamount());
                        String fzAmountStr = Tools.amountToJXT(amountInt * uintAmountInt, unitList);
                        amountJXT.setText(fzAmountStr);
                    } catch (Exception e) {
                        ToastUtil.makeText(NoInstockReceiveInformationActivity.this, getString(R.string.niri_6));
                        onBackPressed();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //WDSH_商品信息
    private Handler wdshHandler = new MyHandler() {
        // Handles the goods lookup reply. Code 0 carries a list of SoapObject records, and code 3
        // carries an error text or null. Other codes are ignored and leave the loading dialog
        // open.
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    //获取后台数据
                    instockDetailList = ParseDatas((List<SoapObject>) msg.obj);

                    //多于一条时选择款号，只有一条时直接查询单位
                    if (instockDetailList.size() != 0) {
                        // Several matches open a pick dialog that continues the chain itself; a
                        // single match goes straight to the unit request. The loading dialog stays
                        // open in both cases.
                        if (instockDetailList.size() > 1) {
                            selectGoodsArticleNumber(instockDetailList, fromcode.getText().toString());
                        } else {
                            // The unit request sends the text of fromcode as the barcode, which in
                            // goods-number mode is the goods number that was typed.
                            String goodsid = instockDetailList.get(0).getGoodsid();
                            String cbarcode = fromcode.getText().toString();
                            getUnitServer = new GetUnit_Server();
                            getUnitServer.getUnit(NoInstockReceiveInformationActivity.this, goodsid, cbarcode, unitHandler);
                        }
                    } else {
                        // No match ends the chain: the dialog closes, the mode-specific prompt
                        // appears, and fromcode is cleared and refocused after 200 ms.
                        loadingDialog.dismiss();
                        if (tab.getText().toString().equals(getString(R.string.goodsbarcode))) {
                            ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.toast_input_goodsbar1));
                        } else {
                            ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.inputGoodsNo));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fromcode.setText("");
                                fromcode.setFocusable(true);
                                fromcode.setFocusableInTouchMode(true);
                                fromcode.requestFocus();
                            }
                        }, 200);
                    }

                    break;
                // Shows the server text when there is one, otherwise the network message, and
                // resets fromcode for a new scan.
                case 3: //没有网络连接
                    loadingDialog.dismiss();
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromcode.setText("");
                            fromcode.setFocusable(true);
                            fromcode.setFocusableInTouchMode(true);
                            fromcode.requestFocus();
                        }
                    }, 200);
                    break;
            }
        }
    };

    //获取单位
    private Handler unitHandler = new MyHandler() {
        // Handles the unit reply. Code 19 stores the units and starts the barcode-unit check;
        // codes 3 and 21 end the chain with a message and a cleared fromcode.
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 19: //获取单位返回的数据
                    // Replaces unitList and rebuilds the spinner from it. Setting a new adapter
                    // resets the selection, so the spinner position still indexes the new list.
                    unitList = (ArrayList<G_Unit>) msg.obj;
                    unitStringList = new ArrayList<>();
                    for (G_Unit in : unitList) {
                        System.out.println("单位" + in.getUnitcode());
                        unitStringList.add(in.getUnitname());
                    }
                    unitAdapter = new ArrayAdapter<String>(NoInstockReceiveInformationActivity.this, R.layout.spinner_textview_title, unitStringList);
                    unitAdapter.setDropDownViewResource(R.layout.spinner_checkedtextview_item);
                    unitSpinner.setAdapter(unitAdapter);

                    //获取箱条码单位
                    String goodsid = instockDetailList.get(0).getGoodsid();
                    String cbarcode = instockDetailList.get(0).getCbarcode();
                    getBarocdeUnitServer = new CheckBarocdeUnit_Server();
                    // The loading dialog is left open because barocdeUnitHandler dismisses it.
                    getBarocdeUnitServer.checkBarocdeUnit(NoInstockReceiveInformationActivity.this, goodsid, cbarcode, barocdeUnitHandler);
                    break;
                case 3: //没有网络连接
                    loadingDialog.dismiss();
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromcode.setText("");
                            fromcode.setFocusable(true);
                            fromcode.setFocusableInTouchMode(true);
                            fromcode.requestFocus();
                        }
                    }, 200);
                    break;
                case 21:
                    loadingDialog.dismiss();
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromcode.setText("");
                            fromcode.setFocusable(true);
                            fromcode.setFocusableInTouchMode(true);
                            fromcode.requestFocus();
                        }
                    }, 200);
                    break;
            }
        }
    };

    private Handler barocdeUnitHandler = new MyHandler() {
        // Handles the barcode-unit reply. The loading dialog is dismissed first for every code,
        // since this is the last step of the chain.
        @Override
        public void Message(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 19: //获取后台数据
                    // msg.obj is the unit code of the scanned barcode. The status preference
                    // decides in setUpData whether the three attribute rows are shown.
                    String unit = (String) msg.obj;
                    String status = LoginSetInfoUtil.getSharedP(NoInstockReceiveInformationActivity.this, "NoInstockReceiveSelectUserActivity/status");

                    // For codes "J", "X" and "T", the first unit with the same code is used. The
                    // quantity is computed before cleanUpData because CountInamountNum reads
                    // inamount, which cleanUpData empties. Another code, or no matching unit,
                    // leaves the form as it was.
                    if ("J".equals(unit)) {
                        for (int i = 0; i < unitList.size(); i++) {
                            unitConversion = unitList.get(i);
                            if ("J".equals(unitConversion.getUnitcode())) {
                                // For example, scanning the barcode already shown again while
                                // inamount holds 5, with a matching unit amount of 12, gives 17. A
                                // new barcode starts at 12.
                                int num = CountInamountNum(unitConversion);
                                cleanUpData();
                                selectInfo = instockDetailList.get(0);
                                selectInfo.setAmount(String.valueOf(num));
                                setUpData(selectInfo, status);
                                break;
                            }
                        }
                    } else if ("X".equals(unit)) {
                        for (int i = 0; i < unitList.size(); i++) {
                            unitConversion = unitList.get(i);
                            if ("X".equals(unitConversion.getUnitcode())) {
                                int num = CountInamountNum(unitConversion);
                                cleanUpData();
                                selectInfo = instockDetailList.get(0);
                                selectInfo.setAmount(String.valueOf(num));
                                setUpData(selectInfo, status);
                                break;
                            }
                        }
                    } else if ("T".equals(unit)) {
                        for (int i = 0; i < unitList.size(); i++) {
                            unitConversion = unitList.get(i);
                            if ("T".equals(unitConversion.getUnitcode())) {
                                int num = CountInamountNum(unitConversion);
                                cleanUpData();
                                selectInfo = instockDetailList.get(0);
                                selectInfo.setAmount(String.valueOf(num));
                                setUpData(selectInfo, status);
                                break;
                            }
                        }
                    }
                    // Saves the current search mode so the next opening of the screen restores it;
                    // onBackPressed clears it again.
                    LoginSetInfoUtil.saveUserInfo(NoInstockReceiveInformationActivity.this, tab.getText().toString(), "NoInstockReceiveInformationActivity/Condition");
                    // Clears fromcode 200 ms later so the next scan starts empty; CountInamountNum
                    // has already read the old text.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromcode.setText("");
                            fromcode.setFocusable(true);
                            fromcode.setFocusableInTouchMode(true);
                            fromcode.requestFocus();
                        }
                    }, 200);
                    break;

                case 3: //没有网络连接
                    // The loading dialog was already dismissed above, so only the message and the
                    // reset of fromcode remain.
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(NoInstockReceiveInformationActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromcode.setText("");
                            fromcode.setFocusable(true);
                            fromcode.setFocusableInTouchMode(true);
                            fromcode.requestFocus();
                        }
                    }, 200);
                    break;
            }
        }
    };

    /**
     * Stores an empty search mode so the next opening starts from the layout default, then closes
     * the screen. Conversion errors in the quantity listeners also leave through here.
     */
    @Override
    public void onBackPressed() {
        LoginSetInfoUtil.saveUserInfo(this, "", "NoInstockReceiveInformationActivity/Condition");
        finish();
    }

    /**
     * Fills the form from a goods record and enables submit. The three attribute rows follow the
     * status value passed in. Unit and condition selections go back to their first entries.
     */
    private void setUpData(InstockDetail info, String status) {
        gname.setText(info.getGname());
        outerid.setText(info.getOuterid());
        cbarcodeText.setText(info.getCbarcode());
        if ("1".equals(status)) {
            articleNumberLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);

            articleNumber.setText(info.getIndustryattr1());
            size.setText(info.getIndustryattr2());
            color.setText(info.getIndustryattr3());
        } else {
            articleNumberLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
        }
        cbarcodeEdit.setText(info.getCbarcode());
        inamount.setText(info.getAmount());
        unitSpinner.setSelection(0, true);
        conditionSpinner.setSelection(0, true);
        // Each parameter without a label gets the default label in black with its input disabled.
        // A labelled one shows the label plus a colon in the highlight colour with its input
        // enabled. Submit requires input exactly for the labelled ones.
        if (TextUtils.isEmpty(info.getParam1())) {
            param1.setTextColor(Color.parseColor("#000000"));
            param1.setText(R.string.niri_attr1);
            param1e.setEnabled(false);
        } else {
            param1.setText(info.getParam1() + "：");
            param1.setTextColor(Color.parseColor("#70a986"));
            param1e.setEnabled(true);
        }
        if (TextUtils.isEmpty(info.getParam2())) {
            param2.setTextColor(Color.parseColor("#000000"));
            param2.setText(R.string.niri_attr2);
            param2e.setEnabled(false);
        } else {
            param2.setText(info.getParam2() + "：");
            param2.setTextColor(Color.parseColor("#70a986"));
            param2e.setEnabled(true);
        }
        if (TextUtils.isEmpty(info.getParam3())) {
            param3.setTextColor(Color.parseColor("#000000"));
            param3.setText(R.string.niri_attr3);
            param3e.setEnabled(false);
        } else {
            param3.setText(info.getParam3() + "：");
            param3.setTextColor(Color.parseColor("#70a986"));
            param3e.setEnabled(true);
        }
        if (TextUtils.isEmpty(info.getParam4())) {
            param4.setTextColor(Color.parseColor("#000000"));
            param4.setText(R.string.niri_attr4);
            param4e.setEnabled(false);
        } else {
            param4.setText(info.getParam4() + "：");
            param4.setTextColor(Color.parseColor("#70a986"));
            param4e.setEnabled(true);
        }
        if (TextUtils.isEmpty(info.getParam5())) {
            param5.setTextColor(Color.parseColor("#000000"));
            param5.setText(R.string.niri_attr5);
            param5e.setEnabled(false);
        } else {
            param5.setText(info.getParam5() + "：");
            param5.setTextColor(Color.parseColor("#70a986"));
            param5e.setEnabled(true);
        }
        if (TextUtils.isEmpty(info.getParam6())) {
            param6.setTextColor(Color.parseColor("#000000"));
            param6.setText(R.string.niri_attr6);
            param6e.setEnabled(false);
        } else {
            param6.setText(info.getParam6() + "：");
            param6.setTextColor(Color.parseColor("#70a986"));
            param6e.setEnabled(true);
        }
        if (TextUtils.isEmpty(info.getParam7())) {
            param7.setTextColor(Color.parseColor("#000000"));
            param7.setText(R.string.niri_attr7);
            param7e.setEnabled(false);
        } else {
            param7.setText(info.getParam7() + "：");
            param7.setTextColor(Color.parseColor("#70a986"));
            param7e.setEnabled(true);
        }
        if (TextUtils.isEmpty(info.getParam8())) {
            param8.setTextColor(Color.parseColor("#000000"));
            param8.setText(R.string.niri_attr8);
            param8e.setEnabled(false);
        } else {
            param8.setText(info.getParam8() + "：");
            param8.setTextColor(Color.parseColor("#70a986"));
            param8e.setEnabled(true);
        }
        // A date field is always filled from the record. When its flag is true it becomes editable
        // and highlighted; when false it stays disabled, but its text is still read and sent on
        // submit. The label colour is only reset to black by cleanUpData.
        produced_dateE.setText(info.getProduceddate());
        if (info.isProduceddateT()) {
            produced_date.setTextColor(Color.parseColor("#70a986"));
            produced_dateE.setEnabled(true);
        } else {
            produced_dateE.setEnabled(false);
        }
        expiration_dateE.setText(info.getExpirationdate());
        if (info.isExpirationdateT()) {
            expiration_date.setTextColor(Color.parseColor("#70a986"));
            expiration_dateE.setEnabled(true);
        } else {
            expiration_dateE.setEnabled(false);
        }
        in_dateE.setText(info.getIndate());
        if (info.isIndateT()) {
            in_date.setTextColor(Color.parseColor("#70a986"));
            in_dateE.setEnabled(true);
        } else {
            in_dateE.setEnabled(false);
        }

        // Submit becomes active only here, after goods are on the form.
        submit.setBackgroundResource(R.drawable.corner_background_button_mian);
        submit.setEnabled(true);
    }

    //信息还原
    private void cleanUpData() {
        // Resets the form to its empty state and disables submit. It does not change cbarcodeText,
        // the spinners or selectInfo.
        gname.setText("");
        outerid.setText("");
        articleNumber.setText("");
        size.setText("");
        color.setText("");
        cbarcodeEdit.setText("");
        inamount.setText("");
        param1.setText(R.string.niri_attr1);
        param2.setText(R.string.niri_attr2);
        param3.setText(R.string.niri_attr3);
        param4.setText(R.string.niri_attr4);
        param5.setText(R.string.niri_attr5);
        param6.setText(R.string.niri_attr6);
        param7.setText(R.string.niri_attr7);
        param8.setText(R.string.niri_attr8);
        param1.setTextColor(Color.parseColor("#000000"));
        param2.setTextColor(Color.parseColor("#000000"));
        param3.setTextColor(Color.parseColor("#000000"));
        param4.setTextColor(Color.parseColor("#000000"));
        param5.setTextColor(Color.parseColor("#000000"));
        param6.setTextColor(Color.parseColor("#000000"));
        param7.setTextColor(Color.parseColor("#000000"));
        param8.setTextColor(Color.parseColor("#000000"));
        param1e.setText("");
        param2e.setText("");
        param3e.setText("");
        param4e.setText("");
        param5e.setText("");
        param6e.setText("");
        param7e.setText("");
        param8e.setText("");
        produced_dateE.setText("");
        produced_date.setTextColor(Color.parseColor("#000000"));
        expiration_dateE.setText("");
        expiration_date.setTextColor(Color.parseColor("#000000"));
        in_dateE.setText("");
        in_date.setTextColor(Color.parseColor("#000000"));

        // Status "1" shows the three attribute rows and the search-mode tab; any other value hides
        // them, and lookups then always go by barcode.
        String status = LoginSetInfoUtil.getSharedP(this, "NoInstockReceiveSelectUserActivity/status");
        if ("1".equals(status)) {
            articleNumberLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
            tab.setVisibility(View.VISIBLE);
        } else {
            articleNumberLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
        }

        // Submit stays disabled until setUpData loads goods.
        submit.setBackgroundResource(R.drawable.corner_background_button_gray);
        submit.setEnabled(false);
    }

    //多款号
    private void selectGoodsArticleNumber(final List<InstockDetail> list, String barcode) {
        // Lists several goods that matched one code and lets the user pick one to continue the
        // lookup chain. The dialog cannot be cancelled with back, only through its own button or a
        // pick.
        alertDialog = new AlertDialog.Builder(NoInstockReceiveInformationActivity.this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        // The custom layout is set after show() because AlertDialog builds its own content when
        // first shown, which would replace a layout set earlier.
        Window window = alertDialog.getWindow();
        // 设置布局
        window.setContentView(R.layout.dialog_xinzeng);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        // The dialog takes the full screen width and dims what lies behind it to 40 percent.
        lp.dimAmount=0.4f;
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        ListView clientlist = (ListView) window.findViewById(R.id.clientlist);
        TextView tv_dialog = (TextView) window.findViewById(R.id.tv_dialog);

        title.setText(getString(R.string.goods));
        tv_number.setText(getString(R.string.s1_barcode) + barcode + getString(R.string.niri_7));

        SelectGoodsArticleAdapter adapter = new SelectGoodsArticleAdapter(NoInstockReceiveInformationActivity.this, list);
        clientlist.setAdapter(adapter);

        // Cancelling also closes the loading dialog, since no further request follows, and resets
        // fromcode for a new scan.
        tv_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loadingDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fromcode.setText("");
                        fromcode.setFocusable(true);
                        fromcode.setFocusableInTouchMode(true);
                        fromcode.requestFocus();
                    }
                }, 200);
            }
        });

        // The picked record is read before clear() because list and instockDetailList are the same
        // object when called from wdshHandler. Leaving only the pick in the list lets later steps
        // read index 0. The loading dialog stays open until barocdeUnitHandler.
        clientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialog.dismiss();
                InstockDetail info = list.get(position);
                selectInfo = info;
                String goodsid = info.getGoodsid();
                String cbarcode = fromcode.getText().toString();
                instockDetailList.clear();
                instockDetailList.add(info);
                getUnitServer = new GetUnit_Server();
                getUnitServer.getUnit(NoInstockReceiveInformationActivity.this, goodsid, cbarcode, unitHandler);
            }
        });
    }

    //箱条码计算数量
    private int CountInamountNum(G_Unit Conversion) {
        // Quantity after one scan of a package holding Conversion's unitamount. In barcode mode
        // the scanned code is compared with the barcode shown; otherwise the shown barcode is
        // compared with the record's barcode. A match adds one package to the current amount, with
        // empty treated as 0. A mismatch starts at one package. Integer.parseInt throws on
        // non-numeric text.
        int num = 0;
        if (getString(R.string.goodsbarcode).equals(tab.getText().toString())) {
            if (fromcode.getText().toString().equals(cbarcodeText.getText().toString())) {
                String amount = inamount.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    amount = "0";
                }
                // For example, an amount of 5 and a unitamount of 12 give 17.
                num = Integer.parseInt(amount) + Integer.parseInt(Conversion.getUnitamount()) * 1;
            } else {
                num = Integer.parseInt(Conversion.getUnitamount()) * 1;
            }
        } else {
            InstockDetail info = instockDetailList.get(0);
            if (cbarcodeText.getText().toString().equals(info.getCbarcode())) {
                String amount = inamount.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    amount = "0";
                }
                num = Integer.parseInt(amount) + Integer.parseInt(Conversion.getUnitamount()) * 1;
            } else {
                num = Integer.parseInt(Conversion.getUnitamount()) * 1;
            }
        }
        return num;
    }

    //解析数据
    private List<InstockDetail> ParseDatas(List<SoapObject> datas) {
        // Turns each SOAP record into an InstockDetail, in reply order. Every property is read
        // through toString, and the text "null" becomes an empty string or, for the flags, false.
        List<InstockDetail> infoList = new ArrayList<>();
        for (SoapObject soapObject : datas) {
            InstockDetail info = new InstockDetail();

            String goodsname = soapObject.getProperty("goodsname").toString();
            if ("null".equals(goodsname)) {
                info.setGname("");
            } else {
                info.setGname(goodsname);
            }

            String goodsid = soapObject.getProperty("goodsid").toString();
            if ("null".equals(goodsid)) {
                info.setGoodsid("");
            } else {
                info.setGoodsid(goodsid);
            }

            String outerid = soapObject.getProperty("outerid").toString();
            if ("null".equals(outerid)) {
                info.setOuterid("");
            } else {
                info.setOuterid(outerid);
            }

            String cbarcode = soapObject.getProperty("cbarcode").toString();
            if ("null".equals(cbarcode)) {
                info.setCbarcode("");
            } else {
                info.setCbarcode(cbarcode);
            }

            String industryattr1 = soapObject.getProperty("industryattr1").toString();
            if ("null".equals(industryattr1)) {
                info.setIndustryattr1("");
            } else {
                info.setIndustryattr1(industryattr1);
            }

            String industryattr2 = soapObject.getProperty("industryattr2").toString();
            if ("null".equals(industryattr2)) {
                info.setIndustryattr2("");
            } else {
                info.setIndustryattr2(industryattr2);
            }

            String industryattr3 = soapObject.getProperty("industryattr3").toString();
            if ("null".equals(industryattr3)) {
                info.setIndustryattr3("");
            } else {
                info.setIndustryattr3(industryattr3);
            }

            String pres = soapObject.getProperty("pres").toString();
            if ("null".equals(pres)) {
                info.setPres("");
            } else {
                info.setPres(pres);
            }

            String instockrule = soapObject.getProperty("instockrule").toString();
            if ("null".equals(instockrule)) {
                info.setInstockrule("");
            } else {
                info.setInstockrule(instockrule);
            }

            String inserial = soapObject.getProperty("inserial").toString();
            if ("null".equals(inserial)) {
                info.setInserial("");
            } else {
                info.setInserial(inserial);
            }

            String param1 = soapObject.getProperty("param1").toString();
            if ("null".equals(param1)) {
                info.setParam1("");
            } else {
                info.setParam1(param1);
            }

            String param2 = soapObject.getProperty("param2").toString();
            if ("null".equals(param2)) {
                info.setParam2("");
            } else {
                info.setParam2(param2);
            }

            String param3 = soapObject.getProperty("param3").toString();
            if ("null".equals(param3)) {
                info.setParam3("");
            } else {
                info.setParam3(param3);
            }

            String param4 = soapObject.getProperty("param4").toString();
            if ("null".equals(param4)) {
                info.setParam4("");
            } else {
                info.setParam4(param4);
            }

            String param5 = soapObject.getProperty("param5").toString();
            if ("null".equals(param5)) {
                info.setParam5("");
            } else {
                info.setParam5(param5);
            }

            String param6 = soapObject.getProperty("param6").toString();
            if ("null".equals(param6)) {
                info.setParam6("");
            } else {
                info.setParam6(param6);
            }

            String param7 = soapObject.getProperty("param7").toString();
            if ("null".equals(param7)) {
                info.setParam7("");
            } else {
                info.setParam7(param7);
            }

            String param8 = soapObject.getProperty("param8").toString();
            if ("null".equals(param8)) {
                info.setParam8("");
            } else {
                info.setParam8(param8);
            }

            // The server fields mfg, exp and ewd hold the produced, expiration and in dates. Their
            // *autovalue fields become the flags that enable editing and validation, and their
            // *expression fields hold the patterns submit checks.
            String mfg = soapObject.getProperty("mfg").toString();
            if ("null".equals(mfg)) {
                info.setProduceddate("");
            } else {
                info.setProduceddate(mfg);
            }

            String mfgautovalue = soapObject.getProperty("mfgautovalue").toString();
            if ("null".equals(mfgautovalue)) {
                info.setProduceddateT(false);
            } else {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // gives false.
                info.setProduceddateT(Boolean.valueOf(mfgautovalue));
            }

            String mfgexpression = soapObject.getProperty("mfgexpression").toString();
            if ("null".equals(mfgexpression)) {
                info.setProduceddate_s("");
            } else {
                info.setProduceddate_s(mfgexpression);
            }

            String exp = soapObject.getProperty("exp").toString();
            if ("null".equals(exp)) {
                info.setExpirationdate("");
            } else {
                info.setExpirationdate(exp);
            }

            String expautovalue = soapObject.getProperty("expautovalue").toString();
            if ("null".equals(expautovalue)) {
                info.setExpirationdateT(false);
            } else {
                info.setExpirationdateT(Boolean.valueOf(expautovalue));
            }

            String expexpression = soapObject.getProperty("expexpression").toString();
            if ("null".equals(expexpression)) {
                info.setExpirationdate_s("");
            } else {
                info.setExpirationdate_s(expexpression);
            }

            String ewd = soapObject.getProperty("ewd").toString();
            if ("null".equals(ewd)) {
                info.setIndate("");
            } else {
                info.setIndate(ewd);
            }

            String ewdautovalue = soapObject.getProperty("ewdautovalue").toString();
            if ("null".equals(ewdautovalue)) {
                info.setIndateT(false);
            } else {
                info.setIndateT(Boolean.valueOf(ewdautovalue));
            }

            String ewdexpression = soapObject.getProperty("ewdexpression").toString();
            if ("null".equals(ewdexpression)) {
                info.setIndate_s("");
            } else {
                info.setIndate_s(ewdexpression);
            }
            // Every parsed record starts with containerno "true" and amount "0". The real quantity
            // is set later by barocdeUnitHandler.
            info.setContainerno("true");
            info.setAmount("0");
            infoList.add(info);
        }
        return infoList;
    }
}
