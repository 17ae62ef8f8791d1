/*
 * Holds one device's identity strings, many int setting values, SOS options, firmware, alarm text
 * and country as a Serializable record, so a whole instance can go through Java serialization.
 * Every field is read and written through plain getters and setters that do no checks or
 * conversion. The long constructor fills every field except connect_state, which stays 0 until
 * setConnect_state is called.
 */
package ehi.keepit;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and instances serialized before the change can no longer be read
 * back.
 */
public class Device implements Serializable {
    /**
     * The identity strings are stored exactly as given, so any of them may be null when built with
     * the no-arg constructor or passed null; callers comparing them must guard for that.
     */
    private String mac;
    private String macname;
    private String devicename;
    /**
     * Stored as a raw int with no range or enum check, like every int field below; which values
     * are valid is decided by the code that sets them.
     */
    private int kind;

    /**
     * Set by the full constructor, unlike connect_state declared next to it.
     */
    private int used;
    private int location_check;
    /**
     * Not a parameter of either constructor, so it starts at 0 on every new instance and changes
     * only through setConnect_state.
     */
    private int connect_state;

    /**
     * These alarm and vibration values are kept as ints, not booleans, so any flag meaning or
     * extra levels come from the callers.
     */
    private int alarm_from_phone;
    private int alarm_from_tracker;
    private int range_entry_alarm;
    private int phone_finding_alarm;
    private int vibration_mode;



    // 볼륨 조절 상태를 표시
    private int alarm_from_phone_volume;
    /**
     * Like the phone volume above, these are unchecked ints, so any bound such as a maximum volume
     * must be enforced before the setter is called.
     */
    private int range_entry_alarm_volume;
    private int phone_finding_alarm_volume;



    // sos 버튼 모드 상태 표시
    private int sos_device_sound;
    /**
     * The SOS options follow the same pattern as the alarm fields: one int each, set together in
     * the constructor and individually through setters.
     */
    private int sos_phone_sound;
    private int sos_location_tracking;
    private int sos_recording;
    private int sos_video_recording;



    // SOS 폰소리 볼륨 조절 상태를 표시
    private int sos_phone_sound_volume;

    /**
     * firmware and alarm_text are free strings and may be null; alarm_kind and camera_mode are
     * unchecked ints.
     */
    private String firmware;
    private int alarm_kind;
    private String alarm_text;
    private int camera_mode;

    /**
     * Last constructor argument; stored as given and may be null.
     */
    private String country;



    /**
     * Leaves every int at 0 and every String at null. Java deserialization of this class does not
     * run this constructor; it restores the fields directly.
     */
    public Device() { }

    /**
     * Takes 25 positional arguments, 19 of them int, so two int arguments swapped at a call site
     * still compile and silently land in the wrong fields. connect_state is deliberately absent
     * from the list.
     */
    public Device(String mac, String macname, String devicename, int kind,
                  int used, int location_check, int alarm_from_phone, int alarm_from_tracker,
                  int range_entry_alarm, int phone_finding_alarm, int vibration_mode,
                  int alarm_from_phone_volume, int range_entry_alarm_volume, int phone_finding_alarm_volume,
                  int sos_device_sound, int sos_phone_sound, int sos_location_tracking, int sos_recording,
                  int sos_video_recording, int sos_phone_sound_volume,
                  String firmware, int alarm_kind, String alarm_text, int camera_mode, String country) {

        this.mac = mac;
        this.macname = macname;
        this.devicename = devicename;
        this.kind = kind;
        this.used = used;
        this.location_check = location_check;

        this.alarm_from_phone = alarm_from_phone;
        this.alarm_from_tracker = alarm_from_tracker;
        this.range_entry_alarm = range_entry_alarm;
        this.phone_finding_alarm = phone_finding_alarm;
        this.vibration_mode = vibration_mode;

        // 볼륨 조절 상태
        this.alarm_from_phone_volume = alarm_from_phone_volume;
        this.range_entry_alarm_volume = range_entry_alarm_volume;
        this.phone_finding_alarm_volume = phone_finding_alarm_volume;

        // sos
        this.sos_device_sound = sos_device_sound;
        this.sos_phone_sound = sos_phone_sound;
        this.sos_location_tracking = sos_location_tracking;
        this.sos_recording = sos_recording;
        this.sos_video_recording = sos_video_recording;

        // SOS 폰소리 볼륨 조절 상태를 표시
        this.sos_phone_sound_volume = sos_phone_sound_volume;

        this.firmware = firmware;
        this.alarm_kind = alarm_kind;
        this.alarm_text = alarm_text;
        this.camera_mode = camera_mode;

        // Assignment order here follows the parameter list, not the field declarations; nothing
        // depends on that order because each line writes a distinct field.
        this.country = country;
    }

