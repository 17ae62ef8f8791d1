/*
 * Shows and edits the settings of one tracker: SOS sound, location tracking, audio or video
 * recording, camera choice, disconnect, range and phone-finding alarms with their volumes, and the
 * device name. onCreate loads the device list from DBHelper and picks the entry at the intent's
 * position. It then fills three tabs and attaches listeners. Each listener changes the in-memory
 * Device, pushes the value to SmartTracker and usually writes the row through db_setting. Public
 * methods such as the *_popup_deny and *_record_* ones change the same state while keeping
 * switches, model and tracker in step. onStop writes the row again and posts every setting to a
 * server unless the device was deleted.
 */
package ehi.keepit;

import android.Manifest;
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
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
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
 * Activity that keeps three copies of each setting in step: the Device object at
 * device_array[position], the SmartTracker instance, and the database row. Most flows change the
 * Device first, then call SmartTracker, then db_setting. The database write reads every field back
 * from the Device, so the Device must be current before any write.
 */
public class Detail_SOS_Setting extends AppCompatActivity {

    /**
     * Static reference to the instance most recently created, assigned in onCreate. It is not
     * cleared in onDestroy.
     */
    static Context detail_sos_setting_context;

    private HorizontalScrollView tab_scrollview;
    /**
     * Index of the selected tab: 0, 1 or 2. The tab click handlers compare it with their own
     * index, so a click on the tab that is already selected only scrolls and changes nothing else.
     */
    private int tab_page_flag = 0;

    /**
     * List from DBHelper.getAllDeviceData, reversed. position indexes this reversed order, and
     * onResume reverses the reloaded list again so the same index keeps naming the same device.
     */
    private ArrayList<Device> device_array;
    private ArrayList<User> user_array;

    private DBHelper dbHelper;

    private TextView camera1_text, camera2_text;
    private Switch sos_device_sound_switch, sos_phone_sound_switch, sos_location_tracking_switch, sos_recording_switch, sos_video_recording_switch, location_check_switch, alarm_from_phone_switch, alarm_from_tracker_switch, range_entry_alarm_switch, phone_finding_alarm_switch, vibration_mode_switch;
    private ImageView sos_phone_sound_img, alarm_from_phone_sound_img, range_entry_alarm_sound_img, phone_finding_alarm_sound_img;
    private SeekBar alarm_from_phone_seekbar, range_entry_alarm_seekbar, phone_finding_alarm_seekbar, sos_phone_sound_seekbar;
    private int current_sos_phone_volume, current_alarm_from_phone_volume, current_range_entry_alarm_volume, current_phone_finding_alarm_volume;
    private int audio_permission;

    private EditText rename_edittext;

    /**
     * Both come from the starting intent with a default of -1. position must be a valid index,
     * because nearly every method calls device_array.get(position) and -1 would throw.
     * tab_position 1 opens the second tab, and any other value leaves the first tab selected.
     */
    private int position, tab_position;

    private TextView device_name;
    private TextView about_version_text, about_build_text, about_macaddress_text, about_firmware_text, about_devicename_text, about_os_text, about_network_text;

    private int MY_PERMISSION_REQUEST_STORAGE = 1;

    private boolean rename_edit_flag = false;

    private GlobalApplication applicationClass;
    SmartTracker smartTracker;

    /**
     * Stays empty unless the delete broadcast arrives, which sets it to "delete". onStop checks it
     * to skip the final save and upload, and it is passed to MainActivity.setting_reload on every
     * exit path.
     */
    private String callback_kind = "";

    /**
     * Private app file whose first line, if present, holds the language code chosen for the UI.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    String languageToLoad = "";

    /**
     * True while the rename editor is shown instead of the name label. onBackPressed uses it to
     * close the editor instead of leaving the screen.
     */
    private boolean rename_flag = false;

    /**
     * One-shot flag that sos_tracking_switch sets just before it re-checks the tracking switch.
     * The switch listener then skips its popups for that one programmatic change and resets the
     * flag.
     */
    private boolean sos_location_tracking_popup_flag = false;

    /**
     * Guards against opening the record or video list twice from quick taps. A tap sets it, and
     * onResume clears it when this screen comes back.
     */
    private boolean record_list_click_flag = false;

