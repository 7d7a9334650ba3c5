/*
 * Holds seven string fields of one stock record, each with a getter and setter. Every setter
 * passes its argument through FilterNull.doFilterNull before storing it, and nothing links or
 * validates the fields. Unlike InstockDetail, the class is not Serializable.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class Instocks {
    private String instockid;
    private String clientid;
    private String fromcode;
    private String gnum;
    private String name;
    private String firststatus;
    private String laststatus;


    public String getInstockid() {
        return instockid;
    }

    public void setInstockid(String instockid) {
        this.instockid = FilterNull.doFilterNull(instockid);
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = FilterNull.doFilterNull(clientid);
    }

    public String getFromcode() {
        return fromcode;
    }

    public void setFromcode(String fromcode) {
        this.fromcode = FilterNull.doFilterNull(fromcode);
    }

    public String getGnum() {
        return gnum;
    }

    /**
     * gnum is kept as text and is never parsed here, so a count must be converted by the caller.
     */
    public void setGnum(String gnum) {
        this.gnum = FilterNull.doFilterNull(gnum);

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = FilterNull.doFilterNull(name);
    }

    public String getFirststatus() {
        return firststatus;
    }

    public void setFirststatus(String firststatus) {
        this.firststatus = FilterNull.doFilterNull(firststatus);
    }

    public String getLaststatus() {
        return laststatus;
    }

    public void setLaststatus(String laststatus) {
        this.laststatus = FilterNull.doFilterNull(laststatus);
    }


}
