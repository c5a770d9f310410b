/*
 * Lets the user pick a region from the rows of the SQLite "regions" table and returns the chosen
 * name to the caller. A background thread reads the names into list, sorts that list with
 * RegionsPinyinComprator, and then signals the handler. The handler, on the UI thread, attaches
 * the list adapter and the autocomplete suggestions. The side bar and the search box only move the
 * list's selection. Tapping a row sets the result code COUNTY_AND_TOWN_CHOOSE_OK with the name
 * under the extra "region" and closes the screen.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.entity.RegionModel;
import com.cq.dddh.entity.RegionsPinyinComprator;
import com.cq.dddh.uiadapter.RegionListAdapter;
import com.cq.dddh.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 区县选择
 */
public class ChooseCountyAndTown extends BaseActivity implements
		View.OnClickListener {
	private AutoCompleteTextView autoCompleteTextView;
	private TextView title;
	private Button searchButton;
	private RegionListAdapter adapter;
	private SideBar sideBar;
	private TextView hintTextView;
	private ListView regionList;
	/**
	 * Filled by the worker thread and read by the UI. The QUERY_REGIONS_OK message marks the point
	 * where it is complete and sorted, and its order matches the adapter's positions.
	 */
	private List<RegionModel> list = new ArrayList<RegionModel>();
	/**
	 * Result codes passed to setResult, so the calling activity can tell a pick from a quit.
	 */
	public static final int COUNTY_AND_TOWN_CHOOSE_OK = 824;
	public static final int COUNTY_AND_TOWN_CHOOSE_QUIT = 823;

	/**
	 * Suggestion names kept in database order, not in pinyin order.
	 */
	List<String> searchList = new ArrayList<String>();
	private String TAG = "ChooseCountyAndTown";
	private SQLiteDatabase sqliteDateBases;
	private DBHelper dbHelper;
	private static final int QUERY_REGIONS_OK = 825;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_county_and_town);
		initView();

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		sideBar = (SideBar) findViewById(R.id.side_bar);
		hintTextView = (TextView) findViewById(R.id.hint_textview);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_text);
		regionList = (ListView) findViewById(R.id.region_list);
		searchButton = (Button) findViewById(R.id.search_button);

		// Starts the load right away, so the adapter stays null until the handler runs; that is
		// why the side-bar callback checks it.
		queryInSql();

		searchButton.setOnClickListener(this);// 搜索按钮

		sideBar.setTextDialog(hintTextView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChange(String str) {
				if (adapter != null) {
					// Uses the first character of the touched letter; -1 means no region falls
					// under it, and the selection is left unchanged.
					int position = adapter.getPositionForSection(str.charAt(0));
					if (position != -1) {
						regionList.setSelection(position);
					}
				}
			}
		});

		autoCompleteTextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action runs the search. Returning false lets
						// the default editor handling continue.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) autoCompleteTextView
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Runs the same path as pressing the search button.
							onClick(searchButton);
						}
						return false;
					}
				});

		regionList.setOnItemClickListener(regionListItemClick);
	}

	// 查询数据库
	private void queryInSql() {

		dbHelper = new DBHelper(this);
		sqliteDateBases = dbHelper.getWritableDatabase();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 查询regions表中所有的数据
				Cursor cursor = sqliteDateBases.query("regions", null, null,
						null, null, null, null);
				// When the table is empty, no message is sent, so no adapter is ever attached.
				if (cursor.moveToFirst()) {
					list.clear();
					do {
						RegionModel region = new RegionModel();
						region.setName(cursor.getString(cursor
								.getColumnIndex("regions_name")));
						list.add(region);
						searchList.add(region.getName());
					} while (cursor.moveToNext());
					// Sorted before the message is sent, so the handler never sees an unsorted
					// list.
					Collections.sort(list, new RegionsPinyinComprator());
					handler.sendEmptyMessage(QUERY_REGIONS_OK);
				}
				// Closed whether or not any rows were read.
				cursor.close();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			setResult(COUNTY_AND_TOWN_CHOOSE_QUIT);
			finish();
		case R.id.search_button:
			regionListToSelected();
			break;
		default:
			break;
		}
	}

	/**
	 * Looks for an exact, case-sensitive match on the trimmed text. The first match moves the list
	 * there, and with no match the selection stays where it is.
	 */
	private void regionListToSelected() {
		String str = autoCompleteTextView.getText().toString().trim();
		for (int i = 0; i < list.size(); i++) {
			if (str.equals(list.get(i).getName())) {
				regionList.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_REGIONS_OK:
				adapter = new RegionListAdapter(ChooseCountyAndTown.this, list);
				regionList.setAdapter(adapter);
				ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(
						ChooseCountyAndTown.this, R.layout.only_textview2,
						searchList);
				autoCompleteTextView.setAdapter(searchAdapter);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener regionListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The position indexes list directly, because the adapter was built from that same
			// sorted list.
			intent.putExtra("region", list.get(position).getName());
			setResult(COUNTY_AND_TOWN_CHOOSE_OK, intent);
			finish();
		}
	};
}
