/*
 * Shows the stock held at one location as an expandable list and returns the entry the user picks
 * to the screen that started this one. The location code arrives in the "barcode" extra. When it
 * is present, onCreate fills the location label, disables submit and the input field, and requests
 * that location's stock. The handler filters the reply through parseData, binds it to an adapter
 * together with the field and allDatas, and enables submit once the list lays out. Submit reads
 * the selection kept by the adapter class and sends back the chosen entry, the whole list, its
 * index and the code as the result.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.GetStockinfoLocationAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.GetStockInfoLocationServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按货位移出库存
 * */
public class MoveByLocationListviewActivity extends Activity {
	
	private EditText fromcode;
	private RelativeLayout back;
	private ExpandableListView listview;
	private TextView location;
	
	private GetStockInfoLocationServer server;
	private AlertDialog loadingDialog;
	
	private KeyboardView keyboard;
	private RelativeLayout mainLayout;
	
	//选择后的数据
	private boolean[] selectedGroup;
	
	private Button submit;
	private GetStockinfoLocationAdapter adapter;
	
	/**
	 * datas is the filtered list being shown and Linfo is the raw reply. allDatas collects every
	 * kept entry across replies and is not cleared anywhere in this class.
	 */
	private List<GetStockInfo> datas;
	private List<GetStockInfo> Linfo;
	private List<GetStockInfo> allDatas = new ArrayList<GetStockInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_stockinfo_location_listview);
		
		back = (RelativeLayout)findViewById(R.id.back);
		fromcode = (EditText)findViewById(R.id.fromcode);
		listview = (ExpandableListView)findViewById(R.id.ListView);
		submit = (Button)findViewById(R.id.submit);
		location = (TextView) findViewById(R.id.location);
		String barcodeStirng = getIntent().getStringExtra("barcode");
		
		//返回按钮
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Without the extra, only the back button is wired up: no request is made, the list stays
		// empty and submit gets no listener.
		if (barcodeStirng != null) {
		
			location.setText(barcodeStirng);
		
		keyboard = (KeyboardView)findViewById(R.id.keyboard);
		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		//禁用按钮
		submit.setEnabled(false);
		
		//禁用焦点与键入
		fromcode.setFocusable(false);
		fromcode.setFocusableInTouchMode(false);
		
		loadingDialog = Loading.alertDialogCenter(MoveByLocationListviewActivity.this);
		server = new GetStockInfoLocationServer();
		server.getStockInfoLocation(MoveByLocationListviewActivity.this, handler, barcodeStirng);
		
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				//隐藏自定义键盘
				keyboard.setVisibility(View.GONE);
			}
		});
		if (Constants.slipButtonStatus == true) {
			fromcode.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
		}else {
			keyboard.setVisibility(View.GONE);
		}
		
		//确定按钮:将选中的数据返回上一页面
		submit.setOnClickListener(new OnClickListener() {
			// This is a field of the listener, so it keeps its value between clicks; the loop
			// below sets it to the last ticked group.
			int selectedIndex = -1;
			@Override
			public void onClick(View v) {
				
				
				adapter = new GetStockinfoLocationAdapter();
    			selectedGroup = GetStockinfoLocationAdapter.getSelectedGroup();
    			// Example: a selection of [false, true, true] gives selectedIndex 2, so
    			// datas.get(2) is returned.
    			for (int i = 0; i < selectedGroup.length; i++) {
					if (selectedGroup[i] == true) {
						selectedIndex = i;
					}
				}
    			if (selectedIndex == -1) {
    				ToastUtil.toastCenter(MoveByLocationListviewActivity.this, getString(R.string.mbll_1));
				}else {
					int itemNum = 0;
					// When the filtered list is empty, the click does nothing and shows no toast.
					if (datas.size() > 0) {
						
						// This is the same scan as above, so itemNum becomes the last ticked index
						// of this click.
						for (int i = 0; i < selectedGroup.length; i++) {
							if (selectedGroup[i] == true) {
								itemNum = i;
							}
						}
						GetStockInfo info = datas.get(selectedIndex);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("data_return", info);
						// The whole filtered list is sent back as "allItem" next to the chosen
						// entry; parseData builds it as an ArrayList.
						bundle.putSerializable("allItem", (Serializable) datas);
						bundle.putInt("itemNum", itemNum);
						bundle.putString("barcode", barcodeStirng);
						intent.putExtras(bundle);
						// The caller receives RESULT_OK with these extras, and finish() returns to
						// it.
						MoveByLocationListviewActivity.this.setResult(Activity.RESULT_OK,intent);
						finish();
					}
				}
			}
		});
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
		this.finish();
	}
	
	private Handler handler = new MyHandler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			// Reply codes handled: 0 carries the stock list, 3 a failure message, and 21 a plain
			// text message.
			switch (msg.what) {
			case 0:
				Linfo = (List<GetStockInfo>) msg.obj;
				datas = parseData(Linfo);
				adapter = new GetStockinfoLocationAdapter(MoveByLocationListviewActivity.this, datas,fromcode,allDatas);
				listview.setGroupIndicator(null);
				listview.setAdapter(adapter);
				// A new layout listener is added on each successful reply. It runs on every later
				// layout change of the list, enabling submit and clearing and refocusing the field
				// each time.
				listview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							 int right, int bottom, int  oldLeft, int oldTop, int oldRight,
							 int oldBottom) {
						//恢复提交按钮状态
						submit.setEnabled(true);
						fromcode.setText("");
						Tools.getFocus(fromcode);
					}
				});
				break;
				
			case 3:
				// The failure text is shown exactly as sent; unlike the other screens, there is no
				// network fallback message.
				String failMessage = (String) msg.obj;
				ToastUtil.toastCenter(MoveByLocationListviewActivity.this, failMessage);
				break;
				
			case 21:
				ToastUtil.toastCenter(MoveByLocationListviewActivity.this, (String) msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Keeps only the reply entries that still hold stock and have have equal to "true". Example:
	 * {avalnum "0", amount "3", have "true"} is kept; {"0", "0", "true"} is skipped; {"2", "2",
	 * "false"} is skipped.
	 */
	private List<GetStockInfo> parseData(List<GetStockInfo> datas){
		List<GetStockInfo> info = new ArrayList<GetStockInfo>();
		for (int i = 0; i < datas.size(); i++) {
			GetStockInfo stockInfo = datas.get(i);
			if (("0").equals(stockInfo.getAvalnum())&&("0").equals(stockInfo.getAmount())) {
				// 可用数量与库存数量都为0的跳过
			}else if("true".equals(stockInfo.getHave())){
				info.add(stockInfo);
				// Each kept entry is also appended to allDatas, the same list object that was
				// handed to the adapter.
				allDatas.add(stockInfo);
			}
		}
		return info;
	}
}
