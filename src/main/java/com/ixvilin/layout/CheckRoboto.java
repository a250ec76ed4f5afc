/*
 * A CheckBox that swaps its typeface for a bundled OTF asset font. Each constructor calls
 * createFont after super, so a textStyle set in XML is already applied and decides which asset is
 * loaded.
 */
package com.ixvilin.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckRoboto extends CheckBox {

	public CheckRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public CheckRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public CheckRoboto(Context context) {
		super(context);
		createFont();
	}

	/**
	 * Bold maps to the semibold asset and italic to the light italic one. A null typeface, normal
	 * style and bold-italic all fall to the light asset. A new Typeface is read from assets on
	 * each call.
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
