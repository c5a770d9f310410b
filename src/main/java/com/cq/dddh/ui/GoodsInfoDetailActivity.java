/*
 * Fetches one goods record by the id it was started with, hands it on to OrderDetailActivity, and
 * closes itself whatever the outcome. onCreate builds the FIND_GOODSINFO query from the logged-in
 * phone and the id. The callback keeps result_msg only when result_code is 0, and toDetailExtras
 * turns that JSON into the Bundle the detail screen reads. Because the result is forwarded,
 * whatever the detail screen returns reaches this screen's caller directly.
 */
package com.cq.dddh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

/**
 * Detail of a pushed goods record, known only by the long extra "infoId": it loads the goods
 * (FIND_GOODSINFO) and shows them in OrderDetailActivity, the goods detail screen, whose result
 * (OrderDetailActivity.RESULT, 337, to delete the push) goes back to this screen's caller.
 */
public class GoodsInfoDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which is still sent as infoid=0, and the server's answer then
		// decides what shows.
		long infoId = getIntent().getLongExtra("infoId", 0);
		String url = SystemConstant.URL.FIND_GOODSINFO + "?phone=" + PreferenceAdapter.loadLoginAccount(this)
				+ "&infoid=" + infoId;
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(GoodsInfoDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				// The screen sets no layout of its own, so it closes on failure rather than stay
				// blank.
				finish();
			}

			@Override
			public void onResponse(String response) {
				// goods stays null on any code other than 0, on a missing result_msg, or on
				// unparsable JSON, and all three end in the same toast.
				JSONObject goods = null;
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.optInt("result_code", -1) == 0) {
						goods = jo.optJSONObject("result_msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (goods == null) {
					Toast.makeText(GoodsInfoDetailActivity.this, "该货源信息已不存在", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(GoodsInfoDetailActivity.this, OrderDetailActivity.class);
					intent.putExtras(toDetailExtras(goods));
					// FORWARD_RESULT hands this screen's result target to OrderDetailActivity, so
					// its result (such as 337) goes to whoever started this screen; it must be set
					// before startActivity, and this screen must finish.
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
				}
				// Finishing on both branches keeps this layout-less screen off the back stack.
				finish();
			}
		});
	}

	/** The extras OrderDetailActivity reads, from one goods record of the server. */
	private static Bundle toDetailExtras(JSONObject o) {
		GoodInfoBean g = new GoodInfoBean();
		// infoid is read as a string and parsed; a missing key gives "0", so id 0.
		g.setInfoId(Long.valueOf(o.optString("infoid", "0")));
		g.setPhone(o.optString("phone"));
		// username fills both the publisher name and the user name.
		g.setPublisherName(o.optString("username"));
		g.setUserName(o.optString("username"));
		g.setGoodsName(o.optString("goodsname"));
		g.setGoodsType(o.optString("goodstypeid"));
		g.setReleaseTime(o.optString("releasetime"));
		g.setAmount(o.optString("amount"));
		g.setUnit(o.optString("unit"));
		g.setCarType(o.optString("cartype"));
		g.setBegin_county(o.optString("begincounty"));
		g.setBegin_town(o.optString("begintown"));
		g.setBegin_address(o.optString("begin_address"));
		g.setEnd_county(o.optString("endcounty"));
		g.setEnd_town(o.optString("endtown"));
		g.setEnd_address(o.optString("end_address"));
		g.setRemark(o.optString("remark"));
		g.setPrice(o.optInt("price"));
		g.setDistance(o.optString("distance"));
		// mileage defaults to "-1" when absent, while the other strings default to empty.
		g.setMileage(o.optString("mileage", "-1"));
		Bundle b = new Bundle();
		// The whole bean goes in as "cgoods", and its fields are repeated under their own keys;
		// headurl is taken straight from the JSON, not from the bean.
		b.putSerializable("cgoods", g);
		b.putLong("infoId", g.getInfoId());
		b.putString("phone", g.getPhone());
		b.putString("userName", g.getUserName());
		b.putString("userHeadUrl", o.optString("headurl"));
		b.putString("goodsName", g.getGoodsName());
		b.putString("goodsType", g.getGoodsType());
		b.putString("amount", g.getAmount());
		b.putString("unit", g.getUnit());
		b.putString("carType", g.getCarType());
		b.putString("beginCountyName", g.getBegin_county());
		b.putString("beginTownName", g.getBegin_town());
		b.putString("beginAddress", g.getBegin_address());
		b.putString("endCountyName", g.getEnd_county());
		b.putString("endTownName", g.getEnd_town());
		b.putString("endAddress", g.getEnd_address());
		b.putString("remark", g.getRemark());
		b.putInt("price", g.getPrice());
		b.putString("distance", g.getDistance());
		b.putString("mileage", g.getMileage());
		return b;
	}
}
