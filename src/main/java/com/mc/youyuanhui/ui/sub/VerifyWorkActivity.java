/*
 * Runs the work-verification screen: a status of 1 or 2 shows the saved verification as a
 * read-only summary, while any other status shows an editable form, which status 3 pre-fills from
 * the cached UserVerify. Photos come from the camera or the gallery and are handled in
 * onActivityResult: each is scaled down, turned upright and saved under imageDir, then UploadTask
 * sends it to UpYun. After a successful upload, the remote name is added to imgNames, the list the
 * grid adapter displays. doApply checks the form, joins imgNames with ";" and posts everything to
 * the server, then caches the returned verification and closes the screen. takePictureName,
 * filePath and uploadName carry state between these asynchronous steps, and pd is shown while an
 * upload or a submit is in progress.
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
 * 工作验证Activity
 */
public class VerifyWorkActivity extends BaseActivity implements View.OnClickListener {

    /** 0=默认   1=已通过认证；2=审核中；3=重新申请； */
    int status = 0;

    /**
     * Used as both the target width and the target height when the picked or captured image is
     * scaled down before upload.
     */
    private static final int DEFAULT_RESIZE = 500;

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera result
     * from a gallery result.
     */
    private static final int REQUESTCODE_CAMERA = 20003;

    private static final int REQUESTCODE_GALLERY = 20004;

    Context mContext;

    TextView btnApply;
    TextView txtCheck;
    TextView tvHangye;
    TextView tvType;
    TextView tvConCompany;
    TextView tvConJob;
    TextView tvConType;
    TextView tvConHangye;

    RelativeLayout hangyeWrap;
    RelativeLayout typeWrap;

    EditText etCompany;
    EditText etDescription;
    EditText etJob;

    LinearLayout fillWrap;
    LinearLayout contentWrap;
    GridView verifyGridview;

    /**
     * Absolute path that the camera app writes to. It is set just before the capture intent
     * starts, read back in onActivityResult and deleted once the scaled copy is saved.
     */
    String takePictureName;
    /**
     * Remote file name chosen in UploadTask.doInBackground and read again in onPostExecute, so it
     * holds the name of the latest upload.
     */
    String uploadName = "";
    GetImagePath getImagePath; // 获取图片地址辅助类
    UserInfo loginInfo;

    ProgressDialog pd = null;

    String[] arrayHangye;
    String[] arrayType;
    /**
     * Industry and company type are stored 1-based, and 0 means nothing is chosen yet, which
     * doApply rejects. For example, picking the third list item (which = 2) stores 3, and
     * arrayHangye[3 - 1] shows it again.
     */
    int hangye = 0;
    int type = 0;
    /**
     * Local path of the scaled, upright copy that UploadTask uploads. It is overwritten for each
     * new photo.
     */
    String filePath;
    String imageDir;
    UserVerify verify;

    DialogListener photoListener;

    /**
     * Remote names of the uploaded work images. The adapter holds this same list, so any change
     * appears after notifyDataSetChanged, and doApply joins the entries with ";".
     */
    List<String> imgNames = new ArrayList<String>();
    VerifyImgAdapter adapter;

    AddPhotoListener addPhotoListener;

