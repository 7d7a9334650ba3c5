/*
 * WMS stand-in (test/run-time only): counting packages, shipping out or binding to a vehicle, binding item
 * codes.
 * Tables: outstocks (shared; fields used here: outstockid, warehouseid, clientid, ordercode, dispatchcode,
 * sendcode, refercode (handover no.), forwardcompanyid, flowstepcode ("900" = shipped), nextflowstepcode
 * ("900" = ready to ship), pack, tousername, buyer, hgstatus1 (item codes closed), loadcode (bound vehicle));
 * packages: packageid, outstockid, packcode; forwardCompanies: forwardcompanyid, forwardcompanyname, cid;
 * vehicles: loadcode, plate, cid; consumables (packing materials, shared with examining): id, cbarcode,
 * outerid, name, suitinfo, consumgropid, consumgropname; packageMaterials: materials recorded on an order
 * (goodsid = the material's id); itemCodes: itemcodeid, referid (outstock id), code, type, staffid.
 * The client parameter YHisneedmaterial ("Y") asks for packing materials before shipping.
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wmsstub.Ops;
import wmsstub.Store;
import wmsstub.Xml;

public class ShipOps {

	public static void register(Ops ops) {
		// the number of packages of the orders a dispatch, tracking or handover number names
		ops.soap("countPackOutstock", (req, store) -> {
			String key = req.has("dispatchcode") ? "dispatchcode" : req.has("sendcode") ? "sendcode" : "refercode";
			String code = req.get(key);
			List<JSONObject> orders = code.isEmpty() ? new ArrayList<JSONObject>()
					: store.where("outstocks", key, code, "warehouseid", req.get("warehouseid"));
			if (orders.isEmpty()) {
				return Xml.fail("0001", "单号" + code + "不存在");
			}
			int count = 0;
			for (JSONObject order : orders) {
				count += store.where("packages", "outstockid", Store.s(order, "outstockid")).size();
			}
			return Xml.rt("0000", String.valueOf(count)).toString();
		});
		// the forwarding companies of the account's CID
		ops.soap("requestClientForwardCompany", (req, store) -> {
			Xml reply = Xml.ok();
			for (JSONObject company : store.where("forwardCompanies", "cid", req.get("cid"))) {
				reply.open("forwardcompanylist").fields(company, "forwardcompanyname", "forwardcompanyid")
						.close("forwardcompanylist");
			}
			return reply.toString();
		});
		// whether parcels are shipped by scanning (no screen sends it: WarehouseActivity reads getClientInitParam)
		ops.soap("requestOutWarehouseStatus", (req, store) -> Xml.ok()
				.el("outWarehouseStatus", CommonOps.param(store, "", "isScanToOut")).toString());
		// the order of a tracking number, its client's consumables switch and the materials recorded on it
		ops.json("pda/getLoadcode", (req, store) -> {
			JSONObject order = store.find("outstocks", "sendcode", req.json("sendcode"));
			String refused = refused(order, req.json("sendcode"), req.json("forwardcompanyid"));
			if (refused != null) {
				return CommonOps.error(refused);
			}
			String clientid = Store.s(order, "clientid");
			JSONObject outstock = new JSONObject(true);
			outstock.put("id", Store.s(order, "outstockid"));
			for (String key : new String[] { "ordercode", "sendcode", "dispatchcode", "flowstepcode", "nextflowstepcode",
					"tousername", "pack", "loadcode" }) {
				if (!Store.s(order, key).isEmpty()) {
					outstock.put(key, Store.s(order, key));
				}
			}
			outstock.put("clientname", Store.s(store.find("clients", "clientid", clientid), "cname"));
			outstock.put("forwardcompanyname", Store.s(store.find("forwardCompanies", "forwardcompanyid",
					Store.s(order, "forwardcompanyid")), "forwardcompanyname"));
			JSONObject consumables = new JSONObject(true);
			for (JSONObject used : store.where("packageMaterials", "outstockid", Store.s(order, "outstockid"))) {
				JSONObject material = store.find("consumables", "id", Store.s(used, "goodsid"));
				JSONObject detail = new JSONObject(true);
				detail.put("id", Store.s(used, "packagematerialid"));
				detail.put("goodsid", Store.s(material, "id"));
				detail.put("cbarcode", Store.s(material, "cbarcode"));
				detail.put("outerid", Store.s(material, "outerid"));
				detail.put("name", Store.s(material, "name"));
				detail.put("amount", "1");
				detail.put("consumgropid", Store.s(material, "consumgropid"));
				detail.put("consumgropname", Store.s(material, "consumgropname"));
				detail.put("outstockid", Store.s(order, "outstockid"));
				String group = Store.s(material, "consumgropname");
				if (!consumables.containsKey(group)) {
					consumables.put(group, new JSONArray());
				}
				consumables.getJSONArray(group).add(detail);
			}
			JSONObject data = new JSONObject(true);
			data.put("YHisneedmaterial", CommonOps.param(store, clientid, "YHisneedmaterial"));
			data.put("clientid", clientid);
			data.put("outstock", outstock);
			data.put("consumables", consumables);
			return CommonOps.ok(data);
		});
		// a packing material by its barcode or code
		ops.json("pda/querySuitByBarcode", (req, store) -> {
			JSONObject material = store.find("consumables", "cbarcode", req.json("barcode"));
			if (material == null) {
				material = store.find("consumables", "outerid", req.json("barcode"));
			}
			if (material == null) {
				return CommonOps.error("耗材" + req.json("barcode") + "不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("barcode", Store.s(material, "cbarcode"));
			data.put("goodsid", Store.s(material, "id"));
			data.put("code", Store.s(material, "outerid"));
			data.put("suitInfo", Store.s(material, "suitinfo"));
			return CommonOps.ok(data);
		});
		// records the packing materials used on an order
		ops.json("pda/savePackageMaterial", (req, store) -> {
			JSONObject order = store.find("outstocks", "outstockid", req.json("outstockid"));
			if (order == null) {
				return CommonOps.error("出库单不存在");
			}
			JSONArray goodsids = req.dataObject().getJSONArray("goodsids");
			if (goodsids == null || goodsids.isEmpty()) {
				return CommonOps.error("请先扫描耗材");
			}
			for (Object goodsid : goodsids) {
				if (store.find("consumables", "id", String.valueOf(goodsid)) == null) {
					return CommonOps.error("耗材" + goodsid + "不存在");
				}
			}
			for (Object goodsid : goodsids) {
				JSONObject used = new JSONObject(true);
				used.put("packagematerialid", store.nextId("SP-PM"));
				used.put("outstockid", Store.s(order, "outstockid"));
				used.put("goodsid", String.valueOf(goodsid));
				used.put("clientid", req.json("clientid"));
				used.put("warehouseid", req.json("warehouseid"));
				used.put("creator", req.json("creator"));
				store.insert("packageMaterials", used);
			}
			return CommonOps.ok(new JSONObject());
		});
		// ships the order of a tracking number
		ops.soap("dealOutstockOut_scan", (req, store) -> {
			JSONObject order = store.find("outstocks", "sendcode", req.get("sendcode"));
			String refused = refused(order, req.get("sendcode"), req.get("forwardcompanyid"));
			if (refused == null && "900".equals(Store.s(order, "flowstepcode"))) {
				refused = "该订单已出库";
			} else if (refused == null && !"900".equals(Store.s(order, "nextflowstepcode"))) {
				refused = "该订单未到出库环节";
			}
			if (refused != null) {
				return Xml.fail("0001", refused);
			}
			order.put("flowstepcode", "900");
			order.put("nextflowstepcode", "");
			order.put("outuser", req.get("uname"));
			order.put("outtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return Xml.rt("0000", "出库成功").el("ordercode", Store.s(order, "ordercode")).toString();
		});
		// binds the parcel of a tracking number to a vehicle
		ops.soap("bindingPack_scan", (req, store) -> {
			JSONObject order = store.find("outstocks", "sendcode", req.get("sendcode"));
			String refused = refused(order, req.get("sendcode"), req.get("forwardcompanyid"));
			if (refused == null && store.find("vehicles", "loadcode", req.get("loadcode")) == null) {
				refused = "车辆" + req.get("loadcode") + "不存在";
			}
			if (refused != null) {
				return Xml.fail("0001", refused);
			}
			order.put("loadcode", req.get("loadcode"));
			order.put("binduser", req.get("uname"));
			return Xml.rt("0000", "绑定成功").el("ordercode", Store.s(order, "ordercode")).toString();
		});
		// the outbound orders of the warehouse, with the columns "field" names
		ops.json("outstock/getOutstockList", (req, store) -> {
			JSONArray data = new JSONArray();
			for (JSONObject order : store.where("outstocks", "warehouseid", req.json("warehouseid"))) {
				JSONObject row = new JSONObject(true);
				row.putAll(order);
				row.put("id", Store.s(order, "outstockid"));
				data.add(columns(row, req.json("field")));
			}
			return CommonOps.ok(data);
		});
		// the item codes of an order, found by its id or by its tracking or dispatch number
		ops.json("pda/getItemCodeList", (req, store) -> {
			JSONObject order;
			if (!req.json("referid").isEmpty()) {
				order = store.find("outstocks", "outstockid", req.json("referid"));
			} else {
				String key = !req.json("sendcode").isEmpty() ? "sendcode" : "dispatchcode";
				order = req.json(key).isEmpty() ? null
						: store.find("outstocks", key, req.json(key), "warehouseid", req.json("warehouseid"));
			}
			if (order == null) {
				return CommonOps.error("单据不存在");
			}
			return CommonOps.ok(itemCodes(store, Store.s(order, "outstockid"), req.json("field")));
		});
		// deletes and adds the item codes of an order; a code bound to another order is refused
		ops.json("pda/saveItemCodeList", (req, store) -> {
			String referid = req.json("referid");
			if (store.find("outstocks", "outstockid", referid) == null) {
				return CommonOps.error("出库单不存在");
			}
			JSONArray deletes = JSON.parseArray(req.json("deletelist").isEmpty() ? "[]" : req.json("deletelist"));
			JSONArray adds = JSON.parseArray(req.json("addlist").isEmpty() ? "[]" : req.json("addlist"));
			for (int i = 0; i < adds.size(); i++) {
				JSONObject bound = store.find("itemCodes", "code", adds.getJSONObject(i).getString("code"));
				if (bound != null && !referid.equals(Store.s(bound, "referid"))) {
					JSONObject other = store.find("outstocks", "outstockid", Store.s(bound, "referid"));
					return CommonOps.error("编码" + Store.s(bound, "code") + "已绑定订单" + Store.s(other, "ordercode"));
				}
			}
			for (int i = 0; i < deletes.size(); i++) {
				JSONObject row = store.find("itemCodes", "referid", referid, "code", deletes.getJSONObject(i).getString("code"));
				if (row != null) {
					store.delete("itemCodes", row);
				}
			}
			for (int i = 0; i < adds.size(); i++) {
				JSONObject add = adds.getJSONObject(i);
				if (store.find("itemCodes", "referid", referid, "code", add.getString("code")) == null) {
					JSONObject row = new JSONObject(true);
					row.put("itemcodeid", store.nextId("SP-IC"));
					row.put("referid", referid);
					row.put("code", add.getString("code"));
					row.put("type", req.json("type"));
					row.put("staffid", Store.s(add, "staffid"));
					store.insert("itemCodes", row);
				}
			}
			return CommonOps.ok(itemCodes(store, referid, req.json("field")));
		});
		// closes (or reopens) the code binding of an order
		ops.json("pda/updateItemCodeStatus", (req, store) -> {
			JSONObject order = store.find("outstocks", "outstockid", req.json("outstockid"));
			if (order == null) {
				return CommonOps.error("出库单不存在");
			}
			order.put("hgstatus1", req.json("hgstatus1"));
			return CommonOps.ok(new JSONObject());
		});
	}

	/** Why a tracking number can't be handled for the forwarder, or null. */
	private static String refused(JSONObject order, String sendcode, String forwardcompanyid) {
		if (order == null) {
			return "运单号" + sendcode + "不存在";
		}
		if (!Store.s(order, "forwardcompanyid").equals(forwardcompanyid)) {
			return "运单号" + sendcode + "不属于所选承运商";
		}
		return null;
	}

	/** The row's non-empty columns among those field names. */
	private static JSONObject columns(JSONObject row, String field) {
		JSONObject out = new JSONObject(true);
		for (String key : field.split(",")) {
			String value = Store.s(row, key.trim());
			if (!value.isEmpty()) {
				out.put(key.trim(), value);
			}
		}
		return out;
	}

	/** The item codes of an order with the columns field names; an order without codes gives its id alone. */
	private static JSONArray itemCodes(Store store, String referid, String field) {
		JSONArray out = new JSONArray();
		for (JSONObject row : store.where("itemCodes", "referid", referid)) {
			out.add(columns(row, field));
		}
		if (out.isEmpty() && field.contains("referid")) {
			JSONObject id = new JSONObject(true);
			id.put("referid", referid);
			out.add(id);
		}
		return out;
	}

}
