/*
 * Shows the guide topics for one device, chosen by the integer "device_kind" extra, after applying
 * the same saved-or-system language as the menu. The code decides the title, which topic rows stay
 * visible and which find text is shown. It then forwards the code and a topic string ("sos",
 * "tracker" or "find") to User_Guide_view. Like the menu, it exposes itself through a static
 * context and, when the app goes to the background, finishes itself, the menu and the main screen.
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

public class User_Guide_Detail extends AppCompatActivity {

    /**
     * Defaults to 0 and is overwritten from the intent in onCreate; the click listeners pass it on
     * unchanged.
     */
    private int device_kind = 0;

    /**
     * Read by User_Guide_view so it can finish this screen when the app is backgrounded.
     */
    static Context user_guide_detail_context;
    String languageToLoad = "";
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        String loadedlanguage = "";

        // Any failure opening or reading the language file is swallowed, leaving the empty string
        // that triggers the system-language fallback.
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

        if (languageToLoad.equals("")){
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Same whitelist as the menu: only en, ko and ja survive, and anything else becomes en.
        if ((!languageToLoad.equals("en")) && (!languageToLoad.equals("ko")) && (!languageToLoad.equals("ja"))){
            languageToLoad = "en";
        }

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applied before setContentView, so the getString calls below and the inflated layout use
        // the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_user_guide_detail);
        user_guide_detail_context = this;
        // An intent without the extra gives 0, which falls through to the final else branch below.
        device_kind = getIntent().getIntExtra("device_kind", 0);


        Typeface typefaceadapter_r = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typefaceadapter_m = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
        TextView title = (TextView)findViewById(R.id.user_guide_detail_title_text);
        TextView sos = (TextView)findViewById(R.id.user_guide_detail_sos_text);
        TextView tracker = (TextView)findViewById(R.id.user_guide_detail_tracker_text);
        TextView find = (TextView)findViewById(R.id.user_guide_detail_find_text);

        title.setTypeface(typefaceadapter_m);
        sos.setTypeface(typefaceadapter_r);
        tracker.setTypeface(typefaceadapter_r);
        find.setTypeface(typefaceadapter_r);

        // Codes 1 and 2 hide the SOS row, so only tracker and find can be opened for them, while 3
        // keeps all three rows. The final else, reached by 5 and by the default 0, shows the
        // wallet title and wallet find text.
        if (device_kind == 1){
            title.setText(getString(R.string.user_guide_detail_title_tag));
            findViewById(R.id.user_guide_detail_sos_layout).setVisibility(View.GONE);
        }else if (device_kind == 2){
            title.setText(getString(R.string.user_guide_detail_title_card));
            findViewById(R.id.user_guide_detail_sos_layout).setVisibility(View.GONE);
            // The card overrides the find text from the layout; the tag keeps the layout's own
            // text.
            find.setText(R.string.user_guide_detail_card_find_text);
        }else if(device_kind == 3){
            title.setText(getString(R.string.user_guide_detail_title_myhero));
        }else if(device_kind == 4){
        }else{
            title.setText(getString(R.string.user_guide_detail_title_wallet));
            find.setText(getString(R.string.user_guide_detail_wallet_find_text));
        }

        findViewById(R.id.user_guide_detail_back_btn).setOnClickListener(back_btn_click);
        // The SOS listener is attached even when its row is GONE; a view that is GONE receives no
        // clicks.
        findViewById(R.id.user_guide_detail_sos_layout).setOnClickListener(sos_layout_click);
        findViewById(R.id.user_guide_detail_tracker_layout).setOnClickListener(tracker_layout_click);
        findViewById(R.id.user_guide_detail_find_layout).setOnClickListener(find_layout_click);
    }
    View.OnClickListener back_btn_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            finish();
        }
    };
    /**
     * The three topic listeners differ only in the "kind" string; User_Guide_view picks its layout
     * from that string together with device_kind.
     */
    View.OnClickListener sos_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent intent = new Intent(getApplicationContext(), ehi.keepit.User_Guide_view.class);
            intent.putExtra("kind", "sos");
            intent.putExtra("device_kind", device_kind);
            startActivity(intent);
        }
    };
    View.OnClickListener tracker_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent intent = new Intent(getApplicationContext(), ehi.keepit.User_Guide_view.class);
            intent.putExtra("kind", "tracker");
            intent.putExtra("device_kind", device_kind);
            startActivity(intent);
        }
    };
    View.OnClickListener find_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent intent = new Intent(getApplicationContext(), ehi.keepit.User_Guide_view.class);
            intent.putExtra("kind", "find");
            intent.putExtra("device_kind", device_kind);
            startActivity(intent);
        }
    };
    /**
     * Finishes from deepest to shallowest: this screen, then the menu through its static context,
     * then MainActivity. Each call has its own try, so one failure does not stop the rest.
     */
    public void onPause(){
        if (isApplicationSentToBackground(this)){
            finish();
            try{
                ((User_Guide)User_Guide.user_guide_context).finish();
            }catch (Exception e){

            }
            try{

                ((MainActivity)MainActivity.mainContext).finish();
            }catch (Exception e){

            }
        }
        super.onPause();
    }

    /**
     * Same top-task check as the menu: returns true only when the single task returned has a top
     * activity from another package.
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
