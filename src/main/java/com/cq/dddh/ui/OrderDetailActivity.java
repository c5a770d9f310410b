/*
 * Shows a shipment order's details taken from the intent extras and lets the user contact the
 * shipper, hand a delete request back to the calling screen, or start an electronic signing.
 * onCreate opens a writable database, loads the logged-in user by the saved login phone, then
 * reads the extras bundle and the serialized goods object. initLoader must run before
 * initConponents, because the avatar display and the avatar tap use the loader, options and disk
 * cache it sets up. Contact and sign actions require the user's type, using flag and ID flag to
 * pass. Contacting records a recent contact first, and signing first posts a status check to the
 * server before opening the agreement screen.
 */
package com.cq.dddh.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.view.dialog.TipsDialog;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发货订单详情
 */
public class OrderDetailActivity extends BaseFragmentActivity implements OnClickListener{

	private Intent intent;

	private Bundle bundle;

	/**
	 * The int extra "I" turned into a string; it goes back as the "I" extra when a delete is
	 * confirmed. If the extra is absent, getInt gives 0, so this holds "0".
	 */
	private String index;

	private TextView titleTV;//标题
	private TextView orderNoTV;
	private TextView orderTimeTV;
	private TextView startPortTV;
	private TextView startPortDetailTV;
	private TextView endPortTV;
	private TextView endPortDetailTV;
	private TextView totalDistanceTV;
	private TextView priceTV;
	private TextView consignorTV;
	private TextView restDistanceTV;
	private TextView goodsNameTV;
	private TextView goodsTypeTV;
	private TextView goodsCountTV;
	private TextView needCarTypeTV;
	private TextView remarksTV;
	private ImageView image_back;
	private DiskCache diskCache;
	private DBHelper dbHelper;
	private SQLiteDatabase mydb;
	private Context context;
	//登录账号信息
	private UserBean user=new UserBean();
	
	//声明ImageLoader
	private ImageLoader loader;
	private DisplayImageOptions options;
	private OkHttpClientManager okHttpClientManager;
	//用户头像
	private ImageView iv_avatar;
	/**
	 * Filled in only when the avatar is tapped, with the file path of the disk-cached avatar.
	 */
	private String cache_path="";
	//头像地址
	private String url;
	//看货主资料
	private RelativeLayout LookUserdata_relative;
	
