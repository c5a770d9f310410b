/*
 * Lets the user pick an address, either by keyword search through SuggestionUtil or, when the
 * keyword is empty, from SQLite history of start (type 1) or end (type 2) addresses. Typing is
 * debounced on `handler`: delayRun fires 2 s after the last edit, builds the progress dialog and
 * schedules a 15 s timeout message that closes it with a toast. Search results arrive through
 * poiGetDetailResultListener and replace `List` and its adapter. Tapping a row returns its name
 * and coordinates under CHOOSE_OK and finishes. The database opened in onCreate is closed in
 * onDestroy, together with all pending handler work.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.cq.dddh.R;
import com.cq.dddh.bean.PoiBean;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.listener.PoiGetDetailResultListener;
import com.cq.dddh.util.SuggestionUtil;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.widget.HFListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入关键字搜索地址
 */

public class SearchAddress extends Activity implements AdapterView.OnItemClickListener {
	private HFListView listview;
	private EditText search_edit;
	private Context context;
	/**
	 * Holds the rows currently shown. The search listener replaces it, querylocalData refills it
	 * in place, and onItemClick indexes it. In type positions Java still resolves List to
	 * java.util.List, so this field name does not break the generic declarations.
	 */
	private List<PoiBean> List = new ArrayList<PoiBean>();
	/**
	 * Result code that the caller receives with the chosen address.
	 */
	private static final int CHOOSE_OK = 841;
	private static final int FINISH = 842;
	private AddressAdapter addressAdapter;
	private SuggestionUtil suggestionutil;

