/*
 * WMS stand-in (test/run-time only): picking and sowing outbound orders, store-processing picking, the print agent.
 * Tables: pickTasks (taskid, name = task no., refercode = handover no., type JH picking | BH replenishment
 * picking, warehouseid, status 1 waiting / 2 going / 3 done, trucknum = the picking cart it is on);
 * pickTaskds (taskdid, taskid, outstockid, goodsid, whitemid = location picked from, amount, doneamount,
 * realamount, status 1 waiting / 3 done); outstocks (shared; waveid, tousername, buyer read here): an order
 * awaiting picking has nextflowstepcode "400", once all its lines are picked its flowstepcode is "400" and
 * its nextflowstepcode "500" (awaiting examination, which ExamineOps checks); waves (printed "1" once the
 * wave's pick list went to the print agent); storeProcessTasks (taskid, name, refercode, type CNJGJH,
 * warehouseid, status 1/2/3) with storeProcessTaskds (taskdid, taskid, goodsid, whitemid, amount,
 * doneamount); printJobs (what the Wi-Fi print agent was sent: type, body); autoPrintTasks (waveid,
 * printer code, warehouseid). Read: goods, barcodes, units, clients, locations, stock (batch dates),
 * users and userWarehouses (the user's default warehouse), params (checkbarcode, checkcbarcode, quickjh).
 */
package wmsstub.ops;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wmsstub.Ops;
import wmsstub.Req;
import wmsstub.Store;
import wmsstub.Xml;

public class PickOps {

	static final String PICKING = "400";
	static final String EXAMINING = "500";

