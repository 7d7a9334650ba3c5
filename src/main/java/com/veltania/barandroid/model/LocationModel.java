/*
 * Holds two filtered strings, waid and waname. They are reached through accessors named
 * getWaveid/setWaveid and getWavename/setWavename rather than through names that match the fields.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class LocationModel {
    private String waid;
    private String waname;

    public String getWavename() {
        return waname;
    }

    public void setWavename(String cname) {
        this.waname = FilterNull.doFilterNull(cname);
    }

    public String getWaveid() {
        return waid;
    }

    public void setWaveid(String cid) {
        this.waid = FilterNull.doFilterNull(cid);
    }
}
