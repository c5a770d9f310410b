/*
 * Drives the car screens end to end under Robolectric against the shared backend. Each test seeds
 * backend rows (owners with positions, cars), logs the driver in through the real login flow, and
 * opens later screens from the Intent the previous screen started. It then idles the main looper
 * until list, map or toast results arrive. setUp fixes the device position and mounted storage and
 * clears the driver's cars and earlier owners' positions, because the backend keeps its rows
 * across tests in one JVM. Pictures are supplied by answering gallery, camera and crop Intents
 * with the same bytes written to the files those Intents name.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.entity.CarInfoBean;
import com.cq.dddh.server.Backend;
import com.cq.dddh.server.UserRoutes;
import com.cq.dddh.ui.CarMapActivity;
import com.cq.dddh.ui.CarSourceActivity;
import com.cq.dddh.ui.FiltrateCarActivity;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.ui.ShowPhotoActivity;
import com.cq.dddh.ui.Tab04_CarInfoActivity;
import com.cq.dddh.ui.Tab04_CarInfoAddActivity;
import com.cq.dddh.ui.Tab04_CarInfoAnnexActivity;
import com.cq.dddh.ui.Tab04_CarInfoDetail2Activity;
import com.cq.dddh.ui.TongYongBaiduMap;
import com.cq.dddh.ui.UploadCarAccessory;
import com.cq.dddh.uiadapter.FindCarListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Car source (list, filter, map tab), one car on the map, and my cars (list, add, details, annexes). */
public class CarsJobsTest extends AppTest {

	/**
	 * Phone of the logged-in driver. setUp removes this phone's cars from the backend before each
	 * test, so a test that adds the driver's cars starts from none.
	 */
	static final String DRIVER = "13910000001";
	/** Beijing, where only this class's owners stand (the other tests' users stay in Chongqing). */
	static final double LAT = 39.91, LNG = 116.404;
	/**
	 * Bytes written wherever the app expects a picture file: the gallery pick, the camera output
	 * and the crop output.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR4nGMwnnkGK2KgngQA48szATj/8cYAAAAASUVORK5CYII=");
	/**
	 * Counter behind owner(); it is static, so phones stay distinct across every test in the JVM.
	 */
	static int phones;

	@Before
	public void setUp() {
		// Read as "lat,lng", so the device reports the same position as LAT and LNG.
		System.setProperty("dddh.location", LAT + "," + LNG);
		// Gallery and camera files are written under external storage, which the app reads only
		// when it is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes the driver's car rows on the backend, so counts in each test see only the cars
		// that test adds.
		backend.take("cars", "phone", DRIVER);
		// The map is locked while it is iterated because the backend may touch users from other
		// threads.
		synchronized (backend.users) {
			// Owners from earlier tests in this class stand above latitude 35. Dropping their lat
			// keeps them off this test's nearby list and map, while the driver keeps its position.
			for (Map<String, Object> u : backend.users.values())
				if (!DRIVER.equals(u.get("phone")) && u.get("lat") != null && (Double) u.get("lat") > 35)
					u.remove("lat");
		}
	}

	@After
	public void tearDown() {
		// Cleared so tests of other classes get their own device position.
		System.clearProperty("dddh.location");
	}

	/** A new owner standing dNorth degrees north of the driver. */
	static String owner(String name, double dNorth) {
		// Five-digit padding keeps the phone at 11 digits; for example, the first call gives
		// 13920000001.
		String phone = "139200" + String.format("%05d", ++phones);
		UserRoutes.addUser(backend, phone);
		// The row returned is edited in place, so name, position and activeTime are what the app
		// later reads for this owner.
		Map<String, Object> u = backend.user(phone);
		u.put("name", name);
		u.put("lat", LAT + dNorth);
		u.put("lng", LNG);
		// This value comes back unchanged as the update time in the map info windows the tests
		// check.
		u.put("activeTime", "2024-05-01 08:30:00");
		return phone;
	}

