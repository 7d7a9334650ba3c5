/*
 * Lists inbound receipts that still need receiving, pages through them by client, and opens the
 * detail screen for a receipt the user picks or scans. The client list fills a popup; choosing a
 * client or pulling to refresh resets the start offset and asks RequestInstockDetailServer again,
 * and each reply lands in handle_instocks. A code typed or scanned into the edit box goes to a
 * JSON endpoint whose reply lands in handle: one match jumps straight to
 * QuickWarehousingDetailActivity, several matches replace the list with instocks_m1. Both paths
 * hand the chosen receipt on by writing the GoodsReceive/clientid and GoodsReceive/fromcode shared
 * values before redirecting.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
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
import android.view.WindowManager;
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
 * Implements the XListView listener so pull-down refresh and pull-up load-more call onRefresh and
 * onLoadMore, which share start, clientID and serverRID with the popup selection.
 */
public class QuickWarehousingActivity extends Activity implements XListView.IXListViewListener {

    private RelativeLayout back_to;

    private EditText receiptcode_edit;
    private XListView list_receipttable;
    private LinearLayout mainLayout;
    private KeyboardView keyboard;
    //选择用户窗体
    private PopupWindow popupWindow;
    /**
     * Shows the chosen client's name; selectInfo reads this text to decide whether clientID must
     * be forced to "all".
     */
    private TextView selectUser;

    private ListView listTab;
    private LayoutInflater mInflater;
    /**
     * Created in onCreate before the client request is sent, because reqUserInfoHandler dismisses
     * it on every reply, including errors.
     */
    private AlertDialog loadingDialog;

    private long lastClickTime;
    private long lastClickId;

    /**
     * Either "all" or the cid of the client last picked in the popup; it is passed to every
     * by-user page request.
     */
    private String clientID;
    private List<Client> clientList;

    /**
     * Holds the receipt code last typed, then the first returned receipt's code, which the
     * single-match path stores for the detail screen.
     */
    private String fromcode_data;
    private JsonBaseServer jsonServer;

    /**
     * Offset of the next page requested; 0 means a fresh list, and onLoadMore raises it by limit.
     */
    private int start = 0;

    /**
     * Page size; the reply handler compares row counts against the same value, written there as
     * 15.
     */
    private int limit = 15;

    /**
     * Rows accumulated across pages for the current client filter; only onRefresh and a popup
     * selection clear it.
     */
    private ArrayList<Instocks> instocks_m = new ArrayList<Instocks>(); //入库单
    /**
     * Rows matching a typed code when more than one receipt matched; while non-empty, item clicks
     * index into this list instead of instocks_m.
     */
    private ArrayList<Instocks> instocks_m1 = new ArrayList<Instocks>(); //入库单
    private ListReceipttable_Adapter instocks_adapter = null;
    private RequestInstockDetailServer serverRID;
    private RequestClientInfoServer reqUserInfoserver;
    private String userName = "全部";

    private BluetoothAdapter bluetoothAdapter; // 蓝牙对象

