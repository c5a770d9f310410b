/*
 * Shows the logged-in user's certificate images in a swipeable pager and lets the user add a new
 * one (camera or gallery, then crop, then upload) or delete the page currently shown. The server
 * list is looked up by the phone number stored in preferences. Each network call runs on a worker
 * thread and reports back through the handler with a message code: 1 carries the parsed list, 2 a
 * network failure, 3 the upload reply and 4 the delete reply; a successful upload or delete calls
 * initData again to reload the pager. Picked or captured images go through cropPhoto and come back
 * as request 1001, which uploads the cropped file. Several fields are static and shared with the
 * static pager adapter and ShowproDialog, so they always refer to the most recently created
 * instance.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.Result;
import com.cq.dddh.bean.UserAnnexBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.BottomScreenUtil;
import com.cq.dddh.util.GsonUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.OkHttpClientManager.PostDelegate;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.OkHttpClientManager.UploadDelegate;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.cq.dddh.widget.view.ExtendedViewPager;
import com.cq.dddh.widget.view.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tab04_MyCertificatesActivity extends Activity{
    // 上下文
    static Context context;
    /**
     * Certificate records from the last successful query; the delete action reads the entry at
     * position from it, and it stays null until the first reply arrives.
     */
    private List<UserAnnexBean> annexList;
    /**
     * Helper that builds the bottom sheet with camera, gallery and cancel buttons used by
     * registClick.
     */
    private BottomScreenUtil bottom;
    /**
     * Bottom sheet created once in initView; the handler's finally block dismisses it after every
     * message, so it closes when any request finishes.
     */
    private Dialog bottomDialog;
    /**
     * The add button gets its listener in registClick, which opens the bottom sheet.
     */
    private TextView addBtn;
    /**
     * The delete button gets its listener through setClickEvent, which dispatches on the view id.
     */
    private TextView delBtn;
    // 图片路径
    private String cachePath;
    
    private LinearLayout photo_pager_back_ll;
    
    // 显示页数
    TextView tv;
    /**
     * Replaced by each ShowproDialog call, so only the latest progress dialog can be dismissed,
     * either from the handler's finally block or by the back key.
     */
    static CustomProgressDialog.Builder progressBuilder;
    /**
     * Loading indicator shared with the adapter; it is shown while a page's image has not finished
     * loading and hidden on load completion, load failure or an error message.
     */
    static ProgressBar spinner;
    // 滑动
    ExtendedViewPager mViewPager;
    /**
     * Full URLs of images that finished loading and whose pages are still alive; a new list is
     * created each time a TouchImageAdapter is built and stays null before that.
     */
    static List<String> urlList;

    /**
     * Index of the page on screen, kept static so the delete confirmation knows which record to
     * remove; a new list resets it to 0.
     */
    static int position = 0;
    
    /**
     * Created on the main thread, so handleMessage runs there and can touch views that the worker
     * threads cannot.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Message 1 carries a Result already parsed by initData; a result_code of
                        // "0" means the query succeeded.
                        Result<List> result = (Result<List>)msg.obj;
                        if("0".equals(result.getResult_code())){
                            annexList = result.getResult_msg();
                            // An empty or missing list clears the pager and the page label, so the
                            // screen no longer shows records that were removed.
                            if(annexList == null || annexList.size() == 0){
                                Toast.makeText(context, "暂无证件", Toast.LENGTH_SHORT).show();
                                mViewPager.setAdapter(null);
                                tv.setText("");
                                spinner.setVisibility(View.GONE);
                            }else{
                                mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        // Shows the spinner only when the newly selected page's
                                        // image has not loaded yet; onLoadingComplete in the
                                        // adapter hides it again.
                                        if(!urlList.contains(SystemConstant.HTTP_WEB + annexList.get(position).getUrl())){
                                            spinner.setVisibility(View.VISIBLE);
                                            
                                        }
                                        //设置页数
                                        tv.setText((position+1)+"/"+annexList.size());
                                        Tab04_MyCertificatesActivity.position = position;
                                    }
                                
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset,
                                            int positionOffsetPixels) {
                                    }
                                
                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                        
                                    }
                                });
                                // Setting a new adapter replaces the pages and resets the shared
                                // urlList in the adapter's constructor.
                                mViewPager.setAdapter(new TouchImageAdapter(context, annexList));
                                // Resets the shared index to 0 because the pager shows the first
                                // page of the new list.
                                position = 0;
                                //设置页数
                                tv.setText("1"+"/"+annexList.size());
                                
                            }
                            
                        }else{
                            Toast.makeText(context, "获取证件失败", Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        spinner.setVisibility(View.GONE);
                        break;
                    case 3:
                        // Message 3 carries the raw upload response string, which is parsed here;
                        // the server's result_msg is shown to the user whatever the outcome.
                        Result<String> uploadResult = (Result<String>) GsonUtil.buildResultFromJsonStr(msg.obj.toString(), String.class);
                        Toast.makeText(context, uploadResult.getResult_msg().toString(), Toast.LENGTH_SHORT).show();
                        if("0".equals(uploadResult.getResult_code())){
                            initData();
                        }
                        
                        // Removes both the camera output and the cropped copy after any upload
                        // reply, so a later capture starts from fresh files.
                        File f = new File(Environment.getExternalStorageDirectory(), "certificates.jpg");
                        File f2 = new File(Environment.getExternalStorageDirectory(), "certificates_crop.jpg");
                        if (f.exists()) {
                            f.delete();
                        }
                        if (f2.exists()) {
                            f2.delete();
                        }
                        
                        break;
                    case 4:
                        // Message 4 carries the raw delete response; the list is reloaded only
                        // when the result_code is "0".
                        Result<String> deleteResult = (Result<String>) GsonUtil.buildResultFromJsonStr(msg.obj.toString(), String.class);
                        Toast.makeText(context, deleteResult.getResult_msg().toString(), Toast.LENGTH_SHORT).show();
                        if("0".equals(deleteResult.getResult_code())){
                            initData();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
            } finally{
                if(progressBuilder != null){
                    progressBuilder.dismiss();
                }
                if(bottomDialog != null){
                    bottomDialog.dismiss();
                }
            }
            
        }
    };
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_04_mycertificates);
        initView();
        initData();
        registClick();
    }
    
    /**
     * Must run before initData and registClick, because the handler uses tv, spinner and
     * mViewPager and registClick uses addBtn and bottom.
     */
    public void initView() {
        context = this;
        spinner = (ProgressBar)findViewById(R.id.loading);
        spinner.setVisibility(View.VISIBLE);
        tv = (TextView)findViewById(R.id.tab04_page_msg);
        mViewPager = (ExtendedViewPager)findViewById(R.id.tab04_mycertificates_img);
        addBtn = (TextView)findViewById(R.id.tab04_add_mycertificates_btn2);
        delBtn = (TextView)findViewById(R.id.tab04_add_mycertificates_btn1);
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Builds the per-user cache folder under external storage, e.g. "/storage/emulated/0"
        // becomes "/storage/emulated/0/com.cq.dddh/user/", and creates it if absent.
        cachePath = sdPath + "/com.cq.dddh/user/";
        File f = new File(cachePath);
        if(!f.exists()){
            f.mkdirs();
        }
        setClickEvent(delBtn);
        
        photo_pager_back_ll = (LinearLayout)findViewById(R.id.photo_pager_back_ll);
        photo_pager_back_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tab04_MyCertificatesActivity.this.finish();
            }
            
        });
        
        // 拍照
        bottom = new BottomScreenUtil(context);
        // Built once here and reused; it is shown by the add button and dismissed by the cancel
        // button, by uploadCertificates or by the handler.
        bottomDialog = bottom.getScreen();
    }
    /**
     * Fetches the certificate list on a new thread with a blocking POST and sends message 1 with
     * the parsed Result, or message 2 if anything throws.
     */
    public void initData(){
        Thread t = new Thread(){
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    OkHttpClientManager httpManager = OkHttpClientManager.getInstance();
                    PostDelegate post = httpManager.getPostDelegate();
                    // The server identifies the user only by the login phone number saved in
                    // preferences.
                    Param p1 = new Param("phone", PreferenceAdapter.loadLoginAccount(context));
                    String resultString = post.postAsString(SystemConstant.HTTP_WEB + "user_annex/queryAnnexByPhone.do", 
                            new Param[]{p1});
                    // Parses the JSON into a Result whose result_msg is a list of UserAnnexBean; a
                    // parse failure lands in the catch and becomes message 2.
                    Result<List> result = (Result<List>) GsonUtil.buildResultFromJsonStr(resultString, UserAnnexBean.class);
                    msg.obj =result;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
                // The thread was created without a Runnable, so this call does nothing further.
                super.run();
            }
        };
        t.start();
        
    }
    
    /**
     * Attaches one listener that branches on the clicked view's id, so the same method can serve
     * both the add and the delete button ids.
     */
    public void setClickEvent(View v){
        v.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab04_add_mycertificates_btn2:
                        new AlertDialog.Builder(context)
                            .setTitle("上传证件")
                            // 相片提交
                            .setSingleChoiceItems(new String[] {"拍照", "从相册取" }, 0, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0:
                                            // The camera app writes the full-size photo to
                                            // certificates.jpg on external storage, which
                                            // onActivityResult picks up under request code 2.
                                            Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                                    .getExternalStorageDirectory(), "certificates.jpg")));
                                            startActivityForResult(captureIntent, 2);
                                            break;
                                        case 1:
                                            Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                            // The gallery picker returns the chosen image's URI in
                                            // the result intent under request code 1.
                                            startActivityForResult(pickIntent, 1);
                                            break;
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                        break;
                    case R.id.tab04_add_mycertificates_btn1:
                        // Stops before showing the confirmation when there is nothing loaded to
                        // delete.
                        if(annexList == null || annexList.size() == 0){
                            Toast.makeText(context, "没有可以删除的照片", Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        final TipsDialog.Builder builder = new TipsDialog.Builder(context);
                        builder.setTitle("删除附件").setMessage("确定删除？").setOnPositiveButtonClickListener("确定", new OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                                Tab04_MyCertificatesActivity.ShowproDialog("正在删除......");
                                String phone = PreferenceAdapter.loadLoginAccount(context);
                                // The list is checked again inside the confirmation, since a
                                // reload may have changed it while the dialog was open.
                                if(annexList != null && annexList.size() > position){
                                    // The server expects only the last path segment with a leading
                                    // slash, as produced by getFileName.
                                    deleteCertificates(phone, getFileName(annexList.get(position).getUrl()));
                                }
                            }
                        }).setDefaultNegativeButtonClickListener(true).setCancelable(false).build().showDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        
    }
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        switch (requestCode) {
            case 1:
                if(data != null){
                    uri = data.getData();
                }
                if(uri != null){
                    cropPhoto(uri);
                }
                break;
            case 2:
                // The camera returns its photo in the file named by EXTRA_OUTPUT, so this case
                // checks that file instead of the result intent.
                File temp = new File(Environment.getExternalStorageDirectory() + "/certificates.jpg");
                if (temp.exists()) {
                    uri = Uri.fromFile(temp);
                    cropPhoto(uri);
                }
                break;
            case 1001:
                if(data != null){
                    // The crop app wrote into certificates_crop.jpg, the output URI set by
                    // cropPhoto; a null result intent skips the upload.
                    String filePath = new StringBuilder(Environment.getExternalStorageDirectory() + "/certificates_crop.jpg").toString();
                    uploadCertificates(filePath);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Static so it can be called from listeners; it uses the static context and stores the builder
     * in the static field that the handler later dismisses.
     */
    public static void ShowproDialog(String msg){
        progressBuilder = new CustomProgressDialog.Builder(context);
        progressBuilder.setMessage(msg).setCancelable(false).setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key dismisses the dialog but returns false, so the key event is not
                // consumed here.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressBuilder.dismiss();
                }
                return false;
            }
            
        }).build();
    }
    
    /**
     * Closes the bottom sheet, shows a progress dialog and sends the file on a worker thread; the
     * reply arrives through callbacks, not as a return value.
     */
    public void uploadCertificates(String filePath){
        if(bottomDialog != null){
            bottomDialog.dismiss();
        }
        Tab04_MyCertificatesActivity.ShowproDialog("正在上传图片......");
        final File f = new File(filePath);
        
        Thread t = new Thread(){
            @Override
            public void run() {
                OkHttpClientManager.getInstance();
                UploadDelegate up = OkHttpClientManager.getUploadDelegate() ;
                Param p1 = new Param("phone", PreferenceAdapter.loadLoginAccount(context));
                // One message is obtained up front and made final so that either callback or the
                // catch block can fill in and send it.
                final Message msg = handler.obtainMessage();
                try {
                    // Sends the file as multipart field "image" together with the phone parameter;
                    // onError maps to message 2 and onResponse passes the raw body as message 3.
                    up.postAsyn(SystemConstant.HTTP_WEB + "user_annex/insertAnnex.do", new String[]{"image"}, new File[]{f}, 
                            new Param[]{p1}, new ResultCallback<String>() {

                                @Override
                                public void onError(Request request, Exception e) {
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onResponse(String response) {
                                    msg.what = 3;
                                    msg.obj = response;
                                    handler.sendMessage(msg);
                                }
                    }, null);
                } catch (Exception e) {
                    msg.what = 2;
                    e.printStackTrace();
                    handler.sendMessage(msg);
                }
                super.run();
            }
            
        };
        t.start();
    }
    
    /**
     * Posts the phone and file name on a worker thread; the handler shows the server's message and
     * reloads the list on success.
     */
    public void deleteCertificates(final String phone, final String fileName){
        
        Thread t = new Thread(){
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                OkHttpClientManager http = OkHttpClientManager.getInstance();
                PostDelegate post = http.getPostDelegate();
                Param phoneParam = new Param("phone", phone);
                Param fileNameParam = new Param("fileName", fileName);
                try {
                    String resultString = post.postAsString(SystemConstant.HTTP_WEB + "user_annex/deleteAnnex.do",
                            new Param[]{phoneParam, fileNameParam});
                    msg.what = 4;
                    msg.obj = resultString;
                } catch (Exception e) {
                    msg.what = 2;
                } finally {
                    // Sending from finally guarantees the handler gets exactly one message, 4 with
                    // the body on success or 2 on failure, so the progress dialog always closes.
                    handler.sendMessage(msg);
                }
                super.run();
            }
        };
        t.start();
    }
    
    /**
     * Keeps only the text after the last slash and prefixes a slash, e.g. "upload/user/a1.jpg"
     * gives "/a1.jpg"; a path with no slash gets the whole string prefixed, and a null path
     * throws.
     */
    public String getFileName(String path){
        int index = path.lastIndexOf("/");
        return "/"+path.substring(index+1);
    }
    
    /**
     * Sends the picked or captured image to an external crop activity that writes the result into
     * certificates_crop.jpg and returns with request code 1001.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪  
        intent.putExtra("scale", true);
        intent.putExtra("crop", "true");  
        File f = new File(Environment.getExternalStorageDirectory() + "/certificates_crop.jpg");
        // The output file is created in advance when missing; a creation failure is only logged
        // and the crop is still started.
        if(!f.exists()){
            try {
                // 创建一个图片文件  
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("output", Uri.fromFile(f));
        startActivityForResult(intent, 1001);
    }
    
    
    /**
     * Wires the bottom sheet buttons; gallery and camera use the same request codes (1 and 2) and
     * the same camera file as the dialog in setClickEvent, so onActivityResult handles both routes
     * the same way.
     */
    private void registClick() {
        this.addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.show();
            }
        });

        this.bottom.getFrom_cancel().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        this.bottom.getFrom_photo().setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // 选择相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });
        this.bottom.getFrom_camera().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 拍照
                // 下面这句指定调用相机拍照后的照片存储的路径
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                "certificates.jpg")));
                startActivityForResult(intent, 2);
            }
        });

    }
    /*
     * 滑动View
     */
    static class TouchImageAdapter extends PagerAdapter {
        /**
         * The same list instance the activity holds, so its size drives getCount.
         */
        private List<UserAnnexBean> annexList;
        private DisplayImageOptions options;
        ImageLoader imageloader;
        /**
         * Resets the static urlList, so a new adapter starts with no pages marked as loaded and
         * the spinner shows for each page until its image arrives.
         */
        public TouchImageAdapter(Context mycontext, List<UserAnnexBean> annexList) {
            this.annexList = annexList;
            // Clears the view before each load, caches downloads on disk and applies EXIF
            // orientation to photos.
            options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
            imageloader = ImageLoader.getInstance();
            urlList = new ArrayList<String>();
        }

        @Override
        public int getCount() {
            return annexList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Builds a zoomable image view with the static context, so the pages belong to the
            // current activity instance.
            TouchImageView img = new TouchImageView(context);
            UserAnnexBean annex = annexList.get(position);
            final String url = SystemConstant.HTTP_WEB + annex.getUrl();
            imageloader.displayImage(url, img, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failure type without a case here leaves the message null.
                    String message = null;
                    switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                    }
                    // Deletes the failed URL's disk-cache file so the next attempt downloads it
                    // again instead of reusing a bad copy.
                    File cached = imageloader.getDiskCache().get(url);
                    if(cached != null){
                        cached.delete();
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Records the URL so onPageSelected knows this page no longer needs the
                    // spinner.
                    urlList.add(imageUri);
                    spinner.setVisibility(View.GONE);
                }
            });
            // Pages are inserted at index 0 of the container; the pager places them by the object
            // returned, which isViewFromObject matches by identity.
            container.addView(img, 0);
            return img;
        }
        
        /**
         * Same conversion as the activity's getFileName, e.g. "x/y/z.png" gives "/z.png".
         */
        public static String getFileName(String path){
            int index = path.lastIndexOf("/");
            return "/"+path.substring(index+1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the URL when a page is destroyed makes the spinner show again when that
            // page is recreated and reloads.
            String url = SystemConstant.HTTP_WEB + annexList.get(position).getUrl();
            if(urlList.contains(url)){
                urlList.remove(url);
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
