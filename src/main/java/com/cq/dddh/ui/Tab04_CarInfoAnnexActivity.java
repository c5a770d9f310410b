/*
 * Shows the attachment photos of one car in a swipeable pager and lets the user delete a photo or
 * add one from the gallery or camera. loadCarannex fetches the car on a worker thread and posts it
 * to handler, which parses the "id|url" annex string into annexList and rebuilds the pager. Adding
 * goes gallery/camera → crop → uploadCarAnnex, whose reply also arrives at handler and, on
 * success, triggers loadCarannex again. Several static fields (context, spinner, progressBuilder,
 * urlList, position) are shared with the static TouchImageAdapter. Leaving always returns
 * annexList's size under the result code FUJIANYE.
 */
package com.cq.dddh.ui;

import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CarAnnexBean;
import com.cq.dddh.bean.CarBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.BottomScreenUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.GetDelegate;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.OkHttpClientManager.UploadDelegate;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.OptionDialogUtil;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the attachment list as the single source for the pager, the page label and the returned
 * count; every path that changes it replaces the pager adapter.
 */
public class Tab04_CarInfoAnnexActivity extends Activity{

	/**
	 * Static so the static adapter and ShowproDialog can reach it; assigned in initView, so it
	 * must run before anything that uses it.
	 */
	static Context context;
	private TextView addBtn, delBtn;

	private ExtendedViewPager mViewPager;

	private CarBean carBean;
	private int carId;

	private Dialog photo_dialog;
	private String cachePath;
	private LinearLayout photo_pager_back_ll;

