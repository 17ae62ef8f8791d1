package ehi.keepit;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import ehi.keepit_library.SmartTracker;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    //광고 뷰
    View advertising_view;
    //장치 viewpager
    ViewPager sos_viewPager;
    View sos_view;

    //프레임레이아웃
    FrameLayout frame;
    //프레임레이아웃의 현재 높이
    private int current_viewpager_height;

    //펜던트 상태를 보여주는 이미지 뷰
    ImageView main_state_img;
    //사용 버튼 이미지 뷰
    ImageView main_used_img;

    //버튼 딜레이 플래그
    private boolean loading_btn_flag = false;

    //선택된 디바이스 포지션, -1 은 아직 선택되지 않은 상태
    public int device_array_position = -1;

    //viewpager 포지션
    private int viewpager_page = -1;
    //viewpager 쓰레드
    Thread viewpager_thread = null;


    //튜토리얼 다시보지 않기 체크 여부
    boolean tutorial_check_flag = false;
    //상세 설정에서 돌아온 경우 이전 viewpager 페이지를 유지하기 위한 플래그
    public boolean detail_setting_flag = false;
    public boolean listview_reload = false;
    SmartTracker smartTracker;

    //현재 작업의 로그 활성화
    private boolean log_fileIO_flag = false;

    //사이드 메뉴 버튼 클릭
    View.OnClickListener sidemenu_btn = new View.OnClickListener() {
        public void onClick(View view) {
            // Side menu taps are ignored while loading_btn_flag is set; the use button is gated
            // the same way.
            if(!loading_btn_flag) {
                side_menu_click();
            }
        }
    };

    //사용 버튼 클릭
    View.OnClickListener used_btn_click = new View.OnClickListener() {
        public void onClick(View view) {
            if(!loading_btn_flag) {
                used_btn_click();
            }
        }
    };



    //디바이스가 선택되어 있으면 세팅을 다시 불러온다.
    @Override
    protected void onStart() {
        super.onStart();
        if (log_fileIO_flag) {
            log_fileIO("mainactivity onStart()");
        }
        // -1 means no device has been chosen, so settings are reloaded only after the first list
        // selection.
        if (device_array_position != -1) {
            setting_reload("");
        }
    }

    //위치 설정 화면으로 이동
    public void location_mode_setting(){
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    //리스트뷰 애니메이션 시작부분
    public void list1_anim() {
        // arg1 is the 1-based row number (1 to 5), while listview_click takes the 0-based index.
        // The same pairing holds in list2_anim to list5_anim.
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 1;
        handler.sendMessage(msg);
        listview_click(0);
    }

    public void list2_anim() {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 2;
        handler.sendMessage(msg);
        listview_click(1);
    }

    public void list3_anim() {
       Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 3;
        handler.sendMessage(msg);
        listview_click(2);
    }

    public void list4_anim() {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 4;
        handler.sendMessage(msg);
        listview_click(3);
    }

    public void list5_anim() {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = 5;
        handler.sendMessage(msg);
        listview_click(4);
    }


    //튜토리얼 팝업창 레이아웃
    LinearLayout app_tutorial_layout;


    public ArrayList<Device> device_array;
    //삭제 안내 팝업창 레이아웃
    RelativeLayout app_delete_layout;
    RelativeLayout app_delete_small_layout;

    //윈도우창 설정
    Window win;
    //튜토리얼 팝업창을 띄워주는 함수
    public void app_tutorial_popup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);

        //해상도에 따라 작은 팝업뷰를 보여줄지 아닐지 구분해준다.
        if((getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) <= 0.5 && (getResources().getDisplayMetrics().density -  (int) getResources().getDisplayMetrics().density) != 0) {
            // Picks the small layout only when the fractional part of the density is above 0 and
            // at most 0.5. For example, 1.5 and 1.33 get the small layout, while 2.0, 3.0 and 2.75
            // get the regular one. The same rule picks the small delete popup and the shorter
            // frame height.
            app_tutorial_layout = (LinearLayout) inflater.inflate(R.layout.app_tutorial_popup_small, null);
        }else {
            app_tutorial_layout = (LinearLayout) inflater.inflate(R.layout.app_tutorial_popup, null);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The popup is laid over the existing content at full size instead of replacing it.
        // Closing it means removing it from its parent again.
        win.addContentView(app_tutorial_layout, layoutParams);

        //폰트 로드
        Typeface NON_REGULAR = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface NON_LIGHT = Typeface.createFromAsset(getAssets(), "NotoSans-Regular.ttf");
        Typeface NON_MEDIUM = Typeface.createFromAsset(getAssets(), "NotoSans-Medium.ttf");

        int tutorial_height;

        //해상도 폭
        int display_width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        // These lookups go through the activity window, so they find the popup's views only
        // because addContentView ran just above. Moving them earlier would return null.
        TextView middle_textview = (TextView)findViewById(R.id.app_tutorial_middle_text);
        TextView bottom_textview = (TextView)findViewById(R.id.app_tutorial_bottom_text);

        LayoutInflater top_inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);

        RelativeLayout top_layout = (RelativeLayout)findViewById(R.id.tutorial_top_layout);

        //화면 폭(dp) 기준으로 높이를 설정한다.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Converts the screen width from pixels to dp. For example, 1080 px at densityDpi 480
        // gives 1080 / 3 = 360 dp.
        float dip_width = metrics.widthPixels / (metrics.densityDpi / 160f);
        int display_height = metrics.heightPixels;

        // Scales the top area to 283 dp for every 360 dp of screen width. A 360 dp screen gets 283
        // dp; a 411 dp screen gets about 323 dp.
        tutorial_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (283 * dip_width) / 360, getResources().getDisplayMetrics());

        top_layout.getLayoutParams().height = tutorial_height;
        top_layout.requestLayout();

        //높이만 맞춰서

        tutorial_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dip_width * 142) / 360, getResources().getDisplayMetrics());

        // The image area and image view both get 142/360 of the dp width, so 142 dp on a 360 dp
        // screen, keeping the same ratio as the top area.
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

        //x 버튼 클릭시 이벤트
        x_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the popup was already removed, getParent() is null and the call throws. That
                // is swallowed, so a second tap does nothing.
                try {
                    ((ViewManager) app_tutorial_layout.getParent()).removeView(app_tutorial_layout);
                } catch (Exception e) {
                }
            }
        });

        //체크박스 클릭시 이벤트
        checkbox_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stored "flag" is "false" when "don't show again" is checked and "" when
                // unchecked. The delete popup shows the tutorial for every value except "false".
                // The in-memory flag always starts unchecked.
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
            app_delete_layout = (RelativeLayout) inflater.inflate(R.layout.app_delete_popup_small, null);
        }else {
            app_delete_layout = (RelativeLayout) inflater.inflate(R.layout.app_delete_popup, null);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        win.addContentView(app_delete_layout, layoutParams);
        //x 버튼
        ImageView x_btn = (ImageView)findViewById(R.id.app_delete_popup_x_btn);
        //확인 버튼
        Button confirm_btn = (Button)findViewById(R.id.app_delete_popup_confirm_btn);


        x_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ((ViewManager) app_delete_layout.getParent()).removeView(app_delete_layout);
                }catch (Exception e){

                }
                // The small delete layout is removed too. If it is null or not attached, the
                // exception is ignored so the tutorial check below still runs.
                try {
                    ((ViewManager) app_delete_small_layout.getParent()).removeView(app_delete_small_layout);
                }catch (Exception e){

                }
                // Closing the delete popup chains into the tutorial popup unless the user stored
                // "don't show again".
                SharedPreferences preferences = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
                if(!preferences.getString("flag","").equals("false")) {
                    app_tutorial_popup();
                }
            }
        });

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
            // Stops the page thread before the frame is rebuilt. If it was never started, the null
            // reference throws and is ignored.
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
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 358, getResources().getDisplayMetrics());
            }else {
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 373, getResources().getDisplayMetrics());
            }

            //현재 프레임 높이를 저장해둔다.
            current_viewpager_height = frame.getHeight();
            //프레임 뷰에 대한 애니메이션 사용을 위해 생성
            ResizeAnimation resizeAnimation = new ResizeAnimation(frame, height, current_viewpager_height);
            resizeAnimation.setDuration(500);
            //frame 뷰에 애니메이션 시작하기
            frame.startAnimation(resizeAnimation);
            //프레임뷰 애니메이션이 종료된경우
            resizeAnimation.setAnimationListener(new AnimationListener_first_click());
            // viewpager_refresh reads device_array_position when the animation ends, so the
            // position must be stored here before then.
            device_array_position = pos;
            try {
                frame.removeView(advertising_view);
            }catch (Exception e){

            }
        }else {
            //이후 리스트 클릭때에는 클릭한 포지션으로 viewpager 를 새로 생성한다.
            device_array_position = pos;
            viewpager_refresh();
        }
    }

    //최초 리스트 클릭 애니메이션이 끝나면 viewpager 를 생성한다.
    private final class AnimationListener_first_click implements Animation.AnimationListener {
        public void onAnimationRepeat(Animation arg0) {
        }
        public void onAnimationStart(Animation arg0) {
        }
        public void onAnimationEnd(Animation arg0) {
            viewpager_refresh();
        }

    }

    //viewpager 를 새로 갱신 하는 함수
    public void viewpager_refresh() {

        //안내 텍스트뷰를 숨기고 리스트 뷰를 보여준다.
        findViewById(R.id.main_null_textview).setVisibility(View.GONE);
        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        frame = (FrameLayout)findViewById(R.id.main_frame_layout);

        //프레임레이아웃에 main_frame_device 를 추가한다.
        sos_view = null;
        // Passing frame as the parent gives the view frame-sized layout params. attachToRoot is
        // false because addView below attaches it after the advertising view is removed.
        sos_view = inflater.inflate(R.layout.main_frame_device, frame, false);


        //광고 뷰를 제거해준다.
        try {
            frame.removeView(advertising_view);
        }catch (Exception e){

        }

        frame.addView(sos_view) ;
        //anim 폴더에있는 xml 애니메이션을 읽어와 적용하기 위한 코드
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.device_viewpager_fadein);
        sos_view.startAnimation(anim);

        //viewpager 를 세팅해준다.
        sos_viewPager = (ViewPager) findViewById(R.id.main_device_pager);
        sos_viewPager.setAdapter(new adapter_device(getSupportFragmentManager()));

        //초기 페이지를 세팅해준다.
        if(detail_setting_flag){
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
            // getUsed() == 1 shows the "on" tag and any other value the other tag. If no valid
            // position is selected, the lookup throws and the image is left unchanged.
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
                // Only pages 0 and 1 are remembered. Any other page leaves viewpager_page at its
                // previous value.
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
        return smartTracker.getTrackers_state(addr);
    }

    public void send_dd(){
        try {
            // Acts on the currently selected device. With no valid selection the lookup throws,
            // the exception is ignored, and nothing is sent.
            smartTracker.send_dd(device_array.get(device_array_position).getMac());
        }catch (Exception e){

        }

    }

    public void send_ee() {
        try {
            smartTracker.send_ee(device_array.get(device_array_position).getMac());
        }catch (Exception e){
        }

    }

    //스캔 실행 플래그
    private boolean nearby_flag = false;
    //스캔을 시작하는 함수
    public void scan_start() {

        try{
            // The flag is set before the call, so it stays true even if scan_start throws.
            // scan_stop clears it the same way.
            nearby_flag = true;
            smartTracker.scan_start();
        }catch (Exception e) {

        }
    }
    //스캔을 종료하는 함수
    public void scan_stop() {
        try {
            nearby_flag = false;
            smartTracker.scan_stop();

        }catch (Exception e) {

        }

    }
        //사용자 이름 설정
        public void setUser_name(String Mac) {
            try {
                smartTracker.setUser_name(Mac);
            }catch (Exception e){
            }
        }

        //Map 버튼 클릭시 위치 기기 애러 팝업
        public void map_location_popup () {

        Bundle bundle = new Bundle();
        bundle.putString("Message","map_location_false");
        Intent intent = new Intent(getApplicationContext(), PopupActivity_twobtn.class);
        intent.putExtras(bundle);

        // The popup is launched by sending a one-shot PendingIntent at once. A cancelled intent is
        // ignored, so no popup appears.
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
        if(!loading_btn_flag) {
            boolean network_flag;
            // The braces only scope the lookup. Any active network counts as available, whether or
            // not it is fully connected.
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
                // If MapActivity cannot be started, the user sees the same internet_disable popup
                // as when there is no network.
                try {
                    if(log_fileIO_flag) {
                        log_fileIO("MainActivity map_btn_click MapActivity start");
                    }
                    Intent map_intent = new Intent(getApplicationContext(), MapActivity.class);
                    // Passes the current selection, which is -1 if no device has been chosen yet.
                    map_intent.putExtra("device_position", device_array_position);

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
                    // Unlike map_btn_click, the device comes from the caller rather than the
                    // current selection.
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
        // loading_start runs before the toggle. A device whose getUsed() is 1 is set unused; any
        // other value is set used.
        loading_start();

        try {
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
        // Only rows 0 to 4 have an animation and reselect the device. Other positions skip this
        // but are still toggled below.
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
        // Toggles the tapped row's device, which for rows 0 to 4 has just become the selected
        // device through listview_click.
        if(device_array.get(list_view_position).getUsed() == 1) {
            smartTracker.setTrackers_used(device_array.get(list_view_position).getMac(),false);
        }else {
            smartTracker.setTrackers_used(device_array.get(list_view_position).getMac(),true);
        }
        } catch (Exception e) {
        }

    }

}
