/*
 * Creates the version 1 "alarmfree" SQLite database with an alarms table and a settings table, on
 * the first call that opens it.
 */
package app.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AlarmDatabaseHelper extends SQLiteOpenHelper {

    public AlarmDatabaseHelper(Context context) {
        super(context, "alarmfree", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The bracketed ranges are only part of the declared type name; SQLite does not enforce
        // them. AUTOINCREMENT stops the _id of a deleted alarm from being handed out again.
        database.execSQL("CREATE TABLE alarms (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "day_of_week UNSIGNED INTEGER (0, 127), " +
                "time UNSIGNED INTEGER (0, 86399)," +
                "enabled UNSIGNED INTEGER (0, 1))");

        // The settings id is not generated. Callers supply it as an alarm's _id or as -1 for the
        // defaults row.
        database.execSQL("CREATE TABLE settings (" +
                "id INTEGER PRIMARY KEY, " +
                "tone_url TEXT," +
                "tone_name TEXT," +
                "snooze UNSIGNED INTEGER (1, 60)," +
                "vibrate UNSIGNED INTEGER (0, 1)," +
                "vol_start UNSIGNED INTEGER (1, 100)," +
                "vol_end UNSIGNED INTEGER (1, 100)," +
                "vol_time UNSIGNED INTEGER (1, 60))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
