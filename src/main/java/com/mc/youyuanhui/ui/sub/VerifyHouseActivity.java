/*
 * Lets the user file or update a house-ownership verification with a house count, city,
 * description and photos, and posts these to the server. The "status" extra picks the mode: 1 or 2
 * shows the cached record read-only with an update button that reopens this screen with status 3,
 * and 3 prefills the form from the cached UserVerify. A camera or gallery photo is shrunk, turned
 * upright and saved to a local file in onActivityResult. UploadTask then sends that file to UpYun
 * and adds its remote name to imgNames, which the grid adapter shows. doApply joins those names
 * with ";" and posts them with the form fields, caching the record the server returns.
 */
package com.mc.youyuanhui.ui.sub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.VerifyImgAdapter;
import com.mc.youyuanhui.constants.Constant;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.GetImagePath;
import com.mc.youyuanhui.utils.ImageTools;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.AddPhotoListener;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证房产
 */
public class VerifyHouseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Largest width and height passed to getSmallBitmap before a photo is saved for upload.
	 */
	private static final int DEFAULT_RESIZE = 500;
	Context mContext;
	GetImagePath getImagePath;
	String imageDir;// 图片保存文件夹
	/**
	 * Set just before each UploadTask starts; the task reads it in the background when it runs,
	 * not when it is created.
	 */
	String filePath;
	TextView btnApply, txtCheck, tvNum, tvConNum, tvConCity;
	EditText etCity, etDescription;
	VerifyImgAdapter adapter;
	AddPhotoListener addPhotoListener;
	DialogListener photoListener;
	GridView verifyGridview;
	RelativeLayout houseNumWrap;
	/**
	 * Camera output path, kept in the saved state because the camera result can arrive after this
	 * activity has been recreated.
	 */
	String takePictureName;
	LinearLayout fillWrap, contentWrap;
	/**
	 * Remote file name of the current upload, set in doInBackground and added to imgNames in
	 * onPostExecute.
	 */
	String uploadName = "";
	UserInfo loginInfo;
	ProgressDialog pd = null;
	/**
	 * Uploaded image names; the grid adapter holds this same list, so adding here and calling
	 * notifyDataSetChanged refreshes the grid.
	 */
	List<String> imgNames = new ArrayList<String>();
	/**
	 * Chosen house count, from 1 to 10; its label is arrayNum[house_num - 1].
	 */
	int house_num = 1;// 房产套数
	String[] arrayNum;
	private static final int REQUESTCODE_CAMERA = 20003;// 相机
	private static final int REQUESTCODE_GALLERY = 20004;// 相册
	UserVerify verify;
	/**
	 * Screen mode from the intent: 1 or 2 shows the stored record, 3 edits it, and the default 0
	 * starts an empty form.
	 */
	int status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_house);
		initView();
		initData();
		// Restored after initView and initData, so a photo taken before a recreation is still
		// found by onActivityResult.
		if (savedInstanceState != null)
			takePictureName = savedInstanceState.getString("takePictureName");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Android may recreate this screen while the camera is open.
		outState.putString("takePictureName", takePictureName);
	}

	private void initView() {
		mContext = VerifyHouseActivity.this;
		status = getIntent().getIntExtra("status", 0);
		getImagePath = new GetImagePath(mContext);
		loginInfo = DSApplication.getInstance().getUserInfo();
		// Labels for the count picker: index i holds (i+1)+"套", so index 0 is "1套" and index 9 is
		// "10套".
		arrayNum = new String[10];
		for (int i = 0; i < 10; i++) {
			arrayNum[i] = (i+1)+"套";
		}
		fillWrap = (LinearLayout) findViewById(R.id.fill_wrap);
		contentWrap = (LinearLayout) findViewById(R.id.content_wrap);
		houseNumWrap = (RelativeLayout) findViewById(R.id.house_num_wrap);
		houseNumWrap.setOnTouchListener(Utils.TouchDark);
		houseNumWrap.setOnClickListener(this);
		tvConNum = (TextView) findViewById(R.id.tv_con_num);
		tvConCity = (TextView) findViewById(R.id.tv_con_city);
		txtCheck = (TextView) findViewById(R.id.txt_check);
		// Local folder for camera captures and resized copies, created below if it does not exist.
		imageDir = Environment.getExternalStorageDirectory() + File.separator
				+ "com.mc.youyuanhui";
		File dir = new File(imageDir);
		// 如果不存在,创建文件夹
		if (!dir.exists()) {
			dir.mkdirs();
		}
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(this);

		tvNum = (TextView) findViewById(R.id.tv_num);
		etCity = (EditText) findViewById(R.id.et_city);
		etDescription = (EditText) findViewById(R.id.et_description);

		photoListener = new DialogListener() {

			@Override
			public void showDialog(Object s) {
				if (((String) s).equals("camera")) {// 使用相机
					// A millisecond timestamp gives each capture its own file name.
					takePictureName = imageDir + "/"
							+ System.currentTimeMillis() + ".jpg";
					Intent mIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE, null);
					// EXTRA_OUTPUT makes the camera write the image to this file, so the camera
					// branch of onActivityResult reads takePictureName and not the returned
					// Intent.
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(takePictureName)));

					mIntent.putExtra("orientation", 0);
					startActivityForResult(mIntent, REQUESTCODE_CAMERA);
				} else {// 使用相册
					Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(openAlbumIntent, REQUESTCODE_GALLERY);
				}
			}
		};
		addPhotoListener = new AddPhotoListener() {

			@SuppressLint("NewApi")
			@Override
			public void clickAddPhoto(int type) {
				// 打开相机或者图片选择
				CustomDialog.createPhotoDialog(mContext, photoListener).show();
			}
		};
		verifyGridview = (GridView) findViewById(R.id.verify_gridview);
		adapter = new VerifyImgAdapter(mContext, imgNames, addPhotoListener,
				loginInfo.getUid(),5);
		verifyGridview.setAdapter(adapter);
		pd = new ProgressDialog(mContext,ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage("稍等.....");

	}

	private void initData() {
		// The cached record can be null; an empty UserVerify is used then.
		verify = CacheHelper.getInstance().getUserVerify();
		if(verify==null){
			verify = new UserVerify();
		}
		if (status == 1 || status == 2) {
			tvConNum.setText(verify.getHouse_num()+"");
			tvConCity.setText(verify.getHouse_city());
			fillWrap.setVisibility(View.GONE);
			contentWrap.setVisibility(View.VISIBLE);
			btnApply.setText("更新");
			if(status==1){
				txtCheck.setText(getString(R.string.verify_has_check));
			}else{
				txtCheck.setText(getString(R.string.verify_on_check));
			}
		}else if(status==3){
			// Math.max keeps the count at least 1, so a cached 0 becomes 1 and the arrayNum lookup
			// below gets index 0 ("1套") and not -1.
			house_num = Math.max(verify.getHouse_num(), 1);
			etCity.setText(verify.getHouse_city());
			etDescription.setText(verify.getHouse_des());
			if(!verify.getHouse_img().equals("")){
				// Stored images are one ";"-separated string, the reverse of the join in doApply.
				String[] imgs = verify.getHouse_img().split(";");
				for (int i = 0; i < imgs.length; i++) {
					imgNames.add(imgs[i]);
				}
				adapter.notifyDataSetChanged();
			}
		}
		// 套数从1开始, arrayNum下标从0开始
		tvNum.setText(arrayNum[house_num - 1]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_CAMERA:
				// Camera branch: downscale, rotate by the photo's stored degree, save a copy under
				// a new name, delete the capture, then upload the copy.
				Bitmap bitmap = ImageTools.getSmallBitmap(takePictureName,
						DEFAULT_RESIZE, DEFAULT_RESIZE);
				int degree = ImageTools.readPictureDegree(takePictureName);
				if (degree != 0) {
					bitmap = ImageTools.rotateBitmap(bitmap, degree);
				}
				filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
				ImageTools.savePhotoToSDCard(bitmap, filePath);
				Utils.deleteFile(takePictureName);
				pd.show();
				new UploadTask().execute();
				break;
			case REQUESTCODE_GALLERY:
				if (data != null) {
					Uri originalUri = data.getData(); // 获得图片的uri
					if (originalUri != null) {
						// Gallery branch: the content URI is turned into a file path; the picked
						// file is only read and not deleted.
						String fileName = getImagePath.getPath(originalUri);
						Bitmap choosebitmap = ImageTools.getSmallBitmap(
								fileName, DEFAULT_RESIZE, DEFAULT_RESIZE);
						int choose_degree = ImageTools
								.readPictureDegree(fileName);
						if (choose_degree != 0) {
							choosebitmap = ImageTools.rotateBitmap(choosebitmap,
									choose_degree);
						}
						filePath = imageDir + "/" + System.currentTimeMillis()
								+ ".jpg";
						ImageTools.savePhotoToSDCard(choosebitmap, filePath);
						pd.show();
						new UploadTask().execute();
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
			// In status 1 or 2 the button reads "更新" and reopens this screen in edit mode;
			// finish() removes the read-only screen from the back stack.
			if(status==1||status==2){
				startActivity(new Intent(mContext, VerifyHouseActivity.class).putExtra("status", 3));
				finish();
			}else{
				doApply();
			}
			break;
		case R.id.iv_card:
			CustomDialog.createPhotoDialog(mContext, photoListener).show();
			break;
		case R.id.house_num_wrap:
			Dialog mNumDialog = new AlertDialog.Builder(this,ProgressDialog.THEME_HOLO_LIGHT)
			.setItems(arrayNum, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// which is the 0-based list index, so tapping the third item gives which = 2,
					// house_num = 3 and the label "3套".
					house_num = which + 1;
					tvNum.setText(arrayNum[which]);
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create();
			mNumDialog.show();
			break;
		default:
			break;
		}

	}

	private void doApply() {
		
		String city = etCity.getText().toString();
		// Submitting needs a non-empty city and at least one uploaded image; otherwise a toast is
		// shown and nothing is sent.
		if (city.equals("")) {
			Utils.showToast(mContext,R.string.not_fill_over);
			return;
		}
		if(imgNames.size()!=0){
			String house_img="";
			// Joins names with ";" and no trailing separator, so ["a.jpg", "b.jpg"] becomes
			// "a.jpg;b.jpg".
			for (int i = 0; i < imgNames.size(); i++) {
				if(i==imgNames.size()-1){
					house_img+=imgNames.get(i);
				}else{
					house_img+=imgNames.get(i)+";";
				}
			}
			RequestParams params = new RequestParams();
			params.put("house_num", String.valueOf(house_num));
			params.put("house_des", etDescription.getText().toString());
			params.put("house_img",house_img);
			params.put("house_city", city);
			HttpRequest.objAction(mContext, params,
					"https://www.dating-app.example/API/index.php?r=userVerify/update", null,
					new AbstractHttpRequestCallBack<JSONObject>(mContext){
				@Override
				public void onSuccess(JSONObject obj) {
					try {
						// The server's verify_info replaces the cached record, so later status 1
						// or 2 screens show the new values.
						verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"), new UserVerify());
						CacheHelper.getInstance().setUserVerify(verify);
						finish();
						Utils.showToast(mContext, R.string.submit_success);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pd.dismiss();
				}
			});
		}else{
			Utils.showToast(mContext, "至少上传一张图片");
		}
	}

	public class UploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// A timestamp name is chosen per upload and later stored in imgNames.
			uploadName = System.currentTimeMillis() + ".jpg";
			try {
				// Remote path is grouped by uid with integer division: uid 1234567 gives
				// /house/12/1234/<name>.jpg.
				String Save_path = File.separator +"house/"
						+ loginInfo.getUid() / 100000
						+ "/" + loginInfo.getUid() / 1000 + "/" + uploadName;
				// The upload policy is signed through HttpRequest.uploadSignature, then Uploader
				// posts the local file with policy and signature.
				String policy = UpYunUtils.makePolicy(Save_path,
						Constant.UPYUN_EXPIRATION, "YOUR_UPYUN_BUCKET");

				String signature = HttpRequest.uploadSignature(mContext, policy);
				result = Uploader
						.upload(policy, signature, "YOUR_UPYUN_BUCKET",
								filePath);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			// Stays null when UpYun throws, which onPostExecute treats as a failed upload.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a successful upload adds its name; the progress dialog is dismissed in both
			// cases.
			if (result != null) {
				imgNames.add(uploadName);
				adapter.notifyDataSetChanged();
			} else {
				Utils.showToast(mContext, R.string.upload_failure);
			}
			pd.dismiss();
		}
	}
}
