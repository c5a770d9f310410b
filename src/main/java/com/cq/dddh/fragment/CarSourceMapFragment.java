/*
 * Shows nearby vehicle owners as markers on a Baidu map and, when one is tapped, slides up a panel
 * listing that owner's vehicles with call, SMS and photo actions. A location fix reaches
 * MyLocationListenner, which stores the position in mylat/mylon, recenters the map and calls
 * queryData. queryData's background thread posts the server reply to handler1 as message 3, and
 * the handler rebuilds markerList from coorList. Tapping a marker calls queryCar, whose reply
 * arrives as message 4; it fills carList for CarSourceAdapter and animates detailPanel up, while
 * redPoint holds the tapped position used for each row's distance. filterHappened lets the host
 * change the carType filter and rerun the nearby query, and calling an owner records a recent
 * contact in the local database.
 */
package com.cq.dddh.fragment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CarBean;
import com.cq.dddh.bean.CoorBean;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.ui.FiltrateCarActivity;
import com.cq.dddh.ui.ShowPhotoActivity;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.GetDelegate;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSourceMapFragment extends Fragment {

    /**
     * Request code the host uses when starting the filter screen; filterHappened only acts on
     * results that carry this code.
     */
    public final static int ADD_CONDITION_CAR = 123;
    private TextureMapView bmapView;
    private BaiduMap bmp;
    private ImageButton button_location;
    private LinearLayout detailPanel;
    /**
     * Current position, seeded from saved preferences in initView and overwritten by each location
     * fix. It is read by queryData's background thread and by the adapter's distance text.
     */
    private double mylat;
    private double mylon;
    private ListView car_listview;
    private CarSourceAdapter adapter;
    private List<CarBean> carList;
    private ProgressBar pop_progressbar;
    private Context context;
    private LayoutInflater ll_inflater;
    private BitmapDescriptor icon;
    private InfoWindow infoWin;
    private List<Marker> markerList;
    private LinearLayout linearlayout_down;
    private ImageView imageview_back;
    /**
     * Screen density factor from ScreenUtils; it multiplies the fixed panel heights and the
     * info-window offset so they scale with the screen.
     */
    private float scale;
    /**
     * 0 while the detail panel is treated as closed, 1 after showAllMarker; closeAllMarker only
     * runs closeDetail when it is 1.
     */
    private int showType = 0;


    /**
     * Opened writable in onCreateView and used by savaRencentContact; dbHelper is closed in
     * onDestroyView.
     */
    private SQLiteDatabase mydb;
    private DBHelper dbHelper;
    /**
     * Kept in a field so handler1's finally block can dismiss the progress dialog that
     * ShowproDialog built, whichever reply arrives.
     */
    CustomProgressDialog.Builder progressBuilder;

    /**
     * Vehicle-type filter sent as the cartype parameter of the nearby query; it is set by
     * filterHappened and is empty by default.
     */
    String carType = "";
    boolean hasCarDriving = false;
    boolean hasCarPermit = false;
    boolean hasCarPolicy = false;
    String carTown = "";
    /**
     * Owner phone whose vehicles carList currently holds. queryCar checks it before starting a
     * request, and message 505 resets it so a failed owner can be queried again.
     */
    private String phone_user = "";
    private volatile boolean isFristLocation = true;
    /**
     * Position of the most recently tapped marker; the adapter measures each row's distance from
     * mylat/mylon to this point.
     */
    private LatLng redPoint;
    /**
     * Nearby owners parsed from the last successful message 3; it is cleared before each refill.
     */
    private List<CoorBean> coorList = new ArrayList<CoorBean>();
    /**
     * Saved position from PreferenceAdapter, read as index 0 longitude and index 1 latitude.
     */
    private String[] coor;

    private BDLocationListener myBDLocationListenner;

    /**
     * SDK initialization comes before inflating because the layout contains a TextureMapView. The
     * database is opened before initView, so the call buttons can record contacts, and initView
     * starts the first location request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View view = LayoutInflater.from(context).inflate(R.layout.activity_car_map, container, false);

        myBDLocationListenner = new MyLocationListenner();
        scale = ScreenUtils.getScreenScale(context);
        dbHelper = new DBHelper(context);
        mydb = dbHelper.getWritableDatabase();
        ll_inflater = LayoutInflater.from(context);
        initView(view);
        initData();
        return view;
    }

    /**
     * Wires the views, seeds the map with the saved coordinates at zoom 15 and installs the map
     * and marker click handlers. It ends by starting a location request, so the first fix arrives
     * through MyLocationListenner after this returns.
     */
    private void initView(View inflater) {
        imageview_back = (ImageView) inflater.findViewById(R.id.imageview_back);
        imageview_back.setVisibility(View.GONE);
        carList = new ArrayList<CarBean>();
        detailPanel = (LinearLayout) inflater.findViewById(R.id.animation_test);
        button_location = (ImageButton) inflater.findViewById(R.id.button_location);
        linearlayout_down = (LinearLayout) inflater.findViewById(R.id.linearlayout_down);
        car_listview = (ListView) inflater.findViewById(R.id.data_list);
        adapter = new CarSourceAdapter(context, carList);
        car_listview.setAdapter(adapter);
        pop_progressbar = (ProgressBar) inflater.findViewById(R.id.pop_progressbar);
        markerList = new ArrayList<Marker>();
        // 地图初始化
        bmapView = (TextureMapView) inflater.findViewById(R.id.bmapView);
        // Double.valueOf throws if either saved coordinate is missing or not numeric, so the
        // preference must already hold a parsable pair.
        coor = PreferenceAdapter.getLngAndLat(context);
        // 开启定位图层
        MyLocationData loaData = new MyLocationData.Builder().latitude(Double.valueOf(coor[1])).longitude(Double.valueOf(coor[0])).accuracy(50.0f).build();
        mylat = Double.valueOf(coor[1]);
        mylon = Double.valueOf(coor[0]);
        bmp = bmapView.getMap();
        // One info-window view is inflated once and reused for every marker tap; only its uptime
        // text changes.
        final View infowindow = ll_inflater.inflate(R.layout.map_pop, null);
        bmp.setMyLocationEnabled(true);
        bmp.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        bmp.setMyLocationData(loaData);
        // Normal location mode with direction display enabled and the SDK's default location icon
        // (null custom marker).
        MyLocationConfiguration configData = new MyLocationConfiguration(LocationMode.NORMAL, true, null);
        bmp.setMyLocationConfigeration(configData);
        // 设置缩放级别
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15.0f);
        bmp.setMapStatus(update);
        // Generic icon given to new markers in handler1; setMarkerIcon then swaps each one for its
        // type-specific icon.
        icon = BitmapDescriptorFactory.fromResource(R.drawable.car_car);

        DDDHApplication.startLocation(myBDLocationListenner);

        bmp.setOnMapClickListener(new OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                // Any tap on empty map or a POI restores the icons, hides the window and closes
                // the panel; returning false leaves the POI click to the map's default handling.
                closeAllMarker();
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                closeAllMarker();
            }
        });

        bmp.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers built in handler1 carry the title coor and the extra-info bundle
                // read below; other overlays are ignored.
                if ("coor".equals(marker.getTitle())) {
                    // queryCar runs first, but its reply is handled later on the main thread, so
                    // redPoint, set below, is already in place when the adapter computes
                    // distances.
                    queryCar(marker.getExtraInfo().getString("phone"));

                    // Resets every marker icon, re-shows the previous info window if there is one,
                    // and marks the panel as open before the new window replaces the old one.
                    showAllMarker();
                    redPoint = new LatLng(marker.getExtraInfo().getDouble("lat"), marker.getExtraInfo().getDouble("lng"));
                    // The negative y offset lifts the window above the marker, e.g. 20 px when
                    // scale is 2.
                    infoWin = new InfoWindow(infowindow, redPoint, -(int) (10 * scale));
                    TextView tv_uptime = (TextView) infowindow.findViewById(R.id.tv_uptime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String upTime = marker.getExtraInfo().getString("uptime");
                    // Parsing and then formatting rewrites the server timestamp in this same
                    // pattern; on ParseException the raw string is shown unchanged.
                    try {
                        upTime = sdf.format(sdf.parse(upTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tv_uptime.setText(upTime);
                    bmp.showInfoWindow(infoWin);
                }

                // Returning false lets the map continue its default marker-click handling.
                return false;
            }
        });
    }

    /**
     * Slides the panel up by 170 * scale pixels (340 at scale 2) for a single vehicle. The map's
     * bottom padding is applied only when the 500 ms animation ends, so the map content shifts
     * after the panel has arrived.
     */
    private void showDetail() {
        ObjectAnimator boa = ObjectAnimator.ofFloat(detailPanel, "translationY", -170 * scale).setDuration(500);
        boa.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                bmapView.setPadding(0, 0, 0, (int) (170 * scale));
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        boa.start();
    }

    /**
     * Same as showDetail but with 320 * scale pixels; it is used when the owner has more than one
     * vehicle, so the list gets more room.
     */
    private void showDetail_more() {
        ObjectAnimator boa = ObjectAnimator.ofFloat(detailPanel, "translationY", -320 * scale).setDuration(500);
        boa.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                bmapView.setPadding(0, 0, 0, (int) (320 * scale));
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        boa.start();
    }

    /**
     * Unlike the show methods, this clears the padding at once rather than after the animation.
     */
    private void closeDetail() {
        ObjectAnimator boa = ObjectAnimator.ofFloat(detailPanel, "translationY", 0).setDuration(500);
        boa.start();
        bmapView.setPadding(0, 0, 0, 0);
    }

    /**
     * Restores marker icons, hides any info window and, only when showType is 1, slides the panel
     * down and resets showType to 0, so repeated map taps do not restart the close animation.
     */
    private void closeAllMarker() {
        setMarkerIcon();
        bmp.hideInfoWindow();
        if (showType == 1) {
            closeDetail();
            showType = 0;
        }
    }

    @SuppressWarnings("unused")
    private void clearAllMarker() {
        bmp.clear();
    }

    /**
     * Called after every marker rebuild and every marker tap; it reapplies icons and sets showType
     * to 1.
     */
    private void showAllMarker() {
        setMarkerIcon();
        // No window yet before the first marker tap.
        if (infoWin != null) {
            bmp.showInfoWindow(infoWin);
        }
        if (showType == 0) {
            showType = 1;
        }
    }

    /**
     * Maps each marker's carType extra to a drawable; a type not listed keeps the generic mk_car
     * icon. The values come from optString in handler1, so a missing type arrives as an empty
     * string and takes the mk_ren branch, the same icon as 人工捎带.
     */
    private void setMarkerIcon() {
        int iconResId = R.drawable.mk_car;
        String carType;

        for (Marker mk : markerList) {
            // Reset for each marker, so an unmatched type does not inherit the previous marker's
            // icon.
            iconResId = R.drawable.mk_car;
            carType = mk.getExtraInfo().getString("carType");
            switch (carType) {
                case "小汽车":
                    iconResId = R.drawable.mk_xqc;
                    break;
                case "小型货车":
                    iconResId = R.drawable.mk_xhc;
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
                case "2轮摩托车":
                    iconResId = R.drawable.mk_mtc;
                    break;
                case "":
                    iconResId = R.drawable.mk_ren;
                    break;
                case "3轮摩托车":
                    iconResId = R.drawable.mk_slc;
                    break;
                case "人工捎带":
                    iconResId = R.drawable.mk_ren;
                    break;
                default:
                    break;
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconResId);
            mk.setIcon(icon);
        }
    }

    /**
     * Both listeners only re-trigger existing flows: the location button asks for one more fix,
     * which in turn reruns queryData, and the lower bar closes the panel.
     */
    private void initData() {
        button_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DDDHApplication.startLocation(myBDLocationListenner);
            }
        });

        linearlayout_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeAllMarker();
            }
        });

    }

    /**
     * Renders carList rows for the detail panel. It reads the fragment's mylat, mylon and redPoint
     * for distances and calls back into the fragment to start activities and save contacts.
     */
    class CarSourceAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private List<CarBean> list;
        private DisplayImageOptions options;
        private ImageLoader loader;

        public CarSourceAdapter(Context context, List<CarBean> list) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            this.list = list;
            // Rounded corners of radius 10, cached in memory and on disk; the disk cache is
            // captured below so the photo click can find the downloaded file.
            options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10)).build();
            loader = ImageLoader.getInstance();
            // The ImageLoader singleton is initialized here with the default configuration each
            // time an adapter is built.
            loader.init(ImageLoaderConfiguration.createDefault(context));
            diskCache = loader.getDiskCache();
        }

        public List<CarBean> getList() {
            return list;
        }

        /**
         * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as handler1
         * and queryCar do.
         */
        public void setList(List<CarBean> list) {
            this.list = list;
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

        /**
         * Inflates a fresh row on every call without reusing convertView. It fills in the plate,
         * license badges, description, remark, owner, distance and photo, and binds the row's
         * actions to the CarBean at this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_car_source_list_item, null);
            TextView plateNoTV = (TextView) view.findViewById(R.id.tv_plate_no);
            TextView drivingLicenseTV = (TextView) view.findViewById(R.id.tv_driving_license);
            TextView tradingLicenseTV = (TextView) view.findViewById(R.id.tv_trading_license);
            TextView policyTV = (TextView) view.findViewById(R.id.tv_policy);
            ImageView realCarIV = (ImageView) view.findViewById(R.id.iv_real_car);
            TextView showMapTV = (TextView) view.findViewById(R.id.tv_show_map);
            showMapTV.setVisibility(View.INVISIBLE);
            TextView carDesTV = (TextView) view.findViewById(R.id.tv_car_des);
            TextView remarksTV = (TextView) view.findViewById(R.id.tv_remarks);
            ImageButton callIBtn = (ImageButton) view.findViewById(R.id.ibtn_call);
            ImageButton sendMessageIBtn = (ImageButton) view.findViewById(R.id.ibtn_send_message);
            TextView carOwnerTV = (TextView) view.findViewById(R.id.tv_car_owner);
            TextView distanceTV = (TextView) view.findViewById(R.id.tv_distance);

            final CarBean item = list.get(position);

            plateNoTV.setText(item.getCar());
            // A flag equal to 1 shows its badge blue with normal text; any other value shows it
            // grey.
            drivingLicenseTV.setBackgroundResource(item.getXsz_flag() == 1 ? R.drawable.license_bg_blue : R.drawable.license_bg_gray);
            drivingLicenseTV.setTextColor(item.getXsz_flag() == 1 ? getResources().getColor(R.color.text) : getResources().getColor(R.color.testcolor_grey));
            tradingLicenseTV.setBackgroundResource(item.getYyz_flag() == 1 ? R.drawable.license_bg_blue : R.drawable.license_bg_gray);
            tradingLicenseTV.setTextColor(item.getYyz_flag() == 1 ? getResources().getColor(R.color.text) : getResources().getColor(R.color.testcolor_grey));
            policyTV.setBackgroundResource(item.getBxd_flag() == 1 ? R.drawable.license_bg_blue : R.drawable.license_bg_gray);
            policyTV.setTextColor(item.getBxd_flag() == 1 ? getResources().getColor(R.color.text) : getResources().getColor(R.color.testcolor_grey));
            String brand = item.getBrand();
            String carType = item.getCarType();
            String carWeighing = item.getLoads() + "";
            String carLength = item.getLength() + "";

            if (TextUtils.isEmpty(brand)) {
                brand = "";
            }
            // 车辆不限 stands for no specific type, so it is dropped from the description along with
            // an empty type.
            if (TextUtils.isEmpty(carType) || "车辆不限".equals(carType)) {
                carType = "";
            }
            if (TextUtils.isEmpty(carWeighing)) {
                carWeighing = "";
            } else {
                carWeighing += "吨";
            }
            if (TextUtils.isEmpty(carLength)) {
                carLength = "";
            } else {
                carLength += "米";
            }
            // Pieces are joined with no separator; for an empty brand, type 小型货车, loads 1.5 and
            // length 4.2 the text reads 小型货车1.5吨4.2米.
            carDesTV.setText(brand + carType + carWeighing + carLength);
            remarksTV.setText("备注：" + item.getRemark());
            carOwnerTV.setText(item.getName());
            // Straight-line metres from the user's position to the tapped marker, truncated to
            // int; every row of one owner therefore shows the same distance.
            int distance = (int) DistanceUtil.getDistance(new LatLng(mylat, mylon), redPoint);
            String ds = "";
            // Under 1000 m the value is shown in metres, e.g. 850 gives 约850m. Otherwise it is
            // divided by 1000 and formatted to one decimal, e.g. 2345 becomes 2.345 and then
            // 约2.3km.
            if (distance < 1000) {
                ds += "距离:约" + distance + "m\n";
            } else {
                float d = (float) (distance / 1000.0);
                DecimalFormat df = new DecimalFormat("#.#");
                ds += "距离:约" + df.format(d) + "km\n";
            }
            // The photo URL is the server prefix plus the relative car_photo path; the click
            // handler below looks up the same key in the disk cache.
            Utiles.imageLoaderDisplayImage(mContext, 5, SystemConstant.HTTP_HEAD + item.getCar_photo(), realCarIV, null);
            realCarIV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ArrayList<String> pathList = new ArrayList<>();
                    // Looks up the file the image loader cached for this URL and hands its
                    // absolute path to ShowPhotoActivity as a one-element list.
                    cache_path = diskCache.get(SystemConstant.HTTP_HEAD + item.getCar_photo()).getAbsolutePath();
                    pathList.add(cache_path);
                    intent.putStringArrayListExtra("pathList", pathList);
                    intent.setClass(context, ShowPhotoActivity.class);
                    startActivity(intent);

                }
            });
            distanceTV.setText(ds);
            callIBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the dialer with the number filled in rather than calling directly,
                    // then records the owner as a recent contact.
                    Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPhone()));
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    savaRencentContact(item);
                }
            });
            sendMessageIBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // smsto opens a messaging app addressed to the owner; no contact is recorded
                    // for messages.
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.getPhone()));
                    startActivity(it);
                }
            });
            return view;
        }

        /**
         * Holds the last opened photo path; diskCache is assigned in the constructor.
         */
        private String cache_path = "";
        private DiskCache diskCache;

    }

    /**
     * The map view is destroyed with the fragment, and location is stopped so no fix reaches the
     * listener after the map is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        bmapView.onDestroy();
        DDDHApplication.stopLocation(myBDLocationListenner);
    }

    /**
     * Closes the helper opened in onCreateView; mydb belongs to it, so savaRencentContact must not
     * run after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dbHelper.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        bmapView.onResume();
    }

    /**
     * Pausing also stops location, so a fix requested before the pause is abandoned and onResume
     * does not restart it; the location button requests a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        bmapView.onPause();
        DDDHApplication.stopLocation(myBDLocationListenner);
    }

    /**
     * Builds a non-cancelable progress dialog with the given message whose only way out is the
     * back key; the builder is kept in progressBuilder so handler1 can dismiss it.
     */
    public void ShowproDialog(String msg) {
        progressBuilder = new CustomProgressDialog.Builder(context);
        progressBuilder.setMessage(msg).setCancelable(false)
                .setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            progressBuilder.dismiss();
                        }
                        // Returning false leaves the key event open to further handling after the
                        // dismissal.
                        return false;
                    }
                }).build();
    }

    /**
     * Runs on the main thread and applies results posted by queryData (3 or 404) and queryCar (4
     * or 505); what 1 shows an InfoWindow passed in obj. Any exception, such as malformed JSON, is
     * printed and swallowed, and the finally block dismisses the progress dialog for every
     * message.
     */
    Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        bmp.showInfoWindow((InfoWindow) msg.obj);
                        break;
                    case 3:
                        JSONObject result = new JSONObject(msg.obj.toString());
                        // A result_code other than 0 leaves coorList and the markers untouched.
                        if (result.getInt("result_code") == 0) {
                            coorList.clear();
                            // Zero rows still clears the list, so the rebuild below removes all
                            // markers.
                            if (result.getInt("result_rows") <= 0) {
                                Toast.makeText(context, "未搜索到附近车主", Toast.LENGTH_SHORT).show();

                            } else {

                                JSONArray jsonarray = result.getJSONArray("result_msg");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject alist = jsonarray.optJSONObject(i);
                                    CoorBean coorBean = new CoorBean();
                                    coorBean.setCarid(alist.optString("carid"));
                                    coorBean.setCarType(alist.optString("cartype"));
                                    coorBean.setPhone(alist.optString("phone"));
                                    coorBean.setUptime(alist.optString("uptime"));
                                    coorBean.setLat(alist.optString("lat"));
                                    coorBean.setLng(alist.optString("lng"));
                                    coorList.add(coorBean);
                                }
                            }
                            // Order matters: closeAllMarker first hides the window and panel,
                            // bmp.clear then removes every overlay, and markerList is emptied so
                            // setMarkerIcon never touches removed markers.
                            closeAllMarker();
                            bmp.clear();
                            markerList.clear();

                            for (int i = 0; i < coorList.size(); i++) {
                                CoorBean coor = coorList.get(i);
                                // lat and lng arrive as strings; a blank or non-numeric value
                                // throws here, and the catch below ends the rebuild with only the
                                // markers added so far.
                                LatLng latlng = new LatLng(Double.valueOf(coor.getLat()), Double.valueOf(coor.getLng()));
                                MarkerOptions op;
                                op = new MarkerOptions().icon(icon).position(latlng);
                                Marker m = (Marker) (bmp.addOverlay(op));
                                // The coor title and this bundle are what onMarkerClick and
                                // setMarkerIcon rely on.
                                m.setTitle("coor");
                                Bundle b = new Bundle();
                                b.putString("carid", coor.getCarid());
                                b.putString("phone", coor.getPhone());
                                b.putString("uptime", coor.getUptime());
                                b.putString("carType", coor.getCarType());
                                b.putDouble("lat", Double.valueOf(coor.getLat()));
                                b.putDouble("lng", Double.valueOf(coor.getLng()));
                                m.setExtraInfo(b);
                                markerList.add(m);
                            }
                            // Swaps in the type icons and sets showType to 1.
                            showAllMarker();
                        }

                        break;
                    case 4:
                        if (carList != null || carList.size() > 0) {
                            carList.clear();
                        }
                        // The previous owner's vehicles have already been cleared above, even if
                        // this response turns out to be an error.
                        JSONObject resujson = new JSONObject(msg.obj.toString());

                        if (resujson.getInt("result_code") == 0) {
                            JSONArray jsonArray = resujson.getJSONArray("result_msg");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonlist = jsonArray.optJSONObject(i);
                                CarBean carBean = new CarBean();
                                carBean.setCar(jsonlist.optString("car"));
                                carBean.setName(jsonlist.optString("name"));
                                carBean.setBrand(jsonlist.optString("brand"));
                                carBean.setCarId(jsonlist.optInt("carid"));
                                carBean.setCarType(jsonlist.optString("cartype"));
                                carBean.setCar_photo(jsonlist.optString("car_photo"));
                                carBean.setColor(jsonlist.optString("color"));
                                carBean.setLength((float) jsonlist.optDouble("length", 0));
                                carBean.setLoads((float) jsonlist.optDouble("loads", 0));
                                carBean.setRemark(jsonlist.optString("remark"));
                                carBean.setXsz_flag(jsonlist.optInt("xsz_flag"));
                                carBean.setYyz_flag(jsonlist.optInt("yyz_flag"));
                                carBean.setBxd_flag(jsonlist.optInt("bxd_flag"));
                                // The owner phone comes from the message's data bundle filled in
                                // by queryCar, not from the response, so the call and SMS buttons
                                // use the tapped marker's phone.
                                carBean.setPhone(msg.getData().getString("phone"));
                                carList.add(carBean);
                            }
                            // Once parsing succeeds, the spinner is hidden and the list is shown.
                            pop_progressbar.setVisibility(View.GONE);
                            car_listview.setVisibility(View.VISIBLE);
                            if (carList.size() == 0 || carList == null) {
                                // An owner with zero vehicles only gets a toast; the panel is not
                                // raised.
                                Toast.makeText(context, "该车主暂时没有车辆，人工捎带！", Toast.LENGTH_SHORT).show();
                            } else {
                                if (carList != null || carList.size() > 0) {
                                    adapter.setList(carList);
                                    adapter.notifyDataSetChanged();
                                }
                                // More than one vehicle uses the taller panel.
                                if (carList.size() > 1) {
                                    showDetail_more();
                                } else {
                                    showDetail();
                                }
                            }

                        }

                        break;
                    case 404:
                        Toast.makeText(context, "查询周围用户失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 505:
                        // Clearing phone_user lets the next tap on the same owner retry instead of
                        // reusing the cached carList.
                        phone_user = "";
                        Toast.makeText(context, "查询汽车失败", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (progressBuilder != null) {
                    progressBuilder.dismiss();
                }
            }
        }
    };

    /*
     * 查询地图上的人
     */
    private void queryData() {
        // Runs the request off the main thread. The message is obtained up front so the finally
        // block can always send it, as 3 with the body or as 404 after an IOException.
        Thread t = new Thread() {
            @Override
            public void run() {
                String resultStr = null;
                Message msg = handler1.obtainMessage();
                OkHttpClientManager http = OkHttpClientManager.getInstance();
                GetDelegate post = http.getGetDelegate();
                // Query parameters are the logged-in account, the current longitude and latitude,
                // and the carType filter.
                String url = SystemConstant.URL.QUERY_NEARUSER;
                url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
                url += "&lng=" + mylon;
                url += "&lat=" + mylat;
                url += "&cartype=" + carType;
                try {
                    resultStr = post.getAsString(url);
                    Log.e("地图查询返回", resultStr);
                    msg.what = 3;
                    msg.obj = resultStr;
                } catch (IOException e) {
                    msg.what = 404;
                    e.printStackTrace();
                } finally {
                    handler1.sendMessage(msg);
                }
                super.run();
            }

        };
        t.start();
    }

    /*
     * 查询车主车辆
     */
    private void queryCar(final String phone) {
        if (phone_user != phone) {
            // phone_user is updated before the request completes; message 505 resets it if the
            // request fails.
            phone_user = phone;
            ShowproDialog("正在查询......");
            Thread t = new Thread() {
                @Override
                public void run() {
                    String resultStr = null;
                    Message msg = handler1.obtainMessage();
                    OkHttpClientManager http = OkHttpClientManager.getInstance();
                    GetDelegate post = http.getGetDelegate();
                    // The phone is stored in the message's data bundle so handler1 can attach it
                    // to every parsed CarBean.
                    msg.getData().putString("phone", phone);
                    Log.e("phone", phone);
                    String url = SystemConstant.URL.QUERY_OWNER_CAR;
                    url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
                    url += "&carphone=" + phone;
                    try {
                        resultStr = post.getAsString(url);
                        Log.e("查询车主车辆", resultStr);
                        msg.what = 4;
                        msg.obj = resultStr;
                    } catch (IOException e) {
                        msg.what = 505;
                        e.printStackTrace();
                    } finally {
                        handler1.sendMessage(msg);
                    }
                    super.run();
                }

            };
            t.start();
        } else {
            // Reuse path: no request is made and the panel is raised again from the carList
            // already loaded.
            Log.e("已存在", "carlist中存在数据");
            if (carList != null || carList.size() > 0) {
                adapter.setList(carList);
                adapter.notifyDataSetChanged();
            }
            if (carList.size() > 1) {
                showDetail_more();
            } else {
                showDetail();
            }
        }

    }

    /**
     * Handles a fix by updating the drawn position and mylat/mylon, rerunning the nearby query and
     * panning the map there over 500 ms, then stops location so further updates wait for the next
     * startLocation call.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null and failed fixes are dropped without moving the map or querying.
            if (location == null || !DDDHApplication.isFix(location)) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude())
                    .build();
            bmp.setMyLocationData(locData);

            mylat = location.getLatitude();
            mylon = location.getLongitude();
            // queryData reads mylat and mylon on its own thread, so they are assigned first.
            queryData();

            if (isFristLocation) {
                isFristLocation = false;
            }

            MapStatusUpdate new_update = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            bmp.animateMapStatus(new_update, 500);
            // Location is stopped after the first usable fix; the button in initData restarts it.
            DDDHApplication.stopLocation(myBDLocationListenner);
        }
    }


    /**
     * Only request code ADD_CONDITION_CAR with result code CONDITION_CAR_OK_MAP does anything; a
     * missing "carType" extra resets the filter to "", and the nearby query then runs again. data
     * must be non-null for that case.
     */
    public void filterHappened(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_CONDITION_CAR:
                switch (resultCode) {

                    case FiltrateCarActivity.CONDITION_CAR_OK_MAP:
                        if (data.hasExtra("carType")) {
                            carType = data.getStringExtra("carType");
                        } else {
                            carType = "";
                        }
                        queryData();
                        break;
                }
            default:
                break;
        }


    }

    /**
     * Records or refreshes the called owner in the recent-contact table and returns the value from
     * RecentContactDB's add or update call. An entry that queryRecentContactCount already finds
     * only gets its link time refreshed.
     */
    protected long savaRencentContact(CarBean car) {
        // Minute-precision timestamp stored as the link time.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        String simpleDate = simple.format(date);
        RecentContactDB rcbDB = new RecentContactDB(mydb);
        RecentContactBean rcb = new RecentContactBean();
        rcb.setPhone(PreferenceAdapter.loadLoginAccount(context));
        // An empty name falls back to 车主 with headers C and 车; otherwise the pinyin initial and
        // the first character of the name are stored as index headers.
        if (TextUtils.isEmpty(car.getName())) {
            rcb.setLink_name("车主");
            rcb.setName_header("C");
            rcb.setName_header_chinese("车");
        } else {
            rcb.setLink_name(car.getName());
            rcb.setName_header(PinyinUtil.toPinyinHelder(car.getName()).substring(0, 1));
            rcb.setName_header_chinese(car.getName().substring(0, 1));
        }
        rcb.setLink_phone(car.getPhone());
        rcb.setRemark("车牌号:" + car.getCar() + "的车主");
        rcb.setLink_time(simpleDate);
        rcb.setStar_flag(0);
        long result;
        if (rcbDB.queryRecentContactCount(rcb) > 0) {
            result = rcbDB.updateRecentContactLinkTime(rcb);
        } else {
            result = rcbDB.addRecentContact(rcb);
        }
        return result;
    }

}
