/*
 * Holds one packing task line as a Serializable bean of String fields plus one Integer, filled
 * through setters and read back through plain getters. Most setters pass the incoming value
 * through Tools.removeNull, the three date setters use FilterNull.doFilterNull instead, and the
 * setters for ordercode, paytime, buyer and carry store the argument unchanged. No setter depends
 * on another, so they may be called in any order, and a field that is never set stays null.
 * toString prints a fixed subset of the fields in declaration order.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;
import com.veltania.barandroid.common.Tools;

import java.io.Serializable;

/**
 * Every quantity here, such as num, amount, doneamount, amounttxj and the jamount, xamount and
 * tamount fields, is held as text, so arithmetic on them needs parsing by the caller; nothing in
 * this class checks that they are numeric.
 */
public class Tasks4BJXJPacking implements Serializable {
    private String num;//下单数量
    private String  outerid;//条码
    private String  cbarcode;//物品条码
    private String  shortname;//商品名称
    private String  amount;//总数
    private String  doneamount;//已拣数量
    private String  fromitemcode;
    private String  taskid;
    private String  taskdid;
    private String  dispatchcode;//集货批次
    private String  basket;//篮筐号
    private String  cname;//冷链种类
    private String  attr1;//运输方式
    private String  attr2;//温层
    private String  attr3;
    private String  attr4;
    private String  attr5;
    private String  attr6;
    private String  attr7;
    private String  attr8;//搬运类型
    private String  attr9;//货品类型
    private String  pres;//公里
    private String  produceddate;//生产日期
    private String  expirationdate;//有效期至
    /**
     * Kept as raw JSON text; this class neither parses nor validates it, so its structure is
     * whatever the caller stored.
     */
    private String barcodejson; //条码集合json
    private String amounttxj; //条码量总数
    private String jalias;
    private String xalias;
    private String talias;
    private String jamount;
    private String xamount;
    private String tamount;
    /**
     * The only non-String field; as an Integer it starts as null and can be set to null, so
     * unboxing it to int at a call site throws NullPointerException in that case.
     */
    private Integer carry;
    private String indate;  //入仓时间
    private String ordercode; //订单号
    private String paytime; //支付时间
    private String buyer; //买家

    public String getProduceddate() {
        return produceddate;
    }

