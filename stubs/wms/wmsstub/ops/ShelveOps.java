/*
 * WMS stand-in (test/run-time only): putting received goods away and shelving tasks.
 * Receipt lines (instockreces, written by receiving) go 200 received → 300 positioned (a location
 * is designated, the stock row there awaits the goods as waitinamount, and a shelving task line is
 * opened) → 400 partly / 500 fully shelved (the goods stand on the location as amount/avalnum).
 * shelfTasks: taskid, name (task no.), refercode (inbound fromcode), containerno, warehouseid,
 * status (1 waiting, 2 in progress, 3 done); shelfTaskds: taskdid, taskid, instockreceid, goodsid,
 * clientid, amount, doneamount (pieces), whitemid (designated location), stockstatus, attribute1..8.
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import wmsstub.Ops;
import wmsstub.Req;
import wmsstub.Store;
import wmsstub.Xml;

public class ShelveOps {

	public static void register(Ops ops) {
		// the inbound orders of the user's warehouse with receipt lines awaiting positioning
		ops.soap("getLocationList", (req, store) -> {
			String warehouseid = userWarehouse(store, req.get("cid"), req.get("uname"));
			Xml reply = Xml.ok();
			int found = 0;
			for (JSONObject instock : store.table("instocks")) {
				if (!warehouseid.isEmpty() && !warehouseid.equals(Store.s(instock, "warehouseid"))) {
					continue;
				}
				List<JSONObject> reces = store.where("instockreces", "instockid", Store.s(instock, "instockid"));
				List<String> goods = new ArrayList<String>();
				int first = Integer.MAX_VALUE;
				int last = 0;
				for (JSONObject rece : reces) {
					int status = (int) Store.n(rece, "recestatus");
					first = Math.min(first, status);
					last = Math.max(last, status);
					if (status == 200 && !goods.contains(Store.s(rece, "goodsid"))) {
						goods.add(Store.s(rece, "goodsid"));
					}
				}
				if (goods.isEmpty()) {
					continue;
				}
				found++;
				reply.open("instock").el("fromcode", Store.s(instock, "fromcode")).el("gnum", goods.size())
						.el("name", Store.s(instock, "name")).el("firststatus", first).el("laststatus", last)
						.close("instock");
			}
			return found == 0 ? Xml.fail("0400", "没有待定位的入库单") : reply.toString();
		});
		// the receipt lines of an inbound order (or of a container) in every status; the screens keep
		// the status they show. 2100: nothing of it is left to position or shelve.
		ops.soap("getInstockrece", (req, store) -> {
			List<JSONObject> reces = receipts(store, req.get("warehouseid"), req.get("fromcode"));
			if (reces.isEmpty()) {
				return Xml.fail("1", "单据" + req.get("fromcode") + "没有收货记录");
			}
			Xml reply = Xml.ok();
			boolean open = false;
			for (JSONObject rece : reces) {
				String status = Store.s(rece, "recestatus");
				open |= "200".equals(status) || "300".equals(status);
				JSONObject goods = store.find("goods", "goodsid", Store.s(rece, "goodsid"));
				JSONObject rule = store.find("rules", "ruleid", Store.s(rece, "ruleid"));
				JSONObject location = store.find("locations", "whitemid", Store.s(rece, "whitemid"));
				JSONObject client = store.find("clients", "clientid", Store.s(goods, "clientid"));
				reply.open("instockrece").el("outerid", Store.s(goods, "outerid")).el("shortname", Store.s(goods, "gname"))
						.el("cbarcode", barcodes(store, goods)).fields(rece, "containerno", "ruleid")
						.el("rulename", Store.s(rule, "name"));
				for (int i = 1; i <= 8; i++) {
					reply.el("attribute" + i, Store.s(rece, "attribute" + i));
				}
				reply.el("whitemname", Store.s(location, "wibarcode")).el("goodsid", Store.s(rece, "goodsid"))
						.el("stockstatus", Store.s(rece, "stockstatus")).el("whitemid", Store.s(rece, "whitemid"))
						.el("amount", Store.num(Store.n(rece, "amount")))
						.el("amounttxj", txj(store, Store.s(rece, "goodsid"), Store.n(rece, "amount")))
						.el("unit", Store.s(rece, "unit").isEmpty() ? "J" : Store.s(rece, "unit"))
						.fields(rece, "instockid", "instockdetailid", "instockreceid", "recestatus");
				industry(reply, goods, client).close("instockrece");
			}
			return open ? reply.toString() : Xml.fail("2100", "单据" + req.get("fromcode") + "已全部定位完成");
		});
		// the rule, the designated location (itemid) and the stock status of one receipt line
		ops.soap("updateInstockrece", (req, store) -> {
			JSONObject rece = store.find("instockreces", "instockreceid", req.get("instockreceid"));
			if (rece == null) {
				return Xml.fail("1", "收货记录不存在");
			}
			if (!"200".equals(Store.s(rece, "recestatus"))) {
				return Xml.fail("1", "该商品已定位，不能修改");
			}
			if (!req.get("itemid").isEmpty() && store.find("locations", "whitemid", req.get("itemid")) == null) {
				return Xml.fail("1", "库位不存在");
			}
			if (!req.get("ruleid").isEmpty()) {
				rece.put("ruleid", req.get("ruleid"));
			}
			if (!req.get("itemid").isEmpty()) {
				rece.put("whitemid", req.get("itemid"));
			}
			if (!req.get("stockstatus").isEmpty()) {
				rece.put("stockstatus", req.get("stockstatus"));
			}
			return Xml.rt("0000", "修改成功").toString();
		});
		// position the chosen lines: to their designated location, else to the one their rule picks
		ops.soap("locationWhitem", (req, store) -> {
			List<JSONObject> reces = new ArrayList<JSONObject>();
			List<String> targets = new ArrayList<String>();
			for (String block : req.blocks("instockrece")) {
				Req line = new Req(req.op, block, false);
				JSONObject rece = store.find("instockreces", "instockreceid", line.get("instockreceid"));
				if (rece == null || !"200".equals(Store.s(rece, "recestatus"))) {
					return Xml.fail("1", "收货记录" + line.get("instockreceid") + "不是待定位状态");
				}
				JSONObject instock = store.find("instocks", "instockid", Store.s(rece, "instockid"));
				String whitemid = line.get("whitemid").isEmpty() ? Store.s(rece, "whitemid") : line.get("whitemid");
				String ruleid = line.get("ruleid").isEmpty() ? Store.s(rece, "ruleid") : line.get("ruleid");
				if (whitemid.isEmpty() && !ruleid.isEmpty()) {
					whitemid = ruleLocation(store, instock, rece);
				}
				if (store.find("locations", "whitemid", whitemid, "warehouseid", Store.s(instock, "warehouseid")) == null) {
					JSONObject goods = store.find("goods", "goodsid", Store.s(rece, "goodsid"));
					return Xml.fail("1", Store.s(goods, "gname") + "没有指定库位或上架规则");
				}
				reces.add(rece);
				targets.add(whitemid);
			}
			if (reces.isEmpty()) {
				return Xml.fail("1", "请选择要定位的商品");
			}
			for (int i = 0; i < reces.size(); i++) {
				position(store, reces.get(i), targets.get(i));
			}
			return Xml.rt("0000", "定位成功" + reces.size() + "条").toString();
		});
		// cancel receipts not yet positioned: the lines go, and the order awaits the goods again
		ops.soap("cancelReceive", (req, store) -> {
			List<JSONObject> reces = chosen(store, req, "200");
			if (reces == null) {
				return Xml.fail("1", "只能取消待定位的收货记录");
			}
			for (JSONObject rece : reces) {
				JSONObject detail = store.find("instockDetails", "instockdetailid", Store.s(rece, "instockdetailid"));
				if (detail != null) {
					double left = Store.n(detail, "receivedamount") - Store.n(rece, "amount");
					detail.put("receivedamount", Store.num(Math.max(0, left)));
				}
				store.delete("instockreces", rece);
			}
			return Xml.rt("0000", "取消收货成功").toString();
		});
		// undo positioning of lines nothing of which has been shelved yet
		ops.soap("cancelLocation", (req, store) -> {
			List<JSONObject> reces = chosen(store, req, "300");
			if (reces == null) {
				return Xml.fail("1", "只能取消待上架的定位");
			}
			for (JSONObject rece : reces) {
				JSONObject taskd = store.find("shelfTaskds", "instockreceid", Store.s(rece, "instockreceid"));
				if (taskd != null && Store.n(taskd, "doneamount") > 0) {
					return Xml.fail("1", "收货记录" + Store.s(rece, "instockreceid")
							+ "已开始上架，不能取消定位");
				}
			}
			for (JSONObject rece : reces) {
				JSONObject stock = stock(store, warehouseOf(store, rece), Store.s(rece, "whitemid"), line(store, rece), false);
				if (stock != null) {
					stock.put("waitinamount", Store.num(Math.max(0, Store.n(stock, "waitinamount") - Store.n(rece, "amount"))));
					if (Store.n(stock, "amount") == 0 && Store.n(stock, "waitinamount") == 0) {
						store.delete("stock", stock);
					}
				}
				JSONObject taskd = store.find("shelfTaskds", "instockreceid", Store.s(rece, "instockreceid"));
				if (taskd != null) {
					store.delete("shelfTaskds", taskd);
					JSONObject task = store.find("shelfTasks", "taskid", Store.s(taskd, "taskid"));
					if (task != null && store.where("shelfTaskds", "taskid", Store.s(task, "taskid")).isEmpty()) {
						store.delete("shelfTasks", task);
					}
				}
				rece.put("recestatus", "200");
			}
			return Xml.rt("0000", "取消定位成功").toString();
		});
		// open shelving tasks: all of the warehouse, of an inbound order, or of a container
		ops.soap("getShelfList", (req, store) -> shelfList(store, req.get("warehouseid"), null, null));
		ops.soap("getShelfListbyinstock", (req, store) -> shelfList(store, req.get("warehouseid"), req.get("fromcode"), null));
		ops.soap("getShelfListByContainerno",
				(req, store) -> shelfList(store, req.get("warehouseid"), null, req.get("containerno")));
		// the unfinished lines of a shelving task; 3100 when it is all done
		ops.soap("getTaskdInfo", (req, store) -> {
			JSONObject task = store.find("shelfTasks", "name", req.get("name"));
			if (task == null) {
				return Xml.fail("1", "上架任务" + req.get("name") + "不存在");
			}
			Xml reply = Xml.ok();
			int open = 0;
			for (JSONObject taskd : store.where("shelfTaskds", "taskid", Store.s(task, "taskid"))) {
				double left = Store.n(taskd, "amount") - Store.n(taskd, "doneamount");
				if (left <= 0) {
					continue;
				}
				open++;
				JSONObject goods = store.find("goods", "goodsid", Store.s(taskd, "goodsid"));
				JSONObject client = store.find("clients", "clientid", Store.s(taskd, "clientid"));
				JSONObject location = store.find("locations", "whitemid", Store.s(taskd, "whitemid"));
				String carry = Store.s(goods, "carry");
				reply.open("taskd").el("outerid", Store.s(goods, "outerid")).el("shortname", Store.s(goods, "gname"))
						.el("cbarcode", barcodes(store, goods)).el("amount", Store.num(Store.n(taskd, "amount")))
						.el("carry", carry.isEmpty() ? "1" : carry).el("doneamount", Store.num(Store.n(taskd, "doneamount")))
						.el("wbarcode", Store.s(location, "wibarcode")).el("goodsid", Store.s(taskd, "goodsid"))
						.el("taskdid", Store.s(taskd, "taskdid")).el("amounttxj", txj(store, Store.s(taskd, "goodsid"), left));
				industry(reply, goods, client).el("attr2", Store.s(taskd, "attribute2")).el("clientid", Store.s(taskd, "clientid"))
						.close("taskd");
			}
			return open == 0 ? Xml.fail("3100", "该任务已全部上架") : reply.toString();
		});
		// shelve a quantity (in the given unit) of a task line onto a location of the warehouse
		ops.soap("confirmShelfTask", (req, store) -> {
			JSONObject taskd = store.find("shelfTaskds", "taskdid", req.get("taskdid"));
			JSONObject task = taskd == null ? null : store.find("shelfTasks", "taskid", Store.s(taskd, "taskid"));
			if (task == null) {
				return Xml.fail("1", "上架任务明细不存在");
			}
			JSONObject location = store.find("locations", "whitemid", req.get("whitemid"), "warehouseid",
					Store.s(task, "warehouseid"));
			if (location == null) {
				return Xml.fail("1", "库位不存在");
			}
			double amount;
			try {
				amount = Double.parseDouble(req.get("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			JSONObject unit = store.find("units", "goodsid", Store.s(taskd, "goodsid"), "unitcode", req.get("unit"));
			double pieces = amount * (unit == null ? 1 : Store.n(unit, "unitamount"));
			if (pieces <= 0 || pieces != Math.rint(pieces)) {
				return Xml.fail("1", "上架数量必须是正整数件");
			}
			double left = Store.n(taskd, "amount") - Store.n(taskd, "doneamount");
			if (pieces > left) {
				return Xml.fail("1", "上架数量" + Store.num(pieces) + "超过待上架数量" + Store.num(left));
			}
			taskd.put("doneamount", Store.num(Store.n(taskd, "doneamount") + pieces));
			JSONObject on = stock(store, Store.s(task, "warehouseid"), req.get("whitemid"), taskd, true);
			on.put("amount", Store.num(Store.n(on, "amount") + pieces));
			on.put("avalnum", Store.num(Store.n(on, "avalnum") + pieces));
			JSONObject awaited = stock(store, Store.s(task, "warehouseid"), Store.s(taskd, "whitemid"), taskd, false);
			if (awaited != null) {
				awaited.put("waitinamount", Store.num(Math.max(0, Store.n(awaited, "waitinamount") - pieces)));
			}
			boolean lineDone = Store.n(taskd, "doneamount") >= Store.n(taskd, "amount");
			JSONObject rece = store.find("instockreces", "instockreceid", Store.s(taskd, "instockreceid"));
			if (rece != null) {
				rece.put("recestatus", lineDone ? "500" : "400");
			}
			boolean taskDone = true;
			for (JSONObject line : store.where("shelfTaskds", "taskid", Store.s(task, "taskid"))) {
				taskDone &= Store.n(line, "doneamount") >= Store.n(line, "amount");
			}
			task.put("status", taskDone ? "3" : "2");
			return Xml.rt("0000", "上架成功").toString();
		});
	}

	/** The user's default warehouse ("" when the user has none). */
	private static String userWarehouse(Store store, String cid, String uname) {
		JSONObject uw = store.find("userWarehouses", "cid", cid, "uname", uname, "isdefault", "1");
		if (uw == null) {
			uw = store.find("userWarehouses", "cid", cid, "uname", uname);
		}
		return Store.s(uw, "warehouseid");
	}

	/** The receipt lines of an inbound order by its code, else of a container, in the warehouse. */
	private static List<JSONObject> receipts(Store store, String warehouseid, String code) {
		JSONObject instock = store.find("instocks", "fromcode", code, "warehouseid", warehouseid);
		if (instock != null) {
			return store.where("instockreces", "instockid", Store.s(instock, "instockid"));
		}
		return store.where("instockreces", r -> !code.isEmpty() && code.equals(Store.s(r, "containerno"))
				&& warehouseid.equals(warehouseOf(store, r)));
	}

	private static String warehouseOf(Store store, JSONObject rece) {
		return Store.s(store.find("instocks", "instockid", Store.s(rece, "instockid")), "warehouseid");
	}

	/** The receipt lines a cancel request names, or null if one of them is not in the status. */
	private static List<JSONObject> chosen(Store store, Req req, String status) {
		List<JSONObject> reces = new ArrayList<JSONObject>();
		for (String block : req.blocks("instockrece")) {
			JSONObject rece = store.find("instockreces", "instockreceid", new Req(req.op, block, false).get("instockreceid"));
			if (rece == null || !status.equals(Store.s(rece, "recestatus"))) {
				return null;
			}
			reces.add(rece);
		}
		return reces;
	}

	/** The put-away rule's pick: a location where the goods already stand, else the first one. */
	private static String ruleLocation(Store store, JSONObject instock, JSONObject rece) {
		String warehouseid = Store.s(instock, "warehouseid");
		for (JSONObject stock : store.where("stock", "warehouseid", warehouseid, "goodsid", Store.s(rece, "goodsid"))) {
			if (Store.n(stock, "amount") > 0) {
				return Store.s(stock, "whitemid");
			}
		}
		return Store.s(store.find("locations", "warehouseid", warehouseid), "whitemid");
	}

	/** Positions a receipt line: status 300, the stock row awaits it, a shelving task line opens. */
	private static void position(Store store, JSONObject rece, String whitemid) {
		JSONObject instock = store.find("instocks", "instockid", Store.s(rece, "instockid"));
		String warehouseid = Store.s(instock, "warehouseid");
		rece.put("whitemid", whitemid);
		rece.put("recestatus", "300");
		JSONObject line = line(store, rece);
		JSONObject stock = stock(store, warehouseid, whitemid, line, true);
		stock.put("waitinamount", Store.num(Store.n(stock, "waitinamount") + Store.n(rece, "amount")));
		JSONObject task = null;
		for (JSONObject t : store.where("shelfTasks", "refercode", Store.s(instock, "fromcode"), "containerno",
				Store.s(rece, "containerno"))) {
			if (!"3".equals(Store.s(t, "status"))) {
				task = t;
			}
		}
		if (task == null) {
			task = new JSONObject(true);
			task.put("taskid", store.nextId("SHT"));
			task.put("name", store.nextId("SJ"));
			task.put("refercode", Store.s(instock, "fromcode"));
			task.put("containerno", Store.s(rece, "containerno"));
			task.put("warehouseid", warehouseid);
			task.put("status", "1");
			store.insert("shelfTasks", task);
		}
		JSONObject taskd = new JSONObject(true);
		taskd.put("taskdid", store.nextId("SHTD"));
		taskd.put("taskid", Store.s(task, "taskid"));
		taskd.put("instockreceid", Store.s(rece, "instockreceid"));
		taskd.put("amount", Store.num(Store.n(rece, "amount")));
		taskd.put("doneamount", "0");
		taskd.put("whitemid", whitemid);
		taskd.putAll(line);
		store.insert("shelfTaskds", taskd);
	}

	/** What a receipt line's stock is told apart by: goods, the order's client, status, attributes. */
	private static JSONObject line(Store store, JSONObject rece) {
		JSONObject line = new JSONObject(true);
		line.put("goodsid", Store.s(rece, "goodsid"));
		line.put("clientid", Store.s(store.find("instocks", "instockid", Store.s(rece, "instockid")), "clientid"));
		line.put("stockstatus", Store.s(rece, "stockstatus"));
		for (int i = 1; i <= 8; i++) {
			line.put("attribute" + i, Store.s(rece, "attribute" + i));
		}
		line.put("produceddate", Store.s(rece, "produceddate"));
		line.put("expirationdate", Store.s(rece, "expirationdate"));
		return line;
	}

	/**
	 * The stock row of these goods (client, status, attributes taken from the line) on a location;
	 * created empty when asked and there is none.
	 */
	private static JSONObject stock(Store store, String warehouseid, String whitemid, JSONObject line, boolean create) {
		for (JSONObject row : store.where("stock", "warehouseid", warehouseid, "whitemid", whitemid, "goodsid",
				Store.s(line, "goodsid"), "clientid", Store.s(line, "clientid"), "stockstatus", Store.s(line, "stockstatus"))) {
			boolean same = true;
			for (int i = 1; i <= 8; i++) {
				same &= Store.s(row, "attribute" + i).equals(Store.s(line, "attribute" + i));
			}
			if (same) {
				return row;
			}
		}
		if (!create) {
			return null;
		}
		JSONObject location = store.find("locations", "whitemid", whitemid);
		JSONObject row = new JSONObject(true);
		row.put("stockinfoid", store.nextId("SHS"));
		row.put("warehouseid", warehouseid);
		row.put("whitemid", whitemid);
		row.put("wibarcode", Store.s(location, "wibarcode"));
		row.put("goodsid", Store.s(line, "goodsid"));
		row.put("clientid", Store.s(line, "clientid"));
		row.put("amount", "0");
		row.put("avalnum", "0");
		row.put("assignedamount", "0");
		row.put("waitinamount", "0");
		row.put("stockstatus", Store.s(line, "stockstatus"));
		row.put("produceddate", Store.s(line, "produceddate"));
		row.put("expirationdate", Store.s(line, "expirationdate"));
		row.put("indate", LocalDate.now().toString());
		for (int i = 1; i <= 8; i++) {
			row.put("attribute" + i, Store.s(line, "attribute" + i));
		}
		return store.insert("stock", row);
	}

	/** Open shelving tasks of the warehouse (of an order or a container when given); 0400 if none. */
	private static String shelfList(Store store, String warehouseid, String refercode, String containerno) {
		Xml reply = Xml.ok();
		int found = 0;
		for (JSONObject task : store.where("shelfTasks", "warehouseid", warehouseid)) {
			String status = Store.s(task, "status");
			if (!"1".equals(status) && !"2".equals(status)
					|| refercode != null && !refercode.equals(Store.s(task, "refercode"))
					|| containerno != null && !containerno.equals(Store.s(task, "containerno"))) {
				continue;
			}
			found++;
			reply.open("shelf").fields(task, "name", "refercode", "status").close("shelf");
		}
		return found == 0 ? Xml.fail("0400", "没有待上架的任务") : reply.toString();
	}

	/** Every barcode of the goods, comma-separated as the screens split them. */
	private static String barcodes(Store store, JSONObject goods) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject b : store.where("barcodes", "goodsid", Store.s(goods, "goodsid"))) {
			sb.append(sb.length() == 0 ? "" : ",").append(Store.s(b, "cbarcode"));
		}
		return sb.length() == 0 ? Store.s(goods, "cbarcode") : sb.toString();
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

	/** The shoe and apparel fields: shown when the goods' client uses the industry plug-in. */
	private static Xml industry(Xml reply, JSONObject goods, JSONObject client) {
		return reply.el("industryattr1", Store.s(goods, "outerid")).el("industryattr2", Store.s(goods, "size"))
				.el("industryattr3", Store.s(goods, "color"))
				.el("industrystatus", "1".equals(Store.s(client, "industry")) ? "1" : "0");
	}
}
