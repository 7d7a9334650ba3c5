/*
 * Shows the orders of one truck-packing task and starts either line picking or side picking for
 * them, or submits a wave print job. The order list `op_m` comes from a serialized intent extra or
 * from one of two server lookups whose replies reach `handle` or `handle_sendcode`. Either path
 * fills the list view and enables the next button. The next button turns `op_m` and the chosen
 * picking mode into a map of extras for `PackingXJActivity` or `PackingBJActivity`. Printing first
 * asks the server for the wave's print status on `isPrintedHandler`. It then posts a JSON command
 * on a worker thread, and the resulting code reaches `handler4PrintDialog`.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.JhoutstocksListAdapter;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Jhoutstocks;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.GetJhOutstockByIdServer;
import com.veltania.barandroid.server.GetOutstockByDisServer;
import com.veltania.barandroid.server.GetPrintStatusServer;
import com.veltania.barandroid.server.PackingOrderListServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every exit path, including back and a failed load, redirects to `PickUpTruckPackingActivity`
 * instead of finishing normally.
 */
public class TruckPackingOrderListActivity extends Activity {
	private RelativeLayout back_to;// 返回

	private ImageView xianjian;// 线拣
	private ImageView bianjian;// 边拣

	private ListView list_packing_order;// 拣货单列表
	private Button next_to;// 下一步按钮
	
	private Button print_to;// 批量打印按钮

	/**
	 * Orders currently listed; the list adapter, the next button and the print button all read it,
	 * and it stays null until a list has been loaded.
	 */
	private ArrayList<Jhoutstocks> op_m;

	/**
	 * Maps each order's dispatch code to its 1-based position as a string; the next button later
	 * reuses or replaces this map as the extras for the picking screen.
	 */
	private Map<String, Object> data_basket;// 数据篮子

	/**
	 * At most one of these is true; `next_to` refuses to continue while both are false.
	 */
	private boolean xj = false, bj = false;
	private String task_packing_name;
	private String templateid, warehouseid, waveid, staffid;// 批量打印相关参数	
	/**
	 * Written by `networkRequest` on the worker thread and then copied into the message for
	 * `handler4PrintDialog`.
	 */
	private int simpleCode;// 打印请求响应码
	private AlertDialog alertDialog;// 打印确认对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_truck_packing_order_list);

		// 添加Activity到容器中
		ExitApplication.getInstance().addActivity(this);

		initView();// 初始化控件

		initData();// 加载数据

		initMainBtns();// 初始化控件操作

		GetJhOutstockByIdServer server = new GetJhOutstockByIdServer();

		Intent intent = getIntent();

		// The list source is chosen in this order: a ready list in the intent, then a lookup by
		// task when `isTaskName` is "true", then a lookup by dispatch for any other `isTaskName`
		// value.
		if (intent.getSerializableExtra("Jhoutstocks") != null) {
			op_m = (ArrayList<Jhoutstocks>) intent
					.getSerializableExtra("Jhoutstocks");
			// 显示订单列表
			JhoutstocksListAdapter tp_adapter = new JhoutstocksListAdapter(this, op_m);
			list_packing_order.setAdapter(tp_adapter);

			// For orders with dispatch codes A, B and C this gives {A:"1", B:"2", C:"3"}; a
			// repeated code keeps only its last position.
			data_basket = new HashMap<String, Object>();

			for (int i = 1; i <= op_m.size(); i++) {
				data_basket.put(op_m.get(i - 1).getDispatchcode(), i + "");
			}

			// In this path `task_packing_name` stays null, and the null is later copied into the
			// extras.
			next_to.setEnabled(true);
		} else if (intent.getStringExtra("isTaskName") != null) {
			if (intent.getStringExtra("isTaskName").equals("true")) {
				if (intent.getStringExtra("task_packing_name") != null) {
					task_packing_name = intent
							.getStringExtra("task_packing_name");
					// The reply arrives on `handle`; if `task_packing_name` is absent, no request
					// is made and `next_to` stays disabled.
					server.findTesksOrder(this, handle, task_packing_name);
				}
			} else {
				if (intent.getStringExtra("task_packing_name") != null) {
					task_packing_name = intent
							.getStringExtra("task_packing_name");

					GetOutstockByDisServer getOutstockByDisServer = new GetOutstockByDisServer();

					// The two null arguments leave the other lookup filters unset, so only the
					// task name is sent; the reply arrives on `handle_sendcode`.
					getOutstockByDisServer.findTesksOrder(this, handle_sendcode,
							null, null, task_packing_name);
				}
			}
		} else {
			ToastUtil.toastCenter(this, getString(R.string.error_data1));
			// Without any usable extra there is nothing to show, so the screen goes straight back
			// to the task screen.
			onBackPressed();
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		back_to = (RelativeLayout) findViewById(R.id.back_to);

		xianjian = (ImageView) findViewById(R.id.xianjian);
		bianjian = (ImageView) findViewById(R.id.bianjian);

		list_packing_order = (ListView) findViewById(R.id.list_packing_order);

		next_to = (Button) findViewById(R.id.next_to);
		// Kept disabled until an order list is in place, so the next click never runs with a null
		// `op_m`.
		next_to.setEnabled(false);
		
		print_to = (Button) findViewById(R.id.print_to);
		print_to.setEnabled(false);
	}


