/*
 * WMS stand-in (test/run-time only): inventory query, stock attribute changes, goods barcode and unit upkeep.
 * - Warehouse areas are the distinct areas of a warehouse's locations (an area's id is its name).
 * - The inventory query picks the stock rows of the warehouse by client, area, goods barcode, location
 *   barcode and one attribute (mfg, exp, attribute1..8); its rows look like getStockinfo's: quantities
 *   divided by the goods' carry (1 when it has none), as the move screens send them back multiplied.
 * - A goods' attribute template: labels param1..8, and a date is used when its mfg/exp/ewd "autovalue"
 *   is "true". Changing the attributes of part of a stock row (pieces) takes them off the row and adds
 *   them to the row of the same goods, client, status, attributes and dates on the location (a new one
 *   when there is none); a row left with nothing on it, awaited or assigned goes.
 * - A unit conversion record is a barcode of a goods (table barcodes: goodsid, cbarcode, unit) with its
 *   unit (table units: unitamount, unitname, unitinfos, and the packing size length, width, height,
 *   lunit, weight, wunit). Its ids: goodsbarcodeid = the barcode, unitconvertid = goodsid:unitcode.
 *   Adding one adds the barcode and makes or updates the unit; deleting one takes the barcode away
 *   (the unit stays, stock is counted in it).
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wmsstub.Ops;
import wmsstub.Req;
import wmsstub.Store;
import wmsstub.Xml;

public class QueryOps {

	/** What tells the stock of a goods on a location apart, besides the goods and the location. */
	private static final String[] KEEP = { "clientid", "stockstatus", "attribute1", "attribute2", "attribute3",
			"attribute4", "attribute5", "attribute6", "attribute7", "attribute8", "produceddate", "expirationdate",
			"indate" };
	/** The size of a packing unit, as the goods upkeep screens send it. */
	private static final String[] SIZE = { "length", "width", "height", "lunit", "weight", "wunit" };

	public static void register(Ops ops) {
		// the areas of the user's warehouse
		ops.soap("getWarehouseArea", (req, store) -> {
			Set<String> areas = new LinkedHashSet<String>();
			for (JSONObject location : store.where("locations", "warehouseid", warehouse(req, store))) {
				if (!Store.s(location, "area").isEmpty()) {
					areas.add(Store.s(location, "area"));
				}
			}
			Xml reply = Xml.ok().open("warehouseareas");
			for (String area : areas) {
				reply.open("warehousearea").el("waid", area).el("waname", area).close("warehousearea");
			}
			return reply.close("warehouseareas").toString();
		});
		// how many stock rows the query finds; none: rc 1
		ops.soap("getInventoryCounts", (req, store) -> {
			Object rows = query(req, store);
			if (rows instanceof String) {
				return (String) rows;
			}
			int count = ((List<?>) rows).size();
			return count == 0 ? Xml.fail("1", "没有符合条件的库存") : Xml.ok().el("count", count).toString();
		});
		// the stock rows the query finds, at most limit of them
		ops.soap("getInventoryQuery", (req, store) -> {
			Object found = query(req, store);
			if (found instanceof String) {
				return (String) found;
			}
			List<JSONObject> rows = (List<JSONObject>) found;
			int limit = rows.size();
			try {
				limit = Math.min(limit, Integer.parseInt(req.get("limit")));
			} catch (NumberFormatException e) {
				// no limit: all of them
			}
			Xml reply = Xml.ok();
			for (JSONObject row : rows.subList(0, Math.max(0, limit))) {
				stockinfo(reply, store, row);
			}
			return reply.toString();
		});
		// the attribute template of a goods: every tag written out, empty when not used
		ops.soap("Attribute", (req, store) -> {
			JSONObject goods = store.find("goods", "goodsid", req.get("goodsid"));
			if (goods == null) {
				return Xml.fail("1", "商品不存在");
			}
			Xml reply = Xml.ok();
			for (int i = 1; i <= 8; i++) {
				reply.el("param" + i, Store.s(goods, "param" + i));
			}
			return reply.el("mfg", used(goods, "mfg") ? "生产日期" : "").el("exp", used(goods, "exp") ? "失效日期" : "")
					.el("ewd", used(goods, "ewd") ? "入库日期" : "").toString();
		});
		// give changenum pieces of a stock row the attributes and dates sent (an empty one keeps the row's)
		ops.soap("AttributeAdjust", (req, store) -> {
			JSONObject row = store.find("stock", "stockinfoid", req.get("stockinfoid"));
			if (row == null) {
				return Xml.fail("1", "库存记录不存在");
			}
			double pieces = number(req.get("changenum"));
			if (pieces <= 0) {
				return Xml.fail("510", "调整数量不正确");
			}
			if (number(req.get("avalnum")) != Store.n(row, "avalnum")) {
				return Xml.fail("1", "可用数量已变化，请重新查询");
			}
			if (pieces > Store.n(row, "avalnum")) {
				return Xml.fail("510", "调整数量超过可用数量" + Store.num(Store.n(row, "avalnum") / carry(store, row)));
			}
			JSONObject changed = new JSONObject(true);
			changed.putAll(row);
			String[][] sent = { { "mfg", "produceddate" }, { "exp", "expirationdate" }, { "ewd", "indate" } };
			for (String[] date : sent) {
				if (!req.get(date[0]).isEmpty()) {
					changed.put(date[1], req.get(date[0]));
				}
			}
			for (int i = 1; i <= 8; i++) {
				if (!req.get("attribute" + i).isEmpty()) {
					changed.put("attribute" + i, req.get("attribute" + i));
				}
			}
			if (same(row, changed)) {
				return Xml.fail("1", "属性没有变化");
			}
			take(store, row, pieces);
			put(store, changed, pieces);
			return Xml.rt("0000", "修改成功").toString();
		});
		// a page of the unit conversion records (first/limit), or the one of a client's merchant code and unit
		ops.soap("requestUnitConvert", (req, store) -> {
			if (!req.has("first")) {
				JSONObject goods = store.find("goods", "clientid", req.get("clientid"), "outerid", req.get("outerid"));
				if (goods == null) {
					return Xml.fail("1", "商家编码不存在");
				}
				JSONObject unit = store.find("units", "goodsid", Store.s(goods, "goodsid"), "unitcode", req.get("unit"));
				if (unit == null) {
					return Xml.fail("0400", "该商品没有此单位的换算");
				}
				JSONObject barcode = store.find("barcodes", "goodsid", Store.s(goods, "goodsid"), "unit", req.get("unit"));
				Xml reply = Xml.ok().open("unitconvertinfos");
				record(reply, store, goods, unit, barcode);
				return reply.close("unitconvertinfos").toString();
			}
			String clientid = "all".equals(req.get("clientid")) ? "" : req.get("clientid");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject goods : store.table("goods")) {
				if (!clientid.isEmpty() && !clientid.equals(Store.s(goods, "clientid"))
						|| !req.get("outerid").isEmpty() && !req.get("outerid").equals(Store.s(goods, "outerid"))) {
					continue;
				}
				for (JSONObject barcode : store.where("barcodes", "goodsid", Store.s(goods, "goodsid"))) {
					if (req.get("cbarcode").isEmpty() || req.get("cbarcode").equals(Store.s(barcode, "cbarcode"))) {
						found.add(barcode);
					}
				}
			}
			int first = Math.min(found.size(), Math.max(0, (int) number(req.get("first"))));
			int last = Math.max(first, Math.min(found.size(), first + (int) number(req.get("limit"))));
			Xml reply = Xml.rt("0000", last > first ? "成功" : "没有商品信息").open("unitconvertinfos");
			for (JSONObject barcode : found.subList(first, last)) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(barcode, "goodsid"));
				record(reply, store, goods, store.find("units", "goodsid", Store.s(goods, "goodsid"), "unitcode",
						Store.s(barcode, "unit")), barcode);
			}
			return reply.close("unitconvertinfos").toString();
		});
		// a new barcode of a client's merchant code in a unit, with the unit's amount and size
		ops.soap("saveUnitConvert", (req, store) -> {
			JSONObject goods = store.find("goods", "clientid", req.get("clientid"), "outerid", req.get("outerid"));
			if (goods == null) {
				return Xml.fail("1", "商家编码不存在");
			}
			String wrong = unitError(req);
			if (wrong != null) {
				return Xml.fail("1", wrong);
			}
			JSONObject barcode = store.find("barcodes", "cbarcode", req.get("cbarcode"));
			if (barcode != null && !(Store.s(barcode, "goodsid").equals(Store.s(goods, "goodsid"))
					&& Store.s(barcode, "unit").equals(req.get("unit")))) {
				return Xml.fail("1", "条码" + req.get("cbarcode") + "已存在");
			}
			unit(store, Store.s(goods, "goodsid"), req);
			if (barcode == null) {
				barcode = new JSONObject(true);
				barcode.put("goodsid", Store.s(goods, "goodsid"));
				barcode.put("cbarcode", req.get("cbarcode"));
				barcode.put("unit", req.get("unit"));
				store.insert("barcodes", barcode);
			}
			return Xml.rt("0000", "成功").toString();
		});
		// a record's barcode, amount and size
		ops.soap("updateUnitConvert", (req, store) -> {
			JSONObject barcode = store.find("barcodes", "cbarcode", req.get("goodsbarcodeid"), "goodsid", req.get("goodsid"));
			if (barcode == null || !unitconvertid(req.get("goodsid"), Store.s(barcode, "unit")).equals(req.get("unitconvertid"))) {
				return Xml.fail("1", "条码记录不存在");
			}
			String wrong = unitError(req);
			if (wrong != null) {
				return Xml.fail("1", wrong);
			}
			JSONObject other = store.find("barcodes", "cbarcode", req.get("cbarcode"));
			if (other != null && other != barcode) {
				return Xml.fail("1", "条码" + req.get("cbarcode") + "已存在");
			}
			unit(store, req.get("goodsid"), req);
			barcode.put("cbarcode", req.get("cbarcode"));
			return Xml.rt("0000", "成功").toString();
		});
		// take the barcodes of the ticked records away
		ops.soap("deleteUnitConvert", (req, store) -> {
			List<JSONObject> gone = new ArrayList<JSONObject>();
			for (String block : req.blocks("unitconvert")) {
				Req item = new Req(req.op, block, false);
				JSONObject barcode = store.find("barcodes", "cbarcode", item.get("goodsbarcodeid"), "goodsid", item.get("goodsid"));
				if (barcode == null) {
					return Xml.fail("1", "条码记录" + item.get("goodsbarcodeid") + "不存在");
				}
				gone.add(barcode);
			}
			if (gone.isEmpty()) {
				return Xml.fail("1", "请选择要删除的记录");
			}
			for (JSONObject barcode : gone) {
				store.delete("barcodes", barcode);
			}
			return Xml.rt("0000", "删除成功" + gone.size() + "条").toString();
		});
	}

	/** The warehouse a call is for: the one it names, else the user's default one. */
	private static String warehouse(Req req, Store store) {
		if (!req.get("warehouseid").isEmpty()) {
			return req.get("warehouseid");
		}
		JSONObject uw = store.find("userWarehouses", "cid", req.get("cid"), "uname", req.get("uname"), "isdefault", "1");
		return Store.s(uw, "warehouseid");
	}

	/** The stock rows an inventory query finds, or the failure reply (a String) when a barcode is unknown. */
	private static Object query(Req req, Store store) {
		String warehouseid = warehouse(req, store);
		String goodsid = "";
		if (!req.get("cbarcode").isEmpty()) {
			JSONObject goods = CommonOps.goods(store, "", req.get("cbarcode"));
			if (goods == null) {
				return Xml.fail("1", "商品条码" + req.get("cbarcode") + "不存在");
			}
			goodsid = Store.s(goods, "goodsid");
		}
		String whitemid = "";
		if (!req.get("wibarcode").isEmpty()) {
			JSONObject location = CommonOps.location(store, warehouseid, req.get("wibarcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("wibarcode") + "不存在");
			}
			whitemid = Store.s(location, "whitemid");
		}
		String clientid = "all".equals(req.get("clientid")) ? "" : req.get("clientid");
		String field = attributeField(req.get("attrtype"));
		String value = req.get("attrvalue");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.where("stock", "warehouseid", warehouseid)) {
			JSONObject location = store.find("locations", "whitemid", Store.s(row, "whitemid"));
			if (!clientid.isEmpty() && !clientid.equals(Store.s(row, "clientid"))
					|| !req.get("waid").isEmpty() && !req.get("waid").equals(Store.s(location, "area"))
					|| !goodsid.isEmpty() && !goodsid.equals(Store.s(row, "goodsid"))
					|| !whitemid.isEmpty() && !whitemid.equals(Store.s(row, "whitemid"))
					|| !req.get("attrtype").isEmpty() && !value.isEmpty() && (field == null || !value.equals(Store.s(row, field)))) {
				continue;
			}
			rows.add(row);
		}
		return rows;
	}

	/** The stock field an attribute type of the query stands for (null: none). */
	private static String attributeField(String attrtype) {
		if ("mfg".equals(attrtype)) {
			return "produceddate";
		}
		if ("exp".equals(attrtype)) {
			return "expirationdate";
		}
		if ("ewd".equals(attrtype)) {
			return "indate";
		}
		return attrtype.matches("attribute[1-8]") ? attrtype : null;
	}

	/** A stock row as the stock lists show it. */
	private static void stockinfo(Xml reply, Store store, JSONObject row) {
		JSONObject goods = store.find("goods", "goodsid", Store.s(row, "goodsid"));
		JSONObject unit = baseUnit(store, Store.s(goods, "goodsid"));
		double carry = carry(store, row);
		StringBuilder barcodes = new StringBuilder();
		for (JSONObject b : store.where("barcodes", "goodsid", Store.s(goods, "goodsid"))) {
			barcodes.append(barcodes.length() == 0 ? "" : ",").append(Store.s(b, "cbarcode"));
		}
		reply.open("stockinfo").el("outerid", Store.s(goods, "outerid"))
				.el("have", Store.n(row, "amount") > 0 ? "true" : "false").el("wibarcode", Store.s(row, "wibarcode"))
				.el("avalnum", Store.num(Store.n(row, "avalnum") / carry)).el("amount", Store.num(Store.n(row, "amount") / carry))
				.el("carry", Store.num(carry)).el("pres", Store.s(goods, "pres"))
				.el("waitinamount", Store.num(Store.n(row, "waitinamount") / carry))
				.el("assignedamount", Store.num(Store.n(row, "assignedamount") / carry))
				.el("clientname", Store.s(store.find("clients", "clientid", Store.s(row, "clientid")), "cname"))
				.el("cbarcode", barcodes.length() == 0 ? Store.s(goods, "cbarcode") : barcodes.toString())
				.el("gname", Store.s(goods, "gname")).fields(row, "goodsid", "stockinfoid", "whitemid", "stockstatus")
				.el("unit", Store.s(unit, "unitcode")).fields(row, "produceddate", "expirationdate", "indate")
				.fields(row, "attribute1", "attribute2", "attribute3", "attribute4", "attribute5", "attribute6",
						"attribute7", "attribute8")
				.el("amounttxj", txj(store, Store.s(goods, "goodsid"), Store.n(row, "amount")))
				.el("avalnumtxj", txj(store, Store.s(goods, "goodsid"), Store.n(row, "avalnum")))
				.el("unitname", Store.s(unit, "unitname")).close("stockinfo");
	}

	private static boolean used(JSONObject goods, String date) {
		return "true".equals(Store.s(goods, date + "autovalue"));
	}

	private static double carry(Store store, JSONObject row) {
		double carry = Store.n(store.find("goods", "goodsid", Store.s(row, "goodsid")), "carry");
		return carry > 0 ? carry : 1;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The goods' smallest unit (the one a piece is counted in). */
	private static JSONObject baseUnit(Store store, String goodsid) {
		JSONObject unit = store.find("units", "goodsid", goodsid, "unitamount", "1");
		return unit != null ? unit : store.find("units", "goodsid", goodsid);
	}

	/** A quantity of pieces in the goods' units, largest first (e.g. 1箱6件). */
	private static String txj(Store store, String goodsid, double pieces) {
		List<JSONObject> units = new ArrayList<JSONObject>(store.where("units", "goodsid", goodsid));
		units.sort((a, b) -> Double.compare(Store.n(b, "unitamount"), Store.n(a, "unitamount")));
		StringBuilder sb = new StringBuilder();
		double rest = pieces;
		for (JSONObject u : units) {
			double each = Store.n(u, "unitamount");
			double count = each <= 1 ? rest : Math.floor(rest / each);
			if (each > 0 && count > 0) {
				sb.append(Store.num(count)).append(Store.s(u, "unitname"));
				rest -= count * Math.max(each, 1);
			}
		}
		return sb.length() == 0 ? Store.num(pieces) : sb.toString();
	}

	private static boolean same(JSONObject a, JSONObject b) {
		for (String k : KEEP) {
			if (!Store.s(a, k).equals(Store.s(b, k))) {
				return false;
			}
		}
		return true;
	}

	/** Takes pieces off a stock row; the row goes when nothing is left on, awaited at or assigned from it. */
	private static void take(Store store, JSONObject row, double pieces) {
		row.put("amount", Store.num(Store.n(row, "amount") - pieces));
		row.put("avalnum", Store.num(Store.n(row, "avalnum") - pieces));
		if (Store.n(row, "amount") <= 0 && Store.n(row, "waitinamount") <= 0 && Store.n(row, "assignedamount") <= 0) {
			store.delete("stock", row);
		}
	}

	/** Adds pieces to the stock row on from's location that matches it, or to a new one. */
	private static void put(Store store, JSONObject from, double pieces) {
		for (JSONObject row : store.where("stock", "warehouseid", Store.s(from, "warehouseid"), "whitemid",
				Store.s(from, "whitemid"), "goodsid", Store.s(from, "goodsid"))) {
			if (same(row, from)) {
				row.put("amount", Store.num(Store.n(row, "amount") + pieces));
				row.put("avalnum", Store.num(Store.n(row, "avalnum") + pieces));
				return;
			}
		}
		JSONObject row = new JSONObject(true);
		row.putAll(from);
		row.put("stockinfoid", store.nextId("QS"));
		row.put("amount", Store.num(pieces));
		row.put("avalnum", Store.num(pieces));
		row.put("assignedamount", "0");
		row.put("waitinamount", "0");
		if (Store.s(row, "indate").isEmpty()) {
			row.put("indate", LocalDate.now().toString());
		}
		store.insert("stock", row);
	}

	/** One unit conversion record (unit may be null for a barcode of a unit the goods lacks). */
	private static void record(Xml reply, Store store, JSONObject goods, JSONObject unit, JSONObject barcode) {
		String goodsid = Store.s(goods, "goodsid");
		String unitcode = barcode != null ? Store.s(barcode, "unit") : Store.s(unit, "unitcode");
		reply.open("unitconvertinfo")
				.el("cname", Store.s(store.find("clients", "clientid", Store.s(goods, "clientid")), "cname"))
				.el("clientid", Store.s(goods, "clientid")).el("outerid", Store.s(goods, "outerid")).el("unit", unitcode)
				.el("unitname", Store.s(unit, "unitname")).el("amount", Store.num(unit == null ? 1 : Store.n(unit, "unitamount")))
				.el("cbarcode", Store.s(barcode, "cbarcode")).el("goodsid", goodsid)
				.el("goodsbarcodeid", Store.s(barcode, "cbarcode")).el("unitconvertid", unitconvertid(goodsid, unitcode))
				.el("goodsname", Store.s(goods, "gname"));
		for (String k : SIZE) {
			String v = Store.s(unit, k);
			reply.el(k, !v.isEmpty() ? v : k.endsWith("unit") ? (k.equals("lunit") ? "cm" : "kg") : "0.0");
		}
		reply.el("jalias", Store.s(store.find("units", "goodsid", goodsid, "unitcode", "J"), "unitname"))
				.el("xalias", Store.s(store.find("units", "goodsid", goodsid, "unitcode", "X"), "unitname"))
				.el("talias", Store.s(store.find("units", "goodsid", goodsid, "unitcode", "T"), "unitname"))
				.close("unitconvertinfo");
	}

	private static String unitconvertid(String goodsid, String unitcode) {
		return goodsid + ":" + unitcode;
	}

	/** What is wrong with the unit, amount and barcode of an add or update (null: nothing). */
	private static String unitError(Req req) {
		if (!req.get("unit").matches("[JXT]")) {
			return "单位不正确";
		}
		double amount = number(req.get("amount"));
		if (amount <= 0 || amount != Math.rint(amount) || "J".equals(req.get("unit")) && amount != 1) {
			return "换算数量不正确";
		}
		return req.get("cbarcode").isEmpty() ? "请输入商品条码" : null;
	}

	/** Makes or updates the goods' unit with the amount and size sent. */
	private static void unit(Store store, String goodsid, Req req) {
		String code = req.get("unit");
		JSONObject unit = store.find("units", "goodsid", goodsid, "unitcode", code);
		if (unit == null) {
			unit = new JSONObject(true);
			unit.put("goodsid", goodsid);
			unit.put("unitcode", code);
			unit.put("unitname", "J".equals(code) ? "件" : "X".equals(code) ? "箱" : "托");
			store.insert("units", unit);
		}
		String base = Store.s(baseUnit(store, goodsid), "unitname");
		unit.put("unitamount", req.get("amount"));
		unit.put("unitinfos", "1" + Store.s(unit, "unitname") + "=" + req.get("amount") + (base.isEmpty() ? "件" : base));
		for (String k : SIZE) {
			unit.put(k, req.get(k));
		}
	}
}
