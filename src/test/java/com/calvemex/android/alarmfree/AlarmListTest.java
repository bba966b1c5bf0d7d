/*
 * Drives the alarm list screen of AlarmMainActivity under Robolectric, then checks the list
 * adapter, view visibility, the stored alarm ids and the alarms held by the shadow AlarmManager.
 * The static helpers share one controller that start() sets, and every test here calls start()
 * before the @After finish() tears it down. click() and start() idle the main looper after acting,
 * so work the activity posts has run before any assertion reads its effects. The dialog helpers
 * answer whichever AlertDialog was shown last, so they must follow the click that opens it.
 */
package com.calvemex.android.alarmfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import alarmui.AlarmDetailFragment;
import app.alarm.AlarmDatabase;
import app.alarm.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    /**
     * Set by start() and destroyed by finish(). It stays null until start() runs, so finish()
     * needs a test that called start().
     */
    static ActivityController<AlarmMainActivity> controller;

    static AlarmMainActivity start() {
        controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        // Runs the work queued on the main looper during setup, such as list loading, before the
        // activity is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    static ShadowAlarmManager alarms() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow of the application's AlarmManager service records every alarm the app set, so
        // tests can read the trigger time, the type and the PendingIntent.
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(int hour, int minute) {
        // The cast holds only if the last dialog shown was the time picker opened by
        // list_time_pick_button.
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(hour, minute);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static List<Long> storedIds() {
        // Opens a new database handle on each call and closes it in finally, so the handle is
        // released even when getAlarmIds throws.
        AlarmDatabase db = new AlarmDatabase(RuntimeEnvironment.getApplication());
        try {
            return db.getAlarmIds();
        } finally {
            db.close();
        }
    }

    @Test
    public void timePickerAddsListedExactAlarm() {
        AlarmMainActivity activity = start();
        click(activity.findViewById(R.id.list_time_pick_button));
        pickTime(7, 30);
        ListView list = activity.findViewById(R.id.list_alarm_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_alarm_list_empty_area).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        Alarm alarm = (Alarm) list.getAdapter().getItem(0);
        assertEquals(new AlarmTime(7, 30, 0), alarm.getTime());
        // Exactly one alarm must be scheduled: exact, RTC_WAKEUP, at the next 7:30, and its
        // PendingIntent must carry the alarm's id as URI data from TimeUtils.uriFromId.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms().getScheduledAlarms().get(0);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, scheduled.getWindowLengthMs());
        assertEquals(new AlarmTime(7, 30, 0).getCalendar().getTimeInMillis(), scheduled.triggerAtTime);
        assertEquals(TimeUtils.uriFromId(alarm.getId()), shadowOf(scheduled.operation).getSavedIntent().getData());
    }

    @Test
    public void secondPickWithin1200msIsIgnored() {
        // The second pick happens with no clock movement and is dropped, leaving one id. After the
        // clock moves 1200 ms, the same pick is accepted and the count reaches 2.
        AlarmMainActivity activity = start();
        click(activity.findViewById(R.id.list_time_pick_button));
        pickTime(7, 30);
        click(activity.findViewById(R.id.list_time_pick_button));
        pickTime(8, 0);
        assertEquals(1, storedIds().size());
        // idleFor advances Robolectric's main looper clock, which the activity's time guard reads,
        // and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        click(activity.findViewById(R.id.list_time_pick_button));
        pickTime(8, 0);
        assertEquals(2, storedIds().size());
    }

    @Test
    public void quickAddInTestModeRingsInFiveSeconds() {
        // Sets FLAG_DEBUGGABLE before start() so the activity sees test mode when it builds its
        // views. The pending list button is then visible and quick add rings within five seconds.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AlarmMainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_pending_list_button).getVisibility());
        long now = System.currentTimeMillis();
        click(activity.findViewById(R.id.list_quick_add_button));
        long ring = alarms().peekNextScheduledAlarm().triggerAtTime;
        // The window is open below and closed above. If now is 0, the trigger must fall in 4001 to
        // 5000, which allows for the milliseconds spent between reading now and clicking.
        assertTrue(ring > now + 4000 && ring <= now + 5000);
        assertEquals(1, storedIds().size());
    }

    @Test
    public void normalModeHidesQuickAddAndPendingList() {
        AlarmMainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.list_quick_add_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_pending_list_button).getVisibility());
    }

    @Test
    public void cancelAllAfterConfirmationClearsEverything() {
        // Both alarms are stored and scheduled before the activity starts, so the list shows them
        // when it first loads.
        AlarmScheduler scheduler = new AlarmScheduler(RuntimeEnvironment.getApplication());
        scheduler.addAlarm(new AlarmTime(6, 0, 0));
        scheduler.addAlarm(new AlarmTime(7, 0, 0));
        AlarmMainActivity activity = start();
        click(activity.findViewById(R.id.list_cancel_all_button));
        // The negative button of the confirmation dialog must leave both stored alarms untouched.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, storedIds().size());
        click(activity.findViewById(R.id.list_cancel_all_button));
        confirm();
        assertTrue(storedIds().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_alarm_list_empty_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_alarm_list).getVisibility());
    }

    @Test
    public void tappingRowOpensDetailOverHiddenList() {
        new AlarmScheduler(RuntimeEnvironment.getApplication()).addAlarm(new AlarmTime(6, 0, 0));
        AlarmMainActivity activity = start();
        ListView list = activity.findViewById(R.id.list_alarm_list);
        // Child 0 is the row of the only alarm, and click() idles so the fragment transaction
        // commits before the checks.
        click(list.getChildAt(0));
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL");
        assertTrue(detail instanceof AlarmDetailFragment && detail.isVisible());
        // The list fragment stays added but hidden under the detail fragment. It is not removed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_LIST").isHidden());
    }
}
