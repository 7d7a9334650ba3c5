/*
 * Reads and writes login and connection settings as strings in the private "userInfo" preferences,
 * a process id in "ApkInfo", and counters in "countNum". Readers built on getSharedP treat a
 * missing, empty or whitespace-only value as null, while getCountNum returns an empty string
 * instead. Writers do nothing when the context is null, and they catch exceptions and either log
 * them or show a centered toast.
 */
package com.veltania.barandroid.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LoginSetInfoUtil {

	/**
	 * Writes all four connection fields in one commit, so they always change together.
	 */
	public static void saveUserInfo(Context ctx, String loginsetip,
			String loginsetport, String loginsetcid, String loginsetpath) {
		if (ctx != null) {
			try {
				SharedPreferences prfs = ctx.getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prfs.edit();
				editor.putString("ip", loginsetip);
				editor.putString("port", loginsetport);
				editor.putString("cid", loginsetcid);
				editor.putString("path", loginsetpath);

				editor.commit();
			} catch (Exception e) {
				Log.i("saveUserInfo", "saveUserInfo error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * The argument order is value first, then key.
	 */
	public static void saveUserInfo(Context ctx, String value, String key) {
		if (ctx != null) {
			try {
				SharedPreferences prfs = ctx.getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prfs.edit();
				editor.putString(key, value);
				editor.commit();
			} catch (Exception e) {
				Log.i("saveUserInfo", "saveUserInfo error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blanks ip, port, cid and path. Because getSharedP maps blank values to null, getIp and the
	 * matching getters then return null. The "id" and "name" entries are left untouched.
	 */
	public static void clearUserInfo(Context ctx) {

		saveUserInfo(ctx, "", "", "", "");
	}

	/**
	 * Returns true when a non-blank "id" is stored; clearUserInfo does not reset this entry.
	 */
	public static boolean autoLogin(Context ctx) {
		String Id = getSharedP(ctx, "id");
		return (Id != null);
	}

	public static String getIp(Context ctx) {
		return getSharedP(ctx, "ip");
	}

	public static String getPort(Context ctx) {
		return getSharedP(ctx, "port");
	}

	public static String getCid(Context ctx) {
		return getSharedP(ctx, "cid");
	}

	public static String getName(Context ctx) {
		return getSharedP(ctx, "name");
	}

	/**
	 * 读取SharedPreferences中保存的path
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getPath(Context ctx) {
		return getSharedP(ctx, "path");
	}

	public static String getSharedP(Context ctx, String key) {
		return getSharedP(ctx, "userInfo", key);
	}

	/**
	 * 
	 * @param context
	 *            上下文环境
	 * @return 保存的pid，没有则返回-1
	 */
	public static int getPid(Context context) {
		String pid = getSharedP(context, "ApkInfo", "pid");
		// An absent or blank value gives -1. A stored value that is not a decimal integer makes
		// parseInt throw NumberFormatException.
		return (null == pid) ? -1 : Integer.parseInt(pid);
	}

	/**
	 * Returns the result of commit(), or false when the context is null or the write threw.
	 */
	public static boolean savePid(Context context, int the_pid) {
		return saveSharedP(context, "ApkInfo", "pid",
				String.valueOf((int) the_pid));
	}

	/**
	 * 保存业务计数
	 * 
	 * @param ctx
	 * @param key
	 *            类型
	 * @param value
	 *            计数数据
	 */
	public static void saveCountNum(final Context ctx, final String key,
			final String value) {

		if (ctx != null) {
			try {
				SharedPreferences prfs = ctx.getSharedPreferences("countNum",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prfs.edit();
				editor.putString(key, value);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toastCenter(ctx, "保存" + key + "的计数数据失败");
			}
		}
	}

	/**
	 * 获取业务计数
	 * 
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getCountNum(final Context ctx, final String key) {
		if (ctx != null) {
			try {
				SharedPreferences prfs = ctx.getSharedPreferences("countNum",
						Context.MODE_PRIVATE);
				// A key that was never saved returns an empty string.
				return prfs.getString(key, "");
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toastCenter(ctx, "获取" + key + "的计数数据失败");
			}
		}
		return "";
	}

	/**
	 * 清除"无单收货数量"的信息
	 */
	public static void cleanCountNum(final Context ctx) {
		if (ctx != null) {
			try {
				SharedPreferences prfs = ctx.getSharedPreferences("countNum",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prfs.edit();
				// Removes every counter in "countNum", not just one key.
				editor.clear();
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toastCenter(ctx, "清除无单收货数量信息失败");
			}

		}
	}

	/**
	 * There is no try/catch here, so a preferences failure propagates to the caller.
	 */
	private static String getSharedP(Context ctx, String name_space, String key) {
		if (ctx == null) {
			return null;
		}
		SharedPreferences prfs = ctx.getSharedPreferences(name_space,
				Context.MODE_PRIVATE);
		String value = prfs.getString(key, "");
		// A whitespace-only value counts as absent: "  " returns null, while " 8080 " is returned
		// untrimmed as " 8080 ".
		return value.trim().equals("") ? null : value;
	}

	private static boolean saveSharedP(Context ctx, String name_space,
			String key, String value) {
		boolean result = false;
		if (ctx != null) {
			try {
				SharedPreferences prfs = ctx.getSharedPreferences(name_space,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prfs.edit();
				editor.putString(key, value);
				result = editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toastCenter(ctx, "保存" + key + "的数据失败");
			}
		}
		return result;
	}

}
