/*
 * Shows a centered user-profile dialog that first displays a loading panel and then the user's
 * details. The constructor builds the dialog at once through getScreen, which inflates
 * popwindow_userinfo; initView then looks up every view and makes both the close icon and the
 * button dismiss it. Callers open the dialog in its loading state with showLoad, then fill it from
 * a UserInfoBean with showUI. showUI does not call show itself, so its content only becomes
 * visible on a dialog already opened by showLoad.
 */
package com.cq.dddh.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.bean.UserInfoBean;
import com.cq.dddh.constant.SystemConstant;

public class LeftScreenUserInfoUtil {
	private Context context;
	private Dialog myDialog;//显示窗口
	private View dialogview;
	private ImageView iv_close;
	private ImageView iv_phone;
	private ImageView iv_head;
	private ImageView iv_sex;
	private ImageView iv_cr_value;
	
	private LinearLayout ll_load_userinfo;
	private LinearLayout ll_userinfo;

	private TextView tv_name;
	private TextView tv_d_money;
	private TextView tv_e_vlaue;
	private TextView tv_release_amount;
	private TextView tv_trans_amount;
	private TextView tv_trans_volume;
	private TextView tv_praise_amount;
	private TextView tv_bad_amount;
	
	private Button btn_ikonw;
	private int width;
	private int height;
	/**
	 * The fraction of the screen width used for the dialog; 0.8 on a 720-wide screen gives 576.
	 */
	private float width_rate = 0.8f;
	
	public LeftScreenUserInfoUtil(Context context)
	{
		this.context = context;
		getScreen();
	}
	
	private void getScreen(){
		width = (int)(ScreenUtils.getScreenWidth(context)*width_rate);
		float scale = context.getResources().getDisplayMetrics().density;
		// The height is a fixed 355 dp, converted to pixels by the display density and truncated;
		// at density 2.0 this is 710.
		height = (int) (355 * scale);
		dialogview = LayoutInflater.from(context).inflate(R.layout.popwindow_userinfo, null);
		initView(dialogview);
		
		myDialog = new Dialog(context, R.style.MyDialog);//创建Dialog并设置样式主题  

		myDialog.setContentView(dialogview);//往Dialog中添加视图 
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;//设置对话框显示的位置 
		lp.width = width;
		lp.height = height;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style);
		dialogWindow.setAttributes(lp);//将属性设置给窗体 
        
	}

	/**
	 * This must run before either show method, because both use the fields it fills.
	 */
	private void initView(View v)
	{
		
		iv_phone = (ImageView)v.findViewById(R.id.iv_phone);
		iv_close = (ImageView)v.findViewById(R.id.iv_close);
		iv_head = (ImageView)v.findViewById(R.id.iv_head);
		ll_load_userinfo = (LinearLayout)v.findViewById(R.id.ll_load_userinfo);
		ll_userinfo = (LinearLayout)v.findViewById(R.id.ll_userinfo);
		tv_name = (TextView)v.findViewById(R.id.tv_name);
		iv_sex = (ImageView)v.findViewById(R.id.iv_sex);
		iv_cr_value = (ImageView)v.findViewById(R.id.iv_cr_value);
		tv_d_money = (TextView)v.findViewById(R.id.tv_d_money);
		tv_e_vlaue = (TextView)v.findViewById(R.id.tv_e_value);
		tv_release_amount = (TextView)v.findViewById(R.id.tv_release_amount);
		tv_trans_amount = (TextView)v.findViewById(R.id.tv_trans_amount);
		tv_trans_volume = (TextView)v.findViewById(R.id.tv_trans_volume);
		tv_praise_amount = (TextView)v.findViewById(R.id.tv_praise_amount);
		tv_bad_amount = (TextView)v.findViewById(R.id.tv_bad_amount);
		btn_ikonw = (Button)v.findViewById(R.id.btn_iknow);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		btn_ikonw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
	
	public void showLoad()
	{
		ll_load_userinfo.setVisibility(View.VISIBLE);
		ll_userinfo.setVisibility(View.GONE);
		iv_head.setVisibility(View.GONE);
		myDialog.show();
	}
	
	public void showUI(final UserInfoBean userinfo)
	{
		ll_load_userinfo.setVisibility(View.GONE);
		ll_userinfo.setVisibility(View.VISIBLE);
		iv_head.setVisibility(View.VISIBLE);
		// The dial listener is replaced on every showUI call, so the phone icon dials the most
		// recently shown user. Before the first call it has no listener.
		iv_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call. FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
				// Activity.
				Uri u = Uri.parse("tel:" + userinfo.getPhone());
				Intent i = new Intent(Intent.ACTION_DIAL, u);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		// The image URL is the SystemConstant.HTTP_HEAD prefix joined with the bean's headurl.
		Utiles.imageLoaderDisplayHeadImage(context, 100, SystemConstant.HTTP_HEAD+userinfo.getHeadurl(), iv_head, null);
		tv_name.setText(userinfo.getName());
		// Any value other than the exact male or female string, null included, hides the sex icon.
		if("男".equals(userinfo.getSex()))
		{
			iv_sex.setImageResource(R.drawable.userinfo_nan);
			iv_sex.setVisibility(View.VISIBLE);
		}
		else if("女".equals(userinfo.getSex()))
		{
			iv_sex.setImageResource(R.drawable.userinfo_nv);
			iv_sex.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_sex.setVisibility(View.GONE);
		}
		tv_d_money.setText("("+userinfo.getD_money()+")");
		tv_e_vlaue.setText("("+userinfo.getE_value()+")");
		// Counts get a 次 (times) suffix and volume gets 元 (yuan); d_money and e_value are wrapped
		// in parentheses.
		tv_release_amount.setText(userinfo.getRelease_amount()+"(次)");
		tv_trans_amount.setText(userinfo.getTrans_amount()+"(次)");
		tv_trans_volume.setText(userinfo.getTrans_volume()+"(元)");
		tv_praise_amount.setText(userinfo.getPraise_amount()+"");
		tv_bad_amount.setText(userinfo.getBad_amount()+"");
	}
}
