/*
 * Shows the screen where the user picks which kind of device to register, and enforces per-kind
 * and total limits before moving on. onCreate first applies a saved or system language, then
 * inflates the layout, loads every stored device through DBHelper and counts them by kind. The
 * click listeners read those counts: an allowed choice starts Registration_nickname with a
 * device_kind extra and closes this screen, and a refused one shows PopupActivity_onebtn with a
 * message key. Back (button or system key) shows PopupActivity_twobtn. registration_cancel returns
 * to MainActivity.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Registration_select extends AppCompatActivity{

    /**
     * Static handle to the most recently created instance, assigned in onCreate just after the
     * layout is set.
     */
    static Context registration_select_context;
    private DBHelper dbHelper;
    private ArrayList<Device> device_array;

    /**
     * Per-kind totals filled once in onCreate, so the limits checked by the listeners reflect the
     * database as it was when this activity was created.
     */
    private int tracker_count = 0;
    private int sos_count = 0;
    private int krunk_count =0;
    private int wallet_count=0;

    /**
     * Private app file whose first line, if present, holds the chosen language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //언어부터 설정해
        try{
            // Any failure here, such as the file not existing yet, is swallowed and leaves
            // languageToLoad empty so the system locale is used instead.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String strline = br.readLine();

            if(strline != null){
                languageToLoad = strline;
            }

            fis.close();
        }catch (Exception e){
        }

        if(languageToLoad.equals("")){
            // Fallback to the device's current language, e.g. "ko" on a Korean-configured phone.
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only ko, en and ja are accepted; any other code, e.g. "fr", becomes "en".
        if(!languageToLoad.equals("ko") && !languageToLoad.equals("en") && !languageToLoad.equals("ja")){
            languageToLoad = "en";
        }

        Locale myLocale = new Locale(languageToLoad);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Applied before setContentView so the layout inflates with strings for the chosen locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_registration_select);
        registration_select_context = this;

        //디비 설정
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        device_array = dbHelper.getAllDeviceData();
        Collections.reverse(device_array);

        // Kinds 1 and 2 share tracker_count and kind 3 counts toward sos_count. Kind 4 counts
        // toward krunk_count, which no listener reads, and kind 5 counts toward wallet_count. Any
        // other kind only adds to device_array.size().
        for(int i = 0; i<device_array.size(); i++){
            if(device_array.get(i).getKind() == 1 || device_array.get(i).getKind() == 2){
                tracker_count++;
            }else if(device_array.get(i).getKind() == 3){
                sos_count++;
            }else if(device_array.get(i).getKind() == 4){
                krunk_count++;
            }else if(device_array.get(i).getKind() == 5){
                wallet_count++;
            }
        }
        Typeface typeface_0 = Typeface.createFromAsset(getAssets(),"NotoSans-Regular.ttf");
        Typeface typeface_1 = Typeface.createFromAsset(getAssets(),"NotoSans-Medium.ttf");

        TextView title_text = (TextView)findViewById(R.id.registration_select_title_text);
        TextView tag_big_text = (TextView)findViewById(R.id.registration_select_tag_big_text);
        TextView tag_small_text = (TextView)findViewById(R.id.registration_select_tag_small_text);
        TextView card_big_text = (TextView)findViewById(R.id.registration_select_card_big_text);
        TextView card_small_text = (TextView)findViewById(R.id.registration_select_card_small_text);
        TextView sos_big_text = (TextView)findViewById(R.id.registration_select_sos_big_text);
        TextView sos_small_text = (TextView)findViewById(R.id.registration_select_sos_small_text);
        TextView wallet_big_text = (TextView)findViewById(R.id.registration_select_wallet_big_text);

        title_text.setTypeface(typeface_1);
        tag_big_text.setTypeface(typeface_1);
        tag_small_text.setTypeface(typeface_0);
        card_big_text.setTypeface(typeface_1);
        card_small_text.setTypeface(typeface_0);
        sos_big_text.setTypeface(typeface_1);
        sos_small_text.setTypeface(typeface_0);
        wallet_big_text.setTypeface(typeface_1);

        // Each tile maps to one device_kind passed on: tag 1, card 2, sos 3, wallet 5.
        findViewById(R.id.registration_select_tag).setOnClickListener(select_tag);
        findViewById(R.id.registration_select_card).setOnClickListener(select_card);
        findViewById(R.id.registration_select_sos).setOnClickListener(select_sos);
        findViewById(R.id.registration_select_wallet).setOnClickListener(select_wallet);
        findViewById(R.id.registration_select_back_btn).setOnClickListener(back_btn);
    }

    View.OnClickListener select_tag = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Refuses once four or more trackers exist or five devices of any kind are stored.
            // With 3 trackers and 1 SOS (4 devices) the tag is allowed; with 4 trackers, or 5
            // devices in total, the popup is shown.
            if(tracker_count>3 || device_array.size() >= 5){
                Bundle bundle = new Bundle();
                bundle.putString("Message", "registration_tracker_count");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                // The popup is launched through a one-shot PendingIntent; if sending is cancelled
                // the exception is ignored and nothing is shown.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }else{
                Intent intent = new Intent(getApplicationContext(), Registration_nickname.class);
                intent.putExtra("device_kind", 1);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so leaving the nickname
                // screen does not come back to it.
                finish();
            }
        }
    };

    View.OnClickListener select_card = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same limit as the tag tile, but an allowed choice passes device_kind 2.
            if(tracker_count>3 || device_array.size() >= 5){
                Bundle bundle = new Bundle();
                bundle.putString("Message", "registration_tracker_count");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }else{
                Intent intent = new Intent(getApplicationContext(), Registration_nickname.class);
                intent.putExtra("device_kind", 2);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Allows an SOS device only when none is registered yet and fewer than five devices exist in
     * total; otherwise shows the registration_sos_count popup.
     */
    View.OnClickListener select_sos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //sos 하나 등록되어 있는지 확인.
            if(sos_count < 1 && device_array.size() < 5){
                Intent intent = new Intent(getApplicationContext(), Registration_nickname.class);
                intent.putExtra("device_kind", 3);
                startActivity(intent);
                finish();
            }else{
                Bundle bundle = new Bundle();
                bundle.putString("Message", "registration_sos_count");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
    };

    View.OnClickListener select_wallet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wallet follows the SOS rule: at most one wallet, and only while fewer than five
            // devices are stored in total.
            if(wallet_count < 1 && device_array.size() < 5){
                Intent intent = new Intent(getApplicationContext(), Registration_nickname.class);
                intent.putExtra("device_kind", 5);
                startActivity(intent);
                finish();
            }else{
                Bundle bundle = new Bundle();
                bundle.putString("Message", "registration_sos_count");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
    };

    View.OnClickListener back_btn = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Back does not leave directly; it opens a two-button popup carrying the
            // registration_cancel message key.
            Bundle bundle = new Bundle();
            bundle.putString("Message", "registration_cancel");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    };

    /**
     * Leaves the registration flow by starting MainActivity and finishing this screen.
     */
    public void registration_cancel(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key shows the same confirmation popup as the on-screen back button
        // instead of calling super, so it never closes the activity on its own.
        Bundle bundle = new Bundle();
        bundle.putString("Message", "registration_cancel");
        Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    @Override
    public void onPause() {
        // When another app's activity is now in front, this screen and the activity held in
        // MainActivity.mainContext are both finished; any failure of that cast or call is ignored.
        if (isApplicationSentToBackground(this)) {
            finish();
            try {
                ((MainActivity) MainActivity.mainContext).finish();  // 메인 액티비티 종료
            }catch(Exception e){
            }
        }
        super.onPause();
    }

    // True when the top task no longer belongs to this app's package.
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single front-most task is requested; an empty list makes the method return
        // false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            if (!tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
