/*
 * Logs location points per tracker in LOCATION_TABLE, with latitude, longitude and time all kept
 * as TEXT, in a database the helper base class creates on the first open. addLocation appends one
 * point per call and never replaces older ones. get_mac_Location returns the points of one mac
 * address and getAllLocation returns every point, both as Location_class objects built from
 * indexes 1 to 4, and location_all_delete clears the log.
 */
package ehi.keepit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper_location extends SQLiteOpenHelper {

    private Context context;

    public DBHelper_location(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(new StringBuffer()
                .append(" CREATE TABLE LOCATION_TABLE ( ")
                .append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(" macaddress TEXT, ")
                .append(" latitude TEXT, ")
                .append(" longitude TEXT, ")
                .append(" time TEXT ) ").toString());

    }

    /**
     * Left empty, so a higher constructor version changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    public void getDB() {
        SQLiteDatabase db = getReadableDatabase();
    }

    //add location data
    public void addLocation(String macaddress, String latitude, String longitude, String time) {
        // Coordinates and time are stored as text exactly as given, with no numeric check or
        // range, so "37.5" and "abc" are both accepted.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(new StringBuffer()
                        .append(" INSERT INTO LOCATION_TABLE ( ")
                        .append(" macaddress, latitude, longitude, time) ")
                        .append(" VALUES ( ?, ?, ?, ?) ").toString(),
                new Object[]{macaddress, latitude, longitude, time});
    }

    public ArrayList<Location_class> get_mac_Location(String mac) {
        StringBuffer sb = new StringBuffer();
        // The mac is bound as a parameter and compared with =, which is exact and case-sensitive:
        // a row stored as "AA:BB" is not returned for "aa:bb". With no ORDER BY, rows come back in
        // whatever order SQLite scans them.
        sb.append(" SELECT _ID, macaddress, latitude, longitude, time FROM LOCATION_TABLE where macaddress = ?");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sb.toString(), new String[]{mac});

        ArrayList<Location_class> resultList = new ArrayList<Location_class>();
        while (cursor.moveToNext()) {
            // Index 0, the _ID, is skipped; macaddress, latitude, longitude and time are read as
            // strings, and an unknown mac gives an empty list.
            resultList.add(new Location_class(cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return resultList;
    }

    public ArrayList<Location_class> getAllLocation() {
        StringBuffer sb = new StringBuffer();
        // Same mapping as get_mac_Location but without a filter, so the points of all trackers
        // come back mixed together in one list.
        sb.append(" SELECT _ID, macaddress, latitude, longitude, time FROM LOCATION_TABLE");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sb.toString(), null);

        ArrayList<Location_class> resultList = new ArrayList<Location_class>();
        while (cursor.moveToNext()) {
            resultList.add(new Location_class(cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return resultList;
    }



    //all delete location table
    public void location_all_delete() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every stored point for all trackers at once.
        db.execSQL("delete from LOCATION_TABLE");
    }
}
