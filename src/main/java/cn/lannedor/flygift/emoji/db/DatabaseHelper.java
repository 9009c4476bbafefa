/*
 * Opens the app's SQLite file at version 1 and creates the areaInfo table only when the file is
 * first created. TLocationContentProvider builds one of these in its own onCreate and reads and
 * writes the table through it.
 */
package cn.lannedor.flygift.emoji.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database name
    private static final String DBNAME = "flygift.db";

    // Database version
    private static final int DBVERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // id is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid. The text columns _id,
            // lev, name and upid may not be null.
            db.execSQL("CREATE TABLE IF NOT EXISTS areaInfo (id INTEGER NOT NULL PRIMARY KEY,_id Text NOT NULL,lev Text NOT NULL,name TEXT NOT NULL,upid TEXT NOT NULL)");
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
     * int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {

    }
}
