/*
 * Asks for the user's real name and writes it to the local user store before returning to the
 * screen underneath. onCreate first fixes the interface language from the saved choice or the
 * device, then inflates the layout, fills every label through text() and attaches confirm_click.
 * The click handler trims the input and shows the error line for an empty name; otherwise it calls
 * user_realname_update and finishes.
 */
package ehi.keepit;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Opened over the main screen at app start while the user has no real name yet. The name is
 * stored in USER_TABLE; the SOS messages sign with it. Finishing returns to the main screen.
 */
public class AccountName extends AppCompatActivity {

    /**
     * Opened in onCreate with database name "db" and version 5; confirm_click writes the name
     * through it.
     */
    private DBHelper dbHelper;
    private EditText name_edit;
    private TextView error_text;

    /**
     * Private app file whose first line, when present, is taken as the language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //언어부터 설정해
        try {
            // openFileInput throws when the file doesn't exist yet; the empty catch below then
            // leaves languageToLoad as "", so the device locale decides.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String strline = br.readLine();
            if (strline != null) {
                languageToLoad = strline;
            }
            fis.close();
        } catch (Exception e) {
        }

        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        // Only Korean, English and Japanese have strings, so any other code, e.g. "fr" from the
        // device, becomes "en".
        if (!languageToLoad.equals("ko") && !languageToLoad.equals("en") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        Locale myLocale = new Locale(languageToLoad);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // The locale is applied before setContentView so the layout inflates with the chosen
        // language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_account_name);

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();

        TextView title_text = (TextView) findViewById(R.id.account_name_title_text);
        TextView text = (TextView) findViewById(R.id.account_name_text);
        name_edit = (EditText) findViewById(R.id.account_name_edittext);
        error_text = (TextView) findViewById(R.id.account_name_error_text);
        Button confirm_btn = (Button) findViewById(R.id.account_name_btn);
        // Each label picks its ko, en or ja resource through text(), not through resource
        // qualifiers.
        title_text.setText(text(R.string.accountname_title, R.string.accountname_title_en, R.string.accountname_title_ja));
        text.setText(text(R.string.accountname_text, R.string.accountname_text_en, R.string.accountname_text_ja));
        name_edit.setHint(text(R.string.accountname_hint, R.string.accountname_hint_en, R.string.accountname_hint_ja));
        error_text.setText(text(R.string.accountname_empty, R.string.accountname_empty_en, R.string.accountname_empty_ja));
        confirm_btn.setText(text(R.string.accountname_btn, R.string.accountname_btn_en, R.string.accountname_btn_ja));

        // createFromAsset throws when a font asset is missing; the catch then leaves the layout's
        // default fonts in place.
        try {
            Typeface typeface_0 = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeface_1 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeface_1);
            text.setTypeface(typeface_0);
            name_edit.setTypeface(typeface_0);
            error_text.setTypeface(typeface_0);
            confirm_btn.setTypeface(typeface_1);
        } catch (Exception e) {
        }

        confirm_btn.setOnClickListener(confirm_click);
    }

    /**
     * Called only after onCreate has reduced languageToLoad to ko, en or ja, so the last line
     * serves "en" alone.
     */
    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener confirm_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // trim() makes a name of only spaces count as empty and strips edge spaces before
            // storing, e.g. "  A B " is stored as "A B".
            String name = name_edit.getText().toString().trim();
            // An empty name is not stored; the screen stays open with a hint.
            if (name.length() == 0) {
                // Later empty taps set it visible again, which changes nothing; a valid name
                // closes the screen instead of hiding the line.
                error_text.setVisibility(View.VISIBLE);
                return;
            }
            // The name goes only to the local store from this screen; no network request is made.
            dbHelper.user_realname_update(name);
            finish();
        }
    };
}
