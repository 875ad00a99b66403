/*
 * Robolectric tests that drive the logged-in user's profile screens end to end through the
 * inherited AppTestBase helpers: the My tab, the own profile, basic info, partner wishes,
 * self-introduction, photos and avatar, and the field checks a fresh non-member meets. Each test
 * logs in, then starts or follows screens and waits for their asynchronous loads. Edits are
 * checked by starting a new profile screen and reading the values back. Uploads are checked
 * against the bytes the server returns for the photo and avatar URLs. The CacheHelper singleton is
 * the state shared between screens, and the tests read it to know when the server has answered.
 */
package com.mc.youyuanhui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.mc.youyuanhui.ui.FollowListActivity;
import com.mc.youyuanhui.ui.MoneyActivity;
import com.mc.youyuanhui.ui.MyActivity;
import com.mc.youyuanhui.ui.ProfileMyActivity;
import com.mc.youyuanhui.ui.SettingActivity;
import com.mc.youyuanhui.ui.sub.DubaiListActivity;
import com.mc.youyuanhui.ui.sub.FriendInviteActivity;
import com.mc.youyuanhui.ui.sub.InfoBasicActivity;
import com.mc.youyuanhui.ui.sub.InfoDubaiActivity;
import com.mc.youyuanhui.ui.sub.InfoLoverActivity;
import com.mc.youyuanhui.ui.sub.InfoPhotoActivity;
import com.mc.youyuanhui.ui.sub.MyHuodongActivity;
import com.mc.youyuanhui.ui.sub.SelectCityActivity;
import com.mc.youyuanhui.ui.sub.SelectProvinceActivity;
import com.mc.youyuanhui.ui.sub.UserSearchActivity;
import com.mc.youyuanhui.ui.sub.VerifyListActivity;
import com.mc.youyuanhui.utils.Utils;
import com.mc.youyuanhui.widget.CacheHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real pixels, so the Bitmap and PNG calls in pickImage make a real image
 * and avatarWidth can read real bitmap widths.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTestBase {
	/**
	 * Clicks the view, then checks through the inherited started helper that an activity of cls
	 * was launched from the same screen, so one screen can be used for several rows in a row.
	 */
	static void assertOpens(Activity from, int id, Class<?> cls) {
		click(from, id);
		started(from, cls);
	}

	/** Picks the rows of the province and city lists (row 0 is their header). */
	static void pickCity(Activity from, int province, int city) {
		// Peeked, not taken, so next() can still open the province screen; the kept intent is the
		// request the final result has to answer.
		Intent toProvince = shadowOf(from).peekNextStartedActivityForResult().intent;
		SelectProvinceActivity prov = next(from, SelectProvinceActivity.class);
		clickRow(prov, R.id.listView, province);
		Intent toCity = shadowOf(prov).peekNextStartedActivityForResult().intent;
		SelectCityActivity cities = next(prov, SelectCityActivity.class);
		// The city list loads asynchronously, and more than one row means real cities are there
		// beyond the header.
		waitFor(() -> count(cities, R.id.listView) > 1);
		clickRow(cities, R.id.listView, city);
		// Results go innermost first: the province screen gets the city answer before its own
		// result intent is read and handed to the origin screen.
		shadowOf(prov).receiveResult(toCity, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		shadowOf(from).receiveResult(toProvince, Activity.RESULT_OK, shadowOf(prov).getResultIntent());
	}

	/**
	 * Compares against the resource array rather than a literal, so the check follows whatever
	 * text the array holds.
	 */
	static void shows(Activity a, int id, int array, int item) {
		assertEquals(a.getResources().getStringArray(array)[item], text(a, id));
	}

	static ProfileMyActivity profileShowing(String nickname) {
		ProfileMyActivity profile = start(ProfileMyActivity.class);
		// The profile fills in after a load, and the nickname appearing is the sign that the
		// fields are ready.
		waitFor(() -> text(profile, R.id.tv_username).equals(nickname));
		return profile;
	}

	static int dots(Activity profile) {
		// One indicator child per photo page; the seeded profile has 3.
		return ((ViewGroup) profile.findViewById(R.id.layout_viewpager_indicator)).getChildCount();
	}

	/** Grid cells showing a photo, not the upload placeholder. */
	static int photoCells(InfoPhotoActivity a) {
		int n = 0;
		// Only the first 8 cells are checked; a cell whose item has no background holds a photo.
		// For example, the seeded user gives 2, and 3 after one upload.
		for (int i = 0; i < 8; i++)
			n += cell(a, i).getBackground() == null ? 1 : 0;
		return n;
	}

	static View cell(InfoPhotoActivity a, int i) {
		GridView grid = (GridView) a.findViewById(R.id.photo_gridview);
		// Asks the adapter for a fresh view (no convertView), so this works without the grid being
		// laid out; the result is the inner item, whose background and click the tests use.
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.item);
	}

	/** The width of the picture the avatar shows (the seeded one is 48 px wide), 0 while none. */
	static int avatarWidth(InfoPhotoActivity a) {
		Drawable d = ((ImageView) a.findViewById(R.id.iv_avatar)).getDrawable();
		// Returns 0 for a missing or non-bitmap drawable. The seeded avatar reads 48 and the
		// picked 6×6 PNG reads 6.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** Taps the trigger, chooses 相册; the gallery writes a small PNG where asked. */
	static byte[] pickImage(Activity a, View trigger) throws IOException {
		// The result goes back to the same screen that asked.
		return pickImage(a, trigger, () -> a);
	}

	/** The same; the gallery answers the screen that back gives (Android may make a new one meanwhile). */
	static byte[] pickImage(Activity a, View trigger, Supplier<Activity> back) throws IOException {
		// The trigger opens a chooser dialog, and its btn_file button starts the gallery intent,
		// which getNextStartedActivity then consumes.
		trigger.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_file).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		Bitmap bitmap = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFF8800);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The screen asks for the picture to be written to the EXTRA_OUTPUT path. The result
		// intent is empty, so the screen has to read the file from that path.
		Files.write(new File(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png.toByteArray());
		// Passing the gallery request intent matches the answer to the pending request on
		// whichever instance back supplies.
		shadowOf(back.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		// The bytes are returned so callers can compare them with what the server later serves.
		return png.toByteArray();
	}

	@Test
	public void myTabShowsTheUserAndOpensEachRow() {
		// This phone number logs in as uid 10001, the user whose data the assertions below expect.
		loginAs("13800000001");
		MyActivity my = myTab();
		assertEquals("林晓", text(my, R.id.my_username));
		assertEquals("用户ID：10001", text(my, R.id.tv_id));
		// Hidden for this member; a fresh user sees it, as checked in
		// profileEditsCheckTheirFields.
		assertEquals(View.GONE, my.findViewById(R.id.apply_wrap).getVisibility());
		assertOpens(my, R.id.profile_wrap, ProfileMyActivity.class);
		assertOpens(my, R.id.verify_wrap, VerifyListActivity.class);
		assertOpens(my, R.id.enroll_wrap, MyHuodongActivity.class);
		assertOpens(my, R.id.money_wrap, MoneyActivity.class);
		assertOpens(my, R.id.follow_wrap, FollowListActivity.class);
		assertOpens(my, R.id.search_wrap, UserSearchActivity.class);
		assertOpens(my, R.id.invite_wrap, FriendInviteActivity.class);
		assertOpens(my, R.id.setting_wrap, SettingActivity.class);
	}

	@Test
	public void ownProfileShowsFieldsAndPhotos() {
		loginAs("13800000001");
		MyActivity my = myTab();
		click(my, R.id.profile_wrap);
		ProfileMyActivity profile = next(my, ProfileMyActivity.class);
		waitFor(() -> text(profile, R.id.tv_username).equals("林晓"));
		assertEquals("1992年5月18日", text(profile, R.id.tv_birth));
		shows(profile, R.id.tv_figure, R.array.array_figure, 1);
		assertEquals("洛阳", text(profile, R.id.tv_home));
		assertEquals("25~35岁", text(profile, R.id.tv_lover_age));
		shows(profile, R.id.tv_lover_salary, R.array.array_lover_salary, 2);
		// Three dots for the seeded photos; after an upload there are 4.
		assertEquals(3, dots(profile));
	}

	@Test
	public void basicInfoEditsShowOnTheProfile() {
		loginAs("13800000001");
		ProfileMyActivity profile = profileShowing("林晓");
		click(profile, R.id.edit_basic_wrap);
		InfoBasicActivity basic = next(profile, InfoBasicActivity.class);
		assertEquals("林晓", text(basic, R.id.tv_nickname));
		assertEquals(View.GONE, basic.findViewById(R.id.arrow_nickname).getVisibility());
		click(basic, R.id.birth_wrap);
		assertEquals("生日不能修改", toast());
		// Height row 30 reads back as 170cm after saving.
		choose(basic, R.id.height_wrap, 30);
		// Each row holds the wrap to tap, the text view to check, its string array and the index
		// picked; the same rows drive both the choosing and the reading back.
		int[][] picks = { { R.id.figure_wrap, R.id.tv_figure, R.array.array_figure, 0 },
				{ R.id.marriage_wrap, R.id.tv_marriage, R.array.array_marriage, 1 },
				{ R.id.housing_wrap, R.id.tv_housing, R.array.array_housing, 2 },
				{ R.id.salary_wrap, R.id.tv_salary, R.array.array_salary, 5 },
				{ R.id.ethnic_wrap, R.id.tv_ethnic, R.array.array_ethnic, 2 },
				{ R.id.marry_time_wrap, R.id.tv_marry_time, R.array.array_marry_time, 0 } };
		for (int[] pick : picks)
			choose(basic, pick[0], pick[3]);
		click(basic, R.id.home_wrap);
		// Row 11 is a province and row 1 is its first city (row 0 is the header), which comes out
		// as 杭州.
		pickCity(basic, 11, 1);
		assertEquals("杭州", text(basic, R.id.tv_home));
		click(basic, R.id.btn_save);
		// Saving is asynchronous, and the screen finishes only after the server answers, so the
		// toast is read after that.
		waitFor(basic::isFinishing);
		assertEquals("资料修改成功", toast());
		// A new profile screen is started so the values come from a fresh load rather than from
		// the old screen.
		ProfileMyActivity again = profileShowing("林晓");
		assertEquals("170cm", text(again, R.id.tv_height));
		assertEquals("杭州", text(again, R.id.tv_home));
		for (int[] pick : picks)
			shows(again, pick[1], pick[2], pick[3]);
	}

	@Test
	public void partnerWishesAreSaved() {
		loginAs("13800000001");
		ProfileMyActivity profile = profileShowing("林晓");
		click(profile, R.id.edit_lover_wrap);
		InfoLoverActivity lover = next(profile, InfoLoverActivity.class);
		click(lover, R.id.age_wrap);
		// Confirming the range dialog without moving it keeps its defaults, which read back as
		// 22~25岁 and 160~165厘米.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		click(lover, R.id.height_wrap);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		click(lover, R.id.reside_wrap);
		pickCity(lover, 1, 3);
		choose(lover, R.id.salary_wrap, 4);
		choose(lover, R.id.housing_wrap, 0);
		choose(lover, R.id.marriage_wrap, 2);
		click(lover, R.id.btn_save);
		waitFor(lover::isFinishing);
		ProfileMyActivity again = profileShowing("林晓");
		assertEquals("22~25岁", text(again, R.id.tv_lover_age));
		assertEquals("160~165厘米", text(again, R.id.tv_lover_height));
		assertEquals("朝阳区", text(again, R.id.tv_lover_reside));
		shows(again, R.id.tv_lover_salary, R.array.array_lover_salary, 4);
		shows(again, R.id.tv_lover_housing, R.array.array_lover_housing, 0);
		shows(again, R.id.tv_lover_marriage, R.array.array_lover_marriage, 2);
	}

	@Test
	public void selfIntroIsSavedAndSamplesAreShown() {
		loginAs("13800000001");
		ProfileMyActivity profile = profileShowing("林晓");
		click(profile, R.id.edit_dubai_wrap);
		InfoDubaiActivity dubai = next(profile, InfoDubaiActivity.class);
		click(dubai, R.id.btn_dubai_more);
		DubaiListActivity samples = next(dubai, DubaiListActivity.class);
		waitFor(() -> count(samples, R.id.listview) == 6);
		assertTrue(rowText(samples, R.id.listview, 1, R.id.tv_content).startsWith("我是一个简单的人"));
		String intro = "我喜欢旅行、读书和做饭，周末常去郊外爬山或者骑行。希望遇到一个真诚善良、有责任心的你，一起分享生活中的点点滴滴，慢慢变老。";
		type(dubai, R.id.et_dubai, intro);
		// The counter shows the number of characters followed by 字; the text needs to pass the
		// 50-character minimum checked at the end of this file.
		assertEquals(intro.length() + "字", text(dubai, R.id.tv_dubai_num));
		click(dubai, R.id.btn_save);
		waitFor(dubai::isFinishing);
		assertEquals(intro, text(profileShowing("林晓"), R.id.tv_dubai));
	}

	@Test
	public void photosAndAvatarGoUpComeBackAndAreDeleted() throws IOException {
		loginAs("13800000001");
		ProfileMyActivity profile = profileShowing("林晓");
		click(profile, R.id.edit_photo_wrap);
		InfoPhotoActivity photos = next(profile, InfoPhotoActivity.class);
		// Two seeded photos fill cells 0 and 1, so cell 2 is the upload placeholder.
		waitFor(() -> photoCells(photos) == 2);
		byte[] png = pickImage(photos, cell(photos, 2));
		waitFor(() -> photoCells(photos) == 3);
		assertEquals("上传成功", toast());
		// Pulling the scroll view reloads the photo list into CacheHelper; the new photo becomes
		// entry 2.
		pull(photos.findViewById(R.id.scroll_wrap));
		waitFor(() -> CacheHelper.getInstance().getUserPhoto().size() == 3);
		String name = CacheHelper.getInstance().getUserPhoto().get(2).getImg_name();
		// The server serves back exactly the uploaded PNG under the new name for uid 10001.
		assertArrayEquals(png, http(Utils.getPhotoUri(name, 10001, 1)));
		pull(profile.findViewById(R.id.scroll_wrap));
		waitFor(() -> dots(profile) == 4);
		// The pager adapter reports two more pages than there are dots: 6 for 4 photos.
		assertEquals(6, ((ViewPager) profile.findViewById(R.id.cycle_viewpager)).getAdapter().getCount());

		// Waiting for the seeded 48 px avatar first means the later change to 6 px can only come
		// from the new upload.
		waitFor(() -> avatarWidth(photos) == 48);
		byte[] avatar = pickImage(photos, photos.findViewById(R.id.iv_avatar));
		waitFor(() -> CacheHelper.getInstance().getUserVerify().getIs_avatar() == 1);
		assertArrayEquals(avatar, http(Utils.getAvatarUrl(10001)));
		// the image loader's caches held the old picture under the same URL
		waitFor(() -> avatarWidth(photos) == 6);

		// Clicking a photo cell asks for confirmation before deleting, so confirm() is needed
		// before the count drops back to 2.
		cell(photos, 2).performClick();
		confirm();
		waitFor(() -> photoCells(photos) == 2);
	}

	@Test
	public void avatarWhoseSavingFailsLetsGoAndOnePickedAcrossRecreationGoesUp() throws Exception {
		loginAs("13800000001");
		// The controller is kept so the same screen can be recreated during the second pick.
		ActivityController<InfoPhotoActivity> c = Robolectric.buildActivity(InfoPhotoActivity.class).setup();
		byte[] avatar = pickImage(c.get(), c.get().findViewById(R.id.iv_avatar));
		// The dialog shown right after picking is the upload progress dialog, and its closing
		// marks the end of the failed attempt.
		Dialog progress = ShadowDialog.getLatestDialog();
		// the picture is stored, then the network fails before the profile is told
		while (!Arrays.equals(avatar, http(Utils.getAvatarUrl(10001))))
			Thread.sleep(20);
		// The proxy port is saved before networkDown and restored once the progress dialog has
		// closed, so the second upload reaches the server again.
		String port = System.getProperty("http.proxyPort");
		networkDown();
		waitFor(() -> !progress.isShowing());
		System.setProperty("http.proxyPort", port);
		// The screen is recreated while the gallery is open, so the trigger and request come from
		// the old instance and the answer reaches the new one.
		pickImage(c.get(), c.get().findViewById(R.id.iv_avatar), () -> c.recreate().get());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// An is_avatar of 1 shows that the second upload was registered.
		assertEquals(1, CacheHelper.getInstance().getUserVerify().getIs_avatar());
	}

	@Test
	public void profileEditsCheckTheirFields() throws IOException {
		// A fresh user is not yet a member: the profile row shows an alert and starts nothing.
		freshUser();
		MyActivity my = myTab();
		assertEquals(View.VISIBLE, my.findViewById(R.id.apply_wrap).getVisibility());
		click(my, R.id.profile_wrap);
		assertEquals("您目前还不是优缘会的正式会员，暂不能进行此操作~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(my).getNextStartedActivity());

		// The edit screens are started directly to reach their own field checks past that gate.
		InfoBasicActivity basic = start(InfoBasicActivity.class);
		assertEquals(View.VISIBLE, basic.findViewById(R.id.arrow_nickname).getVisibility());
		click(basic, R.id.nickname_wrap);
		// Confirming the nickname dialog with nothing typed is refused with a toast.
		confirm();
		assertEquals("不能为空哦~", toast());
		click(basic, R.id.btn_save);
		assertEquals("昵称还没有填写", toast());

		InfoLoverActivity lover = start(InfoLoverActivity.class);
		click(lover, R.id.btn_save);
		assertEquals("请您填写完整", toast());

		InfoDubaiActivity dubai = start(InfoDubaiActivity.class);
		type(dubai, R.id.et_dubai, "我喜欢旅行。");
		click(dubai, R.id.btn_save);
		assertEquals("这段话对于展示一个真实更好的你是非常重要哦~ 要至少50字的", toast());
	}
}
