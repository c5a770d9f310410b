/*
 * Lets the user edit a company's operating-route coverage as a checkable region tree (nationwide,
 * province, city, county) and posts the chosen regions to the server. Existing routes arrive
 * through the intent and preset checkboxes as each tree level is loaded from the local address
 * database. Provinces load on a background thread and reach the tree through the handler; deeper
 * levels load when a node is clicked, and every clicked province or city is recorded. On save, the
 * checked nodes are merged with the original routes into id+title keys, sent in one request, and
 * the handler reports the outcome and sets the activity result.
 */
package com.cq.dddh.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.adapter.PreferenceAdapter;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CompanyLineBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.db.CountyAddressDB;
import com.cq.dddh.db.DBHelper;
import com.cq.dddh.util.OkHttpClientManager;
import com.cq.dddh.util.OkHttpClientManager.Param;
import com.cq.dddh.util.OkHttpClientManager.ResultCallback;
import com.cq.dddh.view.dialog.CustomProgressDialog;
import com.cq.dddh.widget.tree.checkbox.Node;
import com.cq.dddh.widget.tree.checkbox.NodeResource;
import com.cq.dddh.widget.tree.checkbox.TreeAdapter.TreeItemClickListenerInterface;
import com.cq.dddh.widget.tree.checkbox.TreeListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 公司经营线路管理页(树状结构)
 */
