/*
 * Drives a goods-receipt entry screen that lists pending inbound orders page by page, lets the
 * user filter them by client through a drop-down popup, and opens an order's detail from a typed
 * or scanned order code. onCreate wipes stored preferences, asks for the client list and the first
 * page, and three handlers then fill the popup, the paged list or the search result. The paging
 * offset start, the paged rows instocks_m, the search rows instocks_m1 and clientID are shared by
 * the scroll callbacks, the handlers and the click listeners. Picking a row, or a search whose
 * reply has a clientid and a total of one or less, writes the clientid and fromcode through
 * SharedUtil and then redirects to GoodsReceiptfindActivity.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.ListReceipttable_Adapter;
import com.veltania.barandroid.adapter.TabUserAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Client;
import com.veltania.barandroid.model.Instocks;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;
import com.veltania.barandroid.server.RequestClientInfoServer;
import com.veltania.barandroid.server.RequestInstockDetailServer;
import com.veltania.barandroid.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 收货入口界面
 */
public class GoodsReceiptMainActivity extends Activity implements XListView.IXListViewListener {
    private RelativeLayout back_to;
    private EditText receiptcode_edit;
    /**
     * Paged list with pull-to-refresh and load-more; this activity receives both callbacks through
     * IXListViewListener.
     */
    private XListView list_receipttable;

    private TextView selectUser;//选择用户名
    private ListView listTab;

    /**
     * Offset of the page requested next; it is reset to 0 on refresh and on a client choice,
     * advanced by limit on load-more, and read by handle_instocks to decide whether to clear the
     * rows already shown.
     */
    private int start = 0;// 指定起始位置
    /**
     * The request calls here pass only start. This value is used just to step the offset and to
     * judge, from a reply's size, whether more pages remain.
     */
    private int limit = 15;// 指定页面显示的记录条数
    /**
     * Rows of the paged listing, filled by handle_instocks. On a first-page "no pending orders"
     * reply it is replaced by a new empty list.
     */
    private ArrayList<Instocks> instocks_m = new ArrayList<Instocks>();
    /**
     * Rows from an order-code search. While it is non-empty, item clicks index into it instead of
     * instocks_m, and handle_instocks empties it again on every successful page.
     */
    private ArrayList<Instocks> instocks_m1 = new ArrayList<Instocks>();
    private ListReceipttable_Adapter instocks_adapter = null;

    /**
     * Either "all" or the cid of the client picked in the popup; selectInfo sends it with every
     * refresh and load-more.
     */
    private String clientID;//发起请求时要用到的ClientId
    private String userName = "全部";//默认

