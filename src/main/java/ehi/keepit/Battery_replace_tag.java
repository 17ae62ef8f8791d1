/*
 * Tag battery replacement guide opened from Battery_replace. After picking the language it shows
 * its layout with the medium font on the title and both texts, and the back button returns to the
 * menu by finishing. When onPause sees another app's activity on top, it finishes itself, the menu
 * through Battery_replace.battery_replace_context and the main screen through
 * MainActivity.mainContext, each guarded against a missing handle.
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

public class Battery_replace_tag extends AppCompatActivity {

    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //+++++語言功能+++++
        try {
            // The saved language code comes from the first line of this private file; a missing
            // file is skipped silently.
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

        // Restricts the language to en, ko or ja, turning any other value, such as an unknown
        // saved code, into en.
        if(!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applied before setContentView so the layout text is localized.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());



        setContentView(R.layout.activity_battery_replace_tag);

        Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typefaceManager_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView battery_replace_tag_title_text = findViewById(R.id.battery_replace_tag_title_text);
        TextView battery_replace_tag_text1 = findViewById(R.id.battery_replace_tag_text1);
        TextView battery_replace_tag_text2 = findViewById(R.id.battery_replace_tag_text2);

        battery_replace_tag_title_text.setTypeface(typefaceManager_medium);
        battery_replace_tag_text1.setTypeface(typefaceManager_medium);
        battery_replace_tag_text2.setTypeface(typefaceManager_medium);


        findViewById(R.id.battery_replace_tag_back_btn).setOnClickListener(back_btn_click);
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
        // Only an actual switch to another package closes the screens.
        if (isApplicationSentToBackground(this))
        {
            finish();

            // Battery_replace clears this handle in onDestroy, so it may be null here; the
            // exception is swallowed and the main screen is still tried.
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
     * getRunningTasks(1) returns at most one task; the result is true when that task's top
     * activity comes from another package, and false for an empty list.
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
