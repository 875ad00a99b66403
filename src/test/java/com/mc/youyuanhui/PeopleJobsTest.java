/*
 * Tests the people screens as a user would: profiles with follow, chat, report, invite, blacklist
 * and fan removal, the follow list, search by id, daily recommendations, privacy and chat
 * settings, feedback, balance and trade log, and friend invite codes. Each test logs in through
 * LoginActivity first; a later login reads the stored user again, which is how counts and settings
 * kept by the server are checked. The helpers wrap AppTestBase: profile() waits for the loaded
 * name, more() taps a row of the profile's dialog, and waitForToast() runs the looper until a
 * given toast is the latest.
 */
package com.mc.youyuanhui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.mc.youyuanhui.applib.HXSDKHelper;
import com.mc.youyuanhui.domain.UserInfo;
import com.mc.youyuanhui.ui.ChatActivity;
import com.mc.youyuanhui.ui.FollowListActivity;
import com.mc.youyuanhui.ui.MoneyActivity;
import com.mc.youyuanhui.ui.MyActivity;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.ui.RecommendActivity;
import com.mc.youyuanhui.ui.SettingActivity;
import com.mc.youyuanhui.ui.sub.ApplyDesActivity;
import com.mc.youyuanhui.ui.sub.BlackListActivity;
import com.mc.youyuanhui.ui.sub.FeedbackActivity;
import com.mc.youyuanhui.ui.sub.FriendInviteActivity;
import com.mc.youyuanhui.ui.sub.PrivacyActivity;
import com.mc.youyuanhui.ui.sub.TradeLogActivity;
import com.mc.youyuanhui.ui.sub.UserReportActivity;
import com.mc.youyuanhui.ui.sub.UserSearchActivity;
import com.mc.youyuanhui.utils.Utils;

