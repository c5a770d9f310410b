/*
 * Shows one vehicle's details in read-only fields and lets the user replace its photo and upload
 * it. A background thread queries the server by login phone and car id and hands the JSON text to
 * the main-thread handler. The handler fills the form, builds the attachment grid and writes the
 * cars to the local database. Gallery or camera results pass through a crop step, and the crop
 * file path is what the save button uploads. A successful save clears the local cars, sets result
 * 2 and finishes, while returning from the attachment screen reloads the car.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CarAnnexBean;
import com.cq.dddh.bean.CarBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.uiadapter.LeftDialog2CountyAndTownAdapter;
import com.cq.dddh.util.BitmapUtils;
import com.cq.dddh.util.BottomScreenUtil;
import com.cq.dddh.util.LeftScreenUtil;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;
import com.cq.dddh.view.dialog.OptionDialogUtil;
import com.cq.dddh.widget.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the save button, registered on this activity in initData, is
 * handled by onClick below.
 */
public class Tab04_CarInfoDetail2Activity extends BaseActivity implements
		OnClickListener {

	private Context context;
	private ImageView img_add_car;
	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private Main04DB main04DB;
	private Dialog carTypeDialog;
	private LeftDialog2CountyAndTownAdapter adapter1;
	private LeftDialog2CountyAndTownAdapter adapter2;
	private List<AddressBean> deck1list;
	private List<AddressBean> deck2list;
	private TextView title;
	private TextView tv_type;
	private Button commit;
	private EditText et_car, et_load, et_brand, et_length, et_color, et_remark;
	private AddressBean current_address_country, current_address_town;
	/**
	 * Request code for the attachment screen opened from a grid item; onActivityResult reloads the
	 * car whatever comes back.
	 */
	private static final int FUJIANYE = 85246;
	private RelativeLayout rel_car_type;
	/**
	 * Combined with index to name the temp files, e.g. "car_image" and 0 give car_image0.jpg for
	 * the camera and car_image0_crop.jpg for the crop output.
	 */
	private String option_flag = "car_image";
	private BottomScreenUtil bottom;
	private Dialog bottomDialog;
	/**
	 * Serves both as the file-name suffix and as the carList position whose attachments are
	 * parsed; nothing in this class changes it from 0.
	 */
	private int index = 0;
	private List<CarBean> carList = new ArrayList<CarBean>();
	private LeftDialogDeckCountyAndTown leftDialog2Deck;
	/**
	 * First car of the latest query, passed serialized to the attachment screen.
	 */
	private CarBean editCar;

	/**
	 * Starts as the "carid" intent extra (0 if absent) and is overwritten by updateUI with the id
	 * the server returned.
	 */
	private int car_Id;

	private List<CarAnnexBean> annexList = new ArrayList<CarAnnexBean>();

	private NoScrollGridView car_annex_gridview;
	
	private TextView tv_no_annex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData and registerClick, which use the views, database and
		// photo dialog it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_carinfo_detail2);
		Intent intent = getIntent();
		car_Id = intent.getIntExtra("carid", 0);

		initView();
		initData();
		loadCar();
		registerClick();

	}

	private ImageLoader loader;
	private DisplayImageOptions options;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:

			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				cropPhoto(uri);
			}

			break;

		case 2:

			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote to the EXTRA_OUTPUT file rather than returning data, so the
				// same path is rebuilt from option_flag and index.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + option_flag + index + ".jpg");
				cropPhoto(Uri.fromFile(temp));
			}

			break;

		case 100:

			// Reloads without checking resultCode.
			loadCar();
			break;
		case 1001:
			if (data != null) {
				// The path must match the output file cropPhoto created; it is also kept in
				// car_photo_path so httpUpload can send it.
				showPhoto(Environment.getExternalStorageDirectory() + "/"
						+ option_flag + index + "_crop.jpg");
				car_photo_path = Environment.getExternalStorageDirectory()
						+ "/" + option_flag + index + "_crop.jpg";

			}
			break;

		case FUJIANYE:
			if (data != null) {
				loadCar();
			} else {
				loadCar();
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so no queued result touches views after destruction, then closes
		// the helper opened in initView.
		handler.removeCallbacksAndMessages(null);
		if (dbh != null) {
			dbh.close();
		}
		super.onDestroy();
	}

	private Dialog photo_dialog;

	/**
	 * Opens a writable database wrapped by Main04DB, binds the views and builds the two-option
	 * photo dialog.
	 */
	private void initView() {
		context = Tab04_CarInfoDetail2Activity.this;

		dbh = new DBHelper(context);
		sqlDB = dbh.getWritableDatabase();
		main04DB = new Main04DB(sqlDB);
		title = (TextView) findViewById(R.id.title_text);
		commit = (Button) findViewById(R.id.navigation_right_button);
		et_car = (EditText) findViewById(R.id.et_car);
		// A null key listener blocks typing while the field still displays the text set by
		// updateUI.
		et_car.setKeyListener(null);
		et_load = (EditText) findViewById(R.id.et_load);
		et_load.setKeyListener(null);
		et_length = (EditText) findViewById(R.id.et_length);
		et_length.setKeyListener(null);
		img_add_car = (ImageView) findViewById(R.id.add_logo_img);
		tv_type = (TextView) findViewById(R.id.tv_type);
		rel_car_type = (RelativeLayout) findViewById(R.id.rel_car_type);
		et_brand = (EditText) findViewById(R.id.et_brand);
		et_brand.setKeyListener(null);
		et_color = (EditText) findViewById(R.id.et_color);
		et_color.setKeyListener(null);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_remark.setKeyListener(null);
		car_annex_gridview = (NoScrollGridView) findViewById(R.id.car_annex_gridview);
		
		tv_no_annex = (TextView) findViewById(R.id.tv_no_annex);
		// Underlined so the empty-attachment label reads as a tappable link.
		tv_no_annex.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 

		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		loader = ImageLoader.getInstance();


		// Gallery option: dismisses the dialog and picks any image, request code 1.
		OnClickListener onclick_xiangce = new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOptionDialog();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}

		};
		// Camera option: asks the camera app to write straight to the temp file, so the result
		// intent carries no image.
		OnClickListener onclick_xiangji = new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOptionDialog();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(), option_flag
								+ index + ".jpg")));
				startActivityForResult(intent, 2);
			}
		};

		// Icons, labels and listeners are matched by array index, so position 0 is the gallery and
		// 1 the camera.
		photo_dialog = OptionDialogUtil
				.buildOptionDialog(
						context,
						2,
						new int[] {
								R.drawable.photo_dialog,
								R.drawable.camare_dialog },
						new String[] { "相册", "拍照" },
						new OnClickListener[] {
								onclick_xiangce,
								onclick_xiangji });
	}

	private void closeOptionDialog() {
		if (photo_dialog.isShowing()) {
			photo_dialog.dismiss();
		}
	}

	private CustomProgressDialog.Builder progressBuilder;

	private String car_photo_path;

	/**
	 * Keeps the builder in a field so the handler can dismiss it; the key listener closes it on
	 * back, and returning false lets the key event continue.
	 */
	public void ShowproDialog(String msg) {
		progressBuilder = new CustomProgressDialog.Builder(context);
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
	 * deck1list and deck2list are still null when the adapters and deck dialog are built; messages
	 * 30 and 50 later supply the lists.
	 */
	public void initData() {
		title.setText("车辆详情");
		commit.setText("保存");
		commit.setVisibility(View.VISIBLE);
		commit.setOnClickListener(this);

		bottom = new BottomScreenUtil(context);
		bottomDialog = bottom.getScreen();

		ArrayAdapter<String> cartype_adapter = new ArrayAdapter<String>(this,
				R.layout.only_textview, SystemConstant.CAR_TYPES);
		LeftScreenUtil cartype_leftScree = new LeftScreenUtil(context,
				carType_dialogItemClick, null, 0.3f, cartype_adapter, null);
		carTypeDialog = cartype_leftScree.getScreen();
		// Hides the second column so the car-type picker shows a single list.
		cartype_leftScree.getDialogList_town().setVisibility(View.GONE);
		adapter1 = new LeftDialog2CountyAndTownAdapter(context, deck1list);
		adapter2 = new LeftDialog2CountyAndTownAdapter(context, deck2list);

		leftDialog2Deck = new LeftDialogDeckCountyAndTown(context,
				deck1ItemClickListener, deck2ItemClickListener, handler,
				deck1list, deck2list, adapter1, adapter2, "local");

		car_annex_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the attachment screen at the tapped position, with the car id and editCar,
				// under request FUJIANYE.
				Intent intent = new Intent(context,
						Tab04_CarInfoAnnexActivity.class);
				intent.putExtra("carId", car_Id);
				intent.putExtra("position", position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("carbean", editCar);
				intent.putExtras(bundle);
				startActivityForResult(intent, FUJIANYE);
			}
		});

	}

	/**
	 * Created during construction on the main thread, so every case runs there and may touch
	 * views. Code 1 is the query result, 2 a network error, 3 the upload response, 30 and 50 new
	 * deck lists. The finally block closes the progress and bottom dialogs after each message.
	 */
	Handler handler = new Handler(new Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case 1:
					// Both lists are emptied first so a reload replaces earlier entries instead of
					// appending to them.
					if (annexList != null || annexList.size() > 0) {
						annexList.clear();
					}
					if (carList != null || carList.size() > 0) {
						carList.clear();
					}
					// Expects result_code, result_rows and a result_msg array with one object per
					// car.
					JSONObject jsonRes = new JSONObject(msg.obj.toString());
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
								carbean.setCarId(alist.optInt("carid"));
								carbean.setCar_photo(alist
										.optString("car_phone"));
								carbean.setCarType(alist.optString("cartype"));
								// optDouble defaults to 0, so a missing load or length becomes 0
								// and updateUI shows an empty field for it.
								carbean.setLoads((float) alist.optDouble("loads", 0));
								carbean.setLength((float) alist.optDouble("length", 0));
								carbean.setBrand(alist.optString("brand"));
								carbean.setColor(alist.optString("color"));
								carbean.setRemark(alist.optString("remark"));
								carbean.setXsz_flag(alist.optInt("xsz_flag"));
								carbean.setYyz_flag(alist.optInt("yyz_flag"));
								carbean.setBxd_flag(alist.optInt("bxd_flag"));
								// This value, read from "car_photo", replaces the one set from
								// "car_phone" above.
								carbean.setCar_photo(alist
										.optString("car_photo"));
								carbean.setAnnex_url(alist.optString("annex"));

								carList.add(carbean);
							}

						} else {
							Toast.makeText(context, "尚未获取到您的车辆信息，请添加！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// A nonzero code is looked up by its string form in jniCallBackParam to
						// get the toast text.
						String resultString = DDDHApplication.jniCallBackParam
								.get(result_code + "");
						Toast.makeText(context, resultString,
								Toast.LENGTH_SHORT).show();
					}

					// With no car, the link is shown and the break skips updateUI, the attachment
					// parsing and the database write.
					if (carList.isEmpty()) {
						tv_no_annex.setVisibility(View.VISIBLE);
						car_annex_gridview.setVisibility(View.GONE);
						break;
					}

					// Only the first returned car is displayed and kept as editCar.
					editCar = carList.get(0);
					updateUI(editCar);

					String annex = carList.get(index).getAnnex_url();
					Log.e("附件信息", annex);
					if (annex != null && !"".equals(annex)) {
						// Annex entries are comma-separated, each as "id|url"
						String[] strarray = annex.split(",");
						for (int i = 0; i < strarray.length; i++) {
							CarAnnexBean carannexban = new CarAnnexBean();
							String string = strarray[i];
							// The id is the text before the first "|" and the url the rest, e.g.
							// "12|a.jpg,15|b.jpg" yields ids 12 and 15 with urls a.jpg and b.jpg;
							// Integer.valueOf throws on a non-numeric id, which falls to the outer
							// catch.
							int annexid = Integer.valueOf(string.substring(0,
									string.indexOf("|")));
							String annexurl = string.substring(
									string.indexOf("|") + 1, string.length());
							Log.e("附件id+附件url", annexid + "+++++" + annexurl);
							carannexban.setAnnexId(annexid);
							carannexban.setUrl(annexurl);

							annexList.add(carannexban);
						}

						if (annexList != null && annexList.size() > 0) {

							// A new adapter is created on every reload, bound to the freshly
							// filled annexList.
							CarAnnexGridViewAdapter gridviewAdapter = new CarAnnexGridViewAdapter(
									context, annexList);

							car_annex_gridview.setAdapter(gridviewAdapter);
							car_annex_gridview.setVisibility(View.VISIBLE);
							tv_no_annex.setVisibility(View.GONE);
						}else{
							tv_no_annex.setVisibility(View.VISIBLE);
							car_annex_gridview.setVisibility(View.GONE);
						}
					} else {
						tv_no_annex.setVisibility(View.VISIBLE);
						car_annex_gridview.setVisibility(View.GONE);
					}

					if (carList != null) {
						// Each parsed car is saved to the local table through Main04DB.updateCar.
						for (CarBean car : carList) {
							Log.e("保存本地的carid", car.getCarId() + "");
							main04DB.updateCar(car);
						}
					}

					break;

				case 2:
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
					break;

				case 3:

					try {
						// This inner try catches parse errors itself, so no "系统异常" toast appears
						// for them, though the finally block still runs.
						JSONObject jsonRes2 = new JSONObject(msg.obj.toString());
						int result_code2 = jsonRes2.getInt("result_code");
						if (result_code2 == 0) {
							// Deletes every stored car for the login account, sets result 2 and
							// finishes.
							main04DB.deleteAllCar(PreferenceAdapter
									.loadLoginAccount(context));
							Log.d("IncreasingVehicleActivity", "handler通信返回111111");
							setResult(2);
							if (progressBuilder != null)
								progressBuilder.dismiss();
							finish();

						} else {
							String resultString = DDDHApplication.jniCallBackParam
									.get(result_code2 + "");
							Toast.makeText(context, resultString,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 30:
					// Swaps in the new first-level list for both the deck dialog and its adapter,
					// then refreshes the list view.
					deck1list = (List<AddressBean>) msg.obj;
					leftDialog2Deck.setDeck1list(deck1list);
					adapter1.setList(deck1list);
					adapter1.notifyDataSetChanged();
					break;

				case 50:
					deck2list = (List<AddressBean>) msg.obj;
					leftDialog2Deck.setDeck2list(deck2list);
					adapter2.setList(deck2list);
					adapter2.notifyDataSetChanged();
					break;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
				return false;
			} finally {
				// Runs after every message, including the empty one httpUpload sends when there is
				// no photo.
				if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
				}
				if (bottomDialog != null)
					bottomDialog.dismiss();
			}

			return false;
		}
	});

	/**
	 * Runs a GET off the main thread with phone and carid appended as query parameters, e.g.
	 * "&carid=7". Success posts what 1 with the body text; an IOException posts what 2 with no
	 * obj. Sending in finally means the handler gets exactly one message either way.
	 */
	private void loadCar() {
		Thread t = new Thread() {

			public void run() {

				Message msg = handler.obtainMessage();
				OkHttpClientManager http = OkHttpClientManager.getInstance();
				OkHttpClientManager.GetDelegate post = http.getGetDelegate();
				new OkHttpClientManager.Param(
						"phone",
						PreferenceAdapter.loadLoginAccount(context));
				String url = SystemConstant.URL.QUERY_MYCAR;
				url += "?phone=" + PreferenceAdapter.loadLoginAccount(context);
				url += "&carid=" + car_Id;
				try {
					String resultString = post.getAsString(url);
					Log.e("查询返回", resultString);
					msg.what = 1;
					msg.obj = resultString;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 2;
				} finally {
					handler.sendMessage(msg);
				}
				super.run();
			}
		};
		t.start();
	}


	/**
	 * The empty-attachment link opens the attachment screen at position 0 with request 100;
	 * tapping the car image sets option_flag so the temp file names start with "car_image".
	 */
	private void registerClick() {
		tv_no_annex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Tab04_CarInfoAnnexActivity.class);
				intent.putExtra("carId", car_Id);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 100);
			}
		});
		img_add_car.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				option_flag = "car_image";
				photo_dialog.show();
			}
		});

	}

	private void registerTouch() {
		// Gives press feedback by recoloring the row on down and restoring it on up or cancel;
		// returning false leaves the touch to the normal click handling.
		rel_car_type.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.parseColor("#eeeeee"));
					break;

				case MotionEvent.ACTION_UP:

					v.setBackgroundColor(Color.parseColor("#fffffb"));
					break;

				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.parseColor("#fffffb"));
					break;
				}
				return false;
			}

		});
	}

	OnItemClickListener carType_dialogItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes the same SystemConstant.CAR_TYPES array the adapter displays.
			tv_type.setText(SystemConstant.CAR_TYPES[position]);
			carTypeDialog.dismiss();
		}
	};

	private LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener deck1ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener() {
		@Override
		public void OnDeck1Click(AddressBean bean) {
			// Only records the chosen first-level item; the dialog stays open for the second
			// choice.
			current_address_country = bean;
		}
	};

	private LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener deck2ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener() {

		@Override
		public void OnDeck2Click(AddressBean bean) {
			// The second-level choice completes the selection, so the dialog is dismissed here.
			current_address_town = bean;
			leftDialog2Deck.dismiss();
		}

	};

	/**
	 * Creates an empty output file first, then asks the crop activity to write the result into it
	 * under request 1001.
	 */
	public void cropPhoto(Uri data)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("scale", true);
		intent.putExtra("crop", "true");
		File f = new File(Environment.getExternalStorageDirectory() + "/"
				+ option_flag + index + "_crop.jpg");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		intent.putExtra("output", Uri.fromFile(f));
		startActivityForResult(intent, 1001);
	}

	public void showPhoto(String path)
	{
		// Closes the bottom dialog, then shows a compressed bitmap, updating the image only when
		// option_flag is "car_image".
		bottomDialog.dismiss();

		Bitmap bmp = BitmapUtils.compressImageFromFile(path);
		if (option_flag.equals("car_image")) {
			img_add_car.setImageBitmap(bmp);

		}

	}

	@Override
	public void onClick(View v) {
		// The save button triggers httpUpload; image_back finishes the activity.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.navigation_right_button:
			httpUpload();
			break;
		}

	}

	private void httpUpload() {
		// Shows the progress dialog before the thread starts; the handler dismisses it when the
		// thread's single message arrives.
		ShowproDialog("正在保存...");
		Thread t = new Thread() {
			public void run() {

				// One message is obtained and sent exactly once on whichever path runs: what 3
				// with the response, 2 on error, or the unchanged message when no upload is made.
				final Message msg = handler.obtainMessage();
				try {
					OkHttpClientManager http = OkHttpClientManager
							.getInstance();
					OkHttpClientManager.UploadDelegate upload = http
							.getUploadDelegate();

					OkHttpClientManager.Param p8 = new OkHttpClientManager.Param(
							"phone", PreferenceAdapter
									.loadLoginAccount(context));

					Param p10 = new Param("carid", car_Id + "");

					ResultCallback<String> callback = new ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							msg.what = 2;
							e.printStackTrace();
							handler.sendMessage(msg);
						}

						@Override
						public void onResponse(String response) {
							Log.e("修改返回", response);
							msg.what = 3;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					};

					// A request is made only when a cropped photo path exists. The photo goes
					// under the field "car_photo" together with the phone and carid parameters;
					// with no new photo an empty message just closes the progress dialog.
					if (car_photo_path != null && !"".equals(car_photo_path)) {
						upload.postAsyn(SystemConstant.URL.UPLOAD_CAR_PHOTO,
								new String[] { "car_photo" },
								new File[] { new File(car_photo_path) },
								new Param[] { p8, p10 }, callback, null);
					} else {
						// msg.what is still 0, which matches no case, so the handler only runs its
						// finally block and closes the progress dialog.
						handler.sendMessage(msg);
					}

					super.run();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		};
		t.start();

	}

	/**
	 * Replaces car_Id with the server's id, so a later upload uses it. Load and length show only
	 * when positive, e.g. 0 gives an empty field and 5.5 gives "5.5"; the photo loads from
	 * HTTP_HEAD plus the stored relative path.
	 */
	private void updateUI(CarBean car) {
		car_Id = car.getCarId();
		et_car.setText(car.getCar());
		tv_type.setText(car.getCarType());
		if (Float.valueOf(car.getLoads()) > 0) {
			et_load.setText(car.getLoads() + "");
		}else{
			et_load.setText("");
		}
		if (Float.valueOf(car.getLength()) > 0) {
			et_length.setText(car.getLength() + "");
		}else{
			et_length.setText("");
		}
		et_brand.setText(car.getBrand());
		et_color.setText(car.getColor());
		et_remark.setText(car.getRemark());
		if (car.getCar_photo()!=null&&!"".equals(car.getCar_photo())) {
			Utiles.imageLoaderDisplayCarPhotoImage(context, 2, SystemConstant.HTTP_HEAD + car.getCar_photo(), img_add_car, null);
		}
	}
	
	/**
	 * Grid adapter over the parsed attachments. Each getView inflates only_imageview and loads
	 * HTTP_HEAD plus the item url into car_annex_item; getItem returns null, so callers use the
	 * position instead.
	 */
	class CarAnnexGridViewAdapter extends BaseAdapter {

		private Context myContext;
		private List<CarAnnexBean> annexList;
		private DisplayImageOptions options;
		private ImageLoader loader;

		public CarAnnexGridViewAdapter(Context context,
				List<CarAnnexBean> annexList) {
			this.myContext = context;
			this.annexList = annexList;
			options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.cacheInMemory(true)
					.displayer(new RoundedBitmapDisplayer(5)).build();
			loader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return annexList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CarAnnexBean carAnnex = annexList.get(position);
			View view = LayoutInflater.from(myContext).inflate(
					R.layout.only_imageview, null);
			ImageView imgView = (ImageView) view
					.findViewById(R.id.car_annex_item);
			Utiles.imageLoaderDisplayImage(myContext, 5, SystemConstant.HTTP_HEAD
					+ carAnnex.getUrl(), imgView, null);
			
			return view;
		}

	}

}
