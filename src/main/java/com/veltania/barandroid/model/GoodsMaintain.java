/*
 * Holds one goods record for maintenance: owner and goods identifiers, barcode, unit, name,
 * dimensions, weight, area names and a checked flag. Most string setters store the result of
 * FilterNull.doFilterNull, but jalias, xalias, talias and unitname are stored as passed, so nulls
 * in those four survive. Dimensions and weight stay as strings, so any arithmetic must parse them
 * first. Unlike the selection flags in the task beans, checked has no default value.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

/**
 * The class does not implement Serializable, so it cannot be used where a Serializable value is
 * required.
 */
public class GoodsMaintain {
    private String clientid;//货主ID
    private String outerid; //货号
    private String unit;    //基本单位
    private String cbarcode; //商品条码
    private String goodsid; //商品ID
    private String goodsbarcodeid; //商品条码ID
    private String unitconvertid; //单位ID
    private String goodsname; //商品名称
    /**
     * length, width and height share the single unit field lunit, while weight has its own unit
     * field wunit.
     */
    private String length; //长
    private String width; //宽
    private String height; //高
    private String lunit; //长单位
    private String weight; //重量
    private String wunit; //重量单位
    private String unitname;//单位名称

    private String amount;//条码数量

    /**
     * checked is a boxed Boolean with no initializer, so getChecked returns null until setChecked
     * runs, and unboxing that result throws NullPointerException.
     */
    private Boolean checked;

    private String cname;//货主名称

    private String jalias;//入货口名称

    private String xalias;//下架区名称

    private String talias;//拣货区名称

    public String getJalias() {
        return jalias;
    }

    /**
     * The three area aliases are stored without FilterNull, so a null argument stays null.
     */
    public void setJalias(String jalias) {
        this.jalias = jalias;
    }

    public String getXalias() {
        return xalias;
    }

    public void setXalias(String xalias) {
        this.xalias = xalias;
    }

    public String getTalias() {
        return talias;
    }

    public void setTalias(String talias) {
        this.talias = talias;
    }

    public String getUnitname() {
        return unitname;
    }

    /**
     * unitname also skips FilterNull, unlike unit, which is filtered.
     */
    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = FilterNull.doFilterNull(cname);
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = FilterNull.doFilterNull(clientid);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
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

    /**
     * The value is kept as text and is not checked to be numeric.
     */
    public void setAmount(String amount) {
        this.amount = FilterNull.doFilterNull(amount);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode);
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = FilterNull.doFilterNull(goodsid);
    }

    public String getGoodsbarcodeid() {
        return goodsbarcodeid;
    }

    public void setGoodsbarcodeid(String goodsbarcodeid) {
        this.goodsbarcodeid = FilterNull.doFilterNull(goodsbarcodeid);
    }

    public String getUnitconvertid() {
        return unitconvertid;
    }

    public void setUnitconvertid(String unitconvertid) {
        this.unitconvertid = FilterNull.doFilterNull(unitconvertid);
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = FilterNull.doFilterNull(goodsname);
    }

    public String getLength() {
        return length;
    }

    /**
     * Dimension values are filtered but not parsed, so a non-numeric string is stored as given.
     */
    public void setLength(String length) {
        this.length = FilterNull.doFilterNull(length);
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = FilterNull.doFilterNull(width);
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = FilterNull.doFilterNull(height);
    }

    public String getLunit() {
        return lunit;
    }

    public void setLunit(String lunit) {
        this.lunit = FilterNull.doFilterNull(lunit);
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = FilterNull.doFilterNull(weight);
    }

    public String getWunit() {
        return wunit;
    }

    public void setWunit(String wunit) {
        this.wunit = FilterNull.doFilterNull(wunit);
    }
}
