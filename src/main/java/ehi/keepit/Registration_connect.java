/*
 * Runs the screen shown while a newly found tracker is being registered, moving a progress display
 * from 20% to 100% as pairing stages are reported through local broadcasts. The receiver accepts
 * each stage only after the one before it, using a chain of boolean flags, and every accepted
 * stage is handed to the UI handler as a numbered message. A timeout thread counts in 100 ms ticks
 * and fails the registration after 15 seconds without progress; the handler resets that count on
 * each stage. A second thread swaps two advertising bitmaps. Once firmware arrives after all prior
 * stages, HttpTask posts the device to the server, and its reply leads to either the success
 * screen with a stored device row or the failure screen.
 */
package ehi.keepit;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

/**
 * Screen opened with a device_kind and a device_nickname extra; both are passed on to the failure
 * screen, and device_kind also selects the stored device layout on success.
 */
public class Registration_connect extends AppCompatActivity {
    private GlobalApplication applicationClass;
    private DBHelper dbHelper;
    /**
     * Set to this instance in onCreate so that code elsewhere can reach the running screen through
     * a static field.
     */
    static Context registration_connect_context;

    private IntentFilter mIntentFilter;

    private ArrayList<User> user_array = new ArrayList<>();
    private ArrayList<Device> device_array = new ArrayList<>();

    private ImageView advertising_img;
    /**
     * unique_id is the account e-mail for "local" logins and the stored unique id otherwise;
     * encode_unique_id is its AES form, sent to the server; version is this app's versionName.
     */
    private String unique_id = "", social_login = "", encode_unique_id = "", version = "";

    /**
     * Ticks of about 100 ms counted by timeoutThread. The handler sets it back to 0 on every
     * progress stage, so the 15-second limit runs from the latest stage and not from screen start.
     */
    private int timeout_count = 0;
    private timeoutThread mreconnectThread;
    private animThread animThread;
    /**
     * Never set to true here, so onCreate always starts the timeout thread.
     */
    private boolean thread_flag = false;
    int device_kind;
    /**
     * The new_* values are filled by the add-device broadcast and later sent to the server and
     * stored in the local database.
     */
    String device_nickname = "", new_macaddress = "", new_macname = "", new_trackername = "";
    int new_kind;
    /**
     * Action names for the local broadcasts this screen listens to; the senders must use the same
     * strings.
     */
    public static final String mBroadcastaddtracker = "mBroadcastaddtracker"; // device add
    public static final String mBroadcastcharacter = "mBroadcastcharacter"; // characteristics
    public static final String mBroadcasta1 = "mBroadcasta1";
    public static final String mBroadcastf0 = "mBroadcastf0"; // firmware
    public static final String mBroadcast01 = "mBroadcast01";
    public static final String mBroadcastBind = "mBroadcastBind";

    String languageToLoad = "";
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    int permissionResult;

    private String firmware = "";

    /**
     * Stage gates filled in order: connect, characteristic, 01, a1. Each broadcast is acted on
     * only if the previous flag is already set, so stages arriving out of order are ignored.
     */
    private boolean connect_flag = false, character_flag = false, x01_flag = false, xa1_flag = false;

    /**
     * Two images shown in turn by animThread through handler message 10; they are recycled on
     * every exit path and in onDestroy.
     */
    Bitmap bitmap1, bitmap2;

    SmartTracker smartTracker;

