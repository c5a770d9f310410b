package com.cq.dddh.bdniv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.cq.dddh.ui.TongYongBaiduMap;

/**
 * The navigation guide screen opened once a route is planned. The route node comes in the extra
 * "routePlanNode"; while this screen lives it stays in TongYongBaiduMap.activityList, so a second
 * plan does not open another guide.
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TongYongBaiduMap.activityList.add(this);
		TextView guide = new TextView(this);
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(TongYongBaiduMap.ROUTE_PLAN_NODE);
		if (node != null) {
			guide.setText("起点：" + node.getName() + "（" + node.getLatitude() + "，" + node.getLongitude() + "）");
		}
		setContentView(guide);
	}

	@Override
	protected void onDestroy() {
		TongYongBaiduMap.activityList.remove(this);
		super.onDestroy();
	}
}
