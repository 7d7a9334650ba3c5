/*
 * Static helpers shared by the screens: sound playback, integer parsing with a toast on failure,
 * dialog dismissal, delayed focus, replacement of the text "null", status mapping in both
 * directions, regex matching, and splitting a quantity into units. Status words map to two-letter
 * codes from either Chinese or English, but the codes map back only to the Chinese words. The two
 * amountToJXT overloads split an amount into large (T), medium (X) and small (J) units. The
 * list-based overload gets its unit sizes and names from getJXTUnitData.
 */
package com.veltania.barandroid.common;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.G_Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Tools {

	// 播放声音
	public static void palyRaido(Context context, boolean isSuccessful) {
		// R.raw.over plays on success and R.raw.alert otherwise. Each call creates its own player
		// and releases it when playback completes.
		MediaPlayer mPlayer = MediaPlayer.create(context,isSuccessful ? R.raw.over : R.raw.alert);
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	// 对字符串进行数字转换
	public static int parseInt(String string, Context context) {
		// Input that is null or not numeric, such as "12a", returns 0 after showing a toast.
		int n = 0;
		try {
			n = Integer.parseInt(string);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.makeText(context, "数据转换异常");
		}
		return n;
	}

	public static void removeLoadingDialog(AlertDialog loadingDialog) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	// 文本框获取焦点
	public static void getFocus(final View view) {
		// A null view is ignored. The focus request runs 200 ms later, compared with 150 ms in
		// SuperBaseActivity.RequestFource.
		if (view != null) {
			view.postDelayed(new Runnable() {
				public void run() {
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
					view.requestFocus();
				}
			}, 200);
		}
	}

	// 去掉空值
	public static String removeNull(String str) {
		// Only the literal text "null" becomes empty; a Java null is returned as is.
		return ("null".equals(str)) ? "" : str;
	}

	// 去掉空值
	public static int removeNull(int str) {
		// The int is boxed to Integer, which never equals the string "null", so the value is
		// always returned unchanged.
		return ("null".equals(str)) ? 0 : str;
	}

	// 根据状态 转换成 缩写字符串，无法识别的状态原样返回
	public static String statusTransformLetter(String status) {
		// null maps to "", and any status that is not recognised comes back unchanged.
		String statusLetter = status;
		if (status == null) {
			statusLetter = "";
		} else if ("正常".equals(status) || "Normal".equals(status)) {
			statusLetter = "ZC";
		} else if ("冻结".equals(status) || "Freeze".equals(status)) {
			statusLetter = "DJ";
		} else if ("残次".equals(status) || "Defect".equals(status)) {
			statusLetter = "CC";
		} else if ("破损".equals(status) || "Broken".equals(status)) {
			statusLetter = "PS";
		}
		return statusLetter;
	}

	// 根据缩写字符串 转换成 状态，无法识别的缩写原样返回
	public static String statusTransformcharacter(String statusLetter) {
		// Codes map back only to the Chinese words, so "Normal" becomes "ZC" and then "正常".
		String status = statusLetter;
		if (statusLetter == null) {
			status = "";
		} else if ("ZC".equals(statusLetter)) {
			status = "正常";
		} else if ("DJ".equals(statusLetter)) {
			status = "冻结";
		} else if ("CC".equals(statusLetter)) {
			status = "残次";
		} else if ("PS".equals(statusLetter)) {
			status = "破损";
		}
		return status;
	}

	// 正则表达式
	public static boolean isRegularExpression(String regular, String content) {
		// The whole content must match: "\\d+" matches "123" but not "12a". The pattern is
		// compiled again on each call.
		return Pattern.matches(regular, content);
	}

	/**
	 * 数量按单位拆分（整数&余数）
	 * 
	 * @param amount
	 *            数量
	 * @param units
	 *            单位集合 G_Unit
	 * @return
	 * @throws Exception
	 */
	public static String amountToJXT(int amount, ArrayList<G_Unit> units)
			throws Exception {
		int Ta = 0, Xa = 0;

		// 获取JXT数量对应单位数据
		Map<String, Object> unitMap = getJXTUnitData(units);
		// Values are cast to String, so getUnitamount must yield strings or this line throws
		// ClassCastException.
		String amountT = (String) unitMap.get("T");
		String amountX = (String) unitMap.get("X");
		String amountJ = (String) unitMap.get("J");
		String tName = (String) unitMap.get("Tname");
		String xName = (String) unitMap.get("Xname");
		String jName = (String) unitMap.get("Jname");
		// A missing, empty or "0" size leaves that level at 0, and that unit level is then skipped
		// in the split.
		if (amountT != null && !amountT.equals("") && !amountT.equals("0")) {
			Ta = Integer.valueOf(amountT);
		}
		if (amountX != null && !amountX.equals("") && !amountX.equals("0")) {
			Xa = Integer.valueOf(amountX);
		}
		if (amountJ != null && !amountJ.equals("") && !amountJ.equals("0")) {
			Integer.valueOf(amountJ);
		}

		// 将数量转换成JXT的各自对应数量，例：T-2,X-1,J-1
		int ta = 0, xa = 0, ja = 0;
		// 大件规格
		if (Ta != 0) {
			// Ta counts small units per large unit and Xa counts small units per medium unit. With
			// Ta 24, Xa 6 and amount 59: ta is 2, the remainder is 11, xa is 1 and ja is 5.
			ta = amount / Ta;
			if (Xa != 0) {
				xa = amount % Ta / Xa;
				ja = amount % Ta % Xa;
			} else {
				ja = amount % Ta;
			}
		} else if (Xa != 0) { // 中件规格
			xa = amount / Xa;
			ja = amount % Xa;
		} else { // 小件规格
			ja = amount;
		}
		StringBuilder amountStr = new StringBuilder();
		// Parts that are zero are left out, so amount 0 gives "". Java division truncates toward
		// zero, so negative amounts give negative parts.
		if (ta != 0) {
			amountStr.append(ta + tName);
		}
		if (xa != 0) {
			amountStr.append(xa + xName);
		}
		if (ja != 0) {
			amountStr.append(ja + jName);
		}
		return amountStr.toString();
	}

	// 获取JXT数量对应单位数据
	public static Map<String, Object> getJXTUnitData(ArrayList<G_Unit> units) {
		// Each unit adds two keys: its code maps to its amount, and its code plus "name" maps to
		// its name, for example "T" and "Tname". A duplicate code overwrites the earlier unit.
		Map<String, Object> unitMap = new HashMap<String, Object>();
		for (G_Unit unit : units) {
			unitMap.put(unit.getUnitcode(), unit.getUnitamount());
			unitMap.put(unit.getUnitcode() + "name", unit.getUnitname());
		}
		return unitMap;
	}

	// 根据 数量规格 数量 名字 分拆
	public static String amountToJXT(int amount, String amountT, String amountX,
			String tName, String xName, String jName) throws Exception {
		// Takes the sizes and names directly, and has no size parameter for J, since small units
		// are what remains. A zero amount returns "" at once.
		if (amount == 0) {
			return "";
		} else {
			int Ta = 0, Xa = 0;

			if (amountT != null && !amountT.equals("") && !amountT.equals("0")) {
				Ta = Integer.valueOf(amountT);
			}
			if (amountX != null && !amountX.equals("") && !amountX.equals("0")) {
				Xa = Integer.valueOf(amountX);
			}

			// 将数量转换成JXT的各自对应数量，例：T-2,X-1,J-1
			int ta = 0, xa = 0, ja = 0;
			// 大件规格
			if (Ta != 0) {
				// Uses the same split as the list-based overload: 59 with sizes 24 and 6 gives 2,
				// 1 and 5.
				ta = amount / Ta;
				if (Xa != 0) {
					xa = amount % Ta / Xa;
					ja = amount % Ta % Xa;
				} else {
					ja = amount % Ta;
				}
			} else if (Xa != 0) { // 中件规格
				xa = amount / Xa;
				ja = amount % Xa;
			} else { // 小件规格
				ja = amount;
			}
			StringBuilder amountStr = new StringBuilder();
			if (ta != 0) {
				amountStr.append(ta + tName);
			}
			if (xa != 0) {
				amountStr.append(xa + xName);
			}
			if (ja != 0) {
				amountStr.append(ja + jName);
			}
			return amountStr.toString();
		}
	}

}
