// Stand-in for markupartist's android-actionbar ActionBar: the type that the app declares, and its Action interface.
package com.markupartist.android.widget;

import android.view.View;

public class ActionBar {

	/** An item of the bar: its icon, and what a tap on it does. */
	public interface Action {
		int getDrawable();

		void performAction(View view);
	}
}
