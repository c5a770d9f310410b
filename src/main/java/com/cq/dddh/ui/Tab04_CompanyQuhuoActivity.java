/*
 * Lets the user edit a company's list of pickup points, passed in through the launching Intent,
 * and save the whole list to the server in one request. Rows are added through a form dialog and
 * removed by long-pressing a row and confirming; both change only the in-memory list until the
 * save button posts it. The asynchronous HTTP callbacks report back through the Handler, which
 * shows a toast, dismisses the progress dialog and, on success, marks the activity result so the
 * caller reloads its data.
 */
package com.cq.dddh.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.CompanyPointBean;
import com.cq.dddh.constant.SystemConstant.URL;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.view.dialog.TipsDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab04_CompanyQuhuoActivity extends BaseActivity implements OnClickListener{

	private Context context;
	private CustomProgressDialog.Builder progressBuilder;
	private TipsDialog.Builder builder;	
	/**
	 * Result Intent shared by onCreate and the handler; its need_reload extra starts as "no" and
	 * is switched to "yes" after a successful save.
	 */
	private Intent data;
	
	private Button rightBtn;
	private TextView title_text;
	private ListView listview_point;
	private ImageView iv_add;
	
	/**
	 * The adapter holds this same list reference, so adding or removing here and then calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	private ArrayList<CompanyPointBean> pointList;
	private BaseAdapter listview_adapter;
	/**
	 * Written by the long-press listener and read by the delete dialog's positive button, so the
	 * row removed is the one last long-pressed.
	 */
	private int longClickPosition;
	private int companyid;

	// 新增布局控件
	private Dialog addDialog;
	private EditText et_pointname;
	private EditText et_linkphone;
	private EditText et_address;
	private TextView tv_queding;
	private TextView tv_quxiao;
	
	private final int ADD_SUCCESS = 100;
	private final int ADD_FAIL = 101;
	
	/**
	 * Built on the thread that creates the activity, so the network callbacks only post message
	 * codes here and all toasts and dialog changes run on that thread; the finally block dismisses
	 * the progress dialog for success, failure and exceptions alike.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case ADD_SUCCESS:
					Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
					// 为了页面数据能及时刷新，跳转到上一页中时应当加载最新的数据
					data.putExtra("need_reload", "yes");
					// Result code 5 is sent again with the same Intent so the caller now sees
					// need_reload set to "yes".
					setResult(5, data);
					break;
				case ADD_FAIL:
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			} finally {
				if (progressBuilder != null) {
					progressBuilder.dismiss();
				}  
			} 
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_companyquhuo);
		context = this;
		// companyid falls back to 0 when the extra is absent; a missing point list stays null here
		// and is replaced with an empty list in initData.
		companyid = getIntent().getIntExtra("companyid", 0);
		pointList = (ArrayList<CompanyPointBean>) getIntent().getSerializableExtra("pointlist");
		data = new Intent();
		data.putExtra("need_reload", "no");
		// Set before any save so leaving without saving still returns result 5 with need_reload
		// "no".
		setResult(5, data);
		initView();
		initData();
		registerClick();
	}
	

	private void registerClick() {
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty list is never sent; the user only gets a toast.
				if(pointList.size() == 0){
					Toast.makeText(context, "您还没有设置任何信息", Toast.LENGTH_SHORT).show();
				}else{
					ShowproDialog("正在保存...");
					try {
						String url = URL.ADD_POINT;
						// Layout is two header params followed by three blocks of n entries
						// grouped by field; for n = 2 the array has 2*3+2 = 8 slots: phone,
						// companyid, pointname0, pointname1, linkphone0, linkphone1, address0,
						// address1.
						Param[] params = new Param[pointList.size()*3+2];
						// The phone value comes from the login account stored in preferences.
						Param phoneParam = new Param("phone", PreferenceAdapter.loadLoginAccount(context));
						Param companyIdParam = new Param("companyid", companyid+"");
						params[0] = phoneParam;
						params[1] = companyIdParam;
						for(int i=0; i<pointList.size(); i++){
							CompanyPointBean cpb = pointList.get(i);
							Param p_pointname = new Param("pointname", cpb.getPointname());
							params[i+2] = p_pointname;
							Param p_linkphone = new Param("linkphone", cpb.getLinkphone());
							// The block offset keeps each point's fields at the same index i
							// within their block, so the k-th pointname, linkphone and address
							// belong to the same point.
							params[i+2+pointList.size()*1] = p_linkphone;
							Param p_address = new Param("address", cpb.getAddress());
							params[i+2+pointList.size()*2] = p_address;
						}
						// 发送保存取货地点请求
						OkHttpClientManager.getInstance().getPostDelegate().postAsyn(url, params,
								new OkHttpClientManager.ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(ADD_FAIL);
									}

									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonObject = new JSONObject(response);
											// Only result_code 0 counts as success; any other
											// code, a missing key or unparsable JSON is reported
											// as a failure.
											int result = jsonObject.getInt("result_code");
											if (result == 0) {
												handler.sendEmptyMessage(ADD_SUCCESS);
											} else {
												handler.sendEmptyMessage(ADD_FAIL);
											}
										} catch (JSONException e) {
											handler.sendEmptyMessage(ADD_FAIL);
											e.printStackTrace();
										}
									}
								});
					} catch (Exception e) {
						// Covers exceptions thrown while building or sending the request, so the
						// progress dialog still gets dismissed through the handler.
						e.printStackTrace();	
						handler.sendEmptyMessage(ADD_FAIL);
					}
				}
				
			}
		});
	}


	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		rightBtn = (Button) findViewById(R.id.navigation_right_button);
		listview_point = (ListView) findViewById(R.id.listview_point);
		iv_add = (ImageView) findViewById(R.id.iv_add);
	}

	private void initData() {
		if(pointList == null){
			pointList = new ArrayList<CompanyPointBean>();
		}
		title_text.setText("管理取货地点");
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		// 初始化删除弹窗
		builder = new TipsDialog.Builder(context);
		builder.setTitle("提示")
		.setMessage("是否确定删除该项（别忘了点击右上角‘保存’按钮完成数据修改）？")
		.setOnPositiveButtonClickListener("删除",new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
						// Removes the row only locally; as the dialog text says, the server
						// changes only after the save button is pressed.
						pointList.remove(longClickPosition);
						listview_adapter.notifyDataSetChanged();
					}
				}).setDefaultNegativeButtonClickListener(true)

				.setCancelable(false).build();
		listview_adapter = new ListViewPointAdapter(context, pointList);
		listview_point.setAdapter(listview_adapter);
		// 添加长按监听事件
		listview_point.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
				longClickPosition = position;
				builder.showDialog();
				return false;
			}
		});
		// 初始化新增布局
		View parentView = LayoutInflater.from(context).inflate(R.layout.tab_04_companyquhuo_add_item, null);
		et_pointname = (EditText) parentView.findViewById(R.id.et_pointname);
		et_linkphone = (EditText) parentView.findViewById(R.id.et_linkphone);
		et_address = (EditText) parentView.findViewById(R.id.et_address);
		tv_queding = (TextView) parentView.findViewById(R.id.tv_queding);
		tv_quxiao = (TextView) parentView.findViewById(R.id.tv_quxiao);
		addDialog = new Dialog(context, R.style.MyDialog);
		addDialog.setContentView(parentView);
		Window dialogWindow = addDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Makes the add dialog span the full screen width.
		lp.width = ScreenUtils.getScreenWidth(context);
		dialogWindow.setAttributes(lp);
		
		iv_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_pointname.setText("");
				et_linkphone.setText("");
				et_address.setText("");
				et_pointname.requestFocus();
				et_pointname.requestFocusFromTouch();
				addDialog.show();
			}
		});
		
		tv_quxiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		
		tv_queding.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pointname = et_pointname.getText().toString().trim();
				String linkphone = et_linkphone.getText().toString().trim();
				String address = et_address.getText().toString().trim();
				// Fields are checked in order name, phone, address, and only the first empty one
				// is reported; the dialog stays open so the user can correct it.
				if("".equals(pointname)){
					Toast.makeText(context, "请输入取货点名称", Toast.LENGTH_SHORT).show();
				}else if("".equals(linkphone)){
					Toast.makeText(context, "请输入取货点联系电话", Toast.LENGTH_SHORT).show();
				}else if("".equals(address)){
					Toast.makeText(context, "请输入取货点地址", Toast.LENGTH_SHORT).show();
				}else{
					addDialog.dismiss();
					CompanyPointBean cpb = new CompanyPointBean();
					cpb.setPointname(pointname);
					cpb.setLinkphone(linkphone);
					cpb.setAddress(address);
					// Any number of identical points can be added, since no duplicate check is
					// made.
					pointList.add(cpb);
					listview_adapter.notifyDataSetChanged();
					// Scrolls to the newly appended last row so it is visible.
					listview_point.smoothScrollToPosition(pointList.size()-1);
				}
			}
		});
	}

	/**
	 * Renders the shared point list, one row per element, showing the name, phone and address.
	 */
	class ListViewPointAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<CompanyPointBean> pointList;

		public ListViewPointAdapter(Context context, ArrayList<CompanyPointBean> pointList) {
			this.context = context;
			this.pointList = pointList;
		}

		@Override
		public int getCount() {
			return pointList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call rather than reusing convertView, then fills it from
			// the element at position.
			View view = LayoutInflater.from(context).inflate(R.layout.tab_04_companyquhuo_item, null);
			TextView tv_pointname  = (TextView) view.findViewById(R.id.tv_pointname);
			TextView tv_linkphone = (TextView) view.findViewById(R.id.tv_linkphone);
			TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
			CompanyPointBean point = pointList.get(position);
			tv_pointname.setText(point.getPointname());
			tv_linkphone.setText(point.getLinkphone());
			tv_address.setText(point.getAddress());
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Finishes the activity when the view with id image_back is clicked; other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	/**
	 * Stores the builder in progressBuilder so the handler can dismiss it after the request ends;
	 * it cannot be cancelled by touch, but the back key dismisses it while the request keeps
	 * running.
	 */
	public void ShowproDialog(String msg) {
		progressBuilder = new CustomProgressDialog.Builder(context);
		progressBuilder.setMessage(msg).setCancelable(false)
				.setOnKeyListener(new OnKeyListener() {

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
