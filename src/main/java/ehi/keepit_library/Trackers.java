/*
 * Holds one tracker's identity, alarm and SOS settings, Bluetooth connection handle and status in
 * plain mutable fields with getters and setters. The constructor sets only the address, names,
 * kind and used. Every other field keeps its Java default until a setter runs: null for objects
 * and Boolean, 0 for ints.
 */
package ehi.keepit_library;

import android.bluetooth.BluetoothGatt;

public class Trackers {

    String macaddress,macname,trackername; //Bluetooth device address
    int kind;
    /**
     * Boxed Boolean fields start as null, and their primitive-boolean getters unbox them, so
     * reading one before its setter throws NullPointerException.
     */
    Boolean used,location_check,phone_finding_alarm,range_entry_alarm,alarm_from_tracker,alarm_from_phone,vibration_mode;
    Boolean sos_device_sound ,sos_phone_sound ;
    Boolean sos_location_tracking,sos_recording,sos_recording_video;
    /**
     * deleteflag has a setter but no getter in this class.
     */
    Boolean deleteflag;

    String unique_id,social_login;

    String firmware,alarm_text,country;

    int alarm_from_phone_volume,range_entry_volume,phone_finding_volume,sos_phone_sound_volume;
    /**
     * The GATT connection object is only stored here; this class never opens or closes it.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * bluetoothGatt_hash is stored apart from bluetoothGatt and is not derived from it here, so
     * setting one does not update the other.
     */
    int bluetoothGatt_hash,state;
    int alarm_kind;
    int app_state;
    int camera_mode;

    /**
     * type becomes kind and used_ is boxed into used. location_check and the other flags stay
     * null, so new Trackers(a, m, t, 1, true).getTrackers_location_check() throws
     * NullPointerException.
     */
    public Trackers(String macadd, String macname_, String trackername_, int type, boolean used_) {
        this.macaddress = macadd;
        this.macname = macname_;
        this.kind = type;
        this.trackername = trackername_;
        this.used = used_;
    }

    public String getTracker_macaddress() {
        return this.macaddress;
    }

    public String getTracker_macname() {
        return this.macname;
    }

    public String getTrackers_name() {
        return this.trackername;
    }

    public int getTrackers_kind() {return this.kind;}

    public boolean getTrackers_used() {return this.used;}

    public boolean getTrackers_location_check() {return this.location_check;}

    public boolean getTrackers_find_phone() {return this.phone_finding_alarm;}

    /**
     * Getter and field names differ: connect_phone reads range_entry_alarm, disconnect_phone reads
     * alarm_from_phone, disconnect_tracker reads alarm_from_tracker and find_phone reads
     * phone_finding_alarm; the matching setters write those same fields.
     */
    public boolean getTrackers_connect_phone() {return this.range_entry_alarm;}

    public boolean getTrackers_disconnect_phone() {return this.alarm_from_phone;}

    public boolean getTrackers_disconnect_tracker() {return this.alarm_from_tracker;}

    public boolean getTrackers_vibrationmode() {return this.vibration_mode;}

    public int getTrackers_state() {return this.state;}

    public int getTrackers_app_state() {return this.app_state;}

    public BluetoothGatt getBluetoothGatt() {return this.bluetoothGatt;}

    public int getBluetoothGatt_hash() {return this.bluetoothGatt_hash;}

    public int getAlarm_from_phone_volume() {return this.alarm_from_phone_volume;}

    public int getRange_entry_volume() {return this.range_entry_volume;}

    public int getPhone_finding_volume() {return this.phone_finding_volume;}

    public boolean getSos_device_sound() {return this.sos_device_sound;}

    public boolean getSos_phone_sound() {return this.sos_phone_sound;}

    public boolean getSos_location_tracking() {return this.sos_location_tracking;}

    public boolean getSos_recording() {return this.sos_recording;}

    /**
     * Returns the boxed Boolean, so an unset value comes back as null instead of throwing, unlike
     * the other SOS getters.
     */
    public Boolean getSos_recording_video() {return this.sos_recording_video;}

    public int getSos_phone_sound_volume() {return this.sos_phone_sound_volume;}

    public int getAlarm_kind(){return this.alarm_kind;};

    public String getAlarm_text(){return this.alarm_text;};

    public String getCountry(){return this.country;};

    public String getUnique_id(){return this.unique_id;};

    public String getSocial_login(){return this.social_login;};

    public String getFirmware(){return this.firmware;};

    public int getCamera_mode(){return this.camera_mode;};

    public void setBluetoothGatt(BluetoothGatt bluegatt_){this.bluetoothGatt = bluegatt_;};

    public void setBluetoothGatt_hash(int bluegatt_hash){this.bluetoothGatt_hash = bluegatt_hash;};

    public void setTrackers_state(int state_){this.state = state_;};

    public void setTrackers_app_state(int app_state_){this.app_state = app_state_;};

    public void setTrackers_name(String trackername_){this.trackername = trackername_;};

    public void setTrackers_used(boolean used_){this.used = used_;};

    public void setTrackers_location_check(boolean location_check_){this.location_check = location_check_;};

    public void setTrackers_find_phone(boolean find_phone_){this.phone_finding_alarm = find_phone_;};

    public void setTrackers_connect_phone(boolean connect_phone){this.range_entry_alarm = connect_phone;};

    public void setTrackers_disconnect_phone(boolean disconnect_phone){this.alarm_from_phone = disconnect_phone;};

    public void setTrackers_disconnect_tracker(boolean disconnect_tracker){this.alarm_from_tracker = disconnect_tracker;};

    public void setTrackers_vibrationmode(boolean vibration_mode_){this.vibration_mode = vibration_mode_;};

    public void setTrackers_deleteflag(boolean deleteflag_){this.deleteflag = deleteflag_;};

    public void setAlarm_from_phone_volume(int alarm_from_phone_volume_){this.alarm_from_phone_volume = alarm_from_phone_volume_;};

    public void setRange_entry_volume(int range_entry_volume_){this.range_entry_volume = range_entry_volume_;};

    public void setPhone_finding_volume(int phone_finding_volume_){this.phone_finding_volume = phone_finding_volume_;};

    public void setSos_device_sound(boolean device_sound){this.sos_device_sound = device_sound;};

    public void setSos_phone_sound(boolean phone_sound){this.sos_phone_sound = phone_sound;};

    public void setSos_location_tracking(boolean location_tracking){this.sos_location_tracking = location_tracking;};

    public void setSos_recording(boolean recording){this.sos_recording = recording;};

    public void setSos_recording_video(boolean video) {this.sos_recording_video = video;};

    public void setSos_phone_sound_volume(int phone_sound_volume_){this.sos_phone_sound_volume = phone_sound_volume_;};

    public void setUnique_id(String unique_id_){this.unique_id = unique_id_;};

    public void setSocial_login(String social_login_){this.social_login = social_login_;};

    public void setFirmware(String firmware_){this.firmware = firmware_;};

    public void setAlarm_kind(int alarm_kind_){this.alarm_kind = alarm_kind_;};

    public void setAlarm_text(String alarm_text_){this.alarm_text = alarm_text_;};

    public void setCountry(String country_){this.country = country_;};

    public void setCamera_mode(int camera_mode_){this.camera_mode = camera_mode_;}

}
