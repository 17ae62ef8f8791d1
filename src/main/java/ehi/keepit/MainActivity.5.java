package ehi.keepit;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import ehi.keepit_library.SmartTracker;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ViewPager sos_viewPager;
    private DBHelper dbHelper;
    private ArrayList<User> user_array;
    public ArrayList<Device> device_array;
    static Context mainContext;
    private String user_id="";
    SmartTracker smartTracker;
    private boolean side_menu_flag=false;
    Window win;
    TextView side_menu_email_text;
    TextView side_menu_app_id_text;
    private boolean loading_btn_flag=false;
    LinearLayout blank_layout;
    LinearLayout side_menu_layout;
    public int device_array_position=-1;
    public boolean listview_reload=false;
    private boolean button_flag=false;
    private String macupdate_flag="";
    private JSONObject jsonObject=new JSONObject();
    private JSONArray jarray=new JSONArray();
    private boolean logout_flag=false;
    private boolean side_menu_first_flag=false;
    public String languageToLoad="";

    private boolean setting_tab_change=false;

    loadingThread loading_thread;

    /**
     * This opens the device settings screen. When the network is up it first fetches device data
     * from the server; otherwise it opens at once with stored data.
     */
    public void detail_setting(){//디테일 화면 들어가기 전 설정화면 가져오기

        if(!loading_btn_flag&&!button_flag){//버튼이 눌려있는 상태가 아닐때, 그러니깐 버튼을 처음 눌렀을 때
            loading_start();//로딩화면 시작
            //네트워크가 연결되었을 때만 서버에서 값을 가져온다.
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if(activeNetwork != null){
                try{
                    if(!button_flag){
                        // The flag is set before the task starts, so taps made while the request
                        // runs fail the outer check and do nothing.
                        button_flag=true;
                        macupdate_flag="settingdevice";
                        new HttpTask_getdevice().execute();//서버에서 값가져오기
                    }
                }catch (Exception e){
                    // If starting the request throws, this falls back to the no-network path: hide
                    // the loading screen, open settings from stored data and clear button_flag.
                    try{
                        loading_thread.loadingThread_stop();
                    }catch (Exception iee){}
                    detail_setting_start(0);
                    button_flag=false;
                }
            }else{
                // With no active network, settings open at once from stored data. A null
                // loading_thread throws inside stopLoading, and that throw is swallowed.
                try{
                    loading_thread.loadingThread_stop();
                }catch (Exception e){}
                detail_setting_start(0);
                button_flag=false;
            }
        }
    }

    /**
     * Starts the settings activity that matches the selected device's kind, passing its index as
     * "position".
     */
    public void detail_setting_start(int tab_change){
        //설정화면으로 넘어가는 함수
        if(tab_change==1){
            setting_tab_change=true;
        }else{
            setting_tab_change=false;
        }

        // The tracker is unbound before the settings screen opens. A failure, for example when it
        // is not bound, is ignored.
        try{
            smartTracker.unbind(mainContext);
        }catch (Exception e){}

        // This flag is set even when the kind matches no branch below. Kinds other than 1, 2, 3
        // and 5 open no screen, but the tracker is still unbound.
        listview_reload=true;
        // device_array_position starts at -1 and must be set to a valid index before this is
        // called. An out-of-range value throws here, and nothing in this method catches it.
        if(device_array.get(device_array_position).getKind()==1){//택트(Tag)일경우
            Intent intent=new Intent(getApplicationContext(),Detail_Tag_Setting.class);
            intent.putExtra("position",device_array_position);
            // setting_tab_change is cleared after each launch so it cannot carry over into a later
            // call.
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

    /**
     * Replaces every stored device with the "device" array held in jsonObject, then pushes the
     * device info to the tracker for the first user.
     */
    public void update_deviceinfo(){
        // The table is emptied before any parsing. A parse error stops the loop: devices already
        // added stay, and the rest are not restored. If jsonObject has no "device" key, for
        // example while it is still the empty initial object, the table is left empty.
        dbHelper.device_all_delete();
        try {
            jarray=new JSONArray(jsonObject.getString("device"));
            // This walks the array from the end, so rows are inserted in reverse of the server
            // order. For three entries, index 2 goes in first and index 0 last.
            for(int i=jarray.length()-1;i>=0;i--) {
                // Each "mac" value must contain a dash. The part after the first dash becomes the
                // first argument and the part before it the second. For example, "X-Y" gives "Y"
                // then "X". A value with no dash throws on [1], which ends the loop. Pieces after
                // a second dash are dropped.
                dbHelper.addDevice(new Device(jarray.getJSONObject(i).getString("mac").split("-")[1]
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
                        ,jarray.getJSONObject(i).getInt("sos_phone_alarm")
                        ,jarray.getJSONObject(i).getInt("sos_device_alarm")
                        ,jarray.getJSONObject(i).getInt("sos_location_check")
                        ,jarray.getJSONObject(i).getInt("sos_record_check")
                        ,jarray.getJSONObject(i).getInt("sos_video_record_check")
                        ,jarray.getJSONObject(i).getInt("sos_alarm_volume")
                        ,jarray.getJSONObject(i).getString("firmware")
                        ,jarray.getJSONObject(i).getInt("sos_alarm_kind")
                        ,jarray.getJSONObject(i).getString("sos_alarm_content")
                        ,jarray.getJSONObject(i).getInt("camera_mode")
                        ,jarray.getJSONObject(i).getString("sos_alarm_country")));
            }
        } catch (Exception e) {
        }
        // Local accounts are identified by email and all others by unique id. logout_ok uses the
        // same rule. An empty user_array throws here, and the throw is swallowed.
        try{
            if(user_array.get(0).getSocial_login().equals("local")) {
                smartTracker.update_deviceinfo(user_array.get(0).getEmail(),user_array.get(0).getSocial_login());
            }
            else{
                smartTracker.update_deviceinfo(user_array.get(0).getUnique_id(),user_array.get(0).getSocial_login());
            }
        }catch (Exception e){}

    }

    public void viewpager_next(){
        // Paging is ignored while the loading screen is up.
        if(!loading_btn_flag)
            sos_viewPager.setCurrentItem(1,true);
    }


    /**
     * Adds the side menu over the current content as two layers, a blank touch area and the menu
     * itself, then fills in the user details and wires each entry.
     */
    public void side_menu_click(){
        side_menu_first_flag=true;
        // This guard keeps the overlay from being added twice. It is never cleared here, so later
        // calls do nothing until something else resets it. side_menu_first_flag is set on every
        // call, even when the guard blocks.
        if(!side_menu_flag){
            side_menu_flag=true;
            LayoutInflater menu_layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            blank_layout=(LinearLayout)menu_layoutInflater.inflate(R.layout.blank_layout,null);
            LinearLayout.LayoutParams paramlinear2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The blank layer is added first so the menu added next draws above it. Touches on the
            // blank area then reach the gesture listener set below.
            win.addContentView(blank_layout, paramlinear2);



            menu_layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            side_menu_layout=(LinearLayout)menu_layoutInflater.inflate(R.layout.side_menu,null);
            LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            win.addContentView(side_menu_layout, paramlinear);


            Animation sideInputAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_menu_input);
            side_menu_layout.startAnimation(sideInputAnim);

            GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
            View.OnTouchListener gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            // findViewById can reach these views only because the inflated layouts were just
            // attached to the window's content.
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
            // pInfo stays null if the package lookup fails.
            String nowVersion = pInfo.versionName;

            side_menu_version_1.setText(getString(R.string.app_name));
            side_menu_version_2.setText("v"+nowVersion);

            side_menu_app_id_text.setText(user_array.get(0).getApp_id());
            // The display name falls back from real name, to name, to email. If all three are
            // empty, the layout's own text stays.
            if(!user_array.get(0).getReal_name().equals("")){
                side_menu_email_text.setText(user_array.get(0).getReal_name());
            }else if(user_array.get(0).getReal_name().equals("")&&!user_array.get(0).getName().equals("")){
                side_menu_email_text.setText(user_array.get(0).getName());
            }else if(user_array.get(0).getReal_name().equals("")&&user_array.get(0).getName().equals("")&&!user_array.get(0).getEmail().equals("")){
                side_menu_email_text.setText(user_array.get(0).getEmail());
            }

            // For local accounts the email always replaces the name chosen above.
            if(user_array.get(0).getSocial_login().equals("local")){
                social_img.setImageResource(R.drawable.side_local);
                side_menu_email_text.setText(user_array.get(0).getEmail());
                side_menu_app_id_text.setText(user_array.get(0).getApp_id());
            }

            else{
                // An unrecognised provider leaves the image from the layout unchanged.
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

                // Social accounts get the same name fallback as above, applied again after the
                // image is set.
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
                    // Only "ko", "en" and "ja" add a "link" extra. Any other value, including the
                    // empty default, opens the screen without one.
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
                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "logout_popup");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
                    intent.putExtras(bundle);
                    // The confirmation popup is started through a one-shot PendingIntent. A
                    // cancelled intent is ignored, so the tap then does nothing.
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
        // Message code 2 is posted so the handler makes the change on its own thread instead of
        // the caller's.
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }


    public void logout_ok(){
        // The flag is set before the request. It is cleared here only if starting the task throws.
        logout_flag=true;
        // This applies the same id rule as update_deviceinfo: email for local accounts, unique id
        // otherwise.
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



}
