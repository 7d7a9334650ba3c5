/*
 * Carries a client's name, id and checked flag; name and id pass through FilterNull.doFilterNull
 * on set, while checked is stored as given.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

/**
 * 功能描述：客户实体
 */
public class Client {
    private String cname;
    private String cid;
    /**
     * Boxed Boolean, so it reads null until set, and unboxing it to boolean then throws
     * NullPointerException.
     */
    private Boolean checked;

    public Boolean getChecked() {
        return this.checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getCname() {
        return this.cname;
    }

    public void setCname(String cname) {
        this.cname = FilterNull.doFilterNull(cname);
    }

    public String getCid() {
        return this.cid;
    }

    public void setCid(String cid) {
        this.cid = FilterNull.doFilterNull(cid);
    }
}
