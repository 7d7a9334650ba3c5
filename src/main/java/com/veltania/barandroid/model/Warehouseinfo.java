/*
 * Describes one warehouse entry by its id, name, staff id and default marker, each stored through
 * FilterNull.doFilterNull, plus a boolean isSelect that starts false and is set without filtering.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class Warehouseinfo {
    private String warehouseid;  //仓库id

    private String whname;  //仓库名

    private String staffid;  //员工id

    /**
     * A String, not a boolean, so callers compare its text; nothing here limits which values it
     * may take.
     */
    private String isdefault;  //是否默认
    private boolean isSelect;//是否选中

    public String getWarehouseid() {
        return warehouseid;
    }

    public void setWarehouseid(String warehouseid) {
        this.warehouseid = FilterNull.doFilterNull(warehouseid);
    }

    public String getWhname() {
        return whname;
    }

    public void setWhname(String whname) {
        this.whname = FilterNull.doFilterNull(whname);
    }

    public String getStaffid() {
        return staffid;
    }

    public void setStaffid(String staffid) {
        this.staffid = FilterNull.doFilterNull(staffid);
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = FilterNull.doFilterNull(isdefault);
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

}
