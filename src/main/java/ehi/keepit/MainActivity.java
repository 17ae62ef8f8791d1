/*
 * Runs the main screen for up to five paired trackers. It loads the device, user and SOS rows
 * through DBHelper, reverses the device list, and builds a SmartTracker from per-device setting
 * lists. Devices appear as five fixed list rows; tapping a row replaces the advertising pager with
 * a device pager. Library events reach mReceiver as local broadcasts, and background threads also
 * only post numbered messages to handler, where all view updates run. State shared across these
 * paths is device_array, the selected index device_array_position, and the loading_btn_flag and
 * button_flag guards, which a loading overlay holds until message 15 clears them. Two AsyncTasks
 * send form posts over HTTPS to fetch the server device list and to log out.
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
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import ehi.keepit_library.SmartTracker;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of a private file in the app's internal files directory; onCreate takes its first line
     * as the UI language code. A missing file or an empty first line leaves the choice to the
     * system locale.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";
    /**
     * Set to this activity in onCreate, after the recent-tasks check. The receiver and
     * setting_reload cast it back to MainActivity to call finish() before a restart message runs,
     * and the tracker library and isServiceRunningCheck receive it as their Context. Being static,
     * it points at the latest instance that got past that check.
     */
    static Context mainContext;

    int MAX_PAGE = 3;
    /**
     * Fragment returned by adapter_device.getItem. Only page 0 replaces it, with a new
     * SOSDevicepager_1 for kinds 1, 2, 3 and 5. For any other kind, or when the lookup throws, the
     * previous fragment, or this plain starting Fragment, is returned again.
     */
    Fragment cur_fragment = new Fragment();

    /**
     * Application object that keeps its own device_array. onCreate rebuilds that copy from the
     * database list whenever the two lists differ in size.
     */
    private GlobalApplication applcationClass;
    /**
     * Account identifier set just before a server request: the e-mail for a local login, otherwise
     * the social unique id. encDes turns it into encode_id, and encode_id is what the request body
     * carries.
     */
    private String user_id="";
    /**
     * Encoded form of user_id written by encDes. If encoding throws, it keeps the value from the
     * previous successful call.
     */
    private String encode_id="";
    private String social_login="";

    /**
     * Database helper opened in onCreate with name db and version 5. Every reload of device_array,
     * user_array and sos_array goes through it, and the logout path uses it to delete all three
     * tables.
     */
    private DBHelper dbHelper;
    /**
     * Created only inside logout_success, on the db_user database at version 1, to clear the
     * stored user info there.
     */
    private DBHelper_User dbHelper_user;
    /**
     * Device rows from the database in reversed order, because every load is followed by
     * Collections.reverse. List row N shows element N-1 and device_array_position indexes into it.
     * The receiver and the handler read or replace it on the main thread, while nearbyThread reads
     * and changes connection states on it from its own thread.
     */
    public ArrayList<Device> device_array;
    /**
     * SOS contacts, loaded once in onCreate; the bind broadcast copies each of them into the
     * tracker library.
     */
    private ArrayList<SOS> sos_array;
    /**
     * User rows. Every use reads element 0 as the signed-in account, so these reads expect at
     * least one row.
     */
    private ArrayList<User> user_array;

    /**
     * Tracker library handle, built at the end of onCreate. It stays null if its constructor
     * throws, which is why almost every call through it sits inside its own try block.
     */
    SmartTracker smartTracker;
    BluetoothManager bluetoothManager;
    /**
     * Adapter looked up again by message 1 each time it decides whether a scan can start, and by
     * onCreate to ask for Bluetooth to be switched on.
     */
    BluetoothAdapter mBluetoothAdapter;
    // Broadcast
    private IntentFilter mIntentFilter;
    /**
     * Scratch timestamp for log_fileIO, reassigned several times on every call.
     */
    private Date mDate;
    /**
     * Log file path, rebuilt from scratch on every log_fileIO call.
     */
    String sdPath;

    //프레임레이아웃
    FrameLayout frame;
    /**
     * Pixel height given to the main frame in onCreate: the screen width in dp, scaled by 283/360,
     * then converted back to pixels with applyDimension.
     */
    public int frame_height;
    /**
     * The dp value behind frame_height. Example: a 360 dp wide screen gives 360 * 283 / 360 = 283
     * dp.
     */
    public float temp_height;
    //프레임레이아웃의 현재 높이
    private int current_viewpager_height;
    ListView listview;
    Main_ListViewAdapter listview_adapter;
    //펜던트 상태를 보여주는 이미지 뷰
    ImageView main_state_img; //현재등록기기 상태이미지
    //사용 버튼 이미지 뷰
    ImageView main_used_img;

    /**
     * Used indicators of list rows 1 to 5. Messages 1 and 6 set each one to the on image when its
     * device's used flag is 1 and to the off image otherwise; message 4 leaves them as they are.
     */
    ImageView list1_used_img;
    ImageView list2_used_img;
    ImageView list3_used_img;
    ImageView list4_used_img;
    ImageView list5_used_img;
    /**
     * Loop condition shared by every loadingThread instance. loadingThread_stop writes it from the
     * main thread and the background loop reads it; volatile makes that write visible to the loop
     * without locking.
     */
    private volatile boolean loading_thread_flag=false;
    //버튼 딜레이 플래그
    private boolean loading_btn_flag=false;

    LinearLayout setting_expandable_layout;
    // Widgets
    LinearLayout side_menu_layout;
    //튜토리얼 팝업창 레이아웃
    LinearLayout app_tutorial_layout;
    /**
     * Full-screen backdrop that side_menu_click adds beneath the side menu. AnimationListener
     * removes it when the menu's closing animation ends.
     */
    LinearLayout blank_layout;

    //광고 뷰
    View advertising_view;
    ViewPager advertising_viewPager; //광고 뷰페이저
    /**
     * Device frame view holding the device pager. viewpager_refresh inflates a new one, adds it to
     * the frame and drops the previous one on every call.
     */
    View sos_view;
    //장치 viewpager
    ViewPager sos_viewPager;
    //viewpager 쓰레드
    Thread viewpager_thread = null;


    //선택된 디바이스 포지션, -1 은 아직 선택되지 않은 상태
    // Variable
    /**
     * -1 means no device is selected.
     * -1 means no device is selected. The pager dots are only updated in that state.
     * -1 means no device has been selected yet.
     */
    public int device_array_position = -1;  //현재 등록기기 변수 -1:인식 안됨 / 0:1번 / 1:2번 / 2:3번 / 3:4번 / 4:5번
    //viewpager 포지션
    private int viewpager_page=-1;

    /**
     * Polls every 100 ms while loading_thread_flag is set and sends message 15 once, at tick 150
     * (about 15 s), so the loading screen is released even if no stop call arrives. The loop ends
     * after that message.
     * Overlay timer: one tick per 100 ms. At tick 150, about 15 s, it sends what=15 once and stops
     * looping.
     */
    private class loadingThread extends Thread
    {
        /**
         * Number of 100 ms sleeps taken so far; 150 of them is about 15 seconds.
         */
        private int thread_time=0;
        /**
         * Clears the shared flag, which ends run(), and sends the same message 15 as the timeout
         * so both exits are handled the same way.
         * Clears the loop flag and sends the same what=15 message as the timeout, so both paths
         * end in one handler case.
         */
        public void loadingThread_stop()
        {
            // The flag is a field of MainActivity, not of this thread. Clearing it therefore also
            // ends the loop of any other loadingThread that is still running.
            loading_thread_flag=false;
            Message msg = new Message();
            msg.what=15;
            handler.sendMessage(msg);
        }
        /**
         * The shared flag is raised here, before start() is called, so the first loop check in
         * run() passes.
         */
        public loadingThread()
        {
            loading_thread_flag=true;
        }

        public void run()
        {
            // The loop leaves either through the timeout break below or when loadingThread_stop
            // clears the flag. Leaving by the flag sends nothing from this loop, because the stop
            // call has already sent message 15.
            while(loading_thread_flag)
            {
                try{
                    // The loop ends right after the timeout message, so it fires only once.
                    if(thread_time==150)
                    {
                        Message msg = new Message();
                        msg.what=15;
                        handler.sendMessage(msg);
                        break;
                    }
                    // The sleep comes before the count, so the 150th tick lands after about 150 *
                    // 100 ms = 15 s. An interrupted sleep skips that tick's count in the catch,
                    // and the loop carries on.
                    Thread.sleep(100);
                    thread_time++;
                }catch(Exception ex){ }
            }
        }
    }
    /**
     * Most recent overlay timer. It is null until loading_start first runs, which is why every
     * loadingThread_stop call sits in its own try block.
     */
    loadingThread loading_thread;
    /**
     * Near-state countdown thread, created by the search-state broadcast. Message 1 calls its
     * stopThread inside a try because it may still be null.
     */
    nearbyThread mNearbyThread;


    /**
     * Side-menu labels, looked up again each time side_menu_click builds the menu. Message 2
     * rewrites the e-mail label, so it expects the menu to have been opened at least once.
     */
    TextView side_menu_app_id_text;
    TextView side_menu_email_text;  //2번


    public Bitmap[] colours;



    //윈도우창 설정
    Window win;



    /**
     * Loading overlay added by loading_start. Message 15 removes it from whatever parent it has,
     * and absorbs the failure when it was never added.
     */
    RelativeLayout loading_layout;



    //삭제 안내 팝업창 레이아웃
    RelativeLayout app_delete_layout;
    RelativeLayout app_delete_small_layout;

    /**
     * True while the side menu is attached. side_menu_click builds nothing while it is set, and
     * the back key, fling and tap close paths clear it.
     */
    private boolean side_menu_flag=false;
    /**
     * Set the first time the side menu opens and never cleared, so onBackPressed can use
     * side_menu_layout without meeting null.
     */
    private boolean side_menu_first_flag=false;




    int p=0;
    int v=1;

    //튜토리얼 다시보지 않기 체크 여부
    boolean tutorial_check_flag=false;
    //상세 설정에서 돌아온 경우 이전 viewpager 페이지를 유지하기 위한 플래그
    public boolean detail_setting_flag=false;


    /**
     * When true, the back key does nothing, unless the side menu has been opened at least once.
     */
    public boolean expandable_flag=false;
    /**
     * Marks that the device pager must be rebuilt. Reload paths set it, and message 4 clears it
     * after calling viewpager_refresh.
     */
    public boolean viewpager_reload = false; //viewpager 새로고침 여부
    /**
     * Marks that the list rows need redrawing. Reload paths and detail_setting_start set it, and
     * listview_click clears it.
     */
    public boolean listview_reload=false;
    /**
     * Also keeps HttpTask_getdevice from being started twice. Message 15 and every outcome of that
     * task clear it again.
     */
    private boolean button_flag = false; //버튼 클릭 여부 / 등록기기 추가
    /**
     * Holds adddevice or settingdevice. When the server list matches the local one, it tells
     * HttpTask_getdevice whether to open the registration screen or the settings screen.
     */
    private String macupdate_flag = ""; // 등록기기 처리 상태 변수
    /**
     * Last server reply parsed by HttpTask_getdevice; a reply that fails to parse leaves the
     * previous object in place. update_deviceinfo reads its device array.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Device array taken from jsonObject. Both the fetch task and update_deviceinfo reassign it.
     */
    private JSONArray jarray = new JSONArray();
    JSONObject history_obj = new JSONObject();
    /**
     * Kind passed to the last setting_reload call, or used_change from the settings broadcast. The
     * value delete stops onResume from rebuilding the pager while the activity is being replaced.
     */
    private String setting_reload_kind="";
    /**
     * Raised by logout_ok before the logout request; a failed request reply lowers it again. While
     * it is set, onResume skips its pager refresh.
     */
    private boolean logout_flag=false;
    /**
     * Language code applied in onCreate; once onCreate has run it is always en, ko or ja. The side
     * menu picks the matching variant of each terms link with it.
     */
    public String languageToLoad="";
    public boolean listview_click_flag=false;
    /**
     * True while a nearbyThread loop should keep running. The search-state broadcast starts a new
     * thread only when this is false; otherwise it restarts one slot's window on the running
     * thread.
     */
    private boolean nearby_thread_flag=false;
    /**
     * Per-slot near flags for list rows 1 to 5. While one is set, message 1 shows that device as
     * near (state 1) unless the library reports it connected (state 2). nearbyThread clears each
     * flag when its 30-second window ends, and stopThread clears all five.
     */
    private boolean device1_start=false;
    private boolean device2_start=false;
    private boolean device3_start=false;
    private boolean device4_start=false;
    private boolean device5_start=false;
    /**
     * Whether the settings screen should open on its second tab. detail_setting_start sets it from
     * its argument and clears it again after starting the screen.
     */
    private boolean setting_tab_change=false;


    /**
     * Timestamp prefix for each log line. Locale.US keeps the digits and their order independent
     * of the device language.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);



    //현재 작업의 로그 활성화
    private boolean log_fileIO_flag=false;








    /**
     * Local broadcast actions this activity listens for. The filters in onCreate and
     * setting_reload repeat the same strings as literals, so a renamed constant has to be changed
     * there as well.
     */
    public static final String mBroadcastBind                = "mBroadcastBind";
    public static final String mBroadcast_setting_change     = "mBroadcast_setting_change";
    public static final String mBroadcastmConnectionState    = "mBroadcastmConnectionState";
    public static final String mBroadcastUpdate              = "mBroadcastUpdate";
    public static final String mBroadcastbeepingexit         = "mBroadcastbeepingexit";
    public static final String mBroadcastSearchState         = "mBroadcastSearchState";
    public static final String mBroadcastBluetoothOn         = "mBroadcastBluetoothOn";
    /**
     * Dispatches on the intent action. Each branch rereads or updates tracker state, then redraws
     * through a handler message or by giving the device pager a fresh adapter. It is registered
     * with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Connection change: message 1 reloads the list, merges the library states, decides
            // about scanning and redraws the rows.
            if(intent.getAction().equals(mBroadcastmConnectionState))
            {
                smartTracker.getTrackers_count();

                Message msg = new Message();
                msg.what=1;
                msg.arg1=1;
                handler.sendMessage(msg);

                // viewpager_page stays -1 until viewpager_refresh has run, so this only rebuilds a
                // pager that exists. A new adapter recreates the page fragment with the current
                // states, and setCurrentItem puts the user back on the page they were on.
                if(viewpager_page!=-1){
                    sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));
                    sos_viewPager.setCurrentItem(viewpager_page, true);
                }

            }
            else if(intent.getAction().equals(mBroadcastBind))
            {
                // On bind the library receives its popup options, every SOS contact, the SOS text
                // and the notification icons, and then the list is redrawn through message 1.
                smartTracker.Popup_used(true, true, true, true, true, true, true, true,true);
                // One call per SOS contact. Every call also carries user 0's name and real name,
                // so user_array must hold a row here.
                for(int bind_count=0; bind_count<sos_array.size(); bind_count++)
                {
                    smartTracker.setSos_array(sos_array.get(bind_count).getUnique_id(), sos_array.get(bind_count).getSocial_login(), sos_array.get(bind_count).getPhone_number(), sos_array.get(bind_count).getName(), user_array.get(0).getName(), sos_array.get(bind_count).getApp_id(), sos_array.get(bind_count).getAlarm_flag(),sos_array.get(bind_count).getSms_flag(),user_array.get(0).getReal_name());


                }

                // The stored SMS text is used as it is, unless it exceeds 90 bytes. In that case
                // it is replaced by hint1 + name + hint2, with the name shortened one character at
                // a time until the result fits.
                String message = user_array.get(0).getSms_message();

                // shorten the user's name until the SOS message fits in 90 bytes
                try {
                    if(user_array.get(0).getSms_message().getBytes("KSC5601").length> 90){
                        // p counts the characters cut from the end of the name. Example: a
                        // 4-character name tries 3, 2, 1 and then 0 characters. If even the empty
                        // name gives more than 90 bytes, that last attempt is what gets sent.
                        for(int p=1;p<=user_array.get(0).getName().length();p++)
                        {
                            message=getString(R.string.sos_friend_sms_example_hint1)+user_array.get(0).getName().substring(0,user_array.get(0).getName().length()-p)+" "+getString(R.string.sos_friend_sms_example_hint2);
                            // The length is measured in KSC5601 bytes, not characters; Hangul
                            // characters take two bytes each in that charset, so Korean text
                            // reaches the limit sooner.
                            if(message.getBytes("KSC5601").length <= 90) break;
                        }
                    }
                }catch(Exception e){}
                // An encoding failure above is swallowed, so message keeps whatever value it had
                // reached at that point.
                smartTracker.sos_message_setting(message);

                // Launcher icons are handed over as the notification icons; the six empty strings
                // are passed through as they are.
                smartTracker.notificationSetting(R.mipmap.ic_launcher, R.mipmap.ic_launcher_round,"","","","","","");


                smartTracker.getTrackers_count();

                Message msg = new Message();
                msg.what=1;
                msg.arg1=1;
                handler.sendMessage(msg);
            }
            else if(intent.getAction().equals(mBroadcast_setting_change))
            {
                // true means the selected device's stored used flag must be toggled; false only
                // refreshes states and the view.
                Boolean flag=intent.getBooleanExtra("flag",false);

                // Ends the loading overlay before anything else; loading_thread may still be null,
                // hence the try.
                try{
                    loading_thread.loadingThread_stop();
                }catch(Exception ex){}

                if(flag)
                {
                    // Requires device_array_position to be a valid index. It writes the opposite
                    // of the current used value: 1 becomes 0, and anything else becomes 1.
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

                // Reloaded here, not only in message 1, because the pager below is rebuilt right
                // away. Message 1 runs later, so without this reload the rebuilt pager would still
                // read the old flag.
                device_array = dbHelper.getAllDeviceData();
                Collections.reverse(device_array);

                // Queued message 1 runs after this branch has finished, so it redraws the rows
                // from a second fresh load.
                Message msg = new Message();
                msg.what=1;
                msg.arg1=1;
                handler.sendMessage(msg);



                // used_change is not delete, so onResume still refreshes the pager afterwards.
                setting_reload_kind="used_change";

                // Rebuilds the pager only when it has been shown, on the page the user was on.
                if(viewpager_page!=-1){
                    sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));
                    sos_viewPager.setCurrentItem(viewpager_page, true);
                }

            }
            else if(intent.getAction().equals(mBroadcastUpdate))
            {
                // Update: clear the selection and finish this instance. The queued message 3 then
                // unregisters, unbinds and launches the same intent as a fresh activity.
                device_array_position=-1;

                ((MainActivity)mainContext).finish();

                Message msg = new Message();
                msg.what=3;
                handler.sendMessage(msg);



            }
            else if(intent.getAction().equals(mBroadcastbeepingexit))
            {
                // Reloads from the database without the library states. Message 4 then merges the
                // states and redraws both the list and the pager.
                device_array = dbHelper.getAllDeviceData();
                Collections.reverse(device_array);

                // Both reload marks are raised; message 4 lowers viewpager_reload once it has
                // refreshed the pager.
                viewpager_reload=true;
                listview_reload=true;


                Message msg = new Message();
                msg.what=4;
                msg.arg1=device_array.size();
                handler.sendMessage(msg);

            }
            else if(intent.getAction().equals(mBroadcastSearchState))
            {
                // Finds every row whose MAC matches and opens or restarts that row's 30-second
                // near window. A match at an index above 4 has no slot, so it changes nothing.
                String macaddress=intent.getStringExtra("macaddress");
                for(int k=0; k<device_array.size(); k++)
                {
                    if(device_array.get(k).getMac().equals(macaddress))
                    {
                        // No thread running: the constructor marks the slot and raises
                        // nearby_thread_flag before start(), so the loop's first check passes.
                        if(!nearby_thread_flag)
                        {
                            mNearbyThread= new nearbyThread(k);
                            mNearbyThread.start();
                        }
                        else
                        {
                            // Thread already running: restart only this slot's countdown at 30
                            // seconds, keeping the other slots' windows as they are.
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
                // Bluetooth switched on: if a pager has been shown, give it a new adapter so its
                // fragment is built again, and stay on the same page.
                if(viewpager_page!=-1){
                    sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));
                    sos_viewPager.setCurrentItem(viewpager_page, true);
                }
            }
        }
    };





    //스캔 실행 플래그
    private boolean nearby_flag=false;

    /**
     * Tap listeners for the five list rows, attached in onCreate only when devices exist. Each one
     * sends the row's head-bar animation and then selects that index through listview_click.
     */
    View.OnClickListener device1_listview_click = new View.OnClickListener() {
        public void onClick(View v) {
            // Taps are ignored while a loading action runs. listview_click_flag marks a switch to
            // a different device, not a repeat tap on the selected one.
            // All taps are ignored while loading_btn_flag is set.
            if(!loading_btn_flag) {
                if(device_array_position!=0)
                {
                    listview_click_flag=true;
                }
                list1_anim();

            }
        }
    };
    /**
     * Row 2 selects index 1, under the same rules as row 1.
     */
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
    /**
     * Row 3 selects index 2, under the same rules as row 1.
     */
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
    /**
     * Row 4 selects index 3, under the same rules as row 1.
     */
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
    /**
     * Row 5 selects index 4, under the same rules as row 1.
     */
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

    //메시지 핸들러 / 1.기기 목록 갱신 및 스캔, 2.이메일 새로고침, 3.액티비티 재시작, 4.트래커 상태 갱신, 5.광고 다음 페이지, 6.리스트 다시 그리기, 7.리스트 머리선 애니메이션, 15.로딩 종료
    final Handler handler = new Handler(){
        // The handler is built together with the activity, so every message runs on the main
        // looper. The receiver, the overlay timer, the advertising ticker and nearbyThread send
        // messages here instead of touching views themselves. Several senders rely on this
        // ordering: a message sent from the main thread runs only after the sender's own method
        // has returned.
        @Override
        public void handleMessage(Message msg) {
            // Message 1: reload from the database, overlay the library's connection states, start
            // or stop scanning, update the selected-device image, then redraw all five rows.
            if (msg.what == 1) {
                device_array = dbHelper.getAllDeviceData();
                Collections.reverse(device_array);

                // check_state drops to 0 only when the loop below reaches the last device without
                // finding one that is used and not connected. Example: with devices [used and
                // connected, not used], index 0 and index 1 are both passed over; index 1 is the
                // last, so scanning stops. An empty list leaves it at 1, and scanning is left as
                // it is.
                int check_state = 1;
                if (device_array.size() != 0) {  // 트래커 상태 반영
                    // Connection state per row: 2 connected, 1 near, anything else disconnected.
                    // While a row's near window runs, the library's value is replaced by 1 unless
                    // it is already 2. Example: device1_start true with library state 0 gives 1,
                    // shown as near; library state 2 stays connected. Only the first five devices
                    // are given a state.
                    for (int i = 0; i < device_array.size(); i++) {
                        if (i == 0) {
                            if (device1_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 1) {
                            if (device2_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 2) {
                            if (device3_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 3) {
                            if (device4_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 4) {
                            if (device5_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        }
                    }
                }
                if (device_array.size() != 0) {  // 연결 안 된 사용중 기기가 있으면 스캔 시작, 없으면 스캔 종료
                    for (int i = 0; i < device_array.size(); i++) {
                        // The first used device that is not connected starts a scan, provided
                        // Bluetooth is on. The break then stops the loop before check_state can
                        // drop to 0, so scanning is not stopped in the same pass.
                        if (device_array.get(i).getConnect_state() != 2 && device_array.get(i).getUsed() == 1) {
                            // Below API 21 the default adapter is used; from API 21 it comes from
                            // BluetoothManager.
                            if (Build.VERSION.SDK_INT < 21) {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                if (mBluetoothAdapter.isEnabled()) {
                                    scan_start();
                                }
                            } else {
                                bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                                if (mBluetoothAdapter.isEnabled()) {
                                    scan_start();
                                }
                            }
                            break;
                        }
                        if (i == device_array.size() - 1) {
                            check_state = 0;
                        }
                    }
                }
                // Nothing left to look for: stop scanning and end all near countdowns.
                // mNearbyThread may still be null, hence the try.
                if (check_state == 0) {
                    scan_stop();
                    try {
                        mNearbyThread.stopThread();
                    } catch (Exception e) {
                    }
                }

                // The selected device's used flag chooses the on or off line image next to the
                // used button.
                if (device_array_position != -1) {  // 현재등록기기 사용 표시
                    if (device_array.get(device_array_position).getUsed() == 1) {
                        main_state_img.setImageResource(R.drawable.main_line_tag_on);
                    } else {
                        main_state_img.setImageResource(R.drawable.main_line_tag_omm);
                    }
                }

                // Rebuilds the device frame so the pager shows the states merged above.
                if (device_array_position != -1) {  // 현재등록기기 뷰 새로고침
                    viewpager_refresh();
                }

                // The five rows are fixed layout views, looked up by id again on every redraw.
                ImageView device1_listview_img = (ImageView) findViewById(R.id.device1_listview_img);
                TextView device1_listview_nickname = (TextView) findViewById(R.id.device1_listview_nickname);
                ImageView device1_listview_status_img = (ImageView) findViewById(R.id.device1_listview_status_img);
                TextView device1_listview_status = (TextView) findViewById(R.id.device1_listview_status);
                RelativeLayout device1_listview_layout = (RelativeLayout) findViewById(R.id.device1_listview_used_false);
                ImageView device2_listview_img = (ImageView) findViewById(R.id.device2_listview_img);
                TextView device2_listview_nickname = (TextView) findViewById(R.id.device2_listview_nickname);
                ImageView device2_listview_status_img = (ImageView) findViewById(R.id.device2_listview_status_img);
                TextView device2_listview_status = (TextView) findViewById(R.id.device2_listview_status);
                RelativeLayout device2_listview_layout = (RelativeLayout) findViewById(R.id.device2_listview_used_false);
                ImageView device3_listview_img = (ImageView) findViewById(R.id.device3_listview_img);
                TextView device3_listview_nickname = (TextView) findViewById(R.id.device3_listview_nickname);
                ImageView device3_listview_status_img = (ImageView) findViewById(R.id.device3_listview_status_img);
                TextView device3_listview_status = (TextView) findViewById(R.id.device3_listview_status);
                RelativeLayout device3_listview_layout = (RelativeLayout) findViewById(R.id.device3_listview_used_false);
                ImageView device4_listview_img = (ImageView) findViewById(R.id.device4_listview_img);
                TextView device4_listview_nickname = (TextView) findViewById(R.id.device4_listview_nickname);
                ImageView device4_listview_status_img = (ImageView) findViewById(R.id.device4_listview_status_img);
                TextView device4_listview_status = (TextView) findViewById(R.id.device4_listview_status);
                RelativeLayout device4_listview_layout = (RelativeLayout) findViewById(R.id.device4_listview_used_false);
                ImageView device5_listview_img = (ImageView) findViewById(R.id.device5_listview_img);
                TextView device5_listview_nickname = (TextView) findViewById(R.id.device5_listview_nickname);
                ImageView device5_listview_status_img = (ImageView) findViewById(R.id.device5_listview_status_img);
                TextView device5_listview_status = (TextView) findViewById(R.id.device5_listview_status);
                RelativeLayout device5_listview_layout = (RelativeLayout) findViewById(R.id.device5_listview_used_false);

                // The row count follows the list size: rows 1..n are filled and get used-toggle
                // listeners, and rows n+1..5 are hidden together with their underlines. A list
                // longer than five matches no case and leaves every row untouched.
                switch (device_array.size()) {
                    // No devices: hide the list and show the empty-state text in its place.
                    case 0:
                        // 리스트뷰 X
                        findViewById(R.id.main_list_view).setVisibility(View.GONE);
                        // NULL 텍스트뷰 O
                        findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
                        break;
                    // One device: only row 1 is filled.
                    case 1:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            // Kind image: 1 tag, 2 card, 3 myhero, 5 wallet. Any other kind keeps
                            // the image the row already had.
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        // The row label is the device name from the database, not its MAC.
                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        // Used devices show their connection state. Unused ones show the
                        // disconnected text with the disabled image, whatever their state is.
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Rows 2 to 5 and their underlines are hidden.
                        findViewById(R.id.device2_listview).setVisibility(View.GONE);
                        findViewById(R.id.device2_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        // The row's used area toggles that device's used flag through
                        // listview_used_btn_click. A new listener replaces the old one on every
                        // redraw, and taps are ignored while the overlay is up.
                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        break;
                    // Two devices: rows 1 and 2, each following the kind, label and status rules
                    // of the single-device case.
                    case 2:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 2 reads element 1 of the reversed list.
                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Rows 3 to 5 and their underlines are hidden.
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        // Row 2's used area toggles element 1.
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        break;
                    // Three devices: rows 1 to 3 are filled.
                    case 3:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 3 reads element 2 of the reversed list.
                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Rows 4 and 5 and their underlines are hidden.
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        // Row 3's used area toggles element 2.
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        break;
                    // Four devices: rows 1 to 4 are filled and row 5 is hidden.
                    case 4:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 4 reads element 3 of the reversed list.
                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        // Row 4's used area toggles element 3.
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        break;
                    // Five devices: every row is filled and none is hidden.
                    case 5:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 5 reads element 4, which after the reversal is the first row the
                        // database returned.
                        if (device_array.get(4).getKind() == 1) {
                            device5_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(4).getKind() == 2) {
                            device5_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(4).getKind() == 3) {
                            device5_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(4).getKind() == 5) {
                            device5_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device5_listview_nickname.setText(device_array.get(4).getDevicename());
                        if (device_array.get(4).getUsed() == 1) {
                            if (device_array.get(4).getConnect_state() == 2) {
                                device5_listview_status.setText(getString(R.string.device_state_connect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(4).getConnect_state() == 1) {
                                device5_listview_status.setText(getString(R.string.device_state_near));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device5_listview_status.setText(getString(R.string.device_state_disconnect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list5_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device5_listview_status.setText(getString(R.string.device_state_disconnect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list5_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        // Row 5's used area toggles element 4.
                        device5_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(4);
                                }
                            }
                        });
                        break;
                }
            } else if (msg.what == 2) {
                // Message 2: for a local login, reload the user rows and show the e-mail in the
                // side menu; other login types are left unchanged. side_menu_email_text is
                // assigned in side_menu_click, so the menu must have been opened first.
                if (user_array.get(0).getSocial_login().equals("local")) {
                    user_array = dbHelper.getAllUserData();        //2.DB에서 user_array 다시 받아오기.
                    side_menu_email_text.setText(user_array.get(0).getEmail());
                }
            } else if (msg.what == 3) {
                // Message 3: restart. The receiver is unregistered and the library unbound first,
                // so the finishing instance stops reacting. Then the same intent is started again
                // without a transition animation.
                button_flag = false;

                try {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                } catch (Exception e) {
                }

                try {
                    smartTracker.unbind(getApplicationContext());
                } catch (Exception e) {
                }

                // getIntent returns the intent that launched this instance, so the restart keeps
                // its extras.
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else if (msg.what == 4) {
                // Message 4 is a lighter form of message 1. It takes the library states as they
                // are, with no near override, leaves scanning alone and shows only connected or
                // disconnected without looking at the used flag.
                device_array = dbHelper.getAllDeviceData();
                Collections.reverse(device_array);
                if (device_array.size() != 0) {  // 트래커 상태 반영
                    for (int i = 0; i < device_array.size(); i++) {
                        // The library state goes in unchanged; a near window running in
                        // nearbyThread does not change it here.
                        device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                    }
                }

                // Same used-flag image for the selected device as in message 1.
                if (device_array_position != -1) {  // 현재등록기기 사용 표시
                    if (device_array.get(device_array_position).getUsed() == 1) {
                        main_state_img.setImageResource(R.drawable.main_line_tag_on);
                    } else {
                        main_state_img.setImageResource(R.drawable.main_line_tag_omm);
                    }
                }

                // The same five fixed rows, looked up again by id.
                ImageView device1_listview_img = (ImageView) findViewById(R.id.device1_listview_img);
                TextView device1_listview_nickname = (TextView) findViewById(R.id.device1_listview_nickname);
                ImageView device1_listview_status_img = (ImageView) findViewById(R.id.device1_listview_status_img);
                TextView device1_listview_status = (TextView) findViewById(R.id.device1_listview_status);
                RelativeLayout device1_listview_layout = (RelativeLayout) findViewById(R.id.device1_listview_used_false);
                ImageView device2_listview_img = (ImageView) findViewById(R.id.device2_listview_img);
                TextView device2_listview_nickname = (TextView) findViewById(R.id.device2_listview_nickname);
                ImageView device2_listview_status_img = (ImageView) findViewById(R.id.device2_listview_status_img);
                TextView device2_listview_status = (TextView) findViewById(R.id.device2_listview_status);
                RelativeLayout device2_listview_layout = (RelativeLayout) findViewById(R.id.device2_listview_used_false);
                ImageView device3_listview_img = (ImageView) findViewById(R.id.device3_listview_img);
                TextView device3_listview_nickname = (TextView) findViewById(R.id.device3_listview_nickname);
                ImageView device3_listview_status_img = (ImageView) findViewById(R.id.device3_listview_status_img);
                TextView device3_listview_status = (TextView) findViewById(R.id.device3_listview_status);
                RelativeLayout device3_listview_layout = (RelativeLayout) findViewById(R.id.device3_listview_used_false);
                ImageView device4_listview_img = (ImageView) findViewById(R.id.device4_listview_img);
                TextView device4_listview_nickname = (TextView) findViewById(R.id.device4_listview_nickname);
                ImageView device4_listview_status_img = (ImageView) findViewById(R.id.device4_listview_status_img);
                TextView device4_listview_status = (TextView) findViewById(R.id.device4_listview_status);
                RelativeLayout device4_listview_layout = (RelativeLayout) findViewById(R.id.device4_listview_used_false);
                ImageView device5_listview_img = (ImageView) findViewById(R.id.device5_listview_img);
                TextView device5_listview_nickname = (TextView) findViewById(R.id.device5_listview_nickname);
                ImageView device5_listview_status_img = (ImageView) findViewById(R.id.device5_listview_status_img);
                TextView device5_listview_status = (TextView) findViewById(R.id.device5_listview_status);
                RelativeLayout device5_listview_layout = (RelativeLayout) findViewById(R.id.device5_listview_used_false);

                // Same row layout by count as message 1, without the used indicators.
                switch (device_array.size()) {
                    case 0:
                        // 리스트뷰 X
                        findViewById(R.id.main_list_view).setVisibility(View.GONE);
                        // NULL 텍스트뷰 O
                        findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        // Only two states are shown here: 2 is connected, and everything else,
                        // including near, is shown as disconnected.
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        // Rows beyond the count are hidden, as in message 1.
                        findViewById(R.id.device2_listview).setVisibility(View.GONE);
                        findViewById(R.id.device2_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        // Used-area listeners are attached again, exactly as message 1 does.
                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        break;
                    // Two devices: rows 1 and 2 with the two-state display.
                    case 2:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        break;
                    // Three devices: rows 1 to 3 with the two-state display.
                    case 3:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getConnect_state() == 2) {
                            device3_listview_status.setText(getString(R.string.device_state_connect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        break;
                    // Four devices: rows 1 to 4 with the two-state display.
                    case 4:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getConnect_state() == 2) {
                            device3_listview_status.setText(getString(R.string.device_state_connect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getConnect_state() == 2) {
                            device4_listview_status.setText(getString(R.string.device_state_connect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        break;
                    // Five devices: all rows with the two-state display.
                    case 5:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getConnect_state() == 2) {
                            device3_listview_status.setText(getString(R.string.device_state_connect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getConnect_state() == 2) {
                            device4_listview_status.setText(getString(R.string.device_state_connect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(4).getKind() == 1) {
                            device5_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(4).getKind() == 2) {
                            device5_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(4).getKind() == 3) {
                            device5_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(4).getKind() == 5) {
                            device5_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device5_listview_nickname.setText(device_array.get(4).getDevicename());
                        if (device_array.get(4).getConnect_state() == 2) {
                            device5_listview_status.setText(getString(R.string.device_state_connect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device5_listview_status.setText(getString(R.string.device_state_disconnect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        device5_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(4);
                                }
                            }
                        });
                        break;
                }
                // Always rebuilds the pager, even with no device selected; in that case
                // viewpager_refresh catches the failed lookup of the used flag.
                viewpager_refresh();
                // The pager is current again, so the reload mark is lowered.
                viewpager_reload = false;
            } else if (msg.what == 5) {
                // Message 5: step the advertising pager one page forward with animation. Which
                // page follows the last one depends on the pager's adapter.
                int currentAdvertisingPage = advertising_viewPager.getCurrentItem();
                advertising_viewPager.setCurrentItem(currentAdvertisingPage + 1, true);
            } else if (msg.what == 6) {
                // Message 6: redraw the rows from the in-memory device_array without reloading it,
                // so the states nearbyThread has just changed are shown. It applies the same used
                // and near rules as message 1.
                ImageView device1_listview_img = (ImageView) findViewById(R.id.device1_listview_img);
                TextView device1_listview_nickname = (TextView) findViewById(R.id.device1_listview_nickname);
                ImageView device1_listview_status_img = (ImageView) findViewById(R.id.device1_listview_status_img);
                TextView device1_listview_status = (TextView) findViewById(R.id.device1_listview_status);
                RelativeLayout device1_listview_layout = (RelativeLayout) findViewById(R.id.device1_listview_used_false);
                ImageView device2_listview_img = (ImageView) findViewById(R.id.device2_listview_img);
                TextView device2_listview_nickname = (TextView) findViewById(R.id.device2_listview_nickname);
                ImageView device2_listview_status_img = (ImageView) findViewById(R.id.device2_listview_status_img);
                TextView device2_listview_status = (TextView) findViewById(R.id.device2_listview_status);
                RelativeLayout device2_listview_layout = (RelativeLayout) findViewById(R.id.device2_listview_used_false);
                ImageView device3_listview_img = (ImageView) findViewById(R.id.device3_listview_img);
                TextView device3_listview_nickname = (TextView) findViewById(R.id.device3_listview_nickname);
                ImageView device3_listview_status_img = (ImageView) findViewById(R.id.device3_listview_status_img);
                TextView device3_listview_status = (TextView) findViewById(R.id.device3_listview_status);
                RelativeLayout device3_listview_layout = (RelativeLayout) findViewById(R.id.device3_listview_used_false);
                ImageView device4_listview_img = (ImageView) findViewById(R.id.device4_listview_img);
                TextView device4_listview_nickname = (TextView) findViewById(R.id.device4_listview_nickname);
                ImageView device4_listview_status_img = (ImageView) findViewById(R.id.device4_listview_status_img);
                TextView device4_listview_status = (TextView) findViewById(R.id.device4_listview_status);
                RelativeLayout device4_listview_layout = (RelativeLayout) findViewById(R.id.device4_listview_used_false);
                ImageView device5_listview_img = (ImageView) findViewById(R.id.device5_listview_img);
                TextView device5_listview_nickname = (TextView) findViewById(R.id.device5_listview_nickname);
                ImageView device5_listview_status_img = (ImageView) findViewById(R.id.device5_listview_status_img);
                TextView device5_listview_status = (TextView) findViewById(R.id.device5_listview_status);
                RelativeLayout device5_listview_layout = (RelativeLayout) findViewById(R.id.device5_listview_used_false);

                // Same size switch as message 1, without the scan control or the pager refresh.
                switch (device_array.size()) {
                    case 0:
                        // 리스트뷰 X
                        findViewById(R.id.main_list_view).setVisibility(View.GONE);
                        // NULL 텍스트뷰 O
                        findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        // Near (state 1) here is the value nearbyThread sets on this same list
                        // object.
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device2_listview).setVisibility(View.GONE);
                        findViewById(R.id.device2_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        break;
                    case 2:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        break;
                    case 3:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        break;
                    case 4:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        break;
                    case 5:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(4).getKind() == 1) {
                            device5_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(4).getKind() == 2) {
                            device5_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(4).getKind() == 3) {
                            device5_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(4).getKind() == 5) {
                            device5_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device5_listview_nickname.setText(device_array.get(4).getDevicename());
                        if (device_array.get(4).getUsed() == 1) {
                            if (device_array.get(4).getConnect_state() == 2) {
                                device5_listview_status.setText(getString(R.string.device_state_connect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(4).getConnect_state() == 1) {
                                device5_listview_status.setText(getString(R.string.device_state_near));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device5_listview_status.setText(getString(R.string.device_state_disconnect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list5_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device5_listview_status.setText(getString(R.string.device_state_disconnect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list5_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        device5_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(4);
                                }
                            }
                        });
                        break;
                }
            }  else if (msg.what == 7) {
                // 선택된 리스트 머리선 애니메이션
                if (msg.arg1 == 1) {
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    // Every head width is reset to 0 before the chosen one animates.
                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    // 0 dp is 0 px at any density, while 5 dp is 5 times the density in px; for
                    // example, 15 px at density 3.
                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    // Animates the chosen head over 500 ms between the two widths computed above,
                    // passing the 5 dp target first and the 0 dp width second.
                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device1_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device1_listview_head.startAnimation(animation);

                    // The chosen head is made visible after the animation starts, and the other
                    // four are set to GONE.
                    device1_listview_head.setVisibility(View.VISIBLE);
                    device2_listview_head.setVisibility(View.GONE);
                    device3_listview_head.setVisibility(View.GONE);
                    device4_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 2) {
                    // arg1 2: the same steps for row 2's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device2_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device2_listview_head.startAnimation(animation);

                    device2_listview_head.setVisibility(View.VISIBLE);
                    device1_listview_head.setVisibility(View.GONE);
                    device3_listview_head.setVisibility(View.GONE);
                    device4_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 3) {
                    // arg1 3: the same steps for row 3's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device3_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device3_listview_head.startAnimation(animation);

                    device3_listview_head.setVisibility(View.VISIBLE);
                    device2_listview_head.setVisibility(View.GONE);
                    device1_listview_head.setVisibility(View.GONE);
                    device4_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 4) {
                    // arg1 4: the same steps for row 4's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device4_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device4_listview_head.startAnimation(animation);

                    device4_listview_head.setVisibility(View.VISIBLE);
                    device3_listview_head.setVisibility(View.GONE);
                    device2_listview_head.setVisibility(View.GONE);
                    device1_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 5) {
                    // arg1 5: the same steps for row 5's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device5_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device5_listview_head.startAnimation(animation);

                    device5_listview_head.setVisibility(View.VISIBLE);
                    device4_listview_head.setVisibility(View.GONE);
                    device3_listview_head.setVisibility(View.GONE);
                    device2_listview_head.setVisibility(View.GONE);
                    device1_listview_head.setVisibility(View.GONE);
                }
            } else if (msg.what == 15) {
                // Message 15 ends the loading overlay, whether it came from loadingThread_stop or
                // from the 15-second timeout. Removing fails when the overlay was never added or
                // is already gone, and the catch absorbs that.
                try {
                    ((ViewManager) loading_layout.getParent())
                            .removeView(loading_layout);
                } catch (Exception e) {
                }

                try {
                    // Clearing both flags re-enables the buttons, including the registration and
                    // settings buttons that check button_flag.
                    loading_btn_flag = false;
                    button_flag = false;
                } catch (Exception e) {
                }
            }
        }
    };

    //사이드 메뉴 버튼 클릭
    View.OnClickListener sidemenu_btn = new View.OnClickListener() {  //사이드 메뉴 버튼
        // The side menu opens only while no overlay is shown.
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                side_menu_click();
            }
        }
    };

    //사용 버튼 클릭
    View.OnClickListener used_btn_click = new View.OnClickListener() {  //현재등록기기 사용 설정 버튼
        // Used toggle for the selected device; it is ignored while an overlay is shown.
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                used_btn_click();
            }
        }
    };

    /**
     * Add-device button. It shows the overlay, then fetches the server device list with
     * macupdate_flag set to adddevice; the task opens the registration screen only when that list
     * matches the local one. button_flag stops a second tap from starting a second request.
     */
    View.OnClickListener registration_btn = new View.OnClickListener() {  //등록기기 추가 버튼
        @Override
        public void onClick(View v) {
            if (!button_flag) {
                // The overlay comes first so the tap gets feedback at once; both failure paths
                // below stop it again.
                loading_start();
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // This only checks that some network is active, not that the server can be
                // reached.
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    try {
                        button_flag = true;
                        macupdate_flag = "adddevice";
                        new HttpTask_getdevice().execute();
                    } catch (Exception e) {
                        try {
                            loading_thread.loadingThread_stop();
                        } catch (Exception s) {
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "internet_disable");
                        Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                        intent.putExtras(bundle);

                        // The popup activity is launched through a one-shot PendingIntent, and a
                        // cancelled send is ignored.
                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pending.send();
                        } catch (PendingIntent.CanceledException e1) {
                        }
                    }
                } else {
                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception s) {
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);

                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending.send();
                    } catch (PendingIntent.CanceledException e1) {
                    }
                }
            }
        }
    };

    /**
     * Startup order: language and locale, layout, recent-tasks redirect, database loads, GPS and
     * overlay-permission popups, list and frame setup, advertising pager and ticker, receiver
     * registration, Bluetooth request, deletion notice, and finally the tracker library built from
     * the device settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // When the language file exists and has a first line, that line overrides the system
        // language.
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

        // Empty means there was no file or its first line was empty, so the system locale's
        // language is used.
        if(languageToLoad.equals("")){
            languageToLoad = getResources().getConfiguration().locale.getLanguage();
        }
        // Only en, ko and ja are supported; any other code becomes en. Example: a system language
        // of fr loads en.
        if(languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja")){

        }else{
            languageToLoad = "en";
        }
        // The locale is applied to the base context's resources before the content view is set, so
        // the layout inflates with the chosen language's strings.
        Locale locale1 = new Locale(languageToLoad);
        Locale.setDefault(locale1);
        Configuration config = new Configuration();
        config.locale = locale1;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        win = this.getWindow();
        win.setContentView(R.layout.activity_main);

        // when reopened from recent tasks, restart through the launcher
        Intent start_intent = getIntent();
        // The return skips the rest of onCreate, so this instance registers no receiver, starts no
        // thread and builds no tracker.
        if ((start_intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Intent intent_back = new Intent(getApplicationContext(), Luncher.class);
            startActivity(intent_back);
            finish();
            return;
        }
        // Set only after the redirect check, so the static reference never points at an instance
        // that finished right away.
        mainContext = this;

        final Typeface notosansR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        final Typeface notosansM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        ((Button) findViewById(R.id.main_registration_btn)).setTypeface(notosansM);

        // The cast requires the application object to be a GlobalApplication.
        applcationClass = (GlobalApplication) getApplicationContext();
        dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
        dbHelper.getDB();
        // All three lists are read once here. device_array is reversed, so row 1 shows the last
        // row the database returned.
        user_array = dbHelper.getAllUserData();
        device_array = dbHelper.getAllDeviceData();
        Collections.reverse(device_array);
        sos_array = dbHelper.getAllSOS();

        Intent in_intent = getIntent();
        // appstart marks an entry from app start. On such an entry, an account whose real name is
        // empty or missing is sent to AccountName to set one.
        boolean first = in_intent.getBooleanExtra("appstart", false);
        if(first){
            if(log_fileIO_flag){
                log_fileIO("user_array.get(0).getReal_name() :"+user_array.get(0).getReal_name());
            }
            if(user_array.size() != 0 && (user_array.get(0).getReal_name() == null || user_array.get(0).getReal_name().equalsIgnoreCase(""))) {
                Intent intent = new Intent(getApplicationContext(), AccountName.class);
                startActivity(intent);
            }
        }

        LocationManager gps_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS off: if any device uses location check or SOS location tracking, and the
        // allowed-providers setting is empty, a one-button popup is shown. The break after the
        // first such device means at most one popup.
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
            // GPS on: if the allowed providers are exactly gps, a two-button popup asks about the
            // location mode.
            String gpsLocation = android.provider.Settings.Secure.getString (getApplicationContext ().getContentResolver (), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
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

        // From API 23, drawing over other apps needs a permission. Without it, the first device
        // with SOS video recording gets video recording off and voice recording on, saved to the
        // database, and a popup is shown. Later devices are not changed on this start.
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
                        // Writes every SOS and alarm setting of the device back as strings, so the
                        // database row matches the changed in-memory values.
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

        // The list starts hidden in both branches; a later message 1, 4 or 6, or
        // viewpager_refresh, makes it visible.
        if (device_array.size() == 0) {
            findViewById(R.id.main_list_view).setVisibility(View.GONE);
            findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.main_list_view).setVisibility(View.GONE);
            findViewById(R.id.main_null_textview).setVisibility(View.GONE);
            // The application's copy is rebuilt only when its size differs from the database list.
            // The new list is filled through device_add with every stored setting of each device.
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

            // Row tap listeners are attached only when at least one device exists.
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
        // Width in dp is pixels divided by densityDpi / 160. Example: 1080 px at 480 dpi gives
        // 1080 / 3 = 360 dp.
        float dpWidth = metrics.widthPixels  / ((float)metrics.densityDpi / (float)metrics.DENSITY_DEFAULT);
        float dpHeight = metrics.heightPixels;
        // The frame height keeps a 283:360 ratio to the width: 360 dp gives 283 dp, which
        // applyDimension turns into 849 px at density 3.
        temp_height =  dpWidth * 283 / 360;
        frame_height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, temp_height , getResources().getDisplayMetrics() );
        // The height is set on the existing layout params, and requestLayout makes it take effect.
        frame.getLayoutParams().height = frame_height;
        frame.requestLayout();

        // The advertising view fills the frame until the first row selection removes it.
        advertising_view = null;
        advertising_view = frame_inflater.inflate(R.layout.main_frame_advertising, frame,false);
        frame.addView(advertising_view);

        if(log_fileIO_flag){
            log_fileIO("mainactivity FragmentPagerAdapter");
        }
        // Two fixed advertising pages. getItem alternates them by position % 2, so any position
        // maps to one of the two.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            int[] colours = {R.layout.main_viewpager1, R.layout.main_viewpager2};
            Fragment f;

            @Override
            public int getCount() {
                return colours.length;
            }

            @Override
            public Fragment getItem (int position) {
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


        // The base adapter is wrapped twice before it reaches the pager.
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
                // The page dots switch only while no device is selected; the try absorbs missing
                // dot views.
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

        final float temp_padding = (temp_height * 162 / 283);
        float padding = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, temp_padding , getResources().getDisplayMetrics() );
        if(log_fileIO_flag){
            log_fileIO("mainactivity clickListener");
        }
        //side menu
        findViewById(R.id.main_sidemenu_btn).setOnClickListener (sidemenu_btn);

        findViewById(R.id.main_registration_btn).setOnClickListener (registration_btn);

        findViewById(R.id.main_used_btn).setOnClickListener (used_btn_click);
        // The used button and the state images stay hidden until viewpager_refresh shows them.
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
            // Advertising ticker. listview_click interrupts it on the first selection and
            // onDestroy interrupts it again. An interrupt during sleep, or one that arrives
            // between sleeps and makes the next sleep throw at once, ends the loop through the
            // catch.
            public void run(){
                super.run();
                // The loop ends when the thread is interrupted.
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
                        break;
                    }
                }
            }
        };
        // Started once per onCreate; nothing in this activity starts it again after an interrupt.
        viewpager_thread.start();

        if(log_fileIO_flag){
            log_fileIO("mainactivity receiver setting");
        }

        // Any earlier registration is removed before registering again, so onCreate and
        // setting_reload never leave this receiver registered twice. A failure here is ignored.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        }catch (Exception e) {
        }
        // The same seven actions as the constants above, written as literals.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("mBroadcastmConnectionState");
        mIntentFilter.addAction("mBroadcastBind");
        mIntentFilter.addAction("mBroadcast_setting_change");
        mIntentFilter.addAction("mBroadcastUpdate");
        mIntentFilter.addAction("mBroadcastbeepingexit");
        mIntentFilter.addAction("mBroadcastSearchState");
        mIntentFilter.addAction("mBroadcastBluetoothOn");
        // Registered on the application context's LocalBroadcastManager; onDestroy, message 3,
        // setting_reload and logout_success unregister it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);

        if(log_fileIO_flag){
            log_fileIO("mainactivity bluetooth check");
        }

        // Asks the user to turn Bluetooth on when an adapter exists but is off. A null adapter
        // means the device has no Bluetooth, and then nothing is asked.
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


        // Parallel lists, one entry per device at the same index as in device_array, all passed to
        // the SmartTracker constructor.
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

        // The deletion notice is shown when the library's BLE service is not running yet. It is
        // also shown when the intent carries sos_registration, even if the service is running.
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

        // Without devices, the library gets only the account: the e-mail for a local login,
        // otherwise the unique id, together with the login type.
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
            // Stored flags are ints, and only 1 becomes true; any other value becomes false.
            // Volumes, kinds, alarm kind and camera mode pass through as ints. Example:
            // location_check 1 gives true, while 0 or 2 gives false.
            for(int j = 0; j < device_array.size(); j++){
                mac_list.add(device_array.get(j).getMac());
                macname_list.add(device_array.get(j).getMacname());
                devicename_list.add(device_array.get(j).getDevicename());
                kind_list.add(device_array.get(j).getKind());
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

                // The SOS phone sound volume is passed as a number, not as a flag.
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

            // A failure leaves smartTracker null; later calls through it sit in try blocks.
            try {
                if(user_array.get(0).getSocial_login().equals("local")){
                    smartTracker = new SmartTracker(mainContext, mac_list, macname_list, devicename_list, kind_list, used_list, tracking_check_list
                            , alart_list, alarm_from_tracker_list, range_entry_list, phone_finding_list, vibration_mode_list, alarm_from_phone_volume_list, range_entry_volume_list, phone_finding_volume_list
                            , sos_phone_sound_list, sos_device_sound_list, sos_phone_sound_couter_list, phone_location_tracking_list, voice_recording_list, video_recording_list, user_array.get(0).getEmail(), user_array.get(0).getSocial_login (), alarm_list, alarm_text_list, country_list, camera_mode_list);
                }else{
                    smartTracker = new SmartTracker(mainContext, mac_list, macname_list, devicename_list, kind_list, used_list, tracking_check_list
                            , alart_list, alarm_from_tracker_list, range_entry_list, phone_finding_list, vibration_mode_list, alarm_from_phone_volume_list, range_entry_volume_list, phone_finding_volume_list
                            , sos_phone_sound_list, sos_device_sound_list, sos_phone_sound_couter_list, phone_location_tracking_list, voice_recording_list, video_recording_list, user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login (), alarm_list, alarm_text_list, country_list, camera_mode_list);
                }
            } catch (Exception e) {
            }
        }
    }


    //디바이스가 선택되어 있으면 세팅을 다시 불러온다.
    @Override
    protected void onStart() {
        super.onStart();
        if (log_fileIO_flag) {
            log_fileIO("mainactivity onStart()");
        }
        // An empty kind takes setting_reload's non-delete branch: the receiver is registered again
        // and message 4 redraws the rows and the pager from the database.
        if (device_array_position != -1) {
            setting_reload("");
        }
    }

    //위치 설정 화면으로 이동
    public void location_mode_setting(){
        // Opens the system location settings screen.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    //리스트뷰 애니메이션 시작부분
    public void list1_anim() {
        // arg1 is the 1-based row for message 7, while listview_click takes the 0-based index.
        // Example: row 3 sends arg1 3 and selects index 2.
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 1;
        handler.sendMessage(msg);
        listview_click(0);
    }

    /**
     * Row 2: arg1 2, index 1.
     */
    public void list2_anim() {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 2;
        handler.sendMessage(msg);
        listview_click(1);
    }

    /**
     * Row 3: arg1 3, index 2.
     */
    public void list3_anim() {
       Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 3;
        handler.sendMessage(msg);
        listview_click(2);
    }

    /**
     * Row 4: arg1 4, index 3.
     */
    public void list4_anim() {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 4;
        handler.sendMessage(msg);
        listview_click(3);
    }

    /**
     * Row 5: arg1 5, index 4.
     */
    public void list5_anim() {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 5;
        handler.sendMessage(msg);
        listview_click(4);
    }

    //튜토리얼 팝업창을 띄워주는 함수
    public void app_tutorial_popup() {
        // Shows the tutorial overlay, sized from the screen width. Its register button is wired to
        // the main register handler, and its do-not-show-again box is stored in the tutorial
        // preferences.
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);

        //해상도에 따라 작은 팝업뷰를 보여줄지 아닐지 구분해준다.
        if((getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) <= 0.5 && (getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) != 0) {
            // The small layout is used when the density's fractional part is above 0 and at most
            // 0.5. Example: 1.5 gives 0.5, small; 2.0 gives 0, normal; 2.625 gives 0.625, normal.
            app_tutorial_layout = (LinearLayout) inflater.inflate(R.layout.app_tutorial_popup_small, null);
        }else {
            app_tutorial_layout = (LinearLayout) inflater.inflate(R.layout.app_tutorial_popup, null);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Added on top of the content with addContentView; only the x button removes it.
        win.addContentView(app_tutorial_layout, layoutParams);

        //폰트 로드
        Typeface NON_REGULAR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface NON_LIGHT = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface NON_MEDIUM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        int tutorial_height;

        //해상도 폭
        int display_width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        TextView middle_textview = (TextView)findViewById(R.id.app_tutorial_middle_text);
        TextView bottom_textview = (TextView)findViewById(R.id.app_tutorial_bottom_text);

        LayoutInflater top_inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);

        RelativeLayout top_layout = (RelativeLayout)findViewById(R.id.tutorial_top_layout);

        //화면 폭(dp) 기준으로 높이를 설정한다.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Width in dp, computed as in onCreate: 1080 px at 480 dpi is 360 dp.
        float dip_width = metrics.widthPixels / (metrics.densityDpi / 160f);
        int display_height = metrics.heightPixels;

        // The top area is 283/360 of the width in dp: 283 dp on a 360 dp screen.
        tutorial_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (283 * dip_width) / 360, getResources().getDisplayMetrics());

        top_layout.getLayoutParams().height = tutorial_height;
        top_layout.requestLayout();

        //높이만 맞춰서

        tutorial_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dip_width * 142) / 360, getResources().getDisplayMetrics());

        // The image area is 142/360 of the width, 142 dp on a 360 dp screen, and both the layout
        // and the image get this height.
        RelativeLayout img_layout = (RelativeLayout)findViewById(R.id.app_tutorial_img_layout);
        ImageView img_view = (ImageView)findViewById(R.id.app_tutorial_img_view);

        img_layout.getLayoutParams().height = tutorial_height;
        img_layout.requestLayout();

        img_view.getLayoutParams().height = tutorial_height;
        img_view.requestLayout();

        //팝업 x 버튼
        Button x_btn = (Button)findViewById(R.id.app_tutorial_popup_x_btn);

        //등록하기 버튼
        final Button registration_btn = (Button)findViewById(R.id.app_tutorial_registration_btn);

        //체크 버튼
        final ImageView check_box = (ImageView)findViewById(R.id.app_tutorial_checkbox);
        final Button checkbox_btn = (Button)findViewById(R.id.app_tutorial_checkbox_btn);

        //버튼 폰트 설정
        registration_btn.setTypeface(NON_MEDIUM);
        // Registers a device as the main screen's register button does.
        registration_btn.setOnClickListener(MainActivity.this.registration_btn);

        //x 버튼 클릭시 이벤트
        x_btn.setOnClickListener(new View.OnClickListener() {
            // Removes only the overlay; the checkbox choice has already been saved when it was
            // tapped.
            public void onClick(View v) {
                try {
                    ((ViewManager) app_tutorial_layout.getParent()).removeView(app_tutorial_layout);
                } catch (Exception e) {
                }
            }
        });

        //체크박스 클릭시 이벤트
        checkbox_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checking stores false under flag in the tutorial preferences, and unchecking
                // stores an empty string. app_delete_popup shows the tutorial again unless the
                // stored value is exactly false. commit writes synchronously on this thread.
                if(tutorial_check_flag) {
                    tutorial_check_flag = false;
                    check_box.setImageResource(R.drawable.main_pop_checkbox_off);
                    SharedPreferences preferences = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag","");
                    editor.commit();
                }else {
                    tutorial_check_flag = true;
                    check_box.setImageResource(R.drawable.main_pop_checkbox_on);
                    SharedPreferences preferences = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag","false");
                    editor.commit();
                }
            }
        });

    }

    //삭제 안내 팝업을 띄워주는 함수. 닫을 때 shared key 를 읽어와 튜토리얼 팝업을 띄울지 결정한다.
    public void app_delete_popup () {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        //해상도에 따라 작은 팝업뷰를 보여줄지 아닐지 구분해준다.
        if((getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) <= 0.5 && (getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) != 0) {
            // Same density rule as the tutorial: a fractional part in (0, 0.5] selects the small
            // layout.
            app_delete_layout = (RelativeLayout) inflater.inflate(R.layout.app_delete_popup_small, null);
        }else {
            app_delete_layout = (RelativeLayout) inflater.inflate(R.layout.app_delete_popup, null);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Added on top of the content; both of its buttons remove it.
        win.addContentView(app_delete_layout, layoutParams);
        //x 버튼
        ImageView x_btn = (ImageView)findViewById(R.id.app_delete_popup_x_btn);
        //확인 버튼
        Button confirm_btn = (Button)findViewById(R.id.app_delete_popup_confirm_btn);


        // Closing by x or by confirm does the same thing: remove the notice, then show the
        // tutorial unless it was turned off.
        x_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ((ViewManager) app_delete_layout.getParent()).removeView(app_delete_layout);
                }catch (Exception e){

                }
                try {
                    ((ViewManager) app_delete_small_layout.getParent()).removeView(app_delete_small_layout);
                }catch (Exception e){

                }
                // A missing key reads as an empty string, which is not false, so a first run shows
                // the tutorial.
                SharedPreferences preferences = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
                if(!preferences.getString("flag","").equals("false")) {
                    app_tutorial_popup();
                }
            }
        });

        // Confirm behaves exactly like the x button.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ((ViewManager) app_delete_layout.getParent()).removeView(app_delete_layout);
                }catch (Exception e){

                }
                try {
                    ((ViewManager) app_delete_small_layout.getParent()).removeView(app_delete_small_layout);
                }catch (Exception e){

                }
                SharedPreferences preferences = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
                if(!preferences.getString("flag","").equals("false")) {
                    app_tutorial_popup();
                }
            }
        });
    }

    //리스트뷰 클릭 함수
    //리스트뷰 클릭시 frame_layout 의 동작을 수행한다. 프레임레이아웃은 viewpager 로 새로 생성한다.
    public void listview_click(int pos) {
        //viewpager 쓰레드를 중지한다.
        try {
            // Stops the advertising ticker for good; nothing in this activity restarts it.
            viewpager_thread.interrupt();
        }catch (Exception e){
        }
        //listview 갱신한것을 초기화 해준다.
        listview_reload = false;

        findViewById(R.id.main_sidemenu_btn).setOnClickListener(sidemenu_btn);
        //현재 디바이스 포지션이 -1 이면 최초 리스트 클릭으로 구별한다.
        if(device_array_position == -1){
            //최초 리스트 클릭이므로 프레임의 높이를 지정한다.
            int height;
            //해상도에 따라 작은 높이를 사용할지 구분해준다.
            if((getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) <= 0.5 && (getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) != 0) {
                // Target frame height is 358 dp in the small-density case and 373 dp otherwise, by
                // the same fractional-density rule as the popups.
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 358, getResources().getDisplayMetrics());
            }else {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 373, getResources().getDisplayMetrics());
            }

            //현재 프레임 높이를 저장해둔다.
            current_viewpager_height = frame.getHeight();
            //프레임 뷰에 대한 애니메이션 사용을 위해 생성
            ResizeAnimation resizeAnimation = new ResizeAnimation(frame, height, current_viewpager_height);
            // The resize runs for 500 ms. The device pager is only built in onAnimationEnd, so it
            // appears at the final size.
            resizeAnimation.setDuration(500);
            //frame 뷰에 애니메이션 시작하기
            frame.startAnimation(resizeAnimation);
            //프레임뷰 애니메이션이 종료된경우
            resizeAnimation.setAnimationListener(new AnimationListener_first_click());
            // Set before the animation ends, so viewpager_refresh, run from onAnimationEnd, reads
            // the new selection.
            device_array_position = pos;
            try {
                // The advertising view is removed at once; the frame stays empty until the pager
                // is added.
                frame.removeView(advertising_view);
            }catch (Exception e){

            }
        }else {
            //이후 리스트 클릭때에는 클릭한 포지션으로 viewpager 를 새로 생성한다.
            device_array_position = pos;
            // Later selections skip the animation and rebuild the pager straight away for the new
            // index.
            viewpager_refresh();
        }
    }

    //최초 리스트 클릭 애니메이션이 끝나면 viewpager 를 생성한다.
    private final class AnimationListener_first_click implements Animation.AnimationListener {
        public void onAnimationRepeat(Animation arg0) {
        }
        public void onAnimationStart(Animation arg0) {
        }
        /**
         * Builds the pager once the frame has reached its new height.
         */
        public void onAnimationEnd(Animation arg0) {
            viewpager_refresh();
        }

    }

    //viewpager 를 새로 갱신 하는 함수
    public void viewpager_refresh() {

        //안내 텍스트뷰를 숨기고 리스트 뷰를 보여준다.
        findViewById(R.id.main_null_textview).setVisibility(View.GONE);
        // Shows the list and hides the empty text on every refresh, whatever the device count.
        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        // Looked up again, so the method always works on the frame in the current layout.
        frame = (FrameLayout)findViewById(R.id.main_frame_layout);

        //프레임레이아웃에 main_frame_device 를 추가한다.
        try {
            // The old device view is removed before a new one is inflated. On the first call
            // sos_view is null, and the catch absorbs any failure.
            frame.removeView(sos_view);
        }catch (Exception e){

        }
        sos_view = null;
        // Inflated with the frame as parent only to get layout params, then added explicitly
        // below.
        sos_view = inflater.inflate(R.layout.main_frame_device, frame, false);


        //광고 뷰를 제거해준다.
        try {
            // Removing the advertising view again changes nothing when it is already gone.
            frame.removeView(advertising_view);
        }catch (Exception e){

        }

        frame.addView(sos_view) ;
        //anim 폴더에있는 xml 애니메이션을 읽어와 적용하기 위한 코드
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.device_viewpager_fadein);
        // The fade-in plays on every refresh, including refreshes caused only by state changes.
        sos_view.startAnimation(anim);

        //viewpager 를 세팅해준다.
        sos_viewPager = (ViewPager) findViewById(R.id.main_device_pager);
        // A fresh adapter goes on the freshly inflated pager, so the page fragment is built again
        // with current data.
        sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));

        //초기 페이지를 세팅해준다.
        if(detail_setting_flag){
            // detail_setting_flag keeps the last recorded page; otherwise the page index resets to
            // 0. The flag is cleared at the end, so only one refresh keeps the page.
            sos_viewPager.setCurrentItem(viewpager_page, true);
        }else {
            viewpager_page = 0;
        }

        //사용 버튼과 상태 이미지를 보여준다.
        findViewById(R.id.main_used_btn).setVisibility(View.VISIBLE);
        main_used_img.setVisibility(View.VISIBLE);
        main_state_img.setVisibility(View.VISIBLE);

        //사용 상태에 따라 상태 이미지를 갱신해준다.
        try {
            // With no selection the lookup throws, and the image keeps its last resource.
            if(device_array.get(device_array_position).getUsed() == 1) {
                main_state_img.setImageResource(R.drawable.main_line_tag_on);
            }else {
                main_state_img.setImageResource(R.drawable.main_line_tag_omm);
            }
        }catch (Exception e){

        }
        //viewpager 페이지 변화 이벤트이다.
        sos_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only pages 0 and 1 are recorded; any other index leaves viewpager_page
                // unchanged.
                switch (i) {
                    case 0:
                        viewpager_page = i;
                        break;
                    case 1:
                        viewpager_page = i;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //디테일 셋팅 플래그 초기화
        detail_setting_flag = false;
    }

    //트래커 상태 조회
    public int getTrackersstate(String addr){
        // Library state for one MAC. Throughout this activity, 2 is treated as connected and 1 as
        // near.
        return smartTracker.getTrackers_state(addr);
    }

    public void send_dd(){
        try {
            // Sends to the selected device. With no selection or no tracker, the exception is
            // swallowed and nothing is sent.
            smartTracker.send_dd(device_array.get(device_array_position).getMac());
        }catch (Exception e){

        }

    }

    public void send_ee() {
        try {
            // Same as send_dd: only the selected device, and failures are swallowed.
            smartTracker.send_ee(device_array.get(device_array_position).getMac());
        }catch (Exception e){
        }

    }

    //스캔을 시작하는 함수
    public void scan_start() {

        try{
            // nearby_flag is raised before the library call, so it stays true even when the call
            // throws.
            nearby_flag = true;
            smartTracker.scan_start();
        }catch (Exception e) {

        }
    }
    //스캔을 종료하는 함수
    public void scan_stop() {
        try {
            // nearby_flag is lowered before the library call, so it stays false even when the call
            // throws.
            nearby_flag = false;
            smartTracker.scan_stop();

        }catch (Exception e) {

        }

    }
        //사용자 이름 설정
        public void setUser_name(String Mac) {
            try {
                // Forwards its argument to the library; failures are ignored.
                smartTracker.setUser_name(Mac);
            }catch (Exception e){
            }
        }

        //Map 버튼 클릭시 위치 기기 애러 팝업
        public void map_location_popup () {

        // Two-button popup with the message map_location_false.
        Bundle bundle = new Bundle();
        bundle.putString("Message","map_location_false");
        Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
        intent.putExtras(bundle);

        PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_ONE_SHOT);
        try{
            sender.send();
        }catch (PendingIntent.CanceledException e){

        }
    }


    public void map_btn_click (boolean Search_flag){
        if(log_fileIO_flag) {
            log_fileIO("MainActivity map_btn_click");
            log_fileIO("MainActivity loading_btn_flag :" + loading_btn_flag);
        }
        // Ignored while an overlay is shown. Any active network counts as online, whether or not
        // it is actually connected.
        if(!loading_btn_flag) {
            boolean network_flag;
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); {
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if(activeNetwork != null) {
                    network_flag = true;
                }else {
                    network_flag = false;
                }
            }

            //네트워크 연결상황이 존재하는 경우 지도 액티비티로 이동한다.
            if(network_flag) {
                try {
                    if(log_fileIO_flag) {
                        log_fileIO("MainActivity map_btn_click MapActivity start");
                    }
                    Intent map_intent = new Intent(getApplicationContext(), MapActivity.class);
                    // The map opens for the selected index, and Search_flag is passed on as
                    // popup_flag.
                    map_intent.putExtra("device_position", device_array_position);

                    map_intent.putExtra("popup_flag",Search_flag);
                    startActivity(map_intent);
                }catch (Exception e){

                    if(log_fileIO_flag) {
                        log_fileIO("MainActivity map_btn_click MapActivity start catch :" + e);
                    }
                    // Any failure to start the map shows the same no-internet popup as having no
                    // network at all.
                    Bundle bundle = new Bundle();
                    bundle.putString("Message","internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);

                    PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_ONE_SHOT);
                    try{
                        sender.send();
                    }catch (PendingIntent.CanceledException e2){

                    }
                }

            }else {
                //네트워크가 연결되지 않은경우 팝업창을 띄워준다.
                if(log_fileIO_flag) {
                    log_fileIO("MainActivity map_btn_click internet_disable");
                }
                Bundle bundle = new Bundle();
                bundle.putString("Message","internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);

                PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_ONE_SHOT);
                try{
                    sender.send();
                }catch (PendingIntent.CanceledException e){

                }
            }
        }
    }

    //지정한 디바이스 포지션으로 지도 액티비티로 이동한다.
    public void map_btn_click_popup  (boolean Search_flag, int device_position){
        if(log_fileIO_flag) {
            log_fileIO("MainActivity map_btn_click");
            log_fileIO("MainActivity loading_btn_flag :" + loading_btn_flag);
        }
        if(!loading_btn_flag) {
            boolean network_flag;
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); {
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if(activeNetwork != null) {
                    network_flag = true;
                }else {
                    network_flag = false;
                }
            }

            //네트워크 연결상황이 존재하는 경우 지도 액티비티로 이동한다.
            if(network_flag) {
                try {
                    if(log_fileIO_flag) {
                        log_fileIO("MainActivity map_btn_click MapActivity start");
                    }
                    Intent map_intent = new Intent(getApplicationContext(), MapActivity.class);
                    // Same checks as map_btn_click, but the map opens for the device_position
                    // given by the caller instead of the current selection.
                    map_intent.putExtra("device_position", device_position);

                    map_intent.putExtra("popup_flag",Search_flag);
                    startActivity(map_intent);
                }catch (Exception e){

                    if(log_fileIO_flag) {
                        log_fileIO("MainActivity map_btn_click MapActivity start catch :" + e);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("Message","internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);

                    PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_ONE_SHOT);
                    try{
                        sender.send();
                    }catch (PendingIntent.CanceledException e2){

                    }
                }

            }else {
                //네트워크가 연결되지 않은경우 팝업창을 띄워준다.
                if(log_fileIO_flag) {
                    log_fileIO("MainActivity map_btn_click internet_disable");
                }
                Bundle bundle = new Bundle();
                bundle.putString("Message","internet_disable");
                Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent.putExtras(bundle);

                PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_ONE_SHOT);
                try{
                    sender.send();
                }catch (PendingIntent.CanceledException e){

                }
            }
        }
    }
    //카메라 버튼을 눌렀을경우
    public void camera_btn_click  (){
        // One-button camera_popup, skipped while an overlay is shown.
        if(!loading_btn_flag) {

            Bundle bundle = new Bundle();
            bundle.putString("Message","camera_popup");
            Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            intent.putExtras(bundle);

            PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_ONE_SHOT);
            try{
                sender.send();
            }catch (PendingIntent.CanceledException e){

            }
        }
    }

    //사용버튼을 눌렀을경우
    public void used_btn_click() {
        // The overlay comes first. It ends when the settings-change broadcast stops it, or after
        // the 15-second timeout.
        loading_start();

        try {
            // Sends the opposite of the stored used flag to the library. The database flag is
            // toggled later, by the mBroadcast_setting_change branch when its flag extra is true.
            if(device_array.get(device_array_position).getUsed() == 1) {
                smartTracker.setTrackers_used(device_array.get(device_array_position).getMac(),false);
            }else {
                smartTracker.setTrackers_used(device_array.get(device_array_position).getMac(),true);
            }
        } catch (Exception e) {
        }

    }
    //리스트뷰 버튼 클릭시
    public void listview_used_btn_click(int list_view_position) {
        // Selects the row first, with the head animation and listview_click, then toggles its used
        // flag in the library. Unlike used_btn_click, no overlay is shown.
        switch (list_view_position){
            case 0:
                list1_anim();
                break;
            case 1:
                list2_anim();
                break;
            case 2:
                list3_anim();
                break;
            case 3:
                list4_anim();
                break;
            case 4:
                list5_anim();
                break;
            default:
                break;
        }
        try {
        // An index past the end of device_array throws inside the try, and nothing is sent.
        if(device_array.get(list_view_position).getUsed() == 1) {
            smartTracker.setTrackers_used(device_array.get(list_view_position).getMac(),false);
        }else {
            smartTracker.setTrackers_used(device_array.get(list_view_position).getMac(),true);
        }
        } catch (Exception e) {
        }

    }

    public void detail_setting(){//디테일 화면 들어가기 전 설정화면 가져오기

        // Runs only when neither an overlay nor a request is active. Online, it checks the server
        // list first and lets the task open the settings screen; offline, the settings screen
        // opens at once on its first tab.
        if(!loading_btn_flag&&!button_flag){//버튼이 눌려있는 상태가 아닐때, 그러니깐 버튼을 처음 눌렀을 때
            loading_start();//로딩화면 시작
            //네트워크가 연결되었을 때만 서버에서 값을 가져온다.
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if(activeNetwork != null){
                try{
                    if(!button_flag){
                        button_flag=true;
                        macupdate_flag="settingdevice";
                        // The task stops the overlay and calls detail_setting_start(0) when the
                        // lists match, or shows a device_list_update popup when they differ.
                        new HttpTask_getdevice().execute();//서버에서 값가져오기
                    }
                }catch (Exception e){
                    try{
                        loading_thread.loadingThread_stop();
                    }catch (Exception iee){}
                    // Starting the task failed, so settings open directly and button_flag is
                    // lowered.
                    detail_setting_start(0);
                    button_flag=false;
                }
            }else{
                try{
                    loading_thread.loadingThread_stop();
                }catch (Exception e){}
                detail_setting_start(0);
                button_flag=false;
            }
        }
    }

    public void detail_setting_start(int tab_change){
        //설정화면으로 넘어가는 함수
        if(tab_change==1){
            // tab_change 1 asks the settings screen for its second tab through the tab_position
            // extra; any other value opens the default tab.
            setting_tab_change=true;
        }else{
            setting_tab_change=false;
        }

        try{
            // The library is unbound before leaving for the settings screen.
            smartTracker.unbind(mainContext);
        }catch (Exception e){}

        // Marks the rows for a redraw when the user comes back.
        listview_reload=true;
        // The kind picks the settings screen: 1 tag, 2 card, 3 SOS, 5 wallet; other kinds start
        // nothing. Each screen receives the selected index as position.
        if(device_array.get(device_array_position).getKind()==1){//택트(Tag)일경우
            Intent intent=new Intent(getApplicationContext(),Detail_Tag_Setting.class);
            intent.putExtra("position",device_array_position);
            if(setting_tab_change)
                intent.putExtra("tab_position",1);

            startActivity(intent);
            setting_tab_change=false;
        }
        else if(device_array.get(device_array_position).getKind()==2){//핏펫(Card)일 경우
            Intent intent=new Intent(getApplicationContext(),Detail_Card_Setting.class);
            intent.putExtra("position",device_array_position);
            if(setting_tab_change)
                intent.putExtra("tab_position",1);
            startActivity(intent);
            setting_tab_change=false;
        }
        else if(device_array.get(device_array_position).getKind()==3){//비바(SOS)일 경우


            Intent intent=new Intent(getApplicationContext(),Detail_SOS_Setting.class);
            intent.putExtra("position",device_array_position);
            if(setting_tab_change)
                intent.putExtra("tab_position",1);

            startActivity(intent);
            setting_tab_change=false;
        }
        else if(device_array.get(device_array_position).getKind()==5){//바이탈월렛일 경우
            Intent intent=new Intent(getApplicationContext(),Detail_Wallet_Setting.class);
            intent.putExtra("position",device_array_position);
            if(setting_tab_change)
                intent.putExtra("tab_position",1);
            startActivity(intent);
            setting_tab_change=false;
        }
    }

    public void update_deviceinfo(){
        // The whole array is parsed before the table is emptied. A parse error, or a jsonObject
        // with no "device" key, for example while it is still the empty initial object, leaves
        // the stored devices as they were.
        try {
            jarray=new JSONArray(jsonObject.getString("device"));
            ArrayList<Device> parsed_devices = new ArrayList<>();
            // Walks the server array from last to first, so the rows are inserted in the reverse
            // of the server order. The mac field is split at '-': the part after it becomes the
            // first constructor argument and the part before it the second. Example: A-B gives B,
            // then A.
            for(int i=jarray.length()-1;i>=0;i--) {
                parsed_devices.add(new Device(jarray.getJSONObject(i).getString("mac").split("-")[1]
                        ,jarray.getJSONObject(i).getString("mac").split("-")[0]
                        ,jarray.getJSONObject(i).getString("devicename")
                        ,jarray.getJSONObject(i).getInt("kind")
                        ,jarray.getJSONObject(i).getInt("used")
                        ,jarray.getJSONObject(i).getInt("location_check")
                        ,jarray.getJSONObject(i).getInt("alarm_from_phone")
                        ,jarray.getJSONObject(i).getInt("alarm_from_tracker")
                        ,jarray.getJSONObject(i).getInt("range_entry_alarm")
                        ,jarray.getJSONObject(i).getInt("phone_finding_alarm")
                        ,jarray.getJSONObject(i).getInt("vibration_mode")
                        ,jarray.getJSONObject(i).getInt("alarm_from_phone_volume")
                        ,jarray.getJSONObject(i).getInt("range_entry_alarm_volume")
                        ,jarray.getJSONObject(i).getInt("phone_finding_alarm_volume")
                        ,jarray.getJSONObject(i).getInt("sos_device_alarm")
                        ,jarray.getJSONObject(i).getInt("sos_phone_alarm")
                        ,jarray.getJSONObject(i).getInt("sos_location_check")
                        ,jarray.getJSONObject(i).getInt("sos_record_check")
                        ,jarray.getJSONObject(i).getInt("sos_video_record_check")
                        ,jarray.getJSONObject(i).getInt("sos_alarm_volume")
                        ,jarray.getJSONObject(i).getString("firmware")
                        ,jarray.getJSONObject(i).getInt("sos_alarm_kind")
                        ,URLDecoder.decode(jarray.getJSONObject(i).getString("sos_alarm_content"),"utf-8")
                        ,jarray.getJSONObject(i).getInt("camera_mode")
                        ,jarray.getJSONObject(i).getString("sos_alarm_country")));
            }
            dbHelper.device_all_delete();
            for (Device parsed_device : parsed_devices) {
                dbHelper.addDevice(parsed_device);
            }
        } catch (Exception e) {
        }
        try{
            // Then tells the library to refresh, identified by the e-mail for a local login and by
            // the unique id otherwise; failures are ignored.
            if(user_array.get(0).getSocial_login().equals("local")) {
                smartTracker.update_deviceinfo(user_array.get(0).getEmail(),user_array.get(0).getSocial_login());
            }
            else{
                smartTracker.update_deviceinfo(user_array.get(0).getUnique_id(),user_array.get(0).getSocial_login());
            }
        }catch (Exception e){}

    }

    public void viewpager_next(){
        // Moves the device pager to page 1 with animation, unless an overlay is shown.
        if(!loading_btn_flag)
            sos_viewPager.setCurrentItem(1,true);
    }


    public void side_menu_click(){
        // Opens the side menu: first a full-screen blank backdrop, then the menu on top of it,
        // with a leftward fling or tap on the blank area closing it. Does nothing while the menu
        // is already open.
        side_menu_first_flag=true;
        if(!side_menu_flag){
            side_menu_flag=true;
            LayoutInflater menu_layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            blank_layout=(LinearLayout)menu_layoutInflater.inflate(R.layout.blank_layout,null);
            LinearLayout.LayoutParams paramlinear2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The backdrop is added before the menu, so the menu draws above it.
            win.addContentView(blank_layout, paramlinear2);



            menu_layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            side_menu_layout=(LinearLayout)menu_layoutInflater.inflate(R.layout.side_menu,null);
            LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            win.addContentView(side_menu_layout, paramlinear);


            Animation sideInputAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_menu_input);
            side_menu_layout.startAnimation(sideInputAnim);

            // Touches on the menu's blank area go through MyGestureDetector, where a leftward
            // fling or a single tap closes the menu.
            GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            findViewById(R.id.side_menu_blankarea).setOnTouchListener(gestureListener);


            LinearLayout side_menu_info_change=(LinearLayout)findViewById(R.id.side_menu_info_change);
            RelativeLayout side_menu_setting=(RelativeLayout)findViewById(R.id.side_menu_setting);
            RelativeLayout side_menu_usemethod=(RelativeLayout)findViewById(R.id.side_menu_usemethod);
            RelativeLayout side_menu_battery_replace=(RelativeLayout)findViewById(R.id.side_menu_battery_replace);
            RelativeLayout side_menu_product_purchase=(RelativeLayout)findViewById(R.id.side_menu_product_purchase);
            RelativeLayout side_menu_customer=(RelativeLayout)findViewById(R.id.side_menu_customer);
            RelativeLayout side_menu_question=(RelativeLayout)findViewById(R.id.side_menu_question);
            RelativeLayout side_menu_terms=(RelativeLayout)findViewById(R.id.side_menu_terms);
            RelativeLayout side_menu_personal_terms=(RelativeLayout)findViewById(R.id.side_menu_personal_terms);
            RelativeLayout side_menu_location_terms=(RelativeLayout)findViewById(R.id.side_menu_location_terms);
            RelativeLayout side_menu_logout=(RelativeLayout)findViewById(R.id.side_menu_logout);

            //상품구매 메뉴 숨김
            side_menu_product_purchase.setVisibility(View.GONE);

            Typeface medium_typeface= Typeface.createFromAsset(getAssets(),"NotoSans-Medium.ttf");
            Typeface bold_typeface= Typeface.createFromAsset(getAssets(),"NotoSans-Regular.ttf");

            side_menu_email_text=(TextView)findViewById(R.id.side_menu_email_text);
            side_menu_app_id_text=(TextView)findViewById(R.id.side_menu_app_id_text);
            TextView side_menu_info_text=(TextView)findViewById(R.id.side_menu_info_text);
            TextView side_menu_setting_text=(TextView)findViewById(R.id.side_menu_setting_text);
            TextView side_menu_usemethod_text=(TextView)findViewById(R.id.side_menu_usemethod_text);
            TextView side_menu_battery_replace_text=(TextView)findViewById(R.id.side_menu_battery_replace_text);
            TextView side_menu_product_purchase_text=(TextView)findViewById(R.id.side_menu_product_purchase_text);
            TextView side_menu_customer_text=(TextView)findViewById(R.id.side_menu_customer_text);
            TextView side_menu_question_text=(TextView)findViewById(R.id.side_menu_question_text);
            TextView side_menu_terms_text=(TextView)findViewById(R.id.side_menu_terms_text);
            TextView side_menu_personal_terms_text=(TextView)findViewById(R.id.side_menu_personal_terms_text);
            TextView side_menu_location_terms_text=(TextView)findViewById(R.id.side_menu_location_terms_text);
            TextView side_menu_logout_text=(TextView)findViewById(R.id.side_menu_logout_text);
            TextView side_menu_version_1=(TextView)findViewById(R.id.side_menu_version_1);
            TextView side_menu_version_2=(TextView)findViewById(R.id.side_menu_version_2);

            side_menu_email_text.setTypeface(bold_typeface);
            side_menu_app_id_text.setTypeface(bold_typeface);
            side_menu_info_text.setTypeface(medium_typeface);
            side_menu_setting_text.setTypeface(bold_typeface);
            side_menu_usemethod_text.setTypeface(bold_typeface);
            side_menu_battery_replace_text.setTypeface(bold_typeface);
            side_menu_product_purchase_text.setTypeface(bold_typeface);
            side_menu_customer_text.setTypeface(bold_typeface);
            side_menu_question_text.setTypeface(bold_typeface);
            side_menu_terms_text.setTypeface(bold_typeface);
            side_menu_personal_terms_text.setTypeface(bold_typeface);
            side_menu_location_terms_text.setTypeface(bold_typeface);
            side_menu_logout_text.setTypeface(bold_typeface);
            side_menu_version_1.setTypeface(medium_typeface);
            side_menu_version_2.setTypeface(bold_typeface);
            ImageView social_img=(ImageView)findViewById(R.id.side_menu_social_img);

            //앱 버전 가져오기
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String nowVersion = pInfo.versionName;

            // The version line shows the app name, then v followed by the installed versionName.
            side_menu_version_1.setText(getString(R.string.app_name));
            side_menu_version_2.setText("v"+nowVersion);

            side_menu_app_id_text.setText(user_array.get(0).getApp_id());
            // Display name priority: real name, then name, then e-mail. When all three are empty,
            // the layout's own text stays.
            if(!user_array.get(0).getReal_name().equals("")){
                side_menu_email_text.setText(user_array.get(0).getReal_name());
            }else if(user_array.get(0).getReal_name().equals("")&&!user_array.get(0).getName().equals("")){
                side_menu_email_text.setText(user_array.get(0).getName());
            }else if(user_array.get(0).getReal_name().equals("")&&user_array.get(0).getName().equals("")&&!user_array.get(0).getEmail().equals("")){
                side_menu_email_text.setText(user_array.get(0).getEmail());
            }

            // For a local login the e-mail replaces whatever name was chosen above.
            if(user_array.get(0).getSocial_login().equals("local")){
                social_img.setImageResource(R.drawable.side_local);
                side_menu_email_text.setText(user_array.get(0).getEmail());
                side_menu_app_id_text.setText(user_array.get(0).getApp_id());
            }

            else{
                // The login type picks the icon, and an unknown type keeps the layout's image. The
                // name is then chosen again with the same priority as above.
                if(user_array.get(0).getSocial_login().equals("kakao")){
                    social_img.setImageResource(R.drawable.side_kakao);
                }else if(user_array.get(0).getSocial_login().equals("facebook")){
                    social_img.setImageResource(R.drawable.side_face);
                }else if(user_array.get(0).getSocial_login().equals("naver")){
                    social_img.setImageResource(R.drawable.side_naver);
                }else if(user_array.get(0).getSocial_login().equals("google")){
                    social_img.setImageResource(R.drawable.side_google);
                }else if(user_array.get(0).getSocial_login().equals("apple")){
                    social_img.setImageResource(R.drawable.side_apple);
                }else if(user_array.get(0).getSocial_login().equals("line")){
                    social_img.setImageResource(R.drawable.logo_l);
                }

                side_menu_app_id_text.setText(user_array.get(0).getApp_id());
                if(!user_array.get(0).getReal_name().equals("")){
                    side_menu_email_text.setText(user_array.get(0).getReal_name());
                }else if(user_array.get(0).getReal_name().equals("")&&!user_array.get(0).getName().equals("")){
                    side_menu_email_text.setText(user_array.get(0).getName());
                }else if(user_array.get(0).getReal_name().equals("")&&user_array.get(0).getName().equals("")&&!user_array.get(0).getEmail().equals("")){
                    side_menu_email_text.setText(user_array.get(0).getEmail());
                }
            }


            side_menu_info_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(), User_Info.class);
                    startActivity(intent);
                }
            });

            side_menu_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(), Setting.class);
                    startActivity(intent);
                }
            });

            side_menu_usemethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(), User_Guide.class);
                    startActivity(intent);
                }
            });

            side_menu_battery_replace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(), Battery_replace.class);
                    startActivity(intent);
                }
            });

            side_menu_product_purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });


            side_menu_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(), CustomerCenter.class);
                    startActivity(intent);
                }
            });

            side_menu_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), FAQ_Select.class);
                    startActivity(intent);
                }
            });

            side_menu_terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), AgreementDetail.class);
                    intent.putExtra("subject", getString(R.string.memberjoin_service_agree));
                    // The terms link depends on the language. languageToLoad is always en, ko or
                    // ja after onCreate, so one branch always matches.
                    if(languageToLoad.equals("ko")){//한국어일경우
                        intent.putExtra("link", "https://terms.example/termsofuse.php?lang=ko");
                    }else if(languageToLoad.equals("en")){//영어일경우
                        intent.putExtra("link", "https://terms.example/termsofuse.php?lang=en");
                    }else if(languageToLoad.equals("ja")){//일본어일경우
                        intent.putExtra("link", "https://terms.example/termsofuse.php?lang=ja");
                    }
                    startActivity(intent);
                }
            });

            side_menu_personal_terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), AgreementDetail.class);
                    intent.putExtra("subject", getString(R.string.memberjoin_personal_info_agree));
                    // Same language rule for the privacy terms link.
                    if(languageToLoad.equals("ko")){//한국어일경우
                        intent.putExtra("link", "https://terms.example/privacypolicy.php?lang=ko");
                    }else if(languageToLoad.equals("en")){//영어일경우
                        intent.putExtra("link", "https://terms.example/privacypolicy.php?lang=en");
                    }else if(languageToLoad.equals("ja")){//일본어일경우
                        intent.putExtra("link", "https://terms.example/privacypolicy.php?lang=ja");
                    }
                    startActivity(intent);
                }
            });

            side_menu_location_terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), AgreementDetail.class);
                    intent.putExtra("subject", getString(R.string.memberjoin_location_agree));
                    // Same language rule for the location terms link.
                    if(languageToLoad.equals("ko")){//한국어일경우
                        intent.putExtra("link", "https://terms.example/locationterms.php?lang=ko");
                    }else if(languageToLoad.equals("en")){//영어일경우
                        intent.putExtra("link", "https://terms.example/locationterms.php?lang=en");
                    }else if(languageToLoad.equals("ja")){//일본어일경우
                        intent.putExtra("link", "https://terms.example/locationterms.php?lang=ja");
                    }
                    startActivity(intent);
                }
            });

            side_menu_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logout first asks for confirmation in a two-button popup with the message
                    // logout_popup.
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "logout_popup");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    PendingIntent pie = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                }
            });
        }
    }

    public void sidemenu_email_change(){
        // Posts message 2, so the e-mail label is updated on the main thread whichever thread
        // calls this.
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }


    public void logout_ok(){
        // Raised before the request, so onResume does not rebuild the pager in the meantime. If
        // the task cannot even be started, it is lowered again.
        logout_flag=true;
        // user_id is set here for encDes inside the task.
        if(user_array.get(0).getSocial_login().equals("local")) {
            user_id=user_array.get(0).getEmail();
        }else {
            user_id=user_array.get(0).getUnique_id();
        }
        try{
            new HttpTask_logout().execute();//서버에 로그아웃 요청
        }catch (Exception e){
            logout_flag=false;
        }
    }



    public void logout_success(){ //로그아웃을 실행시켜주는 함수

        // db에서 사용자, 장치, SOS 데이터를 삭제해준다
        dbHelper.user_delete();
        dbHelper.device_all_delete();
        dbHelper.sos_all_delete();


        //여기서 로그인 정보를 지워준다. 정보가 있어야 자동로그인 때문에 앱을 계속 시작하면 로그인 DB테이블에서
        //uset_email을 찾는데서 오류가 나서 db에러가 뜬다
        try {
            // The db_user login database at version 1 is emptied too; failures are only logged.
            dbHelper_user = new DBHelper_User(getApplicationContext(), "db_user", null, 1);
            dbHelper_user.getDB();
            dbHelper_user.userinfo_all_delete();
        }catch (Exception e){
            Log.d("db error",":"+e);
        }


        try{
            //현재 BLE서비스 Broadcast를 동작하고 있으면 unregister해준다 안하면 종료가 안된다
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);}
        catch (Exception e){
        }

        //resart로 애플리케이션을 새로 실행시켜 나가준다, 자동로그인 여부때문에
        Intent intent = Intent.makeRestartActivityTask(getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()).getComponent());

        // The restart carries logout true; System.exit then ends this process right after the
        // start request.
        intent.putExtra("logout", true);

        //현재 액티비티에서 인텐트로 애플리케이션을 재설정하도록 해준다
        getApplicationContext().startActivity(intent);
        //시스템도 꺼준다
        System.exit(0);
    }

    /**
     * Reloads the devices, registers the receiver again and redraws. delete with devices left
     * selects index 0 and sends message 1; delete with none left clears the selection, finishes
     * and restarts through message 3; any other kind sends message 4.
     */
    public void setting_reload(String setting_reload_kind){
        // 삭제일 경우는 모든 데이터를 리셋하고 갱신해줘가나 뷰를 삭제해야한다..
        // 다른 경우는 리스트 갱신

        // DB에서 갱신된 장치 리스트 데이터를 갱신한다
        device_array = dbHelper.getAllDeviceData();
        Collections.reverse(device_array);


        viewpager_reload = true;
        listview_reload = true;

        // this. is needed because the parameter has the same name. onResume checks the stored
        // value.
        this.setting_reload_kind = setting_reload_kind;


        try{
            //현재 BLE서비스 Broadcast를 동작하고 있으면 unregister해준다 안하면 종료가 안된다
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);}
        catch (Exception e){
        }

        // The same seven actions as in onCreate.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("mBroadcastmConnectionState");
        mIntentFilter.addAction("mBroadcastBind");
        mIntentFilter.addAction("mBroadcast_setting_change");
        mIntentFilter.addAction("mBroadcastUpdate");
        mIntentFilter.addAction("mBroadcastbeepingexit");
        mIntentFilter.addAction("mBroadcastSearchState");
        mIntentFilter.addAction("mBroadcastBluetoothOn");
        //액티비티가 브로드 캐스팅을 받을 수 있게 등록해 줌 FilterPermission을 준다 아래에서 액션을 받아서 처리하게 등록해준다
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, mIntentFilter);


        // After a deletion the old index may point past the end, so the selection moves to index
        // 0.
        if(setting_reload_kind.equals("delete")){ // 갱신 포지션을 0으로 만들어서 첫번째 화면을 초기화해서 그려주어야 한다
            if(device_array.size() > 0){
                //갱신할 포지션을 정해서 메세지를 보낸다
                device_array_position = 0;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1= 1;
                handler.sendMessage(msg);

            }else{
                // No devices left: finish now, and the queued message 3 starts a fresh instance.
                device_array_position = -1;
                //현재 액티비티를 종료해준다
                ((MainActivity) mainContext).finish();
                //개체가 하나도 없어서 프래그먼트를 다 날려버려야한다, 새로운 액티비티로 가야한다
                Message msg = new Message();
                msg.what = 3;

                handler.sendMessage(msg);
            }

        }else{ //장치가 삭제된게 아니고 설정만 바꾼 상태이다 // 따라서 페어링 장치가 변하지 않았기 때문에 뷰페이저를 전부 갱신해주면 된다.
            // Settings changed without removing a device: message 4 redraws the rows and the
            // pager.
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = device_array.size();

            handler.sendMessage(msg);
        }
    }

    //파라미터로 들어오는 List의 내용을 URL쿼리 텍스트로 만든다
    private String getURLQuery(List<BasicNameValuePair> nameValuePairs) {

        // Joins the pairs as name=value separated by &, each part URL-encoded in UTF-8. Example:
        // (a, 1 2) and (b, x&y) give a=1+2&b=x%26y. UTF-8 is always available, so the catch does
        // not run.
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (BasicNameValuePair nameValuePair : nameValuePairs) {
            // No & goes before the first pair.
            if (first) first = false;
            else sb.append("&");

            try {
                sb.append(URLEncoder.encode(nameValuePair.getName(),"UTF-8")).append("=").append(URLEncoder.encode(nameValuePair.getValue(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    //ID를 AES방식으로 암호화 해서 넣어주는 함수
    public void encDes() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        // getInstance runs first, and its return value is not kept. The encoded id lands in
        // encode_id; callers must set user_id beforehand and handle any exception themselves.
        AESCrypto.getInstance();
        encode_id = AESCrypto.AES_Encode(user_id);

    }



    private void loading_start(){
        // The timer starts before the overlay is added. Both are ended by message 15, sent by
        // loadingThread_stop or after about 15 seconds.
        loading_thread = new loadingThread();
        loading_thread.start();
        // While this is set, most buttons and list taps do nothing.
        loading_btn_flag = true;

        //로딩 레이아웃을 인플레이션 시켜서 표시해준다
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading_layout =(RelativeLayout)inflater.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Full-screen overlay on top of the content, so it also covers the list.
        win.addContentView(loading_layout, layoutParams);

        // findViewById searches the whole window, so it finds the spinner inside the overlay just
        // added.
        ImageView image =(ImageView)findViewById(R.id.loading_img);
        //이미지뷰를 회전시켜준다. 로딩 이미지를 회전시켜준다
        image.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.loading_rotate));
    }

    //BLEService가 동작중인지 확인하는 함수
    public boolean isServiceRunningCheck(Context context) {
        // Scans the running services for the library's BLE service class by name. It returns true
        // at the first match and false when none matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if("ehi.keepit_library.BLEservice".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listener for the side menu's closing animation; it acts only when the animation ends.
     */
    private final class AnimationListener implements Animation.AnimationListener{
        AnimationListener(){

        }
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {
            //애니메이션이 끝나면 blank_layout의 부모를 찾아서 blank_layout을 없애준다
            ((ViewManager)blank_layout.getParent()).removeView(blank_layout);

        }
    }

    @Override
    protected void onResume() {
        // This runs after onStart, so a selected device gets both this direct refresh and the one
        // from the message 4 that setting_reload queued.
        super.onResume();
        //logout_flag는 로그아웃을 해서 킬려고 호출할때 쓰는 권한 값인데 이 상태에서 이 함수를 실행하면 오류가 나므로
        // false면 이 함수를 실행해라 해서 처리해준다.
        //setting_reload_kind 는 장치를 삭제해서 설정 변경할때 액티비티를 종료하고 다시 시작해주는데, 그때 onResume이 호출 되는데 그떄 종료해서
        //실행되서 onResume함수가 관여되면 오류가 나서 처리해준다
        if (device_array_position != -1 && !setting_reload_kind.equals("delete") && !logout_flag) {
            // 장치는 있기 때문에 화면만 갱신해준다
            viewpager_refresh();
        }
    }



    @Override
    public void onBackPressed() {
        //사이드 메뉴가 열려있으면 닫아준다

        if(side_menu_first_flag==true) {

            // side_menu_first_flag guarantees that side_menu_layout exists. If it is attached, the
            // close animation starts, the menu is detached and AnimationListener removes the
            // backdrop; if it is detached, back works normally.
            if ((ViewManager) side_menu_layout.getParent() != null) {
                try {
                    //애니메이션 리소스를 읽어와서 사이드 메뉴에 적용해준다
                    Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_menu_output);
                    side_menu_layout.startAnimation(animFadeIn);

                    //getParent의 결과를 ViewManager로 형변환해서 부모에서 사이드 메뉴를 삭제해준다
                    ((ViewManager) side_menu_layout.getParent()).removeView(side_menu_layout);

                    //에니메이션 끝나는시간이 필요하기 때문에 AnimationListener를 만들어준다
                    animFadeIn.setAnimationListener(new AnimationListener());

                    side_menu_flag = false;

                } catch (Exception ex) {
                }

            } else {
                super.onBackPressed();
            }
        }else{

            try{
                // The menu was never opened: back works normally unless expandable_flag is set.
                if(!expandable_flag) {
                    super.onBackPressed();
                }
            }catch (Exception e){
                super.onBackPressed();
            }

        }
    }

    @Override
    public void onPause() {
        // Finishes when the top task belongs to another package, so leaving the app ends this
        // screen instead of keeping it in the background.
        if (isApplicationSentToBackground(this))
            finish();
        super.onPause();
    }

    public boolean isApplicationSentToBackground(final Context context) {
        // Compares the package of the top running task with this app's package; an empty task list
        // counts as still in the foreground.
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
    public void onDestroy() {
        super.onDestroy();

        // Each teardown step has its own try, so a failure in one, for example a null
        // smartTracker, does not skip the others.
        try{
            //현재 BLE서비스 Broadcast를 동작하고 있으면 unregister해준다 안하면 종료가 안된다
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);}
        catch (Exception e){
        }

        try {
            smartTracker.scan_stop();
        }catch (Exception e){

        }

        try {
            smartTracker.unbind(MainActivity.this);
        }catch (Exception e){

        }

        try {
            viewpager_thread.interrupt();
        }catch (Exception e){

        }
    }

    /**
     * Appends one timestamped line to a daily file named keepit_log plus the yyyyMMdd date plus
     * .txt, in the KEEPIT_LOG folder on external storage. It does this by reading the whole file
     * and writing it back with the line added.
     */
    public void log_fileIO(String message){

        //단말의 내부 저장 공간을 가져오지 않고 외부 sd카드 물리적인 주소를 가져온다
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        // Creates the folder if needed; the file itself is created just below.
        new File(sdPath).mkdirs();

        long now = System.currentTimeMillis();
        // 현재시간을 date 변수에 저장한다.
        mDate = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath+"/keepit_log"+ sdfNow.format(mDate)+".txt";
        File file = new File( sdPath );

        try{
            file.createNewFile();
        }catch(Exception e){

        }


        //단말의 내부 저장 공간을 가져오지 않고 외부 sd카드 물리적인 주소를 가져온다
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        new File(sdPath).mkdirs();

        long now2 = System.currentTimeMillis();
        // 현재시간을 date 변수에 저장한다.
        mDate = new Date(now2);
        SimpleDateFormat dateTime_date = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath+"/keepit_log"+ dateTime_date.format(mDate)+".txt";

        File file2 = new File( sdPath );

        //파일 IO선언을 먼저 해줌
        BufferedWriter buf = null;
        BufferedReader buf2 = null;

        try {
            //먼저 파일을 읽어서 파일의 내용을 불러온다.
            buf2 = BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log"+dateTime_date.format(mDate)+".txt");

            // Existing lines are copied with a newline each, and the new entry goes last without
            // one, so the next call's readLine pass supplies it. Example: a file holding a and b,
            // plus message m, becomes a, b and [time]m on three lines.
            StringBuilder textBuilder = new StringBuilder();
            for (String line = buf2.readLine(); line != null; line = buf2.readLine()) {
                textBuilder.append(line + "\n");
            }

            long now3 = System.currentTimeMillis();
            // 현재시간을 date 변수에 저장한다.
            mDate = new Date(now3);

            // mFormat puts yyyyMMdd_HHmmss between the brackets.
            textBuilder.append("[" + mFormat.format(mDate) + "]"+message);

            //textBuilder에 담긴 텍스트 내용들을 파일에 쓴다
            //BufferedWriterFactory.create 메소드는 파일을 쓸 수 있게 오픈만 해주는 역할임
            buf = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log"+dateTime_date.format(mDate)+".txt");
            // The writer from BufferedWriterFactory replaces the file contents with the rebuilt
            // text.
            buf.write(textBuilder.toString());

        }catch (Exception e){
            Log.e("file error",":"+e);
        }

        try {

            // Either handle may be null when opening failed; the catches absorb that.
            buf.close();

        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }
        try {
            buf2.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }
    }

    /**
     * Keeps each of the first five devices shown as near for 30 seconds after the library reports
     * finding it. It counts each slot down once per second and posts message 6 to redraw.
     */
    class nearbyThread extends Thread {

        private boolean isPlay = false;

        /**
         * Seconds left in each slot's near window: 30 when opened, 0 when idle or ended.
         */
        private int time1 = 0;
        private int time2 = 0;
        private int time3 = 0;
        private int time4 = 0;
        private int time5 = 0;


        /**
         * Runs on the caller's thread, which in the receiver is the main thread, so it may call
         * viewpager_refresh. It opens the window for one slot and raises nearby_thread_flag so
         * that run() loops.
         */
        public nearbyThread(int position) {
            if(position == 0) {
                time1 = 30;
                // A connected device stays at 2; anything else is shown as near.
                if(device_array.get(0).getConnect_state() != 2){
                    device_array.get(0).setConnect_state(1);
                }
                device1_start = true;
                nearby_thread_flag = true;
            }else  if(position == 1) {
                time2 = 30;
                if(device_array.get(1).getConnect_state() != 2){
                    device_array.get(1).setConnect_state(1);
                }
                device2_start = true;
                nearby_thread_flag = true;
            }else  if(position == 2) {
                time3 = 30;
                if(device_array.get(2).getConnect_state() != 2){
                    device_array.get(2).setConnect_state(1);
                }
                device3_start = true;
                nearby_thread_flag = true;
            }else  if(position == 3) {
                time4 = 30;
                if(device_array.get(3).getConnect_state() != 2){
                    device_array.get(3).setConnect_state(1);
                }
                device4_start = true;
                nearby_thread_flag = true;
            }else  if(position == 4) {
                time5 = 30;
                if(device_array.get(4).getConnect_state() != 2){
                    device_array.get(4).setConnect_state(1);
                }
                device5_start = true;
                nearby_thread_flag = true;
            }

            if(device_array_position != -1){
                viewpager_refresh();
            }
        }

        public void reset1(){
            // Restarts slot 1's window at 30 seconds and raises the shared flag again; reset2 to
            // reset5 do the same for their slots.
            nearby_thread_flag = true;
            time1 = 30;
            if(device_array.get(0).getConnect_state() != 2){
                device_array.get(0).setConnect_state(1);
            }
            device1_start = true;
            if(device_array_position != -1){
                viewpager_refresh();
            }
        }

        public void reset2(){
            nearby_thread_flag = true;
            time2 = 30;
            if(device_array.get(1).getConnect_state() != 2){
                device_array.get(1).setConnect_state(1);
            }
            device2_start = true;
            if(device_array_position != -1){
                viewpager_refresh();
            }
        }

        public void reset3(){
            nearby_thread_flag = true;
            time3 = 30;
            if(device_array.get(2).getConnect_state() != 2){
                device_array.get(2).setConnect_state(1);
            }
            device3_start = true;
            if(device_array_position != -1){
                viewpager_refresh();
            }
        }

        public void reset4(){
            nearby_thread_flag = true;
            time4 = 30;
            if(device_array.get(3).getConnect_state() != 2){
                device_array.get(3).setConnect_state(1);
            }
            device4_start = true;
            if(device_array_position != -1){
                viewpager_refresh();
            }
        }

        public void reset5(){
            nearby_thread_flag = true;
            time5 = 30;
            if(device_array.get(4).getConnect_state() != 2){
                device_array.get(4).setConnect_state(1);
            }
            device5_start = true;
            if(device_array_position != -1){
                viewpager_refresh();
            }
        }

        public void stop1(){
            // Ends slot 1's countdown; the next tick closes its window.
            time1 = 0;
        }

        public void stop2(){
            time2 = 0;
        }

        public void stop3(){
            time3 = 0;
        }

        public void stop4(){
            time4 = 0;
        }

        public void stop5(){
            time5 = 0;
        }

        public void stopThread(){
            // Stops everything: the loop ends at its next check, every countdown is zeroed and the
            // start flags are cleared, so message 1 stops forcing near states. A state already set
            // to 1 stays until the next reload.
            nearby_thread_flag = false;
            time1 = 0;
            time2 = 0;
            time3 = 0;
            time4 = 0;
            time5 = 0;
            device1_start = false;
            device2_start = false;
            device3_start = false;
            device4_start = false;
            device5_start = false;
        }

        public void run() {
            super.run();
            // One tick per second: count down, close ended windows, stop when no window is open,
            // then post message 6.
            while (nearby_thread_flag) {
                try {
                    // A slot that becomes connected ends its window at once; otherwise one second
                    // comes off. Example: time2 at 30 that never connects reaches 0 after 30
                    // ticks.
                    if(time1 != 0){
                        if(device_array.get(0).getConnect_state() == 2) {
                            time1 = 0;
                        }else{
                            time1 --;
                        }
                    }
                    if(time2 != 0){
                        if(device_array.get(1).getConnect_state() == 2) {
                            time2 = 0;
                        }else{
                            time2 --;
                        }
                    }
                    if(time3 != 0){
                        if(device_array.get(2).getConnect_state() == 2) {
                            time3 = 0;
                        }else{
                            time3 --;
                        }
                    }

                    if(time4 != 0){
                        if(device_array.get(3).getConnect_state() == 2) {
                            time4 = 0;
                        }else{
                            time4 --;
                        }
                    }

                    if(time5 != 0){
                        if(device_array.get(4).getConnect_state() == 2) {
                            time5 = 0;
                        }else{
                            time5 --;
                        }
                    }

                    // Closing a window turns near (1) back into disconnected (0); a device that
                    // connected in the meantime keeps 2.
                    if(time1 == 0 && device1_start){
                        device1_start = false;
                        if(device_array.get(0).getConnect_state() == 1) {
                            device_array.get(0).setConnect_state(0);
                        }
                    }

                    if(time2 == 0 && device2_start){
                        device2_start = false;
                        if(device_array.get(1).getConnect_state() == 1) {
                            device_array.get(1).setConnect_state(0);
                        }
                    }

                    if(time3 == 0 && device3_start){
                        device3_start = false;
                        if(device_array.get(2).getConnect_state() == 1) {
                            device_array.get(2).setConnect_state(0);
                        }
                    }


                    if(time4 == 0 && device4_start){
                        device4_start = false;
                        if(device_array.get(3).getConnect_state() == 1) {
                            device_array.get(3).setConnect_state(0);
                        }
                    }


                    if(time5 == 0 && device5_start){
                        device5_start = false;
                        if(device_array.get(4).getConnect_state() == 1) {
                            device_array.get(4).setConnect_state(0);
                        }
                    }

                    // No window is open, so the loop exits after this tick's redraw.
                    if(!device1_start && !device2_start && !device3_start && !device4_start && !device5_start){
                        nearby_thread_flag = false;
                    }

                    // Message 6 redraws the rows from the in-memory list that this loop has just
                    // changed.
                    Message msg = new Message();
                    msg.what=6;
                    msg.arg1=2;
                    handler.sendMessage(msg);
                    // The sleep comes after the post, so the first redraw happens at once.
                    Thread.sleep(1000);

                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * 로그아웃 요청을 서버에 보내는 AsyncTask입니다.
     */
    class HttpTask_logout extends AsyncTask<Void, Void, String> {
        /**
         * Logout endpoint. The request is a form-encoded POST carrying the encoded id and the
         * login type.
         */
        String urlString = "https://service-host.example/logout_android.php";
        String response ="";

        @Override
        protected String doInBackground(Void... voids) {
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify("service-host.example", session);
                    }
                });
                //접속하는 서버의 URL 등의 정보와 일치하는지 검증하기 위해 HostnameVerifier 설정
                try{
                    //id 전송을 위해 encDes
                    encDes();
                }catch (Exception e){

                }

                //URL에 접속하기 위한 요청 방식 POST 설정
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                //Parameter 설정
                List<BasicNameValuePair> params = new ArrayList<>(1);

                // The encoded id goes under id. encDes above fills encode_id from user_id, which
                // logout_ok has set.
                params.add(new BasicNameValuePair("id", encode_id));

                params.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));

                // The body is written before connect(); getOutputStream has already opened the
                // connection.
                OutputStream outStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                outStream.close();

                // Server connect!
                conn.connect();

                // 서버에서 결과 메시지를 텍스트 형태로 받아오기.
                StringBuilder builder = new StringBuilder();
                // Only a 200 reply is read; any other code leaves the text empty, which counts as
                // failure.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                // Only exactly success, after trimming, logs out: library logout and unbind,
                // database cleanup, then logout_success restarts the app. Anything else shows the
                // no-internet popup and lowers logout_flag.
                if(builder.toString().trim().equals("success")){
                    try {
                        smartTracker.logout();
                    }catch (Exception e){

                    }

                    try{
                        smartTracker.unbind(mainContext);
                    }catch (Exception e){

                    }

                    dbHelper.user_delete();
                    dbHelper.device_all_delete();
                    dbHelper.sos_all_delete();
                    logout_success();
                }else {
                    //Logout Fail
                    Bundle extras_fail_1 = new Bundle();
                    extras_fail_1.putString("Message", "internet_disable");
                    Intent intent_fail_1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent_fail_1.putExtras(extras_fail_1);
                    PendingIntent pie_fail_1 = PendingIntent.getActivity(getApplicationContext(), 0, intent_fail_1, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pie_fail_1.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                    logout_flag = false;
                }
                // Success and handled failure both return the empty response string; onPostExecute
                // does nothing with it.
                return response;
            } catch (UnsupportedEncodingException e) {
                // Encoding and I/O errors show the same no-internet popup and fall through to
                // return null.
                e.printStackTrace();
                //Connection Fail
                Bundle extras_fail_1 = new Bundle();
                extras_fail_1.putString("Message", "internet_disable");
                Intent intent_fail_1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent_fail_1.putExtras(extras_fail_1);
                PendingIntent pie_fail_1 = PendingIntent.getActivity(getApplicationContext(), 0, intent_fail_1, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pie_fail_1.send();
                } catch (PendingIntent.CanceledException e1) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                //Connection Fail
                Bundle extras_fail_1 = new Bundle();
                extras_fail_1.putString("Message", "internet_disable");
                Intent intent_fail_1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                intent_fail_1.putExtras(extras_fail_1);
                PendingIntent pie_fail_1 = PendingIntent.getActivity(getApplicationContext(), 0, intent_fail_1, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pie_fail_1.send();
                } catch (PendingIntent.CanceledException e1) {
                }
            } finally {
                // finally disconnects on every exit path.
                if (conn != null) conn.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
        }

    }

    class HttpTask_getdevice extends AsyncTask<Void, Void, String> {
        /**
         * Fetches the account's device list from the server and compares it with the local list
         * before opening the registration or settings screen.
         */
        String urlString = "https://service-host.example/getdevice.php";
        String response = "";

        @Override
        protected String doInBackground(Void... voids) {
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify("service-host.example", session);
                    }
                });
                //접속하는 서버의 URL 등의 정보와 일치하는지 검증하기 위해 HostnameVerifier 설정


                //URL에 접속하기 위한 요청 방식 POST 설정
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                if(user_array.get(0).getSocial_login().equals("local")){
                    user_id = user_array.get(0).getEmail();
                }else{
                    //카카오, 구글, 페북은 email 아닌 unique_id로 받아야 한다.
                    user_id = user_array.get(0).getUnique_id();
                }

                try{
                    encDes();
                }catch (Exception e){

                }

                //Parameter 설정
                List<BasicNameValuePair> params = new ArrayList<>(1);
                // unique_id carries encode_id, and os is always android.
                params.add(new BasicNameValuePair("unique_id", encode_id));

                params.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));

                params.add(new BasicNameValuePair("os", "android"));

                OutputStream outStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
                writer.write(getURLQuery(params));
                writer.flush();
                writer.close();
                outStream.close();

                // Server connect!
                conn.connect();

                // 서버에서 결과 메시지를 텍스트 형태로 받아오기.
                StringBuilder builder = new StringBuilder();
                // A non-200 reply leaves the text empty, so parsing fails and the previous
                // jsonObject stays.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                try {
                    // A reply that is not JSON keeps the previous jsonObject. If that is still the
                    // empty initial one, reading device from it throws and ends in the catch
                    // below.
                    jsonObject = new JSONObject(builder.toString().trim());
                } catch (Exception e) {

                }

                ArrayList<String> tmp_mac = new ArrayList<>();
                ArrayList<String> tmp_name = new ArrayList<>();

                try {
                    // Collects, in server order, the part of each mac after '-' and each device
                    // name.
                    jarray = new JSONArray(jsonObject.getString("device"));
                    for (int i = 0; i < jarray.length(); i++) {
                        tmp_mac.add(jarray.getJSONObject(i).getString("mac").split("-")[1]);
                        tmp_name.add(jarray.getJSONObject(i).getString("devicename"));
                    }

                    // Different counts: the user gets the device_list_update popup and nothing
                    // opens.
                    if(device_array.size() != tmp_mac.size()){
                        try{
                            loading_thread.loadingThread_stop();
                        }catch (Exception e){}

                        //if size different  update.
                        Bundle extras_fail_1 = new Bundle();
                        extras_fail_1.putString("Message", "device_list_update");
                        Intent intent_fail_1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                        intent_fail_1.putExtras(extras_fail_1);
                        PendingIntent pie_fail_1 = PendingIntent.getActivity(getApplicationContext(), 0, intent_fail_1, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pie_fail_1.send();
                        } catch (PendingIntent.CanceledException e1) {
                        }
                        button_flag = false;
                        return "false";
                    }

                    // Same count: compare MAC and name index by index, and the first difference
                    // gives the same popup. Example: local [X, Y] against server [X, Z] differs at
                    // index 1.
                    for(int i=0; i<device_array.size();i++){
                        if(device_array.get(i).getMac().equals(tmp_mac.get(i)) && device_array.get(i).getDevicename().equals(tmp_name.get(i))){
                            continue;
                        }else{
                            try{
                                loading_thread.loadingThread_stop();
                            }catch (Exception e){}
                            //if not equal  update.
                            Bundle extras_fail_1 = new Bundle();
                            extras_fail_1.putString("Message", "device_list_update");
                            Intent intent_fail_1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                            intent_fail_1.putExtras(extras_fail_1);
                            PendingIntent pie_fail_1 = PendingIntent.getActivity(getApplicationContext(), 0, intent_fail_1, PendingIntent.FLAG_ONE_SHOT);
                            try {
                                pie_fail_1.send();
                            } catch (PendingIntent.CanceledException e1) {
                            }
                            button_flag = false;
                            return "false";
                        }
                    }

                    //여기서 브로드 케스트 receiver 해제.
                    try {

                        // The lists match, so broadcasts stop reaching this activity before it
                        // leaves the screen.
                        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                    }catch (Exception e){}


                    // adddevice는 기기 등록 액티비티로 이동
                    if(macupdate_flag.equals("adddevice")) {
                        try{
                            loading_thread.loadingThread_stop();
                        }catch (Exception e){}
                        Intent intent = new Intent(getApplicationContext(), Registration_select.class);
                        startActivity(intent);
                        smartTracker.unbind(mainContext);
                        finish();
                        button_flag = false;
                        return "true";
                    } else {
                        try{
                            loading_thread.loadingThread_stop();
                        }catch (Exception e){}
                        // settingdevice opens the settings screen for the selected device on its
                        // first tab.
                        detail_setting_start(0);
                        button_flag = false;
                        return "true";
                    }

                } catch (Exception e) {
                    // Any failure while reading or comparing the list ends here: no popup,
                    // button_flag is cleared, and onPostExecute removes the overlay.
                    button_flag = false;
                    Log.e(" ", "exception :" + e);
                    return response;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (conn != null) conn.disconnect();
            }

            // I/O and encoding failures also end with null. button_flag is cleared later by
            // message 15, which onPostExecute triggers.
            return null;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            try{
                // Stops the overlay after every run, whatever the result.
                loading_thread.loadingThread_stop();
            }catch (Exception e){}
        }

    }


