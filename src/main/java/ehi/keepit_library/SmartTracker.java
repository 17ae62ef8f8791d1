/*
 * Wraps a bound Android service, BLEservice, so an app can configure and query Bluetooth trackers
 * through the Bind remote interface. Either constructor starts the service if it is not running,
 * passing initial settings as intent extras, and then binds to it. srvConn stores the binder in
 * mBind and announces readiness with a local broadcast whose action is mBroadcastBind. Every other
 * public method forwards one call to mBind inside a try block. Calls made before that broadcast,
 * or calls that fail, return a default result or do nothing. logout and unbind release the
 * binding, and logout also stops the service.
 */
package ehi.keepit_library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class SmartTracker {

    /**
     * _context is kept for the connection callback's broadcast and for logout, both of which run
     * after the constructor has returned.
     */
    Context _context;
    /**
     * mBind is null until onServiceConnected runs and again after onServiceDisconnected; every
     * forwarding method reaches the service only through it.
     */
    Bind mBind;

    /**
     * Action string of the local broadcast sent once mBind is set; callers need to wait for it
     * before the forwarding methods can reach the service.
     */
    public static final String mBroadcastBind = "mBroadcastBind";

    ServiceConnection srvConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stub.asInterface turns the raw binder into the Bind proxy that all the forwarding
            // methods call.
            mBind = Bind.Stub.asInterface(service);
            Intent intent = new Intent();
            intent.setAction(mBroadcastBind);
            // LocalBroadcastManager delivers only inside this app's process, so only receivers
            // registered through it for this action see the ready signal.
            LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Android calls this only when the service's process is lost, not on unbindService, so
            // after an ordinary unbind mBind still holds the old proxy.
            mBind = null;
        }
    };

    //처음 SmartTracker 정의시
    public SmartTracker(Context context,String unique_id, String social_login) {
        Intent serviceintent;
        _context = context;

        // When the service is already running no extras are sent, so the unique_id and
        // social_login passed here are not delivered; the instance only binds.
        if (isServiceRunningCheck(context)) {
            if (mBind == null) {
                serviceintent = new Intent(context, BLEservice.class);
                context.bindService(serviceintent, srvConn, Context.BIND_AUTO_CREATE);
            }
        } else {
            serviceintent = new Intent(context, BLEservice.class);
            // putExtra로 데이터를 넘겨준다.
            serviceintent.putExtra("packagename", context.getPackageName());
            serviceintent.putExtra("unique_id", unique_id);
            serviceintent.putExtra("social_login", social_login);


            // From API 26 an app may not start a plain background service, so
            // startForegroundService is used there; the started service must then move itself to
            // the foreground within the system's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceintent);
            } else {
                context.startService(serviceintent);
            }

            // Binding uses the same intent as the start; the proxy arrives later through srvConn,
            // never before this constructor returns.
            context.bindService(serviceintent, srvConn, Context.BIND_AUTO_CREATE);
        }

    }


    //트랙커 목록과 설정값으로 정의
    public SmartTracker(Context context,
                        ArrayList<String> etarray_mac, ArrayList<String> etarray_macname,ArrayList<String> etarray_trackername, ArrayList<Integer> array_kind,
                        ArrayList<Boolean> array_used, ArrayList<Boolean> array_location_check, ArrayList<Boolean> array_alarm_from_phone,
                        ArrayList<Boolean> array_alarm_from_tracker, ArrayList<Boolean> array_range_entry_alarm, ArrayList<Boolean> array_phone_finding_alarm,
                        ArrayList<Boolean> array_vibration_mode, ArrayList<Integer> array_alarm_from_phone_volume, ArrayList<Integer> array_range_entry_volume,
                        ArrayList<Integer> array_phone_finding_volume, ArrayList<Boolean> array_sos_phone_sound,
                        ArrayList<Boolean> array_sos_device_sound, ArrayList<Integer> array_sos_phone_sound_volume,
                        ArrayList<Boolean> array_sos_location_tracking,
                        ArrayList<Boolean> array_sos_recording, ArrayList<Boolean> array_sos_recording_video,
                        String unique_id, String social_login,ArrayList<Integer> alarm_kind,ArrayList<String> alarm_text,ArrayList<String> country,ArrayList<Integer> camera_mode) {

        Intent serviceintent;
        _context = context;

        // Same branch as the short constructor: an already-running service receives none of the
        // tracker lists or settings built below.
        if (isServiceRunningCheck(context)) {
            if (mBind == null) {
                serviceintent = new Intent(context, BLEservice.class);
                context.bindService(serviceintent, srvConn, Context.BIND_AUTO_CREATE);
            }
        } else {
            serviceintent = new Intent(context, BLEservice.class);

            // Each boolean setting list is rebuilt as a raw list of the strings "true" and
            // "false", one entry per tracker, before being sent.
            ArrayList array_used_check = new ArrayList();
            ArrayList array_location_check_check = new ArrayList();
            ArrayList array_phone_finding_alarm_check = new ArrayList();
            ArrayList array_range_entry_alarm_check = new ArrayList();
            ArrayList array_alarm_from_phone_check = new ArrayList();
            ArrayList array_alarm_from_tracker_check = new ArrayList();
            ArrayList array_vibration_mode_check = new ArrayList();
            ArrayList array_sos_phone_sound_check = new ArrayList();
            ArrayList array_sos_device_sound_check = new ArrayList();
            ArrayList array_sos_location_tracking_check = new ArrayList();
            ArrayList array_sos_recording_check = new ArrayList();
            ArrayList array_sos_recording_video_check = new ArrayList();



            // The loop runs over etarray_mac's size, so every boolean list must hold at least that
            // many non-null entries. A shorter list throws IndexOutOfBoundsException and a null
            // element throws NullPointerException on unboxing; neither is caught here. For
            // example, two MACs with array_used [true, false] give array_used_check ["true",
            // "false"].
            for (int n = 0; n < etarray_mac.size(); n++) {

                if (array_used.get(n)) {
                    array_used_check.add("true");
                } else {
                    array_used_check.add("false");
                }

                if (array_location_check.get(n)) {
                    array_location_check_check.add("true");
                } else {
                    array_location_check_check.add("false");
                }

                if (array_phone_finding_alarm.get(n)) {
                    array_phone_finding_alarm_check.add("true");
                } else {
                    array_phone_finding_alarm_check.add("false");
                }

                if (array_range_entry_alarm.get(n)) {
                    array_range_entry_alarm_check.add("true");
                } else {
                    array_range_entry_alarm_check.add("false");
                }

                if (array_alarm_from_phone.get(n)) {
                    array_alarm_from_phone_check.add("true");
                } else {
                    array_alarm_from_phone_check.add("false");
                }

                if (array_alarm_from_tracker.get(n)) {
                    array_alarm_from_tracker_check.add("true");
                } else {
                    array_alarm_from_tracker_check.add("false");
                }

                if (array_vibration_mode.get(n)) {
                    array_vibration_mode_check.add("true");
                } else {
                    array_vibration_mode_check.add("false");
                }


                if (array_sos_phone_sound.get(n)) {
                    array_sos_phone_sound_check.add("true");
                } else {
                    array_sos_phone_sound_check.add("false");
                }

                if (array_sos_device_sound.get(n)) {
                    array_sos_device_sound_check.add("true");
                } else {
                    array_sos_device_sound_check.add("false");
                }

                if (array_sos_location_tracking.get(n)) {
                    array_sos_location_tracking_check.add("true");
                } else {
                    array_sos_location_tracking_check.add("false");
                }

                if (array_sos_recording.get(n)) {
                    array_sos_recording_check.add("true");
                } else {
                    array_sos_recording_check.add("false");
                }



                if (array_sos_recording_video.get(n)) {
                    array_sos_recording_video_check.add("true");
                } else {
                    array_sos_recording_video_check.add("false");
                }


            }

            // Each ArrayList goes in through the Serializable overload of putExtra; the integer
            // and string lists are sent unchanged, without the string conversion above.
            serviceintent.putExtra("macaddress", etarray_mac);
            serviceintent.putExtra("macname", etarray_macname);
            serviceintent.putExtra("trackername", etarray_trackername);
            serviceintent.putExtra("kind", array_kind);
            serviceintent.putExtra("used", array_used_check);
            serviceintent.putExtra("location_check", array_location_check_check);
            serviceintent.putExtra("phone_finding_alarm", array_phone_finding_alarm_check);
            serviceintent.putExtra("range_entry_alarm", array_range_entry_alarm_check);
            serviceintent.putExtra("alarm_from_phone", array_alarm_from_phone_check);
            serviceintent.putExtra("alarm_from_tracker", array_alarm_from_tracker_check);
            serviceintent.putExtra("vibration_mode", array_vibration_mode_check);
            serviceintent.putExtra("alarm_from_phone_volume", array_alarm_from_phone_volume);
            serviceintent.putExtra("range_entry_volume", array_range_entry_volume);
            serviceintent.putExtra("phone_finding_volume", array_phone_finding_volume);
            // Extra keys here differ from the parameter names: array_sos_phone_sound goes under
            // "sos_phone_alarm", array_sos_recording under "sos_record_check" and
            // array_sos_recording_video under "sos_video_check".
            serviceintent.putExtra("sos_phone_alarm",array_sos_phone_sound_check);
            serviceintent.putExtra("sos_device_alarm",array_sos_device_sound_check);
            serviceintent.putExtra("sos_location_check",array_sos_location_tracking_check);
            serviceintent.putExtra("sos_record_check",array_sos_recording_check);
            serviceintent.putExtra("sos_video_check",array_sos_recording_video_check);
            serviceintent.putExtra("sos_alarm_volume", array_sos_phone_sound_volume);

            serviceintent.putExtra("unique_id", unique_id);
            serviceintent.putExtra("social_login", social_login);

            serviceintent.putExtra("sos_alarm_kind", alarm_kind);
            serviceintent.putExtra("sos_alarm_text", alarm_text);
            serviceintent.putExtra("sos_country", country);

            serviceintent.putExtra("camera_mode", camera_mode);

            // The caller's package name is sent under the same key the short constructor uses.
            serviceintent.putExtra("packagename", context.getPackageName());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceintent);
            } else {
                context.startService(serviceintent);
            }
            // Bound after the start, as in the short constructor; mBind is usable only after the
            // mBroadcastBind broadcast has been sent.
            context.bindService(serviceintent, srvConn, Context.BIND_AUTO_CREATE);
        }
    }

    //팝업 setting 값들 정의
    public void PopupSetting(int popup_type, int icon, String title, String detail, String button_1, String button_2, int width, int heigth, int gravity, int x, int y) {
        try {
            // If mBind is still null this throws NullPointerException; the catch logs it and the
            // popup settings are dropped.
            mBind.PopupSetting(popup_type, icon,  title,  detail,  button_1,  button_2,  width,  heigth, gravity, x, y);
        } catch (Exception e) {
            Log.d("SmartTracker"," popupsetting:" +e);
        }
    }

    //알람메시지 setting
    public void notificationSetting(int id, int type, String title, String detail, String ticker, String sound, String ringtone, String vibration_pattern) {
        try {
            // Any failure, including a call made before binding, is only logged under the tag
            // SmartTracker.
            mBind.notificationSetting( id,  type,  title,  detail,  ticker,  sound,  ringtone,  vibration_pattern);
        } catch (Exception e) {
            Log.d("SmartTracker"," notisetting:" +e);
        }
    }

    //서비스 실행여부 체크
    public boolean isServiceRunningCheck(Context context) {
        // Scans the services reported by ActivityManager and matches their fully qualified class
        // name against a string literal; moving or renaming BLEservice without updating that
        // literal makes the check miss it.
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the call will report rather than
        // a truncated list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            //실행상태의 서비스의 클래스 이름
            if ("ehi.keepit_library.BLEservice".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //트랙커 mac가져오기
    public String getTrackers_macaddress(int position) {
        // position is passed to the service unchecked. On any exception, including a null mBind,
        // the literal "fail" comes back instead of an address, so callers have to compare against
        // it.
        try {
            String address =  mBind.getTracker_macaddress(position);
            return address;
        } catch (Exception e) {
            return "fail";
        }
    }

    //트랙커 이름 가져오기
    public String getTrackers_name(String address) {
        // Returns the same "fail" literal as getTrackers_macaddress when the remote call throws.
        try {
            String name =  mBind.getTrackers_name(address);
            return name;
        } catch (Exception e) {
            return "fail";
        }
    }

    //트랙커 타입 가져오기
    public int getTrackers_kind(String address) {
        // 0 is returned whenever the remote call fails.
        try {
            int kind =  mBind.getTrackers_kind(address);
            return kind;
        } catch (Exception e) {
            return 0;
        }
    }

    //트랙커 keepit 기능 사용 설정값 가져오기
    public boolean getTrackers_used(String address) {
        // This boolean getter and the ones below return false on failure, the same value a
        // disabled setting gives.
        try {
            boolean used =  mBind.getTrackers_used(address);
            return used;
        } catch (Exception e) {
            return false;
        }
    }

    //폰 찾기 사용 설정값 가져오기
    public boolean getTrackers_find_phone(String address) {
        try {
            boolean find_phone =  mBind.getTrackers_find_phone(address);
            return find_phone;
        } catch (Exception e) {
            return false;
        }
    }

    //트랙커와 폰 연결시 알람 사용 설정값 가져오기
    public boolean getTrackers_connect_phone(String address) {
        try {
            boolean connect_phone =  mBind.getTrackers_connect_phone(address);
            return connect_phone;
        } catch (Exception e) {
            return false;
        }
    }

    //트랙커와 폰 연결끊길시 사용 설정값 가져오기
    public boolean getTrackers_disconnect_phone(String address) {
        try {
            boolean disconnect_phone =  mBind.getTrackers_disconnect_phone(address);
            return disconnect_phone;
        } catch (Exception e) {
            return false;
        }
    }

    //폰과 트랙커 연결끊길시 사용 설정값 가져오기
    public boolean getTrackers_disconnect_tracker(String address) {
        try {
            boolean disconnect_phone =  mBind.getTrackers_disconnect_tracker(address);
            return disconnect_phone;
        } catch (Exception e) {
            return false;
        }
    }

    //진동모드 사용 설정값 가져오기
    public boolean getTrackers_vibrationmode(String address) {
        try {
            boolean vibration_mode =  mBind.getTrackers_vibrationmode(address);
            return vibration_mode;
        } catch (Exception e) {
            return false;
        }
    }

    //트랙커 상태값 가져오기
    public int getTrackers_state(String address) {
        // Unlike the other getters, this one logs the failure before returning 0.
        try {

            int state =  mBind.getTrackers_state(address);
            return state;
        } catch (Exception e) {
            Log.d("getTrackers_state"," error:"+e);
            return 0;
        }
    }

    //카메라 모드 설정
    public void setCamera_mode(String address, int camera_mode) {
        // This setter and the ones below swallow every exception without logging, so a call made
        // before the ready broadcast has no effect and leaves no trace.
        try {
            mBind.setCamera_mode(address, camera_mode);
        } catch (Exception e) {  }
    }


    //유저명 설정
    public void setUser_name(String name) {
        try {
            mBind.setUser_name(name);
        } catch (Exception e) {
        }
    }

    //트랙커명 설정
    public void setTrackers_name(String address, String name) {
        try {
            mBind.setTrackers_name(address, name);
        } catch (Exception e) {
        }
    }

    //keepit 기능 사용여부 설정
    public void setTrackers_used(String address,boolean used) {
        try {
            mBind.setTrackers_used(address, used);
        } catch (Exception e) {
        }
    }

    //위치 추적 설정
    public void setTrackers_location_check(String address,boolean location_check) {
        try {
            mBind.setTrackers_location_check(address, location_check);
        } catch (Exception e) {
        }
    }

    //폰찾기 설정
    public void setTrackers_find_phone(String address,boolean find_phone) {
        try {
            mBind.setTrackers_find_phone(address, find_phone);
        } catch (Exception e) {
        }
    }

    //트랙커와 폰 연결시 알람 설정
    public void setTrackers_connect_phone(String address,boolean connect_phone) {
        try {
            mBind.setTrackers_connect_phone(address, connect_phone);
        } catch (Exception e) {
        }
    }

    //폰과 트랙커 연결끊김시 알람설정
    public void setTrackers_disconnect_phone(String address,boolean disconnect_phone) {
        try {
            mBind.setTrackers_disconnect_phone(address, disconnect_phone);
        } catch (Exception e) {
        }
    }


    //트랙커에서 연결끊김시 알람설정
    public void setTrackers_disconnect_tracker(String address,boolean disconnect_phone) {
        try {
            mBind.setTrackers_disconnect_tracker(address, disconnect_phone);
        } catch (Exception e) {
        }
    }

    //진동 설정
    public void setTrackers_vibrationmode(String address,boolean vibration_mode) {
        try {
            mBind.setTrackers_vibrationmode(address, vibration_mode);
        } catch (Exception e) {
        }
    }

    //삭제여부 설정
    public void setTrackers_deleteflag(String address,boolean deleteflag) {
        try {
            mBind.setTrackers_deleteflag(address, deleteflag);
        } catch (Exception e) {
        }
    }

    public void Trackers_delete(String address) {
        try {
            // Calls deletemac on the service rather than sending the delete flag as
            // setTrackers_deleteflag does.
            mBind.deletemac(address);
        } catch (Exception e) {}
    }

    //긴급SOS트랙커 소리 on/off
    public void setSos_device_sound(String address,boolean sos_device_sound) {
        try {
            mBind.setSos_device_sound(address, sos_device_sound);
        } catch (Exception e) {}
    }

    //긴급SOS폰 소리 on/off
    public void setSos_phone_sound(String address,boolean sos_phone_sound) {
        try {
            mBind.setSos_phone_sound(address, sos_phone_sound);
        } catch (Exception e) {}
    }

    //긴급SOS 위치추적 on/off
    public void setSos_location_tracking(String address,boolean sos_location_tracking) {
        try {
            mBind.setSos_location_tracking(address, sos_location_tracking);
        } catch (Exception e) {}
    }

    //긴급SOS 스마트폰 녹음 on/off
    public void setSos_recording(String address,boolean sos_recording) {
        try {
            mBind.setSos_recording(address, sos_recording);
        } catch (Exception e) {}
    }

    //긴급SOS 스마트폰 영상 녹화 on/off
    public void setSos_video_recording(String address,boolean sos_video_recording) {
        try {
            mBind.setSos_video_recording(address, sos_video_recording);
        } catch (Exception e) {}
    }


    //긴급SOS스마트폰 볼륨조절
    public void setSos_phone_sound_volume(String address, int sos_phone_sound_volume) {
        try {
            mBind.setSos_phone_sound_volume(address, sos_phone_sound_volume);
        } catch (Exception e) {}
    }

    //폰과 트랙커 연결끊김시 알람 볼륨조절
    public void setTrackers_disconnect_phone_volume(String address,int phone_disconnect_alarm_volume) {
        try {
            mBind.setTrackers_disconnect_phone_volume(address,phone_disconnect_alarm_volume);
        } catch (Exception e) {}
    }

    //폰과 트랙커 연결된경우 알람 볼륨조절
    public void setTrackers_connect_phone_volume(String address,int range_in_alarm_volume) {
        try {
            mBind.setTrackers_connect_phone_volume(address,range_in_alarm_volume);
        } catch (Exception e) {}
    }

    // 폰찾기 알람 볼륨 조절
    public void setTrackers_find_phone_volume(String address,int find_phone_alarm_volume) {
        try {
            mBind.setTrackers_find_phone_volume(address,find_phone_alarm_volume);
        } catch (Exception e) {}
    }

    //트랙커 디바이스 정보 갱신
    public void update_deviceinfo(String macaddress,String name) {
        try {
            mBind.update_deviceinfo(macaddress,name);
        } catch (Exception e) {}
    }


    //트랙커 스캔시작
    public void scan_start() {
        try {
            // scan_start and scan_stop are separate calls, and nothing in this class records
            // whether a scan is running.
            mBind.scan_start();
        } catch (Exception e) {}
    }

    //트랙커 스캔종료
    public void scan_stop() {
        try {
            mBind.scan_stop();
        } catch (Exception e) {}
    }

    //트랙커 mac주소 등록
    public void add_tracker(String address,int kind) {
        try {
            // The public name add_tracker maps to the binder's addmac, with kind passed as given.
            mBind.addmac(address,kind);
        } catch (Exception e) {
        }
    }

    //키디바이스 등록시 취소
    public void add_cancel() {
        try {
            mBind.add_cancel();
        } catch (Exception e) {}
    }

    //로그아웃 후 서비스 언바인드 및 종료
    public void logout() {
        // If mBind is null the NullPointerException here skips the rest, so the connection is not
        // unbound and the service is not stopped.
        try {
            mBind.logout();
            // The binding is released first because a service that is still bound keeps running
            // after stopService.
            _context.unbindService(srvConn);

            if (isServiceRunningCheck(_context)) {
                Intent intent = new Intent(_context, BLEservice.class);
                // A second unbind of the same connection throws IllegalArgumentException; this
                // inner catch absorbs it so stopService still runs.
                try { _context.unbindService(srvConn); } catch (Exception ignored) {}
                // stopService ends the started state, and with the binding released above the
                // system can destroy the service.
                _context.stopService(intent);
            }

        } catch (Exception e) {}
    }


    /**
     * Uses the Context passed in, which must be the one that bound srvConn, or unbindService
     * throws and the catch hides it.
     */
    public void unbind(Context context){
        //바인드 되어 있으면 언바인드
        try {
            context.unbindService(srvConn);
        }catch(Exception e ){}

        // Unbinding does not clear mBind, so this branch runs a second unbind, and its
        // IllegalArgumentException is ignored.
        if (mBind != null) {
            try{
                context.unbindService(srvConn);
            }catch(Exception e ){

            }
        }
    }

    //등록된 트랙커 갯수 가져오기
    public int getTrackers_count() {
        try {
            // -1 marks a failed call, so it stays distinct from a real count of zero.
            int count = mBind.getMacaddress_count();
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Forwards to the binder's sound call for one address; send_ee calls soundexit in the same
     * way.
     */
    public void send_dd(String address) {
        try {
            mBind.sound(address);
        } catch (Exception e) {}
    }

    public void send_ee(String address) {
        try {
            mBind.soundexit(address);
        } catch (Exception e) {}
    }

    public void send_fcm() {
        try {
            mBind.send_fcm();
        } catch (Exception e) {}
    }

    /**
     * Forwards to addmac_connect, which, unlike add_tracker, takes no address or kind.
     */
    public void tracker_registration() {
        try {
            mBind.addmac_connect();
        } catch (Exception e) {}
    }

    //부저 변경
    public void buzzer_change(String local_address, int buzzer_state) {
        // buzzer_state is passed to tracker_sound_change without any range check.
        try {
            mBind.tracker_sound_change(local_address, buzzer_state);
        } catch (Exception e) {}
    }

    //긴급연락처 추가
    public void setSos_array(String name, String phone ,String email,String start_date,String finish_date,String time,int mode,int recording,String country) {
        try {
            // The nine contact fields are forwarded in order; setSos_array, editSos_array and
            // sos_array_setting_change share this parameter list.
            mBind.setSos_array(name, phone , email, start_date, finish_date, time, mode, recording,country);
        } catch (Exception e) {}
    }

    //긴급연락처 수정
    public void editSos_array(String name, String phone ,String email,String start_date,String finish_date,String time,int mode,int recording,String country) {
        try {
            mBind.editSos_array(name, phone , email, start_date, finish_date, time, mode, recording,country);
        } catch (Exception e) {}
    }

    //긴급SOS 메시지 설정
    public void sos_message_setting(String text) {
        try {
            mBind.sos_message_setting(text);
        } catch (Exception e) {}
    }

    //긴급연락처 삭제
    public void sos_array_delete(String name, String phone, String email) {
        try {
            // Only name, phone and email are sent, without the schedule, mode or country fields.
            mBind.sos_array_delete(name, phone, email);
        } catch (Exception e) {}
    }

    //긴급SOS 연락처 설정사항 변경
    public void sos_array_setting_change(String name, String phone, String email, String start_date,String finish_date,String time,int mode,int recording,String country) {
        try {
            mBind.sos_array_setting_change(name, phone, email, start_date, finish_date, time, mode, recording,country);
        } catch (Exception e) {}
    }

    //팝업 사용여부
    public void Popup_used(boolean tracker_popup_used, boolean location_check,boolean find_phone_popup_used,boolean range_in_popup_used,boolean disconnect_tracker_popup_used,boolean disconnect_phone_popup_used,boolean vibration_phone_popup_used,boolean sos_phone_popup_used,boolean sos_device_popup_used) {
        try {
            // The public name Popup_used forwards to popup_flag, keeping all nine flags in their
            // argument order.
            mBind.popup_flag( tracker_popup_used, location_check,find_phone_popup_used,range_in_popup_used,disconnect_tracker_popup_used,disconnect_phone_popup_used,vibration_phone_popup_used,sos_phone_popup_used,sos_device_popup_used);
        } catch (Exception e) {}
    }


    //긴급SOS 알람 설정
    public void sos_alarm_setting(String macaddress, int kind, String text, String alarm_send_country) {
        try {
            mBind.sos_alarm_setting(macaddress, kind, text, alarm_send_country);
        } catch (Exception e) {}
    }


}
