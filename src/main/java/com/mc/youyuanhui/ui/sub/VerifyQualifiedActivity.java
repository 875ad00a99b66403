/*
 * Runs the screen where the logged-in user applies for qualification verification by picking one
 * type from a list, writing a description and attaching photos. A camera or gallery photo is
 * shrunk, turned upright, saved as a new file under the app's external-storage folder, then
 * uploaded to UpYun by UploadTask. When an upload succeeds, its name is appended to imgNames,
 * which the grid adapter shows. Pressing apply joins those names with ";" and posts them with the
 * chosen type and description. The returned verify record is cached, and the screen closes.
 * filePath is set before each UploadTask starts and is read by it; uploadName is set inside the
 * task and read when it finishes.
 */
package com.mc.youyuanhui.ui.sub;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.QualifiedAdapter;
import com.mc.youyuanhui.adapter.VerifyImgAdapter;
import com.mc.youyuanhui.constants.Constant;
import com.mc.youyuanhui.domain.Qualified;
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
import com.mc.youyuanhui.widget.ExpandableHeightListView;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title  资质认证 申请
 */
public class VerifyQualifiedActivity extends BaseActivity implements View.OnClickListener{

	Context mContext;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int REQUESTCODE_CAMERA = 20003;
	private static final int REQUESTCODE_GALLERY = 20004;
	/**
	 * Largest width and height, in pixels, passed to getSmallBitmap when shrinking a photo.
	 */
	private static final int DEFAULT_RESIZE = 500;
	TextView btnApply;
	DialogListener photoListener;//拍照和上传照片dialog监听
	GetImagePath getImagePath;
	/**
	 * Full-size file the camera writes to; it is deleted once the shrunk copy is saved.
	 */
	String takePictureName;
	String imageDir;
	/**
	 * Shrunk copy that the next UploadTask uploads.
	 */
	String filePath;
	/**
	 * Remote file name picked by UploadTask, added to imgNames only if the upload returns a
	 * result.
	 */
	String uploadName = "";
	ProgressDialog pd = null;
	List<String> imgNames = new ArrayList<String>();//已上传成功图片名
	AddPhotoListener addPhotoListener;
	VerifyImgAdapter adapter;
	GridView verifyGridview;
	ExpandableHeightListView listView;
	QualifiedAdapter mAdapter;
	List<Qualified> mList = new ArrayList<Qualified>();
	EditText etDescription;
	UserVerify verify;
	UserInfo loginInfo;
	/**
	 * One-based position of the checked list row; 0 means nothing is chosen, and doApply refuses
	 * to submit then.
	 */
	int qualified_type = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_qualified);
		initView();
		initData();
	}
	private void initView() {
		mContext = this;
		getImagePath = new GetImagePath(mContext);
		loginInfo = DSApplication.getInstance().getUserInfo();
		// Created up front so the camera output and the saved copies have a folder to go into.
		imageDir = Environment.getExternalStorageDirectory() + File.separator
				+ "com.mc.youyuanhui";
		File dir = new File(imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		btnApply = (TextView)findViewById(R.id.btn_apply);
		btnApply.setOnTouchListener(Utils.TouchDark);
		btnApply.setOnClickListener(this);
		listView = (ExpandableHeightListView)findViewById(R.id.listView);
		listView.setExpanded(true);
		mAdapter = new QualifiedAdapter(mContext, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps a single selection: every row is cleared, then the tapped one is set.
				// Tapping the third row, for example, makes qualified_type 3.
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).setIs_checked(0);
				}
				mList.get(position).setIs_checked(1);
				mAdapter.notifyDataSetChanged();
				qualified_type = position+1;
			}
		});
		etDescription = (EditText) findViewById(R.id.et_description);
		photoListener = new DialogListener() {
			public void showDialog(Object data) {
				String str = (String) data;
				// data is the choice from the photo dialog; "camera" starts a capture, and any
				// other value opens the image picker.
				if (str.equals("camera")) {// 拍照上传
					// The millisecond timestamp gives each capture its own file name.
					takePictureName = imageDir + "/"
							+ System.currentTimeMillis() + ".jpg";
					Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE", null);
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(takePictureName)));
					mIntent.putExtra("orientation", 0);
					startActivityForResult(mIntent, REQUESTCODE_CAMERA);
				} else {
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(openAlbumIntent, REQUESTCODE_GALLERY); 
				}
			}
		};
		addPhotoListener = new AddPhotoListener() {
			@SuppressLint("NewApi")
			@Override
			public void clickAddPhoto(int type) {
				CustomDialog.createPhotoDialog(mContext,
						photoListener).show();
			}
		};
		verifyGridview = (GridView)findViewById(R.id.verify_gridview);
		// The adapter gets the same imgNames list object, so names added later show up after
		// notifyDataSetChanged.
		adapter = new VerifyImgAdapter(mContext, imgNames, addPhotoListener, loginInfo.getUid(), 6);
		verifyGridview.setAdapter(adapter);
	
		pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage("稍等.....");
	}
	private void initData() {
		// A cached earlier submission fills in the form; with no cache, an empty UserVerify is
		// used instead.
		verify = CacheHelper.getInstance().getUserVerify();
		if (verify==null) {
			verify = new UserVerify();
		}
		qualified_type = verify.getQualified_type();
		loginInfo = DSApplication.getInstance().getUserInfo();
		// Each string-array entry becomes one row, and row i is pre-checked when the stored type
		// equals i+1.
		String[] qualifiedArr = getResources().getStringArray(R.array.array_qualified_man);
		mList.clear();
		for (int i = 0; i < qualifiedArr.length; i++) {
			Qualified q = new Qualified();
			if (qualified_type == (i+1)) {
				q.setIs_checked(1);
			}else {
				q.setIs_checked(0);
			}
			q.setTitle(qualifiedArr[i]);
			mList.add(q);
		}
		mAdapter.notifyDataSetChanged();
		etDescription.setText(verify.getQualified_des());
		// Stored images are one ";"-joined string; "a.jpg;b.jpg" becomes two grid entries. An
		// empty string is skipped so that no blank entry is added.
		if (!verify.getQualified_img().equals("")) {
			String[] imgs = verify.getQualified_img().split(";");
			for (int i = 0; i < imgs.length; i++) {
				imgNames.add(imgs[i]);
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick or capture is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_CAMERA:// 拍照返回
				// 创建小图
				Bitmap bitmap = ImageTools.getSmallBitmap(takePictureName,
						DEFAULT_RESIZE, DEFAULT_RESIZE);
				// 获取旋转角度
				int degree = ImageTools.readPictureDegree(takePictureName);
				// Turns the bitmap by the rotation read from the file, so the uploaded copy is
				// upright.
				if (degree != 0) {
					bitmap = ImageTools.rotateBitmap(bitmap, degree);
				}
				// 保存图片
				filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
				ImageTools.savePhotoToSDCard(bitmap, filePath);
				// Only the full-size capture is removed; filePath keeps the shrunk copy for the
				// upload.
				Utils.deleteFile(takePictureName);// 删除拍照的图片
				pd.show();
				new UploadTask().execute();
				break;
			case REQUESTCODE_GALLERY:// 相册选择图片
				if(data!=null){
					Uri originalUri = data.getData();//获得图片的uri 
					if(originalUri!=null){
						//拿到图片路径
						String fileName = getImagePath.getPath(originalUri);
						Bitmap choosebitmap = ImageTools.getSmallBitmap(fileName,
								DEFAULT_RESIZE, DEFAULT_RESIZE);
						// 获取旋转角度
						int choose_degree = ImageTools.readPictureDegree(fileName);
						if (choose_degree != 0) {
							choosebitmap = ImageTools.rotateBitmap(choosebitmap, choose_degree);
						}
						// 保存图片
						filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
						ImageTools.savePhotoToSDCard(choosebitmap, filePath);
						pd.show();
						new UploadTask().execute();
					}else {
						// A result without a URI is reported as a failed photo, and nothing is
						// uploaded.
						Utils.showToast(mContext, R.string.take_photo_failure);
					}
				}
				break;

			default:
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
		}
	}
	private void doApply() {
		String qualified_img="";
		// Joins the names with no trailing separator; ["a.jpg","b.jpg"] gives "a.jpg;b.jpg", and
		// an empty list gives "".
		for (int i = 0; i < imgNames.size(); i++) {
			if (i==imgNames.size()-1) {
				qualified_img = qualified_img+imgNames.get(i);
			}else {
				qualified_img = qualified_img+imgNames.get(i)+";";
			}
		}
		// Only the type is required; the description and images may be empty.
		if (qualified_type==0) {
			Utils.showToast(mContext, "至少选择一项");
		}else {
			RequestParams params = new RequestParams();
			params.put("qualified_des", etDescription.getText().toString());
			params.put("qualified_type", String.valueOf(qualified_type));
			params.put("qualified_img", qualified_img);
			HttpRequest.objAction(
					mContext,
					params , 
					"https://api.example/API/index.php?r=userVerify/update",
					null,
					new AbstractHttpRequestCallBack<JSONObject>(mContext){
						@Override
						public void onSuccess(JSONObject obj) {
							try {
								// Caches the server's verify_info so that initData pre-fills the
								// form next time, then closes the screen.
								verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"), new UserVerify());
								CacheHelper.getInstance().setUserVerify(verify);
								finish();
								Utils.showToast(mContext, R.string.submit_success);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even when parsing the reply fails, so the progress dialog does
							// not stay up.
							pd.dismiss();
						}
					});
		}
	}
	/**
	 * Uploads the file at filePath to UpYun in the background and reports on the UI thread.
	 */
	public class UploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// 上传成功后的文件名
			uploadName = System.currentTimeMillis() + ".jpg";
			try {
				// Groups uploads by user id. For example, uid 1234567 gives
				// /qualified/12/1234/<name>.jpg, because 1234567/100000 is 12 and 1234567/1000 is
				// 1234.
				String uri = File.separator + "qualified/"
						+ (loginInfo.getUid() / 100000) + "/"
						+ (loginInfo.getUid() / 1000) + "/" + uploadName;
				// The upload policy covers this exact path and expiry; its signature comes from
				// HttpRequest.uploadSignature.
				String policy = UpYunUtils.makePolicy(uri,
						Constant.UPYUN_EXPIRATION, "YOUR_UPYUN_BUCKET");
				String signature = HttpRequest.uploadSignature(mContext, policy);
				result = Uploader.upload(policy, signature,
						"YOUR_UPYUN_BUCKET", filePath);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only the bare file name is kept, matching the names that doApply joins and
				// sends.
				imgNames.add(uploadName);
				adapter.notifyDataSetChanged();
			}else {
				Utils.showToast(mContext, R.string.upload_failure);
			}
			// Dismissed on success and on failure alike.
			pd.dismiss();
		}
	}
}