//*******************************************************************************************
    // Swipe event
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
        /**
         * Minimum fling speed, in pixels per second.
         */
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        //스와이프 event
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Rightward flings do nothing. A leftward fling faster than 100 px/s closes the side
            // menu the same way the back key does.
            if(velocityX > SWIPE_THRESHOLD_VELOCITY){
                // 좌에서 우로 스와이프 했을 때

            }else if(velocityX < -SWIPE_THRESHOLD_VELOCITY) {
                // 우에서 좌로 스와이프 했을 때
                // 사이드 메뉴 오프 ;
                try{
                    //닫기
                    Animation animation =
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_menu_output);
                    side_menu_layout.startAnimation(animation);
                    ViewManager vg = (ViewManager)(side_menu_layout.getParent());
                    vg.removeView(side_menu_layout);
                    animation.setAnimationListener(new AnimationListener());
                    side_menu_flag = false;
                }catch (Exception e){}
            }


            // false: the fling is not reported as consumed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Any single tap on the blank area closes the menu.
            try{
                //닫기
                Animation animation =
                        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_menu_output);
                side_menu_layout.startAnimation(animation);
                ViewManager vg = (ViewManager)(side_menu_layout.getParent());
                vg.removeView(side_menu_layout);
                animation.setAnimationListener(new AnimationListener());
                side_menu_flag = false;
            }catch (Exception e1){}
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector receive the rest of the gesture, because
            // the touch listener returns this value.
            return true;
        }

    }


