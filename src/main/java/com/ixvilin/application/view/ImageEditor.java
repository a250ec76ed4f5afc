/*
 * Shows a picture fitted to the view, overlays a caption strip along its bottom and saves the
 * composed result as a JPEG. The public calls only set a shared field (uriImage, caption or
 * uriOut) and post a message to a bounded queue. DrawingThread takes the messages one at a time,
 * decodes the image and draws onto a locked surface canvas. For store it also renders an offscreen
 * copy and writes it to the output Uri. The thread exists only between surfaceCreated and
 * surfaceDestroyed, so setImageFile, setCaption and store need the surface to exist first, since
 * they use drawingThread directly. Store results reach the ImageEditorListener on the drawing
 * thread.
 */
package com.ixvilin.application.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageEditor extends SurfaceView
                         implements SurfaceHolder.Callback {

    public interface ImageEditorListener {
        void onStore(Uri u);
    }
    private final static String TAG="ImageEditor";
    /**
     * Null until surfaceCreated, and replaced by a new thread each time the surface is created
     * again.
     */
    DrawingThread drawingThread;
    /**
     * Written by decodeImage and read by doDraw, both on the drawing thread.
     */
    private Bitmap background;
    private Uri uriImage;
    private Uri uriOut;
    private String caption;
    private BlockingQueue<Integer> queue;
    private ImageEditorListener listener;

    public ImageEditor(Context context) {
        super(context);
        init();
    }

    public ImageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Capacity 8: while eight messages are pending, addQueue blocks its caller until the
        // drawing thread takes one.
        queue = new LinkedBlockingQueue<Integer>(8);
    }

    public void setListener(ImageEditorListener l) {
        listener = l;
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Canvasの書き込み準備ができて初めて描画が可能なため、
        // スレッドはSurfaceが作られてから開始する
        drawingThread = new DrawingThread(holder,queue);
        drawingThread.setRunning(true);
        drawingThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag also enqueues MSG_KILL, which wakes a thread blocked in take() so that
        // join can return.
        drawingThread.setRunning(false);
        boolean retry = true;

        // Retries join until it completes, so this callback returns only after the thread has
        // stopped drawing to the surface.
        while (retry) {
            try {
                drawingThread.join(); // スレッドの終了を待つ
                retry = false;
            } catch (Exception e) {
                Log.v("Exception Occured", e.getMessage());
            }
        }
    }

    
    public void setImageFile(File file) {
        Log.v(TAG,"setimage:"+drawingThread);
        uriImage = Uri.fromFile(file);
        // Decoding happens later on the drawing thread, and if it fails nothing is redrawn.
        drawingThread.addQueue(DrawingThread.MSG_SETIMAGE);
    }

    public void store(Uri uri) {
        uriOut = uri;
        drawingThread.addQueue(DrawingThread.MSG_STORE);
    }

    /**
     * Decodes uri into background, sized to fit the view's current width and height while keeping
     * the aspect ratio, then resizes the view to that size. Returns false when the stream can't be
     * opened or read or the data doesn't decode.
     */
    private boolean decodeImage(Uri uri) {

        try {
            float w = getWidth();
            float h = getHeight();

            InputStream in = getContext().getContentResolver().openInputStream(uri);

            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into o; it consumes the stream, which is
            // why the stream is reopened below.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            int scale = 1;
            int p = 2;
            // Counts halvings: scale rises by one while the size divided by p still exceeds the
            // view. For 4000x3000 in a 1000x800 view, 2000 > 1000 gives scale 2, then 1000 and 750
            // fit, so the loop stops.
            while (true) {
                if (o.outWidth / p > w || o.outHeight / p > h) {
                    scale++;
                    p <<= 1;
                } else {
                    break;
                }
            }
            Log.d(TAG, "scale = " + scale + ", orig-width: "
                    + o.outWidth + ",orig-height: " + o.outHeight);
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap b;
            int rw,rh;
            // scale - 1 becomes inSampleSize, so the example above decodes at sample size 1 and
            // relies on createScaledBitmap. An image at most twice the view in each dimension
            // takes the else branch and is kept at full size.
            if (scale > 1) {
                scale--;
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);
                if (b == null) {
                    in.close();
                    return false;
                }

                int height = b.getHeight();
                int width = b.getWidth();

                Log.d(TAG, "1th scale operation dimenions - width: " + width
                        + ",height: " + height);
                // Fits whichever side is relatively larger: a decoded 4000x3000 in 1000x800
                // compares 4.0 with 3.75, so rw is 1000 and rh is 3000*1000/4000 = 750.
                if(o.outWidth/w > o.outHeight/h) {
                    rw = (int)w;
                    rh = (int)(o.outHeight*w/o.outWidth);
                }
                else {
                    rw = (int)(o.outWidth*h/o.outHeight);
                    rh = (int)h;
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, rw, rh, true);
                b.recycle();
                b = scaledBitmap;
                System.gc();
            } else {
                b = BitmapFactory.decodeStream(in);
                if (b == null) {
                    in.close();
                    return false;
                }
                rw = b.getWidth();
                rh = b.getHeight();
            }
            in.close();

            Log.d(TAG, "bitmap size - width: " + b.getWidth() + ", height: " +
                    b.getHeight());
            background = b;
            // Layout changes are posted to the UI thread because this method runs on the drawing
            // thread; the cast requires the view's context to be an Activity.
            final RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(rw, rh);
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLayoutParams(layoutParams);
                }
            });
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Grows the size from 3 until the text measures at least maxWidth, so it returns the first
     * size that reaches or just passes the width, or 3 when even that is wide enough.
     */
    private int determineMaxTextSize(String str, float maxWidth)
    {
        int sizeFont = 2;
        Paint paintTemp = new Paint();
        do{
            sizeFont++;
            paintTemp.setTextSize(sizeFont);
        }
        while (paintTemp.measureText(str) < maxWidth);
        return sizeFont;
    }

    private void doDraw(Canvas canvas) {
        Log.v(TAG, "draw:"+background);
        if(background != null) {
            // Drawn at the top-left at its decoded size, which decodeImage also gave the view as
            // its layout size.
            canvas.drawBitmap(background,0,0,null);
        }

        if(caption != null && caption.length() > 0) {
            int size = determineMaxTextSize(caption,getWidth()-20);
            Paint paint = new Paint();
            paint.setTextSize(size);
            paint.setAntiAlias(true);
            // The strip spans the full width, with a height equal to the text size plus 10 px at
            // the bottom, and the text baseline sits 10 px above the bottom edge.
            Rect r = new Rect(0,getHeight()-size-10,getWidth(),getHeight());
            paint.setColor(0xffffffff);
            // setAlpha after setColor replaces only the alpha, giving translucent white; the text
            // below uses black at alpha 200.
            paint.setAlpha(100);
            canvas.drawRect(r,paint);

            paint.setColor(0xff000000);
            paint.setAlpha(200);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(caption,r.centerX(),r.bottom-10,paint);
        }
    }

    private void saveToJpeg(Uri uri) {
        Log.v(TAG,"saveToJpe:"+uri);
        // Renders a fresh offscreen bitmap the size of the view through the same doDraw, so the
        // file matches what is drawn on screen.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        doDraw(canvas);
        try {
            OutputStream os = getContext().getContentResolver().openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,os);
            } finally {
                // Closed in finally, so the stream is released even if compress throws.
                os.close();
            }
            // The listener gets the uri after the stream closes, and null when opening, writing or
            // closing throws IOException.
            if(listener != null) {
                listener.onStore(uri);
            }
        } catch (IOException e) {
            if(listener != null) {
                listener.onStore(null);
            }
            e.printStackTrace();
        }
    }

    public void setCaption(String t) {
        caption = t;
        // Only the drawing thread reads caption, during its next draw.
        drawingThread.addQueue(DrawingThread.MSG_DRAW);
    }

    // 描画用スレッド
    class DrawingThread extends Thread {
        SurfaceHolder surfaceHolder;
        Canvas mcanvas;
        BlockingQueue<Integer> queue;
        /**
         * MSG_KILL carries no work; it only wakes a blocked take() during shutdown.
         */
        final static int MSG_KILL=0;
        final static int MSG_SETIMAGE=1;
        final static int MSG_STORE=3;
        final static int MSG_DRAW=2;
        /**
         * Checked both before and after each take(), so a thread woken by MSG_KILL exits without
         * drawing.
         */
        boolean mRun;

        public DrawingThread(SurfaceHolder sholder,BlockingQueue<Integer> queue) {
            surfaceHolder = sholder;
            this.queue = queue;
        }

        void addQueue(int id) {
            try {
                queue.put(id);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        void setRunning(boolean bRun) {
            // スレッドを停止するためのメソッド
            mRun = bRun;
            if(!mRun) {
                addQueue(MSG_KILL);
            }
        }

        @Override
        public void run() {
            // If take() is interrupted, message keeps its previous value and that action runs
            // again.
            int message = MSG_KILL;
            while (mRun) {
                try {
                    message = queue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.v(TAG,"run:"+message);
                if(!mRun)
                    break;
                // A new image is drawn like MSG_DRAW once it is decoded.
                if(message == MSG_SETIMAGE && (uriImage == null || !decodeImage(uriImage)))
                    continue;
                // Store first draws to the screen and then saves an offscreen render; both steps
                // are skipped when lockCanvas returns null because the surface is not available.
                if(message == MSG_STORE) {
                    mcanvas = surfaceHolder.lockCanvas();
                    if (mcanvas != null) {
                        doDraw(mcanvas);
                        saveToJpeg(uriOut);
                        surfaceHolder.unlockCanvasAndPost(mcanvas);
                    }
                }
                else {
                    mcanvas = surfaceHolder.lockCanvas();
                    if (mcanvas != null) {
                        doDraw(mcanvas);
                        surfaceHolder.unlockCanvasAndPost(mcanvas);
                    }
                }
            }
        }
    }
}
