/*
 * Requests the variants of one goods item, given by goodsid and barcode, from the getGoodsAllAttr
 * operation through the inherited call method, and parses the XML reply into a list of Attribute
 * objects for the Handler. The pull-parser loop treats the reply as a flat stream of tags.
 * Reply-level values such as rc, rm, attrs, param1 to param8, autovalue1 to autovalue8 and the
 * three common auto values are kept in local strings. Each attr element opens a new Attribute,
 * filled from its child tags, which receives copies of the reply-level strings on end tags and is
 * appended to the list. After the loop, rc picks what: 0 with the list for 0000, 6 or 22 with rm
 * for 0300 or 0600, 3 with rm otherwise, and 21 with a string resource when the call failed or
 * parsing threw.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Attribute;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class getGoodsAllAttrServer extends BaseServer {
	
	public void getGoodsAllAttr(final Context context,final Handler handle,String goodsid,String barcode){
		Map<String, Object> arg0 = new HashMap<String, Object>();
		StringBuilder arg0Str = new StringBuilder();
    	arg0Str.append("<rt>");
    	arg0Str.append("<tid>20140318155513001</tid>");
    	// String.valueOf turns a null name or password into the text null before htmlEncode
    	// escapes the XML special characters; cid, goodsid and barcode below are appended without
    	// escaping.
    	arg0Str.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>");
    	arg0Str.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>");
    	arg0Str.append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>");
    	arg0Str.append("<goodsid>").append(goodsid).append("</goodsid>");
    	arg0Str.append("<barcode>").append(barcode).append("</barcode></rt>");
		
    	System.out.println("获取同一商品在库内的不同属性的请求参数为："+arg0Str.toString().replaceAll("(?s)<pwd>.*</pwd>", "<pwd>***</pwd>"));
    	
		arg0.put("arg0", arg0Str.toString());
		call( handle,
				arg0,
				"http://service.example/",
				"getGoodsAllAttr",
				LoginSetInfoUtil.getSharedP(context, "url"), 
				new CallBackForServer(){
					public Message callback(Message msg, Object result) {
						//回调处理信息
						Message callbackMsg = new CallBackForServer().callback(msg, result);
						// rc and attrs are kept as strings. rc defaults to 0, so a reply without
						// rc falls to the what 3 branch. attrs defaults to 0, which turns off the
						// eager add in the END_TAG case.
						String rm=null,attrs="0",rc="0";
						ByteArrayInputStream tInputStringStream=null;
						// These reply-level values default to empty strings, so an element the
						// reply omits is copied into every Attribute as empty rather than null.
						String param1 = "",param2 = "",param3 = "",param4 = "",param5 = "",
								param6 = "",param7 = "",param8 = "",autovalue1 = "",autovalue2 = "",autovalue3 = "",
								autovalue4 = "",autovalue5 = "",autovalue6 = "",autovalue7 = "",autovalue8 = "",
								mfgautovalueCommon = "",expautovalueCommon = "",ewdautovalueCommon = "";
			
						List<Attribute> goodsinfos=null;
						Attribute goodsinfo=null;
						try{
							System.out.println("获取同一商品在库内的不同属性的响应参数为："+result.toString());
							if(callbackMsg.what == 0){
								
								tInputStringStream = new ByteArrayInputStream(result.toString().getBytes());
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(tInputStringStream, "UTF-8");
								int eventType = parser.getEventType();
								
								while(eventType != XmlPullParser.END_DOCUMENT){
									switch (eventType) {
									case XmlPullParser.START_DOCUMENT:
										// START_DOCUMENT is the first event, so the list and a
										// first Attribute exist before any tag is handled. That
										// first object is added only if an end tag is handled
										// while attrs is not 0 before the first attr element
										// replaces it.
										goodsinfos=new ArrayList<Attribute>();
										goodsinfo=new Attribute();
										break;
									case XmlPullParser.START_TAG:
										String startTag = parser.getName();
										if("rc".equals(startTag)){
											// nextText reads the element's text and leaves the
											// parser on that element's end tag, so the next() at
											// the bottom of the loop moves past it and such
											// elements never reach the END_TAG case. nextText
											// throws if the element has child elements.
											rc=parser.nextText();
										}else if("rm".equals(startTag)){
											rm=parser.nextText();
										}else if("param1".equals(startTag)){
											param1 = parser.nextText();
										}
										else if("param2".equals(startTag)){
											param2 = parser.nextText();
										}
										else if("param3".equals(startTag)){
											param3 = parser.nextText();
										}
										else if("param4".equals(startTag)){
											param4 = parser.nextText();
										}
										else if("param5".equals(startTag)){
											param5 = parser.nextText();
										}
										else if("param6".equals(startTag)){
											param6 = parser.nextText();
										}
										else if("param7".equals(startTag)){
											param7 = parser.nextText();
										}else if("param8".equals(startTag)){
											param8 = parser.nextText();
										}
										else if("autovalue1".equals(startTag)){
											autovalue1 = parser.nextText();
										}
										else if("autovalue2".equals(startTag)){
											autovalue2 = parser.nextText();
										}
										else if("autovalue3".equals(startTag)){
											autovalue3 = parser.nextText();
										}else if("autovalue4".equals(startTag)){
											autovalue4 = parser.nextText();
										}
										else if("autovalue5".equals(startTag)){
											autovalue5 = parser.nextText();
										}
										else if("autovalue6".equals(startTag)){
											autovalue6 = parser.nextText();
										}else if("autovalue7".equals(startTag)){
											autovalue7 = parser.nextText();
										}else if("autovalue8".equals(startTag)){
											autovalue8 = parser.nextText();
										}else if("mfgautovalue".equals(startTag)){
											mfgautovalueCommon = parser.nextText();
										}else if("expautovalue".equals(startTag)){
											expautovalueCommon = parser.nextText();
										}else if("ewdautovalue".equals(startTag)){
											ewdautovalueCommon = parser.nextText();
										}else if("attrs".equals(startTag)){
											// A failure while reading attrs is swallowed so attrs
											// keeps its previous value, and the break leaves the
											// switch at once.
											try{
												attrs=parser.nextText();
											}catch (Exception e) {
												// 读取失败时保留原值
											}
											break;
										}else if("0000".equals(rc)){
											if("attr".equals(startTag)){
												// Each attr element starts a fresh Attribute with
												// attribute1 to attribute8 set to empty strings, so
												// those missing from the element read as empty
												// instead of null.
												goodsinfo=new Attribute();
												goodsinfo.setAttribute1("");
												goodsinfo.setAttribute2("");
												goodsinfo.setAttribute3("");
												goodsinfo.setAttribute4("");
												goodsinfo.setAttribute5("");
												goodsinfo.setAttribute6("");
												goodsinfo.setAttribute7("");
												goodsinfo.setAttribute8("");
											}else if(goodsinfo!=null){
												if("stockstatus".equals(startTag)){
													goodsinfo.setStatus(parser.nextText());
												}else if("attribute1".equals(startTag)){
													goodsinfo.setAttribute1(parser.nextText());
												}else if("attribute2".equals(startTag)){
													goodsinfo.setAttribute2(parser.nextText());
												}else if("attribute3".equals(startTag)){
													goodsinfo.setAttribute3(parser.nextText());
												}else if("attribute4".equals(startTag)){
													goodsinfo.setAttribute4(parser.nextText());
												}else if("attribute5".equals(startTag)){
													goodsinfo.setAttribute5(parser.nextText());
												}else if("attribute6".equals(startTag)){
													goodsinfo.setAttribute6(parser.nextText());
												}else if("attribute7".equals(startTag)){
													goodsinfo.setAttribute7(parser.nextText());
												}else if("attribute8".equals(startTag)){
													goodsinfo.setAttribute8(parser.nextText());
												}else if("produceddate".equals(startTag)){
													goodsinfo.setProduceddate(parser.nextText());
												}else if("expirationdate".equals(startTag)){
													goodsinfo.setExpirationdate(parser.nextText());
												}else if("indate".equals(startTag)){
													goodsinfo.setIndate(parser.nextText());
												}
											}
										}
										
										break;
									case XmlPullParser.END_TAG:
										// This runs on every END_TAG, not only on </attr>, once
										// attrs is not "0". The current Attribute object is added
										// only when it is not already the last entry, so the
										// </attr> branch below does not add it a second time.
										if(!"0".equals(attrs)&&goodsinfo!=null&&goodsinfos!=null&&(goodsinfos.isEmpty()||goodsinfos.get(goodsinfos.size()-1)!=goodsinfo)){
											// The reply-level strings are copied in as they stand
											// at this end tag, so every Attribute in the list
											// carries the same param and autovalue values read up
											// to that point.
											goodsinfo.setParam1(param1);
											goodsinfo.setParam2(param2);
											goodsinfo.setParam3(param3);
											goodsinfo.setParam4(param4);
											goodsinfo.setParam5(param5);
											goodsinfo.setParam6(param6);
											goodsinfo.setParam7(param7);
											goodsinfo.setParam8(param8);
											goodsinfo.setAutovalue1(autovalue1);
											goodsinfo.setAutovalue2(autovalue2);
											goodsinfo.setAutovalue3(autovalue3);
											goodsinfo.setAutovalue4(autovalue4);
											goodsinfo.setAutovalue5(autovalue5);
											goodsinfo.setAutovalue6(autovalue6);
											goodsinfo.setAutovalue7(autovalue7);
											goodsinfo.setAutovalue8(autovalue8);
											goodsinfo.setMfgautovalueCommon(mfgautovalueCommon);
											goodsinfo.setExpautovalueCommon(expautovalueCommon);
											goodsinfo.setEwdautovalueCommon(ewdautovalueCommon);
											goodsinfos.add(goodsinfo);
										}
										// Closing an attr element copies the reply-level values in
										// again, so values read after an eager add still reach the
										// object. The identity check against the last list entry
										// keeps the object from being added twice.
										if("attr".equals(parser.getName())){
											if(goodsinfo!=null&&goodsinfos!=null){
												goodsinfo.setParam1(param1);
												goodsinfo.setParam2(param2);
												goodsinfo.setParam3(param3);
												goodsinfo.setParam4(param4);
												goodsinfo.setParam5(param5);
												goodsinfo.setParam6(param6);
												goodsinfo.setParam7(param7);
												goodsinfo.setParam8(param8);
												goodsinfo.setAutovalue1(autovalue1);
												goodsinfo.setAutovalue2(autovalue2);
												goodsinfo.setAutovalue3(autovalue3);
												goodsinfo.setAutovalue4(autovalue4);
												goodsinfo.setAutovalue5(autovalue5);
												goodsinfo.setAutovalue6(autovalue6);
												goodsinfo.setAutovalue7(autovalue7);
												goodsinfo.setAutovalue8(autovalue8);
												goodsinfo.setMfgautovalueCommon(mfgautovalueCommon);
												goodsinfo.setExpautovalueCommon(expautovalueCommon);
												goodsinfo.setEwdautovalueCommon(ewdautovalueCommon);
												if(goodsinfos.isEmpty()||goodsinfos.get(goodsinfos.size()-1)!=goodsinfo){
													goodsinfos.add(goodsinfo);
												}
											}
										}
										break;
									}
									eventType = parser.next();
								}
								
								// rc is compared as a string, so a code written as 0 rather than
								// 0000 does not count as success.
								if("0000".equals(rc)){
									callbackMsg.what = 0;
									callbackMsg.obj = goodsinfos;
								}else if("0300".equals(rc)){
									callbackMsg.what = 6;
									callbackMsg.obj = rm;
									
								}else if("0600".equals(rc)){
									callbackMsg.what = 22;
									callbackMsg.obj = rm;
								}else{
									callbackMsg.what = 3;
									callbackMsg.obj = rm;
								}
							}else{
								callbackMsg.what = 21;
								callbackMsg.obj = context.getResources().getString(R.string.ServerError);
							}
						}catch (Exception e) {
							e.printStackTrace();
							callbackMsg.what = 21;
							callbackMsg.obj = context.getResources().getString(R.string.parsingError);
						}finally{
							if(tInputStringStream != null){
								try{
									tInputStringStream.close();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						return callbackMsg;
					}
		});
	}
}
