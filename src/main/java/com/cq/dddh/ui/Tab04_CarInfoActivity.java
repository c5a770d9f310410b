/*
 * Shows the logged-in user's vehicles in a list. On start, initData reads the cars saved for the
 * login account from the local database through Main04DB. Only when that query returns nothing
 * does a worker thread call the server with an HTTP GET and hand the raw body, or a failure code,
 * to the main-thread handler. The handler parses the JSON into CarBean objects, adds them to the
 * shared carList, binds a new ListViewAdapter and saves each car locally. The add button and a row
 * tap each open another screen for a result, and a result code of 1 or 2 reruns initData to reload
 * the list.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CarBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名: Tab04_CarInfoActivity
 * @包名: com.cq.dddh.ui
 * @描述: 我的车辆信息
 */
public class Tab04_CarInfoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "Tab04_CarInfoActivity";
    private Context context; // 上下文
    private TextView title; // 标题栏
    private Button rightButton; // 标题栏添加按钮

    /**
     * The helper is opened in initView and closed in onDestroy; sqlDB is its writable database,
     * which Main04DB uses both to read the cached car list and to save cars fetched from the
     * server.
     */
    private DBHelper dbh; // 初始化数据库
    private SQLiteDatabase sqlDB; // 数据库对象
    private Main04DB main04DB; // 方法对象

    /**
     * Set only by ShowproDialog; the handler's finally block dismisses it when it exists and is
     * showing.
     */
    private CustomProgressDialog.Builder progressBuilder; // 进度条
    private TipsDialog.Builder mDialogBuilder;

    private int editCarId;
    private ListView carListView;

    /**
     * These fields belong to the activity, but getView assigns them again for every row it
     * inflates, so after binding they refer to the last row built.
     */
    private TextView tv_chepai,//车牌
                        tv_chexing,//车型
                        tv_chechang,//车长
                        tv_chezai,//车载
                        tv_pinpai,//品牌
                        tv_yanse,//颜色
                        tv_xingshizheng,//行驶证
                        tv_yingyunzheng,//营运证
                        tv_baoxiandan,//保险单
                        tv_beizhu,//备注
                        tv_changzhudidian;

    private ImageView car_photo;//车辆照片

    // 处理车辆信息查询结果
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Message code 1 carries the response body in obj; code 2 means the request threw
                // an IOException. A parse error in either case lands in the catch below and is
                // shown as a toast.
                switch (msg.what) {
                    case 1:
                        // 获取数据
                        JSONObject jsonRes = new JSONObject(msg.obj.toString());
                        int result_code = jsonRes.getInt("result_code"); // json取code

                        // A result_code of 0 means success, and result_rows counts the entries in
                        // result_msg; for example, a reply of
                        // {"result_code":0,"result_rows":2,"result_msg":[{…},{…}]} adds two cars.
                        if (result_code == 0) { // 数据获取成功
                            int rows = jsonRes.getInt("result_rows"); // json取row

                            if (rows > 0) {
                                JSONArray jsonArray = jsonRes
                                        .getJSONArray("result_msg");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // 把JsonArray的每条记录转换成JSONObject对像
                                    JSONObject alist = jsonArray.optJSONObject(i);

                                    // 初始化车辆对象
                                    CarBean carbean = new CarBean();

                                    // The phone comes from the saved login account, not from the
                                    // response, so every parsed car is tagged with the current
                                    // user.
                                    carbean.setPhone(PreferenceAdapter
                                            .loadLoginAccount(context));
                                    carbean.setCar(alist.optString("car")); // ――车辆牌号
                                    // The value read from car_photo further down replaces this
                                    // one.
                                    carbean.setCar_photo(alist
                                            .optString("car_phone")); //车辆照片
                                    carbean.setCarType(alist
                                            .optString("cartype")); //车型
                                    // optDouble falls back to 0, so a missing or non-numeric load
                                    // or length becomes 0.0f; the optInt flags below default to 0,
                                    // which getView shows in the "no" style.
                                    carbean.setLoads((float) alist.optDouble("loads", 0)); //――载重
                                    carbean.setLength((float) alist.optDouble("length", 0)); //――车长
                                    carbean.setBrand(alist.optString("brand")); //――品牌
                                    carbean.setColor(alist.optString("color")); //――颜色
                                    carbean.setRemark(alist.optString("remark")); //――车辆备注
                                    carbean.setXsz_flag(alist.optInt("xsz_flag")); //――行驶证标志
                                    carbean.setYyz_flag(alist.optInt("yyz_flag")); //――运营证标志
                                    carbean.setBxd_flag(alist.optInt("bxd_flag")); //-――保险单标志
                                    carbean.setCarId(alist.optInt("carid")); //――车辆id
                                    carbean.setCar_photo(alist.optString("car_photo")); //――车辆图片

                                    // Appends to whatever list initData last assigned to carList.
                                    carList.add(carbean);//加入list

                                }
                            } else {
                                Toast.makeText(context, "尚未获取到您的车辆信息，请添加！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 获取返回CODE值
                            String resultString = DDDHApplication.jniCallBackParam
                                    .get(result_code + "");
                            // 显示KEY所对应的值
                            Toast.makeText(context, resultString,
                                    Toast.LENGTH_SHORT).show();
                        }

                        // 将数组加入Adapter
                        carListView.setAdapter(new ListViewAdapter(context,
                                carList));
                        // 保存到本地数据库
                        if (carList != null) {
                            // Saving each car locally means the next initData finds cars in the
                            // database and skips the network call.
                            for (CarBean car : carList) {
                                main04DB.saveCar(car);
                            }
                        }

                        break;
                    case 2:
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(context, "系统异常：" + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                // 关闭提示窗口
                if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
                    progressBuilder.dismiss();
                }
            }
        }

    };

    // 初始化变量
    private List<CarBean> carList = new ArrayList<CarBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData uses the views and main04DB that
        // initView sets up.
        setContentView(R.layout.tab_04_carinfo);
        initView();
        initData();
    }

    public void initView() {
        context = this;
        dbh = new DBHelper(context);
        // The writable database stays open for the activity's lifetime and is released through dbh
        // in onDestroy.
        sqlDB = dbh.getWritableDatabase();
        main04DB = new Main04DB(sqlDB);
        title = (TextView) findViewById(R.id.title_text);
        rightButton = (Button) findViewById(R.id.navigation_right_button);
        carListView = (ListView) findViewById(R.id.tab04_carinfo_list);
    }

    public void initData() {
        title.setText("我的车辆");
        rightButton.setText("添加");
        rightButton.setVisibility(View.VISIBLE);
        carListView.setOnItemClickListener(this);

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        Tab04_CarInfoAddActivity.class);
                // Request code 1 marks the add screen; onActivityResult ignores the request code
                // and checks only the result code.
                startActivityForResult(intent, 1);
            }
        });

        //加载车辆信息
        carList = main04DB.queryMyCarList(PreferenceAdapter.loadLoginAccount(context));
        // 判断从本地数据库中获取的车辆信息
        if (carList.size() > 0 && carList != null) {
            // 显示车辆列表
            carListView.setAdapter(new ListViewAdapter(context, carList));
        } else {

            // The request runs off the main thread, which cannot do network I/O; its result
            // returns through the handler.
            Thread t = new Thread() {

                @Override
                public void run() {
                    // 新建一个Message
                    Message msg = handler.obtainMessage();
                    // 新建一个接口参数对象
                    OkHttpClientManager http = OkHttpClientManager
                            .getInstance();
                    OkHttpClientManager.GetDelegate post = http
                            .getGetDelegate();
                    // Form表格参数
                    String phone = PreferenceAdapter.loadLoginAccount(context);
                    OkHttpClientManager.Param phones = new OkHttpClientManager.Param(
                            "phone", phone);
                    String json = "";
                    String url = SystemConstant.URL.QUERY_MYCAR;
                    // The phone number travels as a query parameter in the GET URL.
                    url += "?phone="
                            + PreferenceAdapter
                            .loadLoginAccount(context);
                    try {
                        // getAsString blocks this worker thread until the body has been read; an
                        // IOException is mapped to message code 2.
                        json = post.getAsString(url);
                        msg.what = 1;
                        msg.obj = json;
                    } catch (IOException e) {
                        msg.what = 2;
                        e.printStackTrace();
                    } finally {
                        handler.sendMessage(msg);
                    }

                    super.run();
                }
            };
            t.start(); // 调用获取车辆信息的线程
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first so the handler cannot touch views or the database
        // after the helper below is closed.
        handler.removeCallbacksAndMessages(null);
        if (dbh != null) {
            dbh.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Only result codes 1 and 2 from the add or detail screens trigger a reload; the standard
        // codes RESULT_CANCELED (0) and RESULT_OK (-1) leave the list unchanged. A reload reads
        // the database first, as at startup.
        if (resultCode == 1 || resultCode == 2) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @方法名: ShowproDialog
     * @描述: 显示加载进度条
     * @param msg 提示信息
     */
    public void ShowproDialog(String msg) {
        // 创建自定义消息
        progressBuilder = new CustomProgressDialog.Builder(context);
        // The dialog cannot be cancelled by touch, but the back key still dismisses it; returning
        // false lets the key event carry on to other handlers. Keeping the builder in
        // progressBuilder lets the handler close it later.
        progressBuilder.setMessage(msg).setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            progressBuilder.dismiss();
                        }
                        return false;
                    }
                }).build();
    }

    /**
     * 车辆信息点击事件.
     * parent	AdapterView<?>
     * 用于展示数据的AdapterView
     * view	View
     * AdapterView中被点击的子View
     * position	int
     * 被点击子View的位置
     * id	long
     * 被点击子View对应的rowId
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 跳转车辆明细
        Intent intent = new Intent(context, Tab04_CarInfoDetail2Activity.class);
        // The position indexes the activity's carList, the same list the adapter was built from,
        // so a row and its CarBean line up; the car id goes to the detail screen, and request code
        // 2 marks that screen.
        intent.putExtra("carid", carList.get(position).getCarId());
        startActivityForResult(intent, 2);
    }

    /**
     * Adapts a list of cars to rows; getCount follows the list's size, while getItem and getItemId
     * return fixed values, so callers look cars up by position in carList instead.
     */
    class ListViewAdapter extends BaseAdapter {

        private Context myContext;
        private List<CarBean> carList;
        private DisplayImageOptions options;
        private ImageLoader loader;

        public ListViewAdapter(Context context, List<CarBean> carList) {
            this.myContext = context;
            this.carList = carList;

            // 初始化图片资源
            options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(5)).build();
            // 图片加载类
            loader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return carList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CarBean car = carList.get(position);

            // A new row is inflated on every call rather than reusing convertView, and the row
            // fields below are then looked up in that row.
            View view = LayoutInflater.from(myContext).inflate(
                    R.layout.tab_04_mycar_one, null);

            tv_chepai = (TextView) view
                    .findViewById(R.id.tab04_carinfo_chepai);
            tv_chexing = (TextView) view
                    .findViewById(R.id.tab04_carinfo_chexing);
            tv_chechang = (TextView) view
                    .findViewById(R.id.tab04_carinfo_chechang);
            tv_chezai = (TextView) view
                    .findViewById(R.id.tab04_carinfo_chezai);
            tv_pinpai = (TextView) view
                    .findViewById(R.id.tab04_carinfo_pinpai);
            tv_yanse = (TextView) view
                    .findViewById(R.id.tab04_carinfo_yanse);
            tv_xingshizheng = (TextView) view
                    .findViewById(R.id.tab04_carinfo_xingshizheng);
            tv_yingyunzheng = (TextView) view
                    .findViewById(R.id.tab04_carinfo_yingyunzheng);
            tv_baoxiandan = (TextView) view
                    .findViewById(R.id.tab04_carinfo_baoxiandan);
            tv_beizhu = (TextView) view
                    .findViewById(R.id.tab04_carinfo_beizhu);
            car_photo = (ImageView) view.findViewById(R.id.car_photo);

            // The photo URL is built by joining SystemConstant.HTTP_HEAD to the car's stored photo
            // path.
            Utiles.imageLoaderDisplayCarPhotoImage(context, 5,
                    SystemConstant.HTTP_HEAD + car.getCar_photo(), car_photo,
                    null);

            tv_chepai.setText(car.getCar());
            tv_chexing.setText(car.getCarType());
            // Float values are turned into text by string concatenation, so a length of 9.6f shows
            // as "9.6" and a default of 0 shows as "0.0".
            tv_chechang.setText(car.getLength()+"");
            tv_chezai.setText(car.getLoads()+"");
            tv_pinpai.setText(car.getBrand());
            tv_yanse.setText(car.getColor());
            tv_beizhu.setText(car.getRemark());

            // Each document flag follows the same rule: 1 gives the "yes" background with blue
            // text, and any other value, including the default 0, gives the "no" background with
            // grey text.
            if (car.getXsz_flag() == 1) {
                tv_xingshizheng
                        .setBackgroundResource(R.drawable.car_flag_yes);
                tv_xingshizheng.setTextColor(Color
                        .parseColor("#009fe9"));
            } else {
                tv_xingshizheng.setBackgroundResource(R.drawable.car_flag_no);
                tv_xingshizheng.setTextColor(Color
                        .parseColor("#999999"));
            }
            if (car.getYyz_flag() == 1) {
                tv_yingyunzheng.setBackgroundResource(R.drawable.car_flag_yes);
                tv_yingyunzheng.setTextColor(Color
                        .parseColor("#009fe9"));
            } else {
                tv_yingyunzheng.setBackgroundResource(R.drawable.car_flag_no);
                tv_yingyunzheng.setTextColor(Color
                        .parseColor("#999999"));
            }

            if (car.getBxd_flag() == 1) {
                tv_baoxiandan
                        .setBackgroundResource(R.drawable.car_flag_yes);
                tv_baoxiandan.setTextColor(Color
                        .parseColor("#009fe9"));
            } else {
                tv_baoxiandan.setBackgroundResource(R.drawable.car_flag_no);
                tv_baoxiandan.setTextColor(Color
                        .parseColor("#999999"));
            }

            return view;
        }
    }

}
