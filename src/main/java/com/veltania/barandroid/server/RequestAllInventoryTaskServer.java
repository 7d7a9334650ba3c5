/*
 * Builds a request envelope for one page of stocktaking tasks from the stored login settings and
 * the caller's paging and filter values, sends it through the inherited call, and turns the reply
 * into a Message for the handler. The callback maps a non-zero base result to 21 and an empty
 * reply to 3 with a null obj. Otherwise it pull-parses the XML and collects one InventoryTask per
 * inventorytask element. The outcome is chosen from rc only after the whole document has been
 * read, so rc and rm may come before or after the items.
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
import com.veltania.barandroid.model.InventoryTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 分页获取盘点任务列表
 */
public class RequestAllInventoryTaskServer extends BaseServer {

	/**
	 * Encodes markup characters so that values from settings or from the caller cannot break the
	 * envelope. Null becomes "", so a null taskName is sent as an empty taskname element rather
	 * than being left out.
	 */
	private static String escapeXml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * 返回消息说明
	 * Message.what=19 ；成功，obj为ArrayList&lt;InventoryTask&gt;
	 * Message.what=16 ；没有（更多）任务
	 * Message.what=25 ；有任务的任务号为空，obj为提示文字
	 * Message.what=3 ；服务器返回错误，obj为rm；obj为null表示网络不通
	 * Message.what=21 ；服务器错误或解析失败
	 *
	 * @param type 0 按商品盘点，1 按库位盘点，2 盘点任务列表
	 * @param first 从第几条开始
	 * @param limit 每页条数
	 * @param taskName 任务号，为null时不按任务号查询
	 */
	public void findInventoryTask(final Context context, Handler handle, int type, int first, int limit, String taskName) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder arg0 = new StringBuilder();
		arg0.append("<rt><tid>201403181513001</tid>")
			.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context))).append("</uname>")
			.append("<pwd>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append("</pwd>")
			.append("<cid>").append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
			.append("<warehouseid>").append(escapeXml(LoginSetInfoUtil.getSharedP(context, "warehouseid"))).append("</warehouseid>")
			.append("<type>").append(type).append("</type>")
			.append("<first>").append(first).append("</first>")
			.append("<limit>").append(limit).append("</limit>")
			.append("<taskname>").append(escapeXml(taskName)).append("</taskname>")
			.append("</rt>");
		// 日志中隐藏密码
		System.out.println("获取盘点任务列表的请求XML为：" + arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The whole envelope travels as the single named parameter arg0. The log line above
		// replaces the password before printing.
		params.put("arg0", arg0.toString());
		call(handle, params, Constants.NAMESPACE, Constants.REQUESTALLINVENTORYTASK,
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			@Override
			public Message callback(Message message, Object result) {
				// Starts from the base callback's Message. A what of 0 there is the only state in
				// which result is parsed.
				Message messageres = new CallBackForServer().callback(message, result);
				ByteArrayInputStream is = null;
				String rc = null, rm = null;
				ArrayList<InventoryTask> list = new ArrayList<InventoryTask>();
				// A non-null task means the parser is inside an inventorytask element. Field tags
				// outside any item are ignored.
				InventoryTask task = null;
				// This flag is sticky: a single task with a blank taskname marks the whole page.
				boolean nameEmpty = false;
				try {
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj = context.getResources().getString(R.string.ServerError);
						return messageres;
					}
					String xml = result.toString();
					System.out.println("获取盘点任务列表的响应XML为：" + xml);
					// 两次请求都没有响应时result为空串，即网络不通
					if (xml.length() == 0) {
						messageres.what = 3;
						messageres.obj = null;
						return messageres;
					}
					is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						if (event == XmlPullParser.START_TAG) {
							String tagName = parser.getName();
							if ("rc".equals(tagName)) {
								// nextText leaves the parser on the matching end tag, so the
								// next() at the bottom of the loop moves past it.
								rc = parser.nextText();
							} else if ("rm".equals(tagName)) {
								rm = parser.nextText();
							} else if ("inventorytask".equals(tagName)) {
								task = new InventoryTask();
							} else if (task != null) {
								if ("taskname".equals(tagName)) {
									task.setTaskname(parser.nextText());
								} else if ("refercode".equals(tagName)) {
									task.setRefercode(parser.nextText());
								} else if ("status".equals(tagName)) {
									task.setStatus(parser.nextText());
								} else if ("worknum".equals(tagName)) {
									task.setWorknum(parser.nextText());
								} else if ("totalnum".equals(tagName)) {
									task.setTotalnum(parser.nextText());
								} else if ("barcode".equals(tagName)) {
									task.setBarcode(parser.nextText());
								} else if ("cbarcode".equals(tagName)) {
									task.setCbarcode(parser.nextText());
								} else if ("createtime".equals(tagName)) {
									task.setCreatetime(parser.nextText());
								}
							}
						} else if (event == XmlPullParser.END_TAG && "inventorytask".equals(parser.getName())) {
							if (task != null) {
								if (TextUtils.isEmpty(task.getTaskname())) {
									nameEmpty = true;
								}
								// Tasks with a blank taskname are still added, but the list is not
								// delivered when nameEmpty is set.
								list.add(task);
								task = null;
							}
						}
						event = parser.next();
					}
					// The order of checks sets priority. For example, three tasks where one has an
					// empty taskname give 25, not 19. rc "0000" with no items gives 16, with rm as
					// the text.
					if ("0000".equals(rc)) {
						if (nameEmpty) {
							messageres.what = 25;
							messageres.obj = "任务号为空,不能进行盘点！";
						} else if (list.isEmpty()) {
							messageres.what = 16;
							messageres.obj = rm;
						} else {
							messageres.what = 19;
							messageres.obj = list;
						}
					} else {
						// Any other rc, including no rc element at all, gives 3. In that case obj
						// may be null if rm was absent.
						messageres.what = 3;
						messageres.obj = rm;
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
				} finally {
					// is stays null on the early returns, but finally still runs for them, so the
					// check avoids closing a stream that was never opened.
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
