/*
 * Builds and positions a small popup dialog offering remove, clear and cancel actions for a
 * transport order item. The remove and clear listeners come from the constructor and are attached
 * only when getScreen inflates the layout, so getScreen must run before the dialog is shown. Each
 * call to getScreen makes a new Dialog and view. Cancel dismisses the dialog, and a shared touch
 * listener gives each row a grey highlight while it is pressed.
 */
package com.cq.dddh.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cq.dddh.R;

/**
 * 
 * 我的运输单，操作弹出菜单
 * 
 * 
 */
public class MyCarryOrderOptionScreenUtil {

	private Context context;

	/**
	 * Set by getScreen to 40% of the screen width and 20% of the screen height in pixels, so both
	 * are 0 before the first call.
	 */
	private int width, height;
	private int dialogYExcursion;

	// 删除
	private OnClickListener remove_ClickListener;
	// 清空
	private OnClickListener clear_ClickListener;

	private View dialogview;
	private Dialog myDialog;

	private RelativeLayout rel_remove;
	private RelativeLayout rel_clear;
	private RelativeLayout rel_cancel;

	/**
	 * Holds an id for the caller to set and read back; nothing in this class reads it.
	 */
	private int chooseId;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param remove_ClickListener
	 *            删除点击响应
	 * @param clear_ClickListener
	 *            清空点击响应
	 */

	public MyCarryOrderOptionScreenUtil(Context context,
			OnClickListener remove_ClickListener,
			OnClickListener clear_ClickListener) {
		this.context = context;
		this.remove_ClickListener = remove_ClickListener;
		this.clear_ClickListener = clear_ClickListener;

	}

	/**
	 * 得到选择的id
	 * 
	 * @return
	 */

	public int getChooseId() {
		return chooseId;
	}

	/**
	 * 设置选择的id
	 * 
	 * @param chooseId
	 */

	public void setChooseId(int chooseId) {
		this.chooseId = chooseId;
	}

	/**
	 * 返回dialog中的view
	 * 
	 * @return dialog中的view
	 */

	public View getDialogview() {
		return dialogview;
	}

	/**
	 * 设置dialog中的view
	 * 
	 * @param dialogview dialog中的view
	 */
	public void setDialogview(View dialogview) {
		this.dialogview = dialogview;
	}

	/**
	 * 得到运输单操作弹出的对话框
	 * 
	 * @return 弹出对话框
	 */
	public Dialog getScreen(float rawY) {
		// For example, a 1080-pixel-wide screen gives a dialog 432 pixels wide.
		width = (int) (ScreenUtils.getScreenWidth(context) * 0.4f);
		// 计算1dp转换为px的值
		float scale = context.getResources().getDisplayMetrics().density;
		dialogYExcursion = (int) (56 * scale + 0.5f)
				+ ScreenUtils.getStatusHeight(context);
		height = (int) (ScreenUtils.getScreenHeight(context) * 0.2);
		dialogview = LayoutInflater.from(context).inflate(
				R.layout.popwindow_mycarry_order_option, null);
		myDialog = new Dialog(context, R.style.MyDialog);

		rel_remove = (RelativeLayout) dialogview.findViewById(R.id.rel_remove);
		rel_clear = (RelativeLayout) dialogview.findViewById(R.id.rel_clear);
		rel_cancel = (RelativeLayout) dialogview.findViewById(R.id.rel_cancel);

		rel_remove.setOnClickListener(remove_ClickListener);
		rel_clear.setOnClickListener(clear_ClickListener);
		rel_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses whichever dialog the myDialog field holds at click time, which is the
				// one built by the latest getScreen call.
				myDialog.dismiss();

			}
		});

		rel_remove.setOnTouchListener(touchListener);
		rel_clear.setOnTouchListener(touchListener);
		rel_cancel.setOnTouchListener(touchListener);

		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With TOP gravity, lp.y is measured from the top, and rawY is the raw screen y of the
		// touch, so the popup opens 20dp above it; rawY 800 at density 3 gives y 740.
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;// 设置布局显示在上方，水平居中
		lp.y = (int) (rawY - 20 * scale);
		lp.width = width; // 宽度
		lp.height = height; // 高度

		dialogWindow.setAttributes(lp);
		return myDialog;
	}

	/**
	 * Returns false so the touch is not consumed and the rows' click listeners still fire. The
	 * highlight is cleared on both ACTION_UP and ACTION_CANCEL, so it does not remain after a
	 * cancelled gesture.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.parseColor("#EDEDED"));
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.TRANSPARENT);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			return false;
		}

	};

	public void refreshView() {
	}

}
