/*
 * Sends a flat string map as an XML POST body on a new thread and returns the parsed reply to an
 * HttpInterface on the main thread. toXml builds the body. post sends it and flattens every
 * element of the reply into XmlNodeData by tag name. The Handler on the main looper delivers the
 * result.
 */
package com.talvatia.pay.http;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * @Description:XML请求
 */
public final class HttpClient {

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 把data组成XML，在子线程POST到服务器地址+action，结果在主线程回调
	 */
	public static void getXMLWithPostUrl(final String action,
			final Map<String, String> data, final HttpInterface callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				XmlNodeData xml = null;
				try {
					xml = post(HttpConfig.getInstance().getBaseUrl() + action, toXml(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception, or a non-200 status, leaves xml null.
				final HttpResponse response = new HttpResponse(xml);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Null XML goes to requestFailed; any parsed reply goes to executeFailed,
						// whatever codes it holds.
						if (response.getXml() == null) {
							callBack.requestFailed(response);
						} else {
							callBack.executeFailed(response);
						}
					}
				});
			}
		}).start();
	}

	private static String toXml(Map<String, String> data) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FY>");
		for (Map.Entry<String, String> entry : data.entrySet()) {
			// Null values become empty elements; keys are written without escaping.
			String value = entry.getValue() == null ? "" : entry.getValue();
			// & is replaced first so that the & of the later entities is not escaped again; for
			// key amt, the value a<b becomes <amt>a&lt;b</amt>.
			sb.append('<').append(entry.getKey()).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(entry.getKey()).append('>');
		}
		return sb.append("</FY>").toString();
	}

	/** 返回码不是200时为空 **/
	private static XmlNodeData post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// The * selector returns every element in document order, including the root, and a
			// later element with the same tag name overwrites an earlier one in the map.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in).getElementsByTagName("*");
			in.close();
			XmlNodeData xml = new XmlNodeData();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				xml.put(node.getTagName(), node.getTextContent());
			}
			return xml;
		} finally {
			conn.disconnect();
		}
	}
}
