/*
 * Shows the confirmation page for a concert ticket order and runs its payment. onCreate reads the
 * menu, class position, quantity, trxid and buyer details from the intent. It looks up the chosen
 * class in menu.classjson to derive the price and total, and shows the total on the wallet side or
 * the card side depending on the wallet switch. OnPaymentSelected and OnLogined, which override
 * base activity hooks, start the Payor background task when login and card registration allow.
 * Payor submits the order through CheckRegistration and, on the UI thread, routes the result to a
 * web page, the receipt page or a dialog.
 */
package com.ixvilin.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Concert3Activity extends LeftSideMenuActivity {
    
    private TextRoboto txtTitle;
    private TextRoboto txtName;
    private TextRoboto txtID;
    private TextRoboto txtEmail;
    private TextRoboto txtPhone;
    private TextRoboto txtConcertName;
    private TextRoboto txtClassTicket;
    private TextRoboto txtQuantity;
    private TextRoboto txtMerchantPrice;
    private TextRoboto txtTotal;
    private TextRoboto txtCC;
    private TextRoboto txtWallet;
    private Switch btnWallet;
    
    private MenuParser.Menu menu;
    private String classticket;
    /**
     * price, quantity and total are set once in onCreate; the switch listener and Payor read total
     * afterwards.
     */
    public int price;
    public int quantity;
    public int total;
    /**
     * amount is the class's "amount" string, passed as-is to submit; it is separate from the
     * computed total.
     */
    private String amount;
    private String trxid;
    private String namestr;
    private String idstr;
    private String mailstr;
    private String phonestr;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menu = (MenuParser.Menu) getIntent().getExtras().get("menu");

        showPageWithoutMenu(R.layout.ticket4);

        ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
        ImageView imgheader = (ImageView) tabBar.findViewById(R.id.imgheader);
        imgheader.setImageResource(R.drawable.head_confirm);
        TextRoboto txtHeader = (TextRoboto) tabBar.findViewById(R.id.titleheader);
        txtHeader.setText(R.string.str_confirm);

        txtTitle = (TextRoboto) app.findViewById(R.id.title);
        txtName = (TextRoboto) app.findViewById(R.id.txtName);
        txtID = (TextRoboto) app.findViewById(R.id.txtID);
        txtEmail = (TextRoboto) app.findViewById(R.id.txtEmail);
        txtPhone = (TextRoboto) app.findViewById(R.id.txtPhone);
        txtConcertName = (TextRoboto) app.findViewById(R.id.txtConcertName);
        txtClassTicket = (TextRoboto) app.findViewById(R.id.txtClassTicket);
        txtQuantity = (TextRoboto) app.findViewById(R.id.quantity);
        txtMerchantPrice = (TextRoboto) app.findViewById(R.id.merchantPrice);
        txtTotal = (TextRoboto) app.findViewById(R.id.txtTotal);
        txtCC = (TextRoboto) app.findViewById(R.id.txtCC);
        txtWallet = (TextRoboto) app.findViewById(R.id.txtwallet);
        btnWallet = (Switch) app.findViewById(R.id.btnwallet);
        
        int pos = getIntent().getIntExtra("pos", 0);
        quantity = getIntent().getIntExtra("qty", 1);
        trxid = getIntent().getStringExtra("trxid");
        namestr = getIntent().getStringExtra("name");
        idstr = getIntent().getStringExtra("id");
        mailstr = getIntent().getStringExtra("mail");
        phonestr = getIntent().getStringExtra("phone");
        
        // selected ticket class: price, amount and name
        try {
            // pos indexes the class array. A JSONException from bad JSON, a pos out of range or a
            // missing key falls into the catch, which resets price to 0 even if it had already
            // been parsed, so total becomes 0.
            JSONArray cls = new JSONArray(menu.classjson);
            JSONObject clsitem = cls.getJSONObject(pos);
            price = clsitem.getInt("price");
            amount = clsitem.getString("amount");
            classticket = clsitem.getString("name");
        } catch (JSONException e) {
            price = 0;
            amount = "";
            classticket = "-";
        }
        
        // For example, quantity 2 and price 150000 give total 300000, which ConvertToRupiah
        // formats for the price and total labels.
        total = quantity * price;
        
        txtTitle.setText(menu.name);
        txtName.setText(namestr);
        txtID.setText(idstr);
        txtEmail.setText(mailstr);
        txtPhone.setText(phonestr);
        txtConcertName.setText(menu.operator);
        txtClassTicket.setText(classticket);
        txtQuantity.setText(String.valueOf(quantity));
        txtMerchantPrice.setText(ConvertToRupiah(String.valueOf(price)));
        txtTotal.setText(ConvertToRupiah(String.valueOf(total)));
        
        btnWallet.setSwitchMinWidth(IxviLinApp.SCREEN_WIDTH / 3);
        btnWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The whole total goes to one side only: when checked, the wallet shows it and the
                // card shows zero; when unchecked, the reverse. No split between the two is
                // computed.
                if (isChecked) {
                    // active
                    txtWallet.setTextColor(0xFFFFFFFF);
                    txtWallet.setText(ConvertToRupiah(String.valueOf(total)));
                    txtCC.setText("Rp.0,-");
                }
                else {
                    // not active
                    txtWallet.setTextColor(0xFF888888);
                    txtWallet.setText("Rp.0,-");
                    txtCC.setText(ConvertToRupiah(String.valueOf(total)));
                }
            }
        });
        // The starting state depends on the wallet balance, and a zero balance starts unchecked.
        // The labels are also set directly here because setChecked does not fire the listener when
        // the switch is already in that state.
        if (IxviLinApp.walletbalance == 0) {
            btnWallet.setChecked(false);
            txtWallet.setTextColor(0xFF888888);
            txtWallet.setText("Rp.0,-");
            txtCC.setText(ConvertToRupiah(String.valueOf(total)));
        }
        else {
            btnWallet.setChecked(true);
            txtWallet.setTextColor(0xFFFFFFFF);
            txtWallet.setText(ConvertToRupiah(String.valueOf(total)));
            txtCC.setText("Rp.0,-");
        }

        TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxviLinApp.showhome = 2;
                finish();
            }
        });

        TombolRoboto btnBuy = (TombolRoboto) findViewById(R.id.btnbuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start purchase flow
                DoPayment(btnWallet.isChecked());
            }
        });
    }
    
    /**
     * A user who is not logged in gets the login dialog. With paymentType 0 and no registered
     * card, RegistrationVisa opens with request code 10. Otherwise Payor runs with params 0 "pay",
     * 1 "", 2 session, 3 token_url_vt, 4 token_url_tc, of which doInBackground reads only indexes
     * 2 to 4.
     */
    @Override
    public void OnPaymentSelected() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (!IxviLinApp.isLogin(settings)) {
            ShowDialogLogin();
        } else {
            if (IxviLinApp.paymentType == 0 && !IxviLinApp.isVisaRegistered()) {
                Intent intent = new Intent(this, RegistrationVisa.class);
                startActivityForResult(intent, 10);
            } else {
                Payor payment = new Payor();
                payment.execute("pay", "", settings.getString("session", ""),
                        settings.getString("token_url_vt", ""),
                        settings.getString("token_url_tc", ""));
            }
        }
        // lastTrx.menuid is set on every branch, whether or not payment started, before the base
        // hook runs.
        IxviLinApp.lastTrx.menuid = menu.mid;
        super.OnPaymentSelected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 returning RESULT_OK restarts the payment here; every other result
        // goes to the base class.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            Payor payment = new Payor();
            payment.execute("pay", "", settings.getString("session", ""),
                    settings.getString("token_url_vt", ""),
                    settings.getString("token_url_tc", ""));
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnLogined()
    {
        // After login, Payor starts without the card registration check done in OnPaymentSelected;
        // for paymentType 0, Payor itself then checks whether a stored card exists.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Payor payment = new Payor();
        payment.execute("pay", "", settings.getString("session", ""),
                settings.getString("token_url_vt", ""),
                settings.getString("token_url_tc", ""));
        super.OnLogined();
    }
    
    /**
     * A progress dialog is shown in onPreExecute and hidden at the start of onPostExecute, around
     * the network work in doInBackground.
     */
    class Payor extends AsyncTask<String, Integer, CheckRegistration> {
        @Override
        protected void onPreExecute() {
            ShowProgressDialog(getResources().getString(R.string.str_requesting));
        }

        @Override
        protected CheckRegistration doInBackground(String... params) {
            CheckRegistration payment = new CheckRegistration(Concert3Activity.this);
            String session = params[2];
            // There are three branches on paymentType; any other value returns the
            // CheckRegistration untouched to onPostExecute.
            if (IxviLinApp.paymentType == 0) {
                List<MSakudb.Card> card = MSakudb.instance().getAllCard();
                if (card.size() > 0) {
                    // Only the first stored card is used. The order is submitted only when the
                    // token step leaves error code 4. If it instead leaves 0, submit is skipped
                    // and onPostExecute takes the OTP URL branch, storing the submit data in
                    // lastTrx.
                    payment.getTokenv2(params[3], menu.clientkey, card.get(0).number, String.valueOf(total));
                    // submit transaction
                    if (payment.getErrorCode() == 4) {
                        JSONObject extra = null;
                        try {
                            extra = new JSONObject();
                            extra.put("name", namestr);
                            extra.put("idcard", idstr);
                            extra.put("email", mailstr);
                            extra.put("phone", phonestr);
                        } catch (JSONException e) {}
                        payment.submit(session, "",
                                MenuParser.TYPES[6],
                                IxviLinApp.getvalidmdn(phonestr),
                                menu.operator,
                                amount, "", "", trxid, quantity, card.get(0).hash, payment.getTokenId(), String.valueOf(menu.action_index), "", extra);
                        // Here a submit result of 0 is turned into 4, so onPostExecute shows the
                        // receipt instead of looking for an OTP URL.
                        if (payment.getErrorCode() == 0)
                            payment.setErrorcode(4);    // one success screen
                    }
                }
                else {
                    Intent intent = new Intent(Concert3Activity.this, RegistrationVisa.class);
                    startActivityForResult(intent, 10);
                }
            } else if (IxviLinApp.paymentType == 1) {
                // Payment via Web Page
                JSONObject extra = null;
                try {
                    extra = new JSONObject();
                    extra.put("name", namestr);
                    extra.put("idcard", idstr);
                    extra.put("email", mailstr);
                    extra.put("phone", phonestr);
                } catch (JSONException e) {}
                // For the web page payment, the order is submitted with action "2" and no card
                // hash or token. Only a 0 result then fetches a token through token_url_tc, using
                // the token data from submit. onPostExecute then opens the OTP URL.
                payment.submit(session, "",
                        MenuParser.TYPES[6],
                        IxviLinApp.getvalidmdn(phonestr),
                        menu.operator,
                        amount, "", "", trxid, quantity, "", "", "2", "", extra);
                // get token, then open url
                if (payment.getErrorCode() == 0)
                    payment.getTokenv3(params[4], payment.getTokenData());
            } else if (IxviLinApp.paymentType == 2) {
                // For paymentType 2, the total is recorded in lastTrx before the submit with
                // action "3". A 0 result is turned into 4, so it ends on the receipt page.
                IxviLinApp.lastTrx.totalprice = String.valueOf(total);
                JSONObject extra = null;
                try {
                    extra = new JSONObject();
                    extra.put("name", namestr);
                    extra.put("idcard", idstr);
                    extra.put("email", mailstr);
                    extra.put("phone", phonestr);
                } catch (JSONException e) {}
                payment.submit(session, "",
                        MenuParser.TYPES[6],
                        IxviLinApp.getvalidmdn(phonestr),
                        menu.operator,
                        amount, "", "", trxid, quantity, "", "", "3", "", extra);
                if (payment.getErrorCode() == 0)
                    payment.setErrorcode(4);    // one success screen
            }
            return payment;
        }

        @Override
        protected void onPostExecute(CheckRegistration payment) {
            HideProgressDialog();
            // Error code 0 acts only when an OTP URL exists; with a null URL, only the progress
            // dialog is dismissed.
            if (payment.getErrorCode() == 0) {
                if (payment.getOtpUrl() != null) {
                    if (IxviLinApp.paymentType == 1) {
                        // store last transaction before going to payment gateway
                        try {
                            // lastTrx is filled from the server's TrxResult JSON. If parsing fails
                            // or a key is missing, the catch fills it from the local menu name,
                            // phone and buyer name instead.
                            JSONObject order = new JSONObject(payment.TrxResult());
                            IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(),
                                    order.getString("trxid"),
                                    order.getString("type"),
                                    order.getString("paid_to"),
                                    namestr,
                                    "",
                                    String.valueOf(quantity),
                                    ConvertToRupiah(String.valueOf(total)),
                                    "",
                                    "",
                                    order.getString("share_msg"));
                        }
                        catch (JSONException e) {
                            IxviLinApp.lastTrx.setData("", IxvilinAPI.getdetailDate(),
                                    "",
                                    menu.name,
                                    phonestr,
                                    namestr,
                                    "",
                                    String.valueOf(quantity),
                                    ConvertToRupiah(String.valueOf(total)),
                                    "",
                                    "",
                                    "Pembelian " + menu.name + " via m-saku");
                        }
                        Intent i = new Intent(Concert3Activity.this, WebBrowser.class);
                        i.setData(Uri.parse(payment.getOtpUrl()));
                        // Only the web page payment passes the token to the browser; the card
                        // branch below passes just the URL and home flag.
                        i.putExtra("token", payment.getTokenId());
                        i.putExtra("home", 1);
                        startActivity(i);
                    }
                    else if (IxviLinApp.paymentType == 0) {
                        // store last transaction before going to payment gateway
                        List<MSakudb.Card> card = MSakudb.instance().getAllCard();
                        if (card.size() > 0) {
                            JSONObject extra = null;
                            try {
                                extra = new JSONObject();
                                extra.put("name", namestr);
                                extra.put("idcard", idstr);
                                extra.put("email", mailstr);
                                extra.put("phone", phonestr);
                            } catch (JSONException e) {}
                            // The card path records the full submit arguments in lastTrx instead
                            // of transaction data, since submit was not called before the OTP
                            // page.
                            IxviLinApp.lastTrx.setSubmit(MenuParser.TYPES[6],
                                    IxviLinApp.getvalidmdn(phonestr),
                                    namestr,
                                    menu.operator,
                                    amount, "", "", trxid,
                                    quantity, card.get(0).hash,
                                    payment.getTokenId(),
                                    String.valueOf(menu.action_index),
                                    "", extra);
                            Intent i = new Intent(Concert3Activity.this, WebBrowser.class);
                            i.setData(Uri.parse(payment.getOtpUrl()));
                            i.putExtra("home", 1);
                            startActivity(i);                            
                        }
                        else {
                            Intent intent = new Intent(Concert3Activity.this, RegistrationVisa.class);
                            startActivityForResult(intent, 10);
                        }
                    }
                }
            } else if ((payment.getErrorCode() == 4) || (payment.getErrorCode() == IxvilinAPI.ERROR_NO_PAYMENT)) {
                // Code 4 is labelled success and ERROR_NO_PAYMENT is labelled free; both record
                // lastTrx the same way and open ReceiptPage.
                int sukses = (payment.getErrorCode() == 4) ? R.string.str_success : R.string.str_free;
                try {
                    JSONObject order = new JSONObject(payment.TrxResult());
                    IxviLinApp.lastTrx.setData(getResources().getString(sukses),
                            IxvilinAPI.getdetailDate(),
                            order.getString("trxid"),
                            order.getString("type"),
                            order.getString("paid_to"),
                            namestr,
                            "",
                            String.valueOf(quantity),
                            ConvertToRupiah(String.valueOf(total)),
                            "",
                            "",
                            order.getString("share_msg"));
                } catch (JSONException e) {
                    IxviLinApp.lastTrx.setData(getResources().getString(sukses),
                            IxvilinAPI.getdetailDate(),
                            "",
                            menu.name,
                            phonestr,
                            namestr,
                            "",
                            String.valueOf(quantity),
                            ConvertToRupiah(String.valueOf(total)),
                            "",
                            "",
                            "Pembelian " + menu.name + " via m-saku");
                }

                Intent i = new Intent(Concert3Activity.this, ReceiptPage.class);
                i.putExtra("home", 1);
                startActivity(i);
            } else if ((payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1) || 
                       (payment.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2)) {
                // Either invalid session code shows the login dialog; OnLogined in this class
                // starts Payor again when it is called.
                ShowDialogLogin();
            }
            else if (payment.getErrorCode() == IxvilinAPI.ERROR_NOT_ENOUGH_BALANCE) { // money is not enough
                // A lack of balance gets the add-money dialog; every other code shows the server's
                // message and code in a generic response dialog.
                ShowDialogAddmoney(payment.ErrorMessage(), payment.getErrorCode());
            } else {
                ShowDialogRespon(payment.ErrorMessage(), payment.getErrorCode());
            }
        }
    }
}
