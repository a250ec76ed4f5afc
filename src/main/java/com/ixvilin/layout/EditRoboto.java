/*
 * An EditText that uses a bundled OTF asset font. The font is chosen from the current typeface
 * style at construction and chosen again whenever the input type changes.
 */
package com.ixvilin.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditRoboto extends EditText {

	public EditRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public EditRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public EditRoboto(Context context) {
		super(context);
		createFont();
	}
	/**
	 * TextView.setInputType can replace the typeface, for example with monospace for password
	 * types, so the asset font is reapplied afterwards.
	 */
	@Override
	public void setInputType(int type) {
		super.setInputType(type);
		createFont();
	}

	/**
	 * Bold picks semibold, italic picks light italic, and every other case picks light.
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
