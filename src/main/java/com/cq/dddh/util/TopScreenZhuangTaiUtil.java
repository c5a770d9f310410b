/*
 * Builds a full-width dialog anchored to the top of the screen from the popwindow_zhuangtai
 * layout, with four tappable rows, each a RelativeLayout holding a label and a marker icon.
 * getScreen inflates the layout, registers the caller's click listener and a press-tint touch
 * listener on every row, and caches the row views in fields. refreshView then restyles rows
 * against chooseId, set through setChooseId. It needs getScreen to have run first because it reads
 * those cached fields.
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

public class TopScreenZhuangTaiUtil {

	private Context context;
	private Dialog myDialog;
	private int dialogYExcursion;
	private int height;
	private int width;
	
	private View dialogview;
	private View.OnClickListener relClickListener;

	private RelativeLayout rel0;
	private TextView rel0_tv;
	private ImageView rel0_icon;
	
	private RelativeLayout rel1;
	private TextView rel1_tv;
	private ImageView rel1_icon;
	
	private RelativeLayout rel2;
	private TextView rel2_tv;
	private ImageView rel2_icon;
	
	private RelativeLayout rel3;
	private TextView rel3_tv;
	private ImageView rel3_icon;
	
	/**
	 * View id of the selected row; refreshView checks it only against the ids of rel1, rel2 and
	 * rel3.
	 */
	private int chooseId;
	
	public int getChooseId() {
		return chooseId;
	}

	public void setChooseId(int chooseId) {
		this.chooseId = chooseId;
	}

	public View getDialogview() {
		return dialogview;
	}

	public void setDialogview(View dialogview) {
		this.dialogview = dialogview;
	}

	public TopScreenZhuangTaiUtil(Context context, View.OnClickListener relClickListener) {
		this.context = context;
		this.relClickListener = relClickListener;
	}

	@SuppressWarnings("deprecation")
	public Dialog getScreen() {
		width = (int) (ScreenUtils.getScreenWidth(context)*1.f);
		float scale = context.getResources().getDisplayMetrics().density;
		// 56dp rounded to pixels plus the status bar height, e.g. density 2.0 gives 112 pixels
		// plus the status bar.
		dialogYExcursion = (int) (56 * scale + 0.5f)+ScreenUtils.getStatusHeight(context);
		// Only 20% of the screen height, e.g. 1920 gives 384 pixels.
		height = (int) (ScreenUtils.getScreenHeight(context)*0.2);
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_zhuangtai, null);
		//获取自定义Dialog布局中的控件
		myDialog = new Dialog(context, R.style.MyDialog);
		
		rel0 = (RelativeLayout) dialogview.findViewById(R.id.rel0);
		rel1 = (RelativeLayout) dialogview.findViewById(R.id.rel1);
		rel2 = (RelativeLayout) dialogview.findViewById(R.id.rel2);
		rel3 = (RelativeLayout) dialogview.findViewById(R.id.rel3);
		// One click listener serves all four rows, so the handler has to tell rows apart by
		// View.getId().
		rel0.setOnClickListener(relClickListener);
		rel1.setOnClickListener(relClickListener);
		rel2.setOnClickListener(relClickListener);
		rel3.setOnClickListener(relClickListener);
		rel0.setOnTouchListener(touchListener);
		rel1.setOnTouchListener(touchListener);
		rel2.setOnTouchListener(touchListener);
		rel3.setOnTouchListener(touchListener);
		
		rel0_tv = (TextView) dialogview.findViewById(R.id.rel0_tv);
		rel0_icon = (ImageView) dialogview.findViewById(R.id.rel0_icon);
		
		rel1_tv = (TextView) dialogview.findViewById(R.id.rel1_tv);
		rel1_icon = (ImageView) dialogview.findViewById(R.id.rel1_icon);
		
		rel2_tv = (TextView) dialogview.findViewById(R.id.rel2_tv);
		rel2_icon = (ImageView) dialogview.findViewById(R.id.rel2_icon);
		
		rel3_tv = (TextView) dialogview.findViewById(R.id.rel3_tv);
		rel3_icon = (ImageView) dialogview.findViewById(R.id.rel3_icon);
		
		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置Dialog从窗体顶部弹出，水平居中
		lp.gravity = Gravity.CENTER | Gravity.TOP;
		lp.y = dialogYExcursion;
		//设置Dialog的宽高
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		dialogWindow.setAttributes(lp);
		return myDialog;
	}
	
	/**
	 * Tints a row while pressed and clears it to transparent on UP or CANCEL; returning false
	 * leaves the touch unconsumed, so the click listener still fires.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.parseColor("#EDEDED"));
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(0);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundColor(0);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * When chooseId equals the id of rel1, rel2 or rel3, exactly that row is highlighted and the
	 * other two are reset. refreshView never changes rel0's label or icon. Before getScreen, rel1
	 * is null and the first getId() call throws NullPointerException.
	 */
	public void refreshView(){
		if(chooseId == rel1.getId()){
			rel1_tv.setTextColor(Color.parseColor("#009FE9"));
			rel1_icon.setVisibility(View.VISIBLE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
		}else if(chooseId == rel2.getId()){
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#009FE9"));
			rel2_icon.setVisibility(View.VISIBLE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
		}else if(chooseId == rel3.getId()){
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#009FE9"));
			rel3_icon.setVisibility(View.VISIBLE);
		}else {
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
		}
	}
}
