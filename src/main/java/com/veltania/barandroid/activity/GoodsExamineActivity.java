/*
 * Drives outbound goods review on a scanning device through three panels, one shown at a time: an
 * order-code entry frame, a goods list and a serial-number editor. Startup loads client
 * parameters, the warehouse id and whether quantities may be edited. An entered code is checked
 * for progress by getEXamineStateInfo, then getGoodsList fetches the detail rows into lists. Each
 * scanned goods barcode goes through updateScanAmount, which either posts a quantity to the server
 * or opens the serial editor, where serials are checked, added or deleted. Requests share
 * warehouseid, outstockid and type, and results are signalled by a sound and a centred toast.
 */
package com.veltania.barandroid.activity;

import PullXml.GoodsExaminePullxml;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.Fragment.EditScanNumberFragment;
import com.veltania.barandroid.Fragment.PromptFragment;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectExamineDetailAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.outstock.ExamineOutstockInfo;
import com.veltania.barandroid.model.outstock.ExamineOutstockInfo.OutstockDetailInfo;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.GoodsExamineServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * State lives in fields shared by the two adapters, the key listener and the server callbacks. The
 * current panel is known only from the visibility of fl_layout_order, llGoodslistLayout and
 * llLayoutEditSerialnumber, and BackTo reads those to decide where back leads.
 */
public class GoodsExamineActivity extends SuperBaseActivity implements View.OnClickListener {

    private static int runTime = 0;

    private FrameLayout fl_layout_order;//订单录入
    private EditText etInput;
    private TextView tvTypeGoodsExmine;//发货码 or 其他码

    private LinearLayout llGoodslistLayout;//商品列表
    private ListView gooodsListView;//商品listview
    private TextView tvOrdercodeExamine;//发货码// 订单码
    private TextView tvPlan;//执行计划
    private TextView tvWorknum;//商品件数
    private TextView tvClientName;//客户名称
    private TextView tvConsignee;//收货人
    private TextView seletctType;//类型选择
    /**
     * Selects how the entered code is sent. When true, getGoodsList puts it under dispatchcode;
     * when false, under sendcode. The same flag is passed to getExamineWorknum, clearExamine and
     * requestUpdateAllScanAmount. It is set in Init and by the type picker in onClick.
     */
    private boolean type;//标记
    private SpinnerSelect select;//选择框

    private EditText etInputConsumableMaterialBarcode;//耗材条码输入
    private TextView tvConsumableMaterialCodeShow;//耗材编码显示
    private TextView tvConsumableMaterialNameShow;//耗材名称显示

    private EditText etInputGoodsbarcode;//商品条码输入
    private LinearLayout llLayoutEditSerialnumber;//编辑序列号布局
    /**
     * Seeded from the server's worknum in toScanGoodsbarcode and incremented locally when a row is
     * finished, either by a scan reaching the ordered amount or by the serial list reaching its
     * target. tvPlan shows it, but updateScanAmount's success path then overwrites tvPlan with the
     * server's own worknum.
     */
    private int examineWorknum;//待执行数量

    private EditScanNumberFragment scanNumberFragment;//编辑商品DialogFragment
    /**
     * Index of the row whose edit link was tapped. It is recorded before the quantity dialog
     * opens, so the single-argument updateScanAmount callback can find the row again.
     */
    private int selectEditIndexf;
    /**
     * Index in lists of the row whose serials are open. updateSerialNumbers removes this row once
     * the serial count reaches the ordered amount.
     */
    private int selectSerialNumbeIndex;
    /**
     * Serials already recorded for the open row, as returned by getSerialNumberByGoodsid. It is
     * appended to after each accepted scan and shrunk after each confirmed delete.
     */
    private List<String> serialNumberLists;

    /**
     * Built once on the first click of the type picker, with the two code-type labels in the order
     * the SpinnerSelect lists them.
     */
    private List<String> listss;//类型集合

    private CheckBox cbSelectAll;
    private TextView goodsNumberTV;
    private ClearEditText etInputSerialnumber;//序列号编辑框
    private SerialAdapter serialAdapter;
    private ListView SerialNumberListView;
    /**
     * Checkbox state keyed by index into serialNumberLists, not by list position. Only entries
     * holding true are deleted; select-all can also store false entries. It is recreated empty
     * each time toSerialNumberLayout opens a row.
     */
    private Map<Integer, Boolean> serialState;

    /**
     * Stays false unless the client-parameter request returns rc success with paramvalue "true".
     * GoodsAdapter shows and wires the edit link only while it is true.
     */
    private boolean isCanexamine;
    /**
     * Detail rows still under review, filled by getGoodsListHandler. Rows are removed as they
     * complete, and the bulk update replaces the whole list with an empty one. Both adapters read
     * this field directly, so a reassignment is seen on the next notify.
     */
    private List<ExamineOutstockInfo.OutstockDetailInfo> lists;
    private ExamineOutstockInfo outstockInfo;
    private GoodsExamineServer server;
    private JsonBaseServer jsonServer;
    private GoodsAdapter goodsAdapter;//列表适配器
    private String outstockid;
    private String clientid;
    /**
     * Row open in the serial editor. CheckSerialNumber, updateSerialNumbers and the header in
     * showSerialNumberLayout read their goods, detail and amount values from here.
     */
    private ExamineOutstockInfo.OutstockDetailInfo SerialNumbermap;
    public String totalnum;
    public String worknum;
    private AlertDialog loading;

    private Dialog alertDialog;
    private String warehouseid;
    private MediaPlayer mPlayer;
    private String CMBarcode;
    /**
     * Incremented on every bind of a row that needs serials, so it counts bindings rather than
     * distinct rows. The bulk-update path only tests whether it is at least 1. BackTo resets it
     * whenever the list is left.
     */
    private int SerialNumberCount;
    /**
     * Return code every XML reply is compared with in its rc element. Any other code is treated as
     * a failure, and the reply's rm text is shown.
     */
    private final String successful = "0000";
    /**
     * Held in a field so the background thread in updateScanAmount can read the completion phrase
     * it was given.
     */
    private String speakText = null;
    private TextToSpeech mTextToSpeech = null;

    @Override
    String SetTitle() {
        return getString(R.string.include_goods_examine_layout_text_0);
    }

