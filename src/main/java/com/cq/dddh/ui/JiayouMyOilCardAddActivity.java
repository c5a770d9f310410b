/*
 * Lets the user add an oil card. On creation it fetches the card types from the server on a
 * background thread and loads them into a drop-down popup under the type field. The user enters a
 * card number and picks a type, and the OK button sends both, with the logged-in phone number, to
 * the bind endpoint on another thread. Both threads report back only through the handler, which
 * runs on the main thread and updates the shared type list, the adapter, the progress dialog and
 * the toasts.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.OilCardType;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.view.dialog.CustomProgressDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增油卡
 */
public class JiayouMyOilCardAddActivity extends Activity implements
		OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	private TextView title;

	private EditText et_oilcardid;
	private EditText et_oilcardtype;
	
	// 加油卡类型adapter
	private OilCardTypeListViewAdapter oilcardtype_adapter;
	
	/**
	 * The same list instance is given to the adapter and only changed in place with clear and
	 * addAll, so replacing it with a new list would leave the adapter showing stale data.
	 */
	private List<OilCardType> oilCardTypeList;
	private ListView only_listview;
	private PopupWindow popupWindow;

	/**
	 * Set by ShowproDialog and dismissed by the handler when a save finishes.
	 */
	private CustomProgressDialog.Builder progressBuilder;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiayou_my_oil_card_add_activity);

		this.context = this;
		// initView must run first because initData sets text and listeners on the views it finds,
		// and initData must run before getMyOilCardType because it creates the list that method
		// clears.
		initView();
		initData();
		
		// 获取油卡类型
		getMyOilCardType();
	}

	private void initView() {
		title = (TextView) this.findViewById(R.id.title_text);
		okButton = (Button) this.findViewById(R.id.btn_ok);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		et_oilcardid = (EditText) this.findViewById(R.id.et_oilcardid);
		et_oilcardtype = (EditText) this.findViewById(R.id.et_oilcardtype);
	}

	private void initData() {
		title.setText("新增油卡");
		
		oilCardTypeList = new ArrayList<OilCardType>();
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card number is checked after trimming, so an all-space number shows the
				// toast; the type only has to be non-empty.
				if (et_oilcardid.getText().toString().trim().length() != 0) {
					if (et_oilcardtype.getText().toString().length() != 0) {
						ShowproDialog("正在保存...");
						// The request runs off the main thread and reports back only through
						// handler messages.
						Thread t = new Thread() {
							public void run() {
								super.run();
								try {
									String url = SystemConstant.URL.BIND_OILCARD;
									// Builds
									// phone=<account>&oilcardid=<number>&oilcardtype=<type>; the
									// number and the type are URL-encoded as UTF-8 so Chinese type
									// names and spaces survive, for example a space becomes "+".
									url = url
											+ "?phone="
											+ PreferenceAdapter
													.loadLoginAccount(context);
									url = url + "&oilcardid="
											+ URLEncoder.encode(et_oilcardid.getText().toString().trim(), "UTF-8");
									url = url + "&oilcardtype="
											+ URLEncoder.encode(et_oilcardtype.getText().toString(), "UTF-8");
									String result = OkHttpClientManager.getInstance()
											.getGetDelegate().getAsString(url);
									JSONObject jo = new JSONObject(result);
									// Only result_code 0 counts as saved; any other code, a
									// network error or an unparseable reply all send SAVE_FAIL, so
									// the dialog is dismissed either way.
									if (jo.getInt("result_code") == 0) {
										handler.sendEmptyMessage(SAVE_SUCCESS);
									} else {
										handler.sendEmptyMessage(SAVE_FAIL);
									}

								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(SAVE_FAIL);
								}
							}
						};
						t.start();
					} else {
						Toast.makeText(context, "请选择加油卡类型", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "请输入正确的加油卡卡号", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_oilcardtype.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					// The isShowing check stops a second show when the click and focus listeners
					// both fire. The offset is 5 by 1 scaled units, so a screen scale of 2.0 puts
					// the popup 10 px right and 2 px below the field.
					popupWindow
							.showAsDropDown(
									v,
									(int) (5 * ScreenUtils
											.getScreenScale(context)),
									(int) (1 * ScreenUtils
											.getScreenScale(context)));
				}
			}
		});

		// Also opens the popup when the field gains focus, not only on a click.
		et_oilcardtype
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (!popupWindow.isShowing()) {
								popupWindow
										.showAsDropDown(
												v,
												(int) (5 * ScreenUtils
														.getScreenScale(context)),
												(int) (1 * ScreenUtils
														.getScreenScale(context)));
							}
						}
					}
				});
		
		// 下拉框初始化
		oilcardtype_adapter = new OilCardTypeListViewAdapter(context, oilCardTypeList);
		only_listview = (ListView) LayoutInflater.from(context).inflate(
				R.layout.only_listview, null);
		only_listview.setAdapter(oilcardtype_adapter);
		// The popup width is the screen width less 49 scaled units, and its height is 165 scaled
		// units; at 1080 px and scale 3 this gives 933 by 495 px.
		popupWindow = new PopupWindow(
				only_listview, 
				ScreenUtils.getScreenWidth(context) - 
					(int)(49 * ScreenUtils.getScreenScale(context)),
				(int) (165 * ScreenUtils.getScreenScale(context)));
		popupWindow.getContentView().setPadding(0, 0, 0, 0);
		popupWindow.getContentView().setBackgroundResource(R.drawable.corner5);
	}

	// 获取油卡类型
	private void getMyOilCardType() {
		oilCardTypeList.clear();
		Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					String url = SystemConstant.URL.GET_OILCARD_TYPE;
					String result = OkHttpClientManager.getInstance().getGetDelegate().getAsString(url);
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("result_code") == 0) {
						// Types are collected in a separate list and passed through the message,
						// so the shared list is only changed on the main thread.
						List<OilCardType> types = new ArrayList<OilCardType>();
						// With zero rows an empty list is still reported as success and the popup
						// stays empty; result_msg holds the array as a string, so it is parsed a
						// second time.
						if (jo.getInt("result_rows") > 0) {
							JSONArray ja = new JSONArray(jo.getString("result_msg"));
							for (int i = 0; i < ja.length(); i++) {
								JSONObject o = ja.getJSONObject(i);
								
								OilCardType oct = new OilCardType();
								// optString gives an empty string when a field is missing, so no
								// entry is skipped.
								oct.setConstname(o.optString("constname"));
								oct.setSort(o.optString("sort"));

								types.add(oct);
							}
						}
						handler.obtainMessage(GET_TYPE_SUCCESS, types).sendToTarget();
					} else {
						handler.sendEmptyMessage(GET_TYPE_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_TYPE_FAIL);
				}
			}
		};
		t.start();
	}
	
	/**
	 * These codes only have to be distinct from each other, because the switch in handleMessage
	 * matches on them.
	 */
	private final int SAVE_SUCCESS = 46548;
	private final int SAVE_FAIL = 4878;
	private final int GET_TYPE_FAIL = 49682;
	private final int GET_TYPE_SUCCESS = 1787;
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_SUCCESS:
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				if (progressBuilder != null) {
					progressBuilder.dismiss();
				}
				 JiayouMyOilCardAddActivity.this.finish();
				break;
			case SAVE_FAIL:
				Toast.makeText(context, "保存油卡失败", Toast.LENGTH_SHORT).show();
				if (progressBuilder != null) {
					progressBuilder.dismiss();
				}
				break;
			case GET_TYPE_SUCCESS:
				oilCardTypeList.clear();
				// msg.obj is the list built in getMyOilCardType; the adapter is notified after the
				// list is refilled.
				oilCardTypeList.addAll((List<OilCardType>) msg.obj);
				oilcardtype_adapter.notifyDataSetChanged();
				break;
			case GET_TYPE_FAIL:
				Toast.makeText(context, "获取油卡类型失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// The first Back closes an open popup and consumes the event, so the activity stays
			// open; a later Back falls through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow.isShowing()) {
				popupWindow.dismiss();
				return true;
			}
		} catch (Exception e) {

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	// 显示等待对话框
	public void ShowproDialog(String msg) {
		// Each call replaces the field with a new builder, so the handler dismisses only the most
		// recent dialog.
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder
				.setMessage(msg)
				.setCancelable(true)
				.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back dismisses the dialog but returns false, so the key is still passed
						// on; the save thread keeps running, and its message still arrives later.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progressBuilder.dismiss();
						}
						return false;
					}
				}).build();
	}
	
	/**
	 * Reads the activity's shared type list by reference, so notifyDataSetChanged is enough to
	 * show new types.
	 */
	private class OilCardTypeListViewAdapter extends BaseAdapter{
		private Context context;
		private List<OilCardType> oilCardTypeList;
		
		public OilCardTypeListViewAdapter(Context context, List<OilCardType> oilCardTypeList){
			this.context = context;
			this.oilCardTypeList = oilCardTypeList;
		}
		@Override
		public int getCount() {
			return this.oilCardTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(this.context).inflate(
					R.layout.only_textview3, null);
			
			TextView tv = (TextView)view.findViewById(R.id.only_tv3);
			tv.setText(this.oilCardTypeList.get(position).getConstname());
			
			// The position is captured as final so that tapping a row copies that type's name into
			// the type field and then closes the popup.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_oilcardtype.setText(oilCardTypeList.get(position).getConstname());
					popupWindow.dismiss();
				}
			});
			
			return view;
		}
	}
	
}
