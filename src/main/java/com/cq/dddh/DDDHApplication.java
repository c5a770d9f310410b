/*
 * Application class that runs once when the process starts and sets up state the rest of the app
 * relies on. It stores the preferences handle and itself in static fields, gives the JNI helper
 * classes a context, and registers a minute-tick receiver. It starts one service and binds
 * JNIServer, whose AIDL proxy arrives later in mServiceConn and is handed out by getBingder. It
 * also initialises the speech utility and the image loader's disk cache. Static fields carry
 * order, share and list data between screens. jniCallBackParam turns native result codes into
 * messages shown to the user.
 */
package com.cq.dddh;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.cq.dddh.aidl.IJNI_AIDL;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CompanyLineBean;
import com.cq.dddh.broadcastreceiver.TimetickReceiver;
import com.cq.dddh.jni.JNIUtils;
import com.cq.dddh.jni.JNIUtilsMonitor;
import com.cq.dddh.service.JNIServer;
import com.cq.dddh.service.ServerPushService;
import com.cq.dddh.util.LogHelper;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本应用程序类当程序启动时即加载
 * 在本类中可以进行一些初始化操作
 */
@SuppressWarnings("unused")
public class DDDHApplication extends Location {
    private static final String TAG = "DDDHApplication";
    private JNIUtils jniUtils;
    private static DDDHApplication dddhApplication;
    /**
     * 保存程序的上下文
     */
    private Context context;
    private Intent intent;
    public static String out_trade_no;
    public static String out_trade_time;
    public static String out_trade_money;
    public static SharedPreferences spf;
    public static int wxshare_return;
    public static String shareNumber;
    public static String U_coin;
    public static int all = 0;
    public static List<AddressBean> allCbList;
    public static ArrayList<CompanyLineBean> lineBeans;

    /**
     * Keys are result codes as strings, so a native result of 5 is looked up as "5" and gives the
     * not-logged-in text. A code not in the map gives null from get. "-1" and "1" map to the same
     * message.
     */
    public static Map<String, String> jniCallBackParam = new HashMap<>();

    static {
        jniCallBackParam.put("0", "成功");
        jniCallBackParam.put("-1", "所提供的参数有错误");
        jniCallBackParam.put("1", "所提供的参数有错误");
        jniCallBackParam.put("2", "因为操作频繁被拒绝访问");
        jniCallBackParam.put("3", "操作内存数据库失败(网络中断、取值失败等)");
        jniCallBackParam.put("4", "操作数据库失败");
        jniCallBackParam.put("5", "请求前未登录");
        jniCallBackParam.put("6", "用户身份未认证");
        jniCallBackParam.put("7", "访问者无权访问该功能");
        jniCallBackParam.put("8", "服务器异常关闭");
        jniCallBackParam.put("9", "访问太频繁");

        jniCallBackParam.put("100", "获取url错误");
        jniCallBackParam.put("101", "缺少方法名");
        jniCallBackParam.put("102", "无法识别的方法名");
        jniCallBackParam.put("103", "未提供访问者信息");
        jniCallBackParam.put("200", "注册用户失败，该用户已经存在");
        jniCallBackParam.put("201", "注册用户失败");
        jniCallBackParam.put("202", "未注册用户或者黑名单用户");
        jniCallBackParam.put("203", "登录密码错误");
    }

    /**
     * Binding is asynchronous, so mJniAidl stays null from bindService until onServiceConnected
     * runs, and becomes null again after a disconnect.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("client", "onServiceDisconnected");
            mJniAidl = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("client", "onServiceConnected");
            mJniAidl = IJNI_AIDL.Stub.asInterface(service);
        }
    };
    /**
     * AIDL proxy to JNIServer; read through getBingder, so callers must handle null.
     */
    private IJNI_AIDL mJniAidl;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(TAG, "onCreate");
        // The preferences file is literally named "name". spf is static, so other classes can read
        // it, but it stays null until this line has run.
        spf = getSharedPreferences("name", MODE_PRIVATE);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(DDDHApplication.this);

        dddhApplication = this;
        context = this;
        jniUtils = new JNIUtils();
        // Both helpers keep the context in static fields, so they are set before either service is
        // started below.
        JNIUtils.context = context;
        JNIUtilsMonitor.context = context;
        // Kept in a field so that onTerminate stops the same JNIServer that is bound here.
        intent = new Intent(this, JNIServer.class);
        TimetickReceiver postdataReceiver = new TimetickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Android delivers ACTION_TIME_TICK once a minute, and only to receivers registered in
        // code, so it is registered here rather than in the manifest.
        registerReceiver(postdataReceiver, filter);
        // ServerPushService runs the native monitor, which restarts the heartbeat.
        startService(new Intent(this, ServerPushService.class));
        // BIND_AUTO_CREATE creates JNIServer if it is not running; the proxy arrives later in
        // mServiceConn.
        bindService(intent, mServiceConn, BIND_AUTO_CREATE);
        SpeechUtility.createUtility(context, "appid=" + "YOUR_IFLYTEK_APP_ID");
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "com.cq.dddh/imageloader/Cache");//获取到缓存的目录地址
        // The cache lives in the app's own cache directory, and UnlimitedDiskCache puts no size
        // limit on it. The loader must be initialised before any image is displayed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DDDHApplication.this).diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        //创建配置过的Configuration
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        LogHelper.d(TAG, "onTerminate");
        // Android calls onTerminate only in emulated environments, so on a device this stop and
        // the flag reset do not run.
        stopService(intent);
        JNIServer.jniServerIsStart = false;
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        LogHelper.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogHelper.d(TAG, "onTrimMemory");
        // The level is not checked. The helper is rebuilt only when the field is null; otherwise
        // the method only logs.
        if (jniUtils == null) {
            jniUtils = new JNIUtils();
            LogHelper.d(TAG, "被清理时重新加载so库，这样要么你程序把我杀光，我一会重新启动so库，要么你就别杀我");
        } else {
            LogHelper.d(TAG, "jniUtils还没被杀哦");
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogHelper.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    public static DDDHApplication getInstance() {
        // Returns the instance saved in onCreate; if none has been saved yet, it constructs one
        // here and caches it.
        if (null == dddhApplication) {
            dddhApplication = new DDDHApplication();
        }
        return dddhApplication;
    }

    /**
     * 返回本程序的Application Context
     */
    public Context getAContext() {
        // Same object as this once onCreate has run; null before then.
        return context;
    }

    public IJNI_AIDL getBingder() {
        // Null until the JNIServer connection is established, and again after it drops.
        return mJniAidl;
    }

}
