/*
 * Clears the scanned counts of goods for one inbound stock record by calling the server's
 * clearGoodsDidScancount operation, then turns the reply into a handler message. ClearGoodsCount
 * builds one XML request from the login settings and the goods list, and passes it to the
 * inherited call method with a callback. That callback reads the reply's rc and rm tags with a
 * pull parser. The reply code picks the message: what 0 with the rm text, what 4 with a list of
 * detail ids, or what 3 with the rm text. A failed base result or a parse error gives what 21 with
 * a string resource.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.CountGoodsInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 清除已扫商品计数的数量
 */
public class ClearGoodsDidScanCountServer extends BaseServer {
	private String resultMessage = "";
	private ByteArrayInputStream in = null;
	private CountGoodsInfo info;

	/**
	 * Ampersand is replaced first, so the entities added by the next two replacements are not
	 * escaped again; for example a<b&c becomes a&lt;b&amp;c. Quotes are left unchanged, and a null
	 * value becomes the text null through String.valueOf.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@SuppressWarnings("unchecked")
	public void ClearGoodsCount(final Context context, Handler handler,final List<CountGoodsInfo> InfoList){
		// A null or empty list returns before any request is built, so in that case nothing is
		// ever sent to the handler.
		if(InfoList == null || InfoList.size() == 0){
			return;
		}
		// The instockid comes from the first entry alone; the instockid of any later entry is not
		// sent.
		info = InfoList.get(0);
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder("<rt><tid>20140318155513001</tid>");
        argStr.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")                    
              .append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")             
              .append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
              .append("<instockid>").append(escapeXml(info.getInstockid())).append("</instockid>")
              .append("<goodsinfos>");
        // Each entry adds one goodsinfo element, and its scancount carries the entry's planamount
        // value. After the loop, the info field holds the last entry.
        for (int i = 0; i < InfoList.size(); i++) {
        	info = InfoList.get(i);
        	 argStr.append("<goodsinfo><cbarcode>")
                   .append(escapeXml(info.getCbarcode()))                            
                   .append("</cbarcode>")
                   .append("<instockdetailid>")
                   .append(escapeXml(info.getInstockdetailid()))
                   .append("</instockdetailid>")
                   .append("<scancount>")
                   .append(escapeXml(info.getPlanamount()))
                   .append("</scancount>")
                   .append("</goodsinfo>");
		}

        argStr.append("</goodsinfos></rt>");
        // The regex runs in dot-all mode with a lazy match, so in the log only the text between
        // the pwd tags is replaced by asterisks.
        System.out.println("清除已扫商品计数数量的请求XML为：" + argStr.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));  

        params.put("arg0", argStr.toString());

        call(handler, params, "http://warehouse.cxf.kcb.com/",
                "clearGoodsDidScancount", LoginSetInfoUtil.getSharedP(context, "url"),
                new CallBackForServer() {
                    @Override
                    public Message callback(Message message, Object result) {
                        Message messageres = (new CallBackForServer()).callback(message, result);

                        try {
                            // The reply is parsed only when the result of the default
                            // CallBackForServer handling has what 0; any other value becomes what
                            // 21 with the ServerError string.
                            if (messageres.what == 0) {
                            	List<String> InstockdetailIds = null;
                            	String str = result.toString();
                                System.out.println("清除已扫商品计数数量的响应XML为：" + str);  
                            	in = new ByteArrayInputStream(str.getBytes());
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(in, "UTF-8");
								int eventType = parser.getEventType();
								// rc starts at "0", which matches neither 0000 nor 0210, so a
								// reply without an rc tag ends in the what 3 branch.
								String rc = "0";
								while (eventType != parser.END_DOCUMENT) {
									switch (eventType) {
									case XmlPullParser.START_DOCUMENT:
										// The id list is created at the start-document event,
										// before any tag can add to it.
										InstockdetailIds = new ArrayList<String>();
										break;
									case XmlPullParser.START_TAG:
										String TagName = parser.getName();
										if ("rc".equals(TagName)) {
											 rc =parser.nextText();
										}else if ("rm".equals(TagName)) {
											resultMessage = parser.nextText();
										}
										// Detail ids are collected only once an rc of 0210 has
										// already been read, so they are kept only when the rc tag
										// comes before the instockdetailid tags in the reply.
										if("0210".equals(rc)){
											if("instockdetailid".equals(TagName)){
												InstockdetailIds.add(parser.nextText());
											}
										}
										break;
									case XmlPullParser.END_TAG:
										break;
									}
									eventType = parser.next();
								}
									if ("0000".equals(rc)) {//请求成功
										messageres.what = 0;
										messageres.obj = resultMessage;
								}else if("0210".equals(rc)){
									messageres.what = 4;
									messageres.obj = InstockdetailIds;
								}else{
									messageres.what = 3;
									messageres.obj = resultMessage;
								}
                                 
                            }else{
                                messageres.what = 21;
                                messageres.obj = context.getResources().getString(R.string.ServerError);
                                return messageres;
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply, including malformed XML, is
                            // reported as what 21 with the parsingError string.
                            e.printStackTrace();
                            messageres.what = 21;
                            messageres.obj = context.getResources().getString(R.string.parsingError);
                        } finally {
                            // The finally block also runs after the early return in the
                            // ServerError branch, so the stream is closed if it was opened.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return messageres;
                    }
                });
	}
}
