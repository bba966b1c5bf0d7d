/*
 * Carries one alarm between a database cursor row, an editable object and the ContentValues
 * written back. The cursor constructor reads the columns that getColumns() names.
 * toContentValues() writes every column but _id, so the id comes only from a read row or a copy.
 * equals and hashCode cover id, enabled, time and label together.
 */
package com.calvemex.android.alarmfree;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Objects;

/**
 * One row of the alarms table: _id, name, day_of_week, time, enabled.
 */
public final class Alarm {

    /**
     * Stays -1 for an alarm built from a time, since toContentValues() never writes _id.
     */
    private long id = -1;
    private AlarmTime time;
    private boolean enabled;
    private String label;

    public Alarm(AlarmTime time, boolean enabled, String name) {
        this.time = time;
        this.enabled = enabled;
        this.label = name;
    }

    /**
     * Reads the cursor's current row, queried with getColumns().
     */
    public Alarm(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        // A null name becomes "", so getLabel().equals("") in the list and ring screen cannot
        // throw and shows the no-label text.
        label = name == null ? "" : name;
        Week week = new Week(cursor.getInt(cursor.getColumnIndexOrThrow("day_of_week")));
        // The time column holds seconds since midnight: 27000 becomes 7:30:00 on the days in the
        // mask.
        time = AlarmTime.fromSecondOfDay(cursor.getInt(cursor.getColumnIndexOrThrow("time")), week);
        // Any nonzero value counts as enabled, matching the boolean written by toContentValues().
        enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0;
    }

    /**
     * A working copy: its time and days can be edited without changing the original.
     */
    public Alarm(Alarm other) {
        id = other.id;
        // AlarmTime's copy constructor also copies the Week, so editing days on the copy leaves
        // this alarm's days unchanged.
        time = new AlarmTime(other.time);
        enabled = other.enabled;
        label = other.label;
    }

    public static String[] getColumns() {
        return new String[]{"_id", "name", "day_of_week", "time", "enabled"};
    }

    /**
     * Every column but _id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(4);
        values.put("name", label);
        values.put("day_of_week", time.getWeek().getMask());
        values.put("time", time.getSecondOfDay());
        values.put("enabled", enabled);
        return values;
    }

    public long getId() {
        return id;
    }

    public AlarmTime getTime() {
        return time;
    }

    public void setTime(AlarmTime time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Alarm)) {
            return false;
        }
        Alarm other = (Alarm) o;
        // AlarmTime.equals compares hour, minute, second and week. The label goes through
        // Objects.equals because the first constructor and setLabel can leave it null.
        return id == other.id && enabled == other.enabled && time.equals(other.time)
                && Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, time, enabled, label);
    }
}
