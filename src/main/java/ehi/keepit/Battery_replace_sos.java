/*
 * SOS battery replacement guide opened from Battery_replace. It applies the saved or device
 * language and shows its layout, with medium type on the title and first two texts and regular
 * type on the last two; the back button closes it. onPause checks isApplicationSentToBackground
 * and, when another app's activity is on top, finishes this screen, then the menu through
 * Battery_replace.battery_replace_context and the main screen through MainActivity.mainContext.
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

public class Battery_replace_sos extends AppCompatActivity {


    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //+++++語言功能+++++
        try {
            // Takes the first line of the app-private language file, if there is one; read errors
            // leave languageToLoad empty.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String text = br.readLine();
            if (text != null) {
                languageToLoad = text;
            }
            fis.close();
        } catch (Exception e) {
        }

        // An empty value means nothing was saved, so the device language is used; after that,
        // anything outside en, ko and ja becomes en, for example de becomes en.
        if(languageToLoad.equals("")){
            Locale systemLocale = getResources().getConfiguration().locale;
            languageToLoad = systemLocale.getLanguage();
        }

        if(!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Done before inflating so the layout's text resources resolve in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());



        setContentView(R.layout.activity_battery_replace_sos);

        Typeface typefaceManager_regular = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typefaceManager_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView battery_replace_sos_title_text = findViewById(R.id.battery_replace_sos_title_text);
        TextView battery_replace_sos_text1 = findViewById(R.id.battery_replace_sos_text1);
        TextView battery_replace_sos_text2 = findViewById(R.id.battery_replace_sos_text2);
        TextView battery_replace_sos_text3 = findViewById(R.id.battery_replace_sos_text3);
        TextView battery_replace_sos_text4 = findViewById(R.id.battery_replace_sos_text4);

        battery_replace_sos_title_text.setTypeface(typefaceManager_medium);
        battery_replace_sos_text1.setTypeface(typefaceManager_medium);
        battery_replace_sos_text2.setTypeface(typefaceManager_medium);

        // Texts three and four use the regular face, unlike the title and the first two texts.
        battery_replace_sos_text3.setTypeface(typefaceManager_regular);
        battery_replace_sos_text4.setTypeface(typefaceManager_regular);


        findViewById(R.id.battery_replace_sos_back_btn).setOnClickListener(back_btn_click);

    }


    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    //當畫面不在onForeground時,結束畫面
    @Override
    public void onPause()
    {
        // Pausing because another screen of this app opened on top leaves everything open.
        if (isApplicationSentToBackground(this))
        {
            finish();

            // The menu is finished first and then the main screen; each call is guarded, so a
            // cleared handle skips only its own finish.
            try {
                ((Battery_replace) Battery_replace.battery_replace_context).finish();
            }
            catch(Exception e){}

            try {
                ((MainActivity) MainActivity.mainContext).finish();
            }
            catch(Exception e){}

        }
        super.onPause();
    }
    /**
     * Reads one running task; a different package on top means the app has gone to the background.
     */
    public boolean isApplicationSentToBackground(final Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty())
        {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }








}
