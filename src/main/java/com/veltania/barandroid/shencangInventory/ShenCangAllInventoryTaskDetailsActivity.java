/*
 * Drives one inventory task's count screen: it loads the task's barcode rows, shows the current
 * barcode, its progress and the next barcode, and lets the user scan a location or close the task.
 * onCreate reads the task extras and starts the row query answered by barcodeHandle. A scanned
 * location goes to fromCodeHandler, which opens the location detail screen or offers to add the
 * location through addBarcodeHandler. The complete button checks barcodeList and may zero-fill
 * through inventoryZeroHandler. loadingDialog is reassigned before most requests and removed first
 * in every handler, and the handlers re-read the fromCode field, so its text must stay put while a
 * request is pending.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.TaskBarcodeinfo;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.server.RequestGoodsQuantityToZerobyBarcodeServer;
import com.veltania.barandroid.server.RequestInventoryTaskBarcodeDetail;
import com.veltania.barandroid.server.ShenCangRequestInventoryTaskDetailServer;
import com.veltania.barandroid.server.addBarcodeToTaskServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务盘点详情页面  神仓
 */
public class ShenCangAllInventoryTaskDetailsActivity extends Activity {

    private RelativeLayout back,preview;
    private TextView barcode,progress,nextBarcode;
    private EditText fromCode;
    private Button completeButton;
    /**
     * Sent with every request made from this screen; taskid goes to the preview, add-location and
     * zero-fill requests.
     */
    private String taskName;
    private String taskid;
    /**
     * Optional "barcodeString" extra; when present it narrows the initial row query, otherwise it
     * stays null.
     */
    private String selectBarcode;
    /**
     * Set true only after a location is added successfully; once set, every later successful
     * lookup forwards it as "barcodeFlag".
     */
    private boolean newBarcode = false;
    private AlertDialog loadingDialog;
    private RequestGoodsQuantityToZerobyBarcodeServer inventoryZeroServer;
    private ShenCangRequestInventoryTaskDetailServer requestTaskDetailServer; // 根据条码（任务table）查询数据
    private addBarcodeToTaskServer addBarcodeServer;
    /**
     * Filled by barcodeHandle; stays null until that reply arrives, and the complete button reads
     * whatever it holds at click time.
     */
    private List<TaskBarcodeinfo> barcodeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏
        setContentView(R.layout.activity_all_inventory_task_details_shencang);

        back = (RelativeLayout) findViewById(R.id.back);
        preview = (RelativeLayout) findViewById(R.id.preview);
        barcode = (TextView) findViewById(R.id.barcode);
        progress = (TextView) findViewById(R.id.progress);
        fromCode = (EditText) findViewById(R.id.fromCode);
        nextBarcode = (TextView) findViewById(R.id.nextBarcode);
        completeButton = (Button) findViewById(R.id.completeButton);

        Intent intent = getIntent();
        taskName = intent.getStringExtra("taskName");
        selectBarcode = intent.getStringExtra("barcodeString"); // 单个商品盘点进入后的
        taskid = intent.getStringExtra("taskid");