    /**
     * Sets the camera option fonts on the main thread after a camera tap: what 1 makes the first
     * option medium and the second regular, and what 2 does the reverse. Other values change
     * nothing. The tap handlers set the colours directly and leave only the fonts to this handler.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Typeface regular_typeface = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface medium_typeface = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");
            if (msg.what == 1) {
                camera1_text.setTypeface(medium_typeface);
                camera2_text.setTypeface(regular_typeface);
            } else if (msg.what == 2) {
                camera1_text.setTypeface(regular_typeface);
                camera2_text.setTypeface(medium_typeface);
            }
        }
    };

    public static final String mBroadcastDelete = "mBroadcastDelete";
    private IntentFilter mIntentFilter;
    /**
     * Listens for the local delete broadcast. If the boolean extra "flag" is true, it removes the
     * device row by MAC, marks callback_kind as "delete", asks MainActivity to reload and closes
     * this screen. If the extra is missing or false, nothing happens.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastDelete)) {
                final Boolean delete_flag = intent.getBooleanExtra( "flag" , false);
                if(delete_flag) {
                    try {
                        dbHelper.device_delete(device_array.get(position).getMac());
                    } catch (Exception e) {
                    }
                    // Must be set before finish(): onStop runs afterwards and would otherwise
                    // write the deleted device's row back and upload its settings.
                    callback_kind = "delete";
                    ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads only the first line of the language file. A missing or unreadable file is ignored,
        // and languageToLoad stays empty.
        try {
            FileInputStream fis = openFileInput(FILE_LANGUAGE);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
            String lst = buffer.readLine();
            if (lst != null) {
                languageToLoad = lst;
            }
            fis.close();
        } catch (Exception e) {
        }

        if(languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only en, ko and ja are supported, so the stored or system language falls back to English
        // otherwise. For example, a phone set to "de" with no language file ends up as "en".
        if(!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }
        // The locale is set before setContentView so that strings inflated from the layout and
        // read by getString come from the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_detail_sos_setting);

        detail_sos_setting_context = this;

        final Typeface regular_typeface = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        final Typeface medium_typeface = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView title_text = (TextView) findViewById(R.id.detail_sos_setting_title_text);
        device_name = (TextView) findViewById(R.id.detail_sos_setting_name_text);
        TextView sos_device_sound_text1 = (TextView) findViewById(R.id.sos_device_sound_text1);
        TextView sos_device_sound_text2 = (TextView) findViewById(R.id.sos_device_sound_text2);
        TextView patient_text = (TextView) findViewById(R.id.patient_text);
        TextView patient_setting_text = (TextView) findViewById(R.id.patient_setting_text);
        TextView sos_phone_sound_text1 = (TextView) findViewById(R.id.sos_phone_sound_text1);
        TextView sos_phone_sound_text2 = (TextView) findViewById(R.id.sos_phone_sound_text2);
        TextView sos_location_tracking_text1 = (TextView) findViewById(R.id.sos_location_tracking_text1);
        TextView sos_location_tracking_text2 = (TextView) findViewById(R.id.sos_location_tracking_text2);
        TextView sos_location_tracking_text3 = (TextView) findViewById(R.id.sos_location_tracking_text3);
        TextView sos_recording_text1 = (TextView) findViewById(R.id.sos_recording_text1);
        TextView sos_recording_text2 = (TextView) findViewById(R.id.sos_recording_text2);
        TextView sos_video_recording_text1 = (TextView) findViewById(R.id.sos_video_recording_text1);
        TextView sos_video_recording_text2 = (TextView) findViewById(R.id.sos_video_recording_text2);
        TextView sos_call_text1 = (TextView) findViewById(R.id.sos_call_text1);
        TextView sos_call_text2 = (TextView) findViewById(R.id.sos_call_text2);
        Button detail_sos_setting_delete_btn1 = (Button) findViewById(R.id.detail_sos_setting_delete_btn1);
        camera1_text = (TextView) findViewById(R.id.camera_mode_btn1);
        camera2_text = (TextView) findViewById(R.id.camera_mode_btn2);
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
        Button detail_sos_setting_delete_btn2 = (Button) findViewById(R.id.detail_sos_setting_delete_btn2);
        rename_edittext = (EditText) findViewById(R.id.detail_sos_edit_rename_edittext);
        about_version_text = (TextView) findViewById(R.id.about_version_text);
        about_build_text = (TextView) findViewById(R.id.about_build_text);
        about_macaddress_text = (TextView) findViewById(R.id.about_macaddress_text);
        about_firmware_text = (TextView) findViewById(R.id.about_firmware_text);
        about_devicename_text = (TextView) findViewById(R.id.about_devicename_text);
        about_os_text = (TextView) findViewById(R.id.about_os_text);
        about_network_text = (TextView) findViewById(R.id.about_network_text);
        TextView about_bottom_text = (TextView) findViewById(R.id.about_bottom_text);
        sos_device_sound_switch = (Switch) findViewById(R.id.sos_device_sound_switch);
        sos_phone_sound_switch = (Switch) findViewById(R.id.sos_phone_sound_switch);
        sos_location_tracking_switch = (Switch) findViewById(R.id.sos_location_tracking_switch);
        sos_recording_switch = (Switch) findViewById(R.id.sos_recording_switch);
        sos_video_recording_switch = (Switch) findViewById(R.id.sos_video_recording_switch);
        location_check_switch = (Switch) findViewById(R.id.location_check_switch);
        alarm_from_phone_switch = (Switch) findViewById(R.id.alarm_from_phone_switch);
        alarm_from_tracker_switch = (Switch) findViewById(R.id.alarm_from_tracker_switch);
        range_entry_alarm_switch = (Switch) findViewById(R.id.range_entry_alarm_switch);
        phone_finding_alarm_switch = (Switch) findViewById(R.id.phone_finding_alarm_switch);
        sos_phone_sound_seekbar = (SeekBar) findViewById(R.id.sos_phone_sound_seekbar);
        alarm_from_phone_seekbar = (SeekBar) findViewById(R.id.alarm_from_phone_seekbar);
        range_entry_alarm_seekbar = (SeekBar) findViewById(R.id.range_entry_alarm_seekbar);
        phone_finding_alarm_seekbar = (SeekBar) findViewById(R.id.phone_finding_alarm_seekbar);
        sos_phone_sound_img = (ImageView) findViewById(R.id.sos_phone_sound_img);
        alarm_from_phone_sound_img = (ImageView) findViewById(R.id.alarm_from_phone_sound_img);
        range_entry_alarm_sound_img = (ImageView) findViewById(R.id.range_entry_alarm_sound_img);
        phone_finding_alarm_sound_img = (ImageView) findViewById(R.id.phone_finding_alarm_sound_img);

        tab_scrollview = (HorizontalScrollView) findViewById(R.id.tab_scrollview);

        title_text.setTypeface(medium_typeface);
        device_name.setTypeface(medium_typeface);
        sos_device_sound_text1.setTypeface(medium_typeface);
        sos_device_sound_text2.setTypeface(regular_typeface);
        patient_text.setTypeface(medium_typeface);
        patient_setting_text.setTypeface(regular_typeface);
        sos_phone_sound_text1.setTypeface(medium_typeface);
        sos_phone_sound_text2.setTypeface(regular_typeface);
        sos_location_tracking_text1.setTypeface(medium_typeface);
        sos_location_tracking_text2.setTypeface(regular_typeface);
        sos_location_tracking_text3.setTypeface(regular_typeface);
        sos_recording_text1.setTypeface(medium_typeface);
        sos_recording_text2.setTypeface(regular_typeface);
        sos_video_recording_text1.setTypeface(medium_typeface);
        sos_video_recording_text2.setTypeface(regular_typeface);
        sos_call_text1.setTypeface(medium_typeface);
        sos_call_text2.setTypeface(regular_typeface);
        detail_sos_setting_delete_btn1.setTypeface(medium_typeface);
        camera1_text.setTypeface(medium_typeface);
        camera2_text.setTypeface(medium_typeface);
        location_check_text1.setTypeface(medium_typeface);
        location_check_text2.setTypeface(regular_typeface);
        alarm_from_phone_text1.setTypeface(medium_typeface);
        alarm_from_phone_text2.setTypeface(regular_typeface);
        alarm_from_tracker_text1.setTypeface(medium_typeface);
        alarm_from_tracker_text2.setTypeface(regular_typeface);
        range_entry_alarm_text1.setTypeface(medium_typeface);
        range_entry_alarm_text2.setTypeface(regular_typeface);
        phone_finding_alarm_text1.setTypeface(medium_typeface);
        phone_finding_alarm_text2.setTypeface(regular_typeface);
        detail_sos_setting_delete_btn2.setTypeface(medium_typeface);
        rename_edittext.setTypeface(medium_typeface);
        about_version_text.setTypeface(medium_typeface);
        about_build_text.setTypeface(medium_typeface);
        about_macaddress_text.setTypeface(medium_typeface);
        about_firmware_text.setTypeface(medium_typeface);
        about_devicename_text.setTypeface(medium_typeface);
        about_os_text.setTypeface(medium_typeface);
        about_network_text.setTypeface(medium_typeface);
        about_bottom_text.setTypeface(regular_typeface);

        // Opens the database and loads both tables once. The device list is later replaced in
        // onResume, but user_array is read only here.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        device_array = dbHelper.getAllDeviceData();
        // Reversing puts the devices in the order that position refers to. The same reversal is
        // repeated in onResume.
        Collections.reverse(device_array);
        user_array = dbHelper.getAllUserData();

        applicationClass = (GlobalApplication) getApplicationContext();

        sos_location_tracking_text3.setText("* " + getString(R.string.detail_sos_setting_text3_3));

        // Needs at least one stored user. The first user's login type selects the SmartTracker
        // identity: "local" accounts use the email, and other accounts use the unique id together
        // with their login type.
        if (user_array.get(0).getSocial_login().equals("local")) {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        } else {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        }

        Intent intent = getIntent();
        // Read after the database lists are loaded. The checks below index device_array with this
        // value directly.
        position = intent.getIntExtra("position", -1);
        tab_position = intent.getIntExtra("tab_position", -1);

        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pi.versionName;

        String strWifi = new String();
        String network_name = "";
        // Works out the text for the About tab. On Wi-Fi it is the SSID, on mobile data the
        // network's extra info, and otherwise an empty string. With no active network,
        // getActiveNetworkInfo returns null, the call below throws, and the catch leaves
        // network_name empty.
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            int netType = mWifi.getType();
            if(netType== ConnectivityManager.TYPE_WIFI){
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                strWifi = wifiInf.getSSID();
                network_name = strWifi;
            }
            else if(netType==ConnectivityManager.TYPE_MOBILE){
                strWifi = mWifi.getExtraInfo();
                network_name = strWifi;
            }
            else {
                network_name = strWifi;
            }
        } catch (Exception e) {
        }

        // Maps the device's alarm_kind to a label. Values 1 to 4 pick layouts 2 to 5, and every
        // other value, including 0, picks layout 1. onResume repeats this mapping after reloading
        // from the database.
        if (device_array.get(position).getAlarm_kind() == 1) {
            patient_text.setText(getString(R.string.patient_setting_layout2));
        } else if (device_array.get(position).getAlarm_kind() == 2) {
            patient_text.setText(getString(R.string.patient_setting_layout3));
        } else if (device_array.get(position).getAlarm_kind() == 3) {
            patient_text.setText(getString(R.string.patient_setting_layout4));
        } else if (device_array.get(position).getAlarm_kind() == 4) {
            patient_text.setText(getString(R.string.patient_setting_layout5));
        } else {
            patient_text.setText(getString(R.string.patient_setting_layout1));
        }

        // Highlights the stored camera choice with the blue colour and medium font. Mode 0
        // highlights the second option, and any other value highlights the first. The click
        // handlers below use the same pairing.
        if(device_array.get(position).getCamera_mode() == 0) {
            camera1_text.setTextColor(Color.parseColor("#323c3f"));
            camera2_text.setTextColor(Color.parseColor("#2f6fd1"));
            camera1_text.setTypeface(regular_typeface);
            camera2_text.setTypeface(medium_typeface);
        } else {
            camera1_text.setTextColor(Color.parseColor("#2f6fd1"));
            camera2_text.setTextColor(Color.parseColor("#323c3f"));
            camera1_text.setTypeface(medium_typeface);
            camera2_text.setTypeface(regular_typeface);
        }

        // Selects camera mode 1. The Device and SmartTracker are updated, but db_setting is not
        // called here, so the new mode reaches the database with the next db_setting call or in
        // onStop.
        camera1_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                camera1_text.setTextColor(Color.parseColor("#2f6fd1"));
                camera2_text.setTextColor(Color.parseColor("#323c3f"));

                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

                device_array.get(position).setCamera_mode(1);
                smartTracker.setCamera_mode(device_array.get(position).getMac(), 1);
            }
        });

        // Selects camera mode 0, the mirror of the handler above, and sends message 2 so that the
        // second option gets the medium font.
        camera2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                camera1_text.setTextColor(Color.parseColor("#323c3f"));
                camera2_text.setTextColor(Color.parseColor("#2f6fd1"));

                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);

                device_array.get(position).setCamera_mode(0);
                smartTracker.setCamera_mode(device_array.get(position).getMac(), 0);
            }
        });

        about_version_text.setText(getString(R.string.detail_sos_about_version) + " " + version);

        about_build_text.setText(getString(R.string.detail_sos_about_build) + " " + version);

        about_macaddress_text.setText(getString(R.string.detail_sos_about_macaddress)+" = "+device_array.get(position).getMac());

        about_os_text.setText(getString(R.string.detail_sos_about_os)+" = "+ Build.MODEL +", Android "+ Build.VERSION.RELEASE);

        about_network_text.setText(getString(R.string.detail_sos_about_network) + " = " + network_name);

        // Builds the firmware line from the stored firmware value. If reading it throws, the text
        // falls back to the plain base version.
        try {
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware)+" = v1.0." +device_array.get(position).getFirmware());
        } catch (Exception e) {
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware)+" = v1.0");
        }

        try {
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename)+" = "+device_array.get(position).getMacname()+"-"+device_array.get(position).getMac());
        } catch (Exception e) {
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename)+" = "+device_array.get(position).getMac());
        }

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastDelete);
        // Registered on the application context's LocalBroadcastManager and removed again in
        // onDestroy.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

        device_name.setText(device_array.get(position).getDevicename());

        final TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
        tabHost.setup();

        TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab1");
        spec1.setIndicator(getString(R.string.detail_sos_setting_tab1));
        spec1.setContent(R.id.tab_view1);
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab2");
        spec2.setIndicator(getString(R.string.detail_sos_setting_tab2));
        spec2.setContent(R.id.tab_view2);
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("Tab3");
        spec3.setIndicator(getString(R.string.detail_sos_setting_tab3));
        spec3.setContent(R.id.tab_view3);
        tabHost.addTab(spec3);

        tabHost.setCurrentTab(0);

        TabWidget widget = tabHost.getTabWidget();
        final View tabwidgetview1 = widget.getChildAt(0);
        final View tabwidgetview2 = widget.getChildAt(1);
        final View tabwidgetview3 = widget.getChildAt(2);

        try {
            TextView tabwidgetText1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            tabwidgetText1.setGravity(Gravity.CENTER);
            tabwidgetText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            TextView tabwidgetText2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            tabwidgetText2.setGravity(Gravity.CENTER);
            tabwidgetText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            TextView tabwidgetText3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
            tabwidgetText3.setGravity(Gravity.CENTER);
            tabwidgetText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } catch (Exception e) {
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ViewGroup.LayoutParams tabwidget_params = widget.getLayoutParams();
        ViewGroup.LayoutParams tabwidget1_params = tabwidgetview1.getLayoutParams();
        ViewGroup.LayoutParams tabwidget2_params = tabwidgetview2.getLayoutParams();
        ViewGroup.LayoutParams tabwidget3_params = tabwidgetview3.getLayoutParams();

        // Fixed base widths 260, 338 and 168 add up to 766. On wider screens the extra width is
        // split evenly across the three tabs with integer division. For a screen width of 1080:
        // (1080-766)/3 = 104, so the tabs are 364, 442 and 272, and the strip is 1078 wide. The
        // remainder is dropped.
        if (width > 766) {
            int plus_width = (width-766)/3;
            tabwidget1_params.width = plus_width+260;
            tabwidget2_params.width = plus_width+338;
            tabwidget3_params.width = plus_width+168;

            int tabwidget_sum = tabwidget1_params.width + tabwidget2_params.width + tabwidget3_params.width;
            tabwidget_params.width = tabwidget_sum;
        } else {
            tabwidget1_params.width = 260;
            tabwidget2_params.width = 338;
            tabwidget3_params.width = 168;

            int tabwidget_sum = tabwidget1_params.width + tabwidget2_params.width + tabwidget3_params.width;
            tabwidget_params.width = tabwidget_sum;
        }

        widget.setLayoutParams(tabwidget_params);
        tabHost.getTabWidget().getChildAt(0).setLayoutParams(tabwidget1_params);
        tabHost.getTabWidget().getChildAt(1).setLayoutParams(tabwidget2_params);
        tabHost.getTabWidget().getChildAt(2).setLayoutParams(tabwidget3_params);

        widget.requestLayout();
        tabHost.requestLayout();

        final ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);

        // The underline bar starts under the first tab, so it takes the first tab's width from the
        // layout params. getWidth would still be 0 because no layout pass has run yet.
        ViewGroup.LayoutParams anim_bar_params = sos_anim_bar.getLayoutParams();
        anim_bar_params.width = tabwidget1_params.width;
        sos_anim_bar.requestLayout();

        final TextView text_host1 = (TextView) tabwidgetview1.findViewById(android.R.id.title);
        final TextView text_host2 = (TextView) tabwidgetview2.findViewById(android.R.id.title);
        final TextView text_host3 = (TextView) tabwidgetview3.findViewById(android.R.id.title);

        text_host1.setTextColor(Color.parseColor("#2f6fd1"));
        text_host2.setTextColor(Color.parseColor("#333333"));
        text_host3.setTextColor(Color.parseColor("#333333"));
        text_host1.setTypeface(medium_typeface);
        text_host2.setTypeface(medium_typeface);
        text_host3.setTypeface(medium_typeface);
        text_host1.setAllCaps(false);
        text_host2.setAllCaps(false);
        text_host3.setAllCaps(false);

        // Opens directly on the second tab. The bar's width and offset come from the layout
        // params, not from getWidth, for the same reason: the views have not been measured yet.
        // tab_page_flag is set so the click handlers know the current tab.
        if(tab_position == 1) {
            tabHost.setCurrentTab(1);
            tab_scrollview.smoothScrollTo(tabwidget1_params.width, 0);

            text_host1.setTextColor(Color.parseColor("#333333"));
            text_host2.setTextColor(Color.parseColor("#2f6fd1"));
            text_host3.setTextColor(Color.parseColor("#333333"));

            tabHost.setCurrentTab(1);
            tab_page_flag = 1;

            ViewGroup.LayoutParams anim_bar_params_2 = sos_anim_bar.getLayoutParams();
            anim_bar_params_2.width = tabwidget2_params.width;
            sos_anim_bar.requestLayout();

            sos_anim_bar.animate().translationX(tabwidget1_params.width).withLayer();
        }

        // Selecting tab 0 scrolls the strip to the start, recolours the titles, and moves the bar
        // to x = 0 with tab 0's measured width. The two branches are identical and differ only in
        // the tab being left.
        tabwidgetview1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                tab_scrollview.smoothScrollTo(0, 0);

                if (tab_page_flag == 1) {
                    text_host1.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(0);
                    tab_page_flag = 0;

                    ViewGroup.LayoutParams anim_bar_params = sos_anim_bar.getLayoutParams();
                    anim_bar_params.width = tabwidgetview1.getWidth();
                    sos_anim_bar.requestLayout();

                    sos_anim_bar.animate().translationX(0).withLayer();
                } else if (tab_page_flag == 2) {
                    text_host1.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(0);
                    tab_page_flag = 0;

                    ViewGroup.LayoutParams anim_bar_params = sos_anim_bar.getLayoutParams();
                    anim_bar_params.width = tabwidgetview1.getWidth();
                    sos_anim_bar.requestLayout();

                    sos_anim_bar.animate().translationX(0).withLayer();
                }
            }
        });

        // Selecting tab 1 scrolls the strip and slides the bar to an offset equal to the first
        // tab's width. The bar takes the second tab's width.
        tabwidgetview2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                tab_scrollview.smoothScrollTo(tabwidgetview1.getWidth(), 0);

                if (tab_page_flag == 0) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(1);
                    tab_page_flag = 1;

                    ViewGroup.LayoutParams anim_bar_params = sos_anim_bar.getLayoutParams();
                    anim_bar_params.width = tabwidgetview2.getWidth();
                    sos_anim_bar.requestLayout();

                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth()).withLayer();
                } else if (tab_page_flag == 2) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(1);
                    tab_page_flag = 1;

                    ViewGroup.LayoutParams anim_bar_params = sos_anim_bar.getLayoutParams();
                    anim_bar_params.width = tabwidgetview2.getWidth();
                    sos_anim_bar.requestLayout();

                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth()).withLayer();
                }
            }
        });

        // Selecting tab 2 scrolls the strip and slides the bar by the sum of the first two tab
        // widths. With the 1080-pixel example above, the offset is 364 + 442 = 806.
        tabwidgetview3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                tab_scrollview.smoothScrollTo(tabwidgetview1.getWidth() + tabwidgetview2.getWidth(), 0);

                if (tab_page_flag == 0) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#2f6fd1"));

                    tabHost.setCurrentTab(2);
                    tab_page_flag = 2;

                    ViewGroup.LayoutParams anim_bar_params = sos_anim_bar.getLayoutParams();
                    anim_bar_params.width = tabwidgetview3.getWidth();
                    sos_anim_bar.requestLayout();

                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth() + tabwidgetview2.getWidth()).withLayer();
                } else if (tab_page_flag == 1) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#2f6fd1"));

                    tabHost.setCurrentTab(2);
                    tab_page_flag = 2;

                    ViewGroup.LayoutParams anim_bar_params = sos_anim_bar.getLayoutParams();
                    anim_bar_params.width = tabwidgetview3.getWidth();
                    sos_anim_bar.requestLayout();

                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth() + tabwidgetview2.getWidth()).withLayer();
                }
            }
        });

        // The switches are set from the stored values before any change listener is attached.
        // Loading the screen therefore neither fires SmartTracker calls nor writes to the
        // database.
        if (device_array.get(position).getSos_device_sound() == 1) {
            sos_device_sound_switch.setChecked(true);
        } else {
            sos_device_sound_switch.setChecked(false);
        }

        if (device_array.get(position).getSos_phone_sound() == 1) {
            sos_phone_sound_switch.setChecked(true);
            sos_phone_sound_seekbar.setEnabled(true);
            sos_phone_sound_img.setImageResource(R.drawable.list_sound);
        } else {
            sos_phone_sound_switch.setChecked(false);
            sos_phone_sound_seekbar.setEnabled(false);
            sos_phone_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        if (device_array.get(position).getSos_location_tracking() == 1) {
            sos_location_tracking_switch.setChecked(true);
        } else {
            sos_location_tracking_switch.setChecked(false);
        }

        if (device_array.get(position).getSos_recording() == 1) {
            sos_recording_switch.setChecked(true);
        } else {
            sos_recording_switch.setChecked(false);
        }

        if (device_array.get(position).getSos_video_recording() == 1) {
            sos_video_recording_switch.setChecked(true);
        } else {
            sos_video_recording_switch.setChecked(false);
        }

        if (device_array.get(position).getLocation_check() == 1) {
            location_check_switch.setChecked(true);
        } else {
            location_check_switch.setChecked(false);
        }

        if (device_array.get(position).getAlarm_from_phone() == 1) {
            alarm_from_phone_switch.setChecked(true);
            alarm_from_phone_seekbar.setEnabled(true);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
        } else {
            alarm_from_phone_switch.setChecked(false);
            alarm_from_phone_seekbar.setEnabled(false);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        if (device_array.get(position).getAlarm_from_tracker() == 1) {
            alarm_from_tracker_switch.setChecked(true);
        } else {
            alarm_from_tracker_switch.setChecked(false);
        }

        if (device_array.get(position).getRange_entry_alarm() == 1) {
            range_entry_alarm_switch.setChecked(true);
            range_entry_alarm_seekbar.setEnabled(true);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);
        } else {
            range_entry_alarm_switch.setChecked(false);
            range_entry_alarm_seekbar.setEnabled(false);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        if (device_array.get(position).getPhone_finding_alarm() == 1) {
            phone_finding_alarm_switch.setChecked(true);
            phone_finding_alarm_seekbar.setEnabled(true);
            phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound);
        } else {
            phone_finding_alarm_switch.setChecked(false);
            phone_finding_alarm_seekbar.setEnabled(false);
            phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        // Setting the progress before the seek bar listeners exist keeps the initial values from
        // triggering the low-volume popup or a database write.
        sos_phone_sound_seekbar.setProgress(device_array.get(position).getSos_phone_sound_volume());
        alarm_from_phone_seekbar.setProgress(device_array.get(position).getAlarm_from_phone_volume());
        range_entry_alarm_seekbar.setProgress(device_array.get(position).getRange_entry_alarm_volume());
        phone_finding_alarm_seekbar.setProgress(device_array.get(position).getPhone_finding_alarm_volume());

        // Keep the last accepted volume of each seek bar. The listeners compare a new progress
        // against these values to detect a drop from 70 or above to below 70.
        current_sos_phone_volume = device_array.get(position).getSos_phone_sound_volume();
        current_alarm_from_phone_volume = device_array.get(position).getAlarm_from_phone_volume();
        current_range_entry_alarm_volume = device_array.get(position).getRange_entry_alarm_volume();
        current_phone_finding_alarm_volume = device_array.get(position).getPhone_finding_alarm_volume();

        // Toggles the tracker-side SOS sound. The change goes to the Device and to SmartTracker as
        // a boolean, and is then saved.
        sos_device_sound_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    device_array.get(position).setSos_device_sound(1);
                    smartTracker.setSos_device_sound(device_array.get(position).getMac(), true);
                } else {
                    device_array.get(position).setSos_device_sound(0);
                    smartTracker.setSos_device_sound(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // Besides the stored value, the phone SOS sound switch enables or disables its volume seek
        // bar and swaps the speaker icon, so the volume can only be changed while the sound is on.
        sos_phone_sound_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    device_array.get(position).setSos_phone_sound(1);

                    sos_phone_sound_img.setImageResource(R.drawable.list_sound);
                    sos_phone_sound_seekbar.setEnabled(true);

                    smartTracker.setSos_phone_sound(device_array.get(position).getMac(), true);
                } else {
                    device_array.get(position).setSos_phone_sound(0);

                    sos_phone_sound_img.setImageResource(R.drawable.list_sound_off);
                    sos_phone_sound_seekbar.setEnabled(false);

                    smartTracker.setSos_phone_sound(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // Turning the switch on shows a one-button notice and enables tracking right away. Turning
        // it off only opens a two-button confirmation. The Device keeps tracking at 1 until
        // sos_tracking_switch("ok") clears it. When the popup flag is set, both branches are
        // skipped.
        sos_location_tracking_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!sos_location_tracking_popup_flag) {
                    if (isChecked) {
                        Bundle mbundle = new Bundle();
                        mbundle.putString("Message", "gps_tracking_popup");
                        Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                        mintent.putExtras(mbundle);

                        PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            mpending.send();
                        } catch (PendingIntent.CanceledException e) {
                        }

                        device_array.get(position).setSos_location_tracking(1);
                        smartTracker.setSos_location_tracking(device_array.get(position).getMac(), true);
                    } else {
                        Bundle mbundle = new Bundle();
                        mbundle.putString("Message", "sos_tracking_off_popup");
                        Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                        mintent.putExtras(mbundle);

                        PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            mpending.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }

                // Reset on every call, so the flag can suppress at most the one listener run that
                // follows sos_tracking_switch("deny").
                sos_location_tracking_popup_flag = false;

                db_setting();
            }
        });

        // Audio and video recording exclude each other. Turning audio on while video is stored as
        // on reverts the switch and asks for confirmation instead of enabling it. Turning audio
        // off while it is stored as on reverts the switch and asks for confirmation, so audio is
        // only ever cleared through one of the public methods below.
        sos_recording_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if(device_array.get(position).getSos_video_recording()==1) {

                        // setChecked from inside the listener runs the listener again with
                        // isChecked false. Because the stored audio value is still 0, that inner
                        // run only calls db_setting.
                        sos_recording_switch.setChecked(false);

                        Bundle mbundle = new Bundle();
                        mbundle.putString("Message", "audio_record_enable");
                        Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                        mintent.putExtras(mbundle);

                        PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            mpending.send();
                        } catch (PendingIntent.CanceledException ignored) {
                        }
                    } else {
                        device_array.get(position).setSos_recording(1);
                        smartTracker.setSos_recording(device_array.get(position).getMac(), true);
                    }
                } else {
                    // Re-checking the switch runs the listener again with isChecked true. If video
                    // is stored as off, that inner run re-stores audio as 1 and sends it to
                    // SmartTracker again before the popup opens.
                    if(device_array.get(position).getSos_recording()==1) {
                        sos_recording_switch.setChecked(true);

                        Bundle mbundle = new Bundle();
                        mbundle.putString("Message", "audio_record_disable_sos");
                        Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                        mintent.putExtras(mbundle);

                        PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            mpending.send();
                        } catch (PendingIntent.CanceledException ignored) {
                        }
                    }
                }

                db_setting();
            }
        });

        // Same mutual exclusion as the audio switch. Enabling video also needs the overlay
        // permission on API 23 and above.
        sos_video_recording_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if(device_array.get(position).getSos_recording()==1) {

                        sos_video_recording_switch.setChecked(false);

                        Bundle mbundle = new Bundle();
                        mbundle.putString("Message", "video_record_enable");
                        Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                        mintent.putExtras(mbundle);

                        PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            mpending.send();
                        } catch (PendingIntent.CanceledException ignored) {
                        }
                    } else {
                        // Without the overlay permission the switch is turned back off and the
                        // system overlay settings are opened with request code 1000.
                        // onActivityResult decides the final state when that screen returns.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (Settings.canDrawOverlays(getApplicationContext())) {
                                device_array.get(position).setSos_video_recording(1);
                                smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);
                            } else {
                                sos_video_recording_switch.setChecked(false);

                                Intent mintent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(mintent, 1000);
                            }
                        } else {
                            device_array.get(position).setSos_video_recording(1);
                            smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);
                        }
                    }
                } else {
                    if(device_array.get(position).getSos_video_recording()==1) {
                        sos_video_recording_switch.setChecked(true);

                        Bundle mbundle = new Bundle();
                        mbundle.putString("Message", "video_record_disable_sos");
                        Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                        mintent.putExtras(mbundle);

                        PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            mpending.send();
                        } catch (PendingIntent.CanceledException ignored) {
                        }
                    }
                }

                db_setting();
            }
        });

        // Turning location checking on also shows a one-button notice. Turning it off only updates
        // the Device and SmartTracker.
        location_check_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    device_array.get(position).setLocation_check(1);
                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), true);

                    Bundle mbundle = new Bundle();
                    mbundle.putString("Message", "gps_notice_popup");
                    Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    mintent.putExtras(mbundle);

                    PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        mpending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                } else {
                    device_array.get(position).setLocation_check(0);
                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // This switch drives SmartTracker's disconnect-phone setting and gates its volume seek bar
        // and icon in the same way as the SOS phone sound switch.
        alarm_from_phone_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    device_array.get(position).setAlarm_from_phone(1);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
                    alarm_from_phone_seekbar.setEnabled(true);

                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), true);
                } else {
                    device_array.get(position).setAlarm_from_phone(0);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
                    alarm_from_phone_seekbar.setEnabled(false);

                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // Maps to SmartTracker's disconnect-tracker setting. It has no volume control.
        alarm_from_tracker_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    device_array.get(position).setAlarm_from_tracker(1);
                    smartTracker.setTrackers_disconnect_tracker(device_array.get(position).getMac(),true);
                } else {
                    device_array.get(position).setAlarm_from_tracker(0);
                    smartTracker.setTrackers_disconnect_tracker(device_array.get(position).getMac(),false);
                }

                db_setting();
            }
        });

        // Maps to SmartTracker's connect-phone setting and gates the range entry volume seek bar.
        range_entry_alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    device_array.get(position).setRange_entry_alarm(1);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);
                    range_entry_alarm_seekbar.setEnabled(true);

                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), true);
                } else {
                    device_array.get(position).setRange_entry_alarm(0);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
                    range_entry_alarm_seekbar.setEnabled(false);

                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // Maps to SmartTracker's find-phone setting and gates its volume seek bar.
        phone_finding_alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    device_array.get(position).setPhone_finding_alarm(1);
                    phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound);
                    phone_finding_alarm_seekbar.setEnabled(true);

                    smartTracker.setTrackers_find_phone(device_array.get(position).getMac(), true);
                } else {
                    device_array.get(position).setPhone_finding_alarm(0);
                    phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
                    phone_finding_alarm_seekbar.setEnabled(false);

                    smartTracker.setTrackers_find_phone(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // Runs for user drags and for programmatic setProgress calls alike, because fromUser is
        // ignored. Every change is sent to SmartTracker and written to the database.
        sos_phone_sound_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Warns only when the volume crosses from 70 or above to below 70. From 80 to 65
                // it warns; from 65 to 50 it does not, because the stored volume is already below
                // 70. The new value is stored either way. sos_phone_volume_popup_deny can then put
                // it back to 70.
                if(current_sos_phone_volume>=70 && progress<70) {
                    Bundle mbundle = new Bundle();
                    mbundle.putString("Message", "hero_sos_phone_volume_popup");
                    Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    mintent.putExtras(mbundle);

                    PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        mpending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }

                device_array.get(position).setSos_phone_sound_volume(progress);
                current_sos_phone_volume = progress;

                smartTracker.setSos_phone_sound_volume(device_array.get(position).getMac(), progress);
                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same threshold rule as the SOS volume, using the disconnect-phone volume on
        // SmartTracker.
        alarm_from_phone_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(current_alarm_from_phone_volume>=70 && progress<70) {
                    Bundle mbundle = new Bundle();
                    mbundle.putString("Message", "hero_alarm_from_phone_volume_popup");
                    Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    mintent.putExtras(mbundle);

                    PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        mpending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }

                device_array.get(position).setAlarm_from_phone_volume(progress);
                current_alarm_from_phone_volume = progress;

                smartTracker.setTrackers_disconnect_phone_volume(device_array.get(position).getMac(), progress);
                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same threshold rule, applied to the connect-phone volume.
        range_entry_alarm_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(current_range_entry_alarm_volume>=70 && progress<70) {
                    Bundle mbundle = new Bundle();
                    mbundle.putString("Message", "hero_range_entry_alarm_volume_popup");
                    Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    mintent.putExtras(mbundle);

                    PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        mpending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }

                device_array.get(position).setRange_entry_alarm_volume(progress);
                current_range_entry_alarm_volume = progress;

                smartTracker.setTrackers_connect_phone_volume(device_array.get(position).getMac(), progress);
                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same threshold rule, applied to the find-phone volume.
        phone_finding_alarm_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(current_phone_finding_alarm_volume>=70 && progress<70) {
                    Bundle mbundle = new Bundle();
                    mbundle.putString("Message", "hero_phone_finding_alarm_volume_popup");
                    Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    mintent.putExtras(mbundle);

                    PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        mpending.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }

                device_array.get(position).setPhone_finding_alarm_volume(progress);
                current_phone_finding_alarm_volume = progress;

                smartTracker.setTrackers_find_phone_volume(device_array.get(position).getMac(), progress);
                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The editor starts with the current name. The rename button leaves it unchanged, so a
        // cancelled edit keeps its text until the activity is recreated.
        rename_edittext.setText(device_array.get(position).getDevicename());

        // The keyboard's Done action commits the rename. Other editor actions return false and are
        // left to the default handling.
        rename_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    rename_action();

                    handled = true;
                }
                return handled;
            }
        });

        // Swaps the name label for the editor, puts the cursor after the last character and forces
        // the soft keyboard open.
        OnClickListener rename_btn_click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                rename_flag = true;

                findViewById(R.id.detail_sos_name_layout).setVisibility(View.GONE);
                findViewById(R.id.detail_sos_edit_layout).setVisibility(View.VISIBLE);

                rename_edittext.requestFocus();
                rename_edittext.setSelection(rename_edittext.getText().length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        };

        // The editor is hidden at start, so the name label is visible until the rename button is
        // tapped.
        findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);

        OnClickListener edit_rename_btn_click = new OnClickListener() {
            @Override
            public void onClick(View v) {

                rename_action();

            }
        };

        // Cancels renaming without saving: the label comes back, the keyboard closes, and the
        // Device name is left unchanged.
        OnClickListener edit_rename_x_btn_click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                rename_flag = false;

                findViewById(R.id.detail_sos_name_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(),0);
            }
        };

        // Deleting does not happen here. It only opens the two-button delete confirmation, and
        // both delete buttons share this listener.
        OnClickListener delete_btn_click = new OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle mbundle = new Bundle();
                mbundle.putString("Message", "device_delete_popup_sos");
                Intent mintent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                mintent.putExtras(mbundle);

                PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    mpending.send();
                } catch (PendingIntent.CanceledException e) {
                }

            }
        };

        // Releases the SmartTracker binding before opening the patient settings for this MAC.
        // Failures while unbinding are ignored. onDestroy unbinds again later.
        OnClickListener patient_btn_click = new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    smartTracker.unbind(getApplicationContext());
                } catch (Exception e) {
                }

                Intent change_page = new Intent(getApplicationContext(), Patient_Setting.class).putExtra("mac", device_array.get(position).getMac());
                startActivity(change_page);
            }
        };

        // Opens the audio record list once per visit. The flag stays set until onResume runs.
        OnClickListener record_list_btn_click = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!record_list_click_flag) {
                    record_list_click_flag = true;

                    Intent record_list = new Intent(getApplicationContext(), RecordList.class);
                    startActivity(record_list);
                }

            }
        };

        // Shares record_list_click_flag with the audio list, so after opening either list neither
        // can open again until onResume.
        OnClickListener video_list_btn_click = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!record_list_click_flag) {
                    record_list_click_flag = true;

                    Intent video_list = new Intent(getApplicationContext(), VideoList.class);
                    startActivity(video_list);
                }

            }
        };

        // Opens the SOS friend screen with the extra flag "activity".
        OnClickListener sos_friend_btn = new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sos_friend = new Intent(getApplicationContext(), SOS_Friend.class);
                sos_friend.putExtra("flag", "activity");
                startActivity(sos_friend);

            }
        };


        // Both the patient label and its icon open the patient settings, and both delete buttons
        // show the same confirmation.
        findViewById(R.id.detail_sos_rename_btn).setOnClickListener(rename_btn_click);
        findViewById(R.id.detail_sos_edit_rename_btn).setOnClickListener(edit_rename_btn_click);
        findViewById(R.id.detail_sos_edit_rename_x_btn).setOnClickListener(edit_rename_x_btn_click);
        findViewById(R.id.patient_setting_text).setOnClickListener(patient_btn_click);
        findViewById(R.id.patient_setting_img).setOnClickListener(patient_btn_click);
        findViewById(R.id.sos_record_list_btn).setOnClickListener(record_list_btn_click);
        findViewById(R.id.sos_video_record_list_btn).setOnClickListener(video_list_btn_click);
        findViewById(R.id.sos_call_btn).setOnClickListener(sos_friend_btn);
        findViewById(R.id.detail_sos_setting_delete_btn1).setOnClickListener(delete_btn_click);
        findViewById(R.id.detail_sos_setting_delete_btn2).setOnClickListener(delete_btn_click);
        findViewById(R.id.detail_sos_setting_back_btn).setOnClickListener(back_btn_click);

    }

    /**
     * Restores the SOS phone volume to 70. current_sos_phone_volume is set before setProgress, so
     * the listener call that setProgress triggers sees 70 to 70, shows no popup, and writes 70
     * once more.
     */
    public void sos_phone_volume_popup_deny() {

        device_array.get(position).setSos_phone_sound_volume(70);
        current_sos_phone_volume = 70;

        smartTracker.setSos_phone_sound_volume(device_array.get(position).getMac(), 70);
        db_setting();

        sos_phone_sound_seekbar.setProgress(70);
    }

