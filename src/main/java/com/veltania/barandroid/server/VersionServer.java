/*
 * Asks the warehouse service for the latest APK description and decides whether an upgrade is
 * offered. checkUpgrade sends an empty argument map to getApkInfo. In its callback, it parses the
 * reply with the private getApkInfo and compares the server versionCode with a fixed local number.
 * The result reaches the Handler as what 0 with the ApkInfo, what 1 when there is no newer build,
 * or what 6 when the reply cannot be read. Other codes from the base callback pass through
 * unchanged.
 */
package com.veltania.barandroid.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.model.ApkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionServer extends BaseServer{
	//传递的message 验证升级
	public void checkUpgrade(Handler handle, final Context context){
		// getApkInfo takes no arguments, so the map stays empty.
		Map<String ,Object> arg =new HashMap<String, Object>();
		
		// Exceptions thrown by this.call are logged here rather than passed to the caller.
		try {
			this.call(handle, arg, "http://warehouse.cxf.kcb.com/", "getApkInfo", LoginSetInfoUtil.getSharedP(context, "url"),new CallBackForServer(){
				@Override
				public Message callback(Message msg, Object result) {
					msg = super.callback(msg, result);
					// The local version number is fixed here and compared as an int with the
					// server's versionCode.
					int version=252331704;
					if(msg.what==0){//返回数据无异常
						//解析xml
						ApkInfo info=getApkInfo(result.toString());
						// A null info means parsing threw, and a null apk means the reply had no
						// apk element. Both give what 6.
						if(info==null||info.getApk()==null){//解析xml异常或获取版本信息异常
							msg.what=6;
						}else{
							// The server code is parsed as an int. For example, a code one above
							// version sends the ApkInfo as msg.obj with what still 0, while an
							// equal or lower code becomes what 1.
							if(version<Integer.parseInt(info.getApk().getVersionCode())){//可以升级
								msg.obj=info;
							}else{//不能升级
								msg.what=1;
							}
						}
					}
					return msg;
				}
			});
		} catch (Exception e) {
			Log.e(VersionServer.class.getSimpleName(), "checkUpgrade出错了",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null only when parsing throws; missing elements just leave the matching ApkInfo
	 * fields unset.
	 */
	private ApkInfo getApkInfo(String xml) {
		InputStream in = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory
					.newDocumentBuilder();
			in = new ByteArrayInputStream(
					xml.getBytes("UTF-8"));
			final Document doc = builder.parse(in);
			Element rootElement = doc.getDocumentElement();
			ApkInfo info = new ApkInfo();
			NodeList userPropertys = rootElement.getChildNodes();
			// Only direct children of the root are read. getTextContent returns each node's
			// concatenated text, so whitespace text nodes match no branch.
			for (int i = 0; i < userPropertys.getLength(); i++) {
				Node userProperty = userPropertys.item(i);
				String userNodeName = userProperty.getNodeName();
				String nodeValue = userProperty.getTextContent();
				if (userNodeName.equals("status")) {
					// status counts as ok when its text equals OK in any letter case, upper-cased
					// with the device locale.
					info.setOk("OK".equals(nodeValue
							.toUpperCase(Locale.getDefault())));
				} else if (userNodeName
						.equals("file")) {
					info.setFile(nodeValue);
				} else if (userNodeName.equals("apk")) {
					// A later apk element replaces an earlier one, since each builds a new Apk and
					// calls setApk.
					ApkInfo.Apk apk = new ApkInfo.Apk();
					NodeList apkPropertys = userProperty
							.getChildNodes();
					for (int j = 0; j < apkPropertys
							.getLength(); j++) {
						Node apkProperty = apkPropertys
								.item(j);
						String apkNodeName = apkProperty
								.getNodeName();
						String apkNodeValue = apkProperty
								.getTextContent();
						if (apkNodeName
								.equals("versionCode")) {
							apk.setVersionCode(apkNodeValue);
						} else if (apkNodeName
								.equals("versionName")) {
							apk.setVersionName(apkNodeValue);
						} else if (apkNodeName
								.equals("apkPackage")) {
							apk.setApkPackage(apkNodeValue);
						} else if (apkNodeName
								.equals("minSdkVersion")) {
							apk.setMinSdkVersion(apkNodeValue);
						}
					}
					info.setApk(apk);
				} else if (userNodeName.equals("msg")) {
					info.setMessage(nodeValue);
				}
			}
			return info;
		} catch (Exception e) {
			// The whole reply is logged with the exception, then null is returned after finally
			// closes the stream.
			Log.e(VersionServer.class
					.getSimpleName(),
					"返回值信息转化出错了，报文是"
							+ xml,e);
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
		
	}

}
