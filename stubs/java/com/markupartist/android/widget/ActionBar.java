// Stand-in for markupartist's android-actionbar ActionBar: the view and its Action interface.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ActionBar extends RelativeLayout {

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** An item of the bar: its icon, and what a tap on it does. */
	public interface Action {
		int getDrawable();

		void performAction(View view);
	}
}
