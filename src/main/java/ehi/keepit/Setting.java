/*
 * Settings screen that shows the app's current interface language and opens the language picker.
 * onCreate first reads the saved language code from the first line of the private file
 * trackerlanguage.dat. It then applies that language to the resources and only after that inflates
 * the layout. The static setting_context lets Setting_language finish this screen when it restarts
 * the app or goes to the background. onPause closes both this screen and MainActivity when an
 * activity from another package is on top.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

public class Setting extends AppCompatActivity {

    /**
     * Points to the live instance. It is set in onCreate and cleared in onDestroy, and
     * Setting_language casts it to call finish().
     */
    static Context setting_context;

    /**
     * Starts empty so that a missing file or an empty first line falls through to the device
     * locale.
     */
    String languageToLoad = "";
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener language_layout_click = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), Setting_language.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setting_context = this;

        // Only the first line is used. Any exception, such as the file not existing yet, is
        // swallowed and leaves languageToLoad empty.
        try{
            FileInputStream fileInputStream = openFileInput(FILE_LANGUAGE) ;
            BufferedReader bufferedReader = new BufferedReader ( new InputStreamReader(fileInputStream) ) ;
            String lang = bufferedReader.readLine ();
            if (lang != null) { languageToLoad = lang; }
            fileInputStream.close () ;
        }catch (Exception e){}

        // Example: no saved file and a device language of "fr" gives "fr" here, which the next
        // check turns into "en".
        if (languageToLoad.equals("")) { languageToLoad = getResources().getConfiguration().locale.getLanguage(); }
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) { languageToLoad = "en"; }
        // The locale must be updated before setContentView, or the layout's strings would resolve
        // in the previous language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_setting);

        Typeface normal_type = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface bold_type = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView setting_title_text = (TextView) findViewById(R.id.setting_title_text);
        TextView setting_language_big_text = (TextView) findViewById(R.id.setting_language_big_text);
        TextView setting_language_small_text = (TextView) findViewById(R.id.setting_language_small_text);

        setting_title_text.setTypeface(bold_type);
        setting_language_big_text.setTypeface(bold_type);
        setting_language_small_text.setTypeface(normal_type);

        // The subtitle names the active language, so "ja" shows the Japanese label and any other
        // code shows English.
        if(languageToLoad.equalsIgnoreCase("ko")){
            setting_language_small_text.setText(R.string.setting_language_korean);
        }
        else if(languageToLoad.equalsIgnoreCase("ja")){
            setting_language_small_text.setText(R.string.setting_language_japan);
        }
        else{
            setting_language_small_text.setText(R.string.setting_language_english);
        }

        findViewById(R.id.setting_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.setting_language_layout).setOnClickListener(language_layout_click);

    }

    @Override
    public void onPause() {
        // Leaving for another app closes this screen and MainActivity. The cast is wrapped so that
        // a null or mismatched reference is ignored.
        if(isApplicationSentToBackground(this)) {
            finish();
            try{
                ((MainActivity)MainActivity.mainContext).finish();
            }catch (Exception e){}
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The check stops an older instance's destroy from clearing a reference that a newer
        // instance has already set.
        if (setting_context == this) { setting_context = null; }
        super.onDestroy();
    }

    /**
     * Looks only at the single most recent task. It returns true when that task's top activity
     * belongs to another package, and false when the list is empty.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
