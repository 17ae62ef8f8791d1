/*
 * Runs the password-reset screen. The user types an email, a regex decides whether it is well
 * formed, and AESCrypto encrypts it into encode_email. HttpTask_member_certify posts that value to
 * one endpoint, and a reply of "existent email" starts HttpTask_email_send, which posts it to a
 * second endpoint. Outcomes are shown by launching PopupActivity_onebtn with a message key. While
 * a request runs, loading_start puts an overlay over the screen and sets loading_btn_flag, which
 * blocks the buttons and back key. Handler message 10 removes the overlay and clears the flag, and
 * it comes either from loadingThread_stop or from the watchdog's timeout.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * Field state is shared by the UI thread and the background tasks: email and encode_email are set
 * by password_find_function before a task starts, and loading_btn_flag and loading_layout are read
 * and cleared by the handler.
 */
public class Password_find extends AppCompatActivity {
    /**
     * Static reference to the running instance, assigned in onCreate.
     */
    static Context password_find_context;
    private EditText password_find_edittext;
    loadingThread loading_thread;
    /**
     * Kept so loading_start can add the overlay on top of the content set in onCreate.
     */
    Window win;
    private String encode_email, email;
    String mail_format = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
    /**
     * True only while the current text matches mail_format; both text listeners keep it in step
     * with the field.
     */
    private boolean email_flag;
    /**
     * True from loading_start until handler message 10. While it is set, submit, clear, the back
     * button and the system back key do nothing.
     */
    private boolean loading_btn_flag = false;
    /**
     * Held by the activity rather than the thread, so loadingThread_stop clears it for whichever
     * watchdog is running, and each new loadingThread sets it again.
     */
    private volatile boolean loading_thread_flag = false;
    RelativeLayout loading_layout;
    String languageToLoad = "";
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    /**
     * Applies the saved or device language before inflating the layout, so the strings load in
     * that language.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unreadable language file lands in the empty catch and leaves languageToLoad
        // as "".
        try{
            FileInputStream input = openFileInput(FILE_LANGUAGE);
            BufferedReader file = new BufferedReader(new InputStreamReader(input));
            String line = file.readLine();

            if(line!=null) languageToLoad = line;

                input.close();

        }catch(Exception e){
        }
        // With nothing saved, the device language is used. Anything other than en, ko or ja then
        // becomes en, so a device set to "fr" shows English.
        if(languageToLoad.equals(""))languageToLoad = getResources().getConfiguration().locale.getLanguage();
        if(!((languageToLoad.equals("en"))||(languageToLoad.equals("ko"))||(languageToLoad.equals("ja"))))languageToLoad="en";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        win= getWindow();

        win.setContentView(R.layout.activity_password_find);
        password_find_context=Password_find.this;

        Typeface nototypeface = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface nototypeface_medium = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView title=(TextView)findViewById(R.id.password_find_title);
        TextView text1=(TextView)findViewById(R.id.password_find_text1);
        EditText edit=(EditText)findViewById(R.id.password_find_email_edit);
        Button start_btn=(Button)findViewById(R.id.password_find_btn);

        title.setTypeface(nototypeface_medium);
        text1.setTypeface(nototypeface_medium);
        edit.setTypeface(nototypeface);
        start_btn.setTypeface(nototypeface_medium);

        password_find_edittext=(EditText)findViewById(R.id.password_find_email_edit);
        // Focuses the field and toggles the soft keyboard so the user can type at once.
        password_find_edittext.requestFocus();
        Context mEdtText = Password_find.password_find_context;
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(2, 1);
        // Only the IME done action is handled. For other actions false is returned, so the default
        // handling runs.
        password_find_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ok = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        ok = true;
                        break;
                }
                if (!ok) {
                    return false;
                } else {

                    // Rechecks the format here as well, so email_flag is current even when submit
                    // comes straight from the keyboard.
                    Pattern p = Pattern.compile(mail_format);
                    Matcher m = p.matcher(password_find_edittext.getText().toString());
                    if (m.matches()) {
                        email_flag = true;
                    } else {
                        email_flag = false;
                    }
                    // Non-empty text submits and returns false, leaving the editor's default
                    // handling in place. Empty text disables the button and returns true, which
                    // consumes the action.
                    if (password_find_edittext.getText().toString().length() > 0) {
                        findViewById(R.id.password_find_btn).setEnabled(true);
                        password_find_function();
                        return false;
                    } else {
                        findViewById(R.id.password_find_btn).setEnabled(false);
                    }
                }
                return true;
            }
        });
        password_find_edittext.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Puts the memberjoin_edittext background on the field after every change.
                password_find_edittext.setBackgroundResource(R.drawable.memberjoin_edittext);

                // The clear button and the submit button are shown and enabled only while the
                // field has text.
                if(password_find_edittext.getText().length()>0){
                    findViewById(R.id.password_find_editx_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.password_find_btn).setEnabled(true);
                }else{
                    findViewById(R.id.password_find_editx_btn).setVisibility(View.GONE);
                    findViewById(R.id.password_find_btn).setEnabled(false);
                }

                Pattern p = Pattern.compile(mail_format);
                Matcher m = p.matcher(password_find_edittext.getText().toString());
                if(m.matches()){
                    email_flag=true;
                }else{
                    email_flag=false;
                }

            }
        });
        // The clear button is visible only while the field is focused and non-empty, matching the
        // rule in the text watcher.
        password_find_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    findViewById(R.id.password_find_editx_btn).setVisibility(View.GONE);
                }else{
                    if(password_find_edittext.getText().length()>0){
                        findViewById(R.id.password_find_editx_btn).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The field starts empty, so submit starts disabled and the clear button hidden until the
        // watcher sees text.
        findViewById(R.id.password_find_btn).setEnabled(false);
        findViewById(R.id.password_find_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.password_find_btn).setOnClickListener(find_btn_click);
        findViewById(R.id.password_find_editx_btn).setOnClickListener(editx_btn_click);
        findViewById(R.id.password_find_editx_btn).setVisibility(View.GONE);
    }
    /**
     * Empties the field and refocuses it. The text watcher then hides the clear button and
     * disables submit.
     */
    View.OnClickListener editx_btn_click = new View.OnClickListener() {
        public void onClick(View v) {
            if(!loading_btn_flag){
                password_find_edittext.setText("");
                password_find_edittext.requestFocus();
            }
        }
    };
    View.OnClickListener login_start_btn = new View.OnClickListener() {
        public void onClick(View v) {
            if(!loading_btn_flag){
            finish();
            }
        }
    };
    /**
     * Hides the keyboard before closing, ignoring any failure. Does nothing while a request is
     * loading.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        public void onClick(View v) {
            if(!loading_btn_flag){
                try{
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(password_find_edittext.getWindowToken(), 0);
                }catch(Exception e){}
                finish();
            }
        }
    };
    View.OnClickListener find_btn_click = new View.OnClickListener() {
        public void onClick(View v) {
            password_find_function();
        }
    };

    /**
     * Shared by the submit button and the keyboard's done action. Hiding the keyboard comes first,
     * and the loading flag check stops a second request from starting while one is running.
     */
    public void password_find_function(){
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(password_find_edittext.getWindowToken(), 0);
        }catch(Exception e){}

