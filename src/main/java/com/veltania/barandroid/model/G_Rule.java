/*
 * Holds a rule's id and name as strings; both setters pass values through FilterNull.doFilterNull,
 * and unset fields read null.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

/**
 * 功能描述：下架推荐规则
 */
public class G_Rule {
    // Rule表id
    private String ruleid;


    private String name;

    public String getRuleid() {
        return ruleid;
    }

    public void setRuleid(String ruleid) {
        this.ruleid = FilterNull.doFilterNull(ruleid);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = FilterNull.doFilterNull(name);
    }

}
