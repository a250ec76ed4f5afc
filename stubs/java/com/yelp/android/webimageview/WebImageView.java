// Stand-in for Yelp's WebImageView: an ImageView that shows the picture found at a URL.
package com.yelp.android.webimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvilin.application.R;

public class WebImageView extends ImageView {

	private String mUrl;
	private int mLoading;
	private boolean mSavePermanently;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebImageView);
		mLoading = a.getResourceId(R.styleable.WebImageView_loading, 0);
		mSavePermanently = a.getBoolean(R.styleable.WebImageView_savePermanently, false);
		String url = a.getString(R.styleable.WebImageView_imageUrl);
		a.recycle();
		if (url != null) {
			setImageUrl(url);
		}
	}

	public void setLoadingDrawable(int resId) {
		mLoading = resId;
	}

	public void setSavePermanently(boolean save) {
		mSavePermanently = save;
	}

	/**
	 * Shows the loading drawable, then the picture once a background thread has fetched it. An
	 * empty URL only shows the loading drawable.
	 */
	public void setImageUrl(String url) {
		mUrl = url;
		Bitmap cached = ImageLoader.cached(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		if (mLoading != 0) {
			setImageResource(mLoading);
		}
		if (url != null && url.length() > 0) {
			ImageLoader.load(this, url, mSavePermanently);
		}
	}

	/** Called on the main thread; a picture for a URL that was replaced since is dropped. */
	void onLoaded(String url, Bitmap bitmap) {
		if (url.equals(mUrl)) {
			setImageBitmap(bitmap);
		}
	}
}
