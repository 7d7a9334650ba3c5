/*
 * Shows a paged list of inventory-count tasks loaded from a server and starts a count in one of
 * two ways: by tapping a task or by entering a goods barcode. Each server call reports back
 * through its own Handler. handler builds or extends the list and decides whether more pages can
 * load. detailHandler turns a tapped task's details into Taskdetail objects and opens the preview
 * screen. requestHandler filters the barcode lookup result and opens the confirm screen. taskList
 * and first carry the paging state between requests, and each count path stores an isNewTask flag
 * before its request is sent.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryByGoodsAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.InventoryTask;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.server.AllInventoryTaskDate;
import com.veltania.barandroid.server.AllInventoryTaskDetailsServer;
import com.veltania.barandroid.server.RequestAllInventoryTaskServer;
import com.veltania.barandroid.server.RequestBarcodebyCbarcodeServer;
import com.veltania.barandroid.xlistview.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 按商品盘点类型的任务列表，可通过列表或者输入商品条码去盘点
 */
public class InventoryByGoodsActivity extends Activity implements XListView.IXListViewListener {

    /**
     * ListView列表展示盘点单信息
     */
    private XListView listview;

    /**
     * Back button in the layout; its click is routed through onBackPressed.
     */
    private RelativeLayout back;

    /**
     * 此处是输入框，显示输入的条码
     */
    private EditText fromcode;

    /**
     * ListView需要绑定的适配器
     */
    private InventoryByGoodsAdapter adapter;

    /**
     * Centered loading dialog; handler removes it whenever any list response arrives.
     */
    private AlertDialog loadingDialog;

    /**
     * 需要加载的条目
     */
    private List<InventoryTask> taskList;

    /**
     * 请求盘点任务列表的服务
     */
    private RequestAllInventoryTaskServer server;

    /**
     * 请求传参的参数，即从第几条开始请求
     */
    private int first = 0;

    /**
     * Service that fetches the details of a tapped task; a new instance is made on each tap.
     */
    private AllInventoryTaskDetailsServer detailServer;

    /**
     * Sum of all amounts in the last barcode lookup result; zero means there is nothing to count.
     */
    private int allAmount = 0;

    /**
     * On-screen keyboard view; whether it is used depends on Constants.slipButtonStatus.
     */
    private KeyboardView keyboard;

    /**
     * Detail rows passed to the next screen; it holds either the converted task details or the
     * nonzero-amount rows from a barcode lookup.
     */
    private List<Taskdetail> taskDetailList;

    /**
     * Unfiltered rows from the last barcode lookup, kept to compute allAmount.
     */
    private List<Taskdetail> allTaskDetailList;

    /**
     * Service for the barcode lookup; a new instance is made for each Enter press with input.
     */
    private RequestBarcodebyCbarcodeServer requestServer;

    /**
     * 要传到下一个界面的商品条码集合
     */
    private List<String> barcodeList;

    /**
     * Root layout; tapping it hides both the soft keyboard and the custom keyboard.
     */
    private RelativeLayout mainLayout;

