/*
 * Drives the app's verification and membership-application screens under Robolectric, logged in as
 * test accounts in different states. A handful of private helpers carry the user actions that
 * recur across tests: picking a picture from the photo dialog, adding a grid photo and waiting for
 * its upload, submitting and checking the success toast, pulling the checklist to reload, and
 * choosing Alipay on the fee screen. Each test logs in first and then walks one flow from screen
 * to screen, asserting status labels, prefilled fields and toasts. The tests that pay switch the
 * payment answer to paid, and the @After method always switches it back to unpaid.
 */
package com.mc.youyuanhui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.mc.youyuanhui.domain.UserVerify;
import com.mc.youyuanhui.ui.ApplyOnlineActivity;
import com.mc.youyuanhui.ui.FollowListActivity;
import com.mc.youyuanhui.ui.MyActivity;
import com.mc.youyuanhui.ui.sub.ApplyDesActivity;
import com.mc.youyuanhui.ui.sub.ApplyStoreActivity;
import com.mc.youyuanhui.ui.sub.ApplySuccessActivity;
import com.mc.youyuanhui.ui.sub.MemberFeeActivity;
import com.mc.youyuanhui.ui.sub.VerifyCarActivity;
import com.mc.youyuanhui.ui.sub.VerifyHouseActivity;
import com.mc.youyuanhui.ui.sub.VerifyIdcardActivity;
import com.mc.youyuanhui.ui.sub.VerifyListActivity;
import com.mc.youyuanhui.ui.sub.VerifyPromiseActivity;
import com.mc.youyuanhui.ui.sub.VerifyQualifiedActivity;
import com.mc.youyuanhui.ui.sub.VerifyWorkActivity;
import com.mc.youyuanhui.ui.sub.VerifyXueliActivity;
import com.mc.youyuanhui.widget.CacheHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyJobsTest extends AppTestBase {

	@After
	public void answerUnpaidAgain() {
		// Resets the payment answer to unpaid so that a test which set it to paid cannot make a
		// later test's payment succeed.
		PayTask.setPaidForTest(false);
	}

	/** Logs in and taps the 我的 tab. */
	private MyActivity myTab(String phone) {
		loginAs(phone);
		return myTab();
	}

	/** In the photo dialog that shows, the user takes 相册 and picks a picture (or none). */
	private static void pickPicture(Activity a, boolean picture) throws IOException {
		// Taps the album button of the photo dialog the caller has just opened; it fails if no
		// dialog is showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_file).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The album choice must launch a GET_CONTENT picker; asserting this also proves the
		// started intent is the picker and not some other activity.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 60×40 PNG is written to the app cache so that the screen has a decodable file
		// behind the returned Uri.
		File f = new File(a.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With picture false the result is still RESULT_OK but carries no data Uri, which is the
		// case formsAndApplyRefuseWhatIsMissing expects to fail with a toast.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picture ? new Intent().setData(Uri.fromFile(f)) : new Intent());
	}

	/** Taps the add cell of the photo grid, picks a picture and waits for its upload. */
	private static void addPhoto(Activity a) throws IOException {
		// The last cell of the grid is the add cell, so the upload is done once the grid has one
		// more cell. For example, with only the add cell, n is 1, row 0 is tapped and the wait
		// ends at 2 cells.
		int n = count(a, R.id.verify_gridview);
		row(a, R.id.verify_gridview, n - 1).findViewById(R.id.item).performClick();
		pickPicture(a, true);
		waitFor(() -> count(a, R.id.verify_gridview) == n + 1);
	}

	private static void submit(Activity a) {
		click(a, R.id.btn_apply);
		// The screen finishes only after the server accepts the data, so the toast is read after
		// that point and not straight after the tap.
		waitFor(a::isFinishing);
		assertEquals("提交成功", toast());
	}

	/** The user pulls the checklist down: it reloads the verification states. */
	private static ApplyOnlineActivity refreshed(ApplyOnlineActivity online) {
		// The pull on the scroll wrapper triggers the reload. The wait then only checks that the
		// cached verification is non-null.
		pull(online.findViewById(R.id.scroll_wrap));
		waitFor(() -> CacheHelper.getInstance().getUserVerify() != null);
		return online;
	}

	private static void pay(MemberFeeActivity fee) {
		click(fee, R.id.btn_pay);
		// The pay button opens a chooser dialog, and the Alipay row in it starts the payment.
		ShadowDialog.getLatestDialog().findViewById(R.id.alipay_wrap).performClick();
	}

	@Test
	public void verifyListShowsStatesAndOpensEachScreenReadOnly() {
		MyActivity my = myTab("13800000001");
		// The verification states come in asynchronously, so the test waits for the cache to be
		// filled before opening the list that shows them.
		waitFor(() -> CacheHelper.getInstance().getUserVerify() != null);
		click(my, R.id.verify_wrap);
		VerifyListActivity list = next(my, VerifyListActivity.class);
		assertEquals("(审核中)", text(list, R.id.st_xueli));
		assertEquals("(审核中)", text(list, R.id.st_house));
		assertEquals("(未认证)", text(list, R.id.st_car));
		click(list, R.id.work_wrap);
		VerifyWorkActivity work = next(list, VerifyWorkActivity.class);
		assertEquals("郑州云帆科技有限公司", text(work, R.id.tv_con_company));
		click(list, R.id.car_wrap);
		assertEquals(View.VISIBLE, next(list, VerifyCarActivity.class).findViewById(R.id.fill_wrap).getVisibility());
		click(list, R.id.xueli_wrap);
		VerifyXueliActivity xueli = next(list, VerifyXueliActivity.class);
		assertEquals("正在审核中", text(xueli, R.id.txt_check));
		assertEquals("本科", text(xueli, R.id.tv_con_xueli));
		assertEquals("郑州大学", text(xueli, R.id.tv_con_school));
		assertEquals("更新", text(xueli, R.id.btn_apply));
		// Tapping 更新 on a screen under review opens a second, editable instance of the same
		// screen, prefilled from the stored data. Its grid has 2 cells: the stored picture plus
		// the add cell.
		click(xueli, R.id.btn_apply);
		VerifyXueliActivity edit = next(xueli, VerifyXueliActivity.class);
		assertEquals("郑州大学", text(edit, R.id.et_school));
		assertEquals(2, count(edit, R.id.verify_gridview));
	}

	@Test
	public void educationWorkCarAndHouseGoUnderReview() throws IOException {
		loginAs("13800000004");
		VerifyListActivity list = start(VerifyListActivity.class);
		assertEquals("(未认证)", text(list, R.id.st_xueli));
		click(list, R.id.xueli_wrap);
		VerifyXueliActivity xueli = next(list, VerifyXueliActivity.class);
		choose(xueli, R.id.xueli_wrap, 3);
		choose(xueli, R.id.zhuanye_wrap, 2);
		type(xueli, R.id.et_school, "郑州轻工业大学");
		addPhoto(xueli);
		submit(xueli);
		click(list, R.id.work_wrap);
		VerifyWorkActivity work = next(list, VerifyWorkActivity.class);
		choose(work, R.id.hangye_wrap, 7);
		choose(work, R.id.type_wrap, 1);
		type(work, R.id.et_company, "豫商贸易有限公司");
		type(work, R.id.et_job, "销售经理");
		addPhoto(work);
		submit(work);
		click(list, R.id.car_wrap);
		VerifyCarActivity car = next(list, VerifyCarActivity.class);
		choose(car, R.id.car_num_wrap, 1);
		type(car, R.id.et_brand, "丰田");
		addPhoto(car);
		submit(car);
		click(list, R.id.house_wrap);
		VerifyHouseActivity house = next(list, VerifyHouseActivity.class);
		type(house, R.id.et_city, "郑州");
		addPhoto(house);
		addPhoto(house);
		submit(house);
		// Resuming the list makes it re-read the states. All four labels should then show under
		// review because each submission set its section's status.
		resume(list);
		for (int id : new int[] { R.id.st_xueli, R.id.st_work, R.id.st_car, R.id.st_house })
			assertEquals("(审核中)", text(list, id));
		click(list, R.id.car_wrap);
		VerifyCarActivity shown = next(list, VerifyCarActivity.class);
		// The car screen shows the count chosen at index 1 of the picker as "2辆".
		assertEquals("2辆", text(shown, R.id.tv_con_num));
		assertEquals("丰田", text(shown, R.id.tv_con_brand));
	}

	@Test
	public void idCardIsUploadedAndSubmitted() throws IOException {
		loginAs("13800000004");
		ApplyOnlineActivity online = start(ApplyOnlineActivity.class);
		assertEquals("(未提交)", text(online, R.id.st_idcard));
		click(online, R.id.idcard_wrap);
		VerifyIdcardActivity id = next(online, VerifyIdcardActivity.class);
		type(id, R.id.et_realname, "赵磊");
		// The ID number is 18 characters long and ends in X; the validation loop in
		// formsAndApplyRefuseWhatIsMissing shows that a 16-digit number is refused.
		type(id, R.id.et_idno, "41010219910321003X");
		click(id, R.id.iv_card);
		pickPicture(id, true);
		submit(id);
		resume(online);
		assertEquals("(已提交)", text(online, R.id.st_idcard));
		click(online, R.id.idcard_wrap);
		VerifyIdcardActivity again = next(online, VerifyIdcardActivity.class);
		assertEquals("41010219910321003X", text(again, R.id.et_idno));
		// Resubmitting the prefilled screen must succeed without picking a photo again, so the
		// stored card photo counts as present.
		submit(again);
	}

	@Test
	public void idCardPhotoTakenWhileTheScreenIsRecreatedIsKept() throws IOException {
		loginAs("13800000004");
		// An ActivityController is used instead of start so that the same screen can be recreated
		// in the middle of the camera round trip.
		ActivityController<VerifyIdcardActivity> c = Robolectric.buildActivity(VerifyIdcardActivity.class).setup();
		click(c.get(), R.id.iv_card);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		// The camera intent names its output Uri. The test writes the PNG to that path itself,
		// standing in for the camera app.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result arrives at the recreated instance with null data. The screen can therefore
		// find the photo only by the output path it chose before recreation, and submit succeeds
		// only if it kept that path.
		VerifyIdcardActivity id = c.recreate().get();
		shadowOf(id).receiveResult(camera, Activity.RESULT_OK, null);
		type(id, R.id.et_realname, "赵磊");
		type(id, R.id.et_idno, "41010219910321003X");
		submit(id);
	}

	@Test
	public void carAndHouseScreensShowTheCountsTheySend() throws IOException {
		loginAs("13800000004");
		UserVerify v = new UserVerify();
		v.setCar_status(2); // counts are kept apart from statuses: an examined car with none on record
		v.setHouse_num(3); // a refused house verification (status 0) that had 3
		// The verification is put straight into the cache, without a server round trip, so the
		// screens read these hand-set counts.
		CacheHelper.getInstance().setUserVerify(v);
		assertEquals("0辆", text(start(VerifyCarActivity.class, new Intent().putExtra("status", 2)), R.id.tv_con_num));
		VerifyHouseActivity house = start(VerifyHouseActivity.class);
		type(house, R.id.et_city, "郑州");
		addPhoto(house);
		String shown = text(house, R.id.tv_num);
		submit(house);
		// The house count the screen displayed before submitting must equal the count stored after
		// the submit. For example, "3套" on screen requires getHouse_num() to be 3.
		assertEquals(shown, CacheHelper.getInstance().getUserVerify().getHouse_num() + "套");
	}

	@Test
	public void qualificationIsChosenAndSubmitted() throws IOException {
		loginAs("13800000004");
		ApplyOnlineActivity online = refreshed(start(ApplyOnlineActivity.class));
		click(online, R.id.qualified_wrap);
		VerifyQualifiedActivity q = next(online, VerifyQualifiedActivity.class);
		clickRow(q, R.id.listView, 3);
		type(q, R.id.et_description, "经营一家贸易公司");
		addPhoto(q);
		submit(q);
		resume(online);
		assertEquals("(已提交)", text(online, R.id.st_qualified));
		click(online, R.id.qualified_wrap);
		VerifyQualifiedActivity again = next(online, VerifyQualifiedActivity.class);
		assertTrue(((RadioButton) row(again, R.id.listView, 3).findViewById(R.id.rb_check)).isChecked());
		assertEquals("经营一家贸易公司", text(again, R.id.et_description));
	}

	@Test
	public void promiseIsMadeOnceAndItsButtonHides() {
		loginAs("13800000004");
		ApplyOnlineActivity online = start(ApplyOnlineActivity.class);
		click(online, R.id.promise_wrap);
		submit(next(online, VerifyPromiseActivity.class));
		resume(online);
		assertEquals("(已提交)", text(online, R.id.st_promise));
		click(online, R.id.promise_wrap);
		// Once the promise has been submitted, reopening the screen hides its submit button, so it
		// cannot be sent twice.
		assertEquals(View.GONE, next(online, VerifyPromiseActivity.class).findViewById(R.id.btn_apply).getVisibility());
	}

	@Test
	public void membershipIntroShowsCityMembersAndStores() {
		loginAs("13800000004");
		ApplyDesActivity des = start(ApplyDesActivity.class);
		waitFor(() -> des.findViewById(R.id.user_count_wrap).getVisibility() == View.VISIBLE);
		// The expected text embeds today's date in the screen's format, so the assertion is built
		// at run time.
		assertEquals("截止" + new SimpleDateFormat("yyyy年M月d日").format(new Date()) + ",优缘会郑州会员数量 3 人",
				text(des, R.id.tv_user_count));
		click(des, R.id.btn_store);
		ApplyStoreActivity store = next(des, ApplyStoreActivity.class);
		// The store list loads asynchronously and is expected to hold 3 rows; row 1 is the second
		// store.
		waitFor(() -> count(store, R.id.listview) == 3);
		assertEquals("优缘会郑东新区店", rowText(store, R.id.listview, 1, R.id.tv_name));
		assertEquals("电话：0371-66880010", rowText(store, R.id.listview, 1, R.id.tv_tel));
	}

	@Test
	public void applyOnlineWithPaidFeeGoesUnderReview() {
		loginAs("13800000006");
		ApplyDesActivity des = start(ApplyDesActivity.class);
		click(des, R.id.btn_online);
		ApplyOnlineActivity online = next(des, ApplyOnlineActivity.class);
		// Before the pull reload the screen shows unsubmitted for every section; the reload brings
		// in the account's actual states.
		assertEquals("(未提交)", text(online, R.id.st_xueli));
		refreshed(online);
		assertEquals("(已提交)", text(online, R.id.st_photo));
		assertEquals("(已提交)", text(online, R.id.st_xueli));
		assertEquals("(未支付)", text(online, R.id.st_fee));
		// Makes the payment succeed for this test only; the @After method undoes it.
		PayTask.setPaidForTest(true);
		click(online, R.id.fee_wrap);
		MemberFeeActivity fee = next(online, MemberFeeActivity.class);
		pay(fee);
		waitFor(() -> text(fee, R.id.tv_fee_status).equals("已支付"));
		assertEquals("支付成功", toast());
		resume(online);
		assertEquals("(已支付)", text(online, R.id.st_fee));
		click(online, R.id.btn_submit);
		waitFor(online::isFinishing);
		// Robolectric does not pass a finished activity's result back to its caller. The test
		// therefore hands the online screen's result code and intent to des, which then opens the
		// success screen.
		shadowOf(des).receiveResult(online.getIntent(), shadowOf(online).getResultCode(), shadowOf(online).getResultIntent());
		next(des, ApplySuccessActivity.class);
		assertEquals("资料正在审核中", text(start(ApplyOnlineActivity.class), R.id.btn_submit));
		// Logging in again reads the member status the apply step stored: 2, the value that goes
		// with the under-review button text asserted above.
		assertEquals(2, loginAs("13800000006").getMember_status());
	}

	@Test
	public void memberFeeStaysUnpaidAndApplyStaysBlocked() {
		loginAs("13800000006");
		ApplyOnlineActivity online = refreshed(start(ApplyOnlineActivity.class));
		click(online, R.id.fee_wrap);
		MemberFeeActivity fee = next(online, MemberFeeActivity.class);
		assertEquals("未支付", text(fee, R.id.tv_fee_status));
		pay(fee);
		// The failed payment is reported asynchronously, so the test waits for its toast. After
		// that, both the status and the pay button must be unchanged.
		waitFor(() -> "支付未完成".equals(toast()));
		assertEquals("未支付", text(fee, R.id.tv_fee_status));
		assertEquals(View.VISIBLE, fee.findViewById(R.id.btn_pay).getVisibility());
		click(online, R.id.btn_submit);
		assertEquals("您还没有缴纳会员费", toast());
		assertEquals("(未支付)", text(online, R.id.st_fee));
	}

	@Test
	public void memberGateSendsNonMembersToApplyAndLetsMembersThrough() {
		MyActivity my = myTab("13800000004");
		// the heartbeat, 2 s after start, comes back before the user changes (logging out would finish MainActivity)
		waitFor(() -> CacheHelper.getInstance().getUserVerify() != null);
		// Clears earlier starts so that the next lookup sees only what the gate dialog's button
		// starts.
		shadowOf(my).clearNextStartedActivities();
		click(my, R.id.follow_wrap);
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您目前还不是优缘会的正式会员，暂不能进行此操作~", shadowOf(gate).getMessage());
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work posted by the dialog button before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		next(my, ApplyDesActivity.class);
		// Nothing beyond the apply intro may have been started, so the tap cannot also open the
		// follow list behind the dialog.
		assertNull(shadowOf(my).getNextStartedActivity());
		// The same MyActivity is reused while the logged-in account changes, so each gate decision
		// comes from the current user's member state.
		loginAs("13800000005");
		shadowOf(my).clearNextStartedActivities();
		click(my, R.id.follow_wrap);
		assertEquals("您目前处于会员审核阶段，暂不能进行此操作~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(my).getNextStartedActivity());
		loginAs("13800000001");
		click(my, R.id.follow_wrap);
		next(my, FollowListActivity.class);
	}

	@Test
	public void formsAndApplyRefuseWhatIsMissing() throws IOException {
		loginAs("13800000004");
		VerifyXueliActivity xueli = start(VerifyXueliActivity.class);
		click(xueli, R.id.btn_apply);
		assertEquals("请您填写完整", toast());
		type(xueli, R.id.et_school, "郑州轻工业大学");
		choose(xueli, R.id.xueli_wrap, 3);
		choose(xueli, R.id.zhuanye_wrap, 2);
		click(xueli, R.id.btn_apply);
		assertEquals("至少上传一张图片", toast());
		row(xueli, R.id.verify_gridview, 0).findViewById(R.id.item).performClick();
		// A result without data must be refused with the failed-photo toast.
		pickPicture(xueli, false);
		assertEquals("获取照片失败，请重试", toast());
		VerifyIdcardActivity id = start(VerifyIdcardActivity.class);
		String[] expected = { "真实姓名不能为空", "身份证号不能为空", "身份证格式不正确", "请上传身份证照片" };
		// Each row fills the two fields so that exactly one more check passes than in the row
		// before. For example, row 2's 16-digit number passes the empty check but fails the format
		// check, and row 3 passes every field check and stops at the missing photo.
		String[][] input = { { "", "" }, { "赵磊", "" }, { "赵磊", "4101021991032100" }, { "赵磊", "41010219910321003X" } };
		for (int i = 0; i < 4; i++) {
			type(id, R.id.et_realname, input[i][0]);
			type(id, R.id.et_idno, input[i][1]);
			click(id, R.id.btn_apply);
			assertEquals(expected[i], toast());
		}
		ApplyOnlineActivity online = refreshed(start(ApplyOnlineActivity.class));
		click(online, R.id.btn_submit);
		assertEquals("亲，个人形象照还没提交呢~", toast());
		// A refused apply must not set a result, so the calling screen would not go on to the
		// success screen.
		assertNull(shadowOf(online).getResultIntent());
		click(online, R.id.qualified_wrap);
		VerifyQualifiedActivity q = next(online, VerifyQualifiedActivity.class);
		click(q, R.id.btn_apply);
		// Submitting a qualification with no row chosen is refused before any other check.
		assertEquals("至少选择一项", toast());
	}
}
