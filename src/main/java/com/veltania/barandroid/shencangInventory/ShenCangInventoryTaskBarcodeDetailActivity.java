/*
 * Runs one storage location of an inventory-count task: scanning a goods barcode and pressing
 * Enter finds the matching rows in taskdetailList, increments the chosen row's done amount and
 * shows those rows under a header. A row whose cbarcode holds several comma-separated codes is
 * first checked with the unit server, and barcodeHandler finishes the count if the unit is "J". A
 * barcode with no row here is looked up on the server; the user may then add it as a new row, and
 * the screen redirects to the attribute screen. Submit splits the rows into added and original
 * ones and sends both to the completion server. Each server call stores a progress dialog in
 * loadingDialog, and the handler that gets the reply closes it; countFlag and submitButtonFlag
 * carry the counting state between scans.
 */
package com.veltania.barandroid.shencangInventory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectGoodsByClientAdapter;
import com.veltania.barandroid.adapter.ShenCangInventoryTaskBarcodeDetailAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.server.CheckBarocdeUnit_Server;
import com.veltania.barandroid.server.ShenCangRequestGoodsNameByCbarcodeServer;
import com.veltania.barandroid.server.addAndCompleteInventoryByTaskServer;
import com.veltania.barandroid.server.getGoodsAllAttrServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity that holds the location's rows in memory and changes them in place while counting, then
 * passes the whole list on with every redirect.
 */
@SuppressLint("HandlerLeak")
public class ShenCangInventoryTaskBarcodeDetailActivity extends Activity {
    /**
     * Every row of this location, taken from the Intent; select flags and done amounts are changed
     * in place and added goods are appended. Index 0 supplies the location barcode and the mixing
     * flags, so many paths assume the list is not empty.
     */
    private List<Taskdetail> taskdetailList;
    /**
     * Rows matching the last barcode looked up; getSelectTaskdetail replaces this field on each
     * call, and the list also carries server-returned goods and the single row passed to the
     * attribute screen.
     */
    private List<Taskdetail> selectTaskdetailList;
    /**
     * Assigned only in getGoodsAllAttrHandler before its redirect; the add-goods redirects pass
     * whatever value it holds.
     */
    private Taskdetail selectTaskdetail;
    private String taskName;
    private String taskid;
    /**
     * Barcode of the current scan; the Enter handler overwrites it with the trimmed input each
     * time.
     */
    private String cbarcode;

    private RelativeLayout back;
    private RelativeLayout preview;
    private EditText fromCode;
    private ListView listView;
    private ShenCangInventoryTaskBarcodeDetailAdapter adapter;
    private Button attributeButton;
    private Button submitButton;
    private ShenCangRequestGoodsNameByCbarcodeServer requsetServer;
    /**
     * The cbarcode the screen was opened with, kept as is and forwarded as "barcodeString";
     * getSelectTaskdetail returns no rows while it is null.
     */
    private String barcodeString = "";
    /**
     * This field and IsMutliGoods are copied from the first existing row when the server returns
     * goods, then reused for the copy built in selectGoodsByClient.
     */
    private String IsMultiAttr = "";
    private String IsMutliGoods = "";
    private SelectGoodsByClientAdapter selectAdapter;
    /**
     * Becomes true once loadData has shown rows; after that, scanning the barcode shown in the
     * header counts instead of reloading.
     */
    private boolean submitButtonFlag;
    private addAndCompleteInventoryByTaskServer completeServer;
    /**
     * Progress dialog of the server call in flight; each handler removes it before it handles the
     * result.
     */
    private AlertDialog loadingDialog;
    /**
     * Barcode view in the list header, set by loadData; while it is null the Enter handler treats
     * the scan as the first one.
     */
    private TextView cbarcodeTextView;
    private LinearLayout listviewHeader;
    /**
     * Set when a scan has added to a count; onBackPressed then asks for confirmation instead of
     * leaving at once.
     */
    private boolean countFlag;
    private CheckBarocdeUnit_Server checkBarcodeServer;
    /**
     * The row list and the chosen row of a count waiting for the unit check; barcodeHandler adds
     * to countSeleTaskdetail and reloads countSelectList, so both must be set before that server
     * call starts.
     */
    private List<Taskdetail> countSelectList;
    private Taskdetail countSeleTaskdetail;
    private getGoodsAllAttrServer allAttrServer;


