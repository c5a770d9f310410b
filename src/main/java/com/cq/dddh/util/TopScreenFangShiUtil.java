/*
 * Builds a full-width drop-down dialog with four selectable rows, placed just below the top bar,
 * and marks the chosen row. getScreen must run first. It inflates the layout, sizes and positions
 * the window, and wires every row to the caller's click listener and to a press-highlight touch
 * listener. It also stores the row views that refreshView later restyles. The caller sets chooseId
 * to a row's view id and calls refreshView to restyle the rows; the dialog is returned unshown.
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

public class TopScreenFangShiUtil {

	private View dialogview;
	private Dialog myDialog;
	private Context context;
	private int width;
	private int height;
	/**
	 * Compared against row view ids in refreshView; an id matching no row clears every highlight.
	 */
	private int chooseId;
	private int dialogYExcursion;	//顶部偏移量
	private RelativeLayout rel0;
	private RelativeLayout rel1;
	private RelativeLayout rel2;
	private RelativeLayout rel3;
	
	private TextView rel0_tv;
	private ImageView rel0_icon;
	
	private TextView rel1_tv;
	private ImageView rel1_icon;
	
	private TextView rel2_tv;
	private ImageView rel2_icon;
	
	private TextView rel3_tv;
	private ImageView rel3_icon;
	
	private View.OnClickListener relClickListener;
	
	public TopScreenFangShiUtil(Context c,View.OnClickListener listener)
	{
		context = c;
		relClickListener = listener;
	}

	public int getChooseId() {
		return chooseId;
	}

	public void setChooseId(int chooseId) {
		this.chooseId = chooseId;
	}

	public View getDialogview() {
		return dialogview;
	}

	/**
	 * getScreen overwrites this field, so a view set here is replaced on the next getScreen call.
	 */
	public void setDialogview(View dialogview) {
		this.dialogview = dialogview;
	}
	
	/**
	 * Paints a light grey background while a row is pressed and clears it on release or cancel.
	 * Returning false leaves the event to the view, so the click listener still fires.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.parseColor("#EDEDED"));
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
		// Width is the whole screen width; the 1f factor leaves it unchanged.
		width = (int) (ScreenUtils.getScreenWidth(context)*1f); // 设置宽度
		float scale = context.getResources().getDisplayMetrics().density;  
		// 56 dp converted to pixels and rounded, plus the status bar height; at density 3 that is
		// 168 px plus the status bar.
		dialogYExcursion = (int) ((56*scale+0.5f))+ScreenUtils.getStatusHeight(context);
		// Height is a fifth of the screen height, truncated to an int.
		height = (int) (ScreenUtils.getScreenHeight(context)*0.2);
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_fangshi, null);
		myDialog = new Dialog(context, R.style.MyDialog);
		
		rel0 = (RelativeLayout) dialogview.findViewById(R.id.rel0);
		rel1 = (RelativeLayout) dialogview.findViewById(R.id.rel1);
		rel2 = (RelativeLayout) dialogview.findViewById(R.id.rel2);
		rel3 = (RelativeLayout) dialogview.findViewById(R.id.rel3);
		// All four rows share the caller's click listener, so that listener must tell them apart
		// by the clicked view.
		rel0.setOnClickListener(relClickListener);
		rel1.setOnClickListener(relClickListener);
		rel2.setOnClickListener(relClickListener);
		rel3.setOnClickListener(relClickListener);
		rel0.setOnTouchListener(touchListener);
		rel1.setOnTouchListener(touchListener);
		rel2.setOnTouchListener(touchListener);
		rel3.setOnTouchListener(touchListener);
		
		rel0_tv = (TextView) dialogview.findViewById(R.id.rel1_tv);
		rel0_icon = (ImageView) dialogview.findViewById(R.id.rel1_icon);
		
		
		rel1_tv = (TextView) dialogview.findViewById(R.id.rel1_tv);
		rel1_icon = (ImageView) dialogview.findViewById(R.id.rel1_icon);
		
		rel2_tv = (TextView) dialogview.findViewById(R.id.rel2_tv);
		rel2_icon = (ImageView) dialogview.findViewById(R.id.rel2_icon);
		
		rel3_tv = (TextView) dialogview.findViewById(R.id.rel3_tv);
		rel3_icon = (ImageView) dialogview.findViewById(R.id.rel3_icon);
		
		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP; // 设置dialog显示的位置
		lp.y = dialogYExcursion; // 距顶部的偏移量
		lp.width = width;
		lp.height = height;
		// 将属性设置给窗体
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		dialogWindow.setAttributes(lp);
		return myDialog;
	}
	/**
	 * Requires getScreen to have run, because the row views are null before that. Only rows 1 to 3
	 * are restyled: the matching row gets blue text #009FE9 and a visible icon, and the others get
	 * black text and a hidden icon that takes no space.
	 */
	public void refreshView()
	{
		if (chooseId == rel1.getId())
		{
			rel1_tv.setTextColor(Color.parseColor("#009FE9"));
			rel1_icon.setVisibility(View.VISIBLE);
			
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
		}
		else if (chooseId == rel2.getId()) 
		{
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			
			rel2_tv.setTextColor(Color.parseColor("#009FE9"));
			rel2_icon.setVisibility(View.VISIBLE);
			
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
		}
		else if (chooseId == rel3.getId()) 
		{
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			
			rel3_tv.setTextColor(Color.parseColor("#009FE9"));
			rel3_icon.setVisibility(View.VISIBLE);
		}
		else
		{
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
		}
	}
	
}
