/*
 * Binds goods orders into rows showing photo, goods type, times, addresses, distance, price and
 * carrier, and plays an order's voice note when its photo is tapped. Row actions (rate, take down,
 * long press, check box change, view bids) are passed to the OrderItemButtonClick callback
 * supplied by the caller. With showChoose on, the list works as a selection list: photo, bid-link
 * and address taps are not wired, and flag 1 rows show a check box toggled by tapping the row.
 * Playback uses one MediaPlayer and the isplayer flag shared by all rows, so one note plays at a
 * time, and bofang both starts and stops it.
 */
package com.cq.dddh.uiadapter;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * 货源列表使用的adapter
 * 
 */
public class OrderInfoListAdapter extends BaseAdapter
{

    private Context context;
    private List<OrderInfoBean> list;
    private LayoutInflater inflater;
    private OrderItemButtonClick itemButtonClick;
    /**
     * One player shared by every row; it is created in the photo click handler and released by
     * bofang when playback stops, completes or fails.
     */
    private MediaPlayer mPlayer;
    /**
     * Handler of the row whose note is playing, so a tap on any row can reset that row's icon when
     * it stops playback.
     */
    private Handler playingHandler;
    /**
     * Message codes for a row's handler: FAIL restores the start icon and shows a toast, PAUSE
     * shows the pause icon while playing, and START restores the start icon.
     */
    private final int HANDLER_BOFANG_FAIL = 80001;
    private final int HANDLER_BOFANG_START = 70001;
    private final int HANDLER_BOFANG_PAUSE = 60001;
    private String sdPath;
    private String cachePath = "";
    private boolean showChoose;//是否显示选择按钮
    /**
     * True from a successful start in bofang until the stop, completion or failure that ends it;
     * it decides whether the next photo tap starts or stops playback.
     */
    private boolean isplayer = false;

    public OrderInfoListAdapter(Context context, List<OrderInfoBean> list, OrderItemButtonClick itemButtonClick)
    {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.itemButtonClick = itemButtonClick;
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Voice files are cached under this folder on external storage, one file per audio URL.
        cachePath = sdPath + "/com.cq.dddh/download/goodsinfo_voice/";
    }

    public boolean isShowChoose()
    {
        return showChoose;
    }

    public void setShowChoose(boolean showChoose)
    {
        this.showChoose = showChoose;
    }