    /**
     * Shuts down the TextToSpeech engine Init created; the null check covers a destroy before Init
     * assigned it.
     */
    @Override
    protected void onDestroy() {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Always leaves for MainFuncActivity. The back key's first press is consumed by onKeyDown and
     * sent to BackTo instead. In this class this method is also called directly when GoodsAdapter
     * cannot convert a scan amount.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainFuncActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Steps back one panel, chosen by which panel is visible. Order entry exits to
     * MainFuncActivity, the goods list returns to order entry, and the serial editor returns to
     * the goods list.
     */
    @Override
    void BackTo() {
        if (fl_layout_order.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(this, MainFuncActivity.class);
            startActivity(intent);
            finish();
        } else if (llGoodslistLayout.getVisibility() == View.VISIBLE) {
            // Reset so the next list's row bindings start counting serial rows from zero again.
            SerialNumberCount = 0;
            etInputGoodsbarcode.setText("");
            goodsAdapter.notifyDataSetInvalidated();
            llGoodslistLayout.setVisibility(View.GONE);
            tvConsumableMaterialCodeShow.setText("");
            tvConsumableMaterialNameShow.setText("");
            fl_layout_order.setVisibility(View.VISIBLE);
            // Focus is requested after 200 ms, once the entry frame made visible just above is
            // shown, so the scanner's next code lands in etInput.
            etInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etInput.setFocusable(true);
                    etInput.setFocusableInTouchMode(true);
                    etInput.requestFocus();
                }
            }, 200);
        } else if (llLayoutEditSerialnumber.getVisibility() == View.VISIBLE) {
            SerialNumberCount = 0;
            // With no rows left, the goods-list panel is shown and BackTo runs again. That second
            // call takes the goods-list branch, so one press ends on order entry.
            if (lists.isEmpty()) {
                etInputSerialnumber.setText("");
                llLayoutEditSerialnumber.setVisibility(View.GONE);
                llGoodslistLayout.setVisibility(View.VISIBLE);
                BackTo();
            } else if (!lists.isEmpty()) {
                // Reloads the rows from the server using the code saved in tvOrdercodeExamine, so
                // quantities and completed rows reflect the serial changes just made.
                getGoodsList(getViewString((TextView) tvOrdercodeExamine));
                etInputSerialnumber.setText("");
                llLayoutEditSerialnumber.setVisibility(View.GONE);
                llGoodslistLayout.setVisibility(View.VISIBLE);
                requestFocus(etInputGoodsbarcode);
            }
        }

    }

    /**
     * Ids of the four input fields: order code, consumable barcode, goods barcode and serial
     * number.
     */
    @Override
    int[] setEdite() {
        return new int[]{
                R.id.et_input_goods_examine, R.id.et_input_consumable_material_code, R.id.et_input_goodsbarcode, R.id.et_input_serialnumber
        };
    }

    private PromptFragment promptFragment = null;
    private PromptFragment revertInfo = null;

    @Override
    int SetLayout() {
        return R.layout.activity_goods_examine;
    }

    /**
     * Tapping a goods row only copies its barcode into the goods-barcode field. Nothing is sent
     * until Enter is pressed there.
     */
    private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            TextView tv_goodsbarcode = (TextView) v.findViewById(R.id.tv_goodsbarcode);
            etInputGoodsbarcode.setText(tv_goodsbarcode.getText());
        }
    };

    // 界面初始化
    @Override
    void Init() {
        // Binds views and key listeners, sets the default code type, creates the speech engine and
        // the server client, and ends by calling isCanexamine. The loading dialog shown below
        // stays up until that request answers.
        fl_layout_order = (FrameLayout) findViewById(R.id.fl_layout_order);
        etInput = (EditText) findViewById(R.id.et_input_goods_examine);
        etInput.setOnKeyListener(new onkeylistener());
        tvTypeGoodsExmine = (TextView) findViewById(R.id.tv_type_goods_exmine);
        llGoodslistLayout = (LinearLayout) findViewById(R.id.ll_layout_goodslistshow);  //商品清单布局
        gooodsListView = (ListView) findViewById(R.id.lv_goodsinfo_examine);  //商品清单
        tvOrdercodeExamine = (TextView) findViewById(R.id.tv_ordercode_examine);  //订单号
        tvPlan = (TextView) findViewById(R.id.tv_plan);
        tvWorknum = (TextView) findViewById(R.id.tv_totalnum);     //总共数量
        tvClientName = (TextView) findViewById(R.id.tv_client_name); //客户名称
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);   //收货人
        seletctType = (TextView) findViewById(R.id.select_type);
        seletctType.setOnClickListener(this);
        seletctType.setText(R.string.text_sendcode);
        // Default labels. The branch further down may replace tvTypeGoodsExmine's label and type
        // again.
        tvTypeGoodsExmine.setText(R.string.packing_jhoutstockslist_item_text_2);
        type = false;
        etInput.setHint(R.string.activity_warehouse_text_3);

        // 耗材条码输入框，名称，编号
        etInputConsumableMaterialBarcode = (EditText) findViewById(R.id.et_input_consumable_material_code);
        etInputConsumableMaterialBarcode.setOnKeyListener(new onkeylistener());
        tvConsumableMaterialCodeShow = (TextView) findViewById(R.id.tv_consumable_material_code_show);
        tvConsumableMaterialNameShow = (TextView) findViewById(R.id.tv_consumable_material_name_show);
        etInputGoodsbarcode = (EditText) findViewById(R.id.et_input_goodsbarcode);   //输入商品条码
        etInputGoodsbarcode.setOnKeyListener(new onkeylistener());
        llLayoutEditSerialnumber = (LinearLayout) findViewById(R.id.ll_layout_edit_serialnumber);   //编辑序列号布局

        // Shared spinner. showToast and the success paths dismiss it, so any flow that shows it
        // must end in one of them.
        loading = Loading.alertDialogCenter(GoodsExamineActivity.this);
        loading.show();

        // Speech is only used to announce that the list is finished. If the Chinese locale reports
        // neither country nor language availability, a long toast says it is unsupported, and
        // later speak calls may produce nothing.
        mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = mTextToSpeech.setLanguage(Locale.CHINA);
                    if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                        Toast.makeText(GoodsExamineActivity.this, getString(R.string.notSupportedThisLanguage),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        server = new GoodsExamineServer(this);
        // Compares the label set just above with another string resource. Which branch runs
        // therefore depends on whether the two resources hold the same text, and it decides the
        // starting value of type.
        String selectString = seletctType.getText().toString();

        if (selectString.equals(getString(R.string.text_tracking_number))) {//显示发货码
            tvTypeGoodsExmine.setText(getString(R.string.sendcodeStr));
            type = false;
        } else {
            tvTypeGoodsExmine.setText(getString(R.string.activity_goods_examine_text_1));
            type = true;
        }

        isCanexamine();
    }

    // 判断是商品期初是否可以执行复核
    public void isCanexamine() {
        // Loads client initial parameters. On rc success it stores warehouseid, which nearly every
        // later request sends, and derives isCanexamine from paramvalue. Any other reply leaves
        // both unchanged and only dismisses the spinner.
        server.requestClientinitparam(GoodsExamineActivity.this, false, new AbSoapListener() {
            public void onSuccess(int statusCode, String content) {
                Log.i("test", "isCanexamine:" + content);
                final Map<String, String> map = GoodsExaminePullxml.pullClientinitparam(content);
                if (map != null && successful.equals(map.get("rc"))) {
                    warehouseid = map.get("warehouseid");
                    String resultType = map.get("paramvalue");
                    isCanexamine = "true".equals(resultType) ? true : false;
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                showToast(error.getMessage());
                loading.dismiss();
                // After a transport failure, BackTo acts on whichever panel is visible; from order
                // entry that leaves the activity.
                BackTo();
            }
        });
    }

    /**
     * Minimal XML reader for the consumable-check reply. It collects only the rc, rm and hcname
     * element texts into a map.
     */
    private Map<String, String> pullInfo(String obj) {
        String RC = "rc";
        String RM = "rm";
        String HCNAME = "hcname";
        // Bytes come from the default charset while the parser is told UTF-8; on Android the
        // default is UTF-8, so the two agree.
        ByteArrayInputStream in = new ByteArrayInputStream(obj.getBytes());
        Map<String, String> map = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        // The map exists only once the START_DOCUMENT event is seen. If setInput
                        // throws first, null is returned.
                        map = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (RC.equals(name)) {
                            // nextText reads the element's text and moves the parser to its end
                            // tag, so the following next call continues after the element.
                            map.put(RC, parser.nextText());
                        } else if (RM.equals(name)) {
                            map.put(RM, parser.nextText());
                        } else if (HCNAME.equals(name)) {
                            map.put(HCNAME, parser.nextText());
                        }
                        break;
                }
                type = parser.next();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    // 查询发货码/订单码的复核执行状态
    public void getEXamineStateInfo() {
        // Asks the server for review progress of the entered code. It branches on worknum,
        // totalnum and totalscannum to finish, to start scanning, or to offer clearing a partly
        // scanned order. An empty field only dismisses the spinner.
        final String inputString = getViewString((EditText) etInput);
        if (inputString.equals("")) {
            loading.dismiss();
        } else {
            server.getExamineWorknum(GoodsExamineActivity.this, type, inputString, new AbSoapListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.i("test", content);
                    Map<String, String> map = GoodsExaminePullxml.pullExamineWorknumData(content);
                    if (map != null) {
                        if (successful.equals(map.get("rc"))) {
                            String worknum = map.get("worknum");
                            String totalnum = map.get("totalnum");
                            if (worknum != null && totalnum != null) {
                                // Equal counts, for example 5 of 5, mean there is nothing left to
                                // run, so the code is rejected and the field cleared.
                                if (worknum.equals(totalnum)) {
                                    showToast(getString(R.string.ge_4), 100);
                                    etInput.setText("");
                                } else {
                                    // A totalscannum of "0" means nothing has been scanned yet, so
                                    // the list opens directly. Any other count, such as "3", first
                                    // asks through showPrompt1 whether to continue or clear.
                                    if (map.get("totalscannum").equals("0")) {
                                        toScanGoodsbarcode(map);
                                    } else {
                                        showPrompt1(map);
                                    }
                                }
                            } else {
                                // A success reply lacking either count is treated as unusable and
                                // the code is cleared.
                                showToast(getString(R.string.ge_3));
                                etInput.setText("");
                            }
                        } else {
                            // Server refusal: alert sound, clear the field, show the reply's rm
                            // text and put focus back on the entry field.
                            playRaido(false);
                            etInput.setText("");
                            showToast(map.get("rm"));
                            requestFocus(etInput);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    showToast(error.getMessage());
                    requestFocus(etInput);
                }

            });
        }
    }


    /**
     * Starts loading the goods list through selectInfo, then fills the header from the progress
     * map. The header code is copied from etInput here because getGoodsListHandler clears etInput
     * when the list arrives, and BackTo and the bulk update later read tvOrdercodeExamine.
     */
    public void toScanGoodsbarcode(Map<String, String> map) {// 扫描发货码或订单码
        selectInfo();
        // Throws NumberFormatException if worknum is not an integer string.
        examineWorknum = Integer.parseInt(map.get("worknum"));
        tvPlan.setText(map.get("worknum"));
        tvWorknum.setText(map.get("totalnum"));
        tvClientName.setText(map.get("clientname"));
        String touserName = map.get("tousername");
        tvConsignee.setText(getString(R.string.packing_jhoutstockslist_item_text_0) + touserName);
        tvOrdercodeExamine.setText(getViewString(etInput));
        initEditext(etInputGoodsbarcode);
    }

    /**
     * Deletes every character matched by the punctuation class, trims the result and prints it to
     * standard output.
     */
    public static String filtration(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？']";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String dest = m.replaceAll("");
        dest = dest.trim();
        System.out.println("str ======" + dest + (".") + "");
        return dest;
    }

    /**
     * Guards getGoodsList against an empty entry field with a prompt toast and the alert sound.
     */
    public void selectInfo() {  //查询信息 显示商品清单
        String inputString = getViewString((EditText) etInput);
        if (inputString.equals("")) {
            loading.dismiss();
            ToastUtil.toastCenter(GoodsExamineActivity.this, getString(R.string.ge_5));   //请扫描发货码或者订单码
            playRaido(false);
        } else {
            getGoodsList(inputString);
        }
    }

    public String tousername = "tousername";
    public String clientname = "clientname";

    private boolean isType = true;//true 代表查询商品,false代表已选中序列号查询

    /**
     * Sends the code and warehouse id as JSON to the getExamineOutstockInfo endpoint at the
     * configured host and port. The reply is delivered to getGoodsListHandler, not returned.
     */
    public void getGoodsList(final String codeNumber) {
        jsonServer = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        if (type) {// 发货码
            data.put("dispatchcode", codeNumber);
        } else {// 订单码
            data.put("sendcode", codeNumber);
        }
        data.put("warehouseid", warehouseid);
        // The data object is embedded as a JSON string inside the request, not as a nested object.
        json.put("data", data.toString());
        String url = "http://" + LoginSetInfoUtil.getIp(this) + ":"
                + LoginSetInfoUtil.getPort(this) + "/wms/outstock/getExamineOutstockInfo";
        jsonServer.call(this, getGoodsListHandler, json.toString(), url, new CallBackForServer());
    }

    /**
     * Handles only message 0, which carries the JSON reply. It swaps the entry frame for the goods
     * list, stores rows, outstockid and clientid, and refreshes or creates the adapter. Other
     * message codes do nothing here, so the spinner stays until another path dismisses it.
     */
    private Handler getGoodsListHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    fl_layout_order.setVisibility(View.GONE);
                    llGoodslistLayout.setVisibility(View.VISIBLE);//商品列表布局
                    String result = (String) msg.obj;
                    outstockInfo = JSONObject.parseObject(result, ExamineOutstockInfo.class);//解析返回来的json
                    lists = outstockInfo.getDetail();//商品信息
                    outstockid = outstockInfo.getOutstock().getOutstockid();
                    clientid = outstockInfo.getOutstock().getClientid();
                    // The adapter and item click listener are attached once; later loads only
                    // invalidate, because the adapter reads the replaced lists field itself.
                    if (goodsAdapter == null) {
                        goodsAdapter = new GoodsAdapter();
                        gooodsListView.setAdapter(goodsAdapter);
                        gooodsListView.setOnItemClickListener(mItemClickListenter);
                    } else {
                        goodsAdapter.notifyDataSetInvalidated();

                    }
                    playRaido(true);
                    // Clearing the entry field here is why toScanGoodsbarcode copies the code into
                    // the header beforehand.
                    etInput.setText("");
                    loading.dismiss();
                    break;
            }
        }
    };

    /**
     * 提示是否摧毁信息
     *
     * @param map
     */
    public void showPrompt1(final Map<String, String> map) {
        // Builds the prompt text from the entered code and the already scanned count. The first
        // listener continues to the goods list, and the second moves on to the clear confirmation
        // in showPrompt2.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.ge_6)).append(getViewString((EditText) etInput)).append(getString(R.string.ge_7)).append(map.get("totalscannum")).append(getString(R.string.Piece));
        final Map<String, String> newlmap = map;
        promptFragment = new PromptFragment(getString(R.string.text_system_hint)
                , getString(R.string.ge_8)
                , getString(R.string.ge_9)
                , builder.toString()
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptFragment.dismiss();
                toScanGoodsbarcode(newlmap);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptFragment.dismiss();
                showPrompt2(newlmap);
            }
        });
        promptFragment.show(getFragmentManager(), "1");
    }

    public void showPrompt2(Map<String, String> map) {
        final Map<String, String> newlmap = map;
        // The confirmation fragment is built once and then reused. Its confirm listener keeps the
        // map captured on the first call, which clearExamine receives but does not read.
        if (revertInfo == null) {
            String text = getString(R.string.ge_10);
            revertInfo = new PromptFragment(getString(R.string.text_system_hint)
                    , getString(R.string.goods_confirm_text_2)
                    , getString(R.string.goods_confirm_text_1)
                    , text
                    , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revertInfo.dismiss();
                    loading.show();
                    clearExamine(newlmap);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading.dismiss();
                    revertInfo.dismiss();
                }
            });
        }
        revertInfo.show(getFragmentManager(), "1");
    }

    /**
     * 清除执行数量
     */

    public void clearExamine(Map<String, String> map) {
        // Asks the server to reset scanning for the code still in etInput. On success it shows the
        // reply and re-runs getEXamineStateInfo on that same field, which now normally takes the
        // totalscannum "0" branch. So etInput must not be cleared between the prompts and this
        // call.
        server.clearExamine(GoodsExamineActivity.this, type, getViewString((EditText) etInput), new AbSoapListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.i("test", "clearExamine:" + content);
                Map<String, String> infoMap = GoodsExaminePullxml.pullInfo(content);
                if (successful.equals(infoMap.get("rc"))) {
                    showToast(infoMap.get("rm"));
                    getEXamineStateInfo();
                } else {
                    showToast(infoMap.get("rm"));
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                showToast(error.getMessage());
            }
        });
    }

    /**
     * 播放语音
     *
     * @param isSuccessful
     */
    public void playRaido(boolean isSuccessful) {
        // A new MediaPlayer is made per call, using the over sound on success and alert otherwise,
        // and released when playback completes.
        mPlayer = MediaPlayer.create(GoodsExamineActivity.this, isSuccessful ? R.raw.over : R.raw.alert);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                // mPlayer is cleared only if it still points at the finished player, since a later
                // call may already have replaced it with a newer one.
                if (mPlayer == mediaPlayer) {
                    mPlayer = null;
                }
            }
        });
        mPlayer.start();
    }

    /**
     * Caches one goods row's views: barcode, name and quantities, plus the optional attribute
     * block with three dates and eight label/value pairs.
     */
    public class GoodsViewHolder {
        TextView tvCount;
        TextView tvspecification;
        TextView tvEdit;
        TextView tvScanCount;
        TextView tvSerialNumber;
        TextView tvGoodsName;
        TextView tvGoodsbarcode;
        TextView scanAmountTXJ;
        // 属性
        LinearLayout attr_l;
        TextView produced_date;
        TextView expiration_date;
        TextView in_date;
        LinearLayout expiration_date_l;
        LinearLayout produced_date_l;
        LinearLayout in_date_l;
        LinearLayout param1_l;
        TextView param1;
        TextView attr1;
        LinearLayout param2_l;
        TextView param2;
        TextView attr2;
        LinearLayout param3_l;
        TextView param3;
        TextView attr3;
        LinearLayout param4_l;
        TextView param4;
        TextView attr4;
        LinearLayout param5_l;
        TextView param5;
        TextView attr5;
        LinearLayout param6_l;
        TextView param6;
        TextView attr6;
        LinearLayout param7_l;
        TextView param7;
        TextView attr7;
        LinearLayout param8_l;
        TextView param8;
        TextView attr8;
    }

    /**
     * Renders lists as review rows. Row clicks are handled by mItemClickListenter; the serial and
     * edit links handled here lead to toSerialNumberLayout and EditExaminGoodsInfo.
     */
    public class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lists == null ? 0 : lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodsViewHolder holder = null;
            final int index = position;

            // index and map are captured as finals so the click listeners set below still point at
            // this row when the view is later clicked.
            final ExamineOutstockInfo.OutstockDetailInfo map = lists.get(position);
            if (convertView == null) {
                holder = new GoodsViewHolder();
                convertView = View.inflate(GoodsExamineActivity.this, R.layout.layou_listview_goodsinfo, null);
                holder.tvGoodsbarcode = (TextView) convertView.findViewById(R.id.tv_goodsbarcode);//商品条码
                holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goodsname);//商品名称
                holder.scanAmountTXJ = (TextView) convertView.findViewById(R.id.scanAmountTXJ);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tvspecification = (TextView) convertView.findViewById(R.id.tv_specification);
                holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
                holder.tvScanCount = (TextView) convertView.findViewById(R.id.tv_scancount);//数量
                holder.tvSerialNumber = (TextView) convertView.findViewById(R.id.tv_serialnumber);

                // 属性
                holder.attr_l = (LinearLayout) convertView.findViewById(R.id.attr_l);
                holder.produced_date = (TextView) convertView.findViewById(R.id.produced_date);
                holder.expiration_date = (TextView) convertView.findViewById(R.id.expiration_date);
                holder.in_date = (TextView) convertView.findViewById(R.id.in_date);
                holder.param1_l = (LinearLayout) convertView.findViewById(R.id.param1_l);
                holder.param1 = (TextView) convertView.findViewById(R.id.param1);
                holder.attr1 = (TextView) convertView.findViewById(R.id.attr1);
                holder.param2_l = (LinearLayout) convertView.findViewById(R.id.param2_l);
                holder.param2 = (TextView) convertView.findViewById(R.id.param2);
                holder.attr2 = (TextView) convertView.findViewById(R.id.attr2);
                holder.param3_l = (LinearLayout) convertView.findViewById(R.id.param3_l);
                holder.param3 = (TextView) convertView.findViewById(R.id.param3);
                holder.attr3 = (TextView) convertView.findViewById(R.id.attr3);
                holder.param4_l = (LinearLayout) convertView.findViewById(R.id.param4_l);
                holder.param4 = (TextView) convertView.findViewById(R.id.param4);
                holder.attr4 = (TextView) convertView.findViewById(R.id.attr4);
                holder.param5_l = (LinearLayout) convertView.findViewById(R.id.param5_l);
                holder.param5 = (TextView) convertView.findViewById(R.id.param5);
                holder.attr5 = (TextView) convertView.findViewById(R.id.attr5);
                holder.param6_l = (LinearLayout) convertView.findViewById(R.id.param6_l);
                holder.param6 = (TextView) convertView.findViewById(R.id.param6);
                holder.attr6 = (TextView) convertView.findViewById(R.id.attr6);
                holder.param7_l = (LinearLayout) convertView.findViewById(R.id.param7_l);
                holder.param7 = (TextView) convertView.findViewById(R.id.param7);
                holder.attr7 = (TextView) convertView.findViewById(R.id.attr7);
                holder.param8_l = (LinearLayout) convertView.findViewById(R.id.param8_l);
                holder.param8 = (TextView) convertView.findViewById(R.id.param8);
                holder.attr8 = (TextView) convertView.findViewById(R.id.attr8);
                holder.produced_date_l = (LinearLayout) convertView.findViewById(R.id.produced_date_l);
                holder.expiration_date_l = (LinearLayout) convertView.findViewById(R.id.expiration_date_l);
                holder.in_date_l = (LinearLayout) convertView.findViewById(R.id.in_date_l);

                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            // A flag of "false" hides the whole attribute block. Any other value shows it and lets
            // initAttrView hide each empty line.
            if (map.getFlag().equals("false")) {
                holder.attr_l.setVisibility(View.GONE);
            } else {
                // 属性
                holder.attr_l.setVisibility(View.VISIBLE);
                holder.produced_date.setText(map.getMfg());
                holder.expiration_date.setText(map.getExp());
                holder.in_date.setText(map.getEwd());

                initAttrView(holder.produced_date_l, holder.produced_date, map.getMfg());
                initAttrView(holder.expiration_date_l, holder.expiration_date, map.getExp());
                initAttrView(holder.in_date_l, holder.in_date, map.getEwd());
                initAttrView(holder.param1_l, holder.param1, holder.attr1, map.getParam1(), map.getAttribute1());
                initAttrView(holder.param2_l, holder.param2, holder.attr2, map.getParam2(), map.getAttribute2());
                initAttrView(holder.param3_l, holder.param3, holder.attr3, map.getParam3(), map.getAttribute3());
                initAttrView(holder.param4_l, holder.param4, holder.attr4, map.getParam4(), map.getAttribute4());
                initAttrView(holder.param5_l, holder.param5, holder.attr5, map.getParam5(), map.getAttribute5());
                initAttrView(holder.param6_l, holder.param6, holder.attr6, map.getParam6(), map.getAttribute6());
                initAttrView(holder.param7_l, holder.param7, holder.attr7, map.getParam7(), map.getAttribute7());
                initAttrView(holder.param8_l, holder.param8, holder.attr8, map.getParam8(), map.getAttribute8());
            }


            holder.tvGoodsbarcode.setText(map.getCbarcode());
            holder.tvGoodsName.setText(map.getGoodsname());
            // Shows the ordered amount followed by its converted form in parentheses, for example
            // 24(2) when the converted text is 2.
            holder.tvCount.setText(map.getAmount() + "(" + map.getAmountjxt() + ")");
            holder.tvScanCount.setText(map.getScanamount().toString());

            //扫描执行数量
            try {
                // Converts the scanned amount with the row's unit figures and aliases. If
                // conversion throws, a toast is shown and the activity leaves through
                // onBackPressed.
                String amountJXTStr = Tools.amountToJXT(Integer.valueOf(map.getScanamount()),
                        map.getTamount(), map.getXamount(), map.getTalias(), map.getXalias(), map.getJalias());
                holder.scanAmountTXJ.setText(amountJXTStr);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.ge_20));
                GoodsExamineActivity.this.onBackPressed();
            }
            String pres = map.getPres();
            // The literal text "null" is treated like a missing specification and shown as empty.
            holder.tvspecification.setText(pres == null || pres.equals("null") ? "" : pres);
            if ("true".equals(map.getOutserial())) {
                // Counts this binding; see SerialNumberCount.
                SerialNumberCount++;
                holder.tvEdit.setVisibility(View.GONE);
                holder.tvSerialNumber.setVisibility(View.VISIBLE);
                holder.tvSerialNumber.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {// 点击序列号
                        selectSerialNumbeIndex = index;
                        // False marks that the serial editor was opened from the row link rather
                        // than by a scan, which hides the serial input and requires at least one
                        // recorded serial.
                        isType = false;//判断是编辑商品还是修改序列号 , false 修改序列号 true 编辑商品
                        toSerialNumberLayout(map);
                    }
                });
            } else {
                holder.tvSerialNumber.setVisibility(View.GONE);
            }
            // This line decides the edit link's final visibility for every row, so it also
            // overrides the GONE set above for serial rows. Their click then only shows the ge_21
            // toast.
            holder.tvEdit.setVisibility(isCanexamine ? View.VISIBLE : View.GONE);
            if (isCanexamine) {
                holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.getOutserial() != null && map.getOutserial().equals("true")) {
                            showToast(getString(R.string.ge_21));
                        } else {
                            selectEditIndexf = index;
                            String number = map.getScanamount().toString();
                            // The quantity dialog opens only when something has been scanned: a
                            // scan amount of "0" or empty does nothing.
                            if (!"".equals(number) && !"0".equals(number)) {
                                EditExaminGoodsInfo(map);
                            }
                        }
                    }
                });
            }
            return convertView;
        }


    }

    /**
     * 只寻找条形码匹配的商品
     *
     * @param cbarcode
     */
    private void selectGoodsMap(List<ExamineOutstockInfo.OutstockDetailInfo> list, final String cbarcode) {
        // Shows a non-cancelable dialog listing the rows that share the scanned barcode. Picking
        // one calls updateScanAmount again with that row's goodsid, so the second pass matches by
        // id. The close button only dismisses the dialog and the spinner.
        alertDialog = new AlertDialog.Builder(GoodsExamineActivity.this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_xinzeng);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.4f;
        lp.width = -1;
        window.setAttributes(lp);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        ListView clientlist = (ListView) window.findViewById(R.id.clientlist);
        TextView tv_dialog = (TextView) window.findViewById(R.id.tv_dialog);
        title.setText(getString(R.string.goods));
        tv_number.setText(getString(R.string.s1_barcode) + cbarcode + getString(R.string.niri_7));
        SelectExamineDetailAdapter adapter = new SelectExamineDetailAdapter(GoodsExamineActivity.this, list);
        clientlist.setAdapter(adapter);
        tv_dialog.setOnClickListener(new View.OnClickListener() {// 关闭dialog

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loading.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);
            }
        });
        clientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 商品条码匹配的listview点击事件

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialog.dismiss();
                ExamineOutstockInfo.OutstockDetailInfo info = list.get(position);
                updateScanAmount(cbarcode, info.getGoodsid());
            }
        });
    }

    //更新扫描数量接口以及回调方法
    // inputGoodsbarcode扫描条形码 selectedGoodsId 选择的商品id
    public void updateScanAmount(final String inputGoodsbarcode, final String selectedGoodsId) {
        // Finds the row for a scanned barcode and records one scan. A field may hold several
        // barcodes separated by commas, for example "A,B", where scanning B matches. With more
        // than one match and no goodsid, a chooser dialog is shown first. With no rows at all it
        // shows ge_4 and steps back.
        if (lists == null || lists.size() == 0) {
            showToast(getString(R.string.ge_4));
            BackTo();
        } else {
            //搜集条形码匹配的商品
            final List<ExamineOutstockInfo.OutstockDetailInfo> newList = new ArrayList<>();
            int i;
            for (i = 0; i < lists.size(); i++) {
                ExamineOutstockInfo.OutstockDetailInfo map = lists.get(i);
                String cbarcode = map.getCbarcode();
                if (cbarcode.contains(",")) {
                    String[] cbarcodes = cbarcode.split(",");
                    for (int j = 0; j < cbarcodes.length; j++) {
                        if (cbarcodes[j].equals(inputGoodsbarcode)) {
                            newList.add(map);
                            break;
                        }
                    }
                } else {
                    if (cbarcode.equals(inputGoodsbarcode)) {
                        newList.add(map);
                    }
                }
            }
            //执行匹配的商品列表选中指定的商品操作(或精确的条码)
            if (newList.size() > 1 && selectedGoodsId == null) {
                // Ambiguous scan: the user picks the row, and processing resumes in the chooser's
                // item click with a goodsid.
                selectGoodsMap(newList, inputGoodsbarcode);
            } else {
                int count = 0;
                //遍历全部的商品列表，并执行指定操作(goodsid不为空则执行为产品id，否则。执行条码)
                for (i = 0; i < lists.size(); i++) {
                    final int index = i;
                    final ExamineOutstockInfo.OutstockDetailInfo map = lists.get(index);
                    boolean isContain = false;
                    String cbarcode = map.getCbarcode();
                    if (StringUtils.isNotEmpty(selectedGoodsId)) {//selectedGoodsId不为空则执行此分支
                        if (selectedGoodsId.equals(map.getGoodsid())) {//商品id不为空
                            isContain = true;
                        }
                    } else {
                        if (cbarcode.contains(",")) {//条码中含有","执行此分支
                            String[] cbarcodes = cbarcode.split(",");
                            for (int j = 0; j < cbarcodes.length; j++) {
                                if (cbarcodes[j].equals(inputGoodsbarcode)) {//寻找到选中商品条码(在条码包含的","的数组中)
                                    isContain = true;
                                    break;
                                }
                            }
                        } else {
                            isContain = cbarcode.equals(inputGoodsbarcode);//条码不包含","的方法为直接比较
                        }
                    }
                    if (isContain) {
                        count += 1;
                        String outserial = map.getOutserial();
                        // Rows that need serials are not counted here. The barcode field is
                        // cleared and the serial editor opens with isType true, showing the serial
                        // input even if no serials exist yet.
                        if ("true".equals(outserial)) {  //需要序列号
                            isType = true;
                            selectSerialNumbeIndex = i;
                            etInputGoodsbarcode.setText("");
                            toSerialNumberLayout(map);
                            return;
                        }
                        //下面需要输入执行数量值
                        int amountSelectGoodsBarcode = 1;//获取所选条形码对应的数量
                        try {
                            final List<ExamineOutstockInfo.OutstockDetailInfo.CodeAmount> codeAmountList = map.getCodeAmount();
                            for (int vi = 0; vi < codeAmountList.size(); vi++) {
                                ExamineOutstockInfo.OutstockDetailInfo.CodeAmount codeAmount = codeAmountList.get(vi);
                                if (codeAmount.getBarcode().equals(inputGoodsbarcode)) {
                                    amountSelectGoodsBarcode = codeAmount.getAmount();
                                }
                            }
                            // A negative pack amount, or any exception such as a missing
                            // codeAmount list, rejects the scan with the alert sound and ge_11.
                            if (amountSelectGoodsBarcode < 0) {
                                playRaido(false);
                                showToast(getString(R.string.ge_11));
                                initEditext(etInputGoodsbarcode);
                                return;
                            }
                        } catch (Exception e) {
                            playRaido(false);
                            showToast(getString(R.string.ge_11));
                            initEditext(etInputGoodsbarcode);
                            return;
                        }
                        // Local total used if the row is not yet complete, for example 5 already
                        // scanned plus a step of 12 gives 17.
                        final String scanamount = String.valueOf((map.getScanamount() + amountSelectGoodsBarcode));
                        server.requestUpdateScanAmount(this, warehouseid, map.getGoodsid(),
                                outstockid, map.getOutstockdetailid(), amountSelectGoodsBarcode + "", false,
                                new AbSoapListener() {
                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        Log.i("test", content);
                                        Map<String, String> infoMap = GoodsExaminePullxml.pullInfo(content);
                                        if (infoMap != null) {
                                            if (successful.equals(infoMap.get("rc"))) {
                                                Map<String, String> updateScanAmountMap = GoodsExaminePullxml.pullUpdateScanAmount(content);
                                                //新的比较数字(更新扫描数量)
                                                String newScanAmount = updateScanAmountMap.get("newscanamount");   //后台传回来的;执行数量(number)
                                                //需要比较的数字（原有数据）
                                                String oldAmount = map.getAmount().toString();  //原订单中数量(number)
                                                // When the server's new scan amount equals the
                                                // ordered amount, for example 17 of 17, the row is
                                                // removed and examineWorknum grows by one. Otherwise
                                                // only the row's scanamount is updated to the local
                                                // total.
                                                if (newScanAmount.equals(oldAmount)) {
                                                    // Guards against the list having shrunk between
                                                    // sending the request and this reply.
                                                    if (index < lists.size()) {
                                                        lists.remove(index);
                                                        ++examineWorknum;
                                                        tvPlan.setText(String.valueOf(examineWorknum));
                                                    }
                                                } else {
                                                    lists.get(index).setScanamount(Integer.valueOf(scanamount));
                                                }
                                                // The server's worknum replaces whatever tvPlan was
                                                // just given.
                                                tvPlan.setText(updateScanAmountMap.get("worknum"));
                                                gooodsListView.setSelection(index);
                                                goodsAdapter.notifyDataSetChanged();
                                                playRaido(true);
                                                initEditext(etInputGoodsbarcode);
                                                showToast(infoMap.get("rm"), 100);
                                            } else {//返回码不一致时
                                                playRaido(false);
                                                initEditext(etInputGoodsbarcode);
                                                showToast(infoMap.get("rm"));
                                            }
                                            // Runs after success and after refusal alike. An empty
                                            // list speaks and toasts ge_12 from a background
                                            // thread, then BackTo returns to order entry.
                                            if (gooodsListView.getCount() == 0) {
                                                speakText = getString(R.string.ge_12);
                                                showToast(getString(R.string.ge_12), 200);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            mTextToSpeech.speak(speakText, TextToSpeech.QUEUE_FLUSH, null);
                                                            System.out.println("成功！！！");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                                BackTo();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String content, Throwable error) {
                                        playRaido(false);
                                        showToast(error.getMessage());
                                        initEditext(etInputGoodsbarcode);
                                    }

                                });
                        return;
                    }
                }
                // No row matched the scan by barcode or by goodsid.
                if (count == 0) {
                    playRaido(false);
                    initEditext(etInputGoodsbarcode);
                    showToast(getString(R.string.ge_13));
                }
            }
        }
    }

    private void name() {

    }

    /**
     * 扫描条形码后让输入框光标获取焦点
     *
     * @param editText
     */
    public void initEditext(EditText editText) {
        // Clears the goods-barcode field and gives it focus 20 ms later, ready for the next scan.
        etInputGoodsbarcode.setText("");
        etInputGoodsbarcode.setFocusable(true);
        etInputGoodsbarcode.setFocusableInTouchMode(true);
        etInputGoodsbarcode.postDelayed(new Runnable() {
            @Override
            public void run() {
                etInputGoodsbarcode.requestFocus();
            }
        }, 20);
    }

    /**
     * 编辑数量
     */
    public void EditExaminGoodsInfo(OutstockDetailInfo map) {// 点击了修改数量
        // Opens the quantity dialog for one row. The caller must set selectEditIndexf first,
        // because the single-argument updateScanAmount uses it and dismisses scanNumberFragment.
        scanNumberFragment = new EditScanNumberFragment(map);
        scanNumberFragment.show(getFragmentManager(), "scanNumberFragment");
    }

    /**
     * 商品详情修改数量
     */
    public void updateScanAmount(final OutstockDetailInfo map) {// 修改数量
        // Sends the row's edited scan amount with the flag set to true, where the scan path passes
        // false. On success the row at selectEditIndexf is removed if that amount equals its
        // ordered amount, or otherwise takes the new value. The dialog then closes.
        loading.show();
        final String scanamount = map.getScanamount().toString();
        server.requestUpdateScanAmount(this, warehouseid, map.getGoodsid(), outstockid,
                map.getOutstockdetailid(), scanamount, true, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.i("test", "updateScanAmount:" + content);
                        Map<String, String> map = GoodsExaminePullxml.pullInfo(content);
                        if (successful.equals(map.get("rc"))) {
                            OutstockDetailInfo updateMap = lists.get(selectEditIndexf);
                            // Compared as strings, so "10" and "10" match while any difference in
                            // formatting would not.
                            if (updateMap.getAmount().toString().equals(scanamount)) {// 本次修改的数量和该商品执行
                                lists.remove(selectEditIndexf);
                            } else {
                                updateMap.setScanamount(Integer.valueOf(scanamount));
                            }
                            goodsAdapter.notifyDataSetChanged();
                            scanNumberFragment.dismiss();
                            showToast(getString(R.string.ge_14));
                        } else {
                            showToast(map.get("rm"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        showToast(error.getMessage());
                    }
                });
    }

    /**
     * Both overloads dismiss the spinner first, so any path that ends in a toast also clears
     * loading.
     */
    public void showToast(String text) {
        loading.dismiss();
        ToastUtil.toastCenter(GoodsExamineActivity.this, text);
    }

    public void showToast(String text, int cnt) {
        loading.dismiss();
        ToastUtil.toastCenter(GoodsExamineActivity.this, text, cnt);
    }

    /**
     * Caches one serial row's views: its number label, serial text and checkbox.
     */
    public class SerialNumberViewHolder {
        TextView tvIndex;
        TextView tvSerialNumber;
        CheckBox checkBox;
    }

    /**
     * Lists serials newest first and keeps checkbox state in serialState rather than in the
     * recycled views.
     */
    public class SerialAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return serialNumberLists == null ? 0 : serialNumberLists.size();
        }

        @Override
        public Object getItem(int position) {
            return serialNumberLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SerialNumberViewHolder holder = null;

            if (convertView == null) {
                holder = new SerialNumberViewHolder();
                convertView = View.inflate(GoodsExamineActivity.this, R.layout.layout_listview_serial_show, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_serial_number);
                holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index_serial);
                holder.tvSerialNumber = (TextView) convertView.findViewById(R.id.tv_serial_number);

                convertView.setTag(holder);
            } else {
                holder = (SerialNumberViewHolder) convertView.getTag();
            }
            // Reverses order: with 3 serials, position 0 shows list index 2 labelled "3", and
            // position 2 shows index 0 labelled "1".
            final int index = serialNumberLists.size() - 1 - position;
            holder.tvIndex.setText(String.valueOf(index + 1));
            holder.tvSerialNumber.setText(serialNumberLists.get(index));
            final CheckBox checkBox = holder.checkBox;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        // Unchecking removes the key instead of storing false, so serialState.size
                        // counts checked rows unless select-all stored false values.
                        serialState.put(index, checkBox.isChecked());
                    } else {
                        serialState.remove(index);
                    }
                }
            });

            // Recycled checkboxes are reset from serialState, so a checked state never moves to
            // another serial when scrolling.
            if (serialState.get(index) != null) {
                holder.checkBox.setChecked(serialState.get(index));
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * 显示序列号列表
     *
     * @param map
     */
    @SuppressLint("UseSparseArrays")
    public void toSerialNumberLayout(final ExamineOutstockInfo.OutstockDetailInfo map) {
        // Loads the recorded serials for a row and then opens the serial editor. It stores the row
        // in SerialNumbermap and starts a fresh serialState. A null row only shows ge_15.
        loading.show();
        if (map == null) {
            showToast(getString(R.string.ge_15));
        } else {
            SerialNumbermap = map;
            serialState = new HashMap<Integer, Boolean>();
            SerialNumberListView = (ListView) findViewById(R.id.listview_goods_serialnumber);
            server.getSerialNumberByGoodsid(this, map.getGoodsid(), outstockid, map.getOutstockdetailid(), new AbSoapListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.i("test", "getSerialNumberByGoodsid" + content);
                    serialNumberLists = GoodsExaminePullxml.pullSerialNumberByGoodsid(content);
                    // A null parse result becomes an empty list, so the adapter and the size
                    // checks below never see null.
                    if (serialNumberLists == null) {
                        serialNumberLists = new ArrayList<String>();
                    }
                    if (serialAdapter == null) {
                        serialAdapter = new SerialAdapter();
                        SerialNumberListView.setAdapter(serialAdapter);

                    } else {
                        serialAdapter.notifyDataSetInvalidated();
                    }
                    loading.dismiss();

                    // Scan entry (isType true) opens the editor even with no serials, so the first
                    // one can be scanned. Row-link entry shows ge_16 instead when nothing is
                    // recorded.
                    if (isType) {//编辑商品
                        showSerialNumberLayout(map);
                    } else {//选择序列号
                        if (serialNumberLists.size() == 0) {
                            showToast(getString(R.string.ge_16));
                            Log.i("test", "serialNumberLists.size():" + serialNumberLists.size());
                        } else {
                            showSerialNumberLayout(map);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    showToast(error.getMessage());
                }
            });
        }
    }

    /**
     * Fills the editor header from SerialNumbermap and the row amount, swaps the goods list for
     * the editor, and wires the serial input, select-all and delete. goodsNumberTV holds the
     * target count that updateSerialNumbers parses as an integer.
     */
    public void showSerialNumberLayout(final OutstockDetailInfo map) {

        TextView goodscordeTv = (TextView) findViewById(R.id.tv_goods_corde);
        goodscordeTv.setText(SerialNumbermap.getCbarcode());
        goodsNumberTV = (TextView) findViewById(R.id.tv_goodsnumber);
        goodsNumberTV.setText(map.getAmount().toString());
        llLayoutEditSerialnumber.setVisibility(View.VISIBLE);
        llGoodslistLayout.setVisibility(View.GONE);
        // 序列号不用复核-隐藏输入框
        etInputSerialnumber = (ClearEditText) findViewById(R.id.et_input_serialnumber);
        etInputSerialnumber.setVisibility(isType ? View.VISIBLE : View.GONE);//不显示，不可编辑
        if (isType) {
            // Enter on key-down submits the typed serial to CheckSerialNumber. Returning false
            // lets the key event continue to other handlers.
            etInputSerialnumber.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        loading.show();
                        CheckSerialNumber(getViewString(etInputSerialnumber));
                    }
                    return false;
                }
            });
        }
        //全选按钮
        cbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
        cbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all writes the box's current state for every index, including false when
                // unchecking.
                if (serialNumberLists != null) {
                    for (int i = 0; i < serialNumberLists.size(); i++) {
                        serialState.put(i, cbSelectAll.isChecked());
                    }
                    serialAdapter.notifyDataSetChanged();
                }
            }
        });

        // 删除选中的序列号
        findViewById(R.id.bt_delete_serialnumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only true entries are deleted, and each one sends its own request. If every
                // stored entry is false, nothing is sent and no toast is shown.
                if (serialState == null) {
                    showToast(getString(R.string.ge_17));
                } else if (serialState.size() == 0) {
                    showToast(getString(R.string.ge_17));
                } else {
                    for (int i = 0; i < serialNumberLists.size(); i++) {
                        if (serialState.get(i) != null) {
                            if (true == serialState.get(i)) {
                                final String serialnumber = serialNumberLists.get(i);
                                delSerialNumberByGoodsid(serialnumber, map);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除序列号,申请接口。
     *
     * @param serialnumber
     */
    public void delSerialNumberByGoodsid(final String serialnumber, OutstockDetailInfo map) {
        // Asks the server to delete one serial from the row. On rc success, entries equal to that
        // serial are removed from the local list, the adapter is refreshed and a toast names the
        // serial.
        loading.show();
        server.requestdelSerialNumberByGoodsid(GoodsExamineActivity.this, serialnumber, warehouseid,
                map.getGoodsid(), outstockid, map.getOutstockdetailid(), new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.i("test", content);
                        Map<String, String> infoMap = GoodsExaminePullxml.pullInfo(content);
                        if (successful.equals(infoMap.get("rc"))) {
                            for (int i = 0; i < serialNumberLists.size(); i++) {
                                if (serialnumber.equals(serialNumberLists.get(i))) {
                                    serialNumberLists.remove(i);
                                }
                            }
                            serialAdapter.notifyDataSetChanged();
                            playRaido(true);
                            final String text = serialnumber + getString(R.string.ge_18);
                            showToast(text);
                        } else {
                            playRaido(false);
                            showToast(infoMap.get("rm"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        playRaido(false);
                        showToast(error.getMessage());
                    }
                });
    }

    /**
     * 检验条码
     *
     * @param serialnumber
     */
    public void CheckSerialNumber(final String serialnumber) {

        // Validates a scanned serial for the open row, sending its goods, detail and inserial
        // values with clientid. Only an rc success continues to updateSerialNumbers; a refusal
        // sounds the alert and clears the input. Focus returns to the serial input in every case.
        server.requestCheckSerialNumber(
                this, serialnumber, warehouseid,
                SerialNumbermap.getGoodsid(),
                outstockid, SerialNumbermap.getOutstockdetailid(),
                SerialNumbermap.getInserial(),
                clientid, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.i("test", content);
                        Map<String, String> map = GoodsExaminePullxml.pullInfo(content);
                        if (successful.equals(map.get("rc"))) {
                            updateSerialNumbers(serialnumber);
                        } else {
                            playRaido(false);
                            showToast(map.get("rm"));
                            etInputSerialnumber.setText("");
                        }
                        requestFocus(etInputSerialnumber);
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        playRaido(false);
                        showToast(error.getMessage());
                        requestFocus(etInputSerialnumber);
                    }
                });
    }

    public void updateSerialNumbers(final String serialnumber) {
        // ishave is true only when the row has a non-blank serial expression other than the text
        // "null", and it is sent with the update.
        String serialexpression = SerialNumbermap.getSerialexpression() == null ? "" : SerialNumbermap.getSerialexpression().trim();
        boolean ishave = (serialexpression == null || "".equals(serialexpression)
                || "null".equals(serialexpression)) ? false : true;
        server.requestUpdateSerialNumbers(GoodsExamineActivity.this, serialnumber, warehouseid, SerialNumbermap.getGoodsid(),
                outstockid, SerialNumbermap.getOutstockdetailid(), SerialNumbermap.getAmount().toString(),
                ishave, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.i("test", "updateSerialNumbers:" + content);
                        etInputSerialnumber.setText("");
                        Map<String, String> map = GoodsExaminePullxml.pullInfo(content);
                        if (successful.equals(map.get("rc"))) {
                            // The accepted serial is added locally. When the count reaches the
                            // ordered amount, for example the third serial of 3, the row is
                            // completed.
                            serialNumberLists.add(serialnumber);
                            serialAdapter.notifyDataSetChanged();

                            if (Integer.parseInt
                                    (getViewString(goodsNumberTV)) ==
                                    serialNumberLists.size()) {
                                // Completion removes the row at selectSerialNumbeIndex, raises
                                // examineWorknum and steps back, which reloads the list from the
                                // server. It returns before the rm toast below.
                                showToast(getString(R.string.ge_19));
                                lists.remove(selectSerialNumbeIndex);
                                ++examineWorknum;
                                tvPlan.setText(String.valueOf(examineWorknum));
                                goodsAdapter.notifyDataSetInvalidated();
                                BackTo();
                                return;
                            }
                            playRaido(true);
                        } else {
                            playRaido(false);
                        }
                        showToast(map.get("rm"));
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        playRaido(false);
                        showToast(error.getMessage());
                        etInputSerialnumber.setText("");
                        requestFocus(etInputSerialnumber);
                    }
                });
    }

    /**
     * Only the type picker is handled. The SpinnerSelect is built once, on the first click, with
     * that click's view width, and later clicks just show it again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_type://切换类型
                if (listss == null) {
                    listss = new ArrayList<String>();
                    listss.add(getString(R.string.text_fahuo_number));
                    listss.add(getString(R.string.text_sendcode));
                }
                final TextView textView = (TextView) v;
                if (select == null) {
                    select = new SpinnerSelect(this,
                            v.getWidth(), listss, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            type = false;
                            StringBuilder builder = new StringBuilder(getString(R.string.ge_22));
                            String text = getViewString((TextView) v);
                            builder.append(text);
                            etInput.setHint(builder);
                            textView.setText(text);
                            // type is reset to false at the start of the handler and becomes true
                            // only when the chosen label equals text_fahuo_number. The hint and
                            // the label above the field follow that choice.
                            type = text.equals(getString(R.string.text_fahuo_number));//判断选中的类型是
                            tvTypeGoodsExmine.setText(type ? getString(R.string.activity_goods_examine_text_1)
                                    : getString(R.string.sendcodeStr));
                            select.dismiss();
                        }
                    });
                    select.showAsDropDown(seletctType);
                } else {
                    select.showAsDropDown(seletctType);
                }
                break;
        }
    }

    /**
     * Only a back press without repeats is sent to BackTo and consumed. Any other key, including
     * held back repeats, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            BackTo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * One Enter handler for the three scan fields, chosen by view id. The consumable case has no
     * break, so after sending its request it also runs the goods-barcode case with whatever that
     * field holds.
     */
    private class onkeylistener extends OnSingleKeyEnterListener {

        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.et_input_goods_examine:
                        loading.show();
                        getEXamineStateInfo();
                        break;

                    case R.id.et_input_consumable_material_code:
                        // Kept in a field so the asynchronous reply can still show the code that
                        // was scanned.
                        CMBarcode = getViewString((EditText) etInputConsumableMaterialBarcode);
                        System.out.println("当前输入的耗材条码：" + CMBarcode);

                        server.examineHc(GoodsExamineActivity.this, CMBarcode, outstockid, new AbSoapListener() {
                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        Log.i("test", content);
                                        // Uses this class's own pullInfo because only it reads
                                        // hcname.
                                        Map<String, String> map = pullInfo(content);
                                        if (successful.equals(map.get("rc"))) {
                                            playRaido(true);
                                            tvConsumableMaterialCodeShow.setText(CMBarcode);
                                            tvConsumableMaterialNameShow.setText(map.get("hcname"));
                                            System.out.println("connected successfully!!");
                                        } else if (!successful.equals(map.get("rc"))) {
                                            System.out.println("connected successfully!!" + "but sth went wrong");
                                            playRaido(false);
                                        }
                                        ToastUtil.toastCenter(GoodsExamineActivity.this, map.get("rm"));
                                        loading.dismiss();
                                        // The consumable field is cleared and refocused after 300
                                        // ms on both success and failure, ready for the next
                                        // consumable scan.
                                        etInputConsumableMaterialBarcode.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                etInputConsumableMaterialBarcode.setText("");
                                                etInputConsumableMaterialBarcode.setFocusable(true);
                                                etInputConsumableMaterialBarcode.setFocusableInTouchMode(true);
                                                etInputConsumableMaterialBarcode.requestFocus();
                                            }
                                        }, 300);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String content, Throwable error) {
                                        System.out.println("connected unsuccessfully!!");
                                        ToastUtil.toastCenter(GoodsExamineActivity.this, error.getMessage());
                                        etInputConsumableMaterialBarcode.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                etInputConsumableMaterialBarcode.setText("");
                                                etInputConsumableMaterialBarcode.setFocusable(true);
                                                etInputConsumableMaterialBarcode.setFocusableInTouchMode(true);
                                                etInputConsumableMaterialBarcode.requestFocus();
                                            }
                                        }, 300);
                                        loading.dismiss();
                                    }
                                }
                        );
                        // 不中断，继续按商品条码输入处理

                    case R.id.et_input_goodsbarcode:
                        loading.show();
                        String barcode = getViewString((EditText) etInputGoodsbarcode);
                        Log.d("showSomeDetail", String.valueOf("abcdefg".equals(barcode)));
                        // An empty goods field is what the consumable fall-through usually finds,
                        // so that path only requests focus there.
                        if (barcode.length() == 0) {
                            requestFocus(etInputGoodsbarcode);
                        } else if ("abcdefg".equals(barcode)) {
                            // Sends "1" if any row needing serials has been bound since the list
                            // was last left, otherwise "0".
                            String serialFlag = SerialNumberCount >= 1 ? "1" : "0";
                            String codeNumber = getViewString((TextView) tvOrdercodeExamine);
                            server.requestUpdateAllScanAmount(GoodsExamineActivity.this, outstockid, codeNumber, barcode,
                                    serialFlag, type, new AbSoapListener() {
                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            Log.i("test", content);
                                            Map<String, String> map = commonPullXml.pullInfo(content);
                                            if (successful.equals(map.get("rc"))) {//更新成功
                                                playRaido(true);
                                                tvPlan.setText(getViewString((TextView) tvWorknum));
                                                // On success the local list is replaced with an
                                                // empty one and tvPlan shows the total, so the
                                                // screen shows nothing left to scan.
                                                lists = new ArrayList<>();
                                                goodsAdapter.notifyDataSetInvalidated();
                                                playRaido(true);
                                            } else {//更新失败
                                                playRaido(false);
                                            }
                                            loading.dismiss();
                                            showToast(map.get("rm"), 100);
                                            //清空输入框内容
                                            initEditext(etInputGoodsbarcode);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String content, Throwable error) {
                                            ToastUtil.toastCenter(GoodsExamineActivity.this, error.getMessage());
                                            requestFocus(etInputGoodsbarcode);
                                            loading.dismiss();
                                        }
                                    });
                        } else {
                            // Any other barcode goes through the normal match path with no
                            // goodsid.
                            updateScanAmount(barcode, null);
                        }
                        break;
                }

            }
            // The key event is never consumed here, whatever branch ran.
            return false;
        }

    }

    /**
     * Gives the field focus 300 ms later, so it runs after the current event finishes and any
     * visibility changes made in the same pass are applied first.
     */
    public void requestFocus(final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, 300);
    }

    /**
     * 初始化属性
     */
    public void initAttrView(LinearLayout paramL, TextView param, TextView attr, String paramStr, String atrStr) {
        // A value counts as present when it is non-null, non-empty and not the text "null". The
        // line shows if either side is present, for example label "Color" with no value shows as
        // "Color:". Text is only written for the parts that are present.
        boolean haveParam = paramStr == null || paramStr.isEmpty() || paramStr.equals("null") ? false : true;
        boolean haveAttr = atrStr == null || atrStr.isEmpty() || atrStr.equals("null") ? false : true;

        if (haveParam || haveAttr) {
            paramL.setVisibility(View.VISIBLE);
            if (haveParam) {
                param.setText(paramStr + ":");
            }
            if (haveAttr) {
                attr.setText(atrStr);
            }
        } else {
            paramL.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化属性
     */
    public void initAttrView(LinearLayout paramL, TextView attr, String atrStr) {
        // Date variant with a single value: the line is shown and filled only when that value is
        // present, and is hidden otherwise.
        boolean haveAttr = atrStr == null || atrStr.isEmpty() || atrStr.equals("null") ? false : true;

        if (haveAttr) {
            paramL.setVisibility(View.VISIBLE);
            if (haveAttr) {
                attr.setText(atrStr);
            }
        } else {
            paramL.setVisibility(View.GONE);
        }
    }
}
