/*
 * Shows another user's transaction summary and two tabbed pages, and lets the viewer text or call
 * that user. initData reads the "phone" extra and runs getUserInfo on a worker thread. The worker
 * posts the server reply to the handler, which parses it into utVO and fills in the header views.
 * The message and call actions both record the contact through savaRencentContact before opening
 * the SMS app or the dialer. The database opened in initData is shared by these actions and closed
 * in onDestroy.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.RecentContactBean;
import com.cq.dddh.bean.Result;
import com.cq.dddh.bean.UserTransactionVO;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.RecentContactDB;
import com.cq.dddh.fragment.CarSourceListFragment;
import com.cq.dddh.fragment.CarSourceMapFragment;
import com.cq.dddh.util.GsonUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.PinyinUtil;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.widget.PagerSlidingTabStrip;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述: 用户评价
 */
public class VoiceUserEvaluateActivity extends BaseFragmentActivity {
    private TextView title;
    private FragmentStatePagerAdapter mPagerAdapter;
    /**
     * Its length sets the adapter's page count, so it must stay aligned with the fragments list
     * and the two tab views.
     */
    private String[] mTabs = {"好评", "差评"};
    private ViewPager view_pager;
    private List<Fragment> fragments;
    private ImageView image_back;
    private PagerSlidingTabStrip tab_strip;
    private ImageView my_headview;
    private TextView tv_name;
    private ImageView my_crvalue;
    private TextView tv_zfhl;
    private TextView tv_zjyl;
    private TextView tv_zjye;
    private TextView tv_message;
    private TextView tv_call;
    private TextView tabTitle;
    private String phone;
    private Context context;
    /**
     * Null until the handler receives a successful reply; the message button and
     * savaRencentContact both check for that.
     */
    private UserTransactionVO utVO;
    /**
     * Opened writable in initData, used by savaRencentContact through RecentContactDB, and closed
     * in onDestroy.
     */
    private SQLiteDatabase mydb;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_user_evaluate);
        context = this;
        initView();
        // initView must run first because initData sets text and listeners on the views it finds.
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_text);
        image_back = (ImageView) findViewById(R.id.image_back);
        tab_strip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        my_headview = (ImageView) findViewById(R.id.my_headview);
        tv_name = (TextView) findViewById(R.id.tv_name);
        my_crvalue = (ImageView) findViewById(R.id.my_crvalue);
        tv_zfhl = (TextView) findViewById(R.id.tv_zfhl);
        tv_zjyl = (TextView) findViewById(R.id.tv_zjyl);
        tv_zjye = (TextView) findViewById(R.id.tv_zjye);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_call = (TextView) findViewById(R.id.tv_call);

    }

    private void initData() {
        dbHelper = new DBHelper(this);
        mydb = dbHelper.getWritableDatabase();
        phone = getIntent().getExtras().getString("phone");
        // Returns at once; utVO is filled in later on the main thread, after the network call
        // finishes.
        getUserInfo(phone);
        // Exactly two pages are added, matching the two titles in mTabs, and getItem hands back
        // these same instances.
        fragments = new ArrayList<>();
        fragments.add(new CarSourceListFragment());
        fragments.add(new CarSourceMapFragment());
        title.setText("用户评价");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        View view1 = LayoutInflater.from(this).inflate(R.layout.tab_voice_user_evalute1, null);
        tab_strip.addTab(view1);
        View view2 = LayoutInflater.from(this).inflate(R.layout.tab_voice_user_evalute2, null);
        tab_strip.addTab(view2);

        mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

        };
        view_pager.setAdapter(mPagerAdapter);
        // The tab strip is bound after the adapter is set, so it reads the page count from the
        // adapter.
        tab_strip.setViewPager(view_pager);
        tv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Messaging requires loaded user info with sfzFlag equal to 1. A tap before the
                // reply arrives sees a null utVO and shows the refusal toast.
                if (utVO != null && utVO.getSfzFlag() == 1) {
                    savaRencentContact();
                    Uri u = Uri.parse("smsto:" + phone);
                    Intent i = new Intent(Intent.ACTION_SENDTO, u);
                    startActivity(i);
                } else {
                    Toast.makeText(context, "您的用户还没有通过审核，暂时还不能进行该操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Calling has no verification check, and when utVO is still null it records the
                // contact under the default 货主 name.
                savaRencentContact();
                Uri u = Uri.parse("tel:" + phone);
                Intent i = new Intent(Intent.ACTION_DIAL, u);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * 描述：根据货主手机号获取货主信息 .
     */
    private void getUserInfo(final String phone) {
        // The network call runs off the main thread. The finally block always sends the message,
        // with what set to 10000 on success and -1 on IOException. Any other exception still sends
        // a message with what left at 0, which the handler ignores.
        Thread t = new Thread() {
            public void run() {
                super.run();
                Message msg = handler.obtainMessage();
                OkHttpClientManager http = OkHttpClientManager.getInstance();
                OkHttpClientManager.PostDelegate post = http.getPostDelegate();
                OkHttpClientManager.Param param = new OkHttpClientManager.Param("phone", phone);
                OkHttpClientManager.Param params[] = new OkHttpClientManager.Param[]{param};
                String result;
                try {
                    result = post.postAsString(SystemConstant.URL.QUERY_USER_SALE_DETAIL, params);
                    msg.what = 10000;
                    msg.obj = result;
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.what = -1;
                } finally {
                    handler.sendMessage(msg);
                }
            }
        };
        t.start();
    }

    /**
     * 描述：显示用户头像、名称及交易信息 .
     */
    private void loadSaleInfo(UserTransactionVO utVO) {
        // The avatar URL is built by prefixing HTTP_WEB to the relative head path from the server.
        Utiles.imageLoaderDisplayImage(context,
                100, SystemConstant.HTTP_WEB + utVO.getHeadUrl(), my_headview, null);
        tv_zjye.setText(" 总交易额(" + utVO.getLjjyje() + ")");
        tv_zjyl.setText(" 总交易量(" + utVO.getLjjyl() + ")");
        tv_zfhl.setText(" 总发货量(" + utVO.getLjfhl() + ")");
        tv_name.setText(utVO.getName());
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. A parse failure or a non-"0" result_code leaves utVO null and the header
     * unfilled.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                Result<?> result = null;
                switch (msg.what) {
                    case -1:
                        Toast.makeText(context, "加载用户信息失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 10000:
                        result = GsonUtil.buildResultFromJsonStr(msg.obj.toString(),
                                UserTransactionVO.class);

                        if (result != null && "0".equals(result.getResult_code())) {
                            utVO = (UserTransactionVO) result.getResult_msg();
                            loadSaleInfo(utVO);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 描述：把联系人储存到数据库中 .
     */
    protected long savaRencentContact() {
        // Builds a contact row for the pair made of the logged-in account and the viewed phone. It
        // updates the link time if such a row exists and inserts the row otherwise, returning
        // whatever the chosen DB call returns.
        long result = 0;
        RecentContactDB rcbDB = new RecentContactDB(mydb);
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        String simpleDate = simple.format(date);
        RecentContactBean rcb = new RecentContactBean();
        rcb.setPhone(PreferenceAdapter.loadLoginAccount(this));
        // An empty or missing name falls back to 货主, H and 货, so substring(0, 1) never runs on an
        // empty string.
        if (utVO == null || TextUtils.isEmpty(utVO.getName())) {
            rcb.setLink_name("货主");
            rcb.setName_header("H");
            rcb.setName_header_chinese("货");
        } else {
            rcb.setLink_name(utVO.getName());
            // The index header is the first character of PinyinUtil's output and the Chinese
            // header is the first character of the name. For the name "张三", the Chinese header is
            // "张".
            rcb.setName_header(PinyinUtil.toPinyinHelder(utVO.getName()).substring(0, 1));
            rcb.setName_header_chinese(utVO.getName().substring(0, 1));
        }

        rcb.setLink_phone(phone);
        rcb.setRemark("货主");
        // The time has minute precision ("yyyy-MM-dd HH:mm"), so repeated contacts within one
        // minute store the same time.
        rcb.setLink_time(simpleDate);

        rcb.setStar_flag(0);
        if (rcbDB.queryRecentContactCount(rcb) > 0) {
            // 存在就更新
            result = rcbDB.updateRecentContactLinkTime(rcb);
        } else {
            // 不存在就添加联系人
            result = rcbDB.addRecentContact(rcb);
        }
        return result;

    }

    @Override
    protected void onDestroy() {
        // Closing here ends the database shared with savaRencentContact, so no contact can be
        // saved after onDestroy.
        if (mydb != null) {
            mydb.close();
        }
        super.onDestroy();
    }

}
