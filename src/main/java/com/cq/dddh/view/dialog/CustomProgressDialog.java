/*
 * Progress dialog with two layouts: a determinate one with count, percentage and a
 * CustomProgressBar, or a rotating spinner with a message. hasProgress comes from max >= 0, and
 * the Builder passes -1 for the spinner form. The Builder gathers settings, build() creates and
 * shows the dialog, and its other methods then act on that instance. setProgress stores the value
 * and asks a Handler to redraw; that Handler exists only in progress mode, after onCreate.
 */
package com.cq.dddh.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.util.ScreenUtils;
import com.cq.dddh.widget.view.CustomProgressBar;

public class CustomProgressDialog extends AlertDialog { 
	 
	private String title = ""; 
	private String message = ""; 
	private TextView tipsMsg; 
	private TextView progressTitle; 
	private TextView hasProgressTitle;
	private CustomProgressBar mProgressBar; 
	private TextView progressMsg;//显示进度数字
	private TextView percentMsg;//显示进度百分比的文本
	 
	private Context mContext; 
	 
	private boolean hasProgress = false; 
	 
	private int progress = 0; 
	 
	private int max = 100; 
	 
	Handler mViewUpdateHandler; 
	 
	public CustomProgressDialog(Context context){ 
		super(context); 
		this.mContext = context; 
	} 
	 
	/**
	 * Any max of 0 or more selects the progress layout, 0 included.
	 */
	public CustomProgressDialog(Context context, int theme, String title, String message, int max) { 
		super(context, theme); 
		this.mContext = context; 
		this.title = title; 
		this.message = message; 
		hasProgress = (max>=0)?true:false; 
		this.max = max; 
	} 
	 
	public void setProgress(int progress) { 
		this.progress = progress; 
		onProgressChanged(); 
	} 
	 
	private void onProgressChanged() { 
		// Skips posting while a message 0 is queued. The handler reads the progress field when it
		// runs, so several quick calls collapse into one redraw showing the latest value. Before
		// onCreate there is no handler, and onCreate draws the stored value when it builds the
		// layout.
		if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) { 
			mViewUpdateHandler.sendEmptyMessage(0); 
		} 
	} 
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		if (hasProgress) { 
			mViewUpdateHandler = new Handler() { 
				@Override 
				public void handleMessage(Message msg) { 
					super.handleMessage(msg); 
					mProgressBar.update(progress); 
					progressMsg.setText(String.valueOf(progress) + "/" + String.valueOf(max)); 
					// Integer percentage: progress 37 of max 120 gives 3700 / 120 = 30%. A max of
					// 0 shows 0% instead of dividing by zero.
					percentMsg.setText(String.valueOf(max > 0 ? progress*100/max : 0) + "%"); 
				} 
			}; 
		} 

		LayoutInflater inflater = LayoutInflater.from(mContext); 
		View view; 
		if (hasProgress) { 
			view = inflater.inflate(R.layout.layout_custom_has_progress_dialog, null); 
			hasProgressTitle = (TextView) view.findViewById(R.id.tv_custom_has_progress_dialog_title);
			hasProgressTitle.setText(title); 
			progressMsg = (TextView) view.findViewById(R.id.tv_has_progress_size);//显示进度数字 
			progressMsg.setText(String.valueOf(progress) + "/" + String.valueOf(max)); 
			percentMsg = (TextView) view.findViewById(R.id.tv_has_progress_percent);//显示进度百分比的文本 
			percentMsg.setText(String.valueOf(max > 0 ? progress*100/max : 0) + "%"); 
			mProgressBar = (CustomProgressBar) view.findViewById(R.id.cpb_progress_bar); 
			mProgressBar.setMax(max); 
		} else { 
			view = inflater.inflate(R.layout.layout_custom_progress_dialog, null); 
			progressTitle = (TextView) view.findViewById(R.id.tv_custom_progress_dialog_title); 
			progressTitle.setText(title); 
			tipsMsg = (TextView) view.findViewById(R.id.tv_custom_progress_dialog_message); 
			tipsMsg.setText(message); 

			//加载动画 
			ImageView rotateView = (ImageView) view.findViewById(R.id.iv_rotate_view); 
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.custom_progress_rotate); 
			rotateView.startAnimation(animation); 
		} 
		 
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0,0); 
		// The content is 60% of the screen width and 15% of its height.
		lp.width = (int) (ScreenUtils.getScreenWidth(mContext)*0.6);  
		lp.height = (int) (ScreenUtils.getScreenHeight(mContext)*0.15);
		setContentView(view, lp); 
	} 
	 
	public static class Builder { 
		private Context mContext; 
		private String title = "提示"; 
		private String message = "请等待"; 
		private boolean cancelable; 
		private DialogInterface.OnKeyListener listener; 
		private CustomProgressDialog mDialog; 
		 
		private boolean hasProgress = false; 
		 
		/**
		 * Stays 0 unless setMax is called, in which case the progress dialog's percentage stays at
		 * 0%.
		 */
		private int max = 0; 
		 
		public Builder(Context context){ 
			this.mContext = context; 
		} 
		public Builder setTitle(String title) { 
			this.title = TextUtils.isEmpty(title)?"提示":title; 
			return this; 
		} 
		 
		public Builder setMessage(String message) { 
			this.message = TextUtils.isEmpty(message)?"请等待":message; 
			return this; 
		} 
		 
		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener){ 
			this.listener = onKeyListener; 
			return this; 
		} 
		 
		public Builder setCancelable(boolean cancelable){ 
			this.cancelable = cancelable; 
			return this; 
		} 
		 
		public Builder setHasProgress(boolean hasProgress){ 
			this.hasProgress = hasProgress; 
			return this; 
		} 
		 
		public boolean dialogIsShowing(){ 
			// False before build() has been called.
			return (mDialog!=null)?mDialog.isShowing():false; 
		} 
		 
		public void showDialog(){ 
			if (mDialog!=null && !mDialog.isShowing()) { 
				mDialog.show(); 
			} 
		} 
		 
		public void cancelDialog(){ 
			if (mDialog != null) { 
				mDialog.cancel(); 
			} 
		} 
		 
		public Builder setMax(int size){ 
			// Takes effect only when setHasProgress(true) was called earlier, so call order
			// matters.
			if (this.hasProgress) { 
				this.max = size; 
			} 
			return this; 
		} 
		 
		public void setProgress(int progress){ 
			// Ignored before build() or when the dialog was built without progress.
			if (mDialog!=null && mDialog.hasProgress) { 
				mDialog.setProgress(progress); 
			} 
		} 
		 
		/**
		 * Each call makes and shows a new dialog and replaces mDialog; an earlier dialog is not
		 * dismissed here. The no-progress form passes -1, so hasProgress is false.
		 */
		public void build(){ 
			if (this.hasProgress) { 
				mDialog = new CustomProgressDialog(mContext, R.style.custom_dialog_style, title, message, max); 
			} else { 
				mDialog = new CustomProgressDialog(mContext, R.style.custom_dialog_style, title, message, -1); 
			} 
			mDialog.setOnKeyListener(listener); 
			mDialog.setCancelable(cancelable); 
			mDialog.show(); 
		} 
		 
		public void dismiss(){ 
			// Needs build() first, because mDialog is null until then.
			mDialog.dismiss(); 
		} 
	} 
}
