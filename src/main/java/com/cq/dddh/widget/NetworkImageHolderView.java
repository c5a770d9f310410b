/*
 * Banner page holder that loads an image URL into a stretched ImageView and reports taps on it by
 * page position. createView makes the view, and updateUI then fills that same view.
 */
package com.cq.dddh.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner page showing the image at a URL (through the app's ImageLoader); a tap reports its
 * position to the CBPageItemClickInterface.
 */
public class NetworkImageHolderView implements ConvenientBanner.Holder<String> {
	/**
	 * May be null; taps are then ignored.
	 */
	private final CBPageItemClickInterface clickInterface;
	/**
	 * Set by createView, so updateUI must come after it on the same holder.
	 */
	private ImageView imageView;

	public NetworkImageHolderView(CBPageItemClickInterface clickInterface) {
		this.clickInterface = clickInterface;
	}

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void updateUI(Context context, final int position, String data) {
		ImageLoader.getInstance().displayImage(data, imageView);
		// The listener is replaced on each update so a tap reports the position of the data shown
		// now.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickInterface != null) {
					clickInterface.clickItem(position);
				}
			}
		});
	}

	public interface CBPageItemClickInterface {
		void clickItem(int position);
	}
}
