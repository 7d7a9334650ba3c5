/*
 * Holds eight string fields of one task record, each with a getter and setter. Every setter passes
 * its argument through FilterNull.doFilterNull before storing it. The class is not Serializable
 * and does not override equals.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class InventoryTask {
    private String barcode;//任务单号
    private String taskname;
    private String cbarcode ;
    private String status;
    /**
     * worknum and totalnum are strings. Nothing here parses them or checks that one does not
     * exceed the other.
     */
    private String worknum;
    private String totalnum ;
    private String refercode ;
    /**
     * createtime is kept as text, with no date parsing or format check.
     */
    private String createtime ;


    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = FilterNull.doFilterNull(taskname);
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

    public String getWorknum() {
        return worknum;
    }

    public void setWorknum(String worknum) {
        this.worknum = FilterNull.doFilterNull(worknum);
    }

    public String getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = FilterNull.doFilterNull(totalnum) ;
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode) ;

    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = FilterNull.doFilterNull(createtime) ;

    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = FilterNull.doFilterNull(barcode);

    }
}
