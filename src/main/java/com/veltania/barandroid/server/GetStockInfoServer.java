/*
 * Queries the warehouse web service for the stock records that match one barcode, and turns the
 * XML reply into a list of GetStockInfo objects. getStockInfo builds the request XML from the
 * saved login name, password and cid plus the barcode. It hands the request to the inherited call
 * together with an anonymous CallBackForServer. That callback first runs the base
 * CallBackForServer handling, then pull-parses the reply and rewrites the returned Message. The
 * result is what 0 with the list, what 3 with the server's rm text, or what 21 with a localized
 * error string.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.GetStockInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取移库商品页面的列表，商品信息通过条码进行查询
 *
 */
public class GetStockInfoServer extends BaseServer{

	/**
	 * @param  context 上下文
	 * @param  listener 消息处理句柄
	 * @param  fromcode 商品条码
	 */
	public void getStockInfo(final Context context,Handler listener,String fromcode){
		//获取HashMap集合
		Map<String, Object> rawResult=new HashMap<String,Object>();
		//定义请求参数
		StringBuilder arg0=new StringBuilder();
		// The barcode is appended without XML escaping, so one containing "<" or "&" makes the
		// request XML malformed. The caller must pass plain barcode text.
		arg0.append("<rt><tid>123456789</tid>").append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>")
			.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>").append("<cid>")
			.append(LoginSetInfoUtil.getCid(context)).append("</cid>").append("<cbarcode>")
			.append(fromcode).append("</cbarcode>").append("<wibarcode></wibarcode></rt>");
		// 日志中隐藏密码
		System.out.println("获取移库商品列表的请求参数为："+arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		//请求参数放入map中
		rawResult.put("arg0", arg0.toString());
		//发送请求，获取返回结果
		call(listener, rawResult, "http://warehouse.cxf.kcb.com/", "getStockinfo",LoginSetInfoUtil.getSharedP(context, "url"),new CallBackForServer() {
			// Receives the raw reply in obj. The what value left by the base callback decides
			// whether parsing is tried at all; any value other than 0 is replaced by 21 with the
			// ServerError string.
			@Override
			public Message callback(Message msg, Object obj) {// 重写callback方法，对返回数据进行处理
				//调用父类方法处理错误消息
				Message messageres = new CallBackForServer().callback(msg, obj);
				//定义需要的参数
				//资源准备
				ByteArrayInputStream inStream = null;
				XmlPullParser pull;
				// 定义一个集合
				List<GetStockInfo> list = null;
				// 定义一个实体
				GetStockInfo getStockInfo = null;
				// 定义一个节点
				String Node = null;
				// 服务器返回的提示信息
				String resultMessage = null;
				//result值
				String rc = "0";

				// 解析消息msg
				try {
					//打印移库商品列表的返回结果
					System.out.println("获取移库商品列表的响应参数为："+obj.toString());
					// 判断是否成功
					if (messageres.what == 0) {
						//将返回参数放入流中
						inStream = new ByteArrayInputStream(obj.toString().getBytes());
						//开始解析
						// 取得XmlPullParser解析器
						pull = Xml.newPullParser();
						// 向解析器输入流
						pull.setInput(inStream, "UTF-8");
						// 开始解析事件
						int event = pull.getEventType();
						// 判断文档是否结束
						while (event != XmlPullParser.END_DOCUMENT) {
							// Makes a single pass over the parser events. Elements read with
							// nextText are consumed up to their own end tag, so the END_TAG case
							// only sees the ends of container elements such as stockinfo.
							switch (event) {
							// 判断当前事件是否为文档开始事件
							case XmlPullParser.START_DOCUMENT:
								// A freshly set parser reports START_DOCUMENT first, so the list
								// exists before any record is added. A successful reply with no
								// stockinfo elements therefore yields an empty list, not null.
								list = new ArrayList<GetStockInfo>();
								break;
							//判断当前事件是否为标签元素开始事件
							case XmlPullParser.START_TAG:
								Node = pull.getName(); // 获取节点名称
								// rc and rm are matched at any depth. rc starts at "0", so a reply
								// without an rc element ends in the what 3 branch.
								if ("rc".equals(Node)) {
									rc = pull.nextText(); // 获取节点内容
								} else if ("rm".equals(Node)) {
									resultMessage = pull.nextText(); // 获取节点内容
								}else if ("0000".equals(rc)&&"stockinfo".equals(Node)) {
									// Records are only recognized once rc has already been read as
									// "0000". A stockinfo that comes before rc in the reply is
									// skipped, and its child tags are ignored while getStockInfo
									// is still null.
									getStockInfo = new GetStockInfo(); // 新建一个实体对象
								}else if ("0000".equals(rc)&&getStockInfo!=null) {
									// Each known child tag copies its text into the current
									// record. Unknown tags match no branch and their content is
									// not read.
									if ("outerid".equals(Node)) {
										getStockInfo.setOuterid(pull.nextText());
									}else if("have".equals(Node))  {
										getStockInfo.setHave(pull.nextText());
									}else if("wibarcode".equals(Node))  {
										getStockInfo.setWibarcode(pull.nextText());
									}else if("avalnum".equals(Node))  {
										getStockInfo.setAvalnum(pull.nextText());
									}else if("amount".equals(Node))  {
										getStockInfo.setAmount(pull.nextText());
									}else if("carry".equals(Node))  {
										// carry is the only numeric field. Text such as "12"
										// becomes 12, while empty or non-numeric text throws and
										// sends the whole reply to the parsingError branch.
										getStockInfo.setCarry(Integer.valueOf(pull.nextText()));
									}else if("pres".equals(Node))  {
										getStockInfo.setPres(pull.nextText());
									}else if("waitinamount".equals(Node))  {
										getStockInfo.setWaitinamount(pull.nextText());
									}else if("assignedamount".equals(Node))  {
										getStockInfo.setAssignedamount(pull.nextText());
									}else if("clientname".equals(Node))  {
										getStockInfo.setClientname(pull.nextText());
									}else if("cbarcode".equals(Node))  {
										getStockInfo.setCbarcode(pull.nextText());
									}
									else if("gname".equals(Node))  {
										getStockInfo.setGname(pull.nextText());
									}else if("goodsid".equals(Node))  {
										getStockInfo.setGoodsid(pull.nextText());
									}else if("stockinfoid".equals(Node))  {
										getStockInfo.setStockinfoid(pull.nextText());
									}
									else if("whitemid".equals(Node))  {
										getStockInfo.setWhitemid(pull.nextText());
									}else if("stockstatus".equals(Node))  {
										getStockInfo.setStockstatus(pull.nextText());
									}else if("unit".equals(Node))  {
										getStockInfo.setUnit(pull.nextText());
									}else if("produceddate".equals(Node))  {
										getStockInfo.setProduceddate(pull.nextText());
									}else if("expirationdate".equals(Node))  {
										getStockInfo.setExpirationdate(pull.nextText());
									}else if("indate".equals(Node))  {
										getStockInfo.setIndate(pull.nextText());
									}else if("attribute1".equals(Node))  {
										getStockInfo.setAttribute1(pull.nextText());
									}else if("attribute2".equals(Node))  {
										getStockInfo.setAttribute2(pull.nextText());
									}else if("attribute3".equals(Node))  {
										getStockInfo.setAttribute3(pull.nextText());
									}
									else if("attribute4".equals(Node))  {
										getStockInfo.setAttribute4(pull.nextText());
									}else if("attribute5".equals(Node))  {
										getStockInfo.setAttribute5(pull.nextText());
									}else if("attribute6".equals(Node))  {
										getStockInfo.setAttribute6(pull.nextText());
									}else if("attribute7".equals(Node))  {
										getStockInfo.setAttribute7(pull.nextText());
									}else if("attribute8".equals(Node))  {
										getStockInfo.setAttribute8(pull.nextText());
									}else if("amounttxj".equals(Node))  {
										getStockInfo.setAmounttxj(pull.nextText());
									}else if("avalnumtxj".equals(Node))  {
										getStockInfo.setAvalnumtxj(pull.nextText());
									}else if("unitname".equals(Node))  {
										getStockInfo.setUnitname(pull.nextText());
									}
								}
								break;
							// 判断当前事件是否为标签元素结束事件
							case XmlPullParser.END_TAG:
								// A record is added when its closing tag arrives, so a reply with
								// three stockinfo blocks gives a list of three in document order.
								if ("stockinfo".equals(pull.getName())) {
									if(getStockInfo!=null&&list!=null){
										list.add(getStockInfo);
									}
								}
								break;
							}
							//获取下一个事件
							event = pull.next();
						}
						
						//如果服务器处理成功，则将相关数据进行封装
						if("0000".equals(rc)){
							// Success code: obj holds the parsed list, possibly empty.
							messageres.what = 0;
							messageres.obj = list;
						}else{
							// Any other rc passes on the server's rm text, which stays null if the
							// reply had no rm element.
							messageres.what = 3;
							messageres.obj = resultMessage;
						}
					} else {
						messageres.what = 21;
						messageres.obj =context.getResources().getString(R.string.ServerError);
					}
				} catch (Exception e) {
					// Malformed XML or a bad carry value lands here. Any partly built list is
					// dropped, and what becomes 21 with the parsingError string.
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj =context.getResources().getString(R.string.parsingError);//错误原因：解析数据时异常!
				}finally{//关闭流
					// The stream only exists if parsing started, hence the null check before
					// closing it.
					if(inStream!=null){
						try {
							inStream.close();inStream = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				//返回结果
				return messageres;
			}
		});
	}

}
