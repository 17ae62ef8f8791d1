/*
 * On a completed-boot broadcast, rebuilds the tracker configuration from the local database and
 * hands it to a new SmartTracker. User, device and SOS rows are read through DBHelper. Each
 * device's settings are flattened into parallel lists, with 0/1 integer flags turned into
 * booleans, and passed with the first user's identity to the long constructor. With no stored
 * devices, only the identity is passed. Users who log in locally are identified by email, others
 * by unique id plus their login kind. Every failure while building the tracker is swallowed,
 * leaving smartTracker unset.
 */
package ehi.keepit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ehi.keepit_library.SmartTracker;

import java.util.ArrayList;
import java.util.Collections;

public class BootReceiver extends BroadcastReceiver {

    private DBHelper dbHelper;
    /**
     * Only the first user row is consulted; any further rows are read but not passed on.
     */
    private ArrayList<User> user_array;
    /**
     * Filled fresh on each boot broadcast and reversed in place before use, so it holds the rows
     * in the opposite of DBHelper's order.
     */
    public ArrayList<Device> device_array;
    private ArrayList<SOS> sos_array;
    /**
     * Left null unless one of the constructors below completes.
     */
    SmartTracker smartTracker;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

            // No activity runs at boot. The store is opened at version 5 like every other opener;
            // SmartTracker gets the application context, since a receiver's context may not bind.
            dbHelper = new DBHelper(context, "db", null, 5);
            dbHelper.getDB();
            user_array = dbHelper.getAllUserData();
            device_array = dbHelper.getAllDeviceData();
            // Reversing first fixes the order of every list built below: rows A, B, C come back as
            // C, B, A, and index 0 of each list then refers to C.
            Collections.reverse(device_array);
            sos_array = dbHelper.getAllSOS();

            // These lists are parallel: after the loop each holds one entry per device, in the
            // same order, so the entries for one device share an index.
            ArrayList<String> mac = new ArrayList<>();
            ArrayList<String> macname = new ArrayList<>();
            ArrayList<String> device_name = new ArrayList<>();
            ArrayList<Integer> kind = new ArrayList<>();

            // Flag lists hold Boolean, while volume, kind and mode lists hold Integer, matching
            // the types the constructor call accepts.
            ArrayList<Boolean> used = new ArrayList<>();
            ArrayList<Boolean> location_check = new ArrayList<>();
            ArrayList<Boolean> alarm_from_phone = new ArrayList<>();
            ArrayList<Boolean> alarm_from_tracker = new ArrayList<>();
            ArrayList<Boolean> range_entry_alarm = new ArrayList<>();
            ArrayList<Boolean> phone_finding_alarm = new ArrayList<>();
            ArrayList<Boolean> vibration_mode = new ArrayList<>();
            ArrayList<Integer> alarm_from_phone_volume = new ArrayList<>();
            ArrayList<Integer> range_entry_alarm_volume = new ArrayList<>();
            ArrayList<Integer> phone_finding_alarm_volume = new ArrayList<>();
            ArrayList<Boolean> sos_phone_sound = new ArrayList<>();
            ArrayList<Boolean> sos_device_sound = new ArrayList<>();
            ArrayList<Integer> sos_phone_sound_volume = new ArrayList<>();
            ArrayList<Boolean> sos_location_tracking = new ArrayList<>();
            ArrayList<Boolean> sos_recording = new ArrayList<>();
            ArrayList<Boolean> sos_video_recording = new ArrayList<>();
            ArrayList<Integer> alarm_kind = new ArrayList<>();
            ArrayList<String> alarm_text = new ArrayList<>();
            ArrayList<String> country = new ArrayList<>();
            ArrayList<Integer> camera_mode = new ArrayList<>();

