/*
 * Edits two privacy switches, one for school and one for company, starting from the logged-in
 * user's stored values in DSApplication. Each toggle keeps its int field at 1 or 0. The send
 * button posts both values through HttpRequest.userInfoUpdate. On success the returned UserInfo
 * replaces the stored one and the screen closes.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

public class PrivacyActivity extends BaseActivity {

    Button btnBack;
    TextView btnSend;
    Context mContext;

    ToggleButton schoolMode,companyMode;

    UserInfo loginInfo;

    /**
     * Stored flags show as checked when nonzero. A stored value other than 0 or 1 is sent back
     * unchanged unless its toggle is switched.
     */
    int privacySchool = 0;
    int privacyCompany = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        initView();

    }

    private void initView() {
        mContext = this;

        loginInfo = DSApplication.getInstance().getUserInfo();
        privacySchool = loginInfo.getPrivacy_school();
        privacyCompany = loginInfo.getPrivacy_company();

        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setOnTouchListener(Utils.TouchDark);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPrivacy();
            }
        });

        schoolMode = (ToggleButton) findViewById(R.id.school_mode);
        companyMode = (ToggleButton) findViewById(R.id.company_mode);

        // Set before the listeners are attached, so loading the stored state does not pass through
        // onCheckedChanged.
        schoolMode.setChecked(privacySchool != 0);
        companyMode.setChecked(privacyCompany != 0);

        schoolMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacySchool = isChecked?1:0;
            }
        });

        companyMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyCompany = isChecked?1:0;
            }
        });

    }

    private void sendPrivacy() {

        RequestParams params = new RequestParams();
        // Both flags are always sent, even if only one was changed.
        params.put("privacy_school", String.valueOf(privacySchool));
        params.put("privacy_company", String.valueOf(privacyCompany));

        HttpRequest.userInfoUpdate(mContext, params, new AbstractHttpRequestCallBack<UserInfo>(mContext) {
            @Override
            public void onSuccess(UserInfo obj) {
                // Keeps the app-wide user info in step with the server's copy, so code that reads
                // DSApplication sees the new flags.
                DSApplication.getInstance().setUserInfo(obj);
                Utils.showToast(mContext, "隐私修改成功");
                finish();
            }
        });

    }

}
