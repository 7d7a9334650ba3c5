/*
 * Holds one task detail line as a serializable bean of string fields, a selection flag and a boxed
 * carry count. Most string setters route the value through FilterNull.doFilterNull, but attr2 and
 * clientid are stored as passed, so for the same input those two may read back differently from
 * the rest. Quantities such as amount and doneamount stay as strings and are not validated.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

public class GetTaskdInfo implements Serializable {

    private String taskdid;//任务明细id
    private String amount;//本次提交数量
    private String wbarcode;//仓库商品条码
    private String cbarcode;//物理条码

    /**
     * isSelect is a boxed Boolean starting at false; setIsSelect(null) is accepted and getIsSelect
     * then returns null, so a caller that unboxes it would throw NullPointerException.
     */
    private Boolean isSelect = false;
    private String shortname;//货主名称
    private String doneamount;//库存实际数量
    private Integer carry;

    private String goodsid;//商品id

    private String status;//状态

    private String outerid;

    private String articleNumber;//货号(货主货号)
    private String size;//尺码
    private String color;//颜色
    private String clientid;//货主id


    public String getAttr2() {
        return attr2;
    }

    /**
     * Stores attr2 without FilterNull, unlike most setters in this class.
     */
    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    private String attr2;//责任部门

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
    }

    private String amounttxj;

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = FilterNull.doFilterNull(shortname);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = FilterNull.doFilterNull(amount);
    }

    public String getDoneamount() {
        return doneamount;
    }

    public void setDoneamount(String doneamount) {
        this.doneamount = FilterNull.doFilterNull(doneamount);
    }

    public String getWbarcode() {
        return wbarcode;
    }

    public void setWbarcode(String wbarcode) {
        this.wbarcode = FilterNull.doFilterNull(wbarcode);
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = FilterNull.doFilterNull(goodsid);
    }

    public String getTaskdid() {
        return taskdid;
    }

    public void setTaskdid(String taskdid) {
        this.taskdid = FilterNull.doFilterNull(taskdid);
    }

    public String getAmounttxj() {
        return amounttxj;
    }

    public void setAmounttxj(String amounttxj) {
        this.amounttxj = FilterNull.doFilterNull(amounttxj);
    }

    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * carry has no default and no filtering, so it stays null until setCarry runs.
     */
    public Integer getCarry() {
        return carry;
    }

    public void setCarry(Integer carry) {
        this.carry = carry;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {

        this.status = FilterNull.doFilterNull(status);
    }

    public String getClientid() {
        return clientid;
    }

    /**
     * clientid bypasses FilterNull, so a null argument is kept as null.
     */
    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
}
