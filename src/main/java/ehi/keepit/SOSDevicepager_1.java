/*
 * Shows one device page of a pager: it picks a layout by screen density, applies the app's chosen
 * language, and fills in the device name and a coloured status circle from the selected entry of
 * MainActivity's device_array. Two sets of hint text and map/setting buttons take turns on screen:
 * textThread posts a message about every five seconds to handler, which cross-fades between the
 * sets on the UI thread, and the AnimationListener classes hide whichever set just faded out. When
 * the tracker reports state 2, the find button asks MainActivity to start or stop a search and
 * runs circleThread while the search lasts. Both worker threads loop on shared boolean flags that
 * onDestroyView clears. log_fileIO appends timestamped lines to a per-day text file under external
 * storage.
 */
package ehi.keepit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SOSDevicepager_1 extends Fragment{

    /**
     * Application context of the hosting activity, assigned in onCreate; being static, it is
     * shared by every instance of this fragment and keeps the value written most recently.
     */
    static Context devicepager1_context;
    RelativeLayout state_img;
    ImageView circle1,circle2,circle3,main_state_img;
    Button map_btn1,map_btn2,setting_btn1,setting_btn2;
    /**
     * 1 while the first set (devicepager1_text1, map_btn1, setting_btn2) is showing, 2 while the
     * second set (devicepager1_text2, map_btn2, setting_btn1) is showing; handler flips it on each
     * tick.
     */
    int  text_flag = 1;
    BluetoothAdapter mBluetoothAdapter;
    TextView devicepager1_text1,devicepager1_text2,status_text,location_text,setting_text;
    BluetoothManager bluetoothManager;
    circleThread circleThread;
    textThread textThread;
    /**
     * Loop conditions for textThread and circleThread. Each thread's constructor sets its flag to
     * true, and clearing the flag ends that thread's loop after its current sleep (up to 1 s for
     * textThread, 0.1 s for circleThread).
     */
    boolean text_thread_flag = false;
    boolean circle_thread_flag = false;
    /**
     * Language code that this fragment resolves in onCreateView; after resolution it is one of
     * "ko", "en" or "ja".
     */
    String languageToLoad="";
    private Date mDate;
    String sdPath;
    /**
     * Timestamp pattern for each log entry; the log file name uses a separate day-only pattern.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private boolean log_fileIO_flag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs only after the fragment is
        // attached.
        devicepager1_context = getActivity().getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        // Clearing both flags ends the animation threads, which would otherwise keep posting to
        // handler after the views are gone.
        text_thread_flag = false;
        circle_thread_flag = false;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout main = null;
        // A density with a fractional part of at most 0.5 uses the compact layout
        double reminder = (getResources().getDisplayMetrics().density-(int)getResources().getDisplayMetrics().density);
        // reminder != 0 excludes whole-number densities: 2.0 gives 0 and the regular layout, 1.5
        // gives 0.5 and the compact one, 2.625 gives 0.625 and the regular one, and 3.5 gives 0.5
        // and the compact one.
        if(reminder <= 0.5 && reminder!=0){
            main = (RelativeLayout)inflater.inflate(R.layout.sos_devicepager1_small,container,false);
        }else{
            main = (RelativeLayout)inflater.inflate(R.layout.sos_devicepager1,container,false);
        }

        // An empty value in MainActivity falls back to the system locale's language, and any
        // language other than Korean, English or Japanese is then forced to English.
        languageToLoad = ((MainActivity)MainActivity.mainContext).languageToLoad;
        if(languageToLoad.equals("")){
            languageToLoad  = getResources().getConfiguration().locale.getLanguage();
        }
        if(!languageToLoad.equals("ko") && !languageToLoad.equals("en") && !languageToLoad.equals("ja")){
            languageToLoad= "en";
        }
        Locale locale = new Locale(languageToLoad);
        // The default locale and the base context's configuration must be updated before the
        // getString calls below, so that they return strings in the chosen language.
        Locale.setDefault(locale);

        final Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        // The one-off fade-in runs only for a list click that is not a pager reload; clearing
        // listview_click_flag stops the next page creation from fading in again.
        if(!((MainActivity) MainActivity.mainContext).viewpager_reload) {
            if (((MainActivity) MainActivity.mainContext).listview_click_flag) {
                RelativeLayout relativeLayout = (RelativeLayout) main.findViewById(R.id.devicepager1_layout);
                AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
                fadein.setDuration(500);
                fadein.setRepeatCount(0);
                relativeLayout.startAnimation(fadein);
                ((MainActivity) MainActivity.mainContext).listview_click_flag = false;
            }
        }

        Point point_size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point_size);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Typeface face=Typeface.createFromAsset(getActivity().getAssets(),
                "NotoSans-Regular.ttf");
        Typeface face_medium=Typeface.createFromAsset(getActivity().getAssets(),
                "NotoSans-Medium.ttf");
        Typeface face_bold=Typeface.createFromAsset(getActivity().getAssets(),
                "NotoSans-Bold.ttf");

        TextView devicename_textView = (TextView)main.findViewById(R.id.device_pager_devicename);
        devicepager1_text1 = (TextView)main.findViewById(R.id.devicepager1_text1);
        devicepager1_text2 = (TextView)main.findViewById(R.id.devicepager1_text2);
        TextView devicepager1_text3 = (TextView)main.findViewById(R.id.status_title);
        status_text = (TextView)main.findViewById(R.id.status_text);
        location_text = (TextView)main.findViewById(R.id.location_text);
        setting_text = (TextView)main.findViewById(R.id.setting_text);
        Button find_sos_btn = (Button)main.findViewById(R.id.find_btn);
        map_btn1 = (Button)main.findViewById(R.id.location_map_btn1);
        map_btn2 = (Button)main.findViewById(R.id.location_map_btn2);
        setting_btn1 = (Button)main.findViewById(R.id.device_setting_btn1);
        setting_btn2 = (Button)main.findViewById(R.id.device_setting_btn2);
        main_state_img =  (ImageView)main.findViewById(R.id.main_used_btn_state_img);

        devicename_textView.setTypeface(face_medium);
        location_text.setTypeface(face);
        setting_text.setTypeface(face);
        devicepager1_text3.setTypeface(face_medium);
        status_text.setTypeface(face_bold);
        find_sos_btn.setTypeface(face_medium);

        // builder fills devicepager1_text1 and device_name_builder fills devicepager1_text2; the
        // device kind chooses the second string, with kinds 1 and 2 sharing one variant.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.viewpager_sos1_text1));
        SpannableStringBuilder device_name_builder;
        if(((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getKind() == 1 ||
                ((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getKind() == 2){
            device_name_builder = new SpannableStringBuilder(getString(R.string.viewpager_sos1_text3_1));
        }else {
            device_name_builder = new SpannableStringBuilder(getString(R.string.viewpager_sos1_text3_2));
        }
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // These branches test MainActivity's own languageToLoad, not the value resolved above, so
        // when that field is empty none of them runs and no emphasis is applied.
        if(((MainActivity)MainActivity.mainContext).languageToLoad.equals("ko")){
            // Characters 0 to 3 are enlarged by 1.3 and made bold. Each span's end index assumes
            // the translated string is at least that long, since setSpan throws when an index goes
            // past the end of the text.
            builder.setSpan(new RelativeSizeSpan(1.3f), 0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            device_name_builder.setSpan(new RelativeSizeSpan(1.3f), 0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            device_name_builder.setSpan(new StyleSpan(Typeface.BOLD),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else if(((MainActivity)MainActivity.mainContext).languageToLoad.equals("en")){
            // English emphasises characters 8 to 20 of the first text and 0 to 14 of the second,
            // and also moves the status title and status text to 48 dp and 71 dp from the top.
            builder.setSpan(new RelativeSizeSpan(1.3f), 8,21,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD),8,21,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            device_name_builder.setSpan(new RelativeSizeSpan(1.3f), 0,15,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            device_name_builder.setSpan(new StyleSpan(Typeface.BOLD),0,15,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)devicepager1_text3.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)status_text.getLayoutParams();
            layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            layoutParams2.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, getResources().getDisplayMetrics());
            status_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        }else if(((MainActivity)MainActivity.mainContext).languageToLoad.equals("ja")){
            builder.setSpan(new RelativeSizeSpan(1.3f), 0,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD),0,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            device_name_builder.setSpan(new RelativeSizeSpan(1.3f), 0,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            device_name_builder.setSpan(new StyleSpan(Typeface.BOLD),0,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // These margins and the 18 dp status size are applied for every language after the
        // per-language branch; the connection-state branches below may override them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)devicepager1_text3.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)status_text.getLayoutParams();
        layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        layoutParams2.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, getResources().getDisplayMetrics());
        status_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

        devicepager1_text1.append(builder);
        devicepager1_text2.append(device_name_builder);
        // Only the first set starts visible, which matches text_flag starting at 1, so the first
        // tick fades in the second set.
        map_btn2.setVisibility(View.INVISIBLE);
        setting_btn1.setVisibility(View.INVISIBLE);
        devicepager1_text2.setVisibility(View.INVISIBLE);

        state_img = (RelativeLayout) main.findViewById(R.id.devicepager1_main_img);
        // getUsed() == 1 marks an enabled tag. Connect_state 2, 1 and 0 choose the blue, orange
        // and red/gray circles, and any other value leaves the layout's defaults apart from the
        // tag-on image.
        if(((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getUsed()==1){
            if(((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getConnect_state()==2){
                // The status text is 25 dp tall in this state; the "near" state below uses 50 dp.
                int view_ratio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                status_text.getLayoutParams().height = view_ratio;
                status_text.requestLayout();

                state_img.setBackgroundResource(R.drawable.main_circle_blue);
                find_sos_btn.setText(getString(R.string.find_device_btn));
                // Kind 2 devices never show the find button, even when connected.
                if(((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getKind() == 2){
                    find_sos_btn.setVisibility(View.INVISIBLE);
                }
                status_text.setText(R.string.viewpager_device_status_connect);
                status_text.setTextColor(Color.rgb(139,186,41));
                if(((MainActivity)MainActivity.mainContext).languageToLoad.equals("ko")) {
                    status_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                }
                status_text.setLetterSpacing(0);
            }else if(((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getConnect_state()==1){
                int view_ratio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                status_text.getLayoutParams().height = view_ratio;
                status_text.requestLayout();

                state_img.setBackgroundResource(R.drawable.main_circle_orange);
                find_sos_btn.setVisibility(View.INVISIBLE);
                status_text.setText(R.string.viewpager_device_status_near);
                status_text.setTextColor(Color.rgb(255,159,62));
                if(((MainActivity)MainActivity.mainContext).languageToLoad.equals("ko")) {
                    status_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                }
                status_text.setLetterSpacing(0);
                // For English, the "near" status moves to 67 dp from the top and shrinks to 17 dp,
                // replacing the 71 dp and 18 dp set earlier.
                if(((MainActivity)MainActivity.mainContext).languageToLoad.equals("en")){
                    RelativeLayout.LayoutParams text_layoutParams = (RelativeLayout.LayoutParams)status_text.getLayoutParams();
                    text_layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 67, getResources().getDisplayMetrics());
                    status_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }
            }else if(((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getConnect_state()==0){
                int view_ratio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                status_text.getLayoutParams().height = view_ratio;
                status_text.requestLayout();

                // With connect_state 0, the Bluetooth adapter decides between "Bluetooth off"
                // (gray) and "disconnected" (red). On a device with no adapter, neither check
                // passes and the circle and text keep their layout defaults.
                bluetoothManager = (BluetoothManager )getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();

                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    state_img.setBackgroundResource(R.drawable.main_circle_gray);
                    find_sos_btn.setVisibility(View.INVISIBLE);
                    status_text.setText(R.string.viewpager_device_status_bluetooth_off);
                    status_text.setTextColor(Color.rgb(102,102,102));
                }

                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    state_img.setBackgroundResource(R.drawable.main_circle_red);
                    find_sos_btn.setVisibility(View.INVISIBLE);
                    status_text.setText(R.string.viewpager_device_status_disconnect);
                    status_text.setTextColor(Color.rgb(234,84,49));
                    if(((MainActivity)MainActivity.mainContext).languageToLoad.equals("ko")) {
                        status_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
                    }
                    status_text.setLetterSpacing(0);
                }
            }
            main_state_img.setImageResource(R.drawable.main_line_tag_on);
        }else{
            int view_ratio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            status_text.getLayoutParams().height = view_ratio;
            status_text.requestLayout();

            state_img.setBackgroundResource(R.drawable.main_circle_gray);
            find_sos_btn.setVisibility(View.INVISIBLE);
            status_text.setText(R.string.viewpager_device_status_disable);
            status_text.setTextColor(Color.rgb(102,102,102));
            status_text.setLetterSpacing(0);
            main_state_img.setImageResource(R.drawable.main_line_tag_omm);
        }
        devicename_textView.setText(((MainActivity)MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getDevicename());
        find_sos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracker state 2 from MainActivity, looked up by the device's MAC, toggles a
                // search. Any other state flips the button text between the connect and cancel
                // strings, and does nothing if the text is neither of them.
                if(((MainActivity)MainActivity.mainContext).getTrackersstate(((MainActivity) MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getMac())==2){
                    // circle_thread_flag is true from circleThread's constructor until
                    // circleThread_stop or onDestroyView, so it shows whether a search is running:
                    // send_dd starts one and send_ee ends it.
                    if(!circle_thread_flag){
                        ((MainActivity) MainActivity.mainContext).send_dd();
                        find_sos_btn.setText(getString(R.string.find_cancel_device_btn));
                        status_text.setText(R.string.viewpager_device_status_finding);
                        circleThread = new circleThread();
                        circleThread.start();
                    }else{
                        ((MainActivity) MainActivity.mainContext).send_ee();
                        circleThread.circleThread_stop();
                        find_sos_btn.setText(getString(R.string.find_device_btn));
                        status_text.setText(R.string.viewpager_device_status_connect);
                    }
                }else{
                    // The button's current label is the only record of which of the two modes is
                    // active, so comparing it with the localized strings decides the next one.
                    if(find_sos_btn.getText().equals(getString(R.string.connect_device_btn))){
                        find_sos_btn.setText(getString(R.string.cancel_btn_text));
                        if(((MainActivity) MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getConnect_state() ==0){
                            status_text.setText(R.string.viewpager_device_status_disconnect);
                        }else if(((MainActivity) MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getConnect_state() ==1){
                            status_text.setText(R.string.viewpager_device_status_near);
                        }
                    }else if(find_sos_btn.getText().equals(getString(R.string.cancel_btn_text))){
                        find_sos_btn.setText(getString(R.string.connect_device_btn));
                        if(((MainActivity) MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getConnect_state() ==0){
                            status_text.setText(R.string.viewpager_device_status_disconnect);
                        }else if(((MainActivity) MainActivity.mainContext).device_array.get(((MainActivity) MainActivity.mainContext).device_array_position).getConnect_state() ==1){
                            status_text.setText(R.string.viewpager_device_status_near);
                        }
                    }
                }
            }
        });

        // Both map buttons do the same thing; two exist because each belongs to one of the two
        // alternating sets. The file log is written only when log_fileIO_flag is true.
        map_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (log_fileIO_flag)
                    log_fileIO("SOSDevicepager_1 map_btn1 click");
                ((MainActivity)MainActivity.mainContext).map_btn_click(true);
            }
        });

        map_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (log_fileIO_flag)
                    log_fileIO("SOSDevicepager_1 map_btn2 click");
                ((MainActivity)MainActivity.mainContext).map_btn_click(true);
            }
        });

        setting_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)MainActivity.mainContext).detail_setting();
            }
        });
        setting_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)MainActivity.mainContext).detail_setting();
            }
        });

        // A fresh textThread is stored in the field each time the view is created, and any older
        // thread exits because its loop checks that textThread still refers to itself.
        textThread = new textThread();
        textThread.start();
        return main;
    }

    // Alternates the two text/button sets with a cross-fade on each tick of textThread
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Only what == 1, the textThread tick, is handled here. Because Handler's no-argument
            // constructor binds to the looper of the creating thread, these view changes run on
            // the UI thread even though the ticks come from a worker thread.
            if(msg.what == 1){
                if(text_flag == 1){
                    text_flag = 2;
                    AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f );
                    fadeout.setDuration(500);
                    fadeout.setRepeatCount(0);
                    devicepager1_text1.startAnimation(fadeout);
                    // devicepager1_text2 also gets the fade-in below; the later startAnimation
                    // replaces this one, so text2 fades in, not out.
                    devicepager1_text2.startAnimation(fadeout);
                    map_btn1.startAnimation(fadeout);
                    setting_btn2.startAnimation(fadeout);
                    Animation.AnimationListener listener_out = new AnimationListener1();
                    // Attaching the listener after start still works, because it is consulted when
                    // the animation ends; it hides the faded-out set once the 500 ms fade
                    // finishes.
                    fadeout.setAnimationListener(listener_out);

                    AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f );
                    fadein.setDuration(500);
                    fadein.setRepeatCount(0);
                    devicepager1_text2.startAnimation(fadein);
                    map_btn2.startAnimation(fadein);
                    setting_btn1.startAnimation(fadein);
                    // The incoming set must be made visible, or its fade-in would animate an
                    // invisible view.
                    map_btn2.setVisibility(View.VISIBLE);
                    setting_btn1.setVisibility(View.VISIBLE);
                    devicepager1_text2.setVisibility(View.VISIBLE);

                }else if(text_flag == 2){
                    // This is the reverse swap: the second set fades out and AnimationListener2
                    // hides it, while the first set fades in and becomes visible.
                    text_flag = 1;
                    AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f );
                    fadeout.setDuration(500);
                    fadeout.setRepeatCount(0);
                    devicepager1_text2.startAnimation(fadeout);
                    map_btn2.startAnimation(fadeout);
                    setting_btn1.startAnimation(fadeout);
                    Animation.AnimationListener listener_out = new AnimationListener2();
                    fadeout.setAnimationListener(listener_out);

                    AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f );
                    fadein.setDuration(500);
                    fadein.setRepeatCount(0);
                    devicepager1_text1.startAnimation(fadein);
                    setting_btn2.startAnimation(fadein);
                    map_btn1.startAnimation(fadein);
                    devicepager1_text1.setVisibility(View.VISIBLE);
                    setting_btn2.setVisibility(View.VISIBLE);
                    map_btn1.setVisibility(View.VISIBLE);

                }
            }

        }

    };

    /**
     * End-of-fade callback for the swap back to the first set; it makes the second set invisible
     * so that it stays hidden after its alpha animation ends.
     */
    private final class  AnimationListener2 implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation) {
            devicepager1_text2.setVisibility(View.INVISIBLE);
            setting_btn1.setVisibility(View.INVISIBLE);
            map_btn2.setVisibility(View.INVISIBLE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationStart(Animation animation) {}
    }
    /**
     * End-of-fade callback for the swap to the second set; it makes the first set invisible once
     * its fade-out completes.
     */
    private final class  AnimationListener1 implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation) {
            devicepager1_text1.setVisibility(View.INVISIBLE);
            setting_btn2.setVisibility(View.INVISIBLE);
            map_btn1.setVisibility(View.INVISIBLE);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationStart(Animation animation) {}
    }

    /**
     * Ticks once per second and posts what = 1 to handler every fifth tick, so the two sets swap
     * about every 5 seconds.
     */
    private class textThread extends Thread{
        private int thread_time = 0;

        public textThread(){
            // Constructing a thread sets the shared flag, so a thread created after onDestroyView
            // cleared the flag will run again.
            text_thread_flag = true;
        }

        public void textThread_stop(){
            text_thread_flag = false;
        }
        public void run(){
            // The loop ends when text_thread_flag is cleared or a newer textThread replaces this
            // one. The catch also swallows InterruptedException, so interrupting the thread does
            // not stop it.
            while(text_thread_flag && textThread == this){
                try{
                    // Starting at 0, five 1000 ms sleeps bring thread_time to 5, a message is
                    // sent, and the counter goes back to 0, giving one message per 5 seconds.
                    if(thread_time == 5){
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        thread_time = 0;
                    }
                    Thread.sleep(1000);
                    thread_time++;
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * Counts 100 ms ticks while a search runs and posts what = 2 messages with arg1 cycling 1, 2,
     * 3 to handler.
     */
    private class circleThread extends Thread{
        private int thread_time = 0;

        public circleThread(){
            circle_thread_flag = true;
        }

        /**
         * Called from the UI thread when the search is cancelled; it posts arg1 = 4 and clears the
         * flag, so run() exits after its current 100 ms sleep.
         */
        public void circleThread_stop(){
            circle_thread_flag = false;
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 4;
            handler.sendMessage(msg);
            thread_time = 0;
        }
        public void run(){
            while(circle_thread_flag && circleThread == this){
                try{
                    // Ticks 5, 10 and 15 (0.5 s, 1.0 s and 1.5 s) send arg1 1, 2 and 3; the reset
                    // at 15 makes the cycle repeat every 1.5 seconds.
                    if(thread_time == 5){
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }else if (thread_time == 10){
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                    }else if (thread_time == 15){
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 3;
                        handler.sendMessage(msg);
                        thread_time = 0;
                    }
                    Thread.sleep(100);
                    thread_time++;
                }catch (Exception e){
                }
            }
        }
    }

    /**
     * Appends one "[timestamp]text" entry to KEEPIT_LOG/keepit_log plus the day-pattern date plus
     * .txt under external storage, by reading the whole file and writing it back with the new
     * entry at the end.
     */
    public void log_fileIO(String text){
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File dir = new File(sdPath);
        // The directory and the day's file are created first, so the reader below has a file to
        // open; createNewFile leaves an existing file untouched.
        dir.mkdirs();
        long now = System.currentTimeMillis();
        mDate = new Date(now);
        SimpleDateFormat mday = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath + "/keepit_log"+mday.format(mDate)+".txt";
        File mFile = new File(sdPath);
        try {
            mFile.createNewFile();
        }catch (Exception e){

        }

        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File dir2 = new File(sdPath);
        dir2.mkdirs();
        long now2 = System.currentTimeMillis();
        mDate = new Date(now2);
        SimpleDateFormat mday2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath + "/keepit_log"+mday2.format(mDate)+".txt";
        File mFile2 = new File(sdPath);
        BufferedReader br2 = null;
        BufferedWriter bw = null;
        try {
            // The reader and writer come from BufferedReaderFactory and BufferedWriterFactory,
            // given the directory and file name separately.
            br2 = BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log"+mday2.format(mDate)+".txt");
            String readStr2 = "";
            String allreadStr2="";
            readStr2 = br2.readLine();
            while (readStr2 != null) {
                // Each line read gets a newline added back, while the new entry is written without
                // one. The next call reads that entry as a line and adds its newline, so entries
                // end up one per line.
                allreadStr2 = allreadStr2.concat(readStr2 + "\n");
                readStr2 = br2.readLine();
            }
            long now3 = System.currentTimeMillis();
            mDate = new Date(now3);
            // mDate is refreshed here, so the entry's timestamp and the file name used for writing
            // come from this later moment.
            allreadStr2 = allreadStr2.concat("["+mFormat.format(mDate)+"]"+text);
            String writeStr2 = allreadStr2;
            bw = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log"+mday2.format(mDate)+".txt");
            bw.write(writeStr2);
        } catch (Exception e4) {
            Log.e("file error", ":" + e4);
        }
        // If opening failed earlier, bw or br2 is still null, and the resulting exception is
        // caught and logged like any other close error.
        try {
            bw.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }

        try {
            br2.close();
        } catch (Exception e2) {
            Log.e("file close", " error:" + e2);
        }

    }
}
