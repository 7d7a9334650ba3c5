/*
 * Shows two on/off settings, "yxcs" and "lpn", which are read and written through
 * SaveInfomationUtil as the strings "true" and "false". onCreate loads both values and sets each
 * icon to select_all or select_off. A tap on an icon flips the value and its icon, and saves the
 * new value at once, so there is no separate save step. The back view and the system back key both
 * just finish the screen.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.SaveInfomationUtil;
import com.veltania.barandroid.onclick.MultipleClickProcess;

public class CountPreviewSetActivity extends Activity {
	private RelativeLayout back;
	private String yxcs, lpn;
	private ImageView overchargeSelecet, lpnSelecet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_count_preview_set);
		back = (RelativeLayout) findViewById(R.id.back_to);
		overchargeSelecet = (ImageView) findViewById(R.id.overcharge_selecet);
		lpnSelecet = (ImageView) findViewById(R.id.lpn_selecet);
		yxcs = SaveInfomationUtil.getCountInfo(this, "yxcs");
		lpn = SaveInfomationUtil.getCountInfo(this, "lpn");
		// An empty lpn defaults to "true" and is saved immediately. yxcs gets no such default, so
		// any value other than "true", null included, shows as off.
		if (TextUtils.isEmpty(lpn)) {
			lpn = "true";
			SaveInfomationUtil.saveCountInfo(this, "lpn", "true");
		}
		if ("true".equals(lpn)) {
			lpnSelecet.setBackgroundResource(R.drawable.select_all);
		} else {
			lpnSelecet.setBackgroundResource(R.drawable.select_off);
		}
		if ("true".equals(yxcs)) {
			overchargeSelecet.setBackgroundResource(R.drawable.select_all);
		} else {
			overchargeSelecet.setBackgroundResource(R.drawable.select_off);
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		overchargeSelecet.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				// Because the check compares against "true", an unset or unexpected value becomes
				// "true" on the first tap.
				if ("true".equals(yxcs)) {
					yxcs = "false";
					overchargeSelecet.setBackgroundResource(R.drawable.select_off);
				} else {
					yxcs = "true";
					overchargeSelecet.setBackgroundResource(R.drawable.select_all);
				}
				SaveInfomationUtil.saveCountInfo(CountPreviewSetActivity.this, "yxcs", yxcs);
			}
		});
		lpnSelecet.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				// Same toggle as above. The value is saved on every tap, so leaving the screen
				// loses nothing.
				if ("true".equals(lpn)) {
					lpn = "false";
					lpnSelecet.setBackgroundResource(R.drawable.select_off);
				} else {
					lpn = "true";
					lpnSelecet.setBackgroundResource(R.drawable.select_all);
				}
				SaveInfomationUtil.saveCountInfo(CountPreviewSetActivity.this, "lpn", lpn);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishes without passing anything back, because the values are already saved.
		finish();
	}
}
