/*
 * Shows one company's location on a Baidu map with a marker and an info bubble giving its name,
 * address and straight-line distance from the user. Coordinates, name and address come from the
 * launching Intent. A reverse geocode of the same point replaces the address when it succeeds and
 * then opens the bubble. Distance is computed once in onCreate from the user's stored position
 * using the haversine formula. A back image fades out on start and fades in again on a map touch;
 * displayFlag tracks the fade states, and a delayed handler message hides the image again.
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.util.ScreenUtils;

import java.text.DecimalFormat;

public class CompanyMapActivity extends Activity implements
		OnGetGeoCoderResultListener {
	private TextureMapView mMapView;
	private Context mContext;

	/**
	 * Holds one of "closing", "none", "showing" or "block"; a touch brings the button back only in
	 * "none", and the delayed hide acts only in "block".
	 */
	private String displayFlag;// 是否当前显示返回键
	// 声明一个布局填充器
	private LayoutInflater inflater;
	// 屏幕密度
	private float scale;
	// ======经纬度，距离======
	private double lat1;// 商家的坐标
	/**
	 * User position, read from preferences in DistanceOfTwoPoints.
	 */
	private double lat2;
	private double lng1;// 商家的坐标
	private double lng2;
	private String companyName;
	private LatLng companyLatLng;// 商家坐标
	private String companyAddress;
	/**
	 * Earth radius in metres, so distace is in metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;
	private double distace;
	// ===========================

	private BaiduMap mMap;
	private ImageView imageview_back;
	// ================标注商家位置的图标========
	private BitmapDescriptor icon;
	// infoWindow
	private InfoWindow infoWindow;
	// 地理编码
	private GeoCoder mGeoCoder;

	/**
	 * Case 1 shows whatever InfoWindow is in msg.obj; case 2 is posted 5000 ms after the button
	 * finishes fading in.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 展示infoWindow
			case 1:
				mMap.showInfoWindow((InfoWindow) msg.obj);
				break;

			// 隐藏返回键
			case 2:
				if ("block".equals(displayFlag)) {
					hideBackButton();
				}
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before setContentView inflates the layout that holds the map view.
		SDKInitializer.initialize(getApplicationContext());
		// 将Activity标题去除
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_company_map);
		this.mContext = this;
		// 创建布局填充器
		inflater = LayoutInflater.from(mContext);
		// 获取屏幕密度
		scale = ScreenUtils.getScreenScale(mContext);
		// initData must come before initView, which centres the map, places the marker and starts
		// the reverse geocode at companyLatLng; without it companyLatLng would still be null.
		initData();
		initView();
		// Sets distace, which showInfoWindow reads when the bubble is first built.
		DistanceOfTwoPoints();

	}

	private void initData() {
		// 获取传递过来的商家信息
		lat1 = getIntent().getDoubleExtra("lat", 0);
		lng1 = getIntent().getDoubleExtra("lng", 0);
		companyName = getIntent().getStringExtra("companyName");
		companyLatLng = new LatLng(lat1, lng1);
		companyAddress = getIntent().getStringExtra("companyAddress");
	}

	private void initView() {
		// 获取地图控件引用
		mMapView = (TextureMapView) findViewById(R.id.tmv_detail);
		mMap = mMapView.getMap();
		// 初始化地理编码
		// 创建GeoCoder实例对象
		mGeoCoder = GeoCoder.newInstance();
		// 发起反地理编码请求(经纬度->地址信息)
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		// 设置反地理编码位置坐标
		reverseGeoCodeOption.location(companyLatLng);
		mGeoCoder.setOnGetGeoCodeResultListener(this);
		// The result arrives in onGetReverseGeoCodeResult.
		mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		// 返回键的点击事件
		imageview_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The back button starts fully visible and fades out, ending in the "none" state.
		hideBackButton();
		MapStatusUpdate locateLatLng = MapStatusUpdateFactory
				.newLatLng(companyLatLng);
		// 移动
		mMap.setMapStatus(locateLatLng);
		// Zoom level 18 is applied after centring, as a separate status update.
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(18);
		mMap.setMapStatus(update);
		// -----------设置地图的标注图标---------------------
		// 构建Marker图标
		icon = BitmapDescriptorFactory
				.fromResource(R.drawable.voicegoodsmap_dingwei);
		// 构建MarkerOption,用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().icon(icon).position(
				companyLatLng);
		Marker marker = (Marker) mMap.addOverlay(option);
		// ==============================================
		// ----------------地图的几个监听事件--------------
		// 监听点击其他点时，隐藏Popupwindow提示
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
		// 监听地图的触碰，没有对地图进行任何移动的情况下，要能显示透明度为1的返回图标，5秒后逐渐消失
		mMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if ("none".equals(displayFlag)) {
						showBckButton();
					}
					break;

				default:
					break;
				}
			}
		});
		// 监听marker的点击事件
		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				showInfoWindow();
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	private void showInfoWindow() {
		// 在地图上方创造提示信息
		if (infoWindow == null) {
			// 创建店铺地址的View
			View view = inflater.inflate(R.layout.company_address_infowindow,
					null);
			// 关联item中的控件
			TextView tv = (TextView) view.findViewById(R.id.tv_company_address);
			// 设置显示距离的格式
			DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
			// distace is in metres, so dividing by 1000 and formatting with "0.00" gives
			// kilometres to two decimals, e.g. 111319.4908 becomes "111.32".
			String dtc = df.format(distace / 1000);// 返回的是String类型
			Log.e("distance", dtc);

			tv.setText(companyName + "\n" + "(距您约" + dtc + "公里)" + "\n"
					+ companyAddress);
			// The bubble is built once and cached until onGetReverseGeoCodeResult clears it; the
			// offset scales with screen density, e.g. a scale of 3 gives -30.
			infoWindow = new InfoWindow(view, companyLatLng, -(int) (10 * scale));
		}
		mMap.showInfoWindow(infoWindow);
	}

	// 隐藏返回按钮
	private void hideBackButton() {
		// 隐藏按钮
		displayFlag = "closing";
		// When the 2000 ms fade ends, the button is set to GONE and the flag becomes "none", so
		// the next touch can show it again.
		AlphaAnimation aa = new AlphaAnimation(1f, 0);
		aa.setDuration(2000);
		aa.getFillAfter();
		// 动画监听器
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 动画结束后隐藏View
				imageview_back.setVisibility(View.GONE);
				displayFlag = "none";
			}
		});
		imageview_back.startAnimation(aa);
	}

	// 显示返回按钮
	private void showBckButton() {
		// 显示按钮
		displayFlag = "showing";
		// 渐现
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(1000);
		aa.getFillAfter();
		// 动画监听器
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 动画结束后将需要显示的View显示出来
				imageview_back.setVisibility(View.VISIBLE);
				displayFlag = "block";
				// 开启Handler消息，过5000ms后渐隐
				mHandler.sendEmptyMessageDelayed(2, 5000);
			}
		});

		// Made visible before the 1000 ms fade-in so the animation can be seen; the 5000 ms hide
		// is scheduled only when the fade-in ends.
		imageview_back.setVisibility(View.VISIBLE);
		imageview_back.startAnimation(aa);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 获取反地理编码之后，将地址信息赋值到companyAddress
		// 将标识信息显示在气泡上
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			companyAddress = result.getAddress();
			// Dropping the cached bubble makes showInfoWindow rebuild it with the new address.
			infoWindow = null;
		}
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
		// The geocoder is released and the map view destroyed before the super call, and the map
		// view reference is then cleared.
		mGeoCoder.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/***
	 * 计算商家与当前位置两点的距离
	 */
	public void DistanceOfTwoPoints() {
		String[] lat_lng = PreferenceAdapter.getLngAndLat(this);
		// Index 1 holds the latitude and index 0 the longitude.
		lat2 = Double.valueOf(lat_lng[1]);
		lng2 = Double.valueOf(lat_lng[0]);

		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine central angle in radians; e.g. two points one degree of latitude apart on the
		// same meridian give 0.0174533 rad, and multiplying by EARTH_RADIUS gives about 111319.49
		// m.
		distace = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		distace = distace * EARTH_RADIUS;
		// 保留四位小数
		distace = Math.round(distace * 10000) / 10000.0;
	}

	private double rad(double d) {
		// Degrees to radians, e.g. 180 becomes π.
		return d * Math.PI / 180.0;
	}
}
