/*
 * Lets the user pick one of eight built-in head images from a grid and upload it as their avatar.
 * Tapping a cell clears the highlight on every attached cell, highlights the tapped one and
 * records it in a static field. The confirm button writes that image to a cache file on external
 * storage, shows a progress dialog and uploads the file with the logged-in phone number on a
 * background thread. The upload result comes back through the Handler, which either finishes with
 * result code 4 or shows a failure toast, and deletes the cache file in both cases.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.db.Main04DB;
import com.cq.dddh.uiadapter.GridViewAdapter;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.widget.view.PhotoGridItem;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab04_ChooseHeadActivity extends Activity implements View.OnClickListener
{
	/** 记录当前选择的图像 */
	private PhotoGridItem checked_item;
	/**
	 * Static, so it outlives the view that set it; the confirm button reads it at click time
	 * rather than the instance field.
	 */
	public static PhotoGridItem checked_item_temp;
	int[] imgs;
	GridView grid;
	Context context;
	Button okBtn;
	private DBHelper dbh;
	private SQLiteDatabase sqlDB;
	private Main04DB main04DB;
	CustomProgressDialog.Builder progressBuilder;
	String cachePath;

	/**
	 * Built with the default constructor on the main thread, so handleMessage runs on the UI
	 * thread, where the toasts and dialog dismissal must happen even though the messages come from
	 * upload callbacks.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case 1:
					deleteCacheFile();
					if (progressBuilder != null)
					{
						progressBuilder.dismiss();
					}
					Intent data = new Intent();
					data.putExtra("ok?", true);
					Tab04_ChooseHeadActivity.this.setResult(4, data);
					finish();
					break;
				case 2:
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					if (progressBuilder != null)
					{
						progressBuilder.dismiss();
					}
					deleteCacheFile();
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The writer, the uploader and this cleanup all use the same fixed file name; the result of
	 * delete is ignored, so a missing file is harmless.
	 */
	private void deleteCacheFile()
	{

		File f_cache = new File(cachePath + "head_cache.jpg");
		f_cache.delete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_choosehead);
		this.context = this;
		// Cleared before the grid is built so that a selection left over from an earlier instance
		// cannot be confirmed here.
		checked_item_temp = null;
		dbh = new DBHelper(context);
		// Opened for the life of the activity and closed in onDestroy.
		sqlDB = dbh.getWritableDatabase();
		main04DB = new Main04DB(sqlDB);
		okBtn = (Button) findViewById(R.id.tab04_choosehead_ok);
		grid = (GridView) findViewById(R.id.tab04_gridView);
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Ends with a slash so that appending "head_cache.jpg" gives a full file path.
		cachePath = sdPath + "/com.cq.dddh/head/";
		File f = new File(cachePath);
		if (!f.exists())
		{
			f.mkdirs();
		}
		imgs = new int[]
		{ R.drawable.head1, R.drawable.head2, R.drawable.head3, R.drawable.head4, R.drawable.head5, R.drawable.head6,
				R.drawable.head7, R.drawable.head8 };
		grid.setAdapter(new GridViewAdapter(this.context, imgs, null));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 取消所有选中的高亮显示
				int count = grid.getChildCount();
				// getChildCount covers only the child views currently attached, so only those lose
				// their highlight.
				for (int i = 0; i < count; i++)
				{
					PhotoGridItem every_item = (PhotoGridItem) grid.getChildAt(i);
					every_item.setChecked(false);
				}

				// 切换选中状态
				PhotoGridItem item = (PhotoGridItem) view;
				// The loop above has already cleared the tapped view, so this branch normally
				// checks it; tapping the same cell again keeps it selected.
				if (item.isChecked())
				{
					item.setChecked(false);
				}
				else
				{
					item.setChecked(true);
				}

				// This keeps the tapped item only while it stays highlighted. The field is static,
				// so it is reset when this activity is created and destroyed.
				checked_item_temp = item.isChecked() ? item : null;
			}
		});
		setClickEvent(okBtn);
	}

	public void setClickEvent(View v)
	{
		v.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Takes the selection as it is at click time; with nothing highlighted the field
				// is null and only a prompt is shown.
				checked_item = checked_item_temp;
				if (checked_item == null)
				{
					Toast.makeText(context, "请选择一个您喜欢的头像", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Shown before encoding so the user sees progress at once; only the Handler or
					// the back key dismisses it.
					ShowproDialog("正在上传......");
					// 识别选中图像
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), checked_item.getImgResID());
					FileOutputStream stream = null;
					try
					{
						// 需要SD卡权限
						stream = new FileOutputStream(cachePath + "head_cache.jpg");
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// output.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					}
					catch (FileNotFoundException e1)
					{
						e1.printStackTrace();
						// A failure to open the file takes the same failure path as a failed
						// upload, and return skips the upload; the finally block still runs.
						handler.sendEmptyMessage(2);
						return;
					}
					finally
					{
						try
						{
							if (stream != null)
							{
								stream.flush();
								stream.close();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// Network work runs off the main thread; one Message is obtained and is sent
					// exactly once by whichever path ends the upload.
					Thread t = new Thread()
					{
						public void run()
						{
							final Message msg = handler.obtainMessage();
							File f = new File(cachePath + "head_cache.jpg");
							OkHttpClientManager.getInstance();
							OkHttpClientManager.UploadDelegate up = OkHttpClientManager.getUploadDelegate();
							// The file goes in the "header" part and the stored login account goes
							// in the "phone" field.
							OkHttpClientManager.Param p1 = new OkHttpClientManager.Param("phone",
									PreferenceAdapter.loadLoginAccount(context));
							try
							{
								up.postAsyn(SystemConstant.URL.UPLOAD_HEAD_URL, new String[]
								{ "header" }, new File[]
								{ f }, new OkHttpClientManager.Param[]
								{ p1 }, new OkHttpClientManager.ResultCallback<String>()
								{
									@Override
									public void onError(Request request, Exception e)
									{
										msg.what = 2;
										handler.sendMessage(msg);
									}

									@Override
									public void onResponse(String response)
									{
										try
										{
											JSONObject json_msg = new JSONObject(response);
											int result_code = json_msg.getInt("result_code");
											// Only result_code 0 counts as success:
											// {"result_code":0} sends what 1, while
											// {"result_code":3} or a body that is not valid JSON
											// sends what 2.
											if (result_code == 0)
											{// 上传成功
												msg.what = 1;
											}
											else
											{
												msg.what = 2;
											}
										}
										catch (JSONException e)
										{
											e.printStackTrace();
											msg.what = 2;
										}
										finally
										{
											// Sending from finally makes both the success branch
											// and the failure branch reach the Handler.
											handler.sendMessage(msg);
										}
									}
								}, null);
							}
							catch (Exception e)
							{
								// Catches exceptions thrown while starting the request, which is a
								// different path from the onError callback.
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
		});
		// Returns false so the click listener above still fires; pressing turns the button black
		// and releasing restores its drawable.
		v.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.ssp_queding_btn);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	public void initView()
	{
		this.context = this;

	}

	public void initData()
	{

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared selection only if it belongs to this instance, so a newer instance's
		// choice survives this one being destroyed.
		if (checked_item_temp != null && checked_item_temp.getContext() == this)
		{
			checked_item_temp = null;
		}
		if (sqlDB != null)
		{
			sqlDB.close();
		}
	}

	public void ShowproDialog(String msg)
	{
		progressBuilder = new CustomProgressDialog.Builder(context);
		// Touching outside the dialog does not cancel it; the back key dismisses it, but the
		// upload thread keeps running and still reports to the Handler.
		progressBuilder.setMessage(msg).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					progressBuilder.dismiss();
				}
				return false;
			}
		}).build();
	}

	@Override
	public void onClick(View v)
	{
		// Only the back image is handled here and it finishes the activity; clicks on any other
		// view are ignored.
		if (v.getId() == R.id.image_back)
		{
			finish();
		}
	}
}
