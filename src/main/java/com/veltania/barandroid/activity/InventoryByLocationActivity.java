/*
 * Lists inventory tasks page by page in a pull-to-refresh list and opens one of two follow-on
 * screens. onCreate asks RequestAllInventoryTaskServer for the first 15 tasks. handler_list
 * appends each page to taskList and uses the list size as the offset for the next onLoadMore,
 * while onRefresh empties the list and starts again at offset 0. Tapping a task sends its name to
 * AllInventoryTaskDetailsServer, and detailHandler passes the parsed details to the preview
 * screen. Pressing Enter in the barcode box sends the code to RequestCbarcodebyBarcodeServer, and
 * handler passes the result to the counting screen. All three handlers first remove loadingDialog,
 * which the first load, task taps and barcode lookups set before calling the server.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryByLocationAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.InventoryTask;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.server.AllInventoryTaskDate;
import com.veltania.barandroid.server.AllInventoryTaskDetailsServer;
import com.veltania.barandroid.server.RequestAllInventoryTaskServer;
import com.veltania.barandroid.server.RequestCbarcodebyBarcodeServer;
import com.veltania.barandroid.server.RequestCbarcodebyBarcode_get;
import com.veltania.barandroid.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 按库位盘点
 */
public class InventoryByLocationActivity extends Activity implements XListView.IXListViewListener{

    // 主布局
    private LinearLayout mainLayout;

