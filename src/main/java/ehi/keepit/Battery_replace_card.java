/*
 * Card battery replacement guide reached from Battery_replace. It applies the saved or device
 * language, loads its layout, sets the medium font on its title and text, and finishes when the
 * back button is pressed. When onPause finds another app's activity on top, it finishes itself,
 * the Battery_replace menu through its static handle and the main screen through
 * MainActivity.mainContext, so the whole stack closes together.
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

public class Battery_replace_card extends AppCompatActivity {


    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //+++++語言功能+++++
        try {
            // A missing language file is ignored; an empty value then falls back to the device
            // language, and only en, ko or ja survive the check below.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String text = br.readLine();
            if (text != null) {
                languageToLoad = text;
            }
            fis.close();
        } catch (Exception e) {
        }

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
        // Must run before setContentView for the layout to pick up localized strings.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());



        setContentView(R.layout.activity_battery_replace_card);


        Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typefaceManager_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView battery_replace_card_title_text = findViewById(R.id.battery_replace_card_title_text);
        TextView battery_replace_card_text1 = findViewById(R.id.battery_replace_card_text1);

        battery_replace_card_title_text.setTypeface(typefaceManager_medium);
        // Both labels use the medium face.
        battery_replace_card_text1.setTypeface(typefaceManager_medium);


        findViewById(R.id.battery_replace_card_back_btn).setOnClickListener(back_btn_click);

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
        // Only a switch to another package triggers the shutdown; going back to the menu does not.
        if (isApplicationSentToBackground(this))
        {
            finish();

            // Each finish sits in its own try, so a null handle for the menu does not stop the
            // main screen from being closed.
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
     * The same check as in Battery_replace: true only when the top activity of the newest task
     * belongs to another package.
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
