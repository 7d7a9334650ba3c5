/*
 * Runs batch (wave) goods checking on a scanner handset. At start, client parameters are loaded to
 * get the warehouse id. The user then enters a wave code, and the server returns the wave's goods,
 * which are parsed into rows and shown in a list. Each scanned barcode is matched against those
 * rows. The row's scanned count is raised directly or through a count dialog, and once every row's
 * count equals its amount the wave is submitted. A consumable barcode can also be checked against
 * the loaded wave. The rows list, the saved wave code and one shared spinner link these steps, and
 * the screens are layouts switched by visibility.
 */
package com.veltania.barandroid.activity;

import PullXml.GoodsExaminePullxml;

import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.Fragment.EditScanNumber4BatchFragment;
import com.veltania.barandroid.Fragment.PromptFragment;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.server.GoodsExamineBatchServer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Three layouts share one activity: wave entry, the goods list and the serial-number layout.
 * BackTo reads which one is visible to decide where back leads.
 */
public class GoodsExamineBatchActivity extends SuperBaseActivity {

    private static int runTime = 0;

    /**
     * Sends every server request. It is created in Init before isCanexamine, so no request can run
     * before Init.
     */
    private GoodsExamineBatchServer server;
    /*
     * 波次界面组件
     * */
    private TextView tvTypeGoodsExmine,tvClientName,tvConsignee,tvOrdercodeExamine,tvPlan,tvWorknum;
    private LinearLayout llGoodslistLayout,ll_layout_edit_serialnumber;
    private ListView gooodsListView;
    public String totalnum;
    public String worknum;
    /*
     * 领取单号界面组件
     * */
    private FrameLayout fl_layout_order;

    private SpinnerSelect select;
    private TextView seletctType;

    /**
     * 界面元素
     */
    private TextView tvConsumableMaterialCodeShow,tvConsumableMaterialNameShow;
    private EditText etInputConsumableMaterialBarcode,etInputGoodsbarcode;
    /**
     * Holds the consumable barcode read at Enter time, so the async reply shows the value that was
     * sent rather than the field's later text.
     */
    private String CMBarcode;

    /**
     * 判断领取单还是领取单号
     */
    private boolean type;
    /**
     * 界面元素
     */
    private EditText etInput;
    /**
     * True only when the client parameter reply has rc "0000" and paramvalue exactly "true". Any
     * other reply leaves it unchanged.
     */
    private boolean isCanexamine;

    /**
     * Set only by a successful isCanexamine reply and sent with each updateScanAmount request. It
     * stays null until that reply arrives.
     */
    private String warehouseid;
    private String outstockid;
    /**
     * Goods rows of the current wave, one map per waveexamgood element. getGoodsList and checkInfo
     * replace the whole list, and GoodsAdapter reads the field live, so a notify is enough to show
     * a new list.
     */
    private List<Map<String, String>> lists;
    /**
     * getBatchInfo creates this adapter before the goods reply returns, so getGoodsList usually
     * finds it non-null and only invalidates it.
     */
    private GoodsAdapter goodsAdapter;


    /**
     * 批量验货codenumber
     */
    private String code1;

    /**
     *  单个商品条码
     */
    private String code2;
    private List<String> listss;
    /**
     * Counts rows removed as complete in updateScanAmount. It is written to tvPlan, but the
     * server's worknum replaces that text in the same callback.
     */
    private int examineWorknum;

    /**
     * Shared modal spinner. It is shown before requests and dismissed in callbacks, and both
     * showToast overloads also dismiss it, so any toast hides it.
     */
    private AlertDialog loading;

    public String tousername = "tousername";
    public String clientname = "clientname";

    @Override
    String SetTitle() {
        return getString(R.string.include_goods_examine_layout_text_1);
    }

