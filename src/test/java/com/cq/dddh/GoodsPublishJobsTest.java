/*
 * Drives the goods-publishing screens end to end under Robolectric and checks what lands in the
 * backend's goods table. The voice screen path runs through the private helpers in order: voice
 * opens the screen from the home tab, pick chooses a list-dialog entry, chooseEnd fills the end
 * address from the search screen, addPhoto and record attach media, and publish confirms and
 * returns the one new goods row. The form path builds SendGoodsActivity directly and fills the
 * start and end addresses through their own screens before committing. Backend rows are looked up
 * by the logged-in phone, and each test logs in with a different phone, so their counts stay
 * separate.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cq.dddh.HorizontalListView.HorizontalListView;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.PoiBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.ChooseEndAddressActivity;
import com.cq.dddh.ui.ChooseStartAddressActivity;
import com.cq.dddh.ui.FindGoodsActivity;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.ui.SearchAddress;
import com.cq.dddh.ui.SendGoodsActivity;
import com.cq.dddh.ui.VoiceSendGoods;
import com.cq.dddh.view.dialog.LeftDialog;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Login, open, waitFor, text, list, dialog, clickInDialog, idle and returnResult are used without
 * definition here, so they come from OrderTest or its ancestors.
 */
public class GoodsPublishJobsTest extends OrderTest {

	/** Opens VoiceSendGoods from the home tab's "我要发货" and waits for the located start. */
	private static VoiceSendGoods voice(MainTabsActivity main) {
		main.findViewById(R.id.lin_03).performClick();
		VoiceSendGoods v = open(main, VoiceSendGoods.class);
		waitFor(() -> text(v, R.id.publish_address).length() > 0);
		return v;
	}

	/** Opens the list dialog from opener and picks item i. */
	private static void pick(View opener, int i) {
		opener.performClick();
		waitFor(() -> dialog(LeftDialog.class) != null);
		ListView l = (ListView) dialog(LeftDialog.class).findViewById(R.id.item_list);
		// No row view is passed, and position and id are both i, so the list's item listener sees
		// the same index either way.
		l.performItemClick(null, i, i);
	}

	/** Opens SearchAddress for the end, types key and picks the first suggestion. */
	private static void chooseEnd(VoiceSendGoods v, String key) {
		v.findViewById(R.id.sendgoods_closedmap).performClick();
		SearchAddress s = open(v, SearchAddress.class);
		((EditText) s.findViewById(R.id.search_editext)).setText(key);
		idle(2);
		// Suggestions arrive only after the search runs, so the first row is clicked only once the
		// list has entries.
		waitFor(() -> list(s, R.id.address_list).getCount() > 0);
		list(s, R.id.address_list).performItemClick(null, 0, 0);
		// Hands the finished SearchAddress result back to v so its end address fields update.
		returnResult(s, v);
	}

	/** Adds a photo from the album through the crop step. */
	private static void addPhoto(VoiceSendGoods v) {
		v.findViewById(R.id.voice_tianjiahuowu).performClick();
		clickInDialog("相册");
		// The album choice must start an ACTION_PICK for a result; a content URI is then returned
		// as if an image had been chosen.
		Intent pick = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(v).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Answering the pick starts the crop request, whose result carries a 320x320 bitmap under
		// the data extra.
		Intent crop = shadowOf(v).getNextStartedActivityForResult().intent;
		shadowOf(v).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		idle(0);
	}

	/**
	 * Confirms publishing and returns the newest goods row for phone; requiring exactly one more
	 * row than before catches both a failed insert and a doubled one.
	 */
	private static Map<String, Object> publish(VoiceSendGoods v, String phone) {
		int before = backend.find("goods", "phone", phone).size();
		v.findViewById(R.id.voice_sendgoods).performClick();
		clickInDialog("确定");
		List<Map<String, Object>> mine = backend.find("goods", "phone", phone);
		assertEquals(before + 1, mine.size());
		return mine.get(mine.size() - 1);
	}