import java.io.IOException;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleJobsTest extends AppTestBase {

	static ProfileActivity profile(int uid) {
		ProfileActivity p = start(ProfileActivity.class, new Intent().putExtra("p_uid", uid));
		// An empty name means the profile answer has not been applied yet.
		waitFor(() -> !text(p, R.id.tv_username).isEmpty());
		return p;
	}

	/** Taps a row of the profile's 更多 dialog. */
	static void more(ProfileActivity p, int row) {
		click(p, R.id.btn_more);
		// The dialog's rows are found by id in the latest dialog and clicked; idling then runs
		// what the click posted.
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	@Test
	public void anotherUsersProfileFollowChatReportAndInvite() {
		loginAs("13800000001");
		ProfileActivity p = profile(10003);
		assertEquals("王芳个人信息", text(p, R.id.title_username));
		// Follow and unfollow swap which button shows, once each answer arrives.
		click(p, R.id.btn_follow);
		waitForToast("关注成功");
		assertEquals(View.GONE, p.findViewById(R.id.btn_follow).getVisibility());
		click(p, R.id.btn_unfollow);
		waitForToast("已取消关注");
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_follow).getVisibility());
		click(p, R.id.btn_chat);
		// Only the intent is checked, naming user_10003 for uid 10003; the chat screen itself is
		// not created.
		assertEquals("user_10003", started(p, ChatActivity.class).getStringExtra("to_username"));

		more(p, R.id.report_wrap);
		UserReportActivity report = next(p, UserReportActivity.class);
		assertEquals("举报：王芳", text(report, R.id.tv_nickname));
		type(report, R.id.et_report, "资料与本人不符");
		click(report, R.id.btn_send);
		// The report screen closes after the answer, then the toast shows.
		waitFor(report::isFinishing);
		assertEquals("举报成功，我们会尽快处理", toast());

		more(p, R.id.invite_wrap);
		ListView events = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// The invite dialog lists this user's events; its one row is clicked without a view.
		waitFor(() -> events.getAdapter().getCount() == 1);
		events.performItemClick(null, 0, 0);
		waitForToast("邀请已发送");

		// The visited user's next login counts the profile visit and the event invite.
		UserInfo wang = loginAs("13800000003");
		assertEquals(1, wang.getNew_visit_num());
		assertEquals(1, wang.getNew_hd_rec_num());
	}

	@Test
	public void followListFiltersAndOpensProfiles() {
		loginAs("13800000001");
		MyActivity my = myTab();
		click(my, R.id.follow_wrap);
		FollowListActivity f = next(my, FollowListActivity.class);
		// One followed user; filtering by name is local, so counts are read without waiting.
		waitFor(() -> count(f, R.id.listview) == 1);
		assertEquals("陈默", rowText(f, R.id.listview, 0, R.id.tv_nickname));
		type(f, R.id.et_search, "王");
		assertEquals(0, count(f, R.id.listview));
		type(f, R.id.et_search, "陈");
		assertEquals(1, count(f, R.id.listview));
		clickRow(f, R.id.listview, 0);
		// started() checks the intent only, so no profile is opened from this row.
		assertEquals(10002, started(f, ProfileActivity.class).getIntExtra("p_uid", 0));
		// following one more from a profile: the list reloads when the user comes back to it
		type(f, R.id.et_search, "");
		click(profile(10003), R.id.btn_follow);
		waitForToast("关注成功");
		// resume() calls onResume directly, which is where this list reloads.
		resume(f);
		waitFor(() -> count(f, R.id.listview) == 2);
		// The newly followed user comes after the first, at row 1.
		assertEquals("王芳", rowText(f, R.id.listview, 1, R.id.tv_nickname));
	}

	@Test
	public void searchByIdFindsAUser() {
		loginAs("13800000001");
		MyActivity my = myTab();
		click(my, R.id.search_wrap);
		UserSearchActivity s = next(my, UserSearchActivity.class);
		type(s, R.id.et_search, "10003");
		click(s, R.id.btn_search);
		waitFor(() -> count(s, R.id.listview) == 1);
		assertEquals("王芳", rowText(s, R.id.listview, 0, R.id.tv_nickname));
		clickRow(s, R.id.listview, 0);
		assertEquals(10003, started(s, ProfileActivity.class).getIntExtra("p_uid", 0));
	}

	@Test
	public void recommendationsShowOneAtATimeOnceADayAndStopAtTenForNonMembers() {
		loginAs("13800000004");
		RecommendActivity rec = start(RecommendActivity.class);
		// A non-member gets two recommendations today, one shown at first.
		waitFor(() -> count(rec, R.id.listView) == 1);
		assertEquals(Utils.getNowDate() + "，2个推荐，请下拉开始", text(rec, R.id.tv_count_des));
		assertEquals("林晓", rowText(rec, R.id.listView, 0, R.id.tv_nickname));
		pull(rec.findViewById(R.id.scroll_wrap));
		// Each pull adds the next one at row 0, with no request to wait for.
		assertEquals(2, count(rec, R.id.listView));
		assertEquals("王芳", rowText(rec, R.id.listView, 0, R.id.tv_nickname));
		pull(rec.findViewById(R.id.scroll_wrap));
		// A third pull has nothing left and says so in a toast.
		assertEquals("今日（" + Utils.getNowDate() + "）已推荐完毕，明天再来看新的啦！", toast());

		// the same day the list comes back from the cache, at once
		RecommendActivity again = start(RecommendActivity.class);
		assertEquals(1, count(again, R.id.listView));
		// Nine more pulls keep the apply banner hidden; the tenth shows it.
		for (int i = 0; i < 9; i++)
			pull(again.findViewById(R.id.scroll_wrap));
		assertEquals(View.GONE, again.findViewById(R.id.apply_no_wrap).getVisibility());
		pull(again.findViewById(R.id.scroll_wrap));
		assertEquals(View.VISIBLE, again.findViewById(R.id.apply_no_wrap).getVisibility());
		click(again, R.id.btn_apply);
		// The banner's button opens the membership application description.
		started(again, ApplyDesActivity.class);
	}

	@Test
	public void noRecommendationLeftShowsAnEmptyList() {
		loginAs("13800000001");
		// With 10002 blacklisted, this user gets no recommendation today.
		more(profile(10002), R.id.black_wrap);
		waitForToast("已加入黑名单");
		RecommendActivity rec = start(RecommendActivity.class);
		waitFor(() -> text(rec, R.id.tv_count_des).equals(Utils.getNowDate() + "，0个推荐，请下拉开始"));
		// the same day the empty list comes back from the cache
		assertEquals(0, count(start(RecommendActivity.class), R.id.listView));
	}

	@Test
	public void fanDeletedThenBlacklistedListedAndRemoved() {
		loginAs("13800000001");
		ProfileActivity p = profile(10002);
		more(p, R.id.delete_fan_wrap);
		waitForToast("已删除粉丝");
		// Deleting a fan keeps this user's own follow of 10002, as the unfollow button shows;
		// blacklisting then drops that follow.
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_unfollow).getVisibility());
		more(p, R.id.black_wrap);
		waitForToast("已加入黑名单");
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_follow).getVisibility());
		SettingActivity set = start(SettingActivity.class);
		click(set, R.id.black_list_wrap);
		BlackListActivity b = next(set, BlackListActivity.class);
		// Two rows; the user just blacklisted is at row 1.
		waitFor(() -> count(b, R.id.listview) == 2);
		assertEquals("陈默", rowText(b, R.id.listview, 1, R.id.username));
		// The long-click listener is called directly for row 1, which asks for confirmation in an
		// alert dialog.
		list(b, R.id.listview).getOnItemLongClickListener().onItemLongClick(list(b, R.id.listview), null, 1, 0);
		assertEquals("确定将TA移出黑名单吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		waitFor(() -> count(b, R.id.listview) == 1);
		// Once off the blacklist, 10002 can be followed again.
		click(profile(10002), R.id.btn_follow);
		waitForToast("关注成功");
	}

	@Test
	public void privacyTogglesAreSaved() {
		loginAs("13800000001");
		SettingActivity set = start(SettingActivity.class);
		click(set, R.id.privacy_wrap);
		PrivacyActivity privacy = next(set, PrivacyActivity.class);
		// Toggling school mode and saving closes the screen with a toast.
		privacy.findViewById(R.id.school_mode).performClick();
		click(privacy, R.id.btn_send);
		waitFor(privacy::isFinishing);
		assertEquals("隐私修改成功", toast());
		// After a new login the toggle shows the saved value.
		loginAs("13800000001");
		PrivacyActivity again = start(PrivacyActivity.class);
		assertTrue(((ToggleButton) again.findViewById(R.id.school_mode)).isChecked());
		loginAs("13800000002");
		ProfileActivity lin = profile(10001);
		// Another user viewing this profile gets an empty school while the company still shows.
		assertEquals("", text(lin, R.id.tv_school));
		assertEquals("郑州云帆科技有限公司", text(lin, R.id.tv_company));
	}

	@Test
	public void profileOfAUserWhoFilledNothingInShowsWhatThereIs() throws IOException {
		// freshUser() registers uid 10007 with gender 1 and nothing else; the wait is on gender
		// because the other fields stay empty.
		freshUser();
		loginAs("13800000001");
		ProfileActivity p = start(ProfileActivity.class, new Intent().putExtra("p_uid", 10007));
		waitFor(() -> !text(p, R.id.tv_gender).isEmpty());
		assertEquals("男生", text(p, R.id.tv_gender));
		assertEquals("", text(p, R.id.tv_figure));
		assertEquals("", text(p, R.id.tv_lover_marriage));
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_follow).getVisibility());
	}

	@Test
	public void feedbackIsSent() {
		loginAs("13800000002");
		SettingActivity set = start(SettingActivity.class);
		click(set, R.id.feedback_wrap);
		FeedbackActivity fb = next(set, FeedbackActivity.class);
		type(fb, R.id.et_feedback, "希望多组织一些户外活动");
		click(fb, R.id.btn_send);
		waitFor(fb::isFinishing);
		assertEquals("感谢您的反馈", toast());
	}

	@Test
	public void chatTogglesAreKept() {
		loginAs("13800000002");
		SettingActivity set = start(SettingActivity.class);
		// Both toggles start from the chat SDK's options; each click flips the option at once,
		// with no wait.
		ToggleButton shake = (ToggleButton) set.findViewById(R.id.shake_mode), sound = (ToggleButton) set.findViewById(R.id.sound_mode);
		boolean vibrate = shake.isChecked(), ring = sound.isChecked();
		assertEquals(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate(), vibrate);
		shake.performClick();
		sound.performClick();
		assertEquals(!vibrate, EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
		assertEquals(!ring, EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		// The helper's model keeps the same values.
		assertEquals(!vibrate, HXSDKHelper.getInstance().getModel().getSettingMsgVibrate());
		assertEquals(!ring, HXSDKHelper.getInstance().getModel().getSettingMsgSound());
	}

	@Test
	public void moneyShowsBalanceAndPagedTradeLog() {
		loginAs("13800000001");
		MyActivity my = myTab();
		click(my, R.id.money_wrap);
		MoneyActivity money = next(my, MoneyActivity.class);
		// The balance comes from the stored user, so it shows at once.
		assertEquals("620", text(money, R.id.tv_money));
		click(money, R.id.trade_wrap);
		TradeLogActivity log = next(money, TradeLogActivity.class);
		waitFor(() -> count(log, R.id.listView) == 4);
		// Row 3 holds the top-up of 800.
		assertEquals("账户充值", rowText(log, R.id.listView, 3, R.id.tv_des));
		assertEquals("+800", rowText(log, R.id.listView, 3, R.id.tv_money));
		// a swipe up comes to rest with the last row in view: the next page (before the last tid) is asked for
		ListView list = list(log, R.id.listView);
		drag(list, 300, 100);
		// While the next page loads a footer row shows; it goes once the answer comes, and the
		// count stays at 4, so that page added no row.
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(4, count(log, R.id.listView));
	}

	@Test
	public void inviteCodesAreListedAndSentBySms() {
		loginAs("13800000001");
		MyActivity my = myTab();
		click(my, R.id.invite_wrap);
		FriendInviteActivity invite = next(my, FriendInviteActivity.class);
		waitFor(() -> count(invite, R.id.listview) == 2);
		// The row view is made by the adapter, so its send button can be tapped without layout.
		View row = row(invite, R.id.listview, 0);
		assertEquals("YY8001", rowText(invite, R.id.listview, 0, R.id.tv_code));
		// Codes are valid for 30 days from today.
		assertEquals("有效期至:" + LocalDate.now().plusDays(30), rowText(invite, R.id.listview, 0, R.id.tv_time));
		row.findViewById(R.id.tv_send).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Sending opens an SMS intent with no number and the code at the end of the body.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("YY8001"));
	}

	@Test
	public void peopleScreensRefuseMistakes() {
		loginAs("13800000004");
		ProfileActivity p = profile(10001);
		click(p, R.id.btn_follow);
		// A non-member's follow is stopped by an alert, and the button stays.
		assertEquals("您目前还不是优缘会的正式会员，暂不能进行此操作~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_follow).getVisibility());

		loginAs("13800000001");
		more(profile(10003), R.id.delete_fan_wrap);
		// Removing a fan who is not one gets the server's refusal.
		waitForToast("TA不是您的粉丝");

		UserReportActivity report = start(UserReportActivity.class, new Intent().putExtra("r_uid", 10003));
		click(report, R.id.btn_send);
		// Empty input is refused at once, before any request, since the toast is read without
		// waiting; the empty search and feedback below work the same way.
		assertEquals("举报理由不能为空", toast());

		UserSearchActivity search = start(UserSearchActivity.class);
		click(search, R.id.btn_search);
		assertEquals("请输入要搜索的用户ID", toast());
		type(search, R.id.et_search, "99999");
		click(search, R.id.btn_search);
		// An unknown id is refused by the server.
		waitForToast("没有找到该用户");

		FeedbackActivity fb = start(FeedbackActivity.class);
		click(fb, R.id.btn_send);
		assertEquals("反馈内容不能为空", toast());
	}
}
