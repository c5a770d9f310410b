/*
 * Lists the friends that the logged-in account has recommended, loaded page by page from a server.
 * Each request sends the account phone and a spreadtime cursor. A refresh resets the cursor to the
 * current time and replaces the list, while load-more keeps the cursor at the last loaded item's
 * spreadtime and appends to the list. The network callback fills the shared list and then posts
 * SHOW_SPREAD, whose handler creates the adapter over that list on first use and then refreshes
 * it. isRefresh records which kind of load was started, so the callbacks know whether to clear the
 * list and stop the refresh indicator.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.ShowSpreadBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.widget.HFListView;
import com.cq.dddh.widget.HFListView.HFListViewListener;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 显示推荐的朋友列表
 **/
public class ShowShareFriends extends Activity implements OnClickListener, OnItemClickListener {
	private final static int SHOW_SPREAD = 0;
	private Context context;
	private ImageView image_Back;
	private TextView text_Title;
	private HFListView hflistview;
	private ShowSpreadAdapter adapter;
	/**
	 * This same instance is handed to ShowSpreadAdapter, so clearing or appending here changes
	 * what the adapter shows.
	 */
	private List<ShowSpreadBean> list = new ArrayList<ShowSpreadBean>();
	/**
	 * The paging cursor sent as spreadtime: the current time on a refresh, otherwise the
	 * spreadtime of the last loaded item.
	 */
	private String nextBeginTime;
	/**
	 * True for the first load and for pull-to-refresh, false for load-more.
	 */
	private boolean isRefresh = true;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the activity, so the adapter and list view
		// are touched there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SPREAD:
				if (isRefresh) {
					hflistview.setRefreshing(false);
				}
				// The adapter is created once, always over this same list instance.
				if (adapter == null) {
					adapter = new ShowSpreadAdapter(list, context);
					hflistview.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showsharefriends_list);
		context = this;
		// The first load starts from the current time, just like a refresh.
		nextBeginTime = gain_CurrentTime();
		initView();
		initData();
		DownLoadData();
	}

	public void initView() {
		image_Back = (ImageView) findViewById(R.id.image_back);
		text_Title = (TextView) findViewById(R.id.title_text);
		hflistview = (HFListView) findViewById(R.id.list_showfriends);
		image_Back.setOnClickListener(this);
		hflistview.setOnItemClickListener(this);
	}

	public void initData() {
		text_Title.setText("推荐好友列表");
		hflistview.setCanLoadMore(true);
		hflistview.setHFListViewListener(new HFListViewListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				nextBeginTime = gain_CurrentTime();
				DownLoadData();
			}

			@Override
			public void loadMore() {
				isRefresh = false;
				DownLoadData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void DownLoadData() {
		OkHttpClientManager okhttp = OkHttpClientManager.getInstance();
		String url = SystemConstant.URL.GAIN_FRIENDS;
		// The request URL takes the form GAIN_FRIENDS?phone=<login account>&spreadtime=<cursor>.
		url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
		url += "&spreadtime=" + nextBeginTime;
		okhttp.getGetDelegate().getAsyn(url, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
			// On a network failure, the pull indicator is stopped only for a refresh, and the list
			// is left unchanged.
			if (isRefresh) {
					hflistview.setRefreshing(false);
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.e("分享好友列表",response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int result_code = jsonObject.optInt("result_code");
					// A result_code of 0 means success, and optInt also returns 0 when the field
					// is missing.
					if (result_code == 0) {

						if (isRefresh) {
							// Only a refresh empties the list before the new page is added;
							// load-more appends.
							list.clear();
						}
						JSONArray jsonArray = jsonObject.optJSONArray("result_msg");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								ShowSpreadBean bean = new ShowSpreadBean();
								JSONObject js = jsonArray.optJSONObject(i);
								bean.setSpreadphone(js.optString("spreadphone"));
								bean.setName(js.optString("name"));
								bean.setSpreadtime(js.optString("spreadtime"));
								bean.setOilcardtype(js.optString("flag"));
								list.add(bean);
							}
							if (list != null && list.size() > 0) {
								// The cursor moves to the last item's spreadtime, so the next
								// load-more continues from there. If result_msg is missing, the
								// cursor stays as it was.
								nextBeginTime = list.get(list.size() - 1).getSpreadtime();
							}
						}
						handler.sendEmptyMessage(SHOW_SPREAD);
					} else {
						if (isRefresh) {
							hflistview.setRefreshing(false);
						}
						// Any other code is looked up by its string form in jniCallBackParam to
						// get the message to show.
						String reString = DDDHApplication.jniCallBackParam.get("" + result_code);
						Toast.makeText(context, reString, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (isRefresh) {
						hflistview.setRefreshing(false);
					}
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}

			}

		});

	}

	@SuppressLint("SimpleDateFormat")
	public String gain_CurrentTime() {
		// Gives the local time with seconds; the date display in getView keeps only the part of
		// this form before the space.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String data = formatter.format(curDate);
		return data;
	}

	/**
	 * Renders each ShowSpreadBean as a row with name, phone, date and an oil card marker.
	 */
	class ShowSpreadAdapter extends BaseAdapter {

		private List<ShowSpreadBean> list;

		private Context context;

		private LayoutInflater inflater;

		public ShowSpreadAdapter(List<ShowSpreadBean> list, Context cont) {
			this.list = list;
			context = cont;
			this.inflater = LayoutInflater.from(context);
		}

		public void DeviceAdapter() {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Empties the list given to the constructor, which here is the activity's own list, then
		 * redraws.
		 */
		public void clearDeviceList() {
			if (this.list != null) {
				this.list.clear();
			}
			notifyDataSetChanged();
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
			// Every row reports an id of 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShowSpreadBean showSB = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.showspreadlist_item, null);
			}
			Holder holder = (Holder) convertView.getTag();
			if (holder == null) {
				holder = new Holder();
				holder.spreadname = (TextView) convertView.findViewById(R.id.spread_name);
				holder.spreadphone = (TextView) convertView.findViewById(R.id.spread_phone);
				holder.spreadtime = (TextView) convertView.findViewById(R.id.spread_time);
				holder.oilcardtype = (ImageView) convertView.findViewById(R.id.oilcard_type);
			}
			// Rows are reused through convertView, so every field is wiped before the new values
			// are set.
			holder.clear();
			holder.spreadname.setText(showSB.getName());
			holder.spreadphone.setText(showSB.getSpreadphone());
			String time = showSB.getSpreadtime();
			// 只显示日期部分
			int space = time.indexOf(" ");
			// With no space, the whole string is shown; an empty string passes through unchanged.
			if (space >= 0) {
				time = time.substring(0, space);
			}
			holder.spreadtime.setText(time);
			// The bean's oilcardtype holds the server's "flag" value. "0" or an empty value shows
			// no marker, "1" shows the oilcardtype drawable, and any other value keeps the
			// background that holder.clear() removed.
			if (showSB.getOilcardtype().equals("0") || showSB.getOilcardtype().equals("")) {
				holder.oilcardtype.setBackgroundResource(0);
			} else if (showSB.getOilcardtype().equals("1")) {

				holder.oilcardtype.setBackgroundResource(R.drawable.oilcardtype);
			}

			return convertView;
		}

		class Holder {
			private TextView spreadname;
			private TextView spreadphone;
			private TextView spreadtime;
			private ImageView oilcardtype;

			/**
			 * Resets all four views, including the marker background.
			 */
			public void clear() {
				spreadphone.setText("");
				spreadname.setText("");
				spreadtime.setText("");
				oilcardtype.setBackgroundResource(0);
			}

		}
	}
}
