/*
 * A CheckedTextView that replaces its typeface with a bundled OTF asset font during construction.
 * Calling createFont after super lets the style already set through XML attributes pick the asset.
 */
package com.ixvilin.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CheckedTextRoboto extends CheckedTextView {

	public CheckedTextRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public CheckedTextRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public CheckedTextRoboto(Context context) {
		super(context);
		createFont();
	}

	/**
	 * The style of the current typeface chooses the file: bold gives semibold, italic gives light
	 * italic, and anything else, including null or bold-italic, gives light.
	 */
	public void createFont() {
		Typeface fontold=getTypeface();
		Typeface fontnew=null;
		if(fontold!=null && fontold.getStyle()==Typeface.BOLD){
			fontnew=Typeface.createFromAsset(getContext().getAssets(), "Neris-SemiBold.otf");
		}else if(fontold!=null && fontold.getStyle()==Typeface.ITALIC){
			fontnew=Typeface.createFromAsset(getContext().getAssets(), "Neris-LightItalic.otf");
		}else{
			fontnew =Typeface.createFromAsset(getContext().getAssets(), "Neris-Light.otf");	
		}
		setTypeface(fontnew);
	}
}
