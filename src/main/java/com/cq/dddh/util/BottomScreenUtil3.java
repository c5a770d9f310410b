/*
 * Builds a bottom dialog from choose_camera3 with six row views: call, message, cancel, price,
 * sign and price_line. getScreen looks all of them up in a freshly inflated view, stores them in
 * the fields, and returns a new Dialog placed at the bottom at 95% of the screen width. The
 * getters yield null until getScreen has run. Calling it again moves every field to the new view.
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
 * 获取电话、留言弹出框
 */
public class BottomScreenUtil3 {
	private Context context;
	private Dialog myDialog;//显示窗口
	private View dialogview;
	
	/**
	 * These six fields hold nothing until getScreen assigns them from the inflated layout, and
	 * setter values are overwritten there.
	 */
	private LinearLayout ll_call;
	private LinearLayout ll_message;
	private LinearLayout ll_cancel;
	private LinearLayout ll_price;
	private LinearLayout ll_sign;
	private LinearLayout ll_price_line;
	
	public LinearLayout getLl_call() {
		return ll_call;
	}

	public void setLl_call(LinearLayout ll_call) {
		this.ll_call = ll_call;
	}

	public LinearLayout getLl_message() {
		return ll_message;
	}

	public void setLl_message(LinearLayout ll_message) {
		this.ll_message = ll_message;
	}

	public LinearLayout getLl_cancel() {
		return ll_cancel;
	}

	public void setLl_cancel(LinearLayout ll_cancel) {
		this.ll_cancel = ll_cancel;
	}
	
	public LinearLayout getLl_price() {
		return ll_price;
	}

	public void setLl_price(LinearLayout ll_price) {
		this.ll_price = ll_price;
	}

	public BottomScreenUtil3(Context context)
	{
		this.context = context;
	}
	
	public LinearLayout getLl_sign() {
		return ll_sign;
	}

	public void setLl_sign(LinearLayout ll_sign) {
		this.ll_sign = ll_sign;
	}
	
	public LinearLayout getLl_price_line() {
		return ll_price_line;
	}

	public void setLl_price_line(LinearLayout ll_price_line) {
		this.ll_price_line = ll_price_line;
	}
	
	/**
	 * Hook up rows after this call, since listeners set on views from an earlier call stay on the
	 * old dialog.
	 */
	public Dialog getScreen(){
		dialogview = LayoutInflater.from(context).inflate(R.layout.choose_camera3, null);
		ll_call = (LinearLayout)dialogview.findViewById(R.id.ll_call);
		ll_message = (LinearLayout)dialogview.findViewById(R.id.ll_message);
		ll_cancel = (LinearLayout)dialogview.findViewById(R.id.ll_cancel);
		ll_price = (LinearLayout)dialogview.findViewById(R.id.ll_price);
		ll_sign = (LinearLayout)dialogview.findViewById(R.id.ll_sign);
		ll_price_line = (LinearLayout)dialogview.findViewById(R.id.ll_price_line);
		myDialog = new Dialog(context, R.style.MyDialog);//创建Dialog并设置样式主题  

		myDialog.setContentView(dialogview);//往Dialog中添加视图 
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM|Gravity.CENTER;//设置对话框显示的位置 
		// The width is 95% of the screen width, truncated, so a width of 720 yields 684.
		lp.width = (int)(ScreenUtils.getScreenWidth(context)*0.95f); 
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_bottom);
		dialogWindow.setAttributes(lp);//将属性设置给窗体 
        
		return myDialog;
	}
}
