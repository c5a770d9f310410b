/*
 * Builds a left-anchored dialog with a single list from popwindow_item2, using the adapter and
 * item-click listener passed to the constructor. getScreen sets the width to 30% of the screen and
 * the height to run from a 40 dp plus status-bar offset down to the bottom. It then binds the list
 * and returns a new Dialog on each call.
 */
package com.cq.dddh.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cq.dddh.R;

public class LeftScreenUtil_Pronvince {
	private Context context;
	private Dialog myDialog;//显示窗口
	private View dialogview;
	private ListView dialogList_province;
	private AdapterView.OnItemClickListener province_dialogItemClick;
	private BaseAdapter province_adapter;
	private int width;
	private int height;
	private int dialogYExcursion;

	public LeftScreenUtil_Pronvince(Context context,AdapterView.OnItemClickListener province_dialogItemClick,BaseAdapter province_adapter)
	{
		this.context = context;
		this.province_dialogItemClick = province_dialogItemClick;
		this.province_adapter = province_adapter;
	}
	
	public Dialog getScreen(){
		// Multiplying by the double 0.3 gives a double before truncation; a width of 1080 gives
		// 324.
		width = (int)(ScreenUtils.getScreenWidth(context)*0.3);
		float scale = context.getResources().getDisplayMetrics().density;
		// The offset is 40 dp rounded to pixels plus the status bar height. At density 2 with a 50
		// status bar it is 80 + 50 = 130, and the height is the screen height minus 130.
		dialogYExcursion = (int) (40 * scale + 0.5f) + ScreenUtils.getStatusHeight(context);
		height = ScreenUtils.getScreenHeight(context)-dialogYExcursion;
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_item2, null);
		myDialog = new Dialog(context, R.style.MyDialog);//创建Dialog并设置样式主题  
		
		dialogList_province = (ListView) dialogview.findViewById(R.id.poplist);
		dialogList_province.setAdapter(province_adapter);
		dialogList_province.setOnItemClickListener(province_dialogItemClick);

		myDialog.setContentView(dialogview);//往Dialog中添加视图 
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.LEFT|Gravity.TOP;//设置对话框显示的位置 
		lp.y = dialogYExcursion;// 新位置Y坐标 
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		dialogWindow.setAttributes(lp);//将属性设置给窗体 
        
		return myDialog;
	}
}
