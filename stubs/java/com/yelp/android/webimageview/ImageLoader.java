// Stand-in for Yelp's ImageLoader: fetches WebImageView pictures on background threads and caches them.
package com.yelp.android.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final LruCache<String, Bitmap> sMemory = new LruCache<String, Bitmap>(64);
	private static File sSaveDir;
	private static Thread.UncaughtExceptionHandler sHandler;
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "WebImageView");
			thread.setDaemon(true);
			if (sHandler != null) {
				thread.setUncaughtExceptionHandler(sHandler);
			}
			return thread;
		}
	});

	/** Pictures a view asks to save permanently are kept in the app's files, so a restart keeps them. */
	public static void initialize(Context context, Thread.UncaughtExceptionHandler handler) {
		sSaveDir = new File(context.getFilesDir(), "webimageview");
		sHandler = handler;
	}

	static Bitmap cached(String url) {
		return url == null ? null : sMemory.get(url);
	}

	static void load(final WebImageView view, final String url, final boolean save) {
		final Handler main = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, save);
				if (bitmap != null) {
					sMemory.put(url, bitmap);
					main.post(new Runnable() {
						@Override
						public void run() {
							view.onLoaded(url, bitmap);
						}
					});
				}
			}
		});
	}

	private static Bitmap fetch(String url, boolean save) {
		File file = sSaveDir == null ? null : new File(sSaveDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
		try {
			if (file != null && file.exists()) {
				return BitmapFactory.decodeFile(file.getPath());
			}
			InputStream in = new URL(url).openStream();
			byte[] data = in.readAllBytes();
			in.close();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && save && file != null) {
				sSaveDir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			Log.w(TAG, "Cannot load " + url + ": " + e);
			return null;
		}
	}
}
