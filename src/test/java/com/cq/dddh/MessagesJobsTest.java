/*
 * Robolectric tests that drive the app's messaging end to end against the in-process `backend`
 * from AppTest, which holds tables such as goods and native_pending. A sender's action leaves a
 * native_pending row for the target. The test then saves the target's phone as the login account
 * and runs one HeartBeatServer round, which moves the row into the local message table, speaks it
 * and posts a notification. Helpers seed users and goods, count rows in the app's SQLite tables,
 * and reach MainTab03 through the main tabs' view pager. Results arrive asynchronously, so tests
 * poll with waitFor until the expected state appears.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.broadcastreceiver.AlarmReceiver;
import com.cq.dddh.broadcastreceiver.MessageNotificationReceiver;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.MessageRoutes;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.service.HeartBeatServer;
import com.cq.dddh.service.MessageServer;
import com.cq.dddh.service.ServerPushService;
import com.cq.dddh.ui.BeginConfigActivity;
import com.cq.dddh.ui.GoodsInfoDetailActivity;
import com.cq.dddh.ui.MainTab03;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.ui.OrderAgreementActivity;
import com.cq.dddh.ui.OrderDetailActivity;
import com.cq.dddh.util.WakeLockUtil;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The messages tab, JNIServer, the heartbeat, the message services and the receivers. */
public class MessagesJobsTest extends AppTest {

	/**
	 * Phone numbers double as account ids: each test logs in as one of these and sends to or
	 * receives from the other.
	 */
	private static final String DRIVER = "13800000901", OWNER = "13800000902";

	/** A user registered in the stand-in with a name. */
	private static void user(String phone, String name) {
		// The name stored here is what outgoing messages carry after the second bar, e.g.
		// "4|77|张师傅".
		UserRoutes.addUser(backend, phone);
		backend.user(phone).put("name", name);
	}

	/** An open goods of phone starting at lat,lng; returns its infoid. */
	private static long goods(String phone, double lat, double lng, String end) {
		// Rows get status 1 and zero end coordinates, so only begin_lat/begin_lng decide whether a
		// heartbeat treats the goods as nearby.
		long id = backend.nextId();
		backend.table("goods").add(Backend.row("infoid", id, "phone", phone, "username", phone, "headurl", "",
				"goodsname", "钢材", "goodstypeid", "建材", "amount", "2", "unit", "吨", "cartype", "", "begincounty", "",
				"begintown", "", "begin_address", "", "begin_lat", lat, "begin_lng", lng, "endcounty", "", "endtown", "",
				"end_address", end, "end_lat", 0.0, "end_lng", 0.0, "remark", "", "price", 0, "mileage", "0",
				"recvgoodsname", "", "recvgoodsphone", "", "audiourl", "", "imgurl", "", "releasetime", Backend.now(),
				"status", 1, "carryphone", "", "carryname", "", "suretime", "", "cr_value", 0));
		return id;
	}

	private static SQLiteDatabase db() {
		// Each call builds a new DBHelper over the application context, so queries read what the
		// app's services stored through the same helper.
		return new DBHelper(app()).getWritableDatabase();
	}

	/**
	 * Every caller passes a count(*) query, which always yields one row, so moveToFirst is not
	 * checked.
	 */
	private static int count(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static HeartBeatServer heartbeat() {
		// create() then one startCommand runs a single heartbeat round; tests call this again to
		// force another round.
		return Robolectric.buildService(HeartBeatServer.class).create().startCommand(0, 1).get();
	}

	/** Opens the messages tab of the main tabs and returns it. */
	private static MainTab03 messagesTab(ActivityController<MainTabsActivity> c) {
		// Index 2 is the messages tab, the same page the notification tap opens. The main looper
		// is idled so the fragment is attached before the fragment manager is searched.
		c.get().getmViewPager().setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : c.get().getSupportFragmentManager().getFragments())
			if (f instanceof MainTab03)
				return (MainTab03) f;
		throw new AssertionError("no messages tab");
	}

	private static ListView list(MainTab03 t) {
		return (ListView) t.getView().findViewById(R.id.listview);
	}