    /**
     * Sets up locale, layout, images, broadcast receiver, user data and the SmartTracker object,
     * then starts the timeout and animation threads. Steps depend on earlier ones: the user row
     * must be read before encDes and SmartTracker are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the saved language code from the first line of a private file. A missing file or
        // read error is ignored, and the system language is used instead.
        try { // load language
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader mBufferReader = new BufferedReader(new InputStreamReader(fis));
            String mLine = mBufferReader.readLine();
            if (mLine != null) {
                languageToLoad = mLine;
            }
            fis.close();
        } catch (Exception e) {
        }

        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only en, ko and ja are supported; any other code, e.g. "fr", becomes "en".
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        // Applies the chosen language to the default locale and to the base context resources, so
        // strings loaded from here on use it.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Screens shorter than 1280 physical pixels get the compact layout. For example, a
        // 720x1280 display gets the full layout and a 480x800 display gets the small one.
        if (height < 1280) {
            setContentView(R.layout.activity_registration_connect_small);
        } else {
            setContentView(R.layout.activity_registration_connect);
        }

        registration_connect_context = this;

        Intent getintent = getIntent();
        // device_kind defaults to 0 when the extra is missing; device_nickname is null in that
        // case.
        device_kind = getintent.getIntExtra("device_kind", 0);
        device_nickname = getintent.getStringExtra("device_nickname");

        Resources r = getResources();
        // Converts the 314x344 dp image area into pixels for this display density; at density 2.0
        // that is 628x688 px.
        float px_w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 314, r.getDisplayMetrics());
        float px_h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 344, r.getDisplayMetrics());
        int pixel_width = (int) px_w;
        int pixel_height = (int) px_h;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and half height, which is a quarter of the pixels, before scaling
        // to the exact target size below, to keep decode memory low.
        options.inSampleSize = 2; // 1 / 2

        bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.regi_sos_1, options);
        bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.regi_sos_2, options);

        bitmap1 = Bitmap.createScaledBitmap(bitmap1, pixel_width, pixel_height, true);
        bitmap2 = Bitmap.createScaledBitmap(bitmap2, pixel_width, pixel_height, true);

        // From API 23 the audio recording permission is checked at runtime; on older versions it
        // counts as granted from install. The result is only stored here.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        } else {
            permissionResult = PackageManager.PERMISSION_GRANTED;
        }

        Typeface face = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface face2 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView registration_connect_text = (TextView) findViewById(R.id.registration_connect_text);
        TextView registration_connect_bottom_text = (TextView) findViewById(R.id.registration_connect_bottom_text);
        advertising_img = (ImageView) findViewById(R.id.registration_connect_img);

        registration_connect_text.setTypeface(face2);
        registration_connect_bottom_text.setTypeface(face);

        // All six actions go to one receiver, which tells them apart by action string.
        mIntentFilter = new IntentFilter(); // Intent receiver
        mIntentFilter.addAction(mBroadcastaddtracker);
        mIntentFilter.addAction(mBroadcastcharacter);
        mIntentFilter.addAction(mBroadcasta1);
        mIntentFilter.addAction(mBroadcastf0); // firmware
        mIntentFilter.addAction(mBroadcast01);
        mIntentFilter.addAction(mBroadcastBind);

        // Registered with the application context, so it must be unregistered on every exit path.
        // The handler, HttpTask and onDestroy each do this.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

        // Requires at least one stored user row, because index 0 is read with no empty check. The
        // first row is the account that the device is registered to.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();
        social_login = user_array.get(0).getSocial_login();
        // "local" accounts are identified by e-mail; social logins use their provider unique id.
        if (social_login.equals("local")) {
            unique_id = user_array.get(0).getEmail();
        } else {
            unique_id = user_array.get(0).getUnique_id();
        }

        // Must run after unique_id is set. If encryption throws, encode_unique_id stays empty and
        // that empty value is what the server receives.
        try {
            encDes();
        } catch (Exception e) {
        }

        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pi.versionName;

        // SmartTracker gets the same identity pair chosen above: e-mail with "local", or unique id
        // with the social login name.
        if (user_array.get(0).getSocial_login().equals("local")) {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        } else {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        }

        // Starts the 15-second timeout with the tick count at 0.
        if (thread_flag == false) {
            mreconnectThread = new timeoutThread(true, 0);
            mreconnectThread.start();
        }

        // The constructor already sends the first bitmap to the handler; run() then keeps
        // alternating the images once start() is called.
        animThread = new animThread(true);
        animThread.start();

    }

    /**
     * Encrypts unique_id into encode_unique_id through the singleton AESCrypto. Any crypto
     * exception reaches the caller, and onCreate ignores it.
     */
    public void encDes() throws NoSuchPaddingException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException {
        AESCrypto.getInstance();
        encode_unique_id = AESCrypto.AES_Encode(unique_id);
    }

