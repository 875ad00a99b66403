/*
 * Callback base that leaves success to subclasses and shows each failure as a long toast, using
 * the server's text or, when that is null, a fixed network-failure message.
 */
package com.mc.youyuanhui.http;

import android.content.Context;
import android.widget.Toast;

public abstract class AbstractHttpRequestCallBack<T> implements
		HttpRequestCallBack<T> {
	private Context context;

	public AbstractHttpRequestCallBack(Context context) {
		this.context = context;
	}

	@Override
	public void onFailure( String errorMsg) {
		if(errorMsg==null){
			android.widget.Toast.makeText(context, "网络链接失败，请检查您手机网络设置",
					Toast.LENGTH_LONG).show();
		}else{
			android.widget.Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public abstract void onSuccess(T returnObj);
}
