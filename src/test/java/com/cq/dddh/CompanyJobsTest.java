/*
 * Robolectric tests of the logistics company screens against the test backend. They cover the city
 * list with paging, keyword search and line filtering, dialing, the detail page and message board,
 * and the owner's own pages for proofs, name, address, lines, pickup points and logo. user() and
 * company() put fixture rows straight into backend maps. Tests later read the same maps, via
 * c.get, to see what the app saved. openList, openDetail, openMyCompany and myCompany chain login,
 * a tap and building the started activity from its intent. Because lists fill asynchronously, rows
 * are found by their text, and waitFor polls until they appear.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CompanyLineBean;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.CompanyRoutes;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.CompanyInfoLine;
import com.cq.dddh.ui.CompanyMapActivity;
import com.cq.dddh.ui.MainLogisticsCompanyActivity;
import com.cq.dddh.ui.MainLogisticsLineActivity;
import com.cq.dddh.ui.MainLogisticsSearchActivity;
import com.cq.dddh.ui.MainLogisticsTestItemActivity;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.ui.ShowPhotoActivity;
import com.cq.dddh.ui.Tab04_CompanyAddressActivity;
import com.cq.dddh.ui.Tab04_CompanyInfoActivity;
import com.cq.dddh.ui.Tab04_CompanyLine2Activity;
import com.cq.dddh.ui.Tab04_CompanyQuhuoActivity;
import com.cq.dddh.ui.Tab04_HasNoCompanyActivity;
import com.cq.dddh.widget.HFListView;
import com.cq.dddh.widget.tree.checkbox.Node;
import com.cq.dddh.widget.tree.checkbox.TreeListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyJobsTest extends AppTest {

	/**
	 * Incremented on every use, so each user or login in a test run gets a phone no other test has
	 * used.
	 */
	private static long nextPhone = 13900001000L;

	/** A user of the stand-in whose papers are audited (the list's dial and detail need it). */
	private static String user() {
		// Registers the phone and sets usingFlag and sfzFlag to 1. Tests gated on an audited user
		// need both flags.
		String phone = String.valueOf(nextPhone++);
		UserRoutes.addUser(backend, phone);
		backend.user(phone).put("usingFlag", 1);
		backend.user(phone).put("sfzFlag", 1);
		return phone;
	}

	/** A company of a new owner in city (an area id), serving the given line areas. */
	private static Map<String, Object> company(String name, long city, long... lines) {
		Map<String, Object> c = CompanyRoutes.company(backend, user());
		c.put("company", name);
		c.put("linker", "李经理");
		c.put("linkphone", "023-67001234");
		// The province id is the city id with its last four digits zeroed by integer division:
		// 110100 / 10000 = 11, × 10000 = 110000.
		c.put("provinceid", city / 10000 * 10000);
		c.put("cityid", city);
		c.put("lat", 29.6072);
		c.put("lng", 106.5538);
		c.put("yyzz_flag", 1);
		List<Object> l = new ArrayList<Object>();
		for (long id : lines)
			l.add(CompanyRoutes.line(id, ""));
		c.put("linelist", l);
		return c;
	}

	/** Logs in as a new audited user living in city and opens the company list from the home tab. */
	private static MainLogisticsLineActivity openList(long city) {
		MainTabsActivity main = loginAs(user()).get();
		// Stores the province, derived the same way as in company(), and the city as the local
		// region. The list only shows companies of this city.
		PreferenceAdapter.saveLocalProvinceId(app(), (int) (city / 10000 * 10000));
		PreferenceAdapter.saveLocalCityId(app(), (int) city);
		main.findViewById(R.id.lin_04).performClick();
		// The home tile starts the list screen, and it is built from that exact intent so it sees
		// the same extras.
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MainLogisticsLineActivity.class, i).setup().get();
	}

	private static ListView list(Activity a, int hfList) {
		// The id names a wrapper view; the ListView that holds the rows is its child with id
		// listview.
		return (ListView) a.findViewById(hfList).findViewById(R.id.listview);
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.company_name)).getText().toString());
		return out;
	}

	/** Waits until the list shows every one of names, and returns what it shows. */
	private static List<String> waitNames(Activity a, String... names) {
		ListView lv = list(a, R.id.main_logistics_listview);
		// containsAll lets the list hold more names than asked for; it only waits until all the
		// given ones show.
		waitFor(() -> names(lv).containsAll(List.of(names)));
		return names(lv);
	}

	@Test
	public void listsTheCompaniesOfMyCityAndOpensTheirLogos() {
		company("北京甲物流", 110100).put("logo_url", "doc/company/logo/1.jpg");
		company("北京乙物流", 110100);
		company("天津丙物流", 120100);
		MainLogisticsLineActivity a = openList(110100);
		List<String> names = waitNames(a, "北京甲物流", "北京乙物流");
		assertFalse(names.contains("天津丙物流"));
		assertEquals(View.GONE, a.findViewById(R.id.search_no_result).getVisibility());
		ListView lv = list(a, R.id.main_logistics_listview);
		int row = names.indexOf("北京甲物流");
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_logo).performClick();
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getStringArrayListExtra("pathList").size());
	}

	@Test
	public void loadsMorePagesWithoutRepeats() throws Exception {
		for (int i = 0; i < 25; i++)
			company("天津物流" + i, 120100);
		MainLogisticsLineActivity a = openList(120100);
		ListView lv = list(a, R.id.main_logistics_listview);
		// The first page holds 20 of the 25 companies; loadMore should fetch the other 5.
		waitFor(() -> lv.getAdapter().getCount() == 20);
		// hfListener is private in HFListView, so it is read by reflection. Calling loadMore on it
		// directly stands in for the user scrolling to the bottom.
		Field f = HFListView.class.getDeclaredField("hfListener");
		f.setAccessible(true);
		((HFListView.HFListViewListener) f.get(a.findViewById(R.id.main_logistics_listview))).loadMore();
		List<String> names = waitNames(a, "天津物流0", "天津物流24");
		// A set of the names is the same size as the list only if no company appears twice after
		// the second page.
		assertEquals(names.size(), new java.util.HashSet<String>(names).size());
		for (int i = 0; i < 25; i++)
			assertTrue(names.contains("天津物流" + i));
	}

	@Test
	public void searchesByKeywordAndKeepsTheHistory() {
		company("重庆顺风物流", 500100);
		company("重庆长江货运", 500100);
		MainLogisticsLineActivity a = openList(500100);
		waitNames(a, "重庆顺风物流", "重庆长江货运");
		a.findViewById(R.id.ss_icon).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		MainLogisticsSearchActivity s = Robolectric.buildActivity(MainLogisticsSearchActivity.class, i).setup().get();
		s.findViewById(R.id.search_btn).performClick();
		// An empty keyword is rejected with a toast and the search screen stays open.
		assertEquals("请输入有效的关键字", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.search_text)).setText("长江");
		s.findViewById(R.id.search_btn).performClick();
		assertTrue(s.isFinishing());
		// A valid keyword finishes the search screen with result code 10. Feeding that result back
		// to the list narrows it to the one matching company.
		assertEquals(10, shadowOf(s).getResultCode());
		shadowOf(a).receiveResult(i, 10, shadowOf(s).getResultIntent());
		waitFor(() -> names(list(a, R.id.main_logistics_listview)).equals(List.of("重庆长江货运")));

		// A new search screen built from the same intent shows the one stored keyword, and tapping
		// it returns that keyword as the result.
		MainLogisticsSearchActivity again = Robolectric.buildActivity(MainLogisticsSearchActivity.class, i).setup().get();
		ListView history = (ListView) again.findViewById(R.id.historylist);
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		assertEquals("长江", shadowOf(again).getResultIntent().getStringExtra("keywords"));
	}

	@Test
	public void findsTheCompaniesServingAChosenLine() {
		// Area ids nest: county 510104 is in city 510100, which is in province 510000. After
		// choosing county 510104, the list shows the county-level line and the whole-province
		// line. It leaves out the other county and the company of another city.
		company("上海锦江专线", 310100, 510104);
		company("上海四川全省", 310100, 510000);
		company("上海武侯专线", 310100, 510107);
		company("北京锦江专线", 110100, 510104);
		MainLogisticsLineActivity a = openList(310100);
		a.findViewById(R.id.main_logistics_line_ll).performClick();
		pick("四川省");
		pick("成都市");
		pick("锦江区");
		List<String> names = waitNames(a, "上海锦江专线", "上海四川全省");
		assertFalse(names.contains("上海武侯专线") || names.contains("北京锦江专线"));
		assertEquals("锦江区", ((TextView) a.findViewById(R.id.area_text)).getText().toString());
		a.findViewById(R.id.main_logistics_line_ll).performClick(); // again: the chosen line is highlighted
		pick("四川省");
		pick("成都市");
		pick("武侯区");
		waitNames(a, "上海武侯专线", "上海四川全省");
	}

	/** Waits for the line picker to show name and picks it. */
	private static void pick(String name) {
		// dialog_line is a static field of the list activity holding the open line picker. Its
		// grid is refilled for each level: province, then city, then county.
		Dialog d = MainLogisticsLineActivity.dialog_line;
		GridView g = (GridView) d.findViewById(R.id.poplist_gridview);
		// Both visibility and the name are awaited, because the grid is reloaded between levels.
		waitFor(() -> g.getVisibility() == View.VISIBLE && position(g, name) >= 0);
		int p = position(g, name);
		g.performItemClick(g.getAdapter().getView(p, null, g), p, 0);
	}

	private static int position(AdapterView<?> g, String name) {
		Adapter ad = g.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View v = ad.getView(i, null, g);
			// A row is either a bare TextView or a layout holding one with id only_tv; a missing
			// name returns -1.
			TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.only_tv);
			if (name.equals(t.getText().toString()))
				return i;
		}
		return -1;
	}

	@Test
	public void dialsACompanyAndKeepsItAsARecentContact() {
		Map<String, Object> c = company("北京拨号物流", 110100);
		MainLogisticsLineActivity a = openList(110100);
		ListView lv = list(a, R.id.main_logistics_listview);
		waitFor(() -> names(lv).contains("北京拨号物流"));
		lv.getAdapter().getView(names(lv).indexOf("北京拨号物流"), null, lv).findViewById(R.id.item_phone_imagebutton).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent uses the company's phone. Dialing also saves that phone as the first
		// recent contact of the logged-in account.
		assertEquals("tel:" + c.get("phone"), dial.getDataString());
		String me = PreferenceAdapter.loadLoginAccount(a);
		assertEquals(c.get("phone"), new RecentContactDB(new DBHelper(a).getWritableDatabase()).queryMyRecentContact(me).get(0).getLink_phone());
	}

	@Test
	public void dialsACompanyThatNamesNoLinkMan() {
		Map<String, Object> c = company("北京无联系人物流", 110100);
		// The fixture map is changed after creation, and the list reads it later, so this company
		// reaches the list with an empty link man.
		c.put("linker", "");
		MainLogisticsLineActivity a = openList(110100);
		ListView lv = list(a, R.id.main_logistics_listview);
		waitFor(() -> names(lv).contains("北京无联系人物流"));
		lv.getAdapter().getView(names(lv).indexOf("北京无联系人物流"), null, lv).findViewById(R.id.item_phone_imagebutton).performClick();
		assertEquals("tel:" + c.get("phone"), shadowOf(a).getNextStartedActivity().getDataString());
		String me = PreferenceAdapter.loadLoginAccount(a);
		assertEquals(c.get("phone"), new RecentContactDB(new DBHelper(a).getWritableDatabase()).queryMyRecentContact(me).get(0).getLink_phone());
	}

	@Test
	public void anUnauditedUserMayNotDialOrOpenACompany() {
		company("北京未审物流", 110100);
		// This account skips user(), so it never gets usingFlag and sfzFlag. Both the dial button
		// and the row must be refused with the same toast.
		MainTabsActivity main = loginAs(String.valueOf(nextPhone++)).get();
		PreferenceAdapter.saveLocalCityId(app(), 110100);
		main.findViewById(R.id.lin_04).performClick();
		MainLogisticsLineActivity a = Robolectric.buildActivity(MainLogisticsLineActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = list(a, R.id.main_logistics_listview);
		waitFor(() -> names(lv).contains("北京未审物流"));
		View row = lv.getAdapter().getView(names(lv).indexOf("北京未审物流"), null, lv);
		row.findViewById(R.id.item_phone_imagebutton).performClick();
		row.performClick();
		// Neither tap started an activity, so the next started activity is null.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("您的用户还没有通过审核，暂时还不能进行该操作", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the company's detail from its row in the list. */
	private static MainLogisticsCompanyActivity openDetail(String name, long city) {
		MainLogisticsLineActivity a = openList(city);
		ListView lv = list(a, R.id.main_logistics_listview);
		waitFor(() -> names(lv).contains(name));
		lv.getAdapter().getView(names(lv).indexOf(name), null, lv).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(MainLogisticsCompanyActivity.class, i).setup().get();
	}

	@Test
	public void showsACompanyWithItsLinesPointsAndPlace() {
		// A company in city 510100 serving areas 500106 and 110000, with two pickup points; the
		// detail shows both as trees.
		Map<String, Object> c = company("成都详情物流", 510100, 500106, 110000);
		List<Object> points = new ArrayList<Object>();
		points.add(Backend.row("pointname", "龙头寺点", "linkphone", "13800001111", "address", "龙头寺路16号"));
		points.add(Backend.row("pointname", "北站点", "linkphone", "13800002222", "address", "昆仑大道2号"));
		c.put("pointlist", points);
		MainLogisticsCompanyActivity d = openDetail("成都详情物流", 510100);
		assertEquals("成都详情物流", ((TextView) d.findViewById(R.id.company_name)).getText().toString());
		assertEquals("李经理", ((TextView) d.findViewById(R.id.company_linkman)).getText().toString());
		assertEquals(c.get("phone"), ((TextView) d.findViewById(R.id.company_phone_2)).getText().toString());
		// lines: 重庆市 > 重庆市 > 沙坪坝区 and 北京市 > 全北京市; points: two names with their address rows
		assertEquals(5, ((ListView) d.findViewById(R.id.listview_line_tree)).getAdapter().getCount());
		assertEquals(4, ((ListView) d.findViewById(R.id.listview_point_tree)).getAdapter().getCount());
		d.findViewById(R.id.company_phone_2).performClick();
		// Dialing from the detail first asks for confirmation; only the dialog's positive button
		// starts the dial intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		assertEquals("tel:" + c.get("phone"), shadowOf(d).getNextStartedActivity().getDataString());

		d.findViewById(R.id.tv_show_map).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		// The map screen gets the company's latitude in its intent.
		assertEquals(29.6072, i.getDoubleExtra("lat", 0), 1e-9);
		CompanyMapActivity m = Robolectric.buildActivity(CompanyMapActivity.class, i).setup().get();
		BaiduMap map = ((TextureMapView) m.findViewById(R.id.tmv_detail)).getMap();
		waitFor(() -> map.getInfoWindow() != null);
		String text = ((TextView) map.getInfoWindow().getView().findViewById(R.id.tv_company_address)).getText().toString();
		// The info window text starts with the company name and the distance line. No field may be
		// missing, since that would leave the text ending in null.
		assertTrue(text, text.startsWith("成都详情物流\n(距您约") && text.contains("公里)\n") && !text.endsWith("null"));
	}

	@Test
	public void postsAndRepliesOnTheMessageBoard() {
		company("成都留言物流", 510100);
		MainLogisticsCompanyActivity d = openDetail("成都留言物流", 510100);
		d.findViewById(R.id.tv_publish_comment).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_comment_input).getVisibility());
		((EditText) d.findViewById(R.id.et_comment_input)).setText("请问到成都几天？");
		d.findViewById(R.id.btn_send_comment).performClick();
		ListView lv = list(d, R.id.lv_messgae_board);
		waitFor(() -> lv.getAdapter().getCount() == 2);// header + one message
		View msg = lv.getAdapter().getView(1, null, lv);
		assertEquals("请问到成都几天？", ((TextView) msg.findViewById(R.id.tv_message_content)).getText().toString());

		msg.findViewById(R.id.tv_huifu).performClick();
		((EditText) d.findViewById(R.id.et_comment_input)).setText("两天");
		d.findViewById(R.id.btn_send_comment).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2 && ((ListView) lv.getAdapter().getView(1, null, lv)
				.findViewById(R.id.children_message_board_listview)).getAdapter().getCount() == 1);
		ListView replies = (ListView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.children_message_board_listview);
		assertEquals("两天", ((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.tv_message_content)).getText().toString());
		// The post and the reply are both stored in company_messages under this company's id, so
		// the count is 2.
		assertEquals(2, backend.table("company_messages").stream().filter(m -> m.get("companyId").equals(backend.find("companies", "company", "成都留言物流").get(0).get("companyid"))).count());
	}

	@Test
	public void showsLinesAsATreeAndTheCompanyRow() {
		ArrayList<CompanyLineBean> lines = new ArrayList<CompanyLineBean>();
		for (String[] n : new String[][] { { "四川省", "成都市", "锦江区" }, { "四川省", "成都市", "武侯区" } }) {
			CompanyLineBean l = new CompanyLineBean();
			l.setProvinceName(n[0]);
			l.setCityName(n[1]);
			l.setCountyName(n[2]);
			lines.add(l);
		}
		CompanyInfoLine a = Robolectric.buildActivity(CompanyInfoLine.class,
				new Intent(app(), CompanyInfoLine.class).putExtra("linelist", lines)).setup().get();
		ListView tree = (ListView) a.findViewById(R.id.listview_line_tree);
		// Two counties under one province and city give four tree rows: province, city and two
		// counties.
		assertEquals(4, tree.getAdapter().getCount());
		shadowOf(tree).performItemClick(1); // a tap on 成都市 folds its counties, another unfolds them
		assertEquals(2, tree.getAdapter().getCount());
		shadowOf(tree).performItemClick(1);
		assertEquals(4, tree.getAdapter().getCount());
		// The back image finishes the screen. MainLogisticsTestItemActivity is only built to check
		// that its layout has a company_name TextView.
		a.findViewById(R.id.image_back).performClick();
		assertTrue(a.isFinishing());
		Activity row = Robolectric.buildActivity(MainLogisticsTestItemActivity.class).setup().get();
		assertTrue(row.findViewById(R.id.company_name) instanceof TextView);
	}

	/** Logs in as phone and opens "公司资料" from the "me" tab. */
	private static Tab04_CompanyInfoActivity openMyCompany(String phone) {
		MainTabsActivity main = loginAs(phone).get();
		main.findViewById(R.id.my_05rel).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Tab04_CompanyInfoActivity.class, i).setup().get();
	}

	@Test
	public void uploadsProofsToBecomeACompany() throws Exception {
		String phone = user();
		Tab04_CompanyInfoActivity info = openMyCompany(phone);
		// A user with no company is sent from the company page to the upload screen, whose intent
		// is used to build it.
		Intent i = waitForStarted(info);
		shadowOf(info).getNextStartedActivity();
		assertEquals(Tab04_HasNoCompanyActivity.class.getName(), i.getComponent().getClassName());
		Tab04_HasNoCompanyActivity up = Robolectric.buildActivity(Tab04_HasNoCompanyActivity.class, i).setup().get();
		up.findViewById(R.id.navigation_right_button).performClick();
		// Saving with no attachment chosen is refused with a toast.
		assertEquals("您还没有选择附件", ShadowToast.getTextOfLatestToast());
		// Two three-byte files are written where the upload screen looks for its cropped
		// attachments; only their presence matters, not their content.
		File dir = new File(Environment.getExternalStorageDirectory(), "com.cq.dddh/mycompany");
		for (String n : new String[] { "annex1_crop.jpg", "annex2_crop.jpg" })
			try (FileOutputStream o = new FileOutputStream(new File(dir, n))) {
				o.write(new byte[] { 1, 2, 3 });
			}
		// tv_one_again shows the second attachment slot, so both files are sent on save.
		up.findViewById(R.id.tv_one_again).performClick();
		assertEquals(View.VISIBLE, up.findViewById(R.id.rel_annex2).getVisibility());
		up.findViewById(R.id.navigation_right_button).performClick();
		waitFor(() -> up.findViewById(R.id.ll_upload_success).getVisibility() == View.VISIBLE);
		// After upload, the stored company status for this phone is "2". In the backend, two flags
		// are set from the two attachments and zzjgdmz_flag stays 0.
		assertEquals("2", PreferenceAdapter.loadMyCompanyStatus(up, phone));
		Map<String, Object> c = backend.find("companies", "phone", phone).get(0);
		assertEquals(1, c.get("yyzz_flag"));
		assertEquals(1, c.get("swdjz_flag"));
		assertEquals(0, c.get("zzjgdmz_flag"));

		// Built without an intent, the page now finds the company and starts no redirect. A fresh
		// upload screen shows the in-audit view instead of the upload form.
		Tab04_CompanyInfoActivity again = Robolectric.buildActivity(Tab04_CompanyInfoActivity.class).setup().get();
		waitFor(() -> ((TextView) again.findViewById(R.id.company_line)).getText().length() > 0);
		assertNull(shadowOf(again).getNextStartedActivity());
		Tab04_HasNoCompanyActivity audit = Robolectric.buildActivity(Tab04_HasNoCompanyActivity.class).setup().get();
		assertEquals(View.VISIBLE, audit.findViewById(R.id.ll_in_audit).getVisibility());
	}

	private static Tab04_CompanyInfoActivity myCompany(Map<String, Object> c) {
		Tab04_CompanyInfoActivity info = openMyCompany(String.valueOf(c.get("phone")));
		// The line summary text is filled only after the company loads, so a non-empty text means
		// the page is ready to use.
		waitFor(() -> ((TextView) info.findViewById(R.id.company_line)).getText().length() > 0);
		return info;
	}

	@Test
	public void editsMyCompanyAndItsAddress() {
		// City 0 gives province 0. With lat set to 0.0, saving the address screen first asks for a
		// map point, so a map tap is needed before save succeeds.
		Map<String, Object> c = company("旧名物流", 0);
		c.put("lat", 0.0);
		Tab04_CompanyInfoActivity info = myCompany(c);
		assertEquals("旧名物流", ((EditText) info.findViewById(R.id.et_companyname)).getText().toString());
		info.findViewById(R.id.rel_company_address).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		Tab04_CompanyAddressActivity addr = Robolectric.buildActivity(Tab04_CompanyAddressActivity.class, i).setup().get();
		choose(addr, R.id.rel_province, "重庆市");
		choose(addr, R.id.rel_city, "重庆市");
		choose(addr, R.id.rel_county, "渝中区");
		((EditText) addr.findViewById(R.id.et_address)).setText("解放碑1号");
		addr.findViewById(R.id.navigation_right_button).performClick();
		assertEquals("请在地图上选择公司所在位置", ShadowToast.getTextOfLatestToast());
		((TextureMapView) addr.findViewById(R.id.mapview_company_address)).getMap().performMapClick(new LatLng(29.5527, 106.5689));
		addr.findViewById(R.id.navigation_right_button).performClick();
		// The address screen returns result code 3. Feeding it back makes the page show province,
		// city, county and street joined with no separator.
		assertEquals(3, shadowOf(addr).getResultCode());
		shadowOf(info).receiveResult(i, 3, shadowOf(addr).getResultIntent());
		assertEquals("重庆市重庆市渝中区解放碑1号", ((TextView) info.findViewById(R.id.company_address)).getText().toString());

		((EditText) info.findViewById(R.id.et_companyname)).setText("");
		info.findViewById(R.id.navigation_right_button).performClick();
		// An empty company name is refused with a toast. After a valid save, the backend map holds
		// the new name, county, city id, stored as long 500100L, and the tapped latitude.
		assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.et_companyname)).setText("新名物流");
		info.findViewById(R.id.navigation_right_button).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("新名物流", c.get("company"));
		assertEquals("渝中区", c.get("county"));
		assertEquals(500100L, c.get("cityid"));
		assertEquals(29.5527, (Double) c.get("lat"), 1e-9);
	}

	/** Opens the address screen's list behind rel and picks name. */
	private static void choose(Activity a, int rel, String name) {
		// Each rel row opens a dialog with a list. The wait covers the list loading its areas
		// before the name can be found.
		a.findViewById(rel).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.poplist);
		waitFor(() -> position(lv, name) >= 0);
		lv.performItemClick(null, position(lv, name), 0);
	}

	@Test
	public void savesMyLines() {
		Map<String, Object> c = company("线路物流", 500100, 110000);
		Tab04_CompanyInfoActivity info = myCompany(c);
		// One line area (110000) gives "1条线路" (one route). Beijing starts checked, and adding
		// Chengdu and Shanghai makes three.
		assertEquals("1条线路", ((TextView) info.findViewById(R.id.company_line)).getText().toString());
		info.findViewById(R.id.rel_company_line).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		Tab04_CompanyLine2Activity l = Robolectric.buildActivity(Tab04_CompanyLine2Activity.class, i).setup().get();
		TreeListView tree = (TreeListView) ((ViewGroup) l.findViewById(R.id.main_relative_layout)).getChildAt(0);
		waitFor(() -> row(tree, "四川省") >= 0);
		assertTrue(((Node) tree.getAdapter().getItem(row(tree, "北京市"))).isChecked());
		shadowOf(tree).performItemClick(row(tree, "四川省")); // unfolds its cities
		tree.getAdapter().getView(row(tree, "成都市"), null, tree).findViewById(R.id.cb).performClick();
		tree.getAdapter().getView(row(tree, "上海市"), null, tree).findViewById(R.id.cb).performClick();
		l.findViewById(R.id.navigation_right_button).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The line screen's result, code 4, is fed back so the info page reloads its count. The
		// saved linelist is then checked as province/city pairs.
		shadowOf(info).receiveResult(i, 4, shadowOf(l).getResultIntent());
		waitFor(() -> "3条线路".equals(((TextView) info.findViewById(R.id.company_line)).getText().toString()));
		List<String> names = new ArrayList<String>();
		for (Object o : (List<?>) c.get("linelist"))
			names.add(((Map<?, ?>) o).get("province") + "/" + ((Map<?, ?>) o).get("city"));
		assertTrue(names.toString(), names.containsAll(List.of("北京市/全国", "四川省/成都市", "上海市/全国")));
	}

	@Test
	public void nationwideLineReplacesMyOtherLines() {
		Map<String, Object> c = company("全国物流", 500100, 510100);
		Tab04_CompanyInfoActivity info = myCompany(c);
		info.findViewById(R.id.rel_company_line).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		Tab04_CompanyLine2Activity l = Robolectric.buildActivity(Tab04_CompanyLine2Activity.class, i).setup().get();
		TreeListView tree = (TreeListView) ((ViewGroup) l.findViewById(R.id.main_relative_layout)).getChildAt(0);
		waitFor(() -> row(tree, "四川省") >= 0);
		// Checking the nationwide node replaces every other line: one line is saved, with province
		// id 0.
		tree.getAdapter().getView(row(tree, "全国"), null, tree).findViewById(R.id.cb).performClick();
		l.findViewById(R.id.navigation_right_button).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		List<?> lines = (List<?>) c.get("linelist");
		assertEquals(1, lines.size());
		assertEquals(0L, ((Map<?, ?>) lines.get(0)).get("provinceid"));
	}

	private static int row(ListView tree, String title) {
		// Searches the tree's visible nodes by title. Nodes under a folded parent are not listed,
		// which is why 四川省 (Sichuan) is tapped open before 成都市 (Chengdu) is looked up.
		for (int i = 0; i < tree.getAdapter().getCount(); i++)
			if (title.equals(((Node) tree.getAdapter().getItem(i)).getTitle()))
				return i;
		return -1;
	}

	@Test
	public void managesMyPickupPoints() {
		Map<String, Object> c = company("取货物流", 500100);
		Tab04_CompanyInfoActivity info = myCompany(c);
		info.findViewById(R.id.rel_company_quhuo).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		Tab04_CompanyQuhuoActivity q = Robolectric.buildActivity(Tab04_CompanyQuhuoActivity.class, i).setup().get();
		q.findViewById(R.id.navigation_right_button).performClick();
		// Saving with no points is refused. A point with empty fields is refused on its name, and
		// that dialog stays open, so it is dismissed by hand.
		assertEquals("您还没有设置任何信息", ShadowToast.getTextOfLatestToast());
		Dialog add = addPoint(q, "", "", "");
		assertEquals("请输入取货点名称", ShadowToast.getTextOfLatestToast());
		add.dismiss();
		for (String n : new String[] { "一号点", "二号点", "三号点" })
			addPoint(q, n, "13800001234", n + "地址");
		ListView lv = (ListView) q.findViewById(R.id.listview_point);
		assertEquals(3, lv.getAdapter().getCount());
		// Long-pressing row 1, the second point, and confirming deletes it. The first and third
		// points remain, so the saved list has the third point at index 1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		q.findViewById(R.id.navigation_right_button).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The pickup screen's result, code 5, is fed back so the info page shows the count of two
		// points.
		shadowOf(info).receiveResult(i, 5, shadowOf(q).getResultIntent());
		waitFor(() -> "2个取货点".equals(((TextView) info.findViewById(R.id.company_quhuo)).getText().toString()));
		assertEquals("三号点", ((Map<?, ?>) ((List<?>) c.get("pointlist")).get(1)).get("pointname"));
	}

	private static Dialog addPoint(Activity q, String name, String phone, String address) {
		// Each add opens a new dialog, and the latest one is filled. tv_queding confirms the
		// point, and the dialog is returned so a caller can dismiss it after a refusal.
		q.findViewById(R.id.iv_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_pointname)).setText(name);
		((EditText) d.findViewById(R.id.et_linkphone)).setText(phone);
		((EditText) d.findViewById(R.id.et_address)).setText(address);
		d.findViewById(R.id.tv_queding).performClick();
		return d;
	}

	@Test
	public void uploadsMyLogo() throws Exception {
		Map<String, Object> c = company("标志物流", 500100);
		Tab04_CompanyInfoActivity info = myCompany(c);
		info.findViewById(R.id.company_logo).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		// The logo tap starts an ACTION_PICK intent. It is answered with a three-byte file, which
		// the app uploads.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File img = new File(app().getCacheDir(), "logo.png");
		try (FileOutputStream o = new FileOutputStream(img)) {
			o.write(new byte[] { 9, 8, 7 });
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// After upload, the company's logo_url is set and keys the stored file, whose length
		// matches the three bytes written.
		assertEquals(3, backend.files.get(String.valueOf(c.get("logo_url"))).length);
		assertFalse(String.valueOf(c.get("logo_url")).isEmpty());
	}
}
