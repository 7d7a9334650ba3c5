/*
 * Completes the counting of one location in a deep-warehouse stocktaking task. It sends two lists
 * of detail rows, the rows added on the handheld and the task's original rows, in one envelope.
 * taskdetailXml turns each row into a taskdetail element and fills in an absent counted amount.
 * The callback reads only rc, rm and taskstatus. It reports success with what 0, and sets arg1
 * when the server says the whole task is now complete.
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
import com.veltania.barandroid.model.Taskdetail;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 完成深仓盘点任务中一个库位的盘点：提交手持新增的明细和任务原有的明细
 */
public class addAndCompleteInventoryByTaskServer extends BaseServer {

	/**
	 * Null becomes "", so an absent field is sent as an empty element rather than the text "null".
	 */
	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 一条盘点明细：库位、商品、属性和盘点数量（个）
	 */
	private static String taskdetailXml(Taskdetail taskdetail) {
		// The counted amount defaults to "0" when it is empty or is the literal text "null". For
		// example, a row that was never counted is sent with doneamount 0.
		String doneamount = taskdetail.getDoneamount();
		if (TextUtils.isEmpty(doneamount) || "null".equals(doneamount)) {
			doneamount = "0";
		}
		// The element names do not all match the getters: produceddate goes in mfg, expirationdate
		// in exp, indate in ewd, and attr1 to attr8 in attribute1 to attribute8.
		return "<taskdetail>"
				+ "<taskdid>" + escapeXml(taskdetail.getTaskdid()) + "</taskdid>"
				+ "<barcode>" + escapeXml(taskdetail.getBarcode()) + "</barcode>"
				+ "<whitemid>" + escapeXml(taskdetail.getWhitemid()) + "</whitemid>"
				+ "<clientid>" + escapeXml(taskdetail.getClientid()) + "</clientid>"
				+ "<goodsid>" + escapeXml(taskdetail.getGoodsid()) + "</goodsid>"
				+ "<outerid>" + escapeXml(taskdetail.getOuterid()) + "</outerid>"
				+ "<cbarcode>" + escapeXml(taskdetail.getCbarcode()) + "</cbarcode>"
				+ "<stockinfoid>" + escapeXml(taskdetail.getStockinfoid()) + "</stockinfoid>"
				+ "<stockstatus>" + escapeXml(taskdetail.getStockstatus()) + "</stockstatus>"
				+ "<unit>" + escapeXml(taskdetail.getUnit()) + "</unit>"
				+ "<amount>" + escapeXml(taskdetail.getAmount()) + "</amount>"
				+ "<doneamount>" + escapeXml(doneamount) + "</doneamount>"
				+ "<attribute1>" + escapeXml(taskdetail.getAttr1()) + "</attribute1>"
				+ "<attribute2>" + escapeXml(taskdetail.getAttr2()) + "</attribute2>"
				+ "<attribute3>" + escapeXml(taskdetail.getAttr3()) + "</attribute3>"
				+ "<attribute4>" + escapeXml(taskdetail.getAttr4()) + "</attribute4>"
				+ "<attribute5>" + escapeXml(taskdetail.getAttr5()) + "</attribute5>"
				+ "<attribute6>" + escapeXml(taskdetail.getAttr6()) + "</attribute6>"
				+ "<attribute7>" + escapeXml(taskdetail.getAttr7()) + "</attribute7>"
				+ "<attribute8>" + escapeXml(taskdetail.getAttr8()) + "</attribute8>"
				+ "<mfg>" + escapeXml(taskdetail.getProduceddate()) + "</mfg>"
				+ "<exp>" + escapeXml(taskdetail.getExpirationdate()) + "</exp>"
				+ "<ewd>" + escapeXml(taskdetail.getIndate()) + "</ewd>"
				+ "<ispdadd>" + escapeXml(taskdetail.getIspdadd()) + "</ispdadd>"
				+ "</taskdetail>";
	}

	/**
	 * 返回消息说明
	 * Message.what=0 ；提交成功，arg1为1时整个任务已盘点完成（taskstatus为3），否则只完成了这个库位；obj为rm
	 * Message.what=3 ；服务器返回错误，obj为rm
	 * Message.what=21 ；网络不通、服务器错误或解析失败
	 *
	 * @param taskid 盘点任务id
	 * @param addedRows 手持上新增的明细（ispdadd为1）
	 * @param originalRows 任务原有的明细
	 */
	public void addAndCompleteInventoryByTask(final Context context, Handler handle, String taskid,
			List<Taskdetail> addedRows, List<Taskdetail> originalRows) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder arg0 = new StringBuilder();
		arg0.append("<rt><tid>201403181513001</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<taskid>").append(escapeXml(taskid)).append("</taskid>")
			.append("<addtaskdetails>");
		// Added rows are written first, under addtaskdetails, and the original rows follow under
		// taskdetails. Either list may be empty. A null list throws NullPointerException before
		// anything is sent.
		for (Taskdetail taskdetail : addedRows) {
			arg0.append(taskdetailXml(taskdetail));
		}
		arg0.append("</addtaskdetails><taskdetails>");
		for (Taskdetail taskdetail : originalRows) {
			arg0.append(taskdetailXml(taskdetail));
		}
		arg0.append("</taskdetails></rt>");
		// 日志中隐藏密码
		System.out.println("完成盘点的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, Constants.ADDANDCOMPLETEINVENTORYBYTASK, LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null, taskstatus = null;
				try {
					// A null result is turned into "" so that it follows the same path as an empty
					// reply.
					String xml = result == null ? "" : result.toString();
					System.out.println("完成盘点的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (messageres.what != 0 || xml.length() == 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							// Only rc, rm and taskstatus are read. Every other element is passed
							// over by next().
							if ("rc".equals(parser.getName())) {
								rc = parser.nextText();
							} else if ("rm".equals(parser.getName())) {
								rm = parser.nextText();
							} else if ("taskstatus".equals(parser.getName())) {
								taskstatus = parser.nextText();
							}
						}
						event = parser.next();
					}
					if ("0000".equals(rc)) {
						messageres.what = 0;
						// 任务状态3为整个任务已完成
						messageres.arg1 = "3".equals(taskstatus) ? 1 : 0;
						messageres.obj = rm;
					} else {
						messageres.what = 3;
						// obj is never null here: a missing rm falls back to the ServerError text.
						messageres.obj = rm == null ? context.getResources().getString(R.string.ServerError) : rm;
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					// A failure while reading the reply reports 21 with the parsingError text.
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
					// is is still null when the method returns early for a failed or empty reply,
					// so the stream is closed only when parsing actually started.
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
