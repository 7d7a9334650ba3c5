/*
 * Shows the stock lines for a pallet barcode passed in the launching intent and lets the user pick
 * one line to open in GetStockinfoDetailActivity. The lines are requested from GetStockInfoServer,
 * which reports back through the handler: message 0 carries the list and message 21 carries an
 * error text. parseData keeps only lines marked as having stock with a nonzero amount, and that
 * filtered infoList feeds the expandable list. A line is chosen either by scanning or typing its
 * wibarcode and pressing Enter, or by selecting a group and tapping the position button. Both
 * paths send the chosen GetStockInfo and the pallet barcode to the detail screen and finish this
 * one.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetStockinfoAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.GetStockInfoServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetStockinfoActivity extends Activity {
    private RelativeLayout back;
    private TextView cbarcode;
    private String cbarcodeString;
    private EditText fromcode;
    private KeyboardView keyboard;//数字键盘
    private RelativeLayout mainLayout;

    /**
     * Per-group selection flags, read from the adapter's static getSelectedGroup on each position
     * click; index i is treated as position i in infoList.
     */
    private boolean[] selectedGroup;
    private Button position;
    private ExpandableListView listview;
    private List<GetStockInfo> datas;// 这个集合中封装的所有的拣货列表的数据
    private List<GetStockInfo> infoList;// 过滤后可用的拣货列表的数据
    private AlertDialog loadingDialog;
    private GetStockInfoServer server;
    private GetStockinfoAdapter adapter;
    /**
     * Set only when an Enter lookup matches an entry in infoList, and cleared again on both
     * outcomes of that match.
     */
    private boolean isFind = false;
    /**
     * The loading dialog is removed first for every message code, including unknown ones, so the
     * spinner never outlives the request.
     */
    private Handler handler = new MyHandler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void Message(Message msg) {
            // 移除加载进度条
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 0:// 查询成功
                    //获取所有从服务器端传来的拣货的数据
                    datas = (List<GetStockInfo>) msg.obj;
                    // An empty result only shows a toast; no adapter is set and the layout
                    // listener is never added, so the position button stays disabled.
                    if (datas.size() == 0) {
                        ToastUtil.toastCenter(GetStockinfoActivity.this, getString(R.string.gsi_1));
                    } else {
                        infoList = new ArrayList<>();
                        // If parseData throws, infoList keeps the empty list created just above,
                        // so the adapter gets an empty list rather than null and Enter lookups
                        // find nothing.
                        try {
                            //通过整理方法，过滤出库存大于零的有效数据
                            infoList = parseData(datas);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toastCenter(GetStockinfoActivity.this, getString(R.string.gsi_2));
                        }
                        listview.setGroupIndicator(null);
                        //为ListView设置适配器
                        adapter = new GetStockinfoAdapter(GetStockinfoActivity.this, infoList);
                        listview.setAdapter(adapter);
                        //等ListView加载完数据后，再将拣货按钮的事件执行
                        listview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right,
                                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                System.out.println("加载完成");
                                position.setEnabled(true);
                                Tools.getFocus(fromcode);
                            }
                        });
                    }
                    break;
                case 21:// 查询抛异常
                    ToastUtil.toastCenter(GetStockinfoActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_stockinfo_listview);

        back = (RelativeLayout) findViewById(R.id.back);
        cbarcode = (TextView) findViewById(R.id.cbarcode);
        listview = (ExpandableListView) findViewById(R.id.ListView);
        position = (Button) findViewById(R.id.Position);
        fromcode= (EditText) findViewById(R.id.fromcode);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
			}
		});

		// 传递过来的托盘编码
        cbarcodeString = getIntent().getStringExtra("cbarcodeString");

        // Without the extra, no request is sent and only the back listener is wired, so the screen
        // does nothing but go back.
        if (cbarcodeString != null) {
            cbarcode.setText(cbarcodeString);
            // 防止加载不出数据的时候，拣货按钮提前被点击
            position.setEnabled(false);
            //设置扫描枪输入EditText失去焦点
            fromcode.setFocusable(false);
            fromcode.setFocusableInTouchMode(false);
            //初始数字键盘
            keyboard = (KeyboardView) findViewById(R.id.keyboard);
            //初始触屏上半部分
            mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

            //设置加载进度条
            loadingDialog = Loading.alertDialogCenter(this);
            //发送请求给服务器端，获取所有托盘的拣货数据
            server = new GetStockInfoServer();
            // The call returns before the result arrives; the list is filled later, when the
            // handler receives message 0.
            server.getStockInfo(GetStockinfoActivity.this, handler, cbarcodeString);

            //触屏收起键盘
            mainLayout.setOnClickListener(new View.OnClickListener() {//点击收键盘

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    keyboard.setVisibility(View.GONE);
                }
            });
            //判断开关值，是否使用屏幕数字键盘
            if (Constants.slipButtonStatus) {
                //对托盘编码EditText进行触屏事件监听
                fromcode.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //响应点击事件，显示数字键盘
                        keyboard.setVisibility(View.VISIBLE);
                        // Returning false lets the EditText handle the touch as usual after the
                        // keyboard is shown.
                        return false;
                    }
                });
            } else {
                //隐藏数字键盘
                keyboard.setVisibility(View.GONE);
			}

            // 给拣货托盘编号EditText控件设置按键监听事件（只有当按下的是ENTER键，而且是按下时候的第一个动作事件）
            fromcode.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter is handled, so one scan triggers one lookup and
                    // not a second one on key-up.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                        // 判断拣货托盘编号是否为空
                        if (!fromcode.getText().toString().isEmpty()) {
                            int index = 0;
                            String barcode = fromcode.getText().toString();
                            // 通过拣货托盘编号作为遍历infoList集合的依据来查找这个GetStockInfo对象，在进行后续操作
                            GetStockInfo ginfo = new GetStockInfo();
                            // This is a linear search on wibarcode, and the first match wins. The
                            // matched entry is also marked as scanned with setScan(true).
                            for (int i = 0; i < infoList.size(); i++) {
                                GetStockInfo info = infoList.get(i);
                                if (barcode.equals(info.getWibarcode())) {
								/*
								 * 记住这个i的值
								 * 用于把这条数据传递到拣货细节界面
								 */
                                    index = i;
                                    isFind = true;
                                    info.setScan(true);//扫描过的设定为可拣货
                                    ginfo = info;
                                    break;
                                }
                            }
                            if (isFind) {
                                // Avalnum is compared as the string "0". A line with amount "5"
                                // passes parseData, but it is still rejected here when its avalnum
                                // is "0".
                                if ("0".equals(ginfo.getAvalnum())){
                                    ToastUtil.toastCenter(GetStockinfoActivity.this, getString(R.string.mbld_4));
                                    isFind = false;
                                    //置空
                                    fromcode.setText("");
                                    Tools.getFocus(fromcode);
                                }else {
                                    Intent intent = new Intent(GetStockinfoActivity.this,
                                            GetStockinfoDetailActivity.class);
                                    // 将这个GetStockInfo对象存入到intent中，并传递到下一个Activity中去
                                    intent.putExtra("selected", (Serializable) infoList.get(index));
                                    intent.putExtra("cbarcodeString", cbarcodeString);
                                    startActivity(intent);
                                    isFind = false;
                                    // Finishing means that backing out of the detail screen does
                                    // not return to this list.
                                    finish();
                                }
                            } else {
                                // 不符合条件的拣货托盘编号
                                ToastUtil.toastCenter(GetStockinfoActivity.this, getString(R.string.gsd_2));
                                //置空
                                fromcode.setText("");
                                Tools.getFocus(fromcode);
                            }
                        } else {
                            // 没有输入拣货托盘编号
                            ToastUtil.toastCenter(GetStockinfoActivity.this, getString(R.string.gsi_3));
                            Tools.getFocus(fromcode);
                        }
                    }
                    // Returning false lets every key, Enter included, continue to the view's
                    // default handling.
                    return false;
                }
            });

            position.setOnClickListener(new View.OnClickListener() {
                // Reset at the start of each click, so a click with none selected shows the
                // warning.
                int selectedIndex = -1;

                @Override
                public void onClick(View v) {

                    selectedIndex = -1;
                    adapter = new GetStockinfoAdapter();

                    // 得到被选中的拣货托盘信息
                    selectedGroup = GetStockinfoAdapter.getSelectedGroup();
                    // The loop keeps the last selected index. With groups 1 and 3 selected,
                    // selectedIndex ends at 3.
                    for (int i = 0; i < selectedGroup.length; i++) {
                        if (selectedGroup[i] == true) {
                            selectedIndex = i;
                        }
                    }
                    // With no selection, a warning toast is shown. Otherwise every selected group
                    // is checked below, and any group with avalnum "0" stops the click before
                    // anything is launched.
                    if (selectedIndex == -1) {
                        // 判断是否有被选中的拣货托盘
                        ToastUtil.toastCenter(GetStockinfoActivity.this, getString(R.string.mbll_1));
                    } else if (infoList.size() > 0) {
                        // 在判断是否选中托盘的前提下，还有另外一个限制条件，就是拣货托盘数量不能为0
                        for (int i = 0; i < selectedGroup.length; i++) {
                            if (selectedGroup[i] == true) {
                                if ("0".equals(infoList.get(i).getAvalnum())) {
                                    ToastUtil.toastCenter(GetStockinfoActivity.this, getString(R.string.mbld_4));
                                    return;
                                }
                            }
                        }
                        Intent intent = new Intent(GetStockinfoActivity.this,
                                GetStockinfoDetailActivity.class);
                        // 将这个GetStockInfo对象存入到intent中，并传递到下一个Activity中去
                        intent.putExtra("selected", (Serializable) infoList.get(selectedIndex));
                        intent.putExtra("cbarcodeString", cbarcodeString);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // 跳转到MoveByGoodsActivity界面
        Intent intent = new Intent(this, MoveByGoodsActivity.class);
        startActivity(intent);
        finish();
    }

    // 整理拣货数据的方法
    private List<GetStockInfo> parseData(List<GetStockInfo> datas) {
        List<GetStockInfo> infoList = new ArrayList<GetStockInfo>();
        for (int i = 0; i < datas.size(); i++) {
            GetStockInfo info = datas.get(i);
            if ("true".equals(info.getHave())) {
                if (!"0".equals(info.getAmount()))
                    infoList.add(info);
            }
        }
        return infoList;

    }
}
