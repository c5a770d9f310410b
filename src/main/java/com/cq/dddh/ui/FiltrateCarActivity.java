/*
 * Lets the user pick a vehicle type and hands it back to the launching activity as an activity
 * result. onCreate reads a page number and a vehicle-type array from the launching intent. Tapping
 * the type field loads that array into a list dialog, and picking an item copies it into the
 * field. The confirm button puts the trimmed type into the result intent and picks the result code
 * by page; the back button and the back key return the quit code. A handler, a county listener and
 * a checkbox listener also keep county/town lists, the clicked county and three checkbox flags in
 * fields.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.view.dialog.LeftDialog;
import com.cq.dddh.view.dialog.LeftDialog2Deck;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;

import java.util.ArrayList;
import java.util.List;

/**
 * 车源过滤条件界面
 * 
 */
public class FiltrateCarActivity extends Activity implements View.OnClickListener {

	/**
	 * Result codes passed to setResult, which let the caller tell a cancel apart from a confirm;
	 * CONDITION_CAR_OK_MAP is returned on confirm whenever page is not 1.
	 */
	public static final int CONDITION_CAR_QUIT = 222;
	public static final int CONDITION_CAR_OK = 111;
	public static final int CONDITION_CAR_OK_MAP = 1110; // 地图搜索车源

	private String[] carTypes;

	private Context context; // Android环境
	private TextView title;// 标题
	private EditText carType;
	private Button conditionOk;
	private LeftDialog2Deck my2DeckDialog;
	private LeftDialog myDialog;
	private Button query;
	private LeftDialogDeckCountyAndTown leftDialog2Deck;
	private List<AddressBean> deck1list; // 第一列表县区
	private List<AddressBean> deck2list; // 第二列表城镇

	private AddressBean current_address_country; // 第一次单击的记录,即县区
	private AddressBean current_address_town; // 选择城镇
	private LeftDialog2CountyAndTownAdapter adapter1;
	private LeftDialog2CountyAndTownAdapter adapter2;

	private String town;
	private String county;
	private int nearby_flag;

	/**
	 * Slots 0, 1 and 2 hold the states of car_driving, car_permit and car_policy, in that order,
	 * as written by checkboxCheckedChange.
	 */
	private boolean[] checkBoxSave = new boolean[3]; // 复选框选中状态

	private int page;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtratecar);
		// Defaults to 1 when the extra is absent, so such a caller gets CONDITION_CAR_OK on
		// confirm.
		page = getIntent().getIntExtra("page", 1);
		carTypes = getIntent().getStringArrayExtra("cartypes");
		// initView must run first because initData attaches listeners to the views it finds.
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		carType = (EditText) findViewById(R.id.car_type);
		conditionOk = (Button) findViewById(R.id.condition_ok);
	}

	private void initData() {
		context = this;
		title.setText("车源信息过滤");
		carType.setOnClickListener(this);
		conditionOk.setOnClickListener(this);
		// Built once here; its list data is set again on every tap of the type field.
		myDialog = new LeftDialog(this, dialog1ItemClick);
		deck1list = new ArrayList<AddressBean>();
		deck2list = new ArrayList<AddressBean>();
		adapter1 = new LeftDialog2CountyAndTownAdapter(context, deck1list);
		adapter2 = new LeftDialog2CountyAndTownAdapter(context, deck2list);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_type:
			myDialog.setAdapterData(carTypes);
			myDialog.show();
			break;
		case R.id.condition_ok:
			Intent intent = new Intent();
			String cartype = carType.getText().toString().trim();
			// An empty field leaves the "carType" extra out, so the caller receives no type at all
			// instead of an empty string.
			if (!TextUtils.isEmpty(cartype))
				intent.putExtra("carType", cartype);
			// For example, page 1 returns 111 and page 2 returns 1110; both carry the same intent.
			if (page == 1) {
				setResult(CONDITION_CAR_OK, intent);
			} else {
				setResult(CONDITION_CAR_OK_MAP, intent);
			}
			finish();
			break;
		// Returns the quit code with no intent data.
		case R.id.image_back:
			setResult(CONDITION_CAR_QUIT);
			finish();
			break;
		}
	}

	/**
	 * 点击返回键处理
	 */
	public void onBackPressed() {
		// The result is set before super so it is in place when the default back handling finishes
		// the activity.
		setResult(CONDITION_CAR_QUIT);
		super.onBackPressed();
	}

	/** 填充弹出的dialog数据 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// what 30 carries the county list and what 50 the town list; msg.obj replaces the
				// field, the dialog's list and the adapter's list together, and any exception is
				// only printed.
				switch (msg.what) {
				case 30:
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
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 第一个Dialog的条目点击事件 */
	private LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener deck1ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener() {

		@Override
		public void OnDeck1Click(AddressBean address) {
			current_address_country = address;
		}

	};

	AdapterView.OnItemClickListener dialog1ItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes carTypes, the same array that was loaded into the dialog when
			// it opened.
			carType.setText(carTypes[position]);
			myDialog.dismiss();
		}
	};

	CompoundButton.OnCheckedChangeListener checkboxCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			switch (buttonView.getId()) {
			case R.id.car_driving:
				checkBoxSave[0] = isChecked;
				break;
			case R.id.car_permit:
				checkBoxSave[1] = isChecked;
				break;
			case R.id.car_policy:
				checkBoxSave[2] = isChecked;
				break;
			}
		}
	};
}
