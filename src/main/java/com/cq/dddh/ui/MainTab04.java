/*
 * A fragment for the signed-in user's own profile tab, keyed by the login phone number from
 * PreferenceAdapter. onCreateView binds views and the local database, then starts two background
 * requests: one for the user record (initData) and one for the user's cars (queryCarData). Each
 * request posts a Message to the shared handler, which fills the text fields and credit icon or
 * stores the cars through Main04DB. A new head photo goes from a bottom sheet to the album or
 * camera (request 1 or 2), then to a crop (3), then to an upload that calls initData again to
 * refresh the screen. cachePath is set by initData and must be set before the camera or crop steps
 * use it.
 */
package com.cq.dddh.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CarBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.util.BottomScreenUtil2;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.widget.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTab04 extends Fragment
{

	private BottomScreenUtil2 bottom2;
    private Dialog bottomDialog;
    ViewGroup containerBack;
    Context context;
    LayoutInflater inflaterBack;
    Bundle savedInstanceStateBack;

    TextView tv_nickName;
    TextView tv_phone;
    TextView tv_jifen;
    TextView tv_gzd;
    TextView tv_jyz;
    ImageView iv_xinyudu;
    CustomProgressDialog.Builder progressBuilder;
    LinearLayout gerenxinxi;//个人资料布局
	RelativeLayout rl1;
	RelativeLayout rl2;
	RelativeLayout rl3;
	RelativeLayout rl4;
	RelativeLayout rl5;
	RelativeLayout rl6;
	RelativeLayout rl8;//我的积分
	Button mExit_button;
    CircleImageView myImage;
    private DBHelper dbh;
    private SQLiteDatabase sqlDB;
    private Main04DB main04DB;
    /**
     * Created along with the fragment, so every request thread reports here and the widgets are
     * touched only in handleMessage. Codes: 1 is profile data, 2 is a failed profile request, 6 is
     * the car list body, 7 is a failed car request.
     */
    Handler handler = new Handler(){
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(android.os.Message msg) 
		{
			try
			{
				switch (msg.what) 
				{
					case 1:
						// If the server's result_code was non-zero, initData sends code 1 with no
						// obj, so this cast yields null and the case ends in the catch's toast.
						Map<String,Object> map = (Map<String,Object>) msg.obj;
						// The +"" turns a missing value into text rather than a null argument.
						tv_nickName.setText(map.get("nickName")+"");
						tv_phone.setText(map.get("phone")+"");
						tv_jifen.setText(map.get("d_money")+"");
						tv_gzd.setText(map.get("a_rate")+"");
						tv_jyz.setText(map.get("e_value")+"");
						Object h = map.get("headurl");

						// An empty or absent head URL leaves whatever image the view already
						// shows.
						if(h != null && !"".equals(h.toString()))
						{
							Utiles.imageLoaderDisplayImage(SystemConstant.HTTP_HEAD + h.toString(),myImage,null);
						}
						SetCrvalue(map);
						break;
					case 2:
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
						if(progressBuilder != null)
						{
							progressBuilder.dismiss();
						}
						break;
					case 6:
						JSONObject jsonRes = new JSONObject(msg.obj.toString());
						int result_code = jsonRes.getInt("result_code");
						// Only code 0 carries cars; any other code is looked up in
						// jniCallBackParam to get the text shown to the user.
						if(result_code == 0)
        				{
							int rows = jsonRes.getInt("result_rows");
							if(rows>0){
								JSONArray jsonArray = jsonRes.getJSONArray("result_msg");
								for (int i = 0; i < jsonArray.length(); ++i) {
									JSONObject alist = jsonArray.optJSONObject(i);
									CarBean carbean = new CarBean();
									carbean.setPhone(PreferenceAdapter.loadLoginAccount(context));
									carbean.setCar(alist.optString("car"));
									carbean.setCar_photo(alist.optString("car_phone"));
									carbean.setCarType(alist.optString("cartype"));
									carbean.setLoads((float) alist.optDouble("loads", 0));
									carbean.setLength((float) alist.optDouble("length", 0));
									carbean.setBrand(alist.optString("brand"));
									carbean.setColor(alist.optString("color"));
									carbean.setRemark(alist.optString("remark"));
									carbean.setXsz_flag(alist.optInt("xsz_flag"));
									carbean.setYyz_flag(alist.optInt("yyz_flag"));
									carbean.setBxd_flag(alist.optInt("bxd_flag"));
									carbean.setCarId(alist.optInt("carid"));
									carbean.setCar_photo(alist.optString("car_photo"));
									carList.add(carbean);
								}
							}

						}else{
							String resultString = DDDHApplication.jniCallBackParam.get(result_code + "");
							Toast.makeText(context, resultString, Toast.LENGTH_SHORT).show();
						}
						// All entries now in carList are written to the local database, including
						// entries from earlier queries.
						if(carList != null){
							for (CarBean car : carList)
							{
								main04DB.saveCar(car);
							}
						}

						break;
					case 7:
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			}
			finally
			{
				// Runs for every message, so the head bottom sheet closes whichever result
				// arrives.
				if(bottomDialog != null)
		        {
					bottomDialog.dismiss();
		        }
			}
		};
	};

	/**
	 * Filled only by handler case 6 and then saved row by row through main04DB.
	 */
	private List<CarBean> carList = new ArrayList<CarBean>();
	int i=1;
	/**
	 * Stays empty until initData sets it to the head folder under external storage; the camera
	 * output and crop output files are built from it.
	 */
	String cachePath="";
    private String U_coin = "0";
    private String shareAmount = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// context must be set before initView, which opens the database with it. initView must
    	// also run before initData and queryCarData, because their handler messages write into the
    	// views it finds.
    	inflaterBack = inflater;
    	containerBack = container;
		savedInstanceStateBack = savedInstanceState;
        newsLayout = inflater.inflate(R.layout.main_tab_04, container, false);
        context = getActivity();
        initView(newsLayout);
        initData();
		queryCarData();
        return newsLayout;
    }
   View newsLayout;
    public void initView(View view) 
    {
    	// Opens a writable database once per view creation; main04DB wraps it for both the user
    	// and car tables.
    	dbh = new DBHelper(context);
		sqlDB = dbh.getWritableDatabase();
		main04DB = new Main04DB(sqlDB);

		tv_nickName = (TextView)newsLayout.findViewById(R.id.tab04_nickName);
		tv_phone = (TextView)newsLayout.findViewById(R.id.tab04_phone);
		tv_jifen = (TextView)newsLayout.findViewById(R.id.tab04_jifen);
		tv_gzd = (TextView)newsLayout.findViewById(R.id.tab04_gzd);
		tv_jyz = (TextView)newsLayout.findViewById(R.id.tab04_jyz);
		iv_xinyudu = (ImageView) newsLayout .findViewById(R.id.tab04_xinyudu);
		mExit_button = (Button) newsLayout.findViewById(R.id.exit_button);
		gerenxinxi= (LinearLayout) view.findViewById(R.id.gerenxinxi);
		myImage = (CircleImageView)newsLayout.findViewById(R.id.my_headview);

		rl2 = (RelativeLayout) view.findViewById(R.id.my_02rel);
		rl3= (RelativeLayout) view.findViewById(R.id.my_03rel);
		rl4= (RelativeLayout) view.findViewById(R.id.my_04rel);
		rl5= (RelativeLayout) view.findViewById(R.id.my_05rel);
		rl6= (RelativeLayout) view.findViewById(R.id.my_06rel);
		rl8 = (RelativeLayout) view.findViewById(R.id.my_08rel);

		setClickEvent(rl2);
		setClickEvent(rl3);
		setClickEvent(rl4);
		setClickEvent(rl5);
		setClickEvent(mExit_button);
		setClickEvent(rl6);
		setClickEvent(rl8);

		// The profile block is not passed to setClickEvent; it opens PersonalInformation under
		// request 1111, which onActivityResult treats as a cue to reload.
		gerenxinxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,PersonalInformation.class);
				startActivityForResult(it, 1111);
			}
		});
		gerenxinxi.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				 case MotionEvent.ACTION_DOWN:
					 v.setBackgroundColor(Color.parseColor("#eeeeee"));
					 break;
				 case MotionEvent.ACTION_UP:
					 v.setBackgroundResource(R.drawable.khzx_dh_bj);
					 break;
				 case MotionEvent.ACTION_CANCEL:
					 v.setBackgroundResource(R.drawable.khzx_dh_bj);
					 break;
				}
				// Returning false lets the click listener still fire after the pressed-colour
				// change.
				return false;
			}
		});

		bottom2 = new BottomScreenUtil2(context);
        bottomDialog = bottom2.getScreen();
        // The head opens the bottom sheet: album or camera (then crop and upload), or a built-in head.
        View.OnClickListener headClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button first closes the sheet. The head view then reopens it, and the
				// cancel button matches no case, so it only closes the sheet.
				bottomDialog.dismiss();
				switch (v.getId()) {
				case R.id.my_headview:
					bottomDialog.show();
					break;
				case R.id.from_photo:
					startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 1);
					break;
				case R.id.from_camera:
					// The camera writes straight into cachePath/head.jpg, which is why request 2
					// in onActivityResult reads that file instead of the returned Intent.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cachePath + "head.jpg"))), 2);
					break;
				case R.id.from_system:
					startActivityForResult(new Intent(context, Tab04_ChooseHeadActivity.class), 4);
					break;
				}
			}
		};
		for (View v : new View[] { myImage, bottom2.getFrom_photo(), bottom2.getFrom_camera(), bottom2.getFrom_system(), bottom2.getFrom_cancel() })
			v.setOnClickListener(headClick);
    }

	/** Crops the picked picture to cachePath/head_crop.jpg (request 3). */
	private void cropHead(Uri uri) {
		// aspectX and aspectY of 1 ask the crop activity for a square picture. Its result arrives
		// as request 3 and is read back from the output file.
		Intent it = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*");
		it.putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1);
		startActivityForResult(it.putExtra("output", Uri.fromFile(new File(cachePath + "head_crop.jpg"))), 3);
	}

	/** Uploads the cropped head as the user's head image, then reloads the profile. */
	private void uploadHead(File f) {
		// Sends a multipart post: the file goes under the field name "header" and the login phone
		// number goes as a form parameter.
		OkHttpClientManager.Param p = new OkHttpClientManager.Param("phone", PreferenceAdapter.loadLoginAccount(context));
		OkHttpClientManager.getUploadDelegate().postAsyn(SystemConstant.URL.UPLOAD_HEAD_URL, new String[] { "header" }, new File[] { f },
				new OkHttpClientManager.Param[] { p }, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							// A missing result_code counts as -1, so a reply without it, or one
							// that fails to parse, falls through to the failure toast.
							if (new JSONObject(response).optInt("result_code", -1) == 0) {
								initData();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				}, null);
	}
    
	/**
	 * Gives each row a click listener that opens its screen and a touch listener that greys the
	 * row while it is pressed.
	 */
	public void setClickEvent(View v)
	{
		v.setOnClickListener(new View.OnClickListener() {
			// A new Intent is built once for each listener. Each click sets its target class
			// before startActivity.
			Intent it = new Intent();
			int fragmentId = 0;
			@Override
			public void onClick(View v) {
		            switch (v.getId())
		            { 
		            
		            	case R.id.gerenxinxi:
		            		it.setClass(context, PersonalInformation.class);  //个人资料
		            		gerenxinxi.setBackgroundResource(R.drawable.khzx_dh_bj);
		            		fragmentId = 47;
		            		break;
		            	case R.id.my_02rel:
		            		it.setClass(context, Tab04_RecentContactActivity.class);  //最近联系人
		            		fragmentId = 42;
		            		break;
		            	case R.id.my_03rel:
		            		it.setClass(context, Tab04_CarInfoActivity.class);  //车辆信息
		            		fragmentId = 43;
		            		break;
		            	case R.id.my_04rel:
		            		it.setClass(context, Tab04_UpdatePasswordActivity.class); //修改密码
		            		fragmentId = 44;
		            		break;
		            	case R.id.my_05rel:
		            		it.setClass(context, Tab04_CompanyInfoActivity.class);  //公司资料
		            		fragmentId = 45;
		            		break;
		            	case R.id.my_06rel:
		            		it.setClass(context, Tab04_AboutUsActivity.class);  //关于我们
		            		fragmentId = 46;
		            		break;
		            	case R.id.my_08rel:
		            		it.setClass(context, MyPointsActivity.class);  //我的积分
		            		fragmentId = 48;
		            		break;
		            	case R.id.exit_button:
							// Clears every value in the app's shared preferences and finishes the
							// host activity, then the startActivity below opens the login screen.
							DDDHApplication.spf.edit().clear().commit();
		            		it.setClass(context, LoginActivity.class);  //退出
							getActivity().finish();
		            		break;
		            } 

	            startActivity(it);
			}
		});

		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				 case MotionEvent.ACTION_DOWN:
					 // The head view is excluded so its circular image keeps its background. Other
					 // views turn #eeeeee on press and #fffffb on release or cancel.
					 if(v.getId() != R.id.my_headview)
					 {
						 v.setBackgroundColor(Color.parseColor("#eeeeee"));
					 }
					 break;
				 case MotionEvent.ACTION_UP:
					 if(v.getId() != R.id.my_headview)
					 {
						 v.setBackgroundColor(Color.parseColor("#fffffb"));
					 }
					 break;
				 case MotionEvent.ACTION_CANCEL:
					 if(v.getId() != R.id.my_headview)
					 {
						 v.setBackgroundColor(Color.parseColor("#fffffb"));
					 }
					 break;
				}
				return false;
			}
		});
	}

	/**
	 * Fetches the user's cars by GET with the phone number as a query parameter. It posts code 6
	 * with the raw body, or 7 on an IOException.
	 */
	public void queryCarData(){
		Thread t = new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				OkHttpClientManager http = OkHttpClientManager.getInstance();
				OkHttpClientManager.GetDelegate post = http.getGetDelegate();
				new OkHttpClientManager.Param("phone", PreferenceAdapter.loadLoginAccount(context));
				String url = SystemConstant.URL.QUERY_MYCAR;
				url = url+"?phone="+PreferenceAdapter.loadLoginAccount(context);
				try {
					String resultStr = post.getAsString(url);
					msg.what = 6;
					msg.obj = resultStr;

				} catch (IOException e) {
					msg.what = 7;
					e.printStackTrace();
				}finally
				{
					// Sent from finally, so the handler hears back on both success and network
					// failure.
					handler.sendMessage(msg);
				}

				super.run();
			};
		};
		t.start();
	}

    /**
     * Ensures the head cache folder exists, then loads the user record on a worker thread. The
     * record is saved locally, and the display fields are posted as code 1, or code 2 on any
     * exception.
     */
    public void initData()
    {
		
        String sdFile = Environment.getExternalStorageDirectory().getAbsolutePath();//获取跟目录
        cachePath = sdFile+"/com.cq.dddh/head/";
        File Fcache = new File(cachePath);
        if(!Fcache.exists()){
        	Fcache.mkdirs();
        }
    	
    	Thread t = new Thread()
    	{
    		public void run() 
    		{
    			Message msg = handler.obtainMessage();
    			msg.what = 1;
    			Map<String,Object> resultMap = new HashMap<String, Object>();
    			OkHttpClientManager http = OkHttpClientManager.getInstance();
				OkHttpClientManager.GetDelegate post = http.getGetDelegate();
				try 
				{
					String resultString = post.getAsString(SystemConstant.URL.QUERY_USER+"?phone="+PreferenceAdapter.loadLoginAccount(context));
					Log.e("服务器的",resultString.toString());
					JSONObject rec = new JSONObject(resultString);
					int result_code = rec.getInt("result_code");
					JSONObject result_msg = rec.optJSONObject("result_msg");
					UserBean user = new UserBean();
					if(result_code == 0)
    				{
						user.setName(result_msg.optString("name"));
						user.setSfz(result_msg.optString("sfz"));
						user.setCr_value(result_msg.optInt("cr_value"));
						user.setD_money(result_msg.optInt("d_money"));
						user.setE_value(result_msg.optInt("e_value"));
						user.setA_rate(result_msg.optInt("a_rate"));
						user.setSfzFlag(result_msg.optInt("sfz_flag"));
						user.setPhone(result_msg.optString("phone"));
						user.setHeadUrl(result_msg.optString("headurl"));
						user.setUsingFlag(result_msg.optInt("using_flag"));
						user.setUserType(result_msg.optInt("user_type"));
						String url = result_msg.optString("url");
						// The url field holds up to two identity-card image addresses separated by
						// a comma, split at the first comma. Example: "a.jpg,b.jpg" gives "a.jpg"
						// and "b.jpg". Because the check is indexOf > 0, ",b.jpg" is kept whole as
						// the first address.
						if(url.length() > 0)
						{
							if(url.indexOf(",") > 0)
							{
								user.setSfzurl_one(url.substring(0,url.indexOf(",")));
								user.setSfzurl_two(url.substring(url.indexOf(",")+1,url.length()));
							}
							else
							{
								user.setSfzurl_one(url);
								user.setSfzurl_two("");
							}
						}

						// Keeps the latest name in preferences for screens that read it from
						// there.
						PreferenceAdapter.saveLoginUserName(context, user.getName());

						resultMap.put("nickName", user.getName());
						resultMap.put("phone", user.getPhone());
						resultMap.put("d_money", user.getD_money());
						resultMap.put("a_rate", user.getA_rate());
						resultMap.put("e_value", user.getE_value());
						resultMap.put("cr_value", user.getCr_value());
						resultMap.put("headurl", user.getHeadUrl());
						msg.obj = resultMap;

						// One row per user: the profile fields that this answer lacks stay as stored.
						UserBean stored = main04DB.queryUserBeanByPhone(user.getPhone());
						if (stored != null) {
							user.setNickName(stored.getNickName());
							user.setSex(stored.getSex());
							user.setBirthday(stored.getBirthday());
							user.setFolk(stored.getFolk());
							user.setAddress(stored.getAddress());
							main04DB.deleteUserBean(stored);
						}
						main04DB.saveUserBean(user);
	    			}
				 }catch (Exception e) 
				 {
					e.printStackTrace();
					msg.what = 2;
				}
			
				// Sent only after the database write, so a reload started by another screen sees
				// the stored row by the time the view updates.
				handler.sendMessage(msg);
    		};
    	};
    	t.start();
    }
    
	/**
	 * Maps the credit value to one of eleven star images across contiguous ranges starting at 0.
	 * Example: 40 falls in 36–55 and shows xinyudu_liangxingban. A negative value matches no range
	 * and leaves the current image.
	 */
	private void SetCrvalue(Map<String,Object> map)
	{
		// The unboxing needs cr_value to be present; initData always puts it for code 1 messages.
		int xyd_value = (Integer) map.get("cr_value");
		Log.e("xyd_value",xyd_value+"");
		if (xyd_value >= 0 && xyd_value <= 2) 
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_wu);
		} 
		else if (xyd_value >= 3 && xyd_value <= 5)
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_banxing);
		} 
		else if (xyd_value >= 6 && xyd_value <= 10)
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_yixing);
		} 
		else if (xyd_value >= 11 && xyd_value <= 20) 
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_yixingban);
		} 
		else if (xyd_value >= 21 && xyd_value <= 35)
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_liangxing);
		} 
		else if (xyd_value >= 36 && xyd_value <= 55) 
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_liangxingban);
		} 
		else if (xyd_value >= 56 && xyd_value <= 80)
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_sanxing);
		} 
		else if (xyd_value >= 81 && xyd_value <= 110) 
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_sanxingban);
		} 
		else if (xyd_value >= 111 && xyd_value <= 145)
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_sixing);
		} 
		else if (xyd_value >= 146 && xyd_value <= 185) 
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_sixingban);
		} 
		else if (xyd_value >= 186)
		{
			iv_xinyudu.setBackgroundResource(R.drawable.xinyudu_wuxing);
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// PersonalInformation returns 1111 and Tab04_ChooseHeadActivity 4 after a change, on which
    	// the profile reloads; 1-3 are the album, camera and crop steps of a new head photo.
    	if(resultCode==1111 || requestCode == 4 && resultCode == 4)
    	{
    		initData();
    	}
    	else if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null && data.getData() != null)
    	{
    		cropHead(data.getData());
    	}
    	else if (resultCode == Activity.RESULT_OK && requestCode == 2)
    	{
    		// The camera returns no data Intent here, so the crop starts from the file named in
    		// EXTRA_OUTPUT.
    		cropHead(Uri.fromFile(new File(cachePath + "head.jpg")));
    	}
    	else if (resultCode == Activity.RESULT_OK && requestCode == 3)
    	{
    		uploadHead(new File(cachePath + "head_crop.jpg"));
    	}
    }
    
    /**
     * Builds, but does not show, a non-cancelable progress dialog. The back key still dismisses
     * it, and handler case 2 dismisses it when it exists.
     */
    public void ShowproDialog(String msg)
	{
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false)   
		.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
			  boolean shuttingDown = false;
			  if (keyCode == KeyEvent.KEYCODE_BACK) 
			  { 
				  progressBuilder.dismiss();
			  }
			  // Returning false lets the back key event continue after the dismiss.
			  return shuttingDown;
			}
		})
		.build();
		
	}
  

}
