/*
 * Keeps the app's local SQLite store of user accounts, tracker devices with their alarm and SOS
 * settings, and SOS contact numbers, in three tables of one database. The Android helper base
 * class runs onCreate on the first open and onUpgrade when the version given to the constructor is
 * above the stored one. So any method here that calls getReadableDatabase or getWritableDatabase
 * may first build or migrate the schema. Writers bind every value through placeholders. Readers
 * select columns by name and map cursor positions onto the User, Device and SOS constructors, so
 * the SQL column lists and the index numbers in the mapping code must change together.
 */
package ehi.keepit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private Context context;

    /**
     * Passes name, factory and version straight to SQLiteOpenHelper; the version decides which
     * onUpgrade branch runs, for example a database stored at version 3 and opened with version 5
     * reaches onUpgrade with oldVersion 3.
     */
    public DBHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is what a fresh install gets; every SELECT below names its columns, so
        // the index-based reading code does not depend on it.
        db.execSQL(new StringBuffer()
                .append(" CREATE TABLE USER_TABLE ( ")
                .append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(" email TEXT, ")
                .append(" password TEXT, ")
                .append(" name TEXT, ")
                .append(" unique_id TEXT, ")
                .append(" social_login TEXT, ")
                .append(" login_flag INT, ")
                .append(" version TEXT, ")
                .append(" device_info TEXT, ")
                .append(" sms_message TEXT, ")
                .append(" app_id TEXT, ")
                .append(" real_name TEXT ) ").toString());
        // DEVICE_TABLE holds one row per tracker, found by mac in every update and delete, but mac
        // is not declared unique, so adding the same mac twice leaves two rows that are then
        // updated and deleted together.
        db.execSQL(new StringBuffer()
                .append(" CREATE TABLE DEVICE_TABLE ( ")
                .append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(" mac TEXT, ")
                .append(" macname TEXT, ")
                .append(" devicename TEXT, ")
                .append(" kind INTEGER, ")
                .append(" used INTEGER, ")
                .append(" location_check INTEGER, ")
                .append(" alarm_from_phone INTEGER, ")
                .append(" alarm_from_tracker INTEGER, ")
                .append(" range_entry_alarm INTEGER, ")
                .append(" phone_finding_alarm INTEGER, ")
                .append(" vibration_mode INTEGER, ")

                .append(" alarm_from_phone_volume INTEGER, ")
                .append(" range_entry_alarm_volume INTEGER, ")
                .append(" phone_finding_alarm_volume INTEGER, ")

                .append(" sos_device_sound INTEGER, ")
                .append(" sos_phone_sound INTEGER, ")
                .append(" sos_location_tracking INTEGER, ")
                .append(" sos_recording INTEGER, ")
                .append(" sos_video_recording INTEGER, ")
                .append(" sos_phone_sound_volume INTEGER, ")
                .append(" firmware TEXT, ")
                .append(" alarm_kind INTEGER, ")
                .append(" alarm_text TEXT, ")
                .append(" camera_mode INTEGER, ")
                .append(" country TEXT ) ").toString());
        // SOS_TABLE rows belong to an account identified by the pair unique_id and social_login;
        // sos_delete and sos_update find a single number by that pair plus phone_number.
        db.execSQL(new StringBuffer()
                .append(" CREATE TABLE SOS_TABLE ( ")
                .append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(" unique_id TEXT, ")
                .append(" social_login TEXT, ")
                .append(" phone_number TEXT, ")
                .append(" name TEXT, ")
                .append(" app_id TEXT, ")
                .append(" alarm_flag INTEGER, ")
                .append(" sms_flag INTEGER ) ").toString());

    }

    /**
     * Any SQL exception, such as a duplicate column name, stops the current branch at that
     * statement and is discarded, so the later ALTERs of that branch do not run, while the helper
     * still records the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // add the columns that are missing from each older schema version
        try {
            // Only the branch for the exact stored version runs, so each branch lists every column
            // added after that version instead of falling through to the next; a version 2
            // database gets five statements, for sos_video_recording, firmware, macname, real_name
            // and camera_mode. A stored version outside 1 to 4 matches no branch and nothing is
            // altered.
            if (oldVersion == 1) {
                // ALTER TABLE appends each column after the existing ones, so an upgraded table
                // has a different column order from a fresh one, which is harmless only because
                // queries name their columns. DEFAULT 0 fills the new integer columns of existing
                // rows, while TEXT columns added without a default start as NULL.
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN sos_video_recording INTEGER DEFAULT 0 ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN alarm_kind INTEGER DEFAULT 0 ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN alarm_text TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN country TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN firmware TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN macname TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE USER_TABLE ")
                        .append("ADD COLUMN real_name TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN camera_mode INTEGER DEFAULT 0 ").toString());
            } else if (oldVersion == 2) {
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN sos_video_recording INTEGER DEFAULT 0 ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN firmware TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN macname TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE USER_TABLE ")
                        .append("ADD COLUMN real_name TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN camera_mode INTEGER DEFAULT 0 ").toString());
            } else if (oldVersion == 3) {
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE USER_TABLE ")
                        .append("ADD COLUMN real_name TEXT ").toString());
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN camera_mode INTEGER DEFAULT 0 ").toString());
            }else if (oldVersion == 4) {
                // Version 4 lacks only camera_mode, the column that every branch adds last.
                db.execSQL(new StringBuffer()
                        .append("ALTER TABLE DEVICE_TABLE ")
                        .append("ADD COLUMN camera_mode INTEGER DEFAULT 0 ").toString());
            }
        } catch (Exception e) {
        }
    }
    /**
     * Opening the database here makes the helper run onCreate or onUpgrade when needed, so the
     * schema can be prepared before the first real read or write; the returned handle is not kept.
     */
    public void getDB() {
        SQLiteDatabase db = getReadableDatabase();
    }
    //add user information data
    public void addUser(String email, String password, String name, String unique_id, String social_login, int login_flag, String version, String device_info, String sms_message, String app_id, String real_name) {
        // The bound arguments follow the column list one to one; login_flag is the only integer,
        // and a null String is bound as SQL NULL.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(new StringBuffer()
                .append(" INSERT INTO USER_TABLE ( ")
                .append(" email, password, name, unique_id, social_login, login_flag, version, device_info, sms_message, app_id, real_name ) ")
                .append(" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ").toString(),
                new Object[]{email, password, name, unique_id, social_login, login_flag, version, device_info, sms_message, app_id, real_name});
    }
    //add device information data
    public void addDevice(Device device) {
        SQLiteDatabase db = getWritableDatabase();
        // Twenty-five column names, twenty-five placeholders and twenty-five getter values must
        // stay in the same order; a new device column needs all three extended, as well as
        // onCreate, onUpgrade and getAllDeviceData.
        db.execSQL(new StringBuffer()
                        .append(" INSERT INTO DEVICE_TABLE ( ")
                        .append(" mac, macname, devicename, kind, used, location_check, alarm_from_phone, alarm_from_tracker, range_entry_alarm, phone_finding_alarm, vibration_mode,")
                        .append("alarm_from_phone_volume, range_entry_alarm_volume, phone_finding_alarm_volume, sos_device_sound, sos_phone_sound, sos_location_tracking, sos_recording, sos_video_recording, ")
                        .append("sos_phone_sound_volume, firmware, alarm_kind, alarm_text, camera_mode, country) ")
                        .append(" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ").toString(),
                new Object[]{device.getMac(), device.getMacname(), device.getDevicename(), device.getKind(), device.getUsed(),
                        device.getLocation_check(), device.getAlarm_from_phone(),
                        device.getAlarm_from_tracker(), device.getRange_entry_alarm(), device.getPhone_finding_alarm(), device.getVibration_mode(),
                        device.getAlarm_from_phone_volume(), device.getRange_entry_alarm_volume(), device.getPhone_finding_alarm_volume(),
                        device.getSos_device_sound(), device.getSos_phone_sound(),
                        device.getSos_location_tracking(),
                        device.getSos_recording(), device.getSos_video_recording(), device.getSos_phone_sound_volume(), device.getFirmware(), device.getAlarm_kind(),
                        device.getAlarm_text(), device.getCamera_mode(), device.getCountry()});
    }
    //add sos phone number data
    public void addSOS(SOS sos) {
        SQLiteDatabase db = getWritableDatabase();
        // Seven columns and seven values; alarm_flag and sms_flag are the integer ones.
        db.execSQL(new StringBuffer()
                        .append(" INSERT INTO SOS_TABLE ( ")
                        .append(" unique_id, social_login, phone_number, name, app_id, alarm_flag, sms_flag) ")
                        .append(" VALUES ( ?, ?, ?, ?, ?, ?, ?) ").toString(),
                new Object[]{sos.getUnique_id(), sos.getSocial_login(), sos.getPhone_number(), sos.getName(),
                        sos.getApp_id(), sos.getAlarm_flag(), sos.getSms_flag()});
    }
    // get login user information data
    public ArrayList<User> getAllUserData() {
        StringBuffer sb = new StringBuffer();
        // _ID is selected at index 0 but never read, so the User objects carry no row id; the
        // fields come from indexes 1 to 11 in this SELECT order, with login_flag read by getInt at
        // 6, and an empty table yields an empty list.
        sb.append(" SELECT _ID, email, password, name, unique_id, social_login, login_flag, version, device_info, sms_message, app_id, real_name FROM USER_TABLE");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sb.toString(), null);

        ArrayList<User> resultList = new ArrayList<User>();
        while (cursor.moveToNext()) {
            resultList.add(new User(cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5),
                    cursor.getInt(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9),
                    cursor.getString(10), cursor.getString(11)));
        }
        // Closing the cursor releases its rows; the database itself stays open inside the helper
        // for later calls.
        cursor.close();
        return resultList;
    }
    // get login user device information data
    public ArrayList<Device> getAllDeviceData() {
        StringBuffer sb = new StringBuffer();
        // Index 0 is _ID and is skipped. Of indexes 1 to 25, the TEXT columns mac, macname,
        // devicename, firmware, alarm_text and country at 1, 2, 3, 21, 23 and 25 use getString and
        // all others use getInt, following the same column order addDevice inserts in.
        sb.append(" SELECT _ID, mac, macname, devicename, kind, used, location_check, alarm_from_phone, alarm_from_tracker, range_entry_alarm, phone_finding_alarm, vibration_mode,")
                .append(" alarm_from_phone_volume, range_entry_alarm_volume, phone_finding_alarm_volume, sos_device_sound, sos_phone_sound, sos_location_tracking,")
                .append("sos_recording, sos_video_recording, sos_phone_sound_volume, firmware, alarm_kind, alarm_text, camera_mode, ")
                .append("country FROM DEVICE_TABLE");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sb.toString(), null);

        ArrayList<Device> resultList = new ArrayList<Device>();
        while (cursor.moveToNext()) {
            resultList.add(new Device(cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getInt(4),
                    cursor.getInt(5), cursor.getInt(6),
                    cursor.getInt(7), cursor.getInt(8),
                    cursor.getInt(9), cursor.getInt(10),
                    cursor.getInt(11), cursor.getInt(12),
                    cursor.getInt(13), cursor.getInt(14),
                    cursor.getInt(15), cursor.getInt(16),
                    cursor.getInt(17), cursor.getInt(18),
                    cursor.getInt(19), cursor.getInt(20),cursor.getString(21),
                    cursor.getInt(22), cursor.getString(23),
                    cursor.getInt(24), cursor.getString(25)));
        }
        cursor.close();
        return resultList;
    }
    // get sos phone number information data
    public ArrayList<SOS> getAllSOS() {
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT _ID, unique_id, social_login, phone_number, name, app_id, alarm_flag, sms_flag FROM SOS_TABLE");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sb.toString(), null);

        ArrayList<SOS> resultList = new ArrayList<SOS>();
        while (cursor.moveToNext()) {
            // alarm_flag and sms_flag at indexes 6 and 7 are read as ints, and indexes 1 to 5 as
            // strings.
            resultList.add(new SOS(cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5),
                    cursor.getInt(6), cursor.getInt(7)));
        }
        cursor.close();
        return resultList;
    }
    //delete device information data
    public void device_delete(String mac) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this mac, duplicates included; a mac with no row changes nothing.
        db.execSQL("delete from DEVICE_TABLE where mac = ?", new Object[]{mac});
    }
    //delete sos phone number information data
    public void sos_delete(String unique_id, String social_login, String phone_number) {
        SQLiteDatabase db = getWritableDatabase();
        // All three values must match, and a null argument matches no row, because = with NULL is
        // never true in SQL.
        db.execSQL("delete from SOS_TABLE where unique_id = ? and social_login = ? and phone_number = ?",
                new Object[]{unique_id, social_login, phone_number});
    }


    //device tracker setting update
    public void device_tracker_setting(String mac,  String devicename, String location_check, String alarm_from_phone, String alarm_from_tracker, String range_entry_alarm,
                                       String phone_finding_alarm, String vibration_mode, String alarm_from_phone_volume, String range_entry_alarm_volume,
                                       String phone_finding_alarm_volume) {
        SQLiteDatabase db = getWritableDatabase();
        // The values arrive as Strings, but the columns have INTEGER affinity, so SQLite stores
        // numeric text such as "1" as the integer 1, which getAllDeviceData reads back with
        // getInt. mac is bound last because its placeholder is the WHERE one. kind, used, the SOS
        // columns, firmware, alarm_kind, alarm_text, camera_mode and country keep their values.
        db.execSQL("update DEVICE_TABLE set devicename=?, location_check=?" +
                        ", alarm_from_phone=?,alarm_from_tracker=?" +
                        ", range_entry_alarm=?, phone_finding_alarm=?" +
                        ",vibration_mode=?, alarm_from_phone_volume=?" +
                        ", range_entry_alarm_volume=?,phone_finding_alarm_volume=? where mac = ?",
                new Object[]{devicename, location_check, alarm_from_phone, alarm_from_tracker, range_entry_alarm,
                        phone_finding_alarm, vibration_mode, alarm_from_phone_volume, range_entry_alarm_volume,
                        phone_finding_alarm_volume, mac});
    }
    //device sos setting update
    public void device_sos_setting(String mac,  String devicename, String location_check, String alarm_from_phone, String alarm_from_tracker, String range_entry_alarm,
                                       String phone_finding_alarm, String vibration_mode, String alarm_from_phone_volume, String range_entry_alarm_volume,
                                       String phone_finding_alarm_volume, String sos_device_sound, String sos_phone_sound, String sos_location_tracking,
                                   String sos_recording, String sos_video_recording, String sos_phone_sound_volume, String camera_mode) {
        SQLiteDatabase db = getWritableDatabase();
        // Sets the same ten columns as device_tracker_setting plus six SOS columns and
        // camera_mode: seventeen values, then mac for the WHERE, eighteen in all.
        db.execSQL("update DEVICE_TABLE set devicename=?, location_check=?" +
                        ", alarm_from_phone=?,alarm_from_tracker=?" +
                        ", range_entry_alarm=?, phone_finding_alarm=?" +
                        ",vibration_mode=?, alarm_from_phone_volume=?" +
                        ", range_entry_alarm_volume=?,phone_finding_alarm_volume=?" +
                        ", sos_device_sound=?,sos_phone_sound=?" +
                        ", sos_location_tracking=?, sos_recording=?" +
                        ", sos_video_recording=?,sos_phone_sound_volume=?" +
                        ", camera_mode=? where mac = ?",
                new Object[]{devicename, location_check, alarm_from_phone, alarm_from_tracker, range_entry_alarm,
                        phone_finding_alarm, vibration_mode, alarm_from_phone_volume, range_entry_alarm_volume,
                        phone_finding_alarm_volume, sos_device_sound, sos_phone_sound, sos_location_tracking,
                        sos_recording, sos_video_recording, sos_phone_sound_volume, camera_mode, mac});
    }
    //device sos alarm setting update
    public void device_sos_alarm_setting(String mac,  int alarm_kind, String alarm_text, String country) {
        SQLiteDatabase db = getWritableDatabase();
        // Only the alarm kind, alarm text and country of the device with this mac change; the int
        // alarm_kind binds as an integer.
        db.execSQL("update DEVICE_TABLE set alarm_kind=?, alarm_text=?, country=?  where mac = ?",
                new Object[]{alarm_kind, alarm_text, country, mac});
    }
    //device used setting update
    public void device_used_setting(String mac, int used) {
        SQLiteDatabase db = getWritableDatabase();
        // Any used value other than 1 is written as 0, so for example 2 or -1 marks the device
        // unused.
        if(used==1)
        db.execSQL("update DEVICE_TABLE set used=1 where mac = ?", new Object[]{mac});
        else
            db.execSQL("update DEVICE_TABLE set used=0 where mac = ?", new Object[]{mac});
    }
    //update user information
    public void user_update(String email, String name, String sms_message, String unique_id, String social_login) {
        SQLiteDatabase db = getWritableDatabase();
        // social_login must not be null, since equals is called on it. A "local" account is found
        // by the email argument itself, so its email stays as it was and only name and sms_message
        // change; other logins are found by unique_id, so their email can be replaced.
        if(social_login.equals("local"))
        db.execSQL("update USER_TABLE set email=?, name=?, sms_message=? where email = ? AND social_login = ?",
                new Object[]{email, name, sms_message, email, social_login});
        else
            db.execSQL("update USER_TABLE set email=?, name=?, sms_message=? where unique_id = ? AND social_login = ?",
                    new Object[]{email, name, sms_message, unique_id, social_login});
    }
    //update email change
    public void user_email_change(String email, String new_email) {
        SQLiteDatabase db = getWritableDatabase();
        // Every row holding the old email is rewritten, and nothing changes if no row holds it.
        db.execSQL("update USER_TABLE set email=? where email = ?", new Object[]{new_email, email});
    }
    //change user pwd
    public void user_password_change(String email, String password) {
        SQLiteDatabase db = getWritableDatabase();
        // Sets the password on every row with this email.
        db.execSQL("update USER_TABLE set password=? where email = ?", new Object[]{password, email});
    }
    public void user_realname_update(String real_name) {
        SQLiteDatabase db = getWritableDatabase();
        // There is no WHERE clause, so every USER_TABLE row receives this real_name; with several
        // user rows, all get the same value.
        db.execSQL("update USER_TABLE set real_name=?", new Object[]{real_name});
    }
    //SOS change
    public void sos_update(String unique_id, String social_login, String phone_number, String name, String app_id, int alarm, int sms, String ph_number) {
        SQLiteDatabase db = getWritableDatabase();
        // ph_number is the number currently stored and selects the row, while phone_number is its
        // replacement; unique_id and social_login only locate the row and are never changed.
        db.execSQL("update SOS_TABLE set phone_number=?, name=?" +
                        ", app_id=?,alarm_flag=?,sms_flag=?" +
                        " where unique_id = ? AND social_login = ?" +
                        " AND phone_number = ?",
                new Object[]{phone_number, name, app_id, alarm, sms, unique_id, social_login, ph_number});
    }
    //all delete device table
    public void device_all_delete() {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting rows keeps the AUTOINCREMENT counter, so new rows get _ID values above the ones
        // removed.
        db.execSQL("delete from DEVICE_TABLE");
    }
    //delete user information
    public void user_delete() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from USER_TABLE");
    }
    //all delete sos table
    public void sos_all_delete() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from SOS_TABLE");
    }
}