    /**
     * 盘点完成handler
     */
    @SuppressLint("HandlerLeak")
    private Handler completeHandler = new MyHandler() {
        // Receives the completion server's reply. Codes 3 and 21 show the returned text and clear
        // the input for a new scan. Code 0 leaves the screen, and arg1 chooses the destination.
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {

                case 3:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, (String) msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                    break;
                case 21:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, (String) msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                    break;
                case 0:
                    // arg1 == 1 goes to the task list screen; any other value goes to the
                    // all-details screen with only taskName and taskid.
                    if (msg.arg1 == 1) {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "任务" + taskName + "盘点完成");
                        RedirectUtil.redirect(ShenCangInventoryTaskBarcodeDetailActivity.this,
                                ShenCangInventoryTaskActivity.class, true);
                    } else {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "盘点完成");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("taskName", taskName);
                        map.put("taskid", taskid);
                        RedirectUtil.redirect(ShenCangInventoryTaskBarcodeDetailActivity.this,
                                ShenCangAllInventoryTaskDetailsActivity.class, map,
                                true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 根据商品条码获取商品名称handler
     */
    @SuppressLint("HandlerLeak")
    private Handler requestHandler = new MyHandler() {

        // Receives the goods lookup made when a scanned barcode matched no row here. Codes 3 and
        // 21 play the failure sound and reset the input. Code 0 prepares the first returned goods
        // as a new row and asks whether to add it.
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 3:
                    Tools.palyRaido(ShenCangInventoryTaskBarcodeDetailActivity.this, false);
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "该商品不存在或非本仓库商品！");
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                    break;
                case 21:
                    Tools.palyRaido(ShenCangInventoryTaskBarcodeDetailActivity.this, false);
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, (String) msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                    break;
                case 0:
                    Tools.palyRaido(ShenCangInventoryTaskBarcodeDetailActivity.this, true);
                    // msg.obj is the list of goods found for the barcode; an empty list only plays
                    // the success sound and leaves the input text as it is.
                    selectTaskdetailList = (List<Taskdetail>) msg.obj;
                    if (!selectTaskdetailList.isEmpty()) {
                        Taskdetail newTaskdetail = selectTaskdetailList
                                .get(0);
                        // Task id, task name, mixing flags, warehouse item and location barcode
                        // come from the first existing row, so the new row belongs to the same
                        // task and location.
                        Taskdetail oldTaskdetail = taskdetailList.get(0);
                        newTaskdetail.setTaskid(oldTaskdetail.getTaskid());
                        newTaskdetail.setTaskname(oldTaskdetail.getTaskname());
                        newTaskdetail.setIsMultiAttr(oldTaskdetail.getIsMultiAttr());
                        newTaskdetail.setIsMutliGoods(oldTaskdetail.getIsMutliGoods());
                        IsMultiAttr = newTaskdetail.getIsMultiAttr();
                        IsMutliGoods = newTaskdetail.getIsMutliGoods();
                        // Marks the row as added on the device: ispdadd "1" is what
                        // getInventoryAddGoods filters on at submit. It starts with zero system
                        // and counted amounts, no task-detail or stock id, status "ZC" and blank
                        // attributes and dates.
                        newTaskdetail.setTaskdid("");
                        newTaskdetail.setIspdadd("1");
                        newTaskdetail.setDoneamount("0");
                        newTaskdetail.setWhitemid(oldTaskdetail.getWhitemid());
                        newTaskdetail.setBarcode(oldTaskdetail.getBarcode());
                        newTaskdetail.setAmount("0");
                        newTaskdetail.setStockinfoid("");
                        newTaskdetail.setStockstatus("ZC");
                        newTaskdetail.setAttr1("");
                        newTaskdetail.setAttr2("");
                        newTaskdetail.setAttr3("");
                        newTaskdetail.setAttr4("");
                        newTaskdetail.setAttr5("");
                        newTaskdetail.setAttr6("");
                        newTaskdetail.setAttr7("");
                        newTaskdetail.setAttr8("");
                        newTaskdetail.setProduceddate("");
                        newTaskdetail.setExpirationdate("");
                        newTaskdetail.setIndate("");
                        // Only element 0 is prepared here; any further goods keep the server's
                        // values until selectGoodsByClient copies the chosen one.
                        newTaskdetail.setSelect(true);
                        // Reads the scanned text from fromCode, which is not cleared on this path,
                        // so the dialog can still quote it.
                        String result = getString(R.string.goods) + fromCode.getText().toString().trim() + "不在库位"
                                + oldTaskdetail.getBarcode() + "内，是否新增该商品？";
                        addGoodsDialog(result, selectTaskdetailList);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 校验商品条码单位handler
     */
    @SuppressLint("HandlerLeak")
    private Handler barcodeHandler = new MyHandler() {

        // Receives the unit check for rows whose cbarcode lists several codes. Codes 3 and 21 show
        // the error and clear every selection. Code 19 carries the unit: "J" adds one to
        // countSeleTaskdetail and reloads countSelectList, and any other unit rejects the scan.
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, (String) msg.obj);
                    initGoodsOfBarcode();
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                    break;
                case 21:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, (String) msg.obj);
                    initGoodsOfBarcode();
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                    break;
                case 19:
                    String unit = (String) msg.obj;
                    if ("J".equals(unit)) {
                        // An empty done amount counts as "0", so the first scan gives 1; with "4"
                        // the row becomes "5".
                        String nowDoneamount = countSeleTaskdetail.getDoneamount();
                        if (TextUtils.isEmpty(nowDoneamount)) {
                            nowDoneamount = "0";
                        }
                        // The row is selected here because the first-scan path can reach this
                        // point before any row is selected, and loadData scrolls to the selected
                        // row.
                        countSeleTaskdetail.setSelect(true);
                        int countDoneamount = parseInt(nowDoneamount) + 1;
                        countSeleTaskdetail.setDoneamount(String.valueOf(countDoneamount));
                        countFlag = true;
                        loadData(countSelectList);
                    } else {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "商品条码不是个条码，请重新扫描！");
                        initGoodsOfBarcode();
                        fromCode.setText("");
                        Tools.getFocus(fromCode);
                    }
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * 根据商品条码获取商品的所有属性
     */
    @SuppressLint("HandlerLeak")
    private Handler getGoodsAllAttrHandler = new MyHandler() {

        // Receives the attribute lookup started by the attribute button. Codes 3, 21 and 22 only
        // show the returned text, and code 6 shows the all-loaded message. Code 0 gathers the rows
        // for cbarcode and their selected row and redirects to the attribute screen with newStyle
        // "1".
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, msg.obj.toString());
                    break;
                case 21:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, msg.obj.toString());
                    break;
                case 22:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, msg.obj.toString());
                    break;
                case 0:
                    // getSelectTaskdetail also replaces the selectTaskdetailList field, so the
                    // list passed on is the fresh match for the current barcode.
                    selectTaskdetailList = getSelectTaskdetail(cbarcode);
                    selectTaskdetail = getIsDefaultTaskdetail(selectTaskdetailList);
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("selectTaskdetailList", selectTaskdetailList);
                    map2.put("taskdetailList", taskdetailList);
                    map2.put("taskName", taskName);
                    map2.put("taskid", taskid);
                    map2.put("cbarcode", cbarcode);
                    map2.put("selectTaskdetail", selectTaskdetail);
                    map2.put("newStyle", "1");
                    RedirectUtil.redirect(ShenCangInventoryTaskBarcodeDetailActivity.this,
                            ShenCangInventoryTaskBarcodeNewAttributeActivity.class, map2, true);
                    break;
                case 6:
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, getString(R.string.all_loaded));
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * initView must run first because the later steps use the views; initData must run before
     * initEventAndData, which checks the Intent values and returns early if any is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inventory_task_detail_shencang);

        initView();
        initData();
        initEventAndData();
    }

    /**
     * 重写onback方法
     */
    @Override
    public void onBackPressed() {
        // Once a count has been made, leaving needs confirmation; otherwise it redirects at once
        // with the rows and the first row's location barcode, so taskdetailList must be non-empty
        // here.
        if (countFlag) {
            String result = "正在盘点中，返回后该库位用把枪盘点的数据将被清空，确认要返回吗？";
            backPressedDialog(result);
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskdetailList", taskdetailList);
            map.put("taskName", taskName);
            map.put("taskid", taskid);
            map.put("cbarcode", cbarcode);
            map.put("selectBarcode", taskdetailList.get(0).getBarcode());
            RedirectUtil.redirect(this, ShenCangAllInventoryTaskDetailsActivity.class,
                    map, true);
        }
    }

    /**
     * The submit button stays unclickable until loadData first shows rows; both flags start false
     * for a fresh screen.
     */
    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        preview = (RelativeLayout) findViewById(R.id.preview);
        fromCode = (EditText) findViewById(R.id.fromCode);
        listView = (ListView) findViewById(R.id.listView);
        attributeButton = (Button) findViewById(R.id.attribute);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setClickable(false);
        submitButtonFlag = false;
        countFlag = false;
    }

    /**
     * Reads the extras as passed; barcodeString keeps the entry cbarcode even after later scans
     * replace cbarcode.
     */
    private void initData() {
        Intent intent = getIntent();
        taskdetailList = (List<Taskdetail>) intent.getSerializableExtra("taskdetailList");
        taskName = intent.getStringExtra("taskName");
        taskid = intent.getStringExtra("taskid");
        cbarcode = intent.getStringExtra("cbarcode");
        barcodeString = cbarcode;
        selectTaskdetailList = (List<Taskdetail>) intent.getSerializableExtra("selectTaskdetailList");
    }


    /**
     * The back listener is set before the null check so the user can still leave when an extra is
     * missing; in that case no other listener is attached.
     */
    private void initEventAndData() {
        // 返回
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (taskdetailList == null || taskName == null || taskid == null || cbarcode == null) {
            return;
        }

        fromCode.setText("");
        Tools.getFocus(fromCode);

        if (cbarcode != null) {
            // Shows the rows of the barcode the screen was opened with, if one of them is already
            // selected.
            refreshActivity(cbarcode);
        }

        // Preview passes the current in-memory rows, including unsubmitted counts, to the goods
        // preview screen.
        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("taskdetailList", taskdetailList);
                map.put("taskName", taskName);
                map.put("taskid", taskid);
                map.put("cbarcode", cbarcode);
                RedirectUtil.redirect(ShenCangInventoryTaskBarcodeDetailActivity.this,
                        ShenCangInventoryTaskGoodsPreviewActivity.class, map, true);
            }
        });


        /**
         * 条码输入框输入商品条码后立刻查询商品
         */
        fromCode.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down of Enter, so one scan is handled once; returning false
                // leaves the key event to normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(fromCode.getText().toString().trim())) {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, getString(R.string.inputGoodsBarcode));
                        Tools.getFocus(fromCode);
                        Tools.palyRaido(ShenCangInventoryTaskBarcodeDetailActivity.this, false);
                    } else {
                        cbarcode = fromCode.getText().toString().trim();
                        selectTaskdetailList = getSelectTaskdetail(cbarcode);
                        // No row here: a location whose first row has IsMutliGoods "true" allows
                        // mixing, so the barcode is looked up on the server; otherwise the scan is
                        // refused.
                        if (selectTaskdetailList.isEmpty()) {
                            boolean isMutli = "true".equals(taskdetailList.get(0).getIsMutliGoods()) ? true : false;
                            if (isMutli) {
                                loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskBarcodeDetailActivity.this);
                                requsetServer = new ShenCangRequestGoodsNameByCbarcodeServer();
                                requsetServer.requestGoodsNameByCbarcode(
                                        ShenCangInventoryTaskBarcodeDetailActivity.this, requestHandler,
                                        cbarcode);
                            } else {
                                Tools.palyRaido(ShenCangInventoryTaskBarcodeDetailActivity.this, false);
                                ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "该库位不允许混放不同的商品");
                                fromCode.setText("");
                                Tools.getFocus(fromCode);
                            }
                        } else {
                            // Matched rows take one of three paths: no header yet goes to
                            // firstRefreshActivity; the barcode shown in the header counts if rows
                            // are already displayed, else reloads; any other barcode resets the
                            // screen to the new goods.
                            Tools.palyRaido(ShenCangInventoryTaskBarcodeDetailActivity.this, true);
                            if (cbarcodeTextView == null) {
                                firstRefreshActivity(cbarcode);
                            } else if (fromCode.getText().toString().trim().equals(cbarcodeTextView.getText().toString())) {
                                if (submitButtonFlag) {
                                    CountGoodsInTask(selectTaskdetailList);
                                } else {
                                    refreshActivity(cbarcode);
                                }
                            } else {
                                // Clears every selection and removes the old header so loadData
                                // builds a new one for the new goods.
                                initGoodsOfBarcode();
                                if (listviewHeader != null) {
                                    listView.removeHeaderView(listviewHeader);
                                }
                                // A single matching row is selected and counted straight away;
                                // with several rows nothing is counted and refreshActivity asks
                                // for a default row.
                                if (selectTaskdetailList.size() == 1) {
                                    selectTaskdetailList.get(0).setSelect(true);
                                    CountGoodsInTask(selectTaskdetailList);
                                }
                                refreshActivity(cbarcode);
                            }
                        }

                        Tools.getFocus(fromCode);
                    }
                }
                return false;
            }
        });


        // 多属性
        attributeButton.setOnClickListener(new View.OnClickListener() {

            // Uses the first selected row in the whole location, not only the rows shown;
            // attributes are fetched only when that row's IsMultiAttr is "true".
            @Override
            public void onClick(View v) {
                /**
                 * 跳转到商品属性画面。
                 */
                Taskdetail selectTaskdetail = getIsDefaultTaskdetail(taskdetailList);
                if (selectTaskdetail == null) {
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "请选择一条商品属性");
                } else if ("true".equals(selectTaskdetail.getIsMultiAttr())) {
                    loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskBarcodeDetailActivity.this);
                    allAttrServer = new getGoodsAllAttrServer();
                    allAttrServer.getGoodsAllAttr(ShenCangInventoryTaskBarcodeDetailActivity.this, getGoodsAllAttrHandler,
                            selectTaskdetail.getGoodsid(),
                            selectTaskdetail.getBarcode());
                } else {
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "该库位不允许混放不同属性商品");
                }
            }

        });

        // Rows whose done amount is "0" or empty are collected first; with none, completion starts
        // directly, otherwise the user must confirm submitting them as zero.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> goodsidZeroList = getInventoryDoneamountZero(taskdetailList);
                if (goodsidZeroList.isEmpty()) {
                    completeInventory();
                } else {
                    String result = "本库位" + taskdetailList.get(0).getBarcode() + "还有未盘过的商品，是否要将该库位上的这些商品盘点为0个？";
                    inventoryZeroInTaskDialog(result, goodsidZeroList);
                }
            }
        });


        // 长按弹出操作菜单
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // The menu acts on the first selected row of the location, whatever row was
            // long-pressed; returning false leaves the event to normal handling.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Taskdetail selectTaskdetail = getIsDefaultTaskdetail(taskdetailList);
                menuDialog(selectTaskdetail);
                return false;
            }
        });


    }


    /**
     * 获取相同商品cbarcode的商品
     */
    private List<Taskdetail> getSelectTaskdetail(String cbarcodeString) {
        // Matching rules: a query containing a comma must equal a row's whole cbarcode, and any
        // other query matches a row with that exact cbarcode or any element of its comma-separated
        // list. For row "111,222": "222" and "111,222" match, "111,333" does not. The result is
        // also stored in selectTaskdetailList.
        selectTaskdetailList = new ArrayList<Taskdetail>();
        if (cbarcodeString == null || barcodeString == null) {
            return selectTaskdetailList;
        }
        if (cbarcodeString.contains(",")) {
            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);
                if (cbarcodeString.equals(taskdetail.getCbarcode())) {
                    selectTaskdetailList.add(taskdetail);
                }
            }
        } else {
            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);
                if (taskdetail.getCbarcode().contains(",")) {
                    String[] multiCbarcode = taskdetail.getCbarcode().split(",");
                    for (int j = 0; j < multiCbarcode.length; j++) {
                        if (cbarcodeString.equals(multiCbarcode[j])) {
                            selectTaskdetailList.add(taskdetail);
                            // Stops at the first matching element so a row whose list repeats a
                            // code is added only once.
                            break;
                        }
                    }
                } else {
                    if (cbarcodeString.equals(taskdetail.getCbarcode())) {
                        selectTaskdetailList.add(taskdetail);
                    }
                }
            }
        }

        return selectTaskdetailList;
    }

    /**
     * 获取勾选的商品属性
     */
    private Taskdetail getIsDefaultTaskdetail(List<Taskdetail> taskdetailList) {
        // Returns the first row whose select flag is set, or null when the list is null or nothing
        // is selected.
        Taskdetail isDefaultTaskdetail = null;
        if (taskdetailList != null) {
            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);
                if (taskdetail.getIsSelect()) {
                    isDefaultTaskdetail = taskdetail;
                    break;
                }
            }
        }

        return isDefaultTaskdetail;
    }


    /**
     * 加载listview数据
     */
    private void loadData(List<Taskdetail> selectTaskdetail) {
        // An empty or null list greys the attribute button and changes nothing else.
        if (selectTaskdetail == null || selectTaskdetail.isEmpty()) {
            attributeButton.setBackground(getResources().getDrawable(R.drawable.corner_background_button_gray));
            attributeButton.setClickable(false);
        } else {
            // The header is built from the first row only when the list has none; it stays through
            // later loads until the Enter handler removes it for different goods.
            if (listView.getHeaderViewsCount() == 0) {
                Taskdetail firstTaskdetail = selectTaskdetail.get(0);
                listviewHeader = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.activity_inventory_task_detail_head_shencang, null);
                TextView goodsname = (TextView) listviewHeader.findViewById(R.id.goodsname);
                cbarcodeTextView = (TextView) listviewHeader.findViewById(R.id.cbarcode);
                TextView outerid = (TextView) listviewHeader.findViewById(R.id.outerid);
                TextView standard = (TextView) listviewHeader.findViewById(R.id.standard);
                TextView barcode = (TextView) listviewHeader.findViewById(R.id.barcode);
                goodsname.setText(firstTaskdetail.getGoodsname());
                cbarcodeTextView.setText(firstTaskdetail.getCbarcode());
                outerid.setText(firstTaskdetail.getOuterid());
                standard.setText(firstTaskdetail.getPropname());
                barcode.setText(firstTaskdetail.getBarcode());
                listView.addHeaderView(listviewHeader);
            }
            // A new adapter is set on each load, so menu actions calling notifyDataSetChanged
            // refresh the list shown last.
            adapter = new ShenCangInventoryTaskBarcodeDetailAdapter(ShenCangInventoryTaskBarcodeDetailActivity.this,
                    selectTaskdetail);
            listView.setAdapter(adapter);
            int position = 0;
            for (int i = 0; i < selectTaskdetail.size(); i++) {
                Taskdetail task = selectTaskdetail.get(i);
                if (task.getIsSelect()) {
                    position = i;
                    break;
                }
            }
            // Scrolls to the first selected row, or to 0 if none is selected.
            RequestPosition(listView, position);
            attributeButton.setBackground(getResources().getDrawable(R.drawable.corner_background_button_mian));
            submitButton.setClickable(true);
            // Enables submit and marks rows as shown, which makes the next scan of the same
            // barcode count.
            submitButtonFlag = true;
            fromCode.setText("");
            Tools.getFocus(fromCode);
        }
    }

    /**
     * 刷新画面
     */
    private void refreshActivity(String cbarcodeString) {
        // No match clears the list. A single row is shown only if it is already selected. Several
        // rows are shown if any is selected; if none is, a dialog asks the user to choose a
        // default row and rescan.
        List<Taskdetail> selectTaskdetail = getSelectTaskdetail(cbarcodeString);
        if (selectTaskdetail.isEmpty()) {
            if (adapter != null) {
                listView.setAdapter(null);
            }
        } else if (selectTaskdetail.size() == 1) {
            if (selectTaskdetail.get(0).getIsSelect()) {
                loadData(selectTaskdetail);
            }
        } else {
            boolean select = false;
            for (int i = 0; i < selectTaskdetail.size(); i++) {
                Taskdetail task = selectTaskdetail.get(i);
                if (task.getIsSelect()) {
                    select = true;
                }
            }
            if (select) {
                loadData(selectTaskdetail);
            } else {
                String result = getString(R.string.goods) + fromCode.getText().toString().trim() + "在该库位有多个状态属性，请选择一个默认统计的状态属性后再重新扫描商品条码";
                // The dialog's only button shows the rows so the user can pick a default row.
                attributeDialog(result, selectTaskdetail);
            }

        }
    }


    /**
     * 刷新画面
     */
    private void refreshRemoveActivity(String cbarcodeString) {
        // Used after a row is deleted: the remaining rows with the same cbarcode are shown with no
        // selection check, and an empty result clears the list.
        List<Taskdetail> selectTaskdetail = getSelectTaskdetail(cbarcodeString);
        if (selectTaskdetail.isEmpty()) {
            if (adapter != null) {
                listView.setAdapter(null);
            }
        } else {
            loadData(selectTaskdetail);
        }
    }

    /**
     * 刷新画面
     */
    private void firstRefreshActivity(String cbarcodeString) {
        // First scan on the screen, decided by the first matching row rather than a selected one.
        // A row listing several codes is unit-checked on the server, unit "J" is counted locally,
        // and any other unit is refused and selections cleared.
        countSelectList = getSelectTaskdetail(cbarcodeString);
        if (!countSelectList.isEmpty()) {
            countSeleTaskdetail = countSelectList.get(0);
            if (countSeleTaskdetail.getCbarcode().contains(",")) {
                // countSelectList and countSeleTaskdetail are set above so barcodeHandler can
                // finish the count when the reply arrives.
                loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskBarcodeDetailActivity.this);
                checkBarcodeServer = new CheckBarocdeUnit_Server();
                checkBarcodeServer.checkBarocdeUnit(ShenCangInventoryTaskBarcodeDetailActivity.this,
                        countSeleTaskdetail.getGoodsid(),
                        fromCode.getText().toString().trim(),
                        barcodeHandler);
            } else if ("J".equals(countSeleTaskdetail.getUnit())) {
                if (countSelectList.isEmpty()) {
                    if (adapter != null) {
                        listView.setAdapter(null);
                    }
                } else if (countSelectList.size() == 1) {
                    // With "2" the row becomes "3"; parseInt yields 0 on text it cannot read, so
                    // such a row becomes "1".
                    int countDoneamount = parseInt(countSelectList.get(0).getDoneamount()) + 1;
                    countSelectList.get(0).setDoneamount(String.valueOf(countDoneamount));
                    countSelectList.get(0).setSelect(true);
                    loadData(countSelectList);
                } else {
                    // Several rows with unit "J" and none counted: the user must choose a default
                    // row and scan again.
                    String result = getString(R.string.goods) + fromCode.getText().toString().trim() + "在该库位有多个状态属性，请选择一个默认统计的状态属性后再重新扫描商品条码";
                    attributeDialog(result, countSelectList);

                }
            } else {
                ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "商品条码不是个条码，请重新扫描！");
                initGoodsOfBarcode();
                fromCode.setText("");
                Tools.getFocus(fromCode);
            }
        }
    }


    /**
     * 盘点的时候统计商品数量
     */
    private void CountGoodsInTask(List<Taskdetail> selectList) {
        // Counts one scan into the selected row of the list; no selected row shows a prompt and
        // counts nothing.
        if (selectList == null || selectList.isEmpty()) {
            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "请选中一个默认商品");
            fromCode.setText("");
            Tools.getFocus(fromCode);
        } else {
            countSelectList = selectList;
            countSeleTaskdetail = getIsDefaultTaskdetail(selectList);
            if (countSeleTaskdetail == null) {
                ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "请选中一个默认商品");
                fromCode.setText("");
                Tools.getFocus(fromCode);
            } else if (countSeleTaskdetail.getCbarcode().contains(",")) {
                loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskBarcodeDetailActivity.this);
                checkBarcodeServer = new CheckBarocdeUnit_Server();
                checkBarcodeServer.checkBarocdeUnit(ShenCangInventoryTaskBarcodeDetailActivity.this,
                        countSeleTaskdetail.getGoodsid(),
                        fromCode.getText().toString().trim(),
                        barcodeHandler);
            } else if ("J".equals(countSeleTaskdetail.getUnit())) {
                String nowDoneamount = countSeleTaskdetail.getDoneamount();
                if (TextUtils.isEmpty(nowDoneamount)) {
                    nowDoneamount = "0";
                }
                // Empty counts as 0, so the first scan gives "1" and "7" gives "8"; countFlag is
                // set so leaving asks for confirmation.
                int countDoneamount = parseInt(nowDoneamount) + 1;
                countSeleTaskdetail.setDoneamount(String.valueOf(countDoneamount));
                countFlag = true;
                loadData(selectList);
            } else {
                ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "商品条码不是个条码，请重新扫描！");
                fromCode.setText("");
                Tools.getFocus(fromCode);
            }
        }

    }

    /**
     * 获取新增的商品
     */
    private List<Taskdetail> getInventoryAddGoods(List<Taskdetail> taskdetailList) {
        // Rows with ispdadd "1", the ones added on this screen; getInventoryGoods returns the
        // rest, so together they split the list.
        List<Taskdetail> AddtaskdetailList = new ArrayList<Taskdetail>();
        if (taskdetailList != null) {
            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);
                if ("1".equals(taskdetail.getIspdadd())) {
                    AddtaskdetailList.add(taskdetail);
                }
            }
        }

        return AddtaskdetailList;
    }

    /**
     * 获取原有清单中的商品
     */
    private List<Taskdetail> getInventoryGoods(List<Taskdetail> taskdetailList) {
        // Rows whose ispdadd is anything but "1", null included, so each row falls into exactly
        // one of the two lists.
        List<Taskdetail> noAddtaskdetailList = new ArrayList<Taskdetail>();
        if (taskdetailList != null) {
            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);
                if (!"1".equals(taskdetail.getIspdadd())) {
                    noAddtaskdetailList.add(taskdetail);
                }
            }
        }

        return noAddtaskdetailList;
    }

    /**
     * 获取盘点数据为0的商品的id
     */
    private List<String> getInventoryDoneamountZero(List<Taskdetail> taskdetailList) {
        // Goods ids of rows counted as "0" or empty; the check compares text, so "0.0" is not
        // collected, and two rows of the same goods add the id twice.
        List<String> goodsidZeroList = new ArrayList<String>();
        if (taskdetailList != null) {
            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);
                if ("0".equals(taskdetail.getDoneamount()) || TextUtils.isEmpty(taskdetail.getDoneamount())) {
                    goodsidZeroList.add(taskdetail.getGoodsid());
                }
            }
        }

        return goodsidZeroList;
    }

    /**
     * 完成盘点
     */
    private void completeInventory() {
        // Sends the task id and both row lists; the progress dialog is closed and the reply
        // handled in completeHandler.
        List<Taskdetail> addTaskdetailList = getInventoryAddGoods(taskdetailList);
        List<Taskdetail> noAddTaskdetailList = getInventoryGoods(taskdetailList);
        loadingDialog = Loading.alertDialogCenter(ShenCangInventoryTaskBarcodeDetailActivity.this);
        completeServer = new addAndCompleteInventoryByTaskServer();
        completeServer.addAndCompleteInventoryByTask(ShenCangInventoryTaskBarcodeDetailActivity.this,
                completeHandler, taskid, addTaskdetailList, noAddTaskdetailList);
    }

    /**
     * 初始化商品勾选状态
     */
    private void initGoodsOfBarcode() {
        // Clears the select flag on every row, so a later scan must choose a default row again.
        if (taskdetailList != null) {
            for (int i = 0; i < taskdetailList.size(); i++) {
                taskdetailList.get(i).setSelect(false);
            }
        }
    }

    /**
     * Listview 定位到指定位置
     *
     * @param listview
     * @param position
     */
    private void RequestPosition(final ListView listview, final int position) {

        // The selection is posted so it runs after the list has laid out with the new adapter.
        listview.post(new Runnable() {
            @Override
            public void run() {

                listview.setSelection(position);

            }
        });

    }

    /**
     * 类型转换
     *
     * @param str
     */
    private int parseInt(String str) {
        // Returns 0 on any parse failure, null included, and shows a conversion-error toast; "3"
        // gives 3, "2.5" gives 0.
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (Exception e) {
            System.out.println("ShenCangInventoryTaskBarcodeDetailActivity类型转换错误" + "   " + str);
            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, getString(R.string.error_type_convert));
        }
        return i;
    }

    /**
     * 多个商品属性显示
     */
    private void attributeDialog(String result, final List<Taskdetail> TaskdetailList) {
        // Non-cancelable notice; the window content is replaced after show(), so its views are
        // found through the window. The button closes it and shows the given rows.
        final AlertDialog alertDialog = new AlertDialog.Builder(ShenCangInventoryTaskBarcodeDetailActivity.this)
                .create();
        EditText editText = new EditText(ShenCangInventoryTaskBarcodeDetailActivity.this);
        alertDialog.setView(editText);
        alertDialog.setCancelable(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.shelf_dialog);

        Button submit = (Button) window.findViewById(R.id.submit);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (TaskdetailList != null) {
                    loadData(TaskdetailList);
                }
            }
        });

    }

    /**
     * 盘点时若有数量为0的商品，弹框是否将这些商品盘点为0
     */
    private void inventoryZeroInTaskDialog(String result, final List<String> goodsidZeroList) {
        // Only a null id list skips the dialog. The zero button submits every row as it stands,
        // and cancel returns to scanning.
        if (goodsidZeroList != null) {
            final AlertDialog dialog = new AlertDialog.Builder(ShenCangInventoryTaskBarcodeDetailActivity.this).create();
            EditText editText = new EditText(ShenCangInventoryTaskBarcodeDetailActivity.this);
            dialog.setView(editText);
            dialog.setCancelable(false);
            dialog.show();

            Window window = dialog.getWindow();
            window.setContentView(R.layout.unpositiondialog);

            Button submit = (Button) window.findViewById(R.id.submit);
            Button cancel = (Button) window.findViewById(R.id.cancel);
            submit.setText("盘0");
            cancel.setText(getString(R.string.cancel));
            TextView content = (TextView) window.findViewById(R.id.content);
            content.setText(result);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeInventory();
                    dialog.dismiss();
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                }
            });
        }
    }


    /**
     * 返回确认提示框
     */
    private void backPressedDialog(String result) {
        // Confirming redirects exactly as the normal back path does, with the current rows and the
        // first row's location barcode; cancel returns to scanning.
        final AlertDialog dialog = new AlertDialog.Builder(ShenCangInventoryTaskBarcodeDetailActivity.this).create();
        EditText editText = new EditText(ShenCangInventoryTaskBarcodeDetailActivity.this);
        dialog.setView(editText);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.unpositiondialog);

        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        submit.setText("确认");
        cancel.setText(getString(R.string.cancel));
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("taskdetailList", taskdetailList);
                map.put("taskName", taskName);
                map.put("taskid", taskid);
                map.put("cbarcode", cbarcode);
                map.put("selectBarcode", taskdetailList.get(0).getBarcode());
                RedirectUtil.redirect(ShenCangInventoryTaskBarcodeDetailActivity.this, ShenCangAllInventoryTaskDetailsActivity.class, map, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fromCode.setText("");
                Tools.getFocus(fromCode);
            }
        });

    }


    /**
     * 新增商品弹框
     */
    private void addGoodsDialog(String result, final List<Taskdetail> selectList) {
        // Add refuses when either list is empty or the location's first row does not allow mixing.
        // One returned goods is appended as a selected row with count "0" and sent to the
        // attribute screen with flag "newGoods"; several goods open the picker.
        final AlertDialog dialog = new AlertDialog.Builder(ShenCangInventoryTaskBarcodeDetailActivity.this).create();
        EditText editText = new EditText(ShenCangInventoryTaskBarcodeDetailActivity.this);
        dialog.setView(editText);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.unpositiondialog);

        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        submit.setText(getString(R.string.add));
        cancel.setText(getString(R.string.cancel));
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectList == null || selectList.isEmpty() || taskdetailList == null || taskdetailList.isEmpty()) {
                    dialog.dismiss();
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                } else {

                    boolean isMutli = "true".equals(taskdetailList.get(0).getIsMutliGoods()) ? true : false;
                    if (isMutli) {
                        if (selectList.size() == 1) {
                            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "新增商品成功");
                            selectList.get(0).setSelect(true);
                            selectList.get(0).setDoneamount("0");
                            taskdetailList.add(selectList.get(0));
                            // Runs before fromCode is cleared because refreshActivity reads the
                            // scanned text for its message.
                            refreshActivity(fromCode.getText().toString().trim());
                            dialog.dismiss();
                            fromCode.setText("");
                            Tools.getFocus(fromCode);

                            // Rebuilt to hold only the new row, which the attribute screen
                            // receives as selectTaskdetailList.
                            selectTaskdetailList = new ArrayList<>();
                            selectTaskdetailList.clear();
                            selectTaskdetailList.add(selectList.get(0));

                            Map<String, Object> map2 = new HashMap<String, Object>();
                            map2.put("selectTaskdetailList", selectTaskdetailList);
                            map2.put("taskdetailList", taskdetailList);
                            map2.put("taskName", taskName);
                            map2.put("taskid", taskid);
                            map2.put("cbarcode", cbarcode);
                            map2.put("selectTaskdetail", selectTaskdetail);
                            map2.put("flag", "newGoods");
                            map2.put("barcodeString", barcodeString);
                            map2.put("selectTaskdetail", selectTaskdetail);
                            RedirectUtil.redirect(ShenCangInventoryTaskBarcodeDetailActivity.this,
                                    ShenCangInventoryTaskBarcodeNewAttributeActivity.class, map2, true);
                        } else {
                            selectGoodsByClient(selectList);
                            dialog.dismiss();
                            fromCode.setText("");
                            Tools.getFocus(fromCode);
                        }
                    } else {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "该库位不允许混放，请选择其它商品扫描！");
                        dialog.dismiss();
                        fromCode.setText("");
                        Tools.getFocus(fromCode);
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fromCode.setText("");
                Tools.getFocus(fromCode);
            }
        });

    }


    /**
     * 长按监听
     */
    private void menuDialog(final Taskdetail selectTaskdetail) {

        // Menu for the row passed in, which may be null; each action shows a prompt for a null row
        // and closes the menu.
        final AlertDialog dialog = new AlertDialog.Builder(ShenCangInventoryTaskBarcodeDetailActivity.this).create();
        EditText editText = new EditText(ShenCangInventoryTaskBarcodeDetailActivity.this);
        dialog.setView(editText);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.menu_dialog);

        LinearLayout alterAmountLayout = (LinearLayout) window.findViewById(R.id.alterAmount);
        LinearLayout deteleStatusLayout = (LinearLayout) window.findViewById(R.id.deteleStatus);
        LinearLayout subtractOneLayout = (LinearLayout) window.findViewById(R.id.subtractOne);
        LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.cancel);

        alterAmountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTaskdetail == null) {
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "请选择一个商品的属性");
                } else {
                    alterAmountDialog(selectTaskdetail);
                }
                dialog.dismiss();
            }
        });

        deteleStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTaskdetail == null) {
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "请选择一个商品的属性");
                } else {
                    // Deletes only rows with both system amount and counted amount "0", such as
                    // rows just added here; the row leaves taskdetailList and the rest with its
                    // cbarcode are shown again.
                    if ("0".equals(selectTaskdetail.getAmount())
                            && "0".equals(selectTaskdetail.getDoneamount())) {
                        String deleteCbarcode = selectTaskdetail.getCbarcode();
                        taskdetailList.remove(selectTaskdetail);
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "删除状态属性成功");
                        refreshRemoveActivity(deleteCbarcode);
                    } else {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "删除失败，系统数据无法删除！");
                    }
                }
                dialog.dismiss();
            }
        });

        subtractOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTaskdetail == null) {
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "请选择一个商品的属性");
                } else {

                    // An empty count is read as 0. Text compare of toPlainString catches "0",
                    // while "0.00" goes on to the compare below.
                    BigDecimal doneamount = new BigDecimal(StringUtils.isEmpty(selectTaskdetail.getDoneamount()) ? "0" : selectTaskdetail.getDoneamount());
                    if (doneamount.toPlainString().equals("0")) {
                        ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "该商品盘点数量已为0，扣减失败");

                    } else {
                        // The compare allows counts of 1 or more: "3" becomes "2", while "0.5" or
                        // "0.00" show the failure message.
                        if (doneamount.compareTo(new BigDecimal("1")) > -1) {
                            selectTaskdetail.setDoneamount(new BigDecimal(selectTaskdetail.getDoneamount()).subtract(new BigDecimal("1")).toPlainString());
                            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "盘点数量-1成功");
                        } else {
                            ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "盘点数量-1失败");
                        }
                    }
                    // Refreshes the adapter of the last loadData so the changed count appears.
                    adapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * 修改盘点数量
     */
    private void alterAmountDialog(final Taskdetail selectTaskdetail) {

        // Edit box starts with the current count and the cursor at its end. Any non-empty trimmed
        // text is stored as the done amount; only empty input is refused.
        final AlertDialog dialog = new AlertDialog.Builder(ShenCangInventoryTaskBarcodeDetailActivity.this).create();
        EditText editText = new EditText(ShenCangInventoryTaskBarcodeDetailActivity.this);
        dialog.setView(editText);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.edit_alterdialog2);

        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        final EditText doneamountEditText = (EditText) window.findViewById(R.id.doneamountEditText);
        doneamountEditText.setText(selectTaskdetail.getDoneamount());
        String doneamountString = doneamountEditText.getText().toString().trim();
        doneamountEditText.setSelection(doneamountString.length());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String doneamountEdit = doneamountEditText.getText().toString().trim();
                if (TextUtils.isEmpty(doneamountEdit)) {
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "请填写数量");
                } else {
                    selectTaskdetail.setDoneamount(doneamountEdit);
                    ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "修改盘点数量成功");
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * 按货主选择新增商品弹框
     */
    private void selectGoodsByClient(final List<Taskdetail> selectList) {

        // Picker for the goods the server returned. A tap selects that goods and appends it to
        // taskdetailList, then sends a copy to the attribute screen with flag "newGoods". Cancel
        // returns to scanning.
        final AlertDialog dialog = new AlertDialog.Builder(ShenCangInventoryTaskBarcodeDetailActivity.this).create();
        EditText editText = new EditText(ShenCangInventoryTaskBarcodeDetailActivity.this);
        dialog.setView(editText);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.select_goods_by_client);

        // This local list view belongs to the dialog and hides the screen's listView field.
        ListView listView = (ListView) window.findViewById(R.id.listView);
        Button cancel = (Button) window.findViewById(R.id.cancel);

        selectAdapter = new SelectGoodsByClientAdapter(ShenCangInventoryTaskBarcodeDetailActivity.this, selectList);
        listView.setAdapter(selectAdapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCode.setText("");
                Tools.getFocus(fromCode);
                dialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtil.toastCenter(ShenCangInventoryTaskBarcodeDetailActivity.this, "新增商品成功");
                dialog.dismiss();
                selectList.get(position).setSelect(true);
                taskdetailList.add(selectList.get(position));
                Taskdetail oldInfo = selectList.get(position);
                // The copy keeps the goods' fields but takes the mixing flags saved by
                // requestHandler, the first row's location barcode and a count of "0"; the
                // appended original row is left as it is.
                Taskdetail info = new Taskdetail();
                info.setTaskid(oldInfo.getTaskid());
                info.setTaskname(oldInfo.getTaskname());
                info.setIsMultiAttr(IsMultiAttr);
                info.setIsMutliGoods(IsMutliGoods);
                info.setTaskdid(oldInfo.getTaskdid());
                info.setGoodsid(oldInfo.getGoodsid());
                info.setOuterid(oldInfo.getOuterid());
                info.setCbarcode(oldInfo.getCbarcode());
                info.setPropname(oldInfo.getPropname());
                info.setGoodsname(oldInfo.getGoodsname());
                info.setClientname(oldInfo.getClientname());
                info.setClientid(oldInfo.getClientid());
                info.setWhitemid(oldInfo.getWhitemid());
                info.setBarcode(taskdetailList.get(0).getBarcode());
                info.setAmount(oldInfo.getAmount());
                info.setUnit(oldInfo.getUnit());
                info.setStockstatus(oldInfo.getStockstatus());
                info.setDoneamount("0");
                info.setIspdadd(oldInfo.getIspdadd());
                info.setDifference(oldInfo.getDifference());
                info.setStockinfoid(oldInfo.getStockinfoid());
                info.setAttr1(oldInfo.getAttr1());
                info.setAttr2(oldInfo.getAttr2());
                info.setAttr3(oldInfo.getAttr3());
                info.setAttr4(oldInfo.getAttr4());
                info.setAttr5(oldInfo.getAttr5());
                info.setAttr6(oldInfo.getAttr6());
                info.setAttr7(oldInfo.getAttr7());
                info.setAttr8(oldInfo.getAttr8());
                info.setParam1(oldInfo.getParam1());
                info.setParam2(oldInfo.getParam2());
                info.setParam3(oldInfo.getParam3());
                info.setParam4(oldInfo.getParam4());
                info.setParam5(oldInfo.getParam5());
                info.setParam6(oldInfo.getParam6());
                info.setParam7(oldInfo.getParam7());
                info.setParam8(oldInfo.getParam8());
                info.setProduceddate(oldInfo.getProduceddate());
                info.setExpirationdate(oldInfo.getExpirationdate());
                info.setIndate(oldInfo.getIndate());
                info.setFinish(oldInfo.getFinish());
                info.setSelect(oldInfo.getIsSelect());
                info.setAttr_new(oldInfo.isAttr_new());
                info.setId(oldInfo.getId());

                // selectTaskdetailList is emptied and refilled with the copy, which is all the
                // attribute screen receives as the selection.
                selectTaskdetailList.clear();
                selectTaskdetailList.add(info);
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("selectTaskdetailList", selectTaskdetailList);
                map2.put("taskdetailList", taskdetailList);
                map2.put("taskName", taskName);
                map2.put("taskid", taskid);
                map2.put("cbarcode", cbarcode);
                map2.put("selectTaskdetail", selectTaskdetail);
                map2.put("flag", "newGoods");
                map2.put("barcodeString", barcodeString);
                map2.put("selectTaskdetail", selectTaskdetail);
                RedirectUtil.redirect(ShenCangInventoryTaskBarcodeDetailActivity.this, ShenCangInventoryTaskBarcodeNewAttributeActivity.class, map2, true);
            }
        });


    }

}
