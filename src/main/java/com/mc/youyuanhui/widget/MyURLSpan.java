/*
 * A clickable text span drawn in the link colour with no underline, highlighted with list_line
 * while pressed. A click opens ProfileActivity for the user id held in the span's string.
 */
package com.mc.youyuanhui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mc.youyuanhui.R;
import com.mc.youyuanhui.ui.ProfileActivity;

public class MyURLSpan extends ClickableSpan {
	private String mUrl;
	private int mPressedBackgroundColor;
	private boolean mIsPressed;
	private Context mContext;

	public MyURLSpan(String url,Context cx ) {
		mUrl = url;
		mContext = cx;
		mPressedBackgroundColor = cx.getResources().getColor(R.color.list_line);
	}
		
	public void setPressed(boolean isSelected) {
		mIsPressed = isSelected;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mContext.getResources().getColor(R.color.link ))  ;

		// The background follows mIsPressed at draw time, so setPressed shows only after a redraw.
		ds.bgColor = mIsPressed ? mPressedBackgroundColor : mContext.getResources().getColor(R.color.transparent);
        ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(mContext, ProfileActivity.class);
		// mUrl must hold a decimal integer, or Integer.valueOf throws NumberFormatException. The
		// parsed id travels as the "p_uid" extra.
		intent.putExtra("p_uid", Integer.valueOf(mUrl));
		mContext.startActivity(intent);
	}
}
