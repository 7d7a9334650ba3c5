/*
 * Holds an int id, which defaults to 0, and a String taskdid, whose setter passes its argument
 * through FilterNull.doFilterNull.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class Taskdid_attr {

	private int id;
	private String taskdid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTaskdid() {
		return taskdid;
	}

	public void setTaskdid(String taskdid) {
		this.taskdid = FilterNull.doFilterNull(taskdid);
	}
}
