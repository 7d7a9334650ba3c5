/*
 * Shows the next two pending barcodes of an inventory task and takes scanned location codes for
 * it. onCreate binds the views, reads the task name and any first barcode and progress from the
 * Intent, and requests up to 15 barcode entries. handle_barcodedetail passes that reply to
 * creatBarcode, which fills the first and next fields, and refresh_barcode copies them to the
 * screen. Pressing Enter in barcode_edit sends the scanned code to the task detail request.
 * handle_all then opens InventoryTaskDetailActivity with the returned list, offers to add the
 * location through addLocation, or shows the error and clears the input. Both handlers dismiss the
 * shared alertDialog, so each request is paired with a fresh loading dialog.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.TaskBarcodeinfo;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.RequestInventoryTaskBarcodeDetail;
import com.veltania.barandroid.server.RequestInventoryTaskDetailServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 单个号码盘点任务列表模块
 */
public class AllInventoryTaskDetailsActivity extends Activity{
	
	private RelativeLayout back_to,previewlist;
	/**
	 * alertDialog is the loading dialog of the request in flight and is dismissed by whichever
	 * handler gets the reply; addLocationDialog is the prompt built by addLocation.
	 */
	private AlertDialog alertDialog ,addLocationDialog;
	private RequestInventoryTaskBarcodeDetail task_barcod_detail;
	/**
	 * The current and the following pending barcode, and the progress text of the current one;
	 * null means not known yet, and refresh_barcode then leaves the matching view unchanged.
	 */
	private String barcodetask_next=null,barcodetask_first=null,progress_first=null;;
	private String taskname;
	/**
	 * Passed as the fourth argument of each findInventoryTask call, next to the count 15; no code
	 * here changes it, so a repeated query uses the same arguments.
	 */
	private int first=0;
	private LinearLayout mainLayout;
	private KeyboardView keyboard;
	private TextView first_barcode,next_barcode,progress;
	private ArrayList<Taskdetail> taskdetail;
	private EditText barcode_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_inventory_task_details);
		ExitApplication.getInstance().addActivity(this);
		initView();
		initData();
		initMainBtns();
		// Runs 200 ms after onCreate on the main thread, clearing the scan field and giving it
		// focus so the first scan lands there.
		new Handler().postDelayed(new Runnable() {           
		    public void run() {            	
		    	barcode_edit.setText("");
		    	barcode_edit.setFocusable(true);
		    	barcode_edit.setFocusableInTouchMode(true);
		    	barcode_edit.requestFocus();
		    }
		}, 200);
	}

	/**读取任务参数并加载条码*/
	private void initData() {
		Intent intent_ = getIntent();
		// The first barcode and progress are read from the Intent only when a task name is also
		// present; creatBarcode then keeps them and only looks for a next pending code that
		// differs from that first one.
		if(intent_.getStringExtra("taskname")!=null){
			barcodetask_first=intent_.getStringExtra("barcodetask_first");
			progress_first=intent_.getStringExtra("progress");
		}
		taskname = intent_.getStringExtra("taskname");
		task_barcod_detail=new RequestInventoryTaskBarcodeDetail();
		// The reply goes to handle_barcodedetail, which dismisses the loading dialog created on
		// the next line when the reply arrives.
		task_barcod_detail.findInventoryTask(AllInventoryTaskDetailsActivity.this, handle_barcodedetail,taskname,first,15,null,false);
		alertDialog= Loading.alertDialogCenter(AllInventoryTaskDetailsActivity.this);
		// Shows any values taken from the Intent at once, before the barcode reply arrives.
		refresh_barcode();
	}


	/**
	 * 主功能按钮设置点击事件
	 */
	private void initMainBtns() {
		// The back button and the system back key (onBackPressed) both return to
		// InventoryTaskListActivity through RedirectUtil.
		back_to.setOnClickListener(new MultipleClickProcess(){  
		      public void onLockClick(View v){ 
		    	  RedirectUtil.redirect(AllInventoryTaskDetailsActivity.this, InventoryTaskListActivity.class, true);
		      }
	    });
		previewlist.setOnClickListener(new MultipleClickProcess(){  
			 public void onLockClick(View v){
				 // Only the task name is handed to the preview screen.
				 Map<String, Object> data = new HashMap<String, Object>();
				 data.put("taskname", taskname);
				 RedirectUtil.redirect(AllInventoryTaskDetailsActivity.this, InventoryTaskBarcodePreviewActivity.class, data, true);
		      }
	    });
		// Tapping the background hides both the system soft keyboard and the custom KeyboardView.
		mainLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.setVisibility(View.GONE);
			}
		});
	    // With Constants.slipButtonStatus set, touching the input shows the custom keyboard, and
	    // returning false lets the EditText still handle the touch itself; otherwise the custom
	    // keyboard stays hidden.
	    if(Constants.slipButtonStatus){
	    	barcode_edit.setOnTouchListener(new OnTouchListener() {		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboard.setVisibility(View.VISIBLE);
					return false;
				}
			});
	    }else{
	    	keyboard.setVisibility(View.GONE);
	    }
	}
	
	@Override
	public void onBackPressed() {
		RedirectUtil.redirect(AllInventoryTaskDetailsActivity.this, InventoryTaskListActivity.class, true);
	}
	
	
	private void initView() {
		back_to=(RelativeLayout) findViewById(R.id.back_to);
		barcode_edit=(EditText) findViewById(R.id.barcode_edit);
		// The Enter handler is attached here, so scanning works once initView has run.
		barcode_edit.setOnKeyListener(onKey);
		keyboard=(KeyboardView) findViewById(R.id.keyboard);
		mainLayout=(LinearLayout) findViewById(R.id.mainLayout);
		previewlist=(RelativeLayout) findViewById(R.id.previewlist);
		first_barcode=(TextView) findViewById(R.id.barcode);
		progress=(TextView) findViewById(R.id.progress);
		next_barcode=(TextView) findViewById(R.id.next_barcode);
	}

