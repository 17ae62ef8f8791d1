package ehi.keepit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ehi.keepit_library.SmartTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.UnsupportedEncodingException;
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

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends AppCompatActivity {
    private String user_id = "";
    private String encode_id = "";
    private DBHelper dbHelper;
    private DBHelper_User dbHelper_user;
    String  sdPath;
    private Date mDate ;
    public ArrayList<Device> device_array;

    // Widgets
    LinearLayout side_menu_layout;
    RelativeLayout loading_layout;

    private boolean side_menu_flag = false;

    loadingThread loading_thread;
    private boolean loading_thread_flag = false;
    private boolean loading_btn_flag = false;

    // Variable
    public int device_array_position = -1;
    public boolean expandable_flag =false;
    public boolean viewpager_reload = false;
    public boolean listview_reload = false;
    private String setting_reload_kind = "";

    static Context mainContext;
    // Broadcast
    private IntentFilter mIntentFilter;

    SmartTracker smartTracker;


    private boolean logout_flag = false;
    private boolean side_menu_first_flag = false;

    Window win;

    private boolean nearby_thread_flag = false;
    private boolean device1_start =false;
    private boolean device2_start =false;
    private boolean device3_start =false;
    private boolean device4_start =false;
    private boolean device5_start =false;

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    public void logout_success(){ //로그아웃을 실행시켜주는 함수

        // db에서 사용자, 장치, SOS 데이터를 삭제해준다
        dbHelper.user_delete();
        dbHelper.device_all_delete();
        dbHelper.sos_all_delete();


        //여기서 로그인 정보를 지워준다. 정보가 있어야 자동로그인 때문에 앱을 계속 시작하면 로그인 DB테이블에서
        //uset_email을 찾는데서 오류가 나서 db에러가 뜬다
        try {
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

        // The relaunched activity can read this extra to tell a logout restart from a normal
        // start.
        intent.putExtra("logout", true);

        //현재 액티비티에서 인텐트로 애플리케이션을 재설정하도록 해준다
        getApplicationContext().startActivity(intent);
        //시스템도 꺼준다
        System.exit(0);
    }

    public void setting_reload(String setting_reload_kind){
        // 삭제일 경우는 모든 데이터를 리셋하고 갱신해줘가나 뷰를 삭제해야한다..
        // 다른 경우는 리스트 갱신

        // DB에서 갱신된 장치 리스트 데이터를 갱신한다
        device_array = dbHelper.getAllDeviceData();
        Collections.reverse(device_array);


        viewpager_reload = true;
        listview_reload = true;

        this.setting_reload_kind = setting_reload_kind;


        // Unregistering first keeps mReceiver from being registered twice when this method runs
        // more than once. Any failure here is ignored so the register call below still runs.
        try{
            //현재 BLE서비스 Broadcast를 동작하고 있으면 unregister해준다 안하면 종료가 안된다
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);}
        catch (Exception e){
        }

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


        // After a delete, the old positions no longer match the list. With devices left, the view
        // restarts at slot 0 (what=1, arg1=1). With none left, the position becomes -1, this
        // activity finishes and what=3 is sent. onResume checks the same "delete" value so it does
        // not refresh during that shutdown.
        if(setting_reload_kind.equals("delete")){ // 갱신 포지션을 0으로 만들어서 첫번째 화면을 초기화해서 그려주어야 한다
            if(device_array.size() > 0){
                //갱신할 포지션을 정해서 메세지를 보낸다
                device_array_position = 0;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1= 1;
                handler.sendMessage(msg);

            }else{
                device_array_position = -1;
                //현재 액티비티를 종료해준다
                ((MainActivity) mainContext).finish();
                //개체가 하나도 없어서 프래그먼트를 다 날려버려야한다, 새로운 액티비티로 가야한다
                Message msg = new Message();
                msg.what = 3;

                handler.sendMessage(msg);
            }

        }else{ //장치가 삭제된게 아니고 설정만 바꾼 상태이다 // 따라서 페어링 장치가 변하지 않았기 때문에 뷰페이저를 전부 갱신해주면 된다.
            // Only settings changed, so the device set is the same and every page is redrawn; arg1
            // carries the device count.
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = device_array.size();

            handler.sendMessage(msg);
        }
    }

    //파라미터로 들어오는 List의 내용을 URL쿼리 텍스트로 만든다
    private String getURLQuery(List<BasicNameValuePair> nameValuePairs) {

        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // Pairs are joined with "&" and each name and value is form-encoded. Example: ("a","1 2"),
        // ("b","x&y") gives "a=1+2&b=x%26y". An empty list gives "". If encoding fails, that pair
        // adds no text, but its "&" is already written.
        for (BasicNameValuePair nameValuePair : nameValuePairs) {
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

        AESCrypto.getInstance();
        encode_id = AESCrypto.AES_Encode(user_id);

    }

    /**
     * Overlay timer: one tick per 100 ms. At tick 150, about 15 s, it sends what=15 once and keeps
     * looping until loading_thread_flag is cleared.
     */
    private class loadingThread extends Thread{

        private int thread_time = 0;

        /**
         * The flag is set here rather than in run(), so it is already true when the loop first
         * checks it after start().
         */
        public loadingThread(){
            loading_thread_flag = true;
        }
        /**
         * Clears the loop flag and sends the same what=15 message as the timeout, so both paths
         * end in one handler case.
         */
        public void loadingThread_stop(){
            loading_thread_flag = false;
            Message msg = new Message();
            msg.what = 15;
            handler.sendMessage(msg);
        }
        public void run(){
            while(loading_thread_flag) {
                try {
                    if(thread_time == 150){
                        Message msg = new Message();
                        msg.what=15;
                        handler.sendMessage(msg);
                    }
                    Thread.sleep(100);
                    thread_time++;
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * The overlay is added on top of the current content with win.addContentView. loading_img can
     * only be found after the overlay is attached.
     */
    private void loading_start(){
        loading_thread = new loadingThread();
        loading_thread.start();
        loading_btn_flag = true;

        //로딩 레이아웃을 인플레이션 시켜서 표시해준다
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loading_layout =(RelativeLayout)inflater.inflate(R.layout.loading_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        win.addContentView(loading_layout, layoutParams);

        ImageView image =(ImageView)findViewById(R.id.loading_img);
        //이미지뷰를 회전시켜준다. 로딩 이미지를 회전시켜준다
        image.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.loading_rotate));
    }

    //BLEService가 동작중인지 확인하는 함수
    public boolean isServiceRunningCheck(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if("ehi.keepit_library.BLEservice".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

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
        // Finishes the activity when another app's task is on top, so returning to the app starts
        // it again.
        if (isApplicationSentToBackground(this))
            finish();
        super.onPause();
    }

    /**
     * Returns true only when the top task's top activity belongs to another package. An empty task
     * list returns false.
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
     * Each teardown step has its own try, so a failure in one still lets the receiver, scan and
     * bind cleanup that follow run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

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
    }

    /**
     * Appends one line to a per-day file, KEEPIT_LOG/keepit_log<yyyyMMdd>.txt. The whole file is
     * read, the new entry is added and the file is rewritten. Each older line gets "\n" back when
     * it is re-read, and the newest entry is written without one.
     */
    public void log_fileIO(String message){

        //단말의 내부 저장 공간을 가져오지 않고 외부 sd카드 물리적인 주소를 가져온다
        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG";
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

            StringBuilder textBuilder = new StringBuilder();
            for (String line = buf2.readLine(); line != null; line = buf2.readLine()) {
                textBuilder.append(line + "\n");
            }

            long now3 = System.currentTimeMillis();
            // 현재시간을 date 변수에 저장한다.
            mDate = new Date(now3);

            // Each entry is prefixed with a yyyyMMdd_HHmmss timestamp. Locale.US keeps the digits
            // ASCII on every device.
            textBuilder.append("[" + mFormat.format(mDate) + "]"+message);

            //textBuilder에 담긴 텍스트 내용들을 파일에 쓴다
            //BufferedWriterFactory.create 메소드는 파일을 쓸 수 있게 오픈만 해주는 역할임
            buf = BufferedWriterFactory.create(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KEEPIT_LOG", "keepit_log"+dateTime_date.format(mDate)+".txt");
            buf.write(textBuilder.toString());

        }catch (Exception e){
            Log.e("file error",":"+e);
        }

        // If the reader or writer never opened, the close call throws on null; that exception is
        // caught and logged like any other close error.
        try {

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
     * Per-device nearby window for slots 0..4. Each slot starts at 30 and drops by one per 1 s
     * pass, so about 30 s. Reaching state 2 ends the count at once. A slot still at state 1 when
     * its count hits 0 goes back to 0. device_array must hold more entries than the highest slot
     * used, or get(index) throws.
     */
    class nearbyThread extends Thread {

        private boolean isPlay = false;

        private int time1 = 0;
        private int time2 = 0;
        private int time3 = 0;
        private int time4 = 0;
        private int time5 = 0;


        public nearbyThread(int position) {
            // State 2 is kept as is; any other state is shown as 1 while the window runs.
            if(position == 0) {
                time1 = 30;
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

        /**
         * Restarts slot 0's 30 s window and sets nearby_thread_flag again. A loop that has already
         * exited does not resume; a new thread must be started.
         */
        public void reset1(){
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

        /**
         * Only zeroes the count. The next pass clears device1_start and moves state 1 back to 0.
         */
        public void stop1(){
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

        /**
         * Ends the loop after the current pass. The start flags are cleared here, so states still
         * at 1 are not moved back to 0.
         */
        public void stopThread(){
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

        /**
         * Every exception in a pass is swallowed. The loop then continues at once without the 1 s
         * sleep.
         */
        public void run() {
            super.run();
            while (nearby_thread_flag) {
                try {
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

                    // The loop ends once no slot is active. The what=6, arg1=2 message below is
                    // still sent on that last pass.
                    if(!device1_start && !device2_start && !device3_start && !device4_start && !device5_start){
                        nearby_thread_flag = false;
                    }

                    Message msg = new Message();
                    msg.what=6;
                    msg.arg1=2;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);

                } catch (Exception e) {
                }

            }

        }
    }
}
