/*
 * Carries an alarm's ring settings between a settings cursor row, an editable copy and the
 * ContentValues written under a caller-given id. The ring screen reads these values. It plays the
 * ringtone, or the default alarm sound when it is null. With increasing volume it steps from
 * streamVolume toward fadeInVolume over fadeInDuration seconds; otherwise it plays at streamVolume
 * throughout. Volumes are percents that are divided by 100 for the player.
 */
package com.calvemex.android.alarmfree;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Objects;

import app.alarm.TimeUtils;

/**
 * One row of the settings table: id, tone_url, tone_name, snooze, vibrate, vol_start, vol_end,
 * vol_time. The vibrate column holds the increasing-volume flag.
 */
public final class AlarmSettings {

    /**
     * Name shown for the built-in default tone.
     */
    public static final String DEFAULT_RINGTONE_NAME = "Default";

    /**
     * Null means the ring screen falls back to the default alarm sound. The no-argument
     * constructor sets that default uri explicitly instead.
     */
    private Uri ringtone;
    private String ringtoneName;
    /**
     * Minutes from pressing snooze to the next ring; the scheduler multiplies them by 60000.
     */
    private int snoozeMinutes;
    private boolean increasingVolume;
    private int streamVolume;
    private int fadeInVolume;
    private int fadeInDuration;

    /**
     * Built-in defaults, inside the ranges the dialogs offer.
     */
    public AlarmSettings() {
        ringtone = TimeUtils.defaultAlarmUri();
        ringtoneName = DEFAULT_RINGTONE_NAME;
        snoozeMinutes = 5;
        increasingVolume = true;
        // With these defaults the fade starts at 10% and rises to 100% over 30 s. At second 15 the
        // volume is 10 + 90 * 15 / 30 = 55%.
        streamVolume = 10;
        fadeInVolume = 100;
        fadeInDuration = 30;
    }

    /**
     * Reads the cursor's first row, queried with getColumns(); AlarmDatabase.getSettings hands
     * over the cursor unmoved. A null tone_url gives a null ringtone, which rings the default
     * alarm sound.
     */
    public AlarmSettings(Cursor cursor) {
        // Assumes the cursor has a row. On an empty cursor moveToFirst() returns false and the
        // reads below throw.
        cursor.moveToFirst();
        String url = cursor.getString(cursor.getColumnIndexOrThrow("tone_url"));
        ringtone = url == null ? null : Uri.parse(url);
        ringtoneName = cursor.getString(cursor.getColumnIndexOrThrow("tone_name"));
        snoozeMinutes = cursor.getInt(cursor.getColumnIndexOrThrow("snooze"));
        // Nonzero in the vibrate column means increasing volume, matching the boolean that
        // toContentValues() writes there.
        increasingVolume = cursor.getInt(cursor.getColumnIndexOrThrow("vibrate")) != 0;
        streamVolume = cursor.getInt(cursor.getColumnIndexOrThrow("vol_start"));
        fadeInVolume = cursor.getInt(cursor.getColumnIndexOrThrow("vol_end"));
        fadeInDuration = cursor.getInt(cursor.getColumnIndexOrThrow("vol_time"));
    }

    public AlarmSettings(AlarmSettings other) {
        // Uri and String are immutable, so sharing them keeps this copy independent of the
        // original.
        ringtone = other.ringtone;
        ringtoneName = other.ringtoneName;
        snoozeMinutes = other.snoozeMinutes;
        increasingVolume = other.increasingVolume;
        streamVolume = other.streamVolume;
        fadeInVolume = other.fadeInVolume;
        fadeInDuration = other.fadeInDuration;
    }

    public static String[] getColumns() {
        return new String[]{"id", "tone_url", "tone_name", "snooze", "vibrate", "vol_start", "vol_end", "vol_time"};
    }

    public ContentValues toContentValues(long id) {
        // Unlike Alarm's values, these include the id column, taken from the caller, since
        // settings hold no id of their own.
        ContentValues values = new ContentValues(8);
        values.put("id", id);
        // A null ringtone is stored as a null tone_url, which the cursor constructor reads back as
        // null.
        values.put("tone_url", ringtone == null ? null : ringtone.toString());
        values.put("tone_name", ringtoneName);
        values.put("snooze", snoozeMinutes);
        values.put("vibrate", increasingVolume);
        values.put("vol_start", streamVolume);
        values.put("vol_end", fadeInVolume);
        values.put("vol_time", fadeInDuration);
        return values;
    }

    public Uri getRingtoneUri() {
        return ringtone;
    }

    public String getRingtoneName() {
        return ringtoneName;
    }

    public void setRingtone(Uri ringtone, String ringtoneName) {
        this.ringtone = ringtone;
        this.ringtoneName = ringtoneName;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public boolean isIncreasingVolume() {
        return increasingVolume;
    }

    public void setIncreasingVolume(boolean increasingVolume) {
        this.increasingVolume = increasingVolume;
    }

    /**
     * Starting volume, percent.
     */
    public int getStreamVolume() {
        // Also the fixed volume when increasing volume is off.
        return streamVolume;
    }

    public void setStreamVolume(int streamVolume) {
        this.streamVolume = streamVolume;
    }

    /**
     * Volume reached at the end of the fade-in, percent.
     */
    public int getFadeInVolume() {
        return fadeInVolume;
    }

    public void setFadeInVolume(int fadeInVolume) {
        this.fadeInVolume = fadeInVolume;
    }

    /**
     * Seconds the volume takes to rise.
     */
    public int getFadeInDuration() {
        // With 0 the ring screen's fade step checks elapsed >= duration first, so it goes straight
        // to fadeInVolume without dividing by zero.
        return fadeInDuration;
    }

    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlarmSettings)) {
            return false;
        }
        AlarmSettings other = (AlarmSettings) o;
        // The id is not a field, so two alarms with identical settings compare equal.
        return Objects.equals(ringtone, other.ringtone)
                && Objects.equals(ringtoneName, other.ringtoneName)
                && snoozeMinutes == other.snoozeMinutes
                && increasingVolume == other.increasingVolume
                && streamVolume == other.streamVolume
                && fadeInVolume == other.fadeInVolume
                && fadeInDuration == other.fadeInDuration;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ringtone, ringtoneName, snoozeMinutes, increasingVolume, streamVolume,
                fadeInVolume, fadeInDuration);
    }
}
