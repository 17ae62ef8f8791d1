/*
 * Runs the app's login screen. A user can sign in with email and password against the app's own
 * server, or through Apple (via Firebase), Google, Facebook, Kakao, LINE or Naver, and the buttons
 * shown depend on the stored or device language. Every social path except Kakao ends in
 * setSocial_memberjoin, and the password path goes through local_btn_click; each then runs a chain
 * of AsyncTasks in a fixed order: login or social lookup, then the local user row, then
 * HttpTask_getdevice filling the device and SOS tables, then login_complete fetching the FCM
 * token, then HttpTask_token, then token_complete opening MainActivity. The email, unique_id,
 * app_id, name and user_array fields carry data from one step to the next. While loading_btn_flag
 * is true, a loading overlay added by loading_start blocks clicks and the back button; the handler
 * removes it when a step stops it or when loadingThread's 15-second timer runs out.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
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

/**
 * The window content is set through win, and loading_start later adds its overlay to that same
 * window, so both must refer to this activity's window.
 */
public class Login_small extends AppCompatActivity{

    private static final int REQUEST_CODE = 1;

    Window win;
    private EditText login_email;
    private EditText login_password;
    private TextView login_memberjoin_btn, find_password_btn, social_login_text;
    LoginButton facebook_login;
    private Button login_btn;

    private SignInButton signInButton;
    private GoogleApiClient mGoogleApiClient;
    final int RC_SIGN_IN = 1001;

    private CallbackManager callbackManager;
    private SessionCallback callback;

    /**
     * These fields hold the current login attempt. local_btn_click or setSocial_memberjoin
     * overwrite them, the background tasks read them, and the social lookup can replace email,
     * name and real_name with server values before the user row is written.
     */
    private String email ="";
    private String password ="";
    /**
     * encDes fills these encrypted forms of email, unique_id and password again before each
     * request, so they always match the plain fields at the moment that request is built.
     */
    private String encode_email = "";
    private String encode_password = "";
    private String name ="";
    private String unique_id = "";
    private String encode_unique_id = "";
    private String social_login = "";
    private String version = "";
    private String device_info = "";
    private String app_id = "";
    private String sms_content ="";
    private String real_name ="";

    /**
     * HttpTask_social_member and HttpTask_getdevice share this object. Each one assigns it from
     * its own response, so a body that fails to parse in the device task leaves the social
     * lookup's object in place.
     */
    private JSONObject jsonObject = new JSONObject();
    private JSONArray jarray = new JSONArray();

    private DBHelper dbHelper;
    /**
     * Rows read back from the database after addUser. The device and token tasks read index 0 for
     * the login kind, so a user row must exist before either task runs, or get(0) throws.
     */
    private ArrayList<User> user_array = new ArrayList<>();
    private ArrayList<Device> device_array = new ArrayList<>();
    private String country = "";
    private GlobalApplication applicationClass;

    /**
     * True from loading_start until the handler gets message 10. Most click handlers, the clear
     * buttons and onBackPressed check it, so input is ignored while a request is running; the
     * Apple handler does not check it.
     */
    private boolean loading_btn_flag = false;  //로딩중에 버튼 클릭 막기 위한

    RelativeLayout loading_layout;
    /**
     * Kept static so the Naver OAuthLoginHandler, which is a field initializer with no activity
     * argument, can pass a Context to the login module.
     */
    static Context loginContext;
    loadingThread loading_thread;
    /**
     * Written by loadingThread_stop and by the thread constructor on one thread and read by the
     * polling loop on another, hence volatile. Every loadingThread instance shares this one flag.
     */
    private volatile boolean loading_thread_flag = false;

    public class Constants {
        public static final String CHANNEL_ID = "LINE_CHANNEL_ID";
    }
    static final int line_channel = 1646812389;

    /*------------------언어 설정---------------------*/
    String languageToLoad = "";
    /**
     * A private app file whose first line is a language code. onCreate reads it to choose the
     * locale, and an empty or missing file falls back to the device language.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    /* ------------------------log---------------------------*/
    String sdPath;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private Date mDate;
    /**
     * Fixed at false, so every guarded log_fileIO call is skipped. log_fileIO does not check the
     * flag itself, so calling it directly always writes.
     */
    private boolean log_fileIO_flag = false;  //log파일 기록할 때 true 아닐 때 false

    /*---------------------애플로그인---------------------*/
    private FirebaseAuth mAuth;
    /**
     * FCM registration token set in login_complete. HttpTask_token sends it only when it is
     * non-empty.
     */
    private String token = "";
    /**
     * Set while the Apple sign-in flow is running, so onResume can put the loading overlay back
     * after the provider screen returns. It is cleared on every success or failure branch of that
     * flow.
     */
    private boolean apple_login_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Each logging call in this file sits behind this same flag check, so with the flag false
        // no external-storage access happens during startup.
        if(log_fileIO_flag == true) {
            log_fileIO("Login onCreate");
        }
        /*--------------언어에 따라 폰트 및 텍스트 설정---------------*/

        try {
            // openFileInput throws when the language file does not exist. The catch below swallows
            // that, and languageToLoad stays "" so the device language is used instead.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String tempString = br.readLine(); // 파일 내용 읽기
            if (tempString != null) {
                languageToLoad = tempString;
            }
            fis.close(); // 스트림 닫아주기
        } catch (Exception e) {
            if(log_fileIO_flag == true) {
                log_fileIO("Login languageIO error :"+ e);
                //파일이 없을 때 예외처리처리
            }
        }

        // 파일이 없거나 빈 파일인 경우 현재 단말 언어설정을 기본 언어로 설정한다.
        if(languageToLoad.equals("")){
            // An empty file or a missing file both reach here, so the device locale decides, for
            // example "ko" on a Korean-language phone.
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only three codes are supported. Any other value is forced to English; for example a
        // device language of "fr" becomes "en", so later checks only ever see en, ko or ja.
        if(!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja") ){
            languageToLoad = "en";
        }
        if(log_fileIO_flag == true){
            log_fileIO("Login languageToLoad :"+ languageToLoad);
        }

        // When the activity is started with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED set, this screen
        // hands over to Luncher and returns before any layout, database or SDK setup takes place.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) !=0) {
            if(log_fileIO_flag == true) {
                log_fileIO("Login back to Luncher");
            }
            startActivity(new Intent(getApplicationContext(), Luncher.class));
            finish();
            return;
        }

