/*
 * Shows and edits the settings of one tracker device chosen from the main screen, and writes every
 * change to three places. Those are the shared Device object in device_array, the SmartTracker
 * library (keyed by the device MAC) and the local database through DBHelper. When the screen
 * stops, it also posts the settings to the server. Toggles and volume bars change the in-memory
 * Device first, then call SmartTracker, then db_setting(), which writes the full row and reloads
 * the global list. Deletion runs through a confirm popup and a local broadcast handled by
 * mReceiver. Rename, back and delete each call MainActivity.setting_reload with callback_kind so
 * the main screen can refresh.
 */
package ehi.keepit;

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
import java.net.HttpURLConnection;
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

public class Detail_Card_Setting extends AppCompatActivity {

    /**
     * Private app file whose first line holds the chosen UI language code; onCreate reads it
     * before inflating any layout.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    private TextView device_name, about_version_text,about_build_text,about_macaddress_text,about_firmware_text,about_devicename_text,about_os_text,about_network_text;
    private EditText rename_edittext;
    private ArrayList<Device> device_array;
    private DBHelper dbHelper;
    private GlobalApplication applicationClass;
    private int position;
    private IntentFilter mIntentFilter;
    /**
     * Static handle to the live instance, set in onCreate after setContentView and cleared in
     * onDestroy only if it still points to this instance.
     */
    static Context detail_card_setting_context;
    private ArrayList<User> user_array;
    private Switch location_check_switch,alarm_from_phone_switch,phone_finding_alarm_switch,vibration_mode_switch,range_entry_alarm_switch;
    /**
     * Last volume accepted for each alarm, starting from the stored Device values. The seek bar
     * listeners compare the new value against these to decide whether to warn the user about a
     * drop below 70.
     */
    private int current_alarm_from_phone_volume,current_phone_finding_alarm_volume,current_range_entry_alarm_volume;
    /**
     * Local broadcast action registered in onCreate; mReceiver only logs whether its boolean
     * "flag" extra is true or false.
     */
    public final static String mBroadcast_setting_change = "mBroadcast_setting_change";
    /**
     * Index of the visible tab, 0 for alert settings and 1 for About. The tab click handlers use
     * it to play the slide animation only when the tab actually changes.
     */
    private int tab_page_flag = 0 ;
    SmartTracker smartTracker;
    private SeekBar alarm_from_phone_seekbar,phone_finding_seekbar,range_entry_seekbar;
    private ImageView alarm_from_phone_sound_img,phone_finding_alarm_sound_img,range_entry_alarm_sound_img;
    /**
     * Either empty or "delete". It is passed to MainActivity.setting_reload, and onStop skips
     * saving and uploading when it is "delete".
     */
    private String callback_kind= "";
    /**
     * True while the rename editor is shown. onBackPressed uses it so that Back first closes the
     * editor instead of leaving the screen.
     */
    private boolean rename_flag = false;

    /**
     * Local broadcast action meaning the delete confirmation was answered; only a true "flag"
     * extra makes mReceiver remove the device and close the screen.
     */
    public final static String mBroadcastDelete = "mBroadcastDelete";
    /**
     * Language code used to build the Locale. It stays empty if the language file is missing or
     * has no first line, and then falls back to the system locale.
     */
    String languageToLoad = "";