    private LinearLayout mainLayout;
    private KeyboardView keyboard;
    private PopupWindow popupWindow;
    private LayoutInflater mInflater;
    private RequestInstockDetailServer serverRID;
    private RequestClientInfoServer reqUserInfoserver;
    /**
     * fromcode of the first order in the last search reply, or "" when the reply listed none; it
     * is stored before the direct redirect.
     */
    private String fromcode_data;
    private AlertDialog loadingDialog;//加载数据时显示的进度对话框
    private long lastClickTime;
    private long lastClickId;
    /**
     * Stays null until reqUserInfoHandler parses the client reply, so taps in the popup list are
     * ignored until then.
     */
    private List<Client> clientList;
    private JsonBaseServer jsonServer;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goods_receipt_main);
        // 将activity加入list，方便退出时finish 装入Activity收集器
        ExitApplication.getInstance().addActivity(this);
        mInflater = LayoutInflater.from(this);
        // The popup's content is inflated once here; its list is later sized and shown under the
        // selectUser label.
        View contentView = mInflater.inflate(R.layout.popwindow_user, null);//将弹出窗口的布局填充
        listTab = (ListView) contentView.findViewById(R.id.listview_tab);
        listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));

        //初始化popupWindow(布局,宽度,高度)
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable set together with setFocusable(true) lets the popup close on an
        // outside touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景图片
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

        // reqUserInfoHandler dismisses this dialog whenever a client-list reply arrives, whatever
        // its outcome.
        loadingDialog = Loading.alertDialogCenter(this);
        reqUserInfoserver = new RequestClientInfoServer();
        // Asynchronous request for the client list; its reply reaches reqUserInfoHandler and fills
        // the popup.
        reqUserInfoserver.RequestAllClientInfo(this, reqUserInfoHandler, "0", "100");
        // The stored preferences are wiped before any view or request uses them.
        initData();
        initView();
        // Must run after initView, because it attaches listeners to back_to, mainLayout and
        // receiptcode_edit and toggles keyboard, all of which initView assigns.
        initMainBtns();
        serverRID = new RequestInstockDetailServer();
        // The first page is fetched unfiltered with requestInstock at offset 0, and clientID is
        // set to "all" so later refreshes through selectInfo ask for the same set.
        clientID = "all";//手动传参发起请求
        serverRID.requestInstock(this, handle_instocks, start, getString(R.string.all_instock_type));
    }

    /**
     * 初始化视图
     */
    private void initView() {
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        receiptcode_edit = (EditText) findViewById(R.id.receiptcode_edit);
        selectUser = (TextView) findViewById(R.id.selectUser);
        // On Enter, a non-empty code is sent as JSON with the warehouse id to the instock query on
        // the configured host and port, and the reply goes to handle. Returning false leaves the
        // key event unconsumed, and empty input sends nothing.
        receiptcode_edit.setOnKeyListener(new OnSingleKeyEnterListener() {
            @Override
            public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
                String fromcode = receiptcode_edit.getText().toString();
                if (!fromcode.isEmpty()) {
                    //请求服务器
                    //初始访问数据
                    JSONObject json = HttpTool.createRequest(GoodsReceiptMainActivity.this);
                    JSONObject data = new JSONObject();
                    data.put("fromcode", fromcode);
                    data.put("warehouseid", LoginSetInfoUtil.getSharedP(GoodsReceiptMainActivity.this, "warehouseid"));
                    json.put("data", data.toString());
                    // The URL is built from the stored IP and port on every search, so a changed
                    // setting takes effect at the next Enter.
                    String url = "http://" + LoginSetInfoUtil.getIp(GoodsReceiptMainActivity.this) + ":" + LoginSetInfoUtil.getPort(GoodsReceiptMainActivity.this)
                            + "/wms/instock/queryDshInstockInfo";
                    jsonServer = new JsonBaseServer();
                    jsonServer.call(GoodsReceiptMainActivity.this, handle, json.toJSONString(), url, new CallBackForServer());
                }
                return false;
            }
        });
        list_receipttable = (XListView) findViewById(R.id.list_receipttable);
        list_receipttable.setXListViewListener(this);
        // 如果不需要下拉刷新功能，则setPullRefreshEnable(false);
        list_receipttable.setPullRefreshEnable(true);
        list_receipttable.setPullLoadEnable(true);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);
        selectUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置tab的大小
                int tabWidth = selectUser.getWidth();
                int tabHeigh = selectUser.getHeight();
                ViewGroup.LayoutParams params = listTab.getLayoutParams();
                params.width = tabWidth;
                params.height = tabHeigh * 6 + 5;
                listTab.setLayoutParams(params);
                popupWindow.showAsDropDown(selectUser);
            }
        });
        listTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clientList != null) {//点击条目时，给全局变量赋值
                    selectUser.setText(clientList.get(position).getCname());
                    clientID = clientList.get(position).getCid();
                    // The entry whose name is "全部" is sent as "all" instead of its own cid.
                    userName = selectUser.getText().toString();
                    if (userName.equals("全部")) {
                        clientID = "all";//全局变量赋值
                    }
                    System.out.println("当前选中的用户名称对应的clientID为：" + clientID);
                    // A new server object is made for each choice, and the reply goes to
                    // handle_instocks like any other page.
                    serverRID = new RequestInstockDetailServer();
                    // The filter request starts again from offset 0, so picking a user always asks
                    // for the first page of the new filter.
                    start = 0;
                    serverRID.requestInstockByUserName(GoodsReceiptMainActivity.this, handle_instocks, start, getString(R.string.all_instock_type), clientID);
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 清除本地存储信息
     */
    private void initData() {
        // Each creation of this screen empties the "BarandroidInfo" preferences with a synchronous
        // commit and then calls SharedUtil.clearAllData.
        SharedPreferences preferences = getSharedPreferences("BarandroidInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().commit();
        SharedUtil.clearAllData(this);//清除本地缓存数据
    }

    /**
     * 绑定各种事件
     */
    private void initMainBtns() {
        // The on-screen back control and the hardware back key both call the same redirect to
        // MainFuncActivity with the same flag.
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(GoodsReceiptMainActivity.this, MainFuncActivity.class, true);
            }
        });
        // 主界面布局监听，隐藏键盘
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // 隐藏键盘
                keyboard.setVisibility(View.GONE);
            }
        });
        // The flag is read once at setup. When it is true, touching the code field shows the
        // custom keyboard; otherwise the custom keyboard starts hidden and nothing here shows it.
        if (Constants.slipButtonStatus == true) {
            receiptcode_edit.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 显示键盘
                    keyboard.setVisibility(View.VISIBLE);
                    // Returning false lets the touch still reach the EditText, so it gains focus
                    // and places the cursor.
                    return false;
                }
            });
        } else {
            // 隐藏键盘
            keyboard.setVisibility(View.GONE);
        }
    }

    /**
     * 重写物理返回按钮
     */
    @Override
    public void onBackPressed() {
        // Back does not simply finish this screen; it redirects to MainFuncActivity exactly as the
        // back_to control does.
        RedirectUtil.redirect(this, MainFuncActivity.class, true);
    }

    /**
     * 该界面用到的回调方法,监听这个单据号通过后续请求服务器能否正常访问
     */
    private Handler handle = new MyHandler() {
        private List<Instocks> instock_mm;
        private Instocks instocks;

        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    // The field is cleared before the reply is parsed, so the next scan starts
                    // from an empty field whatever the reply holds.
                    receiptcode_edit.setText("");//输入后清空输入框，再次输入不影响
                    //1.判断是不是既有用户：如果单号对应的用户即是所对应的订单有且只有一个
                    String result = (String) msg.obj;
                    // The reply carries "total", "clientid" and an "instocks" array that is parsed
                    // into Instocks objects.
                    JSONObject jsonObject = JSONObject.parseObject(result);//创建一个新的jsonObject对象
                    Integer totalNum = jsonObject.getInteger("total");
                    String clientid = jsonObject.getString("clientid");
                    instock_mm = JSONArray.parseArray(jsonObject.getString("instocks"), Instocks.class);
                    // Element 0 is read only when the server returns at least one order, and this
                    // runs before the clientid check below.
                    fromcode_data = instock_mm.isEmpty() ? "" : instock_mm.get(0).getFromcode();//从抓取的数据中把fromcode接住，在直接重定向的时候传入下个界面
                    System.out.println("当前单号对应的实际订单数目：" + totalNum);
                    // An empty clientid means the code matched no order, and only a toast is
                    // shown.
                    if (!TextUtils.isEmpty(clientid)) {
                        // With a total above 1, the qualifying orders are shown in the list for
                        // the user to pick one. For example, a total of 3 with two rows whose
                        // status is "100" and whose gnum is not "0" shows those two.
                        if (totalNum > 1) {//是既有用户
                            //1.1.判断所请求的单号是否是待收货状态
                            instocks_m1.clear();
                            for (int i = 0; i < instock_mm.size(); i++) {
                                instocks = instock_mm.get(i);
                                if ((instocks.getFirststatus().equals("100")) && ("0".equals(instocks.getGnum()) == false)) {
                                    //只添加“待收货”状态的单据
                                    instocks_m1.add(instocks);
                                }
                            }
                            // 判断是否分页
                            setFooter(false);
                            // A new adapter over instocks_m1 replaces the paged one, and because
                            // instocks_m1 is now non-empty, row clicks read from it.
                            instocks_adapter = new ListReceipttable_Adapter(GoodsReceiptMainActivity.this, instocks_m1);
                            System.out.println("搜索单号的数量" + instocks_m1.size());
                            list_receipttable.setAdapter(instocks_adapter);
                            list_receipttable.setOnItemClickListener(mItemClickListenter);
                            instocks_adapter.notifyDataSetChanged();
                        } else {//新用户或者未收货的老用户
                            // With a total of 0 or 1 and a clientid present, the detail screen
                            // opens directly using the clientid and the first order's fromcode.
                            SharedUtil.putString(GoodsReceiptMainActivity.this, "GoodsReceive/clientid", clientid);
                            SharedUtil.putString(GoodsReceiptMainActivity.this, "GoodsReceive/fromcode", fromcode_data);
                            //无论是新用户还是老的未收货用户，直接重定向即可
                            RedirectUtil.redirect(GoodsReceiptMainActivity.this, GoodsReceiptfindActivity.class, true);//重定向到订单明细界面
                        }
                    } else {//当前单号没有订单，提示不存在
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, getString(R.string.grm_1));
                    }
                    break;
                case 3://单号访问失败的时候
                    // A null obj is treated as a network failure; otherwise the server's text is
                    // shown and the field is cleared.
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, msg.obj.toString());
                        receiptcode_edit.setText("");
                    }
                    // Focus returns to the code field after every failure, so the user can type or
                    // scan again right away.
                    receiptcode_edit.setFocusable(true);
                    receiptcode_edit.setFocusableInTouchMode(true);
                    receiptcode_edit.requestFocus();//没数据时设置焦点
                    break;
                case 21://此单号没有订单
                    receiptcode_edit.setText("");
                    receiptcode_edit.requestFocus();
                    ToastUtil.toastCenter(GoodsReceiptMainActivity.this, (String) msg.obj);//提示不存在此单号
                    break;
                case 25:// 此单号没有订单信息
                    receiptcode_edit.setText("");
                    receiptcode_edit.requestFocus();
                    ToastUtil.toastCenter(GoodsReceiptMainActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Refresh restarts at offset 0 with an empty row list and re-requests using the current
        // client filter.
        start = 0;
        instocks_m.clear();
        selectInfo();
    }

    @Override
    public void onLoadMore() {
        // Each load-more advances the offset by one page, for example 0, 15, 30; the handler then
        // appends that page to the rows already shown.
        start += limit;
        selectInfo();
    }

    /**
     * 停止刷新和加载更多
     */
    public void stopRefreshLoadMore() {
        // Called first by handle_instocks for every message, so both spinners stop whatever the
        // outcome.
        list_receipttable.stopRefresh();
        list_receipttable.stopLoadMore();
    }

    /**
     * 设置是否允许上拉加载更多
     */
    public void setFooter(boolean isShow) {
        list_receipttable.setPullLoadEnable(isShow);
    }

    /**
     * 刷新或加载更多时调用的方法，从服务器端加载入库信息数据。
     */
    public void selectInfo() {
        //判断是否是全部，若为全部，重新传参
        if (selectUser.getText().toString().equals("全部")) {
            clientID = "all";//重新为全局变量clientID赋值
        }
        // Refresh and load-more always go through requestInstockByUserName, unlike the unfiltered
        // call in onCreate.
        serverRID.requestInstockByUserName(this, handle_instocks, start, getString(R.string.all_instock_type), clientID);
    }

    private Handler handle_instocks = new MyHandler() {
        private List<Instocks> instock_mm;
        private Instocks instocks;

        @Override
        public void Message(Message msg) {
            stopRefreshLoadMore();
            System.out.println("调用此处handler了");
            switch (msg.what) {
                case 0:
                    // msg.obj holds the raw rows as SoapObjects; their count, not the filtered
                    // count, later decides paging.
                    List<SoapObject> objList = (List<SoapObject>) msg.obj;
                    // The list is emptied only when the first page loads, so later pages are
                    // appended to the rows already shown.
                    if (start == 0) {
                        instocks_m.clear();
                    }
                    // Clearing the search rows sends row clicks back to instocks_m, and the
                    // adapter reset means a new adapter is built below for every page.
                    instocks_m1.clear();
                    instocks_adapter = null;
                    System.out.println("obj:" + msg.obj);
                    // parseObjList already keeps only status "100" rows, and the loop below also
                    // drops rows whose gnum is "0".
                    instock_mm = parseObjList(objList);
                    //只保留状态为100且数量不为0的单据
                    for (int i = 0; i < instock_mm.size(); i++) {
                        instocks = instock_mm.get(i);
                        if ((instocks.getFirststatus().equals("100")) && ("0".equals(instocks.getGnum()) == false)) {
                            instocks_m.add(instocks);
                        }
                    }
                    // 判断是否分页
                    if (objList.size() < limit) {
                        setFooter(false);
                    } else {
                        setFooter(true);
                    }

                    // Because instocks_adapter was set to null above, each page builds a fresh
                    // adapter over the whole instocks_m list and sets it on the list view again.
                    if (instocks_adapter == null) {
                        instocks_adapter = new ListReceipttable_Adapter(GoodsReceiptMainActivity.this, instocks_m);
                        list_receipttable.setAdapter(instocks_adapter);
                        list_receipttable.setOnItemClickListener(mItemClickListenter);
                    } else {
                        instocks_adapter.notifyDataSetChanged();
                    }
                    break;
                case 3://请求失败
                    // 判断是否分页
                    setFooter(true);
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, msg.obj.toString());
                    }
                    break;
                case 6://无待收货入库单时清空列表
                    // Only this exact server message on the first page empties the list; an empty
                    // later page or any other text under code 6 is only shown as a toast and leaves
                    // the rows in place.
                    if (start == 0 && msg.obj.equals("无待收货入库单")) {
                        // A new empty list object replaces instocks_m, and later pages append into
                        // this new list.
                        instocks_m = new ArrayList<Instocks>();
                        instocks_adapter = new ListReceipttable_Adapter(GoodsReceiptMainActivity.this, instocks_m);
                        list_receipttable.setAdapter(instocks_adapter);
                        list_receipttable.setOnItemClickListener(mItemClickListenter);
                    }
                    // 判断是否分页
                    setFooter(false);
                    ToastUtil.toastCenter(GoodsReceiptMainActivity.this, msg.obj.toString());
                    break;
                case 21:
                    // 判断是否分页
                    setFooter(true);
                    ToastUtil.toastCenter(GoodsReceiptMainActivity.this, msg.obj.toString());
                    break;
                case 25:// 无待收货订单信息
                    // 判断是否分页
                    setFooter(true);
                    // This case shows the fixed hasNoInstock text instead of msg.obj.
                    ToastUtil.toastCenter(GoodsReceiptMainActivity.this, getString(R.string.hasNoInstock));
                    break;
            }
        }
    };

    /**
     * 将已有的数据加载进popupWindow当中的listview中
     */
    private Handler reqUserInfoHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // The dialog is dismissed before the switch, so any reply code closes it.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // Only a successful reply sets clientList; after a failure it stays null, and
                    // popup taps do nothing.
                    clientList = ParseDatas((List<SoapObject>) msg.obj);
                    TabUserAdapter tabUserAdapter = new TabUserAdapter(GoodsReceiptMainActivity.this, clientList);
                    listTab.setAdapter(tabUserAdapter);
                    break;
                case 3://访问服务断网失败:加载全部数据
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    break;
                case 21:// 访问数据库断网失败:加载全部数据时用
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(GoodsReceiptMainActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    break;
            }
        }
    };

    /**
     * 给listview设置点击条目监听，点击重定向到入库单明细
     */
    private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            Instocks instocks;
            TextView view = (TextView) v.findViewById(R.id.fromcodeI);
            // The click position is one ahead of the data index, so position 1 reads element 0,
            // matching the refresh header that XListView counts as row 0. Non-empty search rows
            // mean the search result is on screen.
            if (instocks_m1.size() > 0) {
                instocks = instocks_m1.get(pos - 1);
            } else {
                instocks = instocks_m.get(pos - 1);
            }
            // The detail screen receives its order through these two SharedUtil keys, which are
            // written just before the redirect.
            SharedUtil.putString(GoodsReceiptMainActivity.this, "GoodsReceive/clientid", instocks.getClientid());
            SharedUtil.putString(GoodsReceiptMainActivity.this, "GoodsReceive/fromcode", instocks.getFromcode());
            System.out.println("当前单号：" + instocks.getFromcode() + ";" + "当前用户：" + instocks.getClientid());
            RedirectUtil.redirect(GoodsReceiptMainActivity.this, GoodsReceiptfindActivity.class, true);//重定向到订单明细界面
        }
    };

    /**
     * 解析返回来的列表数据
     *
     * @param datas 要解析的SoapObject对象的列表
     * @return 解析后得到的Instocks对象的列表
     */
    public List<Instocks> parseObjList(List<SoapObject> datas) {
        // Each SoapObject property is turned into text, and the literal text "null" is replaced by
        // "" so later string comparisons run on a non-null value.
        List<Instocks> infoList = new ArrayList<Instocks>();
        for (SoapObject sobj : datas) {
            Instocks info = new Instocks();
            // 解析返回来的列表数据为Instocks对象,并填充到infoList中去,用作显示收货单列表
            info.setFromcode(sobj.getProperty("fromcode").toString());
            if (info.getFromcode().equals("null")) {
                info.setFromcode("");
            }
            info.setInstockid(sobj.getProperty("instockid").toString());
            if (info.getInstockid().equals("null")) {
                info.setInstockid("");
            }
            info.setGnum(sobj.getProperty("gnum").toString());
            if (info.getGnum().equals("null")) {
                info.setGnum("");
            }
            info.setName(sobj.getProperty("name").toString());
            if (info.getName().equals("null")) {
                info.setName("");
            }
            info.setClientid(sobj.getProperty("clientid").toString());
            if (info.getClientid().equals("null")) {
                info.setClientid("");
            }
            info.setFirststatus(sobj.getProperty("firststatus").toString());
            if (info.getFirststatus().equals("null")) {
                info.setFirststatus("");
            }
            info.setLaststatus(sobj.getProperty("laststatus").toString());
            if (info.getLaststatus().equals("null")) {
                info.setLaststatus("");
            }
            // Only status "100" rows are kept here; the handler's size check for paging counts the
            // raw server reply instead.
            if ("100".equals(info.getFirststatus())) {//只添加状态为100的单据，返回给list展示
                infoList.add(info);
            }
        }
        return infoList;
    }

    /**
     * 解析服务器端返回的对象列表
     *
     * @param datas 服务器端返回的要解析的对象列表
     * @return 解析完成后的对象列表
     */
    private List<Client> ParseDatas(List<SoapObject> datas) {
        // Every entry is kept in reply order, so a popup position maps straight to the same index
        // in clientList; literal "null" names and ids become "".
        List<Client> infoList = new ArrayList<Client>();
        Client client;

        for (SoapObject sobj : datas) {
            client = new Client();
            String cname = sobj.getProperty("cname").toString();
            if ("null".equals(cname)) {
                client.setCname("");//客户名称赋值
            } else {
                client.setCname(cname);//客户名称赋值
            }
            String clientid = sobj.getProperty("clientid").toString();
            if ("null".equals(clientid)) {
                client.setCid("");//客户的Id值
            } else {
                client.setCid(clientid);//客户的Id值
            }
            infoList.add(client);
        }
        return infoList;
    }
}
