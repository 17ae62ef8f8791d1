/*
 * Runs the screen that picks one of five SOS alarm modes for the single device whose "mac" arrives
 * in the launching intent. On create it settles the UI language from a saved file or the system
 * locale, allowing only ko, en or ja, and applies it before inflating the layout. It then loads
 * device and user rows from the local database, builds a SmartTracker from the first user's
 * credentials and lights the circle for the stored alarm kind. Buttons 1 to 4 store kinds 0 to 3
 * in the database and through SmartTracker, and buttons 2 to 4 also speak a localized prompt.
 * Button 5 opens Patient_Setting_User, and onResume redraws from the database on return. Leaving
 * through either back path reloads the devices and posts the chosen device's settings to a server
 * on a background task.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import java.net.HttpURLConnection;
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

public class Patient_Setting extends AppCompatActivity {
    /**
     * Set to this instance in onCreate so that other screens can reach it through the class, and
     * it keeps that reference after the activity finishes.
     */
    static Context patient_setting_context;
    private DBHelper dbHelper;
    /**
     * Device key from the intent extra "mac"; every device lookup here compares each stored
     * device's getMac() against it with equals.
     */
    private String mac;

    SmartTracker smartTracker;

    /**
     * Reloaded from the database in onResume and on both exit paths, and read by
     * HttpTask_alarm_update on its background thread.
     */
    public ArrayList<Device> device_array;
    /**
     * Only the first element is ever read, to choose SmartTracker credentials.
     */
    private ArrayList<User> user_array;

    /**
     * Kept as a field because onResume rewrites it when the stored kind is 4.
     */
    private TextView patient_text5_2;

    /**
     * Indicator circles for kinds 0 to 4; each redraw turns exactly one on and the other four off.
     */
    private ImageView patient_img1;
    private ImageView patient_img2;
    private ImageView patient_img3;
    private ImageView patient_img4;
    private ImageView patient_img5;

    /**
     * Empty until onCreate reads it; after onCreate it is always "ko", "en" or "ja".
     */
    String languageToLoad = "";

    /**
     * Stays 0 when no device matches mac; a value outside 0 to 4 matches no switch case, so the
     * circles keep their current backgrounds.
     */
    private int alarm_kind = 0;

    /**
     * Private app file whose first line holds the chosen language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    /**
     * Parameter map handed to every speak call; nothing is put into it in this class.
     */
    HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Created in onCreate; its language is set only later, in the asynchronous onInit callback.
     */
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or unreadable file throws and is swallowed, leaving languageToLoad empty for
        // the fallback below.
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader buffered_reader = new BufferedReader(new InputStreamReader(fis));

            String language = buffered_reader.readLine();
            if (language != null) {
                languageToLoad = language;
            }

            fis.close();
        } catch (Exception e) {}

        // Falls back to the system locale's language code when the file gave nothing.
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Anything other than the three supported codes becomes "en"; for example a system locale
        // of "de" loads English.
        if (languageToLoad.equals("ko") || languageToLoad.equals("en") || languageToLoad.equals("ja")) {
        } else {
            languageToLoad = "en";
        }

        // Applied before setContentView so that the layout and later getString calls resolve in
        // the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_patient_setting);

        patient_setting_context = this;

        Intent intent = getIntent();
        mac = intent.getStringExtra("mac");

        // Database named "db", version 5; getDB runs before any of the reads below.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();

        device_array = dbHelper.getAllDeviceData();

        user_array = dbHelper.getAllUserData();

        // Requires at least one stored user, since get(0) on an empty list throws; local accounts
        // are keyed by email, others by unique id together with the social login name.
        if (user_array.get(0).getSocial_login().equals("local")) {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        } else {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        }

        // Reads the stored alarm kind of the device matching mac. If anything in the search
        // throws, the catch rewrites that device's setting to kind 0 with empty text and the
        // current language.
        try {
            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    alarm_kind = device_array.get(i).getAlarm_kind();

                    break;
                }
            }
        } catch (Exception e) {
            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    dbHelper.device_sos_alarm_setting(device_array.get(i).getMac(), 0, "", languageToLoad);

                    break;
                }
            }
        }

        // Only patient_text5_2 is kept beyond onCreate; the other views just receive fonts.
        TextView patient_text1 = (TextView)findViewById(R.id.patient_setting_title_text);
        TextView patient_text2 = (TextView)findViewById(R.id.patient_setting_layout1_text);
        TextView patient_text3_1 = (TextView)findViewById(R.id.patient_setting_layout2_text1);
        TextView patient_text3_2 = (TextView)findViewById(R.id.patient_setting_layout2_text2);
        TextView patient_text4_1 = (TextView)findViewById(R.id.patient_setting_layout3_text1);
        TextView patient_text4_2 = (TextView)findViewById(R.id.patient_setting_layout3_text2);
        TextView patient_text5_1 = (TextView)findViewById(R.id.patient_setting_layout4_text1);
        TextView patient_text5_2_label = (TextView)findViewById(R.id.patient_setting_layout4_text2);
        TextView patient_text6_1 = (TextView)findViewById(R.id.patient_setting_layout5_text1);
        patient_text5_2 = (TextView)findViewById(R.id.patient_setting_layout5_text2);

        patient_img1 = (ImageView)findViewById(R.id.patient_circle1);
        patient_img2 = (ImageView)findViewById(R.id.patient_circle2);
        patient_img3 = (ImageView)findViewById(R.id.patient_circle3);
        patient_img4 = (ImageView)findViewById(R.id.patient_circle4);
        patient_img5 = (ImageView)findViewById(R.id.patient_circle5);

        // Medium weight goes to the title, Regular to every other text view.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        patient_text1.setTypeface(typeface1);
        patient_text2.setTypeface(typeface);
        patient_text3_1.setTypeface(typeface);
        patient_text3_2.setTypeface(typeface);
        patient_text4_1.setTypeface(typeface);
        patient_text4_2.setTypeface(typeface);
        patient_text5_1.setTypeface(typeface);
        patient_text5_2_label.setTypeface(typeface);
        patient_text6_1.setTypeface(typeface);
        patient_text5_2.setTypeface(typeface);

        // Lights exactly the circle for the stored kind, so 2 turns on the third circle.
        switch (alarm_kind) {
            case 0:
                patient_img1.setBackgroundResource(R.drawable.circle_button_on);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 1:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_on);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 2:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_on);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 3:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_on);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 4:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_on);

                break;
        }

        // Shows the stored custom text after turning each "%22" back into a double quote, so
        // %22help%22 displays as "help"; empty text leaves the layout's own text in place.
        for (int i = 0; i < device_array.size(); i++) {
            if (device_array.get(i).getMac().equals(mac)) {
                Log.e("alarm_text", ":" + device_array.get(i).getAlarm_text().replace("%22", "\""));

                if (!device_array.get(i).getAlarm_text().replace("%22", "\"").equalsIgnoreCase("")) {
                    patient_text5_2.setText(device_array.get(i).getAlarm_text().replace("%22", "\""));
                }

                break;
            }
        }

        // Back, buttons 1 to 4 for kinds 0 to 3, and button 5 for the custom-text screen.
        findViewById(R.id.patient_setting_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.patient_btn1).setOnClickListener(btn1_click);
        findViewById(R.id.patient_btn2).setOnClickListener(btn2_click);
        findViewById(R.id.patient_btn3).setOnClickListener(btn3_click);
        findViewById(R.id.patient_btn4).setOnClickListener(btn4_click);
        findViewById(R.id.patient_btn5).setOnClickListener(btn5_click);

        // TTS
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    if (languageToLoad.equals("ko")) {
                        tts.setLanguage(Locale.KOREAN);
                    } else if (languageToLoad.equals("ja")) {
                        tts.setLanguage(Locale.JAPANESE);
                    } else {
                        tts.setLanguage(Locale.ENGLISH);
                    }

                    tts.setOnUtteranceProgressListener(mProgressListener);
                }
            }
        });

    }

    /**
     * Runs after onCreate and again when returning from Patient_Setting_User, reopening the
     * database so changes made there show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();

        device_array = new ArrayList<Device>();
        device_array = dbHelper.getAllDeviceData();

        // Same lookup and failure reset as in onCreate, now against the freshly loaded rows.
        try {
            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    alarm_kind = device_array.get(i).getAlarm_kind();

                    break;
                }
            }
        } catch (Exception e) {
            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    dbHelper.device_sos_alarm_setting(device_array.get(i).getMac(), 0, "", languageToLoad);

                    break;
                }
            }
        }

        // Same redraw as in onCreate, except that kind 4 also refreshes the custom text; other
        // kinds leave patient_text5_2 unchanged.
        switch (alarm_kind) {
            case 0:
                patient_img1.setBackgroundResource(R.drawable.circle_button_on);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 1:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_on);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 2:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_on);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 3:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_on);
                patient_img5.setBackgroundResource(R.drawable.circle_button_off);

                break;
            case 4:
                patient_img1.setBackgroundResource(R.drawable.circle_button_off);
                patient_img2.setBackgroundResource(R.drawable.circle_button_off);
                patient_img3.setBackgroundResource(R.drawable.circle_button_off);
                patient_img4.setBackgroundResource(R.drawable.circle_button_off);
                patient_img5.setBackgroundResource(R.drawable.circle_button_on);

                for (int i = 0; i < device_array.size(); i++) {
                    if (device_array.get(i).getMac().equals(mac)) {
                        patient_text5_2.setText(device_array.get(i).getAlarm_text().replace("%22", "\""));

                        break;
                    }
                }

                break;
        }
    }

    /**
     * Builds a form-encoded body: each name and value is URL-encoded as UTF-8, joined by "=" and
     * the pairs by "&". For example [("mac","EHISOS-AB"),("sos_alarm_content","a b")] gives
     * mac=EHISOS-AB&sos_alarm_content=a+b, and an empty list gives "".
     */
    private String getURLQuery(List<BasicNameValuePair> attrs) {
        StringBuilder result = new StringBuilder();

        boolean isFirst = true;

        for (BasicNameValuePair attr : attrs) {
            if (isFirst) {
                isFirst = false;
            } else {
                result.append("&");
            }

            // UTF-8 is a charset every Java platform must support, so this catch does not run in
            // practice.
            try {
                result.append(URLEncoder.encode(attr.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(attr.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * Background POST of the selected device's alarm settings. It returns the response field,
     * which is never assigned here, on the normal path and null after an I/O failure;
     * onPostExecute only calls super.
     */
    class HttpTask_alarm_update extends AsyncTask<Void, Void, String> {
        String urlString = "https://sos-alarm.example/alarm_update.php";
        String response = "";

        @Override
        protected String doInBackground(Void... values) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection)url.openConnection();

                // Delegates to the platform default verifier but checks the certificate against a
                // fixed host name instead of the hostname argument.
                urlConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("sos-alarm.example", session);
                    }
                });

                // Output must be enabled before getOutputStream is called, and input before the
                // response body is read.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                int d_s_pos = 0;

                // Linear search for mac. Requires a matching device: otherwise d_s_pos ends equal
                // to the size and the get below throws IndexOutOfBoundsException, which neither
                // catch handles.
                for (d_s_pos = 0; d_s_pos < device_array.size(); d_s_pos++) {
                    if (device_array.get(d_s_pos).getMac().equals(mac)) {
                        break;
                    }
                }

                // The capacity of 1 is only an initial size; four pairs are always added.
                List<BasicNameValuePair> values_send = null;
                values_send = new ArrayList<BasicNameValuePair>(1);

                // Kind 0 sends empty content and the app language; kind 4 sends the decoded custom
                // text and the device's country; kinds 1 to 3 send empty content and the device's
                // country. The mac is trimmed and prefixed, so " AB:CD " becomes EHISOS-AB:CD
                // before encoding.
                if (device_array.get(d_s_pos).getAlarm_kind() == 0) {
                    values_send.add(new BasicNameValuePair("mac", "EHISOS-" + device_array.get(d_s_pos).getMac().trim()));
                    values_send.add(new BasicNameValuePair("sos_alarm_kind", String.valueOf(0)));
                    values_send.add(new BasicNameValuePair("sos_alarm_content", ""));
                    values_send.add(new BasicNameValuePair("sos_alarm_country", languageToLoad.trim()));
                } else if (device_array.get(d_s_pos).getAlarm_kind() == 4) {
                    values_send.add(new BasicNameValuePair("mac", "EHISOS-" + device_array.get(d_s_pos).getMac().trim()));
                    values_send.add(new BasicNameValuePair("sos_alarm_kind", String.valueOf(device_array.get(d_s_pos).getAlarm_kind())));
                    values_send.add(new BasicNameValuePair("sos_alarm_content", device_array.get(d_s_pos).getAlarm_text().replace("%22", "\"")));
                    values_send.add(new BasicNameValuePair("sos_alarm_country", device_array.get(d_s_pos).getCountry().trim()));
                } else {
                    values_send.add(new BasicNameValuePair("mac", "EHISOS-" + device_array.get(d_s_pos).getMac().trim()));
                    values_send.add(new BasicNameValuePair("sos_alarm_kind", String.valueOf(device_array.get(d_s_pos).getAlarm_kind())));
                    values_send.add(new BasicNameValuePair("sos_alarm_content", ""));
                    values_send.add(new BasicNameValuePair("sos_alarm_country", device_array.get(d_s_pos).getCountry().trim()));
                }

                // getOutputStream opens the connection itself, so the later connect() call has no
                // further effect.
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(getURLQuery(values_send));
                writer.flush();
                writer.close();
                outputStream.close();

                urlConnection.connect();

                StringBuilder sb = new StringBuilder();

                // The body is read only on HTTP 200, with each line stored plus a trailing
                // newline; any other status leaves sb empty.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader_input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    while (true) {
                        String line = reader_input.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line + "\n");
                    }

                    reader_input.close();
                }

                urlConnection.disconnect();

                if (sb.toString().trim().equals("success")) {
                } else {
                }

                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reloads the devices first so the task posts what buttons 1 to 4 just wrote to the database.
     * The task is an inner class, so it still reads this activity's device_array and mac after
     * finish().
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            device_array = new ArrayList<Device>();
            device_array = dbHelper.getAllDeviceData();

            // Any exception from starting the task is swallowed, so the screen still closes.
            try {
                new HttpTask_alarm_update().execute();
            } catch (Exception e) {}

            finish();
        }
    };

    /**
     * Selects kind 0 without speech. It stores the device's existing text, decoded, and the app
     * language both locally and through SmartTracker.
     */
    View.OnClickListener btn1_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            patient_img1.setBackgroundResource(R.drawable.circle_button_on);
            patient_img2.setBackgroundResource(R.drawable.circle_button_off);
            patient_img3.setBackgroundResource(R.drawable.circle_button_off);
            patient_img4.setBackgroundResource(R.drawable.circle_button_off);
            patient_img5.setBackgroundResource(R.drawable.circle_button_off);

            // device_array is not reloaded after these writes, so the alarm text sent is the one
            // loaded in onCreate or onResume.
            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    dbHelper.device_sos_alarm_setting(device_array.get(i).getMac(), 0, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    smartTracker.sos_alarm_setting(device_array.get(i).getMac(), 0, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    break;
                }
            }
        }
    };

    /**
     * Selects kind 1, speaks its prompt and stores the kind with the existing text and language.
     */
    View.OnClickListener btn2_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            patient_img1.setBackgroundResource(R.drawable.circle_button_off);
            patient_img2.setBackgroundResource(R.drawable.circle_button_on);
            patient_img3.setBackgroundResource(R.drawable.circle_button_off);
            patient_img4.setBackgroundResource(R.drawable.circle_button_off);
            patient_img5.setBackgroundResource(R.drawable.circle_button_off);

            // A pitch and rate of 1 are the engine's normal values; QUEUE_FLUSH drops any prompt
            // still being spoken.
            tts.setPitch(1);
            tts.setSpeechRate(1);

            tts.speak(getResources().getString(R.string.patient_setting_layout2_2), TextToSpeech.QUEUE_FLUSH, map);

            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    dbHelper.device_sos_alarm_setting(device_array.get(i).getMac(), 1, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    smartTracker.sos_alarm_setting(device_array.get(i).getMac(), 1, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    break;
                }
            }
        }
    };

    /**
     * Selects kind 2; otherwise identical to btn2_click apart from its prompt string.
     */
    View.OnClickListener btn3_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            patient_img1.setBackgroundResource(R.drawable.circle_button_off);
            patient_img2.setBackgroundResource(R.drawable.circle_button_off);
            patient_img3.setBackgroundResource(R.drawable.circle_button_on);
            patient_img4.setBackgroundResource(R.drawable.circle_button_off);
            patient_img5.setBackgroundResource(R.drawable.circle_button_off);

            tts.setPitch(1);
            tts.setSpeechRate(1);

            tts.speak(getResources().getString(R.string.patient_setting_layout3_2), TextToSpeech.QUEUE_FLUSH, map);

            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    dbHelper.device_sos_alarm_setting(device_array.get(i).getMac(), 2, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    smartTracker.sos_alarm_setting(device_array.get(i).getMac(), 2, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    break;
                }
            }
        }
    };

    /**
     * Selects kind 3; otherwise identical to btn2_click apart from its prompt string.
     */
    View.OnClickListener btn4_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            patient_img1.setBackgroundResource(R.drawable.circle_button_off);
            patient_img2.setBackgroundResource(R.drawable.circle_button_off);
            patient_img3.setBackgroundResource(R.drawable.circle_button_off);
            patient_img4.setBackgroundResource(R.drawable.circle_button_on);
            patient_img5.setBackgroundResource(R.drawable.circle_button_off);

            tts.setPitch(1);
            tts.setSpeechRate(1);

            tts.speak(getResources().getString(R.string.patient_setting_layout4_2), TextToSpeech.QUEUE_FLUSH, map);

            for (int i = 0; i < device_array.size(); i++) {
                if (device_array.get(i).getMac().equals(mac)) {
                    dbHelper.device_sos_alarm_setting(device_array.get(i).getMac(), 3, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    smartTracker.sos_alarm_setting(device_array.get(i).getMac(), 3, device_array.get(i).getAlarm_text().replace("%22", "\""), languageToLoad);

                    break;
                }
            }
        }
    };

    /**
     * Opens the custom-text screen for the same device without touching the circles; onResume
     * redraws them from the database on return.
     */
    View.OnClickListener btn5_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getApplicationContext(), Patient_Setting_User.class).putExtra("mac", mac));
        }
    };

    /**
     * System back takes the same path as the on-screen back button: reload, post the settings,
     * then close.
     */
    @Override
    public void onBackPressed() {
        device_array = new ArrayList<Device>();
        device_array = dbHelper.getAllDeviceData();

        try {
            new HttpTask_alarm_update().execute();
        } catch (Exception e) {}

        super.onBackPressed();
    }

    /**
     * When an utterance finishes, onDone stops and shuts down the engine created in onCreate,
     * releasing it.
     */
    private UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String s) {
        }

        @Override
        public void onDone(String s) {
            try {
                tts.stop();
            } catch (Exception e) {}

            try {
                tts.shutdown();
            } catch (Exception e) {}
        }

        @Override
        public void onError(String s) { }
    };

    /**
     * Each cleanup step has its own try block, so a failure in one, for example an engine already
     * shut down by onDone, does not skip the rest.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            tts.stop();
        } catch (Exception e) {}

        try {
            tts.shutdown();
        } catch (Exception e) {}

        try {
            smartTracker.unbind(getApplicationContext());
        } catch (Exception e) {}
    }

    /**
     * When another app's activity is in front, closes this screen and the two screens reachable
     * through their static contexts; a missing one fails inside its own try and is ignored.
     */
    @Override
    public void onPause() {
        if (isApplicationSentToBackground(this)) {
            finish();

            try {
                ((Detail_SOS_Setting)Detail_SOS_Setting.detail_sos_setting_context).finish();
            } catch (Exception e) {}

            try {
                ((MainActivity)MainActivity.mainContext).finish();
            } catch (Exception e) {}

        }

        super.onPause();
    }

    /**
     * Asks for at most one running task, the most recent. Returns true only when its top activity
     * belongs to another package; an empty list returns false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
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
