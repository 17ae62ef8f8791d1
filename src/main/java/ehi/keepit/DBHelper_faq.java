/*
 * Caches FAQ entries, each tagged with an integer version, an integer kind and a language string,
 * in FAQ_TABLE, which the helper base class creates on the first open. addFAQ inserts one entry,
 * getAllFAQ returns every entry with no filtering or sorting, and faq_all_delete empties the
 * table. Nothing updates an entry in place, so replacing the stored set takes a delete followed by
 * fresh inserts.
 */
package ehi.keepit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper_faq extends SQLiteOpenHelper {

    private Context context;

    public DBHelper_faq(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(new StringBuffer()
                .append(" CREATE TABLE FAQ_TABLE ( ")
                .append(" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(" version INTEGER, ")
                .append(" kind INTEGER, ")
                .append(" language TEXT, ")
                .append(" question TEXT, ")
                .append(" answer TEXT ) ").toString());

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

    //add faq data
    public void addFAQ(int version, int kind, String language, String question, String answer) {
        // The version argument is only a column value and has no link to the database version
        // given to the constructor.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(new StringBuffer()
                        .append(" INSERT INTO FAQ_TABLE ( ")
                        .append(" version, kind, language, question, answer) ")
                        .append(" VALUES ( ?, ?, ?, ?, ?) ").toString(),
                new Object[]{version, kind, language, question, answer});
    }

    public ArrayList<FAQ_class> getAllFAQ() {
        StringBuffer sb = new StringBuffer();
        // There is no WHERE or ORDER BY, so every language and kind comes back; index 0 is
        // skipped, version and kind at 1 and 2 are read as ints, and 3 to 5 as strings.
        sb.append(" SELECT _ID, version, kind, language, question, answer FROM FAQ_TABLE");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sb.toString(), null);

        ArrayList<FAQ_class> resultList = new ArrayList<FAQ_class>();
        while (cursor.moveToNext()) {
            resultList.add(new FAQ_class(cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return resultList;
    }



    //all delete faq table
    public void faq_all_delete() {
        SQLiteDatabase db = getWritableDatabase();
        // Empties FAQ_TABLE; _ID numbering continues from the old highest value.
        db.execSQL("delete from FAQ_TABLE");
    }
}
