/*
 * Shows the logged-in user's published freight listings in two tabs, where flag 1 and flag 2 pick
 * the query URL. Each tab is loaded page by page into the shared list zlist and displayed through
 * one of two adapters that wrap that same list. Network callbacks never touch views directly: they
 * post a message code to handler, which updates the list and toasts on the main thread, then
 * closes every open dialog. Long-pressing a row enters a multi-select mode that slides option bars
 * in the parent fragment and MainTabsActivity and locks tab switching. In that mode chosen ids go
 * to infoIdList for a confirmed take-down POST. Rows can also open OfferPriceActivity, whose
 * "sure_carry" broadcast removes the confirmed item, and a comment dialog that submits ratings by
 * GET.
 */
package com.cq.dddh.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.GoodsInfoCommentBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.entity.OrderInfoBean;
import com.cq.dddh.entity.OrderInfoComprator1;
import com.cq.dddh.uiadapter.OrderInfoListAdapter;
import com.cq.dddh.uiadapter.OrderInfoListAdapter.OrderItemButtonClick;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.OptionDialogUtil;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.HFListView;
import com.cq.dddh.widget.HFListView.HFListViewListener;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单-我发布的
 */
public class MyOrderSend extends Fragment implements OnClickListener,OrderItemButtonClick{

	private final String TAG = "MyOrderSend";
	public static final int LOOK_PRICE=888;
	/**
	 * Message codes posted by the network callbacks; each case in handleMessage chooses the UI
	 * reaction to one outcome.
	 */
	private final int STOPLIST = 331;
	private final int DELETE_SUCCESS = 10086;
	private final int DELETE_FAIL = 10087;
	private Context context;
	private String myurl = "goods/queryGoodsInfo.do";
	/**
	 * Active tab, 1 or 2; selects the query URL and the adapter to notify, and lets downloadData
	 * drop replies for a tab that is no longer active.
	 */
	private int flag;
	private OrderInfoListAdapter adapter;
	/**
	 * Both adapters wrap the same zlist, so clearing, sorting or removing from zlist changes what
	 * either one shows.
	 */
	private OrderInfoListAdapter adapter2;

	private CustomProgressDialog.Builder progressBuilder_delete;
	private TipsDialog.Builder builder;
	
	/**
	 * True while multi-select mode is on; pull-to-refresh is refused in that mode so the list is
	 * not reloaded under the user's selections.
	 */
	public boolean showChoose;
	private RadioButton mWeiding;
	private RadioButton mYiding;
	private ImageView mImage_weidingdixian;
	private ImageView mImage_yidingdixian;
	private HFListView hflistView;
	/**
	 * Paging cursor sent as the infoid query parameter: 0 asks for the first page, otherwise it
	 * holds the infoid of the last item added.
	 */
	private long nextBeginId;
	private ArrayList<OrderInfoBean> zlist = new ArrayList<OrderInfoBean>();
	

	private CustomProgressDialog.Builder progressBuilder;
    private OkHttpClientManager okhttpManager;
    
    
    private List<GoodsInfoCommentBean> commentList;
    /**
     * Ids of the items targeted by the pending take-down; filled before the confirm dialog, read
     * to build the POST, and read again on DELETE_SUCCESS to prune zlist.
     */
    private List<Long> infoIdList = new ArrayList<Long>();
    private GoodsCommentAdapter commentAdapter;
	private Dialog commentDialog;
	
	private final int COMMENT_SUCCESS=1000;
	private final int COMMENT_FAIL=1001;
	private final int COMMENT_THREE_TIMES=10002;
	
	private RelativeLayout rel_line;
	private RadioGroup rg_ordertype;
	private RelativeLayout rel_option;
	private TextView tv_choose_all,tv_choose_all_cancel;
	private TextView tv_choose_num;
	private TextView tv_delete_more;
	
	private TextView tv_exit;
	private int choose_num;
	
	private String updateInfo="orderform/updateOrderFormFlag.do";
	
