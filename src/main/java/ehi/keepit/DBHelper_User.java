/*
 * Stores contact entries of email, phone and name in a single USERINFO_TABLE, which the SQLite
 * helper base class creates on the first open. Rows are added one at a time, read back all
 * together as User2 objects, or all deleted at once; nothing updates or deletes a single row.
 */
package ehi.keepit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper_User extends SQLiteOpenHelper {

    private Context context;

    public DBHelper_User(Context context, String name,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(new StringBuffer()
                .append(" CREATE TABLE USERINFO_TABLE ( ")
                .append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(" email TEXT, ")
                .append(" phone TEXT, ")
                .append(" name TEXT ) ").toString());

    }

    /**
     * Left empty, so raising the version passed to the constructor records the new number without
     * changing USERINFO_TABLE.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Opening the database here makes the helper create the table on first use; the handle is not
     * kept.
     */
    public void getDB() {
        SQLiteDatabase db = getReadableDatabase();
    }

    public void adduserinfo(String email, String phone, String name) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(new StringBuffer()
                        .append(" INSERT INTO USERINFO_TABLE ( ")
                        .append(" email, phone, name) ")
                        .append(" VALUES ( ?, ?, ? ) ").toString(),
                new Object[]{email, phone, name});
    }

    public ArrayList<User2> getAlluserinfo() {
        StringBuffer sb = new StringBuffer();
        // _ID at index 0 is not read; User2 gets email, phone and name from indexes 1 to 3, and an
        // empty table returns an empty list.
        sb.append(" SELECT _ID, email, phone, name FROM USERINFO_TABLE");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sb.toString(), null);

        ArrayList<User2> resultList = new ArrayList<User2>();
        while (cursor.moveToNext()) {
            resultList.add(new User2(cursor.getString(1),
                    cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return resultList;
    }



    //all delete user table
    public void userinfo_all_delete() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row while keeping the AUTOINCREMENT counter, so later rows get higher _ID
        // values.
        db.execSQL("delete from USERINFO_TABLE");
    }
}
