/*
 * Shows the detail rows loaded from a server for a code kept in shared preferences, and lets the
 * user pick one row, edit its amount and then submit the whole set. onCreate wires the views,
 * starts the detail request and asks the server whether the search-type selector should be shown.
 * Replies come back through three handlers that each first dismiss the shared loading dialog held
 * in alertDialog. Row selection is shared state between the list adapter, the scan box and the
 * edit button: item_i holds the one selected index and group_selected holds a flag per row of
 * instocks_m. A successful submit clears the stored preference keys and moves to the customer
 * selection screen.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MarqueeTextView;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.ClearEditText;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.InstockDetail;
import com.veltania.barandroid.model.Instocks;
import com.veltania.barandroid.server.GetWDSHInstockDetailServer;
import com.veltania.barandroid.server.GoodsListServer;
import com.veltania.barandroid.server.WdshEditNumServer;
import com.veltania.barandroid.server.WdshGenerateInstockServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 没有入库单管理页面预览页面
 * 
 */
public class NoInstockReceivePreviewActivity extends Activity implements OnClickListener{
	
	private RelativeLayout back_to;
	private Button edit;
	private Button next;
	private TextView select_type;
	private ClearEditText receiptcode_edit;
	private SpinnerSelect select;
	/**
	 * Choices for the search-type dropdown, built on the first tap of select_type and reused after
	 * that.
	 */
	private List<String> lists;
	private ListView expandableListViewInstock;
	/**
	 * Rows shown in the list; it is replaced by the list from each successful detail reply, and
	 * every index in item_i and group_selected points into it.
	 */
	private ArrayList<InstockDetail> instocks_m;
	private Instocks instocks;
	private Adapter instocks_adapter;
	/**
	 * Loading dialog that is reassigned before each server request and dismissed at the start of
	 * every handler.
	 */
	private AlertDialog alertDialog;
	private AlertDialog alertDialogEdit;
	private TextView refresh;
	private GoodsListServer serverXf;
	private GetWDSHInstockDetailServer serverFindInstocks;
	/**
	 * Code read from preferences in initData; when it is empty, no detail request is made and both
	 * actions are switched off.
	 */
	private String fromcode;
	
