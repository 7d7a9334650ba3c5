/*
 * WMS stand-in (test/run-time only): logging in and choosing the working warehouse.
 * users: uname, pwd, cid, username (shown name), bqxl; userWarehouses: uname, cid, warehouseid,
 * staffid, isdefault; warehouses: warehouseid, whname.
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import wmsstub.Ops;
import wmsstub.Store;
import wmsstub.Xml;

public class LoginOps {

	public static void register(Ops ops) {
		// rc 101: no account is registered under the CID; rc 100: wrong user name or password
		ops.soap("login", (req, store) -> {
			String cid = req.get("cid");
			if (store.find("users", "cid", cid) == null) {
				return Xml.fail("101", "CID认证失败");
			}
			JSONObject user = store.find("users", "cid", cid, "uname", req.get("uname"));
			if (user == null || !Store.s(user, "pwd").equals(req.get("pwd"))) {
				return Xml.fail("100", "用户名或密码错误");
			}
			Xml reply = Xml.ok().el("bqxl", Store.s(user, "bqxl")).el("username", Store.s(user, "username"));
			for (JSONObject uw : store.where("userWarehouses", "cid", cid, "uname", req.get("uname"))) {
				JSONObject wh = store.find("warehouses", "warehouseid", Store.s(uw, "warehouseid"));
				reply.open("warehouseinfo").el("warehouseid", Store.s(uw, "warehouseid"))
						.el("whname", Store.s(wh, "whname")).el("staffid", Store.s(uw, "staffid"))
						.el("isdefault", Store.s(uw, "isdefault")).close("warehouseinfo");
			}
			return reply.toString();
		});
		// the chosen warehouse becomes the user's default one
		ops.soap("updateDefaultWarehouse", (req, store) -> {
			List<JSONObject> rows = store.where("userWarehouses", "cid", req.get("cid"), "uname", req.get("uname"));
			JSONObject chosen = null;
			for (JSONObject row : rows) {
				if (Store.s(row, "warehouseid").equals(req.get("warehouseid"))
						&& Store.s(row, "staffid").equals(req.get("staffid"))) {
					chosen = row;
				}
			}
			if (chosen == null) {
				return Xml.fail("1", "该用户没有此仓库的权限");
			}
			for (JSONObject row : rows) {
				row.put("isdefault", row == chosen ? "1" : "0");
			}
			JSONObject wh = store.find("warehouses", "warehouseid", req.get("warehouseid"));
			return Xml.rt("0000", "默认仓库已切换为" + Store.s(wh, "whname")).toString();
		});
	}
}
