/*
 * Replaces the stored e-mail address in two server round trips that share new_email and user_array
 * with the UI thread. confirm_click checks the trimmed input locally, then HttpTask_email_certify
 * asks whether the address is taken; the confirmation popup reached after a "nonexistent email"
 * reply leads to email_change_success and HttpTask_email_change. Both tasks encrypt with
 * AESCrypto.AES_Encode, send through post, and turn any exception or non-200 reply into "", which
 * shows the internet_disable popup.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.message.BasicNameValuePair;

/**
 * E-mail change for local accounts, opened from User_Info. A new address in the right format is
 * checked with member_certify.php, as MemberJoin does: one already used raises "email_exist",
 * a free one the two-button popup "memberjoin_change_success", whose OK calls
 * email_change_success, which changes the address on the server and then in the local store,
 * and whose "re-enter" calls rewrite(3).
 */
public class Email_change extends AppCompatActivity {
    /**
     * Points at this activity once the layout is set; being static, it can be reached from other
     * classes without an instance.
     */
    static Context email_change_context;
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";
    /** The format MemberJoin accepts. */
    String mail_format = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
    private DBHelper dbHelper;
    /**
     * Loaded once in onCreate; index 0 is taken as the signed-in user, and its e-mail identifies
     * the account in the change request.
     */
    private ArrayList<User> user_array;
    private EditText email_edittext;
    /**
     * Set by confirm_click on the UI thread and read later by both background tasks, so it holds
     * the last address submitted.
     */
    private String new_email = "";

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
        // Any other code, e.g. "de", falls back to English, since strings exist only for ko, en
        // and ja.
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) languageToLoad = "en";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_email_change);
        email_change_context = Email_change.this;

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        // Read once; the change task uses this snapshot, not a fresh read.
        user_array = dbHelper.getAllUserData();

        TextView title_text = (TextView) findViewById(R.id.email_change_title);
        TextView current_label = (TextView) findViewById(R.id.email_change_current_label);
        TextView current_text = (TextView) findViewById(R.id.email_change_current_text);
        email_edittext = (EditText) findViewById(R.id.email_change_edittext);
        Button confirm_btn = (Button) findViewById(R.id.email_change_btn);
        title_text.setText(text(R.string.email_change_title, R.string.email_change_title_en, R.string.email_change_title_ja));
        current_label.setText(text(R.string.email_change_current, R.string.email_change_current_en, R.string.email_change_current_ja));
        email_edittext.setHint(text(R.string.email_change_hint, R.string.email_change_hint_en, R.string.email_change_hint_ja));
        confirm_btn.setText(text(R.string.email_change_btn, R.string.email_change_btn_en, R.string.email_change_btn_ja));
        // An empty user list makes get(0) throw; the catch leaves the current-address field as the
        // layout had it.
        try {
            current_text.setText(user_array.get(0).getEmail());
        } catch (Exception e) { }
        try {
            Typeface typeFaceR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeFaceM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeFaceM);
            current_label.setTypeface(typeFaceR);
            current_text.setTypeface(typeFaceM);
            email_edittext.setTypeface(typeFaceR);
            confirm_btn.setTypeface(typeFaceM);
        } catch (Exception e) { }

        findViewById(R.id.email_change_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm_btn.setOnClickListener(confirm_click);
    }

    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener confirm_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // trim() strips edge spaces before both the empty check and the format check.
            new_email = email_edittext.getText().toString().trim();
            // An empty entry is ignored without a popup or a request.
            if (new_email.length() == 0) return;
            if (!Pattern.compile(mail_format).matcher(new_email).matches()) {
                // The field is cleared before the popup so the user retypes from scratch.
                rewrite(1);
                popup(PopupActivity_onebtn.class, "email_format_fail");
            } else {
                // Only a well-formed address reaches the server, in a background task so the UI
                // thread doesn't block on the network.
                new HttpTask_email_certify().execute();
            }
        }
    };

    class HttpTask_email_certify extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unused) {
            try {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                // The server gets the address only in its AES-encrypted Base64 form.
                params.add(new BasicNameValuePair("email", AESCrypto.AES_Encode(new_email)));
                return post("https://service.example/member_certify.php", params);
            } catch (Exception e) {
                // Any failure, network or encryption, becomes "", which onPostExecute treats like
                // no connection.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Replies are compared exactly; post trims them, so a trailing newline from the server
            // still matches.
            if (result.equals("existent email")) {
                rewrite(2);
                popup(PopupActivity_onebtn.class, "email_exist");
            } else if (result.equals("nonexistent email")) {
                // No change is made yet; the typed address stays in new_email for the second
                // request.
                popup(PopupActivity_twobtn.class, "memberjoin_change_success");
            } else {
                // Anything else, including "" from a failure or a non-200 reply, is reported as no
                // connection.
                popup(PopupActivity_onebtn.class, "internet_disable");
            }
        }
    }

    /**
     * POSTs the form (User_Info.getURLQuery) through a BufferedWriter on the connection, as the
     * first commit's tasks do; the trimmed reply, "" unless the server answers 200.
     */
    public static String post(String url, List<BasicNameValuePair> params) throws IOException {
        // openConnection is cast to HttpsURLConnection, so the URL must be https; a plain http URL
        // would throw ClassCastException.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(User_Info.getURLQuery(params));
            // Closing the writer flushes the whole body before getResponseCode sends the request
            // and waits for the reply.
            writer.close();
            StringBuilder builder = new StringBuilder();
            // Only a 200 reply is read; for any other status the builder stays empty and the
            // method returns "".
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) builder.append(line).append("\n");
                reader.close();
            }
            // Lines are joined with "\n" and the result trimmed, so "success\n" comes back as
            // "success".
            return builder.toString().trim();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Starts the popup activity with the message key under "Message"; popup_class picks the one-
     * or two-button layout.
     */
    private void popup(Class<?> popup_class, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("Message", message);
        Intent intent = new Intent(getApplicationContext(), popup_class);
        intent.putExtras(bundle);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; request code 0 is reused for
        // every popup.
        PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            // A cancelled PendingIntent means no popup; the exception is dropped and the screen
            // stays as it is.
            pending_intent.send();
        } catch (PendingIntent.CanceledException e) { }
    }

    /**
     * Clears the new address and puts the cursor back in it: 1 after a format error, 2 when the
     * address is already used, 3 when the confirmation popup is answered with "re-enter".
     */
    public void rewrite(int i) {
        // Clearing happens before the popup opens, so the field is empty when the user returns to
        // it.
        email_edittext.setText("");
        email_edittext.requestFocus();
    }

    /**
     * OK of "memberjoin_change_success": the address is changed on the server (email_change.php),
     * then in the local store, and the side menu of the main screen re-reads it.
     */
    public void email_change_success() {
        new HttpTask_email_change().execute();
    }

    class HttpTask_email_change extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unused) {
            try {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                // The current address from user_array identifies the account; an empty list throws
                // here and ends as the internet_disable popup.
                params.add(new BasicNameValuePair("email", AESCrypto.AES_Encode(user_array.get(0).getEmail())));
                params.add(new BasicNameValuePair("new_email", AESCrypto.AES_Encode(new_email)));
                return post("https://service.example/email_change.php", params);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On "success" the local store follows the server, then the main screen's side menu,
            // then this screen closes.
            if (result.equals("success")) {
                try {
                    // A failure of the local update is ignored; user_array keeps the old address,
                    // but the screen finishes right after.
                    dbHelper.user_email_change(user_array.get(0).getEmail(), new_email);
                } catch (Exception e) { }
                try {
                    ((MainActivity) MainActivity.mainContext).sidemenu_email_change();
                } catch (Exception e) { }
                // Finishing also runs when the side-menu refresh threw, e.g. when the main screen
                // is gone.
                finish();
            } else if (result.equals("existent email")) {
                rewrite(2);
                popup(PopupActivity_onebtn.class, "email_exist");
            } else {
                popup(PopupActivity_onebtn.class, "internet_disable");
            }
        }
    }
}
