/*
 * Binds a list of order beans to rows of a list view, reusing each row's views through a Holder
 * stored in the view's tag. Rows whose order has an audio URL play that clip when the photo is
 * tapped, from a local file if one exists, otherwise after a download, otherwise streamed from the
 * server. One MediaPlayer, one playing flag and one handler are shared by the whole adapter, so
 * only one clip plays at a time and a tap on any row while playing stops it. Addresses with
 * positive coordinates open a map screen, and the order's flag decides between a comment button
 * and a view button with long-press support; these actions go to the OrderItemButtonClick
 * callback.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.entity.OrderInfoBean;
import com.cq.dddh.ui.GoodsInfoMapActivity;
import com.cq.dddh.util.DownloadUtil;
import com.cq.dddh.util.Utiles;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class TransOrderInfoListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<OrderInfoBean> list;
	private OrderItemButtonClick itemButtonClick;

	class Holder {
		/**
		 * Rows are recycled, so the old order's text, photo and the red colour set for bidding
		 * orders must be wiped before rebinding. Underlines and click listeners are not reset
		 * here; getView resets them in its else branches.
		 */
		void clear() {
			tv_goodstypeid.setText("");
			findvoicegoods_photo.setImageResource(R.drawable.huowuyangben);
			tv_releasetime.setText("");
			tv_suretime.setText("");
			begin_address.setText("");
			end_address.setText("");
			tv_distance.setText("");
			tv_price.setText("");
			tv_sendname.setText("");
			tv_goodstypeid.setTextColor(Color.parseColor("#333333"));
		}
		ImageView findvoicegoods_photo;
		RelativeLayout voicegoods_play;
		ImageView findvoicegoods_start;
		TextView tv_goodstypeid;
		TextView tv_releasetime;
		LinearLayout ll_needgone;
		TextView tv_suretime;
		TextView begin_address;
		TextView end_address;
		TextView tv_distance;
		TextView tv_price;
		TextView tv_sendname;
		TextView tv_tv_sendname;
		TextView findvoicegoods_call;

	}

	public interface OrderItemButtonClick {
		void onCommentClick(OrderInfoBean order);

		/**
		 * rawY is the screen Y of the last finger-down on the row, recorded by the row's touch
		 * listener.
		 */
		void onLongClick(View v, int position, float rawY);

		void onXuanXiangClick(OrderInfoBean order);
	}

	public TransOrderInfoListAdapter(Context context, List<OrderInfoBean> list, OrderItemButtonClick itemButtonClick) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.itemButtonClick = itemButtonClick;
	}

	public List<OrderInfoBean> getList() {
		return list;
	}

    public void setList(List<OrderInfoBean> list) {
        this.list = list;
    }

    @Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position past the end gives null instead of an exception.
		return list == null ? null : position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A single player shared by all rows; it is created in the photo click listener and released
	 * by bofang when playback stops, completes or fails.
	 */
	private MediaPlayer mPlayer;
	/**
	 * The handler of the row that is playing, kept so that a stop from any row can reset that
	 * row's icon.
	 */
	private Handler playingHandler;
	/**
	 * Message codes for the row handlers: START shows the play icon again, PAUSE shows the pause
	 * icon, FAIL shows the play icon and a toast.
	 */
	private final int HANDLER_BOFANG_FAIL = 80001;
	private final int HANDLER_BOFANG_START = 70001;
	private final int HANDLER_BOFANG_PAUSE = 60001;
	/**
	 * Written on ACTION_DOWN by the touch listener and read later by the long-click listener.
	 */
	private float rawY;
	private String cachePath = "";
	/**
	 * True from the start of playback until it is stopped, completes or fails; bofang uses it to
	 * choose between starting and stopping.
	 */
	private boolean isplayer = false;
	private String sdPath;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Views are inflated and looked up only for a new row; recycled rows take the holder from
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_orderinfo_oftrans, parent, false);
			holder.findvoicegoods_photo = (ImageView) convertView.findViewById(R.id.findvoicegoods_photo);
			holder.voicegoods_play = (RelativeLayout) convertView.findViewById(R.id.voicegoods_play);
			holder.findvoicegoods_start = (ImageView) convertView.findViewById(R.id.findvoicegoods_start);
			holder.tv_goodstypeid = (TextView) convertView.findViewById(R.id.tv_goodstypeid);
			holder.tv_releasetime = (TextView) convertView.findViewById(R.id.tv_releasetime);
			holder.ll_needgone = (LinearLayout) convertView.findViewById(R.id.ll_needgone);
			holder.tv_suretime = (TextView) convertView.findViewById(R.id.tv_suretime);
			holder.begin_address = (TextView) convertView.findViewById(R.id.begin_address);
			holder.end_address = (TextView) convertView.findViewById(R.id.end_address);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_sendname = (TextView) convertView.findViewById(R.id.tv_sendname);
			holder.tv_tv_sendname = (TextView) convertView.findViewById(R.id.tv_tv_sendname);
			holder.findvoicegoods_call = (TextView) convertView.findViewById(R.id.findvoicegoods_call);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Guards against a position beyond the current list, in which case the row is returned
		// unbound.
		if (position < list.size()) {
			holder.clear();
			final OrderInfoBean order = list.get(position);
			String photourl = order.getImgUrl();
			Utiles.imageLoaderDisplayImage(context, 0, SystemConstant.HTTP_HEAD + photourl, holder.findvoicegoods_photo, null);
			// The icon is reset to the play state because a recycled row may still show the pause
			// icon.
			holder.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_start);
			final String path = order.getAudioUrl();
			// Without audio the play badge is hidden and the photo listener is removed, so a
			// recycled row cannot replay an earlier order's clip.
			if (path == null || "".equals(path)) {
				holder.voicegoods_play.setVisibility(View.INVISIBLE);
				holder.findvoicegoods_photo.setOnClickListener(null);
			} else {
				holder.voicegoods_play.setVisibility(View.VISIBLE);
				// The server path is turned into a flat file name by replacing slashes, e.g.
				// "a/b.amr" becomes "a_b.amr".
				final String localPath = path.replace("/", "_");
				final Holder playHolder = holder;
				// A handler is created on each bind and updates the play icon of the holder in use
				// at the time of binding.
				final Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case HANDLER_BOFANG_FAIL:
							playHolder.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_start);
							Toast.makeText(context, "播放失败", Toast.LENGTH_LONG).show();
							break;
						case HANDLER_BOFANG_START:
							playHolder.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_start);
							break;
						case HANDLER_BOFANG_PAUSE:
							playHolder.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_pause);
							break;
						default:
							break;
						}
					};
				};
				// The cached file is played if present; otherwise the clip is downloaded to the
				// cache and played, and if the download fails it is streamed from the server URL.
				holder.findvoicegoods_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// keep the playing instance so that bofang can stop it
						if (!isplayer) {
							if (mPlayer != null) {
								mPlayer.release();
							}
							mPlayer = new MediaPlayer();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						}
						File voiceFile = new File(cachePath + localPath);
						if (voiceFile.exists()) {
							bofang(cachePath + localPath, mHandler);
						} else {
							DownloadUtil.downloadFile(SystemConstant.HTTP_HEAD + path, cachePath + localPath, new DownloadUtil.DownloadFileListener() {
								
								@Override
								public void onDownloadSuccess() {
									bofang(cachePath + localPath, mHandler);
								}
								
								@Override
								public void onDownloadFailed() {
									bofang(SystemConstant.HTTP_HEAD + path, mHandler);
								}
							});
						}
					}
				});

			}

			// A price of zero or less marks an order that needs bidding; its label turns red,
			// which clear() undoes on the next bind.
			if (order.getPrice() > 0) {
				holder.tv_goodstypeid.setText(order.getGoodsType());
			} else {
				holder.tv_goodstypeid.setText("需要竞价");
				holder.tv_goodstypeid.setTextColor(Color.RED);
			}
			// A location is only clickable when both longitude and latitude are positive;
			// otherwise the underline and listener are removed, and the text stays empty from
			// clear().
			if (order.getBeginlng() > 0 && order.getBeginlat() > 0) {
				// setFlags replaces all paint flags with the underline flag, so anti-aliasing has
				// to be switched on again afterwards.
				holder.begin_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.begin_address.getPaint().setAntiAlias(true);
				holder.begin_address.setText(order.getBegin_address());
				holder.begin_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GoodsInfoMapActivity.class);
						i.putExtra("lat", order.getBeginlat());
						i.putExtra("lng", order.getBeginlng());
						i.putExtra("goodsAddress", order.getBegin_address());
						context.startActivity(i);
					}
				});
			} else {
				holder.begin_address.getPaint().setUnderlineText(false);
				holder.begin_address.setOnClickListener(null);
			}
			if (order.getEndlng() > 0 && order.getEndlat() > 0) {
				holder.end_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.end_address.getPaint().setAntiAlias(true);
				holder.end_address.setText(order.getEnd_address());
				holder.end_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GoodsInfoMapActivity.class);
						i.putExtra("lat", order.getEndlat());
						i.putExtra("lng", order.getEndlng());
						i.putExtra("goodsAddress", order.getEnd_address());
						context.startActivity(i);
					}
				});
			} else {
				holder.end_address.getPaint().setUnderlineText(false);
				holder.end_address.setOnClickListener(null);
			}
			holder.tv_sendname.setText(order.getPublisherName());
			// Non-positive prices show a bidding label instead of an amount.
			if (order.getPrice() <= 0) {
				holder.tv_price.setText("竞价");
			} else {
				holder.tv_price.setText(list.get(position).getPrice() + "元");
			}

			// Mileage is a string in metres shown in km with one decimal, e.g. "12345" gives
			// 12.345 and "12.3km". Values below 0 or above 3000 km show the unknown text, and a
			// non-numeric string makes Float.valueOf throw.
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			if (order.getMileage() == null || "".equals(order.getMileage())) {
				holder.tv_distance.setText("距离不详");
			} else {
				float km = Float.valueOf(order.getMileage()) / 1000;
				if (km < 0 || km > 3000) {
					holder.tv_distance.setText("距离不详");
				} else {
					String skm = decimalFormat.format(km) + "km";
					holder.tv_distance.setText(skm);
				}
			}
			holder.tv_releasetime.setText(order.getReleaseTime());
			holder.tv_suretime.setText(order.getSureTime());
			// Orders whose flag is not 1 get a comment button, and the long-click and touch
			// listeners a recycled row may carry are removed.
			if (order.getFlag() != 1) {
				convertView.setOnLongClickListener(null);
				convertView.setOnTouchListener(null);
				holder.findvoicegoods_call.setVisibility(View.VISIBLE);
				holder.findvoicegoods_call.setText("评价");
				holder.findvoicegoods_call.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						itemButtonClick.onCommentClick(order);
					}
				});
			} else{
				holder.findvoicegoods_call.setText("查看");
				holder.findvoicegoods_call.setVisibility(View.VISIBLE);
				holder.findvoicegoods_call.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						itemButtonClick.onXuanXiangClick(order);
					}
				});
				
				// Returning false does not consume the long press.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						itemButtonClick.onLongClick(v, position, rawY);
						return false;
					}
				});
				
				convertView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only the down position is recorded; returning false lets the event carry
						// on, so long-press detection still works.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {  
		                    rawY = event.getRawY();  
		                }  
						return false;
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * 播放音频
	 */
	private void bofang(String fileurl, final Handler hlder) {
		// A call while playing stops playback: the playing row's icon is reset through
		// playingHandler, and the player is released and set to null so the next tap builds a
		// fresh one.
		if (isplayer) {
			isplayer = false;
			playingHandler.sendEmptyMessage(HANDLER_BOFANG_START);
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		} else {
			try {
				// The handler is remembered before starting so that a later stop from another row
				// resets this row's icon.
				playingHandler = hlder;
				isplayer = true;
				hlder.sendEmptyMessage(HANDLER_BOFANG_PAUSE);
				// prepare() runs synchronously, so for a server URL it waits on the network on the
				// calling thread.
				mPlayer.setDataSource(fileurl);
				mPlayer.prepare();
				mPlayer.start();
				// On natural completion the flag is cleared, the icon reset and the player
				// released, as for a manual stop.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						isplayer = false;
						hlder.sendEmptyMessage(HANDLER_BOFANG_START);
						if (mPlayer != null) {
							mPlayer.stop();
							mPlayer.reset();
							mPlayer.release();
							mPlayer = null;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
				isplayer = false;
				hlder.sendEmptyMessage(HANDLER_BOFANG_FAIL);
			}
		}
	}
}