    /**
     * initView must run before initData, because initData writes into the views and the adapter
     * that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_work);
        initView();
        initData();
    }

    private void initView() {

        mContext = this;
        // With no "status" extra the screen starts at 0, which gives an empty editable form.
        status = getIntent().getIntExtra("status", 0);
        getImagePath = new GetImagePath(mContext);
        loginInfo = DSApplication.getInstance().getUserInfo();
        arrayHangye = getResources().getStringArray(R.array.array_hangye);
        arrayType = getResources().getStringArray(R.array.array_company_type);
        fillWrap = (LinearLayout) this.findViewById(R.id.fill_wrap);
        contentWrap = (LinearLayout) this.findViewById(R.id.content_wrap);
        tvHangye = (TextView) this.findViewById(R.id.tv_hangye);
        tvType = (TextView) this.findViewById(R.id.tv_type);
        txtCheck = (TextView) this.findViewById(R.id.txt_check);
        tvConHangye = (TextView) this.findViewById(R.id.tv_con_hangye);
        tvConType = (TextView) this.findViewById(R.id.tv_con_type);
        tvConCompany = (TextView) this.findViewById(R.id.tv_con_company);
        tvConJob = (TextView) this.findViewById(R.id.tv_con_job);
        
        // Camera captures and processed copies are both written to this folder on external
        // storage. It is created here if it does not exist yet.
        imageDir = Environment.getExternalStorageDirectory() + File.separator
                + "com.mc.youyuanhui";
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        btnApply = (TextView) this.findViewById(R.id.btn_apply);
        btnApply.setOnTouchListener(Utils.TouchDark);
        btnApply.setOnClickListener(this);
        
        hangyeWrap = (RelativeLayout) this.findViewById(R.id.hangye_wrap);
        hangyeWrap.setOnTouchListener(Utils.TouchDark);
        hangyeWrap.setOnClickListener(this);
        
        typeWrap = (RelativeLayout) this.findViewById(R.id.type_wrap);
        typeWrap.setOnTouchListener(Utils.TouchDark);
        typeWrap.setOnClickListener(this);
        
        etCompany = (EditText) this.findViewById(R.id.et_company);
        etDescription = (EditText) this.findViewById(R.id.et_description);
        etJob = (EditText) this.findViewById(R.id.et_job);

        // The dialog value "camera" starts a capture into a new file named by the current
        // millisecond; any other value opens the gallery picker. Both results come back through
        // onActivityResult.
        photoListener = new DialogListener() {

            @Override
            public void showDialog(Object value) {
                if (((String) value).equals("camera")) {
                    takePictureName = ""+imageDir + "/" + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePictureName)));
                    intent.putExtra("orientation", 0);
                    startActivityForResult(intent, REQUESTCODE_CAMERA);
                } else {
                    Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(openAlbumIntent, REQUESTCODE_GALLERY);
                }

            }
        };

        // The grid's add cell ignores its position and opens the same camera/gallery dialog.
        addPhotoListener = new AddPhotoListener() {
            
            @SuppressLint("NewApi")
            @Override
            public void clickAddPhoto(int position) {
                CustomDialog.createPhotoDialog(mContext, photoListener).show();
            }
        };
        verifyGridview = (GridView) this.findViewById(R.id.verify_gridview);
        // The adapter is given the imgNames list itself, so later additions show up without
        // passing it a new list.
        adapter = new VerifyImgAdapter(mContext, imgNames, addPhotoListener, loginInfo.getUid(), 3);
        verifyGridview.setAdapter(adapter);
        
        // One shared progress dialog is shown before each upload and dismissed in
        // UploadTask.onPostExecute or after a successful submit.
        pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage("稍等.....");

    }

    private void initData() {
        // Falls back to an empty UserVerify when nothing is cached, so the field reads below still
        // have an object to call.
        verify = CacheHelper.getInstance().getUserVerify();
        if (verify == null) {
            verify = new UserVerify();
        }
        // Statuses 1 and 2 show the read-only summary and relabel the button to update. The return
        // skips the form pre-fill below.
        if (status == 1 || status == 2) {
            hangye = verify.getHangye();
            type = verify.getCompany_type();
            // Cached values are 1-based, so a stored hangye of 2 shows arrayHangye[1].
            tvConHangye.setText(arrayHangye[hangye - 1]);
            tvConType.setText(arrayType[type - 1]);
            tvConCompany.setText(verify.getCompany_name());
            tvConJob.setText(verify.getJob());
            fillWrap.setVisibility(View.GONE);
            contentWrap.setVisibility(View.VISIBLE);
            btnApply.setText("更新");
            if (status == 1) {
                txtCheck.setText(getString(R.string.verify_has_check));
            } else {
                txtCheck.setText(getString(R.string.verify_on_check));
            }
            return;
        }
        
        // Status 3 re-opens the form filled with the cached data, including the images that were
        // uploaded before.
        if (status == 3) {
            hangye = verify.getHangye();
            type = verify.getCompany_type();
            tvHangye.setText(arrayHangye[hangye - 1]);
            tvType.setText(arrayType[type - 1]);
            etCompany.setText(verify.getCompany_name());
            etJob.setText(verify.getJob());
            etDescription.setText(verify.getWork_des());
            // An empty string means there are no images. A string such as "a.jpg;b.jpg" splits
            // into two names, the same format doApply builds.
            if (!verify.getWork_img().equals("")) {
                String[] imgs = verify.getWork_img().split(";");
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
        // Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            switch (requestCode) {
            case REQUESTCODE_GALLERY:
                if (data != null) {
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        // Turns the content URI returned by the picker into a file path that
                        // ImageTools can read.
                        String fileName = getImagePath.getPath(originalUri);

                        // 生成缩小后的bitmap图片
                        Bitmap choosebitmap = ImageTools.getSmallBitmap(fileName, DEFAULT_RESIZE,
                                DEFAULT_RESIZE);
                        // Reads the photo's rotation and, when it is nonzero, rotates the scaled
                        // bitmap so the saved copy is upright.
                        int choose_degree = ImageTools.readPictureDegree(fileName);
                        if (choose_degree != 0) {
                            // 旋转图片
                            choosebitmap = ImageTools.rotateBitmap(choosebitmap, choose_degree);
                        }

                        // Saves to a new timestamped file, so the image chosen from the gallery is
                        // not modified.
                        filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
                        // 保存图片
                        ImageTools.savePhotoToSDCard(choosebitmap, filePath);
                        // The progress dialog stays up until UploadTask.onPostExecute dismisses
                        // it.
                        pd.show();
                        new UploadTask().execute();

                    } else {
                        Utils.showToast(mContext, R.string.take_photo_failure);
                    }
                }
                break;

            case REQUESTCODE_CAMERA:
                // 生成缩小后的bitmap图片
                bitmap = ImageTools.getSmallBitmap(takePictureName, DEFAULT_RESIZE, DEFAULT_RESIZE);
                // 判断角度，把图片按正确的方向显示出来
                int degree = ImageTools.readPictureDegree(takePictureName);
                // Camera images can carry a rotation, so the bitmap is turned to match it before
                // saving.
                if (degree != 0) {
                    // 旋转图片
                    bitmap = ImageTools.rotateBitmap(bitmap, degree);
                }

                // 保存图片
                filePath = imageDir + "/" + System.currentTimeMillis() + ".jpg";
                ImageTools.savePhotoToSDCard(bitmap, filePath);
                // Only the scaled copy at filePath is kept; the full-size capture is removed.
                Utils.deleteFile(takePictureName);
                
                pd.show();
                new UploadTask().execute();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Dispatches clicks on the apply button, the photo area and the two list pickers by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_apply:
            // In summary mode the button re-opens this screen with status 3 to edit the data.
            // Calling finish means Back does not return to the old summary.
            if (status == 1 || status == 2) {
                startActivity(new Intent(mContext, VerifyWorkActivity.class).putExtra("status", 3));
                finish();
            } else {
                doApply();
            }
            break;
        case R.id.iv_card:
            CustomDialog.createPhotoDialog(mContext, photoListener).show();
            break;
        case R.id.hangye_wrap:
            // The dialog's which is 0-based, and it is stored plus 1 to keep the 1-based
            // convention that doApply and initData rely on.
            Dialog hangyeDialog = new AlertDialog.Builder(this,
                    ProgressDialog.THEME_HOLO_LIGHT)
                    .setItems(arrayHangye, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hangye = which + 1;
                            tvHangye.setText(arrayHangye[which]);

                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
            hangyeDialog.show();
            break;

        case R.id.type_wrap:
            Dialog typeDialog = new AlertDialog.Builder(this,
                    ProgressDialog.THEME_HOLO_LIGHT)
                    .setItems(arrayType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            type = which + 1;
                            tvType.setText(arrayType[which]);

                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
            typeDialog.show();
            break;

        default:
            break;
        }

    }

    /**
     * Checks run in order: text fields first, then both list choices, then at least one image. The
     * first check that fails shows a toast and stops the submit.
     */
    private void doApply() {

        String company = etCompany.getText().toString();
        String job = etJob.getText().toString();
        if (job.equals("") || company.equals("")) {
            Utils.showToast(mContext, R.string.not_fill_over);
            return;
        }

        if (hangye == 0 || type == 0) {
            Utils.showToast(mContext, R.string.not_fill_over);
            return;
        }

        if (imgNames.size() == 0) {
            Utils.showToast(mContext, "至少上传一张图片");
            return;
        }

        // Joins the names without a trailing separator. For example, ["a.jpg", "b.jpg"] becomes
        // "a.jpg;b.jpg", which initData splits back into the list.
        String work_img = "";
        for (int i = 0; i < imgNames.size(); i++) {
            if (i == (imgNames.size() - 1)) {
                work_img = work_img + imgNames.get(i);
            } else {
                work_img = work_img + imgNames.get(i) + ";";
            }
        }
        // 传值
        RequestParams params = new RequestParams();
        params.put("company_name", company);
        params.put("work_des", etDescription.getText().toString());
        // Industry and type are sent as their 1-based numbers, not as the displayed text.
        params.put("company_type", String.valueOf(type));
        params.put("hangye", String.valueOf(hangye));
        params.put("job", job);
        params.put("work_img", work_img);

        // On success the returned verify_info JSON is parsed into a UserVerify and cached, so the
        // next time this screen opens, initData shows the new data. The screen then closes.
        HttpRequest.objAction(mContext, params,
                "https://www.app.example/API/index.php?r=userVerify/update", null,
                new AbstractHttpRequestCallBack<JSONObject>(mContext) {

                    @Override
                    public void onSuccess(JSONObject obj) {
                        try {
                            verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"),
                                    new UserVerify());
                            // 更新缓存的认证信息
                            CacheHelper.getInstance().setUserVerify(verify);
                            finish();
                            Utils.showToast(mContext, R.string.submit_success);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pd.dismiss();
                    }

                });
    }

    /**
     * doInBackground uploads filePath off the UI thread. onPostExecute runs on the UI thread,
     * where it may touch imgNames, the adapter and pd.
     */
    public class UploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            // The remote name comes from the current millisecond and is independent of the local
            // file name.
            uploadName = System.currentTimeMillis() + ".jpg";
            try {
                // 云端保存路径
                String Save_path = File.separator + "work/" + (loginInfo.getUid() / 100000) + "/"
                        + (loginInfo.getUid() / 1000) + "/" + uploadName;
                // The upload policy covers the save path, an expiration and the bucket. The
                // matching signature comes from HttpRequest.uploadSignature.
                String policy = UpYunUtils.makePolicy(Save_path, Constant.UPYUN_EXPIRATION,
                        "YOUR_UPYUN_BUCKET");
                String signature = HttpRequest.uploadSignature(mContext, policy);
                result = Uploader.upload(policy, signature, "YOUR_UPYUN_BUCKET",
                        filePath);

            } catch (UpYunException e) {
                e.printStackTrace();
            }

            // Null means no result: either an UpYunException was caught or the upload returned
            // nothing. onPostExecute treats null as a failure.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a successful upload adds its remote name to the list the grid shows and doApply
            // submits.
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
