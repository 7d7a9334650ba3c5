/*
 * Requests the location barcodes of one stocktaking task, either one page at a time or the whole
 * list at once. The envelope identifies the task by its task number and can narrow the result to
 * one location barcode. The callback pull-parses every taskbarcode element into a TaskBarcodeinfo
 * and marks a location as finished when its counted quantity equals its total. rc and the size of
 * the list together pick 19, 16 or 3.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.TaskBarcodeinfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取盘点任务的库位明细（条码）：分页，或一次取全部
 */
public class RequestInventoryTaskBarcodeDetail extends BaseServer {

	/**
	 * Null becomes "", so a null barcode is sent as an empty barcode element, which the doc
	 * comment treats as no filter.
	 */
	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=19 ；成功，obj为ArrayList&lt;TaskBarcodeinfo&gt;（worknum等于totalnum的库位标为已完成）
	 * Message.what=16 ；没有（更多）数据
	 * Message.what=3 ；服务器返回错误，obj为rm（不为null）
	 * Message.what=21 ；服务器错误或解析失败
	 *
	 * @param taskName 任务号
	 * @param first 从第几条开始
	 * @param limit 每页条数
	 * @param barcode 库位条码，为null时不按库位查询
	 * @param all true时忽略分页，取全部
	 */
	public void findInventoryTask(final Context context, Handler handle, String taskName, int first, int limit,
			String barcode, boolean all) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder arg0 = new StringBuilder();
		// No warehouseid is sent here, unlike the task list request. The task number alone selects
		// the data.
		arg0.append("<rt><tid>201403181513001</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<taskname>").append(escapeXml(taskName)).append("</taskname>")
			.append("<barcode>").append(escapeXml(barcode)).append("</barcode>")
			.append("<first>").append(first).append("</first>")
			.append("<limit>").append(limit).append("</limit>")
			.append("<isall>").append(all ? "1" : "0").append("</isall>")
			.append("</rt>");
		// 日志中隐藏密码
		System.out.println("获取盘点任务库位明细的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, Constants.REQUESTINVENTORYTASKBARCODEDETAIL,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null;
				ArrayList<TaskBarcodeinfo> list = new ArrayList<TaskBarcodeinfo>();
				// A non-null info means the parser is inside a taskbarcode element. Field tags
				// outside one are ignored.
				TaskBarcodeinfo info = null;
				try {
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println("获取盘点任务库位明细的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (xml.length() == 0) {
						messageres.what = 3;
						// An empty reply is reported as 3 with the ServerError text instead of a
						// null obj.
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							String tagName = parser.getName();
							// rc and rm are tested before the item fields, so an rc nested inside
							// an item would still be taken as the reply code.
							if ("rc".equals(tagName)) {
								rc = parser.nextText();
							} else if ("rm".equals(tagName)) {
								rm = parser.nextText();
							} else if ("taskbarcode".equals(tagName)) {
								info = new TaskBarcodeinfo();
							} else if (info != null) {
								if ("taskid".equals(tagName)) {
									info.setTaskid(parser.nextText());
								} else if ("barcode".equals(tagName)) {
									info.setBarcode(parser.nextText());
								} else if ("worknum".equals(tagName)) {
									info.setWorknum(parser.nextText());
								} else if ("totalnum".equals(tagName)) {
									info.setTotalnum(parser.nextText());
								}
							}
						} else if (event == XmlPullParser.END_TAG && "taskbarcode".equals(parser.getName())) {
							if (info != null) {
								// 已盘数量等于总数量的库位为已完成
								info.setFinash(!TextUtils.isEmpty(info.getTotalnum())
										&& info.getTotalnum().equals(info.getWorknum()));
								// Each completed item is added and info is cleared, so tags
								// between items cannot change it.
								list.add(info);
								info = null;
							}
						}
						event = parser.next();
					}
					// With rc "0000", an empty list gives 16 and rm. Otherwise the handler gets 19
					// and the list.
					if ("0000".equals(rc)) {
						if (list.isEmpty()) {
							messageres.what = 16;
							messageres.obj = rm;
						} else {
							messageres.what = 19;
							messageres.obj = list;
						}
					} else {
						messageres.what = 3;
						// obj is never null on this path: a missing rm falls back to the
						// ServerError text.
						messageres.obj = rm == null ? context.getResources().getString(R.string.ServerError) : rm;
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					// A failure while parsing drops the partial list and reports 21.
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
					if (is != null) {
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
