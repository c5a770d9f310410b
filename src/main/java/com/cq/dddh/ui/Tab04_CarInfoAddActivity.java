/*
 * Lets the user attach up to three photos each for three document groups (xsz, yyz, bxd) and
 * uploads them, with the login phone, as one multipart request. An add button sets option_flag and
 * opens a gallery-or-camera chooser. The chosen image is sent to the system crop activity, and
 * onActivityResult passes the cropped file, named from option_flag and index, to showPhoto, which
 * puts it in the next free slot of the matching path list. Long-press handlers remove a path and
 * shift the remaining thumbnails left. Saving runs upLoadAnnex on a worker thread; its callback
 * posts a Message to handler, which reports the result, clears cached files and finishes on
 * success, and also feeds county/town lists to the address dialog.
 */
package com.cq.dddh.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.DDDHApplication;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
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
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.LeftDialogDeckCountyAndTown;
import com.cq.dddh.view.dialog.OptionDialogUtil;
import com.cq.dddh.view.dialog.TipsDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 添加车辆：上传行驶证、营运证、保险单附件 */
public class Tab04_CarInfoAddActivity extends BaseActivity implements
		OnClickListener {
	/** 保存按钮 */
	private Button commit;
	/**
	 * Set to this in initData and used for the dialogs and toasts; it stays null until initData
	 * runs, so initView must not use it.
	 */
	private Context context;

	private TextView title;
	private ImageView add_xsz_img;
	private ImageView add_xsz_img1, add_xsz_img2, add_xsz_img3;
	private ImageView add_yyz_img;
	private ImageView add_yyz_img1, add_yyz_img2, add_yyz_img3;
	private ImageView add_bxd_img;
	private ImageView add_bxd_img1, add_bxd_img2, add_bxd_img3;
	private LinearLayout ll_xsz;
	private ImageView img_xsz;
	private TextView tv_xsz;
	private LinearLayout ll_xsz_img;
	private LinearLayout ll_yyz;
	private ImageView img_yyz;
	private TextView tv_yyz;
	private LinearLayout ll_yyz_img;
	private LinearLayout ll_bxd;
	private ImageView img_bxd;
	private TextView tv_bxd;
	private LinearLayout ll_bxd_img;
	private Dialog photo_dialog;
	private Dialog bottomDialog;
	private BottomScreenUtil bottom;
	private Dialog carTypeDialog;
	private CustomProgressDialog.Builder progressBuilder;

	private String cachePath;
	/**
	 * Labels for the car-type left-screen dialog built in initData; picking one only closes that
	 * dialog.
	 */
	private String[] carTypes = { "2轮摩托车", "3轮摩托车", "小汽车", "面包车", "小型货车",
			"中型货车", "大型货车" };

	/**
	 * Absolute paths of the cropped xsz images in display order: entry 0 is shown in add_xsz_img1,
	 * entry 1 in add_xsz_img2, entry 2 in add_xsz_img3. showPhoto adds only while the size is 0, 1
	 * or 2, so the list holds at most three.
	 */
	private List<String> xsz_url_list;
	private List<String> yyz_url_list;
	private List<String> bxd_url_list;
	/**
	 * Created empty in initView; both upload methods size their name and file arrays from it as
	 * well as from the three attachment lists.
	 */
	private List<String> car_url_list;
	/**
	 * Rebuilt on the worker thread on every upload, sized to the attachment count plus the
	 * car-photo count.
	 */
	private File[] fileArray;

	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private Main04DB main04DB;

	/** 区县与乡镇选择对话框 */
	private LeftDialogDeckCountyAndTown leftDialog2Deck;

	/** 第一列菜单 */
	private List<AddressBean> deck1list;
	/** 第二列菜单 */
	private List<AddressBean> deck2list;
	private LeftDialog2CountyAndTownAdapter adapter1;
	private LeftDialog2CountyAndTownAdapter adapter2;
	/** 当前选择的区县 */
	private AddressBean current_address_country;
	/** 当前选择的乡镇 */
	private AddressBean current_address_town;

	/**
	 * Prefix of the temporary photo and crop file names, and the selector that tells showPhoto
	 * which list and slots to fill. It is reassigned by the three add-button clicks, and it must
	 * not change between launching the camera or crop and receiving the result, because the result
	 * path is rebuilt from it.
	 */
	private String option_flag = "car_image";
	/**
	 * Counter appended to the file names so that each capture gets new files. It starts at 1 and
	 * goes up after each crop result that carries data, and deleteImages sweeps numbers 1 through
	 * its current value.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_carinfo_add);
		// initView must run first: initData sets text on title and commit, and the three delete
		// methods attach listeners to image views that initView looks up.
		initView();
		initData();
		registerClick();
		deleteXSZImage();
		deleteYYZImage();
		deleteBXDImage();
	}

	private void initView() {
		// 数据库
		dbh = new DBHelper(this);
		// Main04DB wraps this writable connection; handler uses it after a successful upload to
		// remove the account's stored cars.
		sqlDB = dbh.getWritableDatabase();
		main04DB = new Main04DB(sqlDB);

		title = (TextView) findViewById(R.id.title_text);
		commit = (Button) findViewById(R.id.navigation_right_button);
		car_url_list = new ArrayList<String>();

		ll_xsz = (LinearLayout) findViewById(R.id.ll_xsz);
		img_xsz = (ImageView) findViewById(R.id.img_xsz);
		tv_xsz = (TextView) findViewById(R.id.tv_xsz);
		ll_xsz_img = (LinearLayout) findViewById(R.id.ll_xsz_img);
		add_xsz_img = (ImageView) findViewById(R.id.add_xsz_img);
		add_xsz_img1 = (ImageView) findViewById(R.id.add_xsz_img1);
		add_xsz_img2 = (ImageView) findViewById(R.id.add_xsz_img2);
		add_xsz_img3 = (ImageView) findViewById(R.id.add_xsz_img3);
		xsz_url_list = new ArrayList<String>();

		ll_yyz = (LinearLayout) findViewById(R.id.ll_yyz);
		img_yyz = (ImageView) findViewById(R.id.img_yyz);
		tv_yyz = (TextView) findViewById(R.id.tv_yyz);
		ll_yyz_img = (LinearLayout) findViewById(R.id.ll_yyz_img);
		add_yyz_img = (ImageView) findViewById(R.id.add_yyz_img);
		add_yyz_img1 = (ImageView) findViewById(R.id.add_yyz_img1);
		add_yyz_img2 = (ImageView) findViewById(R.id.add_yyz_img2);
		add_yyz_img3 = (ImageView) findViewById(R.id.add_yyz_img3);
		yyz_url_list = new ArrayList<String>();

		ll_bxd = (LinearLayout) findViewById(R.id.ll_bxd);
		img_bxd = (ImageView) findViewById(R.id.img_bxd);
		tv_bxd = (TextView) findViewById(R.id.tv_bxd);
		ll_bxd_img = (LinearLayout) findViewById(R.id.ll_bxd_img);
		add_bxd_img = (ImageView) findViewById(R.id.add_bxd_img);
		add_bxd_img1 = (ImageView) findViewById(R.id.add_bxd_img1);
		add_bxd_img2 = (ImageView) findViewById(R.id.add_bxd_img2);
		add_bxd_img3 = (ImageView) findViewById(R.id.add_bxd_img3);
		bxd_url_list = new ArrayList<String>();

		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The directory is created under external storage if absent, but the photos themselves are
		// written directly to the external storage root, as the paths in the camera, crop and
		// delete code show.
		cachePath = sdPath + "/com.cq.dddh/car/";
		File f = new File(cachePath);
		if (!f.exists())// 不存在则创建
			f.mkdirs();
	}

	private void initData() {
		// Needs to be assigned before the BottomScreenUtil, list adapters and dialogs below are
		// built from it.
		context = this;
		title.setText("添加车辆");
		commit.setText("保存");
		commit.setVisibility(View.VISIBLE);
		commit.setOnClickListener(this);
		// 底部
		bottom = new BottomScreenUtil(context);
		bottomDialog = bottom.getScreen();
		// 车辆类型
		ArrayAdapter<String> cartype_adapter = new ArrayAdapter<String>(this,
				R.layout.only_textview, carTypes);
		LeftScreenUtil cartype_leftScree = new LeftScreenUtil(context,
				carType_dialogItemClick, null, 0.3f, cartype_adapter, null);
		carTypeDialog = cartype_leftScree.getScreen();
		// The second list of this left-screen dialog is hidden, so only the single car-type list
		// is shown.
		cartype_leftScree.getDialogList_town().setVisibility(View.GONE);

		// 空初始化
		deck1list = new ArrayList<AddressBean>();
		deck2list = new ArrayList<AddressBean>();
		adapter1 = new LeftDialog2CountyAndTownAdapter(context, deck1list);
		adapter2 = new LeftDialog2CountyAndTownAdapter(context, deck2list);
		// handler is passed in so the dialog can post the loaded address lists back to this
		// activity under message codes 30 and 50.
		leftDialog2Deck = new LeftDialogDeckCountyAndTown(context,
				deck1ItemClickListener, deck2ItemClickListener, handler,
				deck1list, deck2list, adapter1, adapter2, "local");

		OnClickListener onclick_xiangce = new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOptionDialog();
				// The gallery pick uses request code 1; onActivityResult crops the returned
				// content URI.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
			}

		};
		OnClickListener onclick_xiangji = new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOptionDialog();
				// 利用系统自带的相机应用:拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), option_flag
								+ index + ".jpg")));
				startActivityForResult(intent, 2);
			}
		};
		// Icons, labels and listeners are parallel arrays, so position 0 is the gallery option and
		// position 1 the camera option.
		photo_dialog = OptionDialogUtil.buildOptionDialog(context, 2,
				new int[] { R.drawable.photo_dialog, R.drawable.camare_dialog },
				new String[] { "相册", "拍照" }, new OnClickListener[] {
						onclick_xiangce, onclick_xiangji });

	}

	// 关闭选择照片来源的对话框
	private void closeOptionDialog() {
		// Called first from both chooser listeners, so the chooser is dismissed before the picker
		// or camera activity starts.
		if (photo_dialog.isShowing()) {
			photo_dialog.dismiss();
		}
	}

	// 确认提交后删除没用的图片
	private void deleteImages() {
		// The loop is inclusive of index because index is already one past the last crop number.
		// After two crops index is 3, so numbers 1 to 3 are checked for every prefix; a name that
		// was never used fails exists() and is skipped.
		for (int i = 1; i <= index; i++) {
			File fxsz1 = new File(Environment.getExternalStorageDirectory()
					+ "/xsz" + i + ".jpg");
			File fxsz11 = new File(Environment.getExternalStorageDirectory()
					+ "/xsz" + i + "_crop.jpg");
			if (fxsz1.exists()) {
				fxsz1.delete();
			}
			if (fxsz11.exists()) {
				fxsz11.delete();
			}

			File fyyz1 = new File(Environment.getExternalStorageDirectory()
					+ "/yyz" + i + ".jpg");
			File fyyz11 = new File(Environment.getExternalStorageDirectory()
					+ "/yyz" + i + "_crop.jpg");
			if (fyyz1.exists()) {
				fyyz1.delete();
			}
			if (fyyz11.exists()) {
				fyyz11.delete();
			}

			File fbxd1 = new File(Environment.getExternalStorageDirectory()
					+ "/bxd" + i + ".jpg");
			File fbxd11 = new File(Environment.getExternalStorageDirectory()
					+ "/bxd" + i + "_crop.jpg");
			if (fbxd1.exists()) {
				fbxd1.delete();
			}
			if (fbxd11.exists()) {
				fbxd11.delete();
			}

			// The car_image prefix is covered as well, since option_flag starts as "car_image" and
			// a camera or crop run before any add button is tapped writes files under that name.
			File car_photo_file1 = new File(
					Environment.getExternalStorageDirectory() + "/car_image"
							+ i + ".jpg");
			File car_photo_file11 = new File(
					Environment.getExternalStorageDirectory() + "/car_image"
							+ i + "_crop.jpg");
			if (car_photo_file1.exists()) {
				car_photo_file1.delete();
			}
			if (car_photo_file11.exists()) {
				car_photo_file11.delete();
			}
		}
	}

	private void registerClick() {
		// The three headers act as tabs: the tapped one shows its thumbnail row and marker and
		// turns its label blue (#009FE9); the other two rows are set GONE, their markers INVISIBLE
		// and their labels black.
		ll_xsz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_xsz_img.setVisibility(View.VISIBLE);
				img_xsz.setVisibility(View.VISIBLE);
				tv_xsz.setTextColor(Color.parseColor("#009FE9"));

				ll_yyz_img.setVisibility(View.GONE);
				img_yyz.setVisibility(View.INVISIBLE);
				tv_yyz.setTextColor(Color.parseColor("#000000"));

				ll_bxd_img.setVisibility(View.GONE);
				img_bxd.setVisibility(View.INVISIBLE);
				tv_bxd.setTextColor(Color.parseColor("#000000"));
			}
		});
		ll_yyz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_yyz_img.setVisibility(View.VISIBLE);
				img_yyz.setVisibility(View.VISIBLE);
				tv_yyz.setTextColor(Color.parseColor("#009FE9"));

				ll_xsz_img.setVisibility(View.GONE);
				img_xsz.setVisibility(View.INVISIBLE);
				tv_xsz.setTextColor(Color.parseColor("#000000"));

				ll_bxd_img.setVisibility(View.GONE);
				img_bxd.setVisibility(View.INVISIBLE);
				tv_bxd.setTextColor(Color.parseColor("#000000"));
			}
		});
		ll_bxd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_bxd_img.setVisibility(View.VISIBLE);
				img_bxd.setVisibility(View.VISIBLE);
				tv_bxd.setTextColor(Color.parseColor("#009FE9"));

				ll_xsz_img.setVisibility(View.GONE);
				img_xsz.setVisibility(View.INVISIBLE);
				tv_xsz.setTextColor(Color.parseColor("#000000"));

				ll_yyz_img.setVisibility(View.GONE);
				img_yyz.setVisibility(View.INVISIBLE);
				tv_yyz.setTextColor(Color.parseColor("#000000"));

			}
		});

		add_xsz_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// option_flag is set before the chooser opens because the camera path, the crop
				// path and the target list in showPhoto are all taken from it.
				option_flag = "xsz";
				photo_dialog.show();
			}
		});
		add_yyz_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				option_flag = "yyz";
				photo_dialog.show();
			}
		});
		add_bxd_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				option_flag = "bxd";
				photo_dialog.show();
			}
		});

	}

	/** 长按删除已选的行驶证图片 */
	private void deleteXSZImage() {

		// Long-pressing the first slot asks for confirmation, then removes entry 0 and repaints
		// the remaining thumbnails from their paths. For example, [a, b, c] becomes [b, c]: slot 1
		// shows b, slot 2 shows c and slot 3 is hidden. The add button is shown again because the
		// list now has fewer than three entries.
		add_xsz_img1.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										// 先删
										xsz_url_list.remove(0);
										// Thumbnails are recompressed from their file paths, not
										// moved between views, so each slot keeps matching its
										// list index.
										if (xsz_url_list.size() == 0) {
											add_xsz_img1
													.setVisibility(View.GONE);
										} else if (xsz_url_list.size() == 1) {
											add_xsz_img1
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(xsz_url_list
																	.get(0)));
											add_xsz_img2
													.setVisibility(View.GONE);
										} else if (xsz_url_list.size() == 2) {
											add_xsz_img1
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(xsz_url_list
																	.get(0)));
											add_xsz_img2
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(xsz_url_list
																	.get(1)));
											add_xsz_img3
													.setVisibility(View.GONE);
										}
										add_xsz_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
		// The second slot becomes visible when showPhoto adds a second path, and these handlers
		// hide it again once fewer than two paths remain. Removing entry 1 from [a, b, c] leaves
		// [a, c], so c moves into slot 2 and slot 3 is hidden; from [a, b] it leaves [a] and slot
		// 2 is hidden.
		add_xsz_img2.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										xsz_url_list.remove(1);
										if (xsz_url_list.size() == 1) {
											add_xsz_img2
													.setVisibility(View.GONE);
										} else if (xsz_url_list.size() == 2) {
											add_xsz_img2
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(xsz_url_list
																	.get(1)));
											add_xsz_img3
													.setVisibility(View.GONE);
										}

										add_xsz_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
		// Removing the last of three entries needs no repaint of the first two slots; only slot 3
		// is hidden.
		add_xsz_img3.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										xsz_url_list.remove(2);
										if (xsz_url_list.size() == 2) {
											add_xsz_img3
													.setVisibility(View.GONE);
										}
										add_xsz_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
	}

	/**
	 * Same confirm-remove-and-shift handlers as deleteXSZImage, applied to yyz_url_list and the
	 * three yyz slots, with the same index rules.
	 */
	private void deleteYYZImage() {
		add_yyz_img1.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										yyz_url_list.remove(0);
										if (yyz_url_list.size() == 0) {
											add_yyz_img1
													.setVisibility(View.GONE);
										} else if (yyz_url_list.size() == 1) {
											add_yyz_img1
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(yyz_url_list
																	.get(0)));
											add_yyz_img2
													.setVisibility(View.GONE);
										} else if (yyz_url_list.size() == 2) {
											add_yyz_img1
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(yyz_url_list
																	.get(0)));
											add_yyz_img2
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(yyz_url_list
																	.get(1)));
											add_yyz_img3
													.setVisibility(View.GONE);
										}

										add_yyz_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
		add_yyz_img2.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										yyz_url_list.remove(1);
										if (yyz_url_list.size() == 1) {
											add_yyz_img2
													.setVisibility(View.GONE);
										} else if (yyz_url_list.size() == 2) {
											add_yyz_img2
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(yyz_url_list
																	.get(1)));
											add_yyz_img3
													.setVisibility(View.GONE);
										}

										add_yyz_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
		add_yyz_img3.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										yyz_url_list.remove(2);
										if (yyz_url_list.size() == 2) {
											add_yyz_img3
													.setVisibility(View.GONE);
										}
										add_yyz_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
	}

	/**
	 * Same confirm-remove-and-shift handlers as deleteXSZImage, applied to bxd_url_list and the
	 * three bxd slots.
	 */
	private void deleteBXDImage() {
		add_bxd_img1.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										bxd_url_list.remove(0);
										if (bxd_url_list.size() == 0) {
											add_bxd_img1
													.setVisibility(View.GONE);
										} else if (bxd_url_list.size() == 1) {
											add_bxd_img1
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(bxd_url_list
																	.get(0)));
											add_bxd_img2
													.setVisibility(View.GONE);
										} else if (bxd_url_list.size() == 2) {
											add_bxd_img1
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(bxd_url_list
																	.get(0)));
											add_bxd_img2
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(bxd_url_list
																	.get(1)));
											add_bxd_img3
													.setVisibility(View.GONE);
										}

										add_bxd_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
		add_bxd_img2.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										bxd_url_list.remove(1);
										if (bxd_url_list.size() == 1) {
											add_bxd_img2
													.setVisibility(View.GONE);
										} else if (bxd_url_list.size() == 2) {
											add_bxd_img2
													.setImageBitmap(BitmapUtils
															.compressImageFromFile(bxd_url_list
																	.get(1)));
											add_bxd_img3
													.setVisibility(View.GONE);
										}
										add_bxd_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
		add_bxd_img3.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				TipsDialog.Builder builder = new TipsDialog.Builder(context);
				builder.setTitle("删除当前照片")
						.setMessage("确定删除？")
						.setOnPositiveButtonClickListener("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										bxd_url_list.remove(2);
										if (bxd_url_list.size() == 2) {
											add_bxd_img3
													.setVisibility(View.GONE);
										}
										add_bxd_img.setVisibility(View.VISIBLE);
										builder.dismiss();
									}
								}).setDefaultNegativeButtonClickListener(true)
						.setCancelable(false).build().showDialog();
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is the gallery pick, 2 is the camera capture, and 1001 is the crop. The
		// first two both lead to cropPhoto, so every displayed image has been through the crop
		// step.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());// 裁剪图片
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// 拍照保存的文件在根目录下
				File temp = new File(
						Environment.getExternalStorageDirectory() + "/"
								+ option_flag + index + ".jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		// The crop result is accepted whenever data is non-null, without checking resultCode.
		// index is incremented only after showPhoto has used it, so the displayed path and the
		// next capture's file names do not collide.
		case 1001:
			if (data != null) {
				// 显示裁剪后的照片
				showPhoto(Environment.getExternalStorageDirectory() + "/"
						+ option_flag + index + "_crop.jpg");
				index++;
			}
			break;
		}
	}

	/**
	 * Adds one cropped image to the group named by option_flag. The current list size picks the
	 * slot: size 0 fills slot 1, size 1 fills slot 2, and size 2 fills slot 3 and hides the add
	 * button so no fourth image can be chosen. With option_flag "car_image", or with a full list,
	 * nothing is added.
	 */
	public void showPhoto(String path) {
		// The bottom dialog is dismissed on every result, whichever branch follows.
		bottomDialog.dismiss();
		Bitmap bmp = BitmapUtils.compressImageFromFile(path);
		if (option_flag.equals("xsz")) {
			if (xsz_url_list.size() == 0) {
				add_xsz_img1.setImageBitmap(bmp);
				add_xsz_img1.setVisibility(View.VISIBLE);
				xsz_url_list.add(path);
			} else if (xsz_url_list.size() == 1) {
				add_xsz_img2.setImageBitmap(bmp);
				add_xsz_img2.setVisibility(View.VISIBLE);
				xsz_url_list.add(path);
			} else if (xsz_url_list.size() == 2) {
				add_xsz_img3.setImageBitmap(bmp);
				add_xsz_img3.setVisibility(View.VISIBLE);
				xsz_url_list.add(path);
				add_xsz_img.setVisibility(View.GONE);
			}
		} else if (option_flag.equals("yyz")) {
			if (yyz_url_list.size() == 0) {
				add_yyz_img1.setImageBitmap(bmp);
				add_yyz_img1.setVisibility(View.VISIBLE);
				yyz_url_list.add(path);
			} else if (yyz_url_list.size() == 1) {
				add_yyz_img2.setImageBitmap(bmp);
				add_yyz_img2.setVisibility(View.VISIBLE);
				yyz_url_list.add(path);
			} else if (yyz_url_list.size() == 2) {
				add_yyz_img3.setImageBitmap(bmp);
				add_yyz_img3.setVisibility(View.VISIBLE);
				yyz_url_list.add(path);
				add_yyz_img.setVisibility(View.GONE);
			}
		} else if (option_flag.equals("bxd")) {
			if (bxd_url_list.size() == 0) {
				add_bxd_img1.setImageBitmap(bmp);
				add_bxd_img1.setVisibility(View.VISIBLE);
				bxd_url_list.add(path);
			} else if (bxd_url_list.size() == 1) {
				add_bxd_img2.setImageBitmap(bmp);
				add_bxd_img2.setVisibility(View.VISIBLE);
				bxd_url_list.add(path);
			} else if (bxd_url_list.size() == 2) {
				add_bxd_img3.setImageBitmap(bmp);
				add_bxd_img3.setVisibility(View.VISIBLE);
				bxd_url_list.add(path);
				add_bxd_img.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The save button is registered here in initData; the back id finishes the activity when
		// it reaches this listener.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.navigation_right_button:
			// Okhttp上传附件
			upLoadAnnex();
			break;
		}
	}

	/** 上传附件 */
	private void httpUpload() {

		String country, town;
		if (current_address_country == null) {
			country = "0";
		} else {
			country = current_address_country.getId() + "";
		}
		if (current_address_town == null) {
			town = "0";
		} else {
			town = current_address_town.getId() + "";
		}

		// The phone is read on the UI thread before the worker starts, so the thread only reads
		// these three locals.
		String phone = PreferenceAdapter.loadLoginAccount(context);

		ShowproDialog("正在保存...");
		new Thread() {
			public void run() {
				// The Message is taken before the request so that the error path and the response
				// callback send the same object, with what set to 1 for a response or 2 for a
				// failure.
				final Message msg = handler.obtainMessage();
				try {
					OkHttpClientManager.getInstance();
					OkHttpClientManager.UploadDelegate upload = OkHttpClientManager
							.getUploadDelegate();
					Param p7 = new Param("country", country);
					Param p8 = new Param("town", town);
					Param p10 = new Param("phone", phone);

					int arrayLength = xsz_url_list.size() + yyz_url_list.size()
							+ bxd_url_list.size();
					int arrayLength_car = car_url_list.size();

					String[] fileNameArray = new String[arrayLength
							+ arrayLength_car];
					fileArray = new File[arrayLength + arrayLength_car];

					if (arrayLength_car == 1) {
						fileNameArray[0] = "car_photo";
						fileArray[0] = new File(car_url_list.get(0));

						// Every attachment field in this method is named "annex", unlike
						// upLoadAnnex, which numbers the names.
						for (int i = 1; i <= arrayLength; i++) {
							fileNameArray[i] = "annex" + "";
						}

						for (int i = 1; i <= xsz_url_list.size(); i++) {
							fileArray[i] = new File(xsz_url_list.get(i - 1));
						}
						for (int i = 1; i <= yyz_url_list.size(); i++) {
							// The yyz files start right after the xsz files and the bxd files
							// after both, so the offsets are the sizes of the earlier lists plus
							// the loop counter.
							fileArray[xsz_url_list.size() + i] = new File(
									yyz_url_list.get(i - 1));
						}
						for (int i = 1; i <= bxd_url_list.size(); i++) {
							fileArray[xsz_url_list.size() + yyz_url_list.size()
									+ i] = new File(bxd_url_list.get(i - 1));
						}
					} else {

						for (int i = 0; i < arrayLength; i++) {
							fileNameArray[i] = "annex" + "";
						}

						for (int i = 0; i < xsz_url_list.size(); i++) {
							fileArray[i] = new File(xsz_url_list.get(i));
						}
						for (int i = 0; i < yyz_url_list.size(); i++) {
							fileArray[xsz_url_list.size() + i] = new File(
									yyz_url_list.get(i));
						}
						for (int i = 0; i < bxd_url_list.size(); i++) {
							fileArray[xsz_url_list.size() + yyz_url_list.size()
									+ i] = new File(bxd_url_list.get(i));
						}
					}

					for (int i = 0; i < fileNameArray.length; i++) {
						Log.e("查看" + i, fileArray[i].toString());
					}

					// The request carries the country and phone params along with the file parts.
					upload.postAsyn(SystemConstant.URL.ADD_MYCAR,
							fileNameArray, fileArray, new Param[] { p7, p10 },
							new ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									msg.what = 2;
									e.printStackTrace();
									handler.sendMessage(msg);
								}

								@Override
								public void onResponse(String response) {
									Log.e("添加车辆返回", response);
									msg.what = 1;
									msg.obj = response;
									handler.sendMessage(msg);
								}

							}, null);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/** 上传附件 */
	public void upLoadAnnex() {
		ShowproDialog("正在保存...");
		new Thread() {
			public void run() {
				final Message msg = handler.obtainMessage();
				try {
					OkHttpClientManager.getInstance();
					OkHttpClientManager.UploadDelegate upload = OkHttpClientManager
							.getUploadDelegate();
					Param p1 = new Param("phone",
							PreferenceAdapter.loadLoginAccount(context));
					int arrayLength = xsz_url_list.size() + yyz_url_list.size()
							+ bxd_url_list.size();
					int arrayLength_car = car_url_list.size();

					String[] fileNameArray = new String[arrayLength
							+ arrayLength_car];
					fileArray = new File[arrayLength + arrayLength_car];

					for (int i = 0; i < arrayLength; i++) {
						// Names count from 1, so position i is sent as annex(i+1).
						fileNameArray[i] = "annex" + (i + 1);
					}

					for (int i = 0; i < xsz_url_list.size(); i++) {
						fileArray[i] = new File(xsz_url_list.get(i));
					}
					for (int i = 0; i < yyz_url_list.size(); i++) {
						fileArray[xsz_url_list.size() + i] = new File(
								yyz_url_list.get(i));
					}
					for (int i = 0; i < bxd_url_list.size(); i++) {
						fileArray[xsz_url_list.size() + yyz_url_list.size() + i] = new File(
								bxd_url_list.get(i));
					}

					// With all lists empty the arrays have length 0, and the method stops here
					// before any request is sent.
					if (fileArray.length <= 0) {
						// This runs on a worker thread, so the toast and the dialog are handed to
						// the UI thread and this thread ends.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "请至少上传一张以上的附件",
										Toast.LENGTH_SHORT).show();
								if (progressBuilder != null
										&& progressBuilder.dialogIsShowing()) {
									progressBuilder.dismiss();
								}
							}
						});

						return;
					}
					// postAsyn reports through the callback, and both outcomes reach the UI
					// through handler rather than touching views from a callback thread.
					upload.postAsyn(SystemConstant.URL.ADD_MYCAR,
							fileNameArray, fileArray, new Param[] { p1 },
							new ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									msg.what = 2;
									e.printStackTrace();
									handler.sendMessage(msg);
								}

								@Override
								public void onResponse(String response) {
									Log.e("添加车辆返回", response);
									msg.what = 1;
									msg.obj = response;
									handler.sendMessage(msg);
								}

							}, null);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/** 处理上传结果与地址列表数据的回调 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					try {
						// The response body is expected to be a JSON object with an integer
						// result_code; a parse failure is only logged, and the activity stays
						// open.
						JSONObject j = new JSONObject(msg.obj.toString());
						int result_code = j.getInt("result_code");
						// On result_code 0 the account's cars are removed from the local database,
						// the caller gets result code 1, the numbered temporary images are
						// deleted, and the activity finishes.
						if (result_code == 0) {
							// 删除sqlite数据库中，当前车辆所属人的所有车辆信息
							main04DB.deleteAllCar(PreferenceAdapter
									.loadLoginAccount(Tab04_CarInfoAddActivity.this));
							Toast.makeText(context, "添加成功，工作人员正在审核···",
									Toast.LENGTH_SHORT).show();
							Log.d("IncreasingVehicleActivity", "handler通信返回111111");
							setResult(1);

							if (progressBuilder != null
									&& progressBuilder.dialogIsShowing()) {
								progressBuilder.dismiss();
							}
							deleteImages();// 删除无用缓存图片
							finish();
							return false;
						} else {
							// A non-zero code is turned into message text by looking up its
							// decimal string in DDDHApplication.jniCallBackParam; the lookup
							// result is shown as given.
							String resultString = DDDHApplication.jniCallBackParam
									.get(String.valueOf(result_code));
							Toast.makeText(context, resultString,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:

					Log.d("IncreasingVehicleActivity", "handler通信返回22222");
					Toast.makeText(Tab04_CarInfoAddActivity.this, "提交信息失败，请重新提交",
							Toast.LENGTH_SHORT).show();
					break;
				case 30:
					// 第一列的地址
					try {
						// The list replaces both the field and the dialog's and adapter's copies,
						// so all three refer to the same new list before the redraw.
						deck1list = (List<AddressBean>) msg.obj;
						leftDialog2Deck.setDeck1list(deck1list);
						adapter1.setList(deck1list);
						adapter1.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 50:
					// 第二列的地址
					try {
						// Same replacement for the second (town) column.
						deck2list = (List<AddressBean>) msg.obj;
						leftDialog2Deck.setDeck2list(deck2list);
						adapter2.setList(deck2list);
						adapter2.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();

				return false;
			} finally {
				if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
				}
			}

			return false;
		}
	});

	/** 调用系统裁剪，结果写入 option_flag + index + "_crop.jpg" */
	public void cropPhoto(Uri uri) { 
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        // 设置裁剪 
        intent.putExtra("scale", true); 
        intent.putExtra("crop", "true"); 
        File f = new File(Environment.getExternalStorageDirectory() + "/" + option_flag + index + "_crop.jpg");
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
	/**
	 * Choosing a car type only closes the dialog; the position is not stored anywhere in this
	 * class.
	 */
	OnItemClickListener carType_dialogItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			carTypeDialog.dismiss();
		}
	};

	/** 第2列（乡镇）选中回调函数 */
	private LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener deck2ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck2ItemClickListener() {
		@Override
		public void OnDeck2Click(AddressBean address) {
			current_address_town = address;
			leftDialog2Deck.dismiss();
		}
	};

	/** 第1列（区县）选中回调函数 */
	private LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener deck1ItemClickListener = new LeftDialogDeckCountyAndTown.OnDeck1ItemClickListener() {
		@Override
		public void OnDeck1Click(AddressBean address) {
			current_address_country = address;
		}
	};

	/** 创建保存进度对话框，按返回键可关闭 */
	public void ShowproDialog(String msg) {
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false)
				.setOnKeyListener(new Dialog.OnKeyListener() {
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
}
