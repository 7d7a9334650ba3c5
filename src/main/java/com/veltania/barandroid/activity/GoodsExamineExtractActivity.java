/*
 * Runs a spot-check of outbound orders on a scanner: the typed order code is queried through
 * GoodsExamineServer, the XML reply is parsed by GoodsExaminePullxml into row maps, and each goods
 * barcode scan adds a per-barcode quantity to one row until every row reaches its amount and
 * leaves the list. The rows (lists) and their counters (UpdateScanAmountList) are built in one
 * loop and trimmed at the same index, so they must stay aligned. Three JSON calls share one path:
 * set Postmethod, run PostThread, then handle branches on simpleCode and Postmethod. BackTo steps
 * back through three screens, chosen by which layout is visible.
 */
package com.veltania.barandroid.activity;

import PullXml.GoodsExaminePullxml;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.Fragment.EditScanNumberFragment;
import com.veltania.barandroid.Fragment.PromptFragment;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectGoodsMapAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.outstock.ExamineOutstockInfo;
import com.veltania.barandroid.server.GoodsExamineServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 抽检验货界面
 *
 *
 */
public class GoodsExamineExtractActivity extends SuperBaseActivity implements View.OnClickListener {
    private static int runTime = 0;

    /**
     * Compared with the "code" field of each JSON reply in the handler; SOAP replies are checked
     * against the same literal written inline.
     */
    private final String successful = "0000";

    /**
     * Text spoken on a worker thread once every row of an order has been checked.
     */
    private String speakText = null; // 汉字朗读

    /**
     * Created in Init and shut down in onDestroy; the language is set inside its asynchronous init
     * callback.
     */
    private TextToSpeech mTextToSpeech = null;

    private Boolean isOk = false;

    /**
     * When true the serial input is shown and the serial screen opens even with no serials; when
     * false it opens only if serials already exist.
     */
    private boolean isType = true;

    /**
     * Order-entry container; BackTo treats its visibility as meaning the first screen is showing.
     */
    private FrameLayout fl_layout_order;
    private EditText etInput;// 订单
    private CheckBox cb_batch;
    private CheckBox cbSelectAll;// 全选
    private ListView gooodsListView;// 货品列表

    private GoodsAdapter goodsAdapter;

    private EditText etInputConsumableMaterialBarcode;// 耗材
    private EditText etInputGoodsbarcode;// 货品条码
    private LinearLayout llGoodslistLayout;// 货品列表布局

    // header 货品布局
    private TextView tvOrdercodeExamine;// 当前订单
    private TextView tvTypeGoodsExmine;// 当前查询的类型
    /**
     * Shows totalnum, the number of rows returned for the order, not a sum of quantities.
     */
    private TextView tvWorknum;// 要出货
    private TextView seletctType;// 切换单号
    private TextView selectMaterialType;// 切换耗材码

    private TextView tvPlan;// 已验货

    private RelativeLayout goods_extract_ok;

    /**
     * Serial screen; when it is visible, BackTo returns to the goods list or re-queries the order.
     */
    private LinearLayout llLayoutEditSerialnumber;// 编辑序列号布局
    private TextView goodsNumberTV;
    private ClearEditText etInputSerialnumber;// 编辑序列号
    private ListView SerialNumberListView;// 历史列表
    /**
     * Serials recorded for the current row; SerialAdapter shows them newest first.
     */
    private List<String> serialNumberLists;// 序列号历史集合
    /**
     * Checked state keyed by index into serialNumberLists, not by list position, so the reversed
     * display still maps to the right serial.
     */
    private Map<Integer, Boolean> serialState;// 序列号列表一选位置集合
    private SerialAdapter serialAdapter;// 序列号列表适配器
    /**
     * Set to 1 when the serial screen opens; getGoodsList runs its wave-change check only while
     * this is not 1.
     */
    private int SerialNumber;

    private SpinnerSelect select;
    private SpinnerSelect selectmt;

    /**
     * Rows finished in this order; reset together with worknum in toScanGoodsbarcode.
     */
    private int examineWorknum;// 已验货数量
    /**
     * Row index read by updateScanAmount(Map) when the server confirms an edited quantity.
     */
    private int selectEditIndexf;// 当前编辑货品index
    private EditScanNumberFragment scanNumberFragment;// 编辑货品扫货数量弹框
    /**
     * Row whose serials are being handled; CheckSerialNumber and updateSerialNumbers read goods
     * id, outstock id, detail id, amount and serial rule from it.
     */
    private Map<String, String> SerialNumbermap;// 当前操作货品 序列号Map
    private int SerialNumberCount = 0;// 序列号扫描次数

    private PromptFragment saveOutstockfragment;
    private Map<String, String> saveOutstockmap;

    /**
     * Row removed from lists once its serial count reaches its amount.
     */
    private int selectSerialNumbeIndex;// 当前操作货品 序列号 index

    /**
     * Preferences file that keeps the isUpdataWave flag across launches.
     */
    private SharedPreferences sharedPreferences;

    private GoodsExamineServer server;
    /**
     * Labels for the query-type dropdown, built the first time it opens.
     */
    private List<String> listss;
    /**
     * Labels for the consumable-code dropdown; the chosen label decides the JSON key in
     * getMaterialType.
     */
    private List<String> mtList;
    private String clientid;
    /**
     * true queries by the text_fahuo_number kind, false by the other; passed to
     * requestQueryOutstockInfo.
     */
    private boolean type;//区分当前查询类型
    private String warehouseid;
    /**
     * Rows of the current order, one map per detail line with keys such as cbarcode, amount,
     * scanamount, goodsid and codeamount followed by a barcode; rows are removed as they complete.
     */
    private List<Map<String, String>> lists;// 货品列表

    /**
     * Wave of the order on screen; getGoodsList compares it with the next order's wave before
     * overwriting it.
     */
    private String waveid;// 波次Id
    /**
     * Wave id sent as waveId in the wave log; set to the previous wave when a wave change is
     * confirmed, or to the current wave by the finish button.
     */
    private String waveidok;// 波次Id
    private String wavecode;// 波次码
    /**
     * Wave code shown in the toast after the wave log is saved.
     */
    private String wavecodeok;
    private String ordercode;
    /**
     * Raw "pack" value of the first row; any value other than the literal "null" sets materialCM.
     */
    private String pack;// 是否验证耗材
    /**
     * Also set after a successful consumable scan; when it is false and the client parameter is
     * "Y", showPrompt4 asks for a consumable.
     */
    private boolean materialCM = false;// 是否验证耗材
    private String outstockid;
    /**
     * Mirrors the stored isUpdataWave preference and is sent in the consumable update body.
     */
    private boolean isUpdataWave;
    private Dialog alertDialog;
    private AlertDialog loading;

    /**
     * Result of the last background request: 1 for HTTP 200, 0 for any other status or an
     * exception; copied into the message sent to handle.
     */
    private int simpleCode;  //线程请求回调值
    /**
     * Row count of the loaded order as text, shown in tvWorknum.
     */
    public String totalnum;
    /**
     * Finished-row counter kept as text; requestUpdateScanAmount parses it, adds one and shows it.
     */
    public String worknum = "0";//已验货工作量
    public String tousername = "tousername";//发货人
    public String clientname = "clientname";//客户
    private PromptFragment getClientInitfragment;
    /**
     * Inner object parsed from the string held in a reply's "data" field.
     */
    private JsonObject datas;
    /**
     * Top-level JSON of the last HTTP 200 reply, written by the worker thread and read by the
     * handler.
     */
    private JsonObject json;


    /**
     * Line count reported by the server; a reply with fewer parsed rows than this is refused.
     */
    private int detailnumb = 0;

    private TextView tvConsignee;// 收货人
    private TextView tvClientName;// 客户名称

    private TextView tvConsumableMaterialCodeShow;// 耗材标签
    private TextView tvConsumableMaterialNameShow;// 耗材名称
    private TextView tvconsumablematerialhccode;
    /**
     * Consumable code typed by the user, sent under barCode or outerId.
     */
    private String CMBarcode;
    /**
     * Counters parallel to lists: each map holds outstockdetailid, newscanamount and totalnum (the
     * row amount).
     */
    private ArrayList<Map<String, String>> UpdateScanAmountList;

