/*
 * Runs the counting screen for one storage location. It loads the location's goods rows from the
 * local database, and each scanned item barcode raises the counted amount of a matching row. The
 * finished counts are then sent to the server. A scan first tries the row the operator has ticked,
 * then any row with the same barcode, and last asks the server, which can lead to adding the item
 * with a new status attribute. Server replies come back in callbacks: a unit check decides whether
 * a scan adds 1 or the size of an "X" or "T" unit from the unit list, and the unit list's handler
 * sends any waiting check. The shared goodsinfos list holds all counts; it is written back to the
 * database before the preview and add-attribute screens open.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.CommonServer;
import com.veltania.barandroid.common.DataBaseUtils;
import com.veltania.barandroid.common.DialogList;
import com.veltania.barandroid.common.Dialogutil;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.SuperBaseActivity;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.server.CallBackForServer;
import com.veltania.barandroid.server.HttpTool;
import com.veltania.barandroid.server.JsonBaseServer;
import com.orhanobut.logger.Logger;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义盘点--盘点主页
 */
public class ShencangInventoryByLocationMainActivity extends SuperBaseActivity {


    /**
     * Shows the location barcode of the displayed row; AddAlertDialog reads it back as the
     * location code in its prompt.
     */
    private TextView tvKuweiBar;

    private Button btAddAttribute;

    private TextView tvGoodsName;
    private TextView tvGoodsbar;
    private TextView tvClient;
    private TextView tvSize;
    private EditText etInputGoodsbar;
    private JsonBaseServer jsonServer;
    /**
     * Every row of the location, loaded from the local database. Adapter items and checkedIndex
     * values are indexes into this list, so removing a row shifts them, and setData rebuilds the
     * adapter after a removal.
     */
    private List<GoodsInfo> goodsinfos;
    private ListView listView;
    /**
     * Null until setData first runs; panDianGoods treats null as "no ticked row".
     */
    private AttributeAdapter attributeAdapter;

    /**
     * Position of a ticked row within the rows matching the last scanned barcode, used to scroll
     * the list back to it. getAttributeList sets it only when a matching row is ticked; otherwise
     * it keeps its old value.
     */
    private int selectIndex;
    /**
     * The row that last passed the smallest-unit check in getGoodsbarUnit.
     */
    private GoodsInfo matchGoodsbar;
    private AlertDialog IsAddAlertDialog;
    private AlertDialog alertDialog;
    /**
     * Sizes of the "X" and "T" units in smallest units, taken from the getUnitList reply; they
     * stay null until a reply contains them.
     */
    private Integer xAmount;
    private Integer tAmount;
    /** A unit check waiting for the unit list, which sizes its count. */
    private Runnable unitCheck;
    private AlertDialog nextDialog;
    private AlertDialog updateAlertDialog;
    private AlertDialog updataNumber;
    private AlertDialog backAlertDialog;
    private ShencangInventoryByLocationServer server;
    /**
     * When true, the next setData shows a single matching row without adding 1 to its count. It
     * starts from the "padian_status" extra and is set before a row delete rebuilds the list.
     * Every setData call clears it.
     */
    private boolean isPanDianSelected;


    @Override
    public String SetTitle() {
        return "自定义盘点";
    }

    @Override
    public void BackTo() {
        if (goodsinfos != null) {

            for (int i = 0; i < goodsinfos.size(); i++) {

                if (StringUtils.isNotEmpty(goodsinfos.get(i).getDoneamount()) && !"null".equals(goodsinfos.get(i).getDoneamount())) {


                    if (new BigDecimal(goodsinfos.get(i).getDoneamount()).doubleValue() > 1) {
                        backDialog();
                        return;
                    }
                }

            }
            this.startActivity(new Intent(this, ShencangInventoryByLocationActivity.class));
            finish();
            return;
        }
        this.startActivity(new Intent(this, ShencangInventoryByLocationActivity.class));
        finish();
    }

    @Override
    public int SetLayout() {
        return R.layout.activity_inventory_bylocation_main;
    }

