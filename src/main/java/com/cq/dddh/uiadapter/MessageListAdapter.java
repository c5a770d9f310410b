/*
 * Renders a list of MessageBean entries as rows whose layout depends on the message type. Type 14
 * shows a goods card, types 4 to 6 a signing message, type 0 an HTML message, and any other type
 * an empty placeholder View. getView builds a new row for each position and wraps it in the
 * matching holder. It fills the texts, tags the delete, item and checkbox views with the position,
 * and attaches shared listener fields that forward to the MessageItemButtonClick callback. The
 * showChoose flag switches rows between delete-button mode and multi-select mode with checkboxes.
 * The constructor initialises the ImageLoader singleton, whose disk cache serves the images
 * embedded in HTML messages.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.entity.MessageBean;
import com.cq.dddh.util.ScreenUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private boolean showChoose; // 显示选中框
	private Context context;
	private LayoutInflater inflater;
	private List<MessageBean> list;
	/**
	 * Receives every row interaction through the listener fields at the end of the class.
	 */
	private MessageItemButtonClick messageItemButtonClick;
	private ImageLoader loader;
	private DiskCache diskCache;
	private String cache_path = "";
	private DisplayImageOptions options;// 显示图片的方式

	public List<MessageBean> getList() {
		return list;
	}

	public boolean isShowChoose() {
		return showChoose;
	}

	/**
	 * The flag is read only while getView binds a row, so rows already on screen keep their mode
	 * and listeners until the list redraws them.
	 */
	public void setShowChoose(boolean showChoose) {
		this.showChoose = showChoose;
	}

	/**
	 * Swaps the backing list reference only; the caller must refresh the list to show the new
	 * data.
	 */
	public void setList(List<MessageBean> list) {
		this.list = list;
	}

	/**
	 * The View passed to each method is the widget that was touched, and its tag holds the row
	 * position set in getView. onClick receives isAgree true from the agree button and false from
	 * the delete button.
	 */
	public interface MessageItemButtonClick {
		public void onClick(View view, boolean isAgree);

		public void clickRel(View view); // 点击条目 不显示选中状态时

		public void longClickRel(View view); // 长按项目

		public void clickRelOnShowChoose(View view); // 点击item 显示选中状态时

		public void checkBoxChange(View view, boolean isChecked); // 选中状态改变
																	// 显示选中状态时
																	// 点击
	}

	public MessageListAdapter(Context context, List<MessageBean> list,
			MessageItemButtonClick messageItemButtonClick) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.messageItemButtonClick = messageItemButtonClick;

		// Images are cached on disk and in memory, and the eoj drawable is shown while they load;
		// the HTML image getter passes these options to loadImage.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true).showImageOnLoading(R.drawable.eoj).build();

		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));
		// The disk cache is fetched after init so the image getter can check for already
		// downloaded files before starting a load.
		diskCache = loader.getDiskCache();
	}

	@Override
	public int getCount() {
		// Assumes list is non-null; unlike getItem bounds checks, nothing guards a null list here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * These fields hold the holder created by the latest getView call, and each binding branch
	 * below reads the one its own branch just assigned.
	 */
	Holder holder = null;
	HolderPuhser holderPuhser = null;
	MsgHolder msgHolder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Parses recvTime of goods messages, which must match this pattern for the header time to
		// reflect the message.
		SimpleDateFormat simple = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		// A position past the end of the list returns convertView unchanged.
		if (position < list.size()) {
			MessageBean msgBean = list.get(position);
			if (msgBean.getMsgType() == 14) { // 货物消息
				// A new row is inflated on every call regardless of convertView, so the holder
				// always matches this message type's layout.
				convertView = inflater.inflate(R.layout.item_message2, parent,
						false);
				holderPuhser = new HolderPuhser(convertView);
				convertView.setTag(holderPuhser);
			} else if (msgBean.getMsgType() >= 4 && msgBean.getMsgType() <= 6) { // 签约消息
				convertView = inflater.inflate(R.layout.item_message, parent,
						false);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else if (msgBean.getMsgType() == 0) { // html消息
				convertView = inflater.inflate(R.layout.item_message3, parent,
						false);
				msgHolder = new MsgHolder(convertView);
				convertView.setTag(msgHolder);
			} else {
				// Unknown types get a bare View with no tag, and none of the binding branches
				// below touch it.
				convertView = new View(context);
			}
			// 最后一项底部添加边距
			if (position == list.size() - 1) {
				// Only the last row gets bottom padding of 20 units scaled by the screen scale,
				// e.g. scale 2.0 gives 40 pixels. Since rows are never reused, other rows cannot
				// inherit this padding.
				convertView.setPadding(0, 0, 0,
						(int) (20 * ScreenUtils.getScreenScale(context)));
			}

			if (msgBean.getMsgType() == 14) {
				MessageBean msg = list.get(position);
				final GoodInfoBean good = msg.getGoodinfoBean();

				Calendar calendar = Calendar.getInstance();
				try {
					// If parsing fails, the calendar keeps the current time, so the header shows
					// the moment of binding.
					calendar.setTime(simple.parse(msgBean.getRecvTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				final String time;
				// Minutes below 10 get a leading zero: MONTH 2, DAY_OF_MONTH 5, HOUR_OF_DAY 9 and
				// MINUTE 7 give "3月5日 9:07". Calendar months start at 0, hence the +1.
				if (calendar.get(Calendar.MINUTE) < 10) {
					time = (calendar.get(Calendar.MONTH) + 1) + "月"
							+ calendar.get(Calendar.DAY_OF_MONTH) + "日" + " "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ":0"
							+ calendar.get(Calendar.MINUTE);
				} else {
					time = (calendar.get(Calendar.MONTH) + 1) + "月"
							+ calendar.get(Calendar.DAY_OF_MONTH) + "日" + " "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ calendar.get(Calendar.MINUTE);
				}

				holderPuhser.topTime.setText(time); // 顶部消息时间
				holderPuhser.tv_releaseTime.setText(good.getReleaseTime());
				// A null address or the literal "0" both show the unknown-destination text.
				if (null == good.getEnd_address()
						|| good.getEnd_address().equals("0")) {
					holderPuhser.tv_endAddress.setText("收货地点不明确");
				} else {
					holderPuhser.tv_endAddress.setText(good.getEnd_address());
				}
				holderPuhser.tv_goodsType.setText(good.getGoodsType());
				String ds = "";
				// 20000000 acts as the "no distance" marker and stays in place when distance is
				// null or not an integer, leading to the last branch.
				int juli = 20000000;
				String distance = good.getDistance();
				try {
					juli = Integer.valueOf((distance));
				} catch (Exception e) {

				}
				// Distances are in metres, so "850" shows "约850m" while "12345" becomes 12.345 km,
				// which "#.#" formats as "约12.3km".
				if (juli < 1000) {
					ds = ds + "约" + juli + "m";
				} else if (juli < 20000000) {
					float d = (float) (juli / 1000.0);
					DecimalFormat df = new DecimalFormat("#.#");
					ds = ds + "约" + df.format(d) + "km";
				} else {
					ds = ds + "未获取到货物详细地址";
				}
				holderPuhser.tv_distance.setText(ds);

				// The position tags let the shared listeners tell the callback which row was
				// touched.
				holderPuhser.iv_shan.setTag(position); // 删除按钮tag
				holderPuhser.rel_main.setTag(position); // 条目tag
				holderPuhser.ck_choose.setTag(position);
				// Because the checkbox listener is attached before setChecked, restoring a state
				// that differs from the layout's initial state fires checkBoxChange during
				// binding.
				if (!showChoose) { // 不显示多选框
					holderPuhser.iv_shan.setOnClickListener(deleteClick); // 点击删除按钮事件
					holderPuhser.rel_main.setOnClickListener(onClickRel); // 点击条目事件
					holderPuhser.rel_main.setOnLongClickListener(onLongClickRel); // 长按事件
				} else {
					holderPuhser.ck_choose
							.setOnCheckedChangeListener(onCheckedChange); // 选中状态改变
					holderPuhser.rel_main
							.setOnClickListener(onShowChooseClickRel); // 点击条目触发事件
				}
				// 设置是否选中
				if (msg.getIsChoose()) {
					holderPuhser.ck_choose.setChecked(true);
				} else {
					holderPuhser.ck_choose.setChecked(false);
				}
				// 设置显示状态
				if (showChoose) {
					holderPuhser.ck_choose.setVisibility(View.VISIBLE);
					holderPuhser.iv_shan.setVisibility(View.GONE);
				} else {
					holderPuhser.ck_choose.setVisibility(View.GONE);
					holderPuhser.iv_shan.setVisibility(View.VISIBLE);
				}
			} else if (msgBean.getMsgType() >= 4 && msgBean.getMsgType() <= 6) { // 签约消息
				// Type 4 keeps the agree button as the layout defines it, while types 5 and 6 hide
				// it because the signing is already settled.
				switch (msgBean.getMsgType()) {
				case 4: // 请求签约
					holder.typeIcon.setBackgroundResource(R.drawable.message_type1);
					holder.typeDescribe.setText("签约信息");
					holder.content.setText("请求签约");
					break;
				case 5: // 签约成功
					holder.typeIcon.setBackgroundResource(R.drawable.message_type2);
					holder.typeDescribe.setText("签约结果");
					holder.content.setText("签约成功");
					holder.positiveClick.setVisibility(View.GONE);
					break;
				case 6: // 签约失败
					holder.typeIcon.setBackgroundResource(R.drawable.message_type3);
					holder.typeDescribe.setText("签约结果");
					holder.content.setText("签约失败");
					holder.positiveClick.setVisibility(View.GONE);
					break;
				}
				// 公用部分
				holder.topTime.setText(msgBean.getRecvTime()); // 标题时间
				holder.time.setText(msgBean.getMsgTime()); // 消息时间
				holder.pusherName.setText(msgBean.getSendUserName()); // 用户名字
				// 为按钮设置tag
				holder.positiveClick.setTag(position);
				holder.iv_shan.setTag(position);
				holder.rel_main.setTag(position);
				holder.ck_choose.setTag(position);

				/**
				 * 设置点击事件
				 */
				if (!showChoose) {
					holder.positiveClick.setOnClickListener(agreeClick); // 同意
					holder.iv_shan.setOnClickListener(deleteClick); // 点击删除按钮事件
					holder.rel_main.setOnLongClickListener(onLongClickRel); // 长按事件
				} else {
					holder.ck_choose.setOnCheckedChangeListener(onCheckedChange); // 选中状态改变
																					// 事件
					holder.rel_main.setOnClickListener(onShowChooseClickRel); // 点击
																				// 展示复选框时
																				// 条目选中事件
				}
				// 设置 复选框是否为选中状态
				if (msgBean.getIsChoose()) {
					holder.ck_choose.setChecked(true);
				} else {
					holder.ck_choose.setChecked(false);
				}
				// 设置是否显示复选框
				if (showChoose) {
					holder.ck_choose.setVisibility(View.VISIBLE);
					holder.iv_shan.setVisibility(View.GONE);
				} else {
					holder.ck_choose.setVisibility(View.GONE);
					holder.iv_shan.setVisibility(View.VISIBLE);
				}
			} else if (msgBean.getMsgType() == 0) { // html消息
				MessageBean msg = list.get(position);
				// Eight non-breaking spaces indent the first line of the HTML text.
				String text = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						+ msg.getMsg();

				// Returns the cached file's image when the disk cache already holds it. Otherwise
				// it returns the eoj placeholder and starts an asynchronous load. When that load
				// completes, notifyDataSetChanged rebinds the rows, and the next call finds the
				// file on disk.
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.eoj);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						String fileString = diskCache.get(source)
								.getAbsolutePath();
						if (diskCache.get(source).exists()) {
							// If the cached file cannot be decoded, createFromPath gives null and
							// no bounds are set.
							drawable = Drawable.createFromPath(fileString);
							if (drawable != null) {
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
							}
						} else {
							loader.loadImage(source, options,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											notifyDataSetChanged();
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
						}
						return drawable;
					}
				};
				msgHolder.msg_content.setText(Html.fromHtml(text, imageGetter,
						null));
				// LinkMovementMethod makes links inside the HTML text respond to taps.
				msgHolder.msg_content.setMovementMethod(LinkMovementMethod
						.getInstance());
				msgHolder.topTime.setText(msgBean.getRecvTime()); // 消息首部时间
				msgHolder.message_bottom_time.setText(msgBean.getMsgTime());

				msgHolder.iv_shan.setTag(position); // 删除按钮tag
				msgHolder.rel_main.setTag(position); // 条目tag
				msgHolder.ck_choose.setTag(position);
				// As with signing rows, normal mode attaches no clickRel listener to HTML rows.
				if (!showChoose) { // 不显示多选框
					msgHolder.rel_main.setOnLongClickListener(onLongClickRel); // 长按事件
					msgHolder.iv_shan.setOnClickListener(deleteClick); // 点击删除按钮事件
				} else {
					msgHolder.ck_choose
							.setOnCheckedChangeListener(onCheckedChange); // 选中状态改变
					msgHolder.rel_main
							.setOnClickListener(onShowChooseClickRel); // 点击条目触发事件
				}
				// 设置是否选中
				if (msgBean.getIsChoose()) {
					msgHolder.ck_choose.setChecked(true);
				} else {
					msgHolder.ck_choose.setChecked(false);
				}
				// 设置显示状态
				if (showChoose) {
					msgHolder.ck_choose.setVisibility(View.VISIBLE);
					msgHolder.iv_shan.setVisibility(View.GONE);
				} else {
					msgHolder.ck_choose.setVisibility(View.GONE);
					msgHolder.iv_shan.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the views of the HTML message layout, item_message3.
	 */
	static class MsgHolder {
		TextView msg_content;
		TextView topTime;
		TextView message_bottom_time;
		ImageView iv_shan;
		RelativeLayout rel_main;
		CheckBox ck_choose;

		public MsgHolder(View v) {
			msg_content = (TextView) v.findViewById(R.id.msg_content);
			topTime = (TextView) v.findViewById(R.id.message_top_time);
			message_bottom_time = (TextView) v
					.findViewById(R.id.message_bottom_time);
			iv_shan = (ImageView) v.findViewById(R.id.iv_shan);
			rel_main = (RelativeLayout) v.findViewById(R.id.rel_main);
			ck_choose = (CheckBox) v.findViewById(R.id.ck_choose);
		}
	}

	/**
	 * Caches the views of the signing message layout, item_message, including the agree button
	 * tv_qian.
	 */
	static class Holder {
		TextView topTime;
		ImageView typeIcon;
		TextView pusherName;
		TextView typeDescribe;
		TextView time;
		TextView content;
		TextView positiveClick;
		ImageView iv_shan;
		RelativeLayout rel_main;
		CheckBox ck_choose;

		public Holder(View v) {
			topTime = (TextView) v.findViewById(R.id.message_top_time);
			typeIcon = (ImageView) v.findViewById(R.id.message_type_icon);
			pusherName = (TextView) v.findViewById(R.id.message_pusher_name);
			typeDescribe = (TextView) v.findViewById(R.id.message_type_describe);
			time = (TextView) v.findViewById(R.id.message_time);
			content = (TextView) v.findViewById(R.id.message_content);
			positiveClick = (TextView) v.findViewById(R.id.tv_qian);
			iv_shan = (ImageView) v.findViewById(R.id.iv_shan);
			rel_main = (RelativeLayout) v.findViewById(R.id.rel_main);
			ck_choose = (CheckBox) v.findViewById(R.id.ck_choose);
		}
	}

	/**
	 * Caches the views of the goods message layout, item_message2.
	 */
	static class HolderPuhser {
		TextView topTime; // 顶部时间
		TextView tv_goodsType, tv_releaseTime, tv_endAddress, tv_distance;
		ImageView iv_shan;
		RelativeLayout rel_main;
		CheckBox ck_choose;

		public HolderPuhser(View v) {
			topTime = (TextView) v.findViewById(R.id.message_top_time); // 时间
			tv_goodsType = (TextView) v.findViewById(R.id.tv_goodsType); // 货物类别
			tv_releaseTime = (TextView) v.findViewById(R.id.tv_releaseTime); // 发布时间
			tv_endAddress = (TextView) v.findViewById(R.id.tv_endAddress); // 收货地点
			tv_distance = (TextView) v.findViewById(R.id.tv_distance); // 货物距离
			iv_shan = (ImageView) v.findViewById(R.id.iv_shan);
			rel_main = (RelativeLayout) v.findViewById(R.id.rel_main);
			ck_choose = (CheckBox) v.findViewById(R.id.ck_choose);
		}
	}

	/**
	 * These listener instances are shared by all rows, and the tag on the clicked view identifies
	 * the row.
	 */
	private View.OnClickListener agreeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageItemButtonClick.onClick(v, true);
		}
	};
	private View.OnClickListener deleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageItemButtonClick.onClick(v, false);
		}
	};

	private View.OnClickListener onClickRel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageItemButtonClick.clickRel(v);
		}
	};

	private View.OnClickListener onShowChooseClickRel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageItemButtonClick.clickRelOnShowChoose(v);
		}
	};

	/**
	 * Returning true consumes the long press, so no click is also delivered for it.
	 */
	private View.OnLongClickListener onLongClickRel = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			messageItemButtonClick.longClickRel(v);
			return true;
		}
	};

	/**
	 * Forwards both user toggles and the programmatic setChecked calls made during binding.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			messageItemButtonClick.checkBoxChange(buttonView, isChecked);
		}
	};

}
