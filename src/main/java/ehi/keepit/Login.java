/*
 * Runs the sign-in screen. It restores the saved UI language, wipes the local user, device and SOS
 * tables, then lets the user log in with email and password or through Facebook, Google, Naver,
 * Kakao, LINE or Apple. Email logins post to login.php in HttpTask. Facebook, Google, Naver, LINE
 * and Apple results funnel into setSocial_memberjoin, which either continues the login or opens
 * SocialAgreement, while a Kakao session opens KakaoSignupActivity instead. A successful login
 * then runs one chain on worker threads: store the user, HttpTask_getdevice, login_complete,
 * HttpTask_token, then token_complete opening MainActivity. A full-screen overlay from
 * loading_start, removed by handler message 10, sets loading_btn_flag, which most buttons and Back
 * check before acting.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.ui.view.OAuthLoginButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Profile and credentials of the login in progress. local_btn_click and setSocial_memberjoin
     * overwrite them on the UI thread, and the request tasks and DB writes read them later from
     * worker threads.
     */
    private String email = "";
    private String password = "";
    /**
     * Filled by encDes from email, password and unique_id just before each request that needs
     * them. If encoding throws, they keep their previous values, because every caller swallows the
     * exception.
     */
    private String encode_email="";
    private String encode_password="";
    private String name = "";
    private String unique_id = "";
    private String encode_unique_id="";
    /**
     * Besides the listed ones, local_btn_click sets local, and the LINE and Apple flows set line
     * and apple. The server requests and the stored user row both carry this tag.
     */
    private String social_login = ""; //facebook , google, naver
    private String version = "";
    private String device_info = "";
    private String app_id = "";
    /**
     * Taken from the getdevice reply and written into the user row by login_complete.
     */
    private String sms_content = "";
    private String real_name = "";
    final int RC_SIGN_IN = 1001;
    /**
     * Shared by HttpTask_getdevice and HttpTask_social_member, and each overwrites it with its own
     * parsed reply.
     */
    private JSONObject jsonObject = new JSONObject();
    private JSONArray jarray = new JSONArray();
    private ArrayList<User> user_array = new ArrayList<>();
    private ArrayList<Device> device_array = new ArrayList<>();
    private String country = "";
    /**
     * True while the loading overlay is on screen. loading_start sets it and only handler message
     * 10 clears it. The click listeners and onBackPressed check it so that input is ignored during
     * a request.
     */
    private boolean loading_btn_flag = false;
    /**
     * Keeps loadingThread's polling loop alive. It is volatile because UI and request threads
     * clear it while the loading thread reads it. Each new loadingThread sets it back to true in
     * its constructor.
     */
    private volatile boolean loading_thread_flag =false;

    private GlobalApplication applicationClass;
    private DBHelper dbHelper;

    private EditText login_email;
    private EditText login_password;
    private TextView login_memberjoin_btn;
    private TextView find_password_btn;
    private TextView social_login_text;
    private Button login_btn;


    RelativeLayout loading_layout;
    loadingThread loading_thread;
    Window win;
    /**
     * Static handle to the current Login, used by the Naver handler as the Context for the
     * OAuthLogin module; assigned right after setContentView.
     */
    static Context loginContext;

    String sdPath;
    private Date mDate;

    private GoogleApiClient mGoogleApiClient;
    private SignInButton signInButton;

    // Naver
    OAuthLogin mOAuthLoginModule;
    OAuthLoginButton authLoginButton;
    // Facebook
    private CallbackManager callbackManager;
    LoginButton facebook_login;
    // Kakao
    private SessionCallback callback;
    // LINE
    private static final int REQUEST_CODE = 1;

    //language setting
    String languageToLoad = ""; //언어변수
    /**
     * Private app file whose first line holds the chosen language code. onCreate falls back to the
     * system locale when the file is missing or empty.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    /**
     * Timestamp format for each log_fileIO entry. It is pinned to Locale.US so the stamp does not
     * follow the UI language.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * Every log_fileIO call in this class is guarded by this flag.
     */
    private boolean log_fileIO_flag = false;

    /**
     * Messaging registration token, set by login_complete and posted by HttpTask_token. If
     * fetching fails it stays as it was, and when it is empty no token parameter is sent.
     */
    private String token = "";

    /**
     * True from the Apple button tap until the Apple flow ends. onResume uses it to put the
     * loading overlay back when control returns from the sign-in screen.
     */
    private boolean apple_login_flag = false;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (log_fileIO_flag) log_fileIO("Login onCreate");
        // Only the first line of the language file is used. Any failure, including a missing file,
        // leaves languageToLoad empty and is just logged.
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String string = reader.readLine();

            if(string != null) {
                languageToLoad = string;
            }
            fis.close();
        } catch (Exception e) {
            if (log_fileIO_flag) log_fileIO("Login languageIO error :" + e);
        }

        // An empty value means nothing was saved, so the device's current locale language is used
        // instead.
        if(languageToLoad.equals("")){
            Locale current_locale = getResources().getConfiguration().locale;
            languageToLoad = current_locale.getLanguage();
        }

        // Only en, ko and ja have UI. For example, a saved or system value of de fails all three
        // checks and becomes en, so all later code can assume one of the three.
        if(!(languageToLoad.equals("en")||languageToLoad.equals("ko")||languageToLoad.equals("ja"))) languageToLoad = "en";

        if (log_fileIO_flag) log_fileIO("Login languageToLoad :" + languageToLoad);

        // launched from the recent apps list: go back to Luncher
        int flags = this.getIntent().getFlags();
        // An activity relaunched from the recents list hands over to Luncher, and return skips the
        // rest of setup.
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (log_fileIO_flag) log_fileIO("Login back to Luncher");
            Intent intent = new Intent(getApplicationContext(), Luncher.class);
            startActivity(intent);
            finish();
            return;
        }

        // 언어설정
        Locale locale = new Locale(languageToLoad);
        // The locale is applied before setContentView so the layout and strings inflate in that
        // language. Locale.setDefault also changes formatting for the whole process.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // launched from the recent apps list: go back to Luncher
        flags = this.getIntent().getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (log_fileIO_flag) log_fileIO("Login back to Luncher");
            Intent intent = new Intent(getApplicationContext(), Luncher.class);
            startActivity(intent);
            finish();
            return;
        }

        // 핸드폰 해상도 체크 해의료
        win = getWindow();
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Screens shorter than 1280 pixels are sent to the separate Login_small activity, and this
        // one is finished.
        if(height < 1280){
            Intent intent = new Intent(this, Login_small.class);
            startActivity(intent);
            finish();
        }

        if (log_fileIO_flag) log_fileIO("Login setContentView");
        win.setContentView(R.layout.activity_login);
        // Set after the layout so the Naver handler has this activity as its Context.
        loginContext = this;

        Typeface notosans_r = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface notosans_m = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
        Typeface notosans_b = Typeface.createFromAsset(getAssets(), "NotoSans-Bold.ttf");

        // 소셜로그인버튼 언어설정
        if (log_fileIO_flag) log_fileIO("Login social_btn view setting");
        // Hides the social buttons not offered for the language. en keeps Facebook, Google and
        // Apple. ja also keeps LINE. ko shows Naver and Kakao along with Facebook, Google and
        // Apple, but not LINE.
        if(languageToLoad.equals("en")){
            findViewById(R.id.naver_framelayout).setVisibility(View.GONE);
            findViewById(R.id.kakao_framelayout).setVisibility(View.GONE);
            findViewById(R.id.line_framelayout).setVisibility(View.GONE);
        }else if(languageToLoad.equals("ja")){
            findViewById(R.id.naver_framelayout).setVisibility(View.GONE);
            findViewById(R.id.kakao_framelayout).setVisibility(View.GONE);
        }else if(languageToLoad.equals("ko")){
            findViewById(R.id.line_framelayout).setVisibility(View.GONE);
        }

        // db 초기화
        try {
            // Opening the login screen clears the stored user, devices and SOS contacts, so a
            // login always fills empty tables. A DB failure is only logged and setup goes on.
            dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
            dbHelper.getDB();
            dbHelper.user_delete();
            dbHelper.device_all_delete();
            dbHelper.sos_all_delete();
        }catch(Exception e){
            if (log_fileIO_flag) log_fileIO("Login dbHelper error :" + e);
        }

        if (log_fileIO_flag) log_fileIO("Login Login textview setting");
        login_email = (EditText) findViewById(R.id.login_email);
        login_password = (EditText) findViewById(R.id.login_password);
        login_memberjoin_btn = (TextView) findViewById(R.id.login_memberjoin_btn);
        find_password_btn = (TextView) findViewById(R.id.find_password_btn);
        social_login_text = (TextView) findViewById(R.id.social_login_text);

        Button login_button = (Button) findViewById(R.id.login_btn);
        TextView kakao_login_text = findViewById(R.id.kakao_login_text);
        TextView facebook_login_text = findViewById(R.id.facebook_login_text);
        TextView naver_login_text = findViewById(R.id.naver_login_text);
        TextView google_login_text = findViewById(R.id.google_login_text);
        TextView line_login_text = findViewById(R.id.line_login_text);
        TextView apple_login_text = findViewById(R.id.apple_login_text);


        if (log_fileIO_flag) log_fileIO("Login Login font setting");
        kakao_login_text.setTypeface(notosans_b);
        facebook_login_text.setTypeface(notosans_b);
        naver_login_text.setTypeface(notosans_b);
        google_login_text.setTypeface(notosans_b);
        line_login_text.setTypeface(notosans_b);
        apple_login_text.setTypeface(notosans_b);

        login_button.setTypeface(notosans_m);
        login_email.setTypeface(notosans_r);
        login_password.setTypeface(notosans_r);
        login_memberjoin_btn.setTypeface(notosans_r);
        find_password_btn.setTypeface(notosans_r);
        social_login_text.setTypeface(notosans_m);

        if (log_fileIO_flag) log_fileIO("Login login_btn enable setting");
        login_btn = (Button) findViewById(R.id.login_btn);
        // Login is allowed only when the email is non-empty and the password has at least 8
        // characters. For example, 7 characters keeps the button off and 8 turns it on. The text
        // watchers below reapply this rule on every edit.
        if(login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7){login_btn.setEnabled(true);}
        else{login_btn.setEnabled(false);}

        //키해시 받기
        if (log_fileIO_flag) log_fileIO("Login getHashkey");
        try {
            // Any failure while reading the signing certificates is logged and does not stop
            // setup.
            getHashKey();
        }catch(Exception e){
            if (log_fileIO_flag) log_fileIO("Login getHashkey error :" + e);
        }

        // Facebook 초기화
        if (log_fileIO_flag) log_fileIO("Login facebook callback");
        // The SDK's LoginButton runs the Facebook flow, and the custom button forwards taps to it.
        // Its result reaches the callback below through callbackManager in onActivityResult.
        AppEventsLogger.activateApp(this);
        callbackManager = CallbackManager.Factory.create();
        facebook_login = findViewById(R.id.facebook_login_btn);
        facebook_login.setReadPermissions("email");

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                try {
                    // Removes the overlay before the profile request. The catch covers
                    // loading_thread still being null when no overlay was ever started.
                    loading_thread.loadingThread_stop();
                }catch (Exception e){ }

                GraphRequest request = GraphRequest.newMeRequest( loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response){
                        // An error reply is dropped silently, leaving the user on this screen.
                        if (response.getError() != null) {
                            // 에러
                        }
                        else {
                            String name = "";
                            String email = "";

                            String last_name = object.optString("last_name");				// 이름 (last_name)
                            String first_name = object.optString("first_name");             // 닉네임 (first_name)
                            String id = object.optString("id");
                            // First and last name are joined with no space, so first_name Jane and
                            // last_name Doe give JaneDoe.
                            name = first_name + last_name;

                            // optString returns an empty string when the reply has no email, and
                            // that empty value is what gets sent on.
                            email = response.getJSONObject().optString("email");

                            // Hands the profile to the shared social path with an empty password
                            // and device info; the Facebook id becomes unique_id.
                            setSocial_memberjoin(email, "", name, id, "facebook", version, "");

                            // Ends the Facebook session as soon as its data has been handed over.
                            LoginManager.getInstance().logOut();
                        }
                    }
                });




                // 데이터 요청은 GraphRequest 사용, URL에 들어갈 field 정의
                Bundle parameters = new Bundle();
                // Names the profile fields that onCompleted reads. The request is sent only after
                // its parameters are set.
                parameters.putString( "fields", "last_name,first_name,email" );
                request.setParameters( parameters );
                request.executeAsync();
            }
            @Override
            public void onCancel() { }
            @Override
            public void onError(FacebookException error) { }
        });


        // Google 초기화
        if (log_fileIO_flag) log_fileIO("Login google callback");
        // Clears any leftover Firebase session first. Google sign-in is then configured to return
        // an ID token for the server client id together with the email address.
        FirebaseAuth.getInstance().signOut();
        String serverClientId = "YOUR_GOOGLE_SERVER_CLIENT_ID";
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle. Connection failures are ignored.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        //Naver 초기화
        if (log_fileIO_flag) log_fileIO("Login naver callback");
        authLoginButton = (OAuthLoginButton) findViewById(R.id.buttonOAuthLoginImg);
        mOAuthLoginModule = OAuthLogin.getInstance();
        // The Naver client id and secret come from string resources.
        mOAuthLoginModule.init(this, getString(R.string.naver_client_id), getString(R.string.naver_client_secret), "keepit");

        // The login handler is attached only when the module holds no stored access token.
        if (mOAuthLoginModule.getAccessToken(this) == null) {
            authLoginButton.setOAuthLoginHandler(mOAuthLoginHandler);
        }

        // 카카오 콜백해줘요
        if (log_fileIO_flag) log_fileIO("Login kakao callback");
        callback = new SessionCallback();
        // Registers for Kakao session events. onDestroy removes this callback again so the shared
        // session stops referring to this activity.
        Session.getCurrentSession().addCallback(callback);

        if (log_fileIO_flag) log_fileIO("Login btn click listener setting");
        login_btn.setOnClickListener(login_btn_click);
        findViewById(R.id.custom_google_login_btn).setOnClickListener(custom_google_login_btn);
        findViewById(R.id.custom_facebook_login_btn).setOnClickListener(custom_facebook_login_btn);
        findViewById(R.id.custom_naver_login_btn).setOnClickListener(custom_naver_login_btn);
        findViewById(R.id.custom_line_login_btn).setOnClickListener(custom_line_login_btn);
        findViewById(R.id.custom_kakao_login_btn).setOnClickListener(custom_kakao_login_btn);
        findViewById(R.id.custom_apple_login_btn).setOnClickListener(custom_apple_login_btn);

        findViewById(R.id.custom_facebook_login_btn).setSoundEffectsEnabled(false);
        findViewById(R.id.custom_naver_login_btn).setSoundEffectsEnabled(false);
        findViewById(R.id.custom_kakao_login_btn).setSoundEffectsEnabled(false);

        login_memberjoin_btn.setOnClickListener(memberjoin_btn);
        find_password_btn.setOnClickListener(find_password_btn_click);

        login_btn.setEnabled(false);

        PackageInfo i = null;
        if (log_fileIO_flag) log_fileIO("Login version check");
        try {
            // versionName is sent with social requests and stored with the user.
            i = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = i.versionName;
        if (log_fileIO_flag) log_fileIO("Login version :" + version);

        login_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Next action moves focus to the password field. Any other action returns
                // false, so the TextView handles it itself.
                if (actionId != EditorInfo.IME_ACTION_NEXT) {
                    return handled;
                }

                login_password.requestFocus();

                return true;
            }
        });

        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done with valid fields and no running request starts the email login and returns
                // false, letting the TextView's own Done handling run. Otherwise it returns true,
                // which swallows the action so nothing happens.
                boolean handled = true;
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return handled;
                }

                if(!loading_btn_flag && login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7){
                    local_btn_click();
                    handled = false;
                }

                return handled;
            }
        });

        login_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing resets any red or green background that rewrite set. The clear button
                // shows only while there is text, and the login button rule is checked again.
                login_email.setBackgroundResource(R.drawable.login_edittext);
                if(login_email.getText().length() > 0){
                    findViewById(R.id.login_detail_editx1).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.login_detail_editx1).setVisibility(View.GONE);
                }
                if(login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7){login_btn.setEnabled(true);}
                else{login_btn.setEnabled(false);}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                login_password.setBackgroundResource(R.drawable.login_edittext);
                if(login_password.getText().length() > 0){
                    findViewById(R.id.login_detail_editx2).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.login_detail_editx2).setVisibility(View.GONE);
                }
                if(login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7){login_btn.setEnabled(true);}
                else{login_btn.setEnabled(false);}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        login_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The clear button appears only on the focused field, and only when that field
                // holds text.
                if(!hasFocus) {
                    findViewById(R.id.login_detail_editx1).setVisibility(View.GONE);
                }
                else{
                    if(login_email.getText().length() > 0){
                        findViewById(R.id.login_detail_editx1).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus) {
                    findViewById(R.id.login_detail_editx2).setVisibility(View.GONE);
                }
                else{
                    if(login_password.getText().length() > 0){
                        findViewById(R.id.login_detail_editx2).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        findViewById(R.id.login_detail_editx1).setOnClickListener(editx1_btn_click);
        findViewById(R.id.login_detail_editx2).setOnClickListener(editx2_btn_click);

        findViewById(R.id.login_detail_editx1).setVisibility(View.GONE);
        findViewById(R.id.login_detail_editx2).setVisibility(View.GONE);

    }

    /**
     * Clear buttons for the two fields; they do nothing while a request is running.
     */
    View.OnClickListener editx1_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                login_email.setText("");
                login_email.requestFocus();
            }


        }
    };
    View.OnClickListener editx2_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                login_password.setText("");
                login_password.requestFocus();
            }
        }
    };
    View.OnClickListener login_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                try {

                    // Hides the soft keyboard first; any failure doing so is ignored and the login
                    // still starts.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // 입력창에서 포커스 제거
                    imm.hideSoftInputFromWindow(login_email.getWindowToken(), 0);

                } catch (Exception igrone) {

                }
                local_btn_click();
            }
        }
    };

    View.OnClickListener find_password_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                Intent i = new Intent(getApplicationContext(), Password_find.class);
                startActivity(i);
            }
        }
    };

    View.OnClickListener custom_google_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens Google's sign-in screen. The answer returns in onActivityResult under request
            // code 2.
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.



                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, 2);
            }
        }
    };

    View.OnClickListener custom_facebook_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                // Forwards the tap to the hidden Facebook LoginButton so the SDK runs its own
                // flow.
                findViewById(R.id.facebook_login_btn).performClick();
            }

        }
    };

    View.OnClickListener custom_apple_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Shows the overlay and marks the Apple flow as open so that onResume can restore the
            // overlay after the sign-in screen.
            loading_start();

            apple_login_flag = true;
            OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
            provider.setScopes(new ArrayList<String>() {{
                add("email");
                add("name");
            }});

            mAuth = FirebaseAuth.getInstance();
            Task<AuthResult> pendingResultTask = mAuth.getPendingAuthResult();
            // getPendingAuthResult returns null when no earlier provider sign-in is pending. In
            // that case the overlay is removed here at once, and onResume adds it back when the
            // activity resumes with apple_login_flag still set. A pending task that fails also
            // removes it.
            if (pendingResultTask != null) {
                pendingResultTask
                        .addOnSuccessListener(
                                new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        // User is signed in.
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                try {
                                    loading_thread.loadingThread_stop();
                                }catch (Exception er){}
                            }
                        });
            } else {
                try {
                    loading_thread.loadingThread_stop();
                }catch (Exception er){}
            }

            // Opens the Apple sign-in screen through Firebase. On success, a new ID token is
            // fetched (true forces a refresh), and its payload supplies the email and the Apple
            // user id.
            mAuth.startActivityForSignInWithProvider(/* activity= */ Login.this, provider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    authResult.getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                            if(task.isSuccessful()){
                                                String id_token = task.getResult().getToken();
                                                try {
                                                    // jwt_decoded throws for a token without the
                                                    // expected shape. The overlay is then removed and
                                                    // the login does not proceed.
                                                    jwt_decoded(id_token);
                                                }catch (Exception e){
                                                    try {
                                                        loading_thread.loadingThread_stop();
                                                    }catch (Exception er){}
                                                }

                                                try {
                                                    // The Firebase session only serves to read the
                                                    // token, so it is closed whether decoding worked or
                                                    // not.
                                                    mAuth.signOut();
                                                }catch (Exception e){}


                                                apple_login_flag = false;
                                            }
                                            else{
                                                try {
                                                    loading_thread.loadingThread_stop();
                                                }catch (Exception e){}
                                                apple_login_flag = false;
                                            }
                                        }
                                    });
                                    // Sign-in successful!


                                }
                            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // 실패
                            try {
                                loading_thread.loadingThread_stop();
                            }catch (Exception er){}

                            apple_login_flag = false;
                        }
                    });

        }
    };

    View.OnClickListener custom_kakao_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                // Forwards the tap to the Kakao SDK button; the result comes back through
                // SessionCallback.
                findViewById(R.id.kakao_login_btn).performClick();
            }
        }
    };

    View.OnClickListener custom_naver_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                // Forwards the tap to the Naver OAuthLoginButton, whose handler is
                // mOAuthLoginHandler.
                authLoginButton.performClick();
            }
        }
    };

    View.OnClickListener custom_line_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                try {
                    // Only the PROFILE scope is requested, so the result carries a display name
                    // and user id but no email. The reply arrives in onActivityResult under
                    // REQUEST_CODE.
                    Intent loginIntent = LineLoginApi.getLoginIntent(
                            v.getContext(), Constants.CHANNEL_ID,
                            new LineAuthenticationParams.Builder()
                                    .scopes(Arrays.asList(Scope.PROFILE))
                                    .build());
                    startActivityForResult(loginIntent, REQUEST_CODE);

                } catch (Exception e) {
                    // A failure to build the intent is only logged and no overlay is involved.
                    Log.d("ERROR", e.toString());
                }
            }

        }
    };

    View.OnClickListener memberjoin_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
                // Opens email registration; this screen stays underneath.
                Intent i = new Intent(Login.this, MemberJoin.class);
                startActivity(i);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();


        try {
            // Back from the Apple sign-in screen with the flow still open, the overlay is added
            // again if handler message 10 has already detached it, which leaves getParent null.
            if (apple_login_flag == true) {
                ViewManager view = (ViewManager) loading_layout.getParent();
                if (view == null)
                    loading_start();
            }
        }catch (Exception ex){
            Log.d("onresume"," err:"+ex);
        }

    }

    public void local_btn_click(){
        // The overlay starts before anything else, so input is locked even if the network check
        // fails. Every failure path below has to stop it again.
        loading_start();

        email = login_email.getText().toString();
        password = login_password.getText().toString();
        // Marks this as an email login; HttpTask_getdevice and the stored user row key on this
        // value.
        social_login = "local";

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo is null when there is no connection at all. The popup then reports
        // it and no request is sent.
        if(networkInfo != null){
            try {
                HttpTask httpTask = new HttpTask();
                httpTask.execute();
            }catch(Exception e){
                loading_thread.loadingThread_stop();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");

                Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                alertintent.putExtras(bundle);

                // The popup opens through a one-shot PendingIntent that carries the message key.
                // The worker threads below use the same pattern, because sending a PendingIntent
                // works from any thread.
                PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                try {pendingIntentalert.send(); } catch (PendingIntent.CanceledException e2) {}
            }
        }else{
            try {
                loading_thread.loadingThread_stop();
            }catch (Exception e){}
            Bundle bundle = new Bundle();
            bundle.putString("Message", "internet_disable");

            Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            alertintent.putExtras(bundle);

            PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
            try {pendingIntentalert.send(); } catch (PendingIntent.CanceledException e2) {}
        }
    }

    /**
     * Posts the encrypted email and password to the login endpoint. It acts on the reply inside
     * doInBackground itself, so onPostExecute does nothing and the returned string stays empty.
     */
    class HttpTask extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://api.example/login.php";
        @Override
        protected String doInBackground(Void... arg0) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);

                urlConnection = (HttpsURLConnection) url.openConnection();
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                };
                urlConnection.setHostnameVerifier(hostnameVerifier);

                // The body is a form-encoded list of name and value pairs, written before the
                // response code is read.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                try {
                    // Must run before the parameters are built, since they read encode_email and
                    // encode_password.
                    encDes();
                }catch(Exception e){}

                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>(2);
                param.add(new BasicNameValuePair("email", encode_email));
                param.add(new BasicNameValuePair("password", encode_password));
                //parameter setting

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // getURLQuery yields email=…&password=… with each value URL-encoded.
                writer.write(getURLQuery(param));
                writer.flush();
                writer.close();
                os.close();


                //포스트이므로 파라메터 전송하고
                urlConnection.connect(); //그리고 커낵!

                /*
                 * 실제 요청하고 응답을 받은 부분
                 */
                StringBuilder sb = new StringBuilder();

                // Only a 200 reply is read. Any other code leaves sb empty, which leads to the
                // internet_disable branch below unless email is empty.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 응답 정보가 OK인 경우
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n"); //응답내용 읽음
                    }
                    br.close();
                }
                urlConnection.disconnect(); //커넥션 종료


                // The reply is a status, optionally followed by a slash and an app id. For
                // example, success0/ab12 gives status success0 and app id ab12. password incorrect
                // has no slash, so element 0 is the whole text.
                String return_status = sb.toString().trim().split("/")[0];
                // An empty email is reported as nonexistent whatever the server answered.
                if (return_status.equals("nonexistent email") || email.equals("")) {   //존재하지 않는 이메일입니다.

                    try {
                        loading_thread.loadingThread_stop();
                    }catch(Exception e){}

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "login_email_nonexist");
                    Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    alertintent.putExtras(bundle);
                    PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pendingIntentalert.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                } else if (return_status.equals("success0")) {
                    // A normal login: app_id is stored and login_success continues the chain on
                    // this worker thread.
                    String return_status2 = sb.toString().trim().split("/")[1];
                    app_id = return_status2;
                    login_success();
                } else if (return_status.equals("success1")) {
                    // success1 keeps the app_id but stops here with the login_duplicate popup, and
                    // the login chain is not started.
                    String return_status2 = sb.toString().trim().split("/")[1];

                    try {
                        loading_thread.loadingThread_stop();
                    }catch(Exception e){}


                    app_id = return_status2;

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "login_duplicate");

                    Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    alertintent.putExtras(bundle);

                    PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pendingIntentalert.send();
                    } catch (PendingIntent.CanceledException e) {
                    }



                } else if (return_status.equals("password incorrect")) {   //비밀번호를 잘못 입력했습니다.
                    try {
                        loading_thread.loadingThread_stop();
                    }catch(Exception e){}

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "login_password_wrong");

                    Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    alertintent.putExtras(bundle);

                    PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pendingIntentalert.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                } else {    //인터넷 상태를 확인해주시기 바랍니다.
                    // Any other status, including the empty text from a non-200 reply, is shown as
                    // a connection problem.
                    try {
                        loading_thread.loadingThread_stop();
                    }catch(Exception e){}
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");

                    Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    alertintent.putExtras(bundle);

                    PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pendingIntentalert.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
                try {
                    loading_thread.loadingThread_stop();
                }catch(Exception e1){}
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");

                Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                alertintent.putExtras(bundle);

                PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntentalert.send();
                } catch (PendingIntent.CanceledException e2) {}


            } catch (IOException e) {
                e.printStackTrace();
                try {
                    loading_thread.loadingThread_stop();
                }catch(Exception e1){}
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");

                Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                alertintent.putExtras(bundle);

                PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntentalert.send();
                } catch (PendingIntent.CanceledException e2) {}
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }


    }

    /**
     * Builds a form-encoded body. The counter only suppresses the & before the first pair.
     * Example: (email, a b) and (password, x&y) give email=a+b&password=x%26y, because URLEncoder
     * turns a space into + and & into %26.
     */
    private String getURLQuery(List<BasicNameValuePair> params){
        StringBuilder sbParams = new StringBuilder();
        int i =0;
        for(BasicNameValuePair pair : params){
            if(i == 0){
                i++;
            }else{
                sbParams.append("&");
            }
            try {
                sbParams.append(URLEncoder.encode(pair.getName(),"UTF-8"));
                sbParams.append("=");
                sbParams.append(URLEncoder.encode(pair.getValue(),"UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sbParams.toString();
    }

    /**
     * Refreshes the three encode_ fields through AESCrypto.AES_Encode after calling
     * AESCrypto.getInstance. Each request task calls it just before building parameters, so the
     * values match whatever email, password and unique_id hold at that moment.
     */
    public void encDes() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
        AESCrypto.getInstance();
        encode_email = AESCrypto.AES_Encode(email);
        encode_unique_id = AESCrypto.AES_Encode(unique_id);
        encode_password = AESCrypto.AES_Encode(password);
    }

    /**
     * Marks the fields after a failed login. Case 1 clears both fields and paints them red. Case 2
     * clears only the password, paints the email green and the password red. Any other value
     * changes no field. Every call toggles the soft keyboard, and the text watchers reset these
     * backgrounds on the next edit.
     */
    public void rewrite(int case_num) {
        if(case_num == 1){
            login_email.setText("");
            login_password.setText("");
            login_email.requestFocus();
            login_email.setBackgroundResource(R.drawable.field_red);
            login_password.setBackgroundResource(R.drawable.field_red);
        }
        else if(case_num == 2){
            login_password.setText("");
            login_password.requestFocus();
            login_email.setBackgroundResource(R.drawable.field_green);
            login_password.setBackgroundResource(R.drawable.field_red);
        }
        InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     * Continues an email login on the HttpTask worker thread. It records the user in
     * GlobalApplication and in the DB with provider local, reloads user_array, then starts
     * HttpTask_getdevice. The DB row must come first, because HttpTask_getdevice and
     * HttpTask_token read user_array.get(0).
     */
    public void login_success(){
        applicationClass = (GlobalApplication) getApplicationContext();
        applicationClass.user_add(email, password, name, "", "local", 1, version, "","",app_id, real_name);
        dbHelper = new DBHelper(getApplicationContext(), "db", null,5);
        dbHelper.getDB();
        dbHelper.addUser(email, password, name, "","local",1, version, "","", app_id, real_name);
        user_array = dbHelper.getAllUserData();

        try {
            HttpTask_getdevice httpTask_getdevice = new HttpTask_getdevice();
            httpTask_getdevice.execute();
        }catch(Exception e){

        }
    }

    /**
     * Same as login_success for a provider account. The row keeps unique_id and the provider tag,
     * which later requests use to identify the account.
     */
    public void social_login_success(){
        applicationClass = (GlobalApplication) getApplicationContext();
        applicationClass.user_add(email, password, name, unique_id, social_login, 1, version, "","", app_id, real_name);
        dbHelper = new DBHelper(getApplicationContext(), "db", null,5);
        dbHelper.getDB();
        dbHelper.addUser(email, password, name, unique_id,social_login,1, version, "","", app_id, real_name);
        user_array = dbHelper.getAllUserData();

        try {
            HttpTask_getdevice httpTask_getdevice = new HttpTask_getdevice();
            httpTask_getdevice.execute();
        }catch(Exception e){}


    }

    /**
     * Fetches the account's devices, SOS contacts and profile fields, and stores them in the DB.
     * It then rewrites the user row with the server's names and calls login_complete, all inside
     * doInBackground.
     */
    class HttpTask_getdevice extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://api.example/getdevice.php";

        @Override
        protected String doInBackground(Void... arg0) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                };
                urlConnection.setHostnameVerifier(hostnameVerifier);

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                try {
                    encDes();
                }catch(Exception e){}

                // With no provider tag set yet, the tag is taken from the stored user row.
                if(social_login.equals("")){
                    social_login = user_array.get(0).getSocial_login();
                }

                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>(1);
                // Email accounts are identified by the encrypted email and provider accounts by
                // the encrypted provider id. The provider tag itself is sent as plain text.
                if(user_array.get(0).getSocial_login().equals("local")){
                    param.add(new BasicNameValuePair("unique_id", encode_email));
                }else{
                    param.add(new BasicNameValuePair("unique_id", encode_unique_id));
                }

                param.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));
                param.add(new BasicNameValuePair("os", "android"));
                //parameter setting

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(param));
                writer.flush();
                writer.close();
                os.close();


                //포스트이므로 파라메터 전송하고
                urlConnection.connect(); //그리고 커낵!

                /*
                 * 실제 요청하고 응답을 받은 부분
                 */
                StringBuilder sb = new StringBuilder();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 응답 정보가 OK인 경우
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n"); //응답내용 읽음
                    }
                    br.close();
                }
                urlConnection.disconnect(); //커넥션 종료

                try{
                    // A reply that is not JSON stops the overlay and ends the chain without
                    // login_complete. This includes the empty text from a non-200 reply.
                    jsonObject = new JSONObject(sb.toString().trim());
                }catch(Exception e3){
                    loading_thread.loadingThread_stop();
                    return null;
                }

                // devices, then contacts; a failure skips the rest
                try{
                    // The device value is parsed as its own JSON array. Devices are added to the
                    // DB from the last entry to the first.
                    jarray = new JSONArray(jsonObject.getString("device"));
                    Log.e("jarray"," size:"+jarray.length());

                    for(int i = (jarray.length()-1); i >= 0; i--){
                        if(jarray.getJSONObject(i).getInt("sos_alarm_kind") == 4){
                            // The mac value holds two parts joined by a dash. The part after the
                            // dash is passed first and the part before it second, so AA-BB gives
                            // BB then AA. sos_alarm_content arrives URL-encoded and is decoded as
                            // UTF-8.
                            dbHelper.addDevice(new Device(jarray.getJSONObject(i).getString("mac").split("-")[1],
                                    jarray.getJSONObject(i).getString("mac").split("-")[0],
                                    jarray.getJSONObject(i).getString("devicename"),
                                    jarray.getJSONObject(i).getInt("kind"),
                                    jarray.getJSONObject(i).getInt("used"),
                                    jarray.getJSONObject(i).getInt("location_check"),
                                    jarray.getJSONObject(i).getInt("alarm_from_phone"),
                                    jarray.getJSONObject(i).getInt("alarm_from_tracker"),
                                    jarray.getJSONObject(i).getInt("range_entry_alarm"),
                                    jarray.getJSONObject(i).getInt("phone_finding_alarm"),
                                    jarray.getJSONObject(i).getInt("vibration_mode"),
                                    jarray.getJSONObject(i).getInt("alarm_from_phone_volume"),
                                    jarray.getJSONObject(i).getInt("range_entry_alarm_volume"),
                                    jarray.getJSONObject(i).getInt("phone_finding_alarm_volume"),
                                    jarray.getJSONObject(i).getInt("sos_device_alarm"),
                                    jarray.getJSONObject(i).getInt("sos_phone_alarm"),
                                    jarray.getJSONObject(i).getInt("sos_location_check"),
                                    jarray.getJSONObject(i).getInt("sos_record_check"),
                                    jarray.getJSONObject(i).getInt("sos_video_record_check"),
                                    jarray.getJSONObject(i).getInt("sos_alarm_volume"),
                                    jarray.getJSONObject(i).getString("firmware"),
                                    jarray.getJSONObject(i).getInt("sos_alarm_kind"),
                                    URLDecoder.decode(jarray.getJSONObject(i).getString("sos_alarm_content"),"utf-8"),
                                    jarray.getJSONObject(i).getInt("camera_mode"),
                                    jarray.getJSONObject(i).getString("sos_alarm_country")));
                        }else {
                            dbHelper.addDevice(new Device(jarray.getJSONObject(i).getString("mac").split("-")[1],
                                    jarray.getJSONObject(i).getString("mac").split("-")[0],
                                    jarray.getJSONObject(i).getString("devicename"),
                                    jarray.getJSONObject(i).getInt("kind"),
                                    jarray.getJSONObject(i).getInt("used"),
                                    jarray.getJSONObject(i).getInt("location_check"),
                                    jarray.getJSONObject(i).getInt("alarm_from_phone"),
                                    jarray.getJSONObject(i).getInt("alarm_from_tracker"),
                                    jarray.getJSONObject(i).getInt("range_entry_alarm"),
                                    jarray.getJSONObject(i).getInt("phone_finding_alarm"),
                                    jarray.getJSONObject(i).getInt("vibration_mode"),
                                    jarray.getJSONObject(i).getInt("alarm_from_phone_volume"),
                                    jarray.getJSONObject(i).getInt("range_entry_alarm_volume"),
                                    jarray.getJSONObject(i).getInt("phone_finding_alarm_volume"),
                                    jarray.getJSONObject(i).getInt("sos_device_alarm"),
                                    jarray.getJSONObject(i).getInt("sos_phone_alarm"),
                                    jarray.getJSONObject(i).getInt("sos_location_check"),
                                    jarray.getJSONObject(i).getInt("sos_record_check"),
                                    jarray.getJSONObject(i).getInt("sos_video_record_check"),
                                    jarray.getJSONObject(i).getInt("sos_alarm_volume"),
                                    jarray.getJSONObject(i).getString("firmware"),
                                    jarray.getJSONObject(i).getInt("sos_alarm_kind"),
                                    URLDecoder.decode(jarray.getJSONObject(i).getString("sos_alarm_content"),"utf-8"),
                                    jarray.getJSONObject(i).getInt("camera_mode"),
                                    jarray.getJSONObject(i).getString("sos_alarm_country")));
                        }
                    }

                    // Each contact is stored under the user's email for local accounts, or under
                    // the provider id otherwise.
                    jarray = new JSONArray(jsonObject.getString("contact"));
                    for (int i = 0; i < jarray.length(); i++) {
                        if (user_array.get(0).getSocial_login().equals("local")) {
                            dbHelper.addSOS(new SOS(user_array.get(0).getEmail(), user_array.get(0).getSocial_login(), jarray.getJSONObject(i).getString("phone_number"), jarray.getJSONObject(i).getString("name"), jarray.getJSONObject(i).getString("app_id"), jarray.getJSONObject(i).getInt("alarm_flag"), jarray.getJSONObject(i).getInt("sms_flag")));
                        } else {
                            dbHelper.addSOS(new SOS(user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login(), jarray.getJSONObject(i).getString("phone_number"), jarray.getJSONObject(i).getString("name"), jarray.getJSONObject(i).getString("app_id"), jarray.getJSONObject(i).getInt("alarm_flag"), jarray.getJSONObject(i).getInt("sms_flag")));
                        }
                    }

                }catch(Exception ea){
                    // A bad device or contact entry abandons the rest of both loops and stops the
                    // overlay. The steps below still run, and login_complete is still called.
                    Log.e("error1",":"+ea);
                    loading_thread.loadingThread_stop();
                }


                try{
                    if (social_login.equals("local")) {
                        dbHelper.user_delete();
                        // Replaces the user row with the server's name and realname. The local
                        // values are kept when the reply lacks those keys.
                        dbHelper.addUser(email, password, jsonObject.optString("name", name), "","local",1, version, "","",app_id, jsonObject.optString("realname", real_name));
                        user_array = dbHelper.getAllUserData();
                    } else {
                        dbHelper.user_delete();
                        dbHelper.addUser(email, password, jsonObject.optString("name", name),unique_id,social_login,1, version, "","", app_id, jsonObject.optString("realname", real_name));
                        user_array = dbHelper.getAllUserData();
                    }

                }catch(Exception ea){
                    loading_thread.loadingThread_stop();
                }

                try{
                    // These reads stop at the first missing key. Without realname, for example,
                    // sms_content is not read and keeps its old value.
                    name = jsonObject.getString("name");
                    real_name = jsonObject.getString("realname");
                    sms_content = jsonObject.getString("sms_content");
                }catch(Exception e){}




                login_complete();
                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                loading_thread.loadingThread_stop();

            } catch (IOException e) {
                e.printStackTrace();
                loading_thread.loadingThread_stop();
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
     * Writes name and sms_content into the user row and reloads user_array. It then asks Firebase
     * Messaging for the registration token, and HttpTask_token runs once that request finishes,
     * whether it succeeded or not.
     */
    public void login_complete(){
        dbHelper.user_update(email, name, sms_content, unique_id, social_login);
        user_array = dbHelper.getAllUserData();
        // the token is sent once it has been fetched
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Login", "Fetching FCM registration token failed", task.getException());
                        } else {
                            // Get new FCM registration token
                            try {
                                token = task.getResult();
                            } catch (Exception e) {
                            }
                        }
                        try {
                            HttpTask_token httpTask_token = new HttpTask_token();
                            httpTask_token.execute();
                        }catch(Exception e){}
                    }
                });
    }

    /**
     * Posts the account id, the provider tag and, when one was obtained, the messaging token. The
     * reply body is read but not checked, and token_complete ends the login whenever no
     * IOException occurs.
     */
    class HttpTask_token extends AsyncTask<Void, Void, String> {

        String response = "";
        String urlString = "https://api.example/android_token.php";

        @Override
        protected String doInBackground(Void... arg0) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                };
                urlConnection.setHostnameVerifier(hostnameVerifier);

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                try {
                    encDes();
                }catch(Exception e){}

                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>(1);
                if(user_array.get(0).getSocial_login().equals("local")){
                    param.add(new BasicNameValuePair("unique_id", encode_email));
                }else{
                    param.add(new BasicNameValuePair("unique_id", encode_unique_id));
                }

                param.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));

                try {
                    // An empty token is left out of the body instead of being sent as an empty
                    // value.
                    if(token != null && !token.equals(""))
                        param.add( new BasicNameValuePair("token", token));
                }catch (Exception e){}
                //parameter setting

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(param));
                writer.flush();
                writer.close();
                os.close();

                //포스트이므로 파라메터 전송하고
                urlConnection.connect(); //그리고 커낵!

                /*
                 * 실제 요청하고 응답을 받은 부분
                 */
                StringBuilder sb = new StringBuilder();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 응답 정보가 OK인 경우
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n"); //응답내용 읽음
                    }
                    br.close();
                }
                urlConnection.disconnect(); //커넥션 종료



                token_complete();
                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // On a connection failure only the overlay is removed. The user stays on this
                // screen and MainActivity is not opened.
                if (loading_thread != null) loading_thread.loadingThread_stop();

            } catch (IOException e) {
                e.printStackTrace();
                if (loading_thread != null) loading_thread.loadingThread_stop();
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
     * Final step of a successful login: removes the overlay, opens MainActivity with appstart set
     * to true, and finishes this screen.
     */
    public void token_complete(){

        try {
            loading_thread.loadingThread_stop();
        }catch(Exception e){}

        if(device_array.size() != 0){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("appstart", true);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("appstart", true);
            startActivity(intent);
            finish();
        }
    }

    public void jwt_decoded(String jwt) throws Exception {
        try {
            String[] split = jwt.split("\\.");
            String toke_content = jwt_getJson(split[1]);

            JSONObject obj = new JSONObject(toke_content);
            JSONObject obj1 = new JSONObject(obj.getString("firebase"));
            JSONObject obj2 = new JSONObject(obj1.getString("identities"));
            JSONArray obj3 = new JSONArray(obj2.getString("apple.com"));
            JSONArray obj4 = new JSONArray(obj2.getString("email"));
            apple_login_result(obj4.get(0).toString(), obj3.get(0).toString());
        }catch (UnsupportedEncodingException e){
            try {
                loading_thread.loadingThread_stop();
            }catch (Exception er){}
            apple_login_flag = false;
        }

    }

    private String jwt_getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decoding uses the - and _ alphabet of token segments, and the bytes are read as
        // UTF-8 JSON text.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Closes the Apple flow and the overlay before the hand-off. It then enters the shared social
     * path with the Apple email, an empty name, and the Apple user id as unique_id.
     */
    private void apple_login_result(String email, String id){
        apple_login_flag = false;
        try {
            loading_thread.loadingThread_stop();
        }catch (Exception e){}
        setSocial_memberjoin(email, "", "", id, "apple", version, "");
    }

    public class Constants {
        /**
         * LINE channel id passed to LineLoginApi.getLoginIntent.
         */
        public static final String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    }

    /**
     * Routes every returned result. Facebook's callbackManager sees each one first. The LINE
     * request code, the Kakao session and Google's request code 2 are checked after it, in that
     * order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

        // LINE
        if (requestCode == REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            try {
                loading_thread.loadingThread_stop();
            }catch(Exception e){}

            // On success the display name becomes name and the user id becomes unique_id, with an
            // empty email. Cancel and failure are only logged, and the overlay was already removed
            // above.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    String nickname = result.getLineProfile().getDisplayName();
                    String id = result.getLineProfile().getUserId();
                    setSocial_memberjoin("", "", nickname, id, "line", version, "");
                    break;
                case CANCEL:
                    Log.d("ERROR", "LINE Login Canceled by user.");
                    break;
                default:
                    Log.d("ERROR", "Login FAILED!");

                    Log.d("ERROR", result.getErrorData().toString());
            }
        }

        // When the Kakao session claims the result, nothing else is checked; the outcome arrives
        // through SessionCallback.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {


            try {
                loading_thread.loadingThread_stop();
            }catch(Exception e){}
            return;
        }else if (requestCode == 2) {
            try {
                loading_thread.loadingThread_stop();
            }catch(Exception e){}
            GoogleSignInResult result11 = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // The display name goes in as the name and the account id as unique_id, and the
            // Firebase session and Google client are closed afterwards. A failed or null result is
            // ignored.
            if (result11 != null) {
                if (result11.isSuccess()) {
                    GoogleSignInAccount account = result11.getSignInAccount();
                    String emailAddress = account.getDisplayName();
                    String google_email = account.getEmail();
                    String id = account.getId();
                    String token = account.getServerAuthCode();
                    setSocial_memberjoin(google_email, "", emailAddress, id, "google",version, "");
                    FirebaseAuth.getInstance().signOut();
                    mGoogleApiClient.disconnect();
                }
            }
        }
    }

    /**
     * Signs into Firebase with the Google ID token and only logs a failure. mAuth must already be
     * assigned, which in this class happens in the Apple button handler.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("firebase", "signInWithCredential", task.getException());
                        }
                    }
                });
    }
    /**
     * Kakao session events: an opened session moves on to KakaoSignupActivity, and a failure is
     * only logged.
     */
    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            //카카오 세션획득에 성공한 경우
            redirectSignupActivity();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            //카카오 세션 획득 실패

            if (exception != null) {
                Logger.e(exception);
                Log.d("login"," session connect fail");
            }
        }
    }

    protected void redirectSignupActivity() {
        final Intent intent = new Intent(this, KakaoSignupActivity.class);
        startActivity(intent);
        // The hand-off to the Kakao screen runs with no transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Computes a SHA digest of each signing certificate of this package and Base64-encodes it.
     * Lookup and algorithm errors are printed, and onCreate also wraps the call in a catch.
     */
    private void getHashKey() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key = new String(Base64.encode(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }



    /**
     * Timeout for the overlay. It polls every 100 ms and, after 150 polls (about 15 seconds),
     * sends message 10 if nothing has stopped it sooner. loadingThread_stop is the normal way to
     * end it, and any thread may call it, because it only clears the flag and posts to handler.
     */
    private class loadingThread extends Thread {

        private int thread_time = 0;

        public loadingThread(){
            Login.this.loading_thread_flag = true;
        }

        public void loadingThread_stop(){
            Login.this.loading_thread_flag = false;
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }

        @Override
        public void run(){
          // Clearing loading_thread_flag ends this loop at its next check. The flag is shared with
          // any newer loadingThread.
          while(loading_thread_flag){
              try{
                  if(thread_time == 150){
                      Message msg = new Message();
                      msg.what = 10;
                      handler.sendMessage(msg);
                      break;
                  }
                  Thread.sleep(100);
                  thread_time++;
              }catch(Exception e){}
          }
        }
    }

    /**
     * Built while the activity is constructed, so its messages run on the main thread, where views
     * can be removed. Message 10 detaches the overlay and unlocks input. If the overlay is already
     * detached, getParent is null and the call throws, which is ignored, so a second message 10
     * just clears the flag again.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 10){

                try{
                    ((ViewManager)loading_layout.getParent()).removeView(loading_layout);
                }catch(Exception e){}

                try {
                    loading_btn_flag = false;
                }catch(Exception e2){}
            }
        }
    };

    /**
     * Entry point for the Facebook, Google, Naver, LINE and Apple results. It stores the profile
     * in the fields, derives country, and starts HttpTask_social_member.
     */
    public void setSocial_memberjoin(String email, String password, String name, String unique_id, String social_login, String version, String device_info){
        Login.this.email = email;
        Login.this.password = password;
        Login.this.name = name;
        Login.this.unique_id = unique_id;
        Login.this.social_login = social_login;
        Login.this.version = version;
        Login.this.device_info = device_info;

        Locale current_locale = getResources().getConfiguration().locale;
        country = current_locale.getLanguage();

        // onCreate leaves languageToLoad as en, ko or ja, so one of these branches always replaces
        // the locale value: ko gives kr, while en and ja stay as they are.
        if(languageToLoad.equals("ko")){
            country = "kr";
        }
        else if(languageToLoad.equals("en")){
            country = "en";
        }
        else if(languageToLoad.equals("ja")){
            country = "ja";
        }

        try {
            HttpTask_social_member httpTask_social_member = new HttpTask_social_member();
            httpTask_social_member.execute();
        }catch(Exception e){}
    }

    /**
     * Asks the server whether the provider account is registered. It posts unique_id as
     * setSocial_memberjoin stored it, along with the provider tag, country and version, and acts
     * on the answer inside doInBackground.
     */
    class HttpTask_social_member extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://api.example/social_member_certify.php";

        @Override
        protected String doInBackground(Void... arg0) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("api.example", session);
                    }
                };
                urlConnection.setHostnameVerifier(hostnameVerifier);

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>(2);
                param.add(new BasicNameValuePair("unique_id", unique_id));
                param.add(new BasicNameValuePair("social_login", social_login));
                param.add(new BasicNameValuePair("country", country));
                param.add(new BasicNameValuePair("version", version));
                //parameter setting

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(param));
                writer.flush();
                writer.close();
                os.close();


                //포스트이므로 파라메터 전송하고
                urlConnection.connect(); //그리고 커낵!

                /*
                 * 실제 요청하고 응답을 받은 부분
                 */
                StringBuilder sb = new StringBuilder();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 응답 정보가 OK인 경우
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n"); //응답내용 읽음
                    }
                    br.close();
                }
                urlConnection.disconnect(); //커넥션 종료

                try {
                    // An unreadable reply becomes an empty object. The result lookup below then
                    // throws and the overlay is stopped.
                    jsonObject = new JSONObject(sb.toString().trim());
                } catch (Exception e) {
                    jsonObject = new JSONObject();
                }

                try {

                    // For existent, the server's app_id is required. Email, name and realname
                    // replace the provider values only when present, and social_login_success then
                    // continues the login chain.
                    if(jsonObject.getString("result").equals("existent")){  // 이미 있는 계정 로그인 한다.
                        app_id = jsonObject.getString("app_id");
                        try {
                            email = jsonObject.getString("email");
                        }catch(Exception e){}
                        try {
                            name = jsonObject.getString("name");
                        }catch(Exception e){}

                        try {
                            real_name = jsonObject.getString("realname");
                        }catch(Exception e){}

                        social_login_success();

                    }else if(jsonObject.getString("result").equals("nonexistent")){ // 새로운 계정 회원가입으로
                        // For nonexistent, registration continues in SocialAgreement with
                        // everything gathered so far. This screen is not finished here.
                        Intent i = new Intent(getApplicationContext(), SocialAgreement.class);
                        i.putExtra("email", email);
                        i.putExtra("password", password);
                        i.putExtra("name", name);
                        i.putExtra("unique_id", unique_id);
                        i.putExtra("social_login", social_login);
                        i.putExtra("version", version);
                        i.putExtra("device_info", device_info);
                        i.putExtra("country", country);
                        startActivity(i);


                    }
                }catch(Exception ef){
                    // Any other or missing result stops the overlay and leaves the user on this
                    // screen.
                    try {
                        loading_thread.loadingThread_stop();
                    }catch (Exception e){}
                }

                return response;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // A connection failure shows the internet_disable popup through the same one-shot
                // PendingIntent pattern.
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                alertintent.putExtras(bundle);
                PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntentalert.send();
                } catch (PendingIntent.CanceledException ep) {
                }

            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent alertintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                alertintent.putExtras(bundle);
                PendingIntent pendingIntentalert = PendingIntent.getActivity(getApplicationContext(), 0, alertintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntentalert.send();
                } catch (PendingIntent.CanceledException ep) {
                }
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
     * Starts the timeout thread, locks input, and lays a full-screen overlay with a spinning image
     * over the content. Each call inflates a new overlay and loading_layout points at it, so
     * handler message 10 removes only the latest one.
     */
    private void loading_start(){

        loading_thread = new loadingThread();
        loading_thread.start();

        loading_btn_flag = true;
        LayoutInflater l_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        loading_layout =(RelativeLayout) l_inflater.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        win.addContentView(loading_layout, params2);

        ImageView img = (ImageView)findViewById(R.id.loading_img);
        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
        img.startAnimation(rotate);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the overlay is showing.
        if(!loading_btn_flag){ // 로딩창 이 없을 때만 눌림.
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // If another package's activity is now on top, this screen is finished instead of being
        // kept in the back stack.
        if (isApplicationSentToBackground(this)) {
            finish();
        }
        super.onPause();
    }

    /**
     * Checks the top activity of the most recent task. An empty task list counts as still in the
     * foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the Kakao callback added in onCreate.
        Session.getCurrentSession().removeCallback(callback);
    }

    // 네이버 로그인

    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            // On success the access token goes to ProfileTask and the module logs out right after.
            // The token string was already captured, so the profile request still has it. On
            // failure the error code and description are read and nothing more is done.
            if (success) {
                String accessToken = mOAuthLoginModule.getAccessToken(loginContext);
                String refreshToken = mOAuthLoginModule.getRefreshToken(loginContext);
                long expiresAt = mOAuthLoginModule.getExpiresAt(loginContext);
                String tokenType = mOAuthLoginModule.getTokenType(loginContext);
                new ProfileTask().execute(accessToken);
                mOAuthLoginModule.logout(loginContext);
            } else {
                String errorCode = mOAuthLoginModule.getLastErrorCode(loginContext).getCode();
                String errorDesc = mOAuthLoginModule.getLastErrorDesc(loginContext);

            }

        }
    };

    /**
     * Fetches the Naver profile on a worker thread, sending the access token in a Bearer
     * Authorization header. The JSON reply is handled in onPostExecute on the main thread.
     */
    class ProfileTask extends AsyncTask<String, Void, String> {
        String result;
        @Override
        protected String doInBackground(String... strings) {
            String token = strings[0];// 네이버 로그인 접근 토큰;
            String header = "Bearer " + token; // Bearer 다음에 공백 추가
            try {
                String apiURL = "https://openapi.naver.com/v1/nid/me";
                URL url = new URL(apiURL);
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Authorization", header);
                int responseCode = con.getResponseCode();
                BufferedReader br;
                // A non-200 reply is read from the error stream, so result still holds the
                // server's error text.
                if(responseCode==200) { // 정상 호출
                    br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                } else {  // 에러 발생
                    br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                }
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                result = response.toString();
                br.close();

                try {
                    // The overlay is removed as soon as a reply has been read.
                    loading_thread.loadingThread_stop();
                }catch(Exception e){}
                System.out.println(response.toString());



            } catch (Exception e) {
                System.out.println(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject respon = new JSONObject(result);
                String resultcode = respon.getString("resultcode");
                // resultcode 00 means success. The profile sits in the response object, and its
                // email and id go to the social path with provider naver. A null or malformed
                // result throws and is only printed.
                if(resultcode.equals("00")){
                    String response = respon.getString("response");
                    respon = new JSONObject(response);
                    setSocial_memberjoin(respon.getString("email"), "", "", respon.getString("id"), "naver", version, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one timestamped entry to a per-day text file under KEEPIT_LOG on external storage.
     * It reads the whole file back and rewrites it with the new entry at the end. Entries are
     * written without a trailing newline, and the next call's read adds one after each line, so
     * every entry ends on its own line. Failures are only logged.
     */
    public void log_fileIO(String content){
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG";
        File dir = new File(sdPath);
        dir.mkdirs();
        long now = System.currentTimeMillis();    //to get RealTime
        mDate = new Date(now);
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // The file name carries the day as yyyyMMdd, so each day starts a new file.
        sdPath = sdPath + "/keepit_log"+sdformat.format(mDate)+".txt";
        File file = new File(sdPath);
        try {
            // createNewFile does nothing when the file already exists, and any failure is ignored.
            boolean result = file.createNewFile();
        } catch (Exception e) {
        }

        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG";
        File dirt = new File(sdPath);
        dirt.mkdirs();
        long now1 = System.currentTimeMillis();    //to get RealTime
        mDate = new Date(now1);
        SimpleDateFormat sdformat1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath =sdPath +"/keepit_log"+ sdformat1.format(mDate)+".txt";
        File drt = new File(sdPath);

        BufferedWriter bfw = null;
        BufferedReader bfr = null;
        try {
            // BufferedReader 일기 전용, BufferedWriter 쓰기 전용
            bfr = BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG", "keepit_log"+sdformat1.format(mDate)+".txt");
            String tmp = "";
            StringBuilder sb = new StringBuilder();
            while((tmp = bfr.readLine()) != null){
                sb.append(tmp+"\n");
            }
            // 파일에 글쓰기
            long now2 = System.currentTimeMillis();    //to get RealTime
            mDate = new Date(now2);
            // Each entry is the bracketed yyyyMMdd_HHmmss stamp followed directly by the content.
            sb.append("["+mFormat .format(mDate)+"]"+content);

            bfw = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG", "keepit_log"+sdformat1.format(mDate)+".txt");
            bfw.write(sb.toString());
        }catch(Exception e) { Log.e("file error", ":" + e);}
        // The writer and reader are closed separately. If either was never opened the close throws
        // and is only logged.
        try { bfw.close(); }catch(Exception e) { Log.e("file close", " error:" + e); }
        try { bfr.close(); }catch(Exception e) { Log.e("file close", " error:" + e); }
    }
}
