/*
 * Robolectric tests that log in, open the tool chest from the home tab and drive its tiles: fuel
 * top-up, a tile that only shows a toast, the nearby petrol, bank and parking maps with route
 * planning, the map point picker and the district picker. chest() logs in and opens ChestActivity.
 * places() then taps a tile, builds the map screen it started and waits for its place list. map()
 * exposes that screen's BaiduMap for marker and info window checks. setUp puts external storage
 * back to mounted and empties the static activity list before each test.
 */
package com.cq.dddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.cq.dddh.bdniv.BNDemoGuideActivity;
import com.cq.dddh.entity.RegionModel;
import com.cq.dddh.ui.ChestActivity;
import com.cq.dddh.ui.ChooseCountyAndTown;
import com.cq.dddh.ui.JiayouChongzhiActivity;
import com.cq.dddh.ui.MainTabsActivity;
import com.cq.dddh.ui.TongYongBaiduMap;
import com.cq.dddh.ui.VoiceMapLocation;
import com.cq.dddh.widget.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tool chest and its nearby places with navigation, picking a point on the map, and picking a district. */
public class ChestJobsTest extends AppTest {

	@Before
	public void setUp() {
		// Each test starts with storage mounted, because withoutStorageNavigationIsNotReady
		// unmounts it part way through its own run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// activityList is static, so without clearing it, activities from an earlier test would
		// still be in it.
		TongYongBaiduMap.activityList.clear();
	}

	static ChestActivity chest() {
		// Logs in with a fixed phone and opens the chest from the home screen's tile;
		// CarsJobsTest.open builds the activity the click started.
		MainTabsActivity main = loginAs("13910000011").get();
		main.findViewById(R.id.home_baibaoxiang).performClick();
		return CarsJobsTest.open(main, ChestActivity.class);
	}

	/** Opens the chest tile's map with navigation allowed (or not) and waits for its places. */
	static TongYongBaiduMap places(ChestActivity chest, int tile, boolean allowed) {
		// Permissions are granted only when allowed is true; every test here passes true.
		if (allowed)
			shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		chest.findViewById(tile).performClick();
		TongYongBaiduMap m = CarsJobsTest.open(chest, TongYongBaiduMap.class);
		ListView list = m.findViewById(R.id.data_list);
		// The adapter is set only once the places have loaded, so waiting on it means the list and
		// markers are ready.
		waitFor(() -> list.getAdapter() != null);
		return m;
	}

