/*
 * A screen that adds one more task row for the scanned code: a copy of the first selected row with
 * a stock status, attribute values and dates taken from a list header the user fills in. onCreate
 * reads both task lists and the keys from the Intent, then asks getGoodsAllAttrServer for the
 * goods' attribute definitions. getGoodsAllAttrHandler receives the reply and builds the header,
 * either with attribute fields or with all attribute fields hidden. Save checks the input, appends
 * the new row to both lists and redirects to ShenCangInventoryTaskBarcodeDetailActivity. Back
 * resets amounts on matching selected rows and redirects to the same screen with the same keys.
 */
package com.veltania.barandroid.shencangInventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.ShenCangInventoryTaskBarcodeNewAttributeAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.Attribute;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.server.getGoodsAllAttrServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShenCangInventoryTaskBarcodeNewAttributeActivity extends Activity {
    private RelativeLayout back, save;
    private ListView listView;
    private ShenCangInventoryTaskBarcodeNewAttributeAdapter adapter;

    private getGoodsAllAttrServer server;

    /**
     * Attribute definitions from the server reply. Only the first entry is read when the header is
     * built.
     */
    private List<Attribute> allAttributeList;

    /**
     * All rows the next screen works with. Save appends the new row here (or swaps it in for
     * "newGoods"), back edits rows in place, and both hand it on through the redirect.
     */
    private List<Taskdetail> taskdetailList;
    /**
     * Rows chosen for the scanned code. Index 0 is the template for the new row and for the back
     * reset, so the code after onCreate's guard relies on this list having at least one entry.
     */
    private List<Taskdetail> selectTaskdetailList;
    /**
     * Optional row. When present, its goods id replaces the first selected row's goods id in the
     * server request. It is passed on unchanged in both redirects.
     */
    private Taskdetail selectTaskdetail;

    private AlertDialog loadingDialog;

    private String taskName;
    private String taskid;
    private String barcodeString;
    /**
     * Key matched against getCbarcode to pick the reference row whose parameters, date flags and
     * date expressions drive the header and the date checks.
     */
    private String cbarcode;
    /**
     * When this equals "newGoods", save swaps the new row in for the first row with the same
     * cbarcode instead of only appending. It is also handed to the adapter.
     */
    private String flag;
    /**
     * When this equals "1", back resets only matching rows whose amount is "0" or "null".
     */
    private String newStyle;

    /**
     * These header views stay null until getGoodsAllAttrHandler builds a header. The save handler
     * treats a non-null layoutAttribute1 as its sign that a header exists.
     */
    private LinearLayout layoutAttribute1;
    private LinearLayout layoutAttribute2;
    private LinearLayout layoutAttribute3;
    private LinearLayout layoutAttribute4;
    private LinearLayout layoutAttribute5;
    private LinearLayout layoutAttribute6;
    private LinearLayout layoutAttribute7;
    private LinearLayout layoutAttribute8;
    private LinearLayout layoutProduceddate;
    private LinearLayout layoutExpirationdate;
    private LinearLayout layoutIndate;

    /**
     * Its selected position indexes a four-entry code list in the save handler and in
     * existCommonAttribute, so the spinner's label order must match that list.
     */
    private Spinner status;
    private TextView parameter1;
    private TextView parameter2;
    private TextView parameter3;
    private TextView parameter4;
    private TextView parameter5;
    private TextView parameter6;
    private TextView parameter7;
    private TextView parameter8;
    private EditText attribute1;
    private EditText attribute2;
    private EditText attribute3;
    private EditText attribute4;
    private EditText attribute5;
    private EditText attribute6;
    private EditText attribute7;
    private EditText attribute8;
    private EditText produceddate;
    private EditText expirationdate;
    private EditText indate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inventory_task_newattribute_shencang);

        back = (RelativeLayout) findViewById(R.id.back);
        save = (RelativeLayout) findViewById(R.id.save);
        listView = (ListView) findViewById(R.id.listView);

        // This listener is set before the early return below, so back still redirects even when no
        // request was made.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        selectTaskdetailList = (List<Taskdetail>) intent.getSerializableExtra("selectTaskdetailList");
        taskdetailList = (List<Taskdetail>) intent.getSerializableExtra("taskdetailList");
        taskName = intent.getStringExtra("taskName");
        taskid = intent.getStringExtra("taskid");
        cbarcode = intent.getStringExtra("cbarcode");
        flag = intent.getStringExtra("flag");
        newStyle = intent.getStringExtra("newStyle");
        barcodeString = intent.getStringExtra("barcodeString");
        selectTaskdetail = (Taskdetail) intent.getSerializableExtra("selectTaskdetail");
        // With no selected rows the method stops here. No loading dialog is shown, no request is
        // sent and save gets no listener.
        if (selectTaskdetailList == null || selectTaskdetailList.isEmpty()) {
            return;
        }
        // The handler removes this dialog on every reply it receives.
        loadingDialog = Loading.alertDialogCenter(this);

        // Only the goods id depends on selectTaskdetail. The barcode always comes from the first
        // selected row.
        if (selectTaskdetail == null) {
            server = new getGoodsAllAttrServer();
            server.getGoodsAllAttr(this, getGoodsAllAttrHandler, selectTaskdetailList.get(0).getGoodsid(), selectTaskdetailList.get(0).getBarcode());
        } else {
            server = new getGoodsAllAttrServer();
            server.getGoodsAllAttr(this, getGoodsAllAttrHandler, selectTaskdetail.getGoodsid(), selectTaskdetailList.get(0).getBarcode());
        }

        // The listener is attached after the request starts, but it does nothing until the reply
        // has built a header, because of the layoutAttribute1 check.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the server replies, or after a reply that built no header, fall
                // through and change nothing.
                if (layoutAttribute1 != null) {
                    Taskdetail commonTaskdetail = null;
                    // The reference row is the first row in taskdetailList whose cbarcode matches.
                    // Only the three date checks below read it, and only when a date field has
                    // text.
                    for (int i = 0; i < taskdetailList.size(); i++) {
                        // This local shadows the selectTaskdetail field. The field itself is not
                        // changed here.
                        Taskdetail selectTaskdetail = taskdetailList.get(i);
                        if (cbarcode.equals(selectTaskdetail.getCbarcode())) {
                            commonTaskdetail = selectTaskdetail;
                            break;
                        }
                    }

                    // Only visible attribute rows are required. A row hidden through its autovalue
                    // flag, or by the header built without attributes, passes even when empty.
                    // Text made only of spaces counts as empty because of trim.
                    if ((layoutAttribute1.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute1.getText().toString().trim()))
                            || (layoutAttribute2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute2.getText().toString().trim()))
                            || (layoutAttribute3.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute3.getText().toString().trim()))
                            || (layoutAttribute4.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute4.getText().toString().trim()))
                            || (layoutAttribute5.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute5.getText().toString().trim()))
                            || (layoutAttribute6.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute6.getText().toString().trim()))
                            || (layoutAttribute7.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute7.getText().toString().trim()))
                            || (layoutAttribute8.getVisibility() == View.VISIBLE && TextUtils.isEmpty(attribute8.getText().toString().trim()))) {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, "内容未填写完整，请填写！");
                        return;
                    } else if (existCommonAttribute()) {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, "该库位已有相同状态属性，无需新增！");
                        return;
                    }

                    //=============================生产日期、失效日期、入库日期=========================
                    if (!TextUtils.isEmpty(produceddate.getText().toString())) {
                        boolean flage1 = Tools.isRegularExpression(commonTaskdetail.getProduceddateExpression(), produceddate.getText().toString());
                        if (!flage1) {// 期望按这个规则来验证
                            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, "生产日期填写不正确");
                            produceddate.setText("");
                            Tools.getFocus(produceddate);
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(expirationdate.getText().toString())) {
                        boolean flage1 = Tools.isRegularExpression(commonTaskdetail.getExpirationdateExpression(), expirationdate.getText().toString());
                        if (!flage1) {// 期望按这个规则来验证
                            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, "失效日期填写不正确");
                            expirationdate.setText("");
                            Tools.getFocus(expirationdate);
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(indate.getText().toString())) {
                        boolean flage1 = Tools.isRegularExpression(commonTaskdetail.getIndateExpression(), indate.getText().toString());
                        if (!flage1) {// 期望按这个规则来验证
                            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, "入库日期填写不正确");
                            indate.setText("");
                            Tools.getFocus(indate);
                            return;
                        }
                    }

                    // Index-aligned with the spinner labels set up in initSpinner. For example,
                    // position 2 (the third label) yields "PS" as the new row's stock status.
                    List<String> list = new ArrayList<>();
                    list.add("ZC");
                    list.add("CC");
                    list.add("PS");
                    list.add("DJ");

                    // The success toast appears before the row is built and before the redirect.
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, "新增属性成功");

                    // Selection is cleared on every row in both lists, so the new row, created
                    // with select true, ends up the only selected one.
                    for (int i = 0; i < selectTaskdetailList.size(); i++) {
                        Taskdetail task = selectTaskdetailList.get(i);
                        task.setSelect(false);
                    }

                    for (int i = 0; i < taskdetailList.size(); i++) {
                        Taskdetail task = taskdetailList.get(i);
                        task.setSelect(false);
                    }

                    // The new row copies task, goods, client, location and parameter fields from
                    // the first selected row, and starts with amount and done amount both "0".
                    Taskdetail taskdetail = new Taskdetail();
                    // Index 0 of the selected list is the template, whichever row the user had
                    // chosen first.
                    Taskdetail select = selectTaskdetailList.get(0);
                    taskdetail.setSelect(true);
                    taskdetail.setTaskid(select.getTaskid());
                    taskdetail.setTaskname(select.getTaskname());
                    taskdetail.setIsMutliGoods(select.getIsMutliGoods());
                    taskdetail.setIsMultiAttr(select.getIsMultiAttr());
                    taskdetail.setTaskdid(select.getTaskdid());
                    taskdetail.setGoodsid(select.getGoodsid());
                    taskdetail.setOuterid(select.getOuterid());
                    taskdetail.setCbarcode(select.getCbarcode());
                    taskdetail.setPropname(select.getPropname());
                    taskdetail.setGoodsname(select.getGoodsname());
                    taskdetail.setClientname(select.getClientname());
                    taskdetail.setWhitemid(select.getWhitemid());
                    taskdetail.setBarcode(select.getBarcode());
                    taskdetail.setAmount("0");
                    taskdetail.setUnit(select.getUnit());
                    // The stock status code is taken from the spinner position through the list
                    // above. For example, position 0 gives "ZC".
                    taskdetail.setStockstatus(list.get(status.getSelectedItemPosition()));
                    taskdetail.setDoneamount("0");
                    taskdetail.setIspdadd(select.getIspdadd());
                    taskdetail.setDifference(select.getDifference());
                    taskdetail.setStockinfoid(select.getStockinfoid());
                    taskdetail.setClientid(select.getClientid());

                    taskdetail.setParam1(select.getParam1());
                    taskdetail.setParam2(select.getParam2());
                    taskdetail.setParam3(select.getParam3());
                    taskdetail.setParam4(select.getParam4());
                    taskdetail.setParam5(select.getParam5());
                    taskdetail.setParam6(select.getParam6());
                    taskdetail.setParam7(select.getParam7());
                    taskdetail.setParam8(select.getParam8());

                    // Dates are stored exactly as typed. A hidden or blank date field stores empty
                    // text.
                    taskdetail.setProduceddate(produceddate.getText().toString());
                    taskdetail.setExpirationdate(expirationdate.getText().toString());
                    taskdetail.setIndate(indate.getText().toString());

                    // These empty defaults only survive when the matching field below is null.
                    // Both header builders bind all eight fields, so after a header exists every
                    // attribute value comes from the field text. In the header without attributes
                    // that text was set to "".
                    taskdetail.setAttr1("");
                    taskdetail.setAttr2("");
                    taskdetail.setAttr3("");
                    taskdetail.setAttr4("");
                    taskdetail.setAttr5("");
                    taskdetail.setAttr6("");
                    taskdetail.setAttr7("");
                    taskdetail.setAttr8("");

                    if (attribute1 == null) {
                        taskdetail.setAttr1("");
                    } else {
                        taskdetail.setAttr1(attribute1.getText().toString());
                    }
                    if (attribute2 == null) {
                        taskdetail.setAttr2("");
                    } else {
                        taskdetail.setAttr2(attribute2.getText().toString());
                    }
                    if (attribute3 == null) {
                        taskdetail.setAttr3("");
                    } else {
                        taskdetail.setAttr3(attribute3.getText().toString());
                    }
                    if (attribute4 == null) {
                        taskdetail.setAttr4("");
                    } else {
                        taskdetail.setAttr4(attribute4.getText().toString());
                    }
                    if (attribute5 == null) {
                        taskdetail.setAttr5("");
                    } else {
                        taskdetail.setAttr5(attribute5.getText().toString());
                    }
                    if (attribute6 == null) {
                        taskdetail.setAttr6("");
                    } else {
                        taskdetail.setAttr6(attribute6.getText().toString());
                    }
                    if (attribute7 == null) {
                        taskdetail.setAttr7("");
                    } else {
                        taskdetail.setAttr7(attribute7.getText().toString());
                    }
                    if (attribute8 == null) {
                        taskdetail.setAttr8("");
                    } else {
                        taskdetail.setAttr8(attribute8.getText().toString());
                    }

                    // The new row joins the selected list and, below, taskdetailList, so the next
                    // screen sees it in both.
                    selectTaskdetailList.add(taskdetail);

                    // For "newGoods" only the first row whose cbarcode matches is removed, and the
                    // new row is appended at the end. For example, with rows [A(cb1), B(cb1)] and
                    // cbarcode cb1, the result is [B, new].
                    if ("newGoods".equals(flag)) {
                        for (int i = 0; i < taskdetailList.size(); i++) {
                            Taskdetail info = taskdetailList.get(i);
                            if (info.getCbarcode().equals(cbarcode)) {
                                taskdetailList.remove(i);
                                break;
                            }
                        }
                        taskdetailList.add(taskdetail);
                    } else {
                        taskdetailList.add(taskdetail);
                    }

                    // The same six keys as the back redirect. flag, newStyle and barcodeString are
                    // not passed on.
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("selectTaskdetailList", selectTaskdetailList);
                    data.put("taskdetailList", taskdetailList);
                    data.put("taskName", taskName);
                    data.put("taskid", taskid);
                    data.put("cbarcode", cbarcode);
                    data.put("selectTaskdetail", selectTaskdetail);
                    RedirectUtil.redirect(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, ShenCangInventoryTaskBarcodeDetailActivity.class, data, true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first selected row supplies the barcode and multi flags written back onto the
        // matching rows.
        Taskdetail select = selectTaskdetailList.get(0);

        // With newStyle "1", a matching selected row is reset only while its amount is "0" or the
        // text "null". For example, a row with amount "5" keeps its values. Otherwise every
        // selected row with the same cbarcode is reset.
        if ("1".equals(newStyle)) {
            if (taskdetailList != null && taskdetailList.size() != 0) {
                for (int i = 0; i < taskdetailList.size(); i++) {
                    Taskdetail task = taskdetailList.get(i);
                    // getIsSelect, cbarcode and amount must all match for a row to be reset.
                    if (task.getIsSelect() && cbarcode.equals(task.getCbarcode()) && ("0".equals(task.getAmount()) || "null".equals(task.getAmount()))) {
                        task.setBarcode(select.getBarcode());
                        task.setDoneamount("0");
                        task.setAmount("0");
                        task.setIsMultiAttr(select.getIsMultiAttr());
                        task.setIsMutliGoods(select.getIsMutliGoods());
                    }
                }
            }
        } else {
            if (taskdetailList != null && taskdetailList.size() != 0) {
                for (int i = 0; i < taskdetailList.size(); i++) {
                    Taskdetail task = taskdetailList.get(i);
                    if (task.getIsSelect() && cbarcode.equals(task.getCbarcode())) {
                        task.setBarcode(select.getBarcode());
                        task.setDoneamount("0");
                        task.setAmount("0");
                        task.setIsMultiAttr(select.getIsMultiAttr());
                        task.setIsMutliGoods(select.getIsMutliGoods());
                    }
                }
            }
        }

        // super.onBackPressed is not called, so the default back handling does not run. The
        // redirect below carries the lists as edited above.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("selectTaskdetailList", selectTaskdetailList);
        data.put("taskdetailList", taskdetailList);
        data.put("taskName", taskName);
        data.put("taskid", taskid);
        data.put("cbarcode", cbarcode);
        data.put("selectTaskdetail", selectTaskdetail);
        RedirectUtil.redirect(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, ShenCangInventoryTaskBarcodeDetailActivity.class, data, true);
    }


    //==========================库存状态下拉列表==================================
    private void initSpinner(Spinner status) {
        // The null check is on the parameter, but the adapter is set on the status field. Both
        // callers pass that field.
        if (status != null) {
            // The order of these four labels defines the spinner positions that the code lists map
            // by index.
            List<String> list = new ArrayList<String>();
            list.add(getString(R.string.text_normal));
            list.add(getString(R.string.text_imperfect));
            list.add(getString(R.string.text_damaged));
            list.add(getString(R.string.text_freeze));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style_item, list);
            this.status.setAdapter(adapter);
        }
    }

    //=========================创建列表===================================
    private void initListView(List<Attribute> attributeList, List<Taskdetail> selectList) {
        // Without a selected row or at least one attribute definition, no header is built, so save
        // stays inactive.
        if (selectList == null || selectList == null || selectList.isEmpty() || attributeList.isEmpty()) {
            return;
        }

        // The reference row is looked up in the selected list here, and falls back to its first
        // entry when no cbarcode matches.
        Taskdetail commonTaskdetail = null;
        for (int i = 0; i < selectList.size(); i++) {
            Taskdetail selectTaskdetail = selectList.get(i);
            if (cbarcode.equals(selectTaskdetail.getCbarcode())) {
                commonTaskdetail = selectTaskdetail;
                break;
            }
        }

        if (commonTaskdetail == null) {
            commonTaskdetail = selectList.get(0);
        }

        // Only the first attribute definition decides which of the eight attribute rows are shown.
        Attribute commonAttribute = attributeList.get(0);
        // The header is inflated without a parent and attached to the ListView below, so its views
        // scroll with the list.
        LinearLayout listviewHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_inventory_task_newattribute_header_shencang, null);

        status = (Spinner) listviewHeader.findViewById(R.id.status);
        layoutAttribute1 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute1);
        layoutAttribute2 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute2);
        layoutAttribute3 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute3);
        layoutAttribute4 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute4);
        layoutAttribute5 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute5);
        layoutAttribute6 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute6);
        layoutAttribute7 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute7);
        layoutAttribute8 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute8);
        layoutProduceddate = (LinearLayout) listviewHeader.findViewById(R.id.layoutProduceddate);
        layoutExpirationdate = (LinearLayout) listviewHeader.findViewById(R.id.layoutExpirationdate);
        layoutIndate = (LinearLayout) listviewHeader.findViewById(R.id.layoutIndate);

        parameter1 = (TextView) listviewHeader.findViewById(R.id.parameter1);
        parameter2 = (TextView) listviewHeader.findViewById(R.id.parameter2);
        parameter3 = (TextView) listviewHeader.findViewById(R.id.parameter3);
        parameter4 = (TextView) listviewHeader.findViewById(R.id.parameter4);
        parameter5 = (TextView) listviewHeader.findViewById(R.id.parameter5);
        parameter6 = (TextView) listviewHeader.findViewById(R.id.parameter6);
        parameter7 = (TextView) listviewHeader.findViewById(R.id.parameter7);
        parameter8 = (TextView) listviewHeader.findViewById(R.id.parameter8);

        attribute1 = (EditText) listviewHeader.findViewById(R.id.attribute1);
        attribute2 = (EditText) listviewHeader.findViewById(R.id.attribute2);
        attribute3 = (EditText) listviewHeader.findViewById(R.id.attribute3);
        attribute4 = (EditText) listviewHeader.findViewById(R.id.attribute4);
        attribute5 = (EditText) listviewHeader.findViewById(R.id.attribute5);
        attribute6 = (EditText) listviewHeader.findViewById(R.id.attribute6);
        attribute7 = (EditText) listviewHeader.findViewById(R.id.attribute7);
        attribute8 = (EditText) listviewHeader.findViewById(R.id.attribute8);

        produceddate = (EditText) listviewHeader.findViewById(R.id.produceddate);
        expirationdate = (EditText) listviewHeader.findViewById(R.id.expirationdate);
        indate = (EditText) listviewHeader.findViewById(R.id.indate);

        // Called after status is bound from the header, so the adapter lands on the spinner that
        // save reads.
        initSpinner(this.status);

        // An autovalue of "false" hides attribute row 1 and blanks its label. Any other value,
        // including null, shows it with the reference row's param1 as the label.
        // existCommonAttribute compares these label texts, so a hidden row compares "" with each
        // row's param1.
        if ("false".equals(commonAttribute.getAutovalue1())) {
            layoutAttribute1.setVisibility(View.GONE);
            parameter1.setText("");
        } else {
            parameter1.setText(commonTaskdetail.getParam1());
        }

        if ("false".equals(commonAttribute.getAutovalue2())) {
            layoutAttribute2.setVisibility(View.GONE);
            parameter2.setText("");
        } else {
            parameter2.setText(commonTaskdetail.getParam2());
        }

        if ("false".equals(commonAttribute.getAutovalue3())) {
            layoutAttribute3.setVisibility(View.GONE);
            parameter3.setText("");
        } else {
            parameter3.setText(commonTaskdetail.getParam3());
        }

        if ("false".equals(commonAttribute.getAutovalue4())) {
            layoutAttribute4.setVisibility(View.GONE);
            parameter4.setText("");
        } else {
            parameter4.setText(commonTaskdetail.getParam4());
        }

        if ("false".equals(commonAttribute.getAutovalue5())) {
            layoutAttribute5.setVisibility(View.GONE);
            parameter5.setText("");
        } else {
            parameter5.setText(commonTaskdetail.getParam5());
        }

        if ("false".equals(commonAttribute.getAutovalue6())) {
            layoutAttribute6.setVisibility(View.GONE);
            parameter6.setText("");
        } else {
            parameter6.setText(commonTaskdetail.getParam6());
        }

        if ("false".equals(commonAttribute.getAutovalue7())) {
            layoutAttribute7.setVisibility(View.GONE);
            parameter7.setText("");
        } else {
            parameter7.setText(commonTaskdetail.getParam7());
        }

        if ("false".equals(commonAttribute.getAutovalue8())) {
            layoutAttribute8.setVisibility(View.GONE);
            parameter8.setText("");
        } else {
            parameter8.setText(commonTaskdetail.getParam8());
        }

        //===============================生产日期、失效日期、入库日期==========================
        if ("false".equals(commonTaskdetail.getProduceddateValue()) || TextUtils.isEmpty(commonTaskdetail.getProduceddate())) {
            layoutProduceddate.setVisibility(View.GONE);
        }

        if ("false".equals(commonTaskdetail.getExpirationdateValue()) || TextUtils.isEmpty(commonTaskdetail.getExpirationdate())) {
            layoutExpirationdate.setVisibility(View.GONE);
        }

        if ("false".equals(commonTaskdetail.getIndateValue()) || TextUtils.isEmpty(commonTaskdetail.getIndate())) {
            layoutIndate.setVisibility(View.GONE);
        }

        if (attributeList == null || attributeList.isEmpty()) {
            return;
        }

        // addHeaderView comes before setAdapter, which older Android versions require for header
        // views to show.
        listView.addHeaderView(listviewHeader);
        // The adapter receives the same list objects this screen edits, along with the reference
        // row and the keys it may need for its own navigation.
        adapter = new ShenCangInventoryTaskBarcodeNewAttributeAdapter(this, attributeList, selectTaskdetailList, taskdetailList, taskName, taskid, cbarcode, commonTaskdetail, barcodeString, flag);
        listView.setAdapter(adapter);
    }

    /**
     * Header for a reply that brings no attribute definitions: all eight attribute rows are hidden
     * and emptied, and the list shows only the header.
     */
    private void initListView() {
        Taskdetail commonTaskdetail = null;
        // Unlike the other builder, the reference row is searched in taskdetailList, falling back
        // to its first entry.
        for (int i = 0; i < taskdetailList.size(); i++) {
            Taskdetail selectTaskdetail = taskdetailList.get(i);
            if (cbarcode.equals(selectTaskdetail.getCbarcode())) {
                commonTaskdetail = selectTaskdetail;
                break;
            }
        }

        if (commonTaskdetail == null) {
            commonTaskdetail = taskdetailList.get(0);
        }

        LinearLayout listviewHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_inventory_task_newattribute_header_shencang, null);

        layoutAttribute1 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute1);
        layoutAttribute2 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute2);
        layoutAttribute3 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute3);
        layoutAttribute4 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute4);
        layoutAttribute5 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute5);
        layoutAttribute6 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute6);
        layoutAttribute7 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute7);
        layoutAttribute8 = (LinearLayout) listviewHeader.findViewById(R.id.layoutAttribute8);
        layoutProduceddate = (LinearLayout) listviewHeader.findViewById(R.id.layoutProduceddate);
        layoutExpirationdate = (LinearLayout) listviewHeader.findViewById(R.id.layoutExpirationdate);
        layoutIndate = (LinearLayout) listviewHeader.findViewById(R.id.layoutIndate);

        parameter1 = (TextView) listviewHeader.findViewById(R.id.parameter1);
        parameter2 = (TextView) listviewHeader.findViewById(R.id.parameter2);
        parameter3 = (TextView) listviewHeader.findViewById(R.id.parameter3);
        parameter4 = (TextView) listviewHeader.findViewById(R.id.parameter4);
        parameter5 = (TextView) listviewHeader.findViewById(R.id.parameter5);
        parameter6 = (TextView) listviewHeader.findViewById(R.id.parameter6);
        parameter7 = (TextView) listviewHeader.findViewById(R.id.parameter7);
        parameter8 = (TextView) listviewHeader.findViewById(R.id.parameter8);

        attribute1 = (EditText) listviewHeader.findViewById(R.id.attribute1);
        attribute2 = (EditText) listviewHeader.findViewById(R.id.attribute2);
        attribute3 = (EditText) listviewHeader.findViewById(R.id.attribute3);
        attribute4 = (EditText) listviewHeader.findViewById(R.id.attribute4);
        attribute5 = (EditText) listviewHeader.findViewById(R.id.attribute5);
        attribute6 = (EditText) listviewHeader.findViewById(R.id.attribute6);
        attribute7 = (EditText) listviewHeader.findViewById(R.id.attribute7);
        attribute8 = (EditText) listviewHeader.findViewById(R.id.attribute8);

        produceddate = (EditText) listviewHeader.findViewById(R.id.produceddate);
        expirationdate = (EditText) listviewHeader.findViewById(R.id.expirationdate);
        indate = (EditText) listviewHeader.findViewById(R.id.indate);
        status = (Spinner) listviewHeader.findViewById(R.id.status);

        // With every attribute row hidden, save's required check always passes, and the new row
        // gets eight empty attribute values.
        layoutAttribute1.setVisibility(View.GONE);
        layoutAttribute2.setVisibility(View.GONE);
        layoutAttribute3.setVisibility(View.GONE);
        layoutAttribute4.setVisibility(View.GONE);
        layoutAttribute5.setVisibility(View.GONE);
        layoutAttribute6.setVisibility(View.GONE);
        layoutAttribute7.setVisibility(View.GONE);
        layoutAttribute8.setVisibility(View.GONE);

        parameter1.setText("");
        parameter2.setText("");
        parameter3.setText("");
        parameter4.setText("");
        parameter5.setText("");
        parameter6.setText("");
        parameter7.setText("");
        parameter8.setText("");

        attribute1.setText("");
        attribute2.setText("");
        attribute3.setText("");
        attribute4.setText("");
        attribute5.setText("");
        attribute6.setText("");
        attribute7.setText("");
        attribute8.setText("");

        // Here dates are hidden only by their value flags, not by the reference row lacking a
        // date.
        if ("false".equals(commonTaskdetail.getProduceddateValue())) {
            layoutProduceddate.setVisibility(View.GONE);
        }

        if ("false".equals(commonTaskdetail.getExpirationdateValue())) {
            layoutExpirationdate.setVisibility(View.GONE);
        }

        if ("false".equals(commonTaskdetail.getIndateValue())) {
            layoutIndate.setVisibility(View.GONE);
        }

        // initSpinner gets status, which was just bound, so the four labels are ready before the
        // header is attached.
        initSpinner(status);
        listView.addHeaderView(listviewHeader);
        // A null adapter leaves the list with no rows of its own, so only the header is displayed.
        listView.setAdapter(null);
    }

    //===============================是否存在同样的属性组合=====================
    private boolean existCommonAttribute() {
        // True when a selected row already has the same eight parameter and attribute pairs and
        // the same stock status code as the header. For example, row params ("color","", …), attrs
        // ("red","", …), status "ZC" matches a header with label "color", text "red", other fields
        // empty and spinner position 0.
        boolean isExist = false;
        if (selectTaskdetailList != null && !selectTaskdetailList.isEmpty()) {
            // The multi-attribute flag of the first selected row decides for all rows whether the
            // comparison runs.
            String isMultiAttr = selectTaskdetailList.get(0).getIsMultiAttr();
            if ("true".equals(isMultiAttr)) {
                // Index-aligned with the spinner labels, as in the save handler.
                List<String> list = new ArrayList<String>();
                list.add("ZC");
                list.add("CC");
                list.add("PS");
                list.add("DJ");

                for (int i = 0; i < selectTaskdetailList.size(); i++) {
                    Taskdetail select = selectTaskdetailList.get(i);
                    // Comparisons are exact and untrimmed, so "red " and "red" differ. Each getter
                    // on the row is called directly.
                    if (select.getParam1().equals(parameter1.getText().toString()) && select.getAttr1().equals(attribute1.getText().toString())
                            && select.getParam2().equals(parameter2.getText().toString()) && select.getAttr2().equals(attribute2.getText().toString())
                            && select.getParam3().equals(parameter3.getText().toString()) && select.getAttr3().equals(attribute3.getText().toString())
                            && select.getParam4().equals(parameter4.getText().toString()) && select.getAttr4().equals(attribute4.getText().toString())
                            && select.getParam5().equals(parameter5.getText().toString()) && select.getAttr5().equals(attribute5.getText().toString())
                            && select.getParam6().equals(parameter6.getText().toString()) && select.getAttr6().equals(attribute6.getText().toString())
                            && select.getParam7().equals(parameter7.getText().toString()) && select.getAttr7().equals(attribute7.getText().toString())
                            && select.getParam8().equals(parameter8.getText().toString()) && select.getAttr8().equals(attribute8.getText().toString())
                            && select.getStockstatus().equals(list.get(status.getSelectedItemPosition()))) {
                        isExist = true;
                        break;
                    }
                }
            } else {
                // When the flag is not "true" a toast is shown and false is returned, so save goes
                // on after the toast.
                ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, "该库位不允许混放不同属性的商品");
            }
        }
        return isExist;
    }

    /**
     * Built when the activity object is constructed, so it is ready before onCreate passes it to
     * the server. Its Message override receives each reply.
     */
    private Handler getGoodsAllAttrHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // The dialog is removed first, whatever the reply code, including codes not handled
            // below.
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0:
                    // A null list builds no header, which leaves save inactive.
                    allAttributeList = (List<Attribute>) msg.obj;

                    if (allAttributeList != null) {
                        initListView(allAttributeList, selectTaskdetailList);
                    }
                    break;

                // Codes 3 and 21 show the reply's text and build nothing.
                case 3:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, msg.obj.toString());
                    break;

                // Shows a fixed string resource instead of the reply text.
                case 6:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, getString(R.string.all_loaded));
                    break;

                case 21:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, msg.obj.toString());
                    break;

                // Shows the reply text, then builds the header without attributes so the user can
                // still add a row with only a status and dates.
                case 22:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeNewAttributeActivity.this, msg.obj.toString());
                    initListView();
                    break;
            }
        }
    };
}
