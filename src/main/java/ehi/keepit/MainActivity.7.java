package ehi.keepit;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    LinearLayout blank_layout;
    LinearLayout setting_expandable_layout;
    LinearLayout side_menu_layout;

    private DBHelper dbHelper;

    public ArrayList<Device> device_array;
    private ArrayList<User> user_array;

    Fragment cur_fragment = new Fragment();

    /**
     * -1 means no device has been selected yet.
     */
    public int device_array_position = -1;

    SmartTracker smartTracker;

    static Context mainContext;

    private String user_id = "";
    private String encode_id = "";

    private boolean side_menu_flag = false;


    private boolean button_flag = false;
    private String macupdate_flag = "";



    private JSONObject jsonObject = new JSONObject();
    private JSONArray jarray = new JSONArray();

    private boolean logout_flag = false;

    /**
     * 로그아웃 요청을 서버에 보내는 AsyncTask입니다.
     */
    class HttpTask_logout extends AsyncTask<Void, Void, String> {
        String urlString = "https://service-host.example/logout_android.php";
        String response ="";

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL(urlString);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Checks the session's certificate against the fixed service host name,
                        // not against the hostname argument.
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

                // encode_id holds whatever encDes() last produced; if encDes() threw above, this
                // is the earlier value, empty before the first success.
                params.add(new BasicNameValuePair("id", encode_id));

                // At least one stored user is needed: an empty user_array throws here, and only
                // encoding and I/O exceptions are caught below.
                params.add(new BasicNameValuePair("social_login", user_array.get(0).getSocial_login()));

                // Opening the output stream already connects and sends the request, so the later
                // connect() call has no further effect.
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
                // Any status other than 200 leaves builder empty, which the check below treats as
                // a failed logout.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                // Local data is cleared only after the server answers exactly "success" once
                // trimmed; tracker logout and unbind failures are ignored so the deletes still
                // run.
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
                    // The same "internet_disable" message is shown for a server refusal and for
                    // the connection failures below.
                    extras_fail_1.putString("Message", "internet_disable");
                    Intent intent_fail_1 = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent_fail_1.putExtras(extras_fail_1);
                    PendingIntent pie_fail_1 = PendingIntent.getActivity(getApplicationContext(), 0, intent_fail_1, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pie_fail_1.send();
                    } catch (PendingIntent.CanceledException e) {
                    }
                    // Only this branch resets logout_flag; the exception paths below leave it as
                    // it was.
                    logout_flag = false;
                }
                // response is never assigned, so success and a server refusal both return an empty
                // string, while the catches fall through to null.
                return response;
            } catch (UnsupportedEncodingException e) {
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
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strJson) {
            // The result is not used; every outcome is handled inside doInBackground.
            super.onPostExecute(strJson);
        }

    }

    class HttpTask_getdevice extends AsyncTask<Void, Void, String> {
        String urlString = "https://service-host.example/getdevice.php";
        String response = "";

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL(urlString);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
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

                // Local accounts are identified by email, every other social_login value by
                // unique_id.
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
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    reader.close();
                }

                conn.disconnect();

                // If the body is not a JSON object, jsonObject keeps its previous value; for the
                // initial empty object, getString("device") below throws into the catch.
                try {
                    jsonObject = new JSONObject(builder.toString().trim());
                } catch (Exception e) {

                }

                ArrayList<String> tmp_mac = new ArrayList<>();
                ArrayList<String> tmp_name = new ArrayList<>();

                try {
                    jarray = new JSONArray(jsonObject.getString("device"));
                    for (int i = 0; i < jarray.length(); i++) {
                        // Keeps the text between the first and second hyphen of each mac, so
                        // "ab-cd" yields "cd"; a mac without a hyphen throws, and the catch below
                        // ends the task with an empty result.
                        tmp_mac.add(jarray.getJSONObject(i).getString("mac").split("-")[1]);
                        tmp_name.add(jarray.getJSONObject(i).getString("devicename"));
                    }

                    // Checking the size first guarantees tmp_mac and tmp_name have an entry for
                    // every index the loop below reads.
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
                        // Every return inside this try clears button_flag; the I/O catches further
                        // down return null without touching it.
                        button_flag = false;
                        return "false";
                    }

                    // The comparison goes by position, so the same devices in a different order
                    // still count as a changed list and show the update popup.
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

                        // Reached only when the server list matches the stored one in size, order,
                        // mac and name.
                        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                    }catch (Exception e){}


                    // adddevice는 기기 등록 액티비티로 이동
                    if(macupdate_flag.equals("adddevice")) {
                        try{
                            loading_thread.loadingThread_stop();
                        }catch (Exception e){}
                        Intent intent = new Intent(getApplicationContext(), Registration_select.class);
                        startActivity(intent);
                        // This unbind is not wrapped, so if it throws, finish() is skipped and the
                        // catch below returns an empty string.
                        smartTracker.unbind(mainContext);
                        finish();
                        button_flag = false;
                        return "true";
                    } else {
                        try{
                            loading_thread.loadingThread_stop();
                        }catch (Exception e){}
                        // Any macupdate_flag other than "adddevice", including the initial empty
                        // string, opens detail settings for the first device.
                        detail_setting_start(0);
                        button_flag = false;
                        return "true";
                    }

                } catch (Exception e) {
                    button_flag = false;
                    Log.e(" ", "exception :" + e);
                    return response;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            // Runs on every outcome, including the null returns after I/O failures; stop failures
            // are ignored since the branches above may already have stopped it.
            try{
                loading_thread.loadingThread_stop();
            }catch (Exception e){}
        }

    }


    loadingThread loading_thread;

