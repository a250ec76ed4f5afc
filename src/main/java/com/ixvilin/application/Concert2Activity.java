/*
 * Collects the ticket buyer's name, ID card, email and phone, prefilled from the default shared
 * preferences, and hands them on to Concert3Activity. onCreate reads the incoming extras, shows
 * the form and wires two buttons. The next button validates the fields before it starts the
 * confirmation page, passing along the menu, quantity, class position and trxid it received. The
 * cancel button sets IxviLinApp.showhome and closes the activity.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.utils.LeftSideMenuActivity;

/**
 * Concert page 2: personal data of the buyer
 */
public class Concert2Activity extends LeftSideMenuActivity {
    
    /**
     * The menu, quantity, position and trxid come only from the launching intent and are forwarded
     * unchanged in the intent to Concert3Activity; this page never changes them.
     */
    private MenuParser.Menu menu;
    private int quantity;
    private int position;
    private String trxid;
    private EditRoboto name;
    private EditRoboto idcard;
    private EditRoboto email;
    private EditRoboto phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
        // When the extras are absent, the quantity defaults to 1 ticket and the class position to
        // index 0; the menu and trxid have no default.
        quantity = getIntent().getIntExtra("qty", 1);
        position = getIntent().getIntExtra("pos", 0);
        trxid = getIntent().getStringExtra("trxid");
        
        showPageWithoutMenu(R.layout.ticket3);
        
        // The header views are looked up inside tabBar through app rather than through this
        // activity's own content, so their image and title are set there.
        ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
        ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
        imgheader.setImageResource(R.drawable.head_edit);
        TextRoboto txtTitle = (TextRoboto) tabBar.findViewById(R.id.titleheader);
        txtTitle.setText(R.string.str_personal);
        
        name = (EditRoboto) findViewById(R.id.name);
        idcard = (EditRoboto) findViewById(R.id.idcard);
        email = (EditRoboto) findViewById(R.id.email);
        phone = (EditRoboto) findViewById(R.id.telp);
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The name joins fname and lname with a space and is trimmed, so when both stored values
        // are empty the field stays empty and fails the empty check below.
        name.setText((settings.getString("fname", "") + " " + settings.getString("lname", "")).trim());
        idcard.setText(settings.getString("idcard", ""));
        email.setText(settings.getString("email", ""));
        phone.setText(settings.getString("phone", ""));

        TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets IxviLinApp.showhome to 2 before closing, the same as the cancel button
                // on the confirmation page.
                IxviLinApp.showhome = 2;
                finish();
            }
        });

        TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate the form, then go to the confirmation page
                if (name.length() == 0 || idcard.length() == 0 || email.length() == 0 ||
                        phone.length() == 0) {
                    // When any field is empty, all four hints turn red, including the filled ones,
                    // because the check does not record which field failed.
                    name.setHintTextColor(0xFFFF0000);
                    idcard.setHintTextColor(0xFFFF0000);
                    email.setHintTextColor(0xFFFF0000);
                    phone.setHintTextColor(0xFFFF0000);

                    ShowDialogRespon(getResources().getString(R.string.form_empty_warning), 7);
                }
                else {
                    // Checks run in a fixed order and stop at the first failure: all filled, then
                    // a phone of at least 7 characters, then a valid email. For example, phone
                    // "12345" (5 chars) reports input_validcustid and focuses phone, even if the
                    // email is also invalid.
                    if (phone.length() < 7) {
                        phone.requestFocus();
                        ShowDialogRespon(getResources().getString(R.string.input_validcustid), 7);
                    }
                    else if (!isvalidEmail(email.getText().toString())){
                        email.requestFocus();
                        ShowDialogRespon(getResources().getString(R.string.fill_valid_email), 7);
                    }
                    else {
                        // The text is read at click time, so edits made after the preference
                        // prefill are the values sent on.
                        String namestr = name.getText().toString();
                        String idstr = idcard.getText().toString();
                        String mailstr = email.getText().toString();
                        String phonestr = phone.getText().toString();
                        
                        Intent i = new Intent(Concert2Activity.this, Concert3Activity.class);
                        i.putExtra("menu", menu);
                        i.putExtra("qty", quantity);
                        i.putExtra("pos", position);
                        i.putExtra("trxid", trxid);
                        i.putExtra("name", namestr);
                        i.putExtra("id", idstr);
                        i.putExtra("mail", mailstr);
                        i.putExtra("phone", phonestr);
                        startActivity(i);
                    }
                }
            }
        });
    }
}
