/*
 * Sends a completion request for a set of picking tasks to the completeTaskd SOAP operation and
 * turns the XML reply into a Handler Message. completeTesks builds the request XML by hand from
 * the stored login values and from each task's taskdid and taskid, escaping every value with
 * escapeXml. It passes that XML to the inherited call together with a callback. The callback first
 * runs the default CallBackForServer, then reads the rc and rm children of the reply's root
 * element and maps rc to a what code for the handler.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.Tasks;
import com.veltania.barandroid.model.packingOrder;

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

public class PackingCompleteTaskdServer extends BaseServer{
	
	
	/**
	 * 完成拣货列表
	 * 参数：arg0
	 * 
	 * 方法名	completeTaskd
	 *           
	 * @param context
	 * @param handle
	 * @param tasks
	 */
	public void completeTesks(final Context context,final Handler handle,final packingOrder tasks ){
		Log.i("PackingCompleteTaskdServer", "进来了");
		Map<String, Object> params = new HashMap<String, Object>();
		//参数
		String str ="<rt><tid>20140318155513001</tid><uname>";
		// Every stored value is escaped, so a name, password or cid containing &, < or > cannot
		// close its element early and corrupt the request.
		str +=escapeXml(LoginSetInfoUtil.getName(context));
		str +="</uname><pwd>";
		str +=escapeXml(LoginSetInfoUtil.getSharedP(context, "psd"));
		str +="</pwd><device>";
		// The device element is always the literal 0.
		str += 0;
		str +="</device><cid>";
		str +=escapeXml(LoginSetInfoUtil.getCid(context));
		
		str +="</cid><tasks>";
		
		// One task element is added per entry, in list order. An empty list still sends an empty
		// tasks element.
		for(Tasks task : tasks.getTasks()){
			str += "<task>"+
						"<taskdid>"+escapeXml(task.getTaskdid())+"</taskdid>"+
			            "<taskid>"+escapeXml(task.getTaskid())+"</taskid>"+
					"</task>";
			
		}
		
		str +="</tasks></rt>";
		
		
		
		// 密码不写入日志
		System.out.println("完成拣货列表的请求XML为："+str.replaceAll("(?s)<pwd>.*?</pwd>", "<pwd>***</pwd>"));
		// The whole request travels as the single string parameter arg0. The log line above masks
		// the password with a lazy match that stops at the first </pwd>. Because escapeXml has
		// turned any < in the password into &lt;, that first closing tag is always the real one.
		params.put("arg0", str);
		call(handle, params, "http://warehouse.cxf.vendor.example/", "completeTaskd", 
				LoginSetInfoUtil.getSharedP(context,"url"), 
				new CallBackForServer() {
					@Override
					public Message callback(Message msg, Object result) {
						msg = new CallBackForServer().callback(msg, result);
						String rm = null;
						InputStream is = null;
						try {
							// Any non-zero what left by the default callback is treated as a
							// server failure: it is reported as what 21 with the ServerError
							// string, and parsing is skipped.
							if(msg.what != 0) {
								msg.what = 21;
								msg.obj = context.getResources().getString(R.string.ServerError);
								return msg;
							}
							
							//解析XML
							DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							
							String str1 =result.toString();
							System.out.println("确认拣货返回xmlCOMPLETETASKD"+str1);
							is = new ByteArrayInputStream(str1.getBytes("UTF-8"));
							
							Document document=builder.parse(is);
							
							Element message=document.getDocumentElement();
							
								NodeList personPropertys=message.getChildNodes();
								// rc stays 0 when the reply has no rc element, so such a reply
								// falls into the generic what 3 branch below.
								int rc = 0;
								for(int j=0;j<personPropertys.getLength();j++){
									Node property=personPropertys.item(j);
									String nodeName=property.getNodeName();
									if(nodeName.equals("rc")){
										// An empty or non-numeric rc element makes this line
										// throw, and the catch then reports what 21 with the
										// parsingError string.
										rc = Integer.parseInt(property.getFirstChild().getNodeValue());
									}else if(nodeName.equals("rm")){
										rm = property.getFirstChild().getNodeValue();
										System.out.println("rm__completeTaskd"+rm);
									} 			
								}
								// rc 14 gives what 20 and rc 13 gives what 19. Every other rc,
								// including 0, gives what 3. In all three cases rm is passed
								// along, and it is null if the reply had no rm element.
								if (rc==14){
									msg.what = 20;
									msg.obj = rm;
								} else if (rc==13) {
									msg.what = 19;
									msg.obj = rm;
								} else {
									msg.what = 3;
									msg.obj = rm;
								}
						}catch(Exception e){
							e.printStackTrace();
							msg.what = 21;
							msg.obj = context.getResources().getString(R.string.parsingError);
						} finally {
							if(is != null){
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
						}
						return msg;
					}
		});

	
	}
	
	/**
	 * 转义XML特殊字符，避免参数破坏请求XML
	 */
	private static String escapeXml(Object value){
		// The ampersand is replaced first so that the entities added by later replacements are not
		// escaped a second time; for example a<b&c becomes a&lt;b&amp;c. A null value becomes the
		// text null through String.valueOf.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
