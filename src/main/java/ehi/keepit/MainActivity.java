package ehi.keepit;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ehi.keepit_library.SmartTracker;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    static Context mainContext;

    int MAX_PAGE = 3;
    Fragment cur_fragment = new Fragment();

    private GlobalApplication applcationClass;
    private String user_id="";
    private String encode_id="";
    private String social_login="";

    private DBHelper dbHelper;
    private DBHelper_User dbHelper_user;
    public ArrayList<Device> device_array;
    private ArrayList<SOS> sos_array;
    private ArrayList<User> user_array;

    SmartTracker smartTracker;
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    private IntentFilter mIntentFilter;
    private Date mDate;
    String sdPath;

    FrameLayout frame;
    public int frame_height;
    public float temp_height;
    private int current_viewpager_height;
    ListView listview;
    Main_ListViewAdapter listview_adapter;
    ImageView  main_state_img;
    ImageView main_used_img;

    ImageView list1_used_img;
    ImageView list2_used_img;
    ImageView list3_used_img;
    ImageView list4_used_img;
    ImageView list5_used_img;
    private boolean loading_thread_flag=false;
    private boolean loading_btn_flag=false;

    LinearLayout setting_expandable_layout;
    LinearLayout side_menu_layout;
    LinearLayout app_tutorial_layout;
    LinearLayout blank_layout;

    View advertising_view;
    ViewPager advertising_viewPager;
    View sos_view;
    ViewPager sos_viewPager;
    Thread viewpager_thread = null;


    /**
     * -1 means no device is selected.
     */
    public int device_array_position=-1;
    private int viewpager_page=-1;

    /**
     * Polls every 100 ms while loading_thread_flag is set and sends message 15 once, at tick 150
     * (about 15 s), so the loading screen is released even if no stop call arrives. The loop keeps
     * running after that until the flag is cleared.
     */
    private class loadingThread extends Thread
    {
        private int thread_time=0;
        /**
         * Clears the shared flag, which ends run(), and sends the same message 15 as the timeout
         * so both exits are handled the same way.
         */
        public void loadingThread_stop()
        {
            loading_thread_flag=false;
            Message msg = new Message();
            msg.what=15;
            handler.sendMessage(msg);
        }
        public loadingThread()
        {
            loading_thread_flag=true;
        }

        public void run()
        {
            while(loading_thread_flag)
            {
                try{
                    // Equality rather than >= makes the timeout message fire only once, since
                    // thread_time keeps counting past 150.
                    if(thread_time==150)
                    {
                        Message msg = new Message();
                        msg.what=15;
                        handler.sendMessage(msg);

                    }
                    Thread.sleep(100);
                    thread_time++;
                }catch(Exception ex){ }
            }
        }
    }
    loadingThread loading_thread;
    nearbyThread mNearbyThread;


    TextView side_menu_app_id_text;
    TextView side_menu_email_text;


    public Bitmap[] colours;



    Window win;



    RelativeLayout loading_layout;



    RelativeLayout app_delete_layout;
    RelativeLayout app_delete_small_layout;

    private boolean side_menu_flag=false;
    private boolean side_menu_first_flag=false;




    int p=0;
    int v=1;

    boolean tutorial_check_flag=false;
    public boolean detail_setting_flag=false;


    public boolean expandable_flag=false;
    public boolean viewpager_reload=false;
    public boolean listview_reload=false;
    private boolean button_flag=false;
    private String macupdate_flag="";
    private JSONObject jsonObject = new JSONObject();
    private JSONArray jarray = new JSONArray();
    JSONObject history_obj = new JSONObject();
    private String setting_reload_kind="";
    private boolean logout_flag=false;
    public String languageToLoad="";
    public boolean listview_click_flag=false;
    private boolean nearby_thread_flag=false;
    private boolean device1_start=false;
    private boolean device2_start=false;
    private boolean device3_start=false;
    private boolean device4_start=false;
    private boolean device5_start=false;
    private boolean setting_tab_change=false;


    /**
     * Locale.US keeps the digits ASCII whatever the device locale. The pattern gives a 15-char
     * stamp that sorts by time as text.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);



    private boolean log_fileIO_flag=false;








    public static final String mBroadcastBind                = "mBroadcastBind";
    public static final String mBroadcast_setting_change     = "mBroadcast_setting_change";
    public static final String mBroadcastmConnectionState    = "mBroadcastmConnectionState";
    public static final String mBroadcastUpdate              = "mBroadcastUpdate";
    public static final String mBroadcastbeepingexit         = "mBroadcastbeepingexit";
    public static final String mBroadcastSearchState         = "mBroadcastSearchState";
    public static final String mBroadcastBluetoothOn         = "mBroadcastBluetoothOn";
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Re-setting the adapter rebuilds the device fragments with the new connection state.
            // setCurrentItem then restores the page the user was on. Both are skipped while
            // viewpager_page is -1 (no page shown yet).
            if(intent.getAction().equals(mBroadcastmConnectionState))
            {
                smartTracker.getTrackers_count();

                Message msg = new Message();
                msg.what=1;
                msg.arg1=1;
                handler.sendMessage(msg);

                if(viewpager_page!=-1){
                    sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));
                    sos_viewPager.setCurrentItem(viewpager_page, true);
                }

            }
            else if(intent.getAction().equals(mBroadcastBind))
            {
                smartTracker.Popup_used(true, true, true, true, true, true, true, true,true);
                // Registers every SOS contact with the tracker library. Index 0 of user_array must
                // exist, since its name is sent with each contact.
                for(int bind_count=0; bind_count<sos_array.size(); bind_count++)
                {
                    smartTracker.setSos_array(sos_array.get(bind_count).getUnique_id(), sos_array.get(bind_count).getSocial_login(), sos_array.get(bind_count).getPhone_number(), sos_array.get(bind_count).getName(), user_array.get(0).getName(), sos_array.get(bind_count).getApp_id(), sos_array.get(bind_count).getAlarm_flag(),sos_array.get(bind_count).getSms_flag(),user_array.get(0).getReal_name());


                }

                String message = user_array.get(0).getSms_message();

                // shorten the user's name until the SOS message fits in 90 bytes
                try {
                    // Length is counted in KSC5601 bytes, not chars. When the stored message is
                    // too long, it is replaced by the hint1 + name + hint2 template, dropping one
                    // trailing name char per pass: for a 5-char name, pass 1 uses 4 chars, pass 2
                    // uses 3. If no cut fits, the last message built has an empty name. If
                    // encoding throws, the stored message is sent unchanged.
                    if(user_array.get(0).getSms_message().getBytes("KSC5601").length> 90){
                        for(int p=1;p<=user_array.get(0).getName().length();p++)
                        {
                            message=getString(R.string.sos_friend_sms_example_hint1)+user_array.get(0).getName().substring(0,user_array.get(0).getName().length()-p)+" "+getString(R.string.sos_friend_sms_example_hint2);
                            if(message.getBytes("KSC5601").length <= 90) break;
                        }
                    }
                }catch(Exception e){}
                smartTracker.sos_message_setting(message);

                smartTracker.notificationSetting(R.mipmap.ic_launcher, R.mipmap.ic_launcher_round,"","","","","","");


                smartTracker.getTrackers_count();

                Message msg = new Message();
                msg.what=1;
                msg.arg1=1;
                handler.sendMessage(msg);
            }
            else if(intent.getAction().equals(mBroadcast_setting_change))
            {
                Boolean flag=intent.getBooleanExtra("flag",false);

                try{
                    // The try also covers loading_thread never having been started.
                    loading_thread.loadingThread_stop();
                }catch(Exception ex){}

                // The flag means the used state changed: the selected device is toggled between 1
                // and 0. device_array_position must point into device_array here, not be -1.
                if(flag)
                {
                    if(device_array.get(device_array_position).getUsed()==1)
                    {
                        dbHelper.device_used_setting(device_array.get(device_array_position).getMac(), 0);
                    }
                    else
                    {
                        dbHelper.device_used_setting(device_array.get(device_array_position).getMac(), 1);
                    }


                }

                smartTracker.getTrackers_count();

                // Reloaded from the DB and reversed, so indexes held elsewhere
                // (device_array_position, the list slots) refer to this reversed order.
                device_array = dbHelper.getAllDeviceData();
                Collections.reverse(device_array);

                Message msg = new Message();
                msg.what=1;
                msg.arg1=1;
                handler.sendMessage(msg);



                // Tells later reload handling that the cause was a used-state change.
                setting_reload_kind="used_change";

                if(viewpager_page!=-1){
                    sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));
                    sos_viewPager.setCurrentItem(viewpager_page, true);
                }

            }
            else if(intent.getAction().equals(mBroadcastUpdate))
            {
                // Clears the selection before the activity is finished so no stale index survives.
                device_array_position=-1;

                ((MainActivity)mainContext).finish();

                Message msg = new Message();
                msg.what=3;
                handler.sendMessage(msg);



            }
            else if(intent.getAction().equals(mBroadcastbeepingexit))
            {
                device_array = dbHelper.getAllDeviceData();
                Collections.reverse(device_array);

                // Both flags ask the pager and the list to redraw from the reloaded array. The
                // handler gets the new device count in arg1.
                viewpager_reload=true;
                listview_reload=true;


                Message msg = new Message();
                msg.what=4;
                msg.arg1=device_array.size();
                handler.sendMessage(msg);

            }
            else if(intent.getAction().equals(mBroadcastSearchState))
            {
                String macaddress=intent.getStringExtra("macaddress");
                // Only slots 0 to 4 have a reset method, so a match beyond the fifth device is
                // ignored. A null macaddress matches nothing.
                for(int k=0; k<device_array.size(); k++)
                {
                    if(device_array.get(k).getMac().equals(macaddress))
                    {
                        // The first sighting starts nearbyThread for that slot. Later sightings
                        // only restart that slot's timer instead of starting another thread.
                        if(!nearby_thread_flag)
                        {
                            mNearbyThread= new nearbyThread(k);
                            mNearbyThread.start();
                        }
                        else
                        {
                            if(k==0)
                            {
                                mNearbyThread.reset1();
                            }
                            else if(k==1)
                            {
                                mNearbyThread.reset2();
                            }
                            else if(k==2)
                            {
                                mNearbyThread.reset3();
                            }
                            else if(k==3)
                            {
                                mNearbyThread.reset4();
                            }
                            else if(k==4)
                            {
                                mNearbyThread.reset5();
                            }
                        }
                    }
                }
            }
            else if(intent.getAction().equals(mBroadcastBluetoothOn))
            {
                if(viewpager_page!=-1){
                    sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));
                    sos_viewPager.setCurrentItem(viewpager_page, true);
                }
            }
        }
    };





    private boolean nearby_flag=false;

    View.OnClickListener device1_listview_click = new View.OnClickListener() {
        public void onClick(View v) {
            // Taps are ignored while a loading action runs. listview_click_flag marks a switch to
            // a different device, not a repeat tap on the selected one.
            if(!loading_btn_flag) {
                if(device_array_position!=0)
                {
                    listview_click_flag=true;
                }
                list1_anim();

            }
        }
    };
    View.OnClickListener device2_listview_click = new View.OnClickListener() {
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position!=1)
                {
                    listview_click_flag=true;
                }
                list2_anim();

            }
        }
    };
    View.OnClickListener device3_listview_click = new View.OnClickListener() {
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position!=2)
                {
                    listview_click_flag=true;
                }
                list3_anim();

            }
        }
    };
    View.OnClickListener device4_listview_click = new View.OnClickListener() {
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position!=3)
                {
                    listview_click_flag=true;
                }
                list4_anim();

            }
        }
    };
    View.OnClickListener device5_listview_click = new View.OnClickListener() {
        public void onClick(View v) {
            if(!loading_btn_flag) {
                if(device_array_position!=4)
                {
                    listview_click_flag=true;
                }
                list5_anim();

            }
        }
    };



}
