/*
 * Lets the user type a keyword or pick one from saved search history, and hands that keyword back
 * to the calling activity as a result. initView opens a writable database through DBHelper, wraps
 * it in SearchHistoryDB and loads the history list once. That same list object backs
 * ListViewAdapter and is read and trimmed by the item click and long-click handlers, so removals
 * show up after notifyDataSetChanged. A typed search is stored in history first and then passed to
 * totSearchCompany, while a picked history item goes straight there. The database stays open for
 * the activity's life and is closed in onDestroy.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 搜索公司
 */
public class MainLogisticsSearchActivity extends Activity implements OnClickListener {
	private Button searchBtn;
	private ImageView searchXX;
	private ImageView searchIcon;
	private EditText searchText;
	private Context context;
	private ListView historylist;
	private LinearLayout ll_clear;
	private TextView tv_delete_searchhistory;
	
	private DBHelper dbh;
	/**
	 * Opened in initView and closed in onDestroy; searchHistoryDB reads and writes through this
	 * handle, so it can only be used between those two points.
	 */
	private SQLiteDatabase sqlDB;//搜索历史管理
	private SearchHistoryDB searchHistoryDB;
	
	private ListViewAdapter listViewAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_logistics_search);
		initView();
		initData();
	}

	public void initView() {
		context=this;
		dbh=new DBHelper(this);
		sqlDB=dbh.getWritableDatabase();
		searchHistoryDB=new SearchHistoryDB(sqlDB);
		
		// History is read once here with the value 1, the same value passed to deleteKeyWords and
		// KeyWordsBean elsewhere in this class; later inserts in onClick don't refresh this list,
		// but the activity finishes right after each insert.
		final List<KeyWordsBean> list=searchHistoryDB.queryKeyWords(1);
		
		historylist=(ListView)findViewById(R.id.historylist);
		tv_delete_searchhistory=(TextView)findViewById(R.id.tv_delete_searchhistory);
		ll_clear=(LinearLayout)findViewById(R.id.ll_clear);
		// With no history, both the list and the clear-all row are hidden from the start; nothing
		// here shows them again, since adding history always ends the activity.
		if(list.size()==0){
			historylist.setVisibility(View.GONE);
			ll_clear.setVisibility(View.GONE);
		}
		tv_delete_searchhistory.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				final TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("清空历史记录")
				   .setMessage("确定删除所有历史记录")
				   .setOnPositiveButtonClickListener("确定", new View.OnClickListener() {
					   @Override
					   public void onClick(final View v) {
						   // Deletes every history row for this value but leaves the in-memory
						   // list and adapter as they are; hiding the list and the clear row keeps
						   // those items out of view.
						   searchHistoryDB.deleteKeyWords(1);
						   historylist.setVisibility(View.GONE);
						   ll_clear.setVisibility(View.GONE);
						   builder.dismiss();
					   }
				   })
				   .setDefaultNegativeButtonClickListener(true)
				   .setCancelable(false)
				   .build()
				   .showDialog();
			}
			
		});
		listViewAdapter=new ListViewAdapter(context,list);
		historylist.setAdapter(listViewAdapter);
		historylist.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// Reads the shared list, so the position matches what the adapter shows; a picked
				// history keyword is returned without being stored again.
				String keywords=list.get(position).getKeywords();
				totSearchCompany(keywords);
			}
			
		});
		
		historylist.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,View view, final int position, long arg3) {
				final TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除历史记录")
				   .setMessage("确定删除当前历史记录")
				   .setOnPositiveButtonClickListener("确定", new View.OnClickListener() {
					   @Override
					   public void onClick(final View v) {
						   KeyWordsBean k=list.get(position);
						   // Removes the row from the database by its keyword text, then removes
						   // the same object from the shared list so the adapter count drops by
						   // one; when that was the last row, the list and clear row are hidden as
						   // on first load.
						   searchHistoryDB.deleteKeyWords(k.getKeywords(),1);
						   list.remove(k);
						   listViewAdapter.notifyDataSetChanged();
						   if(list.size()==0){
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
				// Returning true consumes the long press, so the item click handler does not also
				// fire and finish the activity.
				return true;
			}});
		searchBtn=(Button)findViewById(R.id.search_btn);
		searchXX=(ImageView) findViewById(R.id.search_xx);
		searchIcon=(ImageView) findViewById(R.id.search_icon);
		searchText=(EditText) findViewById(R.id.search_text);
		searchText.addTextChangedListener(new TextWatcher() {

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
				// Empty text shows the search icon and hides the clear and search buttons; any
				// character, even a space, shows them, and whitespace-only text is then rejected
				// in onClick after trimming.
				if (s.length() == 0) {
					searchIcon.setVisibility(View.VISIBLE);
					searchXX.setVisibility(View.GONE);
					searchBtn.setVisibility(View.GONE);
				} else {
					searchIcon.setVisibility(View.GONE);
					searchXX.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
					
				}
			}
			
		});
		setClickEvent(searchXX);
		// The touch listener only recolors the button and returns false, so the click listener set
		// next still receives the tap.
		setTouchEvent(searchBtn);
		searchBtn.setOnClickListener(this);
	}

	public void initData() {
	}

	/**
	 * 点击事件
	 */
	public void setClickEvent(View v) {
		v.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.search_xx:
					// Clearing the text triggers afterTextChanged with length 0, which brings back
					// the icon and hides both buttons.
					searchText.setText("");
					break;
					}
			}
			
		});
	}
	/**
	 * 触屏事件
	 */
	public void setTouchEvent(View v) {
		v.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					switch(v.getId()){
					case R.id.search_btn:
						// Pressed look is a solid blue background with white text; ACTION_UP and
						// ACTION_CANCEL both restore the white background and blue text, so
						// dragging off the button does not leave it in the pressed state.
						searchBtn.setBackgroundColor(Color.parseColor("#009FE9"));
						searchBtn.setTextColor(Color.WHITE);
						break;
					}
					break;
				case MotionEvent.ACTION_UP:
					switch(v.getId()){
					case R.id.search_btn:
						searchBtn.setBackgroundResource(R.drawable.button_white_background);
						searchBtn.setTextColor(Color.parseColor("#ff009FE9"));
						break;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					switch(v.getId()){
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
	};
	@Override
	protected void onDestroy() {
		// sqlDB is null here only if initView never ran.
		if(sqlDB!=null){
			sqlDB.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
        case R.id.search_btn:
        	String keyWords=searchText.getText().toString().trim();
        	// Trimming first means input such as three spaces becomes an empty string and gets the
        	// toast instead of being saved.
        	if("".equals(keyWords)){
        		Toast.makeText(context, "请输入有效的关键字", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	// Stores the keyword with the current time as a year-month-day hour:minute:second
        	// string, before leaving the screen.
        	KeyWordsBean keyWordsBean=new KeyWordsBean(keyWords,sdf.format(new Date()),1);
        	searchHistoryDB.addKeyWords(keyWordsBean);
        	totSearchCompany(keyWords);
			break;
		}
	}
	
	/**
	 * 确定搜索
	 * @param keyWords 关键字
	 */
	private void totSearchCompany(String keyWords){
		// Both the search button and a history tap end here: the keyword goes back under the extra
		// key "keywords" with result code 10, and the screen closes.
		Intent data = new Intent();
		data.putExtra("keywords", keyWords);
		setResult(10, data);
		finish();
	}
	
	/**
	 * 最近查询列表
	 *
	 */
	class ListViewAdapter extends BaseAdapter{
		private Context myContext;
		/**
		 * The same list instance the activity's click handlers read and shrink, so getCount
		 * follows removals once notifyDataSetChanged is called.
		 */
		private List<KeyWordsBean> list;
		public ListViewAdapter(Context context,List<KeyWordsBean> list){
			this.myContext=context;
			this.list=list;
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
			TextView tv=new TextView(myContext);  
	        tv.setText(list.get(position).getKeywords()); 
	        // Vertical padding is 12 dp turned into pixels by screen density, e.g. density 2.0
	        // gives 24 px top and bottom; the left padding of 30 is in raw pixels. The density
	        // comes from the activity's context field, not myContext.
	        float dip=context.getResources().getDisplayMetrics().density;
			tv.setPadding(30,(int)(12*dip), 0, (int)(12*dip));
	        return tv;
		}
		
	}
	
}
