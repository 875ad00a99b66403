/*
 * Builds and returns styled dialogs from static factory methods; none of them calls show(), so the
 * caller shows the result. Each factory inflates a layout into a CustomDialog with the
 * CustomDialog theme, attaches its handlers, then centres the window and sets its size. Most
 * handlers pass a string to the DialogListener and then dismiss the dialog, so the caller branches
 * on that string. The invite dialog fills its list either from a recent CacheHelper snapshot or
 * from a network request. The two range dialogs keep their picker values in static fields that
 * every range dialog shares.
 */
package com.mc.youyuanhui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mc.youyuanhui.DSApplication;
import com.mc.youyuanhui.R;
import com.mc.youyuanhui.adapter.HdSimpleOnAdapter;
import com.mc.youyuanhui.domain.HdEnroll;
import com.mc.youyuanhui.http.AbstractHttpRequestCallBack;
import com.mc.youyuanhui.http.HttpRequest;
import com.mc.youyuanhui.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CustomDialog extends Dialog {
	/**
	 * Set only by the one-argument constructor; the themed constructor that the factories use
	 * leaves it unset.
	 */
	Context dContext ;
	
	public CustomDialog(Context context) {
		super(context);
		dContext = context;
	}

	/**
	 * Every factory below uses this constructor with R.style.CustomDialog as the theme.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Offers camera or file as the photo source. The listener receives "camera" or "file", and the
	 * dialog closes after the callback returns.
	 */
	public static CustomDialog createPhotoDialog(Context mContext,
			
			final DialogListener photoDialogListener) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_avatar, null);
		dialog.setContentView(view);
		TextView btnCamera = (TextView) view.findViewById(R.id.btn_camera);
		TextView btnFile = (TextView) view.findViewById(R.id.btn_file);
		btnCamera.setOnTouchListener(Utils.TouchDark);
		btnFile.setOnTouchListener(Utils.TouchDark);
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so anything the listener opens appears while
				// this dialog is still showing.
				photoDialogListener.showDialog("camera");
				dialog.dismiss();
			}
		});
		btnFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoDialogListener.showDialog("file");
				dialog.dismiss();
			}
		});

		// The window attributes are changed after setContentView. The width leaves a dialog_margin
		// gap on each side: a 1080 px screen with a 40 px margin gives 1080 - 80 = 1000 px.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow()
				.getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
				.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}
	
	/**
	 * Follows the same pattern as the photo dialog and reports "boy" or "girl".
	 */
	public static CustomDialog createGenderDialog(Context mContext,
			final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gender, null);
		dialog.setContentView(view);
		
		TextView btnBoy = (TextView) view.findViewById(R.id.btn_boy);
		TextView btnGirl = (TextView) view.findViewById(R.id.btn_girl);
		btnBoy.setOnTouchListener(Utils.TouchDark);
		btnGirl.setOnTouchListener(Utils.TouchDark);	
		
		btnBoy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("boy");
				dialog.dismiss();
			}
		});
		
		btnGirl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("girl");
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow()
				.getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
				.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}

	/**
	 * Reports "edit" or "delete" to the listener, then dismisses.
	 */
	public static CustomDialog createEditOrDelDialog(Context mContext,
			final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_edit_del, null);
		dialog.setContentView(view);
		TextView btnEdit = (TextView) view.findViewById(R.id.btn_edit);
		TextView btnDelete = (TextView) view.findViewById(R.id.btn_delete);
		btnEdit.setOnTouchListener(Utils.TouchDark);
		btnDelete.setOnTouchListener(Utils.TouchDark);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("edit");
				dialog.dismiss();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("delete");
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow()
				.getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
				.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}

	/**
	 * Shows the image at imgUrl in a full-screen dialog that takes no listener. Tapping the image
	 * closes it.
	 */
	public static Dialog createBigImageDialog(Context mContext,
			String imgUrl) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_big_image, null);
		dialog.setContentView(view);

		ImageLoader loader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader with a default configuration before loading, and uses
		// the display options held in DSApplication.
		loader.init(ImageLoaderConfiguration.createDefault(mContext));
		ImageView image = (ImageView) view.findViewById(R.id.image);
		loader.displayImage(imgUrl, image, DSApplication.options);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Width and height are both the full screen size from Utils, with no margin taken off.
		dialog.getWindow().getAttributes().width = Utils.SCREENWIDTH;
		dialog.getWindow().getAttributes().height = Utils.SCREENHEIGHT;

		return dialog;

	}

	/**
	 * Each row sends its own fixed code string ("4", "2", "3" or "7") to the listener, and the
	 * caller must match it.
	 */
	public static Dialog createProfileMoreDialog(Context mContext, int relation, 
			final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_profile_more, null);
		dialog.setContentView(view);
		LinearLayout deleteFanWrap = (LinearLayout) view.findViewById(R.id.delete_fan_wrap);
		LinearLayout blackWrap = (LinearLayout) view.findViewById(R.id.black_wrap);
		LinearLayout reportWrap = (LinearLayout) view.findViewById(R.id.report_wrap);
		LinearLayout inviteWrap = (LinearLayout) view.findViewById(R.id.invite_wrap);
		
		deleteFanWrap.setOnTouchListener(Utils.TouchDark);
		blackWrap.setOnTouchListener(Utils.TouchDark);
		reportWrap.setOnTouchListener(Utils.TouchDark);
		inviteWrap.setOnTouchListener(Utils.TouchDark);	
		
		deleteFanWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("4");
				dialog.dismiss();
			}
		});
		
		blackWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("2");
				dialog.dismiss();
			}
		});
		reportWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("3");
				dialog.dismiss();
			}
		});
		inviteWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("7");
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow()
				.getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
				.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}

	public static Dialog createHuodongMoreDialog(Context mContext, int isJoin,
			final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_huodong_more, null);
		dialog.setContentView(view);
		LinearLayout quitWrap = (LinearLayout) view.findViewById(R.id.quit_wrap);
		LinearLayout reportWrap = (LinearLayout) view.findViewById(R.id.report_wrap);
		
		// The quit row is forced visible and reports "8". The report row is hidden just below, so
		// its "3" handler cannot fire while it stays GONE.
		quitWrap.setVisibility(View.VISIBLE);
		quitWrap.setOnTouchListener(Utils.TouchDark);
		reportWrap.setOnTouchListener(Utils.TouchDark);	
		
		reportWrap.setVisibility(View.GONE);
		
		quitWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("8");
				dialog.dismiss();
			}
		});
		reportWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("3");
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow()
		.getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
				.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}

	/**
	 * Lists the user's enrolments so one can be picked. The listener gets the chosen entry's hid
	 * as a string, or "0" from cancel.
	 */
	public static Dialog createHdInviteDialog(Context mContext,
			final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_hd_invite, null);
		dialog.setContentView(view);
		// CacheHelper is initialised with this context before getInstance() is used below.
		CacheHelper.init(mContext);
		ListView listview = (ListView) view.findViewById(R.id.listView);
		final TextView tvNoInvite = (TextView) view.findViewById(R.id.tv_no_invite);
		final List<HdEnroll> mList = new ArrayList<HdEnroll>();
		// The adapter is built on mList itself, so add/addAll followed by notifyDataSetChanged
		// refreshes the list view and keeps its positions in step with mList.
		final HdSimpleOnAdapter adapter = new HdSimpleOnAdapter(mContext, mList);
		
		listview.setAdapter(adapter);
		
		// the cached enroll list is reused for up to an hour
		if ((int)(System.currentTimeMillis() / 1000) - CacheHelper.getInstance().getJoinTime() < 3600) {
			// On the cached path, joinTime and the enroll times are Unix seconds. Only entries
			// whose time_enroll is still in the future are kept: at now = 1000, an entry at 900 is
			// skipped and one at 1200 is shown.
			List<HdEnroll> trans = CacheHelper.getInstance().getEnrollList();
			for (int i = 0; i < trans.size(); i++) {
				if (trans.get(i).getTime_enroll() > (int)(System.currentTimeMillis() / 1000)) {
					mList.add(trans.get(i));
				}
			}
			// An empty filtered result shows the no-invite text in place of list rows.
			if (mList.size() == 0) {
				tvNoInvite.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} else {
			// The progress bar appears only on the network path and is hidden again in onSuccess.
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			
			RequestParams params = new RequestParams();
			HttpRequest.getEnrollList(mContext, params, "https://www.api.example/API/index.php?r=hdEnroll/myListOn", new AbstractHttpRequestCallBack<List<HdEnroll>>(mContext) {

				@Override
				public void onSuccess(List<HdEnroll> data) {
					// Fetched entries are added without the future-time filter. The fetch time and
					// the list are then stored so the next hour of calls can take the cached path.
					mList.addAll(data);
					CacheHelper.getInstance().setJoinTime((int)(System.currentTimeMillis() / 1000));
					CacheHelper.getInstance().setEnrollList(mList);
					progressBar.setVisibility(View.GONE);
					
					if (mList.size() == 0) {
						tvNoInvite.setVisibility(View.VISIBLE);
					}
					
					adapter.notifyDataSetChanged();
				}
			});
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly, which matches the rows because the adapter
				// reads that same list.
				listener.showDialog(mList.get(position).getHid() + "");
				
				dialog.dismiss();
			}
			
		});
		
		TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnTouchListener(Utils.TouchDark);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel reports "0" to the listener and closes the dialog.
				listener.showDialog("0");
				dialog.dismiss();
			}
		});

		// This width subtracts dialog_margin once: 1080 px with a 40 px margin gives 1040 px.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow()
				.getAttributes().width = (int) (Utils.SCREENWIDTH - mContext
				.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}
	
	/**
	 * Only the alipay row is wired. It passes an empty string, so the callback signals only that
	 * the row was chosen.
	 */
	public static CustomDialog createPayDialog(Context mContext,
			final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext,
				R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay, null);
		dialog.setContentView(view);
		RelativeLayout alipayWrap = (RelativeLayout) view.findViewById(R.id.alipay_wrap);
		alipayWrap.setOnTouchListener(Utils.TouchDark);
		alipayWrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showDialog("");
				dialog.dismiss();
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow()
				.getAttributes().width = (int) (Utils.SCREENWIDTH - mContext
				.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}
	
	static int selected_day = 0;
	static int selected_hour = 19;
	static int selected_min = 30;
	public static int ruxue_year = 0;
	public static int xueli = 0;
	/**
	 * These hold the bounds of a range dialog. Both range factories reset them on creation, and
	 * because they are static, the values belong to whichever range dialog was created last.
	 */
	public static int lover_low = 0;
	public static int lover_high = 0;

	
	/**
	 * Picks an age range from 20 to 49. On OK the listener gets "low;high", for example "22;25".
	 */
	public static Dialog createLoverAgeSelectDialog(Context mContext, final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_lover, null);
		dialog.setContentView(view);
		// Picker index i shows age i + 20, so 30 entries cover 20 to 49.
		String[] arrayAge = new String[30];
		for (int i = 20; i < 50; i++) {
			arrayAge[i - 20] = i + "岁";
		}
		
		NumberPicker lowPicker = (NumberPicker)view.findViewById(R.id.low_picker);
		// These defaults match the picker start values below (index 2 is 22, index 5 is 25), so OK
		// works without touching either picker.
		lover_low = 22;
		lover_high = 25;
		lowPicker.setDisplayedValues(arrayAge);
		lowPicker.setMinValue(0);
		lowPicker.setMaxValue(arrayAge.length - 1);
		lowPicker.setValue(2);
		lowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Converts the picker index back to an age with the same 20 offset used for the
				// labels, e.g. index 7 gives 27.
				lover_low = newVal + 20;
			}
			
		});
		
		NumberPicker highpicker = (NumberPicker)view.findViewById(R.id.high_picker);
		highpicker.setDisplayedValues(arrayAge);
		highpicker.setMinValue(0);
		highpicker.setMaxValue(arrayAge.length - 1);
		highpicker.setValue(5);
		highpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				lover_high = newVal + 20;
			}
			
		});
		
		TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);
		btnOk.setOnTouchListener(Utils.TouchDark);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Equal ages are rejected too. The toast explains the required order, nothing is
				// sent, and the dialog stays open.
				if (lover_low >= lover_high) {
					Utils.showToast(mContext, "后面的年龄应该大于前面的年龄");
				} else {
					listener.showDialog(lover_low + ";" + lover_high);
					dialog.dismiss();
				}
				
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().getAttributes().width = (int) (Utils.SCREENWIDTH - mContext.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}
	
	/**
	 * Follows the same flow as the age dialog, with heights from 140 to 209 cm reported as, for
	 * example, "160;165".
	 */
	public static Dialog createLoverHeightSelectDialog(Context mContext, final DialogListener listener) {
		final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_lover, null);
		dialog.setContentView(view);
		// Holds 70 labels, where index i shows i + 140 cm.
		String[] arrayHeight = new String[70];
		for (int i = 140; i < 210; i++) {
			arrayHeight[i - 140] = i + "cm";
		}
		
		NumberPicker lowPicker = (NumberPicker)view.findViewById(R.id.low_picker);
		// Index 20 gives 160 and index 25 gives 165, matching these defaults.
		lover_low = 160;
		lover_high = 165;
		lowPicker.setDisplayedValues(arrayHeight);
		lowPicker.setMinValue(0);
		lowPicker.setMaxValue(arrayHeight.length - 1);
		lowPicker.setValue(20);
		lowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Adds the 140 offset back to the index, e.g. index 30 gives 170.
				lover_low = newVal + 140;
			}
		});
		
		NumberPicker highpicker = (NumberPicker)view.findViewById(R.id.high_picker);
		highpicker.setDisplayedValues(arrayHeight);
		highpicker.setMinValue(0);
		highpicker.setMaxValue(arrayHeight.length - 1);
		highpicker.setValue(25);
		highpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				lover_high = newVal + 140;
			}
			
		});
		
		TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);
		btnOk.setOnTouchListener(Utils.TouchDark);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Rejects low >= high, shows a toast and keeps the dialog open.
				if (lover_low >= lover_high) {
					Utils.showToast(mContext, "后面的身高应该大于前面的身高");
				} else {
					listener.showDialog(lover_low + ";" + lover_high);
					dialog.dismiss();
				}
			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.getWindow().getAttributes().width = (int) (Utils.SCREENWIDTH - mContext.getResources().getDimension(R.dimen.dialog_margin));

		return dialog;

	}
}
