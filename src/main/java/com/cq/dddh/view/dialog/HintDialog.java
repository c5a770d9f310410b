/*
 * A centred dialog in the MyDialog style that shows item_hintdialog, is 80% of the screen width,
 * and is dismissed by its close button.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cq.dddh.R;
import com.cq.dddh.util.ScreenUtils;

/**
 * 提示框: the hint of layout item_hintdialog with a close button.
 */
public class HintDialog extends Dialog implements View.OnClickListener {
	private Context context;

	public HintDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_hintdialog);
		findViewById(R.id.close_hint_dialog).setOnClickListener(this);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.gravity = Gravity.CENTER;
		// Width is set in px from the screen width, so 1080 px gives 864 px. setAttributes then
		// applies the edited parameters to the window.
		wl.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
		dialogWindow.setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on the close button, so any click that reaches it
		// closes the dialog.
		dismiss();
	}
}
