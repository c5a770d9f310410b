/*
 * Builds a full-width dialog that drops down below a top bar, shows up to five year rows and
 * highlights one of them. Construct it with a context, a click listener and the year list, then
 * call getScreen() to inflate the layout, wire the rows, size the window and fill in the year
 * text. Afterwards, set chooseId and call refreshView() to recolour the rows. refreshView() reads
 * the row views that getScreen() assigns, so calling it first throws a NullPointerException. All
 * five rows share one click listener, so the caller tells them apart by view id, the same value
 * chooseId is compared against.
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

import java.util.List;

/**
 * 
 * @ClassName: TopScreenNianFenUtil 
 * @Description: 顶部选择年份的dialog
 *
 */
public class TopScreenNianFenUtil {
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
	/**第一个年份按钮*/
	private RelativeLayout rel1;
	/**第一个年份文字*/
	private TextView rel1_tv;
	/**第一个年份选中图标*/
	private ImageView rel1_icon;
	/**第二个年份按钮*/
	private RelativeLayout rel2;
	/**第二个年份文字*/
	private TextView rel2_tv;
	/**第二个年份选中图标*/
	private ImageView rel2_icon;
	/**第三个年份按钮*/
	private RelativeLayout rel3;
	/**第三个年份文字*/
	private TextView rel3_tv;
	/**第三个年份选中图标*/
	private ImageView rel3_icon;
	
	/**
	 * Fourth year row, wired and recoloured like the first three.
	 */
	private RelativeLayout rel4;
	/**年份文字*/
	private TextView rel4_tv;
	/**选中图标*/
	private ImageView rel4_icon;
	
	/**
	 * Fifth and last year row; getScreen() never fills more than five rows.
	 */
	private RelativeLayout rel5;
	/**年份文字*/
	private TextView rel5_tv;
	/**选中图标*/
	private ImageView rel5_icon;
	/**选中的id*/
	private int chooseId;
	
	
	/**年份StringList*/
	private List<String> yearList;
	/**
	 * 设置按钮背景色
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener(){
		// Gives a row a grey pressed tint on ACTION_DOWN and clears it on ACTION_UP or
		// ACTION_CANCEL, so a drag that cancels the touch does not leave the row grey.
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
			// Returning false leaves the touch unconsumed, so the row's click listener still
			// receives the tap.
			return false;
		}
	};
	
	
	
	public int getChooseId() {
		return chooseId;
	}

	/**
	 * Expected to be one of the five row view ids; any other value, including the default 0, makes
	 * refreshView() clear every row.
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
	 * @param yearList 年份列表
	 */
	public TopScreenNianFenUtil(Context context,View.OnClickListener relClickListener,List<String>yearList) {
		this.context = context;
		this.relClickListener = relClickListener;
		this.yearList = yearList;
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
		// A quarter of the screen height, e.g. 1920 px gives 480 px.
		height = (int) (ScreenUtils.getScreenHeight(context) * 0.25);
		// Inflated with no parent, so the root's layout size is not applied; the window size is
		// set through lp below instead.
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_nianfen, null);
		myDialog = new Dialog(context, R.style.MyDialog);
		rel1 = (RelativeLayout) dialogview.findViewById(R.id.rel1);
		rel2 = (RelativeLayout) dialogview.findViewById(R.id.rel2);
		rel3 = (RelativeLayout) dialogview.findViewById(R.id.rel3);
		rel4 = (RelativeLayout) dialogview.findViewById(R.id.rel4);
		rel5 = (RelativeLayout) dialogview.findViewById(R.id.rel5);
		// The single caller-supplied listener handles all five rows and must switch on the clicked
		// view's id.
		rel1.setOnClickListener(relClickListener);
		rel2.setOnClickListener(relClickListener);
		rel3.setOnClickListener(relClickListener);
		rel4.setOnClickListener(relClickListener);
		rel5.setOnClickListener(relClickListener);
		rel1.setOnTouchListener(touchListener);
		rel2.setOnTouchListener(touchListener);
		rel3.setOnTouchListener(touchListener);
		rel4.setOnTouchListener(touchListener);
		rel5.setOnTouchListener(touchListener);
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
		// The content view is set before the window attributes are read and changed.
		myDialog.setContentView(dialogview);
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// With TOP gravity, y is measured down from the top of the screen.
		lp.y =dialogYExcursion;
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		dialogWindow.setAttributes(lp);
		
		// Fills rows in list order. Entries past the fifth are skipped, and rows beyond a shorter
		// list keep the layout's own text. An empty list changes nothing, and a null list throws
		// here.
		for(int i=0;i<yearList.size();i++){
			if(i==0){
				rel1_tv.setText(yearList.get(0));
			}else if(i==1){
				rel2_tv.setText(yearList.get(1));
			}else if(i==2){
				rel3_tv.setText(yearList.get(2));
			}else if(i==3){
				rel4_tv.setText(yearList.get(3));
			}else if(i==4){
				rel5_tv.setText(yearList.get(4));
			}
		}
		return myDialog;
	}
	
	/**
	 * 
	 * @Title: refreshView 
	 * @Description: 刷新选中按钮   
	 * @return void
	 */
	public void refreshView(){
		// Compares against the inflated row's runtime id. Exactly one row gets the blue text and
		// visible icon; the others turn black with the icon gone.
		if(chooseId==rel1.getId()){
			rel1_tv.setTextColor(Color.parseColor("#009FE9"));
			rel1_icon.setVisibility(View.VISIBLE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel4_tv.setTextColor(Color.parseColor("#000000"));
			rel4_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
		}else if(chooseId==rel2.getId()){
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#009FE9"));
			rel2_icon.setVisibility(View.VISIBLE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel4_tv.setTextColor(Color.parseColor("#000000"));
			rel4_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
		}else if(chooseId==rel3.getId()){
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#009FE9"));
			rel3_icon.setVisibility(View.VISIBLE);
			rel4_tv.setTextColor(Color.parseColor("#000000"));
			rel4_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
		}else if(chooseId==rel4.getId()){
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel4_tv.setTextColor(Color.parseColor("#009FE9"));
			rel4_icon.setVisibility(View.VISIBLE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
		}else if(chooseId==rel5.getId()){
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel4_tv.setTextColor(Color.parseColor("#000000"));
			rel4_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#009FE9"));
			rel5_icon.setVisibility(View.VISIBLE);
		}else{
			rel1_tv.setTextColor(Color.parseColor("#000000"));
			rel1_icon.setVisibility(View.GONE);
			rel2_tv.setTextColor(Color.parseColor("#000000"));
			rel2_icon.setVisibility(View.GONE);
			rel3_tv.setTextColor(Color.parseColor("#000000"));
			rel3_icon.setVisibility(View.GONE);
			rel4_tv.setTextColor(Color.parseColor("#000000"));
			rel4_icon.setVisibility(View.GONE);
			rel5_tv.setTextColor(Color.parseColor("#000000"));
			rel5_icon.setVisibility(View.GONE);
		}
	}
	
	
	
	
}
