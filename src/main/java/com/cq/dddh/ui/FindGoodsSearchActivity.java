/*
 * Lets the user search by a keyword, either typed or picked from saved search history, and returns
 * that keyword to the calling activity before closing. onCreate opens a writable database through
 * DBHelper and wraps it in SearchHistoryDB. It then finds the views and wires the listeners. The
 * history list is loaded once, and that same list instance is shared by the adapter and by every
 * click and long-press listener, so row positions line up with list indexes. Deleting entries
 * changes that list and refreshes the adapter, and the database is closed in onDestroy.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.bean.KeyWordsBean;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.SearchHistoryDB;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.view.dialog.TipsDialog.Builder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FindGoodsSearchActivity extends Activity implements OnClickListener{
	private EditText searchText;
	private Button searchBtn;
	private ImageView searchXX, searchIcon;
	private Context context;
	private ListView historylist;

	/**
	 * Opened in onCreate and used by searchHistoryDB for the whole life of the activity; it is
	 * closed in onDestroy, so no history call may run after that.
	 */
	private SQLiteDatabase sqlDB;
	private DBHelper dbh;
	private SearchHistoryDB searchHistoryDB;
	private ListViewAdapter listViewAdapter;
	private TextView tv_delete_searchhistory;
	private LinearLayout ll_clear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_find_goods_search);
		context = this;
		//初始化数据库的操作类  
		dbh = new DBHelper(this);
		sqlDB = dbh.getWritableDatabase();
		searchHistoryDB = new SearchHistoryDB(sqlDB);
		// initView must run before initData, because initData uses every view field that initView
		// assigns.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover the case where onCreate did not reach these assignments before the
		// activity was destroyed.
		if (sqlDB != null) {
			sqlDB.close();
		}
		if (dbh != null) {
			dbh.close();
		}
	}

	private void initView(){
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchXX = (ImageView) findViewById(R.id.search_xx);
		searchIcon = (ImageView)findViewById(R.id.search_icon);
		searchText = (EditText)findViewById(R.id.search_text);
		historylist = (ListView)findViewById(R.id.historylist);
		tv_delete_searchhistory = (TextView) findViewById(R.id.tv_delete_searchhistory);
		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
	}

	private void initData(){
		//EditText editText监听事件
		searchText.addTextChangedListener(new TextWatcher() {
			@Override  
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override  
			public void afterTextChanged(Editable s) {
				// Empty text shows the search icon and hides the clear icon and the search button;
				// any text reverses this. Tapping the clear icon sets the text to "", which runs
				// this callback again and hides them.
				if(s.length() == 0){
					searchIcon.setVisibility(View.VISIBLE);
					searchXX.setVisibility(View.GONE);
					searchBtn.setVisibility(View.GONE);
				}else{
					searchIcon.setVisibility(View.GONE);
					searchXX.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
				}
			}
		});    
		setClickEvent(searchXX);
		// The touch listener only changes colours and returns false, so the click listener set on
		// the next line still receives the tap.
		setTouchEvent(searchBtn);
		searchBtn.setOnClickListener(this);

		//查询数据库中是否有历史记录
		final List<KeyWordsBean> list = searchHistoryDB.queryKeyWords(2);

		if(list.size() == 0){
			historylist.setVisibility(View.GONE);
			ll_clear.setVisibility(View.GONE);
		}
		tv_delete_searchhistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("清空历史记录")
				.setMessage("确定删除所有历史记录")
				.setOnPositiveButtonClickListener("确定",
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						//删除数据库历史记录
						searchHistoryDB.deleteKeyWords(2);
						//隐藏 lg和清空历史按钮
						historylist.setVisibility(View.GONE);
						ll_clear.setVisibility(View.GONE);
						builder.dismiss();
					}
				})
				.setDefaultNegativeButtonClickListener(true)
				.setCancelable(false)
				.build().showDialog();
			}
		});
		listViewAdapter = new ListViewAdapter(context ,list);
		historylist.setAdapter(listViewAdapter);

		//列表单击事件
		historylist.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long arg3)
			{
				// The position indexes the shared list, which is the same list getView reads, so
				// the tapped row and the keyword always match.
				String keywords = list.get(position).getKeywords();
				totSearchCompany(keywords);
			}});

		//列表长按事件
		historylist.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long arg3)
			{
				final Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除历史记录")
				.setMessage("确定删除当前历史记录")
				.setOnPositiveButtonClickListener("确定",
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured when the row is long-pressed and read only when
						// the user confirms, using the shared list at that moment.
						KeyWordsBean k = list.get(position);
						searchHistoryDB.deleteKeyWords(k.getKeywords(), 2);
						list.remove(k);
						// notifyDataSetChanged makes getCount read the smaller list size; when the
						// last entry is removed, the list and the clear row are hidden.
						listViewAdapter.notifyDataSetChanged();
						if(list.size() == 0){
							historylist.setVisibility(View.GONE);
							ll_clear.setVisibility(View.GONE);
						}
						builder.dismiss();
					}
				})
				.setDefaultNegativeButtonClickListener(true)
				.setCancelable(false)
				.build()
				.showDialog();
				// Returning true consumes the long press, so the item click listener does not also
				// fire and close the activity.
				return true;
			}});
	}

	/**
	 *x图标的点击事件
	 */
	public void setClickEvent(View v) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only search_xx is handled, so attaching this listener to any other view has no
				// effect.
				switch (v.getId()) {
				case R.id.search_xx:
					searchText.setText("");
					break;
				}
			}
		});
	}

	/**
	 *Query图标的触摸事件
	 */
	public void setTouchEvent(View v) {
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed colours are set on ACTION_DOWN and the normal colours are restored
				// on both ACTION_UP and ACTION_CANCEL, so a drag off the button does not leave it
				// highlighted.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch (v.getId()) {
					case R.id.search_btn:
						searchBtn.setBackgroundColor(Color.parseColor("#009FE9"));
						searchBtn.setTextColor(Color.WHITE);
						break;
					}
					break;
				case MotionEvent.ACTION_UP:
					switch (v.getId()) {
					case R.id.search_btn:
						searchBtn.setBackgroundResource(R.drawable.button_white_background);
						searchBtn.setTextColor(Color.parseColor("#ff009FE9"));
						break;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					switch (v.getId()) {
					case R.id.search_btn:
						searchBtn.setBackgroundResource(R.drawable.button_white_background);
						searchBtn.setTextColor(Color.parseColor("#ff009FE9"));
						break;
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.search_btn:
			String keyWords = searchText.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces, for example "   ", becomes
			// "" and shows the toast instead of searching.
			if("".equals(keyWords)) {
				Toast.makeText(context, "请输入有效的关键字", Toast.LENGTH_SHORT).show();
			}else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				KeyWordsBean keyWordsBean = new KeyWordsBean(keyWords, sdf.format(new Date()), 2);
				// The keyword is saved with the current time, formatted to the second, before
				// returning, so it appears the next time this screen loads its history.
				searchHistoryDB.addKeyWords(keyWordsBean);
				totSearchCompany(keyWords);
			}
			break;
		}
	}
	/**
	 * Both the search button and a history tap end here: the caller gets result code 10000 with
	 * the keyword under the "keywords" extra.
	 */
	private void totSearchCompany(String keyWords){
		Intent data = new Intent();
		data.putExtra("keywords", keyWords);  
		setResult(10000, data);  
		finish();
	}

	/**
	 * Reads straight from the list passed in, which is the shared history list, so changes made by
	 * the listeners show up after notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter{
		private List<KeyWordsBean> list;
		private Context myContext;
		public ListViewAdapter(Context C, List<KeyWordsBean> l) {
			myContext = C;
			list = l;
		}

		@Override
		public int getCount() {
			return list.size();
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
			TextView tv = new TextView(myContext);
			tv.setText(list.get(position).getKeywords());
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float density = dm.density;
			// The left padding is 30 raw pixels, while the vertical padding is 12 scaled by screen
			// density; for example, a density of 2.0 gives 24 pixels.
			tv.setPadding(30, (int)(12.0f*density), 0, (int)(12.0f*density));
			return tv;
		}
	}
}