	static BaiduMap map(TongYongBaiduMap m) {
		return ((MapView) m.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void chestOpensFuelTopUpAndSaysWhatIsNotThereYet() {
		ChestActivity chest = chest();
		chest.findViewById(R.id.chest_jiayoukachongzhi).performClick();
		// The top-up tile starts JiayouChongzhiActivity; the weather tile starts nothing and only
		// shows the expected toast.
		assertEquals(JiayouChongzhiActivity.class.getName(), shadowOf(chest).getNextStartedActivity().getComponent().getClassName());
		chest.findViewById(R.id.chest_tianqiyubao).performClick();
		assertNull(shadowOf(chest).getNextStartedActivity());
		assertEquals("程序员正在努力开发该功能，请耐心等待···", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyPetrolStationsListNearestFirstAndAPlacePlansTheRoute() {
		TongYongBaiduMap m = places(chest(), R.id.chest_fujinjiayou, true);
		ListView list = m.findViewById(R.id.data_list);
		// Three stations come back, sorted by distance: row 0 is the nearest at 0.9 km and row 2
		// the farthest at 4.3 km. Each one also gets a map marker.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("中国石化龙头寺加油站", CarsJobsTest.text(first, R.id.address_name));
		assertEquals("0.9公里", CarsJobsTest.text(first, R.id.address_distance));
		assertEquals("4.3公里", CarsJobsTest.text(list.getAdapter().getView(2, null, list), R.id.address_distance));
		assertEquals(3, map(m).getMarkers().size());
		// Tapping any row, here row 1, plans a route and starts the guide screen. That screen is
		// then built from the same intent to check the start label it shows.
		shadowOf(list).performItemClick(1);
		Intent guide = waitForStarted(m);
		assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
		ActivityController<BNDemoGuideActivity> c = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup();
		Activity g = c.get();
		String start = ((TextView) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(start, start.startsWith("起点：重庆市渝北区"));
		// Taking the guide activity through pause, stop and destroy releases it before the test
		// ends.
		c.pause().stop().destroy();
	}

	@Test
	public void aBankMarkerShowsItsWindowWhichPlansTheRoute() {
		TongYongBaiduMap m = places(chest(), R.id.chest_fujinyinhang, true);
		BaiduMap map = map(m);
		// Tapping the first bank marker opens an info window asynchronously; its to_here button
		// starts the same guide screen as a list row.
		map.performMarkerClick(map.getMarkers().get(0));
		waitFor(() -> map.getInfoWindow() != null);
		View w = map.getInfoWindow().getView();
		assertEquals("中国工商银行重庆龙头寺支行", CarsJobsTest.text(w, R.id.tv_name));
		w.findViewById(R.id.to_here).performClick();
		assertEquals(BNDemoGuideActivity.class.getName(), waitForStarted(m).getComponent().getClassName());
	}

	@Test
	public void withoutStorageNavigationIsNotReady() {
		ChestActivity chest = chest();
		// Storage is unmounted after the chest opens and before the parking map loads. The list
		// still fills with two places, but tapping one only toasts that navigation is not
		// initialized.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		TongYongBaiduMap m = places(chest, R.id.chest_fujintingche, true);
		ListView list = m.findViewById(R.id.data_list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("导航还未初始化!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceMapLocationReturnsTheTappedStreet() {
		Intent i = new Intent(app(), VoiceMapLocation.class).putExtra("lat", 29.609835).putExtra("lng", 106.560513);
		VoiceMapLocation a = Robolectric.buildActivity(VoiceMapLocation.class, i).setup().get();
		BaiduMap map = ((TextureMapView) a.findViewById(R.id.maplocation)).getMap();
		// A map tap places one marker and looks up the street, which shows as a toast. The confirm
		// button then returns CHOOSE_OK with the street name and the tapped point, not the
		// starting lat/lng extras.
		map.performMapClick(new LatLng(29.6150, 106.5510));
		waitFor(() -> "龙头寺路1号".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, map.getMarkers().size());
		a.findViewById(R.id.button_enter).performClick();
		assertEquals(VoiceMapLocation.CHOOSE_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("龙头寺路1号", r.getStringExtra("streetname"));
		assertEquals(29.6150, r.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(106.5510, r.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void voiceMapLocationSurvivesATapWithNoAddress() {
		Intent i = new Intent(app(), VoiceMapLocation.class).putExtra("lat", 29.609835).putExtra("lng", 106.560513);
		VoiceMapLocation a = Robolectric.buildActivity(VoiceMapLocation.class, i).setup().get();
		BaiduMap map = ((TextureMapView) a.findViewById(R.id.maplocation)).getMap();
		// This point yields no street name, so no toast is awaited. Confirming still returns
		// CHOOSE_OK with the tapped latitude 31.0.
		map.performMapClick(new LatLng(31.0, 109.0));
		waitFor(() -> true);
		a.findViewById(R.id.button_enter).performClick();
		assertEquals(VoiceMapLocation.CHOOSE_OK, shadowOf(a).getResultCode());
		assertEquals(31.0, shadowOf(a).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
	}

	@Test
	public void chooseCountyAndTownListsTheRegionsByPinyin() {
		ChooseCountyAndTown a = Robolectric.buildActivity(ChooseCountyAndTown.class).setup().get();
		ListView list = a.findViewById(R.id.region_list);
		waitFor(() -> list.getAdapter() != null);
		int n = list.getAdapter().getCount();
		// The region list must hold 56 entries whose letters never decrease; the loop records the
		// first row with letter S and the row of the district searched for below.
		assertEquals(56, n);
		String prev = "";
		int firstS = -1, yz = -1;
		for (int i = 0; i < n; i++) {
			RegionModel r = (RegionModel) list.getAdapter().getItem(i);
			assertTrue(prev.compareTo(r.getLetter()) <= 0);
			prev = r.getLetter();
			if (firstS < 0 && "S".equals(prev))
				firstS = i;
			if ("渝中区".equals(r.getName()))
				yz = i;
		}
		SideBar bar = a.findViewById(R.id.side_bar);
		// Height × 18.5 / LETTERS.length is the midpoint of slice index 18 when the bar is split
		// into LETTERS.length equal slices. The hint must then read S, and the list must move to
		// the first S row.
		float y = bar.getHeight() * (18.5f / SideBar.LETTERS.length);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, y, 0));
		assertEquals("S", ((TextView) a.findViewById(R.id.hint_textview)).getText().toString());
		waitFor(() -> true);
		// A list may report no selection (-1) and only scroll, so the first visible position is
		// used as a fallback.
		assertEquals(firstS, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
		((AutoCompleteTextView) a.findViewById(R.id.search_text)).setText("渝中区");
		a.findViewById(R.id.search_button).performClick();
		waitFor(() -> true);
		assertEquals(yz, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
		// Tapping the district's row returns COUNTY_AND_TOWN_CHOOSE_OK with its name in the region
		// extra.
		shadowOf(list).performItemClick(yz);
		assertEquals(ChooseCountyAndTown.COUNTY_AND_TOWN_CHOOSE_OK, shadowOf(a).getResultCode());
		assertEquals("渝中区", shadowOf(a).getResultIntent().getStringExtra("region"));
	}
}
