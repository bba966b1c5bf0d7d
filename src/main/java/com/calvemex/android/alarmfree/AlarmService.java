package com.calvemex.android.alarmfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.alarm.AlarmDatabase;
import app.alarm.DeviceUtils;
import app.alarm.TimeUtils;

/**
 * Started by the PendingIntent that AlarmScheduler sets, with the alarm's uri as data, when the
 * alarm is due. The alarms ringing now are kept here, in the process, until the ring screen
 * takes them off with stopRinging.
 */
public class AlarmService extends Service {

    /**
     * Static, so it lasts only as long as the process. Insertion order is ring order, and a
     * repeated id keeps its first place.
     */
    private static final Set<Long> ringingAlarms = new LinkedHashSet<>();

    private final IAlarmService.Stub binder = new IAlarmService.Stub() {
        @Override
        public int getActiveAlarmCount() {
            return getRingingAlarmIds().size();
        }
    };

    /**
     * The alarms ringing now, in the order they started.
     */
    public static synchronized List<Long> getRingingAlarmIds() {
        // A copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(ringingAlarms);
    }

    /**
     * Takes the alarm off the ringing ones and removes its notification.
     */
    public static void stopRinging(Context context, long id) {
        synchronized (AlarmService.class) {
            // Removing an id that is not ringing does nothing.
            ringingAlarms.remove(id);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId(id));
    }

    private static synchronized void startRinging(long id) {
        ringingAlarms.add(id);
    }

    private static int notificationId(long id) {
        // The alarm id doubles as the notification id, so an alarm has at most one notification.
        return (int) id;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getData() != null) {
            // A missing extra counts as ringing now.
            long ringTime = intent.getLongExtra(AlarmScheduler.EXTRA_RING_TIME, System.currentTimeMillis());
            ring(intent.getData(), ringTime);
        }
        // Stops only if no later start arrived. A bound client also keeps the service alive.
        stopSelf(startId);
        // Not restarted after being killed; the next ring comes from AlarmManager.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Marks the alarm ringing; sets a repeating alarm at its next ring after this one, or
     * disables a one-time alarm; posts the notification and opens the ring screen.
     */
    private void ring(Uri alarmUri, long ringTime) {
        long id = TimeUtils.idFromUri(alarmUri);

        AlarmDatabase database = new AlarmDatabase(this);
        Alarm alarm = database.getAlarm(id);
        // An alarm with no repeat days rings once and is disabled.
        if (alarm != null && alarm.getTime().getWeek().isEmpty()) {
            database.setAlarmEnabled(id, false);
        }
        database.close();

        // A deleted alarm neither rings nor posts anything.
        if (alarm == null) {
            return;
        }
        if (!alarm.getTime().getWeek().isEmpty()) {
            // Counts from the later of the planned time and now, so a late delivery never sets a
            // ring in the past. getCalendarAfter is strict, so the ring just delivered is skipped.
            new AlarmScheduler(this).rescheduleAlarm(id, Math.max(ringTime, System.currentTimeMillis()));
        }

        startRinging(id);

        Intent ringScreen = new Intent(this, AlarmNotificationActivity.class)
                .setData(alarmUri)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        DeviceUtils.createAlarmNotificationChannel(this);
        Notification notification = new Notification.Builder(this, getString(R.string.channel_id_alarms))
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(alarm.getTime().getTimeText(this))
                .setContentText(alarm.getLabel().equals("") ? getString(R.string.no_label_alarm) : alarm.getLabel())
                .setCategory(Notification.CATEGORY_ALARM)
                .setContentIntent(PendingIntent.getActivity(this, 0, ringScreen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId(id), notification);

        startActivity(ringScreen);
    }
}
