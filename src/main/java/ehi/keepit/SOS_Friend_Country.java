/*
 * Builds a list of every region the phone-number library supports, pairing each region's display
 * name in the app language with its dialing code. The pairs are sorted by that name and shown in a
 * ListView. A tap returns the chosen code to the caller and closes the screen; the back button
 * closes it with no result.
 */
package ehi.keepit;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Country dial-code picker for SOS_Friend_Registration (request code 1000). A tap answers
 * RESULT_OK with the String extra "result", for example "+82".
 */
public class SOS_Friend_Country extends AppCompatActivity {
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";
    /** Each entry is {country name, "+code"}, sorted by name in the app language. */
    private final ArrayList<String[]> country_array = new ArrayList<String[]>();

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
        // Kept as a local because the display names and the collator below use it, not only the
        // configuration.
        final Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_sos_friend_country);

        TextView title_text = (TextView) findViewById(R.id.sos_friend_country_title);
        if (languageToLoad.equals("ko")) title_text.setText(getString(R.string.sos_friend_country_title));
        else if (languageToLoad.equals("ja")) title_text.setText(getString(R.string.sos_friend_country_title_ja));
        else title_text.setText(getString(R.string.sos_friend_country_title_en));
        try {
            title_text.setTypeface(Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf"));
        } catch (Exception e) { }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            // For region JP this adds the app-language name of Japan with +81; several regions can
            // share one code, such as US and CA with +1.
            country_array.add(new String[]{new Locale("", region).getDisplayCountry(locale), "+" + phoneNumberUtil.getCountryCodeForRegion(region)});
        }
        // A Collator for the app locale orders names by that language's rules instead of by raw
        // char values.
        final Collator collator = Collator.getInstance(locale);
        Collections.sort(country_array, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        ArrayList<String> rows = new ArrayList<String>();
        // rows is built from the sorted list in the same order, so a list position indexes
        // straight into country_array; in English a row reads Japan, two spaces, +81.
        for (String[] country : country_array) rows.add(country[0] + "  " + country[1]);

        ListView listView = (ListView) findViewById(R.id.sos_friend_country_listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Only the code part is returned; the caller gets no country name.
                intent.putExtra("result", country_array.get(position)[1]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.sos_friend_country_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as RESULT_CANCELED for the caller.
                finish();
            }
        });
    }
}