    @Override
    public void Init() {
        setRightText("商品预览");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShencangInventoryByLocationPreviewActivity();
            }
        });

        server = new ShencangInventoryByLocationServer(this);
        etInputGoodsbar = (EditText) findViewById(R.id.et_input_goodsbar);
        etInputGoodsbar.setOnKeyListener(new InputKeyclick());
        listView = (ListView) findViewById(R.id.lv_attribue);

        btAddAttribute = (Button) findViewById(R.id.bt_add_atrribute);
        btAddAttribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an attribute is refused when the first row says the location does not
                // allow mixed attributes. The button is enabled only while a row is ticked, so a
                // ticked row is normally found here; if none is, getGoodsAllAttr reports a data
                // error for the null row.
                if (!"false".equals(goodsinfos.get(0).getIsmultiattr())) {
                    GoodsInfo checkedGoodsInfo = null;
                    for (int i = 0; i < goodsinfos.size(); i++) {
                        GoodsInfo goodsInfo = goodsinfos.get(i);
                        if (goodsInfo.isChecked()) {
                            checkedGoodsInfo = goodsInfo;
                            break;
                        }
                    }
                    getGoodsAllAttr(checkedGoodsInfo);
                } else {
                    toast("该库位不允许混放属性");

                }

            }
        });
        // Stays disabled until changStatus reports a ticked row; changStatus sets its state and
        // background together.
        btAddAttribute.setEnabled(false);
        View view = View.inflate(this, R.layout.list_head_inventory, null);
        tvGoodsName = (TextView) view.findViewById(R.id.tv_goodsname);
        tvGoodsbar = (TextView) view.findViewById(R.id.tv_goodsbar);
        tvClient = (TextView) view.findViewById(R.id.tv_client);
        tvSize = (TextView) view.findViewById(R.id.tv_size);

        tvKuweiBar = (TextView) view.findViewById(R.id.tv_kuwei_bar);
        listView.addHeaderView(view);
        handlerGoodsInfo();

        findViewById(R.id.bt_next_kuwei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A location with no rows cannot be finished.
                if (goodsinfos.size() == 0) {
                    playRaido(false);
                    toast("该库位没有录入商品信息");
                    return;
                }


                // If any row was never counted, the operator is asked whether to count those rows
                // as 0. Otherwise the counts are submitted directly.
                boolean isHasPan0 = selectPandian();
                if (isHasPan0) {
                    clearPanDian(goodsinfos.get(0).getBarcode());
                } else {
                    CompleteInventoryByBarcode(false);
                }
            }
        });
        listView.setEmptyView(findViewById(R.id.ll_empty));
        RequestFource(etInputGoodsbar);
    }

    /**
     * Returns true when any row has a null count or a count of exactly "0". An empty string or the
     * text "null" does not match here, so rows holding those values are submitted without the
     * prompt.
     */
    private boolean selectPandian() {
        for (int i = 0; i < goodsinfos.size(); i++) {

            if (goodsinfos.get(i).getDoneamount() == null) {
                return true;
            }
            if (StringUtils.isNotEmpty(goodsinfos.get(i).getDoneamount()) && goodsinfos.get(i).getDoneamount().equals("0")) {
                return true;
            }

        }
        return false;
    }

    private void clearPanDian(final String kuwei) {

        // The dialog is built on the first call and reused afterwards, so its message keeps the
        // location code from that first call.
        String backString = MessageFormat.format("本库位{0}还有商品未盘点，是否要将这些未盘点的商品盘点为0个？", kuwei);
        String title = "系统提示";
        if (nextDialog == null) {
            nextDialog = Dialogutil.initInfo(this, title, backString, "盘  0", "取  消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming submits the same list; isPan0 only selects the success toast.
                    CompleteInventoryByBarcode(true);
                    nextDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestFource(etInputGoodsbar);
                    nextDialog.dismiss();
                }
            });
        } else {
            nextDialog.show();
        }
    }

    private void CompleteInventoryByBarcode(final boolean isPan0) {


        server.CompleteInventoryByBarcode(goodsinfos, new CommonServer.SoapListener() {
            @Override
            public void onSuccess(String message) {
                if (isRequstFail(message)) {
                    playRaido(false);
                    return;
                }
                toast(isPan0 ? getString(R.string.itd_4) : "盘点完成");
                playRaido(true);
                startActivity(new Intent(ShencangInventoryByLocationMainActivity.this, ShencangInventoryByLocationActivity.class));
                finish();

            }
        });
    }


    public void toShencangInventoryByLocationPreviewActivity() {
        // Preview needs at least one row.
        if (goodsinfos == null || goodsinfos.size() == 0) {
            playRaido(false);
            toast("没有可预览的商品");
            return;
        }
        putInfotoActivity(this, ShencangInventoryByLocationPreviewActivity.class);
    }


    /**
     * 跳转页面传递数据
     */
    private void putInfotoActivity(Context context, Class<?> cls) {

        // The list is written back before the next screen starts, because that screen reads the
        // rows from the database and this activity finishes.
        DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
        baseUtils.updateList(goodsinfos);
        Intent intent = new Intent(context, cls);
        startActivity(intent);
        finish();
    }


    private void handlerGoodsInfo() {

        Intent intent = getIntent();
        if (intent == null) {
            playRaido(false);
            toast("获取数据异常");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            playRaido(false);
            toast("获取数据异常");
            return;
        }

        isPanDianSelected = bundle.getBoolean("padian_status");
        DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
        goodsinfos = baseUtils.getList(GoodsInfo.class);
        // A null list, but not an empty one, is reported as a data error.
        if (goodsinfos != null) {

            for (int i = 0; i < goodsinfos.size(); i++) {
                GoodsInfo goodsInfo = goodsinfos.get(i);
                if (goodsInfo.isChecked()) {
                    changStatus(true);
                    initGoodsInfoData(goodsInfo, goodsInfo.getCbarcode(), false);
                    return;
                }
            }

            return;
        }

        playRaido(false);
        toast("获取数据异常");
        return;


    }

    /**
     * Scans are resolved in this order: the ticked row through panDianGoods, then the first row
     * with a matching barcode, then a server lookup. An empty field is ignored.
     */
    private void selectGoodsBar() {

        String inputGoodsbar = getViewString(etInputGoodsbar);
        if (inputGoodsbar.equals("")) {
            return;
        }

        // True means panDianGoods took the scan, and its callback clears the field.
        boolean isPanDianGoods = panDianGoods(inputGoodsbar);
        if (isPanDianGoods) {
            return;
        }
        GoodsInfo selectGoodsbar = null;
        for (int i = 0; i < goodsinfos.size(); i++) {

            GoodsInfo goodsInfo = goodsinfos.get(i);

            if (isMatchGoodsBar(inputGoodsbar, goodsInfo.getCbarcode())) {
                selectGoodsbar = goodsInfo;
                break;
            }
        }
        if (selectGoodsbar == null) {
            // A barcode that is not at this location goes to the server, which may lead to adding
            // the item.
            requestGoodsbyCbarcode(inputGoodsbar);
        } else {
            getGoodsbarUnit(selectGoodsbar, inputGoodsbar);
        }
        // The field is cleared at once while the callbacks are still pending; they work on the
        // captured inputGoodsbar.
        etInputGoodsbar.setText("");
        RequestFource(etInputGoodsbar);
    }

    private void getGoodsbarUnit(final GoodsInfo selectGoodsbar, final String inputGoodsbar) {


        jsonServer = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        data.put("goodsid", selectGoodsbar.getGoodsid());
        json.put("data", data.toString());
        String ip = LoginSetInfoUtil.getIp(this);
        String port = LoginSetInfoUtil.getPort(this);
        String url = "http://" + ip + ":" + port + "/wms/goods/getUnitList";
        jsonServer.call(this, assignAmountHandler, json.toString(), url, new CallBackForServer());


        server.CheckBarocdeUnit(selectGoodsbar.getGoodsid(), inputGoodsbar, new CommonServer.SoapListener() {
            @Override
            public void onSuccess(String message) {

                if (isRequstFail(message)) {
                    playRaido(false);
                    etInputGoodsbar.setText("");
                    RequestFource(etInputGoodsbar);
                    return;
                }
                String unnit = pullXMLShencangInventoryByLocation.pullXMLUnit(message);
                if (isObjectEmpty(unnit)) {

                    playRaido(false);
                    etInputGoodsbar.setText("");
                    RequestFource(etInputGoodsbar);
                    return;
                }

                if (unnit.equals("J")) {
                    matchGoodsbar = selectGoodsbar;

                    initGoodsInfoData(matchGoodsbar, inputGoodsbar, true);
                } else {
                    playRaido(false);
                    toast("商品条码非最小单位条码，请重新扫描");
                    etInputGoodsbar.setText("");
                    RequestFource(etInputGoodsbar);

                }
            }
        });
    }


    private void initGoodsInfoData(GoodsInfo goodsInfo, String inputGoodsbar, boolean isSelect) {

        playRaido(true);
        tvGoodsName.setText(goodsInfo.getGoodsname());
        tvGoodsbar.setText(goodsInfo.getCbarcode());
        tvClient.setText(goodsInfo.getOuterid());
        tvSize.setText(goodsInfo.getPropname());
        tvKuweiBar.setText(goodsInfo.getBarcode());
        setData(inputGoodsbar, isSelect);
    }

    /**
     * Returns true only when an adapter exists, a row is ticked, and the scanned barcode matches
     * that row according to isMatchGoodsBar. The count is then raised by getGoodsbarUnitSelect.
     */
    private boolean panDianGoods(String inputGoodsbar) {

        if (attributeAdapter == null) {
            return false;
        }
        int checkedIndex = attributeAdapter.getCheckedIndex();

        if (checkedIndex == -1) {
            return false;
        }

        // checkedIndex is an index into goodsinfos, not an adapter position, because setData and
        // the checkbox handler both store goodsinfos indexes.
        GoodsInfo goodsInfo = goodsinfos.get(checkedIndex);

        if (!isMatchGoodsBar(inputGoodsbar, goodsInfo.getCbarcode())) {
            return false;
        }

        getGoodsbarUnitSelect(goodsInfo, inputGoodsbar, checkedIndex);
        return true;
    }

    private void getGoodsbarUnitSelect(final GoodsInfo selectGoodsbar, final String inputGoodsbar, final int checkedIndex) {



        jsonServer = new JsonBaseServer();
        JSONObject json = HttpTool.createRequest(this);
        JSONObject data = new JSONObject();
        data.put("goodsid", selectGoodsbar.getGoodsid());
        json.put("data", data.toString());
        String ip = LoginSetInfoUtil.getIp(this);
        String port = LoginSetInfoUtil.getPort(this);
        String url = "http://" + ip + ":" + port + "/wms/goods/getUnitList";
        // The unit check is sent once the unit list has come, so an "X" or "T" count has its size.
        unitCheck = new Runnable() {
            @Override
            public void run() {
                server.CheckBarocdeUnit(selectGoodsbar.getGoodsid(), inputGoodsbar, new CommonServer.SoapListener() {
                    @Override
                    public void onSuccess(String message) {

                        if (isRequstFail(message)) {
                            playRaido(false);
                            etInputGoodsbar.setText("");
                            RequestFource(etInputGoodsbar);
                            return;
                        }
                        String unnit = pullXMLShencangInventoryByLocation.pullXMLUnit(message);
                        if (isObjectEmpty(unnit)) {

                            playRaido(false);
                            etInputGoodsbar.setText("");
                            RequestFource(etInputGoodsbar);
                            return;
                        }
                        // The row is looked up by index when the reply arrives.
                        GoodsInfo goodsInfo = goodsinfos.get(checkedIndex);
                        if (unnit.equals("J")) {
                            // An empty or "null" count counts as nothing, so the first "J" scan
                            // sets it to "1".
                            if (StringUtils.isEmpty(goodsInfo.getDoneamount()) || goodsInfo.getDoneamount().equals("null")) {

                                goodsinfos.get(checkedIndex).setDoneamount("1");
                            } else {
                                goodsinfos.get(checkedIndex).setDoneamount(new BigDecimal(goodsInfo.getDoneamount()).add(new BigDecimal("1")).toPlainString());
                            }

                            attributeAdapter.notifyDataSetChanged();
                            etInputGoodsbar.setText("");
                            playRaido(true);
                            RequestFource(etInputGoodsbar);
                        } else if (unnit.equals("X")) {
                            if (StringUtils.isEmpty(goodsInfo.getDoneamount())|| goodsInfo.getDoneamount().equals("null")) {

                                // xAmount and tAmount come from the getUnitList response handled in
                                // assignAmountHandler, which runs this check after setting them.
                                goodsinfos.get(checkedIndex).setDoneamount(String.valueOf(xAmount));
                            } else {
                                goodsinfos.get(checkedIndex).setDoneamount(new BigDecimal(goodsInfo.getDoneamount()).add(new BigDecimal(xAmount)).toPlainString());
                            }

                            attributeAdapter.notifyDataSetChanged();
                            etInputGoodsbar.setText("");
                            playRaido(true);
                            RequestFource(etInputGoodsbar);
                        } else if (unnit.equals("T")) {
                            if (StringUtils.isEmpty(goodsInfo.getDoneamount())|| goodsInfo.getDoneamount().equals("null")) {

                                goodsinfos.get(checkedIndex).setDoneamount(String.valueOf(tAmount));

                            } else {
                                goodsinfos.get(checkedIndex).setDoneamount(new BigDecimal(goodsInfo.getDoneamount()).add(new BigDecimal(tAmount)).toPlainString());
                            }

                            attributeAdapter.notifyDataSetChanged();
                            etInputGoodsbar.setText("");
                            playRaido(true);
                            RequestFource(etInputGoodsbar);
                        } else {
                            playRaido(false);
                            toast("商品条码非最小单位条码，请重新扫描");
                            etInputGoodsbar.setText("");
                            RequestFource(etInputGoodsbar);
                        }
                        // Scrolls back to the ticked row after any outcome.
                        listView.setSelection(selectIndex);
                    }
                });
            }
        };
        // The unit list is requested after unitCheck is set, so its handler finds the check
        // waiting.
        jsonServer.call(this, assignAmountHandler, json.toString(), url, new CallBackForServer());
    }


    /**
     * Asks whether to add a scanned item that is not at this location. On confirm, it refuses when
     * the first row forbids mixed goods. With exactly one candidate it goes straight to the
     * attribute lookup; otherwise it opens a chooser. Cancel clears the scan field.
     */
    private void AddAlertDialog(String goodsbar, final List<GoodsInfo> listInfo) {
        // Empty when no row has been shown in the header yet.
        String kuwei = getViewString(tvKuweiBar
        );
        String text = "商品{0}不在库位{1}内，是否新增该商品？";
        String message = MessageFormat.format(text, goodsbar, kuwei);
        String title = "系统提示";

        IsAddAlertDialog = Dialogutil.confirm(this, title, message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A location with no rows skips the mixed-goods check.
                        if (goodsinfos.size() != 0) {
                            if ("false".equals(goodsinfos.get(0).getIsmutligoods())) {
                                playRaido(false);
                                toast("库位不允许混放商品,请选择其他商品扫描");
                                IsAddAlertDialog.dismiss();
                                return;
                            }
                        }

                        // From requestGoodsbyCbarcode the list holds at least one entry, so this
                        // branch means several candidates, one per client.
                        if (listInfo == null || listInfo.size() != 1) {
                            alertDialog = DialogList.confirm(ShencangInventoryByLocationMainActivity.this, listInfo, new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    RequestFource(etInputGoodsbar);

                                }
                            }, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // The chosen item is read from DialogList's own list by the
                                    // clicked position.
                                    getGoodsAllAttr(DialogList.getGoodsInfos().get(position));
                                    alertDialog.dismiss();
                                }

                            });
                            IsAddAlertDialog.dismiss();

                            return;
                        }

                        getGoodsAllAttr(listInfo.get(0));
                        IsAddAlertDialog.dismiss();
                    }


                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        etInputGoodsbar.setText("");
                        RequestFource(etInputGoodsbar);
                        IsAddAlertDialog.dismiss();

                    }
                });
    }


    /**
     * Looks up the barcode on the server and keeps only smallest-unit "J" results, at most one per
     * client; a later result for the same client replaces an earlier one. Example: results A/J,
     * A/J, B/X keep only the second A result. If no "J" result exists, the scan is refused.
     */
    private void requestGoodsbyCbarcode(final String cbarocde) {

        server.requestGoodsbyCbarcode(cbarocde, new CommonServer.SoapListener() {
            @Override
            public void onSuccess(String message) {
                if (isRequstFail(message)) {
                    playRaido(false);
                    return;
                }
                List<GoodsInfo> goodsInfos = pullXMLShencangInventoryByLocation.getGoodsInfo(message);
                if (isPullXMLFail(goodsInfos)) {
                    playRaido(false);
                    return;
                }


                List<GoodsInfo> listInfo = new ArrayList<>();
                Map<String, Integer> map = new HashMap<>();
                for (int i = 0; i < goodsInfos.size(); i++) {
                    GoodsInfo goodsInfo = goodsInfos.get(i);
                    if (goodsInfo.getUnit().equals("J")) {
                        map.put(goodsInfo.getClientid(), i);
                    }
                }
                if (map.size() == 0) {

                    playRaido(false);
                    toast("商品条码非最小单位条码，请重新扫描");
                    return;
                }
                // Candidates follow HashMap order, not the server's order.
                for (String key : map.keySet()) {
                    listInfo.add(goodsInfos.get(map.get(key)));
                }

                AddAlertDialog(cbarocde, listInfo);
            }
        });
    }

    /**
     * Rebuilds the list to show only rows whose barcode matches inputGoodsbar. A new scan
     * (isSelect true) first unticks every row. Example: one matching row with count "2" is ticked
     * and becomes "3". Two matching rows are left unticked, and the operator is told to pick one.
     */
    private void setData(String inputGoodsbar, boolean isSelect) {

        List<Integer> list = getAttributeList(inputGoodsbar);
        int count = list.size();
        int checkedIndex = -1;
        GoodsInfo goodsInfoMatch;

        if (isSelect) {
            for (int i = 0; i < goodsinfos.size(); i++) {
                goodsinfos.get(i).setChecked(false);
            }

        }

        if (count == 1) {
            checkedIndex = list.get(0);
            goodsInfoMatch = goodsinfos.get(checkedIndex);
            goodsInfoMatch.setChecked(true);
            // The padian flag shows the row without counting this pass.
            if (!isPanDianSelected) {

                // An empty or "null" count starts from 0.
                BigDecimal doneamout = new BigDecimal(StringUtils.isNotEmpty(goodsInfoMatch.getDoneamount()) && !goodsInfoMatch.getDoneamount().equals("null") ? goodsInfoMatch.getDoneamount() : "0");
                goodsInfoMatch.setDoneamount(doneamout.add(new BigDecimal(1)).toPlainString());
            }
        } else if (count > 1) {
            if (isSelect) {
                String text = MessageFormat.format("商品{0}在该库位有多个状态属性，请选择一个默认统计的状态属性后再重新扫描商品条码。", inputGoodsbar);
                Dialogutil.toastInfo(this, text);
            }

        }

        // A new adapter is built on each call, holding only the matching rows.
        attributeAdapter = new AttributeAdapter(this, list);

        // If several shown rows are ticked, the last one wins.
        for (int i = 0; i < list.size(); i++) {
            int index = list.get(i);
            GoodsInfo goodsInfoMatch1 = goodsinfos.get(index);
            if (goodsInfoMatch1.isChecked()) {
                checkedIndex = index;
            }
        }
        attributeAdapter.setCheckedIndex(checkedIndex);

        listView.setAdapter(attributeAdapter);
        listView.setSelection(selectIndex);
        RequestFource(etInputGoodsbar);

        // The flag applies to one setData call only.
        isPanDianSelected = false;
        boolean status = false;
        // The button follows ticks across the whole list, not only the shown rows.
        for (int i = 0; i < goodsinfos.size(); i++) {
            if (goodsinfos.get(i).isChecked()) {
                status = true;
                break;
            }
        }
        changStatus(status);
    }

    /**
     * Returns the goodsinfos indexes whose barcode matches, in list order, and sets selectIndex as
     * a side effect.
     */
    private List<Integer> getAttributeList(String goodsbar) {

        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < goodsinfos.size(); i++) {
            GoodsInfo goodsInfo = goodsinfos.get(i);
            if (isMatchGoodsBar(goodsbar, goodsInfo.getCbarcode())) {
                list.add(i);
                if (goodsInfo.isChecked()) {
                    // A position within the returned list, as setSelection on the filtered list
                    // expects.
                    selectIndex = list.size() - 1;
                }
            }
        }
        return list;

    }

    /**
     * Also plays the success sound on every call.
     */
    private void changStatus(boolean isChecked) {
        btAddAttribute.setBackgroundResource((isChecked ? R.drawable.blue_shape : R.drawable.gray_shape));
        btAddAttribute.setEnabled(isChecked);
        playRaido(true);
    }

    /**
     * Shows rows by their index into the outer goodsinfos and tracks which index is ticked; it
     * reads and writes that outer list directly.
     */
    public class AttributeAdapter extends CommonAdapter<Integer> {

        private List<Integer> list;
        /**
         * -1 means no ticked row; other values are goodsinfos indexes.
         */
        private int checkedIndex = -1;

        public AttributeAdapter(Context context, List<Integer> list) {
            super(context, R.layout.layout_adapter_attribute, list);
            this.list = list;
        }

        public List<Integer> getList() {
            return list;
        }

        public void setList(List<Integer> list) {
            this.list = list;
        }

        public int getCheckedIndex() {
            return checkedIndex;
        }

        public void setCheckedIndex(int checkedIndex) {
            this.checkedIndex = checkedIndex;
        }

        @Override
        protected void convert(ViewHolder holder, Integer infoIndex, int positon) {

            GoodsInfo goodsInfo = goodsinfos.get(infoIndex);
            // Shows "0" for an empty or "null" count.
            String str = "0";
            if (StringUtils.isNotEmpty(goodsInfo.getDoneamount()) && !goodsInfo.getDoneamount().equals("null")) {
                str = goodsInfo.getDoneamount();
            }


            // Passed through BigDecimal, so text such as "05" shows as "5".
            holder.setText(R.id.tv_number, String.valueOf(new BigDecimal(str)));
            holder.setText(R.id.tv_count, goodsInfo.getAmount());
            // When carry is above 1, the stock amount is shown in the larger unit. Example: amount
            // 24 with carry 12 shows "2", and 30 with carry 12 shows "2.5". A division that does
            // not end, such as by 7, is rounded to the DECIMAL64 precision.
            if (goodsInfo.getCarry() != null && goodsInfo.getCarry() > 1) {
                holder.setText(R.id.tv_count, new BigDecimal(goodsInfo.getAmount()).divide(new BigDecimal(goodsInfo.getCarry()), MathContext.DECIMAL64).stripTrailingZeros().toPlainString());        //换算成大单位,去掉后面没用意义的零
            }
            // Maps the status code to a label; an unknown code gives an empty label.
            holder.setText(R.id.tv_status, ConvertStatus(goodsInfo.getStockstatus()));
            handlerView((TextView) holder.getView(R.id.tv_param1), goodsInfo.getParam1(), goodsInfo.getAttr1());
            handlerView((TextView) holder.getView(R.id.tv_param2), goodsInfo.getParam2(), goodsInfo.getAttr2());
            handlerView((TextView) holder.getView(R.id.tv_param3), goodsInfo.getParam3(), goodsInfo.getAttr3());
            handlerView((TextView) holder.getView(R.id.tv_param4), goodsInfo.getParam4(), goodsInfo.getAttr4());
            handlerView((TextView) holder.getView(R.id.tv_param5), goodsInfo.getParam5(), goodsInfo.getAttr5());
            handlerView((TextView) holder.getView(R.id.tv_param6), goodsInfo.getParam6(), goodsInfo.getAttr6());
            handlerView((TextView) holder.getView(R.id.tv_param7), goodsInfo.getParam7(), goodsInfo.getAttr7());
            handlerView((TextView) holder.getView(R.id.tv_param8), goodsInfo.getParam8(), goodsInfo.getAttr8());
            handlerView((TextView) holder.getView(R.id.produceddate), "生产日期", goodsInfo.getProduceddate());
            handlerView((TextView) holder.getView(R.id.expirationdate), "失效日期", goodsInfo.getExpirationdate());
            handlerView((TextView) holder.getView(R.id.indate), "入库日期", goodsInfo.getIndate());

            CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_select_attribute);
            checkBox.setChecked(goodsInfo.isChecked());
            // When only one row matches, its tick cannot be changed from the list.
            checkBox.setEnabled(list.size() != 1);

            final int index = infoIndex;
            final int nowpositon = positon;
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every shown row is unticked first, so at most one shown row is ticked;
                    // unticking leaves none.
                    boolean isChecked = ((CheckBox) v).isChecked();
                    initListData();
                    changStatus(isChecked);

                    GoodsInfo goodsInfo = goodsinfos.get(index);
                    goodsInfo.setChecked(isChecked);
                    Logger.i("isChecked : " + isChecked);
                    if (isChecked) {
                        checkedIndex = index;
                    } else {
                        checkedIndex = -1;
                    }
                    notifyDataSetChanged();
                }
            });

            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the edit dialog. Returning false leaves the long click
                    // unconsumed.
                    updateGoodsInfo(index, nowpositon);
                    return false;
                }
            });
        }

        /**
         * Hides the view when the value is null, empty or "null"; otherwise it shows "name：value".
         */
        public void handlerView(TextView textView, String name, String text) {
            if (text == null || "".equals(text) || "null".equals(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder(50);
                builder.append(name).append("：").append(text);
                textView.setText(builder.toString());
            }
        }

        public String ConvertStatus(String status) {
            String convertStatus = "";
            if (status.equals("DJ")) {
                convertStatus = getString(R.string.text_freeze);
            } else if (status.equals("PS")) {
                convertStatus = getString(R.string.text_damaged);
            } else if (status.equals("CC")) {
                convertStatus = getString(R.string.text_imperfect);
            } else if (status.equals("ZC")) {
                convertStatus = getString(R.string.text_normal);
            } else if (status.equals("ZJ")) {
                convertStatus = getString(R.string.text_zj);

            } else if (status.equals("TH")) {
                convertStatus = getString(R.string.text_th);
            }
            return convertStatus;
        }

        /**
         * Unticks only the rows in this adapter's list, not the whole goodsinfos.
         */
        public void initListData() {

            for (int i = 0; i < list.size(); i++) {
                goodsinfos.get(list.get(i)).setChecked(false);
            }
        }

    }

    /**
     * Opens a dialog with three actions for one row: set its count, subtract 1, or delete the row.
     */
    public void updateGoodsInfo(final int index, int nowpositon) {

        final DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
        updateAlertDialog = DialogList.selecList(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNumber(index);
                updateAlertDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsInfo goodsInfo = goodsinfos.get(index);
                // An empty or "null" value counts as 0 here.
                BigDecimal doneamount = new BigDecimal(StringUtils.isEmpty(goodsInfo.getDoneamount()) || "null".equals(goodsInfo.getDoneamount()) ? "0" : goodsInfo.getDoneamount());
                // Only text exactly "0" gets the already-zero message. A count between 0 and 1,
                // such as "0.5", falls to the failure branch. Example: "2.5" becomes "1.5".
                if (doneamount.toPlainString().equals("0")) {
                    toast("该商品盘点数量已为0，扣减失败");
                } else if (doneamount.compareTo(new BigDecimal("1")) > -1) {

                    goodsInfo.setDoneamount(new BigDecimal(goodsInfo.getDoneamount())
                            .subtract(new BigDecimal("1")).toPlainString());
                    toast("盘点数量-1成功");

                } else {
                    toast("盘点数量-1失败");
                }

                attributeAdapter.notifyDataSetChanged();
                updateAlertDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoodsInfo goodsInfo = goodsinfos.get(index);
                String amount = goodsInfo.getAmount();
                String goodsbar = goodsInfo.getCbarcode();
                // Only a row with no stock amount and a count of "0" may be deleted; the other
                // rows come from the system.
                if ((amount == null || "0".equals(amount)) && goodsInfo.getDoneamount().equals("0")) {
                    attributeAdapter.getList();
                    goodsinfos.remove(index);

                    // The flag keeps setData from adding 1 while it rebuilds the list after the
                    // removal.
                    isPanDianSelected = true;
                    setData(goodsbar, false);
                    // The stored list is replaced as a whole, so the database matches the row
                    // removal.
                    baseUtils.delteList(GoodsInfo.class);
                    baseUtils.saveList(goodsinfos);
                    toast("删除状态属性成功");
                } else {
                    toast("删除失败，系统数据无法删除！");
                }

                updateAlertDialog.dismiss();
            }
        });
    }

    /**
     * Prefills the dialog with the row's count, or "0" when it is empty; the returned text is
     * stored as entered.
     */
    public void updateNumber(final int position) {
        updataNumber = DialogList.updateNumber(this, StringUtils.isNotEmpty(goodsinfos.get(position).getDoneamount()) ? String.valueOf(goodsinfos.get(position).getDoneamount()) : "0",
                new DialogList.OnBackInfo() {
                    @Override
                    public void onBackClick(String text) {
                        goodsinfos.get(position).setDoneamount(text);
                        attributeAdapter.notifyDataSetChanged();
                    }


                });
        updataNumber.show();
    }

    /**
     * 商品条码扫描监听
     */
    public class InputKeyclick extends OnSingleKeyEnterListener {

        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {


            if (isChecked() && !getViewString(tvGoodsbar).equals("")) {

                playRaido(false);
                toast("请选择一个默认统计的状态属性后再重新扫描！");
                etInputGoodsbar.setText("");
                RequestFource(etInputGoodsbar);
                return false;
            }

            selectGoodsBar();

            return false;
        }


    }


    /**
     * Returns true when no row is ticked.
     */
    private boolean isChecked() {
        for (int i = 0; i < goodsinfos.size(); i++) {
            if (goodsinfos.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles the getUnitList response. what 0 carries the unit array, which sets the sizes of the
     * "X" and "T" units. what 3 carries a JSON error whose message is shown. A unit missing from
     * the response keeps its previous value. A unit check waiting for the list is then sent.
     */
    private Handler assignAmountHandler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    // Unit amounts are parsed with Integer.valueOf.
                    List<G_Unit> unitList = JSONArray.parseArray(result, G_Unit.class);
                    for (G_Unit unit : unitList) {
                        if (unit.getUnitcode().equals("X")) {
                            xAmount = Integer.valueOf(unit.getUnitamount());
                        }

                        if (unit.getUnitcode().equals("T")) {
                            tAmount = Integer.valueOf(unit.getUnitamount());
                        }

                    }
                    break;
                case 3:

                    // 错误信息回调
                    ToastUtil.toastCenter(ShencangInventoryByLocationMainActivity.this, JSONObject.parseObject(String.valueOf(msg.obj)).getString("message"));
                    break;

            }
            if (unitCheck != null) {
                // The field is cleared before running, so a later unit list reply, such as one
                // from getGoodsbarUnit, does not repeat the same check.
                Runnable check = unitCheck;
                unitCheck = null;
                check.run();
            }
        }
    };

    /**
     * Fetches the item's status attributes for a location and opens the add-attribute screen. A
     * null row is refused.
     */
    private void getGoodsAllAttr(final GoodsInfo goodsInfo) {
        if (goodsInfo == null) {
            playRaido(false);
            toast(getString(R.string.error_data_exception));
            return;

        }
        // The location comes from the row and falls back to the stored "kuwei" value when the row
        // has none.
        server = new ShencangInventoryByLocationServer(this);
        String barcode = goodsInfo.getBarcode();
        if (barcode == null) {
            String kuwei = SharedUtil.getString(this, "kuwei");
            barcode = kuwei;
        }
        server.getGoodsAllAttr(goodsInfo.getGoodsid(), barcode,
                new CommonServer.SoapListener() {

                    @Override
                    public void onSuccess(String message) {
                        if (isRequstEmpty(message)) {
                            playRaido(false);
                            return;
                        }
                        Map<String, String> map = pullInfo(message);
                        if (map == null) {
                            toast("解析数据失败");
                            playRaido(false);
                            return;
                        }
                        // Replies with rc "0000" or "0600" are accepted; for any other rc the "rm"
                        // text is shown.
                        if ("0000".equals(map.get("rc")) || "0600".equals(map.get("rc"))) {
                            StatusAttribute attributes = pullXMLShencangInventoryByLocation
                                    .pullXmlAttribute(message);

                            if (isPullXMLFail(attributes)) {
                                playRaido(false);
                                return;
                            }
                            toShencangAddAttributeActivity(attributes, goodsInfo);
                            playRaido(true);
                            return;
                        } else
                            toast(map.get("rm"));
                        playRaido(false);

                    }
                });

    }

    /**
     * 跳转到新增商品状态属性页面
     */
    private void toShencangAddAttributeActivity(StatusAttribute attributes, GoodsInfo goodsInfo) {
        // Saves the list first, then passes the attributes and the row as serializable extras and
        // finishes.
        DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
        baseUtils.updateList(goodsinfos);
        Intent intent = new Intent(this, ShencangAddAttributeActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("attributes", attributes);
        bundle.putSerializable("goodsinfo", goodsInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Built once and reused, like nextDialog.
     */
    private void backDialog() {
        String backString = "正在盘点中，返回后该库位用把枪盘点的数据将被清空，确认要返回吗？";
        String title = "系统提示";
        if (backAlertDialog == null) {
            backAlertDialog = Dialogutil.confirm(this, title, backString,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Confirming leaves without writing the list back, unlike the preview
                            // and add-attribute paths.
                            startActivity(new Intent(ShencangInventoryByLocationMainActivity.this, ShencangInventoryByLocationActivity.class));
                            finish();
                            backAlertDialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            etInputGoodsbar.setText("");
                            RequestFource(etInputGoodsbar);
                            backAlertDialog.dismiss();
                        }
                    });
        } else {
            backAlertDialog.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not a key repeat, goes through BackTo, and it is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            BackTo();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
