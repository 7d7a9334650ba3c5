/*
 * Carries one replenishment task line between screens: the source and target locations, the
 * product barcode, the planned and done quantities, descriptive product fields and a selection
 * flag for list use. Every value is stored exactly as given, with no parsing or checks. The class
 * implements Serializable, so a whole line can be put into an Intent and read back on the next
 * screen.
 */
package com.veltania.barandroid.model;

import java.io.Serializable;

/**
 * 补货任务明细（getReplenishmenTaskd 返回的 taskd），在界面间通过 Intent 传递
 */
public class GetReplenishTaskdInfo implements Serializable {

    /**
     * All fields are String or boolean, which default Java serialization handles without extra
     * code; a new field of a type that is not Serializable would make writing the object into an
     * Intent fail at runtime. No serialVersionUID is declared, so the JVM derives one from the
     * class shape, and any field change alters it.
     */
    private String outerid;//外部编码
    private String taskname;//任务名称
    private String taskid;//任务id
    private String warehouseid;//仓库id
    private String taskdid;//任务明细id
    private String fromitemcode;//源库位
    private String toitemcode;//目标库位
    private String unit;//单位
    private String cbarcode;//商品条码
    /**
     * Quantities are strings, so nothing here guarantees they are numeric; code that compares
     * planned and done amounts must parse them and handle empty or malformed text.
     */
    private String planamount;//计划数量
    private String doneamount;//已完成数量
    private String goodsname;//商品名称
    private String articleNumber;//货号(货主货号)
    private String size;//尺码
    private String color;//颜色
    private String stockstatus;//库存状态
    private String attr1;//属性1
    private String attr2;//属性2
    private String attr3;//属性3
    private String attr4;//属性4
    private String attr5;//属性5
    private String attr6;//属性6
    private String attr7;//属性7
    private String attr8;//属性8
    /**
     * Defaults to false when an instance is created; it holds list selection state rather than
     * task data.
     */
    private boolean isSelect;//是否选中

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = outerid;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getWarehouseid() {
        return warehouseid;
    }

    public void setWarehouseid(String warehouseid) {
        this.warehouseid = warehouseid;
    }

    public String getTaskdid() {
        return taskdid;
    }

    public void setTaskdid(String taskdid) {
        this.taskdid = taskdid;
    }

    public String getFromitemcode() {
        return fromitemcode;
    }

    public void setFromitemcode(String fromitemcode) {
        this.fromitemcode = fromitemcode;
    }

    public String getToitemcode() {
        return toitemcode;
    }

    public void setToitemcode(String toitemcode) {
        this.toitemcode = toitemcode;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = cbarcode;
    }

    public String getPlanamount() {
        return planamount;
    }

    public void setPlanamount(String planamount) {
        this.planamount = planamount;
    }

    public void setDoneamount(String doneamount) {
        this.doneamount = doneamount;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = stockstatus;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    public void setAttr4(String attr4) {
        this.attr4 = attr4;
    }

    public void setAttr5(String attr5) {
        this.attr5 = attr5;
    }

    public void setAttr6(String attr6) {
        this.attr6 = attr6;
    }

    public void setAttr7(String attr7) {
        this.attr7 = attr7;
    }

    public void setAttr8(String attr8) {
        this.attr8 = attr8;
    }

    /**
     * Named getIsSelect instead of isSelect, so under JavaBeans naming the exposed property is
     * isSelect, matching the field.
     */
    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