	private void initData() {
		//根据打印配置设置批量打印按钮是否可用
		if(PrintConfigUtil.load2(TruckPackingOrderListActivity.this)){
			print_to.setBackgroundResource(R.drawable.corner_background_button_mian);
		}else{
			print_to.setBackgroundResource(R.drawable.corner_background_button_gray);
		}
		print_to.setEnabled(PrintConfigUtil.load2(TruckPackingOrderListActivity.this));
		//初始化拣货方式
		String pWay = getIntent().getStringExtra("packingWay");
		// A preset `packingWay` of "xj" or "bj" selects that mode. It also locks both mode icons,
		// and disabled views don't deliver clicks. Any other value leaves both modes unselected
		// and clickable.
		if (pWay != null && !pWay.equals("")) {
			if (pWay.equals("xj")) {
				xj = true;
				xianjian.setImageResource(R.drawable.select_all);
				bianjian.setImageResource(R.drawable.select_off);
				xianjian.setEnabled(false);
				bianjian.setEnabled(false);
				next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
			} else if (pWay.equals("bj")) {
				bj = true;
				xianjian.setImageResource(R.drawable.select_off);
				bianjian.setImageResource(R.drawable.select_all);
				xianjian.setEnabled(false);
				bianjian.setEnabled(false);
				next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
			}
		}
	}

