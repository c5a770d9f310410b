/*
 * Shows a paged list of freight postings fetched from a server and lets the user filter, sort and
 * act on them. downloadData builds one GET request from the shared filter fields (end county and
 * town, begin town, vehicle type, goods type, radius, keyword) and the paging cursor nextBeginId.
 * The response fills the shared list, and STOP_LIST_ANIMATION on the main handler then re-sorts
 * it, toggles the empty view and load-more, and redraws. Tapping a row loads the poster's profile
 * into a side panel. The option dialogs dial, text, bid or open signing for the chosen posting
 * (cgoods), and most of these actions also record it in the local database.
 */
package com.cq.dddh.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.AdapterOnCall;
import com.cq.dddh.adapter.FindGoodsAdapter02;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.bean.UserInfoBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.db.OrderDB;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.entity.GoodsInfoComprator2;
import com.cq.dddh.entity.GoodsInfoCompratorDistanceAsc;
import com.cq.dddh.entity.GoodsInfoCompratorDistanceDesc;
import com.cq.dddh.entity.GoodsInfoCompratorPriceAsc;
import com.cq.dddh.entity.GoodsInfoCompratorPriceDesc;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.util.LeftScreenUserInfoUtil;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.util.TopScreenSearchDistanceUtil;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener;
import com.cq.dddh.view.dialog.OptionDialogUtil;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.HFListView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdapterOnCall lets a caller ask this screen to redraw the list through oncall; the two listener
 * interfaces route row taps and the title-bar button here.
 */
public class FindGoodsActivity extends BaseActivity implements OnClickListener, OnItemClickListener, AdapterOnCall {
	private OkHttpClientManager okHttpClientManager;
	/**
	 * The one list the adapter draws, so every clear, add, remove or sort in place becomes visible
	 * after notifyDataSetChanged; 28 is only the starting capacity.
	 */
	private ArrayList<GoodInfoBean> list = new ArrayList<GoodInfoBean>(28);
	private ImageView playerstart;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Button condition;
	/**
	 * Request code for FiltrateGoodsActivity, matched in onActivityResult to apply the returned
	 * filters.
	 */
	public static final int ADD_CONDITION_GOODS = 124;
	/** 筛选后的开始区 **/
	private String beginTown = null;
	/** 筛选后的目标区 **/
	private String endTown = null;
	/** 筛选后的车型 **/
	private String carType = null;
	/** 筛选后的货物类型 **/
	private String goodsType = null;
	private TextView Texttile;
	private DiskCache diskCache;
	private CustomProgressDialog.Builder progressBuilder;

	private LinearLayout ll_search_distance, ll_sort_distance, ll_sort_price, ll_tools, ll_search_endaddress;
	private ImageView search_distance_icon, search_endaddress_icon;
	private Dialog option_dialog3, option_dialog4;
	private TipsDialog.Builder builder;
	private TipsDialog.BuilderWithEditView builderWithEditView;
	/** 用于获取发布货源信息的用户信息 **/
	private LeftScreenUserInfoUtil leftScreenUserInfoUitl;
	private DBHelper dbHelper;
	private SQLiteDatabase mydb;
	private OrderDB orderDB;
	private Context cont;
	/**
	 * Posting the user last picked; the dial, SMS, bid and sign listeners and the post-call prompt
	 * all read it, so it must be set before any option dialog appears.
	 */
	private GoodInfoBean cgoods;
	private TextView search_no_result;
	private HFListView hflistView;
	private MediaPlayer mPlayer;
	private boolean isplayer;
	private String testurl = "http://192.168.0.211/usvr.fcgi-findGoodsInfoById";
	private String myurl = "/goods/queryGoodsInfoPage.do";
	/**
	 * After each page that has records it becomes the infoid of the last record, so the next
	 * load-more asks for records after it; for example a page ending with infoid 4521 makes the
	 * next request send infoid=4521, while refreshes reset it to 0.
	 */
	private long nextBeginId = 0;// 下一页的起始位置
	final private String TAG = "FindGoodsActivity";
	private FindGoodsAdapter02 wddlistviewadapter;
	/** 停止下拉刷新的 动画 */
	final private int STOP_LIST_ANIMATION = 135;
	/** 点击要货物的时候进行判断 **/
	final private int GOODS_NO_ORDER = 137;
	/** 点击拔打电话 返回的时候进行跳转界面 **/
	final private int TO_PHONE_WITH_GOODSPUSHER = 3347;
	/** 开启二级页面返回的时候进行的标志 **/
	final private int REQUESTCODE = 337;
	/** 竞价成功 **/
	final private int OFFER_PRICE_SUCCESS = 10086;
	/** 竞价失败 **/
	final private int OFFER_PRICE_FAIL = 10087;
	/** 成功获取到了发布货源信息的用户信息 **/
	final private int QUERY_USERINFO_SUCCESS = 10088;
	/** 加载用户信息失败 **/
	final private int QUERY_USERINFO_FAIL = 10089;
	/**
	 * Replaced in initData with the logged-in user's row from the local database and handed to the
	 * list adapter.
	 */
	private UserBean user = new UserBean();

	/**
	 * 定义下拉刷新 和 上拉加载
	 */
	private boolean isRefresh = true;