    /**
     * Same reset to 70 for the disconnect-phone volume, in the same order: model, tracker,
     * database, then seek bar.
     */
    public void alarm_from_phone_volume_popup_deny() {

        device_array.get(position).setAlarm_from_phone_volume(70);
        current_alarm_from_phone_volume = 70;

        smartTracker.setTrackers_disconnect_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();

        alarm_from_phone_seekbar.setProgress(70);
    }

    /**
     * Same reset to 70 for the connect-phone volume.
     */
    public void range_entry_alarm_volume_popup_deny() {

        device_array.get(position).setRange_entry_alarm_volume(70);
        current_range_entry_alarm_volume = 70;

        smartTracker.setTrackers_connect_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();

        range_entry_alarm_seekbar.setProgress(70);
    }

    /**
     * Same reset to 70 for the find-phone volume.
     */
    public void phone_finding_alarm_volume_popup_deny() {

        device_array.get(position).setPhone_finding_alarm_volume(70);
        current_phone_finding_alarm_volume = 70;

        smartTracker.setTrackers_find_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();

        phone_finding_alarm_seekbar.setProgress(70);
    }

    /**
     * Commits the text in the rename editor. An empty name only shows a notice and leaves the
     * editor open. Otherwise the name goes to SmartTracker and the Device, the label is updated,
     * the editor closes, the row is saved and MainActivity reloads. Whitespace-only names are
     * accepted because only the length is checked.
     */
    public void rename_action() {

        if(rename_edittext.getText().length() == 0) {

            Bundle mbundle = new Bundle();
            mbundle.putString("Message", "registration_empty_nickname");
            Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            mintent.putExtras(mbundle);

            PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
            try {
                mpending.send();
            } catch (PendingIntent.CanceledException e) {
            }

        } else {
            rename_flag = false;
            smartTracker.setTrackers_name(device_array.get(position).getMac(), rename_edittext.getText().toString());

            device_array.get(position).setDevicename(rename_edittext.getText().toString());

            device_name.setText(device_array.get(position).getDevicename());

            findViewById(R.id.detail_sos_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);

            String setting_device_name = device_array.get(position).getDevicename();

            // Writes the same 18 values as db_setting. Unlike db_setting, it does not refresh the
            // application-wide device list.
            dbHelper.device_sos_setting(device_array.get(position).getMac(), setting_device_name, Integer.toString(device_array.get(position).getLocation_check()), Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()), Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()), Integer.toString(device_array.get(position).getVibration_mode()), Integer.toString(device_array.get(position).getAlarm_from_phone_volume()), Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()), Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()), Integer.toString(device_array.get(position).getSos_location_tracking()), Integer.toString(device_array.get(position).getSos_recording()), Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()), Integer.toString(device_array.get(position).getCamera_mode()));

            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
        }

    }

    /**
     * Field listener for the back button: tell MainActivity to reload, then finish. onStop then
     * saves and uploads.
     */
    OnClickListener back_btn_click = new OnClickListener() {
        @Override
        public void onClick(View v) {

            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);

            finish();
        }
    };

    /**
     * Leaves video recording and switches to audio. The Device is updated before each setChecked
     * call, so the listeners those calls trigger see the new values and do not reopen the
     * confirmation popups.
     */
    public void video_record_cancel() {
        device_array.get(position).setSos_video_recording(0);
        smartTracker.setSos_video_recording(device_array.get(position).getMac(), false);
        sos_video_recording_switch.setChecked(false);

        device_array.get(position).setSos_recording(1);
        smartTracker.setSos_recording(device_array.get(position).getMac(), true);
        sos_recording_switch.setChecked(true);

        db_setting();
    }

    /**
     * Leaves audio recording and tries to switch to video. Without overlay permission on API 23
     * and above, video stays off and the overlay settings screen opens. In that case both
     * recording modes end up off until onActivityResult runs.
     */
    public void audio_record_cancel() {
        device_array.get(position).setSos_recording(0);
        smartTracker.setSos_recording(device_array.get(position).getMac(), false);
        sos_recording_switch.setChecked(false);

        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(getApplicationContext())) {
                device_array.get(position).setSos_video_recording(1);
                smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);
                sos_video_recording_switch.setChecked(true);
            } else {
                sos_video_recording_switch.setChecked(false);

                Intent mintent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(mintent, 1000);
            }
        } else {
            device_array.get(position).setSos_video_recording(1);
            smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);
            sos_video_recording_switch.setChecked(true);
        }

        db_setting();
    }

    /**
     * Switches from audio to video. Both values are stored before either switch moves, for the
     * same reason as in video_record_cancel. The video switch listener still runs the overlay
     * permission check when it is turned on.
     */
    public void video_record_enable() {
        device_array.get(position).setSos_recording(0);
        smartTracker.setSos_recording(device_array.get(position).getMac(), false);

        device_array.get(position).setSos_video_recording(1);
        smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);

        sos_recording_switch.setChecked(false);
        sos_video_recording_switch.setChecked(true);

        db_setting();
    }

    /**
     * Switches from video to audio, mirroring video_record_enable.
     */
    public void audio_record_enable() {
        device_array.get(position).setSos_video_recording(0);
        smartTracker.setSos_video_recording(device_array.get(position).getMac(), false);

        device_array.get(position).setSos_recording(1);
        smartTracker.setSos_recording(device_array.get(position).getMac(), true);

        sos_video_recording_switch.setChecked(false);
        sos_recording_switch.setChecked(true);

        db_setting();
    }

    /**
     * Handles the return from the overlay settings screen with request code 1000. If the
     * permission is now granted, or the API level is below 23, video is selected and audio
     * cleared. Otherwise audio is selected instead. Other request codes are ignored, and the
     * listeners fired by setChecked do the saving.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1000) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this)) {
                    device_array.get(position).setSos_video_recording(1);
                    smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);

                    device_array.get(position).setSos_recording(0);
                    smartTracker.setSos_recording(device_array.get(position).getMac(), false);

                    sos_video_recording_switch.setChecked(true);
                    sos_recording_switch.setChecked(false);
                } else {
                    device_array.get(position).setSos_video_recording(0);
                    smartTracker.setSos_video_recording(device_array.get(position).getMac(), false);

                    device_array.get(position).setSos_recording(1);
                    smartTracker.setSos_recording(device_array.get(position).getMac(), true);

                    sos_video_recording_switch.setChecked(false);
                    sos_recording_switch.setChecked(true);
                }
            } else {
                device_array.get(position).setSos_video_recording(1);
                smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);

                device_array.get(position).setSos_recording(0);
                smartTracker.setSos_recording(device_array.get(position).getMac(), false);

                sos_video_recording_switch.setChecked(true);
                sos_recording_switch.setChecked(false);
            }
        }
    }
    /**
     * Posts every setting of the current device to the server as a form body on a background
     * thread. The reply is read but not used; doInBackground returns the empty response field.
     */
    class HttpTask_setting extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://tracker-api.example/devicesetting.php";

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
                        return hv.verify("tracker-api.example", session);
                    }
                };
                urlConnection.setHostnameVerifier(hostnameVerifier);

                urlConnection.setRequestMethod("POST");

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The device key sent is macname, a hyphen and the MAC, which matches the device
                // name line in the About tab. The parameter names differ from the Device getters,
                // for example sos_phone_alarm for getSos_phone_sound.
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);

                params.add(new BasicNameValuePair("mac", device_array.get(position).getMacname()+"-"+device_array.get(position).getMac()));
                params.add(new BasicNameValuePair("devicename", device_array.get(position).getDevicename()));
                params.add(new BasicNameValuePair("location_check", Integer.toString(device_array.get(position).getLocation_check())));
                params.add(new BasicNameValuePair("alarm_from_phone", Integer.toString(device_array.get(position).getAlarm_from_phone())));
                params.add(new BasicNameValuePair("alarm_from_tracker", Integer.toString(device_array.get(position).getAlarm_from_tracker())));
                params.add(new BasicNameValuePair("range_entry_alarm", Integer.toString(device_array.get(position).getRange_entry_alarm())));
                params.add(new BasicNameValuePair("phone_finding_alarm", Integer.toString(device_array.get(position).getPhone_finding_alarm())));
                params.add(new BasicNameValuePair("vibration_mode", Integer.toString(device_array.get(position).getVibration_mode())));
                params.add(new BasicNameValuePair("alarm_from_phone_volume", Integer.toString(device_array.get(position).getAlarm_from_phone_volume())));
                params.add(new BasicNameValuePair("range_entry_alarm_volume", Integer.toString(device_array.get(position).getRange_entry_alarm_volume())));
                params.add(new BasicNameValuePair("phone_finding_alarm_volume", Integer.toString(device_array.get(position).getPhone_finding_alarm_volume())));
                params.add(new BasicNameValuePair("sos_phone_alarm", Integer.toString(device_array.get(position).getSos_phone_sound())));
                params.add(new BasicNameValuePair("sos_device_alarm", Integer.toString(device_array.get(position).getSos_device_sound())));
                params.add(new BasicNameValuePair("sos_alarm_volume" , Integer.toString(device_array.get(position).getSos_phone_sound_volume())));
                params.add(new BasicNameValuePair("sos_location_check", Integer.toString(device_array.get(position).getSos_location_tracking())));
                params.add(new BasicNameValuePair("sos_record_check", Integer.toString(device_array.get(position).getSos_recording())));
                params.add(new BasicNameValuePair("sos_video_record_check", Integer.toString(device_array.get(position).getSos_video_recording())));
                params.add(new BasicNameValuePair("camera_mode", Integer.toString(device_array.get(position).getCamera_mode())));

                // The body is written and the stream closed before connect(). Because output is
                // enabled, the body is sent as the POST payload.
                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = null;
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                StringBuilder sb = new StringBuilder();

                // The body is read only for HTTP 200. Any other status leaves sb empty without an
                // error.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    for (; ; ) {
                        String strline = reader.readLine();
                        if (strline == null) break;
                        sb.append(strline + "\n");
                    }
                    reader.close();
                }
                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();

                // A malformed URL or any I/O failure shows the no-internet notice. The settings
                // are already in the database, so only the upload is lost.
                Bundle mbundle = new Bundle();
                mbundle.putString("Message", "internet_disable");
                Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                mintent.putExtras(mbundle);

                PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    mpending.send();
                } catch (PendingIntent.CanceledException error) {
                }

            } catch (IOException e) {
                e.printStackTrace();

                Bundle mbundle = new Bundle();
                mbundle.putString("Message", "internet_disable");
                Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                mintent.putExtras(mbundle);

                PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    mpending.send();
                } catch (PendingIntent.CanceledException error) {
                }

            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return response;
        }

        protected void onPostExecute(String page) {
            super.onPostExecute(page);
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded string with names and values encoded as UTF-8.
     * For example, pairs ("mac", "A-B") and ("devicename", "My tag") give
     * "mac=A-B&devicename=My+tag". An empty list gives an empty string.
     */
    private String getURLQuery(List<BasicNameValuePair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        try {
            for (BasicNameValuePair pair : params) {
                if (first) first = false;
                else result.append("&");

                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Opens the system location settings only when the GPS provider is off and the
     * allowed-providers setting is not exactly "network". With network location on, nothing opens;
     * with no providers allowed, the settings screen opens.
     */
    public void gps_on()
    {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        //GPS 설정화면으로 Intent
        if (!enabled && !Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equalsIgnoreCase("network") ) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Same check and action as gps_on.
     */
    public void gps_tracking_on() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        //GPS 설정화면으로 Intent
        if (!enabled && !Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equalsIgnoreCase("network") ) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Asks the server to delete the device, keyed by macname, a hyphen and the MAC. It removes the
     * device from SmartTracker only if the reply body, trimmed, is exactly "success".
     */
    class HttpTask_delete extends AsyncTask<Void, Void, String> {
        String response = "";
        String urlString = "https://tracker-api.example/devicedelete.php";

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
                        return hv.verify("tracker-api.example", session);
                    }
                };
                urlConnection.setHostnameVerifier(hostnameVerifier);

                urlConnection.setRequestMethod("POST");

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);

                params.add(new BasicNameValuePair("mac", device_array.get(position).getMacname()+"-"+device_array.get(position).getMac()));

                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = null;
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();
                StringBuilder sb = new StringBuilder();

                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    for (; ; ) {
                        String strline = reader.readLine();
                        if (strline == null) break;
                        sb.append(strline + "\n");
                    }
                    reader.close();
                }

                urlConnection.disconnect();

                // A non-200 status leaves sb empty, so it lands here too and shows the no-internet
                // notice, the same as a reply with other text.
                if(sb.toString().trim().equals("success")){
                    smartTracker.Trackers_delete(device_array.get(position).getMac());
                } else {
                    Bundle mbundle = new Bundle();
                    mbundle.putString("Message", "internet_disable");

                    Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    mintent.putExtras(mbundle);

                    PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        mpending.send();
                    } catch (PendingIntent.CanceledException error) {
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

                Bundle mbundle = new Bundle();
                mbundle.putString("Message", "internet_disable");
                Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                mintent.putExtras(mbundle);

                PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    mpending.send();
                } catch (PendingIntent.CanceledException error) {
                }

            } catch (IOException e) {
                e.printStackTrace();
                Bundle mbundle = new Bundle();
                mbundle.putString("Message", "internet_disable");
                Intent mintent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                mintent.putExtras(mbundle);

                PendingIntent mpending = PendingIntent.getActivity(getApplicationContext(), 0, mintent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    mpending.send();
                } catch (PendingIntent.CanceledException error) {
                }
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return response;
        }

        protected void onPostExecute(String page) {
            super.onPostExecute(page);
        }
    }

    /**
     * Starts the delete request asynchronously and returns immediately. The local database row is
     * removed separately by the delete broadcast handler.
     */
    public void device_delete() {

        try {
            HttpTask_delete htask = new HttpTask_delete();
            htask.execute();
        } catch (Exception e) {
        }

    }

    /**
     * Saves every setting of the current Device into its database row, keyed by MAC. It then
     * replaces the application-wide device list with a fresh, unreversed copy so that other
     * screens read the new values.
     */
    public void db_setting() {
        String setting_device_name = device_array.get(position).getDevicename();
        dbHelper.device_sos_setting( device_array.get(position).getMac(), setting_device_name, Integer.toString(device_array.get(position).getLocation_check()), Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()), Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()), Integer.toString(device_array.get(position).getVibration_mode()) , Integer.toString(device_array.get(position).getAlarm_from_phone_volume()), Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()), Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()) , Integer.toString(device_array.get(position).getSos_location_tracking()), Integer.toString(device_array.get(position).getSos_recording()), Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()), Integer.toString(device_array.get(position).getCamera_mode()));
        applicationClass.device_array = dbHelper.getAllDeviceData();
    }

    /**
     * On leaving the screen, saves the row and uploads all settings, unless the delete broadcast
     * has set callback_kind to "delete". The upload runs in the background and may finish after
     * the activity is gone.
     */
    @Override
    protected void onStop() {

        if(!callback_kind.equals("delete")) {
            String setting_device_name = device_array.get(position).getDevicename();
            dbHelper.device_sos_setting( device_array.get(position).getMac(), setting_device_name, Integer.toString(device_array.get(position).getLocation_check()), Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()), Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()), Integer.toString(device_array.get(position).getVibration_mode()) , Integer.toString(device_array.get(position).getAlarm_from_phone_volume()), Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()), Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()) , Integer.toString(device_array.get(position).getSos_location_tracking()), Integer.toString(device_array.get(position).getSos_recording()), Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()), Integer.toString(device_array.get(position).getCamera_mode()));
            applicationClass.device_array = dbHelper.getAllDeviceData();

            try {
                HttpTask_setting htask = new HttpTask_setting();
                htask.execute();
            } catch (Exception e) {
            }
        }

        super.onStop();
    }

    /**
     * Applies the answer to the turn-off confirmation for location tracking. "deny" keeps tracking
     * on: the flag makes the switch listener skip its popups for this one re-check. "ok" clears
     * tracking. The switch is already off then, so setChecked fires no listener. Any other value
     * only saves.
     */
    public void sos_tracking_switch(String deny) {

        if(deny.equals("deny")) {
            sos_location_tracking_popup_flag = true;
            sos_location_tracking_switch.setChecked(true);
            device_array.get(position).setSos_location_tracking(1);
            smartTracker.setSos_location_tracking(device_array.get(position).getMac(), true);
        } else if(deny.equals("ok")) {
            sos_location_tracking_switch.setChecked(false);
            device_array.get(position).setSos_location_tracking(0);
            smartTracker.setSos_location_tracking(device_array.get(position).getMac(), false);
        }

        db_setting();
    }

    /**
     * Ignores the request code and results and rechecks RECORD_AUDIO directly. Audio recording is
     * turned on when the permission is held and off otherwise, and the row is then saved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            sos_recording_switch.setChecked(true);
            device_array.get(position).setSos_recording(1);
            smartTracker.setSos_recording(device_array.get(position).getMac(), true);
        } else {
            sos_recording_switch.setChecked(false);
            device_array.get(position).setSos_recording(0);
            smartTracker.setSos_recording(device_array.get(position).getMac(), false);
        }

        db_setting();
    }

    /**
     * While renaming, Back closes the editor without saving the name. Otherwise it asks
     * MainActivity to reload and leaves normally.
     */
    @Override
    public void onBackPressed() {

        if(rename_flag) {

            findViewById(R.id.detail_sos_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(),0);

            rename_flag = false;
        } else {
            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
            super.onBackPressed();
        }

    }

    /**
     * Reloads the devices from the database each time the screen returns, reversed so that
     * position still names the same device. The patient label is refreshed because the patient
     * settings screen may have changed alarm_kind. The switches are not reloaded here.
     */
    @Override
    protected void onResume() {

        super.onResume();

        device_array = new ArrayList<Device>();
        device_array = dbHelper.getAllDeviceData();
        Collections.reverse(device_array);

        TextView patient_text = (TextView) findViewById(R.id.patient_text);
        if (device_array.get(position).getAlarm_kind() == 1) {
            patient_text.setText(getString(R.string.patient_setting_layout2));
        } else if (device_array.get(position).getAlarm_kind() == 2) {
            patient_text.setText(getString(R.string.patient_setting_layout3));
        } else if (device_array.get(position).getAlarm_kind() == 3) {
            patient_text.setText(getString(R.string.patient_setting_layout4));
        } else if (device_array.get(position).getAlarm_kind() == 4) {
            patient_text.setText(getString(R.string.patient_setting_layout5));
        } else {
            patient_text.setText(getString(R.string.patient_setting_layout1));
        }

        record_list_click_flag = false;
    }


    /**
     * If another app's activity is now on top, this screen and MainActivity are both finished, so
     * returning to the app starts from scratch. Moving to another screen of this app keeps them.
     */
    @Override
    public void onPause() {

        boolean foreground = isApplicationSentToBackground(this);

        if(foreground) {
            finish();
            try {
                ((MainActivity) MainActivity.mainContext).finish();
            } catch (Exception e) {
            }
        }

        super.onPause();
    }

    /**
     * Looks only at the top activity of the first running task and returns true when it belongs to
     * a different package. With an empty task list it returns false.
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

    /**
     * Unregisters the delete receiver and releases SmartTracker. Errors are ignored, for example
     * when the tracker was already unbound by the patient settings button.
     */
    @Override
    protected void onDestroy() {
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
