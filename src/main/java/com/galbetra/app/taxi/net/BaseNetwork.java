/*
 * Base class for requests; subclasses set url and parser, and getData runs the parser.
 * openNetContentGET is the shared GET, also used for the update download, and it returns null
 * instead of throwing on any failure.
 */
package com.galbetra.app.taxi.net;

import android.content.Context;

import com.galbetra.app.taxi.net.dataparser.BaseParser;
import com.galbetra.app.taxi.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求基类。系统属性 taxi.server 设置时，替换请求地址的协议、主机和端口。
 */
public abstract class BaseNetwork {
	protected Context context;
	protected String url;
	protected BaseParser parser;

	public BaseNetwork(Context context, boolean isShowErr) {
		this.context = context;
	}

	/** GET this.url，返回响应体；无响应时为 null（charset 是响应体的编码，由解析器按它读取） */
	protected InputStream getWebWithoutAuth(String charset) {
		return openNetContentGET(url);
	}

	public Object getData() {
		return parser == null ? null : parser.parseAndPrintData();
	}

	/** HTTP GET，返回响应体；任何失败返回 null */
	public static InputStream openNetContentGET(String url) {
		try {
			String server = System.getProperty("taxi.server");
			if (server != null) {
				int i = url.indexOf('/', url.indexOf("//") + 2);
				url = server.replaceAll("/+$", "") + (i < 0 ? "/" : url.substring(i));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			return conn.getInputStream();
		} catch (Exception e) {
			Utils.printDebugInfo("request failed: " + e);
			return null;
		}
	}
}