        // 返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The row query and the preview, location and complete listeners are all set up only when
        // both taskName and taskid arrived; otherwise only the back button does anything.
        if (taskName != null && taskid != null) {
            RequestInventoryTaskBarcodeDetail barcodeServer = new RequestInventoryTaskBarcodeDetail();
            loadingDialog = Loading.alertDialogCenter(this);
            // The two calls differ only in the barcode argument: selectBarcode when the screen was
            // opened for a single product, or null.
            if (selectBarcode != null) {
                barcodeServer.findInventoryTask(this, barcodeHandle, taskName, 0, 0, selectBarcode, true);
            } else {
                barcodeServer.findInventoryTask(this, barcodeHandle, taskName, 0, 0, null, true);
            }

            // 查看任务商品详情
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,Object> model = new HashMap<String,Object>();
                    // Passes the barcode label's current text, which stays empty until
                    // barcodeHandle has filled it.
                    model.put("selectBarcode", barcode.getText().toString());
                    model.put("taskName",taskName);
                    model.put("taskid",taskid);
                    RedirectUtil.redirect(ShenCangAllInventoryTaskDetailsActivity.this, ShenCangInventoryTaskBarcodePreviewActivity.class,model,true);
                }
            });

            // 库位输入完成
            fromCode.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter triggers a lookup, so one scan sends one request;
                    // returning false lets the EditText handle the key as well.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        String barcodeString = fromCode.getText().toString().trim();
                        // Blank or whitespace-only input is rejected locally: toast, clear and
                        // refocus, with no request sent.
                        if (TextUtils.isEmpty(barcodeString)) {
                            ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this,"请输入库位条码");
                            fromCode.setText("");
                            Tools.getFocus(fromCode);
                            return false;
                        }
                        loadingDialog = Loading.alertDialogCenter(ShenCangAllInventoryTaskDetailsActivity.this);
                        requestTaskDetailServer = new ShenCangRequestInventoryTaskDetailServer();
                        // fromCodeHandler reads fromCode again when the reply arrives, so the
                        // scanned text has to remain in the field until then.
                        requestTaskDetailServer.ShenCangRequestInventoryTaskDetail(ShenCangAllInventoryTaskDetailsActivity.this,fromCodeHandler,taskName,barcodeString);
                    }
                    return false;
                }
            });

            // 盘点完成
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the list as last loaded; if no reply has arrived yet the list is null
                    // and the check returns true.
                    boolean completeFlag = completeInventoryInTask(barcodeList);
                    String result = "";
                    if (completeFlag) {
                        result = "任务内的所有库位上的商品都已有盘点记录，是否确认该任务盘点完成？";
                    }else {
                        result = "该任务还有库位有未盘过商品 ，是否要将这些商品盘点为0个并且将任务盘点完成？";
                    }
                    // completeFlag travels into the dialog and decides whether confirming just
                    // leaves or zero-fills the remaining goods.
                    inventoryCompleteDialog(result,completeFlag);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back, the back button and a fully completed task all leave by redirecting to
        // ShenCangInventoryTaskActivity.
        RedirectUtil.redirect(this, ShenCangInventoryTaskActivity.class,true);
    }

    @SuppressLint("HandlerLeak")
    // 根据库位码获取任务条码详情
    private Handler barcodeHandle = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 19: {
                    // Stored even when null or empty, so the completion check sees exactly what
                    // came back; the labels are refreshed only for a non-empty list.
                    barcodeList = (List<TaskBarcodeinfo>)msg.obj;
                    if (barcodeList != null && !barcodeList.isEmpty()) {
                        // Passes the full list unfiltered, so the shown barcode is the first row
                        // returned, whether finished or not.
                        refreshActivity(barcodeList);
                    }
                }
                break;
                case 21: {
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String) msg.obj);
                }
                break;
                // Last case, so no break is needed.
                case 3: {
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String) msg.obj);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    // 盘点用fromCodeHandler
    private Handler fromCodeHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0: { // 查询成功
                    // A successful but null or empty reply does nothing further: the loading
                    // dialog is gone and the field keeps its text.
                    List<Taskdetail> taskdetailList = (List<Taskdetail>) msg.obj;
                    if (taskdetailList != null && !taskdetailList.isEmpty()) {
                        Map<String,Object> model = new HashMap<String,Object>();
                        model.put("taskdetailList",taskdetailList);
                        model.put("taskName",taskName);
                        // taskid is taken from the first detail row, not from the taskid extra.
                        model.put("taskid",taskdetailList.get(0).getTaskid());
                        model.put("cbarcode",fromCode.getText().toString().trim());
                        // barcodeFlag is added only when true, so the detail screen sees either
                        // true or no key at all.
                        if (newBarcode) {
                            model.put("barcodeFlag",newBarcode);
                        }
                        RedirectUtil.redirect(ShenCangAllInventoryTaskDetailsActivity.this,ShenCangInventoryTaskBarcodeDetailActivity.class,model,true);
                    }
                }
                break;
                case 21: { // 查询任务详情失败
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String)msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                }
                break;
                case 3: { // 找不到库位
                    String result = fromCode.getText().toString().trim();
                    // arg1 202 marks a location that exists but is outside this task, which
                    // triggers the add offer; any other code 3 just shows the message and resets
                    // the field.
                    if (msg.arg1 == 202) {
                        addLocationDialog("库位" + result + "不在该任务号内，是否新增库位？");
                    } else {
                        ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String) msg.obj);
                        fromCode.setText("");
                        Tools.getFocus(fromCode);
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    // 全盘用Handler
    private Handler inventoryZeroHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 19: { // 一键盘0成功
                    // The server outcome arrives as a string in msg.obj: "3" means complete and
                    // leaves the screen, "2" partial; anything else, null included, counts as not
                    // done, and the user stays here to retry.
                    if ("3".equals(msg.obj)) {
                        ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this,"任务盘点完成");
                        onBackPressed();
                    } else if ("2".equals(msg.obj)) {
                        ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, "任务盘点部分完成，请重试");
                    }else {
                        ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, "任务盘点未完成，请重试");
                    }
                }
                break;
                case 21: {
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String)msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                }
                break;
                case 3: {
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String)msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler addBarcodeHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                // After a successful add, newBarcode is set and the same location lookup as the
                // Enter key is repeated with the unchanged field text, so fromCodeHandler opens
                // the detail screen carrying barcodeFlag.
                case 0: { // 新增成功
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, "新增成功");
                    newBarcode = true;
                    String barcodeString = fromCode.getText().toString().trim();
                    requestTaskDetailServer = new ShenCangRequestInventoryTaskDetailServer();
                    requestTaskDetailServer.ShenCangRequestInventoryTaskDetail(ShenCangAllInventoryTaskDetailsActivity.this,fromCodeHandler,taskName,barcodeString);
                }
                break;
                case 21: { // 新增失败
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String)msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                }
                break;
                case 3: {
                    ToastUtil.toastCenter(ShenCangAllInventoryTaskDetailsActivity.this, (String)msg.obj);
                    fromCode.setText("");
                    Tools.getFocus(fromCode);
                }
            }
        }
    };

    // 选出盘点未完成的商品
    private List<TaskBarcodeinfo> getIncompleteTaskBarcodeinfo(List<TaskBarcodeinfo> taskBarcodeInfoList) {
        // Keeps rows whose isFinash() is false, in their original order; null input yields an
        // empty list, not null. Example: [A finished, B open, C open] gives [B, C].
        List<TaskBarcodeinfo> incompleteTaskBarcodeinfoList = new ArrayList<>();
        if (taskBarcodeInfoList != null) {
            TaskBarcodeinfo taskBarcodeinfo;
            for (int i = 0;i < taskBarcodeInfoList.size();i++) {
                taskBarcodeinfo = taskBarcodeInfoList.get(i);
                if (!taskBarcodeinfo.isFinash()) {
                    incompleteTaskBarcodeinfoList.add(taskBarcodeinfo);
                }
            }
        }
        return incompleteTaskBarcodeinfoList;
    }

    // 从当前条码进行重新请求后的刷新页面
    private void refreshActivity(List<TaskBarcodeinfo> incompleteTaskBarcodeinfoList) {
        // The first row becomes current and the second becomes next, with progress shown as
        // worknum/totalnum. Example: [A 3/5, B 0/2] shows A, "3/5", next B; a single row leaves
        // next blank; an empty list blanks all three; null changes nothing and leaves focus where
        // it is.
        if (incompleteTaskBarcodeinfoList != null) {
            String refreshBarcode,refreshProgress,refreshNextBarcode;
            TaskBarcodeinfo refreshInfo;
            if (incompleteTaskBarcodeinfoList.size() == 0) {
                refreshBarcode = "";
                refreshProgress = "";
                refreshNextBarcode = "";
            } else if (incompleteTaskBarcodeinfoList.size() == 1) {
                refreshInfo = incompleteTaskBarcodeinfoList.get(0);
                refreshBarcode = refreshInfo.getBarcode();
                refreshProgress = refreshInfo.getWorknum() + "/" + refreshInfo.getTotalnum();
                refreshNextBarcode = "";
            } else {
                refreshInfo = incompleteTaskBarcodeinfoList.get(0);
                TaskBarcodeinfo nextRefreshInfo = incompleteTaskBarcodeinfoList.get(1);
                refreshBarcode = refreshInfo.getBarcode();
                refreshProgress = refreshInfo.getWorknum() + "/" + refreshInfo.getTotalnum();
                refreshNextBarcode = nextRefreshInfo.getBarcode();
            }
            barcode.setText(refreshBarcode);
            progress.setText(refreshProgress);
            nextBarcode.setText(refreshNextBarcode);
            Tools.getFocus(fromCode);
        }
    }

    // 从当前商品条码进行重新请求后的页面刷新
    private void refreshActivity(List<TaskBarcodeinfo> incompleteTaskBarcodeinfoList,String aimBarcode) {
        // Null list or null aimBarcode changes nothing; with exactly one row that row is shown
        // whatever aimBarcode is.
        if (incompleteTaskBarcodeinfoList != null && aimBarcode != null) {
            String refreshBarcode = "",refreshProgress = "",refreshNextBarcode = "";
            if (incompleteTaskBarcodeinfoList.size() == 0) {
                refreshBarcode = "";
                refreshProgress = "";
                refreshNextBarcode = "";
            } else if (incompleteTaskBarcodeinfoList.size() == 1) {
                TaskBarcodeinfo refreshInfo = incompleteTaskBarcodeinfoList.get(0);
                refreshBarcode = refreshInfo.getBarcode();
                refreshProgress = refreshInfo.getWorknum() + "/" + refreshInfo.getTotalnum();
                refreshNextBarcode = "";
            } else {
                // Linear search for the first row whose barcode equals aimBarcode; -1 means not
                // found.
                int index = -1;
                for (int i = 0;i < incompleteTaskBarcodeinfoList.size();i++) {
                    TaskBarcodeinfo info = incompleteTaskBarcodeinfoList.get(i);
                    if (info.getBarcode().equals(aimBarcode)) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) { // 根据条码找不到
                    refreshActivity(incompleteTaskBarcodeinfoList);
                } else {
                    TaskBarcodeinfo refreshInfo = incompleteTaskBarcodeinfoList.get(index);
                    // The next barcode wraps around: with [A, B, C], aim C shows C with next A,
                    // while aim B shows B with next C.
                    if ((incompleteTaskBarcodeinfoList.size() == index + 1)) {
                        TaskBarcodeinfo nextRefreshInfo = incompleteTaskBarcodeinfoList.get(0);
                        refreshNextBarcode = nextRefreshInfo.getBarcode();
                    }
                    else {
                        TaskBarcodeinfo nextRefreshInfo = incompleteTaskBarcodeinfoList.get(index + 1);
                        refreshNextBarcode = nextRefreshInfo.getBarcode();
                    }
                    refreshBarcode = refreshInfo.getBarcode();
                    refreshProgress = refreshInfo.getWorknum() + "/" + refreshInfo.getTotalnum();
                }
            }
            barcode.setText(refreshBarcode);
            progress.setText(refreshProgress);
            nextBarcode.setText(refreshNextBarcode);
            Tools.getFocus(fromCode);
        }
    }

    // 判断本次盘点是否是完成
    private boolean completeInventoryInTask(List<TaskBarcodeinfo> barcodeList) {
        // Compares totalnum and worknum with equals and stops at the first mismatch; a null or
        // empty list counts as complete. Example: rows 5/5 then 2/3 give false at the second row.
        // isFinash() plays no part here.
        boolean completeFlag = true;
        if (barcodeList != null) {
            TaskBarcodeinfo info;
            for (int i = 0;i < barcodeList.size();i++) { // 判断理论数量和实际数量是否相等
                info = barcodeList.get(i);
                if (!info.getTotalnum().equals(info.getWorknum())) { // 只要有一条货品不完整则不能完成任务内的盘点
                    completeFlag = false;
                    break;
                }
            }
        }
        return completeFlag;
    }

    // 添加库位弹框
    private void addLocationDialog(String result) {
        // Built with the same unpositiondialog layout as the completion dialog; setContentView on
        // the window after show() replaces the default dialog body, so submit, cancel and content
        // are looked up in that window.
        final AlertDialog dialog = new AlertDialog.Builder(ShenCangAllInventoryTaskDetailsActivity.this).create();
        dialog.setView(new EditText(ShenCangAllInventoryTaskDetailsActivity.this));
        // Not cancelable, so the user must pick a button, and each button settles the field state.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.unpositiondialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window. findViewById(R.id.cancel);
        submit.setText(getString(R.string.add)); // button确认改为添加
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadingDialog = Loading.alertDialogCenter(ShenCangAllInventoryTaskDetailsActivity.this);
                // The add request uses the field's current text and the taskid extra, not the
                // taskid from detail rows.
                String barcodeString = fromCode.getText().toString().trim();
                addBarcodeServer = new addBarcodeToTaskServer();
                addBarcodeServer.addBarcodeToTask(ShenCangAllInventoryTaskDetailsActivity.this,addBarcodeHandler,taskid,barcodeString);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling discards the scanned location so the next scan starts clean.
                fromCode.setText("");
                Tools.getFocus(fromCode);
            }
        });
    }

    // 盘点完成弹框
    private void inventoryCompleteDialog(String result,final boolean flag) {
        final AlertDialog dialog = new AlertDialog.Builder(ShenCangAllInventoryTaskDetailsActivity.this).create();
        dialog.setView(new EditText(ShenCangAllInventoryTaskDetailsActivity.this));
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.unpositiondialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window. findViewById(R.id.cancel);
        // Only the button texts and message differ from the add-location dialog; the layout and
        // ids are shared.
        submit.setText("盘点完成");
        cancel.setText("取  消");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When every row already has worknum equal to totalnum, confirming just leaves
                // with no server call.
                if (flag) { // 全部完成了
                    onBackPressed();
                } else {
                    // Otherwise the zero-fill request runs and inventoryZeroHandler decides from
                    // its reply whether to leave.
                    loadingDialog = Loading.alertDialogCenter(ShenCangAllInventoryTaskDetailsActivity.this);
                    inventoryZeroServer = new RequestGoodsQuantityToZerobyBarcodeServer();
                    inventoryZeroServer.toZeroTesks(ShenCangAllInventoryTaskDetailsActivity.this,inventoryZeroHandler,taskid,taskName,"");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps the field text and only puts focus back on it.
                dialog.dismiss();
                Tools.getFocus(fromCode);
            }
        });
    }
}
