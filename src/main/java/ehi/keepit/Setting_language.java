/*
 * Language picker screen. It resolves the language the same way as Setting and lists three
 * language labels with the current one first. Tapping a row reaches language_layout_click through
 * the adapter and the static setting_language_context. That method closes the screen if the choice
 * is already active, or else launches PopupActivity_twobtn with a "Message" key that names the
 * target. language_change takes "english", "korea" or "japan", writes the matching code to
 * trackerlanguage.dat and calls restartApp. restartApp finishes the other screens, relaunches the
 * app in a fresh task and ends the process, so the new code is read on the next start.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Setting_language extends AppCompatActivity {

    Setting_language_ListViewAdapter adapter;
    ListView listview;
    String languageToLoad = "";
    /**
     * Backs the adapter. It is replaced in onCreate before the adapter is built, so the adapter
     * holds the same list that is filled afterwards.
     */
    ArrayList<Setting_language_list_item> ArrayList = new ArrayList<>();
    static Context setting_language_context;
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure to read the file leaves languageToLoad empty, so the device locale is used.
        // A code outside en, ko and ja becomes "en".
        try{
            FileInputStream fileInputStream = openFileInput(FILE_LANGUAGE) ;
            BufferedReader bufferedReader = new BufferedReader ( new InputStreamReader(fileInputStream) ) ;
            String lang = bufferedReader.readLine ();
            if (lang != null) { languageToLoad = lang; }
            fileInputStream.close () ;
        }catch (Exception e){}

        if (languageToLoad.equals("")) { languageToLoad = getResources().getConfiguration().locale.getLanguage(); }
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) { languageToLoad = "en"; }
        // This has to run before setContentView and the getString calls below so that they resolve
        // in the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_setting_language);

        // Set after the layout is inflated. Rows in the adapter cast it to call
        // language_layout_click.
        setting_language_context = this;

        Typeface normal_type = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface bold_type = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView title_text = (TextView) findViewById(R.id.setting_language_title_text);
        title_text.setTypeface(bold_type);

        ArrayList = new ArrayList<Setting_language_list_item>();
        listview = (ListView) findViewById(R.id.language_listview);
        // The adapter keeps a reference to this list, so the entries added below appear once
        // notifyDataSetChanged runs and the adapter is attached.
        adapter = new Setting_language_ListViewAdapter(getApplicationContext(), R.id.language_listview_layout, ArrayList);
        // The current language goes first. Example: "ja" gives the Japanese label, then Korean,
        // then English. Any other code gives English, Korean, Japanese.
        if(languageToLoad.equalsIgnoreCase("ko")){
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_korean)));
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_english_korean)));
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_japan_korean)));
        }
        else if(languageToLoad.equalsIgnoreCase("ja")){
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_japan_korean)));
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_korean)));
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_english_korean)));
        }
        else{
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_english_korean)));
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_korean)));
            ArrayList.add(new Setting_language_list_item(getString(R.string.setting_language_japan_korean)));
        }
        adapter.notifyDataSetChanged();
        listview.setAdapter(adapter);

        findViewById(R.id.setting_language_back_btn).setOnClickListener(back_btn_click);

    }

    /**
     * Matches the tapped row by its label text against the same string resources used to build the
     * list. Any label that matches neither the Korean nor the Japanese string takes the English
     * branch.
     */
    public void language_layout_click(String language){

        if(language.equalsIgnoreCase(getString(R.string.setting_language_korean))){
            // Choosing the language already in use just closes the picker and shows no popup.
            if(languageToLoad.equalsIgnoreCase("ko")){ finish(); }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("Message", "korea_language_popup");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                // The pending intent uses request code 0 and FLAG_ONE_SHOT, and it is sent at
                // once. If sending is cancelled, the exception is ignored and no popup appears.
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
        else if(language.equalsIgnoreCase(getString(R.string.setting_language_japan_korean))){
            if(languageToLoad.equalsIgnoreCase("ja")){ finish(); }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("Message", "japan_language_popup");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
        else{
            if(languageToLoad.equalsIgnoreCase("en")){ finish(); }
            else{
                Bundle bundle = new Bundle();
                bundle.putString("Message", "english_language_popup");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }

    }

    /**
     * Takes a language word rather than a code. Any string other than "english", "korea" or
     * "japan" does nothing, and the current language only closes the screen.
     */
    public void language_change(String language){
        if(language.equals("english")){
            if(languageToLoad.equals("en")){
                finish();
            }
            else{
                try {
                    // MODE_PRIVATE replaces the file, and the code is written without a newline,
                    // which readLine returns whole. This screen is finished here because
                    // restartApp does not finish it. If the write throws, finish and restart are
                    // skipped and the language is unchanged.
                    FileOutputStream fileOutputStream1 = openFileOutput(FILE_LANGUAGE, Context.MODE_PRIVATE);
                    fileOutputStream1.write("en".getBytes());
                    fileOutputStream1.close();
                    finish();
                    restartApp(getApplicationContext());
                }catch (Exception e){}
            }
        }
        else if(language.equals("korea")){
            if(languageToLoad.equals("ko")){
                finish();
            }
            else{
                try {
                    FileOutputStream fileOutputStream1 = openFileOutput(FILE_LANGUAGE, Context.MODE_PRIVATE);
                    fileOutputStream1.write("ko".getBytes());
                    fileOutputStream1.close();
                    finish();
                    restartApp(getApplicationContext());
                }catch (Exception e){}
            }
        }
        else if(language.equals("japan")){
            if(languageToLoad.equals("ja")){
                finish();
            }
            else{
                try {
                    FileOutputStream fileOutputStream1 = openFileOutput(FILE_LANGUAGE, Context.MODE_PRIVATE);
                    fileOutputStream1.write("ja".getBytes());
                    fileOutputStream1.close();
                    finish();
                    restartApp(getApplicationContext());
                }catch (Exception e){}
            }
        }
    }

    /**
     * Each static reference that is set is finished. A null one is skipped, so the restart intent is
     * still started.
     */
    public static void restartApp(Context context) {
        // MainActivity and Setting are reached only through their static references.
        if (MainActivity.mainContext != null) ((MainActivity)MainActivity.mainContext).finish();
        if (Setting.setting_context != null) ((Setting)Setting.setting_context).finish();

        // Gets this package's launch activity. makeRestartActivityTask starts it as the root of a
        // cleared task.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent restartIntent = Intent.makeRestartActivityTask(launchIntent.getComponent());
        context.startActivity(restartIntent);
        // Ending the process resets every static reference, so the next onCreate reads the new
        // code from the file.
        System.exit(0);
    }

    @Override
    public void onPause() {
        // Each finish is in its own try, so a null or mismatched reference to Setting does not
        // stop MainActivity from being finished.
        if(isApplicationSentToBackground(this)) {
            finish();
            try{
                ((Setting)Setting.setting_context).finish();
            }catch (Exception e){}
            try{
                ((MainActivity)MainActivity.mainContext).finish();
            }catch (Exception e){}
        }
        super.onPause();
    }

    /**
     * Same check as in Setting: true only when the top activity of the most recent task belongs to
     * another package.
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
