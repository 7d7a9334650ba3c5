/*
 * Builds XML requests for two warehouse web-service operations, sends each through the inherited
 * call method to the saved server url, and turns the XML reply into the Message returned from the
 * callback. getUnit asks for the units of a goods id and barcode, and converts each child of the
 * Units element into a G_Unit by way of an intermediate SoapObject and parseData.
 * getRecommendedLocation sends a goods id to the RecentStorage operation and returns its result
 * text. Both callbacks start from the base CallBackForServer result, parse only when its what is
 * 0, and set what to 19 (data), 3 (server message) or 21 (error text from resources). The field is
 * holds the stream each callback parses and is closed in that callback's finally block.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.G_Unit;

import java.io.ByteArrayInputStream;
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

public class GetUnit_Server extends BaseServer
{
	/**
	 * Stream over the current reply bytes; both callbacks assign it and close it, so it is
	 * instance state shared between them rather than a local.
	 */
	InputStream is = null;

	/**
	 * Credentials and cid are read from LoginSetInfoUtil on every call. uname and pwd are
	 * HTML-encoded so characters such as < or & cannot break the request XML, while cid, goodsid
	 * and cbarcode are inserted as given. A null name becomes the text "null" through
	 * String.valueOf.
	 */
	public void getUnit(final Context context, String goodsid, String cbarcode, Handler handle)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
        argStr.append("<rt>")
                .append("<tid>20140318155513001</tid>")
                .append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>")
                .append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>")
                .append("<device>0</device>")
                .append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>")
                .append("<goodsid>").append(goodsid).append("</goodsid>")
                .append("<cbarcode>").append(cbarcode).append("</cbarcode>")
                .append("</rt>");
		// the password is masked before the request is logged
		System.out.println("获取单位的请求XML为："
				+ argStr.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The whole request document travels as the single parameter arg0.
		params.put("arg0", argStr.toString());
		// The namespace and the operation name getUnit select the remote method, and the endpoint
		// is the url saved in preferences.
		call(handle, params, "http://warehouse.cxf.kcb.com/", "getUnit",
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer()
				{
					@Override
					public Message callback(Message message, Object result)
					{
						// The base callback sets the initial status; only what 0 leads on to
						// parsing, and any other value is reported as ServerError.
						Message messageres = new CallBackForServer().callback(message, result);
						try
						{
							String resultMessage = null;
							if (messageres.what == 0)
							{
								DocumentBuilderFactory builderfactory = DocumentBuilderFactory
										.newInstance();
								DocumentBuilder builder = builderfactory.newDocumentBuilder();
								String str = result.toString();
								System.out.println("获取单位的响应XML为：" + str);
								is = new ByteArrayInputStream(str.getBytes("UTF-8"));
								Document document = builder.parse(is);
								Element root = document.getDocumentElement();
								// Only direct children of the root are scanned: rc gives the
								// numeric return code, rm the server message and Units the unit
								// elements. A later duplicate of any of these overwrites the
								// earlier one.
								NodeList nodes = root.getChildNodes();
								int res = 0;
								NodeList instockdetailsProperty = null;
								for (int i = 0; i < nodes.getLength(); i++)
								{
									Node node = nodes.item(i);
									String nodeName = node.getNodeName();
									if (nodeName.equals("rc"))
									{
										// Non-numeric rc text makes parseInt throw, and the catch
										// then reports parsingError.
										res = Integer.parseInt(node.getFirstChild().getNodeValue());
									}
									else if (nodeName.equals("rm"))
									{
										resultMessage = node.getFirstChild().getNodeValue();
									}
									else if (nodeName.equals("Units"))
									{
										instockdetailsProperty = node.getChildNodes();
									}
								}

								if (res == 0)
								{
									messageres.what = 19;
									List<SoapObject> objList = new ArrayList<SoapObject>();
									// Whitespace between unit elements shows up as text nodes,
									// which is why non-element nodes are skipped.
									for (int i = 0; i < instockdetailsProperty.getLength(); i++)
									{
										if (instockdetailsProperty.item(i).getNodeType() != Node.ELEMENT_NODE)
										{
											continue;
										}
										Element personElement = (Element) instockdetailsProperty
												.item(i);
										NodeList childNodes = personElement.getChildNodes();
										SoapObject obj = new SoapObject();
										// Each known child copies its text into the SoapObject
										// under the same name, and unknown children and text nodes
										// are ignored. An empty child such as <unitname/> has no
										// first child, so reading it throws and the reply ends as
										// parsingError.
										for (int j = 0; j < childNodes.getLength(); j++)
										{
											Node node_son = childNodes.item(j);
											String nodeName = node_son.getNodeName();
											if (nodeName.equals("unitcode"))
											{
												obj.addProperty("unitcode", node_son.getFirstChild()
														.getNodeValue());
											}
											else if (nodeName.equals("unitamount"))
											{
												obj.addProperty("unitamount", node_son.getFirstChild()
														.getNodeValue());
											}
											else if (nodeName.equals("unitinfos"))
											{
												obj.addProperty("unitinfos", node_son.getFirstChild()
														.getNodeValue());
											}
											else if (nodeName.equals("unitname"))
											{
												obj.addProperty("unitname", node_son.getFirstChild()
														.getNodeValue());
											}
										}
										objList.add(obj);
									}
									// parseData turns each SoapObject into a G_Unit, so a property
									// missing from the reply becomes an empty string. For example,
									// a unit with only unitcode and unitname ends up with empty
									// unitamount and unitinfos.
									ArrayList<G_Unit> unit = new ArrayList<G_Unit>();
									if (objList != null)
									{
										for (SoapObject inss : objList)
										{
											G_Unit in = new G_Unit();
											in = parseData(inss);
											unit.add(in);
										}
										messageres.what = 19;
										messageres.obj = unit;
									}
								}
								else
								{
									// A nonzero rc hands the server's rm text to the receiver
									// instead of a list.
									messageres.what = 3;
									messageres.obj = resultMessage;
								}
							}
							else
							{
								messageres.what = 21;
								messageres.obj = context.getResources()
										.getString(R.string.ServerError);
							}
						}
						catch (Exception e)
						{
							// Any exception from creating the parser, parsing, or reading node
							// values lands here, so a malformed reply is reported as what 21 with
							// the parsingError text.
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources()
									.getString(R.string.parsingError);
						}
						finally
						{
							// The stream is closed whether parsing succeeded or failed.
							if (is != null)
							{
								try
								{
									is.close();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});
	}

	/**
	 * Uses the same request layout as getUnit without cbarcode, and sends it to the RecentStorage
	 * operation.
	 */
	public void getRecommendedLocation(final Context context, String goodsid, Handler handle)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder argStr = new StringBuilder();
        argStr.append("<rt>")
                .append("<tid>20140318155513001</tid>")
                .append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>")
                .append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>")
                .append("<device>0</device>")
                .append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>")
                .append("<goodsid>").append(goodsid).append("</goodsid>")
                .append("</rt>");
		// the password is masked before the request is logged
		System.out.println("获取推荐库位的请求XML为："
				+ argStr.toString().replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr.toString());
		call(handle, params, "http://warehouse.cxf.kcb.com/", "RecentStorage",
				LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer()
				{
					@Override
					public Message callback(Message message, Object result) {
						Message messageres = new CallBackForServer().callback(message, result);
						try
						{
							String resultMessage = null;
							if (messageres.what == 0)
							{
								DocumentBuilderFactory builderfactory = DocumentBuilderFactory
										.newInstance();
								DocumentBuilder builder = builderfactory.newDocumentBuilder();
								String str = result.toString();
								System.out.println("获取推荐库位的响应XML为：" + str);
								is = new ByteArrayInputStream(str.getBytes("UTF-8"));
								Document document = builder.parse(is);
								Element root = document.getDocumentElement();
								NodeList nodes = root.getChildNodes();
								int res = 0;
								// This reply is read from a result element rather than rm, and no
								// list is built.
								for (int i = 0; i < nodes.getLength(); i++)
								{
									Node node = nodes.item(i);
									String nodeName = node.getNodeName();
									if (nodeName.equals("rc"))
									{
										res = Integer.parseInt(node.getFirstChild().getNodeValue());
									}
									else if (nodeName.equals("result"))
									{
										resultMessage = node.getFirstChild().getNodeValue();
									}

								}
								if (res == 0)
								{
									messageres.what = 19;
								}
								else
								{
									messageres.what = 3;
								}
								// The result text is the payload in both outcomes: what 19 when rc
								// is 0, what 3 otherwise.
								messageres.obj = resultMessage;
							}
							else
							{
								messageres.what = 21;
								messageres.obj = context.getResources()
										.getString(R.string.ServerError);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							messageres.what = 21;
							messageres.obj = context.getResources()
									.getString(R.string.parsingError);
						}
						finally
						{
							if (is != null)
							{
								try
								{
									is.close();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});
	}

	/**
	 * An absent key yields an empty string instead of an error, so parseData can fill every G_Unit
	 * field even for a partial unit.
	 */
	private String getSoapObjectValue(SoapObject soapObject, String key)
	{
		if (soapObject.hasProperty(key))
		{
			return soapObject.getPropertyAsString(key);
		}
		return "";
	}

	/**
	 * Maps the four unit properties onto a new G_Unit, reading each as a string by name through
	 * getSoapObjectValue.
	 */
	public G_Unit parseData(SoapObject obj)
	{
		G_Unit ins = new G_Unit();
		ins.setUnitamount(getSoapObjectValue(obj, "unitamount"));
		ins.setUnitcode(getSoapObjectValue(obj, "unitcode"));
		ins.setUnitinfos(getSoapObjectValue(obj, "unitinfos"));
		ins.setUnitname(getSoapObjectValue(obj, "unitname"));
		return ins;
	}
}