public class Tab04_CompanyLine2Activity extends BaseActivity implements
		OnClickListener {
	private Context context;
	private TextView title_text;
	private Button rightBtn;
	private TreeListView treeListView;
	private List<NodeResource> nodeResourceList;
	private TreeItemClickListenerInterface treeItemClickListener;
	private AddressBean tempCityBean;
	private List<AddressBean> saveCbList;
	private DBHelper dbHelper;
	private CountyAddressDB caDB;
	/**
	 * Result intent returned with result code 4; its "need_reload" extra starts as "no" and
	 * becomes "yes" only after a successful save.
	 */
	private Intent data;
	private int companyid;
	/**
	 * Existing route records from the caller; they preset checkboxes in getNodeTree and are merged
	 * with the new selection on save.
	 */
	private List<CompanyLineBean> linelist;
	private List<String> resultList;//最后添加结果
	/**
	 * Message codes for handler: ADD_SUCCESS and ADD_FAIL come from the save callback,
	 * LOAD_NODERESOURCE from the province loading thread.
	 */
	private final int ADD_SUCCESS = 100;
	private final int ADD_FAIL = 101;
	private final int LOAD_COUNTY_TRUE = 7483743;
	private final int LOAD_NODERESOURCE = 1201;
	private int lineid = -1;
	private List<String> clickProvince;//点击遍历的省份列表
	private List<String> clickCity;//点击遍历的城市列表
	private List<String> clickCounty;//点击遍历的区县列表


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_04_companyline2);
		this.context = this;
		data = new Intent();
		// A default result is set now so that leaving without saving still reports "no" to the
		// caller.
		data.putExtra("need_reload", "no");
		setResult(4,data);
		companyid = getIntent().getIntExtra("companyid", 0);
		linelist = (List<CompanyLineBean>) getIntent().getSerializableExtra("linelist");
		initView();
		initData();
	}

	private void initView() {
		resultList = new ArrayList<String>();
		clickProvince = new ArrayList<String>();
		clickCity = new ArrayList<String>();
		clickCounty = new ArrayList<String>();
		dbHelper = new DBHelper(context);
		caDB = new CountyAddressDB(dbHelper.getWritableDatabase());
		title_text = (TextView) findViewById(R.id.title_text);
		rightBtn = (Button) findViewById(R.id.navigation_right_button);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_relative_layout);
		RelativeLayout rl = new RelativeLayout(this);
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(llp);
		nodeResourceList = new ArrayList<NodeResource>();
		// Root node with id "0"; it starts checked when any existing record has province id 0,
		// meaning a nationwide route.
		NodeResource n1 = new NodeResource("-1", "0","全国", "0");
		if(linelist !=null){
			Iterator<CompanyLineBean> it = linelist.iterator();
			while (it.hasNext()) {
				CompanyLineBean clb = it.next();
				if (clb.getProvinceid() == 0) {
					n1.setChecked(true);
					break;
				}
			}
		}
		nodeResourceList.add(n1);
		// Provinces are read off the main thread; the handler then attaches them under node "0",
		// because views may only be changed on the main thread.
		Thread t = new Thread(){
			@Override
			public void run() {
				List<NodeResource> resourceList = getNodeTree(0, 1);
				Message msg = handler.obtainMessage();
				msg.what = LOAD_NODERESOURCE;
				msg.obj = resourceList;
				handler.sendMessage(msg);
				super.run();
			}
		};
		t.start();
		// On a click, provinces and cities load their children at the next level from the
		// database, while counties get an empty list. Each clicked province or city is remembered
		// as its id followed by its title, the key form used throughout saving.
		treeItemClickListener = new TreeItemClickListenerInterface() {
			@Override
			public List<NodeResource> clickTreeItem(Node node) {
				List<NodeResource> nrList = new ArrayList<NodeResource>();
				if(node.getLevel()<3){
					nrList = getNodeTree(Integer.valueOf(node.getCurId()), (node.getLevel()+1));
					if(node.getLevel()==1){
						clickProvince.add((node.getCurId()+node.getTitle()));
					}else if(node.getLevel()==2){
						clickCity.add((node.getCurId()+node.getTitle()));
					}
				}
				return nrList;
			}
		};
		treeListView = new TreeListView(this, nodeResourceList,
				treeItemClickListener);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nodes reported by the tree are bucketed by level 0 to 3, each with a matching
				// list of id+title keys.
				final List<Node> nodelist = treeListView.get();
				List<Node> list0 = new ArrayList<Node>();
				List<Node> list1 = new ArrayList<Node>();
				List<String> list1Id = new ArrayList<String>();
				List<Node> list2 = new ArrayList<Node>();
				List<String> list2Id = new ArrayList<String>();
				List<Node> list3 = new ArrayList<Node>();
				List<String> list3Id = new ArrayList<String>();
				
				System.out.println(nodelist.size()+"-------------------------------------");
				
				// The dialog stays up until the handler receives the save result.
				ShowproDialog("正在保存数据...");// 显示加载对话框
				
				resultList.clear();
				for (Node n : nodelist) {
					if (n.getLevel() == 0) {
						list0.add(n);
						// Once the nationwide node appears, its id "0" alone is the result; every
						// later merge step is guarded by list0 being empty.
						resultList.add(n.getCurId());//添加全国节点，直接退出
						break;
					} else if (n.getLevel() == 1) {
						list1.add(n);
						list1Id.add((n.getCurId()+n.getTitle()));
					} else if (n.getLevel() == 2) {
						list2.add(n);
						list2Id.add((n.getCurId()+n.getTitle()));
					} else if (n.getLevel() == 3) {
						list3.add(n);
						list3Id.add((n.getCurId()+n.getTitle()));
					}else{
						continue;
					}
				}
				// Only the coarsest selection is kept: a city key is skipped when its province key
				// is present, a county key when its city or province key is. Example: province 1
				// titled A gives "1A"; a checked city under it has parentId 1 and parent title A,
				// so it is not added.
				if(list0.size()<=0){
					resultList.addAll(list1Id);//先把一级节点加入
					for (Node n : list2) {
						if(!resultList.contains((n.getParentId()+n.getParent().getTitle()))
								&&!resultList.contains((n.getCurId()+n.getTitle()))	){
							resultList.add((n.getCurId()+n.getTitle()));//添加二级节点
						}
					}
					for (Node n : list3) {
						if(!resultList.contains((n.getParentId()+n.getParent().getTitle()))
							&&!resultList.contains((n.getCurId()+n.getTitle()))
							&& !resultList.contains(n.getParent().getParentId()+n.getParent().getParent().getTitle())
							&&!resultList.contains((n.getCurId()+n.getTitle()))	){
							resultList.add((n.getCurId()+n.getTitle()));//添加三级节点
						}
					}
				}

				//比较结果
				//第一步：按省份核对原有线路
				Iterator<CompanyLineBean> it = linelist.iterator();
				while (list0.size()<=0 && it.hasNext()) {
					boolean flag = false;
					CompanyLineBean clb = it.next();
					for(String p : clickProvince){
						if(p.equals((clb.getProvinceid()+clb.getProvinceName()))){
							flag = true;
							break;
						}
					}
					if(!flag){
						//省份未展开，所属省份仍被选中时保留原有记录
						if(list1Id.contains((clb.getProvinceid()+clb.getProvinceName())) ){
							if(clb.getProvinceid() !=0 && clb.getCityid() ==0){
								if(!resultList.contains((clb.getProvinceid()+clb.getProvinceName()))){
									//所属省份，但是和被改变了的数据相等。添加省份记录
									resultList.add((clb.getProvinceid()+clb.getProvinceName()));
								}
							}else if(clb.getProvinceid() !=0 && clb.getCityid() !=0 &&clb.getCountyid() ==0){
								if(!resultList.contains((clb.getCityid()+clb.getCityName()))){
									//所属城市，但是和被改变了的数据相等。添加城市记录
									resultList.add((clb.getCityid()+clb.getCityName()));
								}
							}else if(clb.getProvinceid() !=0 && clb.getCityid() !=0 && clb.getCountyid() !=0){
								if(!resultList.contains((clb.getCountyid()+clb.getCountyName()))){
									//所属县，但是和被改变了的数据相等。添加县记录
									resultList.add((clb.getCountyid()+clb.getCountyName()));
								}
							}
						}
					}else if(!list2Id.contains((clb.getCountyid()+clb.getCountyName()))
							&& !(("0"+"全国").equals((clb.getCountyid()+clb.getCountyName())))
							&&!resultList.contains((clb.getCountyid()+clb.getCountyName()))
							&&!resultList.contains((clb.getCityid()+clb.getCityName()))
							&&!resultList.contains((clb.getProvinceid()+clb.getProvinceName()))
					){
						//省份已经遍历了，不包含自己就可以添加
						resultList.add((clb.getCountyid()+clb.getCountyName()));
					}
				}

				//第二步：按城市核对原有线路
				Iterator<CompanyLineBean> it2 = linelist.iterator();
				while (list0.size()<=0 && it2.hasNext()) {
					boolean flag = false;
					CompanyLineBean clb = it2.next();
					for(String p : clickCity){
						if(p.equals((clb.getCityid()+clb.getCityName()))){
							flag = true;
							break;
						}
					}
					if(!flag){
						if(clickProvince.contains((clb.getProvinceid()+clb.getProvinceName()))
								&& !resultList.contains((clb.getCityid()+clb.getCityName()))){
							continue;
						}
						if(clb.getProvinceid() !=0 && clb.getCityid() !=0 && clb.getCountyid() ==0){
							if(!resultList.contains((clb.getCityid()+clb.getCityName()))){
								//所属城市，添加城市记录
								resultList.add((clb.getCityid()+clb.getCityName()));
							}
						}else if(clb.getProvinceid() !=0 && clb.getCityid() !=0 && clb.getCountyid() !=0){
							if(!resultList.contains((clb.getCountyid()+clb.getCountyName()))){
								//所属县，添加县记录
								resultList.add((clb.getCountyid()+clb.getCountyName()));
							}
						}
					}else if(!list3Id.contains((clb.getCountyid()+clb.getCountyName())) && !(("0"+"全国").equals((clb.getCountyid()+clb.getCountyName())))){
						//城市已经遍历，未选中的县移除
						resultList.remove((clb.getCountyid()+clb.getCountyName()));
					}
				}
				
				for(String s : resultList){
					System.out.println("最后的结果:" + s);
				}
				System.out.println("最后的结果总数====:" + resultList.size());
				
				System.out.println(nodelist.size()+"-------------------------------------");
				String url = SystemConstant.URL.ADD_LINELIST;
				Param phoneParam = new Param("phone", PreferenceAdapter
						.loadLoginAccount(context));
				Param companyParam = new Param("companyid",companyid + "");
				// Two fixed params plus one repeated "countyid" param per result key; the values
				// are id+title strings, not bare ids. Three keys give an array of five entries.
				Param[] params = new Param[resultList.size()+2];
				params[0] = phoneParam;
				params[1] = companyParam;
				for(int i = 0 ; i < resultList.size() ; i++){
					params[i+2] = new Param("countyid",resultList.get(i));
				}
				// Both callbacks only send messages, so all UI work happens in the handler on the
				// main thread.
				OkHttpClientManager.getInstance()
						.getPostDelegate()
						.postAsyn(url, params, new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(ADD_FAIL);
							}

							@Override
							public void onResponse(String response) {
								try {
									JSONObject obj = new JSONObject(response);
									// A response that is not JSON or lacks result_code falls into
									// the catch and counts as a failure.
									if (obj.getInt("result_code") == 0) {
										handler.sendEmptyMessage(ADD_SUCCESS);
									} else {
										handler.sendEmptyMessage(ADD_FAIL);
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(ADD_FAIL);
								}
							}
						});
			}
		});
		relativeLayout.addView(treeListView);
	}

	/**
	 * The finally block dismisses the progress dialog after every message, the province load
	 * included; any exception while handling shows a generic error toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case ADD_SUCCESS:// 添加成功
					Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
					// Tells the caller to reload its route list.
					data.putExtra("need_reload", "yes");
					setResult(4,data);
					break;
				case ADD_FAIL:
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
					break;
				case LOAD_COUNTY_TRUE:
					int t = (Integer) msg.obj;
					break;
					
				case LOAD_NODERESOURCE:
					List<NodeResource> resourceList = (List<NodeResource>) msg.obj;
					// Loaded provinces go beneath the root node whose id is "0".
					treeListView.getTa().addChildrenNode(0, resourceList);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				Log.e("Tab04_CompanyLineActivity", e.toString());
				Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
			} finally {
				if (progressBuilder != null && progressBuilder.dialogIsShowing()) {
					progressBuilder.dismiss();
				}
			}
		}
	};

	/**
	 * 实时加载省市区数据
	 */
	private List<NodeResource> getNodeTree(int upId,int level) {
		// Each address row becomes a node whose parent is upId and whose id and value are the
		// row's own id.
		List<AddressBean> abList = caDB.queryAllAdressForGroup(upId,level,false);
		List<NodeResource> list = new ArrayList<NodeResource>();
		if (abList != null) {
			for (int i = 0; i < abList.size(); i++) {
				AddressBean ab = abList.get(i);
				NodeResource n1 = new NodeResource(ab.getUpId() + "",ab.getId() + "", ab.getAddress(), ab.getId() + "");
				list.add(n1);
			}
		}
		
		// Checkboxes are preset by id only: a province needs a record with no city and no county,
		// a city a record with no county, a county any record with its id. The first match ends
		// the search for that node.
		if(level==1){
			for(NodeResource nr : list){
				Iterator<CompanyLineBean> it1 = linelist.iterator();
				while (it1.hasNext()) {
					CompanyLineBean clb = it1.next();
					if(nr.getCurId().equals(clb.getProvinceid()+"") && clb.getCityid()==0 && clb.getCountyid()==0){
						nr.setChecked(true);
						break;
					}
				}
			}
		}
		
		if(level==2){
			for(NodeResource nr : list){
				Iterator<CompanyLineBean> it1 = linelist.iterator();
				while (it1.hasNext()) {
					CompanyLineBean clb = it1.next();
					if(nr.getCurId().equals(clb.getCityid()+"") && clb.getCountyid()==0){
						nr.setChecked(true);
						break;
					}
				}
			}
		}
		
		if(level==3){
			for(NodeResource nr : list){
				Iterator<CompanyLineBean> it1 = linelist.iterator();
				while (it1.hasNext()) {
					CompanyLineBean clb = it1.next();
					if(nr.getCurId().equals(clb.getCountyid()+"")){
						nr.setChecked(true);
						break;
					}
				}
			}
		}
		
		return list;
	}

	private void initData() {
		saveCbList = new ArrayList<AddressBean>();
		title_text.setText("管理公司经营线路");
		rightBtn.setText("保存");
		rightBtn.setVisibility(Button.VISIBLE);
	}


	@Override
	protected void onDestroy() {
		// caDB works on the database opened through this helper.
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back leaves with the default "no" result unless a save has succeeded.
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private CustomProgressDialog.Builder progressBuilder;

	/**
	 * 显示加载对话框
	 */
	public void ShowproDialog(String msg) {
		// One builder is created lazily and reused by every save; each call resets its message and
		// key listener and builds again.
		if (progressBuilder == null) {
			progressBuilder = new CustomProgressDialog.Builder(context);
		}
		progressBuilder.setMessage(msg).setCancelable(false).setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog; returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressBuilder.dismiss();
				}
				return false;
			}
		}).build();
	}
}
