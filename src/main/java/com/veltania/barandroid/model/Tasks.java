/*
 * Serializable record of one task line holding ids, goods codes, names, nine attr slots, basket
 * and dispatch codes, three date fields, and int amount and doneamount counts. The setters do not
 * all share one helper: the three date setters use FilterNull.doFilterNull, while every other
 * setter, including the two int ones, uses Tools.removeNull. Getters return stored values
 * unchanged, and no method computes one field from another.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;
import com.veltania.barandroid.common.Tools;

import java.io.Serializable;

public class Tasks implements Serializable {

    private String taskid;
    private String taskdid;
    private String outerid;
    private String cbarcode;
    private String shortname;
    /**
     * The primitive counts default to 0, unlike the String fields, which stay null until they are
     * set.
     */
    private int amount;
    private int doneamount;
    private String fromitemcode;
    private String cname;
    private String attr1;
    private String attr2;
    private String attr3;
    private String attr4;
    private String attr5;
    private String attr6;
    private String attr7;
    private String attr8;
    /**
     * This class has nine attr slots where Taskdetail has eight; attr9 is handled like the rest.
     */
    private String attr9;
    private String num;
    private String basket;
    private String dispatchcode;
    private String pres;
    private String produceddate;
    private String expirationdate;
    private String indate;

    public String getProduceddate() {
        return produceddate;
    }

    public void setProduceddate(String produceddate) {
        // The date fields use FilterNull.doFilterNull rather than the Tools.removeNull used by the
        // rest of this class. Changing either helper affects only its own group of fields.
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
        // From this setter on, every setter uses Tools.removeNull, so a change to how that helper
        // treats its input reaches all of these fields at once.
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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        // An int cannot be null, so this call resolves to a Tools.removeNull form that accepts an
        // int argument and yields a value assignable to int. The stored count is whatever that
        // call returns.
        this.amount = Tools.removeNull(amount);
    }

    public int getDoneamount() {
        return doneamount;
    }

    public void setDoneamount(int doneamount) {
        // Handled the same way as setAmount. Nothing here keeps doneamount at or below amount.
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
        // taskid and taskdid are separate fields, and nothing in this class checks that a detail
        // id belongs to its task id.
        this.taskdid = Tools.removeNull(taskdid);
    }

}
