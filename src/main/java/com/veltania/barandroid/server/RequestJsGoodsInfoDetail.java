/*
 * Builds an XML request holding the stored login name, password and client id plus a from-code and
 * a goods barcode, sends it through the inherited call method, and turns the XML reply into a
 * Message. The callback first lets a default CallBackForServer set message.what. Only when that is
 * 0 does it pull-parse the reply, filling one CountGoodsInfo from the detail tags once rc reads
 * 0000. The outcome is coded in what: 0 with the goods object, 3 with the server's rm text, or 21
 * with a localized error string. The callback writes resultMessage, info and in, which are
 * instance fields, so their values persist across requests made on the same object.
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

public class RequestJsGoodsInfoDetail extends BaseServer {
	/**
	 * Holds the rm text of the last parsed reply and is sent as message.obj when rc is not 0000.
	 */
	private String resultMessage = "";
	/**
	 * Created when an instockdetail tag starts. If the reply has no such tag, a 0000 reply yields
	 * a Message whose obj is null.
	 */
	private CountGoodsInfo info;
	/**
	 * Stream over the reply bytes, kept as a field so the finally block can close it.
	 */
	private ByteArrayInputStream in = null;

	/**
	 * 根据商品条码获取商品信息
	 * 
	 * @param cbarcode  商品条码
	 */
	public void requestInfoDetail(final Context context, Handler handler,
			String fromcode, String cbarcode) {
		// The whole request XML travels as one string parameter named arg0.
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
		// tid is a fixed value sent unchanged with every request.
		argStr.append("<rt>").append("<tid>20140318155513001</tid>");
		// htmlEncode escapes characters such as < and & so the name and password cannot break the
		// XML. String.valueOf turns a null setting into the text "null".
		argStr.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))))
				.append("</uname>");
		argStr.append("<pwd>")
				.append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd"))))
				.append("</pwd>");
		argStr.append("<cid>").append(LoginSetInfoUtil.getCid(context))
				.append("</cid>");
		argStr.append("<fromcode>").append(fromcode).append("</fromcode>");
		argStr.append("<cbarcode>").append(cbarcode).append("</cbarcode>");
		argStr.append("</rt>");
		// the password is masked before the request is logged
		System.out.println("根据商品条码获取待收货商品详情的请求XML为："
				+ argStr.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr.toString());
		// The service URL is read from the stored preference "url" on each request.
		call(handler, params, "http://warehouse.cxf.vendor.example/",
				"requestJsGoodsInfoDetail",
				LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					@Override
					public Message callback(Message message, Object result) {
						// A fresh default CallBackForServer judges the raw result first. Only a
						// what of 0 from it leads to parsing.
						message = new CallBackForServer().callback(message, result);
						try {
							if (message.what == 0) {
								// getBytes uses the platform default charset, which is UTF-8 on
								// Android, matching the encoding given to the parser below.
								String str = result.toString();
								System.out.println("根据商品条码获取待收货商品详情的响应XML为："+ str);
								in = new ByteArrayInputStream(str.getBytes());
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(in, "UTF-8");
								int event = parser.getEventType();
								// res starts as "0", so detail tags are ignored until an rc tag
								// holding 0000 has been read. For example, in
								// <rt><rc>0000</rc><instockdetail><gname>A</gname></instockdetail></rt>
								// gname is stored. If rc came after instockdetail, the detail tags
								// would be skipped, yet the final check would still report
								// success.
								String res = "0";
								while (event != XmlPullParser.END_DOCUMENT) {
									switch (event) {
									case XmlPullParser.START_TAG:
										String tag = parser.getName();
										if ("rc".equals(tag)) {
											// nextText consumes the text and the end tag, so the
											// next parser.next() moves on to the following
											// element.
											res = parser.nextText();
										} else if ("rm".equals(tag)) {
											resultMessage = parser.nextText();
										} else if ("instockdetail".equals(tag)) {
											// A later instockdetail tag replaces this object, so
											// only the last detail block is returned.
											info = new CountGoodsInfo();
										}
										if ("0000".equals(res)&& info != null) {
											if ("clientid".equals(tag)) {
												info.setClientid(parser
														.nextText());
											} else if ("outerid".equals(tag)) {
												info.setOuterid(parser
														.nextText());
											} else if ("pres".equals(tag)) {
												info.setPres(parser.nextText());
											} else if ("cbarcode".equals(tag)) {
												info.setCbarcode(parser
														.nextText());
											} else if ("planamount"
													.equals(tag)) {
												// The planamount tag is stored through
												// setDoneamount.
												info.setDoneamount(parser
														.nextText());
											} else if ("waitamount".equals(tag)) {
												info.setWaitamount(parser
														.nextText());
											} else if ("waittxj".equals(tag)) {
												info.setWaittxj(parser.nextText());
											} else if ("plantxj".equals(tag)) {
												info.setPlantxj(parser.nextText());
											} else if ("param1".equals(tag)) {
												info.setParam1(parser.nextText());
											} else if ("param2".equals(tag)) {
												info.setParam2(parser.nextText());
											} else if ("param3".equals(tag)) {
												info.setParam3(parser.nextText());

											} else if ("param4".equals(tag)) {
												info.setParam4(parser.nextText());
											} else if ("param5".equals(tag)) {
												info.setParam5(parser.nextText());
											} else if ("param6".equals(tag)) {
												info.setParam6(parser.nextText());

											} else if ("param7".equals(tag)) {
												info.setParam7(parser.nextText());
											} else if ("param8".equals(tag)) {
												info.setParam8(parser.nextText());
											} else if ("attribute1"
													.equals(tag)) {
												info.setAttribute1(parser
														.nextText());
											} else if ("attribute2"
													.equals(tag)) {
												info.setAttribute2(parser
														.nextText());
											} else if ("attribute3"
													.equals(tag)) {
												info.setAttribute3(parser
														.nextText());
											} else if ("attribute4"
													.equals(tag)) {
												info.setAttribute4(parser
														.nextText());
											} else if ("attribute5"
													.equals(tag)) {
												info.setAttribute5(parser
														.nextText());
											} else if ("attribute6"
													.equals(tag)) {
												info.setAttribute6(parser
														.nextText());
											} else if ("attribute7"
													.equals(tag)) {
												info.setAttribute7(parser
														.nextText());
											} else if ("attribute8"
													.equals(tag)) {
												info.setAttribute8(parser
														.nextText());
											} else if ("gname".equals(tag)) {
												info.setGname(parser.nextText());
												
											} else if ("goodsid".equals(tag)) {
												info.setGoodsid(parser
														.nextText());
												
											} else if ("stockstatus"
													.equals(tag)) {
												info.setStockstatus(parser
														.nextText());
												
											} else if ("inserial".equals(tag)) {
												info.setInserial(parser
														.nextText());
												
											} else if ("instockid".equals(tag)) {
												info.setInstockid(parser
														.nextText());
												
											} else if ("instockdetailid"
													.equals(tag)) {
												info.setInstockdetailid(parser
														.nextText());
												
											} else if ("instockrule"
													.equals(tag)) {
												info.setInstockrule(parser
														.nextText());
												
											} else if ("recomedwhitem"
													.equals(tag)) {
												info.setRecomedwhitem(parser.nextText());
												
											} else if ("industryattr1"
													.equals(tag)) {
												info.setIndustryattr1(parser
														.nextText());
												
											} else if ("industryattr2"
													.equals(tag)) {
												info.setIndustryattr2(parser
														.nextText());
												
											} else if ("industryattr3"
													.equals(tag)) {
												info.setIndustryattr3(parser
														.nextText());
												
											} else if ("attrtemplateid"
													.equals(tag)) {
												info.setAttrtemplateid(parser
														.nextText());
												
											} else if ("whitemid"
													.equals(tag)) {
												info.setWhitemid(parser
														.nextText());
												
											} else if ("barcode"
													.equals(tag)) {
												info.setBarcode(parser
														.nextText());
												
											} else if ("reducedunit"
													.equals(tag)) {
												info.setReducedunit(parser
														.nextText());
												
											} else if ("jalias"
													.equals(tag)) {
												info.setJalias(parser
														.nextText());
												
											} else if ("xalias"
													.equals(tag)) {
												info.setXalias(parser
														.nextText());
												
											}else if ("talias"
													.equals(tag)) {
												info.setTalias(parser
														.nextText());
												
											}else if ("xamount"
													.equals(tag)) {
												info.setXamount(parser
														.nextText());
												
											}else if ("tamount"
													.equals(tag)) {
												info.setTamount(parser
														.nextText());
												
											}
										}
										// Only START_TAG events are handled. Text, end tags and
										// other events fall through to next().
										break;
									}
									event = parser.next();
								}
								// Success is decided by rc alone. info may still be null here.
								if ("0000".equals(res)) {
									message.what = 0;
									message.obj = info;
								} else {
									message.what = 3;
									// resultMessage stays empty when the reply carries no rm tag.
									message.obj = resultMessage;
								}
							}else {
								// A non-zero result from the default callback becomes code 21 with
								// the generic ServerError string.
								message.what = 21;
								message.obj = context.getResources().getString(
										R.string.ServerError);
							}
						} catch (Exception e) {
							// Any failure while parsing, including a null result making toString
							// throw, becomes code 21 with the parsingError string.
							e.printStackTrace();
							message.what = 21;
							message.obj = context.getResources().getString(
									R.string.parsingError);
						} finally {
							// Runs after success and failure alike, so the byte stream is released
							// either way.
							if (in != null) {
								try {
									in.close();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
						// The same Message object, with its code and payload set above, is handed
						// back to the caller of callback.
						return message;
					}
				});
	}
}
