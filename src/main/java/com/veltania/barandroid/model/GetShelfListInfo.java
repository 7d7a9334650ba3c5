/*
 * Holds a shelf's name, pick code and status as three String fields; each setter stores what
 * FilterNull.doFilterNull returns, and a field that is never set stays null.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class GetShelfListInfo {

    private String name;//货位名称
    private String refercode;//货位拣选编码
    /**
     * status has no listed values and is stored like the other fields after filtering.
     */
    private String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = FilterNull.doFilterNull(status);
    }
}
