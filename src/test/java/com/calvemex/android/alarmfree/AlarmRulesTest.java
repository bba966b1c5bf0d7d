/*
 * Checks two sets of rules. AlarmTime's next-ring time is computed from fixed local instants, and
 * AlarmDatabase round-trips alarms and settings. The settings rule falls back from an alarm's own
 * row to row -1 and then to a built-in AlarmSettings. Each test gets a new database handle, opened
 * in @Before and closed in @After.
 */
package com.calvemex.android.alarmfree;

import static org.junit.Assert.*;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.alarm.AlarmDatabase;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    private AlarmDatabase db;

    @Before
    public void open() {
        db = new AlarmDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Returns the first ring instant AlarmTime computes at or after the instant `after`, in epoch
     * milliseconds.
     */
    private static long ring(AlarmTime time, long after) {
        return time.getCalendarAfter(after).getTimeInMillis();
    }

    /**
     * Builds a local-time instant on a given day of one fixed month. Day 15 at 10:00 serves as the
     * reference instant named wednesday10.
     */
    private static long at(int day, int hour, int minute) {
        return new GregorianCalendar(2024, Calendar.MAY, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void nextRingTime() {
        long wednesday10 = at(15, 10, 0);
        // With no weekdays, a later time rings the same day and an earlier one rings the next day.
        // The third case shows that a time equal to the reference counts as passed: 10:00 from
        // 10:00 gives day 16.
        assertEquals(at(15, 11, 0), ring(new AlarmTime(11, 0, 0), wednesday10));
        assertEquals(at(16, 9, 0), ring(new AlarmTime(9, 0, 0), wednesday10));
        assertEquals(at(16, 10, 0), ring(new AlarmTime(10, 0, 0), wednesday10));
        Week week = new Week();
        week.addDay(Week.Weekday.MONDAY);
        // With only Monday set, 11:00 from the reference instant skips ahead to day 20.
        assertEquals(at(20, 11, 0), ring(new AlarmTime(11, 0, 0, week), wednesday10));
        week.addDay(Week.Weekday.WEDNESDAY);
        // Once Wednesday is added, 11:00 rings the same day, while 9:00 has already passed and
        // falls through to Monday, day 20.
        assertEquals(at(15, 11, 0), ring(new AlarmTime(11, 0, 0, week), wednesday10));
        assertEquals(at(20, 9, 0), ring(new AlarmTime(9, 0, 0, week), wednesday10));
        long now = System.currentTimeMillis();
        // getCalendar() with no start instant measures from the current time, so even midnight
        // must come out strictly in the future.
        assertTrue(new AlarmTime(0, 0, 0).getCalendar().getTimeInMillis() > now);
    }

    @Test
    public void settingsFallBackToDefaultRowThenBuiltIn() {
        // With no rows stored, the built-in defaults come back. Saving row -1 makes it the
        // fallback for id 5. Once id 5 has its own row that row wins, and row -1 still reads as
        // itself.
        assertEquals(new AlarmSettings(), db.getSettings(5));
        AlarmSettings defaults = new AlarmSettings();
        defaults.setSnoozeMinutes(15);
        db.saveSettings(-1, defaults);
        assertEquals(defaults, db.getSettings(5));
        AlarmSettings own = new AlarmSettings();
        own.setSnoozeMinutes(20);
        db.saveSettings(5, own);
        assertEquals(own, db.getSettings(5));
        assertEquals(defaults, db.getSettings(-1));
    }

    @Test
    public void alarmAndSettingsRoundTrip() {
        Week week = new Week();
        week.addDay(Week.Weekday.SUNDAY);
        week.addDay(Week.Weekday.SATURDAY);
        long id = db.insertAlarm(new AlarmTime(23, 59, 58, week));
        Alarm stored = db.getAlarm(id);
        assertEquals(new AlarmTime(23, 59, 58, week), stored.getTime());
        // A newly inserted alarm reads back disabled and with an empty label.
        assertFalse(stored.isEnabled());
        assertEquals("", stored.getLabel());
        Alarm edited = new Alarm(stored);
        edited.setLabel("Gym");
        edited.setTime(new AlarmTime(5, 4, 3));
        assertTrue(db.updateAlarm(id, edited));
        assertEquals(edited, db.getAlarm(id));
        // The next id was never inserted, so getAlarm returns null.
        assertNull(db.getAlarm(id + 1));

        AlarmSettings settings = new AlarmSettings();
        settings.setRingtone(Uri.parse("content://media/internal/audio/media/7"), "Bell");
        settings.setIncreasingVolume(false);
        settings.setStreamVolume(1);
        settings.setFadeInVolume(99);
        settings.setFadeInDuration(300);
        assertTrue(db.saveSettings(id, settings));
        assertEquals(settings, db.getSettings(id));
        // A null ringtone URI with a label must also save and read back equal to the object in
        // memory.
        settings.setRingtone(null, "Silent");
        assertTrue(db.saveSettings(id, settings));
        assertEquals(settings, db.getSettings(id));
    }
}
