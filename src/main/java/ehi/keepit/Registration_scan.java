/*
 * Runs the device-registration scan screen. It applies a stored or system language, fills the
 * screen for the device kind passed in the launching intent, and on the scan button checks
 * Bluetooth and location before calling SmartTracker.add_tracker. Two worker threads drive the
 * screen only through the shared handler: progressThread lights one of ten dots per second, and
 * loadingThread keeps a loading overlay up for at most 15 seconds. Local broadcasts report success
 * or timeout, show a one-button popup and stop both threads. Leaving the screen unbinds
 * SmartTracker and unregisters the receivers.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Registration_scan extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and handed to smartTracker.unbind when leaving through
     * scan_success or either back path.
     */
    static Context registration_scan_context;

    /**
     * Private app file; when its first line is present, that line overrides the system language in
     * onCreate.
     */
    final static String FILE_LANGUAGE = "trackerlanguage.dat";

    /**
     * Read from the "device_kind" extra, 0 when absent. It picks the image and texts in onCreate,
     * and the value 4 sends both back paths to Registration_select instead of
     * Registration_nickname.
     */
    int device_kind;
    SmartTracker smartTracker;
    private DBHelper dbHelper;
    ArrayList<User> user_array;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothManager bluetoothManager;

    ProgressBar scan_progressbar;
    String device_nickname = "";
    private ImageView scan_dot_img1, scan_dot_img2, scan_dot_img3, scan_dot_img4, scan_dot_img5, scan_dot_img6, scan_dot_img7,
            scan_dot_img8, scan_dot_img9, scan_dot_img10, ani_imageview;

    /**
     * True from progressThread's constructor until progressThreadstop or scan_fail clears it.
     * While true, the back button and back press do nothing, and clearing it ends the progress
     * loop.
     */
    boolean thread_status = false;
    boolean anim_thread_status = false;

    progressThread pThread;
    loadingThread loading_thread;
    RelativeLayout loading_layout;
    Window win;

    /**
     * Set by loading_start and cleared only when the handler gets message 10. While set, scan
     * button clicks are ignored, so a second scan cannot start while the overlay is up.
     */
    private boolean loading_btn_flag = false;
    /**
     * Volatile because loadingThread_stop writes it on one thread while loadingThread.run reads it
     * in its loop on another.
     */
    private volatile boolean loading_thread_flag = false;
    String languageToLoad = "";

    /**
     * Reset on each scan click, so only the first search-result broadcast of a scan shows the
     * success popup; timeout broadcasts are not gated by it.
     */
    private boolean scan_callback_flag = false;

    public static final String mBroadcastSearchresult = "mBroadcastSearchresult";
    public static final String mBroadcastaddmactimeout = "mBroadcastaddmactimeout";
    /**
     * Receives both local broadcasts. Each handled broadcast opens PopupActivity_onebtn with a
     * message key and then stops both threads. Each stop call is wrapped because pThread and
     * loading_thread stay null until a scan has started.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastSearchresult) && scan_callback_flag == false) {
                scan_callback_flag = true;
                Bundle mBundle = new Bundle();
                mBundle.putString("Message", "registration_scan_success");
                Intent mIntent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                mIntent.putExtras(mBundle);
                // The one-shot PendingIntent is sent at once, which simply starts the popup
                // activity from a broadcast callback.
                PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending.send();
                } catch (PendingIntent.CanceledException e) {
                }

                try {
                    // progressThreadstop clears thread_status and queues message 3 to reset all
                    // dots; loadingThread_stop clears its flag and queues message 10 to remove the
                    // overlay and re-enable the scan button.
                    pThread.progressThreadstop();
                } catch (Exception e) {
                }
                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e) {
                }
            }

            if (intent.getAction().equals(mBroadcastaddmactimeout)) {
                Bundle mBundle = new Bundle();
                mBundle.putString("Message", "registration_scan_fail");
                Intent mIntent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                mIntent.putExtras(mBundle);
                PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending.send();
                } catch (PendingIntent.CanceledException e) {
                }

                try {
                    pThread.progressThreadstop();
                } catch (Exception e) {
                }
                try {
                    loading_thread.loadingThread_stop();
                } catch (Exception e) {
                }
            }
        }
    };
    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here, such as the language file not existing yet, is swallowed and leaves
        // languageToLoad empty, so the system language is used next.
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader resultReader = new BufferedReader(new InputStreamReader(fis));
            String langdata = resultReader.readLine();
            if (langdata != null) {
                languageToLoad = langdata;
            }
            fis.close();
        } catch (Exception e) {
        }

        if (languageToLoad.equals("")) {
            languageToLoad = (getResources().getConfiguration()).locale.getLanguage();
        }


        // Only ko, en and ja are kept. For example, a system language of "fr" becomes "en".
        if (!(languageToLoad.equals("ko") || languageToLoad.equals("en") || languageToLoad.equals("ja"))) {
            languageToLoad = "en";
        }

        // The locale is applied to the base context's resources before the layout is set, so the
        // strings read below come out in the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // win is kept because loading_start later adds the overlay to this same window.
        win = this.getWindow();
        win.setContentView(R.layout.activity_registration_scan);

        // Opens the database named "db" at version 5. user_array is read once here and used in
        // onStart to build the SmartTracker.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();

        registration_scan_context = Registration_scan.this;

        Intent intent = getIntent();
        device_kind = intent.getIntExtra("device_kind", 0);
        // May be null when the extra is absent. It is passed unchanged to add_tracker and to
        // Registration_connect.
        device_nickname = intent.getStringExtra("device_nickname");



        Typeface typeface = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView registration_scan_title_text = (TextView)findViewById(R.id.registration_scan_title_text);
        TextView registration_scan_text1 = (TextView)findViewById(R.id.registration_scan_text1);
        TextView registration_scan_text2 = (TextView)findViewById(R.id.registration_scan_text2);
        Button registration_scan_btn = (Button)findViewById(R.id.registration_scan_btn);

        registration_scan_title_text.setTypeface(typeface1);
        registration_scan_text1.setTypeface(typeface1);
        registration_scan_text2.setTypeface(typeface1);
        registration_scan_btn.setTypeface(typeface1);

        ani_imageview = (ImageView) findViewById(R.id.registration_scan_ani_img);

        scan_dot_img1 = (ImageView) findViewById(R.id.scan_dot1);
        scan_dot_img2 = (ImageView) findViewById(R.id.scan_dot2);
        scan_dot_img3 = (ImageView) findViewById(R.id.scan_dot3);
        scan_dot_img4 = (ImageView) findViewById(R.id.scan_dot4);
        scan_dot_img5 = (ImageView) findViewById(R.id.scan_dot5);
        scan_dot_img6 = (ImageView) findViewById(R.id.scan_dot6);
        scan_dot_img7 = (ImageView) findViewById(R.id.scan_dot7);
        scan_dot_img8 = (ImageView) findViewById(R.id.scan_dot8);
        scan_dot_img9 = (ImageView) findViewById(R.id.scan_dot9);
        scan_dot_img10 = (ImageView) findViewById(R.id.scan_dot10);

        // Kinds 1 and 2 share the tracker texts but use different images, while 3 and 5 have their
        // own texts. Any other kind keeps whatever the layout defines.
        if (device_kind == 1) {
            ani_imageview.setImageResource(R.drawable.regi_connect_tag);
            registration_scan_text1.setText(getString(R.string.registration_scan_tracker_text1));
            registration_scan_text2.setText(getString(R.string.registration_scan_tracker_text2));
        } else if (device_kind == 2) {
            ani_imageview.setImageResource(R.drawable.regi_connect_card);
            registration_scan_text1.setText(getString(R.string.registration_scan_tracker_text1));
            registration_scan_text2.setText(getString(R.string.registration_scan_tracker_text2));
        } else if (device_kind == 3) {
            ani_imageview.setImageResource(R.drawable.regi_connect_sos);
            registration_scan_text1.setText(getString(R.string.registration_scan_sos_text1));
            registration_scan_text2.setText(getString(R.string.registration_scan_sos_text2));
        } else if (device_kind == 5) {
            ani_imageview.setImageResource(R.drawable.regi_connect_wallet);
            registration_scan_text1.setText(getString(R.string.registration_scan_wallet_text1));
            registration_scan_text2.setText(getString(R.string.registration_scan_wallet_text2));
        }

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastSearchresult);
        mIntentFilter.addAction(mBroadcastaddmactimeout);
        // LocalBroadcastManager.getInstance returns one manager per process, so the later
        // unregister calls that pass the application context remove this same registration.
        LocalBroadcastManager.getInstance(MainActivity.mainContext).registerReceiver(mReceiver, mIntentFilter);

        findViewById(R.id.registration_scan_btn).setOnClickListener(scan_btn);
        findViewById(R.id.registration_scan_back_btn).setOnClickListener(back_btn);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The first stored user decides the SmartTracker identity: the email with "local" for
        // local logins, otherwise the unique id with the login type. A new instance is created
        // each time the activity becomes visible.
        User Data = user_array.get(0);
        if (Data.getSocial_login().equals("local")) {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        } else {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        }
    }


    //gps 상태 체크
    public void gps_on() {
        // Opens the system location settings screen only when the GPS provider is off; otherwise
        // it does nothing.
        LocationManager service = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (enabled == false) {

            Intent gpsOptionsIntent = new Intent(

                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            startActivity(gpsOptionsIntent);

        }
    }

    /**
     * Starts Registration_connect with the same kind and nickname, then releases this screen's
     * SmartTracker binding and its local receiver. finish only schedules closing, so the cleanup
     * after it still runs.
     */
    public void scan_success() {
        Intent intent = new Intent(getApplicationContext(), Registration_connect.class);
        intent.putExtra("device_kind", device_kind);
        intent.putExtra("device_nickname", device_nickname);
        startActivity(intent);
        finish();

        try {
            smartTracker.unbind(registration_scan_context);
        } catch (Exception e) {

        }

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);

    }

    /**
     * Clears thread_status, which ends the progress loop at its next check, and queues message 3
     * to turn every dot off. The loading overlay is left to loadingThread.
     */
    public void scan_fail() {
        if (scan_progressbar != null) {
            scan_progressbar.setProgress(0);
        }
        thread_status = false;
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Ignored while the progress thread runs. Otherwise it goes back one step by kind, unbinds
     * SmartTracker and drops the local receiver.
     */
    View.OnClickListener back_btn = new View.OnClickListener() {
        public void onClick(View v) {
            if (thread_status == false) {
                if (device_kind != 4) {
                    Intent intent = new Intent(getApplicationContext(), Registration_nickname.class);
                    intent.putExtra("device_kind", device_kind);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), Registration_select.class);
                    startActivity(intent);
                    finish();
                }
                try {
                    smartTracker.unbind(registration_scan_context);
                } catch (Exception e) {

                }

                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (thread_status == false) {
            if (device_kind != 4) {
                Intent intent = new Intent(getApplicationContext(), Registration_nickname.class);
                intent.putExtra("device_kind", device_kind);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), Registration_select.class);
                startActivity(intent);
                finish();
            }
            try {
                smartTracker.unbind(registration_scan_context);
            } catch (Exception e) {

            }
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Does nothing while loading_btn_flag is set. If Bluetooth is off, it asks the user to enable
     * it and registers bReceiver, without starting a scan, so the user must press again. With
     * Bluetooth on, the scan starts if GPS is on, or if the allowed-providers setting is exactly
     * "network". Otherwise the GPS popup is shown. A null adapter does nothing.
     */
    View.OnClickListener scan_btn = new View.OnClickListener() {
        public void onClick(View v) {
            if (loading_btn_flag == false) {
                scan_callback_flag = false;

                // Below API 21 the default adapter is read directly; the else branch gets it from
                // BluetoothManager. Both branches then follow the same checks.
                if (Build.VERSION.SDK_INT < 21) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(enableBtIntent);
                        registerReceiver(bReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                    } else {
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            if (!(enabled)) {
                                String provider = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                                if (provider.equalsIgnoreCase("network")) {
                                    // loading_start runs first so the scan button is locked before
                                    // add_tracker. Its exceptions are swallowed, so the dot and
                                    // overlay timers still run and end the attempt.
                                    loading_start();

                                    try {
                                        smartTracker.add_tracker(device_nickname, device_kind);
                                    } catch (Exception e) {

                                    }

                                    // Replacing pThread retires any older progressThread, because
                                    // its loop requires pThread == this. The constructor sets
                                    // thread_status before the thread starts, so the back buttons
                                    // lock at once.
                                    pThread = new progressThread();
                                    pThread.start();
                                } else {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("Message", "registration_gps_popup");
                                    Intent mIntent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                                    mIntent.putExtras(mBundle);
                                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                                    try {
                                        pending.send();
                                    } catch (PendingIntent.CanceledException e) {
                                    }
                                }
                            } else {
                                // Same start sequence as the network-only case.
                                loading_start();

                                try {
                                    smartTracker.add_tracker(device_nickname, device_kind);
                                } catch (Exception e) {

                                }
                                pThread = new progressThread();
                                pThread.start();
                            }
                        }
                    }
                } else {
                    bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();

                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(enableBtIntent);
                        registerReceiver(bReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                    } else {
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            if (!(enabled)) {
                                String provider = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                                if (provider.equalsIgnoreCase("network")) {
                                    // Same start sequence as the pre-21 branch: lock and overlay,
                                    // then add_tracker, then a fresh progressThread.
                                    loading_start();
                                    try {
                                        smartTracker.add_tracker(device_nickname, device_kind);
                                    } catch (Exception e) {

                                    }
                                    pThread = new progressThread();
                                    pThread.start();
                                } else {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("Message", "registration_gps_popup");
                                    Intent mIntent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                                    mIntent.putExtras(mBundle);
                                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                                    try {
                                        pending.send();
                                    } catch (PendingIntent.CanceledException e) {
                                    }
                                }
                            } else {
                                loading_start();
                                try {
                                    smartTracker.add_tracker(device_nickname, device_kind);
                                } catch (Exception e) {

                                }
                                pThread = new progressThread();
                                pThread.start();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Counts 100 ms ticks while loading_thread_flag is set. At tick 150, which is 15 seconds, it
     * sends message 10 once but keeps looping until loadingThread_stop clears the flag.
     */
    private class loadingThread extends Thread {

        private int thread_time = 0;

        /**
         * The shared flag is set in the constructor, so the loop condition already holds when
         * start is called.
         */
        public loadingThread() {
            loading_thread_flag = true;
        }

        /**
         * Can be called from the progress thread or the UI thread. It only writes the volatile
         * flag and posts to the handler, so no view is touched off the UI thread.
         */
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
                    // after 15 seconds the loading overlay is removed
                    if (thread_time == 15 * 10) {
                        Message msg = new Message();
                        msg.what = 10;
                        handler.sendMessage(msg);
                    }
                    this.sleep(100);
                    thread_time = thread_time + 1;
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * i counts seconds from 0. Each step posts message 2 with arg1 = i and then sleeps one second.
     * At i == 11, roughly 11 seconds in, it stops itself and the loading thread. arg1 10 matches
     * no dot case, so ten dots light over the first ten seconds.
     */
    private class progressThread extends Thread {

        private int i = 0;

        public progressThread() {
            thread_status = true;
        }

        public void progressThreadstop() {
            thread_status = false;
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            // thread_status lets stop calls end the loop. The identity check stops an older thread
            // once a newer scan has replaced pThread.
            while (thread_status && pThread == this) {
                try {
                    if (i == 11) {
                        this.i = 0;
                        // i is reset and break is used because progressThreadstop only clears the
                        // flag; the break leaves the loop at once.
                        progressThreadstop();
                        loading_thread.loadingThread_stop();
                        break;
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = this.i;
                        handler.sendMessage(msg);
                        this.sleep(1000);
                        i = i + 1;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * threads are handled there. Code 2 lights a dot, 3 turns all dots off, and 10 removes the
     * overlay and unlocks the scan button.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int value = msg.arg1;
            } else if (msg.what == 2) {
                // arg1 0 to 9 maps to dots 1 to 10. For example, arg1 4 lights scan_dot_img5.
                switch (msg.arg1) {
                    case 0:
                        scan_dot_img1.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 1:
                        scan_dot_img2.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 2:
                        scan_dot_img3.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 3:
                        scan_dot_img4.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 4:
                        scan_dot_img5.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 5:
                        scan_dot_img6.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 6:
                        scan_dot_img7.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 7:
                        scan_dot_img8.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 8:
                        scan_dot_img9.setImageResource(R.drawable.scan_dot_on);
                        break;
                    case 9:
                        scan_dot_img10.setImageResource(R.drawable.scan_dot_on);
                        break;
                    default:
                        break;
                }
            } else if (msg.what == 3) {
                scan_dot_img1.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img2.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img3.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img4.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img5.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img6.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img7.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img8.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img9.setImageResource(R.drawable.scan_dot_off);
                scan_dot_img10.setImageResource(R.drawable.scan_dot_off);
            } else if (msg.what == 10) {
                // Message 10 can arrive twice, once from the 15-second timeout and once from
                // loadingThread_stop. After the first removal getParent returns null, and the cast
                // call throws, which is caught here.
                try {
                    ((ViewManager) loading_layout.getParent()).removeView(loading_layout);
                } catch (Exception e) {

                }

                try {
                    // The lock is released even if removing the view failed.
                    loading_btn_flag = false;
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Registered when the scan button asks the user to enable Bluetooth. When the state becomes
     * ON, it only shows the GPS popup if the GPS provider is off; it never starts a scan itself.
     */
    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!(enabled)) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("Message", "registration_gps_popup");
                        Intent mIntent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                        mIntent.putExtras(mBundle);
                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pending.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }
            }
        }
    };

    /**
     * The loading thread starts first, then the lock is set and the overlay is inflated without a
     * parent and added over the whole window. loading_img is found through the activity because
     * addContentView has made the overlay part of its views.
     */
    private void loading_start() {
        loading_thread = new loadingThread();
        loading_thread.start();

        loading_btn_flag = true;
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading_layout = (RelativeLayout) mInflater.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams loadingParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        win.addContentView(loading_layout, loadingParms);

        ImageView image = (ImageView) findViewById(R.id.loading_img);
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
        image.startAnimation(ani);
    }

    @Override
    public void onPause() {
        // If another app's task is now on top, this screen and the MainActivity behind
        // MainActivity.mainContext are both finished. The cast is wrapped in case that context is
        // not a MainActivity.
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
     * Looks only at the top running task. It returns true when that task's top activity belongs to
     * another package, and false when the list is empty.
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
    protected void onDestroy() {
        try {
            // Unbinding here also covers exits that skipped the back and success paths, such as
            // the system destroying the activity.
            smartTracker.unbind(getApplicationContext());
        } catch (Exception e) {

        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        try {
            // bReceiver is registered only after a request to enable Bluetooth, so
            // unregisterReceiver throws IllegalArgumentException when it never was, and that is
            // caught.
            unregisterReceiver(bReceiver);
        } catch (IllegalArgumentException e) {

        }
        super.onDestroy();

    }
}
