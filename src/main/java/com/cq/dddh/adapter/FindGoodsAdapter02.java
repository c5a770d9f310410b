/*
 * Binds a list of GoodInfoBean records to list rows for the goods-finding screen and plays each
 * record's voice clip on request. getView inflates a new row for the type that getItemViewType
 * reports and fills a view holder with route, price, distance and poster text. It also wires click
 * handlers for grabbing the order, opening a map at the start or end point, and playing audio.
 * Playback state (mPlayer, isplayer, playingHandler) is shared by every row, and bofang toggles it
 * between starting and stopping. Each row owns a Handler that turns playback messages into play or
 * pause icon changes on that row.
 */
package com.cq.dddh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.bean.LookUserDataBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.ui.FindGoodsActivity;
import com.cq.dddh.ui.GoodsInfoMapActivity;
import com.cq.dddh.util.DownloadUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.Utiles;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FindGoodsAdapter02 extends BaseAdapter {
	private ArrayList<GoodInfoBean> list;
	private Context context;
	private static final int TYPE_A = 0;
	private static final int TYPE_B = 1;
	private static final int TYPE_MAX_CONT = 2;
	private LayoutInflater inflater;
	private UserBean user;
	/**
	 * These hold only the row being built in the current getView call. Both are nulled at its
	 * start, so click listeners capture final locals rather than these fields, which the next call
	 * overwrites.
	 */
	Viewhodler1 viewhodler1;
	Viewhodler2 viewhodler2;
	private AdapterOnCall onCall;
	/**
	 * True from the moment bofang starts a clip until the clip is stopped, completes or fails. The
	 * photo click handler and bofang both branch on it.
	 */
	private boolean isplayer = false;
	private int progress = 0;
	/**
	 * Directory for downloaded voice clips. It ends in a slash, so a flattened file name can be
	 * appended directly.
	 */
	private String cachePath = "";
	/**
	 * Message codes posted to a row's Handler. FAIL and START restore the play icon, and FAIL also
	 * shows a toast. PAUSE shows the pause icon.
	 */
	private final int HANDLER_BOFANG_FAIL = 80001;
	private final int HANDLER_BOFANG_START = 70001;
	private final int HANDLER_BOFANG_PAUSE = 60001;

	private String sdPath;

	private DiskCache diskCache;

	/**
	 * One player shared across all rows. It is created in the photo click handler when nothing is
	 * playing, and set to null after a stop, a completion or a failure.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Handler of the row whose clip is playing. A stop triggered from any row uses it to reset the
	 * icon on the row that started the clip.
	 */
	private Handler playingHandler;

	private OkHttpClientManager okHttpClientManager;
	private LookUserDataBean luDBean;

	public FindGoodsAdapter02(Context context, ArrayList<GoodInfoBean> list,
			UserBean user) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.user = user;

		sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		// 语音缓存路径
		cachePath = sdPath + "/com.cq.dddh/download/goodsinfo_voice/";
		// Creates the cache directory up front so downloads have somewhere to write. An existing
		// directory is left as it is.
		File f = new File(cachePath);
		if (!f.exists()) {
			f.mkdirs();
		}

	}

	public AdapterOnCall getOnCall() {
		return onCall;
	}

	public void setOnCall(AdapterOnCall onCall) {
		this.onCall = onCall;
	}

	@Override
	public int getCount() {
		// A missing list counts as empty, so the list view shows nothing instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is missing or the position is past the
		// end.
		return list == null || position >= list.size() ? null : list
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_A;
		if (list.get(position).getAudioUrl().equals("")) {
			type = TYPE_B;
		} else {
			type = TYPE_B;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring two layouts makes the list view keep a separate recycle pool for each type.
		return TYPE_MAX_CONT;
	}

	@Override
	public View getView(final int position, View converview, ViewGroup parent) {
		// Both holders are reset, so below only the one matching this row's type is non-null.
		viewhodler1 = null;
		viewhodler2 = null;
		// Inflates a new row on every call in place of the passed-in view, then stores the filled
		// holder as the view's tag.
		switch (getItemViewType(position)) {
		case TYPE_A:
			viewhodler1 = new Viewhodler1();
			converview = inflater.inflate(R.layout.wdddlistview_item, null);
			viewhodler1.listview_dd_name = (TextView) converview
					.findViewById(R.id.listview_dd_name);
			viewhodler1.listview_dd_daytime = (TextView) converview
					.findViewById(R.id.listview_dd_day);
			viewhodler1.listview_dd_originsite = (TextView) converview
					.findViewById(R.id.listview_dd_originsite);
			viewhodler1.listview_dd_endsite = (TextView) converview
					.findViewById(R.id.listview_dd_endsite);
			viewhodler1.listview_dd_originaddress = (TextView) converview
					.findViewById(R.id.listview_dd_originaddress);
			viewhodler1.listview_dd_endaddress = (TextView) converview
					.findViewById(R.id.listview_dd_endaddress);
			viewhodler1.listview_dd_journey = (TextView) converview
					.findViewById(R.id.listview_dd_journey);
			viewhodler1.listview_dd_money = (TextView) converview
					.findViewById(R.id.listview_dd_money);
			viewhodler1.listview_dd_number = (TextView) converview
					.findViewById(R.id.listview_dd_number);
			viewhodler1.listview_dd_call = (TextView) converview
					.findViewById(R.id.listview_dd_call);
			viewhodler1.listview_dd_sir = (TextView) converview
					.findViewById(R.id.listview_dd_sir);

			// 货物距离用户多远
			viewhodler1.listview_dd_cargodistance = (TextView) converview
					.findViewById(R.id.listview_dd_cargodistance);
			viewhodler1.listview_dd_cargodistance1 = (TextView) converview
					.findViewById(R.id.listview_dd_cargodistance1);
			viewhodler1.listview_dd_cargodistance2 = (TextView) converview
					.findViewById(R.id.listview_dd_cargodistance2);
			converview.setTag(viewhodler1);
			break;
		case TYPE_B:
			viewhodler2 = new Viewhodler2();
			converview = inflater.inflate(R.layout.voice_findgoodsitem, null);
			viewhodler2.voicegoods_photo = (ImageView) converview
					.findViewById(R.id.findvoicegoods_photo);
			viewhodler2.voice_start = (ImageView) converview
					.findViewById(R.id.findvoicegoods_start);
			viewhodler2.voicegoods_call = (TextView) converview
					.findViewById(R.id.findvoicegoods_call);
			viewhodler2.user_xinyudu = (ImageView) converview
					.findViewById(R.id.user_xinyudu);
			viewhodler2.user_name = (TextView) converview
					.findViewById(R.id.findvoicegoods_name);
			viewhodler2.voicegoods_time = (TextView) converview
					.findViewById(R.id.findvoicegoods_time);
			viewhodler2.fromgoods_miles = (TextView) converview
					.findViewById(R.id.fromgoods_miles);
			viewhodler2.begin_address = (TextView) converview
					.findViewById(R.id.begin_address);
			viewhodler2.end_address = (TextView) converview
					.findViewById(R.id.end_address);
			viewhodler2.findgoods_miles = (TextView) converview
					.findViewById(R.id.findgoods_miles);
			viewhodler2.goods_price = (TextView) converview
					.findViewById(R.id.findgoods_price);
			viewhodler2.voicegoods_play = (RelativeLayout) converview
					.findViewById(R.id.voicegoods_play);
			converview.setTag(viewhodler2);
			break;
		}

		switch (getItemViewType(position)) {
		case TYPE_A:
			// Blanks every field first, so any value the code below does not set shows as empty.
			viewhodler1.clear();

			// 抢单：只有审核通过的用户才能抢单
			viewhodler1.listview_dd_call
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Only users whose usingFlag and sfzFlag are both 1 may grab the
							// order. The context must be a FindGoodsActivity, or the cast throws.
							if (user.getUsingFlag() == 1
									&& user.getSfzFlag() == 1)
								((FindGoodsActivity) context)
										.showIsNeedGrabGoodsDialog(position,
												list, context);
							else {
								Toast.makeText(context,
										"您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
							}

						}
					});
			// 返回距离处理：超出范围则显示距离不详
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			// Mileage is a numeric string in metres. For example, "12340" becomes 12.34 and shows
			// as 12.3 公里. Negatives and anything over 3000 km show as unknown. A null or
			// non-numeric value makes the parse throw.
			float km = Float.valueOf(list.get(position).getMileage()) / 1000;
			if (km < 0 || km > 3000) {
				viewhodler1.listview_dd_journey.setText("距离不详");
			} else {
				String skm = decimalFormat.format(km);
				viewhodler1.listview_dd_journey.setText(skm + "公里");
			}

			// Builds the goods name, then two spaces, then the amount and unit with no space
			// between them. For example, name X, amount 5 and unit t give "X  5t".
			String name = list.get(position).getGoodsName() + "  "
					+ list.get(position).getAmount()
					+ list.get(position).getUnit();
			viewhodler1.listview_dd_name.setText(name);
			viewhodler1.listview_dd_originsite.setText(list.get(position)
					.getBegin_county());
			viewhodler1.listview_dd_endsite.setText(list.get(position)
					.getEnd_county());
			viewhodler1.listview_dd_originaddress.setText(list.get(position)
					.getBegin_town());
			viewhodler1.listview_dd_endaddress.setText(list.get(position)
					.getEnd_town());
			viewhodler1.listview_dd_number.setText(list.get(position)
					.getInfoId() + "");
			viewhodler1.listview_dd_daytime.setText(list.get(position)
					.getReleaseTime());

			// A zero or negative price shows the negotiate-by-phone label instead of an amount.
			if (list.get(position).getPrice() <= 0) {
				viewhodler1.listview_dd_money.setText("电议");
			} else {
				viewhodler1.listview_dd_money.setText(list.get(position)
						.getPrice() + "元");
			}

			// 小于1000则显示x米，否则显示x公里；20000000代表没有获得位置信息
			String ds = "";
			// Starts at the no-location value, so a null or unparseable distance falls through to
			// the last branch.
			int juli = 20000000;
			String distance = list.get(position).getDistance();
			try {
				juli = Integer.valueOf(distance);
			} catch (Exception ex) {
			}
			// Zero and negative values land in the metre branch too. For example, 850 gives 850m,
			// and 2500 gives 2.5km.
			if (juli < 1000) {
				ds += "货物距您约" + juli + "m";
			} else if (juli < 20000000) {
				float d = (float) (juli / 1000.0);
				DecimalFormat df = new DecimalFormat("#.#");
				ds += "货物距您约" + df.format(d) + "km";
			} else { // 未获取到位置信息
				ds += "未获取到货物详细地址";
			}
			// Only the middle view carries text; the label and suffix views stay blank.
			viewhodler1.listview_dd_cargodistance1.setText(ds);
			viewhodler1.listview_dd_cargodistance.setText("");
			viewhodler1.listview_dd_cargodistance2.setText("");

			break;
		case TYPE_B:

			okHttpClientManager = OkHttpClientManager.getInstance();
			luDBean = new LookUserDataBean();
			// 开始赋值
			viewhodler2.clear();
			// 设置头像
			String photourl = list.get(position).getImgUrl();
			// The image URL is stored relative to the server and is prefixed with
			// SystemConstant.HTTP_HEAD.
			Utiles.imageLoaderDisplayImage(
					context,
					0,
					SystemConstant.HTTP_HEAD + photourl,
					viewhodler2.voicegoods_photo, null);
			// 用户昵称
			viewhodler2.user_name.setText(list.get(position).getUserName());
			// 显示发表时间
			viewhodler2.voicegoods_time.setText(list.get(position)
					.getReleaseTime());

			// 出发地址
			if (list.get(position).getBegin_address() != null
					&& !"0".equals(list.get(position).getBegin_address())) {
				// A null start address, or one equal to "0", leaves the field blank from clear().
				viewhodler2.begin_address.setText(list.get(position)
						.getBegin_address());
			}
			// 终点地址
			if (list.get(position).getEnd_address() != null
					&& !"0".equals(list.get(position).getEnd_address())) {
				viewhodler2.end_address.setText(list.get(position)
						.getEnd_address());
			}

			// 显示货物价格
			if (list.get(position).getPrice() <= 0) {
				// A zero or negative price shows the bidding label in red. Viewhodler2.clear()
				// restores the gray color.
				viewhodler2.goods_price.setText("竞价");
				viewhodler2.goods_price.setTextColor(Color.RED);
			} else {
				viewhodler2.goods_price.setText(list.get(position).getPrice()
						+ "元");
			}

			// 返回距离处理
			DecimalFormat decimalFormat2 = new DecimalFormat("0.0");
			// Same kilometre conversion and 0–3000 range as the plain row, with a km suffix. For
			// example, 12340 shows as 12.3km.
			float km2 = Float.valueOf(list.get(position).getMileage()) / 1000;
			if (km2 < 0 || km2 > 3000) {
				viewhodler2.findgoods_miles.setText("距离不详");
			} else {
				String skm = decimalFormat2.format(km2) + "km";
				viewhodler2.findgoods_miles.setText(skm);
			}

			// 显示用户信誉度
			viewhodler2.user_xinyudu
					.setBackgroundResource(R.drawable.xinyudu_sixingban);

			// 显示货物距离用户多远（自己坐标到发货人地址坐标）
			String ds2 = "";
			// Begins at the no-location value, so parse failures fall through to the fallback
			// text.
			int juli2 = 20000000;
			String juliString1 = list.get(position).getDistance();
			try {
				juli2 = Integer.valueOf(juliString1);
			} catch (Exception ex) {
			}
			// Here zero and negative distances also count as unknown. For example, 850 gives
			// 约850m, 2500 gives 约2.5km, and 3000 gives 约3km because "#.#" drops a trailing zero.
			// When the distance is unknown, a non-empty end address selects the
			// current-location-unknown text; otherwise the goods-address-unknown text is used.
			if (juli2 > 0 && juli2 < 1000) {
				ds2 = "约" + juli2 + "m";
			} else if (juli2 > 0 && juli2 < 20000000) {
				float df2 = (float) (juli2 / 1000.0);
				DecimalFormat dft = new DecimalFormat("#.#");
				ds2 = "约" + dft.format(df2) + "km";
			} else { // 未获取到位置信息
				if (list.get(position).getEnd_address() != null
						&& !"".equals(list.get(position).getEnd_address())) {
					ds2 = "未获取到您的当前地址";
				} else
					ds2 = "未获取到货物详细地址";
			}
			viewhodler2.fromgoods_miles.setText(ds2);

			// 语音播放图标
			viewhodler2.voice_start
					.setBackgroundResource(R.drawable.findgoods_start);
			// Captured by this row's Handler, so icon changes reach this row's button even after
			// the holder field is reused.
			final ImageView imageView = viewhodler2.voice_start;// 播放按钮

			// 音频下载地址
			final String path = list.get(position).getAudioUrl();
			// An empty audio URL hides the play area but keeps its space, and detaches the photo
			// click.
			if (path.equals("")) {
				viewhodler2.voicegoods_play.setVisibility(View.INVISIBLE);
				viewhodler2.voicegoods_photo.setOnClickListener(null);
			} else {
				viewhodler2.voicegoods_play.setVisibility(View.VISIBLE);
				// 本地缓存文件名
				final String localPath = path.replace("/", "_");
				// Created during getView, so it is bound to that thread's looper, and its icon
				// updates run there.
				final Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case HANDLER_BOFANG_START:
							imageView
									.setBackgroundResource(R.drawable.findgoods_start);
							break;
						case HANDLER_BOFANG_PAUSE:
							imageView
									.setBackgroundResource(R.drawable.findgoods_pause);
							break;
						case HANDLER_BOFANG_FAIL:
							imageView
									.setBackgroundResource(R.drawable.findgoods_start);
							Toast.makeText(context, "播放失败", Toast.LENGTH_LONG)
									.show();
							break;
						}
					}
				};
				// 点击头像播放语音
				viewhodler2.voicegoods_photo
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 正在播放时保留当前播放器，由bofang负责停止
								if (!isplayer) {
									// When idle, any leftover player is released and a new one
									// created. bofang relies on mPlayer being non-null when it
									// starts a clip.
									if (mPlayer != null) {
										mPlayer.release();
									}
									mPlayer = new MediaPlayer();
									mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								}

								// 本地有缓存则直接播放，否则先下载
								File voiceFile = new File(cachePath
										+ localPath);
								if (!voiceFile.exists()) {
									// A successful download plays the cached copy. A failed
									// download falls back to streaming the remote URL directly.
									DownloadUtil
											.downloadFile(
													SystemConstant.HTTP_HEAD
															+ path,
													cachePath + localPath,
													new DownloadUtil.DownloadFileListener() {
														@Override
														public void onDownloadSuccess() {
															bofang(
																	cachePath
																			+ localPath,
																	mHandler);
														}

														@Override
														public void onDownloadFailed() {
															bofang(
																	SystemConstant.HTTP_HEAD
																			+ path,
																	mHandler);
														}
													});
								} else {
									bofang(cachePath + localPath, mHandler);
								}

							}
						});
			}

			viewhodler2.voicegoods_call
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Applies the same approval check and grab dialog as the plain row's
							// button.
							if (user.getUsingFlag() == 1
									&& user.getSfzFlag() == 1)
								((FindGoodsActivity) context)
										.showIsNeedGrabGoodsDialog(position,
												list, context);
							else {
								Toast.makeText(context,
										"您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
							}

						}
					});

			// 有经纬度时地址文字加下划线，点击查看地图
			if (list.get(position).getBeginlng() > 0
					&& list.get(position).getBeginlat() > 0) {
				// setFlags replaces all paint flags with the underline flag alone, so
				// anti-aliasing is switched back on right after.
				viewhodler2.begin_address.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				viewhodler2.begin_address.getPaint().setAntiAlias(true);
				viewhodler2.begin_address
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the coordinates and address from list at click time, so
								// the map follows whatever the list holds at this position then.
								Intent i = new Intent(context,
										GoodsInfoMapActivity.class);
								i.putExtra("lat",
										list.get(position).getBeginlat());
								i.putExtra("lng",
										list.get(position).getBeginlng());
								i.putExtra("goodsAddress",
										list.get(position).getBegin_address());
								context.startActivity(i);
							}
						});
			} else {
				// Rows without both coordinates above zero lose the underline and the click, so
				// the address is plain text.
				viewhodler2.begin_address.getPaint().setUnderlineText(false);
				viewhodler2.begin_address.setOnClickListener(null);
			}
			// Same rule as the start address, using the end coordinates.
			if (list.get(position).getEndlng() > 0
					&& list.get(position).getEndlat() > 0) {
				viewhodler2.end_address.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				viewhodler2.end_address.getPaint().setAntiAlias(true);
				viewhodler2.end_address
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										GoodsInfoMapActivity.class);
								i.putExtra("lat",
										list.get(position).getEndlat());
								i.putExtra("lng", list.get(position).getEndlng());
								i.putExtra("goodsAddress",
										list.get(position).getEnd_address());
								context.startActivity(i);
							}
						});
			} else {
				viewhodler2.end_address.getPaint().setUnderlineText(false);
				viewhodler2.end_address.setOnClickListener(null);
			}

			break;
		}
		return converview;
	}

	/**
	 * Toggles playback. If a clip is playing, it stops and frees the shared player, resets the
	 * icon through playingHandler, and starts nothing, so a click on another row only stops the
	 * current clip. Otherwise it records mHandler as the playing row, shows the pause icon and
	 * plays fileurl, which may be a cached file path or a remote URL. Starting needs a non-null
	 * mPlayer, which the photo click handler creates when idle.
	 */
	private void bofang(String fileurl, final Handler mHandler) {
		if (isplayer) {
			isplayer = false;
			// Resets the icon on the row that started the clip, which need not be the row just
			// clicked.
			playingHandler.sendEmptyMessage(HANDLER_BOFANG_START);
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
				Toast.makeText(context, "停止播放", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				playingHandler = mHandler;
				isplayer = true;

				// Sent before setDataSource and prepare, so if either throws, the later FAIL
				// message is handled after this one and the icon ends on play.
				mHandler.sendEmptyMessage(HANDLER_BOFANG_PAUSE); // 重要！

				// prepare() blocks the calling thread until the source is ready, which for a
				// remote URL includes network buffering.
				mPlayer.setDataSource(fileurl);
				// 调用prepare()方法
				mPlayer.prepare();
				// 调用start()开始播放
				mPlayer.start();
				// On completion, clears the playing flag, restores this row's icon and frees the
				// player, so the next click builds a new one.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						isplayer = false;
						mHandler.sendEmptyMessage(HANDLER_BOFANG_START);
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.reset();
							mPlayer.release();
							mPlayer = null;
						}
					}
				});
			} catch (Exception e) {
				// Any failure during setup clears the playing state and frees the player. The row
				// then shows the failure toast and the play icon.
				e.printStackTrace();
				isplayer = false;
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
				mHandler.sendEmptyMessage(HANDLER_BOFANG_FAIL);
			}
		}

	}

	/**
	 * Views of the plain goods row. clear() blanks every text before binding.
	 */
	static class Viewhodler1 {
		/** 设置文本信息 **/
		private TextView listview_dd_name;
		private TextView listview_dd_daytime;
		private TextView listview_dd_originsite;
		private TextView listview_dd_endsite;
		private TextView listview_dd_originaddress;
		private TextView listview_dd_endaddress;
		private TextView listview_dd_journey;
		private TextView listview_dd_money;
		private TextView listview_dd_number;
		private TextView listview_dd_call;
		private TextView listview_dd_sir;
		private TextView listview_dd_cargodistance; // 货物距离用户多远-标签
		private TextView listview_dd_cargodistance1; // 货物距离用户多远-内容
		private TextView listview_dd_cargodistance2; // 货物距离用户多远-后缀

		void clear() {
			listview_dd_name.setText("");
			listview_dd_daytime.setText("");
			listview_dd_originsite.setText("");
			listview_dd_endsite.setText("");
			listview_dd_originaddress.setText("");
			listview_dd_endaddress.setText("");
			listview_dd_journey.setText("");
			listview_dd_money.setText("");
			listview_dd_number.setText("");
			listview_dd_call.setText("");
			listview_dd_sir.setText("");
			listview_dd_cargodistance.setText("");
			listview_dd_cargodistance1.setText("");
			listview_dd_cargodistance2.setText("");
		}
	}

	/**
	 * Views of the voice row. clear() removes background images, collapses the play area, and
	 * restores the default gray price color that the bidding label turns red.
	 */
	static class Viewhodler2 {
		private ImageView voicegoods_photo;
		private ImageView voice_start;
		private TextView voicegoods_call;
		private ImageView user_xinyudu;
		private TextView user_name;
		private TextView voicegoods_time;
		private TextView fromgoods_miles;
		private RelativeLayout voicegoods_play;
		private TextView begin_address;
		private TextView end_address;
		private TextView findgoods_miles;
		private TextView goods_price;

		void clear() {
			voicegoods_photo.setBackgroundResource(0);
			voice_start.setBackgroundResource(0);
			user_xinyudu.setBackgroundResource(0);

			user_name.setText("");
			voicegoods_time.setText("");
			fromgoods_miles.setText("");
			begin_address.setText("");
			end_address.setText("");
			findgoods_miles.setText("");
			goods_price.setText("");

			// getView then sets the play area to VISIBLE or INVISIBLE depending on whether the row
			// has an audio URL.
			voicegoods_play.setVisibility(View.GONE);
			goods_price.setTextColor(Color.parseColor("#686867"));
		}
	}

}
