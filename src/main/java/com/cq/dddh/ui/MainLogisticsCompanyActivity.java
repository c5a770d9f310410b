/*
 * Shows one logistics company passed in through the launching intent, together with its paged
 * message board. initView wires the views, and initData reads the company, fills the header
 * through updateUI and requests the first page. Network calls run on plain threads and report back
 * through handler: code 3 appends a page, and code 4 clears the list and reloads it from the
 * start. Replies and new messages share one input panel. The messageid field chosen in
 * showInputLayout decides which endpoint submitNewMessage posts to.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.LogisticsCompanyBean;
import com.cq.dddh.bean.LogisticsCompanyChildrenMessageBoardBean;
import com.cq.dddh.bean.LogisticsCompanyMessageBoardBean;
import com.cq.dddh.bean.Result;
import com.cq.dddh.bean.TreeBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.uiadapter.PointTreeAdapter;
import com.cq.dddh.util.GsonUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.TreeUtil;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.HFListView;
import com.cq.dddh.widget.tree.bean.Node;
import com.cq.dddh.widget.tree.bean.TreeListViewAdapter;
import com.cq.dddh.widget.view.NoScrollListView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts both the company header, which is inflated as a list header, and the message board list.
 * It handles clicks for the comment buttons, the map link and the two phone numbers.
 */
