/*
 * Builds a left-anchored dialog, offset from the top, holding two list views, poplist and
 * poplist2, which the caller drives with its own adapters and item-click listeners. The
 * constructor only stores these and the width fraction. getScreen works out the size, inflates
 * popwindow_item, binds each list to its adapter and listener, and returns a new Dialog. Adapters
 * swapped through the setters take effect only at the next getScreen call, since binding happens
 * only there. The list getters return null until then.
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

public class LeftScreenUtil {
	private Context context;
	private Dialog myDialog;//显示窗口
	private View dialogview;
	private ListView dialogList_country;
	private ListView dialogList_town;
	private AdapterView.OnItemClickListener country_dialogItemClick;
	private AdapterView.OnItemClickListener town_dialogItemClick;
	private BaseAdapter country_adapter;
	private BaseAdapter town_adapter;
	private int width;
	private int height;
	private float width_rate;
	private int dialogYExcursion;
	
	public ListView getDialogList_country() {
		return dialogList_country;
	}

	public void setDialogList_country(ListView dialogList_country) {
		this.dialogList_country = dialogList_country;
	}

	public ListView getDialogList_town() {
		return dialogList_town;
	}

	public void setDialogList_town(ListView dialogList_town) {
		this.dialogList_town = dialogList_town;
	}

	public BaseAdapter getCountry_adapter() {
		return country_adapter;
	}

	public void setCountry_adapter(BaseAdapter country_adapter) {
		this.country_adapter = country_adapter;
	}

	public BaseAdapter getTown_adapter() {
		return town_adapter;
	}

	public void setTown_adapter(BaseAdapter town_adapter) {
		this.town_adapter = town_adapter;
	}

	public LeftScreenUtil(Context context,AdapterView.OnItemClickListener country_dialogItemClick,AdapterView.OnItemClickListener town_dialogItemClick,float width_rate,BaseAdapter country_adapter,BaseAdapter town_adapter)
	{
		this.context = context;
		this.country_dialogItemClick = country_dialogItemClick;
		this.town_dialogItemClick = town_dialogItemClick;
		this.width_rate = width_rate;
		this.country_adapter = country_adapter;
		this.town_adapter = town_adapter;
	}
	
	public Dialog getScreen(){
		// The width is the given fraction of the screen width, truncated; a rate of 0.5 on 720
		// gives 360.
		width = (int)(ScreenUtils.getScreenWidth(context)*width_rate);
		float scale = context.getResources().getDisplayMetrics().density;
		// The offset is 40 dp rounded to pixels plus the status bar height, and the height takes
		// the rest of the screen down to the bottom edge. At density 3 with a 72 status bar and a
		// screen height of 1920, the offset is 120 + 72 = 192 and the height is 1728.
		dialogYExcursion = (int) (40 * scale + 0.5f) + ScreenUtils.getStatusHeight(context);
		height = ScreenUtils.getScreenHeight(context)-dialogYExcursion;
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_item, null);
		myDialog = new Dialog(context, R.style.MyDialog);//创建Dialog并设置样式主题  
		
		dialogList_country = (ListView) dialogview.findViewById(R.id.poplist);
		dialogList_country.setAdapter(getCountry_adapter());
		dialogList_country.setOnItemClickListener(country_dialogItemClick);
		
		dialogList_town = (ListView) dialogview.findViewById(R.id.poplist2);
		dialogList_town.setAdapter(getTown_adapter());
		dialogList_town.setOnItemClickListener(town_dialogItemClick);

		myDialog.setContentView(dialogview);//往Dialog中添加视图 
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With TOP gravity, lp.y counts down from the top, so the dialog starts just below the
		// offset area.
		lp.gravity = Gravity.LEFT|Gravity.TOP;//设置对话框显示的位置 
		lp.y = dialogYExcursion;// 新位置Y坐标 
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		dialogWindow.setAttributes(lp);//将属性设置给窗体 
        
		return myDialog;
	}
}
