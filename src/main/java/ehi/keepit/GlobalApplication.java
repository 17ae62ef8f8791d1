package ehi.keepit;

import android.app.Application;

import java.util.ArrayList;

/**
 * The application class (android:name in the manifest). Screens reach it by casting
 * getApplicationContext() and keep here an in-memory mirror of the stored user and devices. The
 * callers write the database themselves; these lists only follow it.
 */
public class GlobalApplication extends Application {
    ArrayList<User> user_array = new ArrayList<>();
    /**
     * Never null: MainActivity reads its size before it may replace it with a new list.
     */
    public ArrayList<Device> device_array = new ArrayList<>();

    //로그인 사용자 추가 (User 생성자와 같은 인자)
    public void user_add(String email, String password, String name, String unique_id, String social_login, int login_flag, String version, String device_info, String sms_message, String app_id, String real_name){
        user_array.add(new User(email, password, name, unique_id, social_login, login_flag, version, device_info, sms_message, app_id, real_name));
    }

    //기기 추가 (Device 생성자와 같은 인자)
    public void device_add(String mac, String macname, String devicename, int kind,
                           int used, int location_check, int alarm_from_phone, int alarm_from_tracker,
                           int range_entry_alarm, int phone_finding_alarm, int vibration_mode,
                           int alarm_from_phone_volume, int range_entry_alarm_volume, int phone_finding_alarm_volume,
                           int sos_device_sound, int sos_phone_sound, int sos_location_tracking, int sos_recording,
                           int sos_video_recording, int sos_phone_sound_volume,
                           String firmware, int alarm_kind, String alarm_text, int camera_mode, String country){
        device_array.add(new Device(mac, macname, devicename, kind, used, location_check, alarm_from_phone, alarm_from_tracker,
                range_entry_alarm, phone_finding_alarm, vibration_mode, alarm_from_phone_volume, range_entry_alarm_volume,
                phone_finding_alarm_volume, sos_device_sound, sos_phone_sound, sos_location_tracking, sos_recording,
                sos_video_recording, sos_phone_sound_volume, firmware, alarm_kind, alarm_text, camera_mode, country));
    }
}
