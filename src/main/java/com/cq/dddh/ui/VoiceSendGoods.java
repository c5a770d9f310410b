/*
 * Runs the screen where a user publishes a goods listing. The listing can carry one voice clip,
 * recorded while the record button is held, and a cropped photo; the user also picks start and end
 * addresses and a goods type, and everything is posted to the server as a multipart upload. The
 * start address is first filled by reverse-geocoding the stored coordinates, then replaced by
 * results from SearchAddress. Choosing a goods type or an address calls countPrice, which asks
 * PriceUtil for a price and a distance. Worker threads, network callbacks and activity results
 * report back to the UI through `handler` using numeric message codes. The audio file name depends
 * on the static audioCount; onDestroy empties audioCache and saves the count.
 */
package com.cq.dddh.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cq.dddh.DDDHApplication;
import com.cq.dddh.HorizontalListView.HorizontalListView;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.PoiBean;
import com.cq.dddh.bean.PriceRuleBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.listener.GetPriceListener;
import com.cq.dddh.uiadapter.GoodsPhotoAdapter;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.uiadapter.MediaRecorderAdapter;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.OkHttpClientManager.UploadDelegate;
import com.cq.dddh.util.PriceUtil;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.LeftDialog;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;
import com.cq.dddh.view.dialog.OptionDialogUtil;
import com.cq.dddh.view.dialog.TipsDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音发货信息
 * 
 */
