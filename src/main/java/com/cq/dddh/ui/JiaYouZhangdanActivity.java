/*
 * Shows the logged-in user's oil-card recharge bills as a list grouped into month sections,
 * filtered by four tappable bars for year, month, bill status and payment method. onCreate wires
 * the views, builds the filter dialogs and the adapter, then runs a first query; each filter
 * choice and each pull-to-refresh calls queryData again. queryData turns the current bar texts
 * into GET parameters, and its asynchronous callback parses the JSON into the shared list and
 * posts a QUERY_* code to handler. handler sorts and groups that list into mapByMonth and
 * orderformMonthList, the two collections the adapter reads, then notifies the adapter and closes
 * the progress dialog. Filter state lives only in the bar texts: a bar still showing its
 * placeholder word leaves that field out of the query, except year, which then defaults to the
 * current year.
 */
package com.cq.dddh.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.OilOrderform;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.entity.OilOrderformCompratorMonthDesc;
import com.cq.dddh.uiadapter.OilOrderformAdapter;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.TopScreenFangShiUtil;
import com.cq.dddh.util.TopScreenNianFenUtil;
import com.cq.dddh.util.TopScreenYueFenUtil;
import com.cq.dddh.util.TopScreenZhuangTaiUtil;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.widget.HFListView;
import com.cq.dddh.widget.HFListView.HFListViewListener;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four filter bars, which initView registers.
 */
