/*
 * Builds a full-width dialog pinned below a top bar with three choice rows, rel3, rel5 and rel10,
 * and highlights the chosen one. getScreen() must run first: it inflates the layout, attaches the
 * caller's click listener and a shared press-tint touch listener to each row, and sizes and
 * positions the window. The caller then stores the clicked row's id with setChooseId() and calls
 * refreshView(), which colours that row blue, shows its icon and resets the other two.
 * refreshView() dereferences the views that getScreen() assigns, so it throws a
 * NullPointerException if called earlier.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cq.dddh.R;

/**
 * 
 * @ClassName: TopScreenSearchDistanceUtil 
 * @Description: 顶部选择搜索距离的dialog
 *
 */
public class TopScreenSearchDistanceUtil {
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
	/**窗口y轴距离顶部距离*/
	private int dialogYExcursion;
	/**按钮点击事件*/
	private View.OnClickListener relClickListener;
	/**rel3按钮*/
	private RelativeLayout rel3;
	/**rel3文字*/
	private TextView rel3_tv;
	/**rel3选中图标*/
	private ImageView rel3_icon;
	/**rel5按钮*/
	private RelativeLayout rel5;
	/**rel5文字*/
	private TextView rel5_tv;
	/**rel5选中图标*/
	private ImageView rel5_icon;
	/**rel10按钮*/
	private RelativeLayout rel10;
	/**rel10文字*/
	private TextView rel10_tv;
	/**rel10选中图标*/
	private ImageView rel10_icon;
	/**选中的id*/
	private int chooseId;
	/**
	 * 设置按钮背景色
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener(){
		// Tints a row grey while it is pressed and clears the tint on release or on a cancelled
		// gesture.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			//按钮按下，按钮背景色
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.parseColor("#EDEDED"));
				break;
			//按钮抬起，按钮背景色
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.TRANSPARENT);
				break;
			//按钮事件被打断，按钮背景色
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundColor(Color.TRANSPARENT);
				break;
			}
			// Returning false lets the same touch still reach the row's click listener.
			return false;
		}
	};
	
	
	
	public int getChooseId() {
		return chooseId;
	}

	/**
	 * Meant to hold R.id.rel3, R.id.rel5 or R.id.rel10; any other value leaves all three rows
	 * unselected.
	 */
	public void setChooseId(int chooseId) {
		this.chooseId = chooseId;
	}

	public View getDialogview() {
		return dialogview;
	}

	public void setDialogview(View dialogview) {
		this.dialogview = dialogview;
	}

	/**
	 * 设置弹出dialog
	 * @param context 上下文
	 * @param relClickListener 点击事件
	 */
	public TopScreenSearchDistanceUtil(Context context,View.OnClickListener relClickListener) {
		this.context = context;
		this.relClickListener = relClickListener;
	}
	/**
	 * 
	 * @Title: getScreen 
	 * @Description: 初始化dialog  
	 * @return Dialog
	 */
	public Dialog getScreen() {
		// Multiplying by 1f keeps the full screen width.
		width = (int) (ScreenUtils.getScreenWidth(context) * 1f);
		float scale = context.getResources().getDisplayMetrics().density;
		//56dp换算为px，再加上状态栏高度
		dialogYExcursion = (int) (56 * scale + 0.5f) + ScreenUtils.getStatusHeight(context);
		// One fifth of the screen height, e.g. 1920 px gives 384 px, which is smaller than the
		// five-row year dialog.
		height = (int) (ScreenUtils.getScreenHeight(context) * 0.2);
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_search_distance, null);
		myDialog = new Dialog(context, R.style.MyDialog);
		rel3 = (RelativeLayout) dialogview.findViewById(R.id.rel3);
		rel5 = (RelativeLayout) dialogview.findViewById(R.id.rel5);
		rel10 = (RelativeLayout) dialogview.findViewById(R.id.rel10);
		// One listener serves all three rows, so it must distinguish them by the clicked view's
		// id.
		rel3.setOnClickListener(relClickListener);
		rel5.setOnClickListener(relClickListener);
		rel10.setOnClickListener(relClickListener);
		rel3.setOnTouchListener(touchListener);
		rel5.setOnTouchListener(touchListener);
		rel10.setOnTouchListener(touchListener);
		rel3_tv = (TextView) dialogview.findViewById(R.id.rel3_tv);
		rel3_icon = (ImageView) dialogview.findViewById(R.id.rel3_icon);
		rel5_tv = (TextView) dialogview.findViewById(R.id.rel5_tv);
		rel5_icon = (ImageView) dialogview.findViewById(R.id.rel5_icon);
		rel10_tv = (TextView) dialogview.findViewById(R.id.rel10_tv);
		rel10_icon = (ImageView) dialogview.findViewById(R.id.rel10_icon);
		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y =dialogYExcursion;
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		dialogWindow.setAttributes(lp);
		return myDialog;
	}
	
	/**
	 * 
	 * @Title: refreshView 
	 * @Description: 刷新选中按钮   
	 * @return void
	 */
	public void refreshView(){
		// Compares against the resource ids directly; these equal the rows' getId() because the
		// rows were looked up by the same ids.
		if(chooseId==R.id.rel3){
			rel3_tv.setTextColor(Color.parseColor("#009FE9"));
			rel3_icon.setVisibility(View.VISIBLE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
			rel10_tv.setTextColor(Color.parseColor("#000000"));
			rel10_icon.setVisibility(View.GONE);
		}else if(chooseId==R.id.rel5){
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#009FE9"));
			rel5_icon.setVisibility(View.VISIBLE);
			rel10_tv.setTextColor(Color.parseColor("#000000"));
			rel10_icon.setVisibility(View.GONE);
		}else if(chooseId==R.id.rel10){
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
			rel10_tv.setTextColor(Color.parseColor("#009FE9"));
			rel10_icon.setVisibility(View.VISIBLE);
		}else{
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
			rel10_tv.setTextColor(Color.parseColor("#000000"));
			rel10_icon.setVisibility(View.GONE);
		}
	}
	
	
	
	
}