	/**
	 * Created without a Looper argument while the activity is built, so messages are handled on
	 * the main thread; network callbacks post here to touch views and the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STOP_LIST_ANIMATION:
				stopListAnimation();
				break;
			case OFFER_PRICE_SUCCESS:
				Toast.makeText(cont, "竞价成功", Toast.LENGTH_SHORT).show();
				break;
			case OFFER_PRICE_FAIL:
				Toast.makeText(cont, "竞价失败", Toast.LENGTH_SHORT).show();
				break;
			case QUERY_USERINFO_SUCCESS:
				// Copies the profile onto every loaded posting from the same phone, so a later tap
				// on any of that poster's rows shows it without another request.
				UserInfoBean userinfo = (UserInfoBean) msg.obj;
				if (list != null) {
					for (GoodInfoBean gib : list) {
						if (gib.getPhone().equals(userinfo.getPhone()))
							gib.setUserinfo(userinfo);
					}
				}
				leftScreenUserInfoUitl.showUI(userinfo);
				break;
			case QUERY_USERINFO_FAIL:
				Toast.makeText(cont, "加载用户信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private Dialog searchDistanceDialog;

	/**
	 * Builds the radius picker dialog; relClickListener receives its choices.
	 */
	private TopScreenSearchDistanceUtil searchDistanceUtil;

