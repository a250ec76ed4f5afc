/*
 * Shows a bill confirmation built from the launching intent's extras and pays it in the background
 * through the Payor task. The wallet switch only changes which of the wallet and card lines shows
 * the full price. Its state is passed to DoPayment when buy is pressed. OnPaymentSelected,
 * OnLogined and an OK result for request code 10 each start a new Payor with the session and two
 * token URLs from default shared preferences. Payor picks its server calls by
 * IxviLinApp.paymentType, fills IxviLinApp.lastTrx, and opens WebBrowser or ReceiptPage according
 * to the returned error code.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen for a bill payment. It shows the bill from the intent extras and lets the
 * user choose wallet or card, then runs Payor for the current IxviLinApp.paymentType.
 */
public class OtherPaymentGCM extends LeftSideMenuActivity{
  private TextRoboto txtTitle, txtinfopelanggan,txtOperator,txtTagihan,txtWallet,txtCC;
  private Switch btnWallet;
  /**
   * Filled from intent extras in onCreate; Payor reads them later from its background thread and
   * its result handler.
   */
  private String custid,trxid,clientkey,action_index,phonestr;
  private String operatorid,operatorname,amount,price,title,emsg;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    showPageWithoutMenu(R.layout.otherpayment2);
    ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
    ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
    imgheader.setImageResource(R.drawable.head_confirm);
    TextRoboto titleheader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
    titleheader.setText(R.string.str_confirm);

