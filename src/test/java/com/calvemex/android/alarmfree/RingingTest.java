/*
 * Runs alarms through ringing end to end. add() stores and schedules an alarm an hour ahead, and
 * ring() advances the clock to its trigger, fires the PendingIntent and runs AlarmService by hand
 * on the intent that started it. ring() then opens the AlarmNotificationActivity the service
 * launched. Tests then check the notification, the MediaPlayer state and volume, and how dismiss,
 * snooze, timeout and rescheduling behave. reset() runs before and after each test, so ringing
 * alarms and the player capture do not carry over.
 */
package com.calvemex.android.alarmfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.alarm.AlarmDatabase;
import app.alarm.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * The most recently created MediaPlayer, captured by the create listener set in reset(). With
     * several alarms it refers to the last one rung.
     */
    private MediaPlayer player;

    @Before
    @After
    public void reset() {
        // Stops every alarm AlarmService still reports as ringing, so one test's ringing state
        // cannot reach the next.
        for (long id : AlarmService.getRingingAlarmIds()) {
            AlarmService.stopRinging(app, id);
        }
        // ShadowMediaPlayer needs registered media info for a data source. Here the default alarm
        // tone gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, TimeUtils.defaultAlarmUri()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
    }

    /** Adds an alarm an hour ahead as the list does. */
    private long add(Week week) {
        // For example, 14:20 now gives an alarm at 15:20:00. Near midnight the hour wraps, and the
        // alarm's next ring falls on the following day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR, 1);
        return new AlarmScheduler(app).addAlarm(new AlarmTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0, week));
    }

    private long add(Week week, AlarmSettings settings) {
        // The settings row is keyed by the new alarm's id and saved after the alarm is already
        // scheduled.
        long id = add(week);
        AlarmDatabase db = new AlarmDatabase(app);
        db.saveSettings(id, settings);
        db.close();
        return id;
    }

    private ScheduledAlarm scheduled(long id) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Matches on the data URI of the PendingIntent's saved intent and returns null when no
            // scheduled alarm carries this id.
            if (shadowOf(alarm.operation).getSavedIntent().getData().equals(TimeUtils.uriFromId(id))) {
                return alarm;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the alarm is due, fires what AlarmManager holds and opens the ring screen the service starts. */
    private AlarmNotificationActivity ring(long id) throws Exception {
        ScheduledAlarm due = scheduled(id);
        // The delay is clamped at 0 because the trigger may already have passed, and idleFor moves
        // the clock up to the due time.
        idle(Math.max(0, due.triggerAtTime - System.currentTimeMillis()));
        // Cleared so that getNextStartedService returns the service that the PendingIntent just
        // started.
        shadowOf(app).clearStartedServices();
        due.operation.send();
        // Robolectric does not run started services itself, so the service is built on that intent
        // and given start id 1.
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent screen = started(AlarmNotificationActivity.class);
        // The launch intent's flags must be exactly FLAG_ACTIVITY_NEW_TASK and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, screen.getFlags());
        return Robolectric.buildActivity(AlarmNotificationActivity.class, screen).setup().get();
    }

    private Intent started(Class<?> activity) {
        // Consumes started activity intents until one matches the component, so unmatched intents
        // are lost. It returns null when none match.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, activity).equals(i.getComponent())) {
                return i;
            }
        }
        return null;
    }

    /**
     * A stopped alarm means all of these hold: the screen is finishing, no ids are ringing, no
     * notification is active and the player has been released.
     */
    private void assertStopped(AlarmNotificationActivity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Collections.emptyList(), AlarmService.getRingingAlarmIds());
        assertEquals(0, notifications.getActiveNotifications().length);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static String text(AlarmNotificationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dueAlarmRings() throws Exception {
        long id = add(new Week());
        AlarmDatabase db = new AlarmDatabase(app);
        Alarm alarm = db.getAlarm(id);
        alarm.setLabel("Wake up");
        // The label is saved before ringing so the ring screen can show it.
        db.updateAlarm(id, alarm);
        db.close();
        AlarmNotificationActivity screen = ring(id);
        assertEquals(List.of(id), AlarmService.getRingingAlarmIds());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.channel_id_alarms), posted.getChannelId());
        assertEquals(AlarmNotificationActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(alarm.getTime().getTimeText(app), text(screen, R.id.alarm_notification_time));
        assertEquals("Wake up", text(screen, R.id.alarm_notification_label));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void dismissByButtonOrSlideThenDisableOrSetNextDay() throws Exception {
        long once = add(new Week());
        AlarmNotificationActivity screen = ring(once);
        screen.findViewById(R.id.alarm_notification_dismiss_button).performClick();
        assertStopped(screen);
        AlarmDatabase db = new AlarmDatabase(app);
        assertFalse(db.getAlarm(once).isEnabled());
        db.close();

        // With the SLIDE dismiss type the button is hidden. A half-way slide leaves the screen
        // open, and only full progress dismisses.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ALARM_DISMISS_TYPE", "SLIDE").commit();
        long daily = add(new Week(127));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(scheduled(daily).triggerAtTime);
        // After dismissal, the repeating alarm must be rescheduled exactly one calendar day after
        // its first trigger.
        next.add(Calendar.DAY_OF_MONTH, 1);
        screen = ring(daily);
        assertEquals(View.GONE, screen.findViewById(R.id.alarm_notification_dismiss_button).getVisibility());
        SeekBar slide = screen.findViewById(R.id.alarm_notification_dismiss_slide);
        slide.setProgress(slide.getMax() / 2);
        assertFalse(screen.isFinishing());
        slide.setProgress(slide.getMax());
        assertStopped(screen);
        assertEquals(next.getTimeInMillis(), scheduled(daily).triggerAtTime);
    }

    @Test
    public void snoozeSetsAlarmAgainSnoozeMinutesAhead() throws Exception {
        AlarmSettings settings = new AlarmSettings();
        settings.setSnoozeMinutes(7);
        long id = add(new Week(), settings);
        AlarmNotificationActivity screen = ring(id);
        long now = System.currentTimeMillis();
        screen.findViewById(R.id.alarm_notification_snooze_button).performClick();
        assertStopped(screen);
        // For example, if now is 0 and the new trigger is 420500, the remainder is 500, which lies
        // inside the allowed window of 0 to 999 ms.
        long snooze = scheduled(id).triggerAtTime - now - 7 * 60000L;
        assertTrue(snooze >= 0 && snooze < 1000);
        // Ringing again shows that the snoozed alarm fires under the same id.
        ring(id);
        assertEquals(List.of(id), AlarmService.getRingingAlarmIds());
    }

    @Test
    public void timeoutStopsRinging() throws Exception {
        long id = add(new Week());
        AlarmNotificationActivity screen = ring(id);
        // Back does not close the ring screen, and playback and the ringing id both continue.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(List.of(id), AlarmService.getRingingAlarmIds());
        // getAlarmTimeout is read in minutes and converted to milliseconds. If it returned 10, the
        // screen would still be open at 599000 ms and stopped at 600000 ms.
        long timeout = AlarmUtils.getAlarmTimeout(app) * 60000L;
        idle(timeout - 1000);
        assertFalse(screen.isFinishing());
        idle(1000);
        assertStopped(screen);
    }

    @Test
    public void listResumeBringsRingingScreenForward() throws Exception {
        // Registers the binder so that the list activity's bindService reaches a created
        // AlarmService.
        Launcher.Screen.registerAlarmService();
        ActivityController<AlarmMainActivity> list = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(AlarmNotificationActivity.class));
        list.pause();
        long id = add(new Week());
        String time = text(ring(id), R.id.alarm_notification_time);
        // When the list resumes while an alarm is ringing, it must start the ring screen again for
        // the same alarm, which the test confirms through the time text.
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent forward = started(AlarmNotificationActivity.class);
        assertNotNull(forward);
        assertEquals(time, text(Robolectric.buildActivity(AlarmNotificationActivity.class, forward).setup().get(),
                R.id.alarm_notification_time));
        list.pause().stop().destroy();
    }

    @Test
    public void pendingListShowsScheduledAlarmsWithNextTime() {
        long once = add(new Week());
        Week later = new Week();
        // DAY_OF_WEEK runs from 1 to 7, so the index stays in 0 to 6. For example, a value of 1
        // gives index 3.
        later.addDay(Week.Weekday.values()[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 2) % 7]);
        long repeating = add(later);
        AlarmDatabase db = new AlarmDatabase(app);
        // Inserted without scheduling and stored disabled, so the pending list must show only the
        // two scheduled alarms.
        db.insertAlarm(new AlarmTime(6, 0, 0));
        db.close();
        ActivityController<AlarmMainActivity> main = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        main.get().findViewById(R.id.list_pending_list_button).performClick();
        ListView rows = Robolectric.buildActivity(PendingAlarmListActivity.class, started(PendingAlarmListActivity.class))
                .setup().get().findViewById(R.id.pending_alarm_list);
        assertEquals(2, rows.getAdapter().getCount());
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        long[] ids = {once, repeating};
        for (int i = 0; i < 2; i++) {
            String row = (String) rows.getAdapter().getItem(i);
            // Rows appear in the order once, then repeating, and each must contain its scheduled
            // trigger in MEDIUM date and MEDIUM time format.
            assertTrue(row, row.contains(format.format(new Date(scheduled(ids[i]).triggerAtTime))));
        }
        main.pause().stop().destroy();
    }

    @Test
    public void soundFollowsToneAndVolumeSettings() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AlarmSettings rising = new AlarmSettings();
        rising.setRingtone(tone, "Seven");
        rising.setStreamVolume(20);
        rising.setFadeInVolume(80);
        rising.setFadeInDuration(10);
        ring(add(new Week(), rising));
        assertEquals(DataSource.toDataSource(app, tone), shadowOf(player).getDataSource());
        // The fade starts at the stream volume of 20 and rises to the fade-in volume of 80 over 10
        // s. At 5 s that gives 20 + 60 × 5/10 = 50, and from 10 s on it holds at 80.
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0.001f);
        idle(5000);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
        idle(10000);
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001f);

        AlarmSettings steady = new AlarmSettings();
        // A null ringtone falls back to the default alarm URI, and with increasing volume off the
        // stream volume of 40 applies at once.
        steady.setRingtone(null, null);
        steady.setIncreasingVolume(false);
        steady.setStreamVolume(40);
        ring(add(new Week(), steady));
        assertEquals(DataSource.toDataSource(app, TimeUtils.defaultAlarmUri()), shadowOf(player).getDataSource());
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
    }

    @Test
    public void dismissingOneAlarmLeavesTheOtherRinging() throws Exception {
        long first = add(new Week());
        long second = add(new Week());
        AlarmNotificationActivity screen = ring(first);
        ring(second);
        screen.findViewById(R.id.alarm_notification_dismiss_button).performClick();
        // Dismissing the first screen stops only the first alarm, so the second keeps its ringing
        // id and its single notification.
        assertEquals(List.of(second), AlarmService.getRingingAlarmIds());
        assertEquals(1, notifications.getActiveNotifications().length);
    }
}
