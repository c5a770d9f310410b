/*
 * Shows a Baidu map centred on the user's stored position. Depending on the intent's "flag" extra,
 * it either places one vehicle marker with an info window or runs a nearby keyword search whose
 * first results fill a slide-up list. Tapping a list row, or the "to here" area of a place's
 * detail window, plans a route from the latest position to that place through the navigation SDK.
 * The navigation engine is initialised in onCreate only when external storage holds the app
 * folder, and routing warns while its init callback has not succeeded. Location updates run
 * between onResume and onPause and keep the position fields current for distances and route
 * starts.
 */
package com.cq.dddh.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bdniv.BNDemoGuideActivity;
import com.cq.dddh.bean.PoiBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.ScreenUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles its own list-row clicks through onItemClick, so a tap on a result row goes straight to
 * route planning.
 */
public class TongYongBaiduMap extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Bundle key under which DemoRoutePlanListener passes the route's start node to
     * BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";


    /**
     * Relative folder under the external storage root; initDirs creates it and initNavi hands it,
     * with mSDCardPath, to the navigation engine.
     */
    private static final String APP_FOLDER_NAME = "com.cq.dddh/bdniv/";

    /**
     * Static registry of live instances: this activity adds itself in onCreate and removes itself
     * in onDestroy, and onJumpToNavigator scans the list by class name.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();

    /**
     * On Android 6.0 and later, initNavi initialises the navigation engine only when every one of
     * these permissions is granted.
     */
    private static final String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Checked by routeplanToNavi, through hasCompletePhoneAuth, before a route is launched.
     */
    private static final String[] authComArr = {Manifest.permission.READ_PHONE_STATE};


    private String carType;
    private String car;
    private String phone;
    private String upTime;
    /**
     * Vehicle position from the intent extras; only set in the car mode.
     */
    private LatLng carLatlng;
    /**
     * Screen factor from ScreenUtils that multiplies the fixed info-window offsets, panel movement
     * and map padding.
     */
    private float scale;
    private BDLocationListener myBDLocationListenner;
    private InfoWindow infoWin;
    /**
     * Detail window for a searched place; rebuilt for each successful detail result.
     */
    private InfoWindow tongyongWin;
    /**
     * Current longitude and latitude: seeded from the stored coordinates in initView, then
     * replaced by each accepted fix in MyLocationListenner.
     */
    private double mylng;
    private double mylat;
    private String ownerName;
    private double carlng;
    private double carlat;
    private BitmapDescriptor icon;
    private BaiduMap bmp;
    private MapView bmapView;
    private LayoutInflater inflater;
    private ImageView imageview_back;
    private Context context;
    private LatLng myLatlng;
    /**
     * Address of the last accepted fix; null until one arrives, so a route started before that has
     * a null start name.
     */
    private String my_address_name;
    /**
     * Stored coordinates as returned by PreferenceAdapter, read as longitude at index 0 and
     * latitude at index 1.
     */
    private String[] coor;
    /**
     * Markers whose icons setMarkerIcon resets; only the car mode adds one, so in the search modes
     * the list stays empty.
     */
    private List<Marker> markerList;
    /**
     * Back-button state: "none" (hidden), "showing" (fading in), "block" (visible, waiting to
     * hide) and "closing" (fading out). Only "none" lets a touch start the fade-in, and only
     * "block" lets the delayed message start the fade-out.
     */
    private String displayFlag = "none";
    private ImageButton button_location;
    private LinearLayout down_liner;
    private ImageView img_upOrdown;
    private LinearLayout addressLayout;
    private ListView address_list;
    private PoiSearch mPoiSearch;
    /**
     * Results shown in the list; the adapter holds this same list and onItemClick indexes into it
     * by row position.
     */
    private List<PoiBean> poilist;
    private long keyupTime = 0;
    private int record = 0;
    private addressAdapter adapter;
    private int totalPoi = 0;
    /**
     * True after the toggle bar has collapsed the result panel; the next tap on the bar then
     * raises it again.
     */
    private boolean isShow = false;

    /**
     * Message 1 shows the InfoWindow carried in msg.obj; message 2 is the delayed hide that
     * showBckButton posts.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bmp.showInfoWindow((InfoWindow) msg.obj);
                    break;
                case 2:
                    // Only a button still in the "block" state is faded out, so the hide never
                    // starts while another fade is under way.
                    if ("block".equals(displayFlag)) {
                        hideBackButton();

                    }
                    break;

            }
        }

    };

    /**
     * Receives both the nearby-search results and the detail results that MyPoiOverlay requests;
     * the SDK calls it once each asynchronous search finishes.
     */
    OnGetPoiSearchResultListener poilistener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null result and "not found" are only logged; the map and the list stay as they
            // were.
            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Log.e("未检索到结果", "没有找到结果");
            } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                Log.e("正常返回", "" + poiResult.getAllPoi());
                // Clears every overlay before the result markers are added, and makes the overlay
                // the marker click listener so a tapped marker reaches MyPoiOverlay.onPoiClick.
                bmp.clear();
                MyPoiOverlay poiOverlay = new MyPoiOverlay(bmp);
                poiOverlay.setData(poiResult);
                bmp.setOnMarkerClickListener(poiOverlay);
                poiOverlay.addToMap();
                // Moves the camera so that all result markers fit on screen.
                poiOverlay.zoomToSpan();
                // at most the first 10 results are listed
                for (int i = 0; i < 10 && i < poiResult.getAllPoi().size(); i++) {
                    // Resets the toggle state because showDetail_more below raises the panel.
                    isShow = false;
                    PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                    PoiBean poiBean = new PoiBean();
                    poiBean.setName(poiInfo.name);
                    poiBean.setAddress(poiInfo.address);
                    poiBean.setPt(poiInfo.location);
                    // Results are appended to poilist, which is not emptied here.
                    poilist.add(poiBean);
                }
                // A new adapter is built over the same poilist and attached each time results
                // arrive.
                adapter = new addressAdapter(poilist, context);
                address_list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                showDetail_more();
            } else {
                Log.e("检索结果返回信息", "异常" + poiResult.error);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult detailResult) {
            // Any error is only logged, and no window appears.
            if (detailResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Log.e("搜索到的detail结果", "检索失败详细信息");
            } else {
                Log.e("搜索到的detail结果", new StringBuilder(String.valueOf(detailResult.getName())).toString());
                View infowindow = inflater.inflate(R.layout.tongyongwindow, null);
                // The window is anchored at the place's location and lifted by 10 * scale pixels;
                // for example, a scale of 3 gives a y offset of -30.
                tongyongWin = new InfoWindow(infowindow, detailResult.getLocation(), -(int) (10 * scale));
                showInfoWindow(detailResult, infowindow);
            }

        }
    };

    /**
     * Order matters here. The SDK is initialised before setContentView inflates the MapView, and
     * initView runs before initData because initData uses button_location, which initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        // The search instance comes from ChestActivity (a new one when opened from the car list).
        // Its listener is attached here, before initView issues any search.
        mPoiSearch = ChestActivity.mPoiSearch != null ? ChestActivity.mPoiSearch : PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poilistener);
        setContentView(R.layout.tongyongmap);
        context = this;
        activityList.add(this);
        inflater = LayoutInflater.from(context);
        myBDLocationListenner = new TongYongBaiduMap.MyLocationListenner();
        scale = ScreenUtils.getScreenScale(context);
        initView();
        initData();

        // Navigation is initialised only when initDirs succeeds, because initNavi passes the
        // mSDCardPath that initDirs sets.
        if (initDirs()) {
            initNavi();
        }

    }

    /**
     * Finds the views, seeds the position from the stored coordinates, and sets up the map at zoom
     * level 15. It then starts the mode chosen by the intent's "flag" extra, which is 0 when
     * absent.
     */
    private void initView() {
        poilist = new ArrayList<PoiBean>();
        imageview_back = (ImageView) findViewById(R.id.imageview_back);
        imageview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coor = PreferenceAdapter.getLngAndLat(context);
        mylat = Double.valueOf(coor[1]);
        mylng = Double.valueOf(coor[0]);
        myLatlng = new LatLng(mylat, mylng);

        // Starts the fade-out at once, so the back button is gone after two seconds and
        // displayFlag reaches "none", the state a map touch needs to bring the button back.
        hideBackButton();

        down_liner = (LinearLayout) findViewById(R.id.linearlayout_down);
        addressLayout = (LinearLayout) findViewById(R.id.animation_test);
        address_list = (ListView) findViewById(R.id.data_list);
        address_list.setOnItemClickListener(this);
        button_location = (ImageButton) findViewById(R.id.button_location);
        img_upOrdown = (ImageView) findViewById(R.id.map_upordown);
        markerList = new ArrayList<Marker>();


        // Alternates the result panel: when isShow is true it raises the panel with
        // showDetail_more, otherwise it collapses it with closeDetail, and it swaps the arrow
        // image to match.
        down_liner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShow) {
                    isShow = false;
                    showDetail_more();
                    img_upOrdown.setBackgroundResource(R.drawable.map_down);
                } else {
                    isShow = true;
                    closeDetail();
                    img_upOrdown.setBackgroundResource(R.drawable.linearlayout_up);
                }
            }
        });
        bmapView = (MapView) findViewById(R.id.bmapView);
        // The location dot starts at the stored position with accuracy 50 until a live fix
        // replaces it.
        MyLocationData loaData = new MyLocationData.Builder().latitude(mylat).longitude(mylng).accuracy(50).build();
        bmp = bmapView.getMap();
        bmp.setMyLocationEnabled(true);
        bmp.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        bmp.setMyLocationData(loaData);
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15);
        bmp.setMapStatus(update);
        // Each search mode sends one nearby search around the stored position, using its own
        // keyword, radius 5000 and the first page (pageNum 0); the results arrive in poilistener.
        // A flag that matches no case leaves a plain map around the user.
        int FLAG = getIntent().getIntExtra("flag", 0);
        switch (FLAG) {
            case SystemConstant.CAR_MAP:
                showCarToMap();
                break;
            case SystemConstant.GAS_MAP:
                Log.e("开始检索了", new StringBuilder(String.valueOf(mylat)).append("+").append(mylng).toString());
                PoiNearbySearchOption nearbySearchOption2 = new PoiNearbySearchOption();
                nearbySearchOption2.location(new LatLng(mylat, mylng));
                nearbySearchOption2.keyword("加油站");
                nearbySearchOption2.radius(5000);
                nearbySearchOption2.pageNum(0);
                mPoiSearch.searchNearby(nearbySearchOption2);
                break;
            case SystemConstant.BANK_MAP:
                PoiNearbySearchOption nearbySearchOption1 = new PoiNearbySearchOption();
                nearbySearchOption1.location(new LatLng(mylat, mylng));
                nearbySearchOption1.keyword("银行");
                nearbySearchOption1.radius(5000);
                nearbySearchOption1.pageNum(0);
                mPoiSearch.searchNearby(nearbySearchOption1);
                break;
            case SystemConstant.STOP_MAP:
                PoiNearbySearchOption nearbySearchOption3 = new PoiNearbySearchOption();
                nearbySearchOption3.location(new LatLng(mylat, mylng));
                nearbySearchOption3.keyword("停车场");
                nearbySearchOption3.radius(5000);
                nearbySearchOption3.pageNum(0);
                mPoiSearch.searchNearby(nearbySearchOption3);
                break;
            case SystemConstant.REPAIR_MAP:
                PoiNearbySearchOption nearbySearchOption4 = new PoiNearbySearchOption();
                nearbySearchOption4.location(new LatLng(mylat, mylng));
                nearbySearchOption4.keyword("汽车修理");
                nearbySearchOption4.radius(5000);
                nearbySearchOption4.pageNum(0);
                mPoiSearch.searchNearby(nearbySearchOption4);
                break;

        }
        // Any tap on the map, or on one of the map's own POIs, resets the marker icons and closes
        // whichever info window is open.
        bmp.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
                closeAllMarker();
            }

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                closeAllMarker();
                return false;
            }
        });


        // Only ACTION_DOWN counts, and only while the back button is fully hidden.
        bmp.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if ("none".equals(displayFlag)) {
                            showBckButton();
                        }
                        break;
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiBean poiBean = poilist.get(position);
        to_navigation(poiBean.getPt(), poiBean.getName());
    }

    /**
     * Reads the vehicle extras, adds one marker titled "car", and shows the marker's info window
     * once the map has loaded; missing lat or lng extras default to 0.
     */
    private void showCarToMap() {
        carlat = getIntent().getDoubleExtra("lat", 0);
        carlng = getIntent().getDoubleExtra("lng", 0);
        carLatlng = new LatLng(carlat, carlng);
        car = getIntent().getStringExtra("car");
        phone = getIntent().getStringExtra("phone");
        carType = getIntent().getStringExtra("carType");
        upTime = getIntent().getStringExtra("upTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parsing and re-formatting with the same pattern pads single-digit fields to the
            // two-digit form; if parsing fails, the raw string is kept.
            upTime = sdf.format(sdf.parse(upTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ownerName = getIntent().getStringExtra("ownerName");
        icon = BitmapDescriptorFactory.fromResource(R.drawable.car);
        // The marker starts with the generic car image; showAllMarker just below swaps it for the
        // icon that matches the vehicle type.
        MarkerOptions op = new MarkerOptions().icon(icon).position(carLatlng);
        final Marker m = (Marker) bmp.addOverlay(op);
        m.setTitle("car");
        markerList.add(m);
        showAllMarker();
        final View infowindow = inflater.inflate(R.layout.infowindow, null);
        // Wraps the same inflated view that showInfoWindow fills, so filling that view updates
        // this window.
        infoWin = new InfoWindow(infowindow, carLatlng, -(int) (10 * scale));
        // Centring and the window wait until the map has loaded; the window then shows the
        // distance from the position known at that moment.
        bmp.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapStatusUpdate new_update = MapStatusUpdateFactory.newLatLng(carLatlng);
                bmp.animateMapStatus(new_update, 500);
                showInfoWindow(m, infowindow);
            }
        });
        // Replaces any earlier marker listener. Only the marker titled "car" reopens its window,
        // after the current window is hidden; returning false leaves the click unconsumed.
        bmp.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if ("car".equals(marker.getTitle())) {
                    showAllMarker();
                    showInfoWindow(marker, infowindow);
                }
                return false;
            }
        });
    }

    /**
     * Maps carType to a marker image: an empty string gives the person icon, each listed vehicle
     * type gets its own icon, and any other value keeps mk_car. With no markers, the switch is
     * never reached.
     */
    private void setMarkerIcon() {
        int iconResId = R.drawable.mk_car;
        for (Marker mk : markerList) {
            switch (carType) {
                case "":
                    iconResId = R.drawable.mk_ren;
                    break;
                case "小型货车":
                    iconResId = R.drawable.mk_xhc;
                    break;
                case "中型货车":
                    iconResId = R.drawable.mk_zhc;
                    break;
                case "大型货车":
                    iconResId = R.drawable.mk_dhc;
                    break;
                case "小汽车":
                    iconResId = R.drawable.mk_xqc;
                    break;
                case "2轮摩托车":
                    iconResId = R.drawable.mk_mtc;
                    break;
                case "3轮摩托车":
                    iconResId = R.drawable.mk_slc;
                    break;
                case "面包车":
                    iconResId = R.drawable.mk_mbc;
                    break;
                default:
                    break;
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconResId);
            mk.setIcon(icon);
        }
    }

    /**
     * Fades the back button from opaque to transparent over 2000 ms; only when the fade ends does
     * it make the button GONE and set displayFlag to "none".
     */
    private void hideBackButton() {
        displayFlag = "closing";
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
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

    /**
     * Sets "showing" first so that further touches are ignored during the 1000 ms fade-in. When
     * the fade ends it sets "block" and schedules message 2 to hide the button five seconds later.
     */
    private void showBckButton() {
        displayFlag = "showing";
        AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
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
                mHandler.sendEmptyMessageDelayed(2, 5000);
            }
        });
        // The view is made visible before the animation starts, since a GONE view is not drawn.
        imageview_back.setVisibility(View.VISIBLE);
        imageview_back.startAnimation(aa);
    }

    /**
     * Fills the place window: the name, the address underlined in blue, the telephone number and
     * the tag. The local names are crossed with the ids, so the phone number goes to
     * R.id.tv_uptime and the tag to R.id.tv_distance. A tap on to_here routes to the place.
     */
    private void showInfoWindow(final PoiDetailResult result, View v) {
        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
        TextView tv_car = (TextView) v.findViewById(R.id.tv_car);
        TextView tv_uptime = (TextView) v.findViewById(R.id.tv_distance);
        TextView tv_distance = (TextView) v.findViewById(R.id.tv_uptime);
        LinearLayout ll_tohere = (LinearLayout) v.findViewById(R.id.to_here);
        tv_name.setText(result.getName());
        tv_car.setTextColor(Color.BLUE);
        tv_car.setText(Html.fromHtml("<u>" + result.getAddress() + "</u>"));
        tv_distance.setText(result.getTelephone());
        tv_uptime.setText(result.getTag());
        ll_tohere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("latlng" , ""+result.getLocation());
                to_navigation(result.getLocation(),result.getName());

            }
        });
        // Shows tongyongWin, which onGetPoiDetailResult built around this same view just before
        // this call.
        bmp.showInfoWindow(tongyongWin);
    }

    /**
     * Routes from the latest known position to latLng in BD09LL coordinates, with my_address_name
     * as the start name.
     */
    public void to_navigation(LatLng latLng , String name){
        routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, mylng, mylat, my_address_name, latLng.longitude, latLng.latitude,name);
    }

    /**
     * Fills the vehicle window and shows infoWin, which wraps the same view. myLatlng starts at the
     * stored position and follows the location listener.
     */
    private void showInfoWindow(Marker marker, View v) {
        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
        TextView tv_car = (TextView) v.findViewById(R.id.tv_car);
        TextView tv_uptime = (TextView) v.findViewById(R.id.tv_uptime);
        TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);

        tv_name.setText(ownerName);
        tv_car.setText(car);
        // Straight-line distance, truncated to whole metres. Under 1000 it reads like "850m";
        // otherwise it is shown in km with at most one decimal, so 2345 becomes "2.3km" and 1000
        // becomes "1km".
        int distance = (int) DistanceUtil.getDistance(myLatlng, carLatlng);
        if (distance < 1000) {
            String s = String.valueOf(distance);
            tv_distance.setText(new StringBuilder(s).append("m").toString());
        } else {
            float d = (float) (distance / 1000.0);
            DecimalFormat df = new DecimalFormat("#.#");
            String s = String.valueOf(df.format(d));
            tv_distance.setText(new StringBuilder(s).append("km").toString());
        }
        tv_uptime.setText(upTime);
        bmp.showInfoWindow(infoWin);

    }

    /**
     * Resets every marker icon and hides the open info window.
     */
    private void closeAllMarker() {
        setMarkerIcon();
        bmp.hideInfoWindow();
    }

    /**
     * Runs the same two steps as closeAllMarker; the car mode calls it before reopening the car
     * window.
     */
    private void showAllMarker() {
        setMarkerIcon();
        bmp.hideInfoWindow();
    }

    private void initData() {
        // The location button recentres the map over 500 ms on the last known position.
        button_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapStatusUpdate new_update = MapStatusUpdateFactory.newLatLng(new LatLng(mylat, mylng));
                bmp.animateMapStatus(new_update, 500);
            }
        });
    }

    /**
     * Location updates run only while the activity is in the foreground, and the same listener
     * object is used to start and to stop them.
     */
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
     * Drops this instance from activityList so that onJumpToNavigator no longer sees it, then
     * releases the map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
        bmapView.onDestroy();
        bmp.clear();
        DDDHApplication.stopLocation(myBDLocationListenner);

    }

    /**
     * Passed to the navigation init; every message falls to the default branch and is ignored.
     */
    private Handler ttsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                default:
                    break;
            }
        }
    };

    /**
     * Accepts the speech playback start and end callbacks and ignores them.
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {
        @Override
        public void playEnd() {
        }

        @Override
        public void playStart() {
        }
    };
    /**
     * Coordinate type of the last route request.
     */
    private BNRoutePlanNode.CoordinateType mCoordinateType = null;
    /**
     * Set by the navigation init callback; routeplanToNavi only warns while it is still false.
     */
    private boolean hasInitSuccess = false;
    /**
     * Records that the first route attempt without READ_PHONE_STATE has already been turned back.
     */
    private boolean hasRequestComAuth = false;


    /**
     * On Android 6.0 and later, returns before init unless every base permission is granted, which
     * leaves hasInitSuccess false. Otherwise it initialises the engine asynchronously: the
     * listener stores the key check text in authinfo and, on success, sets hasInitSuccess and
     * applies initSetting.
     */
    private void initNavi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasBasePhoneAuth()) {
                return;
            }
        }
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            public void initSuccess() {
                hasInitSuccess = true;
                initSetting();
            }

            public void initStart() {
            }

            public void initFailed() {
                // An init failure only shows a toast, and hasInitSuccess stays false.
                Toast.makeText(TongYongBaiduMap.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();

            }
        }, null, ttsHandler, ttsPlayStateListener);

    }

    /**
     * Applies three navigation settings, each with the value 1, once the engine has initialised.
     */
    private void initSetting() {
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
    }

    /**
     * Returns the external storage root path only when the storage state equals mounted (compared
     * ignoring case), otherwise null.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Moves the panel to translationY 30 pixels over 500 ms, a value not multiplied by scale, and
     * at once shrinks the map's bottom padding to 30 * scale.
     */
    private void closeDetail() {
        ObjectAnimator boa = ObjectAnimator.ofFloat(addressLayout, "translationY", 30)
                .setDuration(500);
        boa.start();
        bmapView.setPadding(0, 0, 0, (int) (30 * scale));
    }

    /**
     * Raises the panel to translationY -280 * scale over 500 ms and, once the animation ends, sets
     * the map's bottom padding to 320 * scale; with a scale of 2, the panel moves to -560 and the
     * padding becomes 640.
     */
    private void showDetail_more() {
        ObjectAnimator boa = ObjectAnimator.ofFloat(addressLayout, "translationY", -280 * scale)
                .setDuration(500);
        boa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bmapView.setPadding(0, 0, 0, (int) (320 * scale));

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        boa.start();

    }


    /**
     * True only when every permission in authBaseArr is granted to this package; it stops at the
     * first one that is missing.
     */
    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * External storage root, set by initDirs; null before that or when storage is not mounted.
     */
    private String mSDCardPath = null;
    /**
     * Text of the last navigation key check, written by onAuthResult.
     */
    String authinfo = null;

    /**
     * Sets mSDCardPath for initNavi. Returns false only when storage is not mounted or the
     * folder cannot be created.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                if (!f.mkdirs()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Runs the same check as hasBasePhoneAuth, over authComArr.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authComArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Builds a two-node route, start then end, and asks the navigation SDK to plan it;
     * DemoRoutePlanListener handles the outcome.
     */
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, double start_lng, double start_lat, String start_name, double end_lng, double end_lat, String end_name) {
        mCoordinateType = coType;
        // A missing init only shows a toast; the request still goes ahead.
        if (!hasInitSuccess) {
            Toast.makeText(this, "导航还未初始化!", Toast.LENGTH_SHORT).show();
        }
        // On Android 6.0 and later, without READ_PHONE_STATE, the first attempt only sets
        // hasRequestComAuth and returns; each later attempt shows a toast and goes on to launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasCompletePhoneAuth()) {
                if (!hasRequestComAuth) {
                    hasRequestComAuth = true;
                    return;
                } else {
                    Toast.makeText(this, "没有完备的权限!", Toast.LENGTH_SHORT).show();

                }
            }
        }
        BNRoutePlanNode sNode = new BNRoutePlanNode(start_lng, start_lat, start_name, null, coType);
        BNRoutePlanNode eNode = new BNRoutePlanNode(end_lng, end_lat, end_name, null, coType);
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // The start node is handed to the listener so that the guide screen can receive it.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }

    }

    /**
     * Carries the route's start node to the guide screen once the SDK has planned the route.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // do not open a second guide screen if one is already running
            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            // The start node travels as a Serializable under ROUTE_PLAN_NODE.
            Intent intent = new Intent(TongYongBaiduMap.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(TongYongBaiduMap.this, "路径规划失败", Toast.LENGTH_SHORT).show();
        }
    }


    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Failed fixes are dropped, keeping the previous position.
            if (location == null || !DDDHApplication.isFix(location)) {
                return;
            }

            // An accepted fix moves the map's location dot and replaces mylat, mylng,
            // my_address_name and myLatlng, which later distances and route starts read.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            bmp.setMyLocationData(locData);
            mylat = location.getLatitude();
            mylng = location.getLongitude();
            my_address_name = location.getAddrStr();
            myLatlng = new LatLng(mylat, mylng);
        }
    }

    /**
     * Lists the results with name, address and distance from the current position; it keeps the
     * list it is given, so it shows the activity's poilist itself.
     */
    class addressAdapter extends BaseAdapter {

        private Context context;
        private List<PoiBean> list;
        private LayoutInflater inflater;

        public addressAdapter(List<PoiBean> list, Context context) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unused")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PoiBean poiBean = list.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_list_item, null);
            }
            // A holder is built whenever the view carries no tag.
            Viewhodler holder = (Viewhodler) convertView.getTag();
            if (holder == null) {
                holder = new Viewhodler();
                holder.address_name = (TextView) convertView.findViewById(R.id.address_name);
                holder.address_site = (TextView) convertView.findViewById(R.id.address_site);
                holder.address_distance = (TextView) convertView.findViewById(R.id.address_distance);
            }
            // Blanks the reused texts before the new row is written.
            holder.clear();
            holder.address_name.setText(poiBean.getName());
            holder.address_site.setText(poiBean.getAddress());
            // Distance is measured from the position at the moment the row is drawn and shown in
            // kilometres with at most one decimal; for example, 1530 m reads "1.5公里".
            LatLng latLng = new LatLng(mylat, mylng);
            double distance = DistanceUtil.getDistance(latLng,poiBean.getPt());
            DecimalFormat df = new DecimalFormat("#.#");
            holder.address_distance.setText(new StringBuilder(String.valueOf(df.format(distance/1000))).append("公里").toString());
            return convertView;
        }


        /**
         * Holds the three text views of one row.
         */
        class Viewhodler {
            TextView address_name, address_site, address_distance;

            public void clear() {
                address_name.setText("");
                address_site.setText("");
                address_distance.setText("");
            }
        }
    }

    /**
     * Overlay for the search results that turns a marker tap into a detail search.
     */
    class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap map) {
            super(map);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // The index selects the tapped result in the overlay's PoiResult; its uid drives the
            // detail search, whose answer reaches poilistener.onGetPoiDetailResult.
            PoiInfo poiInfo = getPoiResult().getAllPoi().get(index);
            // Sets isShow so that the next tap on the toggle bar runs showDetail_more.
            isShow = true;
            mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poiInfo.uid));
            // Returns true to mark the click as handled.
            return true;
        }
    }
}
