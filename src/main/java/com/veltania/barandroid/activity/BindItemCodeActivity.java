/*
 * Lists the outstock orders of the current warehouse and opens AddItemCodeActivity for one, chosen
 * either from the list or by scanning a code. Init sets up the search type popup and the scan
 * field, sends the order list request whose reply fills the ListView, and makes each row click
 * request the item codes for that row's id. A scan sends the same item code request keyed by send
 * code or dispatch code, after clearing outstockid. jump_handler shares outstockid with both
 * paths: a row click sets it before the call, while a scan takes it from the first referid in the
 * reply.
 */
package com.veltania.barandroid.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.BindItemCodeAdapter;
import com.veltania.barandroid.common.CommonTools;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.outstock.BindOutstock;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BindItemCodeActivity extends SuperBaseActivity implements View.OnClickListener {

    private ListView listview;
    private BindItemCodeAdapter adapter;
    private JsonBaseServer server;
    /**
     * Rows shown in the ListView; a row click reads the id at the same position, so this must stay
     * the list given to the adapter.
     */
    private List<BindOutstock> orderList;
    private EditText outstockInput;//销售单号输入框
    /**
     * Id handed to AddItemCodeActivity; if it is null when the item code reply arrives, it is
     * taken from that reply's referid.
     */
    private String outstockid;//销售单
    /**
     * Its text decides which key the scanned code is sent under and must equal one of the two
     * strings in selectTypeList for either key to be sent.
     */
    private TextView seletctType;//选择搜索类型
    private List<String> selectTypeList;//搜索类型
    private SpinnerSelect select;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Back opens MainFuncActivity and finishes this screen; BackTo takes the same path.
        Intent intent = new Intent(BindItemCodeActivity.this, MainFuncActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    String SetTitle() {
        return "经销商出库";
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
        return R.layout.activity_bind_itemcode_listview;
    }

    @Override
    void Init() {
        // Enter in the scan field is handled by onkeylistener.
        outstockInput = (EditText) findViewById(R.id.outstock_edit);
        outstockInput.setOnKeyListener(new onkeylistener());
        seletctType = (TextView) findViewById(R.id.select_type);
        seletctType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two search types and the popup are built on the first tap and reused after
                // that.
                if (selectTypeList == null) {
                    selectTypeList = new ArrayList<>();
                    selectTypeList.add(getString(R.string.text_sendcode));
                    selectTypeList.add(getString(R.string.text_fahuocode));
                }
                final TextView textView = (TextView) v;
                if (select == null) {
                    // The popup is twice as wide as the tapped view; picking an entry copies its
                    // trimmed text into the label and closes the popup.
                    select = new SpinnerSelect(BindItemCodeActivity.this, v.getWidth() * 2, selectTypeList, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String text = ((TextView) v).getText().toString().trim();
                            textView.setText(text);
                            select.dismiss();
                        }
                    });
                    select.showAsDropDown(seletctType);
                } else {
                    select.showAsDropDown(seletctType);
                }
            }
        });
        server = new JsonBaseServer();
        // Requests the outstock list for the warehouse stored in shared preferences, asking only
        // for the listed fields, with the reply routed to handler.
        JSONObject json = HttpTool.createRequest(BindItemCodeActivity.this);
        JSONObject data = new JSONObject();
        data.put("astype", "default");
        data.put("warehouseid", LoginSetInfoUtil.getSharedP(this, "warehouseid"));
        data.put("field", "id,ordercode,dispatchcode,tousername,buyer,hgstatus1");
        json.put("data", data.toString());
        // The server address is built from the saved IP and port over plain HTTP, the same way as
        // in the other two requests.
        String url = "http://" + LoginSetInfoUtil.getIp(this) + ":"
                + LoginSetInfoUtil.getPort(this)
                + "/wms/outstock/getOutstockList";
        server.call(BindItemCodeActivity.this, handler, json.toString(), url, new CallBackForServer());
        listview = (ListView) findViewById(R.id.ListView);
        listview.setItemsCanFocus(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Setting outstockid here keeps jump_handler from replacing it with a referid from
                // the reply.
                outstockid = orderList.get(position).getId();
                JSONObject json = HttpTool.createRequest(BindItemCodeActivity.this);
                JSONObject data = new JSONObject();
                data.put("referid", outstockid);
                data.put("warehouseid", LoginSetInfoUtil.getSharedP(BindItemCodeActivity.this, "warehouseid"));
                data.put("field", "code,type,staffid");
                json.put("data", data.toString());
                String url = "http://" + LoginSetInfoUtil.getIp(BindItemCodeActivity.this) + ":"
                        + LoginSetInfoUtil.getPort(BindItemCodeActivity.this)
                        + "/wms/pda/getItemCodeList";
                server.call(BindItemCodeActivity.this, jump_handler, json.toString(), url, new CallBackForServer());
            }
        });
    }

    /**
     * what 0 carries the JSON array text of the orders; what 3 carries a JSON object whose message
     * field is shown.
     */
    private Handler handler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    orderList = JSONArray.parseArray(result, BindOutstock.class);
                    // A null or empty parse result only shows a toast and leaves any earlier
                    // adapter in place.
                    if (orderList == null || orderList.size() == 0) {
                        ToastUtil.toastCenter(BindItemCodeActivity.this, "无相关单据信息");
                    } else {
                        adapter = new BindItemCodeAdapter(BindItemCodeActivity.this, orderList);
                        listview.setAdapter(adapter);
                    }

                    break;
                case 3:
                    ToastUtil.toastCenter(BindItemCodeActivity.this, JSONObject.parseObject(String.valueOf(msg.obj)).getString("message"));
                    break;
                default:
                    break;
            }
        }
    };

    private Handler jump_handler = new MyHandler() {

        @Override
        public void Message(Message msg) {
            String result = (String) msg.obj;
            Intent intent = new Intent(BindItemCodeActivity.this, AddItemCodeActivity.class);
            // The first array element's referid is used only when no id is known yet and the reply
            // text contains referid anywhere. A reply of [] has no referid, so the id stays null
            // and case 0 reports that there is no data.
            if (outstockid == null && StringUtils.isNotEmpty(result) && result.contains("referid")) {
                JSONArray array = JSONArray.parseArray(result);
                outstockid = JSONObject.parseObject(array.get(0).toString()).getString("referid");
            }
            // The id is attached before the switch, but the activity is started only for what 0
            // with a known id. Otherwise, the input is cleared and refocused for the next scan.
            intent.putExtra("outstockid", outstockid);
            switch (msg.what) {
                case 0:
                    if (outstockid == null) {
                        ToastUtil.toastCenter(BindItemCodeActivity.this, "无相关单据信息");
                        outstockInput.setText("");
                        CommonTools.editTextRequestFocus(outstockInput);
                        break;
                    }
                    // The whole reply text is passed on unparsed as itemcodelist.
                    intent.putExtra("itemcodelist", result);
                    startActivity(intent);
                    break;
                // On failure, the message field of the error JSON is shown and the scan field is
                // reset for another try.
                case 3:
                    ToastUtil.toastCenter(BindItemCodeActivity.this, JSONObject.parseObject(String.valueOf(msg.obj)).getString("message"));
                    outstockInput.setText("");
                    CommonTools.editTextRequestFocus(outstockInput);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Handles Enter from the scan field; the key-down check means one request per press, and
     * returning false does not consume the key.
     */
    private class onkeylistener extends OnSingleKeyEnterListener {
        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.outstock_edit:
                        String scanText = outstockInput.getText().toString().trim();
                        JSONObject json = HttpTool.createRequest(BindItemCodeActivity.this);
                        JSONObject data = new JSONObject();
                        // If the label matches neither search type, neither sendcode nor
                        // dispatchcode is added, and only the warehouse and field list are sent.
                        if (seletctType.getText().toString().trim().equals(getString(R.string.text_sendcode))) {
                            data.put("sendcode", scanText);
                        } else if (seletctType.getText().toString().trim().equals(getString(R.string.text_fahuocode))) {
                            data.put("dispatchcode", scanText);
                        }
                        data.put("warehouseid", LoginSetInfoUtil.getSharedP(BindItemCodeActivity.this, "warehouseid"));
                        data.put("field", "referid,code,type,staffid");
                        json.put("data", data.toString());
                        String url = "http://" + LoginSetInfoUtil.getIp(BindItemCodeActivity.this) + ":"
                                + LoginSetInfoUtil.getPort(BindItemCodeActivity.this)
                                + "/wms/pda/getItemCodeList";
                        // 扫码查询时以返回结果中的referid为准
                        outstockid = null;
                        // The reply goes to jump_handler, which takes the order id from it because
                        // outstockid was just cleared.
                        server.call(BindItemCodeActivity.this, jump_handler, json.toString(), url, new CallBackForServer());
                        break;
                }
            }
            return false;
        }
    }
}
