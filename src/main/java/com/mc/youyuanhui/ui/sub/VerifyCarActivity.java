/*
 * Shows or submits a car verification made of a car count, brand, description and at least one
 * uploaded photo. The "status" intent extra picks the mode. With 1 or 2 the cached record is shown
 * read-only, and the button reopens this screen with 3. With 3 the form is prefilled from the
 * cache; any other value gives an empty form. Camera or gallery photos are shrunk, turned upright,
 * saved under imageDir and sent by UploadTask, which appends the uploaded name to imgNames, the
 * list the grid adapter shows. doApply joins those names with ";", posts them and caches the
 * returned record in CacheHelper.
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
 * 车辆认证
 */
public class VerifyCarActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Width and height passed to getSmallBitmap when shrinking camera and gallery photos.
	 */
	private static final int DEFAULT_RESIZE = 500;// 压缩照片
	/**
	 * Distinguishes the two picker results in onActivityResult.
	 */
	private static final int REQUESTCODE_CAMERA = 20003;
	private static final int REQUESTCODE_GALLERY = 20004;
	
	Context mContext;
	LinearLayout fillWrap,contentWrap;
	TextView btnApply;
	TextView tvConNum;
	TextView tvConBrand;
	TextView txtCheck;
	UserVerify verify;
	EditText etBrand, etDescription;// 品牌、描述
	RelativeLayout carNumWrap;
	DialogListener photoListener;// 照片选择类型器
	AddPhotoListener addPhotoListener;// 添加照片点击器
	GridView verifyGridview;// 认证文件list
	VerifyImgAdapter adapter;
	TextView tvNum;
	String[] arrayNum; // 车辆数量选择
	/**
	 * One-based count; the matching label is arrayNum[car_num - 1], so valid values run from 1 to
	 * 10.
	 */
	int car_num = 1;// 车辆数量,默认为1
	/**
	 * Path the camera writes to; it is read back in onActivityResult and must survive recreation
	 * of the activity.
	 */
	String takePictureName;
	String imageDir;
	/**
	 * Written in onActivityResult just before UploadTask starts, and read by that task as the
	 * local file to send.
	 */
	String filePath;// 图片上传路径
	/**
	 * Set in doInBackground and read in onPostExecute to record the name of the uploaded file.
	 */
	String uploadName = "";
	ProgressDialog pd = null;
	/**
	 * Backing list of the grid adapter and the source of the ";"-joined car_img value in doApply.
	 */
	List<String> imgNames = new ArrayList<String>();
	
	UserInfo loginInfo;
	GetImagePath getImagePath;// 得到从相册选择图片的路径
	
	
	int status = 0;// 状态：0==未认证and被拒绝;1==已认证;2==等待审核;3==重新认证
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verify_car);
		
		initView();
		initData();
		// Neither initView nor initData sets takePictureName, so restoring it here keeps the
		// camera path for a result that arrives after recreation.
		if (savedInstanceState != null)
			takePictureName = savedInstanceState.getString("takePictureName");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开时界面可能被重建
		outState.putString("takePictureName", takePictureName);
	}
	
	private void initView() {
		mContext = this;
		status = getIntent().getIntExtra("status", 0);
		
		getImagePath = new GetImagePath(mContext);
		loginInfo = DSApplication.getInstance().getUserInfo();
		arrayNum = new String[10];
		for (int i = 0; i < 10; i++) {
			arrayNum[i] = (i + 1) + "辆";
		}
		
		
		fillWrap = (LinearLayout) findViewById(R.id.fill_wrap);
		contentWrap = (LinearLayout) findViewById(R.id.content_wrap);
		
		carNumWrap = (RelativeLayout) findViewById(R.id.car_num_wrap);
		carNumWrap.setOnTouchListener(Utils.TouchDark);
		carNumWrap.setOnClickListener(this);
		
		tvConNum = (TextView) findViewById(R.id.tv_con_num);
		tvConBrand = (TextView) findViewById(R.id.tv_con_brand);
		txtCheck = (TextView) findViewById(R.id.txt_check);
		
		// Camera originals and resized copies are both written here; the directory is created if
		// it is absent.
		imageDir = Environment.getExternalStorageDirectory() + File.separator + "com.mc.youyuanhui";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		btnApply = (TextView) findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(this);
		
		
		tvNum = (TextView) findViewById(R.id.tv_num);

		etBrand = (EditText) findViewById(R.id.et_brand);
		etDescription = (EditText) findViewById(R.id.et_description);
		
		// 选择照片对话框-回调方法
		photoListener = new DialogListener() {
			@Override
			public void showDialog(Object obj) {
				if (((String) obj).equals("camera")) {
					// A millisecond timestamp keeps each capture's file name distinct.
					takePictureName = imageDir + "/" + System.currentTimeMillis() + ".jpg";
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					// EXTRA_OUTPUT makes the camera write the full image to this path, so the
					// camera branch of onActivityResult reads the file and ignores the result
					// intent.
					camera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(takePictureName)));
					camera.putExtra("orientation", 0);
					startActivityForResult(camera, REQUESTCODE_CAMERA);

				} else {
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(openAlbumIntent,REQUESTCODE_GALLERY);
				}
			}
		};

		// 添加图片回调
		addPhotoListener = new AddPhotoListener() {
			@SuppressLint("NewApi")
			@Override
			public void clickAddPhoto(int type) {
				CustomDialog.createPhotoDialog(mContext, photoListener).show();
			}
		};

		verifyGridview = (GridView) findViewById(R.id.verify_gridview);
		// The adapter keeps the imgNames instance, so later additions show up after
		// notifyDataSetChanged.
		adapter = new VerifyImgAdapter(mContext, imgNames, addPhotoListener,loginInfo.getUid(), 4);
		verifyGridview.setAdapter(adapter);
		
		// 等待对话框
		pd = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
		pd.setMessage("稍等.....");
	}
	
	private void initData(){
		// 证件认证信息
		verify = CacheHelper.getInstance().getUserVerify();
		if(verify == null){// 用户没有进行过认证
			verify = new UserVerify();
			
		}
		
		if(status == 1 || status == 2){
			car_num = Math.max(verify.getCar_num(), 1);
			// Shows the raw cached count, not the clamped car_num.
			tvConNum.setText(verify.getCar_num()+"辆");
			tvConBrand.setText(verify.getCar_brand());
			// 显示内容区域
			fillWrap.setVisibility(View.GONE);
			contentWrap.setVisibility(View.VISIBLE);
			btnApply.setText("更新");
			
			if(status == 1){
				txtCheck.setText(getString(R.string.verify_has_check));
			}else{
				txtCheck.setText(getString(R.string.verify_on_check));
			}
			
		}else if(status == 3){// 申请重新认证
			car_num = Math.max(verify.getCar_num(), 1);
			
			etBrand.setText(verify.getCar_brand());
			etDescription.setText(verify.getCar_des());
			
			// Splits on ";" to undo doApply's join, so "a.jpg;b.jpg" gives two grid entries.
			if(!verify.getCar_img().equals("")){
				String[] imgs = verify.getCar_img().split(";");
				for (int i = 0; i < imgs.length; i++) {
					imgNames.add(imgs[i]);
				}
				adapter.notifyDataSetChanged();
			}
		}
		
		tvNum.setText(arrayNum[car_num-1]);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_CAMERA:
				// The photo is reduced, rotated by its stored orientation angle and saved as a new
				// file; the camera original is deleted only after the copy is written.
				Bitmap bitmap = ImageTools.getSmallBitmap(takePictureName,DEFAULT_RESIZE, DEFAULT_RESIZE);
				int degree = ImageTools.readPictureDegree(takePictureName);
				if (degree != 0) {
					bitmap = ImageTools.rotateBitmap(bitmap, degree);
				}

				filePath = imageDir + "/" + System.currentTimeMillis()+ ".jpg";
				ImageTools.savePhotoToSDCard(bitmap, filePath);
				

				Utils.deleteFile(takePictureName);
				pd.show();
				new UploadTask().execute();
				break;

			case REQUESTCODE_GALLERY:
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						// Turns the gallery content Uri into a file path so ImageTools can read
						// it.
						String fileName = getImagePath.getPath(originalUri);

							Bitmap choosebitmap = ImageTools.getSmallBitmap(
									fileName, DEFAULT_RESIZE, DEFAULT_RESIZE);

							int choose_degree = ImageTools
									.readPictureDegree(fileName);
							if (choose_degree != 0) {
								choosebitmap = ImageTools.rotateBitmap(
										choosebitmap, choose_degree);
							}

							filePath = imageDir + "/"
									+ System.currentTimeMillis() + ".jpg";
							ImageTools.savePhotoToSDCard(choosebitmap, filePath);
							
							pd.show();
							new UploadTask().execute();
					} else {
						Utils.showToast(mContext, R.string.take_photo_failure);
					}
				}
			}
		}
	}
	
	/**
	 * 文件上传
	 */
	public class UploadTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String Save_path = null;
			String data = null;
			uploadName = System.currentTimeMillis() + ".jpg";
			try {
				// Integer division buckets files by uid: for uid 1234567 the path is
				// /car/12/1234/<uploadName>.
				Save_path = File.separator + "car/"
						+ loginInfo.getUid() / 100000 + "/"
						+ loginInfo.getUid() / 1000 + "/"
						+ uploadName;

				// The policy is signed through HttpRequest.uploadSignature before Uploader.upload
				// sends filePath.
				String policy = UpYunUtils.makePolicy(Save_path,
						Constant.UPYUN_EXPIRATION, "YOUR_UPYUN_BUCKET");

				String signature = HttpRequest.uploadSignature(mContext, policy);

				data = Uploader.upload(policy, signature,
						"YOUR_UPYUN_BUCKET", filePath);

				
		 	} catch (UpYunException e) {
				e.printStackTrace(); 
			}
			
			// Stays null when UpYunException is thrown, which makes onPostExecute show the failure
			// toast.
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result != null){
				// Only the remote file name is kept, not the local path; these names are what
				// doApply submits.
				imgNames.add(uploadName);
				adapter.notifyDataSetChanged();
			}else{
				Utils.showToast(mContext, R.string.upload_failure);
			}
			
			pd.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply:
			// In read-only mode, the update button restarts this screen with status 3 and finishes
			// this one, so Back does not return to the read-only view.
			if(status == 1 || status == 2){// 申请重新认证
				startActivity(new Intent(mContext, VerifyCarActivity.class).putExtra("status", 3));
				finish();
			}else{
				doApply();
			}
			break;
		// 车辆数量点击
		case R.id.car_num_wrap:
			Dialog numDialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT)
					.setItems(arrayNum, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The "which" index is zero-based, hence + 1; the label uses it
							// directly.
							car_num = which + 1;
							tvNum.setText(arrayNum[which]);
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			numDialog.show();
			break;
		case R.id.iv_card:
			CustomDialog.createPhotoDialog(mContext, photoListener).show();
			break;

		default:
			break;
		}
	}
	
	// 提交认证信息
	private void doApply(){
		String brand = etBrand.getText().toString();
		
		if(brand.equals("")){
			Utils.showToast(mContext, R.string.not_fill_over);
		}else{
			// At least one uploaded photo is required before anything is posted.
			if(imgNames.size() != 0){
				String car_img = "";
				// The names are joined with ";" and no trailing separator, e.g.
				// ["a.jpg","b.jpg","c.jpg"] becomes "a.jpg;b.jpg;c.jpg".
				for (int i = 0; i < imgNames.size(); i++) {
					if(i == imgNames.size()-1){
						car_img += imgNames.get(i);
					}else{
						car_img += imgNames.get(i)+";";
						
					}
				}
				
				RequestParams params = new RequestParams();
				params.put("car_num", String.valueOf(car_num));
				params.put("car_brand", brand);
				params.put("car_des", etDescription.getText().toString());
				// 多张照片以“;”进行分割
				params.put("car_img", car_img);
				
				HttpRequest.objAction(mContext, params, "https://api.example/API/index.php?r=userVerify/update", null, new AbstractHttpRequestCallBack<JSONObject>(mContext) {
					
					@Override
					public void onSuccess(JSONObject obj) {
						try {
							// 拿到verify_info对象并解析为UserVerify对象
							verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"),new UserVerify());
							// 将新的内容写入CacheHelper
							CacheHelper.getInstance().setUserVerify(verify);
							
							// 返回上个activity
							finish();
							// 本地成功提示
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
	}
}
