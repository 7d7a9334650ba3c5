/*
 * Reports a scanned count for one inbound line to the warehouse SOAP service and converts the
 * reply into a Handler Message. UpdateGoodsCount builds the request from stored login values, the
 * CountGoodsInfo fields and yxcs. It then calls the inherited call method with a callback that
 * reads rc and rm with a pull parser. The reply stream and the rm text are kept in the instance
 * fields in and resultMessage, so every call made on the same object shares them.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.CountGoodsInfo;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class UpdateGoodsScanNumberForCountServer extends BaseServer{
	private String resultMessage = "";// 交互返回的提示信息
	private ByteArrayInputStream in=null;
	public void UpdateGoodsCount(final Context context, Handler handle,final CountGoodsInfo countgoodsinfo,int yxcs){
		Map<String, Object> arg = new HashMap<String, Object>();
		// Values are appended in the order the service reads them. The amount element carries
		// getReducedunit, and only uname and pwd are escaped.
		StringBuilder builder=new StringBuilder("<rt><tid>20140318155513001</tid>");
		builder.append("<uname>")
		        .append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))))
		        .append("</uname>")
		        .append("<pwd>")
		        .append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))))
		        .append("</pwd>")
		        .append("<cid>")
		        .append(LoginSetInfoUtil.getCid(context))
				.append("</cid>")
				.append("<instockid>")
				.append(countgoodsinfo.getInstockid())
				.append("</instockid>")
				.append("<instockdetailid>")
				.append(countgoodsinfo.getInstockdetailid())
				.append("</instockdetailid>")
				.append("<amount>")
				.append(countgoodsinfo.getReducedunit())
				.append("</amount>")
				.append("<waitamount>")
				.append(countgoodsinfo.getWaitamount())
				.append("</waitamount>")
				.append("<cbarcode>")
				.append(countgoodsinfo.getCbarcode())
				.append("</cbarcode>")
				.append("<yxcs>")
				.append(yxcs)
				.append("</yxcs></rt>");
		// 日志中隐藏密码
		System.out.println("更新商品计数数量的请求XML为："+builder.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// Only the raw XML in arg0 is sent; the masked copy printed above goes to the log alone.
		arg.put("arg0",builder.toString());
		CallBackForServer callBack=new CallBackForServer(){
			
			@Override
			public Message callback(Message msg, Object result) {
				msg = super.callback(msg, result);
				try {
				if (msg.what == 0){
					String str = result.toString();
					System.out.println("更新商品计数数量的响应XML为："+str);
					// Storing the stream in the field lets finally close it even when parsing
					// throws.
					in=new ByteArrayInputStream(str.getBytes());
					// 实例化一个xml解析器
					XmlPullParser parser = Xml.newPullParser();
					// 设置输入流，传入xml数据源
					// 设置输入流的编码
					parser.setInput(in, "UTF-8");
					int eventType = 0;// 先判断是否是开始标签，默认值是文档开始
					eventType = parser.getEventType();// 开始判断
					// rctem starts as "0" rather than "0000", so a reply without rc is treated as
					// failure.
					String rctem = "0";
					// The loop walks every event up to END_DOCUMENT but acts only on start tags
					// named rc and rm, at any depth. nextText returns their text content.
					while (eventType != XmlPullParser.END_DOCUMENT) {// 是否是一个xml文件的结束
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String name = parser.getName();// 当前标签的名称
							if ("rc".equals(name)) {
								rctem = parser.nextText();
							} else if ("rm".equals(name)) {
								resultMessage = parser.nextText();
							}
							break;

						}
						eventType = parser.next();// 移动下一个标签
					}
					// Success is the string 0000, compared as text. For example, an rc of 0 or 00
					// goes to the what 3 branch with the current resultMessage.
					if ("0000".equals(rctem)) {
						msg.what = 0;
						// The caller receives back the same CountGoodsInfo object it passed in.
						msg.obj=countgoodsinfo;
					}else{
						msg.what = 3;
						msg.obj = resultMessage;
					}
				}else {
					msg.what = 21;
					msg.obj = context.getResources().getString(R.string.ServerError);
				}
				} catch (Exception e) {
					// Any parser or I/O exception becomes what 21 with the parsingError text.
					e.printStackTrace();
					msg.what = 21;
					msg.obj =context.getResources().getString(R.string.parsingError);
				}finally{
					if(in!=null){
						try {
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return msg;
			}
		};
		// The operation name updateGoodsScanNumberForCount is called on the fixed namespace. The
		// endpoint comes from the stored url setting.
		this.call(handle,arg,"http://warehouse.cxf.kcb.com/","updateGoodsScanNumberForCount",LoginSetInfoUtil.getSharedP(context,"url"),callBack);
	}
}