	private BottomScreenUtil bottom;
	private Dialog bottomDialog;
	/**
	 * Rebuilt from the server string on each what 1 message; also trimmed locally by delete.
	 */
	private List<CarAnnexBean> annexList = new ArrayList<CarAnnexBean>();
	/**
	 * Filled by the loader thread; only its first entry is sent to the handler.
	 */
	private List<CarBean> carList = new ArrayList<CarBean>();
	private CarBean editCar;
	// 进入的位置
	private int start_postion;
	// 删除图片的参数
	private int annexID = 0;
	//当前页面处于第几个
	static int position=0;
	/**
	 * Kept static so the handler's finally block and the delete flow can dismiss whatever dialog
	 * ShowproDialog last built.
	 */
	static CustomProgressDialog.Builder progressBuilder;
	//显示当前是第几页。。。。
	TextView tv;
	/**
	 * Shown while a page's image is not yet loaded, hidden by the adapter's load callbacks.
	 */
	static ProgressBar spinner;
	//附件页
	private static final int FUJIANYE=85246;
	/**
	 * Absolute URLs of images that finished loading; onPageSelected uses it to decide whether the
	 * spinner is needed. Reset whenever a new adapter is built.
	 */
	static List<String> urlList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_carinfo_annex);

		// 获取进入照片时的位置
		start_postion = getIntent().getIntExtra("position", 0);

		// initView runs first because it sets context, which initData passes to the option dialog
		// and the loader thread reads.
		initView();

		initData();

		registClick();
	}

	public void initView() {
		context = Tab04_CarInfoAnnexActivity.this;
		spinner = (ProgressBar) findViewById(R.id.loading);
		spinner.setVisibility(View.VISIBLE);
		tv=(TextView)findViewById(R.id.tab04_page_msg);
		mViewPager = (ExtendedViewPager) findViewById(R.id.tab04_carinfoannex_img);
		addBtn = (TextView) findViewById(R.id.tab04_add_carinfoannex_btn2);
		delBtn = (TextView) findViewById(R.id.tab04_add_carinfoannex_btn1);

		setClickEvent(delBtn);

		photo_pager_back_ll = (LinearLayout) findViewById(R.id.photo_pager_back_ll);

		photo_pager_back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回时把当前附件数量带回上一页
				Intent intent = new Intent();
				intent.putExtra("annex_size", annexList.size());

				setResult(FUJIANYE, intent);
				Tab04_CarInfoAnnexActivity.this.finish();
			}
		});
		//设置滑动附件转圈状态
		mViewPager.addOnPageChangeListener(new OnPageChangeListener()
		{			
			@Override
			public void onPageSelected(final int page)
			{
				// The spinner only reappears for pages whose URL has not been recorded by
				// onLoadingComplete since the current adapter was made.
				if (!urlList.contains((SystemConstant.HTTP_HEAD+annexList.get(page).getUrl())))
				{
					spinner.setVisibility(View.VISIBLE);
				}
				// Page index is zero-based, so selecting index 2 of 5 shows "3/5".
				tv.setText((page+1)+"/"+annexList.size());
				position=page;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		
		// The bottom dialog is only ever dismissed here, by uploads and by the handler's finally
		// block.
		bottom = new BottomScreenUtil(context);
		bottomDialog = bottom.getScreen();
	}

	public void initData() {

		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The directory is created when absent; mkdirs also creates any missing parents.
		cachePath = sdPath + "/com.cq.dddh/car/";
		File f = new File(cachePath);
		if (!f.exists()) {
			f.mkdirs();
		}

		// Defaults to -1 when the caller passed no carId; that value is still sent in queries and
		// uploads.
		carId = getIntent().getIntExtra("carId", -1);
		loadCarannex();

		Button.OnClickListener onclick_xiangce = new Button.OnClickListener() {

			public void onClick(View v) {
				closeOptionDialog();

				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 1 is handled in onActivityResult by cropping the picked image's
				// Uri.
				startActivityForResult(intent, 1);

			}
		};

		Button.OnClickListener onclick_xiangji = new Button.OnClickListener() {

			public void onClick(View v) {
				closeOptionDialog();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full image to carannex.jpg, which request code 2 later
				// reads back; no data Uri is relied on.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						"carannex.jpg")));
				startActivityForResult(intent, 2);

			}
		};

		// Two options: index 0 opens the gallery, index 1 the camera; opened by addBtn in
		// registClick.
		photo_dialog = OptionDialogUtil.buildOptionDialog(context, 2,
				new int[] { R.drawable.photo_dialog, R.drawable.camare_dialog },
				new String[] { "相册", "拍照" }, new OnClickListener[] {
						onclick_xiangce, onclick_xiangji });
	}

	private void closeOptionDialog() {
		if (photo_dialog.isShowing()) {
			photo_dialog.dismiss();
		}
	}

	private void loadCarannex() {
		if (carList.size() > 0 || carList != null) {
			carList.clear();
		}
		// 加载车辆信息
		Thread t = new Thread() {

			@Override
			public void run() {

				// Obtained before the request so the finally block can send it in every outcome.
				Message msg = handler.obtainMessage();

				OkHttpClientManager http = OkHttpClientManager.getInstance();
				GetDelegate post = http.getGetDelegate();
				// 封装参数，尽管不用
				Param paramPhone = new Param("phone",
						PreferenceAdapter.loadLoginAccount(context));

				String url = SystemConstant.URL.QUERY_MYCAR;
				// 地址传参方式
				url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
				// Car id travels in the query string, e.g. carId 42 adds "&carid=42".
				url += "&carid=" + carId;
				try {
					// Blocking GET, which is why the whole load runs on its own thread.
					String resultString = post.getAsString(url);

					Log.e("查询返回", resultString);
					JSONObject jsonRes = new JSONObject(resultString);

					int result_code = jsonRes.getInt("result_code");

					if (result_code == 0) {

						int rows = jsonRes.getInt("result_rows");
						if (rows > 0) {
							JSONArray jsonArray = jsonRes
									.getJSONArray("result_msg");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject alist = jsonArray.optJSONObject(i);
								CarBean carbean = new CarBean();
								carbean.setCar(alist.optString("car"));
								carbean.setCar_photo(alist
										.optString("car_phone"));
								carbean.setCarType(alist.optString("cartype"));
								carbean.setLoads((float) alist.optDouble("loads", 0));
								carbean.setLength((float) alist.optDouble("length", 0));
								carbean.setBrand(alist.optString("brand"));
								carbean.setColor(alist.optString("color"));
								carbean.setRemark(alist.optString("remark"));
								carbean.setXsz_flag(alist.optInt("xsz_flag"));
								carbean.setYyz_flag(alist.optInt("yyz_flag"));
								carbean.setBxd_flag(alist.optInt("bxd_flag"));
								carbean.setCar_photo(alist
										.optString("car_photo"));
								// This comma-separated "id|url" string is what the handler splits
								// into attachments.
								carbean.setAnnex_url(alist.optString("annex"));

								carList.add(carbean);
							}
						} else {
							msg.obj = "尚未获取到您的车辆信息，请添加！";
						}
					} else {
						// A non-zero result_code is looked up by its decimal string, e.g. 3
						// becomes "3". The handler shows the text (what 2).
						msg.obj = DDDHApplication.jniCallBackParam
								.get(result_code + "");
					}

					// 唯一的一辆车里边取图片url即可
					editCar = carList.get(0);

					// Only reached when carList has an entry; the handler reads the bean from obj
					// under what 1.
					msg.what = 1;
					msg.obj = editCar;

				} catch (Exception e) {
					e.printStackTrace();

					// Any exception, including get(0) on an empty carList, lands here; msg.obj
					// keeps any text set above, so the handler toasts it, or "网络连接失败" when none
					// was set.
					msg.what = 2;
				} finally {

					// Exactly one message is sent per load, whether it succeeded or failed.
					handler.sendMessage(msg);

				}

				super.run();
			}
		};

		t.start();
	}

	public void setClickEvent(View v) {

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {

				// 照片删除
				case R.id.tab04_add_carinfoannex_btn1:

					// With nothing to delete, a toast is shown instead of the confirm dialog.
					if (annexList != null && annexList.size() != 0) {
						final TipsDialog.Builder builder = new TipsDialog.Builder(
								context);
						builder.setTitle("删除附件")
								.setMessage("确定删除？")
								.setOnPositiveButtonClickListener("确定",
										new OnClickListener() {

											@Override
											public void onClick(View v) {

												builder.dismiss();
												ShowproDialog("正在删除......");
												// Reads the visible page at confirm time, not when
												// the button was pressed.
												position = mViewPager.getCurrentItem();
												if (annexList != null && annexList.size() > position) {
													annexID = annexList.get(
															position)
															.getAnnexId();
													// Removal is only local; the removed id is kept in
													// annexID and sent as "annexid" with the next
													// upload, then reset to 0 after a successful one.
													annexList.remove(position);
													// Stored so a later reload by the handler reopens
													// near the deleted page.
													start_postion=position;
													//删除一个后刷新pageradapter
													TouchImageAdapter adapter = new TouchImageAdapter(
															context, annexList);
													// A fresh adapter is installed instead of only
													// notifying the old one, which also resets urlList.
													mViewPager.setAdapter(adapter);
													adapter.notifyDataSetChanged();
													// Moves one page back, e.g. deleting index 2 of 5
													// lands on index 1 and the label reads "2/4"; from
													// index 0 the pager stays on the first page.
													mViewPager.setCurrentItem(position-1);
													tv.setText(annexList.size() == 0 ? "" : (mViewPager.getCurrentItem()+1)+"/"+annexList.size());
												}
												if (progressBuilder != null) 
												{
													progressBuilder.dismiss();
												}
												
											}
										}).setDefaultNegativeButtonClickListener(true)
										.setCancelable(false).build()
										.showDialog();
					} else {
						Toast.makeText(context, "没有可以删除的照片",
								Toast.LENGTH_SHORT).show();
					}

					break;

				}

			}
		});
	}

	/**
	 * 裁剪图片，结果保存到 carannex_crop.jpg
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Hands the image to the system crop activity; the result is read back from
		// carannex_crop.jpg under request code 1001.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("scale", true);
		intent.putExtra("crop", "true");

		File f = new File(Environment.getExternalStorageDirectory()
				+ "/carannex_crop.jpg");
		// The output file is created up front so the crop activity has an existing target.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, 1001);
	}

	private void registClick() {
		addBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photo_dialog.show();

			}
		});
	}

	/**
	 * Returns the last path segment with a leading slash, e.g. "a/b/c.jpg" gives "/c.jpg"; a path
	 * without "/" gives "/" plus the whole path.
	 */
	public String getFileName(String path) {
		int index = path.lastIndexOf("/");
		return "/" + path.substring(index + 1);
	}
	
	/**
	 * 显示进度条
	 */
	public static void ShowproDialog(String msg)
	{
		// Each call replaces progressBuilder, so only the latest dialog can be dismissed through
		// the field.
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false)
				.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back dismisses the dialog; returning false still lets the event pass on.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progressBuilder.dismiss();

						}
						return false;
					}

				}).build();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		Uri uri = null;
		// Cancelled pickers return null data, leaving uri null so request code 1 skips cropping.
		if (data != null) {
			uri = data.getData();
		}

		switch (requestCode) {
		case 1:

			if (uri != null) {
				cropPhoto(uri);
			}
			break;
		case 2:

			// The camera's output is read from the fixed file rather than from data.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/carannex.jpg");
			if (temp.exists()) {
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		// 剪切后上传数据
		case 1001:

			// Upload only starts when the crop activity returned an Intent; the cropped image
			// itself is read from the file.
			if (data != null) {

				uploadCarAnnex(carId, Environment.getExternalStorageDirectory()
						+ "/carannex_crop.jpg");
			}
			break;

		}

	}

	public void uploadCarAnnex(int carId, String filePath) {

		if (bottomDialog != null) {
			bottomDialog.dismiss();
		}
		// At most 9 attachments: with 9 already listed the upload is refused before any dialog is
		// shown.
		if (annexList.size() >= 9) {
			Toast.makeText(context, "车辆附件已满，修改请删除需要修改的附件！",
					Toast.LENGTH_SHORT).show();
		} else {

			ShowproDialog("正在上传图片......");
			final File f = new File(filePath);

			Thread t = new Thread() {

				@Override
				public void run() {
					OkHttpClientManager http = OkHttpClientManager.getInstance();
					UploadDelegate up = OkHttpClientManager.getUploadDelegate();
					Param p1 = new Param("carid", carId + "");
					Param p2 = new Param("phone",
							PreferenceAdapter.loadLoginAccount(context));

					// Carries the id of the last locally deleted attachment, or 0 if none.
					Param p3 = new Param("annexid", annexID + "");

					// Final so the asynchronous callbacks can fill and send the same message.
					final Message msg = handler.obtainMessage();
					try {

						up.postAsyn(SystemConstant.URL.UPLOAD_CAR_ANNEX,
								new String[] { "annex" }, new File[] { f },
								new Param[] { p1, p2, p3 },
								new ResultCallback<String>() {

									@Override
									public void onError(Request request,
											Exception e) {
										// Network failure arrives as what 2 with no obj, which the
										// handler shows as the default failure text.
										msg.what = 2;

										handler.sendMessage(msg);
									}

									@Override
									public void onResponse(String response) {
										Log.e("修改附件返回", response);

										// The raw response is parsed by the handler under what 3.
										msg.what = 3;
										msg.obj = response;

										handler.sendMessage(msg);
									}
								}, null);
					} catch (Exception e) {
						// A failure while starting the request is reported the same way as an
						// error callback.
						msg.what = 2;

						e.printStackTrace();
						handler.sendMessage(msg);
					}

					super.run();
				}
			};

			t.start();
		}
	}

	public void deleteCarAnnex(int carId, String fileName) {
	}

	/**
	 * Created on the main thread, so every message from the loader and upload threads is handled
	 * on the UI thread, where views may be touched.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				JSONObject jsonRes;
				int result_code;
				switch (msg.what) {

				// 加载车辆附件
				case 1:

					if (annexList != null || annexList.size() != 0) {

						annexList.clear();

					}
					carBean = (CarBean) msg.obj;
					String annex = carBean.getAnnex_url();
					Log.e("附件信息", annex);
					
					if (annex != null && !"".equals(annex)) {
						
						// Each entry is "id|url", e.g. "7|car/a.jpg" gives id 7 and url
						// "car/a.jpg"; an entry without "|" makes substring throw, caught below as
						// "系统异常".
						String strarray[] = annex.split(",");
						Log.e("ohohuohuohuo",strarray.length+"");
						for(int i=0;i<strarray.length;i++)
						{
							CarAnnexBean carannexban=new CarAnnexBean();
							String string = strarray[i];
							int annexid=Integer.valueOf(string.substring(0, string.indexOf("|")));
							String annexurl=string.substring(string.indexOf("|")+1,string.length());
							Log.e("附件id+附件url", annexid+"++"+annexurl);
							carannexban.setAnnexId(annexid);
							carannexban.setUrl(annexurl);
							annexList.add(carannexban);
						}
						// 载入ViewPager
						if (annexList == null && annexList.size() == 0) {

							Toast.makeText(context, "获取证件失败", Toast.LENGTH_SHORT)
									.show();


						} else {
							// The result is set as soon as data loads, so even a later system back
							// carries the fresh count.
							Intent it=new Intent();
							Log.e("我就看看情况", "看一下走这里没有");
							it.putExtra("annex_size", annexList.size());
							setResult(FUJIANYE, it);
							//创建适配器，让TouchView去加载附件图片.
							TouchImageAdapter adapter = new TouchImageAdapter(
									context, annexList);
							mViewPager.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Reopens at the page the caller asked for, or at the page kept by a
							// delete.
							mViewPager.setCurrentItem(start_postion);
							tv.setText((mViewPager.getCurrentItem()+1)+"/"+annexList.size());
						}

					}

					break;

				case 2:
					Toast.makeText(context, msg.obj != null ? msg.obj.toString() : "网络连接失败", Toast.LENGTH_SHORT)
							.show();
					break;

				case 3:
					// what 3 always carries the upload response text in obj.
					jsonRes = new JSONObject(msg.obj.toString());
					result_code = jsonRes.getInt("result_code");

					if (result_code == 0) {

						Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT)
								.show();
						// After a successful upload the view restarts at the first page and the
						// pending deletion id is cleared before reloading.
						position=0;
						annexID=0;
						loadCarannex();
					} else {
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT)
								.show();
					}

					// Both temporary images are removed after every upload reply, successful or
					// not.
					File f1 = new File(Environment.getExternalStorageDirectory(),
							"carannex.jpg");
					File f2 = new File(Environment.getExternalStorageDirectory(),
							"carannex_crop.jpg");

					if (f1.exists()) {
						f1.delete();
					}
					if (f2.exists()) {
						f2.delete();
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			} finally {

				// Runs for every message, so each load, upload or error closes the progress and
				// bottom dialogs.
				if (progressBuilder != null) {
					progressBuilder.dismiss();
				}
				if (bottomDialog != null) {
					bottomDialog.dismiss();
				}

			}

		}

	};


	/**
	 * 按下返回键时带回附件数量并关闭页面
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 当点击返回按键时
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 返回时把当前附件数量带回上一页
			Intent it = new Intent();
			// The same count and result code as the on-screen back control, so the caller sees one
			// result format.
			it.putExtra("annex_size", annexList.size());
			setResult(FUJIANYE, it);
			finish();
		}

		// Returning false after finish leaves other keys and the back key to default handling.
		return false;

	}


	/**
	 * Builds one zoomable image view per attachment, loading it from SystemConstant.HTTP_HEAD plus
	 * the attachment's url, and reports load state through the activity's static spinner and
	 * urlList.
	 */
	static class TouchImageAdapter extends PagerAdapter
	{
		
		ImageLoader imageloader;
		private List<CarAnnexBean> myannexList;

		private DisplayImageOptions options;


		public static String getFileName(String path)
		{
			int index = path.lastIndexOf("/");
			return "/" + path.substring(index + 1);
		}
		public TouchImageAdapter(Context mycontext,List<CarAnnexBean> annexList)
		{
			 // Keeps the same list object the activity passes in, so its size must match the
			 // pager's state.
			 myannexList = annexList;
			 
			options = new DisplayImageOptions.Builder().resetViewBeforeLoading(
					true)
					.cacheOnDisk(true).considerExifParams(true)
					.build();


			imageloader=ImageLoader.getInstance();
			// Clearing the shared URL record here makes every page count as unloaded for the new
			// adapter.
			urlList=new ArrayList<String>();
		}
		
		@Override
		public int getCount()
		{
			return myannexList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Uses the activity's static context, which initView must already have set.
			TouchImageView img = new TouchImageView(context);
			CarAnnexBean annex = myannexList.get(position);
			final String url=SystemConstant.HTTP_HEAD+ annex.getUrl();
			Utiles.imageLoaderDisplayImage(url,img, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason)
				{
					String message = null;
					switch (failReason.getType())
					{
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
						default:
							break;
					}
					// Removes the cached copy for this URL so a later display downloads it again
					// instead of reusing the failed entry.
					imageloader.getDiskCache().get(url).delete();
					Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT)
							.show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage)
				{
					// Records the loaded URL so returning to this page does not show the spinner
					// again.
					urlList.add(imageUri);
					spinner.setVisibility(View.GONE);
				}
			});
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(img, 0);
			
			
			return img;
		}
	
		
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
			
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Matches a page view with the key returned by instantiateItem; both are the same view
			// object.
			return view == object;
		}
		
		
}
}
