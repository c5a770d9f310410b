/*
 * Shows the app's name, version and contact numbers, opens the dialer when a number is tapped, and
 * checks for, downloads and installs an update. The update check splits a '#'-separated config
 * from PreferenceAdapter into version, size in bytes and download URL, then compares that version
 * with the installed one. If they differ and the user confirms, a progress dialog opens and a
 * worker thread streams the file into savePath. The thread reports through handler, which moves
 * the dialog, launches the installer when the download ends, or shows an error. The back key can
 * set interceptFlag, which stops the download loop.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.Appation;
import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 关于我们
 * 
 */
@SuppressLint("HandlerLeak") public class Tab04_AboutUsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView tab04_aboutus_lxwm_imgbtn;
	private Context context;
	private TextView title,tv_appname,tv_appversion;
	private LinearLayout ll_jcgx,ll_yjfk;
	private TextView callus_cq1, callus_cq2, callus_cq3, callus_cq4;
	private TextView callus_dz1;
	private TextView tv_sytkhzc;
	/**
	 * verSion, fileSzie, apkUrl and saveFileName are filled by the update check and read later by
	 * the notice, the download thread and installApk, so the check must run before any download.
	 */
	String verSion="";
	double fileSzie=0;
	String apkUrl = "";// 下载路径
	String saveFileName = "";// 保存
	/**
	 * Static and set in onCreate; saveFileName is built from it, so every download lands in this
	 * folder under external storage.
	 */
	private static String savePath = "";
	private CustomProgressDialog.Builder progressBuilder,prodialogDown;
	/**
	 * Message codes sent from the download thread to handler; they only need to differ from each
	 * other.
	 */
	private static final int DOWN_UPDATE = 10000;// 更新视图
	private static final int DOWN_OVER = 20000;// 下载完成
	private static final int DOWN_ERR = 30000;// 下载出错

	private Thread downLoadThread;// 下载线程
	/**
	 * Set to true to make the download loop exit after its current chunk.
	 */
	private boolean interceptFlag = false;// 中止下载
	/**
	 * Byte count so far, written by the download thread and read by handler on each DOWN_UPDATE.
	 */
	int progress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_aboutus);
		initView();
		initData();
		// initView already attached listeners to ll_jcgx and ll_yjfk; these calls replace them
		// with equivalent ones.
		setClickEvent(tab04_aboutus_lxwm_imgbtn);
		setClickEvent(ll_jcgx);
		setClickEvent(ll_yjfk);
		// The download folder is created here, ahead of any check, so the download thread's
		// FileOutputStream has a parent directory to write into.
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		savePath = sdPath + "/com.cq.dddh/download/";
		File f = new File(savePath);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public void initView() {
		// context must be set before initData and the listeners, which all use it.
		context = this;
		title = (TextView) this.findViewById(R.id.title_text);
		tv_appname = (TextView) this.findViewById(R.id.tab04_aboutus_appname);
		tv_appversion = (TextView) this.findViewById(R.id.tab04_aboutus_appversion);
		tab04_aboutus_lxwm_imgbtn = (ImageView) this
				.findViewById(R.id.tab04_aboutus_lxwm_imgbtn);
		ll_jcgx = (LinearLayout) this.findViewById(R.id.tab04_aboutus_ll_jcgx);
		ll_yjfk = (LinearLayout) this.findViewById(R.id.tab04_aboutus_ll_yjfk);
		tv_sytkhzc=(TextView) this.findViewById(R.id.tv_sytkhzc);
		callus_cq1 = (TextView) this.findViewById(R.id.callus_cq_1);
		callus_cq2 = (TextView) this.findViewById(R.id.callus_cq_2);
		callus_cq3  = (TextView) this.findViewById(R.id.callus_cq_3);
		callus_cq4  = (TextView) this.findViewById(R.id.callus_cq_4);
		callus_dz1 = (TextView) this.findViewById(R.id.callus_dz_1);

		setClickEvent(ll_jcgx);
		setClickEvent(ll_yjfk);
		setClickEvent(callus_cq1);
		setClickEvent(callus_cq2);
		setClickEvent(callus_cq3);
		setClickEvent(callus_cq4);
		setClickEvent(callus_dz1);
		// Opens the disclaimer in read-only mode; the just_look extra hides its accept button.
		tv_sytkhzc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(context, Tab04_AboutUsProActivity.class);
				it.putExtra("just_look", true);
				startActivity(it);
			}
		});
	}

	public void initData() {
		title.setText("关于我们");
		tv_appname.setText("优搭速配");
		// Shown with a leading v, so a version of 2.1 displays as v2.1.
		String version = Appation.getVersion(context);
		tv_appversion.setText("v"+version);
		// Underlined only for display; the numbers actually dialed are the ones passed to callus
		// in setClickEvent.
		callus_cq1.setText(Html.fromHtml("<u>000-00000001</u>")); 
		callus_cq2.setText(Html.fromHtml("<u>000-00000002</u>")); 
		callus_cq3.setText(Html.fromHtml("<u>000-00000003</u>")); 
		callus_cq4.setText(Html.fromHtml("<u>000-00000004</u>")); 
		callus_dz1.setText(Html.fromHtml("<u>00000000005</u>")); 
	}

	/**
	 * Attaches one click listener that dispatches by view id and a touch listener that tints the
	 * two list rows; ids not in the switch do nothing on click.
	 */
	public void setClickEvent(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tab04_aboutus_ll_jcgx:
					ShowproDialog("正在检查更新......");
					// The stored config is read as version#sizeInBytes#url; a null config, a
					// missing part or a non-numeric size throws inside the try and ends as a
					// failed check.
					String config=PreferenceAdapter.loadVersion(context);
					try{
					verSion=config.split("#")[0];
					fileSzie=Double.parseDouble(config.split("#")[1]);
					apkUrl=config.split("#")[2];
					// For example, version 2.0 gives savePath + "2.0YDSP.apk".
					saveFileName = savePath + verSion + "YDSP.apk";
					}catch(Exception e){
						// progressBuilder was just created by ShowproDialog, so it is non-null
						// here.
						if (progressBuilder.dialogIsShowing()) {
							progressBuilder.dismiss();
						}
						Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
						// Leaves the switch so the version comparison is skipped after a failed
						// parse.
						break;
					}
					// Plain string equality: any difference, including a lower stored version, is
					// offered as an update.
					if(Appation.getVersion(context).equals(verSion)){
						Toast.makeText(context, "您当前的版本已是最新版本", Toast.LENGTH_SHORT).show();
					}else{
						// Converts bytes to MB and rounds half-up to two places, e.g. 3000000
						// bytes is 2.861... MB and shows as 2.86M.
						double sizeInMb=fileSzie / (1024*1024);
						BigDecimal b = new BigDecimal(sizeInMb);
						float f3 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); 
						showNotice("更新版本:"+verSion+"\n大小:"+f3+"M");
					}
					// The checking dialog is closed in both branches, after the toast or the
					// notice has been shown.
					if (progressBuilder.dialogIsShowing()) {
						progressBuilder.dismiss();
					}
					break;
				case R.id.callus_cq_1:
					callus("00000000001");
					break;
				case R.id.callus_cq_2:
					callus("00000000002");
					break;
				case R.id.callus_cq_3:
					callus("00000000003");
					break;
				case R.id.callus_cq_4:
					callus("00000000004");
					break;
				case R.id.callus_dz_1:
					callus("00000000005");
					break;
				default:
					break;
				}
			}
		});

		// 按下和抬起时改变背景颜色
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only press and release change the colour; returning false leaves the event
				// unconsumed, so the click listener still fires.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					switch (v.getId()) {
					case R.id.tab04_aboutus_ll_yjfk:
						v.setBackgroundColor(Color.parseColor("#eeeeee"));
						break;
					case R.id.tab04_aboutus_ll_jcgx:
						v.setBackgroundColor(Color.parseColor("#eeeeee"));
						break;
					}
					break;
				case MotionEvent.ACTION_UP:// 抬起
					switch (v.getId()) {
					case R.id.tab04_aboutus_ll_yjfk:
						v.setBackgroundColor(Color.parseColor("#FDFFFA"));
						break;
					case R.id.tab04_aboutus_ll_jcgx:
						v.setBackgroundColor(Color.parseColor("#FDFFFA"));
						break;
					}
					break;
				}
				return false;
			}
		});

	}

	public void callus(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	/**
	 * Builds a fresh builder on every call and keeps it in progressBuilder for the update check to
	 * dismiss; the back key also dismisses it despite setCancelable(false).
	 */
	public void ShowproDialog(String msg) {
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听按键
							progressBuilder.dismiss();
						}
						return false;
					}
				}).build();
	}

	@Override
	public void onClick(View v) {
		// Only the image_back id finishes the activity; any other id is ignored.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}

	}

	public void showNotice(String msg) {
		final TipsDialog.Builder builder = new TipsDialog.Builder(context);
		// The positive button closes the notice, creates the download dialog with fileSzie as its
		// maximum, then starts the thread, so the dialog exists before the first progress message.
		builder.setTitle("发现新版本").setMessage(msg)
				.setDefaultNegativeButtonClickListener(true)
				.setOnPositiveButtonClickListener("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
								// 下载
								downProDilog((int) fileSzie);
								downloadApk();

							}
						}).build().showDialog();
	}

	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	private void downloadApk() {
		// Reset first, because handler sets interceptFlag to true when a previous download
		// finishes.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();

	}

	/**
	 * 下载线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@SuppressLint("SdCardPath")
		@Override
		public void run() {
			// A malformed URL or any network or file error becomes DOWN_ERR; try-with-resources
			// closes both streams on every exit path.
			try {
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 创建输出文件
				try (InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(new File(saveFileName))) {
					int count = 0;
					byte buf[] = new byte[1024];

					// Each pass reads up to 1024 bytes, adds them to count and posts DOWN_UPDATE;
					// a read of 0 or -1 ends the loop with DOWN_OVER, while interceptFlag ends it
					// with no message.
					do {
						int numread = is.read(buf);
						count += numread;
						// 当前进度
						progress = count;
						handler.sendEmptyMessage(DOWN_UPDATE);
						if (numread <= 0) {
							// 下载完成通知安装
							handler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);// 点击取消停止下载
				}

			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(DOWN_ERR);
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(DOWN_ERR);
				e.printStackTrace();
			}
		}
	};

	/**
	 * The maximum is the advertised size in bytes cast to int, matching progress, which also
	 * counts bytes.
	 */
	public void downProDilog(int szie) {
		prodialogDown = new CustomProgressDialog.Builder(context);
		prodialogDown.setHasProgress(true).setTitle("正在下载更新")
				.setCancelable(false).setMax(szie)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						try {
							if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听按键
								if (prodialogDown != null) {
									if (prodialogDown.dialogIsShowing()) {
										prodialogDown.dismiss();
										// Nulling the builder makes handler drop later progress
										// messages, and the flag plus interrupt end the download
										// loop after its current chunk.
										prodialogDown = null;
										// 按返回键取消更新
										interceptFlag = true;
										// 中止线程下载
										downLoadThread.interrupt();// 中止线程请求
									}
								}
							}
						} catch (Exception e) {
						}
						return false;
					}
				}).build();
	}

	/**
	 * Created during construction on the UI thread, so the dialog updates and installApk that the
	 * worker triggers run on that thread.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				if (prodialogDown != null) {
					prodialogDown.setProgress(progress);// 设置进度
				}
				break;
			// Closes the download dialog, then launches the installer on saveFileName.
			case DOWN_OVER:
				// 下载完成
				interceptFlag = true;
				if (prodialogDown != null) {
					if (prodialogDown.dialogIsShowing()) {
						prodialogDown.dismiss();
						prodialogDown = null;
					}
				}
				installApk();
				break;
			case DOWN_ERR:
				if (prodialogDown != null) {
					if (prodialogDown.dialogIsShowing()) {
						prodialogDown.dismiss();
						prodialogDown = null;
						// The error toast appears only if the download dialog was still open;
						// after a back-key cancel the builder is null and nothing is shown.
						Toast.makeText(context, "下载出错!", Toast.LENGTH_SHORT)
						.show();
					}
				}
				break;
			default:
				break;
			}

		}
	};

}