    /**
     * Builds the whole screen in one pass. It fixes the locale, loads fonts and views, reads the
     * device list and user from the database, and fills the About tab. Then it sets up the two
     * tabs, creates SmartTracker, and copies the stored flags and volumes onto the switches and
     * bars. Listeners are attached only after those initial values are set, so loading the screen
     * does not trigger database writes, SmartTracker calls or volume popups.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // Any failure here, such as the file not existing yet, is swallowed and leaves
            // languageToLoad empty. readLine returns null for an empty file, which also keeps it
            // empty.
            FileInputStream stream = openFileInput(FILE_LANGUAGE);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String language = bufferedReader.readLine();
            if (language != null) {
                languageToLoad = language;
            }
            stream.close();
        }catch (Exception e){

        }

        // No saved choice, so it uses the device's current system language, e.g. "ko" on a Korean
        // phone.
        if(languageToLoad.equals("")) {
            languageToLoad = getResources().getConfiguration().locale.getLanguage();

        }

        // Only en, ko and ja are kept; any other code, for example "fr" from the system locale, is
        // replaced by "en".
        if(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja")){

        }else{
            languageToLoad = "en";
        }

        // The default locale and the base context's resources are updated before setContentView,
        // so the layout text and every later getString call resolve in the chosen language.
        final Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_detail_card_setting);
        // Publishes this instance in the static field; onDestroy clears it again.
        detail_card_setting_context = this;

        // Two typefaces from the app assets: titles, buttons and About lines get the medium
        // weight, and descriptions get the regular one.
        Typeface light_typeface = Typeface.createFromAsset(getAssets(),"NotoSans-Regular.ttf");
        Typeface medium_typeface = Typeface.createFromAsset(getAssets(),"NotoSans-Medium.ttf");

        TextView title_text = (TextView)findViewById(R.id.detail_card_setting_title_text);
        device_name = (TextView)findViewById(R.id.detail_card_setting_name_text);
        TextView location_check_title = (TextView)findViewById(R.id.location_check_text1);
        TextView location_check_description = (TextView)findViewById(R.id.location_check_text2);
        TextView alarm_from_phone_title = (TextView)findViewById(R.id.alarm_from_phone_text1);
        TextView alarm_from_phone_description = (TextView)findViewById(R.id.alarm_from_phone_text2);
        TextView range_entry_alarm_title = (TextView)findViewById(R.id.range_entry_alarm_text1);
        TextView range_entry_alarm_description = (TextView)findViewById(R.id.range_entry_alarm_text2);
        TextView phone_finding_alarm_title = (TextView)findViewById(R.id.phone_finding_alarm_text1);
        TextView phone_finding_alarm_description = (TextView)findViewById(R.id.phone_finding_alarm_text2);
        Button delete_btn = (Button)findViewById(R.id.detail_card_setting_delete_btn);
        rename_edittext = (EditText)findViewById(R.id.detail_card_edit_rename_edittext);
        about_version_text = (TextView)findViewById(R.id.about_version_text);
        about_build_text = (TextView)findViewById(R.id.about_build_text);
        about_macaddress_text = (TextView)findViewById(R.id.about_macaddress_text);
        about_firmware_text = (TextView)findViewById(R.id.about_firmware_text);
        about_devicename_text = (TextView)findViewById(R.id.about_devicename_text);
        about_os_text = (TextView)findViewById(R.id.about_os_text);
        about_network_text = (TextView)findViewById(R.id.about_network_text);
        TextView about_bottom_text = (TextView)findViewById(R.id.about_bottom_text);

        title_text.setTypeface(medium_typeface);
        device_name.setTypeface(medium_typeface);
        location_check_title.setTypeface(medium_typeface);
        location_check_description.setTypeface(light_typeface);
        alarm_from_phone_title.setTypeface(medium_typeface);
        alarm_from_phone_description.setTypeface(light_typeface);
        range_entry_alarm_title.setTypeface(medium_typeface);
        range_entry_alarm_description.setTypeface(light_typeface);
        phone_finding_alarm_title.setTypeface(medium_typeface);
        phone_finding_alarm_description.setTypeface(light_typeface);
        delete_btn.setTypeface(medium_typeface);
        rename_edittext.setTypeface(medium_typeface);

        about_version_text.setTypeface(medium_typeface);
        about_build_text.setTypeface(medium_typeface);
        about_macaddress_text.setTypeface(medium_typeface);
        about_firmware_text.setTypeface(medium_typeface);
        about_devicename_text.setTypeface(medium_typeface);
        about_os_text.setTypeface(medium_typeface);
        about_network_text.setTypeface(medium_typeface);
        about_bottom_text.setTypeface(light_typeface);

        Intent data = getIntent();
        // Index into device_array after it is reversed below, so it must match the order of the
        // list the caller showed. The default of -1 is not a valid index into the list.
        position = data.getIntExtra("position",-1);

        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String applicationVersion = pi.versionName;

        // Stays empty if anything below throws. For example, when no network is active
        // getActiveNetworkInfo returns null and getType throws, and the catch leaves "" for the
        // About line.
        String networkSSID = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            WifiManager mngr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // On Wi-Fi the SSID comes from WifiManager; on mobile data it comes from the network's
            // extra info, often the APN name. Any other network type shows nothing.
            final NetworkInfo netInfo = cm.getActiveNetworkInfo();
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkSSID = mngr.getConnectionInfo().getSSID();
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    networkSSID = netInfo.getExtraInfo();
                    break;
                default:
                    networkSSID = "";
                    break;
            }
        } catch (Exception e) {
        }

        // Opens the local database with schema version 5; getDB must run before the list queries
        // that follow.
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();  //db 생성 및 불러오기

        device_array = dbHelper.getAllDeviceData();
        // The list is reversed in place, so position counts from the end of DBHelper's order. The
        // global list refreshed in db_setting is not reversed.
        Collections.reverse(device_array);
        user_array = dbHelper.getAllUserData();
        applicationClass = (GlobalApplication)getApplicationContext();  //전역으로 선언된 변수 사용하기위해 선언

        // Every later access uses device_array.get(position), so all edits on this screen change
        // this one Device object in memory.
        device_name.setText(device_array.get(position).getDevicename());
        alarm_from_phone_seekbar = (SeekBar)findViewById(R.id.alarm_from_phone_seekbar);
        range_entry_seekbar = (SeekBar)findViewById(R.id.range_entry_alarm_seekbar);
        phone_finding_seekbar = (SeekBar)findViewById(R.id.phone_finding_alarm_seekbar);

        alarm_from_phone_sound_img = (ImageView)findViewById(R.id.alarm_from_phone_sound_img);
        range_entry_alarm_sound_img = (ImageView)findViewById(R.id.range_entry_alarm_sound_img);
        phone_finding_alarm_sound_img = (ImageView)findViewById(R.id.phone_finding_alarm_sound_img);

        location_check_switch = (Switch)findViewById(R.id.location_check_switch);
        alarm_from_phone_switch = (Switch)findViewById(R.id.alarm_from_phone_switch);
        range_entry_alarm_switch = (Switch)findViewById(R.id.range_entry_alarm_switch);

        phone_finding_alarm_switch = (Switch)findViewById(R.id.phone_finding_alarm_switch);

        // Bars get their stored values here, before their listeners exist, so these setProgress
        // calls neither show the below-70 popup nor write to the database.
        alarm_from_phone_seekbar.setProgress(device_array.get(position).getAlarm_from_phone_volume());
        range_entry_seekbar.setProgress(device_array.get(position).getRange_entry_alarm_volume());
        phone_finding_seekbar.setProgress(device_array.get(position).getPhone_finding_alarm_volume());
        // The receiver is registered with LocalBroadcastManager on the application context and is
        // removed in onDestroy.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastDelete);
        mIntentFilter.addAction(mBroadcast_setting_change);
        // Broadcast Receiver Class 등록
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

        // Version and build lines both show the package versionName.
        about_version_text.setText(getString(R.string.detail_sos_about_version)+" "+applicationVersion); //ver service1 Ver
        about_build_text.setText(getString(R.string.detail_sos_about_build)+" "+applicationVersion); //Build service1 Build
        about_macaddress_text.setText(getString(R.string.detail_sos_about_macaddress)+" = "+device_array.get(position).getMac()); //Mac Address service1 MAC주소
        about_os_text.setText(getString(R.string.detail_sos_about_os)+" = "+Build.MODEL+", "+ "Android "+ Build.VERSION.RELEASE); //OS service1 OS
        about_network_text.setText(getString(R.string.detail_sos_about_network)+" = "+networkSSID); //Network service1 Network
        try{
            // Firmware is shown as "v1.0." followed by the stored firmware value; if reading it
            // throws, the line shows just "v1.0".
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware)+" = "+ "v1.0." + device_array.get(position).getFirmware()); //Firmware service1 Firmware
        }catch (Exception e){
            about_firmware_text.setText(getString(R.string.detail_sos_about_firmware)+" = "+ "v1.0");
        }

        try{
            // The device name is built as macname + "-" + mac; if that throws, only the MAC is
            // shown.
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename)+" = "+device_array.get(position).getMacname()+"-"+device_array.get(position).getMac()); //Device Name service1 장치명
        }catch (Exception e){
            about_devicename_text.setText(getString(R.string.detail_sos_about_devicename)+" = "+device_array.get(position).getMac()); //Device Name service1 장치명
        }

        // setup() must run before addTab because the TabHost is inflated from the layout rather
        // than hosted by a TabActivity.
        final TabHost tabHost = (TabHost)findViewById(R.id.tab_host);
        tabHost.setup();

        TabHost.TabSpec tab1 = tabHost.newTabSpec("Tab1");
        tab1.setIndicator(getString(R.string.detail_sos_setting_tab2)); //Alert setting service1 Alert 설정
        tab1.setContent(R.id.tab_view1);
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec("Tab2");
        tab2.setIndicator(getString(R.string.detail_sos_setting_tab3)); //About
        tab2.setContent(R.id.tab_view2);
        tabHost.addTab(tab2);

        // Tab 0 starts selected, which matches the initial tab_page_flag of 0 and the colours set
        // just below.
        tabHost.setCurrentTab(0);

        TabWidget tabWidget = tabHost.getTabWidget();
        final View tabview1 = tabWidget.getChildAt(0);
        final View tabview2 = tabWidget.getChildAt(1);
        // Restyling the tab labels relies on the platform tab layout having a title view; any
        // failure leaves the default label style.
        try {
            TextView tabtext1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            tabtext1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tabtext1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            TextView tabtext2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            tabtext2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tabtext2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        }catch (Exception e){}

        // The active tab's label gets the highlight colour and the other gets the darker text
        // colour. Each click handler swaps the two colours.
        final TextView text_host1= (TextView) tabview1.findViewById(android.R.id.title);
        final TextView text_host2= (TextView) tabview2.findViewById(android.R.id.title);

        text_host1.setTextColor(Color.parseColor("#2f6fd1"));
        text_host2.setTextColor(Color.parseColor("#333333"));
        text_host1.setTypeface(medium_typeface);
        text_host2.setTypeface(medium_typeface);

        text_host1.setAllCaps(false);
        text_host2.setAllCaps(false);

        // Tapping the first tab slides the indicator bar right-to-left only when coming from tab
        // 1. Tapping an already selected tab just reapplies the colours.
        tabview1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(tab_page_flag==1){
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sos_setting_right_to_left);
                    ImageView anim_bar = (ImageView)findViewById(R.id.card_anim_bar);
                    anim_bar.startAnimation(anim);
                }

                text_host1.setTextColor(Color.parseColor("#2f6fd1"));// 탭 글씨 변경
                text_host2.setTextColor(Color.parseColor("#333333"));
                tabHost.setCurrentTab(0);
                tab_page_flag = 0 ;
            }
        });

        // The mirror of the first tab's handler: the left-to-right slide plays only when moving
        // from tab 0 to tab 1.
        tabview2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(tab_page_flag==0){
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sos_setting_left_to_right);
                    ImageView anim_bar = (ImageView)findViewById(R.id.card_anim_bar);
                    anim_bar.startAnimation(anim);
                }

                text_host1.setTextColor(Color.parseColor("#333333"));
                text_host2.setTextColor(Color.parseColor("#2f6fd1"));// 탭 글씨 변경
                tabHost.setCurrentTab(1);
                tab_page_flag = 1;

            }
        });

        // The delete button only opens a confirm popup; the deletion itself runs in mReceiver when
        // the broadcast comes back.
        findViewById(R.id.detail_card_setting_delete_btn).setOnClickListener(delete_btn_click); //삭제
        findViewById(R.id.detail_card_setting_back_btn).setOnClickListener(back_btn_click); //뒤로가기

        // SmartTracker 초기화 및 사용자 계정 전달
        if(user_array.get(0).getSocial_login().equals("local")){ //로컬 계정
            // SmartTracker is identified by the first user row, so user_array must not be empty.
            // Local accounts pass the email and social accounts pass unique_id, along with the
            // login type.
            smartTracker = new SmartTracker(getApplicationContext(),user_array.get(0).getEmail(),user_array.get(0).getSocial_login());
        }else{ //소셜 계정
            smartTracker = new SmartTracker(getApplicationContext(),user_array.get(0).getUnique_id(),user_array.get(0).getSocial_login());
        }

        // Stored flags are ints where any non-zero value counts as on. Each alarm switch also
        // enables its volume bar and chooses the sound or muted icon to match.
        if(device_array.get(position).getLocation_check() != 0) {
            location_check_switch.setChecked(true);
        }else{
            location_check_switch.setChecked(false);
        }

        if(device_array.get(position).getAlarm_from_phone() != 0) {
            alarm_from_phone_switch.setChecked(true);
            alarm_from_phone_seekbar.setEnabled(true);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
        }else{
            alarm_from_phone_switch.setChecked(false);
            alarm_from_phone_seekbar.setEnabled(false);
            alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        if(device_array.get(position).getRange_entry_alarm() != 0) {
            range_entry_alarm_switch.setChecked(true);
            range_entry_seekbar.setEnabled(true);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);

        }else{
            range_entry_alarm_switch.setChecked(false);
            range_entry_seekbar.setEnabled(false);
            range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        if(device_array.get(position).getPhone_finding_alarm() != 0) {
            phone_finding_alarm_switch.setChecked(true);
            phone_finding_seekbar.setEnabled(true);
            phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound);

        }else{
            phone_finding_alarm_switch.setChecked(false);
            phone_finding_seekbar.setEnabled(false);
            phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
        }

        // Seeds the last-accepted volumes from the stored values, so the first drag is compared
        // against what was saved. For example, a saved 80 means that moving to 65 triggers the
        // warning.
        current_alarm_from_phone_volume = device_array.get(position).getAlarm_from_phone_volume();
        current_phone_finding_alarm_volume = device_array.get(position).getPhone_finding_alarm_volume();
        current_range_entry_alarm_volume = device_array.get(position).getRange_entry_alarm_volume();

        // Every switch handler follows the same order: set the flag as 1 or 0 on the Device,
        // update the icon and bar, tell SmartTracker for this MAC, then persist with db_setting.
        location_check_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    device_array.get(position).setLocation_check(1);
                    // Turning location checking on also opens a one-button popup with the
                    // "gps_notice_popup" message through a one-shot PendingIntent; a cancelled
                    // intent is ignored.
                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), true);

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "gps_notice_popup");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class); // 가려는넘명 써주세용
                    intent.putExtras(bundle);
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {

                    }// intent 안에 있는 데이터를 다른 액티비티로 넘김.

                }else{
                    device_array.get(position).setLocation_check(0);
                    smartTracker.setTrackers_location_check(device_array.get(position).getMac(), false);
                }
                // Runs for both on and off, so the database always matches the switch after each
                // toggle.
                db_setting();
            }
        });

        // This switch drives SmartTracker's disconnect-phone setting and enables or disables the
        // bar that sets its volume.
        alarm_from_phone_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    device_array.get(position).setAlarm_from_phone(1);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound);
                    alarm_from_phone_seekbar.setEnabled(true);
                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), true);
                }else{
                    device_array.get(position).setAlarm_from_phone(0);
                    alarm_from_phone_sound_img.setImageResource(R.drawable.list_sound_off);
                    alarm_from_phone_seekbar.setEnabled(false);
                    smartTracker.setTrackers_disconnect_phone(device_array.get(position).getMac(), false);
                }
                db_setting();
            }
        });

        // This switch drives SmartTracker's connect-phone setting.
        range_entry_alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    device_array.get(position).setRange_entry_alarm(1);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound);
                    range_entry_seekbar.setEnabled(true);
                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), true);
                }else{
                    device_array.get(position).setRange_entry_alarm(0);
                    range_entry_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
                    range_entry_seekbar.setEnabled(false);
                    smartTracker.setTrackers_connect_phone(device_array.get(position).getMac(), false);
                }
                db_setting();
            }
        });

        // This switch drives SmartTracker's find-phone setting.
        phone_finding_alarm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    device_array.get(position).setPhone_finding_alarm(1);
                    phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound);
                    phone_finding_seekbar.setEnabled(true);
                    smartTracker.setTrackers_find_phone(device_array.get(position).getMac(), true);
                }else{
                    device_array.get(position).setPhone_finding_alarm(0);
                    phone_finding_alarm_sound_img.setImageResource(R.drawable.list_sound_off);
                    phone_finding_seekbar.setEnabled(false);
                    smartTracker.setTrackers_find_phone(device_array.get(position).getMac(), false);
                }
                db_setting();
            }
        });

        // Fires for every progress change, including drags and programmatic setProgress. Each
        // change is written to the Device, SmartTracker and the database immediately.
        alarm_from_phone_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A warning appears only when the volume crosses from 70 or above to below 70. For
                // example, starting at 80, a move to 65 shows the popup; current then becomes 65,
                // so a further move to 60 shows nothing.
                if(current_alarm_from_phone_volume >= 70) {
                    if (i < 70) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "card_alarm_from_phone_volume_popup");
                        Intent intent = new Intent(Detail_Card_Setting.this.getApplicationContext(), PopupActivity_twobtn.class); // 가려는넘명 써주세용
                        intent.putExtras(bundle);
                        PendingIntent pIntent = PendingIntent.getActivity(Detail_Card_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pIntent.send();
                        } catch (PendingIntent.CanceledException e) {

                        }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
                    }
                }

                // The new value is stored even when the warning appears, so the lower volume is
                // already saved while the popup is open.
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


        // Same crossing rule as the first bar, with the range-entry popup message and
        // SmartTracker's connect-phone volume.
        range_entry_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(current_range_entry_alarm_volume >= 70) {
                    if (i < 70) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "card_range_entry_alarm_volume_popup");
                        Intent intent = new Intent(Detail_Card_Setting.this.getApplicationContext(), PopupActivity_twobtn.class); // 가려는넘명 써주세용
                        intent.putExtras(bundle);
                        PendingIntent pIntent = PendingIntent.getActivity(Detail_Card_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pIntent.send();
                        } catch (PendingIntent.CanceledException e) {

                        }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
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

        // Same crossing rule again, with the phone-finding popup message and SmartTracker's
        // find-phone volume.
        phone_finding_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(current_phone_finding_alarm_volume >= 70) {
                    if (i < 70) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "card_phone_finding_alarm_volume_popup");
                        Intent intent = new Intent(Detail_Card_Setting.this.getApplicationContext(), PopupActivity_twobtn.class); // 가려는넘명 써주세용
                        intent.putExtras(bundle);
                        PendingIntent pIntent = PendingIntent.getActivity(Detail_Card_Setting.this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pIntent.send();
                        } catch (PendingIntent.CanceledException e) {

                        }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
                    }
                }

                device_array.get(position).setPhone_finding_alarm_volume(i);
                current_phone_finding_alarm_volume = i;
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
        // The editor starts with the current name, so an unedited submit saves the same name
        // again.
        rename_edittext.setText(device_array.get(position).getDevicename()); //장치 닉네임 수정 EditText
        rename_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // 6 is the value of EditorInfo.IME_ACTION_DONE, so only the keyboard's Done key
                // submits; returning true consumes it.
                if(actionId == 6){
                    //done버튼을 위해 기기 이름 수정하는 부분을 함수로 선언
                    rename_action();
                    return true;
                }
                return false;
            }
        });
        //장치 이름 수정 관련 코드

        findViewById(R.id.detail_card_edit_layout).setVisibility(View.GONE);
        // The edit layout is hidden first, so the name row is shown until the rename button swaps
        // the two.
        findViewById(R.id.detail_card_rename_btn).setOnClickListener(rename_btn_click);
        findViewById(R.id.detail_card_edit_rename_btn).setOnClickListener(edit_rename_btn_click);
        findViewById(R.id.detail_card_edit_rename_x_btn).setOnClickListener(edit_rename_x_btn_click);


    }

    /**
     * Opens the rename editor in place of the name row, puts the cursor after the last character
     * and forces the soft keyboard open.
     */
    View.OnClickListener rename_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rename_flag = true;
            findViewById(R.id.detail_card_name_layout).setVisibility(View.GONE);
            findViewById(R.id.detail_card_edit_layout).setVisibility(View.VISIBLE);

