/*
 * Prices a trip from a Baidu driving route between two coordinates. Each getPrice call creates its
 * own RoutePlanSearch, registers a listener and starts the driving search. The callback destroys
 * that search, takes the first route line and truncates its length to whole kilometres. It then
 * applies the PriceRuleBean start price plus a per-kilometre price beyond the start distance. The
 * TextView overload writes the price into the view and does nothing when no route comes back,
 * while the listener overload reports a price and a distance on every path.
 */
package com.cq.dddh.util;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.cq.dddh.bean.PriceRuleBean;
import com.cq.dddh.listener.GetPriceListener;

/**
 * 计算价格,百度地图驾车路线规划
 */
public class PriceUtil 
{
	/**
	 * Holds the search of the most recent getPrice call. Callbacks destroy their own captured
	 * instance, so a newer call replacing this field does not change which search gets destroyed.
	 */
	private RoutePlanSearch mSearch = null; 	//路径规划
	
	public PriceUtil(Context context)
	{
		SDKInitializer.initialize(context.getApplicationContext()); 
	}
	
	
	/**
	 * 参数一：起走价格标准及起步价数据
	 * 参数二：起点
	 * 参数三：目的地
	 * 参数四：显示价格的TextView
	 */
	public void getPrice(final PriceRuleBean pr,LatLng fromLL,LatLng toLL,final TextView tv)
	{
		final RoutePlanSearch search = RoutePlanSearch.newInstance();
		mSearch = search;
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener()
		{

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) 
			{

			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitResult) 
			{

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) 
			{
				search.destroy();
				if (result == null || result.getRouteLines() == null || result.getRouteLines().size() <=0 )
				{
					return;
				}
				DrivingRouteLine rl = result.getRouteLines().get(0);
				// Integer division drops the remainder, so 12,800 m becomes 12 km.
				int distance = rl.getDistance() / 1000;
				float sp = pr.getStartPrice();	//起步价
				float extralPrice = 0;//公里数之外的价钱
				if (distance > pr.getStartDistance())
				{
					// Only kilometres past the start distance are charged. Start price 10, start
					// distance 3 and price 2.5 at 12 km give 10 + (12 − 3) × 2.5 = 32.5, shown as
					// ￥32.5; at 3 km or less the start price alone applies.
					extralPrice = (distance - pr.getStartDistance()) * pr.getPrice();
				}
				float totalPrice = sp + extralPrice;
				tv.setText("￥"+totalPrice);
			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingResult) 
			{
				
			}
		});
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(PlanNode.withLocation(fromLL)).to(PlanNode.withLocation(toLL)));
	}
	
	
	/**
	 * 参数一：起走价格标准及起步价数据
	 * 参数二：起点
	 * 参数三：目的地
	 * 参数四：计价回调函数
	 */
	public void getPrice(final PriceRuleBean pr,final LatLng fromLL,final LatLng toLL,final GetPriceListener getPrictListener)
	{
		final RoutePlanSearch search = RoutePlanSearch.newInstance();
		mSearch = search;
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener()
		{

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) 
			{

			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitResult) 
			{

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) 
			{
				search.destroy();
				if (result == null || result.getRouteLines() == null || result.getRouteLines().size() <=0 )
				{
					// With no route the listener is still called, with price 0 and distance 20000.
					getPrictListener.onGetPrice(0, 20000);
					return;
				}
				DrivingRouteLine rl = result.getRouteLines().get(0);
				int distance = rl.getDistance() / 1000;
				// Without a rule only the distance can be reported, so price 0 is passed with the
				// real kilometre count.
				if (pr == null) {
					getPrictListener.onGetPrice(0,distance);
					return;
				}
				float sp = pr.getStartPrice();	//起步价
				float extralPrice = 0;//公里数之外的价钱
				if (distance > pr.getStartDistance())
				{
					extralPrice = (distance - pr.getStartDistance()) * pr.getPrice();
				}
				float totalPrice = sp + extralPrice;
				getPrictListener.onGetPrice(totalPrice,distance);
			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult bikingResult) 
			{
				
			}
		});
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(PlanNode.withLocation(fromLL)).to(PlanNode.withLocation(toLL)));
	}
}
