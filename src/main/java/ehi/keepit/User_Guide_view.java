/*
 * Displays one guide page. From the "device_kind" code and the "kind" topic string it picks one of
 * ten layouts, then styles that layout's title and numbered texts with the bundled fonts. The
 * language comes first, from the saved file or the system locale, so the chosen layout inflates in
 * that language. Each branch sets its own content view and looks up views by the shared ids
 * user_guide_view_title_text and user_guide_view_text1 to text5, so every layout must define the
 * ids its branch reads. When the app is backgrounded, it finishes this page, the detail screen,
 * the menu and the main screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class User_Guide_view extends AppCompatActivity {

    /**
     * Topic string from the intent, compared case-insensitively against "sos" and "tracker";
     * anything else selects the find page.
     */
    private String kind = "";
    /**
     * Device code from the intent: 1 tag, 2 card, 3 myhero, 5 wallet, matching the layouts chosen
     * below.
     */
    private int device_kind = 0;
    String languageToLoad = "";
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    private PhotoView photo_img1;
    private PhotoView photo_img2;
    private ImageView guide_img1;
    private ImageView guide_img2;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        String loadedlanguage = "";

        // A missing or unreadable language file is swallowed and leaves the string empty, which
        // triggers the fallback below.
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

        // Only en, ko and ja are kept; for example, a saved "zh" or a system "de" becomes en.
        if ((!languageToLoad.equals("en")) && (!languageToLoad.equals("ko")) && (!languageToLoad.equals("ja"))){
            languageToLoad = "en";
        }

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration changes before any setContentView in the branches below, so each guide
        // layout resolves its text in this language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent intent = getIntent();
        // Every User_Guide_Detail listener sets both extras; device_kind defaults to 0 if absent.
        kind = intent.getStringExtra("kind");
        device_kind = intent.getIntExtra("device_kind", 0);

        // Medium goes to the title and heading texts, Regular to the trailing body texts of each
        // layout.
        Typeface typefaceadapter_r = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typefaceadapter_m = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        // Tag and card have no SOS page, so they test only for "tracker" and send every other kind
        // to their find layout.
        if (device_kind == 1) {
            // The tag tracker page has five texts: the title and text1 to text4 in Medium, and
            // text5 in Regular.
            if (kind.equalsIgnoreCase("tracker")) {
                setContentView(R.layout.user_guide_tag_tracker);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);
                TextView text5 = (TextView) findViewById(R.id.user_guide_view_text5);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_m);
                text5.setTypeface(typefaceadapter_r);
            } else {
                // The tag find page has four numbered texts; only text4 is Regular.
                setContentView(R.layout.user_guide_tag_find);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_r);

            }
        }else if(device_kind == 2){
            // The card tracker page uses the same five-text styling as the tag tracker page.
            if (kind.equalsIgnoreCase("tracker")) {
                setContentView(R.layout.user_guide_card_tracker);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);
                TextView text5 = (TextView) findViewById(R.id.user_guide_view_text5);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_m);
                text5.setTypeface(typefaceadapter_r);
            } else {
                // The card find page has three numbered texts. For example, kind "find" with
                // device_kind 2 lands here, with text1 and text2 in Medium and text3 in Regular.
                setContentView(R.layout.user_guide_card_find);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_r);

            }
        }else if(device_kind == 3){
            // Myhero has all three pages, tested in order: sos, then tracker, then find as the
            // fallback.
            if (kind.equalsIgnoreCase("sos")) {
                // SOS pages style both text4 and text5 in Regular, unlike the tracker pages, where
                // only text5 is.
                setContentView(R.layout.user_guide_myhero_sos);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);
                TextView text5 = (TextView) findViewById(R.id.user_guide_view_text5);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_r);
                text5.setTypeface(typefaceadapter_r);
            }else if(kind.equalsIgnoreCase("tracker")){
                // Same five-text styling as the tag and card tracker pages, with only text5 in
                // Regular.
                setContentView(R.layout.user_guide_myhero_tracker);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);
                TextView text5 = (TextView) findViewById(R.id.user_guide_view_text5);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_m);
                text5.setTypeface(typefaceadapter_r);
            }else {
                // The myhero find page has four numbered texts, with text4 in Regular.
                setContentView(R.layout.user_guide_myhero_find);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_r);
            }
        }else if(device_kind == 4){
        }else if(device_kind == 5){
            // Wallet follows the same three-way choice and styling as myhero, except that its find
            // page has only three numbered texts.
            if (kind.equalsIgnoreCase("sos")) {
                setContentView(R.layout.user_guide_wallet_sos);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);
                TextView text5 = (TextView) findViewById(R.id.user_guide_view_text5);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_r);
                text5.setTypeface(typefaceadapter_r);
            }else if(kind.equalsIgnoreCase("tracker")){
                setContentView(R.layout.user_guide_wallet_tracker);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);
                TextView text4 = (TextView) findViewById(R.id.user_guide_view_text4);
                TextView text5 = (TextView) findViewById(R.id.user_guide_view_text5);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_m);
                text4.setTypeface(typefaceadapter_m);
                text5.setTypeface(typefaceadapter_r);
            }else {
                // text3 is the only Regular text on this page.
                setContentView(R.layout.user_guide_wallet_find);
                TextView title = (TextView) findViewById(R.id.user_guide_view_title_text);
                TextView text1 = (TextView) findViewById(R.id.user_guide_view_text1);
                TextView text2 = (TextView) findViewById(R.id.user_guide_view_text2);
                TextView text3 = (TextView) findViewById(R.id.user_guide_view_text3);

                title.setTypeface(typefaceadapter_m);
                text1.setTypeface(typefaceadapter_m);
                text2.setTypeface(typefaceadapter_m);
                text3.setTypeface(typefaceadapter_r);
            }
        }

        // The back button id is shared by every guide layout, and it is looked up only after the
        // branch above has set the content view.
        findViewById(R.id.user_guide_view_back_btn).setOnClickListener(back_btn_click);
    }
    /**
     * Finishes only this page.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            finish();
        }
    };
    /**
     * When another app is on top, closes the whole guide chain from deepest to shallowest: this
     * page, then User_Guide_Detail and User_Guide through their static contexts, then
     * MainActivity. Each finish has its own try, so a failed cast or call on one does not skip the
     * rest.
     */
    public void onPause(){
        if (isApplicationSentToBackground(this)){
            finish();
            try{
                ((User_Guide_Detail)User_Guide_Detail.user_guide_detail_context).finish();
            }catch (Exception e){

            }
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
     * Returns true when the top activity of the task from getRunningTasks(1) belongs to another
     * package; an empty list gives false.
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
