/*
 * Gathers the criteria for a stock query and opens the result screen once the server accepts them.
 * The client and warehouse come from drop-down popups filled by server replies, the attribute type
 * comes from a fixed local list, and the barcodes and attribute value are typed in. onCreate calls
 * intiData, which starts the two requests and posts the message that fills the attribute list, and
 * then initView, which builds the three popups and wires every listener. Each reply arrives at a
 * Handler field that dismisses loadingDialog and fills a list. The choices live in clientID,
 * locationID and strGoodsAttrType until the next button sends them through getStockNum to
 * handler_next, which opens InventoryQueryDetailActivity.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.TabAttrAdapter;
import com.veltania.barandroid.adapter.TabLocationAdapter;
import com.veltania.barandroid.adapter.TabUserAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.Client;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.model.LocationModel;
import com.veltania.barandroid.server.GetInventoryQueryServer;
import com.veltania.barandroid.server.RequestClientInfoServer;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

// 库存查询
public class InventoryQueryActivity extends Activity {

    private LayoutInflater mInflater;
    private LayoutInflater mInflater4location;
    private LayoutInflater mInflater4Attr;
    private LinearLayout ll_s_1;
    private LinearLayout ll_s_2;
    private LinearLayout ll_s_3;
    private ListView listTab;
    private ListView listTab4location;
    private ListView listTab4Attr;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow4Location;
    private PopupWindow popupWindow4Attr;
    private List<Client> clientList;
    private List<LocationModel> locationModelList;
    private List<String> goodsAttrTypeLists;
    private RelativeLayout rlBack;
    private TextView tvUserSelectType;
    private TextView tvWarehouseSelectType;
    private TextView tvGoodsAttrSelectType;
    private EditText etWareHouseBarcodeInput;
    private EditText etGoodsBarcodeInput;
    private EditText etGoodsAttrValueInput;
    private Button btNext;
    RequestClientInfoServer reqUserInfoserver;
    private String clientID;
    private String locationID = "";
    private String strUserType;
    private String strWareHouseBarcode;
    private String strGoodsBarcode;
    private String strGoodsAttrType;
    private String strGoodsAttrValue;
    private String strWarehouseArea;
    private AlertDialog loadingDialog;
    private boolean isHave;
    private boolean isAvalnum;
    private List<GetStockInfo> datas;
    private GetInventoryQueryServer getInventoryQueryServer;
    private List<GetStockInfo> infoList;
    /**
     * Handles the same what codes as reqUserInfoHandler. On success it shows the saved
     * "NoInstockReceiveSelectUserActivity/clientName" preference, or the first client's name when
     * that preference is empty. It leaves clientID unchanged.
     */
    private Handler getInventoryQueryHandler = new MyHandler() {

        @Override
        public void Message(Message msg) {
            // The dialog is dismissed before the switch, so it also closes for what codes that no
            // case handles.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:// 请求成功 result:返回客户id,客户名称
                    clientList = ParseDatas((List<SoapObject>) msg.obj); // 请求到的客户名称集合
                    TabUserAdapter tabUserAdapter = new TabUserAdapter(
                            InventoryQueryActivity.this, clientList);
                    listTab.setAdapter(tabUserAdapter);
                    // With an empty client list the label keeps its layout text, but the adapter
                    // is still replaced.
                    if (clientList.size() != 0) {
                        if (TextUtils.isEmpty(LoginSetInfoUtil.getSharedP(InventoryQueryActivity.this, "NoInstockReceiveSelectUserActivity/clientName"))) {
                            tvUserSelectType.setText(clientList.get(0).getCname());
                        } else {
                            tvUserSelectType.setText(LoginSetInfoUtil.getSharedP(InventoryQueryActivity.this, "NoInstockReceiveSelectUserActivity/clientName"));
                        }
                    }
                    break;
                case 3:// 请求失败
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
                case 21:
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
            }
        }
    };
    /**
     * The client-list reply handler, passed to RequestAllClientInfo in intiData. Both branches of
     * the preference test do the same work: they show the name saved under "user_name" and load
     * the saved id. So the label reflects the last row the user picked, not the first entry of the
     * list.
     */
    private Handler reqUserInfoHandler = new MyHandler() {

        @Override
        public void Message(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:// 请求成功 result:返回客户id,客户名称
                    clientList = ParseDatas((List<SoapObject>) msg.obj); // 请求到的客户名称集合
                    TabUserAdapter tabUserAdapter = new TabUserAdapter(
                            InventoryQueryActivity.this, clientList);
                    // Must be set before any row tap, because the tap listener indexes clientList
                    // by the adapter position.
                    listTab.setAdapter(tabUserAdapter);
                    if (clientList.size() != 0) {
                        if (TextUtils.isEmpty(LoginSetInfoUtil.getSharedP(InventoryQueryActivity.this, "NoInstockReceiveSelectUserActivity/clientName"))) {
                            SharedPreferences preferences = getSharedPreferences(
                                    "user_name", Activity.MODE_PRIVATE);
                            // With nothing saved the label falls back to "请选择", which is the same
                            // text ParseDatas gives the "全部" row.
                            String userNameType = preferences.getString(
                                    "user_name_type", "请选择");
                            tvUserSelectType.setText(userNameType);
                            // This replaces the " " sentinel set in initView. When nothing was
                            // ever saved, the default is the same " ", so changeButton's
                            // user check still asks for a user.
                            clientID = preferences.getString("user_client_id", " ");
                        } else {
                            SharedPreferences preferences = getSharedPreferences(
                                    "user_name", Activity.MODE_PRIVATE);
                            String userNameType = preferences.getString(
                                    "user_name_type", "请选择");
                            tvUserSelectType.setText(userNameType);
                            clientID = preferences.getString("user_client_id", " ");
                        }
                    }
                    break;
                case 3:// 请求失败
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
                case 21:
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
            }
        }
    };

    /**
     * Location reply handler. On success it shows the first warehouse's name, but locationID keeps
     * its value, "" at start, until the user taps a row in listTab4location.
     */
    private Handler reqLocationInfoHandler = new MyHandler() {

        @Override
        public void Message(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:// 请求成功 result:返回仓库id,仓库名称
                    // ParseDatas4Location keeps the reply order, so adapter positions match
                    // locationModelList indexes in the tap listener.
                    locationModelList = ParseDatas4Location((List<SoapObject>) msg.obj); // 请求到的仓库集合
                    TabLocationAdapter tabLocationAdapter = new TabLocationAdapter(
                            InventoryQueryActivity.this, locationModelList);
                    listTab4location.setAdapter(tabLocationAdapter);
                    if (locationModelList.size() != 0) {
                        tvWarehouseSelectType.setText(locationModelList.get(0)
                                .getWavename());
                    }
                    break;
                case 3:// 请求失败
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
                case 21:
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
            }
        }
    };
    /**
     * Attribute-list handler. Only begin sends it a message, with what 0 and no obj, so case 0
     * reads the local goodsAttrTypeLists built in intiData.
     */
    private Handler reqAttrinfoHandler = new MyHandler() {

        @Override
        public void Message(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {

                case 0:// 填充商品属性类型列表

                    TabAttrAdapter tabLocationAdapter = new TabAttrAdapter(
                            InventoryQueryActivity.this, goodsAttrTypeLists);
                    listTab4Attr.setAdapter(tabLocationAdapter);
                    // Entry 0 is "请选择", and the tap listener maps that label to "". The initial
                    // label therefore agrees with the initial strGoodsAttrType of "".
                    tvGoodsAttrSelectType.setText(goodsAttrTypeLists.get(0));

                    break;
                case 3:// 请求失败
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
                case 21:
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this,
                                msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(
                                InventoryQueryActivity.this,
                                getString(R.string.checkTheNetworkConnection));
                    }
                    break;
            }
        }
    };
    /**
     * Result handler for getStockNum in changeButton. On success it hands every criterion to the
     * detail screen.
     */
    private Handler handler_next = new MyHandler() {

        @Override
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {

                case 0:// 2.请求成功
                    // The success reply must carry a non-null obj. Its text is forwarded unchanged
                    // as the "limit" extra.
                    String limitnum = msg.obj.toString();
                    ToastUtil.toastCenter(InventoryQueryActivity.this,
                            getString(R.string.toast_find_success));

                    Intent intent = new Intent(InventoryQueryActivity.this,
                            InventoryQueryDetailActivity.class);

                    // Clears the attribute value before leaving, so the field is empty if this
                    // screen is opened again.
                    etGoodsAttrValueInput.setText("");
                    intent.putExtra("clientID", clientID);
                    intent.putExtra("locationID", locationID);
                    intent.putExtra("strGoodsBarcode", strGoodsBarcode);
                    intent.putExtra("strWareHouseBarcode", strWareHouseBarcode);
                    // strGoodsAttrType already holds the server field name from the attribute tap
                    // listener, for example "exp" rather than the visible label.
                    intent.putExtra("strGoodsAttrType", strGoodsAttrType);
                    intent.putExtra("strGoodsAttrValue", strGoodsAttrValue);
                    intent.putExtra("limit", limitnum);
                    startActivity(intent);
                    // Finishing removes this screen, so Back on the detail screen does not return
                    // to the filled-in form.
                    finish();

                    break;

                case 3:// 3.请求失败
                    // A null obj on failure is shown as a barcode or warehouse mismatch, and the
                    // typed value stays. A non-null obj shows the network message and clears the
                    // value field.
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryActivity.this, "商品条码不存在或非该仓库商品!");
                    } else {
                        ToastUtil
                                .toastCenter(
                                        InventoryQueryActivity.this,
                                        getString(R.string.checkTheNetworkConnection));
                        etGoodsAttrValueInput.setText("");
                    }

                    // Focus returns to the attribute value field in both failure branches.
                    Tools.getFocus(etGoodsAttrValueInput);
                    break;
                case 21:
                    // Expects obj to be a String; the cast takes it as the toast text.
                    ToastUtil.toastCenter(InventoryQueryActivity.this,
                            (String) msg.obj);
                    break;
            }
        }
    };

    // 解析客户名称对应的clientID集合
    private List<Client> ParseDatas(List<SoapObject> infoList) {
        // Builds one Client per SoapObject, in reply order, from the "cname" and "clientid"
        // properties. The literal text "null" becomes an empty string. Example: {cname="全部",
        // clientid="all"} yields Client("请选择", " "), so the all-clients row carries the same " "
        // id that changeButton rejects as "no user selected".
        List<Client> list = new ArrayList<Client>();
        for (SoapObject soapObject : infoList) {
            Client client = new Client();
            String cname = soapObject.getProperty("cname").toString();
            if ("null".equals(cname)) {
                client.setCname("");
            } else {
                if (cname.equals("全部")) {
                    cname = "请选择";
                }
                client.setCname(cname);
            }
            String clientid = soapObject.getProperty("clientid").toString();
            if ("null".equals(clientid)) {
                client.setCid("");
            } else {
                if (clientid.equals("all")) {
                    clientid = " ";
                }
                client.setCid(clientid);
            }
            list.add(client);
        }
        return list;
    }

    // 解析仓库名称对应的仓库id集合
    private List<LocationModel> ParseDatas4Location(List<SoapObject> infoList) {
        // Builds one LocationModel per SoapObject, in reply order, from the "waname" and "waid"
        // properties. The literal text "null" becomes "". Unlike ParseDatas, no row is renamed.
        List<LocationModel> list = new ArrayList<LocationModel>();
        for (SoapObject soapObject : infoList) {
            LocationModel locationModel = new LocationModel();
            String locationName = soapObject.getProperty("waname").toString();
            if ("null".equals(locationName)) {
                locationModel.setWavename("");
            } else {
                locationModel.setWavename(locationName);
            }
            String wid = soapObject.getProperty("waid").toString();
            if ("null".equals(wid)) {
                locationModel.setWaveid("");
            } else {
                locationModel.setWaveid(wid);
            }
            list.add(locationModel);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_inventory_query);
        // intiData runs before initView, but the attribute message from begin is handled on the
        // main looper only after onCreate returns. By then listTab4Attr and loadingDialog already
        // exist.
        intiData();
        initView();
    }

    private void intiData() {
        strWarehouseArea = "";
        // One RequestClientInfoServer sends both requests. Each reply goes to its own handler, so
        // the client and warehouse lists fill independently and in either order.
        reqUserInfoserver = new RequestClientInfoServer();
        // The arguments "0" and "100" are passed exactly as given.
        reqUserInfoserver
                .RequestAllClientInfo(InventoryQueryActivity.this,
                        reqUserInfoHandler, "0", "100");
        reqUserInfoserver
                .RequestAllLocationInfo(this, reqLocationInfoHandler);

        // The order of these labels must match the label-to-field mapping in the listTab4Attr tap
        // listener. Index 0, "请选择", stands for no attribute and maps to "".
        goodsAttrTypeLists = new ArrayList<String>();
        goodsAttrTypeLists.add("请选择");
        goodsAttrTypeLists.add("生产日期");
        goodsAttrTypeLists.add("失效日期");
        goodsAttrTypeLists.add("入库日期");
        goodsAttrTypeLists.add("属性1");
        goodsAttrTypeLists.add("属性2");
        goodsAttrTypeLists.add("属性3");
        goodsAttrTypeLists.add("属性4");
        goodsAttrTypeLists.add("属性5");
        goodsAttrTypeLists.add("属性6");
        goodsAttrTypeLists.add("属性7");
        goodsAttrTypeLists.add("属性8");

        // Filling the list goes through reqAttrinfoHandler rather than being done inline, so the
        // adapter is set on the main thread after the views exist.
        begin();
    }

    // 通知界面填充本地商品属性类型列表
    public void begin() {

        // The worker thread only posts what 0. reqAttrinfoHandler was created with the activity on
        // the main thread, so it handles the message there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                reqAttrinfoHandler.sendMessage(msg);
            }
        }).start();
    }

    // 初始化控件
    private void initView() {
        // Each popup gets its own inflated layout. Every layout has its own listview_tab, so the
        // three ListViews are separate even though they share an id.
        mInflater = LayoutInflater.from(this);
        mInflater4location = LayoutInflater.from(this);
        mInflater4Attr = LayoutInflater.from(this);
        View contentView = mInflater.inflate(R.layout.popwindow_user, null);
        View contentView4location = mInflater4location.inflate(
                R.layout.popwindow_location, null);

        View contentView4Attr = mInflater4Attr.inflate(R.layout.popwindow_attr,
                null);
        listTab = (ListView) contentView.findViewById(R.id.listview_tab);
        listTab.setBackgroundColor(getResources().getColor(
                R.color.gray_btn_corner_color));

        listTab4location = (ListView) contentView4location
                .findViewById(R.id.listview_tab);
        listTab4location.setBackgroundColor(getResources().getColor(
                R.color.gray_btn_corner_color));

        listTab4Attr = (ListView) contentView4Attr
                .findViewById(R.id.listview_tab);
        listTab4Attr.setBackgroundColor(getResources().getColor(
                R.color.gray_btn_corner_color));

        // WRAP_CONTENT is only the starting size; each opener click sets the list's exact width
        // and height before showing its popup.
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击空白能消失
        popupWindow.setFocusable(true);

        // All three popups share the same translucent animation and setup. Only the content view
        // and the list differ.
        popupWindow
                .setAnimationStyle(android.R.style.Animation_Translucent);

        popupWindow4Location = new PopupWindow(contentView4location,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        popupWindow4Location.setBackgroundDrawable(new BitmapDrawable());
        // 点击空白能消失
        popupWindow4Location.setFocusable(true);

        popupWindow4Location
                .setAnimationStyle(android.R.style.Animation_Translucent);

        popupWindow4Attr = new PopupWindow(contentView4Attr,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        popupWindow4Attr.setBackgroundDrawable(new BitmapDrawable());
        // 点击空白能消失
        popupWindow4Attr.setFocusable(true);

        popupWindow4Attr
                .setAnimationStyle(android.R.style.Animation_Translucent);

        // Created here, after intiData has already started the requests. Every handler dismisses
        // it.
        loadingDialog = Loading
                .alertDialogCenter(InventoryQueryActivity.this);
        // 返回
        rlBack = (RelativeLayout) findViewById(R.id.back_to);
        // Back opens MainFuncActivity without finishing this screen.
        rlBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InventoryQueryActivity.this,
                        MainFuncActivity.class);
                startActivity(intent);
            }
        });

        ll_s_1 = (LinearLayout) findViewById(R.id.ll_s_1);
        ll_s_2 = (LinearLayout) findViewById(R.id.ll_s_2);
        ll_s_3 = (LinearLayout) findViewById(R.id.ll_s_3);
        // 选择用户名称
        tvUserSelectType = (TextView) findViewById(R.id.user_select_type);
        // A single space marks "no user chosen". The client reply handler may replace it with the
        // saved id, and a row tap replaces it with the tapped client's id.
        clientID = " ";
        tvUserSelectType.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sizes the popup list to the row's pixel width and six row heights plus 5.
                // Example: a row 80 px high gives a list 485 px high.
                int tabWidth = ll_s_1.getWidth();
                int tabHeigh = ll_s_1.getHeight();
                LayoutParams params = listTab.getLayoutParams();
                params.width = tabWidth;
                params.height = (tabHeigh * 6) + 5;
                listTab.setLayoutParams(params);
                popupWindow.showAsDropDown(tvUserSelectType);

            }
        });

        listTab.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes clientList directly; it is valid because the adapter was built
                // from the same list.
                if (clientList != null) {
                    tvUserSelectType.setText(clientList.get(position)
                            .getCname());

                    SharedPreferences preferences;
                    SharedPreferences.Editor editor;

                    // Saving the name and id under "user_name" lets reqUserInfoHandler restore
                    // this choice the next time the screen is opened. commit writes synchronously
                    // before the popup closes.
                    preferences = getSharedPreferences("user_name",
                            Activity.MODE_PRIVATE);
                    editor = preferences.edit();

                    editor.putString("user_name_type",
                            clientList.get(position).getCname());
                    editor.putString("user_client_id",
                            clientList.get(position).getCid());
                    editor.commit();

                    // Picking the "请选择" row, which ParseDatas made from "全部"/"all", sets clientID
                    // back to " ". changeButton then asks for a user again.
                    clientID = clientList.get(position).getCid();
                    strUserType = tvUserSelectType.getText().toString();
                    System.out.println("当前选中的用户名称对应的clientID为：" + clientID);
                    popupWindow.dismiss();
                }
            }
        });

        // 选择仓库
        tvWarehouseSelectType = (TextView) findViewById(R.id.warehouse_area_select_type);
        tvWarehouseSelectType.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same sizing as the client popup, measured from the warehouse row.
                int tabWidth = ll_s_2.getWidth();
                int tabHeigh = ll_s_2.getHeight();
                LayoutParams params = listTab4location.getLayoutParams();
                params.width = tabWidth;
                params.height = (tabHeigh * 6) + 5;
                listTab4location.setLayoutParams(params);
                popupWindow4Location.showAsDropDown(tvWarehouseSelectType);

            }
        });

        listTab4location.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // locationID takes the tapped warehouse's id, which may be "" if the reply had
                // "null". That value is sent to getStockNum as it is.
                if (locationModelList != null) {
                    tvWarehouseSelectType.setText(locationModelList.get(
                            position).getWavename());
                    locationID = locationModelList.get(position).getWaveid();
                    System.out.println("当前仓库id为" + locationID);
                    strWarehouseArea = tvWarehouseSelectType.getText().toString();
                    popupWindow4Location.dismiss();
                }
            }
        });

        etWareHouseBarcodeInput = (EditText) findViewById(R.id.warehouse_barcode_input);
        etGoodsBarcodeInput = (EditText) findViewById(R.id.good_barcode_input);

        // 商品属性类型选择
        tvGoodsAttrSelectType = (TextView) findViewById(R.id.goods_attr_select_type);
        tvGoodsAttrSelectType.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same sizing as the client popup, measured from the attribute row.
                int tabWidth = ll_s_3.getWidth();
                int tabHeigh = ll_s_3.getHeight();
                LayoutParams params = listTab4Attr.getLayoutParams();
                params.width = tabWidth;
                params.height = (tabHeigh * 6) + 5;
                listTab4Attr.setLayoutParams(params);
                popupWindow4Attr.showAsDropDown(tvGoodsAttrSelectType);

            }
        });


        // Stays "" until an attribute row is tapped; changeButton uses "" to mean no attribute
        // type.
        strGoodsAttrType = "";
        listTab4Attr.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (goodsAttrTypeLists != null) {
                    tvGoodsAttrSelectType.setText(goodsAttrTypeLists
                            .get(position));
                    // The field first takes the visible label and is then replaced by the server
                    // field name below. Example: tapping position 2, "失效日期", leaves
                    // strGoodsAttrType as "exp".
                    strGoodsAttrType = tvGoodsAttrSelectType.getText().toString();


                    // Maps the visible label to the server field name.
                    if (strGoodsAttrType.equals("请选择")) {
                        strGoodsAttrType = "";
                    } else if (strGoodsAttrType.equals("生产日期")) {
                        strGoodsAttrType = "mfg";
                    } else if (strGoodsAttrType.equals("失效日期")) {
                        strGoodsAttrType = "exp";
                    } else if (strGoodsAttrType.equals("入库日期")) {
                        strGoodsAttrType = "ewd";
                    } else if (strGoodsAttrType.equals("属性1")) {
                        strGoodsAttrType = "attribute1";
                    } else if (strGoodsAttrType.equals("属性2")) {
                        strGoodsAttrType = "attribute2";
                    } else if (strGoodsAttrType.equals("属性3")) {
                        strGoodsAttrType = "attribute3";
                    } else if (strGoodsAttrType.equals("属性4")) {
                        strGoodsAttrType = "attribute4";
                    } else if (strGoodsAttrType.equals("属性5")) {
                        strGoodsAttrType = "attribute5";
                    } else if (strGoodsAttrType.equals("属性6")) {
                        strGoodsAttrType = "attribute6";
                    } else if (strGoodsAttrType.equals("属性7")) {
                        strGoodsAttrType = "attribute7";
                    } else if (strGoodsAttrType.equals("属性8")) {
                        strGoodsAttrType = "attribute8";
                    }

                    System.out.println("当前选中的Attr为：" + strGoodsAttrType);
                    popupWindow4Attr.dismiss();
                }
            }
        });

        // 商品属性输入框
        etGoodsAttrValueInput = (EditText) findViewById(R.id.good_attr_value_input);

        btNext = (Button) findViewById(R.id.next);
        // All validation and the request happen in changeButton at click time, using the input
        // values at that moment.
        btNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeButton();
            }
        });
    }

    // 下一步
    private void changeButton() {
        // All three inputs are read at click time and kept in fields, so handler_next can forward
        // the same values to the detail screen.
        strWareHouseBarcode = etWareHouseBarcodeInput.getText().toString();
        strGoodsBarcode = etGoodsBarcodeInput.getText().toString();
        strGoodsAttrValue = etGoodsAttrValueInput.getText().toString();

        // Only the " " sentinel is rejected here; the restore from preferences also gives it when
        // no user was ever saved.
        if (clientID.equals(" ")) {
            ToastUtil.toastCenter(this, "请选择用户");
            return;
        }

        // An attribute value needs an attribute type, but a type with an empty value passes. Empty
        // barcodes are not checked here.
        if (!strGoodsAttrValue.equals("") && strGoodsAttrType.equals("")) {
            ToastUtil.toastCenter(this, "请选择商品属性！");
            return;
        }
        // A new server object is made for each click, and every reply goes to handler_next.
        getInventoryQueryServer = new GetInventoryQueryServer();
        getInventoryQueryServer.getStockNum(this, handler_next,
                clientID, locationID, strGoodsBarcode, strWareHouseBarcode,
                strGoodsAttrType, strGoodsAttrValue);
    }

    /**
     * Keeps only entries whose have is "true" and whose amount is not "0", in their original
     * order. Example: [("true","5"), ("true","0"), ("false","3")] keeps only the first. A null
     * have drops the entry, while a null amount with have "true" keeps it.
     */
    private List<GetStockInfo> parseData2(List<GetStockInfo> list) {
        List<GetStockInfo> infos = new ArrayList<>();
        GetStockInfo info;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            if ("true".equals(info.getHave()) && !"0".equals(info.getAmount())) {
                infos.add(info);
            }
        }
        return infos;
    }
}
