/*
 * Stores alarms and their per-alarm settings in two SQLite tables, opened through
 * AlarmDatabaseHelper. The constructor opens a writable and a readable handle that every method
 * then reuses, so close must be called once the object is no longer needed. An alarm's _id in the
 * alarms table is also the id of its row in the settings table. The settings row with id -1 holds
 * the defaults that getSettings falls back to.
 */
package app.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvemex.android.alarmfree.Alarm;
import com.calvemex.android.alarmfree.AlarmSettings;
import com.calvemex.android.alarmfree.AlarmTime;

import java.util.LinkedList;
import java.util.List;

public final class AlarmDatabase {

    private AlarmDatabaseHelper helper;

    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;

    public AlarmDatabase(Context context) {
        helper = new AlarmDatabaseHelper(context);

        // Both handles are opened eagerly, so building this object may create or open the database
        // file on the calling thread.
        writeDb = helper.getWritableDatabase();
        readDb = helper.getReadableDatabase();
    }

    public void close() {
        readDb.close();
        writeDb.close();
    }

    /**
     * Removes the alarm row and the settings row that share this id. The result reports only
     * whether an alarm row was deleted; a missing settings row does not change it.
     */
    public boolean deleteAlarm(long id) {
        int rows = readDb.delete("alarms", "_id = " + id, null);
        readDb.delete("settings", "id = " + id, null);
        return rows > 0;
    }

    public boolean setAlarmEnabled(long id, boolean enabled) {
        ContentValues values = new ContentValues(1);
        // ContentValues stores the boolean as 1 or 0, which is what the "enabled = 1" filter in
        // getEnabledAlarmIds matches.
        values.put("enabled", enabled);
        int rows = writeDb.update("alarms", values, "_id = " + id, null);
        // True when at least one row matched the id, even if its flag already had this value.
        return rows != 0;
    }

    public List<Long> getAlarmIds() {
        List<Long> ids = new LinkedList<>();

        Cursor cursor = readDb.query("alarms", new String[]{"_id"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();

        return ids;
    }

    public List<Long> getEnabledAlarmIds() {
        List<Long> ids = new LinkedList<>();

        String selection = "enabled = 1";
        Cursor cursor = readDb.query("alarms", new String[]{"_id"}, selection, null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();

        return ids;
    }

    public long insertAlarm(AlarmTime time) {
        // A new alarm starts disabled with an empty name, so callers enable it separately through
        // setAlarmEnabled.
        Alarm alarm = new Alarm(time, false, "");

        long id = writeDb.insert("alarms", null, alarm.toContentValues());

        // SQLiteDatabase.insert returns -1 on failure, which is turned into an exception rather
        // than handed back as an id.
        if (id < 0) {
            throw new IllegalStateException("Unable to insert into database");
        }

        return id;
    }

    /**
     * Returns a cursor to all alarms in order of TIME.
     *
     * @return cursor to alarms
     */
    public Cursor getAlarmsByTime() {
        // The caller owns the returned cursor and must close it.
        return readDb.query("alarms", Alarm.getColumns(), null, null, null, null, "time ASC");
    }

    public Alarm getAlarm(long id) {
        String selection = "_id = " + id;
        Cursor cursor = readDb.query("alarms", Alarm.getColumns(), selection, null, null, null, null); // order doesn't matter

        // A count other than one covers an unknown id, in which case the result is null rather
        // than an exception.
        if (cursor.getCount() != 1) {
            cursor.close();
            return null;
        }

        // A fresh cursor sits before the first row, so it must be moved there before Alarm reads
        // from it.
        cursor.moveToFirst();
        Alarm alarm = new Alarm(cursor);
        cursor.close();

        return alarm;
    }

    public AlarmSettings getSettings(long id) {
        String selection = "id = " + id;
        Cursor cursor = readDb.query("settings", AlarmSettings.getColumns(), selection, null, null, null, null); // order doesn't matter

        // The recursion is at most one level deep: getSettings(7) with no row 7 reads row -1, and
        // if that is also missing it returns a new AlarmSettings().
        if (cursor.getCount() != 1) {
            cursor.close();
            // Row -1 holds the default settings; fall back to it, or to built-in defaults.
            return (id == -1L)
                    ? new AlarmSettings()
                    : getSettings(-1L);
        }

        AlarmSettings settings = new AlarmSettings(cursor);
        cursor.close();

        return settings;
    }

    public boolean updateAlarm(long id, Alarm alarm) {
        String selection = "_id = " + id;
        int rows = writeDb.update("alarms", alarm.toContentValues(), selection, null); // order doesn't matter
        // True only when exactly one row changed; an unknown id gives false.
        return rows == 1;
    }

    /**
     * Acts as an upsert. It inserts when no settings row with this id exists and updates
     * otherwise, so the first call for id -1 creates the defaults row.
     */
    public boolean saveSettings(long id, AlarmSettings settings) {
        String selection = "id = " + id;
        Cursor cursor = readDb.query("settings", new String[]{"id"}, selection,
                null, null, null, null);
        boolean success;
        if (cursor.getCount() < 1) {
            success = writeDb.insert("settings", null, settings.toContentValues(id)) >= 0;
        } else {
            success = writeDb.update("settings", settings.toContentValues(id), selection, null) == 1;
        }
        cursor.close();
        return success;
    }

}