	static Map<String, Object> car(String phone, String plate, String type) {
		// Key/value pairs in order. Exactly one paper flag is 1, so a car row shows one paper in
		// the normal text colour and the others grey. carid comes from nextId, so each car is
		// distinct.
		Map<String, Object> c = Backend.row("phone", phone, "carid", backend.nextId(), "car", plate, "cartype", type,
				"loads", 5, "length", 6.8, "brand", "解放", "color", "蓝", "remark", "常跑北京", "xsz_flag", 1, "yyz_flag", 0,
				"bxd_flag", 0, "car_photo", "", "annex", "");
		// Adding to the live table makes the car visible to the app's next request without a
		// restart.
		backend.table("cars").add(c);
		return c;
	}

	/** Logs the driver in at the test position and returns the main tabs. */
	static MainTabsActivity login(int approved) {
		UserRoutes.addUser(backend, DRIVER);
		// approved (1 or 0) sets both flags; with 0, callAndSmsNeedAnApprovedUser expects call and
		// SMS to be refused.
		backend.user(DRIVER).put("usingFlag", approved);
		backend.user(DRIVER).put("sfzFlag", approved);
		MainTabsActivity main = loginAs(DRIVER).get();
		// Stored after login so the distances the screens compute are measured from LAT, LNG.
		PreferenceAdapter.setLngAndLat(app(), String.valueOf(LNG), String.valueOf(LAT));
		return main;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, Class<T> c) {
		// waitForStarted only peeks, so the Intent is popped below. Otherwise the next wait on
		// this Activity would return the same Intent again.
		Intent i = waitForStarted(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		// The new Activity gets the started Intent, so it sees its extras just as it would when
		// launched by the app.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Adapter adapter(AdapterView<?> v) {
		Adapter a = v.getAdapter();
		// Unwraps a ListView's header/footer wrapper, so counts and positions cover only data
		// rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(AdapterView<?> v, int i) {
		// A null convertView makes the adapter build a fresh row, so its texts reflect the current
		// data.
		return adapter(v).getView(i, null, (ViewGroup) v);
	}

	static List<String> phones(BaiduMap map) {
		List<String> l = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			l.add(m.getExtraInfo().getString("phone"));
		return l;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static CarSourceActivity carSource(int approved) {
		MainTabsActivity main = login(approved);
		// lin_02_1 on the main tabs starts the car source screen.
		main.findViewById(R.id.lin_02_1).performClick();
		return open(main, CarSourceActivity.class);
	}

	/** Answers the crop Intent just started: the picture lands in its output file. */
	static void answerCrop(Activity a) throws Exception {
		// The crop Intent is started after the previous result has been handled, so it is waited
		// for rather than read straight away.
		Intent crop = waitForStarted(a);
		shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written to the Intent's output path before the result is delivered, so
		// the Activity finds the file when it handles RESULT_OK.
		Files.write(new File(out.getPath()).toPath(), PNG);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Picks a picture from the gallery through the option dialog, then crops it. */
	static void pickPicture(Activity a) throws Exception {
		Dialog options = ShadowDialog.getLatestDialog();
		ViewGroup ll = options.findViewById(R.id.option_ll);
		// Child 1 of the option list is the gallery entry, as the ACTION_PICK check below
		// confirms. addCarUploadsThePapers uses child 2 for the camera.
		ll.getChildAt(1).findViewById(R.id.option_rel).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Files.write(picked.toPath(), PNG);
		// The picked file's Uri comes back as the result data, which is what the Activity then
		// hands to the crop step.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		answerCrop(a);
	}

	@Test
	public void carSourceListsNearbyCarsNearestFirst() throws Exception {
		// Offsets north from the driver: 0.005 degrees is about 555 m, 0.02 about 2.2 km, and 0.6
		// about 67 km, which is too far to be listed, so the list count is 2.
		String near = owner("张师傅", 0.005), far = owner("李师傅", 0.02), away = owner("王师傅", 0.6);
		car(far, "京B22222", "面包车");
		car(near, "京A11111", "小型货车");
		car(away, "京C33333", "小型货车");
		CarSourceActivity a = carSource(1);
		ListView list = a.findViewById(R.id.lv_car_source_list).findViewById(R.id.listview);
		// The list holds only the two nearby cars, nearest owner first, whatever order the rows
		// were added in.
		waitFor(() -> adapter(list).getCount() == 2);
		View first = row(list, 0);
		assertEquals("京A11111", text(first, R.id.tv_plate_no));
		assertEquals("张师傅", text(first, R.id.tv_car_owner));
		// 0.005 degrees of latitude at about 111 km per degree gives roughly 555 m, shown in
		// metres. The second owner's 2.2 km switches to kilometres.
		assertEquals("距离:约555m", text(first, R.id.tv_distance));
		assertEquals("解放小型货车5.0吨6.8米", text(first, R.id.tv_car_des));
		assertEquals("京B22222", text(row(list, 1), R.id.tv_plate_no));
		assertEquals("距离:约2.2km", text(row(list, 1), R.id.tv_distance));
		// pull to refresh brings a car added since
		car(owner("赵师傅", 0.001), "京D44444", "小汽车");
		SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_layout);
		// No swipe gesture is simulated; the private listener is read by reflection and onRefresh
		// is called as the layout would call it.
		Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
		l.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) l.get(swipe)).onRefresh();
		waitFor(() -> adapter(list).getCount() == 3);
		// The new owner stands 0.001 degrees (about 111 m) away, so its car now comes first.
		assertEquals("京D44444", text(row(list, 0), R.id.tv_plate_no));
	}

