/*
 * WMS stand-in (test/run-time only): settings, log out, update check and printer settings.
 * apkVersions: apkPackage, versionCode, versionName, minSdkVersion, file (download path on this
 * server), msg, content (the package's bytes as text); printConfigs: cid, pid, pname, pip, port.
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONObject;

import wmsstub.Ops;
import wmsstub.Store;
import wmsstub.Xml;

public class SettingsOps {

	public static void register(Ops ops) {
		// the newest version of the app the server offers (the request has no arguments)
		ops.soap("getApkInfo", (req, store) -> {
			JSONObject apk = newest(store);
			if (apk == null) {
				return Xml.rt("1", "没有安装包").el("status", "FAIL").el("msg", "没有安装包").toString();
			}
			return Xml.ok().el("status", "OK").el("file", Store.s(apk, "file")).open("apk")
					.fields(apk, "versionCode", "versionName", "apkPackage", "minSdkVersion").close("apk")
					.el("msg", Store.s(apk, "msg")).toString();
		});
		// the download the getApkInfo reply names: the newest package
		ops.json("apk/barandroid.apk", (req, store) -> Store.s(newest(store), "content"));
		// the network printers of the account's CID
		ops.soap("getPrintConfig", (req, store) -> {
			if (user(store, req.get("cid"), req.get("uname"), req.get("pwd")) == null) {
				return Xml.fail("100", "用户名或密码错误");
			}
			Xml reply = Xml.ok().open("printlists");
			for (JSONObject p : store.where("printConfigs", "cid", req.get("cid"))) {
				reply.open("printlist").fields(p, "pname", "pid", "pip", "port").close("printlist");
			}
			return reply.close("printlists").toString();
		});
		// logging out of the account (no screen sends it: LogoutServer has no caller)
		ops.soap("loginout", (req, store) -> {
			if (user(store, req.get("cid"), req.get("uname"), req.get("pwd")) == null) {
				return Xml.fail("100", "用户名或密码错误");
			}
			return Xml.rt("0000", "退出成功").toString();
		});
	}

	/** The row of the highest versionCode, or null. */
	private static JSONObject newest(Store store) {
		JSONObject newest = null;
		for (JSONObject row : store.table("apkVersions")) {
			if (newest == null || Store.n(row, "versionCode") > Store.n(newest, "versionCode")) {
				newest = row;
			}
		}
		return newest;
	}

	/** The user of the CID with this password, or null. */
	private static JSONObject user(Store store, String cid, String uname, String pwd) {
		JSONObject user = store.find("users", "cid", cid, "uname", uname);
		return user != null && Store.s(user, "pwd").equals(pwd) ? user : null;
	}
}
