/*
 * Shows why a device registration failed and lets the user retry or leave. onCreate sets the
 * language, reads device_kind, error and device_name from the starting intent, and chooses the
 * reason text. Retry restarts the search in Registration_scan with the saved kind and name. Cancel
 * and the back key both open the two-button popup, and leaving happens through
 * registration_cancel. registration_fail_context keeps the most recently created instance in a
 * static field.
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
 * Shown by Registration_connect when a registration fails. The "error" extra (timeout,
 * internet_disable or exist) picks the reason shown. Retry starts the search again with the same
 * kind and nickname; cancel asks in the "registration_fail" popup, whose OK calls
 * registration_cancel().
 */
public class Registration_fail extends AppCompatActivity {

    static Context registration_fail_context;

    /**
     * These defaults apply when the intent lacks the extras: kind 0, and an empty error and name.
     */
    private int device_kind = 0;
    private String error = "";
    /**
     * Shown on screen and passed back unchanged as "device_nickname" on retry.
     */
    private String device_name = "";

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

        setContentView(R.layout.activity_registration_fail);
        registration_fail_context = this;

        Intent intent = getIntent();
        // A missing extra gives kind 0.
        device_kind = intent.getIntExtra("device_kind", 0);
        // The null checks keep error and device_name non-null, so the equals calls and setText
        // below never see null.
        if (intent.getStringExtra("error") != null) {
            error = intent.getStringExtra("error");
        }
        if (intent.getStringExtra("device_name") != null) {
            device_name = intent.getStringExtra("device_name");
        }

        TextView title_text = (TextView) findViewById(R.id.registration_fail_title_text);
        TextView name_text = (TextView) findViewById(R.id.registration_fail_name_text);
        TextView reason_text = (TextView) findViewById(R.id.registration_fail_reason_text);
        Button retry_btn = (Button) findViewById(R.id.registration_fail_retry_btn);
        Button cancel_btn = (Button) findViewById(R.id.registration_fail_cancel_btn);

        title_text.setText(text(R.string.registration_fail_title, R.string.registration_fail_title_en, R.string.registration_fail_title_ja));
        name_text.setText(device_name);
        retry_btn.setText(text(R.string.registration_fail_retry_btn, R.string.registration_fail_retry_btn_en, R.string.registration_fail_retry_btn_ja));
        cancel_btn.setText(text(R.string.registration_fail_cancel_btn, R.string.registration_fail_cancel_btn_en, R.string.registration_fail_cancel_btn_ja));

        // Any error other than internet_disable or exist, including an empty or missing one, shows
        // the timeout text.
        if (error.equals("internet_disable")) {
            reason_text.setText(text(R.string.registration_fail_internet, R.string.registration_fail_internet_en, R.string.registration_fail_internet_ja));
        } else if (error.equals("exist")) {
            reason_text.setText(text(R.string.registration_fail_exist, R.string.registration_fail_exist_en, R.string.registration_fail_exist_ja));
        } else {
            reason_text.setText(text(R.string.registration_fail_timeout, R.string.registration_fail_timeout_en, R.string.registration_fail_timeout_ja));
        }

        // If a font fails to load, the default fonts stay; the texts set above are unaffected.
        try {
            Typeface typeface_0 = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeface_1 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeface_1);
            name_text.setTypeface(typeface_1);
            reason_text.setTypeface(typeface_0);
            retry_btn.setTypeface(typeface_1);
            cancel_btn.setTypeface(typeface_0);
        } catch (Exception e) {
        }

        retry_btn.setOnClickListener(retry_click);
        cancel_btn.setOnClickListener(cancel_click);
    }

    /**
     * The string of the chosen language: x is Korean, x_en English, x_ja Japanese.
     */
    private String text(int ko, int en, int ja) {
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener retry_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry goes straight to Registration_scan; the name read from "device_name" is sent
            // back under the "device_nickname" key.
            Intent intent = new Intent(getApplicationContext(), Registration_scan.class);
            intent.putExtra("device_kind", device_kind);
            intent.putExtra("device_nickname", device_name);
            startActivity(intent);
            // Finishing keeps this failure screen from staying under the new search.
            finish();
        }
    };

    View.OnClickListener cancel_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel_popup();
        }
    };

    private void cancel_popup() {
        Bundle bundle = new Bundle();
        // The "Message" value tells PopupActivity_twobtn which question to show.
        bundle.putString("Message", "registration_fail");
        Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_ONE_SHOT makes the PendingIntent usable for a single send.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    /**
     * Leaves registration by starting MainActivity and closing this screen.
     */
    public void registration_cancel() {
        // No "appstart" extra is sent here, unlike Registration.registration_skip.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back opens the cancel question instead of closing the screen.
        cancel_popup();
    }
}