public class JiaYouZhangdanActivity extends BaseActivity implements
		OnClickListener {

	private Context context;
	private TextView title;
	private HFListView list_zhangdan;
	/**
	 * Flat rows of the current query: queryData empties it, the response callback appends one
	 * entry per JSON element, and handler sorts and groups it.
	 */
	private List<OilOrderform> list;
	private BaseAdapter listAdapter;
	private Calendar c;
	private CustomProgressDialog.Builder progressBuilder;
	/**
	 * Set by the pull-to-refresh listener; while true, handler also ends the list's refresh
	 * animation after each result.
	 */
	private boolean isRefresh;
	private int queries; // counts queryData calls: only the latest one's answer fills the shared list
	/**
	 * Message codes the response callback posts to handler: rows parsed, request or parse failure,
	 * and a zero row count.
	 */
	private final int QUERY_SUCCESS = 100;
	private final int QUERY_FAIL = 200;
	private final int QUERY_NO_RESULT = 300;
	
	/**
	 * Year dialog choices: the current year and the four before it, each with a 年 suffix; index 0
	 * is also the default year sent in queries.
	 */
	private List<String> yearList;
	/**
	 * Month dialog items: a 月份 placeholder at index 0, then two-digit labels 01月 to 12月.
	 */
	private List<String> monthList;
	// 年份布局
	private LinearLayout ll_nianfen;
	private TextView tv_nianfen;
	private ImageView iv_nianfen;
	private TopScreenNianFenUtil nianfenUtil;
	private Dialog nianfenDialog;
	// 月份(账单数据)
	private LinearLayout ll_yuefen;
	private TextView tv_yuefen;
	private ImageView iv_yuefen;
	private TopScreenYueFenUtil yuefenUtil;
	private Dialog yuefenDialog;
	// 账单状态
	private LinearLayout ll_zhuangtai;
	private TextView tv_zhuangtai;
	private ImageView iv_zhuangtai;
	private TopScreenZhuangTaiUtil zhuangtaiUtil;
	private Dialog zhuangtaiDialog;
	// 支付方式
	private LinearLayout ll_fangshi;
	private TextView tv_fangshi;
	private ImageView iv_fangshi;
	private TopScreenFangShiUtil fangshiUtil;
	private Dialog fangshiDialog;
	
	/**
	 * Section keys in display order and the rows for each key; the adapter is built with these two
	 * references, so every update clears and refills them in place rather than assigning new
	 * collections.
	 */
	private List<String> orderformMonthList;
	private Map<String,List<OilOrderform>> mapByMonth;
	
	/**
	 * Parses each order's orderformtime while grouping by month; a value not in this pattern
	 * throws ParseException, caught by handler's catch block, so notifyDataSetChanged is skipped
	 * for that message.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiayou_zhangdan);
		context = JiaYouZhangdanActivity.this;
		// initView must run first: initData and queryData read the bar TextViews it looks up.
		initView();
		initData();
		queryData();
	}

	private void initView(){
		list_zhangdan = (HFListView) findViewById(R.id.list_zhangdan);
		title = (TextView) findViewById(R.id.title_text);
		
		ll_nianfen = (LinearLayout) findViewById(R.id.ll_nianfen);
		ll_yuefen = (LinearLayout) findViewById(R.id.ll_yuefen);
		ll_zhuangtai = (LinearLayout) findViewById(R.id.ll_zhuangtai);
		ll_fangshi = (LinearLayout) findViewById(R.id.ll_fangshi);
		ll_nianfen.setOnClickListener(this);
		ll_yuefen.setOnClickListener(this);
		ll_zhuangtai.setOnClickListener(this);
		ll_fangshi.setOnClickListener(this);
		tv_nianfen = (TextView) findViewById(R.id.tv_nianfen);
		iv_nianfen = (ImageView) findViewById(R.id.iv_nianfen);
		tv_yuefen = (TextView) findViewById(R.id.tv_yuefen);
		iv_yuefen = (ImageView) findViewById(R.id.iv_yuefen);
		tv_zhuangtai = (TextView) findViewById(R.id.tv_zhuangtai);
		iv_zhuangtai = (ImageView) findViewById(R.id.iv_zhuangtai);
		tv_fangshi = (TextView) findViewById(R.id.tv_fangshi);
		iv_fangshi = (ImageView) findViewById(R.id.iv_fangshi);
	}
	
	private void initData() {
		title.setText("我的加油账单");
		title.setVisibility(View.VISIBLE);

		mapByMonth = new HashMap<String,List<OilOrderform>>();
		orderformMonthList = new ArrayList<String>();
		list = new ArrayList<OilOrderform>();
		yearList = new ArrayList<String>();
		monthList = new ArrayList<String>();
		c = Calendar.getInstance();
		// c holds the current time, so i from 0 to 4 gives this year back to four years earlier.
		for (int i = 0; i < 5; i++) {
			int year = c.get(Calendar.YEAR) - i;
			yearList.add(year + "年");
		}
		monthList = new ArrayList<String>();
		monthList.add("月份");
		for (int i = 1; i <= 12; i++) {
			// Pads 1 to 9 with a leading zero so every label is two digits plus 月, e.g. 3 becomes
			// 03月; queryData relies on this by taking the first two characters.
			monthList.add((i < 10 ? ("0" + i) : i) + "月");
		}

		listAdapter = new OilOrderformAdapter(context, mapByMonth, orderformMonthList);
		list_zhangdan.setAdapter(listAdapter);
		// Paging is off; loadMore below does nothing and only onRefresh re-runs the query.
		list_zhangdan.setCanLoadMore(false);
		list_zhangdan.setHFListViewListener(new HFListViewListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				queryData();
			}

			@Override
			public void loadMore() {
			}
		});
		// Each filter bar follows the same pattern: the util builds a dialog whose item clicks go
		// to the matching relClickListener, and on dismiss the bar returns to grey with the
		// default arrow only if its text still contains the placeholder word, that is, no real
		// choice was made.
		nianfenUtil = new TopScreenNianFenUtil(context, nianfen_relClickListener, yearList);
		nianfenDialog = nianfenUtil.getScreen();
		nianfenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (tv_nianfen.getText().toString().contains("年份")) {
					tv_nianfen.setTextColor(Color.parseColor("#999999"));
					iv_nianfen.setImageResource(R.drawable.wlzx_xl_mr);
				}
			}
		});

		yuefenUtil = new TopScreenYueFenUtil(context, yuefen_relClickListener, monthList);
		yuefenDialog = yuefenUtil.getScreen();
		yuefenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (tv_yuefen.getText().toString().contains("月份")) {
					tv_yuefen.setTextColor(Color.parseColor("#999999"));
					iv_yuefen.setImageResource(R.drawable.wlzx_xl_mr);
				}
			}
		});

		zhuangtaiUtil = new TopScreenZhuangTaiUtil(context, zhuangtai_relClickListener);
		zhuangtaiDialog = zhuangtaiUtil.getScreen();
		zhuangtaiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (tv_zhuangtai.getText().toString().contains("状态")) {
					tv_zhuangtai.setTextColor(Color.parseColor("#999999"));
					iv_zhuangtai.setImageResource(R.drawable.wlzx_xl_mr);
				}
			}
		});

		fangshiUtil = new TopScreenFangShiUtil(context, fangshi_relClickListener);
		fangshiDialog = fangshiUtil.getScreen();
		fangshiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (tv_fangshi.getText().toString().contains("方式")) {
					tv_fangshi.setTextColor(Color.parseColor("#999999"));
					iv_fangshi.setImageResource(R.drawable.wlzx_xl_mr);
				}
			}
		});
	}
	
	private void queryData() {
		// ShowproDialog creates a new progress dialog on each call; handler's finally closes
		// whichever one progressBuilder points to at that moment.
		ShowproDialog("正在查询...");
		list.clear();
		// Captures this request's number; a callback whose number no longer matches queries
		// belongs to an older request and is dropped, so a slow earlier response cannot overwrite
		// the results for newer filters.
		final int query = ++queries;
		String url = SystemConstant.URL.QUERY_MY_OIL_ORDERFORM;
		url +="?phone=" + PreferenceAdapter.loadLoginAccount(context);
		// 年份
		if (tv_nianfen.getText().toString().contains("年份")) {
			// Year is always sent: with the placeholder still shown it falls back to yearList
			// index 0, the current year; substring(0, 4) keeps the four digits and drops the 年
			// suffix.
			url +="&year=" + yearList.get(0).substring(0, 4);
		}else {
			url +="&year=" + tv_nianfen.getText().toString().substring(0, 4);
		}
		// 月份
		if (!tv_yuefen.getText().toString().contains("月份")) {
			// Month is sent only when a real month is chosen; the first two characters of a label
			// such as 03月 give month=03.
			url +="&month=" + tv_yuefen.getText().toString().substring(0, 2);
		}
		// 状态
		if (tv_zhuangtai.getText().toString().contains("等待")) {
			// Status text maps to finish_flag by keyword: 等待 gives 0, 支付成功 gives 1, 充值成功 gives 2;
			// any other text, such as the placeholder, sends no finish_flag.
			url +="&finish_flag=0";
		}else if (tv_zhuangtai.getText().toString().contains("支付成功")) {
			url +="&finish_flag=1";
		}else if (tv_zhuangtai.getText().toString().contains("充值成功")) {
			url +="&finish_flag=2";
		}
		// 支付方式
		if (tv_fangshi.getText().toString().contains("微信")) {
			// Payment method is sent as the full name of the matched channel; text matching none
			// of the three keywords sends no tradetype.
			url +="&tradetype=" + "微信支付";
		}else if (tv_fangshi.getText().toString().contains("支付宝")) {
			url +="&tradetype=" + "支付宝支付";
		}else if (tv_fangshi.getText().toString().contains("银联")) {
			url +="&tradetype=" + "银联支付";
		}
		// Both callbacks hand their outcome to handler as a message code instead of touching views
		// themselves.
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				// A stale request reports nothing; the newer request posts its own result.
				if (query != queries)
					return;
				handler.sendEmptyMessage(QUERY_FAIL);
			}
			@Override
			public void onResponse(String response) {
				if (query != queries)
					return;
				try {
					JSONObject jo = new JSONObject(response);
					int result_code = jo.getInt("result_code");
					// result_code 0 means success; result_rows then decides between filling the
					// list and QUERY_NO_RESULT, and result_msg carries the rows as a JSON array
					// inside a string, hence getString followed by a second parse.
					if (result_code == 0) {
						int result_rows = jo.getInt("result_rows");
						if (result_rows>0) {
							JSONArray ja = new JSONArray(jo.getString("result_msg"));
							for (int i = 0; i < ja.length(); i++) {
								JSONObject o = ja.getJSONObject(i);
								OilOrderform of = new OilOrderform();
								// optString returns a default for a missing field instead of
								// throwing, so an absent field does not abort the whole parse.
								of.setOilcardid(o.optString("oilcardid"));
								of.setOrderformtime(o.optString("orderformtime"));
								of.setTradetype(o.optString("tradetype"));
								of.setOrderformmoney(o.optString("orderformmoney"));
								of.setTradestatus(o.optString("tradestatus"));
								of.setRechargestatus(o.optString("rechargestatus"));
								of.setFinish_flag(o.optString("finish_flag"));
								list.add(of);
							}
							handler.sendEmptyMessage(QUERY_SUCCESS);
						}else {
							handler.sendEmptyMessage(QUERY_NO_RESULT);
						}
					}else {
						handler.sendEmptyMessage(QUERY_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Malformed JSON or a missing result_code or result_rows ends up here as
					// QUERY_FAIL.
					handler.sendEmptyMessage(QUERY_FAIL);
				} 
			}
		});
	}

	/**
	 * Replaces progressBuilder with a fresh dialog showing msg; the back key closes it, and
	 * returning false leaves the key event unconsumed.
	 */
	public void ShowproDialog(String msg) {
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(true)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progressBuilder.dismiss();
						}
						return false;
					}
				}).build();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so the no-argument
	 * Handler binds to the main looper and handleMessage runs where view and adapter updates
	 * belong.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case QUERY_SUCCESS:
					if (isRefresh) {
						list_zhangdan.setRefreshing(false);
					}
					
					mapByMonth.clear();
					orderformMonthList.clear();
					
					// Sorted before grouping, so both the order of rows within a section and the
					// order in which sections first appear in orderformMonthList follow this
					// comparator.
					Collections.sort(list,new OilOrderformCompratorMonthDesc());
					
					// 判断是否是所有月份 是，则分月份显示， 不是，则显示当前选择月份账单
					if (tv_yuefen.getText().toString().contains("月份")) {
						for (OilOrderform of : list) {
							Date tradeDate = sdf.parse(of.getOrderformtime());
							Calendar c = Calendar.getInstance();
							c.setTime(tradeDate);
							// Calendar.MONTH is zero-based: a time whose month field is 03 yields
							// 2, so m is 3 and the key is 3月, without the leading zero the month
							// labels carry.
							int m = c.get(Calendar.MONTH)+1;
							List<OilOrderform> ofList;
							// The first row of a month creates its list and records the key, so
							// orderformMonthList gets each month once, in sorted order.
							if (mapByMonth.containsKey(m + "月")) {
								ofList = mapByMonth.get(m+"月");
							}else {
								ofList = new ArrayList<OilOrderform>();
								orderformMonthList.add(m + "月");
							}
							ofList.add(of);
							mapByMonth.put(m+"月", ofList);
						}
					}else {
						// A single section keyed by the chosen label, e.g. 03月, holding every row,
						// since the request already carried that month.
						orderformMonthList.add(tv_yuefen.getText().toString());
						// This map entry holds a copy of the list that queryData clears and
						// refills, so it stays intact while a new query runs; both branches
						// leave the adapter reading from mapByMonth and orderformMonthList in
						// place.
						mapByMonth.put(tv_yuefen.getText().toString(), new ArrayList<OilOrderform>(list));
					}
					listAdapter.notifyDataSetChanged();
					break;
				// Failure and an empty result both clear the sections, so the list shows nothing
				// rather than the previous filter's rows; only failure shows a toast.
				case QUERY_FAIL:
					mapByMonth.clear();
					orderformMonthList.clear();
					listAdapter.notifyDataSetChanged();
					if (isRefresh) {
						list_zhangdan.setRefreshing(false);
					}
					Toast.makeText(context,"查询充值记录失败", Toast.LENGTH_LONG).show();
					break;
				case QUERY_NO_RESULT:
					mapByMonth.clear();
					orderformMonthList.clear();
					listAdapter.notifyDataSetChanged();
					if (isRefresh) {
						list_zhangdan.setRefreshing(false);
					}
					break;
				}
			} catch (Exception e) {
				// Exceptions such as a ParseException from orderformtime are only logged; finally
				// still closes the progress dialog.
				e.printStackTrace();
			} finally {
				if (progressBuilder != null) {
					progressBuilder.dismiss();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.ll_nianfen:
			// Highlights the tapped bar's label and arrow in blue while its dialog is open; the
			// dismiss listener undoes this when no real choice was made.
			TextView tv_nianfen = ((TextView) v.findViewById(R.id.tv_nianfen));
			ImageView iv_nianfen = ((ImageView) v.findViewById(R.id.iv_nianfen));
			tv_nianfen.setTextColor(Color.parseColor("#009FE9"));
			iv_nianfen.setImageResource(R.drawable.wlzx_xl_dj);
			nianfenUtil.refreshView();
			nianfenDialog.show();
			break;
		case R.id.ll_yuefen:
			TextView tv_yuefen = ((TextView) v.findViewById(R.id.tv_yuefen));
			ImageView iv_yuefen = ((ImageView) v.findViewById(R.id.iv_yuefen));
			tv_yuefen.setTextColor(Color.parseColor("#009FE9"));
			iv_yuefen.setImageResource(R.drawable.wlzx_xl_dj);
			yuefenUtil.refreshView();
			yuefenDialog.show();
			break;
		case R.id.ll_zhuangtai:
			TextView tv_zhuangtai = ((TextView) v.findViewById(R.id.tv_zhuangtai));
			ImageView iv_zhuangtai = ((ImageView) v.findViewById(R.id.iv_zhuangtai));
			tv_zhuangtai.setTextColor(Color.parseColor("#009FE9"));
			iv_zhuangtai.setImageResource(R.drawable.wlzx_xl_dj);
			zhuangtaiUtil.refreshView();
			zhuangtaiDialog.show();
			break;
		case R.id.ll_fangshi:
			TextView tv_fangshi = ((TextView) v.findViewById(R.id.tv_fangshi));
			ImageView iv_fangshi = ((ImageView) v.findViewById(R.id.iv_fangshi));
			tv_fangshi.setTextColor(Color.parseColor("#009FE9"));
			iv_fangshi.setImageResource(R.drawable.wlzx_xl_dj);
			fangshiUtil.refreshView();
			fangshiDialog.show();
			break;
		default:
			break;
		}
	}
	
	// 年份
	private OnClickListener nianfen_relClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// setChooseId passes the tapped item's id to the util; the bar's label is then copied
			// from that item's own TextView.
			nianfenUtil.setChooseId(v.getId());
			switch (v.getId()) {
			case R.id.rel1:
				TextView tv1 = (TextView) v.findViewById(R.id.rel1_tv);
				tv_nianfen.setText(tv1.getText());
				break;
			case R.id.rel2:
				TextView tv2 = (TextView) v.findViewById(R.id.rel2_tv);
				tv_nianfen.setText(tv2.getText());
				break;
			case R.id.rel3:
				TextView tv3 = (TextView) v.findViewById(R.id.rel3_tv);
				tv_nianfen.setText(tv3.getText());
				break;
			case R.id.rel4:
				TextView tv4 = (TextView) v.findViewById(R.id.rel4_tv);
				tv_nianfen.setText(tv4.getText());
				break;
			case R.id.rel5:
				TextView tv5 = (TextView) v.findViewById(R.id.rel5_tv);
				tv_nianfen.setText(tv5.getText());
				break;
			default:
				break;
			}
			// Every year choice hides the arrow, unlike the other three bars, where the rel0 item
			// shows it again.
			iv_nianfen.setVisibility(View.GONE);
			nianfenDialog.dismiss();
			// Dismissing first and querying after means queryData reads the bar text set just
			// above.
			queryData();
		}
	};
	
	// 月份(账单数据)
	private OnClickListener yuefen_relClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			yuefenUtil.setChooseId(v.getId());
			switch (v.getId()) {
			case R.id.rel0:
				TextView tv0 = (TextView) v.findViewById(R.id.rel0_tv);
				tv_yuefen.setText(tv0.getText());
				break;
			case R.id.rel1:
				TextView tv1 = (TextView) v.findViewById(R.id.rel1_tv);
				tv_yuefen.setText(tv1.getText());
				break;
			case R.id.rel2:
				TextView tv2 = (TextView) v.findViewById(R.id.rel2_tv);
				tv_yuefen.setText(tv2.getText());
				break;
			case R.id.rel3:
				TextView tv3 = (TextView) v.findViewById(R.id.rel3_tv);
				tv_yuefen.setText(tv3.getText());
				break;
			case R.id.rel4:
				TextView tv4 = (TextView) v.findViewById(R.id.rel4_tv);
				tv_yuefen.setText(tv4.getText());
				break;
			case R.id.rel5:
				TextView tv5 = (TextView) v.findViewById(R.id.rel5_tv);
				tv_yuefen.setText(tv5.getText());
				break;
			case R.id.rel6:
				TextView tv6 = (TextView) v.findViewById(R.id.rel6_tv);
				tv_yuefen.setText(tv6.getText());
				break;
			case R.id.rel7:
				TextView tv7 = (TextView) v.findViewById(R.id.rel7_tv);
				tv_yuefen.setText(tv7.getText());
				break;
			case R.id.rel8:
				TextView tv8 = (TextView) v.findViewById(R.id.rel8_tv);
				tv_yuefen.setText(tv8.getText());
				break;
			case R.id.rel9:
				TextView tv9 = (TextView) v.findViewById(R.id.rel9_tv);
				tv_yuefen.setText(tv9.getText());
				break;
			case R.id.rel10:
				TextView tv10 = (TextView) v.findViewById(R.id.rel10_tv);
				tv_yuefen.setText(tv10.getText());
				break;
			case R.id.rel11:
				TextView tv11 = (TextView) v.findViewById(R.id.rel11_tv);
				tv_yuefen.setText(tv11.getText());
				break;
			case R.id.rel12:
				TextView tv12 = (TextView) v.findViewById(R.id.rel12_tv);
				tv_yuefen.setText(tv12.getText());
				break;
			default:
				break;
			}
			// Choosing rel0 shows the arrow again, any other item hides it; if rel0's label
			// contains 月份, queryData omits the month and handler groups rows by month again.
			if (v.getId()!=R.id.rel0) {
				iv_yuefen.setVisibility(View.GONE);
			}else {
				iv_yuefen.setVisibility(View.VISIBLE);
			}
			yuefenDialog.dismiss();
			queryData();
		}
	};
	
	// 账单状态
	private OnClickListener zhuangtai_relClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			zhuangtaiUtil.setChooseId(v.getId());
			switch (v.getId()) {
			case R.id.rel0:
				TextView tv0 = (TextView) v.findViewById(R.id.rel0_tv);
				tv_zhuangtai.setText(tv0.getText());
				break;
			case R.id.rel1:
				TextView tv1 = (TextView) v.findViewById(R.id.rel1_tv);
				tv_zhuangtai.setText(tv1.getText());
				break;
			case R.id.rel2:
				TextView tv2 = (TextView) v.findViewById(R.id.rel2_tv);
				tv_zhuangtai.setText(tv2.getText());
				break;
			case R.id.rel3:
				TextView tv3 = (TextView) v.findViewById(R.id.rel3_tv);
				tv_zhuangtai.setText(tv3.getText());
				break;
			default:
				break;
			}
			// Same arrow rule as the month bar; a label without 等待, 支付成功 or 充值成功 sends no status
			// filter.
			if (v.getId()!=R.id.rel0) {
				iv_zhuangtai.setVisibility(View.GONE);
			}else {
				iv_zhuangtai.setVisibility(View.VISIBLE);
			}
			zhuangtaiDialog.dismiss();
			queryData();
		}
	};
	
	// 支付方式
	private OnClickListener fangshi_relClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			fangshiUtil.setChooseId(v.getId());
			switch (v.getId()) {
			case R.id.rel0:
				TextView tv0 = (TextView) v.findViewById(R.id.rel0_tv);
				tv_fangshi.setText(tv0.getText());
				break;
			case R.id.rel1:
				TextView tv1 = (TextView) v.findViewById(R.id.rel1_tv);
				tv_fangshi.setText(tv1.getText());
				break;
			case R.id.rel2:
				TextView tv2 = (TextView) v.findViewById(R.id.rel2_tv);
				tv_fangshi.setText(tv2.getText());
				break;
			case R.id.rel3:
				TextView tv3 = (TextView) v.findViewById(R.id.rel3_tv);
				tv_fangshi.setText(tv3.getText());
				break;
			default:
				break;
			}
			// Same arrow rule again; a label without 微信, 支付宝 or 银联 sends no tradetype filter.
			if (v.getId()!=R.id.rel0) {
				iv_fangshi.setVisibility(View.GONE);
			}else {
				iv_fangshi.setVisibility(View.VISIBLE);
			}
			fangshiDialog.dismiss();
			queryData();
		}
	};
}
