/*
 * Shows one category of FAQ entries as an expandable list. It first chooses a language from a
 * saved file or the system locale, then loads every FAQ row through DBHelper_faq. It keeps only
 * rows whose language matches and whose kind matches the category named by the "flag" intent
 * extra, and hands the questions and answers to FAQ_Expandable_Adapter. Each question becomes a
 * group, and childList maps that question text to its single answer. When another app's task comes
 * to the top, onPause finishes this screen, FAQ_Select and MainActivity.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FAQ extends AppCompatActivity {

    /**
     * Overwritten in onCreate by the "flag" extra. The launching intent must carry that extra:
     * without it this becomes null and the first flag.equals call throws.
     */
    private String flag = "";

    public ExpandableListView expandableListView;

    public FAQ_Expandable_Adapter mCustomExpListViewAdapter;

    /**
     * Keyed by question text. If two rows in the same category share a question, the later answer
     * replaces the earlier one while parentList keeps both entries, so both groups show the later
     * answer.
     */
    public HashMap<String, FAQ_Child_Data> childList;

    public ArrayList<FAQ_Child_Data> child_a_list;

    public ArrayList<String> parentList;

    /**
     * Always ends up as "en", "ko" or "ja" after the checks in onCreate, because FAQ rows are
     * filtered by exact equality with it.
     */
    String languageToLoad = "";      // 다국어 설정용 (영어 한국어 일본어)
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    private DBHelper_faq dbHelper_faq;

    private ArrayList<FAQ_class> faq_list = new ArrayList<FAQ_class>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads only the first line of the language file. Any failure, such as the file not
        // existing yet, is swallowed and languageToLoad stays "", which triggers the locale
        // fallback below.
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
        // An empty saved value falls back to the system language code.
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        // Any other code is forced to "en". For example, a French system gives "fr", which becomes
        // "en", so only English rows are shown.
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        // The locale is applied before setContentView so layout strings resolve in the chosen
        // language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_faq);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");


        // DB 파일을 다루는 객체 선언
        try{
            // Exceptions here are swallowed. If the helper fails to construct, dbHelper_faq stays
            // null and the getAllFAQ call after this block throws instead.
            int DB_VERSION = 4;
            String DB_NAME = "db_faq.db";       // 가져올 DB 파일

            dbHelper_faq = new DBHelper_faq( getApplicationContext(), DB_NAME, null, DB_VERSION );

            dbHelper_faq.getDB();
            faq_list = dbHelper_faq.getAllFAQ();

        }catch(Exception e){
        }



        parentList = new ArrayList<>();

        // Queries again outside the try, replacing the list loaded above.
        faq_list = dbHelper_faq.getAllFAQ();

        // Maps the flag to a row kind: "tag" is 1, "card" is 2, "sos" is 3, "wallet" is 5. With
        // flag "sos" and language "ko", a row of kind 3 in "ko" is added and a row of kind 3 in
        // "en" is skipped. Any other flag leaves childList null and parentList empty, so the list
        // shows no groups.
        if(flag.equals("tag")){

            childList = new HashMap<String, FAQ_Child_Data>();

            for(int i = 0 ; i < faq_list.size() ; ++i){

                if( faq_list.get(i).getLanguage().equals(languageToLoad)
                        && faq_list.get(i).getKind() == 1 ){

                    parentList.add( faq_list.get(i).getQuestion() );

                    FAQ_Child_Data temp = new FAQ_Child_Data(faq_list.get(i).getAnswer());

                    childList.put( faq_list.get(i).getQuestion(), temp );
                }
            }

        }else if(flag.equals("card")){

            childList = new HashMap<String, FAQ_Child_Data>();

            for(int i = 0 ; i < faq_list.size() ; ++i){

                if( faq_list.get(i).getLanguage().equals(languageToLoad)
                        && faq_list.get(i).getKind() == 2 ){

                    parentList.add( faq_list.get(i).getQuestion() );

                    FAQ_Child_Data temp = new FAQ_Child_Data(faq_list.get(i).getAnswer());

                    childList.put( faq_list.get(i).getQuestion(), temp );
                }
            }

        }else if(flag.equals("sos")){

            childList = new HashMap<String, FAQ_Child_Data>();

            for(int i = 0 ; i < faq_list.size() ; ++i){

                if( faq_list.get(i).getLanguage().equals(languageToLoad)
                        && faq_list.get(i).getKind() == 3 ){

                    parentList.add( faq_list.get(i).getQuestion() );

                    FAQ_Child_Data temp = new FAQ_Child_Data(faq_list.get(i).getAnswer());

                    childList.put( faq_list.get(i).getQuestion(), temp );
                }
            }

        }else if(flag.equals("wallet")){

            childList = new HashMap<String, FAQ_Child_Data>();

            for(int i = 0 ; i < faq_list.size() ; ++i){

                if( faq_list.get(i).getLanguage().equals(languageToLoad)
                        && faq_list.get(i).getKind() == 5 ){

                    parentList.add( faq_list.get(i).getQuestion() );

                    FAQ_Child_Data temp = new FAQ_Child_Data(faq_list.get(i).getAnswer());

                    childList.put( faq_list.get(i).getQuestion(), temp );
                }
            }
        }






        // The adapter holds these same list and map objects, so later changes to them show only
        // after the adapter is notified.
        expandableListView = (ExpandableListView)findViewById(R.id.elv_list);
        mCustomExpListViewAdapter = new FAQ_Expandable_Adapter(FAQ.this, parentList, childList);
        expandableListView.setAdapter(mCustomExpListViewAdapter);




        /* Expandable Click Listener */

        // 그룹(Parent)의 화살표 버튼을 눌러 리스트가 펼쳐질 때 발생하는 이벤트
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {

            }
        });

        // 그룹(Parent)의 화살표 버튼을 눌러 리스트가 접힐 때 발생하는 이벤트
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {

            }
        });


        // Returning false leaves child click handling to the list's default behaviour.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long i2) {
                return false;
            }
        });



        findViewById(R.id.faq_back_btn)
                    .setOnClickListener(back_btn);


    }

    /**
     * Created as an instance field before onCreate runs, so it is already non-null when attached
     * to the back button.
     */
    View.OnClickListener back_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };



    @Override
    public void onPause() {
        // The check runs before super.onPause. Each cross-activity finish is wrapped separately so
        // a null or mismatched static reference in one does not stop the other.
        if (isApplicationSentToBackground(this)) {
            // App enters background
            finish();
            try{
                FAQ_Select fs = (FAQ_Select) FAQ_Select.faq_select_context;
                fs.finish();
            }catch(Exception e){
            }
            try{
                MainActivity ma = (MainActivity) MainActivity.mainContext;
                ma.finish();
            }catch(Exception e){
            }
        }
        super.onPause();
    }

    /**
     * Looks only at the single topmost task. It returns true when that task's top activity belongs
     * to another package, and false when the list is empty or the top is this app.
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
