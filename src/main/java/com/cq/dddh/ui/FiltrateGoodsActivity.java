/*
 * Lets the user pick start and end towns, a vehicle type and a goods type, and returns them to the
 * caller as an activity result. The start and end choices each use their own county/town dialog,
 * lists, adapters, handler and pair of listeners. A handler message replaces a deck's list in the
 * field, the dialog and the adapter at once. A single list dialog serves both type fields, and
 * dialogField tells its item listener which array the tapped position belongs to. On confirm, the
 * chosen town ids and any non-empty type texts go into the result intent.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.view.dialog.LeftDialog;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;

import java.util.ArrayList;
import java.util.List;

/**
 * 货源过滤条件界面
 * 
 */
public class FiltrateGoodsActivity extends Activity implements View.OnClickListener {
	/**
	 * Same values as the quit and confirm codes of the vehicle filter screen.
	 */
	public static final int CONDITION_GOODS_QUIT = 222;
	public static final int CONDITION_GOODS_OK = 111;
	private Context context; // Android环境
	private TextView title;// 标题
	private EditText startCT, endCT, carType, goodsType;
	private Button conditionOk;
	private LeftDialog dialog;
	/**
	 * 1 means start, 2 end, 3 vehicle type and 4 goods type; dialogItemListener only acts on 3 and
	 * 4.
	 */
	private int dialogField = 0;
	/**
	 * Order matters: a tap at position n while dialogField is 4 writes goodsTypes[n] into the
	 * field.
	 */
	private String[] goodsTypes = { "普货", "冻货", "泡货", "重货", "超重", "重泡货", "食品", "动物",
 "设备", "危险品", "特殊物品", "其他" };

	
	private String startTown; // 出发城镇
	private String startCounty; // 出发县区
	/**
	 * Written by the start deck-1 listener and read when a start town is picked, to build the
	 * field's label.
	 */
	private AddressBean current_address_country_start; // 第一次单击的记录,即县区
	/**
	 * Stays null until a start town is picked; its id becomes the "beginTown" extra.
	 */
	private AddressBean current_address_town_start; // 选择城镇
	private List<AddressBean> deck1list_start; // 第一列表县区
	private List<AddressBean> deck2list_start; // 第二列表城镇
	private LeftDialog2CountyAndTownAdapter adapter_start1;
	private LeftDialog2CountyAndTownAdapter adapter_start2;
	
	private String endTown; // 到达城镇
	private String endCounty; // 到达县区
	private AddressBean current_address_country_end; // 第一次单击的记录,即县区
	private AddressBean current_address_town_end; // 选择城镇
	private List<AddressBean> deck1list_end; // 第一列表县区
	private List<AddressBean> deck2list_end; // 第二列表城镇
	private LeftDialog2CountyAndTownAdapter adapter_end1;
	private LeftDialog2CountyAndTownAdapter adapter_end2;

