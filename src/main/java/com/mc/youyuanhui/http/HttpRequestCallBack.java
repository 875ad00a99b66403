/*
 * Receives either a parsed result or the raw failure text of a request.
 */
package com.mc.youyuanhui.http;

public interface HttpRequestCallBack<T> {
	public void onFailure( String errorMsg);
	public void onSuccess(T returnObj);
}
