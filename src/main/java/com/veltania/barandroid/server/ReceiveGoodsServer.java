/*
 * Sends one received goods line to the receiveGoods operation and converts the XML reply into a
 * Handler Message. The request is a flat rt element built from login preferences, receive-screen
 * preferences in SharedUtil and the fields of an InstockDetail. Every value passes through esc
 * except the yxcs flag and seriallist. The callback reuses the base CallBackForServer result. A
 * base failure or any parse exception becomes what 21 with a localized message, a nonzero rc
 * becomes what 3 with rm, and rc 0 becomes what 19 carrying the waitinstocknum text.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.model.InstockDetail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 上传收货信息
 */
public class ReceiveGoodsServer extends BaseServer{

	/**
	 * String.valueOf turns null into the text null before htmlEncode, so a missing field is sent
	 * as null rather than empty; numbers and other objects are sent via their toString.
	 */
	private static String esc(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	public void receiveGoods(final Context context,Handler handle_receiveGoods,InstockDetail instd,String seriallist) {
		Map<String, Object> params = new HashMap<String, Object>();
		String fromcode ="";
		// fromcode here holds the detail's toitem and is written into the toitem element; the
		// fromcode element instead comes from the GoodsReceive/fromcode preference.
		if(instd.getToitem()==null){
			fromcode="";
		}else{
			 fromcode =instd.getToitem();
		}
		// Date, instockrule and attribute fields are sent empty when the value is empty or the
		// literal string null, so a produceddate of "null" gives <mfg></mfg>. Other fields go
		// through esc as they are. yxcs is the boolean preference written as true or false,
		// defaulting to false.
		String argStr = new String("<rt><tid>123456789</tid><uname>") + esc(LoginSetInfoUtil.getName(context)) +
				"</uname><pwd>" + esc(LoginSetInfoUtil.getSharedP(context, "psd")) + 
				"</pwd><cid>" + esc(LoginSetInfoUtil.getCid(context)) + "</cid><warehouseid>" +
				esc(LoginSetInfoUtil.getSharedP(context, "warehouseid")) + "</warehouseid>" +
				"<fromcode>" + esc(SharedUtil.getString(context, "GoodsReceive/fromcode")) + "</fromcode>" +
				"<instockid>" + esc(instd.getInstockid()) + "</instockid>" +
				"<gname>" + esc(instd.getGname()) + "</gname>" +
				"<goodsid>" + esc(instd.getGoodsid()) + "</goodsid>" +
				"<instockdetailid>" + esc(instd.getInstockdetailid()) + "</instockdetailid>" +
				"<mfg>" + esc(TextUtils.isEmpty(instd.getProduceddate()) || instd.getProduceddate().equals("null")?String.valueOf(""):instd.getProduceddate()) + "</mfg>" +
				"<exp>" + esc((TextUtils.isEmpty(instd.getExpirationdate())|| instd.getExpirationdate().equals("null"))?String.valueOf(""):instd.getExpirationdate()) + "</exp>" +
				"<ewd>" + esc((TextUtils.isEmpty(instd.getIndate())|| instd.getIndate().equals("null"))?String.valueOf(""):instd.getIndate()) + "</ewd>" +
				"<attribute1>" + esc((TextUtils.isEmpty(instd.getAttribute1())|| instd.getAttribute1().equals("null"))?String.valueOf(""):instd.getAttribute1()) + "</attribute1>" +
				"<attribute2>" + esc((TextUtils.isEmpty(instd.getAttribute2())|| instd.getAttribute2().equals("null"))?String.valueOf(""):instd.getAttribute2()) + "</attribute2>" +
				"<attribute3>" + esc((TextUtils.isEmpty(instd.getAttribute3())|| instd.getAttribute3().equals("null"))?String.valueOf(""):instd.getAttribute3()) + "</attribute3>" +
				"<attribute4>" + esc((TextUtils.isEmpty(instd.getAttribute4())|| instd.getAttribute4().equals("null"))?String.valueOf(""):instd.getAttribute4()) + "</attribute4>" +
				"<attribute5>" + esc((TextUtils.isEmpty(instd.getAttribute5())|| instd.getAttribute5().equals("null"))?String.valueOf(""):instd.getAttribute5()) + "</attribute5>" +
				"<attribute6>" + esc((TextUtils.isEmpty(instd.getAttribute6())|| instd.getAttribute6().equals("null"))?String.valueOf(""):instd.getAttribute6()) + "</attribute6>" +
				"<attribute7>" + esc((TextUtils.isEmpty(instd.getAttribute7())|| instd.getAttribute7().equals("null"))?String.valueOf(""):instd.getAttribute7()) + "</attribute7>" +
				"<attribute8>" + esc((TextUtils.isEmpty(instd.getAttribute8())|| instd.getAttribute8().equals("null"))?String.valueOf(""):instd.getAttribute8()) + "</attribute8>" +
				"<attrbutenum>" + esc(instd.getAttrbutenum()) + "</attrbutenum>" +
				"<amount>" + esc(instd.getAmount()) + "</amount>" +
				"<instockrule>" + esc(TextUtils.isEmpty(instd.getInstockrule())|| instd.getInstockrule().equals("null")?String.valueOf(""):instd.getInstockrule()) + "</instockrule>" +
				"<stockstatus>" + esc(instd.getStockstatus()) + "</stockstatus>" +
				"<containerno>" + esc(instd.getContainerno()) + "</containerno>" +
				"<toitem>" + esc(fromcode) + "</toitem>" +
				"<outerid>" + esc(instd.getOuterid()) + "</outerid>" +
				"<yxcs>"+SharedUtil.getBoolean(context, "GoodsReceive/syxcs", false)+"</yxcs>"+
				"<seriallist>" + seriallist + "</seriallist>"+
				"</rt>";
		// the password is masked before the request is logged
		System.out.println("上传收货信息请求的XML为：" + argStr.replace(
				"<pwd>" + esc(LoginSetInfoUtil.getSharedP(context, "psd")) + "</pwd>", "<pwd>***</pwd>"));
		params.put("arg0", argStr);
		// The service URL comes from the stored url preference; the callback below converts the
		// response into the returned Message.
		call(handle_receiveGoods,params, "http://warehouse.cxf.example/", "receiveGoods", LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			
			@Override
			public Message callback(Message message, Object response) {
				Message rval = new CallBackForServer().callback(message, response);
				InputStream inputStream = null;
				
				try
				{
					// A nonzero what from the base callback means no usable response, so what 21
					// with ServerError is returned at once; the finally block still runs, but the
					// stream is null.
					if(rval.what!=0)
					{
						rval.what = 21;
						rval.obj = context.getResources().getString(R.string.ServerError);
						return rval;
					}
					
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbFactory.newDocumentBuilder();
					String xml = response.toString();
					System.out.println("上传收货信息响应的XML为：" + xml);
					inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
					
					Document dc = db.parse(inputStream);
					Element element = dc.getDocumentElement(); 
					NodeList list = element.getChildNodes();
					
					// rc starts at 0, so a reply lacking an rc element is treated as success.
					int rc = 0;
					String rm=null;
					String wielistSize = null;
					for (int i = 0; i < list.getLength(); i++) {
						Node nd = list.item(i);
						String nodeName = nd.getNodeName();
						if (nodeName.equals("rc")) {
							rc = Integer.parseInt(nd.getFirstChild().getNodeValue());
						} else if (nodeName.equals("rm")) {
							rm = nd.getFirstChild().getNodeValue();
						}else if(nodeName.equals("waitinstocknum")){
							// An empty waitinstocknum element yields "1". If the element is
							// absent, wielistSize stays null and the success Message carries a
							// null obj.
							if(nd.getFirstChild()!=null){
								wielistSize = nd.getFirstChild().getNodeValue();
							}else{
								wielistSize = String.valueOf(1);
							}
							
						}
					}
					// what 19 signals success for this call, unlike the 0 used by the print
					// configuration query; obj is the waitinstocknum text, not a parsed number.
					if (rc == 0) {
						rval.what = 19;
						rval.obj = wielistSize;
					} else {
						rval.what = 3;
						rval.obj = rm;
						Log.i("ReceiveGoodsServer", (String) rval.obj);
						System.out.println(rc+"返回码");
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					// Parse failures, a non-numeric rc, or an empty rc or rm element all land here
					// and replace whatever what and obj were already set.
					rval.what = 21;
					rval.obj = context.getResources().getString(R.string.parsingError);
					
				}
				finally
				{
					// The stream exists only if parsing got as far as creating it; a close failure
					// is printed and does not change rval.
					if(inputStream!=null)
					{
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
				return rval;
			}
		});
	}
}
