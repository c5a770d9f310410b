/*
 * Lets the user attach up to three photos to each of three vehicle document categories: driving
 * licence, operating permit and insurance policy. A category button records the category in
 * dialogForWho and opens a shared two-choice dialog. The camera route reserves a slot, creates its
 * file and launches capture and then crop. The gallery route reserves a slot and copies the picked
 * image into the slot's file. Both routes end in showAndSavaPath, which decodes a thumbnail into
 * the slot named by the category's counter and keeps the file path; cancellations and failures
 * release the reserved slot. The confirm button returns every count and path array to the caller.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.view.dialog.DialogButtonVertical;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 添加车辆附件信息的界面
 */
public class UploadCarAccessory extends Activity implements View.OnClickListener {

	/**
	 * Result codes for the caller: 799 comes with the counts and path extras on confirm, 899 comes
	 * with no data.
	 */
	public static final int UPLOAD_CARACCESSORY_OK = 799;
	public static final int UPLOAD_CARACCESSORY_QUIT = 899;
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	public static final int TAKE_PHOTO = 1;
	public static final int CHOOSE_PHOTO = 2;
	public static final int CROP_PHOTO = 3;
	private ImageView drivingImg1, drivingImg2, drivingImg3;
	private ImageView permitImg1, permitImg2, permitImg3;
	private ImageView policyImg1, policyImg2, policyImg3;
	private TextView title;
	private Button uploadDriving, uploadPermit, uploadPolicy, uploadOk;
	/**
	 * Each counter is also the number of the slot filled last, kept between 0 and 3. It is raised
	 * before an external activity starts, so the result handler already knows which slot the image
	 * belongs to.
	 */
	private int drivingImgNums = 0; // 行驶证信息图片个数
	private int permitImgNums = 0; // 营运证信息图片个数
	private int policyImgNums = 0; // 保险单信息图片个数
	/**
	 * Set by takephoto or by the gallery copy, then read by the crop request and by every decode,
	 * so it must stay unchanged from launch until the result arrives.
	 */
	private Uri imageUri;// 此次操作的图片的路径
	/**
	 * Each array is indexed by count minus one; slots never filled stay null, and the whole array
	 * is returned on confirm.
	 */
	private String[] drivingImgAddress = new String[3]; // 行驶证信息图片来源路径
	private String[] permitImgAddress = new String[3]; // 营运证信息图片来源路径
	private String[] policyImgAddress = new String[3]; // 保险单信息图片来源路径
	private DialogButtonVertical dialog; // 自定义dialog
	/**
	 * 1 means driving, 2 permit, 3 policy. It is set before the dialog opens and read by every
	 * later step of the flow.
	 */
	private int dialogForWho; // 判断dialog是谁弹出的
	/**
	 * Thumbnail size in pixels, derived from 76dp and used only to compute the sample rate.
	 */
	private int ww;
	private int hh;
	/**
	 * Decoded thumbnails are held in fields so that onDestroy can recycle them.
	 */
	private Bitmap bitmapdriving1 = null;
	private Bitmap bitmapdriving2 = null;
	private Bitmap bitmapdriving3 = null;
	private Bitmap bitmappermit1 = null;
	private Bitmap bitmappermit2 = null;
	private Bitmap bitmappermit3 = null;
	private Bitmap bitmappolicy1 = null;
	private Bitmap bitmappolicy2 = null;
	private Bitmap bitmappolicy3 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadcar_accessory);
		// initView must run first, because initData attaches listeners to the views it finds.
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		uploadOk = (Button) findViewById(R.id.car_accessory_ok);
		uploadDriving = (Button) findViewById(R.id.upload_driving);
		uploadPermit = (Button) findViewById(R.id.upload_permit);
		uploadPolicy = (Button) findViewById(R.id.upload_policy);
		drivingImg1 = (ImageView) findViewById(R.id.drivingimg1);
		drivingImg2 = (ImageView) findViewById(R.id.drivingimg2);
		drivingImg3 = (ImageView) findViewById(R.id.drivingimg3);
		permitImg1 = (ImageView) findViewById(R.id.permitimg1);
		permitImg2 = (ImageView) findViewById(R.id.permitimg2);
		permitImg3 = (ImageView) findViewById(R.id.permitimg3);
		policyImg1 = (ImageView) findViewById(R.id.policyimg1);
		policyImg2 = (ImageView) findViewById(R.id.policyimg2);
		policyImg3 = (ImageView) findViewById(R.id.policyimg3);
	}

	private void initData() {
		title.setText("车辆信息附件");
		uploadDriving.setOnClickListener(this);
		uploadPermit.setOnClickListener(this);
		uploadPolicy.setOnClickListener(this);
		uploadOk.setOnClickListener(uploadOkListener);
		// One dialog instance serves all three categories; dialogForWho tells the handlers which
		// category opened it.
		dialog = new DialogButtonVertical(this);
		dialog.setFirstButton("摄像头拍照", dialogButtonClick);
		dialog.setSecondButton("从相册中选择照片", dialogButtonClick);
		dialog.setCancelable(false); // 不允许返回键去取消
		ww = ScreenUtils.dip2px(this, 76);
		hh = ScreenUtils.dip2px(this, 76);
	}

	@Override
	public void onClick(View v) {
		// Each upload button only records its category and shows the dialog; the choice itself is
		// handled in dialogButtonClick.
		switch (v.getId()) {
		case R.id.image_back:
			setResult(UPLOAD_CARACCESSORY_QUIT);
			finish();
			break;
		case R.id.upload_driving:
			dialogForWho = 1;
			dialog.show();
			break;
		case R.id.upload_permit:
			dialogForWho = 2;
			dialog.show();
			break;
		case R.id.upload_policy:
			dialogForWho = 3;
			dialog.show();
			break;
		default:
			break;
		}
	}

	View.OnClickListener uploadOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The caller reads these six extras by key; path entries beyond each count are null.
			Intent intent = new Intent();
			intent.putExtra("drivingImgNums", drivingImgNums);
			intent.putExtra("drivingImgAddress", drivingImgAddress);
			intent.putExtra("permitImgNums", permitImgNums);
			intent.putExtra("permitImgAddress", permitImgAddress);
			intent.putExtra("policyImgNums", policyImgNums);
			intent.putExtra("policyImgAddress", policyImgAddress);
			setResult(UPLOAD_CARACCESSORY_OK, intent);
			finish();
		}
	};

	DialogInterface.OnClickListener dialogButtonClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which 1 goes to the camera and 2 to the gallery; any other value does nothing. The
			// dialog is dismissed before the next activity starts.
			switch (which) {
			case 1:
				dialog.dismiss();
				takephoto();
				break;
			case 2:
				dialog.dismiss();
				choocephoto();
				break;
			}
		}
	};

	/**
	 * 相机拍照
	 */
	private void takephoto() {
		// Each case refuses a fourth image with a toast. Otherwise it raises the counter first so
		// the file name matches the slot, for example the third driving photo goes to
		// "drivingimg3". If the file cannot be created, the counter is lowered again so the slot
		// stays free.
		switch (dialogForWho) {
		case 1:
			if (drivingImgNums == 3) {
				Toast.makeText(UploadCarAccessory.this, "行驶证信息最多上传三张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			drivingImgNums++;
			File outputImage = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.cq.dddh", "drivingimg"
					+ drivingImgNums);
			try {
				// An older file for the same slot is deleted so a retake replaces it, and the
				// camera gets a fresh empty file to write into.
				if (outputImage.exists()) {
					outputImage.delete();
				}
				outputImage.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				drivingImgNums--;
				return;
			}
			imageUri = Uri.fromFile(outputImage);
			break;
		case 2:
			if (permitImgNums == 3) {
				Toast.makeText(UploadCarAccessory.this, "营运证证信息最多上传三张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			permitImgNums++;
			File outputImage2 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.cq.dddh", "permitimg"
					+ permitImgNums);
			try {
				if (outputImage2.exists()) {
					outputImage2.delete();
				}
				outputImage2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				permitImgNums--;
				return;
			}
			imageUri = Uri.fromFile(outputImage2);
			break;
		case 3:
			if (policyImgNums == 3) {
				Toast.makeText(UploadCarAccessory.this, "营运证证信息最多上传三张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			policyImgNums++;
			File outputImage3 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.cq.dddh", "policyimg"
					+ policyImgNums);
			try {
				if (outputImage3.exists()) {
					outputImage3.delete();
				}
				outputImage3.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				policyImgNums--;
				return;
			}
			imageUri = Uri.fromFile(outputImage3);
			break;
		}
		// With EXTRA_OUTPUT set, the camera writes the full image to the slot file, and the result
		// arrives under TAKE_PHOTO.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * 从相册中选择照片
	 */
	private void choocephoto() {
		// Only the slot is reserved here; its file is written when the gallery result arrives.
		switch (dialogForWho) {
		case 1:
			if (drivingImgNums < 3) {
				drivingImgNums++;
			} else {
				Toast.makeText(UploadCarAccessory.this, "行驶证信息最多上传三张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		case 2:
			if (permitImgNums < 3) {
				permitImgNums++;
			} else {
				Toast.makeText(UploadCarAccessory.this, "营运证信息最多上传三张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		case 3:
			if (policyImgNums < 3) {
				policyImgNums++;
			} else {
				Toast.makeText(UploadCarAccessory.this, "保险单信息最多上传三张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PHOTO:// 调用相机拍照
			if (resultCode == Activity.RESULT_OK) {
				// The crop reads and writes the same uri, so the cropped image replaces the photo
				// in place.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(imageUri, "image/*");
				intent.putExtra("scale", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CROP_PHOTO);
			} else {
				// A cancelled capture releases the slot reserved in takephoto; the > 0 guard keeps
				// the counter from going below zero.
				switch (dialogForWho) {
				case 1:
					if (drivingImgNums > 0) {
						drivingImgNums--;
					}
					break;
				case 2:
					if (permitImgNums > 0) {
						permitImgNums--;
					}
					break;
				case 3:
					if (policyImgNums > 0) {
						policyImgNums--;
					}
					break;
				}
			}
			break;
		case CHOOSE_PHOTO: // 从相册中选择
			if (resultCode == Activity.RESULT_OK) {
				// A gallery result is copied to the slot's file, named as a camera shot would be,
				// so the path kept for it names a real file.
				File picked = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.cq.dddh",
						dialogForWho == 1 ? "drivingimg" + drivingImgNums
								: dialogForWho == 2 ? "permitimg" + permitImgNums : "policyimg" + policyImgNums);
				// Copies in 8 KB chunks until read returns -1. On an IO error the slot is
				// released, and break leaves the switch without showing anything.
				try (InputStream in = getContentResolver().openInputStream(data.getData());
						OutputStream out = new FileOutputStream(picked)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} catch (IOException e) {
					e.printStackTrace();
					resultQuit();
					break;
				}
				imageUri = Uri.fromFile(picked);
				showAndSavaPath();
			} else {
				// A cancelled pick releases the slot reserved in choocephoto.
				resultQuit();
			}
			break;
		case CROP_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				showAndSavaPath();
			} else {
				// A cancelled crop releases the slot even though the camera file exists; the next
				// capture for that slot deletes and recreates the file.
				switch (dialogForWho) {
				case 1:
					if (drivingImgNums > 0) {
						drivingImgNums--;
					}
					break;
				case 2:
					if (permitImgNums > 0) {
						permitImgNums--;
					}
					break;
				case 3:
					if (policyImgNums > 0) {
						policyImgNums--;
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Undoes the slot reservation for the current category, never going below zero.
	 */
	private void resultQuit() {
		switch (dialogForWho) {
		case 1:
			if (drivingImgNums > 0) {
				drivingImgNums--;
			}
			break;
		case 2:
			if (permitImgNums > 0) {
				permitImgNums--;
			}
			break;
		case 3:
			if (policyImgNums > 0) {
				policyImgNums--;
			}
			break;
		}
	}

	private void showAndSavaPath() {
		// Decodes in two passes. The bounds-only pass reads the size without allocating pixels;
		// the second pass decodes with the computed sample rate in RGB_565, which uses 2 bytes per
		// pixel instead of the 4 of ARGB_8888.
		BitmapFactory.Options options;
		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeImageUri(options);
			int h = options.outHeight;
			int w = options.outWidth;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// 按缩略图尺寸计算采样率
			int be = 1;
			// The sample rate is the longer side divided by the 76dp thumbnail size, using integer
			// division. At density 2 the thumbnail is 152px, so a 3000x4000 image gets 4000 / 152
			// = 26. A square image is scaled by its width.
			if (w >= h && w > ww) {
				be = options.outWidth / ww;
			} else if (w < h && h > hh) {
				be = options.outHeight / hh;
			}
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;

			options.inJustDecodeBounds = false;

			// The counter picks the view and array index. For example, a second permit image has
			// permitImgNums 2, so it goes into permitImg2 and permitImgAddress[1]. The stored path
			// is the file path of imageUri.
			switch (dialogForWho) {
			case 1:
				switch (drivingImgNums) {
				case 1:
					bitmapdriving1 = decodeImageUri(options);
					drivingImg1.setImageBitmap(bitmapdriving1);
					drivingImg1.setVisibility(View.VISIBLE);
					drivingImgAddress[0] = imageUri.getPath();
					break;
				case 2:
					bitmapdriving2 = decodeImageUri(options);
					drivingImg2.setImageBitmap(bitmapdriving2);
					drivingImg2.setVisibility(View.VISIBLE);
					drivingImgAddress[1] = imageUri.getPath();
					break;
				case 3:
					bitmapdriving3 = decodeImageUri(options);
					drivingImg3.setImageBitmap(bitmapdriving3);
					drivingImg3.setVisibility(View.VISIBLE);
					drivingImgAddress[2] = imageUri.getPath();
					break;
				}
				break;
			case 2:
				switch (permitImgNums) {
				case 1:
					bitmappermit1 = decodeImageUri(options);
					permitImg1.setImageBitmap(bitmappermit1);
					permitImg1.setVisibility(View.VISIBLE);
					permitImgAddress[0] = imageUri.getPath();
					break;
				case 2:
					bitmappermit2 = decodeImageUri(options);
					permitImg2.setImageBitmap(bitmappermit2);
					permitImg2.setVisibility(View.VISIBLE);
					permitImgAddress[1] = imageUri.getPath();
					break;
				case 3:
					bitmappermit3 = decodeImageUri(options);
					permitImg3.setImageBitmap(bitmappermit3);
					permitImg3.setVisibility(View.VISIBLE);
					permitImgAddress[2] = imageUri.getPath();
					break;
				}
				break;
			case 3:
				switch (policyImgNums) {
				case 1:
					bitmappolicy1 = decodeImageUri(options);
					policyImg1.setImageBitmap(bitmappolicy1);
					policyImg1.setVisibility(View.VISIBLE);
					policyImgAddress[0] = imageUri.getPath();
					break;
				case 2:
					bitmappolicy2 = decodeImageUri(options);
					policyImg2.setImageBitmap(bitmappolicy2);
					policyImg2.setVisibility(View.VISIBLE);
					policyImgAddress[1] = imageUri.getPath();
					break;
				case 3:
					bitmappolicy3 = decodeImageUri(options);
					policyImg3.setImageBitmap(bitmappolicy3);
					policyImg3.setVisibility(View.VISIBLE);
					policyImgAddress[2] = imageUri.getPath();
					break;
				}
				break;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			resultQuit();
		}
	}

	/**
	 * A new stream is opened on every call because decoding consumes it, so the bounds pass and
	 * the pixel pass each read the file. The stream is closed in finally even when decoding
	 * throws; a failed close is only logged.
	 */
	private Bitmap decodeImageUri(BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = getContentResolver().openInputStream(imageUri);
		try {
			// When inJustDecodeBounds is true this returns null and only fills outWidth and
			// outHeight.
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled once the activity is destroyed and its views are no longer drawn.
		recycleBitmap(bitmapdriving1);
		recycleBitmap(bitmapdriving2);
		recycleBitmap(bitmapdriving3);
		recycleBitmap(bitmappermit1);
		recycleBitmap(bitmappermit2);
		recycleBitmap(bitmappermit3);
		recycleBitmap(bitmappolicy1);
		recycleBitmap(bitmappolicy2);
		recycleBitmap(bitmappolicy3);
		drivingImgNums = 0;
		permitImgNums = 0;
		policyImgNums = 0;
		Log.d("UploadCarAccessory", "毁灭");
	}

	/**
	 * 释放图片
	 */
	private void recycleBitmap(Bitmap bitmap) {
		// The null check covers slots that were never decoded.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

}