    @Override
    String SetTitle() {
        return getString(R.string.include_goods_examine_layout_text_2);
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine before the base teardown.
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves for MainFuncActivity without BackTo's step-back logic; GoodsAdapter also calls
        // this when a quantity can't be converted.
        Intent intent = new Intent(this,MainFuncActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    int[] setEdite() {
        // Ids of the four input fields, handed to the base class.
        return new int[]{R.id.et_input_goods_examine, R.id.et_input_consumable_material_code, R.id.et_input_goodsbarcode,
                R.id.et_input_serialnumber};
    }

    @Override
    int SetLayout() {
        return R.layout.activity_goods_examine_extract;
    }
    @Override
    void Init() {

        // Binds views and listeners, restores the batch flag, starts the speech engine and picks
        // the initial query type; no request is made, so the loading dialog opened below is closed
        // within this call.
        fl_layout_order = (FrameLayout) findViewById(R.id.fl_layout_order);
        etInput = (EditText) findViewById(R.id.et_input_goods_examine);
        goods_extract_ok = (RelativeLayout) findViewById(R.id.goods_extract_ok);
        // Enter on the order field runs toScanGoodsbarcode through onkeylistener.
        etInput.setOnKeyListener(new onkeylistener());
        tvTypeGoodsExmine = (TextView) findViewById(R.id.tv_type_goods_exmine);
        cb_batch = (CheckBox) findViewById(R.id.cb_batch);
        sharedPreferences = getSharedPreferences("isGetTaskOneByOne", MODE_PRIVATE);
        llGoodslistLayout = (LinearLayout) findViewById(R.id.ll_layout_goodslistshow);
        gooodsListView = (ListView) findViewById(R.id.lv_goodsinfo_examine);

        tvOrdercodeExamine = (TextView) findViewById(R.id.tv_ordercode_examine);
        tvPlan = (TextView) findViewById(R.id.tv_plan);
        tvWorknum = (TextView) findViewById(R.id.tv_totalnum);
        tvClientName = (TextView) findViewById(R.id.tv_client_name);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);

        seletctType = (TextView) findViewById(R.id.select_type);
        seletctType.setOnClickListener(this);
        seletctType.setText(R.string.text_sendcode);

        selectMaterialType = (TextView) findViewById(R.id.select_material_type);
        selectMaterialType.setOnClickListener(this);
        selectMaterialType.setText(R.string.extract_1);

        tvTypeGoodsExmine.setText(R.string.packing_jhoutstockslist_item_text_2);
        // Starts with type false; the label check further down may switch it.
        type = false;
        etInput.setHint(R.string.activity_warehouse_text_3);

        etInputConsumableMaterialBarcode = (EditText) findViewById(R.id.et_input_consumable_material_code);
        etInputConsumableMaterialBarcode.setOnKeyListener(new onkeylistener());
        tvconsumablematerialhccode = (TextView) findViewById(R.id.tv_consumable_material_hccode);
        tvConsumableMaterialCodeShow = (TextView) findViewById(R.id.tv_consumable_material_code_show);
        tvConsumableMaterialNameShow = (TextView) findViewById(R.id.tv_consumable_material_name_show);

        etInputGoodsbarcode = (EditText) findViewById(R.id.et_input_goodsbarcode);
        etInputGoodsbarcode.setOnKeyListener(new onkeylistener());

        llLayoutEditSerialnumber = (LinearLayout) findViewById(R.id.ll_layout_edit_serialnumber);

        // The finish button posts the wave log for the current wave.
        goods_extract_ok.setOnClickListener(new onClickListener());
        // Restores the checked look from the stored flag, which defaults to off.
        if (sharedPreferences.getBoolean("isUpdataWave", false)) {
            cb_batch.setChecked(true);
            cb_batch.setBackgroundColor(getResources().getColor(R.color.blue_top_bar_color));
            cb_batch.setTextColor(getResources().getColor(R.color.white));
            isUpdataWave = true;
        }
        cb_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is written with commit and read back, so the colours and
                // isUpdataWave follow what was stored.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isUpdataWave", cb_batch.isChecked());
                editor.commit();
                if (sharedPreferences.getBoolean("isUpdataWave", false)) {
                    cb_batch.setChecked(true);
                    cb_batch.setBackgroundColor(getResources()
                            .getColor(R.color.blue_top_bar_color));
                    cb_batch.setTextColor(getResources().getColor(R.color.white));
                    isUpdataWave = true;
                } else {
                    cb_batch.setChecked(false);
                    cb_batch.setBackgroundColor(getResources().getColor(
                            R.color.gray_btn_color));
                    cb_batch.setTextColor(getResources().getColor(R.color.black));
                    isUpdataWave = false;
                }
            }
        });
        loading = Loading.alertDialogCenter(GoodsExamineExtractActivity.this);
        loading.show();

        // Init is asynchronous; the language is set only after SUCCESS, and a toast appears when
        // Chinese is neither available nor available for the country.
        mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // 设置朗读语言
                    int supported = mTextToSpeech.setLanguage(Locale.CHINA);
                    if (supported != TextToSpeech.LANG_AVAILABLE
                            && supported != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        Toast.makeText(GoodsExamineExtractActivity.this,
                                getString(R.string.notSupportedThisLanguage), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        server = new GoodsExamineServer(this);
        // type follows the label set above: false with the sendcodeStr header when it equals
        // text_tracking_number, true otherwise.
        String selectString = seletctType.getText().toString();
        if (selectString.equals(getString(R.string.text_tracking_number))) {
            tvTypeGoodsExmine.setText(getString(R.string.sendcodeStr));
            type = false;
        } else {
            tvTypeGoodsExmine.setText(getString(R.string.activity_goods_examine_text_1));
            type = true;
        }

        loading.dismiss();
    }

    //扫描出货单编码
    public void toScanGoodsbarcode() {
        // Starts the async query, then resets the header at once without waiting for the reply:
        // consumable fields cleared, both finished counters set to 0, and the typed code copied to
        // tvOrdercodeExamine before the reply clears the input, so BackTo can re-query with it
        // later.
        selectInfo();
        // 1、显示当前订单 | 2、清空耗材标签、名称 | 3、已验货数量
        tvConsumableMaterialCodeShow.setText("");
        tvConsumableMaterialNameShow.setText("");

        examineWorknum = Integer.parseInt(worknum = "0");

        tvPlan.setText(worknum);
        tvOrdercodeExamine.setText(getViewString(etInput));
        initEditext(etInputGoodsbarcode);// 初始化当前扫货条码编辑
    }

    /**
     * Removes every character in the class below, ASCII and full-width punctuation alike, then
     * trims; for example "A-1 (b)!" becomes "A-1 b". The result is also printed to standard
     * output.
     */
    public static String filtration(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？']";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String newStr = m.replaceAll("").trim();
        System.out.println("str ======" + newStr + ".");
        return newStr;
    }



    //　@查询出货单号信息
    public void selectInfo() {

        // Empty input stops here with the fail sound and the ge_5 message; otherwise the query
        // runs asynchronously.
        String inputString = getViewString(etInput);

        if (inputString.equals("")) {
            loading.dismiss();
            ToastUtil.toastCenter(this,getString(R.string.ge_5));
            playRaido(false);
        } else {
            getGoodsList(inputString);
        }
    }

    //查询订单并显示列表
    public void getGoodsList(String codeNumber) {
        // Only an rc of "0000" fills lists and switches to the goods screen; any other rc shows rm
        // and clears the order field, and a transport failure only shows a toast.
        server.requestQueryOutstockInfo(this, type , codeNumber,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.i("test", "selectInfo" + content);
                Map<String, String> map = GoodsExaminePullxml.pullInfo(content);
                if (map != null) {
                    String rc = map.get("rc");

                    if ("0000".equals(rc)) {
                        // detailnumb must parse as an integer; a count above the number of parsed
                        // rows is refused with a data error and the order field is cleared.
                        detailnumb = Integer.parseInt(map.get("detailnumb"));
                        lists = GoodsExaminePullxml.pullGoodsinfo(content);
                        if(detailnumb > lists.size()){
                            loading.dismiss();
                            playRaido(false);
                            initEditext(etInput);
                            ToastUtil.toastCenter(GoodsExamineExtractActivity.this,"数据错误，抽检数量小于订单数量，请检查商品基础信息");
                        }else{
                            // Rebuilds one counter per row in row order; every row starts at 0
                            // locally, so any earlier local progress on this order is dropped.
                            UpdateScanAmountList = new ArrayList<>();
                            ordercode = lists.get(0).get("ordercode");//订单编码
                            totalnum = String.valueOf(lists.size());//单行信息（发货数）
                            tvWorknum.setText(totalnum);
                            for (int i=0; i<lists.size(); i++){
                                String outstockdetailid = lists.get(i).get("outstockdetailid");
                                String totalnum = lists.get(i).get("amount");
                                lists.get(i).put("scanamount","0");
                                Map<String, String> outstock = new HashMap<>();
                                outstock.put("outstockdetailid",outstockdetailid);
                                outstock.put("newscanamount","0");
                                outstock.put("totalnum",totalnum);
                                UpdateScanAmountList.add(outstock);
                            }

                            pack = lists.get(0).get("pack");// 是否验证耗材
                            materialCM = !pack.equals("null");//true为需验证耗材

                            // The wave check must run before waveid and wavecode are overwritten
                            // below. If finished orders are pending and the new order's wave
                            // differs, the old id and code go to showPrompt3; for example a
                            // pending order in wave W1 and a new order in W2 prompts for W1.
                            if (extractList.size()>0 && SerialNumber!=1){
                                SerialNumber=0;
                                boolean same = waveid.equals(lists.get(0).get("waveid"));
                                if (same == false){
                                    waveidok = waveid;
                                    showPrompt3(wavecode);
                                }
                            }
                            // An order already in extractList is refused and the screen stays on
                            // order entry.
                            if (extractList.contains(ordercode)){
                                showToast("该订单已完成抽检");
                                initEditext(etInput);
                                loading.dismiss();
                                return;
                            }

                            // Switches to the goods screen; the finish button hides while an order
                            // is in progress.
                            fl_layout_order.setVisibility(View.GONE);
                            goods_extract_ok.setVisibility(View.INVISIBLE);
                            llGoodslistLayout.setVisibility(View.VISIBLE);
                            outstockid = lists.get(0).get(GoodsExaminePullxml.outstockid);
                            clientid =lists.get(0).get("clientid");// 客户Id
                            waveid =lists.get(0).get("waveid");// 波次Id
                            wavecode =lists.get(0).get("wavecode");
                            // The adapter reads lists directly, so one adapter is kept and only
                            // refreshed.
                            if (goodsAdapter == null) {
                                goodsAdapter = new GoodsAdapter();
                                gooodsListView.setAdapter(goodsAdapter);
                                gooodsListView.setOnItemClickListener(mItemClickListenter);
                            } else {
                                goodsAdapter.notifyDataSetInvalidated();
                            }
                            playRaido(true);

                            etInput.setText("");

                        }
                    } else {
                        playRaido(false);
                        ToastUtil.toastCenter(GoodsExamineExtractActivity.this,map.get("rm"));
                        initEditext(etInput);
                    }
                }
                loading.dismiss();

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only a toast; showToast also closes the loading dialog.
                playRaido(false);
                showToast(error.getMessage());
            }
        });
    }

    public void playRaido(boolean isSuccessful) {
        //成功为true，失败为false
        // 音频流
        Tools.palyRaido(this, isSuccessful);
    }

    /**
     * 商品货号 匹配到多个框
     *
     * @param list
     * @param cbarcode
     */
    private void selectGoodsMap(final List<Map<String, String>> list,
                                final String cbarcode) {
        // setContentView runs after show so the dialog's own content doesn't replace the custom
        // layout. It is not cancelable, so the user must pick a row or press the close text.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_xinzeng);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f; // 透明度
        lp.dimAmount = 0.4f; // 黑暗度
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        TextView title = (TextView) window.findViewById(R.id.title);
        TextView tv_number = (TextView) window.findViewById(R.id.tv_number);
        ListView clientlist = (ListView) window.findViewById(R.id.clientlist);
        TextView tv_dialog = (TextView) window.findViewById(R.id.tv_dialog);
        title.setText(getString(R.string.goods));
        tv_number.setText(getString(R.string.s1_barcode)
                + cbarcode + getString(R.string.niri_7));
        SelectGoodsMapAdapter adapter = new SelectGoodsMapAdapter(this, list);
        clientlist.setAdapter(adapter);
        // Close leaves the barcode unapplied and just dismisses both dialogs.
        tv_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                loading.dismiss();
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);
            }
        });
        // Picking a row reruns updateScanAmount with that row's goodsid, so the second pass
        // matches by id and the dialog does not open again.
        clientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long arg3) {
                alertDialog.dismiss();
                Map<String, String> info = list.get(position);
                updateScanAmount(cbarcode, info.get("goodsid"));

            }
        });


    }

    //更新出货数量（包含条码信息、商品信息）

    /**
     * 更新扫货数量
     * 传入商品条形码，无法判断具体商品，需要弹出弹框选择商品
     *
     * @param inputGoodsbarcode   选中的条码
     * @param selectedGoodsId        不为空，且有多条条码时，走此逻辑，查询选中的商品ID
     */
    public void updateScanAmount(String inputGoodsbarcode, String selectedGoodsId) {

        // Two passes over lists: the first collects every row whose barcode list holds the input,
        // to detect ambiguity; the second applies the scan to the first row matching by goodsid
        // when one is given, otherwise by barcode.
        if (lists != null && lists.size() != 0){
            List<Map<String, String>> newList = new ArrayList<>();

            // 遍历获取当前输入条码的数据list
            for (int i = 0; i < lists.size(); i++) {
                Map<String, String> map = lists.get(i);
                // 判断是否有多个条码,如果有则截取
                String cbarcode = map.get("cbarcode");
                // cbarcode may join several barcodes with commas; a match must equal one entry
                // exactly, so "111,222" matches "222" but not "22".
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

            // 存在多个商品包含此条码
            if (newList.size() > 1 && selectedGoodsId == null){
                //弹框选择商品
                selectGoodsMap(newList, inputGoodsbarcode);
            } else {
                // 遍历出货清单，根据条码或者ID,获取数量增加的info
                int count = 0;
                for (int i = 0; i < lists.size(); i++) {
                    int index = i;
                    Map<String, String> map = lists.get(index);
                    boolean isContain = false;

                    String cbarcode = map.get("cbarcode");

                    // A goods id from the dialog takes priority over any barcode comparison.
                    if (StringUtils.isNotEmpty(selectedGoodsId)) {
                        if (selectedGoodsId.equals(map.get("goodsid"))) {
                            isContain = true;
                        }
                    } else if (cbarcode.contains(",")) {
                        String[] cbarcodes = cbarcode.split(",");
                        for (int j = 0; j < cbarcodes.length; j++) {
                            if (cbarcodes[j].equals(inputGoodsbarcode)) {
                                isContain = true;
                                break;
                            }
                        }
                    }else {
                        if (cbarcode.equals(inputGoodsbarcode)) {
                            isContain = true;
                        }
                    }

                    if (isContain) {
                        int amountSelectGoodsBarcode;
                        try {
                            count++;
                            // Each barcode has its own per-scan quantity under "codeamount" plus
                            // the barcode, e.g. key "codeamount222"; the id path still reads the
                            // quantity of the scanned barcode. A missing, non-numeric or negative
                            // value rejects the scan with ge_11.
                            amountSelectGoodsBarcode = Integer.parseInt(
                                    map.get("codeamount" + inputGoodsbarcode));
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

                        //计算条码输入的数量总共是多少
                        String newscanamount = String.valueOf(Integer.parseInt(UpdateScanAmountList.get(index).get("newscanamount"))+amountSelectGoodsBarcode);
                        // totoalnum = selectAmount + 之前已经抽检的数量
                        //如果扫描数量大于计划数量，返回错误信息
                        if (Integer.parseInt(newscanamount) > Integer.parseInt(map.get("amount"))) {
                            // Over the planned amount: the counter stays as it was, so this scan
                            // simply does not count.
                            loading.dismiss();
                            playRaido(false);
                            initEditext(etInputGoodsbarcode);
                            ToastUtil.toastCenter(GoodsExamineExtractActivity.this, "扫描数量超出");
                        } else {
                            //更新对象的newscanamount、请求更新数据
                            UpdateScanAmountList.get(index).put("newscanamount",newscanamount);
                            requestUpdateScanAmount(index, map, newscanamount);
                        }
                        // Stops after the first matching row, so one scan never counts for two
                        // rows.
                        break;
                    }
                }

                // 匹配数量为0，返回提示
                if (count == 0) {
                    // No row held the barcode or the chosen id.
                    playRaido(false);
                    initEditext(etInputGoodsbarcode);
                    showToast(getString(R.string.ge_13));
                }
            }
        } else {
            // No rows are loaded, so show ge_4 and step back.
            showToast(getString(R.string.ge_4));
            BackTo();
        }
    }

    private void name(){
    }

    /**
     * 商品扫货数量请求操作结束后 重新获取输入焦点
     * @param editText
     */
    public void initEditext(EditText editText) {
        // Clears and re-enables the field at once; focus is requested from a runnable posted 100
        // ms later rather than inline.
        editText.setText("");
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        }, 100);
    }

    // 编辑扫货数量
    public void EditExaminGoodsInfo(final ExamineOutstockInfo.OutstockDetailInfo map) {
        // Opens the quantity editor for one detail; this call does not wait for it.
        scanNumberFragment = new EditScanNumberFragment(map);
        scanNumberFragment.show(getFragmentManager(), "scanNumberFragment");

    }

    public void updateScanAmount(final Map<String, String> map) {
        // Sends a row's edited scanamount to the server. On rc "0000" the row at selectEditIndexf
        // is removed when its amount text equals the new value, otherwise its scanamount is
        // updated; then the editor closes.
        loading.show();
        final String scanamount = map.get("scanamount");
        server.requestUpdateScanAmount(this, warehouseid, map.get("goodsid"),map.get(GoodsExaminePullxml.outstockid),
                map.get("outstockdetailid"), scanamount,true, new AbSoapListener() {
                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        Log.i("test", "updateScanAmount:" + arg1);
                        Map<String, String> map = GoodsExaminePullxml
                                .pullInfo(arg1);
                        if ("0000".equals(map.get("rc"))) {
                            Map<String, String> updateMap = lists
                                    .get(selectEditIndexf);
                            if (updateMap.get("amount").equals(scanamount)) {
                                lists.remove(selectEditIndexf);
                            } else {
                                updateMap.put("scanamount", scanamount);
                            }
                            goodsAdapter.notifyDataSetChanged();
                            scanNumberFragment.dismiss();
                            showToast(getString(R.string.ge_14));
                        } else {
                            showToast(map.get("rm"));
                        }
                    }

                    @Override
                    public void onFailure(int arg0, String arg1, Throwable arg2) {
                        showToast(arg2.getMessage());
                    }
                });
    }

    public void showToast(String message) {
        loading.dismiss();
        ToastUtil.toastCenter(this, message);
    }

    public void showToast(String message, int duration) {
        loading.dismiss();
        ToastUtil.toastCenter(this, message,duration);
    }

    /**
     * Loads the recorded serials for a row, then opens the serial screen; the list view and a
     * fresh selection map are set each time, while the adapter is created once and reused.
     */
    @SuppressLint("UseSparseArrays") public void toSerialNumberLayout(final Map<String, String> map) {
        loading.show();
        if (map == null) {
            showToast(getString(R.string.ge_15));
        } else {
            SerialNumbermap = map;
            serialState = new HashMap<Integer, Boolean>();
            SerialNumberListView = (ListView) findViewById(R.id.listview_goods_serialnumber);
            server.getSerialNumberByGoodsid(this, map.get("goodsid"),map.get(GoodsExaminePullxml.outstockid),map.get("outstockdetailid"),
                    new AbSoapListener() {
                        @Override
                        public void onSuccess(int arg0, String arg1) {
                            Log.i("test", "getSerialNumberByGoodsid" + arg1);
                            serialNumberLists = GoodsExaminePullxml
                                    .pullSerialNumberByGoodsid(arg1);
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
                            // With isType true the screen opens even with no serials so new ones
                            // can be scanned; otherwise an empty list shows ge_16 instead.
                            if (isType) {
                                showSerialNumberLayout(map);
                            }else{
                                if(serialNumberLists.size() == 0){
                                    showToast(getString(R.string.ge_16));
                                    Log.i("test", "serialNumberLists.size():" + serialNumberLists.size());
                                }else{
                                    showSerialNumberLayout(map);
                                }
                            }

                        }

                        @Override
                        public void onFailure(int arg0, String arg1, Throwable arg2) {
                            showToast(arg2.getMessage());
                        }
                    });
        }
    }



    public void showSerialNumberLayout(Map<String, String> map) {
        // Marks serial mode so getGoodsList skips the wave check.
        SerialNumber = 1;
        TextView goodscordeTv = (TextView) findViewById(R.id.tv_goods_corde);
        goodscordeTv.setText(SerialNumbermap.get("cbarcode"));
        goodsNumberTV = (TextView) findViewById(R.id.tv_goodsnumber);
        goodsNumberTV.setText(map.get("amount"));
        llLayoutEditSerialnumber.setVisibility(View.VISIBLE);
        llGoodslistLayout.setVisibility(View.GONE);
        etInputSerialnumber = (ClearEditText) findViewById(R.id.et_input_serialnumber);
        // The input is shown only in scan mode; otherwise the screen only lists and deletes.
        etInputSerialnumber.setVisibility(isType?View.VISIBLE:View.GONE);
        if(isType){
            // Enter key-down submits the serial for checking; returning false lets the event still
            // reach the field.
            etInputSerialnumber.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == event.ACTION_DOWN) {
                        loading.show();
                        CheckSerialNumber(getViewString(etInputSerialnumber));
                    }
                    return false;
                }
            });
        }
        cbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
        // Select-all writes a state for every index, ticking or clearing all boxes.
        cbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serialNumberLists != null) {
                    for (int i = 0; i < serialNumberLists.size(); i++) {
                        serialState.put(i, cbSelectAll.isChecked());
                    }
                    serialAdapter.notifyDataSetChanged();
                }
            }
        });
        // Delete sends one request per checked index; each runs on its own and removes its serial
        // locally when it succeeds.
        findViewById(R.id.bt_delete_serialnumber).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (serialState == null) {
                            showToast(getString(R.string.ge_17));
                        } else {
                            if (serialState.size() == 0) {
                                showToast(getString(R.string.ge_17));
                            } else {
                                for (int i = 0; i < serialNumberLists.size(); i++) {
                                    if (serialState.get(i) == null) {
                                        continue;
                                    }
                                    if (true == serialState.get(i)) {
                                        final String serialnumber = serialNumberLists.get(i);
                                        delSerialNumberByGoodsid(serialnumber,map);
                                    }
                                }
                            }
                        }

                    }
                });
    }

    //删除货品序列号
    public void delSerialNumberByGoodsid(final String serialnumber,final Map<String, String> map){
        // On rc "0000" the deleted serial is removed from the local list and the list is refreshed
        // with the success sound; otherwise rm is shown.
        loading.show();
        server.requestdelSerialNumberByGoodsid(this, serialnumber, warehouseid, map.get("goodsid"),
                map.get(GoodsExaminePullxml.outstockid), map.get("outstockdetailid"), new AbSoapListener() {
                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        Log.i("test", arg1);
                        Map<String, String> infoMap = GoodsExaminePullxml.pullInfo(arg1);
                        if ("0000".equals(infoMap.get("rc")) ) {
                            for (int i = 0; i < serialNumberLists.size(); i++) {
                                if (serialnumber.equals(serialNumberLists.get(i))) {
                                    serialNumberLists.remove(i);
                                }
                            }
                            serialAdapter.notifyDataSetChanged();
                            playRaido(true);
                            showToast(serialnumber + getString(R.string.ge_18));
                        } else {
                            playRaido(false);
                            showToast(infoMap.get("rm"));
                        }
                    }

                    @Override
                    public void onFailure(int arg0, String arg1, Throwable arg2) {
                        playRaido(false);
                        showToast(arg2.getMessage());
                    }
                });
    }

    public void CheckSerialNumber(final String serialnumber) {
        // Validates a serial against the row's goods, detail, inserial value and client; only a
        // passing check goes on to updateSerialNumbers. Focus returns to the serial field on every
        // outcome.
        server.requestCheckSerialNumber(this, serialnumber, warehouseid,
                SerialNumbermap.get("goodsid"), SerialNumbermap.get(GoodsExaminePullxml.outstockid),
                SerialNumbermap.get("outstockdetailid"),
                SerialNumbermap.get("inserial"), SerialNumbermap.get("clientid"),
                new AbSoapListener() {
                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        Log.i("test", arg1);
                        Map<String, String> map = GoodsExaminePullxml
                                .pullInfo(arg1);
                        if ("0000".equals(map.get("rc"))) {
                            updateSerialNumbers(serialnumber);
                        } else {
                            playRaido(false);
                            showToast(map.get("rm"));
                            etInputSerialnumber.setText("");
                        }
                        requestFocus(etInputSerialnumber);
                    }

                    @Override
                    public void onFailure(int arg0, String arg1, Throwable arg2) {
                        playRaido(false);
                        showToast(arg2.getMessage());
                        requestFocus(etInputSerialnumber);
                    }
                });
    }
    public void updateSerialNumbers(final String serialnumber) {

        // ishave tells the server whether the row has a serial rule: true when serialexpression is
        // non-blank and not the text "null".
        String serialexpression = SerialNumbermap.get("serialexpression").trim();
        boolean ishave;
        if (serialexpression == null || "".equals(serialexpression)|| "null".equals(serialexpression)) {
            ishave = false;
        } else {
            ishave = true;
        }
        // On rc "0000" the serial is appended, and the row is complete when the list size equals
        // the amount in goodsNumberTV; e.g. with amount 3, the third accepted serial removes the
        // row, raises the counter and calls BackTo.
        server.requestUpdateSerialNumbers(this, serialnumber, warehouseid,
                SerialNumbermap.get("goodsid"), SerialNumbermap.get(GoodsExaminePullxml.outstockid),
                SerialNumbermap.get("outstockdetailid"), SerialNumbermap.get("amount"),
                ishave, new AbSoapListener() {
                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        Log.i("test", "updateSerialNumbers:" + arg1);
                        etInputSerialnumber.setText("");
                        Map<String, String> map = GoodsExaminePullxml
                                .pullInfo(arg1);
                        if ("0000".equals(map.get("rc"))) {
                            serialNumberLists.add(serialnumber);
                            serialAdapter.notifyDataSetChanged();

                            if (Integer.parseInt(getViewString(goodsNumberTV)) == serialNumberLists
                                    .size()) {
                                showToast(getString(R.string.ge_19));
                                // BackTo from the serial screen reloads the order if rows remain,
                                // or records it and checks the client parameter if none do.
                                lists.remove(selectSerialNumbeIndex);
                                examineWorknum++;
                                tvPlan.setText(String.valueOf(examineWorknum));
                                goodsAdapter.notifyDataSetInvalidated();
                                BackTo();
                                return;
                            }
                            playRaido(true);
                        } else {
                            playRaido(false);
                        }
                        // rm is shown for both outcomes whenever the row is not yet complete.
                        showToast(map.get("rm"));
                    }

                    @Override
                    public void onFailure(int arg0, String arg1, Throwable arg2) {
                        playRaido(false);
                        showToast(arg2.getMessage());
                        etInputSerialnumber.setText("");
                        requestFocus(etInputSerialnumber);
                    }
                });
    }

    // 点击back key监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down (repeat count 0) goes to BackTo and is consumed; repeats
        // and other keys go to the base class.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            BackTo();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 商品条码输入 多个匹配框取消操作后重新获取输入框焦点
     * @param input
     */
    public void requestFocus(final EditText input) {
        // Waits 300 ms, then re-enables focus and requests it both normally and from touch.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                input.requestFocusFromTouch();
            }
        }, 300);
    }

    /**
     * Shows the row when either the name or the value is present, and a present name gets a
     * trailing colon; null, empty and "null" count as absent. With name "Color" and value null,
     * the row shows "Color:" and the value view keeps its previous text.
     */
    public void initAttrView(LinearLayout paramL, TextView param, TextView attr,
                             String paramStr, String atrStr) {
        boolean haveParam = true;
        if (paramStr == null || paramStr.isEmpty()
                || paramStr.equals("null")) {
            haveParam = false;
        }
        boolean haveAttr = true;
        if (atrStr == null || atrStr.isEmpty() || atrStr.equals("null")) {
            haveAttr = false;
        }
        if (!haveParam && !haveAttr) {
            paramL.setVisibility(View.GONE);
        } else {
            paramL.setVisibility(View.VISIBLE);
            if (haveParam) {
                param.setText(paramStr + ":");
            }
            if (haveAttr) {
                attr.setText(atrStr);
            }
        }
    }

    /**
     * Single-value form: the row is shown only when the value is present, using the same absence
     * rule.
     */
    public void initAttrView(LinearLayout paramL, TextView attr,
                             String atrStr) {
        boolean haveAttr = true;
        if (atrStr == null || atrStr.isEmpty() || atrStr.equals("null")) {
            haveAttr = false;
        }
        if (haveAttr) {
            paramL.setVisibility(View.VISIBLE);
            if (haveAttr) {
                attr.setText(atrStr);
            }
        } else {
            paramL.setVisibility(View.GONE);
        }
    }

    /**
     * Each dropdown is built once and reused; its callback updates the label, the field hint
     * (ge_22 plus the label) and, for the query type, the type flag.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.select_type:
                if (listss == null) {
                    listss = new ArrayList<>();
                    listss.add(getString(R.string.text_fahuo_number));
                    listss.add(getString(R.string.text_sendcode));
                }
                final TextView textView = (TextView) v;
                if (select == null) {
                    select = new SpinnerSelect(this, v.getWidth(), listss, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            type = false;
                            StringBuilder builder = new StringBuilder(getString(R.string.ge_22));
                            String text = getViewString((TextView) v);
                            builder.append(text);
                            etInput.setHint(builder);
                            textView.setText(text);
                            // type is true only for the text_fahuo_number label; the header text
                            // follows it.
                            type = text.equals(getString(R.string.text_fahuo_number))?true:false;
                            tvTypeGoodsExmine.setText(type ?
                                    getString(R.string.activity_goods_examine_text_1) : getString(R.string.sendcodeStr));
                            select.dismiss();
                        }
                    });
                    select.showAsDropDown(seletctType);
                } else {
                    select.showAsDropDown(seletctType);
                }
                break;

            // The chosen label is read back by getMaterialType when a consumable is posted.
            case R.id.select_material_type:
                if (mtList == null) {
                    mtList = new ArrayList<>();
                    mtList.add(getString(R.string.extract_1));
                    mtList.add(getString(R.string.extract_2));
                }
                final TextView mttextView = (TextView) v;
                if (selectmt == null) {
                    selectmt = new SpinnerSelect(this, v.getWidth(), mtList, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder builder = new StringBuilder(getString(R.string.ge_22));
                            String text = getViewString((TextView) v);
                            builder.append(text);
                            etInputConsumableMaterialBarcode.setHint(builder);
                            mttextView.setText(text);
                            selectmt.dismiss();
                        }
                    });
                    selectmt.showAsDropDown(selectMaterialType);
                } else {
                    selectmt.showAsDropDown(selectMaterialType);
                }
                break;
        }
    }


    // 以下为线程处理部分
    private void PostThread() {
        // Runs the request off the UI thread and hands the result code to handle; Postmethod must
        // be set first, since the URL, the body and the handler branch all depend on it.
        new Thread() {
            @Override
            public void run() {
                networkRequest();
                Message msg = new Message();
                msg.what = simpleCode;
                handle.sendMessage(msg);

            }
        }.start();
    }

    private void networkRequest() {
        try {
            // The endpoint is the configured host and port, then /wms/pda/ and the method name,
            // e.g. method saveOutstockLog gives …/wms/pda/saveOutstockLog.
            String urlString = "http://"+LoginSetInfoUtil.getIp(this)+":"+LoginSetInfoUtil.getPort(this)+"/wms/pda/"+Postmethod;
            System.out.println("当前的url为"+urlString);
            URL requestURL = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            // A connect or read longer than 3 s throws and ends as simpleCode 0.
            conn.setConnectTimeout(3000); //连接超时
            conn.setReadTimeout(3000);  //读取超时
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();
            JsonObject jsonObject = requestPostParam(); //构建请求体
            String body = jsonObject.toString();
            // The JSON body is written as UTF-8 and the stream is closed before the status is
            // read.
            BufferedWriter outputStream = new BufferedWriter(new OutputStreamWriter(
                    conn.getOutputStream(),
                    "UTF-8"));

            outputStream.write(body);
            outputStream.close();
            //获取响应状态码
            int responseCode = conn.getResponseCode();
            System.out.println("响应状态码为:"+responseCode);
            //通过状态码判断请求是否成功
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //请求成功
                simpleCode = 1;
                //获取返回的数据
                BufferedReader bufferedReader= new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream(),"UTF-8"));
                StringBuilder sb = new StringBuilder();
                String temp ;
                // Reply lines are joined without separators before parsing.
                while((temp = bufferedReader.readLine())!=null){
                    sb.append(temp);//将数据转换成String
                }
                json= new JsonParser().parse(sb.toString().trim()).getAsJsonObject(); //获取响应的Json格式数据
                System.out.println("请求成功 "+json);
            } else {
                //请求失败
                simpleCode = 0;
                System.out.println("请求失败");
            }

            conn.disconnect();
        } catch (Exception e) {
            simpleCode = 0;
            e.printStackTrace();
        }
    }


    private JsonObject requestPostParam() {
        // Login values go at the top level; method fields go into data, which is added as a JSON
        // string rather than a nested object, so the server receives "data":"{\"outstockId\":…}".
        String username = LoginSetInfoUtil.getName(this);
        String password = LoginSetInfoUtil.getSharedP(this,"psd");
        String clientno = LoginSetInfoUtil.getCid(this);
        String creator = LoginSetInfoUtil.getSharedP(this,"accountName");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("requestid", "123456789"); //添加请求id
        jsonObject.addProperty("username",username);
        jsonObject.addProperty("password",password);
        jsonObject.addProperty("clientno",clientno);
        JsonObject data = new JsonObject();
        // Consumable update: the batch flag, the code under the key from getMaterialType, and the
        // order id.
        if (updateConsumables.equals(Postmethod)){
            data.addProperty("isUpdataWave", isUpdataWave);
            data.addProperty(getMaterialType(), CMBarcode);
            data.addProperty("outstockId", outstockid);
        }else if (saveOutstockLog.equals(Postmethod)){
            data.addProperty("flowName", "抽货检验");
            data.addProperty("memo", extractList.toString());
            data.addProperty("waveId", waveidok);
            data.addProperty("creator", creator);
        }else if (getClientInitParam.equals(Postmethod)) {
            // Client parameter lookup for the YHisneedmaterial setting of the order's client.
            data.addProperty("clientId", clientid);
            data.addProperty("paramName", "YHisneedmaterial");
        }
        jsonObject.addProperty("data",data.toString());
        return jsonObject;
    }

    private Handler handle =new MyHandler(){

        @SuppressLint("HandlerLeak")
        @Override
        public void Message(android.os.Message msg) {
            // what 0 offers to resend the same Postmethod; what 1 handles the reply for it.
            // Postmethod is cleared only after a 1, so a retry reuses it.
            switch (msg.what){
                case 0:
                    System.out.println("请求失败");
                    loading.show();
                    String message = "是否重新发送";
                    // "是" resends with Postmethod unchanged; "否" drops the request.
                    getClientInitfragment = new PromptFragment("","是","否",message, new View.OnClickListener() {
                        //如果是,重新发送
                        @Override
                        public void onClick(View view) {
                            getClientInitfragment.dismiss();
                            PostThread();
                            loading.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        //如果否,取消
                        public void onClick(View view) {
                            getClientInitfragment.dismiss();
                            loading.dismiss();
                        }
                    });
                    getClientInitfragment.show(getFragmentManager(), "1");
                    break;
                case 1:
                    //更新耗材数据
                    if (updateConsumables.equals(Postmethod)) {
                        System.out.println("updateConsumables handler");
                        // The reply's data field is itself a JSON string and is parsed again.
                        if (json.get("code").getAsString().equals(successful)) {
                            showToast("耗材扫描成功", 200);
                            playRaido(true);
                            datas = new JsonParser().parse(json.get("data").getAsString()).getAsJsonObject();
                            tvConsumableMaterialCodeShow.setText(datas.get(getMaterialType()).getAsString());
                            tvConsumableMaterialNameShow.setText(datas.get("goodsName").getAsString());
                            // If every row was already checked the screen steps back; otherwise
                            // materialCM is set so the later parameter check does not prompt
                            // again.
                            if (lists.size()==0) {
                                BackTo();
                            } else {
                                materialCM = true;
                            }
                            etInputConsumableMaterialBarcode.setText("");
                            initEditext(etInputGoodsbarcode);
                        } else {
                            playRaido(false);
                            showToast(json.get("message").getAsString(), 1000);
                            initEditext(etInputConsumableMaterialBarcode);
                        }
                    }
                    //保存流水
                    else if (saveOutstockLog.equals(Postmethod)) {
                        System.out.println("saveOutstockLog handler");
                        if (json.get("code").getAsString().equals(successful)) {
                            showToast("波次"+wavecodeok+"抽检完成", 1000);
                            // After a saved log the finished-order list starts empty and the
                            // finish button hides.
                            extractList = new ArrayList<String>();
                            goods_extract_ok.setVisibility(View.INVISIBLE);
                        } else {
                            showToast(json.get("message").getAsString(), 300);
                        }
                    }
                    //获取客户参数
                    else if (getClientInitParam.equals(Postmethod)) {
                        System.out.println("getClientInitParamu handler");
                        if (json.get("code").getAsString().equals(successful)) {
                            datas = new JsonParser().parse(json.get("data").getAsString()).getAsJsonObject();
                            // Asks for a consumable only when the client requires one ("Y") and
                            // none is satisfied yet; every other outcome steps back.
                            if (datas.get("paramValue").getAsString().equals("Y")) {
                                if (materialCM == false) {
                                    loading.show();
                                    showPrompt4();
                                }else{BackTo();}
                            }else{BackTo();}
                            System.out.println("请求成功"+"cm "+ datas.get("paramValue").getAsString());
                        }else {
                            showToast(json.get("message").getAsString(), 200);
                            BackTo();
                        }
                    }
                    // Cleared after a handled reply, so the next request must set its own method.
                    Postmethod = null;
                    break;
            }
        }
    };


    //弹出询问窗口
    public void showPrompt3(final String lastcode) {
        // Asks whether to close the previous wave before going on. Confirm posts the wave log with
        // the waveidok set by getGoodsList and lastcode for the toast; cancel drops the finished
        // orders without posting.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_client_list);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f; // 透明度
        lp.dimAmount = 0.4f; // 黑暗度
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        TextView title = (TextView) window.findViewById(R.id.text_dialog_title);
        TextView tv_number = (TextView) window.findViewById(R.id.text_dialog_info);
        Button btConfirm = (Button) window.findViewById(R.id.button_dialog_confirm);
        Button btCancel = (Button) window.findViewById(R.id.button_dialog_cancel);
        title.setText("抽货检验");
        tv_number.setText("当前订单与之前订单不同波次，是否完成上一波次"
                + lastcode + "的抽货检验");
        btConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                Postmethod = saveOutstockLog;
                wavecodeok = lastcode;
                PostThread();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                extractList = new ArrayList<String>();
            }
        });
    }

    //弹出询问窗口
    public void showPrompt4() {
        // "是" moves focus to the consumable field after 300 ms; "否" steps back without a
        // consumable.
        String prompt = "验货要维护耗材,是否扫描";
        getClientInitfragment = new PromptFragment("耗材扫描","是","否", prompt, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getClientInitfragment.dismiss();
                loading.dismiss();
                etInputConsumableMaterialBarcode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etInputConsumableMaterialBarcode.setText("");
                        etInputConsumableMaterialBarcode.setFocusable(true);
                        etInputConsumableMaterialBarcode.setFocusableInTouchMode(true);
                        etInputConsumableMaterialBarcode.requestFocus();
                    }
                },300);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getClientInitfragment.dismiss();
                loading.dismiss();
                BackTo();
            }
        });
        getClientInitfragment.show(getFragmentManager(),"1");
    }


    // *******************************************
    // 继承BaseAdapter适配器
    public class GoodsAdapter extends BaseAdapter {

        /**
         * Reads lists directly, so every change to lists needs a notify call.
         */
        @Override
        public int getCount() {
            return (lists == null) ? 0 : lists.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = lists.get(position);
            GoodsViewHolder holder = null;
            if (convertView == null) {
                holder = new GoodsViewHolder();
                convertView = View.inflate(GoodsExamineExtractActivity.this,
                        R.layout.layou_listview_goodsinfo, null);
                holder.tvGoodsbarcode = (TextView) convertView
                        .findViewById(R.id.tv_goodsbarcode);
                holder.tvGoodsName = (TextView) convertView
                        .findViewById(R.id.tv_goodsname);
                holder.scanAmountTXJ = (TextView) convertView
                        .findViewById(R.id.scanAmountTXJ);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tvspecification = (TextView) convertView
                        .findViewById(R.id.tv_specification);

                holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
                holder.tvScanCount = (TextView) convertView
                        .findViewById(R.id.tv_scancount);
                holder.tvSerialNumber = (TextView) convertView
                        .findViewById(R.id.tv_serialnumber);
                holder.attr_l = (LinearLayout) convertView
                        .findViewById(R.id.attr_l);
                holder.produced_date = (TextView) convertView
                        .findViewById(R.id.produced_date);
                holder.expiration_date = (TextView) convertView
                        .findViewById(R.id.expiration_date);
                holder.in_date = (TextView) convertView.findViewById(R.id.in_date);
                holder.param1_l = (LinearLayout) convertView
                        .findViewById(R.id.param1_l);
                holder.param1 = (TextView) convertView.findViewById(R.id.param1);
                holder.attr1 = (TextView) convertView.findViewById(R.id.attr1);

                holder.param2_l = (LinearLayout) convertView
                        .findViewById(R.id.param2_l);
                holder.param2 = (TextView) convertView.findViewById(R.id.param2);
                holder.attr2 = (TextView) convertView.findViewById(R.id.attr2);

                holder.param3_l = (LinearLayout) convertView
                        .findViewById(R.id.param3_l);
                holder.param3 = (TextView) convertView.findViewById(R.id.param3);
                holder.attr3 = (TextView) convertView.findViewById(R.id.attr3);

                holder.param4_l = (LinearLayout) convertView
                        .findViewById(R.id.param4_l);
                holder.param4 = (TextView) convertView.findViewById(R.id.param4);
                holder.attr4 = (TextView) convertView.findViewById(R.id.attr4);

                holder.param5_l = (LinearLayout) convertView
                        .findViewById(R.id.param5_l);
                holder.param5 = (TextView) convertView.findViewById(R.id.param5);
                holder.attr5 = (TextView) convertView.findViewById(R.id.attr5);

                holder.param6_l = (LinearLayout) convertView
                        .findViewById(R.id.param6_l);
                holder.param6 = (TextView) convertView.findViewById(R.id.param6);
                holder.attr6 = (TextView) convertView.findViewById(R.id.attr6);

                holder.param7_l = (LinearLayout) convertView
                        .findViewById(R.id.param7_l);
                holder.param7 = (TextView) convertView.findViewById(R.id.param7);
                holder.attr7 = (TextView) convertView.findViewById(R.id.attr7);

                holder.param8_l = (LinearLayout) convertView
                        .findViewById(R.id.param8_l);
                holder.param8 = (TextView) convertView.findViewById(R.id.param8);
                holder.attr8 = (TextView) convertView.findViewById(R.id.attr8);

                holder.produced_date_l = (LinearLayout) convertView
                        .findViewById(R.id.produced_date_l);
                holder.expiration_date_l = (LinearLayout) convertView
                        .findViewById(R.id.expiration_date_l);
                holder.in_date_l = (LinearLayout) convertView
                        .findViewById(R.id.in_date_l);

                convertView.setTag(holder);

            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            // flag "false" hides the whole attribute block; any other value shows the dates and up
            // to eight name/value pairs.
            if (map.get("flag").equals("false")) {
                holder.attr_l.setVisibility(View.GONE);
            } else {
                holder.attr_l.setVisibility(View.VISIBLE);
                // Texts are set directly and then again through initAttrView, which also hides
                // empty rows.
                holder.produced_date.setText(map.get("mfg"));
                holder.expiration_date.setText(map.get("exp"));
                holder.in_date.setText(map.get("ewd"));


                initAttrView(holder.produced_date_l, holder.produced_date, map.get("mfg"));
                initAttrView(holder.expiration_date_l, holder.expiration_date, map.get("exp"));
                initAttrView(holder.in_date_l, holder.in_date, map.get("ewd"));

                initAttrView(holder.param1_l, holder.param1, holder.attr1, map.get("param1"),
                        map.get("attribute1"));
                initAttrView(holder.param2_l, holder.param2, holder.attr2, map.get("param2"),
                        map.get("attribute2"));
                initAttrView(holder.param3_l, holder.param3, holder.attr3, map.get("param3"),
                        map.get("attribute3"));
                initAttrView(holder.param4_l, holder.param4, holder.attr4, map.get("param4"),
                        map.get("attribute4"));
                initAttrView(holder.param5_l, holder.param5, holder.attr5, map.get("param5"),
                        map.get("attribute5"));
                initAttrView(holder.param6_l, holder.param6, holder.attr6, map.get("param6"),
                        map.get("attribute6"));
                initAttrView(holder.param7_l, holder.param7, holder.attr7, map.get("param7"),
                        map.get("attribute7"));
                initAttrView(holder.param8_l, holder.param8, holder.attr8, map.get("param8"),
                        map.get("attribute8"));
            }

            holder.tvGoodsbarcode.setText(map.get("cbarcode"));
            holder.tvGoodsName.setText(map.get("goodsname"));
            holder.tvCount.setText(map.get("amount") + "("
                    + map.get("amountjxt") + ")");
            holder.tvScanCount.setText(map.get("scanamount"));
            // Converts scanamount with the row's unit fields; any exception shows ge_20 and leaves
            // the activity.
            try {
                String amountJXTStr = Tools.amountToJXT(Integer.valueOf(map.get("scanamount")).intValue(),
                        map.get("tamount"), map.get("xamount"),
                        map.get("talias"), map.get("xalias"), map.get("jalias"));
                holder.scanAmountTXJ.setText(amountJXTStr);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.ge_20));
                onBackPressed();
            }

            String pres = map.get("pres");
            // The literal "null" from the reply shows as blank.
            holder.tvspecification.setText(pres.equals("null") ? "" : pres);
            // Edit and serial controls are always hidden on this screen.
            holder.tvEdit.setVisibility(View.GONE);
            holder.tvSerialNumber.setVisibility(View.GONE);

            return convertView;
        }
    }


    /**
     * Caches a row's views on the recycled convertView through setTag.
     */
    public class GoodsViewHolder {
        TextView tvGoodsbarcode;// 正码
        TextView tvGoodsName;// 货品名称
        TextView scanAmountTXJ;
        TextView tvCount;// 发货数量
        TextView tvScanCount;// 验货数量
        TextView tvspecification;// 规格
        TextView tvEdit;
        TextView tvSerialNumber;
        LinearLayout attr_l;
        LinearLayout produced_date_l;
        LinearLayout expiration_date_l;
        LinearLayout in_date_l;

        TextView produced_date;
        TextView expiration_date;
        TextView in_date;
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
     * Shows serials newest first, so list position and list index differ.
     */
    public class SerialAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (serialNumberLists == null) ? 0 : serialNumberLists
                    .size();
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
                convertView = View.inflate(GoodsExamineExtractActivity.this,
                        R.layout.layout_listview_serial_show, null);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_serial_number);
                holder.tvIndex = (TextView) convertView
                        .findViewById(R.id.tv_index_serial);
                holder.tvSerialNumber = (TextView) convertView
                        .findViewById(R.id.tv_serial_number);
                convertView.setTag(holder);
            } else {
                holder = (SerialNumberViewHolder) convertView.getTag();
            }
            // Reverse mapping: with 3 serials, position 0 shows index 2 numbered "3", and position
            // 2 shows index 0 numbered "1".
            final int index = serialNumberLists.size() - 1 - position;
            holder.tvIndex.setText(String.valueOf(index + 1));
            holder.tvSerialNumber.setText(serialNumberLists.get(index));
            final  CheckBox checkBox = holder.checkBox;
            // A new listener on each bind captures this index; unchecking removes the key instead
            // of storing false.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        serialState.put(index, checkBox.isChecked());
                    } else {
                        serialState.remove(index);
                    }
                }
            });
            // Recycled boxes are reset from serialState so a reused view does not keep another
            // serial's tick.
            if (serialState.get(index) != null) {
                holder.checkBox.setChecked(serialState.get(index));
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

    }

    public class SerialNumberViewHolder {
        CheckBox checkBox;
        TextView tvIndex;
        TextView tvSerialNumber;
    }

    private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            // Tapping a row puts its barcode in the goods field and focuses it; nothing is counted
            // until Enter is pressed.
            TextView tv_goodsbarcode = (TextView) v.findViewById(R.id.tv_goodsbarcode);
            etInputGoodsbarcode.setText(tv_goodsbarcode.getText());
            requestFocus(etInputGoodsbarcode);
        }
    };


    /**
     * Each name is both the URL path segment and the Postmethod key matched in requestPostParam
     * and the handler.
     */
    private String updateConsumables = "updateConsumables";//更新耗材
    private String saveOutstockLog = "saveOutstockLog";//保存流水
    private String getClientInitParam = "getClientInitParam";//获取客户参数


    /**
     * Orders finished in the current wave; requestUpdateScanAmount adds ordercode values and
     * BackTo adds outstockid values. Reset after a saved log or a cancelled wave prompt.
     */
    private ArrayList<String> extractList= new ArrayList<String>();
    private class onClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Finish button: logs the current wave, copying wavecode and waveid into the fields
            // the request and the toast read.
            Postmethod = saveOutstockLog;
            wavecodeok = wavecode;
            waveidok = waveid;
            PostThread();
        }
    }

    /**
     * Selects the next background request; read by networkRequest, requestPostParam and handle.
     */
    private String Postmethod = null;

    @Override
    void BackTo(){
        // Chooses by visible layout: order entry leaves for MainFuncActivity; the goods list
        // returns to order entry and shows the finish button when orders are pending; the serial
        // screen either records the order or reloads it.
        if(fl_layout_order.getVisibility() == View.VISIBLE){
            Intent intent = new Intent(this,MainFuncActivity.class);
            startActivity(intent);
            finish();
        }else if(llGoodslistLayout.getVisibility() == View.VISIBLE){
            if (extractList.size() > 0){
                goods_extract_ok.setVisibility(View.VISIBLE);
            }
            SerialNumberCount = 0;
            etInputGoodsbarcode.setText("");
            goodsAdapter.notifyDataSetInvalidated();
            llGoodslistLayout.setVisibility(View.GONE);
            tvConsumableMaterialCodeShow.setText("");
            tvConsumableMaterialNameShow.setText("");
            fl_layout_order.setVisibility(View.VISIBLE);
            etInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etInput.setFocusable(true);
                    etInput.setFocusableInTouchMode(true);
                    etInput.requestFocus();
                }
            }, 200);
        }else if(llLayoutEditSerialnumber.getVisibility() == View.VISIBLE){
            SerialNumberCount = 0;
            // All rows are done: record the order and check the client parameter.
            if (lists.isEmpty()) {
                etInputSerialnumber.setText("");
                llLayoutEditSerialnumber.setVisibility(View.GONE);
                llGoodslistLayout.setVisibility(View.VISIBLE);
                extractList.add(outstockid);
                Back_M();
            }else if (!lists.isEmpty()){
                // Rows remain: re-query with the saved code, which resets the local counters to 0.
                getGoodsList(getViewString(tvOrdercodeExamine));
                etInputSerialnumber.setText("");
                llLayoutEditSerialnumber.setVisibility(View.GONE);
                llGoodslistLayout.setVisibility(View.VISIBLE);
                requestFocus(etInputGoodsbarcode);
            }
        }
    }

    private class onkeylistener extends OnSingleKeyEnterListener{

        @Override
        public boolean onKeyEnter(View view, int keyCode, KeyEvent event) {
            // Shared by the three input fields; on Enter key-down it dispatches by view id, and
            // returning false leaves the key unconsumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (view.getId()){
                    case R.id.et_input_goods_examine:
                        loading.show();
                        toScanGoodsbarcode();
                        break;

                    case R.id.et_input_consumable_material_code:
                        loading.show();
                        CMBarcode = getViewString(etInputConsumableMaterialBarcode);// 耗材条码
                        // The label before the colon follows the consumable dropdown.
                        tvconsumablematerialhccode.setText("耗材" + getViewString(selectMaterialType) + ":");
                        if (CMBarcode.length() == 0){
                            showToast("请输入耗材"+getViewString(selectMaterialType));
                            requestFocus(etInputConsumableMaterialBarcode);
                        }else{
                            System.out.println("当前输入的耗材条码："+ CMBarcode);
                            Postmethod = updateConsumables;
                            PostThread();
                            // The dialog closes right after the thread starts; the handler reopens
                            // it only on failure.
                            loading.dismiss();
                        }

                        break;

                    case R.id.et_input_goodsbarcode:
                        loading.show();
                        String barcode = getViewString(etInputGoodsbarcode);
                        // An empty scan is ignored and focus returns to the field.
                        if (barcode.length() == 0) {
                            loading.dismiss();
                            requestFocus(etInputGoodsbarcode);
                        } else {
                            updateScanAmount(barcode, null);
                        }
                        break;

                }
            }
            return false;
        }
    }

    private void Back_M(){
        // Asks the server for the client's consumable setting; the handler then either prompts or
        // steps back.
        Postmethod = getClientInitParam;
        PostThread();
    }

    private String getMaterialType(){
       // The label "条码" gives "barCode", any other label gives "outerId"; the same key reads the
       // code back from the reply.
       return selectMaterialType.getText().toString().equals("条码")?"barCode":"outerId";
    }

    private void requestUpdateScanAmount(int index,Map<String, String> map,String newscanamount) {
        // Applies an accepted scan locally; the counter's detail id must match the row's, which
        // guards the shared index. When the counter text equals the amount the row leaves both
        // lists, e.g. amount 6 reached moves worknum from 0 to 1.
        Map<String, String> updateScanAmountMap = UpdateScanAmountList.get(index);
        if (updateScanAmountMap != null) {
            if(updateScanAmountMap.get("outstockdetailid").equals(map.get("outstockdetailid"))){
                if(updateScanAmountMap.get("newscanamount").equals(map.get("amount"))){
                    if(index < lists.size()){
                        lists.remove(index);
                        UpdateScanAmountList.remove(index);
                        worknum = String.valueOf(Integer.parseInt(worknum) + 1);
                        examineWorknum++;
                        tvPlan.setText(String.valueOf(examineWorknum));
                    }

                }else{
                    lists.get(index).put("scanamount",newscanamount);
                }
                // tvPlan ends up showing worknum; both counters move together here.
                tvPlan.setText(worknum);

                gooodsListView.setSelection(index);
                goodsAdapter.notifyDataSetChanged();
                playRaido(true);
                StringBuilder builder = new StringBuilder();
                builder.append("商品").append(map.get("goodsname")).append("抽检成功");
                showToast(builder.toString(),100);
                initEditext(etInputGoodsbarcode);
            }else{
                playRaido(false);
                showToast("抽检失败");
                initEditext(etInputGoodsbarcode);
            }
            // An empty list means the order is finished: record it once, show a toast, speak, then
            // fetch the client parameter.
            if (gooodsListView.getCount() == 0) {
                if (!extractList.contains(ordercode)) {
                    extractList.add(ordercode);
                }
                showToast("该单完成抽检",300);
                speakText = "该单完成抽检";
                // speak runs on a separate thread; QUEUE_FLUSH drops anything still queued.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mTextToSpeech.speak(speakText, TextToSpeech.QUEUE_FLUSH,
                                    null);
                            System.out.println("成功！！！");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                Back_M();
            }
        }
    }

}
