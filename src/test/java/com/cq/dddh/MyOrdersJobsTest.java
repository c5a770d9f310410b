/*
 * Drives the shipper's released and confirmed order lists and the carrier's carried-order lists
 * end to end, checking row labels, dialogs, toasts and the rows each action writes to the backend
 * tables. Each test seeds approved users and goods before logging in, then reaches a list through
 * orders(), then send() or carryon(), then list(). Lists load after the fragment shows, so every
 * check that follows a load or action polls with waitFor. The carrier's open orders come from the
 * local OrderDB, which keepLocally fills the way a bid would, while confirmed orders come from the
 * backend goods rows.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.OrderDB;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.entity.OrderInfoBean;
import com.cq.dddh.server.Backend;
import com.cq.dddh.ui.MainTab002;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.ui.MyOrderCarryon;
import com.cq.dddh.ui.MyOrderSend;
import com.cq.dddh.ui.OfferPriceActivity;
import com.cq.dddh.ui.OrderAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Inherits approved(), goods(), login(), the dialog finders and row() from OrderTest, and the
 * shared backend from its base.
 */
public class MyOrdersJobsTest extends OrderTest {

	/**
	 * Finds the orders tab by type rather than by tag; clicking the second indicator first is what
	 * brings MainTab002 into the fragment list.
	 */
	private static MainTab002 orders(MainTabsActivity main) {
		main.findViewById(R.id.id_indicator_two).performClick();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainTab002)
				return (MainTab002) f;
		// Fails the test at once with a clear message instead of returning null to a caller that
		// would then throw a less clear NullPointerException.
		throw new AssertionError("no orders tab");
	}

	private static MyOrderSend send(MainTabsActivity main) {
		// The "ONE" child is the released-goods list shown by default, so unlike carryon() no
		// switch or idle is needed first.
		return (MyOrderSend) orders(main).getChildFragmentManager().findFragmentByTag("ONE");
	}

	private static MyOrderCarryon carryon(MainTabsActivity main) {
		MainTab002 t = orders(main);
		t.getView().findViewById(R.id.chengyun).performClick();
		// The chengyun click only queues the child fragment change; idling the main looper runs
		// it, without which findFragmentByTag("TWO") would return null.
		shadowOf(Looper.getMainLooper()).idle();
		return (MyOrderCarryon) t.getChildFragmentManager().findFragmentByTag("TWO");
	}

	private static ListView list(Fragment f) {
		// orderZlistView is the HFListView wrapper; the two-argument list() digs out its inner
		// ListView.
		return list(f.getView(), R.id.orderZlistView);
	}

	/** Row i's order; an empty order while the list is being reloaded. */
	private static OrderInfoBean item(ListView l, int i) {
		Object o = l.getItemAtPosition(i);
		// Returning a fresh bean instead of null lets waitFor predicates call getters during a
		// reload and simply stay false instead of throwing.
		return o == null ? new OrderInfoBean() : (OrderInfoBean) o;
	}

	private static long id(Map<String, Object> g) {
		// Read through Number so the check holds whether the backend stored infoid as an Integer
		// or a Long.
		return ((Number) g.get("infoid")).longValue();
	}

	/** Fills and sends the comment dialog titled title. */
	private static Dialog comment(String title, boolean good, String msg) {
		// dialogWith picks the newest showing dialog that contains the title text; the rating of 4
		// set below is what commentsOnTheCarrierAtMostThreeTimes reads back as efficiency 4L.
		Dialog d = dialogWith(title);
		((RadioButton) d.findViewById(good ? R.id.rb_haoping : R.id.rb_chaping)).setChecked(true);
		((RatingBar) d.findViewById(R.id.dialog_rating)).setRating(4);
		((EditText) d.findViewById(R.id.et_comment)).setText(msg);
		d.findViewById(R.id.dialog_button).performClick();
		return d;
	}

	@Test
	public void listsMyReleasedAndConfirmedGoods() {
		// Four goods: two open ones of mine at price 0 and 150, one of mine already carried by
		// carrier at 200, and one belonging to carrier; only the first two belong in my released
		// list.
		String me = "13900000201", carrier = "13900000202";
		approved(me, "货主");
		approved(carrier, "王师傅");
		goods(me, 0, null, "红锦大道");
		goods(me, 150, null, "金开大道");
		goods(me, 200, carrier, "新牌坊");
		goods(carrier, 90, null, "龙头寺");
		MyOrderSend f = send(login(me));
		ListView l = list(f);
		waitFor(() -> l.getCount() == 2);
		for (int i = 0; i < 2; i++) {
			assertEquals("下架", text(row(l, i), R.id.findvoicegoods_call));
			// Row order is not fixed here, so the expected text follows each row's price: 0 shows
			// the bidding label and 150 shows "150元".
			assertEquals(item(l, i).getPrice() > 0 ? "150元" : "竞价", text(row(l, i), R.id.tv_price));
		}
		f.getView().findViewById(R.id.yiding_send).performClick();
		// Waiting on the carrier's phone as well as the count keeps the asserts from reading a row
		// left over from the released list.
		waitFor(() -> l.getCount() == 1 && carrier.equals(item(l, 0).getCarryPhone()));
		assertEquals("王师傅", text(row(l, 0), R.id.tv_carryname));
		assertEquals("评价", text(row(l, 0), R.id.findvoicegoods_call));
		// goods() stores mileage "8000", which the row shows as 8.0km.
		assertEquals("8.0km", text(row(l, 0), R.id.tv_distance));
	}

	@Test
	public void takesOneOrManyGoodsDown() {
		String me = "13900000203";
		approved(me, "货主");
		for (String at : new String[] { "红锦大道", "金开大道", "新牌坊" })
			goods(me, 100, null, at);
		MainTabsActivity main = login(me);
		MyOrderSend f = send(main);
		ListView l = list(f);
		waitFor(() -> l.getCount() == 3);
		// The id is taken before the take-down because the row leaves the list once the action
		// completes.
		long first = item(l, 0).getInfoId();
		row(l, 0).findViewById(R.id.findvoicegoods_call).performClick();
		clickInDialog("确定");
		waitFor(() -> l.getCount() == 2);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Status 3 is what the take-down writes to the backend goods row.
		assertEquals(3, backend.find("goods", "infoid", first).get(0).get("status"));

		// A long press switches the list into multi-select mode; select-all lives on the parent
		// tab and the delete button lives on the activity, so all three views are involved.
		row(l, 0).findViewById(R.id.rel_main).performLongClick();
		assertTrue(f.getShowChoose());
		orders(main).getView().findViewById(R.id.tv_choose_all).performClick();
		main.findViewById(R.id.tv_delete_more).performClick();
		clickInDialog("确定");
		waitFor(() -> l.getCount() == 0);
		for (Map<String, Object> g : backend.find("goods", "phone", me))
			assertEquals(3, g.get("status"));
	}

	@Test
	public void commentsOnTheCarrierAtMostThreeTimes() {
		String me = "13900000204", carrier = "13900000205";
		approved(me, "货主");
		approved(carrier, "王师傅");
		Map<String, Object> g = goods(me, 200, carrier, "红锦大道");
		// Two earlier comments from me on this carrier for this infoid make the UI's comment the
		// third and any further one over the limit.
		for (int i = 0; i < 2; i++)
			backend.table("comments").add(Backend.row("infoid", g.get("infoid"), "phone", me, "commentphone", carrier, "type", 1));
		MyOrderSend f = send(login(me));
		ListView l = list(f);
		f.getView().findViewById(R.id.yiding_send).performClick();
		// Flag 2 marks the confirmed order; waiting for it makes the action button below open the
		// comment dialog for that order.
		waitFor(() -> l.getCount() == 1 && item(l, 0).getFlag() == 2);
		row(l, 0).findViewById(R.id.findvoicegoods_call).performClick();
		// Submitting with nothing chosen is rejected first, then an empty text; only the third
		// submit in this test reaches the backend.
		dialogWith("发货人评价").findViewById(R.id.dialog_button).performClick();
		assertEquals("还没有选择好评差评", ShadowToast.getTextOfLatestToast());
		comment("发货人评价", true, "");
		assertEquals("还没有填写评价内容", ShadowToast.getTextOfLatestToast());
		comment("发货人评价", true, "准时送达");
		waitFor(() -> "评价成功了(*^__^*)".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> cs = backend.find("comments", "infoid", g.get("infoid"));
		// The two seeded comments plus the new one make three, so index 2 is the one just written.
		assertEquals(3, cs.size());
		assertEquals("准时送达", cs.get(2).get("msg"));
		assertEquals(4L, cs.get(2).get("efficiency"));
		// A good review raises the carrier's praise count to 1.
		assertEquals(1, backend.user(carrier).get("praise_amount"));

		row(l, 0).findViewById(R.id.findvoicegoods_call).performClick();
		// A fourth comment on the same order is refused by the count check.
		comment("发货人评价", false, "再评一次");
		waitFor(() -> "评价已达到三次了o(︶︿︶)o".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsOffersAndChoosesTheCarrier() {
		String me = "13900000206", b1 = "13900000207", b2 = "13900000208";
		approved(me, "货主");
		// praise_amount 2 is what the offer row shows as "(2)".
		approved(b1, "赵师傅").put("praise_amount", 2);
		approved(b2, "钱师傅");
		Map<String, Object> g = goods(me, 0, null, "红锦大道");
		backend.table("offers").add(Backend.row("infoid", g.get("infoid"), "phone", b1, "price", "300", "offertime", "2024-01-01 10:00:00"));
		// Two offers on one bidding order: b1 at 300 and b2 at 280, placed later; the list is
		// expected to show b2 first.
		backend.table("offers").add(Backend.row("infoid", g.get("infoid"), "phone", b2, "price", "280", "offertime", "2024-01-01 11:00:00"));
		MainTabsActivity main = login(me);
		MyOrderSend f = send(main);
		ListView l = list(f);
		waitFor(() -> l.getCount() == 1);
		row(l, 0).findViewById(R.id.tv_look_price).performClick();
		// The intent the row click started is replayed into a new OfferPriceActivity, so the
		// activity gets the same extras the app passed.
		Intent i = shadowOf(main).getNextStartedActivity();
		ActivityController<OfferPriceActivity> c = Robolectric.buildActivity(OfferPriceActivity.class, i).setup();
		ListView pl = list(c.get(), R.id.listview_price);
		waitFor(() -> pl.getCount() == 2);
		assertEquals("钱师傅", text(row(pl, 0), R.id.tv_name));
		assertEquals("280", text(row(pl, 0), R.id.tv_price));
		assertEquals("赵师傅", text(row(pl, 1), R.id.tv_name));
		assertEquals("(2)", text(row(pl, 1), R.id.tv_haoping));

		row(pl, 1).findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + b1, dial.getDataString());

		// Choosing b1 signs the order. The goods row becomes status 2 with b1 as carrier, b1 gets
		// a pending notice of type 5, and the offer rows change which sections they show.
		row(pl, 1).findViewById(R.id.tv_ok).performClick();
		clickInDialog("确定");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签约成功"));
		assertEquals(2, g.get("status"));
		assertEquals(b1, g.get("carryphone"));
		assertEquals(5, backend.find("native_pending", "target", b1).get(0).get("type"));
		assertEquals(View.VISIBLE, row(pl, 1).findViewById(R.id.ll_complete_sign).getVisibility());
		assertEquals(View.GONE, row(pl, 0).findViewById(R.id.ll_phone_and_msg).getVisibility());
		// Destroying the offers page returns to the released list, which reloads empty because the
		// order is no longer open.
		c.pause().stop().destroy();
		waitFor(() -> l.getCount() == 0);
		f.getView().findViewById(R.id.yiding_send).performClick(); // the chosen offer's price
		waitFor(() -> l.getCount() == 1 && b1.equals(item(l, 0).getCarryPhone()));
		// The stored goods price is 0, yet the confirmed row shows 300元, b1's offer.
		assertEquals("300元", text(row(l, 0), R.id.tv_price));
	}

	@Test
	public void choosingGoodsTakenDownFails() {
		String me = "13900000209", b1 = "13900000210";
		approved(me, "货主");
		approved(b1, "赵师傅");
		Map<String, Object> g = goods(me, 0, null, "红锦大道");
		backend.table("offers").add(Backend.row("infoid", g.get("infoid"), "phone", b1, "price", "300", "offertime", "2024-01-01 10:00:00"));
		login(me);
		// Setting status 3 after login and before the choice makes the sign attempt hit goods that
		// were taken down, so signing fails and the bidder gets a type 6 notice.
		g.put("status", 3);
		// Opens the offers page directly with infoid as a long, as the row click would pass it.
		Intent i = new Intent(app(), OfferPriceActivity.class).putExtra("infoid", id(g));
		OfferPriceActivity a = Robolectric.buildActivity(OfferPriceActivity.class, i).setup().get();
		ListView pl = list(a, R.id.listview_price);
		waitFor(() -> pl.getCount() == 1);
		row(pl, 0).findViewById(R.id.tv_ok).performClick();
		clickInDialog("确定");
		waitFor(() -> "签约失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, backend.find("native_pending", "target", b1).get(0).get("type"));
	}

	/** Keeps goods g in the carrier's local orders, as a bid does. */
	private static void keepLocally(Map<String, Object> g) {
		// Copies the backend goods row into a bean and saves it in the local orders table that
		// MyOrderCarryon reads; the casts match the types goods() stores.
		GoodInfoBean b = new GoodInfoBean();
		b.setInfoId(id(g));
		b.setPhone((String) g.get("phone"));
		b.setPublisherName((String) g.get("username"));
		b.setBegin_address((String) g.get("begin_address"));
		b.setEnd_address((String) g.get("end_address"));
		b.setPrice((Integer) g.get("price"));
		b.setMileage((String) g.get("mileage"));
		b.setReleaseTime((String) g.get("releasetime"));
		new OrderDB(new DBHelper(app()).getWritableDatabase()).savaInOrder(b);
	}

	@Test
	public void listsMyCarriedOrdersLocalAndConfirmed() {
		String me = "13900000251", shipper = "13900000252";
		approved(shipper, "孙老板");
		Map<String, Object> open = goods(shipper, 0, null, "红锦大道");
		approved(me, "承运人");
		Map<String, Object> carried = goods(shipper, 180, me, "金开大道");
		MainTabsActivity main = login(me);
		keepLocally(open);
		MyOrderCarryon f = carryon(main);
		ListView l = list(f);
		// The default carry-on list shows only the locally kept open order; the carried goods
		// appear after switching to the confirmed list.
		waitFor(() -> l.getCount() == 1);
		assertEquals(id(open), item(l, 0).getInfoId());
		assertEquals("查看", text(row(l, 0), R.id.findvoicegoods_call));
		assertEquals("孙老板", text(row(l, 0), R.id.tv_sendname));
		f.getView().findViewById(R.id.yiding_carryon).performClick();
		waitFor(() -> l.getCount() == 1 && item(l, 0).getInfoId() == id(carried));
		assertEquals("评价", text(row(l, 0), R.id.findvoicegoods_call));
		assertEquals("180元", text(row(l, 0), R.id.tv_price));
		assertEquals("孙老板", text(row(l, 0), R.id.tv_sendname));
	}

	private static void options(ListView l) {
		// The action button on an open local order opens a chooser; waiting for its call option
		// confirms the chooser is showing before an item is clicked.
		row(l, 0).findViewById(R.id.findvoicegoods_call).performClick();
		waitFor(() -> dialogWith("拨打电话") != null);
	}

	@Test
	public void openGoodsOfferCallSmsBidAndSign() {
		String me = "13900000253", shipper = "13900000254";
		approved(shipper, "孙老板");
		Map<String, Object> open = goods(shipper, 0, null, "红锦大道");
		MainTabsActivity main = login(me);
		keepLocally(open);
		ListView l = list(carryon(main));
		waitFor(() -> l.getCount() == 1);

		options(l);
		clickInDialog("拨打电话");
		// The call and SMS choices start intents with tel: and smsto: URIs built from the
		// shipper's phone.
		assertEquals("tel:" + shipper, shadowOf(main).getNextStartedActivity().getDataString());
		options(l);
		clickInDialog("发送短信");
		assertEquals("smsto:" + shipper, shadowOf(main).getNextStartedActivity().getDataString());
		options(l);
		// Bidding opens a second dialog where the price is entered; a successful bid adds an
		// offers row under my phone.
		clickInDialog("参与竞价");
		((EditText) dialogWith("竞价").findViewById(R.id.et_value)).setText("300");
		clickInDialog("确定");
		waitFor(() -> "竞价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(me, backend.find("offers", "infoid", open.get("infoid")).get(0).get("phone"));
		options(l);
		assertNotNull(dialogWith("邀请签约"));
		clickInDialog("邀请签约");
		Intent sign = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderAgreementActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals(id(open), sign.getBundleExtra("bundle").getLong("orderinfoid"));
		assertEquals(shipper, sign.getBundleExtra("bundle").getString("orderphone"));
		// the invited order leaves my open orders
		shadowOf(main).receiveResult(sign, OrderAgreementActivity.ORDER_AGREE, null);
		waitFor(() -> l.getCount() == 0);
	}

	@Test
	public void takenGoodsLeaveMyLocalOrders() {
		String me = "13900000255", shipper = "13900000256", other = "13900000257";
		approved(shipper, "孙老板");
		approved(other, "别人");
		// The goods are already carried by someone else, so opening them from my local orders
		// should report them taken.
		Map<String, Object> taken = goods(shipper, 100, other, "红锦大道");
		MainTabsActivity main = login(me);
		keepLocally(taken);
		ListView l = list(carryon(main));
		waitFor(() -> l.getCount() == 1);
		row(l, 0).findViewById(R.id.findvoicegoods_call).performClick();
		waitFor(() -> dialogWith("这个货物已经被抢了") != null);
		assertEquals(0, l.getCount());
		// The taken order is removed from the list and from the local table, so queryOrderData(0)
		// comes back empty.
		assertEquals(0, new OrderDB(new DBHelper(app()).getWritableDatabase()).queryOrderData(0).size());
	}

	@Test
	public void commentsOnTheShipper() {
		String me = "13900000258", shipper = "13900000259";
		approved(shipper, "孙老板");
		approved(me, "承运人");
		Map<String, Object> carried = goods(shipper, 180, me, "金开大道");
		MyOrderCarryon f = carryon(login(me));
		ListView l = list(f);
		f.getView().findViewById(R.id.yiding_carryon).performClick();
		waitFor(() -> l.getCount() == 1 && item(l, 0).getFlag() == 2);
		row(l, 0).findViewById(R.id.findvoicegoods_call).performClick();
		// A bad review from the carrier is stored as comment type 0 with me as author and the
		// shipper as subject, and raises the shipper's bad_amount to 1.
		comment("承运人评价", false, "装货慢");
		waitFor(() -> "评价成功了(*^__^*)".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> c = backend.find("comments", "infoid", carried.get("infoid")).get(0);
		assertEquals(me, c.get("phone"));
		assertEquals(shipper, c.get("commentphone"));
		assertEquals(0, c.get("type"));
		assertEquals(1, backend.user(shipper).get("bad_amount"));
	}
}