	private String county;
	private String KeyTown;
	private TextView titletext;
	private ImageView image_back;
	private CustomProgressDialog.Builder progressqueryData;
	/**
	 * Any value other than 1 or 2 makes querylocalData show nothing.
	 */
	private int type;// 区分起点1和终点2
	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private final int SEARCH_TIMEOUT = 0x7C;// 查询超时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.searchaddress);
		context = this;
		suggestionutil = new SuggestionUtil(context);
		dbh = new DBHelper(this);
		// One writable connection serves the activity's whole life and is closed in onDestroy.
		sqlDB = dbh.getWritableDatabase();
		InitView();
		InitData();
	}

	public void InitView() {
		titletext = (TextView) this.findViewById(R.id.title_text);
		listview = (HFListView) this.findViewById(R.id.address_list);
		search_edit = (EditText) this.findViewById(R.id.search_editext);
		image_back = (ImageView) this.findViewById(R.id.image_back);
		titletext.setText("请选择一处就近的地址");
		// This single builder is reused: delayRun calls build() on it before each search, and the
		// result paths and timeout check dialogIsShowing on it.
		progressqueryData = new CustomProgressDialog.Builder(context);
		progressqueryData.setMessage("正在搜索地址···").setCancelable(true);
		listview.setOnItemClickListener(this);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cancelling the pending run before reposting gives a 2000 ms debounce. For
				// example, three keystrokes 500 ms apart start one search, 2 s after the third.
				// setText in InitData also fires this watcher, so a keyword passed in is searched
				// again after 2 s.
				if (delayRun != null) {
					handler.removeCallbacks(delayRun);
				}
				KeyTown = search_edit.getText().toString().trim();
				handler.postDelayed(delayRun, 2000);
			}
		});

	}

	public void InitData() {
		// The caller must pass a "bundle" extra holding "county", "key" and "type"; without it,
		// the getString calls fail on a null Bundle.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		county = bundle.getString("county");
		KeyTown = bundle.getString("key");
		type = bundle.getInt("type");
		// A non-empty keyword is searched within `county` right away; an empty one lists the saved
		// history for `type`.
		if (!"".equals(KeyTown)) {
			search_edit.setText(KeyTown);
			suggestionutil.getSuggestionInfoByKeyword(county, KeyTown, context,
					poiGetDetailResultListener);
		} else {
			querylocalData();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the search dialog if it is open, otherwise finishes. Every key returns
		// false, so none is marked as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((progressqueryData != null)
					&& (progressqueryData.dialogIsShowing())) {
				progressqueryData.dismiss();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Passing null removes both a pending delayRun and a pending timeout message, so neither
		// runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (sqlDB != null) {
			sqlDB.close();
		}
		super.onDestroy();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_TIMEOUT:
				// A search that answers in time has already dismissed the dialog, so this timeout
				// then does nothing.
				if (progressqueryData.dialogIsShowing()) {
					Toast.makeText(context, "超时，请重新输入关键字", Toast.LENGTH_SHORT)
							.show();
					progressqueryData.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			progressqueryData.build();
			// Drops any earlier timeout before scheduling a new one, so only the latest search can
			// time out.
			handler.removeMessages(SEARCH_TIMEOUT);
			Message msg = handler.obtainMessage();
			msg.what = SEARCH_TIMEOUT;
			handler.sendMessageDelayed(msg, 15000);
			if (!"".equals(KeyTown)) {
				suggestionutil.getSuggestionInfoByKeyword(county, KeyTown,
						context, poiGetDetailResultListener);
			} else {
				querylocalData();
			}
		}
	};
	private PoiGetDetailResultListener poiGetDetailResultListener = new PoiGetDetailResultListener() {
		@Override
		public void onPoiGetDetailResultListener(List<PoiBean> poiList) {
			// Clears the old list, which the previous adapter also references, before switching to
			// the new result list and a new adapter.
			if (List != null) {
				List.clear();
			}
			if ((progressqueryData != null)
					&& (progressqueryData.dialogIsShowing())) {
				progressqueryData.dismiss();
			}
			List = poiList;
			addressAdapter = new AddressAdapter(List, context);
			listview.setAdapter(addressAdapter);
			addressAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes `List` directly, so the row order must match the list order.
		LatLng latLng = List.get(position).getPt();
		Intent data = new Intent();
		PoiBean bean = new PoiBean();
		bean = List.get(position);
		Bundle bundle = new Bundle();
		data.putExtras(bundle);
		// The caller reads the extras "streetname", "lat" and "lng".
		data.putExtra("streetname", List.get(position).getName());
		data.putExtra("lat", latLng.latitude);
		data.putExtra("lng", latLng.longitude);
		setResult(CHOOSE_OK, data);
		this.finish();
	}

	// 查询起终点
	public void querylocalData() {
		// Both branches read the same columns from different tables, filter on the type column
		// equal to `type` as text, and order by searchtime descending, so the newest entries come
		// first. Column order address, lat, lng matches indexes 0, 1 and 2 below.
		switch (type) {
		case 1:
			if (List != null) {
				List.clear();
			}
			Cursor cursor = sqlDB.query("beginaddress_history", new String[] {
					"address", "lat", "lng" }, "type=?",
					new String[] { type + "" }, null, null,
					"searchtime desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PoiBean poiBean1 = new PoiBean();
					poiBean1.setName(cursor.getString(0));
					double la = cursor.getDouble(1);
					double ln = cursor.getDouble(2);
					LatLng laln = new LatLng(la, ln);
					poiBean1.setPt(laln);
					List.add(poiBean1);
				}
				cursor.close();
				if (List != null) {
					addressAdapter = new AddressAdapter(List, context);
					listview.setAdapter(addressAdapter);
					addressAdapter.notifyDataSetChanged();
				}
			}
			// History loads synchronously, so any dialog built by delayRun is closed here.
			if ((progressqueryData != null)
					&& (progressqueryData.dialogIsShowing())) {
				progressqueryData.dismiss();
			}
			break;
		case 2:
			if (List != null) {
				List.clear();
			}
			Cursor cursor1 = sqlDB.query("endaddress_history", new String[] {
					"address", "lat", "lng" }, "type=?",
					new String[] { type + "" }, null, null, "searchtime desc");
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					PoiBean poiBean2 = new PoiBean();
					poiBean2.setName(cursor1.getString(0));
					double la = cursor1.getDouble(1);
					double ln = cursor1.getDouble(2);
					LatLng laln = new LatLng(la, ln);
					poiBean2.setPt(laln);
					List.add(poiBean2);
				}
				cursor1.close();
				if (List != null) {
					addressAdapter = new AddressAdapter(List, context);
					listview.setAdapter(addressAdapter);
					addressAdapter.notifyDataSetChanged();
				}
			}
			if ((progressqueryData != null)
					&& (progressqueryData.dialogIsShowing())) {
				progressqueryData.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps the given list reference itself, so clearing that list also empties this adapter.
	 */
	class AddressAdapter extends BaseAdapter {

		private List<PoiBean> list;
		private Context context;
		private LayoutInflater inflater;

		public AddressAdapter(List<PoiBean> list, Context cont) {
			this.list = list;
			this.context = cont;
			inflater = LayoutInflater.from(context);
		}

		public void DeviceAdapter() {
			inflater = LayoutInflater.from(context);
		}

		public void clearDeviceList() {
			if (list != null) {
				list.clear();
			}
			this.notifyDataSetChanged();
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.searchaddressitem, null);
			}
			// The row's place name goes into search_townname and its address into search_address.
			Holder holder = (Holder) convertView.getTag();
			if (holder == null) {
				holder = new Holder();
				holder.addressname = (TextView) convertView
						.findViewById(R.id.search_address);
				holder.countyname = (TextView) convertView
						.findViewById(R.id.search_townname);
			}

			// Blanks both fields before filling them, so a reused row view never shows stale text.
			holder.clear();
			holder.countyname.setText(list.get(position).getName());
			holder.addressname.setText(list.get(position).getAddress());
			return convertView;
		}

		class Holder {

			private TextView addressname;
			private TextView countyname;

			public void clear() {
				countyname.setText("");
				addressname.setText("");

			}
		}
	}
}
