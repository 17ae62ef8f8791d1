/*
 * Confirms a finished device registration. onCreate fixes the display language, reads the newest
 * device row from the local database, fills the title, name, body and button in that language,
 * then wires the confirm button. confirm runs for both the button and the back key, so the screen
 * is left through MainActivity or, for SOS-capable kinds, through the two-button popup whose
 * answers reach sos_registration_ok or sos_registration_deny.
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
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shown by Registration_connect once the new device is stored. It names the new device. For an
 * SOS device (kind 3) or a wallet (kind 5) the confirm button offers SOS contact registration in
 * the "registration_sos_popup" popup; every other kind goes straight back to the main screen.
 */
public class Registration_success extends AppCompatActivity {

    /**
     * Static reference set to the latest created instance in onCreate; it is not cleared on
     * finish, so it keeps pointing at an old instance until another onCreate replaces it.
     */
    static Context registration_success_context;
    private DBHelper dbHelper;
    private ArrayList<Device> device_array;

    /**
     * Defaults kept when the database has no device or throws: kind 0 sends confirm straight to
     * MainActivity, and the name view shows an empty string.
     */
    private int device_kind = 0;
    private String device_name = "";

    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Normalized in onCreate to exactly one of ko, en or ja, and text picks its strings from that
     * value.
     */
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //언어부터 설정해
        try {
            // Only the first line of the language file counts; a missing file lands in the catch
            // and leaves languageToLoad empty.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String strline = br.readLine();
            if (strline != null) {
                languageToLoad = strline;
            }
            fis.close();
        } catch (Exception e) {
        }

        // Fallback order is saved choice, then system language, then English; for example a phone
        // set to French with no saved file ends at en.
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        if (!languageToLoad.equals("ko") && !languageToLoad.equals("en") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        // Applied before setContentView so the layout inflates under the chosen locale.
        Locale myLocale = new Locale(languageToLoad);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_registration_success);
        registration_success_context = this;

        // The new device is the row added last.
        try {
            dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
            dbHelper.getDB();
            device_array = dbHelper.getAllDeviceData();
            // Guard so an empty table keeps the defaults instead of reading index -1.
            if (device_array.size() > 0) {
                Device device = device_array.get(device_array.size() - 1);
                device_kind = device.getKind();
                device_name = device.getDevicename();
            }
        } catch (Exception e) {
        }

        TextView title_text = (TextView) findViewById(R.id.registration_success_title_text);
        TextView name_text = (TextView) findViewById(R.id.registration_success_name_text);
        TextView text = (TextView) findViewById(R.id.registration_success_text);
        Button confirm_btn = (Button) findViewById(R.id.registration_success_btn);

        title_text.setText(text(R.string.registration_success_title, R.string.registration_success_title_en, R.string.registration_success_title_ja));
        name_text.setText(device_name);
        text.setText(text(R.string.registration_success_text, R.string.registration_success_text_en, R.string.registration_success_text_ja));
        confirm_btn.setText(text(R.string.registration_success_btn, R.string.registration_success_btn_en, R.string.registration_success_btn_ja));

        try {
            Typeface typeface_0 = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface typeface_1 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            title_text.setTypeface(typeface_1);
            name_text.setTypeface(typeface_1);
            text.setTypeface(typeface_0);
            confirm_btn.setTypeface(typeface_1);
        } catch (Exception e) {
        }

        confirm_btn.setOnClickListener(confirm_click);
    }

    /**
     * The string of the chosen language: x is Korean, x_en English, x_ja Japanese.
     */
    private String text(int ko, int en, int ja) {
        // Any value other than ko or ja falls through to English; after onCreate's normalization
        // only en reaches the last line.
        if (languageToLoad.equals("ko")) return getString(ko);
        if (languageToLoad.equals("ja")) return getString(ja);
        return getString(en);
    }

    View.OnClickListener confirm_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirm();
        }
    };

    private void confirm() {
        if (device_kind == 3 || device_kind == 5) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "registration_sos_popup");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
            intent.putExtras(bundle);
            // Started through a one-shot PendingIntent with request code 0 from the application
            // context; a cancelled send is ignored and the screen stays. This activity is not
            // finished in this branch, so it remains beneath the popup.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * OK of "registration_sos_popup": the SOS contact list, in popup mode so it returns to the
     * main screen when done.
     */
    public void sos_registration_ok() {
        Intent intent = new Intent(getApplicationContext(), SOS_Friend.class);
        intent.putExtra("flag", "popup");
        startActivity(intent);
        // Finished so that going back from the contact list does not return to this screen.
        finish();
    }

    /**
     * Deny of "registration_sos_popup": back to the main screen. The "sos_registration" extra makes
     * it show the keep-the-app notice even though the service is already running.
     */
    public void sos_registration_deny() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("sos_registration", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through confirm, so it reopens the SOS popup or goes to MainActivity
        // rather than simply closing.
        confirm();
    }
}
