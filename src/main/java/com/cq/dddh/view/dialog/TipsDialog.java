/*
 * Builds and controls a themed confirmation dialog in two variants: a plain one, and one with a
 * text input field. Each builder collects the title, message, button labels, click listeners and
 * cancelability through chained setters. Nothing touches the UI until build() inflates a layout,
 * fills it, sizes it and wraps it in a new TipsDialog. showDialog() and dismiss() do nothing until
 * build() has run, and the button-text setters need build() to have run first. The dialog class
 * itself only passes its theme to Dialog.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.util.ScreenUtils;

/**
 * 提示框
 */
public class TipsDialog extends Dialog {


    /**
     * theme is a style resource id; both builders pass R.style.custom_dialog_style.
     */
    public TipsDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Fluent builder for the plain variant: every setter returns this so calls can chain, and only
     * build() reads the stored values.
     */
    public static class Builder {

        private Context mContext;
        /**
         * Null until build(); each build() call replaces it, so showDialog and dismiss act only on
         * the most recent dialog.
         */
        private TipsDialog mDialog;

        /**
         * Assigned in build() and kept so the label can change after the dialog exists.
         */
        private Button PositiveBtn;
        private Button NegativeBtn;

        private String title = "";
        private String message = "";
        private String positiveBtnText = "";
        private String negativeBtnText = "";

        private View.OnClickListener onPositiveClicklistener;
        private View.OnClickListener onNegativeClicklistener;

        /**
         * Stays false unless one of the two negative setters is called; build() then hides the
         * negative button.
         */
        private boolean hasNegativeButton = false;

        private boolean cancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener goes straight to the button in build(), even if null; the label stays an
         * empty string if this is never called.
         */
        public Builder setOnPositiveButtonClickListener(String buttonText, View.OnClickListener positiveListener) {
            this.positiveBtnText = buttonText;
            this.onPositiveClicklistener = positiveListener;
            return this;
        }

        public Builder setOnNegativeButtonClickListener(String buttonText, View.OnClickListener negativeListener) {
            this.negativeBtnText = buttonText;
            this.onNegativeClicklistener = negativeListener;
            this.hasNegativeButton = true;
            return this;
        }