	private String insertCommentUrl = "goodsInfoComment/insertComment.do";
	private String appendCommentUrl = "goodsInfoComment/appendComment.do";
	/**
	 * True for a refresh or tab switch (reset cursor, replace list, stop the refresh spinner);
	 * false for load-more, which appends.
	 */
	private boolean isRefresh=true;
	public boolean getShowChoose(){
		return showChoose;
	}
	private boolean isAppend=false;
	/**
	 * Keeps lookPriceReceiver registered at most once and lets onDestroy unregister only when it
	 * was registered.
	 */
	private boolean lookPriceRegistered=false;
	/**
	 * Runs on the main thread; the finally block dismisses all three dialogs after every message,
	 * so any progress dialog shown before a request closes when its result arrives.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case STOPLIST:
					stopListAnimation();
					break;
				// 删除货源
				case DELETE_SUCCESS:
					Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
					// An explicit iterator is used because removing from zlist inside a for-each
					// loop would throw ConcurrentModificationException.
					Iterator<OrderInfoBean> iter = zlist.iterator();
					while(iter.hasNext()){
						OrderInfoBean o = iter.next();
						if(infoIdList.contains(o.getInfoId())){
							iter.remove();
						}
					}
					adapter.notifyDataSetChanged();
					break;
				case DELETE_FAIL:
					Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
					break;
				case COMMENT_SUCCESS:
					Toast.makeText(context, "评价成功了(*^__^*)", Toast.LENGTH_SHORT).show();
					if(commentDialog!=null){
						commentDialog.dismiss();
					}
					break;
				case COMMENT_FAIL:
					Toast.makeText(context, "评价失败了o(︶︿︶)o", Toast.LENGTH_SHORT).show();
					break;
				case COMMENT_THREE_TIMES:
					Toast.makeText(context, "评价已达到三次了o(︶︿︶)o", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressBuilder_delete != null) {
					if (progressBuilder_delete.dialogIsShowing()) {
						progressBuilder_delete.dismiss();
					}
				}
				if (progressBuilder != null) {
					if (progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
					}
				}
				if(builder!=null){
					if(builder.dialogIsShowing()){
						builder.dismiss();
					}
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myorder_send, null);
		context = getActivity();
		initProgress();
		initView(view);
		// One shared TipsDialog builder, reused by deleteMore for every confirmation and closed by
		// the handler's finally block.
		builder=new TipsDialog.Builder(getActivity());
		//获取订单须放在initview后执行
		onClick(mWeiding);
		return view;
	}

	/**
	 * Separate progress dialogs for queries and take-downs; both are non-cancelable, so they stay
	 * until the handler or a cancel button dismisses them.
	 */
	private void initProgress() {
		progressBuilder = new CustomProgressDialog.Builder(getActivity());
		progressBuilder.setMessage("正在查询订单...").setCancelable(false);
		progressBuilder_delete = new CustomProgressDialog.Builder(getActivity());
		progressBuilder_delete.setMessage("正在取消订单...")
				.setCancelable(false);
	}


