/*
 * WMS stand-in (test/run-time only): moving stock, transfer orders, withdraw move tasks, replenishment.
 * Stock rows (table stock, shared) hold pieces; the screens see a goods' quantities divided by its
 * carry (the factor the app multiplies typed quantities by, 1 when the goods has none), and when the
 * carry is 1 they send a quantity in the chosen unit (J, X, T) that the unit's amount turns into pieces.
 * Moving takes pieces off a row and adds them to the row of the same goods, client, status,
 * attributes and dates on the target location (a new row when there is none); a row left with
 * nothing on it, nothing awaited and nothing assigned goes.
 * Tables written:
 *  - transfers: transferid, code, warehouseid, fromwhitemid, towhitemid, goodsid ("" = all), uname,
 *    status (1 open); transferDetails: transferdetailid, transferid, stockinfoid, goodsid, amount.
 *    A transfer order assigns the available stock it takes (avalnum → assignedamount);
 *  - chykTasks (withdraw move tasks): taskid, name (task no.), refercode (order code), sendcode,
 *    warehouseid, status (1 waiting, 2 in progress, 3 done); chykTaskds: taskdid, taskid, goodsid,
 *    clientid, amount, doneamount (pieces), whitemid (location the goods go back to), stockstatus,
 *    produceddate, expirationdate, attribute1..8. Withdrawing a line puts what is left of it on the
 *    location the user scans;
 *  - replenishTaskds: taskdid, taskid, taskname, warehouseid, goodsid, clientid, fromwhitemid,
 *    towhitemid, planamount (pieces), doneamount, status (0 to claim, 1 claimed: to take down,
 *    2 taken down: to put up, 3 done), uname (who claimed it). Taking down takes the pieces off the
 *    source location (the line keeps their client, status, attributes and dates); putting up adds
 *    them on the target location.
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

public class MoveOps {

	/** What tells the stock of a goods on a location apart, besides the goods and the location. */
	private static final String[] KEEP = { "clientid", "stockstatus", "attribute1", "attribute2", "attribute3",
			"attribute4", "attribute5", "attribute6", "attribute7", "attribute8", "produceddate", "expirationdate" };

	public static void register(Ops ops) {
		// the stock rows of a goods barcode, or of a location barcode (wibarcode), in the user's warehouse
		ops.soap("getStockinfo", (req, store) -> {
			String warehouseid = userWarehouse(store, req.get("cid"), req.get("uname"));
			List<JSONObject> rows;
			if (!req.get("cbarcode").isEmpty()) {
				JSONObject goods = CommonOps.goods(store, "", req.get("cbarcode"));
				if (goods == null) {
					return Xml.fail("1", "商品条码" + req.get("cbarcode") + "不存在");
				}
				rows = store.where("stock", "warehouseid", warehouseid, "goodsid", Store.s(goods, "goodsid"));
			} else {
				JSONObject location = CommonOps.location(store, warehouseid, req.get("wibarcode"));
				if (location == null) {
					return Xml.fail("1", "库位" + req.get("wibarcode") + "不存在");
				}
				rows = store.where("stock", "warehouseid", warehouseid, "whitemid", Store.s(location, "whitemid"));
			}
			Xml reply = Xml.ok();
			for (JSONObject row : rows) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(row, "goodsid"));
				JSONObject unit = baseUnit(store, Store.s(goods, "goodsid"));
				double carry = carry(goods);
				reply.open("stockinfo").el("outerid", Store.s(goods, "outerid"))
						.el("have", Store.n(row, "amount") > 0 ? "true" : "false").el("wibarcode", Store.s(row, "wibarcode"))
						.el("avalnum", Store.num(Store.n(row, "avalnum") / carry))
						.el("amount", Store.num(Store.n(row, "amount") / carry)).el("carry", Store.num(carry))
						.el("pres", Store.s(goods, "pres")).el("waitinamount", Store.num(Store.n(row, "waitinamount") / carry))
						.el("assignedamount", Store.num(Store.n(row, "assignedamount") / carry))
						.el("clientname", Store.s(store.find("clients", "clientid", Store.s(row, "clientid")), "cname"))
						.el("cbarcode", barcodes(store, goods)).el("gname", Store.s(goods, "gname"))
						.fields(row, "goodsid", "stockinfoid", "whitemid", "stockstatus")
						.el("unit", Store.s(unit, "unitcode")).fields(row, "produceddate", "expirationdate", "indate")
						.fields(row, "attribute1", "attribute2", "attribute3", "attribute4", "attribute5", "attribute6",
								"attribute7", "attribute8")
						.el("amounttxj", txj(store, Store.s(goods, "goodsid"), Store.n(row, "amount")))
						.el("avalnumtxj", txj(store, Store.s(goods, "goodsid"), Store.n(row, "avalnum")))
						.el("unitname", Store.s(unit, "unitname")).close("stockinfo");
			}
			return reply.toString();
		});
		// may the quantity leave the stock row? 510: not a quantity, or more than is available
		ops.soap("checkOutWhitem", (req, store) -> {
			JSONObject row = store.find("stock", "stockinfoid", req.get("stockinfoid"));
			if (row == null) {
				return Xml.fail("1", "库存记录不存在");
			}
			String wrong = quantityError(store, row, pieces(store, row, req));
			return wrong != null ? Xml.fail("510", wrong)
					: Xml.ok().el("warehouseid", Store.s(row, "warehouseid")).toString();
		});
		// may the quantity go onto the location? 610: no such location in the row's warehouse
		ops.soap("checkInWhitem", (req, store) -> {
			JSONObject row = store.find("stock", "stockinfoid", req.get("stockinfoid"));
			if (row == null) {
				return Xml.fail("1", "库存记录不存在");
			}
			if (CommonOps.location(store, Store.s(row, "warehouseid"), req.get("wibarcode")) == null) {
				return Xml.fail("610", "库位" + req.get("wibarcode") + "不存在");
			}
			String wrong = quantityError(store, row, pieces(store, row, req));
			return wrong != null ? Xml.fail("510", wrong)
					: Xml.ok().el("warehouseid", Store.s(row, "warehouseid")).toString();
		});
		// move the quantity of the stock row onto the location wibarcode, with the status sent
		ops.soap("saveMove", (req, store) -> {
			JSONObject row = store.find("stock", "stockinfoid", req.get("stockinfoid"));
			if (row == null || !req.get("goodsid").isEmpty() && !req.get("goodsid").equals(Store.s(row, "goodsid"))) {
				return Xml.fail("1", "库存记录不存在");
			}
			JSONObject target = CommonOps.location(store, Store.s(row, "warehouseid"), req.get("wibarcode"));
			if (target == null) {
				return Xml.fail("610", "库位" + req.get("wibarcode") + "不存在");
			}
			String status = req.get("stockstatus").isEmpty() ? Store.s(row, "stockstatus") : req.get("stockstatus");
			if (Store.s(target, "whitemid").equals(Store.s(row, "whitemid")) && status.equals(Store.s(row, "stockstatus"))) {
				return Xml.fail("610", "移入库位不能与移出库位相同");
			}
			double pieces = pieces(store, row, req);
			String wrong = quantityError(store, row, pieces);
			if (wrong != null) {
				return Xml.fail("510", wrong);
			}
			JSONObject moved = new JSONObject(true);
			moved.putAll(row);
			moved.put("stockstatus", status);
			take(store, row, pieces);
			put(store, moved, target, pieces);
			return Xml.rt("0000", "移库成功").toString();
		});
		// where the goods were last put in the user's warehouse (the newest stock row holding it)
		ops.soap("RecentStorage", (req, store) -> {
			String warehouseid = userWarehouse(store, req.get("cid"), req.get("uname"));
			String last = "";
			for (JSONObject row : store.where("stock", "warehouseid", warehouseid, "goodsid", req.get("goodsid"))) {
				if (Store.n(row, "amount") > 0) {
					last = Store.s(row, "wibarcode");
				}
			}
			return last.isEmpty() ? Xml.rt("1", "该商品暂无存放过库位").el("result", "无").toString()
					: Xml.ok().el("result", last).toString();
		});
		// a transfer order from one location to another, for every goods on it or the barcode's goods
		ops.json("stock/createTransferByCode", (req, store) -> {
			String warehouseid = userWarehouse(store, Store.s(req.envelope, "clientno"), req.user());
			JSONObject from = CommonOps.location(store, warehouseid, req.json("from_item_code"));
			JSONObject to = CommonOps.location(store, warehouseid, req.json("to_item_code"));
			if (from == null || to == null) {
				return CommonOps.error("库位" + (from == null ? req.json("from_item_code") : req.json("to_item_code")) + "不存在");
			}
			if (from == to) {
				return CommonOps.error("移出库位和移入库位不能相同");
			}
			String goodsid = "";
			if (!req.json("barcode").isEmpty()) {
				JSONObject goods = CommonOps.goods(store, "", req.json("barcode"));
				if (goods == null) {
					return CommonOps.error("商品条码" + req.json("barcode") + "不存在");
				}
				goodsid = Store.s(goods, "goodsid");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : store.where("stock", "warehouseid", warehouseid, "whitemid", Store.s(from, "whitemid"))) {
				if (Store.n(row, "avalnum") > 0 && (goodsid.isEmpty() || goodsid.equals(Store.s(row, "goodsid")))) {
					rows.add(row);
				}
			}
			if (rows.isEmpty()) {
				return CommonOps.error("库位" + req.json("from_item_code") + "没有可移库存");
			}
			JSONObject transfer = new JSONObject(true);
			transfer.put("transferid", store.nextId("MVT"));
			transfer.put("code", store.nextId("YK"));
			transfer.put("warehouseid", warehouseid);
			transfer.put("fromwhitemid", Store.s(from, "whitemid"));
			transfer.put("towhitemid", Store.s(to, "whitemid"));
			transfer.put("goodsid", goodsid);
			transfer.put("uname", req.user());
			transfer.put("status", "1");
			store.insert("transfers", transfer);
			for (JSONObject row : rows) {
				double amount = Store.n(row, "avalnum");
				JSONObject detail = new JSONObject(true);
				detail.put("transferdetailid", store.nextId("MVTD"));
				detail.put("transferid", Store.s(transfer, "transferid"));
				detail.put("stockinfoid", Store.s(row, "stockinfoid"));
				detail.put("goodsid", Store.s(row, "goodsid"));
				detail.put("amount", Store.num(amount));
				store.insert("transferDetails", detail);
				row.put("avalnum", "0");
				row.put("assignedamount", Store.num(Store.n(row, "assignedamount") + amount));
			}
			JSONObject data = new JSONObject(true);
			data.put("code", Store.s(transfer, "code"));
			data.put("detailnum", rows.size());
			return CommonOps.ok(data);
		});
		// the withdraw move tasks of the user's warehouse (the app keeps those in status 1 and 2)
		ops.soap("getChykTaskList", (req, store) -> {
			Xml reply = Xml.ok();
			for (JSONObject task : store.where("chykTasks", "warehouseid", userWarehouse(store, req.get("cid"), req.get("uname")))) {
				reply.open("task").fields(task, "name", "refercode", "status", "sendcode").close("task");
			}
			return reply.toString();
		});
		// withdraw move tasks by task number, else order code, else waybill number
		ops.soap("getChykTaskByCode", (req, store) -> {
			String key = !req.get("taskcode").isEmpty() ? "name" : !req.get("ordercode").isEmpty() ? "refercode" : "sendcode";
			String code = req.get(key.equals("name") ? "taskcode" : key.equals("refercode") ? "ordercode" : "sendcode");
			if (code.isEmpty()) {
				return Xml.fail("1", "请输入单号");
			}
			Xml reply = Xml.ok();
			for (JSONObject task : store.where("chykTasks", "warehouseid", userWarehouse(store, req.get("cid"), req.get("uname")),
					key, code)) {
				reply.open("task").fields(task, "name", "refercode", "status", "sendcode").close("task");
			}
			return reply.toString();
		});
		// the lines of a withdraw move task still to withdraw; 3100 when none is left
		ops.soap("getChykTaskdInfo", (req, store) -> {
			JSONObject task = store.find("chykTasks", "name", req.get("name"));
			if (task == null) {
				return Xml.fail("1", "撤回移库任务" + req.get("name") + "不存在");
			}
			Xml reply = Xml.ok();
			int open = 0;
			for (JSONObject line : store.where("chykTaskds", "taskid", Store.s(task, "taskid"))) {
				double left = Store.n(line, "amount") - Store.n(line, "doneamount");
				if (left <= 0) {
					continue;
				}
				open++;
				JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
				JSONObject client = store.find("clients", "clientid", Store.s(line, "clientid"));
				reply.open("taskd").el("outerid", Store.s(goods, "outerid")).el("shortname", Store.s(goods, "gname"))
						.el("cbarcode", barcodes(store, goods)).el("amount", Store.num(Store.n(line, "amount")))
						.el("doneamount", Store.num(Store.n(line, "doneamount")))
						.el("wbarcode", Store.s(store.find("locations", "whitemid", Store.s(line, "whitemid")), "wibarcode"))
						.el("goodsid", Store.s(line, "goodsid")).el("taskdid", Store.s(line, "taskdid"))
						.el("amounttxj", txj(store, Store.s(line, "goodsid"), left)).el("industryattr1", Store.s(goods, "outerid"))
						.el("industryattr2", Store.s(goods, "size")).el("industryattr3", Store.s(goods, "color"))
						.el("industrystatus", "1".equals(Store.s(client, "industry")) ? "1" : "0").close("taskd");
			}
			return open == 0 ? Xml.fail("3100", "该任务已全部撤回") : reply.toString();
		});
		// withdraw what is left of a line onto the location whitemid
		ops.soap("ChykTaskd", (req, store) -> {
			JSONObject line = store.find("chykTaskds", "taskdid", req.get("taskdid"));
			JSONObject task = line == null ? null : store.find("chykTasks", "taskid", Store.s(line, "taskid"));
			if (task == null) {
				return Xml.fail("1", "撤回移库明细不存在");
			}
			double left = Store.n(line, "amount") - Store.n(line, "doneamount");
			if (left <= 0) {
				return Xml.fail("1", "该明细已撤回");
			}
			JSONObject location = store.find("locations", "whitemid", req.get("whitemid"), "warehouseid",
					Store.s(task, "warehouseid"));
			if (location == null) {
				return Xml.fail("610", "库位不存在");
			}
			JSONObject goods = new JSONObject(true);
			goods.putAll(line);
			goods.put("warehouseid", Store.s(task, "warehouseid"));
			put(store, goods, location, left);
			line.put("doneamount", Store.num(Store.n(line, "amount")));
			boolean done = true;
			for (JSONObject l : store.where("chykTaskds", "taskid", Store.s(task, "taskid"))) {
				done &= Store.n(l, "doneamount") >= Store.n(l, "amount");
			}
			task.put("status", done ? "3" : "2");
			return Xml.rt("0000", "撤回成功").toString();
		});
		// replenishment lines of the warehouse in a status (those claimed: the user's own), by source or target code
		ops.soap("getReplenishmenTaskd", (req, store) -> {
			Xml reply = Xml.ok();
			for (JSONObject line : store.where("replenishTaskds", "warehouseid", req.get("warehouseid"))) {
				String status = Store.s(line, "status");
				String from = Store.s(store.find("locations", "whitemid", Store.s(line, "fromwhitemid")), "wibarcode");
				String to = Store.s(store.find("locations", "whitemid", Store.s(line, "towhitemid")), "wibarcode");
				if (!req.get("complatetype").isEmpty() && !req.get("complatetype").equals(status)
						|| !req.get("taskdid").isEmpty() && !req.get("taskdid").equals(Store.s(line, "taskdid"))
						|| !req.get("fromitemcode").isEmpty() && !req.get("fromitemcode").equals(from)
						|| !req.get("toitemcode").isEmpty() && !req.get("toitemcode").equals(to)
						|| ("1".equals(status) || "2".equals(status)) && !req.get("uname").equals(Store.s(line, "uname"))) {
					continue;
				}
				JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
				reply.open("taskd").el("outerid", Store.s(goods, "outerid")).fields(line, "taskname", "taskid", "warehouseid", "taskdid")
						.el("fromitemcode", from).el("toitemcode", to).el("unit", Store.s(baseUnit(store, Store.s(goods, "goodsid")), "unitcode"))
						.el("cbarcode", Store.s(goods, "cbarcode")).el("planamount", Store.num(Store.n(line, "planamount")))
						.el("doneamount", Store.num(Store.n(line, "doneamount"))).el("goodsname", Store.s(goods, "gname"))
						.el("articleNumber", Store.s(goods, "outerid")).el("size", Store.s(goods, "size"))
						.el("color", Store.s(goods, "color")).el("stockstatus", Store.s(line, "stockstatus"));
				for (int i = 1; i <= 8; i++) {
					reply.el("attr" + i, Store.s(line, "attribute" + i));
				}
				reply.close("taskd");
			}
			return reply.toString();
		});
		// collect: claim lines (0 → 1); down: take claimed lines off their source location (1 → 2)
		ops.soap("updateReplenishmentTaskd", (req, store) -> {
			boolean collect = "collect".equals(req.get("updatetype"));
			List<JSONObject> lines = new ArrayList<JSONObject>();
			for (String taskdid : req.all("taskdid")) {
				JSONObject line = store.find("replenishTaskds", "taskdid", taskdid);
				if (line == null || !Store.s(line, "status").equals(collect ? "0" : "1")
						|| !collect && !req.get("uname").equals(Store.s(line, "uname"))) {
					return Xml.fail("1", "补货任务明细" + taskdid + (collect ? "已被领取" : "不是待下架状态"));
				}
				lines.add(line);
			}
			if (lines.isEmpty() || !collect && !"down".equals(req.get("updatetype"))) {
				return Xml.fail("1", "没有可处理的补货任务明细");
			}
			for (JSONObject line : lines) {
				if (!collect && source(store, line).isEmpty()) {
					String from = Store.s(store.find("locations", "whitemid", Store.s(line, "fromwhitemid")), "wibarcode");
					return Xml.fail("1", "下架库位" + from + "库存不足");
				}
			}
			for (JSONObject line : lines) {
				if (collect) {
					line.put("uname", req.get("uname"));
				} else {
					double left = Store.n(line, "planamount");
					for (JSONObject row : source(store, line)) {
						double part = Math.min(left, Store.n(row, "avalnum"));
						for (String k : KEEP) {
							line.put(k, Store.s(row, k));
						}
						line.put("indate", Store.s(row, "indate"));
						take(store, row, part);
						left -= part;
					}
				}
				line.put("status", collect ? "1" : "2");
			}
			return Xml.rt("0000", collect ? "领取成功" : "下架成功").toString();
		});
		// put a taken-down line up on its target location (2 → 3)
		ops.soap("completeReplenishmentTaskd", (req, store) -> {
			JSONObject line = store.find("replenishTaskds", "taskdid", req.get("taskdid"), "taskid", req.get("taskid"));
			if (line == null || !"2".equals(Store.s(line, "status"))) {
				return Xml.fail("1", "补货任务明细不是待上架状态");
			}
			JSONObject location = store.find("locations", "whitemid", Store.s(line, "towhitemid"));
			put(store, line, location, Store.n(line, "planamount"));
			line.put("doneamount", Store.num(Store.n(line, "planamount")));
			line.put("status", "3");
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

	private static double carry(JSONObject goods) {
		double carry = Store.n(goods, "carry");
		return carry > 0 ? carry : 1;
	}

	/** The goods' smallest unit (the one a piece is counted in). */
	private static JSONObject baseUnit(Store store, String goodsid) {
		JSONObject unit = store.find("units", "goodsid", goodsid, "unitamount", "1");
		return unit != null ? unit : store.find("units", "goodsid", goodsid);
	}

	/** The pieces a request's amount stands for (-1 when it is not a quantity). */
	private static double pieces(Store store, JSONObject row, Req req) {
		double amount;
		try {
			amount = Double.parseDouble(req.get("amount"));
		} catch (NumberFormatException e) {
			return -1;
		}
		JSONObject goods = store.find("goods", "goodsid", Store.s(row, "goodsid"));
		if (carry(goods) != 1) {
			return amount;
		}
		JSONObject unit = store.find("units", "goodsid", Store.s(row, "goodsid"), "unitcode", req.get("unit"));
		return amount * (unit == null ? 1 : Store.n(unit, "unitamount"));
	}

	/** Why the pieces can't leave the row, or null when they can. */
	private static String quantityError(Store store, JSONObject row, double pieces) {
		if (pieces <= 0) {
			return "移库数量不正确";
		}
		if (pieces > Store.n(row, "avalnum")) {
			double carry = carry(store.find("goods", "goodsid", Store.s(row, "goodsid")));
			return "移库数量超过可用数量" + Store.num(Store.n(row, "avalnum") / carry);
		}
		return null;
	}

	/** Takes pieces off a stock row; the row goes when nothing is left on, awaited at or assigned from it. */
	private static void take(Store store, JSONObject row, double pieces) {
		row.put("amount", Store.num(Store.n(row, "amount") - pieces));
		row.put("avalnum", Store.num(Store.n(row, "avalnum") - pieces));
		if (Store.n(row, "amount") <= 0 && Store.n(row, "waitinamount") <= 0 && Store.n(row, "assignedamount") <= 0) {
			store.delete("stock", row);
		}
	}

	/** Adds pieces of the goods (client, status, attributes, dates as in from) to the location's stock. */
	private static void put(Store store, JSONObject from, JSONObject location, double pieces) {
		String warehouseid = Store.s(location, "warehouseid");
		for (JSONObject row : store.where("stock", "warehouseid", warehouseid, "whitemid", Store.s(location, "whitemid"),
				"goodsid", Store.s(from, "goodsid"))) {
			boolean same = true;
			for (String k : KEEP) {
				same &= Store.s(row, k).equals(Store.s(from, k));
			}
			if (same) {
				row.put("amount", Store.num(Store.n(row, "amount") + pieces));
				row.put("avalnum", Store.num(Store.n(row, "avalnum") + pieces));
				return;
			}
		}
		JSONObject row = new JSONObject(true);
		row.put("stockinfoid", store.nextId("MVS"));
		row.put("warehouseid", warehouseid);
		row.put("whitemid", Store.s(location, "whitemid"));
		row.put("wibarcode", Store.s(location, "wibarcode"));
		row.put("goodsid", Store.s(from, "goodsid"));
		row.put("amount", Store.num(pieces));
		row.put("avalnum", Store.num(pieces));
		row.put("assignedamount", "0");
		row.put("waitinamount", "0");
		for (String k : KEEP) {
			row.put(k, Store.s(from, k));
		}
		row.put("indate", Store.s(from, "indate").isEmpty() ? LocalDate.now().toString() : Store.s(from, "indate"));
		store.insert("stock", row);
	}

	/** The stock rows a replenishment line takes down from, or none when they hold too little. */
	private static List<JSONObject> source(Store store, JSONObject line) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		double have = 0;
		for (JSONObject row : store.where("stock", "warehouseid", Store.s(line, "warehouseid"), "whitemid",
				Store.s(line, "fromwhitemid"), "goodsid", Store.s(line, "goodsid"), "clientid", Store.s(line, "clientid"))) {
			if (Store.n(row, "avalnum") > 0 && have < Store.n(line, "planamount")) {
				rows.add(row);
				have += Store.n(row, "avalnum");
			}
		}
		return have < Store.n(line, "planamount") ? new ArrayList<JSONObject>() : rows;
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
}
