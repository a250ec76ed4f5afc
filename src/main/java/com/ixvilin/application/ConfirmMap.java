/*
 * Shows the caller a Google map and a searchable list of streets for the outlet passed in "oid",
 * and returns the street tapped. onCreate centres the map on the last GPS fix and places a marker
 * for each building found in the outlet's street JSON. onStart parses the same JSON into the
 * parallel arrays idstreet and namestreet. After a delay, addToList and animlisten draw one
 * animated row per step. Typing filters the names by substring, ignoring case. A tap returns
 * RESULT_OK with the street id in "idslctd"; back returns RESULT_CANCELED. The "type" extra
 * chooses header and marker icons by its "FOOD" prefix.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.utils.JSonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmMap extends FragmentActivity
{
	/**
	 * Index of the street row being added; both the animation chain and the search rebuild advance
	 * it.
	 */
	private int posmenu = 0;

	private String outletid = "";
	private String type = "";

	/**
	 * The three arrays are parallel, one slot per street object. latlon holds each street's raw
	 * "building" JSON text.
	 */
	private String[] idstreet = null;
	private String[] namestreet = null;
	private String[] latlon = null;
	private EditRoboto search = null;
	private LinearLayout list = null;

	private Animation.AnimationListener animlisten = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation)
		{
			posmenu++;
			addToList(true);
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	};

	@Override public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
        super.onBackPressed();
	}

	@Override public void finish()
	{
		super.finish();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    			
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locks to portrait and sets the enter transition before the activity is created.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.overridePendingTransition(R.anim.activity_inright, R.anim.activity_out);

        super.onCreate(savedInstanceState);

		type = getIntent().getStringExtra("type");
		outletid = getIntent().getStringExtra("oid");

		String msg = getIntent().getStringExtra("msg");

		LayoutInflater inflater = LayoutInflater.from(this);
		View app = inflater.inflate(R.layout.confirmmap, null);
		setContentView(app);

		ViewGroup tabBar = (ViewGroup)app.findViewById(R.id.tabBar);
		ImageButton btnSlide=(ImageButton)tabBar.findViewById(R.id.button_left_menu);
		btnSlide.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
		    	onBackPressed();
		    }
		});
		
		ImageView imgheader = (ImageView)tabBar.findViewById(R.id.imgheader);
		if (type.startsWith("FOOD"))
			imgheader.setImageResource(R.drawable.ic_hd_food);
		else
			imgheader.setImageResource(R.drawable.ic_hd_bill);

		TextRoboto titleheader = (TextRoboto)tabBar.findViewById(R.id.titleheader);
		titleheader.setText(msg);

		ImageButton btnright=(ImageButton)tabBar.findViewById(R.id.button_right_menu);
		btnright.setImageResource(R.drawable.ic_head_close_white);
		btnright.setOnClickListener(new View.OnClickListener(){
		   
		    public void onClick(View v){
		    	finish();
		    }});

		SupportMapFragment MapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview);
		GoogleMap map = MapFragment.getMap();
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    // Only the last known "gps" fix is used; with none, the camera keeps its default position.
	    Location location = locationManager.getLastKnownLocation("gps");

        if (location != null) {
    		LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
    		map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 14));
        }

		MSakudb db = MSakudb.instance();
		db.openRead();
		// Column 1 of the first row is a JSON array of streets. Each street's "building" value is
		// itself a JSON array text of points with lat, lon, title and snippet. A JSONException
		// ends marker placement quietly, and markers added before it stay on the map.
		Cursor c = db.getstreets(outletid);
		if (c.moveToNext()) {
			try {
				JSONArray cls = new JSONArray(c.getString(1));
				JSONObject clsitem;

				latlon = new String[cls.length()];
				
				for (int m = 0; m < cls.length(); m++) {
					clsitem = cls.getJSONObject(m);
					latlon[m] = JSonUtil.getString(clsitem, "building", "");
					
					// Buildings are read from each street's nested array, so one street can add
					// several markers.
					JSONArray cls2 = new JSONArray(latlon[m]);
					for (int x = 0; x < cls2.length(); x++) {
						clsitem = cls2.getJSONObject(x);
						double lat, lon;
						// A point whose lat or lon is missing or not a number is skipped; a
						// missing key becomes "", which Double.valueOf rejects.
						try {
							lat = Double.valueOf(JSonUtil.getString(clsitem, "lat", ""));
							lon = Double.valueOf(JSonUtil.getString(clsitem, "lon", ""));
						} catch (NumberFormatException e) {
							continue;
						}
						String title = JSonUtil.getString(clsitem, "title", "");
						String snippet = JSonUtil.getString(clsitem, "snippet", "");

						LatLng currentPosition = new LatLng(lat, lon);
						Marker Marker;
						// Food types get the food pin, and every other type gets the address icon.
						if (type.startsWith("FOOD"))
							Marker = map.addMarker(new MarkerOptions().position(currentPosition)
								.title(title)
								.snippet(snippet)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_food_location)));
						else
							Marker = map.addMarker(new MarkerOptions().position(currentPosition)
								.title(title)
								.snippet(snippet)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.head_address)));
						// The map shows only one info window at a time, so the last marker added
						// keeps its window open.
						Marker.showInfoWindow();
					}
				}
			} catch (JSONException e) {
			}
		}

		c.close();
		db.close();

		search = (EditRoboto)app.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s)
			{
				if (list.getChildCount() > 0)
					list.removeAllViews();

				posmenu = 0;
				// Rebuilds without animation, keeping names that contain the lowercased query; an
				// empty query keeps every street.
				while(posmenu < namestreet.length) {
					if (search.getText().length() == 0)
						addToList(false);
					else {
						String keyword = search.getText().toString().toLowerCase();
						String listview = namestreet[posmenu].toLowerCase();
						if (listview.contains(keyword))
							addToList(false);
					}

					posmenu++;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
 		list = (LinearLayout)app.findViewById(R.id.listscreen);
    }

    /**
     * Reverse geocodes the point, asking for up to 10 addresses. It returns the locality of the
     * last address that has a non-empty one. Example: localities null, "A", "B" give "B". With no
     * match, or on an IOException, it returns "Not Found".
     */
    public String getLocationName(double lattitude, double longitude)
    { 
        String cityName = "Not Found"; 
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault()); 
        List<Address> addresses; 
        try {
        	addresses = gcd.getFromLocation(lattitude, longitude, 10); 
            for (Address adrs : addresses) {
            	if (adrs!=null) { 
            		String city = adrs.getLocality();
            		if (city != null && !city.equals("")) 
            		{ 
            			cityName = city; 
            			System.out.println("city ::  " + cityName); 
            		}
            	}
            }     
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        return cityName;
    }

	protected void onStart()
	{
		super.onStart();

		// The streets are parsed only once per activity instance; later starts reuse the arrays.
		if (idstreet == null || namestreet == null) {
			MSakudb db = MSakudb.instance();
			db.openRead();

			Cursor c = db.getstreets(outletid);
			if (c.moveToNext()) {
				try {
					JSONArray cls = new JSONArray(c.getString(1));
					JSONObject clsitem;
	
					// All three arrays are sized from the street count, so index i refers to the
					// same street in each.
					idstreet = new String[cls.length()];
					namestreet = new String[cls.length()];
					latlon = new String[cls.length()];
					for (int i = 0; i < cls.length(); i++) {
						clsitem = cls.getJSONObject(i);
						idstreet[i] = JSonUtil.getString(clsitem, "id", "");
						namestreet[i] = JSonUtil.getString(clsitem, "name", "");
						latlon[i] = JSonUtil.getString(clsitem, "building", "");
					}
				} catch (JSONException e) {
					// A malformed JSON replaces the lists with one placeholder row whose id is
					// empty. latlon keeps whatever was set before the error.
					idstreet = new String[1];
					namestreet = new String[1];
	
					idstreet[0] = "";
					namestreet[0] = getResources().getString(R.string.str_nolist);
				}
			} else {
				idstreet = new String[1];
				namestreet = new String[1];

				idstreet[0] = "";
				namestreet[0] = getResources().getString(R.string.str_nolist);
			}

			c.close();
			db.close();
		}

		if (list.getChildCount() > 0)
			list.removeAllViews();

		// Clears the rows and, after 200 ms, starts the animated chain from the first street.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				posmenu = 0;
				addToList(true); 
			}
		}, 200);
	}

	private void addToList(boolean withanim)
	{
		// Rows exist only for indexes inside namestreet; one past the end ends the animation
		// chain.
		if (posmenu < namestreet.length) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.layout_listitem2, null);
			// The tag, and so the returned "idslctd", is the street id.
			convertView.setTag(idstreet[posmenu]);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View convertView)
				{
					String idslctd = (String)convertView.getTag();
					Intent intent = new Intent();
					intent.putExtra("idslctd", idslctd);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

			TextRoboto menutext = (TextRoboto) convertView.findViewById(R.id.itemtext);
			menutext.setText(namestreet[posmenu]);
			list.addView(convertView);

			if (withanim) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_inright);
				animation.setAnimationListener(animlisten);
				convertView.startAnimation(animation);
			}
		}
	}
}