            rename_edittext.requestFocus();
            rename_edittext.setSelection(rename_edittext.getText().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The raw ints match InputMethodManager.SHOW_FORCED and HIDE_IMPLICIT.
            imm.toggleSoftInput(2, 1);

        }
    };

    /**
     * Confirm button of the rename editor; it behaves the same as pressing Done on the keyboard.
     */
    View.OnClickListener edit_rename_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rename_action();
        }
    };

    /**
     * Cancels renaming. It restores the name row and hides the keyboard, and the typed text is
     * neither saved nor reset.
     */
    View.OnClickListener edit_rename_x_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rename_flag = false;
            findViewById(R.id.detail_card_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_card_edit_layout).setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);

        }
    };

    /**
     * Puts this volume back to 70 in the Device, the tracked value, SmartTracker and the database.
     * It then moves the bar, which fires onProgressChanged again with 70; since 70 is not below
     * 70, no second popup appears and the same value is written once more.
     */
    public void alarm_from_phone_volume_popup_deny(){
        device_array.get(position).setAlarm_from_phone_volume(70);
        current_alarm_from_phone_volume = 70;
        smartTracker.setTrackers_disconnect_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();
        // Moving the bar comes last, so by the time the listener runs, current is already 70 and
        // the crossing test stays false.
        alarm_from_phone_seekbar.setProgress(70);
    }

    /**
     * Same reset to 70 for the phone-finding volume.
     */
    public void phone_finding_alarm_volume_popup_deny(){
        device_array.get(position).setPhone_finding_alarm_volume(70);
        current_phone_finding_alarm_volume = 70;
        smartTracker.setTrackers_find_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();
        phone_finding_seekbar.setProgress(70);
    }

    /**
     * Same reset to 70 for the range-entry volume.
     */
    public void range_entry_alarm_volume_popup_deny(){
        device_array.get(position).setRange_entry_alarm_volume(70);
        current_range_entry_alarm_volume = 70;
        smartTracker.setTrackers_connect_phone_volume(device_array.get(position).getMac(), 70);
        db_setting();
        range_entry_seekbar.setProgress(70);
    }

    /**
     * Applies a rename from either the confirm button or the keyboard's Done key. An empty name
     * opens a popup and leaves the editor open and unchanged. A non-empty name goes to
     * SmartTracker and the Device, is shown in the title, closes the editor, is written to the
     * database, and triggers a reload on the main screen.
     */
    public void rename_action() {
        // Only zero length is rejected; a name made of spaces passes.
        if (rename_edittext.getText().length() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "registration_empty_nickname");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class); // 가려는넘명 써주세용
            intent.putExtras(bundle);
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pIntent.send();
            } catch (PendingIntent.CanceledException e) {

            }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
            return;
        }
        rename_flag = false;
        // SmartTracker receives the name before the database write below.
        smartTracker.setTrackers_name(device_array.get(position).getMac(), rename_edittext.getText().toString());
        device_array.get(position).setDevicename(rename_edittext.getText().toString());
        device_name.setText(device_array.get(position).getDevicename()); //MainActivity에서 받아온 position값으로 해당 장치의 이름을 표시
        findViewById(R.id.detail_card_name_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.detail_card_edit_layout).setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);
