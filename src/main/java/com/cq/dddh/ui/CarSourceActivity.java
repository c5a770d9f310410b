/*
 * Hosts a two-tab pager of vehicle listings, a list page and a map page, under a sliding tab
 * strip. The filter button opens FiltrateCarActivity with the 1-based current page and the vehicle
 * type names fetched from the server. The filter result comes back through onActivityResult and
 * goes to the list or map fragment according to its result code. The type names load
 * asynchronously when the activity is created, so the names passed on depend on whether that
 * request has finished.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.fragment.CarSourceListFragment;
import com.cq.dddh.fragment.CarSourceMapFragment;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.widget.CarViewPager;
import com.cq.dddh.widget.PagerSlidingTabStrip;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车源信息
 *
 */
public class CarSourceActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 信息标题
	 */
	private TextView pageTitle;
	
	/**
	 * Holds each tab title view in turn while the tabs are built; only the last one stays
	 * referenced.
	 */
	private TextView tabTitle;
	/**
	 * 筛选条件按钮
	 */
	private Button rightBtn;
	/**
	 * 标签栏
	 */
	private PagerSlidingTabStrip mTabStrip;
	/**
	 * 列表与地图页面切换
	 */
	private CarViewPager mViewPager;

	/**
	 * Both fragments are created once and returned as they are by the adapter, so onActivityResult
	 * can cast index 0 to the list fragment and index 1 to the map fragment.
	 */
	private List<Fragment> fragments;
	private Context context;
	
	private FragmentStatePagerAdapter mPagerAdapter;
	
	private String[] mTabs = new String[]{"列表展示","地图展示"};
	
	/**
	 * Null until the vehicle type query succeeds; it is passed to the filter screen as it stands.
	 */
	private String[] carTypes;

	public static int nearby_flag = 1;
	
	/**
	 * 1 for the list page, 2 for the map page; it is sent to the filter screen as "page".
	 */
	private int currentPage = 1;
	
	public static final int ADD_CONDITION_CAR = 0x7b;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_source);

		initViews();
		queryCarType();
		// Static flag shared with other classes, reset to 1 each time this activity is created.
		nearby_flag = 1;
		
		fragments = new ArrayList<Fragment>();
		fragments.add(new CarSourceListFragment());
		fragments.add(new CarSourceMapFragment());
		
		mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				// The tab count comes from the tab titles, which must match the two entries in
				// fragments.
				return mTabs.length;
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);
		mTabStrip.setViewPager(mViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swiping between pages is turned off while the map page is selected and turned
				// back on for the list page.
				if(position == 1){
					mViewPager.setCanScroll(false);
					currentPage = 2;
				}else{
					mViewPager.setCanScroll(true);
					currentPage = 1;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
	private void initViews() {
		context = this;
		findViewById(R.id.image_back).setOnClickListener(this);
		pageTitle = (TextView) findViewById(R.id.title_text);
		pageTitle.setText("车源信息超市");
		rightBtn = (Button) findViewById(R.id.navigation_right_button);
		rightBtn.setText("筛选条件");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		mViewPager = (CarViewPager) findViewById(R.id.view_pager);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
		
		for(String title : mTabs){
			View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
			tabTitle = (TextView)view.findViewById(R.id.tab_title);
			tabTitle.setText(title);
			mTabStrip.addTab(view);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The filter result is routed by result code: CONDITION_CAR_OK goes to the list fragment
		// and CONDITION_CAR_OK_MAP to the map fragment. Any other result code is dropped.
		if(resultCode == FiltrateCarActivity.CONDITION_CAR_OK){
			CarSourceListFragment mFragment = (CarSourceListFragment) fragments.get(0);
			mFragment.filterHappened(requestCode,resultCode,data);
		}else if(resultCode == FiltrateCarActivity.CONDITION_CAR_OK_MAP){
			CarSourceMapFragment mFragment = (CarSourceMapFragment) fragments.get(1);
			mFragment.filterHappened(requestCode,resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.navigation_right_button:
			Intent intent = new Intent(this,FiltrateCarActivity.class);
			intent.putExtra("page", currentPage);
			intent.putExtra("cartypes", carTypes);
			// The request code is only used when starting the filter screen; results are routed by
			// result code instead.
			startActivityForResult(intent, ADD_CONDITION_CAR);
			break;
		default:
			break;
		}
	}
	
	
	public void queryCarType(){
		String url = SystemConstant.URL.QUERY_CARTYPE;
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onError(Request request, Exception e) {
				LogHelper.d("FiltrateCarActivity", "请求错误:");
				Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
			@Override
			public void onResponse(String response) {
				Log.e("车辆类型", response);
				try {
					JSONObject jsonRes = new JSONObject(response);
					int result_code = jsonRes.optInt("result_code");
					if(result_code == 0){//查询成功
						// The array is sized from result_rows but filled from the length of
						// result_msg. A missing array or a longer array throws, and the catch
						// below turns that into an error toast.
						carTypes = new String[jsonRes.optInt("result_rows")];
						JSONArray jsonArr = jsonRes.optJSONArray("result_msg");
						for(int i = 0; i < jsonArr.length(); i++){
							String cartype = jsonArr.optJSONObject(i).optString("constname");
							carTypes[i] = cartype;
						}
					}
				} catch (Exception e) {
					Log.e("车辆类型", "解析错误", e);
					Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