    @Override
    public int getCount()
    {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a missing list or a position past its end instead of throwing.
        return list == null ? null : position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if (convertView == null)
        {
            holder = new Holder();
            // Inflating with parent and false gives the row layout params from the list without
            // attaching it; the view lookups run once per new row and are reused through the tag.
            convertView = inflater.inflate(R.layout.item_orderinfo_ofpusher, parent, false);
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
            holder.tv_carryname = (TextView) convertView.findViewById(R.id.tv_carryname);
            holder.tv_tv_carryname = (TextView) convertView.findViewById(R.id.tv_tv_carryname);
            holder.findvoicegoods_call = (TextView) convertView.findViewById(R.id.findvoicegoods_call);
            holder.tv_look_price = (TextView) convertView.findViewById(R.id.tv_look_price);
            holder.rel_main = (RelativeLayout) convertView.findViewById(R.id.rel_main);
            holder.ck_choose = (CheckBox) convertView.findViewById(R.id.ck_choose);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        // Positions past the end are returned without binding.
        if (position < list.size())
        {
            // Recycled rows carry the previous order's text and listeners; clear() wipes them
            // before this order is bound.
            holder.clear();
            final OrderInfoBean order = list.get(position);
            String photourl = order.getImgUrl();
            // The image path is appended to the HTTP head constant before it is loaded into the
            // photo.
            Utiles.imageLoaderDisplayImage(context, 0, SystemConstant.HTTP_HEAD + photourl, holder.findvoicegoods_photo, null);
            holder.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_start);
            final String path = order.getAudioUrl();
            // Only orders with a non-empty audio URL show the play area; for others it is hidden
            // but keeps its space.
            if (!"".equals(path) && path != null)
            {
                holder.voicegoods_play.setVisibility(View.VISIBLE);
                // 设置点击事件
                final String localPath = path.replace("/", "_");
                // localPath flattens the audio path into one cache file name, so voice/a.amr
                // becomes voice_a.amr; holder1 gives the handler below a final reference to this
                // row's views.
                final Holder holder1 = holder;
                // Created on the thread running getView, this handler applies the playback message
                // codes to this row's start icon.
                final Handler mHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switch (msg.what)
                        {
                        case HANDLER_BOFANG_FAIL:
                            holder1.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_start);
                            Toast.makeText(context, "播放失败", Toast.LENGTH_LONG).show();
                            break;
                        case HANDLER_BOFANG_PAUSE:
                            holder1.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_pause);
                            break;
                        case HANDLER_BOFANG_START:
                            holder1.findvoicegoods_start.setBackgroundResource(R.drawable.findgoods_start);
                            break;
                        default:
                            break;
                        }
                    }
                };
                // In selection mode the photo tap is left unset, so playback is not offered.
                if (!showChoose)
                {
                    holder.findvoicegoods_photo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            // keep the playing player so that bofang can stop it
                            if (!isplayer)
                            {
                                if (mPlayer != null)
                                {
                                    mPlayer.release();
                                }
                                mPlayer = new MediaPlayer();
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                            // A cached copy plays directly. Otherwise the file is first downloaded
                            // into the cache, and if that fails the remote URL is given to the
                            // player instead.
                            File voiceFile = new File(cachePath + localPath);
                            if (voiceFile.exists())
                            {
                                bofang(cachePath + localPath, mHandler);
                            }
                            else
                            {
                                DownloadUtil.downloadFile(SystemConstant.HTTP_HEAD + path, cachePath + localPath, new DownloadUtil.DownloadFileListener() {

                                    @Override
                                    public void onDownloadSuccess()
                                    {
                                        bofang(cachePath + localPath, mHandler);
                                    }

                                    @Override
                                    public void onDownloadFailed()
                                    {
                                        bofang(SystemConstant.HTTP_HEAD + path, mHandler);
                                    }
                                });
                            }
                        }
                    });
                }
            }
            else
            {
                holder.voicegoods_play.setVisibility(View.INVISIBLE);
            }
            // A price of zero or less marks an order still under bidding: the type slot shows the
            // bidding label in red, and the underlined bid link appears, opening the bids through
            // the callback unless in selection mode.
            if (order.getPrice() > 0)
            {
                holder.tv_goodstypeid.setText(order.getGoodsType());
            }
            else
            {
                holder.tv_goodstypeid.setText("竞价中");
                holder.tv_goodstypeid.setTextColor(Color.RED);
                holder.tv_look_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tv_look_price.getPaint().setAntiAlias(true);// 抗锯齿
                holder.tv_look_price.setVisibility(View.VISIBLE);
                if (!showChoose)
                {
                    holder.tv_look_price.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            itemButtonClick.onLookPriceClick(order);
                        }
                    });
                }
            }
            // The start address becomes an underlined link to the map screen only when both
            // coordinates are positive; otherwise the text emptied by clear() is left as it is.
            if (order.getBeginlng() > 0 && order.getBeginlat() > 0)
            {
                holder.begin_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.begin_address.getPaint().setAntiAlias(true);// 抗锯齿
                holder.begin_address.setText(order.getBegin_address());
                if (!showChoose)
                {
                    holder.begin_address.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            Intent i = new Intent(context, GoodsInfoMapActivity.class);
                            i.putExtra("lat", order.getBeginlat());
                            i.putExtra("lng", order.getBeginlng());
                            i.putExtra("goodsAddress", order.getBegin_address());
                            context.startActivity(i);
                        }
                    });
                }
            }
            // Same rule for the end address, using the end coordinates.
            if (order.getEndlng() > 0 && order.getEndlat() > 0)
            {
                holder.end_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.end_address.getPaint().setAntiAlias(true);// 抗锯齿
                holder.end_address.setText(order.getEnd_address());
                if (!showChoose)
                {
                    holder.end_address.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            Intent i = new Intent(context, GoodsInfoMapActivity.class);
                            i.putExtra("lat", order.getEndlat());
                            i.putExtra("lng", order.getEndlng());
                            i.putExtra("goodsAddress", order.getEnd_address());
                            context.startActivity(i);
                        }
                    });
                }
            }
            holder.tv_carryname.setText(order.getCarryName());
            // Non-positive prices show the bidding label; others show the amount with a yuan
            // suffix.
            if (order.getPrice() <= 0)
            {
                holder.tv_price.setText("竞价");
            }
            else
            {
                holder.tv_price.setText(list.get(position).getPrice() + "元");
            }
            DecimalFormat decimalFormat2 = new DecimalFormat("0.0");
            // Mileage text is read as meters and shown in km with one decimal: 12345 becomes
            // 12.345 and shows as 12.3km. Values below 0 or above 3000 km show the
            // unknown-distance text, as does a null or empty mileage.
            if (order.getMileage() != null && !"".equals(order.getMileage()))
            {
                float km2 = Float.valueOf(order.getMileage()) / 1000;
                if (km2 < 0 || km2 > 3000)
                {
                    holder.tv_distance.setText("距离不详");
                }
                else
                {
                    String skm = decimalFormat2.format(km2) + "km";
                    holder.tv_distance.setText(skm);
                }
            }
            else
            {
                holder.tv_distance.setText("距离不详");
            }
            // The check box is wired only for flag 1 orders in selection mode; its state comes
            // from the bean's choose flag, and its tag carries the row position for
            // checkBoxChange.
            if (order.getFlag() == 1 && showChoose)
            {
                holder.ck_choose.setTag(position);
                holder.ck_choose.setChecked(order.getIsChoose());
                holder.ck_choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        itemButtonClick.checkBoxChange(buttonView, isChecked);
                    }
                });
            }
            else
            {
                holder.ck_choose.setVisibility(View.GONE);
            }
            holder.tv_releasetime.setText(order.getReleaseTime());
            holder.tv_suretime.setText(order.getSureTime());
            // Orders whose flag is not 1 get a rate button. Flag 1 orders outside selection mode
            // get a long-press handler and a take-down button. Flag 1 orders in selection mode
            // hide the button and show the check box, which a tap on the row toggles.
            if (order.getFlag() != 1)
            {
                holder.findvoicegoods_call.setVisibility(View.VISIBLE);
                holder.findvoicegoods_call.setText("评价");
                holder.findvoicegoods_call.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        itemButtonClick.onCommentClick(order);
                    }
                });
            }
            else if (!showChoose)
            {
                holder.ck_choose.setVisibility(View.GONE);
                // The position tag lets the long-press callback find the pressed row from the view
                // alone.
                holder.rel_main.setTag(position);
                holder.rel_main.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v)
                    {
                        itemButtonClick.onLongClickGoodsInfoItem(v);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                holder.findvoicegoods_call.setText("下架");
                holder.findvoicegoods_call.setVisibility(View.VISIBLE);
                holder.findvoicegoods_call.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        itemButtonClick.onDeleteGoodsInfoClick(order);
                    }
                });
            }
            else
            {
                holder.findvoicegoods_call.setVisibility(View.GONE);
                holder.ck_choose.setVisibility(View.VISIBLE);
                final Holder holder1 = holder;
                holder.rel_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // The bean is toggled first so the stored choice matches the box;
                        // setChecked then fires the box's change listener, which passes the new
                        // state to checkBoxChange.
                        if (list.get(position).getIsChoose())
                        {
                            list.get(position).setIsChoose(false);
                            holder1.ck_choose.setChecked(false);
                        }
                        else
                        {
                            list.get(position).setIsChoose(true);
                            holder1.ck_choose.setChecked(true);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Toggles playback. If a note is playing, it stops and frees the shared player and tells the
     * playing row's handler to restore its icon. Otherwise it records this row's handler, sets the
     * playing flag, switches the icon to pause, and plays fileurl on the player the click handler
     * made; prepare() blocks until the cached file or remote URL is ready.
     */
    private void bofang(final String fileurl, final Handler handler)
    {
        if (isplayer)
        {
            isplayer = false;
            // The message goes to the handler saved when playback began, which can belong to a
            // different row from the one tapped.
            playingHandler.sendEmptyMessage(HANDLER_BOFANG_START);
            if (mPlayer != null)
            {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        }
        else
        {
            try
            {
                playingHandler = handler;
                isplayer = true;
                handler.sendEmptyMessage(HANDLER_BOFANG_PAUSE);
                mPlayer.setDataSource(fileurl);
                mPlayer.prepare();
                mPlayer.start();
                // On completion the flag and icon are reset and the player is freed, so the next
                // tap creates a new one.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        isplayer = false;
                        handler.sendEmptyMessage(HANDLER_BOFANG_START);
                        if (mPlayer != null)
                        {
                            mPlayer.stop();
                            mPlayer.reset();
                            mPlayer.release();
                            mPlayer = null;
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // A failure in setting the source, preparing or starting frees the player, clears
                // the flag and sends FAIL, so the row shows the start icon and a failure toast.
                e.printStackTrace();
                isplayer = false;
                if (mPlayer != null)
                {
                    mPlayer.release();
                    mPlayer = null;
                }
                handler.sendEmptyMessage(HANDLER_BOFANG_FAIL);
            }
        }
    }

    /**
     * View cache for one row, kept as its tag.
     */
    class Holder
    {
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
        TextView tv_carryname;
        TextView tv_tv_carryname;
        TextView findvoicegoods_call;
        TextView tv_look_price;
        RelativeLayout rel_main;
        CheckBox ck_choose;// 选择按钮

        /**
         * Resets the text, goods-type colour, placeholder photo and bid link, and removes any
         * listeners a previous bind set on the photo, bid link, addresses, row long press and
         * action button.
         */
        void clear()
        {
            tv_goodstypeid.setText("");
            findvoicegoods_photo.setImageResource(R.drawable.huowuyangben);
            tv_releasetime.setText("");
            tv_suretime.setText("");
            begin_address.setText("");
            end_address.setText("");
            tv_distance.setText("");
            tv_price.setText("");
            tv_carryname.setText("");
            tv_goodstypeid.setTextColor(Color.parseColor("#333333"));
            tv_look_price.setVisibility(View.GONE);
            tv_look_price.setOnClickListener(null);
            begin_address.setOnClickListener(null);
            end_address.setOnClickListener(null);
            findvoicegoods_photo.setOnClickListener(null);
            rel_main.setOnLongClickListener(null);
            findvoicegoods_call.setOnClickListener(null);
        }
    }

    /**
     * Callbacks through which rows hand user actions back to the screen that owns the list.
     */
    public interface OrderItemButtonClick
    {

        /**
         * 去评价按钮
         * 
         * @param bean
         */
        void onCommentClick(OrderInfoBean bean);

        /**
         * 下架按钮
         * 
         * @param bean
         */
        void onDeleteGoodsInfoClick(OrderInfoBean bean);

        /**
         * 点击item长按事件
         */
        void onLongClickGoodsInfoItem(View clickItem);

        /**
         * Receives the check box and its new state; the box's tag holds the row position.
         */
        void checkBoxChange(View view, boolean isChecked);
        
        /**
         * 查看竞价按钮
         * @param bean
         */
        void onLookPriceClick(OrderInfoBean bean);
    }
}
