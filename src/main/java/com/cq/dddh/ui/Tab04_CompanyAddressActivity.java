/*
 * Lets the user build a company address from a province, city and county picked out of a local
 * database, plus a typed street address and a point tapped on a map, and returns all of it to the
 * calling screen. onCreate starts the map SDK before inflating the layout, then initView sets up
 * the map and geocoder, initData seeds the selection from the launching Intent and builds three
 * picker dialogs, and registerClick wires the controls. The province, city and county beans and
 * currentPt are the shared state: choosing a higher level clears the lower ones, and the finish
 * button returns only when every part is set. A lock toggle detaches the map click listener so
 * taps stop moving the marker.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.db.CountyAddressDB;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.util.LeftScreenUtil_Pronvince;
import com.cq.dddh.view.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the lock button, and the geocoder result listener so mGeocoder
 * can report back to the activity itself.
 */
public class Tab04_CompanyAddressActivity extends BaseActivity implements OnClickListener,
		OnGetGeoCoderResultListener {
	private TextView title_text, tv_province, tv_city, tv_county;
	private Button rightBtn, lockButton;
	private EditText et_address;
	private RelativeLayout rel_province, rel_city, rel_county;
	private Context context;
	private Dialog province_dialog, city_dialog, county_dialog;
	private LeftScreenUtil_Pronvince province_screen, city_screen,
			county_screen;
	private DBHelper dbHelper;
	private CountyAddressDB caDB;
	private ProvinceListViewAdapter provinceAdapter;
	private CityListViewAdapter cityAdapter;
	private CountyListViewAdapter countyAdapter;
	/**
	 * An id of 0 means not chosen; a bean may also be null after a higher level is re-picked, so
	 * every check tests both.
	 */
	private AddressBean province, city, county;
	/**
	 * Each list is replaced wholesale by its load method, and the item click listeners read these
	 * fields, so the field and its adapter's list must always be the same object.
	 */
	private List<AddressBean> cbList_province, cbList_city, cbList_county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.tab_04_companyaddress);
		// context must be set before initView, which passes it to PreferenceAdapter.getLngAndLat.
		context = this;
		// initView must run before initData, because initData draws a restored marker on mMap with
		// icon, both created in initView.
		initView();
		initData();
		registerClick();
	}

	private void registerClick() {
		rel_province.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开选择列表
				province_dialog.show();
				// The dialog is shown first and then filled; notifyDataSetChanged in loadProvince
				// refreshes the visible list.
				loadProvince();
			}
		});
		rel_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The province bean is never null after initData, but its id is 0 when the Intent
				// carried no province, so the id check is what blocks an unchosen province.
				if (province == null || province.getId() == 0) {
					Toast.makeText(context, "请先选择省、自治区或者直辖市",
							Toast.LENGTH_SHORT).show();
				} else {
					// 打开选择列表
					city_dialog.show();
					// The chosen province's id is the parent id for the city query.
					loadCity(province.getId());
				}

			}
		});
		rel_county.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (province == null || province.getId() == 0 || city == null
						|| city.getId() == 0) {
					Toast.makeText(context, "请先选择省、自治区或者直辖市和城市",
							Toast.LENGTH_SHORT).show();
				} else {
					// 打开选择列表
					county_dialog.show();
					// Only cityId is used as the parent id in the county query.
					loadCounty(province.getId(), city.getId());
				}

			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run from province down to the map point; the first failing one shows its
				// toast and nothing is returned.
				if (province == null || province.getId() == 0) {
					Toast.makeText(context, "请先选择省、自治区或者直辖市",
							Toast.LENGTH_SHORT).show();
				} else if (city == null || city.getId() == 0) {
					Toast.makeText(context, "请先选择城市", Toast.LENGTH_SHORT)
							.show();
				} else if (county == null || county.getId() == 0) {
					Toast.makeText(context, "请先选择区县", Toast.LENGTH_SHORT)
							.show();
				} else if ("".equals(et_address.getText().toString()
						.trim())) {
					Toast.makeText(context, "请输入详细地址", Toast.LENGTH_SHORT)
							.show();
				}else if (currentPt==null) {
					Toast.makeText(context, "请在地图上选择公司所在位置", Toast.LENGTH_SHORT)
					.show();
				} 
				else {
					// 将地址信息和坐标返回给调用界面
					Intent data = new Intent();
					data.putExtra("detail_address", et_address.getText().toString().trim());
					data.putExtra("province_id", province.getId());
					data.putExtra("province_name", province.getAddress());
					data.putExtra("city_id", city.getId());
					data.putExtra("city_name", city.getAddress());
					data.putExtra("county_id", county.getId());
					data.putExtra("county_name", county.getAddress());
					data.putExtra("address_lat", currentPt.latitude);
					data.putExtra("address_lng", currentPt.longitude);
					// The result code is 3, not RESULT_OK, so the caller's onActivityResult must
					// test for 3.
					Tab04_CompanyAddressActivity.this.setResult(
							3, data); // 将处理结果返回给调用活动
					finish();
				}

			}
		});
		//点击监听
		lockButton.setOnClickListener(this);
		// mapClick is already non-null here because field initialisers run before onCreate;
		// showDialog later detaches and reattaches this same instance.
		mMap.setOnMapClickListener(mapClick);
	}
	/** ******************************************** 初始化地图****************************************** */
	private TextureMapView mMapView;// 地图信息视口
	private BaiduMap mMap;// 地图
	private Marker marker;// 标记
	private Marker lastMarker;// 上一个标记
	private LatLng initPt;// 地图刚打开时的中心点
	private LatLng currentPt;// 标注点中心点
	private MarkerOptions options;// 标记属性
	private BitmapDescriptor icon;// 标记图标
	private double lng;// 经度
	private double lat;// 纬度
	private GeoCoder mGeocoder;// 地理地址
	/**
	 * Mirrors whether mapClick is currently detached from the map.
	 */
	private boolean locked=false;//是否锁定坐标
	/**地图点击监听*/
	private BaiduMap.OnMapClickListener mapClick = new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 * @param point 点击的地理坐标
		 */
		public void onMapClick(LatLng point) {
			// 如果前面已经插入过点，先删除
			removeLastMarker(lastMarker);
			// The reverse geocode answer is delivered to onGetReverseGeoCodeResult on this
			// activity.
			mGeocoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			// This point is what the finish button returns as address_lat and address_lng.
			currentPt = point;
			options = new MarkerOptions().icon(icon).position(point);
			// 在地图上添加Marker，并显示
			marker = (Marker) mMap.addOverlay(options);
			lastMarker = marker;
			Toast.makeText(context, "经度  = "+currentPt.longitude+ "纬度  = "+currentPt.latitude, Toast.LENGTH_SHORT).show();
		}

		/**
		 * 地图内 Poi 单击事件回调函数
		 * @param arg0 点击的 poi 信息
		 */
		public boolean onMapPoiClick(MapPoi arg0) {
			return false;
		}
	};
	/** 删除选取的点 */
	private void removeLastMarker(Marker m) {
		// lastMarker is null on the first tap when no point was restored from the Intent.
		if (m != null) {
			m.remove();
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		rightBtn = (Button) findViewById(R.id.navigation_right_button);
		rel_province = (RelativeLayout) findViewById(R.id.rel_province);
		rel_city = (RelativeLayout) findViewById(R.id.rel_city);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		et_address=(EditText) findViewById(R.id.et_address);
		//区县
		rel_county = (RelativeLayout) findViewById(R.id.rel_county);
		tv_county = (TextView) findViewById(R.id.tv_county);
		// 地图设置******************************************************************************************
		mMapView = (TextureMapView) findViewById(R.id.mapview_company_address);
		// 获取地图
		mMap = mMapView.getMap();
		// 设置缩放率
		MapStatusUpdate update_zoom = MapStatusUpdateFactory
				.zoomTo(12.0F);
		mMap.setMapStatus(update_zoom);
		
		// The array holds longitude at index 0 and latitude at index 1, matching the
		// LatLng(latitude, longitude) call below; Double.valueOf throws NumberFormatException if
		// either string is not a number.
		String[] coor=PreferenceAdapter.getLngAndLat(context);
		// 移动地图中心点
		initPt = new LatLng(
				Double.valueOf(coor[1]),
				Double.valueOf(coor[0]));
		MapStatusUpdate update_point = MapStatusUpdateFactory
				.newLatLng(initPt);
		mMap.animateMapStatus(update_point);
		// 初始化图标
		icon = BitmapDescriptorFactory.fromResource(R.drawable.car_car);
		// 初始化地址查询对象
		mGeocoder = GeoCoder.newInstance();
		// Results come back to this activity's two geocoder callbacks.
		mGeocoder.setOnGetGeoCodeResultListener(this);
		//控制按钮
		lockButton=(Button) findViewById(R.id.btn_lock_latlng);
	}


	private void initData() {
		title_text.setText("管理公司地址");
		rightBtn.setText("完成");
		rightBtn.setVisibility(View.VISIBLE);
		dbHelper = new DBHelper(context);
		// The database opened here stays open for every picker query and is closed in onDestroy.
		caDB = new CountyAddressDB(dbHelper.getWritableDatabase());
		String detail_address=getIntent().getStringExtra("detail_address");
		// Missing extras give id 0 and null names, which the checks above treat as not chosen.
		int province_id = getIntent().getIntExtra("province_id", 0);
		String province_name = getIntent().getStringExtra("province_name");
		int city_id = getIntent().getIntExtra("city_id", 0);
		String city_name = getIntent().getStringExtra(
				"city_name");
		int county_id = getIntent().getIntExtra(
				"county_id", 0);
		String county_name = getIntent().getStringExtra(
				"county_name");
		province = new AddressBean();
		province.setId(province_id);
		province.setAddress(province_name);
		city = new AddressBean();
		city.setAddress(city_name);
		city.setId(city_id);
		county = new AddressBean();
		county.setId(county_id);
		county.setAddress(county_name);
		et_address.setText(detail_address);
		
		lat=getIntent().getDoubleExtra("address_lat", 0);
		lng=getIntent().getDoubleExtra("address_lng", 0);
		// Both coordinates must be non-zero, so a point with latitude or longitude of exactly 0 is
		// treated as no point and the user must tap the map.
		if (lat!=0&&lng!=0) {
			currentPt= new LatLng(lat, lng);
		}
		if (currentPt!=null) {
			options = new MarkerOptions().icon(icon).position(currentPt);
			// 在地图上添加Marker，并显示
			marker = (Marker) mMap.addOverlay(options);
			// Recording the restored marker as lastMarker lets the first tap remove it.
			lastMarker = marker;
		}
		
		// When a name is missing or empty, the label keeps the text from the layout.
		if (city_name != null && !"".equals(city_name)) {
			tv_city.setText(city_name);
		}
		if (province_name != null
				&& !"".equals(province_name)) {
			tv_province.setText(province_name);
		}
		if (county_name != null
				&& !"".equals(county_name)) {
			tv_county.setText(county_name);
		}
		// ///////////////////////省、自治区、直辖市//////////////////////////////////
		cbList_province = new ArrayList<>();
		provinceAdapter = new ProvinceListViewAdapter(context, cbList_province);
		OnItemClickListener provinceItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list that loadProvince assigned to both this field and the
				// adapter.
				AddressBean p = cbList_province.get(position);
				tv_province.setText(p.getAddress());
				province = p;
				// 使dialog消失
				province_dialog.dismiss();
				// 将城市、区县设为空
				city = null;
				tv_city.setText("城市");
				county = null;
				tv_county.setText("区县");
			}
		};
		province_screen = new LeftScreenUtil_Pronvince(context,
				provinceItemClickListener, provinceAdapter);
		province_dialog = province_screen.getScreen();
		cbList_city = new ArrayList<>();
		cityAdapter = new CityListViewAdapter(context, cbList_city);
		OnItemClickListener cityItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressBean c = cbList_city.get(position);
				tv_city.setText(c.getAddress());
				city = c;
				// 使dialog消失
				city_dialog.dismiss();
				// 将区县设为空
				county = null;
				tv_county.setText("区县");
			}
		};
		city_screen = new LeftScreenUtil_Pronvince(context, cityItemClickListener, cityAdapter);
		city_dialog = city_screen.getScreen();
		cbList_county = new ArrayList<>();
		OnItemClickListener countyItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressBean c = cbList_county.get(position);
				tv_county.setText(c.getAddress());
				county = c;
				// 使dialog消失
				county_dialog.dismiss();
			}
		};
		countyAdapter = new CountyListViewAdapter(context, cbList_county);
		county_screen = new LeftScreenUtil_Pronvince(context, countyItemClickListener, countyAdapter);
		county_dialog = county_screen.getScreen();
	}

	/**
	 * 设置省的数据
	 */
	private void loadProvince() {
		// 从数据库中读取省
		cbList_province = caDB.queryCountyAddressByUpId(0);
		// The adapter gets the new list by reference, and the notify call makes the dialog redraw
		// with the new count.
		provinceAdapter.setCbList(cbList_province);
		provinceAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置市的数据
	 * @param upId 上级ID
	 */
	private void loadCity(int upId) {
		// 从数据库中读取市
		cbList_city = caDB.queryCountyAddressByUpId(upId);
		cityAdapter.setCbList(cbList_city);
		cityAdapter.notifyDataSetChanged();
	}

	private void loadCounty(int provinceId, int cityId) {
		// 从数据库中读取区县
		cbList_county = caDB
				.queryCountyAddressByUpId(cityId);
		countyAdapter.setCbList(cbList_county);

		countyAdapter.notifyDataSetChanged();
	}
	/**
	 * Inflates a fresh only_textview row on each call and shows the bean's address; getCount reads
	 * whatever list setCbList last installed.
	 */
	class ProvinceListViewAdapter extends BaseAdapter {
		private Context myContext;
		private List<AddressBean> cbList;

		public ProvinceListViewAdapter(Context myContext,
				List<AddressBean> cbList) {
			super();
			this.myContext = myContext;
			this.cbList = cbList;
		}

		public List<AddressBean> getCbList() {
			return cbList;
		}

		public void setCbList(List<AddressBean> cbList) {
			this.cbList = cbList;
		}

		@Override
		public int getCount() {
			// cbList must not be null; the constructor receives an empty ArrayList, so the dialog
			// shows no rows until loadProvince runs.
			return cbList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressBean province = cbList.get(position);
			View view = LayoutInflater.from(myContext).inflate(
					R.layout.only_textview, null);
			TextView onlyTv = (TextView) view.findViewById(R.id.only_tv);
			onlyTv.setText(province.getAddress());
			return view;
		}

	}

	/**
	 * Same behaviour as ProvinceListViewAdapter, fed by loadCity.
	 */
	class CityListViewAdapter extends BaseAdapter {
		private Context myContext;
		private List<AddressBean> cbList;

		public CityListViewAdapter(Context myContext, List<AddressBean> cbList) {
			super();
			this.myContext = myContext;
			this.cbList = cbList;
		}

		public List<AddressBean> getCbList() {
			return cbList;
		}

		public void setCbList(List<AddressBean> cbList) {
			this.cbList = cbList;
		}

		@Override
		public int getCount() {
			return cbList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressBean province = cbList.get(position);
			View view = LayoutInflater.from(myContext).inflate(
					R.layout.only_textview, null);
			TextView onlyTv = (TextView) view.findViewById(R.id.only_tv);
			onlyTv.setText(province.getAddress());
			return view;
		}

	}
	/**
	 * Same behaviour as ProvinceListViewAdapter, fed by loadCounty.
	 */
	class CountyListViewAdapter extends BaseAdapter {
		private Context myContext;
		private List<AddressBean> cbList;

		public CountyListViewAdapter(Context myContext,
				List<AddressBean> cbList) {
			super();
			this.myContext = myContext;
			this.cbList = cbList;
		}

		public List<AddressBean> getCbList() {
			return cbList;
		}

		public void setCbList(List<AddressBean> cbList) {
			this.cbList = cbList;
		}

		@Override
		public int getCount() {
			return cbList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressBean province = cbList.get(position);
			View view = LayoutInflater.from(myContext).inflate(
					R.layout.only_textview, null);
			TextView onlyTv = (TextView) view.findViewById(R.id.only_tv);
			onlyTv.setText(province.getAddress());
			return view;
		}

	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception thrown while handling a message is reported as a generic toast
				// instead of reaching the main looper.
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
			case R.id.btn_lock_latlng:
				// The current locked value is passed in, so the dialog acts on the state at the
				// moment it was opened.
				if (!locked) {
					showDialog("确定要锁定这个坐标吗", "锁定", locked);
				}else {
					showDialog("确定要解锁码", "解锁", locked);
				}
				break;
		default:
			break;
		}
	
	}
	/**
	 * The positive button toggles the lock; the default negative button only closes the dialog.
	 */
	private void showDialog(String message,String buttonText,final boolean haslocked){
		final TipsDialog.Builder builder=new TipsDialog.Builder(context);
		builder.setTitle("提示").setMessage(message).setOnPositiveButtonClickListener(buttonText, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Locking needs a point, and since dismiss is only called in the else branch, the
				// dialog stays open after this toast.
				if (currentPt==null) {
					Toast.makeText(context, "请先指定一个坐标", Toast.LENGTH_SHORT).show();
				}else
				{
					
					if (!haslocked) {
						// With no click listener, taps are ignored and the existing marker and
						// currentPt stay as they are.
						mMap.setOnMapClickListener(null);	
						locked=true;
						lockButton.setText("解锁");
					}
					else {
						mMap.setOnMapClickListener(mapClick);
						locked=false;
						lockButton.setText("锁定防误触");
					}
					builder.dismiss();
				}
			}
		}).setDefaultNegativeButtonClickListener(true).setCancelable(false).build().showDialog();
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
	}
	@Override
	protected void onResume() {
		// The map view has to follow the activity's lifecycle, so each callback is passed on to
		// it.
		mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// The map view, geocoder and database are all released here, so none of them may be used
		// after onDestroy.
		mMapView.onDestroy();
		mMapView = null;
		mGeocoder.destroy();
		dbHelper.close();
		super.onDestroy();
	}

}
