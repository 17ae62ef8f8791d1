/*
 * Shows and edits the settings of one tracker device, chosen by the "position" extra, across three
 * tabs, after applying a stored or system language limited to en, ko and ja. Each switch, seekbar,
 * camera label or rename edits the Device object in device_array and passes the same value to
 * smartTracker keyed by the device MAC. Most handlers then call db_setting, which writes the whole
 * record through dbHelper and refreshes GlobalApplication's list. Confirmations run in popup
 * activities started through PendingIntents, and public methods such as the *_popup_deny,
 * *_record_* and sos_tracking_switch ones set a fixed outcome on the same record. onStop writes
 * the record again and posts it to a server, unless a mBroadcastDelete broadcast has already
 * deleted the device.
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

public class Detail_Wallet_Setting extends AppCompatActivity {

    /**
     * Opened in onCreate with name "db" and version 5. Each save of the current device goes
     * through its device_sos_setting call, and it also supplies the reloaded list for
     * GlobalApplication.
     */
    private DBHelper dbHelper;
    /**
     * Every device row loaded in onCreate, in reversed order. Only the element at position is read
     * or changed, and edits stay in this in-memory object until db_setting, rename_action or
     * onStop write it out.
     */
    private ArrayList<Device> device_array;
    /**
     * Only element 0 is used, to choose the credentials that smartTracker is built with.
     */
    private ArrayList<User> user_array;
    /**
     * Index into device_array taken from the "position" intent extra, defaulting to -1. Nearly
     * every handler calls device_array.get(position), so a missing or out-of-range extra makes
     * those calls throw.
     */
    private int position;

    /**
     * The application object, whose public device_array is replaced with a fresh database read
     * after each db_setting and onStop save.
     */
    private GlobalApplication applicationClass;

    private ImageView sos_phone_sound_img, alarm_from_phone_sound_img, range_entry_alarm_sound_img, phone_finding_alarm_sound_img;

    /**
     * Index of the selected tab, 0 to 2. The tab click listeners compare and update it, and
     * onCreate sets it to 1 when the second tab is opened from the start.
     */
    private int tab_page_flag = 0;
    private HorizontalScrollView tab_scrollview;

    /**
     * rename_flag is true while the rename editor is shown, and onBackPressed checks it.
     * sos_location_tracking_popup_flag makes the tracking listener skip its popups for a single
     * change. record_list_click_flag stops repeated taps from starting the record or video list
     * twice before onResume clears it.
     */
    private boolean rename_edit_flag =false, rename_flag = false, sos_location_tracking_popup_flag = false, record_list_click_flag = false;

    /**
     * Action that mReceiver is registered for on LocalBroadcastManager. A broadcast with this
     * action and a true "flag" extra deletes the device.
     */
    public static final String mBroadcastDelete = "mBroadcastDelete";
    private IntentFilter mIntentFilter;

    private EditText rename_edittext;

    private TextView device_name;

    private Switch sos_device_sound_switch, sos_phone_sound_switch, sos_location_tracking_switch, sos_recording_switch, sos_video_recording_switch, location_check_switch, alarm_from_phone_switch,
            alarm_from_tracker_switch, range_entry_alarm_switch, phone_finding_alarm_switch, vibration_mode_switch;

    private SeekBar sos_phone_sound_seekbar, alarm_from_phone_seekbar, range_entry_alarm_seekbar, phone_finding_alarm_seekbar;
    /**
     * Last volume applied per seekbar. Each progress listener compares it with the new progress to
     * detect a drop from 70 or more to below 70, and then stores the new value here.
     */
    private int current_sos_phone_volume, current_alarm_from_phone_volume, current_range_entry_alarm_volume, current_phone_finding_alarm_volume;

    private TextView about_version_text, about_build_text, about_macaddress_text, about_firmware_text, about_devicename_text, about_os_text, about_network_text;

    /**
     * From the "tab_position" extra, default -1. Only the value 1 changes anything: onCreate then
     * opens the second tab.
     */
    private int tab_position;

    private int audio_permission;

    /**
     * Static reference to this activity, assigned in onCreate right after setContentView.
     */
    static Context detail_wallet_setting_context;
    /**
     * The two camera mode labels. Tapping one selects it and recolors both, and handler swaps
     * their fonts.
     */
    private TextView camera1_text, camera2_text;

    /**
     * Built in onCreate from the first user's login type. Each setting change is passed to it
     * keyed by the device MAC, and onDestroy unbinds it.
     */
    SmartTracker smartTracker;

    /**
     * Created with no explicit Looper while the activity is constructed, so it runs messages on
     * the main thread. It only swaps the camera label fonts: what 1 emphasises camera1_text and
     * what 2 emphasises camera2_text. Any other value is ignored.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Both fonts are loaded from assets again on every message rather than cached.
            Typeface regular_font = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
            Typeface medium_font = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

            // what 1 comes from the camera1 click listener (camera mode 1), and what 2 comes from
            // the camera2 listener (camera mode 0).
            if(msg.what == 1){
                camera1_text.setTypeface(medium_font);
                camera2_text.setTypeface(regular_font);
            }else if(msg.what == 2){
                camera1_text.setTypeface(regular_font);
                camera2_text.setTypeface(medium_font);
            }
        }
    };

    /**
     * Handles a delete confirmation. When the mBroadcastDelete action carries flag true, it
     * removes the device row, marks callback_kind as "delete", asks MainActivity to reload and
     * closes this screen. A false or missing flag does nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(mBroadcastDelete)) {
                Boolean receivedBoolean = intent.getBooleanExtra("flag", false);
                if(receivedBoolean) {
                    // Any exception from the row delete is swallowed, and the screen still closes
                    // as if the delete had succeeded.
                    try {
                        dbHelper.device_delete(device_array.get(position).getMac());
                    } catch (Exception e) {

                    }
                    // Must be set before finish(): onStop checks for "delete" and then skips
                    // rewriting the removed row and posting it to the server.
                    callback_kind = "delete";
                    ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
                    // onStop runs after this, but with callback_kind set to "delete" it saves
                    // nothing.
                    finish();
                }
            }
        }
    };

    /**
     * Opens the inline rename editor. It hides the name row, shows the edit row, focuses the field
     * with the cursor at the end, forces the soft keyboard open and sets rename_flag so Back
     * closes the editor first.
     */
    View.OnClickListener rename_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rename_flag = true;
            findViewById(R.id.detail_sos_name_layout).setVisibility(View.GONE);
            findViewById(R.id.detail_sos_edit_layout).setVisibility(View.VISIBLE);
            rename_edittext.requestFocus();
            // Puts the cursor after the last character, so typing appends to the current name.
            rename_edittext.setSelection(rename_edittext.getText().length());
            InputMethodManager inputMethodManager =  (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open even though focus was set in code rather than by
            // a touch.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    };

    View.OnClickListener edit_rename_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rename_action();
        }
    };

    /**
     * Cancels renaming. It restores the name row and hides the keyboard without touching the
     * stored name, and the edit field keeps whatever was typed.
     */
    View.OnClickListener edit_rename_x_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rename_flag = false;
            findViewById(R.id.detail_sos_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);
            // Closes the keyboard through the edit field's window token, so it is dismissed even
            // though that field keeps focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);
        }
    };

    /**
     * Leaves the screen the same way as onBackPressed outside rename mode: MainActivity reloads
     * with the current callback_kind, and onStop still saves and posts the settings.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
            finish();
        }
    };

    View.OnClickListener record_list_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Guards against a double tap starting RecordList twice. The flag stays true until
            // onResume clears it, and it is shared with the video list button.
            if(!record_list_click_flag) {
                record_list_click_flag = true;

                Intent intent = new Intent(getApplicationContext(), RecordList.class);
                startActivity(intent);
            }
        }
    };

    View.OnClickListener video_list_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Shares record_list_click_flag with the audio list button, so one pending launch
            // blocks both buttons.
            if(!record_list_click_flag) {
                record_list_click_flag = true;

                Intent intent = new Intent(getApplicationContext(), VideoList.class);
                startActivity(intent);
            }
        }
    };

    View.OnClickListener sos_friend_btn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the SOS contacts screen with the extra "flag" set to "activity".
            Intent intent = new Intent(getApplicationContext(), SOS_Friend.class);
            intent.putExtra("flag", "activity");
            startActivity(intent);
        }
    };

    /**
     * Deletion is not done here. The button only opens a two-button confirmation, and the device
     * is removed when mReceiver later gets mBroadcastDelete with flag true. Both delete buttons
     * share this listener.
     */
    View.OnClickListener delete_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

            Bundle bundle = new Bundle();
            bundle.putString("Message", "device_delete_popup_wallet");
            popup.putExtras(bundle);

            // Every popup in this class uses request code 0 and FLAG_ONE_SHOT, so each send builds
            // a fresh one-use PendingIntent for the popup activity.
            PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

            // If the PendingIntent has been cancelled, the exception is swallowed and no popup
            // appears.
            try {
                pie.send();
            } catch (PendingIntent.CanceledException e) {

            }
        }
    };

    /**
     * Request code value 1. It is not referenced anywhere in this class.
     */
    private int MY_PERMISSION_REQUEST_STORAGE = 1;

    /**
     * Empty while the device exists and "delete" after a delete broadcast. It is passed to
     * MainActivity.setting_reload on every exit path and checked by onStop.
     */
    private String callback_kind = "";

    /**
     * Private app file whose first line holds the chosen language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Language applied in onCreate. It stays empty if the file cannot be read, and is then filled
     * from the system locale.
     */
    String languageToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first line is read. A missing file or a read error is swallowed, and
        // languageToLoad stays empty.
        try {
            FileInputStream ifis = openFileInput(FILE_LANGUAGE);
            BufferedReader iinReader = new BufferedReader(new InputStreamReader(ifis));
            String iStr = iinReader.readLine();

            // readLine returns null for an empty file, which leaves languageToLoad empty.
            if(iStr != null) {
                languageToLoad = iStr;
            }
            ifis.close();
        } catch (Exception e1) {

        }

        // With no stored choice, the configured system language is used instead.
        if(languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }

        // Only en, ko and ja are accepted. Anything else falls back to English: a stored or system
        // value of "fr" becomes "en".
        if (!languageToLoad.equals("en") && !languageToLoad.equals("ko") && !languageToLoad.equals("ja")) {
            languageToLoad = "en";
        }

        // The locale is applied before setContentView, so the layout and getString calls below
        // resolve in the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates the base context's resources, which every later getString in this activity reads
        // from.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        setContentView(R.layout.activity_detail_wallet_setting);
        // Assigned only after the layout is set, so holders of this static reference always see an
        // activity with a content view.
        detail_wallet_setting_context = this;

        Typeface regular_font = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface medium_font = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        TextView location_check_text1, location_check_text2,
                alarm_from_phone_text1, alarm_from_phone_text2,
                alarm_from_tracker_text1, alarm_from_tracker_text2,
                range_entry_alarm_text1, range_entry_alarm_text2;

        TextView detail_sos_setting_title_text, sos_device_sound_text1, sos_device_sound_text2, sos_phone_sound_text1, sos_phone_sound_text2, sos_location_tracking_text1, sos_location_tracking_text2, sos_location_tracking_text3, sos_recording_text1, sos_recording_text2, sos_video_recording_text1, sos_video_recording_text2;

        TextView sos_call_text1, sos_call_text2;

        Button delete_btn1, delete_btn2;

        // Views are looked up once here. Most are locals, and the ones listeners or later methods
        // need are kept in fields.
        detail_sos_setting_title_text = (TextView) findViewById(R.id.detail_sos_setting_title_text);
        device_name = (TextView) findViewById(R.id.detail_sos_setting_name_text);
        sos_device_sound_text1 = (TextView) findViewById(R.id.sos_device_sound_text1);
        sos_device_sound_text2 = (TextView) findViewById(R.id.sos_device_sound_text2);
        sos_phone_sound_text1 = (TextView) findViewById(R.id.sos_phone_sound_text1);
        sos_phone_sound_text2 = (TextView) findViewById(R.id.sos_phone_sound_text2);
        sos_location_tracking_text1 = (TextView) findViewById(R.id.sos_location_tracking_text1);
        sos_location_tracking_text2 = (TextView) findViewById(R.id.sos_location_tracking_text2);
        sos_location_tracking_text3 = (TextView) findViewById(R.id.sos_location_tracking_text3);
        sos_recording_text1 = (TextView) findViewById(R.id.sos_recording_text1);
        sos_recording_text2 = (TextView) findViewById(R.id.sos_recording_text2);
        sos_video_recording_text1 = (TextView) findViewById(R.id.sos_video_recording_text1);
        sos_video_recording_text2 = (TextView) findViewById(R.id.sos_video_recording_text2);
        sos_call_text1 = (TextView) findViewById(R.id.sos_call_text1);
        sos_call_text2 = (TextView) findViewById(R.id.sos_call_text2);
        delete_btn1 = (Button) findViewById(R.id.detail_sos_setting_delete_btn1);
        camera1_text = (TextView) findViewById(R.id.camera_mode_btn1);
        camera2_text = (TextView) findViewById(R.id.camera_mode_btn2);

        location_check_text1 = (TextView) findViewById(R.id.location_check_text1);
        location_check_text2 = (TextView) findViewById(R.id.location_check_text2);

        alarm_from_phone_text1 = (TextView) findViewById(R.id.alarm_from_phone_text1);
        alarm_from_phone_text2 = (TextView) findViewById(R.id.alarm_from_phone_text2);

        alarm_from_tracker_text1 = (TextView) findViewById(R.id.alarm_from_tracker_text1);
        alarm_from_tracker_text2 = (TextView) findViewById(R.id.alarm_from_tracker_text2);

        range_entry_alarm_text1 = (TextView) findViewById(R.id.range_entry_alarm_text1);
        range_entry_alarm_text2 = (TextView) findViewById(R.id.range_entry_alarm_text2);

        delete_btn2 = (Button) findViewById(R.id.detail_sos_setting_delete_btn2);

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

        sos_phone_sound_seekbar = (SeekBar) findViewById(R.id.sos_phone_sound_seekbar);
        alarm_from_phone_seekbar = (SeekBar) findViewById(R.id.alarm_from_phone_seekbar);
        range_entry_alarm_seekbar = (SeekBar) findViewById(R.id.range_entry_alarm_seekbar);

        sos_phone_sound_img = (ImageView) findViewById(R.id.sos_phone_sound_img);
        alarm_from_phone_sound_img = (ImageView) findViewById(R.id.alarm_from_phone_sound_img);
        range_entry_alarm_sound_img = (ImageView) findViewById(R.id.range_entry_alarm_sound_img);

        tab_scrollview = (HorizontalScrollView) findViewById(R.id.tab_scrollview);

        // These wallet-specific strings replace the layout's default texts for the SOS rows.
        sos_device_sound_text2.setText(R.string.detail_sos_setting_text1_2_wallet);
        sos_phone_sound_text2.setText(R.string.detail_sos_setting_text2_2_wallet);
        sos_recording_text2.setText(R.string.detail_sos_setting_text4_2_wallet);
        sos_video_recording_text2.setText(R.string.detail_sos_setting_text6_3_wallet);
        sos_call_text2.setText(R.string.detail_sos_setting_text5_2_wallet);

        detail_sos_setting_title_text.setTypeface(medium_font);
        device_name.setTypeface(medium_font);

        sos_device_sound_text1.setTypeface(medium_font);
        sos_device_sound_text2.setTypeface(regular_font);

        sos_phone_sound_text1.setTypeface(medium_font);
        sos_phone_sound_text2.setTypeface(regular_font);

        sos_location_tracking_text1.setTypeface(medium_font);
        sos_location_tracking_text2.setTypeface(regular_font);
        sos_location_tracking_text3.setTypeface(regular_font);

        sos_recording_text1.setTypeface(medium_font);
        sos_recording_text2.setTypeface(regular_font);
        sos_video_recording_text1.setTypeface(medium_font);
        sos_video_recording_text2.setTypeface(regular_font);

        sos_call_text1.setTypeface(medium_font);
        sos_call_text2.setTypeface(regular_font);

        delete_btn1.setTypeface(medium_font);

        // Both labels start in the medium font, and the camera-mode check below immediately sets
        // the unselected one back to regular.
        camera1_text.setTypeface(medium_font);
        camera2_text.setTypeface(medium_font);

        location_check_text1.setTypeface(medium_font);
        location_check_text2.setTypeface(regular_font);

        alarm_from_phone_text1.setTypeface(medium_font);
        alarm_from_phone_text2.setTypeface(regular_font);

        alarm_from_tracker_text1.setTypeface(medium_font);
        alarm_from_tracker_text2.setTypeface(regular_font);

        range_entry_alarm_text1.setTypeface(medium_font);
        range_entry_alarm_text2.setTypeface(regular_font);

        delete_btn2.setTypeface(medium_font);
        rename_edittext.setTypeface(medium_font);

        about_version_text.setTypeface(medium_font);
        about_build_text.setTypeface(medium_font);
        about_macaddress_text.setTypeface(medium_font);
        about_firmware_text.setTypeface(medium_font);
        about_devicename_text.setTypeface(medium_font);
        about_os_text.setTypeface(medium_font);
        about_network_text.setTypeface(medium_font);

        about_bottom_text.setTypeface(regular_font);
        // Opens the database before any device or user data is read. Every later save reuses this
        // helper.
        dbHelper = new DBHelper(getApplicationContext(),"db", null, 5);
        dbHelper.getDB();

        // Reversed right after loading, so the position extra indexes this reversed list: index 0
        // is the last row returned by getAllDeviceData.
        device_array = dbHelper.getAllDeviceData();
        Collections.reverse(device_array);
        user_array = dbHelper.getAllUserData();

        applicationClass = (GlobalApplication) getApplicationContext();

        // Prefixes the note with an asterisk and a space.
        sos_location_tracking_text3.setText("* " + getString(R.string.detail_sos_setting_text3_3));


        // Reads the first user and throws if the user table is empty. A "local" login is
        // identified by email; any other login by its unique id and login type.
        if(user_array.get(0).getSocial_login().equals("local")) {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getEmail(), "local");
        }else {
            smartTracker = new SmartTracker(getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
        }


        Intent intent = getIntent();
        // Both extras default to -1. A position of -1 makes the first device_array.get(position)
        // below throw, while a tab_position of -1 simply leaves the first tab open.
        position = intent.getIntExtra("position", -1);
        tab_position = intent.getIntExtra("tab_position", -1);

        // pInfo is only non-null when the package lookup succeeds, and its versionName feeds both
        // the version and build lines of the About tab.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        WifiManager wifiMgr;
        String Wifi_SSID = new String();

        String network_value = "";

        // Builds the About tab's network label: the SSID on Wi-Fi, the network's extra info on
        // mobile data, and an empty string otherwise. getActiveNetworkInfo returns null when
        // nothing is connected, which throws at getType, and the catch leaves the label empty.
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            wifiMgr    = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            NetworkInfo isWifi        = manager.getActiveNetworkInfo();
            int         NetworkType   = isWifi.getType();

            if(ConnectivityManager.TYPE_WIFI == NetworkType)
            {
                WifiInfo wifiInfo        = wifiMgr.getConnectionInfo();
                // getSSID can return the name wrapped in double quotes, and it is shown exactly as
                // returned.
                Wifi_SSID = wifiInfo.getSSID();

                network_value = Wifi_SSID;

            }else if(ConnectivityManager.TYPE_MOBILE == NetworkType){
                network_value = isWifi.getExtraInfo();
            }else {
                network_value = "";
            }
        } catch (Exception e) {

        }

        // Camera mode 0 highlights camera2_text and any other value highlights camera1_text. This
        // matches the click listeners, where camera1 stores 1 and camera2 stores 0.
        if(device_array.get(position).getCamera_mode() == 0) {
            camera1_text.setTextColor(Color.parseColor("#323c3f"));
            camera2_text.setTextColor(Color.parseColor("#2f6fd1"));
            camera1_text.setTypeface(regular_font);
            camera2_text.setTypeface(medium_font);

        }else {
            camera1_text.setTextColor(Color.parseColor("#2f6fd1"));
            camera2_text.setTextColor(Color.parseColor("#323c3f"));
            camera1_text.setTypeface(medium_font);
            camera2_text.setTypeface(regular_font);
        }

        // Selects camera mode 1. The color changes at once, the font swap is queued on handler,
        // and the mode goes to the record and to smartTracker. This listener does not call
        // db_setting, so the mode reaches the database on the next full write, at the latest in
        // onStop.
        camera1_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera1_text.setTextColor(Color.parseColor("#2f6fd1"));
                camera2_text.setTextColor(Color.parseColor("#323c3f"));
                Message msg = new Message();
                msg.what = 1;
                // sendMessage queues the font change on the main thread, so it is applied just
                // after this click returns.
                handler.sendMessage(msg);

                device_array.get(position).setCamera_mode(1);

                smartTracker.setCamera_mode(device_array.get(position).getMac(), 1);
            }
        });

        // Mirror of the camera1 listener, but it selects camera mode 0.
        camera2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera1_text.setTextColor(Color.parseColor("#323c3f"));
                camera2_text.setTextColor(Color.parseColor("#2f6fd1"));
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);

                device_array.get(position).setCamera_mode(0);

                smartTracker.setCamera_mode(device_array.get(position).getMac(), 0);
            }
        });



        // The same versionName string appears on both the version and the build line.
        about_version_text.setText(getString(R.string.detail_sos_about_version) + " " + version);
        about_build_text.setText(getString(R.string.detail_sos_about_build) + " " + version);

        about_macaddress_text.setText(getString(R.string.detail_sos_about_macaddress) + " = " + device_array.get(position).getMac());
        about_os_text.setText(getString(R.string.detail_sos_about_os) + " = " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        about_network_text.setText(getString(R.string.detail_sos_about_network) + " = " + network_value);

        try {
            // The firmware value is appended after "v1.0.", so a firmware value of 3 shows as
            // v1.0.3. If reading it throws, only v1.0 is shown.
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware) + " = v1.0." + device_array.get(position).getFirmware());
        }catch (Exception e) {
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware) + " = v1.0");
        }

        try {
            // Shown as macname-mac, so macname TRK and mac AA:BB read TRK-AA:BB. If that throws,
            // only the MAC is shown.
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename) + " = " + device_array.get(position).getMacname() + "-" + device_array.get(position).getMac());
        }catch (Exception e) {
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename) + " = " + device_array.get(position).getMac());
        }

        // Registered on the application-wide LocalBroadcastManager and unregistered in onDestroy.
        // Until then, a delete broadcast reaches this activity even while it is paused.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastDelete);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

        device_name.setText(device_array.get(position).getDevicename());


        // setup() must run before addTab because this TabHost is not hosted by a TabActivity.
        final TabHost tabHost = (TabHost)findViewById(R.id.tab_host);
        tabHost.setup();

        TabHost.TabSpec ts1;

        // One TabSpec variable is reused for three tabs, each bound to a content view in the
        // layout. Child indexes 0 to 2 of the tab widget follow this order.
        ts1= tabHost.newTabSpec("Tab1");
        ts1.setIndicator(getString(R.string.detail_sos_setting_tab1));
        ts1.setContent(R.id.tab_view1);
        tabHost.addTab(ts1);

        ts1=tabHost.newTabSpec("Tab2");
        ts1.setIndicator(getString(R.string.detail_sos_setting_tab2));
        ts1.setContent(R.id.tab_view2);
        tabHost.addTab(ts1);

        ts1=tabHost.newTabSpec("Tab3");
        ts1.setIndicator(getString(R.string.detail_sos_setting_tab3));
        ts1.setContent(R.id.tab_view3);
        tabHost.addTab(ts1);

        // Starts on the first tab. The tab_position check below may move it to the second.
        tabHost.setCurrentTab(0);


        // The three indicator views are captured so their widths can be set and their own click
        // listeners can replace the default tab switching.
        TabWidget tabWidget = tabHost.getTabWidget();
        final View tabwidgetview1 = tabWidget.getChildAt(0);
        final View tabwidgetview2 = tabWidget.getChildAt(1);
        final View tabwidgetview3 = tabWidget.getChildAt(2);

        TextView textView_host = null;
        TextView textView_detail2;
        TextView textView_detail3;

        // Centers the tab titles at 16 dip. If a title view is missing, the exception is swallowed
        // and the titles keep their default style.
        try {
            textView_host = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            textView_host.setGravity(Gravity.CENTER);
            textView_host.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            textView_detail2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            textView_detail2.setGravity(Gravity.CENTER);
            textView_detail2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            textView_detail3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
            textView_detail3.setGravity(Gravity.CENTER);
            textView_detail3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }catch (Exception e) {

        }

        // The display width in pixels decides how wide each tab indicator is made.
        Display dis = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        dis.getSize(p);

        int device_width = p.x;

        ViewGroup.LayoutParams tabwidgetlp;

        tabwidgetlp = tabWidget.getLayoutParams();
        ViewGroup.LayoutParams tabwidgetlp1 = tabwidgetview1.getLayoutParams();
        ViewGroup.LayoutParams tabwidgetlp2 = tabwidgetview2.getLayoutParams();
        ViewGroup.LayoutParams tabwidgetlp3 = tabwidgetview3.getLayoutParams();

        // Spread any width beyond the base tab widths evenly over the three tabs
        if (device_width > 766) {
            // The base tab widths 260, 338 and 168 add up to 766 px, and the extra width is shared
            // equally by integer division. On a 1080 px screen, over_width is 314 / 3 = 104, so
            // the tabs become 364, 442 and 272, totalling 1078; the 2 px remainder is dropped.
            int over_width = device_width - 766;
            over_width = over_width / 3;
            tabwidgetlp1.width = 260 + over_width;
            tabwidgetlp2.width = 338 + over_width;
            tabwidgetlp3.width = 168 + over_width;
            tabwidgetlp.width = tabwidgetlp1.width + tabwidgetlp2.width + tabwidgetlp3.width;
        }else {
            // Narrower screens keep the 766 px total, and the tab row inside tab_scrollview
            // scrolls horizontally instead.
            tabwidgetlp1.width = 260;
            tabwidgetlp2.width = 338;
            tabwidgetlp3.width = 168;
            tabwidgetlp.width = tabwidgetlp1.width + tabwidgetlp2.width + tabwidgetlp3.width;
        }

        // The changed LayoutParams are set back on the widget and on each tab so the new widths
        // take effect at the next layout pass.
        tabWidget.setLayoutParams(tabwidgetlp);
        tabHost.getTabWidget().getChildAt(0).setLayoutParams(tabwidgetlp1);
        tabHost.getTabWidget().getChildAt(1).setLayoutParams(tabwidgetlp2);
        tabHost.getTabWidget().getChildAt(2).setLayoutParams(tabwidgetlp3);

        tabWidget.requestLayout();
        tabHost.requestLayout();


        // The indicator bar under the tabs starts as wide as the first tab. Tab clicks later
        // resize it and slide it with translationX.
        final ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);
        ViewGroup.LayoutParams sos_bar_lp;
        sos_bar_lp = sos_anim_bar.getLayoutParams();
        sos_bar_lp.width = tabwidgetlp1.width;
        sos_anim_bar.requestLayout();

        // These title views are final so the click listeners below can recolor them. The selected
        // tab uses one color and the others share another.
        final TextView text_host1 = (TextView) tabwidgetview1.findViewById(android.R.id.title);
        final TextView text_host2 = (TextView) tabwidgetview2.findViewById(android.R.id.title);
        final TextView text_host3 = (TextView) tabwidgetview3.findViewById(android.R.id.title);

        text_host1.setTextColor(Color.parseColor("#2f6fd1"));
        text_host2.setTextColor(Color.parseColor("#333333"));
        text_host3.setTextColor(Color.parseColor("#333333"));

        text_host1.setTypeface(medium_font);
        text_host2.setTypeface(medium_font);
        text_host3.setTypeface(medium_font);

        // Turns off the automatic all-caps styling so titles appear as written in the string
        // resources.
        text_host1.setAllCaps(false);
        text_host2.setAllCaps(false);
        text_host3.setAllCaps(false);

        // Opens the second tab when tab_position is 1. The LayoutParams widths are used rather
        // than getWidth(), because the views have not been laid out yet during onCreate and
        // getWidth() would return 0.
        if (tab_position == 1) {
            tabHost.setCurrentTab(1);
            tab_scrollview.smoothScrollTo(tabwidgetlp1.width, 0);

            text_host1.setTextColor(Color.parseColor("#333333"));
            text_host2.setTextColor(Color.parseColor("#2f6fd1"));
            text_host3.setTextColor(Color.parseColor("#333333"));

            tabHost.setCurrentTab(1);
            tab_page_flag = 1;

            ViewGroup.LayoutParams up_img_lp;
            up_img_lp = sos_anim_bar.getLayoutParams();
            up_img_lp.width = tabwidgetlp2.width;
            sos_anim_bar.requestLayout();
            // Slides the bar right by the first tab's width, so with the 766 px base widths it
            // sits at x = 260 under the 338 px second tab.
            sos_anim_bar.animate().translationX(tabwidgetlp1.width).withLayer();
        }


        // Selects the first tab only when another tab is selected; a tap on the tab already shown
        // just scrolls to the start. Because this replaces the TabHost's own click handling,
        // setCurrentTab and tab_page_flag must be updated here by hand.
        tabwidgetview1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab_scrollview.smoothScrollTo(0, 0);

                if(tab_page_flag == 1) {
                    text_host1.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(0);
                    tab_page_flag = 0;

                    // Looks up the same bar view as the final sos_anim_bar in onCreate. By now
                    // layout has run, so getWidth() returns the measured tab widths.
                    ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);
                    ViewGroup.LayoutParams up_img_lp;
                    up_img_lp = sos_anim_bar.getLayoutParams();
                    up_img_lp.width = tabwidgetview1.getWidth();
                    sos_anim_bar.requestLayout();
                    sos_anim_bar.animate().translationX(0).withLayer();
                }else if(tab_page_flag == 2) {
                    text_host1.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(0);
                    tab_page_flag = 0;

                    ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);
                    ViewGroup.LayoutParams up_img_lp;
                    up_img_lp = sos_anim_bar.getLayoutParams();
                    up_img_lp.width = tabwidgetview1.getWidth();
                    sos_anim_bar.requestLayout();
                    sos_anim_bar.animate().translationX(0).withLayer();
                }
            }
        });

        // Selects the second tab from tab 0 or 2. It scrolls so the second tab starts at the left
        // edge, and moves the bar to x = width of tab 1.
        tabwidgetview2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab_scrollview.smoothScrollTo(tabwidgetview1.getWidth(), 0);

                if(tab_page_flag == 0) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(1);
                    tab_page_flag = 1;

                    ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);
                    ViewGroup.LayoutParams up_img_lp;
                    up_img_lp = sos_anim_bar.getLayoutParams();
                    up_img_lp.width = tabwidgetview2.getWidth();
                    sos_anim_bar.requestLayout();
                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth()).withLayer();
                }else if(tab_page_flag == 2) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#2f6fd1"));
                    text_host3.setTextColor(Color.parseColor("#333333"));

                    tabHost.setCurrentTab(1);
                    tab_page_flag = 1;

                    ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);
                    ViewGroup.LayoutParams up_img_lp;
                    up_img_lp = sos_anim_bar.getLayoutParams();
                    up_img_lp.width = tabwidgetview2.getWidth();
                    sos_anim_bar.requestLayout();
                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth()).withLayer();
                }
            }
        });

        // Selects the third tab from tab 0 or 1. The scroll target and the bar offset are both the
        // widths of the first two tabs added together.
        tabwidgetview3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tab_scrollview.smoothScrollTo(tabwidgetview1.getWidth() + tabwidgetview2.getWidth(), 0);

                if(tab_page_flag == 0) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#2f6fd1"));

                    tabHost.setCurrentTab(2);
                    tab_page_flag = 2;

                    ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);
                    ViewGroup.LayoutParams up_img_lp;
                    up_img_lp = sos_anim_bar.getLayoutParams();
                    up_img_lp.width = tabwidgetview3.getWidth();
                    sos_anim_bar.requestLayout();
                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth() + tabwidgetview2.getWidth()).withLayer();
                }else if(tab_page_flag == 1) {
                    text_host1.setTextColor(Color.parseColor("#333333"));
                    text_host2.setTextColor(Color.parseColor("#333333"));
                    text_host3.setTextColor(Color.parseColor("#2f6fd1"));

                    tabHost.setCurrentTab(2);
                    tab_page_flag = 2;

                    ImageView sos_anim_bar = (ImageView) findViewById(R.id.sos_anim_bar);
                    ViewGroup.LayoutParams up_img_lp;
                    up_img_lp = sos_anim_bar.getLayoutParams();
                    up_img_lp.width = tabwidgetview3.getWidth();
                    sos_anim_bar.requestLayout();
                    sos_anim_bar.animate().translationX(tabwidgetview1.getWidth() + tabwidgetview2.getWidth()).withLayer();
                }
            }
        });


        // Initial switch states are set before any listener is attached further down, so these
        // setChecked calls update the UI without sending anything to smartTracker or the database.
        if(device_array.get(position).getSos_device_sound() == 1) {
            sos_device_sound_switch.setChecked(true);
        }else {
            sos_device_sound_switch.setChecked(false);
        }

        // Each sound-type switch also drives its seekbar's enabled state and its speaker icon,
        // here and in its listener.
        if(device_array.get(position).getSos_phone_sound() == 1) {
            sos_phone_sound_switch.setChecked(true);
            sos_phone_sound_seekbar.setEnabled(true);
            sos_phone_sound_img.setImageResource(R.drawable.list_sound);
        }else {
            sos_phone_sound_switch.setChecked(false);
            sos_phone_sound_seekbar.setEnabled(false);
            sos_phone_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        if(device_array.get(position).getSos_location_tracking() == 1) {
            sos_location_tracking_switch.setChecked(true);
        }else {
            sos_location_tracking_switch.setChecked(false);
        }

        if(device_array.get(position).getSos_recording() == 1) {
            sos_recording_switch.setChecked(true);
        }else {
            sos_recording_switch.setChecked(false);
        }

        if(device_array.get(position).getSos_video_recording() == 1) {
            sos_video_recording_switch.setChecked(true);
        }else {
            sos_video_recording_switch.setChecked(false);
        }


        if(device_array.get(position).getLocation_check() == 1) {
            location_check_switch.setChecked(true);
        }else {
            location_check_switch.setChecked(false);
        }

        if(device_array.get(position).getAlarm_from_phone() == 1) {
            alarm_from_phone_switch.setChecked(true);
            alarm_from_phone_seekbar.setEnabled(true);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
        }else {
            alarm_from_phone_switch.setChecked(false);
            alarm_from_phone_seekbar.setEnabled(false);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        if(device_array.get(position).getAlarm_from_tracker() == 1) {
            alarm_from_tracker_switch.setChecked(true);
        }else {
            alarm_from_tracker_switch.setChecked(false);
        }

        if(device_array.get(position).getRange_entry_alarm() == 1) {
            range_entry_alarm_switch.setChecked(true);
            range_entry_alarm_seekbar.setEnabled(true);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);
        }else {
            range_entry_alarm_switch.setChecked(false);
            range_entry_alarm_seekbar.setEnabled(false);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        // Progress is set before the seekbar listeners are attached, so loading saved volumes
        // triggers no popup and no write. The current_* fields are seeded with the same values for
        // the later drop-below-70 checks.
        sos_phone_sound_seekbar.setProgress(device_array.get(position).getSos_phone_sound_volume());
        alarm_from_phone_seekbar.setProgress(device_array.get(position).getAlarm_from_phone_volume());
        range_entry_alarm_seekbar.setProgress(device_array.get(position).getRange_entry_alarm_volume());

        current_sos_phone_volume = device_array.get(position).getSos_phone_sound_volume();
        current_alarm_from_phone_volume = device_array.get(position).getAlarm_from_phone_volume();
        current_range_entry_alarm_volume = device_array.get(position).getRange_entry_alarm_volume();


        // Every toggle listener follows the same path: store 1 or 0 in the record, pass the
        // boolean to smartTracker for this MAC, and then call db_setting.
        sos_device_sound_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b) {
                    device_array.get(position).setSos_device_sound(1);

                    smartTracker.setSos_device_sound(device_array.get(position).getMac(), true);

                }else {
                    device_array.get(position).setSos_device_sound(0);

                    smartTracker.setSos_device_sound(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // When this is off, its seekbar is disabled as well, but the saved volume is kept.
        sos_phone_sound_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    device_array.get(position).setSos_phone_sound(1);
                    sos_phone_sound_img.setImageResource(R.drawable.list_sound);
                    sos_phone_sound_seekbar.setEnabled(true);


                    smartTracker.setSos_phone_sound(device_array.get(position).getMac(), true);

                }else {
                    device_array.get(position).setSos_phone_sound(0);
                    sos_phone_sound_img.setImageResource(R.drawable.list_sound_off);
                    sos_phone_sound_seekbar.setEnabled(false);


                    smartTracker.setSos_phone_sound(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // When sos_location_tracking_popup_flag is set, both popups and all record changes are
        // skipped. Turning tracking on takes effect at once and shows a notice. Turning it off
        // only opens a confirmation, and the record stays 1 until sos_tracking_switch("ok") runs,
        // even though the switch already shows off.
        sos_location_tracking_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (!sos_location_tracking_popup_flag) {
                    if (b) {

                        Intent popup1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "gps_tracking_popup");
                        popup1.putExtras(bundle);

                        PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup1, PendingIntent.FLAG_ONE_SHOT);

                        try {
                            pie.send();
                        } catch (PendingIntent.CanceledException e) {

                        }

                        device_array.get(position).setSos_location_tracking(1);


                        smartTracker.setSos_location_tracking(device_array.get(position).getMac(), true);

                    } else {

                        Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "sos_tracking_off_popup_wallet");
                        popup.putExtras(bundle);

                        PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                        try {
                            pie.send();
                        } catch (PendingIntent.CanceledException e) {

                        }
                    }
                }


                // Cleared after every call, so the flag suppresses exactly one change.
                sos_location_tracking_popup_flag = false;

                db_setting();
            }
        });

        // Audio recording is only enabled directly while video recording is 0. Otherwise the
        // switch is set back off and a popup offers the swap. Turning audio off is also never
        // direct: the switch is set back on and a popup confirms, and the record stays 1 until a
        // callback such as audio_record_cancel changes it.
        sos_recording_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {

                    if(device_array.get(position).getSos_video_recording() == 1) {
                        sos_recording_switch.setChecked(false);

                        Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "audio_record_enable_wallet");
                        popup.putExtras(bundle);

                        PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                        try {
                            pie.send();
                        } catch (PendingIntent.CanceledException e) {

                        }

                    }else {
                        // Reached only when video recording is 0, so the record never gets both
                        // flags set through this branch.
                        device_array.get(position).setSos_recording(1);


                        smartTracker.setSos_recording(device_array.get(position).getMac(), true);
                    }
                }else {

                    if(device_array.get(position).getSos_recording() == 1) {
                        sos_recording_switch.setChecked(true);

                        Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "audio_record_disable_sos_wallet");
                        popup.putExtras(bundle);

                        PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                        try {
                            pie.send();
                        } catch (PendingIntent.CanceledException e) {

                        }
                    }
                }

                db_setting();
            }
        });

        // Mirrors the audio listener, with one more condition: on API 23 and above, video
        // recording needs the draw-over-other-apps permission. Without it the switch is set back
        // off and the system settings screen is opened with request code 1000, which
        // onActivityResult handles.
        sos_video_recording_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {

                    if(device_array.get(position).getSos_recording() == 1) {
                        sos_video_recording_switch.setChecked(false);

                        Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "video_record_enable_wallet");
                        popup.putExtras(bundle);

                        PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                        try {
                            pie.send();
                        } catch (PendingIntent.CanceledException e) {

                        }

                    }else {
                        // Below API 23 there is no overlay permission to check, so video recording
                        // is enabled straight away.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!Settings.canDrawOverlays(getApplicationContext())) {

                                sos_video_recording_switch.setChecked(false);

                                Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent1, 1000);
                            }else {
                                device_array.get(position).setSos_video_recording(1);

                                smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);
                            }
                        }else {
                            device_array.get(position).setSos_video_recording(1);

                            smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);
                        }
                    }
                }else {

                    if(device_array.get(position).getSos_video_recording() == 1) {
                        sos_video_recording_switch.setChecked(true);

                        Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "video_record_disable_sos_wallet");
                        popup.putExtras(bundle);

                        PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                        try {
                            pie.send();
                        } catch (PendingIntent.CanceledException e) {

                        }
                    }
                }

                db_setting();
            }
        });

        // Turning the location check on also shows a one-button notice. Turning it off needs no
        // confirmation.
        location_check_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    device_array.get(position).setLocation_check(1);


                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), true);

                    Intent popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "gps_notice_popup");
                    popup.putExtras(bundle);

                    PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException e) {

                    }
                }else {
                    device_array.get(position).setLocation_check(0);


                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // This switch maps to smartTracker's disconnect-phone setting, and it also enables or
        // disables the matching volume seekbar.
        alarm_from_phone_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    device_array.get(position).setAlarm_from_phone(1);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
                    alarm_from_phone_seekbar.setEnabled(true);


                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), true);

                }else {
                    device_array.get(position).setAlarm_from_phone(0);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
                    alarm_from_phone_seekbar.setEnabled(false);



                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // This switch maps to smartTracker's disconnect-tracker setting and has no volume control.
        alarm_from_tracker_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    device_array.get(position).setAlarm_from_tracker(1);

                    smartTracker.setTrackers_disconnect_tracker(device_array.get(position).getMac(), true);

                }else {
                    device_array.get(position).setAlarm_from_tracker(0);

                    smartTracker.setTrackers_disconnect_tracker(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // The range entry alarm maps to smartTracker's connect-phone setting, with its own seekbar
        // enabled only while it is on.
        range_entry_alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    device_array.get(position).setRange_entry_alarm(1);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);
                    range_entry_alarm_seekbar.setEnabled(true);


                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), true);

                }else {
                    device_array.get(position).setRange_entry_alarm(0);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
                    range_entry_alarm_seekbar.setEnabled(false);


                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), false);
                }

                db_setting();
            }
        });

        // Runs on every progress change, including changes made in code, because the fromUser flag
        // is not checked. Each step is stored, sent and written at once. The popup appears only
        // when the volume drops from 70 or more to below 70: going from 75 to 60 shows it, but a
        // later move from 60 to 55 does not, since current is already 60.
        sos_phone_sound_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(current_sos_phone_volume >= 70 && i < 70) {
                    Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "wallet_sos_phone_volume_popup");
                    popup.putExtras(bundle);

                    PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException e) {

                    }
                }

                device_array.get(position).setSos_phone_sound_volume(i);
                // Updated after the check above, so one drag below 70 raises the popup only once.
                current_sos_phone_volume = i;


                smartTracker.setSos_phone_sound_volume(device_array.get(position).getMac(), i);

                db_setting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same pattern as the SOS volume, sent through smartTracker's disconnect-phone volume
        // setter.
        alarm_from_phone_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(current_alarm_from_phone_volume >= 70 && i < 70) {
                    Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "wallet_alarm_from_phone_volume_popup");
                    popup.putExtras(bundle);

                    PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException e) {

                    }
                }

                device_array.get(position).setAlarm_from_phone_volume(i);
                current_alarm_from_phone_volume = i;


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

        // Same pattern, sent through smartTracker's connect-phone volume setter.
        range_entry_alarm_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(current_range_entry_alarm_volume >= 70 && i < 70) {
                    Intent popup = new Intent(getApplicationContext(), PopupActivity_twobtn.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "wallet_range_entry_alarm_volume_popup");
                    popup.putExtras(bundle);

                    PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException e) {

                    }
                }

                device_array.get(position).setRange_entry_alarm_volume(i);
                current_range_entry_alarm_volume = i;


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


        // Prefills the editor with the current name, so the rename field starts from the existing
        // value.
        rename_edittext.setText(device_array.get(position).getDevicename());

        // The keyboard's Done action submits the rename. Returning true consumes the action; other
        // actions return false and keep their default handling.
        rename_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    rename_action();

                    return true;
                }
                return false;
            }
        });



        // The edit row starts hidden, and only rename_btn_click shows it.
        findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);

        findViewById(R.id.detail_sos_rename_btn).setOnClickListener(rename_btn_click);
        findViewById(R.id.detail_sos_edit_rename_btn).setOnClickListener(edit_rename_btn_click);
        findViewById(R.id.detail_sos_edit_rename_x_btn).setOnClickListener(edit_rename_x_btn_click);

        findViewById(R.id.sos_record_list_btn).setOnClickListener(record_list_btn_click);
        findViewById(R.id.sos_video_record_list_btn).setOnClickListener(video_list_btn_click);
        findViewById(R.id.sos_call_btn).setOnClickListener(sos_friend_btn);

        // Both delete buttons open the same confirmation popup.
        findViewById(R.id.detail_sos_setting_delete_btn1).setOnClickListener(delete_btn_click);
        findViewById(R.id.detail_sos_setting_delete_btn2).setOnClickListener(delete_btn_click);
        findViewById(R.id.detail_sos_setting_back_btn).setOnClickListener(back_btn_click);
    }


    /**
     * Resets the SOS phone volume to 70 everywhere. current_sos_phone_volume is set before
     * setProgress, so the listener that setProgress triggers sees no drop below 70 and shows no
     * popup, though it writes 70 once more.
     */
    public void sos_phone_volume_popup_deny() {
        device_array.get(position).setSos_phone_sound_volume(70);
        current_sos_phone_volume = 70;


        smartTracker.setSos_phone_sound_volume(device_array.get(position).getMac(), 70);

        db_setting();
        sos_phone_sound_seekbar.setProgress(70);
    }

    /**
     * Same reset to 70 for the alarm-from-phone volume, with current set before setProgress so no
     * popup follows.
     */
    public void alarm_from_phone_volume_popup_deny() {
        device_array.get(position).setAlarm_from_phone_volume(70);
        current_alarm_from_phone_volume = 70;


        smartTracker.setTrackers_disconnect_phone_volume(device_array.get(position).getMac(), 70);

        db_setting();
        alarm_from_phone_seekbar.setProgress(70);
    }

    /**
     * Same reset to 70 for the range entry alarm volume.
     */
    public void range_entry_alarm_volume_popup_deny() {
        device_array.get(position).setRange_entry_alarm_volume(70);
        current_range_entry_alarm_volume = 70;


        smartTracker.setTrackers_connect_phone_volume(device_array.get(position).getMac(), 70);

        db_setting();
        range_entry_alarm_seekbar.setProgress(70);
    }

    /**
     * Submits the rename. An empty field shows a popup and leaves the editor open. Any other text,
     * whitespace included, since only the length is checked, is sent to smartTracker, stored in
     * the record and shown in the title, and the editor closes.
     */
    public void rename_action() {
        if(rename_edittext.getText().length() == 0) {
            Intent popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

            Bundle bundle = new Bundle();
            bundle.putString("Message", "registration_empty_nickname");
            popup.putExtras(bundle);

            PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

            try {
                pie.send();
            } catch (PendingIntent.CanceledException e) {

            }
        }else {
            rename_flag = false;


            // smartTracker gets the new name before the in-memory record changes.
            smartTracker.setTrackers_name(device_array.get(position).getMac(), rename_edittext.getText().toString());


            device_array.get(position).setDevicename(rename_edittext.getText().toString());
            device_name.setText(device_array.get(position).getDevicename());
            findViewById(R.id.detail_sos_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);

            // The name is read back from the record, so the saved value is exactly what was just
            // set.
            String devicename = device_array.get(position).getDevicename();

            // Same full-record write as db_setting. The shared
            // device list is not refreshed here; MainActivity is asked to reload instead.
            dbHelper.device_sos_setting(device_array.get(position).getMac(), devicename, Integer.toString(device_array.get(position).getLocation_check()),
                    Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                    Integer.toString(device_array.get(position).getVibration_mode()), Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                    Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()), Integer.toString(device_array.get(position).getSos_location_tracking()),
                    Integer.toString(device_array.get(position).getSos_recording()), Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                    Integer.toString(device_array.get(position).getCamera_mode()));

            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
        }
    }


    /**
     * Switches SOS recording from video to audio. The record fields are changed before each
     * setChecked, so the listeners those calls fire find video 0 and take their no-popup branches.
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
     * Switches from audio to video, with the same overlay permission gate as the video switch
     * listener. Audio is turned off first, so the video listener does not offer the swap popup
     * again.
     */
    public void audio_record_cancel() {
        device_array.get(position).setSos_recording(0);

        smartTracker.setSos_recording(device_array.get(position).getMac(), false);


        sos_recording_switch.setChecked(false);

        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {

                // If the overlay permission is missing, video stays off and the settings screen
                // opens with request code 1000. onActivityResult then enables video or puts audio
                // back on.
                sos_video_recording_switch.setChecked(false);

                Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent1, 1000);
            }else {
                device_array.get(position).setSos_video_recording(1);

                smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);

                sos_video_recording_switch.setChecked(true);
            }
        }else {
            device_array.get(position).setSos_video_recording(1);

            smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);

            sos_video_recording_switch.setChecked(true);
        }

        db_setting();
    }

    /**
     * Turns audio off and video on without a permission check. The record is updated before the
     * switches, so the listeners those setChecked calls fire see recording 0 and video 1.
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
     * Reverse of video_record_enable: video off, audio on, with the records updated before the
     * switches for the same reason.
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
     * Only request code 1000, the overlay permission screen, is handled. If the permission was
     * granted, video is on and audio off. If not, audio recording is turned back on instead. No
     * direct save is made here; the record reaches the database through the listeners fired by the
     * switch changes, and in onStop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {

            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this)) {
                    device_array.get(position).setSos_video_recording(1);

                    smartTracker.setSos_video_recording(device_array.get(position).getMac(), true);

                    device_array.get(position).setSos_recording(0);

                    smartTracker.setSos_recording(device_array.get(position).getMac(), false);

                    sos_video_recording_switch.setChecked(true);
                    sos_recording_switch.setChecked(false);
                }else {
                    device_array.get(position).setSos_video_recording(0);

                    smartTracker.setSos_video_recording(device_array.get(position).getMac(), false);

                    device_array.get(position).setSos_recording(1);

                    smartTracker.setSos_recording(device_array.get(position).getMac(), true);

                    sos_video_recording_switch.setChecked(false);
                    sos_recording_switch.setChecked(true);
                }
            }else {
                // Below API 23 the permission cannot be missing, so the result always enables
                // video recording.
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
     * Builds a form body by joining URL-encoded name=value pairs with "&". For pairs (mac, "A B")
     * and (x, "1") it returns "mac=A+B&x=1", and an empty list gives an empty string.
     */
    private String getURLQuery(List<BasicNameValuePair> params) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (BasicNameValuePair pair : params)
        {
            // The first pair gets no leading "&", and every later one does.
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
     * Opens the system location settings unless the GPS provider is on, or the allowed-providers
     * setting is exactly "network" in any letter case.
     */
    public void gps_on() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || Settings.Secure.getString(this.getApplicationContext().getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equalsIgnoreCase("network")){
        }else {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Same check and action as gps_on.
     */
    public void gps_tracking_on() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || Settings.Secure.getString(this.getApplicationContext().getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equalsIgnoreCase("network")){
        }else {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Starts the server-side delete on a background thread. Exceptions thrown while starting it
     * are swallowed.
     */
    public void device_delete() {

        try {
            new HttpTask_delete().execute();
        } catch (Exception e) {

        }
    }


    /**
     * Posts the current device's full settings to the server as a URL-encoded form. It returns an
     * empty string in every case, and onPostExecute does nothing with it. A MalformedURLException
     * or IOException shows the internet_disable popup from the background thread through a
     * PendingIntent.
     */
    class HttpTask_setting extends AsyncTask<Void, Void, String>
    {
        String response = "", urlString = "https://tracker-service.example/devicesetting.php";

        @Override
        protected String doInBackground(Void... params) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                // The verifier passes a fixed host name, not the hostname argument, to the default
                // verifier, so the certificate is checked against that name.
                urlConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("tracker-service.example", session);
                    }
                });

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // 2 is only the initial capacity; the list grows to hold all 18 pairs. The mac
                // field is sent as macname-mac, as on the About tab.
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(2);
                pairs.add(new BasicNameValuePair("mac", device_array.get(position).getMacname() + "-" + device_array.get(position).getMac()));
                pairs.add(new BasicNameValuePair("devicename", device_array.get(position).getDevicename()));
                pairs.add(new BasicNameValuePair("location_check", Integer.toString(device_array.get(position).getLocation_check())));
                pairs.add(new BasicNameValuePair("alarm_from_phone", Integer.toString(device_array.get(position).getAlarm_from_phone())));
                pairs.add(new BasicNameValuePair("alarm_from_tracker", Integer.toString(device_array.get(position).getAlarm_from_tracker())));
                pairs.add(new BasicNameValuePair("range_entry_alarm", Integer.toString(device_array.get(position).getRange_entry_alarm())));
                pairs.add(new BasicNameValuePair("phone_finding_alarm", Integer.toString(device_array.get(position).getPhone_finding_alarm())));
                pairs.add(new BasicNameValuePair("vibration_mode", Integer.toString(device_array.get(position).getVibration_mode())));
                pairs.add(new BasicNameValuePair("alarm_from_phone_volume", Integer.toString(device_array.get(position).getAlarm_from_phone_volume())));
                pairs.add(new BasicNameValuePair("range_entry_alarm_volume", Integer.toString(device_array.get(position).getRange_entry_alarm_volume())));
                pairs.add(new BasicNameValuePair("phone_finding_alarm_volume", Integer.toString(device_array.get(position).getPhone_finding_alarm_volume())));
                pairs.add(new BasicNameValuePair("sos_phone_alarm", Integer.toString(device_array.get(position).getSos_phone_sound())));
                pairs.add(new BasicNameValuePair("sos_device_alarm", Integer.toString(device_array.get(position).getSos_device_sound())));
                pairs.add(new BasicNameValuePair("sos_alarm_volume", Integer.toString(device_array.get(position).getSos_phone_sound_volume())));
                pairs.add(new BasicNameValuePair("sos_location_check", Integer.toString(device_array.get(position).getSos_location_tracking())));
                pairs.add(new BasicNameValuePair("sos_record_check", Integer.toString(device_array.get(position).getSos_recording())));
                pairs.add(new BasicNameValuePair("sos_video_record_check", Integer.toString(device_array.get(position).getSos_video_recording())));
                pairs.add(new BasicNameValuePair("camera_mode", Integer.toString(device_array.get(position).getCamera_mode())));


                // Writing to the output stream opens the connection, so the body is sent before
                // connect() is called.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(pairs));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                StringBuilder output = new StringBuilder();

                // The body is read only for HTTP 200. Any other status leaves output empty.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true)
                    {
                        String inputLine = in.readLine();
                        if (inputLine == null) {
                            break;
                        }
                        output.append(inputLine + "\n");
                    }
                    in.close();
                }

                urlConnection.disconnect();

                String output_value = output.toString().trim();

                if (output_value.equals("success")) {

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();

                Intent popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                popup.putExtras(bundle);

                PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                try {
                    pie.send();
                } catch (PendingIntent.CanceledException pe) {

                }

            } catch (IOException e) {
                e.printStackTrace();

                Intent popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                popup.putExtras(bundle);

                PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                try {
                    pie.send();
                } catch (PendingIntent.CanceledException pe) {

                }
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            // response is never assigned after its declaration, so this is always an empty string.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


        }
    }

    /**
     * Asks the server to delete the device, identified by macname-mac. Only a body that reads
     * exactly "success" after trimming removes the device from smartTracker. Any other reply,
     * including an empty body from a non-200 status, shows the internet_disable popup.
     */
    class HttpTask_delete extends AsyncTask<Void, Void, String>
    {
        String response = "", urlString = "https://tracker-service.example/devicedelete.php";

        @Override
        protected String doInBackground(Void... params) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify("tracker-service.example", session);
                    }
                });

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(2);
                // Only the combined macname-mac id is sent.
                pairs.add(new BasicNameValuePair("mac", device_array.get(position).getMacname() + "-" + device_array.get(position).getMac()));

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getURLQuery(pairs));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                StringBuilder output = new StringBuilder();

                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true)
                    {
                        String inputLine = in.readLine();
                        if (inputLine == null) {
                            break;
                        }
                        output.append(inputLine + "\n");
                    }
                    in.close();
                }

                urlConnection.disconnect();

                String output_value = output.toString().trim();

                if (output_value.equals("success")) {

                    // Runs on the background thread, and only after the server confirms.
                    smartTracker.Trackers_delete(device_array.get(position).getMac());

                }else {
                    Intent popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    popup.putExtras(bundle);

                    PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException pe) {

                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();

                Intent popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                popup.putExtras(bundle);

                PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                try {
                    pie.send();
                } catch (PendingIntent.CanceledException pe) {

                }

            } catch (IOException e) {
                e.printStackTrace();

                Intent popup = new Intent(getApplicationContext(), PopupActivity_onebtn.class);

                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                popup.putExtras(bundle);

                PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, popup, PendingIntent.FLAG_ONE_SHOT);

                try {
                    pie.send();
                } catch (PendingIntent.CanceledException pe) {

                }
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
     * Persists every field of the current device. It then reloads the shared device list in GlobalApplication
     * so other screens see the change. The argument order is identical in rename_action,
     * db_setting and onStop.
     */
    public void db_setting() {
        // Every value is sent as text through Integer.toString, in the fixed order
        // device_sos_setting takes.
        String devicename = device_array.get(position).getDevicename();

        dbHelper.device_sos_setting(device_array.get(position).getMac(), devicename, Integer.toString(device_array.get(position).getLocation_check()),
                Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                Integer.toString(device_array.get(position).getVibration_mode()), Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()), Integer.toString(device_array.get(position).getSos_location_tracking()),
                Integer.toString(device_array.get(position).getSos_recording()), Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                Integer.toString(device_array.get(position).getCamera_mode()));

        // Reloads the list from the database rather than reusing device_array, so
        // GlobalApplication's copy keeps the database order, not this screen's reversed one.
        applicationClass.device_array = dbHelper.getAllDeviceData();
    }

    /**
     * onStop runs whenever this screen is hidden, not only when it closes, so opening the record
     * list or a permission screen also saves and posts the settings. After a delete, nothing is
     * written, because the row is gone.
     */
    @Override
    protected void onStop() {

        if (callback_kind.equals("delete")) {

        }else {
            String devicename = device_array.get(position).getDevicename();

            dbHelper.device_sos_setting(device_array.get(position).getMac(), devicename, Integer.toString(device_array.get(position).getLocation_check()),
                    Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                    Integer.toString(device_array.get(position).getVibration_mode()), Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                    Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()), Integer.toString(device_array.get(position).getSos_location_tracking()),
                    Integer.toString(device_array.get(position).getSos_recording()), Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                    Integer.toString(device_array.get(position).getCamera_mode()));

            applicationClass.device_array = dbHelper.getAllDeviceData();

            try {
                // Each stop starts a new HttpTask_setting. Exceptions thrown while starting it are
                // swallowed.
                new HttpTask_setting().execute();
            } catch (Exception e) {

            }

        }
        // The superclass onStop is still called after the delete case.
        super.onStop();
    }

    /**
     * Sets the result of the tracking-off confirmation. "deny" keeps tracking on and raises
     * sos_location_tracking_popup_flag first, so the listener fired by setChecked(true) skips its
     * popups. "ok" turns tracking off. Any other flag only calls db_setting.
     */
    public void sos_tracking_switch(String flag) {
        if (flag.equals("deny")) {
            sos_location_tracking_popup_flag = true;
            sos_location_tracking_switch.setChecked(true);
            device_array.get(position).setSos_location_tracking(1);


            smartTracker.setSos_location_tracking(device_array.get(position).getMac(), true);
        }else if(flag.equals("ok")) {
            // The user already switched this off, so setChecked(false) normally changes nothing
            // and does not call the listener again.
            sos_location_tracking_switch.setChecked(false);
            device_array.get(position).setSos_location_tracking(0);


            smartTracker.setSos_location_tracking(device_array.get(position).getMac(), false);
        }

        db_setting();
    }

    /**
     * Ignores the request code and the result arrays and checks RECORD_AUDIO directly, setting SOS
     * audio recording on or off to match the grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            sos_recording_switch.setChecked(true);
            device_array.get(position).setSos_recording(1);


            smartTracker.setSos_recording(device_array.get(position).getMac(), true);
        }else {
            sos_recording_switch.setChecked(false);
            device_array.get(position).setSos_recording(0);


            smartTracker.setSos_recording(device_array.get(position).getMac(), false);
        }

        db_setting();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open rename editor without saving and stays on the screen. Only a
        // second Back leaves.
        if(rename_flag) {
            findViewById(R.id.detail_sos_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_sos_edit_layout).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);

            rename_flag = false;
        }else {
            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared whenever this screen is shown again, so the record and video list buttons work
        // again after returning from either list.
        record_list_click_flag = false;
    }

    @Override
    public void onPause() {

        // If another app's task is on top, this screen and MainActivity are both finished, so the
        // app does not stay open behind it. A failure to finish MainActivity is swallowed.
        if(isApplicationSentToBackground(this)) {
            finish();
            try {
                ((MainActivity) MainActivity.mainContext).finish();
            } catch (Exception e) {

            }
        }

        super.onPause();
    }

    // True when the top task belongs to another package
    public boolean isApplicationSentToBackground(final Context context) {
        // Asks for the single top running task and compares the package of its top activity with
        // this app's package. An empty task list returns false.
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

    @Override
    protected void onDestroy() {

        // The receiver is unregistered before the superclass call, and a failure here is
        // swallowed.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }

        try {
            // Releases smartTracker's binding through the application context. Exceptions, for
            // example if it was never bound, are swallowed.
            smartTracker.unbind(getApplicationContext());
        } catch (Exception e) {

        }

        super.onDestroy();
    }

}
