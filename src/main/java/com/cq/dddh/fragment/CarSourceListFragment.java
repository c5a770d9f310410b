/*
 * Fetches and lists nearby vehicles from a server. Each row shows the plate, license badges, a
 * description, the distance from the user's saved position, a credit icon and a photo, with
 * buttons to dial, text or map the owner. onCreateView reads the saved coordinates and the
 * logged-in user from the local database, binds the adapter to the shared mList and starts the
 * first query. loadListData sends an asynchronous GET whose callback fills mList, then calls
 * stopListAnimation and notifyDataSetChanged. Pull-to-refresh and filterHappened reset nextBeginId
 * and set isRefreshing so the next response replaces the list; dialing an owner also records a
 * recent contact.
 */
package com.cq.dddh.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.entity.CarInfoBean;
import com.cq.dddh.ui.FiltrateCarActivity;
import com.cq.dddh.ui.ShowPhotoActivity;
import com.cq.dddh.ui.TongYongBaiduMap;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.widget.HFListView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSourceListFragment extends Fragment {

	public static final String TAG = "CarSourceListFragment";
	private Context mContext; 
	private HFListView mListView;
	private CarSourceAdapter mAdapter;
	/**
	 * When true, a response with result_code 0 clears mList before adding items, and
	 * stopListAnimation ends the pull-to-refresh indicator; set by initComponents, onRefresh and
	 * filterHappened.
	 */
	private boolean isRefreshing;
	/**
	 * Opened in onCreateView and used both for the user lookup and for saving recent contacts; its
	 * helper is closed in onDestroyView.
	 */
	private SQLiteDatabase mydb;
	private DBHelper dbHelper;
	/**
	 * The same list object is handed to CarSourceAdapter, so items added here appear once
	 * notifyDataSetChanged runs.
	 */
	private List<CarInfoBean> mList = new ArrayList<CarInfoBean>();
	/**
	 * Starts empty, is set only by filterHappened, and is appended to the request URL as the
	 * cartype parameter.
	 */
	private String carType = "";
	/**
	 * This and the three flags below appear only in the filter log message in filterHappened.
	 */
	private String carTown = "";
	private boolean hasCarDriving;
	private boolean hasCarPermit;
	private boolean hasCarPolicy;
	private String paramCountyName;
	/**
	 * Reset to 0 before a fresh query; after a response it holds the id of the last item in mList.
	 */
	private int nextBeginId = 0;
	private CustomProgressDialog.Builder progressBuilder;
	/**
	 * Replaced in onCreateView by the stored row for the logged-in phone; its usingFlag and
	 * sfzFlag gate the call and message buttons.
	 */
	private UserBean user = new UserBean();
	/**
	 * Saved position as strings, longitude at index 0 and latitude at index 1.
	 */
	private String[] coor;
	
	/**
	 * Parsed once in onCreateView and used by the adapter as the origin for every distance.
	 */
	private double mylng;
	private double mylat;
	public static final int ADD_CONDITION_CAR = 123;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_car_source_list, null);
		mContext = getActivity();
		// Coordinates are parsed only here, so a later change to the saved position reaches the
		// request URL in loadListData but not the distance origin.
		coor=PreferenceAdapter.getLngAndLat(mContext);
		mylng=Double.parseDouble(coor[0]);
		mylat=Double.parseDouble(coor[1]);
		// The database must be open before the user lookup below and before any recent contact is
		// saved from a row.
		dbHelper = new DBHelper(getActivity());
		mydb = dbHelper.getWritableDatabase();
		Main04DB db04=new Main04DB(mydb);
		user=db04.queryUserBeanByPhone(PreferenceAdapter
				.loadLoginAccount(mContext));
		// initProgress must run before build is called on the builder; stopListAnimation dismisses
		// the dialog once the request finishes or fails.
		initProgress();
		initComponents(view);
		progressBuilder.build();
		paramCountyName = PreferenceAdapter.loadLocalCountyNameAuto(mContext);
		// isRefreshing is already true from initComponents, so a successful first response clears
		// mList before filling it.
		loadListData();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroyView();
	}

	private void initProgress() {
		progressBuilder = new CustomProgressDialog.Builder(mContext);
		progressBuilder.setMessage("正在查询汽车...").setCancelable(false);
	}

	private void initComponents(View view) {
		mListView = (HFListView) view.findViewById(R.id.lv_car_source_list);
		mAdapter = new CarSourceAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setHFListViewListener(new HFListView.HFListViewListener() {

			@Override
			public void onRefresh() {
				// Starting again from id 0 with isRefreshing set makes the response replace the
				// list rather than extend it.
				nextBeginId = 0;
				isRefreshing = true;
				loadListData();
			}

			@Override
			public void loadMore() {
				// With isRefreshing false, stopListAnimation leaves the refresh indicator alone
				// and a following response does not clear mList.
				isRefreshing = false;
			}
		});
		isRefreshing = true;
	}

	
	/**
	 * Only requestCode ADD_CONDITION_CAR with resultCode CONDITION_CAR_OK triggers a new query;
	 * with no carType extra the filter is reset to "".
	 */
	public void filterHappened(int requestCode,int resultCode,Intent data) {
		if (requestCode == ADD_CONDITION_CAR) {
			switch (resultCode) {
			case FiltrateCarActivity.CONDITION_CAR_OK:
				
				// data is dereferenced directly, so a CONDITION_CAR_OK result must carry an
				// Intent.
				if (data.hasExtra("carType")){
					carType = data.getStringExtra("carType");
				}
				else {
					carType = "";
				}
				Log.d("FindCarActivity", "筛选条件变化为:" + "\n1.车辆类型为:"
						+ carType + "\n常驻地址变为:" + carTown + "\n2.是否有行驶证:"
						+ hasCarDriving + "\n3.是否有营运证:" + hasCarPermit + "\n4.是否有保险单:"
						+ hasCarPolicy);
				// Resetting before the request makes the filtered response replace the old rows,
				// and the progress dialog is built again for it.
				nextBeginId = 0;
				isRefreshing = true;
				progressBuilder.build();
				loadListData();
				Log.d(TAG, "筛选开始了！！！！！！");
				break;
			default:
				break;
			}
		}
	}

	
	private void loadListData() {
		// Coordinates are read fresh for each request, unlike mylng and mylat.
		String[] latlng=PreferenceAdapter.getLngAndLat(mContext);
		String url = SystemConstant.URL.QUERY_NEARCAR;
		// With phone P, lng 106.5, lat 29.5 and no filter the URL ends
		// "?phone=P&lng=106.5&lat=29.5&cartype=".
		url += "?phone="+PreferenceAdapter.loadLoginAccount(mContext);
		url += "&lng="+latlng[0];
		url += "&lat="+latlng[1];
		url += "&cartype="+carType;
		Log.e("请求服务器地址", url);
		// Returns at once; mList and the views change only inside these callbacks.
		OkHttpClientManager.getInstance().getGetDelegate()
				.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogHelper.d("FindCarActivity", "请求错误:");
						Toast.makeText(mContext, "请求错误", Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
						// The error path still ends the refresh indicator, updates load-more and
						// dismisses the dialog, leaving mList unchanged.
						stopListAnimation();
					}

					@Override
					public void onResponse(String response) {
						Log.e("车辆超市数据", response);
						try {
							JSONObject jsonRes = new JSONObject(response);
							int result_code = jsonRes.optInt("result_code");
							// Only result_code 0 clears the list on a refresh; any other code
							// keeps the old items and appends whatever result_msg holds.
							if (result_code == 0) {
								if (isRefreshing) {
									mList.clear();
								}
							}
							nextBeginId = jsonRes.optInt("nextBeginId");
							JSONArray jsonArr = jsonRes
									.optJSONArray("result_msg");
							// If result_msg is absent, optJSONArray returns null and length()
							// throws, which the catch below turns into the parse-error toast.
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jsonItem = jsonArr.optJSONObject(i);
								CarInfoBean carItem = new CarInfoBean();
								carItem.setCarLength(jsonItem
										.optString("length"));
								carItem.setCarNums(jsonItem.optString("car"));
								carItem.setCarType(jsonItem
										.optString("cartype"));
								carItem.setCarWeighing(jsonItem
										.optString("loads"));
								carItem.setCarPhoto(jsonItem
										.optString("car_photo"));
								// Each flag maps 0 to false and any other value to true; a missing
								// flag reads as 0 and so as false.
								if(jsonItem.optInt("xsz_flag")==0){
									carItem.setHasDriving(false);
								}else{
									carItem.setHasDriving(true);
								}
								if(jsonItem.optInt("yyz_flag")==0){
									carItem.setHasPermit(false);
								}else{
									carItem.setHasPermit(true);
								}
								if(jsonItem.optInt("bxd_flag")==0){
									carItem.setHasPolicy(false);
								}else{
									carItem.setHasPolicy(true);
								}
								carItem.setId(jsonItem
										.optInt("carid"));
								carItem.setPhone(jsonItem
										.optString("phone"));
								carItem.setBrand(jsonItem
										.optString("brand"));
								carItem.setColor(jsonItem
										.optString("color"));
								carItem.setRemark(jsonItem
										.optString("remark"));
								carItem.setUpTime(jsonItem
										.optString("uptime"));
								// A missing coordinate becomes NaN through optDouble.
								carItem.setLng(jsonItem.optDouble("lng"));
								carItem.setLat(jsonItem.optDouble("lat"));
								carItem.setOwnerName(jsonItem.optString("name"));
								carItem.setCr_value(jsonItem.optInt("cr_value"));
								Log.e("车辆id", carItem.getId()+"");
								mList.add(carItem);
							}
							// Whenever the list is non-empty this replaces the server's
							// nextBeginId with the last item's carid.
							if (mList != null && mList.size() > 0) {
								nextBeginId = mList.get(mList.size() - 1)
										.getId();
							}
						} catch (Exception e) {
							// Items parsed before a failure stay in mList, and the code after the
							// catch still runs.
							Log.e(TAG, "车辆数据解析失败", e);
							Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_SHORT)
									.show();
						}
						stopListAnimation();
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	private void stopListAnimation() {
		if (isRefreshing) {
			mListView.setRefreshing(false);
		}
		// A full page of 20 items means more may be available
		if (mList.size() > 0 && mList.size() % 20 == 0) {
			// For example 40 items give 40 % 20 == 0 and enable load-more, while 25 or 0 disable
			// it.
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
		// Null and showing checks keep dismiss from running on a dialog that is not up.
		if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
			progressBuilder.dismiss();
		}
	}

	/**
	 * Binds one CarInfoBean per row from the list it shares with the fragment; as an inner class
	 * it reads the fragment's mylat, mylng and user and calls its startActivity and
	 * savaRencentContact.
	 */
	class CarSourceAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private List<CarInfoBean> list;
		private DisplayImageOptions option;
		private ImageLoader loader;
		private DiskCache diskCache;
		
		@Override
		public int getCount() {
			return list.size();
		}

		public CarSourceAdapter(Context context, List<CarInfoBean> list) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			this.list = list;
			option = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nocar)
			.showImageForEmptyUri(R.drawable.nocar)
			.showImageOnFail(R.drawable.nocar).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();
			loader = ImageLoader.getInstance();
			loader.init(ImageLoaderConfiguration.createDefault(context));
			// Taken after init so the photo click can map an image URL to its cached file.
			diskCache=loader.getDiskCache();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow list order, not carid.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, so every view below is set from item with no state
			// left over from another position.
			View view = inflater.inflate(R.layout.layout_car_source_list_item,
					null);
			TextView plateNoTV = (TextView) view.findViewById(R.id.tv_plate_no);
			TextView drivingLicenseTV = (TextView) view
					.findViewById(R.id.tv_driving_license);
			TextView tradingLicenseTV = (TextView) view
					.findViewById(R.id.tv_trading_license);
			TextView policyTV = (TextView) view.findViewById(R.id.tv_policy);
			ImageView realCarIV = (ImageView) view
					.findViewById(R.id.iv_real_car);
			final TextView distanceTV = (TextView) view
					.findViewById(R.id.tv_distance);
			TextView showMapTV = (TextView) view
					.findViewById(R.id.tv_show_map);
			TextView carDesTV = (TextView) view.findViewById(R.id.tv_car_des);
			TextView remarksTV = (TextView) view.findViewById(R.id.tv_remarks);
			ImageButton callIBtn = (ImageButton) view
					.findViewById(R.id.ibtn_call);
			ImageButton sendMessageIBtn = (ImageButton) view
					.findViewById(R.id.ibtn_send_message);
			TextView carOwnerTV = (TextView) view
					.findViewById(R.id.tv_car_owner);
			ImageView xinyuduIV=(ImageView) view.findViewById(R.id.iv_xinyudu);
			ImageView cartypeIV=(ImageView) view.findViewById(R.id.iv_car);
			final CarInfoBean item = list.get(position);
			// mk_car stays as the icon for any type not matched in the switch.
			int iconResId = R.drawable.mk_car;
			String cartype=item.getCarType();
			switch (cartype) {
			case "小汽车":
				iconResId = R.drawable.mk_xqc;
				break;
			case "面包车":
				iconResId = R.drawable.mk_mbc;
				break;
			case "中型货车":
				iconResId = R.drawable.mk_zhc;
				break;
			case "人工搬带":
				iconResId = R.drawable.mk_ren;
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
			default:
				break;
			}
			cartypeIV.setImageResource(iconResId);
			
			plateNoTV.setText(item.getCarNums());
			drivingLicenseTV
					.setBackgroundResource(item.getHasDriving() ? R.drawable.license_bg_blue
							: R.drawable.license_bg_gray);
			drivingLicenseTV
					.setTextColor(item.getHasDriving() ? getResources()
							.getColor(R.color.text) : getResources().getColor(
							R.color.testcolor_grey));
			tradingLicenseTV
					.setBackgroundResource(item.getHasPermit() ? R.drawable.license_bg_blue
							: R.drawable.license_bg_gray);
			tradingLicenseTV.setTextColor(item.getHasPermit() ? getResources()
					.getColor(R.color.text) : getResources().getColor(
					R.color.testcolor_grey));
			policyTV.setBackgroundResource(item.getHasPolicy() ? R.drawable.license_bg_blue
					: R.drawable.license_bg_gray);
			policyTV.setTextColor(item.getHasPolicy() ? getResources()
					.getColor(R.color.text) : getResources().getColor(
					R.color.testcolor_grey));
			
			DecimalFormat decimalFormat=new DecimalFormat("0.0");
			String brand=item.getBrand();
			String carType=item.getCarType();
			String carWeighing=item.getCarWeighing();
			// An empty string skips formatting; loads "2.46" becomes "2.5" and then "2.5吨", while
			// "0" becomes "0.0", which is not above zero, so it is blanked.
			if(!carWeighing.equals("")&&carWeighing!=null){
				carWeighing=decimalFormat.format(Float.valueOf(carWeighing));
				if(Float.valueOf(carWeighing)>0.0){
					if(!TextUtils.isEmpty(carWeighing)){
						carWeighing=carWeighing+"吨";
					}else{
						carWeighing="";
					}
				}else{
					carWeighing="";
				}
				
			}
			String carLength=item.getCarLength();
			// Same rule as weight: "4.2" becomes "4.2米" and "0" becomes an empty string.
			if(!carLength.equals("")&&carLength!=null){
				carLength=decimalFormat.format(Float.valueOf(carLength));
				if(Float.valueOf(carLength)>0.0){
					if(!TextUtils.isEmpty(carLength)){
						carLength=carLength+"米";
					}else{
						carLength="";
					}
				}else{
					carLength="";
				}
				
			}
			
			
			
			if(TextUtils.isEmpty(brand)){
				brand="";
			}
			// "车辆不限" counts as no type, so the description joins only brand, weight and length,
			// without separators.
			if(TextUtils.isEmpty(carType)||"车辆不限".equals(carType)){
				carType="";
			}
			carDesTV.setText(brand+carType+carWeighing+carLength);
			remarksTV.setText("备注：" + item.getRemark());
			carOwnerTV.setText(item.getOwnerName());
			// LatLng takes latitude first; the distance is truncated to whole metres.
			int distance=(int)DistanceUtil.getDistance(new LatLng(mylat,mylng), new LatLng(item.getLat(),item.getLng()));
			String ds="";
			// Under 1000 shows metres; 1000 to 3,000,000 shows kilometres with at most one
			// decimal, so 1530 gives 1.53 and "1.5km", and 2000 gives "2km"; anything larger shows
			// the unknown-distance text.
			if(distance<1000){
				ds=ds+"距离:约"+distance+"m";
			}else if(distance<=3000000&&distance>=0){
				float d=(float) (distance/1000.0);
				DecimalFormat df=new DecimalFormat("#.#");
				ds=ds+"距离:约"+df.format(d)+"km";
			}else{
				ds=ds+"距离:距离不详";
			}
			
			distanceTV.setText(ds);

			// 卡车信用度xyd_value
			int xyd_value = item.getCr_value();
			Log.e("xyd_value", xyd_value+"");
			// Contiguous bands pick the icon: 4 falls in 3–5 and 100 in 81–110; a negative value
			// matches no band, so the layout's own image stays.
			if (xyd_value >= 0 && xyd_value <= 2) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_wu);
			} else if (xyd_value >= 3 && xyd_value <= 5) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_banxing);
			} else if (xyd_value >= 6 && xyd_value <= 10) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_yixing);
			} else if (xyd_value >= 11 && xyd_value <= 20) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_yixingban);
			} else if (xyd_value >= 21 && xyd_value <= 35) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_liangxing);
			} else if (xyd_value >= 36 && xyd_value <= 55) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_liangxingban);
			} else if (xyd_value >= 56 && xyd_value <= 80) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_sanxing);
			} else if (xyd_value >= 81 && xyd_value <= 110) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_sanxingban);
			} else if (xyd_value >= 111 && xyd_value <= 145) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_sixing);
			} else if (xyd_value >= 146 && xyd_value <= 185) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_sixingban);
			} else if (xyd_value >= 186) {
				xinyuduIV.setImageResource(R.drawable.xinyudu_wuxing);
			}
			// Manual carriage shows a fixed image instead of loading a photo.
			if("人工搬带".equals(item.getCarType())){
				realCarIV.setImageResource(R.drawable.yunshu_renyuan);
			}else{
				Utiles.imageLoaderDisplayCarPhotoImage(mContext, 5,SystemConstant.HTTP_HEAD
						+ item.getCarPhoto(), realCarIV, null);
			}
			// The click handler is attached only when a photo path exists; it looks up the file
			// cached for the same URL used for display and passes its path to ShowPhotoActivity.
			if(item.getCarPhoto()!=null&&!"".equals(item.getCarPhoto())){
				realCarIV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						ArrayList<String> pathList = new ArrayList<String>();
						cache_path = diskCache.get(SystemConstant.HTTP_HEAD
								+ item.getCarPhoto()).getAbsolutePath();
						 pathList.add(cache_path);
						 intent.putStringArrayListExtra("pathList", pathList);
						 intent.setClass(mContext, ShowPhotoActivity.class);
						 startActivity(intent);
					}
				});
			}
			
			callIBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both usingFlag and sfzFlag must equal 1; otherwise only a toast appears.
					if(user.getUsingFlag() == 1&&user.getSfzFlag()==1){
						Intent it = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ item.getPhone()));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						// The contact is recorded only after the dialer has been started.
						savaRencentContact(item);
					}else{
						Toast.makeText(mContext,
								"您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
					}
						
				}
			});
			sendMessageIBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(user.getUsingFlag() == 1&&user.getSfzFlag()==1){
						// Same gate as calling, but no recent contact is recorded for a message.
						Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+ item.getPhone()));
						startActivity(it);
					}else{
						Toast.makeText(mContext,
								"您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
					}
				}
			});
			showMapTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TongYongBaiduMap.class);
					// CAR_MAP tells TongYongBaiduMap which mode to use, and the other extras carry
					// the car's position and details for display.
					intent.putExtra("flag", SystemConstant.CAR_MAP);
					intent.putExtra("lat", item.getLat());
					intent.putExtra("lng", item.getLng());
					intent.putExtra("car", item.getCarNums());
					intent.putExtra("carType", item.getCarType());
					intent.putExtra("upTime", item.getUpTime());
					intent.putExtra("phone", item.getPhone());
					intent.putExtra("ownerName", item.getOwnerName());
					startActivity(intent);
				}
			});
			return view;

		}
		
		/**
		 * Written by the photo click handler just before use, and shared by every row.
		 */
		private String cache_path = "";

	}

	/**
	 * Builds a recent-contact record for the logged-in phone and the owner's phone, then either
	 * refreshes the link time of an existing record or inserts a new one, returning the result of
	 * whichever database call ran.
	 */
	protected long savaRencentContact(CarInfoBean car) {

		long result = 0;
		// The link time has minute precision in yyyy-MM-dd HH:mm form.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 Date date =new java.util.Date(System.currentTimeMillis());
		String simpleDate = simple.format(date);
		LogHelper.d("CarSourceListFragment", "向数据库表recent_contact插入数据:"+car.toString());
		
		RecentContactDB rcbDB=new RecentContactDB(mydb);
		RecentContactBean rcb=new RecentContactBean();
		rcb.setPhone(PreferenceAdapter.loadLoginAccount(mContext));
		// A blank owner name falls back to fixed placeholder text; otherwise the header is the
		// first letter of the name's pinyin and the first character of the name itself.
		if(TextUtils.isEmpty(car.getOwnerName())){
			rcb.setLink_name("车主");
			rcb.setName_header("C");
			rcb.setName_header_chinese("车");
		}else{
			rcb.setLink_name(car.getOwnerName());
			rcb.setName_header(PinyinUtil.toPinyinHelder(car.getOwnerName()).substring(0,1));
			rcb.setName_header_chinese(car.getOwnerName().substring(0,1));
		}
		rcb.setLink_phone(car.getPhone());
		rcb.setRemark("车牌号:"+car.getCarNums()+"的车主");
		rcb.setLink_time(simpleDate);
		rcb.setStar_flag(0);
		// The count query decides between updating an existing record and adding a new one, so
		// repeated calls to the same owner do not insert again when a match is found.
		if(rcbDB.queryRecentContactCount(rcb)>0){
			result=rcbDB.updateRecentContactLinkTime(rcb);
		}else{
			result=rcbDB.addRecentContact(rcb);
		}
		return result;
		
	}
}