	/**
	 * -1 means no row is selected; otherwise it is the index into instocks_m of the single
	 * selected row.
	 */
	int item_i=-1;//选择的位置
	/**
	 * True only when the selector reply was "1"; it makes select_type visible and switches the
	 * scan search over to industryattr1.
	 */
	private boolean nowStatus;
	/**
	 * One flag per row of instocks_m, reallocated to the list size on each successful load, with
	 * at most one flag set at a time.
	 */
	private boolean[] group_selected;
	private boolean open = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_instock_receive_preview);
		
		// initView has to run before initData because initData may disable the next and edit
		// buttons, and initData creates serverXf, which initMainBtns uses.
		initView();
		initData();
		
		initMainBtns();
	}
	
	private void initMainBtns() {
		// The request is keyed by the client id stored by the customer selection screen; a failure
		// is ignored, so select_type keeps its layout visibility.
		serverXf.getXiefu(LoginSetInfoUtil.getSharedP(this, "NoInstockReceiveSelectUserActivity/clientId"), 
				new AbSoapListener() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.i("test", content);
						// Only the "rc" code of "0000" counts as success; for any other code,
						// nowStatus stays false and the view is not changed.
						String pullInfo = commonPullXml.pullInfo(content).get("rc");
						if("0000".equals(pullInfo) ){
							String pullXiefu = serverXf.pullXiefu(content);
							nowStatus = "1".equals(pullXiefu);
							select_type.setVisibility(nowStatus ? View.VISIBLE : View.GONE);
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {}
				});		
	}
		
	private void initView() {
		back_to = (RelativeLayout)findViewById(R.id.back_to);
		back_to.setOnClickListener(this);
		select_type = (TextView)findViewById(R.id.select_type);
		select_type.setOnClickListener(this);
		refresh = (TextView)findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		receiptcode_edit = (ClearEditText)findViewById(R.id.receiptcode_edit);
		receiptcode_edit.setOnClickListener(this);
		expandableListViewInstock=(ListView)findViewById(R.id.expandableListViewInstock);
		edit = (Button)findViewById(R.id.edit);
		edit.setOnClickListener(this);
		next = (Button)findViewById(R.id.next);
		next.setOnClickListener(this);
	}
	
	private void initData() {
		instocks_m = new ArrayList<>();
		serverFindInstocks = new GetWDSHInstockDetailServer();
		serverXf = new GoodsListServer(NoInstockReceivePreviewActivity.this);
//		获取fromcode
		fromcode = LoginSetInfoUtil.getSharedP(this,"NoInstockReceive/fromcode");
		if (!TextUtils.isEmpty(fromcode)){
			alertDialog = Loading.alertDialogCenter(NoInstockReceivePreviewActivity.this);
			serverFindInstocks.getwdshInstockDetail(this, handleFindInstocks, fromcode);
		}else{
			// With no code there is nothing to submit or edit, so both buttons stop taking clicks
			// and next is greyed out.
			next.setClickable(false);
			edit.setClickable(false);
			next.setBackgroundResource(R.drawable.corner_background_button_gray);
			ToastUtil.toastCenter(this, "未生成入库单！");
		}
		
	}
	
	/**
	 * Handles the detail reply: 19 carries the row list, 21 carries a message to show, 3 carries
	 * an optional message (null means the network-check text), and 25 shows the no-data text.
	 * Every case other than 19 hides the list and shows the refresh link.
	 */
	private Handler handleFindInstocks = new MyHandler(){
		@Override
		public void Message(Message msg) {
			alertDialog.dismiss();
			switch (msg.what) {
			case 19:
				instocks_m = new ArrayList<InstockDetail>();
				 @SuppressWarnings("unchecked")
					ArrayList<InstockDetail>in = (ArrayList<InstockDetail> ) msg.obj;
				instocks_m = in;
				instocks_adapter = new Adapter(NoInstockReceivePreviewActivity.this, instocks_m);
				expandableListViewInstock.setAdapter(instocks_adapter);
				expandableListViewInstock.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				// The flags array has to match the new list size because getView reads
				// group_selected[p] for every position drawn.
				group_selected =new boolean[instocks_m.size()];//为每行设置变量
				for(int i=0;i<instocks_m.size();i++){//初始化选择值
					group_selected[i]=false;
				}
				break;
			case 21:
				expandableListViewInstock.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, msg.obj.toString());
				break;
			case 3:
				expandableListViewInstock.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				if(msg.obj==null){
					ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.checkTheNetworkConnection));
				}else{
					ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, msg.obj.toString());
				}
				break;
			case 25:
				expandableListViewInstock.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.hasNoInstock));
				break;
			}
		}
	};
	
	/**
	 * Draws each row with its barcode, name, amount and three extra attributes, plus a select
	 * toggle that keeps the single selection in item_i and group_selected.
	 */
	class Adapter extends BaseAdapter {
		private ArrayList<InstockDetail> list_tasks;
		private LayoutInflater minflater;
		private Context context;
		
		public Adapter(Context context,ArrayList<InstockDetail> list) {
			this.context=context;
			this.list_tasks = list;
			minflater = LayoutInflater.from(context);// 获得填充器
		}
		@Override
		public int getCount() {
			return list_tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return list_tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {
			final int gp=p;
			InstockDetail task = list_tasks.get(p);
			View view;
			// Views are recycled, so each field below is set again for every position and nothing
			// is left over from the previous row.
			if (convertView != null) {
				view = convertView;
			} else {
				view = minflater.inflate(R.layout.no_instock_preview, null);
			}
			ImageView f_select = (ImageView) view.findViewById(R.id.f_select);
			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
			TextView amount = (TextView) view.findViewById(R.id.amount);
			ImageView f_itemimage= (ImageView) view.findViewById(R.id.f_itemimage);
			MarqueeTextView industryattr1 = (MarqueeTextView) view.findViewById(R.id.industryattr1);
			TextView industryattr2 = (TextView) view.findViewById(R.id.industryattr2);
			TextView industryattr3 = (TextView) view.findViewById(R.id.industryattr3);
			LinearLayout item_c=(LinearLayout)view.findViewById(R.id.item_c);
			LinearLayout item_f=(LinearLayout)view.findViewById(R.id.item_f);
			
			cbarcode.setText(task.getCbarcode());
			goodsname.setText(task.getGname());
			amount.setText(task.getAmount());
//			右边细中信息判断是否为null
			if(task.getIndustryattr1().equals("null")||task.getIndustryattr1().isEmpty()){
				industryattr1.setText("");
			}else{
				industryattr1.setText(task.getIndustryattr1());
			}
			if(task.getIndustryattr2().equals("null")||task.getIndustryattr2().isEmpty()){
				industryattr2.setText("");
			}else{
				industryattr2.setText(task.getIndustryattr2());
			}
			if(task.getIndustryattr3().equals("null")||task.getIndustryattr3().isEmpty()){
				industryattr3.setText("");
			}else{
				industryattr3.setText(task.getIndustryattr3());
			}
			
			final LinearLayout view_c=item_c;
			// Tapping the header shows or hides the detail part of this view, and
			// notifyDataSetChanged redraws it so that the arrow and background below follow the
			// new state.
			item_f.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					view_c.setVisibility(view_c.getVisibility()==View.VISIBLE?
							View.GONE:View.VISIBLE);	
					notifyDataSetChanged();	
				}
			});
			
			// The expanded state is read from the view itself and not from the data row, so the
			// arrow and background follow whatever visibility item_c has at this moment.
			if(item_c.getVisibility()==View.VISIBLE){
				f_itemimage.setBackgroundResource(R.drawable.arrow_up);
				view.setBackgroundColor(Color.parseColor("#EFEFEF"));
			
			}else{
				f_itemimage.setBackgroundResource(R.drawable.arrow_down);
				view.setBackgroundColor(Color.parseColor("#ffffff"));
			}
