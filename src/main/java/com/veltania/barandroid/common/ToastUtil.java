/*
 * Builds short toasts that use a custom inflated view and are centred on screen. The two-argument
 * makeText and the two-argument toastCenter show the toast at once. The three-argument makeText
 * uses a different layout with extra bottom padding and returns the toast unshown for the caller
 * to display. The three-argument toastCenter keeps its toast visible through showMyToast's two
 * timers. A null context makes makeText return null and makes toastCenter do nothing.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltania.barandroid.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {

	private static boolean isLoading = false;

	/**
	 * Does the same as the two-argument makeText but returns nothing.
	 */
	public static void toastCenter(Context context, String mString) {
		if (context != null) {
			Toast mToast = Toast.makeText(context, mString, Toast.LENGTH_SHORT);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View loginToast = inflater.inflate(R.layout.toast, null);
			TextView msg = (TextView) loginToast.findViewById(R.id.message); 
			msg.setText(mString); 
			mToast.setView(loginToast); 
			mToast.setGravity(Gravity.CENTER,0,0);
			mToast.show();
		}
	}
	
	/**
	 * SuperBaseActivity.toast and Tools.parseInt call this method, which shows the toast before
	 * returning it.
	 */
	public static Toast makeText(Context context,String mString){
		Toast mToast = null;
		if(context == null){
			return null;
		}
		mToast = Toast.makeText(context, mString,Toast.LENGTH_SHORT);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View loginToast = inflater.inflate(R.layout.toast, null); 
		TextView msg = (TextView) loginToast.findViewById(R.id.message); 
		msg.setText(mString); 
		mToast.setView(loginToast); 
		mToast.setGravity(Gravity.CENTER,0,0);
		mToast.show();
		return mToast;
	}
	
	// 只创建不显示，由调用方决定何时显示
	public static Toast makeText(Context context, String mString,int bottom) {
		Toast mToast = null;
		if (context == null) {
			return null;
		}
		mToast = Toast.makeText(context, mString, Toast.LENGTH_SHORT);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loginToast = inflater.inflate(R.layout.new_toast, null);
		TextView msg = (TextView) loginToast.findViewById(R.id.message);
		msg.setText(mString);
		LinearLayout ll = (LinearLayout) loginToast.findViewById(R.id.ll_toast);
		// bottom is applied in pixels as padding under the ll_toast container, which lifts the
		// text within the centred toast.
		ll.setPadding(0, 0, 0, bottom);
		mToast.setView(loginToast);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}

	/**
	 * cnt is the total display time in milliseconds, passed on to showMyToast.
	 */
	public static void toastCenter(Context context, String mString , int cnt) {
		if (context != null) {
			Toast mToast = Toast.makeText(context,mString, Toast.LENGTH_SHORT);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View loginToast = inflater.inflate(R.layout.toast, null); 
			TextView msg = (TextView) loginToast.findViewById(R.id.message); 
			msg.setText(mString); 
			mToast.setView(loginToast); 
			mToast.setGravity(Gravity.CENTER,0,0);
			showMyToast(mToast, cnt);
		}
	}
	
	// 每3.5秒重复显示，cnt毫秒后取消
	public static  void showMyToast(final Toast toast, final int cnt) { 
		   // The first timer shows the toast at 0 ms and then every 3500 ms, on a Timer thread.
		   // The second timer fires once after cnt ms, cancels the toast and stops the first
		   // timer. For example, cnt 8000 shows the toast at 0, 3500 and 7000 ms and hides it at
		   // 8000.
		   final Timer timer = new Timer(); 
		   timer.schedule(new TimerTask() { 
		    @Override 
		    public void run() { 
		     toast.show(); 
		    } 
		   }, 0, 3500); 
		   Timer timers = new Timer(); 
		   timers.schedule(new TimerTask() { 
		    @Override 
		    public void run() { 
		     toast.cancel(); 
		     timer.cancel(); 
		    } 
		   }, cnt); 
	} 
}
