/*
 * Shows a checklist screen for a membership application. Each row opens a screen where one part is
 * filled in, and a label beside the row shows whether that part is done. Status comes from two
 * places: the shared user info (nickname, lover_housing, dubai, member status) and a cached
 * UserVerify record. onResume rereads both and redraws, while pull-to-refresh fetches the verify
 * record from the server, caches it and redraws. The submit button checks the required parts in
 * order and, if all are present, posts the application, stores the returned state and closes with
 * RESULT_OK.
 */
package com.mc.youyuanhui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.sub.InfoBasicActivity;
import com.mc.youyuanhui.ui.sub.InfoDubaiActivity;
import com.mc.youyuanhui.ui.sub.InfoLoverActivity;
import com.mc.youyuanhui.ui.sub.InfoPhotoActivity;
import com.mc.youyuanhui.ui.sub.MemberFeeActivity;
import com.mc.youyuanhui.ui.sub.VerifyIdcardActivity;
import com.mc.youyuanhui.ui.sub.VerifyPromiseActivity;
import com.mc.youyuanhui.ui.sub.VerifyQualifiedActivity;
import com.mc.youyuanhui.ui.sub.VerifyWorkActivity;
import com.mc.youyuanhui.ui.sub.VerifyXueliActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyOnlineActivity extends BaseActivity implements
		OnClickListener {

	Context mContext;

	Button btnSubmit;

	RelativeLayout basicWrap, photoWrap, loverWrap, idcardWrap, xueliWrap,
			workWrap, dubaiWrap, qualifiedWrap, feeWrap, promiseWrap;

	UserInfo loginInfo;

	PullToRefreshScrollView scrollWrap;

	UserVerify verify;
	
	TextView stBasic, stPhoto, stLover, stIdcard, stXueli, stWork, stDubai, stQualified, stFee, stPromise;
	
	/**
	 * Index 0 pairs the not-submitted label with the price color, and index 1 pairs the submitted
	 * label with the main color. updateSt and the fee row index these arrays the same way.
	 */
	String[] statusStr = {"(未提交)", "(已提交)"};
	int[] statusColor = {R.color.price, R.color.main};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_apply_online);
		
		initView();
	}

	private void initView() {
		// mContext is set before any view wiring, because the listeners and requests below use it.
		mContext = this;
		
		// The cache is initialised in onCreate so that onResume, which runs after it, can call
		// CacheHelper.getInstance().
		CacheHelper.init(mContext);
		
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		// TouchDark gives each row press feedback, while the click itself goes to onClick, which
		// switches on the view id.
		btnSubmit.setOnTouchListener(Utils.TouchDark);
		btnSubmit.setOnClickListener(this);

		basicWrap = (RelativeLayout) findViewById(R.id.basic_wrap);
		basicWrap.setOnTouchListener(Utils.TouchDark);
		basicWrap.setOnClickListener(this);
		
		photoWrap = (RelativeLayout) findViewById(R.id.photo_wrap);
		photoWrap.setOnTouchListener(Utils.TouchDark);
		photoWrap.setOnClickListener(this);
		
		loverWrap = (RelativeLayout) findViewById(R.id.lover_wrap);
		loverWrap.setOnTouchListener(Utils.TouchDark);
		loverWrap.setOnClickListener(this);
		
		idcardWrap = (RelativeLayout) findViewById(R.id.idcard_wrap);
		idcardWrap.setOnTouchListener(Utils.TouchDark);
		idcardWrap.setOnClickListener(this);
		
		xueliWrap = (RelativeLayout) findViewById(R.id.xueli_wrap);
		xueliWrap.setOnTouchListener(Utils.TouchDark);
		xueliWrap.setOnClickListener(this);
		
		workWrap = (RelativeLayout) findViewById(R.id.work_wrap);
		workWrap.setOnTouchListener(Utils.TouchDark);
		workWrap.setOnClickListener(this);
		
		dubaiWrap = (RelativeLayout) findViewById(R.id.dubai_wrap);
		dubaiWrap.setOnTouchListener(Utils.TouchDark);
		dubaiWrap.setOnClickListener(this);
		
		qualifiedWrap = (RelativeLayout) findViewById(R.id.qualified_wrap);
		qualifiedWrap.setOnTouchListener(Utils.TouchDark);
		qualifiedWrap.setOnClickListener(this);
		
		feeWrap = (RelativeLayout) findViewById(R.id.fee_wrap);
		feeWrap.setOnTouchListener(Utils.TouchDark);
		feeWrap.setOnClickListener(this);
		
		promiseWrap = (RelativeLayout) findViewById(R.id.promise_wrap);
		promiseWrap.setOnTouchListener(Utils.TouchDark);
		promiseWrap.setOnClickListener(this);
		
		stBasic = (TextView) findViewById(R.id.st_basic);
		stPhoto = (TextView) findViewById(R.id.st_photo);
		stLover = (TextView) findViewById(R.id.st_lover);
		stIdcard = (TextView) findViewById(R.id.st_idcard);
		stXueli = (TextView) findViewById(R.id.st_xueli);
		stWork = (TextView) findViewById(R.id.st_work);
		stDubai = (TextView) findViewById(R.id.st_dubai);
		stQualified = (TextView) findViewById(R.id.st_qualified);
		stFee = (TextView) findViewById(R.id.st_fee);
		stPromise = (TextView) findViewById(R.id.st_promise);
		
		// Pull-to-refresh is the only path that calls initData; a plain resume relies on the
		// cached record.
		scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						initData();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A missing cache entry becomes a new UserVerify, so updateUi and onClick always have a
		// record to read.
		verify = CacheHelper.getInstance().getUserVerify();
		if (verify == null)
			verify = new UserVerify();
		
		// This is reread on every resume, so changes saved by the sub-screens show when the user
		// returns here.
		loginInfo = DSApplication.getInstance().getUserInfo();
		updateUi();
	}

	private void initData() {
		loginInfo = DSApplication.getInstance().getUserInfo();
		RequestParams params = new RequestParams();
		HttpRequest.objAction(mContext, params, "https://api.example/API/index.php?r=userVerify/info",
				null, new AbstractHttpRequestCallBack<JSONObject>(
						mContext) {
					// readJson2Entity fills a new UserVerify from the verify_info JSON. A missing
					// key throws JSONException, and then the old record and labels stay as they
					// were.
					public void onSuccess(JSONObject obj) {
						try {
							verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"),
									new UserVerify());
							CacheHelper.getInstance().setUserVerify(verify);
							
							updateUi();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This sits after the try, so the refresh spinner stops on both the parsed
						// path and the JSONException path. onFailure stops it on request failure.
						scrollWrap.onRefreshComplete();
					}

					@Override
					public void onFailure(String error) {
						scrollWrap.onRefreshComplete();
					}
				});
	}
	
	/**
	 * A row is marked submitted when its condition holds. For example, the photo row needs
	 * photo_num > 1 and is_avatar > 0, so one photo with an avatar still shows as not submitted.
	 */
	private void updateUi() {
		updateSt(loginInfo.getNickname() != null && !loginInfo.getNickname().equals(""), stBasic);
		updateSt(verify.getPhoto_num() > 1 && verify.getIs_avatar() > 0, stPhoto);
		updateSt(loginInfo.getLover_housing() > 0, stLover);
		updateSt(verify.getXueli_status() > 0, stXueli);
		updateSt(verify.getWork_status() > 0, stWork);
		updateSt(verify.getIdcard_status() > 0, stIdcard);
		updateSt(verify.getQualified_type() > 0, stQualified);
		updateSt(verify.getIs_promise() > 0, stPromise);
		updateSt(loginInfo.getDubai() != null && !loginInfo.getDubai().equals(""), stDubai);
		
		// member_status values 0, 1 and 2 each set the button's text and clickability; any other
		// value leaves the button as it was last drawn.
		if(loginInfo.getMember_status() == 2) {
			btnSubmit.setClickable(false);
			btnSubmit.setBackgroundColor(getResources().getColor(R.color.list_line));
			btnSubmit.setText("资料正在审核中");
		}
		
		if(loginInfo.getMember_status() == 1) {
			btnSubmit.setText("您已经是会员");
			btnSubmit.setClickable(false);
			btnSubmit.setBackgroundColor(getResources().getColor(R.color.list_line));
		}
		
		if(loginInfo.getMember_status() == 0) {
			btnSubmit.setClickable(true);
			btnSubmit.setText("会员申请");
		}
		
		// The fee row uses its own paid and unpaid labels, but the same color pair as the other
		// rows.
		if(verify.getMember_fee() > 0) {
			stFee.setTextColor(getResources().getColor(statusColor[1]));
			stFee.setText("(已支付)");
		} else {
			stFee.setTextColor(getResources().getColor(statusColor[0]));
			stFee.setText("(未支付)");
		}
	}
	
	/**
	 * Shared by all nine checklist rows; the fee row is drawn separately above.
	 */
	private void updateSt(boolean isFill, TextView stView) {
		if(isFill) {
			stView.setText(statusStr[1]);
			stView.setTextColor(getResources().getColor(statusColor[1]));
		} else {
			stView.setText(statusStr[0]);
			stView.setTextColor(getResources().getColor(statusColor[0]));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.promise_wrap:
			startActivity(new Intent(mContext, VerifyPromiseActivity.class));
			break;
			
		case R.id.basic_wrap:
			startActivity(new Intent(mContext, InfoBasicActivity.class));
			break;

		case R.id.photo_wrap:
			// The photo screen gets an is_apply flag, and the education and work screens get their
			// current status. The other rows start their screen with no extras.
			startActivity(new Intent(mContext, InfoPhotoActivity.class).putExtra("is_apply", true));
			break;

		case R.id.lover_wrap:
			startActivity(new Intent(mContext, InfoLoverActivity.class));
			break;

		case R.id.idcard_wrap:
			startActivity(new Intent(mContext, VerifyIdcardActivity.class));
			break;

		case R.id.xueli_wrap:
			startActivity(new Intent(mContext, VerifyXueliActivity.class).putExtra("status", verify.getXueli_status()));
			break;

		case R.id.work_wrap:
			startActivity(new Intent(mContext, VerifyWorkActivity.class).putExtra("status", verify.getWork_status()));
			break;

		case R.id.qualified_wrap:
			startActivity(new Intent(mContext, VerifyQualifiedActivity.class));
			break;

		case R.id.fee_wrap:
			startActivity(new Intent(mContext, MemberFeeActivity.class));
			break;

		case R.id.dubai_wrap:
			startActivity(new Intent(mContext, InfoDubaiActivity.class));
			break;

		case R.id.btn_submit:
			doApply();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks eight parts in a fixed order and shows a toast only for the first one missing.
	 * qualified_type and is_promise are not checked here, though they appear in the list. The
	 * application is posted only when every check passes.
	 */
	private void doApply() {
		
		if(loginInfo.getNickname() == null || loginInfo.getNickname().equals(""))
			Utils.showToast(mContext, "亲，基本信息还未提交呢~");
		else if(verify.getPhoto_num() == 0)
			Utils.showToast(mContext, "亲，个人形象照还没提交呢~");
		else if(loginInfo.getLover_housing() == 0)
			Utils.showToast(mContext, "亲，征友意向还没提交呢~");
		else if(loginInfo.getDubai() == null || loginInfo.getDubai().equals(""))
			Utils.showToast(mContext, "亲，内心独白提交呢~");
		else if(verify.getIdcard_status() == 0)
			Utils.showToast(mContext, "身份认证还未提交");
		else if(verify.getWork_status() == 0)
			Utils.showToast(mContext, "工作认证还未提交");
		else if(verify.getXueli_status() == 0)
			Utils.showToast(mContext, "学历认证还未提交");
		else if(verify.getMember_fee() == 0)
			Utils.showToast(mContext, "您还没有缴纳会员费");
		else {
			RequestParams params = new RequestParams();
			HttpRequest.objAction(mContext, params,
					"https://api.example/API/index.php?r=userVerify/apply", null,
					new AbstractHttpRequestCallBack<JSONObject>(
							mContext) {
						public void onSuccess(JSONObject obj) {
							try {
								// The response carries both the updated verify_info and
								// member_status. Both are stored, in the cache and in the shared
								// user info, before finish, so screens resumed afterwards read the
								// new state.
								verify = (UserVerify) Utils.readJson2Entity(obj.getString("verify_info"),
										new UserVerify());
								CacheHelper.getInstance().setUserVerify(verify);
								
								loginInfo.setMember_status(obj.getInt("member_status"));
								DSApplication.getInstance().setUserInfo(loginInfo);
								
								updateUi();
							
								// The empty intent with RESULT_OK tells the caller that the
								// application request succeeded.
								setResult(Activity.RESULT_OK, new Intent());  
								finish();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
		
	}

}
