/*
 * Robolectric tests of the fuel-card top-up screen, its payment paths, the bill list, card binding
 * and the WeChat result screens, all run against the in-memory backend that each test seeds and
 * then reads back. Activities are opened through open, which builds them, runs setup and records
 * their controllers in opened so close can tear every one down. next checks that the expected
 * activity was started and opens it with the same intent. The @Before hook registers ME, stores it
 * as the login account and empties the order, card and WeChat order tables. The @After hook also
 * puts the faked payment SDK answers back, so a test that sets an answer does not leak it into the
 * next one.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.JiaYouChongZhiDB;
import com.cq.dddh.pay.PayTestActivity;
import com.cq.dddh.pay.alipay.AlipayResultActivity;
import com.cq.dddh.pay.unionpay.UnionpayResultActivity;
import com.cq.dddh.pay.wxpay.WeixinPayConfigUtil;
import com.cq.dddh.pay.wxpay.WeixinPaySaoMaActivity;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.ChestActivity;
import com.cq.dddh.ui.JiaYouZhangdanActivity;
import com.cq.dddh.ui.JiayouChongzhiActivity;
import com.cq.dddh.ui.JiayouMyOilCardActivity;
import com.cq.dddh.ui.JiayouMyOilCardAddActivity;
import com.cq.dddh.wxapi.WXEntryActivity;
import com.cq.dddh.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class FuelJobsTest extends AppTest {

	/**
	 * ME is the phone every order and card row is keyed by; SINOPEC and PETRO are the two card
	 * numbers typed on the top-up screen and bound in the card tests, PETRO as the 中国石油 type.
	 */
	static final String ME = "13900001301", SINOPEC = "1000113200000000001", PETRO = "9030000000000002";
	/**
	 * Controllers in opening order; close destroys each one, and bindACardOfATypeFromTheServer
	 * relies on index 0 being the first activity it opened.
	 */
	final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void login() {
		UserRoutes.addUser(backend, ME);
		PreferenceAdapter.saveLoginAccount(app(), ME);
		// Emptied per test so that order(), which waits for exactly one oilorders row of ME, and
		// the card list counts see only this test's rows.
		for (String t : new String[] { "oilorders", "oilcards", "wxorders" })
			backend.table(t).clear();
	}

	@After
	public void close() {
		// Each controller is driven through pause, stop and destroy, in lifecycle order.
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		// A cancelling WeChat answer and no Alipay or UnionPay answer are what the cancel tests
		// expect without setting them.
		WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
		PayTask.setAnswer(null);
		UPPayAssistEx.setAnswer(null);
	}

	<T extends Activity> T open(Class<T> c, Intent i) {
		// setup runs create, start and resume, so the screen's start-up requests have already been
		// issued when this returns.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		opened.add(ac);
		return ac.get();
	}

	<T extends Activity> T next(Activity from, Class<T> c) {
		// Fails if another activity was started; getNextStartedActivity then consumes that intent,
		// so a later next on the same activity sees only later starts.
		Intent i = waitForStarted(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return open(c, i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void waitToast(String t) {
		// Compares against the latest toast only, so callers check right after the step that
		// should raise it.
		waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	JiayouChongzhiActivity topUp() {
		JiayouChongzhiActivity a = open(JiayouChongzhiActivity.class, null);
		// The tests treat the price line turning visible as the screen's start-up data having
		// arrived.
		waitFor(() -> a.findViewById(R.id.tv_oil_price).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * money is the id of an amount button or of the custom amount field; way is the spinner
	 * position of the payment method, which these tests use as 0 for WeChat, 1 for Alipay and 2
	 * for UnionPay.
	 */
	static void pay(JiayouChongzhiActivity a, String card, int money, int way) {
		((EditText) a.findViewById(R.id.chongzhi_cardnum)).setText(card);
		a.findViewById(money).performClick();
		((Spinner) a.findViewById(R.id.chongzhi_spinner)).setSelection(way);
		a.findViewById(R.id.chongzhi_but_pay).performClick();
	}

	static Map<String, Object> order() {
		// Waits until ME has exactly one order, so a test that makes a second order must not call
		// this.
		waitFor(() -> backend.find("oilorders", "phone", ME).size() == 1);
		return backend.find("oilorders", "phone", ME).get(0);
	}

	static void bind(String card, String type) {
		// Binds a card by writing the row straight into the backend, with the current time.
		backend.table("oilcards").add(Backend.row("phone", ME, "oilcardid", card, "oilcardtype", type, "time", Backend.now()));
	}

	@Test
	public void opensFromChestWithPricesOrderIdAndCountdown() throws Exception {
		loginAs(ME);
		ChestActivity chest = open(ChestActivity.class, null);
		chest.findViewById(R.id.chest_jiayoukachongzhi).performClick();
		JiayouChongzhiActivity a = next(chest, JiayouChongzhiActivity.class);
		// The order id shown on the screen is 65681, then ME, then 16 digits, and the preset
		// amount is 100.
		assertTrue(text(a, R.id.chongzhi_ordernum).matches("65681" + ME + "\\d{16}"));
		assertEquals("100", text(a, R.id.chongzhi_amount));
		waitFor(() -> a.findViewById(R.id.tv_oil_price).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.tv_oil_price).startsWith("今日油价：90号汽油(￥6."));
		waitFor(() -> text(a, R.id.chongzhi_countdown).equals("剩余支付时间：09:58"));
		// Sets the private countdown fields to 0 minutes and 2 seconds by reflection, so the
		// expiry path that finishes the activity is reached without waiting out the whole
		// countdown.
		for (String f : new String[] { "minute", "seconds" }) {
			Field m = JiayouChongzhiActivity.class.getDeclaredField(f);
			m.setAccessible(true);
			m.setInt(a, f.equals("minute") ? 0 : 2);
		}
		waitFor(a::isFinishing);
	}

	@Test
	public void oilPriceFollowsTheProvince() {
		// With this stored province id the whole four-grade price line is fixed, while
		// opensFromChest only checks the start of the 90 grade price.
		PreferenceAdapter.saveLocalProvinceId(app(), 510000);
		assertEquals("今日油价：90号汽油(￥6.88)、93号汽油(￥7.41)、97号汽油(￥7.91)、0号柴油(￥7.01)", text(topUp(), R.id.tv_oil_price));
	}

	@Test
	public void unionPayCancelledLeavesTheOrderUnpaidAndRemembersTheCard() {
		JiayouChongzhiActivity a = topUp();
		pay(a, SINOPEC, R.id.chongzhi_money2, 2);
		Map<String, Object> o = order();
		// Amounts are stored in hundredths: button money2 pays 200, stored as 20000; UnionPay
		// orders carry tradetype 3.
		assertEquals(20000L, o.get("orderformmoney"));
		assertEquals(3, o.get("tradetype"));
		waitToast("用户取消支付");
		// The tn handed to the UnionPay SDK is the one the server stored on the order.
		assertEquals(o.get("tn"), UPPayAssistEx.lastTn);
		assertEquals(text(a, R.id.chongzhi_ordernum), o.get("orderformid"));
		assertEquals(0, backend.find("oilorders", "phone", ME).get(0).get("finish_flag"));
		// Reopening the top-up screen fills in the card used last.
		assertEquals(SINOPEC, text(topUp(), R.id.chongzhi_cardnum));
		// the history is sorted by its time as text, which must read as the time it was used
		Cursor c = new DBHelper(app()).getWritableDatabase().rawQuery("select searchtime from oilcard_history where oilcardID=?",
				new String[] { SINOPEC });
		c.moveToFirst();
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(0), new ParsePosition(0)).getTime();
		c.close();
		// The stored time must lie within 120000 ms, two minutes, of now.
		assertTrue(Math.abs(System.currentTimeMillis() - at) < 120000);
	}

	@Test
	public void alipayCancelledWithTheServersSignature() {
		JiayouChongzhiActivity a = topUp();
		// Clicking the custom field first makes it the selected amount; typing 150 then stores
		// 15000.
		a.findViewById(R.id.chongzhi_edt_money).performClick();
		((EditText) a.findViewById(R.id.chongzhi_edt_money)).setText("150");
		pay(a, PETRO, R.id.chongzhi_edt_money, 1);
		assertEquals(15000L, order().get("orderformmoney"));
		waitToast("用户取消支付");
		// The pay info is key="value" pairs joined by &: out_trade_no is the order id and
		// total_fee is in whole units (150), not the stored hundredths.
		assertTrue(PayTask.lastPayInfo.contains("&out_trade_no=\"" + order().get("orderformid") + "\"&"));
		assertTrue(PayTask.lastPayInfo.contains("&total_fee=\"150\"&"));
		// The signature is at least 100 letters, digits or % signs, and the string ends with
		// sign_type RSA.
		assertTrue(PayTask.lastPayInfo.matches(".*&sign=\"[A-Za-z0-9%]{100,}\"&sign_type=\"RSA\""));
		assertEquals(0, order().get("finish_flag"));
	}

	@Test
	public void paymentAppsAnsweringSuccessShowTheResultButTheOrderStaysUnpaid() throws Exception {
		PayTask.setAnswer("resultStatus={9000};memo={};result={}");
		JiayouChongzhiActivity a = topUp();
		pay(a, SINOPEC, R.id.chongzhi_money1, 1);
		AlipayResultActivity r = next(a, AlipayResultActivity.class);
		// Status 9000 leads to the result screen, which still says the result is being confirmed,
		// and shows 100 as 100.00.
		assertEquals("支付结果确认中，请在账单中查看", text(r, R.id.tv_result));
		assertEquals("支付金额：100.00", text(r, R.id.tv_trade_money));
		UPPayAssistEx.setAnswer("success");
		Thread.sleep(1000); // a new order id (it holds the second)
		pay(a, SINOPEC, R.id.chongzhi_money3, 2);
		UnionpayResultActivity u = next(a, UnionpayResultActivity.class);
		assertEquals("支付金额：500.00", text(u, R.id.tv_trade_money));
		// A success answer from either SDK never sets finish_flag; both orders stay at 0.
		for (Map<String, Object> o : backend.find("oilorders", "phone", ME))
			assertEquals(0, o.get("finish_flag"));
	}

	@Test
	public void weChatPayCancelled() {
		JiayouChongzhiActivity a = topUp();
		pay(a, SINOPEC, R.id.chongzhi_money1, 0);
		// With the default cancel answer, the WeChat result screen shows the failure and the
		// cancel reason.
		WXPayEntryActivity r = next(a, WXPayEntryActivity.class);
		PayReq req = (PayReq) WXAPIFactory.lastReq;
		// The request's prepayId is the one stored for this order in wxorders, and button money1
		// is 10000 hundredths.
		assertEquals(backend.find("wxorders", "out_trade_no", order().get("orderformid")).get(0).get("prepay_id"), req.prepayId);
		assertEquals(10000L, backend.find("wxorders", "out_trade_no", order().get("orderformid")).get(0).get("total_fee"));
		assertEquals("支付失败", text(r, R.id.tv_result));
		assertEquals("用户取消支付", text(r, R.id.tv_fail_reason));
		assertEquals(order().get("orderformid"), text(r, R.id.tv_trade_orderid));
	}

	@Test
	public void weChatAnsweringOkIsCheckedWithTheOrderQueryAndStaysUnpaid() {
		WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK);
		JiayouChongzhiActivity a = topUp();
		pay(a, SINOPEC, R.id.chongzhi_money2, 0);
		WXPayEntryActivity r = next(a, WXPayEntryActivity.class);
		// Even with an OK answer the result screen asks for the order's state, and the backend
		// reports it unpaid.
		waitFor(() -> "订单未支付".equals(text(r, R.id.tv_fail_reason)));
		assertEquals("支付失败", text(r, R.id.tv_result));
		// This screen formats 200 as 200.0元, not with two decimals.
		assertEquals("200.0元", text(r, R.id.tv_trade_money));
		assertEquals(0, order().get("finish_flag"));
	}

	@Test
	public void topUpMistakes() {
		JiayouChongzhiActivity a = topUp();
		// An empty card and an unknown card are each refused with their own toast.
		pay(a, "", R.id.chongzhi_money1, 0);
		waitToast("请输入正确的加油卡号");
		pay(a, "123456", R.id.chongzhi_money1, 0);
		waitToast("您输入的加油卡卡号不存在");
		// Typing 5 and then clearing the field leaves the custom amount empty, so getting the
		// order fails and no order row is made.
		a.findViewById(R.id.chongzhi_edt_money).performClick();
		((EditText) a.findViewById(R.id.chongzhi_edt_money)).setText("5");
		((EditText) a.findViewById(R.id.chongzhi_edt_money)).setText("");
		pay(a, SINOPEC, R.id.chongzhi_edt_money, 0);
		waitToast("获取订单信息失败，请重试");
		assertTrue(backend.find("oilorders", "phone", ME).isEmpty());
	}

	@Test
	public void menuDialsTheHotlineAndOpensTheBills() {
		JiayouChongzhiActivity a = topUp();
		// The menu dialog's second entry opens the bills; its first asks for confirmation and then
		// dials.
		a.findViewById(R.id.ll_xuanxiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_linearlayout2).performClick();
		next(a, JiaYouZhangdanActivity.class);
		a.findViewById(R.id.ll_xuanxiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_linearlayout1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals("tel:00005550100", dial.getDataString());
	}

	/**
	 * Seeds one bill row: time as text, tradetype, finish_flag and amount in hundredths; the "o"
	 * plus nextId id keeps order ids distinct.
	 */
	static void order(String time, int type, int flag, long fen) {
		backend.table("oilorders").add(Backend.row("phone", ME, "orderformid", "o" + backend.nextId(), "oilcardid", SINOPEC,
				"orderformmoney", fen, "tradetype", type, "orderformip", "127.0.0.1", "tn", "1", "orderformtime", time, "finish_flag", flag));
	}

	static ListView list(Activity a) {
		// The list view sits inside the list_zhangdan layout, so it is looked up there.
		return (ListView) a.findViewById(R.id.list_zhangdan).findViewById(R.id.listview);
	}

	/** The bill list as "month: amount amount; month: ...". */
	static String bills(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			// Each month row is built fresh with getView, and its nested order list is then walked
			// the same way.
			View m = list(a).getAdapter().getView(i, null, list(a));
			sb.append(text(m, R.id.tv_month)).append(':');
			ListView in = (ListView) m.findViewById(R.id.nslv_oilorderform);
			for (int j = 0; j < in.getAdapter().getCount(); j++)
				sb.append(' ').append(text(in.getAdapter().getView(j, null, in), R.id.tv_orderformmoney));
			sb.append("; ");
		}
		// trim drops the last space, so a full string ends in ";" and an empty list gives "".
		return sb.toString().trim();
	}

	/**
	 * Clicks a filter header, then the option rel in the dialog that header opened.
	 */
	static void choose(Activity a, int header, int rel) {
		a.findViewById(header).performClick();
		ShadowDialog.getLatestDialog().findViewById(rel).performClick();
	}

	@Test
	public void billsOfAYearGroupedByMonthAndFiltered() {
		// The screen starts on the current year, so last year's November order shows only after
		// choosing rel2 of the year menu.
		int y = Calendar.getInstance().get(Calendar.YEAR);
		order(y + "-01-05 10:00:00", 1, 0, 10000);
		order(y + "-03-02 09:00:00", 2, 2, 20000);
		order(y + "-03-20 18:30:00", 3, 1, 50000);
		order((y - 1) + "-11-11 11:11:11", 2, 0, 30000);
		JiaYouZhangdanActivity a = open(JiaYouZhangdanActivity.class, null);
		// Months run newest first, and within March the 03-20 order (500.00) comes before the
		// 03-02 one (200.00).
		String all = "3月: 500.00 200.00; 1月: 100.00;";
		waitFor(() -> bills(a).equals(all));
		ListView in = (ListView) list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.nslv_oilorderform);
		assertEquals(SINOPEC, text(in.getAdapter().getView(0, null, in), R.id.tv_oilcardid));
		choose(a, R.id.ll_fangshi, R.id.rel2);
		// rel2 of the payment-way menu keeps the tradetype 2 order only; last year's tradetype 2
		// order is not in this year.
		waitFor(() -> bills(a).equals("3月: 200.00;"));
		choose(a, R.id.ll_fangshi, R.id.rel1); // two quick changes: only the last one's bills show, each once
		choose(a, R.id.ll_fangshi, R.id.rel0);
		waitFor(() -> bills(a).equals(all));
		// rel1 of the status menu keeps only the January order, the one with finish_flag 0 this
		// year.
		choose(a, R.id.ll_zhuangtai, R.id.rel1);
		waitFor(() -> bills(a).equals("1月: 100.00;"));
		choose(a, R.id.ll_zhuangtai, R.id.rel0);
		waitFor(() -> bills(a).equals(all));
		choose(a, R.id.ll_yuefen, R.id.rel3);
		// With a month chosen, the header shows a zero-padded month, 03月.
		waitFor(() -> bills(a).equals("03月: 500.00 200.00;"));
		choose(a, R.id.ll_yuefen, R.id.rel0);
		waitFor(() -> bills(a).equals(all));
		choose(a, R.id.ll_nianfen, R.id.rel2);
		waitFor(() -> bills(a).equals("11月: 300.00;"));
		// The year choice is kept when the month changes, and month rel1 matches none of last
		// year's orders.
		choose(a, R.id.ll_yuefen, R.id.rel1);
		waitFor(() -> bills(a).isEmpty());
	}

	static List<String> history() {
		// Reads the locally stored card history; the tests use it to check which card numbers it
		// holds.
		return new JiaYouChongZhiDB(new DBHelper(app()).getWritableDatabase()).queryChongZhiOilCard("");
	}

	@Test
	public void myCardsListAndUnbind() {
		bind(SINOPEC, "中国石化");
		bind(PETRO, "中国石油");
		JiayouMyOilCardActivity a = open(JiayouMyOilCardActivity.class, null);
		ListView l = (ListView) a.findViewById(R.id.listview);
		// Opening the card list also writes both bound cards into the local history.
		waitFor(() -> l.getAdapter().getCount() == 2 && history().size() == 2);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals(SINOPEC, text(row, R.id.tv_oilcard));
		row.findViewById(R.id.iv_delete).performClick();
		// Confirming the delete removes the row on the server and drops the card from the local
		// history.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals(PETRO, backend.find("oilcards", "phone", ME).get(0).get("oilcardid"));
		assertFalse(history().contains(SINOPEC));
	}

	/**
	 * Takes the private popupWindow by reflection; its content view is the card type list. A type
	 * of -1 skips choosing a type before OK is pressed.
	 */
	static JiayouMyOilCardAddActivity typeCard(JiayouMyOilCardAddActivity b, String card, int type) throws Exception {
		Field f = JiayouMyOilCardAddActivity.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		PopupWindow p = (PopupWindow) f.get(b);
		ListView types = (ListView) p.getContentView();
		// The type list is filled from the server, so the test waits for its two entries before
		// clicking one.
		waitFor(() -> types.getAdapter().getCount() == 2);
		((EditText) b.findViewById(R.id.et_oilcardid)).setText(card);
		if (type >= 0) {
			b.findViewById(R.id.et_oilcardtype).performClick();
			assertTrue(p.isShowing());
			types.getAdapter().getView(type, null, types).performClick();
		}
		b.findViewById(R.id.btn_ok).performClick();
		return b;
	}

	@Test
	public void bindACardOfATypeFromTheServer() throws Exception {
		JiayouMyOilCardActivity a = open(JiayouMyOilCardActivity.class, null);
		a.findViewById(R.id.navigation_right_button).performClick();
		// Type index 1 is 中国石油, which is also what the server stores for the card.
		JiayouMyOilCardAddActivity b = typeCard(next(a, JiayouMyOilCardAddActivity.class), PETRO, 1);
		assertEquals("中国石油", text(b, R.id.et_oilcardtype));
		waitFor(b::isFinishing);
		assertEquals("中国石油", backend.find("oilcards", "oilcardid", PETRO).get(0).get("oilcardtype"));
		// opened.get(0) is the card list; pausing and resuming it reloads the list with the new
		// card.
		opened.get(0).pause().resume();
		ListView l = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> l.getAdapter().getCount() == 1);
	}

	@Test
	public void bindMistakes() throws Exception {
		bind(SINOPEC, "中国石化");
		// An empty number, a missing type and an already bound card each give their own toast, and
		// the server still holds one card.
		typeCard(open(JiayouMyOilCardAddActivity.class, null), "", 0);
		waitToast("请输入正确的加油卡卡号");
		typeCard(open(JiayouMyOilCardAddActivity.class, null), PETRO, -1);
		waitToast("请选择加油卡类型");
		typeCard(open(JiayouMyOilCardAddActivity.class, null), SINOPEC, 0);
		waitToast("保存油卡失败");
		assertEquals(1, backend.find("oilcards", "phone", ME).size());
	}

	@Test
	public void payTestQrCodeAndAlipay() {
		PayTestActivity t = open(PayTestActivity.class, null);
		t.findViewById(R.id.btn_wx_saoma).performClick();
		WeixinPaySaoMaActivity s = next(t, WeixinPaySaoMaActivity.class);
		// The QR screen asks for a native-type WeChat order and shows its code image.
		waitFor(() -> "请使用微信扫一扫完成支付".equals(text(s, R.id.tv_result)));
		assertNotNull(((ImageView) s.findViewById(R.id.iv_qr_image)).getDrawable());
		assertEquals("NATIVE", backend.table("wxorders").get(0).get("trade_type"));
		t.findViewById(R.id.btn_alipay_app).performClick();
		waitToast("支付失败");
	}

	@Test
	public void weChatShareCancelledEarnsNothing() {
		// Reset first, so a value left by another test cannot hide a change.
		DDDHApplication.wxshare_return = 0;
		WXAPIFactory.createWXAPI(app(), WeixinPayConfigUtil.APP_ID).sendReq(new SendMessageToWX.Req());
		Intent i = shadowOf(app()).getNextStartedActivity();
		// With the default cancel answer the share entry finishes at once and awards nothing.
		assertTrue(open(WXEntryActivity.class, i).isFinishing());
		assertEquals(0, DDDHApplication.wxshare_return);
	}

	@Test
	public void weChatPayResultOfAnUnknownOrderSaysSo() {
		// The pay result screen reads this order id; no such order exists, so the query reports
		// that.
		DDDHApplication.out_trade_no = "nosuch";
		WXAPIFactory.setAnswer(BaseResp.ErrCode.ERR_OK);
		WXAPIFactory.createWXAPI(app(), WeixinPayConfigUtil.APP_ID).sendReq(new PayReq());
		WXPayEntryActivity r = open(WXPayEntryActivity.class, shadowOf(app()).getNextStartedActivity());
		waitFor(() -> "此交易订单号不存在".equals(text(r, R.id.tv_fail_reason)));
	}
}
