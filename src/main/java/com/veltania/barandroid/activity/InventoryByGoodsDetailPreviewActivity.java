/*
 * Lists the task details passed in the intent as an expandable list with a line of all their
 * cbarcodes and a done/total count. From there the user either submits a selected group or scans a
 * barcode. Submit opens the confirm screen for an uncounted detail or the detail screen for a
 * counted one, and a scan that matches a detail opens the detail screen. The barcode list, detail
 * list and the currentPickingArea received from the confirm screen are kept in fields, so back
 * press can reopen that screen in the same state.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.InventoryByGoodsPreviewAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryByGoodsDetailPreviewActivity extends Activity {
	private RelativeLayout back;
	private ExpandableListView listview;
	private InventoryByGoodsPreviewAdapter adapter;
	private RelativeLayout mainLayout;
	private Button submit;
	private EditText fromcode;
	private KeyboardView keyboard;
	private Taskdetail taskDetail;
	private List<Taskdetail> selectedTaskDetailList;
	private List<String> barcodeList;
	private List<Taskdetail> taskDetailList;
	private TextView allbarcode;
	private TextView plan;
	/**
	 * True when opened from a list screen; back press then just finishes instead of reopening the
	 * confirm screen.
	 */
	private Boolean fromListview;
	/**
	 * Selection flags per list group, read on each submit; the last true position is taken as the
	 * chosen detail.
	 */
	private boolean[] selectedGroup;
	/**
	 * Count of details with a non-empty done amount.
	 */
	private int completeGoodNum = 0;
	/**
	 * Accumulates "cbarcode, " for every detail to build the all-barcodes label.
	 */
	private StringBuffer sb = new StringBuffer();
	private String currentPickingArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inventory_by_goods_detail_preview_activity);
		back = (RelativeLayout) findViewById(R.id.back);
		listview = (ExpandableListView) findViewById(R.id.ListView);
		submit = (Button) findViewById(R.id.submit);
		allbarcode = (TextView) findViewById(R.id.allbarcode);
		plan = (TextView) findViewById(R.id.plan);
		fromcode = (EditText) findViewById(R.id.fromcode);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// Submit and scan input stay disabled until the list has been laid out; the layout
		// listener below enables submit.
		submit.setEnabled(false);
		fromcode.setFocusable(false);
		fromcode.setFocusableInTouchMode(false);
		
		//get extras from the intent
		Intent intent = getIntent();
		fromListview = intent.getBooleanExtra("fromListview", false);
		currentPickingArea = intent.getStringExtra("currentPickingArea");
		taskDetailList = (List<Taskdetail>) intent.getSerializableExtra("taskdetail");
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (taskDetailList != null) {
			
			// collect the distinct barcodes of the task details
			barcodeList = new ArrayList<String>();
			// Gathers distinct barcodes in first-seen order, appends each cbarcode and counts
			// finished details in one pass.
			for (int i = 0; i < taskDetailList.size(); i++) {
				taskDetail = taskDetailList.get(i);
				if (!barcodeList.contains(taskDetail.getBarcode())) {
					barcodeList.add(taskDetail.getBarcode());
				}
				sb.append(taskDetail.getCbarcode() + ", ");
				if(TextUtils.isEmpty(taskDetail.getDoneamount())){
					completeGoodNum += 0;
				}else{
					completeGoodNum ++;
				}
				
			}
			// Deletes the last comma: "X, Y, " (length 6) loses index 4, giving "X, Y " with a
			// trailing space.
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 2);
			}
			allbarcode.setText(sb.toString());
			// Done over total details, e.g. 2 of 5 with a done amount gives "2/5".
			this.plan.setText(String.valueOf(completeGoodNum) + "/"+ String.valueOf(taskDetailList.size()));

			// remove the indicator icon on the left of the header 
			listview.setGroupIndicator(null);
			adapter = new InventoryByGoodsPreviewAdapter( this, taskDetailList);
			listview.setAdapter(adapter);
			
			// Runs on every layout change of the list, so submit is enabled and Tools.getFocus is
			// called on the scan field again each time.
			listview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						
						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop, int oldRight,
								int oldBottom) {
							submit.setEnabled(true);
							Tools.getFocus(fromcode);
						}
			});

			submit.setOnClickListener(new OnClickListener() {

				// Reset at the start of each click, so a click with none selected shows the
				// warning.
				private int selectedIndex = -1;

				@Override
				public void onClick(View v) {
					
					selectedIndex = -1;
					adapter = new InventoryByGoodsPreviewAdapter();
					// The selection comes from a newly built adapter's getSelectedGroup, not from
					// the adapter shown in the list.
					selectedGroup = adapter.getSelectedGroup();

					// Keeps the highest selected position; with flags [true, false, true] the
					// index is 2.
					for (int i = 0; i < selectedGroup.length; i++) {
						if (selectedGroup[i] == true)
							selectedIndex = i;
					}
					

					if (selectedIndex == -1) {
						ToastUtil.toastCenter(InventoryByGoodsDetailPreviewActivity.this, getString(R.string.mbll_1));

					} else {

						if (taskDetailList.size() > 0) {

							for (int i = 0; i < selectedGroup.length; i++) {
								if (selectedGroup[i] == true)
									selectedIndex = i;
							}

							// The group position is used as an index into taskDetailList, so the
							// adapter's group order must match the list order.
							taskDetail = taskDetailList.get(selectedIndex);
							// A detail without a done amount goes to the confirm screen with its
							// barcode selected; a counted one goes to the detail screen. This
							// screen stays open either way.
							if (TextUtils.isEmpty(taskDetail.getDoneamount())) {
								Intent intent = new Intent(  InventoryByGoodsDetailPreviewActivity.this, InventoryByGoodsConfirmActivity.class);
								intent.putStringArrayListExtra("barcodeList", (ArrayList<String>) barcodeList);
								intent.putExtra("taskdetail", (Serializable)taskDetailList);
								intent.putExtra("selectBarcode", taskDetail.getBarcode());
								startActivity(intent);
								
							} else {
								Intent intent = new Intent(  InventoryByGoodsDetailPreviewActivity.this, InventoryByGoodsDetailActivity.class);
								intent.putExtra("detail", (Serializable)taskDetailList);
								intent.putExtra("selectBarcode", taskDetail.getBarcode());
								startActivity(intent);
							}
							
						}
					}
				}

			});
			

			fromcode.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// ENTER key-down only, so one scan causes one lookup.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(fromcode.getText().toString())) {
							ToastUtil.toastCenter(
									InventoryByGoodsDetailPreviewActivity.this, getString(R.string.toast_input_goodsbar1));
						}else{
							
							selectedTaskDetailList = new ArrayList<Taskdetail>();
							
							for(int i = 0 ; i < taskDetailList.size() ; i ++){
								
								taskDetail = taskDetailList.get(i);
							    // Exact barcode match; the full detail list and the scanned text
							    // go to the detail screen, which picks its own entries.
							    if (taskDetail.getBarcode().toString().equals(fromcode.getText().toString())){
							    	selectedTaskDetailList.add(taskDetail);
								}
							}
							
							if(selectedTaskDetailList.size() == 0){
								ToastUtil.toastCenter(InventoryByGoodsDetailPreviewActivity.this, getString(R.string.ibgdp_1));
								fromcode.setText("");
							}else{
								Intent intent1 = new Intent(  InventoryByGoodsDetailPreviewActivity.this, InventoryByGoodsDetailActivity.class);
								intent1.putExtra("selectBarcode", fromcode.getText().toString());
								intent1.putExtra("detail", (Serializable)taskDetailList);
								startActivity(intent1);
								fromcode.setText("");
								InventoryByGoodsDetailPreviewActivity.this.finish();
							}
						}
					}
					// Returning false leaves normal key handling to the EditText.
					return false;
				}

			});
			
			// Background tap hides the system soft keyboard and the in-app keyboard view.
			mainLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm =   (InputMethodManager) InventoryByGoodsDetailPreviewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
					keyboard.setVisibility(View.GONE);
				}
			});
			
			// The global flag decides whether touching the scan field shows the in-app keyboard or
			// keeps it hidden.
			if (Constants.slipButtonStatus == true) {
				fromcode.setOnTouchListener(new OnTouchListener() {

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
	}
	
	

	@Override
	public void onBackPressed() {
		// The field is a Boolean; it always holds a value here because getBooleanExtra defaults to
		// false.
		if(fromListview == true){
			finish();
		}else{
			// Reopens the confirm screen with the same barcode order, details and picking area,
			// which makes it show that area again.
			Intent intent = new Intent(
					InventoryByGoodsDetailPreviewActivity.this,
					InventoryByGoodsConfirmActivity.class);
			intent.putStringArrayListExtra("barcodeList", (ArrayList<String>) barcodeList);
			intent.putExtra("taskdetail", (Serializable) taskDetailList);
			intent.putExtra("currentPickingArea", currentPickingArea);
			startActivity(intent);
			finish();
		}
	}


}
