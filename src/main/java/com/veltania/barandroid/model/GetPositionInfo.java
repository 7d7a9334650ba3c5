/*
 * Holds one goods row as String fields plus two Boolean flags, with a getter and setter for each.
 * Every String setter stores what FilterNull.doFilterNull returns for its argument, while the two
 * Boolean setters store their argument unchanged. It has the same fields as GetShelvesInfo plus
 * whitemid, yet neither class extends the other, so moving a row between them means copying each
 * field. No constructor is declared, so each String field is null until its setter runs, and
 * equals and hashCode are those inherited from Object.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class GetPositionInfo {

    /**
     * goodsid, instockid, instockdetailid and instockreceid are identifiers held as text, so
     * matching rows by them needs equals rather than ==.
     */
    private String goodsid;//商品编码
    private String whitemid;//商品名称
    private String instockid;//入库单ID
    private String instockdetailid;//入库单明细ID
    /**
     * amount is a quantity held as a String, so it needs a parse before arithmetic, and a
     * non-numeric value makes Integer.parseInt or Double.parseDouble throw NumberFormatException.
     */
    private String amount;//已收货数量
    private String unit;//基本计量单位
    private String instockreceid;//接收ID
    private String containerno;//容器号
    private String stockstatus;//库存状态
    private String cbarcode;//商品条码
    private String amounttxj;//早条件
    /**
     * ruleid and rulename are set separately; setting one never looks up or changes the other, so
     * callers must keep them consistent.
     */
    private String ruleid;//规则编号
    private String rulename;//规则名称
    /**
     * Unlike GetShelvesInfo, this class has both whitemid and whitemname: the location's id and
     * the location shown for it.
     */
    private String whitemname;//二次码-商品名称
    private String shortname;//二次码-商品简称
    private String outerid;//二次码-商品货号
    /**
     * attribute1 to attribute8 are eight independent text slots with identical handling, and none
     * is derived from another.
     */
    private String attribute1;//商品属性1
    private String attribute2;//商品属性2
    private String attribute3;//商品属性3
    private String attribute4;//商品属性4
    private String attribute5;//商品属性5
    private String attribute6;//商品属性6
    private String attribute7;//商品属性7
    private String attribute8;//商品属性8
    /**
     * No setter limits recestatus to the two values in its comment; any string is filtered and
     * stored.
     */
    private String recestatus;//1-无单据，2-有单据
    /**
     * param1 and param2 hold times as plain text, and no date parsing or format check happens
     * here.
     */
    private String param1;//入库时间
    private String param2;//收货时间
    /**
     * param3 to param8 carry no stated meaning and are handled exactly like the other text fields.
     */
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;
    private String param8;
    private String articleNumber;//货号
    private String size;//尺寸
    private String color;//颜色
    /**
     * status is not checked against the three codes in its comment; whatever
     * FilterNull.doFilterNull returns is kept.
     */
    private String status;//商品信息状态 1待上架 2待入库拆零 3无单拆零
    /**
     * Unlike the String fields, which start as null, isSelect and isFind are Boolean objects that
     * start as false.
     */
    private Boolean isSelect = false;
    private Boolean isFind = false;


    /**
     * Returns the stored value, which is null if setRecestatus has not been called.
     */
    public String getRecestatus() {
        return recestatus;
    }

    /**
     * Like every String setter in this class, this stores what FilterNull.doFilterNull returns, so
     * a getter may not give back the exact argument.
     */
    public void setRecestatus(String recestatus) {
        this.recestatus = FilterNull.doFilterNull(recestatus);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode);
    }

    public String getRulename() {
        return rulename;
    }

    public void setRulename(String rulename) {
        this.rulename = FilterNull.doFilterNull(rulename);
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

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = FilterNull.doFilterNull(goodsid);
    }

    /**
     * whitemid exists only in this class; GetShelvesInfo has whitemname but no whitemid, so code
     * that handles both classes cannot read this field from a GetShelvesInfo.
     */
    public String getWhitemid() {
        return whitemid;
    }

    public void setWhitemid(String whitemid) {
        this.whitemid = FilterNull.doFilterNull(whitemid);
    }

    public String getInstockid() {
        return instockid;
    }

    public void setInstockid(String instockid) {
        this.instockid = FilterNull.doFilterNull(instockid);
    }

    public String getInstockdetailid() {
        return instockdetailid;
    }

    public void setInstockdetailid(String instockdetailid) {
        this.instockdetailid = FilterNull.doFilterNull(instockdetailid);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = FilterNull.doFilterNull(unit);
    }

    public String getInstockreceid() {
        return instockreceid;
    }

    public void setInstockreceid(String instockreceid) {
        this.instockreceid = FilterNull.doFilterNull(instockreceid);
    }

    public String getContainerno() {
        return containerno;
    }

    public void setContainerno(String containerno) {
        this.containerno = FilterNull.doFilterNull(containerno);
    }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = FilterNull.doFilterNull(stockstatus);
    }

    public String getAmounttxj() {
        return amounttxj;
    }

    public void setAmounttxj(String amounttxj) {
        this.amounttxj = FilterNull.doFilterNull(amounttxj);
    }

    public String getRuleid() {
        return ruleid;
    }

    public void setRuleid(String ruleid) {
        this.ruleid = FilterNull.doFilterNull(ruleid);
    }

    public String getWhitemname() {
        return whitemname;
    }

    /**
     * Stored apart from whitemid, so setting one never changes the other.
     */
    public void setWhitemname(String whitemname) {
        this.whitemname = FilterNull.doFilterNull(whitemname);
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = FilterNull.doFilterNull(shortname);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
    }

    /**
     * Returns the quantity as the stored String without parsing it, or null if it was never set.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = FilterNull.doFilterNull(amount);
    }

    /**
     * Returns the Boolean object, not a primitive; if setIsSelect stored null, unboxing it in a
     * condition throws NullPointerException.
     */
    public Boolean getIsSelect() {
        return isSelect;
    }

    /**
     * Stores the argument without FilterNull.doFilterNull, so null is kept as null; passing
     * Boolean.TRUE or Boolean.FALSE keeps the flag usable in a condition.
     */
    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public Boolean getIsFind() {
        return isFind;
    }

    /**
     * As with setIsSelect, there is no filtering here, so a null argument replaces the false
     * default with null.
     */
    public void setIsFind(Boolean isFind) {
        this.isFind = isFind;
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

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = FilterNull.doFilterNull(articleNumber);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = FilterNull.doFilterNull(size);
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = FilterNull.doFilterNull(color);
    }

    /**
     * Compare the returned status with a code using equals; == checks identity and can fail even
     * when the text matches.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = FilterNull.doFilterNull(status);
    }
}
