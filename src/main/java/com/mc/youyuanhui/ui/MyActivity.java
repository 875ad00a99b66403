/*
 * Shows the signed-in user's profile summary as a tab inside MainActivity and routes each row tap
 * to another screen. onCreate builds the views once, and onResume refreshes them from the
 * application's current UserInfo and CacheHelper, then posts an empty Message to the host's
 * msgHandler. The settings screen is opened for a result. A RESULT_OK reply from it ends the
 * session and returns to WelcomeActivity.
 */
package com.mc.youyuanhui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.ui.sub.ApplyDesActivity;
import com.mc.youyuanhui.ui.sub.FriendInviteActivity;
import com.mc.youyuanhui.ui.sub.MyHuodongActivity;
import com.mc.youyuanhui.ui.sub.UserSearchActivity;
import com.mc.youyuanhui.ui.sub.VerifyListActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;
import com.mc.youyuanhui.widget.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGPushManager;

/**
 * 我的 
 *
 */
public class MyActivity extends BaseActivity implements View.OnClickListener{

	/**我的资料*/
	RelativeLayout profileWrap;
	/**我的报名*/
	RelativeLayout enrollWrap;
	/**我的收益*/
	RelativeLayout moneyWrap;
	/**搜索*/
	RelativeLayout searchWrap;
	/**我的关注*/
	RelativeLayout followWrap;
	/**邀请朋友*/
	RelativeLayout inviteWrap;
	/**会员*/
	RelativeLayout applyWrap;
	/**设置*/
	RelativeLayout settingWrap;
	/**实名验证*/
	RelativeLayout verifyWrap;
	/**申请认证分割线*/
	View applyLine;
	/**头像*/
	CircularImageView imagePortrait;
	/**用户名*/
	TextView tvUsername;
	/**邀请码数量*/
	TextView tvCodeNum;
	/**ID*/
	TextView tvId;
	/**当前登入用户数据*/
	UserInfo loginInfo;
	/**上下文*/
	Context mContext;
	/**图片加载器*/
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Request code used to open settings and matched in onActivityResult.
	 */
	private static final int RESULT_LOGOUT = 2001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		
		// initView must run before onResume, because updateUi uses the views, the CacheHelper
		// instance and the ImageLoader configuration that it sets up.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUi();
		// Requires this activity to be hosted by a MainActivity parent; any other host makes this
		// cast fail. The empty Message is sent on every resume.
		MainActivity tabHost = (MainActivity) getParent();
		tabHost.msgHandler.sendMessage(new Message());
	}

	private void initView(){
		mContext = this;
		// Must come before any CacheHelper.getInstance() call, because updateUi reads the invite
		// code count from it.
		CacheHelper.init(mContext); //初始化
		imagePortrait = (CircularImageView) findViewById(R.id.image_portrait);
		// Configures the shared ImageLoader singleton with default settings before updateUi calls
		// displayImage on it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		profileWrap = (RelativeLayout)findViewById(R.id.profile_wrap);
		// Each row gets the shared touch listener from Utils plus this activity as click listener,
		// and onClick tells the rows apart by view id.
		profileWrap.setOnTouchListener(Utils.TouchDark);
		profileWrap.setOnClickListener(this);
		
		verifyWrap = (RelativeLayout)findViewById(R.id.verify_wrap);
		verifyWrap.setOnTouchListener(Utils.TouchDark);
		verifyWrap.setOnClickListener(this);
		
		enrollWrap = (RelativeLayout)findViewById(R.id.enroll_wrap);
		enrollWrap.setOnTouchListener(Utils.TouchDark);
		enrollWrap.setOnClickListener(this);
		
		settingWrap = (RelativeLayout)findViewById(R.id.setting_wrap);
		settingWrap.setOnTouchListener(Utils.TouchDark);
		settingWrap.setOnClickListener(this);
		
		moneyWrap = (RelativeLayout)findViewById(R.id.money_wrap);
		moneyWrap.setOnTouchListener(Utils.TouchDark);
		moneyWrap.setOnClickListener(this);
		
		followWrap = (RelativeLayout)findViewById(R.id.follow_wrap);
		followWrap.setOnTouchListener(Utils.TouchDark);
		followWrap.setOnClickListener(this);
		searchWrap = (RelativeLayout)findViewById(R.id.search_wrap);
		searchWrap.setOnTouchListener(Utils.TouchDark);
		searchWrap.setOnClickListener(this);
		inviteWrap = (RelativeLayout)findViewById(R.id.invite_wrap);
		inviteWrap.setOnTouchListener(Utils.TouchDark);
		inviteWrap.setOnClickListener(this);
		applyWrap = (RelativeLayout)findViewById(R.id.apply_wrap);
		applyWrap.setOnTouchListener(Utils.TouchDark);
		applyWrap.setOnClickListener(this);
		// The divider has no listener; updateUi shows or hides it together with applyWrap.
		applyLine = findViewById(R.id.apply_line);

		tvUsername = (TextView)findViewById(R.id.my_username);
		tvId = (TextView)findViewById(R.id.tv_id);
		tvCodeNum = (TextView)findViewById(R.id.tv_code_num);
	}

	/**
	 * Reads UserInfo fresh from the application on every call, so it expects a signed-in user and
	 * fails if getUserInfo() returns null.
	 */
	public void updateUi() {
		loginInfo = DSApplication.getInstance().getUserInfo();
		tvUsername.setText(loginInfo.getNickname());
		imageLoader.displayImage(Utils.getAvatarUrl(DSApplication.getInstance().getUserInfo().getUid()), imagePortrait, DSApplication.options);
				
		tvId.setText("用户ID："+loginInfo.getUid());
		// Only status 0 shows the apply row and its divider; any other value, for example 1, hides
		// both.
		if (loginInfo.getMember_status() == 0) { // 未申请会员
			applyWrap.setVisibility(View.VISIBLE);
			applyLine.setVisibility(View.VISIBLE);
		} else {
			applyWrap.setVisibility(View.GONE);
			applyLine.setVisibility(View.GONE);
		}
		// Concatenating with "" passes a String, because setText(int) would treat the count as a
		// string resource id.
		tvCodeNum.setText(""+CacheHelper.getInstance().getInviteCodeNum());
	}

	@Override
	public void onClick(View v) {
		// The invite, profile and follow rows open their screen only when checkMember() returns
		// true; the other rows open unconditionally.
		switch (v.getId()) {
		case R.id.invite_wrap:
			if(checkMember()){//检查会员
				startActivity(new Intent(mContext, FriendInviteActivity.class));
			}
			break;
		case R.id.enroll_wrap:
			startActivity(new Intent(mContext, MyHuodongActivity.class));
			break;
		case R.id.profile_wrap:
			if(checkMember()){//检查会员
				startActivity(new Intent(mContext, ProfileMyActivity.class));
			}
			break;
		case R.id.follow_wrap:
			if(checkMember()){//检查会员
				startActivity(new Intent(mContext, FollowListActivity.class));
			}
			break;
		case R.id.money_wrap:
			startActivity(new Intent(mContext, MoneyActivity.class));
			break;
		case R.id.verify_wrap:
			startActivity(new Intent(mContext, VerifyListActivity.class));
			break;
		case R.id.search_wrap:
			startActivity(new Intent(mContext, UserSearchActivity.class));
			break;
		case R.id.setting_wrap:
			// Opened for a result so that onActivityResult can catch the logout reply under
			// RESULT_LOGOUT.
			Intent settingIntent = new Intent(mContext, SettingActivity.class);
			startActivityForResult(settingIntent, RESULT_LOGOUT);
			break;
		case R.id.apply_wrap:
			startActivity(new Intent(mContext, ApplyDesActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, for example when settings is left with Back, keeps the session
		// unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode){
			case RESULT_LOGOUT: // 退出登入
				// Clears the session, its cache, push registration and chat login before leaving. CLEAR_TOP
				// removes activities above an existing WelcomeActivity in the task, and finish()
				// drops this screen.
				DSApplication.getInstance().setUserInfo(null);
				CacheHelper.getInstance().clear();
				
				// unregister XGPush
				XGPushManager.unregisterPush(mContext);
				
				EMChatManager.getInstance().logout();
				startActivity(new Intent(mContext, WelcomeActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for Back skips the base-class handling, so this tab does not act on Back
		// itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
