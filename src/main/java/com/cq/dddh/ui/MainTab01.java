/*
 * Builds the app's home tab: an advertisement banner, shortcut tiles that open other screens, a
 * QR-code scan entry and a current-city label with a two-level province and city picker. Banner
 * image URLs and their click commands come from a server request, are cached in preferences and
 * read back by init(), which rebuilds the banner. The province and city picker reads the local
 * SQLite table base_address, hands results to the main-thread handler as messages 1 (provinces), 2
 * (cities) and 3 (lookup of an auto-located city), and keeps the choice in provinceBean and
 * cityBean, mirrored to preferences. onCreateView must open the database before any lookup, and
 * initViews must run before init so the banner and title views exist.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.Location;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CountyBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.uiadapter.MainTab01GoodsAdapter;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.util.TopScreenUtil_Line;
import com.cq.dddh.view.dialog.HintDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.CBViewHolderCreator;
import com.cq.dddh.widget.ConvenientBanner;
import com.cq.dddh.widget.NetworkImageHolderView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the home tiles and as the item listener that applies a banner
 * page transformer chosen by name.
 */
public class MainTab01 extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	private static final String subTAG = "MainTab01";
	private final String TAG = "MainTab01";
	
	/**
	 * 发货成功请求码
	 */
	public static final int SEND_GOODS = 0x30B;
	private static LinkedList<GoodInfoBean> datalist = new LinkedList<GoodInfoBean>();
	private Context context;
	
	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private Main04DB main04DB;
	
	/**
	 * Province the user tapped in the first picker level; the city click handler reads its name
	 * and id to build the label and the saved province.
	 */
	private CountyBean tempBean;
	/**
	 * Current province selection. It is loaded from preferences in initViews, and every code path
	 * that changes it also writes the new id and name back to preferences.
	 */
	private CountyBean provinceBean;
	private CountyBean cityBean;
	
	
    /**
     * Banner URLs and their click commands, in matching order, so a page position indexes both
     * lists.
     */
    private List<String> networkImages;
    private List<String> networkImagesCmd;
    
    /**
     * Parallel arrays filled from the ad response: entry i of imagesCmd is the command for image
     * i. They are used only when preferences return no cached list.
     */
    private String[] images;
    private String[] imagesCmd;
    
  //图片等控件
    private ConvenientBanner<String> convenientBanner;
    private ListView adLV;
    private MainTab01GoodsAdapter adapter;
    private AdvertisementAdapter mAdadpter;
    
    //右侧控件
    private RelativeLayout lin_01;    //找货源
    private RelativeLayout lin_02_1;    //找车源 
    private RelativeLayout lin_02_2;
    private RelativeLayout lin_03;	 //我要发货
    private RelativeLayout lin_04;	 //物流线路
    private RelativeLayout lin_05;
    
    private ImageView home_ErWeiMa;   //二维码
    private RelativeLayout home_ShangCheng;		 //商城
    private RelativeLayout home_BaiBaoXiang;  //百宝箱
    private RelativeLayout home_TuiJian;
    private RelativeLayout home_DanJiaJiSuan;
    
    
    private LinearLayout home_linear;
    private LinearLayout button_linearlayout;
    private TextView title;
    private Button menu;
    private ImageView pushHintImg;
    private TextView pushHintText;
    
    //定位
    private LinearLayout home_Location;  //定位button
    private TopScreenUtil_Line topScreenUtil_line;
	private Dialog dialog_line;
    private TextView  tv_title_text_location;  //当前城市显示区
    
    private MainTabsActivity myActivity;
    private List<MainPageAdBean> adList = new ArrayList<MainPageAdBean>();
    private PopupWindow mPopupWindow;
    private View mPopwindow;
    private boolean isVisibleToUser; //标志：当前fragment是否可见
    private boolean isReFresh;
    private Handler mHandler = new Handler();
    
    //城市数据适配器
    private LineListViewAdapterMain1 lineAdapter;
    
    /**
     * Created when the fragment is constructed, so messages run on the constructing thread's
     * looper. That lets loadLocationCity post results from a worker thread. Any exception while
     * handling a message is printed and swallowed.
     */
    Handler handler= new Handler() {
    	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "网络连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			
			// Province list is ready: group it by pinyin initial, then size and show the province
			// list inside the dialog.
			case 1:
				provinceList=(List<CountyBean>)msg.obj;
				// The grouping yields a list of maps, one per initial; LineListViewAdapterMain1
				// renders each map as a header plus a grid of provinces.
				Map<String, List<CountyBean>> pinyinMap=PinyinUtil.getPinYinHeaderOfCountyBeanMap(provinceList);
				provinceListMap=PinyinUtil.getPinYinHeaderOfCountyBeanList(pinyinMap);
				lineAdapter.setList(provinceListMap);
				lineAdapter.notifyDataSetChanged();
				//显示dialog
				WindowManager.LayoutParams lp = dialog_line.getWindow().getAttributes();
				// Sizes are fractions of screen height: on a 2000 px screen the dialog is 1260 px,
				// the header row 200 px and the list 1000 px.
				lp.height = (int)(ScreenUtils.getScreenHeight(context) * 0.63);
				dialog_line.getWindow().setAttributes(lp);
				topScreenUtil_line.getLine_List().setVisibility(View.VISIBLE);
				topScreenUtil_line.getPop_progressbar().setVisibility(View.GONE);
				ViewGroup.LayoutParams params = topScreenUtil_line.getPop_text_rl().getLayoutParams();
				params.height = (int)(ScreenUtils.getScreenHeight(context) * 0.1);
				topScreenUtil_line.getPop_text_rl().setLayoutParams(params);
				ViewGroup.LayoutParams layoutParams= topScreenUtil_line.getLine_List().getLayoutParams();
				layoutParams.height = (int)(ScreenUtils.getScreenHeight(context) * 0.5);
				topScreenUtil_line.getLine_List().setLayoutParams(layoutParams);
				
				// Only the province list stays visible; the city grid and both change-city rows
				// are hidden until a province is tapped.
				topScreenUtil_line.getPoplist_gridview().setVisibility(View.GONE);
				topScreenUtil_line.getChange_city_ll_back().setVisibility(View.GONE);
				topScreenUtil_line.getChange_city_ll().setVisibility(View.GONE);
				break;
				
			//获取市级别信息
			case 2:
				// City list for the tapped province is ready: swap the dialog from the province
				// list to a city grid of the same sizes.
				cityList = (List<CountyBean>)msg.obj;
				
				topScreenUtil_line.getPoplist_gridview().setAdapter(new LineProGridViewAdapter(context, cityList));
				//显示dialog
				WindowManager.LayoutParams lp2 = dialog_line.getWindow().getAttributes();
				lp2.height = (int)(ScreenUtils.getScreenHeight(context) * 0.63);
				dialog_line.getWindow().setAttributes(lp2);
				
				topScreenUtil_line.getPoplist_gridview().setVisibility(View.VISIBLE);
				topScreenUtil_line.getPop_progressbar().setVisibility(View.GONE);
				
				
				ViewGroup.LayoutParams params2 = topScreenUtil_line.getPop_text_rl().getLayoutParams();
				params2.height = (int)(ScreenUtils.getScreenHeight(context) * 0.1);
				topScreenUtil_line.getPop_text_rl().setLayoutParams(params2);
				ViewGroup.LayoutParams layoutParams2= topScreenUtil_line.getPoplist_gridview().getLayoutParams();
				layoutParams2.height = (int)(ScreenUtils.getScreenHeight(context) * 0.5);
				topScreenUtil_line.getPoplist_gridview().setLayoutParams(layoutParams2);
				
				topScreenUtil_line.getChange_city_ll().setVisibility(View.GONE);
				topScreenUtil_line.getChange_city_ll_back().setVisibility(View.VISIBLE);
				topScreenUtil_line.getPop_text_rl().setVisibility(View.VISIBLE);
				// The click listener and back handler are attached again on each message 2,
				// replacing the earlier ones.
				topScreenUtil_line.getPoplist_gridview().setOnItemClickListener(choosecity_OnItemClickListener);
				
				
				// Back returns to the province list without reloading it, because message 1
				// already filled lineAdapter.
				topScreenUtil_line.getChange_city_ll_back().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						topScreenUtil_line.getLine_List().setVisibility(View.VISIBLE);
						topScreenUtil_line.getPoplist_gridview().setVisibility(View.GONE);
						topScreenUtil_line.getChange_city_ll_back().setVisibility(View.GONE);
						// Resets provinceBean from the saved province so the province grid highlight
						// matches the stored choice again.
						provinceBean.setCountyId(PreferenceAdapter.loadLocalProvinceId(context));
						provinceBean.setCountyName(PreferenceAdapter.loadLocalProvinceName(context));
						
					}
				});
				break;
			
			// Result of loadLocationCity: each row carries the city and its parent province, so
			// real ids replace the 0 ids set by the located-city prompts.
			case 3:
				CountyBean local_cb;
				List<CountyBean> local_cb_list = (List<CountyBean>)msg.obj;
				if(local_cb_list.size() > 0) {
					// With a single match that row is used; with several matches the second row is
					// taken. An empty result saves nothing and leaves provinceBean and cityBean
					// unchanged.
					if(local_cb_list.size() == 1) {
						//区或则县没有集合
						local_cb = local_cb_list.get(0);
					}else {
						//区或则县有集合
						local_cb = local_cb_list.get(1);
					}
					// The parent row's id and name come from the self-join on upid, so the
					// province needs no second query.
					provinceBean.setCountyId(local_cb.getUpCountyId());
					provinceBean.setCountyName(local_cb.getUpCountyName());
					
					cityBean.setCountyId(local_cb.getCountyId());
					cityBean.setCountyName(local_cb.getCountyName());
					
					//保存用户当前选择的区域数据
					PreferenceAdapter.saveLocalProvinceId(context, provinceBean.getCountyId());
					PreferenceAdapter.saveLocalCityId(context, cityBean.getCountyId());
					PreferenceAdapter.saveLocalProvinceName(context, provinceBean.getCountyName());
					PreferenceAdapter.saveLocalCityName(context, cityBean.getCountyName());
				}
				break;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
    };
    
    public static final String LOCATE_SUCCESS_ACTION = "locate_success";
    private String choose_province_city = "";
    /**
     * Province rows as shortened by loadProvinceAndCity; the province click handler matches the
     * tapped cell's text against these names.
     */
    private List<CountyBean> provinceList;  //省级别集合
    private List<Map<String, List<CountyBean>>> provinceListMap; //省首字母集合
    private List<CountyBean> cityList;    //市级别集合
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.d(subTAG,"onCreateView");
		// Saved for later callbacks, which use it after this method returns.
		context = getActivity();
		View view = inflater.inflate(R.layout.main_tab_01, container, false);
		// One writable database is opened per view creation and shared by the main-thread queries
		// and the worker thread in loadLocationCity.
		dbh = new DBHelper(context);
		sqlDB = dbh.getWritableDatabase();
		
		// Resolves the auto-located county name to its id before any view exists; it needs only
		// context and sqlDB.
		String countyName=PreferenceAdapter.loadLocalCountyNameAuto(context);
		loadLocationCounty(countyName);
		
		// The request runs asynchronously; its success path calls init() again, so it may complete
		// before or after the init() call below.
		loadAdverImage();
		initViews(view);
		// initViews must come first: init() writes into title and convenientBanner, which are
		// found there.
		init();
		
		return view;
	}
    
    
    
    /**
     * Sizes home_linear to a fifth of the screen height left after a fixed 261 dp block and the
     * status bar.
     */
    public void setBackGround() {  	
    	float scale = context.getResources().getDisplayMetrics().density;
		Log.e("SCALE", scale + "");	
		DisplayMetrics dm = new DisplayMetrics();  
		//根据不同的密度（density）获取不同的尺寸
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        SystemBarTintManager barTintManager=new SystemBarTintManager(getActivity());
        SystemBarTintManager.SystemBarConfig config=barTintManager.getConfig();
        config.getStatusBarHeight();
        int width_home_layout=dm.widthPixels;  
        int screenHeigh = dm.heightPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) home_linear.getLayoutParams();
        // 261 dp converted to pixels. Example with density 3, a 1920 px screen and a 72 px status
        // bar: 261*3+0.5 = 783.5, 1920-783.5-72 = 1064.5, cast to 1064, so the height is 1064/5 =
        // 212 px.
        float i_tonavigation=261 *scale+ 0.5f;
        int height_linearlayout=(int) (screenHeigh-i_tonavigation-config.getStatusBarHeight());
        lp.height=height_linearlayout/5;
        home_linear.setLayoutParams(lp);
    }
    
    
   
    /**
     * Requests banner data for the logged-in phone number. Only result_code 0 with a positive
     * result_rows updates the cache; any other reply changes nothing.
     */
    public void loadAdverImage(){
    	String url=SystemConstant.URL.LOAD_ADVERIMG;
    	url+="?phone="+PreferenceAdapter.loadLoginAccount(context);
    	OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>(){

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(context, "网络异常，连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.e("获取广告图片返回", response);
				JSONObject rejson;
				try {
					rejson = new JSONObject(response);
					int result_code=rejson.getInt("result_code");
					if(result_code==0){
						int rows=rejson.getInt("result_rows");
						if(rows>0){
							images = new String[rows];
							JSONArray array=rejson.getJSONArray("result_msg");
							for(int i=0;i<array.length();i++){
								JSONObject alist=array.optJSONObject(i);
								// The server returns relative image paths; HTTP_HEAD is prefixed
								// to make them loadable URLs.
								images[i]=SystemConstant.HTTP_HEAD+alist.optString("img");
							}
							imagesCmd = new String[rows];
							for(int i=0;i<array.length();i++){
								JSONObject alist=array.optJSONObject(i);
								imagesCmd[i]=alist.optString("cmd");
								// Each URL and command is stored under its index as a string key
								// ("0", "1", ...), together with the counts below, so
								// loadImageUrlList and loadImageCmdList can rebuild the lists in
								// order.
								PreferenceAdapter.saveImageUrl(context, i + "", images[i]);
								PreferenceAdapter.saveImageCmd(context, i + "", imagesCmd[i]);
							}
							PreferenceAdapter.saveImageSize(context, rows);
							PreferenceAdapter.saveImageCmdSize(context, rows);
							// Rebuilds the banner from the freshly saved preferences.
							init();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    		
    	});
    }
    
    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Label for the title bar: only the part after "-" when there is one, shortened when long. For
	 * "AB-CDEFGHI" the city part "CDEFGHI" has 7 characters, so it becomes "CDEFG..".
	 */
	private void showLocalCity(){
		String local=choose_province_city;
		if(local.split("-").length>1){
			local=choose_province_city.split("-")[1];
		}
		if(local.length()>6){
			local=local.substring(0, 5)+"..";
		}
		tv_title_text_location.setText(local);
	}
	
	/**
	 * Each tile id maps to one action; the mall and unit-price tiles only show a toast.
	 */
	@Override
	public void onClick(View v) {
		LogHelper.d(subTAG,"onClick");
		switch(v.getId()){
		case R.id.home_erweima: //二维码
			Intent it = new Intent(context,CaptureActivity.class);
			startActivityForResult(it, 0);
			break;
			
		case R.id.home_location: //定位
			// Opened from the title bar, the picker can be closed; the first-run path in initViews
			// makes it non-cancelable instead.
			dialog_line.setCancelable(true);
			loadProvinceAndCity();
			break;
			
		case R.id.lin_01: //找货源
			Intent findhwIntent = new Intent(context, FindGoodsActivity.class);
			startActivity(findhwIntent);
			break;

		case R.id.lin_03: //我要发货
			Intent sendIntent = new Intent(context, VoiceSendGoods.class);
			startActivityForResult(sendIntent, SEND_GOODS);
			break;
			
		case R.id.lin_04: //物流线路
			Intent logisticaLinIntent = new Intent(context, com.cq.dddh.ui.MainLogisticsLineActivity.class);
			startActivity(logisticaLinIntent);
			break;
			
		case R.id.lin_02_1:  //找车源
			Intent findcarIntent = new Intent(context, CarSourceActivity.class);
			startActivity(findcarIntent);
			break;
			
		case R.id.home_shangcheng:  //商城
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.home_baibaoxiang: //百宝箱
			Intent baibaoxiang = new Intent(context,ChestActivity.class);
			startActivity(baibaoxiang);
			break;
			
		case R.id.home_tuijian:
			Intent it2 = new Intent(context,DownLoadQrcodeActivity.class);
			startActivity(it2);
			break;
			
		case R.id.home_danjia:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	
	/**
	 * Loads the top-level rows (upid 0) of base_address on the main thread and posts them as
	 * message 1. The dialog is shown first and is resized once the message arrives.
	 */
	private void loadProvinceAndCity(){
		
		//显示省份列表，隐藏城市网格
		topScreenUtil_line.getLine_List().setVisibility(View.VISIBLE);
		topScreenUtil_line.getPoplist_gridview().setVisibility(View.GONE);
		
		dialog_line.show();
		Message msg = handler.obtainMessage();
		List<CountyBean> list=new ArrayList<CountyBean>();
		Cursor cursor= sqlDB.query("base_address", new String[]{"name","id"}, "upid=?"
				, new String[]{"0"}, null, null, null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				CountyBean countyBean=new CountyBean();
				String name=cursor.getString(cursor.getColumnIndex("name"));
				// Names are cut to a short form: three characters for names containing either of
				// the two listed provinces, two for all others. These short names are the grid
				// labels and the text the province click handler matches.
				if(name.indexOf("黑龙江") >= 0 || name.indexOf("内蒙古") >= 0) {
					name=name.substring(0,3);
				}else {
					name=name.substring(0,2);
				}
				countyBean.setCountyName(name);
				countyBean.setCountyId(Integer.valueOf((cursor.getString(cursor.getColumnIndex("id")))));
				list.add(countyBean);
			}
			cursor.close();
		}
			// Posted even when the cursor is null or empty, so the dialog is laid out with an
			// empty list.
			msg.what = 1;
			msg.obj = list;
		handler.sendMessage(msg);
	}
	
	/**
	 * Binds the tiles and the location header, builds the picker dialog and restores the saved
	 * province and city. On first use, or when the located city differs from the saved one, it
	 * asks the user to confirm or pick.
	 */
	private void initViews(View view) {
		title = (TextView) view.findViewById(R.id.not_toptext);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        
        lin_01 = (RelativeLayout) view.findViewById(R.id.lin_01);     //找货源
        lin_01.setOnClickListener(this);
        lin_02_1 = (RelativeLayout) view.findViewById(R.id.lin_02_1);   //找车源
        lin_02_1.setOnClickListener(this);
        lin_03 = (RelativeLayout) view.findViewById(R.id.lin_03);		//发货
        lin_03.setOnClickListener(this);
        lin_04 = (RelativeLayout) view.findViewById(R.id.lin_04);   //物流线路
        lin_04.setOnClickListener(this);
        
        
        home_ErWeiMa = (ImageView) view.findViewById(R.id.home_erweima);   //二维码
        home_ErWeiMa.setOnClickListener(this);
        home_ShangCheng = (RelativeLayout) view.findViewById(R.id.home_shangcheng);  //商城
        home_ShangCheng.setOnClickListener(this);
        home_BaiBaoXiang = (RelativeLayout) view.findViewById(R.id.home_baibaoxiang);  //百宝箱
        home_BaiBaoXiang.setOnClickListener(this);
        home_TuiJian = (RelativeLayout) view.findViewById(R.id.home_tuijian);
        home_TuiJian.setOnClickListener(this);
        home_DanJiaJiSuan = (RelativeLayout) view.findViewById(R.id.home_danjia);
        home_DanJiaJiSuan.setOnClickListener(this);
        
        home_linear = (LinearLayout) view.findViewById(R.id.lin_haoyoudanjia);
        button_linearlayout = (LinearLayout) view.findViewById(R.id.button_linearlayout);
        
        // Must follow the lookup of home_linear, which it resizes.
        setBackGround();   //按屏幕高度调整home_linear的高度
        
      //定位
        tv_title_text_location=(TextView) view.findViewById(R.id.title_text_location);
        tv_title_text_location.setVisibility(View.VISIBLE);
        home_Location=(LinearLayout) view.findViewById(R.id.home_location);
        home_Location.setOnClickListener(this);
    	// The dialog is built by TopScreenUtil_Line around lineAdapter; message 1 later fills that
    	// adapter.
    	lineAdapter=new LineListViewAdapterMain1(context,new ArrayList<Map<String, List<CountyBean>>>());
        topScreenUtil_line=new TopScreenUtil_Line(context,null,lineAdapter);
    	dialog_line=topScreenUtil_line.getScreen();
    	
    	// Missing preferences give empty names, which makes getProvinceCityStr return the 未定位
    	// placeholder.
    	provinceBean=new CountyBean();
    	provinceBean.setCountyId(PreferenceAdapter.loadLocalProvinceId(context));
    	provinceBean.setCountyName(PreferenceAdapter.loadLocalProvinceName(context));
    	cityBean=new CountyBean();
    	cityBean.setCountyId(PreferenceAdapter.loadLocalCityId(context));
    	cityBean.setCountyName(PreferenceAdapter.loadLocalCityName(context));
    	choose_province_city=getProvinceCityStr(provinceBean, cityBean);
    	topScreenUtil_line.getCurrent_city_text().setText(choose_province_city);
    	showLocalCity();
    	
    	//初次安装的时候，定位不成功要弹框选择，之后不用再弹框了。
    	if("未定位".equals(choose_province_city)){
    		// Reached only when the saved province or city name is empty. With no auto-located
    		// city the picker opens and cannot be dismissed. Otherwise the user is offered the
    		// located city.
    		if("".equals(PreferenceAdapter.loadLocalCityNameAuto(context))){
    			loadProvinceAndCity();
    			dialog_line.setCancelable(false);
    		}else{
    			// Non-cancelable prompt: accept the located city, or open the picker to choose
    			// another one.
    			final TipsDialog.Builder builder=new TipsDialog.Builder(context);
    			builder.setTitle("选择城市").setMessage("当前定位城市为："+PreferenceAdapter.loadLocalCityNameAuto(context)+",是否选择？")
    			.setOnPositiveButtonClickListener("选择", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String provice_name=PreferenceAdapter.loadLocalProvinceNameAuto(context);
						String city_name=PreferenceAdapter.loadLocalCityNameAuto(context);
						
						// The ids are not known yet and are stored as 0. loadLocationCity below
						// looks them up and message 3 overwrites them.
						provinceBean.setCountyId(0);
						provinceBean.setCountyName(provice_name);
						
						cityBean.setCountyId(0);
						cityBean.setCountyName(city_name);
		    	    	
		    	    	PreferenceAdapter.saveLocalProvinceId(context, provinceBean.getCountyId());
		    	    	PreferenceAdapter.saveLocalProvinceName(context, provinceBean.getCountyName());
		    	    	PreferenceAdapter.saveLocalCityId(context, cityBean.getCountyId());
		    	    	PreferenceAdapter.saveLocalCityName(context, cityBean.getCountyName());

		    	    	choose_province_city=getProvinceCityStr(provinceBean, cityBean);
		    	    	topScreenUtil_line.getCurrent_city_text().setText(choose_province_city);
		    	    	showLocalCity();
		    	    	
		    	    	loadLocationCity(city_name);
						builder.dismiss();
					}
				}).setOnNegativeButtonClickListener("其他城市", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same result as having no located city: the picker opens and cannot be
						// cancelled.
						builder.dismiss();
		    			loadProvinceAndCity();
		    			dialog_line.setCancelable(false);
					}
				}).setCancelable(false).build().showDialog();
    		}
    	}else if(!"".equals(PreferenceAdapter.loadLocalCityNameAuto(context))
    			&&!PreferenceAdapter.loadLocalCityNameAuto(context).contains(cityBean.getCountyName())
    			&&Location.locatedCityChecked==false){
    		// Offered when a saved city exists and the located city name does not contain it, and
    		// only while Location.locatedCityChecked is still false.
    		final TipsDialog.Builder builder=new TipsDialog.Builder(context);
			builder.setTitle("切换城市").setMessage("当前定位城市为："+PreferenceAdapter.loadLocalCityNameAuto(context)+",是否切换？")
			.setOnPositiveButtonClickListener("切换", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String provice_name=PreferenceAdapter.loadLocalProvinceNameAuto(context);
					String city_name=PreferenceAdapter.loadLocalCityNameAuto(context);
					
					provinceBean.setCountyId(0);
					provinceBean.setCountyName(provice_name);
					
					cityBean.setCountyId(0);
					cityBean.setCountyName(city_name);
	    	    	
	    	    	PreferenceAdapter.saveLocalProvinceId(context, provinceBean.getCountyId());
	    	    	PreferenceAdapter.saveLocalProvinceName(context, provinceBean.getCountyName());
	    	    	PreferenceAdapter.saveLocalCityId(context, cityBean.getCountyId());
	    	    	PreferenceAdapter.saveLocalCityName(context, cityBean.getCountyName());

	    	    	choose_province_city=getProvinceCityStr(provinceBean, cityBean);
	    	    	topScreenUtil_line.getCurrent_city_text().setText(choose_province_city);
	    	    	showLocalCity();
	    	    	loadLocationCity(city_name);
					builder.dismiss();
				}
			}).setDefaultNegativeButtonClickListener(true).setCancelable(false).build().showDialog();
    	}
    	// Set on every pass, so after the first time this method runs the switch prompt is not
    	// offered again while the flag stays true.
    	Location.locatedCityChecked=true;
	}

	
	/**
	 * Looks up a city name off the main thread and posts every matching row, with its parent's id
	 * and name, as message 3.
	 */
	private void loadLocationCity(final String cityName){
		//加载
		Thread t_line = new Thread(){
			public void run(){
				Message msg = handler.obtainMessage();
				List<CountyBean> list=new ArrayList<CountyBean>();
				// The left join to the parent row by upid supplies the province id and name; a
				// name can match several rows, so the handler decides which row to use.
				String sql="select b1.id id,b1.name name,b1.upid upid,b2.name upname from base_address b1 left join base_address b2 on b1.upid=b2.id where b1.name=?";
				Cursor cursor= sqlDB.rawQuery(sql, new String[]{cityName});
				if(cursor!=null){
					while(cursor.moveToNext()){
						CountyBean countyBean=new CountyBean();
						countyBean.setCountyName(cursor.getString(cursor.getColumnIndex("name")));
						countyBean.setCountyId(Integer.valueOf((cursor.getString(cursor.getColumnIndex("id")))));
						countyBean.setUpCountyName(cursor.getString(cursor.getColumnIndex("upname")));
						countyBean.setUpCountyId(Integer.valueOf((cursor.getString(cursor.getColumnIndex("upid")))));
						list.add(countyBean);
					}
					cursor.close();
				}
					// Posted even when nothing matched; message 3 then changes nothing.
					msg.what = 3;
					msg.obj = list;
				handler.sendMessage(msg);
			}
		};
		t_line.start();
	}
	
	
	/**
	 * Runs the same name lookup as loadLocationCity, but synchronously, for the auto-located
	 * county name. Only the first matching row is saved; with no match the saved county stays as
	 * it was.
	 */
	private void loadLocationCounty(final String countyName){
		List<CountyBean> list=new ArrayList<CountyBean>();
		String sql="select b1.id id,b1.name name,b1.upid upid,b2.name upname from base_address b1 left join base_address b2 on b1.upid=b2.id where b1.name=?";
		Cursor cursor= sqlDB.rawQuery(sql, new String[]{countyName});
		if(cursor!=null){
			while(cursor.moveToNext()){
				CountyBean countyBean=new CountyBean();
				countyBean.setCountyName(cursor.getString(cursor.getColumnIndex("name")));
				countyBean.setCountyId(Integer.valueOf((cursor.getString(cursor.getColumnIndex("id")))));
				countyBean.setUpCountyName(cursor.getString(cursor.getColumnIndex("upname")));
				countyBean.setUpCountyId(Integer.valueOf((cursor.getString(cursor.getColumnIndex("upid")))));
				list.add(countyBean);
			}
			cursor.close();
		}
		if(list.size()>0){
			PreferenceAdapter.saveLocalCountyId(context, list.get(0).getCountyId());
			PreferenceAdapter.saveLocalCountyName(context, list.get(0).getCountyName());
		}
	}
	
	/**
	 * Builds the "province-city" label. A null bean or an empty name gives the 未定位 placeholder,
	 * and a province containing one of the four listed municipality names gives just the city
	 * name.
	 */
	private String getProvinceCityStr(CountyBean c1,CountyBean c2){
		String str="";
		if(c1==null||c2==null||c1.getCountyName().length()==0||c2.getCountyName().length()==0){
			str="未定位";
		}else if(c1.getCountyName().contains("北京")||c1.getCountyName().contains("天津")
				||c1.getCountyName().contains("重庆")||c1.getCountyName().contains("上海")){
			str=c2.getCountyName();
		}else if(c1.getCountyName().equals("黑龙江省")||c1.getCountyName().equals("内蒙古自治区")){
			str=c1.getCountyName().substring(0,3)+"-"+c2.getCountyName();
		}else{
			// Other provinces keep their first two characters: a province "ABxyz" with city "CD"
			// gives "AB-CD".
			str=c1.getCountyName().substring(0,2)+"-"+c2.getCountyName();
		}
		return str;
	}
	
	/**
	 * 第一级别的省份被点击
	 */
	AdapterView.OnItemClickListener chooseprovince_OnItemClickListener = new AdapterView.OnItemClickListener() {
		
		// Resolves the tapped province, shows a progress state and loads its child rows on the
		// main thread, then hands them to message 2.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//隐藏第一级菜单大布局
			topScreenUtil_line.getLine_List().setVisibility(View.GONE);
			topScreenUtil_line.getPoplist_gridview().setVisibility(View.VISIBLE);
			
			String viewText=((TextView)view).getText().toString();
			// Matches on the visible text against the trimmed names. If nothing matches, tempBean
			// keeps its previous value and that province's children are loaded.
			for (CountyBean cb1 : provinceList) {
				if (viewText.equals(cb1.getCountyName().trim())){
					tempBean = cb1;
					break;
				}
			}
			
			// Both the list and the grid are hidden while loading; message 2 makes the grid
			// visible again.
			topScreenUtil_line.getLine_List().setVisibility(View.GONE);
			topScreenUtil_line.getPoplist_gridview().setVisibility(View.GONE);
			//显示dialog
			WindowManager.LayoutParams lp = dialog_line.getWindow().getAttributes();
			// Shrinks the dialog to 20% of screen height so only the progress bar shows, for
			// example 400 px on a 2000 px screen.
			lp.height = (int)(ScreenUtils.getScreenHeight(context) * 0.2);
			dialog_line.getWindow().setAttributes(lp);
			topScreenUtil_line.getPop_progressbar().setVisibility(View.VISIBLE);
			topScreenUtil_line.getPop_text_rl().setVisibility(View.GONE);
			
			
			Message msg = handler.obtainMessage();
			List<CountyBean> list=new ArrayList<CountyBean>();
			// Children are rows whose upid is the tapped province's id.
			Cursor cursor= sqlDB.query("base_address", new String[]{"name","id"}, "upid=?"
					, new String[]{tempBean.getCountyId()+""}, null, null, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					CountyBean countyBean=new CountyBean();
					countyBean.setCountyName(cursor.getString(cursor.getColumnIndex("name")));
					countyBean.setCountyId(Integer.valueOf((cursor.getString(cursor.getColumnIndex("id")))));
					list.add(countyBean);
				}
				cursor.close();
			}
				msg.what = 2;
				msg.obj = list;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * 第二级别的城市被点击
	 */
	AdapterView.OnItemClickListener choosecity_OnItemClickListener = new AdapterView.OnItemClickListener() {
		
		// Stores the tapped city and the province from tempBean as the new selection, updates both
		// labels, closes the dialog and saves all four values to preferences.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CountyBean county = cityList.get(position);
			// cityBean now refers to the same object held in cityList, so later setters on
			// cityBean also change that list entry.
			cityBean = county;
			
			// These compare with the short two-character names from loadProvinceAndCity; for the
			// four municipalities the label is a fixed municipality name instead of
			// "province-city".
			if(tempBean.getCountyName().equals("北京")) {
				choose_province_city = "北京市";
			}else if(tempBean.getCountyName().equals("天津")) {
				choose_province_city = "天津市";
			}else if(tempBean.getCountyName().equals("上海")) {
				choose_province_city = "上海市";
			}else if(tempBean.getCountyName().equals("重庆")) {
				choose_province_city = "重庆市";
			}else if(tempBean.getCountyName().equals("黑龙江省") || tempBean.getCountyName().equals("内蒙古自治区")) {
				choose_province_city = tempBean.getCountyName().substring(0,3) + "-" + cityBean.getCountyName();
			}else {
				choose_province_city = tempBean.getCountyName().substring(0,2) + "-" + cityBean.getCountyName();
			}
			
			
			topScreenUtil_line.getCurrent_city_text().setText(choose_province_city);
			dialog_line.dismiss();
			
			showLocalCity();
			// provinceBean gets tempBean's short name, which is what gets saved and later used for
			// highlighting in LineCityGridViewAdapter.
			provinceBean.setCountyId(tempBean.getCountyId());
			provinceBean.setCountyName(tempBean.getCountyName());
			
			//保存用户当前选择的区域数据  
			PreferenceAdapter.saveLocalProvinceId(context, provinceBean.getCountyId());
			PreferenceAdapter.saveLocalCityId(context, cityBean.getCountyId());
			PreferenceAdapter.saveLocalProvinceName(context, provinceBean.getCountyName());
			PreferenceAdapter.saveLocalCityName(context, cityBean.getCountyName());
		}
	};

	/**
	 * Holds only a drawable resource id, which AdvertisementAdapter shows in each row.
	 */
	public class MainPageAdBean{
		private int imageResourceId;

		public int getImageResourceId() {
			return imageResourceId;
		}

		public void setImageResourceId(int imageResourceId) {
			this.imageResourceId = imageResourceId;
		}
	}
	
	private HintDialog hintDialog;
	/**
	 * Sets up the image loader and points the banner at the current URL and command lists. It runs
	 * once from onCreateView and again after each successful ad response.
	 */
	private void init() {
		initImageLoader();
		// Preference lists win; the arrays from the last response are used only when preferences
		// return null.
		networkImages=  ImgURL();
		networkImagesCmd = ImgCmd();

        // Each page holder gets the shared click interface, so a tapped page reports its position
        // back to cbPageItemClickInterface.
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView(cbPageItemClickInterface);
			}
		}, networkImages)
        //设置指示器图标
		.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
		
		title.setText("优搭速配");
		
		hintDialog=new HintDialog(context);
	}
	
	/**
	 * Handles banner page taps by the command stored at the same position.
	 */
	NetworkImageHolderView.CBPageItemClickInterface cbPageItemClickInterface=new NetworkImageHolderView.CBPageItemClickInterface(){

		@Override
		public void clickItem(int position) {
			// Only the "oilcard" command does anything here; pages with any other command ignore
			// taps.
			if("oilcard".equals(networkImagesCmd.get(position))){
				Intent it=new Intent(context,JiayouChongzhiActivity.class);
				startActivity(it);
			}
		}
	};
	
	/**
	 * Configures the image loader singleton: memory and disk caching, MD5-hashed disk file names,
	 * newest requests first and below-normal thread priority.
	 */
	private void initImageLoader(){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        		.showImageForEmptyUri(R.drawable.ic_default_adimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.defaultDisplayImageOptions(defaultOptions)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 本地图片数据
	 */
	private ArrayList<Integer> localImages = new ArrayList<Integer>();
	  
	/**
	 * Adds one drawable id per entry, found by the name "ic_test_" plus its index, and appends the
	 * full set of page transformer names again for each entry.
	 */
	private void loadTestDatas(List<String> str) {
		//本地图片实例
		for(int i = 0;i < str.size();i++){
			localImages.add(getResId("ic_test_"+i,R.drawable.class));
			transformerList.add(ConvenientBanner.Transformer.DefaultTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.AccordionTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.BackgroundToForegroundTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.CubeInTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.CubeOutTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.DepthPageTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.FlipHorizontalTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.FlipVerticalTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.ForegroundToBackgroundTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.RotateDownTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.RotateUpTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.StackTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.ZoomInTransformer.getClassName());
			transformerList.add(ConvenientBanner.Transformer.ZoomOutTranformer.getClassName());
			transformerArrayAdapter.notifyDataSetChanged();
		}
	}
	
	private ArrayAdapter transformerArrayAdapter;
	private ArrayList<String> transformerList = new ArrayList<String>();
	
	/**
	 * Reads a static int field by name through reflection, for example R.drawable.ic_test_0. Any
	 * failure, such as a missing field, is printed and -1 is returned.
	 */
	public static int getResId(String variableName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(variableName);
			// For a static field the object argument of getInt is ignored, so passing the Field
			// itself works.
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Auto-scrolling runs only while the tab is the visible page, as set by setUserVisibleHint.
	 */
	@Override
	public void onResume() {
		LogHelper.d(subTAG,"onResume");
		super.onResume();
		//开始自动翻页
		if(isVisibleToUser){
			// Turns to the next banner page every 5000 ms.
			convenientBanner.startTurning(5000);
		}	
	}
	
	// 停止自动翻页
	@Override
	public void onPause() {
		super.onPause();
		// Guarded by the same flag as onResume, so turning is stopped only where it would have
		// been started.
		if(isVisibleToUser){
			convenientBanner.stopTurning();	
		}		
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * Called by the parent pager when this tab becomes visible or hidden; onResume and onPause
	 * read the stored flag.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogHelper.d(subTAG,"setUserVisibleHint:"+isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * The list entry must be an enum constant name of ConvenientBanner.Transformer; Enum.valueOf
	 * throws IllegalArgumentException for any other text.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		String name = transformerList.get(position);
		ConvenientBanner.Transformer transformer = ConvenientBanner.Transformer.valueOf(name);
		convenientBanner.setPageTransformer(transformer);
	}

	
	/**
	 * Returns the cached URL list, falling back to the last response's array only when preferences
	 * return null.
	 */
	public List<String> ImgURL() {
		List<String> setList = PreferenceAdapter.loadImageUrlList(context);
		if(setList==null){
			setList=Arrays.asList(images);
		}
		return setList;
	}
	
	/**
	 * Same fallback as ImgURL, for the click commands, so both lists keep matching order.
	 */
	public List<String> ImgCmd() {
		List<String> setList = PreferenceAdapter.loadImageCmdList(context);
		if(setList==null){
			setList=Arrays.asList(imagesCmd);
		}
		return setList;
	}



	/**
	 * Handles two results: a successful send from VoiceSendGoods, and any RESULT_OK reply, which
	 * is read as a scan result with a "result" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VoiceSendGoods returns SEND_QUIT after a successful send.
		if(requestCode==SEND_GOODS&&resultCode==VoiceSendGoods.SEND_QUIT){
			Toast.makeText(context, "发货成功，您可在我的订单页面的未定中看到这个订单信息", Toast.LENGTH_SHORT).show();
		}
		// Checked for every request code that returns RESULT_OK, not only the scan request.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			String result = extras.getString("result");
			Log.i("result",result);
			// An 11-character scan result is treated as a phone number and sent as a referral.
			if(result.length()==11){
				ShareFriends(result);
			}else if(result.equals("http://www.download-host.example/download/downloadapp.html")){
				// The one fixed download-page address is opened in an external viewer; any other
				// text is reported as a failed scan.
				Uri uri = Uri.parse(result);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}else{
				Toast.makeText(context, "扫描二维码失败", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends the referral on a new thread with a blocking GET and reports the outcome through
	 * showToast, since it is not on the main thread.
	 */
	public void ShareFriends(final String goodstypeid) {
		new Thread()
		{
			public void run(){
				String reString;
				OkHttpClientManager http = OkHttpClientManager.getInstance();
				OkHttpClientManager.GetDelegate get = http.getGetDelegate();
				try {
					String url = SystemConstant.URL.SHARE_FRIENDS;
					// phone is the scanned number; spreadphone is the logged-in account making the
					// referral.
					url += "?phone=" + goodstypeid;
					url += "&spreadphone=" + PreferenceAdapter.loadLoginAccount(context);
					String resultString = get.getAsString(url);
					// A null body is reported as a timeout or refused access.
					if(resultString!=null){
						Log.e("推荐返回",resultString);
						JSONObject rejson = new JSONObject(resultString);
						int result_code=rejson.getInt("result_code");
						if(result_code == 0) {
							showToast("被推荐成功");
						}else if(result_code == -1) {
							showToast("已推荐用户不可再次被推荐");
						}else {
							// Codes other than 0 and -1 take their message text from
							// DDDHApplication.jniCallBackParam, keyed by the code as a string.
							reString=DDDHApplication.jniCallBackParam.get(result_code+"");
							showToast(reString);
						}
					}else{
						showToast("连接超时或访问被拒绝");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Posts the toast to mHandler, created on the fragment's constructing thread, so worker
	 * threads such as ShareFriends can report results.
	 */
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Row count and getItem read the fragment's adList, while getView reads the list passed to the
	 * constructor, so both must be the same list for positions to line up.
	 */
	class AdvertisementAdapter extends BaseAdapter {
		private Context mContext;
		private List<MainPageAdBean> mList;
		private LayoutInflater inflater;
		
		public AdvertisementAdapter(Context context, List<MainPageAdBean> list) {
			mContext = context;
			mList = list;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public Object getItem(int position) {
			return adList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row and its tagged holder, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_campany_show_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.companyShowIV.setImageResource(mList.get(position).getImageResourceId());

			return convertView;
		}
	}
	
	/**
	 * Caches the row's image view for AdvertisementAdapter.
	 */
	static class ViewHolder {
		ImageView companyShowIV;

		public ViewHolder(View v) {
			companyShowIV = (ImageView) v.findViewById(R.id.iv_company_show);
		}
	}
	
	
	/*
	 * One,按首字母分组的省份GIRDVIEW Adapter
	 */
	class LineCityGridViewAdapter extends BaseAdapter {
		/**
		 * Adapter for the province grid under one initial letter in the picker.
		 */
		private Context context;
		private List<CountyBean> countryList; 
		
		public LineCityGridViewAdapter(Context context2,
				List<CountyBean> countryList2) {
			context=context2;
			countryList=countryList2;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public List<CountyBean> getCountryList() {
			return countryList;
		}

		public void setCountryList(List<CountyBean> countryList) {
			this.countryList = countryList;
		}

		@Override
		public int getCount() {
			return countryList.size();
		}

		@Override
		public Object getItem(int position) {
			return countryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell for every call, so convertView is never reused.
			CountyBean cb = countryList.get(position);
			View view = LayoutInflater.from(context).inflate(R.layout.only_textview_line_citylist, null);
			TextView onlyTv = (TextView) view.findViewById(R.id.only_tv);
			onlyTv.setText(cb.getCountyName());
			// Highlights a cell when the saved province name contains the cell's short name, so a
			// full saved name still matches its two- or three-character label.
			if(provinceBean.getCountyName().contains(cb.getCountyName())){
				view.setBackgroundResource(R.drawable.corner5);
				((TextView)view).setTextColor(Color.parseColor("#009FE9"));
			}
			return view;
		}

	}
	
	
	
	/*
	 * Two,市级里的GIRDVIEW Adapter
	 */
	class LineProGridViewAdapter extends BaseAdapter{
		/**
		 * Adapter for the city grid shown after a province is tapped.
		 */
		private Context myContext;
		private List<CountyBean> countyList;

		
		public List<CountyBean> getCountyList() {
			return countyList;
		}


		public void setCountyList(List<CountyBean> countyList) {
			this.countyList = countyList;
		}


		public LineProGridViewAdapter(Context context,List<CountyBean> list){
			this.myContext=context;
			countyList=list;
		}
		
		@Override
		public int getCount() {
			return countyList.size();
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
			CountyBean  county = countyList.get(position);
			View view = LayoutInflater.from(myContext).inflate(R.layout.only_textview_up, null);
			// Each cell is a quarter of the screen wide and a sixth high: on a 1080 px wide screen
			// that is 270 by 180 px.
			int mWindowWidth = ScreenUtils.getScreenWidth(myContext);
			view.setLayoutParams(new GridView.LayoutParams(mWindowWidth / 4, mWindowWidth / 6));
			TextView onlyTv = (TextView) view.findViewById(R.id.only_tv);
			String name=county.getCountyName(); 
			// Names longer than 8 characters keep their first 7 plus "..".
			if(name.length()>8){
				name=name.substring(0, 7)+"..";
			}
			onlyTv.setText(name);
			// Cities are highlighted by id, so a city saved with id 0 from the located-city
			// prompts matches no cell until message 3 stores its real id.
			if(county.getCountyId()==cityBean.getCountyId()){
				view.setBackgroundResource(R.drawable.corner5);
				((TextView)view).setTextColor(Color.parseColor("#009FE9"));
			}
			return view;
		}
		
	}
	
	/*
	 * Three,列表里的ListView Adapter
	 */
	class LineListViewAdapterMain1 extends BaseAdapter{
		/**
		 * Feeds the picker's province list: one row per pinyin initial, each row holding a header
		 * and a province grid.
		 */
		private Context myContext;
		private List<Map<String, List<CountyBean>>> list;
		
		public List<Map<String, List<CountyBean>>> getList() {
			return list;
		}

		public void setList(List<Map<String, List<CountyBean>>> list) {
			this.list = list;
		}

		public LineListViewAdapterMain1(Context context,List<Map<String, List<CountyBean>>> listMap){
			this.myContext=context;
			list=listMap;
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
			Map<String, List<CountyBean>> countyMap = list.get(position);
			String key="";
			List<CountyBean> countryList = new ArrayList<CountyBean>();
			// Each map is expected to hold one initial; if it holds more, the last key in
			// iteration order wins.
			for (String k : countyMap.keySet()) {
				key=k;
				countryList = countyMap.get(k);
			}
			View view = LayoutInflater.from(myContext).inflate(R.layout.only_textview_line, null);
			TextView onlyTv = (TextView) view.findViewById(R.id.only_tv);
			onlyTv.setText(key);
			GridView line_citygridview=(GridView) view.findViewById(R.id.line_citygridview);
			line_citygridview.setAdapter(new LineCityGridViewAdapter(myContext, countryList));
			
			// Every nested grid shares the province click handler, which reads the tapped cell's
			// text instead of its position.
			line_citygridview.setOnItemClickListener(chooseprovince_OnItemClickListener);
			
			return view;
		}
		
	}

}
