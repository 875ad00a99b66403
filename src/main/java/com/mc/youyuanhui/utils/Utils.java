/*
 * Static helpers shared across screens: a touch listener that darkens a pressed view, toast and
 * alert shortcuts, and phone-number validation. It also maps JSON with Gson, taking a prototype
 * object to name the target class, and formats timestamps given in seconds. Image URLs on the
 * image host are built through one bucketed path scheme in getUserFileUrl. SCREENWIDTH and
 * SCREENHEIGHT are static state that other code writes and reads.
 */
package com.mc.youyuanhui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 工具类
 */
public class Utils {
	// 屏幕宽高，由首屏写入
	public static int SCREENWIDTH;
	public static int SCREENHEIGHT;

	// 图片服务器地址，路径与又拍云的保存路径一致
	private static final String IMG_HOST = "http://img.app.example";

	/**
	 * 按下时变暗，松开后恢复
	 */
	public static View.OnTouchListener TouchDark = new View.OnTouchListener() {
		// Returns false so the touch is not consumed and the view's click listener still fires. An
		// ImageView with a drawable is darkened through that drawable, any other view through its
		// background, and a view with neither is left alone.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable d = v.getBackground();
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
				d = ((ImageView) v).getDrawable();
			}
			if (d != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// MULTIPLY with gray scales every color channel down, darkening the drawable
					// without replacing its colors.
					d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Cancel is handled too, so a press that is dragged away and cancelled still
					// restores the drawable.
					d.clearColorFilter();
				}
			}
			return false;
		}
	};

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Context context, int resId) {
		showDialog(context, context.getString(resId));
	}

	public static void showDialog(Context context, String msg) {
		// A null listener on the positive button just dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits, beginning with 1 and a second digit from 3 to 9, so seven
		// digits or a leading 12 fail; a null argument throws NullPointerException.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * json转为与prototype同类的对象，空串返回null
	 */
	public static Object readJson2Entity(String json, Object prototype) {
		if (json == null || json.equals("")) {
			return null;
		}
		// The prototype only supplies the target class; its field values are not used, and the
		// caller casts the result.
		return new Gson().fromJson(json, prototype.getClass());
	}

	/**
	 * json数组转为与prototype同类的对象列表，空串返回空列表
	 */
	public static <T> List<T> readJson2EntityList(String json, T prototype) {
		if (json == null || json.equals("")) {
			return new ArrayList<T>();
		}
		// getParameterized builds List of the prototype's class at runtime, so Gson creates
		// elements of that class instead of generic maps.
		return new Gson().fromJson(json, TypeToken.getParameterized(List.class, prototype.getClass()).getType());
	}

	private static String format(String pattern, int time) {
		// time is in seconds; multiplying by the long 1000L keeps the product from overflowing
		// int, and the result uses the device's default time zone.
		return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
	}

	public static String transTime(int time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String transTimeNormal(int time) {
		return format("yyyy年M月d日 HH:mm", time);
	}

	public static String transDate(int time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 今天，与CacheHelper.setRecDate的格式一致
	 */
	public static String getNowDate() {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, hence the +1; month and day are not zero-padded.
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/**
	 * 用户文件地址：/目录/uid/100000/uid/1000/文件名
	 */
	public static String getUserFileUrl(String folder, int uid, String name) {
		// Two bucket levels come from integer division: uid 1234567 gives /1234567/100000 = 12 and
		// /1234567/1000 = 1234, while uid 999 lands under /0/0/.
		return IMG_HOST + "/" + folder + "/" + uid / 100000 + "/" + uid / 1000 + "/" + name;
	}

	public static String getAvatarUrl(int uid) {
		return getUserFileUrl("avatar", uid, "avatar_" + uid + ".jpg");
	}

	/**
	 * size为2时取小图
	 */
	public static String getPhotoUri(String img, int uid, int size) {
		// Any size other than 2 gives the full image URL without the !small suffix.
		return getUserFileUrl("photo", uid, img) + (size == 2 ? "!small" : "");
	}

	public static String getIdCardUrl(int uid, String img) {
		return getUserFileUrl("idcard", uid, img);
	}

	public static String getHuodongUrl(int hid) {
		return IMG_HOST + "/huodong/" + hid + ".jpg";
	}

	public static String getHuodongThumbUrl(int hid) {
		return getHuodongUrl(hid) + "!small";
	}

	public static String getHdPicUrl(int tid, String img) {
		return IMG_HOST + "/hdpic/" + tid + "/" + img;
	}

	public static String getPageUrl(int areaId, String img) {
		return IMG_HOST + "/page/" + areaId + "/" + img;
	}

	public static void deleteFile(String path) {
		// The boolean that delete returns is not checked, so a missing file passes silently.
		new File(path).delete();
	}

	/**
	 * 消息摘要：文本消息的内容（聊天只收发文本消息）
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		return ((TextMessageBody) message.getBody()).getMessage();
	}
}
