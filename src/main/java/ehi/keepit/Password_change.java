/*
 * Reads the saved UI language, builds the form with texts in that language, and checks the input
 * locally before any network call. onCreate reads the user rows once into user_array, and both the
 * confirm listener and the background task use the first row. The listener stores the typed new
 * password in new_password, so the value posted and the value later saved locally are the same.
 * Every error ends in popup(), which opens PopupActivity_onebtn with a message key. A wrong
 * password reported by the server is handled like the local mismatch.
 */
package ehi.keepit;

import android.app.PendingIntent;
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
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Password change for local accounts, opened from User_Info. The current password must match the
 * stored one, and the new one must have 8 or more characters and be typed twice alike (the
 * MemberJoin rules). The change is then made on the server (password_change.php) and, once it
 * answers "success", in the local store.
 */
public class Password_change extends AppCompatActivity {
    /**
     * Private file read in onCreate; only its first line is used, as a language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * After onCreate this is "en", "ko" or "ja", and text() chooses strings by it.
     */
    String languageToLoad = "";
    private DBHelper dbHelper;
    private ArrayList<User> user_array;
    private EditText current_edittext, new_edittext, re_edittext;
    /**
     * Set by confirm_click before the task starts and read again in onPostExecute, so the password
     * stored locally is the one that was sent.
     */
    private String new_password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing file or read error leaves languageToLoad empty, so the device language is used
        // next.
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String strLine = reader.readLine();
            if (strLine != null) languageToLoad = strLine;
            fis.close();
        } catch (Exception e) { }
        if (languageToLoad.equals("")) languageToLoad = getResources().getConfiguration().locale.getLanguage();
        // Any other code becomes English; for example a device set to "fr" ends as "en".
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) languageToLoad = "en";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applied before setContentView so the layout and getString resolve under the chosen
        // locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_password_change);

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        // Loaded once here; a change to the stored user made elsewhere is not seen until this
        // screen is created again.
        user_array = dbHelper.getAllUserData();

        TextView title_text = (TextView) findViewById(R.id.password_change_title);
        current_edittext = (EditText) findViewById(R.id.password_change_current_edittext);
        new_edittext = (EditText) findViewById(R.id.password_change_new_edittext);
        re_edittext = (EditText) findViewById(R.id.password_change_re_edittext);
        Button confirm_btn = (Button) findViewById(R.id.password_change_btn);
        // Each text() call takes the Korean, English and Japanese resource ids in that order.
        title_text.setText(text(R.string.password_change_title, R.string.password_change_title_en, R.string.password_change_title_ja));
        current_edittext.setHint(text(R.string.password_change_current_hint, R.string.password_change_current_hint_en, R.string.password_change_current_hint_ja));
        new_edittext.setHint(text(R.string.password_change_new_hint, R.string.password_change_new_hint_en, R.string.password_change_new_hint_ja));
        re_edittext.setHint(text(R.string.password_change_re_hint, R.string.password_change_re_hint_en, R.string.password_change_re_hint_ja));
        confirm_btn.setText(text(R.string.password_change_btn, R.string.password_change_btn_en, R.string.password_change_btn_ja));
        // If a font cannot be loaded, the views keep their default typeface and setup goes on.
        try {
            Typeface typeFaceR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeFaceM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeFaceM);
            current_edittext.setTypeface(typeFaceR);
            new_edittext.setTypeface(typeFaceR);
            re_edittext.setTypeface(typeFaceR);
            confirm_btn.setTypeface(typeFaceM);
        } catch (Exception e) { }

        findViewById(R.id.password_change_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm_btn.setOnClickListener(confirm_click);
    }

    /**
     * "ko" picks the first id and "ja" the third; any other value falls to the second, so "en"
     * gives getString(en).
     */
    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener confirm_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String current_password = current_edittext.getText().toString();
            new_password = new_edittext.getText().toString();
            // The checks run in order, so only the first rule that fails is reported, e.g. a wrong
            // current password hides a too-short new one.
            User user = user_array.get(0);
            // Each failure clears the field at fault and shows the matching existing message.
            if (!current_password.equals(user.getPassword())) {
                current_edittext.setText("");
                current_edittext.requestFocus();
                popup("login_password_wrong");
            } else if (new_password.length() < 8) {
                new_edittext.setText("");
                re_edittext.setText("");
                new_edittext.requestFocus();
                popup("email_password_length");
            } else if (!new_password.equals(re_edittext.getText().toString())) {
                re_edittext.setText("");
                re_edittext.requestFocus();
                popup("email_equal_fail");
            } else {
                // The current password goes in as the task parameter, while the new one is read
                // from the field set just above.
                new HttpTask_password_change().execute(current_password);
            }
        }
    };

    class HttpTask_password_change extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... current_password) {
            try {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                // The email and both passwords are each encoded with AESCrypto before being
                // posted.
                params.add(new BasicNameValuePair("email", AESCrypto.AES_Encode(user_array.get(0).getEmail())));
                params.add(new BasicNameValuePair("password", AESCrypto.AES_Encode(current_password[0])));
                params.add(new BasicNameValuePair("new_password", AESCrypto.AES_Encode(new_password)));
                return Email_change.post("https://service.example/password_change.php", params);
            } catch (Exception e) {
                // Any failure, including a network error, returns "", which onPostExecute reports
                // as internet_disable.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The local store is changed only after the server answers exactly "success", and the
            // screen then closes.
            if (result.equals("success")) {
                dbHelper.user_password_change(user_array.get(0).getEmail(), new_password);
                finish();
            } else if (result.equals("password incorrect")) {
                current_edittext.setText("");
                current_edittext.requestFocus();
                popup("login_password_wrong");
            } else {
                // Any other reply, including the "" from a failed request, shows the no-connection
                // message.
                popup("internet_disable");
            }
        }
    }

    /**
     * Starts PopupActivity_onebtn through a one-shot PendingIntent with request code 0; if the
     * send is cancelled, the exception is swallowed and no popup appears.
     */
    private void popup(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("Message", message);
        Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
        intent.putExtras(bundle);
        PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pending_intent.send();
        } catch (PendingIntent.CanceledException e) { }
    }
}
