/*
 * Static helpers that show a network image in an ImageView through the shared ImageLoader
 * singleton, with placeholder and error drawables, and that build the system crop Intent for a
 * picked picture.
 */
package com.syvovia.myweb.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvovia.myweb.R;

/**
 * 图片加载（universal-image-loader，在 AppApplication 里初始化）和裁剪
 */
public class ImageUtil {

	private ImageUtil() {
		// Throwing here keeps the class static-only, even when the private constructor is reached
		// by reflection.
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * A new options object is built on each call. Images are cached in memory and on disk, and
	 * decoded as RGB_565, which uses two bytes a pixel and has no alpha channel.
	 */
	private static DisplayImageOptions options(int loadingRes, int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(failRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 加载网络图片，加载中和失败时显示默认图 logo_small
	 */
	public static void myDefaultImageLoader(String url, ImageView imageView) {
		myImageLoader(url, imageView, R.drawable.logo_small, R.drawable.logo_small);
	}

	/**
	 * 加载网络图片
	 * @param loadingRes 加载中显示的图
	 * @param failRes 地址为空或加载失败时显示的图
	 */
	public static void myImageLoader(String url, ImageView imageView, int loadingRes, int failRes) {
		ImageLoader.getInstance().displayImage(url, imageView, options(loadingRes, failRes));
	}

	/**
	 * 系统裁剪：1:1，输出250x250，结果 Bitmap 放在返回数据的 "data" 里
	 */
	public static Intent crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the cropping activity read a content URI that was granted to this app.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		return intent;
	}
}
