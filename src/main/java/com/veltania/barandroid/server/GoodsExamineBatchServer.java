/*
 * Builds XML request bodies for the batch examination screens and sends each one as a SOAP call.
 * Every request method assembles an <rt> element that opens with the credential block from
 * commonParams. It then appends its own fields in a fixed order and passes the text to commonCall
 * with one of the operation-name constants. commonCall wraps the body as the single property arg0,
 * logs it with the password masked, and hands it to the AbSoapUtil instance fetched in the
 * constructor, using the endpoint stored under the key url. Replies arrive asynchronously at the
 * caller's AbSoapListener, and no request state is kept between calls.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapUtil;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 批量审单接口
 */
public class GoodsExamineBatchServer {
	private final boolean toggle = true;
	/**
	 * Assigned only in the constructor; commonCall dereferences it on every request, so requests
	 * need an instance built with a Context.
	 */
	private AbSoapUtil mSoapUtil = null;

	/**
	 * Each constant is sent verbatim as the SOAP operation name in commonCall, so its text must
	 * match the service operation exactly. Renaming the Java field is harmless, but editing the
	 * string changes which operation is called.
	 */
	public final String GETCLIENTINITPARAM = "getClientinitparam";											//获取初始化参数
	public final String REQUESTCLIENTITNITPARAM = "requestClientinitparam";									//接收XML信息
	public final String REQUESTOUTSTOCKINFO = "requestOutstockInfo";										//拣货单传送订单信息
	public final String PLEXAMINEHC = "plexamineHc";														//单个扫码录入
	public final String GETSERIALNUMBERBYGOODSID = "getSerialNumberByGoodsid";								//返回序列号列表
	public final String DELSERUALNUMBERBYGOODSID = "delSerialNumberByGoodsid";								//删除序列号
	public final String UPDATESERIALNUMBERS = "updateSerialNumbers";										//保存序列号
	public final String CHECKYHSERIALNUMBER = "checkyhSerialNumber";										//判断序列号是否有库存
	public final String UPDATESCANAMOUT = "updateScanAmount";												//实时更新货品和序列号数量
	public final String GETSINGLESKUEXAMINEGOODS = "getSignleSkuExamineGoods";								//单sku审单
	public final String DOWAVEEXAMINE = "doWaveExamine";													//检查波次
	public final String CLEAREXAMINE = "clearExamine";														//清除审核
	public final String AllScanAmount = "updateAllScanAmount";												//调用波次方法每个条码加1

	public GoodsExamineBatchServer(Context context) {
		mSoapUtil = AbSoapUtil.getInstance(context);
	}

