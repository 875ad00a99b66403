/*
 * Shows and submits a verification form: the user picks a xueli and a zhuanye from resource string
 * arrays, types a school name and a description, and attaches photos. Each photo comes from the
 * camera or the gallery and is shrunk and turned upright. It is saved as a copy under a folder on
 * external storage and uploaded by UploadTask, which adds the uploaded name to imgNames for the
 * grid adapter. The status extra picks the mode: 1 or 2 shows the stored record read-only, with a
 * button that reopens this screen with status 3, and 3 prefills the editable form from the cached
 * UserVerify. doApply joins the uploaded names with semicolons and posts the form, caching the
 * returned record before closing.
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

public class VerifyXueliActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int REQUESTCODE_CAMERA = 20003;
	private static final int REQUESTCODE_GALLERY = 20004;
	/**
	 * Largest width and height passed to ImageTools.getSmallBitmap before a photo is saved and
	 * uploaded.
	 */
	private static final int DEFAULT_RESIZE = 500;
	
	Context mContext;
	GetImagePath getImagePath;
	TextView txtCheck,tvXueli, tvZhuanye,tvConXueli,tvConZhuanye,tvConSchool,btnApply;
	EditText etSchool,etDescription;
	/**
	 * Name of the latest upload, set in UploadTask.doInBackground and read in onPostExecute to
	 * record the image.
	 */
	String uploadName = "";
	ProgressDialog pd = null;
	/**
	 * xueli and zhuanye are 1-based indexes into arrayXueli and arrayZhuanye, with 0 meaning
	 * nothing picked yet; status comes from the intent extra and defaults to 0.
	 */
	int xueli = 0, zhuanye = 0, status = 0;
	RelativeLayout xueliWrap,zhuanyeWrap;
	LinearLayout fillWrap,contentWrap;
    String[] arrayXueli,arrayZhuanye;
	String imageDir;
	/**
	 * Path of the resized copy that UploadTask sends; each new photo overwrites it.
	 */
	String filePath;
	/**
	 * Path the camera is told to write its full picture to, read back in onActivityResult.
	 */
	String takePictureName;
	GridView verifyGridview;
	UserInfo loginInfo;
	VerifyImgAdapter adapter;
	/**
	 * Uploaded image names in order; the adapter holds this same list, so every change needs
	 * notifyDataSetChanged.
	 */
	List<String> imgNames = new ArrayList<String>();
	UserVerify verify;
	
	DialogListener photoListener;
	AddPhotoListener addPhotoListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_xueli);
		initView();
		initData();
	}
	private void initView() {
		mContext = this;		
		status = getIntent().getIntExtra("status", 0);
		getImagePath = new GetImagePath(mContext);
		loginInfo = DSApplication.getInstance().getUserInfo();
		arrayXueli = getResources().getStringArray(R.array.array_xueli);
		arrayZhuanye = getResources().getStringArray(R.array.array_zhuanye);
		fillWrap = (LinearLayout) findViewById(R.id.fill_wrap);
		contentWrap = (LinearLayout) findViewById(R.id.content_wrap);
		tvXueli = (TextView) findViewById(R.id.tv_xueli);
		tvZhuanye = (TextView) findViewById(R.id.tv_zhuanye);
		txtCheck = (TextView) findViewById(R.id.txt_check);
		tvConXueli = (TextView) findViewById(R.id.tv_con_xueli);
		tvConZhuanye = (TextView) findViewById(R.id.tv_con_zhuanye);
		tvConSchool = (TextView) findViewById(R.id.tv_con_school);
		// Folder for camera output and resized copies, created up front so both the camera and
		// savePhotoToSDCard have a place to write.
		imageDir = Environment.getExternalStorageDirectory() + File.separator + "com.mc.youyuanhui";
		File dir = new File(imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(this);
		xueliWrap = (RelativeLayout) findViewById(R.id.xueli_wrap);
		xueliWrap.setOnTouchListener(Utils.TouchDark);
		xueliWrap.setOnClickListener(this);
		zhuanyeWrap = (RelativeLayout) findViewById(R.id.zhuanye_wrap);
		zhuanyeWrap.setOnTouchListener(Utils.TouchDark);
		zhuanyeWrap.setOnClickListener(this);
		etSchool = (EditText) findViewById(R.id.et_school);
		etDescription = (EditText) findViewById(R.id.et_description);
		photoListener = new DialogListener() {
			@Override
			public void showDialog(Object action) {
				// The action "camera" opens the camera; any other value opens the gallery.
				if(((String)action).equals("camera")){
					takePictureName = imageDir + "/" + System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					// EXTRA_OUTPUT makes the camera write to takePictureName, which is why the
					// camera case never reads the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(takePictureName)));
					intent.putExtra("orientation", 0);
					startActivityForResult(intent, REQUESTCODE_CAMERA);
				}else{
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		            openAlbumIntent.setDataAndType(
		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            "image/*");
		            startActivityForResult(openAlbumIntent,REQUESTCODE_GALLERY);
				}
				
			}

		};
		addPhotoListener = new AddPhotoListener() {
			@SuppressLint("NewApi")
			@Override
			public void clickAddPhoto(int position) {
				CustomDialog.createPhotoDialog(mContext, photoListener).show();
			}

		};
		verifyGridview = (GridView) findViewById(R.id.verify_gridview);
		// Tapping the adapter's add-photo item opens the camera/gallery chooser through
		// addPhotoListener.
		adapter = new VerifyImgAdapter(mContext, imgNames, addPhotoListener, loginInfo.getUid(), 2);
		verifyGridview.setAdapter(adapter);
		// One progress dialog is shared by uploads and submission.
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
    	pd.setMessage("稍等.....");
	}
	
	private void initData() {
		verify = CacheHelper.getInstance().getUserVerify();
		if(verify == null){
			verify = new UserVerify();
		}		
		// Status 1 and 2 show the stored record as text and hide the form; stored values are
		// 1-based, so xueli 3 shows arrayXueli[2].
		if(status == 1 | status == 2){
			xueli = verify.getXueli();
			zhuanye = verify.getZhuanye();
			tvConXueli.setText(arrayXueli[xueli - 1]);
			tvConZhuanye.setText(arrayZhuanye[zhuanye - 1]);
			tvConSchool.setText(verify.getSchool_name());
			fillWrap.setVisibility(View.GONE);
			contentWrap.setVisibility(View.VISIBLE);
			btnApply.setText("更新");
			if(status == 1){
				txtCheck.setText(getString(R.string.verify_has_check));
			}else{
				txtCheck.setText(getString(R.string.verify_on_check));
			}
		}else if(status == 3){
			xueli = verify.getXueli();
			zhuanye = verify.getZhuanye();
			tvXueli.setText(arrayXueli[xueli - 1]);
			etSchool.setText(verify.getSchool_name());
			etDescription.setText(verify.getXueli_des());
			tvZhuanye.setText(arrayZhuanye[zhuanye - 1]);
			// Image names are stored as one semicolon-joined string, so "a.jpg;b.jpg" becomes two
			// grid items.
			if(!verify.getXueli_img().equals("")){
				String[] imgs = verify.getXueli_img().split(";");
				for (int i = 0; i < imgs.length; i++) {
					imgNames.add(imgs[i]);
				}
				adapter.notifyDataSetChanged();
			}	
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed picker leaves all state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_CAMERA:

				// The shot is shrunk to fit 500 by 500, rotated by its recorded orientation and
				// saved as a new copy, and the full-size original is deleted before the copy is
				// uploaded.
				Bitmap bitmap = ImageTools.getSmallBitmap(takePictureName, DEFAULT_RESIZE, DEFAULT_RESIZE);
				int degree = ImageTools.readPictureDegree(takePictureName);
				if(degree != 0){
					bitmap = ImageTools.rotateBitmap(bitmap, degree);  
				}
				filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
				ImageTools.savePhotoToSDCard(bitmap, filePath);
				
				Utils.deleteFile(takePictureName);
				// UploadTask.onPostExecute dismisses this dialog.
				pd.show();
				new UploadTask().execute();
				break;
			case REQUESTCODE_GALLERY:
				if(data != null){
	            	Uri originalUri = data.getData();
	            	if(originalUri != null){
	            		// The content Uri is turned into a file path for ImageTools; the gallery
	            		// file is left in place and only a resized copy is written.
	            		String fileName = getImagePath.getPath(originalUri);	            		
	            		Bitmap choosebitmap = ImageTools.getSmallBitmap(fileName, DEFAULT_RESIZE, DEFAULT_RESIZE);
	    				int choose_degree = ImageTools.readPictureDegree(fileName);
	    				if(choose_degree != 0){
	    					choosebitmap = ImageTools.rotateBitmap(choosebitmap, choose_degree);  
	    				}
	    				filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
	    				ImageTools.savePhotoToSDCard(choosebitmap, filePath);    				
	    				pd.show();
	    				new UploadTask().execute();
	            	}else{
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
		case R.id.xueli_wrap:
			Dialog xueliDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(arrayXueli,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dialog positions are 0-based while xueli is kept 1-based, so picking
							// the first item sets xueli to 1.
							xueli = which + 1;
							tvXueli.setText(arrayXueli[which]);				
						}
					}).setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {										
						}
					}).create();
			xueliDialog.show();
			break;
		case R.id.zhuanye_wrap:
			Dialog zhuanyeDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(arrayZhuanye,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same 1-based rule as xueli: position 2 sets zhuanye to 3.
							zhuanye = which + 1;
							tvZhuanye.setText(arrayZhuanye[which]);				
						}
					}).setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {										
						}
					}).create();
			zhuanyeDialog.show();
			break;
		case R.id.iv_card:
			CustomDialog.createPhotoDialog(mContext,photoListener).show();
			break;
		case R.id.btn_apply:
			// In read-only mode the button reopens this screen in edit mode (status 3) and closes
			// this one instead of submitting.
			if(status == 1 | status == 2){
				startActivity(new Intent(mContext,VerifyXueliActivity.class).putExtra("status", 3));
				finish();
			}else{
				doApply();
			}
			
			break;
		}
	}
	/**
	 * Sends the form only when school is non-empty, xueli and zhuanye are picked and at least one
	 * image was uploaded; otherwise it shows a toast.
	 */
	private void doApply() {
		String school = etSchool.getText().toString();
		if(school.equals("")){
			Utils.showToast(mContext, R.string.not_fill_over);
		}else if(xueli == 0 | zhuanye == 0){
			Utils.showToast(mContext, R.string.not_fill_over);
		}else{
			if(imgNames.size() == 0){
				Utils.showToast(mContext, "至少上传一张图片");
				return;
			}
			String xueli_img = "";
			// Joins names with ';' and no trailing separator: [a.jpg, b.jpg] gives "a.jpg;b.jpg",
			// the form initData splits.
			for (int i = 0; i < imgNames.size(); i++) {
				if(i == imgNames.size() - 1){
					xueli_img += imgNames.get(i);
				}else{
					xueli_img += imgNames.get(i) + ";";
				}				
			}
			RequestParams params = new RequestParams();
			params.put("school_name", school);
			params.put("xueli_des", etDescription.getText().toString());
			params.put("zhuanye", String.valueOf(zhuanye));
			params.put("xueli", String.valueOf(xueli));	
			params.put("xueli_img", xueli_img);	
			HttpRequest.objAction(mContext, params, "https://www.datingclub.example/API/index.php?r=userVerify/update",null, new AbstractHttpRequestCallBack<JSONObject>(mContext) {
				@Override
				public void onSuccess(JSONObject jsonBean) {
					try {	
						// The returned verify_info replaces the cached UserVerify, so the next
						// opening of this screen shows the new record.
						verify = (UserVerify) Utils.readJson2Entity(jsonBean.getString("verify_info"), new UserVerify());	
						CacheHelper.getInstance().setUserVerify(verify);
						finish();
						Utils.showToast(mContext, R.string.submit_success);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs whether or not parsing succeeded.
					pd.dismiss();
				}
			});
		}
	}
	/*上传图片*/
	public class UploadTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			
			String result = null;
			// A fresh timestamp name for each upload; onPostExecute adds it to imgNames only when
			// the upload returned a result.
			uploadName = System.currentTimeMillis() + ".jpg";
		    try {
		        // Groups files by uid with integer division: uid 1234567 gives
		        // /xueli/12/1234/<name>.
		        String Save_path = File.separator + "xueli/" + loginInfo.getUid() / 100000 + "/" + loginInfo.getUid()/1000 + "/" + uploadName;
		        // Builds the UpYun upload policy for this path and bucket, expiring after
		        // Constant.UPYUN_EXPIRATION.
		        String policy = UpYunUtils.makePolicy(Save_path, Constant.UPYUN_EXPIRATION, "your-upyun-bucket");
		        // The UpYun form signature is made by the server, which alone holds the form key.
		        String signature = HttpRequest.uploadSignature(mContext, policy);
		        // Uploads the resized copy at filePath; an UpYunException leaves result null.
		        result = Uploader.upload(policy, signature, "your-upyun-bucket", filePath);			
			} catch (UpYunException e) {
				e.printStackTrace();
			}

			return result;
		}

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the upload failed, so nothing is added to the grid.
			if(result != null){
				imgNames.add(uploadName);
				adapter.notifyDataSetChanged();
			}else{
				Utils.showToast(mContext, R.string.upload_failure);
			}
			
			// Dismissed in both branches, closing the dialog shown before execute.
			pd.dismiss();
		}
	}
}
