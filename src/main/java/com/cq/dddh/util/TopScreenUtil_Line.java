/*
 * Builds a top-anchored dialog, 95% of the screen wide, for choosing a line from a ListView fed by
 * a caller-supplied adapter and item-click listener. Like the area dialog, getScreen() inflates
 * its own layout, binds the list and looks up the progress bar, current-city views and change-city
 * layout. It also looks up a second grid and a second change-city layout. Only the list is given
 * an adapter and listener here; the other views are handed to the caller through getters. Each
 * getter returns null until getScreen() runs.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cq.dddh.R;

/**
 * 
 * @ClassName: TopScreenUtil_Line 
 * @Description: 顶部选择线路的dialog
 *
 */
public class TopScreenUtil_Line {
	/**上下文*/
	private Context context;
	/**窗口总布局*/
	private View dialogview;
	/**窗口*/
	private Dialog myDialog;
	/**窗口宽度*/
	private int width;
	/**窗口高度*/
	private int height;
	/**线路列表**/
	private ListView line_List;
	/**线路点击事件*/
	private AdapterView.OnItemClickListener area_dialogItemClick;
	/**线路适配器**/
	private BaseAdapter area_adapter;
	/**窗口y轴距离顶部距离*/
	private int dialogYExcursion;
	/**dialog加载动画*/
	private ProgressBar pop_progressbar;
	/**
	 * 		当前城市文字部分
	 */
	private TextView current_city_text;
	/**
	 * 		当前城市模块头文字部分
	 */
	private TextView current_city_title;
	/**当前城市 头布局  */
	private RelativeLayout pop_text_rl;
	
	/**
	 * Grid from the same layout; getScreen() gives it no adapter or listener, so the caller sets
	 * these through the getter.
	 */
	private GridView poplist_gridview;
	
	/**
	 * 更换城市整体布局
	 */
	private RelativeLayout change_city_ll;
	/**
	 * Second change-city layout, found in getScreen() and exposed only through its getter.
	 */
	private RelativeLayout change_city_ll_back;
	public TextView getCurrent_city_title() {
		return current_city_title;
	}

	public void setCurrent_city_title(TextView current_city_title) {
		this.current_city_title = current_city_title;
	}

	public ProgressBar getPop_progressbar() {
		return pop_progressbar;
	}

	public void setPop_progressbar(ProgressBar pop_progressbar) {
		this.pop_progressbar = pop_progressbar;
	}

	public ListView getLine_List() {
		return line_List;
	}

	public void setLine_List(ListView line_List) {
		this.line_List = line_List;
	}

	public View getDialogview() {
		return dialogview;
	}

	public void setDialogview(View dialogview) {
		this.dialogview = dialogview;
	}

	public BaseAdapter getArea_adapter() {
		return area_adapter;
	}

	/**
	 * Replaces the field only; a list already bound in getScreen() keeps its old adapter.
	 */
	public void setArea_adapter(BaseAdapter area_adapter) {
		this.area_adapter = area_adapter;
	}

	/**  
	* 当前城市文字部分
	*/
	public TextView getCurrent_city_text() {
		return current_city_text;
	}

	public void setCurrent_city_text(TextView current_city_text) {
		this.current_city_text = current_city_text;
	}


	/**
	 * 更换城市整体布局
	 */
	public RelativeLayout getChange_city_ll() {
		return change_city_ll;
	}

	public void setChange_city_ll(RelativeLayout change_city_ll) {
		this.change_city_ll = change_city_ll;
	}


	/**
	 * 当前城市头部
	 */
	public RelativeLayout getPop_text_rl() {
		return pop_text_rl;
	}

	public void setPop_text_rl(RelativeLayout pop_text_rl) {
		this.pop_text_rl = pop_text_rl;
	}

	
	
	public RelativeLayout getChange_city_ll_back() {
		return change_city_ll_back;
	}

	public void setChange_city_ll_back(RelativeLayout change_city_ll_back) {
		this.change_city_ll_back = change_city_ll_back;
	}
	 

	public GridView getPoplist_gridview() {
		return poplist_gridview;
	}

	public void setPoplist_gridview(GridView poplist_gridview) {
		this.poplist_gridview = poplist_gridview;
	}

	/**
	 * 设置弹出dialog
	 * @param context 上下文
	 * @param area_dialogItemClick item点击事件
	 * @param area_adapter adapter
	 */
	public TopScreenUtil_Line(Context context,AdapterView.OnItemClickListener area_dialogItemClick,BaseAdapter area_adapter) {
		// Stores the arguments; the views are created later by getScreen().
		this.context = context;
		this.area_dialogItemClick = area_dialogItemClick;
		this.area_adapter = area_adapter;
	}
	/**
	 * 
	 * @Title: getScreen 
	 * @Description: 初始化dialog  
	 * @return Dialog
	 */
	public Dialog getScreen() {
		// For example, 1080 px of screen width gives a 1026 px dialog, centred horizontally by the
		// gravity set below.
		width = (int) (ScreenUtils.getScreenWidth(context) * 0.95f);
		float scale = context.getResources().getDisplayMetrics().density;
		// At density 3.0: 70 * 3 + 0.5 = 210.5, truncated to 210 px, plus the status bar height.
		dialogYExcursion = (int) (70 * scale + 0.5f) + ScreenUtils.getStatusHeight(context);
		height = (int) (ScreenUtils.getScreenHeight(context) * 0.20);
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_item_line, null);
		myDialog = new Dialog(context, R.style.MyDialog);
		// In this layout the poplist id is cast to a ListView, not a GridView, because it comes
		// from a different layout file than the area dialog.
		line_List = (ListView) dialogview.findViewById(R.id.poplist);
		pop_progressbar = (ProgressBar) dialogview.findViewById(R.id.pop_progressbar);
		pop_text_rl = (RelativeLayout) dialogview.findViewById(R.id.pop_text_rl);
		current_city_text = (TextView) dialogview.findViewById(R.id.current_city_text);
		current_city_title = (TextView) dialogview.findViewById(R.id.current_city_title);
		change_city_ll = (RelativeLayout) dialogview.findViewById(R.id.change_city_ll);
		change_city_ll_back= (RelativeLayout) dialogview.findViewById(R.id.change_city_ll_back);
		poplist_gridview= (GridView) dialogview.findViewById(R.id.poplist_gridview);
		// Binds the adapter currently held in the field, normally the constructor's.
		line_List.setAdapter(getArea_adapter());
		line_List.setOnItemClickListener(area_dialogItemClick);
		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y =dialogYExcursion;
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		// Applies the window position, size and animation style before the dialog is returned for
		// the caller to show.
		dialogWindow.setAttributes(lp);
		return myDialog;
	}
	
	
}
