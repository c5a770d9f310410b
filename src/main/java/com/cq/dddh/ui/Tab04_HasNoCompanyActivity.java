/*
 * Lets the logged-in account pick up to three company attachment images, crop them and upload
 * them, or shows an in-audit layout when the stored company status marks one as pending. Each slot
 * runs the same chain: tapping its image sets option_flag, the option dialog starts the gallery or
 * the camera, onActivityResult passes the image to the cropper, and the crop result is shown in
 * that slot. The upload button sends the cropped files with the account phone number
 * asynchronously. The callback reports back through the handler, which updates the views and the
 * stored status. All files live under one external-storage folder that is emptied when the
 * activity is created.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.util.Utiles;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.OptionDialogUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab04_HasNoCompanyActivity extends BaseActivity implements OnClickListener {

	private TextView title_text;
	private TextView right_text;

	private RelativeLayout rel_annex1, rel_annex2, rel_annex3;
	private ImageView iv_annex1, iv_annex2, iv_annex3;
	private TextView tv_one_again;

	private LinearLayout ll_upload_success;
	private LinearLayout ll_main;
	private LinearLayout ll_in_audit;

	private Context context;
	/**
	 * Prefix of the slot being filled; every photo and crop path is built from it, so it must be
	 * set before the dialog opens and stay unchanged until the crop returns.
	 */
	private String option_flag = "annex1";

	/**
	 * Folder path ending in a slash, so file names are appended directly.
	 */
	private String companyFilePath;
	private Dialog photoDialog;
	/**
	 * Number of visible attachment slots, from 1 to 3; it decides which crop files the upload
	 * requires and sends.
	 */
	private int photo_number = 1;

	/**
	 * Holds the most recent progress dialog; it is replaced on each upload and dismissed by the
	 * handler.
	 */
	private CustomProgressDialog.Builder progressBuilder;

	private final int UPLOAD_SUCCESS = 100;
	private final int UPLOAD_FAIL = 101;

	/**
	 * Created with the activity, so its messages run on the activity's thread; upload callbacks
	 * post here instead of touching views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case UPLOAD_SUCCESS:
					Toast.makeText(context, "上传成功，附件将进行审核，请耐心等待...", Toast.LENGTH_SHORT).show();
					ll_upload_success.setVisibility(View.VISIBLE);
					// Saving status 2 makes the next creation of this activity show the in-audit
					// layout instead of the form.
					PreferenceAdapter.saveMyCompanyStatus(context, PreferenceAdapter.loadLoginAccount(context), "2");
					right_text.setVisibility(View.GONE);
					tv_one_again.setVisibility(View.GONE);
					break;

				case UPLOAD_FAIL:
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after success, failure and any exception, so the progress dialog does not
				// stay up after a result.
				if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.tab_04_hasnocompany);
		// Example: a storage root of /sdcard yields /sdcard/com.cq.dddh/mycompany/.
		companyFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.cq.dddh/mycompany/";

		File companyDir = new File(companyFilePath);
		if (!companyDir.exists()) {
			companyDir.mkdirs();
		}
		// Clears leftovers from an earlier visit, because the upload decides what was chosen only
		// by whether the crop files exist.
		deleteImages();
		initView();
		initData();
		initClick();

	}

	private void initView() {
		this.title_text = (TextView) findViewById(R.id.title_text);
		this.right_text = (TextView) findViewById(R.id.navigation_right_button);

		this.rel_annex1 = (RelativeLayout) findViewById(R.id.rel_annex1);
		this.rel_annex2 = (RelativeLayout) findViewById(R.id.rel_annex2);
		this.rel_annex3 = (RelativeLayout) findViewById(R.id.rel_annex3);
		this.iv_annex1 = (ImageView) findViewById(R.id.iv_annex1);
		this.iv_annex2 = (ImageView) findViewById(R.id.iv_annex2);
		this.iv_annex3 = (ImageView) findViewById(R.id.iv_annex3);
		this.tv_one_again = (TextView) findViewById(R.id.tv_one_again);
		this.tv_one_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.tv_one_again.getPaint().setAntiAlias(true);
		this.ll_upload_success = (LinearLayout) findViewById(R.id.ll_upload_success);
		this.ll_main = (LinearLayout) findViewById(R.id.ll_main);
		this.ll_in_audit = (LinearLayout) findViewById(R.id.ll_in_audit);
	}

	private void initData() {
		this.title_text.setText("公司附件");
		// Status is stored per login account; 1 shows the upload form, 2 the in-audit layout, and
		// any other value changes no visibility here.
		String status = PreferenceAdapter.loadMyCompanyStatus(context, PreferenceAdapter.loadLoginAccount(context));
		if ("1".equals(status)) {

			this.ll_main.setVisibility(View.VISIBLE);
			this.ll_in_audit.setVisibility(View.GONE);

			this.right_text.setText("上传附件");
			this.right_text.setVisibility(View.VISIBLE);

			this.rel_annex1.setVisibility(View.VISIBLE);

			// Gallery choice: the result arrives as request code 1 carrying the picked image Uri.
			OnClickListener onclick_xiangce = new OnClickListener() {
				public void onClick(View v) {
					Intent intent1 = new Intent(Intent.ACTION_PICK, null);
					intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent1, 1);
				}
			};

			OnClickListener onclick_xiangji = new OnClickListener() {
				public void onClick(View v) {

					// Camera choice writes the full image to option_flag.jpg, e.g. annex2.jpg,
					// which request code 2 later reads back.
					Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(companyFilePath, option_flag + ".jpg")));
					startActivityForResult(takePhotoIntent, 2);
				}
			};

			// The dialog is built only in this branch; the image click listeners show it.
			photoDialog = OptionDialogUtil.buildOptionDialog(context, 2, new int[] { R.drawable.photo_dialog,
					R.drawable.camare_dialog }, new String[] { "相册", "拍照" }, new View.OnClickListener[] {
					onclick_xiangce, onclick_xiangji });

		} else if ("2".equals(status)) {

			this.ll_main.setVisibility(View.GONE);
			this.ll_in_audit.setVisibility(View.VISIBLE);
		}

	}

	private void initClick() {
		this.right_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File file_annex1 = new File(companyFilePath + "annex1_crop.jpg");
				File file_annex2 = new File(companyFilePath + "annex2_crop.jpg");
				File file_annex3 = new File(companyFilePath + "annex3_crop.jpg");

				// With one slot and annex1 already cropped, every branch is skipped and the upload
				// proceeds.
				if (photo_number == 1 && !file_annex1.exists()) {

					if (!file_annex1.exists()) {
						Toast.makeText(context, "您还没有选择附件", Toast.LENGTH_SHORT).show();
						return;
					}

				} else if (photo_number == 2) {

					if (!file_annex1.exists() || !file_annex2.exists()) {
						Toast.makeText(context, "您还没有选择完成附件", Toast.LENGTH_SHORT).show();
						return;
					}

				} else if (photo_number == 3) {

					if (!file_annex1.exists() || !file_annex2.exists() || !file_annex3.exists()) {
						Toast.makeText(context, "您还没有选择完成附件", Toast.LENGTH_SHORT).show();
						return;
					}

				}

				ShowproDialog("正在上传附件...");

				// Example: photo_number 2 gives keys [company, company] and files
				// [annex1_crop.jpg, annex2_crop.jpg]; all parts share one form key.
				String[] fileKeys = new String[photo_number];
				File[] files = new File[photo_number];

				Param phoneParam = new Param("phone", PreferenceAdapter.loadLoginAccount(context));
				for (int i = 0; i < photo_number; i++) {
					fileKeys[i] = "company";
					if (i == 0) {
						files[0] = file_annex1;
					} else if (i == 1) {
						files[1] = file_annex2;
					} else {
						files[2] = file_annex3;
					}
				}

				OkHttpClientManager.getInstance();
				// Asynchronous: the click returns at once and the progress dialog stays until the
				// handler gets a result message.
				OkHttpClientManager.getUploadDelegate().postAsyn(SystemConstant.URL.UPLOAD_ANNEX_COMPANY, fileKeys,
						files, new Param[] { phoneParam }, new ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(UPLOAD_FAIL);
							}

							@Override
							public void onResponse(String response) {
								JSONObject jobj;
								try {
									jobj = new JSONObject(response);
									// Only result_code 0 counts as success; a missing key or a
									// non-JSON body throws and is reported as failure.
									if (0 == jobj.getInt("result_code")) {
										handler.sendEmptyMessage(UPLOAD_SUCCESS);
									} else {
										handler.sendEmptyMessage(UPLOAD_FAIL);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(UPLOAD_FAIL);
								}

							}
						}, null);

			}
		});

		// Each tap reveals the next slot: at 1 it shows slot 2, at 2 it shows slot 3, and reaching
		// 3 hides the link so the count stops there.
		this.tv_one_again.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (photo_number == 1) {

					rel_annex2.setVisibility(View.VISIBLE);

				} else if (photo_number == 2) {

					rel_annex3.setVisibility(View.VISIBLE);

				}

				photo_number++;

				if (photo_number == 3) {
					tv_one_again.setVisibility(View.GONE);
				}
			}
		});

		// Each image view selects its slot before opening the shared dialog.
		this.iv_annex1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				option_flag = "annex1";
				photoDialog.show();
			}
		});

		this.iv_annex2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				option_flag = "annex2";
				photoDialog.show();
			}
		});

		this.iv_annex3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				option_flag = "annex3";
				photoDialog.show();
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			// 相册
			if (resultCode == Activity.RESULT_OK) {
				Uri originalUri = data.getData();
				cropPhoto(originalUri);
			}
			break;

		case 2:
			// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// The camera returns no image data here; the photo is read from the file named in
				// the capture intent.
				File temp = new File(companyFilePath + option_flag + ".jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;

		case 1001:
			// Only data is checked here, not resultCode; an empty crop target left by a cancelled
			// or failed crop is removed so it is not taken for a chosen attachment.
			File crop = new File(companyFilePath + option_flag + "_crop.jpg");
			if (crop.length() == 0) {
				crop.delete();
			} else if (data != null) {
				// Shown only when the crop has content and the crop activity returned an intent.
				showPhoto(companyFilePath + option_flag + "_crop.jpg");
			}
			break;
		}
	}

	// 裁剪图片，结果保存到 option_flag + "_crop.jpg"
	public void cropPhoto(Uri uri) {
		// Starts the crop action on the given image, writing to option_flag_crop.jpg and returning
		// with request code 1001.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("scale", true);
		intent.putExtra("crop", "true");

		File temp = new File(companyFilePath + option_flag + "_crop.jpg");
		// The target is created empty beforehand, which is why request 1001 treats a zero length
		// as no crop.
		if (!temp.exists()) {
			try {
				temp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		startActivityForResult(intent, 1001);
	}

	// 裁剪原图后 显示
	public void showPhoto(String urlpath) {
		// Closes the source dialog, then loads the crop into the image view of the slot named by
		// option_flag; any other flag shows nothing.
		photoDialog.dismiss();
		if (option_flag.equals("annex1")) {

			Utiles.imageLoaderDisplayLocalImage(context, 5, urlpath, this.iv_annex1, null);
		} else if (option_flag.equals("annex2")) {
			Utiles.imageLoaderDisplayLocalImage(context, 5, urlpath, this.iv_annex2, null);
		} else if (option_flag.equals("annex3")) {
			Utiles.imageLoaderDisplayLocalImage(context, 5, urlpath, this.iv_annex3, null);
		}
	}

	// 清空所有照片
	private void deleteImages() {
		// companyFilePath already ends with a slash; File collapses the doubled separator, so
		// these are the same files used elsewhere.
		File annex1File = new File(companyFilePath + "/annex1.jpg");
		File annex1CropFile = new File(companyFilePath + "/annex1_crop.jpg");
		File annex2File = new File(companyFilePath + "/annex2.jpg");
		File annex2CropFile = new File(companyFilePath + "/annex2_crop.jpg");
		File annex3File = new File(companyFilePath + "/annex3.jpg");
		File annex3CropFile = new File(companyFilePath + "/annex3_crop.jpg");

		// Both the raw and the cropped image of each slot are removed.
		if (annex1File.exists()) {
			annex1File.delete();
		}
		if (annex1CropFile.exists()) {
			annex1CropFile.delete();
		}

		if (annex2File.exists()) {
			annex2File.delete();
		}
		if (annex2CropFile.exists()) {
			annex2CropFile.delete();
		}

		if (annex3File.exists()) {
			annex3File.delete();
		}
		if (annex3CropFile.exists()) {
			annex3CropFile.delete();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image is handled; it closes the activity.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		}
	}

	public void ShowproDialog(String msg) {
		// A new builder on each call replaces the field, so the handler dismisses the latest one.
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false).setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The dialog is not cancelable, so the back key is caught here to dismiss it;
				// returning false leaves the key unconsumed, and the upload itself keeps running.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressBuilder.dismiss();
				}
				return false;
			}
		}).build();
	}

}
