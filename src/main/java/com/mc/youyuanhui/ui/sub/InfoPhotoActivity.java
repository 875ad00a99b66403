/*
 * Lets the logged-in user replace their avatar and manage a grid of personal photos. The photo
 * list is read from the local cache first and fetched from the server on pull-to-refresh or when
 * the cache is empty. Adding an image takes these steps: the source dialog, then the camera or
 * picker, then onActivityResult leaves a cropped or downscaled JPEG at filePath. alterPhoto then
 * shows a progress dialog and runs UploadTask, which stores the file in cloud storage and tells
 * the app server. filePath and isAvatarUpload carry state across these steps and survive
 * recreation, and the cached UserVerify photo count follows adds and deletes.
 */
package com.mc.youyuanhui.ui.sub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.MyPhotoAdapter;
import com.mc.youyuanhui.constants.Constant;
import com.mc.youyuanhui.domain.Photo;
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
import com.mc.youyuanhui.widget.CircularImageView;
import com.mc.youyuanhui.widget.CustomDialog;
import com.mc.youyuanhui.widget.DialogListener;
import com.mc.youyuanhui.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人照片和修改头像
 */
@SuppressLint("NewApi")
public class InfoPhotoActivity extends BaseActivity{
	
	CircularImageView ivAvatar;
	TextView tvHint;
	MyPhotoAdapter adapter;
	GetImagePath getImagePath;
	AddPhotoListener addPhotoListener;
	DialogListener photoListener;
	PullToRefreshScrollView scrollWrap;
	ExpandGridView photoGridview;
	Context mContext;
	/**
	 * The adapter is given this same list instance. It is only changed in place (clear, add,
	 * remove) followed by notifyDataSetChanged, so assigning a new list here would leave the grid
	 * showing the old one.
	 */
	List<Photo> mList = new ArrayList<Photo>();
	
	private static final int REQUESTCODE_CAMERA = 20003;
	private static final int REQUESTCODE_GALLERY = 20004;
	private static final int REQUESTCODE_CROP_PICTURE = 20005;
	private static final int REQUESTCODE_GALLERY_MEIZU = 20006;
	
