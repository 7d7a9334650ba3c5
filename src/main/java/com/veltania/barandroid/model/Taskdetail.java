/*
 * Serializable record of one task detail line, holding client and task ids, goods and barcode
 * data, amounts, eight attr and eight param slots, three date fields with Value and Expression
 * companions, and eight autovalue slots. Every String setter runs its argument through
 * FilterNull.doFilterNull before storing it, while the int, boolean and Integer setters store
 * their argument directly. Besides the explicit false on attr_new, which matches the default, two
 * fields start with non-default values: stockstatus as "ZC" and ispdadd as "1". No method reads
 * one field to compute another, so each accessor pair stands alone.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

public class Taskdetail implements Serializable {
	private String clientid;
	private String clientname;
	private String taskid;
	private String taskname;
	private String taskdid;
	private String goodsid;
	private String outerid;
	private String cbarcode;
	private String propname;
	private String goodsname;
	private String whitemid;
	private String barcode;
	private String amount;
	private String unit;
	/**
	 * Starts as "ZC" rather than null, so a detail whose setStockstatus is never called still
	 * reports that code.
	 */
	private String stockstatus = "ZC";
	private String difference;
	/**
	 * Primitive id defaults to 0, and setId stores its argument without filtering.
	 */
	private int id;
	/**
	 * Primitive flag that is false until setSelect is called; it is stored without filtering.
	 */
	private boolean select;
	private String stockinfoid;
	/**
	 * A String flag rather than a boolean; the spelling isMutliGoods carries into its accessor
	 * names and differs from isMultiAttr.
	 */
	private String isMutliGoods;
	private boolean attr_new = false;

	/**
	 * The snake_case name yields the accessors isAttr_new and setAttr_new; the flag stays false
	 * until it is set.
	 */
	public boolean isAttr_new() {
		return attr_new;
	}

	public void setAttr_new(boolean attr_new) {
		this.attr_new = attr_new;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = FilterNull.doFilterNull(clientid);
	}

	private String doneamount;
	private boolean finish;

	/**
	 * Defaults to "1", so a detail built without a call to setIspdadd still carries that value;
	 * this class never interprets it.
	 */
	private String ispdadd = "1";
	private String attr1;
	private String attr2;
	private String attr3;
	private String attr4;
	private String attr5;
	private String attr6;
	private String attr7;
	private String attr8;

	/**
	 * Eight param slots are declared on one line, and each gets its own getter and setter with the
	 * same FilterNull handling as the attr slots.
	 */
	private String param1, param2, param3, param4, param5, param6, param7, param8;


	/**
	 * Each of produceddate, expirationdate and indate has matching Value and Expression fields
	 * below. This class keeps the three pieces separate and never derives one from another.
	 */
	private String isMultiAttr, produceddate, expirationdate, indate;
	private String produceddateValue, produceddateExpression, expirationdateValue, expirationdateExpression,
			indateValue, indateExpression, autovalue1, autovalue2, autovalue3, autovalue4, autovalue5, autovalue6,
			autovalue7, autovalue8;

	/**
	 * Boxed Integer, so it stays null until setCarry is called, and getCarry can return null.
	 * Unboxing that result into an int without a null check throws NullPointerException.
	 */
	private Integer carry;

	public Integer getCarry() {
		return carry;
	}

	public void setCarry(Integer carry) {
		this.carry = carry;
	}

	public String getClientname() {
		return clientname;
	}

	public void setClientname(String clientname) {
		this.clientname = FilterNull.doFilterNull(clientname);
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = FilterNull.doFilterNull(taskid);
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = FilterNull.doFilterNull(taskname);
	}

	public String getTaskdid() {
		return taskdid;
	}

	public void setTaskdid(String taskdid) {
		this.taskdid = FilterNull.doFilterNull(taskdid);
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = FilterNull.doFilterNull(goodsid);
	}

	public String getOuterid() {
		return outerid;
	}

	public void setOuterid(String outerid) {
		this.outerid = FilterNull.doFilterNull(outerid);
	}

	public String getCbarcode() {
		return cbarcode;
	}

	public void setCbarcode(String cbarcode) {
		this.cbarcode = FilterNull.doFilterNull(cbarcode);
	}

	public String getPropname() {
		return propname;
	}

	public void setPropname(String propname) {
		this.propname = FilterNull.doFilterNull(propname);
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = FilterNull.doFilterNull(goodsname);
	}

	public String getWhitemid() {
		return whitemid;
	}

	public void setWhitemid(String whitemid) {
		this.whitemid = FilterNull.doFilterNull(whitemid);
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = FilterNull.doFilterNull(barcode);
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = FilterNull.doFilterNull(amount);
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = FilterNull.doFilterNull(unit);
	}

	public String getStockstatus() {
		return stockstatus;
	}

	public void setStockstatus(String stockstatus) {
		// Passing null here does not bring back the "ZC" default; the field takes whatever
		// FilterNull returns for null.
		this.stockstatus = FilterNull.doFilterNull(stockstatus);
	}

	public String getDoneamount() {
		return doneamount;
	}

	public void setDoneamount(String doneamount) {
		this.doneamount = FilterNull.doFilterNull(doneamount);
	}

	/**
	 * Boxes the primitive field on return, so callers never receive null from this getter.
	 */
	public Boolean getFinish() {
		return finish;
	}

	public void setFinish(Boolean finish) {
		// Auto-unboxing happens on this assignment, so a null argument throws NullPointerException
		// here and the previous value of finish is kept.
		this.finish = finish;
	}

	public String getIspdadd() {
		return ispdadd;
	}

	public void setIspdadd(String ispdadd) {
		this.ispdadd = FilterNull.doFilterNull(ispdadd);
	}

	/**
	 * Stored as a String like amount and doneamount, and no arithmetic in this class relates the
	 * three.
	 */
	public String getDifference() {
		return difference;
	}

	public void setDifference(String difference) {
		this.difference = FilterNull.doFilterNull(difference);
	}

	public String getAttr1() {
		return attr1;
	}

	public void setAttr1(String attr1) {
		this.attr1 = FilterNull.doFilterNull(attr1);
	}

	public String getAttr2() {
		return attr2;
	}

	public void setAttr2(String attr2) {
		this.attr2 = FilterNull.doFilterNull(attr2);
	}

	public String getAttr3() {
		return attr3;
	}

	public void setAttr3(String attr3) {
		this.attr3 = FilterNull.doFilterNull(attr3);
	}

	public String getAttr4() {
		return attr4;
	}

	public void setAttr4(String attr4) {
		this.attr4 = FilterNull.doFilterNull(attr4);
	}

	public String getAttr5() {
		return attr5;
	}

	public void setAttr5(String attr5) {
		this.attr5 = FilterNull.doFilterNull(attr5);
	}

	public String getAttr6() {
		return attr6;
	}

	public void setAttr6(String attr6) {
		this.attr6 = FilterNull.doFilterNull(attr6);
	}

	public String getAttr7() {
		return attr7;
	}

	public void setAttr7(String attr7) {
		this.attr7 = FilterNull.doFilterNull(attr7);
	}

	public String getAttr8() {
		return attr8;
	}

	public void setAttr8(String attr8) {
		this.attr8 = FilterNull.doFilterNull(attr8);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStockinfoid() {
		return stockinfoid;
	}

	public void setStockinfoid(String stockinfoid) {
		this.stockinfoid = FilterNull.doFilterNull(stockinfoid);
	}

	/**
	 * Named getIsSelect, while the setter is setSelect. Under JavaBeans naming, the getter
	 * therefore maps to a property called isSelect and the setter to one called select.
	 */
	public boolean getIsSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = FilterNull.doFilterNull(param1);
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = FilterNull.doFilterNull(param2);
	}

	public String getParam3() {
		return param3;
	}

	public void setParam3(String param3) {
		this.param3 = FilterNull.doFilterNull(param3);
	}

	public String getParam4() {
		return param4;
	}

	public void setParam4(String param4) {
		this.param4 = FilterNull.doFilterNull(param4);
	}

	public String getParam5() {
		return param5;
	}

	public void setParam5(String param5) {
		this.param5 = FilterNull.doFilterNull(param5);
	}

	public String getParam6() {
		return param6;
	}

	public void setParam6(String param6) {
		this.param6 = FilterNull.doFilterNull(param6);
	}

	public String getParam7() {
		return param7;
	}

	public void setParam7(String param7) {
		this.param7 = FilterNull.doFilterNull(param7);
	}

	public String getParam8() {
		return param8;
	}

	public void setParam8(String param8) {
		this.param8 = FilterNull.doFilterNull(param8);
	}

	public String getIsMutliGoods() {
		return isMutliGoods;
	}

	public void setIsMutliGoods(String isMutliGoods) {
		this.isMutliGoods = FilterNull.doFilterNull(isMutliGoods);
	}

	public String getIsMultiAttr() {
		return isMultiAttr;
	}

	public void setIsMultiAttr(String isMultiAttr) {
		this.isMultiAttr = FilterNull.doFilterNull(isMultiAttr);
	}

	public String getProduceddate() {
		return produceddate;
	}

	public void setProduceddate(String produceddate) {
		this.produceddate = FilterNull.doFilterNull(produceddate);
	}

	public String getExpirationdate() {
		return expirationdate;
	}

	public void setExpirationdate(String expirationdate) {
		this.expirationdate = FilterNull.doFilterNull(expirationdate);
	}

	public String getIndate() {
		return indate;
	}

	public void setIndate(String indate) {
		this.indate = FilterNull.doFilterNull(indate);
	}

	public String getProduceddateValue() {
		return produceddateValue;
	}

	public void setProduceddateValue(String produceddateValue) {
		this.produceddateValue = FilterNull.doFilterNull(produceddateValue);
	}

	public String getProduceddateExpression() {
		return produceddateExpression;
	}

	public void setProduceddateExpression(String produceddateExpression) {
		this.produceddateExpression = FilterNull.doFilterNull(produceddateExpression);
	}

	public String getExpirationdateValue() {
		return expirationdateValue;
	}

	public void setExpirationdateValue(String expirationdateValue) {
		this.expirationdateValue = FilterNull.doFilterNull(expirationdateValue);
	}

	public String getExpirationdateExpression() {
		return expirationdateExpression;
	}

	public void setExpirationdateExpression(String expirationdateExpression) {
		this.expirationdateExpression = FilterNull.doFilterNull(expirationdateExpression);
	}

	public String getIndateValue() {
		return indateValue;
	}

	public void setIndateValue(String indateValue) {
		this.indateValue = FilterNull.doFilterNull(indateValue);
	}

	public String getIndateExpression() {
		return indateExpression;
	}

	public void setIndateExpression(String indateExpression) {
		this.indateExpression = FilterNull.doFilterNull(indateExpression);
	}

	public String getAutovalue1() {
		return autovalue1;
	}

	public void setAutovalue1(String autovalue1) {
		this.autovalue1 = FilterNull.doFilterNull(autovalue1);
	}

	public String getAutovalue2() {
		return autovalue2;
	}

	public void setAutovalue2(String autovalue2) {
		this.autovalue2 = FilterNull.doFilterNull(autovalue2);
	}

	public String getAutovalue3() {
		return autovalue3;
	}

	public void setAutovalue3(String autovalue3) {
		this.autovalue3 = FilterNull.doFilterNull(autovalue3);
	}

	public String getAutovalue4() {
		return autovalue4;
	}

	public void setAutovalue4(String autovalue4) {
		this.autovalue4 = FilterNull.doFilterNull(autovalue4);
	}

	public String getAutovalue5() {
		return autovalue5;
	}

	public void setAutovalue5(String autovalue5) {
		this.autovalue5 = FilterNull.doFilterNull(autovalue5);
	}

	public String getAutovalue6() {
		return autovalue6;
	}

	public void setAutovalue6(String autovalue6) {
		this.autovalue6 = FilterNull.doFilterNull(autovalue6);
	}

	public String getAutovalue7() {
		return autovalue7;
	}

	public void setAutovalue7(String autovalue7) {
		this.autovalue7 = FilterNull.doFilterNull(autovalue7);
	}

	public String getAutovalue8() {
		return autovalue8;
	}

	/**
	 * As with the other seven autovalue setters, the argument goes through FilterNull before being
	 * stored. The eight slots are independent and are never read together here.
	 */
	public void setAutovalue8(String autovalue8) {
		this.autovalue8 = FilterNull.doFilterNull(autovalue8);
	}

}
