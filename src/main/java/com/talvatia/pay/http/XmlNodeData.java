/*
 * Maps each XML element's tag name to its text content; get and getText return the same value, and
 * null for an absent tag.
 */
package com.talvatia.pay.http;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:返回XML的节点数据，按节点名取值
 */
public final class XmlNodeData {

	private final Map<String, String> mNodes = new HashMap<String, String>();

	void put(String name, String text) {
		mNodes.put(name, text);
	}

	public Object get(String name) {
		return mNodes.get(name);
	}

	public String getText(String name) {
		return mNodes.get(name);
	}
}
