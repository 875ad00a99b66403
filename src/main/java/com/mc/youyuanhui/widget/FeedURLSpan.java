/*
 * A clickable text span drawn in the link colour with no underline. Its background takes the
 * list_line colour while marked pressed and is transparent otherwise.
 */
package com.mc.youyuanhui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mc.youyuanhui.R;

public class FeedURLSpan extends ClickableSpan {
	private String mUrl;
	private int mPressedBackgroundColor;
	private boolean mIsPressed;
	private Context mContext;

	public FeedURLSpan(String url,Context cx ) {
		mUrl = url;
		mContext = cx;
		// The pressed colour is read once here, while the link and transparent colours are looked
		// up on every draw.
		mPressedBackgroundColor = cx.getResources().getColor(R.color.list_line);
	}
		
	public void setPressed(boolean isSelected) {
		mIsPressed = isSelected;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mContext.getResources().getColor(R.color.link ))  ;

		// bgColor follows mIsPressed at draw time, so a setPressed change shows only after the
		// text is redrawn.
		ds.bgColor = mIsPressed ? mPressedBackgroundColor : mContext.getResources().getColor(R.color.transparent);
        ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
	
	}
}
