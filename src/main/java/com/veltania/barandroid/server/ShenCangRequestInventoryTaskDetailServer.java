/*
 * Sends an XML request with the stored login, cid, a task name and a barcode, and parses the reply
 * into Taskdetail items for the Handler. The pull-parser callback reads rc, rm and four task-level
 * values (taskid, taskname, Ismutligoods, Ismultiattr) wherever they appear. Once rc reads "0000",
 * it fills one Taskdetail per taskdetail element. At each taskdetail end tag it copies the
 * task-level values onto the item, sets an empty done amount to "0" and adds the item to the list.
 * The result is what 0 with the list, what 3 with the rm text and the numeric rc in arg1 (from
 * parseInt), or what 21 with the parsingError string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Taskdetail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取盘点任务的任务明细
 *
 */
public class ShenCangRequestInventoryTaskDetailServer extends BaseServer {

	/**
	 * Nothing is returned; the parsed Message reaches the handler through the callback passed to
	 * call.
	 */
	public void ShenCangRequestInventoryTaskDetail(final Context context,
			Handler handler, String taskname, String barcode) {
		Map<String, Object> params = new HashMap<String, Object>();// 用于存放发送SOAP请求的参数

		StringBuilder builder = new StringBuilder(
				"<rt><tid>123456789</tid>"); // 创建需要发送的Body，不含xml版本信息
		// Name, password, task name and barcode are HTML-escaped after String.valueOf, so a null
		// value is sent as the text null. The cid is appended as it is.
		builder.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))))
				.append("</uname>").append("<pwd>")
				.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))))
				.append("</pwd>").append("<cid>")
				.append(LoginSetInfoUtil.getCid(context)).append("</cid>").append("<taskname>")
				.append(TextUtils.htmlEncode(String.valueOf(taskname))).append("</taskname>").append("<barcode>")
				.append(TextUtils.htmlEncode(String.valueOf(barcode))).append("</barcode>").append("</rt>");
		// 日志中隐藏密码
		System.out.println("获取盘点任务明细的请求参数为："
				+ builder.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// Only the printed copy masks the password; the request itself carries it in full.
		params.put("arg0", builder.toString());
		call(handler, params, "http://warehouse.cxf.kcb.com/", "requestInventoryTaskDetail",
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {

					@SuppressWarnings("unchecked")
					public Message callback(Message message, Object result) {
						// 解析返回的数据
						Message messageres = super.callback(message, result);
						ByteArrayInputStream in = null;
						// The task-level strings start empty, so items get "" when the reply lacks
						// those tags. res starts as "0", so a reply without rc is never treated as
						// success.
						String res = "0", resultMessage = null, taskidString = "", tasknameString = "", ismutligoodsString=  "", ismultiattrString =  "";
						Taskdetail taskdetail = null;
						List<Taskdetail> taskdetailList = null;
						try {
							System.out.println("获取盘点任务明细的响应参数为：" + result.toString());
							// Any value other than 0 left by the base callback skips parsing and
							// ends as what 3, with obj still null.
							if (messageres.what == 0) {
								in = new ByteArrayInputStream(result.toString()
										.getBytes());
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(in, "UTF-8");
								int type = parser.getEventType();
								while (type != XmlPullParser.END_DOCUMENT) {
									switch (type) {
									case XmlPullParser.START_DOCUMENT:
										// Creating the list at the start of the document means a
										// successful reply with no taskdetail elements gives an
										// empty list, not null.
										taskdetailList = new ArrayList<Taskdetail>();
										break;
									case XmlPullParser.START_TAG:
										String name = parser.getName();
										if ("rc".equals(name)) { // 解析返回值
											res = parser.nextText();
										} else if ("rm".equals(name)) { // 解析返回值
											resultMessage = parser.nextText();
										} else if ("taskid".equals(name)) {
											taskidString = parser.nextText();
										} else if ("taskname".equals(name)) {
											tasknameString = parser.nextText();
										} else if ("Ismutligoods".equals(name)) {
											ismutligoodsString = parser.nextText();
										} else if ("Ismultiattr".equals(name)) {
											ismultiattrString = parser.nextText();
										} else if ("0000".equals(res)) {
											if ("taskdetail".equals(name)) {
												// Each taskdetail start tag opens a new item, and
												// the field tags that follow write into the item
												// opened last.
												taskdetail = new Taskdetail();
											} else if (null != taskdetail) {

												if ("taskdid".equals(name)) {
													taskdetail.setTaskdid(parser.nextText());
												} else if ("ispdadd".equals(name)) {
													taskdetail.setIspdadd(parser.nextText());
												} else if ("goodsid".equals(name)) {
													taskdetail.setGoodsid(parser.nextText());
												} else if ("outerid".equals(name)) {
													taskdetail.setOuterid(parser.nextText());
												}else if ("doneamount".equals(name)) {
													taskdetail.setDoneamount(parser.nextText());
												} else if ("clientname".equals(name)) {
													taskdetail.setClientname(parser.nextText());
												} else if ("clientid".equals(name)) {
													taskdetail.setClientid(parser.nextText());
												} else if ("cbarcode".equals(name)) {
													taskdetail.setCbarcode(parser.nextText());
												}else if ("propname".equals(name)) {
													taskdetail.setPropname(parser.nextText());
												}  else if ("goodsname".equals(name)) {
													taskdetail.setGoodsname(parser.nextText());
												}  else if ("whitemid".equals(name)) {
													taskdetail.setWhitemid(parser.nextText());
												}   else if ("barcode".equals(name)) {
													taskdetail.setBarcode(parser.nextText());
												}  else if ("amount".equals(name)) {
													taskdetail.setAmount(parser.nextText());
												} else if ("carry".equals(name)) {
													// An empty carry or the literal text "null" becomes
													// 0. For example, "5" gives 5 and "" gives 0, while
													// "2.5" throws NumberFormatException and ends the
													// parse with what 21.
													String carrystring = parser.nextText();
													if(TextUtils.isEmpty(carrystring)||carrystring.equals("null")){
														carrystring = "0";
													}
													Integer carry = Integer.valueOf(carrystring);
													taskdetail.setCarry(carry);
												} else if ("unit".equals(name)) {
													taskdetail.setUnit(parser.nextText());
												} else if ("stockinfoid".equals(name)) {
													taskdetail.setStockinfoid(parser.nextText());
												}else if ("stockstatus".equals(name)) {
													taskdetail.setStockstatus(parser.nextText());
												}else if ("attr1".equals(name)) {
													taskdetail.setAttr1(parser.nextText());
												} else if ("attr2".equals(name)) {
													taskdetail.setAttr2(parser.nextText());
												}else if ("attr3".equals(name)) {
													taskdetail.setAttr3(parser.nextText());
												}else if ("attr4".equals(name)) {
													taskdetail.setAttr4(parser.nextText());
												}else if ("attr5".equals(name)) {
													taskdetail.setAttr5(parser.nextText());
												} else if ("attr6".equals(name)) {
													taskdetail.setAttr6(parser.nextText());
												}else if ("attr7".equals(name)) {
													taskdetail.setAttr7(parser.nextText());
												}else if ("attr8".equals(name)) {
													taskdetail.setAttr8(parser.nextText());
												}else if ("param1".equals(name)) {
													taskdetail.setParam1(parser.nextText());
												}else if ("param2".equals(name)) {
													taskdetail.setParam2(parser.nextText());
												}else if ("param3".equals(name)) {
													taskdetail.setParam3(parser.nextText());
												}else if ("param4".equals(name)) {
													taskdetail.setParam4(parser.nextText());
												}else if ("param5".equals(name)) {
													taskdetail.setParam5(parser.nextText());
												}else if ("param6".equals(name)) {
													taskdetail.setParam6(parser.nextText());
												}else if ("param7".equals(name)) {
													taskdetail.setParam7(parser.nextText());
												}else if ("param8".equals(name)) {
													taskdetail.setParam8(parser.nextText());
												} else if ("produceddate".equals(name)) {
													String produceddate = parser.nextText();
													taskdetail.setProduceddate(produceddate);
												} else if ("expirationdate".equals(name)) {
													String expirationdate = parser.nextText();
													taskdetail.setExpirationdate(expirationdate);
												} else if ("indate".equals(name)) {
													String indate = parser.nextText();
													taskdetail.setIndate(indate);
												} else if ("mfgautovalue".equals(name)) {
													// The autovalue and expression tags for mfg, exp and
													// ewd go to the value and expression setters of the
													// produced date, expiration date and in-date.
													taskdetail.setProduceddateValue(parser.nextText());
												} else if ("mfgexpression".equals(name)) {
													taskdetail.setProduceddateExpression(parser.nextText());
												} else if ("expautovalue".equals(name)) {
													taskdetail.setExpirationdateValue(parser.nextText());
												} else if ("expexpression".equals(name)) {
													taskdetail.setExpirationdateExpression(parser.nextText());
												} else if ("ewdautovalue".equals(name)) {
													taskdetail.setIndateValue(parser.nextText());
												} else if ("ewdexpression".equals(name)) {
													taskdetail.setIndateExpression(parser.nextText());
												}
											}
										}
										break;
									// nextText already consumed the end tags of field elements, so
									// this branch sees the taskdetail end tag, where the item is
									// completed.
									case XmlPullParser.END_TAG:
										if (("taskdetail").equals(parser
												.getName())) {
											if (null != taskdetail
													&& null != taskdetailList){
												// An item without a doneamount element, or with an
												// empty one, gets "0".
												if(TextUtils.isEmpty(taskdetail.getDoneamount())){
													taskdetail.setDoneamount("0");
												}
												// The task-level values are copied when the item
												// closes. A taskid or flag that appears later in the
												// reply reaches only items that close after it.
												taskdetail.setTaskid(taskidString);
												taskdetail.setTaskname(tasknameString);
												taskdetail.setIsMutliGoods(ismutligoodsString);
												taskdetail.setIsMultiAttr(ismultiattrString);
												taskdetailList.add(taskdetail);
											}
										}
										break;
									}
									type = parser.next();
								}
								if ("0000".equals(res)) {
									messageres.what = 0;
									messageres.obj = taskdetailList;
								} else {
									messageres.what = 3;
									// For example, an rc of " 1002 " is trimmed and stored as
									// 1002, and a non-numeric rc gives 0.
									messageres.arg1 = ShenCangRequestInventoryTaskDetailServer.this.parseInt(res.trim());
									messageres.obj = resultMessage;
								}
							} else {
								messageres.what = 3;
								messageres.obj = resultMessage;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse failures, a null result, or an unparsable carry value all end
							// here with the parsingError text.
							messageres.what = 21;
							messageres.obj = context.getResources().getString(
									R.string.parsingError);
						} finally {
							if (null != in) {
								try {
									in.close();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
						return messageres;
					}

				});
	}
	
	/**
	 * Returns the decimal value of str, or 0 with a printed line when it cannot be parsed; a null
	 * str also throws NumberFormatException inside Integer.parseInt and so gives 0.
	 */
	private int parseInt(String str){
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			System.out.println("ShenCangInventoryTaskBarcodeDetailActivity类型转换错误   "+str);
		}
		return i;
	}
}
