/*
 * Carries one unit record as four String fields with getters and setters. Each setter stores what
 * FilterNull.doFilterNull returns for its argument, and a field that is never set reads back as
 * null.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class G_Unit {

    private String unitname;//单位名称
    private String unitcode;//单位编码
    /**
     * The amount is kept as text, so the caller has to parse it before any arithmetic.
     */
    private String unitamount;//数量
    private String unitinfos;//转换率

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = FilterNull.doFilterNull(unitname);
    }

    public String getUnitcode() {
        return unitcode;
    }

    public void setUnitcode(String unitcode) {
        this.unitcode = FilterNull.doFilterNull(unitcode);
    }

    public String getUnitamount() {
        return unitamount;
    }

    public void setUnitamount(String unitamount) {
        this.unitamount = FilterNull.doFilterNull(unitamount);
    }

    public String getUnitinfos() {
        return unitinfos;
    }

    public void setUnitinfos(String unitinfos) {
        this.unitinfos = FilterNull.doFilterNull(unitinfos);
    }
}
