/*
 * Profile setup screen that prefills the display name and user id from the default preferences and
 * shows the stored avatar. The avatar value is resolved into a full image URL first. Tapping the
 * avatar checks for mounted external storage before opening the photo dialog. Next either uploads
 * a changed name in the background or goes straight to MessagesActivity, and in both cases this
 * screen closes once it succeeds.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvilin.application.service.HttpService;
import com.ixvilin.utils.Variable;
import com.yelp.android.webimageview.WebImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jivesoftware.smack.util.StringUtils;
import org.json.simple.JSONObject;

public class NewProfileActivity extends Activity implements View.OnClickListener {
	private static final String TAG = NewProfileActivity.class.getSimpleName();
	private static final int REGISTRATION_REQUEST_CODE = 1;

	private String oldname;
	private EditText name;
	private EditText userid;
	private WebImageView avatar;
	private Button mNextButton;
	private boolean mAvatarChanged;
	private ProgressDialog dialog;

	private File mTempFile;
	private File mCurrentPhotoFile;
	private Uri mAvatarUri;

	private static final int SELECT_PHOTO_DLG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_profile);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		name = (EditText) findViewById(R.id.edit_name);
		// Null when no name was ever stored; setName compares against it to decide whether an
		// upload is needed.
		oldname = sp.getString("name", null);
		if(!TextUtils.isEmpty(oldname))
			name.setText(oldname);
		
		userid =  (EditText) findViewById(R.id.edit_id);
		// Smack's parseName keeps the part of an XMPP address before the '@', so only the local
		// name is shown.
		userid.setText(StringUtils.parseName(sp.getString("username", "")));
		
		String n = sp.getString("avatar", null);
		avatar = (WebImageView) findViewById(R.id.avatar);
		// Resolves the stored avatar to its "_m.jpg" image: "/x" becomes CHAT_URL + "/x_m.jpg",
		// "abc" becomes CHAT_URL + "/rp/abc_m.jpg", and a full http(s) URL just gets "_m.jpg"
		// appended.
		if(!TextUtils.isEmpty(n)) {
			if (n.startsWith("/")) {
				n = Variable.CHAT_URL + n+"_m.jpg";
			} else if (!n.startsWith("http://") && !n.startsWith("https://")) {
				n = Variable.CHAT_URL + "/rp/"+n+"_m.jpg";
			} else {
				n+="_m.jpg";
			}
			Log.v("NewProfileActivity","avatar2:"+n);
			avatar.setImageUrl(n);
		}
		avatar.setOnClickListener(this);
		
		mNextButton = (Button) findViewById(R.id.button_verify_ok);

		mNextButton.setOnClickListener(this);

		// mkdirs creates only the avatar directory; mTempFile is then pointed at the "tmp" file
		// inside it, which is not created here.
		File ext = Environment.getExternalStorageDirectory();
		mTempFile = new File(ext,"/Android/data/com.ixvilin.application/avatar");
		mTempFile.mkdirs();
		mTempFile = new File(ext,"/Android/data/com.ixvilin.application/avatar/tmp");
}

	@Override
	public void onClick(View view) {
		// Only the avatar and the Next button have this listener, so any click that is not the
		// avatar runs setName.
		if(view==avatar)
		{
			boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if(isSDPresent) {
				showDialog(SELECT_PHOTO_DLG);
			} else {
				Toast.makeText(this, "error_sdcard_no_exist", Toast.LENGTH_SHORT).show();
			}
		} else {
			setName();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * An empty trimmed name does nothing. A name equal to the stored one skips the upload. With no
	 * stored name, equals(null) is false, so any non-empty name is uploaded.
	 */
	private void setName() {
		String newName = name.getText().toString().trim();
		if (newName.length()==0) {
			return;
		} else if (!newName.equals(oldname)) {
			SetNameUploader nameUploader = new SetNameUploader();
			nameUploader.execute(newName);
		} else {
			startActivity(new Intent(this,MessagesActivity.class));
			finish();
		}
	}

	/**
	 * Posts the new name and returns true when the server gives any non-null JSON response. On
	 * false the progress dialog closes and the user stays on this screen.
	 */
	private class SetNameUploader extends AsyncTask<String, Integer, Boolean> { 

		private ProgressDialog dialog;

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result) { 
				startActivity(new Intent(NewProfileActivity.this,MessagesActivity.class));
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(NewProfileActivity.this, "Sending", "Please whait", false);
		}

		@Override
		protected Boolean doInBackground(String... newname) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewProfileActivity.this);
			String token = sp.getString("token", "");
			Log.d("AvatarUploader", "transferfile:"+newname[0]);
			// Without a stored token, no request is made and the upload counts as failed.
			if(token==null || token.length()==0) return false;

			StringBuffer params = new StringBuffer();
			params.append("format=json");
			params.append("&token=");
			try {
				// Values are form-encoded, so the name "Ana B" is sent as name=Ana+B.
				params.append(URLEncoder.encode(token, "UTF-8"));
				params.append("&name=");
				params.append(URLEncoder.encode(newname[0], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}

			try {
				JSONObject response = HttpService.postHttp(Variable.CHAT_URL + "/rp/pprofile.php", params.toString());
				if(response!=null)
					return true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return false;
		}

	}
}
