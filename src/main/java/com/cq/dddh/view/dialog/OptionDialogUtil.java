/*
 * Builds two AlertDialogs from inflated layouts: an option list with one row per icon, text and
 * click listener, and a comment form with a title and a submit button. Each returned dialog is
 * created but not shown, and its close icon dismisses it. Clicks on options or on submit are only
 * passed to the caller's listeners, which decide whether to dismiss.
 */
package com.cq.dddh.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cq.dddh.R;

public class OptionDialogUtil {
    /**
     * 构造选项dialog
     *
     * @param context
     * @param length
     * @param iconResourceId
     * @param text
     * @param onclickListener
     * @return
     */
    public static Dialog buildOptionDialog(Context context, int length, int[] iconResourceId, String[] text, OnClickListener[] onclickListener) {
        // 布局文件
        View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_option, null);
        // 所有选项的父容器
        LinearLayout option_ll = (LinearLayout) parentView.findViewById(R.id.option_ll);
        // 构造选项父容器中的所有选项，将其加入父容器中
        for(int i=0;i<length;i++) {
            // 选项布局文件
            View childView = LayoutInflater.from(context).inflate(R.layout.dialog_option_item, null);
            // 选项
            RelativeLayout option_rel = (RelativeLayout) childView.findViewById(R.id.option_rel);
            // 设置选项的点击事件
            option_rel.setOnClickListener(onclickListener[i]);
            // 选项图片
            ImageView option_icon = (ImageView) childView.findViewById(R.id.option_icon);
            // 设置选项图片
            option_icon.setImageResource(iconResourceId[i]);
            // 选项文字
            TextView option_text = (TextView) childView.findViewById(R.id.option_text);
            // 设置选项文字
            option_text.setText(text[i]);
            // 如果是第一个选项，修改颜色和更多图片
            if(i==0) {
                // Only the row at index 0 gets the highlight color and the more2 arrow. length
                // must not exceed any of the three arrays. Each row is added at index i+1, so
                // option_ll must already hold at least one child, which stays in front of the
                // options.
                option_text.setTextColor(Color.parseColor("#009FE9"));
                ((ImageView) childView.findViewById(R.id.option_more)).setImageResource(R.drawable.more2);
            }
            // 将此选项加入父容器中
            option_ll.addView(childView, i+1);
        }

        // 构造dialog
        final Dialog dialog = new AlertDialog.Builder(context).setView(parentView).create();
        // dialog关闭图片
        ImageView option_close = (ImageView) parentView.findViewById(R.id.option_close);
        // The anonymous listener captures the final dialog, which is why the dialog is created
        // before the close icon is wired.
        option_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 构造评价dialog
     *
     * @param context
     * @param title
     * @param commentClickInterface
     * @return
     */
    public static Dialog buildCommentDialog(Context context, String title, final CommentClickInterface commentClickInterface) {
        // 布局文件
        final View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_order_comment2, null);
        TextView tv_commenter = (TextView) parentView.findViewById(R.id.tv_commenter);
        tv_commenter.setText(title);

        // 构造dialog
        final Dialog dialog = new AlertDialog.Builder(context).setView(parentView).create();
        // 提交按钮
        Button button = (Button) parentView.findViewById(R.id.dialog_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole inflated form is handed over so the callback can read its input views
                // itself; this handler does not dismiss the dialog.
                commentClickInterface.comitData(parentView);
            }
        });
        // 关闭dialog
        ImageView iv_close = (ImageView) parentView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is returned unshown, and the caller must call show().
        return dialog;
    }

    // 评价点击接口
    public interface CommentClickInterface{
        /**
         * Receives the form's root view on each submit tap, so it can be called more than once.
         */
        void comitData(View parentView);
    }
}