	/**
	 * 初始化控件动作
	 */
	private void initMainBtns() {
		back_to.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				RedirectUtil.redirect(TruckPackingOrderListActivity.this,
						PickUpTruckPackingActivity.class, true);
			}
		});

		xianjian.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				// Choosing a mode clears the other one, and tapping the selected mode again
				// deselects it and greys the next button.
				if (!xj) {
					xianjian.setImageResource(R.drawable.select_all);
					bianjian.setImageResource(R.drawable.select_off);
					xj = true;
					bj = false;
					next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
				} else {
					xianjian.setImageResource(R.drawable.select_off);
					xj = false;
					next_to.setBackgroundResource(R.drawable.corner_background_button_gray);
				}
			}
		});

		bianjian.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				if (!bj) {
					bianjian.setImageResource(R.drawable.select_all);
					xianjian.setImageResource(R.drawable.select_off);
					bj = true;
					xj = false;
					next_to.setBackgroundResource(R.drawable.corner_background_button_mian);
				} else {
					bianjian.setImageResource(R.drawable.select_off);
					bj = false;
					next_to.setBackgroundResource(R.drawable.corner_background_button_gray);
				}
			}
		});

		next_to.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				
				String isTaskName = getIntent().getStringExtra("isTaskName");
				
				// Line picking starts from a new map, so the dispatch-code positions built at load
				// time are not passed on.
				if(xj){
					data_basket = new HashMap<String, Object>();

					data_basket.put("task_packing_name", task_packing_name);
					data_basket.put("from", "t");
					data_basket.put("isTaskName", isTaskName);

					String ids="";

					// For orders with ids 5 and 8 the result is
					// `<id><outstockid>5</outstockid><outstockid>8</outstockid></id>`; an empty
					// list gives `<id></id>`.
					for(Jhoutstocks jt:op_m){
						ids+="<outstockid>"+jt.getId()+"</outstockid>";
					}
					
					ids = "<id>"+ids+"</id>";

					data_basket.put("id", ids);						
					
					RedirectUtil.redirect(TruckPackingOrderListActivity.this,
							PackingXJActivity.class, data_basket, true);							
				}else if(bj){
					// Side picking adds to the existing map, so the dispatch-code-to-position
					// entries travel along with these keys.
					data_basket.put("task_packing_name", task_packing_name);
					data_basket.put("isTaskName", isTaskName);

					String ids="";

					for(Jhoutstocks jt:op_m){
						ids+="<outstockid>"+jt.getId()+"</outstockid>";
						// Each order overwrites `waveid`, so the last order's wave id is the one
						// sent, and no `waveid` key is added when the list is empty.
						data_basket.put("waveid", jt.getWaveinfoid());
					}
					
					ids = "<id>"+ids+"</id>";

					data_basket.put("from", "t");
					data_basket.put("id", ids);
					
					RedirectUtil.redirect(TruckPackingOrderListActivity.this,
							PackingBJActivity.class, data_basket, true);							
				}else{
					ToastUtil.toastCenter(TruckPackingOrderListActivity.this, getString(R.string.toast_select_packing_way));
				}
			}
		});
		
		print_to.setOnClickListener(new MultipleClickProcess() {
			
			@Override
			public void onLockClick(View v) {
				GetPrintStatusServer server = new GetPrintStatusServer();
				
				if (op_m == null) {
					return;
				}
				// The wave id of the first order is taken as the wave for the whole list and is
				// kept in the field for `networkRequest`.
				waveid = op_m.get(0).getWaveinfoid();
				server.getPrintStatusByWaveId(TruckPackingOrderListActivity.this,isPrintedHandler,waveid);
			}
		});
		
	}
	/**
	 * 获取卡车详情列表Handler
	 */
	private Handler handle = new MyHandler() {

		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			// A failed task lookup shows the server's message and leaves the screen.
			case 3:
				ToastUtil.toastCenter(TruckPackingOrderListActivity.this,
						msg.obj.toString());
				onBackPressed();
				break;
			case 19:
				PackingOrderListServer op_server = new PackingOrderListServer();
				// The parsed list is copied into a new `ArrayList` here, whereas `handle_sendcode`
				// keeps the list that `oPList` returns.
				op_m = new ArrayList<Jhoutstocks>(op_server.oPList(msg.obj));

				// 显示订单列表
				JhoutstocksListAdapter tp_adapter = new JhoutstocksListAdapter(TruckPackingOrderListActivity.this, op_m);
				list_packing_order.setAdapter(tp_adapter);

				data_basket = new HashMap<String, Object>();

				for (int i = 1; i <= op_m.size(); i++) {
					data_basket.put(op_m.get(i - 1).getDispatchcode(), i + "");
				}

				next_to.setEnabled(true);
				break;
			case 21:
				ToastUtil.toastCenter(TruckPackingOrderListActivity.this,
						(String) msg.obj);
				break;
			}
		}

	};

	private Handler handle_sendcode = new MyHandler() {

		@Override
		public void Message(Message msg) {
			switch (msg.what) {
			// Unlike `handle`, a failed dispatch lookup shows a fixed message and stays on this
			// screen with an empty list.
			case 3:
				ToastUtil.toastCenter(TruckPackingOrderListActivity.this,
						getString(R.string.not_taskpacking_order));			
				break;
			case 19:
				PackingOrderListServer op_server = new PackingOrderListServer();
				op_m = op_server.oPList(msg.obj);

				// 显示订单列表
				JhoutstocksListAdapter tp_adapter = new JhoutstocksListAdapter(TruckPackingOrderListActivity.this, op_m);
				list_packing_order.setAdapter(tp_adapter);

				data_basket = new HashMap<String, Object>();

				for (int i = 1; i <= op_m.size(); i++) {
					data_basket.put(op_m.get(i - 1).getDispatchcode(), i + "");
				}

				next_to.setEnabled(true);
				break;
			case 21:
				ToastUtil.toastCenter(TruckPackingOrderListActivity.this,
						(String) msg.obj);
				break;
			case 16:
				ToastUtil.toastCenter(TruckPackingOrderListActivity.this,
						(String) msg.obj);
				break;
			}
		}

	};
	
	private Handler isPrintedHandler = new MyHandler(){

		@Override
		public void Message(Message msg) {
			switch(msg.what){
			case 19:
				// A reply of "1" asks before printing again, a reply of "-1" prints at once, and
				// any other reply is shown as text.
				if(msg.obj.equals("1")){
					alertDialog = new AlertDialog.Builder(TruckPackingOrderListActivity.this).create();
					// The dialog is shown before its window content is replaced, because an
					// `AlertDialog` builds its own layout when first shown and would cover a view
					// set earlier.
					alertDialog.show();
					alertDialog.setCancelable(false);
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.goods_confirm);
					WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
					lp.alpha = 1.0f;      // 透明度
					lp.dimAmount = 0.4f;     // 黑暗度
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					window.setAttributes(lp);
					final Button submit = (Button) window.findViewById(R.id.submit);
					final Button submitCancel = (Button) window.findViewById(R.id.cancel);				
					TextView tvTip = (TextView)window.findViewById(R.id.tv_number);
					tvTip.setText("波次已打印或部分打印，是否重新提交？");
					submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getPrintingInfo();
							alertDialog.dismiss();
						}
					});
					submitCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
				}else if(msg.obj.equals("-1")){
					getPrintingInfo();
				}else{
					ToastUtil.toastCenter(TruckPackingOrderListActivity.this, String.valueOf(msg.obj));
				}
				break;
			case 3:
				ToastUtil.toastCenter(TruckPackingOrderListActivity.this, String.valueOf(msg.obj));
				break;
			}
		}
		
	};
	/**
	 * 批量打印请求
	 */
	private void getPrintingInfo() {
		// The HTTP call runs off the main thread because Android rejects network access on the UI
		// thread.
		new Thread(){
			@Override
			public void run() {
				networkRequest();//发送请求
				Message msg = new Message();
				// simpleCode is only set by networkRequest: 1 on HTTP 200, 0 on any other status.
				// It is reset to 0 before each request, so an exception before that reports a
				// failure.
				msg.what = simpleCode;
				handler4PrintDialog.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 打印对话框,用于接收服务器返回的响应码
	 */
	private Handler handler4PrintDialog = new MyHandler(){

		@Override
		public void Message(Message msg) {
			// Code 1 means the printer host answered with HTTP 200. Any other code opens a retry
			// dialog.
			if(msg.what==1){
				System.out.println("打印正常,msg.what为"+msg.what);
				System.out.println("打印正常，simpleCode为"+simpleCode);
				ToastUtil.toastCenter(TruckPackingOrderListActivity.this, "已提交至待打印列表，请核实打印状态和数量", 2 * 1000);
			}else{
				System.out.println("打印异常,msg.what为"+msg.what);
				System.out.println("打印异常，simpleCode为"+simpleCode);
				
				alertDialog = new AlertDialog.Builder(TruckPackingOrderListActivity.this).create();
				alertDialog.show();
				alertDialog.setCancelable(false);
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.goods_confirm);
				WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
				lp.alpha = 1.0f;      // 透明度
				lp.dimAmount = 0.4f;     // 黑暗度
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(lp);
				Button submit = (Button) window.findViewById(R.id.submit);
				Button submitCancel = (Button) window.findViewById(R.id.cancel);				
				TextView tvTip = (TextView)window.findViewById(R.id.tv_number);
				tvTip.setText("打印失败，是否重新发送？");
				// Confirming starts another full request, so repeated failures can loop through
				// this dialog as often as the user retries.
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getPrintingInfo();
						alertDialog.dismiss();
					}
				});
				submitCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
		}	
	};
	
	
	/**
	 * 批量打印请求
	 */
	private void networkRequest(){
		// Resetting first means a reply from an earlier attempt can't be reported for this one.
		simpleCode = 0;
		try{
			String HOST = PrintConfigUtil.loadSocket(this);
			String urlString = "http://"+HOST+"/wifiprintcomond";
			System.out.println("当前的url为"+urlString);
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(3 * 1000);
			connection.setReadTimeout(3 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json"); 
			// The connection is opened before the print settings are read and the body is written;
			// the body is still sent because it is written afterwards through the output stream.
			connection.connect();
			
			templateid = PrintConfigUtil.loadConfigID(this);
			staffid = PrintConfigUtil.loadStaffID(this);
			warehouseid = PrintConfigUtil.loadWareHouseID(this);
			// With template T, wave W, staff S and warehouse H this gives
			// `{"templateid":"T","waveinfoid":"W","type":"wave","staffid":"S","warehouseid":"H"}`.
			String body = "{\"templateid\":"+"\""+templateid+"\""+","+"\"waveinfoid\":"+"\""+waveid+"\""+","+"\"type\":"+"\"wave\""+","+"\"staffid\":"+"\""
							+staffid+"\""+","+"\"warehouseid\":"+"\""+warehouseid+"\"}";
			System.out.println("打印请求体"+body.toString());
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));

			//写入请求体
			writer.write(body);
			//关闭输出流
			writer.close();
			// Any exception in this block (host unreachable, 3 s connect or read timeout, non-JSON
			// reply in streamToJson) is only printed; simpleCode keeps the value set so far and the
			// handler still receives a message.
			int responseCode = connection.getResponseCode();
			
			System.out.println("响应状态码为:"+responseCode);
			
			// Only status 200 counts as success; the reply body is parsed just for the log.
			if(responseCode==200){
				simpleCode=1;
				//获取返回的数据 
				InputStream inputStream = connection
						.getInputStream();
				Log.i("json", streamToJson(inputStream).toString());
			}else{
				simpleCode = 0;
			}
			
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}  		
	}
	/**
	 * 将服务器返回的响应流转换为Json数据 
	 */
	private JSONObject streamToJson(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		StringBuilder builder = new StringBuilder();
		String temp = null;
		// Lines are joined without their line breaks, which is harmless for JSON whose breaks fall
		// only between tokens.
		while ((temp = reader.readLine()) != null) {
			builder.append(temp);
		}
		// A reply that isn't a single JSON object throws here.
		JSONObject json = new JSONObject(builder.toString().trim());
		return json;
	}	
	@Override
	public void onBackPressed() {
		// Back always returns to the task screen rather than the previous activity on the stack.
		RedirectUtil.redirect(this, PickUpTruckPackingActivity.class,
				true);
	}
}
