/*
 * WMS stand-in (test/run-time only): examining outbound goods per order, per wave, sample inspection.
 * Tables read and written: outstocks (waveid, tousername, pack added: the packing consumable
 * recorded, "" when none), outstockDetails (scanamount = pieces examined), waves (waveid, wavecode,
 * warehouseid), consumables (id, cbarcode, outerid, name), serials (serial numbers in stock:
 * serialnumber, goodsid, warehouseid, clientid), outstockSerials (serials scanned on an outbound
 * line), outstockConsumables, outstockLogs; read: goods, barcodes, units, clients, params,
 * userWarehouses.
 * An order awaiting examination (picked: PickOps) has nextflowstepcode "500"; once every line is
 * examined its flowstepcode is "500" and its nextflowstepcode "900" (shipping out, which ShipOps checks).
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wmsstub.Op;
import wmsstub.Ops;
import wmsstub.Req;
import wmsstub.Store;
import wmsstub.Xml;

public class ExamineOps {

	static final String AWAITING = "500";
	static final String SHIPPING = "900";

	public static void register(Ops ops) {
		// a client parameter (iscanexamine, or isShippingPrintDelay) and the user's warehouse
		Op clientInitParam = (req, store) -> {
			JSONObject uw = store.find("userWarehouses", "cid", req.get("cid"), "uname", req.get("uname"), "isdefault", "1");
			return Xml.ok().el("warehouseid", Store.s(uw, "warehouseid"))
					.el("paramvalue", CommonOps.param(store, "", req.get("paramname"))).toString();
		};
		ops.soap("getClientinitparam", clientInitParam);
		ops.soap("requestClientinitparam", clientInitParam);

		// ---------- per order ----------
		// progress of an order: lines examined, lines in all, pieces scanned so far
		ops.soap("getExamineWorknum", (req, store) -> {
			JSONObject out = outstock(store, req);
			if (out == null) {
				return Xml.fail("1", "未找到该单号对应的订单");
			}
			boolean past = !AWAITING.equals(Store.s(out, "nextflowstepcode"));
			if (past && Store.n(out, "flowstepcode") < Double.parseDouble(AWAITING)) {
				return Xml.fail("1", "该单尚未拣货完成，不能验货");
			}
			List<JSONObject> lines = details(store, out);
			int done = 0;
			double scanned = 0;
			for (JSONObject d : lines) {
				// an order past examination counts as examined in full
				done += past || done(d) ? 1 : 0;
				scanned += Store.n(d, "scanamount");
			}
			JSONObject client = store.find("clients", "clientid", Store.s(out, "clientid"));
			return Xml.ok().el("worknum", done).el("totalnum", lines.size()).el("totalscannum", Store.num(scanned))
					.el("tousername", Store.s(out, "tousername")).el("clientname", Store.s(client, "cname")).toString();
		});
		// start the examination of an order again
		ops.soap("clearExamine", (req, store) -> {
			JSONObject out = outstock(store, req);
			if (out == null) {
				return Xml.fail("1", "未找到该单号对应的订单");
			}
			for (JSONObject d : details(store, out)) {
				d.put("scanamount", "0");
			}
			store.table("outstockSerials").removeIf(s -> Store.s(s, "outstockid").equals(Store.s(out, "outstockid")));
			return Xml.rt("0000", "已清除验货数量").toString();
		});
		// the lines still to examine, with their barcodes and the pieces each barcode counts
		ops.json("outstock/getExamineOutstockInfo", (req, store) -> {
			String code = req.json("dispatchcode").isEmpty() ? req.json("sendcode") : req.json("dispatchcode");
			String key = req.json("dispatchcode").isEmpty() ? "sendcode" : "dispatchcode";
			JSONObject out = req.json("warehouseid").isEmpty() ? store.find("outstocks", key, code)
					: store.find("outstocks", key, code, "warehouseid", req.json("warehouseid"));
			if (code.isEmpty() || out == null) {
				return CommonOps.error("未找到该单号对应的订单");
			}
			JSONObject outstock = new JSONObject(true);
			outstock.put("outstockid", Store.s(out, "outstockid"));
			outstock.put("clientid", Store.s(out, "clientid"));
			JSONArray detail = new JSONArray();
			for (JSONObject d : details(store, out)) {
				if (!done(d)) {
					JSONObject line = line(store, out, d);
					line.put("amount", (int) Store.n(d, "amount"));
					line.put("scanamount", (int) Store.n(d, "scanamount"));
					JSONArray codeAmount = new JSONArray();
					for (JSONObject b : store.where("barcodes", "goodsid", Store.s(d, "goodsid"))) {
						JSONObject ca = new JSONObject(true);
						ca.put("barcode", Store.s(b, "cbarcode"));
						ca.put("amount", unitAmount(store, Store.s(d, "goodsid"), Store.s(b, "unit")));
						codeAmount.add(ca);
					}
					line.put("codeAmount", codeAmount);
					detail.add(line);
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("outstock", outstock);
			data.put("detail", detail);
			return CommonOps.ok(data);
		});
		// a scan adds pieces to a line (type 0), an edit sets them (type 1)
		ops.soap("updateScanAmount", (req, store) -> {
			JSONObject d = store.find("outstockDetails", "outstockdetailid", req.get("outstockdetailid"),
					"outstockid", req.get("outstockid"));
			if (d == null) {
				return Xml.fail("1", "出库明细不存在");
			}
			if (!req.get("scanamount").matches("\\d+")) {
				return Xml.fail("1", "数量有误");
			}
			double scan = Double.parseDouble(req.get("scanamount"));
			double next = "1".equals(req.get("type")) ? scan : Store.n(d, "scanamount") + scan;
			if (next > Store.n(d, "amount")) {
				return Xml.fail("1", "验货数量超出应验数量");
			}
			d.put("scanamount", Store.num(next));
			JSONObject out = store.find("outstocks", "outstockid", Store.s(d, "outstockid"));
			int done = finishIfDone(store, out);
			return Xml.rt("0000", "扫描成功").el("newscanamount", Store.num(next)).el("worknum", done)
					.el("totalnum", details(store, out).size()).toString();
		});
		// the hidden code: every line of the order examined at once (not for orders with serials)
		ops.soap("updateAllScanAmount", (req, store) -> {
			JSONObject out = store.find("outstocks", "outstockid", req.get("outstockid"));
			if (out == null) {
				return Xml.fail("1", "未找到该单号对应的订单");
			}
			if ("1".equals(req.get("isserial"))) {
				return Xml.fail("1", "该单有序列号商品，请逐个扫描序列号");
			}
			for (JSONObject d : details(store, out)) {
				d.put("scanamount", Store.s(d, "amount"));
			}
			finishIfDone(store, out);
			return Xml.rt("0000", "整单验货完成").toString();
		});
		// the packing consumable of an order
		ops.soap("examineHc", (req, store) -> {
			JSONObject out = store.find("outstocks", "outstockid", req.get("outstockid"));
			JSONObject hc = store.find("consumables", "cbarcode", req.get("barcode"));
			if (out == null) {
				return Xml.fail("1", "请先扫描订单");
			}
			if (hc == null) {
				return Xml.fail("1", "耗材" + req.get("barcode") + "不存在");
			}
			useConsumable(store, out, hc);
			return Xml.rt("0000", "耗材登记成功").el("hcname", Store.s(hc, "name")).toString();
		});

		// ---------- serial numbers of an outbound line ----------
		ops.soap("getSerialNumberByGoodsid", (req, store) -> {
			Xml reply = Xml.ok().open("serialnumbers");
			for (JSONObject s : store.where("outstockSerials", "outstockdetailid", req.get("outstockdetailid"))) {
				reply.el("serialnumber", Store.s(s, "serialnumber"));
			}
			return reply.close("serialnumbers").toString();
		});
		// a serial may go out once; for goods serial-managed on receipt it must be one in stock
		ops.soap("checkyhSerialNumber", (req, store) -> {
			String sn = req.get("serialnumber");
			if (sn.isEmpty()) {
				return Xml.fail("1", "请扫描序列号");
			}
			if (store.find("outstockSerials", "serialnumber", sn, "goodsid", req.get("goodsid")) != null) {
				return Xml.fail("1", "序列号" + sn + "已扫描");
			}
			if ("1".equals(req.get("inserial")) && store.find("serials", "serialnumber", sn, "goodsid", req.get("goodsid"),
					"warehouseid", req.get("warehouseid")) == null) {
				return Xml.fail("1", "序列号" + sn + "不在库存中");
			}
			return Xml.rt("0000", "序列号可用").toString();
		});
		ops.soap("updateSerialNumbers", (req, store) -> {
			JSONObject d = store.find("outstockDetails", "outstockdetailid", req.get("outstockdetailid"),
					"outstockid", req.get("outstockid"));
			if (d == null) {
				return Xml.fail("1", "出库明细不存在");
			}
			List<JSONObject> serials = store.where("outstockSerials", "outstockdetailid", Store.s(d, "outstockdetailid"));
			if (serials.size() >= Store.n(d, "amount")) {
				return Xml.fail("1", "序列号数量已满");
			}
			JSONObject s = new JSONObject(true);
			s.put("outstockid", Store.s(d, "outstockid"));
			s.put("outstockdetailid", Store.s(d, "outstockdetailid"));
			s.put("goodsid", Store.s(d, "goodsid"));
			s.put("serialnumber", req.get("serialnumber"));
			store.insert("outstockSerials", s);
			d.put("scanamount", String.valueOf(serials.size() + 1));
			finishIfDone(store, store.find("outstocks", "outstockid", Store.s(d, "outstockid")));
			return Xml.rt("0000", "序列号" + req.get("serialnumber") + "保存成功").toString();
		});
		ops.soap("delSerialNumberByGoodsid", (req, store) -> {
			JSONObject s = store.find("outstockSerials", "outstockdetailid", req.get("outstockdetailid"),
					"serialnumber", req.get("serialnumber"));
			if (s == null) {
				return Xml.fail("1", "序列号" + req.get("serialnumber") + "不在此明细中");
			}
			store.delete("outstockSerials", s);
			JSONObject d = store.find("outstockDetails", "outstockdetailid", req.get("outstockdetailid"));
			d.put("scanamount", String.valueOf(store.where("outstockSerials", "outstockdetailid", req.get("outstockdetailid")).size()));
			return Xml.rt("0000", "删除成功").toString();
		});

		// ---------- per wave (single-SKU waves) ----------
		// the one goods of the wave, with the pieces of all its orders
		ops.soap("getSignleSkuExamineGoods", (req, store) -> {
			String fault = waveFault(store, req.get("wavecode"));
			if (fault != null) {
				return fault;
			}
			List<JSONObject> lines = new ArrayList<JSONObject>();
			for (JSONObject out : waveOrders(store, req.get("wavecode"))) {
				lines.addAll(details(store, out));
			}
			JSONObject goods = store.find("goods", "goodsid", Store.s(lines.get(0), "goodsid"));
			double amount = 0;
			double scanned = 0;
			for (JSONObject d : lines) {
				amount += Store.n(d, "amount");
				scanned += Store.n(d, "scanamount");
			}
			String barcodes = barcodes(store, goods);
			return Xml.ok().open("waveexamgood").el("name", Store.s(goods, "gname")).el("barcode", barcodes)
					.el("outerid", Store.s(goods, "outerid")).el("spec", Store.s(goods, "pres"))
					.el("amount", Store.num(amount)).el("cbarcode", barcodes).el("goodsid", Store.s(goods, "goodsid"))
					.el("outserial", "1".equals(Store.s(goods, "inserial")) ? "true" : "false")
					.el("scanamount", Store.num(scanned)).close("waveexamgood").toString();
		});
		ops.soap("plexamineHc", (req, store) -> {
			String fault = waveFault(store, req.get("wavecode"));
			JSONObject hc = store.find("consumables", "cbarcode", req.get("barcode"));
			if (fault != null) {
				return fault;
			}
			if (hc == null) {
				return Xml.fail("1", "耗材" + req.get("barcode") + "不存在");
			}
			for (JSONObject out : waveOrders(store, req.get("wavecode"))) {
				useConsumable(store, out, hc);
			}
			return Xml.rt("0000", "耗材登记成功").el("hcname", Store.s(hc, "name")).toString();
		});
		// every order of the wave examined in full
		ops.soap("doWaveExamine", (req, store) -> {
			String fault = waveFault(store, req.get("wavecode"));
			if (fault != null) {
				return fault;
			}
			for (JSONObject out : waveOrders(store, req.get("wavecode"))) {
				for (JSONObject d : details(store, out)) {
					d.put("scanamount", Store.s(d, "amount"));
				}
				finishIfDone(store, out);
			}
			return Xml.rt("0000", "波次验货完成").toString();
		});

		// ---------- sample inspection ----------
		// every line of an order, with its wave and the consumable already recorded ("null": none)
		ops.soap("queryOutstockInfo", (req, store) -> {
			JSONObject out = outstock(store, req);
			if (out == null) {
				return Xml.fail("1", "未找到该单号对应的订单");
			}
			List<JSONObject> lines = details(store, out);
			JSONObject wave = store.find("waves", "waveid", Store.s(out, "waveid"));
			Xml reply = Xml.ok().el("detailnumb", lines.size());
			for (JSONObject d : lines) {
				JSONObject line = line(store, out, d);
				line.put("amount", Store.s(d, "amount"));
				line.put("outstockid", Store.s(out, "outstockid"));
				line.put("clientid", Store.s(out, "clientid"));
				line.put("ordercode", Store.s(out, "ordercode"));
				line.put("waveid", Store.s(out, "waveid"));
				line.put("wavecode", Store.s(wave, "wavecode"));
				line.put("pack", Store.s(out, "pack").isEmpty() ? "null" : Store.s(out, "pack"));
				for (JSONObject b : store.where("barcodes", "goodsid", Store.s(d, "goodsid"))) {
					line.put("codeamount" + Store.s(b, "cbarcode"), unitAmount(store, Store.s(d, "goodsid"), Store.s(b, "unit")));
				}
				reply.open("outstocklist").fields(line).close("outstocklist");
			}
			return reply.toString();
		});
		// a consumable by barcode or merchant code, for the order or for every order of its wave
		ops.json("pda/updateConsumables", (req, store) -> {
			String key = req.dataObject().containsKey("barCode") ? "barCode" : "outerId";
			JSONObject hc = store.find("consumables", "barCode".equals(key) ? "cbarcode" : "outerid", req.json(key));
			JSONObject out = store.find("outstocks", "outstockid", req.json("outstockId"));
			if (out == null) {
				return CommonOps.error("请先扫描订单");
			}
			if (hc == null) {
				return CommonOps.error("耗材" + req.json(key) + "不存在");
			}
			boolean wave = "true".equals(req.json("isUpdataWave")) && !Store.s(out, "waveid").isEmpty();
			for (JSONObject o : wave ? store.where("outstocks", "waveid", Store.s(out, "waveid")) : java.util.Collections.singletonList(out)) {
				useConsumable(store, o, hc);
			}
			JSONObject data = new JSONObject(true);
			data.put(key, req.json(key));
			data.put("goodsName", Store.s(hc, "name"));
			return CommonOps.ok(data.toJSONString());
		});
		// the flow log of a wave's sample inspection
		ops.json("pda/saveOutstockLog", (req, store) -> {
			JSONObject log = new JSONObject(true);
			log.put("logid", store.nextId("EXL"));
			log.put("flowname", req.json("flowName"));
			log.put("waveid", req.json("waveId"));
			log.put("memo", req.json("memo"));
			log.put("creator", req.json("creator"));
			store.insert("outstockLogs", log);
			return CommonOps.ok("");
		});
	}

	/** The order a SOAP request names by dispatchcode or by sendcode (null if none). */
	static JSONObject outstock(Store store, Req req) {
		String key = req.has("dispatchcode") ? "dispatchcode" : "sendcode";
		return req.get(key).isEmpty() ? null : store.find("outstocks", key, req.get(key));
	}

	static List<JSONObject> details(Store store, JSONObject out) {
		return store.where("outstockDetails", "outstockid", Store.s(out, "outstockid"));
	}

	static boolean done(JSONObject d) {
		return Store.n(d, "scanamount") >= Store.n(d, "amount");
	}

	/** Lines examined; when all are, the order moves on to shipping out. */
	static int finishIfDone(Store store, JSONObject out) {
		List<JSONObject> lines = details(store, out);
		int done = 0;
		for (JSONObject d : lines) {
			done += done(d) ? 1 : 0;
		}
		if (done == lines.size()) {
			out.put("flowstepcode", AWAITING);
			out.put("nextflowstepcode", SHIPPING);
		}
		return done;
	}

	static void useConsumable(Store store, JSONObject out, JSONObject hc) {
		out.put("pack", Store.s(hc, "name"));
		JSONObject row = new JSONObject(true);
		row.put("outstockid", Store.s(out, "outstockid"));
		row.put("consumableid", Store.s(hc, "id"));
		row.put("cbarcode", Store.s(hc, "cbarcode"));
		row.put("name", Store.s(hc, "name"));
		store.insert("outstockConsumables", row);
	}

	/** The goods fields of an outbound line, as the examine screens show them. */
	static JSONObject line(Store store, JSONObject out, JSONObject d) {
		String goodsid = Store.s(d, "goodsid");
		JSONObject goods = store.find("goods", "goodsid", goodsid);
		JSONObject line = new JSONObject(true);
		line.put("outstockdetailid", Store.s(d, "outstockdetailid"));
		line.put("goodsid", goodsid);
		line.put("goodsname", Store.s(goods, "gname"));
		line.put("cbarcode", barcodes(store, goods));
		line.put("outerid", Store.s(goods, "outerid"));
		line.put("pres", Store.s(goods, "pres"));
		String t = unitField(store, goodsid, "T", "unitamount");
		String x = unitField(store, goodsid, "X", "unitamount");
		String tName = unitField(store, goodsid, "T", "unitname");
		String xName = unitField(store, goodsid, "X", "unitname");
		String jName = unitField(store, goodsid, "J", "unitname");
		line.put("amountjxt", jxt((int) Store.n(d, "amount"), t, x, tName, xName, jName));
		line.put("tamount", t);
		line.put("xamount", x);
		line.put("talias", tName);
		line.put("xalias", xName);
		line.put("jalias", jName);
		String mfg = Store.s(d, "produceddate");
		String exp = Store.s(d, "expirationdate");
		String ewd = Store.s(d, "indate");
		line.put("flag", mfg.isEmpty() && exp.isEmpty() && ewd.isEmpty() ? "false" : "true");
		line.put("mfg", mfg);
		line.put("exp", exp);
		line.put("ewd", ewd);
		boolean serial = "1".equals(Store.s(goods, "inserial"));
		line.put("outserial", serial ? "true" : "false");
		line.put("inserial", Store.s(goods, "inserial"));
		line.put("serialexpression", Store.s(goods, "serialexpression"));
		return line;
	}

	/** Every barcode of the goods, comma separated. */
	static String barcodes(Store store, JSONObject goods) {
		Set<String> codes = new LinkedHashSet<String>();
		for (JSONObject b : store.where("barcodes", "goodsid", Store.s(goods, "goodsid"))) {
			codes.add(Store.s(b, "cbarcode"));
		}
		if (codes.isEmpty()) {
			codes.add(Store.s(goods, "cbarcode"));
		}
		return String.join(",", codes);
	}

	static String unitField(Store store, String goodsid, String unitcode, String field) {
		return Store.s(store.find("units", "goodsid", goodsid, "unitcode", unitcode), field);
	}

	static int unitAmount(Store store, String goodsid, String unitcode) {
		String a = unitField(store, goodsid, unitcode, "unitamount");
		return a.isEmpty() ? 1 : (int) Double.parseDouble(a);
	}

	/** A quantity in pallets, boxes and pieces, e.g. "1箱2件". */
	static String jxt(int amount, String t, String x, String tName, String xName, String jName) {
		int ta = t.isEmpty() ? 0 : Integer.parseInt(t);
		int xa = x.isEmpty() ? 0 : Integer.parseInt(x);
		StringBuilder sb = new StringBuilder();
		if (ta > 0 && amount / ta > 0) {
			sb.append(amount / ta).append(tName);
			amount %= ta;
		}
		if (xa > 0 && amount / xa > 0) {
			sb.append(amount / xa).append(xName);
			amount %= xa;
		}
		if (amount > 0) {
			sb.append(amount).append(jName);
		}
		return sb.toString();
	}

	static List<JSONObject> waveOrders(Store store, String wavecode) {
		JSONObject wave = store.find("waves", "wavecode", wavecode);
		return store.where("outstocks", "waveid", Store.s(wave, "waveid"));
	}

	/** The batch codes: 2101 no such wave, 2102 not one goods, 2103 an order not awaiting examination. */
	static String waveFault(Store store, String wavecode) {
		JSONObject wave = wavecode.isEmpty() ? null : store.find("waves", "wavecode", wavecode);
		List<JSONObject> orders = wave == null ? new ArrayList<JSONObject>() : waveOrders(store, wavecode);
		if (orders.isEmpty()) {
			return Xml.fail("2101", "波次不存在");
		}
		Set<String> goods = new LinkedHashSet<String>();
		for (JSONObject out : orders) {
			for (JSONObject d : details(store, out)) {
				goods.add(Store.s(d, "goodsid"));
			}
		}
		if (goods.size() != 1) {
			return Xml.fail("2102", "波次商品不是同品");
		}
		for (JSONObject out : orders) {
			if (!AWAITING.equals(Store.s(out, "nextflowstepcode"))) {
				return Xml.fail("2103", "波次订单流程不是待验货");
			}
		}
		return null;
	}
}
