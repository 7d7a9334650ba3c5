/*
 * Holds nine string fields of one outbound record, each with a getter and setter. Every setter
 * passes its argument through FilterNull.doFilterNull before storing it, so a getter returns the
 * filtered value. Fields are independent, start null and stay null until set.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

/**
 * The class is Serializable and has no transient fields, so all nine strings are written together.
 * equals is not overridden, so two records with the same values still compare unequal.
 */
public class Jhoutstocks implements Serializable{
    private String id;
    private String tousername;
    private String dispatchcode;
    private String sendcode;
    private String ordercode;
    private String taskid ;
    private String flowstepcode ;
    /**
     * num is held as text. Nothing parses it, so a non-numeric value passes through unchecked.
     */
    private String num ;
    /**
     * waveinfoid is separate from id and taskid, and setting one leaves the others untouched.
     */
    private String waveinfoid;

    public String getFlowstepcode() {
        return flowstepcode;
    }

    public void setFlowstepcode(String flowstepcode) {
        this.flowstepcode = FilterNull.doFilterNull(flowstepcode) ;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = FilterNull.doFilterNull(num)  ;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = FilterNull.doFilterNull(id)  ;
    }

    public String getTousername() {
        return tousername;
    }

    public void setTousername(String tousername) {
        this.tousername = FilterNull.doFilterNull(tousername)  ;
    }

    public String getDispatchcode() {
        return dispatchcode;
    }

    public void setDispatchcode(String dispatchcode) {
        this.dispatchcode = FilterNull.doFilterNull(dispatchcode)  ;
    }

    public String getSendcode() {
        return sendcode;
    }

    public void setSendcode(String sendcode) {
        this.sendcode = FilterNull.doFilterNull(sendcode)  ;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = FilterNull.doFilterNull(ordercode)  ;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = FilterNull.doFilterNull(taskid)  ;
    }

    public String getWaveinfoid() {
        return waveinfoid;
    }

    public void setWaveinfoid(String waveinfoid) {
        this.waveinfoid = FilterNull.doFilterNull(waveinfoid)  ;
    }
}
