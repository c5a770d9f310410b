/*
 * Lets the user pick a departure county and town, plus an optional street address, and hands them
 * back to the calling screen as an activity result. On start it opens a writable database and
 * reads any saved default departure address on a worker thread. It then posts a message to the
 * main-thread handler, which fills the form. A two-column county/town dialog reports the choice
 * through two click listeners and shares the same handler, lists and adapters that the list
 * messages update. On confirm the result extras are set and, when the checkbox is ticked, the
 * address replaces the saved default on another worker thread.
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
 * 设置默认的出发地
 */
public class ChooseStartAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ChooseStartAddressActivity";
	private static final int CHOOSE_COUNTY_AND_TOWN = 487;// 返回码，当前选择的县和镇
	/**
	 * Result code set when the user confirms; the returned Intent carries countyName, countyId,
	 * townName, townId, detailAddress and phone.
	 */
	public static final int CHOOSE_START_OK = 457;
	/**
	 * Result code set when leaving through the back image; no data Intent is attached.
	 */
	public static final int CHOOSE_START_QUIT = 455;
	/**
	 * Message code the database loader posts to handler once it has filled the county, town and
	 * detail fields from the saved row.
	 */
	private static final int SQLITE_HAS_DEFAULT_ADDRESS = 367;
	private Context context;
	private TextView titile;
	private TextView startCT;

	private EditText startDetailedAddress;
	private LinearLayout startCTLayout;
	/**
	 * These four are filled only by the database load; the live selection is held in the
	 * current_address_* beans.
	 */
	private int countyId;
	private int townId;
	private String countyName;
	private String townName;
	private String detailAddress;
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	/**
	 * Login account read in searchAddressInSql and returned unchanged as the phone extra.
	 */
	private String phone;
	private LinearLayout isDefaultAddressLayout;
	private CheckBox isDefaultAddress;
	private Button confirmationAddressButton;
	/**
	 * Opened once in initView and shared by both worker threads.
	 */
	private SQLiteDatabase sqliteDatabase;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_address);
		initView();
	}

	private void initView() {
		this.context = this;
		titile = (TextView) findViewById(R.id.title_text);
		titile.setText("出发地");
		startCT = (TextView) findViewById(R.id.county_and_town);
		startCTLayout = (LinearLayout) findViewById(R.id.county_and_town_layout);
		startDetailedAddress = (EditText) findViewById(R.id.detailed_address);
		isDefaultAddressLayout = (LinearLayout) findViewById(R.id.is_default_address_layout);
		isDefaultAddress = (CheckBox) findViewById(R.id.is_default_address);
		confirmationAddressButton = (Button) findViewById(R.id.confirmation_address);
		nameLayout = (LinearLayout) findViewById(R.id.receive_person_layout);
		phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		// 将指示不需要填入姓名和电话的布局隐藏
		nameLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);
		confirmationAddressButton.setOnClickListener(this);
		startCTLayout.setOnClickListener(this);
		isDefaultAddressLayout.setOnClickListener(this);

		// The saved-address load runs on its own thread and reaches the views only through
		// handler, so it can start before the dialog and its lists are built.
		dbHelper = new DBHelper(ChooseStartAddressActivity.this);
		sqliteDatabase = dbHelper.getWritableDatabase();
		searchAddressInSql();
		deck1list = new ArrayList<AddressBean>();
		deck2list = new ArrayList<AddressBean>();
		adapter1 = new LeftDialog2CountyAndTownAdapter(context, deck1list);
		adapter2 = new LeftDialog2CountyAndTownAdapter(context, deck2list);
		// The dialog receives the same handler, lists and adapters that handleMessage updates,
		// plus the two listeners that set the selection.
		leftDialog2Deck = new LeftDialogDeckCountyAndTown(context,
				deck1ItemClickListener, deck2ItemClickListener, handler,
				deck1list, deck2list, adapter1, adapter2, "local");
	}

	// 现选出来的县和镇
	private AddressBean current_address_country;
	/**
	 * Both beans are read on confirm; they are set either from the saved row or together by
	 * deck2ItemClickListener.
	 */
	private AddressBean current_address_town;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private LeftDialogDeckCountyAndTown leftDialog2Deck;
	private List<AddressBean> deck1list;// 第一级（左边的）县的列表
	private List<AddressBean> deck2list;// 第二级（右边的）镇的列表

	private LeftDialog2CountyAndTownAdapter adapter1;// 左边县的列表的Adapter
	private LeftDialog2CountyAndTownAdapter adapter2;// 右边镇的列表的Adapter

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			// 由于该页面采用startActivityForResult弹出，所以setResult
			this.setResult(CHOOSE_START_QUIT);
			finish();
			break;
		// 选择出发地区/县
		case R.id.county_and_town_layout:
			// A stored city id of 0 means no city has been chosen yet, so the dialog is not
			// opened.
			if (PreferenceAdapter.loadLocalCityId(context) == 0) {
				Toast.makeText(context, "您还没有选择所在城市，请前往主页设置您当前所在城市", Toast.LENGTH_LONG).show();
			} else {
				leftDialog2Deck.show();
			}
			break;
		// 是否将该地址保存为默认的出发地址，也可以作为单选框的选中框的点击事件
		case R.id.is_default_address_layout:
			// Tapping anywhere on the row flips the checkbox, e.g. unchecked becomes checked.
			isDefaultAddress.setChecked(isDefaultAddress.isChecked() == false);
			break;
		case R.id.confirmation_address:
			// Only the label text is checked; it becomes non-empty once a saved default has loaded
			// or a town has been picked.
			if (TextUtils.isEmpty(startCT.getText().toString().trim())) {
				Toast.makeText(ChooseStartAddressActivity.this, "出发区/县不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent();// 传递参数
				data.putExtra("countyName", current_address_country.getAddress());
				data.putExtra("countyId", current_address_country.getId());
				data.putExtra("townName", current_address_town.getAddress());
				data.putExtra("townId", current_address_town.getId());
				detailAddress = startDetailedAddress.getText().toString()
						.trim();
				data.putExtra("detailAddress", detailAddress);
				// phone comes from the login account, not from a form field, since the phone row
				// is hidden.
				data.putExtra("phone", phone);
				ChooseStartAddressActivity.this.setResult(CHOOSE_START_OK,
						data);

				// Saving runs on its own thread while finish() proceeds, so the result is
				// delivered without waiting for the write.
				if (isDefaultAddress.isChecked())// 注意，isChecked不是变量，而是一个方法
				{
					savaAddressInSql();
				}
				finish();// 由于该页面采用startActivityForResult弹出，所以setResult
			}
			break;

		default:
			break;
		}
	}

	// 保存默认的地址到数据库中
	private void savaAddressInSql() {
		// 是否将该地址保存为默认的出发地址
		if (isDefaultAddress.isChecked()) {
			// 开启子线程来保存
			new Thread(new Runnable() {

				// Clearing the table first and then inserting leaves the new address as the only
				// row from this save, which is the row searchAddressInSql reads back with
				// moveToFirst.
				@Override
				public void run() {
					// 1、先将原来设置的清空
					sqliteDatabase.delete("startaddress", null, null);
					LogHelper.d(TAG, "向数据库存入默认的出发地址");
					// 2、向数据库中加入默认的出发地址
					ContentValues values = new ContentValues();
					if (current_address_country == null) {
						values.put("countyname", "");
					} else {
						values.put("countyname",
								current_address_country.getAddress());
					}
					values.put("countyid", current_address_country.getId());
					if (current_address_town == null) {
						values.put("townname", "");
					} else {
						values.put("townname",
								current_address_town.getAddress());
					}
					values.put("townid", current_address_town.getId());
					// Null and empty detail text are both written as empty text, so this path
					// never stores NULL in that column.
					if (TextUtils.isEmpty(detailAddress)) {
						values.put("detailaddress", "");
					} else {
						values.put("detailaddress", detailAddress);
					}
					sqliteDatabase.insert("startaddress", null, values);
				}
			}).start();
		}
	}

	// 在SQLite中查找默认的出发地址
	private void searchAddressInSql() {
		// 从偏好设置中获取登陆的账号
		phone = PreferenceAdapter.loadLoginAccount(ChooseStartAddressActivity.this);
		// 启动子线程来从数据库中获取默认的Address

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the whole startaddress table but uses only the first row; the cursor is
				// closed in finally even when the table is empty.
				Cursor cursor = sqliteDatabase.query("startaddress", null,
						null, null, null, null, null);
				try {
				// 该cursor总是指向结果的第一行的前方
				// 如果有数据，返回true,同时指向第一行
				if (cursor.moveToFirst()) {
					LogHelper.d(TAG, "查到数据库有默认的出发地址");
					// 查找到有默认的出发地址
					countyName = cursor.getString(cursor
							.getColumnIndex("countyname"));
					countyId = cursor.getInt(cursor.getColumnIndex("countyid"));
					// Building the beans here lets a confirm without reopening the dialog return
					// the saved ids and names.
					current_address_country = new AddressBean(countyId,countyName);
					townName = cursor.getString(cursor
							.getColumnIndex("townname"));
					townId = cursor.getInt(cursor.getColumnIndex("townid"));
					current_address_town = new AddressBean(townId,townName);
					detailAddress = cursor.getString(cursor
							.getColumnIndex("detailaddress"));
					// The fields above are written on this worker thread and read in handleMessage
					// on the main thread after this post.
					handler.sendEmptyMessage(SQLITE_HAS_DEFAULT_ADDRESS);
				}
				} finally {
					cursor.close();
				}
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity; any exception inside a case is printed and swallowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 30:// 成功获取第一个县的列表
					// Replacing the list reference means the dialog and the adapter must each be
					// handed the new list, which the next two calls do before the refresh.
					deck1list = (List<AddressBean>) msg.obj;
					leftDialog2Deck.setDeck1list(deck1list);
					adapter1.setList(deck1list);
					adapter1.notifyDataSetChanged();
					break;

				case 50:// 成功获取第二个镇的列表
					deck2list = (List<AddressBean>) msg.obj;
					leftDialog2Deck.setDeck2list(deck2list);
					adapter2.setList(deck2list);
					adapter2.notifyDataSetChanged();
					break;

				case SQLITE_HAS_DEFAULT_ADDRESS:
					// The saved label joins the names with "-", while a fresh pick uses " > ";
					// either way the text is non-empty, which is all the confirm check needs.
					startCT.setText(countyName + "-" + townName);
					LogHelper.d(TAG, "默认的出发详细地址为:" + detailAddress);
					if (!TextUtils.isEmpty(detailAddress)) {
						startDetailedAddress.setText(detailAddress);
					}
					// Ticking the box means a later confirm rewrites the saved default unless the
					// user unticks it.
					isDefaultAddress.setChecked(true);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};

	};

	// 县的点击事件
	private LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener deck1ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener() {

		@Override
		public void OnDeck1Click(AddressBean mAddressBean) {
			// The county is held aside and becomes the selection only when a town is clicked, so
			// choosing a county alone leaves the previous county and town in place.
			current_address_country_temp = mAddressBean;
		}
	};
	private AddressBean current_address_country_temp;// 临时保存县的地址

	// 镇级的点击事件
	private LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener deck2ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener() {

		@Override
		public void OnDeck2Click(AddressBean mAddressB) {
			// County and town are committed together, e.g. county A then town B gives the label "A
			// > B" and closes the dialog.
			current_address_town = mAddressB;
			current_address_country = current_address_country_temp;
			startCT.setText(current_address_country.getAddress() + " > "
					+ current_address_town.getAddress());
			leftDialog2Deck.dismiss();
		}
	};
}
