package info.garriren.tatabahasa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The user's own records: the questions answered wrongly, with how often, and the bookmarked ones. */
public class StatsDatabase extends SQLiteOpenHelper {
    public StatsDatabase(Context context) {
        super(context, "stats.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mistakes (question TEXT PRIMARY KEY, answer TEXT, optA TEXT, optB TEXT,"
                + " optC TEXT, optD TEXT, count INTEGER)");
        db.execSQL("CREATE TABLE bookmarks (question TEXT PRIMARY KEY, answer TEXT, optA TEXT, optB TEXT,"
                + " optC TEXT, optD TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }
}
