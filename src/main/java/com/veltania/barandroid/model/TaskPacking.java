/*
 * Plain holder of name, status and refercode Strings; each setter routes its argument through
 * FilterNull.doFilterNull before storing it, and each getter returns the stored value.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class TaskPacking {

	private String name;
	private String status;
	private String refercode;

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