	public static void register(Ops ops) {
		// the picking tasks of the user's warehouse, optionally those holding an order of a dispatch or tracking no.
		ops.soap("getJhTaskList", (req, store) -> taskList(req, store, "JH"));
		// the replenishment picking tasks, the same way
		ops.soap("getBhTaskList", (req, store) -> taskList(req, store, "BH"));
		// the orders of a picking task (with their wave, for printing the pick list)
		ops.soap("getJhOutstockById", (req, store) -> {
			JSONObject task = store.find("pickTasks", "name", req.get("taskname"));
			if (task == null) {
				return Xml.fail("1", "拣货任务" + req.get("taskname") + "不存在");
			}
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (String id : orderIds(store.where("pickTaskds", "taskid", Store.s(task, "taskid")))) {
				orders.add(store.find("outstocks", "outstockid", id));
			}
			return orders(store, orders).toString();
		});
		// the picking orders of a tracking number
		ops.soap("getJhOutstockBySendcode", (req, store) -> {
			List<JSONObject> orders = picked(store, store.where("outstocks", "sendcode", req.get("sendcode")));
			if (orders.isEmpty()) {
				return Xml.fail("1", "快递单号" + req.get("sendcode") + "没有拣货单");
			}
			return orders(store, orders).toString();
		});
		// the picking order of a dispatch no., or those of a tracking no. (rc 10: none)
		ops.soap("getJhOutstockByDis", (req, store) -> {
			String key = req.get("dispatchcode").isEmpty() ? "sendcode" : "dispatchcode";
			String code = req.get(key);
			List<JSONObject> orders = code.isEmpty() ? new ArrayList<JSONObject>()
					: picked(store, store.where("outstocks", key, code));
			if (orders.isEmpty()) {
				return Xml.fail("10", "单号" + code + "没有拣货单");
			}
			return orders(store, orders).toString();
		});
		// the unfinished picking tasks on a picking cart
		ops.soap("getTruckJH", (req, store) -> {
			List<JSONObject> tasks = store.where("pickTasks", t -> Store.s(t, "trucknum").equals(req.get("trucknum"))
					&& !req.get("trucknum").isEmpty() && !"3".equals(Store.s(t, "status")));
			if (tasks.isEmpty()) {
				return Xml.fail("1", "拣货车" + req.get("trucknum") + "没有拣货任务");
			}
			Xml reply = Xml.ok().open("tasks");
			for (JSONObject task : tasks) {
				reply.open("task").el("tasknum", Store.s(task, "name")).close("task");
			}
			return reply.close("tasks").toString();
		});
		// the picking switches: labels per piece (the user's bqxl), confirm location, confirm goods barcode, quick picking
		ops.soap("getClientPatram", (req, store) -> {
			JSONObject user = store.find("users", "cid", req.get("cid"), "uname", req.get("uname"));
			if (user == null) {
				return Xml.fail("1", "用户不存在");
			}
			return Xml.ok().el("bqxl", Store.s(user, "bqxl").isEmpty() ? "false" : Store.s(user, "bqxl"))
					.el("checkbarcode", flag(store, "checkbarcode")).el("checkcbarcode", flag(store, "checkcbarcode"))
					.el("quickjh", flag(store, "quickjh")).toString();
		});
		// the pick lines of the orders, in location order
		ops.soap("getTaskDByIds", (req, store) -> {
			List<JSONObject> lines = new ArrayList<JSONObject>();
			for (String id : req.all("outstockid")) {
				lines.addAll(store.where("pickTaskds", "outstockid", id));
			}
			lines.sort(Comparator.comparing((JSONObject d) -> Store.s(location(store, d), "wibarcode"))
					.thenComparing(d -> Store.s(d, "goodsid")).thenComparing(d -> Store.s(d, "taskdid")));
			Xml reply = Xml.ok().open("taskds");
			int num = 0;
			for (JSONObject d : lines) {
				reply.open("taskd").el("num", ++num);
				line(store, d, reply);
				reply.close("taskd");
			}
			return reply.close("taskds").toString();
		});
		// pick lines done (rc 14); rc 13 once every line of their tasks is done
		ops.soap("completeTaskd", (req, store) -> {
			List<JSONObject> lines = new ArrayList<JSONObject>();
			for (String id : req.all("taskdid")) {
				JSONObject d = store.find("pickTaskds", "taskdid", id);
				if (d == null) {
					return Xml.fail("1", "任务明细" + id + "不存在");
				}
				lines.add(d);
			}
			if (lines.isEmpty()) {
				return Xml.fail("1", "没有要完成的任务明细");
			}
			Set<String> taskids = new LinkedHashSet<String>();
			for (JSONObject d : lines) {
				d.put("doneamount", Store.s(d, "amount"));
				d.put("status", "3");
				taskids.add(Store.s(d, "taskid"));
			}
			for (String id : orderIds(lines)) {
				if (allDone(store.where("pickTaskds", "outstockid", id))) {
					JSONObject out = store.find("outstocks", "outstockid", id);
					out.put("flowstepcode", PICKING);
					out.put("nextflowstepcode", EXAMINING);
				}
			}
			boolean finished = true;
			for (String taskid : taskids) {
				boolean done = allDone(store.where("pickTaskds", "taskid", taskid));
				store.find("pickTasks", "taskid", taskid).put("status", done ? "3" : "2");
				finished &= done;
			}
			return finished ? Xml.rt("13", "拣货完成").toString() : Xml.rt("14", "放入成功").toString();
		});
		// whether a wave's pick list has been printed ("1") or not ("-1"); arg0 and reply are JSON
		ops.soap("getPrintStatus", (req, store) -> {
			JSONObject reply = new JSONObject(true);
			JSONObject wave = store.find("waves", "waveid", JSON.parseObject(req.raw).getString("waveid"));
			reply.put("flag", wave == null ? "fail" : "success");
			reply.put("data", "1".equals(Store.s(wave, "printed")) ? "1" : "-1");
			reply.put("message", wave == null ? "波次不存在" : "ok");
			return reply.toJSONString();
		});
		// a wave's pick list queued on a printer (the printer code comes as referid)
		ops.soap("addAutoPrintTask", (req, store) -> {
			JSONObject task = new JSONObject(true);
			task.put("waveid", req.get("waveid"));
			task.put("printer", req.get("referid"));
			task.put("warehouseid", req.get("warehouseid"));
			// Only stores the row: nothing prints and the wave is not marked printed, whereas the
			// real queue sends the wave's pick list to the printer.
			store.insert("autoPrintTasks", task);
			return Xml.rt("0000", "已加入打印队列").toString();
		});
		// the location picked from and the client of a pick line
		ops.json("pda/queryTaskd", (req, store) -> {
			JSONObject d = store.find("pickTaskds", "taskdid", req.json("taskdid"));
			if (d == null) {
				return CommonOps.error("任务明细不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("taskdid", Store.s(d, "taskdid"));
			data.put("fromitem", Store.s(d, "whitemid"));
			data.put("fromitemcode", Store.s(location(store, d), "wibarcode"));
			data.put("clientid", Store.s(order(store, d), "clientid"));
			data.put("goodsid", Store.s(d, "goodsid"));
			data.put("amount", Store.s(d, "amount"));
			data.put("doneamount", Store.s(d, "doneamount"));
			return CommonOps.ok(data);
		});
		// a pick line's status (3 done) and amounts, before its weight label is printed
		ops.json("pda/getTaskdStatus", (req, store) -> {
			JSONObject d = store.find("pickTaskds", "taskdid", req.json("taskdid"));
			if (d == null) {
				return CommonOps.error("任务明细不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("id", Store.s(d, "taskdid"));
			data.put("status", (int) Store.n(d, "status"));
			data.put("amount", Store.s(d, "amount"));
			data.put("doneamount", Store.s(d, "doneamount"));
			data.put("realamount", Store.s(d, "realamount"));
			return CommonOps.ok(data);
		});
		// the Wi-Fi print agent: records what would print; a wave's pick list marks the wave printed
		ops.json("wifiprintcomond", (req, store) -> {
			// Nothing reaches a printer. The body is only stored in printJobs and the reply is
			// always code 0000, unlike the real print agent, which prints it.
			JSONObject body = req.raw.trim().isEmpty() ? new JSONObject() : JSON.parseObject(req.raw);
			JSONObject job = new JSONObject(true);
			job.put("type", body.getBooleanValue("isPrintWeight") ? "weight" : body.getString("type"));
			job.put("body", req.raw);
			store.insert("printJobs", job);
			if ("wave".equals(body.getString("type"))) {
				JSONObject wave = store.find("waves", "waveid", body.getString("waveinfoid"));
				if (wave != null) {
					wave.put("printed", "1");
				}
			}
			JSONObject data = new JSONObject(true);
			if (body.containsKey("taskdid")) {
				data.put("taskdid", body.getString("taskdid"));
			}
			JSONObject reply = new JSONObject(true);
			reply.put("code", "0000");
			reply.put("message", "已加入打印队列");
			reply.put("data", data);
			return reply.toJSONString();
		});
		// the store-processing tasks of a type in the warehouse
		ops.json("pda/queryStoreProcessTaskList", (req, store) -> {
			JSONArray tasks = new JSONArray();
			for (JSONObject task : store.where("storeProcessTasks", "type", req.json("type"), "warehouseid",
					req.json("warehouseid"))) {
				JSONObject row = new JSONObject(true);
				row.put("name", Store.s(task, "name"));
				row.put("refercode", Store.s(task, "refercode"));
				row.put("status", Store.s(task, "status"));
				tasks.add(row);
			}
			return tasks.isEmpty() ? CommonOps.error("没有加工单") : CommonOps.ok(tasks);
		});
		// the lines of a store-processing task still to pick, in location order
		ops.json("pda/queryStoreProcessTaskDetails", (req, store) -> {
			JSONObject task = store.find("storeProcessTasks", "name", req.json("name"), "warehouseid",
					req.json("warehouseid"));
			if (task == null) {
				return CommonOps.error("加工单" + req.json("name") + "不存在");
			}
			List<JSONObject> open = store.where("storeProcessTaskds",
					d -> Store.s(d, "taskid").equals(Store.s(task, "taskid")) && !done(d));
			if (open.isEmpty()) {
				return CommonOps.error("加工单" + req.json("name") + "已拣货完成");
			}
			open.sort(Comparator.comparing((JSONObject d) -> Store.s(location(store, d), "wibarcode")));
			JSONArray lines = new JSONArray();
			for (JSONObject d : open) {
				JSONObject goods = store.find("goods", "goodsid", Store.s(d, "goodsid"));
				JSONObject stock = stock(store, Store.s(task, "warehouseid"), d);
				JSONObject row = new JSONObject(true);
				row.put("taskdid", Store.s(d, "taskdid"));
				row.put("goodsid", Store.s(d, "goodsid"));
				row.put("outerid", Store.s(goods, "outerid"));
				row.put("shortname", Store.s(goods, "gname"));
				row.put("cbarcode", barcodes(store, Store.s(d, "goodsid")));
				row.put("pres", Store.s(goods, "pres"));
				row.put("cname", Store.s(store.find("clients", "clientid", Store.s(goods, "clientid")), "cname"));
				row.put("produced_date", Store.s(stock, "produceddate"));
				row.put("expiration_date", Store.s(stock, "expirationdate"));
				row.put("in_date", Store.s(stock, "indate"));
				row.put("fromitemcode", Store.s(location(store, d), "wibarcode"));
				row.put("amount", (int) Store.n(d, "amount"));
				row.put("doneamount", (int) Store.n(d, "doneamount"));
				lines.add(row);
			}
			return CommonOps.ok(lines);
		});
		// a store-processing line picked; the task is going (2) until all its lines are, then done (3)
		ops.json("pda/completeStoreProcessTaskDetail", (req, store) -> {
			JSONObject d = store.find("storeProcessTaskds", "taskdid", req.json("taskdid"));
			if (d == null) {
				return CommonOps.error("任务明细不存在");
			}
			if (done(d)) {
				return CommonOps.error("该明细已拣货完成");
			}
			d.put("doneamount", Store.s(d, "amount"));
			JSONObject task = store.find("storeProcessTasks", "taskid", Store.s(d, "taskid"));
			boolean all = store.where("storeProcessTaskds", x -> Store.s(x, "taskid").equals(Store.s(d, "taskid"))
					&& !done(x)).isEmpty();
			task.put("status", all ? "3" : "2");
			return CommonOps.ok(new JSONObject());
		});
	}

	private static String taskList(Req req, Store store, String type) {
		JSONObject home = store.find("userWarehouses", "cid", req.get("cid"), "uname", req.get("uname"), "isdefault", "1");
		Set<String> withCode = null;
		for (String key : new String[] { "dispatchcode", "sendcode" }) {
			if (!req.get(key).isEmpty()) {
				withCode = new LinkedHashSet<String>();
				for (JSONObject out : store.where("outstocks", key, req.get(key))) {
					for (JSONObject d : store.where("pickTaskds", "outstockid", Store.s(out, "outstockid"))) {
						withCode.add(Store.s(d, "taskid"));
					}
				}
			}
		}
		final Set<String> only = withCode;
		List<JSONObject> tasks = store.where("pickTasks", t -> Store.s(t, "type").equals(type)
				&& Store.s(t, "warehouseid").equals(Store.s(home, "warehouseid"))
				&& (only == null || only.contains(Store.s(t, "taskid"))));
		if (tasks.isEmpty()) {
			return Xml.fail("1", "没有拣货任务");
		}
		Xml reply = Xml.ok().open("tasks");
		for (JSONObject task : tasks) {
			reply.open("task").fields(task, "name", "refercode", "status").close("task");
		}
		return reply.close("tasks").toString();
	}

	/** The orders as the picking order lists read them. */
	private static Xml orders(Store store, List<JSONObject> orders) {
		Xml reply = Xml.ok().open("jhoutstocks");
		for (JSONObject out : orders) {
			List<JSONObject> lines = store.where("pickTaskds", "outstockid", Store.s(out, "outstockid"));
			double num = 0;
			for (JSONObject d : lines) {
				num += Store.n(d, "amount");
			}
			reply.open("jhoutstock").el("num", Store.num(num)).el("id", Store.s(out, "outstockid"))
					.el("tousername", Store.s(out, "tousername")).el("dispatchcode", Store.s(out, "dispatchcode"))
					.el("sendcode", Store.s(out, "sendcode")).el("ordercode", Store.s(out, "ordercode"))
					.el("taskid", Store.s(lines.get(0), "taskid")).el("waveinfoid", Store.s(out, "waveid"))
					.el("flowstepcode", Store.s(out, "flowstepcode")).close("jhoutstock");
		}
		return reply.close("jhoutstocks");
	}

	/** One pick line as getTaskDByIds gives it (after num). */
	private static void line(Store store, JSONObject d, Xml reply) {
		JSONObject out = order(store, d);
		JSONObject goods = store.find("goods", "goodsid", Store.s(d, "goodsid"));
		JSONObject stock = stock(store, Store.s(out, "warehouseid"), d);
		reply.el("taskid", Store.s(d, "taskid")).el("taskdid", Store.s(d, "taskdid"))
				.el("dispatchcode", Store.s(out, "dispatchcode")).el("ordercode", Store.s(out, "ordercode"))
				.el("buyer", Store.s(out, "buyer"))
				.el("cname", Store.s(store.find("clients", "clientid", Store.s(out, "clientid")), "cname"))
				.el("cbarcode", barcodes(store, Store.s(d, "goodsid"))).el("outerid", Store.s(goods, "outerid"))
				.el("shortname", Store.s(goods, "gname")).el("fromitemcode", Store.s(location(store, d), "wibarcode"))
				.el("carry", Store.s(goods, "carry").isEmpty() ? "1" : Store.s(goods, "carry"))
				.el("amount", Store.s(d, "amount")).el("doneamount", Store.s(d, "doneamount"))
				.el("pres", Store.s(goods, "pres")).el("mfg", Store.s(stock, "produceddate"))
				.el("exp", Store.s(stock, "expirationdate")).el("ewd", Store.s(stock, "indate"));
		// barcodejson: [{"<barcode>":{"unit":"J","amount":"1"}},...], amount = pieces one scan stands for
		JSONArray json = new JSONArray();
		for (JSONObject b : store.where("barcodes", "goodsid", Store.s(d, "goodsid"))) {
			JSONObject unit = new JSONObject(true);
			unit.put("unit", Store.s(b, "unit"));
			unit.put("amount", Store.s(unit(store, d, Store.s(b, "unit")), "unitamount"));
			JSONObject entry = new JSONObject(true);
			entry.put(Store.s(b, "cbarcode"), unit);
			json.add(entry);
		}
		reply.el("barcodejson", json.toJSONString());
		for (String u : new String[] { "J", "X", "T" }) {
			reply.el(u.toLowerCase() + "alias", Store.s(unit(store, d, u), "unitname"));
		}
		for (String u : new String[] { "J", "X", "T" }) {
			reply.el(u.toLowerCase() + "amount", Store.s(unit(store, d, u), "unitamount"));
		}
	}

	private static JSONObject unit(Store store, JSONObject d, String code) {
		return store.find("units", "goodsid", Store.s(d, "goodsid"), "unitcode", code);
	}

	/** The orders among these that have pick lines. */
	private static List<JSONObject> picked(Store store, List<JSONObject> orders) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			if (store.find("pickTaskds", "outstockid", Store.s(o, "outstockid")) != null) {
				out.add(o);
			}
		}
		return out;
	}

	private static Set<String> orderIds(List<JSONObject> lines) {
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject d : lines) {
			ids.add(Store.s(d, "outstockid"));
		}
		return ids;
	}

	private static boolean allDone(List<JSONObject> lines) {
		for (JSONObject d : lines) {
			if (!done(d)) {
				return false;
			}
		}
		return true;
	}

	private static boolean done(JSONObject d) {
		return Store.n(d, "doneamount") >= Store.n(d, "amount");
	}

	private static JSONObject order(Store store, JSONObject d) {
		return store.find("outstocks", "outstockid", Store.s(d, "outstockid"));
	}

	private static JSONObject location(Store store, JSONObject d) {
		return store.find("locations", "whitemid", Store.s(d, "whitemid"));
	}

	private static JSONObject stock(Store store, String warehouseid, JSONObject d) {
		return store.find("stock", "warehouseid", warehouseid, "whitemid", Store.s(d, "whitemid"), "goodsid",
				Store.s(d, "goodsid"));
	}

	/** The goods' barcodes, comma-separated. */
	private static String barcodes(Store store, String goodsid) {
		List<String> codes = new ArrayList<String>();
		for (JSONObject b : store.where("barcodes", "goodsid", goodsid)) {
			codes.add(Store.s(b, "cbarcode"));
		}
		return String.join(",", codes);
	}

	private static String flag(Store store, String name) {
		JSONObject row = store.find("params", "clientid", "", "name", name);
		return row == null || Store.s(row, "value").isEmpty() ? "false" : Store.s(row, "value");
	}
}
