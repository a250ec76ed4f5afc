/*
 * A TextView that loads a bundled OTF asset font in every constructor. createFont runs after super
 * so that an XML textStyle is already in place and selects the asset.
 */
package com.ixvilin.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextRoboto extends TextView {

	public TextRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public TextRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public TextRoboto(Context context) {
		super(context);
		createFont();
	}

	/**
	 * Bold yields semibold and italic yields light italic. Null, normal and bold-italic all yield
	 * light.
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