    /**
     * Handles the reply to a typed receipt code; every branch empties the edit box so the next
     * scan starts clean.
     */
    private Handler handle = new MyHandler() {
        private List<Instocks> instock_mm;
        private Instocks instocks;

        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    receiptcode_edit.setText("");
                    String result = (String) msg.obj;
                    // The reply is a JSON string carrying total, clientid and an instocks array;
                    // the first array entry's fromcode becomes the code passed on.
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    Integer totalNum = jsonObject.getInteger("total");
                    String clientid = jsonObject.getString("clientid");
                    instock_mm = JSONArray.parseArray(jsonObject.getString("instocks"), Instocks.class);
                    fromcode_data = instock_mm.get(0).getFromcode();
                    System.out.println("当前单号对应的实际订单数目：" + totalNum);
                    // An empty clientid means the code did not resolve to a client, so only a
                    // toast is shown and the list is left as it was.
                    if (TextUtils.isEmpty(clientid)) {
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, QuickWarehousingActivity.this.getString(R.string.grm_1));
                    } else {
                        // With several matching receipts the user must choose: rows are kept only
                        // when firststatus is "100" and gnum is not "0", then shown with load-more
                        // turned off because they are not a page of a larger list.
                        if (totalNum > 1) {
                            instocks_m1.clear();
                            for (int i = 0; i < instock_mm.size(); i++) {
                                instocks = instock_mm.get(i);
                                if (instocks.getFirststatus().equals("100") && !"0".equals(instocks.getGnum())) {
                                    instocks_m1.add(instocks);
                                }
                            }
                            setFooter(false);
                            // A fresh adapter over instocks_m1 replaces the paged one;
                            // handle_instocks later swaps back when a new first page arrives.
                            instocks_adapter = new ListReceipttable_Adapter(QuickWarehousingActivity.this, instocks_m1);
                            System.out.println("搜索单号的数量" + instocks_m1.size());

                            list_receipttable.setAdapter(instocks_adapter);
                            list_receipttable.setOnItemClickListener(mItemClickListenter);

                            instocks_adapter.notifyDataSetChanged();
                        } else {
                            SharedUtil.putString(QuickWarehousingActivity.this, "GoodsReceive/clientid", clientid);
                            SharedUtil.putString(QuickWarehousingActivity.this, "GoodsReceive/fromcode", fromcode_data);

                            RedirectUtil.redirect(QuickWarehousingActivity.this, QuickWarehousingDetailActivity.class, true);
                        }
                    }
                    break;
                // A null message object stands for a network failure; otherwise the server text is
                // shown. Focus is requested again either way so a scanner can type the next code.
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, QuickWarehousingActivity.this.getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, msg.obj.toString());
                        receiptcode_edit.setText("");
                    }
                    receiptcode_edit.setFocusable(true);
                    receiptcode_edit.setFocusableInTouchMode(true);
                    receiptcode_edit.requestFocus();
                    break;
                case 21:
                    receiptcode_edit.setText("");
                    receiptcode_edit.requestFocus();
                    ToastUtil.toastCenter(QuickWarehousingActivity.this, (String) msg.obj);
                    break;
                case 25:
                    receiptcode_edit.setText("");
                    receiptcode_edit.requestFocus();
                    ToastUtil.toastCenter(QuickWarehousingActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles each page of receipts; it first stops both the refresh and load-more indicators so
     * whichever gesture started the request stops spinning.
     */
    private Handler handle_instocks = new MyHandler() {
        private List<Instocks> instock_mm;
        private Instocks instocks;
        @Override
        public void Message(Message msg) {
            stopRefreshLoadMore();
            System.out.println("调用此处handler了");
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked") List<SoapObject> objList = (List<SoapObject>) msg.obj;
                    // Each page is appended to instocks_m. A first page, or a reply that replaces
                    // search results, clears those results and builds a new adapter.
                    if (start == 0 || instocks_m1.size() > 0) {
                        instocks_m1.clear();
                        instocks_adapter = null;
                    }
                    System.out.println("obj:" + msg.obj);
                    // parseObjList already drops rows whose firststatus is not "100"; the loop
                    // below also drops rows whose gnum is "0" before appending to instocks_m.
                    instock_mm = parseObjList(objList);

                    for (int i = 0; i < instock_mm.size(); i++) {
                        instocks = instock_mm.get(i);
                        if (instocks.getFirststatus().equals("100") && !"0".equals(instocks.getGnum())) {
                            instocks_m.add(instocks);
                        }
                    }

                    //不够一页没有足够页数的时候设置footer不能加载更多
                    if (objList.size() < 15) {
                        setFooter(false);
                    } else {
                        setFooter(true);
                    }
                    // A null adapter means a fresh list was just started above, so a new adapter
                    // is bound to instocks_m; otherwise the appended rows are only announced.
                    if (instocks_adapter == null) {
                        instocks_adapter = new ListReceipttable_Adapter(QuickWarehousingActivity.this, instocks_m);
                        list_receipttable.setAdapter(instocks_adapter);
                        list_receipttable.setOnItemClickListener(mItemClickListenter);
                    } else {
                        instocks_adapter.notifyDataSetChanged();
                    }
                    break;
                // On error replies load-more is turned back on, so the user can pull again to
                // retry the same offset.
                case 3:
                    setFooter(true);
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, QuickWarehousingActivity.this.getString(R.string.checkTheNetworkConnection));
                    } else {
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, msg.obj.toString());
                    }
                    break;
                case 25:
                    setFooter(true);
                    ToastUtil.toastCenter(QuickWarehousingActivity.this, QuickWarehousingActivity.this.getString(R.string.hasNoInstock));
                    break;
                case 21:
                    setFooter(true);
                    ToastUtil.toastCenter(QuickWarehousingActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    //请求所有客户信息的Handler
    private Handler reqUserInfoHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked") List<SoapObject> object_data = (List<SoapObject>) msg.obj;
                    clientList = ParseDatas(object_data);
                    TabUserAdapter adapter = new TabUserAdapter(QuickWarehousingActivity.this, clientList);
                    listTab.setAdapter(adapter);
                    // With at least one client, the label shows a saved client name if one exists,
                    // else the first client's name; an empty list leaves the label unchanged.
                    if (clientList.size() != 0) {
                        if (TextUtils.isEmpty(LoginSetInfoUtil.getSharedP(QuickWarehousingActivity.this, "NoInstockReceiveSelectUserActivity/clientName"))) {
                            selectUser.setText(clientList.get(0).getCname());
                        } else {
                            selectUser.setText(LoginSetInfoUtil.getSharedP(QuickWarehousingActivity.this, "NoInstockReceiveSelectUserActivity/clientName"));
                        }
                    }
                    break;
                case 3:
                    if(msg.obj!=null){
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, msg.obj.toString());
                    }else{
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    break;
                case 21:
                    if(msg.obj!=null){
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, msg.obj.toString());
                    }else {
                        ToastUtil.toastCenter(QuickWarehousingActivity.this, getString(R.string.checkTheNetworkConnection));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the detail screen for the tapped receipt by storing its client and code in the same
     * shared keys the single-match path writes.
     */
    private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            TextView view = (TextView) v.findViewById(R.id.fromcodeI);
            Instocks instocks;
            // 列表头部占第一个位置，所以下标减一
            if (instocks_m1.size() > 0) {
                instocks = instocks_m1.get(pos - 1);
            } else {
                instocks = instocks_m.get(pos - 1);
            }
            SharedUtil.putString(QuickWarehousingActivity.this, "GoodsReceive/clientid", instocks.getClientid());
            SharedUtil.putString(QuickWarehousingActivity.this, "GoodsReceive/fromcode", instocks.getFromcode());
            System.out.println("当前单号：" + instocks.getFromcode() + ";当前用户：" + instocks.getClientid());
            RedirectUtil.redirect(QuickWarehousingActivity.this, QuickWarehousingDetailActivity.class, true);
        }
    };

    /**
     * Converts the client reply into Client objects, turning the text "null" into an empty string
     * for both name and id.
     */
    private List<Client> ParseDatas(List<SoapObject> datas) {

        List<Client> infoList = new ArrayList<Client>();
        for (SoapObject soapObject : datas) {
            Client client = new Client();

            String cname = soapObject.getProperty("cname").toString();
            if ("null".equals(cname)) {
                client.setCname("");
            } else {
                client.setCname(cname);
            }
            String clientid = soapObject.getProperty("clientid").toString();
            if ("null".equals(clientid)) {
                client.setCid("");
            } else {
                client.setCid(clientid);
            }
            infoList.add(client);
        }
        return infoList;
    }

    /**
     * Order matters here: the popup list view must exist before initView attaches its click
     * listener, and the loading dialog must exist before the client request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quick_warehousing);
        ExitApplication.getInstance().addActivity(this);

        mInflater = LayoutInflater.from(QuickWarehousingActivity.this);
        View contentView = mInflater.inflate(R.layout.popwindow_user, null);
        listTab = (ListView) contentView.findViewById(R.id.listview_tab);
        listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
        // Setting a background drawable and making the popup focusable lets it close on an outside
        // touch or the back key.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);  //聚焦属性设置为true，监听返回键事件
        popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);

        loadingDialog = Loading.alertDialogCenter(this);
        //请求客户信息
        reqUserInfoserver = new RequestClientInfoServer();
        // Asks for the client list asynchronously; the reply fills listTab through
        // reqUserInfoHandler.
        reqUserInfoserver.RequestAllClientInfo(QuickWarehousingActivity.this,reqUserInfoHandler, "0", "100");

        // initData runs before anything reads saved state, so values left by an earlier visit are
        // wiped first.
        initData();
        initView();
        initMainBtns();

        //默认查询一次入库送货
        serverRID = new RequestInstockDetailServer();
        // The first load has no client chosen, so it uses requestInstock rather than the by-user
        // call; clientID is set to "all" for the later paging calls.
        clientID = "all";
        serverRID.requestInstock(QuickWarehousingActivity.this, handle_instocks, start,
                getString(R.string.all_instock_type));
    }

    /**
     * Binds the views and wires the three inputs that start requests: the code box, the client
     * label and the popup list.
     */
    private void initView() {
        back_to = (RelativeLayout)findViewById(R.id.back_to);

        receiptcode_edit = (EditText) findViewById(R.id.receiptcode_edit);
        selectUser = (TextView) findViewById(R.id.selectUser);
        receiptcode_edit.setOnKeyListener(new OnSingleKeyEnterListener() {
            @Override
            public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
                // An empty box sends nothing; otherwise the code and the saved warehouseid are
                // wrapped as a string under "data" in the base request from HttpTool.
                String fromcode = receiptcode_edit.getText().toString();
                if (!fromcode.isEmpty()) {
                    fromcode_data = fromcode;
                    JSONObject json = HttpTool.createRequest(QuickWarehousingActivity.this);
                    JSONObject data = new JSONObject();
                    data.put("fromcode", fromcode);
                    data.put("warehouseid", LoginSetInfoUtil.getSharedP(QuickWarehousingActivity.this, "warehouseid"));

                    json.put("data", data.toString());
                    // The address is built from the saved IP and port each time, so changed
                    // connection settings take effect on the next scan.
                    String url = "http://" + LoginSetInfoUtil.getIp(QuickWarehousingActivity.this)
                            + ":" + LoginSetInfoUtil.getPort(QuickWarehousingActivity.this)
                            + "/wms/instock/queryDshInstockInfo";

                    jsonServer = new JsonBaseServer();
                    jsonServer.call(QuickWarehousingActivity.this, handle, json.toJSONString(), url, new CallBackForServer());
                }
                // Returning false leaves the key event unconsumed, so the edit box still receives
                // it.
                return false;
            }
        });

        list_receipttable=(XListView)findViewById(R.id.list_receipttable);
        list_receipttable.setXListViewListener(this);
        // Both gestures start enabled; replies later turn load-more on or off through setFooter.
        list_receipttable.setPullRefreshEnable(true);
        list_receipttable.setPullLoadEnable(true);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);

        selectUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup list matches the label's width and is six label heights tall plus 5
                // pixels; a 40 pixel label gives 245.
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
                // Clicks are ignored until the client list has arrived.
                if (clientList != null) {
                    selectUser.setText(clientList.get(position).getCname());
                    clientID = clientList.get(position).getCid();
                    userName = selectUser.getText().toString();
                    // The "all" label maps to the id "all" rather than a client id, the same rule
                    // selectInfo applies.
                    if (userName.equals("全部")) {
                        clientID = "all";
                    }
                    System.out.println("当前选中的用户名称对应的clientID为：" + clientID);
                    serverRID = new RequestInstockDetailServer();
                    // A new client choice resets the start offset to 0 and clears the old rows.
                    start = 0;
                    // The old rows are cleared before the request so the new client's first page
                    // does not mix with the previous client's receipts.
                    instocks_m.clear();
                    serverRID.requestInstockByUserName(QuickWarehousingActivity.this, handle_instocks, start,
                            getString(R.string.all_instock_type), clientID);
                    popupWindow.dismiss();

                }
            }
        });
    }

    /**
     * Empties the "BarandroidInfo" preferences and everything in SharedUtil each time the screen
     * is created, including any GoodsReceive values from an earlier selection; commit writes
     * synchronously.
     */
    private void initData() {
        SharedPreferences preferencesLoginInfo = getSharedPreferences("BarandroidInfo", 0);
        preferencesLoginInfo.edit().clear().commit();
        SharedUtil.clearAllData(this);
    }

    /**
     * Wires navigation and keyboard handling; it relies on initView having already bound back_to,
     * mainLayout, keyboard and receiptcode_edit.
     */
    private void initMainBtns() {
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(QuickWarehousingActivity.this, MainFuncActivity.class, true);
            }
        });
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                // The on-screen KeyboardView is hidden together with the system keyboard when the
                // background is tapped.
                keyboard.setVisibility(View.GONE);
            }
        });

        // When Constants.slipButtonStatus is set, touching the code box shows the custom keyboard;
        // returning false lets the box still take focus and place the cursor.
        if (Constants.slipButtonStatus) {
            receiptcode_edit.setOnTouchListener(new View.OnTouchListener() {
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

    /**
     * Back goes to MainFuncActivity through RedirectUtil instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        RedirectUtil.redirect(this, MainFuncActivity.class, true);
    }



    /**
     * Pull-down restarts at offset 0 and clears the accumulated rows, so the reply handler also
     * rebuilds the adapter.
     */
    @Override
    public void onRefresh() {
        start = 0;
        instocks_m.clear();
        selectInfo();
    }

    /**
     * Pull-up asks for the next page: offsets run 0, 15, 30 and so on, and rows are appended to
     * instocks_m.
     */
    @Override
    public void onLoadMore() {
        start = start + limit;
        selectInfo();
    }

    /**
     * Called at the start of every handle_instocks reply, success or error.
     */
    public void stopRefreshLoadMore() {
        list_receipttable.stopRefresh();
        list_receipttable.stopLoadMore();
    }

    /**
     * Turns the load-more gesture on or off; it is off once a short page or search matches are
     * shown.
     */
    public void setFooter(boolean isShow) {
        list_receipttable.setPullLoadEnable(isShow);
    }

    //点击刷新或者下拉加载时执行的操作
    public void selectInfo() {
        if (selectUser.getText().toString().equals("全部")) {
            clientID = "all";
        }
        serverRID.requestInstockByUserName(QuickWarehousingActivity.this, handle_instocks, start, getString(R.string.all_instock_type), clientID);
    }



    /**
     * Converts one page of SOAP rows into Instocks, turning the text "null" into an empty string
     * for each field, and keeps only rows whose firststatus is "100".
     */
    public List<Instocks> parseObjList(List<SoapObject> datas) {

        List<Instocks> infoList = new ArrayList<Instocks>();
        for (SoapObject soapObject : datas) {
            Instocks info = new Instocks();

            info.setFromcode(soapObject.getProperty("fromcode").toString());
            if (info.getFromcode().equals("null")) {
                info.setFromcode("");
            }
            info.setInstockid(soapObject.getProperty("instockid").toString());
            if (info.getInstockid().equals("null")) {
                info.setInstockid("");
            }
            info.setGnum(soapObject.getProperty("gnum").toString());
            if (info.getGnum().equals("null")) {
                info.setGnum("");
            }
            info.setName(soapObject.getProperty("name").toString());
            if (info.getName().equals("null")) {
                info.setName("");
            }
            info.setClientid(soapObject.getProperty("clientid").toString());
            if (info.getClientid().equals("null")) {
                info.setClientid("");
            }
            info.setFirststatus(soapObject.getProperty("firststatus").toString());
            if (info.getFirststatus().equals("null")) {
                info.setFirststatus("");
            }
            info.setLaststatus(soapObject.getProperty("laststatus").toString());
            if (info.getLaststatus().equals("null")) {
                info.setLaststatus("");
            }
            // The filter runs after the "null" cleanup, so a row with a missing status becomes
            // empty and is dropped.
            if ("100".equals(info.getFirststatus())) {
                infoList.add(info);
            }
        }
        return infoList;
    }
}