	/**
	 * Search radius in metres sent as the distance parameter; stays 0 until a radius is picked,
	 * then 3000, 5000 or 10000.
	 */
	private int searchDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置为窗口属性
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before the content view is set, which is why it comes
		// ahead of super.onCreate and setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findgoods);
		// cont must be assigned before initProgress, which passes it to the progress dialog
		// builder.
		cont = this;
		initProgress();
		initLoader();
		initView();
		// initData creates the HTTP client and the adapter, so it must run before downloadData,
		// which uses the client and whose callback redraws through the adapter.
		initData();
		// 查询货源数据
		progressBuilder.build();
		downloadData();
		setClickEvent();
	}

	private void initLoader() {
		/** 设置图片缓存的值 **/
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();

		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		// Kept so ShowPhoto can find the cached file of an image already loaded by URL.
		diskCache = loader.getDiskCache();
	}

	private void initProgress() {
		progressBuilder = new CustomProgressDialog.Builder(cont);
		progressBuilder.setMessage("正在查询货物...").setCancelable(false);
	}

	/**
	 * Looks up the views and builds the two option dialogs: a three-action one (dial, SMS, sign)
	 * and a four-action one that adds bidding; showIsNeedGrabGoodsDialog picks between them by
	 * price.
	 */
	public void initView() {
		Texttile = (TextView) findViewById(R.id.title_text);
		condition = (Button) findViewById(R.id.navigation_right_button);
		hflistView = (HFListView) findViewById(R.id.list_goodinfo);
		hflistView.setOnItemClickListener(this);
		search_no_result = (TextView) findViewById(R.id.search_no_result);

		ll_tools = (LinearLayout) findViewById(R.id.ll_tools);
		ll_sort_distance = (LinearLayout) findViewById(R.id.ll_sort_distance);
		ll_sort_price = (LinearLayout) findViewById(R.id.ll_sort_price);
		ll_search_distance = (LinearLayout) findViewById(R.id.ll_search_distance);
		ll_search_endaddress = (LinearLayout) findViewById(R.id.ll_search_endaddress);

		search_endaddress_text = (TextView) findViewById(R.id.search_endaddress_text);
		search_endaddress_icon = (ImageView) findViewById(R.id.search_endaddress_icon);
		search_distance_text = (TextView) findViewById(R.id.search_distance_text);
		search_distance_icon = (ImageView) findViewById(R.id.search_distance_icon);

		builder = new TipsDialog.Builder(cont);
		builderWithEditView = new TipsDialog.BuilderWithEditView(cont);
		leftScreenUserInfoUitl = new LeftScreenUserInfoUtil(cont);

		// ACTION_DIAL only opens the dialer with the number filled in; the posting is then written
		// to the local order table and to recent contacts.
		OnClickListener onClickListener_dadianhua = new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOptionDialog();
				Uri u = Uri.parse("tel:" + cgoods.getPhone());
				Intent i = new Intent(Intent.ACTION_DIAL, u);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

				savaInOrder(cgoods);
				savaRencentContact(cgoods);
			}
		};
		OnClickListener onClickListener_faduanxin = new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOptionDialog();
				Uri u = Uri.parse("smsto:" + cgoods.getPhone());
				Intent i = new Intent(Intent.ACTION_SENDTO, u);
				startActivity(i);

				savaInOrder(cgoods);
				savaRencentContact(cgoods);
			}
		};

		// Opens an input dialog for a bid price; an empty trimmed entry only shows a toast and
		// leaves the dialog open.
		OnClickListener onClickListener_jingjia = new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOptionDialog();
				builderWithEditView.setTitle("竞价").setOnNegativeButtonClickListener("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						builderWithEditView.dismiss();
					}
				}).setOnPositiveButtonClickListener("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						String value = builderWithEditView.getEt_value().getText().toString().trim();
						if ("".equals(value)) {
							Toast.makeText(cont, "竞争价格不能为空", Toast.LENGTH_SHORT).show();
						} else {
							builderWithEditView.dismiss();
							// The posting is saved to the local order table before the bid request
							// is sent, so it is recorded even if the request fails.
							savaInOrder(cgoods);
							String url = SystemConstant.URL.OFFER_PRICE;
							url = url + "?infoid=" + cgoods.getInfoId();
							url = url + "&phone=" + PreferenceAdapter.loadLoginAccount(cont);
							url = url + "&price=" + value;
							okHttpClientManager.getGetDelegate().getAsyn(url, new ResultCallback<String>() {

								@Override
								public void onError(Request request, Exception e) {
									handler.sendEmptyMessage(OFFER_PRICE_FAIL);
								}

								@Override
								public void onResponse(String response) {
									try {
										JSONObject jobj = new JSONObject(response);
										int result_code = jobj.getInt("result_code");
										// A result_code of 0 counts as success; any other code, or
										// a body that is not valid JSON, posts OFFER_PRICE_FAIL.
										if (result_code==0) 
											handler.sendEmptyMessage(OFFER_PRICE_SUCCESS);
										else
											handler.sendEmptyMessage(OFFER_PRICE_FAIL);
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(OFFER_PRICE_FAIL);
									}
								}
							});
						}
					}
				}).build().showDialog();
			}
		};

		// Opens the signing screen with a Bundle under the key "bundle" holding the posting id,
		// the poster's phone and the posting itself; unlike dial and SMS it adds no recent
		// contact.
		OnClickListener onClickListener_qianyue = new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOptionDialog();
				Intent intent = new Intent(FindGoodsActivity.this, OrderAgreementActivity.class);
				Bundle bund = new Bundle();
				bund.putLong("orderinfoid", cgoods.getInfoId());
				bund.putString("orderphone", cgoods.getPhone());
				bund.putSerializable("cgoods", cgoods);
				intent.putExtra("bundle", bund);
				startActivity(intent);

				savaInOrder(cgoods);
			}
		};

		// The count argument matches the array lengths, and the arrays line up by position: icon
		// i, label i and listener i form one action.
		option_dialog3 = OptionDialogUtil.buildOptionDialog(cont, 3, new int[] { R.drawable.dadianhua, R.drawable.faduanxin, R.drawable.qianyue }, new String[] { "拨打电话", "发送短信", "邀请签约" }, new OnClickListener[] { onClickListener_dadianhua, onClickListener_faduanxin, onClickListener_qianyue });
		option_dialog4 = OptionDialogUtil.buildOptionDialog(cont, 4, new int[] { R.drawable.dadianhua, R.drawable.faduanxin, R.drawable.jingjia, R.drawable.qianyue }, new String[] { "拨打电话", "发送短信", "参与竞价", "邀请签约" }, new OnClickListener[] { onClickListener_dadianhua, onClickListener_faduanxin, onClickListener_jingjia, onClickListener_qianyue });
	}

	private void setClickEvent() {
		// Each tap moves the distance order default to up (ascending), up to down (descending),
		// down back to up. current_sort records distance as the active key so stopListAnimation
		// reapplies the order after every reload.
		ll_sort_distance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView sort_distance_text = (TextView) v.findViewById(R.id.sort_distance_text);
				ImageView sort_distance_icon1 = (ImageView) v.findViewById(R.id.sort_distance_icon1);
				ImageView sort_distance_icon2 = (ImageView) v.findViewById(R.id.sort_distance_icon2);
				current_sort = "distance";
				if ("default".equals(flag_sort_distance)) {
					flag_sort_distance = "up";
					sort_distance_text.setTextColor(Color.parseColor("#009FE9"));
					sort_distance_icon1.setImageResource(R.drawable.sort_up_2);
					sort_distance_icon2.setImageResource(R.drawable.sort_down_1);
					Toast.makeText(cont, "按距离升序排列", Toast.LENGTH_SHORT).show();
					Collections.sort(list, new GoodsInfoCompratorDistanceAsc());
					wddlistviewadapter.notifyDataSetChanged();
				} else if ("up".equals(flag_sort_distance)) {
					flag_sort_distance = "down";
					sort_distance_text.setTextColor(Color.parseColor("#009FE9"));
					sort_distance_icon1.setImageResource(R.drawable.sort_up_1);
					sort_distance_icon2.setImageResource(R.drawable.sort_down_2);
					Toast.makeText(cont, "按距离降序排列", Toast.LENGTH_SHORT).show();
					Collections.sort(list, new GoodsInfoCompratorDistanceDesc());
					wddlistviewadapter.notifyDataSetChanged();
				} else if ("down".equals(flag_sort_distance)) {
					flag_sort_distance = "up";
					sort_distance_text.setTextColor(Color.parseColor("#009FE9"));
					sort_distance_icon1.setImageResource(R.drawable.sort_up_2);
					sort_distance_icon2.setImageResource(R.drawable.sort_down_1);
					Toast.makeText(cont, "按距离升序排列", Toast.LENGTH_SHORT).show();
					Collections.sort(list, new GoodsInfoCompratorDistanceAsc());
					wddlistviewadapter.notifyDataSetChanged();
				}

			}
		});

		// Same cycle for price; each key keeps its own flag, so after distance up, a price tap and
		// then a distance tap, distance goes to down.
		ll_sort_price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView sort_price_text = (TextView) v.findViewById(R.id.sort_price_text);
				ImageView sort_price_icon1 = (ImageView) v.findViewById(R.id.sort_price_icon1);
				ImageView sort_price_icon2 = (ImageView) v.findViewById(R.id.sort_price_icon2);
				current_sort = "price";
				if ("default".equals(flag_sort_price)) {
					flag_sort_price = "up";
					sort_price_text.setTextColor(Color.parseColor("#009FE9"));
					sort_price_icon1.setImageResource(R.drawable.sort_up_2);
					sort_price_icon2.setImageResource(R.drawable.sort_down_1);
					Toast.makeText(cont, "按价格升序排列", Toast.LENGTH_SHORT).show();
					Collections.sort(list, new GoodsInfoCompratorPriceAsc());
					wddlistviewadapter.notifyDataSetChanged();
				} else if ("up".equals(flag_sort_price)) {
					flag_sort_price = "down";
					sort_price_text.setTextColor(Color.parseColor("#009FE9"));
					sort_price_icon1.setImageResource(R.drawable.sort_up_1);
					sort_price_icon2.setImageResource(R.drawable.sort_down_2);
					Toast.makeText(cont, "按价格降序排列", Toast.LENGTH_SHORT).show();
					Collections.sort(list, new GoodsInfoCompratorPriceDesc());
					wddlistviewadapter.notifyDataSetChanged();
				} else if ("down".equals(flag_sort_price)) {
					flag_sort_price = "up";
					sort_price_text.setTextColor(Color.parseColor("#009FE9"));
					sort_price_icon1.setImageResource(R.drawable.sort_up_2);
					sort_price_icon2.setImageResource(R.drawable.sort_down_1);
					Toast.makeText(cont, "按价格升序排列", Toast.LENGTH_SHORT).show();
					Collections.sort(list, new GoodsInfoCompratorPriceAsc());
					wddlistviewadapter.notifyDataSetChanged();
				}
			}
		});

		// Highlights the radius tab and shows the picker; refreshView runs first so the picker
		// reflects the stored choice.
		ll_search_distance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search_distance_text.setTextColor(Color.parseColor("#009FE9"));
				search_distance_icon.setImageResource(R.drawable.wlzx_xl_dj);
				searchDistanceUtil.refreshView();
				searchDistanceDialog.show();
			}
		});

		ll_search_endaddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cont, FindGoodsSearchActivity.class);
				// Request code 10000 is handled in onActivityResult, which reads the typed
				// keyword.
				startActivityForResult(intent, 10000);

			}
		});
	}

	/**
	 * The listeners are shared by both option dialogs and do not know which one is open, so each
	 * is checked and dismissed.
	 */
	private void closeOptionDialog() {
		if (option_dialog3.isShowing())
			option_dialog3.dismiss();
		if (option_dialog4.isShowing())
			option_dialog4.dismiss();
	}

	public void initData() {
		Texttile.setText("货源信息超市");
		condition.setText("筛选条件");
		condition.setOnClickListener(this);
		/** 初始化数据库操作 **/
		dbHelper = new DBHelper(this);
		// This writable database stays open for the life of the screen and backs OrderDB and the
		// recent-contact writes; onDestroy closes it.
		mydb = dbHelper.getWritableDatabase();
		Main04DB db04 = new Main04DB(mydb);
		this.orderDB = new OrderDB(mydb);
		user = db04.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(cont));
		// 设置adapter
		wddlistviewadapter = new FindGoodsAdapter02(this, list, user);
		hflistView.setAdapter(wddlistviewadapter);

		hflistView.setHFListViewListener(new HFListView.HFListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down refresh restarts paging from 0 and replaces the list; loadMore keeps
				// nextBeginId and appends.
				isRefresh = true;
				nextBeginId = 0l;
				downloadData();
			}

			@Override
			public void loadMore() {
				isRefresh = false;
				downloadData();
			}
		});
		// 获取okhttp 单例对象
		okHttpClientManager = OkHttpClientManager.getInstance();
		// Load-more starts off; stopListAnimation enables it only when a full page has arrived.
		hflistView.setCanLoadMore(false);

		deck1list_end = new ArrayList<AddressBean>();
		deck2list_end = new ArrayList<AddressBean>();

		adapter_end1 = new LeftDialog2CountyAndTownAdapter(cont, deck1list_end);
		adapter_end2 = new LeftDialog2CountyAndTownAdapter(cont, deck2list_end);

		// handler_end receives the address lists for the county and town levels, and the two deck
		// listeners record the picks.
		leftDialog2Deck_end = new LeftDialogDeckCountyAndTown(cont, deck1ItemClickListener_end, deck2ItemClickListener_end, handler_end, deck1list_end, deck2list_end, adapter_end1, adapter_end2, "local");
		leftDialog2Deck_end.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Greys the label only while it still shows the placeholder, so a chosen place
				// stays highlighted after the dialog closes.
				if ("目的地".equals(search_endaddress_text.getText().toString())) {
					search_endaddress_text.setTextColor(Color.parseColor("#999999"));
					search_endaddress_icon.setImageResource(R.drawable.wlzx_xl_mr);
				}
			}
		});

		searchDistanceUtil = new TopScreenSearchDistanceUtil(cont, relClickListener);
		searchDistanceDialog = searchDistanceUtil.getScreen();
		searchDistanceDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Labels set by a radius choice do not contain that word, so only an unchosen
				// placeholder is reset to grey.
				if (search_distance_text.getText().toString().indexOf("范围") >= 0) {
					search_distance_text.setTextColor(Color.parseColor("#999999"));
					search_distance_icon.setImageResource(R.drawable.wlzx_xl_mr);
				}

			}
		});
	}

	/**
	 * Builds the posting query from the shared filter state. Begin town, vehicle type and goods
	 * type are sent only when non-null; endTown from the filter screen overrides the town chosen
	 * in the address dialog; the keyword is sent URI-encoded only when non-empty. For example, a
	 * first load with a 5 km radius sends infoid=0 and distance=5000 along with lng, lat and the
	 * login phone.
	 */
	private void downloadData() {
		String[] lngAndLat = PreferenceAdapter.getLngAndLat(this);
		String url = SystemConstant.URL.QUERY_GOODS_SOURCE;
		url = url + "?infoid=" + nextBeginId;
		// Until a county is picked this sends the id of a freshly built AddressBean.
		url = url + "&end_county=" + current_address_country_end.getId();
		url = url + "&end_town=" + (endTown != null ? endTown : current_address_town_end.getId());
		if (beginTown != null)
			url = url + "&begin_town=" + beginTown;
		if (carType != null)
			url = url + "&car_type=" + carType;
		if (goodsType != null)
			url = url + "&goods_type=" + goodsType;
		url = url + "&distance=" + searchDistance;
		// getLngAndLat returns longitude at index 0 and latitude at index 1.
		url = url + "&lng=" + lngAndLat[0];
		url = url + "&lat=" + lngAndLat[1];
		url = url + "&phone=" + PreferenceAdapter.loadLoginAccount(cont);
		if (end_address != null && !"".equals(end_address))
			url = url + "&end_address=" + Uri.encode(end_address);
		okHttpClientManager.getGetDelegate().getAsyn(url, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// A failed request still posts STOP_LIST_ANIMATION, so the refresh header stops
				// and the empty view updates.
				Toast.makeText(FindGoodsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(STOP_LIST_ANIMATION);
			}

			@Override
			public void onResponse(String response) {
				LogHelper.d(TAG, "网络服务正确回应:" + response);

				try {
					JSONObject jsonRes = new JSONObject(response);
					int result_code = jsonRes.optInt("result_code");
					// Any non-zero result_code leaves the list as it was; only a success replaces
					// or extends it.
					if (result_code == 0) {
						if (isRefresh)
							list.clear();
						Log.e("next", nextBeginId + "");
						JSONArray resultList = jsonRes.optJSONArray("result_msg");
						JSONObject alist;
						if (resultList != null) {
							LogHelper.d(TAG, "记录数有多少条:" + resultList.length());
							for (int i = 0; i < resultList.length(); i++) {
								alist = resultList.optJSONObject(i);
								GoodInfoBean goods = new GoodInfoBean();
								goods.setBegin_address(alist.optString("begin_address"));
								goods.setBegin_county(alist.optString("begincounty"));
								goods.setBegin_town(alist.optString("begintown"));
								goods.setEnd_address(alist.optString("end_address"));
								goods.setEnd_county(alist.optString("endcounty"));
								goods.setEnd_town(alist.optString("endtown"));
								goods.setGoodsType(alist.optString("goodstypeid"));
								String infoIdString = alist.optString("infoid");
								// infoid is read as text and turned into a long because it also
								// serves as the paging cursor.
								goods.setInfoId(Long.valueOf(infoIdString));
								goods.setPhone(alist.optString("phone"));
								goods.setReleaseTime(alist.optString("releasetime"));
								goods.setPublisherName(alist.optString("username"));
								goods.setDistance(alist.optString("distance"));
								goods.setPrice(alist.optInt("price"));
								goods.setUserName(alist.optString("username"));
								goods.setRecvGoodsPhone(alist.optString("recvgoodsphone"));
								goods.setMileage(alist.optString("mileage"));
								goods.setAudioUrl(alist.optString("audiourl"));
								goods.setImgUrl(alist.optString("imgurl"));
								goods.setCr_value(alist.optInt("cr_value"));

								goods.setBeginlat(alist.optDouble("begin_lat"));
								goods.setBeginlng(alist.optDouble("begin_lng"));
								goods.setEndlat(alist.optDouble("end_lat"));
								goods.setEndlng(alist.optDouble("end_lng"));
								list.add(goods);
							}
							// Sorting happens later in stopListAnimation, so when the page had
							// records the last element here is the final record of that page in
							// server order.
							if (list != null && list.size() > 0) {
								nextBeginId = list.get(list.size() - 1).getInfoId();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (progressBuilder != null) {
						if (progressBuilder.dialogIsShowing()) {
							progressBuilder.dismiss();
						}
					}
				}
				handler.sendEmptyMessage(STOP_LIST_ANIMATION);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the back image and the filter button; the filter screen's answer comes back
		// under ADD_CONDITION_GOODS.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.navigation_right_button:
			Intent intent = new Intent(FindGoodsActivity.this, FiltrateGoodsActivity.class);
			startActivityForResult(intent, ADD_CONDITION_GOODS);
			break;
		}
	}

	/**
	 * item点击时加载并显示发布者的用户信息
	 * 
	 * @param i
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int i, long arg3) {
		// Sets cgoods and shows the panel's loading state. A cached profile is shown at once;
		// otherwise the poster's profile is requested and shown via QUERY_USERINFO_SUCCESS.
		cgoods = list.get(i);
		// Captured final so the response attaches the profile to the row that was tapped, even if
		// cgoods changes before it arrives.
		final GoodInfoBean clickedGoods = cgoods;
		leftScreenUserInfoUitl.showLoad();
		if (cgoods.getUserinfo() == null) {
			// 没有加载过用户信息
			String url = SystemConstant.URL.QUERY_USERINFO;
			url = url + "?phone=" + PreferenceAdapter.loadLoginAccount(cont);
			url = url + "&userphone=" + cgoods.getPhone();
			okHttpClientManager.getGetDelegate().getAsyn(url, new ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(QUERY_USERINFO_FAIL);
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jo = new JSONObject(response);
						int result_code = jo.optInt("result_code");
						if (result_code == 0) {
							JSONObject j = null;
							Message msg = handler.obtainMessage();
							// Two reply shapes are accepted: with result_rows, result_msg is a
							// JSON array text whose first element is used when rows > 0; without
							// it, result_msg is a single object text. Zero rows leaves j null and
							// posts a failure.
							if (jo.has("result_rows")) {
								if (jo.getInt("result_rows") > 0)
									j = new JSONArray(jo.getString("result_msg")).getJSONObject(0);
							} else {
								j = new JSONObject(jo.optString("result_msg"));
							}
							if (j == null) {
								handler.sendEmptyMessage(QUERY_USERINFO_FAIL);
								return;
							}
							UserInfoBean userinfo = new UserInfoBean();
							// The phone comes from the posting, not the reply, so the handler's
							// phone match links the profile to that poster's postings.
							userinfo.setPhone(clickedGoods.getPhone());
							userinfo.setHeadurl(j.optString("headurl"));
							userinfo.setName(j.optString("name"));
							userinfo.setSex(j.optString("sex"));
							userinfo.setSfz(j.optString("sfz"));
							userinfo.setCr_value(j.optInt("cr_value"));

							userinfo.setD_money(j.optInt("d_money"));
							userinfo.setE_value(j.optInt("e_value"));
							userinfo.setRelease_amount(j.optInt("release_amount"));

							userinfo.setTrans_amount(j.optInt("trans_amount"));
							userinfo.setTrans_volume(j.optInt("trans_volume"));
							userinfo.setPraise_amount(j.optInt("praise_amount"));
							userinfo.setBad_amount(j.optInt("bad_amount"));
							clickedGoods.setUserinfo(userinfo);
							msg.obj = userinfo;
							msg.what = QUERY_USERINFO_SUCCESS;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(QUERY_USERINFO_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(QUERY_USERINFO_FAIL);
					}
				}
			});
		} else {
			leftScreenUserInfoUitl.showUI(cgoods.getUserinfo());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10000) {
			// A null Intent leaves the current search as it is.
			if (data != null) {
				end_address = data.getStringExtra("keywords");
				Toast.makeText(cont, String.valueOf(data.getStringExtra("keywords")), Toast.LENGTH_SHORT).show();
				// A new keyword restarts paging, empties the list and reloads; the icon is hidden
				// and the label shows the keyword.
				isRefresh = true;
				nextBeginId = 0L;
				progressBuilder.build();
				if (list != null) {
					list.clear();
				}
				search_endaddress_text.setTextColor(Color.parseColor("#009FE9"));
				search_endaddress_text.setText(end_address);
				search_endaddress_icon.setVisibility(View.GONE);
				downloadData();
			}

		} else if (requestCode == ADD_CONDITION_GOODS) {
			switch (resultCode) {
			// Only result code CONDITION_GOODS_OK applies the filters and reloads. Any other result keeps the
			// current list.
			case FiltrateGoodsActivity.CONDITION_GOODS_OK:
				// Each extra that is missing resets its filter to null, so filters the screen does
				// not return are cleared, not kept.
				if (data.hasExtra("beginTown")) {
					beginTown = data.getStringExtra("beginTown");
					LogHelper.d(TAG, "获取到了开始地区:" + beginTown);
				} else
					beginTown = null;
				if (data.hasExtra("endTown")) {
					endTown = data.getStringExtra("endTown");
					LogHelper.d(TAG, "获取到了结束地区:" + endTown);
				} else
					endTown = null;
				if (data.hasExtra("carType"))
					carType = data.getStringExtra("carType");
				else
					carType = null;
				if (data.hasExtra("goodsType")) {
					goodsType = data.getStringExtra("goodsType");
				} else
					goodsType = null;
				isRefresh = true;
				nextBeginId = 0L;
				progressBuilder.build();
				if (list != null) {
					list.clear();
				}
				downloadData();
				break;
			default:
				break;
			}
		} else if (requestCode == TO_PHONE_WITH_GOODSPUSHER) {
			LogHelper.d(TAG, "拨打电话归来");
			// After the call returns, the user is offered the signing screen for cgoods, with the
			// same Bundle layout as the sign action.
			builder.setTitle("是否现在去邀请签约").setMessage("跳转到签约页面即可发起签约邀请").setOnNegativeButtonClickListener("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			}).setOnPositiveButtonClickListener("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FindGoodsActivity.this, OrderAgreementActivity.class);
					Bundle bund = new Bundle();
					bund.putLong("orderinfoid", cgoods.getInfoId());
					bund.putString("orderphone", cgoods.getPhone());
					bund.putSerializable("cgoods", cgoods);
					intent.putExtra("bundle", bund);
					startActivity(intent);
					builder.dismiss();
				}
			}).build();
			builder.showDialog();

		} else if (requestCode == REQUESTCODE) {
			switch (resultCode) {
			/***** 开启二级页面返回的时候的处理 *****/
			case REQUESTCODE:
				// The extra "I" carries the row index as text; the row is removed at that index
				// and the list redrawn.
				int i = Integer.parseInt(data.getStringExtra("I"));
				list.remove(i);
				wddlistviewadapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Uses the passed list and position, not the field, to pick cgoods. A posting from the
	 * logged-in phone only shows a notice; any other posting has its status checked with the
	 * server first.
	 */
	public void showIsNeedGrabGoodsDialog(int position, ArrayList<GoodInfoBean> list, Context context) {
		cgoods = list.get(position);
		if (cgoods.getPhone().equals(PreferenceAdapter.loadLoginAccount(context))) {
			final TipsDialog.Builder build = new TipsDialog.Builder(cont);
			build.setTitle("这是您自己发的货物").setMessage("你可以在我的订单中发货订单里面找到它").setOnPositiveButtonClickListener("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					build.dismiss();
				}
			}).build();
			build.showDialog();
		} else {

			progressBuilder.setTitle("提示").setMessage("正在查询货物状态").build();
			Log.e("货物id参数", cgoods.getInfoId() + "");
			String url = SystemConstant.URL.QUERY_GOODS_STATUS;
			url = url + "?phone=" + PreferenceAdapter.loadLoginAccount(cont);
			url = url + "&infoid=" + cgoods.getInfoId();
			okHttpClientManager.getGetDelegate().getAsyn(url, new ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					progressBuilder.dismiss();
					Toast.makeText(context, "查询货物状态失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					progressBuilder.dismiss();
					LogHelper.d(TAG, "判断货源信息状态:" + response);
					JSONObject res;
					try {
						res = new JSONObject(response);
						int result_code = res.optInt("result_code");
						Log.e("result_code", result_code + "");
						if (result_code != 0) {
							Toast.makeText(context, "查询货物状态失败", Toast.LENGTH_SHORT).show();
						} else {
							int status = new JSONObject(res.optString("result_msg")).optInt("status");
							// Status 1 means the posting is still open: price <= 0 shows the
							// four-action dialog with bidding, a set price shows the three-action
							// one. Any other status shows a notice and reloads from the first
							// page.
							if (status == 1) {
								if (cgoods.getPrice() <= 0)
									option_dialog4.show();
								else
									option_dialog3.show();
							} else {
								final TipsDialog.Builder buil = new TipsDialog.Builder(cont);
								buil.setTitle("提示").setMessage("这个货物已经被抢了").setOnPositiveButtonClickListener("确定", new OnClickListener() {

									@Override
									public void onClick(View v) {
										buil.dismiss();
									}
								}).build();
								buil.showDialog();
								isRefresh = true;
								nextBeginId = 0L;
								downloadData();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "查询货物状态失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Closing the helper ends the shared database used by orderDB and the recent-contact
		// writes, so neither may run after this.
		super.onDestroy();
		if (dbHelper != null)
			dbHelper.close();
	}

	@Override
	public void oncall(int position) {
		// Only redraws; the position argument is not used.
		wddlistviewadapter.notifyDataSetChanged();
	}

	/**
	 * 放大图片
	 * 
	 * @param photourl
	 */
	public void ShowPhoto(String photourl) {
		Intent intent = new Intent();
		ArrayList<String> pathList = new ArrayList<String>();
		// The path is taken from the image loader's disk cache, so the viewer opens the file the
		// list already downloaded.
		String cache_path = diskCache.get(photourl).getAbsolutePath();
		pathList.add(cache_path);
		intent.putStringArrayListExtra("pathList", pathList);
		intent.setClass(cont, ShowPhotoActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the map screen with the given coordinates and a label under the UserName extra.
	 */
	public void ShowMap(double lat, double lng, String name) {
		Intent it = new Intent(cont, ShowGoodsMap.class);
		it.putExtra("lat", lat);
		it.putExtra("lng", lng);
		it.putExtra("UserName", name);
		startActivity(it);
	}

	/**
	 * 添加用户相关信息到数据库表recent_contact 在拨打或者发短信之后执行此方法
	 * 
	 * @param cgoods
	 * @return
	 */
	protected long savaRencentContact(GoodInfoBean cgoods) {
		LogHelper.d(TAG, "向数据库表recent_contact插入数据:" + cgoods.toString());
		RecentContactDB rcbDB = new RecentContactDB(mydb);
		// Contact time is stored as minutes-resolution text, for example 2 PM on the fifth of
		// March is saved as the date followed by 14:00.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String simpleDate = simple.format(date);
		RecentContactBean rcb = new RecentContactBean();
		rcb.setPhone(PreferenceAdapter.loadLoginAccount(this));
		// With no publisher name a generic label and fixed header letters are used; otherwise the
		// header is the first character of the pinyin form and of the name itself.
		if (TextUtils.isEmpty(cgoods.getPublisherName())) {
			rcb.setLink_name("货主");
			rcb.setName_header("H");
			rcb.setName_header_chinese("货");
		} else {
			rcb.setLink_name(cgoods.getPublisherName());
			rcb.setName_header(PinyinUtil.toPinyinHelder(cgoods.getPublisherName()).substring(0, 1));
			rcb.setName_header_chinese(cgoods.getPublisherName().substring(0, 1));
		}

		rcb.setLink_phone(cgoods.getPhone());
		rcb.setRemark("货主");
		rcb.setLink_time(simpleDate);
		rcb.setStar_flag(0);
		long result;
		// Works as an upsert: an existing matching contact only gets its link time updated,
		// otherwise a new row is inserted; the database call's result is returned.
		if (rcbDB.queryRecentContactCount(rcb) > 0) {
			result = rcbDB.updateRecentContactLinkTime(rcb);
		} else {
			result = rcbDB.addRecentContact(rcb);
		}
		return result;
	}

	/**
	 * 添加用户相关信息到数据库表orderinfo 在拨打或者发短信之后执行此方法
	 * 
	 * @param cgoods
	 * @return
	 */
	protected long savaInOrder(GoodInfoBean cgoods) {
		// Delegates to OrderDB on the shared open database.
		return orderDB.savaInOrder(cgoods);
	}

	/**
	 * 停止下拉刷新的动画
	 */
	private void stopListAnimation() {
		// The pull-down header is stopped only for refresh loads.
		if (isRefresh)
			hflistView.setRefreshing(false);
		// A list size that is a non-zero multiple of 20 is taken to mean more pages may follow: 40
		// rows enables load-more, 37 or 0 disables it.
		if (list.size() > 0 && list.size() % 20 == 0) {
			hflistView.setCanLoadMore(true);
		} else {
			hflistView.setCanLoadMore(false);
		}
		// The base order is applied first; Collections.sort is stable, so when a distance or price
		// order follows, equal keys keep this base order.
		Collections.sort(list, new GoodsInfoComprator2());

		if ("distance".equals(current_sort)) {
			if ("up".equals(flag_sort_distance)) {
				Collections.sort(list, new GoodsInfoCompratorDistanceAsc());
			} else if ("down".equals(flag_sort_distance)) {
				Collections.sort(list, new GoodsInfoCompratorDistanceDesc());
			}
		} else if ("price".equals(current_sort)) {
			if ("up".equals(flag_sort_price)) {
				Collections.sort(list, new GoodsInfoCompratorPriceAsc());
			} else if ("down".equals(flag_sort_price)) {
				Collections.sort(list, new GoodsInfoCompratorPriceDesc());
			}
		}

		// An empty result hides the list and shows the no-result text in its place.
		if (list == null || list.size() == 0) {
			search_no_result.setVisibility(View.VISIBLE);
			hflistView.setVisibility(View.GONE);
		} else {
			search_no_result.setVisibility(View.GONE);
			hflistView.setVisibility(View.VISIBLE);
		}

		wddlistviewadapter.notifyDataSetChanged();
		if (progressBuilder != null) {
			if (progressBuilder.dialogIsShowing()) {
				progressBuilder.dismiss();
			}
		}
	}

	/**
	 * Sort states per key: "default" before the first tap, then "up" or "down".
	 */
	private String flag_sort_distance = "default";
	private String flag_sort_price = "default";

	/**
	 * Maps the three radius rows to 3000, 5000 or 10000 metres and a label; any other id keeps the
	 * previous radius and label. In every case it then stores the chosen id, closes the picker,
	 * restarts paging, empties the list and reloads.
	 */
	private OnClickListener relClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rel3) {
				searchDistance = 3000;
				search_distance_text.setText("三公里以内");
			} else if (v.getId() == R.id.rel5) {
				search_distance_text.setText("五公里以内");
				searchDistance = 5000;
			} else if (v.getId() == R.id.rel10) {
				search_distance_text.setText("十公里以内");
				searchDistance = 10000;
			}
			search_distance_icon.setVisibility(View.GONE);
			searchDistanceUtil.setChooseId(v.getId());
			searchDistanceDialog.dismiss();
			isRefresh = true;
			nextBeginId = 0L;
			progressBuilder.build();
			if (list != null) {
				list.clear();
			}
			downloadData();
		}
	};
	/**
	 * End county and town picked in the address dialog; downloadData reads their ids.
	 */
	private AddressBean current_address_country_end = new AddressBean();
	private AddressBean current_address_town_end = new AddressBean();

	private List<AddressBean> deck1list_end;
	private List<AddressBean> deck2list_end;
	private LeftDialogDeckCountyAndTown leftDialog2Deck_end;
	private LeftDialog2CountyAndTownAdapter adapter_end1;
	private LeftDialog2CountyAndTownAdapter adapter_end2;
	/**
	 * "default" until a sort tab is tapped, then "distance" or "price"; picks which flag
	 * stopListAnimation applies.
	 */
	private String current_sort = "default";
	/**
	 * Empty means no keyword is sent; set from FindGoodsSearchActivity's result.
	 */
	private String end_address = "";
	private TextView search_endaddress_text;
	private TextView search_distance_text;

	/**
	 * Picking a county only records it; nothing reloads until a town is picked.
	 */
	private OnDeck1ItemClickListener deck1ItemClickListener_end = new OnDeck1ItemClickListener() {

		@Override
		public void OnDeck1Click(AddressBean address) {
			current_address_country_end = address;
		}

	};
	/**
	 * Picking a town records it, shows it as the label, closes the dialog and reloads from the
	 * first page.
	 */
	private OnDeck2ItemClickListener deck2ItemClickListener_end = new OnDeck2ItemClickListener() {

		@Override
		public void OnDeck2Click(AddressBean address) {
			current_address_town_end = address;
			search_endaddress_text.setText(current_address_town_end.getAddress());
			search_endaddress_icon.setVisibility(View.GONE);
			Toast.makeText(cont, address.getAddress() + "=" + address.getId(), Toast.LENGTH_SHORT).show();
			leftDialog2Deck_end.dismiss();
			isRefresh = true;
			nextBeginId = 0L;
			progressBuilder.build();
			if (list != null) {
				list.clear();
			}
			downloadData();
		}
	};

	/**
	 * Message 30 carries the first-level address list and 50 the second; each is stored, handed to
	 * the dialog and to its adapter so all three share the same list, then redrawn. Exceptions,
	 * such as a wrong payload type, are printed and ignored.
	 */
	private Handler handler_end = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 30:
					deck1list_end = (List<AddressBean>) msg.obj;
					leftDialog2Deck_end.setDeck1list(deck1list_end);
					adapter_end1.setList(deck1list_end);
					adapter_end1.notifyDataSetChanged();
					break;
				case 50:
					deck2list_end = (List<AddressBean>) msg.obj;
					leftDialog2Deck_end.setDeck2list(deck2list_end);
					adapter_end2.setList(deck2list_end);
					adapter_end2.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
