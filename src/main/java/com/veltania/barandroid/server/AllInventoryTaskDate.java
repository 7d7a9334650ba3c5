/*
 * Turns a SOAP result, given as a List of ksoap2 SoapObjects, into a list of Taskdetail rows for
 * inventory tasks. getListTask creates a fresh list, and setDatas parses each element with
 * parseData and places it according to its done amount. Rows with no done amount are put at the
 * front and rows with one are appended. getSoapObjectValue supplies "" for any missing key, so
 * absent fields become empty strings rather than nulls.
 */
package com.veltania.barandroid.server;

import com.veltania.barandroid.model.Taskdetail;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AllInventoryTaskDate {
	private ArrayList<Taskdetail> taskdetail;
    List datas;
    
    public AllInventoryTaskDate(){
    	
    }
    
	/**
	 * Each call discards the previous list; setDatas needs taskdetail to exist already, so it
	 * should be reached through this method.
	 */
	public ArrayList<Taskdetail> getListTask(Object msg){
		taskdetail = new ArrayList<Taskdetail>();
		setDatas(msg);
		return taskdetail;
	}
    
	/**
	 * A null msg leaves the list empty; a non-null msg must be a List of SoapObject, or the casts
	 * throw ClassCastException.
	 */
	public void setDatas(Object msg){
		if(msg != null){
			List list = (List)msg;
			for(int i=0;i<list.size();i++){
				Taskdetail in = parseData((SoapObject)list.get(i));
				// The id is the row's position in the server's list, not its position after the
				// reordering below.
				in.setId(i);
				// 未完成的放在前面
				if(in.getDoneamount().equals("")||in.getDoneamount() == null || in.getDoneamount().equals("null") ){
					in.setFinish(false);
					in.setDoneamount("");
					taskdetail.add(0,in);
				}else{
					in.setFinish(true);
					taskdetail.add(in);
				}

			}
		}
	}

	/**
	 * Returns "" when the key is absent and only logs the missing key, so callers never get null
	 * for a missing property.
	 */
	private String getSoapObjectValue(SoapObject soapObject,String key){
		String propertyValue = "";
		if(soapObject.hasProperty(key))
			propertyValue = soapObject.getPropertyAsString(key);
		else
			System.out.println("没有" + key);
		return propertyValue;
	}

	public Taskdetail parseData(SoapObject obj) {
		Taskdetail ins = new Taskdetail();
		ins.setTaskid(getSoapObjectValue(obj,"taskid")); //标识 id
		ins.setTaskname(getSoapObjectValue(obj,"taskname")); //任务编号
		ins.setTaskdid(getSoapObjectValue(obj,"taskdid")); //明细id
		ins.setGoodsid(getSoapObjectValue(obj,"goodsid")); //商品id
		ins.setOuterid(getSoapObjectValue(obj,"outerid")); //商品货号
		ins.setCbarcode(getSoapObjectValue(obj,"cbarcode")); //商品条码
		ins.setStockinfoid(getSoapObjectValue(obj,"stockinfoid")); //xn库存明细id
		ins.setPropname(getSoapObjectValue(obj,"propname")); //属性组合
		// The server's param1 to param8 become attr1 to attr8, and mfg, exp and ewd feed the
		// produced, expiration and in dates.
		ins.setAttr1(getSoapObjectValue(obj,"param1")); //自定义属性
		ins.setAttr2(getSoapObjectValue(obj,"param2")); //自定义属性
		ins.setAttr3(getSoapObjectValue(obj,"param3")); //自定义属性
		ins.setAttr4(getSoapObjectValue(obj,"param4")); //自定义属性
		ins.setAttr5(getSoapObjectValue(obj,"param5")); //自定义属性
		ins.setAttr6(getSoapObjectValue(obj,"param6")); //自定义属性
		ins.setAttr7(getSoapObjectValue(obj,"param7")); //自定义属性
		ins.setAttr8(getSoapObjectValue(obj,"param8")); //自定义属性
		ins.setProduceddate(getSoapObjectValue(obj,"mfg")); //生产日期
		ins.setExpirationdate(getSoapObjectValue(obj,"exp")); //失效日期
		ins.setIndate(getSoapObjectValue(obj,"ewd")); //入库日期
		ins.setProduceddateValue(getSoapObjectValue(obj,"mfgautovalue")); //自动获取生产日期 ,生产日期
		ins.setProduceddateExpression(getSoapObjectValue(obj,"mfgexpression")); //自动获取生产日期生成方式 用于显示，点击后提示输入的条件
		ins.setExpirationdateValue(getSoapObjectValue(obj,"expautovalue")); //自动获取失效日期 用于生成实际保质期
		ins.setExpirationdateExpression(getSoapObjectValue(obj,"expexpression")); //自动获取失效日期生成方式 用于显示，点击后提示输入的条件
		ins.setIndateValue(getSoapObjectValue(obj,"ewdautovalue")); //自动获取入库日期 ,入库日期
		// Reads the expression key, in the same way as the other date fields above.
		ins.setIndateExpression(getSoapObjectValue(obj,"ewdexpression")); //自动获取入库日期生成方式 用于显示，点击后提示输入的条件
		ins.setGoodsname(getSoapObjectValue(obj,"goodsname")); //商品名称
		ins.setClientname(getSoapObjectValue(obj,"clientname")); //货主名字
		ins.setWhitemid(getSoapObjectValue(obj,"whitemid")); //盘点明细id
		ins.setBarcode(getSoapObjectValue(obj,"barcode")); //条形码
		ins.setAmount(getSoapObjectValue(obj,"amount")); //数量
		// If "carry" is missing, the value is "" and Integer.valueOf throws NumberFormatException,
		// which escapes parseData and setDatas.
		ins.setCarry(Integer.valueOf(getSoapObjectValue(obj,"carry"))); //是否周转箱商品
		ins.setUnit(getSoapObjectValue(obj,"unit"));
		ins.setStockstatus(getSoapObjectValue(obj,"stockstatus")); //是否上架
		ins.setDoneamount(getSoapObjectValue(obj,"doneamount"));
		ins.setIspdadd(getSoapObjectValue(obj,"ispdadd")); //是否新增
		ins.setClientid(getSoapObjectValue(obj,"clientid")); //货主id
		return ins;
	}
    
}