    txtTitle = (TextRoboto) app.findViewById(R.id.title);
    txtinfopelanggan = (TextRoboto) app.findViewById(R.id.txtinfoCust);
    txtOperator = (TextRoboto) app.findViewById(R.id.txtBillOpt);
    txtTagihan = (TextRoboto) app.findViewById(R.id.txtBilling);
    txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
    txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);
    btnWallet = (Switch) app.findViewById(R.id.btnwallet);

    custid = getIntent().getStringExtra("custid");
    trxid = getIntent().getStringExtra("trxid");
    price = getIntent().getStringExtra("price");
    emsg = getIntent().getStringExtra("emsg");
    // The intent must carry "emsg", since replaceAll is called on it directly; turning <br> into
    // newlines lets the text view show the server message on separate lines.
    emsg = emsg.replaceAll("<br>", "\n");
    title=getIntent().getStringExtra("title");
    phonestr=getIntent().getStringExtra("phone");
    operatorid=getIntent().getStringExtra("optid");
    operatorname=getIntent().getStringExtra("optname");
    amount = getIntent().getStringExtra("amount");
    price = getIntent().getStringExtra("price");
    clientkey=getIntent().getStringExtra("clientkey");
    action_index=getIntent().getStringExtra("action");

    txtTitle.setText(title);
    txtinfopelanggan.setText(emsg);
    txtOperator.setText(operatorname);
    txtTagihan.setText(ConvertToRupiah(price));

    // The switch is at least a third of the screen width, e.g. a SCREEN_WIDTH of 1080 gives a
    // minimum of 360.
    btnWallet.setSwitchMinWidth((IxviLinApp.SCREEN_WIDTH / 3 ));
    btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked puts the whole price on the wallet line and zero on the card line; unchecked
        // does the reverse, so the listener never splits the price between them.
        if(isChecked){
          txtWallet.setTextColor(Color.WHITE);
          txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
          txtCC.setText("Rp.0,-");
        }else{
          txtWallet.setTextColor(Color.GRAY);
          txtWallet.setText("Rp.0,-");
          txtCC.setText(ConvertToRupiah(String.valueOf(price)));
        }
      }
    });

    // Only an exact zero balance starts with the card; any other balance starts with the wallet,
    // even one below the price. setChecked fires the listener only on a real change, so the texts
    // are also set here for the case where the state stays the same.
    if(IxviLinApp.walletbalance ==0){
      btnWallet.setChecked(false);
      txtWallet.setTextColor(Color.GRAY);
      txtWallet.setText("Rp.0,-");
      txtCC.setText(ConvertToRupiah(String.valueOf(price)));
    }else{
      btnWallet.setChecked(true);
      txtWallet.setTextColor(Color.WHITE);
      txtWallet.setText(ConvertToRupiah(String.valueOf(price)));
      txtCC.setText("Rp.0,-");
    }

    TombolRoboto cancel = (TombolRoboto)findViewById(R.id.cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IxviLinApp.showhome=2;
        finish();
      }
    });

    TombolRoboto btnBuy = (TombolRoboto)findViewById(R.id.btnbuy);
    btnBuy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The switch state is read at the moment of the press.
        DoPayment(btnWallet.isChecked());
      }
    });
  }

  /**
   * Params are "pay", "", session, token_url_vt and token_url_tc, of which only indices 2 to 4 are
   * read; onPostExecute dispatches on the error code of the returned CheckRegistration.
   */
  class Payor extends AsyncTask<String, Integer, CheckRegistration> {
    @Override
    protected void onPostExecute(CheckRegistration payment) {
      // Closed first so the progress dialog goes away in every branch below.
      HideProgressDialog();

      // doInBackground turns a 0 from submit into 4 for paymentType 0 and 2, so completed payments
      // of those types reach the receipt branch below rather than this one.
      if ( payment.getErrorCode()==0)
      {

        // With no OTP URL, or with paymentType 2, this branch does nothing.
        if(payment.getOtpUrl()!= null)
        { if(IxviLinApp.paymentType==1)
        {
          try {
            // Receipt details come from the server JSON; if the text is not JSON or a key is
            // missing, the catch uses local values instead: the operator name as type, the
            // customer id as paid_to and a built share message.
            JSONObject root = new JSONObject(payment.TrxResult());
            IxviLinApp.lastTrx.setData("",
                    IxvilinAPI.getdetailDate(),
                    root.getString("trxid"),
                    root.getString("type"),
                    root.getString("paid_to"),
                    "", "", "1",
                    ConvertToRupiah(price),"",
                    "",
                    root.getString("share_msg"));
          } catch (JSONException e) {
            IxviLinApp.lastTrx.setData("",
                    IxvilinAPI.getdetailDate(),
                    "", operatorname, custid, "", "", "1",
                    ConvertToRupiah(price),"",
                    "", "Pembayaran "+operatorname+" via m-saku");
          }

          Intent k = new Intent(OtherPaymentGCM.this, WebBrowser.class);
          k.setData(Uri.parse(payment.getOtpUrl()));
          // Only the paymentType 1 browser launch passes the token along.
          k.putExtra("token",payment.getTokenId());
          k.putExtra("home", 1);
          startActivity(k);
        }else if(IxviLinApp.paymentType==0)
        {
          // With no stored card the user is sent to registration with request code 10, whose OK
          // result starts Payor again in onActivityResult.
          List<MSakudb.Card> cards =  MSakudb.instance().getAllCard();
          if(cards.size()>0){
            // Uses the first stored card, the same one doInBackground tokenised.
            IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[17],custid,"",operatorname, "", "",
                    "",
                    trxid, 1, cards.get(0).hash,payment.getTokenId(),String.valueOf(action_index),"",null);
            Intent k = new Intent(OtherPaymentGCM.this, WebBrowser.class);
            k.setData(Uri.parse(payment.getOtpUrl()));
            k.putExtra("home", 1);
            startActivity(k);
          }else{
            Intent mRegisci = new Intent(OtherPaymentGCM.this, RegistrationVisa.class);
            startActivityForResult(mRegisci, 10);
          }
        }
        }
      }else{
        // Both codes end at the receipt and differ only in the status string: str_success for 4,
        // str_free for ERROR_NO_PAYMENT.
        if (payment.getErrorCode()==4 || payment.getErrorCode()==IxvilinAPI.ERROR_NO_PAYMENT){
          int statusstr;
          if(payment.getErrorCode()==4)
            statusstr = R.string.str_success;
          else
            statusstr = R.string.str_free;
          try {
            JSONObject root = new JSONObject(payment.TrxResult());
            IxviLinApp.lastTrx.setData( getResources().getString(statusstr),
                    IxvilinAPI.getdetailDate(),
                    root.getString("trxid"),
                    root.getString("type"),
                    root.getString("paid_to"),
                    "", "", "1",
                    ConvertToRupiah(price),"",
                    "",
                    root.getString("share_msg"));
          } catch (JSONException e) {
            IxviLinApp.lastTrx.setData( getResources().getString(statusstr),
                    IxvilinAPI.getdetailDate(),
                    "", operatorname, custid, "", "", "1",
                    ConvertToRupiah(price),"",
                    "", "Pembayaran "+operatorname+" via m-saku");
          }
          Intent k = new Intent(OtherPaymentGCM.this, ReceiptPage.class);
          k.putExtra("home", 1);
          startActivity(k);
        }else if (payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION1 || payment.getErrorCode()==IxvilinAPI.ERROR_INVALID_SESSION2)
        {
          // OnLogined in this class starts a new Payor.
          ShowDialogLogin();
        }
        else
        {
          // A low balance gets the add-money dialog; all other errors show the server message with
          // its code.
          if(payment.getErrorCode()==IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE)
            ShowDialogAddmoney(payment.ErrorMessage(),payment.getErrorCode());
          else
            ShowDialogRespon(payment.ErrorMessage(),payment.getErrorCode());
        }
      }

    }
    @Override
    protected void onPreExecute() {
      ShowProgressDialog(getResources().getString(R.string.str_requesting));
    }
    @Override
    protected CheckRegistration doInBackground(String... params) {
      final CheckRegistration payment = new CheckRegistration(OtherPaymentGCM.this);
      // An empty string is passed through when no session is stored.
      String session = params[2];

      // Card payment tokenises the first card against token_url_vt and submits only when that
      // returns 4; a 0 from submit becomes 4 so onPostExecute shows the receipt.
      if(IxviLinApp.paymentType==0)
      {
        List<MSakudb.Card> cards =  MSakudb.instance().getAllCard();
        if(cards.size()>0){
          payment.getTokenv2(params[3],clientkey,cards.get(0).number,price);

          if(payment.getErrorCode()==4){
            payment.submit(session, "", MenuParser.TYPES[17],
                    custid,operatorname,
                    "", "", "", trxid, 1,
                    cards.get(0).hash, payment.getTokenId(),String.valueOf(action_index),"",null);
            if (payment.getErrorCode()==0)
              payment.setErrorcode(4);
          }
        }else{
          Intent mRegisci = new Intent(OtherPaymentGCM.this, RegistrationVisa.class);
          startActivityForResult(mRegisci, 10);
        }
      }
      else if(IxviLinApp.paymentType==1)
      {

        // Submits with action "2" first, then requests a token from token_url_tc using the token
        // data from that submit; the resulting code and OTP URL decide the browser branch.
        payment.submit(session, "", MenuParser.TYPES[17], custid,operatorname,
                "", "", "", trxid, 1, "", "","2","",null);

        if (payment.getErrorCode()==0){
          payment.getTokenv3(params[4],payment.getTokenData());
        }}
      else if(IxviLinApp.paymentType==2)
      {
        // Stores the price in lastTrx before submitting with action "3", and maps a 0 to 4 so
        // success goes straight to the receipt.
        IxviLinApp.lastTrx.totalprice = price;
        payment.submit(session, "", MenuParser.TYPES[17], custid,operatorname,	"", "",
                "", trxid, 1, "", "","3","",null);

        if (payment.getErrorCode()==0)
          payment.setErrorcode(4);
      }
      // Any other paymentType makes no call and returns the new object unchanged.
      return payment;
    }
  }
  @Override
  public void OnPaymentSelected()
  {  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OtherPaymentGCM.this);
    // Login comes first; for paymentType 0 without a registered card, registration runs instead of
    // Payor and its OK result starts Payor from onActivityResult.
    if (!IxviLinApp.isLogin(pref)) {
      ShowDialogLogin();
    } else {
      if ( IxviLinApp.paymentType==0 && !IxviLinApp.isVisaRegistered() ){
        Intent mRegisci = new Intent(OtherPaymentGCM.this, RegistrationVisa.class);
        startActivityForResult(mRegisci, 10);
      }
      else  {
        Payor bk = new Payor();
        bk.execute("pay","",
                pref.getString("session", ""),
                pref.getString("token_url_vt", ""),
                pref.getString("token_url_tc", ""));
      }

    }
    // Runs after every branch above.
    super.OnPaymentSelected();
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {


    // Only an OK result for the registration request retries the payment; every other result goes
    // to the superclass.
    if (requestCode == 10 && resultCode == RESULT_OK)
    {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OtherPaymentGCM.this);
      Payor bk = new Payor();
      bk.execute("pay","",
              pref.getString("session", ""),
              pref.getString("token_url_vt", ""),
              pref.getString("token_url_tc", ""));
    }else
      super.onActivityResult(requestCode, resultCode, data);


  }

  @Override
  public void OnLogined()
  {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OtherPaymentGCM.this);
    Payor bk = new Payor();
    // Reads the session from preferences again so that a session saved at login is used.
    bk.execute("pay","",
            pref.getString("session", ""),
            pref.getString("token_url_vt", ""),
            pref.getString("token_url_tc", ""));

    super.OnLogined();
  }
}
