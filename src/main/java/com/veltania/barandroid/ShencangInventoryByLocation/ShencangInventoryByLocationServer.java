/*
 * Builds XML request bodies with getXML and sends them through commonCall under fixed remote
 * method names, with replies delivered to the caller's SoapListener. The lookup methods each put
 * their arguments into a map. CompleteInventoryByBarcode nests one inventorydetail block per item,
 * built by toGoodsInfoXML, inside a request keyed by the location barcode.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import android.content.Context;

import com.veltania.barandroid.common.CommonServer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShencangInventoryByLocationServer extends CommonServer {

	public ShencangInventoryByLocationServer(Context context) {
		super(context);
	}

	/**
	 * Remote method names passed to commonCall; each public method uses exactly one of them.
	 */
	private final String requestCbarcodebyBarcode = "requestCbarcodebyBarcode";
	private final String requestGoodsnamebyCbarcode = "requestGoodsnamebyCbarcode";
	private final String getGoodsAllAttr = "getGoodsAllAttr";
	private final String addAndCompleteInventoryByBarcode = "addAndCompleteInventoryByBarcode";
	private final String CheckBarocdeUnit = "CheckBarocdeUnit";

	
	public void getPanDianGoods(String barcode, SoapListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("barcode", barcode);
		commonCall(requestCbarcodebyBarcode, getXML(params), listener);
	}

	
	public void requestGoodsbyCbarcode(String cbarocde, SoapListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("cbarcode", cbarocde);
		commonCall(requestGoodsnamebyCbarcode, getXML(params), listener);
	}

	
	public void getGoodsAllAttr(String goodsid, String barcode, SoapListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("goodsid", goodsid);
		params.put("barcode", barcode);
		commonCall(getGoodsAllAttr, getXML(params), listener);
	}

	
	/**
	 * Each item becomes its own inventorydetail fragment, and the fragments are concatenated into
	 * one inventorydetails value. The barcode is taken from the first item, so the list must hold
	 * at least one item.
	 */
	public void CompleteInventoryByBarcode(List<GoodsInfo> listInfo ,SoapListener listener) {
		
		StringBuilder builder =  new StringBuilder(100);
		
		for(int i= 0; i  < listInfo.size();i++ ){
			Map<String ,String> params = new HashMap<>() ;
			params.put("inventorydetail", toGoodsInfoXML(listInfo.get(i)));
			builder.append(getXML(params));
		}
		Map<String ,String >map =new HashMap<>();
		map.put("barcode", listInfo.get(0).getBarcode());
		map.put("inventorydetails", builder.toString());
		commonCall(addAndCompleteInventoryByBarcode	, getXML(map), listener);
		
	}
	
	private String toGoodsInfoXML(GoodsInfo goodsInfo){
		Map<String ,String >params =new HashMap<>();
		params.put("clientid", goodsInfo.getClientid());
		params.put("outerid"	,goodsInfo.getOuterid());
		params.put("goodsid", goodsInfo.getGoodsid());
		params.put("unit", goodsInfo.getUnit());
		
		// An empty or "null" counted amount is sent as 0.
		String panDianAmount = "0";
		if(StringUtils.isNotEmpty(goodsInfo.getDoneamount()) && !"null".equals(goodsInfo.getDoneamount())){
			panDianAmount = goodsInfo.getDoneamount();
		}
		
		// When carry is above 1, the counted amount is multiplied back by carry with trailing
		// zeros stripped: "2" with carry 12 sends "24", and "1.50" with carry 2 sends "3".
		// oldamount is sent unscaled.
		if(goodsInfo.getCarry()!= null && goodsInfo.getCarry() > 1){
			params.put("amount", new BigDecimal(panDianAmount).multiply(new BigDecimal(goodsInfo.getCarry())).stripTrailingZeros().toPlainString());
		}else {
			params.put("amount", panDianAmount);
		}
		
		params.put("oldamount" ,goodsInfo.getAmount());
		String stockinfoid = goodsInfo.getStockinfoid();
		// stockinfoid is added only when present, so items without one leave the field out.
		if (stockinfoid != null)
			params.put("stockinfoid", stockinfoid);
		
		params.put("stockstatus", goodsInfo.getStockstatus());
		params.put("attribute1", goodsInfo.getAttr1());
		params.put("attribute2", goodsInfo.getAttr2());
		params.put("attribute3", goodsInfo.getAttr3());
		params.put("attribute4", goodsInfo.getAttr4());
		params.put("attribute5", goodsInfo.getAttr5());
		params.put("attribute6", goodsInfo.getAttr6());
		params.put("attribute7", goodsInfo.getAttr7());
		params.put("attribute8", goodsInfo.getAttr8());
		// Added items are flagged with ispdadd "1"; all others send "0".
		params.put("ispdadd", goodsInfo.isAddinfo() ? "1" : "0");
		return getXML(params);
	}

	/**
	 * 根据goodsid 和 barcode 获得barcode的unit
	 * @param goodsid  商品id
	 * @param cbarcode 条码
	 * @param listener 回调方法
	 */
	public void CheckBarocdeUnit(String goodsid , String cbarcode, SoapListener listener){
		Map<String ,String >map =new HashMap<>() ;
		map.put("goodsid", goodsid);
		map.put("cbarcode", cbarcode);
		commonCall(CheckBarocdeUnit, getXML(map), listener);
	}
}
