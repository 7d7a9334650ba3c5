/*
 * Lets the user scan item codes against one outbound record of type "CK" and saves the added and
 * removed codes to the warehouse server. Init seeds the shared list from intent extras. The
 * Enter-key listener turns each scan into a code, rejects empty, over-long and already-listed
 * codes, and puts new ones at the top of list and into addlist. Confirmed deletions move entries
 * from list into deleteList, and the three counters classify codes by length. Save sends the
 * deduplicated add and delete sets, and save_handler replaces list with the server's reply; Close
 * updates the record's status and, on success, returns to BindItemCodeActivity.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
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

import com.alibaba.fastjson.JSONArray;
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

public class AddItemCodeActivity extends SuperBaseActivity implements View.OnClickListener {

    /**
     * Outbound record id sent as referid; taken from the intent, then replaced by the referid of
     * the first loaded or saved entry when that is set.
     */
    private String outstockid;
    private EditText itemcodeInput;//条码录入框
    private ListView listview;

    /**
     * Codes currently shown, newest scan first; the adapter reads this field directly, so what it
     * holds is what the list view displays once the adapter is rebuilt.
     */
    private List<ItemCode> list;
    /**
     * Snapshot of deleteList with duplicates removed, rebuilt at each save.
     */
    private List<ItemCode> deletelist;
    /**
     * Entries scanned since the last save reply; filtered against list at save time so scans
     * deleted before saving are not sent as additions.
     */
    private List<ItemCode> addlist;
    private List<String> codeList;
    /**
     * Pending deletions; its change listener rebuilds the list view when an entry is added, and a
     * successful save replaces it with an empty one.
     */
    private CommonList<ItemCode> deleteList;

    private ItemCode info;

    private ItemCodeAdapter adapter;

    private Button save;
    private Button close;

    private AlertDialog alertDialog;

    private TextView scanTSum;
    private TextView scanXSum;
    private TextView scanJSum;
    /**
     * Counts per class: T for codes of 18 characters, X for 16, J for any other length, mirrored
     * into the three TextViews.
     */
    private Integer Tnum;
    private Integer Xnum;
    private Integer Jnum;

    private JsonBaseServer server;

    /**
     * Handles the save reply: what 0 carries the server's saved entries as a JSON array, what 3 a
     * failure whose body may hold a message.
     */
    @SuppressLint("HandlerLeak")
    private Handler save_handler = new MyHandler() {
        @Override
        public void Message(Message msg) {

            switch (msg.what) {
                case 0: {
                    // The reply becomes the new list; a null or empty reply, or a first entry
                    // without a code, leaves an empty list, so the server's state replaces
                    // whatever was shown.
                    list = JSONArray.parseArray(String.valueOf(msg.obj), ItemCode.class);
                    if (list != null && list.size() > 0 && list.get(0).getCode() != null) {
                        if (list.get(0).getReferid() != null) {
                            outstockid = list.get(0).getReferid();
                        }
                        loadListView();
                    } else {
                        list = new ArrayList<>();
                    }
                    loadAmount();
                    // Pending additions and deletions are cleared only on success; the fresh
                    // deleteList needs its listener attached again or deletions would no longer
                    // refresh the view.
                    addlist = new ArrayList<>();
                    deleteList = new CommonList<>();
                    deleteList.setChangeListener(new ListChangeListener() {
                        @Override
                        public void onChange() {
                            loadListView();
                        }
                    });
                    ToastUtil.toastCenter(AddItemCodeActivity.this, "保存成功");
                    CommonTools.editTextRequestFocus(itemcodeInput);
                }
                break;
                case 3: {
                    // With entries still listed the failure is reported, using the server message
                    // when a body came back; with none the save is reported as done. Only addlist
                    // is cleared here, so pending deletions are sent again on the next save.
                    if (list.size() != 0) {
                        ToastUtil.toastCenter(AddItemCodeActivity.this, msg.obj != null ? JSONObject.parseObject(String.valueOf(msg.obj)).getString("message") : "保存失败");
                    } else {
                        ToastUtil.toastCenter(AddItemCodeActivity.this, "保存成功");
                    }
                    loadAmount();
                    addlist = new ArrayList<>();
                    CommonTools.editTextRequestFocus(itemcodeInput);
                }
                break;
            }
        }
    };

    /**
     * Handles the status update sent by Close: success leaves the screen, failure shows the
     * server's message.
     */
    @SuppressLint("HandlerLeak")
    private Handler close_handler = new MyHandler() {
        @Override
        public void Message(Message msg) {

            switch (msg.what) {
                case 0: {
                    onBackPressed();
                }
                break;
                case 3:
                    ToastUtil.toastCenter(AddItemCodeActivity.this, JSONObject.parseObject(String.valueOf(msg.obj)).getString("message"));
                    break;
            }
        }
    };

    /**
     * Back always starts BindItemCodeActivity and finishes this screen, instead of only returning
     * to whatever was below it.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, BindItemCodeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    String SetTitle() {
        return "绑定编码";
    }

    @Override
    void BackTo() {
        onBackPressed();
    }

    @Override
    int[] setEdite() {
        return new int[]{};
    }

    @Override
    int SetLayout() {
        return R.layout.activity_itemcode_listview;
    }

    @Override
    void Init() {
        itemcodeInput = (EditText) findViewById(R.id.itemcode_edit);
        scanTSum = (TextView) findViewById(R.id.scanTSum);
        scanXSum = (TextView) findViewById(R.id.scanXSum);
        scanJSum = (TextView) findViewById(R.id.scanJSum);
        itemcodeInput.setOnKeyListener(new onkey());
        listview = (ListView) findViewById(R.id.ListView);
        listview.setItemsCanFocus(true);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new onclick());
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new onclick());

        addlist = new ArrayList<>();

        codeList = new ArrayList<>();

        // The listener must be in place before any deletion, since adding to deleteList is what
        // triggers the list view rebuild.
        deleteList = new CommonList<>();
        deleteList.setChangeListener(new ListChangeListener() {
            @Override
            public void onChange() {
                loadListView();
            }
        });

        Intent intent = getIntent();

        // Presence of the extra is tested with getSerializableExtra and its value read as a
        // string.
        if (intent != null && intent.getSerializableExtra("outstockid") != null) {
            outstockid = intent.getStringExtra("outstockid");
        } else {
            outstockid = null;
        }

        list = new ArrayList<>();

        // itemcodelist is a JSON array of ItemCode; a first entry with a referid overrides the
        // intent's outstockid, and a first entry without a code discards the whole list.
        if (intent != null && intent.getSerializableExtra("itemcodelist") != null) {
            list = JSONArray.parseArray(intent.getStringExtra("itemcodelist"), ItemCode.class);
            if (list != null && list.size() > 0) {
                if (list.get(0).getReferid() != null) {
                    outstockid = list.get(0).getReferid();
                }
                if (list.get(0).getCode() != null) {
                    loadListView();
                } else {
                    list = new ArrayList<>();
                }
            }
        }

        // Counters are computed from the seeded list; with nothing seeded all three show 0.
        loadAmount();

        CommonTools.editTextRequestFocus(itemcodeInput);
    }

    /**
     * Builds a new adapter over list each time instead of notifying the old one; this rebuild is
     * how every change to list reaches the screen.
     */
    public void loadListView() {
        adapter = new ItemCodeAdapter(list);
        adapter.notifyDataSetChanged();
        listview.setAdapter(adapter);
    }

    /**
     * Recounts from scratch by code length. Every entry's code must be non-null, since its length
     * is read. Example: codes of 18, 16 and 13 characters give T=1, X=1, J=1.
     */
    public void loadAmount() {
        Tnum = 0;
        Xnum = 0;
        Jnum = 0;
        if (list != null && list.size() > 0) {
            for (ItemCode itemCode : list) {
                if (itemCode.getCode().length() == 18) {
                    Tnum++;
                } else if (itemCode.getCode().length() == 16) {
                    Xnum++;
                } else {
                    Jnum++;
                }
                codeList.add(itemCode.getCode());
            }
        }
        scanTSum.setText(String.valueOf(Tnum));
        scanXSum.setText(String.valueOf(Xnum));
        scanJSum.setText(String.valueOf(Jnum));
    }

    public class ItemCodeAdapter extends BaseAdapter {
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
         * Assigns the given list to the activity's list field, which getCount, getItem and getView
         * all read.
         */
        public ItemCodeAdapter(List<ItemCode> itemCodeList) {
            list = itemCodeList;
        }

        /**
         * Reuses convertView when given; the delete button gets a fresh listener on every call so
         * it targets the entry now at this position, not the one the row first showed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemCode itemcode = (ItemCode) getItem(position);
            if (convertView == null) {
                convertView = View.inflate(AddItemCodeActivity.this, R.layout.activity_itemcode_listview_item, null);
            }
            TextView code = (TextView) convertView.findViewById(R.id.code1);
            TextView staffid = (TextView) convertView.findViewById(R.id.staffid1);
            code.setText(itemcode.getCode());
            staffid.setText(itemcode.getStaffid());
            Button delete = (Button) convertView.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyList(itemcode);
                }
            });
            return convertView;
        }
    }

    /**
     * Asks for confirmation, then decrements the matching counter and records the item for
     * deletion. Adding to deleteList fires its change listener, which reloads the view; the item
     * is removed from list first, so the reload runs after the removal.
     */
    public void modifyList(final ItemCode itemcode) {

        String text = "是否确认删除";

        alertDialog = Dialogutil.initInfo(AddItemCodeActivity.this,
                getString(R.string.text_system_hint), text,
                getString(R.string.goods_confirm_text_2),
                getString(R.string.goods_confirm_text_1),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // Same length rule as loadAmount, so the counter lowered is the one that
                        // counted this code there.
                        if (itemcode.getCode().length() == 18) {
                            Tnum--;
                            scanTSum.setText(String.valueOf(Tnum));
                        } else if (itemcode.getCode().length() == 16) {
                            Xnum--;
                            scanXSum.setText(String.valueOf(Xnum));
                        } else {
                            Jnum--;
                            scanJSum.setText(String.valueOf(Jnum));
                        }
                        list.remove(itemcode);
                        deleteList.add(itemcode);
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
     * Handles Enter on the code field: turns raw scanner input into a code, validates it and adds
     * it to list. Returns false on every path.
     */
    private class onkey extends OnSingleKeyEnterListener {
        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {//判断是哪个输入框回车了
                    case R.id.itemcode_edit:
                        String itemcode = itemcodeInput.getText().toString().trim();
                        itemcode = itemcode.replaceAll(String.valueOf((char) 29), "");
                        String scancode;
                        // Class defaults to J; only the prefixed form of 30 or more characters
                        // sets T and a plain 16-character input sets X, so URL codes count as J
                        // whatever their length.
                        String sanxiaMaType = "J";
                        if (itemcode.startsWith("HTTPS") || itemcode.startsWith("https")) {
                            // Everything after the first "/T/" segment is taken. A URL without
                            // that segment leaves scancode empty, and it is rejected below.
                            String[] parts = itemcode.split("\\/T\\/");
                            scancode = parts.length > 1 ? parts[1] : "";
                        } else if (itemcode.startsWith("00") && itemcode.length() >= 30 && itemcode.substring(20, 22).equals("10")) {
                            scancode = itemcode.substring(2, 20);
                            sanxiaMaType = "T";
                        } else if (itemcode.length() == 16) {
                            scancode = itemcode;
                            sanxiaMaType = "X";
                        } else {
                            scancode = itemcode;
                        }
                        // Codes of 40 or more characters are refused, so the longest accepted is
                        // 39; the field is cleared so the next scan starts empty.
                        if (StringUtils.isEmpty(scancode) || scancode.length() >= 40) {
                            ToastUtil.toastCenter(AddItemCodeActivity.this, StringUtils.isEmpty(scancode) ? "不允许扫描空值" : "条码超过40位");
                            itemcodeInput.setText("");
                            CommonTools.editTextRequestFocus(itemcodeInput);
                            return false;
                        }

                        // Duplicates are checked against list only, so a code deleted but not yet
                        // saved can be scanned again.
                        if (list != null && list.size() > 0) {
                            for (ItemCode it : list) {
                                if (scancode.equals(it.getCode())) {
                                    ToastUtil.toastCenter(AddItemCodeActivity.this, "该编码已扫描");
                                    itemcodeInput.setText("");
                                    CommonTools.editTextRequestFocus(itemcodeInput);
                                    return false;
                                }
                            }
                        }

                        if (StringUtils.isNotEmpty(sanxiaMaType)) {
                            switch (sanxiaMaType) {
                                case "T":
                                    Tnum++;
                                    scanTSum.setText(String.valueOf(Tnum));
                                    break;
                                case "X":
                                    Xnum++;
                                    scanXSum.setText(String.valueOf(Xnum));
                                    break;
                                case "J":
                                    Jnum++;
                                    scanJSum.setText(String.valueOf(Jnum));
                                    break;
                            }
                        }

                        // Each new entry carries the current outstockid, type CK and the account
                        // name stored in shared preferences.
                        info = new ItemCode(scancode, outstockid, "CK", LoginSetInfoUtil.getSharedP(AddItemCodeActivity.this, "accountName"));
                        // Index 0 keeps the newest scan at the top; addlist gets the same object
                        // so save can match it against list by code.
                        list.add(0, info);
                        addlist.add(info);
                        loadListView();
                        itemcodeInput.setText("");
                        CommonTools.editTextRequestFocus(itemcodeInput);
                        break;
                }
            }
            return false;
        }
    }

    private class onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.save) {
                JSONObject json = HttpTool.createRequest(AddItemCodeActivity.this);
                JSONObject data = new JSONObject();
                // Deletions are deduplicated twice: removeDuplicates first, then by code, keeping
                // the first entry for each code.
                deletelist = CommonTools.removeDuplicates(deleteList.getList());
                List<ItemCode> deletelist2 = new ArrayList<>();
                if (!deletelist.isEmpty()) {
                    List<String> codes = new ArrayList<>();
                    for (ItemCode itemcode : deletelist) {
                        if (!codes.contains(itemcode.getCode())) {
                            deletelist2.add(itemcode);
                            codes.add(itemcode.getCode());
                        }
                    }
                }
                // codes holds what is still listed; additions whose code is not in it were deleted
                // after scanning and are dropped.
                List<String> codes = new ArrayList<>();
                for (ItemCode itemcode : list) {
                    codes.add(itemcode.getCode());
                }
                addlist = CommonTools.removeDuplicates(addlist);
                List<ItemCode> addlist2 = new ArrayList<>();
                // When list is empty, addlist2 stays empty and no additions are sent. Example:
                // scan A and B, delete A: list [B], addlist [A, B], deleteList [A], giving
                // addlist2 [B] and deletelist2 [A].
                if (!codes.isEmpty()) {
                    List<String> codes2 = new ArrayList<>();
                    // 遍历副本，循环中会从addlist移除已删除的条目
                    for (ItemCode itemcode : new ArrayList<>(addlist)) {
                        if (!codes.contains(itemcode.getCode())) {
                            addlist.remove(itemcode);
                            continue;
                        }
                        if (!codes2.contains(itemcode.getCode())) {
                            codes2.add(itemcode.getCode());
                            addlist2.add(itemcode);
                        }
                    }
                }

                // Both sets are sent as JSON strings inside data, and data itself as a string
                // inside the request built by HttpTool.
                data.put("deletelist", JSONObject.toJSONString(deletelist2));
                data.put("addlist", JSONObject.toJSONString(addlist2));
                data.put("referid", outstockid);
                data.put("type", "CK");
                data.put("field", "referid,code,type,staffid");
                json.put("data", data.toString());
                // Host and port come from the stored login settings; the reply is handled by
                // save_handler.
                String url = "http://" + LoginSetInfoUtil.getIp(AddItemCodeActivity.this) + ":" + LoginSetInfoUtil.getPort(AddItemCodeActivity.this) + "/wms/pda/saveItemCodeList";

                server = new JsonBaseServer();
                server.call(AddItemCodeActivity.this, save_handler, json.toJSONString(), url, new CallBackForServer());
            } else {
                // Close asks for confirmation, then sends outstockid with hgstatus1 set to "1";
                // close_handler leaves the screen on success.
                String text = "是否确认关闭";
                alertDialog = Dialogutil.initInfo(AddItemCodeActivity.this,
                        getString(R.string.text_system_hint), text,
                        getString(R.string.goods_confirm_text_2),
                        getString(R.string.goods_confirm_text_1),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                JSONObject json = HttpTool.createRequest(AddItemCodeActivity.this);
                                JSONObject data = new JSONObject();
                                data.put("outstockid", outstockid);
                                data.put("hgstatus1", "1");
                                json.put("data", data.toString());
                                String url = "http://" + LoginSetInfoUtil.getIp(AddItemCodeActivity.this) + ":" + LoginSetInfoUtil.getPort(AddItemCodeActivity.this) + "/wms/pda/updateItemCodeStatus";
                                server = new JsonBaseServer();
                                server.call(AddItemCodeActivity.this, close_handler, json.toJSONString(), url, new CallBackForServer());
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }
    }

    /**
     * Entry sent to and received from the server; the no-argument constructor and setters let
     * fastjson build instances when parsing JSON arrays.
     */
    public static class ItemCode {

        private String code;
        private String referid;//出库编号
        private String type;//类型：CK
        private String staffid;

        public ItemCode() {
        }

        public ItemCode(String code, String referid, String type, String staffid) {
            this.code = code;
            this.referid = referid;
            this.type = type;
            this.staffid = staffid;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getReferid() {
            return referid;
        }

        public void setReferid(String referid) {
            this.referid = referid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStaffid() {
            return staffid;
        }

        public void setStaffid(String staffid) {
            this.staffid = staffid;
        }
    }

    /**
     * Empty; the save and close buttons use the inner onclick listener instead.
     */
    @Override
    public void onClick(View v) {

    }
}
