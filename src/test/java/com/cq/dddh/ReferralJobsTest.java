/*
 * Exercises the referral screens and the views of another user: the download-QR page with invite
 * totals, paging of referred friends, my QR code page, scanning a code, the WX share reward, and
 * the profile and evaluation pages of another phone. It borrows next/open/text/toast/user from
 * MeJobsTest and backend, loginAs and waitFor from AppTest. A scan is simulated by writing a real
 * QR image for a given text, pointing a system property at it, running CaptureActivity and passing
 * its result back to the activity that launched it. Each test seeds its users and backend rows
 * first, then polls for the asynchronous results.
 */
package com.cq.dddh;

import static com.cq.dddh.MeJobsTest.next;
import static com.cq.dddh.MeJobsTest.open;
import static com.cq.dddh.MeJobsTest.text;
import static com.cq.dddh.MeJobsTest.toast;
import static com.cq.dddh.MeJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.server.Backend;
import com.cq.dddh.ui.*;
import com.cq.dddh.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Referral and other users: the download QR page, referred friends, my QR code, scanning, another user's figures. */
public class ReferralJobsTest extends AppTest {

	/**
	 * Scanning this address opens an ACTION_VIEW intent for it instead of a referral.
	 */
	static final String DOWNLOAD_PAGE = "http://www.download-host.example/download/downloadapp.html";