    public void setProduceddate(String produceddate) {
        // The three date setters use FilterNull.doFilterNull where most other setters use
        // Tools.removeNull, so the stored form of these dates follows that helper rather than the
        // other one.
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

    public String getPres() {
        return pres;
    }

    public void setPres(String pres) {
        // From here through setTamount, each setter passes its argument through Tools.removeNull
        // and stores the result, while each getter returns the stored value untouched.
        this.pres = Tools.removeNull(pres);
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = Tools.removeNull(cname);
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = Tools.removeNull(attr1);
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = Tools.removeNull(attr2);
    }

    public String getAttr3() {
        return attr3;
    }

    public void setAttr3(String attr3) {
        this.attr3 = Tools.removeNull(attr3);
    }

    public String getAttr4() {
        return attr4;
    }

    public void setAttr4(String attr4) {
        this.attr4 = Tools.removeNull(attr4);
    }

    public String getAttr5() {
        return attr5;
    }

    public void setAttr5(String attr5) {
        this.attr5 = Tools.removeNull(attr5);
    }

    public String getAttr6() {
        return attr6;
    }

    public void setAttr6(String attr6) {
        this.attr6 = Tools.removeNull(attr6);
    }

    public String getAttr7() {
        return attr7;
    }

    public void setAttr7(String attr7) {
        this.attr7 = Tools.removeNull(attr7);
    }

    public String getAttr8() {
        return attr8;
    }

    public void setAttr8(String attr8) {
        this.attr8 = Tools.removeNull(attr8);
    }

    public String getAttr9() {
        return attr9;
    }

    public void setAttr9(String attr9) {
        this.attr9 = Tools.removeNull(attr9);
    }

    public String getBasket() {
        return basket;
    }

    public void setBasket(String basket) {
        this.basket = Tools.removeNull(basket);
    }

    public String getDispatchcode() {
        return dispatchcode;
    }

    public void setDispatchcode(String dispatchcode) {
        this.dispatchcode = Tools.removeNull(dispatchcode);
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = Tools.removeNull(num);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = Tools.removeNull(outerid);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = Tools.removeNull(cbarcode);
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = Tools.removeNull(shortname);
    }

    public String getAmount() {
        // Returns the stored text as is; a field whose setter was never called gives null, since
        // only the setters apply the filter.
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = Tools.removeNull(amount);
    }

    public String getDoneamount() {
        return doneamount;
    }

    public void setDoneamount(String doneamount) {
        // Stored independently of amount; nothing here keeps the done count at or below the total
        // or compares the two.
        this.doneamount = Tools.removeNull(doneamount);
    }

    public String getFromitemcode() {
        return fromitemcode;
    }

    public void setFromitemcode(String fromitemcode) {
        this.fromitemcode = Tools.removeNull(fromitemcode);
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = Tools.removeNull(taskid);
    }

    public String getTaskdid() {
        return taskdid;
    }

    public void setTaskdid(String taskdid) {
        this.taskdid = Tools.removeNull(taskdid);
    }

    public String getBarcodejson() {
        return barcodejson;
    }

    public void setBarcodejson(String barcodejson) {
        this.barcodejson = Tools.removeNull(barcodejson);
    }

    public String getAmounttxj() {
        return amounttxj;
    }

    public void setAmounttxj(String amounttxj) {
        // Set separately from barcodejson; nothing here recomputes it from the JSON, so the caller
        // must keep the two consistent.
        this.amounttxj = Tools.removeNull(amounttxj);
    }

    public String getJalias() {
        return jalias;
    }

    public void setJalias(String jalias) {
        this.jalias = Tools.removeNull(jalias);
    }

    public String getXalias() {
        return xalias;
    }

    public void setXalias(String xalias) {
        this.xalias = Tools.removeNull(xalias);
    }

    public String getTalias() {
        return talias;
    }

    public void setTalias(String talias) {
        this.talias = Tools.removeNull(talias);
    }

    public String getJamount() {
        return jamount;
    }

    public void setJamount(String jamount) {
        this.jamount = Tools.removeNull(jamount);
    }

    public String getXamount() {
        return xamount;
    }

    public void setXamount(String xamount) {
        this.xamount = Tools.removeNull(xamount);
    }

    public String getTamount() {
        return tamount;
    }

    public void setTamount(String tamount) {
        this.tamount = Tools.removeNull(tamount);
    }

    public Integer getCarry() {
        return carry;
    }

    public void setCarry(Integer carry) {
        // Assigned as given, with no removeNull pass, so a null argument is kept.
        this.carry = carry;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        // Like setPaytime and setBuyer below, this stores the argument exactly as passed, so these
        // three fields can still be null after their setter runs, while the filtered fields hold
        // whatever their helper returns.
        this.ordercode = ordercode;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    @Override
    public String toString() {
        // Concatenates most fields in declaration order; carry, ordercode, paytime and buyer are
        // left out, amount and doneamount appear without quotes, and any null field prints as the
        // text null.
        return "Tasks4BJXJPacking{" +
                "num='" + num + '\'' +
                ", outerid='" + outerid + '\'' +
                ", cbarcode='" + cbarcode + '\'' +
                ", shortname='" + shortname + '\'' +
                ", amount=" + amount +
                ", doneamount=" + doneamount +
                ", fromitemcode='" + fromitemcode + '\'' +
                ", taskid='" + taskid + '\'' +
                ", taskdid='" + taskdid + '\'' +
                ", dispatchcode='" + dispatchcode + '\'' +
                ", basket='" + basket + '\'' +
                ", cname='" + cname + '\'' +
                ", attr1='" + attr1 + '\'' +
                ", attr2='" + attr2 + '\'' +
                ", attr3='" + attr3 + '\'' +
                ", attr4='" + attr4 + '\'' +
                ", attr5='" + attr5 + '\'' +
                ", attr6='" + attr6 + '\'' +
                ", attr7='" + attr7 + '\'' +
                ", attr8='" + attr8 + '\'' +
                ", attr9='" + attr9 + '\'' +
                ", pres='" + pres + '\'' +
                ", produceddate='" + produceddate + '\'' +
                ", expirationdate='" + expirationdate + '\'' +
                ", barcodejson='" + barcodejson + '\'' +
                ", amounttxj='" + amounttxj + '\'' +
                ", jalias='" + jalias + '\'' +
                ", xalias='" + xalias + '\'' +
                ", talias='" + talias + '\'' +
                ", jamount='" + jamount + '\'' +
                ", xamount='" + xamount + '\'' +
                ", tamount='" + tamount + '\'' +
                ", indate='" + indate + '\'' +
                '}';
    }
}
