package com.ixvilin.application.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports soft-keyboard state to a listener, based on changes in its own height.
 */
public class SoftKeyboardListenerView extends LinearLayout {
    public interface KeyboardListener {
        void onKeyboard(boolean openClose);
    }

    private KeyboardListener listener;

    public SoftKeyboardListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every measure pass. A proposed height below the current height reports false, one
        // above it reports true, including the first pass, where getHeight() is 0; an unchanged
        // height reports nothing.
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        if(listener != null) {
            if (actualHeight > proposedheight){
                listener.onKeyboard(false);
            }
            else if (actualHeight < proposedheight) {
                listener.onKeyboard(true);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setListener(KeyboardListener l) {
        listener = l;
    }
}
