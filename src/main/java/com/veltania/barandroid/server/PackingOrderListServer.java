/*
 * Turns a list of SoapObject records into Jhoutstocks models. oPList first replaces the orders
 * field with a new empty list, then fills it through setDatas and parseData. Each field is read by
 * property name, and an absent property becomes an empty string.
 */
package com.veltania.barandroid.server;

import com.veltania.barandroid.model.Jhoutstocks;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PackingOrderListServer {
	
	private ArrayList<Jhoutstocks> orders;

	/**
	 * Each call starts from a fresh list, so earlier results are not mixed in. A null input yields
	 * an empty list.
	 */
	public ArrayList<Jhoutstocks> oPList(Object obj) {
		initData();
		setDatas(obj);
		return orders;
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		orders = new ArrayList<Jhoutstocks>();
	}

	/*
	 * 把数据放入集合
	 */
	public void setDatas(Object result) {
		// The input must be a List of SoapObject. Anything else fails with a ClassCastException
		// during the loop. It also needs orders to have been created by initData, which oPList
		// guarantees.
		if(result != null){
			List<SoapObject> list = new ArrayList<SoapObject>();
			list = (List<SoapObject>) result;
			for (SoapObject inss : list) {
				Jhoutstocks ins = new Jhoutstocks();
				ins = parseData(inss);
				orders.add(ins);
			}
		}
	}

	private String getSoapObjectValue(SoapObject soapObject,String name){
		// The hasProperty check makes a missing field read as an empty string rather than fail the
		// lookup.
		return soapObject.hasProperty(name)?soapObject.getPropertyAsString(name):"";
	}
	
	/*
	 * 把SoapObject对象解析 并返回一个Jhoutstocks对象
	 */
	public Jhoutstocks parseData(SoapObject obj) {
		Jhoutstocks ins = new Jhoutstocks();
		ins.setNum(getSoapObjectValue(obj,"num"));
		ins.setId(getSoapObjectValue(obj,"id"));
		ins.setTousername(getSoapObjectValue(obj,"tousername"));
		ins.setDispatchcode(getSoapObjectValue(obj,"dispatchcode"));
		ins.setSendcode(getSoapObjectValue(obj,"sendcode"));
		ins.setOrdercode(getSoapObjectValue(obj,"ordercode"));
		ins.setTaskid(getSoapObjectValue(obj,"taskid"));
		ins.setWaveinfoid(getSoapObjectValue(obj,"waveinfoid"));
		ins.setFlowstepcode(getSoapObjectValue(obj, "flowstepcode"));
		return ins;
	}
	
	
	
	
}
