/*
 * Robolectric tests of the goods-finding flow: the nearby goods list with paging, sorting, range,
 * destination search and filters, the per-row call, SMS, bid and sign options, voice notes, the
 * map screens, the goods detail opened from a push, and the sign invitation. seed writes goods
 * rows straight into the backend, each placed a given number of km north of LAT/LNG, and openFind
 * logs in ME with the review flags on or off before opening the list from the main screen. Child
 * screens are built from the intent their parent started, and their results are handed back with
 * receiveResult, so each test follows the same route between activities that the app takes. The
 * @Before hook empties the goods and offers tables.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.OrderDB;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.db.SearchHistoryDB;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.FiltrateGoodsActivity;
import com.cq.dddh.ui.FindGoodsActivity;
import com.cq.dddh.ui.FindGoodsSearchActivity;
import com.cq.dddh.ui.GoodsInfoDetailActivity;
import com.cq.dddh.ui.GoodsInfoMapActivity;
import com.cq.dddh.ui.OrderAgreementActivity;
import com.cq.dddh.ui.OrderDetailActivity;
import com.cq.dddh.ui.ShowGoodsMap;
import com.cq.dddh.widget.HFListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;
import android.os.Parcel;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class GoodsFindJobsTest extends AppTest {

	/**
	 * ME browses and takes goods; OWNER publishes them unless a test passes another publisher.
	 */
	static final String ME = "13900000101", OWNER = "13900000102";
	/**
	 * The place the distances are measured from; seed offsets each goods row from it.
	 */
	static final double LAT = 29.609835, LNG = 106.560513;

	@Before
	public void clean() {
		backend.table("goods").clear();
		backend.table("offers").clear();
	}

	/** Adds open goods that OWNER published, km north of the default place. */
	static long seed(String by, int price, double km, String cartype, String type, String end) {
		// The publisher is registered and named 张三, which the rows and the publisher panel show.
		UserRoutes.addUser(backend, by);
		backend.user(by).put("name", "张三");
		// The id is both the row's infoid and part of its begin address, "起点" plus the id, which
		// is how the tests read back the row order.
		long id = backend.nextId();
		// km*0.009 degrees of latitude is about km kilometres: km 2 puts the start at LAT+0.018,
		// which the map shows as about 2.00 km. Status 1 is an open row; the taken-goods tests set
		// it to 2. A price of 0 is shown as 竞价, and mileage 12000 shows as 12.0km.
		backend.table("goods").add(Backend.row("infoid", id, "phone", by, "username", "张三", "headurl", "", "goodsname", "钢材",
				"goodstypeid", type, "amount", "2", "unit", "吨", "cartype", cartype, "begincounty", "渝北区", "begintown", "1",
				"begin_address", "起点" + id, "begin_lat", LAT + km * 0.009, "begin_lng", LNG, "endcounty", "江北区", "endtown", "2",
				"end_address", end, "end_lat", 29.57, "end_lng", 106.57, "remark", "小心轻放", "price", price, "mileage", "12000",
				"recvgoodsname", "", "recvgoodsphone", "", "audiourl", "", "imgurl", "", "releasetime", Backend.now(), "status", 1,
				"carryphone", "", "carryname", "", "suretime", "", "cr_value", 0));
		return id;
	}

	static long seed(int price, double km) {
		return seed(OWNER, price, km, "厢式货车", "普货", "解放碑");
	}

	/** Logs in as a reviewed (or new) user and opens 找货源 from MainTab01; waits for the first answer. */
	static FindGoodsActivity openFind(boolean reviewed) {
		UserRoutes.addUser(backend, ME);
		Map<String, Object> u = backend.user(ME);
		// All three flags go to 1 for a reviewed user and to 0 otherwise; refusesUnreviewedUsers
		// relies on the 0 case.
		u.put("userType", reviewed ? 1 : 0);
		u.put("usingFlag", reviewed ? 1 : 0);
		u.put("sfzFlag", reviewed ? 1 : 0);
		Activity main = loginAs(ME).get();
		// The lin_01 tile must start the finder; the test opens it from that same intent.
		main.findViewById(R.id.lin_01).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(FindGoodsActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(FindGoodsActivity.class, i).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	static View row(Activity a, int i) {
		// A fresh row view from getView with no view to reuse, so it reflects the adapter's data
		// at this moment.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Begin addresses in list order, separated by spaces, used as a fingerprint of the row order.
	 */
	static String addresses(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++)
			sb.append(text(row(a, i), R.id.begin_address)).append(' ');
		return sb.toString().trim();
	}

	static void waitRows(Activity a, int n) {
		waitFor(() -> list(a).getAdapter().getCount() == n);
	}

	/** Clicks option i (0-based) of the option dialog showing. */
	static void option(int i) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Child 0 of option_ll is the close entry, so option 0 is child 1, the call; for unpriced
		// goods option 2 is the bid and option 3 the sign screen.
		assertTrue(d.isShowing());
		((ViewGroup) d.findViewById(R.id.option_ll)).getChildAt(i + 1).findViewById(R.id.option_rel).performClick();
	}

	static void waitOptions() {
		// Waits until the latest dialog is showing and is the option dialog, not some other
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.option_ll) != null);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared there
		// and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static SQLiteDatabase db() {
		return new DBHelper(app()).getWritableDatabase();
	}

	@Test
	public void listsNearbyGoodsPagesAndRefreshes() throws Exception {
		// 25 rows, all 1 km away, priced 100 to 124.
		for (int i = 0; i < 25; i++)
			seed(100 + i, 1);
		FindGoodsActivity a = openFind(true);
		// The first page holds 20 rows.
		waitRows(a, 20);
		View r = row(a, 0);
		assertEquals("张三", text(r, R.id.findvoicegoods_name));
		// 约1km comes from the 1 km offset; 12.0km comes from mileage 12000.
		assertEquals("约1km", text(r, R.id.fromgoods_miles));
		assertEquals("12.0km", text(r, R.id.findgoods_miles));
		// The private hfListener is taken by reflection, so the test can fire load-more and
		// refresh as a swipe would.
		HFListView.HFListViewListener l = (HFListView.HFListViewListener) field(a.findViewById(R.id.list_goodinfo), "hfListener");
		l.loadMore();
		// Loading more adds the remaining 5 rows.
		waitRows(a, 25);
		seed(500, 1);
		l.onRefresh();
		// Refresh drops back to one page of 20, with the 500 row added just now at the top.
		waitFor(() -> addresses(a).split(" ").length == 20 && text(row(a, 0), R.id.findgoods_price).equals("500元"));
	}

	@Test
	public void sortsByDistanceAndPrice() {
		// near is 1 km at 300, mid 2 km at 100, far 4 km at 200.
		long near = seed(300, 1), mid = seed(100, 2), far = seed(200, 4);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 3);
		a.findViewById(R.id.ll_sort_distance).performClick();
		// Each click on a sort header flips the direction, starting with ascending.
		assertEquals("起点" + near + " 起点" + mid + " 起点" + far, addresses(a));
		a.findViewById(R.id.ll_sort_distance).performClick();
		assertEquals("起点" + far + " 起点" + mid + " 起点" + near, addresses(a));
		a.findViewById(R.id.ll_sort_price).performClick();
		// By price ascending: mid 100, far 200, near 300.
		assertEquals("起点" + mid + " 起点" + far + " 起点" + near, addresses(a));
		a.findViewById(R.id.ll_sort_price).performClick();
		assertEquals("起点" + near + " 起点" + far + " 起点" + mid, addresses(a));
	}

	@Test
	public void sortsGoodsOfUnknownDistanceLast() {
		long near = seed(300, 1), unknown = seed(100, 2), far = seed(200, 4);
		// A zero latitude and longitude make the distance unknown.
		backend.find("goods", "infoid", unknown).get(0).put("begin_lat", 0.0);
		backend.find("goods", "infoid", unknown).get(0).put("begin_lng", 0.0);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 3);
		a.findViewById(R.id.ll_sort_distance).performClick();
		// The row of unknown distance sorts last in both directions.
		assertEquals("起点" + near + " 起点" + far + " 起点" + unknown, addresses(a));
		a.findViewById(R.id.ll_sort_distance).performClick();
		assertEquals("起点" + far + " 起点" + near + " 起点" + unknown, addresses(a));
	}

	@Test
	public void limitsTheRange() {
		long near = seed(100, 2);
		seed(100, 8);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 2);
		a.findViewById(R.id.ll_search_distance).performClick();
		// rel3 is 三公里以内, within three km, so the 8 km row goes and the 2 km row stays.
		ShadowDialog.getLatestDialog().findViewById(R.id.rel3).performClick();
		waitRows(a, 1);
		assertEquals("起点" + near, addresses(a));
		assertEquals("三公里以内", text(a.getWindow().getDecorView(), R.id.search_distance_text));
		a.findViewById(R.id.ll_search_distance).performClick();
		// rel10 widens the range again so both rows return.
		ShadowDialog.getLatestDialog().findViewById(R.id.rel10).performClick();
		waitRows(a, 2);
	}

	@Test
	public void searchesByDestinationWithHistory() {
		long wanted = seed(OWNER, 100, 1, "厢式货车", "普货", "解放碑步行街");
		seed(OWNER, 100, 1, "厢式货车", "普货", "观音桥");
		FindGoodsActivity a = openFind(true);
		waitRows(a, 2);
		a.findViewById(R.id.ll_search_endaddress).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		FindGoodsSearchActivity s = Robolectric.buildActivity(FindGoodsSearchActivity.class, i).setup().get();
		s.findViewById(R.id.search_btn).performClick();
		// An empty keyword is refused with a toast and does not close the screen.
		assertEquals("请输入有效的关键字", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.search_text)).setText("解放碑");
		s.findViewById(R.id.search_btn).performClick();
		// A keyword search ends with result code 10000 and is saved to the history.
		assertEquals(10000, shadowOf(s).getResultCode());
		assertEquals("解放碑", new SearchHistoryDB(db()).queryKeyWords(2).get(0).getKeywords());
		// The result is handed back to the finder, which reloads with rows whose destination
		// contains 解放碑.
		shadowOf(a).receiveResult(i, 10000, shadowOf(s).getResultIntent());
		waitRows(a, 1);
		assertEquals("起点" + wanted, addresses(a));
		// the history offers the keyword again
		FindGoodsSearchActivity s2 = Robolectric.buildActivity(FindGoodsSearchActivity.class, i).setup().get();
		ListView h = (ListView) s2.findViewById(R.id.historylist);
		assertEquals(1, h.getAdapter().getCount());
		// Clicking a history row returns its keyword in the "keywords" extra.
		h.performItemClick(null, 0, 0);
		assertEquals("解放碑", shadowOf(s2).getResultIntent().getStringExtra("keywords"));
		FindGoodsSearchActivity s3 = Robolectric.buildActivity(FindGoodsSearchActivity.class, i).setup().get();
		s3.findViewById(R.id.tv_delete_searchhistory).performClick();
		// Confirming the delete hides the history list and empties the saved keywords.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		assertEquals(View.GONE, s3.findViewById(R.id.historylist).getVisibility());
		assertEquals(0, new SearchHistoryDB(db()).queryKeyWords(2).size());
	}

	@Test
	public void filtersByCarTypeAndGoodsType() {
		// Only this row has both a flatbed car type and a 冻货 goods type; the chosen 冻货 still
		// matches its stored 冻货(吨).
		long wanted = seed(OWNER, 100, 1, "平板车", "冻货(吨)", "解放碑");
		seed(OWNER, 100, 1, "平板车", "普货", "解放碑");
		seed(OWNER, 100, 1, "厢式货车", "冻货", "解放碑");
		FindGoodsActivity a = openFind(true);
		waitRows(a, 3);
		a.findViewById(R.id.navigation_right_button).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		FiltrateGoodsActivity f = Robolectric.buildActivity(FiltrateGoodsActivity.class, i).setup().get();
		((EditText) f.findViewById(R.id.car_type)).setText("平板车");
		f.findViewById(R.id.goods_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_list);
		// Item 1 of the goods type dialog puts 冻货 into the field.
		types.performItemClick(null, 1, 1);
		assertEquals("冻货", ((EditText) f.findViewById(R.id.goods_type)).getText().toString());
		f.findViewById(R.id.condition_ok).performClick();
		assertEquals(FiltrateGoodsActivity.CONDITION_GOODS_OK, shadowOf(f).getResultCode());
		shadowOf(a).receiveResult(i, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		waitRows(a, 1);
		assertEquals("起点" + wanted, addresses(a));
	}

	@Test
	public void showsThePublishersPanel() {
		seed(100, 1);
		seed(100, 2);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 2);
		// Clicking a row opens a panel with the publisher's details.
		list(a).performItemClick(row(a, 0), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> d.findViewById(R.id.ll_userinfo).getVisibility() == View.VISIBLE);
		assertEquals("张三", text(d.getWindow().getDecorView(), R.id.tv_name));
		// OWNER published both seeded rows, hence 2(次).
		assertEquals("2(次)", text(d.getWindow().getDecorView(), R.id.tv_release_amount));
	}

	@Test
	public void callsAndTextsThePublisher() {
		long id = seed(100, 1);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 1);
		row(a, 0).findViewById(R.id.findvoicegoods_call).performClick();
		waitOptions();
		ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.option_ll);
		assertEquals(4, options.getChildCount()); // close + call, SMS, sign: priced goods take no bids
		option(0);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call option opens the dialler with OWNER's number rather than calling directly.
		assertEquals("tel:" + OWNER, dial.getDataString());
		row(a, 0).findViewById(R.id.findvoicegoods_call).performClick();
		waitOptions();
		option(1);
		assertEquals("smsto:" + OWNER, shadowOf(a).getNextStartedActivity().getDataString());
		// After the call and the SMS, the goods is recorded in the local OrderDB and OWNER is a
		// recent contact of ME.
		assertEquals(1, new OrderDB(db()).queryExist(id));
		RecentContactBean c = new RecentContactBean();
		c.setPhone(ME);
		c.setLink_phone(OWNER);
		assertEquals(1, new RecentContactDB(db()).queryRecentContactCount(c));
	}

	@Test
	public void bidsOnGoodsWithoutPrice() {
		long id = seed(0, 1);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 1);
		assertEquals("竞价", text(row(a, 0), R.id.findgoods_price));
		row(a, 0).findViewById(R.id.findvoicegoods_call).performClick();
		waitOptions();
		option(2);
		Dialog bid = ShadowDialog.getLatestDialog();
		bid.findViewById(R.id.btn_tips_positive).performClick();
		// An empty bid is refused with a toast and leaves no local record.
		assertEquals("竞争价格不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new OrderDB(db()).queryExist(id));
		((EditText) bid.findViewById(R.id.et_value)).setText("350");
		bid.findViewById(R.id.btn_tips_positive).performClick();
		waitFor(() -> "竞价成功".equals(ShadowToast.getTextOfLatestToast()));
		// The offer is stored with ME and the price as the typed text.
		Map<String, Object> o = backend.find("offers", "infoid", id).get(0);
		assertEquals(ME, o.get("phone"));
		assertEquals("350", o.get("price"));
		assertEquals(1, new OrderDB(db()).queryExist(id));
	}

	@Test
	public void invitesToSignFromTheBidDialog() {
		long id = seed(0, 1);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 1);
		row(a, 0).findViewById(R.id.findvoicegoods_call).performClick();
		waitOptions();
		option(3);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderAgreementActivity.class.getName(), i.getComponent().getClassName());
		// The sign screen gets the goods id and the publisher's phone in the "bundle" extra.
		assertEquals(id, i.getBundleExtra("bundle").getLong("orderinfoid"));
		assertEquals(OWNER, i.getBundleExtra("bundle").getString("orderphone"));
	}

	@Test
	public void refusesUnreviewedUsers() {
		seed(100, 1);
		FindGoodsActivity a = openFind(false);
		waitRows(a, 1);
		row(a, 0).findViewById(R.id.findvoicegoods_call).performClick();
		// Checked right after the click, so the refusal toast is raised during the click itself.
		assertEquals("您的用户还没有通过审核，暂时还不能进行该操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tellsOfOwnAndTakenGoods() {
		long own = seed(ME, 100, 1, "厢式货车", "普货", "解放碑"), taken = seed(100, 2);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 2);
		// Sorting by distance puts ME's own 1 km row first, ahead of the 2 km row.
		a.findViewById(R.id.ll_sort_distance).performClick();
		row(a, 0).findViewById(R.id.findvoicegoods_call).performClick();
		assertEquals("这是您自己发的货物", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tips_title));
		// Marked taken after the list loaded, so only the click finds out; the list then reloads
		// without that row.
		backend.find("goods", "infoid", taken).get(0).put("status", 2);
		row(a, 1).findViewById(R.id.findvoicegoods_call).performClick();
		waitRows(a, 1);
		assertEquals("这个货物已经被抢了", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tips_message));
		assertEquals("起点" + own, addresses(a));
	}

	@Test
	public void playsTheVoiceNote() {
		long id = seed(100, 1);
		// The voice file the backend serves for this goods is three bytes long.
		backend.files.put("doc/voice/" + id + ".amr", new byte[] { 1, 2, 3 });
		backend.find("goods", "infoid", id).get(0).put("audiourl", "doc/voice/" + id + ".amr");
		FindGoodsActivity a = openFind(true);
		waitRows(a, 1);
		View r = row(a, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.voicegoods_play).getVisibility());
		// The cached name is the audiourl with / turned into _: doc/voice/ID.amr becomes
		// doc_voice_ID.amr under com.cq.dddh/download/goodsinfo_voice.
		File cached = new File(Environment.getExternalStorageDirectory(), "com.cq.dddh/download/goodsinfo_voice/doc_voice_" + id + ".amr");
		// Registers a 1000 ms clip for the cached path, so the shadow MediaPlayer can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		r.findViewById(R.id.findvoicegoods_photo).performClick();
		View icon = r.findViewById(R.id.findvoicegoods_start);
		// The play icon turns into the pause drawable once playback starts, and the cached file
		// then holds all three bytes.
		waitFor(() -> icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.findgoods_pause);
		assertEquals(3, cached.length());
	}

	@Test
	public void opensTheAddressOnTheMap() {
		long id = seed(100, 1);
		FindGoodsActivity a = openFind(true);
		waitRows(a, 1);
		row(a, 0).findViewById(R.id.begin_address).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoMapActivity.class.getName(), i.getComponent().getClassName());
		GoodsInfoMapActivity m = Robolectric.buildActivity(GoodsInfoMapActivity.class, i).setup().get();
		BaiduMap map = ((TextureMapView) m.findViewById(R.id.tmv_detail)).getMap();
		waitFor(() -> map.getInfoWindow() != null);
		// The info window shows the begin address and the 1 km offset as 1.00 km, with one marker
		// on the map.
		assertEquals("起点" + id + "\n(距您约1.00公里)", text(map.getInfoWindow().getView(), R.id.tv_company_address));
		assertEquals(1, map.getMarkers().size());
	}

	@Test
	public void showsTheGoodsMap() {
		// LAT+0.018 is 2 km north by seed's 0.009 per km, shown as 2.00 km.
		Intent i = new Intent(app(), ShowGoodsMap.class).putExtra("lat", LAT + 0.018).putExtra("lng", LNG).putExtra("UserName", "张三");
		ShowGoodsMap m = Robolectric.buildActivity(ShowGoodsMap.class, i).setup().get();
		BaiduMap map = ((TextureMapView) m.findViewById(R.id.tmv_detail)).getMap();
		waitFor(() -> map.getInfoWindow() != null);
		assertEquals("张三的货物(距您约2.00公里)", text(map.getInfoWindow().getView(), R.id.tv_company_address));
	}

	/** Logs in (reviewed) and opens the goods detail as a goods-push row does (MainTab03). */
	static OrderDetailActivity openDetail(long id) {
		UserRoutes.addUser(backend, ME);
		// All three review flags are set, as for a reviewed user in openFind.
		for (String k : new String[] { "userType", "usingFlag", "sfzFlag" })
			backend.user(ME).put(k, 1);
		loginAs(ME);
		Intent i = new Intent(app(), GoodsInfoDetailActivity.class).putExtra("infoId", id);
		GoodsInfoDetailActivity g = Robolectric.buildActivity(GoodsInfoDetailActivity.class, i).setup().get();
		// The detail activity forwards to OrderDetailActivity; the test opens that with the intent
		// it started.
		waitForStarted(g);
		Intent d = shadowOf(g).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), d.getComponent().getClassName());
		// the goods (GoodInfoBean, "cgoods") travel in a Parcel as between processes
		Parcel p = Parcel.obtain();
		// Writing to the Parcel and reading it back from position 0 rebuilds the intent, so the
		// goods extra must survive that round trip.
		d.writeToParcel(p, 0);
		p.setDataPosition(0);
		d = Intent.CREATOR.createFromParcel(p);
		return Robolectric.buildActivity(OrderDetailActivity.class, d).setup().get();
	}

	@Test
	public void showsTheGoodsDetailAndCallsTheOwner() {
		long id = seed(260, 1);
		OrderDetailActivity d = openDetail(id);
		View v = d.getWindow().getDecorView();
		assertEquals("货物名称：钢材", text(v, R.id.tv_goods_name));
		assertEquals("260元", text(v, R.id.tv_price));
		assertEquals("张三", text(v, R.id.tv_consignor));
		d.findViewById(R.id.iv_call_consignor).performClick();
		assertEquals("tel:" + OWNER, shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.iv_send_message).performClick();
		assertEquals("smsto:" + OWNER, shadowOf(d).getNextStartedActivity().getDataString());
		assertEquals(1, new RecentContactDB(db()).queryMyRecentContact(ME).size());
	}

	@Test
	public void deletesThePushAndGoesToSign() {
		long id = seed(260, 1);
		OrderDetailActivity d = openDetail(id);
		d.findViewById(R.id.btn_sign_this_order).performClick();
		// Signing starts the agreement screen with the goods id in the bundle.
		Intent s = waitForStarted(d);
		assertEquals(OrderAgreementActivity.class.getName(), s.getComponent().getClassName());
		assertEquals(id, s.getBundleExtra("bundle").getLong("orderinfoid"));
		d.findViewById(R.id.btn_delete_this_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		// Confirming the delete sets the RESULT code and finishes the screen.
		assertEquals(OrderDetailActivity.RESULT, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
	}

	@Test
	public void refusesToSignTakenGoodsAndMissingGoods() {
		long id = seed(260, 1);
		OrderDetailActivity d = openDetail(id);
		// Marked taken after the detail opened, so the sign click must check with the server.
		backend.find("goods", "infoid", id).get(0).put("status", 2);
		d.findViewById(R.id.btn_sign_this_order).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("这个货物已经被抢了"));
		// No goods is expected under infoId 1, so the detail screen toasts and finishes.
		GoodsInfoDetailActivity g = Robolectric.buildActivity(GoodsInfoDetailActivity.class,
				new Intent(app(), GoodsInfoDetailActivity.class).putExtra("infoId", 1L)).setup().get();
		waitFor(g::isFinishing);
		assertEquals("该货源信息已不存在", ShadowToast.getTextOfLatestToast());
	}

	static OrderAgreementActivity openAgreement(String to, long id) {
		// Waits for DDDHApplication.getInstance().getBingder() to be non-null before logging in
		// and opening the screen.
		waitFor(() -> DDDHApplication.getInstance().getBingder() != null);
		UserRoutes.addUser(backend, ME);
		loginAs(ME);
		android.os.Bundle b = new android.os.Bundle();
		b.putLong("orderinfoid", id);
		b.putString("orderphone", to);
		Intent i = new Intent(app(), OrderAgreementActivity.class).putExtra("bundle", b);
		return Robolectric.buildActivity(OrderAgreementActivity.class, i).setup().get();
	}

	@Test
	public void sendsTheSignInvitation() {
		long id = seed(0, 1);
		OrderAgreementActivity a = openAgreement(OWNER, id);
		a.findViewById(R.id.agreebutton).performClick();
		// Without the agreement box ticked, the button only shows a toast.
		assertEquals("你还未同意此订单协议", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.agreebox).performClick();
		a.findViewById(R.id.agreebutton).performClick();
		// The invitation is stored for OWNER with type 4, and its text starts with 4, the goods id
		// and a "|" after each.
		waitFor(() -> !backend.find("native_pending", "target", OWNER).isEmpty());
		Map<String, Object> m = backend.find("native_pending", "target", OWNER).get(0);
		assertEquals(4, m.get("type"));
		assertTrue(String.valueOf(m.get("text")).startsWith("4|" + id + "|"));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		// Confirming the dialog after sending sets ORDER_AGREE as the result.
		assertEquals(OrderAgreementActivity.ORDER_AGREE, shadowOf(a).getResultCode());
	}

	@Test
	public void leavingWhileTheInvitationIsSentShowsNoDialog() {
		long id = seed(0, 1);
		OrderAgreementActivity a = openAgreement(OWNER, id);
		a.findViewById(R.id.agreebox).performClick();
		a.findViewById(R.id.agreebutton).performClick();
		// Going back right after sending still delivers the invitation, but no dialog may be left
		// showing.
		a.findViewById(R.id.image_back).performClick();
		waitFor(() -> !backend.find("native_pending", "target", OWNER).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tellsWhyAnInvitationFailed() {
		// This phone is never registered, so the invitation fails with the unregistered or
		// blacklisted toast.
		OrderAgreementActivity a = openAgreement("13900000199", 5);
		a.findViewById(R.id.agreebox).performClick();
		a.findViewById(R.id.agreebutton).performClick();
		waitFor(() -> ShadowToast.showedToast("未注册用户或者黑名单用户"));
	}
}