	@Test
	public void carTypeFilterNarrowsListAndMap() {
		String o1 = owner("张师傅", 0.005), o2 = owner("李师傅", 0.02);
		car(o1, "京A11111", "小型货车");
		car(o2, "京B22222", "面包车");
		CarSourceActivity a = carSource(1);
		ListView list = a.findViewById(R.id.lv_car_source_list).findViewById(R.id.listview);
		BaiduMap map = ((TextureMapView) a.findViewById(R.id.bmapView)).getMap();
		// Both the list and the map must have loaded before filtering, so the later drop of o1's
		// marker is a real change.
		waitFor(() -> adapter(list).getCount() == 2 && phones(map).contains(o2));
		a.findViewById(R.id.navigation_right_button).performClick();
		// Peeked here to keep the request Intent for the results sent back below; open then pops
		// this same Intent.
		Intent filter = waitForStarted(a);
		FiltrateCarActivity f = open(a, FiltrateCarActivity.class);
		f.findViewById(R.id.car_type).performClick();
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.item_list);
		// The type dialog offers 8 entries; entry 4 is the van type, as the result extra checked
		// below shows.
		assertEquals(8, types.getAdapter().getCount());
		shadowOf(types).performItemClick(4);
		f.findViewById(R.id.condition_ok).performClick();
		assertEquals(FiltrateCarActivity.CONDITION_CAR_OK, shadowOf(f).getResultCode());
		assertEquals("面包车", shadowOf(f).getResultIntent().getStringExtra("carType"));
		// The filter screen's result is delivered by hand, since Robolectric does not pass it back
		// when the screen finishes.
		shadowOf(a).receiveResult(filter, FiltrateCarActivity.CONDITION_CAR_OK, shadowOf(f).getResultIntent());
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("京B22222", text(row(list, 0), R.id.tv_plate_no));
		// the map tab: the same filter leaves one marker
		shadowOf(a).receiveResult(filter, FiltrateCarActivity.CONDITION_CAR_OK_MAP, shadowOf(f).getResultIntent());
		waitFor(() -> !phones(map).contains(o1));
		assertEquals("[" + o2 + "]", phones(map).toString());
	}

	@Test
	public void callSmsPhotoAndMapFromCarRow() {
		String o1 = owner("张师傅", 0.005);
		// With a photo path set, tapping the row's picture opens the photo viewer with one path.
		car(o1, "京A11111", "小型货车").put("car_photo", "upload/car/a.png");
		CarSourceActivity a = carSource(1);
		ListView list = a.findViewById(R.id.lv_car_source_list).findViewById(R.id.listview);
		waitFor(() -> adapter(list).getCount() == 1);
		View r = row(list, 0);
		r.findViewById(R.id.ibtn_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + o1, call.getDataString());
		// Dialling also stores the owner as a recent contact of the driver, which is read back
		// from the local database.
		assertEquals("张师傅", new RecentContactDB(new DBHelper(app()).getWritableDatabase()).queryMyRecentContact(DRIVER)
				.get(0).getLink_name());
		r.findViewById(R.id.ibtn_send_message).performClick();
		assertEquals("smsto:" + o1, shadowOf(a).getNextStartedActivity().getDataString());
		r.findViewById(R.id.iv_real_car).performClick();
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getStringArrayListExtra("pathList").size());
		r.findViewById(R.id.tv_show_map).performClick();
		TongYongBaiduMap m = open(a, TongYongBaiduMap.class);
		BaiduMap map = ((com.baidu.mapapi.map.MapView) m.findViewById(R.id.bmapView)).getMap();
		// The info window is added after the map screen loads its data, so it is waited for.
		waitFor(() -> map.getInfoWindow() != null);
		View w = map.getInfoWindow().getView();
		assertEquals("张师傅", text(w, R.id.tv_name));
		assertEquals("京A11111", text(w, R.id.tv_car));
		assertEquals("555m", text(w, R.id.tv_distance));
		assertEquals("2024-05-01 08:30:00", text(w, R.id.tv_uptime));
	}

	@Test
	public void callAndSmsNeedAnApprovedUser() {
		car(owner("张师傅", 0.005), "京A11111", "小型货车");
		CarSourceActivity a = carSource(0);
		ListView list = a.findViewById(R.id.lv_car_source_list).findViewById(R.id.listview);
		waitFor(() -> adapter(list).getCount() == 1);
		row(list, 0).findViewById(R.id.ibtn_call).performClick();
		row(list, 0).findViewById(R.id.ibtn_send_message).performClick();
		// Neither click starts anything for an unapproved user; a toast explains instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("您的用户还没有通过审核，暂时还不能进行该操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapTabMarkerOpensTheOwnersCars() {
		String o1 = owner("张师傅", 0.005), o2 = owner("李师傅", 0.02);
		car(o1, "京A11111", "小型货车");
		car(o1, "京A22222", "面包车");
		car(o2, "京B33333", "大型货车");
		CarSourceActivity a = carSource(1);
		BaiduMap map = ((TextureMapView) a.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> phones(map).contains(o1) && phones(map).contains(o2));
		// Marker order matches phones(map), so the index found there picks o1's marker.
		Marker m = map.getMarkers().get(phones(map).indexOf(o1));
		map.performMarkerClick(m);
		ListView cars = a.findViewById(R.id.data_list);
		// The marker click loads that owner's two cars into a list under the map, in the order
		// they were added.
		waitFor(() -> cars.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, cars.getVisibility());
		assertEquals("京A11111", text(row(cars, 0), R.id.tv_plate_no));
		assertEquals("京A22222", text(row(cars, 1), R.id.tv_plate_no));
		int text = a.getResources().getColor(R.color.text), grey = a.getResources().getColor(R.color.testcolor_grey);
		// The driving licence text uses the normal colour because the car's xsz_flag is 1; the
		// policy text is grey.
		assertEquals(text, ((TextView) row(cars, 0).findViewById(R.id.tv_driving_license)).getCurrentTextColor()); // xsz_flag 1
		assertEquals(grey, ((TextView) row(cars, 0).findViewById(R.id.tv_policy)).getCurrentTextColor());
		assertTrue(text(row(cars, 0), R.id.tv_car_des).endsWith("6.8米"));
		// The marker click also opens an info window showing the owner's update time.
		assertEquals("2024-05-01 08:30:00", text(map.getInfoWindow().getView(), R.id.tv_uptime));
	}

	@Test
	public void carMapShowsTheCarAndItsDistance() {
		CarInfoBean car = new CarInfoBean();
		car.setCarNums("京A11111");
		car.setCarType("小型货车");
		car.setOwnerName("张师傅");
		car.setLat(LAT + 0.005);
		car.setLng(LNG);
		car.setUpTime("2024-05-01 08:30:00");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<CarInfoBean> cars = new ArrayList<CarInfoBean>();
		cars.add(car);
		PreferenceAdapter.setLngAndLat(app(), String.valueOf(LNG), String.valueOf(LAT));
		// The adapter is used on its own with a plain host Activity; its map link starts
		// CarMapActivity for the car at that position.
		new FindCarListAdapter(host, cars, null).getView(0, null, null).findViewById(R.id.tv_openmap).performClick();
		CarMapActivity a = open(host, CarMapActivity.class);
		BaiduMap map = ((TextureMapView) a.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> map.getInfoWindow() != null);
		View w = map.getInfoWindow().getView();
		assertEquals("张师傅", text(w, R.id.tv_name));
		// The car is 0.005 degrees north of the stored position, so the distance is about 555 m
		// again.
		assertEquals("555m", text(w, R.id.tv_distance));
		assertEquals("2024-05-01 08:30:00", text(w, R.id.tv_uptime));
	}

	static Tab04_CarInfoActivity myCars() {
		MainTabsActivity main = login(1);
		// my_03rel on the main tabs opens the driver's car list.
		main.findViewById(R.id.my_03rel).performClick();
		return open(main, Tab04_CarInfoActivity.class);
	}

	@Test
	public void myCarsComeFromTheServerThenFromTheLocalStore() {
		car(DRIVER, "京A11111", "小型货车");
		car(DRIVER, "京A22222", "面包车");
		Tab04_CarInfoActivity a = myCars();
		ListView list = a.findViewById(R.id.tab04_carinfo_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("京A11111", text(row(list, 0), R.id.tab04_carinfo_chepai));
		assertEquals("面包车", text(row(list, 1), R.id.tab04_carinfo_chexing));
		assertEquals("6.8", text(row(list, 0), R.id.tab04_carinfo_chechang));
		// With the server rows gone, the fresh screen below can only show the two cars kept
		// locally by the first load.
		backend.take("cars", "phone", DRIVER);
		Tab04_CarInfoActivity again = Robolectric.buildActivity(Tab04_CarInfoActivity.class).setup().get();
		assertEquals(2, ((ListView) again.findViewById(R.id.tab04_carinfo_list)).getAdapter().getCount());
	}

	@Test
	public void addCarUploadsThePapers() throws Exception {
		Tab04_CarInfoActivity list = myCars();
		// The first load answers with a toast when the driver has no cars; waiting for it ensures
		// that load has finished before adding.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		list.findViewById(R.id.navigation_right_button).performClick();
		Intent add = waitForStarted(list);
		Tab04_CarInfoAddActivity a = open(list, Tab04_CarInfoAddActivity.class);
		a.findViewById(R.id.add_xsz_img).performClick();
		pickPicture(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_xsz_img1).getVisibility());
		a.findViewById(R.id.ll_yyz).performClick();
		a.findViewById(R.id.add_yyz_img).performClick();
		ViewGroup ll = ShadowDialog.getLatestDialog().findViewById(R.id.option_ll);
		// Child 2 of the option list starts the camera; its answer is a file at the Intent's
		// output path, followed by the crop.
		ll.getChildAt(2).findViewById(R.id.option_rel).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		answerCrop(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_yyz_img1).getVisibility());
		a.findViewById(R.id.navigation_right_button).performClick();
		waitFor(a::isFinishing);
		// Saving finishes the add screen with result code 1, and the backend car carries one annex
		// per picture, comma-separated.
		assertEquals(1, shadowOf(a).getResultCode());
		Map<String, Object> car = backend.find("cars", "phone", DRIVER).get(0);
		assertEquals(2, car.get("annex").toString().split(",").length);
		// Returning that result to the list screen makes it reload, and it then shows the new car.
		shadowOf(list).receiveResult(add, 1, null);
		ListView cars = list.findViewById(R.id.tab04_carinfo_list);
		waitFor(() -> cars.getAdapter().getCount() == 1);
	}

	@Test
	public void addCarDeletesAPictureAndNeedsOne() throws Exception {
		login(1);
		Tab04_CarInfoAddActivity a = Robolectric.buildActivity(Tab04_CarInfoAddActivity.class).setup().get();
		a.findViewById(R.id.ll_yyz).performClick();
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.add_yyz_img).performClick();
			pickPicture(a);
		}
		// After three pictures the add button is hidden because the slots are full.
		assertEquals(View.GONE, a.findViewById(R.id.add_yyz_img).getVisibility());
		a.findViewById(R.id.add_yyz_img3).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		// Deleting the third picture after confirming frees a slot, so the add button shows again.
		assertEquals(View.GONE, a.findViewById(R.id.add_yyz_img3).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_yyz_img).getVisibility());
		Tab04_CarInfoAddActivity empty = Robolectric.buildActivity(Tab04_CarInfoAddActivity.class).setup().get();
		empty.findViewById(R.id.navigation_right_button).performClick();
		// Saving with no picture gives this toast and creates no car on the backend.
		waitFor(() -> "请至少上传一张以上的附件".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.find("cars", "phone", DRIVER).isEmpty());
		// the save thread ends once it has told so
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(Tab04_CarInfoAddActivity.class.getName() + "$")));
	}

	@Test
	public void carDetailsReplaceTheCarPhoto() throws Exception {
		Map<String, Object> c = car(DRIVER, "京A11111", "小型货车");
		// Annexes are kept as "id|path" entries joined by commas; this car has two.
		c.put("annex", "11|upload/annex/1.png,12|upload/annex/2.png");
		Tab04_CarInfoActivity list = myCars();
		ListView cars = list.findViewById(R.id.tab04_carinfo_list);
		waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 1);
		shadowOf(cars).performItemClick(0);
		Tab04_CarInfoDetail2Activity a = open(list, Tab04_CarInfoDetail2Activity.class);
		AdapterView<?> grid = a.findViewById(R.id.car_annex_gridview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("京A11111", text(a, R.id.et_car));
		assertEquals("5.0", text(a, R.id.et_load));
		assertEquals("6.8", text(a, R.id.et_length));
		assertEquals(2, grid.getAdapter().getCount());
		a.findViewById(R.id.navigation_right_button).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Saving without a new photo shows a dialog that closes again, and the screen stays open.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.add_logo_img).performClick();
		pickPicture(a);
		a.findViewById(R.id.navigation_right_button).performClick();
		waitFor(a::isFinishing);
		// After a new photo is picked, saving finishes with result code 2, and the car's photo
		// path points at a file the backend holds.
		assertEquals(2, shadowOf(a).getResultCode());
		assertTrue(c.get("car_photo").toString().startsWith("upload/car/"));
		assertTrue(backend.files.containsKey(c.get("car_photo")));
	}

	/**
	 * Overload of text(View, int) for a view looked up on the whole Activity.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Deletes the annex picture on screen and adds one, which replaces it on the server. */
	static void replaceShown(Tab04_CarInfoAnnexActivity a) throws Exception {
		// btn1 asks to delete the picture on the current page; the dialog's positive button
		// confirms it.
		a.findViewById(R.id.tab04_add_carinfoannex_btn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tips_positive).performClick();
		a.findViewById(R.id.tab04_add_carinfoannex_btn2).performClick();
		pickPicture(a);
	}

	@Test
	public void annexesAreShownAddedAndReplaced() throws Exception {
		Map<String, Object> c = car(DRIVER, "京A11111", "小型货车");
		c.put("annex", "11|upload/annex/1.png,12|upload/annex/2.png");
		login(1);
		// The backend stores carid as a Long, while the screen reads an int extra.
		Intent i = new Intent(app(), Tab04_CarInfoDetail2Activity.class).putExtra("carid", ((Long) c.get("carid")).intValue());
		Tab04_CarInfoDetail2Activity detail = Robolectric.buildActivity(Tab04_CarInfoDetail2Activity.class, i).setup().get();
		AdapterView<?> grid = detail.findViewById(R.id.car_annex_gridview);
		waitFor(() -> grid.getAdapter() != null);
		// Tapping grid item 1 opens the annex viewer on the second picture, shown as 2/2.
		shadowOf(grid).performItemClick(1);
		Tab04_CarInfoAnnexActivity a = open(detail, Tab04_CarInfoAnnexActivity.class);
		waitFor(() -> "2/2".equals(text(a, R.id.tab04_page_msg)));
		a.findViewById(R.id.tab04_add_carinfoannex_btn2).performClick();
		pickPicture(a);
		// Adding a picture raises the count to 3.
		waitFor(() -> "2/3".equals(text(a, R.id.tab04_page_msg)));
		replaceShown(a);
		// A leading comma lets every entry, including the first, be matched as ",id|". For
		// example, "11|a,12|b" becomes ",11|a,12|b", which contains ",12|". It also keeps "112|"
		// from matching ",12|".
		waitFor(() -> !("," + c.get("annex")).contains(",12|"));
		// The replacement keeps the count at 3 and leaves id 11 in place.
		assertEquals(3, c.get("annex").toString().split(",").length);
		assertTrue(("," + c.get("annex")).contains(",11|"));
		// after a visit to the second picture, opened on the first, whose page is already current: the first is deleted
		shadowOf(grid).performItemClick(1);
		Tab04_CarInfoAnnexActivity second = open(detail, Tab04_CarInfoAnnexActivity.class);
		waitFor(() -> "2/3".equals(text(second, R.id.tab04_page_msg)));
		// Opened on item 0, the first page is already current, so deleting must still act on the
		// first picture (id 11).
		shadowOf(grid).performItemClick(0);
		Tab04_CarInfoAnnexActivity first = open(detail, Tab04_CarInfoAnnexActivity.class);
		ViewPager pager = first.findViewById(R.id.tab04_carinfoannex_img);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		replaceShown(first);
		waitFor(() -> !("," + c.get("annex")).contains(",11|"));
		// The first picture is replaced, and the count stays 3.
		assertEquals(3, c.get("annex").toString().split(",").length);
	}

	@Test
	public void annexesOfAnUnknownCarSayNoCar() {
		login(1);
		// No car with this id exists on the backend, so the screen reports that no car was found.
		Intent i = new Intent(app(), Tab04_CarInfoAnnexActivity.class).putExtra("carId", 999999);
		Robolectric.buildActivity(Tab04_CarInfoAnnexActivity.class, i).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("尚未获取到您的车辆信息，请添加！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadCarAccessoryReturnsThePictures() throws Exception {
		// The app's folder under external storage is created first, because the camera output file
		// is placed there.
		new File(Environment.getExternalStorageDirectory(), "Android/data/com.cq.dddh").mkdirs();
		UploadCarAccessory a = Robolectric.buildActivity(UploadCarAccessory.class).setup().get();
		a.findViewById(R.id.upload_driving).performClick();
		// button1 of the dialog starts the camera, whose output file gets the picture before the
		// crop step.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		answerCrop(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.drivingimg1).getVisibility());
		a.findViewById(R.id.car_accessory_ok).performClick();
		assertEquals(UploadCarAccessory.UPLOAD_CARACCESSORY_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		// The result carries one driving picture and its file path.
		assertEquals(1, r.getIntExtra("drivingImgNums", 0));
		assertNotNull(r.getStringArrayExtra("drivingImgAddress")[0]);
	}
}
