/*
 * Wraps each server endpoint in a static method that builds form parameters, usually adds the
 * logged-in user's uid and token through putParam, and sends them through the shared client from
 * HttpAPI. The answer arrives on an anonymous handler that parses the JSON body into a JSONObject
 * or domain objects and passes it to the caller's HttpRequestCallBack. Many endpoints first show
 * one shared progress dialog and hide it again in both onSuccess and onFailure, so each show must
 * be paired with a hide. In the asynchronous methods that check return_code, any code other than
 * 1000 only shows return_info as a toast, and the callback receives neither call. uploadSignature
 * is the one blocking call.
 */
package com.mc.youyuanhui.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.ContactUser;
import com.mc.youyuanhui.domain.HdEnroll;
import com.mc.youyuanhui.domain.Huodong;
import com.mc.youyuanhui.domain.PageItem;
import com.mc.youyuanhui.domain.Photo;
import com.mc.youyuanhui.domain.RlActionReturn;
import com.mc.youyuanhui.domain.SelectItem;
import com.mc.youyuanhui.domain.SimpleReturn;
import com.mc.youyuanhui.domain.TradeLog;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.utils.Utils;

import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

	private static final boolean DEBUG = true;
	private static final String ENCODING = "UTF-8";
	private static final String TAG = "YC";
	
	
	/**
	 * One dialog is shared by all requests: showProgressDialog reuses or replaces it, and
	 * hideProgressDialog dismisses and clears it, so with overlapping requests the first answer to
	 * arrive hides it.
	 */
	private static ProgressDialog pd = null;
	
	/**
	 * 用户登录信息
	 * @param telphone
	 * @param password
	 * @param callBack
	 */
	public static void wpLogin(final Context mContext, String telphone, String password, final HttpRequestCallBack<JSONObject> callBack) {
		// Login sends only the credentials and device "1"; it skips putParam, so no uid or token
		// is attached, and it shows no progress dialog.
		RequestParams params = new RequestParams();
		params.put("telphone", telphone);
		params.put("password", password);
		params.put("device", String.valueOf(1));
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=user/login", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				// content is the response text, or null when no body arrived; a null also triggers
				// the generic connection-error toast below.
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					// The whole parsed object goes to the caller whatever its return_code. Because
					// the catch also covers callBack.onSuccess, an exception thrown by the
					// caller's own handler is reported to the same callback's onFailure with the
					// raw text.
					JSONObject jsonObject = new JSONObject(content);
					callBack.onSuccess(jsonObject);
				
				} catch (Exception e) {
					callBack.onFailure(content);
				}
			}
		});
	}
	/**
	 * 用户注册完成
	 * @param params
	 * @param callBack
	 */
	public static void register(final Context mContext, RequestParams params, final HttpRequestCallBack<JSONObject> callBack) {
		// Adds device "1" to the caller's own RequestParams object, then posts it without
		// putParam.
		params.put("device", String.valueOf(1));
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=user/register", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					callBack.onSuccess(jsonObject);
				
				} catch (Exception e) {
					callBack.onFailure(content);
				}
			}
		});
	}
	
	/**
	 * 用户可填写信息
	 * @param params
	 * @param callBack
	 */
	public static void regInfo(final Context mContext, RequestParams params, final HttpRequestCallBack<UserInfo> callBack) {
		// The dialog shown here is hidden on both the failure and the success path below.
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=user/regInfo", putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
				HttpRequest.hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only the user_info member of a 1000 answer is mapped to UserInfo; a missing
					// member throws JSONException and ends in onFailure.
					if(jsonObject.getInt("return_code") == 1000){
						UserInfo userInfo = (UserInfo)Utils.readJson2Entity(jsonObject.getString("user_info"), new UserInfo());
						callBack.onSuccess(userInfo); 
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				// Placed after the try so the dialog is dismissed whether parsing succeeded,
				// failed or the code was not 1000.
				HttpRequest.hideProgressDialog();
			}
		});
	}

	/**
	 * 城市列表
	 * @param params
	 * @param callBack
	 */
	public static void cityList(final Context mContext, RequestParams params, final HttpRequestCallBack<List<SelectItem>> callBack) {
		// Shows a fixed loading text instead of the waiting resource. The params log runs before
		// putParam, so it shows the caller's fields without uid and token.
		showProgressDialog(mContext, "加载中....");
		Log.e(TAG, "params=" + params.toString());
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=setting/cityList", putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
				HttpRequest.hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						List<SelectItem> sList = Utils.readJson2EntityList(jsonObject.getString("list"), new SelectItem());
						callBack.onSuccess(sList);
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
					
				} catch (Exception e) {
					// Catching Exception rather than JSONException means a failure inside
					// readJson2EntityList or inside the caller's onSuccess also ends in onFailure.
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}

	/**
	 * 活动或游记列表
	 * @param params
	 * @param url
	 * @param callBack
	 */
	public static void huodongList(final Context mContext, RequestParams params, String url, final HttpRequestCallBack<List<Huodong>> callBack) {
		// The caller chooses the endpoint URL, so one parser serves every list answer whose list
		// member holds Huodong items; no progress dialog is shown.
		Log.e(TAG, "params=" + params.toString());
		HttpAPI.getAsyncHttpClient(mContext).post(url, putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
				Log.e(TAG, "onFailure=" + content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						List<Huodong> hList = Utils.readJson2EntityList(jsonObject.getString("list"), new Huodong());
						callBack.onSuccess(hList); 
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
					
				} catch (Exception e) {
					callBack.onFailure(content);
				}
			}
		});
	}

	/**
	 * A GET carrying only uid and token. return_code is not checked: any JSON body with a list
	 * member succeeds, one without it fails through JSONException, and a failure shows no
	 * connection toast here.
	 */
	public static void photoList(final Context mContext, final HttpRequestCallBack<List<Photo>> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		RequestParams params = new RequestParams();
		HttpAPI.getAsyncHttpClient(mContext).get("https://api.server.example/API/index.php?r=photo/list", putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				HttpRequest.hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					List<Photo> photoList = Utils.readJson2EntityList(jsonObject.getString("list"), new Photo());
					callBack.onSuccess(photoList); 
				
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}
	
	/**
	 * Posts only the image name plus uid and token; the photo member of a 1000 answer becomes the
	 * Photo passed on, and no dialog is shown.
	 */
	public static void photoUpload(final Context mContext, String img_name, final HttpRequestCallBack<Photo> callBack) {
		RequestParams params = new RequestParams();
		params.put("img_name", img_name);
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=photo/upload", putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						Photo photo = (Photo)Utils.readJson2Entity(jsonObject.getString("photo"), new Photo());
						callBack.onSuccess(photo);
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
			}
		});
	}
	
	/**
	 * Same flow as regInfo against the update endpoint: the dialog is shown, user_info of a 1000
	 * answer is mapped to UserInfo, and the dialog is hidden on both paths, but a null failure
	 * body gets no connection toast.
	 */
	public static void userInfoUpdate(final Context mContext, RequestParams params, final HttpRequestCallBack<UserInfo> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=userInfo/update", putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				HttpRequest.hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						UserInfo userInfo = (UserInfo)Utils.readJson2Entity(jsonObject.getString("user_info"), new UserInfo());
						callBack.onSuccess(userInfo); 
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}
	
	/**
	 * msg picks the dialog: null shows the default waiting text, an empty string shows none, and
	 * any other text is shown as given.
	 */
	public static void objAction(final Context mContext, RequestParams params, String url, String msg, final HttpRequestCallBack<JSONObject> callBack) {
		if(msg ==null){
			showProgressDialog(mContext, mContext.getString(R.string.waiting));
		}else if(!msg.equals("")){
			showProgressDialog(mContext, msg);
		}
		HttpAPI.getAsyncHttpClient(mContext).post(url, putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e(TAG, "onFailure=" + content);
				// Hidden even when msg suppressed the dialog, so a dialog shown by another request
				// is dismissed by this answer.
				HttpRequest.hideProgressDialog();
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						// The caller gets the whole parsed object and reads any further fields
						// itself.
						callBack.onSuccess(jsonObject); 
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
					
				} catch (Exception e) {
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}
	
	/**
	 * The whole body is mapped to SimpleReturn with no return_code check here, so the caller must
	 * interpret the mapped result.
	 */
	public static void simpleAction(final Context mContext, RequestParams params, String Url, final HttpRequestCallBack<SimpleReturn> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		HttpAPI.getAsyncHttpClient(mContext).post(Url, putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				HttpRequest.hideProgressDialog();
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					SimpleReturn sr = (SimpleReturn)Utils.readJson2Entity(content, new SimpleReturn()); 
					callBack.onSuccess(sr);
				
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}
	
	/**
	 * Coordinates travel as the strings given; the answer's list is mapped without a return_code
	 * check, and the dialog is hidden on both paths.
	 */
	public static void huodongNearList(final Context mContext, String loc_latitude, String loc_longitude, final HttpRequestCallBack<List<Huodong>> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		RequestParams params = new RequestParams();
		params.put("loc_latitude", loc_latitude);
		params.put("loc_longitude", loc_longitude);
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=huodong/index", putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				HttpRequest.hideProgressDialog();
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					List<Huodong> hList = Utils.readJson2EntityList(jsonObject.getString("list"), new Huodong());
					callBack.onSuccess(hList); 
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}
	
	/**
	 * hid is sent as its decimal string (17 becomes "17"); the raw parsed object is passed on
	 * without a return_code check.
	 */
	public static void getHuodongDetail(final Context mContext, int hid, String loc_latitude, String loc_longitude, final HttpRequestCallBack<JSONObject> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		RequestParams params = new RequestParams();
		params.put("hid", String.valueOf(hid));
		params.put("loc_latitude", loc_latitude);
		params.put("loc_longitude", loc_longitude);
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=huodong/detail", putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				HttpRequest.hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					callBack.onSuccess(jsonObject); 
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
			
		});
	}
	
	/**
	 * A GET to the caller's URL with no dialog; the list member is mapped to HdEnroll entries
	 * without a return_code check.
	 */
	public static void getEnrollList(final Context mContext, RequestParams params, String Url, final HttpRequestCallBack<List<HdEnroll>> callBack) {
		HttpAPI.getAsyncHttpClient(mContext).get(Url, putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e(TAG, "onFailure=" + content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					List<HdEnroll> eList = Utils.readJson2EntityList(jsonObject.getString("list"), new HdEnroll());
					callBack.onSuccess(eList); 
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
			}
		});
	}
	
	/**
	 * A GET to a URL the caller picks, whose only parameters are uid and token from putParam; the
	 * list of a 1000 answer is mapped to ContactUser entries.
	 */
	public static void getFollowList(final Context mContext, String url, final HttpRequestCallBack<List<ContactUser>> callBack) {
		RequestParams params = new RequestParams();
		HttpAPI.getAsyncHttpClient(mContext).get(url, putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						List<ContactUser> userList = Utils.readJson2EntityList(jsonObject.getString("list"), new ContactUser());
						callBack.onSuccess(userList); 
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
			}
		});
	}
	/**
	 * f_uid is posted as a decimal string to the caller's URL, and the whole body is mapped to
	 * RlActionReturn without a return_code check.
	 */
	public static void actionRelation(final Context mContext, String url, int f_uid, final HttpRequestCallBack<RlActionReturn> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		RequestParams params = new RequestParams();
		params.put("f_uid", String.valueOf(f_uid));
		HttpAPI.getAsyncHttpClient(mContext).post(url, putParam(params), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				HttpRequest.hideProgressDialog();
				if (content == null) {
					Utils.showToast(mContext, R.string.connect_error);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					RlActionReturn rlr = (RlActionReturn)Utils.readJson2Entity(content, new RlActionReturn()); 
					callBack.onSuccess(rlr);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}
	/**
	 * Posts the feedback text and maps the whole answer to SimpleReturn, as simpleAction does, but
	 * a null failure body gets no connection toast.
	 */
	public static void feedBackUpload(final Context mContext, String fb_content, final HttpRequestCallBack<SimpleReturn> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		RequestParams params = new RequestParams();
		params.put("fb_content", fb_content);
		HttpAPI.getAsyncHttpClient(mContext).post("https://api.server.example/API/index.php?r=setting/feedback", putParam(params), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				HttpRequest.hideProgressDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "response:" + content.toString());
				try {
					SimpleReturn sr = (SimpleReturn)Utils.readJson2Entity(content, new SimpleReturn());
					callBack.onSuccess(sr);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}
	
	/**
	 * A GET that adds uid and token to the caller's params; the list of a 1000 answer is mapped to
	 * PageItem entries, and the dialog is hidden on both paths.
	 */
	public static void getPageList(final Context mContext, RequestParams params, final HttpRequestCallBack<List<PageItem>> callBack) {
		showProgressDialog(mContext, mContext.getString(R.string.waiting));
		HttpAPI.getAsyncHttpClient(mContext).get("https://api.server.example/API/index.php?r=setting/page", putParam(params), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
				HttpRequest.hideProgressDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						List<PageItem> pList = Utils.readJson2EntityList(jsonObject.getString("list"), new PageItem());
						callBack.onSuccess(pList); 
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
				HttpRequest.hideProgressDialog();
			}
		});
	}

	/**
	 * 流水
	 * @param mContext
	 * @param last_tid
	 * @param callBack
	 */
	public static void getTradeList(final Context mContext, int last_tid, final HttpRequestCallBack<List<TradeLog>> callBack) {
		// last_tid goes out as its decimal string (250 becomes "250"); no dialog is shown, and the
		// list of a 1000 answer becomes TradeLog entries.
		RequestParams params = new RequestParams();
		params.put("last_tid", String.valueOf(last_tid));
		HttpAPI.getAsyncHttpClient(mContext).get("https://api.server.example/API/index.php?r=money/list", putParam(params), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(content);
				Log.e("danshen", "onFailure=" + content);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e(TAG, "response:" + content.toString());
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("return_code") == 1000){
						List<TradeLog> tList = Utils.readJson2EntityList(jsonObject.getString("list"), new TradeLog());
						callBack.onSuccess(tList); 
					}
					else{
						Utils.showToast(mContext, jsonObject.getString("return_info"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailure(content);
				}
			}
		});
	}

	/**
	 * 上传签名：由服务器用表单密钥签名上传策略(后台线程中调用，等待结果)
	 * @param policy
	 * @return 签名，失败时为null
	 */
	public static String uploadSignature(Context mContext, String policy) {
		// Runs synchronously on the calling thread through the shared client's underlying
		// HttpClient, so it bypasses the asynchronous handler path and the held wrapping; Android
		// rejects network calls made on the main thread.
		RequestParams params = new RequestParams();
		params.put("policy", policy);
		try {
			HttpPost post = new HttpPost("https://api.server.example/API/index.php?r=upload/sign");
			// Turns the params, with uid and token added, into the request body.
			post.setEntity(putParam(params).getEntity(null));
			// The body is read fully and decoded as UTF-8 before parsing; any network, HTTP or
			// JSON error lands in the catch and yields null.
			String content = EntityUtils.toString(HttpAPI.getAsyncHttpClient(mContext).getHttpClient().execute(post).getEntity(), ENCODING);
			Log.d(TAG, "response:" + content);
			JSONObject jsonObject = new JSONObject(content);
			// Only a 1000 answer returns its signature member; any other code falls through to
			// null.
			if(jsonObject.getInt("return_code") == 1000){
				return jsonObject.getString("signature");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Mutates and returns the same params object. With a logged-in user whose uid is 42 it adds
	 * uid "42" and the current token; with no user it adds nothing.
	 */
	private static RequestParams putParam(RequestParams params) {
		UserInfo loginInfo = DSApplication.getInstance().getUserInfo();
		if(loginInfo != null){
			params.put("uid", String.valueOf(loginInfo.getUid()));
			params.put("token", DSApplication.getInstance().getToken());
		}
		return params;
	}

	/**
	 * Forwards to HttpAPI, which cancels on the one shared client.
	 */
	public static void cancelRequest(Context context) {
		HttpAPI.cancelRequest(context);
	}
	
	
	/**
	 * A null or empty msg leaves any dialog untouched. A dialog owned by an activity other than
	 * this context is dismissed and replaced, so the dialog shown is either new on this context or
	 * one it already owned.
	 */
	private static void showProgressDialog(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (pd != null && pd.getOwnerActivity() != context) {
				hideProgressDialog();
			}
			if (pd == null) {
				pd = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
			}
			pd.setMessage(msg);
			// Any exception from show is swallowed, so the caller goes on to send the request
			// without a dialog.
			try {
				pd.show();
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Errors from dismiss are ignored, and the finally block clears pd so the next show builds a
	 * new dialog instead of reusing a dismissed one.
	 */
	private static void hideProgressDialog() {
		if (pd != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			} finally {
				pd = null;
			}
		}
	}
	
}
