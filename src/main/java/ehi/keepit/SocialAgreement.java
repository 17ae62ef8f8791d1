/*
 * Shows the terms that a social-login user must accept before entering account details, loaded
 * from the server for that user's unique_id, login provider and country. onCreate applies the
 * saved language, puts up a loading overlay, reads the login extras and starts
 * HttpTask_social_agreement. That task posts the form, parses the "context" array into
 * Agreement_list_item rows and signals the UI thread through handler. The master checkbox and
 * setcheck keep terms_flag and the submit button in step with the rows, and submit_btn_click joins
 * the accepted ids and forwards every extra to Social_userinfo_input. While the overlay is up,
 * loading_btn_flag is set, and the master box, submit and the hardware back key do nothing.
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
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SocialAgreement extends AppCompatActivity {
    private CheckBox all_check;
    /**
     * Filled from the launching intent's extras in onCreate and passed on unchanged to the server
     * request and the next screen; a missing extra becomes null there, not the empty default shown
     * here.
     */
    private String unique_id="",social_login="",country="",email="",name="",password="",version="",device_info="";
    /**
     * Space-separated unique_id values of the checked rows, built by submit_btn_click and sent on
     * as the "server_checked" extra.
     */
    private String encode_email="",encode_password="",encode_unique_id="",server_checked="";
    private DBHelper dbHelper;
    /**
     * Last parsed server reply; its "context" array is kept in jarray so the master checkbox can
     * rebuild every row from it.
     */
    private JSONObject jsonObject = new JSONObject();
    private JSONArray jarray = new JSONArray();
    /**
     * Rows shown in the list; the master box and the request task replace the whole list instead
     * of editing it, and handler wraps whatever list is current in a new adapter.
     */
    ArrayList<Agreement_list_item> AgreementArrayList = new ArrayList<Agreement_list_item>();

    private GlobalApplication applicationClass;
    ListView listview;
    SocialAgreementListViewAdapter adapter;
    private ArrayList<User> user_array = new ArrayList<>();
    RelativeLayout loading_layout;
    /**
     * Volatile because the timer and request threads write these while the UI thread reads them;
     * loading_btn_flag is set by loading_start and cleared only by a what=10 message to handler.
     */
    private volatile boolean loading_btn_flag = false,loading_thread_flag=false;
    Window win;
    loadingThread loading_thread;
    /**
     * Private app file whose first line holds the chosen language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";
    boolean name_flag=false,email_flag=false,terms_flag=false,email_exist_flag=false;
    String mail_format = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
    /**
     * Static so the list adapter can reach this activity and call setcheck when a row's box
     * changes.
     */
    static Context socialagreement_context;
    private String countryCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure here, such as the file not existing, is swallowed and leaves
            // languageToLoad empty.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(fis));
            String str = bufferedReader2.readLine();
            if(str!=null){
                languageToLoad = str;
            }
            fis.close();
        } catch (Exception e) {
        }

        // With no saved choice, the device locale's language is used.
        if(languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        // Only English, Korean and Japanese are kept; any other code, for example "fr", falls back
        // to "en".
        if(!languageToLoad.equals("en")&&!languageToLoad.equals("ko")&&!languageToLoad.equals("ja")){
            languageToLoad = "en";
        }
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration must change before the layout is set, so that inflated views pick up
        // strings in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        win = this.getWindow();
        // The layout goes on the window directly, and loading_start adds its overlay through the
        // same window, so win must be assigned first.
        win.setContentView(R.layout.activity_social_agreement);
        listview = (ListView) findViewById(R.id.agreement_listview);

        // The overlay goes up before the request starts, so the user cannot act on the list while
        // it is still empty.
        loading_start();

        socialagreement_context = SocialAgreement.this;

        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        password =intent.getStringExtra("password");
        name = intent.getStringExtra("name");
        unique_id=intent.getStringExtra("unique_id");
        social_login=intent.getStringExtra("social_login");
        version=intent.getStringExtra("version");
        device_info=intent.getStringExtra("device_info");
        country=intent.getStringExtra("country");

        try{
            // Runs the request off the UI thread; rows reach the list later through handler.
            new SocialAgreement.HttpTask_social_agreement().execute();
        } catch (Exception e) {
        }

        Typeface.createFromAsset(getAssets(),"NotoSans-Regular.ttf");

        // Submit stays disabled until every row is checked, through either the master box or
        // setcheck.
        findViewById(R.id.social_agreement_btn).setEnabled(false);
        findViewById(R.id.social_agreement_btn).setOnClickListener(agreement_btn_click);

        all_check = (CheckBox) findViewById(R.id.social_agreement_all_check);
        all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the overlay is shown.
                if(!loading_btn_flag){
                    // At onClick time isChecked already holds the new state; every row is rebuilt
                    // from jarray with that state, and a malformed element stops the loop, leaving
                    // only the rows built before it.
                    if(all_check.isChecked()) {
                        AgreementArrayList = new ArrayList<Agreement_list_item>();
                        try {
                            for (int i = 0; i < jarray.length(); i++) {
                                AgreementArrayList.add(new Agreement_list_item(jarray.getJSONObject(i).getString("title"), jarray.getJSONObject(i).getString("link"), jarray.getJSONObject(i).getString("requires"),jarray.getJSONObject(i).getString("unique_id"), true));
                            }
                        } catch (Exception e) {
                        }
                        terms_flag=true;
                        findViewById(R.id.social_agreement_btn).setEnabled(true);
                    }else{
                        AgreementArrayList = new ArrayList<Agreement_list_item>();
                        try {
                            for (int i = 0; i < jarray.length(); i++) {
                                AgreementArrayList.add(new Agreement_list_item(jarray.getJSONObject(i).getString("title"), jarray.getJSONObject(i).getString("link"), jarray.getJSONObject(i).getString("requires"),jarray.getJSONObject(i).getString("unique_id"), false));
                            }
                        } catch (Exception e) {
                        }
                        terms_flag=false;
                        findViewById(R.id.social_agreement_btn).setEnabled(false);
                    }
                    // arg1 = 1 tells handler to wrap the new list in a fresh adapter on the UI
                    // thread.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        });

        TelephonyManager tManager = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // CDMA phones are skipped and countryCode stays empty; otherwise the network ISO code is
        // upper-cased, e.g. "kr" becomes "KR".
        if(tManager.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA){
            countryCode = tManager.getNetworkCountryIso().toUpperCase();
        }
        findViewById(R.id.social_agreement_back_btn).setOnClickListener(back_btn_click);
    }

    public void social_back() {
        finish();

    }
    /**
     * Called by the adapter with the row position and its new state; the loop clears the master
     * box at the first unchecked row and counts checked rows up to it. With three rows and the
     * second unchecked, it stops at i=1 with cnt=1, and since 1 is not 3 the button is disabled.
     */
    public void setcheck(int position,boolean flag) {
        AgreementArrayList.get(position).setCheck_state(flag);
        int cnt=0;
        for(int i=0;i<AgreementArrayList.size();i++){
            if(!AgreementArrayList.get(i).getCheck_state()){
                all_check.setChecked(false);
                break;
            }else{
                cnt++;
            }
        }
        // An empty list gives cnt=0 equal to size 0, so the button is enabled with nothing to
        // accept.
        if(cnt==AgreementArrayList.size()){
            terms_flag=true;
            findViewById(R.id.social_agreement_btn).setEnabled(true);
        }else{
            terms_flag=false;
            findViewById(R.id.social_agreement_btn).setEnabled(false);
        }

    }

    public void button_click_function() {
        submit_btn_click();
    }

    /**
     * Starts a new overlay, then walks the rows in order. If any row with requires "1" is
     * unchecked, it clears server_checked and returns, and the overlay stays until its timer
     * removes it after about 15 s. With checked rows whose ids are "3" and "7", server_checked
     * becomes "3 7".
     */
    public void submit_btn_click() {
        if(!loading_btn_flag) {
            loading_start();
            for (int i = 0; i < AgreementArrayList.size(); i++) {
                if(AgreementArrayList.get(i).getRequire().equals("1")&&!AgreementArrayList.get(i).getCheck_state()){
                    server_checked="";
                    return;
                }else{
                    if(AgreementArrayList.get(i).getCheck_state()){
                        if(server_checked.equals("")){
                            server_checked = AgreementArrayList.get(i).getUnique_id();
                        }else{
                            server_checked = server_checked + " " + AgreementArrayList.get(i).getUnique_id();
                        }
                    }
                }
            }
            // Stopping the timer posts what=10, which removes the overlay and clears
            // loading_btn_flag.
            loading_thread.loadingThread_stop();

            Intent intent = new Intent(getApplicationContext(), Social_userinfo_input.class);
            intent.putExtra("email", email);
            intent.putExtra("password", password);
            intent.putExtra("name",name);
            intent.putExtra("unique_id", unique_id);
            intent.putExtra("social_login", social_login);
            intent.putExtra("version", version);
            intent.putExtra("device_info", device_info);
            intent.putExtra("country", country);
            intent.putExtra("server_checked", server_checked);
            startActivity(intent);
            // Finishing here means going back from the next screen does not return to this list.
            finish();
        }
    }
    /**
     * Asks the two-button popup to confirm leaving; unlike onBackPressed, this does not check
     * loading_btn_flag.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "social_back_btn_popup");
            Intent intent1 = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
            intent1.putExtras(bundle);
            // A one-shot PendingIntent that is sent at once, so the popup starts from the
            // application context.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    };

    View.OnClickListener agreement_btn_click = new View.OnClickListener() {
        public void onClick(View v) {
            button_click_function();
        }
    };

    /**
     * Posts the user's identifiers, builds the rows and reports success or failure on its own; the
     * String it returns is not used.
     */
    class HttpTask_social_agreement extends AsyncTask<Void, Void, String> {
        String urlString="https://app-server.example/social_member_certify.php";
        String response = "";

        @Override
        protected String doInBackground(Void... urls) {
            HttpsURLConnection httpURLConnection = null;
            try {
                URL url = new URL(urlString);

                httpURLConnection = (HttpsURLConnection)url.openConnection();

                // Checks the server certificate against the fixed server host name
                HostnameVerifier hv =
                        new HostnameVerifier() {
                            public boolean verify(String urlHostName, SSLSession session) {
                                HostnameVerifier hv =
                                        HttpsURLConnection.getDefaultHostnameVerifier();
                                return hv.verify("app-server.example", session);
                            }
                        };
                httpURLConnection.setHostnameVerifier(hv);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                List<BasicNameValuePair> urlParameters = new ArrayList<>(2);
                urlParameters.add(new BasicNameValuePair("unique_id", unique_id));
                urlParameters.add(new BasicNameValuePair("social_login", social_login));
                urlParameters.add(new BasicNameValuePair("country", country));

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the form-encoded query built by getURLQuery, written in UTF-8 before
                // the response is read.
                writer.write(getURLQuery(urlParameters));
                writer.flush();
                writer.close();
                os.close();
                httpURLConnection.connect();
                StringBuilder sb = new StringBuilder();
                int HttpResult = httpURLConnection.getResponseCode();
                // On any status other than 200, sb stays empty and the JSON parse below fails.
                // jsonObject then keeps its earlier value, and reading "context" throws. The list
                // is not built; the error popup shows and the overlay is removed.
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                }
                httpURLConnection.disconnect();
                try {
                    // A reply that is not a JSON object leaves jsonObject unchanged.
                    jsonObject = new JSONObject(sb.toString().trim());
                } catch (Exception e) {
                }

                try {
                    // "context" holds the array as a string; every element needs title, link,
                    // requires and unique_id, and a missing key sends control to the error popup
                    // below.
                    jarray = new JSONArray(jsonObject.getString("context"));
                    AgreementArrayList = new ArrayList<Agreement_list_item>();
                    listview = (ListView) findViewById(R.id.agreement_listview);
                    // This adapter wraps the list before it is filled; handler replaces it with a
                    // new adapter anyway.
                    adapter = new SocialAgreementListViewAdapter(getApplicationContext(), R.id.social_agreement_listview_layout, AgreementArrayList);
                    for (int i = 0; i < jarray.length(); i++) {
                        AgreementArrayList.add(new Agreement_list_item(jarray.getJSONObject(i).getString("title"), jarray.getJSONObject(i).getString("link"), jarray.getJSONObject(i).getString("requires"),jarray.getJSONObject(i).getString("unique_id"),false));
                    }

                    // Views may be changed only on the UI thread, so the list update is handed to
                    // handler.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    loading_thread.loadingThread_stop();
                } catch (Exception e) {
                    // Shows the one-button "internet_disable" popup and removes the overlay.
                    Bundle bundle = new Bundle();
                    bundle.putString("Message","internet_disable");
                    Intent intent1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent1.putExtras(bundle);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e1) {
                    }
                    loading_thread.loadingThread_stop();
                }

                // response is still the empty string here.
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message","internet_disable");
                Intent intent1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent1.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e1) {
                }
                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e1) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message","internet_disable");
                Intent intent1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent1.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e1) {
                }try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e1) {
                }
            } finally {
                // Runs on every path, including after an exception, so the connection is always
                // released.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Reached only after one of the two exceptions above.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Created as the activity is built on the UI thread, so messages from the request task and the
     * timer are handled there.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A non-zero arg1 means the rows changed; a new adapter over the current
            // AgreementArrayList is set on the list.
            if(msg.arg1 != 0){
                adapter = new SocialAgreementListViewAdapter(getApplicationContext(),R.layout.agreement_listview, AgreementArrayList);
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
            }
            // what 10 removes only the newest overlay; if it is already detached, getParent
            // returns null, the cast call throws and the error is logged.
            if (msg.what == 10) {
                try {
                    ((ViewManager) loading_layout.getParent()).removeView(loading_layout);
                } catch (Exception e) {
                    Log.d("loading_stop", " error:" + e);
                }
                try {
                    loading_btn_flag = false;
                } catch (Exception e) {
                    Log.d("loading_stop", " error:" + e);
                }
            }
        }
    };

    /**
     * Joins pairs as name=value with "&", both URL-encoded as UTF-8; for example unique_id "a b"
     * and social_login "x" give "unique_id=a+b&social_login=x".
     */
    private String getURLQuery(List<BasicNameValuePair> urlParameters) {
        StringBuilder query = new StringBuilder();
        boolean b = true;
        for (BasicNameValuePair b1:urlParameters) {
            if(b){
                b=false;
            }else{
                query.append("&");
            }
            try {
                query.append(URLEncoder.encode(b1.getName(), "UTF-8"));
                query.append("=");
                query.append(URLEncoder.encode(b1.getValue(), "UTF-8"));
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }

    /**
     * Overlay timer that ticks every 100 ms. At tick 150 (about 15 s) it sends one what=10 to drop
     * the overlay and ends, or it ends earlier once the flag clears. The flag is a field of the activity,
     * so stopping any instance ends every running loop.
     */
    private class loadingThread extends Thread {
        /**
         * Counts 100 ms sleeps; it reaches 150 after about 15 s.
         */
        private int thread_time = 0;

        public loadingThread() {
            loading_thread_flag = true;
        }

        public void loadingThread_stop() {
            loading_thread_flag = false;
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            while (loading_thread_flag) {
                try {
                    // Sends the same what=10 message as loadingThread_stop, so the overlay goes
                    // either way.
                    if (thread_time == 150) {
                        Message msg = new Message();
                        msg.what = 10;
                        handler.sendMessage(msg);
                        break;
                    }
                    Thread.sleep(100);
                    thread_time++;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Each call starts a new timer and overlay; the field keeps only the newest of each, so older
     * overlays can no longer be removed through it.
     */
    private void loading_start() {
        loading_thread = new SocialAgreement.loadingThread();
        loading_thread.start();

        loading_btn_flag = true;
        LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        loading_layout = (RelativeLayout) li.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        win.addContentView(loading_layout, paramlinear);

        // Finds the spinner image in the overlay just added and starts its rotation.
        ImageView loading_img = (ImageView) findViewById(R.id.loading_img);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
        loading_img.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // Ignored while the overlay is up; otherwise shows the same confirmation popup as the
        // on-screen back button.
        if(!loading_btn_flag) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "social_back_btn_popup");
            Intent intent1 = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
            intent1.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }

    @Override
    public void onPause() {
        // When another app's activity has come to the top, this screen and the Login activity
        // (through its static context) are both finished before the normal pause.
        if (isApplicationSentToBackground(SocialAgreement.this)){
            finish();
            try{
                ((Login)Login.loginContext).finish();
            } catch (Exception e) {}

        }
        super.onPause();
    }

    /**
     * getRunningTasks(1) returns only the frontmost task; the result is true only when its top
     * activity belongs to another package, and an empty list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