//			选中单个
			if(group_selected[p]==true){
				f_select.setBackgroundResource(R.drawable.select_on);
			}else{
				f_select.setBackgroundResource(R.drawable.select_off);
			}
			f_select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.println("进来了");
					// Tapping the selected row clears the selection and disables edit. Tapping
					// another row moves the selection, e.g. with item_i=2, a tap on row 5 sets
					// group_selected[2]=false, group_selected[5]=true and item_i=5.
					if(gp==item_i){
						group_selected[gp]=false;
						edit.setBackgroundResource(R.drawable.corner_background_button_gray);
						edit.setEnabled(false);
						item_i=-1;
					}else{	
						edit.setEnabled(true);
						group_selected[gp]=true;
						if( item_i!=-1){
							group_selected[item_i]=false;
						}
						item_i=gp;
						edit.setBackgroundResource(R.drawable.corner_background_button_mian);
					}
					instocks_adapter.notifyDataSetChanged();//刷新适配器
				}
			});
			
			return view;
		}
	}
	
//	按钮单击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
// 返回按钮
		case R.id.back_to:
			onBackPressed();
			break;
 //自选条件
		case R.id.select_type:
			// The dropdown offers two choices, goods barcode and goods number; the popup is as
			// wide as twice the tapped view and is made only once.
			if (lists==null) {
				lists=new ArrayList<>();
				lists.add(getString(R.string.goodsbarcode));
				lists.add(getString(R.string.goodsNo));
			}
			final TextView textView=(TextView) v;
			if (select==null) {
				select = new SpinnerSelect(NoInstockReceivePreviewActivity.this, v.getWidth()*2, lists,new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen label becomes the scan box hint after the inputOrScan prefix,
						// and select_type shows only the label's last two characters, e.g. a
						// 6-character label gives substring(4,6).
						StringBuilder builder =new StringBuilder(getString(R.string.inputOrScan));
						String text = ((TextView) v).getText().toString().trim();
						builder.append(text);
						receiptcode_edit.setHint(builder);
						textView.setText(text.substring(text.length()-2,text.length()));
						
						select.dismiss();
					}
				});
				select.showAsDropDown(select_type);
			}else{
				select.showAsDropDown(select_type);
			}
			break;
			
// 编辑
		case R.id.edit:
			// Edit needs a selected row. A row whose inserial is the string "true" shows the
			// nirp_1 message and no dialog is opened.
			if(item_i!=-1){
				String inserial =instocks_m.get(item_i).getInserial();
				if(!TextUtils.isEmpty(inserial) && inserial.equals("true")){
					ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.nirp_1));
				}else{
				editDialog(instocks_m.get(item_i));
				}
			}
			break;
// 下一步
		case R.id.next:
			alertDialog = Loading.alertDialogCenter(NoInstockReceivePreviewActivity.this);	
			WdshGenerateInstockServer serverGenerateInstock = new WdshGenerateInstockServer();
			// Submits using the id stored under NoInstockReceive/instockid, not fromcode; the
			// reply goes to handleGenerateInstock.
			serverGenerateInstock.wdshGenerateInstock(this, handleGenerateInstock, 
					LoginSetInfoUtil.getSharedP(this, "NoInstockReceive/instockid"));
			break;
