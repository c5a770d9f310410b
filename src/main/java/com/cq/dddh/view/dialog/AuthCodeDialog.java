/*
 * Shows an image captcha and tells a listener when the typed text matches. AuthCode draws the
 * image on a worker thread, and a Handler message hands it to the ImageView. The positive button
 * compares the trimmed input with authCode.getCode(), and a mismatch regenerates the image.
 * isCreate is set once onCreate has run, so each later show() draws a fresh code and clears the
 * input. The bitmap is recycled when the window detaches.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;
import com.cq.dddh.util.AuthCode;
import com.cq.dddh.util.ScreenUtils;

public class AuthCodeDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private ImageView codeImg;
	private EditText codeEdit;
	private Button positiveButton;
	private Button negativeButton;
	private TextView changeImgText;
	private OnPositiveClickListener onPositiveClickListener;
	private Bitmap imgBitmap;
	private AuthCode authCode;
	private static final int BITMAP_IS_CREATE_OK=0x200;
	/**
	 * Built with no Looper argument, so messages run on the thread that constructed the dialog.
	 * That is how the worker's result reaches the ImageView.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BITMAP_IS_CREATE_OK:
				codeImg.setImageBitmap(imgBitmap);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * boolean标志是否要重新生成图片
	 */
	private boolean isCreate;
	
	public AuthCodeDialog(Context context,OnPositiveClickListener onPositiveClickListener) {
		super(context, R.style.MyDialog);
		this.context=context;
		this.onPositiveClickListener = onPositiveClickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		authCode = AuthCode.getInstance();
		// The back key and outside touches do not close it; the negative button dismisses it.
		setCancelable(false);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_authcode_view, null);
		codeImg = (ImageView) dialogView.findViewById(R.id.code_img);
		codeEdit = (EditText) dialogView.findViewById(R.id.code_edit);
		positiveButton = (Button) dialogView.findViewById(R.id.code_positive_button);
		negativeButton = (Button) dialogView.findViewById(R.id.code_negative_button);
		changeImgText = (TextView) dialogView.findViewById(R.id.change_code_img);
		setContentView(dialogView);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		changeImgText.setOnClickListener(this);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.gravity = Gravity.CENTER;
		// The window is 280 by 203 dp converted to pixels for this device, centered, with the
		// background dimmed to 0.8.
		wl.width=ScreenUtils.dip2px(context, 280);
		wl.height=ScreenUtils.dip2px(context, 203);
		wl.dimAmount=0.8f;
		dialogWindow.setWindowAnimations(R.style.pop_anim_style_up);
		dialogWindow.setAttributes(wl);
		createBitmapCode();
		isCreate =true;
		super.onCreate(savedInstanceState);
	}
	/**
	 * 再次生成图片.
	 */
	private void createBitmapCode(){
		// Drops the old reference before the worker thread starts. The handler displays whatever
		// imgBitmap holds when its message arrives.
		if (imgBitmap!=null) {
			if (imgBitmap.isRecycled()) {
				imgBitmap.recycle();
			}
			imgBitmap=null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				imgBitmap=authCode.createBitmap(context);
				handler.sendEmptyMessage(BITMAP_IS_CREATE_OK);
			}
		}).start();
	}
	@Override
	public void onDetachedFromWindow() {
		if (imgBitmap!=null) {
			if (!imgBitmap.isRecycled()) {
				codeImg.setImageBitmap(null);
				imgBitmap.recycle();
			}
			imgBitmap=null;
		}
		super.onDetachedFromWindow();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_negative_button:
			dismiss();
			break;
		case R.id.code_positive_button:
			String editStr = codeEdit.getText().toString().trim();
			String answer = authCode.getCode();
			// The listener is notified and the dialog dismissed only when a listener was supplied.
			// With none, a correct code leaves the dialog open.
			if(answer.equals(editStr)){
				if(onPositiveClickListener!=null){
					onPositiveClickListener.rightCodeInputed();
					dismiss();
				}
			}else {
				Toast.makeText(context, "验证码不符,等待重新生成验证码", Toast.LENGTH_SHORT).show();
				createBitmapCode();
			}
			break;
		case R.id.change_code_img:
			createBitmapCode();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void show() {
		// False on the first show, because onCreate runs inside it and already draws a code; true
		// on every show after that.
		if (isCreate) {
			createBitmapCode();
			codeEdit.setText("");
		}
		super.show();
	}
	
	public interface OnPositiveClickListener{
		void rightCodeInputed();
	}
	
}
