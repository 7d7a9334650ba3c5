/*
 * Holds an instock summary as strings: instock id, gnum, name, fromcode, client id, and first and
 * last status. Each setter passes its value through FilterNull.doFilterNull before storing, and
 * each getter returns the stored field, so a field never set reads null. The class is Serializable
 * with only String fields, so instances serialize whole with Java object serialization.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

public class CountInstock implements Serializable {

    private String instockid;
    private String gnum;
    private String name;
    private String fromcode;
    private String clientid;
    /**
     * firststatus and laststatus are set separately; neither one is updated when the other
     * changes.
     */
    private String firststatus;
    private String laststatus;

    public String getFromcode() {
        return this.fromcode;
    }

    public void setFromcode(String fromcode) {
        this.fromcode = FilterNull.doFilterNull(fromcode);
    }

    public String getInstockid() {
        return this.instockid;
    }

    public void setInstockid(String instockid) {
        this.instockid = FilterNull.doFilterNull(instockid);
    }

    public String getGnum() {
        return this.gnum;
    }

    public void setGnum(String gnum) {
        this.gnum = FilterNull.doFilterNull(gnum);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = FilterNull.doFilterNull(name);
    }

    public String getClientid() {
        return this.clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = FilterNull.doFilterNull(clientid);
    }

    public String getFirststatus() {
        return this.firststatus;
    }

    public void setFirststatus(String firststatus) {
        this.firststatus = FilterNull.doFilterNull(firststatus);
    }

    public String getLaststatus() {
        return this.laststatus;
    }

    public void setLaststatus(String laststatus) {
        this.laststatus = FilterNull.doFilterNull(laststatus);
    }
}
