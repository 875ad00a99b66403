/*
 * Collects free-text feedback and uploads it when the send button is tapped. sendFeedback rejects
 * an empty field with a toast. Otherwise it uploads through HttpRequest.feedBackUpload and closes
 * the screen only when the server reports success.
 */
package com.mc.youyuanhui.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.domain.SimpleReturn;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.ui.BaseActivity;
import com.mc.youyuanhui.utils.Utils;

public class FeedbackActivity extends BaseActivity {
	
	Context mContext;
	
	Button btnBack;
	TextView btnSend;
	EditText etFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initView();
	}
	
	private void initView() {
		mContext = this;
		
		btnSend = (TextView) findViewById(R.id.btn_send);
		btnSend.setOnTouchListener(Utils.TouchDark);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		etFeedback = (EditText) findViewById(R.id.et_feedback);
		
	}
	
	private void sendFeedback() {
		String txFeedback = etFeedback.getText().toString();
		// Only an exactly empty string is rejected; text made only of spaces is still sent to the
		// server.
		if(txFeedback.equals("")){
			Utils.showToast(mContext, R.string.feedback_not_empty);
		}else{
			HttpRequest.feedBackUpload(mContext, txFeedback, new AbstractHttpRequestCallBack<SimpleReturn>(mContext) {

				@Override
				public void onSuccess(SimpleReturn obj) {
					// Only return code 1000 counts as success. Any other code shows the server's
					// return_info text and keeps the screen open so the user can send again.
					if(obj.getReturn_code() == 1000){
						Utils.showToast(mContext, R.string.feedback_success);
						finish();
					}else{
						Utils.showToast(mContext, obj.getReturn_info());
					}
				}
			});
		}
	}

}
