/*
 * Requests the current user's receipt list from the warehouse SOAP service and turns the reply
 * into a Handler message. findInstocks builds an XML request string from the stored login name,
 * password and cid. It passes that string, the service namespace, the getReceiveList method and
 * the stored url to the inherited call, along with a callback. The callback reads rc, rm and
 * instocks from the reply's root element and maps rc to a what code. Code 0 gives what 19 with a
 * list of SoapObject rows, 400 gives 25 with the rm text, any other code gives 3 with rm, and
 * transport or parsing failure gives 21 with a localized error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @类说明: 条码收货服务
 */
public class GetReceiveList_Server extends BaseServer {
	
	  /**
     * 获取收货单
     */
    public void findInstocks(final Context context, Handler handle) {
    	// The whole request travels as a single XML string under the arg0 key.
    	Map<String, Object> params = new HashMap<String, Object>();
    	String arg0 = new String("<rt><tid>2014038155513001</tid><uname>");
    	// Name and password are escaped with htmlEncode, so a character such as & or < in them
    	// cannot break the request markup; String.valueOf turns a null reference into the text
    	// null rather than failing.
    	arg0 +=TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)));
    	arg0 +="</uname>";
    	arg0 +="<pwd>";
    	arg0 +=TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")));
    	arg0 +="</pwd>";
    	arg0 +="<device>0</device>";
    	arg0 +="<cid>";
    	// Unlike name and password, the cid is appended exactly as stored, without escaping.
    	arg0 += LoginSetInfoUtil.getCid(context);
    	arg0 += "</cid></rt>";
    	params.put("arg0", arg0);
    	// Logs the request with the password masked: the lazy [\s\S]*? pattern also matches across
    	// line breaks and stops at the first </pwd>, so <pwd>a&amp;b</pwd> prints as
    	// <pwd>***</pwd>.
    	System.out.println("请求参数："+arg0.replaceAll("<pwd>[\\s\\S]*?</pwd>", "<pwd>***</pwd>"));
    	// The callback below receives the raw reply and builds the Message that this request
    	// produces.
    	call(handle, params, "http://warehouse.cxf.example/", "getReceiveList", LoginSetInfoUtil.getSharedP(context, "url"),
                new CallBackForServer() {
                    @Override
                    public Message callback(Message messageres, Object result) {
                        // The base callback runs first; a nonzero what from it is treated below as
                        // a server failure, and its obj is replaced by the ServerError string.
                        messageres = new CallBackForServer().callback(messageres, result);
                        Document document = null;
                        InputStream is = null;
                        Element root = null;
                        NodeList rootChilds = null;
                        NodeList instockdetails = null;
                        String message = null;
                        // res starts at 0, so a reply without any rc element falls into the
                        // success branch.
                        int res = 0;
                        try {
                        	  if (messageres.what != 0) {
                                  messageres.what = 21;
                                  messageres.obj = context.getResources().getString(R.string.ServerError);
                                  return messageres;
                              }
                               DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                               System.out.println("GetReceiveList_Server" + result.toString());
                               is = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
                               document = builder.parse(is);
                               root = document.getDocumentElement();
                               rootChilds = root.getChildNodes();
                               // Only direct children of the root are scanned; if a tag appears
                               // twice, its last occurrence wins.
                               for (int i = 0; i < rootChilds.getLength(); i++) {
                               Node childNode = rootChilds.item(i);
                               String name = childNode.getNodeName();
                               if (name.equals("rc")) {
                             	// rc must be integer text: 0000 parses to 0 and counts as success,
                             	// while non-numeric text or an empty rc element (no text child)
                             	// throws and ends in the parsingError branch.
                             	res = Integer.parseInt(childNode.getFirstChild().getNodeValue());
                               }else if (name.equals("rm")) {
                                message = childNode.getFirstChild().getNodeValue();
                                System.out.println("getInstockDetail" + message);
                               }else if (name.equals("instocks")) {
                       	       instockdetails = childNode.getChildNodes();
                               }
                               }
                               // Code 0 sends what 19 with the rows, 400 sends what 25 with rm,
                               // and any other code sends what 3 with rm.
                               if(res==0){
                            	   messageres.what = 19;
                            	   List<SoapObject> instocks = new ArrayList<SoapObject>();
                                   for (int i = 0; i < instockdetails.getLength(); i++) {
                                	   // Whitespace text between row elements is skipped, so only
                                	   // element children become rows.
                                	   if (instockdetails.item(i).getNodeType() != Node.ELEMENT_NODE) {
                                	       continue;
                                	   }
                                	   Element personNode = (Element) instockdetails.item(i);
                                       NodeList personChilds = personNode.getChildNodes();
                                       SoapObject instock = new SoapObject();
                                         // Recognized child tags are copied by name into the row
                                         // and others are ignored; a tag that is absent leaves
                                         // that property missing, and an empty one throws because
                                         // it has no text child.
                                         for (int j = 0; j < personChilds.getLength(); j++) {
                                             Node childNode = (Node) personChilds.item(j);
                                             String name = childNode.getNodeName();
                                             if (name.equals("fromcode")) {
                                                 instock.addProperty("fromcode", childNode.getFirstChild().getNodeValue());
                                             }else if (name.equals("gnum")) {
                                                 instock.addProperty("gnum", childNode.getFirstChild().getNodeValue());
                                             }else if (name.equals("name")) {
                                                 instock.addProperty("name", childNode.getFirstChild().getNodeValue());
                                             }else if (name.equals("firststatus")) {
                                                 instock.addProperty("firststatus", childNode.getFirstChild().getNodeValue());
                                             }else if (name.equals("laststatus")) {
                                                 instock.addProperty("laststatus", childNode.getFirstChild().getNodeValue());
                                             }
                                          }
                                        instocks.add(instock);
                                    }
                                   messageres.obj = instocks;
                               }else if (res == 400) {
                            	   // Code 400 gets its own value, 25, so the handler can tell it
                            	   // apart from other failures, which use what 3.
                            	   messageres.what = 25;
                                   messageres.obj = message;
                             }else{
                            	 messageres.what = 3;
                            	 messageres.obj = message;
                           }
                        } catch (Exception e) {
                            // Any exception while parsing ends here and replaces whatever result
                            // was being built with the parsingError text under what 21.
                            e.printStackTrace();
                            messageres.what = 21;
                            messageres.obj = context.getResources().getString(R.string.parsingError);
                        }finally {
                            // is is still null when the method returned early or failed before the
                            // stream was created.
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
