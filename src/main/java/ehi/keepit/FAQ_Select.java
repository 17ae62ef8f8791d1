/*
 * Chooses a language like FAQ does, then shows a menu of FAQ categories. Tapping a category layout
 * starts FAQ with a "flag" extra of "tag", "card", "sos" or "wallet", which FAQ maps to row kinds.
 * The activity stores itself in the static faq_select_context so FAQ can finish it when the app
 * goes to the background. Its own onPause finishes itself and MainActivity in the same case.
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

public class FAQ_Select extends AppCompatActivity {

    String languageToLoad = "";      // 다국어 설정용 (영어 한국어 일본어)
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    /**
     * Assigned in onCreate and not cleared in this class, so it can still point to an instance
     * that has already finished. FAQ casts it and calls finish inside a try.
     */
    static Context faq_select_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same language lookup as FAQ: the first line of the saved file, then the system language,
        // then forced to "en" unless it is "en", "ko" or "ja".
        try {
            // 다국어 설정 처리
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String temp;
            if ((temp = bufferedReader.readLine()) != null) {
                languageToLoad = temp;
            }
            fis.close();
        } catch (Exception e) {
        }
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        // Applied before setContentView so the menu's strings come out in the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_faq_select);

        // Set after setContentView, so FAQ sees this instance once the menu is shown.
        faq_select_context = this;

        // Both font files are loaded from assets on every onCreate. Only the title and the tag and
        // SOS texts get them; the card and wallet layouts keep their default styling here.
        Typeface tf_regular = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");  // Noto Sans 폰트
        Typeface tf_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");  // Noto Sans 폰트

        TextView fs_title_text = (TextView)findViewById(R.id.faq_select_title_text);                // 화면 최상단 제목
        TextView fs_tag_big = (TextView)findViewById(R.id.faq_select_tag_big_text);
        TextView fs_tag_small = (TextView)findViewById(R.id.faq_select_tag_small_text);
        TextView fs_sos_big = (TextView)findViewById(R.id.faq_select_sos_big_text);
        TextView fs_sos_small = (TextView)findViewById(R.id.faq_select_sos_small_text);

        fs_title_text.setTypeface(tf_medium);
        fs_tag_big.setTypeface(tf_medium);
        fs_tag_small.setTypeface(tf_regular);
        fs_sos_big.setTypeface(tf_medium);
        fs_sos_small.setTypeface(tf_regular);



        /* Click Event 할당 부분 */

        findViewById(R.id.faq_select_back_btn)                              // 뒤로 가기
                .setOnClickListener(back_btn_click);

        findViewById(R.id.faq_select_tag_layout)                            // 태그 FAQ
                .setOnClickListener(tag_layout_click);

        findViewById(R.id.faq_select_card_layout)                           // 카드 FAQ
                .setOnClickListener(card_layout_click);

        findViewById(R.id.faq_select_sos_layout)                            // SOS FAQ
                .setOnClickListener(sos_layout_click);

        findViewById(R.id.faq_select_wallet_layout)                            // 지갑 FAQ
                .setOnClickListener(wallet_layout_click);

    }




    /* Button Click Event 부분 */


    View.OnClickListener tag_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // The flag string must match one of FAQ's four branches exactly, or FAQ opens with an
            // empty list.
            startActivity( new Intent(getApplicationContext(), FAQ.class).putExtra("flag", "tag") );
        }
    };

    View.OnClickListener card_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // "card" selects rows of kind 2 in FAQ.
            startActivity( new Intent(getApplicationContext(), FAQ.class).putExtra("flag", "card") );
        }
    };

    View.OnClickListener sos_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // "sos" selects rows of kind 3 in FAQ.
            startActivity( new Intent(getApplicationContext(), FAQ.class).putExtra("flag", "sos") );
        }
    };

    View.OnClickListener wallet_layout_click = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // "wallet" selects rows of kind 5 in FAQ.
            startActivity( new Intent(getApplicationContext(), FAQ.class).putExtra("flag", "wallet") );
        }
    };

    View.OnClickListener back_btn_click = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            finish();
        }
    };




    @Override
    public void onPause() {
        // Only reacts when another app's task is on top. Switching to FAQ inside this app keeps
        // this menu alive.
        if (isApplicationSentToBackground(this)) {
            // App enters background
            finish();
            try{
                MainActivity ma = (MainActivity) MainActivity.mainContext;
                ma.finish();
            }catch(Exception e){
            }
        }
        super.onPause();
    }





    /**
     * Same single-task check as in FAQ. An empty task list counts as still in the foreground.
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
