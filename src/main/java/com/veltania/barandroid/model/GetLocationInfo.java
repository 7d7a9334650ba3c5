/*
 * Carries one location record as five String fields with getters and setters; each setter stores
 * what FilterNull.doFilterNull returns, and a field that is never set reads as null.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class GetLocationInfo {
    private String fromcode;//库位编码
    /**
     * Capacity is held as text, so comparing or adding it needs a parse first, which throws
     * NumberFormatException on a non-numeric value.
     */
    private String gnum;//容量
    private String name;//库位名称
    /**
     * Nothing here checks firststatus against laststatus; the two are stored independently.
     */
    private String firststatus;//首条件
    private String laststatus;//末条件

    public String getFromcode() {
        return fromcode;
    }

    public void setFromcode(String fromcode) {
        this.fromcode = FilterNull.doFilterNull(fromcode);
    }

    public String getGnum() {
        return gnum;
    }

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