            // With no devices, the lists stay empty and are not passed; only the identity reaches
            // the tracker.
            if (device_array.size() == 0) {

                try {
                    // If no user row exists, get(0) throws and the catch leaves smartTracker
                    // unset; a null login kind fails the same way on equals.
                    if(user_array.get(0).getSocial_login().equals("local")) {
                        smartTracker = new SmartTracker(context.getApplicationContext(), user_array.get(0).getEmail(), "local");
                    } else {
                        smartTracker = new SmartTracker(context.getApplicationContext(), user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login());
                    }
                } catch (Exception ex) { }

            } else {

                for (int i = 0; i < device_array.size(); i++) {
                    mac.add(device_array.get(i).getMac());
                    macname.add(device_array.get(i).getMacname());
                    device_name.add(device_array.get(i).getDevicename());
                    kind.add(device_array.get(i).getKind());

                    // Only a stored value of exactly 1 counts as on; 0 and any other number, such
                    // as 2, become false. The same rule applies to every flag below.
                    if (device_array.get(i).getUsed() == 1) {
                        used.add(true);
                    } else {
                        used.add(false);
                    }
                    if (device_array.get(i).getLocation_check() == 1) {
                        location_check.add(true);
                    } else {
                        location_check.add(false);
                    }
                    if (device_array.get(i).getAlarm_from_phone() == 1) {
                        alarm_from_phone.add(true);
                    } else {
                        alarm_from_phone.add(false);
                    }
                    if (device_array.get(i).getAlarm_from_tracker() == 1) {
                        alarm_from_tracker.add(true);
                    } else {
                        alarm_from_tracker.add(false);
                    }
                    if (device_array.get(i).getRange_entry_alarm() == 1) {
                        range_entry_alarm.add(true);
                    } else {
                        range_entry_alarm.add(false);
                    }
                    if (device_array.get(i).getPhone_finding_alarm() == 1) {
                        phone_finding_alarm.add(true);
                    } else {
                        phone_finding_alarm.add(false);
                    }
                    if (device_array.get(i).getVibration_mode() == 1) {
                        vibration_mode.add(true);
                    } else {
                        vibration_mode.add(false);
                    }

                    // Volumes are copied unchanged, with no range check.
                    alarm_from_phone_volume.add(device_array.get(i).getAlarm_from_phone_volume());
                    range_entry_alarm_volume.add(device_array.get(i).getRange_entry_alarm_volume());
                    phone_finding_alarm_volume.add(device_array.get(i).getPhone_finding_alarm_volume());

                    if (device_array.get(i).getSos_phone_sound() == 1) {
                        sos_phone_sound.add(true);
                    } else {
                        sos_phone_sound.add(false);
                    }
                    if (device_array.get(i).getSos_device_sound() == 1) {
                        sos_device_sound.add(true);
                    } else {
                        sos_device_sound.add(false);
                    }

                    sos_phone_sound_volume.add(device_array.get(i).getSos_phone_sound_volume());

                    if (device_array.get(i).getSos_location_tracking() == 1) {
                        sos_location_tracking.add(true);
                    } else {
                        sos_location_tracking.add(false);
                    }
                    if (device_array.get(i).getSos_recording() == 1) {
                        sos_recording.add(true);
                    } else {
                        sos_recording.add(false);
                    }
                    if (device_array.get(i).getSos_video_recording() == 1) {
                        sos_video_recording.add(true);
                    } else {
                        sos_video_recording.add(false);
                    }

                    // Alarm kind, text, country and camera mode are passed as stored, including
                    // null strings if the rows hold them.
                    alarm_kind.add(device_array.get(i).getAlarm_kind());
                    alarm_text.add(device_array.get(i).getAlarm_text());
                    country.add(device_array.get(i).getCountry());
                    camera_mode.add(device_array.get(i).getCamera_mode());

                }

                try {
                    // The local branch identifies the user by email. Its login kind argument is
                    // always "local" here, since the test just checked it.
                    if(user_array.get(0).getSocial_login().equals("local")) {
                        smartTracker = new SmartTracker(context.getApplicationContext(), mac, macname, device_name, kind,
                                used, location_check, alarm_from_phone, alarm_from_tracker, range_entry_alarm, phone_finding_alarm, vibration_mode,
                                alarm_from_phone_volume, range_entry_alarm_volume, phone_finding_alarm_volume, sos_phone_sound, sos_device_sound, sos_phone_sound_volume,
                                sos_location_tracking, sos_recording, sos_video_recording,
                                user_array.get(0).getEmail(), user_array.get(0).getSocial_login(), alarm_kind, alarm_text, country, camera_mode);
                    } else {
                        // Social logins pass the unique id instead, with the stored login kind
                        // alongside it.
                        smartTracker = new SmartTracker(context.getApplicationContext(), mac, macname, device_name, kind,
                                used, location_check, alarm_from_phone, alarm_from_tracker, range_entry_alarm, phone_finding_alarm, vibration_mode,
                                alarm_from_phone_volume, range_entry_alarm_volume, phone_finding_alarm_volume, sos_phone_sound, sos_device_sound, sos_phone_sound_volume,
                                sos_location_tracking, sos_recording, sos_video_recording,
                                user_array.get(0).getUnique_id(), user_array.get(0).getSocial_login(), alarm_kind, alarm_text, country, camera_mode);
                    }

                } catch (Exception ex) { }

            }
        }
    }

}