//		输入框
		case R.id.receiptcode_edit:
			// Tapping the scan box runs the search on its current text. An empty list shows
			// createInstockFailed, and empty input does nothing.
			if(instocks_m.isEmpty()){
				ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.createInstockFailed));
			}else{
				String cbarcode = receiptcode_edit.getText().toString();
				boolean have = false;
				if(!TextUtils.isEmpty(cbarcode)){
					outer:for(int i=0;i<instocks_m.size();i++ ){
						String cbarcodein="";
						// When the selector is shown and its text is not the barcode label, the
						// input must equal industryattr1 exactly. Otherwise it is compared with
						// each comma-separated part of cbarcode, e.g. "A1,A2" matches an input of
						// "A2".
						if(nowStatus && !select_type.getText().toString().equals(getString(R.string.nirp_barcode))){
							cbarcodein=instocks_m.get(i).getIndustryattr1();
							// Rows with no industryattr1 are skipped in both modes, even in
							// barcode mode, which compares only cbarcode.
							if(cbarcodein==null){
								continue;
							}
							//判断获取到的条码号是否匹配货品条码(国际码)
							if(instocks_m.get(i).getIndustryattr1().equals(cbarcode) ){
								have = true;
								//给可以点击的按钮， 
								edit.setEnabled(true);
								if(item_i!=-1){									
									// The match follows the same single-selection rule as tapping:
									// the old flag is cleared before the new row is flagged.
									group_selected[item_i]=false;//只能存在一行被选择
								}
								group_selected[i]=true;
								item_i=i;
								//更改按钮状态
								edit.setBackgroundResource(R.drawable.corner_background_button_mian);
								//让选中的条目滚动到第一行 
								expandableListViewInstock.setSelection(i); 
								// setSelection jumps to the row and smoothScrollToPosition then
								// animates the scroll to it.
								expandableListViewInstock.smoothScrollToPosition(i);
								//重新设置
								instocks_adapter.notifyDataSetChanged();   
									//清空输入框
								receiptcode_edit.setText("");
									//跳出循环
								break outer;
							}
						}else{
							cbarcodein=instocks_m.get(i).getIndustryattr1();
							// Same null skip as above; only the first matching row is selected,
							// because break outer leaves both loops.
							if(cbarcodein==null){
								continue;
							}	
							String s = instocks_m.get(i).getCbarcode().toString();
							List<String> list_c = Arrays.asList(s.split(","));	
							for(String back_cbarcode : list_c){
								//判断获取到的条码号是否匹配货品条码
								if(back_cbarcode.equals(cbarcode) ){
									have = true;
									//给可以点击的按钮， 
									edit.setEnabled(true);
									if(item_i!=-1){									
										group_selected[item_i]=false;//只能存在一行被选择
									}
									group_selected[i]=true;
									item_i=i;	
									//更改按钮状态
									edit.setBackgroundResource(R.drawable.corner_background_button_mian);	
									//让选中的条目滚动到第一行 
									expandableListViewInstock.setSelection(i); 
									expandableListViewInstock.smoothScrollToPosition(i);
									//重新设置
									instocks_adapter.notifyDataSetChanged();   
									//清空输入框
									receiptcode_edit.setText("");
									//跳出循环
									break outer;
								}
							}
						}						
					}
					//清空扫描条码框，并重新选中光标
					receiptcode_edit.setText("");
					// The box is cleared and refocused whether or not a match was found, ready for
					// the next scan.
					receiptcode_edit.requestFocus();
					if(!have){
						ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.queryGoodsIsNotExists));
					}
				}
			}						
			break;
			
		case R.id.refresh:
			// Repeats the initData request; with no code it disables the actions in the same way,
			// but shows createInstockFailed instead.
			if (!TextUtils.isEmpty(fromcode)){
				alertDialog = Loading.alertDialogCenter(NoInstockReceivePreviewActivity.this);
				serverFindInstocks.getwdshInstockDetail(this, handleFindInstocks, fromcode);
			}else{
				next.setClickable(false);
				edit.setClickable(false);
				next.setBackgroundResource(R.drawable.corner_background_button_gray);
				ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.createInstockFailed));
			}
			break;
		}
	}
	/**
	 * Handles the amount edit reply. On 19, the returned amount is written into the row at item_i,
	 * so the selection must not change between saving and the reply.
	 */
	private Handler handleEdit = new MyHandler(){
	@SuppressLint("HandlerLeak")
	@Override
	public void Message(Message msg) {
		alertDialog.dismiss();
		switch (msg.what) {
		case 19:
			String amount = (String)msg.obj;
			instocks_m.get(item_i).setAmount(amount);
			instocks_adapter.notifyDataSetChanged();
			ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this,getString(R.string.edit_success));
			break;
		case 21:
			ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, msg.obj.toString());
			break;
		case 3:
			ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.edit_failure));
			break;
		}
	}
};
	
	/**
	 * Opens a dialog that cannot be cancelled, showing the row's fields with the amount editable;
	 * save sends the new amount for this row's detail id.
	 */
	private void editDialog(final InstockDetail instockSelect) {
		final String instockDetailid = instockSelect.getInstockdetailid();
		alertDialogEdit = new AlertDialog.Builder(this).create();
		alertDialogEdit.show();
		alertDialogEdit.setCancelable(false);
		Window window = alertDialogEdit.getWindow();
		window.setContentView(R.layout.no_instock_dialog_edit);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full opacity, a 40% dimmed background and a full-width dialog; the attributes are
		// applied after show because the window is only set up then.
		lp.alpha = 1.0f;
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		window.setAttributes(lp);
		final Button save = (Button)window.findViewById(R.id.save);
		TextView cancel = (TextView)window.findViewById(R.id.cancel);
		final TextView outerid = (TextView)window.findViewById(R.id.outerid);
		final TextView goodsname = (TextView)window.findViewById(R.id.goodsname);
		final TextView cbarcode = (TextView)window.findViewById(R.id.cbarcode);
		final EditText amount = (EditText)window.findViewById(R.id.amount);
		MarqueeTextView industryattr1 = (MarqueeTextView)window.findViewById(R.id.industryattr1);
		TextView industryattr2 = (TextView)window.findViewById(R.id.industryattr2);
		TextView industryattr3 = (TextView)window.findViewById(R.id.industryattr3);	
		outerid.setText(instockSelect.getOuterid());
		cbarcode.setText(instockSelect.getCbarcode());
		goodsname.setText(instockSelect.getGname());
		amount.setText(instockSelect.getAmount());
		// The extra attributes are filled only when they are neither empty nor "null", so
		// otherwise the layout's own text stays.
		if(!instockSelect.getIndustryattr1().equals("null") && !instockSelect.getIndustryattr1().isEmpty()){
			industryattr1.setText(instockSelect.getIndustryattr1());
		}
		if(!instockSelect.getIndustryattr2().equals("null") && !instockSelect.getIndustryattr2().isEmpty()){
			industryattr2.setText(instockSelect.getIndustryattr2());
		}
		if(!instockSelect.getIndustryattr3().equals("null") && !instockSelect.getIndustryattr3().isEmpty()){
			industryattr3.setText(instockSelect.getIndustryattr3());
		}
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WdshEditNumServer editserver = new WdshEditNumServer();
				// The amount text is sent as typed, and its result arrives in handleEdit.
				editserver.wdshEditNum(NoInstockReceivePreviewActivity.this,
						handleEdit, instockDetailid, amount.getText().toString());
				// The loading dialog is opened after the request starts and the edit dialog
				// closes, so handleEdit finds alertDialog set when it dismisses it.
				alertDialog = Loading.alertDialogCenter(NoInstockReceivePreviewActivity.this);
				alertDialogEdit.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialogEdit.dismiss();
			}
		});
	}

	 /**
	  * Handles the submit reply: 19 means done, 21 shows the server message, and 3 shows
	  * createFailed.
	  */
	 private Handler handleGenerateInstock = new MyHandler(){
		@Override
		public void Message(Message msg) {
			alertDialog.dismiss();
			switch (msg.what) {
			case 19:
				// Empties the four preference keys this flow uses, so a later visit starts with no
				// code and no customer.
				LoginSetInfoUtil.saveUserInfo(NoInstockReceivePreviewActivity.this, 
						String.valueOf(""), "NoInstockReceive/fromcode");	
				LoginSetInfoUtil.saveUserInfo(NoInstockReceivePreviewActivity.this, 
						String.valueOf(""), "NoInstockReceive/instockid");
				LoginSetInfoUtil.saveUserInfo(NoInstockReceivePreviewActivity.this, 
						String.valueOf(""), "NoInstockReceiveSelectUserActivity/clientName");
				LoginSetInfoUtil.saveUserInfo(NoInstockReceivePreviewActivity.this, 
						String.valueOf(""), "NoInstockReceiveSelectUserActivity/clientId");
				ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.sh_seccessful));
				RedirectUtil.redirect(NoInstockReceivePreviewActivity.this,NoInstockReceiveSelectUserActivity.class,true);
				break;
			case 21:
				ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, msg.obj.toString());
				break;
			case 3:
				ToastUtil.toastCenter(NoInstockReceivePreviewActivity.this, getString(R.string.createFailed));
				break;
			}
		}
	};
	 
//	按返回键做什么
	@Override
	public void onBackPressed() {
		// Back always goes to the information screen through RedirectUtil instead of the default
		// finish.
		RedirectUtil.redirect(NoInstockReceivePreviewActivity.this,NoInstockReceiveInformationActivity.class,true);
	}
}
