/*
 * Shows a static screen in the user's chosen language, with only a back button that closes it.
 * onCreate picks the language in order: the first line of the private language file, then the
 * system locale, then English for anything outside ko, en and ja. It applies that language before
 * inflating the layout. onPause checks whether another app's activity is now on top of the running
 * task. If so, it closes this screen and also the Battery_replace and MainActivity instances held
 * in their static context fields.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class Battery_replace_wallet extends AppCompatActivity {
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Empty means no saved choice yet; onCreate replaces it with the system language in that case.
     */
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load saved language
        // 파일 오픈

        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader read_file_language = new BufferedReader(new InputStreamReader(fis));
            // Only the first line is read. A missing or unreadable file throws into the empty
            // catch, which leaves the value empty so the system language is used.
            String local = read_file_language.readLine();
            if(local != null) {
                languageToLoad = local;
            }
            fis.close();
        } catch (Exception e) { }

        if(languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // only ko, en and ja are supported; fall back to en
        if(!(languageToLoad.equals("ko") || languageToLoad.equals("en") || languageToLoad.equals("ja"))) {
            // For example, a device set to French yields "fr" from the step above; that is not
            // supported, so "en" is used.
            languageToLoad = "en";
        }

        // The locale is set before setContentView so the layout's strings resolve in the chosen
        // language; setting it afterwards would leave this screen in the previous language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_battery_replace_wallet);

        //폰트 설정
        Typeface tf_regular = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface tf_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView battery_replace_wallet_title_text = (TextView) findViewById(R.id.battery_replace_wallet_title_text);
        TextView battery_replace_wallet_text1 = (TextView) findViewById(R.id.battery_replace_wallet_text1);
        TextView battery_replace_wallet_text2 = (TextView) findViewById(R.id.battery_replace_wallet_text2);
        TextView battery_replace_wallet_text3 = (TextView) findViewById(R.id.battery_replace_wallet_text3);
        TextView battery_replace_wallet_text4 = (TextView) findViewById(R.id.battery_replace_wallet_text4);

        // The title and the first two texts use the medium weight, and the last two use the
        // regular one.
        battery_replace_wallet_title_text.setTypeface(tf_medium); battery_replace_wallet_text1.setTypeface(tf_medium);
        battery_replace_wallet_text2.setTypeface(tf_medium); battery_replace_wallet_text3.setTypeface(tf_regular);
        battery_replace_wallet_text4.setTypeface(tf_regular);


        findViewById(R.id.battery_replace_wallet_back_btn).setOnClickListener(back_btn_click);
    }

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onPause() {
        if(isApplicationSentToBackground(this) == true){
            finish();

            try {
                // Each finish is wrapped separately: if a static field is null or holds another
                // type, the exception is swallowed and the next activity is still closed.
                Battery_replace battery_replace = (Battery_replace) Battery_replace.battery_replace_context;
                battery_replace.finish();
            } catch (Exception e) { }

            try {
                MainActivity mainActivity = (MainActivity) MainActivity.mainContext;
                mainActivity.finish();
            } catch (Exception e) { }
        }
        super.onPause();
    }

    /**
     * Returns true only when the top activity of the most recent task belongs to another package,
     * for example the launcher after the home button is pressed; an empty task list gives false.
     */
    public boolean isApplicationSentToBackground(Context context) {
        ActivityManager am = (ActivityManager)
                context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if(!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