	private LeftDialogDeckCountyAndTown leftDialog2Deck_start;
	private LeftDialogDeckCountyAndTown leftDialog2Deck_end;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtrategoods);
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		startCT = (EditText) findViewById(R.id.start_ct);
		endCT = (EditText) findViewById(R.id.end_ct);
		carType = (EditText) findViewById(R.id.car_type);
		goodsType = (EditText) findViewById(R.id.goods_type);
		conditionOk = (Button) findViewById(R.id.condition_ok);
	}

	private void initData() {
		context = this;
		title.setText("货源信息过滤");
		startCT.setOnClickListener(dialogShowListner);
		endCT.setOnClickListener(dialogShowListner);
		carType.setOnClickListener(dialogShowListner);
		goodsType.setOnClickListener(dialogShowListner);
		conditionOk.setOnClickListener(this);
		dialog = new LeftDialog(this, dialogItemListener);
		
		deck1list_start = new ArrayList<AddressBean>();
		deck2list_start = new ArrayList<AddressBean>();
		adapter_start1 = new LeftDialog2CountyAndTownAdapter(context, deck1list_start);
		adapter_start2 = new LeftDialog2CountyAndTownAdapter(context, deck2list_start);
		// The lists and adapters passed here are the same objects that handler_start later
		// refills, so the dialog and the adapters start out sharing them.
		leftDialog2Deck_start = new LeftDialogDeckCountyAndTown(context, deck1ItemClickListener_start, deck2ItemClickListener_start, handler_start, deck1list_start, deck2list_start, adapter_start1, adapter_start2, "local");
		deck1list_end = new ArrayList<AddressBean>();
		deck2list_end = new ArrayList<AddressBean>();
		adapter_end1 = new LeftDialog2CountyAndTownAdapter(context, deck1list_end);
		adapter_end2 = new LeftDialog2CountyAndTownAdapter(context, deck2list_end);
		leftDialog2Deck_end = new LeftDialogDeckCountyAndTown(context, deck1ItemClickListener_end, deck2ItemClickListener_end, handler_end, deck1list_end, deck2list_end, adapter_end1, adapter_end2, "local");
	}

	View.OnClickListener dialogShowListner = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_ct:
				// dialogField is set even when the dialog is not shown.
				dialogField = 1;
				// A saved local city id of 0 means no city has been chosen, so a toast is shown in
				// place of the dialog.
				if (PreferenceAdapter.loadLocalCityId(context) == 0) {
					Toast.makeText(context, "您还没有选择所在城市，请前往主页设置您当前所在城市", Toast.LENGTH_LONG).show();
				}else{
					leftDialog2Deck_start.show();
				}
				break;
			case R.id.end_ct:
				dialogField = 2;
				if (PreferenceAdapter.loadLocalCityId(context) == 0) {
					Toast.makeText(context, "您还没有选择所在城市，请前往主页设置您当前所在城市", Toast.LENGTH_LONG).show();
				}else{
					leftDialog2Deck_end.show();
				}
				break;
			case R.id.car_type:
				dialogField = 3;
				// The shared dialog's data is swapped before each show, so it always lists the
				// array that matches dialogField.
				dialog.setAdapterData(SystemConstant.CAR_TYPES);
				dialog.show();
				break;
			case R.id.goods_type:
				dialogField = 4;
				dialog.setAdapterData(goodsTypes);
				dialog.show();
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.condition_ok:
			Intent intent = new Intent();
			// Towns are sent as id strings, so id 15 becomes "15"; the county itself is not sent.
			if (current_address_town_start != null) {
				intent.putExtra("beginTown", current_address_town_start
						.getId() + "");
			}
			if (current_address_town_end != null) {
				intent.putExtra("endTown", current_address_town_end.getId()
						+ "");
			}
			// Unlike the vehicle screen this text is not trimmed, so text of only spaces is still
			// sent.
			String cartype = carType.getText().toString();
			if (!TextUtils.isEmpty(cartype))
			intent.putExtra("carType", cartype);
			String goodstype = goodsType.getText().toString();
			if (!TextUtils.isEmpty(goodstype))
			intent.putExtra("goodsType", goodstype);
			setResult(CONDITION_GOODS_OK, intent);
			finish();
			break;
		case R.id.image_back:
			setResult(CONDITION_GOODS_QUIT);
			finish();
			break;
		}

	}

	/** 填充弹出的dialog数据 */
	private Handler handler_start = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// what 30 fills the county deck and what 50 the town deck; other values are
				// ignored.
				switch (msg.what) {
				case 30:
					deck1list_start = (List<AddressBean>) msg.obj;
					leftDialog2Deck_start.setDeck1list(deck1list_start);
					adapter_start1.setList(deck1list_start);
					adapter_start1.notifyDataSetChanged();
					break;
				case 50:
					deck2list_start = (List<AddressBean>) msg.obj;
					leftDialog2Deck_start.setDeck2list(deck2list_start);
					adapter_start2.setList(deck2list_start);
					adapter_start2.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Exceptions are only printed, so a failed message leaves the lists as they were.
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same handling as handler_start, for the destination dialog and its lists.
	 */
	private Handler handler_end = new Handler() {

		@Override
		public void handleMessage(Message msg) {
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
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 第一个Dialog的条目点击事件 */
	private LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener deck1ItemClickListener_start = new LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener() {

		public void OnDeck1Click(AddressBean address) {
			current_address_country_start = address;
		}

	};
	/** 第二个Dialog的条目点击事件 */
	private LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener deck2ItemClickListener_start = new LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener() {
		public void OnDeck2Click(AddressBean address) {
			current_address_town_start = address;
			// The label reads "county > town", using the county last clicked in deck 1 of the same
			// dialog.
			startCT.setText(current_address_country_start.getAddress() + " > "
					+ current_address_town_start.getAddress());
			leftDialog2Deck_start.dismiss();
		}
	};

	/** 第一个Dialog的条目点击事件 */
	private LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener deck1ItemClickListener_end = new LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener() {

		public void OnDeck1Click(AddressBean address) {
			current_address_country_end = address;
		}

	};
	/** 第二个Dialog的条目点击事件 */
	private LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener deck2ItemClickListener_end = new LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener() {
		public void OnDeck2Click(AddressBean address) {
			current_address_town_end = address;
			// The destination label follows the same "county > town" pattern, using
			// current_address_country_end.
			endCT.setText(current_address_country_end.getAddress() + " > "
					+ current_address_town_end.getAddress());
			leftDialog2Deck_end.dismiss();
		}
	};

	
	private AdapterView.OnItemClickListener dialogItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// dialogField picks which array the position indexes; for example, position 2 with
			// dialogField 4 sets "泡货".
			switch (dialogField) {
			case 3:
				carType.setText(SystemConstant.CAR_TYPES[position]);
				dialog.dismiss();
				break;
			case 4:
				goodsType.setText(goodsTypes[position]);
				dialog.dismiss();
				break;
			// Values 1 and 2 fall through here, since those fields use their own county/town
			// dialogs.
			default:
				break;
			}
		}
	};

	/**
	 * 点击返回键处理
	 */
	public void onBackPressed() {
		// Sets the quit code with no intent before the default back handling finishes the
		// activity.
		setResult(CONDITION_GOODS_QUIT);
		super.onBackPressed();
	}
}
