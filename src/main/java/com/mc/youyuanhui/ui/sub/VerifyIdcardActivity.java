/*
 * Collects a real name, an 18-character ID number and a photo of the ID card, then submits them
 * for verification. Tapping the card image opens a photo dialog whose listener starts either the
 * camera, writing to a timestamped file under imageDir, or the gallery. onActivityResult loads the
 * chosen picture through ImageTools.getSmallBitmap with a 500 by 500 bound, rotates it by the
 * degree readPictureDegree reports, saves it as a new JPEG in filePath and sets isUpload. doApply
 * validates the form and runs UploadTask, which uploads filePath to UpYun, or reuses the stored
 * image name when filePath is null. On a non-null result it posts the form to the update endpoint,
 * caches the returned verify info and closes the screen.
 */
package com.mc.youyuanhui.ui.sub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.constants.Constant;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.GetImagePath;
import com.mc.youyuanhui.utils.ImageTools;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyIdcardActivity extends BaseActivity implements  View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult whether a result came from the camera or from the
	 * gallery.
	 */
	private static final int REQUESTCODE_CAMERA = 20003;
	private static final int REQUESTCODE_GALLERY = 20004;
	private static final int DEFAULT_RESIZE = 500;// 默认500x500的解析分辨率
	Context mContext;
	UserInfo loginInfo;
	UserVerify verify;
	ImageLoader imageLoader;
	GetImagePath getImagePath;
	ProgressDialog pd;
	
	EditText etRealname;
	EditText etIdno;
	
	TextView btnApply;
	ImageView ivCard;
	/**
	 * Path of the processed JPEG; it stays null until a photo is picked, and UploadTask uses that
	 * null to reuse the stored image.
	 */
	String filePath;
	/**
	 * True once there is a photo to send, either one picked here or the one from a status 2
	 * record.
	 */
	boolean isUpload = false;
	DialogListener photoListener;
	/**
	 * Camera output path, set just before the camera starts and read back in onActivityResult; it
	 * is kept across re-creation by onSaveInstanceState.
	 */
	String takePictureName;
	String imageDir;
	
	LinearLayout applyWrap,onWrap;
	/**
	 * Set in doInBackground on a worker thread and read in onPostExecute as the idcard_img
	 * parameter.
	 */
	String uploadName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_idcard);
		initView();
		initData();
		// onActivityResult is delivered after onCreate, so the camera path is back in place before
		// the camera result reads it.
		if (savedInstanceState != null)
			takePictureName = savedInstanceState.getString("takePictureName");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Android may recreate this screen while the camera is open.
		outState.putString("takePictureName", takePictureName);
	}
	@SuppressWarnings("deprecation")
	private void initView(){
		mContext = this;
		verify = CacheHelper.getInstance().getUserVerify();
		getImagePath = new GetImagePath(mContext);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		loginInfo = DSApplication.getInstance().getUserInfo();
		applyWrap = (LinearLayout) findViewById(R.id.apply_wrap);
		onWrap = (LinearLayout) findViewById(R.id.on_wrap);
		
		// Both the camera originals and the processed copies are written under this folder, which
		// is created if it is absent.
		imageDir = Environment.getExternalStorageDirectory() + File.separator
				+ "com.mc.youyuanhui";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(this);
		
		etRealname = (EditText) findViewById(R.id.et_realname);
		etIdno = (EditText) findViewById(R.id.et_idno);
		ivCard = (ImageView) findViewById(R.id.iv_card);
		ivCard.setOnTouchListener(Utils.TouchDark);
		ivCard.setOnClickListener(this);
		photoListener = new DialogListener() {
			
			@Override
			public void showDialog(Object obj) {
				if (((String) obj).equals("camera")) {
					// The path must be fixed before ACTION_IMAGE_CAPTURE starts, because
					// EXTRA_OUTPUT tells the camera where to write and the result branch reads the
					// file from this field.
					takePictureName = imageDir + "/" + System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePictureName)));
					intent.putExtra("orientation", 0);// 控制拍照的方向
					startActivityForResult(intent, REQUESTCODE_CAMERA);
				} else {
					// The gallery returns a content URI, which onActivityResult turns into a file
					// path with getImagePath.getPath.
					Intent intent = new Intent("android.intent.action.GET_CONTENT");
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, REQUESTCODE_GALLERY);
				}
			}
		};
		pd = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
		pd.setMessage("稍等.....");
	}
	
	private void initData() {
		// A null cache falls back to an empty UserVerify, so the getters below can still be
		// called.
		verify = CacheHelper.getInstance().getUserVerify();
		if(verify == null){
			verify = new UserVerify();
		}
		// Status 2 (listed as under review on the verification list) refills the form and sets
		// isUpload, so doApply accepts a resubmission without a new photo; UploadTask then sends
		// the photo already uploaded.
		if(verify.getIdcard_status() == 2){
			imageLoader.displayImage(Utils.getIdCardUrl(loginInfo.getUid(), verify.getIdcard_img()), ivCard, DSApplication.options);
			etRealname.setText(verify.getRealname());
			etIdno.setText(verify.getIdno());
			isUpload = true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are ignored, and filePath and isUpload keep their earlier values.
		if (resultCode == RESULT_OK) {
			Bitmap bt;
			switch (requestCode) {
			case REQUESTCODE_CAMERA:
				// The preview is decoded from the saved file rather than from this bitmap, so it
				// shows exactly what will be uploaded.
				Bitmap bitmap = ImageTools.getSmallBitmap(takePictureName, DEFAULT_RESIZE, DEFAULT_RESIZE);
				int degree = ImageTools.readPictureDegree(takePictureName);
				if (degree != 0) {
					bitmap = ImageTools.rotateBitmap(bitmap, degree);
				}
				// The processed copy gets a fresh name, so the camera original can be deleted on
				// the next lines while the copy stays.
				filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
				ImageTools.savePhotoToSDCard(bitmap, filePath);
				Utils.deleteFile(takePictureName);
				bt = BitmapFactory.decodeFile(filePath);
				ivCard.setImageBitmap(bt);
				isUpload = true;
				break;
			case REQUESTCODE_GALLERY:
				// A null intent ends silently, while a result without a URI shows a failure toast;
				// the gallery original is never deleted, only copied.
				if (intent != null) {
					Uri originalUri = intent.getData();
					if (originalUri != null) {
						String filename = getImagePath.getPath(originalUri);
						
						Bitmap choosebitmap = ImageTools.getSmallBitmap(filename, DEFAULT_RESIZE, DEFAULT_RESIZE);
						int choose_degree = ImageTools.readPictureDegree(filename);
						if (choose_degree != 0) {
							choosebitmap = ImageTools.rotateBitmap(choosebitmap, choose_degree);
						}
						filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
						ImageTools.savePhotoToSDCard(choosebitmap, filePath);
						
						
						bt = BitmapFactory.decodeFile(filePath);
						ivCard.setImageBitmap(bt);
						isUpload = true;
					} else {
						Utils.showToast(mContext, R.string.take_photo_failure);
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply:
			doApply();
			break;
		case R.id.iv_card:
			CustomDialog.createPhotoDialog(mContext, photoListener).show();
			break;
		}
		
	}
	private void doApply(){
		String realname = etRealname.getText().toString();
		String idno = etIdno.getText().toString();
		// The checks run in order, and the first one that fails shows a toast and stops. For
		// example, an ID number "12345" has length 5, not 18, so the format toast appears; nothing
		// beyond the length is checked.
		if(realname.equals("")){
			Utils.showToast(mContext, R.string.realname_not_empty);
		}else if(idno.equals("")){
			Utils.showToast(mContext, R.string.idno_not_empty);
		}else if(idno.length() != 18){
			Utils.showToast(mContext, "身份证格式不正确");
		}else if(!isUpload){
			Utils.showToast(mContext, R.string.idcard_not_empty);
		}else{
			// Dismissed on upload failure, or in onSuccess or onFailure after the update request.
			pd.show();
			new UploadTask().execute();
		}
		
	}
	
	/**
	 * doInBackground returns a non-null string only on success, and onPostExecute takes a null
	 * result as an upload failure.
	 */
	public class UploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// No new photo picked (a status 2 resubmission): the uploaded one is sent again.
			if (filePath == null) {
				uploadName = verify.getIdcard_img();
				return uploadName;
			}
			uploadName = System.currentTimeMillis() + ".jpg";
			try {
				// 按uid分目录存放: /idcard/uid/100000/uid/1000/文件名
				String Save_path = File.separator + "idcard/"+loginInfo.getUid()/100000+"/"+loginInfo.getUid()/1000+"/" + uploadName;
				String policy = UpYunUtils.makePolicy(Save_path, Constant.UPYUN_EXPIRATION, "YOUR_UPYUN_BUCKET");
				// The policy is signed through HttpRequest.uploadSignature before the upload, and
				// Uploader needs both the policy and the signature.
				String signature = HttpRequest.uploadSignature(mContext, policy);
				result = Uploader.upload(policy, signature, "YOUR_UPYUN_BUCKET", filePath);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread and reads the EditTexts now, so edits made during the upload
			// are the ones that get sent.
			if(result != null){
				RequestParams params = new RequestParams();
				params.put("realname", etRealname.getText().toString());
				params.put("idcard_img", uploadName);
				params.put("idno", etIdno.getText().toString());
				HttpRequest.objAction(mContext, params, "https://www.app.example/API/index.php?r=userVerify/update", null, new AbstractHttpRequestCallBack<JSONObject>(mContext){
					@Override
					public void onSuccess(JSONObject obj) {
						try {
							// Caching the parsed verify_info lets the other verify screens read
							// the new status when they next read the cache.
							verify = (UserVerify)Utils.readJson2Entity(obj.getString("verify_info"), new UserVerify());
							CacheHelper.getInstance().setUserVerify(verify);
							finish();
							Utils.showToast(mContext, R.string.submit_success);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						pd.dismiss();
					}
					@Override
					public void onFailure(String errorMsg) {
						super.onFailure(errorMsg);
						pd.dismiss();
					}
				});
			}else{
				pd.dismiss();
				Utils.showToast(mContext, R.string.upload_failure);
			}
		}
	}
}
