/*
 * Converts the SoapObject list produced by a server callback into Instocks models, copying seven
 * named properties per object. instockList replaces the list field with a fresh one and then fills
 * it through setDatas, so each call returns only the rows from its own msg. A null msg gives an
 * empty list.
 */
package com.veltania.barandroid.server;

import com.veltania.barandroid.model.Instocks;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class InstocksListServer {
	List datas;
	private ArrayList<Instocks> Instocks;

	public ArrayList<Instocks> instockList(Object msg) {
		initData();
		setDatas(msg);
		return Instocks;
	}

	private void initData() {
		Instocks = new ArrayList<Instocks>();
	}

	public void setDatas(Object msg) {
		if (msg != null) {
			new ArrayList<SoapObject>();
			for (SoapObject inss : (List<SoapObject>) msg) {
				Instocks ins = new Instocks();
				ins = parseData(inss);
				Instocks.add(ins);
			}
		}
	}

	/**
	 * A missing property becomes an empty string, so every Instocks field is set even for sparse
	 * objects.
	 */
	private String getSoapObjectValue(SoapObject soapObject, String key) {
		String value = "";
		if (soapObject.hasProperty(key))
			value = soapObject.getPropertyAsString(key);
		return value;
	}

	public Instocks parseData(SoapObject obj) {
		Instocks ins = new Instocks();
		ins.setFirststatus(getSoapObjectValue(obj, "firststatus"));
		ins.setFromcode(getSoapObjectValue(obj, "fromcode"));
		ins.setGnum(getSoapObjectValue(obj, "gnum"));
		ins.setLaststatus(getSoapObjectValue(obj, "laststatus"));
		ins.setName(getSoapObjectValue(obj, "name"));
		ins.setInstockid(getSoapObjectValue(obj, "instockid"));
		ins.setClientid(getSoapObjectValue(obj, "clientid"));

		return ins;
	}

}