	private static View row(MainTab03 t, int i) {
		ListView lv = list(t);
		// Builds a fresh row view from the adapter with no convertView, so rows can be read
		// without the ListView being laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void clickDialog() {
		// The looper is idled after the click so the button's handler and any dialog it opens have
		// run before the caller checks state.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Map<String, Object>> pending(String phone) {
		// Rows addressed to phone that no heartbeat has collected yet; an empty list means the
		// target's device has picked them up.
		return backend.find("native_pending", "target", phone);
	}

	/** invideResult of the last "INVIDE_AGREE" JNIServer sent, -1 when none. */
	private static int sendResult() {
		List<Intent> l = shadowOf(app()).getBroadcastIntents();
		// Walks from the end so the most recent INVIDE_AGREE broadcast wins when several were
		// sent.
		for (int i = l.size() - 1; i >= 0; i--)
			if ("INVIDE_AGREE".equals(l.get(i).getAction()))
				return l.get(i).getIntExtra("invideResult", -1);
		return -1;
	}

	/** Opens OrderAgreementActivity as the goods screens do, agrees and sends the invitation. */
	private static OrderAgreementActivity invite(long infoId, String ownerPhone) {
		// The extras go under the key "bundle", as the goods screens pass them. agreebox must be
		// checked before agreebutton sends the invitation.
		Bundle b = new Bundle();
		b.putLong("orderinfoid", infoId);
		b.putString("orderphone", ownerPhone);
		OrderAgreementActivity a = Robolectric.buildActivity(OrderAgreementActivity.class,
				new Intent(app(), OrderAgreementActivity.class).putExtra("bundle", b)).setup().get();
		((CheckBox) a.findViewById(R.id.agreebox)).setChecked(true);
		a.findViewById(R.id.agreebutton).performClick();
		return a;
	}

	@Test
	public void inviteReachesTheOtherUsersMessageTable() {
		user(OWNER, "王老板");
		user(DRIVER, "张师傅");
		loginAs(DRIVER);
		invite(77, OWNER);
		waitFor(() -> !pending(OWNER).isEmpty());
		// Pending text has the form type|infoid|sender name; type 4 is a sign invitation.
		assertEquals("4|77|张师傅", pending(OWNER).get(0).get("text"));
		// An invideResult of 0 marks a successful send; the unknown-user test expects 202 instead.
		waitFor(() -> sendResult() == 0); // INVIDE_AGREE

		// Saving another account makes the same emulated device act as the owner for the next
		// heartbeat.
		PreferenceAdapter.saveLoginAccount(app(), OWNER); // the owner's phone: its heartbeat collects the message
		// Cleared so the speech check below sees only what this heartbeat spoke.
		SpeechSynthesizer.spoken.clear();
		heartbeat();
		waitFor(() -> count("select count(*) from message where recvPhone=?", OWNER) == 1);
		Cursor c = db().rawQuery("select sendPhone, msgType, infoId, sendUserName, msg from message", null);
		c.moveToFirst();
		assertEquals(DRIVER, c.getString(0));
		assertEquals(4, c.getInt(1));
		assertEquals(77, c.getLong(2));
		assertEquals("张师傅", c.getString(3));
		assertEquals("邀请签约", c.getString(4));
		c.close();
		// Collecting the message removes it from the backend's pending rows.
		assertTrue(pending(OWNER).isEmpty());
		assertTrue(SpeechSynthesizer.spoken.contains("优搭速配，有用户张师傅向您邀请签约"));
		// Notification id 2 is the one the message path posts.
		assertNotNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
	}

	@Test
	public void inviteToAnUnknownUserIsAnError() {
		loginAs(DRIVER);
		// This number was never registered, so the backend rejects the invitation and nothing is
		// queued.
		invite(78, "13900000999");
		waitFor(() -> ShadowToast.showedToast("发送签约请求失败，请重试"));
		assertTrue(pending("13900000999").isEmpty());
		waitFor(() -> sendResult() == 202);
	}