	/**
	 * 调用方法
	 * @param context
	 * @param methodName 调用方法名
	 * @param arg0 调用参数
	 * @param listener
	 */
	public void commonCall(Context context, String methodName, String arg0, AbSoapListener listener){
		// All fields travel inside one string property named arg0, so requests differ only in
		// methodName and the XML text. A new map is built per call, so no two requests share
		// properties.
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("arg0", arg0);
			// 日志中隐藏密码
			Log.i("test","参数"+(arg0 == null ? null : arg0.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>")));
			Log.i("test","方法名"+methodName);

		// The endpoint is looked up through LoginSetInfoUtil under key url on every call, so a
		// changed server address applies from the next request on.
		mSoapUtil.call(LoginSetInfoUtil.getSharedP(context,"url"),
				"http://warehouse.cxf.example/", methodName, properties, listener);
	}


	/************************************************* 公用参数***************************************************************************/
	public String commonParams(Context context){
		// Credential prefix placed right after <rt> in every request body: a fixed tid, then the
		// user name, password and cid, filled into the {0} to {2} placeholders by MessageFormat.
		String commonParams = "<tid>1570957010815517</tid>" +
				"<uname>{0}</uname>" +
				"<pwd>{1}</pwd>" +
				"<cid>{2}</cid >";

		// Name and password are escaped so characters such as & or < stay as text inside their
		// elements; cid is inserted as returned. MessageFormat prints a null argument as the text
		// null, so a missing name yields <uname>null</uname>.
		String geid = MessageFormat.format(commonParams, escapeXml(LoginSetInfoUtil.getName(context)),escapeXml(LoginSetInfoUtil.getSharedP(context,"psd")),LoginSetInfoUtil.getCid(context));
		return geid;
	}

	/**
	 * & must be replaced first; done later, it would turn the entities produced for < or > into
	 * &amp;lt; and the like. Example: a<b&c becomes a&lt;b&amp;c. A null input returns null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	/********************************************初始化设置***********************************************************************************/
	/**
	 * 初始化setxml
	 * @param isShippingPrintDelay  发货打印完成后是否延迟绑定运单codeNumber
	 * @return
	 */
	public String setClientinitparam(Context context,boolean isShippingPrintDelay){
		// The flag picks which setting is asked for: true asks for isShippingPrintDelay, false for
		// iscanexamine. Only the paramname element differs between the two bodies.
		String paramname;
		if(isShippingPrintDelay){
			paramname = "isShippingPrintDelay";			//發貨打印完成後是否延遲綁定運單
		}else{													
			paramname = "iscanexamine";					//客戶端是否可以進行批量審單
		}

		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<paramname>").append(paramname).append("</paramname>");
		common.append("</rt>");
		return common.toString();
	}
	/**
	 * 1. 返回是否是延迟cn
	 * @param context
	 * 2. 返回是否可以批量审核
	 */
	public void requestClientinitparam(Context context,boolean isShippingPrintDelay, AbSoapListener listener){
		// The same flag also picks the operation: true sends requestClientinitparam and false
		// sends getClientinitparam. Body and operation therefore always change together.
		String requestid = isShippingPrintDelay ? REQUESTCLIENTITNITPARAM : GETCLIENTINITPARAM;
		commonCall(context, requestid, setClientinitparam(context,isShippingPrintDelay), listener);
	}


	/********************************************发货人员处理***********************************************************************************/
	/**
	 * 获取拣货单传输订单设置xml
	 * @param codeNumber
	 * @return  
	 */
	public String setOutstockInfoparams(Context context,String codeNumber) {
		// The code is XML-escaped before it is appended, so markup characters stay as text.
		StringBuilder common = new StringBuilder();
		// This body, credentials plus one wavecode element, is reused by requestOutstockInfo,
		// getSignleSkuExamineGoodsInfo, doWaveExamine and getBatchExamineWorknum. Only the
		// operation name differs among them.
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<wavecode>").append(escapeXml(codeNumber)).append("</wavecode>");
		common.append("</rt>");
		return common.toString();
	}


	/**
	 * 获取拣货单里面的信息/和检查波次信息
	 * wavecode 拣货单或发货单
	 * 
	 */
	public void requestOutstockInfo(Context context, String codeNumber, AbSoapListener listener){
		commonCall(context, REQUESTOUTSTOCKINFO, setOutstockInfoparams(context,codeNumber), listener);
	}

	/**
	 * 单sku扫码审单接口
	 * @param context
	 * @param codeNumber
	 * @param listener
	 */
	public void getSignleSkuExamineGoodsInfo(Context context, String codeNumber, AbSoapListener listener){
		// Sends the same wavecode body as requestOutstockInfo, under the single-SKU examination
		// operation instead.
		commonCall(context, GETSINGLESKUEXAMINEGOODS, setOutstockInfoparams(context,codeNumber), listener);
	}

	/**
	 * 检查波次是否完毕
	 * wavecode 拣货下发单或者发货单
	 * 
	 */
	public void doWaveExamine(Context context, String codeNumber, AbSoapListener listener){
		commonCall(context, DOWAVEEXAMINE, setOutstockInfoparams(context,codeNumber), listener);
	}
	/**
	 * 获取波次检查人员和时间
	 * @param context
	 * @param codeNumber 拣货单或者发货单
	 * @param listener
	 */
	public void getBatchExamineWorknum(Context context, String codeNumber, AbSoapListener listener){
		commonCall(context, GETSINGLESKUEXAMINEGOODS, setOutstockInfoparams(context,codeNumber), listener);
	}


	/**
	 *更新数量
	 *type 类型  true传1，false传0
	 *scanamount 实持：更新数量
	 */
	public String setUpdateScanAmountParams(Context context,String warehouseid,String goodsid,String outstockid,String outstockdetailid,String scanamount,boolean type){
		// type becomes 1 for true and 0 for false. The id and amount strings are appended as
		// given, so a null one appears as the text null inside its element.
		String parasm = type ?"1" : "0"; 
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<warehouseid>").append(warehouseid).append("</warehouseid>");
		common.append("<goodsid>").append(goodsid).append("</goodsid>");
		common.append("<outstockid>").append(outstockid).append("</outstockid>");
		common.append("<outstockdetailid>").append(outstockdetailid).append("</outstockdetailid>");
		common.append("<scanamount>").append(scanamount).append("</scanamount>");
		common.append("<type>").append(parasm).append("</type>");
		common.append("</rt>");
		return common.toString();
	}
	public void requestUpdateScanAmount(Context context,String warehouseid,String goodsid,String outstockid,String outstockdetailid,String scanamount,boolean type, 
			AbSoapListener listener){
		// The element order of the updateScanAmount body is fixed by setUpdateScanAmountParams, so
		// changing that builder changes what this request sends.
		commonCall(context, UPDATESCANAMOUT, setUpdateScanAmountParams(context,warehouseid, goodsid, outstockid, outstockdetailid, scanamount, type), listener);
	}

	/** 清除审核
	 * @param context
	 * @param isDispatchcode true是传dispatchcode
	 * @param codeNumber
	 * @param listener
	 */
	public void clearExamine(Context context,boolean isDispatchcode,String codeNumber, AbSoapListener listener){
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		// Exactly one of dispatchcode or sendcode is emitted. The flag changes only the element
		// name, and codeNumber is its text either way.
		if(isDispatchcode){
			common.append("<dispatchcode>").append(codeNumber).append("</dispatchcode>");
		}else{
			common.append("<sendcode>").append(codeNumber).append("</sendcode>");
		}

		common.append("</rt>");
		commonCall(context, CLEAREXAMINE, common.toString(), listener);
	}




	/**************************序列号检测、保存、删除、查询******************************************************************/
	/**
	 * 检查序列号是否有库存
	 */
	public void requestCheckSerialNumber(Context context,String serialnumber,String warehouseid,String goodsid,String outstockid,String outstockdetailid,String inserial,String clientid, AbSoapListener listener){

		// The body order differs from the parameter order. Warehouse, goods, outstock and detail
		// ids come first, then serialnumber, inserial and clientid, all appended as plain strings.
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<warehouseid>").append(warehouseid).append("</warehouseid>");
		common.append("<goodsid>").append(goodsid).append("</goodsid>");
		common.append("<outstockid>").append(outstockid).append("</outstockid>");
		common.append("<outstockdetailid>").append(outstockdetailid).append("</outstockdetailid>");
		common.append("<serialnumber>").append(serialnumber).append("</serialnumber>");
		common.append("<inserial>").append(inserial).append("</inserial>");
		common.append("<clientid>").append(clientid).append("</clientid>");
		common.append("</rt>");
		commonCall(context, CHECKYHSERIALNUMBER, common.toString(), listener);
	}

	/**
	 * 1. 获取序列号集合列表用于显示
	 * 2. 调用途径: 输入序列号-检查序列号是否有库存[checkSerialNumber]返回false->进入输入序列页面
	 * @param context
	 * @param goodsid 商品id
	 * @param outstockid 发货单Id
	 * @param outstockdetailid 发货单详情id
	 * @param listener
	 */
	public void getSerialNumberByGoodsid(Context context,  String goodsid, String outstockid, String outstockdetailid, AbSoapListener listener){
	
		// Only goods, outstock and detail ids identify the list here; unlike the other
		// serial-number requests, no warehouseid or serialnumber is sent.
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<goodsid>").append(goodsid).append("</goodsid>");
		common.append("<outstockid>").append(outstockid).append("</outstockid>");
		common.append("<outstockdetailid>").append(outstockdetailid).append("</outstockdetailid>");
		common.append("</rt>");

		commonCall(context, GETSERIALNUMBERBYGOODSID, common.toString(), listener);
	}

	/**
	 * 添加序列号保存
	 * @param ishave  true传1，false传0
	 */
	public void requestUpdateSerialNumbers(Context context,String serialnumber,String warehouseid,String goodsid,String outstockid,String outstockdetailid,String amount,boolean ishave, AbSoapListener listener){
		// ishave is sent in the type element as 1 or 0, the same encoding
		// setUpdateScanAmountParams uses for its flag.
		String isValue = ishave ? "1" : "0";

		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<warehouseid>").append(warehouseid).append("</warehouseid>");
		common.append("<goodsid>").append(goodsid).append("</goodsid>");
		common.append("<outstockid>").append(outstockid).append("</outstockid>");
		common.append("<outstockdetailid>").append(outstockdetailid).append("</outstockdetailid>");
		common.append("<serialnumber>").append(serialnumber).append("</serialnumber>");
		common.append("<amount>").append(amount).append("</amount>");
		common.append("<type>").append(isValue).append("</type >");
		common.append("</rt>");
		commonCall(context, UPDATESERIALNUMBERS, common.toString(), listener);
	}
	/**
	 * 删除序列号
	 */
	public void requestdelSerialNumberByGoodsid(Context context, String serialnumber,String warehouseid,String goodsid,String outstockid,String outstockdetailid, AbSoapListener listener){

		// Carries the same identifying fields as requestUpdateSerialNumbers but without amount and
		// type, so it names one serial number on one detail line.
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<warehouseid>").append(warehouseid).append("</warehouseid>");
		common.append("<goodsid>").append(goodsid).append("</goodsid>");
		common.append("<outstockid>").append(outstockid).append("</outstockid>");
		common.append("<outstockdetailid>").append(outstockdetailid).append("</outstockdetailid>");
		common.append("<serialnumber>").append(serialnumber).append("</serialnumber>");
		common.append("</rt>");
		commonCall(context, DELSERUALNUMBERBYGOODSID, common.toString(), listener);
	}

	/**用于每次扫条形码加一
	 * @param context
	 * @param outstockid
	 * @param isDispatchcode true传的是dispatchcode
	 * @param codeNumber
	 * @param cbarcode
	 * @param isserial 0无序列号；1有序列号
	 * @param listener
	 */
	public void requestUpdateAllScanAmount(Context context, String outstockid,String codeNumber,String cbarcode, String isserial, boolean isDispatchcode, AbSoapListener listener){
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		common.append("<outstockid>").append(outstockid).append("</outstockid>");
		// outstockid always comes first. Next comes either dispatchcode or sendcode, depending on
		// the flag, and then the scanned cbarcode.
		if(isDispatchcode){
			common.append("<dispatchcode>").append(codeNumber).append("</dispatchcode>");
		}else{
			common.append("<sendcode>").append(codeNumber).append("</sendcode>");
		}
		common.append("<cbarcode>").append(cbarcode).append("</cbarcode>");
		// A null isserial is replaced by 0, the no-serial value from the javadoc, so the element
		// always carries a value. Any other string, including an empty one, is sent unchanged.
		if(isserial == null){
			isserial = "0";
		}
		common.append("<isserial>").append(isserial).append("</isserial>");
		common.append("</rt>");

		commonCall(context, AllScanAmount, common.toString(), listener);
	}

	/** 单个条码录入
	 * @param context
	 * @param cbarcode
	 * @param wavecode 波次
	 * @param listener
	 */
	public void plexamineHc(Context context, String cbarcode, String wavecode, AbSoapListener listener){
		StringBuilder common = new StringBuilder();
		common.append("<rt>");
		common.append(commonParams(context));
		// This single-scan body names the code barcode rather than cbarcode. It pairs the code
		// with the wave code, not with an outstock id or a dispatch or send code.
		common.append("<barcode>").append(cbarcode).append("</barcode>");
		common.append("<wavecode>").append(wavecode).append("</wavecode>");
		common.append("</rt>");
		commonCall(context, PLEXAMINEHC, common.toString(), listener);

	}


}
