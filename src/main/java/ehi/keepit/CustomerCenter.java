/*
 * Shows the customer-center screen in English, Korean or Japanese. The language comes from a saved
 * file, or from the device locale when none is saved, and is applied before the layout is
 * inflated. A custom font is set on the texts, one contact section is hidden depending on the
 * language, and both this screen and MainActivity are closed when another app comes to the front.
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

public class CustomerCenter extends AppCompatActivity {


    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first line of the language file is used; a missing file throws, the exception
        // is swallowed, and languageToLoad stays "".
        try{
            String read = "";
            FileInputStream fs = openFileInput(FILE_LANGUAGE);
            BufferedReader buff = new BufferedReader(new InputStreamReader(fs));

            read = buff.readLine();
            if ( read != null ){
                languageToLoad = read;
            }

            fs.close();
        } catch (Exception ex){

        }

        if ( languageToLoad.equals("") ){
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Any language other than the three supported falls back to English; for example, a device
        // set to "zh" loads "en".
        if ( !(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja")) ){
            languageToLoad = "en";
        }



        // The locale must be applied before setContentView so that the layout's strings resolve in
        // the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        setContentView(R.layout.activity_customer_center);


        Typeface typeface=Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
        TextView title_text = (TextView) findViewById(R.id.customer_title_text);
        TextView text1_1= (TextView) findViewById(R.id.customer_text1_1);
        TextView text1_2= (TextView) findViewById(R.id.customer_text1_2);
        TextView text2_1= (TextView) findViewById(R.id.customer_text2_1);
        TextView text2_2 = (TextView) findViewById(R.id.customer_text2_2);
        TextView bottom_text= (TextView) findViewById(R.id.customer_text_bottom);
        title_text.setTypeface(typeface);
        text1_1.setTypeface(typeface);
        text1_2.setTypeface(typeface);
        text2_1.setTypeface(typeface);
        text2_2.setTypeface(typeface);
        bottom_text.setTypeface(typeface);


        // Japanese hides the first contact section and Korean hides the second; English keeps
        // both.
        if ( languageToLoad.equalsIgnoreCase("ja")){
            findViewById(R.id.customer_text1_1).setVisibility(View.GONE);
            findViewById(R.id.customer_underline_1).setVisibility(View.GONE);
            findViewById(R.id.customer_text1_2).setVisibility(View.GONE);
            findViewById(R.id.customer_layout_1).setVisibility(View.GONE);
        } else if ( languageToLoad.equalsIgnoreCase("ko") ){
            findViewById(R.id.customer_text2_1).setVisibility(View.GONE);
            findViewById(R.id.customer_underline_2).setVisibility(View.GONE);
            findViewById(R.id.customer_text2_2).setVisibility(View.GONE);
            findViewById(R.id.customer_layout_2).setVisibility(View.GONE);
        }

        findViewById(R.id.customer_back_btn).setOnClickListener(back_btn_click);

    }


    @Override
    public void onPause() {
        // When the top task belongs to another package, both this activity and MainActivity are
        // finished; a failed cast or a null MainActivity.mainContext is swallowed.
        if(isApplicationSentToBackground(this)){
            finish();
            try {
                ((MainActivity)MainActivity.mainContext).finish();
            } catch (Exception e){

            }


        }
        // don't forget to call the super method
        super.onPause();
    }
    /**
     * Asks only for the topmost running task and compares its package with this app's package; an
     * empty task list counts as still in the foreground.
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
    //------------   back_btn 이벤트 함수     ----------------------

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        // The back button only finishes this activity and returns to the previous screen.
        public void onClick(View v) {
            finish();

        }
    };
    //------------   back_btn 이벤트 함수     ----------------------
}
