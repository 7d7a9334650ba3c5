package com.veltania.barandroid.server;

import com.veltania.barandroid.model.TaskPacking;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Turns the SoapObject list built by PackingListServer into TaskPacking models. tPList resets the
 * tasks list and then fills it through setDatas and parseData, one model per record, in the same
 * order.
 */
public class PackingTasksListServer {

	private ArrayList<TaskPacking> tasks;

	public ArrayList<TaskPacking> tPList(Object obj) {
		initData();
		setDatas(obj);
		return tasks;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tasks = new ArrayList<TaskPacking>();
	}

	/*
	 * 把数据放入集合
	 */
	public void setDatas(Object result) {
		// A null result leaves the list empty. A non-null result must be a List of SoapObject, and
		// it needs tasks to be set by initData first.
		if(result != null){
			List<SoapObject> list = new ArrayList<SoapObject>();
			list = (List<SoapObject>) result;
			for (SoapObject inss : list) {
				TaskPacking ins = new TaskPacking();
				ins = parseData(inss);
				tasks.add(ins);
			}
		}
	}

	private String getSoapObjectValue(SoapObject soapObject,String name){
		// An absent property reads as an empty string, so a record without a status still produces
		// a model.
		return soapObject.hasProperty(name)?soapObject.getPropertyAsString(name):"";
	}
	
	/*
	 * 把SoapObject对象解析 并返回一个TaskPacking对象
	 */
	public TaskPacking parseData(SoapObject obj) {
		TaskPacking ins = new TaskPacking();
		// These three names match the only properties PackingListServer puts into each SoapObject.
		ins.setStatus(getSoapObjectValue(obj,"status"));
		ins.setRefercode(getSoapObjectValue(obj,"refercode"));
		ins.setName(getSoapObjectValue(obj,"name"));
		return ins;
	}

}
