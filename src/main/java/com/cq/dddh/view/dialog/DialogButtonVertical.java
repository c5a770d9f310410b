/*
 * Bottom-anchored dialog as wide as the screen, with two optional action buttons above a third
 * that dismisses it. The setters only store text and listener. onCreate shows the first or second
 * button only when its text was set, so the setters must be called before the first show.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cq.dddh.R;
import com.cq.dddh.util.ScreenUtils;

public class DialogButtonVertical extends Dialog implements View.OnClickListener {

	private Context context;
	private Button button1;
	private Button button2;
	private Button button3;
	private DialogInterface.OnClickListener onClickListener1;
	private DialogInterface.OnClickListener onClickListener2;
	private CharSequence button1Text;
	private CharSequence button2Text;
	
	
	public DialogButtonVertical(Context context) {
		this(context,R.style.MyDialog);
	}

	/**
	 * @param context
	 * @param theme
	 */
	public DialogButtonVertical(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_button_vertical);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.width=ScreenUtils.getScreenWidth(context);
		wl.gravity = Gravity.BOTTOM;
		dialogWindow.setWindowAnimations(R.style.dialog_comment_style);
		dialogWindow.setAttributes(wl);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		
		// Hidden by default; a button stays hidden unless its text was set before this point.
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		
		if (button1Text!=null) {
			button1.setText(button1Text);
			button1.setVisibility(View.VISIBLE);
		}
		if (button2Text!=null) {
			button2.setText(button2Text);
			button2.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// The listener gets this dialog and which = 1 (or 2 for the second button). The dialog
			// is not dismissed here, so the listener must close it if needed.
			onClickListener1.onClick(this, 1);
			break;
		case R.id.button2:
			onClickListener2.onClick(this, 2);
			break;
		case R.id.button3:
			// The third button always closes the dialog without calling any listener.
			dismiss();
			break;
		}
	}
	/**
	 * 设置第一个按钮
	 * @param text	按钮文本
	 * @param onClickListener	点击事件回调
	 */
	public void setFirstButton(CharSequence text,DialogInterface.OnClickListener onClickListener) {
		button1Text=text;
		// Only stored; a change after the dialog was first shown does not update the visible
		// button.
		onClickListener1 = onClickListener;
	}
	
	/**
	 * 设置第一个按钮
	 * @param resId		文本资源id
	 * @param onClickListener	点击事件回调
	 */
	public void setFirstButton(int resId,DialogInterface.OnClickListener onClickListener) {
		// Resolves the resource id through the context's resources, then stores the text as the
		// CharSequence overload does.
		setFirstButton(context.getResources().getString(resId), onClickListener);
	}
	
	/**
	 * 设置第二个按钮
	 * @param text	按钮文本
	 * @param onClickListener	点击事件回调
	 */
	public void setSecondButton(CharSequence text,DialogInterface.OnClickListener onClickListener) {
		button2Text = text;
		onClickListener2 = onClickListener;
	}
	/**
	 * 设置第二个按钮
	 * @param resId		文本资源id
	 * @param onClickListener	点击事件回调
	 */
	public void setSecondButton(int resId,DialogInterface.OnClickListener onClickListener) {
		setSecondButton(context.getResources().getString(resId), onClickListener);
	}
}
