/*
 * Sends two stock-attribute requests to the warehouse SOAP service: getAttrFramework fetches the
 * attribute template for a goods id, and adjustAttr submits changed quantities, dates and eight
 * attribute values for a stock record. Both build an rt request with the stored uname, pwd and
 * cid, log it with the password masked, and pass it through the inherited call with a callback.
 * The callbacks read only rc and rm from the reply. On success they hand back the raw reply XML in
 * obj for the receiver to parse; otherwise they return rm, with rc in arg1.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 修改属性请求服务器
 * */
public class AttrChangeServer extends BaseServer{
	/**
	 * Shared by both callbacks: each assigns the stream it parses to this field and closes it in
	 * its finally block, so the field refers to the most recently parsed reply.
	 */
	InputStream is = null;
	
	/**
	 * Escapes markup characters in each value; null stays null, and StringBuilder.append then
	 * writes it as the text null.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * 获取修改属性页的属性模板
	 * @param  context
	 * @param  handler
	 * ********************
	 * 返回消息说明
	 * Message.what=0       获取模板信息成功
	 * Message.what=3       服务器返回错误信息
	 * Message.what=21		获取模板信息失败
	 * */
	public void getAttrFramework(final Context context,final Handler handler,String goodsid) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
		argStr.append("<rt><tid>123456789</tid>").append("<uname>")
				.append(xmlText(LoginSetInfoUtil.getName(context))).append("</uname>").
				append("<pwd>").append(xmlText(LoginSetInfoUtil.getSharedP(context, "psd")))
				.append("</pwd>").append("<cid>").append(xmlText(String.valueOf(LoginSetInfoUtil.getCid(context)))).append("</cid>")
				.append("<goodsid>").append(xmlText(goodsid))
				.append("</goodsid></rt>");
		// The pattern replaces the pwd element's content, across line breaks, so the logged
		// request never shows the stored password.
		System.out.println("修改属性页获取属性模板的请求XML为："+argStr.toString().replaceAll("<pwd>[\\s\\S]*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr.toString());
		// The Attribute operation is called at the service url stored in shared preferences, with
		// the whole request as the single arg0 parameter.
		call(handler, params, "http://warehouse.cxf.kcb.com/", "Attribute", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				// Only a what of 0 from the plain CallBackForServer leads to parsing; any other
				// value becomes code 21 with the ServerError string.
				Message messageres = new CallBackForServer().callback(message, result);
				String resultMessage = null;
				try {
					if (messageres.what == 0) {
						DocumentBuilder dombuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						String str = result.toString();
						System.out.println("修改属性页获取属性模板的响应XML为："+str);
						is = new ByteArrayInputStream(str.getBytes("UTF-8"));
						Document document = dombuilder.parse(is);
						Element rootElement = document.getDocumentElement();
						NodeList properties = rootElement.getChildNodes();
						// res defaults to 0, so a reply lacking rc counts as success.
						int res = 0;
						for (int j = 0; j < properties.getLength(); j++) {
							Node property = properties.item(j);
							String nodeName = property.getNodeName();
							if(nodeName.equals("rc")){
								res = Integer.parseInt(property.getFirstChild().getNodeValue());
							}else if(nodeName.equals("rm")){
								resultMessage = property.getFirstChild().getNodeValue();
							}
						}
						if(res == 0){
							messageres.what = 0;
							// The unparsed reply string is passed on, leaving the template's
							// content for the receiver to interpret.
							messageres.obj = str;	
						}else{
							messageres.what = 3;
							messageres.obj = resultMessage;
							// arg1 carries the numeric rc, so the receiver can tell different
							// server errors apart.
							messageres.arg1=res;
						}
					} else {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally{
					if(is!=null){
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return messageres;
			}
		});
	}
	
	/**
	 * 修改属性
	 * @param  context
	 * @param  handler
	 * ********************
	 * 返回消息说明
	 * Message.what=0       修改属性成功
	 * Message.what=3       服务器返回错误信息
	 * Message.what=21		修改属性失败
	 * */
	public void adjustAttr(final Context context,final Handler handler,
				String stockinfoid,String changenum,
				String avalnum,String mfg,String exp,String ewd,String attribute1,
				String attribute2,String attribute3,String attribute4,String attribute5,
				String attribute6,String attribute7,String attribute8) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
		// Each parameter goes into a tag of its own name, in the order stockinfoid, changenum,
		// avalnum, mfg, exp, ewd, then attribute1 to attribute8.
		argStr.append("<rt><tid>123456789</tid>").append("<uname>")
				.append(xmlText(LoginSetInfoUtil.getName(context))).append("</uname>")
				.append("<pwd>").append(xmlText(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
				.append("<cid>").append(xmlText(String.valueOf(LoginSetInfoUtil.getCid(context)))).append("</cid>")
				.append("<stockinfoid>").append(xmlText(stockinfoid)).append("</stockinfoid>")
				.append("<changenum>").append(xmlText(changenum)).append("</changenum>")
				.append("<avalnum>").append(xmlText(avalnum)).append("</avalnum>")
				.append("<mfg>").append(xmlText(mfg)).append("</mfg>")
				.append("<exp>").append(xmlText(exp)).append("</exp>")
				.append("<ewd>").append(xmlText(ewd)).append("</ewd>")
				.append("<attribute1>").append(xmlText(attribute1)).append("</attribute1>")
				.append("<attribute2>").append(xmlText(attribute2)).append("</attribute2>")
				.append("<attribute3>").append(xmlText(attribute3)).append("</attribute3>")
				.append("<attribute4>").append(xmlText(attribute4)).append("</attribute4>")
				.append("<attribute5>").append(xmlText(attribute5)).append("</attribute5>")
				.append("<attribute6>").append(xmlText(attribute6)).append("</attribute6>")
				.append("<attribute7>").append(xmlText(attribute7)).append("</attribute7>")
				.append("<attribute8>").append(xmlText(attribute8)).append("</attribute8>").append("</rt>");
		System.out.println("修改属性的请求XML为："+argStr.toString().replaceAll("<pwd>[\\s\\S]*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr.toString());
		// Same flow as the template request but for the AttributeAdjust operation; the callback
		// reuses the shared is field.
		call(handler, params, "http://warehouse.cxf.kcb.com/", "AttributeAdjust", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				Message messageres = new CallBackForServer().callback(message, result);
				String resultMessage = null;
				try {
					if (messageres.what == 0) {
						DocumentBuilder dombuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						String str = result.toString();
						System.out.println("修改属性的响应XML为："+str);
						is = new ByteArrayInputStream(str.getBytes("UTF-8"));
						Document document = dombuilder.parse(is);
						Element rootElement = document.getDocumentElement();
						NodeList properties = rootElement.getChildNodes();
						int res = 0;
						for (int j = 0; j < properties.getLength(); j++) {
							Node property = properties.item(j);
							String nodeName = property.getNodeName();
							if(nodeName.equals("rc")){
								res = Integer.parseInt(property.getFirstChild().getNodeValue());
							}else if(nodeName.equals("rm")){
								resultMessage = property.getFirstChild().getNodeValue();
							}
						}
						if(res == 0){
							messageres.what = 0;//修改成功
							// As with the template request, the raw reply is returned; nothing
							// besides rc and rm is checked here.
							messageres.obj = str;	
						}else{
							messageres.what = 3;//服务器端修改异常
							messageres.obj = resultMessage;
							messageres.arg1=res;
						}
					} else {
						messageres.what = 21;//信息错误
						messageres.obj = context.getResources().getString(R.string.ServerError);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Malformed XML, a non-numeric rc, or an rc or rm element without text all end
					// here as code 21 with the parsing-error string.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally{
					if(is!=null){
						try {
							is.close();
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
