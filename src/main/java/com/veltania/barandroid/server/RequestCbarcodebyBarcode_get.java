/*
 * Converts a list of SoapObject, such as the one the request callback stores in a what 19 message,
 * into Taskdetail objects. getListTask starts a fresh result list and fills it through setDatas,
 * which maps each item with parseData and then resets its progress fields. parseData reads every
 * property through getSoapObjectValue, so any property missing from an item becomes an empty
 * string.
 */
package com.veltania.barandroid.server;

import com.veltania.barandroid.model.Taskdetail;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 将 requestCbarcodebyBarcode 返回的 SoapObject 列表转换为 Taskdetail 列表
 */
public class RequestCbarcodebyBarcode_get {

	/**
	 * Replaced by a new list on each getListTask call, so a list returned earlier is not changed
	 * by later calls.
	 */
	private ArrayList<Taskdetail> taskdetail ;

	List datas;
	public ArrayList<Taskdetail> getListTask(Object obj) {
		taskdetail = new ArrayList<Taskdetail>();
		// setDatas appends to taskdetail, so it needs the list created on the line above.
		setDatas(obj);
		return taskdetail;
	}
	@SuppressWarnings({ "unchecked", "unused" })
	public void setDatas(Object obj) {
		// A null obj leaves the result empty; every element must be a SoapObject or the cast
		// throws.
		if (obj != null) {
			 List datas=new ArrayList();
				@SuppressWarnings("rawtypes")
				List objects=(List) obj;
			for (int i = 0; i < objects.size(); i++) {
				Taskdetail in = parseData((SoapObject) objects.get(i));
				// Each entry starts unfinished with an empty done amount and ispdadd 0; id is the
				// position in the reply, so three items get ids 0, 1 and 2.
				in.setIspdadd("0") ;
				in.setFinish(false);
				in.setDoneamount("");
				in.setId(i);
				taskdetail.add(in) ;
			}
		}
	}
	private String getSoapObjectValue(SoapObject soapObject,String property){
		// A missing property yields "" and is logged, so setters never receive null from this
		// helper.
		String value="";
		if(soapObject.hasProperty(property)){
			value=soapObject.getPropertyAsString(property);
		}else{
			System.out.println("没有"+property);
		}
		return value;
	}
	public Taskdetail parseData(SoapObject obj) {
		Taskdetail in = new Taskdetail();
		in.setTaskid(getSoapObjectValue(obj, "taskid"));
		in.setTaskname(getSoapObjectValue(obj, "taskname"));
		in.setTaskdid(getSoapObjectValue(obj, "taskdid"));
		in.setGoodsid(getSoapObjectValue(obj, "goodsid"));
		in.setOuterid(getSoapObjectValue(obj, "outerid"));
		in.setCbarcode(getSoapObjectValue(obj, "cbarcode"));
		in.setPropname(getSoapObjectValue(obj, "propname"));
		in.setAttr1(getSoapObjectValue(obj, "param1"));
		in.setAttr2(getSoapObjectValue(obj, "param2"));
		in.setAttr3(getSoapObjectValue(obj, "param3"));
		in.setAttr4(getSoapObjectValue(obj, "param4"));
		in.setAttr5(getSoapObjectValue(obj, "param5"));
		in.setAttr6(getSoapObjectValue(obj, "param6"));
		in.setAttr7(getSoapObjectValue(obj, "param7"));
		in.setAttr8(getSoapObjectValue(obj, "param8"));
		in.setGoodsname(getSoapObjectValue(obj, "goodsname"));
		in.setClientname(getSoapObjectValue(obj, "clientname"));
		in.setWhitemid(getSoapObjectValue(obj, "whitemid"));
		in.setBarcode(getSoapObjectValue(obj, "barcode"));
		in.setAmount(getSoapObjectValue(obj, "amount"));
		in.setUnit(getSoapObjectValue(obj, "unit"));
		in.setStockstatus(getSoapObjectValue(obj, "stockstatus"));
		in.setStockinfoid(getSoapObjectValue(obj, "stockinfoid"));
		in.setClientid(getSoapObjectValue(obj, "clientid"));
		return in;
	}
}
