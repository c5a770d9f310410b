/*
 * Shows a menu screen of tiles laid out in three rows, sizing the rows from the screen width and
 * sending each tile tap to its own action. onCreate initializes the Baidu map SDK, creates the
 * shared static PoiSearch, then calls Size() before initView(), because setViewSize copies the
 * computed Size into each row's height. A tap on the back image closes the screen. The recharge
 * tile opens JiayouChongzhiActivity. Four "nearby" tiles open TongYongBaiduMap with a different
 * SystemConstant value under the "flag" extra. The remaining tiles show a toast.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.cq.dddh.R;
import com.cq.dddh.constant.SystemConstant;

@SuppressWarnings("static-access")
public class ChestActivity extends Activity implements View.OnClickListener {
	private Context context;
	private int w, h;
	private int Size;
	/**
	 * Static, so every instance shares one search object, and each onCreate replaces it with a new
	 * instance.
	 */
	public static PoiSearch mPoiSearch;
	private ImageView mImage_back; // 返回按钮
	private LinearLayout mLinear_1; // 行线性布局
	private LinearLayout mLinear_2; // 行线性布局
	private LinearLayout mLinear_3; // 行线性布局
	private RelativeLayout mRelatv_jiayouchongzhi; // 加油卡充值
	private RelativeLayout mRelatv_yunjiachaxun;// 运价查询
	private RelativeLayout mRelatv_ditudaohang;// 地图导航
	private RelativeLayout mRelatv_tianqiyubao;// 天气预报
	private RelativeLayout mRelatv_fujinjiayou;// 附近加油
	private RelativeLayout mRelatv_fujinyinhang;// 附近银行
	private RelativeLayout mRelatv_fujintingche;// 附近停车
	private RelativeLayout mRelatv_fujinxiuche;// 附近修车
	private RelativeLayout mRelatv_fujinWIFI;// 附近WIFI
	private RelativeLayout mRelatv_weizhangchaxun;// 违章查询
	private RelativeLayout mRelatv_zaixiangoubao;// 在线购保
	private RelativeLayout mRelatv_shenghuojiaofei;// 生活缴费

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs with the application context before the layout is inflated and before
		// PoiSearch.newInstance() is called.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.chest_activity);
		context = this;
		mPoiSearch = PoiSearch.newInstance();
		// Must precede initView(); otherwise setViewSize would apply the default Size of 0 and the
		// rows would collapse.
		Size();
		initView();
		initData();
	}

	//获取设备宽高，计算每行的高度
	public void Size() {
		// 获取屏幕密度
		float scale = context.getResources().getDisplayMetrics().density;
		// Density is the dp-to-px factor, for example 3.0 on a 480dpi screen.
		Log.e("SCALE", scale + "");
		
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's pixel size; only the width feeds the result, and the
		// height is only logged.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int x = dm.widthPixels;
		int y = dm.heightPixels;
		
		// 35dp 转换为 px
		int s = (int) (35 * scale + 0.5f);
		
		// One quarter of the width left after a 35dp margin, using integer division. Example:
		// density 3.0 and width 1080 give s = (int)(105 + 0.5) = 105, so Size = (1080 - 105) / 4 =
		// 243 px.
		Size = (x-s) / 4;
		Log.e("SIZE", Size+"\n"+x+"\n"+y);
	}
	
	/**
	 * Sets only the height, reusing the layout params the view got when it was inflated, so its
	 * width and margins stay as the XML defines them.
	 */
	public void setViewSize(View view){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		Log.e("size", Size+"");
		lp.height = Size;
		// Setting the params again, not just changing the field, is what asks the view to lay
		// itself out again.
		view.setLayoutParams(lp);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		mImage_back = (ImageView) findViewById(R.id.image_back);
		
		mLinear_1 = (LinearLayout) findViewById(R.id.linnear1);
		mLinear_2 = (LinearLayout) findViewById(R.id.linnear2);
		mLinear_3 = (LinearLayout) findViewById(R.id.linnear3);
		
		mRelatv_jiayouchongzhi = (RelativeLayout) findViewById(R.id.chest_jiayoukachongzhi);
		mRelatv_yunjiachaxun = (RelativeLayout) findViewById(R.id.chest_yunjiachaxun);
		mRelatv_ditudaohang = (RelativeLayout) findViewById(R.id.chest_ditudaohang);

		mRelatv_tianqiyubao = (RelativeLayout) findViewById(R.id.chest_tianqiyubao);
		mRelatv_fujinjiayou = (RelativeLayout) findViewById(R.id.chest_fujinjiayou);
		mRelatv_fujinyinhang = (RelativeLayout) findViewById(R.id.chest_fujinyinhang);

		mRelatv_fujintingche = (RelativeLayout) findViewById(R.id.chest_fujintingche);
		mRelatv_fujinxiuche = (RelativeLayout) findViewById(R.id.chest_fujinxiuche);
		mRelatv_fujinWIFI = (RelativeLayout) findViewById(R.id.chest_fujinwifi);
		mRelatv_weizhangchaxun = (RelativeLayout) findViewById(R.id.chest_weizhangchaxun);
		mRelatv_zaixiangoubao = (RelativeLayout) findViewById(R.id.chest_zaixiangoubao);
		mRelatv_shenghuojiaofei = (RelativeLayout) findViewById(R.id.chest_shenghuojiaofei);
		
		// Each of the three rows gets the same height from Size().
		setViewSize(mLinear_1);
		setViewSize(mLinear_2);
		setViewSize(mLinear_3);
		
		// This one activity handles every click, and onClick tells the views apart by their ids.
		mImage_back.setOnClickListener(this);
		mRelatv_jiayouchongzhi.setOnClickListener(this);
		mRelatv_yunjiachaxun.setOnClickListener(this);
		mRelatv_ditudaohang.setOnClickListener(this);

		mRelatv_tianqiyubao.setOnClickListener(this);
		mRelatv_fujinjiayou.setOnClickListener(this);
		mRelatv_fujinyinhang.setOnClickListener(this);

		mRelatv_fujintingche.setOnClickListener(this);
		mRelatv_fujinxiuche.setOnClickListener(this);
		mRelatv_fujinWIFI.setOnClickListener(this);
		mRelatv_weizhangchaxun.setOnClickListener(this);
		mRelatv_zaixiangoubao.setOnClickListener(this);
		mRelatv_shenghuojiaofei.setOnClickListener(this);
	}

	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The four map tiles differ only in the flag extra, which selects the SystemConstant value
		// that TongYongBaiduMap receives.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.chest_jiayoukachongzhi:
			intent = new Intent(context, JiayouChongzhiActivity.class);
			startActivity(intent);
			break;
		case R.id.chest_yunjiachaxun:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		case R.id.chest_ditudaohang:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		case R.id.chest_tianqiyubao:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		case R.id.chest_fujinjiayou:
			intent = new Intent(context, TongYongBaiduMap.class);
			intent.putExtra("flag", SystemConstant.GAS_MAP);
			startActivity(intent);
			break;
		case R.id.chest_fujinyinhang:
			intent = new Intent(context, TongYongBaiduMap.class);
			intent.putExtra("flag", SystemConstant.BANK_MAP);
			startActivity(intent);
			break;
		case R.id.chest_fujintingche:
			intent = new Intent(context, TongYongBaiduMap.class);
			intent.putExtra("flag", SystemConstant.STOP_MAP);
			startActivity(intent);
			break;
		case R.id.chest_fujinxiuche:
			intent = new Intent(context, TongYongBaiduMap.class);
			intent.putExtra("flag", SystemConstant.REPAIR_MAP);
			startActivity(intent);
			break;
		case R.id.chest_fujinwifi:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		case R.id.chest_weizhangchaxun:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		case R.id.chest_zaixiangoubao:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		case R.id.chest_shenghuojiaofei:
			Toast.makeText(context, "程序员正在努力开发该功能，请耐心等待···", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
