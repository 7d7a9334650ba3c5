/*
 * Runs a barcode counting screen for one document, whose code arrives as fromcodeInfo. Each Enter
 * in the barcode field is checked against the chosen stock status. The scan is then either copied
 * from the scan history or looked up on the server, and in both cases it is reported through
 * UpdateGoodsScanNumberForCountServer. Results come back on three handlers: updateHandler records
 * a scan, requestHandler screens fetched goods before the update, and clearHandler empties or
 * trims the history after a server clear. The UI2 history and the merged UI3 list are stored
 * through SaveInfomationUtil under fromcodeInfo, and onCreate reloads them.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.CountInstockMainAdapter;
import com.veltania.barandroid.adapter.TabAdapter;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.SaveInfomationUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.CountGoodsInfo;
import com.veltania.barandroid.server.ClearGoodsDidScanCountServer;
import com.veltania.barandroid.server.RequestJsGoodsInfoDetail;
import com.veltania.barandroid.server.UpdateGoodsScanNumberForCountServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class CountInstokMainActivity extends Activity {
	
	/**商品条码输入框*/
    private EditText fromcode;
    private Button cleanButton;
    private CountInstockMainAdapter adapter;
    private TextView tab;
    private RelativeLayout back;
    private RelativeLayout previewList;
    private TextView scanSum;//已点触数量
    private ListView listView;//已点触商品的list

    /**
     * One entry per scan, newest at index 0; its size is the scan count shown in scanSum.
     */
    private List<CountGoodsInfo> selectGoodsInfoList;//UI2的数据
  	/**
  	 * Reloaded from storage at start-up and again before a clear, and that stored list is what the
  	 * server clear is sent.
  	 */
  	private List<CountGoodsInfo> selectGoodsInfoListUI3;//UI3的数据
  	private RequestJsGoodsInfoDetail requestGoodsInfoServer;
  	private UpdateGoodsScanNumberForCountServer UpdateGoodsServer;
  	private ClearGoodsDidScanCountServer clearGoodsCountServer;
    /**
     * Key for every local history read and write, and the document code sent with each detail
     * request.
     */
    private String fromcodeInfo;
    private String clientName;
    private AlertDialog loadingDialog;
    /**
     * Keyed by cbarcode joined to stockstatus, e.g. "690123" + "A" gives "690123A"; each value's
     * planamount holds the summed quantity for that pair.
     */
    private Map<String, CountGoodsInfo> combineMap;//用于记录所有点触过的商品及移动数
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不设置标题栏
        setContentView(R.layout.activity_count_instok_main);
        
		fromcode = (EditText) findViewById(R.id.et_cbarcode);//商品条码
		back = (RelativeLayout) findViewById(R.id.back_to);//返回键
		tab = (TextView) findViewById(R.id.tab);//库存状态
		previewList = (RelativeLayout) findViewById(R.id.preview_list);//预览清单
		scanSum = (TextView) findViewById(R.id.scanSum);//点触数量
		listView = (ListView) findViewById(R.id.listView);//点触的商品
		cleanButton = (Button) findViewById(R.id.cleanButton);//清空列表
		

        selectGoodsInfoList = new ArrayList<CountGoodsInfo>();
        selectGoodsInfoListUI3 = new ArrayList<CountGoodsInfo>();
		// The back button is wired below in every case, but the other listeners are wired only
		// when both string extras are present.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		clientName = intent.getStringExtra("clientname");
		fromcodeInfo =intent.getStringExtra("fromcodeInfo");
		
		//返回按钮
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		if (clientName != null && fromcodeInfo != null) {
			
			// Both string extras were found, so getExtras() returned a bundle and this read has
			// one to use.
			combineMap = (Map<String, CountGoodsInfo>) bundle.getSerializable("combineMap");//所有点触过的商品及移动数 
			selectGoodsInfoList = SaveInfomationUtil.getHistoryInfo(this, fromcodeInfo);//UI2的list
			selectGoodsInfoListUI3 = SaveInfomationUtil.getHistoryReceiveListInfo(this, fromcodeInfo);//UI3的list
			if (combineMap == null) {
				combineMap = new TreeMap<String, CountGoodsInfo>();
			}
			// When a UI3 list is stored, the map is rebuilt from it and the map from the intent is
			// dropped; the intent's map survives only when no UI3 list is stored.
			if (selectGoodsInfoListUI3 != null) {
				combineMap = listToMap(selectGoodsInfoListUI3);//根据ui3的list得到对应的Map
				if (!selectGoodsInfoListUI3.isEmpty()) {
					// The label comes from the first stored UI3 entry only, and the layout's text
					// stays when the translated status is empty.
					String statusLetter = selectGoodsInfoListUI3.get(0).getStockstatus();//获得商品的库存状态（A,Z2...）
					String statusCharacter = Tools.statusTransformcharacter(statusLetter);//根据商品库存状态显示相应文字
					if (!"".equals(statusCharacter)) {
						tab.setText(statusCharacter);
					}
				}
			}
			//从本地把点触历史显示出来
			refreshScanSum(selectGoodsInfoList);
			adapter = new CountInstockMainAdapter(this, selectGoodsInfoList);
			listView.setAdapter(adapter);	
			
			View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_tab, null);
			final ListView listTab = (ListView) contentView.findViewById(R.id.listview_tab);
			listTab.setBackgroundColor(getResources().getColor(R.color.gray_btn_corner_color));
			// The popup wraps its content; its real size is set on the list each time it is shown.
			final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
			final List<String> list = new ArrayList<String>();
			list.add(getString(R.string.text_normal));
			list.add(getString(R.string.text_freeze));
			list.add(getString(R.string.text_imperfect));
			list.add(getString(R.string.text_damaged));
			TabAdapter tabAdapter = new TabAdapter(this, list);
			listTab.setAdapter(tabAdapter);
			
			
			//点击存货状态的输入框弹出一个状态选择框
			tab.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tabWidth = tab.getWidth();
					int tabHeigh = tab.getHeight();
					LayoutParams params = listTab.getLayoutParams();
					// The size follows the tab's current measurements, e.g. a 200×40 tab gives a
					// list of 290×245.
					params.width = tabWidth + 90;
					params.height = tabHeigh * 6 + 5;
					listTab.setLayoutParams(params);
					popupWindow.showAsDropDown(tab);
				}
			});	
			
			//弹出选择框选择相应的状态
			listTab.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Both branches set the chosen label and close the popup; the label is read
					// again and turned into a status letter at each scan.
					if (selectGoodsInfoList.isEmpty()) {
						tab.setText(list.get(position));
						popupWindow.dismiss();
					} else {
						
						tab.setText(list.get(position));
						popupWindow.dismiss();
					}
				}
			});
			
		
			
			
			fromcode.setOnKeyListener(new OnSingleKeyEnterListener() {
				
				@Override
				public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
					
					// Only the key-down of Enter acts, so one press triggers one scan.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							
							if (TextUtils.isEmpty(fromcode.getText().toString())) {
								ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.toast_input_goodsbar1));
								Tools.getFocus(fromcode);
								Tools.palyRaido(CountInstokMainActivity.this, false);
							}else if("请选择".equals(tab.getText().toString())) {
								ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_4));
								fromcode.setText("");
								Tools.getFocus(fromcode);
								Tools.palyRaido(CountInstokMainActivity.this, false);
							} else {
								String cbarcode = fromcode.getText().toString();//商品条码
								String stockstatus = tab.getText().toString();
								// This letter is what existsInfo compares against stored
								// stockstatus values.
								String status = Tools.statusTransformLetter(stockstatus);//根据界面上的库存状态文字(例：正常)得到相应字母(例：A,Z2..)
								//判断本次扫的商品是否为已经点触过的商品
								boolean flag = existsInfo(cbarcode, selectGoodsInfoList, status);
								// A barcode and status pair already in UI2 skips the server lookup
								// and reuses the stored goods data.
								if (flag) {
									scanAlreadyExists(cbarcode);//直接从UI2显示的商品中获得商品
								} else {
									// The loading dialog is shown before the asynchronous request;
									// the handlers remove it on their result paths.
									loadingDialog = Loading.alertDialogCenter(CountInstokMainActivity.this);
									requestGoodsInfoServer = new RequestJsGoodsInfoDetail();
									// Results arrive on requestHandler with what 0 (goods found),
									// 21 (server message) or 3 (failure).
									requestGoodsInfoServer.requestInfoDetail(CountInstokMainActivity.this, requestHandler, fromcodeInfo, fromcode.getText().toString());
								}
							}
						}
					}
					return false;
				}
			});
			cleanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cleanDialog(getString(R.string.cim_5));
				}
			});
			//前往预览清单页面
			previewList.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The preview gets the merged map and this activity finishes; coming back goes
					// through onCreate again, which reads these same extras.
					Intent intent = new Intent(CountInstokMainActivity.this, CountInstockPreviewActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("clientname", clientName);
					intent.putExtra("fromcodeInfo", fromcodeInfo);
					bundle.putSerializable("combineMap", (Serializable) combineMap);//所有点触过的商品列表
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			});
		}
	}
    
    /**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// Goes to CountInstockActivity explicitly and finishes, rather than relying on the back
		// stack.
		Intent intent = new Intent(CountInstokMainActivity.this, CountInstockActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The argument is only null-checked; the count shown is always the size of
	 * selectGoodsInfoList, i.e. scan rows, not summed quantities, so three scans of one barcode
	 * show 3.
	 */
	private void refreshScanSum(List<CountGoodsInfo> refreshList) {
		
		if (refreshList != null) {
			int num = selectGoodsInfoList.size();
			scanSum.setText(String.valueOf(num));
		}
	}
	
	/**
	 * Confirm dialog for clearing the history; the user must pick submit or cancel, because it
	 * cannot be cancelled otherwise.
	 */
	private void cleanDialog(String string) {
		
		final Dialog alertDialog = new Builder(this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		// The custom layout is set after show(), because an AlertDialog builds its own content
		// when first shown and would replace a layout set earlier.
		window.setContentView(R.layout.goods_confirm);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		// Full opacity for the dialog, a 0.4 dim behind it and full screen width.
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);

		TextView textView = (TextView) window.findViewById(R.id.tv_number);
		Button submit = (Button) window.findViewById(R.id.submit);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		textView.setText(string);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				// The decision uses the stored UI3 list, not the in-memory one.
				selectGoodsInfoListUI3 = SaveInfomationUtil.getHistoryReceiveListInfo(CountInstokMainActivity.this, fromcodeInfo);
				// With no stored UI3 entries there is nothing to clear on the server, so only the
				// local UI2 history is emptied.
				if (selectGoodsInfoListUI3 == null || selectGoodsInfoListUI3.size() == 0) {
					if (selectGoodsInfoList != null) {
						removeUI2ToLocal(selectGoodsInfoList);//清空本地UI2的点触历史
						adapter = new CountInstockMainAdapter(CountInstokMainActivity.this, selectGoodsInfoList);
						listView.setAdapter(adapter);
						refreshScanSum(selectGoodsInfoList);
					}
				} else {
					loadingDialog = Loading.alertDialogCenter(CountInstokMainActivity.this);
					clearGoodsCountServer = new ClearGoodsDidScanCountServer();
					// Otherwise the server clear is sent the stored list and clearHandler finishes
					// the work.
					clearGoodsCountServer.ClearGoodsCount(CountInstokMainActivity.this, clearHandler, selectGoodsInfoListUI3);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	
//	- - - - - - - - - - - - - - - - - - - C O M B I N E - - - - - - - - - - - - - - - - - - -
	/**将本次点触的商品合并到combineMap（条码+库存状态相同则累加移动数），
	返回所有点触过的商品及移动数量*/
	private List<CountGoodsInfo> combineGoodsInfoList(CountGoodsInfo info) {
        // A fresh list is built from every map value after the merge, so it lists all pairs
        // scanned so far, not just this one.
        List<CountGoodsInfo> combineInfoList = new ArrayList<CountGoodsInfo>();
        String cbarcode = info.getCbarcode() + info.getStockstatus();
        
        // A new key stores a copy of this instance, so later merges change planamount on that
        // copy and not on the UI2 entry.
        if (combineMap.get(cbarcode) == null) {
        	combineMap.put(cbarcode, copyToInfo(info));
		} else {
			CountGoodsInfo insideInfo = combineMap.get(cbarcode);
			// Adds to the stored total, e.g. stored "4" plus incoming "2" gives "6"; a value
			// parseInt cannot read counts as 0.
			int planamount = parseInt(insideInfo.getPlanamount()) + parseInt(info.getPlanamount());
			String planamountString = String.valueOf(planamount);
			insideInfo.setPlanamount(planamountString);
		}
        // The list follows the map's iteration order, which is ascending key order when combineMap
        // is a TreeMap.
        Iterator<Entry<String, CountGoodsInfo>> entries = combineMap.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<String, CountGoodsInfo> entry = entries.next();
			combineInfoList.add(entry.getValue());
		}
        return combineInfoList;
	}
	
	/**将list中条码+库存状态相同的商品合并，累加移动数*/
	private List<CountGoodsInfo> combineGoodsInfoList(List<CountGoodsInfo> infoList) {
        // A null input gives an empty list, and combineMap itself is left untouched.
        List<CountGoodsInfo> combineInfoList = new ArrayList<CountGoodsInfo>();
        if (infoList != null) {
        	// A private TreeMap, so the result is sorted by key and input order is lost: keys
        	// "B1A", "A9A", "B1A" give two entries, "A9A" then "B1A".
        	Map<String, CountGoodsInfo> combineMap1 = new TreeMap<String, CountGoodsInfo>();
        	for (int i = 0; i < infoList.size(); i++) {
        		CountGoodsInfo info = infoList.get(i);
        		String cbarcode = info.getCbarcode() + info.getStockstatus();
        		if (combineMap1.get(cbarcode) == null) {
                	combineMap1.put(cbarcode, copyToInfo(info));
        		} else {
        			CountGoodsInfo insideInfo = combineMap1.get(cbarcode);
        			// A copy of the first entry for a key is kept and its planamount is raised, so
        			// objects in infoList are not changed.
        			int planamount = parseInt(insideInfo.getPlanamount()) + parseInt(info.getPlanamount());
        			String planamountString = String.valueOf(planamount);
        			insideInfo.setPlanamount(planamountString);
        			combineMap1.put(cbarcode, insideInfo);
        		}
        	}
        	Iterator<Entry<String, CountGoodsInfo>> entries = combineMap1.entrySet().iterator();
        	while (entries.hasNext()) {
        		Entry<String, CountGoodsInfo> entry = entries.next();
        		combineInfoList.add(entry.getValue());
        	}
		}
        return combineInfoList;
	}
	
	/**
	 * 根据UI3的list得出以条码+库存状态为键的map
	 */
	private Map<String, CountGoodsInfo> listToMap(List<CountGoodsInfo> listUI3) {
		// A later entry with the same key replaces an earlier one, and the values are the list's
		// own objects, not copies, so later merges change those objects.
		Map<String, CountGoodsInfo> resultMap = new TreeMap<String, CountGoodsInfo>();
		for (int i = 0; i < listUI3.size(); i++) {
			CountGoodsInfo info = listUI3.get(i);
			String cbarcode = info.getCbarcode() + info.getStockstatus();
			resultMap.put(cbarcode, info);
		}
		return resultMap;
	}
	
	private void saveUI2AndUI3ToLocal(List<CountGoodsInfo> listUI2, List<CountGoodsInfo> listUI3) {
		
		// Nothing is written unless fromcodeInfo and both lists are non-null.
		if (fromcodeInfo != null && listUI2 != null && listUI3 != null) {
			SaveInfomationUtil.savaHistoryInfo(this, listUI2, fromcodeInfo);
			SaveInfomationUtil.savaHistoryReceiveListInfo(this, listUI3, fromcodeInfo);
		}
	}
	
	private void removeUI2AndUI3ToLocal(List<CountGoodsInfo> listUI2, List<CountGoodsInfo> listUI3) {
		
		if (fromcodeInfo != null && listUI2 != null && listUI3 != null) {
			// Stored data is removed first, then the lists are cleared in place, so every holder
			// of these list references sees them empty.
			SaveInfomationUtil.removeAllHistoryInfo(this, fromcodeInfo);
			SaveInfomationUtil.removeAllHistoryReceiveListInfo(this, fromcodeInfo);
			listUI2.clear();
			listUI3.clear();
		}
	}
	
	private void removeUI2ToLocal(List<CountGoodsInfo> listUI2) {
		
		// Clears only the UI2 history; the stored UI3 list and combineMap are left as they are.
		if (fromcodeInfo != null && listUI2 != null) {
			SaveInfomationUtil.removeAllHistoryInfo(this, fromcodeInfo);
			listUI2.clear();
		}
	}
	
	
//	- - - - - - - - - - - - - - - - - H A N D L E R - - - - - - - - - - - - - - - - - - - - -
	
	/**
	 * 更新点触数量后的回调，刷新UI2和UI3
	 */
	private Handler updateHandler = new MyHandler() {
		
		@Override
		public void Message(Message msg) {
			
			// Runs for every message, errors included, so the field is empty and focused for the
			// next scan.
			fromcode.setText("");
			Tools.getFocus(fromcode);
			
			switch (msg.what) {
			case 0:
				//UI2更新
				CountGoodsInfo info = (CountGoodsInfo) msg.obj;
				// The scan is recorded only when the result and all three collections exist;
				// otherwise the message changes nothing here.
				if (selectGoodsInfoList != null && info != null && adapter != null && selectGoodsInfoListUI3 != null) {
        			Tools.palyRaido(CountInstokMainActivity.this, true);
    				// The scan counts as one reduced unit, e.g. reducedunit "12" adds 12 to the
    				// merged total for its key.
    				info.setPlanamount(info.getReducedunit());//每次将扫描到的商品移动数设置为商品的reducedunit
    				selectGoodsInfoList.add(0, info);//添加到UI2的点触历史
    				// The same object goes into both lists, so a change to it shows in each.
    				selectGoodsInfoListUI3.add(info);//添加到UI3的点触历史
    				List<CountGoodsInfo> list = combineGoodsInfoList(info);//记录所有点触过的商品及移动数
    				// UI2 is saved as it is, but the UI3 slot gets the merged list from
    				// combineMap, not the in-memory UI3 list.
    				saveUI2AndUI3ToLocal(selectGoodsInfoList, list);//保存到本地
    				refreshScanSum(selectGoodsInfoList);//刷新已点触数量
					adapter = new CountInstockMainAdapter(CountInstokMainActivity.this, selectGoodsInfoList);
					listView.setAdapter(adapter);//ui2刷新
					Tools.removeLoadingDialog(loadingDialog);
    			}
				break;
			case 21:
				Tools.removeLoadingDialog(loadingDialog);
				Tools.palyRaido(CountInstokMainActivity.this, false);
				ToastUtil.toastCenter(CountInstokMainActivity.this, (String)msg.obj);
				break;
			case 3:
				Tools.removeLoadingDialog(loadingDialog);
				Tools.palyRaido(CountInstokMainActivity.this, false);
				// A null message object means no server text, so the generic network-connection
				// toast is shown.
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.checkTheNetworkConnection));
				} else {
					ToastUtil.toastCenter(CountInstokMainActivity.this, (String)msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	private Handler requestHandler = new MyHandler() {
		
		@Override
		public void Message(Message msg) {
			
			switch (msg.what) {
			case 0:
				//获取新的商品信息
				CountGoodsInfo caigouInfo = (CountGoodsInfo) msg.obj;
				if (caigouInfo != null) {
					// The stored "yxcs" flag is sent as 1 only for the exact text "true"; anything
					// else, including no value, sends 0.
					String yxcsString = SaveInfomationUtil.getCountInfo(CountInstokMainActivity.this, "yxcs");
					int yxcsInt = 0;
					if ("true".equals(yxcsString)) {
						yxcsInt = 1;
					}
					String inserial = caigouInfo.getInserial();
					caigouInfo.getAttrtemplateid();
					
					//判断商品是否串号管理的商品即inserial == true
					if("true".equals(inserial)) {
						ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_1));
						Tools.removeLoadingDialog(loadingDialog);
						Tools.palyRaido(CountInstokMainActivity.this, false);
						fromcode.setText("");
    					Tools.getFocus(fromcode);
					}
					
					//判断是否为赠品
					else if(!"".equals(caigouInfo.getBarcode())) {
						ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_2));
						Tools.removeLoadingDialog(loadingDialog);
						Tools.palyRaido(CountInstokMainActivity.this, false);
						fromcode.setText("");
    					Tools.getFocus(fromcode);
					} else {
					
						//判断商品是否为保养类商品
						boolean maintainparam = maintainparam(caigouInfo);
						if(maintainparam) {
		
							ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_1));
							Tools.removeLoadingDialog(loadingDialog);
							Tools.palyRaido(CountInstokMainActivity.this, false);
							fromcode.setText("");
	    					Tools.getFocus(fromcode);
						} else {
							
							//判断商品是否为汽修类商品
							boolean maintainAttribute = maintainAttribute(caigouInfo);
							if (maintainAttribute) {
								
								ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_1));
								Tools.removeLoadingDialog(loadingDialog);
								Tools.palyRaido(CountInstokMainActivity.this, false);
								fromcode.setText("");
		    					Tools.getFocus(fromcode);
							} else {
							
								// The status is taken from the tab label when the response
								// arrives; it is sent with the update and becomes part of the
								// merge key.
								String status = Tools.statusTransformLetter(tab.getText().toString());
								caigouInfo.setStockstatus(status);
								UpdateGoodsServer = new UpdateGoodsScanNumberForCountServer();
								// The loading dialog stays up on this path until updateHandler
								// removes it.
								UpdateGoodsServer.UpdateGoodsCount(CountInstokMainActivity.this, updateHandler, caigouInfo, yxcsInt);
							}
						}
					}
				}
				
				break;
			case 21:
				Tools.palyRaido(CountInstokMainActivity.this, false);
				Tools.removeLoadingDialog(loadingDialog);
				fromcode.setText("");
				Tools.getFocus(fromcode);
				ToastUtil.toastCenter(CountInstokMainActivity.this, (String)msg.obj);
				
				break;
			case 3:
				Tools.palyRaido(CountInstokMainActivity.this, false);
    			Tools.removeLoadingDialog(loadingDialog);
    			fromcode.setText("");
    			Tools.getFocus(fromcode);
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.checkTheNetworkConnection));
				} else {
					String info = (String)msg.obj;
					// This exact server text is replaced by a longer message, then prefixed with
					// the gp_2 string and the document code when that code is known.
					if ("该商品条码不在本入库单内".equals(info)) {
						info = "该商品条码不在本入库单内或待收货数量为0";
					}
					if (fromcodeInfo != null) {
						ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.gp_2)+fromcodeInfo+info);
					} else {
						ToastUtil.toastCenter(CountInstokMainActivity.this, info);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Handler clearHandler = new MyHandler() {
		
		@Override
		public void Message(Message msg) {
			
			switch (msg.what) {
			case 0:
				// Full clear: combineMap, both stored lists and both in-memory lists are emptied,
				// and the tab returns to the normal label.
				ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_3));
				if (selectGoodsInfoList != null && selectGoodsInfoListUI3 != null) {
					if (combineMap != null) {
						combineMap.clear();//清空所有点触的商品列表
					}
					removeUI2AndUI3ToLocal(selectGoodsInfoList, selectGoodsInfoListUI3);
					adapter = new CountInstockMainAdapter(CountInstokMainActivity.this, selectGoodsInfoList);
					listView.setAdapter(adapter);
					refreshScanSum(selectGoodsInfoList);
					Tools.removeLoadingDialog(loadingDialog);
					tab.setText(getString(R.string.text_normal));//存货状态恢复默认的正常
				}
				break;
			case 21:
				Tools.removeLoadingDialog(loadingDialog);
				ToastUtil.toastCenter(CountInstokMainActivity.this, (String)msg.obj);
				
				break;
			case 3:
				Tools.removeLoadingDialog(loadingDialog);
				if (msg.obj == null) {
					ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.checkTheNetworkConnection));
				} else {
					ToastUtil.toastCenter(CountInstokMainActivity.this, (String)msg.obj);
				}
				break;
			case 4://根据条码id刷新界面UI2list
				Tools.removeLoadingDialog(loadingDialog);
				// The server returns the instockdetailid values of the entries to keep.
				List<String> instockdetailidList = (List<String>) msg.obj;
				selectGoodsInfoList = refreshListUI2(instockdetailidList);
				// UI3 is rebuilt by merging copies of the kept UI2 entries, so UI3 objects are
				// separate from UI2 objects.
				selectGoodsInfoListUI3 = combineGoodsInfoList(selectGoodsInfoList);//根据selectGoodsInfoList刷新UI3
				// combineMap now holds the UI3 objects themselves, since listToMap does not copy.
				combineMap = listToMap(selectGoodsInfoListUI3);
				saveUI2AndUI3ToLocal(selectGoodsInfoList, selectGoodsInfoListUI3);//保存本地，便于下次加载
				adapter = new CountInstockMainAdapter(CountInstokMainActivity.this, selectGoodsInfoList);
				listView.setAdapter(adapter);
				
				break;
			default:
				break;
			}
		}
	};
	
	
