/*
 * Builds a dialog anchored to the top of the screen around the popwindow_item_pcc layout. Its
 * ListView shows the adapter and passes row taps to the listener given to the constructor. The
 * constructor only stores the context, the listener and the adapter. getScreen does the inflating,
 * the view lookups and the window sizing, and caches each view it finds in a field. The getters
 * return those cached views so callers can fill in text, toggle the progress bar or change the
 * grid, which means they return null until getScreen has run.
 */
package com.cq.dddh.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cq.dddh.R;

public class TopScreenUtil_PCC {

	private Context context;
	private Dialog myDialog;
	/**
	 * Pixel offset from the top of the window: 70dp converted to pixels plus the status bar
	 * height, recomputed on each getScreen call.
	 */
	private int dialogYExcursion;
	private int height;
	private int width;
	
	private ListView line_List;
	private LinearLayout dialogview;
	private GridView poplist_gridview;
	private ProgressBar pop_progressbar;
	private RelativeLayout pop_text_rl;
	private TextView current_city_text,current_city_title,province_txt_1,province_txt_2;
	private TextView tv_last_stage;

	
	private TextView tv_cancel;
	
	private AdapterView.OnItemClickListener area_dialogItemClick;
	/**
	 * Read through getArea_adapter() when getScreen runs, so a later setArea_adapter call only
	 * affects dialogs built after it.
	 */
	private BaseAdapter area_adapter;

	public TextView getTv_last_stage() {
		return tv_last_stage;
	}

	public void setTv_last_stage(TextView tv_last_stage) {
		this.tv_last_stage = tv_last_stage;
	}

	public TextView getProvince_txt_1() {
		return province_txt_1;
	}

	public void setProvince_txt_1(TextView province_txt_1) {
		this.province_txt_1 = province_txt_1;
	}

	public TextView getProvince_txt_2() {
		return province_txt_2;
	}

	public void setProvince_txt_2(TextView province_txt_2) {
		this.province_txt_2 = province_txt_2;
	}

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

	/**
	 * Replaces only the stored reference; the dialog already built by getScreen keeps the view it
	 * was inflated with.
	 */
	public void setLine_List(ListView line_List) {
		this.line_List = line_List;
	}

	public LinearLayout getDialogview() {
		return dialogview;
	}

	public void setDialogview(LinearLayout dialogview) {
		this.dialogview = dialogview;
	}

	public BaseAdapter getArea_adapter() {
		return area_adapter;
	}

	public void setArea_adapter(BaseAdapter area_adapter) {
		this.area_adapter = area_adapter;
	}

	public TextView getCurrent_city_text() {
		return current_city_text;
	}

	public void setCurrent_city_text(TextView current_city_text) {
		this.current_city_text = current_city_text;
	}

	public RelativeLayout getPop_text_rl() {
		return pop_text_rl;
	}

	public void setPop_text_rl(RelativeLayout pop_text_rl) {
		this.pop_text_rl = pop_text_rl;
	}
	

	public GridView getPoplist_gridview() {
		return poplist_gridview;
	}

	public void setPoplist_gridview(GridView poplist_gridview) {
		this.poplist_gridview = poplist_gridview;
	}

	

	public TextView getTv_cancel() {
		return tv_cancel;
	}

	public void setTv_cancel(TextView tv_cancel) {
		this.tv_cancel = tv_cancel;
	}



	public TopScreenUtil_PCC(Context context,AdapterView.OnItemClickListener area_dialogItemClick,BaseAdapter area_adapter) {
		this.context = context;
		this.area_dialogItemClick = area_dialogItemClick;
		this.area_adapter = area_adapter;
	}


	/**
	 * Each call inflates a fresh view tree and a new Dialog and overwrites every cached view
	 * field, so views fetched through the getters before a second call belong to the earlier
	 * dialog.
	 */
	public Dialog getScreen() {
		// For a 1080-pixel-wide screen this gives (int)(1080*0.95) = 1026, and the centered
		// gravity splits the leftover width between both sides.
		width = (int) (ScreenUtils.getScreenWidth(context)*0.95f);
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5f before the int cast rounds to nearest: at density 2.75, 70*2.75+0.5 = 193.0
		// gives 193 pixels, and the status bar height is then added on top.
		dialogYExcursion = (int) (70 * scale + 0.5f)+ScreenUtils.getStatusHeight(context);
		height = (int) (ScreenUtils.getScreenHeight(context)*0.65);
		// The cast needs the layout's root to be a LinearLayout; any other root type throws
		// ClassCastException here.
		dialogview = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popwindow_item_pcc, null);
		//获取自定义Dialog布局中的控件
		myDialog = new Dialog(context, R.style.MyDialog);
		
		line_List = (ListView) dialogview.findViewById(R.id.poplist);
		pop_progressbar = (ProgressBar) dialogview.findViewById(R.id.pop_progressbar);
		pop_text_rl = (RelativeLayout) dialogview.findViewById(R.id.pop_text_rl);
		current_city_text = (TextView) dialogview.findViewById(R.id.current_city_text);
		current_city_title = (TextView) dialogview.findViewById(R.id.current_city_title);
		province_txt_1 = (TextView) dialogview.findViewById(R.id.province_txt_1);
		province_txt_2 = (TextView) dialogview.findViewById(R.id.province_txt_2);
		poplist_gridview = (GridView) dialogview.findViewById(R.id.poplist_gridview);
		tv_last_stage = (TextView) dialogview.findViewById(R.id.tv_last_stage);

		line_List.setAdapter(getArea_adapter());
		line_List.setOnItemClickListener(area_dialogItemClick);

		tv_cancel = (TextView) dialogview.findViewById(R.id.tv_cancel);
		myDialog.setContentView(dialogview);
		final Window dialogWindow = myDialog.getWindow();
		final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置Dialog从窗体顶部弹出，水平居中
		lp.gravity = Gravity.CENTER | Gravity.TOP;
		lp.y = dialogYExcursion;
		//设置Dialog的宽高
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		// Writing lp back with setAttributes is what makes the window apply the new gravity,
		// offset and size.
		dialogWindow.setAttributes(lp);
		return myDialog;
	}

}
