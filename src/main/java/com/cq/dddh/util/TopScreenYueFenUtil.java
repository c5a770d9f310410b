/*
 * Builds a full-width dialog anchored to the top of the screen from the popwindow_yuefen layout,
 * with thirteen tappable rows, each a RelativeLayout holding a TextView label and an ImageView
 * marker. getScreen inflates the layout and wires every row to the caller's click listener and to
 * a shared touch listener that tints the row while it is pressed. It also fills the labels from
 * monthList and records rows, labels and markers in three parallel lists. refreshView compares
 * chooseId, set through setChooseId, against each row's id in those lists to highlight one row, so
 * it only does work after getScreen has filled them.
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

import java.util.ArrayList;
import java.util.List;

public class TopScreenYueFenUtil {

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
	
	private RelativeLayout rel4;
	private TextView rel4_tv;
	private ImageView rel4_icon;
	
	private RelativeLayout rel5;
	private TextView rel5_tv;
	private ImageView rel5_icon;
	
	private RelativeLayout rel6;
	private TextView rel6_tv;
	private ImageView rel6_icon;
	
	private RelativeLayout rel7;
	private TextView rel7_tv;
	private ImageView rel7_icon;
	
	private RelativeLayout rel8;
	private TextView rel8_tv;
	private ImageView rel8_icon;
	
	private RelativeLayout rel9;
	private TextView rel9_tv;
	private ImageView rel9_icon;
	
	private RelativeLayout rel10;
	private TextView rel10_tv;
	private ImageView rel10_icon;
	
	private RelativeLayout rel11;
	private TextView rel11_tv;
	private ImageView rel11_icon;
	
	private RelativeLayout rel12;
	private TextView rel12_tv;
	private ImageView rel12_icon;
	
	/**
	 * Parallel lists: index i in each one refers to row i, its label and its marker, which is how
	 * refreshView pairs a matched row with the views it restyles.
	 */
	private List<RelativeLayout> relList;
	private List<TextView> tvList;
	private List<ImageView> ivList;
	
	/**
	 * View id of the selected row, compared against row ids in refreshView; left at 0 it matches
	 * no row, since ids taken from R are nonzero.
	 */
	private int chooseId;
	/**
	 * Labels for the rows in order; only the first 13 entries are ever shown.
	 */
	private List<String> monthList;
	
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

	/**
	 * The three lists are created empty here, so calling refreshView before getScreen loops over
	 * nothing instead of failing.
	 */
	public TopScreenYueFenUtil(Context context, View.OnClickListener relClickListener,List<String> monthList) {
		this.context = context;
		this.relClickListener = relClickListener;
		this.monthList = monthList;
		relList = new ArrayList<>();
		tvList = new ArrayList<>();
		ivList = new ArrayList<>();
	}

	@SuppressWarnings("deprecation")
	public Dialog getScreen() {
		// Multiplying by 1.f keeps the full screen width; for a 1080-pixel screen lp.width becomes
		// 1080.
		width = (int) (ScreenUtils.getScreenWidth(context)*1.f);
		float scale = context.getResources().getDisplayMetrics().density;
		// 56dp rounded to the nearest pixel plus the status bar height: at density 3.0, 56*3+0.5 =
		// 168.5 becomes 168, so with a 72-pixel status bar the top edge sits 240 pixels down.
		dialogYExcursion = (int) (56 * scale + 0.5f)+ScreenUtils.getStatusHeight(context);
		// 70% of the screen height, e.g. 1920 gives 1344 pixels.
		height = (int) (ScreenUtils.getScreenHeight(context)*0.7);
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_yuefen, null);
		//获取自定义Dialog布局中的控件
		myDialog = new Dialog(context, R.style.MyDialog);
		
		rel0 = (RelativeLayout) dialogview.findViewById(R.id.rel0);
		rel1 = (RelativeLayout) dialogview.findViewById(R.id.rel1);
		rel2 = (RelativeLayout) dialogview.findViewById(R.id.rel2);
		rel3 = (RelativeLayout) dialogview.findViewById(R.id.rel3);
		rel4 = (RelativeLayout) dialogview.findViewById(R.id.rel4);
		rel5 = (RelativeLayout) dialogview.findViewById(R.id.rel5);
		rel6 = (RelativeLayout) dialogview.findViewById(R.id.rel6);
		rel7 = (RelativeLayout) dialogview.findViewById(R.id.rel7);
		rel8 = (RelativeLayout) dialogview.findViewById(R.id.rel8);
		rel9 = (RelativeLayout) dialogview.findViewById(R.id.rel9);
		rel10 = (RelativeLayout) dialogview.findViewById(R.id.rel10);
		rel11 = (RelativeLayout) dialogview.findViewById(R.id.rel11);
		rel12 = (RelativeLayout) dialogview.findViewById(R.id.rel12);
		// All thirteen rows share one click listener, so the caller has to tell rows apart by
		// View.getId().
		rel0.setOnClickListener(relClickListener);
		rel1.setOnClickListener(relClickListener);
		rel2.setOnClickListener(relClickListener);
		rel3.setOnClickListener(relClickListener);
		rel4.setOnClickListener(relClickListener);
		rel5.setOnClickListener(relClickListener);
		rel6.setOnClickListener(relClickListener);
		rel7.setOnClickListener(relClickListener);
		rel8.setOnClickListener(relClickListener);
		rel9.setOnClickListener(relClickListener);
		rel10.setOnClickListener(relClickListener);
		rel11.setOnClickListener(relClickListener);
		rel12.setOnClickListener(relClickListener);
		rel0.setOnTouchListener(touchListener);
		rel1.setOnTouchListener(touchListener);
		rel2.setOnTouchListener(touchListener);
		rel3.setOnTouchListener(touchListener);
		rel4.setOnTouchListener(touchListener);
		rel5.setOnTouchListener(touchListener);
		rel6.setOnTouchListener(touchListener);
		rel7.setOnTouchListener(touchListener);
		rel8.setOnTouchListener(touchListener);
		rel9.setOnTouchListener(touchListener);
		rel10.setOnTouchListener(touchListener);
		rel11.setOnTouchListener(touchListener);
		rel12.setOnTouchListener(touchListener);
		
		rel0_tv = (TextView) dialogview.findViewById(R.id.rel0_tv);
		rel0_icon = (ImageView) dialogview.findViewById(R.id.rel0_icon);
		
		rel1_tv = (TextView) dialogview.findViewById(R.id.rel1_tv);
		rel1_icon = (ImageView) dialogview.findViewById(R.id.rel1_icon);
		
		rel2_tv = (TextView) dialogview.findViewById(R.id.rel2_tv);
		rel2_icon = (ImageView) dialogview.findViewById(R.id.rel2_icon);
		
		rel3_tv = (TextView) dialogview.findViewById(R.id.rel3_tv);
		rel3_icon = (ImageView) dialogview.findViewById(R.id.rel3_icon);
		
		rel4_tv = (TextView) dialogview.findViewById(R.id.rel4_tv);
		rel4_icon = (ImageView) dialogview.findViewById(R.id.rel4_icon);
		
		rel5_tv = (TextView) dialogview.findViewById(R.id.rel5_tv);
		rel5_icon = (ImageView) dialogview.findViewById(R.id.rel5_icon);
		
		rel6_tv = (TextView) dialogview.findViewById(R.id.rel6_tv);
		rel6_icon = (ImageView) dialogview.findViewById(R.id.rel6_icon);
		
		rel7_tv = (TextView) dialogview.findViewById(R.id.rel7_tv);
		rel7_icon = (ImageView) dialogview.findViewById(R.id.rel7_icon);
		
		rel8_tv = (TextView) dialogview.findViewById(R.id.rel8_tv);
		rel8_icon = (ImageView) dialogview.findViewById(R.id.rel8_icon);
		
		rel9_tv = (TextView) dialogview.findViewById(R.id.rel9_tv);
		rel9_icon = (ImageView) dialogview.findViewById(R.id.rel9_icon);
		
		rel10_tv = (TextView) dialogview.findViewById(R.id.rel10_tv);
		rel10_icon = (ImageView) dialogview.findViewById(R.id.rel10_icon);
		
		rel11_tv = (TextView) dialogview.findViewById(R.id.rel11_tv);
		rel11_icon = (ImageView) dialogview.findViewById(R.id.rel11_icon);
		
		rel12_tv = (TextView) dialogview.findViewById(R.id.rel12_tv);
		rel12_icon = (ImageView) dialogview.findViewById(R.id.rel12_icon);
		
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
		
		// Entry i goes to label i. A list shorter than 13 leaves the remaining labels as the
		// layout sets them, and entries past index 12 match no branch and are ignored.
		for (int i = 0; i < monthList.size(); i++) {
			if(i == 0){
				rel0_tv.setText(monthList.get(0));
			}else if(i == 1){
				rel1_tv.setText(monthList.get(1));
			}else if(i == 2){
				rel2_tv.setText(monthList.get(2));
			}else if(i == 3){
				rel3_tv.setText(monthList.get(3));
			}else if(i == 4){
				rel4_tv.setText(monthList.get(4));
			}else if(i == 5){
				rel5_tv.setText(monthList.get(5));
			}else if(i == 6){
				rel6_tv.setText(monthList.get(6));
			}else if(i == 7){
				rel7_tv.setText(monthList.get(7));
			}else if(i == 8){
				rel8_tv.setText(monthList.get(8));
			}else if(i == 9){
				rel9_tv.setText(monthList.get(9));
			}else if(i == 10){
				rel10_tv.setText(monthList.get(10));
			}else if(i == 11){
				rel11_tv.setText(monthList.get(11));
			}else if(i == 12){
				rel12_tv.setText(monthList.get(12));
			}
		}
		
		// These are appended on every getScreen call, so calling it twice leaves 26 entries per
		// list, with the first 13 pointing at the earlier dialog's views.
		relList.add(rel0);
		relList.add(rel1);
		relList.add(rel2);
		relList.add(rel3);
		relList.add(rel4);
		relList.add(rel5);
		relList.add(rel6);
		relList.add(rel7);
		relList.add(rel8);
		relList.add(rel9);
		relList.add(rel10);
		relList.add(rel11);
		relList.add(rel12);
		tvList.add(rel0_tv);
		tvList.add(rel1_tv);
		tvList.add(rel2_tv);
		tvList.add(rel3_tv);
		tvList.add(rel4_tv);
		tvList.add(rel5_tv);
		tvList.add(rel6_tv);
		tvList.add(rel7_tv);
		tvList.add(rel8_tv);
		tvList.add(rel9_tv);
		tvList.add(rel10_tv);
		tvList.add(rel11_tv);
		tvList.add(rel12_tv);
		ivList.add(rel0_icon);
		ivList.add(rel1_icon);
		ivList.add(rel2_icon);
		ivList.add(rel3_icon);
		ivList.add(rel4_icon);
		ivList.add(rel5_icon);
		ivList.add(rel6_icon);
		ivList.add(rel7_icon);
		ivList.add(rel8_icon);
		ivList.add(rel9_icon);
		ivList.add(rel10_icon);
		ivList.add(rel11_icon);
		ivList.add(rel12_icon);
		return myDialog;
	}
	
	/**
	 * Declared as a field initializer, so it exists before the constructor body runs and is
	 * non-null when getScreen registers it on the rows.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// setBackgroundColor replaces any background the layout gave the row; UP and
				// CANCEL both reset it to 0, a fully transparent color, so the tint clears whether
				// the gesture ends in a tap or is cancelled.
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
			// Returning false leaves the event unconsumed, so the view's own handling still runs
			// and the click listener fires.
			return false;
		}
	};
	
	/**
	 * Restyles every row from chooseId: a matching row at index 1 or higher gets the highlight
	 * color and a visible marker, and all other rows get black text with the marker GONE, taking
	 * no layout space. Index 0 is always reset, even when chooseId equals rel0's id. Example: with
	 * chooseId equal to R.id.rel3, tvList.get(3) is highlighted and ivList.get(3) shown.
	 */
	public void refreshView(){
		for (int i = 0; i < relList.size(); i++) {
			if(i>0){
				if(chooseId == relList.get(i).getId()){
					tvList.get(i).setTextColor(Color.parseColor("#009FE9"));
					ivList.get(i).setVisibility(View.VISIBLE);
				}else {
					tvList.get(i).setTextColor(Color.parseColor("#000000"));
					ivList.get(i).setVisibility(View.GONE);
				}
			}else {
				tvList.get(i).setTextColor(Color.parseColor("#000000"));
				ivList.get(i).setVisibility(View.GONE);
			}
		}
	}
}