//*******************************************************************************************
    // Swipe event
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        //스와이프 event
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // velocityX is in pixels per second; only a right-to-left fling faster than 100 closes
            // the menu, a left-to-right one does nothing.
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
                    // The listener removes blank_layout once the closing animation ends.
                    animation.setAnimationListener(new AnimationListener());
                    side_menu_flag = false;
                }catch (Exception e){}
            }


            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            try{
                //닫기
                Animation animation =
                        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_menu_output);
                // If the menu is already closed, getParent() is null and removeView throws into
                // the empty catch, so extra taps do nothing.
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
            // Returning true from onDown lets the detector go on to report onFling and
            // onSingleTapUp for the same gesture.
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
            // With a count of 1 the pager only asks for position 0, so case 1 and the upper bound
            // of 2 below are never reached through it.
            return 1;
        }

        // ViewPager 내부 항목 반환
        @Override
        public Fragment getItem(int position) {
            if (position >= 0 && 2 > position) {
                switch (position){
                    case 0:
                        //SOS, Mom, Pet 일 때와 모두 다 동일.
                        try{
                            // Kinds 1, 2, 3 and 5 all get the same fragment; any other kind, or
                            // device_array_position still at -1, leaves cur_fragment as the
                            // previous fragment, an empty one at first.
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
            // POSITION_NONE makes the pager rebuild its fragment on every notifyDataSetChanged().
            return POSITION_NONE;
        }

    }//viewpageadapter_device class ends


//*******************************************************************************************
    private final class AnimationListener implements Animation.AnimationListener {
        @Override public void onAnimationEnd(Animation animation) {
            ViewManager vg = (ViewManager)(blank_layout.getParent());
            vg.removeView(blank_layout);
        }
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationStart(Animation animation) {}
    }

    private final class AnimationListener2 implements Animation.AnimationListener {
        @Override public void onAnimationEnd(Animation animation) {
            LinearLayout main_layout = (LinearLayout)findViewById(R.id.main_activity_layout);
            // Alpha 0 hides the main layout while it keeps its place in the hierarchy.
            main_layout.setAlpha(0);
        }
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationStart(Animation animation) {}
    }

    private final class AnimationListener3 implements Animation.AnimationListener {
        @Override public void onAnimationEnd(Animation animation) {
            ViewManager vg = (ViewManager)(setting_expandable_layout.getParent());
            vg.removeView(setting_expandable_layout);
        }
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationStart(Animation animation) {}
    }

    private final class AnimationListener_first_click implements Animation.AnimationListener{
        /**
         * The pager is refreshed only after the first-click animation finishes.
         */
        @Override public void onAnimationEnd(Animation animation) { viewpager_refresh(); }
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override public void onAnimationStart(Animation animation) {}
    }

}
