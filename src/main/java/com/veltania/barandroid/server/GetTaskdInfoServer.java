/*
 * Fetches the list of goods waiting to be shelved for a query string, and parses the XML reply
 * into GetTaskdInfo objects. GetTaskdInfo builds the request from the stored login name, password
 * and cid plus the name, sends it through the inherited call, and handles the reply in an
 * anonymous CallBackForServer. The callback uses the same pull-parsing scheme as the stock query.
 * It drops tasks whose done amount already equals their amount. On a server error it also stores a
 * numeric form of rc in arg1.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.GetTaskdInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 *获取待上架商品
 *
 */
public class GetTaskdInfoServer extends BaseServer{

	/**
	 * @param  context 上下文
	 * @param  handle 消息处理句柄
	 * @param  name 查询条件
	 */
	public void GetTaskdInfo(final Context context,Handler handle,String name){
		//获取HashMap集合
		Map<String, Object> rawResult=new HashMap<String,Object>();
		//定义请求参数
		StringBuilder arg0=new StringBuilder();
		// Only the user name and password are HTML-encoded. name is inserted as given, so the
		// caller must pass text without XML special characters.
		arg0.append("<rt><tid>20140318155513001</tid>")
			.append("<uname>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getName(context)))).append("</uname>")
			.append("<pwd>").append(TextUtils.htmlEncode(String.valueOf(LoginSetInfoUtil.getSharedP(context, "psd")))).append("</pwd>")
			.append("<cid>").append(LoginSetInfoUtil.getCid(context)).append("</cid>")
			.append("<name>").append(name).append("</name></rt>");
		//请求参数放入map中
		rawResult.put("arg0", arg0.toString());
		// 日志中隐藏密码
		System.out.println("获取上架任务商品列表的请求XML为："+arg0.toString().replaceAll("<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		//发送请求，获取返回结果
		call(handle, rawResult, "http://warehouse.cxf.kcb.com/", "getTaskdInfo",LoginSetInfoUtil.getSharedP(context, "url"), new CallBackForServer() {
			
			// Parsing only goes ahead when the base callback leaves what at 0. Otherwise what is
			// set to 21 with the ServerError string.
			@Override
			public Message callback(Message msg, Object obj) {
				// 重写callback方法，对返回数据进行处理
				//调用父类方法处理共同的错误消息
				Message messageres = new CallBackForServer().callback(msg, obj);
				
				
				//定义需要的参数
				//****************定义数据*****************
				ByteArrayInputStream inStream = null;
				// 定义一个集合
				List<GetTaskdInfo> list = null;
				// 定义一个实体
				GetTaskdInfo task = null;
				// 定义一个节点
				String Node = null;
				// 服务器返回的提示信息
				String resultMessage = null;
				//解析类
				XmlPullParser pull;
				//result值
				String rc = "0";
				// 解析msg.obj
				try {
					System.out.println("获取上架任务商品列表的响应XML为："+obj.toString());
					// 判断是否有错误信息
					if (messageres.what == 0) {
						inStream = new ByteArrayInputStream(obj.toString().getBytes());
						//*****************开始解析***************
						// 取得XmlPullParser解析器
						pull = Xml.newPullParser();
						// 向解析器输入流
						pull.setInput(inStream, "UTF-8");
						// 开始解析事件
						int event = pull.getEventType();
						// 判断文档是否结束
						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							// 判断当前事件是否为文档开始事件
							case XmlPullParser.START_DOCUMENT:
								// Created on the first event, so a successful reply without taskd
								// blocks gives an empty list.
								list = new ArrayList<GetTaskdInfo>();
								break;
							//判断当前事件是否为标签元素开始事件
							case XmlPullParser.START_TAG:
								Node = pull.getName(); // 获取节点名称
								if ("rc".equals(Node)) {
									rc = pull.nextText(); // 获取节点内容
								} else if ("rm".equals(Node)) {
									resultMessage = pull.nextText(); // 获取节点内容
								}else if ("0000".equals(rc)&&"taskd".equals(Node)) {
									// As with stockinfo, taskd blocks are only picked up after rc
									// "0000" has appeared earlier in the reply. Child tags outside
									// a started task are ignored.
									task = new GetTaskdInfo(); // 新建一个实体对象
								}else if ("0000".equals(rc)&&task!=null) {
									if ("outerid".equals(Node)) {
										task.setOuterid(pull.nextText());
									}else if("shortname".equals(Node))  {
										task.setShortname(pull.nextText());
									}else if("cbarcode".equals(Node))  {
										task.setCbarcode(pull.nextText());
									}else if("amount".equals(Node))  {
										task.setAmount(pull.nextText());
									}else if("carry".equals(Node))  {
										// Integer.valueOf throws on empty or non-numeric carry
										// text. The catch block below then turns the whole reply
										// into a parsing error.
										task.setCarry(Integer.valueOf(pull.nextText()));
									}else if("doneamount".equals(Node))  {
										task.setDoneamount(pull.nextText());
									}else if("wbarcode".equals(Node))  {
										task.setWbarcode(pull.nextText());
									}else if("goodsid".equals(Node))  {
										task.setGoodsid(pull.nextText());
									}else if("taskdid".equals(Node))  {
										task.setTaskdid(pull.nextText());
									}
									else if("amounttxj".equals(Node))  {
										task.setAmounttxj(pull.nextText());
									}
									else if("industryattr1".equals(Node))  {
										// The industry tags map onto differently named fields:
										// industryattr1 to article number, industryattr2 to size,
										// industryattr3 to colour, and industrystatus to status.
										task.setArticleNumber(pull.nextText());
									}
									else if("industryattr2".equals(Node))  {
										task.setSize(pull.nextText());
									}
									else if("industryattr3".equals(Node))  {
										task.setColor(pull.nextText());
									}
									else if("industrystatus".equals(Node))  {
										task.setStatus(pull.nextText());
									}
									else if("attr2".equals(Node))  {
										task.setAttr2(pull.nextText());
									}
									else if("clientid".equals(Node))  {
										task.setClientid(pull.nextText());
									}
								}
								break;
							// 判断当前事件是否为标签元素结束事件
							case XmlPullParser.END_TAG:
								if ("taskd".equals(pull.getName())) {
									// 只保留未完成的任务
									if(task!=null&&list!=null&&!task.getAmount().equals(task.getDoneamount())){
										list.add(task);
									}
								}
								break;
							}
							event = pull.next();
						}
						//如果服务器处理成功，则将相关数据进行封装
						if("0000".equals(rc)){
							messageres.what = 0;
							messageres.obj = list;
						}else{
							// what 3 carries the server's rm text in obj. arg1 holds rc as
							// converted by Tools.parseInt, so the error code is also available as
							// a number.
							messageres.what = 3;
							//转换错误码为数字
							messageres.arg1 = Tools.parseInt(rc, context);
							messageres.obj = resultMessage;
						}
					} else {
						messageres.what = 21;
						messageres.obj =context.getResources().getString(R.string.ServerError);
					}
				} catch (Exception e) {
					// Malformed XML or a non-numeric carry ends here with what 21 and the
					// parsingError string.
					e.printStackTrace();
					messageres.what = 21;
					messageres.obj =context.getResources().getString(R.string.parsingError);//错误原因：解析数据时异常!
				}finally{//关闭流
					if(inStream!=null){
						try {
							inStream.close();inStream = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				//返回结果
				return msg;
			}
		});
	}

}
