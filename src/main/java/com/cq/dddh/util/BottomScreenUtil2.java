/*
 * Builds the same bottom dialog as the three-row photo chooser, but from choose_camera2, which
 * adds a fourth row, from_system. getScreen fills all four row fields from a freshly inflated view
 * and returns a new Dialog. Until it runs, the getters return null. Rows set through the setters
 * are overwritten by it. Callers show the dialog and hook click handlers onto the rows themselves.
 */
package com.cq.dddh.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cq.dddh.R;

/**
 * 获取拍照弹出框
 */
public class BottomScreenUtil2 {
	private Context context;
	private Dialog myDialog;//显示窗口
	private View dialogview;
	private LinearLayout from_photo;
	private LinearLayout from_camera;
	private LinearLayout from_cancel;
	private LinearLayout from_system;
	
	public LinearLayout getFrom_photo() {
		return from_photo;
	}

	public void setFrom_photo(LinearLayout from_photo) {
		this.from_photo = from_photo;
	}

	public LinearLayout getFrom_camera() {
		return from_camera;
	}

	public void setFrom_camera(LinearLayout from_camera) {
		this.from_camera = from_camera;
	}

	public LinearLayout getFrom_cancel() {
		return from_cancel;
	}

	public void setFrom_cancel(LinearLayout from_cancel) {
		this.from_cancel = from_cancel;
	}

	public BottomScreenUtil2(Context context)
	{
		this.context = context;
	}
	
	public LinearLayout getFrom_system() {
		return from_system;
	}

	public void setFrom_system(LinearLayout from_system) {
		this.from_system = from_system;
	}

	/**
	 * Each call inflates a new view, so row references taken before a second call point at the
	 * old, discarded dialog.
	 */
	public Dialog getScreen(){
		dialogview = LayoutInflater.from(context).inflate(R.layout.choose_camera2, null);
		from_photo = (LinearLayout) dialogview.findViewById(R.id.from_photo);//底部菜单弹出框
		from_camera = (LinearLayout) dialogview.findViewById(R.id.from_camera);//底部菜单弹出框
		from_cancel = (LinearLayout) dialogview.findViewById(R.id.from_cancel);//底部菜单弹出框
		from_system = (LinearLayout) dialogview.findViewById(R.id.from_system);//底部菜单弹出框
		
		myDialog = new Dialog(context, R.style.MyDialog);//创建Dialog并设置样式主题  

		myDialog.setContentView(dialogview);//往Dialog中添加视图 
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM|Gravity.CENTER;//设置对话框显示的位置 
		// The width is 95% of the screen width, truncated (720 gives 684). The window sits
		// centered at the bottom and slides in with pop_anim_style_bottom.
		lp.width = (int)(ScreenUtils.getScreenWidth(context)*0.95f); 
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_bottom);
		dialogWindow.setAttributes(lp);//将属性设置给窗体 
        
		return myDialog;
	}
}