    @Override
    protected void onDestroy() {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unlike BackTo, this skips the per-layout steps and always opens the main menu and
        // finishes.
        Intent intent = new Intent(GoodsExamineBatchActivity.this, MainFuncActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    void BackTo() {
        // From the wave entry layout, back leads to the main menu.
        if (fl_layout_order.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(GoodsExamineBatchActivity.this, MainFuncActivity.class);
            startActivity(intent);
            finish();
        } else if (llGoodslistLayout.getVisibility() == View.VISIBLE) {
            // From the goods list, the scan field and consumable display are cleared and wave
            // entry is shown again. Focus is requested 200 ms later so it lands after the
            // visibility change.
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
        } else if (ll_layout_edit_serialnumber.getVisibility() == View.VISIBLE) {
            // From the serial layout with no rows left, the list layout is made visible and BackTo
            // recurses once, so the list branch above then returns to wave entry.
            if (lists.isEmpty()) {
                ll_layout_edit_serialnumber.setVisibility(View.GONE);
                llGoodslistLayout.setVisibility(View.VISIBLE);
                BackTo();
            } else if (!lists.isEmpty()) {
                // With rows left, the wave shown in tvOrdercodeExamine is requested again so the
                // counts come fresh from the server.
                getGoodsList(getViewString(tvOrdercodeExamine));
                ll_layout_edit_serialnumber.setVisibility(View.GONE);
                llGoodslistLayout.setVisibility(View.VISIBLE);
                requestFocus(etInputGoodsbarcode);
            }
        }
    }

    @Override
    int[] setEdite() {
        // Input field ids handed to the base class.
        return new int[]{R.id.et_input_goods_examine, R.id.et_input_consumable_material_code, R.id.et_input_goodsbarcode, R.id.et_input_serialnumber};
    }

    @Override
    int SetLayout() {
        return R.layout.activity_goods_examine_batch;
    }

    @Override
    void Init() {
        // Views are looked up before any listener is attached. The three key listeners are
        // separate instances of one Enter handler that switches on the view id.
        fl_layout_order = (FrameLayout) findViewById(R.id.fl_layout_order);
        etInput = (EditText) findViewById(R.id.et_input_goods_examine_batch);
        etInput.setOnKeyListener(new onkeylistener());
        tvTypeGoodsExmine = (TextView) findViewById(R.id.tv_type_goods_exmine);
        llGoodslistLayout = (LinearLayout) findViewById(R.id.ll_layout_goodslistshow);
        gooodsListView = (ListView) findViewById(R.id.lv_goodsinfo_examine);
        tvOrdercodeExamine = (TextView) findViewById(R.id.tv_ordercode_examine);
        tvPlan = (TextView) findViewById(R.id.tv_plan);
        tvWorknum = (TextView) findViewById(R.id.tv_totalnum);
        tvClientName = (TextView) findViewById(R.id.tv_client_name);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);
        seletctType = (TextView) findViewById(R.id.select_type);
        // type stays false here and is sent as-is by clearExamine.
        type = false;
        etInput.setHint(R.string.cp_2);
        etInputConsumableMaterialBarcode = (EditText) findViewById(R.id.et_input_consumable_material_code);
        etInputConsumableMaterialBarcode.setOnKeyListener(new onkeylistener());
        tvConsumableMaterialCodeShow = (TextView) findViewById(R.id.tv_consumable_material_code_show);
        tvConsumableMaterialNameShow = (TextView) findViewById(R.id.tv_consumable_material_name_show);
        etInputGoodsbarcode = (EditText) findViewById(R.id.et_input_goodsbarcode);
        etInputGoodsbarcode.setOnKeyListener(new onkeylistener());
        ll_layout_edit_serialnumber = (LinearLayout) findViewById(R.id.ll_layout_edit_serialnumber);
        // The spinner shown now is dismissed by the isCanexamine callback, so the screen stays
        // blocked until the client parameters answer.
        loading = Loading.alertDialogCenter(this);
        loading.show();
        // The language is set only after initialisation succeeds. If the Chinese locale is neither
        // available nor country-available, a toast warns, but speak calls are still made later.
        mTextToSpeech = new TextToSpeech(this,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // 判断是否初始化成功
                        if (status == TextToSpeech.SUCCESS) {
                            //设定语言为中文
                            int result = mTextToSpeech.setLanguage(Locale.CHINA);
                            //不支持中文时提示
                            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                Toast.makeText(GoodsExamineBatchActivity.this, getString(R.string.notSupportedThisLanguage), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        // The server must exist before isCanexamine, which sends the first request.
        server = new GoodsExamineBatchServer(this);
        isCanexamine();
    }

    /**
     * Loads client parameters. On rc "0000" it stores warehouseid and the examine flag, and any
     * other parsed reply changes neither. On failure it toasts and calls BackTo, which from the
     * wave entry layout leaves for the main menu.
     */
    public void isCanexamine() {
        server.requestClientinitparam(this, false, new AbSoapListener() {
            @Override
            public void onSuccess(int arg0, String arg1) {
                Log.i("test", "isCanexamine:" + arg1);
                Map<String, String> map = GoodsExaminePullxml.pullClientinitparam(arg1);
                if (map != null && "0000".equals(map.get("rc"))) {
                    warehouseid = map.get("warehouseid");
                    String resultType = map.get("paramvalue");
                    isCanexamine = "true".equals(resultType);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(int arg0, String arg1, Throwable arg2) {
                showToast(arg2.getMessage());
                loading.dismiss();
                BackTo();
            }
        });
    }

    /**
     * Pull-parses a reply and keeps the text of the rc, rm and hcname elements, ignoring every
     * other tag. The map is created at START_DOCUMENT, so a setInput failure returns null, while a
     * later parse error returns whatever was read. A repeated tag keeps its last text.
     */
    private Map<String, String> pullInfo(String obj) {
        String RC = "rc";
        String RM = "rm";
        String HCNAME = "hcname";
        Map<String,String> map = null;
        ByteArrayInputStream in = new ByteArrayInputStream(obj.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in,"UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT){
                switch (type){
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (RC.equals(name)) {
                            map.put(RC,parser.nextText());
                        } else if (RM.equals(name)) {
                            map.put(RM,parser.nextText());
                        } else if (HCNAME.equals(name)) {
                            map.put(HCNAME,parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        break;
                    default:break;
                }
                type = parser.next();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * 验货完成检查
     */
    public void checkInfo() {
        // newFlag counts rows that are not complete. A row is complete only when scannum equals
        // amount and is not "0". For amounts 2 and 3 with scannum 2 and 1, newFlag is 1 and
        // nothing is sent, so the wave is submitted only when newFlag stays 0.
        Map<String,String> map = new HashMap<String,String>();
        int newFlag = 0;
        for (int i = 0; i < lists.size(); i++) {
            map = lists.get(i);
            if (map.get("amount").equals(map.get("scannum")) && !map.get("scannum").equals("0")) {
                System.out.println("newFlag==" + newFlag);
            }else {
                newFlag++;
                System.out.println("newFlag==" + newFlag);
            }
        }
        if (newFlag == 0) {
            // Submits the wave code saved by getGoodsList, not the current text of etInput.
            server.doWaveExamine(this, code1, new AbSoapListener() {
                @Override
                public void onSuccess(int arg0, String arg1) {
                    Log.i("test",arg1);
                    Map<String,String> map = commonPullXml.pullInfo(arg1);
                    // On success the rows become an empty list so the adapter shows nothing. On an
                    // error rc the method returns early, and showToast hides the spinner.
                    if ("0000".equals(map.get("rc"))) {
                        playRaido(true);
                        lists = new ArrayList<>();
                        goodsAdapter.notifyDataSetInvalidated();
                        playRaido(true);
                    } else {
                        playRaido(false);
                        showToast(getResCodeToString(map.get("rc")), 200);
                        initEditext(etInputGoodsbarcode);
                        return;
                    }

                    // Reached only on success, where getResCodeToString parses "0000" as code 0.
                    showToast(getResCodeToString(map.get("rc")), 200);

                    loading.dismiss();
                    initEditext(etInputGoodsbarcode);
                    speakText = getString(R.string.ge_12);
                    // 启动一个线程来合成，实现合成异步非堵塞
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
                    // From the list layout, BackTo returns to wave entry.
                    BackTo();
                }

                @Override
                public void onFailure(int arg0, String arg1, Throwable arg2) {

                    showToast(arg2.getMessage(), 500);
                    requestFocus(etInputGoodsbarcode);
                    loading.dismiss();

                }
            });
        }
    }

    /**
     * Handles Enter in the wave field. Empty input gives an error toast, a failure sound and a
     * field reset. Otherwise the goods list is requested.
     */
    public void getBatchInfo() {
        String inputString = getViewString(etInput);
        if (inputString.equals("")) {
            loading.dismiss();
            showToast(getString(R.string.ge_5), 200);
            initEditext(etInput);
            playRaido(false);
        }else {
            //有领取单号
            getGoodsList(inputString);
            loading.dismiss();
            goodsAdapter = new GoodsAdapter();
            gooodsListView.setAdapter(goodsAdapter);
            // The order code label is filled from the typed text before the server confirms the
            // wave.
            tvOrdercodeExamine.setText(getViewString(etInput));
            // initEditext refocuses the goods barcode field whatever view is passed.
            initEditext(etInputGoodsbarcode);
        }
    }

    /**
     * 过滤特殊字符串的方法
     * @param str
     * @return
     */
    public static String filtration(String str) {
        // Removes every character matched by the class, which covers ASCII and full-width
        // punctuation, then trims the ends. Letters and digits stay, so "A!B" becomes "AB".
        String regEx = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？']";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        str = m.replaceAll("").trim();
        System.out.println("str ======" + str + ".");
        return str;
    }

    /**
     * 判断是否为空
     */
    public void selectInfo() {
        // Only the empty case acts: spinner off, centred toast and failure sound. Non-empty input
        // does nothing here.
        if (getViewString(etInput).equals("")) {
            loading.dismiss();
            ToastUtil.toastCenter(GoodsExamineBatchActivity.this, getString(R.string.ge_5));
            playRaido(false);
        }
    }

    /**
     * Builds one map per waveexamgood element from the goods reply, keyed by child tag name. It
     * returns null if setInput fails, and otherwise the rows completed before any parse error.
     */
    private List<Map<String, String>> decoder4GoodsList(String goodsList) {
        XmlPullParser parser;
        Map<String, String> map = null;
        List<Map<String, String>> list = null;
        ByteArrayInputStream in = new ByteArrayInputStream(goodsList.getBytes());
        parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<Map<String, String>>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Each waveexamgood opens a fresh row. Child tags outside a row are
                        // skipped because map is null there.
                        if ("waveexamgood".equals(name)) {
                            map = new HashMap<>();
                        } else if (map != null) {
                            if ("name".equals(name)) {
                                map.put(name, parser.nextText());
                            } else if ("barcode".equals(name)) {
                                map.put(name, parser.nextText());
                            } else if ("outerid".equals(name)) {
                                map.put(name, parser.nextText());
                            } else if ("spec".equals(name)) {
                                map.put(name, parser.nextText());
                            } else if (name.contains("xiegang")) {
                                String tempKey = name.replaceAll("xiegang", "/");
                                map.put(tempKey, parser.nextText());
                                map.put("scannum", "0");
                            }else {
                                map.put(name, parser.nextText());
                                // Any tag other than the four named ones also sets scannum to "0",
                                // so rows that carry amount start with zero scanned.
                                map.put("scannum", "0");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String currEndTagName = parser.getName();
                        // A row is added only at its own end tag, so a parse error inside a row
                        // drops that row.
                        if ("waveexamgood".equals(currEndTagName) && map != null) {
                            list.add(map);
                            map = null;
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;


    }

    /**
     * 获取批量验货的获取商品信息
     */
    public void getGoodsList(String codeNumber) {
        // Fetches the wave's goods. code1 is saved on any reply, even a failing one, and is later
        // used by checkInfo and the consumable request.
        server.getSignleSkuExamineGoodsInfo(this, codeNumber, new AbSoapListener() {
            @Override
            public void onSuccess(int arg0, String arg1) {
                Log.i("test","selectInfo"+arg1);
                Map<String, String> resultmap = GoodsExaminePullxml.pullInfo(arg1);
                code1 = codeNumber;
                if (resultmap != null) {
                    // Only rc "0000" switches to the list layout and replaces lists. Otherwise the
                    // previous rows stay.
                    if ("0000".equals(resultmap.get("rc"))) {
                        fl_layout_order.setVisibility(View.GONE);
                        llGoodslistLayout.setVisibility(View.VISIBLE);
                        lists = decoder4GoodsList(arg1);
                        if (goodsAdapter == null) {
                            goodsAdapter = new GoodsAdapter();
                            gooodsListView.setAdapter(goodsAdapter);
                        } else {
                            goodsAdapter.notifyDataSetInvalidated();
                        }
                        playRaido(true);
                        etInput.setText("");
                    } else {
                        playRaido(false);
                        // The rc text is parsed by getResCodeToString, so "2101" becomes 2101 and
                        // selects that case's message.
                        showToast(getResCodeToString(resultmap.get("rc")), 500);
                        initEditext4InputWave(etInput);
                    }

                }
                loading.dismiss();

            }

            @Override
            public void onFailure(int arg0, String arg1, Throwable arg2) {
                playRaido(false);
                showToast(arg2.getMessage());
            }
        });
    }

    /**
     * Parses the code as an int, so "0000" and "0" both give case 0. Unknown codes return an empty
     * string, and a null or non-numeric code makes parseInt throw NumberFormatException.
     */
    private String getResCodeToString(String resCode) {
        String resString = "";
        int code = Integer.parseInt(resCode);
        switch (code) {
            case 0:
                resString = "成功";
                break;
            case 192:
                resString = "系统异常";
                break;
            case 2101:
                resString = "波次不存在";
                break;
            case 2102:
                resString = "波次商品不是同品";
                break;
            case 2103:
                resString = "波次订单流程不是待验货";
                break;
            default:
                break;
        }
        System.out.println("错误代码为：" + code + ",错误名称为：" + resString);
        return resString;
    }

    private PromptFragment promptFragment = null;
    /**
     * Built once by showPrompt2 and reused after that.
     */
    private PromptFragment revertInfo = null;

    /**
     * The dialog is built on the first call only, so its confirm handler keeps the map passed
     * then, and later calls just show it again under tag "1". Confirm dismisses the dialog, shows
     * the spinner and clears the examine. Cancel hides both.
     */
    public void showPrompt2(final Map<String,String> newlmap) {
        if (revertInfo == null) {
            String text = getString(R.string.ge_10);
            revertInfo = new PromptFragment(getString(R.string.text_system_hint), getString(R.string.goods_confirm_text_2), getString(R.string.goods_confirm_text_1), text, new View.OnClickListener() {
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
     * 清空验货
     */
    public void clearExamine(Map<String,String> map) {
        // Sends the type flag and the current wave field text. On rc "0000" it reloads through
        // getBatchInfo, which needs etInput to still hold the wave code, or it stops at the
        // empty-input toast.
        server.clearExamine(this, type, getViewString(etInput), new AbSoapListener() {
            @Override
            public void onSuccess(int arg0, String arg1) {
                Log.i("test","clearExamine:"+arg1);
                Map<String,String> infoMap = GoodsExaminePullxml.pullInfo(arg1);
                if ("0000".equals(infoMap.get("rc"))) {
                    showToast(infoMap.get("rm"));
                    getBatchInfo();
                }else {
                    showToast(infoMap.get("rm"));
                }
            }

            @Override
            public void onFailure(int arg0, String arg1, Throwable arg2) {
                showToast(arg2.getMessage());
            }
        });
    }

    private TextToSpeech mTextToSpeech = null;//语音合成对象
    private final String successful = "0000";
    private String speakText = null;

    /**
     * 播放成功或失败提示音
     * @param isSuccessful
     */
    public void playRaido(boolean isSuccessful){
        // The choice of sound is handled by Tools.
        Tools.palyRaido(this, isSuccessful);
    }

    /**
     * 更新当前商品的扫描数量
     * @param map
     */
    public void updateScanBatchAmount(Map<String,String> map) {
        // Writes the count from the dialog into the row at selectEditIndexf, which the Enter
        // handler sets before opening the dialog. The spinner shown first is hidden again by
        // showToast. Nothing here compares the count with amount or calls checkInfo.
        loading.show();
        Map<String,String> updateMap = lists.get(selectEditIndexf);
        String num1 = map.get("scannum");
        System.out.println("本次扫描数目为"+num1);
        updateMap.put("scannum",num1);
        goodsAdapter.notifyDataSetChanged();
        scanNumberFragment.dismiss();
        showToast(getString(R.string.ge_14),500);
        etInput.setText("");
    }

    /**
     * Row index of the last multi-unit scan, read when the count dialog returns.
     */
    private int selectEditIndexf;

    /**
     * Sends a scan for the first row whose cbarcode matches and updates that row from the reply.
     * An empty or null list toasts and backs out.
     */
    public void updateScanAmount(String inputGoodsbarcode) {
        if (lists != null && lists.size() != 0) {
            int count = 0;
            for (int i = 0; i < lists.size(); i++) {
                final int index = i;
                Map<String, String> map = lists.get(i);
                boolean isContain = false;

                // cbarcode may hold several barcodes separated by commas, and a scan matches the
                // row if it equals any one of them.
                String cbarcode = map.get("cbarcode");

                if (cbarcode.contains(",")) {
                    String[] cbarcodes = cbarcode.split(",");
                    for (int j = 0; j < cbarcodes.length; j++) {
                        if (cbarcodes[j].equals(inputGoodsbarcode)) {
                            isContain = true;
                            break;
                        }
                    }
                } else {
                    isContain = cbarcode.equals(inputGoodsbarcode);
                }

                // Only the first matching row is handled, because the return after the request
                // ends the loop.
                if (isContain) {
                    count++;
                    // Rows flagged outserial are not counted here: the field is cleared and the
                    // method stops.
                    if ("true".equals(map.get("outserial"))) {
                        etInputGoodsbarcode.setText("");
                        return;
                    }
                    int amountSelectGoodsBarcode = 1;
                    try {
                        // Units per scan come from the key "codeamount" plus the scanned barcode,
                        // so codeamountA1 = "6" counts six units. A missing or non-numeric value
                        // lands in the catch, and a negative one is rejected, both with the same
                        // toast.
                        amountSelectGoodsBarcode = Integer.parseInt(map.get("codeamount" + inputGoodsbarcode));
                        if (amountSelectGoodsBarcode < 0) {
                            playRaido(false);
                            showToast(getString(R.string.ge_11));
                            initEditext(etInputGoodsbarcode);
                            return;
                        }
                    } catch (Exception p) {
                        playRaido(false);
                        showToast(getString(R.string.ge_11));
                        initEditext(etInputGoodsbarcode);
                        return;
                    }
                    // The expected local total: with scanamount "4" and 6 units it is "10". The
                    // request itself sends only the 6.
                    final String scanamount = String.valueOf(Integer.parseInt(map.get("scanamount")) + amountSelectGoodsBarcode);
                    server.requestUpdateScanAmount(this, warehouseid, map.get("goodsid"), map.get(GoodsExaminePullxml.outstockid),
                            map.get("outstockdetailid"), amountSelectGoodsBarcode + "", false, new AbSoapListener() {
                                @Override
                                public void onSuccess(int arg0, String arg1) {
                                    Log.i("test", arg1);
                                    Map<String, String> infoMap = GoodsExaminePullxml.pullInfo(arg1);
                                    if (infoMap != null) {

                                        if ("0000".equals(infoMap.get("rc"))) {

                                            Map<String, String> updateScanAmountMap = GoodsExaminePullxml.pullUpdateScanAmount(arg1);

                                            // When the server's new total equals amount, the row
                                            // is removed and the local counter is raised.
                                            // Otherwise the row keeps the locally computed total.
                                            // index was captured before the request, hence the
                                            // bounds check.
                                            if (updateScanAmountMap.get("newscanamount").equals(map.get("amount"))) {
                                                if (index < lists.size()) {
                                                    lists.remove(index);
                                                    examineWorknum++;
                                                    tvPlan.setText(String.valueOf(examineWorknum));
                                                }
                                            } else {
                                                lists.get(index).put("scanamount", scanamount);
                                            }

                                            // The server's worknum then replaces the counter text
                                            // just set.
                                            tvPlan.setText(updateScanAmountMap.get("worknum"));

                                            gooodsListView.setSelection(index);
                                            goodsAdapter.notifyDataSetChanged();
                                            playRaido(true);
                                            initEditext(etInputGoodsbarcode);
                                        } else {
                                            playRaido(false);
                                            initEditext(etInputGoodsbarcode);
                                        }
                                        showToast(infoMap.get("rm"));
                                        // An emptied list means every row reached its amount, so
                                        // completion is announced and BackTo returns to wave
                                        // entry.
                                        if (gooodsListView.getCount() == 0) {
                                            showToast(getString(R.string.ge_12), 200);
                                            BackTo();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int arg0, String arg1, Throwable arg2) {
                                    playRaido(false);
                                    showToast(arg2.getMessage());
                                    initEditext(etInputGoodsbarcode);
                                }
                            });
                    return;

                }
            }
            // count stays zero only when no row matched the scan.
            if (count == 0) {
                playRaido(false);
                showToast(getString(R.string.ge_13), 400);
                initEditext(etInputGoodsbarcode);
            }

        } else {
            // With no rows loaded, no scan can match, so the screen backs out.
            showToast(getString(R.string.ge_4));
            BackTo();
        }

    }

    /**
     * One Enter handler serves all three inputs and switches on the view id. It returns false, so
     * the event is not reported as consumed.
     */
    private class onkeylistener extends OnSingleKeyEnterListener {
        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter acts, so one press triggers one request.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.et_input_goods_examine_batch:
                        loading.show();
                        getBatchInfo();
                        break;
                    case R.id.et_input_consumable_material_code:
                        // The consumable barcode is sent with code1, the wave code from the last
                        // getGoodsList reply. Before any reply, code1 is null.
                        CMBarcode = getViewString(etInputConsumableMaterialBarcode);
                        System.out.println("当前输入的耗材条码：" + CMBarcode);
                        server.plexamineHc(GoodsExamineBatchActivity.this, CMBarcode,code1 , new AbSoapListener() {
                            @Override
                            public void onSuccess(int arg0, String arg1) {
                                Log.i("test", arg1);
                                Map<String,String> map = pullInfo(arg1);
                                if ("0000".equals(map.get("rc"))) {
                                    playRaido(true);
                                    tvConsumableMaterialCodeShow.setText(CMBarcode);
                                    tvConsumableMaterialNameShow.setText(map.get("hcname"));
                                    System.out.println("connected successfully!!");
                                }else {
                                    System.out.println("connected successfully!!but sth went wrong");
                                    playRaido(false);
                                }
                                ToastUtil.toastCenter(GoodsExamineBatchActivity.this, map.get("rm"));
                                loading.dismiss();
                                // The field is cleared and refocused 300 ms later, ready for the
                                // next scan.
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
                            public void onFailure(int arg0, String arg1, Throwable arg2) {
                                System.out.println("connected unsuccessfully!!");
                                ToastUtil.toastCenter(GoodsExamineBatchActivity.this, arg2.getMessage());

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
                        });
                        break;
                    case R.id.et_input_goodsbarcode:
                        loading.show();
                        String barcode = getViewString(etInputGoodsbarcode);
                        // The comparison with a fixed string is only logged and does not change
                        // the flow.
                        String str = "abcdefg";
                        boolean equals = str.equals(barcode);
                        Log.d("showSomeDetail", String.valueOf(equals));
                        System.out.println("开始扫描商品条码，条码为：" + barcode);
                        if (barcode.length() == 0) {
                            requestFocus(etInputGoodsbarcode);
                            showToast(getString(R.string.do_not_enter_barcode), 500);
                            loading.dismiss();
                            playRaido(false);
                        } else {
                            // flag counts how many rows, and how many barcodes within comma lists,
                            // equal the scan. Only exactly one match is processed. With several
                            // matches, the input is only reset.
                            int flag = 0;
                            int amount = 1, goodPosition = 0;
                            //输入在商品条码之内
                            Map<String, String> map = new HashMap<String, String>();
                            for (int i = 0; i < lists.size(); i++) {

                                map = lists.get(i);
                                // The barcode field may hold comma-separated alternatives. Each
                                // matching entry adds to flag, so goodPosition ends on the last
                                // match.
                                if (map.get("barcode").contains(",")) {
                                    String[] barcodeList = map.get("barcode").split(",");
                                    for (int j = 0; j<barcodeList.length;j++){
                                        if (barcodeList[j].equals(barcode)) {
                                            flag++;
                                            code2 = barcode;
                                            goodPosition = i;
                                            amount = Integer.parseInt(map.get("amount"));
                                        }
                                    }
                                } else if (map.get("barcode").equals(barcode)) {
                                    flag++;
                                    code2 = barcode;
                                    goodPosition = i;
                                    amount = Integer.parseInt(map.get("amount"));
                                }
                            }
                            if (flag == 0) {
                                showToast(getString(R.string.barcode_is_wrong), 500);
                                requestFocus(etInputGoodsbarcode);
                                etInputGoodsbarcode.setText("");
                                loading.dismiss();
                                playRaido(false);
                                initEditext(etInputGoodsbarcode);
                            } else if (flag == 1) {
                                System.out.println("有当前单号且对应数量为：" + amount);
                                map = lists.get(goodPosition);

                                // A row already at its amount is not counted again, and the scan
                                // is refused with a failure sound.
                                if (map.get("amount").equals(map.get("scannum"))) {
                                    showToast("请确认该商品是否多拿", 500);
                                    playRaido(false);
                                } else {
                                    // Single-unit rows are marked scanned directly and then
                                    // checkInfo runs, so completing the last outstanding row
                                    // submits the wave.
                                    if (Integer.parseInt(map.get("amount")) == 1 && !map.get("amount").equals(map.get("scannum"))) {
                                        lists.get(goodPosition).put("scannum", "1");
                                        goodsAdapter.notifyDataSetInvalidated();
                                        playRaido(true);
                                        checkInfo();
                                    } else {
                                        // Multi-unit rows open the count dialog, and
                                        // selectEditIndexf tells updateScanBatchAmount which row
                                        // to write.
                                        selectEditIndexf = goodPosition;
                                        EditExaminGoodsInfo(map);
                                    }
                                }
                                initEditext(etInputGoodsbarcode);
                                loading.dismiss();
                            } else {
                                initEditext(etInputGoodsbarcode);
                                loading.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    private void name() {
    }

    private EditScanNumber4BatchFragment scanNumberFragment;

    /**
     * 设置获取焦点
     * @param editText
     */
    public void initEditext(EditText editText) {
        // Uses the passed view only to post the delay. After 200 ms it clears and focuses
        // etInputGoodsbarcode, whatever was passed.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                etInputGoodsbarcode.setText("");
                etInputGoodsbarcode.setFocusable(true);
                etInputGoodsbarcode.setFocusableInTouchMode(true);
                etInputGoodsbarcode.requestFocus();
            }
        }, 200);
    }

    public void initEditext4InputWave(EditText editText) {
        // Same pattern for the wave field: it is cleared and focused after 200 ms.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                etInput.setText("");
                etInput.setFocusable(true);
                etInput.setFocusableInTouchMode(true);
                etInput.requestFocus();
            }
        }, 200);
    }

    public void EditExaminGoodsInfo(Map<String,String> map) {
            // A new dialog is built on each call, bound to the row map taken straight from lists.
            scanNumberFragment = new EditScanNumber4BatchFragment(map);
            scanNumberFragment.show(getFragmentManager(),"scanNumberFragment");
    }

    public void showToast(String text) {
        // Both overloads hide the spinner first, so callers that toast need no separate dismiss.
        loading.dismiss();
        ToastUtil.toastCenter(this, text);
    }

    public void showToast(String text,int cnt) {
        loading.dismiss();
        ToastUtil.toastCenter(this, text, cnt);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press runs BackTo and is consumed. Repeated back events and other keys go
        // to the superclass.
        boolean z = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            BackTo();
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    /**
     * 设置获取焦点
     * @param editText
     */
    public void requestFocus(final EditText editText) {
        // Unlike initEditext, it focuses the given view and leaves its text alone, after a 300 ms
        // delay.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        },300);
    }

    /**
     * 商品类
     */
    public class GoodsViewHolder {
        /**
         * Views of one list row, kept in the row's tag so recycled rows skip findViewById. The
         * three date layouts are looked up but never filled.
         */
        TextView tvGoodsbarcode, tvGoodsName, tvCount,tvspecification,tvScanCount;
        LinearLayout produced_date_l,expiration_date_l,in_date_l;
    }

    /**
     * 商品适配器
     */
    public class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // lists is read on every call, so replacing it and notifying is enough to show new
            // rows. A null list shows none.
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
            GoodsViewHolder holder;
            if (convertView == null) {
                holder = new GoodsViewHolder();
                convertView = View.inflate(GoodsExamineBatchActivity.this, R.layout.layou_listview_batchgoodsinfo, null);
                holder.tvGoodsbarcode = (TextView) convertView.findViewById(R.id.tv_goodsbarcode);
                holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goodsname);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tvspecification = (TextView) convertView.findViewById(R.id.tv_specification);
                holder.tvScanCount = (TextView) convertView.findViewById(R.id.tv_scancount);
                holder.produced_date_l = (LinearLayout) convertView.findViewById(R.id.produced_date_l);
                holder.expiration_date_l = (LinearLayout) convertView.findViewById(R.id.expiration_date_l);
                holder.in_date_l = (LinearLayout) convertView.findViewById(R.id.in_date_l);
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            holder.tvGoodsbarcode.setText(map.get("barcode"));
            // code2 is overwritten with each drawn row's barcode, so after a redraw it holds the
            // last row drawn rather than the last scan.
            code2 = map.get("barcode");
            holder.tvGoodsName.setText(map.get("name"));
            holder.tvspecification.setText(map.get("spec"));
            holder.tvCount.setText(map.get("amount"));
            holder.tvScanCount.setText(map.get("scannum"));
            return convertView;
        }
    }

    public class SerialNumberViewHolder {
        CheckBox checkBox;
        TextView tvSerialNumber, tvIndex;
    }
}