    /**
     * Builds an application/x-www-form-urlencoded body by joining URL-encoded name=value pairs
     * with "&". For example, pairs (kind, 1) and (devicename, my tag) give
     * "kind=1&devicename=my+tag". An empty list gives "".
     */
    private String getURLQuery(List<BasicNameValuePair> list) {
        StringBuilder sb = new StringBuilder();
        boolean isFirstParam = true;

        for (BasicNameValuePair pair : list) {
            if (isFirstParam)
                isFirstParam = false;
            else
                sb.append("&");
            try {
                // UTF-8 is always supported, so the catch is not expected to run; if it did, that
                // pair would be dropped without a separator fix.
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    // scanning timeout
    class timeoutThread extends Thread {

        private boolean isPlay = false;

        /**
         * Resets the shared outer counter, so building a new instance restarts the countdown.
         */
        public timeoutThread(Boolean isPlay, int scan_count) {
            this.isPlay = isPlay;
            timeout_count = scan_count;
        }

        /**
         * Only clears the loop flag; a sleep in progress still finishes, so the thread stops
         * within about 100 ms.
         */
        public void stopThread() {
            isPlay = false;
        }

        @Override
        public void run() {
            super.run();
            while (isPlay) {
                try {
                    // 150 ticks of 100 ms is about 15 seconds since the last reset. Handler
                    // message 1 then runs the timeout teardown on the UI thread, and the loop
                    // exits so the message is sent once.
                    if (timeout_count == 150) {
                        timeout_count = 0;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        break;
                    } else {
                        Thread.sleep(100);
                        timeout_count++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // animation loading thread
    class animThread extends Thread {

        private boolean isPlay = false;
        private int count = 0;

        /**
         * Sends the first image (arg1 0) at construction time, on the thread that builds the
         * object, so an image is shown before run() starts.
         */
        public animThread(Boolean isPlay) {
            this.isPlay = isPlay;
            Message message = new Message();
            message.what = 10;
            message.arg1 = 0;
            handler.sendMessage(message);
        }

        public void stopThread() {
            isPlay = false;
        }

        @Override
        public void run() {
            super.run();
            while (isPlay) {
                try {
                    // Count rises by one per second. At 8 the second image is shown; at 15 the
                    // first image returns and the count drops to 0 and then becomes 1 after the
                    // next sleep. So the first cycle shows bitmap1 for 8 s, and each later one
                    // shows each image for about 7 s.
                    if (count == 8) {
                        Message message = new Message();
                        message.what = 10;
                        message.arg1 = 1;
                        handler.sendMessage(message);
                    } else if (count == 15) {
                        Message message = new Message();
                        message.what = 10;
                        message.arg1 = 0;
                        handler.sendMessage(message);
                        count = 0;
                    }
                    Thread.sleep(1000);
                    count++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the pairing stage broadcasts and moves the flag chain forward. UI changes are sent
     * to the handler as messages 2 to 5, and the final firmware stage starts the server request.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // First stage: stores the new device's address, name, tracker name and kind (0 if
            // missing), opens the chain and shows 20%.
            if (intent.getAction().equals(mBroadcastaddtracker)) { // add device
                new_macaddress = intent.getStringExtra("new_macaddress");
                new_macname = intent.getStringExtra("new_macname");
                new_trackername = intent.getStringExtra("new_trackername");
                new_kind = intent.getIntExtra("new_kind", 0);

                connect_flag = true;

                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else if (intent.getAction().equals(mBroadcastcharacter)) { // characteristic
                // Advances to 40% only when the extra is true and the device stage has already
                // been seen.
                boolean flag = intent.getBooleanExtra("characteristic", false);
                if (flag) {
                    if (connect_flag) {
                        character_flag = true;
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                }
            } else if (intent.getAction().equals(mBroadcast01)) { // 01
                // 60% stage; it needs the characteristic stage first.
                boolean flag1 = intent.getBooleanExtra("01", false);
                if (flag1) {
                    if (character_flag) {
                        x01_flag = true;
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                }
            } else if (intent.getAction().equals(mBroadcasta1)) { // a1
                // 80% stage; it needs the 01 stage first.
                boolean flag1 = intent.getBooleanExtra("a1", false);
                if (flag1) {
                    if (x01_flag) {
                        xa1_flag = true;
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                }
            } else if (intent.getAction().equals(mBroadcastf0)) { // firmware
                // Keeps only the last character of the "f0" extra as the firmware value; for
                // "v2.7" that is "7". The extra must be a non-empty string, or the call here
                // throws.
                String mbroadcast10 = intent.getStringExtra("f0");
                Log.e("mbroadcast10", ":" + mbroadcast10);
                firmware = String.valueOf(mbroadcast10.charAt(mbroadcast10.length() - 1));
                if (!firmware.equals("")) {
                    // The server request runs only after all four earlier stages; otherwise
                    // firmware is stored but nothing is sent.
                    if (xa1_flag) {
                        try {
                            new HttpTask().execute();
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (intent.getAction().equals(mBroadcastBind)) {
                // Errors from SmartTracker's registration call are ignored; this screen only waits
                // for the later stage broadcasts.
                try {
                    smartTracker.tracker_registration();
                } catch (Exception e) {
                }
            }

        }
    };

    // handler
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timeout: clears the stage flags, stops both threads, cancels the add, unbinds the
            // tracker service, releases images and opens the failure screen with error "timeout".
            // Each step has its own try so that one failing step does not skip the rest.
            if (msg.what == 1) { // timeout
                character_flag = false;
                character_flag = false;
                x01_flag = false;
                xa1_flag = false;

                try {
                    mreconnectThread.stopThread();
                    animThread.stopThread();
                } catch (Exception e) {
                }

                try {
                    smartTracker.add_cancel();
                } catch (Exception e) {
                }

                try {
                    smartTracker.unbind(getApplicationContext());
                } catch (Exception e) {
                }

                try {
                    // The image view is cleared before recycling, so it never draws a recycled
                    // bitmap.
                    advertising_img.setImageBitmap(null);
                    bitmap1.recycle();
                    bitmap2.recycle();
                } catch (Exception e) {
                }

                try {
                    startActivity(new Intent(getApplicationContext(), Registration_fail.class).putExtra("device_kind", device_kind).putExtra("error", "timeout").putExtra("device_name", device_nickname));
                    // Unregistered before finish so that late stage broadcasts do not reach a
                    // closing screen.
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                    finish();
                } catch (Exception e) {
                }
            } else if (msg.what == 2) {
                TextView registration_connect_text = (TextView) findViewById(R.id.registration_connect_text);
                registration_connect_text.setText("20%");

                ImageView imageView = (ImageView) findViewById(R.id.registration_connect_percent);
                imageView.setImageResource(R.drawable.regi_20);
                // Each stage message restarts the 15-second timeout window by setting the shared
                // counter back to 0.
                timeout_count = 0;
            } else if (msg.what == 3) {
                TextView registration_connect_text = (TextView) findViewById(R.id.registration_connect_text);
                registration_connect_text.setText("40%");

                ImageView imageView = (ImageView) findViewById(R.id.registration_connect_percent);
                imageView.setImageResource(R.drawable.regi_40);
                timeout_count = 0;
            } else if (msg.what == 4) {
                TextView registration_connect_text = (TextView) findViewById(R.id.registration_connect_text);
                registration_connect_text.setText("60%");

                ImageView imageView = (ImageView) findViewById(R.id.registration_connect_percent);
                imageView.setImageResource(R.drawable.regi_60);
                timeout_count = 0;
            } else if (msg.what == 5) {
                TextView registration_connect_text = (TextView) findViewById(R.id.registration_connect_text);
                registration_connect_text.setText("80%");

                ImageView imageView = (ImageView) findViewById(R.id.registration_connect_percent);
                imageView.setImageResource(R.drawable.regi_80);
                timeout_count = 0;
            } else if (msg.what == 6) {
                TextView registration_connect_text = (TextView) findViewById(R.id.registration_connect_text);
                registration_connect_text.setText("100%");

                ImageView imageView = (ImageView) findViewById(R.id.registration_connect_percent);
                imageView.setImageResource(R.drawable.regi_100);
                timeout_count = 0;

                try {
                    mreconnectThread.stopThread();
                    animThread.stopThread();
                } catch (Exception e) {
                }

                // Waits 500 ms so the 100% state stays visible before the device is stored and the
                // success screen opens.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applicationClass = (GlobalApplication) getApplicationContext();
                        // Chooses the initial settings of the stored device row by device_kind
                        // from the launching intent (3, 5, or anything else). The server request
                        // in HttpTask instead branches on new_kind from the broadcast.
                        if (device_kind == 3) {
                            device_array = new ArrayList<>();
                            device_array.add(new Device(new_macaddress, new_macname, new_trackername, new_kind, 1, 0, 1, 1, 1, 1, 0, 70, 70, 70, 1, 1, 1, 0, 1, 100, firmware, 0, "", 0, languageToLoad));

                            dbHelper.addDevice(device_array.get(0));
                        } else if (device_kind == 5) {
                            device_array = new ArrayList<>();
                            device_array.add(new Device(new_macaddress, new_macname, new_trackername, new_kind, 1, 0, 1, 1, 0, 0, 0, 70, 70, 0, 1, 1, 1, 1, 0, 70, firmware, 0, "", 0, languageToLoad));

                            dbHelper.addDevice(device_array.get(0));
                        } else {
                            device_array = new ArrayList<>();
                            device_array.add(new Device(new_macaddress, new_macname, new_trackername, new_kind, 1, 0, 1, 1, 1, 1, 0, 70, 70, 70, -1, -1, -1, -1, -1, -1, firmware, 0, "", 0, languageToLoad));

                            dbHelper.addDevice(device_array.get(0));
                        }

                        try {
                            // Unbinding and releasing images come before starting the success
                            // screen; the receiver is unregistered before finish.
                            smartTracker.unbind(getApplicationContext());
                        } catch (Exception e) {
                        }

                        try {
                            advertising_img.setImageBitmap(null);
                            bitmap1.recycle();
                            bitmap2.recycle();
                        } catch (Exception e) {
                        }

                        try {
                            startActivity(new Intent(getApplicationContext(), Registration_success.class));
                            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                            finish();
                        } catch (Exception e) {
                        }
                    }
                }, 500);
            } else if (msg.what == 10) { // loading image effect
                try {
                    if (msg.arg1 == 0) {
                        advertising_img.setImageBitmap(bitmap1);
                    } else if (msg.arg1 == 1) {
                        advertising_img.setImageBitmap(bitmap2);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * If another app's task is now in front, this screen and the main screen are closed, so the
     * app does not resume in the middle of a registration.
     */
    @Override
    public void onPause() {
        if (isApplicationSentToBackground(this)) {
            finish();
            try {
                ((MainActivity) MainActivity.mainContext).finish();
            } catch (Exception e) {
            }
        }

        super.onPause();
    }

    /**
     * Returns true when the top task on the device belongs to a different package. The
     * running-task list is asked for a single entry, the front one; an empty list counts as not in
     * the background.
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
    public void onBackPressed() {
        // back navigation is disabled while registering
    }

    /**
     * Sends the new device and the account identity to the registration endpoint as form POST
     * data, then acts on the plain-text reply "success", "fail" or "exist".
     */
    class HttpTask extends AsyncTask<Void, Void, String> {

        String urlString = "https://device-service.example/deviceadd.php";
        String response = "";

        @Override
        protected String doInBackground(Void... params) {
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();
                // Replaces hostname checking: the session is checked by the default verifier
                // against the fixed service host name instead of the name passed in.
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("device-service.example", session);
                    }
                });
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Each known kind (1 to 5) sends its own field set after devicename. Kinds 1 and 2
                // differ only in "kind"; 3 to 5 add the SOS fields; 5 uses a fixed prefix in place
                // of new_macname. Any other kind sends devicename alone.
                List<BasicNameValuePair> parameters = new ArrayList<>(4);
                parameters.add(new BasicNameValuePair("devicename", new_trackername));
                if (new_kind == 1) {
                    parameters.add(new BasicNameValuePair("mac", new_macname + "-" + new_macaddress));
                    parameters.add(new BasicNameValuePair("kind", "1"));
                    parameters.add(new BasicNameValuePair("unique_id", encode_unique_id));
                    parameters.add(new BasicNameValuePair("social_login", social_login));
                    parameters.add(new BasicNameValuePair("version", version));
                    parameters.add(new BasicNameValuePair("used", "1"));
                    parameters.add(new BasicNameValuePair("location_check", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone", "1"));
                    parameters.add(new BasicNameValuePair("alarm_from_tracker", "1"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm", "1"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm", "1"));
                    parameters.add(new BasicNameValuePair("vibration_mode", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone_volume", "70"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("firmware", firmware));
                } else if (new_kind == 2) {
                    parameters.add(new BasicNameValuePair("mac", new_macname + "-" + new_macaddress));
                    parameters.add(new BasicNameValuePair("kind", "2"));
                    parameters.add(new BasicNameValuePair("unique_id", encode_unique_id));
                    parameters.add(new BasicNameValuePair("social_login", social_login));
                    parameters.add(new BasicNameValuePair("version", version));
                    parameters.add(new BasicNameValuePair("used", "1"));
                    parameters.add(new BasicNameValuePair("location_check", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone", "1"));
                    parameters.add(new BasicNameValuePair("alarm_from_tracker", "1"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm", "1"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm", "1"));
                    parameters.add(new BasicNameValuePair("vibration_mode", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone_volume", "70"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("firmware", firmware));
                } else if (new_kind == 3) {
                    parameters.add(new BasicNameValuePair("mac", new_macname + "-" + new_macaddress));
                    parameters.add(new BasicNameValuePair("kind", "3"));
                    parameters.add(new BasicNameValuePair("sos_phone_alarm", "1"));
                    parameters.add(new BasicNameValuePair("sos_device_alarm", "1"));
                    parameters.add(new BasicNameValuePair("sos_alarm_volume", "100"));
                    parameters.add(new BasicNameValuePair("sos_location_check", "1"));
                    parameters.add(new BasicNameValuePair("unique_id", encode_unique_id));
                    parameters.add(new BasicNameValuePair("social_login", social_login));
                    parameters.add(new BasicNameValuePair("version", version));
                    parameters.add(new BasicNameValuePair("used", "1"));
                    parameters.add(new BasicNameValuePair("location_check", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone", "1"));
                    parameters.add(new BasicNameValuePair("alarm_from_tracker", "1"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm", "1"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm", "1"));
                    parameters.add(new BasicNameValuePair("vibration_mode", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone_volume", "70"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("sos_record_check", "0"));
                    parameters.add(new BasicNameValuePair("sos_video_record_check", "1"));
                    parameters.add(new BasicNameValuePair("firmware", firmware));
                } else if (new_kind == 4) {
                    parameters.add(new BasicNameValuePair("mac", new_macname + "-" + new_macaddress));
                    parameters.add(new BasicNameValuePair("kind", "4"));
                    parameters.add(new BasicNameValuePair("sos_phone_alarm", "1"));
                    parameters.add(new BasicNameValuePair("sos_device_alarm", "1"));
                    parameters.add(new BasicNameValuePair("sos_alarm_volume", "100"));
                    parameters.add(new BasicNameValuePair("sos_location_check", "1"));
                    parameters.add(new BasicNameValuePair("unique_id", encode_unique_id));
                    parameters.add(new BasicNameValuePair("social_login", social_login));
                    parameters.add(new BasicNameValuePair("version", version));
                    parameters.add(new BasicNameValuePair("used", "1"));
                    parameters.add(new BasicNameValuePair("location_check", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_tracker", "0"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm", "0"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm", "0"));
                    parameters.add(new BasicNameValuePair("vibration_mode", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone_volume", "0"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm_volume", "0"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm_volume", "0"));
                    parameters.add(new BasicNameValuePair("sos_record_check", "1"));
                    parameters.add(new BasicNameValuePair("sos_video_record_check", "0"));
                    parameters.add(new BasicNameValuePair("firmware", firmware));
                } else if (new_kind == 5) {
                    parameters.add(new BasicNameValuePair("mac", "EHIWLLT-" + new_macaddress));
                    parameters.add(new BasicNameValuePair("kind", "5"));
                    parameters.add(new BasicNameValuePair("sos_phone_alarm", "1"));
                    parameters.add(new BasicNameValuePair("sos_device_alarm", "1"));
                    parameters.add(new BasicNameValuePair("sos_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("sos_location_check", "1"));
                    parameters.add(new BasicNameValuePair("unique_id", encode_unique_id));
                    parameters.add(new BasicNameValuePair("social_login", social_login));
                    parameters.add(new BasicNameValuePair("version", version));
                    parameters.add(new BasicNameValuePair("used", "1"));
                    parameters.add(new BasicNameValuePair("location_check", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone", "1"));
                    parameters.add(new BasicNameValuePair("alarm_from_tracker", "1"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm", "0"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm", "0"));
                    parameters.add(new BasicNameValuePair("vibration_mode", "0"));
                    parameters.add(new BasicNameValuePair("alarm_from_phone_volume", "70"));
                    parameters.add(new BasicNameValuePair("range_entry_alarm_volume", "70"));
                    parameters.add(new BasicNameValuePair("phone_finding_alarm_volume", "0"));
                    parameters.add(new BasicNameValuePair("sos_record_check", "1"));
                    parameters.add(new BasicNameValuePair("sos_video_record_check", "0"));
                    parameters.add(new BasicNameValuePair("firmware", firmware));
                }

                // write POST parameters
                OutputStream os = conn.getOutputStream();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                bw.write(getURLQuery(parameters));
                bw.flush();
                bw.close();
                os.close();
                conn.connect();

                StringBuilder sb = new StringBuilder();

                // post return value read
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    for (; ; ) {
                        String line = br.readLine();
                        if (line == null)
                            break;
                        sb.append(line + "\n");
                    }
                    br.close();
                }
                conn.disconnect();

                // The reply is compared after trimming, so a trailing newline added while reading
                // does not matter. Success is sent to the handler as message 6.
                if (sb.toString().trim().equals("success")) {
                    Message message = new Message();
                    message.what = 6;
                    handler.sendMessage(message);
                } else if (sb.toString().trim().equals("fail")) {
                    // Server "fail": the same teardown as a timeout, but run here on the task's
                    // worker thread, with error "internet_disable" sent to the failure screen.
                    character_flag = false;
                    character_flag = false;
                    x01_flag = false;
                    xa1_flag = false;

                    try {
                        smartTracker.add_cancel();
                    } catch (Exception e) {
                    }

                    try {
                        smartTracker.unbind(getApplicationContext());
                    } catch (Exception e) {
                    }

                    try {
                        mreconnectThread.stopThread();
                        animThread.stopThread();
                    } catch (Exception e) {
                    }

                    try {
                        advertising_img.setImageBitmap(null);
                        bitmap1.recycle();
                        bitmap2.recycle();
                    } catch (Exception e) {
                    }

                    try {
                        startActivity(new Intent(getApplicationContext(), Registration_fail.class).putExtra("device_kind", device_kind).putExtra("error", "internet_disable").putExtra("device_name", device_nickname));
                        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                        finish();
                    } catch (Exception e) {
                    }
                } else if (sb.toString().trim().equals("exist")) {
                    // Server "exist": the same teardown, with error "exist" sent to the failure
                    // screen.
                    character_flag = false;
                    character_flag = false;
                    x01_flag = false;
                    xa1_flag = false;

                    try {
                        smartTracker.add_cancel();
                    } catch (Exception e) {
                    }

                    try {
                        smartTracker.unbind(getApplicationContext());
                    } catch (Exception e) {
                    }

                    try {
                        mreconnectThread.stopThread();
                        animThread.stopThread();
                    } catch (Exception e) {
                    }

                    try {
                        advertising_img.setImageBitmap(null);
                        bitmap1.recycle();
                        bitmap2.recycle();
                    } catch (Exception e) {
                    }

                    try {
                        startActivity(new Intent(getApplicationContext(), Registration_fail.class).putExtra("device_kind", device_kind).putExtra("error", "exist").putExtra("device_name", device_nickname));
                        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                        finish();
                    } catch (Exception e) {
                    }
                }

                // On the normal path the value returned is the empty response field; onPostExecute
                // does nothing with it.
                return response;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnects on every path, including after an IOException. On that path nothing
                // is sent to the handler and null is returned, so the timeout thread decides the
                // result.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Repeats the teardown for exits that skipped the handler or HttpTask paths, e.g. onPause
     * finishing the screen. Each step is in its own try, because it may already have been done.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mreconnectThread.stopThread();
            animThread.stopThread();
        } catch (Exception e) {
        }

        try {
            // A second unregister for a receiver already removed throws, and the try ignores it.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }

        try {
            smartTracker.unbind(getApplicationContext());
        } catch (Exception e) {
        }

        try {
            bitmap1.recycle();
            bitmap2.recycle();
        } catch (Exception e) {
        }

        // Dropping the references lets the recycled bitmaps be garbage-collected with the
        // activity.
        try {
            bitmap1 = null;
            bitmap2 = null;
        } catch (Exception e) {
        }
    }
}
