package ehi.keepit;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MainActivity extends AppCompatActivity{
    static Context mainContext;

    private GlobalApplication applcationClass;
    private DBHelper dbHelper;

    private ArrayList<User> user_array;
    public ArrayList<Device> device_array;
    /**
     * -1 means no device is selected. The pager dots are only updated in that state.
     */
    public int device_array_position = -1;
    private ArrayList<SOS> sos_array;

    ViewPager advertising_viewPager;
    View advertising_view;

    SmartTracker smartTracker;

    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;

    private IntentFilter mIntentFilter;

    ImageView main_state_img;
    ImageView main_used_img;

    ImageView list1_used_img;
    ImageView list2_used_img;
    ImageView list3_used_img;
    ImageView list4_used_img;
    ImageView list5_used_img;

    FrameLayout frame;

    Window win;

    public Bitmap[] colours;

    public int frame_height;
    public float temp_height;

    Thread viewpager_thread = null;

    public String languageToLoad="";

    /**
     * While this is false, every log_fileIO call in this class is skipped.
     */
    private boolean log_fileIO_flag = false;

    View.OnClickListener device1_listview_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All taps are ignored while loading_btn_flag is set.
            if(!loading_btn_flag) {
                // The flag marks a tap on a row other than the currently selected one. Tapping the
                // selected row still runs the animation without setting it.
                if(device_array_position != 0) {
                    listview_click_flag = true;
                }
                list1_anim();
            }
        }
    };

    View.OnClickListener device2_listview_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position != 1) {
                    listview_click_flag = true;
                }
                list2_anim();
            }
        }
    };

    View.OnClickListener device3_listview_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position != 2) {
                    listview_click_flag = true;
                }
                list3_anim();
            }
        }
    };

    View.OnClickListener device4_listview_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position != 3) {
                    listview_click_flag = true;
                }
                list4_anim();
            }
        }
    };

    View.OnClickListener device5_listview_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position != 4) {
                    listview_click_flag = true;
                }
                list5_anim();
            }
        }
    };

    View.OnClickListener sidemenu_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                side_menu_click();
            }
        }
    };

    View.OnClickListener used_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loading_btn_flag) {
                used_btn_click();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        try {
            FileInputStream fis = openFileInput("trackerlanguage.dat");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String temp = reader.readLine();
            if(temp != null){
                languageToLoad = temp;
            }

            fis.close();
        } catch (Exception e) {
            if(log_fileIO_flag) {
                log_fileIO("Main languageIO error :" + e);
            }
        }

        // The language comes from the first line of trackerlanguage.dat, then from the system
        // locale. Anything other than an exact "en", "ko" or "ja" becomes "en". For example, "fr"
        // or "en " with a trailing space both load English.
        if(languageToLoad.equals("")){
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        if(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja")){

        }else{
            languageToLoad = "en";
        }
        Locale locale1 = new Locale(languageToLoad);
        Locale.setDefault(locale1);
        Configuration config = new Configuration();
        config.locale = locale1;
        // The locale has to be applied before setContentView below, so that the inflated layout
        // resolves its strings in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        win = this.getWindow();
        win.setContentView(R.layout.activity_main);

        // when reopened from recent tasks, restart through the launcher
        Intent start_intent = getIntent();
        // Returning right after finish() means nothing below runs for this instance. The language
        // and content view are already set, but mainContext keeps its previous value, and no
        // receiver, pager thread or SmartTracker is created.
        if ((start_intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Intent intent_back = new Intent(getApplicationContext(), Luncher.class);
            startActivity(intent_back);
            finish();
            return;
        }
        // The static context is set only after the history check, so a finished instance never
        // replaces it.
        mainContext = this;

        final Typeface notosansR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        final Typeface notosansM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        ((Button) findViewById(R.id.main_registration_btn)).setTypeface(notosansM);

        applcationClass = (GlobalApplication) getApplicationContext();
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        user_array = dbHelper.getAllUserData();
        device_array = dbHelper.getAllDeviceData();
        // Device order is reversed from what getAllDeviceData returns. Index 0 here is what
        // device1_listview, position 0 in the listeners, and the SmartTracker lists all refer to.
        Collections.reverse(device_array);
        sos_array = dbHelper.getAllSOS();

        Intent in_intent = getIntent();
        boolean first = in_intent.getBooleanExtra("appstart", false);
        if(first){
            if(log_fileIO_flag){
                log_fileIO("user_array.get(0).getReal_name() :"+user_array.get(0).getReal_name());
            }
            // This only runs on the "appstart" extra. AccountName is opened when the first user
            // has a null or empty real name. An empty user list skips it.
            if(user_array.size() != 0 && (user_array.get(0).getReal_name() == null || user_array.get(0).getReal_name().equalsIgnoreCase(""))) {
                Intent intent = new Intent(getApplicationContext(), AccountName.class);
                startActivity(intent);
            }
        }

        LocationManager gps_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the first device using location check or SOS location
        // tracking decides. The popup is sent only if no location provider is allowed at all. The
        // break stops the scan at that first device either way, so at most one popup is sent.
        if(!gps_locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)) {
            //GPS OFF
            String gpsLocation = android.provider.Settings.Secure.getString (getApplicationContext ().getContentResolver (), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            for (int m = 0; m < device_array.size(); m++) {
                if (device_array.get (m).getLocation_check () == 1 || device_array.get (m).getSos_location_tracking () == 1) {
                    if (gpsLocation.equals ("")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "app_start_gps_popup");
                        Intent intent = new Intent (getApplicationContext(), PopupActivity_onebtn.class);
                        intent.putExtras(bundle);

                        // Request code 0 with FLAG_ONE_SHOT makes each PendingIntent usable once.
                        // A CanceledException just means no popup is shown.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                    break;
                }
            }
        }else{
            String gpsLocation = android.provider.Settings.Secure.getString (getApplicationContext ().getContentResolver (), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Here GPS is on but the allowed-providers string is exactly "gps", meaning no other
            // provider is listed. That case asks for a location mode change through the two-button
            // popup.
            if(gpsLocation.equals ("gps")){
                Bundle bundle = new Bundle();
                bundle.putString("Message", "location_mode_check");
                Intent intent = new Intent (getApplicationContext(), PopupActivity_twobtn.class);
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }

        // Overlay permission only exists from API 23. Without it, the first device that uses SOS
        // video recording is switched to voice recording and saved. The break means only one
        // device is changed and one popup is sent per launch.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean is_window = Settings.canDrawOverlays(getApplicationContext());
            if(is_window == false){
                for (int m = 0; m < device_array.size(); m++) {
                    if (device_array.get (m).getSos_video_recording () == 1) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("Message", "video_recording_off");
                        Intent intent1 = new Intent (getApplicationContext(), PopupActivity_onebtn.class);
                        intent1.putExtras(bundle1);

                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                        device_array.get (m).setSos_video_recording (0);
                        device_array.get (m).setSos_recording (1);
                        // Arguments are positional strings and must stay in the exact order
                        // device_sos_setting expects. Swapping two of them silently stores a value
                        // in the wrong column.
                        dbHelper.device_sos_setting(device_array.get(m).getMac(), device_array.get(m).getDevicename(), Integer.toString(device_array.get(m).getLocation_check()), Integer.toString(device_array.get(m).getAlarm_from_phone()), Integer.toString(device_array.get(m).getAlarm_from_tracker()), Integer.toString(device_array.get(m).getRange_entry_alarm()),
                                Integer.toString(device_array.get(m).getPhone_finding_alarm()), Integer.toString(device_array.get(m).getVibration_mode()), Integer.toString(device_array.get(m).getAlarm_from_phone_volume()), Integer.toString(device_array.get(m).getRange_entry_alarm_volume()), Integer.toString(device_array.get(m).getPhone_finding_alarm_volume()),
                                Integer.toString(device_array.get(m).getSos_device_sound()), Integer.toString(device_array.get(m).getSos_phone_sound()), Integer.toString(device_array.get(m).getSos_location_tracking()), Integer.toString(device_array.get(m).getSos_recording()), Integer.toString(device_array.get(m).getSos_video_recording()), Integer.toString(device_array.get(m).getSos_phone_sound_volume()), Integer.toString(device_array.get(m).getCamera_mode()));

                        break;
                    }
                }
            }
        }

        if(log_fileIO_flag){
            log_fileIO("mainactivity device_array.size() :"+device_array.size());
        }

        // The list view is hidden in both branches. Only the empty-state text depends on whether
        // any device exists.
        if (device_array.size() == 0) {
            findViewById(R.id.main_list_view).setVisibility(View.GONE);
            findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.main_list_view).setVisibility(View.GONE);
            findViewById(R.id.main_null_textview).setVisibility(View.GONE);
            // The application-wide list is rebuilt only when the counts differ. If the counts
            // match, the existing entries are kept as they are.
            if(device_array.size() != applcationClass.device_array.size()){
                applcationClass.device_array = new ArrayList<>();
                for (int m = 0; m < device_array.size(); m++) {
                    applcationClass.device_add(device_array.get(m).getMac(), device_array.get(m).getMacname(), device_array.get(m).getDevicename(), device_array.get(m).getKind(), device_array.get(m).getUsed(),
                            device_array.get(m).getLocation_check(),
                            device_array.get(m).getAlarm_from_phone(),
                            device_array.get(m).getAlarm_from_tracker(),
                            device_array.get(m).getRange_entry_alarm(),
                            device_array.get(m).getPhone_finding_alarm(),
                            device_array.get(m).getVibration_mode(),
                            device_array.get(m).getAlarm_from_phone_volume(),
                            device_array.get(m).getRange_entry_alarm_volume(),
                            device_array.get(m).getPhone_finding_alarm_volume(),
                            device_array.get(m).getSos_device_sound(),
                            device_array.get(m).getSos_phone_sound(),
                            device_array.get(m).getSos_location_tracking(),
                            device_array.get(m).getSos_recording(),
                            device_array.get(m).getSos_video_recording(),
                            device_array.get(m).getSos_phone_sound_volume(),
                            device_array.get(m).getFirmware(),
                            device_array.get(m).getAlarm_kind(),
                            device_array.get(m).getAlarm_text(),
                            device_array.get(m).getCamera_mode(),
                            device_array.get(m).getCountry());
                }
            }

            // Row listeners are attached only when at least one device exists. The five rows map
            // to positions 0 through 4 of device_array.
            findViewById(R.id.device1_listview).setOnClickListener (device1_listview_click);
            findViewById(R.id.device2_listview).setOnClickListener (device2_listview_click);
            findViewById(R.id.device3_listview).setOnClickListener (device3_listview_click);
            findViewById(R.id.device4_listview).setOnClickListener (device4_listview_click);
            findViewById(R.id.device5_listview).setOnClickListener (device5_listview_click);
        }

        if(log_fileIO_flag){
            log_fileIO("mainactivity frame");
        }

        final LayoutInflater frame_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        frame = (FrameLayout) findViewById(R.id.main_frame_layout);
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Screen width is converted to dp, scaled to a 360:283 aspect, then converted back to
        // pixels. For example, 1080 px at 480 dpi is 1080 / (480/160) = 360 dp. That gives
        // 360*283/360 = 283 dp, and frame_height = 283*3 = 849 px.
        float dpWidth = metrics.widthPixels  / ((float)metrics.densityDpi / (float)metrics.DENSITY_DEFAULT);
        float dpHeight = metrics.heightPixels;
        temp_height =  dpWidth * 283 / 360;
        frame_height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, temp_height , getResources().getDisplayMetrics() );
        frame.getLayoutParams().height = frame_height;
        frame.requestLayout();

        advertising_view = null;
        advertising_view = frame_inflater.inflate(R.layout.main_frame_advertising, frame,false);
        frame.addView(advertising_view);

        if(log_fileIO_flag){
            log_fileIO("mainactivity FragmentPagerAdapter");
        }
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Only the length of this array is used. It sets the page count to 2, matching the two
            // fragment cases in getItem.
            int[] colours = {R.layout.main_viewpager1, R.layout.main_viewpager2};
            Fragment f;

            @Override
            public int getCount() {
                return colours.length;
            }

            @Override
            public Fragment getItem (int position) {
                // Position modulo 2 picks the fragment, so any position maps to one of the two
                // pages. A new fragment is created on each call.
                switch (position % 2) {

                    case 0:
                        f = new MainViewpager_1();
                        break;

                    case 1:
                        f = new MainViewpager_2();
                        break;
                }
                return f;
            }
        };


        MinFragmentPagerAdapter adapterReal = new MinFragmentPagerAdapter (getSupportFragmentManager ());

        adapterReal.setAdapter (adapter);

        InfinitePagerAdapter infiniteAdapter = new InfinitePagerAdapter(adapterReal);
        advertising_viewPager = (ViewPager) findViewById(R.id.main_advertising_pager);
        advertising_viewPager.setAdapter(infiniteAdapter);

        advertising_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is reduced modulo 2 to choose which of the two dots is
                // highlighted. Any exception from a missing dot view is ignored.
                switch (position % 2) {
                    case 0:
                        try{
                            if(device_array_position == -1) {
                                findViewById(R.id.viewpager_device_dot1).setBackgroundResource(R.drawable.main_slide_button1);
                                findViewById(R.id.viewpager_device_dot2).setBackgroundResource(R.drawable.main_slide_button2);
                            }
                        }catch(Exception e){

                        }
                        break;

                    case 1:
                        try {
                            if(device_array_position == -1) {
                                findViewById(R.id.viewpager_device_dot1).setBackgroundResource(R.drawable.main_slide_button2);
                                findViewById(R.id.viewpager_device_dot2).setBackgroundResource(R.drawable.main_slide_button1);
                            }
                        }catch (Exception e) {

                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The padding keeps the 162:283 ratio to the frame height. With temp_height 283 dp it is
        // 162 dp, which is 486 px at 3x density.
        final float temp_padding = (temp_height * 162 / 283);
        float padding = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, temp_padding , getResources().getDisplayMetrics() );
        if(log_fileIO_flag){
            log_fileIO("mainactivity clickListener");
        }
        //side menu
        findViewById(R.id.main_sidemenu_btn).setOnClickListener (sidemenu_btn);

        findViewById(R.id.main_registration_btn).setOnClickListener (registration_btn);

        findViewById(R.id.main_used_btn).setOnClickListener (used_btn_click);
        // The used button and its images start hidden. Other code decides when they are shown.
        findViewById(R.id.main_used_btn).setVisibility (View.GONE);
        if(log_fileIO_flag){
            log_fileIO("mainactivity image setting");
        }

        main_state_img = (ImageView) findViewById(R.id.main_used_btn_state_img);
        main_state_img.setVisibility(View.GONE);
        main_used_img = (ImageView) findViewById(R.id.main_used_btn_layout);
        main_used_img.setVisibility(View.GONE);
        list1_used_img = (ImageView) findViewById(R.id.list1_used_btn_img);
        list2_used_img = (ImageView) findViewById(R.id.list2_used_btn_img);
        list3_used_img = (ImageView) findViewById(R.id.list3_used_btn_img);
        list4_used_img = (ImageView) findViewById(R.id.list4_used_btn_img);
        list5_used_img = (ImageView) findViewById(R.id.list5_used_btn_img);

        // posts message 5 to the handler every 10 seconds
        viewpager_thread = new Thread(){
            public void run(){
                super.run();
                // The loop has no exit condition. An interrupt only skips one tick and is caught
                // inside the loop, so the thread keeps posting.
                while(true){
                    try{
                        Thread.sleep(10000);
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                        if(log_fileIO_flag){
                            log_fileIO("mainactivity viewpager_thread error:"+e);
                        }
                    }
                }
            }
        };
        viewpager_thread.start();

        if(log_fileIO_flag){
            log_fileIO("mainactivity receiver setting");
        }

        try {
            // Unregistering first keeps mReceiver from being registered twice on the same manager.
            // Any failure there is ignored.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        }catch (Exception e) {
        }
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("mBroadcastmConnectionState");
        mIntentFilter.addAction("mBroadcastBind");
        mIntentFilter.addAction("mBroadcast_setting_change");
        mIntentFilter.addAction("mBroadcastUpdate");
        mIntentFilter.addAction("mBroadcastbeepingexit");
        mIntentFilter.addAction("mBroadcastSearchState");
        mIntentFilter.addAction("mBroadcastBluetoothOn");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

        if(log_fileIO_flag){
            log_fileIO("mainactivity bluetooth check");
        }

        // Before Lollipop the default adapter is used directly; later versions go through
        // BluetoothManager. A null adapter, as on hardware without Bluetooth, skips the enable
        // prompt.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if(!mBluetoothAdapter.isEnabled()){
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                }
            }
        } else {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            if (mBluetoothAdapter != null) {
                if(!mBluetoothAdapter.isEnabled()){
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                }
            }

        }


        // These are parallel lists with one entry per device, all at the same index. Their order
        // in the SmartTracker call below must match its parameter order.
        ArrayList<String> mac_list = new ArrayList<String> ();
        ArrayList<String> macname_list = new ArrayList<String> ();
        ArrayList<String> devicename_list = new ArrayList<String> ();
        ArrayList<Integer> kind_list = new ArrayList<Integer> ();
        ArrayList<Boolean> used_list = new ArrayList<Boolean>();
        ArrayList<Boolean> tracking_check_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> alart_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> alarm_from_tracker_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> range_entry_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> phone_finding_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> vibration_mode_list = new ArrayList<Boolean>();
        ArrayList<Integer> alarm_from_phone_volume_list = new ArrayList<> ();
        ArrayList<Integer> range_entry_volume_list = new ArrayList<> ();
        ArrayList<Integer> phone_finding_volume_list = new ArrayList<> ();
        ArrayList<Boolean> sos_device_sound_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> sos_phone_sound_list = new ArrayList<Boolean> ();
        ArrayList<Integer> sos_phone_sound_couter_list = new ArrayList<Integer> ();
        ArrayList<Boolean> phone_location_tracking_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> voice_recording_list = new ArrayList<Boolean> ();
        ArrayList<Boolean> video_recording_list = new ArrayList<Boolean> ();
        ArrayList<Integer> alarm_list = new ArrayList<Integer> ();
        ArrayList<String> alarm_text_list = new ArrayList<String> ();
        ArrayList<String> country_list = new ArrayList<String> ();
        ArrayList<Integer> camera_mode_list = new ArrayList<Integer>();

        // The delete popup is shown when the service is not running. It is also shown when the
        // activity was started with the sos_registration extra.
        if(!isServiceRunningCheck(mainContext)) {
            if(log_fileIO_flag){
                log_fileIO("mainactivity app_delete_popup");
            }
            app_delete_popup();
        }else {
            boolean intent_temp = start_intent.getBooleanExtra("sos_registration", false);
            if(intent_temp) {
                app_delete_popup();
            }
        }

        if(log_fileIO_flag){
            log_fileIO("mainactivity library call");
        }

        // With no devices, the tracker gets only the account id: the email for "local" logins,
        // otherwise the unique id. An empty user_array or null social login throws here. The
        // exception is swallowed and smartTracker stays null.
        if(device_array.size() == 0){
            try {
                if(user_array.get(0).getSocial_login().equals("local")){
                    smartTracker = new SmartTracker(mainContext, user_array.get(0).getEmail(), "local");
                }else{
                    smartTracker = new SmartTracker(mainContext,  user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
                }
            } catch (Exception e) {
            }
        }else{
            for(int j = 0; j < device_array.size(); j++){
                mac_list.add(device_array.get(j).getMac());
                macname_list.add(device_array.get(j).getMacname());
                devicename_list.add(device_array.get(j).getDevicename());
                kind_list.add(device_array.get(j).getKind());
                // Stored flags are ints. Only 1 maps to true; every other value, including 0, maps
                // to false.
                if(device_array.get(j).getUsed() == 1){
                    used_list.add (true);
                }else{
                    used_list.add (false);
                }

                if(device_array.get(j).getLocation_check() ==  1){
                    tracking_check_list.add(true);
                }else{
                    tracking_check_list.add(false);
                }

                if(device_array.get(j).getAlarm_from_phone() == 1){
                    alart_list.add (true);
                }else{
                    alart_list.add (false);
                }

                if(device_array.get(j).getAlarm_from_tracker() == 1){
                    alarm_from_tracker_list.add (true);
                }else{
                    alarm_from_tracker_list.add (false);
                }

                if(device_array.get(j).getRange_entry_alarm() == 1){
                    range_entry_list.add (true);
                }else{
                    range_entry_list.add (false);
                }

                if(device_array.get(j).getPhone_finding_alarm() == 1){
                    phone_finding_list.add (true);
                }else{
                    phone_finding_list.add (false);
                }

                if(device_array.get(j).getVibration_mode() == 1){
                    vibration_mode_list.add (true);
                }else{
                    vibration_mode_list.add (false);
                }

                alarm_from_phone_volume_list.add (device_array.get(j).getAlarm_from_phone_volume());
                range_entry_volume_list.add (device_array.get(j).getRange_entry_alarm_volume());
                phone_finding_volume_list.add (device_array.get(j).getPhone_finding_alarm_volume());

                if(device_array.get(j).getSos_phone_sound() == 1){
                    sos_phone_sound_list.add (true);
                }else{
                    sos_phone_sound_list.add (false);
                }

                if(device_array.get(j).getSos_device_sound() == 1){
                    sos_device_sound_list.add (true);
                }else{
                    sos_device_sound_list.add (false);
                }

                sos_phone_sound_couter_list.add(device_array.get(j).getSos_phone_sound_volume());

                if(device_array.get(j).getSos_location_tracking() == 1){
                    phone_location_tracking_list.add (true);
                }else{
                    phone_location_tracking_list.add (false);
                }

                if(device_array.get(j).getSos_recording() == 1){
                    voice_recording_list.add (true);
                }else{
                    voice_recording_list.add (false);
                }

                if(device_array.get(j).getSos_video_recording() == 1){
                    video_recording_list.add (true);
                }else{
                    video_recording_list.add (false);
                }

                alarm_list.add (device_array.get(j).getAlarm_kind ());
                alarm_text_list.add (device_array.get(j).getAlarm_text ());

                country_list.add(device_array.get(j).getCountry());
                camera_mode_list.add(device_array.get(j).getCamera_mode());
            }

            try {
                // The same account rule applies as above: the email for "local", the unique id
                // otherwise. Any exception leaves smartTracker null.
                if(user_array.get(0).getSocial_login().equals("local")){
                    smartTracker = new SmartTracker(mainContext, mac_list, macname_list, devicename_list, kind_list, used_list, tracking_check_list
                            , alart_list, alarm_from_tracker_list, range_entry_list, phone_finding_list, vibration_mode_list, alarm_from_phone_volume_list, range_entry_volume_list, phone_finding_volume_list
                            , sos_device_sound_list, sos_phone_sound_list, sos_phone_sound_couter_list, phone_location_tracking_list, voice_recording_list, video_recording_list, user_array.get(0).getEmail(), user_array.get(0).getSocial_login (), alarm_list, alarm_text_list, country_list, camera_mode_list);
                }else{
                    smartTracker = new SmartTracker(mainContext, mac_list, macname_list, devicename_list, kind_list, used_list, tracking_check_list
                            , alart_list, alarm_from_tracker_list, range_entry_list, phone_finding_list, vibration_mode_list, alarm_from_phone_volume_list, range_entry_volume_list, phone_finding_volume_list
                            , sos_device_sound_list, sos_phone_sound_list, sos_phone_sound_couter_list, phone_location_tracking_list, voice_recording_list, video_recording_list, user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login (), alarm_list, alarm_text_list, country_list, camera_mode_list);
                }
            } catch (Exception e) {
            }
        }
    }
}
