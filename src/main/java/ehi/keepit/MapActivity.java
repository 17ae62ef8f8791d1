/*
 * Shows one tracked device's stored location points on a web map page loaded in a WebView, with a
 * slide-in side menu for choosing a point. onCreate resolves the display language to en, ko or ja.
 * It then loads the device list and that device's location rows from two databases and fills
 * parallel latitude, longitude and time lists, plus formatted items for the side menu. Depending
 * on the location switch, whether any points exist and popup_flag, it either finishes and opens a
 * popup or posts message 1 to the handler, which POSTs the first point to the map page. Picking a
 * row in the side menu goes through listview_click, which stores the index and posts message 2 to
 * load that point. The loading overlay, the side menu and the blank layer are added to the window
 * on top of the content and later removed from their parents.
 */
package ehi.keepit;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MapActivity extends AppCompatActivity {
    /**
     * Scratch path reused by log_fileIO: it first holds the log directory, then the full path of
     * the day's log file.
     */
    String sdPath;
    /**
     * Static reference to the most recently created instance, assigned in onCreate; it keeps
     * pointing at that activity until the next onCreate overwrites it.
     */
    static Context map_activity_context;

    //Variable related to Database
    private DBHelper dbHelper;
    /**
     * Reversed right after loading, so device_positioin counts devices in reversed database order.
     */
    private ArrayList<Device> device_array;
    /**
     * Location rows for the selected device's MAC address, also reversed after loading; stays null
     * if the query throws.
     */
    private ArrayList<Location_class> location_array;
    private DBHelper_location dbHelper_location;

    //Variable related to map arraylist
    ArrayList<Double> latitude = new ArrayList<>();
    /**
     * latitude, longitude and time are parallel: index i in each describes the same point, and
     * map_array_list holds the same points in the same order, so one index such as
     * current_position is valid in all four.
     */
    ArrayList<Double> longitude = new ArrayList<>();
    ArrayList<String> time = new ArrayList<>();

    //Webview variable
    WebView webView;

    //Check Current position in list view
    private int device_positioin;
    /**
     * Endpoint that receives the form-encoded POST built in the handler.
     */
    private String map_url = "https://tracker-maps.example/mapview.php";
    /**
     * Full-window layer added just before the side menu; it is removed only when the menu's out
     * animation ends, in AnimationListener2.
     */
    private LinearLayout blank_layer;
    private LinearLayout list_linear_layout;
    private Button more_btn;
    /**
     * True while the side menu is attached. It blocks a second menu from being inflated and makes
     * the back key close the menu instead of leaving.
     */
    private boolean more_flag = false; //Side Menu On/Off setting

    //Side Menu(List view)
    ListView listview;
    MapListViewAdapter listview_adapter;
    /**
     * Index of the point last chosen in the side menu; read by handler message 2.
     */
    int current_position = 0;

    /**
     * Replaced by a new empty list in onCreate before any items are added.
     */
    ArrayList<Map_list_item> map_array_list = new ArrayList<>();

    //loading layout
    RelativeLayout loading_layout;
    /**
     * True from loading_start until loading_stop. While true, the back button and back key do
     * nothing, and no extra 15 second timeout is scheduled.
     */
    private boolean loading_btn_flag = false;

    //for Language variables
    String languageToLoad = "";
    /**
     * Private app file whose first line holds the chosen language code.
     */
    static final String FILE_LANGUAGE = "trackerlanguage.dat";

    //Popup Active flag or not
    private boolean popup_flag = true;

    /**
     * Window that all overlays are added to with addContentView; set in onCreate, before
     * loading_start needs it.
     */
    Window win;

    //Check location null
    private boolean map_null_flag = false;
    //Check location on/off
    private boolean location_check_flag = false;

    //Related to date(daily log txt file)
    private Date mDate;
    /**
     * Timestamp format for the bracketed prefix of each log entry, for example [20190101_005900].
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    //Write Daily Log or not
    private boolean log_fileIO_flag = false;

    /**
     * Does nothing while the loading overlay is up. Otherwise it opens MainActivity and finishes
     * this activity, passing 0, 0 to overridePendingTransition so no transition animation plays.
     */
    View.OnClickListener back_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loading_btn_flag) {
            } else {
                //Move to MainActivity
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

            }
        }
    };

    /**
     * Opens the side menu only once while more_flag is true. The blank layer is added first and
     * the menu second, so the menu sits on top of it. Touches on the view with id
     * map_sidemenu_blank_area go to a GestureDetector that closes the menu on a tap or a downward
     * fling.
     */
    View.OnClickListener more_btn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (more_flag) {

            } else {
                more_flag = true;
                //Side Menu Layout
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                blank_layer = (LinearLayout) inflater.inflate(R.layout.map_blank_layer, null);
                LinearLayout.LayoutParams paramlinear2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                win.addContentView(blank_layer, paramlinear2);

                LayoutInflater inflater_listview = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                list_linear_layout = (LinearLayout) inflater_listview.inflate(R.layout.map_side_menu, null);
                LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                win.addContentView(list_linear_layout, paramlinear);


                //Side Menu list view in animation
                Animation transsale_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.map_layout_in);
                list_linear_layout.startAnimation(transsale_anim);

                //Listview Setting
                listview = findViewById(R.id.map_list_listview);
                // The adapter is rebuilt over the shared map_array_list each time the menu opens,
                // so row positions match indexes into the coordinate and time lists.
                listview_adapter = new MapListViewAdapter(getApplicationContext(), R.id.map_list_listview, map_array_list);
                listview.setAdapter(listview_adapter);


                // 제스처 감지 객체 생성, 제스처 리스너를 터치 리스너에 설정
                GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
                View.OnTouchListener gestureListener = new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                };
                View blank_view = findViewById(R.id.map_sidemenu_blank_area);
                blank_view.setOnTouchListener(gestureListener);
            }
        }
    };

    /**
     * Created when the activity is constructed on the main thread, so messages and the 15 second
     * timeout Runnable from loading_start all run there. Message 1 shows index 0 and message 2
     * shows current_position; otherwise the two branches build the same request.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // If no points were loaded, time.get(0) throws and the catch only logs, so the WebView
            // stays empty.
            if (msg.what == 1) {//Map first loading
                if (log_fileIO_flag) {
                    log_fileIO("MapActivity what=1 webview start");
                }

                //Stop the loading layout
                try {
                    // The overlay is removed as soon as the request is issued, not when the page
                    // finishes loading.
                    loading_stop();

                } catch (Exception e) {
                }


                try {
                    webView = (WebView) findViewById(R.id.map_webview);

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                    //Open links inside this webview
                    webView.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });

                    //Map variables to use for map marking
                    String time_month = time.get(0).substring(0, 2);
                    String time_day = time.get(0).substring(4, 6);
                    String time_hour = time.get(0).substring(7, 10);
                    String time_minute = time.get(0).substring(11, 13);
                    String nickname = device_array.get(device_positioin).getDevicename();

                    //Encode the map url with post data(Could know the latitude,longitude,time,nickname)
                    String url = map_url;
                    // Builds a form-urlencoded body. Each value is encoded as UTF-8, so a nickname
                    // such as "A & B" is sent as "A+%26+B" and cannot split into extra fields. The
                    // country field carries the resolved language code, en, ko or ja.
                    String data = "month=" + URLEncoder.encode(time_month, "UTF-8") + "&day=" + URLEncoder.encode(time_day, "UTF-8") + "" +
                            "&hour=" + URLEncoder.encode(time_hour, "UTF-8") + "&minute=" + URLEncoder.encode(time_minute, "UTF-8") + "" +
                            "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&latitude=" + URLEncoder.encode(String.valueOf(latitude.get(0)), "UTF-8") + "" +
                            "&longitude=" + URLEncoder.encode(String.valueOf(longitude.get(0)), "UTF-8") + "&country=" + URLEncoder.encode(languageToLoad, "UTF-8");
                    // URLEncoder output is plain ASCII, so the default charset used by getBytes
                    // does not change the body.
                    webView.postUrl(url, data.getBytes());
                } catch (Exception e) {
                    if (log_fileIO_flag) {
                        log_fileIO("MapActivity what=1 webview error :" + e);
                    }
                }

            } else if (msg.what == 2) {//Map loading which user select on the side menu list view
                if (log_fileIO_flag) {
                    log_fileIO("MapActivity what=2 webview start");
                }

                //Stop the loading layout
                try {
                    loading_stop();

                } catch (Exception e) {
                }


                try {
                    webView = (WebView) findViewById(R.id.map_webview);

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                    //Open links inside this webview
                    webView.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });

                    //Map variables to use for map marking
                    String time_month = time.get(current_position).substring(0, 2);
                    String time_day = time.get(current_position).substring(4, 6);
                    String time_hour = time.get(current_position).substring(7, 10);
                    String time_minute = time.get(current_position).substring(11, 13);
                    String nickname = device_array.get(device_positioin).getDevicename();

                    //Encode the map url with post data(Could know the latitude,longitude,time,nickname)
                    String url = map_url;
                    String data = "month=" + URLEncoder.encode(time_month, "UTF-8") + "&day=" + URLEncoder.encode(time_day, "UTF-8") + "" +
                            "&hour=" + URLEncoder.encode(time_hour, "UTF-8") + "&minute=" + URLEncoder.encode(time_minute, "UTF-8") + "" +
                            "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&latitude=" + URLEncoder.encode(String.valueOf(latitude.get(current_position)), "UTF-8") + "" +
                            "&longitude=" + URLEncoder.encode(String.valueOf(longitude.get(current_position)), "UTF-8") + "&country=" + URLEncoder.encode(languageToLoad, "UTF-8");
                    webView.postUrl(url, data.getBytes());
                } catch (Exception e) {
                    if (log_fileIO_flag) {
                        log_fileIO("MapActivity what=2 webview error :" + e);
                    }
                }
            }
        }
    };

    /**
     * The order of steps matters. The locale is set before setContentView so layouts inflate in
     * the chosen language. The window content must exist before loading_start adds its overlay.
     * device_array must be loaded before the location query uses its MAC address. The coordinate
     * lists must be filled before the flags and the popup decision read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // log_fileIO_flag starts false and nothing in this class sets it, so every log_fileIO call
        // here is skipped unless that initializer changes.
        if (log_fileIO_flag) {
            log_fileIO("MapActivity oncreate");
        }

        //load the language of user now
        try {
            // Only the first line is read. If the file is missing, openFileInput throws, the catch
            // logs, and languageToLoad stays empty.
            FileInputStream file_language_input = openFileInput(FILE_LANGUAGE);
            BufferedReader buffer_language = new BufferedReader(new InputStreamReader(file_language_input));
            String language_data = buffer_language.readLine();

            if (language_data != null) {
                languageToLoad = language_data;
            }

            file_language_input.close();

        } catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MapActivity language file error :" + e);
            }
        }

        try {
            //When language code is "" -> get the language from the phone language
            if (languageToLoad.equals("")) {
                // Falls back to the device locale's language code, for example "ko".
                languageToLoad = getResources().getConfiguration().locale.getLanguage();

            }

            //language code is not en, ko or ja value -> set the language code is en
            if (languageToLoad.equals("en") || languageToLoad.equals("ko") || languageToLoad.equals("ja")) {

            } else {
                languageToLoad = "en";

            }

            // Setting the default locale and updating the base context's configuration makes later
            // getString calls, such as record_list_month, return text in this language.
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MapActivity catch1 error :" + e);
            }
        }

        try {
            //Basic Layout Setting
            win = getWindow();
            // setContentView has to come first because loading_start calls win.addContentView and
            // then looks up R.id.loading_img.
            win.setContentView(R.layout.activity_map);

            //Start loading start
            loading_start();

            map_activity_context = MapActivity.this;

            Intent intent = getIntent();
            // popup_flag defaults to true, so a caller that omits the extra gets the popup checks
            // below.
            device_positioin = intent.getIntExtra("device_position", -1);
            popup_flag = intent.getBooleanExtra("popup_flag", true);
        } catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MapActivity catch2 error :" + e);
            }
        }


        //Define Databases
        try {
            // Opens the "db" database at version 5 and reads every device row.
            dbHelper = new DBHelper(getApplicationContext(), "db", null, 5);
            dbHelper.getDB();

            //Get the Device list
            device_array = dbHelper.getAllDeviceData();
            Collections.reverse(device_array);

            more_btn = (Button) findViewById(R.id.map_more_btn);

            //Define the array list of map
            map_array_list = new ArrayList<Map_list_item>();
        } catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MapActivity catch3 error :" + e);
            }
        }

        //Define Database
        try {
            // A failure here is caught with no log, leaving location_array null. The loop below
            // then throws at once, the coordinate lists stay empty, and map_null_flag becomes
            // true.
            dbHelper_location = new DBHelper_location(getApplicationContext(), "db_location", null, 1);
            dbHelper_location.getDB();

            //Get the Location data
            location_array = dbHelper_location.get_mac_Location(device_array.get(device_positioin).getMac()); //Get all location data
            Collections.reverse(location_array);
        } catch (Exception e) {
        }


        //Location data add on the arraylist
        try {
            for (int i = 0; i < location_array.size(); i++) {
                // Rows are filtered again by a case-insensitive MAC match. A coordinate that is
                // not numeric makes parseDouble throw, and the catch ends the loop at that row.
                if (location_array.get(i).getMacaddress().equalsIgnoreCase(device_array.get(device_positioin).getMac())) {
                    latitude.add(Double.parseDouble(location_array.get(i).getLatitude()));
                    longitude.add(Double.parseDouble(location_array.get(i).getLongitude()));
                    time.add(location_array.get(i).getTime());
                }
            }
        } catch (Exception e) {
        }


        // Make the list view items
        try {
            // ko keeps the raw stored time string, ja builds month, day, hour and minute around
            // localized unit strings, and every other language gets English month names and
            // ordinal days.
            if (languageToLoad.equals("ko")) {
                for (int i = 0; i < latitude.size(); i++) {
                    map_array_list.add(new Map_list_item(time.get(i), latitude.get(i), longitude.get(i)));
                }
            } else if (languageToLoad.equalsIgnoreCase("ja")) {
                for (int i = 0; i < latitude.size(); i++) {
                    String time_month = time.get(i).substring(0, 2);
                    String time_day = time.get(i).substring(4, 6);
                    String time_hour = time.get(i).substring(7, 10);
                    String time_minute = time.get(i).substring(11, 13);
                    String time_string = "";
                    // For ja the result is month, R.string.record_list_month, day,
                    // R.string.record_list_day, then hour:minute.
                    time_string = time_month + getString(R.string.record_list_month) + time_day + getString(R.string.record_list_day) + time_hour + ":" + time_minute;

                    map_array_list.add(new Map_list_item(time_string, latitude.get(i), longitude.get(i)));
                }
            } else {
                for (int i = 0; i < latitude.size(); i++) {
                    String time_month = time.get(i).substring(0, 2);
                    String time_day = time.get(i).substring(4, 6);
                    String time_hour = time.get(i).substring(7, 10);
                    String time_minute = time.get(i).substring(11, 13);
                    String time_string = "";

                    // Maps "01" to "12" onto English month names; any other value yields an empty
                    // month.
                    if (time_month.equals("01")) {
                        time_month = "January";
                    } else if (time_month.equals("02")) {
                        time_month = "February";
                    } else if (time_month.equals("03")) {
                        time_month = "March";
                    } else if (time_month.equals("04")) {
                        time_month = "April";
                    } else if (time_month.equals("05")) {
                        time_month = "May";
                    } else if (time_month.equals("06")) {
                        time_month = "June";
                    } else if (time_month.equals("07")) {
                        time_month = "July";
                    } else if (time_month.equals("08")) {
                        time_month = "August";
                    } else if (time_month.equals("09")) {
                        time_month = "September";
                    } else if (time_month.equals("10")) {
                        time_month = "October";
                    } else if (time_month.equals("11")) {
                        time_month = "November";
                    } else if (time_month.equals("12")) {
                        time_month = "December";
                    } else {
                        time_month = "";
                    }

                    // Days 01–09 lose their leading zero and get their own suffix. Any other
                    // two-digit day keeps both digits and gets "st", "nd", "rd" or "th" appended,
                    // for example "21" becomes "21st" and "15" becomes "15th".
                    if (time_day.equals("01")) {
                        time_day = "1st";
                    } else if (time_day.equals("02")) {
                        time_day = "2nd";
                    } else if (time_day.equals("03")) {
                        time_day = "3rd";
                    } else if (time_day.equals("04")) {
                        time_day = "4th";
                    } else if (time_day.equals("05")) {
                        time_day = "5th";
                    } else if (time_day.equals("06")) {
                        time_day = "6th";
                    } else if (time_day.equals("07")) {
                        time_day = "7th";
                    } else if (time_day.equals("08")) {
                        time_day = "8th";
                    } else if (time_day.equals("09")) {
                        time_day = "9th";
                    } else if (time_day.equals("21") || time_day.equals("31")) {
                        time_day = time_day + "st";
                    } else if (time_day.equals("22")) {
                        time_day = time_day + "nd";
                    } else if (time_day.equals("23")) {
                        time_day = time_day + "rd";
                    } else {
                        time_day = time_day + "th";
                    }

                    // For example, month "03" and day "22" give "March / 22nd / " followed by
                    // hour:minute.
                    time_string = time_month + " / " + time_day + " / " + time_hour + ":" + time_minute;


                    map_array_list.add(new Map_list_item(time_string, latitude.get(i), longitude.get(i)));

                }
            }
        } catch (Exception e) {
            if (log_fileIO_flag) {
                log_fileIO("MapActivity catch4 error :" + e);
            }
        }

        //Check location null or not
        //If latitude size : 0 --> location null
        if (latitude.size() == 0) {
            map_null_flag = true;
        } else {
            map_null_flag = false;
        }

        //If location db location_check value is 1 --> location On
        if (device_array.get(device_positioin).getLocation_check() == 1) {
            location_check_flag = true;
        } else {
            location_check_flag = false;
        }

        if (log_fileIO_flag) {
            log_fileIO("MapActivity location_check_flag :" + location_check_flag);
            log_fileIO("MapActivity popup_flag :" + popup_flag);
            log_fileIO("MapActivity map_null_flag :" + map_null_flag);
        }


        //-----------Location popup check
        //location off + popup on flag -> close the map + popup(please turn on the location)
        if (location_check_flag == false && popup_flag) {
            if (map_null_flag  && popup_flag) {//Go to main + popup(please turn on the loation and notify me the location)

                // The activity finishes before the popup is sent. The PendingIntent uses the
                // application context and FLAG_ONE_SHOT, so it can be sent only once.
                loading_stop();

                finish();
                overridePendingTransition(0, 0);

                Bundle extra_bundle = new Bundle();
                extra_bundle.putString("Message", "map_location_false_null");
                Intent popupIntent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                popupIntent.putExtras(extra_bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, popupIntent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }

                if (log_fileIO_flag) {
                    log_fileIO("MapActivity map_location_false_null popup");
                }
            } else {//Go to main + popup(please turn on the loation)
                loading_stop();

                finish();
                overridePendingTransition(0, 0);

                Bundle extra_bundle = new Bundle();
                extra_bundle.putString("Message", "map_location_false");
                Intent popupIntent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                // Passes the device index along, so the popup can refer back to this device.
                popupIntent.putExtra("map_position", device_positioin);
                popupIntent.putExtras(extra_bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, popupIntent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
                if (log_fileIO_flag) {
                    log_fileIO("MapActivity map_location_false popup");
                }
            }
        } else if (map_null_flag && popup_flag) {//Location on + popup on flag + null(location) -> Main + popup(not found the location)
            loading_stop();

            finish();
            overridePendingTransition(0, 0);

            Bundle extra_bundle = new Bundle();
            extra_bundle.putString("Message", "location_null_popup");
            Intent popupIntent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
            popupIntent.putExtras(extra_bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, popupIntent, PendingIntent.FLAG_ONE_SHOT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
            if (log_fileIO_flag) {
                log_fileIO("MapActivity location_null_popup popup");
            }
        }


        //Position value : 1 --> webview first display
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        // Listeners are attached last, after the layout exists and all data is loaded.
        findViewById(R.id.map_back_btn).setOnClickListener(back_btn_click);
        findViewById(R.id.map_more_btn).setOnClickListener(more_btn_click);
    }

    /**
     * Called with the chosen row's position, which must index map_array_list and therefore the
     * parallel time, latitude and longitude lists. It closes the menu, shows the loading overlay,
     * then posts message 2, which removes the overlay and loads the chosen point.
     */
    public void listview_click(int position, double latitu, double longitu) {
        more_flag = false; //Set on/off flag false

        //Side Menu out animation
        Animation transrate_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.map_layout_out);
        list_linear_layout.startAnimation(transrate_anim);
        ((ViewManager) list_linear_layout.getParent()).removeView(list_linear_layout);
        // The listener removes blank_layer once the out animation ends.
        transrate_anim.setAnimationListener(new AnimationListener2());

        current_position = position;

        loading_start();
        listview_adapter.notifyDataSetChanged();
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    //Map loading start
    private void loading_start() {
        if (loading_btn_flag == false) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loading_stop();
                }
            }, 15000);

        }
        loading_btn_flag = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading_layout = (RelativeLayout) inflater.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        win.addContentView(loading_layout, paramlinear);
        ImageView img = (ImageView) findViewById(R.id.loading_img);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate);
        img.startAnimation(anim);
    }
    //Map loading stop
    private void loading_stop() {
        try {
            ((ViewManager) loading_layout.getParent()).removeView(loading_layout);
        } catch (Exception e) {
        }
        try {
            loading_btn_flag = false;
        }catch (Exception e){

        }
    }

    /**
     * An open side menu takes priority and is only closed. While loading, the key is ignored.
     * Otherwise MainActivity is started and super.onBackPressed finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (more_flag) {
            more_flag = false;
            //Side Menu out animation
            Animation transrate_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.map_layout_out);
            list_linear_layout.startAnimation(transrate_anim);
            ((ViewManager) list_linear_layout.getParent()).removeView(list_linear_layout);
            transrate_anim.setAnimationListener(new AnimationListener2());
        } else {
            if (loading_btn_flag) {
            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                super.onBackPressed();
            }
        }
    }


    /**
     * When another package's activity is on top, this activity finishes, and so does the
     * MainActivity instance held in MainActivity.mainContext. A null or wrong type there throws,
     * and the exception is swallowed.
     */
    @Override
    public void onPause() {
        // If app is sent to the background then finish this and the main activity
        if (isApplicationSentToBackground(this)) {
            this.finish();
            try {
                ((MainActivity) MainActivity.mainContext).finish();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    /**
     * getRunningTasks(1) returns at most the top task. The result is true only when that task's
     * top activity belongs to a different package, and false for an empty list.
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
     * Returning true from onDown makes the detector keep receiving the rest of the gesture;
     * without it, onSingleTapUp and onFling would not fire.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        // 터치 상태 처리 메소드
        // 손가락이 화면에서 눌려지면 발생되는 이벤트
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        // 손가락이 터치스크린에서 떨어지면 발생되는 이벤트 처리
        public boolean onSingleTapUp(MotionEvent ev) {
            try {
                //Side Menu Out
                Animation transrate_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.map_layout_out);
                list_linear_layout.startAnimation(transrate_anim);
                ((ViewManager) list_linear_layout.getParent()).removeView(list_linear_layout);
                transrate_anim.setAnimationListener(new AnimationListener2());
                more_flag = false;
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        // 플링 이벤트 처리
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // velocityY is in pixels per second and is positive downward, so only a downward fling
            // faster than 100 closes the menu.
            if (velocityY > 100) {
                // 하단으로 플링
                try {
                    //Side Menu Out
                    Animation transrate_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.map_layout_out);
                    list_linear_layout.startAnimation(transrate_anim);
                    ((ViewManager) list_linear_layout.getParent()).removeView(list_linear_layout);
                    transrate_anim.setAnimationListener(new AnimationListener2());
                    more_flag = false;
                } catch (Exception e) {
                }
            }
            return false;
        }

    }

    /**
     * Keeps blank_layer in place until the out animation ends, then removes it from its parent.
     */
    private final class AnimationListener2 implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {
            ((ViewManager) blank_layer.getParent()).removeView(blank_layer);
        }

        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Each call re-creates the directory KEEPIT_LOG on external storage and the file keepit_log
     * followed by an eight-digit yyyyMMdd date and ".txt". It reads every existing line back,
     * adding '\n' to each, and appends one "[yyyyMMdd_HHmmss]message" entry with no trailing
     * newline. That entry gets its newline when the next call reads it back, then the whole text
     * goes to the writer from BufferedWriterFactory.
     */
    public void log_fileIO(String log_string) {
        //Path make to write log
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        File f = new File(sdPath);
        // mkdirs returns false when the directory already exists; the result is not checked.
        f.mkdirs(); //make the directory at the path

        //Make text file at the sdpath
        long unix_time = System.currentTimeMillis();
        mDate = new Date(unix_time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath + "/keepit_log" + formatter.format(mDate) + ".txt";
        File logFile = new File(sdPath);

        try {
            // createNewFile does nothing when the file exists, so the same daily file is reused by
            // every call that day.
            logFile.createNewFile();
        } catch (Exception e) {
        }

        //Append the log text to file
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
        f.mkdirs();
        long unix_time2 = System.currentTimeMillis();
        mDate = new Date(unix_time2);
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdPath = sdPath + "/keepit_log" + formatter2.format(mDate) + ".txt";

        StringBuilder text = new StringBuilder();
        BufferedWriter writer = null;
        BufferedReader br = null;
        try {
            // Opens the day's file by directory and file name through BufferedReaderFactory.
            br = BufferedReaderFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log" + formatter2.format(mDate) + ".txt"); // Use BufferedReader to read the text on the file
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line + '\n');
            }

            //Register the date like [20190101_005900]  + String Message(log_text)
            long unix_time_text = System.currentTimeMillis();
            mDate = new Date(unix_time_text);
            text.append("[" + mFormat.format(mDate) + "]" + log_string);

            //Write the text on the file
            writer = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log" + formatter2.format(mDate) + ".txt");
            writer.write(text.toString());
        } catch (Exception e) {
            Log.e("file error", ":" + e);
        }

        // The two closes are in separate try blocks, so a writer left null by an earlier failure
        // does not stop the reader from being closed.
        try {
            writer.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }

        try {
            br.close();
        } catch (Exception e) {
            Log.e("file close", " error:" + e);
        }
    }
}