public class VoiceSendGoods extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, OnTouchListener,
		OnGetGeoCoderResultListener {

	/**
	 * Passed to setResult when the success dialog's confirm button is tapped, so the calling
	 * screen can tell that the listing was published.
	 */
	public static final int SEND_QUIT = 998;
	public static final String TAG = "VoiceSendGoods";
	private Context context;
	// 录音用到的变量
	private MediaRecorder mRecorder;
	private File dir;
	private long downtimestamp;
	private long uptimestamp;
	/**
	 * Static, so every instance shares it. It forms the file name
	 * audioCache/source{audioCount}.amr used for recording, playback, deletion and upload.
	 * InitData loads it from prefs, and deleteFile and onDestroy set it back to 1; no code here
	 * increments it.
	 */
	private static int audioCount = 1;
	private ImageView back;
	private Button voicetrecode;// 录音按钮
	private TextView voice_time;// 录音状态显示
	private Button voicesendgoods;// 发送货物信息
	private Dialog head_dialog;// 相册相机选择框
	private String beginCountyName;// 起始地区县
	private String beginTownName;// 起始地街道
	private String endCountyName;// 目的地地区县
	private String endTownName;// 目的地街道
	private HorizontalListView hztlistview;// 货物照片列表
	private ImageView tianjiahuowu;// 如果没有添加照片 显示该加号
	private TextView sendgoods_num;// 单位
	private SQLiteDatabase sqlDB; // 操作本地数据
	private DBHelper dbh; // 创建数据库
	private EditText sendgoods_recvphone;// 收货人电话
	private RelativeLayout sendgoods_publish;// 起始地点
	private RelativeLayout sendgoods_closed;// 目的地址
	private RelativeLayout beginaddressmap;
	private RelativeLayout endaddressmap;
	private TextView beginaddress;
	private TextView endaddress;
	private TextView endcounty;
	private PoiBean endpoibean;
	private ImageView recode_play;// 播放
	private ImageView recode_delete;// 删除录音
	private RelativeLayout voice_relativelayout;// 提示背影
	private RelativeLayout voice_hint;
	private Bitmap huowuimage;// 裁切的货物图片
	private GoodsPhotoAdapter goodsPhotoAdapter;// 本地适配器
	private MediaRecorderAdapter mediarecorderAdapter;
	private String myurl = "goods/insertGoodsInfo_with_file.do";// 发货网址
	private String testsendgoods = "http://203.0.113.10/Upload-releaseGoodsInfo";// 发货测试路径
	private String testgoodstypeurl = "http://203.0.113.10/usvr.fcgi-getGoodsType";// 货物类型测试路径
	private String getneartown = "http://203.0.113.10/usvr.fcgi-getNearTown";// 获取街道
	private CustomProgressDialog.Builder progressBuilder;// 转圈等待框
	private SharedPreferences pref;// 保存录音编号
	private Main04DB main04DB;// 用户信息封装类
	private int AddressforWho;// 地址选择
	/**
	 * "0" acts as the "no address yet" value: addbeginWords skips saving when it sees "0" or an
	 * empty string. UpLoadGoods only checks it for null.
	 */
	private String beginAddressStr = "0";// 起始地地址
	private LatLng begin_latlng;// 起始经纬度
	private LatLng end_latlng;// 目的地经纬度
	private String[] goodstype;
	/**
	 * Pixel width of one photo cell, computed in Size(); sethztSize and setvtcSize use it to size
	 * the photo strip.
	 */
	private int Size;
	private int rowHeight;
	private TipsDialog.Builder mDialogBuilder;// 确定这个对话框
	private int itemSpacing;
	private OkHttpClientManager okHttpClientManager;
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity
	 * and its handleMessage runs there. Codes: 1 photo added, 2 network failure, 3 upload
	 * response, 30 county list, 50 town list, 110011 recording tick.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:// 相机相册返回值
				// The builder is dismissed and nulled, so the next ShowproDialog call creates a
				// fresh one instead of reusing a closed dialog.
				if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
					progressBuilder = null;
				}
				// msg.obj here is stringlist, sent by onActivityResult after a crop finishes.
				ArrayList<Bitmap> list = (ArrayList<Bitmap>) msg.obj;
				if (list != null || list.size() > 0) {
					// A new adapter is attached only when the list holds exactly one bitmap, that
					// is, after the first photo. With more bitmaps this case leaves the view as it
					// is.
					if (list.size() == 1) {
						tianjiahuowu.setVisibility(View.GONE);
						goodsPhotoAdapter = new GoodsPhotoAdapter(list, context);// 列表
						hztlistview.setAdapter(goodsPhotoAdapter);
						goodsPhotoAdapter.notifyDataSetChanged();
					}
				}else{
					tianjiahuowu.setVisibility(View.VISIBLE);
					Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 网络异常
				if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
					progressBuilder = null;

				}
				Toast.makeText(context, "网络连接失败",Toast.LENGTH_SHORT ).show();
				break;
			case 3:// 发货返回信息
				if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
					progressBuilder = null;
				}
				try {
					// The body is JSON with result_code 0 meaning success. Codes 1 to 7 map to
					// fixed toasts; any other code is looked up in
					// DDDHApplication.jniCallBackParam by its string form, e.g. 12 is looked up as
					// "12".
					JSONObject json = new JSONObject(msg.obj.toString());
					int result_code = json.getInt("result_code");
					Log.e("result3返回值", result_code + "");
					if (result_code==0) {
						//发货提示框——发货成功
				        mDialogBuilder.showDialog();
				        // Only after a successful publish are the addresses written to the local
				        // history tables, the start address with type 1 and the destination with
				        // type 2.
				        addbeginWords(1);
				        addendWords(2);
						} else if (result_code==1) {
							Toast.makeText(context, "上传参数有误", Toast.LENGTH_LONG).show();
						} else if (result_code==2) {
							Toast.makeText(context, "因为操作频繁被拒绝访问", Toast.LENGTH_LONG).show();
						} else if (result_code==3 || result_code==4) {
							Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
						} else if (result_code==5) {
							Toast.makeText(context, "用户未登录", Toast.LENGTH_LONG).show();
						} else if (result_code==6 || result_code==7) {
							Toast.makeText(context, "用户未通过认证，无权访问该功能", Toast.LENGTH_LONG).show();
						} else {
							String reString = DDDHApplication.jniCallBackParam
									.get(result_code + "");
							Toast.makeText(context, reString, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 30:// 地区
				// Codes 30 and 50 refill the county pane and the town pane of the two-pane address
				// dialog, storing each list in the dialog and in its matching adapter.
				deck1list = (List<AddressBean>) msg.obj;
				leftDialog2Deck.setDeck1list(deck1list);
				adapter1.setList(deck1list);
				adapter1.notifyDataSetChanged();
				break;
			case 50:// 街道
				deck2list = (List<AddressBean>) msg.obj;
				leftDialog2Deck.setDeck2list(deck2list);
				adapter2.setList(deck2list);
				adapter2.notifyDataSetChanged();

				break;
			case 110011:
				// Sent by the ticker thread from setProgressBar. Each tick is about 800 ms but is
				// shown to the user as one second.
				progressBar.setProgress(progressbarstatus);
				voice_time.setText("已录制：" + progressbarstatus + "s");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 发货货物类型
	 */
	private ArrayList<PriceRuleBean> goodstypelist = new ArrayList<PriceRuleBean>();

	private TextView location_text;
	private String sendphone;

	private PriceUtil priceutil;

	private EditText reference_price;

	private TextView route_distance;

	/**
	 * Hint placed in the price field whenever no computed price is available.
	 */
	private String MorenJiage = "等待竞价";

	/**
	 * Counts the ticker's 800 ms steps for the current recording. onTouch reads it on release to
	 * reject short clips and then resets it to 0.
	 */
	private int progressbarstatus = 0;

	private ProgressBar progressBar;

	private Thread progressThread;

	private ArrayList<Bitmap> stringlist = new ArrayList<Bitmap>();// 照片保存数组
	private ArrayList<MediaRecorder> recodelist = new ArrayList<MediaRecorder>();
	private RelativeLayout sendgoods_type;// 货物类型
	private GeoCoder mGeoCoder;
	private LeftDialog leftDialog;
	private LeftDialogDeckCountyAndTown leftDialog2Deck;
	// 判断参数
	private int beginCountyId = 0;// 开始地区ID
	private int beginTownId = 0;// 开始街道ID
	private MediaPlayer player;
	// 起始地
	private double begin_lat_old = 0.0;
	private double begin_lng_old = 0.0;
	private double begin_lat_new = 0.0;
	private double begin_lng_new = 0.0;
	// 目的地

	private TextView begincounty;// 起始地名称
	private int endCountyId = 0;// 结束地区id
	private int endTownId = 0;// 结束地街道id
	private String endAddressStr = "0";// 目的地地址
	private String recvphone = "0";// 联系电话
	private double end_lat_old = 0.0;
	private double end_lng_old = 0.0;
	private double end_lat_new = 0.0;
	private double end_lng_new = 0.0;
	/**
	 * Distance in metres, sent as "dis". It keeps the 20000000 default unless PriceUtil reports a
	 * distance under 20000 km.
	 */
	private int goods_distance = 20000000;// 两地距离
	private List<AddressBean> deck1list;// 县
	private List<AddressBean> deck2list;// 镇
	private LeftDialog2CountyAndTownAdapter adapter1;// 左边适配器
	private LeftDialog2CountyAndTownAdapter adapter2;// 右边适配器
	private int DialogforWho;// 选中的地址
	private UserBean userBean;
	private AddressBean current_address_country;
	private AddressBean current_address_country_temp;// 左边点击的县的bean
	private AddressBean current_address_town;
	private TextView price_fuhao;
	private int goodstypeid = 0;// 货物类型ID
	private static final int TAKE_PICTURE = 8401;
	private static final int PHOTO_ALBUM = 8402;
	private static final int END_ADDRESS = 8412;
	private static final int BEGIN_ADDRESS = 8413;
	private static final int FINISH = 842;
	/**
	 * 1 makes deleteFile show a "deleted" toast; onDestroy sets 2 so that cleanup stays silent.
	 */
	private int deleteFlag = 1;// 删除标记
	private boolean isRecording = false;// 录音状态判断
	private boolean isplayer = false;// 播放状态
	private float goodsprice = 0;// 货物价格
	private boolean isunit = true;
	private PriceRuleBean pricebean = null;
	private String goodsunit;// 货物单位
	private int[] data = new int[100];
	int hasData = 0;

	/**
	 * 货物类型弹窗点击事件
	 */
	private OnItemClickListener dialogItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The same position indexes goodstype and goodstypelist, because loadgoodstype fills
			// both in the same order.
			goodsunit = goodstype[position];
			sendgoods_num.setText(goodsunit);
			pricebean = goodstypelist.get(position);
			goodstypeid = goodstypelist.get(position).getId();
			leftDialog.dismiss();
			// The price depends on pricebean, so it is recomputed as soon as a new type is chosen.
			countPrice();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: Size() needs the display metrics, InitView must bind reference_price
		// before InitData attaches its watcher, and the table checks need sqlDB, which InitData
		// opens.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_sendgoods);
		context = this;
		Size();
		okHttpClientManager = OkHttpClientManager.getInstance();
		priceutil = new PriceUtil(context);
		InitView();
		InitData();
		beginaddressTableExsit();
		endaddressTableExsit();
	}

	/**
	 * head_dialog is the gallery/camera chooser; both of its listeners close it before starting
	 * their intent.
	 */
	private void closeOptionDialog() {
		if (head_dialog.isShowing()) {
			head_dialog.dismiss();
		}
	}
	/**
	 * Converts dp to px with +0.5f rounding and splits the width left over after 160 dp into four
	 * cells. Example: density 2.0 and 1080 px wide gives s=320, Size=(1080-320)/4=190,
	 * itemSpacing=44 and rowHeight=102.
	 */
	public void Size() {

		float scale = context.getResources().getDisplayMetrics().density;
		Log.e("SCALE", scale + "");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		int s = (int) (160.0f * scale + 0.5f);
		itemSpacing = (int) (22.0f * scale + 0.5f);
		rowHeight = (int) (51.0f * scale + 0.5f);
		Size = (screenWidth - s) / 4;
		Log.e("SIZE", Size + "\n" + screenWidth + "\n" + screenHeigh);
	}

	/**
	 * Sizes the strip for i cells, each followed by one spacing gap. Example: i=2, Size=190 and
	 * spacing 44 give a width of 468 and a height of 190.
	 */
	public void sethztSize(int i) {
		ViewGroup.LayoutParams lp = hztlistview
				.getLayoutParams();
		Log.e("size", Size + "");
		lp.width = (Size * i) + itemSpacing * (i);
		lp.height = Size;
		hztlistview.setLayoutParams(lp);
	}

	/**
	 * Performs the same calculation as sethztSize, on the same hztlistview.
	 */
	public void setvtcSize(int i) {
		ViewGroup.LayoutParams lp = hztlistview
				.getLayoutParams();
		Log.e("size", Size + "");
		lp.width = (Size * i) + itemSpacing * (i);
		lp.height = Size;
		hztlistview.setLayoutParams(lp);

	}

	/**
	 * 初始化视图
	 */
	public void InitView() {
		back = (ImageView) findViewById(R.id.image_back);
		hztlistview = (HorizontalListView) findViewById(R.id.horizonlistview_huowu);// 加入货物
		tianjiahuowu = (ImageView) findViewById(R.id.voice_tianjiahuowu);// 加号
		voicesendgoods = (Button) findViewById(R.id.voice_sendgoods);// 提交信息
		voicetrecode = (Button) findViewById(R.id.therecording_button);// 录音
		recode_play = (ImageView) findViewById(R.id.voice_play);// 开始播放录音
		recode_delete = (ImageView) findViewById(R.id.voice_delete);// 删除录音
		sendgoods_num = (TextView) findViewById(R.id.voice_numofunit);// 单位
		sendgoods_recvphone = (EditText) findViewById(R.id.voice_acceptphone);// 收货默认是空
		sendgoods_type = (RelativeLayout) findViewById(R.id.sendgoods_type);// 物品类型
		beginaddressmap = (RelativeLayout) findViewById(R.id.sendgoods_publishmap);// 起始地址
		beginaddress = (TextView) findViewById(R.id.publish_address);// 起始地址
		endaddressmap = (RelativeLayout) findViewById(R.id.sendgoods_closedmap);// 目的地地址
		endaddress = (TextView) findViewById(R.id.closed_address);// 目的地地址
		reference_price = (EditText) findViewById(R.id.reference_price);// 预估价格
		price_fuhao = (TextView) findViewById(R.id.price_fuhao);
		voice_relativelayout = (RelativeLayout) findViewById(R.id.voice_relative);// 播放背影
		voice_hint = (RelativeLayout) findViewById(R.id.voice_hint);
		route_distance = (TextView) findViewById(R.id.route_distance);// 两地距离户
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		voice_time = (TextView) findViewById(R.id.text_time);
		// Taps go to this activity's onClick, which switches on view id. The record button uses a
		// touch listener instead, so both the press and the release are seen.
		back.setOnClickListener(this);
		tianjiahuowu.setOnClickListener(this);
		voicesendgoods.setOnClickListener(this);
		voicetrecode.setOnTouchListener(this);
		hztlistview.setOnItemLongClickListener(this);
		hztlistview.setOnItemClickListener(this);
		recode_delete.setOnClickListener(this);
		recode_play.setOnClickListener(this);
		sendgoods_type.setOnClickListener(this);
		beginaddressmap.setOnClickListener(this);
		endaddressmap.setOnClickListener(this);

		// The playback/delete panel stays hidden until a clip long enough to keep exists; the hint
		// is shown in its place.
		voice_relativelayout.setVisibility(View.GONE);
		voice_hint.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	public void InitData() {
		dbh = new DBHelper(context); // 创建数据库
		sqlDB = dbh.getWritableDatabase(); // 获取可操作的数据库
		main04DB = new Main04DB(sqlDB);
		userBean = main04DB.queryUserBeanByPhone(PreferenceAdapter
				.loadLoginAccount(this));// 获取用户信息
		// The stored pair is read as index 0 = longitude and index 1 = latitude. Double.valueOf
		// throws if either string is not a number.
		String[] strings = PreferenceAdapter.getLngAndLat(context);
		begin_lat_new = Double.valueOf(strings[1]);// 用户地址
		begin_lng_new = Double.valueOf(strings[0]);
		Log.e("自动获取的经纬度", begin_lat_new + ";" + begin_lng_new);
		begin_latlng = new LatLng(begin_lat_new, begin_lng_new);
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);
		// The lookup is asynchronous. Its result arrives in onGetReverseGeoCodeResult, which fills
		// the start address text and beginAddressStr.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(begin_latlng));
		pref = getSharedPreferences("test", MODE_PRIVATE);
		// Restores the number saved in onDestroy, so the file path matches the one used last time.
		audioCount = pref.getInt("audioCount", 1);// 获取录音编号
		dir = new File(getExternalFilesDir(null).getAbsolutePath()
				+ File.separator + "audioCache");
		if (!dir.exists()) {
			Log.d(TAG, dir.mkdirs() ? "目录创建成功" : "目录创建失败");
		}
		// Opens the gallery picker; the chosen image comes back in onActivityResult under
		// PHOTO_ALBUM and is then sent to crop.
		OnClickListener onclick_xiangce = new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOptionDialog();
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent1, PHOTO_ALBUM);

			}
		};

		// The camera writes to a fixed goodsphoto.jpg at the external storage root, and the
		// TAKE_PICTURE branch of onActivityResult reads that same path.
		OnClickListener onclick_xiangji = new OnClickListener() {

			@Override
			public void onClick(View v) {

				closeOptionDialog();
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent2.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"goodsphoto.jpg")));
				startActivityForResult(intent2, TAKE_PICTURE);
			}
		};
		// The icon, label and listener arrays are matched by index, so the first option opens the
		// gallery and the second the camera.
		head_dialog = OptionDialogUtil.buildOptionDialog(
				context,
				2,
				new int[] { R.drawable.photo_dialog, R.drawable.camare_dialog },
				new String[] { "相册", "拍照" }, new OnClickListener[] {
						onclick_xiangce, onclick_xiangji });
		Log.d(TAG, "外部存储路径=" + getExternalFilesDir(null).getAbsolutePath());
		// 货物类型弹窗
		leftDialog = new LeftDialog(VoiceSendGoods.this,dialogItemClickListener);
		// 确定这个弹窗
		mDialogBuilder = new TipsDialog.Builder(context);
		// Built once here and shown by handler case 3. Because it cannot be cancelled, only the
		// confirm button closes it, which also sets SEND_QUIT and finishes the screen.
		mDialogBuilder
				.setMessage("发布货物成功，您可以在我的订单中找到它")
				.setTitle("发货提示")
				.setCancelable(false)
				.setOnPositiveButtonClickListener("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setResult(SEND_QUIT);
								mDialogBuilder.dismiss();
								finish();
							}
						}).build();
		// Empty lists let the adapters exist before any county or town data arrives through
		// handler cases 30 and 50.
		deck1list = new ArrayList<AddressBean>();
		deck2list = new ArrayList<AddressBean>();
		adapter1 = new LeftDialog2CountyAndTownAdapter(context,deck1list);
		adapter2 = new LeftDialog2CountyAndTownAdapter(context,deck2list);
		// Keeps goodsprice in step with the price field, since UpLoadGoods sends goodsprice as
		// "price". An empty field hides the currency sign and resets the price to 0.
		reference_price.addTextChangedListener(new TextWatcher() {
			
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
				if (s.length()>0) {
					price_fuhao.setVisibility(View.VISIBLE);
					goodsprice=Float.valueOf(s.toString());
				}else{
					price_fuhao.setVisibility(View.GONE);
					goodsprice=0;
				}
			}
		});
	}

	/**
	 * 获取地址回调
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Replaces the start address with the geocoded text. The coordinates in begin_lat_new and
		// begin_lng_new are not changed here.
		beginaddress.setText(result.getAddress());
		beginAddressStr = beginaddress.getText().toString().trim();
	}

	/**
	 * 点击事件方法
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.voice_play:// 开始播放录音
			PlayRecoder();
			break;
		case R.id.voice_delete:// 删除录音
			// Points at the current clip, audioCache/source{audioCount}.amr. deleteFile removes
			// it, resets audioCount to 1 and restores the recording hint.
			String path1 = getExternalFilesDir(null).getAbsolutePath()
					+ File.separator + "audioCache" + "/" + "source"
					+ audioCount + ".amr";
			deleteFlag = 1;// 1表示手动删除
			deleteFile(new File(path1));
			progressBar.setProgress(0);// 把进度条设置为0
			break;
		case R.id.voice_sendgoods:// 发货
			UpLoadGoods();
			break;
		case R.id.sendgoods_type:// 物品类型
			// The goods types are fetched from the server only once; after that the cached list is
			// shown directly.
			if (goodstypelist != null && goodstypelist.size() > 0) {
				showLeftDialog();
			} else {
				loadgoodstype();
			}
			break;
		case R.id.voice_tianjiahuowu:
			head_dialog.show();
			break;
		case R.id.sendgoods_publishmap:
			// Opens SearchAddress with the current text as the search key and the stored city.
			// Type 1 marks the start address and type 2 the destination, and each result returns
			// under its own request code.
			AddressforWho = R.id.sendgoods_publishmap;
			String beginkey = beginaddress.getText().toString().trim();
			String county1 = PreferenceAdapter
					.loadLocalCityNameAuto(context);
			Intent intent1 = new Intent(context, SearchAddress.class);
			Bundle bundle = new Bundle();
			bundle.putString("county", county1);
			bundle.putString("key", beginkey);
			bundle.putInt("type", 1);
			intent1.putExtra("bundle", bundle);
			startActivityForResult(intent1, BEGIN_ADDRESS);
			break;
		case R.id.sendgoods_closedmap:
			AddressforWho = R.id.sendgoods_closedmap;
			String endkey = endaddress.getText().toString().trim();
			String county2 = PreferenceAdapter
					.loadLocalCityNameAuto(context);
			Intent intent2 = new Intent(context, SearchAddress.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("county", county2);
			bundle2.putString("key", endkey);
			bundle2.putInt("type", 2);
			intent2.putExtra("bundle", bundle2);
			startActivityForResult(intent2, END_ADDRESS);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示左边的货物类型弹窗
	 */
	private void showLeftDialog() {
		// 调用此方法，设置货物类型列表
		leftDialog.setAdapterData(goodstype);
		leftDialog.show();
	}

	/**
	 * 加载到各种货物类型
	 */
	public void loadgoodstype() {
		// Clearing first keeps a second fetch from appending duplicate entries to goodstypelist.
		if (goodstypelist != null || goodstypelist.size() >= 0) {
			goodstypelist.clear();
		}
		ShowproDialog("正在查询货物类型···");
		// A GET request with the login phone as the only query parameter.
		String url=SystemConstant.URL.FIND_GOODSTYPE;
		url+="?phone="
		+PreferenceAdapter.loadLoginAccount(context);
		okHttpClientManager.getGetDelegate().getAsyn(url, new ResultCallback<String>() {
			
					@Override
					public void onError(Request request, Exception e) {
						Log.d("错误报告", request + e.toString());
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						if (progressBuilder != null
								&& progressBuilder.dialogIsShowing()) {
							progressBuilder.dismiss();
						}
					}

					@Override
					public void onResponse(String response) {
								
								Log.e("货物类型", response);
								try {
									JSONObject jsonRes = new JSONObject(
											response);
									int result_code = jsonRes
											.optInt("result_code");
									if (result_code==0) {
										JSONArray resultList = jsonRes
												.optJSONArray("result_msg");
										for (int i = 0; i < resultList
												.length(); i++) {
											JSONObject alist = resultList
													.optJSONObject(i);
											PriceRuleBean goodsType = new PriceRuleBean();
											// getString throws when loadsOrVolume is missing; the
											// outer catch absorbs that exception. The optInt
											// fields fall back to 0 when absent.
											String loadsorvolume = alist
													.getString("loadsOrVolume");
											goodsType
													.setLoadsOrVolume(loadsorvolume);
											goodsType.setId(alist
													.optInt("id"));
											goodsType.setGoodsType(alist
													.optInt("goodsType"));
											goodsType.setStartDistance(alist
													.optInt("startDistance"));
											goodsType

											.setStartPrice(alist
													.optInt("startPrice"));
											goodsType.setPrice(alist
													.optInt("price"));

											goodstypelist.add(goodsType);

										}
										// A label array parallel to goodstypelist;
										// dialogItemClickListener uses one index to read both.
										goodstype = new String[goodstypelist.size()];
										for (int i = 0; i < goodstypelist
												.size(); i++) {
											goodstype[i] = goodstypelist
													.get(i).getLoadsOrVolume();
										}
										showLeftDialog();
									} else {
										String reString = DDDHApplication.jniCallBackParam
												.get(result_code + "");
										Toast.makeText(context, reString, Toast.LENGTH_SHORT).show();
									}
									// The progress dialog is closed after either result branch has
									// run.
									if (progressBuilder != null
											&& progressBuilder.dialogIsShowing()) {
										progressBuilder.dismiss();
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
				
				});
		

	}

	/**
	 * 录音进度条
	 */
	public void setProgressBar() {
		// The loop runs while isRecording is true: it sleeps 800 ms, bumps progressbarstatus and
		// posts code 110011. onTouch clears isRecording before it interrupts the thread, so the
		// caught InterruptedException leads to a loop check that fails, and the thread ends.
		progressThread = new Thread() {// 　先有一个进度条对象

			public void run() {
				while (isRecording) {
					try {
						// 线程休眠800ms
						Thread.sleep(800);
						progressbarstatus++;// 设置进度加 1
						Message m = handler.obtainMessage();// 得到一个消息对象
						m.what = 110011;
						handler.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		progressThread.start();// 必须要启动
	}

	/**
	 * 同时查询价格和两地距离
	 * 
	 */
	public void countPrice() {
		// Both points are required. begin_latlng is already set in InitData, so in practice the
		// choice of a destination is what enables the price request. PriceUtil reports back
		// through getPriceListener.
		if (begin_latlng != null && end_latlng != null) {
			ShowproDialog("正在计算价格与路程···");
			priceutil.getPrice(pricebean, begin_latlng, end_latlng,
					getPriceListener);
		} else {
			reference_price.setHint(MorenJiage);
		}
	}

	private GetPriceListener getPriceListener = new GetPriceListener() {

		@Override
		public void onGetPrice(float price, int distance) {
			if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
				progressBuilder.dismiss();
			}
			// A price of 0 means none was computed, so the field keeps the waiting hint instead of
			// showing "0.0".
			if (price==0) {
				reference_price.setHint(MorenJiage);
			}else{
				reference_price.setText(price+"");
			}
			// The distance arrives in km, and 20000 or more is treated as no usable route: the
			// label is cleared and goods_distance is left unchanged. Example: 35 gives a
			// goods_distance of 35000.
			if (distance >= 20000) {
				route_distance.setText("");
			} else {

				goods_distance = distance * 1000;// 千米换算成米
				route_distance.setText("距离约" + distance + "km");
			}

		}
	};

	/**
	 * 开始播放录音
	 */
	public void PlayRecoder() {
		// Acts as a toggle: a second tap while a clip is playing stops it, releases the player and
		// restores the play icon.
		if (isplayer) {
			isplayer = false;
			recode_play.setBackgroundResource(R.drawable.voice_play);
			if (player != null) {
				player.stop();
				player.reset();
				player.release();
				player = null;
			} else {
				Toast.makeText(context, "未播放录音", Toast.LENGTH_SHORT).show();
			}

		} else {
			player = new MediaPlayer();
			String path = getExternalFilesDir(null).getAbsolutePath()
					+ File.separator + "audioCache" + "/" + "source"
					+ audioCount + ".amr";
			// Playback targets the same source{audioCount}.amr path that recording writes to.
			if (fileIsExists(path)) {

				try {
					isplayer = true;
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					recode_play.setBackgroundResource(R.drawable.voice_pause);
					Log.e("path", path);

					player.setDataSource(path);
					player.prepare();
					player.start();

					// When the clip finishes, the player is released and isplayer is cleared, so
					// the next tap starts playback again.
					player.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							isplayer = false;
							recode_play.setBackgroundResource(R.drawable.voice_play);
							if (player != null) {
								player.stop();
								player.reset();
								player.release();
								player = null;
								Toast.makeText(context, "播放完成",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "未播放录音", Toast.LENGTH_SHORT).show();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					player.release();
					player = null;
					isplayer = false;
					recode_play.setBackgroundResource(R.drawable.voice_play);
					Toast.makeText(context, "播放失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "未找到录音播放", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * 判断是否存在录音文件
	 * 
	 * @param path 文件路径
	 */
	public boolean fileIsExists(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 删除录音文件夹语音
	 * 
	 * @param oldPath
	 */
	public void deleteFile(File oldPath) {
		// Every call resets audioCount to 1. A directory is emptied recursively, each entry being
		// deleted after its own contents; a plain file is simply deleted. Both paths restore the
		// recording hint and toast when deleteFlag is 1.
		audioCount = 1;// 删除后从1开始计录音数
		if (oldPath.isDirectory()) { // 1. 判断是否是目录
			File[] files = oldPath.listFiles(); // 2. 得到目录中的内容，列出来

			for (File file : files) { // 3. 对所有内容进行遍历
				// 3.1 删除子目录内容
				deleteFile(file);
				// 3.2 删除内容完毕后，删除目录
				file.delete();
				voice_relativelayout.setVisibility(View.GONE);
				voice_hint.setVisibility(View.VISIBLE);
				voice_time.setText("按住下方录音按钮开始录制语音信息！");
				if (deleteFlag == 1) {
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				}

			}

		} else {
			oldPath.delete();// 1.2 删除文件
			voice_relativelayout.setVisibility(View.GONE);
			voice_hint.setVisibility(View.VISIBLE);
			voice_time.setText("按住下方录音按钮开始录制语音信息！");
			if (deleteFlag == 1) {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			}

		}
		// Deletes the camera's goodsphoto.jpg only when that path is a directory.
		String photoimage = Environment.getExternalStorageDirectory()
				+ "/goodsphoto.jpg";
		File oldPath1 = new File(photoimage);
		if (oldPath1.isDirectory()) { // 1. 判断是否是目录
			deleteFile(oldPath1);
			oldPath1.delete();
		}
	}

	/**
	 * 相机相册截取的照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A single message is sent at the end for every request code. Only the crop result (1001)
		// sets what=1; all others leave what at 0, which handler ignores.
		Message msg = handler.obtainMessage();
		Uri uri = null;
		switch (requestCode) {

		// 相机
		case TAKE_PICTURE:
			// Reads the fixed camera output file; if it exists, it is handed to the crop screen.
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/goodsphoto.jpg");
			if (f.exists()) {
				uri = Uri.fromFile(f);
				cropPhotoFujian(uri);
			}
			break;
		// 相册
		case PHOTO_ALBUM:
			if (data != null) {
				uri = data.getData();
			}

			if (uri != null) {
				cropPhotoFujian(uri);
			}
			break;
		// Crop results arrive as a bitmap in the "data" extra because the crop intent sets
		// return-data. Each crop overwrites goodsphoto_crop.jpg, so only the latest photo is kept
		// on disk while stringlist keeps every bitmap.
		case 1001:
			if (data != null) {
				Bundle extras = data.getExtras();
				huowuimage = extras.getParcelable("data");

				if (huowuimage != null) {
					FileOutputStream b = null;
					try {
						b = new FileOutputStream(
								getExternalFilesDir(null).getAbsolutePath()
										+ File.separator
										+ "audioCache"
										+ "/"
										+ "goodsphoto_crop.jpg");
						huowuimage.compress(Bitmap.CompressFormat.JPEG,
								100, b);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							// If opening the stream failed, b is null; the resulting exception is
							// caught by the inner catch.
							b.flush();
							b.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					stringlist.add(huowuimage);// 添加到保存Bitmap数组
					msg.what = 1;
					msg.obj = stringlist;
				}
			}
			break;
		// 传送回来的结束地址
		case END_ADDRESS:
			if (data != null) {
				// Missing extras default to 0. The destination text becomes endAddressStr, and the
				// new LatLng triggers a price recount.
				end_lat_new = data.getDoubleExtra("lat", 0);// 纬度
				end_lng_new = data.getDoubleExtra("lng", 0);// 经度
				endaddress.setText(data.getStringExtra("streetname"));// 目的地详细地址
				endAddressStr = endaddress.getText().toString().trim();
				Log.e("@*&@$%&$#%$&$*&$^", end_lat_new + "  " + end_lng_new
						+ "  " + endAddressStr);
				end_latlng = new LatLng(end_lat_new, end_lng_new);

				countPrice();
			}
			break;
		// 传送回来的起始地址
		case BEGIN_ADDRESS:
			if (data != null) {
				begin_lat_new = data.getDoubleExtra("lat", 0);
				begin_lng_new = data.getDoubleExtra("lng", 0);
				beginAddressStr = data.getStringExtra("streetname");
				Log.e("@*&@$%&$#%$&$*&$^", begin_lat_new + "  " + begin_lng_new
						+ "  " + beginAddressStr);
				beginaddress.setText(beginAddressStr);
				begin_latlng = new LatLng(begin_lat_new, begin_lng_new);
			}
			// Runs even when no data came back (for example when the user cancelled), so the price
			// is recomputed from the previous coordinates.
			countPrice();
			break;
		default:
			break;
		}
		handler.sendMessage(msg);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void cropPhotoFujian(Uri uri) {

		// Asks the system crop screen for a square 320x320 result returned inline;
		// onActivityResult handles it as request 1001.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("scale", true);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 按位置 x,y比例截图
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1001);

	}

	/**
	 * 对选择的图片进行等比压缩
	 * 
	 * @param path 图片路径
	 */
	public static final Bitmap lessenUriImage(String path) {
		// The first decode reads only the bounds. The sample size is the height divided by 320,
		// truncated and at least 1. Example: 1280 px high gives 4, about 320 px; 500 px high gives
		// 1 (500/320 = 1.56, truncated).
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(path, newOpts);
		newOpts.inJustDecodeBounds = false;
		int h = newOpts.outHeight;

		float hh = 320f;// 目标高度
		int be = (int) (h / hh);
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置采样率
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
		int w = bitmap.getWidth();
		int h1 = bitmap.getHeight();
		System.out.println(w + " " + h1);
		return bitmap;
	}

	/**
	 * 长按ListView删除id
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		// Asks for confirmation and then removes the bitmap at the pressed position. When the list
		// becomes empty, the plus button is shown again and the cropped photo file is deleted.
		if (stringlist == null || stringlist.size() == 0) {
			Toast.makeText(context, "没有可以删除的照片", Toast.LENGTH_SHORT).show();
			return false;
		}
		final TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除附件").setMessage("确定删除？")
				.setOnPositiveButtonClickListener("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
								ShowproDialog("正在删除···");
								// The size is checked again inside the confirm callback because
								// the list may change while the dialog is open.
								if (stringlist!=null&&stringlist.size()>position) {
									
									stringlist.remove(position);
									if (stringlist.size() > 0 ) {
										tianjiahuowu.setVisibility(View.GONE);
									} else {
										tianjiahuowu.setVisibility(View.VISIBLE);
										File photopath = new File(getExternalFilesDir(null)
												.getAbsolutePath()
												+ File.separator
												+ "audioCache"
												+ "/" + "goodsphoto_crop.jpg");
										// goodsphoto_crop.jpg is a regular file, so this normally
										// falls through to the plain delete below.
										if (photopath.isDirectory()) { // 1.
																		// 判断是否是目录
											File[] files = photopath.listFiles(); // 2.
																					// 得到目录中的内容，列出来

											for (File file : files) { // 3. 对所有内容进行遍历
												// 3.1 删除子目录内容
												deleteFlag = 1;// 1表示手动删除
												deleteFile(file);
												// 3.2 删除内容完毕后，删除目录
												file.delete();

											}

										} else {
											photopath.delete();// 1.2 删除文件
										}
									}
									// goodsPhotoAdapter is the one created when the first photo
									// arrived in handler case 1.
									goodsPhotoAdapter.notifyDataSetChanged();
									if (progressBuilder != null
											&& progressBuilder.dialogIsShowing()) {
										progressBuilder.dismiss();
									}	
								}
								
							}
						}).setDefaultNegativeButtonClickListener(true)
				.setCancelable(false).build()
				.showDialog();
		return false;
	}

	/**
	 * 点击ListView查看图片
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Whichever item is tapped, the viewer receives the single cropped photo file, because
		// that is the only photo kept on disk.
		Intent intent = new Intent();
		ArrayList<String> pathList = new ArrayList<String>();
		pathList.add(getExternalFilesDir(null).getAbsolutePath()
				+ File.separator + "audioCache" + "/" + "goodsphoto_crop.jpg");
		intent.putStringArrayListExtra("pathList", pathList);
		intent.setClass(context, ShowPhotoActivity.class);
		startActivity(intent);
	}

	/**
	 * 转圈对话框
	 * 
	 * @param msg
	 */
	public void ShowproDialog(String msg) {
		// Each call replaces progressBuilder, so the dismissals elsewhere act on the most recent
		// dialog. The back key also dismisses it.
		progressBuilder = new CustomProgressDialog.Builder(this);
		progressBuilder.setMessage(msg).setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progressBuilder.dismiss();
						}
						return false;
					}
				}).build();
	}

	/**
	 * 录音按钮，触屏监听事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, recording starts only if no file exists for the current audioCount and nothing
		// is already being recorded. The user must delete the old clip before recording a new one.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(150);
			voice_time.setText("已录制：0s");// 每次长按都显示已录制：0s
			String path1 = getExternalFilesDir(null).getAbsolutePath()
					+ File.separator + "audioCache" + "/" + "source"
					+ audioCount + ".amr";
			if (!fileIsExists(path1)) {
				if (!isRecording) {
					// The length check on release uses the progressbarstatus ticks, not these
					// timestamps.
					downtimestamp = Calendar.getInstance().getTimeInMillis();
					startRecode();
					voicetrecode
							.setBackgroundResource(R.drawable.voice_buttondown);
					voicetrecode.setText("正在录音...");
					isRecording = true;
					setProgressBar();
				}
			} else {
				Toast.makeText(context, "该录音已存在，请删除后重新录制", Toast.LENGTH_SHORT).show();
			}

			break;
		case MotionEvent.ACTION_UP:
			if (isRecording) {
				uptimestamp = Calendar.getInstance().getTimeInMillis();
				stopRecode();
				voicetrecode.setBackgroundResource(R.drawable.voice_button);
				voicetrecode.setText("按下开始录音");
				// 判断录音时间是否过短
				if (progressbarstatus <= 3) {
					Toast.makeText(context, "录音时间过短，请重新录制！", Toast.LENGTH_LONG).show();
					String recod = getExternalFilesDir(null).getAbsolutePath()
							+ File.separator + "audioCache" + "/" + "source"
							+ audioCount + ".amr";
					if (fileIsExists(recod)) {
						File file = new File(recod);
						file.delete();
						voice_time.setText("按住下方录音按钮开始录制语音信息！");
					}

					// isRecording is cleared before the interrupt so that the ticker's loop
					// condition fails and its thread exits.
					isRecording = false;
					progressThread.interrupt();// 中断录音进度条
					progressBar.setProgress(0);// 把进度条设置为0
					progressbarstatus = 0;// 进度条数为0
				} else {

					// A clip long enough to keep shows the play/delete panel and fills the
					// progress bar completely.
					voice_relativelayout.setVisibility(View.VISIBLE);
					voice_hint.setVisibility(View.GONE);

					isRecording = false;
					progressThread.interrupt();// 中断录音进度条
					progressBar.setProgress(100);// 把进度条设置为100
					progressbarstatus = 0;
				}
			}
			break;
		default:
			break;
		}
		// Returning true consumes the press, so this listener also receives the matching
		// ACTION_UP.
		return true;
	}

	/**
	 * 开始录音
	 */
	private void startRecode() {
		// MediaRecorder needs this order: audio source, output format, encoder, output file, then
		// prepare and start. prepare and start failures are only logged.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频采集方式
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置文件输出格式
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码方式
		mRecorder.setOutputFile(createAudioCacheFile().getAbsolutePath());// 设置输出文件
		// On a recorder error the recorder is released and isRecording is cleared, which also
		// stops the ticker loop.
		mRecorder.setOnErrorListener(new OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				isRecording = false;
				Toast.makeText(context, "录音错误", Toast.LENGTH_SHORT).show();
			}
		});

		try {
			mRecorder.prepare();// 准备
			mRecorder.start();// 开始录制
		} catch (Exception e) {
			Log.i(TAG, "prepare异常" + e.getMessage());
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecode() {
		// MediaRecorder.stop throws when too little audio was captured; the exception is logged.
		try {
			// 停止录音
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		} catch (Exception e) {
			Log.i(TAG, "stop异常" + e.getMessage());
		}
	}



	/**
	 * 创建录音的缓存文件
	 */
	private File createAudioCacheFile() {

		Log.d(TAG, "正在创建文件");

		// Creates the empty target file in audioCache ahead of time; the recorder then writes into
		// it.
		File file = new File(dir, "source" + audioCount + ".amr");// 给新文件一个名字
		Log.e("audioCount", audioCount + "");
		if (!file.exists()) {
			try {
				Log.d(TAG, file.createNewFile() ? "创建成功" : "创建失败");
			} catch (Exception e) {
				Log.i(TAG, "创建文件异常" + e.getMessage());
			}
		}
		Log.d(TAG, "文件创建完毕");
		return file;

	}

	/**
	 * 销毁时停止录音并清理照片和录音缓存
	 */
	@Override
	protected void onDestroy() {
		// Stops an active recording, deletes everything in audioCache (clips and the cropped
		// photo) with deleteFlag 2 so that no toasts appear, and saves audioCount as 1.
		super.onDestroy();
		mGeoCoder.destroy();
		if (isRecording) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		String photoimage = Environment.getExternalStorageDirectory()
				+ "/goodsphoto.jpg";
		File oldPath1 = new File(photoimage);
		if (oldPath1.isDirectory()) { // 1. 判断是否是目录
			deleteFlag = 2;
			deleteFile(oldPath1);
			oldPath1.delete();
		}
		audioCount = 1;
		String path = getExternalFilesDir(null).getAbsolutePath()
				+ File.separator + "audioCache";
		File oldPath = new File(path);
		if (oldPath.isDirectory()) { // 1. 判断是否是目录
			File[] files = oldPath.listFiles(); // 2. 得到目录中的内容，列出来

			for (File file : files) { // 3. 对所有内容进行遍历
				// 3.1 删除子目录内容
				deleteFlag = 2;
				deleteFile(file);
				// 3.2 删除内容完毕后，删除目录
				file.delete();
			}

		} else {
			oldPath.delete();// 1.2 删除文件
		}
		// commit writes synchronously, so the reset count is stored before the activity is gone.
		pref.edit().putInt("audioCount", audioCount).commit();
	}
	/**
	 * 发货
	 */
	public void UpLoadGoods() {
		// Publishing needs both user flags to equal 1 and a non-null start address with non-zero
		// coordinates. The form fields are built once; then the branch is chosen by which files
		// exist: audio and image, audio only, image only, or fields only.
		if (userBean.getSfzFlag() == 1 && userBean.getUsingFlag() == 1) {
			if (beginAddressStr != null && begin_lat_new != 0
					&& begin_lng_new != 0) {
				String recorduri = this.getExternalFilesDir(null)
						.getAbsolutePath() + File.separator + "audioCache"
						+ "/" + "source" + audioCount + ".amr";
				String photouri = this.getExternalFilesDir(null)
						.getAbsolutePath() + File.separator + "audioCache"
						+ "/" + "goodsphoto_crop.jpg";
				Log.e("货物价格", goodsprice + "");
				
				final String url=SystemConstant.URL.SEND_GOODS_URL;
				final File file1=new File(recorduri);
				final File file2=new File(photouri);
				final OkHttpClientManager.Param p1=new Param("phone", PreferenceAdapter.loadLoginAccount(context));
				final OkHttpClientManager.Param p2=new Param("goodstypeid", goodstypeid+"");
				final OkHttpClientManager.Param p3=new Param("price", goodsprice+"");
				final OkHttpClientManager.Param p4=new Param("begin_address", beginAddressStr);
				final OkHttpClientManager.Param p7=new Param("begin_lat", begin_lat_new+"");
				final OkHttpClientManager.Param p8=new Param("begin_lng", begin_lng_new+"");
				final OkHttpClientManager.Param p9=new Param("end_address", endAddressStr);
				final OkHttpClientManager.Param p12=new Param("end_lat", end_lat_new+"");
				final OkHttpClientManager.Param p13=new Param("end_lng",end_lng_new+"");
				// The receiver phone is read from the field at send time; it may be empty.
				recvphone = sendgoods_recvphone.getText().toString().trim();
				final OkHttpClientManager.Param p14=new Param("recvgoodsphone", recvphone);
				final OkHttpClientManager.Param p15=new Param("dis",goods_distance+"");
				if (fileIsExists(recorduri) && fileIsExists(photouri)) {// 既传录音也传图片
					ShowproDialog("正在发布货物···");
					new Thread(){
						public void run() {
							OkHttpClientManager.getInstance();
							UploadDelegate up =OkHttpClientManager.getUploadDelegate();
							// This local p1 repeats the outer one with the same phone value.
							OkHttpClientManager.Param p1=new Param("phone", PreferenceAdapter.loadLoginAccount(context));
							// Each upload gets one Message object, which is sent by exactly one of
							// onError, onResponse or the catch, as code 2 or 3.
							final Message msg=handler.obtainMessage();
							try {
								up.postAsyn(url,new String[]{"audio","image"},new File[]{file1,file2}, new OkHttpClientManager.Param[]{p1,p2,p3,p4,p7,p8,p9,p12,p13,p14,p15},new ResultCallback<String>() {
									
									@Override
									public void onError(Request request, Exception e) {
										Log.e("request", request.toString()+"\n"+e);
										msg.what=2;
										handler.sendMessage(msg);
									}

								
									@Override
									public void onResponse(String response) {
										Log.e("response1", response);
										msg.what=3;
										msg.obj = response;
										handler.sendMessage(msg);
									}
								}, null);
							} catch (Exception e) {
								msg.what = 2;
								e.printStackTrace();
								handler.sendMessage(msg);
							}
							super.run();
						}
					}.start();
				} else if (fileIsExists(recorduri)
						&& !fileIsExists(photouri)) {// 只传录音
					ShowproDialog("正在发布货物···");
					
					new Thread(){
						public void run() {
							OkHttpClientManager.getInstance();
							UploadDelegate up =OkHttpClientManager.getUploadDelegate();
							final Message msg=handler.obtainMessage();
							try {
								// Sends only the audio part; photouri does not exist in this
								// branch.
								up.postAsyn(url,new String[]{"audio"},new File[]{file1}, new OkHttpClientManager.Param[]{p1,p2,p3,p4,p7,p8,p9,p12,p13,p14,p15},new ResultCallback<String>() {
									
									@Override
									public void onError(Request request, Exception e) {
										Log.e("request", request.toString()+"\n"+e);
										msg.what=2;
										handler.sendMessage(msg);
									}

								
									@Override
									public void onResponse(String response) {
										Log.e("response2", response);
										msg.what=3;
										msg.obj = response;
										handler.sendMessage(msg);
									}
								}, null);
							} catch (Exception e) {
								msg.what = 2;
								e.printStackTrace();
								handler.sendMessage(msg);
							}
							super.run();
						}
					}.start();

				} else if (!fileIsExists(recorduri) && fileIsExists(photouri)) {// 只传图片
					ShowproDialog("正在发布货物···");
					new Thread(){
						public void run() {
							OkHttpClientManager.getInstance();
							UploadDelegate up =OkHttpClientManager.getUploadDelegate();
							final Message msg=handler.obtainMessage();
							try {
								// Sends only the image part because no clip file exists for the
								// current audioCount.
								up.postAsyn(url,new String[]{"image"},new File[]{file2}, new OkHttpClientManager.Param[]{p1,p2,p3,p4,p7,p8,p9,p12,p13,p14,p15},new ResultCallback<String>() {
									
									@Override
									public void onError(Request request, Exception e) {
										Log.e("request", request.toString()+"\n"+e);
										msg.what=2;
										handler.sendMessage(msg);
									}

								
									@Override
									public void onResponse(String response) {
										Log.e("response3", response);
										msg.what=3;
										msg.obj = response;
										handler.sendMessage(msg);
									}
								}, null);
							} catch (Exception e) {
								msg.what = 2;
								e.printStackTrace();
								handler.sendMessage(msg);
							}
							super.run();
						}
					}.start();
				} else {
					ShowproDialog("正在发布货物···");
					new Thread(){
						public void run() {
							OkHttpClientManager.getInstance();
							UploadDelegate up =OkHttpClientManager.getUploadDelegate();
							final Message msg=handler.obtainMessage();
							try {
								// With neither file present, empty part arrays are sent, so the
								// request carries only the form fields.
								up.postAsyn(url,new String[0],new File[0], new OkHttpClientManager.Param[]{p1,p2,p3,p4,p7,p8,p9,p12,p13,p14,p15},new ResultCallback<String>() {
									
									@Override
									public void onError(Request request, Exception e) {
										Log.e("request", request.toString()+"\n"+e);
										msg.what=2;
										handler.sendMessage(msg);
									}

								
									@Override
									public void onResponse(String response) {
										Log.e("response4", response);
										msg.what=3;
										msg.obj = response;
										handler.sendMessage(msg);
									}
								}, null);
							} catch (Exception e) {
								msg.what = 2;
								e.printStackTrace();
								handler.sendMessage(msg);
							}
							super.run();
						}
					}.start();
				}

			} else {
				Toast.makeText(context, "起始地址不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "您的用户还没有通过审核，请等待审核通过后再执行该操作", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 根据中心点经纬度和距离(米)计算范围：最小经度、最大经度、最小纬度、最大纬度
	 */
	public Double[] coor(double lng, double lat, int distance) {
		// Returns {minLng, maxLng, minLat, maxLat} around a point on a spherical earth. Example:
		// at lat 0 with distance 111319 m (R*π/180), d/R ≈ 0.01745 rad, so dlng = 1° and the
		// latitude band is ±1°.
		double earth_r = 6378137.0;// 地球半径(米)
		double PI = 3.1415926535898;
		double pi_180 = PI / 180.0;
		double dlng = 180.0 * Math.acos((Math.cos(distance / earth_r)
				- Math.pow(Math.sin(lat * pi_180), 2.0))
				/ Math.pow(Math.cos(lat * pi_180), 2.0)) / PI;
		// atan(sin/cos) gives the latitude back in radians for values between -90 and 90 degrees.
		double latrad = Math.atan(Math.sin(lat * pi_180) / Math.cos(lat * pi_180));
		Double[] doubles = { lng - dlng, dlng + lng,
				180.0 * (latrad - distance / earth_r) / PI,
				180.0 * (latrad + distance / earth_r) / PI };
		return doubles;
	}

	/**
	 * 根据经纬度查询附近街道
	 */
	public void QuerySystemId(double lng, double lat) {
		// Asks the server for the nearest towns. For each result it stores the county and town
		// ids, looks up their names in the local base_address table and writes "county-town" into
		// begincounty.
		final Message msg = handler.obtainMessage();
		Log.e("查询街道上传参数", PreferenceAdapter.loadLoginAccount(context) + "+"
				+ lng + "+" + lat);
		String url = getneartown;
		url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
		url += "&lng=" + lng;
		url += "&lat=" + lat;
		okHttpClientManager.getGetDelegate().getAsyn(url, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(String response) {
				Log.e("response", response);
				try {
					JSONObject jsonRes = new JSONObject(response);
					int result_code = jsonRes.optInt("result_code");
					if (result_code == 0) {
						JSONArray resultList = jsonRes.optJSONArray("result_msg");
						for (int i = 0; i < resultList.length(); i++) {
							JSONObject alist = resultList.optJSONObject(i);
							beginCountyId = alist.getInt("upid");
							beginTownId = alist.getInt("id");
							Log.e("街道id", beginCountyId + "+" + beginTownId);
							QueryCountyName(beginCountyId);
							QueryTownName(beginTownId);
							begincounty.setText(beginCountyName + "-" + beginTownName);
						}
					} else {
						Toast.makeText(context, "查询失败，服务器遇到了一个错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, null);
	}

	/**
	 * 从本地数据库查询街道名称
	 */
	public void QueryTownName(double townid) {
		// The id is passed as a double and turned into a string for the query argument. If several
		// rows match, the last one wins; if none match, beginTownName keeps its previous value.
		Cursor cursor = sqlDB.query("base_address", new String[] { "name" },
				"id=?", new String[] { townid + "" }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				beginTownName = cursor.getString(cursor.getColumnIndex("name"));
				Log.e("街道", beginTownName);
			}
		}
	}

	/**
	 * 从本地数据库查询区县名称
	 */
	public void QueryCountyName(double countyid) {
		// Same lookup as QueryTownName, filling beginCountyName instead.
		Cursor cursor = sqlDB.query("base_address", new String[] { "name" },
				"id=?", new String[] { countyid + "" }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				beginCountyName = cursor.getString(cursor.getColumnIndex("name"));
				Log.e("区县", beginCountyName);
			}
		}
	}

	/**
	 * 起始地址历史表不存在时创建
	 */
	private void beginaddressTableExsit() {
		// The table is created only when sqlite_master reports no table by this name; any failure
		// is logged.
		String sql = "select count(*) from sqlite_master where name='beginaddress_history'";
		int count = 0;
		try {
			Cursor cursor = sqlDB.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
			if (count < 1) {
				sqlDB.execSQL("create table beginaddress_history(address text,searchtime text,lat text,lng text,type integer)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 目的地址历史表不存在时创建
	 */
	private void endaddressTableExsit() {
		// Creates the destination history table the same way as beginaddressTableExsit, with the
		// same columns.
		String sql = "select count(*) from sqlite_master where name='endaddress_history'";
		int count = 0;
		try {
			Cursor cursor = sqlDB.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
			if (count < 1) {
				sqlDB.execSQL("create table endaddress_history(address text,searchtime text,lat text,lng text,type integer)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存起始地址历史记录，已存在则更新时间
	 */
	private void addbeginWords(int type) {
		// Nothing is stored for "0" or an empty address. An existing (address, type) row only gets
		// a new searchtime, and only when lat and lng also match; so the same address with other
		// coordinates is neither updated nor inserted again.
		if (beginAddressStr != null && !"0".equals(beginAddressStr)
				&& !"".equals(beginAddressStr)) {
			try {
				int count = 0;
				Cursor cursor = sqlDB.query("beginaddress_history",
						new String[] { "count(*)" }, "address=? and type=?",
						new String[] { beginAddressStr, type + "" }, null,
						null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
					cursor.close();
				}
				if (count > 0) {
					ContentValues contentValues = new ContentValues();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					contentValues.put("searchtime", sdf.format(new Date()));
					sqlDB.update("beginaddress_history", contentValues,
							"address=? and lat=? and lng=? and type=?",
							new String[] { beginAddressStr, begin_lat_new + "",
									begin_lng_new + "", type + "" });
				} else {
					ContentValues contentValues = new ContentValues();
					contentValues.put("address", beginAddressStr);
					contentValues.put("lat", begin_lat_new);
					contentValues.put("lng", begin_lng_new);
					contentValues.put("type", type);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					contentValues.put("searchtime", sdf.format(new Date()));
					sqlDB.insert("beginaddress_history", null, contentValues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存目的地址历史记录，已存在则更新时间
	 */
	private void addendWords(int type) {
		// Mirrors addbeginWords for the destination, using endAddressStr and
		// end_lat_new/end_lng_new in endaddress_history.
		if (endAddressStr != null && !"0".equals(endAddressStr)
				&& !"".equals(endAddressStr)) {
			try {
				int count = 0;
				Cursor cursor = sqlDB.query("endaddress_history",
						new String[] { "count(*)" }, "address=?and type=?",
						new String[] { endAddressStr, type + "" }, null,
						null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
					cursor.close();
				}
				if (count > 0) {
					ContentValues contentValues = new ContentValues();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					contentValues.put("searchtime", sdf.format(new Date()));
					sqlDB.update("endaddress_history", contentValues,
							"address=? and lat=? and lng=? and type=?",
							new String[] { endAddressStr, end_lat_new + "",
									end_lng_new + "", type + "" });
				} else {
					ContentValues contentValues = new ContentValues();
					contentValues.put("address", endAddressStr);
					contentValues.put("lat", end_lat_new);
					contentValues.put("lng", end_lng_new);
					contentValues.put("type", type);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					contentValues.put("searchtime", sdf.format(new Date()));
					sqlDB.insert("endaddress_history", null, contentValues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