	/** Points the scanner stand-in at a QR image of text. */
	static void scanWillRead(String text) throws Exception {
		// Encodes text as a 300-pixel QR bitmap and writes it as a PNG at quality 100 to a temp
		// file.
		File f = File.createTempFile("qrimg", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			EncodingHandler.createQRCode(text, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The property is set for the whole process, so later scans read the same image until it
		// is set again; the second scan in the recommend-page test relies on that.
		System.setProperty("dddh.qr_image", f.getPath());
	}

	/** Clicks the scan button on a, runs the scanner and hands its answer back to a. */
	static void scan(Activity a, View button) {
		button.performClick();
		// next() finds the intent that was started for CaptureActivity; running the activity reads
		// the image and sets its result.
		Intent it = next(a, CaptureActivity.class.getName());
		CaptureActivity cap = open(CaptureActivity.class, it);
		// Passing the capture result back calls the launching activity's result handling, which
		// refers the scanned phone or opens the download page.
		shadowOf(a).receiveResult(it, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
	}

	/**
	 * Looks the tab up by class among the main activity's fragments and fails with the class name
	 * if it is absent.
	 */
	static Fragment page(ActivityController<MainTabsActivity> c, Class<?> cls) {
		for (Fragment f : c.get().getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f;
		throw new AssertionError("no " + cls);
	}

	private DownLoadQrcodeActivity recommendPage(String phone) {
		ActivityController<MainTabsActivity> c = loginAs(phone);
		// The home tab's tuijian button starts the recommend page, whose started intent is then
		// replayed to build it.
		page(c, MainTab01.class).getView().findViewById(R.id.home_tuijian).performClick();
		return open(DownLoadQrcodeActivity.class, next(c.get(), DownLoadQrcodeActivity.class.getName()));
	}

	@Test
	public void recommendPageShowsTheDownloadQrAndMyInviteTotals() {
		user("13900001301", "韩一");
		user("13900001302", "韩二");
		// One spread row naming 13900001301 as referrer is what makes the page's invite count read
		// "1".
		backend.table("spread").add(Backend.row("phone", "13900001302", "spreadphone", "13900001301", "time", Backend.now()));
		DownLoadQrcodeActivity d = recommendPage("13900001301");
		waitFor(() -> "韩一".equals(text(d, R.id.tv_username)) && "1".equals(text(d, R.id.share_number_of)));
		assertEquals("10", text(d, R.id.share_reward));
		waitFor(() -> ((ImageView) d.findViewById(R.id.iv_myqrcode)).getDrawable() != null);
	}

	@Test
	public void scanningAFriendOnTheRecommendPageRefersThem() throws Exception {
		user("13900001303", "杨一");
		user("13900001304", "杨二");
		DownLoadQrcodeActivity d = recommendPage("13900001303");
		scanWillRead("13900001304");
		scan(d, d.findViewById(R.id.iv_icon));
		waitFor(() -> "被推荐成功".equals(toast()));
		assertEquals("13900001303", backend.find("spread", "phone", "13900001304").get(0).get("spreadphone"));
		waitFor(() -> "1".equals(text(d, R.id.share_number_of)));
		// The property still points at 13900001304's code, so this scan tries to refer the same
		// phone again and is refused.
		scan(d, d.findViewById(R.id.iv_icon));
		waitFor(() -> "已推荐用户不可再次被推荐".equals(toast()));
		scanWillRead(DOWNLOAD_PAGE);
		scan(d, d.findViewById(R.id.iv_icon));
		assertEquals(Uri.parse(DOWNLOAD_PAGE), next(d, Intent.ACTION_VIEW).getData());
	}

	@Test
	public void sharingToWeChatEarnsTheFirstShareRewardOnce() {
		user("13900001305", "朱一");
		loginAs("13900001305");
		ActivityController<DownLoadQrcodeActivity> dc = Robolectric.buildActivity(DownLoadQrcodeActivity.class).setup();
		// ERR_OK makes the share entry report success; the finally block resets it to
		// ERR_USER_CANCEL so later tests are not affected.
		WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK);
		try {
			// Two shares in a row: only the first earns the 5-point reward, which the later
			// asserts confirm by d_money 5 and one points row.
			for (String answer : new String[] { "首次分享成功，获得5积分", "分享成功" }) {
				dc.get().findViewById(R.id.weixin_share).performClick();
				open(WXEntryActivity.class, next(dc.get(), WXEntryActivity.class.getName()));
				// The page is paused and resumed, as it is when control comes back from the share
				// entry, before the toast is awaited.
				dc.pause().resume();
				waitFor(() -> answer.equals(toast()));
			}
		} finally {
			WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
		}
		assertEquals(5, backend.user("13900001305").get("d_money"));
		assertEquals(1, backend.find("points", "phone", "13900001305").size());
		dc.get().findViewById(R.id.message_share).performClick();
		Intent sms = next(dc.get(), Intent.ACTION_SENDTO);
		// The SMS share body carries the user's backend userid as the invite code.
		assertTrue(sms.getStringExtra("sms_body").contains("好友推荐码为：" + backend.user("13900001305").get("userid")));
	}

	@Test
	public void recommendPageOfAnUnknownUserSaysSo() {
		user("13900001306", "秦一");
		loginAs("13900001306");
		// Removing the user both from the local store and from the backend makes the page's user
		// lookup fail.
		MeJobsTest.db().deleteUserBean(storedUser("13900001306"));
		backend.users.remove("13900001306");
		try {
			Robolectric.setupActivity(DownLoadQrcodeActivity.class);
			waitFor(() -> "用户信息获取失败".equals(toast()));
		} finally {
			// Re-adds the user in finally so the test leaves the user in place whether the wait
			// passed or not.
			user("13900001306", "秦一");
		}
	}

	@Test
	public void referredFriendsAreListedNewestFirstAndPaged() {
		user("13900001307", "许一");
		// Twelve friends with phones 13900001410 to 13900001421, each referred a day later than
		// the one before, so friend 11 (phone ...421) is the newest and friend 0 (phone ...410)
		// the oldest.
		for (int i = 0; i < 12; i++) {
			user("139000014" + (10 + i), "友" + i);
			backend.table("spread").add(Backend.row("phone", "139000014" + (10 + i), "spreadphone", "13900001307", "time",
					"2024-01-" + (10 + i) + " 08:00:00"));
		}
		// The oilcard row is for the newest friend, so the first row in the list should show the
		// oilcard icon.
		backend.table("oilcards").add(Backend.row("phone", "13900001421"));
		DownLoadQrcodeActivity d = recommendPage("13900001307");
		d.findViewById(R.id.relative_numberof).performClick();
		ShowShareFriends s = open(ShowShareFriends.class, next(d, ShowShareFriends.class.getName()));
		ListView l = (ListView) s.findViewById(R.id.list_showfriends).findViewById(R.id.listview);
		// The first page holds 10 of the 12 friends.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 10);
		View first = l.getAdapter().getView(0, null, l);
		assertEquals("友11", text(first, R.id.spread_name));
		assertEquals("2024-01-21", text(first, R.id.spread_time));
		assertEquals(R.drawable.oilcardtype, shadowOf(first.findViewById(R.id.oilcard_type).getBackground()).getCreatedFromResId());
		// Selecting row 9 and laying the list out puts the last loaded row on screen, which is
		// what the scroll listener checks before loading more.
		l.setSelection(9);
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 800);
		assertEquals(9, l.getLastVisiblePosition());
		// An idle scroll state at the bottom fetches the second page, bringing the count to 12;
		// row 11 is then the oldest friend, phone ...410.
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> l.getAdapter().getCount() == 12);
		assertEquals("13900001410", text(l.getAdapter().getView(11, null, l), R.id.spread_phone));
	}

	@Test
	public void myQrCodeShowsMeAndItsScanRefersOrOpensTheDownloadPage() throws Exception {
		user("13900001308", "尤一");
		user("13900001309", "尤二");
		loginAs("13900001308");
		PersonalInformation p = Robolectric.setupActivity(PersonalInformation.class);
		p.findViewById(R.id.personalinfor_erweima).performClick();
		MyQrcodeActivity q = open(MyQrcodeActivity.class, next(p, MyQrcodeActivity.class.getName()));
		assertEquals(backend.user("13900001308").get("userid"), text(q, R.id.invite_code));
		waitFor(() -> "尤一".equals(text(q, R.id.tv_username)));
		waitFor(() -> ((ImageView) q.findViewById(R.id.iv_myqrcode)).getDrawable() != null);
		scanWillRead("13900001309");
		scan(q, q.findViewById(R.id.iv_icon));
		waitFor(() -> "被推荐成功".equals(toast()));
		scanWillRead(DOWNLOAD_PAGE);
		scan(q, q.findViewById(R.id.iv_icon));
		assertEquals(Uri.parse(DOWNLOAD_PAGE), next(q, Intent.ACTION_VIEW).getData());
	}

	@Test
	public void homeScanButtonRefersTheScannedPhone() throws Exception {
		user("13900001310", "何一");
		user("13900001311", "何二");
		ActivityController<MainTabsActivity> c = loginAs("13900001310");
		View home = page(c, MainTab01.class).getView();
		scanWillRead("13900001311");
		scan(c.get(), home.findViewById(R.id.home_erweima));
		waitFor(() -> "被推荐成功".equals(toast()));
		assertEquals("13900001310", backend.find("spread", "phone", "13900001311").get(0).get("spreadphone"));
		ShadowToast.reset();
		scanWillRead(DOWNLOAD_PAGE);
		scan(c.get(), home.findViewById(R.id.home_erweima));
		assertEquals(Uri.parse(DOWNLOAD_PAGE), next(c.get(), Intent.ACTION_VIEW).getData());
	}

	private static void goods(String phone, int status, int price) {
		// Adds a goods row for phone with the given status and price; only status 2 gets a carrier
		// phone, the others an empty one.
		backend.table("goods").add(Backend.row("infoid", backend.nextId(), "phone", phone, "status", status, "price", price,
				"carryphone", status == 2 ? "13900001399" : ""));
	}

	@Test
	public void anotherUsersProfileShowsTheirTradeFigures() {
		user("13900001312", "吕一");
		// Three goods make the info count 3, and the two carried ones add up to 300 + 200 = 500 of
		// trade money; cr_value 60 is expected to show the three-star credit drawable.
		user("13900001313", "吕二").put("cr_value", 60);
		goods("13900001313", 1, 0);
		goods("13900001313", 2, 300);
		goods("13900001313", 2, 200);
		loginAs("13900001312");
		LookUserdata l = open(LookUserdata.class, new Intent(app(), LookUserdata.class).putExtra("phone", "13900001313"));
		waitFor(() -> "吕二".equals(text(l, R.id.lookuserdata_name)));
		assertEquals("3", text(l, R.id.lookuserdata_xinxiliang));
		assertTrue(text(l, R.id.lookuserdata_jiaoyimoney).endsWith("500.00"));
		assertEquals("未认证", text(l, R.id.lookuserdata_renzheng));
		assertEquals(R.drawable.xinyudu_sanxing, shadowOf(l.findViewById(R.id.lookuserdata_xinyongdengji).getBackground()).getCreatedFromResId());
		l.findViewById(R.id.lookuserdata_phone).performClick();
		assertEquals("您的用户还没有通过审核，暂时还不能进行该操作", toast());
		// Marks every local base_user row as approved, so the reopened profile allows the call it
		// refused before.
		new DBHelper(app()).getWritableDatabase().execSQL("update base_user set userType=1, usingflag=1, sfz_flag=1");
		LookUserdata ok = open(LookUserdata.class, new Intent(app(), LookUserdata.class).putExtra("phone", "13900001313"));
		waitFor(() -> "吕二".equals(text(ok, R.id.lookuserdata_name)));
		ok.findViewById(R.id.lookuserdata_phone).performClick();
		assertEquals(Uri.parse("tel:13900001313"), next(ok, Intent.ACTION_DIAL).getData());
	}

	@Test
	public void userEvaluationShowsTradeFiguresAndKeepsTheCalledContact() {
		user("13900001314", "施一");
		user("13900001315", "施二");
		// One carried goods at 120 makes the totals read 1 shipment and 120 of trade value.
		goods("13900001315", 2, 120);
		loginAs("13900001314");
		LookUserdata l = open(LookUserdata.class, new Intent(app(), LookUserdata.class).putExtra("phone", "13900001315"));
		l.findViewById(R.id.lookuserdata_pingjia).performClick(); // the shown user's evaluations
		VoiceUserEvaluateActivity v = open(VoiceUserEvaluateActivity.class, next(l, VoiceUserEvaluateActivity.class.getName()));
		waitFor(() -> "施二".equals(text(v, R.id.tv_name)));
		assertEquals(" 总发货量(1)", text(v, R.id.tv_zfhl));
		assertEquals(" 总交易额(120)", text(v, R.id.tv_zjye));
		v.findViewById(R.id.tv_message).performClick();
		assertEquals("您的用户还没有通过审核，暂时还不能进行该操作", toast());
		v.findViewById(R.id.tv_call).performClick();
		assertEquals(Uri.parse("tel:13900001315"), next(v, Intent.ACTION_DIAL).getData());
		// Calling from the evaluation page records the shown user as a recent contact of the
		// logged-in phone.
		assertEquals("施二", new RecentContactDB(new DBHelper(app()).getWritableDatabase()).queryMyRecentContact("13900001314").get(0).getLink_name());
	}

	@Test
	public void userEvaluationOfAnUnknownNumberStillDials() {
		loginAs("13900001316");
		VoiceUserEvaluateActivity v = open(VoiceUserEvaluateActivity.class,
				new Intent(app(), VoiceUserEvaluateActivity.class).putExtra("phone", "13900001317"));
		v.findViewById(R.id.tv_message).performClick();
		assertEquals("您的用户还没有通过审核，暂时还不能进行该操作", toast());
		v.findViewById(R.id.tv_call).performClick();
		assertEquals(Uri.parse("tel:13900001317"), next(v, Intent.ACTION_DIAL).getData());
		// For a phone with no backend user the recent contact is saved with "货主" as its name, and
		// dialling still works.
		assertEquals("货主", new RecentContactDB(new DBHelper(app()).getWritableDatabase()).queryMyRecentContact("13900001316").get(0).getLink_name());
	}

	@Test
	public void followTabShowsItsTitle() {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		// commitNow adds the tab at once, so its view and title exist before the assert.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTab05()).commitNow();
		assertEquals("我的关注", text(host, R.id.not_toptext));
	}
}
