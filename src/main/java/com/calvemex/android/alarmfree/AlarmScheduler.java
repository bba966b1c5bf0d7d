package com.calvemex.android.alarmfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import app.alarm.AlarmDatabase;
import app.alarm.TimeUtils;

/**
 * Stores alarms and sets them in AlarmManager. Each alarm has one PendingIntent to AlarmService,
 * told apart by its data uri, so setting it again replaces its earlier ring.
 */
public final class AlarmScheduler {

    /**
     * Extra of the service intent: the time the alarm was set to ring, in millis.
     */
    public static final String EXTRA_RING_TIME = "ring_time";

    /**
     * FLAG_UPDATE_CURRENT writes the new ring time extra into an existing PendingIntent.
     * FLAG_IMMUTABLE is required for PendingIntents from API 31.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    private final Context context;

    /**
     * Open between start() and stop().
     */
    private AlarmDatabase database;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * A second call keeps the one open database.
     */
    public void start() {
        if (database == null) {
            database = new AlarmDatabase(context);
        }
    }

    /**
     * Does nothing when not started.
     */
    public void stop() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Stores the alarm enabled and sets it at its next ring; returns its id.
     */
    public long addAlarm(AlarmTime time) {
        return use(db -> {
            long id = db.insertAlarm(time);
            // Enabled explicitly after the insert, before the ring is set.
            db.setAlarmEnabled(id, true);
            // getCalendar reads the clock again, so the ring falls strictly after this moment.
            schedule(id, time.getCalendar().getTimeInMillis());
            return id;
        });
    }

    /**
     * Enables the alarm and sets it at its next ring from now.
     */
    public void rescheduleAlarm(long id) {
        rescheduleAlarm(id, System.currentTimeMillis());
    }

    /**
     * Enables the alarm and sets it at its first ring strictly after the given time.
     */
    public void rescheduleAlarm(long id, long afterMillis) {
        use(db -> {
            Alarm alarm = db.getAlarm(id);
            // A missing id is ignored: nothing is enabled and nothing is set.
            if (alarm != null) {
                db.setAlarmEnabled(id, true);
                schedule(id, alarm.getTime().getCalendarAfter(afterMillis).getTimeInMillis());
            }
            return null;
        });
    }

    /**
     * Sets the alarm to ring again the given minutes from now, in place of its next ring.
     */
    public void snoozeAlarm(long id, int minutes) {
        // Uses the alarm's single PendingIntent, so it replaces the pending ring. When the snooze
        // rings, AlarmService sets a repeating alarm's next regular ring again.
        schedule(id, System.currentTimeMillis() + minutes * 60000L);
    }

    /**
     * Unsets the alarm and deletes it with its settings.
     */
    public void deleteAlarm(long id) {
        // Unset whether or not a row with this id exists.
        cancel(id);
        use(db -> db.deleteAlarm(id));
    }

    /**
     * Unsets and deletes every alarm.
     */
    public void cancelAll() {
        use(db -> {
            for (long id : db.getAlarmIds()) {
                cancel(id);
                db.deleteAlarm(id);
            }
            return null;
        });
    }

    /**
     * Every alarm, in order of time of day.
     */
    public List<Alarm> getAlarms() {
        return use(db -> {
            List<Alarm> alarms = new ArrayList<>();
            Cursor cursor = db.getAlarmsByTime();
            while (cursor.moveToNext()) {
                alarms.add(new Alarm(cursor));
            }
            cursor.close();
            return alarms;
        });
    }

    /**
     * Runs on the database opened by start(), or on one opened for this call when not started
     * (AlarmService uses a scheduler without starting it).
     */
    private <T> T use(Function<AlarmDatabase, T> work) {
        if (database != null) {
            return work.apply(database);
        }
        AlarmDatabase db = new AlarmDatabase(context);
        try {
            return work.apply(db);
        } finally {
            db.close();
        }
    }

    private void schedule(long id, long ringTime) {
        Intent intent = serviceIntent(id).putExtra(EXTRA_RING_TIME, ringTime);
        // Request code 0 for all alarms; the data uri alone keeps each alarm's PendingIntent
        // apart.
        PendingIntent operation = PendingIntent.getService(context, 0, intent, FLAGS);
        // Rings at the exact time, even while the device idles in Doze.
        alarmManager().setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ringTime, operation);
    }

    /**
     * PendingIntent equality ignores extras, so this matches the one that schedule() set.
     */
    private void cancel(long id) {
        alarmManager().cancel(PendingIntent.getService(context, 0, serviceIntent(id), FLAGS));
    }

    private Intent serviceIntent(long id) {
        return new Intent(context, AlarmService.class).setData(TimeUtils.uriFromId(id));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
