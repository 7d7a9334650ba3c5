/*
 * Builds XML request envelopes for two goods-receipt web-service operations, posts them through
 * the inherited call helper, and turns the XML reply into a Message for the caller's Handler. Each
 * public method reads login details and the warehouse id from shared preferences via
 * LoginSetInfoUtil and copies fields from an InstockDetail into an <rt> document. It then passes
 * an anonymous CallBackForServer. That callback first takes the base callback's Message and, when
 * its what is 0, pull-parses rc and rm from the reply. Results use what 19 for rc 0, 3 for any
 * other or missing rc, and 21 with a string resource for a transport or parse failure.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.InstockDetail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * WdshReceiveGoodsServer.java : <br>
 * 无单收货接口
 */
public class WdshReceiveGoodsServer  extends BaseServer{
	/**
	 * Escapes a value for element text with HTML entity encoding, so characters such as < and &
	 * cannot break the envelope; String.valueOf turns a null into the four-letter text null before
	 * encoding.
	 */
	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Sends a receipt with no order document through the wdshReceiveGoods operation. The request
	 * is built synchronously, and the result arrives later through handle_receive with what 19 and
	 * the rm text on success, or with what 3 or 21.
	 */
	public void wdshreceiveGoods(final Context context, final Handler handle_receive,
			 InstockDetail instd,final String seriallist) {

		Log.i("WdshReceiveGoodsServer","进来了");
		// A null target item is sent as an empty element rather than being passed to xmlText as
		// null.
		String toitem="";
		if(instd.getToitem()==null){
			toitem="";
		}else{
			toitem=instd.getToitem();
		}
		String arg0 = "";
		Map<String, Object> params = new HashMap<String, Object>();
		// webService 调用的命名空间
		String namespace = "http://warehouse.cxf.kcb.com/";
		// 调用的方法名称
	    String methodName = "wdshReceiveGoods";
		// Optional fields (the dates, attr1 to attr8 and instockrule) all go through the same
		// guard: an empty value or the literal string null becomes an empty element, so a
		// production date of null yields <mfg></mfg>. Other fields are encoded directly. The
		// serial list is inserted without xmlText, so any markup it contains becomes part of the
		// envelope.
		arg0="<rt>"
				+ "<tid>"+"20170318155513001"+"</tid>"
				+ "<uname>"+xmlText(LoginSetInfoUtil.getName(context))+"</uname>"
				+ "<pwd>"+xmlText(LoginSetInfoUtil.getSharedP(context, "psd"))+"</pwd>"
				+ "<cid>"+xmlText(LoginSetInfoUtil.getCid(context))+"</cid>"
				+ "<warehouseid>"+xmlText(LoginSetInfoUtil.getSharedP(context, "warehouseid"))+"</warehouseid>"
				+"<instockid>"+xmlText(instd.getInstockid())+"</instockid>"
				+"<cbarcode>"+xmlText(instd.getCbarcode())+"</cbarcode>"
				+"<goodsname>"+xmlText(instd.getGname())+"</goodsname>"
				+"<goodsid>"+xmlText(instd.getGoodsid())+"</goodsid>"
				+"<mfg>"+xmlText(TextUtils.isEmpty(instd.getProduceddate())?"":(instd.getProduceddate().equals("null")?String.valueOf(""):instd.getProduceddate()))+"</mfg>"
				+"<exp>"+xmlText(TextUtils.isEmpty(instd.getExpirationdate())?"":(instd.getExpirationdate().equals("null")?String.valueOf(""):instd.getExpirationdate()))+"</exp>"
				+"<ewd>"+xmlText(TextUtils.isEmpty(instd.getIndate())?"":(instd.getIndate().equals("null")?String.valueOf(""):instd.getIndate()))+"</ewd>"
				+"<attr1>"+xmlText(TextUtils.isEmpty(instd.getAttribute1())?"":(instd.getAttribute1().equals("null")?String.valueOf(""):instd.getAttribute1()))+"</attr1>"
				+"<attr2>"+xmlText(TextUtils.isEmpty(instd.getAttribute2())?"":(instd.getAttribute2().equals("null")?String.valueOf(""):instd.getAttribute2()))+"</attr2>"
				+"<attr3>"+xmlText(TextUtils.isEmpty(instd.getAttribute3())?"":(instd.getAttribute3().equals("null")?String.valueOf(""):instd.getAttribute3()))+"</attr3>"
				+"<attr4>"+xmlText(TextUtils.isEmpty(instd.getAttribute4())?"":(instd.getAttribute4().equals("null")?String.valueOf(""):instd.getAttribute4()))+"</attr4>"
				+"<attr5>"+xmlText(TextUtils.isEmpty(instd.getAttribute5())?"":(instd.getAttribute5().equals("null")?String.valueOf(""):instd.getAttribute5()))+"</attr5>"
				+"<attr6>"+xmlText(TextUtils.isEmpty(instd.getAttribute6())?"":(instd.getAttribute6().equals("null")?String.valueOf(""):instd.getAttribute6()))+"</attr6>"
				+"<attr7>"+xmlText(TextUtils.isEmpty(instd.getAttribute7())?"":(instd.getAttribute7().equals("null")?String.valueOf(""):instd.getAttribute7()))+"</attr7>"
				+"<attr8>"+xmlText(TextUtils.isEmpty(instd.getAttribute8())?"":(instd.getAttribute8().equals("null")?String.valueOf(""):instd.getAttribute8()))+"</attr8>"
				+"<attributenum>"+xmlText(instd.getAttrbutenum())+"</attributenum>"
				+"<amount>"+xmlText(instd.getAmount())+"</amount>"//入库数量
				+"<instockrule>"+xmlText(TextUtils.isEmpty(instd.getInstockrule())?"":(instd.getInstockrule().equals("null")?String.valueOf(""):instd.getInstockrule()))+"</instockrule>"
				+"<stockstatus>"+xmlText(instd.getStockstatus())+"</stockstatus>"
				+"<containerno>"+xmlText(instd.getContainerno())+"</containerno>"
				+"<toitem>"+xmlText(toitem)+"</toitem>"
				+"<outerid>"+xmlText(instd.getOuterid())+"</outerid>"
				+"<seriallist>"+seriallist+"</seriallist>"
				+ "</rt>";

	// 日志中隐藏密码
	System.out.println("请求XML为："+arg0.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The whole envelope travels as a single string parameter named arg0, and the endpoint
		// address comes from the url preference.
		params.put("arg0", arg0);
		// 回调方法
		call(handle_receive, params, namespace, methodName,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
					@Override
					public Message callback(Message message,Object obj) {
						// Delegates to a plain CallBackForServer first so the base handling
						// decides the initial what; only what 0 is treated as a usable reply.
						CallBackForServer callBackForServer = new CallBackForServer();
						Message messageres = callBackForServer.callback(message, obj);
						InputStream is=null;
						String rm=null;
						int res=0;
						try{
							if(messageres.what==0){
								// Starts at -1 so a reply without an rc element counts as failure,
								// not success.
								res=-1;
								String xml = obj.toString();
								System.out.println("确认返回WdshReceiveGoodsServer"+xml);
								 is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(is, "UTF-8");
								int eventType = parser.getEventType();
								// Walks every start tag in document order; if rc or rm appears
								// more than once, the last one wins. nextText moves the parser to
								// the matching end tag.
								while (eventType != XmlPullParser.END_DOCUMENT) {
									switch (eventType) {
										case XmlPullParser.START_TAG:
											String tag = parser.getName();
											if("rc".equals(tag)){
												// A non-numeric rc throws NumberFormatException,
												// which lands in the catch and is reported as what
												// 21 with the parsingError string.
												res=Integer.parseInt(parser.nextText());
											}
											if("rm".equals(tag)){
												rm=parser.nextText();
										      System.out.println("WdshReceiveGoodsServer"+rm);
											}
										break;
									 default:
										break;
									}
									eventType = parser.next();
								}
								System.out.println("res"+res);
								System.out.println("messageres.what"+messageres.what);
								System.out.println("messageres.obj"+messageres.obj);
								// Example: rc 0 yields what 19 with rm as obj. rc 5, or no rc at
								// all, yields what 3, still carrying rm (possibly null) so the
								// handler can show the server's message.
								if (res==0&&messageres.what!=21) {
									messageres.what = 19;
									messageres.obj = rm;
						         }else {
								messageres.what = 3;
									messageres.obj = rm;
						        }
								
							}else{//服务器问题
							// A non-zero what from the base callback is replaced by 21 and the
							// ServerError string, discarding whatever obj it carried.
							messageres.what = 21;
						        messageres.obj =context.getResources().getString(R.string.ServerError);
							}
						}catch (Exception e) {
							e.printStackTrace();
							messageres.what =21;
							messageres.obj =context.getResources().getString(R.string.parsingError);
						}finally{
							// Closes the byte stream whether parsing succeeded or threw; a failure
							// to close is only printed.
							try {
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
							// The same Message object, modified in place, is returned to the
							// caller of the callback.
							return messageres;
					}});
	    }
	/**
	 * 方法说明：无单收货的快捷入库
	 */
	public void wdshQuickReceiveGoods(final Context context, final Handler handle_receive,
			 InstockDetail instd,final String seriallist,String wbarcode,String unit) {
		// Captured once per call; its millisecond timestamp becomes the container number, so each
		// quick receipt sends a fresh containerno instead of one taken from instd.
		final Calendar c = Calendar.getInstance();
		Log.i("quickReceiveGoodsServer","进来了");
		String toitem="";
		if(instd.getToitem()==null){
			
		}else{
			toitem=instd.getToitem();
		}
		//快捷入库数量
		Integer amount=0;
		//快捷入库待入库数量
		Integer waitamount=0;
		//换算率有值且不为1时，数量按换算率换算
		if(instd.getCarry()==null||instd.getCarry()==1){
			// With no conversion rate, or a rate of 1, the amounts are used as they are, but
			// intValue drops any fraction: an amount of 3.9 becomes 3.
			amount=new BigDecimal(instd.getAmount()).intValue();
			waitamount=new BigDecimal(instd.getWaitamount()).intValue();
		}else{
			// Otherwise each amount is multiplied by the rate and the int cast truncates toward
			// zero. A rate of 12 with amount 2.5 gives 30, and a rate of 2 with amount 1.6 gives
			// 3.2, which is sent as 3.
			amount=(int) (instd.getCarry()*Double.valueOf(instd.getAmount()));
			waitamount=(int) (instd.getCarry()*Double.valueOf(instd.getWaitamount()));
		};
		
		String arg0 = "";
		Map<String, Object> params = new HashMap<String, Object>();
		// webService 调用的命名空间
		String namespace = "http://warehouse.cxf.kcb.com/";
		// 调用的方法名称
	    String methodName = "QuickReceipt";

		// Tag names differ from the plain receipt (gname, attrbutenum, attribute1 to attribute8).
		// instockrule is always empty and yxcs is always false. amount, waitamount and containerno
		// are numbers built here, so they skip xmlText, while unit and wbarcode come from the
		// parameters.
		arg0="<rt>"
						+  "<tid>"+"20170318155513001"+"</tid>"
						+	"<uname>"+xmlText(LoginSetInfoUtil.getName(context))+"</uname>"
						+	"<pwd>"+xmlText(LoginSetInfoUtil.getSharedP(context, "psd"))+"</pwd>"
						+	"<cid>"+xmlText(LoginSetInfoUtil.getCid(context))+"</cid>"
						+	"<warehouseid>"+xmlText(LoginSetInfoUtil.getSharedP(context, "warehouseid"))+"</warehouseid>"
						+	"<instockid>"+xmlText(instd.getInstockid())+"</instockid>"
					    + "<instockdetailid>"+xmlText(instd.getInstockdetailid())+"</instockdetailid>"
					    + "<instockrule></instockrule>"
			            + "<containerno>"+c.getTimeInMillis()+"</containerno>"
						+ "<gname>"+xmlText(instd.getGname())+"</gname>"
						+ "<outerid>"+xmlText(instd.getOuterid())+"</outerid>"
						+ "<goodsid>"+xmlText(instd.getGoodsid())+"</goodsid>"
						+ "<stockstatus>"+xmlText(instd.getStockstatus())+"</stockstatus>"
						+ "<amount>"+amount+"</amount>"//入库数量
						+"<waitamount>"+waitamount+"</waitamount>"//待入库数量
						+ "<unit>"+xmlText(unit)+"</unit>"//计量单位
						+ "<attrbutenum>"+xmlText(instd.getAttrbutenum())+"</attrbutenum>"
						+ "<mfg>"+xmlText(TextUtils.isEmpty(instd.getProduceddate())?"":(instd.getProduceddate().equals("null")?String.valueOf(""):instd.getProduceddate()))+"</mfg>"
						+"<exp>"+xmlText(TextUtils.isEmpty(instd.getExpirationdate())?"":(instd.getExpirationdate().equals("null")?String.valueOf(""):instd.getExpirationdate()))+"</exp>"
						+"<ewd>"+xmlText(TextUtils.isEmpty(instd.getIndate())?"":(instd.getIndate().equals("null")?String.valueOf(""):instd.getIndate()))+"</ewd>"
						+"<attribute1>"+xmlText(TextUtils.isEmpty(instd.getAttribute1())?"":(instd.getAttribute1().equals("null")?String.valueOf(""):instd.getAttribute1()))+"</attribute1>"
						+"<attribute2>"+xmlText(TextUtils.isEmpty(instd.getAttribute2())?"":(instd.getAttribute2().equals("null")?String.valueOf(""):instd.getAttribute2()))+"</attribute2>"
						+"<attribute3>"+xmlText(TextUtils.isEmpty(instd.getAttribute3())?"":(instd.getAttribute3().equals("null")?String.valueOf(""):instd.getAttribute3()))+"</attribute3>"
						+"<attribute4>"+xmlText(TextUtils.isEmpty(instd.getAttribute4())?"":(instd.getAttribute4().equals("null")?String.valueOf(""):instd.getAttribute4()))+"</attribute4>"
						+"<attribute5>"+xmlText(TextUtils.isEmpty(instd.getAttribute5())?"":(instd.getAttribute5().equals("null")?String.valueOf(""):instd.getAttribute5()))+"</attribute5>"
						+"<attribute6>"+xmlText(TextUtils.isEmpty(instd.getAttribute6())?"":(instd.getAttribute6().equals("null")?String.valueOf(""):instd.getAttribute6()))+"</attribute6>"
						+"<attribute7>"+xmlText(TextUtils.isEmpty(instd.getAttribute7())?"":(instd.getAttribute7().equals("null")?String.valueOf(""):instd.getAttribute7()))+"</attribute7>"
						+"<attribute8>"+xmlText(TextUtils.isEmpty(instd.getAttribute8())?"":(instd.getAttribute8().equals("null")?String.valueOf(""):instd.getAttribute8()))+"</attribute8>"
					    +"<wbarcode>"+xmlText(wbarcode)+"</wbarcode>"//包装条码
					    +"<yxcs>"+false+"</yxcs>"
						+"<seriallist>"+seriallist+"</seriallist>"
					   +"</rt>";
	// 日志中隐藏密码
	System.out.println("快捷入库的请求XML为："+arg0.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0);
		// 回调方法
		call(handle_receive, params, namespace, methodName,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
					@Override
					public Message callback(Message message,Object obj) {
						CallBackForServer callBackForServer = new CallBackForServer();
						Message messageres = callBackForServer.callback(message, obj);
						InputStream is=null;
						String rm=null;
						int res=0;
						// Collects only the status tags that actually appear, so a reply without
						// them yields an empty map on success.
						Map<String, String> map=new HashMap<>();
						String firststatus = null;
						String laststatus = null;
						try{
							if(messageres.what==0){
								res=-1;
								String xml = obj.toString();
								System.out.println("快捷入库的响应XML为"+xml);
								 is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(is, "UTF-8");
								int eventType = parser.getEventType();
								while (eventType != XmlPullParser.END_DOCUMENT) {
									switch (eventType) {
										case XmlPullParser.START_TAG:
											String tag = parser.getName();
											if("rc".equals(tag)){
												res=Integer.parseInt(parser.nextText());
											}
											if("rm".equals(tag)){
												rm=parser.nextText();
										      System.out.println("WdshReceiveGoodsServer"+rm);
											}
											if ("firststatus".equals(tag)) {
												firststatus = parser.nextText();
												map.put("firststatus", firststatus);
											}
											if ("laststatus".equals(tag)) {
												laststatus = parser.nextText();
												map.put("laststatus", laststatus);
											}
										break;
									 default:
										break;
									}
									eventType = parser.next();
								}
								System.out.println("res"+res);
								System.out.println("messageres.what"+messageres.what);
								System.out.println("messageres.obj"+messageres.obj);
								// Unlike the plain receipt, success posts the status map as obj
								// instead of rm, so a handler for what 19 must treat obj as a Map;
								// failure still posts rm.
								if (res==0&&messageres.what!=21) {
									messageres.what = 19;
									messageres.obj = map;
						         }else {
									messageres.what = 3;
									messageres.obj =rm;
						        }
							}else{//服务器问题
								// Transport problems reported by the base callback become what 21
								// with the ServerError text, as in the plain receipt.
								messageres.what = 21;
								messageres.obj =context.getResources().getString(R.string.ServerError);
							}
						}catch (Exception e) {
							e.printStackTrace();
							messageres.what =21;
							messageres.obj =context.getResources().getString(R.string.parsingError);
						}finally{
							try {
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
							return messageres;
					}});
	    }
}