/**
 * 更新前后两个条码的方法
 */
	   private boolean creatBarcode(ArrayList<TaskBarcodeinfo> list) {
		// Walks the list in order and skips finished entries. The first pending code becomes
		// barcodetask_first, with progress written as worknum/totalnum. The next pending code that
		// differs from it becomes barcodetask_next and ends the loop. For example, with A
		// finished, B pending at 3 of 10, B again, then C pending, first is B, progress is 3/10
		// and next is C. Values already set are kept, so a first code from the Intent keeps its
		// Intent progress.
		for (TaskBarcodeinfo bar_detail : list) {
			if(!bar_detail.isFinash())
				if(barcodetask_first==null){
					barcodetask_first=bar_detail.getBarcode();
					progress_first=bar_detail.getWorknum()+"/"+bar_detail.getTotalnum();
				}else if(barcodetask_next==null&&!bar_detail.getBarcode().equals(barcodetask_first)){
					barcodetask_next=bar_detail.getBarcode();
					break;
		}
		}
		// True only when both codes are known; handle_barcodedetail uses false to decide on
		// another query.
		if(barcodetask_first!=null&&barcodetask_next!=null)
			return true;
		else
			return false;
	}

		/**
		 * 刷新前后两个条码的方法
		 */
		private void refresh_barcode() {
			// The views are looked up again although initView already bound them; text is set only
			// for non-null values, so a null value leaves the previous text on screen.
			first_barcode=(TextView) findViewById(R.id.barcode);
			progress=(TextView) findViewById(R.id.progress);
			next_barcode=(TextView) findViewById(R.id.next_barcode);
			if(barcodetask_first!=null)
				first_barcode.setText(barcodetask_first);
			if(barcodetask_next!=null)
		    next_barcode.setText(barcodetask_next);
			if(progress_first!=null)
				progress.setText(progress_first);
		}
		
		private void addLocation(String result){
			// Prompts to add the scanned location, with result as the message text built by
			// handle_all.
			addLocationDialog = new AlertDialog.Builder(AllInventoryTaskDetailsActivity.this).create();
			addLocationDialog.setView(new EditText(this));
			// Not cancelable, so the user must press one of the two buttons, and each of them
			// clears and refocuses the input.
			addLocationDialog.setCancelable(false);
			addLocationDialog.show();
			// The window content is replaced only after show(), because the AlertDialog builds its
			// own layout when first shown and would otherwise overwrite this one.
			Window window = addLocationDialog.getWindow();
			/**重写AlertDialog的布局*/
			window.setContentView(R.layout.unpositiondialog);
			Button submit=(Button) window.findViewById(R.id.submit);
			Button cancel=(Button) window.findViewById(R.id.cancel);
			submit.setText(R.string.add);
			TextView content=(TextView) window.findViewById(R.id.content);
			content.setText(result);
			/**添加按钮点击事件*/
			submit.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					addLocationDialog.dismiss();
					Intent intent=new Intent(AllInventoryTaskDetailsActivity.this,AllInventoryTaskNewLocationActivity.class);
					intent.putExtra("taskname", taskname);
					// The scanned text is read into the Intent before the next line clears the
					// field; swapping the two lines would send an empty location.
					intent.putExtra("locationInfo", barcode_edit.getText().toString());
					barcode_edit.setText("");
					barcode_edit.setFocusable(true);
					barcode_edit.setFocusableInTouchMode(true);
					barcode_edit.requestFocus();
					startActivity(intent);
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
			   addLocationDialog.dismiss();
			   barcode_edit.setText("");
			   barcode_edit.setFocusable(true);
			   barcode_edit.setFocusableInTouchMode(true);
			   barcode_edit.requestFocus();
				}
			});
		}
		
		/**
		 * Handles the reply to the Enter-key detail request: what 19 is success, 21 and 3 carry a
		 * message, and arg1 202 on a what 3 reply is the case where addLocation offers to add the
		 * scanned code.
		 */
		private Handler handle_all=new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Dismisses the loading dialog shown by onKey before any case is handled.
				alertDialog.dismiss();
				switch (msg.what) {
				case 19://成功
					// The list is passed on as a Serializable extra, and this screen finishes, so
					// going back from the detail screen does not come here.
					ArrayList<Taskdetail> taskdetail=new ArrayList<Taskdetail>();
					taskdetail=(ArrayList<Taskdetail>) msg.obj;
			    	Bundle bundle = new Bundle();
			    	bundle.putSerializable("taskdetailList",  taskdetail);
					Intent intent= new Intent(AllInventoryTaskDetailsActivity.this,InventoryTaskDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);	
					finish();
					break;
				case 21:
					ToastUtil.toastCenter(AllInventoryTaskDetailsActivity.this,(String)msg.obj);
					// After the toast, the input is cleared and refocused 200 ms later, the same
					// delay as in onCreate, ready for the next scan.
					new Handler().postDelayed(new Runnable() {           
					    public void run() {            	
					    	barcode_edit.setText("");
					    	barcode_edit.setFocusable(true);
					    	barcode_edit.setFocusableInTouchMode(true);
					    	barcode_edit.requestFocus();
					    }
					}, 200);
					
					break;
				
				case 3:
					// Read before anything clears the field, so the prompt names the code that was
					// just scanned.
					String result=barcode_edit.getText().toString();
					System.out.println("结果为："+msg.arg1+"\t"+(String)msg.obj);
					// Only arg1 202 opens the add prompt and keeps the input text until a button
					// is pressed; any other code shows msg.obj and clears the input.
					if (msg.arg1==202){
						addLocation(AllInventoryTaskDetailsActivity.this.getString(R.string.whitem) + result
								+ AllInventoryTaskDetailsActivity.this.getString(R.string.is_add_whitem));
					}else{
						ToastUtil.toastCenter(AllInventoryTaskDetailsActivity.this,(String)msg.obj);
								new Handler().postDelayed(new Runnable() {           
								    public void run() {            	
								    	barcode_edit.setText("");
								    	barcode_edit.setFocusable(true);
								    	barcode_edit.setFocusableInTouchMode(true);
								    	barcode_edit.requestFocus();
								    }
								}, 200);
					
							}
					break;
				}
			}
		};
		
		
		
		/**
		 * Handles barcode list replies: 19 carries the list, 16 means no more data, and 3 and 21
		 * carry an error text.
		 */
		private Handler handle_barcodedetail = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				alertDialog.dismiss();
				switch (msg.what) {
				case 19:
					ArrayList<TaskBarcodeinfo> taskd_barcode_etail = new ArrayList<TaskBarcodeinfo>();
					taskd_barcode_etail = (ArrayList<TaskBarcodeinfo>) msg.obj;
					// A new query is sent only if the list is non-null, creatBarcode found no
					// pair, and more than 15 entries came back; because && stops early,
					// creatBarcode is never called on a null list.
					if (taskd_barcode_etail != null
							&& !creatBarcode(taskd_barcode_etail)
							&& taskd_barcode_etail.size() > 15) {
						task_barcod_detail
								.findInventoryTask(
										AllInventoryTaskDetailsActivity.this,
										handle_barcodedetail, taskname, first, 15,
										null, false);// 正常查询
					}
					// Runs on every case 19 path, so whatever creatBarcode found is shown even
					// while a new query is pending.
					refresh_barcode();
					break;
				case 3:
					ToastUtil.toastCenter(AllInventoryTaskDetailsActivity.this,msg.obj.toString());
				break;
				case 21:
					ToastUtil.toastCenter(AllInventoryTaskDetailsActivity.this,
							(String) msg.obj);
					break;
				case 16:// 无数据
					ToastUtil.toastCenter(AllInventoryTaskDetailsActivity.this,
							AllInventoryTaskDetailsActivity.this.getString(R.string.all_loaded));
					break;
				}
			}
		};
		
		OnKeyListener onKey=new OnKeyListener() {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the Enter key-down event, so one press sends one request; returning
				// false leaves the event to the EditText as well.
				if(keyCode== KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					// Empty input only shows a hint and sends nothing.
					if(barcode_edit.getText()==null||barcode_edit.getText().toString().equals(""))
						//提示不能为空
						ToastUtil.toastCenter(AllInventoryTaskDetailsActivity.this, AllInventoryTaskDetailsActivity.this.getString(R.string.enter_the_location));
					else{
						String barcode_e=barcode_edit.getText().toString();
						RequestInventoryTaskDetailServer rq_task_server=new RequestInventoryTaskDetailServer();
						// The reply goes to handle_all, and the new loading dialog on the next
						// line replaces the reference in alertDialog, which handle_all dismisses.
						rq_task_server.getInventoryTaskDetail(AllInventoryTaskDetailsActivity.this,handle_all, barcode_e,null,taskname, null, 1);
						alertDialog=Loading.alertDialogCenter(AllInventoryTaskDetailsActivity.this);
						}
				}
				return false;
			}
		};
		
}
