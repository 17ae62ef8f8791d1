/*
 * Declares the hand-written binder contract of the tracker service: popup and notification
 * settings, per-tracker getters and setters keyed by a MAC string, scan, add and sound commands,
 * and the SOS contact list and alarm settings. Stub registers itself under one descriptor string,
 * and asInterface hands back that same object rather than a marshalling proxy. A client therefore
 * gets either the service's own Stub or null, and every call then runs as a plain Java call on
 * that object.
 */
package ehi.keepit_library;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of BLEservice, written by hand in the shape an AIDL compiler would give. The
 * service runs in the app's own process, so Stub is used directly and nothing is marshalled.
 * Parameter names tell what the callers actually pass.
 */
public interface Bind extends IInterface {

    void PopupSetting(int popup_type, int icon, String title, String detail, String button_1, String button_2, int width, int height, int gravity, int x, int y) throws RemoteException;
    void notificationSetting(int id, int type, String title, String detail, String ticker, String sound, String ringtone, String vibration_pattern) throws RemoteException;

    /**
     * Maps a position to a MAC string. The other per-tracker getters and setters take that string
     * as their key, not the position.
     */
    String getTracker_macaddress(int position) throws RemoteException;
    String getTrackers_name(String mac) throws RemoteException;
    int getTrackers_kind(String mac) throws RemoteException;
    boolean getTrackers_used(String mac) throws RemoteException;
    boolean getTrackers_find_phone(String mac) throws RemoteException;
    boolean getTrackers_connect_phone(String mac) throws RemoteException;
    boolean getTrackers_disconnect_phone(String mac) throws RemoteException;
    boolean getTrackers_disconnect_tracker(String mac) throws RemoteException;
    boolean getTrackers_vibrationmode(String mac) throws RemoteException;
    /** 0 disconnected, 1 near (advertising seen), 2 connected. */
    int getTrackers_state(String mac) throws RemoteException;
    /**
     * Gives the tracker count, which callers can pair with getTracker_macaddress to walk the
     * trackers by position.
     */
    int getMacaddress_count() throws RemoteException;

    void setCamera_mode(String mac, int camera_mode) throws RemoteException;
    void setUser_name(String name) throws RemoteException;
    void setTrackers_name(String mac, String name) throws RemoteException;
    void setTrackers_used(String mac, boolean used) throws RemoteException;
    void setTrackers_location_check(String mac, boolean location_check) throws RemoteException;
    void setTrackers_find_phone(String mac, boolean find_phone) throws RemoteException;
    void setTrackers_connect_phone(String mac, boolean connect_phone) throws RemoteException;
    void setTrackers_disconnect_phone(String mac, boolean disconnect_phone) throws RemoteException;
    void setTrackers_disconnect_tracker(String mac, boolean disconnect_tracker) throws RemoteException;
    void setTrackers_vibrationmode(String mac, boolean vibration_mode) throws RemoteException;
    void setTrackers_deleteflag(String mac, boolean deleteflag) throws RemoteException;
    /**
     * Takes the MAC alone, while setTrackers_deleteflag takes a MAC and a boolean flag; the
     * interface leaves it open whether one call leads to the other.
     */
    void deletemac(String mac) throws RemoteException;
    void setSos_device_sound(String mac, boolean on) throws RemoteException;
    void setSos_phone_sound(String mac, boolean on) throws RemoteException;
    void setSos_location_tracking(String mac, boolean on) throws RemoteException;
    void setSos_recording(String mac, boolean on) throws RemoteException;
    void setSos_video_recording(String mac, boolean on) throws RemoteException;
    void setSos_phone_sound_volume(String mac, int volume) throws RemoteException;
    void setTrackers_disconnect_phone_volume(String mac, int volume) throws RemoteException;
    void setTrackers_connect_phone_volume(String mac, int volume) throws RemoteException;
    void setTrackers_find_phone_volume(String mac, int volume) throws RemoteException;
    /** Called with the account: (e-mail or unique_id, social_login). */
    void update_deviceinfo(String unique_id, String social_login) throws RemoteException;

    void scan_start() throws RemoteException;
    void scan_stop() throws RemoteException;
    /** Starts the search for a new tracker that will get this nickname and kind. */
    void addmac(String nickname, int kind) throws RemoteException;
    void addmac_connect() throws RemoteException;
    void add_cancel() throws RemoteException;
    void logout() throws RemoteException;
    void sound(String mac) throws RemoteException;
    void soundexit(String mac) throws RemoteException;
    void send_fcm() throws RemoteException;
    void tracker_sound_change(String mac, int buzzer_state) throws RemoteException;

    /** A contact as in the SOS constructor: owner id, social_login, phone, contact name, user name, app_id, flags, user real name. */
    void setSos_array(String unique_id, String social_login, String phone, String name, String user_name, String app_id, int alarm_flag, int sms_flag, String real_name) throws RemoteException;
    /** Same as setSos_array, but the last argument is the contact's old phone number. */
    void editSos_array(String unique_id, String social_login, String phone, String name, String user_name, String app_id, int alarm_flag, int sms_flag, String past_phone) throws RemoteException;
    void sos_message_setting(String text) throws RemoteException;
    /**
     * Names the contact by owner id, social_login and phone only, the same leading triple that
     * setSos_array and sos_array_setting_change pass.
     */
    void sos_array_delete(String unique_id, String social_login, String phone) throws RemoteException;
    void sos_array_setting_change(String unique_id, String social_login, String phone, String name, String user_name, String app_id, int alarm_flag, int sms_flag, String real_name) throws RemoteException;
    /**
     * Takes nine popup switches in one call, so a caller changing one switch still has to pass the
     * current value of each of the other eight.
     */
    void popup_flag(boolean tracker_popup, boolean location_check, boolean find_phone_popup, boolean range_in_popup, boolean disconnect_tracker_popup, boolean disconnect_phone_popup, boolean vibration_phone_popup, boolean sos_phone_popup, boolean sos_device_popup) throws RemoteException;
    void sos_alarm_setting(String mac, int kind, String text, String country) throws RemoteException;
    /** From the SOS popups: "sound_stop", "stop" or "continue". */
    void sos_popup_exit(String what) throws RemoteException;

    /**
     * Abstract because it implements none of Bind's methods, so a concrete subclass must supply
     * all of them. Only asBinder is written here.
     */
    abstract class Stub extends Binder implements Bind {
        /**
         * Must equal the string passed to queryLocalInterface in asInterface, or the local lookup
         * there misses and the fallback check has to do the work.
         */
        private static final String DESCRIPTOR = "ehi.keepit_library.Bind";

        public Stub() {
            // Registers this object with the binder under DESCRIPTOR. Later,
            // queryLocalInterface(DESCRIPTOR) on this same binder returns the object itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static Bind asInterface(IBinder obj) {
            // A null binder, for example one received after the service has gone away, yields a
            // null interface rather than an exception.
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // An in-process binder ends here. Its query returns the Stub, which is cast and used
            // directly.
            if (local instanceof Bind) return (Bind) local;
            // No proxy class exists, so a binder that neither answers the query nor implements
            // Bind itself gives null. A binder from another process is such a case, and callers
            // must be ready for null.
            return obj instanceof Bind ? (Bind) obj : null;
        }

        @Override
        public IBinder asBinder() {
            // Stub is both the Binder and the interface, so the binder handed out is the object
            // itself.
            return this;
        }
    }
}