        // The locale is applied to the base context's resources before setContentView, so the
        // layout and the getString calls below resolve strings in the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) !=0) {
            if(log_fileIO_flag == true) {
                log_fileIO("Login back to Luncher");
            }
            startActivity(new Intent(getApplicationContext(), Luncher.class));
            finish();
            return;
        }

        win = this.getWindow();

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // The layout goes on the window held in win; loading_start adds its overlay to the same
        // window later.
        win.setContentView(R.layout.activity_login_small);
        if(log_fileIO_flag == true) {
            log_fileIO("Login setContentView");
        }

        // Must be set before the Naver handler can run, since that handler reads tokens through
        // this static context.
        loginContext = Login_small.this;
        //입력폼 글꼴 적용
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        //버튼 글꼴 적용
        Typeface tf2 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
        Typeface tf3 = Typeface.createFromAsset(getAssets(), "NotoSans-Bold.ttf");

        if(log_fileIO_flag == true) {
            log_fileIO("Login social_btn view setting");
        }
        // English and Japanese hide the fifth and sixth social slots and the third row, leaving
        // four buttons. Korean leaves all six visible; the binding block further down fills them
        // per language.
        if(languageToLoad.equals("en")) {
            findViewById(R.id.social5_framelayout).setVisibility(View.GONE);
            findViewById(R.id.social6_framelayout).setVisibility(View.GONE);
            findViewById(R.id.social_line3_layout).setVisibility(View.GONE);
        }else if(languageToLoad.equals("ja")) {
            findViewById(R.id.social5_framelayout).setVisibility(View.GONE);
            findViewById(R.id.social6_framelayout).setVisibility(View.GONE);
            findViewById(R.id.social_line3_layout).setVisibility(View.GONE);
        }else if(languageToLoad.equals("ko")) {

        }
        // Stays null if the package lookup below fails; otherwise it supplies versionName.
        PackageInfo packageInfo = null;
        /*--------------------- db 초기화 : user / device / sos 데이터 삭제---------------------*/
        try {
            // Database version 5 under the name "db". The user, device and SOS tables are emptied
            // at every launch of this screen, so a later login always starts from empty local
            // data. Errors are only logged, and only when the log flag is on.
            dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
            dbHelper.getDB();
            dbHelper.user_delete();
            dbHelper.device_all_delete();
            dbHelper.sos_all_delete();
        }catch (Exception e){
            if(log_fileIO_flag == true) {
                log_fileIO("Login dbHelper error :"+ e);
            }
        }

        /*--------------------- 회원정보 입력폼 선언---------------------*/
        if(log_fileIO_flag == true) {
            log_fileIO("Login Login textview setting");
        }
        login_email = (EditText) findViewById(R.id.login_email);
        login_password = (EditText) findViewById(R.id.login_password);
        login_memberjoin_btn = (TextView) findViewById(R.id.login_memberjoin_btn);
        find_password_btn = (TextView) findViewById(R.id.find_password_btn);
        social_login_text = (TextView) findViewById(R.id.social_login_text);
        Button login_button = (Button) findViewById(R.id.login_btn);

        TextView social1_login_text = (TextView) findViewById(R.id.social1_login_text);
        TextView social2_login_text = (TextView) findViewById(R.id.social2_login_text);
        TextView social3_login_text = (TextView) findViewById(R.id.social3_login_text);
        TextView social4_login_text = (TextView) findViewById(R.id.social4_login_text);
        TextView social5_login_text = (TextView) findViewById(R.id.social5_login_text);
        TextView social6_login_text = (TextView) findViewById(R.id.social6_login_text);


        /*-----------------------텍스트폼 글꼴설정-------------------------*/
        if(log_fileIO_flag == true) {
            log_fileIO("Login Login font setting");
        }
        social1_login_text.setTypeface(tf3);
        social2_login_text.setTypeface(tf3);
        social3_login_text.setTypeface(tf3);
        social4_login_text.setTypeface(tf3);
        social5_login_text.setTypeface(tf3);
        social6_login_text.setTypeface(tf3);
        login_button.setTypeface(tf2);
        login_email.setTypeface(tf1);
        login_password.setTypeface(tf1);
        login_memberjoin_btn.setTypeface(tf1);
        find_password_btn.setTypeface(tf1);
        social_login_text.setTypeface(tf2);

        if(log_fileIO_flag == true) {
            log_fileIO("Login login_btn enable setting");
        }

        login_btn = (Button) findViewById(R.id.login_btn);
        // Enable rule used throughout: email non-empty and password at least 8 characters. For
        // example a 7-character password such as "abc1234" keeps the button disabled. At this
        // point both fields are empty, so the result is always disabled.
        if(login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7) {
            login_btn.setEnabled(true);
        }else{
            login_btn.setEnabled(false);
        }

        if(log_fileIO_flag == true) {
            log_fileIO("Login getHashkey");
        }
        try {
            // Runs the signature digest on every launch. Any exception is logged only when the log
            // flag is on.
            getHashKey();
        }catch (Exception e){
            if(log_fileIO_flag == true) {
                log_fileIO("Login getHashkey error :" + e);
            }
        }

        /*----------------------페이스북 토큰값 가져오고 회원조회하기----------------------------*/
        if(log_fileIO_flag == true) {
            log_fileIO("Login facebook callback");
        }
        // Starts Facebook app-event logging, and the CallbackManager created next receives results
        // through onActivityResult.
        AppEventsLogger.activateApp(this);

        callbackManager = CallbackManager.Factory.create();
        facebook_login = (LoginButton) findViewById(R.id.facebook_login_btn);

        // The hidden Facebook LoginButton asks only for the email permission; the Graph request
        // below then asks for name fields and email.
        facebook_login.setReadPermissions("email");

        //콜백지정
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            //로그인 성공 시 사용자 정보 요청

            @Override
            public void onSuccess(LoginResult loginResult) {

                try {
                    // The Facebook button handler never calls loading_start, so loading_thread can
                    // be null or belong to an earlier load; the empty catch absorbs the resulting
                    // exception.
                    loading_thread.loadingThread_stop();
                } catch (Exception e) {
                }

                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    //데이터를 다 받으면 어떤처리를 하겠다는 callback메소드를 작성하는 곳
                    public void onCompleted(JSONObject object, GraphResponse response){
                        // A Graph error silently ends this path with no popup and no retry; the
                        // user has to press the button again.
                        if(response.getError() != null){

                        }else{

                            // optString returns "" for absent keys, so a user who withholds email
                            // reaches setSocial_memberjoin with an empty email rather than
                            // failing.
                            String last_name = object.optString("last_name");
                            String first_name = object.optString("first_name");
                            String email = response.getJSONObject().optString("email");
                            String unique_id = object.optString("id");
                            // First and last names are joined with no separator, so first "Ann"
                            // and last "Lee" become "AnnLee". The Facebook id becomes unique_id,
                            // and the social login kind is "facebook".
                            setSocial_memberjoin(email,"",first_name+last_name, unique_id,"facebook", version, "");
                            // Logs out of the Facebook SDK right after the profile is read, so the
                            // app's own server session, not the Facebook session, marks the user
                            // as signed in.
                            LoginManager.getInstance().logOut();
                        }
                    }
                });
                //요청할 필드
                Bundle parameters = new Bundle();
                parameters.putString("fields", "last_name,first_name,email");
                graphRequest.setParameters(parameters);
                // executeAsync sends the request off the main thread and delivers onCompleted
                // later, so setSocial_memberjoin runs after onSuccess has already returned.
                graphRequest.executeAsync(); //이거사용해야 데이터를 받아오게됨

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {

            }
        });

        /*-----------------------구글 토큰값 가져오고 회원조회하기-------------------------*/
        if(log_fileIO_flag == true) {
            log_fileIO("Login google callback");
        }

        // Clears any Firebase user left signed in, so the Apple and Google flows start with no
        // Firebase session.
        FirebaseAuth.getInstance().signOut();

        // Asks Google for an ID token and the email. The sign-in intent is started with request
        // code 2 and handled in onActivityResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // The connection-failure listener does nothing, so a failed connection gives no message.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

            }
        }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();


        /*-----------------------네이버 토큰값 가져오고 회원조회하기-------------------------*/
        if(log_fileIO_flag == true) {
            log_fileIO("Login naver callback");
        }
        authLoginButton = (OAuthLoginButton) findViewById(R.id.buttonOAuthLoginImg);
        mOAuthLoginModule = OAuthLogin.getInstance();
        // The Naver module is set up with the client id and secret from string resources; the
        // handler and ProfileTask use it later.
        mOAuthLoginModule.init(this, getString(R.string.naver_client_id), getString(R.string.naver_client_secret), "keepit");

        // The login handler is attached only when no Naver access token is stored. If a token is
        // already present, the Naver button is left with no handler from this code.
        if(mOAuthLoginModule.getAccessToken(this) == null) {
            //로그아웃 상태
            authLoginButton.setOAuthLoginHandler(mOAuthLoginHandler);
        }

        /*-----------------------카카오 토큰값 가져오고 회원조회하기-------------------------*/
        if(log_fileIO_flag == true) {
            log_fileIO("Login kakao callback");
        }
        // Kakao reports its result through this session callback, which must be removed in
        // onDestroy so the shared session does not keep a reference to a finished activity.
        callback = new SessionCallback();
        Session.getCurrentSession().addCallback(callback);



        if(log_fileIO_flag == true) {
            log_fileIO("Login btn click listener setting");
        }
        login_btn.setOnClickListener(login_btn_click);

        // Slot binding per language: English shows Apple, Google, Facebook and email sign-up;
        // Japanese puts LINE in slot four; Korean puts Kakao in slot four, Naver in slot five and
        // email sign-up in slot six.
        if(languageToLoad.equals("en")){
            findViewById(R.id.custom_social1_login_btn).setOnClickListener(custom_apple_login_btn);
            findViewById(R.id.custom_social2_login_btn).setOnClickListener(custom_google_login_btn);
            findViewById(R.id.custom_social3_login_btn).setOnClickListener(custom_facebook_login_btn);
            findViewById(R.id.custom_social4_login_btn).setOnClickListener(memberjoin_btn);

            ((TextView) findViewById(R.id.social1_login_text)).setText(R.string.apple_login_text);
            findViewById(R.id.social1_logo_img).setBackground(getDrawable(R.drawable.logo_apple));
            findViewById(R.id.custom_social1_login_btn).setBackgroundColor(Color.parseColor("#000000"));
            ((TextView) findViewById(R.id.social2_login_text)).setText(R.string.google_login_text);
            findViewById(R.id.social2_logo_img).setBackground(getDrawable(R.drawable.logo_google));
            findViewById(R.id.custom_social2_login_btn).setBackgroundColor(Color.parseColor("#fe6f5e"));
            ((TextView) findViewById(R.id.social3_login_text)).setText(R.string.facebook_login_text);
            findViewById(R.id.social3_logo_img).setBackground(getDrawable(R.drawable.logo_face));
            findViewById(R.id.custom_social3_login_btn).setBackgroundColor(Color.parseColor("#3f66b1"));
            ((TextView) findViewById(R.id.social4_login_text)).setText(R.string.keepit_login_text);
            findViewById(R.id.social4_logo_img).setBackground(getDrawable(R.drawable.login_logo_keepit));
            findViewById(R.id.custom_social4_login_btn).setBackgroundColor(Color.parseColor("#2f6fd1"));
        }else if(languageToLoad.equals("ja")) {
            findViewById(R.id.custom_social1_login_btn).setOnClickListener(custom_apple_login_btn);
            findViewById(R.id.custom_social2_login_btn).setOnClickListener(custom_google_login_btn);
            findViewById(R.id.custom_social3_login_btn).setOnClickListener(custom_facebook_login_btn);
            findViewById(R.id.custom_social4_login_btn).setOnClickListener(custom_line_login_btn);

            ((TextView) findViewById(R.id.social1_login_text)).setText(R.string.apple_login_text);
            findViewById(R.id.social1_logo_img).setBackground(getDrawable(R.drawable.logo_apple));
            findViewById(R.id.custom_social1_login_btn).setBackgroundColor(Color.parseColor("#000000"));
            ((TextView) findViewById(R.id.social2_login_text)).setText(R.string.google_login_text);
            findViewById(R.id.social2_logo_img).setBackground(getDrawable(R.drawable.logo_google));
            findViewById(R.id.custom_social2_login_btn).setBackgroundColor(Color.parseColor("#fe6f5e"));
            ((TextView) findViewById(R.id.social3_login_text)).setText(R.string.facebook_login_text);
            findViewById(R.id.social3_logo_img).setBackground(getDrawable(R.drawable.logo_face));
            findViewById(R.id.custom_social3_login_btn).setBackgroundColor(Color.parseColor("#3f66b1"));
            ((TextView) findViewById(R.id.social4_login_text)).setText(R.string.line_login_text);
            findViewById(R.id.social4_logo_img).setBackground(getDrawable(R.drawable.login_logo_line));
            findViewById(R.id.custom_social4_login_btn).setBackgroundColor(Color.parseColor("#00b900"));
        }else if(languageToLoad.equals("ko")){
            findViewById(R.id.custom_social1_login_btn).setOnClickListener(custom_apple_login_btn);
            findViewById(R.id.custom_social2_login_btn).setOnClickListener(custom_google_login_btn);
            findViewById(R.id.custom_social3_login_btn).setOnClickListener(custom_facebook_login_btn);
            findViewById(R.id.custom_social4_login_btn).setOnClickListener(custom_kakao_login_btn);
            findViewById(R.id.custom_social5_login_btn).setOnClickListener(custom_naver_login_btn);
            findViewById(R.id.custom_social6_login_btn).setOnClickListener(memberjoin_btn);

            ((TextView) findViewById(R.id.social1_login_text)).setText(R.string.apple_login_text);
            findViewById(R.id.social1_logo_img).setBackground(getDrawable(R.drawable.logo_apple));
            findViewById(R.id.custom_social1_login_btn).setBackgroundColor(Color.parseColor("#000000"));
            ((TextView) findViewById(R.id.social2_login_text)).setText(R.string.google_login_text);
            findViewById(R.id.social2_logo_img).setBackground(getDrawable(R.drawable.logo_google));
            findViewById(R.id.custom_social2_login_btn).setBackgroundColor(Color.parseColor("#fe6f5e"));
            ((TextView) findViewById(R.id.social3_login_text)).setText(R.string.facebook_login_text);
            findViewById(R.id.social3_logo_img).setBackground(getDrawable(R.drawable.logo_face));
            findViewById(R.id.custom_social3_login_btn).setBackgroundColor(Color.parseColor("#3f66b1"));
            ((TextView) findViewById(R.id.social4_login_text)).setText(R.string.kakao_login_text);
            ((TextView) findViewById(R.id.social4_login_text)).setTextColor(Color.parseColor("#3c1e1e"));
            findViewById(R.id.social4_logo_img).setBackground(getDrawable(R.drawable.logo_kakao));
            findViewById(R.id.custom_social4_login_btn).setBackgroundColor(Color.parseColor("#fede00"));
            ((TextView) findViewById(R.id.social5_login_text)).setText(R.string.naver_login_text);
            findViewById(R.id.social5_logo_img).setBackground(getDrawable(R.drawable.logo_naver));
            findViewById(R.id.custom_social5_login_btn).setBackgroundColor(Color.parseColor("#01c73c"));
            ((TextView) findViewById(R.id.social6_login_text)).setText(R.string.keepit_login_text);
            findViewById(R.id.social6_logo_img).setBackground(getDrawable(R.drawable.login_logo_keepit));
            findViewById(R.id.custom_social6_login_btn).setBackgroundColor(Color.parseColor("#2f6fd1"));
        }
        login_memberjoin_btn.setOnClickListener(memberjoin_btn);

        find_password_btn.setOnClickListener(find_password_btn_click);

        // Always disables the button at the end of setup, whatever the earlier check gave. Only
        // the text watchers below enable it again.
        login_btn.setEnabled(false);

        if(log_fileIO_flag == true) {
            log_fileIO("Login version check");
        }
        try {
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name is sent with the social lookup and stored in the user row, and
        // setSocial_memberjoin callers pass this field back in unchanged.
        version = packageInfo.versionName;

        if(log_fileIO_flag == true) {
            log_fileIO("Login version :"+ version);
        }

        // Pressing Next on the email keyboard moves focus to the password field and consumes the
        // action.
        login_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                switch (i) {
                    case EditorInfo.IME_ACTION_NEXT:
                        login_password.requestFocus();
                        return true;
                }
                return false;
            }
        });
        // Done submits only when the enable rule holds, and then returns false so the keyboard can
        // finish its default handling. In every other case it returns true, so an invalid Done
        // does nothing and the keyboard stays open.
        login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                switch (i) {
                    case EditorInfo.IME_ACTION_DONE:
                        if(login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7) {

                            local_btn_click();
                            return false;
                        }
                }
                return true;
            }
        });

        // Any edit resets the red or green error background set by rewrite, shows the clear icon
        // only while the field has text, and applies the enable rule again.
        login_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                login_email.setBackgroundResource(R.drawable.login_edittext);
                if(login_email.getText().length() > 0){
                    findViewById(R.id.login_detail_editx1).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.login_detail_editx1).setVisibility(View.GONE);
                }
                if(login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7) {
                    login_btn.setEnabled(true);
                }else{
                    login_btn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {          }

            @Override
            public void afterTextChanged(Editable s) {          }
        });
        login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                login_password.setBackgroundResource(R.drawable.login_edittext);
                if(login_password.getText().length() > 0){ findViewById(R.id.login_detail_editx2).setVisibility(View.VISIBLE); }else{ findViewById(R.id.login_detail_editx2).setVisibility(View.GONE); }
                if(login_email.getText().toString().length() > 0 && login_password.getText().toString().length() > 7) { login_btn.setEnabled(true); } else { login_btn.setEnabled(false); }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {     }
        });

        // The clear icons appear only on the focused field and only when it has text, so at most
        // one is visible at a time.
        login_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){ findViewById(R.id.login_detail_editx1).setVisibility(View.GONE); }
                else{ if(login_email.getText().length() > 0) { findViewById(R.id.login_detail_editx1).setVisibility(View.VISIBLE); } }
            }
        });
        login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){ findViewById(R.id.login_detail_editx2).setVisibility(View.GONE); }
                else{ if(login_password.getText().length() > 0) { findViewById(R.id.login_detail_editx2).setVisibility(View.VISIBLE); } }
            }
        });

        // The clear icons wipe their field and refocus it, but only while no load is running.
        findViewById(R.id.login_detail_editx1).setOnClickListener(editx1_btn_click);
        findViewById(R.id.login_detail_editx2).setOnClickListener(editx2_btn_click);

        findViewById(R.id.login_detail_editx1).setVisibility(View.GONE); findViewById(R.id.login_detail_editx2).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // While the Apple flow is running, an overlay that is no longer attached to a parent
            // is rebuilt, which also starts a new timer thread. If no overlay was ever built,
            // loading_layout is null and the exception is only logged.
            if(apple_login_flag == true && (ViewManager)loading_layout.getParent() == null) {
                loading_start();
            }
        }catch (Exception err){
            Log.d("onresume", " err:"+ err);
        }
    }

    View.OnClickListener editx1_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                login_email.setText("");
                login_email.requestFocus();
            }
        }
    };
    View.OnClickListener editx2_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                login_password.setText("");
                login_password.requestFocus();
            }
        }
    };
    /**
     * Hides the keyboard first, so it does not cover the popup or overlay that local_btn_click may
     * show.
     */
    View.OnClickListener login_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(login_email.getWindowToken(), 0);
                } catch (Exception e) {
                }

                local_btn_click();
            }
        }
    };
    View.OnClickListener find_password_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                Intent intent = new Intent(getApplicationContext(), Password_find.class);
                startActivity(intent);
            }
        }
    };


    /**
     * Request code 2 ties this intent to the Google branch of onActivityResult. No overlay is
     * started here, so buttons stay active while the Google screen is open.
     */
    View.OnClickListener custom_google_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, 2);
            }
        }
    };
    /**
     * The visible custom button forwards the click to the hidden Facebook SDK LoginButton, whose
     * callback was registered in onCreate.
     */
    View.OnClickListener custom_facebook_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                findViewById(R.id.facebook_login_btn).performClick();
            }
        }
    };
    /**
     * Unlike the other buttons, this handler does not check loading_btn_flag, so it starts an
     * overlay and a new timer thread even while another load is running.
     */
    View.OnClickListener custom_apple_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The overlay is shown before apple_login_flag is set, so onResume sees the flag only
            // after an overlay exists.
            loading_start();
            apple_login_flag = true;

            // Asks the Firebase "apple.com" OAuth provider for the email and name scopes.
            OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");

            // Request read access to a user's email addresses.
            ArrayList<String> scopes =
                    new ArrayList<String>() {
                        {
                            add("email");
                            add("name");
                        }
                    };
            provider.setScopes(scopes);

            mAuth = FirebaseAuth.getInstance();
            // A pending result exists only when an earlier provider flow is still outstanding. Its
            // success is ignored and its failure stops the overlay. When none is pending, the
            // overlay is stopped right away, before the sign-in below starts; onResume re-adds it
            // while apple_login_flag is true.
            Task<AuthResult> pending = mAuth.getPendingAuthResult();
            if (pending != null) {
                pending
                        .addOnSuccessListener(
                                new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {

                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        //애플 Auth실패
                                        try {
                                            loading_thread.loadingThread_stop();
                                        } catch (Exception err) {
                                        }
                                    }
                                });
            } else {
                //애플 Auth결과가 null임
                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception err) {
                }
            }

            // Opens the Apple sign-in screen through Firebase. Success leads to a token fetch, and
            // failure stops the overlay and clears apple_login_flag.
            mAuth.startActivityForSignInWithProvider(/* activity= */ Login_small.this, provider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    //애플 Auth성공
                                    authResult.getUser().getIdToken(true)
                                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                @Override
                                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                    // The ID token is requested with forceRefresh true.
                                                    // Only its payload is used: jwt_decoded pulls the
                                                    // Apple subject and email from it.
                                                    if (task.isSuccessful()) {
                                                        // Any exception from jwt_decoded, such as a JSON key
                                                        // missing from the token payload, lands in the catch
                                                        // below and stops the overlay. The flag is still
                                                        // cleared afterwards.
                                                        String idToken = task.getResult().getToken();

                                                        try {
                                                            jwt_decoded(idToken);
                                                        }catch (Exception err){
                                                            //jwt서칭 에러
                                                            try {
                                                                loading_thread.loadingThread_stop();
                                                            } catch (Exception err2) {
                                                            }
                                                        }

                                                        // Signs out of Firebase after the token has been
                                                        // read, because the app's server lookup started by
                                                        // jwt_decoded tracks the user from then on.
                                                        try {
                                                            mAuth.signOut();
                                                        }catch (Exception err){}
                                                        apple_login_flag = false;

                                                    } else {
                                                        //애플 Firebase 토큰값 가져오지 못함
                                                        try {
                                                            loading_thread.loadingThread_stop();
                                                        } catch (Exception err) {
                                                        }
                                                        apple_login_flag = false;
                                                    }
                                                }
                                            });
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    //애플 Auth실패
                                    try {
                                        loading_thread.loadingThread_stop();
                                    } catch (Exception err) {
                                    }
                                    apple_login_flag = false;
                                }
                            });
        }
    };
    /**
     * Forwards the click to the hidden Kakao SDK button. The result arrives through
     * SessionCallback and is handled in onActivityResult.
     */
    View.OnClickListener custom_kakao_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                findViewById(R.id.kakao_login_btn).performClick();
            }
        }
    };
    /**
     * Forwards the click to the Naver OAuthLoginButton, whose handler was attached in onCreate
     * only when no token was stored.
     */
    View.OnClickListener custom_naver_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                authLoginButton.performClick();
            }
        }
    };
    /**
     * Request code 1 routes the LINE result to the LINE branch of onActivityResult. Only the
     * profile scope is asked for, so the LINE path never has an email.
     */
    View.OnClickListener custom_line_login_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                try {
                    // Any exception while building the intent is only logged, and the screen stays
                    // as it was.
                    Intent loginIntent = LineLoginApi.getLoginIntent(
                            view.getContext(),
                            Constants.CHANNEL_ID,
                            new LineAuthenticationParams.Builder()
                                    .scopes(Arrays.asList(Scope.PROFILE)).build());
                    startActivityForResult(loginIntent, 1);
                } catch (Exception e) {
                    Log.d("ERROR", e.toString());
                }
            }
        }
    };
    /**
     * Opens email sign-up. It is bound both to the text link and, for English and Korean, to a
     * social slot.
     */
    View.OnClickListener memberjoin_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loading_btn_flag == false) {
                Intent intent = new Intent(Login_small.this, MemberJoin.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Starts the overlay, then copies the field text into the shared fields and marks the login
     * kind as "local" before HttpTask reads them on a background thread.
     */
    public void local_btn_click(){
        loading_start();
        email = login_email.getText().toString();
        password = login_password.getText().toString();
        social_login = "local";

        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is connected, which selects the popup
        // branch below.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        if (null != activeNetwork) {
                try {
                    //로그인 요청 실행
                    HttpTask task = new HttpTask();
                    // HttpTask runs in the background; its result shows up as a popup or as the
                    // next step in the chain, never as a return value here.
                    task.execute();
                }catch (Exception e){
                    //인터넷 환경이 갑자기 바뀌거나 Task 실행 오류
                    loading_thread.loadingThread_stop();
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent popupIntent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    popupIntent.putExtras(bundle);
                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, popupIntent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending.send();
                    } catch (PendingIntent.CanceledException e1) {
                    }
                }
        } else {    //인터넷 연결이 안됐다면
            // With no network, the overlay is removed and a one-shot PendingIntent opens the
            // one-button popup with the "internet_disable" message key.
            try {
                loading_thread.loadingThread_stop();
            } catch (Exception err) {
            }
            Bundle bundle = new Bundle();
            bundle.putString("Message", "internet_disable");
            Intent popupIntent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            popupIntent.putExtras(bundle);
            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, popupIntent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pending.send();
            }catch (PendingIntent.CanceledException error){ }
        }
    }

    //파라미터 목록을 URL 쿼리 문자열로 변환
    private String getURLQuery(List<BasicNameValuePair> params) {
        // Builds a form body: each name and value is URL-encoded in UTF-8 and the pairs are joined
        // by "&". For example, pairs email="a b" and password="x&y" give
        // "email=a+b&password=x%26y". An empty list gives "".
        StringBuilder sbParams = new StringBuilder();
        boolean bFirst = true;
        for (BasicNameValuePair pair : params) {
            if (bFirst) bFirst = false;
            else sbParams.append("&");

            // URLEncoder.encode throws NullPointerException for a null name or value, and only
            // UnsupportedEncodingException is caught here, so every value passed in must be
            // non-null.
            try {
                sbParams.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sbParams.toString();
    }

    //이메일 / 고유아이디 / 패스워드 암호화하기
    public void encDes() throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        AESCrypto aes = AESCrypto.getInstance();

        // All three values are encrypted on every call, whatever the login kind, so empty strings
        // are encoded too. The request tasks then choose which encrypted value to send.
        encode_email = AESCrypto.AES_Encode(email);
        encode_unique_id = AESCrypto.AES_Encode(unique_id);
        encode_password = AESCrypto.AES_Encode(password);
    }

    //편집창 지우고 포커스 맞추기 / 입력창이 빨간색으로 바뀜
    public void rewrite(int i){
        // Mode 1 clears both fields and marks both red; mode 2 clears only the password and marks
        // the email green and the password red. Any other value skips straight to showing the
        // keyboard.
        if(i == 1){
            login_email.setText("");
            login_password.setText("");
            login_email.requestFocus();
            login_email.setBackgroundResource(R.drawable.field_red);
            login_password.setBackgroundResource(R.drawable.field_red);
        }else if(i == 2){
            login_password.setText("");
            login_password.requestFocus();
            login_email.setBackgroundResource(R.drawable.field_green);
            login_password.setBackgroundResource(R.drawable.field_red);
        }
        // Forces the soft keyboard open so the user can type again in the refocused field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    //create database / user테이블 생성, 로그인한 아이디 비밀번호 데이터추가
    public void login_success(){
        /*----------------------데이터베이스 테이블 생성 및 입력 ------------------------*/
        applicationClass=(GlobalApplication)getApplicationContext();
        // The user is stored both in the GlobalApplication object and in the database, with login
        // kind "local", an empty unique_id, the flag 1 and the app_id from the server.
        applicationClass.user_add(email,password,name,"","local",1,version,"","",app_id,real_name);

        // A fresh helper is built because this runs on HttpTask's background thread after a
        // success. The user row must exist before HttpTask_getdevice reads user_array.get(0).
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        dbHelper.addUser(email,password,name,"","local",1,version,"","",app_id,real_name);
        user_array = dbHelper.getAllUserData();
        /*--------------------------------------------------------------------------*/

        try {
            HttpTask_getdevice task1 = new HttpTask_getdevice();
            task1.execute();
        } catch (Exception e) {
        }
    }

    //create database / user테이블 생성, 로그인한 소셜 아이디 데이터추가
    public void social_login_success(){
        /*----------------------데이터베이스 테이블 생성 및 입력 ------------------------*/
        applicationClass=(GlobalApplication)getApplicationContext();
        // Same as login_success except that the provider's unique_id and login kind are stored, so
        // the device and token tasks send the encrypted unique_id instead of the email.
        applicationClass.user_add(email,password,name,unique_id,social_login,1,version,"","",app_id,real_name);

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        dbHelper.addUser(email,password,name,unique_id,social_login,1,version,"","",app_id,real_name);
        user_array = dbHelper.getAllUserData();
        /*--------------------------------------------------------------------------*/

        try {
            HttpTask_getdevice task1 = new HttpTask_getdevice();
            task1.execute();
        } catch (Exception e) {
        }
    }

    //update database / 네트워크로 받아온 값 구분별로 업데이트
    public void login_complete(){

        // Updates the user row with the name and sms_content that HttpTask_getdevice just read
        // from the server, then reloads user_array.
        dbHelper.user_update(email, name, sms_content, unique_id, social_login);
        user_array = dbHelper.getAllUserData();

        // the token is sent once it has been fetched
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    // The token task runs whether or not the FCM token fetch succeeded. On failure
                    // the token field keeps its previous value, and HttpTask_token leaves the
                    // token parameter out when that value is empty.
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Login", "Fetching FCM registration token failed", task.getException());
                        } else {
                            try {
                                // Get new FCM registration token
                                token = task.getResult();
                            } catch (Exception err) {
                            }
                        }
                        try {
                            HttpTask_token httpTask_token = new HttpTask_token();
                            httpTask_token.execute();
                        } catch (Exception e) {
                        }
                    }
                });
    }

    //token값을 업데이트하고 로그인 액티비티 종료
    public void token_complete(){

        // Last step of the chain. The overlay is removed before MainActivity is opened; the empty
        // catch covers a null loading_thread.
        try {
            loading_thread.loadingThread_stop();
        }catch (Exception err){}

        // Both branches open MainActivity with "appstart" set to true and finish this screen, so
        // the number of devices does not change the destination.
        if(device_array.size() != 0){  //하나라도 연결된 기기가 있는 경우
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("appstart", true);
            startActivity(intent);
            finish();
        }else{ // 연결된 기기가 하나도 없는 경우
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("appstart", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Expects a three-part dotted token. Only UnsupportedEncodingException is handled here; a
     * token with no dot, a bad payload or a missing key throws to the Apple completion handler,
     * which stops the overlay.
     */
    public void jwt_decoded(String JWTEncoded) throws Exception {

        try {
            String[] split = JWTEncoded.split("\\.");
            // The payload, the second dot-separated part, is Base64-URL decoded into JSON. For
            // example, a payload {"firebase":{"identities":{"apple.com":["S"],"email":["e"]}}}
            // leads to apple_login_result("e","S").
            JSONObject FBREQ_BODY = new JSONObject(jwt_getJson(split[1]));
            JSONObject FBREQ_BODY_ARR = new JSONObject(FBREQ_BODY.getString("firebase"));



            // The identities values are arrays, and only the first entry of each is used.
            JSONObject USEREMAIL_JOBJ = new JSONObject(FBREQ_BODY_ARR.getString("identities"));
            JSONArray temp1 = new JSONArray(USEREMAIL_JOBJ.getString("apple.com"));
            JSONArray temp2 = new JSONArray(USEREMAIL_JOBJ.getString("email"));

            apple_login_result(temp2.get(0).toString(), temp1.get(0).toString());
        } catch (UnsupportedEncodingException err) {
            //jwt json오류
            try {
                loading_thread.loadingThread_stop();
            } catch (Exception erro) {
            }
            apple_login_flag = false;

        }
    }

    /**
     * Decodes Base64 in URL-safe form ("-" and "_" in place of "+" and "/") and reads the bytes as
     * UTF-8.
     */
    private String jwt_getJson(String strEncoded) throws UnsupportedEncodingException{
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Clears the flag and the overlay before the server lookup, so the lookup runs with buttons
     * enabled.
     */
    private void apple_login_result(String email, String sub){
        apple_login_flag = false;

        try {
            loading_thread.loadingThread_stop();
        } catch (Exception err) {
        }
        // Apple gives no display name here, so the name is passed as "", and the token's subject
        // becomes unique_id for the "apple" login kind.
        setSocial_memberjoin(email, "", "", sub, "apple", version, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook CallbackManager first, whatever the request code, so
        // its LoginButton flow completes before the other branches are checked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        //라인 로그인
        if(requestCode==1) {
            // Request code 1 belongs to the LINE intent started by custom_line_login_btn.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            try {
                loading_thread.loadingThread_stop();
            } catch (Exception err) {
            }
            // On success only the display name and user id go to the lookup, with an empty email
            // and kind "line". The access token is read but not passed on. Cancel and other errors
            // are only logged.
            switch (result.getResponseCode()) {
                case SUCCESS: {
                    // Login successful
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    String name = result.getLineProfile().getDisplayName();
                    String unique_id = result.getLineProfile().getUserId();
                    setSocial_memberjoin("", "", name, unique_id, "line", version, "");
                    break;
                }
                case CANCEL: { // Login canceled by user
                    Log.d("ERROR", "LINE Login Canceled by user.");
                    break;
                }
                default: { // Login canceled due to other error
                    Log.d("ERROR", "Login FAILED!");
                    Log.d("ERROR", result.getErrorData().toString());
                    break;
                }
            }
        }

        // When the Kakao session takes the result, the method returns here, so the Google branch
        // below is never reached for that result.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            try {
                loading_thread.loadingThread_stop();
            }catch (Exception err){}
            return;
        }
        //구글
        if(requestCode==2) {

            try {
                loading_thread.loadingThread_stop();
            }catch (Exception err){}
            // Request code 2 is the Google sign-in intent. A null or failed result does nothing
            // beyond removing the overlay.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();

                String name = acct.getDisplayName();
                String email = acct.getEmail();
                String id_toen = acct.getId();
                String google_auth_code = acct.getServerAuthCode();
                // The Google account id is passed as unique_id with kind "google". After that the
                // Firebase session is cleared and the API client disconnected, so the next press
                // starts a fresh sign-in.
                setSocial_memberjoin(email,"", name, id_toen, "google", version, "");
                FirebaseAuth.getInstance().signOut();
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. mAuth is assigned only in the Apple
     * click handler, so that handler must have run first or mAuth is null. A failure is only
     * logged.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                } else {
                    Log.w("firebase", "signInWithCredential", task.getException());
                }
            }
        });
    }

    /**
     * Opens the Kakao sign-up screen with no transition animation; SessionCallback calls it when
     * the Kakao session opens.
     */
    protected void redirectSignupActivity() {
        final Intent intent = new Intent(this, KakaoSignupActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Walks the package's signing certificates and computes a Base64 string of each one's SHA
     * digest. Both checked exceptions are only printed.
     */
    private void getHashKey(){
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                // A new digest is made for each signature, so the digests do not accumulate across
                // certificates.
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

    //소셜 조회 API
    public void setSocial_memberjoin(String email, String password, String name, String unique_id, String social_login, String version, String device_info){


        // Copies the provider values into the shared fields that HttpTask_social_member and the
        // later steps read. They replace anything left from an earlier attempt.
        this.email = email;
        this.password = password;
        this.name = name;
        this.unique_id = unique_id;
        this.social_login = social_login;
        this.version = version;
        this.device_info = device_info;


        // After onCreate, languageToLoad is always ko, en or ja, so one of the three branches
        // below always replaces the device language. For example, "ko" sends the country code
        // "kr".
        country = getResources().getConfiguration().locale.getLanguage();
        if(languageToLoad.equals("ko")){
            country = "kr";
        }else if(languageToLoad.equals("en")){
            country = "en";
        }else if(languageToLoad.equals("ja")){
            country = "ja";
        }

        // The lookup runs in the background; any exception while starting it is swallowed, and the
        // overlay, if one is showing, stays until its timer ends.
        try {
            HttpTask_social_member task = new HttpTask_social_member();
            task.execute();
        } catch (Exception e) {
        }
    }

    //네트워크
    //소셜로그인 가입자 조회 API
    class HttpTask_social_member extends AsyncTask<Void, Void, String> {

        /**
         * The social lookup tells, by unique_id and login kind, whether an account exists. The
         * reply decides between signing in and opening the sign-up agreement.
         */
        String urlString = "https://server.example/social_member_certify.php"; //접속할 서버 php 페이지 주소 입력
        String response = "";

        @Override
        protected String doInBackground(Void... params) {

            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection)url.openConnection();
                // The certificate is checked against the fixed host name given here, not against
                // the host name argument, using the platform's default verifier.
                conn.setHostnameVerifier(new HostnameVerifier() { //고정된 서버 호스트명으로 인증서 검증
                    @Override
                    public boolean verify(String arg0, SSLSession arg1) {
                        String host = "server.example";
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host,arg1);
                    }
                });


                conn.setRequestMethod("POST");

                conn.setDoInput(true);

                conn.setDoOutput(true);

                // The 2 is only an initial capacity; the list grows to hold all four pairs.
                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);
                params1.add(new BasicNameValuePair("unique_id", unique_id));
                params1.add(new BasicNameValuePair("social_login", social_login));
                params1.add(new BasicNameValuePair("country",country));
                params1.add(new BasicNameValuePair("version", version));

                // The form body is written and the streams closed before connect and
                // getResponseCode, which read the server's reply.
                OutputStream opstrm = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(opstrm, "UTF-8"));
                writer.write(getURLQuery(params1)); // 파라미터를 요구하는 서버의 페이지에 결괏값을 요청으로 보냅니다.(서버로 전송)
                writer.flush();
                writer.close();
                opstrm.close();

                conn.connect(); //커넥션을 연결합니다.
                StringBuilder builder = new StringBuilder();

                // Only an HTTP 200 body is read. Any other status leaves the builder empty, which
                // the parse below turns into an empty object.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) { //만약 HTTP connection의 전송상태가 양호 상태이면(200)
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        String strLine = reader.readLine();
                        if (strLine == null) {
                            break;
                        }
                        builder.append(strLine + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();


                try {
                    // A body that does not parse, including the empty body of a non-200 response,
                    // leaves jsonObject empty, so no result is read from it.
                    jsonObject = new JSONObject(builder.toString().trim());
                }catch (Exception err){
                    jsonObject = new JSONObject();
                }


                try{

                    // getString throws when "result" is missing, as it is for an empty object. The
                    // outer catch then only stops the overlay. A result other than "existent" or
                    // "nonexistent" matches neither branch, so the overlay stays until the
                    // 15-second timer.
                    if(jsonObject.getString("result").equals("existent")) {
                        // For an existing account, app_id is required; its absence aborts the
                        // sign-in and stops the overlay. Email, name and realname are optional:
                        // each replaces the provider's value only when present.
                        try {
                            //존재하는 계정이야기 때문에 그냥 로그인
                            app_id = jsonObject.getString("app_id");

                            try {
                                email = jsonObject.getString("email");
                            } catch (Exception err) {
                            }

                            try {
                                name = jsonObject.getString("name");
                            } catch (Exception err) {
                            }
                            try {
                                real_name = jsonObject.getString("realname");
                            } catch (Exception err) {
                            }
                            /*----------------------데이터베이스 테이블 생성 및 입력 ------------------------*/
                            social_login_success();


                        }catch (Exception err){
                            try {
                                loading_thread.loadingThread_stop();
                            } catch (Exception err2) {
                            }
                        }
                    }else if(jsonObject.getString("result").equals("nonexistent")){
                        //회원가입시키기

                        Intent social_agree_intent = new Intent(getApplicationContext(),SocialAgreement.class);
                        // A new user gets the SocialAgreement screen with every provider value and
                        // the country code. This screen's overlay is not stopped on this path.
                        social_agree_intent.putExtra("email", email);
                        social_agree_intent.putExtra("password", password);
                        social_agree_intent.putExtra("name", name);
                        social_agree_intent.putExtra("unique_id", unique_id);
                        social_agree_intent.putExtra("social_login", social_login);
                        social_agree_intent.putExtra("version", version);
                        social_agree_intent.putExtra("device_info", device_info);
                        social_agree_intent.putExtra("country",country);
                        startActivity(social_agree_intent);

                    }
                }catch (Exception err){
                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception err2) {
                    }
                }

                // The returned response string is always "", and onPostExecute does nothing with
                // it; all results act through the calls made above.
                return response;

            } catch (UnsupportedEncodingException e) { //지원하지 않는 인코딩 방식일 때 발생하는 예외입니다.
                e.printStackTrace();
                //인터넷 연결 확인해주세요
                Bundle bundle = new Bundle();
                // Encoding or I/O failures show the "internet_disable" popup through a one-shot
                // PendingIntent.
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT); //한번능 쓰고 버려주는  일회용 인텐트로 만들어주기
                try {
                    pending_intent.send();
                }catch (PendingIntent.CanceledException error){ }
            } catch (IOException e) { //웹문서를 읽어오는 과정에서 에러가 발생할 때 발생하는 에러 입니다.
                e.printStackTrace();
                //인터넷 연결 확인해주세요
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT); //한번능 쓰고 버려주는  일회용 인텐트로 만들어주기
                try {
                    pending_intent.send();
                }catch (PendingIntent.CanceledException error){ }
            } finally {
                if (conn != null) conn.disconnect();
            }

            return null;

        }

        //doINBackground에서 리턴된 값이 여기서 받는다.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    //로그인 API
    class HttpTask extends AsyncTask<Void, Void, String> {

        /**
         * Password login. Email and password are both sent encrypted, and the reply is plain text
         * of the form "status/app_id" rather than JSON.
         */
        String urlString = "https://server.example/login.php"; //접속할 서버 php 페이지 주소 입력
        String response = "";

        @Override
        protected String doInBackground(Void... params) {

            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection)url.openConnection();
                conn.setHostnameVerifier(new HostnameVerifier() { //고정된 서버 호스트명으로 인증서 검증
                    @Override
                    public boolean verify(String arg0, SSLSession arg1) {
                        String host = "server.example";
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host,arg1);
                    }
                });


                conn.setRequestMethod("POST");

                conn.setDoInput(true);

                conn.setDoOutput(true);

                // If encryption fails, the encoded fields keep their previous values, which may be
                // "" on the first attempt.
                try {
                    encDes();
                } catch (Exception e) { }
                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(2);
                params1.add(new BasicNameValuePair("email", encode_email));
                params1.add(new BasicNameValuePair("password", encode_password));



                OutputStream opstrm = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(opstrm, "UTF-8"));
                writer.write(getURLQuery(params1)); // 파라미터를 요구하는 서버의 페이지에 결괏값을 요청으로 보냅니다.(서버로 전송)
                writer.flush();
                writer.close();
                opstrm.close();

                conn.connect(); //커넥션을 연결합니다.
                StringBuilder builder = new StringBuilder();

                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) { //만약 HTTP connection의 전송상태가 양호 상태이면(200)
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        String strLine = reader.readLine();
                        if (strLine == null) {
                            break;
                        }
                        builder.append(strLine + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                //서버로부터 받는 값
                String get = builder.toString().trim();
                // Splits the reply on "/". For example, "success0/42" gives status "success0" and
                // app_id "42", while an empty body from a non-200 reply gives [""], which falls
                // into the final else branch.
                String[] array = get.split("/");
                String result = array[0];

                // An unknown email, or an empty email field, shows the "login_email_nonexist"
                // popup.
                if(result.equals("nonexistent email") || email.equals("")) { // 이메일 계정이 존재하지 않는 경우


                    try {
                        loading_thread.loadingThread_stop();
                    }catch (Exception err){}
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "login_email_nonexist");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }

                }else if(result.equals("success0")) { //로그인 성공
                    // A "success0" reply must carry the app_id after the slash. login_success then
                    // writes the user row and starts the device download on this background
                    // thread.
                    app_id = builder.toString().trim().split("/")[1];
                    login_success();
                }else if(result.equals("success1")) { //로그인 성공(다른 기기에서 이미 로그인 됨)
                    // "success1" records the app_id but does not sign in. The user only sees the
                    // "login_duplicate" popup.
                    app_id = builder.toString().trim().split("/")[1];

                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception err1) { }

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "login_duplicate");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT); //한번능 쓰고 버려주는  일회용 인텐트로 만들어주기
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException error) {
                    }
                }else if (result.equals("password incorrect")) {

                    // A wrong password shows "login_password_wrong". The fields are left as typed;
                    // rewrite is not called here.
                    try {
                        loading_thread.loadingThread_stop();
                    }catch (Exception err){}
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "login_password_wrong");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }

                }else { //로그인 오류 그외
                    // Any other status, including an empty body, is shown as the network popup.
                    try {
                        loading_thread.loadingThread_stop();
                    }catch (Exception err){}
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT); //한번능 쓰고 버려주는  일회용 인텐트로 만들어주기
                    try {
                        pending_intent.send();
                    }catch (PendingIntent.CanceledException error){ }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                try {
                    loading_thread.loadingThread_stop();
                }catch (Exception err){}
                //인터넷 연결 확인해주세요
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT); //한번능 쓰고 버려주는  일회용 인텐트로 만들어주기
                try {
                    pending_intent.send();
                }catch (PendingIntent.CanceledException error){ }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    loading_thread.loadingThread_stop();
                }catch (Exception err){}
                //인터넷 연결 확인해주세요
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT); //한번능 쓰고 버려주는  일회용 인텐트로 만들어주기
                try {
                    pending_intent.send();
                }catch (PendingIntent.CanceledException error){ }
            } finally {
                if (conn != null) conn.disconnect();
            }

            // Always "" on the paths that reach it; the caller ignores the value.
            return response;

        }

        //doINBackground에서 리턴된 값이 여기서 받는다.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    //로딩화면
    private class loadingThread extends Thread {
        /**
         * Counts 100 ms ticks; 150 ticks is the 15-second limit before the overlay is removed
         * automatically.
         */
        private int thread_time = 0; //로딩화면 켜져있는 시간 15초
        public loadingThread(){
            // Setting the shared flag to true also keeps any older loadingThread still looping,
            // since all instances read the same flag.
            loading_thread_flag = true;
        }

        /**
         * Can be called from any thread: it only clears the flag and posts message 10 to the
         * handler, which removes the overlay on the main thread.
         */
        public void loadingThread_stop(){
            loading_thread_flag = false;
            Message message = new Message();
            message.what = 10;          // 메시지 종류 설정
            handler.sendMessage(message); // 로딩화면 제거 요청
        }

        @Override
        public void run(){
            // Ends either when loadingThread_stop clears the flag, or at tick 150, when it posts
            // the same message 10 itself. The stop and the timeout can both post, and the handler
            // tolerates the second one.
            while(loading_thread_flag) {
                try {
                    if (thread_time == 150){
                        Message message = new Message();
                        message.what = 10;          // 메시지 종류 설정
                        handler.sendMessage(message); // 로딩화면 제거 요청
                        break;
                    }

                    Thread.sleep(100);
                    thread_time++;
                }catch (Exception error){}
            }
        }
    }
    /**
     * Created during activity construction on the main thread, so this no-argument Handler posts
     * to the main looper, and the view is removed on the UI thread.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message 10 detaches the overlay and enables buttons again. When the overlay is
            // already detached, getParent returns null and the exception is swallowed, so repeated
            // stops do no harm. Only the most recent overlay is tracked.
            if (msg.what == 10){
                try {
                    ((ViewManager) loading_layout.getParent()).removeView(loading_layout);
                } catch (Exception err) {
                }
                try {
                    loading_btn_flag = false;
                } catch (Exception err) {
                }
            }
        }
    };

    //토큰값 전달 API
    class HttpTask_token extends AsyncTask<Void, Void, String> {

        /**
         * Sends the FCM token to the server, tied to the logged-in account. Finishing the login
         * does not depend on the reply's status or content.
         */
        String urlString = "https://server.example/android_token.php"; //접속할 서버 php 페이지 주소 입력
        String response = "";

        @Override
        protected String doInBackground(Void... params) {

            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection)url.openConnection();
                conn.setHostnameVerifier(new HostnameVerifier() { //고정된 서버 호스트명으로 인증서 검증
                    @Override
                    public boolean verify(String arg0, SSLSession arg1) {
                        String host = "server.example";
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host,arg1);
                    }
                });


                conn.setRequestMethod("POST");

                conn.setDoInput(true);

                conn.setDoOutput(true);

                try {
                    encDes();
                } catch (Exception e) { }

                // Local accounts are identified by the encrypted email and social ones by the
                // encrypted provider id, chosen from the stored user row rather than the
                // social_login field.
                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(1);
                if (user_array.get(0).getSocial_login().equals("local")) {
                    params1.add(new BasicNameValuePair("unique_id", encode_email));
                } else {
                    params1.add(new BasicNameValuePair("unique_id", encode_unique_id));
                }
                params1.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));
                try {
                    // An empty or null token leaves the parameter out, so the server gets only
                    // unique_id and social_login.
                    if(token == null || token.equals("")){

                    }else{
                        params1.add(new BasicNameValuePair("token", token));
                    }
                }catch (Exception err){}

                OutputStream opstrm = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(opstrm, "UTF-8"));
                writer.write(getURLQuery(params1)); // 파라미터를 요구하는 서버의 페이지에 결괏값을 요청으로 보냅니다.(서버로 전송)
                writer.flush();
                writer.close();
                opstrm.close();

                conn.connect(); //커넥션을 연결합니다.
                StringBuilder builder = new StringBuilder();

                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) { //만약 HTTP connection의 전송상태가 양호 상태이면(200)
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        String strLine = reader.readLine();
                        if (strLine == null) {
                            break;
                        }
                        builder.append(strLine + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                // Runs after any reply, including a non-200 one, and opens MainActivity. Only an
                // encoding or I/O exception skips it, leaving the user on this screen with the
                // overlay removed.
                token_complete();
                return response;

            } catch (UnsupportedEncodingException e) { //지원하지 않는 인코딩 방식일 때 발생하는 예외입니다.
                e.printStackTrace();
                if (loading_thread != null) loading_thread.loadingThread_stop();
            } catch (IOException e) { //통신 중 입출력 오류가 발생할 때 발생합니다.
                e.printStackTrace();
                if (loading_thread != null) loading_thread.loadingThread_stop();
            } finally {
                if (conn != null) conn.disconnect();
            }

            return null;

        }

        //doINBackground에서 리턴된 값이 여기서 받는다.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
    //로그인 완료 된 기기정보 수신 [info get]
    class HttpTask_getdevice extends AsyncTask<Void, Void, String> {

        /**
         * Downloads the account's devices and emergency contacts into the local database. It then
         * refreshes the user row and starts login_complete.
         */
        String urlString = "https://server.example/getdevice.php"; //접속할 서버 php 페이지 주소 입력
        String response = "";

        @Override
        protected String doInBackground(Void... params) {

            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection)url.openConnection();
                conn.setHostnameVerifier(new HostnameVerifier() { //고정된 서버 호스트명으로 인증서 검증
                    @Override
                    public boolean verify(String arg0, SSLSession arg1) {
                        String host = "server.example";
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host,arg1);
                    }
                });

                conn.setRequestMethod("POST");

                conn.setDoInput(true);

                conn.setDoOutput(true);

                try {
                    encDes();
                } catch (Exception e) { }

                // A blank login kind is filled from the stored user row, so the user-row rewrite
                // below picks the right branch.
                if(social_login.equals("")) {
                    social_login = user_array.get(0).getSocial_login();
                }


                List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>(1);
                if(user_array.get(0).getSocial_login().equals("local")) { params1.add(new BasicNameValuePair("unique_id", encode_email));
                } else { params1.add(new BasicNameValuePair("unique_id", encode_unique_id)); }
                params1.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));
                params1.add(new BasicNameValuePair("os", "android"));

                OutputStream opstrm = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(opstrm, "UTF-8"));
                writer.write(getURLQuery(params1)); // 파라미터를 요구하는 서버의 페이지에 결괏값을 요청으로 보냅니다.(서버로 전송)
                writer.flush();
                writer.close();
                opstrm.close();

                conn.connect(); //커넥션을 연결합니다.
                StringBuilder builder = new StringBuilder();

                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) { //만약 HTTP connection의 전송상태가 양호 상태이면(200)
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        String strLine = reader.readLine();
                        if (strLine == null) {
                            break;
                        }
                        builder.append(strLine + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                // If the body does not parse, jsonObject keeps whatever the previous request left
                // in it. A reply that is not JSON therefore reuses the social lookup's object, or
                // the initial empty object on the password path.
                try {
                    jsonObject = new JSONObject(builder.toString().trim());
                }catch (Exception err){
                }

                //기기 목록과 비상연락처 저장 (하나라도 실패하면 중단)
                try{
                    // Devices are read from the last array entry to the first, so they are added
                    // in reverse of the server's order. Any missing key aborts the remaining
                    // devices and all contacts, but keeps rows already added.
                    jarray = new JSONArray(jsonObject.getString("device")); //기기 목록 JsonArray로 저장
                    for (int i = jarray.length() - 1; i >= 0; i--) {
                        if(jarray.getJSONObject(i).getInt("sos_alarm_kind") == 4) {
                            // The "mac" value is split on "-" and passed in swapped order: for
                            // "AA-BB", "BB" is the first constructor argument and "AA" the second.
                            // A value with no "-" throws and ends the loop. sos_alarm_content is
                            // URL-decoded as UTF-8, so "help%20me" becomes "help me".
                            dbHelper.addDevice(new Device(jarray.getJSONObject(i).getString("mac").split("-")[1], jarray.getJSONObject(i).getString("mac").split("-")[0], jarray.getJSONObject(i).getString("devicename"),
                                    jarray.getJSONObject(i).getInt("kind"), jarray.getJSONObject(i).getInt("used"), jarray.getJSONObject(i).getInt("location_check"), jarray.getJSONObject(i).getInt("alarm_from_phone"),
                                    jarray.getJSONObject(i).getInt("alarm_from_tracker"), jarray.getJSONObject(i).getInt("range_entry_alarm"), jarray.getJSONObject(i).getInt("phone_finding_alarm"),
                                    jarray.getJSONObject(i).getInt("vibration_mode"), jarray.getJSONObject(i).getInt("alarm_from_phone_volume"), jarray.getJSONObject(i).getInt("range_entry_alarm_volume"),
                                    jarray.getJSONObject(i).getInt("phone_finding_alarm_volume"), jarray.getJSONObject(i).getInt("sos_device_alarm"), jarray.getJSONObject(i).getInt("sos_phone_alarm"),
                                    jarray.getJSONObject(i).getInt("sos_location_check"), jarray.getJSONObject(i).getInt("sos_record_check"), jarray.getJSONObject(i).getInt("sos_video_record_check"), jarray.getJSONObject(i).getInt("sos_alarm_volume"), jarray.getJSONObject(i).getString("firmware"), jarray.getJSONObject(i).getInt("sos_alarm_kind"), URLDecoder.decode(jarray.getJSONObject(i).getString("sos_alarm_content"), "utf-8"), jarray.getJSONObject(i).getInt("camera_mode"), jarray.getJSONObject(i).getString("sos_alarm_country")));
                        } else {
                            dbHelper.addDevice(new Device(jarray.getJSONObject(i).getString("mac").split("-")[1], jarray.getJSONObject(i).getString("mac").split("-")[0], jarray.getJSONObject(i).getString("devicename"),
                                    jarray.getJSONObject(i).getInt("kind"), jarray.getJSONObject(i).getInt("used"), jarray.getJSONObject(i).getInt("location_check"), jarray.getJSONObject(i).getInt("alarm_from_phone"),
                                    jarray.getJSONObject(i).getInt("alarm_from_tracker"), jarray.getJSONObject(i).getInt("range_entry_alarm"), jarray.getJSONObject(i).getInt("phone_finding_alarm"),
                                    jarray.getJSONObject(i).getInt("vibration_mode"), jarray.getJSONObject(i).getInt("alarm_from_phone_volume"), jarray.getJSONObject(i).getInt("range_entry_alarm_volume"),
                                    jarray.getJSONObject(i).getInt("phone_finding_alarm_volume"), jarray.getJSONObject(i).getInt("sos_device_alarm"), jarray.getJSONObject(i).getInt("sos_phone_alarm"),
                                    jarray.getJSONObject(i).getInt("sos_location_check"), jarray.getJSONObject(i).getInt("sos_record_check"), jarray.getJSONObject(i).getInt("sos_video_record_check"), jarray.getJSONObject(i).getInt("sos_alarm_volume"), jarray.getJSONObject(i).getString("firmware"), jarray.getJSONObject(i).getInt("sos_alarm_kind"), URLDecoder.decode(jarray.getJSONObject(i).getString("sos_alarm_content"), "utf-8"), jarray.getJSONObject(i).getInt("camera_mode"), jarray.getJSONObject(i).getString("sos_alarm_country")));
                        }
                    }

                    jarray = new JSONArray(jsonObject.getString("contact"));
                    for (int i = 0; i < jarray.length(); i++) {
                        // Contacts are keyed by the stored email for local accounts and by the
                        // provider unique_id otherwise, matching the unique_id sent in the
                        // request.
                        if (user_array.get(0).getSocial_login().equals("local")) {
                            dbHelper.addSOS(new SOS(user_array.get(0).getEmail(), user_array.get(0).getSocial_login(), jarray.getJSONObject(i).getString("phone_number"), jarray.getJSONObject(i).getString("name"), jarray.getJSONObject(i).getString("app_id"), jarray.getJSONObject(i).getInt("alarm_flag"), jarray.getJSONObject(i).getInt("sms_flag")));
                        } else {
                            dbHelper.addSOS(new SOS(user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login(), jarray.getJSONObject(i).getString("phone_number"), jarray.getJSONObject(i).getString("name"), jarray.getJSONObject(i).getString("app_id"), jarray.getJSONObject(i).getInt("alarm_flag"), jarray.getJSONObject(i).getInt("sms_flag")));
                        }
                    }
                }catch (Exception err) {
                    // A failed device or contact import only removes the overlay. The code goes on
                    // to rewrite the user row and call login_complete, so the login still
                    // finishes.
                    loading_thread.loadingThread_stop();
                }

                // The user row is replaced with the server's "name" and "realname". If either key
                // is absent, the earlier value is kept for it.
                try {
                    if (social_login.equals("local")) {
                        // Deleting before adding keeps exactly one user row, which
                        // user_array.get(0) in the token task relies on.
                        dbHelper.user_delete();
                        dbHelper.addUser(email, password, jsonObject.optString("name", name), "", "local", 1, version, "", "",app_id, jsonObject.optString("realname", real_name));
                        user_array = dbHelper.getAllUserData();
                    } else {
                        dbHelper.user_delete();
                        dbHelper.addUser(email, password, jsonObject.optString("name", name),unique_id,social_login,1,version,"","",app_id,jsonObject.optString("realname", real_name));
                        user_array = dbHelper.getAllUserData();
                    }
                } catch (Exception err) {
                    loading_thread.loadingThread_stop();
                }

                try {
                    // These are read in order and the first missing key stops the rest. For
                    // example, without "name", real_name and sms_content also keep their old
                    // values.
                    name = jsonObject.getString("name");
                    real_name = jsonObject.getString("realname");
                    sms_content = jsonObject.getString("sms_content");
                } catch (Exception err) {
                }
                // Runs on this background thread whatever happened to the device import; only an
                // encoding or I/O exception skips it.
                login_complete();
                return response;

            } catch (UnsupportedEncodingException e) { //지원하지 않는 인코딩 방식일 때 발생하는 예외입니다.
                e.printStackTrace();
                loading_thread.loadingThread_stop();
            } catch (IOException e) { //웹문서를 읽어오는 과정에서 에러가 발생할 때 발생하는 에러 입니다.
                e.printStackTrace();
                loading_thread.loadingThread_stop();
            } finally {
                if (conn != null) conn.disconnect();
            }

            return null;

        }

        //doINBackground에서 리턴된 값이 여기서 받는다.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Kakao session events: an opened session goes to the sign-up screen, and a failure is only
     * logged. Neither path touches the overlay.
     */
    private class SessionCallback implements ISessionCallback {
        //로그인에 성공한 상태
        @Override
        public void onSessionOpened() {
            redirectSignupActivity();
        }

        //로그인에 실패한 상태
        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if(exception != null) {
                Logger.e(exception);
                Log.d("login"," session connect fail");
            }
        }
    }

    /**
     * Assigned in onCreate; custom_naver_login_btn and the handler below read them.
     */
    OAuthLoginButton authLoginButton;
    OAuthLogin mOAuthLoginModule;


    /**
     * Fetches the Naver profile with the access token. The JSON text is kept in result, and
     * onPostExecute parses it on the main thread.
     */
    class ProfileTask extends AsyncTask<String, Void, String> {
        String result;
        @Override
        protected String doInBackground(String... strings) {
            String token = strings[0];// 네이버 로그인 접근 토큰;
            // The token goes in a standard bearer header, for example "Bearer abc".
            String header = "Bearer " + token; // Bearer 다음에 공백 추가
            try {
                String apiURL = "https://openapi.naver.com/v1/nid/me";
                URL url = new URL(apiURL);
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Authorization", header);
                // A non-200 reply is read from the error stream, so result holds the error JSON;
                // the resultcode check in onPostExecute then filters it out.
                int responseCode = con.getResponseCode();
                BufferedReader br;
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
                // The overlay is removed once the body is read, before the server lookup starts.
                // The empty catch covers a null loading_thread, since the Naver button starts no
                // overlay.
                try {
                    loading_thread.loadingThread_stop();
                }catch (Exception err){}
                System.out.println(response.toString());
            } catch (Exception e) {
                System.out.println(e);
            }

            // Stays null if an exception happened; onPostExecute then fails to parse it and only
            // prints the stack trace.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                // Reads the field result rather than the parameter s, which hold the same value
                // here.
                JSONObject data = new JSONObject(result);
                String resultcode = data.getString("resultcode");
                // Only resultcode "00" continues. Email and id are required, since getString
                // throws if either is missing, and they become email and unique_id for the "naver"
                // lookup.
                if(resultcode.equals("00")){
                    JSONObject response = new JSONObject(data.getString("response"));
                    String email = response.getString("email");
                    String unique_id = response.getString("id");
                    setSocial_memberjoin(email,"","",unique_id, "naver", version, "");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Called by the Naver module when its login ends. On failure the error code and description
     * are read but nothing is shown to the user.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                // The tokens are read through the static loginContext, which onCreate must have
                // set before this runs.
                String accessToken = mOAuthLoginModule.getAccessToken(loginContext);
                String refreshToken = mOAuthLoginModule.getRefreshToken(loginContext);
                long expiresAt = mOAuthLoginModule.getExpiresAt(loginContext);
                String tokenType = mOAuthLoginModule.getTokenType(loginContext);
                // The access token string is handed to ProfileTask before logout, so clearing the
                // module's stored tokens right after does not affect the profile request.
                new ProfileTask().execute(accessToken);
                // Logging out here leaves no stored token, so onCreate attaches the handler again
                // at the next launch.
                mOAuthLoginModule.logout(loginContext);

            } else {
                String errorCode = mOAuthLoginModule.getLastErrorCode(loginContext).getCode();
                String errorDesc = mOAuthLoginModule.getLastErrorDesc(loginContext);
            }
        }
    };







    /**
     * Reports true when the top running task's top activity belongs to another package. An empty
     * task list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        final ActivityManager am =

                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the one on top.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }  return false;
    }

    /*------------- 로딩 화면 시작 ---------------*/
    private void loading_start(){
        // Each call starts a new timer thread and adds a new overlay. loading_layout then refers
        // only to the newest one, so it is the only overlay the handler can remove.
        loading_thread = new loadingThread();
        loading_thread.start();

        loading_btn_flag = true; //로딩중에 버튼 클릭 막기
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the full-screen layout params below decide its size when
        // it is added to the window.
        loading_layout = (RelativeLayout) inflater.inflate(R.layout.loading_layout,null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // addContentView places the overlay above the existing layout, so it covers the whole
        // screen and takes the touches.
        win.addContentView(loading_layout, params);

        ImageView loading_gear_image = (ImageView) findViewById(R.id.loading_img);
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.loading_rotate);
        loading_gear_image.startAnimation(anim);
    }
    /*------------- 로딩 화면 끝 ---------------*/
    @Override
    public void onBackPressed() {
        // Back is ignored while a load is running, so the user cannot leave in the middle of a
        // request chain.
        if(loading_btn_flag == false) { //로딩화면에서는 백버튼 막기
            super.onBackPressed();
        }
    }

    //안드로이드 홈버튼 클릭시 작업
    @Override
    public void onPause(){
        // When another app's activity is on top at pause time, this screen finishes instead of
        // staying in the back stack.
        if(isApplicationSentToBackground(this)) {
            //다른 앱이 최상단에 올라왔을 때
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the Kakao callback added in onCreate, so the shared session stops calling
        // into this destroyed activity.
        Session.getCurrentSession().removeCallback(callback);
    }

    /**
     * Appends one line to a daily log file under KEEPIT_LOG on external storage, creating the
     * folder and file when they are missing. The whole file is read back and written out again
     * with the new line at the end.
     */
    public void log_fileIO(String log){
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File myDir = new File(sdPath);
        myDir.mkdirs();
        long now = System.currentTimeMillis();

        mDate = new Date(now);
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // The file name carries the date in yyyyMMdd form, so each day gets its own file.
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG/keepit_log"+simpleFormat.format(mDate)+".txt";
        File edit = new File(sdPath);

        try{
            edit.createNewFile();
        }catch (Exception e){}

        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        myDir = new File(sdPath);
        myDir.mkdirs();
        now = System.currentTimeMillis();

        mDate = new Date(now);
        simpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG/keepit_log"+simpleFormat.format(mDate)+".txt";
        edit = new File(sdPath);

        BufferedReader br = null;
        BufferedWriter writer = null;

        try {
            // The existing file is read line by line and each line is added back with "\n", so
            // earlier entries keep their separators.
            br = BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG","keepit_log"+simpleFormat.format(mDate)+".txt");

            StringBuilder builder = new StringBuilder();
            String strLine;
            strLine = br.readLine();
            while (strLine != null){
                builder.append(strLine+"\n");
                strLine = br.readLine();
            }
            now = System.currentTimeMillis();
            mDate = new Date(now);
            // The new entry gets a [yyyyMMdd_HHmmss] timestamp and no trailing newline. For
            // example, a file holding "A" and a new entry "B" become "A\n[...]B", and the next
            // call adds the missing newline when it reads the file back.
            builder.append("["+ mFormat.format(mDate)+"]"+log);
            writer = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath()+"/KEEPIT_LOG","keepit_log"+simpleFormat.format(mDate)+".txt");
            writer.write(builder.toString());

        } catch (Exception e) {
            Log.e("file error",":"+e);
        }

        // Writer and reader are closed in separate try blocks, since either can be null after a
        // failure above; a null close only logs an error.
        try {
            writer.close();
        } catch (Exception e) {
            Log.e("file close"," error:"+e);
        }
        try {
            br.close();
        } catch (Exception e) {
            Log.e("file close"," error:"+e);
        }

    }

}
