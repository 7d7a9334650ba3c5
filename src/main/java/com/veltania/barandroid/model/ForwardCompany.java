/*
 * Holds a forwarding company's name and id, the pair the spinner popup lists and returns on a tap.
 * Both values pass through FilterNull.doFilterNull, whether given to the two-argument constructor
 * or to a setter.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

/**
 * 功能描述：物流公司
 */
public class ForwardCompany {

    public ForwardCompany(String forwardname, String forwardcompanyid) {
        this.forwardname = FilterNull.doFilterNull(forwardname);
        this.forwardcompanyid = FilterNull.doFilterNull(forwardcompanyid);
    }

    /**
     * Leaves both fields null until their setters run.
     */
    public ForwardCompany() {
    }

    private String forwardname;
    private String forwardcompanyid;

    public String getForwardname() {
        return forwardname;
    }

    public void setForwardname(String forwardname) {
        this.forwardname = FilterNull.doFilterNull(forwardname);
    }

    public String getForwardcompanyid() {
        return forwardcompanyid;
    }

    public void setForwardcompanyid(String forwardcompanyid) {
        this.forwardcompanyid = FilterNull.doFilterNull(forwardcompanyid);
    }

}
