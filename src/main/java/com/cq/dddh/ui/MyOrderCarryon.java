/*
 * Fragment that lists the carrier's orders in two tabs and runs the actions offered on each order.
 * With flag 1 it pages rows from a local SQLite order table through OrderDB; with flag 2 it pages
 * from the server by the logged-in phone. Both loaders append to the shared zlist, move the
 * nextBeginId cursor to the last item's infoId, and send STOPANIMATION, whose handler closes the
 * progress dialog, decides whether more can load, sorts and redraws. Item callbacks from
 * TransOrderInfoListAdapter check the goods status before offering call, SMS, bid or sign actions,
 * open a delete menu on long press, or post a rating. The shared order field carries the chosen
 * infoId and phone to those actions.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.GoodsInfoCommentBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.db.OrderDB;
import com.cq.dddh.entity.OrderInfoBean;
import com.cq.dddh.entity.OrderInfoComprator1;
import com.cq.dddh.uiadapter.TransOrderInfoListAdapter;
import com.cq.dddh.util.LogHelper;
import com.cq.dddh.util.MyCarryOrderOptionScreenUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.OptionDialogUtil;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.HFListView;
import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的承运
 */
@SuppressLint("HandlerLeak")
public class MyOrderCarryon extends Fragment implements View.OnClickListener, TransOrderInfoListAdapter.OrderItemButtonClick{
	/**
	 * Message codes sent by the bid request's callbacks; the handler turns each into a toast.
	 */
	private static final int OFFER_PRICE_SUCCESS = 10086;
	private static final int OFFER_PRICE_FAIL = 10087;
	private Context context;

	/**
	 * Request code for OrderAgreementActivity, matched again in onActivityResult.
	 */
	public static final int TOAGREE_ORDER = 31;

	/**
	 * Active tab: 1 reads local rows, 2 queries the server; the refresh callbacks also handle 3.
	 * downloadData compares against it to drop replies for a tab the user has left.
	 */
	private int flag;
	private RadioButton mWeiding;//未定
	private ImageView mImage_weidingdixian;
	private RadioButton mYiding;//已定
	private ImageView mImage_yidingdixian;

	private String myurl = "goods/queryGoodsInfo.do";

	private TransOrderInfoListAdapter adapter;
	private HFListView hflistView;

	/**
	 * True means the next load starts from the beginning and replaces zlist; false means it
	 * appends a further page. stopListAnimation also reads it to end the pull-refresh indicator.
	 */
	private boolean isRefresh = true;
	/**
	 * Backing list handed to the adapter; it is changed in place and the adapter is then notified,
	 * so it must never be replaced by a new list.
	 */
	private List<OrderInfoBean> zlist = new ArrayList<OrderInfoBean>();
	/**
	 * Paging cursor holding the infoId of the last loaded item; 0 asks for the first page.
	 */
	private long nextBeginId;
	private CustomProgressDialog.Builder progressBuilder;
	private final int STOPANIMATION = 331;
    private final String TAG = "MyOrderCarryon";
	/**
	 * Holds the infoId and phone of the order whose option button was tapped; the dial, SMS, bid
	 * and sign listeners and onActivityResult read it.
	 */
	private OrderInfoBean order;


