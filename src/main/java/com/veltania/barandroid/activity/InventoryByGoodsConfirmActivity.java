/*
 * Shows one barcode from the task details as the current picking area, the barcode after it as the
 * next area, and how many details of the current area already have a done amount. It then opens
 * the detail screen when a scanned barcode matches a task detail. All set-up runs in onCreate from
 * intent extras: the detail list, an optional ordered barcode list, and optional selectBarcode,
 * inventorySuccessBarcode and currentPickingArea values. These decide which position of
 * barcodeList is shown. The field index carries that position, so the next-area lookup reads the
 * slot after it.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Taskdetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryByGoodsConfirmActivity extends Activity {
	private RelativeLayout back;
	private EditText fromcode;
	private TextView pickingArea;
	private TextView nextpickingArea;
	private TextView progress ;
	private KeyboardView keyboard;
	private RelativeLayout preview;
	private RelativeLayout mainLayout;
	private Taskdetail detailInfo;

	/**
	 * Distinct barcodes of the task details in display order; it comes from the intent or is built
	 * here in first-seen order.
	 */
	private List<String> barcodeList; 
	
	private String selectBarcode;
	private String inventorySuccessBarcode;
	private List<Taskdetail> taskDetailList;
	private List<Taskdetail> selectedTaskDetailList;
	/**
	 * Position in barcodeList of the shown picking area; after display it is advanced by one so
	 * the next-area label reads the following entry.
	 */
	private int index = 0;
	/**
	 * Details whose barcode equals inventorySuccessBarcode, collected so they can be moved as a
	 * block to the end of taskDetailList.
	 */
	private List<Taskdetail> cacheTaskDetailList = new ArrayList<Taskdetail>();
	/**
	 * Number of details of the shown area that have a non-empty done amount, shown as the
	 * numerator of the progress label.
	 */
	private int completeProgress;
	private String currentPickingArea;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inventory_by_goods_confirm_activity );
		
		// find views
		back = (RelativeLayout) findViewById(R.id.back);
		preview = (RelativeLayout) findViewById(R.id.preview);
		fromcode = (EditText) findViewById(R.id.fromcode);
		pickingArea = (TextView) findViewById(R.id.pickingArea);
		nextpickingArea = (TextView) findViewById(R.id.nextpickingArea);
		progress = (TextView) findViewById(R.id.progress);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		
		// get extras from intent
		Intent intent = getIntent();
		// May be null, for example when opened from the scan flow without a prepared list; the
		// null case is rebuilt from the details below.
		barcodeList = intent.getStringArrayListExtra("barcodeList");
		System.out.println("盘点完成后进入onCreate()。。。。");
		taskDetailList = (List<Taskdetail>)intent.getSerializableExtra("taskdetail");
		currentPickingArea = intent.getStringExtra("currentPickingArea");
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Without a detail list no listeners are installed, so only the back button works.
		if (taskDetailList != null) {
			
			// Builds the distinct barcode list in first-seen order: details with barcodes A, A, B
			// give [A, B].
			if(barcodeList == null){
				barcodeList = new ArrayList<String>();
				if (taskDetailList != null) {
					for (int i = 0; i < taskDetailList.size(); i++) {
						Taskdetail taskDetail = new Taskdetail();
						for (int j = 0; j < taskDetailList.size(); j++) {
							taskDetail = taskDetailList.get(i);
							if (!barcodeList.contains(taskDetail.getBarcode())) {
								barcodeList.add(taskDetail.getBarcode());
							} 
						}
					}
				}
			}
			
			// get the selectBarcode from the intent
			selectBarcode = intent.getStringExtra("selectBarcode");
			inventorySuccessBarcode = intent.getStringExtra("inventorySuccessBarcode");
			
			// process the suggest picking area
			if (selectBarcode != null) {
				// Keeps the last matching position; if selectBarcode is not in the list, index
				// stays 0.
				for (int i = 0; i < barcodeList.size(); i++) {
					if(selectBarcode.equals(barcodeList.get(i))){
						this.index = i;
					}
				}
			}
			
			try {
				
				// Reorders the just-counted area to the back: details [A, B, A, C] with A done
				// become [B, C, A, A] and barcodeList becomes [B, C, A], so counted areas are
				// suggested last.
				if (!TextUtils.isEmpty(inventorySuccessBarcode)) {
					
					for (int i = 0; i < taskDetailList.size(); i++) {
						if(taskDetailList.get(i).getBarcode().equals(inventorySuccessBarcode)){
							cacheTaskDetailList.add(taskDetailList.get(i));
						}
					}
					
					// move the finished details to the end of the list
					taskDetailList.removeAll(cacheTaskDetailList);
					taskDetailList.addAll(cacheTaskDetailList);
					

					// Rebuilt from the reordered details, so index (found above against the old
					// order) may point at a different barcode now.
					barcodeList = new ArrayList<String>();
					for (int i = 0; i < taskDetailList.size(); i++) {
						Taskdetail taskDetail = new Taskdetail();
						for (int j = 0; j < taskDetailList.size(); j++) {
							taskDetail = taskDetailList.get(i);
							if (!barcodeList.contains(taskDetail.getBarcode())) {
								barcodeList.add(taskDetail.getBarcode());
							} 
						}
					}
				}
				
				
				// With a selected barcode, the shown area is barcodeList[index] and index moves on
				// by one; for [A, B, C] and selectBarcode B, it shows B and index becomes 2.
				if (!TextUtils.isEmpty(selectBarcode)) {
					
					if (this.index == barcodeList.size()) {
						this.index = 0;
					}
					pickingArea.setText(barcodeList.get(index));
					index++;
				} else if (!TextUtils.isEmpty(inventorySuccessBarcode)) {
					
					pickingArea.setText(barcodeList.get(0));
				} else if (barcodeList != null) {
					
					pickingArea.setText(barcodeList.get(0));
				}
				
				// A passed currentPickingArea overrides the choice above: the matching position is
				// shown and index again moves past it.
				if(!TextUtils.isEmpty(currentPickingArea)){
					for(int i = 0; i < barcodeList.size(); i ++){
						System.out.println(barcodeList.get(i));
						if(barcodeList.get(i).equals(currentPickingArea)){
							this.index = i;
						}
					}
					pickingArea.setText(barcodeList.get(index));
					index++;
				}
			} catch (Exception e) {
				pickingArea.setText("");
			}
			
			try {
				
				// Reads the slot after the shown area; for [A, B, C] with C shown, index is 3,
				// get(3) throws and the catch blanks the next-area label.
				if (!TextUtils.isEmpty(selectBarcode)) {
					nextpickingArea.setText(barcodeList.get(index));
					
				} else if (!TextUtils.isEmpty(inventorySuccessBarcode)) {
					
					// After a reorder the second entry is the next area, and an exception from a
					// one-entry list blanks it.
					nextpickingArea.setText(barcodeList.get(1));
				} else if (barcodeList != null && TextUtils.isEmpty(currentPickingArea)) {
					
					nextpickingArea.setText(barcodeList.get(1));
				} else if(!TextUtils.isEmpty(currentPickingArea)){
					nextpickingArea.setText(barcodeList.get(index));
				}
			} catch (Exception e) {
				nextpickingArea.setText("");
			}

			// Progress is measured against whatever text the picking-area label ended up with, so
			// a blank label leaves the progress text unchanged.
			completeProgress = 0;
			
			//count the task progress
			int suggestBarcodeNum = 0;
			String suggestBarcode = pickingArea.getText().toString();
			if (!TextUtils.isEmpty(suggestBarcode)) {
				
				System.out.println("当前库位是：" + suggestBarcode);
				// Counts matching details and, of those, the ones with a done amount: three
				// details for area A with one done gives "1/3".
				for (int i = 0; i < taskDetailList.size(); i++) {
					if(taskDetailList.get(i).getBarcode().equals(suggestBarcode)){
						suggestBarcodeNum ++;
						if(!TextUtils.isEmpty(taskDetailList.get(i).getDoneamount())){
							completeProgress ++ ;
						}
					}
				}
				progress.setText(completeProgress + "/" + String.valueOf(suggestBarcodeNum));
			}
			
			preview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the current detail order and the shown area so the preview can send
					// them back here on back press.
					Intent intent = new Intent( InventoryByGoodsConfirmActivity.this, InventoryByGoodsDetailPreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("taskdetail", (Serializable)taskDetailList);
					intent.putExtras(bundle);
					intent.putExtra("currentPickingArea", pickingArea.getText().toString());
					startActivity(intent);
					InventoryByGoodsConfirmActivity.this.finish();
				}
			});

			fromcode.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Acts only on the ENTER key-down, so a scanner's trailing ENTER triggers one
					// lookup.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(fromcode.getText().toString())) {
							ToastUtil.toastCenter(
									InventoryByGoodsConfirmActivity.this, getString(R.string.toast_input_goodsbar1));
						}else{
							selectedTaskDetailList = new ArrayList<Taskdetail>();
							
							for(int i = 0 ; i < taskDetailList.size() ; i ++){
								
								detailInfo = taskDetailList.get(i);
							    // Exact string match on the barcode; a scan that matches no detail
							    // shows a toast and clears the field.
							    if (detailInfo.getBarcode().toString().equals(fromcode.getText().toString())){
							    	selectedTaskDetailList.add(detailInfo);
								}
							}
							
							if(selectedTaskDetailList.size() == 0){
								ToastUtil.toastCenter(
										InventoryByGoodsConfirmActivity.this, getString(R.string.ibgdp_1));
								fromcode.setText("");
							}else{
								// The full detail list is passed, not the matches; the detail
								// screen receives the scanned barcode to pick its own entries.
								Intent intent1 = new Intent(InventoryByGoodsConfirmActivity.this, InventoryByGoodsDetailActivity.class);
								intent1.putExtra("selectBarcode", fromcode.getText().toString());
								intent1.putExtra("detail", (Serializable)taskDetailList);
								startActivity(intent1);
								fromcode.setText("");
								InventoryByGoodsConfirmActivity.this.finish();
							}
						}
					}
					// Returning false lets the EditText also handle the key as usual.
					return false;
				}

			});
			
			mainLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the background hides both the system soft keyboard and the in-app
					// keyboard view.
					InputMethodManager imm =   (InputMethodManager) InventoryByGoodsConfirmActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
					keyboard.setVisibility(View.GONE);
				}
			});
			
			// When the global flag is set, touching the input shows the in-app keyboard; otherwise
			// that keyboard stays hidden.
			if (Constants.slipButtonStatus == true) {
				fromcode.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						// False lets the EditText still receive the touch for focus and cursor
						// placement.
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
		// Back always returns to InventoryByGoodsActivity and closes this screen, whatever screen
		// opened it.
		Intent intent=new Intent(this,InventoryByGoodsActivity.class);
		startActivity(intent);
		finish();
	}





}
