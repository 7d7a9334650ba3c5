/*
 * Holds one stock record as a serializable bean. It has string fields for identifiers, quantities,
 * dates and batch attributes, plus boolean flags for list state. Most string setters pass their
 * argument through FilterNull.doFilterNull before storing it, and getters return the stored value
 * unchanged, so what a getter yields depends on which setter filled the field. The flags and carry
 * are stored exactly as given. Nothing here parses or checks the quantity or date strings, so
 * callers must convert them themselves.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

/**
 * Implementing Serializable puts every non-transient field, including the flags, into the
 * serialized form, so adding, removing or renaming a field changes what serialized instances
 * contain.
 */
public class GetStockInfo implements Serializable {
    /**
     * isChecked is written by both setChecked and setIschecked, and either one gives the same
     * state as read through getIsChecked.
     */
    private boolean isChecked = false;
    // 选中的商品
    private boolean isFind = false;
    /**
     * isFind, isSelect and isScan all start false, and no method here sets one flag from another.
     */
    private boolean isSelect = false;
    private boolean isScan = false;

    private String stockinfoid;// 库存表id
    private String wibarcode;// 仓库商品条码
    /**
     * Quantity fields such as avalnum, amount and pres are strings, so comparing or summing them
     * needs explicit parsing; compared as text, "10" sorts before "9".
     */
    private String avalnum;
    private String have;
    private String amount;// 总数量
    private String pres;// 占用
    private String whitemid;
    private String stockstatus;// 库存状态
    private String clientname;// 货主名称
    private String outerid;// 货号
    private String unit;//unit:基本单位id
    //unitname:基本单位名称
    private String unitname;
    //gname:品牌名称
    private String gname;

    //goodsid:商品id
    private String goodsid;
    //cbarcode:商品编码
    private String cbarcode;
    //assignedamount:分配数量
    private String assignedamount;
    //waitinamount:待入数量
    private String waitinamount;

    private String produceddate;// 生产日期
    private String expirationdate;// 有效期
    private String indate;// 入库日期
    private String attribute1;// 生产批号
    private String attribute2;// 国检码
    private String attribute3;// 电机型号
    private String attribute4;// 内外销
    private String attribute5;// 生产批号
    private String attribute6;// 批次自定义字段
    private String attribute7;// 采购自定义字段
    private String attribute8;// ---工厂类型---
    private String amounttxj;
    private String avalnumtxj;

    /**
     * carry is a boxed Integer that starts as null and is not filtered, so unboxing it before
     * setCarry has run throws NullPointerException.
     */
    private Integer carry;

    public Integer getCarry() {
        return carry;
    }

    public void setCarry(Integer carry) {
        this.carry = carry;
    }

    public String getUnitname() {
        return unitname;
    }

    /**
     * Unlike most string setters here, unitname is stored as passed without FilterNull, so a null
     * argument stays null.
     */
    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public Boolean getIsSelect() {
        return isSelect;
    }

    /**
     * The field is a primitive boolean, so passing null here throws NullPointerException while
     * unboxing; the getter autoboxes the stored value.
     */
    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean getIsFind() {
        return isFind;
    }

    public void setIsFind(boolean isFind) {
        this.isFind = isFind;
    }

    /**
     * Writes the same field as setIschecked below, so the two setters can be used interchangeably.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIschecked(boolean ischeck) {
        this.isChecked = ischeck;
    }

    public String getHave() {
        return have;
    }

    public void setHave(String have) {
        // The stored value is whatever FilterNull.doFilterNull returns, not necessarily the
        // argument itself, and the same holds for every setter that calls it.
        this.have = FilterNull.doFilterNull(have);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
    }

    public String getPres() {
        return pres;
    }

    public void setPres(String pres) {
        this.pres = FilterNull.doFilterNull(pres);
    }

    public String getWibarcode() {
        return wibarcode;
    }

    public void setWibarcode(String wibarcode) {
        this.wibarcode = FilterNull.doFilterNull(wibarcode);
    }

    public String getAvalnum() {
        return avalnum;
    }

    public void setAvalnum(String avalnum) {
        this.avalnum = FilterNull.doFilterNull(avalnum);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = FilterNull.doFilterNull(amount);
    }

    public String getWaitinamount() {
        return waitinamount;
    }

    public void setWaitinamount(String waitinamount) {
        this.waitinamount = FilterNull.doFilterNull(waitinamount);
    }

    public String getAssignedamount() {
        return assignedamount;
    }

    public void setAssignedamount(String assignedamount) {
        this.assignedamount = FilterNull.doFilterNull(assignedamount);
    }

    public String getClientname() {
        return clientname;
    }

    public void setClientname(String clientname) {
        this.clientname = FilterNull.doFilterNull(clientname);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode);
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = FilterNull.doFilterNull(gname);
    }


    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = FilterNull.doFilterNull(goodsid);
    }

    public String getStockinfoid() {
        return stockinfoid;
    }

    public void setStockinfoid(String stockinfoid) {
        this.stockinfoid = FilterNull.doFilterNull(stockinfoid);
    }

    public String getWhitemid() {
        return whitemid;
    }

    public void setWhitemid(String whitemid) {
        this.whitemid = FilterNull.doFilterNull(whitemid);
    }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = FilterNull.doFilterNull(stockstatus);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = FilterNull.doFilterNull(unit);
    }

    /**
     * getScan and setScan are the only methods that touch isScan.
     */
    public boolean getScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }

    public String getProduceddate() {
        return produceddate;
    }

    /**
     * Dates are held as strings with no parsing, so their format is whatever remains of the
     * caller's value after filtering.
     */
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

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = FilterNull.doFilterNull(attribute1);
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = FilterNull.doFilterNull(attribute2);
    }

    public String getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = FilterNull.doFilterNull(attribute3);
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = FilterNull.doFilterNull(attribute4);
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = FilterNull.doFilterNull(attribute5);
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = FilterNull.doFilterNull(attribute6);
    }

    public String getAttribute7() {
        return attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = FilterNull.doFilterNull(attribute7);
    }

    public String getAttribute8() {
        return attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = FilterNull.doFilterNull(attribute8);
    }

    public String getAmounttxj() {
        return amounttxj;
    }

    public void setAmounttxj(String amounttxj) {
        this.amounttxj = FilterNull.doFilterNull(amounttxj);
    }

    public String getAvalnumtxj() {
        return avalnumtxj;
    }

    public void setAvalnumtxj(String avalnumtxj) {
        this.avalnumtxj = FilterNull.doFilterNull(avalnumtxj);
    }
}