	/**
	 * Looks up this fragment's views, creates both adapters over zlist, and wires pull-to-refresh,
	 * load-more and the select-all bar.
	 */
	private void initView(View view) {
		mWeiding = (RadioButton) view.findViewById(R.id.weiding_send);
		mYiding = (RadioButton) view.findViewById(R.id.yiding_send);
		mImage_weidingdixian = (ImageView) view
				.findViewById(R.id.weiding_dixian_send);
		mImage_yidingdixian = (ImageView) view
				.findViewById(R.id.yiding_dixian_send);
		hflistView = (HFListView) view.findViewById(R.id.orderZlistView);

		mWeiding.setOnClickListener(this);
		mYiding.setOnClickListener(this);
		adapter = new OrderInfoListAdapter(getActivity(), zlist,this);
		adapter2 = new OrderInfoListAdapter(getActivity(), zlist,this);
		// onRefresh resets the list through isRefresh; loadMore keeps the cursor so the next page
		// is appended.
		hflistView.setHFListViewListener(new HFListViewListener() {
			@Override
			public void onRefresh() {
				if(showChoose){
					hflistView.setRefreshing(false);
				}else{
					isRefresh=true;
					downloadData(flag);
				}
			}
			@Override
			public void loadMore() {
				isRefresh=false;
				downloadData(flag);
			}

		});
		commentList = new ArrayList<GoodsInfoCommentBean>();
		commentAdapter = new GoodsCommentAdapter(getActivity(), commentList);

		okhttpManager = OkHttpClientManager.getInstance();
		rg_ordertype=(RadioGroup) view.findViewById(R.id.rg_ordertype);
		rel_line=(RelativeLayout) view.findViewById(R.id.rel_line);
		// The option bar lives in the parent fragment's view, so this fragment must be nested and
		// its parent's view already created.
		rel_option=(RelativeLayout) getParentFragment().getView().findViewById(
				R.id.rel_option);
		tv_choose_all=(TextView) rel_option.findViewById(R.id.tv_choose_all);
		tv_choose_all_cancel=(TextView) rel_option.findViewById(R.id.tv_choose_all_cancel);
		tv_choose_num=(TextView) rel_option.findViewById(R.id.tv_choose_num);
		
		// Delete and exit buttons sit in the activity's bottom bar; their listeners are attached
		// only when select mode starts.
		tv_delete_more=(TextView) ((MainTabsActivity)getParentFragment().getActivity()).getLl_bottom_option().findViewById(R.id.tv_delete_more);
		tv_exit=(TextView) ((MainTabsActivity)getParentFragment().getActivity()).getLl_bottom_option().findViewById(R.id.tv_exit);
		tv_choose_all.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_choose_all.getPaint().setAntiAlias(true);
		
		tv_choose_all_cancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_choose_all_cancel.getPaint().setAntiAlias(true);
		
		//全选
		tv_choose_all.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Marks every loaded item as chosen; rows redraw their check boxes from these
				// flags on notifyDataSetChanged.
				Iterator iterator = zlist.iterator();
				while(iterator.hasNext()){
					OrderInfoBean bean = (OrderInfoBean) iterator.next();
					bean.setIsChoose(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		//全不选
		tv_choose_all_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every choice and resets the counter label to zero.
				Iterator iterator = zlist.iterator();
				while(iterator.hasNext()){
					OrderInfoBean bean = (OrderInfoBean) iterator.next();
					bean.setIsChoose(false);
				}
				tv_choose_num.setText("已选择0项");
				adapter.notifyDataSetChanged();	
			}
		});
		
	}
	
	/**
	 * Shows the take-down progress dialog, then collects the ids of all chosen items before asking
	 * for confirmation; cancelling closes both dialogs.
	 */
	private void onClickDeleteMore() {
		progressBuilder_delete.build();
		// 删除多个订单
		infoIdList.clear();
		for (OrderInfoBean o : zlist) {
			if (o.getIsChoose()) {
				infoIdList.add(o.getInfoId());
			}
		}
		deleteMore();
	}
	/**
	 * On confirm, posts the phone plus one "infoid" pair per id; result_code 0 posts
	 * DELETE_SUCCESS, any other code, a network error or unparsable JSON posts DELETE_FAIL.
	 */
	private void deleteMore(){
		builder.setTitle("下架货源").setMessage("确定要下架货源？")
		.setOnNegativeButtonClickListener("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
						progressBuilder_delete.dismiss();
					}
				})
		.setOnPositiveButtonClickListener("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = SystemConstant.URL.CANCEL_GOODSINFO;
						OkHttpClientManager.Param paramPhone = new OkHttpClientManager.Param(
								"phone", PreferenceAdapter
										.loadLoginAccount(context));
						// One extra slot so index 0 holds the phone: ids [12, 15] give three
						// params: phone, infoid=12, infoid=15.
						OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[infoIdList
								.size() + 1];
						params[0] = paramPhone;
						for (int i = 0; i < infoIdList.size(); i++) {
							params[i + 1] = new OkHttpClientManager.Param(
									"infoid", infoIdList.get(i) + "");
						}

						okhttpManager.getPostDelegate().postAsyn(url, params,
								new ResultCallback<String>() {

									@Override
									public void onError(Request request,
											Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(DELETE_FAIL);
									}

									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonObj = new JSONObject(
													response);
											int result_code = jsonObj
													.getInt("result_code");
											if (result_code == 0) {
												handler.sendEmptyMessage(DELETE_SUCCESS);
											} else {
												handler.sendEmptyMessage(DELETE_FAIL);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											handler.sendEmptyMessage(DELETE_FAIL);
										}
									}
								});
					}
				}).build().showDialog();
	}
	/**
	 * Runs on every STOPLIST, after success and failure alike, to stop the refresh spinner, set
	 * load-more, sort zlist with OrderInfoComprator1 and redraw the current tab's adapter.
	 */
	private void stopListAnimation() {
		if(isRefresh){
			hflistView.setRefreshing(false);
		}
		// Load-more stays on only when the size is a nonzero multiple of 20: 40 items allow
		// another page, 37 or 0 do not.
		if (zlist.size() > 0 && zlist.size() % 20 == 0) {
			hflistView.setCanLoadMore(true);
		} else {
			hflistView.setCanLoadMore(false);
		}
		Collections.sort(zlist, new OrderInfoComprator1());
		if (flag == 1) {
			adapter.notifyDataSetChanged();
		} else {
			adapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Switches the list to the first adapter, highlights the first tab, resets the cursor and
	 * list, and sets flag before loading so the reply passes the tab check.
	 */
	private void click_weiding_send() {
		hflistView.setAdapter(adapter);
		mImage_weidingdixian.setBackgroundResource(R.drawable.juxing_9);
		mImage_yidingdixian.setBackgroundResource(0);
		mWeiding.setTextColor(Color.parseColor("#009fe9"));
		mYiding.setTextColor(Color.parseColor("#5c5c5c"));
		nextBeginId = 0;
		flag = 1;
		if(zlist!=null){
			zlist.clear();
		}
		downloadData(flag);
	}

	private void click_yiding_send() {
		hflistView.setAdapter(adapter2);
		mImage_yidingdixian.setBackgroundResource(R.drawable.juxing_9);
		mImage_weidingdixian.setBackgroundResource(0);
		mYiding.setTextColor(Color.parseColor("#009fe9"));
		mWeiding.setTextColor(Color.parseColor("#5c5c5c"));
		nextBeginId = 0;
		flag = 2;
		if(zlist!=null){
			zlist.clear();
		}
		// The query progress dialog shown here is closed by the handler when STOPLIST arrives.
		progressBuilder.build();
		downloadData(flag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weiding_send:
			click_weiding_send();
			break;
		case R.id.yiding_send:
			click_yiding_send();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a GET URL from the tab's endpoint, the logged-in phone and the cursor. Errors and
	 * nonzero result codes still post STOPLIST so spinners stop; a successful reply goes to
	 * addList.
	 */
	protected void downloadData(final int flag) {
		if (isRefresh) {
			nextBeginId = 0;
		}
		String url = "";
		if(flag==1){
			url=SystemConstant.URL.QUERY_MY_RELEASE_GOODSINFO;
		}else if(flag==2){
			url=SystemConstant.URL.QUERY_MY_SURE_GOODSINFO;
		}
		url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
		url += "&infoid=" + nextBeginId;
		okhttpManager.getGetDelegate().getAsyn(url,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LogHelper.d(TAG, "访问失败" + request);
						e.printStackTrace();
						handler.sendEmptyMessage(STOPLIST);
					}

					@Override
					public void onResponse(String response) {
						LogHelper.d(TAG, "访问成功" + response);
						// The flag captured at request time is compared with the current tab: if
						// the user switched from tab 1 to tab 2 before tab 1's reply, that reply
						// returns here without touching zlist.
						if (flag != MyOrderSend.this.flag) {
							return;
						}
						try {
							JSONObject jsonRes = new JSONObject(response);
							int result_code = jsonRes.optInt("result_code");
							if (result_code == 0) {
								addList(jsonRes);
							} else {
								handler.sendEmptyMessage(STOPLIST);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(STOPLIST);
						}
					}
				});
	}

	/**
	 * Parses result_msg into OrderInfoBean items; a refresh clears zlist first, and a missing
	 * array is treated as empty so STOPLIST is still sent.
	 */
	protected void addList(JSONObject jsonRes) {
		// 解析数据
		JSONArray resultList = jsonRes.optJSONArray("result_msg");
		if (isRefresh) {
			zlist.clear();
		}
		if (resultList == null) {
			resultList = new JSONArray();
		}
		for (int i = 0; i < resultList.length(); i++) {
			JSONObject jsonItem = resultList.optJSONObject(i);
			OrderInfoBean order = new OrderInfoBean();
			order.setBegin_address(jsonItem.optString("begin_address"));
			order.setCarryPhone(jsonItem.optString("carryphone"));
			order.setCarryName(jsonItem.optString("carryname"));
			order.setSureTime(jsonItem.optString("suretime"));
			order.setDistance(jsonItem.optString("distance"));
			order.setMileage(jsonItem.optString("mileage"));
			order.setEnd_address(jsonItem.optString("end_address"));
			order.setGoodsType(jsonItem.optString("goodstypeid"));
			String infoidstr=jsonItem.optString("infoid");
			order.setInfoId(Long.valueOf(infoidstr));
			order.setReleaseTime(jsonItem.optString("releasetime"));
			order.setRemark(jsonItem.optString("remark"));
			order.setPrice(jsonItem.optInt("price"));
			order.setBeginlng(jsonItem.optDouble("begin_lng"));
			order.setBeginlat(jsonItem.optDouble("begin_lat"));
			order.setEndlng(jsonItem.optDouble("end_lng"));
			order.setEndlat(jsonItem.optDouble("end_lat"));
			order.setRecvGoodsPhone(jsonItem.optString("recvgoodsphone"));
			order.setImgUrl(jsonItem.optString("imgurl"));
			order.setAudioUrl(jsonItem.optString("audiourl"));
			order.setFlag(jsonItem.optInt("flag"));
			zlist.add(order);
			// Advances the cursor with each item, so items with infoid 30, 29, 28 leave
			// nextBeginId at 28 for the next page request.
			nextBeginId = order.getInfoId();
		}
		handler.sendEmptyMessage(STOPLIST);
	}

	/**
	 * Registers the receiver on first use only, then opens OfferPriceActivity with the item's
	 * infoid; a later "sure_carry" broadcast removes that item here.
	 */
	@Override
	public void onLookPriceClick(OrderInfoBean orderInfoBean) {
		IntentFilter filter=new IntentFilter();
		filter.addAction("sure_carry");
		if(!lookPriceRegistered){
			getActivity().registerReceiver(lookPriceReceiver, filter);
			lookPriceRegistered=true;
		}
		Intent i = new Intent(context, OfferPriceActivity.class);
		i.putExtra("infoid",orderInfoBean.getInfoId());
		startActivity(i);	
	}

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException, hence
	 * the flag check.
	 */
	@Override
	public void onDestroy() {
		if(lookPriceRegistered){
			getActivity().unregisterReceiver(lookPriceReceiver);
			lookPriceRegistered=false;
		}
		super.onDestroy();
	}

	/**
	 * Single take-down reuses the same path as multi-select, replacing any earlier ids in
	 * infoIdList with this one id.
	 */
	@Override
	public void onDeleteGoodsInfoClick(OrderInfoBean orderInfoBean) {
		progressBuilder_delete.build();
		// 删除订单
		infoIdList.clear();
		infoIdList.add(orderInfoBean.getInfoId());
		deleteMore();
	}

	/**
	 * The comment dialog requires a good or bad choice and non-empty text. type is 1 for good and
	 * 0 for bad, and the three rating bar progress values go as efficiency, quality and attitude.
	 * result_code 0 shows success and dismisses the dialog, -1 shows the three-comment limit, and
	 * anything else shows failure.
	 */
	@Override
	public void onCommentClick(final OrderInfoBean orderInfoBean) {
		commentDialog=OptionDialogUtil.buildCommentDialog(context, "发货人评价", new OptionDialogUtil.CommentClickInterface() {
			
			@Override
			public void comitData(View v) {
				RadioButton rb_haoping = (RadioButton) v.findViewById(R.id.rb_haoping);
				RadioButton rb_chaping = (RadioButton) v.findViewById(R.id.rb_chaping);
				
				RatingBar rb_1=(RatingBar) v.findViewById(R.id.dialog_rating);
				RatingBar rb_2=(RatingBar) v.findViewById(R.id.dialog_rating2);
				RatingBar rb_3=(RatingBar) v.findViewById(R.id.dialog_rating3);
				
				EditText et_comment = (EditText) v.findViewById(R.id.et_comment);
				if(!rb_haoping.isChecked()&&!rb_chaping.isChecked()){
					Toast.makeText(context, "还没有选择好评差评", Toast.LENGTH_SHORT).show();
				} else if("".equals(et_comment.getText().toString().trim())){
					Toast.makeText(context, "还没有填写评价内容", Toast.LENGTH_SHORT).show();
				} else {
					int type=0;
					if(rb_haoping.isChecked()){
						type=1;
					}
					String url = SystemConstant.URL.ADD_GOODS_COMMENT;
					url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
					url += "&infoid="+orderInfoBean.getInfoId();
					url +="&type="+type;
					url +="&efficiency="+rb_1.getProgress();
					url +="&quality="+rb_2.getProgress();
					url +="&attitude="+rb_3.getProgress();
					String commentMsg = et_comment.getText().toString().trim();
					try {
						// Encodes the text as UTF-8 so spaces, ampersands and Chinese characters
						// survive inside the query string.
						commentMsg = URLEncoder.encode(commentMsg, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					url+="&msg="+commentMsg;
					// The comment targets the carrier, identified by the item's carry phone.
					url+="&commentphone="+orderInfoBean.getCarryPhone();
					
					okhttpManager.getGetDelegate().getAsyn(url, new ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COMMENT_FAIL);
						}

						@Override
						public void onResponse(String response) {	
							try {
								JSONObject jsonobje=new JSONObject(response);
								int result_code=jsonobje.getInt("result_code");
								if(result_code==0){
									handler.sendEmptyMessage(COMMENT_SUCCESS);
								}else if(result_code==-1){
									handler.sendEmptyMessage(COMMENT_THREE_TIMES);
								}else{
									handler.sendEmptyMessage(COMMENT_FAIL);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(COMMENT_FAIL);
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		commentDialog.show();
	}

	/**
	 * The row view's tag holds its position in zlist. This row is marked chosen and select mode
	 * starts, so the counter starts at 1. The bottom bar's delete and exit buttons are then wired.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onLongClickGoodsInfoItem(View v) {
		//长按事件
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);  
        vibrator.vibrate(100);  
		int position=(Integer) v.getTag();
		zlist.get(position).setIsChoose(true);
		CheckBox ck_choose=(CheckBox) v.findViewById(R.id.ck_choose);
		
		ck_choose.setChecked(true);
		showOption();
		adapter.setShowChoose(true);
		showChoose=true;
		adapter.notifyDataSetChanged();
		
		tv_choose_num.setText("已选择1项");
		
		tv_delete_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickDeleteMore();
			}
		});
		//退出
		tv_exit.setOnClickListener(new OnClickListener() {
			
			// Exit clears every choice, slides the bars back, leaves select mode and turns
			// load-more back on.
			@Override
			public void onClick(View v) {
				for(OrderInfoBean o:zlist){
					o.setIsChoose(false);
				}
				hideOption();
				adapter.setShowChoose(false);
				showChoose=false;
				adapter.notifyDataSetChanged();
				hflistView.setCanLoadMore(true);
			}
		});
		
	}
	/**
	 * Removes the tab listeners and disables pager swiping so the list cannot be swapped during
	 * selection, then slides the three bars. With a screen scale of 2, rel_option moves 80.5 px
	 * down, the tabs background 24.5 px down, and the bottom bar 99.5 px up.
	 */
	private void showOption() {
		mWeiding.setOnClickListener(null);
		mYiding.setOnClickListener(null);
		((MainTabsActivity)getParentFragment().getActivity()).getmViewPager().setCanScroll(false);
		ObjectAnimator.ofFloat(rel_option,"translationY",40*ScreenUtils.getScreenScale(context)+0.5f).setDuration(300).start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getParentFragment().getActivity()).getTabs_background(),"translationY",12*ScreenUtils.getScreenScale(context)+0.5f).setDuration(300).start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getParentFragment().getActivity()).getLl_bottom_option(),"translationY",-50*ScreenUtils.getScreenScale(context)+0.5f).setDuration(300).start();
		
	}
	/**
	 * Restores the tab listeners and pager swiping and slides the bars back; the scale times 0
	 * plus 0.5f leaves a 0.5 px offset.
	 */
	private void hideOption() {
		mWeiding.setOnClickListener(this);
		mYiding.setOnClickListener(this);
		((MainTabsActivity)getParentFragment().getActivity()).getmViewPager().setCanScroll(true);
		ObjectAnimator.ofFloat(rel_option,"translationY",0f).setDuration(300).start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getParentFragment().getActivity()).getTabs_background(),"translationY",ScreenUtils.getScreenScale(context)*0+0.5f).setDuration(300).start();
		ObjectAnimator.ofFloat(((MainTabsActivity)getParentFragment().getActivity()).getLl_bottom_option(),"translationY",ScreenUtils.getScreenScale(context)*0+0.5f).setDuration(300).start();
		
	}

	/**
	 * Updates the toggled row, then recounts chosen items across the whole list. With none chosen,
	 * the delete button gets no listener, so tapping it does nothing. With three chosen, the label
	 * reads "已选择3项".
	 */
	@Override
	public void checkBoxChange(View v, boolean isChecked) {
		choose_num=0;
		int position=(Integer) v.getTag();
		if(isChecked){
			zlist.get(position).setIsChoose(true);
		}else{
			zlist.get(position).setIsChoose(false);
		}
		for(OrderInfoBean o:zlist){
			if(o.getIsChoose()){
				choose_num++;
			}
		}	
		if(choose_num==0){
			tv_delete_more.setOnClickListener(null);
		}else{
			tv_delete_more.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {					
					onClickDeleteMore();
				}
			});
		}
		
		tv_choose_num.setText("已选择"+choose_num+"项");
		
	}
	
	/**
	 * The back key leaves select mode exactly as the exit button does; true is returned for every
	 * key code.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) { 
	    if (keyCode == KeyEvent.KEYCODE_BACK) {             
	    	for(OrderInfoBean o:zlist){
	    		o.setIsChoose(false);
	    	}
	    	hideOption();
	    	adapter.setShowChoose(false);
	    	showChoose=false;
	    	hflistView.setCanLoadMore(true);
	    	adapter.notifyDataSetChanged();
		    return true;             
	    }      
		return true;
	} 
	
	
	/**
	 * List adapter for GoodsInfoCommentBean rows, using Holder to cache each recycled row's views.
	 */
	class GoodsCommentAdapter extends BaseAdapter {

		private Context myContext;
		private List<GoodsInfoCommentBean> commentList;
		private LayoutInflater inflater;
		private SimpleDateFormat sdf;

		public GoodsCommentAdapter(Context context, List<GoodsInfoCommentBean> list) {
			myContext = context;
			commentList = list;
			inflater = LayoutInflater.from(myContext);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}

		public List<GoodsInfoCommentBean> getCommentList() {
			return commentList;
		}

		public void setCommentList(List<GoodsInfoCommentBean> commentList) {
			this.commentList = commentList;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A null convertView is inflated once and tagged with its Holder; later calls reuse
			// the tagged Holder.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.dialog_order_comment_item, null);
				holder=new Holder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}	
			
			GoodsInfoCommentBean comment=commentList.get(position);
			
			// Display name falls back from name to nickname to the phone as text, then gets "(发货)"
			// when the phone equals the logged-in account, otherwise "(承运)".
			String name=comment.getName();
			if(name==null||"".equals(comment.getName())){
				name=comment.getNickName();
			} 
			if(name==null||"".equals(name)){
				name=comment.getPhone()+"";
			}
			
			//自己的电话
			String myphone=PreferenceAdapter.loadLoginAccount(myContext);
			if((comment.getPhone()+"").equals(myphone)){
				name+="(发货)";
			} else {
				name+="(承运)";
			}
			holder.tv_publish_name.setText(name);
			try {
				// Parses and reformats with the same pattern; on ParseException the time text
				// keeps whatever the recycled row showed before.
				holder.tv_publish_time.setText(sdf.format(sdf.parse(comment.getMsgTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.tv_message_content.setText(comment.getMsg());
			
			int xiaolv=comment.getEfficiency();
			showLevelImage(holder.iv_xiaolv, xiaolv);
			int zhiliang=comment.getQuality();
			showLevelImage(holder.iv_zhiliang, zhiliang);
			int taidu=comment.getAttitude();
			showLevelImage(holder.iv_taidu, taidu);
			return convertView;
		}
		
		/**
		 * Maps a score of 0 to 5 to a star drawable; any other value leaves the image unchanged.
		 */
		private void showLevelImage(ImageView iv,int point){
			if(point==0){
				iv.setImageResource(R.drawable.xinyudu_wu);
			}else if(point==1){
				iv.setImageResource(R.drawable.xinyudu_yixing);
			}else if(point==2){
				iv.setImageResource(R.drawable.xinyudu_liangxing);
			}else if(point==3){
				iv.setImageResource(R.drawable.xinyudu_sanxing);
			}else if(point==4){
				iv.setImageResource(R.drawable.xinyudu_sixing);
			}else if(point==5){
				iv.setImageResource(R.drawable.xinyudu_wuxing);
			}
		}
	}
	/**
	 * Caches the six child views of one comment row so getView skips repeated findViewById calls.
	 */
	class Holder{
		TextView tv_publish_name;
		TextView tv_publish_time,tv_message_content;
		ImageView iv_xiaolv,iv_zhiliang,iv_taidu;
		
		public Holder(View convertView){
			tv_publish_name=(TextView) convertView.findViewById(R.id.tv_publish_name);
			tv_publish_time=(TextView) convertView.findViewById(R.id.tv_publish_time);
			tv_message_content=(TextView) convertView.findViewById(R.id.tv_message_content);
			iv_xiaolv=(ImageView) convertView.findViewById(R.id.iv_xiaolv);
			iv_zhiliang=(ImageView) convertView.findViewById(R.id.iv_zhiliang);
			iv_taidu=(ImageView) convertView.findViewById(R.id.iv_taidu);
			
		}
	}
	
	/**
	 * On "sure_carry" with a positive sure_infoid, removes the first item with that infoid and
	 * redraws. The break is required because continuing a for-each after remove would throw
	 * ConcurrentModificationException. A missing extra defaults to 0 and is ignored.
	 */
	private BroadcastReceiver lookPriceReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("sure_carry".equals(intent.getAction())){
				if(intent!=null){
					long sure_infoid=intent.getLongExtra("sure_infoid", 0);
					if(sure_infoid>0){
						for(OrderInfoBean o:zlist){
							if(o.getInfoId()==sure_infoid){
								zlist.remove(o);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						return;
					}
				}
				
			}
		}
	};
}