	@Test
	public void publishesByVoiceFromHome() {
		MainTabsActivity main = login("13900000101");
		VoiceSendGoods v = voice(main);
		pick(v.findViewById(R.id.sendgoods_type), 0);
		assertEquals("重货(吨)", text(v, R.id.voice_numofunit));
		chooseEnd(v, "解放碑");
		assertEquals("解放碑", text(v, R.id.closed_address));
		waitFor(() -> text(v, R.id.route_distance).startsWith("距离约"));
		// Strips every non-digit, so a text of 距离约 followed by 12 and a unit yields 12.
		int km = Integer.parseInt(text(v, R.id.route_distance).replaceAll("\\D", ""));
		// Expected fare is 100 plus 5 for each km beyond the first 5: for 12 km, 100 + 7 * 5 =
		// 135, while any distance up to 5 km stays at 100.
		int price = 100 + Math.max(0, km - 5) * 5;
		// The screen shows the price as a decimal, so 135 is expected as 135.0.
		assertEquals(price + ".0", text(v, R.id.reference_price));
		addPhoto(v);
		((EditText) v.findViewById(R.id.voice_acceptphone)).setText("13911112222");

		Map<String, Object> g = publish(v, "13900000101");
		assertEquals("重货(吨)", g.get("goodstypeid"));
		assertEquals(text(v, R.id.publish_address), g.get("begin_address"));
		assertEquals("解放碑", g.get("end_address"));
		assertEquals(price, g.get("price"));
		// Mileage is stored in metres as a string, 12 km becoming 12000.
		assertEquals(String.valueOf(km * 1000), g.get("mileage"));
		assertEquals("13911112222", g.get("recvgoodsphone"));
		// The cropped image must have been uploaded under the key the row stores.
		assertTrue(backend.files.containsKey(g.get("imgurl")));
		assertTrue(v.isFinishing());
		returnResult(v, main);
		assertEquals("发货成功，您可在我的订单页面的未定中看到这个订单信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchAddressListsPublishedEndsNewestFirst() throws InterruptedException {
		MainTabsActivity main = login("13900000102");
		// Publishes two ends one after the other, so both enter the end address history.
		for (String end : new String[] { "解放碑", "朝天门" }) {
			VoiceSendGoods v = voice(main);
			pick(v.findViewById(R.id.sendgoods_type), 1);
			chooseEnd(v, end);
			publish(v, "13900000102");
			returnResult(v, main);
			Thread.sleep(1100); // history times are kept to the second
		}
		VoiceSendGoods v = voice(main);
		v.findViewById(R.id.sendgoods_closedmap).performClick();
		SearchAddress s = open(v, SearchAddress.class);
		ListView l = list(s, R.id.address_list);
		assertEquals(2, l.getCount());
		// Newest first: the later end is listed first, under the name of the suggestion picked for
		// 朝天门.
		assertEquals("朝天门广场", ((PoiBean) l.getItemAtPosition(0)).getName());
		assertEquals("解放碑", ((PoiBean) l.getItemAtPosition(1)).getName());
		Cursor c = new DBHelper(app()).getReadableDatabase().rawQuery("select searchtime from endaddress_history", null);
		c.moveToFirst();
		// Each stored search time must start with the current date and hour followed by a colon.
		String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
		assertTrue(c.getString(0), c.getString(0).startsWith(hour + ":"));
		c.close();
		// Picking a history row fills the end address just as a suggestion does.
		l.performItemClick(null, 1, 1);
		returnResult(s, v);
		assertEquals("解放碑", text(v, R.id.closed_address));
	}

	@Test
	public void searchAddressEndsTheSearchWhenNothingMatches() {
		VoiceSendGoods v = voice(login("13900000109"));
		v.findViewById(R.id.sendgoods_closedmap).performClick();
		SearchAddress s = open(v, SearchAddress.class);
		((EditText) s.findViewById(R.id.search_editext)).setText("火星基地");
		idle(2);
		// With no match the progress dialog must be gone rather than left showing, and the list
		// stays empty.
		assertNull(dialogWith("正在搜索地址···"));
		assertEquals(0, list(s, R.id.address_list).getCount());
	}

	@Test
	public void deletedPhotoIsNotUploaded() {
		MainTabsActivity main = login("13900000103");
		VoiceSendGoods v = voice(main);
		pick(v.findViewById(R.id.sendgoods_type), 2);
		chooseEnd(v, "观音桥");
		addPhoto(v);
		// Once a photo is added the add button hides; deleting the photo must bring it back.
		assertEquals(View.GONE, v.findViewById(R.id.voice_tianjiahuowu).getVisibility());
		HorizontalListView h = (HorizontalListView) v.findViewById(R.id.horizonlistview_huowu);
		// The long-click listener is invoked directly on the first child to stand for a long
		// press.
		h.getOnItemLongClickListener().onItemLongClick(h, h.getChildAt(0), 0, 0);
		clickInDialog("确定");
		assertEquals(View.VISIBLE, v.findViewById(R.id.voice_tianjiahuowu).getVisibility());
		// With the photo deleted, the published row's image key is empty.
		assertEquals("", publish(v, "13900000103").get("imgurl"));
	}

	/** Holds the record button for ms milliseconds. */
	private static void record(View button, long ms) {
		// Down is stamped at time 0 and up at time ms, with a real sleep in between, so the hold
		// lasts about ms.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle(0);
		button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(0);
	}

	@Test
	public void recordsAVoiceNoteWithTheGoods() {
		MainTabsActivity main = login("13900000108");
		VoiceSendGoods v = voice(main);
		pick(v.findViewById(R.id.sendgoods_type), 0);
		chooseEnd(v, "解放碑");
		View button = v.findViewById(R.id.therecording_button);
		// A one-second hold is refused as too short, while 3.6 seconds is kept and shows the voice
		// bar.
		record(button, 1000);
		assertEquals("录音时间过短，请重新录制！", ShadowToast.getTextOfLatestToast());
		record(button, 3600);
		assertEquals(View.VISIBLE, v.findViewById(R.id.voice_relative).getVisibility());
		// Deleting the note restores the hint, and the third recording is the one uploaded with
		// the goods.
		v.findViewById(R.id.voice_delete).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.voice_hint).getVisibility());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		record(button, 3600);
		assertTrue(backend.files.containsKey(publish(v, "13900000108").get("audiourl")));
	}

	@Test
	public void publishNeedsTheEndAddress() {
		MainTabsActivity main = login("13900000104");
		VoiceSendGoods v = voice(main);
		pick(v.findViewById(R.id.sendgoods_type), 0);
		// Without an end address publishing is refused: the toast appears, no row is stored and
		// the screen stays open.
		v.findViewById(R.id.voice_sendgoods).performClick();
		waitFor(() -> "上传参数有误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.find("goods", "phone", "13900000104").isEmpty());
		assertFalse(v.isFinishing());
	}

	@Test
	public void unapprovedUserCannotPublish() {
		UserRoutes.addUser(backend, "13900000105");
		waitFor(() -> DDDHApplication.getInstance().getBingder() != null);
		VoiceSendGoods v = voice(loginAs("13900000105").get());
		// The send click is refused for the unapproved user before any field is filled.
		v.findViewById(R.id.voice_sendgoods).performClick();
		assertEquals("您的用户还没有通过审核，请等待审核通过后再执行该操作", ShadowToast.getTextOfLatestToast());
	}

	/** Picks the first county and its first town in the address form's dialog. */
	private static void chooseCountyAndTown(Activity c) {
		c.findViewById(R.id.county_and_town_layout).performClick();
		LeftDialogDeckCountyAndTown d = dialog(LeftDialogDeckCountyAndTown.class);
		// The county list loads asynchronously, and the town list only fills after a county is
		// picked.
		waitFor(() -> d.getDialogList1().getCount() > 0);
		d.getDialogList1().performItemClick(null, 0, 0);
		waitFor(() -> d.getDialogList2().getCount() > 0);
		d.getDialogList2().performItemClick(null, 0, 0);
	}

	@Test
	public void publishesByForm() {
		login("13900000106");
		PreferenceAdapter.saveLocalCityId(app(), 500100);
		SendGoodsActivity s = Robolectric.buildActivity(SendGoodsActivity.class).setup().get();
		((EditText) s.findViewById(R.id.goods_name)).setText("钢材");
		((EditText) s.findViewById(R.id.goods_amount)).setText("3");
		pick(s.findViewById(R.id.goods_unit), 0);
		pick(s.findViewById(R.id.goods_carType), 1);

		s.findViewById(R.id.start_address_layout).performClick();
		ChooseStartAddressActivity start = open(s, ChooseStartAddressActivity.class);
		chooseCountyAndTown(start);
		((EditText) start.findViewById(R.id.detailed_address)).setText("金山路27号");
		// Marked as default; the last block checks that a fresh start screen shows this address
		// again.
		start.findViewById(R.id.is_default_address_layout).performClick();
		start.findViewById(R.id.confirmation_address).performClick();
		// The result intent is kept before it is handed back so its townId and names can be
		// compared later.
		Intent st = shadowOf(start).getResultIntent();
		returnResult(start, s);

		s.findViewById(R.id.end_address_layout).performClick();
		ChooseEndAddressActivity end = open(s, ChooseEndAddressActivity.class);
		chooseCountyAndTown(end);
		end.findViewById(R.id.confirmation_address).performClick();
		// Confirming without a consignee is refused with a toast; name and phone are then filled
		// and confirmed again.
		assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) end.findViewById(R.id.publisher_name)).setText("李四");
		((EditText) end.findViewById(R.id.publisher_phone)).setText("13922223333");
		end.findViewById(R.id.confirmation_address).performClick();
		returnResult(end, s);

		s.findViewById(R.id.commit_goods).performClick();
		clickInDialog("确定");
		// Committing finishes the form with SEND_QUIT, and the first goods row for the phone holds
		// the form's values.
		assertEquals(SendGoodsActivity.SEND_QUIT, shadowOf(s).getResultCode());
		Map<String, Object> g = backend.find("goods", "phone", "13900000106").get(0);
		assertEquals("钢材", g.get("goodsname"));
		assertEquals(SystemConstant.GOODS_UNIT[0], g.get("unit"));
		assertEquals(SystemConstant.CAR_TYPES[1], g.get("cartype"));
		assertEquals(String.valueOf(st.getIntExtra("townId", 0)), g.get("begintown"));
		assertEquals("金山路27号", g.get("begin_address"));
		assertEquals("李四", g.get("recvgoodsname"));
		// No price was entered on the form, and the stored row holds 0.
		assertEquals(0, g.get("price"));
		// 找货源 lists it; the server knows no distance for it
		FindGoodsActivity find = Robolectric.buildActivity(FindGoodsActivity.class).setup().get();
		ListView l = GoodsFindJobsTest.list(find);
		waitFor(() -> GoodsFindJobsTest.addresses(find).contains("金山路27号"));
		// Only the row whose start is this address is checked for the unknown-distance label.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (GoodsFindJobsTest.text(GoodsFindJobsTest.row(find, i), R.id.begin_address).equals("金山路27号"))
				assertEquals("距离不详", GoodsFindJobsTest.text(GoodsFindJobsTest.row(find, i), R.id.findgoods_miles));

		ChooseStartAddressActivity again = Robolectric.buildActivity(ChooseStartAddressActivity.class).setup().get();
		waitFor(() -> text(again, R.id.county_and_town).length() > 0);
		// The county and town names are joined by a hyphen in the address label.
		assertEquals(st.getStringExtra("countyName") + "-" + st.getStringExtra("townName"), text(again, R.id.county_and_town));
		assertEquals("金山路27号", text(again, R.id.detailed_address));
	}

	@Test
	public void formNeedsTheGoodsName() {
		login("13900000107");
		SendGoodsActivity s = Robolectric.buildActivity(SendGoodsActivity.class).setup().get();
		s.findViewById(R.id.commit_goods).performClick();
		// Committing an empty form stops at the goods name check.
		assertEquals("货物名称不能为空", ShadowToast.getTextOfLatestToast());
	}
}
