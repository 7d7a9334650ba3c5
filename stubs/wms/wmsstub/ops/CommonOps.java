/*
 * WMS stand-in (test/run-time only): operations several jobs share: packaging units and barcodes
 * of goods, the client's industry plug-in flag, put-away rules and location checks, client and
 * warehouse parameters, and the pallet count kept per location.
 * Tables read: goods, barcodes, units, clients, rules, locations, params, occupyingArea.
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONObject;

import wmsstub.Ops;
import wmsstub.Store;
import wmsstub.Xml;

public class CommonOps {

	public static void register(Ops ops) {
		// the packaging units of a goods, found by id or by any of its barcodes
		ops.soap("getUnit", (req, store) -> {
			JSONObject goods = goods(store, req.get("goodsid"), req.get("cbarcode"));
			if (goods == null) {
				return Xml.fail("1", "商品不存在");
			}
			Xml reply = Xml.ok().open("Units");
			for (JSONObject u : store.where("units", "goodsid", Store.s(goods, "goodsid"))) {
				reply.open("Unit").fields(u, "unitcode", "unitamount", "unitinfos", "unitname").close("Unit");
			}
			return reply.close("Units").toString();
		});
		// which packaging unit a barcode of the goods stands for
		ops.soap("CheckBarocdeUnit", (req, store) -> {
			JSONObject barcode = req.get("goodsid").isEmpty()
					? store.find("barcodes", "cbarcode", req.get("cbarcode"))
					: store.find("barcodes", "cbarcode", req.get("cbarcode"), "goodsid", req.get("goodsid"));
			if (barcode == null) {
				return Xml.fail("1", "该条码不属于此商品");
			}
			return Xml.ok().el("unit", Store.s(barcode, "unit")).toString();
		});
		// whether the client uses the shoe and apparel industry plug-in (status 1)
		ops.soap("getIndustry", (req, store) -> {
			JSONObject client = store.find("clients", "clientid", req.get("clientid"));
			if (client == null) {
				return Xml.fail("1", "货主不存在");
			}
			return Xml.ok().el("status", "1".equals(Store.s(client, "industry")) ? "1" : "0").toString();
		});
		// the put-away rules of the warehouse
		ops.soap("getSJGZRule", (req, store) -> {
			Xml reply = Xml.ok().open("rules");
			for (JSONObject rule : store.where("rules", "warehouseid", req.get("warehouseid"))) {
				reply.open("rule").fields(rule, "ruleid", "name").close("rule");
			}
			return reply.close("rules").toString();
		});
		// the target location of a receipt line must be a location of the warehouse
		ops.soap("CheckReWhitem", (req, store) -> {
			JSONObject location = location(store, req.get("warehouseid"), req.get("wbarcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("wbarcode") + "不存在");
			}
			return Xml.ok().el("itemid", Store.s(location, "whitemid")).toString();
		});
		// a location barcode of the warehouse: its id and the smallest unit it takes
		ops.soap("checkItemBarcode", (req, store) -> {
			JSONObject location = location(store, req.get("warehouseid"), req.get("wibarcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("wibarcode") + "不存在");
			}
			String minunit = Store.s(location, "minunit");
			return Xml.ok().el("whitemid", Store.s(location, "whitemid")).el("minunit", minunit.isEmpty() ? "J" : minunit)
					.toString();
		});
		// client or warehouse switches: one by paramName, or several by paramNames
		ops.json("pda/getClientInitParam", (req, store) -> {
			String clientId = req.json("clientId");
			JSONObject data = new JSONObject(true);
			if (!req.json("paramNames").isEmpty()) {
				data.put("paramNames", req.json("paramNames"));
				for (String name : req.json("paramNames").split(",")) {
					data.put(name.trim(), param(store, clientId, name.trim()));
				}
			} else {
				data.put("paramName", req.json("paramName"));
				data.put("paramValue", param(store, clientId, req.json("paramName")));
			}
			// as a JSON string: the sample-inspection screen reads data with gson's getAsString
			return ok(data.toJSONString());
		});
		// the pallets a client occupies on a location
		ops.json("pda/queryOccupyingArea", (req, store) -> {
			JSONObject row = store.find("occupyingArea", "warehouseid", req.json("warehouseid"),
					"clientid", req.json("clientid"), "whitemid", req.json("whitemid"));
			JSONObject area = new JSONObject(true);
			area.put("pallet", row == null ? 0 : (int) Store.n(row, "pallet"));
			JSONObject data = new JSONObject(true);
			data.put("occupyingarea", area);
			return ok(data);
		});
		ops.json("pda/saveOrUpdateOccupyingArea", (req, store) -> {
			String pallet = req.json("pallet");
			if (!pallet.matches("\\d+")) {
				return error("托盘数必须是整数");
			}
			JSONObject row = store.find("occupyingArea", "warehouseid", req.json("warehouseid"),
					"clientid", req.json("clientid"), "whitemid", req.json("whitemid"));
			if (row == null) {
				row = new JSONObject(true);
				row.put("warehouseid", req.json("warehouseid"));
				row.put("clientid", req.json("clientid"));
				row.put("whitemid", req.json("whitemid"));
				store.insert("occupyingArea", row);
			}
			row.put("pallet", pallet);
			return ok(new JSONObject());
		});
	}

	/** A goods by id, or else by any of its barcodes (null if neither matches). */
	public static JSONObject goods(Store store, String goodsid, String cbarcode) {
		if (!goodsid.isEmpty()) {
			return store.find("goods", "goodsid", goodsid);
		}
		JSONObject barcode = store.find("barcodes", "cbarcode", cbarcode);
		return barcode == null ? null : store.find("goods", "goodsid", Store.s(barcode, "goodsid"));
	}

	/** A location of the warehouse by its barcode (any warehouse when none is given). */
	public static JSONObject location(Store store, String warehouseid, String wibarcode) {
		return warehouseid.isEmpty() ? store.find("locations", "wibarcode", wibarcode)
				: store.find("locations", "wibarcode", wibarcode, "warehouseid", warehouseid);
	}

	/** A parameter's value: the client's own, else the general one, else "0". */
	public static String param(Store store, String clientId, String name) {
		JSONObject row = clientId.isEmpty() ? null : store.find("params", "clientid", clientId, "name", name);
		if (row == null) {
			row = store.find("params", "clientid", "", "name", name);
		}
		return row == null ? "0" : Store.s(row, "value");
	}

	/** A JSON success reply carrying data. */
	public static String ok(Object data) {
		JSONObject reply = new JSONObject(true);
		reply.put("code", "0000");
		reply.put("message", "操作成功");
		reply.put("data", data);
		return reply.toJSONString();
	}

	/** A JSON failure reply with its message. */
	public static String error(String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("code", "9001");
		reply.put("message", message);
		reply.put("data", "");
		return reply.toJSONString();
	}
}
