/*
 * Grid cell that inflates its own layout into itself, shows one image resource and implements
 * Checkable by showing or hiding a second image as the tick. The check state is kept in a field,
 * separate from the views, so a grid's choice mode can read and toggle it. Its height is measured
 * from the width spec.
 */
package com.cq.dddh.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cq.dddh.R;

/**
 * Square grid cell showing one image resource, with a tick mark while it is checked.
 */
public class PhotoGridItem extends RelativeLayout implements Checkable {
	private ImageView imageView;
	private ImageView selectView;
	private boolean checked;
	private int imgResID;

	public PhotoGridItem(Context context) {
		this(context, null);
	}

	public PhotoGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, this);
		imageView = (ImageView) findViewById(R.id.photo_img_view);
		selectView = (ImageView) findViewById(R.id.photo_select);
	}

	/**
	 * The id is kept so that getImgResID reports which image the cell shows without asking the
	 * ImageView.
	 */
	public void setImgResID(int imgResID) {
		this.imgResID = imgResID;
		imageView.setImageResource(imgResID);
	}

	public int getImgResID() {
		return imgResID;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		selectView.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec measures the cell as tall as it is wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
