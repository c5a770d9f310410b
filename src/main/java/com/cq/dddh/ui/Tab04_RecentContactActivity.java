/*
 * Shows the logged-in account's recent contacts grouped under pinyin header letters, with a letter
 * index column beside the list. Contacts are loaded from the database in initData, grouped by
 * PinyinUtil, and handed to ListViewAdapter. Each group row holds a NoScrollListViewAdapter list
 * of that group's contacts. Tapping a contact opens an action dialog that can toggle a star, open
 * the dialer or SMS composer, or delete the contact. Star and delete changes write to the
 * database, then re-query and regroup the list into the shared adapter. The database handle, main
 * adapter and footer are static fields shared by the nested adapters and listeners.
 */
package com.cq.dddh.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Layout must be set before initView looks up views, and initView must run before initData, which
 * fills those views.
 */
public class Tab04_RecentContactActivity extends BaseActivity implements
		OnClickListener {
	private Context context;
	private TextView tv_title;
	private ListView listview;
	private LinearLayout recentcontact_ll_nocontact;
	private RelativeLayout recentcontact_rl_contactlist;
	/**
	 * Static, so these are shared across instances; ownDbh keeps this instance's own helper so
	 * onDestroy closes the one it opened.
	 */
	private static DBHelper dbh;
	private static SQLiteDatabase sqlDB;
	private TextView tv_rencentcontact_header_english_0;
	private ImageView star_img_header;
	/**
	 * Static and replaced on each initData; the star and delete handlers swap its data through
	 * setMapList instead of creating a new adapter.
	 */
	private static ListViewAdapter listviewAdaper;
	private static LinearLayout footer;
	private TipsDialog.Builder mDialogBuilder;
	private TextView tv_center;
	private ListView listview_header;
	private ImageView iv_center;
	private String[] wordArray;
	private DBHelper ownDbh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_recentcontact);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		if (ownDbh != null) {
			ownDbh.close();
		}
		super.onDestroy();
	}

	/**
	 * Only looks up and inflates views; the footer is inflated without a parent because it is
	 * later attached with addFooterView.
	 */
	private void initView() {
		context = this;
		tv_title = (TextView) findViewById(R.id.title_text);
		listview = (ListView) findViewById(R.id.recentcontact_listview);
		recentcontact_ll_nocontact = (LinearLayout) findViewById(R.id.recentcontact_ll_nocontact);
		recentcontact_rl_contactlist = (RelativeLayout) findViewById(R.id.recentcontact_rl_contactlist);
		tv_rencentcontact_header_english_0 = (TextView) findViewById(R.id.rencentcontact_header_english_0);
		star_img_header = (ImageView) findViewById(R.id.star_img_header);
		footer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.tab_04_recentcontactfooter, null);
		tv_center = (TextView) findViewById(R.id.tv_center);
		iv_center = (ImageView) findViewById(R.id.iv_center);
		listview_header = (ListView) findViewById(R.id.recentcontact_listview_h);
	}

	/**
	 * Builds the letter index from a comma-separated string, opens a writable database, and loads
	 * the recent contacts for the saved login account. Contacts are grouped by pinyin header; if
	 * no group results, only the empty-state layout is shown and no list adapter or listeners are
	 * installed.
	 */
	private void initData() {
		tv_title.setText("最近联系人");
		wordArray = PinyinUtil.world.split(",");
		listview_header.setAdapter(new HeaderListViewAdapter(context,wordArray));
		dbh = new DBHelper(context);
		ownDbh = dbh;
		sqlDB = dbh.getWritableDatabase();
		RecentContactDB rcbDB = new RecentContactDB(sqlDB);
		List<RecentContactBean> rcbList = rcbDB
				.queryMyRecentContact(PreferenceAdapter.loadLoginAccount(context));
		Log.e("联系人长度", rcbList.size() + ",,,," + rcbList.toString());
		if (rcbList.size() <= 0 || rcbList == null) {
			rcbList = new ArrayList<RecentContactBean>();
		}
		// The first call groups contacts into a header-to-contacts map, and the second turns it
		// into the ordered list of group maps that ListViewAdapter reads by position.
		Map<String, List<RecentContactBean>> listMap_here = PinyinUtil
				.getPinYinHeaderOfRecentContactBeanMap(rcbList);
		List<Map<String, List<RecentContactBean>>> mapList_here = PinyinUtil
				.getPinYinHeaderOfRecentContactBeanList(listMap_here);
		if (mapList_here.size() > 0) {
			recentcontact_ll_nocontact.setVisibility(View.GONE);
			recentcontact_rl_contactlist.setVisibility(View.VISIBLE);
			listviewAdaper = new ListViewAdapter(context, mapList_here);
			listview.setAdapter(listviewAdaper);
			listview.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				// getItemAtPosition calls the adapter's getItem, which inflates a fresh row for
				// that group, so the header text read here is the first visible group's letter.
				// The "@" header is shown as a star image rather than text in the pinned header.
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					TextView tv_eng = (TextView) ((LinearLayout) view
							.getItemAtPosition(firstVisibleItem))
							.findViewById(R.id.rencentcontact_header_english);
					String header_str = tv_eng.getText().toString();
					if ("@".equals(header_str)) {
						tv_rencentcontact_header_english_0
								.setVisibility(View.GONE);
						star_img_header.setVisibility(View.VISIBLE);
					} else {
						tv_rencentcontact_header_english_0.setText(header_str);
						tv_rencentcontact_header_english_0
								.setVisibility(View.VISIBLE);
						star_img_header.setVisibility(View.GONE);
					}
				}
			});
			((TextView) footer.findViewById(R.id.recentcontact_count))
					.setText(new StringBuilder(String.valueOf(rcbList.size()))
							.append("位联系人").toString());
			listview.addFooterView(footer);
			// Scrolls to the first group whose map contains the tapped letter as a key; group
			// index equals list position because the footer follows the groups. A letter with no
			// group still shows the overlay but does not scroll.
			listview_header.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showLetter(wordArray[position]);
					List<Map<String, List<RecentContactBean>>> currentList = listviewAdaper.getMapList();
					for (int i = 0; i < currentList.size(); i++) {
						if(currentList.get(i).containsKey(wordArray[position])){
							listview.smoothScrollToPosition(i);
							break;
						}
						
					}
				}
				
			});
			
		} else {
			recentcontact_ll_nocontact.setVisibility(View.VISIBLE);
			recentcontact_rl_contactlist.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the tapped letter large in the centre, or the centre image for "@", and hides both 500
	 * ms later. Removing pending callbacks first restarts the timer on each tap, so rapid taps
	 * don't hide the overlay early.
	 */
	protected void showLetter(final String letter) {
		if (!"@".equals(letter)) {
			tv_center.setVisibility(View.VISIBLE);
			tv_center.setText(letter);
		}else{
			iv_center.setVisibility(View.VISIBLE);
		}
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_center.setVisibility(View.GONE);
				iv_center.setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the activity; it only runs the delayed hide posted by showLetter.
	 */
	Handler handler = new Handler() {

	};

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

	/**
	 * Each position is one header group; the row shows the header and a nested, non-scrolling list
	 * of that group's contacts.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context myContext;
		private List<Map<String, List<RecentContactBean>>> mapList;

		public List<Map<String, List<RecentContactBean>>> getMapList() {
			return mapList;
		}

		public void setMapList(
				List<Map<String, List<RecentContactBean>>> mapList) {
			this.mapList = mapList;
		}

		public ListViewAdapter(Context context,
				List<Map<String, List<RecentContactBean>>> mapList) {
			myContext = context;
			this.mapList = mapList;
		}

		@Override
		public int getCount() {
			return mapList.size();
		}

		/**
		 * Returns a newly inflated row view rather than a data object, using the last convertView
		 * and parent that getView saw; the scroll listener relies on this to read the header text.
		 */
		@Override
		public Object getItem(int position) {
			return getView(position, convertView, parent);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View convertView;
		private ViewGroup parent;

		/**
		 * Always inflates a new row and ignores convertView. The key is the first key of the group
		 * map; if the map is empty, key stays "" and listMap.get("") supplies the nested list.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			this.convertView = convertView;
			this.parent = parent;
			String key = "";
			Map<String, List<RecentContactBean>> listMap = mapList
					.get(position);
			// only the first key of each group map is used
			Iterator<String> iterator = listMap.keySet().iterator();
			if (iterator.hasNext()) {
				String headerKey = iterator.next();
				key = headerKey;
			}
			View itemView = LayoutInflater.from(myContext).inflate(
					R.layout.tab_04_rencentcontact_item, null);
			TextView tv_header = (TextView) itemView
					.findViewById(R.id.rencentcontact_header_english);
			tv_header.setText(key);
			NoScrollListView nsListView = (NoScrollListView) itemView
					.findViewById(R.id.recentcontact_item_listview);
			final List<RecentContactBean> list = listMap.get(key);

			nsListView
					.setAdapter(new NoScrollListViewAdapter(list, myContext));
			// One listener per group row; the dialog field keeps the most recently shown action
			// dialog so the click handlers can close it.
			nsListView.setOnItemClickListener(new OnItemClickListener() {
				private Dialog dialog;

				// Tints the pressed option grey on ACTION_DOWN and clears it on ACTION_CANCEL;
				// returning false lets the click still reach the click listener.
				private void onTouchView(final View inflate) {
					inflate.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundColor(Color.parseColor("#EDEDED"));
								break;
							case MotionEvent.ACTION_CANCEL:
								v.setBackgroundResource(0);
								break;
							default:
								break;
							}
							return false;
						}
					});
				}

				// The same listener serves all four option rows and branches on the clicked view's
				// id. After any branch, the action dialog is dismissed, so for delete it closes as
				// soon as the confirmation opens.
				private void onClickView(View inflate,
						final RecentContactBean rcb) {
					inflate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final RecentContactDB rcbDB = new RecentContactDB(
									sqlDB);
							switch (v.getId()) {
							// Any non-zero star flag becomes 0 and 0 becomes 1, e.g. 1 → 0 to
							// unstar. Only when exactly one row is updated is the list re-queried
							// and regrouped; the footer count is left as is because starring does
							// not change it.
							case R.id.dialog_ll_star:
								// 星标

								if (rcb.getStar_flag() == 0) {
									rcb.setStar_flag(1);
								} else {
									rcb.setStar_flag(0);
								}

								int row = rcbDB.updateRecentContactStar(rcb);
								if (row == 1) {
									Toast.makeText(myContext, "操作成功",
											Toast.LENGTH_SHORT).show();
									List<RecentContactBean> rcbList_here = rcbDB
											.queryMyRecentContact(PreferenceAdapter
													.loadLoginAccount(context));
									if (rcbList_here == null) {
										rcbList_here = new ArrayList<RecentContactBean>();
									}
									Map<String, List<RecentContactBean>> listMap_here = PinyinUtil
											.getPinYinHeaderOfRecentContactBeanMap(rcbList_here);
									List<Map<String, List<RecentContactBean>>> mapList_here = PinyinUtil
											.getPinYinHeaderOfRecentContactBeanList(listMap_here);
									listviewAdaper.setMapList(mapList_here);
									listviewAdaper.notifyDataSetChanged();
				
				
								}
								break;
							// ACTION_DIAL only opens the dialer with the number filled in; it does
							// not place the call.
							case R.id.dialog_ll_phone:
								// 拨打电话
								Intent it = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + rcb.getLink_phone()));
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(it);

								break;
							// The smsto: URI opens a message composer addressed to the contact's
							// phone number.
							case R.id.dialog_ll_message:
								// 编辑短信

								Uri u = Uri.parse("smsto:" + rcb.getLink_phone());
								Intent m = new Intent(Intent.ACTION_SENDTO, u);
								startActivity(m);
								break;
							// Deletion happens only from the confirmation's positive button. On a
							// one-row delete, an empty result switches to the empty-state layout;
							// otherwise the groups are rebuilt and the footer count is refreshed
							// with the new total.
							case R.id.dialog_ll_delete:
								mDialogBuilder = new TipsDialog.Builder(context);
								mDialogBuilder
										.setTitle("删除联系人")
										.setMessage("确定删除？")
										.setOnPositiveButtonClickListener(
												"确定", new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														dialog.dismiss();
														if (rcbDB
																.deleteRecentContact(rcb) == 1) {
															Toast.makeText(
																	myContext,
																	"操作成功",
																	Toast.LENGTH_SHORT)
																	.show();
															List<RecentContactBean> rcbList_here = rcbDB
																	.queryMyRecentContact(PreferenceAdapter
																			.loadLoginAccount(context));
															if (rcbList_here == null) {
																rcbList_here = new ArrayList<RecentContactBean>();
															}
															if (rcbList_here
																	.size() == 0) {
																recentcontact_ll_nocontact
																		.setVisibility(View.VISIBLE);
																recentcontact_rl_contactlist
																		.setVisibility(View.GONE);

															} else {
																Map<String, List<RecentContactBean>> listMap_here = PinyinUtil
																		.getPinYinHeaderOfRecentContactBeanMap(rcbList_here);
																List<Map<String, List<RecentContactBean>>> mapList_here = PinyinUtil
																		.getPinYinHeaderOfRecentContactBeanList(listMap_here);
																listviewAdaper
																		.setMapList(mapList_here);
																listviewAdaper
																		.notifyDataSetChanged();
																((TextView) footer
																		.findViewById(R.id.recentcontact_count))
																		.setText(new StringBuilder(
																				String.valueOf(rcbList_here
																						.size()))
																				.append("位联系人")
																				.toString());

															}
														}
														mDialogBuilder
																.dismiss();
													}
												})
										.setDefaultNegativeButtonClickListener(
												true).setCancelable(false)
										.build().showDialog();
								break;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
				};

				// Builds the action dialog for the tapped contact in its group: title is the
				// contact name, the star option label and icon reflect the current flag, and the
				// remark is shown below. Touch and click handlers are attached to all four option
				// rows on each open.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int myposition, long id) {
					View parentView = LayoutInflater.from(myContext).inflate(
							R.layout.tab_04_recentcontact_dialog, null);
					RecentContactBean rcb = list.get(myposition);
					dialog = new AlertDialog.Builder(myContext).setView(
							parentView).show();
					TextView tv_dialog_title = (TextView) parentView
							.findViewById(R.id.dialog_title);
					TextView tv_dialog_remark = (TextView) parentView
							.findViewById(R.id.dialog_remark);
					LinearLayout dialog_ll_star = (LinearLayout) parentView
							.findViewById(R.id.dialog_ll_star);
					ImageView star_img = (ImageView) dialog_ll_star
							.findViewById(R.id.star_img);
					TextView star_text = (TextView) dialog_ll_star
							.findViewById(R.id.star_text);
					LinearLayout dialog_ll_phone = (LinearLayout) parentView
							.findViewById(R.id.dialog_ll_phone);
					LinearLayout dialog_ll_smessage = (LinearLayout) parentView
							.findViewById(R.id.dialog_ll_message);
					LinearLayout dialog_ll_delete = (LinearLayout) parentView
							.findViewById(R.id.dialog_ll_delete);
					tv_dialog_title.setText(rcb.getLink_name());
					if (rcb.getStar_flag() == 1) {
						star_img.setImageResource(R.drawable.xx_tc);
						star_text.setText("取消星标记");
					} else {
						star_img.setImageResource(R.drawable.xx);
						star_text.setText("标记为星标联系人");
					}
					tv_dialog_remark.setText(rcb.getRemark());

					onTouchView(dialog_ll_star);
					onTouchView(dialog_ll_phone);
					onTouchView(dialog_ll_smessage);
					onTouchView(dialog_ll_delete);

					onClickView(dialog_ll_star, rcb);
					onClickView(dialog_ll_phone, rcb);
					onClickView(dialog_ll_smessage, rcb);
					onClickView(dialog_ll_delete, rcb);

				}

			});

			return itemView;
		}

	}

	/**
	 * Lists the contacts of one group; one view is inflated per item with no view reuse.
	 */
	class NoScrollListViewAdapter extends BaseAdapter {
		private List<RecentContactBean> rcbList;
		private Context nsContext;

		public List<RecentContactBean> getRcbList() {
			return rcbList;
		}

		public void setRcbList(List<RecentContactBean> rcbList) {
			this.rcbList = rcbList;
		}

		public NoScrollListViewAdapter(List<RecentContactBean> rcbList,
				Context nsContext) {
			this.rcbList = rcbList;
			this.nsContext = nsContext;
		}

		@Override
		public int getCount() {
			return rcbList.size();
		}

		@Override
		public Object getItem(int position) {
			return rcbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Eight entries, with corner7 listed twice, so it is chosen with a 2-in-8 chance and each
		 * other drawable with 1 in 8.
		 */
		int[] corner = {R.drawable.corner6,R.drawable.corner7,R.drawable.corner7,
				R.drawable.corner8,R.drawable.corner10,R.drawable.corner11,R.drawable.corner12,
				R.drawable.corner13};

		/**
		 * The badge background is picked at random on every bind, so a contact's colour can change
		 * when its row is rebuilt. A null or empty Chinese name header falls back to a fixed
		 * placeholder text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecentContactBean rcb = rcbList.get(position);
			View view = LayoutInflater.from(nsContext).inflate(
					R.layout.tab_04_rencentcontact_item_item, null);
			TextView tv_name = (TextView) view
					.findViewById(R.id.recentcontact_item_item_name);
			TextView tv_head = (TextView) view.findViewById(R.id.recentcontact_item_item_head_text);
			int cornerIndex = new Random().nextInt(8);
			tv_head.setBackgroundResource(corner[cornerIndex]);
			if(rcb.getName_header_chinese() != null && !"".equals(rcb.getName_header_chinese())){
				tv_head.setText(rcb.getName_header_chinese());
			}else{
				tv_head.setText(" 未知");
			}
			// The last contact in the group gets a white divider so no divider line shows under
			// it.
			if (position == rcbList.size() - 1) {
				((TextView) view
						.findViewById(R.id.recentcontact_item_item_divider))
						.setBackgroundColor(Color.WHITE);
			}
			tv_name.setText(rcb.getLink_name());
			return view;
		}

	}

	/**
	 * Index column of header letters; each item's height is sized so that 32 items fit the screen
	 * height.
	 */
	class HeaderListViewAdapter extends BaseAdapter{
		private Context hContext;
		private String[] headerArray;
		public HeaderListViewAdapter(Context hContext, String[] headerArray) {
			this.hContext = hContext;
			this.headerArray = headerArray;
			// Integer division, e.g. a 1920-pixel screen gives (1920 - 60) / 32 = 58.
			itemHeight = (ScreenUtils.getScreenHeight(context) - 40 - 20)
					/ 32;
		}

		@Override
		public int getCount() {
			return headerArray.length;
		}

		/**
		 * Like ListViewAdapter.getItem, returns a newly built item view using the last convertView
		 * and parent passed to getView.
		 */
		@Override
		public Object getItem(int position) {
			return getView(position, convertView, parent);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private View convertView;
		private ViewGroup parent;
		private int itemHeight;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			this.convertView = convertView;
			this.parent = parent;
			String header = headerArray[position];
			View view = LayoutInflater.from(hContext).inflate(R.layout.only_textview_header, null);
			TextView tv_header = (TextView) view.findViewById(R.id.only_tv_header);
			tv_header.setText(header);
			// Text size steps up by one for every 6 pixels of item height, from 8 at 16 or less to
			// 17 above 64; with itemHeight 58, the tests pass up to > 52 and fail at > 58, giving
			// size 15.
			if (itemHeight > 16) {
				if (itemHeight > 22) {
					if (itemHeight > 28) {
						if (itemHeight > 34) {
							if (itemHeight > 40) {
								if (itemHeight > 46) {
									if (itemHeight > 52) {
										if (itemHeight > 58) {
											if (itemHeight > 64) {
												tv_header.setTextSize(17);
											} else {
												tv_header.setTextSize(16);
											}
										} else {
											tv_header.setTextSize(15);
										}
									} else {
										tv_header.setTextSize(14);
									}
								} else {
									tv_header.setTextSize(13);
								}
							} else {
								tv_header.setTextSize(12);
							}
						} else {
							tv_header.setTextSize(11);
						}
					} else {
						tv_header.setTextSize(10);
					}
				} else {
					tv_header.setTextSize(9);
				}
			} else {
				tv_header.setTextSize(8);
			}
			// Fixes the text view's height to itemHeight so the letters spread over the whole
			// column.
			LayoutParams params = tv_header.getLayoutParams();
			params.height = itemHeight;
			tv_header.setLayoutParams(params);
			// The "@" entry hides its text and shows the star image instead.
			if ("@".equals(header)) {
				tv_header.setVisibility(View.GONE);
				((ImageView)view.findViewById(R.id.only_img_xx)).setVisibility(View.VISIBLE);
				
			}
			return view;
		}
		
	}
}
