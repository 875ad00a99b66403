/*
 * Lets the user report another user. The reported user's id comes from the "r_uid" extra, and the
 * heading shows the "node_name" extra. The send button posts the typed text with that id to a
 * report endpoint through HttpRequest.simpleAction. The screen closes only when the server answers
 * with return code 1000.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.SimpleReturn;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

public class UserReportActivity extends BaseActivity {

    TextView btnSend;
    TextView tvNickname;
    EditText etReport;

    Context mContext;

    UserInfo loginInfo;

    /**
     * Id of the reported user. It is 0 when the extra is absent and is sent as rp_uid.
     */
    int rUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_user_report);
        initView();

    }

    private void initView() {
        mContext = this;

        rUid = getIntent().getIntExtra("r_uid",0);

        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setOnTouchListener(Utils.TouchDark);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

        etReport = (EditText) findViewById(R.id.et_report);

        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvNickname.setText("举报："+getIntent().getStringExtra("node_name"));


    }
    
    private void sendReport(){
        String txReport = etReport.getText().toString();
        
        // An empty report is stopped here with a toast and no request is made. Whitespace-only
        // text is still sent.
        if(txReport.equals(""))
            Utils.showToast(mContext,R.string.report_not_empty);
        else{
            RequestParams params = new RequestParams();
            params.put("rp_content",txReport);
            params.put("rp_uid",String.valueOf(rUid));

            HttpRequest.simpleAction(mContext, params, "https://www.appserver.example/API/index.php?r=report/user", new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {
                @Override
                public void onSuccess(SimpleReturn obj) {
                    // 1000 is the success code, as in PasswordFindActivity. Any other code shows
                    // the server's return_info and keeps the screen open with the text intact, so
                    // the user can send again.
                    if(obj.getReturn_code() == 1000){
                        Utils.showToast(mContext,R.string.report_success);
                        finish();
                    }else
                        Utils.showToast(mContext,obj.getReturn_info());
                }
            });
        }
    }

}