	@Test
	public void heartbeatPushesNearbyGoodsIntoTheGoodsTab() {
		// setProperty returns the previous value, which the finally block restores or clears so
		// other tests see the property unchanged.
		String location = System.setProperty("dddh.location", "45.756967,126.642464");
		try {
			user(OWNER, "王老板");
			// Two goods start close to the faked location and one starts much farther away; only
			// the near pair may reach the list.
			long near1 = goods(OWNER, 45.76, 126.65, "道里区"), near2 = goods(OWNER, 45.75, 126.63, "南岗区");
			goods(OWNER, 46.5, 127.5, "远处");
			MainTab03 tab = messagesTab(loginAs(DRIVER));
			SpeechSynthesizer.spoken.clear();
			heartbeat();
			waitFor(() -> list(tab).getAdapter().getCount() == 2); // shown live through "HeartPush"
			// message_status 0 marks a push as not yet handled.
			assertEquals(2, count("select count(*) from order_of_server_push where message_status=0"));
			assertTrue(SpeechSynthesizer.spoken.contains("您周边有新的货源信息"));
			// The heartbeat reports the device's position to the backend along with the phone.
			assertEquals(45.756967, (Double) backend.user(DRIVER).get("lat"), 1e-6); // active(phone, lat, lng)
			assertEquals(126.642464, (Double) backend.user(DRIVER).get("lng"), 1e-6);
			// Row order is not fixed: deleting row 0's end address from the joined string leaves
			// row 1's. E.g. row 0 "道里区" leaves "南岗区", which must be row 1's text.
			assertEquals("南岗区道里区".replace(text(row(tab, 0), R.id.tv_endAddress), ""), text(row(tab, 1), R.id.tv_endAddress));

			row(tab, 0).findViewById(R.id.rel_main).performClick();
			// The tap starts the detail screen for a result; the assertion accepts whichever goods
			// landed in row 0.
			Intent detail = shadowOf(tab.getActivity()).peekNextStartedActivityForResult().intent;
			assertEquals(GoodsInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
			long opened = detail.getLongExtra("infoId", 0);
			assertTrue(opened == near1 || opened == near2);
			// Returning OrderDetailActivity.RESULT removes that push from the list and sets its
			// message_status to 1.
			shadowOf(tab.getActivity()).receiveResult(detail, OrderDetailActivity.RESULT, null); // the detail screen's "delete the push"
			assertEquals(1, list(tab).getAdapter().getCount());
			assertEquals(1, count("select count(*) from order_of_server_push where message_status=1 and infoId=?", opened + ""));
		} finally {
			if (location == null)
				System.clearProperty("dddh.location");
			else
				System.setProperty("dddh.location", location);
		}
	}

	@Test
	public void ownerAgreesToASignRequest() {
		user(DRIVER, "张师傅");
		user("13800000903", "李师傅");
		user(OWNER, "王老板");
		long id = goods(OWNER, 0, 0, "");
		MainTab03 tab = messagesTab(loginAs(OWNER));
		// rb_msg_sign filters the tab to sign requests; incoming ones show live while the tab is
		// open.
		tab.getView().findViewById(R.id.rb_msg_sign).performClick();
		// Two carriers request the same goods, so only one of them can be signed.
		backend.table("native_pending").add(Backend.row("target", OWNER, "src", DRIVER, "type", 4, "text", "4|" + id + "|张师傅"));
		backend.table("native_pending").add(Backend.row("target", OWNER, "src", "13800000903", "type", 4, "text", "4|" + id + "|李师傅"));
		heartbeat();
		waitFor(() -> list(tab).getAdapter().getCount() == 2); // shown live through "MessagePush"
		View first = row(tab, 0);
		assertEquals("请求签约", text(first, R.id.message_content));
		String carrierName = text(first, R.id.message_pusher_name);

		// Which request sits in row 0 is not fixed, so the signed carrier is read back from the
		// goods' carryphone and matched against the name shown in that row.
		first.findViewById(R.id.tv_qian).performClick();
		clickDialog();
		waitFor(() -> ShadowToast.showedToast("签约成功"));
		Map<String, Object> g = backend.find("goods", "infoid", id).get(0);
		assertEquals(2, g.get("status"));
		String carrier = (String) g.get("carryphone");
		assertEquals(carrier.equals(DRIVER) ? "张师傅" : "李师傅", carrierName);
		// The owner's answer goes back as type 5 with the owner's name.
		assertEquals("5|" + id + "|王老板", pending(carrier).get(0).get("text"));
		assertEquals(1, list(tab).getAdapter().getCount());

		// the other request: the goods are taken, so the app offers to delete it
		row(tab, 0).findViewById(R.id.tv_qian).performClick();
		clickDialog();
		// Signing the second request fails because the goods are already taken. The app then shows
		// a tips dialog saying so, and confirming it deletes the request.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_tips_message)).getText().toString().contains("已经完成了签约"));
		clickDialog();
		assertEquals(0, list(tab).getAdapter().getCount());
		// Both sign requests are now gone from the local table.
		assertEquals(0, count("select count(*) from message"));

		// The heartbeat below runs as the chosen carrier and must store the type 5 answer.
		PreferenceAdapter.saveLoginAccount(app(), carrier); // the carrier's phone gets the answer
		heartbeat();
		waitFor(() -> count("select count(*) from message where recvPhone=? and msgType=5", carrier) == 1);
	}

	@Test
	public void aFailedSignTellsTheRequester() {
		user("13800000904", "赵师傅");
		user(OWNER, "王老板");
		MainTab03 tab = messagesTab(loginAs(OWNER));
		tab.getView().findViewById(R.id.rb_msg_sign).performClick();
		// Goods 999904 is not in the goods table, so signing it has to fail.
		backend.table("native_pending").add(Backend.row("target", OWNER, "src", "13800000904", "type", 4, "text", "4|999904|赵师傅"));
		heartbeat();
		waitFor(() -> list(tab).getAdapter().getCount() == 1);
		row(tab, 0).findViewById(R.id.tv_qian).performClick();
		clickDialog(); // the goods are gone: SURE_CARRY fails and the requester gets a type 6
		waitFor(() -> ShadowToast.showedToast("签约失败"));
		assertEquals("6|999904|王老板", pending("13800000904").get(0).get("text"));
	}

	@Test
	public void polledSystemMessagesAreListedAndDeleted() {
		user(DRIVER, "张师傅");
		for (int i = 1; i <= 3; i++)
			MessageRoutes.send(backend, DRIVER, "", 0, "系统通知" + i, 0);
		MainTab03 tab = messagesTab(loginAs(DRIVER));
		tab.getView().findViewById(R.id.rb_msg_system).performClick();
		heartbeat();
		waitFor(() -> list(tab).getAdapter().getCount() == 3);
		assertEquals(3, count("select count(*) from message where isServer=1 and msgType=0"));
		assertTrue(text(row(tab, 0), R.id.msg_content).contains("系统通知"));
		// Releases the first round's lock, as in a fresh process, before the second round runs.
		WakeLockUtil.releaseWakeLock();
		heartbeat(); // a message is handed once
		waitFor(() -> WakeLockIdle.idle());
		// Still three rows: the second heartbeat fetched nothing new, so no duplicates were
		// stored.
		assertEquals(3, count("select count(*) from message"));

		// iv_shan deletes a single message once the confirm dialog is accepted.
		row(tab, 0).findViewById(R.id.iv_shan).performClick();
		clickDialog();
		assertEquals(2, list(tab).getAdapter().getCount());

		// A long press enters multi-select; choose-all then delete empties the list, and tv_exit
		// leaves multi-select.
		row(tab, 0).findViewById(R.id.rel_main).performLongClick(); // multi-select, then all, then delete
		assertTrue(tab.getShowChoose());
		tab.getView().findViewById(R.id.tv_choose_all).performClick();
		tab.getActivity().findViewById(R.id.tv_delete_more).performClick();
		assertEquals(0, list(tab).getAdapter().getCount());
		tab.getActivity().findViewById(R.id.tv_exit).performClick();
		assertFalse(tab.getShowChoose());
	}

	@Test
	public void closingTheTabsInMultiSelectKeepsTheAppUp() {
		user(DRIVER, "张师傅");
		MessageRoutes.send(backend, DRIVER, "", 0, "系统通知", 0);
		ActivityController<MainTabsActivity> c = loginAs(DRIVER);
		MainTab03 tab = messagesTab(c);
		tab.getView().findViewById(R.id.rb_msg_system).performClick();
		heartbeat();
		waitFor(() -> list(tab).getAdapter().getCount() == 1);
		row(tab, 0).findViewById(R.id.rel_main).performLongClick();
		assertTrue(tab.getShowChoose());
		// The test passes if the tab survives being torn down while multi-select is still on.
		c.pause().stop().destroy();
	}

	/** The heartbeat's round ends when it releases its wake lock. */
	static class WakeLockIdle {
		static boolean idle() {
			// True only once some wake lock was created and is no longer held.
			return ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld();
		}
	}

	/** Whether HeartBeatServer was started since the last call. */
	private static boolean heartbeatStarted() {
		// Drains the started-service queue, so each call sees only starts since the previous call;
		// callers invoke it bare just to clear that queue.
		boolean started = false;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			started |= HeartBeatServer.class.getName().equals(i.getComponent().getClassName());
		return started;
	}

	@Test
	public void receiversStartTheHeartbeatWhichReleasesItsWakeLock() {
		Application app = app();
		// Run once with no account so the receivers below start from a heartbeat that had nothing
		// to do.
		heartbeat(); // nobody logged in yet
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heartbeatStarted());

		loginAs(DRIVER);
		// Only some broadcast aimed at AlarmReceiver is required, not one for each tick.
		for (int i = 0; i < 5; i++)
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
				&& AlarmReceiver.class.getName().equals(i.getComponent().getClassName())));
		heartbeatStarted();
		WakeLockUtil.releaseWakeLock(); // a fresh process holds no lock
		// A direct onReceive must start the heartbeat by itself.
		new AlarmReceiver().onReceive(app, new Intent());
		assertTrue(heartbeatStarted());
		heartbeat();
		waitFor(WakeLockIdle::idle);
		heartbeatStarted();
		// Screen-on only restarts the heartbeat after a heartbeat has registered its receiver, as
		// the one above did.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // ScreenRecerver, registered by the heartbeat
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heartbeatStarted());
	}

	@Test
	public void notificationTapOpensTheMessages() {
		Application app = app();
		// With appIsRun false, a tap goes to BeginConfigActivity instead of the tabs.
		MainTabsActivity.appIsRun = false;
		new MessageNotificationReceiver().onReceive(app, new Intent());
		assertEquals(BeginConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		loginAs(DRIVER);
		// Drains the activities that logging in started, so the next read is the receiver's.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		// Cleared before the tap; it must read false again once the tabs built from the receiver's
		// intent are set up.
		MainTab03.MessageRefresh = false;
		new MessageNotificationReceiver().onReceive(app, new Intent());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabsActivity.class.getName(), main.getComponent().getClassName());
		// The tabs are built from the exact intent the receiver started, which selects page 2.
		MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class, main).setup().get();
		assertEquals(2, tabs.getmViewPager().getCurrentItem());
		assertFalse(MainTab03.MessageRefresh); // the messages tab has refreshed
	}

	@Test
	public void messageServerPollsUnreadMessages() {
		user(OWNER, "王老板");
		loginAs(DRIVER);
		// OWNER sends DRIVER a type 5 message; the stored row must carry the sender's name looked
		// up from the backend.
		MessageRoutes.send(backend, DRIVER, OWNER, 5, "88", 88);
		ServiceController<MessageServer> server = Robolectric.buildService(MessageServer.class).create().startCommand(0, 1);
		waitFor(() -> count("select count(*) from message") == 1);
		// The server is destroyed once the message is stored, so its polling does not outlive the
		// test.
		server.destroy();
		Cursor c = db().rawQuery("select sendPhone, msgType, sendUserName, recvPhone from message", null);
		c.moveToFirst();
		assertEquals(OWNER, c.getString(0));
		assertEquals(5, c.getInt(1));
		assertEquals("王老板", c.getString(2));
		assertEquals(DRIVER, c.getString(3));
		c.close();
	}

	@Test
	public void serverPushServiceWakesTheHeartbeat() {
		// The external-storage folder is created before the service starts and removed after.
		File dir = new File(Environment.getExternalStorageDirectory(), "com.cq.dddh");
		dir.mkdirs();
		try {
			// The application queues ServerPushService at startup, so it is the first started
			// service.
			Intent push = shadowOf(app()).getNextStartedService(); // the application starts it
			assertEquals(ServerPushService.class.getName(), push.getComponent().getClassName());
			Robolectric.buildService(ServerPushService.class, push).create().startCommand(0, 1);
			// Passes once the push service has started HeartBeatServer.
			waitFor(MessagesJobsTest::heartbeatStarted);
		} finally {
			dir.delete();
		}
	}
}
