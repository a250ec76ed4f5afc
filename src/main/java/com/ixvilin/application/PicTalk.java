/*
 * Lets the user take a photo or pick one from the gallery, edit it in an ImageEditor with an
 * optional caption, and return the saved image. The selection button opens a dialog that starts
 * the camera or a content picker. onActivityResult loads the file into the editor. The accept
 * button creates a new JPEG file and asks the editor to store into it. The editor answers through
 * onStore, which returns the Uri with RESULT_OK and finishes. mCurrentPhotoFile is the state
 * shared across these steps, and it is reassigned at each stage.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.ixvilin.application.view.ImageEditor;

import java.io.File;
import java.io.IOException;

public class PicTalk extends Activity implements View.OnClickListener, ImageEditor.ImageEditorListener {
	
	private final static String TAG="PicTalk";
	/**
	 * Request codes that tell a camera result apart from a gallery result in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int PHOTO_PICKED_WITH_DATA_GALERY = 2;
	private ImageEditor editor;
	private View captionButton;
	private View acceptButtton;
	private String caption;
	/**
	 * Holds the camera's target file, then the gallery's resolved path, and finally the output
	 * file made when the user accepts.
	 */
	private File mCurrentPhotoFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictalk);
		View view = findViewById(R.id.selectFromLibraryBtn);
		view.setOnClickListener(this);
		captionButton = findViewById(R.id.captionButton);
		captionButton.setOnClickListener(this);
		acceptButtton = findViewById(R.id.acceptButton);
		acceptButtton.setOnClickListener(this);
		editor = (ImageEditor) findViewById(R.id.imageEditor);
		editor.setListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG,"activityresult:"+requestCode+","+resultCode);
		// A camera result reuses the file created before launch. A gallery result tries to swap in
		// the path read from MediaStore's DATA column; if that fails, the empty cache file made
		// before launch is what the editor receives.
		if (requestCode == PHOTO_PICKED_WITH_DATA || requestCode == PHOTO_PICKED_WITH_DATA_GALERY) {

            if (resultCode == RESULT_OK) {
                if(requestCode == PHOTO_PICKED_WITH_DATA_GALERY){
                    Uri _uri = data.getData();
                    if (_uri != null) {
                        Cursor cursor = getContentResolver().query(_uri, new String[] {
                                android.provider.MediaStore.Images.ImageColumns.DATA
                        }, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                                    mCurrentPhotoFile = new File(cursor.getString(0));
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
                
                editor.setImageFile(mCurrentPhotoFile);
            } else {
                // A cancelled pick clears the file so it can't be reused.
                mCurrentPhotoFile = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@Override
	public void onStore(Uri uri) {
		Log.v(TAG,"onStored:"+uri);
		// A null Uri leaves the activity open; otherwise it becomes the result data and the
		// activity closes.
		if (uri !=null){
			Intent intent = new Intent();
	        intent.setData(uri);
	        setResult(Activity.RESULT_OK,intent);
	        finish();
		}
	}
	
	private Dialog createPickPhotoDialog(){
    	// A light-themed context styles both the list and the dialog; item 0 of the array starts
    	// the camera and item 1 the gallery.
    	Context dialogContext = new ContextThemeWrapper(PicTalk.this, android.R.style.Theme_Light);
        ListAdapter adapter = ArrayAdapter.createFromResource(
                dialogContext, R.array.pick_photo_items_pictalk, android.R.layout.simple_list_item_1);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(R.string.chat_select_image);
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the chosen action starts its activity.
                dialog.dismiss();
                switch (which) {
                case 0:
                	doTakePhoto();
                    break;

                case 1:
                	doPickPhotoFromGallery();
                    break;

                default:
                    break;
                }
            }
        });
        
        return builder.create();
    }
	
	private void doTakePhoto(){
    	try {
    		File outDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    		outDir.mkdirs();
    		try {  
    			// createTempFile gives a unique photo*.jpg name in the app's external pictures
    			// folder, which the camera intent is told to write to.
    			mCurrentPhotoFile = File.createTempFile("photo", ".jpg", outDir);
    	    } catch (IOException e) {  
    	    	Toast.makeText(PicTalk.this, "Cannot create temporay file", Toast.LENGTH_SHORT).show();
    	        e.printStackTrace();
    	        return;
    	    }  
    		Intent intent = ChatTopupActivity.getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(this, R.string.error_file_not_found, Toast.LENGTH_LONG).show();
    	}
    }
	
	protected void doPickPhotoFromGallery(){
    	try {
    		// Launch picker to choose a photo
    		final Intent intent = new Intent();
    	
			File outDir = getCacheDir();
			
			try {  
				mCurrentPhotoFile = File.createTempFile("photo", ".jpg", outDir);
		    } catch (IOException e) {
		    	Toast.makeText(PicTalk.this, "Cannot create temporay file", Toast.LENGTH_SHORT).show();
		        e.printStackTrace();
		        return;
		    }  
    		intent.setType("image/*");
    		intent.setAction(Intent.ACTION_GET_CONTENT);
		
    		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA_GALERY);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(this, R.string.error_file_not_found, Toast.LENGTH_LONG).show();
    	}
    }
	
	@Override
	public void onClick(View v) {
		Log.v(TAG,"onClick");
		// Views are matched by identity against the stored references; the only other registered
		// view is the selection button.
		if (v==captionButton){
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 

            builder.setTitle("Mocha"); 

            

            final EditText input = new EditText(this); 

            input.setInputType(InputType.TYPE_CLASS_TEXT ); 


            if (caption !=null)
            	input.setText(caption);

            builder.setView(input); 


            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 

                public void onClick(DialogInterface dialog, int whichButton) { 

                	// The trimmed text is kept so the dialog opens pre-filled next time, and it is
                	// passed to the editor.
                	String t = input.getText().toString().trim(); 

                    caption = t;
                    editor.setCaption(t);

                } 

            }); 

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 

                public void onClick(DialogInterface dialog, int whichButton) { 

                    dialog.cancel(); 

                } 

            }); 

            builder.show();
    		
			
		}else if(v == acceptButtton){
			// Accepting creates a fresh output file; editor.store writes into it and reports back
			// through onStore.
			File outDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    		outDir.mkdirs();
    		try {  
    			mCurrentPhotoFile = File.createTempFile("photo", ".jpg", outDir);
    	    } catch (IOException e) {  
    	    	Toast.makeText(PicTalk.this, "Cannot create temporay file", Toast.LENGTH_SHORT).show();
    	        e.printStackTrace();
    	        return;
    	    }  
    		editor.store(Uri.fromFile(mCurrentPhotoFile));
		}else{
			Dialog pickDialog = createPickPhotoDialog();
            pickDialog.show();
		}
	}

}