//	- - - - - - - - - - - - - - - T O O L S - - - - - - - - - - - - - - - - - - - 
	
	/**
	 * 根据后台返回的instockdetailid列表刷新UI2的list
	 */
	private List<CountGoodsInfo> refreshListUI2(List<String> instockdetailidList) {
		
		// Output follows the id list: for each id, every UI2 entry with that id in UI2 order. With
		// ids ["7","3"] and UI2 ids 3, 7, 3, the result is 7, 3, 3; unlisted entries are dropped.
		List<CountGoodsInfo> refreshList = new ArrayList<CountGoodsInfo>();
		if (instockdetailidList != null && selectGoodsInfoList != null) {
			for (int i = 0; i < instockdetailidList.size(); i++) {
				String instockdetailid = instockdetailidList.get(i);
				for (int j = 0; j < selectGoodsInfoList.size(); j++) {
					CountGoodsInfo info = selectGoodsInfoList.get(j);
					if (instockdetailid.equals(info.getInstockdetailid())) {
						refreshList.add(info);
					}
				}
			}
		}
		return refreshList;
	}
	
	private int parseInt(String info) {
		int i = 0;
		try {
			// Integer.parseInt throws for null or non-numeric text, e.g. "abc", so those give 0
			// with an error toast, and the loading dialog is removed.
			i = Integer.parseInt(info);
		} catch (Exception e) {
			System.out.println("CountInstokMainActivity类型转换错误   "+info);
			ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.error_type_convert));
			Tools.removeLoadingDialog(loadingDialog);
		}
		return i;
	}
	
	/**
	 * 复制一份商品信息
	 */
	private CountGoodsInfo copyToInfo(CountGoodsInfo info) {
		// A null argument gives an empty new instance; otherwise each field set below is copied
		// from info.
		CountGoodsInfo copyInfo = new CountGoodsInfo();
		if (info != null) {
			copyInfo.setIndustryattr1(info.getIndustryattr1());
		    copyInfo.setIndustryattr2(info.getIndustryattr2());
		    copyInfo.setIndustryattr3(info.getIndustryattr3());
		    copyInfo.setRecomedwhitem(info.getRecomedwhitem());
		    copyInfo.setClientid(info.getClientid());
		    copyInfo.setPlantxj(info.getPlantxj());
		    copyInfo.setOuterid(info.getOuterid());
		    copyInfo.setPres(info.getPres());
		    copyInfo.setCbarcode(info.getCbarcode());
		    copyInfo.setPlanamount(info.getPlanamount());
		    copyInfo.setWaitamount(info.getWaitamount());
		    copyInfo.setDoneamount(info.getDoneamount());
		    copyInfo.setWaittxj(info.getWaittxj());
		    copyInfo.setGname(info.getGname());
		    copyInfo.setGoodsid(info.getGoodsid());
		    copyInfo.setStockstatus(info.getStockstatus());
		    copyInfo.setInserial(info.getInserial());
		    copyInfo.setInstockid(info.getInstockid());
		    copyInfo.setInstockdetailid(info.getInstockdetailid());
		    copyInfo.setInstockrule(info.getInstockrule());
		    copyInfo.setParam1(info.getParam1());
		    copyInfo.setParam2(info.getParam2());
		    copyInfo.setParam3(info.getParam3());
		    copyInfo.setParam4(info.getParam4());
		    copyInfo.setParam5(info.getParam5());
		    copyInfo.setParam6(info.getParam6());
		    copyInfo.setParam7(info.getParam7());
		    copyInfo.setParam8(info.getParam8());
		    copyInfo.setAttribute1(info.getAttribute1());
		    copyInfo.setAttribute2(info.getAttribute2());
		    copyInfo.setAttribute3(info.getAttribute3());
		    copyInfo.setAttribute4(info.getAttribute4());
		    copyInfo.setAttribute5(info.getAttribute5());
		    copyInfo.setAttribute6(info.getAttribute6());
		    copyInfo.setAttribute7(info.getAttribute7());
		    copyInfo.setAttribute8(info.getAttribute8());
		    copyInfo.setBarcode(info.getBarcode());
		    copyInfo.setReducedunit(info.getReducedunit());
		}
		return copyInfo;
	}
	
	/**
	 * 预选输入框的条码与状态是否被选择过
	 */
	private boolean existsInfo(String cbarcode, List<CountGoodsInfo> list, String stockstatus) {
		
		boolean exists = false;
		
		// A null barcode or list means no match; when a barcode matches, stockstatus must be
		// non-null for the equals call.
		if (cbarcode == null || list == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			CountGoodsInfo info = list.get(i);
			if (cbarcode.equals(info.getCbarcode())) {
				
				if (stockstatus.equals(info.getStockstatus())) {
					exists = true;
					return exists;
				}
			}
		}
		return exists;
	}
	
	/**扫描已点触过的商品时不再请求商品信息，
	 * 直接从selectGoodsInfoList中复制该条码的商品并更新点触数量*/
	private void scanAlreadyExists(String cbarcode) {
		
		// When nothing matches, the method returns with no toast or request.
		if (cbarcode == null || selectGoodsInfoList == null) {
			return;
		}
		CountGoodsInfo copyInfo = null;
		// The barcode and the selected status are matched here. Since UI2 is newest first, this
		// copies the most recent scan of that barcode with that status.
		String status = Tools.statusTransformLetter(tab.getText().toString());
		for (int i = 0; i < selectGoodsInfoList.size(); i++) {
			CountGoodsInfo info = selectGoodsInfoList.get(i);
			if (cbarcode.equals(info.getCbarcode()) && status.equals(info.getStockstatus())) {
				copyInfo = copyToInfo(info);
				break;
			}
		}
		
		if (copyInfo != null) {
			// Same flag rule as in requestHandler: only "true" sends 1.
			String yxcsString = SaveInfomationUtil.getCountInfo(this, "yxcs");
			int yxcsInt = 0;
			if ("true".equals(yxcsString)) {
				yxcsInt = 1;
			}
			String inserial = copyInfo.getInserial();
			
			String attrtemplateid = copyInfo.getAttrtemplateid();
			
			//判断商品是否串号管理的商品即inserial == true
			if("true".equals(inserial)) {
				ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_1));
				Tools.removeLoadingDialog(loadingDialog);
				Tools.palyRaido(CountInstokMainActivity.this, false);
				return;
			} 
			
			// The literal text "null" is treated like an empty template id.
			if (!TextUtils.isEmpty(attrtemplateid) && !"null".equals(attrtemplateid)) {
				
				ToastUtil.toastCenter(CountInstokMainActivity.this, getString(R.string.cim_1));
				Tools.removeLoadingDialog(loadingDialog);
				Tools.palyRaido(CountInstokMainActivity.this, false);
				return;
			}
			
			// No loading dialog is shown on this path before the update request.
			UpdateGoodsServer = new UpdateGoodsScanNumberForCountServer();
			UpdateGoodsServer.UpdateGoodsCount(CountInstokMainActivity.this, updateHandler, copyInfo, yxcsInt);
		}
	}
	
	/**
	 * 保养类参数判断
	 */
	private boolean maintainparam(CountGoodsInfo info) {
		// True when any of the eight params is anything other than "", null included; e.g. all ""
		// except a null param3 gives true.
		boolean flag = !"".equals(info.getParam1()) || !"".equals(info.getParam2()) ||
				!"".equals(info.getParam3()) || !"".equals(info.getParam4()) ||
				!"".equals(info.getParam5()) || !"".equals(info.getParam6()) ||
				!"".equals(info.getParam7()) || !"".equals(info.getParam8());
		return flag;
	}
	
	/**商品是否为汽修模板商品*/
	private boolean maintainAttribute(CountGoodsInfo info) {
		// Same rule over the eight attributes: any value other than "", null included, marks the
		// goods.
		boolean flag = !"".equals(info.getAttribute1()) || !"".equals(info.getAttribute2()) ||
				!"".equals(info.getAttribute3()) || !"".equals(info.getAttribute4()) ||
				!"".equals(info.getAttribute5()) || !"".equals(info.getAttribute6()) ||
				!"".equals(info.getAttribute7()) || !"".equals(info.getAttribute8());
		return flag;
	}
}
