/*
 * Wraps the parsed XML reply, which is null when no usable response was obtained.
 */
package com.talvatia.pay.http;

/**
 * @Description:服务器返回，没有可用返回时XML为空
 */
public final class HttpResponse {

	private final XmlNodeData mXml;

	HttpResponse(XmlNodeData xml) {
		mXml = xml;
	}

	public XmlNodeData getXml() {
		return mXml;
	}
}