//장치 이름 수정에 대한 코드

        String temp = device_array.get(position).getDevicename();
        // Writes the full row like db_setting, but does not reload applicationClass.device_array
        // afterwards.
        dbHelper.device_sos_setting(device_array.get(position).getMac(), temp, Integer.toString(device_array.get(position).getLocation_check()),
                Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                Integer.toString(device_array.get(position).getVibration_mode()), Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()),
                Integer.toString(device_array.get(position).getSos_location_tracking()), Integer.toString(device_array.get(position).getSos_recording()),
                Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                Integer.toString(device_array.get(position).getCamera_mode())); //변경된 장치정보를 데이터베이스에 기록
        ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
    }

    /**
     * Tells MainActivity to reload with the current callback_kind before closing, so the list
     * there reflects changes made here.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
            finish();
        }
    };

    /**
     * Opens the system location settings only when GPS is off and the allowed-providers setting is
     * not exactly "network", compared case-insensitively. For example, with GPS off and only
     * network location allowed, nothing opens.
     */
    public void gps_on(){
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equalsIgnoreCase("network")) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);

        }
    }

    /**
     * Starts the server delete request on a background thread; a failure to start it is ignored.
     */
    public void device_delete(){

        try {

            new HttpTask_delete().execute();
        }catch (Exception e){

        }
    }

    /**
     * Asks the server to delete this device. Only a trimmed "success" body removes it from
     * SmartTracker. Any other answer, including a non-200 status with no body, shows the
     * "internet_disable" popup, and so do URL and I/O errors.
     */
    class HttpTask_delete extends AsyncTask<Void, Void, String> {
        String response = "";

        String urlString = "https://tracker-server.example/devicedelete.php"; //이곳에 실제 php 주소값을 넣어줍니다.

        @Override
        protected String doInBackground(Void... values) {

            HttpsURLConnection httpCon = null;
            try {
                URL url = new URL( urlString);

                httpCon = (HttpsURLConnection) url.openConnection();

// HostnameVerifier 생성 및 HttpsURLConnection에 설정
                httpCon.setHostnameVerifier(new HostnameVerifier() {
                    // The hostname argument is not used; the default verifier checks the session
                    // against the fixed server name instead.
                    public boolean verify(String hostname, SSLSession session) {

                        return HttpsURLConnection.getDefaultHostnameVerifier()
                                .verify("tracker-server.example", session);
                    }
                });
                httpCon.setRequestMethod("POST");
                httpCon.setDoInput(true); //서버에서 데이터 수신 받을 수 있음.
                httpCon.setDoOutput(true); // 서버에서 데이터를 전송할 수 있음.

                List<BasicNameValuePair> params =
                        new ArrayList<BasicNameValuePair>(2);

                // The server identifies the device by its MAC with an "EHICARD-" prefix, sent as a
                // form-encoded POST body built by getURLQuery.
                params.add(new BasicNameValuePair("mac",  "EHICARD-"+ device_array.get(position).getMac()));

                OutputStream outputStream = httpCon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                outputStream.close();

// 이미 connect되었으면 무시됨
                httpCon.connect();

                StringBuilder sb = new StringBuilder();
                // The body is read only for HTTP 200; otherwise sb stays empty and the result
                // cannot equal "success".
                if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) { //만일 서버 접속이 성공한 경우
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream())); //웹서버가 출력한 값을 읽음.
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n"); //읽은 값을 StringBuilder에 저장.
                    }
                    br.close(); //연 스트림 종료.
                }

                httpCon.disconnect();  //접속 해제

                // Lines are joined with "\n" and the result is trimmed, so a body of "success"
                // followed by a newline still matches.
                String result = sb.toString().trim();
                if (result.equals("success")) { //만일 결과값이 success인 경우
                    smartTracker.Trackers_delete(device_array.get(position).getMac());
                }
                else{

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class); // 가려는넘명 써주세용
                    intent.putExtras(bundle);
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {

                    }// intent 안에 있는 데이터를 다른 액티비티로 넘김.

                }


            } catch (MalformedURLException malformedURLException) {
                // A bad URL is reported with the same no-internet popup as a network failure.
                malformedURLException.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class); // 가려는넘명 써주세용
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {

                }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
            }catch (IOException ioException) {
                ioException.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class); // 가려는넘명 써주세용
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {

                }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
            }

            finally {
                // Disconnects again in case an exception skipped the disconnect inside the try.
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
            // The response field is not assigned in this method, so onPostExecute receives an
            // empty string.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    } //장치삭제 함수
    /**
     * Joins pairs as name=value with "&" and URL-encodes both parts in UTF-8. For example,
     * [("mac","EHICARD-AA:BB"), ("x","a b")] becomes "mac=EHICARD-AA%3ABB&x=a+b", and an empty
     * list gives "".
     */
    private String getURLQuery(List<BasicNameValuePair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (BasicNameValuePair pair : params) {
            if (first) first = false;
            else result.append("&");

            try {
                // If encoding throws, the stack trace is printed and the partial text already
                // appended stays in the result.
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    } //파라미터를 URL 쿼리 문자열로 변환

    /**
     * Posts this device's settings to the server as eleven form fields: the prefixed MAC, the
     * name, six on/off flags and three volumes. The reply is read and trimmed like the delete
     * request, but both the success and the failure branch are empty. Only URL and I/O errors show
     * the "internet_disable" popup.
     */
    class HttpTask_setting extends AsyncTask<Void, Void, String> {
        String response = "";

        String urlString = "https://tracker-server.example/devicesetting.php"; //이곳에 실제 php 주소값을 넣어줍니다.

        @Override
        protected String doInBackground(Void... values) {

            HttpsURLConnection httpCon = null;
            try {
                URL url = new URL( urlString);

                httpCon = (HttpsURLConnection) url.openConnection();

// HostnameVerifier 생성 및 HttpsURLConnection에 설정
                httpCon.setHostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {

                        return HttpsURLConnection.getDefaultHostnameVerifier()
                                .verify("tracker-server.example", session);
                    }
                });
                httpCon.setRequestMethod("POST");
                httpCon.setDoInput(true); //서버에서 데이터 수신 받을 수 있음.
                httpCon.setDoOutput(true); // 서버에서 데이터를 전송할 수 있음.

                List<BasicNameValuePair> params =
                        new ArrayList<BasicNameValuePair>(2);
                // The name goes to the server as typed.
                params.add(new BasicNameValuePair("mac",  "EHICARD-"+ device_array.get(position).getMac()));
                // Flags and volumes are sent as decimal strings, e.g. a switch that is on goes as
                // "1" and a volume of 70 as "70".
                params.add(new BasicNameValuePair("devicename",  device_array.get(position).getDevicename()));
                params.add(new BasicNameValuePair("location_check",  Integer.toString(device_array.get(position).getLocation_check())));
                params.add(new BasicNameValuePair("alarm_from_phone",  Integer.toString(device_array.get(position).getAlarm_from_phone())));
                params.add(new BasicNameValuePair("alarm_from_tracker",  Integer.toString(device_array.get(position).getAlarm_from_tracker())));
                params.add(new BasicNameValuePair("range_entry_alarm",  Integer.toString(device_array.get(position).getRange_entry_alarm())));
                params.add(new BasicNameValuePair("phone_finding_alarm",  Integer.toString(device_array.get(position).getPhone_finding_alarm())));
                params.add(new BasicNameValuePair("vibration_mode",  Integer.toString(device_array.get(position).getVibration_mode())));
                params.add(new BasicNameValuePair("alarm_from_phone_volume",  Integer.toString(device_array.get(position).getAlarm_from_phone_volume())));
                params.add(new BasicNameValuePair("range_entry_alarm_volume",  Integer.toString(device_array.get(position).getRange_entry_alarm_volume())));
                params.add(new BasicNameValuePair("phone_finding_alarm_volume",  Integer.toString(device_array.get(position).getPhone_finding_alarm_volume())));

                OutputStream outputStream = httpCon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                outputStream.close();

// 이미 connect되었으면 무시됨
                httpCon.connect();

                StringBuilder sb = new StringBuilder();
                if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) { //만일 서버 접속이 성공한 경우
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream())); //웹서버가 출력한 값을 읽음.
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n"); //읽은 값을 StringBuilder에 저장.
                    }
                    br.close(); //연 스트림 종료.
                }

                httpCon.disconnect();  //접속 해제

                String result = sb.toString().trim();
                // Whatever the server answers, nothing further happens here.
                if (result.equals("success")) { //만일 결과값이 success인 경우

                }
                else{

                }


            } catch (MalformedURLException malformedURLException) {
                malformedURLException.printStackTrace();
                malformedURLException.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class); // 가려는넘명 써주세용
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {

                }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
            }catch (IOException ioException) {
                ioException.printStackTrace();
                ioException.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString("Message", "internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class); // 가려는넘명 써주세용
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {

                }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
            }

            finally {
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    } //장치설정 전송 함수

    /**
     * Writes all eighteen stored fields of this Device to the database in the argument order
     * DBHelper expects. Fields this screen does not edit, such as the SOS ones and camera_mode,
     * are passed through unchanged.
     */
    public void db_setting(){
        String temp = device_array.get(position).getDevicename();
        dbHelper.device_sos_setting(device_array.get(position).getMac(), temp, Integer.toString(device_array.get(position).getLocation_check()),
                Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                Integer.toString(device_array.get(position).getVibration_mode()), Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()),
                Integer.toString(device_array.get(position).getSos_location_tracking()), Integer.toString(device_array.get(position).getSos_recording()),
                Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                Integer.toString(device_array.get(position).getCamera_mode())); //변경된 장치정보를 데이터베이스에 기록
        // Reloads the global device list from the database in DBHelper's order, not reversed.
        applicationClass.device_array = dbHelper.getAllDeviceData();
    }

    /**
     * Saving and uploading happen on stop, so settings leave for the server whenever the screen
     * stops, not after each change.
     */
    @Override
    protected void onStop (){

        // After a delete, callback_kind is "delete" and nothing is written or uploaded for the
        // removed device.
        if(!callback_kind.equals("delete")) {
            String temp = device_array.get(position).getDevicename();
            dbHelper.device_sos_setting(device_array.get(position).getMac(), temp, Integer.toString(device_array.get(position).getLocation_check()),
                    Integer.toString(device_array.get(position).getAlarm_from_phone()), Integer.toString(device_array.get(position).getAlarm_from_tracker()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm()), Integer.toString(device_array.get(position).getPhone_finding_alarm()),
                    Integer.toString(device_array.get(position).getVibration_mode()), Integer.toString(device_array.get(position).getAlarm_from_phone_volume()),
                    Integer.toString(device_array.get(position).getRange_entry_alarm_volume()), Integer.toString(device_array.get(position).getPhone_finding_alarm_volume()),
                    Integer.toString(device_array.get(position).getSos_device_sound()), Integer.toString(device_array.get(position).getSos_phone_sound()),
                    Integer.toString(device_array.get(position).getSos_location_tracking()), Integer.toString(device_array.get(position).getSos_recording()),
                    Integer.toString(device_array.get(position).getSos_video_recording()), Integer.toString(device_array.get(position).getSos_phone_sound_volume()),
                    Integer.toString(device_array.get(position).getCamera_mode())); //변경된 장치정보를 데이터베이스에 기록
            applicationClass.device_array = dbHelper.getAllDeviceData();
            try {

                // The upload runs on a background thread; a failure to start it is ignored and the
                // local save above still stands.
                new HttpTask_setting().execute();
            } catch (Exception e) {

            }
        }
        super.onStop();
    }

    /**
     * Back is handled in two steps: the first press while renaming only closes the editor without
     * saving, and the next press reloads the main screen and leaves.
     */
    @Override
    public void onBackPressed() {
        if(rename_flag){
            findViewById(R.id.detail_card_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_card_edit_layout).setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rename_edittext.getWindowToken(), 0);
            rename_flag = false;
        }else {
            ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
            super.onBackPressed();
        }
    }

    /**
     * When another app's activity is on top, this screen and MainActivity are both finished, so
     * reopening the app starts fresh instead of returning here.
     */
    @Override
    public void onPause() {
        // The check runs before super.onPause, using the top task as the system reports it at that
        // moment.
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
     * Returns true only when the top activity of the first running task belongs to a different
     * package. An empty task list returns false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the one currently in front.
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
     * Handles the two local broadcasts registered in onCreate: delete completes the removal
     * started by the delete button, and setting change is only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A false or missing "flag" extra on a delete broadcast does nothing, leaving the
            // screen open.
            if(intent.getAction().equals(mBroadcastDelete)){
                Boolean flag = intent.getBooleanExtra("flag", false);
                if(flag){
                    try {
                        dbHelper.device_delete(device_array.get(position).getMac());
                    }catch (Exception e){}
                    // callback_kind is set before finish() so that onStop sees "delete" and skips
                    // saving and uploading; MainActivity receives "delete" as well.
                    callback_kind = "delete";
                    ((MainActivity) MainActivity.mainContext).setting_reload(callback_kind);
                    finish();
                }
            }

            // Both results of a setting change are only logged.
            if(intent.getAction().equals(mBroadcast_setting_change)){
                Boolean flag = intent.getBooleanExtra("flag", false);

                if(flag){
                    Log.d("설정변경"," 성공");
                }else{
                    Log.d("설정변경"," 실패");
                }
            }
        }
    };

    /**
     * Each teardown step is wrapped separately, so a failed unregister does not stop SmartTracker
     * from being unbound.
     */
    @Override
    protected void onDestroy() {
        try {
            // 사용자 등록한 Receiver 해제
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        }catch (Exception e){

        }
        try {
            smartTracker.unbind(getApplicationContext());
        }catch (Exception e){

        }
        // The static field is cleared only if it still points to this instance, which avoids
        // wiping a newer one.
        if (detail_card_setting_context == this) {
            detail_card_setting_context = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a two-button popup with the "device_delete_popup_card" message through a one-shot
     * PendingIntent. The device is removed only when a delete broadcast with flag true reaches
     * mReceiver.
     */
    View.OnClickListener delete_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", "device_delete_popup_card");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class); // 가려는넘명 써주세용
            intent.putExtras(bundle);
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pIntent.send();
            } catch (PendingIntent.CanceledException e) {

            }// intent 안에 있는 데이터를 다른 액티비티로 넘김.
        }
    };


}
