/*
 * Lets the user enter the SOS alarm message for one tracker device, picked by the "mac" intent
 * extra, hear it read aloud by text-to-speech, and save it. onCreate reads the saved UI language
 * from a private file and applies it as the locale. It then loads the devices and users from the
 * local database, builds a SmartTracker for the first user and fills the text box with that
 * device's stored message. Confirming writes the message to the database and the SmartTracker,
 * reloads the device list, starts a background POST of the stored values and closes the screen.
 * The back button and the back key open a two-button popup instead of closing.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;

public class Patient_Setting_User extends AppCompatActivity {
    /**
     * Assigned to the running instance in onCreate, so the screen can be reached through this
     * static field without an instance reference.
     */
    static Context patient_setting_user_context;
    SmartTracker smartTracker;
    private EditText patient_edittext;
    private Button play_btn;
    private TextToSpeech tts;
    private ArrayList<User> user_array;
    private DBHelper dbHelper;
    public ArrayList<Device> device_array;

    /**
     * True after the play button started speech and false after a second press stopped it; nothing
     * else changes it.
     */
    private boolean play_flag = false;
    /**
     * Device address from the launching intent. It selects the device in onCreate, in the confirm
     * handler and in the upload task.
     */
    private String mac;
    /**
     * After onCreate this always holds "ko", "en" or "ja". It picks the speech voice and is passed
     * as the language to both save calls.
     */
    String languageToLoad = "";
    /**
     * Private app file whose first line holds the language code read in onCreate.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";


    /**
     * Utterance parameters for the HashMap overload of speak. Progress callbacks such as onDone
     * fire only for utterances that carry an utterance id, which onCreate puts in this map.
     */
    HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Each finished utterance queues the current text again, so playback repeats until the play
     * button calls stop. The text is re-read from the box each round, so edits are heard on the
     * next pass.
     */
    private UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            // Speaking start!
        }

        @Override
        public void onDone(String utteranceId) {
            // Speaking stopped.
            tts.setPitch(1.0f);
            // Pitch and rate are reset to the default 1.0 on every repeat.
            tts.setSpeechRate(1.0f);
            tts.speak(patient_edittext.getText().toString(), TextToSpeech.QUEUE_FLUSH, map);
        }

        @Override
        public void onError(String utteranceId) {
            // There was an error.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here, such as the file not existing yet, is swallowed and leaves
        // languageToLoad at "", so the system locale is used below.
        try {

            FileInputStream fIn = openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fIn));
            String readString = null;

            readString = bufferedReader.readLine();


            // readLine returns null for an empty file, which is treated the same as a missing one.
            if (readString != null)
                languageToLoad = readString;
            else languageToLoad = "";


            fIn.close();

        }catch (Exception localException){}

        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only three languages are supported; any other code, for example "fr", becomes "en".
        if (!languageToLoad.equals("ko")
                && !languageToLoad.equals("en")
                && !languageToLoad.equals("ja"))
            languageToLoad = "en";

        // The locale is applied before setContentView so the layout's strings resolve in the
        // chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_patient_setting_user);



        patient_setting_user_context = Patient_Setting_User.this;

        // If the extra is absent this is null, no device matches in the loop below and the text
        // box stays empty.
        mac = getIntent().getStringExtra("mac");

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        device_array = dbHelper.getAllDeviceData();
        user_array = dbHelper.getAllUserData();

        // Only the first user row is used, so the user table must hold at least one row or get(0)
        // throws. Local accounts are keyed by email, and other accounts by unique id plus the
        // login kind.
        if(user_array.get(0).getSocial_login().equals("local")) {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        }
        else {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        }

        TextView patient_setting_user_title_text = findViewById(R.id.patient_setting_user_title_text);
        TextView patient_setting_user_text = findViewById(R.id.patient_setting_user_text);
        patient_edittext = findViewById(R.id.patient_setting_user_edittext);
        Button patient_setting_user_confirm_btn = findViewById(R.id.patient_setting_user_confirm_btn);
        play_btn = findViewById(R.id.patient_setting_user_play_btn);

        Typeface book = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        patient_setting_user_title_text.setTypeface(medium);
        patient_setting_user_text.setTypeface(medium);
        patient_edittext.setTypeface(book);
        patient_setting_user_confirm_btn.setTypeface(medium);

        findViewById(R.id.patient_setting_user_confirm_btn).setOnClickListener(confirm_btn_click);
        findViewById(R.id.patient_setting_user_back_btn).setOnClickListener(back_btn_click);
        // Confirm starts disabled. It is enabled below when a stored message exists, and
        // afterwards by the text watcher.
        findViewById(R.id.patient_setting_user_confirm_btn).setEnabled(false);

        // Only the first device with a matching address is used. Stored text has "%22" turned back
        // into a double quote, e.g. Help%22me becomes Help"me. A blank stored message leaves the
        // box empty and confirm disabled.
        for (int i = 0; i < device_array.size(); i++) {
            if(device_array.get(i).getMac().equals(mac)) {
                if(!device_array.get(i).getAlarm_text().replace("%22", "\"").equalsIgnoreCase("")) {
                    patient_edittext.setText(device_array.get(i).getAlarm_text().replace("%22", "\""));
                    findViewById(R.id.patient_setting_user_confirm_btn).setEnabled(true);
                }
                break;
            }
        }

        play_btn.setOnClickListener(play_btn_click);

        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");

        //Init와 동시에 구현사항 메소드
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            // Runs asynchronously once the speech engine has bound, so speech requests made before
            // this point may not use the chosen voice.
            @Override
            public void onInit(int status) {
                if(status != 6) {

                    // The voice follows the UI language chosen in onCreate.
                    if (languageToLoad.equals("ko"))
                        tts.setLanguage(Locale.KOREA);
                    else if (languageToLoad.equals("en"))
                        tts.setLanguage(Locale.ENGLISH);
                    else if (languageToLoad.equals("ja"))
                        tts.setLanguage(Locale.JAPANESE);

                    tts.setOnUtteranceProgressListener(mProgressListener);
                }

                //보이스 출력 시 이벤트 처리

                if(status==TextToSpeech.SUCCESS){
                    tts.setOnUtteranceProgressListener(mProgressListener);
                }
            }
        });

        patient_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Confirm is enabled exactly while the box holds text; deleting the last character
                // disables it again.
                if(patient_edittext.getText().length() > 0) {
                    findViewById(R.id.patient_setting_user_confirm_btn).setEnabled(true);
                }
                else {
                    findViewById(R.id.patient_setting_user_confirm_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    View.OnClickListener play_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The first press starts speech and shows the pause icon; the next press stops it and
            // shows the play icon. QUEUE_FLUSH drops anything already queued, so there is never
            // more than one utterance pending.
            if(play_flag == false) {
                play_flag = true;
                play_btn.setBackgroundResource(R.drawable.music_pause);

                //PITCH = 음성의 높낮이 ...Default = 1.0f
                tts.setPitch(1.0f);
                //SPEECH_RATE  : 음성의 빠르기.. Default = 1.0f
                tts.setSpeechRate(1.0f);
                //QUEUE_FLUSH : 진행중인 음성 멈추기
                tts.speak(patient_edittext.getText().toString(), TextToSpeech.QUEUE_FLUSH, map);
            }
            else {
                play_flag = false;
                play_btn.setBackgroundResource(R.drawable.music_play);

                tts.stop();
            }
        }
    };

    View.OnClickListener confirm_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the first device whose address matches is saved, in both the database and the
            // SmartTracker.
            for (int i = 0; i < device_array.size(); i++) {
                if(device_array.get(i).getMac().equals(mac)) {

                    // Both calls use alarm kind 4 and the current UI language.
                    dbHelper.device_sos_alarm_setting(device_array.get(i).getMac(), 4, patient_edittext.getText().toString(), languageToLoad);
                    smartTracker.sos_alarm_setting(device_array.get(i).getMac(), 4, patient_edittext.getText().toString(), languageToLoad);

                    break;
                }
            }

            // The list is reloaded so the upload task reads the values just saved (kind, text,
            // country) rather than those loaded in onCreate.
            device_array = new ArrayList<Device>();
            device_array = dbHelper.getAllDeviceData();
            setting_complete();
        }
    };

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Instead of closing, the screen opens the two-button popup with the
            // "patient_user_setting_cancel" message, sent as a one-shot PendingIntent; a canceled
            // send is ignored.
            Bundle mBundle = new Bundle();
            mBundle.putString("Message", "patient_user_setting_cancel");

            Intent mIntent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
            mIntent.putExtras(mBundle);
            PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0 , mIntent, PendingIntent.FLAG_ONE_SHOT);

            try {
                pie.send();
            } catch (PendingIntent.CanceledException e) {

            }
        }
    };

    /**
     * The upload is started but not awaited: the SmartTracker is unbound and the activity finishes
     * right away, and the task's result is not used.
     */
    public void setting_complete() {
        try {
            HttpTask_alarm_update httpTask2 = new HttpTask_alarm_update();
            httpTask2.execute();
        }
        catch (Exception e)
        {

        }

        try {
            smartTracker.unbind(getApplicationContext());
        }
        catch (Exception e) { }
        finish();
    }

    /**
     * Closes without saving anything; an exception from unbind is ignored.
     */
    public void setting_cancel() {
        try {
            smartTracker.unbind(getApplicationContext());
        }
        catch (Exception e) { }
        finish();
    }

    /**
     * Posts the saved alarm settings of the current device as a URL-encoded form. It returns the
     * empty response field when the request completes and null after an I/O error.
     */
    class HttpTask_alarm_update extends AsyncTask<Void, Void, String> {

        String urlString = "https://alarm-server.example/alarm_update.php";
        String response = "";

        @Override
        protected String doInBackground(Void... voids) {

            HttpsURLConnection conn = null;
            try {
                URL url = new URL(this.urlString);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv =
                                HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("alarm-server.example", session);
                    }
                });

                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                int loc = device_array.size();

                for (int i=0; i<device_array.size(); i++) {
                    if (device_array.get(i).getMac().equals(mac)) {
                        loc = i;
                        break;
                    }
                }

                // Four form fields are sent. The address gets an "EHISOS-" prefix, e.g. AA:BB
                // becomes EHISOS-AA:BB, which is encoded as EHISOS-AA%3ABB.
                List<BasicNameValuePair> params = new ArrayList<>(1);

                params.add(new BasicNameValuePair("mac", "EHISOS-" + device_array.get(loc).getMac()));
                params.add(new BasicNameValuePair("sos_alarm_kind", String.valueOf(device_array.get(loc).getAlarm_kind())));
                // The content is trimmed and "%22" is turned back into a quote; the encoder then
                // writes the quote as %22 again, so a%22b goes out as a%22b.
                params.add(new BasicNameValuePair("sos_alarm_content", device_array.get(loc).getAlarm_text().trim().replace("%22", "\"")));
                params.add(new BasicNameValuePair("sos_alarm_country", device_array.get(loc).getCountry()));

                // The form body is written and closed before the response code is read, which is
                // what sends the request.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                StringBuilder sb = new StringBuilder();

                // The body is collected only on HTTP 200, line by line with a newline added after
                // each line; any other status leaves it empty.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new
                            InputStreamReader(conn.getInputStream()));

                    for (;;) {
                        String line = br.readLine();
                        if (line == null) break;
                        sb.append(line+"\n");
                    }

                    br.close();

                }
                conn.disconnect();


                if (sb.toString().trim().equals("success"))
                {

                }

                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is closed here on both the success and the error paths.
                if (conn != null) conn.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String send_parameter) {
            super.onPostExecute(send_parameter);
        }
    }

    /**
     * Joins pairs as name=value with "&" between them, UTF-8 URL-encoding both parts. For example,
     * pairs (a, "x y") and (b, "1") give "a=x+y&b=1", and an empty list gives "".
     */
    private String getURLQuery(List<BasicNameValuePair> params){
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(BasicNameValuePair pair : params){
            if(first){
                first = false;
            }else {
                result.append("&");
            }

            try{
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * The back key opens the same cancel popup as the back button.
     */
    @Override
    public void onBackPressed() {
        Bundle mBundle = new Bundle();
        mBundle.putString("Message", "patient_user_setting_cancel");

        Intent mIntent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
        mIntent.putExtras(mBundle);
        PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0 , mIntent, PendingIntent.FLAG_ONE_SHOT);

        try {
            pie.send();
        } catch (PendingIntent.CanceledException e) {

        }
    }

    @Override
    public void onPause() {

        // When another app's activity is on top, this screen and the three screens held in static
        // context fields are finished. Each finish has its own try, so an unset or null field does
        // not stop the others.
        if(isApplicationSentToBackground(this))
        {
            finish();
            try{
                ((Patient_Setting) Patient_Setting.patient_setting_context).finish();
            }
            catch(Exception e){   }

            try{
                ((Detail_SOS_Setting) Detail_SOS_Setting.detail_sos_setting_context).finish();
            }
            catch(Exception e){   }

            try{
                ((MainActivity) MainActivity.mainContext).finish();
            }
            catch(Exception e) {   }

        }
        super.onPause();
    }

    /**
     * Looks only at the most recent task and returns true when its top activity belongs to a
     * different package. An empty task list gives false.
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

    @Override
    public void onDestroy() {
        // The speech engine is stopped and released and the SmartTracker unbound, each in its own
        // try so one failure does not skip the rest. Unbind runs here even after setting_complete
        // or setting_cancel already called it, and any exception from the repeat is swallowed.
        super.onDestroy();

        try{
            tts.stop();
        }
        catch(Exception e){

        }
        try{
            tts.shutdown();
        }
        catch(Exception e){

        }


        try {
            smartTracker.unbind(getApplicationContext());
        }
        catch (Exception e) { }

    }
}