    public String getMac() {
        return mac;
    }

    public String getMacname() {
        return macname;
    }

    public String getDevicename() {
        return devicename;
    }

    public int getKind() {
        return kind;
    }

    public int getAlarm_from_phone() {
        return alarm_from_phone;
    }

    public int getAlarm_from_tracker() {
        return alarm_from_tracker;
    }

    public int getRange_entry_alarm() {
        return range_entry_alarm;
    }

    public int getPhone_finding_alarm() {
        return phone_finding_alarm;
    }

    public int getVibration_mode() {
        return vibration_mode;
    }

    public int getUsed() {
        return used;
    }

    public int getLocation_check() {
        return location_check;
    }

    /**
     * Returns 0 for any instance whose connect_state was never set, including every instance built
     * by either constructor.
     */
    public int getConnect_state() {
        return connect_state;
    }

    public int getAlarm_from_phone_volume() {
        return alarm_from_phone_volume;
    }

    public int getRange_entry_alarm_volume() {
        return range_entry_alarm_volume;
    }

    public int getPhone_finding_alarm_volume() {
        return phone_finding_alarm_volume;
    }

    public int getSos_device_sound() {
        return sos_device_sound;
    }

    public int getSos_phone_sound() {
        return sos_phone_sound;
    }

    public int getSos_location_tracking() {
        return sos_location_tracking;
    }

    public int getSos_recording() {
        return sos_recording;
    }

    public int getSos_video_recording() {
        return sos_video_recording;
    }

    public int getSos_phone_sound_volume() {
        return sos_phone_sound_volume;
    }


    public String getFirmware() {
        return firmware;
    }

    public int getAlarm_kind() {
        return alarm_kind;
    }

    public String getAlarm_text() {
        return alarm_text;
    }

    public int getCamera_mode() {
        return camera_mode;
    }


    public String getCountry() {
        return country;
    }

    /**
     * Like every setter here, this overwrites the field with no validation or change notification,
     * so other holders of the same instance see the new value at once.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMacname(String macname) {
        this.macname = macname;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setAlarm_from_phone(int alarm_from_phone) {
        this.alarm_from_phone = alarm_from_phone;
    }

    public void setAlarm_from_tracker(int alarm_from_tracker) {
        this.alarm_from_tracker = alarm_from_tracker;
    }

    public void setRange_entry_alarm(int range_entry_alarm) {
        this.range_entry_alarm = range_entry_alarm;
    }

    public void setPhone_finding_alarm(int phone_finding_alarm) {
        this.phone_finding_alarm = phone_finding_alarm;
    }

    public void setVibration_mode(int vibration_mode) {
        this.vibration_mode = vibration_mode;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public void setLocation_check(int location_check) {
        this.location_check = location_check;
    }

    public void setConnect_state(int connect_state) {
        this.connect_state = connect_state;
    }

    public void setAlarm_from_phone_volume(int alarm_from_phone_volume) {
        this.alarm_from_phone_volume = alarm_from_phone_volume;
    }

    public void setRange_entry_alarm_volume(int range_entry_alarm_volume) {
        this.range_entry_alarm_volume = range_entry_alarm_volume;
    }

    public void setPhone_finding_alarm_volume(int phone_finding_alarm_volume) {
        this.phone_finding_alarm_volume = phone_finding_alarm_volume;
    }

    public void setSos_device_sound(int sos_device_sound) {
        this.sos_device_sound = sos_device_sound;
    }

    public void setSos_phone_sound(int sos_phone_sound) {
        this.sos_phone_sound = sos_phone_sound;
    }

    public void setSos_location_tracking(int sos_location_tracking) {
        this.sos_location_tracking = sos_location_tracking;
    }

    public void setSos_recording(int sos_recording) {
        this.sos_recording = sos_recording;
    }

    public void setSos_video_recording(int sos_video_recording) {
        this.sos_video_recording = sos_video_recording;
    }

    public void setSos_phone_sound_volume(int sos_phone_sound_volume) {
        this.sos_phone_sound_volume = sos_phone_sound_volume;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setAlarm_kind(int alarm_kind) {
        this.alarm_kind = alarm_kind;
    }

    public void setAlarm_text(String alarm_text) {
        this.alarm_text = alarm_text;
    }

    public void setCamera_mode(int camera_mode) {
        this.camera_mode = camera_mode;
    }


    public void setCountry(String country) {
        this.country = country;
    }
}