	/**
	 * Edge length in pixels asked of the crop screens and used as the bound when downscaling a
	 * picked image.
	 */
	private static final int DEFAULT_RESIZE = 500;
	/**
	 * Set in doInBackground and read again in onPostExecute to tell the server which photo file
	 * was uploaded.
	 */
	private String uploadFileName;
	private String imageDir;
	/**
	 * The local JPEG that the camera, crop and picker steps write to and the upload reads. Each
	 * time the source dialog fires, it gets a fresh timestamped name.
	 */
	private String filePath;
	private ProgressDialog pd = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	UserInfo loginInfo;
	UserVerify verify;
	int sourceFrom;
	/**
	 * Chooses avatar or gallery-photo handling in UploadTask. Tapping the avatar sets it to true
	 * and the add tile sets it to false.
	 */
	boolean isAvatarUpload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_photo);
		
		// initData must run first because initView reads loginInfo, mList and imageDir, which it
		// prepares.
		initData();
		initView();
		// If a camera or picker result arrives after the activity was recreated, these restored
		// values still point at the captured file and the right upload type.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
			isAvatarUpload = savedInstanceState.getBoolean("isAvatarUpload");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//相机或相册打开时界面可能被重建, 照片路径和上传类型须保留
		outState.putString("filePath", filePath);
		outState.putBoolean("isAvatarUpload", isAvatarUpload);
	}

	private void initData() {
		mContext = InfoPhotoActivity.this;
		// Must run before any CacheHelper.getInstance call below.
		CacheHelper.init(mContext);
		loginInfo = DSApplication.getInstance().getUserInfo();
		verify = CacheHelper.getInstance().getUserVerify();
		// A blank UserVerify is used when nothing is cached, so later photo count updates have an
		// object to change.
		if(verify == null)
			verify = new UserVerify();
		imageDir = Environment.getExternalStorageDirectory()+File.separator+"com.mc.youyuanhui";
		// Folder on external storage where captured and cropped images are written before upload.
		File dir = new File(imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		sourceFrom = getIntent().getIntExtra("source", 1);
		//获取缓存照片
		if(CacheHelper.getInstance().getUserPhoto() != null)
			mList.addAll(CacheHelper.getInstance().getUserPhoto());
	}
	
	private void initView(){
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		getImagePath = new GetImagePath(mContext);
		photoGridview = (ExpandGridView) findViewById(R.id.photo_gridview);
		ivAvatar = (CircularImageView) findViewById(R.id.iv_avatar);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		if(getIntent().getBooleanExtra("is_apply", false))
			tvHint.setVisibility(View.VISIBLE);
		photoListener = new DialogListener() {
			public void showDialog(Object action) {
				String strAction = (String) action;
				filePath = imageDir+"/"+System.currentTimeMillis() + ".jpg";
				// The "camera" action writes the full-size picture straight to filePath. Any other
				// action opens an image picker.
				if (strAction.equals("camera")) {// 启动相机
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(filePath)));
					intent.putExtra("orientation", 0);
					startActivityForResult(intent, REQUESTCODE_CAMERA);
				} else {
					// For this device brand, the picker is asked for a plain image with no crop
					// extras. The content URI it returns is converted to a file in
					// onActivityResult.
					if(android.os.Build.BRAND.equals("Meizu")){  
		                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);    
		                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");    
		                startActivityForResult(intent, REQUESTCODE_GALLERY_MEIZU);  
					}else{
						Intent intent = new Intent("android.intent.action.GET_CONTENT",null);  
						intent.setType("image/*");  
						// Other pickers are asked to crop to a 1:1, 500×500 image and write it to
						// filePath rather than returning bitmap data.
						intent.putExtra("crop", "true");  		  
						intent.putExtra("aspectX", 1);  
						intent.putExtra("aspectY", 1);  
						intent.putExtra("outputX", DEFAULT_RESIZE);  
						intent.putExtra("outputY", DEFAULT_RESIZE);  	  
						intent.putExtra("return-data", false);  
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(filePath)));  
						intent.putExtra("noFaceDetection", false);  
		                startActivityForResult(intent, REQUESTCODE_GALLERY);
					}
				}
			}
		};
		addPhotoListener = new AddPhotoListener() {
			@Override
			public void clickAddPhoto(final int position) {
				// Position 10 is treated as the add tile. Any other value is taken as an index
				// into mList and offers to delete that photo.
				if(position == 10){//添加
					isAvatarUpload = false;
					CustomDialog.createPhotoDialog(mContext,photoListener).show();
				}
				else{//详情
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("删除此个人照？");
					builder.setPositiveButton("删除", new  DialogInterface.OnClickListener() {  
						public  void  onClick(DialogInterface dialog,  int  whichButton) {
							photoDelete(position);//请求删除
						}  
					});  
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				}
			}
		};
		
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the next upload as an avatar before the same camera/picker dialog is
				// shown.
				isAvatarUpload = true;
				CustomDialog.createPhotoDialog(mContext,photoListener).show();
			}
		});
		// The avatar is cached in memory and on disk, which is why a successful avatar upload
		// evicts this URL before showing it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_avatar_place)
		.showImageOnFail(R.drawable.icon_avatar_place)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		//设置头像
		imageLoader.displayImage(Utils.getAvatarUrl(loginInfo.getUid()), ivAvatar, options);
		//初始化下拉刷新
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getDataFromServer();
			}
		});
		adapter = new MyPhotoAdapter(mContext,mList,addPhotoListener,loginInfo.getUid());
		photoGridview.setAdapter(adapter);
		// Only an empty cache triggers an automatic fetch. Otherwise the cached photos show until
		// the user pulls to refresh.
		if(mList.size() == 0)
			getDataFromServer();
	}
	
	private void getDataFromServer(){
		HttpRequest.photoList(mContext, new AbstractHttpRequestCallBack<List<Photo>>(mContext) {
			public void onSuccess(List<Photo> photo) {
				// Replaces the list contents in place and caches the server copy so the next start
				// can skip the fetch.
				mList.clear();
				mList.addAll(photo);
				adapter.notifyDataSetChanged();
				scrollWrap.onRefreshComplete();
				CacheHelper.getInstance().setUserPhoto(photo);
			}
			public void onFailure(String errorMsg) {
				super.onFailure(errorMsg);
				// The refresh indicator is stopped on failure too, or it would keep spinning.
				scrollWrap.onRefreshComplete();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and filePath is left unused.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// This picker has already cropped into filePath, so the file goes straight to upload.
			case REQUESTCODE_GALLERY:
				alterPhoto(Uri.fromFile(new File(filePath)));
				break;
			case REQUESTCODE_CROP_PICTURE:
				alterPhoto(Uri.fromFile(new File(filePath)));
				break;
			// Camera output is uncropped, so it goes through startPhotoZoom first. The crop result
			// comes back as REQUESTCODE_CROP_PICTURE and is uploaded from there.
			case REQUESTCODE_CAMERA:
				startPhotoZoom(Uri.fromFile(new File(filePath)));
				break;
			case REQUESTCODE_GALLERY_MEIZU:
				Uri uri = data.getData();
				if(uri != null){
					// Resolves the URI to a file path and downsamples the image to fit 500×500. It
					// rotates the image by its stored orientation when that is non-zero, then
					// saves it as filePath, so the upload reads the same file as in the other
					// branches.
					String fileName = getImagePath.getPath(uri);
					Bitmap choosebitmap = ImageTools.getSmallBitmap(fileName, DEFAULT_RESIZE, DEFAULT_RESIZE);
					int choose_degree = ImageTools.readPictureDegree(fileName);
					if(choose_degree != 0)
						choosebitmap = ImageTools
							.rotateBitmap(choosebitmap, choose_degree);
					//存储到SD卡
					ImageTools.savePhotoToSDCard(choosebitmap, filePath);
					alterPhoto(Uri.fromFile(new File(filePath)));
				}
				else
					Utils.showToast(mContext, R.string.take_photo_failure);
				break;
			}
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		
		 Intent intent = new Intent("com.android.camera.action.CROP");
		    intent.setDataAndType(uri, "image/*");
		    intent.putExtra("crop", "true");  		  
			intent.putExtra("aspectX", 1);  
			intent.putExtra("aspectY", 1);  
			intent.putExtra("outputX", DEFAULT_RESIZE);  
			intent.putExtra("outputY", DEFAULT_RESIZE);  	  
			// The crop writes back to the URI it reads, so filePath holds the cropped 500×500
			// image afterwards.
			intent.putExtra("output", uri);   
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, REQUESTCODE_CROP_PICTURE);
	}
	
	private void alterPhoto(Uri imageUri) {
		if (imageUri != null) {
			try {
				// The dialog stays up through the whole upload chain. Each end of that chain in
				// UploadTask calls dismiss.
				pd = new ProgressDialog(mContext,AlertDialog.THEME_HOLO_LIGHT);
				pd.setMessage(getString(R.string.waiting));
				pd.show();
				new UploadTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToast(InfoPhotoActivity.this, R.string.upload_failure);
			}catch (OutOfMemoryError e) {
				Utils.showToast(InfoPhotoActivity.this, R.string.upload_failure);
			}
		} else {
			Utils.showToast(mContext,R.string.take_photo_failure);
		}
	}
	
	private void photoDelete(final int position){
		RequestParams params = new RequestParams();
		// position must still index the same photo in mList. The same index is removed once the
		// server confirms the delete.
		params.put("img_name", mList.get(position).getImg_name());
		HttpRequest.objAction(mContext, params, "https://api.example/API/index.php?r=photo/delete", null, 
		new AbstractHttpRequestCallBack<JSONObject>(mContext) {
			@Override
			public void onSuccess(JSONObject obj) {
				// On success, the photo is dropped from the grid and photo_num goes down by one.
				// The updated count and list are both cached so they agree with the server.
				mList.remove(position);
				adapter.notifyDataSetChanged();
				//设置verify
				verify.setPhoto_num(verify.getPhoto_num() - 1);
				CacheHelper.getInstance().setUserVerify(verify);
				CacheHelper.getInstance().setUserPhoto(mList);
			}
		});
	}
	
	/**
	 * 
	 * 异步上传图片
	 *
	 */
	public class UploadTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			uploadFileName = System.currentTimeMillis() + ".jpg";
			String resultId = null;
			try {
				String Save_path;
				// Users are bucketed by integer division of uid. For example, uid 1234567 gives
				// /avatar/12/1234/avatar_1234567.jpg, or /photo/12/1234/ followed by the
				// timestamped name. The avatar key is the same for every upload by that user.
				if(isAvatarUpload)
					Save_path = File.separator +"avatar/"+(loginInfo.getUid() / 100000)+"/"
						+(loginInfo.getUid() / 1000)+"/avatar_"+loginInfo.getUid()+".jpg";
				else
					Save_path = File.separator +"photo/"+(loginInfo.getUid() / 100000)+"/"
						+(loginInfo.getUid() /1000)+"/"+uploadFileName;
				// The policy names the remote path and expiry. The server signs it through
				// HttpRequest.uploadSignature before Uploader.upload sends filePath.
				String policy = UpYunUtils.makePolicy(Save_path, Constant.UPYUN_EXPIRATION, "YOUR_UPYUN_BUCKET");
				String signature = HttpRequest.uploadSignature(mContext, policy);
				 resultId = Uploader.upload(policy, signature, "YOUR_UPYUN_BUCKET", filePath);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			// Stays null when an UpYunException is caught, which makes onPostExecute report
			// failure.
			return resultId;
		}

		@Override
		protected void onPostExecute(String id)
		{
			super.onPostExecute(id);
			if(id != null){
				if(isAvatarUpload){
					RequestParams params = new RequestParams();
					params.put("is_avatar", "1");
					// Tells the server the avatar changed. On success, the avatar URL is evicted
					// from memory and disk caches so displayImage loads the new file instead of
					// the copy cached under the same URL. The returned verify_info then replaces
					// the cached UserVerify.
					HttpRequest.objAction(mContext, params, "https://api.example/API/index.php?r=userVerify/update", "", 
					new AbstractHttpRequestCallBack<JSONObject>(mContext) {
						@Override
						public void onSuccess(JSONObject obj) {
							//成功后更新头像
							MemoryCacheUtils.removeFromCache(Utils.getAvatarUrl(loginInfo.getUid()), imageLoader.getMemoryCache());
							DiskCacheUtils.removeFromCache(Utils.getAvatarUrl(loginInfo.getUid()), imageLoader.getDiskCache());
							imageLoader.displayImage(Utils.getAvatarUrl(loginInfo.getUid()), ivAvatar, DSApplication.options);
							try {
								verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"),new UserVerify());
								//设置verify
								CacheHelper.getInstance().setUserVerify(verify);
								pd.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						public void onFailure(String errorMsg) {
							super.onFailure(errorMsg);
							pd.dismiss();
						}
					});
				}
				else{
					// Registers the uploaded file under uploadFileName. The server returns the
					// Photo entry to show.
					HttpRequest.photoUpload(mContext, uploadFileName,
					new AbstractHttpRequestCallBack<Photo>(mContext) {
						public void onSuccess(Photo photo) {
							//成功后加入photoList
							//设置verify
							verify.setPhoto_num(verify.getPhoto_num() + 1);
							CacheHelper.getInstance().setUserVerify(verify);
							Utils.showToast(mContext, R.string.upload_success);
							// Copying, clearing and re-adding puts the new photo first while
							// keeping the list instance the adapter holds.
							List<Photo> trans = new ArrayList<Photo>();
							trans.addAll(mList);
							mList.clear();
							mList.add(photo);
							mList.addAll(trans);
							try{adapter.notifyDataSetChanged();}catch(Exception e){}
							//删除本地文件
							Utils.deleteFile(filePath);
							pd.dismiss();
						}
						public void onFailure(String errorMsg) {
							Utils.showDialog(mContext, errorMsg);
							pd.dismiss();
						}
					});
				}
			}else{
				Utils.showToast(mContext, R.string.upload_failure);
				if(pd != null)
					pd.dismiss();
			}
	   }
	}
	
}