	private long infoId;
	private OrderDB orderDB;
	private OkHttpClientManager okhttpManager;
	private MyCarryOrderOptionScreenUtil optionScreenUtil;
	private Dialog option_dialog;
	private DBHelper dhHelper;
	/**
	 * Index of the long-pressed row, read by the single-delete listener.
	 */
	private int currentPosition;
	private Dialog option_dialog3;
	private Dialog option_dialog4;
	/**
	 * Writable database opened from dhHelper and shared by OrderDB, Main04DB and the delete in
	 * onActivityResult.
	 */
	private SQLiteDatabase mydb;

    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myorder_carryon, null);
		// Calling onClick(mWeiding) loads the first tab as if it were tapped; it must come after
		// initProgress and initView because it uses progressBuilder and the views.
		isRefresh = true;
		context = getActivity();
		initProgress();
		initView(view);
		onClick(mWeiding);
		return view;
	}
	
	//初始化进度条
	private void initProgress() {
		progressBuilder = new CustomProgressDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only when the STOPANIMATION handler or a status
		// callback dismisses it.
		progressBuilder.setMessage("正在查询订单...").setCancelable(false);
	}

	//初始化View
	private void initView(View view) {
		order = new OrderInfoBean();
		mWeiding = (RadioButton) view.findViewById(R.id.weiding_carryon);
		mYiding = (RadioButton) view.findViewById(R.id.yiding_carryon);
		mImage_weidingdixian = (ImageView) view.findViewById(R.id.weiding_dixian_carryon);
		mImage_yidingdixian = (ImageView) view.findViewById(R.id.yiding_dixian_carryon);
		hflistView = (HFListView) view.findViewById(R.id.orderZlistView);
		// Passing this as the click target routes item option, long-press and comment events back
		// to this fragment.
		adapter = new TransOrderInfoListAdapter(getActivity(),zlist,this);
		mWeiding.setOnClickListener(this);
		mYiding.setOnClickListener(this);
		hflistView.setHFListViewListener(new HFListView.HFListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh resets the cursor and sets isRefresh, so the loader clears zlist and
				// starts again from the first page.
				nextBeginId = 0;
				isRefresh = true;
				if(flag == 1){//未定
					 queryData();
				}else if(flag == 2){//已定
					flag = 2;
					downloadData(flag);
				} else if (flag == 3) {
				    flag = 3;
				    downloadData(flag);
                }
				
			}

			@Override
			public void loadMore() {
				// Load-more keeps nextBeginId, so the next page starts after the last item already
				// shown.
				isRefresh = false;
				if(flag == 1){//未定
					queryData();
				}else if(flag == 2){//已定
					flag = 2;
					downloadData(flag);
				} else if (flag == 3) {
                    flag = 3;
                    downloadData(flag);
                }
			}
		});
        commentList = new ArrayList<>();
        commentAdapter = new GoodsCommentAdapter(getActivity(), commentList);
		hflistView.setAdapter(adapter);
		dhHelper = new DBHelper(getActivity());
		okhttpManager = OkHttpClientManager.getInstance();
		mydb = dhHelper.getWritableDatabase();
		orderDB = new OrderDB(mydb);
		Main04DB db04 = new Main04DB(mydb);
		// The current user is looked up by the login phone stored in preferences.
		user = db04.queryUserBeanByPhone(PreferenceAdapter.loadLoginAccount(getActivity()));
		// The first listener removes only the long-pressed order from both the table and the list;
		// the second clears the table and the list.
		optionScreenUtil = new MyCarryOrderOptionScreenUtil(context, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The infoId is read from zlist before the row is removed, because after removal
				// currentPosition points at another item or past the end.
				orderDB.deleteOrder(zlist.get(currentPosition).getInfoId());
				zlist.remove(currentPosition);
				adapter.notifyDataSetChanged();
				option_dialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDB.clearOrder();
				zlist.clear();
				adapter.notifyDataSetChanged();
				option_dialog.dismiss();
			}
		});
		builderWithEditView = new TipsDialog.BuilderWithEditView(context);
		okHttpClientManager =  OkHttpClientManager.getInstance();
		View.OnClickListener onClickListener_dadianhua = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOptionDialog();
				// ACTION_DIAL opens the dialer with the publisher's number filled in; it does not
				// place the call.
				Uri u = Uri.parse("tel:" + order.getPhone());
				Intent i = new Intent(Intent.ACTION_DIAL, u);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		};

		View.OnClickListener onClickListener_faduanxin = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOptionDialog();
				Uri u = Uri.parse("smsto:" + order.getPhone());
				Intent i = new Intent(Intent.ACTION_SENDTO, u);
				startActivity(i);
			}
		};

		View.OnClickListener onClickListener_jingjia = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both option dialogs are closed first, then the bid-price input dialog opens.
				closeOptionDialog();
				builderWithEditView.setTitle("竞价").setOnNegativeButtonClickListener("取消",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builderWithEditView.dismiss();
					}
				}).setOnPositiveButtonClickListener("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String value = builderWithEditView.getEt_value().getText().toString().trim();
						// An empty price only shows a toast and leaves the input dialog open.
						if("".equals(value)){
							Toast.makeText(context, "竞争价格不能为空", Toast.LENGTH_SHORT).show();
						}else{
							builderWithEditView.dismiss();
							String url = SystemConstant.URL.OFFER_PRICE;
							// The price is URI-encoded so characters such as spaces or '&' cannot
							// break the query string.
							url += "?infoid="+order.getInfoId();
							url += "&phone="+PreferenceAdapter.loadLoginAccount(context);
							url += "&price="+Uri.encode(value);
							okHttpClientManager.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
								
								@Override
								public void onResponse(String response) {
									try {
										JSONObject jo = new JSONObject(response);
										// getInt throws when result_code is missing, and that path
										// also reports failure.
										int result_code = jo.getInt("result_code");
										if(result_code == 0){
											handler.sendEmptyMessage(OFFER_PRICE_SUCCESS);
										}else{
											handler.sendEmptyMessage(OFFER_PRICE_FAIL);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(OFFER_PRICE_FAIL);
									}
								}
								
								@Override
								public void onError(Request request, Exception e) {
									handler.sendEmptyMessage(OFFER_PRICE_FAIL);
								}
							});
						}

					}
				}).build().showDialog();

			}
		};
		
		View.OnClickListener onClickListener_qianyue = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOptionDialog();
				// The order id and phone travel in a Bundle stored under the extra key "bundle".
				Intent intent = new Intent(context,OrderAgreementActivity.class);
				Bundle bund = new Bundle();
				bund.putLong("orderinfoid", order.getInfoId());
				bund.putString("orderphone", order.getPhone());
				intent.putExtra("bundle", bund);
				startActivityForResult(intent, TOAGREE_ORDER);
			}
		};
		
		// Three-entry dialog with no bidding. The icon, label and listener arrays are given in
		// matching order.
		option_dialog3 = OptionDialogUtil.buildOptionDialog(context, 3, new int[]{R.drawable.dadianhua,R.drawable.faduanxin,R.drawable.qianyue}, new String[]{"拨打电话","发送短信","邀请签约"}, new View.OnClickListener[]{onClickListener_dadianhua,onClickListener_faduanxin,onClickListener_qianyue});
		
		// Four-entry variant that adds bidding; getGoodsInfoStatus picks it when the order has no
		// price.
		option_dialog4 = OptionDialogUtil.buildOptionDialog(context, 4, new int[]{R.drawable.dadianhua,R.drawable.faduanxin,R.drawable.jingjia,R.drawable.qianyue}, new String[]{"拨打电话","发送短信","参与竞价","邀请签约"}, new View.OnClickListener[]{onClickListener_dadianhua,onClickListener_faduanxin,onClickListener_jingjia,onClickListener_qianyue});
	}
	
	//关闭选项弹出窗
	private void closeOptionDialog(){
		// Whichever option dialog is showing is closed before the chosen action starts.
		if(option_dialog3.isShowing()){
			option_dialog3.dismiss();
		}
		if(option_dialog4.isShowing()){
			option_dialog4.dismiss();
		}
		
	}
	
	
	/**
	 * View点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each tab moves the underline and text color, sets flag, resets the cursor, empties the
		// list, shows progress and loads. Tab 1 reads local rows and tab 2 calls the server.
		switch (v.getId()) {
		case R.id.weiding_carryon://未定
			mImage_weidingdixian.setBackgroundResource(R.drawable.juxing_9);
			mImage_yidingdixian.setBackgroundResource(0);
			mWeiding.setTextColor(Color.parseColor("#009fe9"));
			mYiding.setTextColor(Color.parseColor("#5c5c5c"));
			flag = 1;
			nextBeginId = 0;
			if(zlist != null){
				zlist.clear();
			}
			// Shows the progress dialog, which the STOPANIMATION handler closes once the load
			// finishes.
			progressBuilder.build();
			queryData();
			break;
		case R.id.yiding_carryon://已定
			mImage_yidingdixian.setBackgroundResource(R.drawable.juxing_9);
			mImage_weidingdixian.setBackgroundResource(0);
			mYiding.setTextColor(Color.parseColor("#009fe9"));
			mWeiding.setTextColor(Color.parseColor("#5c5c5c"));
			flag = 2;
			nextBeginId = 0;
			if(zlist != null){
				zlist.clear();
			}
			progressBuilder.build();
			downloadData(flag);
			break;
		default:
			break;
		}
	}

	/**
	 * 从本地获取数据
	 */
	protected void queryData() {
		// On refresh the cursor and list are reset so the page is read from the first row.
		if(isRefresh){
			nextBeginId = 0;
			zlist.clear();
		}
		List<OrderInfoBean> orderList = orderDB.queryOrderData(nextBeginId);
    	for(OrderInfoBean obi : orderList){
    		zlist.add(obi);
    	}
    	// The cursor becomes the infoId of the last element. For example, if the appended page
    	// ends with infoId 512, the next load-more passes 512. If the page was empty, the previous
    	// last element stays the cursor.
    	if(zlist.size()>0){
    		nextBeginId = zlist.get(zlist.size()-1).getInfoId();
    	}
		// Although this local read finishes synchronously, it still goes through the handler, so
		// the list finishes its UI work in one place.
		handler.sendEmptyMessage(STOPANIMATION);
	}

	/**
	 * 访问服务器获得数据
	 */
	private void downloadData(final int flag) {
		if(isRefresh){
			nextBeginId = 0;
			zlist.clear();
		}
		String url = SystemConstant.URL.QUERY_MY_CARRY_GOODSINFO;
		url += "?phone="+PreferenceAdapter.loadLoginAccount(context);
		// The cursor is sent as infoid; 0 requests the first page.
		url += "&infoid="+nextBeginId;
		okhttpManager.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogHelper.d(TAG, "服务器访问失败:"+request);
				e.printStackTrace();
				handler.sendEmptyMessage(STOPANIMATION);
			}
			@Override
			public void onResponse(String response) {
				LogHelper.d(TAG, "服务器访问成功" + response);
				// If the user switched tabs before this reply came, it is dropped without touching
				// zlist. The new tab's own load then sends STOPANIMATION.
				if(flag != MyOrderCarryon.this.flag){
					return;
				}
				try {
					JSONObject jsonRes = new JSONObject(response);
					int result_code = jsonRes.optInt("result_code");
					if(result_code == 0){
						addToList(jsonRes);
					}else{
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(STOPANIMATION);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(STOPANIMATION);
				}
			}
		});
	}

	/***
	 * 请求成功后，将数据加入到List中
	 * 
	 */
	protected void addToList(JSONObject jsonRes) {
		// A missing result_msg is treated as an empty page, so the list stays the same but the
		// animation still stops.
		JSONArray resultList = jsonRes.optJSONArray("result_msg");
		if(resultList == null){
			resultList = new JSONArray();
		}
		for(int i=0;i<resultList.length();i++){
			JSONObject item = resultList.optJSONObject(i);
			OrderInfoBean order = new OrderInfoBean();
			order.setBegin_address(item.optString("begin_address"));
			order.setCarryPhone(item.optString("carryphone"));
			order.setCarryName(item.optString("carryname"));
			order.setSureTime(item.optString("suretime"));
			order.setDistance(item.optString("distance"));
			order.setMileage(item.optString("mileage"));
			order.setEnd_address(item.optString("end_address"));
			order.setGoodsType(item.optString("goodstypeid"));
			String infoidstr = item.optString("infoid");
			order.setInfoId(Long.valueOf(infoidstr));
			order.setReleaseTime(item.optString("releasetime"));
			order.setRemark(item.optString("remark"));
			// The price is kept as an int; onXuanXiangClick later passes it on to choose between
			// the three-entry and four-entry option dialogs.
			order.setPrice(item.optInt("price"));
			order.setBeginlng(item.optDouble("begin_lng"));
			order.setBeginlat(item.optDouble("begin_lat"));
			order.setEndlng(item.optDouble("end_lng"));
			order.setEndlat(item.optDouble("end_lat"));
			order.setRecvGoodsPhone(item.optString("recvgoodsphone"));
			order.setImgUrl(item.optString("imgurl"));
			order.setAudioUrl(item.optString("audiourl"));
			order.setFlag(item.optInt("flag"));
			order.setPublisherName(item.optString("username"));
			order.setPhone(item.optString("phone"));
			zlist.add(order);
			// The cursor follows each appended item and ends on the infoId of the last one in the
			// page.
			nextBeginId = order.getInfoId();
		}
		handler.sendEmptyMessage(STOPANIMATION);
	}

	//停止动画
	private void stopListAnimation() {
		// The pull-refresh indicator is ended only for a refresh; a load-more leaves it alone.
		if(isRefresh){
			hflistView.setRefreshing(false);
		}
		// Load-more stays on only when the count is a positive multiple of 20, which is read as a
		// full last page. For example, 40 items allow another page and 37 do not.
		if(zlist.size()>0 && zlist.size()%20==0){
			hflistView.setCanLoadMore(true);
		}else{
			hflistView.setCanLoadMore(false);
		}
		// The list is sorted with OrderInfoComprator1 after the cursor was taken and before the
		// adapter is notified.
		Collections.sort(zlist,new OrderInfoComprator1());
		adapter.notifyDataSetChanged();
	}

    /**
     * Bound to the looper of the thread that creates the fragment. Load completion and the bid and
     * comment results arrive here by message code.
     */
    private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Any exception while handling a message is printed and swallowed, so it does not
			// propagate out of handleMessage.
			try {
				switch (msg.what) {
				case STOPANIMATION:
					if(progressBuilder != null && progressBuilder.dialogIsShowing()){
						progressBuilder.dismiss();
					}
					stopListAnimation();
					break;
				case OFFER_PRICE_SUCCESS:
					Toast.makeText(context, "竞价成功", Toast.LENGTH_SHORT).show();
					break;
				case OFFER_PRICE_FAIL:
					Toast.makeText(context, "竞价失败", Toast.LENGTH_SHORT).show();
					break;
				case COMMENT_SUCCESS:
					Toast.makeText(context, "评价成功了(*^__^*)", Toast.LENGTH_SHORT).show();
					// The comment dialog is closed only on success, so the user can resubmit after
					// a failure.
					if (commentDialog != null)
						commentDialog.dismiss();
					break;
				case COMMENT_FAIL:
					Toast.makeText(context, "评价失败了o(︶︿︶)o", Toast.LENGTH_SHORT).show();
					break;
				// Sent when the comment request returns result_code -1.
				case APPEND_COMMENT:
					Toast.makeText(context, "评价已达到三次了o(︶︿︶)o", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		};

	};
    private OkHttpClientManager okHttpClientManager;
    private static final int COMMENT_SUCCESS = 1000;
    private static final int COMMENT_FAIL = 1001;
    private static final int APPEND_COMMENT = 1002;
    private String insertCommentUrl = "goodsInfoComment/insertComment.do";
    private String appendCommentUrl = "goodsInfoComment/appendComment.do";
    private boolean isAppend = false;
    private TipsDialog.BuilderWithEditView builderWithEditView;
    private Dialog commentDialog;
    private List<GoodsInfoCommentBean> commentList;
    private GoodsCommentAdapter commentAdapter;
    UserBean user = new UserBean();

    @Override
	public void onXuanXiangClick(OrderInfoBean orderInfoBean) {
		// The id and phone are copied into the shared order before the status check, because the
		// option-dialog listeners read them from there.
		order.setInfoId(orderInfoBean.getInfoId());
		order.setPhone(orderInfoBean.getPhone());
		getGoodsInfoStatus(orderInfoBean.getInfoId(), orderInfoBean.getPrice());
	}

	@Override
	public void onLongClick(final View v, int position, float rawY) {
		// Stored for the delete listener set up in initView.
		currentPosition = position;
		option_dialog = optionScreenUtil.getScreen(rawY);
		option_dialog.show();
		// The row is greyed while the menu is open; both the dismiss and cancel listeners restore
		// its normal background.
		v.setBackgroundColor(Color.parseColor("#dedede"));
		option_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				v.setBackgroundResource(R.drawable.button_whiteandgrey_selector_without_corner);
			}
		});
		option_dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				v.setBackgroundResource(R.drawable.button_whiteandgrey_selector_without_corner);
			}
		});
	}


	@Override
	public void onCommentClick(final OrderInfoBean orderInfoBean) {
        commentDialog = OptionDialogUtil.buildCommentDialog(context,"承运人评价",new OptionDialogUtil.CommentClickInterface() {
            @Override
            public void comitData(View v) {
                RadioButton rb_haoping = (RadioButton) v.findViewById(R.id.rb_haoping);
                RadioButton rb_chaping = (RadioButton) v.findViewById(R.id.rb_chaping);
                RatingBar rb_1 = (RatingBar) v.findViewById(R.id.dialog_rating);
                RatingBar rb_2 = (RatingBar) v.findViewById(R.id.dialog_rating2);
                RatingBar rb_3 = (RatingBar) v.findViewById(R.id.dialog_rating3);
                EditText et_comment = (EditText) v.findViewById(R.id.et_comment);
                // Both a good/bad choice and non-empty text are required; otherwise a toast is
                // shown and the dialog stays open.
                if (!rb_haoping.isChecked() && !rb_chaping.isChecked()) {
                    Toast.makeText(context, "还没有选择好评差评", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(et_comment.getText().toString().trim())) {
                    Toast.makeText(context, "还没有填写评价内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // type is 1 for a good rating and 0 for a bad one.
                int type = 0;
                if (rb_haoping.isChecked()) {
                    type = 1;
                }
                String url = SystemConstant.URL.ADD_GOODS_COMMENT;
                url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
                url += "&infoid=" + orderInfoBean.getInfoId();
                url += "&type=" + type;
                // The three rating bars are sent as their integer progress values for efficiency,
                // quality and attitude.
                url += "&efficiency=" + rb_1.getProgress();
                url += "&quality=" + rb_2.getProgress();
                url += "&attitude=" + rb_3.getProgress();
                url += "&msg=" + Uri.encode(et_comment.getText().toString().trim());
                // commentphone is the phone of the order being rated.
                url += "&commentphone=" + orderInfoBean.getPhone();
                okhttpManager.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(COMMENT_FAIL);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            int result_code = res.getInt("result_code");
                            if (result_code == 0) {
                                handler.sendEmptyMessage(COMMENT_SUCCESS);
                            } else if (result_code == -1) {
                                handler.sendEmptyMessage(APPEND_COMMENT);
                            } else {
                                handler.sendEmptyMessage(COMMENT_FAIL);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(COMMENT_FAIL);
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
		commentDialog.show();
	}


	/**
	 * 查询货物状态，可抢时弹出选项窗，否则从本地删除该订单
	 */
	private void getGoodsInfoStatus(final long infoid, final int price) {
		// Sets a new title and message on the shared progress builder and shows it while the
		// status is fetched.
		progressBuilder.setTitle("提示").setMessage("正在查询货物状态").build();
		String url = SystemConstant.URL.QUERY_GOODS_STATUS;
		url += "?phone="+PreferenceAdapter.loadLoginAccount(context);
		url += "&infoid="+infoid;
		okHttpClientManager.getGetDelegate().getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onResponse(String response) {
				// The progress dialog is closed before the reply is parsed, on both the success
				// and error paths.
				progressBuilder.dismiss();
				LogHelper.d(TAG, "判断货源信息状态:"+response);
				try {
					JSONObject res = new JSONObject(response);
					int result_code = res.optInt("result_code");
					Log.e("result_code", result_code + "");
					if(result_code == 0){
						// result_msg is read as a string and parsed again, which accepts either a
						// nested object or a JSON-encoded string.
						JSONObject msg = new JSONObject(res.optString("result_msg"));
						int status = msg.optInt("status");
						// Status 1 means the goods can still be taken. A price of 0 or less opens
						// the four-entry dialog with bidding; any positive price opens the
						// three-entry one.
						if(status == 1){//可竞价
							if(price<=0){
								option_dialog4.show();
							}else{
								option_dialog3.show();
							}
						}else{
							// For any other status the user is told the goods are taken, the local
							// row is deleted and the current tab is reloaded from the start.
							final TipsDialog.Builder buil = new TipsDialog.Builder(context);
							buil.setTitle("提示").setMessage("这个货物已经被抢了").setOnPositiveButtonClickListener("确定",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									buil.dismiss();
								}
							}).build();
							buil.showDialog();
							isRefresh = true;
							nextBeginId = 0;
							orderDB.deleteOrder(infoid);
							// Tab 1 reloads from the table; any other tab reloads from the server.
							if(flag == 1){
								queryData();
							}else{
								downloadData(flag);
							}
						}
					}else{
						Toast.makeText(context, "查询货物状态失败", Toast.LENGTH_SHORT).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "查询货物状态失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				progressBuilder.dismiss();
				Toast.makeText(context, "查询货物状态失败", Toast.LENGTH_SHORT).show();
			}

		});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ORDER_AGREE is the result code that stops this order from being listed; its row is deleted
		// by the infoId in the shared order field, and the list is then reloaded from the beginning.
		if(requestCode == TOAGREE_ORDER && resultCode == OrderAgreementActivity.ORDER_AGREE){
			// The delete runs on a worker thread, then handler.post moves the reload back to the
			// handler's thread, where zlist and the adapter are changed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mydb.delete("order_of_transfer", "infoId=?", new String[]{""+order.getInfoId()});
					handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh = true;
							queryData();
						}
					});
				}
			}).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// Closes the helper that opened mydb; the next onCreateView creates a new helper and
		// database.
		if(dhHelper != null){
			dhHelper.close();
		}
		super.onDestroyView();
	}
    /**
     * List adapter over GoodsInfoCommentBean rows that reuses row views through a Holder kept in
     * each view's tag.
     */
    class GoodsCommentAdapter extends BaseAdapter {
        private Context myContext;
        private LayoutInflater inflater;
        private List<GoodsInfoCommentBean> commentList;
        private SimpleDateFormat sdf;

        public GoodsCommentAdapter(Context context, List<GoodsInfoCommentBean> list) {
            this.myContext = context;
            this.commentList = list;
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // Holder is taken from the tag.
            Holder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_order_comment_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            GoodsInfoCommentBean comment = commentList.get(position);
            // The display name falls back from name to nickname to phone. It gets "(承运)" when the
            // commenter's phone equals the login account, otherwise "(发货)". For example, an empty
            // name, a null nickname and phone 1001 matching the login give "1001(承运)".
            String name = comment.getName();
            if(comment.getName()== null || "".equals(comment.getName())){
                name= comment.getNickName();
            }
            if(name== null || "".equals(name)){
                name = comment.getPhone()+"";
            }
            String myphone = PreferenceAdapter.loadLoginAccount(myContext);
            if((comment.getPhone()+"").equals(myphone)){
                name += "(承运)";
            }else{
                name += "(发货)";
            }
            holder.tv_publish_name.setText(name);
            try {
                // The time is parsed and re-formatted with the same pattern; on a ParseException
                // the time view keeps its previous text.
                holder.tv_publish_time.setText(sdf.format(sdf.parse(comment.getMsgTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.tv_message_content.setText(comment.getMsg());
            int xiaolv = comment.getEfficiency();
            showLevelImage(holder.iv_xiaolv, xiaolv);
            int zhiliang = comment.getQuality();
            showLevelImage(holder.iv_zhiliang, zhiliang);
            int taidu = comment.getAttitude();
            showLevelImage(holder.iv_taidu, taidu);
            return convertView;
        }

        /**
         * Points 0 to 5 each select one level image; any other value leaves the view's image
         * unchanged.
         */
        private void showLevelImage(ImageView iv, int point) {
            if (point == 0) {
                iv.setImageResource(R.drawable.xinyudu_wu);
            } else if (point == 1) {
                iv.setImageResource(R.drawable.xinyudu_yixing);
            } else if (point == 2) {
                iv.setImageResource(R.drawable.xinyudu_liangxing);
            } else if (point == 3) {
                iv.setImageResource(R.drawable.xinyudu_sanxing);
            } else if (point == 4) {
                iv.setImageResource(R.drawable.xinyudu_sixing);
            } else if (point == 5) {
                iv.setImageResource(R.drawable.xinyudu_wuxing);
            }
        }
    }

    /**
     * Caches the child views of a comment row so getView does not repeat findViewById for recycled
     * rows.
     */
    class Holder {
        TextView tv_publish_name;
        TextView tv_publish_time;
        TextView tv_message_content;
        ImageView iv_xiaolv;
        ImageView iv_zhiliang;
        ImageView iv_taidu;

        public Holder(View convertView) {
            tv_publish_name = (TextView) convertView.findViewById(R.id.tv_publish_name);
            tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
            tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
            iv_xiaolv = (ImageView) convertView.findViewById(R.id.iv_xiaolv);
            iv_zhiliang = (ImageView) convertView.findViewById(R.id.iv_zhiliang);
            iv_taidu = (ImageView) convertView.findViewById(R.id.iv_taidu);
        }
    }
}
