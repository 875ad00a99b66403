/*
 * Lets a user reset their password by phone. A send-code request asks the server for a
 * verification code and starts a countdown of about 100 seconds on the send button. The submit
 * button then posts the phone, new password and code to a password-edit endpoint. The countdown
 * runs on a java.util.Timer whose task runs off the main thread and only posts messages to
 * mHandler; mHandler updates the button text and re-enables the button when seconds reaches zero.
 * The timer is cancelled in onDestroy so no ticks are posted after the screen closes.
 */
package com.mc.youyuanhui.ui.sub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.SimpleReturn;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpAPI;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.ui.LoginActivity;
import com.mc.youyuanhui.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PasswordFindActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneEdit,PwdEdit,verifyEdit;
    Button btnRegister;
    TextView btnSend;
    Context mContext;

    UserInfo loginInfo;
    ProgressDialog progressDialog;



    /**
     * Replaced, not reused, by doSendTimer, because a cancelled Timer cannot schedule new tasks.
     * The first instance has no task until a code is sent.
     */
    Timer timer = new Timer();
    /**
     * Seconds left in the resend countdown. doSendTimer sets it, and mHandler decrements it on the
     * main thread.
     */
    int seconds = 0;

    int invite_code = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_password_find);

        initView();
    }

    private void initView() {
        mContext = this;

        invite_code = getIntent().getIntExtra("invite_code",0);

        progressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getString(R.string.verify_code_getting));

        phoneEdit = (EditText) findViewById(R.id.phone);
        PwdEdit = (EditText) findViewById(R.id.password);
        verifyEdit = (EditText) findViewById(R.id.verify_code);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnSend = (TextView) findViewById(R.id.btn_code_send);
        btnSend.setOnTouchListener(Utils.TouchDark);
        btnSend.setOnClickListener(this);

        btnRegister.setOnTouchListener(Utils.TouchDark);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEdit.getText().toString();
                final String pwdNum = PwdEdit.getText().toString();
                String verifyNum = verifyEdit.getText().toString();

                // The checks run in order and stop at the first failure, so only one toast is
                // shown: phone format via Utils.isMobileNO, then a non-empty password, then a
                // non-empty verification code. Whitespace-only input passes the emptiness checks.
                if (!Utils.isMobileNO(phoneNum))
                    Utils.showToast(mContext, "手机号格式不正确");
                else if (pwdNum.equals(""))
                    Utils.showToast(mContext, "密码不能为空");
                else if (verifyNum.equals(""))
                    Utils.showToast(mContext, "验证码不能为空");
                else {
                    RequestParams params = new RequestParams();
                    params.put("telphone", phoneNum);
                    params.put("password", pwdNum);
                    params.put("code", verifyNum);

                    // On a successful reply the user is sent to the login screen and this activity
                    // finishes, so pressing back does not return here.
                    HttpRequest.objAction(mContext, params, "https://www.appserver.example/API/index.php?r=user/pwdEdit", null, new AbstractHttpRequestCallBack<JSONObject>(mContext) {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            Utils.showToast(mContext, R.string.pwd_edit_success);

                            startActivity(new Intent(mContext, LoginActivity.class));
                            finish();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send-code view is registered with this listener. The phone number must pass the
        // same format check as on submit before any request goes out.
        switch (v.getId()) {
            case R.id.btn_code_send:
                if (Utils.isMobileNO(phoneEdit.getText().toString()))
                    doVerify();
                else
                    Utils.showToast(mContext, "手机号格式不正确");
                break;
        }
    }

    private void doVerify() {
        RequestParams params = new RequestParams();
        params.put("telphone", phoneEdit.getText().toString());
        params.put("type","pwdfind");
        // Both callbacks cancel the dialog, so it stays up until the server answers or the request
        // fails.
        progressDialog.show();

        HttpAPI.getAsyncHttpClient(mContext).post("https://www.appserver.example/API/msgSend/send.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {

                Log.e("danshen", "onFailure=" + content);
                // A connection-error toast is shown only when no response body came back. A
                // failure that carries content is only logged.
                if (content == null)
                    Utils.showToast(mContext, R.string.connect_error);

                progressDialog.cancel();
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                SimpleReturn obj = (SimpleReturn) Utils.readJson2Entity(response, new SimpleReturn());

                // Return code 1000 is treated as success: the countdown starts and the send button
                // stays unclickable until mHandler re-enables it. The server's return_info message
                // is shown whatever the code.
                if (obj.getReturn_code() == 1000) {
                    doSendTimer();
                    btnSend.setClickable(false);
                }
                Utils.showToast(mContext, obj.getReturn_info());
                progressDialog.cancel();
            }
        });
    }

    private void doSendTimer() {
        seconds = 100;
        // Cancelling first stops any countdown still running. Otherwise two tasks would post ticks
        // and the count would fall twice as fast.
        timer.cancel();
        timer = new Timer();

        TimerTask task = new TimerTask() {
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        };
        // The first tick fires at once, then one follows every 1000 ms. The task only posts
        // message 1, because a TimerTask runs on the timer's own thread and views may only be
        // touched on the main thread.
        timer.schedule(task, 0, 1 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops tick messages before the activity goes away.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * change btnSend.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With seconds set to 100, the ticks show 100 down to 1 while decrementing.
                    // The tick that finds 0, about 100 seconds after the start, restores the label
                    // and makes the button clickable again.
                    if (seconds == 0) {
                        btnSend.setClickable(true);
                        btnSend.setText("获取验证码");
                    } else {
                        btnSend.setText(seconds + "秒");
                        seconds--;
                    }
                    break;
            }
        }
    };

}
