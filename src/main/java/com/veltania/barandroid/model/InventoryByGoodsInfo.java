/*
 * Holds one row of goods data for selection in a list: task identifiers, barcodes, names, unit,
 * amount, status and eight param slots, all stored as strings, plus a Boolean isSelect flag. Each
 * string setter passes its argument through FilterNull.doFilterNull and stores the result, while
 * setIsSelect stores its value as given. The string fields start null and isSelect starts false.
 * The class is Serializable and has no transient fields, so the selection flag is written along
 * with the data.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

/**
 * equals and hashCode are not overridden, so two rows with the same values are distinct objects in
 * collections and comparisons.
 */
public class InventoryByGoodsInfo implements Serializable {
    /**
     * taskid and taskdid are separate fields with near-identical names, and each has its own
     * getter and setter.
     */
    private String taskid;
    private String taskname;
    private String taskdid;
    /**
     * barcode and cbarcode are independent filtered strings, and setting one leaves the other
     * unchanged.
     */
    private String barcode;
    private String cbarcode;
    private String outerid;
    private String clientname;
    private String goodsname;
    private String goodsid;
    private String unit;
    /**
     * amount is held as text, and nothing here parses it or checks it against a range.
     */
    private String amount;
    private String stockstatus;
    private String propname;
    /**
     * param1 to param8 all use identical filtered setters, and this class reads none of them.
     */
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;
    private String param8;
    /**
     * isSelect is a boxed Boolean initialised to false rather than left null. setIsSelect(null)
     * would make it null, and unboxing getIsSelect() in a condition would then throw
     * NullPointerException.
     */
    private Boolean isSelect=false;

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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = FilterNull.doFilterNull(barcode);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
    }

    public String getClientname() {
        return clientname;
    }

    public void setClientname(String clientname) {
        this.clientname = FilterNull.doFilterNull(clientname);
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = FilterNull.doFilterNull(goodsname);
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = FilterNull.doFilterNull(goodsid);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = FilterNull.doFilterNull(unit);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = FilterNull.doFilterNull(amount);
    }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = FilterNull.doFilterNull(stockstatus);
    }

    public String getPropname() {
        return propname;
    }

    public void setPropname(String propname) {
        this.propname = FilterNull.doFilterNull(propname);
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

    /**
     * For a boxed Boolean property, the get prefix is used rather than is, following the JavaBeans
     * naming convention.
     */
    public Boolean getIsSelect() {
        return isSelect;
    }

    /**
     * The parameter select differs from the field isSelect, so the assignment reaches the field
     * without a this prefix.
     */
    public void setIsSelect(Boolean select) {
        isSelect = select;
    }
}
