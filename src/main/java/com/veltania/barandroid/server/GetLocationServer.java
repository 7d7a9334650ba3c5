/*
 * Asks the warehouse SOAP service's getLocationList operation for instock records and turns the
 * XML reply into GetLocationInfo objects sent back in a Message. GetPosition assembles the request
 * from the stored login name, password and cid. The anonymous CallBackForServer then walks the
 * reply with an XmlPullParser, tracking the record being filled in info. The rc text picks the
 * outcome: 0000 yields the list, while 0400 and any other code pass rm on with different what
 * values.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetLocationInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationServer extends BaseServer {
	
	public void GetPosition(final Context context, Handler handle) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr=new StringBuilder();
		
		argStr.append("<rt><tid>20140318155513001</tid>"); //20140318155513001  代表获取待定位入库单
		argStr.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>");
		// Name and password are HTML-escaped so that characters such as < or & cannot break the
		// request XML.
		argStr.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>");
		argStr.append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>");
		argStr.append("</rt>");

		// the password is masked before logging
		System.out.println("获取待定位入库单的请求参数为："+argStr.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr.toString());
		call(handle, params, "http://warehouse.cxf.kcb.com/", "getLocationList", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer(){

			
			@Override
			public Message callback(Message message, Object result) {
				Message messageres = new CallBackForServer().callback(message, result);
				// errorCode starts at "0", so record tags are ignored until an rc of 0000 has been
				// read, which means rc must come before the records in the reply.
				String errorCode = "0",errorMsg =null;
				GetLocationInfo info = null;
				List<GetLocationInfo> list = null;
				ByteArrayInputStream is=null;
				try{
					System.out.println("获取待定位入库单的响应参数为："+result.toString());
					if (messageres.what == 0) {
						is = new ByteArrayInputStream(result.toString().getBytes());
						XmlPullParser parser = Xml.newPullParser();          
						parser.setInput(is, "UTF-8");
						int event = parser.getEventType();
						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							case XmlPullParser.START_DOCUMENT:
								// The list is created at the start of the document, so a valid
								// reply without instock records returns an empty list rather than
								// null.
								list = new ArrayList<GetLocationInfo>();
								break;
							case XmlPullParser.START_TAG:
								String tagName = parser.getName();
								if ("rc".equals(tagName)) {
									errorCode = parser.nextText();
								} else if ("rm".equals(tagName)) {
									errorMsg = parser.nextText();
								} else if("0000".equals(errorCode)){
									if ("instock".equals(tagName)) {
										// Each instock start tag begins a new record, and field
										// tags seen before the first one are dropped because info
										// is still null.
										info = new GetLocationInfo();
									} else if(info != null){
										if ("fromcode".equals(tagName)) {
											info.setFromcode(parser.nextText());
										} else if ("gnum".equals(tagName)) { 
											info.setGnum(parser.nextText());
										} else if ("name".equals(tagName)) {
											info.setName(parser.nextText());
										} else if ("firststatus".equals(tagName)) {
											info.setFirststatus(parser.nextText());
										} else if ("laststatus".equals(tagName)) { 
											info.setLaststatus(parser.nextText());
										}
									}
								}
								break;
							case XmlPullParser.END_TAG:
								// A record is stored when its instock element closes, and any
								// field not present in the reply stays unset.
								if ("instock".equals(parser.getName())) {
									if(info != null && list != null){
										list.add(info);
									}
								}
								break;
							default:
								break;
							}
							// nextText leaves the parser on the field's end tag, so this next()
							// resumes right after that field.
							event = parser.next();
						}
						// For example, rc 0000 gives what 0 with the list, 0400 gives what 6 with
						// rm, and 0001 gives what 3 with rm.
						if("0000".equals(errorCode)){
							messageres.what = 0;
							messageres.obj = list;
						}else if("0400".equals(errorCode)){
							messageres.what = 6;
							messageres.obj = errorMsg;
						}else{
							messageres.what = 3;
							messageres.obj = errorMsg;
						}
					} else {
						// A failed transport result from the base callback skips parsing and
						// reports the ServerError string.
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
					}
				}catch (Exception e) {
					e.printStackTrace();
					// Malformed XML or any other exception while parsing becomes what 21 with the
					// parsingError text.
					messageres.what =21;
					messageres.obj =context.getResources().getString(R.string.parsingError);
				}finally{
					if(is != null){
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return messageres;
			}});
		}
		
	}
