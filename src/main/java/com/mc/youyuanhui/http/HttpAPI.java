package com.mc.youyuanhui.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

public class HttpAPI {
	private static AsyncHttpClient ahc = null;
	private static String appUserAgent = null;

	public static AsyncHttpClient getAsyncHttpClient(Context context) {
		if (ahc == null) {
			ahc = new AsyncHttpClient();
			ahc.setTimeout(1000 * 15);
			ahc.setMaxRetriesAndTimeout(0, 0);
			ahc.addHeader("Refer", "http://api.server.example/API/index.php?r=");
			ahc.setUserAgent(getUserAgent(context));
		}
		if (System.getProperty("http.proxyHost") != null) {
			ahc.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
		}
		return ahc;
	}

	private static String getUserAgent(Context context) {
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
		if (pi == null) pi = new PackageInfo();
		return pi;
	}
	
	public static void cancelRequest(Context context) {
		AsyncHttpClient ahc = getAsyncHttpClient(context);
		ahc.cancelRequests(context, true);
	}
	
}