public class MainLogisticsCompanyActivity extends BaseActivity implements
		View.OnClickListener {
	private View header;
	private HFListView msgLV;
	private MessageBoardAdapter msgAdapter;
	/**
	 * The one list behind the board. MessageBoardAdapter holds this same reference, so code 4
	 * clearing it empties the adapter too.
	 */
	private List<LogisticsCompanyMessageBoardBean> msgList;

	private TextView tv_company_name, tv_company_linkman, tv_company_phone,
			tv_company_phone2, tv_company_remark, tv_company_address;
	private ImageView siv_logo;
	private NoScrollListView listview_point_tree, listview_line_tree;

	private String companyAddress = "";
	private double lat;
	private double lng;
	private Context context;
	private int companyId;
	private String companyName;
	private List<TreeBean> pointDatas = new ArrayList<TreeBean>();
	private List<TreeBean> lineDatas = new ArrayList<TreeBean>();
	private CustomProgressDialog.Builder progressBuilder;
	private TreeListViewAdapter lineAdapter, pointAdapter;
	private TextView title;
	private String phone, phone2;
	private DiskCache diskCache;
	private String cache_path = "";
	// 评论相关
	private LinearLayout commentInputLL;
	private EditText commentInputET;
	private Button sendCommentBtn, cancelCommentBtn;
	/**
	 * Paging cursor sent as nextBeginId. It is read on worker threads and written on the main
	 * thread from each page reply, and it is reset to 0 before a full reload.
	 */
	private int nextBeginId = 0;// 下一条留言的ID编号
	private boolean isFirstQuery = true;
	private MessageBoardChildrenAdapter childrenAdapter_temp;
	private String hf_content;
	/**
	 * An empty value means a new top-level message; any other value is the id of the message being
	 * replied to. showInputLayout sets it and the send button reads it.
	 */
	private String messageid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_logistics_company);
		initView();
		initData();
	}

	/**
	 * Must run before initData, which uses title, msgLV and the header views found here.
	 */
	public void initView() {
		this.context = this;
		msgList = new ArrayList<LogisticsCompanyMessageBoardBean>();

		msgAdapter = new MessageBoardAdapter(context, msgList);
		msgAdapter.notifyDataSetChanged();

		// 留言信息显示区
		msgLV = (HFListView) findViewById(R.id.lv_messgae_board);
		// The header scrolls with the messages because it is added to the list itself. Its child
		// views are therefore looked up on header rather than on the activity.
		header = LayoutInflater.from(context).inflate(
				R.layout.company_detail_header, null);
		msgLV.addHeaderView(header);
		msgLV.setAdapter(msgAdapter);
		msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		title = (TextView) findViewById(R.id.title_text);
		siv_logo = (ImageView) header.findViewById(R.id.company_logo);
		tv_company_name = (TextView) header.findViewById(R.id.company_name);
		tv_company_linkman = (TextView) header
				.findViewById(R.id.company_linkman);
		tv_company_phone = (TextView) header.findViewById(R.id.company_phone);
		tv_company_phone2 = (TextView) header.findViewById(R.id.company_phone_2);
		tv_company_remark = (TextView) header.findViewById(R.id.company_remark);
		tv_company_address = (TextView) header
				.findViewById(R.id.tv_company_address);
		listview_point_tree = (NoScrollListView) header
				.findViewById(R.id.listview_point_tree);
		listview_line_tree = (NoScrollListView) header
				.findViewById(R.id.listview_line_tree);

		// 评论
		commentInputLL = (LinearLayout) findViewById(R.id.ll_comment_input);
		commentInputET = (EditText) findViewById(R.id.et_comment_input);
		sendCommentBtn = (Button) findViewById(R.id.btn_send_comment);
		sendCommentBtn.setOnClickListener(this);
		cancelCommentBtn = (Button) findViewById(R.id.btn_cancel_comment);
		cancelCommentBtn.setOnClickListener(this);

		// Keeps the send button enabled only while the field holds at least one character.
		commentInputET.addTextChangedListener(new TextWatcher() {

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
				if (commentInputET.getText().length() > 0) {
					sendCommentBtn.setEnabled(true);
				} else {
					sendCommentBtn.setEnabled(false);
				}
			}
		});

		header.findViewById(R.id.tv_show_map).setOnClickListener(this);// 显示地图
		header.findViewById(R.id.tv_publish_comment).setOnClickListener(this);// 发表评论

	}

	/**
	 * Created during field initialisation, so it runs on the thread that constructs the activity.
	 * Worker threads post results here so that views are only touched from that thread. It acts
	 * only on codes 3 and 4.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				// Code 3 carries the raw JSON of one page. Only a result_code of "0" is applied.
				if (msg.what == 3) {// 留言分页
					Result<?> result = GsonUtil.buildResultFromJsonStr(msg.obj.toString(),
							LogisticsCompanyMessageBoardBean.class);
					if ("0".equals(result.getResult_code())) {
						List<LogisticsCompanyMessageBoardBean> page = result.getResult_msg();
						nextBeginId = result.getNextBeginId();
						// An empty page switches load-more off. For example, a reply with
						// result_msg [] sets canLoadMore to false, and the list stays as it is.
						msgLV.setCanLoadMore(!page.isEmpty());
						updateMessageBoard(page);
					}
				} else if (msg.what == 4) {// 留言已发表，从第一页重新加载
					// Code 4 comes from a successful submit or from pull-to-refresh. It empties
					// the list and cursor so that queryMessageBoard starts again from the first
					// page.
					msgList.clear();
					msgAdapter.notifyDataSetChanged();
					nextBeginId = 0;
					queryMessageBoard();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	/**
	 * Fills the header from the company bean. It sets the logo, the text fields, the underlined
	 * clickable phone numbers, and the line and point trees built by TreeUtil.
	 */
	private void updateUI(final LogisticsCompanyBean company) {
		diskCache = Utiles.imageLoaderDisplayImage(context, 5,
				SystemConstant.HTTP_HEAD + company.getLogo_url(), siv_logo,
				null);
		// The full-screen viewer is wired only when a logo URL exists. Its file path is resolved
		// at click time from the disk cache returned by the display call, keyed by the same full
		// URL.
		if (company.getLogo_url() != null && !"".equals(company.getLogo_url())) {
			siv_logo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					ArrayList<String> pathList = new ArrayList<String>();
					cache_path = MainLogisticsCompanyActivity.this.diskCache
							.get(
									SystemConstant.HTTP_HEAD
											+ company.getLogo_url())
							.getAbsolutePath();
					pathList.add(cache_path);
					intent.putStringArrayListExtra("pathList", pathList);
					intent.setClass(context, ShowPhotoActivity.class);
					startActivity(intent);
				};
			});
		}

		companyName = company.getCompany();
		tv_company_name.setText(companyName);
		tv_company_linkman.setText(company.getLinkMan());
		phone = company.getLinkPhone();
		tv_company_phone.setText(company.getLinkPhone());
		tv_company_phone.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_company_phone.getPaint().setAntiAlias(true);
		tv_company_phone.setOnClickListener(this);
		phone2 = company.getPhone();
		tv_company_phone2.setText(company.getPhone());
		tv_company_phone2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 给TextView设置了加下划线的标志
		tv_company_phone2.getPaint().setAntiAlias(true);
		tv_company_phone2.setOnClickListener(this);
		// The remark is prefixed with two full-width spaces.
		tv_company_remark.setText("　　" + company.getRemark());// 简介
		tv_company_address.setText(company.getAddress());

		// 线路树
		lineDatas = TreeUtil.initLineDatas(company.getLineList());
		try {
			lineAdapter = new PointTreeAdapter<TreeBean>(listview_line_tree,
					MainLogisticsCompanyActivity.this, lineDatas, 10);
			lineAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					if (node.isLeaf())
						;
				}
			});
			listview_line_tree.setAdapter(lineAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 点位树
		pointDatas = TreeUtil.initPointDatas(company.getPointList());
		try {
			pointAdapter = new PointTreeAdapter<TreeBean>(listview_point_tree,
					MainLogisticsCompanyActivity.this, pointDatas, 10);
			pointAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if (node.isLeaf())
						;
				}
			});
			listview_point_tree.setAdapter(pointAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a page to msgList rather than replacing it, so repeated load-more calls grow the
	 * list. A null page leaves the list unchanged but still refreshes the adapter.
	 */
	private void updateMessageBoard(List<LogisticsCompanyMessageBoardBean> msgs) {
		Log.d("!!!!!!", "list size = " + msgList.size());
		if (msgs != null)
			for (LogisticsCompanyMessageBoardBean item : msgs) {
				msgList.add(item);
			}
		// This passes the same list object the adapter already holds, so it only matters if the
		// adapter's list was swapped elsewhere.
		msgAdapter.setMyList(msgList);
		msgAdapter.notifyDataSetChanged();
		isFirstQuery = false;
	}

	/**
	 * Requires the intent to carry a Bundle under "bundle" with a serializable
	 * LogisticsCompanyBean under "company". companyId, lat and lng are copied out here for the
	 * map, the queries and the submits.
	 */
	public void initData() {
		title.setText("物流公司详情");

		Bundle bundle = getIntent().getBundleExtra("bundle");
		LogisticsCompanyBean company = (LogisticsCompanyBean) bundle
				.getSerializable("company");
		companyId = company.getCompanyId();
		lat = company.getLat();
		lng = company.getLng();
		updateUI(company);
		// Pull-to-refresh stops the spinner at once and defers the reload to handler code 4.
		// Load-more requests the next page using the current nextBeginId.
		msgLV.setHFListViewListener(new HFListView.HFListViewListener() {
			public void onRefresh() {
				msgLV.setRefreshing(false);
				handler.sendEmptyMessage(4);
			}

			public void loadMore() {
				queryMessageBoard();
			}
		});
		queryMessageBoard();
	}

	/**
	 * Posts companyId and nextBeginId off the main thread. The result is always sent to handler:
	 * code 3 with the JSON on success, or code 2 with no payload on IOException.
	 */
	private void queryMessageBoard() {

		Thread th = new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				OkHttpClientManager.Param p1 = new OkHttpClientManager.Param(
						"companyId", companyId + "");
				OkHttpClientManager.Param p2 = new OkHttpClientManager.Param(
						"nextBeginId", nextBeginId + "");
				OkHttpClientManager.PostDelegate post = OkHttpClientManager.getInstance()
						.getPostDelegate();
				String resultString;
				try {
					resultString = post.postAsString(SystemConstant.HTTP_WEB
							+ "company_message/queryCompanyMessagePage.do",
							new OkHttpClientManager.Param[] { p1, p2 });
					msg.what = 3;
					msg.obj = resultString;
					Log.d("!!query", msg.obj.toString());
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 2;
				} finally {
					// Placing the send in finally means a message is delivered on both the success
					// and the failure path.
					handler.sendMessage(msg);
				}
				super.run();
			};
		};
		th.start();
	}

	/**
	 * Chooses the endpoint by messageid. An empty id posts companyId, phone and content to
	 * insertCompanyMessage. Any other id also sends messageId to insertCompanyChildrenMessage.
	 * Success posts code 4, which reloads the board; failure posts code 2.
	 */
	private void submitNewMessage(String phone, String content, String messageid) {
		Log.d("!!!submit", "companyId" + companyId + "\nphoneValue"
				+ phone + "\ncontentValue" + content);
		Thread th = new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				OkHttpClientManager.Param p1 = new OkHttpClientManager.Param(
						"companyId", companyId + "");
				OkHttpClientManager.Param p2 = new OkHttpClientManager.Param(
						"phone", phone);
				OkHttpClientManager.Param p3 = new OkHttpClientManager.Param(
						"content", content);
				OkHttpClientManager.Param p4 = new OkHttpClientManager.Param(
						"messageId", messageid);
				// hf_content is written on this worker thread.
				hf_content = content;
				OkHttpClientManager.PostDelegate post = OkHttpClientManager.getInstance()
						.getPostDelegate();

				String resultString;
				try {
					if (TextUtils.isEmpty(messageid))
						resultString = post
								.postAsString(
										SystemConstant.HTTP_WEB
												+ "company_message/insertCompanyMessage.do",
										new OkHttpClientManager.Param[] { p1, p2, p3 });
					else
						resultString = post
								.postAsString(
										SystemConstant.HTTP_WEB
												+ "company_message/insertCompanyChildrenMessage.do",
										new OkHttpClientManager.Param[] { p1, p2, p3, p4 });
					msg.what = 4;
					msg.obj = resultString;
					Log.d("!!submit", msg.obj.toString());
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 2;
				} finally {
					handler.sendMessage(msg);
				}
				super.run();
			};
		};
		th.start();
	}

	/**
	 * Renders one top-level message per row, and each row holds a nested list of its replies. The
	 * list comes from the activity and is not copied.
	 */
	class MessageBoardAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;// 创建一个Inflater
		private List<LogisticsCompanyMessageBoardBean> myList;// 创建一个list放数据

		public List<LogisticsCompanyMessageBoardBean> getMyList() {
			return myList;
		}

		public void setMyList(
				List<LogisticsCompanyMessageBoardBean> myList) {
			this.myList = myList;
		}

		public MessageBoardAdapter(Context context,
				List<LogisticsCompanyMessageBoardBean> list) {
			this.mContext = context;
			this.myList = list;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return myList.size();
		}

		public Object getItem(int position) {
			return myList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder tags. A fresh reply adapter is built on every bind,
		 * so a recycled row always shows the current item's replies.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.company_message_board_item2, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LogisticsCompanyMessageBoardBean item = myList.get(position);
			// 留言信息
			holder.time.setText(item.getPublishTime());
			holder.content.setText(item.getContent());
			// When the name is null or empty, the publisher's phone is shown instead.
			String name = item.getName();
			if (name == null || "".equals(name)) {
				name = item.getPhone();
			}
			holder.publisher.setText(name);

			// 回复留言
			final MessageBoardChildrenAdapter childrenAdapter = new MessageBoardChildrenAdapter(
					mContext, item.getChildrenMessage());
			// The reply list comes from item.getChildrenMessage().
			// MessageBoardChildrenAdapter.getCount calls size() on it, so it has to be non-null.
			holder.children_message_board_listview.setAdapter(childrenAdapter);
			childrenAdapter.notifyDataSetChanged();

			holder.tv_huifu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 给TextView设置了加下划线的标志
			holder.tv_huifu.getPaint().setAntiAlias(true);
			// The reply link opens the shared input panel, passing this message's id as a string
			// plus this row's reply adapter.
			holder.tv_huifu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showInputLayout(item.getMessageId() + "",
							childrenAdapter);
				};
			});
			return convertView;
		}
	}

	/**
	 * Caches the row views of a top-level message so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	class ViewHolder {
		TextView publisher, content, time, tv_huifu;
		NoScrollListView children_message_board_listview;

		public ViewHolder(View convertView) {
			publisher = (TextView) convertView
					.findViewById(R.id.tv_publish_name);
			content = (TextView) convertView
					.findViewById(R.id.tv_message_content);
			time = (TextView) convertView.findViewById(R.id.tv_publish_time);
			children_message_board_listview = (NoScrollListView) convertView
					.findViewById(R.id.children_message_board_listview);
			tv_huifu = (TextView) convertView.findViewById(R.id.tv_huifu);
		}
	}

	/**
	 * Renders the replies under one message with the same name-or-phone fallback. Every item id is
	 * 0.
	 */
	class MessageBoardChildrenAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;// 创建一个Inflater
		private List<LogisticsCompanyChildrenMessageBoardBean> myChildrenList;// 创建一个list放数据

		public List<LogisticsCompanyChildrenMessageBoardBean> getMyChildrenList() {
			return myChildrenList;
		}

		public void setMyChildrenList(
				List<LogisticsCompanyChildrenMessageBoardBean> list) {
			this.myChildrenList = list;
		}

		public MessageBoardChildrenAdapter(Context context,
				List<LogisticsCompanyChildrenMessageBoardBean> list) {
			this.mContext = context;
			this.myChildrenList = list;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return myChildrenList.size();
		}

		public Object getItem(int position) {
			return myChildrenList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Uses the same view recycling as the parent adapter, with the company_message_board_item3
		 * layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildrenViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.company_message_board_item3, null);
				holder = new ChildrenViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildrenViewHolder) convertView.getTag();
			}
			LogisticsCompanyChildrenMessageBoardBean item = myChildrenList
					.get(position);
			holder.time.setText(item.getPublishTime());
			holder.content.setText(item.getContent());
			String name = item.getName();
			if (name == null || "".equals(name)) {
				name = item.getPhone();
			}
			holder.publisher.setText(name);

			return convertView;
		}
	}

	/**
	 * Row views of one reply. It looks up the same view ids as ViewHolder, but in the reply
	 * layout.
	 */
	class ChildrenViewHolder {
		TextView publisher, content, time;

		public ChildrenViewHolder(View convertView) {
			publisher = (TextView) convertView
					.findViewById(R.id.tv_publish_name);
			content = (TextView) convertView
					.findViewById(R.id.tv_message_content);
			time = (TextView) convertView.findViewById(R.id.tv_publish_time);
		}
	}

	/**
	 * Builds a progress dialog with no progress bar. Pressing back dismisses it if it is showing
	 * and then finishes the activity.
	 */
	private void showDialog() {
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setHasProgress(false).setTitle("提示").setMessage("正在加载...")// 没有进度条
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (KeyEvent.KEYCODE_BACK == keyCode) {
							if (progressBuilder != null
									&& progressBuilder.dialogIsShowing()) {
								progressBuilder.dismiss();
							}
							finish();
						}
						// Returning false leaves the key event unconsumed.
						return false;
					};
				}).build();
		progressBuilder.showDialog();
	}

	/**
	 * Asks for confirmation before opening the dialer. The dialog cannot be cancelled from
	 * outside, so the user has to choose a button.
	 */
	private void showCallDialog(final String phoneNo) {
		final TipsDialog.Builder builder = new TipsDialog.Builder(context);
		builder.setTitle("确定要拨打这个号码吗").setMessage(phoneNo).setCancelable(false)
				.setOnPositiveButtonClickListener("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
						// ACTION_DIAL pre-fills the dialer with the number and does not place the
						// call itself.
						Intent it = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + phoneNo));
						startActivity(it);
					}
				}).setDefaultNegativeButtonClickListener(true).build()
				.showDialog();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The header views, the comment buttons and the phone fields all
		// register this activity as their listener.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// Sends the logged-in account, the trimmed text and the current messageid. The submit
		// thread receives these values before the field is cleared.
		case R.id.btn_send_comment:
			commentInputLL.setVisibility(View.GONE);
			submitNewMessage(PreferenceAdapter.loadLoginAccount(context),
					commentInputET.getText().toString().trim(), messageid);
			// There is no break here, so execution continues into the cancel case, which hides the
			// panel and clears the field again.
			commentInputET.setText("");
		case R.id.btn_cancel_comment:
			commentInputLL.setVisibility(View.GONE);
			commentInputET.setText("");
			break;
		// Passes the coordinates and name read in initData to the map screen.
		case R.id.tv_show_map:
			Intent it = new Intent(this, CompanyMapActivity.class);
			it.putExtra("lat", lat);
			it.putExtra("lng", lng);
			it.putExtra("companyName", companyName);
			startActivity(it);
			break;
		case R.id.company_phone:
			showCallDialog(phone);
			break;
		case R.id.company_phone_2:
			showCallDialog(phone2);
			break;
		// An empty id selects a new top-level message rather than a reply.
		case R.id.tv_publish_comment:
			// 发表评论
			showInputLayout("", null);
			break;
		}
	}

	/**
	 * Opens the shared input panel and records which message, if any, is being answered. The hint
	 * shows which mode is active. The reply adapter is kept only in reply mode; opening a new
	 * top-level message leaves the previous one in place.
	 */
	private void showInputLayout(String receive_messageid,
			MessageBoardChildrenAdapter childrenAdapter) {
		messageid = receive_messageid;
		commentInputLL.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(messageid)) {
			commentInputET.setHint("回复留言");
			childrenAdapter_temp = childrenAdapter;
		} else {
			commentInputET.setHint("输入留言");
		}
	}
}
