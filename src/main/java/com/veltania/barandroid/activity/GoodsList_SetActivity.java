/*
 * Settings screen for goods receiving with two on/off options, allowing over-limit receipts and
 * manually adding LPN labels. Each option is stored through SharedUtil under "GoodsReceive/syxcs"
 * and "GoodsReceive/lpn". onCreate registers the activity with ExitApplication, binds the views,
 * loads the stored flags to paint each toggle image, and only then wires the clicks, since the
 * handlers rely on both the views and the loaded flags. Both the on-screen back control and the
 * hardware back key redirect to Goodslist_Activity, passing along the "key" extra this screen was
 * started with.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.model.InstockDetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsList_SetActivity extends Activity {
	
	private RelativeLayout back_to;
	private ImageView overcharge_selecet,LPN_selecet;
	
	/**
	 * In-memory copies of the stored flags. Each click flips one, writes it back right away, and
	 * repaints its image, so memory, storage and display stay in step.
	 */
	private boolean syxcs = false, lpn = false;
	private String key;
	
	ArrayList<InstockDetail> instd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_list__set);
		ExitApplication.getInstance().addActivity(this);
		initView();
		initData();
		initMainBtns();
	}

	private void initMainBtns() {
		//返回按钮
		back_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// The "key" extra is read at click time and handed back, so the goods list reopens
				// with the same key it had when it launched this screen.
				key = getIntent().getStringExtra("key");
				Map<String, Object> data = new HashMap<String, Object>();//存储返回所需的参数
				data.put("key", key);
				RedirectUtil.redirect(GoodsList_SetActivity.this, Goodslist_Activity.class, data, true);
			}
			
		});
		//超限：是否允许收货
		overcharge_selecet.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// Both branches simply invert syxcs and store the new value, the same as the LPN
				// toggle below.
				if (syxcs) {
					syxcs = false;
					SharedUtil.putBoolean(GoodsList_SetActivity.this, "GoodsReceive/syxcs", syxcs);
				}else {
					syxcs = true;
					SharedUtil.putBoolean(GoodsList_SetActivity.this, "GoodsReceive/syxcs", syxcs);
				}
				overcharge_selecet.setBackgroundResource(syxcs?R.drawable.select_all:R.drawable.select_off);
			}
		});
		//是否手工添加LPN标签
		LPN_selecet.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				lpn = !lpn;
				SharedUtil.putBoolean(GoodsList_SetActivity.this, "GoodsReceive/lpn", lpn);
				LPN_selecet.setBackgroundResource(lpn?R.drawable.select_all:R.drawable.select_off);
			}
		});
	}

	private void initView() {
		back_to = (RelativeLayout) findViewById(R.id.back_to);
		overcharge_selecet = (ImageView) findViewById(R.id.overcharge_selecet);
		LPN_selecet = (ImageView) findViewById(R.id.LPN_selecet);
	}
	
	private void initData(){
		//超限：是否允许收货
		syxcs = SharedUtil.getBoolean(this, "GoodsReceive/syxcs", false);
		overcharge_selecet.setBackgroundResource(syxcs?R.drawable.select_all:R.drawable.select_off);
		//是否手工添加LPN标签
		lpn = SharedUtil.getBoolean(this, "GoodsReceive/lpn", true);
		LPN_selecet.setBackgroundResource(lpn?R.drawable.select_all:R.drawable.select_off);
	}

	@Override
	public void onBackPressed() {
		// Routes the hardware back key through the back control's click handler, so both take the
		// same redirect with the same "key".
		back_to.performClick();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goods_list__set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings menu item is consumed here without any further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
