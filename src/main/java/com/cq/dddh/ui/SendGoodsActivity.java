/*
 * Runs a form for publishing a goods listing and posting it to the server. onCreate opens a
 * writable SQLite database, loads the logged-in user through Main04DB and wires the views. The
 * three picker fields share one LeftDialog, and dialogForWho records which field it serves. Start
 * and end addresses come back from two chooser activities in onActivityResult. commit checks the
 * user's flags and the fields, builds a parameter map and posts it asynchronously; the callback
 * only sends SEND_OK or SEND_QUIT to the Handler, which does all the dialog and toast work.
 */
package com.cq.dddh.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.LeftDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGoodsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SendGoodsActivity";
	/**
	 * Request codes for the two address choosers; onActivityResult uses them to tell the two
	 * results apart.
	 */
	private static final int CHOOSE_START_ADDRESS = 0X27B;
	private static final int CHOOSE_END_ADDRESS = 0X2B7;
	/**
	 * SEND_OK and SEND_QUIT are Handler message codes; SEND_QUIT is also the result code set
	 * before this screen finishes.
	 */
	public static final int SEND_OK = 0X3E5;
	public static final int SEND_QUIT=0x3E6;
	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private Main04DB main04DB;
	private LeftDialog leftDialog;
	private CustomProgressDialog.Builder progressBuilder;
	private TipsDialog.Builder mDialogBuilder;
	/**
	 * Relative path that commit appends to SystemConstant.HTTP_WEB_TRUE to form the post URL.
	 */
	private String myurl = "goods/insertGoodsInfo.do";
	private EditText goodsName, goodsAmount, goodsPrice,remark;
	private EditText goodsType, goodsUnit, goodsCarType;
	private TextView startAddress, endAddress;
	private LinearLayout startAddressLayout, endAddressLayout;
	private String startCountyName, startTownName, endCountyName, endTownName;
	/**
	 * Set by onActivityResult from the choosers' extras. An id stays 0 until an address is chosen,
	 * and getIntExtra also gives 0 when the extra is absent.
	 */
	private int startCountyId, startTownId, endCountyId, endTownId;
	private String recvGoodsName, recvGoodsPhone;
	/**
	 * phone comes from the start-address chooser; commit uses the login account instead when it is
	 * empty.
	 */
	private String startAddressStr,endAddressStr,phone;
	private Button commitGoods;
	private UserBean userBean;
	private TextView title;
	private ImageView voicesendgoods;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendgoods);
		dbh = new DBHelper(this);
		// The database stays open for the activity's lifetime and is closed in onDestroy.
		sqlDB = dbh.getWritableDatabase();
		main04DB = new Main04DB(sqlDB);
		// commit reads the review flags from this bean, so it is loaded before the view wiring
		// lets any click reach commit.
		userBean = main04DB.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(this));
		initView();
	}

	@Override
	protected void onDestroy() {
		if (sqlDB != null) {
			sqlDB.close();
		}
		super.onDestroy();
	}

	private void initView() {
		title=(TextView)findViewById(R.id.title_text);
		title.setText("发布货源信息");
		goodsName = (EditText) findViewById(R.id.goods_name);
		goodsAmount = (EditText) findViewById(R.id.goods_amount);
		goodsPrice = (EditText) findViewById(R.id.goods_price);
		goodsType = (EditText) findViewById(R.id.goods_type);
		goodsUnit = (EditText) findViewById(R.id.goods_unit);
		goodsCarType = (EditText) findViewById(R.id.goods_carType);
		startAddress = (TextView) findViewById(R.id.start_address);
		startAddressLayout = (LinearLayout) findViewById(R.id.start_address_layout);
		endAddress = (TextView) findViewById(R.id.end_address);
		endAddressLayout = (LinearLayout) findViewById(R.id.end_address_layout);
		remark = (EditText) findViewById(R.id.remark);
		commitGoods = (Button) findViewById(R.id.commit_goods);
		voicesendgoods=(ImageView)findViewById(R.id.navigation_right_button);//语音发货源
		goodsType.setOnClickListener(this);
		goodsUnit.setOnClickListener(this);
		goodsCarType.setOnClickListener(this);
		startAddressLayout.setOnClickListener(this);
		endAddressLayout.setOnClickListener(this);
		commitGoods.setOnClickListener(this);
		voicesendgoods.setOnClickListener(this);
		// Built once here. commit calls build() when a post starts, and the handler dismisses it
		// only while it is showing. Because it is not cancelable, it stays up until a reply
		// arrives.
		progressBuilder=new CustomProgressDialog.Builder(this);
		progressBuilder.setMessage("正在发布货物...").setCancelable(false);
		leftDialog=new LeftDialog(this, dialogItemClickListener);
		mDialogBuilder=new TipsDialog.Builder(this);
		// The success dialog's button sets SEND_QUIT as the result and finishes, so the caller
		// gets the same result code after a successful post as after backing out.
		mDialogBuilder.setMessage("发布货物成功，您可以在我的订单中找到它").setTitle("发货提示").setCancelable(false)
		.setOnPositiveButtonClickListener("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(SendGoodsActivity.SEND_QUIT);
				mDialogBuilder.dismiss();
				finish();
			}
		}).build();
		// Truncates the amount to two decimal places. Example: "12.345" has its dot at index 2,
		// and 2+3=5 < 6, so the text becomes "12.34". setText fires the watcher again, but the
		// shorter text fails the length test, so the recursion stops. setSelection moves the
		// cursor back to the end.
		goodsAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				if (text.contains(".")) {
					int index = text.indexOf(".");
					// 小数点后最多保留两位
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						goodsAmount.setText(text);
						goodsAmount.setSelection(text.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Applies the same two-decimal truncation to the price, but in afterTextChanged rather
		// than onTextChanged.
		goodsPrice.addTextChangedListener(new TextWatcher() {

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
				String text = s.toString();
				if (text.contains(".")) {
					int index = text.indexOf(".");
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						goodsPrice.setText(text);
						goodsPrice.setSelection(text.length());
					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each picker field stores its own id in dialogForWho before showLeftDialog runs. The item
		// click handler then knows which field to fill and which array to index.
		case R.id.goods_type://货物类型
			dialogForWho=v.getId();
			showLeftDialog();
			break;
		case R.id.image_back:
			setResult(SendGoodsActivity.SEND_QUIT);
			finish();
			break;
		case R.id.navigation_right_button://语音发单
			// Opens the voice entry screen and closes this form without setting a result.
			Intent voiceIntent=new Intent(SendGoodsActivity.this,VoiceSendGoods.class);
			startActivity(voiceIntent);
			finish();
			break;
		case R.id.goods_unit://货物计量单位
			dialogForWho=v.getId();
			showLeftDialog();
			break;
		case R.id.goods_carType://货物车型
			dialogForWho=v.getId();
			showLeftDialog();
			break;
		case R.id.start_address_layout://货物出发地
			// The chooser's answer comes back in onActivityResult under CHOOSE_START_ADDRESS.
			Intent startIntent=new Intent(SendGoodsActivity.this,ChooseStartAddressActivity.class);
			startActivityForResult(startIntent, CHOOSE_START_ADDRESS);
			break;
		case R.id.end_address_layout://货物目的地
			Intent endIntent=new Intent(SendGoodsActivity.this,ChooseEndAddressActivity.class);
			startActivityForResult(endIntent, CHOOSE_END_ADDRESS);
			break;
		case R.id.commit_goods://提交货物信息
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. The post callback only sends messages here, so the dialog and toast calls happen
	 * in handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the progress dialog is replaced by the tips dialog, whose button then
			// ends the screen.
			case SEND_OK:
				if(progressBuilder!=null&&progressBuilder.dialogIsShowing()){
					progressBuilder.dismiss();
				}
				mDialogBuilder.showDialog();
				break;
			// On failure the form stays open with its input intact, so the user can submit again.
			case SEND_QUIT:
				if(progressBuilder!=null&&progressBuilder.dialogIsShowing()){
					progressBuilder.dismiss();
				}
				Toast.makeText(SendGoodsActivity.this, "发货失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shows the progress dialog and, after 1000 ms, sends a success message without any network
	 * call.
	 */
	private void commitTest(){
		progressBuilder.build();
		handler.sendEmptyMessageDelayed(SEND_OK, 1000);
	}
	private void commit() {
		// Posting requires both flags to equal 1; otherwise only the review notice is shown.
		if (userBean.getSfzFlag() == 1 && userBean.getUsingFlag()==1) {
			OkHttpClientManager okHttpClientManager = OkHttpClientManager
					.getInstance();
			Map<String, String> params = new HashMap<String, String>();
			String goodsname = goodsName.getText().toString().trim();
			//货物名称不能为空
			if (TextUtils.isEmpty(goodsname)) {
				Toast.makeText(this, "货物名称不能为空", Toast.LENGTH_SHORT).show();
			} else {
				params.put("goodsName", goodsname);
				//货物数量不能为空
				String goodsamount = goodsAmount.getText().toString().trim();
				if (TextUtils.isEmpty(goodsamount)) {
					Toast.makeText(this, "货物数量不能为空", Toast.LENGTH_SHORT).show();
				} else {
					params.put("amount", goodsamount);
					//运费判断
					String goodsprice = goodsPrice.getText().toString().trim();
					if (TextUtils.isEmpty(goodsprice)) {
						// An empty price is sent as "0".
						params.put("price", "0");
					} else {
						params.put("price", goodsprice);
					}
					//货物类型
					String goodstype = goodsType.getText().toString().trim();
						params.put("goodsType", goodstype);
					
					//计量单位判断
					String goodsunit = goodsUnit.getText().toString().trim();
					if (TextUtils.isEmpty(goodsunit)) {
						Toast.makeText(this, "计量单位不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						params.put("unit", goodsunit);
						// 车型
						String goodscartype = goodsCarType.getText().toString()
								.trim();
							params.put("carType", goodscartype);
							// 出发地判断
							String startaddress = startAddress.getText()
									.toString().trim();
							if (TextUtils.isEmpty(startaddress)) {
								Toast.makeText(this, "出发地不能为空",
										Toast.LENGTH_SHORT).show();
							} else {
								// 目的地判断
								String endaddress = endAddress.getText().toString()
										.trim();
								if (TextUtils.isEmpty(endaddress)) {
									Toast.makeText(this, "目的地不能为空",
											Toast.LENGTH_SHORT).show();
								} else {
									// 备注
									
									String remarkk = remark.getText().toString().trim();
										params.put("remark", remarkk);
									
									// 进行联系方式判断
									if (TextUtils.isEmpty(phone)) {
										// Falls back to the login account when the start chooser
										// gave no phone.
										params.put("phone", PreferenceAdapter.loadLoginAccount(this));
									} else {
										params.put("phone", phone);
									}
											
											// Ids are turned into strings by concatenating with an
											// empty string, so an address that was never chosen
											// posts "0". getStringExtra gives null for a missing
											// extra, and HashMap accepts null values.
											params.put("beginCountry", startCountyId+"");
											params.put("beginTown", startTownId+"");
											params.put("beginAddress", startAddressStr);
											params.put("endCountry", endCountyId+"");
											params.put("endTown", endTownId+"");
											params.put("endAddress", endAddressStr);
											params.put("remark",remarkk);
											params.put("recvGoodsName", recvGoodsName);
											params.put("recvGoodsPhone", recvGoodsPhone);
											if (TextUtils.isEmpty(endaddress)) {
												Toast.makeText(this, "目的地不能为空",
														Toast.LENGTH_SHORT).show();
											}else{

												// The progress dialog is shown before the
												// asynchronous post starts, and the handler removes
												// it when either message arrives.
												progressBuilder.build();
											okHttpClientManager.getPostDelegate()
													.postAsyn(SystemConstant.HTTP_WEB_TRUE+myurl, params,
															new OkHttpClientManager.ResultCallback<String>() {

																@Override
																public void onError(
																		Request request,
																		Exception e) {
																	handler.sendEmptyMessage(SEND_QUIT);
																}

																@Override
																public void onResponse(
																		String response) {
																	try {
																		// Only a result_code of 0 counts as success; any
																		// other code, or a reply that fails to parse,
																		// becomes SEND_QUIT.
																		JSONObject jsonObject = new JSONObject(
																				response);
																		// getInt throws when result_code is missing or not
																		// a number, so such a reply counts as a failed post.
																		int result_code = jsonObject.getInt("result_code");
																		if (result_code == 0) {
																			handler.sendEmptyMessage(SEND_OK);
																		} else {
																			handler.sendEmptyMessage(SEND_QUIT);
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																		handler.sendEmptyMessage(SEND_QUIT);
																	}
																	
																}
															});
										}
								}
							}
					}
				}
			}
		}else {
			Toast.makeText(this, "您的用户还没有通过审核，请等待审核通过后再执行该操作", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 执行dialog点击事件
	 */
	private int dialogForWho;
	private AdapterView.OnItemClickListener dialogItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (dialogForWho) {
			case R.id.goods_type:
				// position indexes the same array that showLeftDialog loaded for this field, so
				// the chosen text matches the row that was shown.
				goodsType.setText(SystemConstant.GOODS_TYPES[position]);
				break;
			case R.id.goods_unit:
				goodsUnit.setText(SystemConstant.GOODS_UNIT[position]);
				break;
			case R.id.goods_carType:
				goodsCarType.setText(SystemConstant.CAR_TYPES[position]);
				break;
			default:
				break;
			}
			// The dialog closes after any item is picked, including in the default case.
			leftDialog.dismiss();

		}
	};
	/**
	 * 显示不同的leftdialog数据
	 */
	private void showLeftDialog() {
		// Loads the list for the field recorded in dialogForWho. In the default case the dialog is
		// shown with whatever list it held before.
		switch (dialogForWho) {
		case R.id.goods_type:
			leftDialog.setAdapterData(SystemConstant.GOODS_TYPES);
			break;
		case R.id.goods_unit:
			leftDialog.setAdapterData(SystemConstant.GOODS_UNIT);
			break;
		case R.id.goods_carType:
			leftDialog.setAdapterData(SystemConstant.CAR_TYPES);
			break;
		default:
			break;
		}
		leftDialog.show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the OK result codes update state, so a cancelled chooser leaves earlier values in
		// place. Example label: county "A" and town "B" give "A-B", and a detail of "C" gives
		// "A-B-C". commit only checks that this label is not empty.
		if(requestCode==CHOOSE_START_ADDRESS){
			if(resultCode==ChooseStartAddressActivity.CHOOSE_START_OK){
				startCountyName = data.getStringExtra("countyName");
				startCountyId = data.getIntExtra("countyId", 0);
				startTownName = data.getStringExtra("townName");
				startTownId = data.getIntExtra("townId", 0);
				startAddressStr = data.getStringExtra("detailAddress");
				phone = data.getStringExtra("phone");
				if (TextUtils.isEmpty(startAddressStr)) {
					startAddress.setText(startCountyName+"-"+startTownName);
				}else{
					startAddress.setText(startCountyName+"-"+startTownName+"-"+startAddressStr);
				}
			}
		}else if(requestCode==CHOOSE_END_ADDRESS){
			if(resultCode==ChooseEndAddressActivity.CHOOSE_END_OK){
				// The end chooser also supplies the receiver's name and phone, which commit posts
				// as recvGoodsName and recvGoodsPhone.
				endCountyName = data.getStringExtra("countyName");
				endCountyId = data.getIntExtra("countyId", 0);
				endTownName = data.getStringExtra("townName");
				endTownId = data.getIntExtra("townId", 0);
				endAddressStr = data.getStringExtra("detailAddress");
				recvGoodsName = data.getStringExtra("receiveName");
				recvGoodsPhone = data.getStringExtra("receivePhone");
				if (TextUtils.isEmpty(endAddressStr)) {
					endAddress.setText(endCountyName+"-"+endTownName);
				}else{
					endAddress.setText(endCountyName+"-"+endTownName+"-"+endAddressStr);
				}
			}
		}
	}

}
