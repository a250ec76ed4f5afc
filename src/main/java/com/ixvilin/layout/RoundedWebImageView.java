/*
 * Draws its bitmap clipped to an ellipse that fills the bitmap's bounds, which is a circle when
 * the bitmap is square. Two loaders decode a local file, scale it to the view's current size, turn
 * it upright by its EXIF orientation, and set the result as the image. getNewImageBitmap also
 * crops the image to a centered square first. onDraw sizes the shape from the bitmap, so this
 * scaling is what makes the shape match the view.
 */
package com.ixvilin.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.AttributeSet;

import com.yelp.android.webimageview.WebImageView;

public class RoundedWebImageView extends WebImageView {

	public RoundedWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RoundedWebImageView(Context context) {
		super(context);
	}
	
	/**
	 * Returns an empty string on success and BmpNull when decoding fails. An OutOfMemoryError
	 * gives OutOfMemoryError. Any other exception gives Exception, for example a zero view size
	 * rejected by the scaler.
	 */
	public String setNewImageBitmap(String pathfotolokal){

		Bitmap smallbmp=null;
		Bitmap rotbmp=null;
		String ret = "Exception";
		try {
			smallbmp = null;
			rotbmp = null;
			Bitmap bmp = null;
			
			bmp = BitmapFactory.decodeFile(pathfotolokal);
			
			if (bmp != null) {
				// The view must already be laid out, because its width and height are the target
				// size.
				smallbmp = Bitmap.createScaledBitmap(bmp, this.getWidth(),
						this.getHeight(), false);

				bmp.recycle();
				bmp = null;

				ExifInterface exif = new ExifInterface(pathfotolokal);

				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);    
				// 6 and 3 are the EXIF codes for 90 and 180 degree rotation. A 90 degree turn
				// swaps the sides, so 200 by 100 becomes 100 by 200.
				if (orientation == 6)
				{                 
					Matrix matrix = new Matrix();
					matrix.postRotate(90);

					rotbmp = Bitmap.createBitmap(smallbmp, 0, 0, smallbmp.getWidth(),
							smallbmp.getHeight(), matrix, true);
					smallbmp.recycle();
					smallbmp = null;
		
					setImageBitmap(rotbmp);
				}
				else if (orientation == 3)
				{   
					Matrix matrix = new Matrix();
					matrix.postRotate(180);
			
					rotbmp = Bitmap.createBitmap(smallbmp, 0, 0, smallbmp.getWidth(),
							smallbmp.getHeight(), matrix, true);
					smallbmp.recycle();
					smallbmp = null;
			
					setImageBitmap(rotbmp);
				} 
				else
				{
					setImageBitmap(smallbmp);
				}  

				ret = "";
			}else{
				ret = "BmpNull";
			}
		} catch (Exception iioe) {

		} catch (OutOfMemoryError oome) {
			ret = "OutOfMemoryError";
		}
		
		return ret;
	}

	
	
	/**
	 * Same steps as setNewImageBitmap with a square crop first. Returns the bitmap it set, or null
	 * on a failed decode, an exception or an OutOfMemoryError.
	 */
	public Bitmap getNewImageBitmap(String pathfotolokal){

		Bitmap smallbmp=null;
		Bitmap rotbmp=null;
		Bitmap bitmap=null;
		try {
			smallbmp = null;
			rotbmp = null;
			Bitmap bmp = null;
			
			bmp = BitmapFactory.decodeFile(pathfotolokal);
			
			if (bmp != null) {
				bmp = cropToSquare(bmp);
				smallbmp = Bitmap.createScaledBitmap(bmp, this.getWidth(),
						this.getHeight(), false);

				bmp.recycle();

				ExifInterface exif = new ExifInterface(pathfotolokal);

				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);    
				if (orientation == 6)
				{                 
					Matrix matrix = new Matrix();
					matrix.postRotate(90);

					rotbmp = Bitmap.createBitmap(smallbmp, 0, 0, smallbmp.getWidth(),
							smallbmp.getHeight(), matrix, true);
					smallbmp.recycle();
					
					bitmap=rotbmp;
		
					setImageBitmap(bitmap);
				}
				else if (orientation == 3)
				{   
					Matrix matrix = new Matrix();
					matrix.postRotate(180);
			
					rotbmp = Bitmap.createBitmap(smallbmp, 0, 0, smallbmp.getWidth(),
							smallbmp.getHeight(), matrix, true);
					smallbmp.recycle();
					
					bitmap=rotbmp;
			
					setImageBitmap(bitmap);
				} 
				else
				{
					bitmap=smallbmp;
					setImageBitmap(bitmap);
				}  

			}
		} catch (Exception iioe) {
			bitmap = null;
		} catch (OutOfMemoryError oome) {
			bitmap = null;
		}
		
		
		return bitmap;
	}
	

	/**
	 * The side is the shorter dimension, and the offsets center it. For example, 400 by 300 gives
	 * side 300, cropW 50 and cropH 0, while 300 by 500 gives side 300, cropW 0 and cropH 100.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap){
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width)? height - ( height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0)? 0: cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0)? 0: cropH;
		return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
	}


	@Override
	protected void onDraw(Canvas canvas) {

		// Drawing waits for a drawable and a laid-out size. After that, the drawable must be a
		// BitmapDrawable for the cast below.
		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}

		if (getWidth() == 0 || getHeight() == 0) {
			return; 
		}
		Bitmap b =  ((BitmapDrawable)drawable).getBitmap();

		BitmapShader shader = new BitmapShader(b,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);

		RectF rect = new RectF(0.0f, 0.0f, b.getWidth(), b.getHeight());
	    // super.onDraw is never called, so only this shape is drawn. Radii of half the width and
	    // height turn the rect into an ellipse at bitmap size, anchored top-left.
	    canvas.drawRoundRect(rect, b.getWidth()/2, b.getHeight()/2, paint);
	}
}
