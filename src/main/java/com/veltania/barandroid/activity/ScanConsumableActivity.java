/*
 * Lets the operator scan consumable barcodes against an outbound order and save them to the
 * warehouse server. Each Enter in the input field is checked locally and then sent to
 * querySuitByBarcode. querySuitHandler turns the reply into a Consumable, puts it at the top of
 * list and also records it in addlist. A row's delete button moves that item from list into
 * deleteList after a confirm dialog. The save button sends the goods ids of added items that are
 * still shown to savePackageMaterial, and the order context that came in through Intent extras is
 * passed on to WarehouseActivity after a successful save.
 */
package com.veltania.barandroid.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.CommonList;
import com.veltania.barandroid.common.CommonTools;
import com.veltania.barandroid.common.Dialogutil;
import com.veltania.barandroid.common.ListChangeListener;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ScanConsumableActivity extends SuperBaseActivity implements View.OnClickListener  {

    private EditText consumableInput;
    //单号
    private String outstockid;
    //客户ID
    private String clientid;
    //配送料号
    private String sendcode;
    //配载段编号
    private String loadcode;
    //公司ID
    private String companyid;
    //公司名称
    private String companyname;

    private JsonBaseServer server;

    /**
     * Set only by querySuitHandler, to the item just built from a lookup reply.
     */
    private Consumable info;

    /**
     * Rows on screen, newest scan first; the adapter reads this field directly rather than keeping
     * its own copy, so changes here show after the next loadListView.
     */
    private List<Consumable> list;
    /**
     * Every item added by a scan while this screen is open, including ones later deleted; the save
     * click prunes it to items still in list before collecting goods ids.
     */
    private List<Consumable> addlist;
    //删除列表
    private CommonList<Consumable> deleteList;
    //去重后的删除列表
    private List<Consumable> deletelist;

    private List<String> codeList;

    /**
     * Held as a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog alertDialog;

    private ListView listview;
    /**
     * Replaced on every loadListView call.
     */
    private ConsumableAdapter adapter;

    private Button save;
    private Button close;

    @Override
    String SetTitle() {
        return "扫描耗材";
    }

    @Override
    void BackTo() {
        onBackPressed();
    }

    @Override
    int[] setEdite() {
        return new int[0];
    }

    @Override
    int SetLayout() {
        // 显示的Activity布局文件ID
        return R.layout.activity_scan_consumable_listview;
    }

    /**
     * Wires the views and listeners, reads the order context, then shows the empty list. list must
     * be created before loadListView, because the adapter's getCount calls list.size().
     */
    @Override
    void Init() {
        consumableInput = (EditText) findViewById(R.id.consumable);
        // One onkey instance handles Enter for the scan field.
        consumableInput.setOnKeyListener(this.new onkey());
        listview = (ListView) findViewById(R.id.ListView);
        // Lets each row's delete button take focus and clicks inside the list.
        listview.setItemsCanFocus(true);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this.new onclick());
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(this.new onclick());
        // The close button is hidden, so save is the only button action the user can reach here.
        close.setVisibility(View.GONE);
        addlist = new ArrayList<>();
        codeList = new ArrayList<>();

        deleteList = new CommonList<>();
        // Any change to deleteList redraws the list view; a confirmed deletion reaches the screen
        // this way.
        deleteList.setChangeListener(new ListChangeListener() {
            @Override
            public void onChange() {
                //删除列表操作回调方法，重新加载数据
                loadListView();
            }
        });

        Intent intent = getIntent();
        if(intent!=null){
            // Each extra is read only when its key is present; a missing key leaves the field
            // null.
            if(intent.getSerializableExtra("outstockid")==null){
                outstockid=null;
            }else{
                outstockid = intent.getStringExtra("outstockid");
            }
            if(intent.getSerializableExtra("clientid")==null){
                clientid=null;
            }else{
                clientid = intent.getStringExtra("clientid");
            }
            if(intent.getSerializableExtra("sendcode")==null){
                sendcode=null;
            }else{
                sendcode = intent.getStringExtra("sendcode");
            }
            if(intent.getSerializableExtra("companyid")==null){
                companyid=null;
            }else{
                companyid = intent.getStringExtra("companyid");
            }
            if(intent.getSerializableExtra("loadcode")==null){
                loadcode=null;
            }else{
                loadcode = intent.getStringExtra("loadcode");
            }
            if(intent.getSerializableExtra("companyname")==null){
                companyname=null;
            }else{
                companyname = intent.getStringExtra("companyname");
            }
        }
        list = new ArrayList<>();
        loadListView();
        //输入框获取焦点
        CommonTools.editTextRequestFocus(consumableInput);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts WarehouseActivity without any order extras and ends this screen; BackTo and
     * closeHandler's success case also come through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, WarehouseActivity.class);
        startActivity(intent);
        finish();
    }

    /***
     * 加载列表数据
     */
    public void loadListView() {
        // A fresh adapter over the same list is set each time, which makes the ListView redraw
        // every row.
        adapter = new ConsumableAdapter(list);
        adapter.notifyDataSetChanged();
        listview.setAdapter(adapter);
    }

    /**
     * Asks for confirmation before removing one row; if the user picks the other button the dialog
     * just closes and nothing changes.
     */
    public void modifyList(final Consumable consumable) {

        String message = "是否确认删除";
        alertDialog = Dialogutil.initInfo(this, getString(R.string.text_system_hint), message, getString(R.string.goods_confirm_text_2), getString(R.string.goods_confirm_text_1),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The redraw is driven by deleteList's change listener, not by the removal
                        // from list on the next line.
                        deleteList.add(consumable);
                        list.remove(consumable);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    /**
     * Shared click handler for the save and close buttons; only the save id has a case, so any
     * other click does nothing.
     */
    private class onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Builds the save request; only goods ids of scanned items still on screen are
                // sent, one per code.
                case R.id.save:
                    JSONObject jo = HttpTool.createRequest(ScanConsumableActivity.this);
                    JSONObject data = new JSONObject();
                    deletelist = CommonTools.removeDuplicates(deleteList.getList());
                    List<Consumable> deletePackMatItems = new ArrayList<>();
                    if(!deletelist.isEmpty()) {
                        List<String> codeLists = new ArrayList<>();
                        for (Consumable con : deletelist) {
                            if (!codeLists.contains(con.getCode())) {
                                deletePackMatItems.add(con);
                                codeLists.add(con.getCode());
                            }

                        }
                    }
                    // Codes currently shown; an added item whose code is not here has been deleted
                    // by the user.
                    List<String> listCollectCodes = new ArrayList<>();
                    for (Consumable con : list) {
                        listCollectCodes.add(con.getCode());
                    }
                    addlist = CommonTools.removeDuplicates(addlist);
                    List<Consumable> listAddCollectItems = new ArrayList<>();
                    List<String> goodsid = new ArrayList<>();
                    // Example: list shows A and B, and addlist holds A(g1), C(g3) and a later
                    // A(g2). C is removed from addlist, the first A adds g1, the second A is
                    // skipped, so goodsids is [g1]. With an empty list nothing is collected and
                    // goodsids goes out empty.
                    if(!listCollectCodes.isEmpty()) {
                        List<String> codeList = new ArrayList<>();
                        // 遍历副本，循环中会从addlist移除已删除的条目
                        for (Consumable con : new ArrayList<>(addlist)) {
                            // An added item that is no longer shown is dropped and skipped.
                            if(!listCollectCodes.contains(con.getCode())) {
                                addlist.remove(con);
                                continue;
                            }
                            if (!codeList.contains(con.getCode())) {
                                codeList.add(con.getCode());
                                listAddCollectItems.add(con);
                                goodsid.add(con.getGoodsid());
                            }
                        }
                    } else {
                        List<Consumable> deletePackMatItems1 = new ArrayList<>();
                    }
                    server = new JsonBaseServer();
                    data.put("outstockid", outstockid);
                    data.put("clientid", clientid);
                    // warehouseid and creator come from the stored login settings.
                    data.put("goodsids", goodsid);
                    data.put("warehouseid", LoginSetInfoUtil.getSharedP(ScanConsumableActivity.this, "warehouseid"));
                    data.put("creator", LoginSetInfoUtil.getSharedP(ScanConsumableActivity.this,"accountName"));
                    jo.put("data", data.toString());
                    // The address is built from the stored IP and port each time save is clicked.
                    String saveUrl = "http://" + LoginSetInfoUtil.getIp(ScanConsumableActivity.this) + ":" + LoginSetInfoUtil.getPort(ScanConsumableActivity.this) + "/wms/pda/savePackageMaterial";
                    // The reply is handled by saveHandler, where what 0 means success and 3 means
                    // failure.
                    server.call(ScanConsumableActivity.this, saveHandler, jo.toJSONString(), saveUrl, new CallBackForServer());
                    break;
            }
        }
    }

    /**
     * On success opens WarehouseActivity with the four context extras this screen received and
     * closes itself. On failure shows the message field of the reply, or a default text when no
     * body came back.
     */
    private Handler saveHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.toastCenter(ScanConsumableActivity.this, "保存成功");
                    Intent intent = new Intent(ScanConsumableActivity.this, WarehouseActivity.class);
                    intent.putExtra("sendcode", sendcode);
                    intent.putExtra("companyid", companyid);
                    intent.putExtra("loadcode", loadcode);
                    intent.putExtra("companyname", companyname);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    JSONObject object;
                    String mes;
                    if (msg.obj != null) {
                        // The failure body is read as JSON with a message field.
                        object = JSONObject.parseObject(String.valueOf(msg.obj));
                        mes = object.getString("message");
                    } else {
                        mes = "保存失败";
                    }
                    ToastUtil.toastCenter(ScanConsumableActivity.this, mes);
                    break;
            }
        }
    };

    /**
     * Success leaves through onBackPressed; failure shows the message field parsed from msg.obj.
     */
    private Handler closeHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    onBackPressed();
                    break;
                case 3:
                    JSONObject object;
                    String mes;
                    object = JSONObject.parseObject(String.valueOf(msg.obj));
                    mes = object.getString("message");
                    ToastUtil.toastCenter(ScanConsumableActivity.this, mes);
                    break;
            }
        }
    };
    /**
     * Handles the barcode lookup reply. On success the body is read as a Consumable, and a new
     * item is built from its barcode, goods id, code and suit info, plus this order's id and the
     * logged-in account name as creator.
     */
    private Handler querySuitHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            JSONObject object;
            String mes;
            switch (msg.what) {
                case 0:
                    Consumable consumable = JSONObject.parseObject(String.valueOf(msg.obj),Consumable.class);
                    info = new Consumable(consumable.getBarcode(),outstockid,consumable.getGoodsid(),consumable.getCode(),LoginSetInfoUtil.getSharedP(ScanConsumableActivity.this,"accountName"),consumable.getSuitInfo());
                    // Index 0 puts the newest scan on top; addlist gets the same object so the
                    // save step can match it against list by code.
                    list.add(0, info);
                    addlist.add(info);
                    loadListView();
                    consumableInput.setText("");
                    //输入框获取焦点
                    CommonTools.editTextRequestFocus(consumableInput);
                    break;
                // On failure the input is not cleared, so the operator can correct or rescan the
                // same value.
                case 3:
                    if (msg.obj != null) {
                        object = JSONObject.parseObject(String.valueOf(msg.obj));
                        mes = object.getString("message");
                    } else {
                        mes = "不存在相关商品";
                    }
                    ToastUtil.toastCenter(ScanConsumableActivity.this, mes);
                    //输入框获取焦点
                    CommonTools.editTextRequestFocus(consumableInput);
                    break;
            }
        }
    };

    /**
     * Adapter over the activity's list field; count, items and rows all read that field.
     */
    public class ConsumableAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Writes the given list back into the activity's field; loadListView passes list itself,
         * so the reference stays the same.
         */
        public ConsumableAdapter(List<Consumable> temp) {
            ScanConsumableActivity.this.list = temp;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Consumable consumable = (Consumable) getItem(position);
            // Recycled rows are reused, and only their texts and delete listener are reset below.
            if (convertView == null) {
                convertView = View.inflate(ScanConsumableActivity.this, R.layout.activity_scan_consumable_listview_item, null);
            }
            TextView code = (TextView) convertView.findViewById(R.id.code1);
            TextView barcode = (TextView) convertView.findViewById(R.id.barcode1);
            TextView creator = (TextView) convertView.findViewById(R.id.creator1);
            TextView suitInfo = (TextView) convertView.findViewById(R.id.suitInfo1);
            code.setText(consumable.getCode());
            barcode.setText(consumable.getBarcode());
            creator.setText(consumable.getCreator());
            suitInfo.setText(consumable.getSuitInfo());

            Button delete = (Button) convertView.findViewById(R.id.delete);
            // Rebound on every call so a recycled row deletes the item it currently shows.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyList(consumable);
                }
            });

            return convertView;
        }
    }


    /**
     * Data holder for one scanned item; the no-argument constructor and setters let fastjson fill
     * it from the lookup reply by property name.
     */
    public static class Consumable {
        private String barcode;
        private String outstockid;
        private String goodsid;
        private String code;
        private String creator;
        private String suitInfo;

        public Consumable() {
        }

        public Consumable(String barcode, String outstockid, String goodsid, String code, String creator, String suitInfo) {
            this.barcode = barcode;
            this.outstockid = outstockid;
            this.goodsid = goodsid;
            this.code = code;
            this.creator = creator;
            this.suitInfo = suitInfo;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getOutstockid() {
            return outstockid;
        }

        public void setOutstockid(String outstockid) {
            this.outstockid = outstockid;
        }

        public String getGoodsid() {
            return goodsid;
        }

        public void setGoodsid(String goodsid) {
            this.goodsid = goodsid;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getSuitInfo() {
            return suitInfo;
        }

        public void setSuitInfo(String suitInfo) {
            this.suitInfo = suitInfo;
        }
    }

    /**
     * Handles Enter on the scan field; every path returns false.
     */
    private class onkey extends OnSingleKeyEnterListener {
        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter is acted on, so one key press sends one lookup
            // rather than two.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                switch (v.getId()) {
                    case R.id.consumable:
                        String barcode = consumableInput.getText().toString().trim();
                        // Input that is only whitespace trims to empty and is refused here without
                        // a server call.
                        if (StringUtils.isEmpty(barcode)) {
                            ToastUtil.toastCenter(ScanConsumableActivity.this, "不允许扫描空值");
                            consumableInput.setText("");
                            //输入框获取焦点
                            CommonTools.editTextRequestFocus(consumableInput);
                            break;
                        }
                        // The scanned text is compared with each row's code field; a match clears
                        // the input and skips the lookup. Example: if a row has code X100,
                        // scanning X100 again is refused.
                        if (list != null && list.size() > 0) {
                            for (Consumable consumable : list) {
                                if (barcode.equals(consumable.getCode())) {
                                    ToastUtil.toastCenter(ScanConsumableActivity.this, "该编码已扫描");
                                    consumableInput.setText("");
                                    CommonTools.editTextRequestFocus(consumableInput);
                                    return false;
                                }
                            }
                        }
                        JSONObject jo = HttpTool.createRequest(ScanConsumableActivity.this);
                        JSONObject data = new JSONObject();
                        server = new JsonBaseServer();
                        data.put("barcode", barcode);
                        jo.put("data", data.toString());
                        // The reply is handled by querySuitHandler.
                        String addurl = "http://" + LoginSetInfoUtil.getIp(ScanConsumableActivity.this) + ":" + LoginSetInfoUtil.getPort(ScanConsumableActivity.this) + "/wms/pda/querySuitByBarcode";
                        server.call(ScanConsumableActivity.this, querySuitHandler, jo.toJSONString(), addurl, new CallBackForServer());
                        break;
                }
            }
            return false;
        }
    }
}
