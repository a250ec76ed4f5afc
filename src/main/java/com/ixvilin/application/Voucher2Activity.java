/*
 * Confirms and pays for one voucher purchase. onCreate reads a menu and a class index from the
 * intent, fills in the name, phone, denomination and price, and keeps price, amount, trxid and
 * phonestr in fields that Payor reads later. The buy button passes the wallet switch state to
 * DoPayment. OnPaymentSelected, onActivityResult and OnLogined each end up starting a Payor task.
 * Payor submits through CheckRegistration along the route set by IxviLinApp.paymentType, then
 * opens an OTP web page, the receipt, or a login or error dialog.
 */
package com.ixvilin.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.ixvilin.db.MSakudb;
import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher2Activity extends LeftSideMenuActivity {

   /**
    * Whole-rupiah price of the chosen class entry. It is reset to 0 when the class JSON cannot be
    * read, and is passed as a string to the card token request.
    */
   public int price;
   private MenuParser.Menu menu;
   private TextRoboto txtTitle, txtPhone, txtGameName, txtNominal, txtMerchantPrice, txtCC, txtWallet;
   private Switch btnWallet;
   /**
    * Set in onCreate and sent unchanged by every submit call in Payor. phonestr goes through
    * IxviLinApp.getvalidmdn first.
    */
   private String phonestr, amount, trxid;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The launching intent must carry a "menu" extra holding a MenuParser.Menu. With no extras
      // at all, getExtras() returns null and this line throws.
      menu = (MenuParser.Menu) getIntent().getExtras().get("menu");
      showPageWithoutMenu(R.layout.voucher2);

      //Set Page Title
      ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
      ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
      imgheader.setImageResource(R.drawable.head_confirm);
      TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
      titleheader.setText(R.string.str_confirm);

      //Get Object View
      txtTitle = (TextRoboto) app.findViewById(R.id.title);
      txtPhone = (TextRoboto) app.findViewById(R.id.txtPhone);
      txtGameName = (TextRoboto) app.findViewById(R.id.txtGameName);
      txtNominal = (TextRoboto) app.findViewById(R.id.txtNominal);
      txtMerchantPrice = (TextRoboto) app.findViewById(R.id.merchantPrice);
      txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
      txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);
      btnWallet = (Switch) app.findViewById(R.id.btnwallet);

      //Get Value
      int pos = getIntent().getIntExtra("pos", 0);
      trxid = getIntent().getStringExtra("trxid");
      phonestr = getIntent().getStringExtra("phone");

      String denom = "";
      JSONArray cls;
      // menu.classjson must be a JSON array whose entry at pos has price, amount and denom. If pos
      // is out of range or a key is missing, the catch sets price to 0 and amount to "", and denom
      // keeps its initial "".
      try {
         cls = new JSONArray(menu.classjson);
         JSONObject clsitem = cls.getJSONObject(pos);
         price = clsitem.getInt("price");
         amount = clsitem.getString("amount");
         denom = clsitem.getString("denom");
      } catch (JSONException e) {
         price = 0;
         amount = "";
      }


      //Set value to object view
      txtTitle.setText(menu.name);
      txtPhone.setText(phonestr);
      txtGameName.setText(menu.operator);
      txtNominal.setText(denom);
      txtMerchantPrice.setText(ConvertToRupiah(String.valueOf(price)));

      // The switch is at least a third of the screen width wide.
      btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH / 3);
      // The split is all or nothing. Checked puts the whole price on the wallet and shows Rp.0 for
      // the card; unchecked does the reverse.
      btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
               txtWallet.setTextColor(Color.WHITE);
               txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
               txtCC.setText("Rp.0,-");
            } else {
               txtWallet.setTextColor(Color.GRAY);
               txtWallet.setText("Rp.0,-");
               txtCC.setText(ConvertToRupiah(String.valueOf(price)));
            }
         }
      });

      // The texts are also set directly here because setChecked only fires the listener when the
      // state actually changes. Without this, a switch already in the target state would leave
      // both amount fields empty.
      if (IxviLinApp.walletbalance == 0) {
         btnWallet.setChecked(false);
         txtWallet.setTextColor(Color.GRAY);
         txtWallet.setText("Rp.0,-");
         txtCC.setText(ConvertToRupiah(String.valueOf(price)));
      } else {
         btnWallet.setChecked(true);
         txtWallet.setTextColor(Color.WHITE);
         txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
         txtCC.setText("Rp.0,-");
      }


      //Make action for Cancel Button

      TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
      cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            IxviLinApp.showhome = 2;
            finish();
         }
      });

      //Make action for Payment
      TombolRoboto btnBuy = (TombolRoboto) findViewById(R.id.btnbuy);
      btnBuy.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // true means the whole price is paid from the wallet.
            DoPayment(btnWallet.isChecked());
         }
      });

   }

   @Override
   public void OnPaymentSelected() {
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      if (!IxviLinApp.isLogin(mPrefs)) {
         ShowDialogLogin();
      } else {
         if ((IxviLinApp.paymentType == 0) && (!IxviLinApp.isVisaRegistered())) {
            Intent intent = new Intent(this, RegistrationVisa.class);
            startActivityForResult(intent, 10);
         } else {
            Payor payor = new Payor();
            // Payor reads only index 2 (session), 3 (token_url_vt, used for the card token) and 4
            // (token_url_tc, used for type 1). Indexes 0 and 1 are not read.
            payor.execute("pay", "", mPrefs.getString("session", ""), mPrefs.getString("token_url_vt", ""), mPrefs.getString("token_url_tc", ""));
         }
      }
      //mulai pembelian
      IxviLinApp.lastTrx.menuid = menu.mid;
      super.OnPaymentSelected();
   }

   /*
    * Catches activity callbacks
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request code 10 comes only from the RegistrationVisa launches in this class. A successful
      // registration retries the payment with fresh preference values.
      if (requestCode == 10 && resultCode == RESULT_OK) {
         SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
         Payor payor = new Payor();
         payor.execute("pay", "", mPrefs.getString("session", ""), mPrefs.getString("token_url_vt", ""), mPrefs.getString("token_url_tc", ""));
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }

   }

   //For inject return value from Login page
   @Override
   public void OnLogined() {
      // The session is read again after login. Payor itself opens card registration if no card is
      // stored.
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      Payor payor = new Payor();
      payor.execute("pay", "", mPrefs.getString("session", ""), mPrefs.getString("token_url_vt", ""), mPrefs.getString("token_url_tc", ""));
      super.OnLogined();
   }


   class Payor extends AsyncTask<String, Integer, CheckRegistration> {

      @Override
      protected void onPreExecute() {

         ShowProgressDialog(getResources().getString(R.string.str_requesting));

      }


      @Override
      protected CheckRegistration doInBackground(String... strings) {
         // Error code 4 marks a completed payment for onPostExecute. A successful submit (0) is
         // turned into 4 for the card and type 2 routes. For any other paymentType nothing is
         // requested and cReg is returned as constructed.
         CheckRegistration cReg = new CheckRegistration(Voucher2Activity.this);
         String session = strings[2];
         if (IxviLinApp.paymentType == 0) {
            //cek payment
            List<MSakudb.Card> card = MSakudb.instance().getAllCard();
            if (card.size() > 0) {
               // Uses the first stored card. If getTokenv2 leaves code 4, the submit happens here
               // with the card hash and token. If it leaves 0, nothing is submitted, and
               // onPostExecute saves the submit parameters and opens the OTP url.
               cReg.getTokenv2(strings[3], menu.clientkey, card.get(0).number, String.valueOf(price));
               if (cReg.getErrorCode() == 4) {
                  cReg.submit(session, "", MenuParser.TYPES[5], IxviLinApp.getvalidmdn(phonestr), menu.operator, amount, "", "", trxid, 1, card.get(0).hash, cReg.getTokenId(), String.valueOf(menu.action_index), "", null);
                  if (cReg.getErrorCode() == 0)
                     cReg.setErrorcode(4);
               }
            } else {
               // The registration result comes back through onActivityResult with code 10, which
               // starts a new Payor.
               Intent intent = new Intent(Voucher2Activity.this, RegistrationVisa.class);
               startActivityForResult(intent, 10);
            }
         } else if (IxviLinApp.paymentType == 1) {
            // Type 1 submits with action "2" first. Only on success does it fetch a token from
            // token_url_tc using the submit's token data. The code left by getTokenv3 decides the
            // route in onPostExecute.
            cReg.submit(session, "", MenuParser.TYPES[5], IxviLinApp.getvalidmdn(phonestr), menu.operator, amount, "", "", trxid, 1, "", "", "2", "", null);
            if (cReg.getErrorCode() == 0) {
               cReg.getTokenv3(strings[4], cReg.getTokenData());
            }
         } else if (IxviLinApp.paymentType == 2) {
            // Type 2 records the total price before submitting with action "3".
            IxviLinApp.lastTrx.totalprice = String.valueOf(price);
            cReg.submit(session, "", MenuParser.TYPES[5], IxviLinApp.getvalidmdn(phonestr), menu.operator, amount, "", "", trxid, 1, "", "", "3", "", null);
            if (cReg.getErrorCode() == 0)
               cReg.setErrorcode(4);
         }
         return cReg;
      }


      @Override
      protected void onPostExecute(CheckRegistration cReg) {
         int statusstr;
         HideProgressDialog();
         if (cReg.getErrorCode() == 0) {
            // A code of 0 with a null OTP url does nothing beyond hiding the progress dialog.
            if (cReg.getOtpUrl() != null) {
               if (IxviLinApp.paymentType == 1) {
                  try {
                     // The record comes from the server's trx result. If any key is missing, the
                     // fallback uses the menu name and the raw phonestr.
                     JSONObject trxres = new JSONObject(cReg.TrxResult());
                     IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), trxres.getString("trxid"),
                             trxres.getString("type"), trxres.getString("paid_to"),
                             "", "", "1", ConvertToRupiah(String.valueOf(price)), "", "", trxres.getString("share_msg"));

                  } catch (JSONException e) {
                     IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(), "", menu.name, phonestr, "", "", "1", ConvertToRupiah(String.valueOf(price)), "", "", "Pembelian " + menu.name + " via m-saku");
                  }
                  Intent i = new Intent(Voucher2Activity.this, WebBrowser.class);
                  i.setData(Uri.parse(cReg.getOtpUrl()));
                  i.putExtra("token", cReg.getTokenId());
                  i.putExtra("home", 1);
                  startActivity(i);
               } else if (IxviLinApp.paymentType == 0) {
                  List<MSakudb.Card> card = MSakudb.instance().getAllCard();
                  if (card.size() > 0) {
                     // Saves in lastTrx the same parameters the no-OTP card route passes to
                     // submit, with the token from getTokenv2.
                     IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[5], IxviLinApp.getvalidmdn(phonestr), "", menu.operator, amount, "", "", trxid, 1, card.get(0).hash, cReg.getTokenId(), String.valueOf(menu.action_index), "", null);
                     Intent i = new Intent(Voucher2Activity.this, WebBrowser.class);
                     i.setData(Uri.parse(cReg.getOtpUrl()));
                     i.putExtra("home", 1);
                     startActivity(i);
                  } else {
                     // Reached when the stored cards disappear between doInBackground and here.
                     Intent intent = new Intent(Voucher2Activity.this, RegistrationVisa.class);
                     startActivityForResult(intent, 10);
                  }
               }
            }
         } else if ((cReg.getErrorCode() == 4) || (cReg.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT)) {
            // Both codes lead to the receipt page. 4 is labelled success and ERROR_NO_PAYMENT is
            // labelled free. Unlike the OTP branch, the fallback here uses the normalized phone
            // number.
            if (cReg.getErrorCode() == 4) {
               statusstr = R.string.str_success;
            } else {
               statusstr = R.string.str_free;
            }
            try {
               JSONObject trxres = new JSONObject(cReg.TrxResult());
               IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), trxres.getString("trxid"), trxres.getString("type"), trxres.getString("paid_to"), "", "", "1", ConvertToRupiah(price), "", "", trxres.getString("share_msg"));

            } catch (JSONException e) {
               IxviLinApp.lastTrx.setData(getResources().getString(statusstr), IxvilinAPI.getdetailDate(), "", menu.name, IxviLinApp.getvalidmdn(phonestr), "", "", "1", ConvertToRupiah(price), "", "", "Pembelian " + menu.name + " via m-saku");
            }
            Intent i = new Intent(Voucher2Activity.this, ReceiptPage.class);
            i.putExtra("home", 1);
            startActivity(i);
         } else if (cReg.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || cReg.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
            // After login, OnLogined runs Payor again.
            ShowDialogLogin();
         } else if (cReg.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE) {
            // Only this code gets the add-money dialog; every other code falls to a generic
            // response dialog.
            ShowDialogAddmoney(cReg.ErrorMessage(), cReg.getErrorCode());
         } else {
            ShowDialogRespon(cReg.ErrorMessage(), cReg.getErrorCode());
         }
      }

   }

}
