/*
 * Runs the stock count for one storage location: a scanned barcode is looked up, the rows found
 * are listed, and the user confirms adding a new count record and picks one goods entry, which
 * opens an add screen whose result replaces the list. On submit every row needs a counted
 * quantity; then rows with new attributes are saved, otherwise unsaved device-added goods,
 * otherwise the list is completed directly, and an attribute save is followed by completion. Each
 * server call answers through its own Handler with message codes, 19 for success, 3 and 21 for
 * failures and 528 for partial completion. The taskdetail list is shared by the adapter, the
 * dialogs and every handler, which change it in place and then refresh the adapter. The loading
 * dialog kept in alertDialog is opened when a request starts and dismissed by the handler that
 * receives the answer.
 */
package com.veltania.barandroid.activity;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryTaskAdapter;
import com.veltania.barandroid.adapter.NewgoodsAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.model.Taskdid_attr;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CompleteInventoryTaskServer;
import com.veltania.barandroid.server.RequestGoodsNamebyCbarcodeServer;
import com.veltania.barandroid.server.SaveAttributeServer;

import java.util.ArrayList;
import java.util.HashMap;

public class AllInventoryTaskNewLocationActivity extends Activity {

    private ListView listView;
    private Button submit;
    private EditText fromcode;
    private RelativeLayout previewList;
    private RelativeLayout back;
    private RequestGoodsNamebyCbarcodeServer server;
    private SaveAttributeServer saveServer;
    private CompleteInventoryTaskServer completeServer;
    /**
     * Rows for the current barcode, first set by the lookup handler; the same list object backs
     * the adapter, so in-place changes show after notifyDataSetChanged.
     */
    private ArrayList<Taskdetail> taskdetail;
    private String barcode;
    /**
     * Taken from the launching intent and written into the first looked-up row's barcode field;
     * null when the extra was not passed.
     */
    private String locationInfo;   //货位信息
    private String taskname;           //盘点任务名称
    /**
     * Rebuilt on each submit by checkNewAttr; saveHandler treats the ids the server returns as
     * positions in this list.
     */
    private ArrayList<Taskdetail> save_attr;   //新属性
    /**
     * Rebuilt on each submit; saveGoodsHandler uses only its first element.
     */
    private ArrayList<Taskdetail> save_newgoods;   //新商品
    /**
     * Reused for every request, so each handler dismisses whichever loading dialog was shown last.
     */
    private AlertDialog alertDialog;       //Loading框
    /**
     * Goods picker from addTask; dismissed when the add screen returns result code 3.
     */
    private AlertDialog deatilDialog;
    private InventoryTaskAdapter adapter;
    private AlertDialog addInventoryDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inventory_task_detail);
        submit = (Button) findViewById(R.id.next_no);
        previewList = (RelativeLayout) findViewById(R.id.previewlist);
        back = (RelativeLayout) findViewById(R.id.back_to);
        fromcode = (EditText) findViewById(R.id.goodcode_edit);
        listView = (ListView) findViewById(R.id.task_list);
        submit.setText(getString(R.string.next_whitem));  //下一货位
        previewList.setVisibility(View.INVISIBLE);
        locationInfo = getIntent().getStringExtra("locationInfo");
        taskname = getIntent().getStringExtra("taskname");
        fromcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of Enter starts a lookup, so a single key press does not
                // send the request twice; returning false lets the field still handle the key
                // itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (TextUtils.isEmpty(fromcode.getText().toString())) {

                        ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.enter_whitem));  //提示输入商品条码
                        return false;
                    }
                    listView.setVisibility(View.VISIBLE);
                    barcode = fromcode.getText().toString().trim();
                    server = new RequestGoodsNamebyCbarcodeServer();
                    // The answer arrives in handler, which dismisses the loading dialog opened on
                    // the next line and fills the list.
                    server.findgoods(AllInventoryTaskNewLocationActivity.this, handler, barcode);   //获取所有数据
                    alertDialog = Loading.alertDialogCenter(AllInventoryTaskNewLocationActivity.this);
                    return false;
                }

                return false;

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Nothing can be submitted until a lookup has filled the list.
                if (taskdetail == null || taskdetail.size() == 0 || taskdetail == null)
                    return;
                // The rows are read back from the adapter so that quantities entered in the list
                // are the ones checked and sent.
                taskdetail = adapter.getData();
                boolean f = true;
                for (Taskdetail t_p : taskdetail) {    //检查每一个实盘数量
                    // The first row with an empty counted quantity stops the submit with a prompt;
                    // with three rows where the second is empty, the loop breaks there and nothing
                    // is sent.
                    if (t_p.getDoneamount().equals("")) {
                        f = false;
                        ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.enter_inventory_amount));  //提示输入盘点数量
                        break;
                    }
                }
                if (f) {
                    // Starts the save chain, which ends in a completion request.
                    checkNewAttr(taskdetail);     //判断是否有新属性
                }
            }
        });

    }

    // 点击返回
    @Override
    public void onBackPressed() {
        // Closes the screen without setting a result.
        finish();
    }

    /**
     * Shows the question built by the lookup handler; Add opens the goods picker for the current
     * list, and cancel discards the looked-up rows through CleanData. The dialog cannot be
     * cancelled, so one of the two buttons must be pressed.
     */
    private void addInventory(String result) {

        addInventoryDialog = new AlertDialog.Builder(this).create();
        addInventoryDialog.setView(new EditText(this));
        addInventoryDialog.setCancelable(false);
        addInventoryDialog.show();

        Window window = addInventoryDialog.getWindow();
        // The custom layout replaces the dialog content; it is set after show() because the dialog
        // window is only filled once it is shown.
        window.setContentView(R.layout.unpositiondialog);
        final Button submit = (Button) window.findViewById(R.id.submit);
        final Button cancel = (Button) window.findViewById(R.id.cancel);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);
        submit.setText(R.string.add);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addInventoryDialog.dismiss();
                fromcode.setText("");
                fromcode.setFocusable(true);
                fromcode.setFocusableInTouchMode(true);
                fromcode.requestFocus();
                // Passes the shared list, so the picker shows the same rows as the main list.
                addTask(taskdetail);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanData();
                addInventoryDialog.dismiss();
            }
        });


    }


    /**
     * Opens a full-width picker listing the given rows; tapping one starts NewGoodsAddActivity
     * with that row, and the returned row is handled in onActivityResult, which also closes this
     * dialog.
     */
    private void addTask(final ArrayList<Taskdetail> task_list_) {

        final ArrayList<Taskdetail> task_2 = task_list_;
        deatilDialog = new AlertDialog.Builder(this).create();
        // Shown before the window is customised, for the same reason as in addInventory.
        deatilDialog.show();
        deatilDialog.setCancelable(false);
        Window window = deatilDialog.getWindow();
        window.setContentView(R.layout.dialog_xinzeng);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;  //  不透明
        lp.dimAmount = 0.4f; //   Dim behind,后面变黑
        lp.width = WindowManager.LayoutParams.FILL_PARENT;  //设置dialog的宽度为当前手机的宽度
        window.setAttributes(lp);
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);   //选择1个商品添加
        ListView clientlist = (ListView) window.findViewById(R.id.clientlist);
        final TextView tv_dialog = (TextView) window.findViewById(R.id.tv_dialog);
        // With more than one row the header names the barcode of the first row; called from
        // addInventory, task_list_ and taskdetail are the same list.
        if (taskdetail.size() > 1) {
            tv_number.setText(getString(R.string.cbarcode) + task_2.get(0).getCbarcode() + getString(R.string.select_one_add));  //cbarcode清单外条码
        } else {
            tv_number.setText(R.string.please_select_one_add);
        }
        NewgoodsAdapter newgoodsadapter = new NewgoodsAdapter(this, task_list_);
        clientlist.setAdapter(newgoodsadapter);
        tv_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deatilDialog.dismiss();
                CleanData();   //点击取消，无数据
            }
        });
        clientlist.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions in the picker index task_2, the list the adapter was built from.
                Taskdetail newtaskdetail = task_2.get(position);
                Intent intent = new Intent(AllInventoryTaskNewLocationActivity.this, NewGoodsAddActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("newtaskdetail", newtaskdetail);
                intent.putExtras(bundle);
                // The add screen is started with request code 3, but onActivityResult chooses its
                // branch by result code only.
                startActivityForResult(intent, 3);
            }
        });
    }

    // 检查是否有新属性
    private void checkNewAttr(ArrayList<Taskdetail> c_task) {
        // Splits the rows into attribute saves and device-added goods, each stamped with the first
        // row's task name and id; a row can land in both lists. Only one request goes out:
        // attributes win, so with two new-attribute rows and one new goods row only the attribute
        // save is sent, and saveHandler then completes the whole list.
        alertDialog = Loading.alertDialogCenter(this);
        save_attr = new ArrayList<Taskdetail>();
        save_newgoods = new ArrayList<Taskdetail>();
        for (Taskdetail t1 : c_task) {
            if (t1.isAttr_new()) {   //判断是否有新属性
                t1.setTaskname(c_task.get(0).getTaskname());
                t1.setTaskid(c_task.get(0).getTaskid());
                save_attr.add(t1);
            }

            // Device-added goods carry ispdadd "1"; those already finished were saved before and
            // are skipped.
            if (t1.getIspdadd().equals("1") && !t1.getFinish()) {  //已经传入的新商品ispdadd=1
                t1.setTaskname(c_task.get(0).getTaskname());
                t1.setTaskid(c_task.get(0).getTaskid());
                save_newgoods.add(t1);
            }
        }
        System.out.println("taskname为" + taskname);
        System.out.println("save_attr为" + save_attr.size());
        System.out.println("save_newgoods为" + save_newgoods.size());
        // 新属性不为空时，上传新属性
        if (!save_attr.isEmpty()) {
            // Only the first row sent takes the task name from the intent, replacing the first
            // row's name copied in the loop.
            save_attr.get(0).setTaskname(taskname);
            saveServer = new SaveAttributeServer();
            saveServer.saveAttribute(this, saveHandler, save_attr);
            System.out.println("进入save_attr");


        } else if (!save_newgoods.isEmpty()) {   //上传新商品

            save_newgoods.get(0).setTaskname(taskname);
            saveServer = new SaveAttributeServer();
            saveServer.saveAttribute(this, saveGoodsHandler, save_newgoods);
            System.out.println("进入save_newgoods");

        } else {
            // With nothing new to save, the whole list goes straight to completion.
            completeServer = new CompleteInventoryTaskServer();
            completeServer.completeTesks(this, completeHandler, taskdetail);
            System.out.println("进入completeServer");
        }
    }

    // 清除数据
    private void CleanData() {
        // Any exception while resetting is caught and reported with a toast instead of closing the
        // screen.
        try {
            if (taskdetail != null || taskdetail.isEmpty()) {
                taskdetail.clear();
                listView.setAdapter(null);
            }
            // The list is emptied in place and the adapter is set again so the list view shows no
            // rows.
            if (taskdetail != null) {
                taskdetail.clear();
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
            // On the emptied list check_End finds no unfinished rows and returns true, so the
            // button reads next location.
            if (check_End(taskdetail)) {
                submit.setText(R.string.next_whitem);  //下一货位
            } else {
                submit.setText(R.string.next_goods);
            }
            // The field is refocused 200 ms later on the main thread, so the scanner input lands
            // in the barcode field again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fromcode.setText("");
                    fromcode.setFocusable(true);
                    fromcode.setFocusableInTouchMode(true);
                    fromcode.requestFocus();
                }
            }, 200);
        } catch (Exception e) {
            ToastUtil.toastCenter(this, getString(R.string.clear_data_exception));
            e.printStackTrace();
        }
    }
    //货位下一品判断：1、全部实盘完毕，且无清单外商品——>下一货位；2、未全部实盘——->下一条形码；3、全部实盘完毕，且有清单外商品——>下一货位条形码

    private Boolean check_End(ArrayList<Taskdetail> task_bar2) {

        int i = 0;
        String cbarcode_ = null;
        for (int t = 0; t < task_bar2.size(); t++) {
            if (!task_bar2.get(t).getFinish()) {
                if (cbarcode_ == null) {
                    cbarcode_ = task_bar2.get(t).getCbarcode();
                    i++;
                } else {
                    if (!cbarcode_.equals(task_bar2.get(t).getCbarcode())) {
                        i++;
                        break;
                    }
                }
            }
        }
        System.out.println("" + i);
        if (i >= 2) {
            return false;
        } else if (i == 1) {
            if (taskdetail.isEmpty()) {
                return true;
            } else {
                if (taskdetail.get(0).getFinish()) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }

    }

    /**
     * Receives the barcode lookup; 19 carries the rows found, 3 means nothing was found and 21
     * carries an error text from the server.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            alertDialog.dismiss();
            switch (msg.what) {
                case 19:   //正常数据

                    taskdetail = (ArrayList<Taskdetail>) msg.obj;      //得到商品条码找到的所有商品

                    // The location is kept on the first row only.
                    taskdetail.get(0).setBarcode(locationInfo);
                    adapter = new InventoryTaskAdapter(AllInventoryTaskNewLocationActivity.this, taskdetail, listView);  //主界面的显示
                    listView.setAdapter(adapter);
                    // The question reads the scanned text before the next line clears the field.
                    addInventory(getString(R.string.goods) + fromcode.getText().toString() + getString(R.string.at_whitem) + locationInfo + getString(R.string.is_new_inventory_recored));
                    fromcode.setText("");

                    break;
                // Not found: the field is cleared and refocused so the user can scan again.
                case 3:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromcode.setText("");
                            fromcode.setFocusable(true);
                            fromcode.setFocusableInTouchMode(true);
                            fromcode.requestFocus();
                        }
                    }, 200);
                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.re_enter));  //未查找到，请重新输入
                    break;
                case 21:   //e错误记录接收异常

                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, (String) msg.obj);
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
     * Receives the attribute save; on success each saved row takes the returned taskdid and is
     * marked finished and device-added, then the whole list is sent for completion.
     */
    private Handler saveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            alertDialog.dismiss();
            switch (msg.what) {

                case 19:
                    ArrayList<Taskdid_attr> back_attr = (ArrayList<Taskdid_attr>) msg.obj;

                    for (int i = 0; i < save_attr.size(); i++) {
                        for (int j = 0; j < back_attr.size(); j++) {
                            // A returned entry belongs to the row whose position in save_attr
                            // equals its id; for example id 1 updates save_attr[1].
                            if (back_attr.get(j).getId() == i) {
                                save_attr.get(i).setTaskdid(back_attr.get(j).getTaskdid());   //将返回的taskdid传给saveattr
                                save_attr.get(i).setAttr_new(false);
                                save_attr.get(i).setFinish(true);
                                save_attr.get(i).setIspdadd("1");
                            }
                        }
                        // A saved attribute row not already in the list is appended with id set to
                        // the list size before adding, so ids stay equal to the list positions,
                        // e.g. a list of 4 gets id 4 at index 4.
                        if (!taskdetail.contains(save_attr.get(i))) {
                            save_attr.get(i).setId(taskdetail.size());
                            taskdetail.add(save_attr.get(i));  //taskdetail
                        }
                    }
                    // Rows changed in place are redrawn before the completion request goes out.
                    adapter.notifyDataSetChanged();  //刷新adapter
                    // 提交完成盘点
                    completeServer = new CompleteInventoryTaskServer();
                    completeServer.completeTesks(AllInventoryTaskNewLocationActivity.this, completeHandler, taskdetail);
                    break;
                case 3:

                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, (String) msg.obj);
                    break;
                case 21:

                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.server_excetion));
                    break;
            }

        }
    };
    /**
     * Receives the new goods save; unlike the other handlers it dismisses the loading dialog
     * inside each case.
     */
    private Handler saveGoodsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 19:
                    ArrayList<Taskdid_attr> back_attr = (ArrayList<Taskdid_attr>) msg.obj;

                    // Only the first returned taskdid and the first new goods row are used.
                    save_newgoods.get(0).setTaskdid(back_attr.get(0).getTaskdid());   //将返回的taskdid传给save_newgoods

                    save_newgoods.get(0).setAttr_new(false);
                    save_newgoods.get(0).setFinish(true);
                    save_newgoods.get(0).setIspdadd("1");
                    // The row is numbered with the list size before it is appended, so with three
                    // rows it gets id 3.
                    save_newgoods.get(0).setId(taskdetail.size());
                    taskdetail.add(save_newgoods.get(0));  //taskdetail

                    // Resets the list, the screen and the focus, and the list is then hidden until
                    // the next scan shows it again.
                    CleanData();
                    listView.setVisibility(View.GONE);
                    alertDialog.dismiss();

                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.whitem_save_success));  //货位保存结束
                    if (check_End(taskdetail)) {
                        submit.setText(R.string.next_whitem);  //下一货位
                    } else {
                        submit.setText(R.string.next_goods);
                    }
                    break;
                case 3:
                    alertDialog.dismiss();
                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, (String) msg.obj);
                    break;
                case 21:
                    alertDialog.dismiss();
                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.server_excetion));
                    break;
            }

        }
    };
    /**
     * Receives the completion request; 528 is a partial success, 19 a full success, and 3 and 21
     * failures with an optional server message.
     */
    private Handler completeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            alertDialog.dismiss();
            switch (msg.what) {
                // On partial success the server's map keys are decimal indices into taskdetail;
                // each acknowledged row is marked finished, renumbered to the current list size
                // and a copy appended, then only unfinished rows are kept. Non-numeric keys such
                // as the result message are skipped.
                case 528:   // 部分提交成功
                    HashMap<String, String> taskdid_map = new HashMap<String, String>();
                    taskdid_map = (HashMap<String, String>) msg.obj;
                    for (String id : taskdid_map.keySet()) {
                        if (!TextUtils.isDigitsOnly(id)) continue;
                        // Each numeric key must be a valid index into the current list.
                        int id_ = Integer.valueOf(id);
                        taskdetail.get(id_).setFinish(true);
                        taskdetail.get(id_).setTaskdid(taskdid_map.get(id));
                        taskdetail.get(id_).setId(taskdetail.size());
                        taskdetail.add(newTaskdetail(taskdetail.get(id_)));

                    }

                    ArrayList<Taskdetail> task_p_part = new ArrayList<Taskdetail>();
                    for (Taskdetail task_f : taskdetail) {
                        if (!task_f.getFinish()) {
                            task_p_part.add(task_f);
                        }
                    }
                    // taskdetail is refilled in place, so the adapter keeps showing the same list.
                    taskdetail.clear();
                    taskdetail.addAll(task_p_part);
                    adapter.notifyDataSetChanged();  //刷新adapter
                    // The map also carries the server's text under resultMessage_rm, which is
                    // shown to the user.
                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, taskdid_map.get("resultMessage_rm"));
                    break;
                case 19:   // 提交成功

                    HashMap<String, String> taskdid_map_ = new HashMap<String, String>();
                    taskdid_map_ = (HashMap<String, String>) msg.obj;
                    // Iterates a copy because the body removes and appends rows in taskdetail,
                    // which would break iteration over the list itself.
                    for (Taskdetail t_f : new ArrayList<Taskdetail>(taskdetail)) {
                        for (int i = 0; i < taskdetail.size(); i++) {
                            // Each row whose id matches is marked finished and moved to the end of
                            // the list; t_f is the same object as the list entry, so the flag
                            // shows in the list.
                            if (taskdetail.get(i).getId() == t_f.getId()) {
                                t_f.setFinish(true);
                                taskdetail.remove(i);
                                taskdetail.add(t_f);
                            }
                        }
                    }

                    // taskFinish is true when no unfinished row remains, including for an empty
                    // list.
                    if (taskFinish(taskdetail)) {
                        // The server's taskstatus decides whether to leave; with status "3" the
                        // screen stays open with no message.
                        if (!taskdid_map_.get("taskstatus").equals("3")) {
                            ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.inventory_success_next_whitem));
                            onBackPressed(); //返回盘点页面
                        }
                    } else {
                        // Some rows are still unfinished: the screen is reset for the next scan
                        // and the list emptied.
                        CleanData();
                        taskdetail.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.inventory_success));
                    }
                    break;

                case 3:

                    // Without a server message a generic failure prompt asks the user to submit
                    // again.
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, getString(R.string.Inventory_failure));  //盘点失败，请重新提交
                        break;
                    }
                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, msg.obj.toString());
                    break;

                case 21:   //e错误记录接收异常

                    // Here the handler expects the server to send an error text.
                    ToastUtil.toastCenter(AllInventoryTaskNewLocationActivity.this, msg.obj.toString());
                    break;
            }


        }
    };

    // 判断盘点任务是否完成
    private boolean taskFinish(ArrayList<Taskdetail> taskdetail) {
        boolean z = true;
        for (Taskdetail task_ : taskdetail) {
            if (task_.getFinish() == false) {
                z = false;
                break;
            }
        }
        return z;
    }

    /**
     * Copies the given row field by field into a new object, so the appended copy does not share
     * state with the original; the id copied is the one already renumbered by the caller.
     */
    private Taskdetail newTaskdetail(Taskdetail to) {
        Taskdetail from = new Taskdetail();
        from.setAmount(to.getAmount());
        from.setAttr1(to.getAttr1());
        from.setAttr2(to.getAttr2());
        from.setAttr3(to.getAttr3());
        from.setAttr4(to.getAttr4());
        from.setAttr5(to.getAttr5());
        from.setAttr6(to.getAttr6());
        from.setAttr7(to.getAttr7());
        from.setAttr8(to.getAttr8());
        from.setBarcode(to.getBarcode());
        from.setCbarcode(to.getCbarcode());
        from.setClientname(to.getClientname());
        from.setDoneamount(to.getDoneamount());
        from.setFinish(to.getFinish());
        from.setGoodsid(to.getGoodsid());
        from.setGoodsname(to.getGoodsname());
        from.setId(to.getId());
        from.setIspdadd(to.getIspdadd());
        from.setOuterid(to.getOuterid());
        from.setPropname(to.getPropname());
        from.setStockstatus(to.getStockstatus());
        from.setTaskdid(to.getTaskdid());
        from.setTaskid(to.getTaskid());
        from.setTaskname(to.getTaskname());
        from.setUnit(to.getUnit());
        from.setStockinfoid(to.getStockinfoid());
        // The client id is copied only when it is not empty; otherwise the copy keeps the value a
        // new Taskdetail starts with.
        if (!TextUtils.isEmpty(to.getClientid())) {

            from.setClientid(to.getClientid());

        }
        return from;
    }

    // 添加返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Taskdetail newAttributeInfo;
        switch (resultCode) {
            // Edit: edit_p arrives as a decimal string and the returned row replaces the row at
            // that position.
            case 2:   //编辑
                newAttributeInfo = (Taskdetail) data.getSerializableExtra("newAttribute");
                int edit_p = Integer.valueOf(data.getStringExtra("edit_p"));
                taskdetail.remove(edit_p);
                taskdetail.add(edit_p, newAttributeInfo);
                adapter.notifyDataSetChanged();

                ToastUtil.toastCenter(this, getString(R.string.update_success));
                break;
            // Result code -1 equals RESULT_OK; the returned row is appended to the list.
            case -1:  // 添加
                newAttributeInfo = (Taskdetail) data.getSerializableExtra("newAttribute");
                taskdetail.add(newAttributeInfo);
                adapter.notifyDataSetChanged();

                ToastUtil.toastCenter(this, getString(R.string.save_local_success));
                break;
            // A row returned from the goods add screen replaces the whole list and gets a fresh
            // adapter; the picker dialog is closed if it was opened.
            case 3:  //  新商品返回
                Taskdetail newtaskdetail = (Taskdetail) data.getSerializableExtra("newtaskdetail");
                taskdetail.clear();
                taskdetail.add(newtaskdetail);
                adapter = new InventoryTaskAdapter(AllInventoryTaskNewLocationActivity.this, taskdetail, listView);
                listView.setAdapter(adapter);
                ToastUtil.toastCenter(this, getString(R.string.save_local_success));
                if (deatilDialog != null) deatilDialog.dismiss();
                break;

        }
    }
}
