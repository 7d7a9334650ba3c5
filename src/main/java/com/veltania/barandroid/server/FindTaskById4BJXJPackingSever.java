/*
 * Turns the raw SOAP rows of a picking task query into picking entries, one per pair of source
 * location and product barcode. parseData copies each row into a task object. setDatas then groups
 * the rows in first-seen order, adds up planned and done amounts with BigDecimal, writes the sums
 * back as text, and marks an entry complete once the done total reaches the plan.
 */
package com.veltania.barandroid.server;

import com.veltania.barandroid.model.Tasks4BJXJPacking;
import com.veltania.barandroid.model.packingOrder4;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 播种（BJ/XJ）任务整理：把 TaskDetail4BJXJPackingServer（getTaskDByIds）返回的任务明细
 * 按 库位 + 商品条码 合并成播种单，每个播种单带着它的所有任务明细（一个订单/篮位一条）。
 */
public class FindTaskById4BJXJPackingSever {

	private ArrayList<packingOrder4> orders;

	/**
	 * @param obj what=19 时的 msg.obj，List&lt;SoapObject&gt;
	 * @return 播种单列表，按明细首次出现的顺序；obj为null时为空列表
	 */
	public ArrayList<packingOrder4> tPList(Object obj) {
		// A fresh list on every call means lists returned earlier are never changed when the same
		// instance is reused.
		orders = new ArrayList<packingOrder4>();
		setDatas(obj);
		return orders;
	}

	@SuppressWarnings("unchecked")
	private void setDatas(Object result) {
		if (result == null) {
			return;
		}
		// 库位+商品条码 -> 播种单，保持首次出现的顺序
		Map<String, packingOrder4> group = new LinkedHashMap<String, packingOrder4>();
		Map<String, BigDecimal[]> sums = new LinkedHashMap<String, BigDecimal[]>();
		// The object must be a List of SoapObject; anything else throws ClassCastException here.
		for (SoapObject soapObject : (List<SoapObject>) result) {
			Tasks4BJXJPacking task = parseData(soapObject);
			// The newline separator keeps pairs distinct where plain joining would collide, such
			// as "A1"+"23" and "A12"+"3".
			String key = task.getFromitemcode() + "\n" + task.getCbarcode();
			packingOrder4 order = group.get(key);
			if (order == null) {
				order = new packingOrder4();
				order.setBarcode(task.getFromitemcode());
				order.setCbarcode(task.getCbarcode());
				order.setOuterid(task.getOuterid());
				order.setTasks(new ArrayList<Tasks4BJXJPacking>());
				group.put(key, order);
				sums.put(key, new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
			}
			order.getTasks().add(task);
			BigDecimal[] sum = sums.get(key);
			// Two rows for A01/690 with amounts "3" and "2.50" and done "3" and "0" sum to 5.50
			// and 3.
			sum[0] = sum[0].add(toNumber(task.getAmount()));
			sum[1] = sum[1].add(toNumber(task.getDoneamount()));
		}
		for (Map.Entry<String, packingOrder4> entry : group.entrySet()) {
			packingOrder4 order = entry.getValue();
			BigDecimal[] sum = sums.get(entry.getKey());
			// stripTrailingZeros turns 5.50 into 5.5, and toPlainString keeps 10 as "10" instead
			// of 1E+1. With totals 5.5 and 3 the entry stays open, and done above plan, such as 6
			// of 5, also counts as complete.
			order.setAmount(sum[0].stripTrailingZeros().toPlainString());
			order.setDoneamount(sum[1].stripTrailingZeros().toPlainString());
			// 已拣数量达到总数即为已完成
			order.setCompleted(sum[1].compareTo(sum[0]) >= 0);
			order.setJump(false);
			orders.add(order);
		}
	}

	/**
	 * Null, empty or non-numeric text counts as zero, so one bad row cannot stop the grouping: " 4
	 * " parses as 4 and "x" as 0.
	 */
	private static BigDecimal toNumber(String value) {
		try {
			return new BigDecimal(value.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	private String getSoapObjectValue(SoapObject soapObject, String name) {
		// A missing property yields an empty string, which toNumber then treats as zero.
		return soapObject.hasProperty(name) ? soapObject.getPropertyAsString(name) : "";
	}

	/*
	 * 把SoapObject对象解析 并返回一个Tasks4BJXJPacking对象
	 */
	private Tasks4BJXJPacking parseData(SoapObject obj) {
		Tasks4BJXJPacking ins = new Tasks4BJXJPacking();
		ins.setNum(getSoapObjectValue(obj, "num"));
		ins.setTaskid(getSoapObjectValue(obj, "taskid"));
		ins.setTaskdid(getSoapObjectValue(obj, "taskdid"));
		ins.setDispatchcode(getSoapObjectValue(obj, "dispatchcode"));
		ins.setOrdercode(getSoapObjectValue(obj, "ordercode"));
		ins.setBuyer(getSoapObjectValue(obj, "buyer"));
		ins.setPaytime(getSoapObjectValue(obj, "paytime"));
		ins.setCname(getSoapObjectValue(obj, "cname"));
		ins.setCbarcode(getSoapObjectValue(obj, "cbarcode"));
		ins.setOuterid(getSoapObjectValue(obj, "outerid"));
		ins.setShortname(getSoapObjectValue(obj, "shortname"));
		ins.setFromitemcode(getSoapObjectValue(obj, "fromitemcode"));
		// Only whole numbers, optionally negative, are accepted: "12" sets 12, while "12.0" or ""
		// leaves carry unset. A digit string beyond int range makes Integer.valueOf throw out of
		// tPList.
		String carry = getSoapObjectValue(obj, "carry");
		// 没有周转箱率时保持null，界面按整数数量处理
		if (carry.matches("-?\\d+")) {
			ins.setCarry(Integer.valueOf(carry));
		}
		ins.setAttr1(getSoapObjectValue(obj, "attr1"));
		ins.setAttr2(getSoapObjectValue(obj, "attr2"));
		ins.setAttr3(getSoapObjectValue(obj, "attr3"));
		ins.setAttr4(getSoapObjectValue(obj, "attr4"));
		ins.setAttr5(getSoapObjectValue(obj, "attr5"));
		ins.setAttr6(getSoapObjectValue(obj, "attr6"));
		ins.setAttr7(getSoapObjectValue(obj, "attr7"));
		ins.setAttr8(getSoapObjectValue(obj, "attr8"));
		ins.setAmount(getSoapObjectValue(obj, "amount"));
		ins.setAmounttxj(getSoapObjectValue(obj, "amounttxj"));
		ins.setDoneamount(getSoapObjectValue(obj, "doneamount"));
		ins.setPres(getSoapObjectValue(obj, "pres"));
		// The response keys mfg, exp and ewd are stored as the produced, expiration and in dates.
		ins.setProduceddate(getSoapObjectValue(obj, "mfg"));
		ins.setExpirationdate(getSoapObjectValue(obj, "exp"));
		ins.setIndate(getSoapObjectValue(obj, "ewd"));
		ins.setJalias(getSoapObjectValue(obj, "jalias"));
		ins.setXalias(getSoapObjectValue(obj, "xalias"));
		ins.setTalias(getSoapObjectValue(obj, "talias"));
		ins.setJamount(getSoapObjectValue(obj, "jamount"));
		ins.setXamount(getSoapObjectValue(obj, "xamount"));
		ins.setTamount(getSoapObjectValue(obj, "tamount"));
		ins.setBarcodejson(getSoapObjectValue(obj, "barcodejson"));
		return ins;
	}
}
