/*
 * Builds a saveAttribute request XML from a list of Taskdetail rows plus the stored login name,
 * password and cid, sends it through the inherited call method, and turns the reply into a Message
 * for the caller's Handler. The request carries one attrilist element per row, and the reply is
 * walked with an XmlPullParser into Taskdid_attr objects. On success the Message has what 19 and
 * that list. A non-zero rc gives what 3 with the server text, and a failed call or parse gives
 * what 21 with a localized error string.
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
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.model.Taskdid_attr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SaveAttributeServer extends BaseServer {
	/**
	 * Holds the reply stream being parsed so the finally block in the callback can close it; it is
	 * set only inside the callback.
	 */
	InputStream is = null;

	/**
	 * Every interpolated value goes through String.valueOf and then HTML entity encoding, so
	 * characters such as < and & cannot break the XML; a null value becomes the text "null".
	 */
	private static String escapeXml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * task_p must hold at least one element, because the taskname header is read from its first
	 * entry; an empty list throws IndexOutOfBoundsException before any request is sent.
	 */
	public void saveAttribute(final Context context,final Handler handle,ArrayList<Taskdetail> task_p)
	{
		Log.i("SaveAttributeServer", "进来了");

		//此处调用新增属性方法
		Map<String, Object> params = new HashMap<String, Object>();
		//此处组装XML
		String ss_title = new String(
				"<rt>" +
				"<tid>20140318155513001</tid>" +
				"<uname>" + escapeXml(LoginSetInfoUtil.getName(context)) + "</uname>" +
				"<pwd>" + escapeXml(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>" +
				"<cid>" + escapeXml(LoginSetInfoUtil.getCid(context)) + "</cid>" +
				"<taskname>" + escapeXml(task_p.get(0).getTaskname()) + "</taskname>" +
				"<attrilists>");
		String ss_foot = "</attrilists></rt>";
		String ss_body = "";
		// Each row becomes one attrilist whose id is the row's index in task_p, so a two-row list
		// sends ids 0 and 1; attribute4 to attribute8 are always sent empty.
		for (int i=0; i < task_p.size(); i++) {
			Taskdetail task = task_p.get(i);
			// The three date fields are written empty when the getter returns null or the literal
			// string "null", instead of the text "null" that escapeXml would otherwise produce.
			ss_body += "<attrilist>" +
							"<barcode>" + escapeXml(task.getBarcode()) + "</barcode>" +
							"<outerid>" + escapeXml(task.getOuterid()) + "</outerid>" +
							"<goodsid>" + escapeXml(task.getGoodsid()) + "</goodsid>" +
							"<clientid>" + escapeXml(task.getClientid()) + "</clientid>" +
							"<unit>" + escapeXml(task.getUnit()) + "</unit>" +
							"<stockstatus>" + escapeXml(task.getStockstatus()) + "</stockstatus>" +
							"<doneamount>" + escapeXml(task.getDoneamount()) + "</doneamount>" +
							"<attribute1>" + escapeXml(task.getAttr1()) + "</attribute1>" +
							"<attribute2>" + escapeXml(task.getAttr2()) + "</attribute2>" +
							"<attribute3>" + escapeXml(task.getAttr3()) + "</attribute3>" +
							"<attribute4></attribute4>" +
							"<attribute5></attribute5>" +
							"<attribute6></attribute6>" +
							"<attribute7></attribute7>" +
							"<attribute8></attribute8>" +
							"<produceddate>" + ( ("null".equals(task.getProduceddate()) || task.getProduceddate() == null) ? "" : escapeXml(task.getProduceddate())) + "</produceddate>" +
							"<expirationdate>" + ( ("null".equals(task.getExpirationdate()) || task.getExpirationdate() == null) ? "" : escapeXml(task.getExpirationdate())) + "</expirationdate>" +
							"<indate>" + ( ("null".equals(task.getIndate()) || task.getIndate() == null) ? "" : escapeXml(task.getIndate())) + "</indate>" +
							"<id>" + i + "</id>" +
						"</attrilist>";
		}

		// Header, rows and footer are joined in this order to form rt, then attrilists holding the
		// rows, closed by the footer tags.
		String request_xml = ss_title + ss_body + ss_foot;
		// 日志中隐藏密码
		System.out.println("新增属性的请求XML为：" + request_xml.replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));

		// The whole document travels as the single arg0 parameter, and the endpoint is read from
		// the stored "url" preference at call time.
		params.put("arg0", request_xml);
		call(handle, params, "http://warehouse.cxf.kcb.com/", "saveAttribute", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() { //访问URL，调用新增属性方法
			@Override
			public Message callback(Message msg, Object result) {
				// The reply is parsed only when the base callback leaves what at 0; any other
				// value is reported as ServerError.
				Message messageres = new CallBackForServer().callback(msg, result);
				String pmsg = null;
				// rc starts at -1, so a reply that lacks an rc element falls into the what 3
				// branch rather than success.
				int rc = -1;
				ArrayList<Taskdid_attr> back_data = new ArrayList<Taskdid_attr>();
				try {
					if (messageres.what == 0) {
						String str = result.toString();
						System.out.println("确认盘点返回SaveAttributeServer" + str);

						is = new ByteArrayInputStream(str.getBytes("UTF-8"));
						XmlPullParser parser = Xml.newPullParser();
			            parser.setInput(is,"UTF-8");
			            int eventType = parser.getEventType();
						Taskdid_attr tda = null;
		                // Events are handled in document order: a taskdids start tag opens a new
		                // Taskdid_attr, id and taskdid tags fill that object, and the matching end
		                // tag appends it to back_data; nextText consumes each element's text.
		                while(eventType != XmlPullParser.END_DOCUMENT){
		                    switch(eventType)
		                    {
		                        case XmlPullParser.START_DOCUMENT:

		                            break;
		                        case XmlPullParser.START_TAG:
		                            String name = parser.getName();
		                            if("rc".equals(name)){
		                                // A non-numeric rc makes parseInt throw, which the catch
		                                // below turns into what 21 with parsingError.
		                                rc = Integer.parseInt(parser.nextText());
		                            }else if("rm".equals(name)){
		                                pmsg = parser.nextText();
		                                System.out.println("SaveAttributeServer" + pmsg);
		                            }else if("taskdids".equals(name)){
		                                tda = new Taskdid_attr();
		                            }else if("id".equals(name)){
		                            	tda.setId(Integer.parseInt(parser.nextText()));
		                            }else if("taskdid".equals(name)){
		                                tda.setTaskdid(parser.nextText());
		                            }
		                            break;
		                        case XmlPullParser.END_TAG:
		                            if ("taskdids".equals(parser.getName())) {
										back_data.add(tda);
		                            }
		                            break;
		                    }
		                    eventType = parser.next();  //获取下一个事件
		                }

		                // Example: rc 0 with two taskdids blocks yields what 19 and a two-element
		                // list; rc 1 yields what 3 with the rm text, which stays null if no rm was
		                // sent.
		                if (rc == 0&& messageres.what!=21) {
							messageres.what = 19;
							messageres.obj = back_data;
						} else {
							messageres.what = 3;
							messageres.obj = pmsg;
						}
					} else {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
			    	// The stream is closed whether parsing succeeded or threw.
			    	if (is != null)
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				return messageres;
			}
		});
	}

}
