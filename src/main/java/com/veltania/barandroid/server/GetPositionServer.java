/*
 * Requests the list of goods awaiting location from a warehouse web service and turns the XML
 * reply into GetPositionInfo records for a Handler. getPosition builds an XML request from the
 * stored login settings and the given fromcode, then passes it to the inherited call together with
 * a reply callback. The callback walks the reply with a pull parser and fills one record per
 * instockrece element. It keeps only the records whose recestatus matches the argument, and
 * reports the outcome through the Message's what, arg1 and obj fields.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetPositionInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

//获取待定位商品列表
public class GetPositionServer extends BaseServer {
	/**
	 * recestatus must be non-null. It is compared with equals each time a record closes, and a
	 * null would throw inside the callback, which reports it as a parse error (what 21).
	 */
	public void getPosition(Context context, Handler handler, String fromcode, final String recestatus){
		Map<String, Object> rpc = new HashMap<String, Object>();
		StringBuilder s = new StringBuilder();
		// The user name and password pass through htmlEncode so that characters such as < or &
		// cannot break the XML; cid, warehouseid and fromcode are inserted as they are.
		s.append("<rt><tid>123456789</tid>")
			.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>")
			.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>")
			.append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>")
			.append("<warehouseid>").append(LoginSetInfoUtil.getSharedP(context, "warehouseid")).append("</warehouseid>")
			.append("<fromcode>").append(fromcode).append("</fromcode>")
			.append("</rt>") ;
		// 日志中隐藏密码
		System.out.println("获得待定位商品列表的请求参数为："+s.toString().replaceFirst("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The service receives the whole request XML as one string argument named arg0.
		rpc.put("arg0", s.toString());
		call(handler, rpc, "http://warehouse.cxf.kcb.com/", "getInstockrece", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){
			@Override
			public Message callback(Message message, Object at) {
				// The base callback fills the Message first; what 0 from it is treated as a usable
				// reply, and any other value skips parsing.
				Message messageres = new CallBackForServer().callback(message, at);
				String resultMessage = null;
				// res holds the rc text and starts as "0", so the "0000" test below fails and item
				// tags are ignored until an rc element has been read. An rc placed after the items
				// would therefore leave the list empty.
				String res = "0";
				GetPositionInfo ginfo = null;
				List<GetPositionInfo> glist = null;
				ByteArrayInputStream is=null;
				try {
					System.out.println("获得待定位商品列表的响应参数为："+at.toString());
					if (messageres.what == 0) {
						is = new ByteArrayInputStream(at.toString().getBytes()); //解析服务器返回的xml
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(is, "UTF-8");
						// The first event is START_DOCUMENT, which the switch below handles by
						// creating glist before any tag is seen.
						int type = parser.getEventType();
						while (type != XmlPullParser.END_DOCUMENT) {
							switch(type) {
							case XmlPullParser.START_TAG:
								if("rc".equals(parser.getName())) {
									// nextText leaves the parser on the element's END_TAG, and the
									// next() at the end of the loop steps past it, so the closing
									// tags of leaf fields never reach the END_TAG case.
									res = parser.nextText();
								} else if("rm".equals(parser.getName())) {
									resultMessage = parser.nextText();
								}
								// Item fields are read only once rc has been "0000".
								if("0000".equals(res)) {
									if("instockrece".equals(parser.getName())) {
										// Each instockrece start begins a fresh record; field tags
										// that come before the first one are dropped because ginfo
										// is still null.
										ginfo = new GetPositionInfo();
									}else if(ginfo != null) {
										if("outerid".equals(parser.getName())){
											ginfo.setOuterid(parser.nextText());
										} else if("shortname".equals(parser.getName())){
											ginfo.setShortname(parser.nextText());
										} else if("cbarcode".equals(parser.getName())){
											ginfo.setCbarcode(parser.nextText());
										} else if("containerno".equals(parser.getName())){
											ginfo.setContainerno(parser.nextText());
										} else if("ruleid".equals(parser.getName())){
											ginfo.setRuleid(parser.nextText());
										} else if("rulename".equals(parser.getName())){
											ginfo.setRulename(parser.nextText());
										}  else if("attribute1".equals(parser.getName())){
											ginfo.setAttribute1(parser.nextText());
										} else if("attribute2".equals(parser.getName())){
											ginfo.setAttribute2(parser.nextText());
										} else if("attribute3".equals(parser.getName())){
											ginfo.setAttribute3(parser.nextText());
										} else if("attribute4".equals(parser.getName())){
											ginfo.setAttribute4(parser.nextText());
										} else if("attribute5".equals(parser.getName())){
											ginfo.setAttribute5(parser.nextText());
										} else if("attribute6".equals(parser.getName())){
											ginfo.setAttribute6(parser.nextText());
										} else if("attribute7".equals(parser.getName())){
											ginfo.setAttribute7(parser.nextText());
										} else if("attribute8".equals(parser.getName())){
											ginfo.setAttribute8(parser.nextText());
										} else if("whitemname".equals(parser.getName())){
											ginfo.setWhitemname(parser.nextText());
										} else if("goodsid".equals(parser.getName())){
											ginfo.setGoodsid(parser.nextText());
										} else if("stockstatus".equals(parser.getName())){
											ginfo.setStockstatus(parser.nextText());
										} else if("whitemid".equals(parser.getName())){
											ginfo.setWhitemid(parser.nextText());
										}  else if("amount".equals(parser.getName())){
											ginfo.setAmount(parser.nextText());
										} else if("amounttxj".equals(parser.getName())){
											ginfo.setAmounttxj(parser.nextText());
										}  else if("unit".equals(parser.getName())){
											ginfo.setUnit(parser.nextText());
										} else if("instockid".equals(parser.getName())){
											ginfo.setInstockid(parser.nextText());
										} else if("instockdetailid".equals(parser.getName())){
											ginfo.setInstockdetailid(parser.nextText());
										}  else if("instockreceid".equals(parser.getName())){
											ginfo.setInstockreceid(parser.nextText());
										} else if("recestatus".equals(parser.getName())){
											ginfo.setRecestatus(parser.nextText());
										}  else if("param1".equals(parser.getName())){
											ginfo.setParam1(parser.nextText());
										} else if("param2".equals(parser.getName())){
											ginfo.setParam2(parser.nextText());
										}  else if("param3".equals(parser.getName())){
											ginfo.setParam3(parser.nextText());
										} else if("param4".equals(parser.getName())){
											ginfo.setParam4(parser.nextText());
										}  else if("param5".equals(parser.getName())){
											ginfo.setParam5(parser.nextText());
										} else if("param6".equals(parser.getName())){
											ginfo.setParam6(parser.nextText());
										}  else if("param7".equals(parser.getName())){
											ginfo.setParam7(parser.nextText());
										} else if("param8".equals(parser.getName())){
											ginfo.setParam8(parser.nextText());
										} else if("industryattr1".equals(parser.getName())){
											ginfo.setArticleNumber(parser.nextText());
										} else if("industryattr2".equals(parser.getName())){
											ginfo.setSize(parser.nextText());
										} else if("industryattr3".equals(parser.getName())){
											ginfo.setColor(parser.nextText());
										} else if("industrystatus".equals(parser.getName())){
											ginfo.setStatus(parser.nextText());
										}
									}
								}
								break;
							case XmlPullParser.END_TAG:
								// A record is kept only when its recestatus matches the argument.
								// For example, with recestatus "1", a record whose recestatus tag
								// reads "2" is parsed but not added.
								if("instockrece".equals(parser.getName())
										&& ginfo != null&&glist!=null
										&&recestatus.equals(ginfo.getRecestatus())){
									// Every kept record starts unselected.
									ginfo.setIsSelect(false);
									glist.add(ginfo);
								}
								break;
							case XmlPullParser.START_DOCUMENT:
								glist = new ArrayList<GetPositionInfo>();
								break;
							}
							type = parser.next();
						}
						// On success the handler gets glist, which is empty when no record
						// matched. Otherwise arg1 carries rc as a number and obj carries the rm
						// text, and a non-numeric rc throws here and falls through to the catch.
						if("0000".equals(res)) {
							messageres.what = 0;
							messageres.obj = glist;
						} else {
							messageres.what = 3;
							messageres.arg1 = Integer.parseInt(res);
							messageres.obj = resultMessage;
						}
					} else {
						// No reply was parsed on this path, so obj is set to the still-null
						// resultMessage.
						messageres.what = 3;
						messageres.obj = resultMessage;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during parsing, including a null at, ends as what 21 with the
					// localized parsing error text.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
					try {
						// is stays null when parsing was never reached, so it is closed only if it
						// was created.
						if (is != null){
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return messageres;
			}
		});
	}
}