    // 后退图标
 	private TextView back;
    //条码输入框
 	private EditText fromcode;
 	// 软键盘
 	private KeyboardView keyboard;
 	//物品
 	private List<InventoryTask> taskList = new ArrayList<InventoryTask>();
 	//物品明细
 	private ArrayList<Taskdetail> taskdetailList;
 	//物品明细详细
 	private ArrayList<Taskdetail> taskDetailList_ = new ArrayList<Taskdetail>();
 	private XListView listview;
 	/**
 	 * Created only once, on the first page, around taskList itself, so later additions to taskList
 	 * appear after notifyDataSetChanged.
 	 */
 	private InventoryByLocationAdapter adapter;
 	//判断是不是第一次进入listview的布尔值
 	private boolean firstIn = false;
 	// 菊花
 	private AlertDialog loadingDialog;
 	// 访问服务器要用到几个服务类
 	private RequestCbarcodebyBarcodeServer server_cb;
 	//物品任务列表
 	private RequestAllInventoryTaskServer server;
 	//任务名称任务明细
 	private AllInventoryTaskDetailsServer detailServer;
 	//判断加载第几页数据的（0表示第一页，15表示第二页，以此类推）
 	private int first = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.inventory_by_location_activity);

		back = (TextView) findViewById(R.id.back);
		fromcode = (EditText) findViewById(R.id.fromcode);
		listview = (XListView) findViewById(R.id.ListView);
		// Load-more starts enabled; onLoad later switches it on or off depending on how many tasks
		// have arrived.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		keyboard = (KeyboardView)findViewById(R.id.keyboard);
        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        // Overrides the initializer with null, because handler_list treats a null taskList as the
        // first page and builds the adapter at that point.
        taskList = null;
        // Created before the first request so that handler_list has a dialog to remove when the
        // reply arrives.
        loadingDialog = Loading.alertDialogCenter(this);

        server = new RequestAllInventoryTaskServer();
        // Requests the first page at offset first (0) with page size 15; the reply comes back as a
        // Message on handler_list.
        server.findInventoryTask(InventoryByLocationActivity.this, handler_list, 1,first,15,null);
        // 绑定按钮点击事件
        initMainBtns();
	}

	 private void initMainBtns() {

	        // 后退监听
	        back.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                InventoryByLocationActivity.this.onBackPressed();
	            }
	        });
	        //任务明细被点击
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View view, int position,
	        			long id) {
	        		InventoryTask detial = new InventoryTask();
	        		// The clicked row position is reduced by one before indexing, so row 1 reads
	        		// taskList index 0.
	        		detial = taskList.get(position-1);
	        		// Each tap replaces the dialog held in the field, and detailHandler removes
	        		// whichever dialog the field holds when the reply comes.
	        		loadingDialog = Loading.alertDialogCenter(InventoryByLocationActivity.this);
	    	        detailServer = new AllInventoryTaskDetailsServer();
	    	        // Looks the task up by its name, and detailHandler receives the reply.
	    	        detailServer.findBytaskName(InventoryByLocationActivity.this,detial.getTaskname(),detailHandler);
	        	}
			});
	        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any scroll state change sets firstIn, which the system-keyboard branch below
					// requires before it toggles the soft keyboard.
					firstIn = true;
					System.out.println(firstIn);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				}
			});

	        // 条码输入框输入finish
	        fromcode.setOnKeyListener(new View.OnKeyListener() {
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                // Acts only on the key-down of Enter, so one press does not send the lookup
	                // twice from its down and up events.
	                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	                    if (TextUtils.isEmpty(fromcode.getText().toString())) {
	                        ToastUtil.toastCenter(InventoryByLocationActivity.this, InventoryByLocationActivity.this.getString(R.string.toast_input_goodsbar1));
	                    } else {
	                    	loadingDialog = Loading.alertDialogCenter(InventoryByLocationActivity.this);
	                        server_cb = new RequestCbarcodebyBarcodeServer();
	                        // handler receives the reply and, on success, leaves this screen for
	                        // the counting screen.
	                        server_cb.getCbarcodeInfo(InventoryByLocationActivity.this,handler,fromcode.getText().toString());
	                    }
	                }
	                // Returning false passes the key event on to the default handling as well.
	                return false;
	            }
	        });

	        // 主布局点击时收起键盘
	        mainLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                // Hides the system keyboard and then the custom KeyboardView, so a tap on the
	                // background closes whichever one is open.
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                keyboard.setVisibility(View.GONE);
	            }
	        });

	        // Constants.slipButtonStatus picks the input mode: when true, the custom KeyboardView
	        // appears on touch; otherwise it stays hidden and the system keyboard is toggled on
	        // click.
	        if (Constants.slipButtonStatus) {
	        	fromcode.setOnTouchListener(new View.OnTouchListener() {
	        		public boolean onTouch(View v, MotionEvent event) {
	        			keyboard.setVisibility(View.VISIBLE);
	        			// Returning false lets the touch also reach the EditText, so it still
	        			// takes focus and places the cursor.
	        			return false;
	        		}
	        	});
	        } else {
	        	keyboard.setVisibility(View.GONE);
	        	fromcode.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
	        			// The soft keyboard is toggled only after the list has been scrolled at
	        			// least once.
	        			if (firstIn) {
	        				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	        			}
	        		}
	        	});
	        }
	        
	 }
	   /**
	     * 返回键
	     */
	    @Override
	    public void onBackPressed() {
	        RedirectUtil.redirect(InventoryByLocationActivity.this, MainFuncActivity.class, true);
	    }
	    
	  //查询数据进行处理的handler【第一】
		private Handler handler_list = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 访问服务器后，菊花消失
				Tools.removeLoadingDialog(loadingDialog);

				switch (msg.what) {
					case 19:
			           
						// taskList is null before the first page arrives, and the adapter is then
						// built around the new list; after onRefresh empties it, the new page is
						// appended to the empty list.
						if (taskList == null) {// 第一次加载时
							// msg.obj is taken to be an ArrayList of InventoryTask, and it becomes
							// the backing list of the new adapter.
							taskList = (ArrayList<InventoryTask>) msg.obj;
							adapter = new InventoryByLocationAdapter(InventoryByLocationActivity.this,taskList);
							//将适配器adapter设置给listview
							listview.setAdapter(adapter);
						}else {// 刷新,加载更多时
			                // Appends the page to the list that the adapter already holds, so no
			                // new adapter is needed.
			                for (InventoryTask add_task : (ArrayList<InventoryTask>) msg.obj) {
			                	taskList.add(add_task);
			                }
			                adapter.notifyDataSetChanged();
						}
						// first = 0或15,30,45...
						if (taskList!=null) {
							// The list size becomes the next offset: after a first page of 15
							// tasks, first is 15 and onLoadMore asks for tasks from item 15 on.
							first = taskList.size();
						}
	           
						// 当加载出来的结果不足15条时此时listview不能够再次刷新
						if (first>=15) {
							onLoad(true);
						}else{
							onLoad(false);
						}
						// Clears and refocuses the barcode box so the next scan can go straight
						// in.
						fromcode.setText("");
				        Tools.getFocus(fromcode);
						break;
			      
					case 21:
						// Code 21 stops both list indicators and shows the server's text, leaving
						// the loaded tasks as they were.
						listview.stopRefresh();
						listview.stopLoadMore();
						ToastUtil.toastCenter(InventoryByLocationActivity.this, (String) msg.obj);
						break;
					case 3:
						listview.stopRefresh();
						listview.stopLoadMore();
						// A null obj means there is no server text, so a message asking the user
						// to check the network is shown instead.
						if (msg.obj == null) {
							ToastUtil.toastCenter(InventoryByLocationActivity.this, getString(R.string.checkTheNetworkConnection));
						}else {
							ToastUtil.toastCenter(InventoryByLocationActivity.this, msg.obj.toString());
						}
						break;

					case 25:
						// Code 25 only shows the server's text and does not touch the list or its
						// indicators.
						ToastUtil.toastCenter(InventoryByLocationActivity.this, msg.obj.toString());
						break;
					case 16:
						// Code 16 ends paging: the indicators stop and load-more is disabled.
						onLoad(false);
						ToastUtil.toastCenter(InventoryByLocationActivity.this, getString(R.string.all_loaded));
						break;
					default:
						break;
				}
			}
	   };
		   /**
	     * 查询任务名称的物品明细信息并跳转到预览页面【第三】
	     */
		private  Handler detailHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// 访问服务器后，菊花消失
	    		Tools.removeLoadingDialog(loadingDialog);

	    		switch (msg.what) {

	    		case 19:
	    			ToastUtil.toastCenter(InventoryByLocationActivity.this, getString(R.string.toast_find_success));
	                // msg.obj is taken to be a list of SoapObject, which AllInventoryTaskDate
	                // turns into a Taskdetail list.
	                List<SoapObject> objList = (List<SoapObject>)msg.obj;
	                AllInventoryTaskDate detail = new AllInventoryTaskDate();
	                taskDetailList_ = detail.getListTask(objList);
	                Taskdetail taskdetail_ = new Taskdetail();
	                //带值跳转到预览物品界面
	                Intent intent = new Intent(InventoryByLocationActivity.this, InventoryByLocation_previewActivity.class);
	        		Bundle bundle = new Bundle();
     	        	// The preview activity has to read the list under this same key.
     	        	bundle.putSerializable("taskdetailList", taskDetailList_);
	        		intent.putExtras(bundle);
	    			fromcode.setText("");
	    			// This activity stays on the back stack, unlike on the barcode path.
	    			startActivity(intent);
	    			break;

	    		case 3:
	    			if (msg.obj == null) {
	    				ToastUtil.toastCenter(InventoryByLocationActivity.this, getString(R.string.checkTheNetworkConnection));
	    			}else {
	    				ToastUtil.toastCenter(InventoryByLocationActivity.this, msg.obj.toString());
	    			}
	    			break;

	    		case 21:
	    			ToastUtil.toastCenter(InventoryByLocationActivity.this,  msg.obj.toString());
	    		break;

	    		default:
	    			break;
	    		}
	    	}
	    };
	    
	    /**
	     * 查询条码的物品明细信息并跳转到盘点页面【第二】
	     */
	  private  Handler handler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// 访问服务器后，菊花消失
	    		Tools.removeLoadingDialog(loadingDialog);

	    		switch (msg.what) {

	    		case 19:
	    			ToastUtil.toastCenter(InventoryByLocationActivity.this, getString(R.string.toast_find_success));
	    			taskdetailList = new ArrayList<Taskdetail>();
	    			RequestCbarcodebyBarcode_get server = new RequestCbarcodebyBarcode_get();
	    			// RequestCbarcodebyBarcode_get parses the raw reply in msg.obj into Taskdetail
	    			// entries.
	    			taskdetailList = server.getListTask(msg.obj);
	    			Bundle bundle = new Bundle();
     	        	// The counting activity has to read the list under the key taskdetailList_f.
     	        	bundle.putSerializable("taskdetailList_f", taskdetailList);
	    			Intent intent = new Intent(InventoryByLocationActivity.this, InventoryByLocation_mainActivity.class);
	    			intent.putExtras(bundle);
	    			fromcode.setText("");
	    			startActivity(intent);
	    			// finish() removes this screen from the back stack once the counting screen
	    			// has started.
	    			InventoryByLocationActivity.this.finish();
	    			break;

	    		case 21:
	    			ToastUtil.toastCenter(InventoryByLocationActivity.this, (String) msg.obj);
	    			break;
	    			
	    		case 3:
					if (msg.obj == null) {
						// On this path a null obj shows the ibl_1 text rather than the
						// network-check text.
						ToastUtil.toastCenter(InventoryByLocationActivity.this, getString(R.string.ibl_1));
					}else {
						ToastUtil.toastCenter(InventoryByLocationActivity.this, msg.obj.toString());
					}
					// After a failed lookup, the box is cleared and refocused so the user can scan
					// again.
					fromcode.setText("");
			        Tools.getFocus(fromcode);
					break;

	    		default:
	    			break;
	    		}
	    	}
	    };


		@Override
		public void onRefresh() {
			first = 0;
			// Emptying taskList makes the next message 19 fill it from scratch; first is reset so
			// the request starts at offset 0.
			if (taskList != null) {
				taskList.clear();
				// Tells the adapter at once, so the old rows disappear before the new first page
				// arrives.
				adapter.notifyDataSetChanged();
			}
			server.findInventoryTask(InventoryByLocationActivity.this, handler_list, 1,first,15, null);
		}



		@Override
		public void onLoadMore() {
			// first holds the number of tasks already loaded, so the next page starts right after
			// them.
			server.findInventoryTask(InventoryByLocationActivity.this, handler_list, 1,first,15, null);
		}
		
		
		private void onLoad(boolean Loadmore) {
			listview.stopRefresh();
			listview.stopLoadMore();
			// The pattern has a space on each side, and the time is shown in the list header as
			// the last refresh.
			SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss ");
			Date curDate = new Date(System.currentTimeMillis());
			// 记录刷新时间
			String str = formatter.format(curDate);
			listview.setRefreshTime(str);
			//布尔值true：listview可以再次滑动到最底下加载更多
			listview.setPullLoadEnable(Loadmore);
		}

}
