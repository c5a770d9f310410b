/*
 * Shows the price offers made on one item, identified by the "infoid" intent extra, and lets the
 * user sign with one bidder. initData wires the list, pull-to-refresh and the confirm callback,
 * then calls loadData. loadData fetches offers over HTTP, appends them to the shared priceList and
 * posts a message to handler. handler sorts the list, toggles the empty text and refreshes
 * OfferPriceAdapter. A row's confirm view goes through OfferPriceInterface to a dialog, then
 * orderSign sends the sign request, calls JNIUtils.sendmsg and marks the row. On success it sets
 * completeSign, so onDestroy broadcasts "sure_carry" with the infoid.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.OfferPriceBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.entity.OfferPriceComprator;
import com.cq.dddh.jni.JNIUtils;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.HFListView;
import com.cq.dddh.widget.HFListView.HFListViewListener;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OfferPriceActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private TextView tv_title;
	private ImageView ss_icon;//搜索按钮
	private TextView tv_no_price;
	private HFListView listview_price;
	private OkHttpClientManager okHttpClientManager;
	private List<OfferPriceBean> priceList;
	private OfferPriceAdapter offerPriceAdapter;
	private CustomProgressDialog.Builder progressBuilder;
	private TipsDialog.Builder builder;
	private OfferPriceInterface offerPriceInterface;
	/**
	 * Message codes posted by loadData's callback and matched only in handler; any two distinct
	 * values work.
	 */
	private final int LOAD_DATA_SUCCESS = 0x85;
	private final int LOAD_DATA_FAIL = 0x86;
	/**
	 * Defaults to 0 when the extra is missing; it is sent with every offer query and copied into
	 * each parsed bean.
	 */
	private long infoid;
	/**
	 * Set only after a successful sign response; onDestroy reads it to decide whether to
	 * broadcast.
	 */
	private boolean completeSign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_price_activity);
		context = this;
		initView();
		initData();
		// Set at creation, so the caller receives LOOK_PRICE however this screen ends, signed or
		// not.
		setResult(MyOrderSend.LOOK_PRICE);
	}

	private void initView() {
		tv_title = (TextView)findViewById(R.id.title_text);
		ss_icon = (ImageView)findViewById(R.id.ss_icon);
		tv_no_price = (TextView)findViewById(R.id.tv_no_price);
		listview_price = (HFListView)findViewById(R.id.listview_price);
		priceList = new ArrayList<OfferPriceBean>();
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage("正在查询报价...").setCancelable(true);
	}

	private void initData() {
		tv_title.setText("查看报价");
		ss_icon.setVisibility(View.GONE);
		infoid = getIntent().getLongExtra("infoid", 0);
		okHttpClientManager = OkHttpClientManager.getInstance();
		listview_price.setHFListViewListener(new HFListViewListener() {

			@Override
			public void onRefresh() {
				// loadData's callback appends to priceList, so the list must be emptied first or a
				// refresh would show each offer twice.
				priceList.clear(); 
				offerPriceAdapter.notifyDataSetChanged();
				loadData();
			}

			@Override
			public void loadMore() {
				
			}
		});

		offerPriceInterface = new OfferPriceInterface() {
			@Override
			public void sureOfferPrice(View v) {
				// getView tags the confirm view with its row position. The adapter holds the same
				// list object as priceList, so the position indexes priceList directly.
				final int position = (Integer) v.getTag();
				builder = new TipsDialog.Builder(context);
				// Only the positive button leads to orderSign; the negative button just closes the
				// dialog, and the dialog cannot be cancelled by back or outside taps.
				builder.setTitle("签约提示").setMessage("是否确定与 "+priceList.get(position).getName() +"("+ priceList.get(position).getPrice()+"元) 达成签约协议？").setOnPositiveButtonClickListener("确定", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						orderSign(position);
					}
				}).setOnNegativeButtonClickListener("取消", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						builder.dismiss();
					}
				}).setCancelable(false).build().showDialog();
			}
		};
		offerPriceAdapter = new OfferPriceAdapter(context, priceList, offerPriceInterface);
		listview_price.setAdapter(offerPriceAdapter);
		// The progress builder is prepared here; handler's finally block dismisses it once a load
		// result arrives.
		progressBuilder.build();
		loadData();
	}

	private void loadData() {
		String url = SystemConstant.URL.GET_OFFER_PRICE;
		// Parameters are concatenated without URL encoding, so the account and id must already be
		// URL-safe.
		url += "?phone="+PreferenceAdapter.loadLoginAccount(context);
		url += "&infoid="+infoid;
		okHttpClientManager.getGetDelegate().getAsyn(url, new ResultCallback<String>(){
			@Override
			public void onError(Request arg0, Exception arg1) {
				// Network errors and bad responses are all routed through handler, so the view
				// updates run in handleMessage on the looper that created handler.
				handler.sendEmptyMessage(LOAD_DATA_FAIL);
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonRes = new JSONObject(response);
					// optInt yields 0 when the key is missing, so a response without result_code
					// counts as success.
					int result_code = jsonRes.optInt("result_code");
					if(result_code == 0){
						JSONArray resultList = jsonRes.optJSONArray("result_msg");
						// A missing or non-array result_msg still reports success with no rows
						// added, which shows the "no price" text.
						if(resultList !=null){ 
							for(int i=0;i<resultList.length();i++){
								JSONObject resultItem = resultList.optJSONObject(i);
								OfferPriceBean opb = new OfferPriceBean();
								opb.setInfoid(infoid);
								opb.setName(resultItem.optString("name"));
								opb.setOffertime(resultItem.optString("offertime"));
								opb.setPhone(resultItem.optString("phone"));
								// Missing numeric fields become 0 and missing text fields become
								// empty strings through the opt getters.
								opb.setPrice(resultItem.optInt("price"));
								opb.setCr_value(resultItem.optInt("cr_value"));
								opb.setHeadurl(resultItem.optString("headurl"));
								opb.setPraise_amount(resultItem.optInt("praise_amount"));
								opb.setBad_amount(resultItem.optInt("bad_amount"));
								priceList.add(opb);
							}
						}
						handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
					}else{
						handler.sendEmptyMessage(LOAD_DATA_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_DATA_FAIL);
				}
			}
		});
	}
	
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					// An empty result shows tv_no_price but does not hide the list view.
					if(priceList.size() > 0){
						tv_no_price.setVisibility(View.GONE);
						listview_price.setVisibility(View.VISIBLE);
					}else{
						tv_no_price.setVisibility(View.VISIBLE);
					}
					Collections.sort(priceList, new OfferPriceComprator());
					listview_price.setRefreshing(false);
					// Passes the same list object the adapter already holds, so this only
					// re-points it at the freshly sorted contents.
					offerPriceAdapter.setmList(priceList);
					offerPriceAdapter.notifyDataSetChanged();
					break;
				case LOAD_DATA_FAIL:
					listview_price.setRefreshing(false);
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Runs for both message codes, and even if the UI code above throws, so a load
				// always ends the progress dialog.
				if(progressBuilder!=null && progressBuilder.dialogIsShowing()){
					progressBuilder.dismiss();
				}
			}
		};
	};
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Other screens learn of the signing only through this broadcast, sent once when the
		// screen closes rather than at sign time.
		if(completeSign){
			Intent intent = new Intent("sure_carry");
			intent.putExtra("sure_infoid", infoid);
			sendBroadcast(intent);
		}
	}

	// 签约操作
	private void orderSign(final int position) {
		// Captured before the request so the callback works with the bean that was tapped.
		final OfferPriceBean offerPrice = priceList.get(position);
		String url = SystemConstant.URL.SURE_CARRY;
		url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
		url += "&carryphone=" + offerPrice.getPhone();
		url += "&infoid=" + offerPrice.getInfoid();
		OkHttpClientManager.getInstance().getGetDelegate().getAsyn(url, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "签约失败", Toast.LENGTH_SHORT).show();
				builder.dismiss();
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonRes = new JSONObject(response);
					// Unlike loadData's optInt, getInt throws when the key is missing, so a
					// missing code lands in the catch and reports failure.
					int result_code = jsonRes.getInt("result_code");
					JNIUtils jniUtils = new JNIUtils();
					String sendName = PreferenceAdapter.loadLoginUserName(context);
					// The infoid is sent as decimal text. If GBK encoding fails, the byte array
					// stays null and is passed to sendmsg as is.
					String msgcontent = offerPrice.getInfoid()+"";
					byte[] sendNameByte = null;
					try {
						sendNameByte = sendName.getBytes("GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					byte[] msgcontentByte = null;
					try {
						msgcontentByte = msgcontent.getBytes("GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (result_code == 0) {
						// The adapter flag hides the phone and message block on every row, and the
						// row's carry flag shows the completed block on the signed row only.
						offerPriceAdapter.setCompleteSign(true);
						priceList.get(position).setCarryGoods(true);
						offerPriceAdapter.notifyDataSetChanged();
						// Both phone numbers go through Long.valueOf, which throws
						// NumberFormatException for non-numeric text; only JSONException is caught
						// here. A nonzero return still counts as signed but asks the user to
						// contact the bidder by phone or SMS.
						int jniresult = jniUtils.sendmsg(Long.valueOf(PreferenceAdapter.loadLoginAccount(context)), sendNameByte, Long.valueOf(offerPrice.getPhone()), 0x5, msgcontentByte);
						if(jniresult == 0){
							Toast.makeText(context, "签约成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "签约成功，您可以电话或者短信通知对方", Toast.LENGTH_SHORT).show();
						}
						completeSign = true;
					} else {
						// The failure path calls sendmsg with a different type value and ignores
						// its result.
						jniUtils.sendmsg(Long.valueOf(PreferenceAdapter.loadLoginAccount(context)), sendNameByte, Long.valueOf(offerPrice.getPhone()), 0x6, msgcontentByte);
						Toast.makeText(context, "签约失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "签约失败", Toast.LENGTH_SHORT).show();
				}finally{
					// Closes the confirm dialog whatever the outcome; onError closes it
					// separately.
					builder.dismiss();
				}
			}
		});
	}
	
	/**
	 * Renders one row per offer. Its completeSign flag is separate from the activity's field of
	 * the same name and only changes row visibility.
	 */
	class OfferPriceAdapter extends BaseAdapter {
		private List<OfferPriceBean> mList;
		private LayoutInflater inflater;
		private Context mContext;
		private boolean completeSign;
		private OfferPriceInterface offerPriceInterface;

		public boolean isCompleteSign() {
			return completeSign;
		}
		public void setCompleteSign(boolean completeSign) {
			this.completeSign = completeSign;
		}

		public List<OfferPriceBean> getmList() {
			return mList;
		}

		public void setmList(List<OfferPriceBean> mList) {
			this.mList = mList;
		}

		public OfferPriceAdapter(Context context, List<OfferPriceBean> list, OfferPriceInterface offerPriceInterface) {
			this.mContext = context;
			this.mList = list;
			this.offerPriceInterface = offerPriceInterface;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so nothing can rely on item ids to tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_offer_price, parent, false);
				holder.imageview_head = (ImageView) convertView.findViewById(R.id.imageview_head);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.imageview_xinyudu = (ImageView) convertView.findViewById(R.id.imageview_xinyudu);
				holder.tv_haoping = (TextView) convertView.findViewById(R.id.tv_haoping);
				holder.tv_chaping = (TextView) convertView.findViewById(R.id.tv_chaping);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
				holder.tv_price_time = (TextView) convertView.findViewById(R.id.tv_price_time);
				holder.ll_phone_and_msg = (LinearLayout) convertView.findViewById(R.id.ll_phone_and_msg);
				holder.ll_complete_sign = (LinearLayout) convertView.findViewById(R.id.ll_complete_sign);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Guards against a position past the list end, such as a header or footer row added by
			// HFListView; such rows are returned without being bound.
			if (position < mList.size()) {
				final OfferPriceBean opb = mList.get(position);
				// Recycled views keep the previous row's texts and visibilities, so each bind
				// resets them before applying this offer.
				holder.clear();
				// Applied after clear, which made both blocks visible and gone respectively, so
				// these checks are the only source of the final state.
				if(completeSign){
					holder.ll_phone_and_msg.setVisibility(View.GONE);
					holder.ll_complete_sign.setVisibility(View.GONE);
				}
				if(opb.isCarryGoods()){
					holder.ll_complete_sign.setVisibility(View.VISIBLE);
				}
				holder.tv_name.setText(opb.getName());
				holder.tv_price.setText(opb.getPrice()+"");
				holder.tv_price_time.setText(opb.getOffertime());
				holder.tv_haoping.setText("("+opb.getPraise_amount()+")");
				holder.tv_chaping.setText("("+opb.getBad_amount()+")");
				
				holder.tv_phone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Uri u = Uri.parse("tel:" + opb.getPhone());
						Intent i = new Intent(Intent.ACTION_DIAL, u);
						// NEW_TASK is set on the dial intent while startActivity is called on the
						// activity.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				});
				
				// Re-tagged on every bind so a recycled view carries its current position to
				// sureOfferPrice.
				holder.tv_ok.setTag(position);
				holder.tv_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						offerPriceInterface.sureOfferPrice(v);
					}
				});
				// An empty or null headurl leaves the placeholder image that clear set.
				if (opb.getHeadurl() != null && !"".equals(opb.getHeadurl())) {
					Utiles.imageLoaderDisplayImage(mContext,100,SystemConstant.HTTP_HEAD + opb.getHeadurl(),holder.imageview_head,null);
				}
			}
			return convertView;
		}
	}

	class Holder {
		ImageView imageview_head;
		ImageView imageview_xinyudu;
		TextView tv_name;
		TextView tv_price;
		TextView tv_haoping;
		TextView tv_chaping;
		TextView tv_phone;
		TextView tv_ok;
		TextView tv_price_time;
		LinearLayout ll_phone_and_msg;
		LinearLayout ll_complete_sign;

		/**
		 * Restores the placeholder images, zero counts, empty texts and default block visibility
		 * used before each bind.
		 */
		public void clear() {
			imageview_head.setImageResource(R.drawable.xiang);
			tv_name.setText("");
			tv_price.setText("");
			imageview_xinyudu.setImageResource(R.drawable.xinyudu_sanxingban);
			tv_haoping.setText("(0)");
			tv_chaping.setText("(0)");
			tv_price_time.setText("");
			ll_phone_and_msg.setVisibility(View.VISIBLE);
			ll_complete_sign.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lets the adapter hand confirm taps back to the activity, which owns the dialog and the sign
	 * request.
	 */
	public interface OfferPriceInterface {
		void sureOfferPrice(View v);
	}
}
