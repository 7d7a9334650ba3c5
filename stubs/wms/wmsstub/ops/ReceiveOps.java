/*
 * WMS stand-in (test/run-time only): receiving: against an inbound order, without
 * one (wdsh), quick receive-and-shelve, and count-in receiving.
 * Tables read: clients, goods, barcodes, units, locations, rules, stock, instocks, instockDetails.
 * Tables written:
 *  - instockDetails: receivedamount (pieces received), scancount (count-in: pieces counted);
 *    optional line fields carry (precision factor of the amounts the app sends, default 1),
 *    instockrule, rulename, whitem (designated location barcode);
 *  - instocks: firststatus 100 while a line still waits, 200 when all are received (500 when a quick
 *    receipt put all of it on locations); laststatus 200 once anything is received (500 after a
 *    quick receipt). Order-less (wdsh) documents are instocks with wdsh "1", the creating uname and
 *    firststatus 10 while pending; their lines carry planamount (received), cbarcode and the
 *    receipt fields; generating turns the document into a received order (200) and each line
 *    into a receipt record;
 *  - instockreces: one receipt record per receive (instockreceid, instockid, instockdetailid,
 *    goodsid, amount, containerno, ruleid, whitemid (designated location id, "" when none),
 *    recestatus 200), plus warehouseid, clientid, fromcode, stockstatus, produceddate,
 *    expirationdate, indate, attribute1..8;
 *  - serials (serial numbers in the warehouse, shared with examining): serialnumber, goodsid, clientid,
 *    warehouseid, plus instockid, instockdetailid and instockreceid of the receipt that brought them;
 *  - stock: quick receipt puts the goods straight on the typed location.
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import wmsstub.Ops;
import wmsstub.Req;
import wmsstub.Store;
import wmsstub.Xml;

public class ReceiveOps {

	public static void register(Ops ops) {
		// the clients (goods owners) of the warehouse, with a first "全部"/"all" row
		ops.soap("requestClientinfos", (req, store) -> clients(req, store, true));
		// the clients the user may work for
		ops.soap("requestClientinfo", (req, store) -> clients(req, store, false));
		// a page of the inbound orders awaiting receipt, by type and client; rc 0400 when none
		ops.soap("requestInstockDetail", (req, store) -> {
			List<JSONObject> orders = store.where("instocks", o -> awaiting(o, req.get("warehouseid"))
					&& ("all".equals(req.get("instocktype")) || Store.s(o, "instocktype").equals(req.get("instocktype")))
					&& (req.get("clientid").isEmpty() || "all".equals(req.get("clientid"))
							|| Store.s(o, "clientid").equals(req.get("clientid"))));
			List<JSONObject> page = page(orders, req);
			if (page.isEmpty()) {
				return Xml.fail("0400", "无待收货入库单");
			}
			Xml reply = Xml.ok().open("instocks");
			for (JSONObject o : page) {
				reply.open("instock").fields(header(store, o), "fromcode", "instockid", "gnum", "name", "clientid",
						"firststatus", "laststatus").close("instock");
			}
			return reply.close("instocks").toString();
		});
		// the inbound orders awaiting receipt behind a document code (none found: total 0 with an
		// empty row, which the screen answers with its own "no such order" message)
		ops.json("instock/queryDshInstockInfo", (req, store) -> {
			List<JSONObject> orders = store.where("instocks", o -> awaiting(o, req.json("warehouseid"))
					&& Store.s(o, "fromcode").equals(req.json("fromcode")));
			JSONArray rows = new JSONArray();
			for (JSONObject o : orders) {
				rows.add(header(store, o));
			}
			if (rows.isEmpty()) {
				rows.add(new JSONObject());
			}
			JSONObject data = new JSONObject(true);
			data.put("total", orders.size());
			data.put("clientid", orders.isEmpty() ? "" : Store.s(orders.get(0), "clientid"));
			data.put("instocks", rows);
			return CommonOps.ok(data);
		});
		// the lines of the order(s) behind fromcode that still await goods matching the scanned
		// barcode, article number (outerid) or industry attribute
		ops.soap("getInstockShopMessage", (req, store) -> {
			String code = !req.get("cbarcode").isEmpty() ? req.get("cbarcode")
					: !req.get("outerid").isEmpty() ? req.get("outerid") : req.get("industryattr1");
			Xml reply = Xml.ok().open("instockdetails");
			for (JSONObject line : lines(store, req.get("warehouseid"), req.get("fromcode"))) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
				boolean match = !req.get("cbarcode").isEmpty()
						? store.find("barcodes", "cbarcode", code, "goodsid", Store.s(goods, "goodsid")) != null
						: !req.get("outerid").isEmpty() ? Store.s(goods, "outerid").equals(code)
								: !code.isEmpty() && Store.s(goods, "industryattr1").equals(code);
				if (match && waiting(line) > 0) {
					detail(reply, store, line, req.get("cbarcode"));
				}
			}
			return reply.close("instockdetails").toString();
		});
		// a page of all lines of the order(s) behind fromcode
		ops.soap("getInstockShopMessageList", (req, store) -> {
			List<JSONObject> lines = lines(store, req.get("warehouseid"), req.get("fromcode"));
			if (!req.get("clientid").isEmpty()) {
				lines.removeIf(l -> !Store.s(instock(store, l), "clientid").equals(req.get("clientid")));
			}
			Xml reply = Xml.ok().open("instockdetails");
			for (JSONObject line : page(lines, req)) {
				detail(reply, store, line, "");
			}
			return reply.close("instockdetails").toString();
		});
		// the shelf-life rule of a goods: expflag "1" and expjson {"mfg":{"mfgdate":days}}
		ops.json("goods/getGoodsInfo", (req, store) -> {
			JSONObject goods = store.find("goods", "goodsid", req.json("goodsid"));
			if (goods == null) {
				return CommonOps.error("商品不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("expflag", Store.s(goods, "expflag").isEmpty() ? "0" : Store.s(goods, "expflag"));
			data.put("expjson", Store.s(goods, "expjson"));
			return CommonOps.ok(data);
		});
		// success when stock of the goods has a later production date than the one entered; both
		// answers carry the goodsid, which the screen uses next
		ops.json("goods/checkMfg", (req, store) -> {
			String mfg = req.json("mfg");
			boolean later = !store.where("stock", s -> Store.s(s, "goodsid").equals(req.json("goodsid"))
					&& Store.n(s, "amount") > 0 && Store.s(s, "produceddate").compareTo(mfg) > 0).isEmpty();
			JSONObject reply = new JSONObject(true);
			reply.put("code", later ? "0000" : "9001");
			reply.put("message", later ? "在库有更晚的生产日期" : "在库没有更晚的生产日期");
			reply.put("data", req.json("goodsid"));
			return reply.toJSONString();
		});
		// whether a pallet (SSCC, attribute 2) has already been received on the order
		ops.json("pda/queryInstockReceByAttr", (req, store) -> {
			JSONObject data = new JSONObject(true);
			data.put("isExist", String.valueOf(store.find("instockreces", "instockid", req.json("instockid"),
					"attribute2", req.json("attr2")) != null));
			return CommonOps.ok(data);
		});
		// a serial number may be received once: refused when already received for the goods
		ops.soap("checkSerialnumber", (req, store) -> {
			if (req.get("serialno").isEmpty()) {
				return Xml.fail("1", "序列号不能为空");
			}
			if (store.find("serials", "serialnumber", req.get("serialno"), "goodsid", req.get("goodsid")) != null) {
				return Xml.fail("1", "序列号" + req.get("serialno") + "已存在");
			}
			return Xml.ok().toString();
		});
		// receive an amount of an order line into a pallet: a receipt record awaiting positioning;
		// waitinstocknum 1 while the order still awaits goods, 0 when all is received
		ops.soap("receiveGoods", (req, store) -> {
			JSONObject line = store.find("instockDetails", "instockdetailid", req.get("instockdetailid"));
			JSONObject order = instock(store, line);
			if (line == null || !Store.s(order, "instockid").equals(req.get("instockid"))) {
				return Xml.fail("1", "入库单明细不存在");
			}
			double amount = num(req, "amount") / carry(line);
			if (amount <= 0) {
				return Xml.fail("1", "收货数量必须大于0");
			}
			if (!"true".equals(req.get("yxcs")) && amount > waiting(line)) {
				return Xml.fail("1", "收货数量超过待收货数量");
			}
			String error = serialsError(req, store, amount);
			if (error != null) {
				return Xml.fail("1", error);
			}
			JSONObject rece = receive(store, order, line, amount, receipt(store, req, "attribute"));
			addSerials(req, store, order, Store.s(line, "instockdetailid"), Store.s(rece, "instockreceid"));
			return Xml.ok().el("waitinstocknum", lines(store, order).stream().anyMatch(l -> waiting(l) > 0) ? "1" : "0")
					.toString();
		});
		// quick receive-and-shelve: the goods go straight onto the typed location; replies the
		// order's statuses (500 both when all of it stands on locations)
		ops.soap("QuickReceipt", ReceiveOps::quickReceipt);

		// ---- receiving without an order (wdsh): a pending document per client ----

		// the goods of the client behind a barcode (any of its barcodes) or an industry attribute
		ops.soap("getwdshGoodsInfo", (req, store) -> {
			List<JSONObject> found = store.where("goods", g -> Store.s(g, "clientid").equals(req.get("clientid"))
					&& (!req.get("cbarcode").isEmpty()
							? store.find("barcodes", "cbarcode", req.get("cbarcode"), "goodsid", Store.s(g, "goodsid")) != null
							: !req.get("industryattr1").isEmpty() && Store.s(g, "industryattr1").equals(req.get("industryattr1"))));
			if (found.isEmpty()) {
				return Xml.fail("1", "该货主没有此商品");
			}
			Xml reply = Xml.ok().open("goodsdetails");
			for (JSONObject g : found) {
				reply.open("goodsdetail").el("goodsname", Store.s(g, "gname")).el("goodsid", Store.s(g, "goodsid"))
						.el("outerid", Store.s(g, "outerid"))
						.el("cbarcode", req.get("cbarcode").isEmpty() ? Store.s(g, "cbarcode") : req.get("cbarcode"))
						.el("industryattr1", Store.s(g, "industryattr1")).el("industryattr2", Store.s(g, "industryattr2"))
						.el("industryattr3", Store.s(g, "industryattr3")).el("pres", Store.s(g, "pres")).el("instockrule", "")
						.el("inserial", "1".equals(Store.s(g, "inserial")) ? "true" : "false");
				for (int i = 1; i <= 8; i++) {
					reply.el("param" + i, Store.s(g, "param" + i));
				}
				for (String d : new String[] { "mfg", "exp", "ewd" }) {
					reply.el(d, "").el(d + "autovalue", "true".equals(Store.s(g, d + "autovalue")) ? "true" : "false")
							.el(d + "expression", Store.s(g, d + "expression"));
				}
				reply.close("goodsdetail");
			}
			return reply.close("goodsdetails").toString();
		});
		// the user's pending document of the client, or a new one
		ops.soap("wdshAddInstock", (req, store) -> {
			JSONObject client = store.find("clients", "clientid", req.get("clientid"));
			if (client == null) {
				return Xml.fail("1", "货主不存在");
			}
			JSONObject doc = store.find("instocks", "wdsh", "1", "firststatus", "10", "clientid", req.get("clientid"),
					"uname", req.get("uname"));
			if (doc == null) {
				String id = store.nextId("WD");
				doc = new JSONObject(true);
				doc.put("instockid", id);
				doc.put("fromcode", "WDSH" + id.substring(2));
				doc.put("clientid", req.get("clientid"));
				doc.put("warehouseid", "");
				doc.put("instocktype", "purchase");
				doc.put("name", Store.s(client, "cname"));
				doc.put("firststatus", "10");
				doc.put("laststatus", "10");
				doc.put("wdsh", "1");
				doc.put("uname", req.get("uname"));
				store.insert("instocks", doc);
			}
			return Xml.ok().el("fromcode", Store.s(doc, "fromcode")).el("instockid", Store.s(doc, "instockid")).toString();
		});
		// one received line on the pending document, with its pallet, location and attributes
		ops.soap("wdshReceiveGoods", (req, store) -> {
			JSONObject doc = pending(store, req.get("instockid"));
			JSONObject goods = store.find("goods", "goodsid", req.get("goodsid"));
			if (doc == null) {
				return Xml.fail("1", "无单收货单不存在或已生成");
			}
			if (goods == null || !Store.s(goods, "clientid").equals(Store.s(doc, "clientid"))) {
				return Xml.fail("1", "商品不属于该货主");
			}
			double amount = num(req, "amount");
			if (amount <= 0 || amount != Math.rint(amount)) {
				return Xml.fail("1", "收货数量必须是正整数");
			}
			String error = serialsError(req, store, amount);
			if (error != null) {
				return Xml.fail("1", error);
			}
			if (Store.s(doc, "warehouseid").isEmpty()) {
				doc.put("warehouseid", req.get("warehouseid"));
			}
			JSONObject line = receipt(store, req, "attr");
			line.put("instockdetailid", store.nextId("WDD"));
			line.put("instockid", Store.s(doc, "instockid"));
			line.put("goodsid", Store.s(goods, "goodsid"));
			line.put("cbarcode", req.get("cbarcode"));
			line.put("planamount", Store.num(amount));
			line.put("receivedamount", "0");
			store.insert("instockDetails", line);
			addSerials(req, store, doc, Store.s(line, "instockdetailid"), "");
			return Xml.ok().toString();
		});
		// the lines received so far on the pending document
		ops.soap("getwdshInstockDetail", (req, store) -> {
			JSONObject doc = store.find("instocks", "wdsh", "1", "fromcode", req.get("fromcode"));
			if (doc == null || !"10".equals(Store.s(doc, "firststatus"))) {
				return Xml.fail("1", "无单收货单" + req.get("fromcode") + "不存在");
			}
			Xml reply = Xml.ok().open("instockdetails");
			for (JSONObject line : lines(store, doc)) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
				reply.open("instockdetail").el("instockdetailid", Store.s(line, "instockdetailid"))
						.el("outerid", Store.s(goods, "outerid")).el("gname", Store.s(goods, "gname"))
						.el("cbarcode", Store.s(line, "cbarcode").isEmpty() ? Store.s(goods, "cbarcode") : Store.s(line, "cbarcode"))
						.el("industryattr1", Store.s(goods, "industryattr1")).el("industryattr2", Store.s(goods, "industryattr2"))
						.el("industryattr3", Store.s(goods, "industryattr3")).el("planamount", Store.s(line, "planamount"))
						.el("inserial", "1".equals(Store.s(goods, "inserial")) ? "true" : "false").close("instockdetail");
			}
			return reply.close("instockdetails").toString();
		});
		// corrects the amount of a line of a pending document (not for serial goods)
		ops.soap("wdshEditNum", (req, store) -> {
			JSONObject line = store.find("instockDetails", "instockdetailid", req.get("instockdetailid"));
			JSONObject goods = line == null ? null : store.find("goods", "goodsid", Store.s(line, "goodsid"));
			if (line == null || pending(store, Store.s(line, "instockid")) == null) {
				return Xml.fail("1", "明细不存在或单据已生成");
			}
			if ("1".equals(Store.s(goods, "inserial"))) {
				return Xml.fail("1", "序列号商品不能修改数量");
			}
			double amount = num(req, "amount");
			if (amount <= 0 || amount != Math.rint(amount)) {
				return Xml.fail("1", "数量必须是正整数");
			}
			line.put("planamount", Store.num(amount));
			return Xml.ok().toString();
		});
		// the pending document becomes an inbound order, all received: its lines become receipt
		// records awaiting positioning
		ops.soap("wdshGenerateInstock", (req, store) -> {
			JSONObject doc = pending(store, req.get("instockid"));
			if (doc == null) {
				return Xml.fail("1", "无单收货单不存在或已生成");
			}
			List<JSONObject> lines = lines(store, doc);
			if (lines.isEmpty()) {
				return Xml.fail("1", "没有收货明细，不能生成入库单");
			}
			doc.put("firststatus", "100");
			doc.put("laststatus", "100");
			for (JSONObject line : lines) {
				JSONObject rece = receive(store, doc, line, Store.n(line, "planamount"), line);
				for (JSONObject serial : store.where("serials", "instockdetailid", Store.s(line, "instockdetailid"))) {
					serial.put("instockreceid", Store.s(rece, "instockreceid"));
				}
			}
			return Xml.rt("0000", "入库单" + Store.s(doc, "fromcode") + "已生成").toString();
		});
		// discards a pending document with its lines and serials
		ops.soap("wdshClearData", (req, store) -> {
			JSONObject doc = store.find("instocks", "instockid", req.get("instockid"), "wdsh", "1");
			if (doc != null && !"10".equals(Store.s(doc, "firststatus"))) {
				return Xml.fail("1", "入库单已生成，不能清除");
			}
			if (doc != null) {
				for (JSONObject line : lines(store, doc)) {
					store.table("serials").removeAll(store.where("serials", "instockdetailid", Store.s(line, "instockdetailid")));
					store.delete("instockDetails", line);
				}
				store.delete("instocks", doc);
			}
			return Xml.rt("0000", "已清除").toString();
		});

		// ---- count-in receiving: pieces counted per line (scancount), then received ----

		// the orders awaiting receipt behind a document code, with their client
		ops.soap("checkInstockFromcode", (req, store) -> {
			List<JSONObject> orders = store.where("instocks", o -> awaiting(o, "") && Store.s(o, "fromcode").equals(req.get("fromcode")));
			if (orders.isEmpty()) {
				return Xml.fail("1", "入库单" + req.get("fromcode") + "不存在或已收货完成");
			}
			JSONObject client = store.find("clients", "clientid", Store.s(orders.get(0), "clientid"));
			Xml reply = Xml.ok().el("clientid", Store.s(client, "clientid")).el("clientname", Store.s(client, "cname"))
					.el("total", orders.size()).open("instocks");
			for (JSONObject o : orders) {
				reply.open("instock").fields(header(store, o), "fromcode", "instockid", "gnum", "name", "clientid",
						"firststatus", "laststatus").close("instock");
			}
			return reply.close("instocks").toString();
		});
		// the line still awaiting the goods of a scanned barcode, and how many pieces one scan counts
		ops.soap("requestJsGoodsInfoDetail", (req, store) -> {
			JSONObject barcode = store.find("barcodes", "cbarcode", req.get("cbarcode"));
			JSONObject line = null;
			for (JSONObject l : lines(store, "", req.get("fromcode"))) {
				if (line == null && barcode != null && Store.s(l, "goodsid").equals(Store.s(barcode, "goodsid")) && waiting(l) > 0) {
					line = l;
				}
			}
			if (line == null) {
				return Xml.fail("1", "该商品条码不在本入库单内");
			}
			JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
			JSONObject order = instock(store, line);
			String goodsid = Store.s(goods, "goodsid");
			JSONObject unit = store.find("units", "goodsid", goodsid, "unitcode", Store.s(barcode, "unit"));
			Xml reply = Xml.ok().open("instockdetail").el("instockdetailid", Store.s(line, "instockdetailid"))
					.el("instockid", Store.s(line, "instockid")).el("clientid", Store.s(order, "clientid"))
					.el("goodsid", goodsid).el("gname", Store.s(goods, "gname")).el("outerid", Store.s(goods, "outerid"))
					.el("pres", Store.s(goods, "pres")).el("cbarcode", req.get("cbarcode"))
					.el("planamount", Store.num(Store.n(line, "planamount"))).el("waitamount", Store.num(waiting(line)))
					.el("plantxj", txj(store, goodsid, Store.n(line, "planamount"))).el("waittxj", txj(store, goodsid, waiting(line)))
					.el("stockstatus", Store.s(line, "stockstatus").isEmpty() ? "ZC" : Store.s(line, "stockstatus"))
					.el("inserial", "1".equals(Store.s(goods, "inserial")) ? "true" : "false")
					.el("instockrule", Store.s(line, "instockrule"))
					.el("recomedwhitem", recommended(store, Store.s(order, "warehouseid"), goodsid));
			for (int i = 1; i <= 3; i++) {
				reply.el("industryattr" + i, Store.s(goods, "industryattr" + i));
			}
			for (int i = 1; i <= 8; i++) {
				reply.el("param" + i, Store.s(goods, "param" + i)).el("attribute" + i, "");
			}
			reply.el("attrtemplateid", "").el("whitemid", "").el("barcode", "")
					.el("reducedunit", unit == null ? "1" : Store.s(unit, "unitamount"));
			for (String code : new String[] { "J", "X", "T" }) {
				JSONObject u = store.find("units", "goodsid", goodsid, "unitcode", code);
				reply.el(code.toLowerCase() + "alias", Store.s(u, "unitname"));
				if (!"J".equals(code)) {
					reply.el(code.toLowerCase() + "amount", Store.s(u, "unitamount"));
				}
			}
			return reply.close("instockdetail").toString();
		});
		// counts one more scan (amount pieces) on a line; over the awaited amount only with yxcs 1
		ops.soap("updateGoodsScanNumberForCount", (req, store) -> {
			JSONObject line = countLine(store, req);
			if (line == null) {
				return Xml.fail("1", "入库单明细不存在");
			}
			return recount(line, Store.n(line, "scancount") + num(req, "amount"), req);
		});
		// sets the count of a line from lastamount to curamount
		ops.soap("resetGoodsDidScancount", (req, store) -> {
			JSONObject line = countLine(store, req);
			if (line == null) {
				return Xml.fail("1", "入库单明细不存在");
			}
			if (!req.get("curamount").matches("\\d+")) {
				return Xml.fail("1", "数量必须是不小于0的整数");
			}
			return recount(line, Store.n(line, "scancount") - num(req, "lastamount") + num(req, "curamount"), req);
		});
		// takes counts off the lines; rc 0210 lists the lines whose count was already received
		ops.soap("clearGoodsDidScancount", (req, store) -> {
			List<String> kept = new ArrayList<String>();
			for (String block : req.blocks("goodsinfo")) {
				Req info = new Req("goodsinfo", block, false);
				JSONObject line = store.find("instockDetails", "instockdetailid", info.get("instockdetailid"));
				double count = num(info, "scancount");
				if (line == null || Store.n(line, "scancount") < count) {
					kept.add(info.get("instockdetailid"));
				} else {
					line.put("scancount", Store.num(Store.n(line, "scancount") - count));
				}
			}
			if (kept.isEmpty()) {
				return Xml.rt("0000", "已清空").toString();
			}
			Xml reply = Xml.rt("0210", "部分商品已收货，不能清空").open("instockdetailids");
			for (String id : kept) {
				reply.el("instockdetailid", id);
			}
			return reply.close("instockdetailids").toString();
		});
		// the target location of a counted receipt must be a location of the warehouse
		ops.soap("checkItemBarcodeForCount", (req, store) -> {
			JSONObject location = CommonOps.location(store, req.get("warehouseid"), req.get("wibarcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("wibarcode") + "不存在");
			}
			return Xml.ok().el("whitemid", Store.s(location, "whitemid")).toString();
		});
		// receives counted goods on a pallet (and location): a receipt record per row, as far as
		// counted; rc 0210 with the received lines when only some could be; waitinstocknum 1
		// while the orders still await goods, 2 when they are all received
		ops.soap("receiveGoodsinfo", (req, store) -> {
			List<String> received = new ArrayList<String>();
			List<JSONObject> orders = new ArrayList<JSONObject>();
			List<String> blocks = req.blocks("goodsinfo");
			for (String block : blocks) {
				Req info = new Req("goodsinfo", block, false);
				JSONObject line = store.find("instockDetails", "instockdetailid", info.get("instockdetailid"));
				JSONObject order = instock(store, line);
				double amount = num(info, "amount");
				if (line == null || !"100".equals(Store.s(order, "firststatus")) || amount <= 0 || amount > Store.n(line, "scancount")) {
					continue;
				}
				JSONObject fields = receipt(store, info, "attribute");
				fields.put("containerno", req.get("containerno"));
				JSONObject location = req.get("toitem").isEmpty() ? null : store.find("locations", "whitemid", req.get("toitem"));
				fields.put("whitemid", location == null ? "" : Store.s(location, "whitemid"));
				line.put("scancount", Store.num(Store.n(line, "scancount") - amount));
				receive(store, order, line, amount, fields);
				received.add(info.get("instockdetailid"));
				if (!orders.contains(order)) {
					orders.add(order);
				}
			}
			if (received.isEmpty()) {
				return Xml.fail("1", "收货失败：收货数量超过点数数量");
			}
			if (received.size() < blocks.size()) {
				Xml reply = Xml.rt("0210", "部分商品收货成功").open("instockdetailids");
				for (String id : received) {
					reply.el("instockdetailid", id);
				}
				return reply.close("instockdetailids").toString();
			}
			boolean waitingLeft = orders.stream().anyMatch(o -> "100".equals(Store.s(o, "firststatus")));
			return Xml.ok().el("waitinstocknum", waitingLeft ? "1" : "2").toString();
		});
	}

	/** Quick receipt: receives an amount of an order line straight onto a location as stock. */
	static String quickReceipt(Req req, Store store) {
		JSONObject line = store.find("instockDetails", "instockdetailid", req.get("instockdetailid"));
		JSONObject order = instock(store, line);
		if (line == null || !Store.s(order, "instockid").equals(req.get("instockid")) || !"100".equals(Store.s(order, "firststatus"))) {
			return Xml.fail("1", "入库单明细不存在或已收货完成");
		}
		JSONObject location = CommonOps.location(store, Store.s(order, "warehouseid"), req.get("wbarcode"));
		if (location == null) {
			return Xml.fail("1", "库位" + req.get("wbarcode") + "不存在");
		}
		double amount = num(req, "amount") / carry(line);
		if (amount <= 0) {
			return Xml.fail("1", "收货数量必须大于0");
		}
		if (!"true".equals(req.get("yxcs")) && amount > waiting(line)) {
			return Xml.fail("1", "收货数量超过待收货数量");
		}
		JSONObject fields = receipt(store, req, "attribute");
		line.put("receivedamount", Store.num(Store.n(line, "receivedamount") + amount));
		statuses(store, order);
		if ("200".equals(Store.s(order, "firststatus"))
				&& store.where("instockreces", r -> Store.s(r, "instockid").equals(Store.s(order, "instockid"))
						&& ("200".equals(Store.s(r, "recestatus")) || "300".equals(Store.s(r, "recestatus")))).isEmpty()) {
			order.put("firststatus", "500");
		}
		order.put("laststatus", "500");
		putAway(store, order, line, location, amount, fields);
		return Xml.ok().el("firststatus", Store.s(order, "firststatus")).el("laststatus", Store.s(order, "laststatus"))
				.toString();
	}

	/** Adds received goods to the stock of a location (joined with a row of the same lot). */
	static void putAway(Store store, JSONObject order, JSONObject line, JSONObject location, double amount, JSONObject fields) {
		JSONObject row = null;
		for (JSONObject s : store.where("stock", "warehouseid", Store.s(order, "warehouseid"), "whitemid",
				Store.s(location, "whitemid"), "goodsid", Store.s(line, "goodsid"), "clientid", Store.s(order, "clientid"))) {
			boolean same = true;
			for (String k : RECEIPT_FIELDS) {
				same &= Store.s(s, k).equals(Store.s(fields, k));
			}
			if (same) {
				row = s;
			}
		}
		if (row == null) {
			row = new JSONObject(true);
			row.put("stockinfoid", store.nextId("S"));
			row.put("warehouseid", Store.s(order, "warehouseid"));
			row.put("whitemid", Store.s(location, "whitemid"));
			row.put("wibarcode", Store.s(location, "wibarcode"));
			row.put("goodsid", Store.s(line, "goodsid"));
			row.put("clientid", Store.s(order, "clientid"));
			row.put("amount", "0");
			row.put("avalnum", "0");
			row.put("assignedamount", "0");
			row.put("waitinamount", "0");
			for (String k : RECEIPT_FIELDS) {
				row.put(k, Store.s(fields, k));
			}
			store.insert("stock", row);
		}
		row.put("amount", Store.num(Store.n(row, "amount") + amount));
		row.put("avalnum", Store.num(Store.n(row, "avalnum") + amount));
	}

	/** The line a count request names (by instockdetailid, within its instockid). */
	static JSONObject countLine(Store store, Req req) {
		JSONObject line = store.find("instockDetails", "instockdetailid", req.get("instockdetailid"));
		return line != null && Store.s(line, "instockid").equals(req.get("instockid")) ? line : null;
	}

	/** Sets a line's count, refused above the awaited amount unless yxcs is 1. */
	static String recount(JSONObject line, double count, Req req) {
		if (count < 0) {
			return Xml.fail("1", "点数数量不能小于0");
		}
		if (!"1".equals(req.get("yxcs")) && count > waiting(line)) {
			return Xml.fail("1", "点数数量超过待收货数量");
		}
		line.put("scancount", Store.num(count));
		return Xml.ok().toString();
	}

	/** A pending (not yet generated) order-less document by id, or null. */
	static JSONObject pending(Store store, String instockid) {
		return store.find("instocks", "instockid", instockid, "wdsh", "1", "firststatus", "10");
	}

	// ---- inbound orders and lines ----

	/** An order awaiting receipt in the warehouse (any warehouse when none is given). */
	static boolean awaiting(JSONObject order, String warehouseid) {
		return "100".equals(Store.s(order, "firststatus"))
				&& (warehouseid.isEmpty() || Store.s(order, "warehouseid").equals(warehouseid));
	}

	/** The order fields the lists show; gnum = its number of lines. */
	static JSONObject header(Store store, JSONObject order) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] { "instockid", "clientid", "fromcode", "name", "firststatus", "laststatus" }) {
			row.put(k, Store.s(order, k));
		}
		row.put("gnum", String.valueOf(lines(store, order).size()));
		return row;
	}

	static JSONObject instock(Store store, JSONObject line) {
		return line == null ? null : store.find("instocks", "instockid", Store.s(line, "instockid"));
	}

	static List<JSONObject> lines(Store store, JSONObject order) {
		return store.where("instockDetails", "instockid", Store.s(order, "instockid"));
	}

	/** The lines of the orders awaiting receipt behind a document code. */
	static List<JSONObject> lines(Store store, String warehouseid, String fromcode) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : store.where("instocks", o -> awaiting(o, warehouseid) && Store.s(o, "fromcode").equals(fromcode))) {
			out.addAll(lines(store, o));
		}
		return out;
	}

	/** Pieces still awaited on a line. */
	static double waiting(JSONObject line) {
		return Math.max(0, Store.n(line, "planamount") - Store.n(line, "receivedamount"));
	}

	/** The factor the app multiplies a line's amounts by before sending them (1 unless set). */
	static double carry(JSONObject line) {
		double carry = Store.n(line, "carry");
		return carry > 0 ? carry : 1;
	}

	/** One <instockdetail> of a line; cbarcode is the barcode scanned, else the goods' own. */
	static void detail(Xml reply, Store store, JSONObject line, String cbarcode) {
		JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
		JSONObject order = instock(store, line);
		String goodsid = Store.s(goods, "goodsid");
		reply.open("instockdetail").el("instockdetailid", Store.s(line, "instockdetailid"))
				.el("instockid", Store.s(line, "instockid")).el("goodsid", goodsid)
				.el("clientid", Store.s(order, "clientid")).el("gname", Store.s(goods, "gname"))
				.el("outerid", Store.s(goods, "outerid")).el("pres", Store.s(goods, "pres"))
				.el("cbarcode", cbarcode.isEmpty() ? Store.s(goods, "cbarcode") : cbarcode)
				.el("planamount", Store.num(Store.n(line, "planamount"))).el("waitamount", Store.num(waiting(line)))
				.el("carry", Store.num(carry(line))).el("plantxj", txj(store, goodsid, Store.n(line, "planamount")))
				.el("waittxj", txj(store, goodsid, waiting(line))).el("isnewgoods", Store.s(goods, "isnewgoods"))
				.el("stockstatus", Store.s(line, "stockstatus").isEmpty() ? "ZC" : Store.s(line, "stockstatus"))
				.el("inserial", "1".equals(Store.s(goods, "inserial")) ? "true" : "false").el("attrbutenum", "0")
				.el("instockrule", Store.s(line, "instockrule")).el("rulename", Store.s(line, "rulename"))
				.el("recomedwhitem", recommended(store, Store.s(order, "warehouseid"), goodsid))
				.el("whitem", Store.s(line, "whitem"));
		for (int i = 1; i <= 3; i++) {
			reply.el("industryattr" + i, Store.s(goods, "industryattr" + i));
		}
		for (int i = 1; i <= 8; i++) {
			reply.el("attribute" + i, "").el("param" + i, Store.s(goods, "param" + i));
		}
		reply.el("mfg", "").el("exp", "").el("ewd", "");
		for (String d : new String[] { "mfg", "exp", "ewd" }) {
			reply.el(d + "autovalue", "true".equals(Store.s(goods, d + "autovalue")) ? "true" : "false")
					.el(d + "expression", Store.s(goods, d + "expression"));
		}
		reply.close("instockdetail");
	}

	/** The location where the goods already stands in the warehouse, if any. */
	static String recommended(Store store, String warehouseid, String goodsid) {
		for (JSONObject s : store.where("stock", "warehouseid", warehouseid, "goodsid", goodsid)) {
			if (Store.n(s, "amount") > 0) {
				return Store.s(s, "wibarcode");
			}
		}
		return "";
	}

	/** An amount in pieces written in the goods' units, largest first (e.g. "2箱3件"). */
	static String txj(Store store, String goodsid, double amount) {
		List<JSONObject> units = new ArrayList<JSONObject>(store.where("units", "goodsid", goodsid));
		units.sort((a, b) -> Double.compare(Store.n(b, "unitamount"), Store.n(a, "unitamount")));
		StringBuilder sb = new StringBuilder();
		long rest = (long) amount;
		for (JSONObject u : units) {
			long per = Math.max(1, (long) Store.n(u, "unitamount"));
			if (rest / per > 0) {
				sb.append(rest / per).append(Store.s(u, "unitname"));
				rest %= per;
			}
		}
		return sb.length() == 0 ? Store.num(amount) : sb.toString();
	}

	/** The receipt fields a receive request carries (attributes under attrTag1..8). */
	static JSONObject receipt(Store store, Req req, String attrTag) {
		JSONObject location = req.get("toitem").isEmpty() ? null
				: store.find("locations", "whitemid", req.get("toitem"));
		JSONObject r = new JSONObject(true);
		r.put("containerno", req.get("containerno"));
		r.put("ruleid", req.get("instockrule"));
		r.put("whitemid", location == null ? "" : Store.s(location, "whitemid"));
		r.put("stockstatus", req.get("stockstatus").isEmpty() ? "ZC" : req.get("stockstatus"));
		r.put("produceddate", req.get("mfg"));
		r.put("expirationdate", req.get("exp"));
		r.put("indate", req.get("ewd"));
		for (int i = 1; i <= 8; i++) {
			r.put("attribute" + i, req.get(attrTag + i));
		}
		return r;
	}

	/** Writes a receipt record of the line (fields from a receipt()) and counts it received. */
	static JSONObject receive(Store store, JSONObject order, JSONObject line, double amount, JSONObject fields) {
		JSONObject rece = new JSONObject(true);
		rece.put("instockreceid", store.nextId("IR"));
		rece.put("instockid", Store.s(order, "instockid"));
		rece.put("instockdetailid", Store.s(line, "instockdetailid"));
		rece.put("goodsid", Store.s(line, "goodsid"));
		rece.put("amount", Store.num(amount));
		for (String k : new String[] { "containerno", "ruleid", "whitemid" }) {
			rece.put(k, Store.s(fields, k));
		}
		rece.put("recestatus", "200");
		rece.put("warehouseid", Store.s(order, "warehouseid"));
		rece.put("clientid", Store.s(order, "clientid"));
		rece.put("fromcode", Store.s(order, "fromcode"));
		for (String k : RECEIPT_FIELDS) {
			rece.put(k, Store.s(fields, k));
		}
		store.insert("instockreces", rece);
		line.put("receivedamount", Store.num(Store.n(line, "receivedamount") + amount));
		statuses(store, order);
		return rece;
	}

	static final String[] RECEIPT_FIELDS = { "stockstatus", "produceddate", "expirationdate", "indate", "attribute1",
			"attribute2", "attribute3", "attribute4", "attribute5", "attribute6", "attribute7", "attribute8" };

	/** firststatus 100 while a line still waits, else 200; laststatus 200 once anything is received. */
	static void statuses(Store store, JSONObject order) {
		if (!"100".equals(Store.s(order, "firststatus")) && !"200".equals(Store.s(order, "firststatus"))) {
			return;
		}
		List<JSONObject> lines = lines(store, order);
		order.put("firststatus", lines.stream().anyMatch(l -> waiting(l) > 0) ? "100" : "200");
		if (lines.stream().anyMatch(l -> Store.n(l, "receivedamount") > 0) && "100".equals(Store.s(order, "laststatus"))) {
			order.put("laststatus", "200");
		}
	}

	/** Serial goods: as many new serials as pieces received; null when they are fine. */
	static String serialsError(Req req, Store store, double amount) {
		JSONObject goods = store.find("goods", "goodsid", req.get("goodsid"));
		List<String> serials = req.all("serialno");
		if (!"1".equals(Store.s(goods, "inserial"))) {
			return null;
		}
		if (serials.size() != (long) amount) {
			return "序列号数量与收货数量不一致";
		}
		for (String s : serials) {
			if (store.find("serials", "serialnumber", s, "goodsid", req.get("goodsid")) != null) {
				return "序列号" + s + "已存在";
			}
		}
		return null;
	}

	static void addSerials(Req req, Store store, JSONObject order, String instockdetailid, String instockreceid) {
		for (String s : req.all("serialno")) {
			JSONObject row = new JSONObject(true);
			row.put("serialnumber", s);
			row.put("goodsid", req.get("goodsid"));
			row.put("clientid", Store.s(order, "clientid"));
			row.put("warehouseid", Store.s(order, "warehouseid"));
			row.put("instockid", Store.s(order, "instockid"));
			row.put("instockdetailid", instockdetailid);
			row.put("instockreceid", instockreceid);
			store.insert("serials", row);
		}
	}

	// ---- clients and paging ----

	static String clients(Req req, Store store, boolean withAll) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (withAll) {
			JSONObject all = new JSONObject(true);
			all.put("clientid", "all");
			all.put("cname", "全部");
			rows.add(all);
		}
		String warehouseid = req.get("warehouseid");
		rows.addAll(store.where("clients", c -> warehouseid.isEmpty() || Store.s(c, "warehouseid").equals(warehouseid)));
		Xml reply = Xml.ok().open("clients");
		for (JSONObject c : page(rows, req)) {
			reply.open("client").fields(c, "clientid", "cname").close("client");
		}
		return reply.close("clients").toString();
	}

	/** The rows from <first> on, at most <limit> of them (all when not given). */
	static <T> List<T> page(List<T> rows, Req req) {
		int first = (int) num(req, "first");
		int limit = req.get("limit").isEmpty() ? rows.size() : (int) num(req, "limit");
		return rows.subList(Math.min(first, rows.size()), Math.min(rows.size(), first + Math.max(0, limit)));
	}

	/** A number of the request (0 when absent or not a number). */
	static double num(Req req, String tag) {
		try {
			return Double.parseDouble(req.get(tag));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