        if(!loading_btn_flag){
            // The overlay starts before validation. The invalid-format branch therefore has to
            // stop the watchdog itself, and it returns right after.
            loading_start();
            Intent intent_popup;
            Bundle extras_popup;
            PendingIntent pIntent;

            if(!email_flag){
                // Shows the format error through a one-shot PendingIntent sent at once, using
                // request code 0 and the application context.
                extras_popup= new Bundle();extras_popup.putString("Message", "password_find_format");
                intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                intent_popup.putExtras(extras_popup);
                pIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0,intent_popup, PendingIntent.FLAG_ONE_SHOT);try{pIntent.send();}catch(PendingIntent.CanceledException e){}
                try{loading_thread.loadingThread_stop();
                }catch(Exception e){}
                return;
            }

            // The text is copied into email only after validation, because encDes reads email.
            email=password_find_edittext.getText().toString();

            // If encryption or task start throws, the exception is swallowed. The overlay then
            // stays until the watchdog's 15 s timeout removes it.
            try {
                encDes();
                new HttpTask_member_certify().execute();

            } catch (Exception e) {}

        }
    }
    /**
     * Called from HttpTask_member_certify's background thread once the server confirms the address
     * exists. It starts the request that asks for the temporary password.
     */
    public void temp_password_send(){
        try {
            new HttpTask_email_send().execute();

        } catch (Exception e) {}
    }
    /**
     * Empties and refocuses the field and toggles the soft keyboard, the same setup onCreate uses.
     */
    public void rewrite(){
        password_find_edittext.setText("");
        password_find_edittext.requestFocus();
        Context mEdtText =Password_find.password_find_context;
        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(2, 1);
    }

    /**
     * Must run before either HTTP task, since both post encode_email rather than the plain
     * address.
     */
    public void encDes() throws InvalidKeyException,
            UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        AESCrypto aes = AESCrypto.getInstance();
        encode_email=aes.AES_Encode(email);
    }


    /**
     * Joins the pairs as name=value separated by &, each side UTF-8 URL-encoded. For example
     * [("a","x y"),("b","1")] gives "a=x+y&b=1". If encoding throws, that pair is skipped but the
     * counter still advances.
     */
    private String getURLQuery(List<BasicNameValuePair> params) {
        StringBuilder sbParams = new StringBuilder();
        int i = 0;
        for (BasicNameValuePair pair : params) {
            if (i != 0) {
                sbParams.append("&");
            }
            try {
                sbParams
                        .append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append("=")
                        .append(
                                URLEncoder.encode(pair.getValue(), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }
        return sbParams.toString();
    }

    /**
     * Each call creates a new watchdog thread, whose constructor sets loading_thread_flag, and
     * then marks the screen as loading.
     */
    private void loading_start(){
        loading_thread=new loadingThread();
        loading_thread.start();
        loading_btn_flag = true;
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The overlay is inflated without a parent and added to the window over the existing
        // content, filling it. Handler message 10 later removes it through its parent.
        loading_layout=(RelativeLayout)inflater.inflate(R.layout.loading_layout, null);

        LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        win.addContentView(loading_layout, paramlinear);
        // loading_img is found through the activity only because the overlay was just added to the
        // window.
        ImageView i=(ImageView)findViewById(R.id.loading_img);
        Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
        i.startAnimation(a);
    }
    /**
     * The system back key is ignored while a request is loading, the same rule the back button
     * follows.
     */
    public void onBackPressed()
    {
        if(!loading_btn_flag){
            super.onBackPressed();
        }
    }
    /**
     * When another app's task is in front, this screen closes and so does the Login activity held
     * in Login.loginContext. Any failure there, such as the reference being unset, is ignored.
     */
    @Override
    public void onPause() {
        if(isApplicationSentToBackground(this)) {
            finish();

            try {
                ((Login) Login.loginContext).finish();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }
    /**
     * Uses getRunningTasks(1) to read the front task and returns true only when its top activity
     * belongs to another package. An empty task list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty())
        {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }
    private class loadingThread extends Thread{
        /**
         * Per-instance counter, so every loading_start begins counting from zero.
         */
        private int thread_time=0;

        public loadingThread(){
            loading_thread_flag=true;
        }

        /**
         * Can be called from any thread. It only clears the shared flag and posts message 10, and
         * the handler changes the views on its own thread.
         */
        public void loadingThread_stop(){
            loading_thread_flag=false;
            Message msg = new Message();
            msg.what=10;
            handler.sendMessage(msg);
        }
        /**
         * Each pass sleeps 100 ms, so thread_time reaches 150 after about 15 s. Message 10 is
         * posted once at that point and removes the overlay even without a reply. The loop then
         * ends, or ends sooner when loadingThread_stop() clears the flag.
         */
        public void run(){
            while(loading_thread_flag){
                try{
                    if(thread_time==150){
                        Message msg = new Message();
                        msg.what=10;
                        handler.sendMessage(msg);
                        break;
                    }
                    Thread.sleep(100);
                    thread_time=thread_time+1;
                }catch(Exception e){}
            }
        }
    }
    /**
     * Created at field initialisation on the UI thread, so it is bound to that looper. Messages
     * from the watchdog and from the background tasks therefore touch the views on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // Detaches the overlay from the view that holds it. The exception is logged
                    // rather than thrown, for example when the overlay was already removed by an
                    // earlier message 10.
                    try{((ViewManager) loading_layout.getParent()).removeView(loading_layout);}
                    catch(Exception e){Log.d("loading_stop", " error:" + e);}

                    // Clearing the flag re-enables the buttons and the back key.
                    try{loading_btn_flag=false;}
                    catch(Exception e){Log.d("loading_stop", " error:" + e);}
                    break;
            }
        }
    };
    //비밀번호 찾을 이메일 찾기
    class HttpTask_member_certify extends AsyncTask<Void, Void, String> {
        /**
         * Posts the encrypted email and compares the trimmed reply text. "existent email" chains
         * to the temporary-password request, and "nonexistent email" shows a popup and stops
         * loading.
         */
        String urlString = "https://service.example/member_certify.php";
        String response = "";
        @Override
        protected String doInBackground(Void... unused) {
            HttpsURLConnection httpConn = null;
            try {

                URL url = null;
                url = new URL(urlString);

                httpConn = (HttpsURLConnection) url.openConnection();

                // The server certificate is checked against the fixed host name "service.example"
                // using the default verifier, whatever host name is passed in.
                httpConn.setHostnameVerifier(new HostnameVerifier()
                {
                    public boolean verify(String urlHostName, SSLSession session)
                    {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify("service.example", session);
                    }
                });

                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);

                // The body is a single form field, email=<encode_email>, URL-encoded by
                // getURLQuery.
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
                params.add(new BasicNameValuePair("email", encode_email));

                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                os.close();

                httpConn.connect();



                StringBuilder sb = new StringBuilder();

                // The body is read only on HTTP 200. On any other status sb stays empty and
                // neither branch below matches.
                if (httpConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()));

                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line+"\n");

                    }
                    br.close();
                }
                httpConn.disconnect();
                // The loading overlay is left in place here, because the chained request stops it
                // when it gets its own reply.
                if(sb.toString().trim().equals("existent email")){
                    temp_password_send();

                }else if(sb.toString().trim().equals("nonexistent email")){
                    Intent intent_popup;
                    Bundle extras_popup;
                    PendingIntent pIntent;
                    extras_popup= new Bundle();
                    extras_popup.putString("Message", "password_find_nonexist");
                    intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                    intent_popup.putExtras(extras_popup);
                    pIntent = PendingIntent.getActivity(
                            getApplicationContext(), 0,intent_popup, PendingIntent.FLAG_ONE_SHOT);try{pIntent.send();}catch(PendingIntent.CanceledException e){}
                    try{loading_thread.loadingThread_stop();
                    }catch(Exception e){}
                }
                // Any reply other than the two known strings, including an empty one, leaves the
                // overlay up until the watchdog's timeout clears it.
                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Intent intent_popup;
                Bundle extras_popup;
                PendingIntent pIntent;
                extras_popup= new Bundle();extras_popup.putString("Message", "internet_disable");
                intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                intent_popup.putExtras(extras_popup);
                pIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0,intent_popup, PendingIntent.FLAG_ONE_SHOT);try{pIntent.send();}catch(PendingIntent.CanceledException e2){}
                try{loading_thread.loadingThread_stop();
                }catch(Exception e3){}
            } catch (IOException e) {
                e.printStackTrace();
                Intent intent_popup;
                Bundle extras_popup;
                PendingIntent pIntent;
                extras_popup= new Bundle();extras_popup.putString("Message", "internet_disable");
                intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                intent_popup.putExtras(extras_popup);
                pIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0,intent_popup, PendingIntent.FLAG_ONE_SHOT);try{pIntent.send();}catch(PendingIntent.CanceledException e2){}
                try{loading_thread.loadingThread_stop();
                }catch(Exception e3){}
            } finally {
                // Runs on every path, so the connection is also released after an exception.
                if (httpConn != null) httpConn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    //임시 비밀번호 발급
    class HttpTask_email_send extends AsyncTask<Void, Void, String> {
        /**
         * Same request shape as the certify task, sent to the second endpoint with the same
         * encrypted email.
         */
        String urlString = "https://service.example/email.php";
        String response = "";
        @Override
        protected String doInBackground(Void... unused) {
            HttpsURLConnection httpConn = null;
            try {

                URL url = null;
                url = new URL(urlString);

                httpConn = (HttpsURLConnection) url.openConnection();

                httpConn.setHostnameVerifier(new HostnameVerifier()
                {
                    public boolean verify(String urlHostName, SSLSession session)
                    {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify("service.example", session);
                    }
                });

                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
                params.add(new BasicNameValuePair("email", encode_email));

                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                os.close();

                httpConn.connect();



                StringBuilder sb = new StringBuilder();

                if (httpConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()));

                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line+"\n");

                    }
                    br.close();
                }
                httpConn.disconnect();
                // Only "send success" shows a popup. "send fail" and "nonexistent email" just stop
                // the loading overlay, and any other reply leaves it for the watchdog.
                if(sb.toString().trim().equals("send success")){
                    Intent intent_popup;
                    Bundle extras_popup;
                    PendingIntent pIntent;

                    extras_popup= new Bundle();
                    extras_popup.putString("Message", "password_find_success");
                    intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                    intent_popup.putExtras(extras_popup);
                    pIntent = PendingIntent.getActivity(
                            getApplicationContext(), 0,intent_popup, PendingIntent.FLAG_ONE_SHOT);try{pIntent.send();}catch(PendingIntent.CanceledException e){}
                    try{loading_thread.loadingThread_stop();
                    }catch(Exception e){}
                }else if(sb.toString().trim().equals("send fail")){

                    try{loading_thread.loadingThread_stop();
                    }catch(Exception e){}

                }else if(sb.toString().trim().equals("nonexistent email")){
                    try{loading_thread.loadingThread_stop();
                    }catch(Exception e){}
                }
                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Intent intent_popup;
                Bundle extras_popup;
                PendingIntent pIntent;
                extras_popup= new Bundle();extras_popup.putString("Message", "internet_disable");
                intent_popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                intent_popup.putExtras(extras_popup);
                pIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0,intent_popup, PendingIntent.FLAG_ONE_SHOT);try{pIntent.send();}catch(PendingIntent.CanceledException e2){}
                try{loading_thread.loadingThread_stop();
                }catch(Exception e3){}
            } finally {
                // Releases the connection whether the request succeeded or threw.
                if (httpConn != null) httpConn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
