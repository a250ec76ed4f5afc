package com.ixvilin.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Root of a page beside the side menus: while a menu is open, the touch that closes it is
 * swallowed instead of reaching the page.
 */
public class CustomView extends LinearLayout {

	public interface TouchEventCallback {
		boolean onIgnoreEvent();
	}

	private TouchEventCallback callback = null;

	private boolean ignoring = false;

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(TouchEventCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			ignoring = callback != null && callback.onIgnoreEvent();
		return ignoring || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return ignoring || super.onTouchEvent(ev);
	}
}
