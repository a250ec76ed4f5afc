/*
 * Shows a popup with the wallet balance and a list of top-up amounts. onCreate shows the cached
 * IxviLinApp.walletbalance, reports any error passed in the "ec"/"emsg" extras, then calls
 * RefreshWallet. RefreshWallet runs WalletHistory, which fetches wallet info and rebuilds
 * walletjson and the amount lists. Add money shows the list. A pick comes back through OnOk, which
 * sets position and opens WalletTopup with the json and index, logging in first if needed.
 * OnLogined reads position to choose between refreshing and opening the top-up.
 */
package com.ixvilin.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.ixvilin.layout.TextRoboto;
import com.ixvilin.layout.TombolRoboto;
import com.ixvilin.thread.CheckRegistration;
import com.ixvilin.thread.IxvilinAPI;
import com.ixvilin.utils.LeftSideMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfo extends LeftSideMenuActivity {
    /**
     * -1 means no amount has been picked yet. Any other value is the index into walletjson's
     * "class" array.
     */
    private int position = -1;
    private JSONObject walletjson = null;
    /**
     * Parallel arrays, either ids "0", "1", ... paired with formatted amounts, or the single
     * placeholder "-1" paired with the no-list text.
     */
    private String[] nomid = null;
    private String[] nomstr = null;

    /**
     * When not logged in, nothing is fetched. OnLogined refreshes after login because position is
     * still -1 then.
     */
    private void RefreshWallet(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!IxviLinApp.isLogin(mPrefs)) {
            ShowDialogLogin();
        } else {
            WalletHistory whist = new WalletHistory();
            whist.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated with no parent into the inherited app field, so WalletHistory can find the
        // balance view through app.
        app = mInflater.inflate(R.layout.wallet, null);
        setContentView(app);
        // Any touch event that reaches the root view closes the popup.
        app.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

        TextRoboto balancetext = (TextRoboto) findViewById(R.id.balance);
        // Shows the cached balance until WalletHistory redraws it.
        balancetext.setText(GetRupiah(IxviLinApp.walletbalance));

        //Make action for Cancel Button
        TombolRoboto cancel = (TombolRoboto) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Make action for AddMoney Button
        TombolRoboto addmoney = (TombolRoboto) findViewById(R.id.addmoney);
        addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built here only if WalletHistory has not filled the lists yet. For example, a
                // two-entry "class" array gives nomid {"0","1"}. Missing or unreadable data gives
                // the "-1" placeholder, which OnOk ignores because its position is negative.
                if ((nomid == null) || (nomstr == null)) {
                    if (walletjson != null) {
                        JSONArray cls;
                        try {
                            cls = walletjson.getJSONArray("class");
                            nomid = new String[cls.length()];
                            nomstr = new String[cls.length()];
                            for (int c = 0; c < cls.length(); c++) {
                                JSONObject clsitem = cls.getJSONObject(c);

                                nomid[c] = String.valueOf(c);
                                nomstr[c] = ConvertToRupiah(clsitem.getString("amount"));
                            }
                        } catch (JSONException e) {
                            nomid = new String[1];
                            nomid[0] = "-1";
                            nomstr = new String[1];
                            nomstr[0] = getResources().getString(R.string.str_nolist);
                        }
                    } else {
                        nomid = new String[1];
                        nomid[0] = "-1";
                        nomstr = new String[1];
                        nomstr[0] = getResources().getString(R.string.str_nolist);
                    }
                }
                // Reset so a login prompted before a new pick refreshes the wallet instead of
                // opening a top-up.
                position = -1;
                IxviLinApp.imgid = R.drawable.head_edit;
                ShowNominalList(nomid, nomstr);
            }
        });

        // An "ec" of 0 or a missing "ec" means there is no error to show.
        int ec = getIntent().getIntExtra("ec", 0);
        if (ec != 0) {
            String emsg = getIntent().getStringExtra("emsg");
            ShowDialogRespon(emsg, ec);
        }

        RefreshWallet(this);
    }

    @Override
    public void OnLogined() {
        // A position of 0 or more can only come from lists built from a non-null walletjson, and
        // walletjson is never set back to null, so toString is reached only with data present.
        if (position == -1) {
            RefreshWallet(this);
        } else {
            Intent i = new Intent(this, WalletTopup.class);
            i.putExtra("json", walletjson.toString());
            i.putExtra("pos", position);
            startActivity(i);
        }
        super.OnLogined();
    }

    @Override
    public void OnOk(String type, String value, String key) {
        // value is one of the nomid strings. "-1" gives a negative position, so nothing is opened,
        // but position then stays -1 for OnLogined.
        if ((type != null) && (type.length() > 0) && (value != null) && (value.length() > 0)) {
            if (type.equalsIgnoreCase("N")) {
                position = Integer.valueOf(value);
                if (position >= 0) {
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    if (!IxviLinApp.isLogin(mPrefs)) {
                        ShowDialogLogin();
                    } else {
                        Intent i = new Intent(this, WalletTopup.class);
                        i.putExtra("json", walletjson.toString());
                        i.putExtra("pos", position);
                        startActivity(i);
                    }
                }
            }
        }
        // super runs for every type and value, including ignored ones.
        super.OnOk(type, value, key);
    }

    /**
     * Fetches wallet info. On 0 the balance text is redrawn from IxviLinApp.walletbalance, and on
     * 107 or 118 the user is asked to log in.
     */
    class WalletHistory extends AsyncTask<Void, Void, CheckRegistration> {

        @Override
        protected void onPreExecute() {
            ShowProgressDialog(getResources().getString(R.string.str_requesting));
        }

        @Override
        protected void onPostExecute(CheckRegistration result) {
            HideProgressDialog();
            if (result.getErrorCode() == 0) {
                TextRoboto balancetext = (TextRoboto) app.findViewById(R.id.balance);
                balancetext.setText(GetRupiah(IxviLinApp.walletbalance));
            } else if (result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION1 || result.getErrorCode() == IxvilinAPI.ERROR_INVALID_SESSION2) {
                ShowDialogLogin();
            } else if (result.getErrorCode() == IxvilinAPI.ERROR_DATA_NOT_FOUND1 || result.getErrorCode() == IxvilinAPI.ERROR_DATA_NOT_FOUND2) {
                // Data not found still redraws the balance before showing the server message.
                TextRoboto balancetext = (TextRoboto) app.findViewById(R.id.balance);
                balancetext.setText(GetRupiah(IxviLinApp.walletbalance));
                ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
            } else {
                ShowDialogRespon(result.ErrorMessage(), result.getErrorCode());
            }
        }

        @Override
        protected CheckRegistration doInBackground(Void... params) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(WalletInfo.this);
            // An empty session is sent when none is stored.
            String session = mPrefs.getString("session", "");

            CheckRegistration result = new CheckRegistration(WalletInfo.this);
            // Runs on the worker thread and replaces walletjson, nomid and nomstr, even if the
            // click handler built them already. A null result leaves the old json and lists in place.
            JSONObject json = result.getwalletinfo(session, "WALLET", 0);

            if (json != null) {
                walletjson = json;
                JSONArray cls;
                try {
                    // Same parsing as the add-money handler. A missing or unreadable "class" array
                    // replaces the lists with the "-1" placeholder.
                    cls = walletjson.getJSONArray("class");
                    nomid = new String[cls.length()];
                    nomstr = new String[cls.length()];
                    for (int c = 0; c < cls.length(); c++) {
                        JSONObject clsitem = cls.getJSONObject(c);

                        nomid[c] = String.valueOf(c);
                        nomstr[c] = ConvertToRupiah(clsitem.getString("amount"));
                    }
                } catch (JSONException e) {
                    nomid = new String[1];
                    nomid[0] = "-1";
                    nomstr = new String[1];
                    nomstr[0] = getResources().getString(R.string.str_nolist);
                }
            }
            // Returned whether or not json was null, so onPostExecute always gets the error code.
            return result;
        }
    }
}
