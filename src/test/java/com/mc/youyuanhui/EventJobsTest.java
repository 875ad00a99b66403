/*
 * Drives the event screens as a user would, through AppTestBase's helpers: the events list,
 * detail, enrolment with payment from the balance, enrolment lists, invites, quitting, search, the
 * user's own events and the member-fee page. Each test logs in first, so requests carry that user,
 * then opens screens with start(), or with next(), which builds a screen from the intent the
 * previous screen really started. Loaded data is read only after a waitFor(), since answers reach
 * the screens only while the main looper runs. Results go back through result(), which matches the
 * finishing screen's own intent to the request its caller made.
 */
package com.mc.youyuanhui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mc.youyuanhui.ui.HdDetailActivity;
import com.mc.youyuanhui.ui.HuodongActivity;
import com.mc.youyuanhui.ui.HuodongExpActivity;
import com.mc.youyuanhui.ui.MyActivity;
import com.mc.youyuanhui.ui.PageActivity;
import com.mc.youyuanhui.ui.ProfileActivity;
import com.mc.youyuanhui.ui.WebViewActivity;
import com.mc.youyuanhui.ui.sub.ApplyDesActivity;
import com.mc.youyuanhui.ui.sub.EnrollDesActivity;
import com.mc.youyuanhui.ui.sub.EnrollSuccessActivity;
import com.mc.youyuanhui.ui.sub.HdEnrollApplyActivity;
import com.mc.youyuanhui.ui.sub.HdEnrollListActivity;
import com.mc.youyuanhui.ui.sub.HdEnrollShareActivity;
import com.mc.youyuanhui.ui.sub.HdInviteActivity;
import com.mc.youyuanhui.ui.sub.HdQuitActivity;
import com.mc.youyuanhui.ui.sub.HdSearchActivity;
import com.mc.youyuanhui.ui.sub.MapLocationActivity;
import com.mc.youyuanhui.ui.sub.MemberFeeActivity;
import com.mc.youyuanhui.ui.sub.MyHuodongActivity;
import com.mc.youyuanhui.ui.sub.TradeLogActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventJobsTest extends AppTestBase {

	/**
	 * True only for VISIBLE, so a view that is INVISIBLE or GONE counts as hidden.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Hands the finished activity's result back to the one that started it for result. */
	private static void result(Activity to, Activity from) {
		// The screen must already have called finish(); its result code and intent come from its
		// shadow, and its own intent lets Robolectric find the caller's request, so from must have
		// been built by next() from the intent that to started.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * A drawable on the row's picture means the image load has reached that view.
	 */
	private static boolean pictureShown(View row) {
		return ((ImageView) row.findViewById(R.id.iv_image)).getDrawable() != null;
	}

	/**
	 * Opens the detail of the event with this hid and returns once the content area shows, that is
	 * once the detail answer has been applied.
	 */
	private static HdDetailActivity detail(int hid) {
		HdDetailActivity d = start(HdDetailActivity.class, new Intent().putExtra("hid", hid));
		waitFor(() -> shown(d, R.id.con_wrap));
		return d;
	}

	@Test
	public void eventsTabListsPriceAndDistanceAndPullReloads() {
		loginAs("13800000001");
		// The stored location is a pipe-separated string that starts with latitude and longitude;
		// it is set before the list loads, so the rows carry a distance.
		DSApplication.getInstance().setLocaiton("34.7466|113.6154|郑州市二七区|0371|二七区");
		HuodongActivity hd = start(HuodongActivity.class);
		// Three events for this user; rows are read straight from the adapter.
		waitFor(() -> count(hd, R.id.listView) == 3);
		assertEquals("电影之夜观影会", rowText(hd, R.id.listView, 0, R.id.tv_title));
		assertEquals("周末户外徒步交友", rowText(hd, R.id.listView, 2, R.id.tv_title));
		assertEquals("￥100", rowText(hd, R.id.listView, 2, R.id.tv_price));
		// Neither banner shows for this user, unlike the non-member and the fifth user in other
		// tests.
		assertFalse(shown(hd, R.id.apply_no_wrap) || shown(hd, R.id.apply_check_wrap));
		// Only the longitude moves; pulling the scroll view reloads the list, and the wait lasts
		// until row 2's distance text shows the new place.
		DSApplication.getInstance().setLocaiton("34.7466|113.7254|郑州市郑东新区|0371|金水区");
		pull(hd.findViewById(R.id.scroll_wrap));
		waitFor(() -> rowText(hd, R.id.listView, 2, R.id.tv_location).equals("二七商圈  9.1km"));
	}

	@Test
	public void nonMemberSeesApplyBannerAndTrialEvents() {
		// For a non-member the apply banner shows and the normal list stays empty, while the trial
		// list has two events.
		loginAs("13800000004");
		HuodongActivity hd = start(HuodongActivity.class);
		waitFor(() -> shown(hd, R.id.apply_no_wrap));
		assertEquals(0, count(hd, R.id.listView));
		click(hd, R.id.btn_exp);
		HuodongExpActivity exp = next(hd, HuodongExpActivity.class);
		waitFor(() -> count(exp, R.id.listView) == 2);
		assertEquals("体验活动：城市夜跑", rowText(exp, R.id.listView, 0, R.id.tv_title));
		assertEquals("体验活动：周末读书沙龙", rowText(exp, R.id.listView, 1, R.id.tv_title));
		assertEquals("￥20", rowText(exp, R.id.listView, 0, R.id.tv_price));
		clickRow(exp, R.id.listView, 0);
		HdDetailActivity d = next(exp, HdDetailActivity.class);
		waitFor(() -> shown(d, R.id.con_wrap));
		// A trial event is enrolled in as a normal one; the share screen is started only after the
		// apply answer, hence the wait on the next started activity.
		click(d, R.id.btn_enroll);
		HdEnrollApplyActivity apply = next(d, HdEnrollApplyActivity.class);
		click(apply, R.id.btn_apply);
		waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);
		next(apply, HdEnrollShareActivity.class);
		// The balance is read from the stored user, which the apply answer has updated.
		assertEquals(180, DSApplication.getInstance().getUserInfo().getMoney());
		// The events screen is still open behind the others, so its banner button can be tapped
		// last.
		click(hd, R.id.btn_apply);
		next(hd, ApplyDesActivity.class);
	}

	@Test
	public void rowOpensDetailWithBlocksStateAndLinks() {
		loginAs("13800000001");
		HuodongActivity hd = start(HuodongActivity.class);
		waitFor(() -> count(hd, R.id.listView) == 3);
		clickRow(hd, R.id.listView, 2);
		HdDetailActivity d = next(hd, HdDetailActivity.class);
		waitFor(() -> shown(d, R.id.con_wrap));
		assertEquals("周末户外徒步交友", text(d, R.id.tv_title));
		assertEquals("郑州市二七区大学路与陇海路交叉口集合", text(d, R.id.tv_location));
		assertEquals("￥100", text(d, R.id.tv_price));
		assertEquals("男 0/10  女 2/10", text(d, R.id.tv_join_num));
		assertTrue(text(d, R.id.tv_time).contains(" 至 "));
		// Four content blocks: row 0 is text and row 1 a picture, checked on views the adapter
		// makes on demand.
		assertEquals(4, count(d, R.id.listView));
		assertEquals("集合后统一乘车前往登山口，请穿运动鞋、带好饮用水。", rowText(d, R.id.listView, 0, R.id.tv_content));
		assertEquals(View.VISIBLE, row(d, R.id.listView, 1).findViewById(R.id.iv_image).getVisibility());
		// This user is already enrolled in the event, so the button reads as enrolled and the more
		// and invite controls show.
		assertEquals("已报名", text(d, R.id.btn_enroll));
		assertTrue(shown(d, R.id.iv_more) && shown(d, R.id.invite_wrap));
		waitFor(() -> ((ImageView) d.findViewById(R.id.hd_banner)).getDrawable() != null);
		// every block is laid out on the screen, each picture row with its picture
		ListView blocks = list(d, R.id.listView);
		waitFor(() -> blocks.getChildCount() >= 2 && pictureShown(blocks.getChildAt(1)));
		// getChildCount counts rows laid out on screen, unlike count(), so this checks that all
		// four fit and that the last picture row got its image too.
		assertEquals(4, blocks.getChildCount());
		assertTrue(pictureShown(blocks.getChildAt(3)));
		click(d, R.id.enroll_des_wrap);
		assertTrue(text(next(d, EnrollDesActivity.class), R.id.time_enroll_des).startsWith("此活动报名截止时间：20"));
	}

	@Test
	public void enrolPaysFromBalanceThenShareAndSuccess() {
		loginAs("13800000001");
		HdDetailActivity d = detail(2);
		// Not yet enrolled in event 2; the apply screen shows its price of 80 against a balance of
		// 620.
		assertEquals("我要报名", text(d, R.id.btn_enroll));
		click(d, R.id.btn_enroll);
		HdEnrollApplyActivity apply = next(d, HdEnrollApplyActivity.class);
		assertEquals("￥80", text(apply, R.id.tv_price));
		assertEquals("￥620", text(apply, R.id.tv_money));
		click(apply, R.id.btn_apply);
		waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);
		HdEnrollShareActivity share = next(apply, HdEnrollShareActivity.class);
		// 620 − 80 = 540: the stored balance drops by the price once the apply answer arrives.
		assertEquals(540, DSApplication.getInstance().getUserInfo().getMoney());
		click(share, R.id.btn_invite);
		assertEquals(2, next(share, HdInviteActivity.class).getIntent().getIntExtra("hid", 0));
		// Back on the share screen finishes it with a result; handing that result to the apply
		// screen makes it open the success screen.
		share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(apply, share);
		next(apply, EnrollSuccessActivity.class);
		// The apply screen's result makes the detail reload, which the button text shows.
		result(d, apply);
		waitFor(() -> text(d, R.id.btn_enroll).equals("已报名"));
		TradeLogActivity log = start(TradeLogActivity.class);
		// The enrolment just paid for shows at row 1 with the price taken off.
		waitFor(() -> count(log, R.id.listView) > 1);
		assertEquals("活动报名：咖啡品鉴单身派对", rowText(log, R.id.listView, 1, R.id.tv_des));
		assertEquals("-80", rowText(log, R.id.listView, 1, R.id.tv_money));
	}

	@Test
	public void enrolListShowsWhoAndOpensProfile() {
		loginAs("13800000002");
		HdDetailActivity d = detail(1);
		click(d, R.id.enroll_list_wrap);
		HdEnrollListActivity l = next(d, HdEnrollListActivity.class);
		// Three rows for event 1; names are read from rows 1 and 2.
		waitFor(() -> count(l, R.id.listView) == 3);
		assertEquals("林晓", rowText(l, R.id.listView, 1, R.id.tv_nickname));
		assertEquals("王芳", rowText(l, R.id.listView, 2, R.id.tv_nickname));
		ImageView gender = (ImageView) row(l, R.id.listView, 2).findViewById(R.id.iv_gender);
		// The gender icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.icon_item_female, shadowOf(gender.getDrawable()).getCreatedFromResId());
		clickRow(l, R.id.listView, 2);
		// The row opens the listed user's profile, uid 10003 passed as p_uid.
		assertEquals(10003, next(l, ProfileActivity.class).getIntent().getIntExtra("p_uid", 0));
	}

	@Test
	public void inviteFollowsFiltersAndMarksInvited() {
		loginAs("13800000001");
		HdDetailActivity d = detail(1);
		click(d, R.id.invite_wrap);
		HdInviteActivity inv = next(d, HdInviteActivity.class);
		// One user can be invited to event 1; typing filters the list at once, with no request,
		// since counts are read without waiting.
		waitFor(() -> count(inv, R.id.listview) == 1);
		type(inv, R.id.et_search, "王");
		assertEquals(0, count(inv, R.id.listview));
		type(inv, R.id.et_search, "陈");
		assertEquals("陈默", rowText(inv, R.id.listview, 0, R.id.username));
		assertTrue(row(inv, R.id.listview, 0).findViewById(R.id.btn_invite).performClick());
		// the list is filtered again before the answer comes
		type(inv, R.id.et_search, "王");
		// The toast comes with the answer, although the invited row was filtered out meanwhile.
		waitFor(() -> "邀请已发送".equals(toast()));
		type(inv, R.id.et_search, "陈");
		// Back in view, the row's button is no longer clickable, so the invited mark is kept with
		// the list data, not only on the tapped view.
		assertFalse(row(inv, R.id.listview, 0).findViewById(R.id.btn_invite).isClickable());
		// The same user can still be invited to another event: the mark belongs to one event.
		HdInviteActivity other = start(HdInviteActivity.class, new Intent().putExtra("hid", 3));
		waitFor(() -> count(other, R.id.listview) == 1);
		assertTrue(row(other, R.id.listview, 0).findViewById(R.id.btn_invite).isClickable());
		// Logging in as the invited user shows one new event invite counted by the server.
		assertEquals(1, loginAs("13800000002").getNew_hd_rec_num());
	}

	@Test
	public void quitShowsRefundAndReturnsToDetail() {
		loginAs("13800000001");
		HdDetailActivity d = detail(1);
		click(d, R.id.iv_more);
		// The more button opens a dialog whose quit row is tapped directly.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.quit_wrap).performClick());
		HdQuitActivity q = next(d, HdQuitActivity.class);
		waitFor(() -> shown(q, R.id.con_wrap));
		assertEquals("符合规则：报名截止前退出，全额退款", text(q, R.id.tv_rule));
		// Quitting before the deadline refunds the full 100; after the answer the screen closes
		// with a toast and the stored balance is 620 + 100 = 720.
		assertEquals("100元", text(q, R.id.tv_money));
		click(q, R.id.enroll_des_wrap);
		assertEquals("退出活动及活动验证说明", text(next(q, WebViewActivity.class), R.id.tv_page_title));
		click(q, R.id.btn_quit);
		waitFor(() -> q.isFinishing());
		assertEquals("已退出活动", toast());
		assertEquals(720, DSApplication.getInstance().getUserInfo().getMoney());
		// The quit result makes the detail reload and offer enrolment again.
		result(d, q);
		waitFor(() -> text(d, R.id.btn_enroll).equals("我要报名"));
	}

	@Test
	public void searchByPlaceDayAndKeyword() {
		loginAs("13800000001");
		HuodongActivity hd = start(HuodongActivity.class);
		// no location stored yet: the picker opens and gives nothing back
		click(hd, R.id.btn_search);
		HdSearchActivity unplaced = next(hd, HdSearchActivity.class);
		String place = text(unplaced, R.id.tv_location);
		click(unplaced, R.id.loc_wrap);
		MapLocationActivity none = next(unplaced, MapLocationActivity.class);
		click(none, R.id.btn_ok);
		result(unplaced, none);
		// Picking nothing leaves the label as it was.
		assertEquals(place, text(unplaced, R.id.tv_location));
		DSApplication.getInstance().setLocaiton("34.7550|113.7290|郑州市郑东新区|0371|金水区");
		click(hd, R.id.btn_search);
		HdSearchActivity s = next(hd, HdSearchActivity.class);
		click(s, R.id.loc_wrap);
		MapLocationActivity map = next(s, MapLocationActivity.class);
		// The picker is filled in with the address part of the stored location.
		assertEquals("郑州市郑东新区", text(map, R.id.et_address));
		type(map, R.id.et_address, "郑东新区CBD");
		click(map, R.id.btn_ok);
		result(s, map);
		// The typed address comes back as the search place.
		assertEquals("郑东新区CBD", text(s, R.id.tv_location));
		click(s, R.id.btn_search);
		// The place alone gives six events.
		waitFor(() -> count(s, R.id.listview) == 6);
		assertEquals("咖啡品鉴单身派对", rowText(s, R.id.listview, 0, R.id.hd_title));
		// Picking the third day in the time grid narrows the next search to one event, hid 1.
		clickRow(s, R.id.time_gridview, 2);
		click(s, R.id.btn_search);
		waitFor(() -> count(s, R.id.listview) == 1);
		assertEquals("周末户外徒步交友", rowText(s, R.id.listview, 0, R.id.hd_title));
		clickRow(s, R.id.listview, 0);
		assertEquals(1, next(s, HdDetailActivity.class).getIntent().getIntExtra("hid", 0));
		type(s, R.id.et_search, "咖啡");
		click(s, R.id.btn_search);
		// The day picked before still applies, so the keyword finds nothing, though the unfiltered
		// first result's title contains it.
		waitFor(() -> count(s, R.id.listview) == 0);
		// the picker starts from the place picked last
		shadowOf(s).receiveResult(map.getIntent(), Activity.RESULT_OK,
				new Intent().putExtra("address", "二七广场").putExtra("latitude", 34.7536).putExtra("longitude", 113.6612));
		click(s, R.id.loc_wrap);
		// The latitude handed back as a double reaches the picker as a string extra.
		assertEquals("34.7536", started(s, MapLocationActivity.class).getStringExtra("latitude"));
	}

	@Test
	public void myEventsFromMyTabSplitOngoingAndEnded() {
		loginAs("13800000001");
		MyActivity my = myTab();
		click(my, R.id.enroll_wrap);
		MyHuodongActivity m = next(my, MyHuodongActivity.class);
		// One ongoing event; ended events fill the second list.
		waitFor(() -> count(m, R.id.on_listview) == 1);
		assertTrue(shown(m, R.id.tv_on_title) && shown(m, R.id.tv_over_title));
		assertEquals("周末户外徒步交友", rowText(m, R.id.on_listview, 0, R.id.hd_title));
		assertEquals("湖畔烧烤聚会", rowText(m, R.id.listview, 0, R.id.hd_title));
		clickRow(m, R.id.listview, 0);
		// The ended row opens the detail of event 4.
		assertEquals(4, next(m, HdDetailActivity.class).getIntent().getIntExtra("hid", 0));
	}

	@Test
	public void memberFeeNoteOpensContentPage() throws IOException {
		// A non-member; the fee note opens a content page in a pull-to-refresh list.
		loginAs("13800000004");
		MemberFeeActivity fee = start(MemberFeeActivity.class);
		click(fee, R.id.fee_des_wrap);
		PageActivity page = next(fee, PageActivity.class);
		waitFor(() -> count(page, R.id.listView) == 6);
		// Row 0 is the list's header, so the first content block is row 1.
		assertEquals("会员费说明", rowText(page, R.id.listView, 1, R.id.tv_content));
		View img = row(page, R.id.listView, 3);
		// A picture block shows its image and hides its text view.
		assertTrue(img.findViewById(R.id.iv_image).getVisibility() == View.VISIBLE
				&& img.findViewById(R.id.tv_content).getVisibility() == View.GONE);
		// With requests sent to a closed port a pull must still end; the wait lasts until the
		// header is hidden again.
		networkDown();
		pull(page.findViewById(R.id.listView));
		waitFor(() -> !((PullToRefreshBase<?>) page.findViewById(R.id.listView)).isShownHeader());
	}

	@Test
	public void eventMistakesShowServerAnswers() {
		loginAs("13800000001");
		// Event 5 has closed enrolment; the server's message shows as a toast.
		HdDetailActivity d = detail(5);
		click(d, R.id.btn_enroll);
		click(next(d, HdEnrollApplyActivity.class), R.id.btn_apply);
		waitFor(() -> "活动报名已截止".equals(toast()));
		// The enrolment list of ended event 4 shows the empty view with the end time.
		HdEnrollListActivity ended = start(HdEnrollListActivity.class, new Intent().putExtra("hid", 4));
		waitFor(() -> shown(ended, R.id.no_wrap));
		assertTrue(text(ended, R.id.tv_time_end).startsWith("活动结束时间："));
		// Quitting an event this user did not join shows the server's message and leaves the
		// content hidden.
		HdQuitActivity q = start(HdQuitActivity.class, new Intent().putExtra("hid", 2));
		waitFor(() -> "您未报名此活动".equals(toast()));
		assertFalse(shown(q, R.id.con_wrap));
		HdInviteActivity inv = start(HdInviteActivity.class, new Intent().putExtra("hid", 4));
		waitFor(() -> count(inv, R.id.listview) == 1);
		assertTrue(row(inv, R.id.listview, 0).findViewById(R.id.btn_invite).performClick());
		waitFor(() -> "活动报名已截止".equals(toast()));
		// A refused invite leaves the button clickable, unlike a sent one.
		assertTrue(row(inv, R.id.listview, 0).findViewById(R.id.btn_invite).isClickable());
		loginAs("13800000005");
		HuodongActivity hd = start(HuodongActivity.class);
		// The fifth user sees the other banner and an empty list of own events.
		waitFor(() -> shown(hd, R.id.apply_check_wrap));
		MyHuodongActivity none = start(MyHuodongActivity.class);
		waitFor(() -> shown(none, R.id.tv_no));
	}
}
