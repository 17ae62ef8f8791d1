/*
 * Shows and edits the settings of one tracker tag, chosen by the "position" intent extra as an
 * index into the device list that DBHelper returns and this code reverses. Each switch or seek bar
 * change updates the in-memory Device, sends the new value to SmartTracker by MAC, and rewrites
 * the whole row through db_setting, which also refreshes GlobalApplication.device_array. When the
 * activity stops, and no delete has happened, the row is written once more and HttpTask_setting
 * posts the settings to the server. device_delete starts HttpTask_delete for the server side, and
 * a local mBroadcastDelete broadcast with a true flag removes the row and closes the screen. Every
 * exit reports back to MainActivity through setting_reload with callback_kind.
 */
package ehi.keepit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;

/**
 * Uses one Device from device_array, the element at index position, as the working copy. Every
 * handler reads and writes that element and then persists it, so position must stay a valid index
 * for the whole life of the activity.
 */
public class Detail_Tag_Setting extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, which gives static access to it; it is null before that.
     */
    static Context detail_tag_setting_context;
    /**
     * The application object; db_setting and onStop replace its device_array with a fresh read
     * from the database.
     */
    private GlobalApplication applicationClass;

    /**
     * All device rows, in reversed order; only the element at position is ever edited.
     */
    private ArrayList<Device> device_array;
    /**
     * User rows; the first one decides how SmartTracker is constructed, so the list must not be
     * empty.
     */
    private ArrayList<User> user_array;

    /**
     * Opened in onCreate and used for the initial reads, every row write, and the delete in
     * mReceiver.
     */
    private DBHelper dbHelper;

    /**
     * Hidden edit field for the device name; its text is what rename_action saves.
     */
    private EditText rename_edittext;

    private TextView device_name;

    /**
     * Icons that switch between the sound and sound-off images together with their alarm switches.
     */
    private ImageView alarm_from_phone_sound_img;
    private ImageView range_entry_alarm_sound_img;
    private ImageView phone_finding_alarm_sound_img;

    /**
     * Volume bars; each is enabled only while its matching alarm switch is on.
     */
    private SeekBar alarm_from_phone_seekbar;
    private SeekBar range_entry_seekbar;
    private SeekBar phone_finding_seekbar;

    private Switch location_check_switch;
    private Switch alarm_from_phone_switch;
    private Switch alarm_from_tracker_switch;
    private Switch range_entry_alarm_switch;
    private Switch phone_finding_alarm_switch;
    private Switch vibration_mode_switch;

    private TextView about_version_text;
    private TextView about_build_text;
    private TextView about_macaddress_text;
    private TextView about_firmware_text;
    private TextView about_devicename_text;
    private TextView about_os_text;
    private TextView about_network_text;

    /**
     * Index into the reversed device_array, taken from the "position" extra; it is -1 when the
     * extra is missing.
     */
    private int position;
    /**
     * The tab that is shown: 0 for the first, 1 for the second. The tab click handlers compare it
     * to decide whether to play the slide animation.
     */
    private int tab_page_flag = 0;

    /**
     * Last volume seen for each seek bar. Each new value is compared with it to detect a move from
     * 70 or above to below 70, which opens a warning popup.
     */
    private int current_alarm_from_phone_volume;
    private int current_range_entry_alarm_volume;
    private int current_phone_finding_alarm_volume;

    /**
     * Local broadcast action names registered in onCreate; mReceiver acts only on
     * mBroadcastDelete.
     */
    public static final String mBroadcastDelete = "mBroadcastDelete";
    public static final String mBroadcast_setting_change = "mBroadcast_setting_change";

    /**
     * Filter holding both action names; it is built in onCreate just before the receiver is
     * registered.
     */
    private IntentFilter mIntentFilter;

    /**
     * Empty until a confirmed delete sets it to "delete". It is passed to
     * MainActivity.setting_reload, and onStop checks it so that a deleted device is not saved
     * again.
     */
    private String callback_kind = "";

    /**
     * Built in onCreate from the first user's login. It receives each setting change keyed by
     * device MAC and is unbound in onDestroy.
     */
    SmartTracker smartTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 만약 미리 설정한 언어에 대한 데이터가 존재하면 그 값으로 지정
        try {
            // Reads the first line of the language file from app-private storage. A missing file
            // or a read error is swallowed, which leaves languageToLoad at its empty initializer.
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String temporary_code = bufferedReader.readLine();
            if (temporary_code != null) {
                languageToLoad = temporary_code;
            }
            fis.close();
        } catch (Exception e) {

        }
        // 기본 폰의 언어로 지정
        if (languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        // Only en, ko and ja are supported; any other code, for example "de" from the phone,
        // becomes "en".
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        // Applies the chosen locale to this context's resources before setContentView, so the
        // layout inflates with the matching strings.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_detail_tag_setting);

        detail_tag_setting_context = this;

        // Two fonts from assets: the Regular file serves as the light face for secondary text, and
        // the Medium file as the regular face for titles and buttons.
        final Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        final Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView tag_setting_title_text = (TextView) findViewById(R.id.detail_tag_setting_title_text);
        device_name = (TextView) findViewById(R.id.detail_tag_setting_name_text);
        TextView location_check_text1 = (TextView) findViewById(R.id.location_check_text1);
        TextView location_check_text2 = (TextView) findViewById(R.id.location_check_text2);
        TextView alarm_from_phone_text1 = (TextView) findViewById(R.id.alarm_from_phone_text1);
        TextView alarm_from_phone_text2 = (TextView) findViewById(R.id.alarm_from_phone_text2);
        TextView alarm_from_tracker_text1 = (TextView) findViewById(R.id.alarm_from_tracker_text1);
        TextView alarm_from_tracker_text2 = (TextView) findViewById(R.id.alarm_from_tracker_text2);
        TextView range_entry_alarm_text1 = (TextView) findViewById(R.id.range_entry_alarm_text1);
        TextView range_entry_alarm_text2 = (TextView) findViewById(R.id.range_entry_alarm_text2);
        TextView phone_finding_alarm_text1 = (TextView) findViewById(R.id.phone_finding_alarm_text1);
        TextView phone_finding_alarm_text2 = (TextView) findViewById(R.id.phone_finding_alarm_text2);
        Button delete_btn = (Button) findViewById(R.id.detail_tag_setting_delete_btn);
        rename_edittext = (EditText) findViewById(R.id.detail_tag_edit_rename_edittext);
        about_version_text = (TextView) findViewById(R.id.about_version_text);
        about_build_text = (TextView) findViewById(R.id.about_build_text);
        about_macaddress_text = (TextView) findViewById(R.id.about_macaddress_text);
        about_firmware_text = (TextView) findViewById(R.id.about_firmware_text);
        about_devicename_text = (TextView) findViewById(R.id.about_devicename_text);
        about_os_text = (TextView) findViewById(R.id.about_os_text);
        about_network_text = (TextView) findViewById(R.id.about_network_text);
        TextView about_bottom_text = (TextView) findViewById(R.id.about_bottom_text);

        tag_setting_title_text.setTypeface(typefaceRegular);
        device_name.setTypeface(typefaceRegular);
        location_check_text1.setTypeface(typefaceRegular);
        location_check_text2.setTypeface(typefaceLight);
        alarm_from_phone_text1.setTypeface(typefaceRegular);
        alarm_from_phone_text2.setTypeface(typefaceLight);
        alarm_from_tracker_text1.setTypeface(typefaceRegular);
        alarm_from_tracker_text2.setTypeface(typefaceLight);
        range_entry_alarm_text1.setTypeface(typefaceRegular);
        range_entry_alarm_text2.setTypeface(typefaceLight);
        phone_finding_alarm_text1.setTypeface(typefaceRegular);
        phone_finding_alarm_text2.setTypeface(typefaceLight);
        delete_btn.setTypeface(typefaceRegular);
        rename_edittext.setTypeface(typefaceRegular);
        about_version_text.setTypeface(typefaceRegular);
        about_build_text.setTypeface(typefaceRegular);
        about_macaddress_text.setTypeface(typefaceRegular);
        about_firmware_text.setTypeface(typefaceRegular);
        about_devicename_text.setTypeface(typefaceRegular);
        about_os_text.setTypeface(typefaceRegular);
        about_network_text.setTypeface(typefaceRegular);
        about_bottom_text.setTypeface(typefaceLight);

        // Must be set before any device_array.get(position) call below.
        position = getIntent().getIntExtra("position", -1);

        // Version
        PackageInfo packageInfo = null;
        // Version name of this app package; it is shown on both the version line and the build
        // line.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packageInfo.versionName;

        // Network
        String network = "";
        // Names the current network for the About tab: the Wi-Fi SSID on Wi-Fi, the network's
        // extra info on mobile, and an empty string for any other type or whenever something
        // throws, for example when getActiveNetworkInfo returns null because there is no
        // connection.
        try {
            final ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
            int intType = activeNetwork.getType();
            if (intType == ConnectivityManager.TYPE_WIFI) {
                network = wifi.getConnectionInfo().getSSID();
            } else if (intType == ConnectivityManager.TYPE_MOBILE) {
                network = activeNetwork.getExtraInfo();
            }
        } catch (Exception e) {

        }

        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);

        // Called before the reads below, which use the same helper.
        dbHelper.getDB();
        device_array = dbHelper.getAllDeviceData();
        // The position extra is applied to this reversed order, so a caller has to count from the
        // same end of the list.
        Collections.reverse(device_array);

        // Read once here; only index 0 is used, when SmartTracker is created.
        user_array = dbHelper.getAllUserData();

        applicationClass = (GlobalApplication) getApplicationContext();

        device_name.setText(device_array.get(position).getDevicename());

        alarm_from_phone_seekbar = (SeekBar) findViewById(R.id.alarm_from_phone_seekbar);
        range_entry_seekbar = (SeekBar) findViewById(R.id.range_entry_alarm_seekbar);
        phone_finding_seekbar = (SeekBar) findViewById(R.id.phone_finding_alarm_seekbar);

        alarm_from_phone_sound_img = (ImageView) findViewById(R.id.alarm_from_phone_sound_img);
        range_entry_alarm_sound_img = (ImageView) findViewById(R.id.range_entry_alarm_sound_img);
        phone_finding_alarm_sound_img = (ImageView) findViewById(R.id.phone_finding_alarm_sound_img);

        location_check_switch = (Switch) findViewById(R.id.location_check_switch);
        alarm_from_phone_switch = (Switch) findViewById(R.id.alarm_from_phone_switch);
        alarm_from_tracker_switch = (Switch) findViewById(R.id.alarm_from_tracker_switch);
        range_entry_alarm_switch = (Switch) findViewById(R.id.range_entry_alarm_switch);
        phone_finding_alarm_switch = (Switch) findViewById(R.id.phone_finding_alarm_switch);

        // The seek bars, and below them the switches, receive their saved state before any
        // listener is attached. Loading the screen therefore triggers no writes, SmartTracker
        // calls or popups.
        alarm_from_phone_seekbar.setProgress(device_array.get(position).getAlarm_from_phone_volume());
        range_entry_seekbar.setProgress(device_array.get(position).getRange_entry_alarm_volume());
        phone_finding_seekbar.setProgress(device_array.get(position).getPhone_finding_alarm_volume());

        // Receives local broadcasts on both action names until onDestroy unregisters mReceiver.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastDelete);
        mIntentFilter.addAction(mBroadcast_setting_change);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

        // The version line and the build line both show versionName.
        about_version_text.setText(getString(R.string.detail_sos_about_version) + " " + version);
        about_build_text.setText(getString(R.string.detail_sos_about_build) + " " + version);
        about_macaddress_text.setText(getString(R.string.detail_sos_about_macaddress) + " = " + device_array.get(position).getMac());
        about_os_text.setText(getString(R.string.detail_sos_about_os) + " = " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        about_network_text.setText(getString(R.string.detail_sos_about_network) + " = " + network);
        try {
            // The firmware is shown as "v1.0." followed by the stored value; if reading that value
            // throws, only "v1.0" is shown.
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware) + " = v1.0." + device_array.get(position).getFirmware());
        } catch (Exception e) {
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware) + " = v1.0");
        }

        try {
            // Shows macname, a dash and the MAC, and falls back to the MAC alone if building the
            // longer form throws.
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename) + " = " + device_array.get(position).getMacname() + "-" + device_array.get(position).getMac());
        } catch (Exception e) {
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename) + " = " + device_array.get(position).getMac());
        }

        // Two tabs share one TabHost: the first holds tab_view1 and the second tab_view2. setup()
        // must run before addTab.
        final TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
        tabHost.setup();

        TabHost.TabSpec ts1 = tabHost.newTabSpec("Tab1");
        ts1.setIndicator(getString(R.string.detail_sos_setting_tab2));
        ts1.setContent(R.id.tab_view1);
        tabHost.addTab(ts1);

        TabHost.TabSpec ts2 = tabHost.newTabSpec("Tab2");
        ts2.setIndicator(getString(R.string.detail_sos_setting_tab3));
        ts2.setContent(R.id.tab_view2);
        tabHost.addTab(ts2);

        // Tab 1 is shown first, which matches the initial tab_page_flag of 0.
        tabHost.setCurrentTab(0);

        TabWidget tabWidget = tabHost.getTabWidget();
        // Indicator views for the two tabs; they are used both for title styling and for the click
        // handlers.
        final View tabView1 = tabWidget.getChildAt(0);
        final View tabView2 = tabWidget.getChildAt(1);

        // 탭 제목 가운데 정렬 및 글자 크기 설정
        try {
            // Centers both tab titles and sets them to 16dp. Any failure here, such as a title
            // view that is not found, is ignored so the screen still opens.
            TextView tabWidgetTextView = (TextView) tabHost.getTabWidget().getChildAt(
                    0).findViewById(android.R.id.title);
            tabWidgetTextView.setGravity(Gravity.CENTER);
            tabWidgetTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            TextView tabWidgetTextView2 = (TextView) tabHost.getTabWidget().getChildAt(
                    1).findViewById(android.R.id.title);
            tabWidgetTextView2.setGravity(Gravity.CENTER);
            tabWidgetTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } catch (Exception e) {

        }

        final TextView text_host1 = (TextView) tabView1.findViewById(android.R.id.title);
        final TextView text_host2 = (TextView) tabView2.findViewById(android.R.id.title);

        // Tab 1 starts selected, so its title gets the highlight color and tab 2 the plain one;
        // the click handlers swap these.
        text_host1.setTextColor(Color.parseColor("#2f6fd1"));
        text_host2.setTextColor(Color.parseColor("#333333"));

        text_host1.setTypeface(typefaceRegular);
        text_host2.setTypeface(typefaceRegular);

        text_host1.setAllCaps(false);
        text_host2.setAllCaps(false);

        // Slides the indicator bar only when coming from tab 2, then recolors the titles, shows
        // page 0 and records it. For example, clicking tab 1 while already on it (flag 0) skips
        // the animation and only repeats the coloring.
        tabView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab_page_flag == 1) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sos_setting_right_to_left);
                    ImageView anim_bar_img = (ImageView) findViewById(R.id.tag_anim_bar);
                    anim_bar_img.startAnimation(animation);
                }
                text_host1.setTextColor(Color.parseColor("#2f6fd1"));
                text_host2.setTextColor(Color.parseColor("#333333"));
                tabHost.setCurrentTab(0);
                tab_page_flag = 0;
            }
        });

        // The mirror of the handler above. From tab 1 (flag 0) it plays the left-to-right slide,
        // highlights tab 2, shows page 1 and sets the flag to 1.
        tabView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab_page_flag == 0) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sos_setting_left_to_right);
                    ImageView anim_bar_img = (ImageView) findViewById(R.id.tag_anim_bar);
                    anim_bar_img.startAnimation(animation);
                }
                text_host1.setTextColor(Color.parseColor("#333333"));
                text_host2.setTextColor(Color.parseColor("#2f6fd1"));
                tabHost.setCurrentTab(1);
                tab_page_flag = 1;
            }
        });

        // The delete button only asks for confirmation; the back button reports to MainActivity
        // and closes.
        findViewById(R.id.detail_tag_setting_delete_btn).setOnClickListener(delete_btn_click);
        findViewById(R.id.detail_tag_setting_back_btn).setOnClickListener(back_btn_click);

        // Local accounts identify to SmartTracker by email with the kind "local"; social accounts
        // use their unique id with their login kind.
        if (user_array.get(0).getSocial_login().equals("local")) {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        } else {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        }

        ////////////////////////////////////////////// 셋팅 부분
        if (device_array.get(position).getLocation_check() != 0) {
            location_check_switch.setChecked(true);
        } else {
            location_check_switch.setChecked(false);
        }
        if (device_array.get(position).getAlarm_from_phone() != 0) {
            alarm_from_phone_switch.setChecked(true);
            alarm_from_phone_seekbar.setEnabled(true);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
        } else {
            alarm_from_phone_switch.setChecked(false);
            alarm_from_phone_seekbar.setEnabled(false);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
        }
        if (device_array.get(position).getAlarm_from_tracker() != 0) {
            alarm_from_tracker_switch.setChecked(true);
        } else {
            alarm_from_tracker_switch.setChecked(false);
        }
        if (device_array.get(position).getRange_entry_alarm() != 0) {
            range_entry_alarm_switch.setChecked(true);
            range_entry_seekbar.setEnabled(true);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);
        } else {
            range_entry_alarm_switch.setChecked(false);
            range_entry_seekbar.setEnabled(false);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
        }
        if (device_array.get(position).getPhone_finding_alarm() != 0) {
            phone_finding_alarm_switch.setChecked(true);
            phone_finding_seekbar.setEnabled(true);
            phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound);
        } else {
            phone_finding_alarm_switch.setChecked(false);
            phone_finding_seekbar.setEnabled(false);
            phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        // Seeds the crossing check in the seek bar listeners with the stored volumes.
        current_alarm_from_phone_volume = device_array.get(position).getAlarm_from_phone_volume();
        current_phone_finding_alarm_volume = device_array.get(position).getPhone_finding_alarm_volume();
        current_range_entry_alarm_volume = device_array.get(position).getRange_entry_alarm_volume();

        // When enabled, stores 1, tells SmartTracker and shows the one-button GPS notice popup;
        // when disabled, stores 0 and tells SmartTracker. In either case db_setting then persists
        // the full row.
        location_check_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    device_array.get(position).setLocation_check(1);
                    // SmartTrackers
                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), true);

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "gps_notice_popup");
                    Intent intent = new Intent(Detail_Tag_Setting.this.getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    // PendingIntent.send starts the popup activity. A CanceledException is
                    // ignored, in which case the popup simply does not appear; every popup in this
                    // class follows this pattern.
                    PendingIntent pending_intent = PendingIntent.getActivity(Detail_Tag_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }

                } else {
                    device_array.get(position).setLocation_check(0);
                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), false);
                }
                db_setting();
            }
        });
        // Stores the flag, switches the icon and seek bar with it, and sends the value to
        // SmartTracker's disconnect_phone setting for this MAC.
        alarm_from_phone_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    device_array.get(position).setAlarm_from_phone(1);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
                    alarm_from_phone_seekbar.setEnabled(true);

                    // SmartTrackers
                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), true);

                } else {
                    device_array.get(position).setAlarm_from_phone(0);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
                    alarm_from_phone_seekbar.setEnabled(false);

                    // SmartTrackers
                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), false);

                }
                db_setting();
            }
        });
        // Only a flag: this alarm has no volume control, so no icon or seek bar changes.
        alarm_from_tracker_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    device_array.get(position).setAlarm_from_tracker(1);

                    // SmartTrackers
                    smartTracker.setTrackers_disconnect_tracker(device_array.get(position).getMac(), true);

                } else {
                    device_array.get(position).setAlarm_from_tracker(0);

                    // SmartTrackers
                    smartTracker.setTrackers_disconnect_tracker(device_array.get(position).getMac(), false);

                }
                db_setting();
            }
        });
        // The range entry alarm maps to SmartTracker's connect_phone setting, and its seek bar
        // follows the switch.
        range_entry_alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    device_array.get(position).setRange_entry_alarm(1);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);
                    range_entry_seekbar.setEnabled(true);

                    // SmartTrackers
                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), true);
                } else {
                    device_array.get(position).setRange_entry_alarm(0);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
                    range_entry_seekbar.setEnabled(false);

                    // SmartTrackers
                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), false);
                }
                db_setting();
            }
        });
        // The phone finding alarm maps to SmartTracker's find_phone setting, and its seek bar
        // follows the switch.
        phone_finding_alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    device_array.get(position).setPhone_finding_alarm(1);
                    phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound);
                    phone_finding_seekbar.setEnabled(true);

                    // SmartTrackers
                    smartTracker.setTrackers_find_phone(device_array.get(position).getMac(), true);
                } else {
                    device_array.get(position).setPhone_finding_alarm(0);
                    phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
                    phone_finding_seekbar.setEnabled(false);

                    // SmartTrackers
                    smartTracker.setTrackers_find_phone(device_array.get(position).getMac(), false);
                }
                db_setting();
            }
        });

        // Runs on every progress change, whether from a drag or from setProgress. The first value
        // below 70 that follows a value at or above 70 opens a two-button warning popup, and the
        // new value is still applied, saved and sent. For example, dragging from 80 to 60 reports
        // 79 down to 70 quietly, opens the popup at 69, and then continues quietly because current
        // is now 69.
        alarm_from_phone_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (current_alarm_from_phone_volume >= 70 && i < 70) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "tag_alarm_from_phone_volume_popup");
                    Intent intent = new Intent(Detail_Tag_Setting.this.getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(Detail_Tag_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
                // Every step is saved to the database and sent to SmartTracker, so a single drag
                // causes many writes.
                device_array.get(position).setAlarm_from_phone_volume(i);
                current_alarm_from_phone_volume = i;

                // SmartTrackers
                smartTracker.setTrackers_disconnect_phone_volume(device_array.get(position).getMac(), i);
                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Applies the same crossing rule to the range entry volume, with its own popup message and
        // SmartTracker's connect_phone volume.
        range_entry_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (current_range_entry_alarm_volume >= 70 && i < 70) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "tag_range_entry_alarm_volume_popup");
                    Intent intent = new Intent(Detail_Tag_Setting.this.getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(Detail_Tag_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
                device_array.get(position).setRange_entry_alarm_volume(i);
                current_range_entry_alarm_volume = i;

                // SmartTrackers
                smartTracker.setTrackers_connect_phone_volume(device_array.get(position).getMac(), i);
                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Applies the same crossing rule to the phone finding volume, with SmartTracker's
        // find_phone volume.
        phone_finding_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (current_phone_finding_alarm_volume >= 70 && i < 70) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "tag_phone_finding_alarm_volume_popup");
                    Intent intent = new Intent(Detail_Tag_Setting.this.getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(Detail_Tag_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
                device_array.get(position).setPhone_finding_alarm_volume(i);
                current_phone_finding_alarm_volume = i;

                // SmartTrackers
                smartTracker.setTrackers_find_phone_volume(device_array.get(position).getMac(), i);
                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The edit field starts with the saved name and stays hidden until the rename button opens
        // it.
        rename_edittext.setText(device_array.get(position).getDevicename());
        rename_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The IME Done action saves through rename_action and consumes the event; any other
            // action returns false, so default handling continues.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rename_action();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.detail_tag_edit_layout).setVisibility(View.GONE);

        findViewById(R.id.detail_tag_rename_btn).setOnClickListener(rename_btn_click);
        findViewById(R.id.detail_tag_edit_rename_btn).setOnClickListener(edit_rename_btn_click);
        findViewById(R.id.detail_tag_edit_rename_x_btn).setOnClickListener(edit_rename_x_btn_click);

    }

    /**
     * Resets the alarm-from-phone volume to 70 in the Device, the crossing tracker, SmartTracker,
     * the database and finally the seek bar. current is set to 70 before setProgress, so the
     * listener that setProgress fires sees 70, which is not below 70; it does not reopen the popup
     * and only repeats the save.
     */
    public void alarm_from_phone_volume_popup_deny() { // popup
        device_array.get(position).setAlarm_from_phone_volume(70);
        current_alarm_from_phone_volume = 70;

        // SmartTrackers
        smartTracker.setTrackers_disconnect_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();
        alarm_from_phone_seekbar.setProgress(70);
    }
    /**
     * Resets the range entry volume to 70 in the same order, so the listener fired by setProgress
     * does not reopen the popup.
     */
    public void range_entry_alarm_volume_popup_deny() { // popup
        device_array.get(position).setRange_entry_alarm_volume(70);
        current_range_entry_alarm_volume = 70;

        // SmartTrackers
        smartTracker.setTrackers_connect_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();
        range_entry_seekbar.setProgress(70);
    }
    /**
     * Resets the phone finding volume to 70 in the same order, so the listener fired by
     * setProgress does not reopen the popup.
     */
    public void phone_finding_alarm_volume_popup_deny() { // popup
        device_array.get(position).setPhone_finding_alarm_volume(70);
        current_phone_finding_alarm_volume = 70;

        // SmartTrackers
        smartTracker.setTrackers_find_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();
        phone_finding_seekbar.setProgress(70);
    }


    /**
     * Language code for the UI; onCreate fills it from the file, the phone locale or the en
     * fallback.
     */
    String languageToLoad = "";
    /**
     * App-private file whose first line holds the language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    /**
     * True while the rename editor is shown; onBackPressed uses it to close the editor instead of
     * leaving the screen.
     */
    private boolean rename_flag = false;

    /**
     * Opens the editor: hides the name row, shows the edit row, focuses the field with the cursor
     * after the last character, and forces the soft keyboard up.
     */
    View.OnClickListener rename_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rename_flag = true;
            findViewById(R.id.detail_tag_name_layout).setVisibility(View.GONE);
            findViewById(R.id.detail_tag_edit_layout).setVisibility(View.VISIBLE);
            rename_edittext.requestFocus();
            rename_edittext.setSelection(rename_edittext.getText().length());
            Context context = getApplicationContext();
            InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    };

    View.OnClickListener edit_rename_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rename_action();
        }
    };

    /**
     * Cancels editing without saving. The typed text stays in the field, so reopening the editor
     * shows it rather than the saved name.
     */
    View.OnClickListener edit_rename_x_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rename_flag = false;
            findViewById(R.id.detail_tag_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_tag_edit_layout).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);
        }
    };

    /**
     * Saves a new name. With empty input it shows a popup and returns, leaving the editor open and
     * nothing changed. Otherwise SmartTracker, the Device and the header all get the text, the
     * editor closes, the full row is written, and MainActivity is told to reload.
     */
    public void rename_action() {
        if (rename_edittext.getText().length() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "registration_empty_nickname");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            intent.putExtras(bundle);
            PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pending_intent.send();
            } catch (PendingIntent.CanceledException e) {
            }
            return;
        }
        // Cleared only once the name is known to be non-empty, so after an empty submit Back still
        // closes the editor.
        rename_flag = false;
        // SmartTrackers
        smartTracker.setTrackers_name(device_array.get(position).getMac(), rename_edittext.getText().toString());

        device_array.get(position).setDevicename(rename_edittext.getText().toString());
        device_name.setText(device_array.get(position).getDevicename());
        findViewById(R.id.detail_tag_name_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.detail_tag_edit_layout).setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);

        String escape_str = device_array.get(position).getDevicename();

        // The arguments are positional: MAC, name, then each setting as a decimal string in the
        // order device_sos_setting declares its parameters. Reordering them would store values
        // under the wrong columns.
        dbHelper.device_sos_setting(
                device_array.get(position).getMac(),
                escape_str,
                Integer.toString(device_array.get(position).getLocation_check()),
                Integer.toString(device_array.get(position).getAlarm_from_phone()),
                Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                Integer.toString(device_array.get(position).getRange_entry_alarm()),
                Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                Integer.toString(device_array.get(position).getVibration_mode()),
                Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                Integer.toString(device_array.get(position).getRange_entry_alarm_volume()),
                Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                Integer.toString(device_array.get(position).getSos_device_sound()),
                Integer.toString(device_array.get(position).getSos_phone_sound()),
                Integer.toString(device_array.get(position).getSos_location_tracking()),
                Integer.toString(device_array.get(position).getSos_recording()),
                Integer.toString(device_array.get(position).getSos_video_recording()),
                Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                Integer.toString(device_array.get(position).getCamera_mode())
        );

        ((MainActivity)MainActivity.mainContext).setting_reload(callback_kind);

    }

    /**
     * Opens the system location settings only when the GPS provider is off and the
     * allowed-providers setting is not "network", compared without regard to case.
     */
    public void gps_on() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equalsIgnoreCase("network")) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Starts the server-side delete on a background task, and any failure to start it is ignored.
     * The local database row is removed in mReceiver, not here.
     */
    public void device_delete() {
        try {
            new HttpTask_delete().execute();
        } catch (Exception e) {

        }
    }


    /**
     * Acts only on mBroadcastDelete. A true "flag" extra deletes the row by MAC, ignoring errors,
     * marks callback_kind as "delete", tells MainActivity and finishes; a false flag only logs.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(mBroadcastDelete)) {
                if (Boolean.valueOf(intent.getBooleanExtra("flag", false))) {
                    try {
                        dbHelper.device_delete(device_array.get(position).getMac());
                    } catch (Exception e) {

                    }

                    // Must be set before finish, so that the onStop which follows skips the save
                    // and the server push for the deleted device.
                    callback_kind = "delete";
                    ((MainActivity)MainActivity.mainContext).setting_reload(callback_kind);
                    finish();
                } else {
                    Log.d("기기삭제", " 실패");
                }
            }
        }
    };

    /**
     * Only asks for confirmation through a two-button popup; the deletion itself is carried out by
     * device_delete and mReceiver.
     */
    View.OnClickListener delete_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "device_delete_popup_tag");
            Intent intent = new Intent(Detail_Tag_Setting.this.getApplicationContext(), PopupActivity_twobtn.class);
            intent.putExtras(bundle);
            PendingIntent pending_intent = PendingIntent.getActivity(Detail_Tag_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pending_intent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    };

    /**
     * Tells MainActivity to reload with the current callback_kind before closing; the settings are
     * saved in onStop, not here.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity)MainActivity.mainContext).setting_reload(callback_kind);
            finish();
        }
    };

    /**
     * Builds a form-encoded body by URL-encoding each name and value as UTF-8 and joining the
     * pairs with '&'. For example, (mac, EHITAG-1) and (devicename, My Tag) give
     * "mac=EHITAG-1&devicename=My+Tag", and an empty list gives "".
     */
    private String getURLQuery(List<BasicNameValuePair> params) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (BasicNameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append("&");
            }
            try {
                stringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Writes every field of the device at position to its database row, keyed by MAC, then reloads
     * all rows into GlobalApplication.device_array so that other screens read the new values. Each
     * switch, seek bar change and volume reset calls it.
     */
    public void db_setting() {
        String escape_str = device_array.get(position).getDevicename();

        dbHelper.device_sos_setting(
                device_array.get(position).getMac(),
                escape_str,
                Integer.toString(device_array.get(position).getLocation_check()),
                Integer.toString(device_array.get(position).getAlarm_from_phone()),
                Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                Integer.toString(device_array.get(position).getRange_entry_alarm()),
                Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                Integer.toString(device_array.get(position).getVibration_mode()),
                Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                Integer.toString(device_array.get(position).getRange_entry_alarm_volume()),
                Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                Integer.toString(device_array.get(position).getSos_device_sound()),
                Integer.toString(device_array.get(position).getSos_phone_sound()),
                Integer.toString(device_array.get(position).getSos_location_tracking()),
                Integer.toString(device_array.get(position).getSos_recording()),
                Integer.toString(device_array.get(position).getSos_video_recording()),
                Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                Integer.toString(device_array.get(position).getCamera_mode())
        );

        applicationClass.device_array = dbHelper.getAllDeviceData();
    }

    /**
     * Unless the device was deleted, saves the row again, refreshes the shared list and posts the
     * settings to the server. onStop runs whenever the screen leaves view, not only when it
     * finishes, so this can happen several times during one visit.
     */
    @Override
    protected void onStop() {
        if (!callback_kind.equals("delete")) {
            String escape_str = device_array.get(position).getDevicename();

            dbHelper.device_sos_setting(
                    device_array.get(position).getMac(),
                    escape_str,
                    Integer.toString(device_array.get(position).getLocation_check()),
                    Integer.toString(device_array.get(position).getAlarm_from_phone()),
                    Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm()),
                    Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                    Integer.toString(device_array.get(position).getVibration_mode()),
                    Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm_volume()),
                    Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                    Integer.toString(device_array.get(position).getSos_device_sound()),
                    Integer.toString(device_array.get(position).getSos_phone_sound()),
                    Integer.toString(device_array.get(position).getSos_location_tracking()),
                    Integer.toString(device_array.get(position).getSos_recording()),
                    Integer.toString(device_array.get(position).getSos_video_recording()),
                    Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                    Integer.toString(device_array.get(position).getCamera_mode())
            );

            applicationClass.device_array = dbHelper.getAllDeviceData();

            try {
                // An exception while starting the task is ignored; network errors are reported
                // inside the task with a popup.
                new HttpTask_setting().execute();
            } catch (Exception e) {

            }
        }
        super.onStop();

    }

    /**
     * Posts the tag's prefixed MAC to the delete endpoint. Only an HTTP 200 whose body trims to
     * "success" removes the tracker from SmartTracker; any other reply, or an I/O error, shows the
     * internet_disable popup.
     */
    class HttpTask_delete extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://tracker-api.example/devicedelete.php";

        @Override
        protected String doInBackground(Void... params) {

            HttpsURLConnection httpsURLConnection = null;
            try {

                URL url = new URL(urlString);

                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // Checks the session's certificate against the fixed API host name rather than the
                // hostname argument.
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("tracker-api.example", session);
                    }
                });

                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                List<BasicNameValuePair> nameValuePair = new ArrayList<>(2);
                // The server identifies a tag by its MAC with an EHITAG- prefix; this request
                // sends only this one pair.
                nameValuePair.add(new BasicNameValuePair("mac", "EHITAG-" + device_array.get(position).getMac()));

                OutputStream outputStream = httpsURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(getURLQuery(nameValuePair));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                httpsURLConnection.connect();

                String line = "";
                StringBuilder sb = new StringBuilder();
                // A non-200 status leaves sb empty, which then fails the success check below.
                if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with a newline, so a body of "success" arrives as
                        // "success\n" and needs the trim before the comparison.
                        sb.append(line + "\n");
                    }
                    bufferedReader.close();
                }
                httpsURLConnection.disconnect();
                String uploadstatus = sb.toString();

                if (uploadstatus.trim().equals("success")) {
                    // SmartTrackers
                    smartTracker.Trackers_delete(device_array.get(position).getMac());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending_intent.send();
                    } catch (PendingIntent.CanceledException error) {
                    }
                }

            } catch (MalformedURLException e) {
                // Both failure kinds show the same one-button internet_disable popup, started from
                // the background thread through a PendingIntent.
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException error) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException error) {
                }
            } finally {
                // Runs on every path, including after an exception, so the connection is always
                // released.
                if (httpsURLConnection != null) httpsURLConnection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Posts the prefixed MAC, the name and nine settings: location check, the four alarm flags,
     * vibration mode and the three volumes. The SOS fields and camera mode are not sent. The reply
     * body is read but not checked; only exceptions show the internet_disable popup, and a non-200
     * status passes silently.
     */
    class HttpTask_setting extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://tracker-api.example/devicesetting.php";

        @Override
        protected String doInBackground(Void... params) {

            HttpsURLConnection httpsURLConnection = null;
            try {
                URL url = new URL(urlString);

                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("tracker-api.example", session);
                    }
                });

                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                List<BasicNameValuePair> nameValuePair = new ArrayList<>(2);
                // Values come from the in-memory Device at the time the task runs, after onStop
                // has written them to the database.
                nameValuePair.add(new BasicNameValuePair("mac", "EHITAG-" + device_array.get(position).getMac()));
                nameValuePair.add(new BasicNameValuePair("devicename", device_array.get(position).getDevicename()));
                nameValuePair.add(new BasicNameValuePair("location_check", Integer.toString(device_array.get(position).getLocation_check())));
                nameValuePair.add(new BasicNameValuePair("alarm_from_phone", Integer.toString(device_array.get(position).getAlarm_from_phone())));
                nameValuePair.add(new BasicNameValuePair("alarm_from_tracker", Integer.toString(device_array.get(position).getAlarm_from_tracker())));
                nameValuePair.add(new BasicNameValuePair("range_entry_alarm", Integer.toString(device_array.get(position).getRange_entry_alarm())));
                nameValuePair.add(new BasicNameValuePair("phone_finding_alarm", Integer.toString(device_array.get(position).getPhone_finding_alarm())));
                nameValuePair.add(new BasicNameValuePair("vibration_mode", Integer.toString(device_array.get(position).getVibration_mode())));
                nameValuePair.add(new BasicNameValuePair("alarm_from_phone_volume", Integer.toString(device_array.get(position).getAlarm_from_phone_volume())));
                nameValuePair.add(new BasicNameValuePair("range_entry_alarm_volume", Integer.toString(device_array.get(position).getRange_entry_alarm_volume())));
                nameValuePair.add(new BasicNameValuePair("phone_finding_alarm_volume", Integer.toString(device_array.get(position).getPhone_finding_alarm_volume())));

                OutputStream outputStream = httpsURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(getURLQuery(nameValuePair));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                httpsURLConnection.connect();

                String line = "";
                StringBuilder sb = new StringBuilder();
                if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    bufferedReader.close();
                }
                httpsURLConnection.disconnect();

            } catch (MalformedURLException e) {
                // A malformed URL or an I/O failure shows the same internet_disable popup as the
                // delete task.
                e.printStackTrace();
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException error) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);
                PendingIntent pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException error) {
                }
            } finally {
                if (httpsURLConnection != null) httpsURLConnection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open rename editor without saving; otherwise it notifies
        // MainActivity and leaves as normal.
        if (rename_flag) {
            findViewById(R.id.detail_tag_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_tag_edit_layout).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);
            rename_flag = false;
        } else {
            ((MainActivity)MainActivity.mainContext).setting_reload(callback_kind);
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // If another app's activity is now on top, both this screen and MainActivity are finished,
        // and errors from finishing MainActivity are ignored. onStop still follows finish and
        // saves as usual.
        boolean isOut = isApplicationSentToBackground(this);
        if (isOut) {
            finish();
            try {
                ((MainActivity)MainActivity.mainContext).finish();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package,
     * and returns true only when a different package is in front. An empty task list counts as not
     * in the background.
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
        // Each cleanup step is wrapped separately, so a failing unregister still lets SmartTracker
        // unbind.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
        try {
            smartTracker.unbind(getApplicationContext());
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
