/*
 * Serializable record of one barcode within a task, pairing String fields worknum and totalnum
 * with two boolean flags, finash and newLocation. The String setters pass their argument through
 * FilterNull.doFilterNull, while the boolean setters store their argument directly.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

public class TaskBarcodeinfo implements Serializable {

	private String barcode;
	private String worknum;
	private String totalnum;

	public boolean isFinash() {
		return finash;
	}

	public void setFinash(boolean finash) {
		this.finash = finash;
	}

	/**
	 * Declared after its accessors, which Java instance fields allow; the explicit false matches
	 * the default value.
	 */
	private boolean finash=false;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = FilterNull.doFilterNull(barcode);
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
		this.totalnum = FilterNull.doFilterNull(totalnum);
	}

	public boolean isNewLocation() {
		return newLocation;
	}

	public void setNewLocation(boolean newLocation) {
		this.newLocation = newLocation;
	}

	private boolean newLocation = false;

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = FilterNull.doFilterNull(taskid);
	}

	private String taskid;

}
