/*
 * Wraps three web-service calls for 撤回移库 tasks: find tasks by task, order or send code; fetch the
 * item lines of one task; and confirm one task line. Each method builds an <rt> request XML from
 * the stored user name, password and cid plus its own arguments. It logs that XML with the
 * password masked and passes it as arg0 to the inherited call, with an operation name and the
 * saved service url. Its callback pull-parses the reply and reports through the Message: what 0 on
 * success, what 3 when the service returns an rc other than 0000, or what 21 on a transport or
 * parsing failure.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.GetTaskdInfo;
import com.veltania.barandroid.model.GetWLMTaskdInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 撤回移库
 * 
 */
public class GetWLMTaskdInfoServer extends BaseServer {

	/**
	 * 根据任务号、订单号或发货号获取撤回移库任务
	 * @param context
	 * @param handle
	 * @param taskcode
	 * @param ordercode
	 * @param sendcode
	 */
	public void GetWLMTaskdInfoByCode(final Context context,
			final Handler handle, String taskcode,
			String ordercode,String sendcode) {
		
		// rawParams holds a single entry, arg0, whose value is the whole request XML string handed
		// to call below.
		Map<String, Object> rawParams = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
		// Every value from login settings or the caller goes through escapeXml, so characters such
		// as & or < in a code or password cannot break the element structure. Null codes are
		// swapped for empty strings first, so an absent code gives an empty element such as
		// <ordercode></ordercode>.
		argStr.append("<rt><tid>").append("20140318155513001").append("</tid>")
				// 用户名
				.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context)))
				.append("</uname>")
				// 密码
				.append("<pwd>")
				.append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append(
						"</pwd>").append("<cid>")
				// 业务方编码
				.append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
				.append("<taskcode>").append(
						escapeXml(taskcode==null ?"":taskcode)).append(
						"</taskcode>").append("<ordercode>").append(
						escapeXml(ordercode==null ?"":ordercode)).append("</ordercode>")
				.append("<sendcode>").append(escapeXml(sendcode==null ?"":sendcode)).append("</sendcode>")
				.append("</rt>");
		// The non-greedy regex used for the log line replaces only the password text, so
		// <pwd>abc</pwd> prints as <pwd>***</pwd>; the string stored in rawParams keeps the real
		// value.
		rawParams.put("arg0", argStr.toString());
		// 日志中不输出密码
		System.out.println("获取撤回移库商品任务号的请求XML为："+argStr.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The service url is read from the shared preference key url on every call, so a changed
		// setting takes effect on the next request.
		call(handle, rawParams, "http://warehouse.cxf.example/","getChykTaskByCode",LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {

			@Override
			public Message callback(Message message, Object result) {

				// 如果请求成功，则解析返回的响应值，并填充要返回的数据中
				Message messageres = new CallBackForServer().callback(message, result);
				
				// Declared outside the try so the finally block can close the stream whether
				// parsing finishes or throws.
				ByteArrayInputStream is = null;
				
				// 解析节点
				GetWLMTaskdInfo getItem = null;
				// Stays null until the parser reports START_DOCUMENT, its first event, so a reply
				// with rc 0000 and no task elements still returns an empty list rather than null.
				List<GetWLMTaskdInfo> getlist = null;
				// 返回码和返回信息
				String rc = "0", rm = null;
				String tagName;
				// rc starts as "0", not "0000", so a reply without an rc element ends as a what 3
				// error instead of a success.
				try {
					System.out.println("获取撤回移库商品任务号的响应XML为："+result.toString());
					// A non-zero what from the base callback marks a failed request; it is
					// rewritten to 21 with the ServerError string, and parsing is skipped.
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj =context.getResources().getString(R.string.ServerError);
						return message;
					}

					is = new ByteArrayInputStream(result.toString().getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");// 为Pull解释器设置要解析的XML数据
					int eventType = parser.getEventType();// 取得事件类型
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							getlist = new ArrayList<GetWLMTaskdInfo>();
							break;
						case XmlPullParser.START_TAG:// 如果是标签开始，则说明需要实例化对象
							tagName = parser.getName();
							
							// 以下真正是赋值的过程。
							if ("rc".equals(tagName)) {
								// nextText moves the parser to the element's end tag, so after the
								// break the loop continues with the following element.
								rc = parser.nextText();
								break;
							} else if ("rm".equals(tagName)) {
								rm = parser.nextText();
								break;
							}
							// Task fields are read only after rc has already been parsed as 0000,
							// so rc must come before the task elements in the reply, or every task
							// is skipped.
							if ("0000".equals(rc)) {

								if ("task".equals(tagName)) {// 如果rc是0000才执行
									// A new item is started at each <task> tag and filled by its
									// name, refercode, status and sendcode children. It is added
									// to the list only at the matching </task> end tag.
									getItem = new GetWLMTaskdInfo();
									break;
								}
								if (getItem != null) {
									if ("name".equals(tagName)) {
										getItem.setName(parser.nextText());
										System.out.println("结果中任务单号"+getItem.getName());
										break;
									}
									if ("refercode".equals(tagName)) {
										getItem.setRefercode(parser
												.nextText());
										break;
									}
									if ("status".equals(tagName)) {
										getItem.setStatus(parser
												.nextText());
										break;
									}
									if ("sendcode".equals(tagName)) {
										getItem.setSendcode(parser
												.nextText());
										break;
									}
								}

							}
							break;
						case XmlPullParser.END_TAG:// 结束元素事件
							tagName = parser.getName();
							// The null checks prevent a </task> with no started item from adding
							// null to the list.
							if ("task".equals(tagName) && getItem != null
									&& getlist != null) {

								getlist.add(getItem);
							}
							break;
						default:
							break;
						}
						eventType = parser.next();// 继续产生其他的事件
					}

					// For example, rc 0000 gives what 0 with the list in obj, while rc 1001 gives
					// what 3, arg1 1001 from Tools.parseInt, and rm as the message text in obj.
					if ("0000".equals(rc)) {
						messageres.what = 0;
						messageres.obj = getlist;
					} else {
						messageres.what = 3;
						messageres.arg1 = Tools.parseInt(rc,context);
						messageres.obj = rm;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure inside the try, including malformed XML, becomes what 21 with
					// the parsingError string, and items gathered so far are discarded.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
					return message;
				} finally {

					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return message;
			}

		});
	}
	
	/**
	 * 获取撤回移库商品详情
	 * 
	 * @param context
	 * @param handle
	 * @param name
	 *            任务信息编码
	 */
	public void GetWLMTaskdInfo(final Context context,
			final Handler handle, String name) {
		
		// Uses the same request envelope as the task lookup, but identifies the task only by its
		// name element, which is not replaced with an empty string when null.
		Map<String, Object> rawParams = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
		argStr.append("<rt><tid>").append("20140318155513001").append("</tid>")
				// 用户名
				.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context)))
				.append("</uname>")
				// 密码
				.append("<pwd>")
				.append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append(
						"</pwd>").append("<cid>")
				// 业务方编码
				.append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
				.append("<name>").append(
						escapeXml(name)).append(
						"</name>")
				.append("</rt>");
		rawParams.put("arg0", argStr.toString());
		// 日志中不输出密码
		System.out.println("获取撤回移库商品详情的请求XML为："+argStr.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// Operation getChykTaskdInfo; the callback follows the same parse-and-report pattern as
		// the lookup, but builds GetTaskdInfo items.
		call(handle, rawParams, "http://warehouse.cxf.example/","getChykTaskdInfo",LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {

			@Override
			public Message callback(Message message, Object result) {

				// 如果请求成功，则解析返回的响应值，并填充要返回的数据中
				Message messageres = new CallBackForServer().callback(message, result);
				
				ByteArrayInputStream is = null;
				
                // 解析节点
				GetTaskdInfo getItem = null;
				// Created at START_DOCUMENT, so a successful reply with no taskd elements yields
				// an empty list.
				List<GetTaskdInfo> getlist = null;
				// 返回码和返回信息
				String rc = "0", rm = null;
				String tagName;
				try {
					System.out.println("获取撤回移库商品列表的响应XML为："+result.toString());
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj =context.getResources().getString(R.string.ServerError);
						return message;
					}

					is = new ByteArrayInputStream(result.toString().getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");// 为Pull解释器设置要解析的XML数据
					int eventType = parser.getEventType();// 取得事件类型
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							getlist = new ArrayList<GetTaskdInfo>();
							break;
						case XmlPullParser.START_TAG:// 如果是标签开始，则说明需要实例化对象
							tagName = parser.getName();
							// 以下真正是赋值的过程。
							if ("rc".equals(tagName)) {
								rc = parser.nextText();
								break;
							} else if ("rm".equals(tagName)) {
								rm = parser.nextText();
								break;
							}
							// As in the lookup, item fields are read only once rc 0000 has already
							// been parsed earlier in the reply.
							if ("0000".equals(rc)) {

								// Each <taskd> element becomes one GetTaskdInfo and is added at
								// its </taskd> end tag.
								if ("taskd".equals(tagName)) {// 如果rc是0000才执行
									getItem = new GetTaskdInfo();
									break;
								}
								if (getItem != null) {
									if ("outerid".equals(tagName)) {
										getItem.setOuterid(parser.nextText());
										break;
									}
									if ("shortname".equals(tagName)) {
										getItem.setShortname(parser
												.nextText());
										break;
									}
									if ("cbarcode".equals(tagName)) {
										getItem.setCbarcode(parser
												.nextText());
										break;
									}
									if ("amount".equals(tagName)) {
										getItem.setAmount(parser
												.nextText());
										break;
									}
									if ("doneamount".equals(tagName)) {
										getItem.setDoneamount(parser
												.nextText());
										break;
									}
									if ("wbarcode".equals(tagName)) {
										getItem.setWbarcode(parser
												.nextText());
										break;
									}
									if ("goodsid".equals(tagName)) {
										getItem.setGoodsid(parser
												.nextText());
										break;
									}
									if ("taskdid".equals(tagName)) {
										getItem.setTaskdid(parser
												.nextText());
										break;
									}
									if ("amounttxj".equals(tagName)) {
										getItem.setAmounttxj(parser
												.nextText());
										break;
									}
									// industryattr1, industryattr2 and industryattr3 are stored as
									// article number, size and color, and industrystatus is stored
									// as status.
									if ("industryattr1".equals(tagName)) {
										getItem.setArticleNumber(parser
												.nextText());
										break;
									}
									if ("industryattr2".equals(tagName)) {
										getItem.setSize(parser
												.nextText());
										break;
									}
									if ("industryattr3".equals(tagName)) {
										getItem.setColor(parser
												.nextText());
										break;
									}
									if ("industrystatus".equals(tagName)) {
										getItem.setStatus(parser
												.nextText());
                                        break;
                                    }
								}

							}
							break;
						case XmlPullParser.END_TAG:// 结束元素事件
							tagName = parser.getName();
							if ("taskd".equals(tagName) && getItem != null
									&& getlist != null) {

								getlist.add(getItem);
							}
							break;
						default:
							break;
						}
						eventType = parser.next();// 继续产生其他的事件
					}

					// On success obj carries the parsed list; otherwise arg1 holds the numeric rc
					// and obj holds rm.
					if ("0000".equals(rc)) {
						messageres.what = 0;
						messageres.obj = getlist;
					} else {
						messageres.what = 3;
						messageres.arg1 = Tools.parseInt(rc,context);
						messageres.obj = rm;
					}

				} catch (Exception e) {
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
					
					return message;
				} finally {

					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return message;
			}

		});
	}
	
	/**
	 * Confirms one task line, identified by taskdid and whitemid, through operation ChykTaskd.
	 * Neither argument is replaced when null before escaping.
	 */
	public void chykTaskd(final Context context,
			final Handler handle, String taskdid,String whitemid) {
		
		Map<String, Object> rawParams = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
		argStr.append("<rt><tid>").append("20140318155513001").append("</tid>")
				// 用户名
				.append("<uname>").append(escapeXml(LoginSetInfoUtil.getName(context)))
				.append("</uname>")
				// 密码
				.append("<pwd>")
				.append(escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"))).append(
						"</pwd>").append("<cid>")
				// 业务方编码
				.append(escapeXml(LoginSetInfoUtil.getCid(context))).append("</cid>")
				.append("<taskdid>").append(
						escapeXml(taskdid)).append(
						"</taskdid>")
				.append("<whitemid>").append(escapeXml(whitemid)).append("</whitemid>")
				.append("</rt>");
		rawParams.put("arg0", argStr.toString());
		// 日志中不输出密码
		System.out.println("移库完成请求参数xml为："+argStr.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		call(handle, rawParams, "http://warehouse.cxf.example/","ChykTaskd",LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {

			@Override
			public Message callback(Message message, Object result) {

				// 如果请求成功，则解析返回的响应值，并填充要返回的数据中
				Message messageres = new CallBackForServer().callback(message, result);
				
				ByteArrayInputStream is = null;
				
                
				// 返回码和返回信息
				String rc = "0", rm = null;
				String tagName;
				try {
					System.out.println("移库完成请求的响应XML为："+result.toString());
					// As in the other calls, a failed request becomes what 21 with the ServerError
					// string before any parsing.
					if (messageres.what != 0) {
						messageres.what = 21;
						messageres.obj =context.getResources().getString(R.string.ServerError);
						return message;
					}

					is = new ByteArrayInputStream(result.toString().getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");// 为Pull解释器设置要解析的XML数据
					int eventType = parser.getEventType();// 取得事件类型
					// Only rc and rm are taken from this reply; every other element is passed
					// over.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:// 如果是标签开始，则说明需要实例化对象
							tagName = parser.getName();
							// 以下真正是赋值的过程。
							if ("rc".equals(tagName)) {
								rc = parser.nextText();
								break;
							} else if ("rm".equals(tagName)) {
								rm = parser.nextText();
								break;
							}
							if ("0000".equals(rc)) {

							}
							break;
						case XmlPullParser.END_TAG:// 结束元素事件
							tagName = parser.getName();
							if ("taskd".equals(tagName)) {

							}
							break;
						default:
							break;
						}
						eventType = parser.next();// 继续产生其他的事件
					}

					// Success sets only what 0 and carries no data. A failure reports the numeric
					// rc in arg1 and rm in obj, so callers tell the outcomes apart by what.
					if ("0000".equals(rc)) {
						messageres.what = 0;
					} else {
						messageres.what = 3;
						messageres.arg1 = Tools.parseInt(rc,context);
						messageres.obj = rm;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Parsing failures are reported as what 21 with the parsingError string, the
					// same as in the two lookups.
					messageres.what = 21;
					messageres.obj = context.getResources().getString(R.string.parsingError);
					
					return message;
				} finally {

					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return message;
			}

		});
	}

	/**
	 * Replaces the five XML special characters with entities, so A&B<1> becomes A&amp;B&lt;1&gt;.
	 * All other characters, including non-ASCII text, are copied unchanged, and a null input
	 * returns null rather than an empty string.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Sized to the input length as a starting capacity; each entity adds characters, and the
		// builder grows as needed.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
