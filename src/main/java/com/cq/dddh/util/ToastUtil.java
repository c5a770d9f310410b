package com.cq.dddh.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.dddh.R;

/**
 * 自定义Toast单例类
 */
public class ToastUtil {

    private Toast mToast;

    private static ToastUtil mToastUtil;

    /**
     * 单例模式
     *
     * @return
     */
    public static ToastUtil getInstance() {
        // Created lazily on first call, with no locking.
        if (mToastUtil == null) {
            mToastUtil = new ToastUtil();
        }
        return mToastUtil;
    }
	/**
	 * 自定义Toast
	* @Title: showToast
	* @param context
	* @param root
	* @param text Toast文本内容
	* @param duration 显示时间
	* @return void
	 */
    public void showToast(Context context, ViewGroup root, String text, int duration) {
    	// Falls back to the default tips icon.
    	int iconResId = R.drawable.tips_icon;
    	showToast(context,root,text,duration,iconResId);
    }
    
	/**
	 * 自定义Toast,含图标
	* @Title: showToast
	* @param context
	* @param root
	* @param text Toast文本内容
	* @param duration 显示时间
	* @param iconResId 图标id
	* @return void
	 */
    public void showToast(Context context, ViewGroup root, String text, int duration, int iconResId) {
        // With a non-null root, inflate attaches the layout to root and returns root, so the
        // lookups below search root. With a null root, it returns the inflated layout itself.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, root);
        TextView toastTV = (TextView) layout.findViewById(R.id.tv_toast_text);
        toastTV.setText(text);
        ImageView iconIV = (ImageView) layout.findViewById(R.id.iv_icon);
        iconIV.setBackgroundResource(iconResId);
        // A new Toast is made on every call. mToast keeps only the latest one.
        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(layout);
        mToast.show();
    }
}
