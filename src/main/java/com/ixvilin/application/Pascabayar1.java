/*
 * Takes a customer id for the menu passed in the "menu" extra, books a bill for it with the Booked
 * task, and passes the booking result to Pascabayar2. The field starts with
 * IxviLinApp.lastTrx.customer_id and can be filled from the favorites list through OnOk. The next
 * button checks length, network and login before booking, while OnLogined books directly. Session
 * errors reopen the login dialog and other errors show the server message.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvilin.layout.EditRoboto;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.KeyboardActivity;

public class Pascabayar1 extends KeyboardActivity
{

  /**
   * The id that is booked and forwarded; copied from the edit box only when the next button's
   * checks pass.
   */
  private String idplnnumber;
  private MenuParser.Menu menu;
  public Pascabayar1()
  {
    idplnnumber = "";
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  { super.onCreate(savedInstanceState);
    // The intent must carry a "menu" extra, since menu.desc and menu.amount are used below without
    // a check.
    menu = (MenuParser.Menu)(getIntent().getExtras().get("menu"));

    showPageWithoutMenu(R.layout.pascabayar1);

    idplnnumber = IxviLinApp.lastTrx.customer_id;

    ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
    ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
    imgheader.setImageResource(IxviLinApp.imgid);
    TextRoboto titleheader = (TextRoboto) tabBar
            .findViewById(R.id.titleheader);
    titleheader.setText(IxviLinApp.strid);

    TextRoboto title = (TextRoboto) findViewById(R.id.idtitle);
    title.setText(menu.desc);


    editbox = (EditRoboto)findViewById(R.id.idpln);
    editbox.setText(idplnnumber);
    // An amount of "1" allows free text with the native keyboard; any other value restricts input
    // to digits and uses the custom keyboard.
    if(menu.amount.equals("1"))
    { editbox.setInputType(InputType.TYPE_CLASS_TEXT);
      openNativeKeyboard();
    }
    else {
      editbox.setInputType(InputType.TYPE_CLASS_NUMBER);
      openCustomKeyboard();
    }
    editbox.setHintTextColor(getResources().getColor(R.color.editbox_inact));

    ImageButton btnFavorit = (ImageButton) findViewById(R.id.btnFavorit);
    btnFavorit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String category = getResources().getString(IxviLinApp.strid);
        ShowFavoritList(category);
      }
    });

    TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
    cancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        IxviLinApp.showhome = 2;
        finish();

      }
    });

    TombolRoboto nextbtn = (TombolRoboto) findViewById(R.id.nextbutton);
    nextbtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        // Empty input only turns the hint red, 1 to 4 characters show a validation message, and 5
        // or more proceed to booking.
        if(editbox.length()==0){
          editbox.requestFocus();
          editbox.setHintTextColor(Color.RED);
        }
        else if (editbox.length()<5){
          ShowDialogRespon(getResources().getString(R.string.input_validcustid),
                  7);
        }
        else{
          idplnnumber = editbox.getText().toString();

          if(haveNetworkConnection()){
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(Pascabayar1.this);
            if (!IxviLinApp.isLogin(pref)) {
              ShowDialogLogin();

            } else {
              Booked mVr = new Booked();
              mVr.execute("book", "",
                      pref.getString("session", ""));
            }
          }else{
            ShowDialogRespon(getResources().getString(R.string.error_network),
                    1);
          }
        }
      }
    });
  }

  @Override
  public void OnOk(String marchofprice,String id, String operator_description)
  {
    // A missing or empty marker or id is left entirely to the superclass.
    if(marchofprice == null || marchofprice.length()==0 ||
            id == null || id.length()==0)
    {
      super.OnOk(marchofprice, id, operator_description);
      return;
    }

    // For favorites the number starts three characters past where favseparator is found, e.g. an
    // id "A###123-45" with the separator at index 1 gives "123-45", which numeric menus reduce to
    // "12345".
    if(marchofprice.equalsIgnoreCase("F"))
    {
      int foundindex = id.indexOf(IxviLinApp.favseparator);
      if(foundindex>=0)
      {
        String number = id.substring(foundindex+3);
        if (!menu.amount.equals("1") )
        {
          number = number.replaceAll("[^0-9]", "");
        }
        // An empty result leaves the field unchanged; otherwise the cursor is moved to the end of
        // the new text.
        if(number.length()>0){
          editbox.setText(number);
          editbox.setSelection(editbox.getText().length());

        }
      }
    }

    super.OnOk(marchofprice, id, operator_description);
  }

  @Override
  public void OnLogined()
  {
    SharedPreferences pref = PreferenceManager
            .getDefaultSharedPreferences(Pascabayar1.this);

    // Books with idplnnumber as it stands, which the next button sets before asking for login.
    Booked mVr = new Booked();
    mVr.execute("book", "", pref.getString("session", ""));

    super.OnLogined();
  }
  class Booked extends AsyncTask<String, Integer, CheckRegistration>
  {
    @Override
    protected void onPostExecute(CheckRegistration booking)
    {
      HideProgressDialog();
      if ( booking.getErrorCode()==0)
      {
        // A success without a trx id shows nothing.
        if(booking.getTrxId() != null)
        {
          Intent i = new Intent(Pascabayar1.this, Pascabayar2.class);
          i.putExtra("menu",menu);
          i.putExtra("custid",idplnnumber);
          i.putExtra("trxid", booking.getTrxId());
          // Pascabayar2 receives the billing amount as "price" and the server message as "emsg".
          i.putExtra("price", booking.getBilling());
          i.putExtra("emsg", booking.ErrorMessage());
          startActivity(i);
        }

      }else
      {
        if (booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || booking.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2)
        {
          ShowDialogLogin();
        }else
          ShowDialogRespon(booking.ErrorMessage(),booking.getErrorCode());
      }
    }

    @Override
    protected void onPreExecute()
    {
      ShowProgressDialog(getResources().getString(R.string.str_requesting));
    }

    @Override
    protected CheckRegistration doInBackground(String... params)
    {
      final CheckRegistration  booker = new CheckRegistration( Pascabayar1.this);
      String session = params[2];

      // Only params[2], the session, is read; the id, operator and action index come from this
      // activity's fields.
      booker.booking(session, "", MenuParser.TYPES[9],
              idplnnumber,
              menu.operator,
              "", "", 1,
              String.valueOf(menu.action_index),null);

      return booker;
    }
  }
}
