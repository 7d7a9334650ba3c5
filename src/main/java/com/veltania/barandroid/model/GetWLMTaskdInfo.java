/*
 * Holds the same four filtered string fields as the list row, but is serializable and adds an
 * isSelect flag that starts false.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

public class GetWLMTaskdInfo implements Serializable {

    /**
     * Each field stays null until its setter runs, and every setter here stores the result of
     * FilterNull.doFilterNull rather than the raw argument.
     */
    private String status, refercode, name, sendcode;

    private Boolean isSelect = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = FilterNull.doFilterNull(name);
    }

    public String getRefercode() {
        return refercode;
    }

    public void setRefercode(String refercode) {
        this.refercode = FilterNull.doFilterNull(refercode);
    }

    public String getSendcode() {
        return sendcode;
    }

    public void setSendcode(String sendcode) {
        this.sendcode = FilterNull.doFilterNull(sendcode);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {

        this.status = FilterNull.doFilterNull(status);
    }

}
