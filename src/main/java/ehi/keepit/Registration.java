/*
 * After a sign-up, offers to register a first device or to skip that step. onCreate sets the UI
 * language from the stored language file, fills in and styles the texts, and wires the two
 * buttons. Skip and the back key both only open the two-button popup; leaving the screen happens
 * through registration_next or registration_skip. registration_context keeps the most recently
 * created instance in a static field that other classes can reach.
 */
package ehi.keepit;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Shown right after a sign-up: offers to register a first device now. Skipping asks for
 * confirmation in the "registration_skip" popup, whose OK calls registration_skip() and whose deny
 * button ("register now") calls registration_next().
 */
public class Registration extends AppCompatActivity {

    /**
     * Static reference to the latest created instance, assigned in onCreate after setContentView.
     */
    static Context registration_context;

    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //언어부터 설정해
        try {
            // A missing or unreadable file is ignored; an empty languageToLoad then falls back to
            // the device language.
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
        // Only ko, en and ja have strings; any other code becomes en.
        if (!languageToLoad.equals("ko") && !languageToLoad.equals("en") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        Locale myLocale = new Locale(languageToLoad);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Done before setContentView so the layout is inflated under this locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_registration);
        registration_context = this;

        ((TextView) findViewById(R.id.registration_title_text)).setText(text(R.string.registration_intro_title, R.string.registration_intro_title_en, R.string.registration_intro_title_ja));
        ((TextView) findViewById(R.id.registration_text1)).setText(text(R.string.registration_intro_text1, R.string.registration_intro_text1_en, R.string.registration_intro_text1_ja));
        ((TextView) findViewById(R.id.registration_text2)).setText(text(R.string.registration_intro_text2, R.string.registration_intro_text2_en, R.string.registration_intro_text2_ja));
        ((Button) findViewById(R.id.registration_next_btn)).setText(text(R.string.registration_intro_next_btn, R.string.registration_intro_next_btn_en, R.string.registration_intro_next_btn_ja));
        ((Button) findViewById(R.id.registration_skip_btn)).setText(text(R.string.registration_intro_skip_btn, R.string.registration_intro_skip_btn_en, R.string.registration_intro_skip_btn_ja));

        // If a font fails to load, the default fonts stay; the texts set above are unaffected.
        try {
            Typeface typeface_0 = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeface_1 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            ((TextView) findViewById(R.id.registration_title_text)).setTypeface(typeface_1);
            ((TextView) findViewById(R.id.registration_text1)).setTypeface(typeface_1);
            ((TextView) findViewById(R.id.registration_text2)).setTypeface(typeface_0);
            ((Button) findViewById(R.id.registration_next_btn)).setTypeface(typeface_1);
            ((Button) findViewById(R.id.registration_skip_btn)).setTypeface(typeface_0);
        } catch (Exception e) {
        }

        // next_btn and skip_btn are field initializers, so they already exist when onCreate runs.
        findViewById(R.id.registration_next_btn).setOnClickListener(next_btn);
        findViewById(R.id.registration_skip_btn).setOnClickListener(skip_btn);
    }

    /**
     * The string of the chosen language: x is Korean, x_en English, x_ja Japanese.
     */
    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener next_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            registration_next();
        }
    };

    View.OnClickListener skip_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            skip_popup();
        }
    };

    private void skip_popup() {
        Bundle bundle = new Bundle();
        // The "Message" value tells PopupActivity_twobtn which question to show.
        bundle.putString("Message", "registration_skip");
        Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_ONE_SHOT makes the PendingIntent usable for a single send.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            // Starts the popup from the application context; if the intent was cancelled, the
            // exception is swallowed and the tap has no effect.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    /**
     * Goes to the device kind picker, as the main screen's "add device" does.
     */
    public void registration_next() {
        Intent intent = new Intent(getApplicationContext(), Registration_select.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the picker does
        // not return here.
        finish();
    }

    /**
     * Skips registration: opens the main screen as a fresh app start.
     */
    public void registration_skip() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The true "appstart" extra is what sets this start apart from
        // Registration_fail.registration_cancel, which sends no extras.
        intent.putExtra("appstart", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks the same question as the skip button.
        skip_popup();
    }
}
