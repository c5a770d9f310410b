/*
 * Lists logistics companies fetched from a server in one of two modes, with pull-to-refresh and
 * load-more paging. Local mode (queryCompanyPage) queries by the saved province and city plus an
 * optional keyword from the search screen. Line mode (queryCompanyByLine) queries by a
 * province/city/county area picked in a dialog whose choices come from the local base_address
 * table. Worker threads fill the shared companyList through addToList and post QUERY_SUCCESS or
 * QUERY_FAIL to the main-thread handler, whose stopListAnimation hands the adapter a fresh copy.
 * In the picker, loadProvince, loadCity and loadCounty post stages 5, 6 and 7; only countyListener
 * copies the tentative temp_ beans into the committed line beans.
 */
package com.cq.dddh.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CompanyLineBean;
import com.cq.dddh.bean.CompanyPointBean;
import com.cq.dddh.bean.CountyBean;
import com.cq.dddh.bean.LogisticsCompanyBean;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.uiadapter.LineProGridViewAdapter;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.GetDelegate;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.util.TopScreenUtil_PCC;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.widget.HFListView;
import com.cq.dddh.widget.HFListView.HFListViewListener;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainLogisticsLineActivity extends BaseActivity implements OnClickListener{
	/**
	 * True while the list shows local or keyword results. queryCompanyByLine sets it false and a
	 * new search sets it back to true; refresh and load more use it to decide which query to
	 * repeat.
	 */
	private boolean firstQueryCompany = true;
	/**
	 * Opened in initData and closed in onDestroy; its sqlDB is shared by the picker loaders on
	 * worker threads and by RecentContactDB in the call handler.
	 */
	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private TextView title;
	private TextView search_no_result_textview;
	private static ListViewAdapter lva;
	/**
	 * Rows gathered so far. Worker threads clear it and append to it, and stopListAnimation reads
	 * it on the main thread; the adapter only ever holds a copy.
	 */
	private List<LogisticsCompanyBean> companyList;
	private Context context;
	private ImageView iv_ss;
	private HFListView listview;
	/**
	 * Paging cursor for local mode: the companyid of the last row received, sent as the companyid
	 * parameter, with 0 meaning the first page. nextBeginIdForLine plays the same role for line
	 * mode.
	 */
	private static int nextBeginId;
	private static int nextBeginIdForLine;
	/**
	 * True means the next result replaces the list (first load, refresh, new search or new area);
	 * false means the page is appended (load more).
	 */
	private boolean isRefresh = true;
	/**
	 * Last non-empty keyword from the search screen, reused when local mode is refreshed or paged.
	 */
	private static String search_keywords ;
	
	private LinearLayout ll_line;
	private LinearLayout ll_city;
	private LinearLayout ll_area;
	private static TopScreenUtil_PCC topScreenUtil_pcc;
	/**
	 * One dialog serves the province, city and county tabs; each tab only swaps its background and
	 * the grid contents.
	 */
	public static Dialog dialog_line;
	private UserBean user;
	
	/**
	 * Committed line area read by queryCompanyByLine and setCurrentText, replaced together only in
	 * countyListener. A county id of -2 marks the synthesized whole-city entry, a city id of -1
	 * and a province id of 0 are tested in setCurrentText and loadCounty.
	 */
	private CountyBean lineProvinceBean;
	private CountyBean lineCityBean;
	private CountyBean lineCountyBean;
	
	/**
	 * Lists behind the picker grid at each stage; the position passed to the grid's item listeners
	 * indexes them directly.
	 */
	private List<CountyBean> province_list;
    private List<CountyBean> city_list;
    private List<CountyBean> county_list;
    private CountyBean provinceBean;
	private CountyBean cityBean;
	private CountyBean countyBean;
	  /**
	   * Tentative picks inside the dialog: provinceListener sets temp_provinceBean, cityListener
	   * sets temp_cityBean, and the city and area tabs seed them from the committed beans.
	   */
	  private CountyBean temp_provinceBean;
	    private CountyBean temp_cityBean;
	    
	/**
	 * Most recent progress dialog; each ShowproDialog call replaces it, and both the handler's
	 * finally block and stopListAnimation dismiss it.
	 */
	private CustomProgressDialog.Builder progressBuilder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, so it comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_logistics_line);
		// These counters and the keyword are static, so they outlive an earlier instance;
		// resetting them makes each new screen start at the first page with no keyword.
		nextBeginId = 0;
		nextBeginIdForLine = 0;
		search_keywords="";
		// initView must come first, because initData wires listeners on ll_line and the other
		// views, and its opening queryCompanyPage call uses search_no_result_textview.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dbh!=null)
			dbh.close();
	}

	private static String cachePath = "";
	private File cachePathDir;
	
	public void initView(){
		context = this;
		// Logo cache directory under external storage; mkdirs creates any missing parent folders
		// along the path.
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		cachePath = sdPath + "/com.cq.dddh" + "/logo_cache/";
		cachePathDir = new File(cachePath);
		if (!cachePathDir.exists()) {
			cachePathDir.mkdirs();
		}
		
		provinceBean = new CountyBean();
		cityBean = new CountyBean();
		countyBean = new CountyBean();
		lineProvinceBean = new CountyBean();
		lineCityBean = new CountyBean();
		lineCountyBean = new CountyBean();
		provinceBean.setCountyId(PreferenceAdapter.loadLocalProvinceId(context));
		provinceBean.setCountyName(PreferenceAdapter.loadLocalProvinceName(context));
		cityBean.setCountyId(PreferenceAdapter.loadLocalCityId(context));
		cityBean.setCountyName(PreferenceAdapter.loadLocalCityName(context));
		// -2 is the same marker used for the whole-city county entry built in handler case 7.
		countyBean.setCountyId(-2);
		title = (TextView)findViewById(R.id.title_text);
		ll_line = (LinearLayout) findViewById(R.id.main_logistics_line_ll);
		ll_line.setOnClickListener(this);
		ll_city = (LinearLayout) findViewById(R.id.main_logistics_city_ll);
		ll_city.setOnClickListener(this);
		ll_area = (LinearLayout) findViewById(R.id.main_logistics_area_ll);
		ll_area.setOnClickListener(this);
		listview = (HFListView) findViewById(R.id.main_logistics_listview);
		// Refresh resets both cursors and sets isRefresh so the list is replaced; loadMore keeps
		// the cursor so the server continues after the last companyid received. Either way the
		// mode follows firstQueryCompany.
		listview.setHFListViewListener(new HFListViewListener() {
			
			@Override
			public void onRefresh() {
				nextBeginId = 0;
				nextBeginIdForLine = 0;
				isRefresh = true;
				if(firstQueryCompany){
					queryCompanyPage(search_keywords);
				}else{
					queryCompanyByLine();
				}
			}
			
			@Override
			public void loadMore() {
				isRefresh = false;
				if(firstQueryCompany){
					queryCompanyPage(search_keywords);
				}else{
					queryCompanyByLine();
				}
			}
		});
		search_no_result_textview = (TextView) findViewById(R.id.search_no_result);
		companyList = new ArrayList<LogisticsCompanyBean>();
		// The adapter gets its own copy, so worker threads changing companyList do not alter what
		// the list shows until stopListAnimation swaps in a new copy on the main thread.
		lva = new ListViewAdapter(context, new ArrayList<LogisticsCompanyBean>(companyList));
		listview.setAdapter(lva);
		iv_ss = (ImageView)findViewById(R.id.ss_icon);
	}
	
	public void initData(){
		dbh = new DBHelper(this);
		sqlDB = dbh.getWritableDatabase();
		Main04DB db04 = new Main04DB(sqlDB);
		// Looked up by the saved login phone; when this is null, the call button and row clicks
		// show the not-approved toast instead of acting.
		user = db04.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(context));
		topScreenUtil_pcc = new TopScreenUtil_PCC(context, null, null);
		dialog_line = topScreenUtil_pcc.getScreen();
		topScreenUtil_pcc.getTv_cancel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_line.dismiss();
			}
		});
		 // Runs whenever the picker closes: each tab whose text still holds its placeholder word
		 // (省份, 城市 or 区县) goes back to grey with the default icon. Tabs already filled with names
		 // by queryCompanyByLine keep their highlighted look.
		 dialog_line.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				TextView line_tv = (TextView)ll_line.findViewById(R.id.line_text);
				ImageView line_img = (ImageView)ll_line.findViewById(R.id.line_icon);
				TextView city_tv = (TextView)ll_city.findViewById(R.id.city_text);
				ImageView city_img = (ImageView)ll_city.findViewById(R.id.city_icon);
				TextView area_tv = (TextView)ll_area.findViewById(R.id.area_text);
				ImageView area_img = (ImageView)ll_area.findViewById(R.id.area_icon);
				//判断是哪个PopUpwindow消失
				if(line_tv.getText().toString().indexOf("省份")>=0){
					line_tv.setTextColor(Color.parseColor("#999999"));
					line_img.setImageResource(R.drawable.wlzx_xl_mr);
				}
				if(city_tv.getText().toString().indexOf("城市")>=0){
					city_tv.setTextColor(Color.parseColor("#999999"));
					city_img.setImageResource(R.drawable.wlzx_xl_mr);
				}
				if(area_tv.getText().toString().indexOf("区县")>=0){
					area_tv.setTextColor(Color.parseColor("#999999"));
					area_img.setImageResource(R.drawable.wlzx_xl_mr);
				}
			}
		});
		title.setText("物流公司");
		iv_ss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MainLogisticsSearchActivity.class);
				// Request code 10 is passed, but onActivityResult switches on the result code, so
				// the search screen must reply with result code 10.
				startActivityForResult(i, 10);
			}
		});
	
		// First load is local mode with no keyword; isRefresh starts true, so the list is
		// replaced.
		queryCompanyPage("");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.main_logistics_search_ll:
			// 搜索物流公司
			Intent intent = new Intent(context, MainLogisticsSearchActivity.class);
			startActivityForResult(intent, 10);
			break;
		// Province tab: highlights the tab, shows the dialog with a spinner and fills the grid
		// through loadProvince, which queries on this thread and then posts stage 5.
		case R.id.main_logistics_line_ll:// 线路
			((ImageView)ll_line.findViewById(R.id.line_icon)).setImageResource(R.drawable.wlzx_xl_dj);
			((TextView)ll_line.findViewById(R.id.line_text)).setTextColor(Color.parseColor("#009FE9"));
            topScreenUtil_pcc.getDialogview().setBackgroundResource(R.drawable.province_bg);
            dialog_line.show();
            topScreenUtil_pcc.getCurrent_city_title().setText("当前选择：");
            topScreenUtil_pcc.getPop_progressbar().setVisibility(View.VISIBLE);
            topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.GONE);
            loadProvince();
			break;
		case R.id.main_logistics_city_ll:// 城市
			((ImageView)ll_city.findViewById(R.id.city_icon)).setImageResource(R.drawable.wlzx_xl_dj);
			((TextView)ll_city.findViewById(R.id.city_text)).setTextColor(Color.parseColor("#009FE9"));
			topScreenUtil_pcc.getDialogview().setBackgroundResource(R.drawable.city_bg);
			dialog_line.show();
			// City tab: starts from the committed province; loadCity(2) also reads
			// lineProvinceBean directly.
			temp_provinceBean = lineProvinceBean;
			loadCity(2);
			break;
		case R.id.main_logistics_area_ll:// 选择区县
			((ImageView)ll_area.findViewById(R.id.area_icon)).setImageResource(R.drawable.wlzx_xl_dj);
			((TextView)ll_area.findViewById(R.id.area_text)).setTextColor(Color.parseColor("#009FE9"));
			topScreenUtil_pcc.getDialogview().setBackgroundResource(R.drawable.county_bg);
			dialog_line.show();
			// Area tab: loadCounty(2) lists children of the committed city, or of the committed
			// province when its id is 0.
			temp_cityBean = lineCityBean;
			loadCounty(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts the committed names on the three tabs, hides their arrows, switches the screen to line
	 * mode and starts a worker thread for the current page.
	 */
	public void queryCompanyByLine(){
		((TextView)ll_line.findViewById(R.id.line_text)).setText(lineProvinceBean.getCountyName());
		((TextView)ll_city.findViewById(R.id.city_text)).setText(lineCityBean.getCountyName());
		// For the whole-city entry the label comes from the county bean's own name, which case 7
		// already built as the whole-area label. For example, "全区" has no 市 but contains 区, so it
		// shows "全区" again; only the last branch looks at the city name.
		if(lineCountyBean==null||lineCountyBean.getCountyId()==-2){
			String allName = "全部";
			if(lineCountyBean.getCountyName().contains("市")){
				allName = "全市";
			}else if(lineCountyBean.getCountyName().contains("区")){
				allName = "全区";
			}else if(lineCountyBean.getCountyName().contains("县")){
				allName = "全县";
			}else if(lineCityBean.getCountyName().contains("盟")){
				allName = "全盟";
			}
			((TextView)ll_area.findViewById(R.id.area_text)).setText(allName);
		}else{
			((TextView)ll_area.findViewById(R.id.area_text)).setText(lineCountyBean.getCountyName());
		}
		((TextView)ll_line.findViewById(R.id.line_text)).setTextColor(Color.parseColor("#009FE9"));
    	((TextView)ll_city.findViewById(R.id.city_text)).setTextColor(Color.parseColor("#009FE9"));
    	((TextView)ll_area.findViewById(R.id.area_text)).setTextColor(Color.parseColor("#009FE9"));
		((ImageView)ll_line.findViewById(R.id.line_icon)).setVisibility(View.GONE);
    	((ImageView)ll_city.findViewById(R.id.city_icon)).setVisibility(View.GONE);
    	((ImageView)ll_area.findViewById(R.id.area_icon)).setVisibility(View.GONE);
		// From now on refresh and load more repeat this line query until a new keyword search
		// switches back.
		firstQueryCompany = false;
		// On a refresh both the shared list and the adapter's copy are cleared, so old rows are
		// gone while the new page loads.
		if(isRefresh){
			companyList.clear();
			lva.getCompanlyList().clear();
			lva.notifyDataSetChanged();
		}
		search_no_result_textview.setVisibility(View.GONE);
		// The list stays hidden until stopListAnimation shows it again, or shows the no-result
		// text when nothing came back.
		listview.setVisibility(View.GONE);
		ShowproDialog("正在查询......");
		if(listview!=null)
			listview.setVisibility(View.GONE);
		Log.d("!!!!!!!", "queryCompanyByLine");
		// Network work runs off the main thread, since Android forbids it there; results go back
		// only through handler messages.
		Thread t = new Thread(){
			public void run(){
				try{
					if(isRefresh)
						companyList.clear();
					OkHttpClientManager http = OkHttpClientManager.getInstance();
					GetDelegate get = http.getGetDelegate();
					String url = SystemConstant.URL.QUERY_COMPANY_BY_LINE;
					url += ("?phone="+PreferenceAdapter.loadLoginAccount(context));
					// Id -2 means the whole city, so the city id is sent as linecounty; otherwise
					// the chosen county id is sent.
					if(lineCountyBean.getCountyId()==-2){
						url += ("&linecounty="+lineCityBean.getCountyId());
					}else{
						url += ("&linecounty="+lineCountyBean.getCountyId());
					}
					// Paging cursor for line mode, 0 on the first page.
					url += "&companyid="+nextBeginIdForLine;
					url += ("&city="+PreferenceAdapter.loadLocalCityId(context));
					String resultString = get.getAsString(url);
					Log.e("物流公司", resultString);
					JSONObject jo = new JSONObject(resultString);
					// result_code 0 is success. Rows are parsed only when result_rows is above 0,
					// but success is posted either way, so an empty answer shows the no-result
					// text; a nonzero code or any exception (network, JSON) posts QUERY_FAIL.
					if(jo.getInt("result_code") == 0){// 查询成功
						if(jo.getInt("result_rows") > 0){
							String jsonstring = jo.optString("result_msg");
							addToList(jsonstring,2);
						}
						handler.sendEmptyMessage(QUERY_SUCCESS);
					}else{
						handler.sendEmptyMessage(QUERY_FAIL);//查询失败
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(QUERY_FAIL);//查询失败
				}
			};
		};
		t.start();
	}

	
	/**
	 * Codes for the company queries; the picker stages use 5, 6 and 7, and also 3.
	 */
	private final int QUERY_SUCCESS = 100;
	private final int QUERY_FAIL = 101;
	/**
	 * Created while the activity is built on the main thread, so the no-argument Handler binds to
	 * the main looper and handleMessage may touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try{
			switch (msg.what) {
			// Both outcomes end the loading state through stopListAnimation; failure also shows a
			// toast.
			case QUERY_SUCCESS://查询成功
				stopListAnimation();
				break;
			case QUERY_FAIL:
				Toast.makeText(context, "查询物流公司失败", Toast.LENGTH_SHORT).show();
				stopListAnimation();
				break;
			// Stage 5: provinces from loadProvince, shown in a stage-1 grid adapter that is given
			// both committed and tentative beans, with provinceListener attached.
			case 5:
            	// 得到省份信息
            	if(county_list== null){
					county_list= new ArrayList<CountyBean>();
				}else{
					county_list.clear();
				}
				// Unchecked cast of the list built in loadProvince.
				province_list = (List<CountyBean>) msg.obj;
				topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.VISIBLE);
				topScreenUtil_pcc.getPop_progressbar().setVisibility(View.GONE);
				topScreenUtil_pcc.getPoplist_gridview().setAdapter(new LineProGridViewAdapter(context, province_list,lineProvinceBean,temp_provinceBean,lineCityBean,temp_cityBean,lineCountyBean,1));
				topScreenUtil_pcc.getPoplist_gridview().setOnItemClickListener(provinceListener);
				setCurrentText();
				break;
            // Stage 6: cities from loadCity, shown in a stage-2 grid with cityListener attached.
            case 6: // 得到城市信息
            	if(county_list== null){
					county_list= new ArrayList<CountyBean>();
				}else{
					county_list.clear();
				}
            	city_list = (List<CountyBean>) msg.obj;
                List<CountyBean> temp_list= new ArrayList<CountyBean>();
                if(city_list.size()==1&&city_list.get(0).getCountyId()!=SystemConstant.CITY_PEK_ID&&city_list.get(0).getCountyId()!=SystemConstant.CITY_TAN_ID&&city_list.get(0).getCountyId()!=SystemConstant.CITY_SHA_ID&&city_list.get(0).getCountyId()==SystemConstant.CITY_CKG_ID){
	            }
                topScreenUtil_pcc.getPop_progressbar().setVisibility(View.GONE);
                topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.VISIBLE);
                topScreenUtil_pcc.getPoplist_gridview().setAdapter(new LineProGridViewAdapter(context, city_list,lineProvinceBean,temp_provinceBean,lineCityBean,temp_cityBean,lineCountyBean,2));
                topScreenUtil_pcc.getPoplist_gridview().setOnItemClickListener(cityListener);
                setCurrentText();
                break;
            // Stage 7: turns the AddressBean rows from loadCounty into county_list, putting a
            // synthesized entry with id -2 in front of the first real county. An empty result
            // therefore leaves the grid empty, with no whole-city entry either.
            case 7://得到区县信息
            	if(county_list== null){
					county_list= new ArrayList<CountyBean>();
				}else{
					county_list.clear();
				}
            	List<AddressBean> lineList = (List<AddressBean>) msg.obj;
				for (int i = 0; i < lineList.size(); i++) {
					AddressBean address = lineList.get(i);
					CountyBean cb = new CountyBean(address.getId(), address.getAddress(), address.getUpId());
					// The whole-area label follows the tentative city's name: a name containing 市
					// gives "全市", otherwise 区, 县 or 盟 give "全区", "全县" or "全盟", and anything else
					// gives "全部".
					if(i==0){
						String allName = "全部";
						if(temp_cityBean.getCountyName().contains("市")){
							allName = "全市";
						}else if(temp_cityBean.getCountyName().contains("区")){
							allName = "全区";
						}else if(temp_cityBean.getCountyName().contains("县")){
							allName = "全县";
						}else if(temp_cityBean.getCountyName().contains("盟")){
							allName = "全盟";
						}
						// Id -2 is the marker that queryCompanyByLine and setCurrentText treat as
						// the whole city.
						CountyBean bean = new CountyBean(-2, allName, -30, "");
						county_list.add(bean);
					}
					county_list.add(cb);
				}
				topScreenUtil_pcc.getPop_progressbar().setVisibility(View.GONE);
				topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.VISIBLE);
				topScreenUtil_pcc.getPoplist_gridview().setAdapter(new LineProGridViewAdapter(context, county_list,lineProvinceBean,temp_provinceBean,lineCityBean,temp_cityBean,lineCountyBean,3));
				topScreenUtil_pcc.getPoplist_gridview().setOnItemClickListener(countyListener);
				setCurrentText();
				break;
            // Stage 3 hides both the grid and the spinner and only refreshes the header text.
            case 3:
                topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.GONE);
                topScreenUtil_pcc.getPop_progressbar().setVisibility(View.GONE);
                setCurrentText();
                break;
			default:
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			}finally{
				// Runs after every message, picker stages included, so any open progress dialog is
				// closed.
				if(progressBuilder!=null&&progressBuilder.dialogIsShowing())
				progressBuilder.dismiss();
			}
		};
	};
	
	
	/**
	 * Local mode: the saved province and city and the local cursor are always sent, and the
	 * keyword is added only when non-empty, URL-encoded as UTF-8. It does not touch
	 * firstQueryCompany; onActivityResult sets that before calling it.
	 */
	public void queryCompanyPage(final String companyName){
		search_no_result_textview.setVisibility(View.GONE);
		ShowproDialog("正在查询...");
		Thread t = new Thread(){
			public void run(){
				try{
					// Cleared on the worker thread, before the response arrives.
					if(isRefresh)
						companyList.clear();
					OkHttpClientManager http = OkHttpClientManager.getInstance();
					GetDelegate get = http.getGetDelegate();
					String url = SystemConstant.URL.QUERY_COMPANY;
					url += "?phone="+PreferenceAdapter.loadLoginAccount(context);
					url += "&province="+PreferenceAdapter.loadLocalProvinceId(context);
					url += "&city="+PreferenceAdapter.loadLocalCityId(context);
					url += "&companyid="+nextBeginId;
					if(!"".equals(companyName)){
						url += "&company="+URLEncoder.encode(String.valueOf(companyName), "UTF-8");
					}
					String resultString = get.getAsString(url);
					Log.e("物流公司", resultString);
					JSONObject jo = new JSONObject(resultString);
					// Same outcome rules as the line query: success is posted even for zero rows,
					// and any failure posts QUERY_FAIL.
					if(jo.getInt("result_code") == 0){// 查询成功
						if(jo.getInt("result_rows") > 0){
							String jsonstring = jo.optString("result_msg");
							addToList(jsonstring,1);
						}
						handler.sendEmptyMessage(QUERY_SUCCESS);
					}else{
						handler.sendEmptyMessage(QUERY_FAIL);//查询失败
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(QUERY_FAIL);//查询失败
				}
			};
		};
		t.start();
	}
	/**
	 * Parses each JSON object into a LogisticsCompanyBean and appends it to companyList straight
	 * away, so rows parsed before an exception stay in the list. pointlist and linelist arrive as
	 * strings holding JSON arrays and are parsed a second time; if either field is missing,
	 * optString gives an empty string, new JSONArray throws, and the whole query is reported as
	 * failed.
	 */
	private void addToList(String jsonString,int type) throws Exception{
		JSONArray ja = new JSONArray(jsonString);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			LogisticsCompanyBean c = new LogisticsCompanyBean();
			c.setCompanyId(o.optInt("companyid"));
			c.setCompany(o.optString("company"));
			c.setPhone(o.optString("phone"));
			c.setName(o.optString("name"));
			c.setProvinceName(o.optString("province"));
			c.setCityName(o.optString("city"));
			c.setCountyName(o.optString("county"));
			c.setAddress(o.optString("address"));
			c.setLng(o.optDouble("lng"));
			// optDouble gives NaN when the coordinate is missing.
			c.setLat(o.optDouble("lat"));
			c.setCreditRating(o.optInt("creditRating"));
			c.setLinkMan(o.optString("linker"));
			c.setLinkPhone(o.optString("linkphone"));
			c.setRemark(o.optString("remark"));
			c.setLogo_url(o.optString("logo_url"));
			c.setYyzz_flag(o.optInt("yyzz_flag"));
			c.setSwdjz_flag(o.optInt("swdjz_flag"));
			c.setZzjgdmz_flag(o.optInt("zzjgdmz_flag"));
			c.setLinelist(o.optString("linelist"));
			
			// Each point keeps its company's id as text so it can be tied back to the company.
			JSONArray pointArray = new JSONArray(o.optString("pointlist"));
			ArrayList<CompanyPointBean> pointList = new ArrayList<CompanyPointBean>();
            if(pointArray!=null&&pointArray.length()>0){
            	for (int x = 0; x < pointArray.length(); x++) {
            		JSONObject pointObject = pointArray.getJSONObject(x);
            		CompanyPointBean point = new CompanyPointBean();
            		point.setCompanyid(String.valueOf(c.getCompanyId()));
            		point.setPointname(pointObject.optString("pointname"));
            		point.setLinkphone(pointObject.optString("linkphone"));
            		point.setAddress(pointObject.optString("address"));
            		pointList.add(point);
            	}
            }
            c.setPointList(pointList);
            
            // Kept as structured CompanyLineBean rows in addition to the raw string stored by
            // setLinelist; getView builds the line summary from these rows.
            JSONArray lineArray = new JSONArray(o.optString("linelist"));
            ArrayList<CompanyLineBean> lineList = new ArrayList<CompanyLineBean>();
            if(lineArray!=null&&lineArray.length()>0){
            	for (int x = 0; x < lineArray.length(); x++) {
                   	JSONObject lineObject = lineArray.getJSONObject(x);
                   	CompanyLineBean line = new CompanyLineBean();
                   	line.setProvinceName(lineObject.optString("province"));
                   	line.setCityName(lineObject.optString("city"));
                   	line.setCountyName(lineObject.optString("county"));
                   	lineList.add(line);
     			}
            }
            c.setLineList(lineList);
			// The paging cursor for the next request becomes the companyid of the last row in
			// this page. type 1 updates the local/keyword cursor and type 2 updates the line
			// cursor, so each query mode keeps its own position.
			if(i==ja.length()-1){
				if(type==1){
					nextBeginId = c.getCompanyId();
				}else{
					nextBeginIdForLine = c.getCompanyId();
				}
			
			}
			companyList.add(c);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, whatever the request; a result of 10 is expected to carry
		// an Intent with a "keywords" extra.
		switch (resultCode) {
		case 10://来自搜索物流公司
			String keywords = data.getStringExtra("keywords");
			// An empty or absent keyword changes nothing. Otherwise the list switches to local
			// mode at the first page; the line cursor is left untouched.
			if(keywords!=null&&!"".equals(keywords)){
				isRefresh = true;
				firstQueryCompany = true;
				nextBeginId = 0;
				queryCompanyPage(keywords);
				// Stored after the query starts; refresh and load more reuse it as the keyword.
				search_keywords = keywords;
			}
			break;
		default:
			break;
		}
	};
	
	 /**
	  * Holds a copy of companyList that stopListAnimation replaces before notifyDataSetChanged.
	  * getItem returns the position, not the bean.
	  */
	 class ListViewAdapter extends BaseAdapter{

			private Context myContext;
			private LayoutInflater inflater;
			private List<LogisticsCompanyBean> companlyList;
			/**
			 * Overwritten by each getView call and read only when a logo is tapped, so the tap
			 * uses whichever cache object was bound last.
			 */
			private DiskCache diskCache;
			private String cache_path = "";
			public ListViewAdapter(Context context,List<LogisticsCompanyBean> companlyList){
				this.myContext = context;
				this.companlyList = companlyList;
				inflater = LayoutInflater.from(myContext);
			}
			
			public List<LogisticsCompanyBean> getCompanlyList() {
				return companlyList;
			}

			public void setCompanlyList(List<LogisticsCompanyBean> companlyList) {
				this.companlyList = companlyList;
			}

			@Override
			public int getCount() {
				return companlyList.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The adapter's copy is indexed, not companyList, so worker-thread changes cannot
				// shift positions under the list.
				final LogisticsCompanyBean company = companlyList.get(position);
				ViewHolder holder;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.main_logistics_company_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				// Every row requests its logo, using the URL prefixed with
				// SystemConstant.HTTP_HEAD as the key, even when the logo URL is empty.
				diskCache = Utiles.imageLoaderDisplayImage(context, 5, SystemConstant.HTTP_HEAD+company.getLogo_url(), holder.logo_image, null) ;
				// Only rows with a logo URL get a tap handler. The else branch clears it, so a
				// recycled row does not keep the previous company's handler.
				if(company.getLogo_url()!=null&&!"".equals(company.getLogo_url())){
				holder.logo_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						ArrayList<String> pathList = new ArrayList<String>();
						// Resolves the cached logo file by the same key used to load it, then
						// passes its absolute path to ShowPhotoActivity as a one-item list.
						cache_path = diskCache.get(SystemConstant.HTTP_HEAD+company.getLogo_url()).getAbsolutePath();
						pathList.add(cache_path);
						intent.putStringArrayListExtra("pathList", pathList);
						intent.setClass(context, ShowPhotoActivity.class);
						startActivity(intent);
					}
				});
				}else{
					holder.logo_image.setOnClickListener(null);
				}
				
				holder.companyNameTV.setText(company.getCompany());
				
				// Each of the three flags chooses one of two styles: value 1 gives one background
				// with blue text, and any other value gives the other background with grey text.
				if(company.getYyzz_flag()==1){
					holder.companyYYZTV.setBackgroundResource(R.drawable.cyxx_btn_mr);
					holder.companyYYZTV.setTextColor(Color.parseColor("#009FE9"));
				}else{
					holder.companyYYZTV.setBackgroundResource(R.drawable.cyxx_btn_dj);
					holder.companyYYZTV.setTextColor(Color.parseColor("#9fa0a0"));
				}
				if(company.getSwdjz_flag()==1){
					holder.companySWZTV.setBackgroundResource(R.drawable.cyxx_btn_mr);
					holder.companySWZTV.setTextColor(Color.parseColor("#009FE9"));
				}else{
					holder.companySWZTV.setBackgroundResource(R.drawable.cyxx_btn_dj);
					holder.companySWZTV.setTextColor(Color.parseColor("#9fa0a0"));
				}
				if(company.getZzjgdmz_flag()==1){
					holder.companyJGDMZTV.setBackgroundResource(R.drawable.cyxx_btn_mr);
					holder.companyJGDMZTV.setTextColor(Color.parseColor("#009FE9"));
				}else{
					holder.companyJGDMZTV.setBackgroundResource(R.drawable.cyxx_btn_dj);
					holder.companyJGDMZTV.setTextColor(Color.parseColor("#9fa0a0"));
				}
				holder.companyLinkManTV.setText(company.getLinkMan());
				
				// Each line adds its most specific non-"全国" name followed by 、. For (A, 全国, 全国) it
				// adds A, for (A, B, 全国) it adds B, and for (A, B, C) it adds C; (全国, 全国, 全国) adds
				// 全国. Mixes such as (全国, B, 全国) match no branch and add nothing.
				String linelist_string = "";
				if(company.getLineList()!=null){
					for (CompanyLineBean line : company.getLineList()) {
						if("全国".equals(line.getProvinceName())&&"全国".equals(line.getCityName())&&"全国".equals(line.getCountyName())){
							linelist_string += line.getProvinceName()+"、";
						}
						else if(!"全国".equals(line.getProvinceName())&&"全国".equals(line.getCityName())&&"全国".equals(line.getCountyName())){
							linelist_string += line.getProvinceName()+"、";
						}
						else if(!"全国".equals(line.getProvinceName())&&!"全国".equals(line.getCityName())&&"全国".equals(line.getCountyName())){
							linelist_string += line.getCityName()+"、";
						}
						else if(!"全国".equals(line.getProvinceName())&&!"全国".equals(line.getCityName())&&!"全国".equals(line.getCountyName())){
							linelist_string += line.getCountyName()+"、";
						}
					}
				}
				// Text is present only if something was appended, and then it always ends with 、,
				// so dropping one character removes that trailing separator: "B、A、" becomes "B、A".
				if(linelist_string.contains("、")){
					linelist_string = linelist_string.substring(0, linelist_string.length()-1);
				}
				holder.companyLineTV.setText(linelist_string);
				
				int creditRating = company.getCreditRating();
				Log.e("creditRating",String.valueOf(creditRating));
				// Rating ranges pick one of eleven icons, from 0–2 up to 186 and above; for
				// example, 40 falls in 36–55. A negative rating matches no branch and leaves
				// whatever icon the recycled row already had.
				if(creditRating>=0&&creditRating<=2){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_wu);
				}else if(creditRating>=3&&creditRating<=5){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_banxing);
				}else if(creditRating>=6&&creditRating<=10){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_yixing);
				}else if(creditRating>=11&&creditRating<=20){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_yixingban);
				}else if(creditRating>=21&&creditRating<=35){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_liangxing);
				}else if(creditRating>=36&&creditRating<=55){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_liangxingban);
				}else if(creditRating>=56&&creditRating<=80){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_sanxing);
				}else if(creditRating>=81&&creditRating<=110){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_sanxingban);
				}else if(creditRating>=111&&creditRating<=145){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_sixing);
				}else if(creditRating>=146&&creditRating<=185){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_sixingban);
				}else if(creditRating>=186){
					holder.credibilityIV.setImageResource(R.drawable.xinyudu_wuxing);
				}
				
				// Gated on the user row existing with both getUsingFlag and getSfzFlag equal to 1.
				// It opens the dialer (ACTION_DIAL only fills in the number) and then records the
				// company as a recent contact.
				holder.callBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(user==null||user.getUsingFlag()!=1||user.getSfzFlag()!=1){
							Toast.makeText(context, "您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+company.getPhone()));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						RecentContactDB rcbDB = new RecentContactDB(sqlDB);
						// Time of the contact as "yyyy-MM-dd HH:mm:ss", stored with the contact.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String link_time = sdf.format(new Date());
						// Both initials take the first character, or empty text when the link man's
						// name or its pinyin is empty.
						RecentContactBean rcb = new RecentContactBean(PreferenceAdapter.loadLoginAccount(context),company.getLinkMan(),company.getPhone(),company.getCompany(),link_time,firstChar(PinyinUtil.toPinyinHelder(company.getLinkMan())),0,firstChar(company.getLinkMan()));
						// An existing contact only gets a new link time; a new one is inserted, so
						// repeated calls never add duplicates.
						int count = rcbDB.queryRecentContactCount(rcb);
						if(count>0){
							rcbDB.updateRecentContactLinkTime(rcb);
						}else{
							rcbDB.addRecentContact(rcb);
						}
					}
				});
				
				// Same approval gate as the call button; it opens the detail screen with the bean
				// serialized under "company" inside a Bundle stored as the "bundle" extra.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(user==null||user.getUsingFlag()!=1||user.getSfzFlag()!=1){
							Toast.makeText(context, "您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(myContext, MainLogisticsCompanyActivity.class);
						Bundle bund = new Bundle();
						bund.putSerializable("company", company);
						intent.putExtra("bundle", bund);
						startActivity(intent);
					}
				});
				
				return convertView;
			}
			
		}
	 
	 /**
	  * Caches the child views of one inflated row so recycled rows skip repeated findViewById
	  * calls.
	  */
	 static class ViewHolder{
			ImageView logo_image;  //公司LOGO
			TextView companyNameTV;//物流公司名称
			TextView companyAddressTV;//物流公司地址
			TextView companyYYZTV;//营业执照
			TextView companySWZTV;//税务登记证
			TextView companyJGDMZTV;//组织机构代码证
			TextView companyLinkManTV;//联系人
			TextView companyLineTV;//物流线路
			Button callBtn;//电话按钮
			TextView detailTV;//查看详情
			ImageView credibilityIV;//可信度
			public ViewHolder(View v) {
				logo_image = (ImageView) v.findViewById(R.id.item_logo);
				companyNameTV = (TextView) v.findViewById(R.id.company_name);
				companyAddressTV = (TextView) v.findViewById(R.id.company_address);
				companyYYZTV = (TextView) v.findViewById(R.id.company_yyz);
				companySWZTV = (TextView) v.findViewById(R.id.company_swz);
				companyJGDMZTV = (TextView) v.findViewById(R.id.company_jgdmz);
				companyLinkManTV = (TextView) v.findViewById(R.id.company_linkman_quququ);
				companyLineTV = (TextView) v.findViewById(R.id.company_line);
				callBtn = (Button) v.findViewById(R.id.item_phone_imagebutton);
				detailTV = (TextView) v.findViewById(R.id.item_xx_button);
				credibilityIV = (ImageView) v.findViewById(R.id.iv_credibility);
			}
		   
	   }
	 
	 /**
	  * Builds a new progress dialog through the builder, replacing the previous one. It can be
	  * cancelled; the back key also dismisses it, and returning false leaves the key event
	  * unconsumed.
	  */
	 public void ShowproDialog(String msg) {
   	  progressBuilder = new CustomProgressDialog.Builder(context);
 		progressBuilder.setMessage(msg).
 		setCancelable(true).
 		setOnKeyListener(new DialogInterface.OnKeyListener() {
              @Override
              public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                  if (keyCode == KeyEvent.KEYCODE_BACK) {
                	  progressBuilder.dismiss();
                  }
                  return false;
              }
          }).build();
       }
	 
	 /**
	  * Returns "/" plus the text after the last slash. For example, "a/b/c.png" gives "/c.png";
	  * with no slash lastIndexOf is -1, so "c.png" also gives "/c.png".
	  */
	 public String getFileName(String pathandname){  
		 
	    int start=pathandname.lastIndexOf("/");  
	     
	    return "/"+pathandname.substring(start+1);
	 }

	 /**
	  * First character of the text, or "" for null or empty input, so initials never throw.
	  */
	 private static String firstChar(String s){
		 return (s==null||s.length()==0)?"":s.substring(0,1);
	 }
	 //下级地址
		 private void loadCounty(final int type) {
			 
		 // The back-a-stage button returns to the city grid through loadCity(1), which lists
		 // cities of the tentative province.
		 topScreenUtil_pcc.getTv_last_stage().setVisibility(View.VISIBLE);
		 topScreenUtil_pcc.getTv_last_stage().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topScreenUtil_pcc.getDialogview().setBackgroundResource(R.drawable.city_bg);
				loadCity(1);
			}
		});
		 
		 topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.GONE);
        topScreenUtil_pcc.getPop_progressbar().setVisibility(View.VISIBLE);
        // Lists children of a parent id from base_address, always on a worker thread. The parent
        // is the tentative city for type 1; for type 2 it is the committed city, or the committed
        // province when its id is 0. Any parent id of 0 or below skips the query and posts an
        // empty list, for example the province with id 0.
        Thread t = new Thread() {
            public void run() {
                Message msg = handler.obtainMessage();
                CountyBean cb = null;
                if(type==1){
                	cb = temp_cityBean;
                }else{
                	if(lineProvinceBean.getCountyId()==0){//“全国”
                		cb = lineProvinceBean;
                	}else{
                		cb = lineCityBean;
                	}
                }
             
                List<AddressBean> list = new ArrayList<AddressBean>();
                if (cb.getCountyId() > 0) {
                    Cursor cursor = sqlDB.query("base_address", new String[]{"name", "id"}, "upid=?", new String[]{cb.getCountyId() + ""}, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            AddressBean addressBean = new AddressBean();
                            addressBean.setAddress(cursor.getString(cursor.getColumnIndex("name")));
                            // Ids are read as text and parsed, so an id that is not a number
                            // throws on this thread.
                            addressBean.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
                            list.add(addressBean);
                        }
                        cursor.close();
                    }
                }              
                // Stage 7 tells the handler to build county_list with the whole-city entry in
                // front.
                msg.what = 7;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        };
        t.start();
    }

    /**
     * The only place a pick is committed: tentative province and city plus the tapped county
     * replace the line beans. The dialog closes, and a refresh from line cursor 0 starts.
     */
    OnItemClickListener countyListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	lineProvinceBean = temp_provinceBean;
        	lineCityBean = temp_cityBean;
        	lineCountyBean = county_list.get(position);
        	dialog_line.dismiss();
        	nextBeginIdForLine = 0;
			isRefresh = true;
        	queryCompanyByLine();
        }
    };

   //下级地址
    private void loadCity(final int type) {
    	
    
    	// The back-a-stage button returns to the province grid.
    	topScreenUtil_pcc.getTv_last_stage().setVisibility(View.VISIBLE);
		topScreenUtil_pcc.getTv_last_stage().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topScreenUtil_pcc.getDialogview().setBackgroundResource(R.drawable.province_bg);
				loadProvince();

			}
		});
		
        topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.GONE);
        topScreenUtil_pcc.getPop_progressbar().setVisibility(View.VISIBLE);
        
        // Type 1 lists cities of the province just tapped; type 2, used by the city tab, lists
        // cities of the committed province. A province id of 0 or below yields an empty list.
        Thread t = new Thread() {
            public void run() {
            	CountyBean cb;
            	 if(type==1){
                 	cb = temp_provinceBean;
                 }else{
                	cb = lineProvinceBean;
                 }
                Message msg = handler.obtainMessage();
                List<CountyBean> list = new ArrayList<CountyBean>();
                if (cb.getCountyId() > 0) {
                    Cursor cursor = sqlDB.query("base_address", new String[]{"name", "id"}, "upid=?", new String[]{cb.getCountyId() + ""}, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            CountyBean addressBean = new CountyBean();
                            addressBean.setCountyName(cursor.getString(cursor.getColumnIndex("name")));
                            addressBean.setCountyId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
                            list.add(addressBean);
                        }
                        cursor.close();
                    }
                }
                // Stage 6 tells the handler to show the city grid with cityListener.
                msg.what = 6;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        };
        t.start();
    }

    OnItemClickListener cityListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Only tentative: nothing is committed until a county is tapped, so closing the dialog
        	// now keeps the old area.
        	temp_cityBean = city_list.get(position);
            topScreenUtil_pcc.getDialogview().setBackgroundResource(R.drawable.county_bg);
            topScreenUtil_pcc.getPop_progressbar().setVisibility(View.VISIBLE);
            topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.GONE);
            loadCounty(1);
        }
    };

    //最外层
    private void loadProvince() {

    	
    
    	// The top stage has no level above it, so the back button is hidden.
    	topScreenUtil_pcc.getTv_last_stage().setVisibility(View.GONE);
        topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.GONE);
        topScreenUtil_pcc.getPop_progressbar().setVisibility(View.VISIBLE);
        Message msg = handler.obtainMessage();
        List<CountyBean> list = new ArrayList<CountyBean>();
        // Top-level rows have upid 0. Unlike the other loaders this query runs on the calling
        // thread, which is the main thread from the province tab and the back button.
        Cursor cursor = sqlDB.query("base_address", new String[]{"name", "id"}, "upid=?", new String[]{0 + ""}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CountyBean addressBean = new CountyBean();
                addressBean.setCountyName(cursor.getString(cursor.getColumnIndex("name")));
                addressBean.setCountyId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
                list.add(addressBean);
            }
            cursor.close();
        }
        // Still posted rather than applied here, so the grid is filled when the handler runs stage
        // 5.
        msg.what = 5;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    OnItemClickListener provinceListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Tentative province; loadCity(1) then lists its cities.
        	temp_provinceBean = province_list.get(position);
            topScreenUtil_pcc.getDialogview().setBackgroundResource(R.drawable.city_bg);
            topScreenUtil_pcc.getPop_progressbar().setVisibility(View.VISIBLE);
            topScreenUtil_pcc.getPoplist_gridview().setVisibility(View.GONE);
            loadCity(1);
        }
    };

    //设置总的布局字符
    private void setCurrentText() {
    	// The header always shows the committed selection, never the tentative picks. Province id
    	// 0 gives empty text and city id -1 gives the province name alone. County id -2 gives the
    	// whole-city label; for example, province P with city "X市" shows "P-X市-全市". Otherwise it
    	// shows all three names.
    	String currentText = "";
		if(lineProvinceBean.getCountyId()==0){ //全国
			currentText = "";
		}else if(lineCityBean.getCountyId()==-1){//省
			currentText = lineProvinceBean.getCountyName();
		}else if(lineCountyBean.getCountyId()==-2){//市
			String allName = "全部";
			if(lineCityBean.getCountyName().contains("市")){
				allName = "全市";
			}else if(lineCityBean.getCountyName().contains("区")){
				allName = "全区";
			}else if(lineCityBean.getCountyName().contains("县")){
				allName = "全县";
			}else if(lineCityBean.getCountyName().contains("盟")){
				allName = "全盟";
			}
			currentText = lineProvinceBean.getCountyName()+ "-" +
					lineCityBean.getCountyName()+ "-" +
					allName;
		}else{
			currentText = lineProvinceBean.getCountyName()+ "-" +
					lineCityBean.getCountyName()+ "-" +
					lineCountyBean.getCountyName();
		}
       
        topScreenUtil_pcc.getProvince_txt_2().setText(currentText);
    }
    
    /**
     * Runs on the main thread from the handler after each company query, whether it succeeded or
     * failed.
     */
    private void stopListAnimation(){
    	//结束刷新
		if(isRefresh)
		listview.setRefreshing(false);
		// Load more stays possible only when the row count is a positive multiple of 20: 40 rows
		// keep it on, while 35 or 0 turn it off.
		if(companyList.size() > 0 && companyList.size()%20 == 0){
			listview.setCanLoadMore(true);
		}else{
			listview.setCanLoadMore(false);
		}
		// An empty result shows the no-result text in place of the list.
		if(companyList!=null&&companyList.size()!=0){
			search_no_result_textview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}else{
			search_no_result_textview.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
		// A fresh copy replaces the adapter's list before notifying, so the list view never reads
		// companyList while a worker thread is changing it.
		lva.setCompanlyList(new ArrayList<LogisticsCompanyBean>(companyList));
		lva.notifyDataSetChanged();
		if(progressBuilder!=null&&progressBuilder.dialogIsShowing())
		progressBuilder.dismiss();
    }
	
}
