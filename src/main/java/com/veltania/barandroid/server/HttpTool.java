/*
 * Helpers for the JSON endpoints. createRequest builds the common login body, and doPost sends a
 * body and reads the whole response back as text.
 */
package com.veltania.barandroid.server;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.veltania.barandroid.common.LoginSetInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON接口的请求工具：公共请求体和POST发送
 */
public class HttpTool {

	/**
	 * 公共请求体：请求id、用户名、密码、客户号。调用处再放入 "data"（JSON文本）。
	 */
	public static JSONObject createRequest(Context context) {
		JSONObject json = new JSONObject();
		// The current time in milliseconds serves as the request id, so two requests made in the
		// same millisecond share an id.
		json.put("requestid", String.valueOf(System.currentTimeMillis()));
		json.put("username", LoginSetInfoUtil.getName(context));
		json.put("password", LoginSetInfoUtil.getSharedP(context, "psd"));
		json.put("clientno", LoginSetInfoUtil.getCid(context));
		return json;
	}

	/**
	 * 以 application/json 提交 body，返回响应文本；连接失败或状态码不是200时返回null
	 */
	public static String doPost(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each time out after 60 seconds; a timeout is caught below and
			// returns null.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// 日志中隐藏密码
			System.out.println("JSON请求参数为：" + (body == null ? null : body.replaceAll("\"password\":\"(\\\\.|[^\"\\\\])*\"", "\"password\":\"***\"")));
			OutputStream out = conn.getOutputStream();
			// A null body is sent as an empty body.
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.flush();
			out.close();
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				System.out.println("JSON请求失败，响应状态码为：" + responseCode);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int len;
			// Reads in 4 KB chunks to end of stream and decodes the collected bytes once, so a
			// UTF-8 character split across chunks still decodes correctly.
			while ((len = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, len);
			}
			in.close();
			String result = new String(buffer.toByteArray(), "UTF-8");
			System.out.println("JSON响应为：" + result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