    /**
     * Becomes true on the first scroll state change and gates the soft-input toggle on the barcode
     * field.
     */
    private boolean firstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inventory_by_goods_activity);

        back = (RelativeLayout) findViewById(R.id.back);
        fromcode = (EditText) findViewById(R.id.fromcode);
        listview = (XListView) findViewById(R.id.ListView);

        //设置可加载
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        taskList = new ArrayList<InventoryTask>();
        // taskList is left null on purpose, because a null list tells handler that the next result
        // is a fresh first page needing a new adapter rather than rows to append.
        taskList = null;
        keyboard = (KeyboardView) findViewById(R.id.keyboard);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        loadingDialog = Loading.alertDialogCenter(InventoryByGoodsActivity.this);
        server = new RequestAllInventoryTaskServer();
        // Requests the first page of 15 tasks starting at offset first (0); the result arrives in
        // handler.
        server.findInventoryTask(this ,handler ,0,first,15,null);


        //返回按钮添加事件处理
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        //给listview添加监听事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap before any page has loaded does nothing.
                if (taskList != null) {
                    SharedUtil.putBoolean(InventoryByGoodsActivity.this, "isNewTask", false);
                    InventoryTask taskDetail = new InventoryTask();
                    // List positions are offset by one from taskList, so item position 1 maps to
                    // taskList.get(0).
                    taskDetail = taskList.get(position - 1);
                    detailServer = new AllInventoryTaskDetailsServer();
                    // Details are fetched by task name, and detailHandler receives the result.
                    detailServer.findBytaskName(InventoryByGoodsActivity.this, taskDetail.getTaskname(), detailHandler);
                }
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state counts, so after the first scroll the barcode field's
                // click toggles the soft input.
                firstIn = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //给扫描条码的输入框添加监听事件
        fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {
            @Override
            public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a lookup, so the matching key-up does not
                // send a second request.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //如果点了回车，判断输入框是否为空
                    if (TextUtils.isEmpty(fromcode.getText().toString())) {
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.toast_input_goodsbar1));
                    } else {
                        //标记为新建盘点任务
                        SharedUtil.putBoolean(InventoryByGoodsActivity.this, "isNewTask", true);
                        requestServer = new RequestBarcodebyCbarcodeServer();
                        //按商品条码盘点，直接新建盘点表
                        requestServer.getBarcodeInfo(InventoryByGoodsActivity.this, requestHandler, fromcode.getText().toString());
                    }
                }
                return false;
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the system soft keyboard for the window of the tapped layout, then hides
                // the custom keyboard too.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                keyboard.setVisibility(View.GONE);
            }
        });

        // With the flag on, touching the field shows the custom keyboard, and returning false lets
        // the touch still reach the field. With it off, the custom keyboard stays hidden and
        // clicks toggle the system one.
        if (Constants.slipButtonStatus) {
            fromcode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        } else {
            keyboard.setVisibility(View.GONE);
            fromcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (firstIn) {
                        InputMethodManager immm = (InputMethodManager)InventoryByGoodsActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        immm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }


    }

    /**
     * 返回按钮监听，跳转到主界面Activity
     */
    @Override
    public void onBackPressed() {
        // Instead of the default back behaviour, the main screen is started explicitly and this
        // activity is finished.
        Intent intent = new Intent(this, MainFuncActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resetting first to 0 and taskList to null makes the next result replace the list instead
        // of appending to it.
        first = 0;
        taskList = null;
        //执行获得数据的请求
        server.findInventoryTask(this , handler ,0,first, 15,null);

    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Asks for 15 more tasks from offset first, which handler set to the number of rows
        // already loaded.
        server.findInventoryTask(this , handler ,0,first, 15,null);
    }

    /**
     * 控制listview加载状态
     *
     * @param Loadmore 为真时可加载，否则加载完成
     */
    private void onLoad(boolean Loadmore) {
        listview.stopRefresh();
        listview.stopLoadMore();
        // The refresh label shows the current time of day, with a space on each side, such as "
        // 14:05:09 ".
        SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listview.setRefreshTime(str);
        // Loadmore decides whether the pull-up footer stays enabled for another page.
        listview.setPullLoadEnable(Loadmore);
    }

    /**
     * 消息处理机制，由于下拉刷新时需要请求服务器，耗时操作，故采用消息机制
     */
    private Handler handler = new MyHandler() {

        @Override
        public void Message(Message msg) {
            // The loading dialog is removed for every response, whatever its message code.
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                //从服务器那里得到数据，显示到listview
                case 19:
                    ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.toast_find_success));
                    // A null list marks a first page or a refresh: the received list becomes
                    // taskList and a new adapter is bound. Otherwise the rows are appended and the
                    // existing adapter is notified.
                    if (taskList == null) {
                        taskList = (List<InventoryTask>) msg.obj;
                        // 新建适配器
                        adapter = new InventoryByGoodsAdapter(InventoryByGoodsActivity.this, taskList);
                        // 绑定适配器
                        listview.setAdapter(adapter);
                    } else {
                        ArrayList<InventoryTask> list = (ArrayList<InventoryTask>) msg.obj;
                        Iterator<InventoryTask> msgIterator = list.iterator();
                        while(msgIterator.hasNext()) {
                            InventoryTask add_task = new InventoryTask();
                            add_task = msgIterator.next();
                            taskList.add(add_task);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (taskList != null) {
                        //赋值给传参参数，即从第几条开始请求
                        first = taskList.size();
                    }
                    //根据已加载的条数判断是否还可以继续加载
                    if (first >= 15) {
                        onLoad(true);
                    } else {
                        onLoad(false);
                    }
                    break;
                //请求没有数据，显示加载完毕
                case 16:
                    // No more rows were returned, so loading more is turned off.
                    onLoad(false);
                    ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.all_loaded));
                    break;
                //接收失败，显示错误
                case 3:
                    // With no message object a network hint is shown; otherwise the object's text
                    // is shown. Both indicators are stopped so the list does not stay in a loading
                    // state.
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, msg.obj.toString());
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    break;
                default:
                    // Any other code only stops the refresh and load-more indicators.
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    break;
            }
        }
    };

    private Handler detailHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 19:
                    //如果返回数据，则调到另一个界面展示盘点表详情
                    ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.toast_find_success));
                    // The SOAP rows are converted into Taskdetail objects and sent to the preview
                    // screen with fromListview set, which marks them as opened from the list
                    // rather than from a barcode.
                    List<SoapObject> detailsList = (List<SoapObject>) msg.obj;
                    AllInventoryTaskDate DetailTaskDate = new AllInventoryTaskDate();
                    taskDetailList = DetailTaskDate.getListTask(detailsList);
                    Intent intent = new Intent(InventoryByGoodsActivity.this, InventoryByGoodsDetailPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskdetail", (Serializable) taskDetailList);
                    intent.putExtras(bundle);
                    intent.putExtra("fromListview", true);
                    // The barcode field is cleared before the preview screen opens.
                    fromcode.setText("");
                    startActivity(intent);
                    break;
                case 21:
                    // The server's message object is shown as text.
                    ToastUtil.toastCenter(InventoryByGoodsActivity.this, msg.obj.toString());
                    break;
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, msg.obj.toString());
                default:
                    break;
            }
        }
    };


    private Handler requestHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    // Rows whose amount is "0" are dropped, but every row's amount is added to
                    // allAmount. For example, amounts "0", "3" and "2" keep two rows and give
                    // allAmount 5. Integer.parseInt throws if an amount is not numeric.
                    taskDetailList = new ArrayList<Taskdetail>();
                    allTaskDetailList = (List<Taskdetail>) msg.obj;
                    allAmount = 0;
                    for (int i = 0; i < allTaskDetailList.size(); i++) {
                        if (!"0".equals(allTaskDetailList.get(i).getAmount())) {
                            taskDetailList.add(allTaskDetailList.get(i));
                        }
                        allAmount += Integer.parseInt(allTaskDetailList.get(i).getAmount());
                    }
                    //赋值给 barcodeList, 商品条码
                    barcodeList = new ArrayList<String>();
                    Taskdetail detail = new Taskdetail();
                    for (int i = 0; i < taskDetailList.size(); i++) {
                        detail = taskDetailList.get(i);
                        detail.setIspdadd("0");
                        if (!barcodeList.contains(detail.getBarcode())) {
                            barcodeList.add(detail.getBarcode());
                        }
                    }
                    // A total of zero shows a notice and clears the field without leaving the
                    // screen. Otherwise the confirm screen gets the barcode list, the kept rows
                    // and the entered code.
                    if (allAmount == 0) {
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.ibg_1));
                        fromcode.setText("");
                    } else {
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.toast_find_success));
                        Intent intent = new Intent(InventoryByGoodsActivity.this, InventoryByGoodsConfirmActivity.class);
                        intent.putStringArrayListExtra("barcodeList", (ArrayList<String>) barcodeList);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("taskdetail", (Serializable) taskDetailList);
                        intent.putExtras(bundle);
                        // The entered code must be read before the field is cleared on the next
                        // line, or an empty string would be passed.
                        intent.putExtra("cbarcode", fromcode.getText().toString());
                        fromcode.setText("");
                        startActivity(intent);
                    }

                    break;
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(InventoryByGoodsActivity.this, msg.obj.toString());
                        // The field is cleared only when the server sent a message, and focus then
                        // returns to it in both cases so another code can be entered.
                        fromcode.setText("");
                    }
                    //显示光标
                    Tools.getFocus(fromcode);
                    break;
                case 21:
                    // The message object is cast to String, so this branch expects text from the
                    // server.
                    ToastUtil.toastCenter(InventoryByGoodsActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };


}
