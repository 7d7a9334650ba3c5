/*
 * Mutable holder of twenty-six String values for one line of goods being received, covering uname
 * and pwd alongside warehouse, stock-in, goods, eight attribute slots, amount, stock status,
 * container, outer id, yxcs and serial data. Every setter passes its argument through
 * FilterNull.doFilterNull before storing it, and every getter returns the stored value unchanged.
 * As a result, whatever that helper does to its input applies uniformly to each field set through
 * the class.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

/**
 * There is no explicit constructor, so the implicit no-argument one leaves every field null until
 * its setter runs. A caller that reads a getter before the matching setter has been called must be
 * ready for null.
 */
public class ReceiveGoods {

    private String tid;
    private String uname;
    private String pwd;
    private String cid;
    private String warehouseid;
    private String instockid;
    private String gname;
    private String goodsid;
    private String instockdetailid;
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    /**
     * Spelled attrbutenum here and in its accessors, getAttrbutenum and setAttrbutenum. Code that
     * refers to this field by name must use that exact spelling.
     */
    private String attrbutenum;
    /**
     * Held as a String, not a number, so any arithmetic needs parsing by the caller. Nothing in
     * this class checks that the text is numeric.
     */
    private String amount;
    private String instockrule;
    private String stockstatus;
    private String containerno;
    private String toitem;
    private String outerid;
    private String yxcs;
    private String seriallist;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        // Each setter in this class follows this pattern: the raw argument, null included, goes to
        // FilterNull.doFilterNull, and the field holds that call's return value. A getter can
        // therefore return something other than the exact argument that was passed in.
        this.tid = FilterNull.doFilterNull(tid);
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = FilterNull.doFilterNull(uname);
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = FilterNull.doFilterNull(pwd);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = FilterNull.doFilterNull(cid);
    }

    public String getWarehouseid() {
        return warehouseid;
    }

    public void setWarehouseid(String warehouseid) {
        this.warehouseid = FilterNull.doFilterNull(warehouseid);
    }

    public String getInstockid() {
        return instockid;
    }

    public void setInstockid(String instockid) {
        this.instockid = FilterNull.doFilterNull(instockid);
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

    public String getInstockdetailid() {
        return instockdetailid;
    }

    public void setInstockdetailid(String instockdetailid) {
        this.instockdetailid = FilterNull.doFilterNull(instockdetailid);
    }

    /**
     * The eight attributeN fields are independent slots with identical handling, and nothing here
     * ties how many are filled to the value of attrbutenum.
     */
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

    public String getAttrbutenum() {
        return attrbutenum;
    }

    public void setAttrbutenum(String attrbutenum) {
        this.attrbutenum = FilterNull.doFilterNull(attrbutenum);
    }

    public String getAmount() {
        return amount;
    }

    /**
     * No parsing or range check happens here. A value such as "12" or "abc" is stored as whatever
     * FilterNull returns for it.
     */
    public void setAmount(String amount) {
        this.amount = FilterNull.doFilterNull(amount);
    }

    public String getInstockrule() {
        return instockrule;
    }

    public void setInstockrule(String instockrule) {
        this.instockrule = FilterNull.doFilterNull(instockrule);
    }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = FilterNull.doFilterNull(stockstatus);
    }

    public String getContainerno() {
        return containerno;
    }

    public void setContainerno(String containerno) {
        this.containerno = FilterNull.doFilterNull(containerno);
    }

    public String getToitem() {
        return toitem;
    }

    public void setToitem(String toitem) {
        this.toitem = FilterNull.doFilterNull(toitem);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
    }

    public String getYxcs() {
        return yxcs;
    }

    public void setYxcs(String yxcs) {
        this.yxcs = FilterNull.doFilterNull(yxcs);
    }

    public String getSeriallist() {
        return seriallist;
    }

    /**
     * The whole serial list is kept as a single String, and this class does not split it into
     * individual entries.
     */
    public void setSeriallist(String seriallist) {
        this.seriallist = FilterNull.doFilterNull(seriallist);
    }
}
