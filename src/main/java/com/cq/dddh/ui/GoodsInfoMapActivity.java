/*
 * Shows one goods location on a map and the distance to it from a stored position. The goods
 * coordinates and address come from the launching intent; the map is centred on them, a marker is
 * added, and a reverse geocode is started whose callback opens an info window with the address and
 * distance. The distance is computed in onCreate from a position loaded through PreferenceAdapter.
 * The back button fades out at start, fades back in when the map is touched after it is fully
 * hidden, and is hidden again five seconds later through mHandler. displayFlag holds the button's
 * animation state.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.util.ScreenUtils;

import java.text.DecimalFormat;

public class GoodsInfoMapActivity extends Activity implements
		OnGetGeoCoderResultListener {

	private TextureMapView mMapView = null;
	private BaiduMap mMap;
	private BitmapDescriptor icon;
	private LayoutInflater inflater;
	private InfoWindow infoWindow;
	private GeoCoder mGeoCoder;
	/**
	 * Screen scale factor, used to lift the info window 10 * scale pixels above the marker.
	 */
	private float scale;

	/**
	 * Goods position built from the intent extras; a missing extra defaults to 0.
	 */
	private LatLng addressLatLng;
	private String goodsAddress;

	/**
	 * lat1/lng1 are the goods point from the intent, lat2/lng2 the stored point read in
	 * DistanceOfTwoPoints.
	 */
	private double lat1;
	private double lng1;
	private double lat2;
	private double lng2;

	/**
	 * Distance in metres; showInfoWindow divides it by 1000 to show kilometres.
	 */
	private double distace;

	private final static double EARTH_RADIUS = 6378137.0;

	private ImageView imageview_back;

	/**
	 * One of "closing", "none", "showing" or "block"; a touch only shows the button in "none", and
	 * the delayed hide only runs in "block".
	 */
	private String displayFlag;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView, because the layout inflates a
		// TextureMapView.
		SDKInitializer.initialize(GoodsInfoMapActivity.this.getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goodsinfo_map);

		mContext = this;
		inflater = LayoutInflater.from(mContext);
		scale = ScreenUtils.getScreenScale(mContext);
		// initData must run first, since initView centres the map and places the marker at
		// addressLatLng.
		initData();
		initView();
		DistanceOfTwoPoints();
	}

	private void initData() {
		lat1 = getIntent().getDoubleExtra("lat", 0);
		lng1 = getIntent().getDoubleExtra("lng", 0);
		addressLatLng = new LatLng(lat1, lng1);
		goodsAddress = getIntent().getStringExtra("goodsAddress");
	}

	private void initView() {
		mMapView = (TextureMapView) findViewById(R.id.tmv_detail);
		mMap = mMapView.getMap();
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);

		// The geocode result is not read; its callback only serves as the trigger that opens the
		// info window.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
				.location(addressLatLng));

		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 隐藏返回按钮
		hideBackButton();

		// The map is centred first and then zoomed to level 18, as two separate status updates.
		MapStatusUpdate locateLatLng = MapStatusUpdateFactory
				.newLatLng(addressLatLng);
		mMap.setMapStatus(locateLatLng);
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(18);
		mMap.setMapStatus(update);

		icon = BitmapDescriptorFactory
				.fromResource(R.drawable.voicegoodsmap_dingwei);
		MarkerOptions op = new MarkerOptions().icon(icon).position(addressLatLng);
		Marker marker = (Marker) (mMap.addOverlay(op));

		mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mMap.hideInfoWindow();
			}
		});

		mMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Touches while the button is fading out, fading in or waiting to hide do
					// nothing, so animations are not restarted midway.
					if ("none".equals(displayFlag)) {
						showBckButton();
					}
					break;

				}
			}
		});

		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				showInfoWindow();
				return false;
			}
		});
	}

	private void showInfoWindow() {
		// The window is built once and cached, so its text keeps the distance from the first call;
		// for example a distance of 1234 m is shown as "1.23".
		if (infoWindow == null) {
			View windowView = inflater.inflate(
					R.layout.company_address_infowindow, null);
			TextView text = (TextView) windowView
					.findViewById(R.id.tv_company_address);
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			String dtc = decimalFormat.format(distace / 1000);
			Log.e("distance", dtc);
			text.setText(goodsAddress + "\n" + "(距您约" + dtc + "公里)");
			infoWindow = new InfoWindow(windowView, addressLatLng, -(int) (10 * scale));
		}
		mMap.showInfoWindow(infoWindow);
	}

	private void hideBackButton() {
		// The state becomes "closing" at once, so touches during the two-second fade cannot start
		// the fade-in.
		displayFlag = "closing";
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(2000);
		aa.getFillAfter();
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				imageview_back.setVisibility(View.GONE);
				displayFlag = "none";
			}
		});
		imageview_back.startAnimation(aa);
	}

	private void showBckButton() {
		// After the fade-in the state becomes "block" and message 2 is queued for five seconds,
		// which fades the button out again unless the state has changed.
		displayFlag = "showing";
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(1000);
		aa.getFillAfter();
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				imageview_back.setVisibility(View.VISIBLE);
				displayFlag = "block";
				mHandler.sendEmptyMessageDelayed(2, 5000);
			}
		});
		// The button may be GONE from an earlier fade-out, so it is made visible before the
		// fade-in starts.
		imageview_back.setVisibility(View.VISIBLE);
		imageview_back.startAnimation(aa);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mMap.showInfoWindow((InfoWindow) msg.obj);
				break;

			case 2:
				if ("block".equals(displayFlag))
					hideBackButton();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		showInfoWindow();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Frees the geocoder and the map view; onPause and onResume likewise pass the lifecycle on
		// to the map view.
		mGeoCoder.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	// 计算两点间距离
	public void DistanceOfTwoPoints() {
		// Index 0 of the stored pair is longitude and index 1 is latitude; a non-numeric value
		// makes Double.valueOf throw NumberFormatException.
		String[] lngAndLat = PreferenceAdapter.getLngAndLat(this);
		lat2 = Double.valueOf(lngAndLat[1]);
		lng2 = Double.valueOf(lngAndLat[0]);
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine central angle, then scaled by the Earth radius. Example: goods at (0,0) and
		// stored point at (0,1) give a = 0 and b ≈ -0.017453, an angle of ≈ 0.017453 rad, and
		// about 111319 m.
		distace = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		distace = distace * EARTH_RADIUS;
		distace = Math.round(distace * 10000) / 10000;
	}

	private double rad(double d) {
		// Converts degrees to radians, so 180 becomes π.
		return d * Math.PI / 180.0;
	}
}
