/*
 * Holds a container name, refer code and status as three String fields. Each setter stores what
 * FilterNull.doFilterNull returns rather than the raw argument, and since no constructor is
 * declared, a field stays null until its setter runs.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class GetContainerShelfListInfo {

    private String containerName;
    private String referCode;
    private String status;

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = FilterNull.doFilterNull(containerName);
    }

    public String getReferCode() {
        return referCode;
    }

    public void setReferCode(String referCode) {
        this.referCode = FilterNull.doFilterNull(referCode);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = FilterNull.doFilterNull(status);
    }
}
