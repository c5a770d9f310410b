/*
 * Shows one goods location on a Baidu map. onCreate reads the goods coordinates and the owner name
 * from the Intent. It centres and zooms the map on that point, adds a marker there and computes
 * the great-circle distance to a position stored in preferences. A reverse geocode request on the
 * same point is sent only so that its callback opens the info window, which shows the owner name
 * and the distance in kilometres. A back button fades out on start and fades back in on a map
 * touch; displayFlag tracks the fade state, and a delayed handler message hides the button again.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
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

public class ShowGoodsMap extends Activity implements OnGetGeoCoderResultListener {

	private TextureMapView mMapView;
	private Context mContext;
	private LayoutInflater inflater;
	private InfoWindow infoWindow;
	private ImageView imageview_back;
	private GeoCoder mGeoCoder; // 地址逆编码
	private BitmapDescriptor icon;
	private LatLng GoodsLatLng;
	/**
	 * Fade state of the back button: null before the first fade, "closing" or "showing" during a
	 * fade, "none" once hidden and "block" once fully shown. Only "none" lets a touch show the
	 * button, and only "block" lets the delayed message hide it.
	 */
	private String displayFlag;
	private float scale;
	private double lat1;
	private double lng1;
	private double lat2;
	private double lng2;
	/**
	 * Distance in metres between the goods and the stored position, set by DistanceOfTwoPoints.
	 */
	private double distace;
	private String UserName;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				mMap.showInfoWindow((InfoWindow) msg.obj);
				break;
			case 2:
				if (("block").equals(displayFlag)) {
					hideBackButton();
				}
				break;
			}
		};
	};

	private BaiduMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before setContentView because the inflated layout contains the
		// TextureMapView.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_company_map);

		mContext = this;
		inflater = LayoutInflater.from(mContext);
	
		scale = ScreenUtils.getScreenScale(mContext);

		
		// initData must run first, because initView uses GoodsLatLng and DistanceOfTwoPoints uses
		// lat1 and lng1.
		initData();
		initView();
		DistanceOfTwoPoints();
	}

	private void initData() {
		// A missing extra defaults to 0, which gives a point at latitude 0, longitude 0.
		lat1 = getIntent().getDoubleExtra("lat", 0);
		lng1 = getIntent().getDoubleExtra("lng", 0);
		UserName = getIntent().getStringExtra("UserName");
		GoodsLatLng = new LatLng(lat1, lng1);
	}

	private void initView() {
		mMapView = (TextureMapView) findViewById(R.id.tmv_detail);
		mMap = mMapView.getMap();
		// 初始化地址编码
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);
		// The geocode result itself is never read; its callback only opens the info window.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(GoodsLatLng));
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The back button starts fading out as soon as the map opens.
		hideBackButton();
		// The map is centred on the goods first, then set to zoom level 14.
		MapStatusUpdate locateLatLng = MapStatusUpdateFactory.newLatLng(GoodsLatLng); 
		mMap.setMapStatus(locateLatLng);
		
		//放大地图
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(14.0f);
		mMap.setMapStatus(update);
		
		// 标点
			icon = BitmapDescriptorFactory.fromResource(R.drawable.car_car);
			MarkerOptions op = new MarkerOptions().icon(icon).position(GoodsLatLng);
			Marker marker = (Marker) mMap.addOverlay(op);
		
		

		mMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping empty map closes the info window, and tapping the marker opens it again.
				mMap.hideInfoWindow();

			}
		});
		mMap.setOnMapTouchListener(new OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					// A touch brings the button back only when it is fully hidden, so touches
					// during a fade do not start another one.
					if (("none").equals(displayFlag)) {
						showBckButton();
					}

					break;

				}
			}
		});
		
		mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				showInfoWindow();
				return false;
			}
		});

	
	}

	
	private void showInfoWindow() {
		// The view is built on the first call only, so the distance text is fixed at whatever
		// distace held then. Example: distace 12345.6 gives 12.3456 km, which the "0.00" pattern
		// formats as "12.35".
		if (infoWindow == null) {
			View windowView = inflater.inflate(R.layout.company_address_infowindow, null);
			TextView text = (TextView) windowView.findViewById(R.id.tv_company_address);
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String dtc = decimalFormat.format(distace/1000);
			Log.e("distance", dtc);
			text.setText(UserName+"的货物(距您约"+dtc+"公里)");
			// The negative y offset is 10 times the scale from ScreenUtils; for example, a scale
			// of 3 gives -30.
			infoWindow = new InfoWindow(windowView, GoodsLatLng, -(int) (10 * scale));
		}

		mMap.showInfoWindow(infoWindow);

	}

	private void hideBackButton() {
		displayFlag = "closing";
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(2 * 1000);
		aa.getFillAfter();
		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the 2 s fade-out, the button is removed from layout and marked as hidden.
				imageview_back.setVisibility(View.GONE);
				displayFlag = "none";
			}
		});

		imageview_back.startAnimation(aa);
	}

	private void showBckButton() {
		displayFlag = "showing";
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(1 * 1000);
		aa.getFillAfter();

		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the 1 s fade-in ends, the button is marked as shown and a hide is queued
				// for 5 s later.
				imageview_back.setVisibility(View.VISIBLE);
				displayFlag = "block";
				mHandler.sendEmptyMessageDelayed(2, 5000);
			}
		});

		// The button is made visible before the fade-in starts, so the animation is seen rising
		// from transparent.
		imageview_back.setVisibility(View.VISIBLE);
		imageview_back.startAnimation(aa);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		// Opens the info window once the reverse geocode for GoodsLatLng answers, whatever that
		// answer contains.
		showInfoWindow();
	}
	
	@Override
	protected void onPause() {
		// The map view needs the activity's lifecycle calls passed to it; onDestroy also releases
		// the geocoder before the map view.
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
		mGeoCoder.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	

	  /**
	   * The WGS 84 equatorial radius in metres, so the distance comes out in metres.
	   */
	  private static final double EARTH_RADIUS = 6378137.0;
	

		//计算距离
     public void DistanceOfTwoPoints(){
    	 // Index 0 of the stored pair is read as longitude and index 1 as latitude. A non-numeric
    	 // entry makes Double.valueOf throw.
    	 String info[] = PreferenceAdapter.getLngAndLat(this);
    	 lat2 = Double.valueOf(info[1]);
    	 lng2 = Double.valueOf(info[0]);
    	 double radLat1 = rad(lat1);
    	 double radLat2 = rad(lat2);
    	 double a = radLat1 - radLat2;
    	 double b = rad(lng1) - rad(lng2);
    	 // Uses the haversine formula: a and b are the latitude and longitude differences in
    	 // radians, and the result is the central angle between the two points, which the next
    	 // line scales by the radius.
    	 distace = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)+
    			                 Math.cos(radLat1)* Math.cos(radLat2)* Math.pow(Math.sin(b / 2), 2)));
    	 distace = distace * EARTH_RADIUS;
    	 distace = Math.round(distace * 10000) / 10000;
     }
 	private double rad(double d) {
		// Converts degrees to radians; for example, 180 becomes π.
		return d * Math.PI / 180.0;
	}

}
