/*
 * Edits the SMS text sent with SOS alerts. onCreate fixes the language, reads the account row,
 * builds the SmartTracker connection, then shows the default sentence as a hint and any stored
 * text in the edit box. Saving posts the text in a background task and, after the server agrees,
 * updates the local table, the cached User and the service, then leaves through finish_function.
 * Back, by button or key, does not close the screen itself but opens a confirmation popup.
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

import ehi.keepit_library.SmartTracker;

import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Editor for the SOS SMS text (USER_TABLE sms_message), sent to the tracker service as well.
 * Extras: "flag" (popup/activity, as in SOS_Friend_Registration) and "kind" ("registration" right
 * after a contact was added, "edit" from the list), which picks the cancel popup.
 */
public class SOS_Friend_sms extends AppCompatActivity {
    /**
     * Static reference to the latest created instance; it is not cleared on destroy.
     */
    static Context sos_friend_sms_context;
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";
    private DBHelper dbHelper;
    private ArrayList<User> user_array;
    /**
     * Set to activity and edit in onCreate when the extras are missing.
     */
    private String flag, kind;
    private EditText sms_edittext;
    private Button save_btn;
    /**
     * Null if there is no user row or construction throws; each use sits inside a try.
     */
    SmartTracker smartTracker;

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

        setContentView(R.layout.activity_sos_friend_sms);
        sos_friend_sms_context = SOS_Friend_sms.this;

        flag = getIntent().getStringExtra("flag");
        kind = getIntent().getStringExtra("kind");
        if (flag == null) flag = "activity";
        // A missing kind counts as edit, so back asks with the edit-cancel popup.
        if (kind == null) kind = "edit";

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();
        try {
            if (user_array.get(0).getSocial_login().equals("local")) smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
            else smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        } catch (Exception e) { }

        TextView title_text = (TextView) findViewById(R.id.sos_friend_sms_title);
        TextView sms_text = (TextView) findViewById(R.id.sos_friend_sms_text);
        sms_edittext = (EditText) findViewById(R.id.sos_friend_sms_edittext);
        save_btn = (Button) findViewById(R.id.sos_friend_sms_btn);
        title_text.setText(text(R.string.sos_friend_sms_title, R.string.sos_friend_sms_title_en, R.string.sos_friend_sms_title_ja));
        sms_text.setText(text(R.string.sos_friend_sms_text, R.string.sos_friend_sms_text_en, R.string.sos_friend_sms_text_ja));
        save_btn.setText(text(R.string.sos_friend_sms_save_btn, R.string.sos_friend_sms_save_btn_en, R.string.sos_friend_sms_save_btn_ja));
        try {
            Typeface typeFaceR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeFaceM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeFaceM);
            sms_text.setTypeface(typeFaceR);
            sms_edittext.setTypeface(typeFaceR);
            save_btn.setTypeface(typeFaceM);
        } catch (Exception e) { }

        // The hint is the text the service sends while no message is stored (library
        // SOS.getMessage): the real name, or else the name, inside the default sentence.
        try {
            String name = user_array.get(0).getReal_name();
            // A null or blank real name falls back to the account name; the hint then reads
            // default part one, the name, a space, then default part two.
            if (name == null || name.trim().equals("")) name = user_array.get(0).getName();
            sms_edittext.setHint(text(R.string.sos_message_defalut1, R.string.sos_message_defalut1_en, R.string.sos_message_defalut1_ja) + name + " "
                    + text(R.string.sos_message_defalut2, R.string.sos_message_defalut2_en, R.string.sos_message_defalut2_ja));
        } catch (Exception e) { }

        try {
            // Only a non-null stored text is filled in; null leaves the box empty so the hint
            // shows.
            if (user_array.get(0).getSms_message() != null) sms_edittext.setText(user_array.get(0).getSms_message());
        } catch (Exception e) { }

        findViewById(R.id.sos_friend_sms_back_btn).setOnClickListener(back_btn_click);
        save_btn.setOnClickListener(save_btn_click);
    }

    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener save_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sent as typed, including an empty string; there is no length or blank check here.
            String message = sms_edittext.getText().toString();
            new HttpTask_sms_content(message).execute();
        }
    };

    /**
     * Posts the SOS text as the account's sms_content (update_sms_content.php; unique_id is the
     * e-mail for local accounts, else the unique id, encrypted as SOS_Friend_Registration sends
     * it). Only on "success" is it stored on the phone and in the service; else internet_disable.
     */
    class HttpTask_sms_content extends AsyncTask<Void, Void, String> {
        String message;

        HttpTask_sms_content(String message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(Void... unused) {
            try {
                User user = user_array.get(0);
                List<BasicNameValuePair> field = new ArrayList<BasicNameValuePair>(3);
                field.add(new BasicNameValuePair("unique_id", AESCrypto.AES_Encode(user.getSocial_login().equals("local") ? user.getEmail() : user.getUnique_id())));
                field.add(new BasicNameValuePair("social_login", user.getSocial_login()));
                // The text itself is not passed through AESCrypto, unlike unique_id.
                field.add(new BasicNameValuePair("sms_content", message));
                return Email_change.post("https://api.example/update_sms_content.php", field);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (!result.equals("success")) {
                popup(PopupActivity_onebtn.class, "internet_disable");
                // Returns early so the screen stays open with the typed text for another try.
                return;
            }
            User user = user_array.get(0);
            // Rewrites the user row, keeping email, name, id and login as they are and replacing
            // only the message.
            dbHelper.user_update(user.getEmail(), user.getName(), message, user.getUnique_id(), user.getSocial_login());
            // Keeps the cached User in step with what was written to the table.
            user.setSms_message(message);
            try {
                // The service copy is updated last; if the tracker is null the exception is
                // swallowed and only the table and the server hold the new text.
                smartTracker.sos_message_setting(message);
            } catch (Exception e) { }
            finish_function();
        }
    }

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel_popup();
        }
    };

    /**
     * Leaving without saving asks first; the popup's OK calls finish_function.
     */
    private void cancel_popup() {
        // Only kind registration gets the registration-cancel wording; any other value gets the
        // edit-cancel one.
        if (kind.equals("registration")) popup(PopupActivity_twobtn.class, "sos_registration_sms_cancel");
        else popup(PopupActivity_twobtn.class, "sos_registration_sms_edit_cancel");
    }

    private void popup(Class<?> popup_class, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("Message", message);
        Intent intent = new Intent(getApplicationContext(), popup_class);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_ONE_SHOT for both popup kinds; a cancelled send is ignored.
        PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pending_intent.send();
        } catch (PendingIntent.CanceledException e) { }
    }

    /**
     * "popup" reopens SOS_Friend in popup mode before finishing, and "activity" just finishes,
     * like SOS_Friend_Registration.finish_function.
     */
    public void finish_function() {
        if (flag.equals("popup")) {
            Intent intent = new Intent(getApplicationContext(), SOS_Friend.class);
            intent.putExtra("flag", "popup");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the back button and asks before leaving.
        cancel_popup();
    }

    @Override
    protected void onDestroy() {
        // Releases the service binding; a null tracker throws into the empty catch.
        try { smartTracker.unbind(getApplicationContext()); } catch (Exception e) { }
        super.onDestroy();
    }
}
