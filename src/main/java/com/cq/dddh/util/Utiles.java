/*
 * Shows images through the universal-image-loader singleton. The overloads that take a Context
 * initialize it with the default configuration on first use. imageLoader() and the overload
 * without a Context assume that has already happened. Every call builds options from one helper,
 * and the head and car-photo cases add placeholders.
 */
package com.cq.dddh.util;

import android.content.Context;
import android.widget.ImageView;

import com.cq.dddh.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载(universal-image-loader)。radius为圆角半径(px)，0为直角。
 */
public class Utiles {

	public static ImageLoader imageLoader() {
		return ImageLoader.getInstance();
	}

	private static ImageLoader imageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		return loader;
	}

	private static DisplayImageOptions.Builder options(int radius, boolean cache) {
		// cache turns on memory and disk caching together, and EXIF orientation is applied. A
		// radius above 0 rounds the corners by that many px; otherwise the bitmap is shown
		// unchanged.
		return new DisplayImageOptions.Builder().cacheInMemory(cache).cacheOnDisk(cache).considerExifParams(true)
				.displayer(radius > 0 ? new RoundedBitmapDisplayer(radius) : new SimpleBitmapDisplayer());
	}

	/**
	 * 显示网络图片，返回磁盘缓存(以url为键可取到缓存文件)
	 */
	public static DiskCache imageLoaderDisplayImage(Context context, int radius, String url, ImageView imageView,
			ImageLoadingListener listener) {
		ImageLoader loader = imageLoader(context);
		loader.displayImage(url, imageView, options(radius, true).build(), listener);
		return loader.getDiskCache();
	}

	public static void imageLoaderDisplayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options(0, true).build(), listener);
	}

	/** 头像，取不到时显示默认头像 */
	public static void imageLoaderDisplayHeadImage(Context context, int radius, String url, ImageView imageView,
			ImageLoadingListener listener) {
		// The default head shows for an empty url or a failed load. Unlike the car photo, no image
		// is set for the loading phase.
		imageLoader(context).displayImage(url, imageView, options(radius, true).showImageForEmptyUri(R.drawable.head1)
				.showImageOnFail(R.drawable.head1).build(), listener);
	}

	/** 车辆照片，取不到时显示无车图片 */
	public static void imageLoaderDisplayCarPhotoImage(Context context, int radius, String url, ImageView imageView,
			ImageLoadingListener listener) {
		imageLoader(context).displayImage(url, imageView, options(radius, true).showImageOnLoading(R.drawable.nocar)
				.showImageForEmptyUri(R.drawable.nocar).showImageOnFail(R.drawable.nocar).build(), listener);
	}

	/** 本地图片(文件路径)，不做缓存 */
	public static void imageLoaderDisplayLocalImage(Context context, int radius, String path, ImageView imageView,
			ImageLoadingListener listener) {
		imageLoader(context).displayImage("file://" + path, imageView, options(radius, false).build(), listener);
	}
}
