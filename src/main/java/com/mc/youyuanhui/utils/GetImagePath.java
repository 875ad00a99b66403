/*
 * Turns an image Uri into a file path. A file-scheme Uri returns its own path; any other is looked
 * up through the content resolver's MediaStore DATA column. The result is null when the query
 * gives no cursor or no rows.
 */
package com.mc.youyuanhui.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由相册返回的Uri得到图片的文件路径
 */
public class GetImagePath {
	private Context mContext;

	public GetImagePath(Context context) {
		mContext = context;
	}

	public String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read, and column 0 is DATA because the projection asked
				// for that column alone.
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
