/*
 * Looks up goods by a scanned barcode for a stock-count task. findgoods builds an XML request from
 * the stored login name, password and cid and passes it to BaseServer.call for the
 * requestGoodsnamebyCbarcode operation at the URL kept in shared preferences. The callback parses
 * the XML reply, reads its rc code and rm text, and turns each element under goodsinfos into a
 * SoapObject of named properties. setDatas then converts that list into Taskdetail rows through
 * parseData, and the outcome is carried in the callback's returned Message with what set to 19, 3
 * or 21.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Taskdetail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 盘点任务根据条码查询商品接口
 *
 */
public class RequestGoodsNamebyCbarcodeServer extends BaseServer {

	/**
	 * findgoods itself returns nothing; the only result is the Message that the callback below
	 * returns.
	 */
	public void findgoods(final Context context, Handler handle,
						  final String cbarcode) {
		// The callback reads this copy to stamp every parsed record with the barcode that was
		// scanned.
		final String mLcbarcode=cbarcode;
		Log.i("RequestGoodsNamebyCbarcodeServer", "进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		String argStr = new String("<rt><tid>20140318155513001</tid><uname>");
		// The name and password go through htmlEncode so characters such as < or & cannot break
		// the XML. cid and cbarcode are appended as they are, so they must already be XML-safe.
		argStr += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context))) + "</uname><pwd>"
				+ TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))
				+ "</pwd><cid>" + LoginSetInfoUtil.getCid(context)
				+ "</cid><cbarcode>" + cbarcode + "</cbarcode></rt>";

		// 日志中隐藏密码
		System.out.println("盘点新增商查询品请求XML为："
				+ argStr.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));

		// The whole XML document is sent as one string in the single parameter arg0.
		params.put("arg0", argStr);
		call(handle, params, "http://warehouse.cxf.kcb.com/",
				"requestGoodsnamebyCbarcode", LoginSetInfoUtil.getSharedP(
						context, "url"),
				new CallBackForServer() {

					@Override
					public Message callback(Message message, Object result) {
						// The base callback runs first. Any what other than 0 from it is reported
						// as 21 with the ServerError text, and the reply is not parsed.
						Message messageres = new CallBackForServer().callback(message, result);
						InputStream inStream = null;
						String resultMessage = null;
						try {
							if (messageres.what != 0) {
								messageres.what = 21;
								messageres.obj = context.getResources()
										.getString(R.string.ServerError);
								return messageres;
							}

							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							String str = result.toString();

							System.out
									.println("查询新增盘点商品返回RequestGoodsNamebyCbarcodeServer"
											+ str);

							// The reply text is turned back into UTF-8 bytes for DocumentBuilder;
							// the finally block closes this stream.
							inStream = new ByteArrayInputStream(
									str.getBytes("UTF-8"));

							Document doc = builder.parse(inStream);
							Element root = doc.getDocumentElement();
							NodeList properties = root.getChildNodes();
							// res starts at 0, so a reply with no rc element takes the success
							// branch.
							int res = 0;
							NodeList instockdetailsProperties = null;
							// Only the direct children of the root are scanned. For example,
							// <rt><rc>0</rc><rm>ok</rm><goodsinfos>…</goodsinfos></rt> gives res 0
							// and keeps the goodsinfos children for the loop below. An rc that is
							// not a number makes parseInt throw, which ends in parsingError.
							for (int j = 0; j < properties.getLength(); j++) {
								Node property = properties.item(j);
								String nodeName = property.getNodeName();
								if (nodeName.equals("rc")) {
									res = Integer.parseInt(property
											.getFirstChild().getNodeValue());
								} else if (nodeName.equals("rm")) {
									resultMessage = property.getFirstChild()
											.getNodeValue();
									System.out
											.println("RequestGoodsnamebyCbarcodeServer"
													+ resultMessage);
								} else if (nodeName.equals("goodsinfos")) {
									instockdetailsProperties = property
											.getChildNodes();
								}
							}

							// rc 0 leads to what 19 with the goods list. Any other rc leads to
							// what 3 with the rm text.
							if (res == 0) {
								boolean data_null= false;
								messageres.what = 19;
								List<SoapObject> objList = new ArrayList<SoapObject>();
								for (int j = 0; j < instockdetailsProperties
										.getLength(); j++) {

									// This skips the whitespace text nodes that sit between the
									// goods elements.
									if (instockdetailsProperties.item(j).getNodeType() != Node.ELEMENT_NODE) {
										continue;
									}
									Element personElement = (Element) instockdetailsProperties
											.item(j);

									NodeList childNodes = personElement
											.getChildNodes();
									SoapObject obj = new SoapObject();
									for (int i = 0; i < childNodes.getLength(); i++) {
										Node property = childNodes.item(i);
										String nodeName = property.getNodeName();
										// Only child elements that contain text are copied, and
										// unknown tags are ignored. pres is stored under the key
										// propname because parseData reads that key.
										if (nodeName.equals("clientname")
												&& property.hasChildNodes())

											obj.addProperty(
													"clientname",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("goodsid")
												&& property.hasChildNodes())
											obj.addProperty(
													"goodsid",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("outerid")
												&& property.hasChildNodes())
											obj.addProperty(
													"outerid",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("pres")
												&& property.hasChildNodes())
											obj.addProperty(
													"propname",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("goodsname")
												&& property.hasChildNodes())
											obj.addProperty(
													"goodsname",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("unit")
												&& property.hasChildNodes())
											obj.addProperty(
													"unit",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("param1")
												&& property.hasChildNodes())
											obj.addProperty(
													"param1",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("param2")
												&& property.hasChildNodes())
											obj.addProperty(
													"param2",
													property.getFirstChild()
															.getNodeValue());
										else if (nodeName.equals("param3")
												&& property.hasChildNodes())
											obj.addProperty(
													"param3",
													property.getFirstChild()
															.getNodeValue());

										else if (nodeName.equals("param4")
												&& property.hasChildNodes())
											obj.addProperty(
													"param4",
													property.getFirstChild()
															.getNodeValue());

										else if (nodeName.equals("clientid")
												&& property.hasChildNodes())
											obj.addProperty(
													"clientid",
													property.getFirstChild()
															.getNodeValue());
										// The record gets amount "0" and the scanned barcode,
										// which parseData later reads as the row's amount and
										// cbarcode.
										obj.addProperty("amount","0");
										obj.addProperty("cbarcode",mLcbarcode);
									}
									objList.add(obj);
								}
								if(data_null)
								{
									messageres.obj = resultMessage;
								}
								else
								{
									messageres.obj = (setDatas(objList));
								}


							} else {
								messageres.what = 3;
								messageres.obj = resultMessage;
							}

							return messageres;

						} catch (Exception e) {
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources().getString(
									R.string.parsingError);
							return messageres;
						} finally {

							// The stream is closed on every path, including the early returns
							// inside try.
							try {
								if (inStream != null) {
									inStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();

							}
						}

					}
				});
	}

	/**
	 * 任务列表商品信息填充
	 */
	public ArrayList<Taskdetail> setDatas(Object msg) {
		ArrayList<Taskdetail> taskdetail = new ArrayList<Taskdetail>();
		Taskdetail in;
		// A null argument gives null back rather than an empty list.
		if (msg == null) {
			taskdetail = null;
		} else {
			taskdetail = new ArrayList<Taskdetail>();
			// msg must be a List of SoapObject, as findgoods passes; any other type throws
			// ClassCastException here.
			List<SoapObject> objList = (List) msg;
			for (int i = 0; i < objList.size(); i++) {
				in = parseData(objList.get(i));
				// Each row is flagged with ispdadd "1", marked unfinished and given an empty done
				// amount.
				in.setIspdadd("1");
				in.setFinish(false);
				in.setDoneamount("");
				taskdetail.add(in);
			}
		}
		return taskdetail;
	}

	/**
	 * A missing key yields "" (and a log line), so parseData never receives null from here.
	 */
	private String getSoapObjectValue(SoapObject soapObject, String key) {
		String s = "";
		if (soapObject.hasProperty(key)) {
			s = soapObject.getPropertyAsString(key);
		} else {
			System.out.println("没有" + key);
		}
		return s;
	}

	/**
	 * Keys that findgoods never sets, such as taskid, taskname, param5 to param8 and stockinfoid,
	 * come out as "".
	 */
	public Taskdetail parseData(SoapObject obj) {
		Taskdetail ins;
		ins = new Taskdetail();
		ins.setTaskid(getSoapObjectValue(obj, "taskid"));
		ins.setTaskname(getSoapObjectValue(obj, "taskname"));
		ins.setTaskdid(getSoapObjectValue(obj, "taskdid"));
		ins.setGoodsid(getSoapObjectValue(obj, "goodsid"));
		ins.setOuterid(getSoapObjectValue(obj, "outerid"));
		ins.setCbarcode(getSoapObjectValue(obj, "cbarcode"));

		ins.setPropname(getSoapObjectValue(obj, "propname"));

		ins.setAttr1(getSoapObjectValue(obj, "param1"));
		ins.setAttr2(getSoapObjectValue(obj, "param2"));
		ins.setAttr3(getSoapObjectValue(obj, "param3"));
		ins.setAttr4(getSoapObjectValue(obj, "param4"));
		ins.setAttr5(getSoapObjectValue(obj, "param5"));
		ins.setAttr6(getSoapObjectValue(obj, "param6"));
		ins.setAttr7(getSoapObjectValue(obj, "param7"));
		ins.setAttr8(getSoapObjectValue(obj, "param8"));

		ins.setGoodsname(getSoapObjectValue(obj, "goodsname"));
		ins.setClientname(getSoapObjectValue(obj, "clientname"));
		ins.setStockinfoid(getSoapObjectValue(obj, "stockinfoid"));
		ins.setClientid(getSoapObjectValue(obj, "clientid"));

		// A literal "null" string becomes "0". A missing key yields "", which does not equal
		// "null" and so is stored as "". The "0" set in findgoods is passed through as "0".
		if (getSoapObjectValue(obj, "amount").equals("null")
				|| getSoapObjectValue(obj, "amount") == null) {
			ins.setAmount("0");
		} else {
			ins.setAmount(getSoapObjectValue(obj, "amount"));
		}
		// The unit is always set to "J"; the unit property copied from the reply is not read here.
		ins.setUnit("J");
		ins.setStockstatus(getSoapObjectValue(obj, "stockstatus"));

		return ins;
	}

}
