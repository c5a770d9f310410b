/*
 * Builds a small drop-down menu dialog anchored to the top right corner, with two rows that report
 * clicks to the caller's listener. getScreen inflates a new layout and Dialog on each call and
 * sizes the window from the screen dimensions. It wires both rows to the click listener and to a
 * press-highlight touch listener, then returns the dialog without showing it.
 */
package com.cq.dddh.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cq.dddh.R;

/**
 * 顶部下拉菜单
 */
public class TopScreenJiayouMenuUtil 
{

	// 对话框对象
	private View dialogview; // 对话框视图
	private Dialog myDialog; // 对话框
	private Context context; // 上下文窗口

	// 屏幕参数
	private int width;
	private int height;
	private int dialogYExcursion; // 顶部偏移量

	private LinearLayout ll_linearlayout1,ll_linearlayout2;
	
	

	private View.OnClickListener relClickListener;

	public TopScreenJiayouMenuUtil(Context c, View.OnClickListener listener) {
		context = c;
		relClickListener = listener;
	}

	/**
	 * getScreen overwrites this field, so a view set here is replaced on the next getScreen call.
	 */
	public View getDialogview() {
		return dialogview;
	}

	public void setDialogview(View dialogview) {
		this.dialogview = dialogview;
	}

	/**
	 * Shows a blue background while a row is pressed and clears it on release or cancel. Returning
	 * false lets the row's own click handling run.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.parseColor("#28AEEC"));
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(0x00000000);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundColor(0x00000000);
				break;
			default:
				break;
			}
			return false;
		}
	};

	public Dialog getScreen() {
		// Width is 30% of the screen width and height is 12% of the screen height, both truncated
		// to int.
		width = (int) (ScreenUtils.getScreenWidth(context) * 0.3f); // 设置宽度
		float scale = context.getResources().getDisplayMetrics().density;
		// 15 dp rounded to pixels plus the status bar height; at density 2 that is 30 px plus the
		// status bar.
		dialogYExcursion = (int) ((15 * scale + 0.5f))+ ScreenUtils.getStatusHeight(context);
		height = (int) (ScreenUtils.getScreenHeight(context) * 0.12);
		dialogview = LayoutInflater.from(context).inflate(R.layout.jiayouchongzhi_menu_popwindow, null);
		myDialog = new Dialog(context, R.style.MyDialog);

		ll_linearlayout1 = (LinearLayout) dialogview.findViewById(R.id.ll_linearlayout1);
		ll_linearlayout2 = (LinearLayout) dialogview.findViewById(R.id.ll_linearlayout2);
		// Both rows share one click listener, which must tell them apart by the clicked view.
		ll_linearlayout1.setOnClickListener(relClickListener);
		ll_linearlayout2.setOnClickListener(relClickListener);
		ll_linearlayout1.setOnTouchListener(touchListener);
		ll_linearlayout2.setOnTouchListener(touchListener);
		

		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.RIGHT | Gravity.TOP; // 设置dialog显示的位置
		lp.y = dialogYExcursion; // 距顶部的偏移量
		lp.width = width;
		lp.height = height;
		// 将属性设置给窗体
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up_right);
		dialogWindow.setAttributes(lp);
		return myDialog;
	}
}
