/*
 * Menu screen for the battery replacement guides. After choosing a UI language it styles its
 * labels; each of four tappable layouts then starts its own guide activity (tag, card, sos,
 * wallet), and the back button finishes the menu. It publishes itself in battery_replace_context
 * so the guide screens can close it, and onDestroy clears that handle only while it still points
 * here. onPause closes this screen and the main screen held in MainActivity.mainContext once
 * isApplicationSentToBackground finds another app's activity on top.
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

public class Battery_replace extends AppCompatActivity {

    /**
     * Static handle that lets the guide screens finish this menu when the app goes to the
     * background. It is set in onCreate and cleared in onDestroy.
     */
    static Context battery_replace_context;

    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Starts empty; onCreate fills it from the saved file or the device locale.
     */
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //+++++語言功能+++++
        try {
            // Reads the saved language code from the first line of this app-private file; a
            // missing or unreadable file is ignored and the device locale is used instead.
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

        // Any code other than en, ko or ja falls back to en, so a saved fr, for example, shows
        // English.
        if(!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applied before setContentView so the layout's strings come from the chosen locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());



        setContentView(R.layout.activity_battery_replace);

        // Set after setContentView; the onPause of each guide screen finishes this activity
        // through this handle.
        battery_replace_context = this;

        // The medium face goes on the title and the big labels, the regular face on the smaller
        // descriptions.
        Typeface typefaceManager_regular = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typefaceManager_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView battery_replace_title_text = findViewById(R.id.battery_replace_title_text);
        TextView battery_replace_tag_big_text = findViewById(R.id.battery_replace_tag_big_text);
        TextView battery_replace_tag_small_text = findViewById(R.id.battery_replace_tag_small_text);
        TextView battery_replace_card_big_text = findViewById(R.id.battery_replace_card_big_text);
        TextView battery_replace_card_small_text = findViewById(R.id.battery_replace_card_small_text);
        TextView battery_replace_sos_big_text = findViewById(R.id.battery_replace_sos_big_text);
        TextView battery_replace_sos_small_text = findViewById(R.id.battery_replace_sos_small_text);
        TextView battery_replace_wallet_big_text = findViewById(R.id.battery_replace_wallet_big_text);

        battery_replace_title_text.setTypeface(typefaceManager_medium);
        battery_replace_tag_big_text.setTypeface(typefaceManager_medium);
        battery_replace_tag_small_text.setTypeface(typefaceManager_regular);
        battery_replace_card_big_text.setTypeface(typefaceManager_medium);
        battery_replace_card_small_text.setTypeface(typefaceManager_regular);
        battery_replace_sos_big_text.setTypeface(typefaceManager_medium);
        battery_replace_sos_small_text.setTypeface(typefaceManager_regular);
        battery_replace_wallet_big_text.setTypeface(typefaceManager_medium);


        findViewById(R.id.battery_replace_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.battery_replace_tag_layout).setOnClickListener(tag_layout_click);
        findViewById(R.id.battery_replace_card_layout).setOnClickListener(card_layout_click);
        findViewById(R.id.battery_replace_sos_layout).setOnClickListener(sos_layout_click);
        findViewById(R.id.battery_replace_wallet_layout).setOnClickListener(wallet_layout_click);
    }


    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The application context only supplies the package for the explicit intent; startActivity is
     * still called on this activity, so no new-task flag is needed.
     */
    View.OnClickListener tag_layout_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent (getApplicationContext(), Battery_replace_tag.class);
            startActivity(intent);
        }
    };

    View.OnClickListener card_layout_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent (getApplicationContext(), Battery_replace_card.class);
            startActivity(intent);
        }
    };

    View.OnClickListener sos_layout_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent (getApplicationContext(), Battery_replace_sos.class);
            startActivity(intent);
        }
    };

    View.OnClickListener wallet_layout_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent (getApplicationContext(), Battery_replace_wallet.class);
            startActivity(intent);
        }
    };


    //當畫面不在onForeground時,結束畫面
    @Override
    public void onPause()
    {
        // Closes this menu and the main screen only when another package is on top, not when a
        // guide screen opens above the menu.
        if (isApplicationSentToBackground(this))
        {
            finish();

            // A null mainContext, or one that is not a MainActivity, throws inside the try and is
            // ignored, so super.onPause always runs.
            try {
                ((MainActivity) MainActivity.mainContext).finish();
            }
            catch(Exception e){}
        }
        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        // Clearing only while the handle still points to this instance stops an older instance's
        // destroy from wiping a newer instance's handle.
        if (battery_replace_context == this)
        {
            battery_replace_context = null;
        }
        super.onDestroy();
    }
    /**
     * Checks only the most recent task from getRunningTasks(1); it returns true when that task's
     * top activity comes from another package, and false for an empty list.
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