//*******************************************************************************************
//이 뷰패이저 아답터는 메인화면 패이저용이다.
    private class adapter_device extends FragmentStatePagerAdapter {
        // ViewPager 스크롤시 프래그먼트의 리소스 해제
        public adapter_device(FragmentManager fm) {
            super(fm);
        }

        // ViewPager 내부 항목
        @Override
        public int getCount() {
            // One page, so the pager only asks for position 0.
            return 1;
        }

        // ViewPager 내부 항목 반환
        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 have branches, and any other position returns null. Every known
            // kind (1, 2, 3 and 5) gets SOSDevicepager_1 for page 0.
            if (position >= 0 && 2 > position) {
                switch (position){
                    case 0:
                        //SOS, Mom, Pet 일 때와 모두 다 동일.
                        try{
                            if(device_array.get(device_array_position).getKind() == 1)
                                cur_fragment = new SOSDevicepager_1();
                            else if(device_array.get(device_array_position).getKind() == 2)
                                cur_fragment = new SOSDevicepager_1();
                            else if(device_array.get(device_array_position).getKind() == 3)
                                cur_fragment = new SOSDevicepager_1();
                            else if(device_array.get(device_array_position).getKind() == 5)
                                cur_fragment = new SOSDevicepager_1();
                        }catch (Exception e){}

                        break;
                    // Page 1 builds nothing and returns whatever cur_fragment already holds.
                    case 1:
                        try {
                            if (device_array.get(device_array_position).getKind() == 1) {

                            } else if (device_array.get(device_array_position).getKind() == 2) {

                            } else if (device_array.get(device_array_position).getKind() == 3) {

                            } else if (device_array.get(device_array_position).getKind() == 5) {

                            }

                        }catch (Exception e){}
                        break;
                }

                return cur_fragment;
            } else {
                return null;
            }
        }

        // POSITION_NONE 리턴. Notify to adapter data is changed.
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild its fragments whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

    }//viewpageadapter_device class ends


//*******************************************************************************************

    private final class AnimationListener2 implements Animation.AnimationListener {
        @Override public void onAnimationEnd(Animation animation) {
            // When its animation ends, the main layout becomes fully transparent. At alpha 0 it is
            // hidden but stays laid out and still receives touches.
            LinearLayout main_layout = (LinearLayout)findViewById(R.id.main_activity_layout);
            main_layout.setAlpha(0);
        }
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationStart(Animation animation) {}
    }

    private final class AnimationListener3 implements Animation.AnimationListener {
        @Override public void onAnimationEnd(Animation animation) {
            // When its animation ends, setting_expandable_layout is detached from its parent; it
            // must still be attached then, or the parent lookup gives null.
            ViewManager vg = (ViewManager)(setting_expandable_layout.getParent());
            vg.removeView(setting_expandable_layout);
        }
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationStart(Animation animation) {}
    }

}
