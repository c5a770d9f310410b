/*
 * Lists the oil card numbers the server holds for the logged-in phone account, with
 * pull-to-refresh and a delete icon on each row. getMyOilCard clears the list shared with the
 * adapter, fetches the cards, fills the list in the network callback, and posts a success or
 * failure code to the handler. The handler stops the refresh, redraws the rows and closes the
 * progress dialog; on success it also saves a copy of the cards to the local database on a
 * background thread. A row's delete icon records the card ID and opens a confirm dialog.
 * Confirming sends a delete request, and on success removes the card locally and reloads the list.
 * flag makes onCreate do the first load and makes every onResume after "add" is pressed reload.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.JiaYouChongZhiDB;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.HFListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的油卡activity
 */
public class JiayouMyOilCardActivity extends Activity implements View.OnClickListener {
	
	/**
	 * The same list instance is held by the adapter, so clearing or appending here followed by
	 * notifyDataSetChanged updates the rows.
	 */
	private List<String> oilCarList;
	private Context context;
	private MyOilListViewAdapter adapter;
	private HFListView hfListView;
	private TextView title;
	private Button navigation_right_button;
	/**
	 * Handler message codes; they only need to differ from each other.
	 */
	private final int GET_MY_OILCARD_FAIL = 4868;
	private final int GET_MY_OILCARD_SUCCESS = 98898;
	private DBHelper dbh;
	private JiaYouChongZhiDB jyczDB;
	/**
	 * Replaced on each ShowproDialog call, so the dismiss checks always target the most recent
	 * dialog.
	 */
	private CustomProgressDialog.Builder progressBuilder;
	private int flag = 1;//页面的加载标志
	/**
	 * Written when a row's delete icon is tapped; read both by the delete URL and by the local
	 * database delete.
	 */
	private String chooseOilCardId;//删除按钮选中的油卡Id
	private TipsDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiayou_my_oil_card_activity);
		context = this;
		// Views are looked up before initData, because initData sets their text and listeners.
		initView();
		initData();
		if(flag == 1){
			getMyOilCard();
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		navigation_right_button = (Button) findViewById(R.id.navigation_right_button);
		hfListView = (HFListView) findViewById(R.id.list_myoilcard);
	}
	
	private void initData() {
		dbh = new DBHelper(context);
		jyczDB = new JiaYouChongZhiDB(dbh.getWritableDatabase());
		title.setText("我的油卡");
		navigation_right_button.setText("添加");
		navigation_right_button.setVisibility(View.VISIBLE);
		navigation_right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Once flag is not 1, each later onResume, including the return from the add
				// screen, reloads the list.
				flag = 2;
				Intent it = new Intent(context, JiayouMyOilCardAddActivity.class);
				startActivityForResult(it, 100);
			}
		});
		hfListView.setHFListViewListener(new HFListView.HFListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh repeats the full fetch; loadMore does nothing.
				getMyOilCard();
			}
			@Override
			public void loadMore() {}
		});
		
		oilCarList = new ArrayList<String>();
		adapter  = new MyOilListViewAdapter(context,oilCarList);
		hfListView.setAdapter(adapter);
		
		builder = new TipsDialog.Builder(context);
		builder.setTitle("提示")
				.setMessage("是否确定删除该卡号？")
				.setOnPositiveButtonClickListener("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowproDialog("正在删除...");
						// 按油卡ID来删除
						String url = SystemConstant.URL.DEL_OILCARD;
						// The delete request identifies the card by the login phone and the chosen
						// card ID, passed as query parameters.
						url += "?phone="
								+ PreferenceAdapter.loadLoginAccount(context);
						url += "&oilcardid=" + chooseOilCardId;
						OkHttpClientManager
								.getInstance()
								.getGetDelegate()
								.getAsyn(url,
										new OkHttpClientManager.ResultCallback<String>() {
											@Override
											public void onError(Request request,Exception e) {
												e.printStackTrace();
												Toast.makeText(context,
														"删除失败",
														Toast.LENGTH_SHORT).show();
												if (progressBuilder != null
														&& progressBuilder.dialogIsShowing())
													progressBuilder.dismiss();
											}

											@Override
											public void onResponse(
													String paramT) {
												if (progressBuilder != null
														&& progressBuilder.dialogIsShowing())
													progressBuilder.dismiss();
												try {
													JSONObject jo = new JSONObject(
															paramT);
													int resultCode = Integer
															.parseInt(jo.getInt("result_code") + "");
													// A result_code of 0 means the server deleted the
													// card; the local copy is then removed and the list
													// is fetched again.
													if (resultCode == 0) {
														jyczDB.deleteChongZhiOilCard(chooseOilCardId);
														Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
														getMyOilCard();
													} else {
														Toast.makeText(
																context,
																"删除失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(
															context,
															"删除失败",
															Toast.LENGTH_SHORT)
															.show();
												} finally {
													// The dialog is also dismissed here, so a response
													// that fails to parse still closes it.
													if (progressBuilder != null
															&& progressBuilder.dialogIsShowing())
														progressBuilder.dismiss();
												}
											}
										});
						// The confirm dialog closes right after the request is sent, without
						// waiting for the response.
						builder.dismiss();
					}
				})
				.setDefaultNegativeButtonClickListener(true)
				.setCancelable(false)
				.build();
		
	}

	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_OILCARD_FAIL:
				Toast.makeText(context, "加载我的加油卡信息失败", Toast.LENGTH_SHORT).show();
				hfListView.setRefreshing(false);
				adapter.notifyDataSetChanged();
				break;
			case GET_MY_OILCARD_SUCCESS:
				// 缓存该次获取的油卡号
				final List<String> cards = new ArrayList<String>(oilCarList);
				Thread t = new Thread() {
					@Override
					public void run() {
						super.run();
						jyczDB.saveOilCardList(cards);
					}
				};
				t.start();
				hfListView.setRefreshing(false);
				adapter.notifyDataSetChanged();
				break;
			}
			// Runs after both codes, so the loading dialog closes on success and on failure.
			if (progressBuilder != null
					&& progressBuilder.dialogIsShowing())
				progressBuilder.dismiss();
		}
	};
	
	
	private void getMyOilCard() {
		ShowproDialog("正在查询卡号...");
		// The list is emptied before the request, so it stays empty while loading. If parsing
		// fails midway, the cards already added remain after the failure.
		oilCarList.clear();
		adapter.notifyDataSetChanged();
		String url = SystemConstant.URL.GET_MY_OILCARD;
		url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
		
		OkHttpClientManager
		.getInstance()
		.getGetDelegate()
		.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request,Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(GET_MY_OILCARD_FAIL);
					}

					@Override
					public void onResponse(
							String reponse) {
						try {
							JSONObject jo = new JSONObject(reponse);
							int resultCode = Integer.parseInt(jo.getInt("result_code") + "");
							if(resultCode == 0){
								// Cards are parsed only when result_rows is positive. result_msg
								// holds a JSON array as a string; for example
								// [{"oilcardid":"123"}] adds "123".
								int result_rows = Integer.parseInt(jo.getInt("result_rows") + "");
								if(result_rows > 0){
									JSONArray ja = new JSONArray(jo.getString("result_msg"));
									for (int i = 0; i < ja.length(); i++) {
										JSONObject o = ja.getJSONObject(i);
										oilCarList.add(o.getString("oilcardid"));
									}
								}
								// Zero rows with result_code 0 still counts as success and leaves
								// the list empty.
								handler.sendEmptyMessage(GET_MY_OILCARD_SUCCESS);
							}else{
								handler.sendEmptyMessage(GET_MY_OILCARD_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(GET_MY_OILCARD_FAIL);
						}
					}
				});
	}
	
	
	public void ShowproDialog(String message) {
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(message).setCancelable(true).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The back key closes the progress dialog; the request it belongs to keeps
						// running.
						if (keyCode == KeyEvent.KEYCODE_BACK)
							progressBuilder.dismiss();
						return false;
					}
				}).build();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// flag is 1 only before "add" has been pressed; the load at creation is done in onCreate,
		// so onResume skips it then.
		if(flag != 1){//确定是否从添加卡返回
			getMyOilCard();
		}
	}
	
	/**
	 * 我的油卡页，加载listview数据的适配器
	 */
	private class MyOilListViewAdapter extends BaseAdapter{
		
		private Context context;
		private List<String> oilCardList;
		
		public MyOilListViewAdapter(Context context,List<String> oilCardList){
			this.context = context;
			this.oilCardList = oilCardList;
		}

		@Override
		public int getCount() {
			return oilCardList.size();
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

			View view = LayoutInflater.from(context).inflate(R.layout.item_my_oilcard, parent, false);
			
			TextView tv_oilcard = (TextView) view.findViewById(R.id.tv_oilcard);
			// The card number is stretched horizontally by a factor of 1.5.
			tv_oilcard.setTextScaleX(1.5f);
			tv_oilcard.setText(oilCardList.get(position));
			
			ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The card ID is read from the list when the icon is tapped, using the row's
					// position at the time the view was built.
					chooseOilCardId = oilCardList.get(position);
					builder.showDialog();
				}
			});
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the image_back id is handled, and it closes the screen; any other id is ignored.
		case R.id.image_back://返回按钮
			finish();
			break;
		}
	}

}
