/*
 * Lets the user pick a destination county and town from a two-level dialog, enter a receiver name,
 * receiver phone and detailed address, and return them to the caller as result extras with
 * CHOOSE_END_OK. On start, a background thread reads any saved default from the "endaddress" table
 * into fields and posts a message. The handler then fills the views from those fields. If the
 * default checkbox is ticked on confirm, the chosen values replace the stored row on another
 * thread. Dialog clicks set the county and town beans that confirm reads.
 */
package com.cq.dddh.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布货物---选择目的地界面
 */
public class ChooseEndAddressActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "ChooseEndAddressActivity";
	/**选择成功*/
	public static final int  CHOOSE_END_OK = 557;
	/**退出*/
	public static final int  CHOOSE_END_QUIT = 555;
	/**
	 * 代表数据库中含有默认的目的地地址
	 */
	private static final int SQLITE_HAS_DEFAULT_ADDRESS = 776;
	
	private Context context;
	
	private DBHelper dbHelper;
	//部分字段信息
	private int countyId, townId;
	/**
	 * These strings are written by the loading thread, read by the handler to fill the views, and
	 * read again when saving a default.
	 */
	private String countyName,townName,detailAddress, receivePhone,receiveName;
	
	//目的地信息
	private LinearLayout  endCTLayout, isDefaultAddressLayout;//目的地地区信息的布局
	private EditText receiveNameEditText, receivePhoneEditText;//收货人姓名输入框、收货人电话输入框
	private TextView endCT;//目的地区县信息
	private CheckBox isDefaultAddress;//是否设为默认
	private EditText endDetailedAddress;//目的地详细地址
	private Button confirmationAddressButton;//确认目的地
	
	private LeftDialogDeckCountyAndTown leftDialog2Deck;
	
	/**
	 * Both lists are replaced wholesale by the handler when messages 30 and 50 arrive, not filled
	 * in place.
	 */
	private List<AddressBean> deck1list;//区县的数据
	private List<AddressBean> deck2list;//乡镇的数据
	private AddressBean current_address_town;//选中的乡镇
	private AddressBean current_address_country;//选中的区县
	/**
	 * Holds the county clicked in the first deck until a town is picked, so clicking a county
	 * alone leaves the committed selection unchanged.
	 */
	private AddressBean current_address_country_temp; 
	private LeftDialog2CountyAndTownAdapter adapter1, adapter2;
	
	/**
	 * Opened writable in initView and shared by the loading and saving threads.
	 */
	private SQLiteDatabase sqliteDatabase;//本地数据库
	
	private TextView title;//标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		initView();
	}
	
	private void initView(){
		context = this;
		
		title = (TextView) findViewById(R.id.title_text);
		title.setText("目的地");
		
		receiveNameEditText = (EditText)findViewById(R.id.publisher_name);//收货人姓名输入框
		receivePhoneEditText = (EditText)findViewById(R.id.publisher_phone);//收货人电话输入框
		
		endCT = (TextView)findViewById(R.id.county_and_town);//目的地区县信息
		endCTLayout = (LinearLayout)findViewById(R.id.county_and_town_layout);//目的地地区信息布局
		endDetailedAddress = (EditText)findViewById(R.id.detailed_address);//目的地详细地址
		isDefaultAddressLayout = (LinearLayout)findViewById(R.id.is_default_address_layout);
		isDefaultAddress = (CheckBox)findViewById(R.id.is_default_address);//是否设为默认
		confirmationAddressButton = (Button)findViewById(R.id.confirmation_address);//确认目的地
		confirmationAddressButton.setOnClickListener(this);
		
		endCTLayout.setOnClickListener(this);
		isDefaultAddressLayout.setOnClickListener(this);
		
		dbHelper = new DBHelper(this);
		// The query starts here, before the lists and dialog exist; its result reaches the UI only
		// through the handler's default-address branch, which touches only views already bound
		// above.
		sqliteDatabase = dbHelper.getWritableDatabase();
		searchAddressInSql();//查询数据库中是否有默认目的地地址
		
		deck1list = new ArrayList<AddressBean>();
		deck2list = new ArrayList<AddressBean>();
		adapter1 = new LeftDialog2CountyAndTownAdapter(context, deck1list);
		adapter2 = new LeftDialog2CountyAndTownAdapter(context, deck2list);
		// The dialog is given the handler, so its list messages 30 and 50 land in handleMessage
		// below.
		leftDialog2Deck = new LeftDialogDeckCountyAndTown(context,
				deck1ItemClickListener, deck2ItemClickListener, handler,
				deck1list, deck2list, adapter1, adapter2, "local");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.county_and_town_layout://选择区县
			// A stored city id of 0 blocks the county dialog and shows a toast instead.
			if(PreferenceAdapter.loadLocalCityId(context) == 0){
				Toast.makeText(context, "您还没有选择所在城市，请前往主页设置您当前所在城市",Toast.LENGTH_LONG).show();
			}else {
				leftDialog2Deck.show();
			}
			break;
			
		case R.id.is_default_address_layout://是否设为默认地址
			// Tapping anywhere in the row flips the checkbox.
			isDefaultAddress.setChecked(isDefaultAddress.isChecked() ? false : true);
			break;
		case R.id.confirmation_address://确认地址
			receiveName = receiveNameEditText.getText().toString().trim();
			receivePhone = receivePhoneEditText.getText().toString().trim();
			// Checks run in order: region text, then name, then phone; the first empty one shows a
			// toast and the screen stays open. The detailed address may be empty.
			if(TextUtils.isEmpty(endCT.getText().toString().trim())){
				Toast.makeText(this, "目的地区/县不能为空", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(receiveName)) {
				Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(receivePhone)) {
				Toast.makeText(this, "收货人手机号码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Intent data = new Intent();
				// These beans come either from the dialog clicks or from the row loaded by
				// searchAddressInSql.
				data.putExtra("countyName", current_address_country.getAddress());
				data.putExtra("countyId", current_address_country.getId());
				data.putExtra("townName", current_address_town.getAddress());
				data.putExtra("townId", current_address_town.getId());
				detailAddress = endDetailedAddress.getText().toString().trim();
				data.putExtra("detailAddress", detailAddress);
				data.putExtra("receiveName", receiveName);
				data.putExtra("receivePhone", receivePhone);
				// The result is set before saving; the save runs on its own thread, so finish does
				// not wait for the database write.
				setResult(CHOOSE_END_OK, data);
				//如果选择了设置为默认目的地    则存入数据库(同时存入收货人、收货人电话)
				if(isDefaultAddress.isChecked()){
					savaAddressInSql();
				}
				finish();
			}
			break;
		case R.id.image_back:          //返回
			// Back returns CHOOSE_END_QUIT with no extras.
			setResult(CHOOSE_END_QUIT);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**将默认的目的地地址存入数据库*/
	private void savaAddressInSql(){
		if(isDefaultAddress.isChecked()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					//先清空目的地地址表
					sqliteDatabase.delete("endaddress", null,null);
					LogHelper.d(TAG, "向数据库存入默认的目的地地址");
					ContentValues values = new ContentValues(); 
					//判断默认的目的地是否填写完整----------------<<
					if(current_address_country == null){
						values.put("countyname", "");
					}else {
						values.put("countyname", current_address_country.getAddress());
					}
					values.put("countyid", current_address_country.getId());
					
					if(current_address_town == null){
						values.put("townname", "");
					}else {
						values.put("townname", current_address_town.getAddress());
					}
					values.put("townid", current_address_town.getId());
					// Blank or null text is stored as an empty string. For example, a blank
					// detailed address writes "" to detailaddress.
					if(TextUtils.isEmpty(detailAddress)){
						values.put("detailaddress", "");
					}else {
						values.put("detailaddress", detailAddress);
					}
					if(TextUtils.isEmpty(receivePhone)){
						values.put("endphone", "");
					}else {
						values.put("endphone", receivePhone);
					}
					if(TextUtils.isEmpty(receiveName)){
						values.put("endname", "");
					}else {
						values.put("endname", receiveName);
					}
					//判断默认的目的地是否填写完整----------------^^
					sqliteDatabase.insert("endaddress", null, values);
				}
			}).start();
		}
	}
	
	/**从数据库查询默认的目的地地址*/
	private void searchAddressInSql(){
		// Reads only the first row of "endaddress". The values are copied into fields off the main
		// thread and the views are updated later in the handler. When the table is empty, no
		// message is sent and the form stays blank.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Cursor cursor = sqliteDatabase.query("endaddress", null, null, null, null, null, null);
				if(cursor.moveToFirst()){
					LogHelper.d(TAG, "查到数据库有默认的目的地地址");
					countyName = cursor.getString(cursor.getColumnIndex("countyname"));
					countyId = cursor.getInt(cursor.getColumnIndex("countyid"));
					current_address_country = new AddressBean(countyId, countyName);
					townName = cursor.getString(cursor.getColumnIndex("townname"));
					townId = cursor.getInt(cursor.getColumnIndex("townid"));
					current_address_town = new AddressBean(townId, townName);
					detailAddress = cursor.getString(cursor.getColumnIndex("detailaddress"));				
					receiveName = cursor.getString(cursor.getColumnIndex("endname"));				
					receivePhone = cursor.getString(cursor.getColumnIndex("endphone"));				
					handler.sendEmptyMessage(SQLITE_HAS_DEFAULT_ADDRESS);
				}
				cursor.close();
			}
		}).start();
	}
	
	/**
	 * Created as a field of the activity, so its messages are handled on the thread that builds
	 * the activity, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				
				case 30: 
					// msg.obj replaces the list in the field, in the dialog and in the adapter, so
					// all three refer to the same list before the refresh.
					deck1list = (List<AddressBean>) msg.obj;
					leftDialog2Deck.setDeck1list(deck1list);
					adapter1.setList(deck1list);
					adapter1.notifyDataSetChanged();
					break;
				case 50:
					deck2list = (List<AddressBean>) msg.obj;
					leftDialog2Deck.setDeck2list(deck2list);
					adapter2.setList(deck2list);
					adapter2.notifyDataSetChanged();
					break;
				case SQLITE_HAS_DEFAULT_ADDRESS://查到数据库有默认的地址
					//把最初默认的目的地信息显示出来
					endCT.setText(countyName+ "-" + townName);
					LogHelper.d(TAG, "默认的出发详细地址为:" + detailAddress);
					if (!TextUtils.isEmpty(detailAddress)) {
						endDetailedAddress.setText(detailAddress);
					}
					if (!TextUtils.isEmpty(receiveName)) {
						receiveNameEditText.setText(receiveName);
					}
					if (!TextUtils.isEmpty(receivePhone)) {
						receivePhoneEditText.setText(receivePhone);
					}
					// Pre-ticked, so confirming a loaded default saves it again unless the user
					// unticks it.
					isDefaultAddress.setChecked(true);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener deck1ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener() {

		@Override
		public void OnDeck1Click(AddressBean aBean) {
			current_address_country_temp = aBean;//区县
		}
	};
	
	private LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener deck2ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener() {

		@Override
		public void OnDeck2Click(AddressBean aBean) {
			current_address_town = aBean;//乡镇
			// The county is committed only when a town is chosen. For example, clicking county A,
			// then county B, then town T commits B with T.
			current_address_country = current_address_country_temp;
			endCT.setText(current_address_country.getAddress()+ " > " + current_address_town.getAddress());
			leftDialog2Deck.dismiss();
		}
	};
	
}
