/*
 * Holds one list row as four strings, each stored through FilterNull.doFilterNull and returned
 * unchanged by its getter; the class does not implement Serializable.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class GetWLMListInfo {
    /**
     * The four fields share one declaration, and each stays null until its setter runs.
     */
    private String status, refercode, name, sendcode;

    public String getName() {
        return name;
    }//物流商名称

    public void setName(String name) {
        this.name = FilterNull.doFilterNull(name);
    }

    public String getRefercode() {
        return refercode;
    }//物流商编码

    public void setRefercode(String refercode) {
        this.refercode = FilterNull.doFilterNull(refercode);
    }

    public String getStatus() {
        return status;
    }//状态

    public void setStatus(String status) {
        this.status = FilterNull.doFilterNull(status);
    }

    public String getSendcode() {
        return sendcode;
    }//已发包裹数量

    public void setSendcode(String sendcode) {
        this.sendcode = FilterNull.doFilterNull(sendcode);
    }
}
