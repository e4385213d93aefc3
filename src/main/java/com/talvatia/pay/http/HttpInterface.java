/*
 * Result callbacks for HttpClient requests, split by whether a parsed XML reply came back.
 */
package com.talvatia.pay.http;

/**
 * @Description:请求回调，在主线程执行
 */
public interface HttpInterface {

	void requestSuccess(HttpResponse resData);

	/** 没有可用的返回：网络错误、HTTP状态不是200或返回不是XML **/
	void requestFailed(HttpResponse resData);

	/** 服务器的返回，按返回码处理 **/
	void executeFailed(HttpResponse resData);
}
