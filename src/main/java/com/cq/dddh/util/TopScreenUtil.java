/*
 * Builds a dialog, 95% of the screen wide and dropped below the top bar, that holds an area grid
 * fed by a caller-supplied adapter and click listener. getScreen() inflates the layout, binds that
 * adapter and listener to the grid, looks up the progress bar, current-city text and header, and
 * the change-city layout, then sizes and positions the window. The getters let the caller update
 * those views, for example hiding the progress bar once data arrives. They return null until
 * getScreen() has run.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cq.dddh.R;

/**
 * 
 * @ClassName: TopScreenUtil 
 * @Description: 顶部选择区域的dialog
 *
 */
public class TopScreenUtil {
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
	/**区域列表**/
	private GridView area_dialogList;
	/**区域点击事件*/
	private AdapterView.OnItemClickListener area_dialogItemClick;
	/**区域适配器**/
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
	 * 更换城市整体布局
	 */
	private RelativeLayout change_city_ll;
	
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

	public GridView getArea_dialogList() {
		return area_dialogList;
	}

	public void setArea_dialogList(GridView area_dialogList) {
		this.area_dialogList = area_dialogList;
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
	 * Only replaces the field. A grid already built by getScreen() keeps the adapter it was given;
	 * the new one is used only if getScreen() runs again.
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

	/**
	 * 设置弹出dialog
	 * @param context 上下文
	 * @param area_dialogItemClick item点击事件
	 * @param area_adapter adapter
	 */
	public TopScreenUtil(Context context,AdapterView.OnItemClickListener area_dialogItemClick,BaseAdapter area_adapter) {
		// Only stores the arguments; no views exist until getScreen() is called.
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
		// For example, a 1080 px wide screen gives 1026 px, leaving a margin on each side because
		// the window is centred horizontally.
		width = (int) (ScreenUtils.getScreenWidth(context) * 0.95f);
		float scale = context.getResources().getDisplayMetrics().density;
		// 70dp rather than 56dp: at density 2.0, 70 * 2 + 0.5 = 140.5, truncated to 140 px, plus
		// the status bar height.
		dialogYExcursion = (int) (70 * scale + 0.5f) + ScreenUtils.getStatusHeight(context);
		// One fifth of the screen height, e.g. 1920 px gives 384 px.
		height = (int) (ScreenUtils.getScreenHeight(context) * 0.20);
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_item_county, null);
		myDialog = new Dialog(context, R.style.MyDialog);
		area_dialogList = (GridView) dialogview.findViewById(R.id.poplist);
		pop_progressbar = (ProgressBar) dialogview.findViewById(R.id.pop_progressbar);
		pop_text_rl = (RelativeLayout) dialogview.findViewById(R.id.pop_text_rl);
		current_city_text = (TextView) dialogview.findViewById(R.id.current_city_text);
		current_city_title = (TextView) dialogview.findViewById(R.id.current_city_title);
		change_city_ll = (RelativeLayout) dialogview.findViewById(R.id.change_city_ll);
		// Binds whichever adapter the field holds at this moment, normally the one passed to the
		// constructor.
		area_dialogList.setAdapter(getArea_adapter());
		area_dialogList.setOnItemClickListener(area_dialogItemClick);
		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y =dialogYExcursion;
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		// Applies the changed gravity, offset and size to the window.
		dialogWindow.setAttributes(lp);
		return myDialog;
	}
	
	
}
