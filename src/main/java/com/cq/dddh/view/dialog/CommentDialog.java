/*
 * Bottom-anchored, screen-sized dialog that collects a text comment and three ratings, and shows a
 * list through a caller-supplied adapter. The button hands the trimmed text and the three
 * RatingBar progress values to CommentButtonClick. It then clears the inputs for the next entry.
 */
package com.cq.dddh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.cq.dddh.R;
import com.cq.dddh.util.ScreenUtils;

public class CommentDialog extends Dialog implements View.OnClickListener {
	private Button dialogButton;
	private EditText dialogEditText;
	private CommentButtonClick commentButtonClick;
	private CommentDialog mDialog = this;
	private RatingBar ratingBar1, ratingBar2, ratingBar3;
	private Context context;
	private ListView commentListView;
	private BaseAdapter commentAdapter;
	
	public CommentDialog(Context context, CommentButtonClick commentButtonClick) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.commentButtonClick = commentButtonClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_order_comment);
		dialogButton = (Button) findViewById(R.id.dialog_button);
		ratingBar1 = (RatingBar) findViewById(R.id.dialog_rating);
		ratingBar2 = (RatingBar) findViewById(R.id.dialog_rating2);
		ratingBar3 = (RatingBar) findViewById(R.id.dialog_rating3);
		dialogEditText = (EditText) findViewById(R.id.order_comment);
		commentListView = (ListView) findViewById(R.id.comment_listview);
		// The adapter is read here, during the first show, so setCommentAdapter must be called
		// before then. Later calls only change the field.
		commentListView.setAdapter(commentAdapter);
		int dialogWidth = ScreenUtils.getScreenWidth(context);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = dialogWidth;
		wl.height = ScreenUtils.getScreenHeight(context);
		dialogWindow.setWindowAnimations(R.style.dialog_comment_style);
		dialogWindow.setAttributes(wl);
		dialogButton.setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		String msg = dialogEditText.getText().toString().trim();
		// Progress values are passed, not getRating(). The callback receives them before the bars
		// are reset to 0.
		int rating1 = ratingBar1.getProgress();
		int rating2 = ratingBar2.getProgress();
		int rating3 = ratingBar3.getProgress();

		commentButtonClick.onClick(msg, rating1, rating2, rating3);
		// The dialog stays open after submitting; closing it is left to the callback or the
		// caller.
		dialogEditText.setText("");
		ratingBar1.setProgress(0);
		ratingBar2.setProgress(0);
		ratingBar3.setProgress(0);
	}
	/**
	 * 回调方法
	 * 
	 */
	public interface CommentButtonClick {
		void onClick(String msg, int rating1, int rating2, int rating3);
	}
	public ListView getCommentListView() {
		return commentListView;
	}
	/**
	 * onCreate reassigns this field to the list from the layout, so a list set before the first
	 * show is replaced.
	 */
	public void setCommentListView(ListView commentListView) {
		this.commentListView = commentListView;
	}
	public BaseAdapter getCommentAdapter() {
		return commentAdapter;
	}
	public void setCommentAdapter(BaseAdapter commentAdapter) {
		this.commentAdapter = commentAdapter;
	}

	
}
