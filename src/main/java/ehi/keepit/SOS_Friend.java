/*
 * Lists up to three SOS contacts and manages them. onCreate fixes the language, reads the account
 * row to build the SmartTracker connection, labels the views and wires each row's edit and delete
 * buttons plus add, SMS and back. onResume reloads sos_array from the database through
 * list_refresh, so the rows reflect changes made by SOS_Friend_Registration or by a delete.
 * Deleting goes through a popup, then delete(n), then a background server call whose success
 * removes the contact from the table and the service before the list is redrawn. The flag field
 * decides whether leaving passes through MainActivity.
 */
package ehi.keepit;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * The SOS contact list, at most three rows. The "flag" extra is "activity" when opened from the SOS
 * or wallet settings and "popup" after a device registration; in popup mode this screen finishes
 * itself whenever it opens another one (that screen reopens it), and leaving goes to MainActivity.
 */
public class SOS_Friend extends AppCompatActivity {
    /**
     * Static reference to the latest created instance; it is not cleared on destroy.
     */
    static Context sos_friend_context;
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";
    private DBHelper dbHelper;
    private ArrayList<User> user_array;
    /**
     * Starts empty and is filled only by list_refresh, so add_btn_click and delete see zero
     * contacts until onResume has run.
     */
    private ArrayList<SOS> sos_array = new ArrayList<SOS>();
    /**
     * Either the caller's flag extra or activity when none was given; it is passed on to every
     * screen this one opens.
     */
    private String flag;
    /**
     * Stays null when there is no user row or building it throws; every later use is wrapped in a
     * try that swallows the resulting exception.
     */
    SmartTracker smartTracker;
    /**
     * Parallel tables: index i of each array is the view for row i+1, matched to sos_array.get(i).
     */
    private final int[] row_ids = {R.id.sos_friend_row1, R.id.sos_friend_row2, R.id.sos_friend_row3};
    private final int[] name_ids = {R.id.sos_friend_name1, R.id.sos_friend_name2, R.id.sos_friend_name3};
    private final int[] phone_ids = {R.id.sos_friend_phone1, R.id.sos_friend_phone2, R.id.sos_friend_phone3};
    private final int[] edit_ids = {R.id.sos_friend_edit1, R.id.sos_friend_edit2, R.id.sos_friend_edit3};
    private final int[] delete_ids = {R.id.sos_friend_delete1, R.id.sos_friend_delete2, R.id.sos_friend_delete3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String strLine = reader.readLine();
            if (strLine != null) languageToLoad = strLine;
            fis.close();
        } catch (Exception e) { }
        if (languageToLoad.equals("")) languageToLoad = getResources().getConfiguration().locale.getLanguage();
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) languageToLoad = "en";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_sos_friend);
        sos_friend_context = SOS_Friend.this;

        flag = getIntent().getStringExtra("flag");
        if (flag == null) flag = "activity";

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();
        // Same tracker identity rule as SOS_Friend_Registration: the email for local logins,
        // the unique id otherwise.
        try {
            if (user_array.get(0).getSocial_login().equals("local")) smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
            else smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        } catch (Exception e) { }

        TextView title_text = (TextView) findViewById(R.id.sos_friend_title);
        TextView notice_text = (TextView) findViewById(R.id.sos_friend_notice);
        TextView empty_text = (TextView) findViewById(R.id.sos_friend_empty);
        Button add_btn = (Button) findViewById(R.id.sos_friend_add_btn);
        Button sms_btn = (Button) findViewById(R.id.sos_friend_sms_btn);
        title_text.setText(text(R.string.sos_friend_title, R.string.sos_friend_title_en, R.string.sos_friend_title_ja));
        notice_text.setText(text(R.string.sos_friend_notice, R.string.sos_friend_notice_en, R.string.sos_friend_notice_ja));
        empty_text.setText(text(R.string.sos_friend_empty, R.string.sos_friend_empty_en, R.string.sos_friend_empty_ja));
        add_btn.setText(text(R.string.sos_friend_add_btn, R.string.sos_friend_add_btn_en, R.string.sos_friend_add_btn_ja));
        sms_btn.setText(text(R.string.sos_friend_sms_btn, R.string.sos_friend_sms_btn_en, R.string.sos_friend_sms_btn_ja));

        // Declared outside the try so the row loop below can reuse them; if asset loading fails
        // they keep whatever was assigned before the failure.
        Typeface typeFaceR = null, typeFaceM = null;
        try {
            typeFaceR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            typeFaceM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeFaceM);
            notice_text.setTypeface(typeFaceR);
            empty_text.setTypeface(typeFaceR);
            add_btn.setTypeface(typeFaceM);
            sms_btn.setTypeface(typeFaceM);
        } catch (Exception e) { }

        for (int i = 0; i < 3; i++) {
            // Final copy of i captured by both listeners, so each button keeps its own 0-based row
            // index.
            final int position = i;
            Button edit_btn = (Button) findViewById(edit_ids[i]);
            Button delete_btn = (Button) findViewById(delete_ids[i]);
            edit_btn.setText(text(R.string.sos_friend_edit_btn, R.string.sos_friend_edit_btn_en, R.string.sos_friend_edit_btn_ja));
            delete_btn.setText(text(R.string.sos_friend_delete_btn, R.string.sos_friend_delete_btn_en, R.string.sos_friend_delete_btn_ja));
            try {
                ((TextView) findViewById(name_ids[i])).setTypeface(typeFaceM);
                ((TextView) findViewById(phone_ids[i])).setTypeface(typeFaceR);
            } catch (Exception e) { }
            edit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the 0-based row; add passes -1 for a new entry.
                    open_registration(position, "edit");
                }
            });
            // Row n (1..3) asks through "sos_friend_deleteN"; the popup's OK calls delete(n).
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "sos_friend_delete" + (position + 1));
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    // Request code 0 with FLAG_ONE_SHOT; a cancelled send is ignored and no delete
                    // is asked.
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) { }
                }
            });
        }

        findViewById(R.id.sos_friend_back_btn).setOnClickListener(back_btn_click);
        add_btn.setOnClickListener(add_btn_click);
        sms_btn.setOnClickListener(sms_btn_click);
    }

    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish_function();
        }
    };

    View.OnClickListener add_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second guard besides the button that list_refresh disables; with three contacts
            // the tap does nothing.
            if (sos_array.size() < 3) open_registration(-1, "registration");
        }
    };

    View.OnClickListener sms_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), SOS_Friend_sms.class);
            intent.putExtra("flag", flag);
            intent.putExtra("kind", "edit");
            startActivity(intent);
            // In popup mode this screen closes, and SOS_Friend_sms.finish_function reopens the
            // list in popup mode.
            if (flag.equals("popup")) finish();
        }
    };

    /**
     * Opens the registration screen with the row, the action kind and the current flag.
     */
    private void open_registration(int position, String kind) {
        Intent intent = new Intent(getApplicationContext(), SOS_Friend_Registration.class);
        intent.putExtra("position", position);
        intent.putExtra("kind", kind);
        intent.putExtra("flag", flag);
        startActivity(intent);
        // In popup mode SOS_Friend_Registration.finish_function starts a new list screen.
        if (flag.equals("popup")) finish();
    }

    /**
     * OK of "sos_friend_deleteN": n is the 1-based row. The contact leaves the server, then the
     * local table and the tracker service.
     */
    public void delete(int n) {
        // Bounds check on the 1-based index: with two contacts, delete(3) or delete(0) returns
        // without a request.
        if (n < 1 || n > sos_array.size()) return;
        // The SOS object is taken now, so the task deletes that contact even if the list is
        // redrawn while the request runs.
        new HttpTask_delete_sms_address(sos_array.get(n - 1)).execute();
    }

    /** Removes the contact on the server (as insert/update_sms_address add and change it), then here. */
    class HttpTask_delete_sms_address extends AsyncTask<Void, Void, String> {
        private final SOS sos;

        HttpTask_delete_sms_address(SOS sos) { this.sos = sos; }

        @Override
        protected String doInBackground(Void... unused) {
            try {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                // The owner id and phone number are sent encrypted with AESCrypto, and
                // social_login is sent as is.
                params.add(new BasicNameValuePair("unique_id", AESCrypto.AES_Encode(sos.getUnique_id())));
                params.add(new BasicNameValuePair("social_login", sos.getSocial_login()));
                params.add(new BasicNameValuePair("phone_number", AESCrypto.AES_Encode(sos.getPhone_number())));
                return Email_change.post("https://api.example/delete_sms_address.php", params);
            } catch (Exception e) {
                // Any failure becomes an empty string, which onPostExecute treats like any other
                // non-success answer.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact answer success removes anything locally; otherwise the table and the
            // service keep the contact.
            if (result.equals("success")) {
                // Rows are matched on owner id, login type and phone number together.
                dbHelper.sos_delete(sos.getUnique_id(), sos.getSocial_login(), sos.getPhone_number());
                try {
                    smartTracker.sos_array_delete(sos.getUnique_id(), sos.getSocial_login(), sos.getPhone_number());
                } catch (Exception e) { }
                // Redraws from the database, so rows shift up: deleting row 1 of 3 moves the old
                // rows 2 and 3 into places 1 and 2.
                list_refresh();
            } else {
                Bundle bundle = new Bundle();
                // On failure the one-button internet_disable popup is shown and the list stays
                // unchanged.
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                try {
                    PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT).send();
                } catch (PendingIntent.CanceledException e) { }
            }
        }
    }

    private void list_refresh() {
        // The table is the source of truth; only its first three entries are shown even if it held
        // more.
        sos_array = dbHelper.getAllSOS();
        for (int i = 0; i < 3; i++) {
            if (i < sos_array.size()) {
                findViewById(row_ids[i]).setVisibility(View.VISIBLE);
                ((TextView) findViewById(name_ids[i])).setText(sos_array.get(i).getName());
                ((TextView) findViewById(phone_ids[i])).setText(sos_array.get(i).getPhone_number());
            } else {
                findViewById(row_ids[i]).setVisibility(View.GONE);
            }
        }
        // With two contacts rows 1 and 2 show, row 3 is gone, the empty notice hides and add stays
        // enabled; with three, add is disabled; with none, only the notice shows.
        findViewById(R.id.sos_friend_empty).setVisibility(sos_array.size() == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.sos_friend_add_btn).setEnabled(sos_array.size() < 3);
    }

    private void finish_function() {
        // The "sos_registration" extra makes MainActivity show its keep-the-app notice, as
        // Registration_success does when the SOS popup is declined.
        if (flag.equals("popup")) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("sos_registration", true);
            startActivity(intent);
        }
        // Activity mode simply finishes, returning to whatever screen lies beneath.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish_function();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, so changes made in other screens appear here.
        list_refresh();
    }

    @Override
    protected void onDestroy() {
        // Releases the tracker binding; a null tracker throws into the empty catch.
        try { smartTracker.unbind(getApplicationContext()); } catch (Exception e) { }
        super.onDestroy();
    }
}
