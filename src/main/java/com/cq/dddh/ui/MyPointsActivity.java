/*
 * Shows the logged-in user's points history as a list. onCreate asks INTEGRAL_DETAIL for the
 * account's records and copies the time, money and describe fields of each record into a row map.
 * It then binds those rows through a SimpleAdapter to the three text views of mypoints_item.
 */
package com.cq.dddh.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "我的积分": the list of my points changes (time, amount, what for) from INTEGRAL_DETAIL.
 */
public class MyPointsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used both as the JSON keys read from each record and as the SimpleAdapter "from" keys, so
	 * their order must match the view id array below.
	 */
	private static final String[] KEYS = { "time", "money", "describe" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab4_mypoints);
		((TextView) findViewById(R.id.title_text)).setText("我的积分");
		final ListView list = (ListView) findViewById(R.id.list_mypoints);
		String url = SystemConstant.URL.INTEGRAL_DETAIL + "?phone=" + PreferenceAdapter.loadLoginAccount(this);
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(MyPointsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				try {
					JSONObject jo = new JSONObject(response);
					JSONArray msg = jo.optJSONArray("result_msg");
					// Rows are built only when result_code is 0 and result_msg is an array; any
					// other reply leaves the list empty.
					if (jo.optInt("result_code", -1) == 0 && msg != null) {
						for (int i = 0; i < msg.length(); i++) {
							Map<String, String> row = new HashMap<String, String>();
							for (String key : KEYS) {
								row.put(key, msg.getJSONObject(i).optString(key));
							}
							rows.add(row);
						}
					}
				} catch (Exception e) {
					// A parse error midway keeps the rows already added, e.g. two good records
					// before a bad one still show two rows.
					e.printStackTrace();
				}
				if (rows.isEmpty()) {
					Toast.makeText(MyPointsActivity.this, "暂无积分记录", Toast.LENGTH_SHORT).show();
				}
				// The adapter is set even with no rows, so an empty reply shows an empty list
				// after the toast.
				list.setAdapter(new SimpleAdapter(MyPointsActivity.this, rows, R.layout.mypoints_item, KEYS,
						new int[] { R.id.detail_time, R.id.detail_money, R.id.detail_describe }));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back image closes the screen; other ids are ignored.
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}
}
