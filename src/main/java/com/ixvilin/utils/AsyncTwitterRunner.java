/*
 * Runs a TwObj logout on a new background thread and reports the outcome to a RequestListener, so
 * every listener callback arrives on that worker thread rather than the caller's.
 */
package com.ixvilin.utils;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncTwitterRunner {

	TwObj tw;
	
	public AsyncTwitterRunner( TwObj tw){
		this.tw = tw;
	}
	
	public void logout(final Context context, final RequestListener listener) { 
		new Thread() { 
			@Override 
			public void run() { 
				try {
					String response = tw.logout( context );
					// An empty reply or the text "false" counts as failure and is reported as a
					// TwError; any other text goes to onComplete.
					if( (response.length() == 0 ) || (response.equals( "false" )) ){
						listener.onTwError( new TwError( "auth.expireSession failed" ) );
					}
					else {
						listener.onComplete(response);
					}
			} 
				catch (FileNotFoundException e) { 
					listener.onFileNotFoundException(e);
				} 
				catch (MalformedURLException e) { 
					listener.onMalformedURLException(e);
				} 
				catch (IOException e) { 
					listener.onIOException(e); 
			} 
		}
	}.start(); 
	}
	
	public interface RequestListener {
		public void onComplete( String response );
		public void onIOException( IOException e );
		public void onFileNotFoundException( FileNotFoundException e );
		public void onMalformedURLException( MalformedURLException e );
		public void onTwError( TwError e );
	}
}
