/*
 * Shows the signed-in account's provider logo and e-mail or name, and routes taps to e-mail
 * change, password change, a homepage link and account deletion. The first row of the local user
 * table picks the login provider, and that provider decides the logo, the shown text, whether the
 * change rows are dimmed, and whether they open the change screens or a one-button notice. encDes
 * keeps AES-encoded copies of the e-mail and unique id in fields that the background deletion task
 * posts to the server. While a deletion runs, loading_start raises a full-window overlay and a
 * timer thread. The wait ends through reply handling or a 15 s timeout, and each of these posts
 * message 10 to the main-thread handler, which removes the overlay and re-enables taps.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;

public class User_Info extends AppCompatActivity{
    /**
     * Kept as a field so onResume can refresh the shown e-mail or name after a change screen
     * returns.
     */
    TextView user_info_email_text;
    /**
     * encode_email and encode_unique_id are written only by encDes and read by the deletion task;
     * email is the plain input encDes encodes, and it is set just before each call.
     */
    private String encode_email, encode_unique_id, email;
    private DBHelper dbHelper;
    private DBHelper_User dbHelper_user;
    private ArrayList<User> user_array;
    private ArrayList<User2> user2_array;
    /**
     * True while the loading overlay is up; every click listener and onBackPressed ignore input
     * while it is set, and only the handler's message 10 clears it.
     */
    private boolean loading_btn_flag = false;
    /**
     * Volatile because the loading thread polls it while the main thread and the deletion task's
     * worker thread clear it through loadingThread_stop.
     */
    private volatile boolean loading_thread_flag = false;
    loadingThread loading_thread;
    Window win;
    RelativeLayout loading_layout;
    /**
     * Holds the two-letter language code applied in onCreate; empty means no saved choice was
     * read.
     */
    String languageToLoad = "";
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still points to this instance.
     */
    static Context user_info_context;
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    View.OnClickListener homepage_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while the loading overlay is shown, as in the other listeners.
            if(!loading_btn_flag) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example"));
                startActivity(intent);
            }
        }
    };

    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag)
                finish();
        }
    };

    /**
     * Accounts from a social provider cannot change their e-mail here, so they get the
     * "social_change_popup" notice instead of the Email_change screen.
     */
    View.OnClickListener email_change_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                // Assumes onCreate found at least one user row; get(0) would throw on an empty
                // table.
                if (!user_array.get(0).getSocial_login().equals("local")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "social_change_popup");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    // The popup is started through a one-shot PendingIntent with request code 0; a
                    // cancelled intent is ignored, so no popup appears and nothing else happens.
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {

                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), Email_change.class);
                    startActivity(intent);
                }
            }
        }
    };

    View.OnClickListener password_change_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if (!user_array.get(0).getSocial_login().equals("local")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "social_change_popup");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {

                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), Password_change.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Raises the overlay before showing the two-button confirmation popup; the overlay stays until
     * a loading_stop, a server reply that stops it, or the 15 s timeout removes it.
     */
    View.OnClickListener memberleave_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                loading_start();

                Bundle bundle = new Bundle();
                bundle.putString("Message", "memberleave_popup");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first line of the language file is read; a missing file throws, and the empty
        // catch leaves languageToLoad empty so the system language is used.
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String strLine; strLine = reader.readLine();
            if (strLine != null) languageToLoad  = strLine;
            fis.close();
        } catch (Exception e) { }
        if (languageToLoad.equals("")) languageToLoad = getResources().getConfiguration().locale.getLanguage();
        // Any language other than en, ko or ja falls back to en; for example, no saved file and a
        // system language of "fr" give "" then "fr" then "en".
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) languageToLoad = "en";

        // The chosen locale is applied to the base context's resources before setContentView, so
        // the layout inflates with strings in that language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        win = getWindow();
        win.setContentView (R.layout.activity_user_info);

        user_info_context = User_Info.this;

        final Typeface typeFaceR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        final Typeface typeFaceL = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");


        TextView title_text = (TextView) findViewById(R.id.user_info_title_text);
        user_info_email_text = (TextView) findViewById(R.id.user_info_email_text);
        TextView email_change_text = (TextView) findViewById(R.id.user_info_email_change_text);
        TextView password_change_text = (TextView) findViewById(R.id.user_info_password_change_text);
        Button memberleave_btn = (Button) findViewById(R.id.user_info_memberleave_btn);

        TextView bottom_text1 = (TextView) findViewById(R.id.user_info_bottom_text1);
        TextView bottom_text2 = (TextView) findViewById(R.id.user_info_bottom_text2);
        ImageView user_info_logo = (ImageView) findViewById(R.id.user_info_logo);

        title_text.setTypeface(typeFaceL);
        user_info_email_text.setTypeface(typeFaceL);
        email_change_text.setTypeface(typeFaceL);
        password_change_text.setTypeface(typeFaceL);
        memberleave_btn.setTypeface(typeFaceL);

        bottom_text1.setTypeface(typeFaceR);
        bottom_text2.setTypeface(typeFaceL);

        // The DBHelper needs at least one user row, since onCreate reads get(0) unguarded and
        // would crash on an empty table.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();

        // A failure opening the second database is swallowed, so user2_array can stay null.
        try {
            dbHelper_user = new DBHelper_User(getApplicationContext(), "db_user", null, 1);
            dbHelper_user.getDB();
            user2_array = dbHelper_user.getAlluserinfo();
        } catch (Exception e) {

        }


        // Each provider branch sets the logo, runs encDes on the e-mail, and shows either the
        // e-mail or a name; an unknown provider string matches no branch and leaves the logo and
        // text as inflated.
        if(user_array.get(0).getSocial_login().equals("local")) {
            user_info_logo.setImageResource(R.drawable.side_local);

            try {
                email = user_array.get(0).getEmail();
                encDes();
            } catch (Exception e) {

            }

            user_info_email_text.setText(user_array.get(0).getEmail());
        } else if(user_array.get(0).getSocial_login().equals("kakao")) {
            user_info_logo.setImageResource(R.drawable.side_kakao);

            try {
                // Kakao rows get an empty e-mail, so encDes still encodes the unique id and the
                // screen shows the account name instead.
                email = "";
                encDes();
            } catch (Exception e) {

            }

            user_info_email_text.setText(user_array.get(0).getName());
        } else if(user_array.get(0).getSocial_login().equals("facebook")) {
            user_info_logo.setImageResource(R.drawable.side_face);

            try {
                email = user_array.get(0).getEmail();
                encDes();
            } catch (Exception e) {

            }

            user_info_email_text.setText(user_array.get(0).getEmail());
        } else if(user_array.get(0).getSocial_login().equals("naver")) {
            user_info_logo.setImageResource(R.drawable.side_naver);

            try {
                email = user_array.get(0).getEmail();
                encDes();
            } catch (Exception e) {

            }

            user_info_email_text.setText(user_array.get(0).getEmail());
        } else if(user_array.get(0).getSocial_login().equals("google")) {
            user_info_logo.setImageResource(R.drawable.side_google);

            try {
                email = user_array.get(0).getEmail();
                encDes();
            } catch (Exception e) {

            }

            user_info_email_text.setText(user_array.get(0).getEmail());
        } else if(user_array.get(0).getSocial_login().equals("line")) {
            user_info_logo.setImageResource(R.drawable.logo_l);

            try {
                email = user_array.get(0).getEmail();
                encDes();
            } catch (Exception e) {

            }

            try {
                user_info_email_text.setText(user_array.get(0).getEmail());
                // For LINE the e-mail text set just above is always replaced: the real name is
                // shown when the e-mail is blank and the real name is not, otherwise the account
                // name is shown.
                if (user_array.get(0).getEmail().trim().equalsIgnoreCase("") && !user_array.get(0).getReal_name().trim().equalsIgnoreCase(""))
                    user_info_email_text.setText(user_array.get(0).getReal_name());
                else
                    user_info_email_text.setText(user_array.get(0).getName());
            } catch (Exception e) {

            }
        } else if(user_array.get(0).getSocial_login().equals("apple")) {
            user_info_logo.setImageResource(R.drawable.side_apple);

            try {
                email = user_array.get(0).getEmail();
                encDes();
            } catch (Exception e) {

            }

            user_info_email_text.setText(user_array.get(0).getEmail());
        }

        // For every non-local provider both change rows are dimmed to alpha 50 of 255, so they
        // look disabled while still opening the notice popup.
        if(!user_array.get(0).getSocial_login().equals("local")) {
            ImageView imageView4 = (ImageView) findViewById(R.id.user_info_email_change_img);
            ImageView imageView5 = (ImageView) findViewById(R.id.user_info_password_change_img);

            Drawable setimage1 =  imageView4.getDrawable();
            Drawable setimage2 =  imageView5.getDrawable();

            setimage1.setAlpha(50);
            setimage2.setAlpha(50);

            TextView textView4 = (TextView) findViewById(R.id.user_info_email_change_text);
            TextView textView5 = (TextView) findViewById(R.id.user_info_password_change_text);
            // Color.argb(50,51,51,51) is the same dark grey at the same 50 of 255 alpha as the
            // icons.
            textView4.setTextColor(Color.argb(50,51,51,51));
            textView5.setTextColor(Color.argb(50,51,51,51));
        }

        findViewById(R.id.user_info_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.user_info_email_change_layout).setOnClickListener(email_change_click);
        findViewById(R.id.user_info_password_change_layout).setOnClickListener(password_change_click);
        findViewById(R.id.user_info_memberleave_btn).setOnClickListener(memberleave_btn_click);
        findViewById(R.id.user_info_bottom_text2).setOnClickListener(homepage_click);
    }

    /**
     * Starts the server deletion on an AsyncTask; an exception from execute, such as a task
     * already running, is swallowed.
     */
    public void memberleave_ok() {
        try {
            HttpTask_memberleave httpTask_memberleave = new HttpTask_memberleave();
            httpTask_memberleave.execute();
        } catch (Exception e) {

        }
    }


    /**
     * Encodes the trimmed email field and the first user's trimmed unique id with the shared
     * AESCrypto instance; email must be set first, since a null email throws before either field
     * changes.
     */
    public void encDes() throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        AESCrypto aes = AESCrypto.getInstance();
        encode_email = aes.AES_Encode(email.trim());
        encode_unique_id = aes.AES_Encode(user_array.get(0).getUnique_id().trim());
    }

    /**
     * Builds an application/x-www-form-urlencoded body: pairs are joined with "&" and names and
     * values are UTF-8 percent-encoded. For example, pairs ("unique_id","a b") and
     * ("social_login","local") give "unique_id=a+b&social_login=local".
     */
    static String getURLQuery(List<BasicNameValuePair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (BasicNameValuePair pair : params) {
            // The flag puts "&" only between pairs, so an empty list returns "" and a single pair
            // has no separator.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            try {
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Runs the account-deletion POST off the main thread; the UI work it needs is either popups
     * sent through PendingIntent or handler messages posted by loadingThread_stop.
     */
    class HttpTask_memberleave extends AsyncTask<Void, Void, String> {
        String urlString = "https://server.example/member_leave.php";
        String response = "";

        @Override
        protected String doInBackground(Void... unused) {

            HttpsURLConnection conn = null;
            try {
                conn = (HttpsURLConnection)new URL(urlString).openConnection();

                // Checks the server certificate with the platform's default verifier against the
                // fixed server host name, ignoring the host name argument.
                HostnameVerifier hv =
                        new HostnameVerifier() {
                            public boolean verify(String urlHostName, SSLSession session) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify("server.example", session);

                            }
                        };

                conn.setHostnameVerifier(hv);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The encoded values are recomputed from the current fields before sending; a
                // failure is swallowed and the previous values are sent.
                try {
                    encDes();
                } catch (Exception e) {

                }

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
                // The e-mail is sent only for local accounts; unique_id and social_login are sent
                // for every provider.
                if(user_array.get(0).getSocial_login().equals("local")) {
                    params.add(new BasicNameValuePair("email", encode_email));
                }
                params.add(new BasicNameValuePair("unique_id", encode_unique_id));
                params.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));

                // Writing the body before connect works because getOutputStream opens the
                // connection itself; connect then has no further effect.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                int status_code = conn.getResponseCode();

                StringBuilder builder = new StringBuilder();
                // The body is read only on HTTP 200; any other status leaves the builder empty, so
                // no reply branch matches and the overlay stays until the 15 s timeout.
                if (status_code == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                // Compared after trim because each read line gets a trailing newline appended.
                if (builder.toString().trim().equals("memberleave success")) {
                    try {
                        dbHelper.device_all_delete();
                    } catch (Exception e) {

                    }
                    try {
                        dbHelper.user_delete();
                    } catch (Exception e) {

                    }
                    try {
                        dbHelper.sos_all_delete();
                    } catch (Exception e) {

                    }
                    // The overlay is stopped before memberleave_success, which ends the process
                    // with System.exit.
                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception e) {

                    }
                    memberleave_success();
                }  else if(builder.toString().trim().equals("nonexistent email")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {

                    }
                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception e) {

                    }
                }

                // response is never assigned, so a handled reply always returns an empty string;
                // onPostExecute does nothing with it.
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                loading_stop();
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure shows the "internet_disable" popup and stops the overlay so
                // taps work again.
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException ce) {

                }
                loading_stop();
            } finally {
                // Runs on every path, including after the explicit disconnect in the normal path.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Clears both databases, closes MainActivity through its static context, stops the tracker
     * service through MainActivity's SmartTracker as logout does, and restarts the launch activity
     * in a fresh task with "logout" set. The restart is sent before System.exit;
     * in the other order the process would end with nothing started.
     */
    public void memberleave_success() {
        dbHelper.user_delete();
        dbHelper.device_all_delete();
        dbHelper.sos_all_delete();

        try {
            dbHelper_user = new DBHelper_User(getApplicationContext(), "db_user", null, 1);
            dbHelper_user.getDB();
            dbHelper_user.userinfo_all_delete();
        } catch (Exception e) {
            Log.d("db error", ":" + e);
        }

        try {
            ((MainActivity) MainActivity.mainContext).finish();
            ((MainActivity) MainActivity.mainContext).smartTracker.logout();
        }catch(Exception e){

        }

        Intent intent1 = Intent.makeRestartActivityTask(getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()).getComponent());
        intent1.putExtra("logout", true);
        getApplicationContext().startActivity(intent1);

        System.exit(0);
    }

    /**
     * Starts the 15 s timer thread and sets loading_btn_flag before adding the overlay, so input
     * is blocked from this point on.
     */
    private void loading_start() {
        loading_thread = new loadingThread();
        loading_thread.start();

        loading_btn_flag = true;
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading_layout = (RelativeLayout)inflate.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay is added on top of the existing content at full size; the handler later
        // removes it through its parent.
        win.addContentView(loading_layout, paramlinear);
        ImageView loading_img = (ImageView) findViewById(R.id.loading_img);
        loading_img.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate));
    }

    /**
     * Asks the current timer thread to stop, which posts message 10; if no loading was ever
     * started, loading_thread is null and the exception is swallowed.
     */
    public void loading_stop(){
        try {
            loading_thread.loadingThread_stop();
        } catch (Exception e) {

        }
    }
    private class loadingThread extends Thread {
        private int thread_time = 0;

        /**
         * The constructor sets the shared flag rather than run, so the flag is already true when
         * start returns.
         */
        public loadingThread() {
            loading_thread_flag = true;
        }

        /**
         * Clears the flag to end the polling loop and posts message 10 so the overlay is removed
         * on the handler's thread even when called from a worker thread.
         */
        public void loadingThread_stop() {
            loading_thread_flag = false;
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
        }

        public void run() {
            // Loop ticks every 100 ms, so thread_time reaches 150 after about 150 × 100 ms = 15 s.
            // Message 10 is then posted once to remove the overlay even if no reply arrived, and
            // the flag is cleared, which ends the loop.
            while (loading_thread_flag) {
                try {
                    if(thread_time == 150) {
                        Message msg = new Message();
                        msg.what = 10;
                        handler.sendMessage(msg);
                        loading_thread_flag = false;
                    }

                    sleep(100);
                    thread_time++;
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Created as the activity is built, so its messages run on the main thread, where views may be
     * changed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 is the only handled code; it removes the overlay, and a null or
            // already-removed overlay is caught and logged, so repeated stops are harmless.
            if (msg.what == 10) {
                try {
                    ((ViewManager) loading_layout.getParent()).removeView(loading_layout);
                } catch (Exception e) {
                    Log.d("loading_stop", " error:" + e);
                }
                try {
                    // Taps are re-enabled even when removing the view failed.
                    loading_btn_flag = false;
                } catch (Exception e) {
                    Log.d("loading_stop", " error:" + e);
                }
            }
        }
    };

    /**
     * Back is swallowed while the loading overlay is up.
     */
    public void onBackPressed() {
        if (!loading_btn_flag) {
            super.onBackPressed();
        }
    }

    /**
     * Rereads the user row and recomputes the encoded values and shown text, so changes made on
     * the e-mail change screen appear when this screen returns; the logo and dimming are not
     * redone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            user_array = dbHelper.getAllUserData();

            if (user_array.get(0).getSocial_login().equals("local")) {
                try {
                    email = user_array.get(0).getEmail();
                    encDes();
                } catch (Exception e) {

                }

                user_info_email_text.setText(user_array.get(0).getEmail());
            } else if (user_array.get(0).getSocial_login().equals("kakao")) {
                try {
                    email = "";
                    encDes();
                } catch (Exception e) {

                }

                user_info_email_text.setText(user_array.get(0).getName());
            } else if (user_array.get(0).getSocial_login().equals("facebook")) {
                try {
                    email = user_array.get(0).getEmail();
                    encDes();
                } catch (Exception e) {

                }

                user_info_email_text.setText(user_array.get(0).getEmail());
            } else if (user_array.get(0).getSocial_login().equals("naver")) {
                try {
                    email = user_array.get(0).getEmail();
                    encDes();
                } catch (Exception e) {

                }

                user_info_email_text.setText(user_array.get(0).getEmail());
            } else if (user_array.get(0).getSocial_login().equals("google")) {
                try {
                    email = user_array.get(0).getEmail();
                    encDes();
                } catch (Exception e) {

                }

                user_info_email_text.setText(user_array.get(0).getEmail());
            } else if (user_array.get(0).getSocial_login().equals("line")) {
                try {
                    email = user_array.get(0).getEmail();
                    encDes();
                } catch (Exception e) {

                }

                user_info_email_text.setText(user_array.get(0).getEmail());
                // Same name rule as in onCreate, but here a failure reaches the outer catch, which
                // leaves the rest of the refresh skipped.
                if (user_array.get(0).getEmail().trim().equalsIgnoreCase("") && !user_array.get(0).getReal_name().trim().equalsIgnoreCase(""))
                    user_info_email_text.setText(user_array.get(0).getReal_name());
                else
                    user_info_email_text.setText(user_array.get(0).getName());
            }
        }catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        // When the top task belongs to another package, both this screen and MainActivity are
        // finished, so the app does not resume on them later.
        if (isApplicationSentToBackground(this)) {
            finish();

            try {
                ((MainActivity) MainActivity.mainContext).finish();
            } catch (Exception e) {

            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance that already replaced the static from being
        // cleared.
        if (user_info_context == this) user_info_context = null;
        super.onDestroy();
    }

    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is asked for; an empty list counts as not sent to background.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