	public static int DELETE_ITEM_OK=0;
	/**
	 * Result code set when the user confirms a delete, together with the "I" extra.
	 */
	public static final int RESULT = 337;
	public static final int RESULT_AGAIN = 338;
	private ArrayList<GoodInfoBean> list = new ArrayList<GoodInfoBean>();
	//签约按钮
	private Button signBtn;
	/**
	 * Read from the "cgoods" extra. Supplies the order number, release time, shipper phone for the
	 * profile screen, the recent-contact data and the id for the status check, and is passed on to
	 * the agreement screen.
	 */
	private GoodInfoBean cgoods;//承载数据的对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		context=this;
		intent = getIntent();
		dbHelper=new DBHelper(this);	
		// One writable handle, shared by Main04DB and RecentContactDB in this screen, and closed
		// in onDestroy.
		mydb=dbHelper.getWritableDatabase();
		Main04DB db04=new Main04DB(mydb);
		// The userType, usingFlag and sfzFlag of this user decide in onClick whether the contact
		// and sign actions may run.
		user=db04.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(this));
		okHttpClientManager = OkHttpClientManager.getInstance();
		bundle = intent.getExtras();
		index = bundle.getInt("I") + "";
		cgoods=(GoodInfoBean)bundle.getSerializable("cgoods");
		
		// Order matters: initConponents calls loader.displayImage with options and reads diskCache
		// on avatar tap, so both must exist first.
		initLoader();
		initConponents();
	}
	
	@Override
	protected void onDestroy() {
		// The isOpen check keeps close from running on a handle that is already closed.
		if (mydb != null && mydb.isOpen()) {
			mydb.close();
		}
		super.onDestroy();
	}
	
	 /**
     * @描述：初始化图片加载器
     */
    private void initLoader(){
    	options=new DisplayImageOptions.Builder()
		  	.cacheOnDisk(true)
		  	.cacheInMemory(true)
		  	.displayer(new RoundedBitmapDisplayer(100))
		  	.build();
    	loader=ImageLoader.getInstance();
    	loader.init(ImageLoaderConfiguration.createDefault(this));
    	// Kept so the avatar tap can find the cached file under the same full URL used to display
    	// it.
    	diskCache=loader.getDiskCache();
    }

	private void initConponents() {
		titleTV = (TextView)findViewById(R.id.title_text);
		orderNoTV = (TextView)findViewById(R.id.tv_order_no);
		orderTimeTV = (TextView)findViewById(R.id.tv_order_time);
		startPortTV = (TextView)findViewById(R.id.tv_start_port);
		startPortDetailTV = (TextView)findViewById(R.id.tv_start_port_detail);
		endPortTV = (TextView)findViewById(R.id.tv_end_port);
		endPortDetailTV = (TextView)findViewById(R.id.tv_end_port_detail);
		totalDistanceTV = (TextView)findViewById(R.id.tv_total_distance);
		priceTV = (TextView)findViewById(R.id.tv_price);
		consignorTV = (TextView)findViewById(R.id.tv_consignor);
		restDistanceTV = (TextView)findViewById(R.id.tv_rest_distance);
		goodsNameTV = (TextView)findViewById(R.id.tv_goods_name);
		goodsTypeTV = (TextView)findViewById(R.id.tv_goods_type);
		goodsCountTV = (TextView)findViewById(R.id.tv_goods_count);
		needCarTypeTV = (TextView)findViewById(R.id.tv_need_car_type);
		remarksTV = (TextView)findViewById(R.id.tv_remarks);
		
		image_back=(ImageView)findViewById(R.id.image_back);
		iv_avatar=(ImageView)findViewById(R.id.iv_avatar);
		LookUserdata_relative=(RelativeLayout)findViewById(R.id.lookuserdata_relative);
		
		//标题
		titleTV.setText("发货详情");
		// Only the order number and time come from cgoods; the other fields are read from separate
		// bundle extras.
		orderNoTV.setText("订单号：" + cgoods.getInfoId());
		orderTimeTV.setText(cgoods.getReleaseTime());
		startPortTV.setText(bundle.getString("beginCountyName"));
		startPortDetailTV.setText(bundle.getString("beginTownName") + "－"
				+ bundle.getString("beginAddress"));
		endPortTV.setText(bundle.getString("endCountyName"));
		endPortDetailTV.setText(bundle.getString("endTownName") + "－"
				+ bundle.getString("endAddress"));
		// A missing price extra also reads as 0 here. For example, 0 shows 电议 and 350 shows 350元.
		if (bundle.getInt("price") <= 0){
			priceTV.setText("电议");
		}else{
			priceTV.setText(bundle.getInt("price") + "元");
		}
		
		consignorTV.setText(bundle.getString("userName"));
		
		url= bundle.getString("userHeadUrl");
		// The avatar is loaded and made tappable only for a non-null, non-empty url; otherwise it
		// gets no click listener.
		if (url!=null&&!"".equals(url)){
			loader.displayImage(SystemConstant.HTTP_WEB+url,iv_avatar,options,null);
			iv_avatar.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					ArrayList<String> pathList=new ArrayList<String>();
					// The cache key is HTTP_WEB plus url, exactly the string given to
					// displayImage, so the lookup matches the stored file.
					cache_path=diskCache.get(SystemConstant.HTTP_WEB+url).getAbsolutePath();
					pathList.add(cache_path);
					intent.putStringArrayListExtra("pathList", pathList);
					intent.setClass(OrderDetailActivity.this, ShowPhotoActivity.class);
					startActivity(intent);
				}
			});
		}
		
		//设置总距离
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		//总距离
		float mileage = Float.valueOf(bundle.getString("mileage"))/1000;
		if ((mileage) < 0  || (mileage) > 3000) {
			totalDistanceTV.setText("距离不详");
		} else {
			String smileage = decimalFormat.format(mileage);
			totalDistanceTV.setText(smileage + "公里");
		}
		//设置剩余距离
		String ds = "";
		// This value acts as the unknown-distance marker. It stays when the extra is missing or
		// does not parse, and then the last branch shows the no-address text.
		int juli=20000000; 
		String juliString = bundle.getString("distance");
		try {
			juli = Integer.valueOf(juliString);
		} catch (Exception e1) {
			// 无法解析时按未知距离处理
		}
		// For example, 850 gives "约850m"; 12345 becomes 12.345 and "#.#" formats it as "12.3km".
		if (juli < 1000) {
			ds += "货物距您约" + juli + "m";
		} else if (juli < 20000000) {
			float d = (float) ((juli) / 1000.0);
			DecimalFormat df = new DecimalFormat("#.#");
			ds += "货物距您约" + df.format(d) + "km";
		} else {
			ds += "未获取到货物详细地址";
		}
		restDistanceTV.setText(ds);

		goodsNameTV.setText("货物名称：" + bundle.getString("goodsName"));
		goodsTypeTV.setText("货物类型：" + bundle.getString("goodsType"));
		goodsCountTV.setText("货物数量：" + bundle.getString("amount") + bundle.getString("unit"));
		needCarTypeTV.setText("需求车型：" + bundle.getString("carType"));
		remarksTV.setText(bundle.getString("remark"));
		
		//发送短信
		findViewById(R.id.iv_send_message).setOnClickListener(this);
		//打电话给货主
		findViewById(R.id.iv_call_consignor).setOnClickListener(this);
		//删除
		findViewById(R.id.btn_delete_this_order).setOnClickListener(this);
		//签约
		signBtn = (Button)findViewById(R.id.btn_sign_this_order);
		// Hides the sign button when the login account equals the shipper's phone extra, so a user
		// cannot sign their own goods.
		if (PreferenceAdapter.loadLoginAccount(this).equals(bundle.getString("phone"))){
			signBtn.setVisibility(View.GONE);
		}
		signBtn.setOnClickListener(this);
		
		//返回键
		image_back.setOnClickListener(this);
		//看货主资料
		LookUserdata_relative.setOnClickListener(this);
	}
	
	//发送短信
	private void sendMessageToConsignor(Intent i,Uri u){
		// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the shipper's
		// phone; nothing is sent from here.
		Uri uri=Uri.parse("smsto:"+bundle.getString("phone"));
 	    Intent i1=new Intent(Intent.ACTION_SENDTO, uri);
 	    startActivity(i1);
	}
	
	//打电话给货主
	private void callconsignor(Intent i,Uri u){
 	    Uri uri=Uri.parse("tel:"+bundle.getString("phone"));
 	    // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
 	    // the call.
 	    Intent i1 = new Intent(Intent.ACTION_DIAL,uri);
 	    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	    startActivity(i1);
	}
	
	//设置背景变暗
	private void setDark() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0.7 makes this whole window partly transparent; restore sets it back to fully
		// opaque.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

	private void restore() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	
    private void delete(){
		// Declared final so the button listeners can dismiss the dialog they belong to.
		final TipsDialog.Builder builder = new TipsDialog.Builder(this);
		builder.setTitle("提示")
		       .setMessage("您确定要删除该条信息吗？")
		       .setOnNegativeButtonClickListener("取消", new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
		       })
		       .setOnPositiveButtonClickListener("确定", new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Nothing is removed from storage here. The confirmation returns RESULT
						// with the index and closes this screen, leaving the removal to whichever
						// screen receives the result.
						Intent i = new Intent();
						i.putExtra("I", index);
						setResult(RESULT, i);
						builder.dismiss();
						finish();
					}
			   
		       })
		       .build();
		builder.showDialog();	
	}
    
    //电子签约
    private void sign(Intent i){
    	Intent i1 = new Intent(this,OrderAgreementActivity.class);
		Bundle bund = new Bundle();
		// getLong gives 0 if the "infoId" extra is absent, even though cgoods also carries an id.
		long infoId = bundle.getLong("infoId");
		String phone = bundle.getString("phone");
		bund.putLong("orderinfoid", infoId);
		bund.putString("orderphone", phone);
		bund.putSerializable("cgoods", cgoods);
		i1.putExtra("bundle", bund);
		// Request code 0; onActivityResult reacts only to the result code.
		this.startActivityForResult(i1, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only result code ORDER_AGREE from the agreement screen marks the order as signed. The
    	// request code is not checked.
    	switch (resultCode) {
		case OrderAgreementActivity.ORDER_AGREE:
			// Disabling the button stops the user from opening the agreement screen again from
			// this instance.
			signBtn.setText("已签约");
			signBtn.setEnabled(false);
			break;
		default:
			break;
		}
    }
    
	@Override
	public void onClick(View v) {
		Intent i1 = null;
		Uri u = null;
		switch (v.getId()) {
		case R.id.lookuserdata_relative:
			// The local intent and bundle shadow the fields only inside this case. The profile
			// screen gets its phone from cgoods, while SMS and call use the "phone" extra.
			Intent intent=new Intent(context,LookUserdata.class);
			Bundle bundle=new Bundle();
			bundle.putString("phone", cgoods.getPhone());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.iv_send_message://发送短信
			// All three must hold: userType above 0, usingFlag 1 and sfzFlag 1. The same check
			// guards calling and signing.
			if((user.getUserType()>0)&&(user.getUsingFlag()==1)&&(user.getSfzFlag()==1)){
				//保存联系人到数据库recent_contact
				savaRencentContact(cgoods);
		    	sendMessageToConsignor(i1, u);
			}else{
				Toast.makeText(context,"您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_call_consignor:
			if((user.getUserType()>0)&&(user.getUsingFlag()==1)&&(user.getSfzFlag()==1)){
				//保存联系人到数据库recent_contact
				savaRencentContact(cgoods);
				callconsignor(i1, u);
			}else{
				Toast.makeText(context,"您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_delete_this_order:
			//删除该条信息
			delete();
			break;
		case R.id.btn_sign_this_order:
			//签约
			if ((user.getUserType() > 0) && (user.getUsingFlag() == 1)
					&& (user.getSfzFlag() == 1)) {
				// Signing does not open at once; the agreement screen opens only after the server
				// reports the goods as still available.
				getGoodsInfoStatus(cgoods.getInfoId());
			} else {
				Toast.makeText(context, "您的用户还没有通过审核，暂时还不能进行该操作",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 保存到order_of_transfer表
	 */
	protected long savaInOrder(GoodInfoBean cgoods) {
		
		LogHelper.d("CGOODS", "向数据库表order_of_transfer插入数据:" + cgoods.toString());
		ContentValues values = new ContentValues();
		values.put("infoId", cgoods.getInfoId());
		values.put("phone", cgoods.getPhone());
		values.put("publisherName", cgoods.getPublisherName());
		values.put("beginCounty", cgoods.getBegin_county());
		values.put("beginTown", cgoods.getBegin_town());
		values.put("beginAddress", cgoods.getBegin_address());
		values.put("carType", cgoods.getCarType());
		values.put("distance", cgoods.getDistance());
		values.put("endCounty", cgoods.getEnd_county());
		values.put("endTown", cgoods.getEnd_town());
		values.put("endAddress", cgoods.getEnd_address());
		values.put("goodsName", cgoods.getGoodsName());
		values.put("goodsType", cgoods.getGoodsType());
		values.put("releaseTime", cgoods.getReleaseTime());
		values.put("remark", cgoods.getRemark());
		values.put("unit", cgoods.getUnit());
		values.put("amount", cgoods.getAmount());
		
		LogHelper.d("OrderDetailActivity", "向数据库表order_of_transfer插入数据:" + values.toString());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long result = mydb.insert("order_of_transfer", null, values);
		LogHelper.d("OrderDetailActivity", "插入数据结果" + result);

        return result;
}	
    
    
    /**
     * 保存通讯录数据到表recent_contact
     */
    protected long savaRencentContact(GoodInfoBean cgoods){
    	
    	LogHelper.d("OrderDetailActivity", "向数据库表recent_contact插入数据:" + cgoods.toString());
		RecentContactDB rcbDB = new RecentContactDB(mydb);
		
		//获取当前时间
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		java.util.Date date = new Date(System.currentTimeMillis());
		String simpleDate = simple.format(date);
		
		
		
		RecentContactBean rcb = new RecentContactBean();
		// phone is the logged-in account that owns the contact list, while link_phone below is the
		// shipper being contacted.
		rcb.setPhone(PreferenceAdapter.loadLoginAccount(this));
		
		//没有名称时
		if (TextUtils.isEmpty(cgoods.getPublisherName())) {
			rcb.setLink_name("货主");
			//用于排序
			rcb.setName_header("H");
			//用于字母索引
			rcb.setName_header_chinese("货");
		}else {
			rcb.setLink_name(cgoods.getPublisherName());
			//用于排序
			rcb.setName_header(PinyinUtil.toPinyinHelder(
					cgoods.getPublisherName()).substring(0, 1));
			//用于字母索引
			rcb.setName_header_chinese(cgoods.getPublisherName().substring(0, 1));
		}
		
		rcb.setLink_phone(cgoods.getPhone());
		rcb.setRemark("货物:" + cgoods.getGoodsName() + "的货主");
		 
		rcb.setLink_time(simpleDate);
		rcb.setStar_flag(0);//非星标
		long result=0;
		//如果存在数据，则更新，否则，插入
		if (rcbDB.queryRecentContactCount(rcb) > 0) {
			result = rcbDB.updateRecentContactLinkTime(rcb);
		}else{
		    result=rcbDB.addRecentContact(rcb);
		}
		
    	
    	return result;
    }
    /*
     * 判断货物信息是否被争抢
     * */
    private void getGoodsInfoStatus(long infoId) {
		// Relative path that is appended to HTTP_WEB_TRUE for the POST.
		String url = "goods/getGoodsInfoStatus.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("infoId", infoId + "");
		okHttpClientManager.getPostDelegate().postAsyn(
				SystemConstant.HTTP_WEB_TRUE + url, params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// A network failure is logged and the user is told to try again.
						e.printStackTrace();
						Toast.makeText(context, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						Intent i = null;
						LogHelper.d("", "判断货源信息状态:" + response);
						int result_code;
						try {
							// optInt gives 0 when result_code is absent, so only an explicit 1
							// leads to signing. A reply that is not JSON throws and falls to the
							// data-error toast.
							result_code = new JSONObject(response)
									.optInt("result_code");
							if (result_code == 1) {
								// 没有被争抢，可以签约
								sign(i);
							} else {
								Toast.makeText(context,
										"这个货物已经被抢了，请回到货源超市界面重新查找货物(∩_∩)！",Toast.LENGTH_LONG)
										.show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "数据异常，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}


}
