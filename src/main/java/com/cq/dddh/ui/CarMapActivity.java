/*
 * Shows one vehicle on a Baidu map together with the user's own position, and pops up an info
 * window with the owner, vehicle, distance and last upload time. The vehicle's coordinates and
 * details arrive as Intent extras. The user's start position is read from saved preferences and
 * then kept current by a location listener that runs between resume and pause. Map load, marker
 * clicks and map taps show or hide the single shared InfoWindow. A small string state machine in
 * displayFlag, driven by alpha animations and a delayed Handler message, fades the back button in
 * on touch and out again after a while.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.util.ScreenUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CarMapActivity extends Activity{

	private LayoutInflater inflater;
	private Context context;
	private TextureMapView bmapView;
	private ImageButton button_location;
	private BaiduMap bmp;
	private BitmapDescriptor icon;
	private ImageView imageview_back;
	private double mylng;
	private double mylat;
	private LatLng myLatlng;
	private  double carlat;
	private double carlng;
	private String car;
	private String upTime;
	private String carType;
	private String ownerName;
	private LatLng carLatlng;
	private BDLocationListener myBDLocationListenner; 
	private String[] coor;
	private List<Marker> markerList;
	private String phone;
	private InfoWindow infoWin;
	private float scale;
	/**
	 * State of the back button fade: "none" (hidden), "showing", "block" (fully shown) and
	 * "closing"; touches only start a fade-in from "none".
	 */
	private String displayFlag = "none";
	private long keyupTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());  
		setContentView(R.layout.activity_car_map);
		
		context = this;
		inflater = LayoutInflater.from(context);
		
		myBDLocationListenner = new MyLocationListenner();
		
		scale = ScreenUtils.getScreenScale(context);
		
		initView();
		initData();
	}
	
	private void initView(){
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		imageview_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts the fade-out at once, so the back button disappears about two seconds after the
		// screen opens.
		hideBackButton();
		
		// Missing extras default to 0, which puts the car at latitude and longitude 0.
		carlat = getIntent().getDoubleExtra("lat", 0f);
		carlng = getIntent().getDoubleExtra("lng", 0f);
		carLatlng = new LatLng(carlat,carlng);
		car = getIntent().getStringExtra("car");
		phone = getIntent().getStringExtra("phone");
		carType = getIntent().getStringExtra("carType");
		upTime = getIntent().getStringExtra("upTime");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Parses and re-formats with the same pattern to normalise the text; if parsing fails, the
		// raw extra is shown unchanged.
		try {
			upTime = sdf.format(sdf.parse(upTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ownerName = getIntent().getStringExtra("ownerName");
		button_location = (ImageButton)findViewById(R.id.button_location);
		markerList = new ArrayList<Marker>();
		bmapView = (TextureMapView) findViewById(R.id.bmapView);
		coor = PreferenceAdapter.getLngAndLat(context);
        // Saved preferences store longitude at index 0 and latitude at index 1; these seed the own
        // position until the first location fix arrives.
        mylat = Double.valueOf(coor[1]);
        mylng = Double.valueOf(coor[0]);
        myLatlng = new LatLng(mylat, mylng);
        
		// Fixed 50 m accuracy for the preference-based position, since no real fix exists yet.
		final MyLocationData loaData = new MyLocationData.Builder()
		.latitude(mylat).longitude(mylng)
		.accuracy(50f)
		.build();
		bmp = bmapView.getMap();
		bmp.setMyLocationEnabled(true);
		bmp.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		bmp.setMyLocationData(loaData);
		MyLocationConfiguration configData = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		bmp.setMyLocationConfigeration(configData);
		
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15f);
		bmp.setMapStatus(update);
		
		// Location updates also start in onResume and stop in onPause and onDestroy, so each
		// visible period gets live fixes.
		DDDHApplication.startLocation(myBDLocationListenner);
		
		icon = BitmapDescriptorFactory.fromResource(R.drawable.car);
		
		MarkerOptions op = new MarkerOptions().icon(icon)
												.position(carLatlng);
		
		// The title "car" is what the marker click listener checks to recognise this marker.
		final Marker m = (Marker) bmp.addOverlay(op);
		m.setTitle("car");
		markerList.add(m);
		showAllMarker();
		bmp.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				closeAllMarker();
				return false;
			}
			
			@Override
			public void onMapClick(LatLng point) {
				closeAllMarker();
			}
		});
		
		bmp.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_DOWN:
					// Fades the button in only when it is fully hidden; touches during a fade or
					// while it is shown are ignored.
					if("none".equals(displayFlag)){
						showBckButton();
					}
					break;
				}
			}
		});
		// One inflated view and one InfoWindow are reused for every popup; showInfoWindow only
		// rewrites its text views. The y offset lifts the window by 10 density units, e.g. -20 px
		// at scale 2.
		final View infowindow = inflater.inflate(R.layout.infowindow, null);
		infoWin = new InfoWindow(infowindow, carLatlng, -(int)(10f*scale));
		
		bmp.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// After the map has loaded, it pans to the car over 500 ms and opens the details
				// popup.
				MapStatusUpdate new_update = MapStatusUpdateFactory.newLatLng(carLatlng);
				bmp.animateMapStatus(new_update, 500);
				showInfoWindow(m,infowindow);
			}
		});
		
		bmp.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				if("car".equals(marker.getTitle())){
					showAllMarker();
					showInfoWindow(marker,infowindow);
				}
				// Returning false leaves the SDK's default marker click handling in place.
				return false;
			}
		});
	}
	
	/**
	 * Picks an icon from the carType extra and applies it to every marker. An empty type selects
	 * mk_ren, and an unlisted type keeps mk_car.
	 */
	private void setMarkerIcon(){
		int iconResId = R.drawable.mk_car;
		for(Marker mk : markerList){
			switch (carType) {
			case "":
				iconResId = R.drawable.mk_ren;
				break;
			case "小汽车":
				iconResId = R.drawable.mk_xqc;
				break;
			case "面包车":
				iconResId = R.drawable.mk_mbc;
				break;
			case "中型货车":
				iconResId = R.drawable.mk_zhc;
				break;
			case "大型货车":
				iconResId = R.drawable.mk_dhc;
				break;
			case "小型货车":
				iconResId = R.drawable.mk_xhc;
				break;
			case "2轮摩托车":
				iconResId = R.drawable.mk_mtc;
				break;
			case "3轮摩托车":
				iconResId = R.drawable.mk_slc;
				break;
			}
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconResId);
			mk.setIcon(icon);
		}
	}
	
	private void hideBackButton(){
		displayFlag = "closing";
		// Fades from opaque to transparent over 2 s; only when the fade ends is the view set to
		// GONE and the state returned to "none".
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(2000);
		aa.getFillAfter();
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imageview_back.setVisibility(View.GONE);
				displayFlag = "none";
			}
		});
		imageview_back.startAnimation(aa);
	}
	
	private void showBckButton(){
		displayFlag = "showing";
		// The view must be visible before the fade-in starts, or the animation would not show.
		imageview_back.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(1000);
		aa.getFillAfter();
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imageview_back.setVisibility(View.VISIBLE);
				displayFlag = "block";
				// Message 2 hides the button after 5 s, but only if the state is still "block"
				// when it is handled.
				mHandler.sendEmptyMessageDelayed(2, 5*1000);
			}
		});
		imageview_back.startAnimation(aa);
	}
	
	private void showInfoWindow(Marker marker,View v){
		TextView tv_name,tv_car,tv_distance,tv_uptime;
		
		tv_name = (TextView)v.findViewById(R.id.tv_name);
		tv_car = (TextView)v.findViewById(R.id.tv_car);
		tv_uptime = (TextView)v.findViewById(R.id.tv_uptime);
		tv_distance = (TextView)v.findViewById(R.id.tv_distance);
		
		tv_name.setText(ownerName);
		tv_car.setText(car);
		//两坐标间距离
		int distance = (int)DistanceUtil.getDistance(myLatlng, carLatlng);
		if(distance < 1000){
			String s = String.valueOf(distance);
			tv_distance.setText(new StringBuilder(s).append("m"));
		}else{
			float d = (float)(distance / 1000.00);
			DecimalFormat df = new DecimalFormat("#.#");
			String s = String.valueOf(df.format(d));
			tv_distance.setText(new StringBuilder(s).append("km"));
		}
		tv_uptime.setText(upTime);
		
		bmp.showInfoWindow(infoWin);
		
	}
	
	/**
	 * Resets the marker icons and closes any open popup.
	 */
	private void closeAllMarker(){
		setMarkerIcon();
		bmp.hideInfoWindow();
	}
	
	private void showAllMarker(){
		setMarkerIcon();
		bmp.hideInfoWindow();
	}
	
	private void initData(){
		
		button_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-centres on the latest known own position, which the listener updates.
				MapStatusUpdate new_update = MapStatusUpdateFactory.newLatLng(new LatLng(mylat, mylng));
				bmp.animateMapStatus(new_update, 500);
			}
		});
	}
	
	@Override  
    protected void onDestroy() {
        super.onDestroy();
        // The map view has to be told about destroy, resume and pause so that it follows the
        // activity's lifecycle.
        bmapView.onDestroy();
        DDDHApplication.stopLocation(myBDLocationListenner);
    }  
    @Override  
    protected void onResume() {  
        super.onResume();  
        bmapView.onResume();
        DDDHApplication.startLocation(myBDLocationListenner);
    }  
    @Override  
    protected void onPause() {  
        super.onPause();  
        bmapView.onPause();  
        DDDHApplication.stopLocation(myBDLocationListenner);
    }  
	
	
	/**
	 * 
	 *百度定位回调
	 *
	 */
	public class MyLocationListenner implements BDLocationListener  {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null or failed fixes are ignored, so the last known own position stays in use.
			if(location == null || !DDDHApplication.isFix(location)) return;
			
			// Passes the fix's radius and heading to the own-location layer, then stores the
			// coordinates that the distance text and the locate button read.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude())
					.build();
			bmp.setMyLocationData(locData);
			mylat = location.getLatitude();
			mylng = location.getLongitude();
			myLatlng = new LatLng(mylat, mylng);
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 carries the InfoWindow to show in msg.obj.
				bmp.showInfoWindow((InfoWindow)msg.obj);
				break;
			case 2:
				// Skips the fade-out if the button is no longer fully shown when the delay ends.
				if("block".equals(displayFlag)){
					hideBackButton();
				}
				break;
			default:
				break;
			}
		}
	};
	

}
