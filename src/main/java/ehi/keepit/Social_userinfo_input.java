/*
 * Collects a display name, and also an email when the social sign-in supplied none, then registers
 * the account with a remote server and stores it locally. onCreate restores the saved language,
 * reads the sign-in data from the launching intent, and wires the two fields so the confirm button
 * is enabled only when the needed fields hold text. A submit runs button_click_function, then
 * submit_btn_click, then loading_start, then HttpTask_social_join, which encrypts fields through
 * encDes and posts them. On success, token() fetches a messaging token and HttpTask_token posts it
 * before Registration opens.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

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
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;

public class Social_userinfo_input extends AppCompatActivity {

    /**
     * Private app file whose first line, if present, holds the saved language code that onCreate
     * reads.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    /**
     * Kept so loading_start can add the loading overlay on top of the content set through this
     * window.
     */
    Window win;

    private GlobalApplication applicationClass;
    private DBHelper dbHelper;

    private EditText name_edit, email_edit;

    private String unique_id = "",
            social_login = "";

    private String country = "";

    /**
     * The fields from email to server_checked are copied from the launching intent in onCreate. An
     * empty email selects the two-field mode, where the user must type an email.
     */
    private String email = "";
    private String name = "";
    private String password = "";
    private String version = "";
    private String device_info = "";
    private String server_checked = "";
    /**
     * Filled by encDes from email_string, password and unique_id. HttpTask_token later reads
     * encode_unique_id, so the join task must have run encDes first.
     */
    private String encode_email = "";
    private String encode_password = "";
    private String encode_unique_id = "";

    /**
     * Values of the form taken by button_click_function at submit time. email_string falls back to
     * the intent email when the email field is empty.
     */
    private String name_string = "";
    private String email_string = "";

    // 이름 및 이메일 체크용
    boolean name_flag = false;
    boolean email_flag = false;
    String mail_format = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";

    /**
     * Uppercase network country code, sent as "country" in the join request. It stays empty on
     * CDMA phones.
     */
    private String countryCode = "";

    // 로딩
    RelativeLayout loading_layout;
    /**
     * True from loading_start until the handler processes message 10. While it is set, submit,
     * both clear icons and the system back key do nothing.
     */
    private boolean loading_btn_flag = false;
    loadingThread loading_thread;
    /**
     * volatile because loadingThread_stop clears it from an HTTP worker thread while the watchdog
     * thread polls it in run.
     */
    private volatile boolean loading_thread_flag = false;

    /**
     * Set in onCreate and used right after it to look up the input method service.
     */
    static Context social_userinfo_input_context;
    private ArrayList<User> user_array = new ArrayList<>();

    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads only the first line of the language file. A missing file or a read error is
        // ignored and leaves languageToLoad empty.
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
            String line = buffer.readLine();
            if(line != null){
                languageToLoad = line;
            }
            fis.close();
        } catch(Exception e) {

        }

        // With no saved choice, the language of the device locale is used.
        if(languageToLoad.equals("")){
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only English, Korean and Japanese are kept. Any other code, for example "fr", becomes
        // "en".
        if(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja")){
        }
        else{
            languageToLoad = "en";
        }

        // Applying the locale before the content view is set makes the layout's strings load in
        // the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        social_userinfo_input_context = Social_userinfo_input.this;

        win = getWindow();
        win.setContentView(R.layout.activity_social_userinfo_input);

        // An absent extra makes the field null rather than the empty string it started as.
        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        password = intent.getStringExtra("password");
        name = intent.getStringExtra("name");
        unique_id = intent.getStringExtra("unique_id");
        social_login = intent.getStringExtra("social_login");
        version = intent.getStringExtra("version");
        device_info = intent.getStringExtra("device_info");
        country = intent.getStringExtra("country");
        server_checked = intent.getStringExtra("server_checked");

        Typeface param1 = Typeface.createFromAsset(getAssets(),"NotoSans-Regular.ttf");
        Typeface param2 = Typeface.createFromAsset(getAssets(),"NotoSans-Medium.ttf");
        TextView title_text = (TextView)findViewById(R.id.social_userinfo_input_title_text);
        TextView text = (TextView)findViewById(R.id.social_userinfo_input_text);

        name_edit = (EditText)findViewById(R.id.social_userinfo_input_name_edit);
        email_edit = (EditText)findViewById(R.id.social_userinfo_input_email_edit);

        Button confirm_btn = (Button)findViewById(R.id.social_userinfo_input_btn);

        title_text.setTypeface(param2);
        text.setTypeface(param2);
        name_edit.setTypeface(param1);
        email_edit.setTypeface(param1);
        confirm_btn.setTypeface(param2);

        // When the sign-in already supplied an email, the screen asks only for the name and hides
        // the email field.
        if(!email.equalsIgnoreCase("")){
            title_text.setText(R.string.account_name_title);
            text.setText(R.string.account_name_text);
            email_edit.setVisibility(View.GONE);
        }

        // Focuses the name field and forces the soft keyboard up. Failures here are ignored, so
        // the screen still works without the keyboard being raised.
        name_edit.requestFocus();
        try{
            InputMethodManager imm = (InputMethodManager)Social_userinfo_input.social_userinfo_input_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }catch (Exception e){
        }

        // Next and Done do the same thing. If a name is present and the intent supplied an email,
        // the form submits at once. If the intent had no email, focus moves to the email field
        // instead of submitting.
        name_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId) {
                    case EditorInfo.IME_ACTION_NEXT:

                        if(name_edit.getText().toString().length() < 1){
                            name_flag = false;
                        }
                        else if(name_edit.getText().toString().length() > 0){
                            name_flag = true;
                        }

                        if(name_edit.getText().toString().length() > 0){
                            if(!email.equalsIgnoreCase("")) {
                                findViewById(R.id.social_userinfo_input_btn).setEnabled(true);
                                button_click_function();
                            }
                        }
                        else{
                            findViewById(R.id.social_userinfo_input_btn).setEnabled(false);
                        }

                        if(email.equalsIgnoreCase("")) {
                            email_edit.requestFocus();
                        }

                        // Returning true consumes the action, so the keyboard's default handling
                        // for it is skipped.
                        return true;
                    case EditorInfo.IME_ACTION_DONE:

                        if(name_edit.getText().toString().length() < 1){
                            name_flag = false;
                        }
                        else if(name_edit.getText().toString().length() > 0){
                            name_flag = true;
                        }

                        if(name_edit.getText().toString().length() > 0){
                            if(!email.equalsIgnoreCase("")) {
                                findViewById(R.id.social_userinfo_input_btn).setEnabled(true);
                                button_click_function();
                            }
                        }
                        else{
                            findViewById(R.id.social_userinfo_input_btn).setEnabled(false);
                        }

                        if(email.equalsIgnoreCase("")) {
                            email_edit.requestFocus();
                        }

                        return true;
                }
                return false;
            }
        });

        // The clear icon next to the name appears only while the field has both focus and text.
        name_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    findViewById(R.id.social_userinfo_input_editx1).setVisibility(View.GONE);
                }
                else{
                    if(name_edit.getText().length() > 0){
                        findViewById(R.id.social_userinfo_input_editx1).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Runs on every edit: it resets the field background, toggles the clear icon and
        // recomputes whether the confirm button is enabled.
        name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name_edit.setBackgroundResource(R.drawable.memberjoin_edittext);

                if(name_edit.getText().length() > 0){
                    findViewById(R.id.social_userinfo_input_editx1).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.social_userinfo_input_editx1).setVisibility(View.GONE);
                }

                // In name-only mode the name alone enables the button; otherwise both fields need
                // text. The email format is not checked for enabling.
                if(!email.equalsIgnoreCase("")) {
                    if (name_edit.getText().toString().length() > 0) {
                        findViewById(R.id.social_userinfo_input_btn).setEnabled(true);
                    } else {
                        findViewById(R.id.social_userinfo_input_btn).setEnabled(false);
                    }
                }
                else{
                    if (email_edit.getText().toString().length() > 0 && name_edit.getText().toString().length() > 0){
                        findViewById(R.id.social_userinfo_input_btn).setEnabled(true);
                    }
                    else{
                        findViewById(R.id.social_userinfo_input_btn).setEnabled(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Next is consumed and has no effect. Done records whether the email matches mail_format
        // and submits when both fields have text. It then returns false, so the default Done
        // handling still runs.
        email_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        return true;
                    case EditorInfo.IME_ACTION_DONE:
                        if (Pattern.compile(mail_format).matcher(email_edit.getText().toString()).matches()) {
                            email_flag = true;
                        } else {
                            email_flag = false;
                        }

                        if (email_edit.getText().toString().length() > 0 && name_edit.getText().toString().length() > 0) {
                            findViewById(R.id.social_userinfo_input_btn).setEnabled(true);
                            button_click_function();
                        } else {
                            findViewById(R.id.social_userinfo_input_btn).setEnabled(false);
                        }
                        break;
                }
                return false;
            }
        });

        email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    findViewById(R.id.social_userinfo_input_editx2).setVisibility(View.GONE);
                }
                else{
                    if(email_edit.getText().length() > 0){
                        findViewById(R.id.social_userinfo_input_editx2).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Works like the name watcher, and also recomputes email_flag on every keystroke. The
        // button depends only on both fields having text, whatever the format check gives.
        email_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email_edit.setBackgroundResource(R.drawable.memberjoin_edittext);

                if(email_edit.getText().length() > 0){
                    findViewById(R.id.social_userinfo_input_editx2).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.social_userinfo_input_editx2).setVisibility(View.GONE);
                }

                if (Pattern.compile(mail_format).matcher(email_edit.getText().toString()).matches()) {
                    email_flag = true;
                } else {
                    email_flag = false;
                }

                if (email_edit.getText().toString().length() > 0 && name_edit.getText().toString().length() > 0) {
                    findViewById(R.id.social_userinfo_input_btn).setEnabled(true);
                } else {
                    findViewById(R.id.social_userinfo_input_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 국가 코드 설정
        TelephonyManager telManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso returns a lowercase ISO code such as "kr", which is stored as "KR".
        if(telManager.getPhoneType()!= TelephonyManager.PHONE_TYPE_CDMA){
            countryCode = telManager.getNetworkCountryIso().toUpperCase();
        }

        findViewById(R.id.social_userinfo_input_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.social_userinfo_input_editx1).setOnClickListener(name_editx_btn);
        findViewById(R.id.social_userinfo_input_editx2).setOnClickListener(email_editx_btn);

        // Both clear icons start hidden and the button starts disabled until the text watchers see
        // input.
        findViewById(R.id.social_userinfo_input_editx1).setVisibility(View.GONE);
        findViewById(R.id.social_userinfo_input_editx2).setVisibility(View.GONE);

        findViewById(R.id.social_userinfo_input_btn).setEnabled(false);
        findViewById(R.id.social_userinfo_input_btn).setOnClickListener(confirm_btn_click);
    }

    /**
     * Opens the two-button confirmation popup by sending a one-shot PendingIntent. Unlike
     * onBackPressed, this runs even while loading.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            params.putString("Message", "social_userinfo_back_btn_popup");

            Intent intent = new Intent(getApplicationContext(),PopupActivity_twobtn.class);
            intent.putExtras(params);
            PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pie.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    };

    /**
     * Empties the name field and refocuses it. The text watcher then hides the icon and disables
     * the button. Ignored while loading.
     */
    View.OnClickListener name_editx_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){
                name_edit.setText("");
                name_edit.requestFocus();
            }
        }
    };

    View.OnClickListener email_editx_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){
                email_edit.setText("");
                email_edit.requestFocus();
            }
        }
    };

    View.OnClickListener confirm_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            button_click_function();
        }
    };

    public void button_click_function()     {
        name_string = name_edit.getText().toString();

        if(email_edit.getText().toString().equalsIgnoreCase("")){
            email_string = email;
        }
        else{
            email_string = email_edit.getText().toString();
        }

        submit_btn_click();
    }

    /**
     * Closes this screen directly, without the confirmation popup.
     */
    public void social_back(){
        finish();
    }

    /**
     * Guarded by loading_btn_flag, so taps or keyboard actions during a request start no second
     * task. Hides the keyboard, shows the overlay, then starts the join task.
     */
    public void submit_btn_click(){
        if(!loading_btn_flag){
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
            }catch (Exception e){
            }

            loading_start();

            try{
                HttpTask_social_join httpTask_social_join = new HttpTask_social_join();
                httpTask_social_join.execute();
            }catch (Exception e){
            }
        }
    }

    /**
     * Posts the join form and acts on the server's reply. All of its work, including popups and
     * activity starts, happens in doInBackground; onPostExecute adds nothing.
     */
    class HttpTask_social_join extends AsyncTask<Void, Void, String> {

        String 		urlString = "https://api.example/member_submit.php";
        String      response = "";

        @Override
        protected String doInBackground(Void... arg0)
        {
            HttpsURLConnection con = null;

            try
            {
                URL url = new URL(urlString);
                con = (HttpsURLConnection)url.openConnection();

                // This verifier ignores its hostname argument. It checks the session's certificate
                // against one fixed host name using the platform's default verifier.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                };
                con.setHostnameVerifier(hostnameVerifier);

                int responseCode = 0;

                // Encrypts email_string, password and unique_id into the encode_ fields. A failure
                // is swallowed, so those fields keep their earlier values, which are empty on the
                // first attempt.
                try{
                    encDes();
                }catch (Exception e){
                }

                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                // Only the email and password are sent encrypted. "realname" carries the typed
                // name, while "name" carries the one from the intent.
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(9);
                nameValuePairs.add(new BasicNameValuePair("email",encode_email));
                nameValuePairs.add(new BasicNameValuePair("password", encode_password));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("unique_id", unique_id));
                nameValuePairs.add(new BasicNameValuePair("social_login", social_login));
                nameValuePairs.add(new BasicNameValuePair("login_flag","1"));
                nameValuePairs.add(new BasicNameValuePair("version",version));
                nameValuePairs.add(new BasicNameValuePair("device_info",device_info));
                nameValuePairs.add(new BasicNameValuePair("checked",server_checked));
                nameValuePairs.add(new BasicNameValuePair("realname",name_string));
                nameValuePairs.add(new BasicNameValuePair("country",countryCode));

                // The body is written first; connect and getResponseCode then complete the request
                // and wait for the status.
                OutputStream OS = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                writer.write(getURLQuery(nameValuePairs));
                writer.flush(); 	writer.close(); 	OS.close();

                con.connect(); responseCode = con.getResponseCode();

                StringBuilder sb = new StringBuilder();
                // Only a 200 response is read. Any other status leaves the body empty, which leads
                // to the error branch below.
                if (responseCode == HttpsURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String readLine = null;

                    while ((readLine = br.readLine()) != null)
                    {
                        sb.append(readLine + "\n");
                    }
                    br.close();
                }

                con.disconnect();

                // 응답이 "결과/아이디" 형식이 아니면 오류 처리로 넘어간다
                String[] response_parts = sb.toString().trim().split("/");
                String server_response = response_parts[0];
                String s_id = response_parts.length > 1 ? response_parts[1] : "";

                // On success, the login screen is closed and the user is saved in both the
                // application object and the local database along with s_id. token() then
                // continues the flow, and the overlay stays until HttpTask_token ends or the
                // timeout fires, unless saving throws.
                if(server_response.equals("memberjoin success")){
                    try{
                        ((Login)Login.loginContext).finish();
                    }catch (Exception e){
                    }

                    try {
                        applicationClass = (GlobalApplication)getApplicationContext();
                        applicationClass.user_add(email_string, password, name, unique_id, social_login, 1, version,"","",s_id,name_string);

                        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
                        dbHelper.getDB();
                        dbHelper.addUser(email_string, password, name, unique_id, social_login, 1, version,"","",s_id,name_string);

                        token();
                    }catch (Exception e){
                        loading_thread.loadingThread_stop();
                    }
                }
                else if(server_response.equals("existent email")){
                    loading_thread.loadingThread_stop();

                    Intent intent = new Intent(getApplicationContext(), SocialAgreement.class);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    finish();
                }
                else{
                    Bundle params = new Bundle();
                    params.putString("Message", "internet_disable");

                    Intent intent = new Intent(getApplicationContext(),PopupActivity_onebtn.class);
                    intent.putExtras(params);
                    PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException e) {
                    }

                    try{
                        loading_thread.loadingThread_stop();
                    }catch (Exception e){
                    }
                }

                // response stays empty, so the task returns "" on this path and null after an
                // exception.
                return response;
            }
            catch (UnsupportedEncodingException e)      {
                e.printStackTrace();

                Bundle params = new Bundle();
                params.putString("Message", "internet_disable");

                Intent intent = new Intent(getApplicationContext(),PopupActivity_onebtn.class);
                intent.putExtras(params);
                PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pie.send();
                } catch (PendingIntent.CanceledException f) {
                }

                try{
                    loading_thread.loadingThread_stop();
                }catch (Exception f){
                }
            }
            catch (IOException e)       		{
                e.printStackTrace();

                Bundle params = new Bundle();
                params.putString("Message", "internet_disable");

                Intent intent = new Intent(getApplicationContext(),PopupActivity_onebtn.class);
                intent.putExtras(params);
                PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pie.send();
                } catch (PendingIntent.CanceledException f) {
                }

                try{
                    loading_thread.loadingThread_stop();
                }catch (Exception f){
                }
            }
            finally {
                // On the normal path disconnect has already run; this call also covers the
                // exception paths.
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the messaging token asynchronously. The completion listener starts HttpTask_token
     * whether or not the fetch succeeded, so a failed fetch sends whatever token already holds,
     * which is empty the first time.
     */
    public void token(){
        // 토큰: sent once it has been fetched
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("social_userinfo", "Fetching FCM registration token failed", task.getException());
                        } else {
                            token = task.getResult();
                        }

                        try {
                            HttpTask_token httpTask_token = new HttpTask_token();
                            httpTask_token.execute();
                        }catch (Exception e){
                        }
                    }
                });
    }

    /**
     * Sends the encrypted unique_id, the sign-in type and the token, then opens Registration
     * whenever the request completes, whatever its status. Only an encoding or I/O exception keeps
     * the user on this screen, with the overlay removed.
     */
    class HttpTask_token extends AsyncTask<Void, Void, String> {

        String 		urlString = "https://api.example/android_token.php";
        String      response = "";

        @Override
        protected String doInBackground(Void... arg0)
        {
            HttpsURLConnection con = null;

            try
            {
                URL url = new URL(urlString);
                con = (HttpsURLConnection)url.openConnection();

                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                };
                con.setHostnameVerifier(hostnameVerifier);

                int responseCode = 0;

                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
                // encode_unique_id comes from encDes in the join task, which runs before this task
                // in this flow.
                nameValuePairs.add(new BasicNameValuePair("unique_id", encode_unique_id));
                nameValuePairs.add(new BasicNameValuePair("social_login", social_login));
                nameValuePairs.add(new BasicNameValuePair("token", token));

                OutputStream OS = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                writer.write(getURLQuery(nameValuePairs));
                writer.flush();
                writer.close();
                OS.close();

                con.connect();
                responseCode = con.getResponseCode();

                StringBuilder sb = new StringBuilder();
                if (responseCode == HttpsURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String readLine = null;

                    while ((readLine = br.readLine()) != null)
                    {
                        sb.append(readLine + "\n");
                    }
                    br.close();
                }

                con.disconnect();

                // The overlay is removed first; then Registration starts and this screen closes.
                loading_thread.loadingThread_stop();

                Intent intent = new Intent(getApplicationContext(), Registration.class);
                startActivity(intent);
                finish();

                return response;
            }
            catch (UnsupportedEncodingException e)      {
                e.printStackTrace();

                loading_thread.loadingThread_stop();
            }
            catch (IOException e)       		{
                e.printStackTrace();

                loading_thread.loadingThread_stop();
            }
            finally {
                if (con != null) con.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
        }

    }

    /**
     * Builds a form-encoded body: pairs joined by "&", with each name and value encoded in UTF-8.
     * For example, name "Kim Lee" and country "KR" give "name=Kim+Lee&country=KR".
     */
    private String getURLQuery(List<BasicNameValuePair> params){
        StringBuilder stringBuilder = new StringBuilder(); boolean first = true;

        for(BasicNameValuePair pair : params)   {
            if(first) first = false;
            else      stringBuilder.append("&");

            try{
                stringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Must run after button_click_function, since it encrypts email_string, which is set only
     * there.
     */
    public void encDes() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        AESCrypto aesCrypto = AESCrypto.getInstance();
        encode_email = aesCrypto.AES_Encode(email_string);
        encode_password = aesCrypto.AES_Encode(password);
        encode_unique_id = aesCrypto.AES_Encode(unique_id);
    }


    /**
     * Runs on the UI thread, where views may be changed. Message 10 comes from both
     * loadingThread_stop and the timeout in run.
     */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what) {
                case 10:
                    // If both senders fire, the second removal finds no parent, and the resulting
                    // exception is caught and logged. A repeated message 10 therefore only
                    // produces a log line.
                    try{
                        // 로딩창 삭제
                        ((ViewManager)loading_layout.getParent()).removeView(loading_layout);
                    }catch (Exception e){
                        Log.d("loading_stop", " error:"+e);
                    }

                    try{
                        loading_btn_flag = false;
                    }catch (Exception e){
                        Log.d("loading_stop", " error:"+e);
                    }
                    break;
            }
        }
    };

    /**
     * Timeout watchdog for the overlay. It does no network work itself; it only decides when to
     * send message 10.
     */
    private class loadingThread  extends Thread{

        /**
         * Counts the 100 ms sleeps completed since start.
         */
        private int thread_time = 0;

        /**
         * Sets the shared flag in the constructor, before start, so the loop in run sees true on
         * its first check.
         */
        loadingThread(){
            loading_thread_flag = true;
        }

        /**
         * Called from the worker threads of both HTTP tasks. It stops the polling loop and posts
         * message 10 through the handler, because Android views may only be changed on the UI
         * thread.
         */
        public void loadingThread_stop(){
            loading_thread_flag = false;

            Message m = new Message();
            m.what = 10;
            handler.sendMessage(m);
        }

        @Override
        public void run() {
            while (loading_thread_flag) {
                try {
                    // This fires once, after 150 ticks of 100 ms, so about 15 seconds. It removes
                    // the overlay and re-enables input even if the request is still running, and
                    // ends the loop.
                    if(thread_time == 150){
                        Message m = new Message();
                        m.what = 10;
                        handler.sendMessage(m);
                        break;
                    }

                    Thread.sleep(100);      // 0.1초 대기
                    thread_time++;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Starts a new watchdog on each call. The field keeps only the newest one, which is the one
     * the HTTP tasks stop.
     */
    private void loading_start(){
        loading_thread = new loadingThread();
        loading_thread.start();

        loading_btn_flag = true;

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The overlay is added over the whole window with MATCH_PARENT, so it covers the form
        // while the request runs.
        loading_layout = (RelativeLayout)inflater.inflate(R.layout.loading_layout, null);

        LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        win.addContentView(loading_layout, paramlinear);

        // findViewById finds the spinner image inside the overlay just added, and the rotation
        // animation starts on it.
        ImageView loading_img = (ImageView)findViewById(R.id.loading_img);
        loading_img.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate));
    }

    /**
     * super is never called, so the system back key never closes the screen directly. It only
     * opens the confirmation popup, and only when not loading.
     */
    @Override
    public void onBackPressed() {
        if(!loading_btn_flag){
            Bundle params = new Bundle();
            params.putString("Message", "social_userinfo_back_btn_popup");

            Intent intent = new Intent(getApplicationContext(),PopupActivity_twobtn.class);
            intent.putExtras(params);
            PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pie.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }

    /**
     * When another app's activity is on top, this screen and the login screen are both finished
     * before the normal pause handling.
     */
    @Override
    public void onPause(){
        if (isApplicationSentToBackground(Social_userinfo_input.this)) {
            finish();

            try{
                ((Login)Login.loginContext).finish();
            }catch (Exception e){
            }
        }

        super.onPause();
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package. An
     * empty task list counts as still in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task;
        task = am.getRunningTasks(1);

        if (!task.isEmpty()) {
            ComponentName topActivity = task.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }
}