        //默认取消按钮监听
        public Builder setDefaultNegativeButtonClickListener(boolean userDefaultListener) {
            // Sets a 取消 label and a listener that closes the dialog, replacing whatever
            // setOnNegativeButtonClickListener set, or being replaced by it if that is called
            // later.
            this.negativeBtnText = "取消";
            this.onNegativeClicklistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves to Builder.dismiss(), which reads mDialog at click time, so it
                    // closes whatever dialog the latest build() created.
                    dismiss();
                }
            };
            this.hasNegativeButton = true;
            return this;
        }

        //设置能否点击外部 cancelable 和能否点击返回键 cancelable
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder build() {

            // A new dialog on every call; setter changes made after this take effect only on the
            // next build(), apart from the two button-text setters.
            mDialog = new TipsDialog(mContext, R.style.custom_dialog_style);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_tips_dialog, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_tips_dialog);

            final TextView titleTV = (TextView) view.findViewById(R.id.tv_tips_title);
            // TextUtils.isEmpty treats null and "" alike, so either falls back to the default
            // title.
            titleTV.setText(TextUtils.isEmpty(this.title) ? "提示" : this.title);

            final TextView messageTV = (TextView) view.findViewById(R.id.tv_tips_message);
            // Same fallback for the message, to a default prompt.
            messageTV.setText(TextUtils.isEmpty(this.message) ? "确定执行操作吗？" : this.message);

            PositiveBtn = (Button) view.findViewById(R.id.btn_tips_positive);
            PositiveBtn.setText(this.positiveBtnText);
            PositiveBtn.setOnClickListener(onPositiveClicklistener);

            NegativeBtn = (Button) view.findViewById(R.id.btn_tips_negative);
            NegativeBtn.setText(this.negativeBtnText);
            NegativeBtn.setOnClickListener(onNegativeClicklistener);
            // GONE removes the button from the layout, unlike INVISIBLE, which would keep its
            // space.
            NegativeBtn.setVisibility(this.hasNegativeButton ? View.VISIBLE : View.GONE);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
            // Width is 80% of the screen width, and height keeps a 28:15 ratio; for a width of
            // 1080, 1080 * 0.8 = 864, and 864 * 15 / 28 = 12960 / 28, which integer division
            // truncates to 462.
            int dialogWidth = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8);
            int dialogHeight = dialogWidth * 15 / 28;
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            // lp fixes the content to the computed size rather than the layout's own dimensions.
            mDialog.setContentView(layout, lp);
            mDialog.setCancelable(cancelable);

            return this;
        }

        public void showDialog() {
            // Skips show() when the dialog is already showing, and does nothing before build().
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        public  boolean dialogIsShowing(){
            return mDialog!=null? mDialog.isShowing():false;
        }

        /**
         * build() must run first, because PositiveBtn is assigned only there; this changes the
         * built button directly.
         */
        public void setPositiveButtonText(String text) {
            this.PositiveBtn.setText(text);
        }

        /**
         * Same precondition; only the label changes, and the visibility set by build() stays.
         */
        public void setNegativeButtonText(String text) {
            this.NegativeBtn.setText(text);
        }
    }


    /**
     * Same builder flow as Builder, but it inflates the layout that holds an input field and keeps
     * a reference to that EditText.
     */
    public static class BuilderWithEditView {

        private Context mContext;
        private TipsDialog mDialog;

        private Button PositiveBtn;
        private Button NegativeBtn;
        private EditText et_value;

        private String title = "";
        private String message = "";
        private String positiveBtnText = "";
        private String negativeBtnText = "";

        private View.OnClickListener onPositiveClicklistener;
        private View.OnClickListener onNegativeClicklistener;

        private boolean hasNegativeButton = false;

        private boolean cancelable = true;

        public BuilderWithEditView(Context context) {
            mContext = context;
        }

        public BuilderWithEditView setTitle(String title) {
            this.title = title;
            return this;
        }

        public BuilderWithEditView setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Returns null until build() has run; after that it returns the field shown in the dialog,
         * so a listener can read the entered text from it.
         */
        public EditText getEt_value() {
            return et_value;
        }

        public void setEt_value(EditText et_value) {
            this.et_value = et_value;
        }

        public BuilderWithEditView setOnPositiveButtonClickListener(String buttonText, View.OnClickListener positiveListener) {
            this.positiveBtnText = buttonText;
            this.onPositiveClicklistener = positiveListener;
            return this;
        }

        public BuilderWithEditView setOnNegativeButtonClickListener(String buttonText, View.OnClickListener negativeListener) {
            this.negativeBtnText = buttonText;
            this.onNegativeClicklistener = negativeListener;
            this.hasNegativeButton = true;
            return this;
        }

        //默认取消按钮监听
        public BuilderWithEditView setDefaultNegativeButtonClickListener(boolean userDefaultListener) {
            // As in Builder, sets a 取消 label and a listener that closes this builder's current
            // dialog.
            this.negativeBtnText = "取消";
            this.onNegativeClicklistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
            this.hasNegativeButton = true;
            return this;
        }

        //设置能否点击外部 cancelable 和能否点击返回键 cancelable
        public BuilderWithEditView setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BuilderWithEditView build() {

            // Apart from the layout resource and the EditText lookup, these steps match
            // Builder.build(), including the 80%-width, 28:15 sizing.
            mDialog = new TipsDialog(mContext, R.style.custom_dialog_style);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_tips_dialog_with_editview, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_tips_dialog);

            final TextView titleTV = (TextView) view.findViewById(R.id.tv_tips_title);
            titleTV.setText(TextUtils.isEmpty(this.title) ? "提示" : this.title);

            final TextView messageTV = (TextView) view.findViewById(R.id.tv_tips_message);
            messageTV.setText(TextUtils.isEmpty(this.message) ? "确定执行操作吗？" : this.message);

            PositiveBtn = (Button) view.findViewById(R.id.btn_tips_positive);
            PositiveBtn.setText(this.positiveBtnText);
            PositiveBtn.setOnClickListener(onPositiveClicklistener);

            NegativeBtn = (Button) view.findViewById(R.id.btn_tips_negative);
            NegativeBtn.setText(this.negativeBtnText);
            NegativeBtn.setOnClickListener(onNegativeClicklistener);
            NegativeBtn.setVisibility(this.hasNegativeButton ? View.VISIBLE : View.GONE);

            // Overwrites anything passed to setEt_value, so getEt_value() afterwards returns the
            // field inside this dialog.
            et_value = (EditText) view.findViewById(R.id.et_value);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
            int dialogWidth = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8);
            int dialogHeight = dialogWidth * 15 / 28;
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            mDialog.setContentView(layout, lp);
            mDialog.setCancelable(cancelable);

            return this;
        }

        public void showDialog() {
            // Both show and dismiss check mDialog and its showing state, so repeated calls do
            // nothing extra.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        /**
         * False before build(); after that it reports the current dialog's state.
         */
        public boolean dialogIsShowing() {
            return mDialog != null ? mDialog.isShowing() : false;
        }

        /**
         * Requires build() first, as PositiveBtn is set only there.
         */
        public void setPositiveButtonText(String text) {
            this.PositiveBtn.setText(text);
        }

        public void setNegativeButtonText(String text) {
            this.NegativeBtn.setText(text);
        }
    }
}
