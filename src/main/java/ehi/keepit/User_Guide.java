/*
 * Shows the user-guide menu. It applies the saved or system app language, styles the menu texts
 * with bundled fonts, and opens the detail screen for one of four entries by passing an integer
 * "device_kind" code (1, 2, 3 or 5). It publishes itself through a static context field so deeper
 * guide screens can finish it. When the app leaves the foreground during onPause, it finishes
 * itself and the main screen.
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

public class User_Guide extends AppCompatActivity {

    /**
     * Set to this instance in onCreate; the detail and view screens read it to finish this menu
     * when the app is backgrounded.
     */
    static Context user_guide_context;
    String languageToLoad = "";
    /**
     * Private app file whose first line holds the chosen language code; the other guide screens
     * read the same file name.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        String loadedlanguage = "";

        // A missing or unreadable file lands in the empty catch and leaves loadedlanguage empty,
        // so the system language is used instead.
        try{
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String myId = bufferedReader.readLine();

            if (myId != null){
                loadedlanguage = myId;
            }

            fis.close();
        }catch (Exception e){
        }



        languageToLoad = loadedlanguage;

        // Empty means no saved choice, so the language of the current resource configuration is
        // taken.
        if (languageToLoad.equals("")){
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only Korean, English and Japanese are accepted and any other code becomes English; for
        // example, no file on a device set to "fr" ends as "en".
        if ((!languageToLoad.equals("ko")) && (!languageToLoad.equals("en")) && (!languageToLoad.equals("ja"))){
            languageToLoad = "en";
        }

        // The locale is forced into the default and the base resources before setContentView, so
        // the inflated layout resolves its strings in the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());



        setContentView(R.layout.activity_user_guide);

        user_guide_context = this;

        // Medium goes to the title and each entry's large text, Regular to the small subtitles.
        Typeface typefaceadapter_r = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typefaceadapter_m = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
        TextView title = (TextView)findViewById(R.id.user_guide_title_text);
        TextView tag_big = (TextView)findViewById(R.id.user_guide_tag_big_text);
        TextView tag_small = (TextView)findViewById(R.id.user_guide_tag_small_text);
        TextView card_big = (TextView)findViewById(R.id.user_guide_card_big_text);
        TextView card_small = (TextView)findViewById(R.id.user_guide_card_small_text);
        TextView sos_big = (TextView)findViewById(R.id.user_guide_sos_big_text);
        TextView sos_small = (TextView)findViewById(R.id.user_guide_sos_small_text);
        TextView wallet_big = (TextView)findViewById(R.id.user_guide_wallet_big_text);


        title.setTypeface(typefaceadapter_m);
        tag_big.setTypeface(typefaceadapter_m);
        tag_small.setTypeface(typefaceadapter_r);
        card_big.setTypeface(typefaceadapter_m);
        card_small.setTypeface(typefaceadapter_r);
        sos_big.setTypeface(typefaceadapter_m);
        sos_small.setTypeface(typefaceadapter_r);
        wallet_big.setTypeface(typefaceadapter_m);

        // Each entry opens User_Guide_Detail with its own device_kind; this menu never sends the
        // code 4.
        findViewById(R.id.user_guide_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.user_guide_tag_layout).setOnClickListener(tag_layout_click);
        findViewById(R.id.user_guide_card_layout).setOnClickListener(card_layout_click);
        findViewById(R.id.user_guide_sos_layout).setOnClickListener(sos_layout_click);
        findViewById(R.id.user_guide_wallet_layout).setOnClickListener(wallet_layout_click);

    }
    View.OnClickListener back_btn_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            finish();
        }
    };
    View.OnClickListener tag_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent intent = new Intent(getApplicationContext(), ehi.keepit.User_Guide_Detail.class);
            intent.putExtra("device_kind", 1);
            startActivity(intent);
        }
    };
    View.OnClickListener card_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent intent = new Intent(getApplicationContext(), ehi.keepit.User_Guide_Detail.class);
            intent.putExtra("device_kind", 2);
            startActivity(intent);
        }
    };
    View.OnClickListener sos_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent intent = new Intent(getApplicationContext(), ehi.keepit.User_Guide_Detail.class);
            intent.putExtra("device_kind", 3);
            startActivity(intent);
        }
    };
    View.OnClickListener wallet_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent intent = new Intent(getApplicationContext(), ehi.keepit.User_Guide_Detail.class);
            intent.putExtra("device_kind", 5);
            startActivity(intent);
        }
    };

    /**
     * The guide and MainActivity are closed only when another app's task is on top. The cast and
     * finish sit in a try, so any failure, such as the static field not holding a MainActivity, is
     * ignored and super.onPause still runs.
     */
    public void onPause(){
        if (isApplicationSentToBackground(this)){
            finish();
            try{
                ((MainActivity)MainActivity.mainContext).finish();
            }catch (Exception e){

            }
        }
        super.onPause();
    }

    /**
     * Takes the single task from getRunningTasks(1) and returns true when its top activity's
     * package differs from this app's; an empty list yields false.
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
