/*
 * Lets the user pick a point on a Baidu map and returns that point's street name and coordinates
 * to the caller. onCreate reads the starting latitude and longitude from the launching intent,
 * then centers and zooms the map on them. GetAddreess redraws the single marker and starts an
 * asynchronous reverse geocode, and every map tap calls it again. The geocode callback trims the
 * returned address into streetname. The back icon, the confirm button and the back key all end in
 * ResultData, which puts streetname and the last coordinates into the result and finishes.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cq.dddh.R;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.Result;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.util.GsonUtil;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;

import java.util.List;

/**
 * 类描述: 地图选择
 */
public class VoiceMapLocation extends Activity implements
        OnGetGeoCoderResultListener, View.OnClickListener {
    private TextureMapView mMapView;
    private BaiduMap mMap;
    private Button button_enter;
    private ImageView imageview_back;
    private String Name;
    private Context mContext;
    private Intent intent;
    private Bundle bundle;
    /**
     * Along with longitude, overwritten by every GetAddreess call, so ResultData returns the last
     * tapped point rather than the starting one.
     */
    private double latitude;
    private double longitude;
    private BitmapDescriptor icon;
    /**
     * Starting position taken from the intent extras; it is used only to center the map and place
     * the first marker.
     */
    private LatLng GoodsLatLng;
    /**
     * Created lazily on the first GetAddreess call and reused for later taps; onDestroy releases
     * it.
     */
    private GeoCoder mGeoCoder;
    /**
     * Stays null until a reverse geocode returns a non-null address, so confirming before the
     * first callback sends a null street name.
     */
    private String streetname;
    /**
     * Passed to setResult in place of RESULT_OK, so the caller must compare its result code
     * against this constant.
     */
    public static final int CHOOSE_OK = 0x1c9;

    // 街道ID
    private int streetid;
    // 县id
    private int countyid;
    // 街道
    private String detailAddress = "";
    // 县
    private String countyname;
    // 电话号码
    private String phone = "";
    // 本地缓存的县级列表
    private List<AddressBean> deck1list;
    // 本地缓存的乡镇列表
    private List<AddressBean> deck2list;
    // 记录用户选择的县级地址
    private AddressBean current_address_country;
    // 记录用户选择的县级地址
    private AddressBean current_address_country_temp;
    // 记录用户选择的镇级地址
    private AddressBean current_address_town;
    /**
     * The dialog and both adapters are only touched by the handler below, which pushes county and
     * town lists into them.
     */
    private LeftDialogDeckCountyAndTown leftDialog2Deck;
    private LeftDialog2CountyAndTownAdapter adapter1;
    private LeftDialog2CountyAndTownAdapter adapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the layout inflates a
        // TextureMapView, which needs the SDK ready.
        SDKInitializer.initialize(getApplicationContext());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voicegoods_location);
        mContext = this;
        // initData must run first because initView reads GoodsLatLng to center the map.
        initData();
        initView();
    }

    private void initData() {
        intent = getIntent();
        bundle = intent.getExtras();
        // getDouble yields 0.0 for a missing key, so an absent extra centers the map at latitude
        // and longitude 0.
        latitude = bundle.getDouble("lat");
        longitude = bundle.getDouble("lng");
        GoodsLatLng = new LatLng(latitude, longitude);
    }

    private void initView() {
        button_enter = (Button) findViewById(R.id.button_enter);
        mMapView = (TextureMapView) findViewById(R.id.maplocation);
        mMap = mMapView.getMap();
        imageview_back = (ImageView) findViewById(R.id.image_back);
        imageview_back.setOnClickListener(this);
        button_enter.setOnClickListener(this);
        MapStatusUpdate locateLatLng = MapStatusUpdateFactory.newLatLng(GoodsLatLng);
        mMap.setMapStatus(locateLatLng);// 定位到货物位置
        // Zoom is applied as a second status update after the centering update, and the center is
        // kept.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(17.5f);// 17.5f
        mMap.setMapStatus(update);// 地图放大
        // Draws the first marker and starts the first address lookup at the starting position.
        GetAddreess(GoodsLatLng);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result and a result without an address are both ignored, which leaves the
        // previous streetname in place.
        String address = result == null ? null : result.getAddress();
        if (address == null) {
            return;
        }
        Log.e("dizhi", address);
        // The first matching marker, tried in the order 区, 镇, 县, decides the cut, and everything
        // after its first occurrence is kept. For "A市B区C路", the result is "C路". For "X县Y镇Z", the 镇
        // branch wins even though 县 comes earlier, giving "Z". An address with none of the three
        // markers is kept whole.
        if (address.contains("区")) {
            streetname = address.substring(address.indexOf("区") + 1,
                    address.length());
            Toast.makeText(mContext, streetname, Toast.LENGTH_LONG).show();
        } else if (address.contains("镇")) {
            streetname = address.substring(address.indexOf("镇") + 1,
                    address.length());
            Toast.makeText(mContext, streetname, Toast.LENGTH_LONG).show();
        } else if (address.contains("县")) {
            streetname = address.substring(address.indexOf("县") + 1,
                    address.length());
            Toast.makeText(mContext, streetname, Toast.LENGTH_LONG).show();
        } else {
            streetname = address;
            Toast.makeText(mContext, streetname, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // The map view's lifecycle calls are forwarded so that rendering pauses and resumes with
        // the activity.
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
        mMapView.onDestroy();
        // Once mMapView is nulled, no later callback may touch it.
        mMapView = null;
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        super.onDestroy();
    }

    // 反查地址并在地图上标记位置
    public void GetAddreess(LatLng latlng) {
        if (mMap != null) {
            mMap.clear();
        }
        latitude = latlng.latitude;
        longitude = latlng.longitude;
        if (mGeoCoder == null) {
            mGeoCoder = GeoCoder.newInstance();
            mGeoCoder.setOnGetGeoCodeResultListener(this);
        }
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(latlng);
        // 发起反地理编码请求(经纬度->地址信息)
        mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
        // 定义Maker坐标点
        icon = BitmapDescriptorFactory.fromResource(R.drawable.voicegoodsmap_dingwei);
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions op = new MarkerOptions().icon(icon).position(latlng);
        // 在地图上添加Marker，并显示
        mMap.addOverlay(op);
        // The listener is registered again on each call and replaces the previous one. A tap on a
        // POI goes to onMapPoiClick, which does nothing, so only taps on plain map areas move the
        // marker.
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return true;
            }

            @Override
            public void onMapClick(LatLng point) {// 设置定位
                GetAddreess(point);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and confirm behave the same way: both return the current selection.
        switch (v.getId()) {
            case R.id.image_back:// 返回
                ResultData();
                break;
            case R.id.button_enter:// 确定
                ResultData();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also returns the selection. Returning false for every key leaves default
        // handling in place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ResultData();
        }
        return false;
    }

    // 返回街道名称及经纬度
    public void ResultData() {
        Intent data = new Intent();
        data.putExtra("streetname", streetname);
        data.putExtra("lat", latitude);
        data.putExtra("lng", longitude);
        setResult(CHOOSE_OK, data);
        finish();
    }

    /**
     * Message 30 carries the county list and message 50 carries the town list, both as JSON. A
     * result_code of "0" marks success, and any other code leaves the cached lists unchanged.
     * Parse errors are caught and printed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                Result<List> result_address_50;
                switch (msg.what) {
                    case 30:
                        Result<List> result_address_30 = (Result<List>) GsonUtil
                                .buildResultFromJsonStr(msg.obj.toString(),
                                        AddressBean.class);
                        if ("0".equals(result_address_30
                                .getResult_code())) {
                            deck1list = (List<AddressBean>) result_address_30.getResult_msg();
                            leftDialog2Deck.setDeck1list(deck1list);
                            adapter1.setList(deck1list);
                            adapter1.notifyDataSetChanged();
                        }
                        break;
                    case 50:
                        result_address_50 = (Result<List>) GsonUtil
                                .buildResultFromJsonStr(msg.obj.toString(),
                                        AddressBean.class);
                        if ("0".equals(result_address_50
                                .getResult_code())) {
                            deck2list = (List<AddressBean>) result_address_50.getResult_msg();
                            leftDialog2Deck.setDeck2list(deck2list);
                            adapter2.setList(deck2list);
                            adapter2.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
