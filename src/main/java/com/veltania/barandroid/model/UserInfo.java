/*
 * Holds account and connection details as nine String fields, each written through
 * FilterNull.doFilterNull in its setter and read back unchanged by its getter. The setters are
 * independent, so any subset may be set in any order. A field that is never set stays null, since
 * only the setters apply the filter.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class UserInfo {
    private String uname;

    private String cid;

    private String ip;

    /**
     * The port is kept as a String, so any numeric use needs parsing by the caller; neither it nor
     * ip is validated here.
     */
    private String port;

    private String password;

    private String warehouseid;

    private String warehouseName;

    private String accountName;

    /**
     * Filtered and returned like every other field; this class gives it no further meaning.
     */
    private String bqxl;

    public String getBqxl() {
        return bqxl;
    }

    public void setBqxl(String bqxl) {
        this.bqxl = FilterNull.doFilterNull(bqxl);
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = FilterNull.doFilterNull(uname);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = FilterNull.doFilterNull(cid);
    }

    public String getWarehouseid() {
        return warehouseid;
    }

    public void setWarehouseid(String warehouseid) {
        this.warehouseid = FilterNull.doFilterNull(warehouseid);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = FilterNull.doFilterNull(ip);
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = FilterNull.doFilterNull(port);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = FilterNull.doFilterNull(password);
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = FilterNull.doFilterNull(warehouseName);
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = FilterNull.doFilterNull(accountName);
    }
}
