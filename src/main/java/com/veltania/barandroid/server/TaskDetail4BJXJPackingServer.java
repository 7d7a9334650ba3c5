/*
 * Fetches task detail rows for given ids from a warehouse SOAP service and hands them to the
 * caller as a list of SoapObjects. FindTaskById builds one XML request string from the saved login
 * data and the caller's ids, then passes it to the inherited call method together with a callback.
 * The callback parses the XML reply with DOM, reads the rc, rm and taskds children of the root,
 * and maps each task detail element to a SoapObject keyed by field name. The outcome is encoded in
 * the returned Message: what 19 with the list, what 3 with the server's rm text, or what 21 with
 * an error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 任务明细查询服务
 * 
 */
public class TaskDetail4BJXJPackingServer extends BaseServer {
	/**
	 * Sends a getTaskDByIds request and converts the reply through the anonymous callback below;
	 * the context supplies credentials, the service URL and string resources, and handle is passed
	 * unchanged to call.
	 */
	public void FindTaskById(final Context context, Handler handle, String ids) {
		Log.i("TaskDetailServer", "进来了");
		Map<String, Object> properties = new HashMap<String, Object>();
		// The tid value is a fixed literal sent with every request; everything after it is
		// concatenated in the order the rt envelope expects.
		String arg0 = new String("<rt><tid>20140318155513001</tid>"
				+ "<uname>");

		// htmlEncode escapes characters such as < and & so a user name containing them does not
		// break the XML, and String.valueOf turns a missing name into the text "null" rather than
		// throwing.
		arg0 += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)));

		arg0 += "</uname><pwd>";

		arg0 += TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")));

		arg0 += "</pwd><device>0</device><cid>";

		// The cid is appended without encoding, unlike the name and password above.
		arg0 += LoginSetInfoUtil.getCid(context);

		arg0 += "</cid>";

		// The ids string is inserted verbatim between cid and the closing rt tag, so the caller
		// must pass ready-made XML elements; plain text or unbalanced tags here make the whole
		// request malformed.
		arg0 += ids;

		arg0 += "</rt>";

		// the request carries the password, so only the ids are logged
		System.out.println("通过订单id获取任务明细XML为：" + ids);
		// The whole XML document travels as the single SOAP parameter arg0.
		properties.put("arg0", arg0);
		// The endpoint comes from the "url" entry saved in login settings, so the request goes
		// wherever that setting currently points.
		call(handle, properties, "http://warehouse.cxf.kcb.com/",
				"getTaskDByIds", LoginSetInfoUtil.getSharedP(context, "url"),
				new CallBackForServer() {
					// Runs the base CallBackForServer logic first, then replaces what and obj with
					// this service's codes; the same Message object is returned on every path.
					public Message callback(Message messageres, Object result) {
						messageres = new CallBackForServer().callback(messageres, result);

						String message = null;
						InputStream is = null;
						try {
							// Any non-zero what from the base callback is treated as a transport
							// or server failure and reported as what 21 with the localized
							// ServerError text, without parsing.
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

							// The reply is turned back into UTF-8 bytes so the DOM parser reads it
							// from a stream; a null result makes toString throw, which the catch
							// block reports as what 21.
							String str = result.toString();
							System.out.println("通过订单id获取任务明细getTaskDByIds" + str);
							is = new ByteArrayInputStream(
									str.getBytes("UTF-8"));

							Element reqEle = builder.parse(is)
									.getDocumentElement();

							// Only direct children of the root are scanned; if rc, rm or taskds
							// appear more than once, the last occurrence wins.
							NodeList nodes = reqEle.getChildNodes();
							// rcvalue starts at 0, so a reply with no rc element is treated as
							// success.
							int rcvalue = 0;

							NodeList instockdetailslist = null;

							for (int i = 0; i < nodes.getLength(); i++) {
								Node node = nodes.item(i);

								String nodename = node.getNodeName();
								if (nodename.equals("rc")) {
									// A non-numeric or empty rc makes parseInt or getFirstChild
									// fail, which lands in the catch block as what 21.
									rcvalue = Integer.parseInt(node
											.getFirstChild().getNodeValue());
								} else if (nodename.equals("rm")) {
									message = node.getFirstChild()
											.getNodeValue();
									System.out.println("getTaskDByIds" + message);
								} else if (nodename.equals("taskds")) {
									instockdetailslist = node.getChildNodes();
								}

							}

							// rc 0 means success; any other value is a server-side rejection whose
							// explanation is the rm text.
							if (rcvalue == 0) {
								messageres.what = 19;

								List<SoapObject> detaillist = new ArrayList<SoapObject>();
								// If the reply had no taskds element, instockdetailslist is still
								// null here and the loop throws, so a success code without details
								// ends up as what 21.
								for (int i = 0; i < instockdetailslist
										.getLength(); i++) {
									// Whitespace text between detail elements also appears as
									// child nodes, so only element nodes become rows; for example,
									// three detail elements separated by line breaks give seven
									// children but exactly three SoapObjects.
									if (instockdetailslist.item(i).getNodeType() != Node.ELEMENT_NODE) {
										continue;
									}
									Element personElement = (Element) instockdetailslist
											.item(i);
									NodeList personDetails = personElement
											.getChildNodes();

									// One SoapObject per detail element, filled only with the
									// recognised child names below; unknown names, including #text
									// whitespace nodes, fall through every branch and are ignored.
									SoapObject detailobject = new SoapObject();

									for (int j = 0; j < personDetails
											.getLength(); j++) {
										Node detailnode = personDetails
												.item(j);
										String detailnodename = detailnode
												.getNodeName();

										// For most fields an empty element such as <num/> has no
										// child, so the property is simply left out and readers of
										// the object must expect it to be absent.
										if (detailnodename.equals("num")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty("num",
														detailnode.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("outerid")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty("outerid",
														detailnode.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("cbarcode")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"cbarcode", detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("shortname")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"shortname", detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("amount")) {
											// amount is read without a hasChildNodes check, so an
											// empty amount element makes getFirstChild return null
											// and the resulting exception turns the whole reply
											// into what 21.
											detailobject.addProperty("amount",
													detailnode.getFirstChild()
															.getNodeValue());
										} else if (detailnodename
												.equals("doneamount")) {
											// doneamount is likewise read unguarded; an empty
											// element fails the entire response rather than this
											// one row.
											detailobject
													.addProperty("doneamount",
															detailnode
																	.getFirstChild()
																	.getNodeValue());
										} else if (detailnodename
												.equals("carry")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"carry",
														detailnode.getFirstChild()
																.getNodeValue());
											}
										}

										else if (detailnodename
												.equals("fromitemcode")) {
											if (detailnode.hasChildNodes()) {
												detailobject
														.addProperty(
																"fromitemcode",
																detailnode
																		.getFirstChild()
																		.getNodeValue());
											}
										} else if (detailnodename
												.equals("taskid")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"taskid",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("taskdid")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"taskdid",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("dispatchcode")) {
											if (detailnode.hasChildNodes()) {
												detailobject
														.addProperty(
																"dispatchcode",
																detailnode
																		.getFirstChild()
																		.getNodeValue());
											}
										}

										else if (detailnodename
												.equals("ordercode")) {
											if (detailnode.hasChildNodes()) {
												detailobject
														.addProperty(
																"ordercode",
																detailnode
																		.getFirstChild()
																		.getNodeValue());
											}
										}

										else if (detailnodename
												.equals("paytime")) {
											if (detailnode.hasChildNodes()) {
												detailobject
														.addProperty(
																"paytime",
																detailnode
																		.getFirstChild()
																		.getNodeValue());
											}
										}

										else if (detailnodename
												.equals("buyer")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"buyer",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										}

										else if (detailnodename
												.equals("cname")) {
											if (detailnode.hasChildNodes()) {
												detailobject
														.addProperty(
																"cname",
																detailnode
																		.getFirstChild()
																		.getNodeValue());
											}
										} else if (detailnodename
												.equals("attr1")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr1",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("attr2")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr2",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("attr3")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr3",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("attr4")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr4",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										}

										else if (detailnodename
												.equals("attr5")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr5",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("attr6")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr6",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("attr7")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr7",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										} else if (detailnodename
												.equals("attr8")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty(
														"attr8",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										}

										else if (detailnodename.equals("pres")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty("pres",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}

										} else if (detailnodename.equals("mfg")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty("mfg",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}

										} else if (detailnodename.equals("exp")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty("exp",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}

										} else if (detailnodename.equals("ewd")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty("ewd",
														detailnode
																.getFirstChild()
																.getNodeValue());
											}
										}else if (detailnodename.equals("barcodejson")) {
											if (detailnode.hasChildNodes()) {
												// Only the first child's value is stored, so if the
												// JSON text is split across several text or CDATA
												// nodes only the first part is kept.
												detailobject.addProperty("barcodejson",
														detailnode
																.getFirstChild()
																.getNodeValue());
												System.out.println("当前barcodejson值为"+detailnode
																.getFirstChild()
																.getNodeValue());
	
											}
										}else if (detailnodename.equals("amounttxj")) {
											if (detailnode.hasChildNodes()) {
												detailobject.addProperty("amounttxj",
														detailnode
																.getFirstChild()
																.getNodeValue());
	
											}
																				}else if (detailnodename.equals("jalias")) {
												if (detailnode.hasChildNodes()) {
													detailobject.addProperty("jalias",
															detailnode
																	.getFirstChild()
																	.getNodeValue());
		
												}
											}else if (detailnodename.equals("xalias")) {
												if (detailnode.hasChildNodes()) {
													detailobject.addProperty("xalias",
															detailnode
																	.getFirstChild()
																	.getNodeValue());
		
												}
											}else if (detailnodename.equals("talias")) {
												if (detailnode.hasChildNodes()) {
													detailobject.addProperty("talias",
															detailnode
																	.getFirstChild()
																	.getNodeValue());
		
												}
											}else if (detailnodename.equals("jamount")) {
												if (detailnode.hasChildNodes()) {
													detailobject.addProperty("jamount",
															detailnode
																	.getFirstChild()
																	.getNodeValue());
		
												}
											}else if (detailnodename.equals("xamount")) {
												if (detailnode.hasChildNodes()) {
													detailobject.addProperty("xamount",
															detailnode
																	.getFirstChild()
																	.getNodeValue());
		
												}
											}else if (detailnodename.equals("tamount")) {
												if (detailnode.hasChildNodes()) {
													detailobject.addProperty("tamount",
															detailnode
																	.getFirstChild()
																	.getNodeValue());
		
												}
											}

									}
									// Rows keep the document order of the detail elements, which
									// lets callers pair list positions with the server's ordering.
									detaillist.add(detailobject);
								}

								// On success obj holds a List of SoapObject, which may be empty if
								// taskds had no element children.
								messageres.obj = detaillist;
								new FindTaskByIdSever();

							} else {
								// what 3 carries the server's rm text; if the reply had no rm
								// element, obj is null.
								messageres.what = 3;
								messageres.obj = message;

							}

						} catch (Exception e) {
							// Every parse, format or null-node failure in the block above ends
							// here with what 21 and a fixed message, discarding any partial list.
							messageres.what = 21;
							messageres.obj = "请求返回数据错误！";
							System.out.println("请求返回数据错误！");
						} finally {
							// The byte stream is closed on every path, including after an
							// exception; is stays null if parsing never began.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						return messageres;
					}
				});
	}
}
