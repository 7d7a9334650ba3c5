/*
 * WMS stand-in (test/run-time only): stocktakes by task, by goods and by location, and the older inventory
 * screens.
 * inventoryTasks: taskid, taskname, warehouseid, type (0 by goods, 1 by location, 2 task list),
 * refercode, barcode (the goods barcode of a count by goods, the location of a count by location),
 * createtime; inventoryTaskDetails: taskdid, taskid, whitemid, wibarcode, goodsid, clientid,
 * stockinfoid, stockstatus, amount (system quantity when the line was made), doneamount (counted
 * pieces, "" until counted), ispdadd (1 = added while counting), attribute1..8, produceddate,
 * expirationdate, indate. A task's status follows its lines: 1 nothing counted, 2 partly, 3 done.
 * A counted line sets the stock row it stands for (or a new one) to the counted quantity.
 * Goods carry their attribute template (param1..8 labels, mfg/exp/ewd autovalue and expression);
 * a location may forbid mixed goods or attributes (ismutligoods / ismultiattr "false").
 * Counts are kept in pieces: the count lists give carry 1 (a carry above 1 would make the screens
 * show system quantities in large units while scans count pieces).
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wmsstub.Ops;
import wmsstub.Req;
import wmsstub.Store;
import wmsstub.Xml;

public class StocktakeOps {

	private static final String[] DATES = { "produceddate", "expirationdate", "indate" };

	public static void register(Ops ops) {
		// the open count tasks of a type in the user's warehouse, a page at a time
		ops.soap("requestAllInventoryTask", (req, store) -> {
			String warehouseid = warehouse(req, store);
			List<JSONObject> tasks = new ArrayList<JSONObject>();
			for (JSONObject task : store.table("inventoryTasks")) {
				if ((req.get("type").isEmpty() || req.get("type").equals(Store.s(task, "type")))
						&& warehouseid.equals(Store.s(task, "warehouseid"))
						&& (req.get("taskname").isEmpty() || req.get("taskname").equals(Store.s(task, "taskname")))
						&& !"3".equals(status(store, task))) {
					tasks.add(task);
				}
			}
			Xml reply = Xml.ok().open("inventorytasks");
			// a search by task number answers that task whatever page the list is at
			for (JSONObject task : req.get("taskname").isEmpty() ? page(tasks, req) : tasks) {
				List<JSONObject> lines = lines(store, task);
				reply.open("inventorytask").el("taskname", Store.s(task, "taskname"))
						.el("refercode", Store.s(task, "refercode")).el("status", status(store, task))
						.el("worknum", countedOf(lines)).el("totalnum", lines.size())
						.el("barcode", Store.s(task, "barcode")).el("createtime", Store.s(task, "createtime"))
						.close("inventorytask");
			}
			return reply.close("inventorytasks").toString();
		});
		// the locations of a task with how many of their lines are counted; open ones first, the
		// asked location before all
		ops.soap("requestInventoryTaskBarcodeDetail", (req, store) -> {
			JSONObject task = task(store, "", req.get("taskname"));
			if (task == null) {
				return Xml.fail("1", "盘点任务" + req.get("taskname") + "不存在");
			}
			Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
			for (JSONObject line : lines(store, task)) {
				int[] c = counts.computeIfAbsent(Store.s(line, "wibarcode"), k -> new int[2]);
				c[0] += counted(line) ? 1 : 0;
				c[1]++;
			}
			List<String> order = new ArrayList<String>();
			if (counts.containsKey(req.get("barcode"))) {
				order.add(req.get("barcode"));
			}
			for (boolean finished : new boolean[] { false, true }) {
				for (Map.Entry<String, int[]> e : counts.entrySet()) {
					if ((e.getValue()[0] == e.getValue()[1]) == finished && !order.contains(e.getKey())) {
						order.add(e.getKey());
					}
				}
			}
			if (!"1".equals(req.get("isall"))) {
				order = page(order, req);
			}
			Xml reply = Xml.ok().open("taskbarcodes");
			for (String barcode : order) {
				reply.open("taskbarcode").el("taskid", Store.s(task, "taskid")).el("barcode", barcode)
						.el("worknum", counts.get(barcode)[0]).el("totalnum", counts.get(barcode)[1]).close("taskbarcode");
			}
			return reply.close("taskbarcodes").toString();
		});
		// the lines of a task at a location (of one goods when a goods barcode is given);
		// 202: the location is not in the task
		ops.soap("requestInventoryTaskDetail", (req, store) -> {
			JSONObject task = task(store, req.get("taskid"), req.get("taskname"));
			if (task == null) {
				return Xml.fail("1", "盘点任务" + req.get("taskname") + "不存在");
			}
			JSONObject location = CommonOps.location(store, Store.s(task, "warehouseid"), req.get("barcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("barcode") + "不存在");
			}
			List<JSONObject> atLocation = store.where("inventoryTaskDetails", "taskid", Store.s(task, "taskid"),
					"wibarcode", req.get("barcode"));
			if (atLocation.isEmpty()) {
				return Xml.fail("202", "库位" + req.get("barcode") + "不在该任务内");
			}
			Xml reply = Xml.ok().open("task").el("taskid", Store.s(task, "taskid")).el("taskname", Store.s(task, "taskname"))
					.el("Ismutligoods", flag(location, "ismutligoods")).el("Ismultiattr", flag(location, "ismultiattr"));
			for (JSONObject line : atLocation) {
				if (!req.get("cbarcode").isEmpty() && !hasBarcode(store, Store.s(line, "goodsid"), req.get("cbarcode"))) {
					continue;
				}
				JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
				reply.open("taskdetail").el("taskdid", Store.s(line, "taskdid")).el("barcode", Store.s(line, "wibarcode"))
						.el("whitemid", Store.s(line, "whitemid"));
				goodsFields(reply, store, goods, Store.s(line, "clientid"));
				for (int i = 1; i <= 8; i++) {
					reply.el("param" + i, Store.s(goods, "param" + i)).el("attr" + i, Store.s(line, "attribute" + i));
				}
				reply.el("unit", "J").el("amount", Store.num(Store.n(line, "amount")))
						.el("stockstatus", Store.s(line, "stockstatus")).el("stockinfoid", Store.s(line, "stockinfoid"))
						.el("ispdadd", Store.s(line, "ispdadd")).el("doneamount", Store.s(line, "doneamount"));
				for (String d : DATES) {
					reply.el(d, Store.s(line, d));
				}
				dateRules(reply, goods);
				reply.close("taskdetail");
			}
			return reply.close("task").toString();
		});
		// adds a location that was not planned to a task: a line per stock row standing there
		ops.soap("addBarcodeToTask", (req, store) -> {
			JSONObject task = task(store, req.get("taskid"), "");
			if (task == null) {
				return Xml.fail("1", "盘点任务不存在");
			}
			JSONObject location = CommonOps.location(store, Store.s(task, "warehouseid"), req.get("barcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("barcode") + "不存在");
			}
			if (store.find("inventoryTaskDetails", "taskid", Store.s(task, "taskid"), "wibarcode", req.get("barcode")) != null) {
				return Xml.fail("1", "库位" + req.get("barcode") + "已在该任务内");
			}
			List<JSONObject> stock = stockAt(store, location);
			if (stock.isEmpty()) {
				return Xml.fail("1", "库位" + req.get("barcode") + "没有库存，不能加入盘点任务");
			}
			for (JSONObject row : stock) {
				addLine(store, task, row);
			}
			return Xml.rt("0000", "库位已加入盘点任务").toString();
		});
		// a location of a task counted: the planned lines with their counts, the lines added on
		// the PDA as new lines
		ops.soap("addAndCompleteInventoryByTask", (req, store) -> {
			JSONObject task = task(store, req.get("taskid"), "");
			if (task == null) {
				return Xml.fail("1", "盘点任务不存在");
			}
			List<Req> planned = items(req, "taskdetails", "taskdetail");
			for (Req item : planned) {
				if (store.find("inventoryTaskDetails", "taskid", Store.s(task, "taskid"), "taskdid", item.get("taskdid")) == null) {
					return Xml.fail("1", "盘点明细" + item.get("taskdid") + "不在该任务内");
				}
			}
			for (Req item : planned) {
				JSONObject line = store.find("inventoryTaskDetails", "taskid", Store.s(task, "taskid"), "taskdid", item.get("taskdid"));
				count(store, line, item.get("doneamount"));
			}
			for (Req item : items(req, "addtaskdetails", "taskdetail")) {
				JSONObject location = CommonOps.location(store, Store.s(task, "warehouseid"), item.get("barcode"));
				JSONObject line = newLine(store, task, location, item);
				count(store, line, item.get("doneamount"));
			}
			return Xml.ok().el("taskstatus", status(store, task)).toString();
		});
		// the lines of a task (of a location when given) not yet counted are counted as 0
		ops.soap("requestGoodsQuantityToZerobyBarcode", (req, store) -> {
			JSONObject task = task(store, req.get("taskid"), req.get("taskname"));
			if (task == null) {
				return Xml.fail("1", "盘点任务不存在");
			}
			for (JSONObject line : lines(store, task)) {
				if (!counted(line) && (req.get("barcode").isEmpty() || req.get("barcode").equals(Store.s(line, "wibarcode")))) {
					count(store, line, "0");
				}
			}
			return Xml.ok().el("taskstatus", status(store, task)).toString();
		});
		// the goods a barcode stands for (one per client), to add it to a count
		ops.soap("requestGoodsnamebyCbarcode", (req, store) -> {
			List<JSONObject> found = store.where("barcodes", "cbarcode", req.get("cbarcode"));
			if (found.isEmpty()) {
				return Xml.fail("1", "商品条码" + req.get("cbarcode") + "不存在");
			}
			Xml reply = Xml.ok().open("goodsinfos");
			for (JSONObject barcode : found) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(barcode, "goodsid"));
				if (goods == null) {
					continue;
				}
				reply.open("goodsinfo").el("unit", Store.s(barcode, "unit")).el("pres", Store.s(goods, "pres"));
				goodsFields(reply, store, goods, Store.s(goods, "clientid"), req.get("cbarcode"));
				for (int i = 1; i <= 8; i++) {
					reply.el("param" + i, Store.s(goods, "param" + i));
				}
				reply.el("stockstatus", "ZC").el("amount", "0");
				dateRules(reply, goods);
				reply.close("goodsinfo");
			}
			return reply.close("goodsinfos").toString();
		});
		// the attribute template of a goods and the status/attribute combinations it has in stock
		// at a location; 0600: the goods has no attributes
		ops.soap("getGoodsAllAttr", (req, store) -> {
			JSONObject goods = store.find("goods", "goodsid", req.get("goodsid"));
			if (goods == null) {
				return Xml.fail("1", "商品不存在");
			}
			boolean any = false;
			for (int i = 1; i <= 8; i++) {
				any |= !Store.s(goods, "param" + i).isEmpty();
			}
			for (String d : new String[] { "mfg", "exp", "ewd" }) {
				any |= "true".equals(Store.s(goods, d + "autovalue"));
			}
			Xml reply = any ? Xml.ok() : Xml.rt("0600", "该商品没有属性");
			for (int i = 1; i <= 8; i++) {
				reply.el("param" + i, Store.s(goods, "param" + i));
			}
			for (int i = 1; i <= 8; i++) {
				reply.el("autovalue" + i, Store.s(goods, "param" + i).isEmpty() ? "false" : "true");
			}
			for (String d : new String[] { "mfg", "exp", "ewd" }) {
				reply.el(d + "autovalue", "true".equals(Store.s(goods, d + "autovalue")) ? "true" : "false");
			}
			reply.open("attrs");
			List<String> seen = new ArrayList<String>();
			JSONObject location = CommonOps.location(store, warehouse(req, store), req.get("barcode"));
			for (JSONObject row : location == null ? new ArrayList<JSONObject>() : stockAt(store, location)) {
				if (!req.get("goodsid").equals(Store.s(row, "goodsid")) || seen.contains(combination(row))) {
					continue;
				}
				seen.add(combination(row));
				reply.open("attr").el("stockstatus", Store.s(row, "stockstatus"));
				for (int i = 1; i <= 8; i++) {
					reply.el("attribute" + i, Store.s(row, "attribute" + i));
				}
				for (String d : DATES) {
					reply.el(d, Store.s(row, d));
				}
				reply.el("mfgexpression", Store.s(goods, "mfgexpression")).el("expexpression", Store.s(goods, "expexpression"))
						.el("ewdexpression", Store.s(goods, "ewdexpression")).close("attr");
			}
			return reply.close("attrs").toString();
		});
		// every stock line standing on a location, to count it; 0400: nothing stands there
		ops.soap("requestCbarcodebyBarcode", (req, store) -> {
			JSONObject location = CommonOps.location(store, warehouse(req, store), req.get("barcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("barcode") + "不存在");
			}
			List<JSONObject> stock = stockAt(store, location);
			if (stock.isEmpty()) {
				return Xml.fail("0400", "库位" + req.get("barcode") + "没有商品");
			}
			Xml reply = Xml.ok().el("Ismutligoods", flag(location, "ismutligoods")).el("Ismultiattr", flag(location, "ismultiattr"))
					.open("goodsinfos");
			for (JSONObject row : stock) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(row, "goodsid"));
				reply.open("goodsinfo").el("barcode", Store.s(location, "wibarcode")).el("whitemid", Store.s(location, "whitemid"))
						.el("stockinfoid", Store.s(row, "stockinfoid"));
				goodsFields(reply, store, goods, Store.s(row, "clientid"));
				reply.el("unit", "J").el("amount", Store.num(Store.n(row, "amount"))).el("stockstatus", Store.s(row, "stockstatus"));
				for (int i = 1; i <= 8; i++) {
					reply.el("param" + i, Store.s(goods, "param" + i)).el("attr" + i, Store.s(row, "attribute" + i));
				}
				for (String d : DATES) {
					reply.el(d, Store.s(row, d));
				}
				dateRules(reply, goods);
				reply.close("goodsinfo");
			}
			return reply.close("goodsinfos").toString();
		});
		// a free count of a location: every stock line there set to its counted quantity, lines
		// added on the PDA as new stock
		ops.soap("addAndCompleteInventoryByBarcode", (req, store) -> {
			JSONObject location = CommonOps.location(store, warehouse(req, store), req.get("barcode"));
			if (location == null) {
				return Xml.fail("1", "库位" + req.get("barcode") + "不存在");
			}
			for (Req item : items(req, "inventorydetails", "inventorydetail")) {
				JSONObject row = item.get("stockinfoid").isEmpty() ? null
						: store.find("stock", "stockinfoid", item.get("stockinfoid"));
				setStock(store, location, row, item, number(item.get("amount")));
			}
			return Xml.rt("0000", "盘点完成").toString();
		});
		// the packaging units of a goods (JSON)
		ops.json("goods/getUnitList", (req, store) -> {
			JSONArray units = new JSONArray();
			for (JSONObject u : store.where("units", "goodsid", req.json("goodsid"))) {
				JSONObject unit = new JSONObject(true);
				for (String k : new String[] { "unitcode", "unitname", "unitamount", "unitinfos" }) {
					unit.put(k, Store.s(u, k));
				}
				units.add(unit);
			}
			return CommonOps.ok(units);
		});
		// every stock line of a goods in the user's warehouse, to count it by goods
		ops.soap("requestBarcodebyCbarcode", (req, store) -> {
			JSONObject goods = CommonOps.goods(store, "", req.get("cbarcode"));
			if (goods == null) {
				return Xml.fail("1", "商品条码" + req.get("cbarcode") + "不存在");
			}
			Xml reply = Xml.ok().open("goodsinfos");
			for (JSONObject row : store.where("stock", "warehouseid", warehouse(req, store), "goodsid", Store.s(goods, "goodsid"))) {
				if (Store.n(row, "amount") <= 0) {
					continue;
				}
				reply.open("goodsinfo").el("barcode", Store.s(row, "wibarcode")).el("stockinfoid", Store.s(row, "stockinfoid"));
				goodsFields(reply, store, goods, Store.s(row, "clientid"));
				reply.el("unit", "J").el("amount", Store.num(Store.n(row, "amount"))).el("stockstatus", Store.s(row, "stockstatus"));
				oldAttributes(reply, goods, row);
				reply.close("goodsinfo");
			}
			return reply.close("goodsinfos").toString();
		});
		// every line of a task (the older screens and the count by goods)
		ops.soap("requestAllInventoryTaskDetails", (req, store) -> {
			JSONObject task = task(store, "", req.get("taskname"));
			if (task == null) {
				return Xml.fail("1", "盘点任务" + req.get("taskname") + "不存在");
			}
			Xml reply = Xml.ok().open("task").open("taskdetails");
			for (JSONObject line : lines(store, task)) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(line, "goodsid"));
				reply.open("taskdetail").el("taskid", Store.s(task, "taskid")).el("taskdid", Store.s(line, "taskdid"))
						.el("taskname", Store.s(task, "taskname")).el("whitemid", Store.s(line, "whitemid"))
						.el("barcode", Store.s(line, "wibarcode")).el("stockinfoid", Store.s(line, "stockinfoid"));
				goodsFields(reply, store, goods, Store.s(line, "clientid"));
				reply.el("unit", "J").el("amount", Store.num(Store.n(line, "amount"))).el("stockstatus", Store.s(line, "stockstatus"))
						.el("doneamount", Store.s(line, "doneamount")).el("ispdadd", Store.s(line, "ispdadd"));
				oldAttributes(reply, goods, line);
				reply.close("taskdetail");
			}
			return reply.close("taskdetails").close("task").toString();
		});
		// a new count task: by goods (type 0, every stock line of the goods in the warehouse) or by
		// location (type 1, every stock line on the location)
		ops.soap("addInventoryTask", (req, store) -> {
			String warehouseid = warehouse(req, store);
			List<JSONObject> stock = new ArrayList<JSONObject>();
			String barcode;
			if ("0".equals(req.get("type"))) {
				JSONObject goods = store.find("goods", "goodsid", req.get("goodsid"));
				if (goods == null) {
					return Xml.fail("1", "商品不存在，不能创建盘点任务");
				}
				barcode = Store.s(goods, "cbarcode");
				for (JSONObject row : store.where("stock", "warehouseid", warehouseid, "goodsid", req.get("goodsid"))) {
					if (Store.n(row, "amount") > 0) {
						stock.add(row);
					}
				}
			} else {
				JSONObject location = CommonOps.location(store, warehouseid, req.get("barcode"));
				if (location == null) {
					return Xml.fail("1", "库位" + req.get("barcode") + "不存在，不能创建盘点任务");
				}
				barcode = Store.s(location, "wibarcode");
				stock = stockAt(store, location);
			}
			JSONObject task = new JSONObject(true);
			task.put("taskid", store.nextId("PDT"));
			task.put("taskname", "PD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + store.nextId(""));
			task.put("warehouseid", warehouseid);
			task.put("type", req.get("type"));
			task.put("refercode", "");
			task.put("barcode", barcode);
			task.put("createtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			store.insert("inventoryTasks", task);
			for (JSONObject row : stock) {
				addLine(store, task, row);
			}
			return Xml.ok().el("taskname", Store.s(task, "taskname")).el("taskid", Store.s(task, "taskid")).toString();
		});
		// lines found while counting (new goods or attributes) added to a task, with the count the
		// PDA gives for them; each new taskdid answered against the index the PDA sent
		ops.soap("saveAttribute", (req, store) -> {
			JSONObject task = task(store, "", req.get("taskname"));
			if (task == null) {
				return Xml.fail("1", "盘点任务" + req.get("taskname") + "不存在");
			}
			List<Req> items = items(req, "attrilists", "attrilist");
			for (Req item : items) {
				if (CommonOps.location(store, Store.s(task, "warehouseid"), item.get("barcode")) == null) {
					return Xml.fail("1", "库位" + item.get("barcode") + "不存在");
				}
			}
			Xml reply = Xml.ok();
			for (Req item : items) {
				JSONObject line = newLine(store, task, CommonOps.location(store, Store.s(task, "warehouseid"), item.get("barcode")), item);
				if (!item.get("doneamount").isEmpty()) {
					count(store, line, item.get("doneamount"));
				}
				reply.open("taskdids").el("id", item.get("id")).el("taskdid", Store.s(line, "taskdid")).close("taskdids");
			}
			return reply.toString();
		});
		// counted quantities of task lines (pieces)
		ops.soap("completeInventoryTask", (req, store) -> {
			JSONObject task = task(store, "", req.get("taskname"));
			if (task == null) {
				return Xml.fail("1", "盘点任务" + req.get("taskname") + "不存在");
			}
			List<Req> items = items(req, "task", "taskdetail");
			for (Req item : items) {
				if (store.find("inventoryTaskDetails", "taskid", Store.s(task, "taskid"), "taskdid", item.get("taskdid")) == null) {
					return Xml.fail("1", "盘点明细" + item.get("taskdid") + "不在该任务内");
				}
			}
			for (Req item : items) {
				count(store, store.find("inventoryTaskDetails", "taskid", Store.s(task, "taskid"), "taskdid", item.get("taskdid")),
						item.get("doneamount"));
			}
			return Xml.ok().el("taskstatus", status(store, task)).toString();
		});
	}

	/** The warehouse of the call: the one it names, else the user's default one. */
	static String warehouse(Req req, Store store) {
		if (!req.get("warehouseid").isEmpty()) {
			return req.get("warehouseid");
		}
		JSONObject row = store.find("userWarehouses", "uname", req.user(), "cid", req.get("cid"), "isdefault", "1");
		if (row == null) {
			row = store.find("userWarehouses", "uname", req.user());
		}
		return Store.s(row, "warehouseid");
	}

	static JSONObject task(Store store, String taskid, String taskname) {
		return taskid.isEmpty() ? (taskname.isEmpty() ? null : store.find("inventoryTasks", "taskname", taskname))
				: store.find("inventoryTasks", "taskid", taskid);
	}

	static List<JSONObject> lines(Store store, JSONObject task) {
		return store.where("inventoryTaskDetails", "taskid", Store.s(task, "taskid"));
	}

	static boolean counted(JSONObject line) {
		return !Store.s(line, "doneamount").isEmpty();
	}

	static int countedOf(List<JSONObject> lines) {
		int n = 0;
		for (JSONObject line : lines) {
			n += counted(line) ? 1 : 0;
		}
		return n;
	}

	/** 1 nothing counted, 2 partly, 3 every line counted. */
	static String status(Store store, JSONObject task) {
		List<JSONObject> lines = lines(store, task);
		int n = countedOf(lines);
		return n == 0 ? "1" : n == lines.size() ? "3" : "2";
	}

	static <T> List<T> page(List<T> rows, Req req) {
		int first = (int) Math.max(0, number(req.get("first")));
		int limit = (int) number(req.get("limit"));
		int end = limit <= 0 ? rows.size() : Math.min(rows.size(), first + limit);
		return first >= end ? new ArrayList<T>() : new ArrayList<T>(rows.subList(first, end));
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A location's rule: "false" only when the location forbids it. */
	static String flag(JSONObject location, String name) {
		return "false".equals(Store.s(location, name)) ? "false" : "true";
	}

	/** The stock lines standing on a location. */
	static List<JSONObject> stockAt(Store store, JSONObject location) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : store.where("stock", "warehouseid", Store.s(location, "warehouseid"), "wibarcode",
				Store.s(location, "wibarcode"))) {
			if (Store.n(row, "amount") > 0) {
				out.add(row);
			}
		}
		return out;
	}

	static boolean hasBarcode(Store store, String goodsid, String cbarcodes) {
		for (String cbarcode : cbarcodes.split(",")) {
			if (store.find("barcodes", "goodsid", goodsid, "cbarcode", cbarcode.trim()) != null) {
				return true;
			}
		}
		return false;
	}

	/** Every barcode of a goods, as the WMS lists them: comma separated. */
	static String barcodes(Store store, JSONObject goods) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject b : store.where("barcodes", "goodsid", Store.s(goods, "goodsid"))) {
			sb.append(sb.length() == 0 ? "" : ",").append(Store.s(b, "cbarcode"));
		}
		return sb.length() == 0 ? Store.s(goods, "cbarcode") : sb.toString();
	}

	/** The goods and owner fields every count list carries (cbarcode: every barcode of the goods). */
	static void goodsFields(Xml reply, Store store, JSONObject goods, String clientid) {
		goodsFields(reply, store, goods, clientid, barcodes(store, goods));
	}

	static void goodsFields(Xml reply, Store store, JSONObject goods, String clientid, String cbarcode) {
		JSONObject client = store.find("clients", "clientid", clientid);
		reply.el("goodsid", Store.s(goods, "goodsid")).el("cbarcode", cbarcode).el("goodsname", Store.s(goods, "gname"))
				.el("outerid", Store.s(goods, "outerid")).el("propname", Store.s(goods, "pres"))
				.el("clientid", clientid).el("clientname", Store.s(client, "cname"))
				.el("carry", "1");
	}

	/** The date rules of the goods' attribute template. */
	static void dateRules(Xml reply, JSONObject goods) {
		for (String d : new String[] { "mfg", "exp", "ewd" }) {
			reply.el(d + "autovalue", "true".equals(Store.s(goods, d + "autovalue")) ? "true" : "false")
					.el(d + "expression", Store.s(goods, d + "expression"));
		}
	}

	/** Attributes as the older lists carry them: values in param1..8, dates as mfg/exp/ewd. */
	static void oldAttributes(Xml reply, JSONObject goods, JSONObject row) {
		for (int i = 1; i <= 8; i++) {
			reply.el("param" + i, Store.s(row, "attribute" + i))
					.el("autovalue" + i, Store.s(goods, "param" + i).isEmpty() ? "false" : "true");
		}
		reply.el("mfg", Store.s(row, "produceddate")).el("exp", Store.s(row, "expirationdate")).el("ewd", Store.s(row, "indate"));
		dateRules(reply, goods);
	}

	static String combination(JSONObject row) {
		StringBuilder sb = new StringBuilder(Store.s(row, "stockstatus"));
		for (int i = 1; i <= 8; i++) {
			sb.append('|').append(Store.s(row, "attribute" + i));
		}
		for (String d : DATES) {
			sb.append('|').append(Store.s(row, d));
		}
		return sb.toString();
	}

	/** The items of a list in the request, each read as its own small request. */
	static List<Req> items(Req req, String list, String item) {
		List<Req> out = new ArrayList<Req>();
		for (String block : req.blocks(list)) {
			for (String inner : new Req("", "<x>" + block + "</x>", false).blocks(item)) {
				out.add(new Req("", inner, false));
			}
		}
		return out;
	}

	/** A planned task line for a stock row. */
	static JSONObject addLine(Store store, JSONObject task, JSONObject row) {
		JSONObject line = new JSONObject(true);
		line.put("taskdid", store.nextId("PDD"));
		line.put("taskid", Store.s(task, "taskid"));
		for (String k : new String[] { "whitemid", "wibarcode", "goodsid", "clientid", "stockinfoid", "stockstatus", "amount" }) {
			line.put(k, Store.s(row, k));
		}
		line.put("doneamount", "");
		line.put("ispdadd", "0");
		for (int i = 1; i <= 8; i++) {
			line.put("attribute" + i, Store.s(row, "attribute" + i));
		}
		for (String d : DATES) {
			line.put(d, Store.s(row, d));
		}
		return store.insert("inventoryTaskDetails", line);
	}

	/** A line found while counting, from the fields the PDA sent. */
	static JSONObject newLine(Store store, JSONObject task, JSONObject location, Req item) {
		JSONObject line = new JSONObject(true);
		line.put("taskdid", store.nextId("PDD"));
		line.put("taskid", Store.s(task, "taskid"));
		line.put("whitemid", Store.s(location, "whitemid"));
		line.put("wibarcode", Store.s(location, "wibarcode"));
		line.put("goodsid", item.get("goodsid"));
		line.put("clientid", item.get("clientid"));
		line.put("stockinfoid", item.get("stockinfoid"));
		line.put("stockstatus", item.get("stockstatus"));
		line.put("amount", "0");
		line.put("doneamount", "");
		line.put("ispdadd", "1");
		for (int i = 1; i <= 8; i++) {
			line.put("attribute" + i, item.get("attribute" + i));
		}
		line.put("produceddate", item.has("mfg") ? item.get("mfg") : item.get("produceddate"));
		line.put("expirationdate", item.has("exp") ? item.get("exp") : item.get("expirationdate"));
		line.put("indate", item.has("ewd") ? item.get("ewd") : item.get("indate"));
		return store.insert("inventoryTaskDetails", line);
	}

	/** A task line counted: its count kept, and the stock it stands for set to it. */
	static void count(Store store, JSONObject line, String doneamount) {
		double amount = number(doneamount);
		line.put("doneamount", Store.num(amount));
		JSONObject location = store.find("locations", "whitemid", Store.s(line, "whitemid"));
		JSONObject row = Store.s(line, "stockinfoid").isEmpty() ? null : store.find("stock", "stockinfoid", Store.s(line, "stockinfoid"));
		JSONObject fields = new JSONObject(true);
		for (String k : new String[] { "goodsid", "clientid", "stockstatus" }) {
			fields.put(k, Store.s(line, k));
		}
		for (int i = 1; i <= 8; i++) {
			fields.put("attribute" + i, Store.s(line, "attribute" + i));
		}
		for (String d : DATES) {
			fields.put(d, Store.s(line, d));
		}
		JSONObject stock = setStock(store, location, row, new Req("", toXml(fields), false), amount);
		if (stock != null) {
			line.put("stockinfoid", Store.s(stock, "stockinfoid"));
		}
	}

	private static String toXml(JSONObject fields) {
		StringBuilder sb = new StringBuilder();
		for (String k : fields.keySet()) {
			sb.append('<').append(k).append('>').append(Xml.esc(Store.s(fields, k))).append("</").append(k).append('>');
		}
		return sb.toString();
	}

	/**
	 * Sets the stock of a location to a counted quantity: the given row, else the row of the same
	 * goods, owner, status and attributes there, else a new row (only for a quantity above 0).
	 */
	static JSONObject setStock(Store store, JSONObject location, JSONObject row, Req item, double amount) {
		if (row == null && location != null) {
			for (JSONObject s : store.where("stock", "wibarcode", Store.s(location, "wibarcode"), "warehouseid",
					Store.s(location, "warehouseid"), "goodsid", item.get("goodsid"), "clientid", item.get("clientid"))) {
				boolean same = Store.s(s, "stockstatus").equals(item.get("stockstatus"));
				for (int i = 1; i <= 8; i++) {
					same &= Store.s(s, "attribute" + i).equals(item.get("attribute" + i));
				}
				if (same) {
					row = s;
					break;
				}
			}
		}
		if (row == null) {
			if (amount <= 0 || location == null) {
				return null;
			}
			row = new JSONObject(true);
			row.put("stockinfoid", store.nextId("PDS"));
			row.put("warehouseid", Store.s(location, "warehouseid"));
			row.put("whitemid", Store.s(location, "whitemid"));
			row.put("wibarcode", Store.s(location, "wibarcode"));
			row.put("goodsid", item.get("goodsid"));
			row.put("clientid", item.get("clientid"));
			row.put("assignedamount", "0");
			row.put("waitinamount", "0");
			row.put("stockstatus", item.get("stockstatus"));
			for (String d : DATES) {
				row.put(d, item.get(d));
			}
			for (int i = 1; i <= 8; i++) {
				row.put("attribute" + i, item.get("attribute" + i));
			}
			store.insert("stock", row);
		}
		row.put("amount", Store.num(amount));
		row.put("avalnum", Store.num(Math.max(0, amount - Store.n(row, "assignedamount"))));
		return row;
	}
}
