/*
 * Keeps one process-wide asynchronous HTTP client, built on first use and shared by every request
 * helper. At creation it gets a 15-second timeout, no retries, a fixed header and a user agent
 * made from the package version and the device. The proxy is re-read from system properties on
 * every call, including the first. Every response handler the client sends with is first wrapped
 * by held, so the handler stays reachable until its final message reaches the main thread.
 */
package com.mc.youyuanhui.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HttpAPI {
	private static AsyncHttpClient ahc = null;
	private static String appUserAgent = null;

	public static AsyncHttpClient getAsyncHttpClient(Context context) {
		if (ahc == null) {
			ahc = new AsyncHttpClient() {
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
						String contentType, ResponseHandlerInterface responseHandler, Context context) {
					// All get and post calls pass through sendRequest, so wrapping here covers
					// every asynchronous request without the helpers doing it.
					return super.sendRequest(client, httpContext, uriRequest, contentType, held(responseHandler), context);
				}
			};
			// 15000 ms; with zero retries set below, a request that times out fails at once
			// instead of being repeated.
			ahc.setTimeout(1000 * 15);
			ahc.setMaxRetriesAndTimeout(0, 0);
			ahc.addHeader("Refer", "http://api.server.example/API/index.php?r=");
			ahc.setUserAgent(getUserAgent(context));
		}
		// Checked on every call, so a proxy set after the client was built is still applied; the
		// port falls back to 80 when http.proxyPort is unset.
		if (System.getProperty("http.proxyHost") != null) {
			ahc.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
		}
		return ahc;
	}

	/**
	 * loopj 1.4.4 reaches a response handler from the main thread through a weak reference only (1.4.5 holds it,
	 * but takes other callbacks), so a handler that nothing else held could be collected before its answer was
	 * handled, and the answer was lost. The handler given back holds it while the request runs; its last message
	 * is followed by one that holds it until that message is handled.
	 */
	private static ResponseHandlerInterface held(final ResponseHandlerInterface handler) {
		return (ResponseHandlerInterface) Proxy.newProxyInstance(HttpAPI.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							// Each call is passed through unchanged, and unwrapping
							// InvocationTargetException rethrows the handler's own exception
							// rather than the reflection wrapper.
							return method.invoke(handler, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						} finally {
							// Runs even when sendFinishMessage throws. The target is a plain
							// main-thread Handler, whose default handling does nothing, so the
							// message only serves to carry the handler as its obj.
							if (method.getName().equals("sendFinishMessage")) {
								Message.obtain(new Handler(Looper.getMainLooper()), 0, handler).sendToTarget();
							}
						}
					}
				});
	}

	private static String getUserAgent(Context context) {
		// Built once and cached, so only the first context matters. Example: version 1.2, code 5,
		// Android 4.4 and model X give the fixed prefix followed by /1.2_5/Android/4.4/X.
		if (appUserAgent == null || appUserAgent == "") {
			String appName = "APP.EXAMPLE" + '/' + getPackageInfo(context).versionName + '_' + getPackageInfo(context).versionCode;
			String os = "Android" + "/" + Build.VERSION.RELEASE;
			String device = "/" + Build.MODEL;
			appUserAgent=appName + "/" + os + device;
		}
		return appUserAgent;
	}

	public static PackageInfo getPackageInfo(Context context){
		PackageInfo pi = null;		
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// A blank PackageInfo is returned when the lookup fails, so getUserAgent can read its
		// fields without a null check.
		if (pi == null) pi = new PackageInfo();
		return pi;
	}
	
	public static void cancelRequest(Context context) {
		AsyncHttpClient ahc = getAsyncHttpClient(context);
		// Cancels the requests loopj has recorded under this context; true allows requests already
		// running to be interrupted.
		ahc.cancelRequests(context, true);
	}
	
}
