/*
 * Exercises the alarm detail screen opened from the alarm list. Each test inserts one alarm at
 * 6:00, starts the main activity through AlarmListTest's start helper and clicks the first row. It
 * then edits through the real dialogs and checks what Save, Close and Delete leave in
 * AlarmDatabase and among the alarms that alarms() reports as scheduled. The controller, click,
 * pickTime, confirm and alarms helpers come from the static import of AlarmListTest. The detail
 * screen counts as closed when no fragment tagged TAG_DETAIL is found.
 */
package com.calvemex.android.alarmfree;

import static com.calvemex.android.alarmfree.AlarmListTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.alarm.AlarmDatabase;

@RunWith(RobolectricTestRunner.class)
public class AlarmDetailTest {

    private AlarmDatabase db;
    private long id;
    private AlarmMainActivity activity;

    @Before
    public void openDetail() {
        db = new AlarmDatabase(RuntimeEnvironment.getApplication());
        // The alarm is inserted before the activity starts, so the list shows it as its first row.
        id = db.insertAlarm(new AlarmTime(6, 0, 0));
        activity = start();
        ListView list = activity.findViewById(R.id.list_alarm_list);
        click(list.getChildAt(0));
    }

    @After
    public void closeDb() {
        // controller is the AlarmListTest field that start() filled in, and it is torn down before
        // the database closes.
        controller.pause().stop().destroy();
        db.close();
    }

    private AlertDialog open(int layoutId) {
        click(activity.findViewById(layoutId));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void setLabel(String label) {
        AlertDialog dialog = open(R.id.alarm_detail_label_layout);
        ((EditText) dialog.findViewById(R.id.alarm_detail_label_input_field)).setText(label);
        // OK passes the label to the detail screen only. The close test shows that nothing reaches
        // the database until Save.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private boolean detailOpen() {
        return activity.getSupportFragmentManager().findFragmentByTag("TAG_DETAIL") != null;
    }

    @Test
    public void saveWritesEveryChangeAndReschedules() {
        open(R.id.alarm_detail_time_layout);
        pickTime(9, 15);
        setLabel("Wake");
        ListView days = open(R.id.alarm_detail_repeat_layout).getListView();
        // Row 1 is MONDAY in Weekday order, which sets mask bit 1 (value 2). The dialog's OK then
        // confirms the pick.
        days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ListView snooze = open(R.id.alarm_detail_snooze_layout).getListView();
        // Row 9 stores 10 snooze minutes, as asserted below, so rows count from one minute.
        snooze.performItemClick(snooze.getAdapter().getView(9, null, snooze), 9, 9);
        AlertDialog volume = open(R.id.alarm_detail_volume_layout);
        ((SeekBar) volume.findViewById(R.id.stream_alarm_seek_bar)).setProgress(40);
        ((SeekBar) volume.findViewById(R.id.fade_in_seek_bar)).setProgress(80);
        ((SeekBar) volume.findViewById(R.id.fade_in_duration_seek_bar)).setProgress(120);
        click(volume.getButton(DialogInterface.BUTTON_POSITIVE));
        // One click on the volume box turns the increasing-volume flag from its default to false.
        click(activity.findViewById(R.id.alarm_detail_volume_checkBox));
        click(activity.findViewById(R.id.alarm_detail_button_save));

        Week monday = new Week();
        monday.addDay(Week.Weekday.MONDAY);
        AlarmTime time = new AlarmTime(9, 15, 0, monday);
        Alarm alarm = db.getAlarm(id);
        assertEquals(time, alarm.getTime());
        assertEquals("Wake", alarm.getLabel());
        AlarmSettings settings = db.getSettings(id);
        assertEquals(10, settings.getSnoozeMinutes());
        assertFalse(settings.isIncreasingVolume());
        assertEquals(40, settings.getStreamVolume());
        assertEquals(80, settings.getFadeInVolume());
        assertEquals(120, settings.getFadeInDuration());
        // The next trigger must equal the calendar time computed for 9:15 on Monday, which shows
        // that Save rescheduled the alarm.
        assertEquals(time.getCalendar().getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
        assertFalse(detailOpen());
    }

    @Test
    public void saveWithoutTimeChangeDoesNotReschedule() {
        setLabel("Wake");
        click(activity.findViewById(R.id.alarm_detail_button_save));
        assertEquals("Wake", db.getAlarm(id).getLabel());
        // When only the label changed, Save must leave nothing scheduled.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void closeWritesNothingAndEmptyLabelShowsNoLabel() {
        String noLabel = activity.getString(R.string.no_label_alarm);
        assertEquals(noLabel, text(R.id.alarm_detail_label_text_view));
        setLabel("Wake");
        assertEquals("Wake", text(R.id.alarm_detail_label_text_view));
        // Clearing the label brings back the no-label text.
        setLabel("");
        assertEquals(noLabel, text(R.id.alarm_detail_label_text_view));
        setLabel("Wake");
        click(activity.findViewById(R.id.alarm_detail_volume_checkBox));
        click(activity.findViewById(R.id.alarm_detail_button_close));
        // Close drops the edited label and volume box: the database still holds the empty label it
        // was inserted with and default settings.
        assertEquals("", db.getAlarm(id).getLabel());
        assertEquals(new AlarmSettings(), db.getSettings(id));
        assertFalse(detailOpen());
    }

    @Test
    public void deleteAfterConfirmationRemovesAlarmSettingsAndSchedule() {
        AlarmSettings settings = new AlarmSettings();
        settings.setSnoozeMinutes(7);
        // Non-default settings and a live schedule are set up first, so that the delete has
        // something to remove from each.
        db.saveSettings(id, settings);
        new AlarmScheduler(activity).rescheduleAlarm(id);
        click(activity.findViewById(R.id.alarm_detail_button_delete));
        // confirm() answers the delete confirmation dialog.
        confirm();
        assertNull(db.getAlarm(id));
        // Once its alarm is deleted, the id's settings read back as the defaults.
        assertEquals(new AlarmSettings(), db.getSettings(id));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(detailOpen());
    }

    // An alarm deleted behind the open list still opens, and Save writes its settings.
    @Test
    public void missingAlarmKeepsSettingsEditable() {
        click(activity.findViewById(R.id.alarm_detail_button_close));
        // The detail screen is closed first, then the alarm is removed straight from the database
        // while the list still shows its row.
        db.deleteAlarm(id);
        // The list was not reloaded, so it still holds the deleted alarm's row, and clicking it
        // opens the detail screen.
        click(((ListView) activity.findViewById(R.id.list_alarm_list)).getChildAt(0));
        ListView snooze = open(R.id.alarm_detail_snooze_layout).getListView();
        snooze.performItemClick(snooze.getAdapter().getView(9, null, snooze), 9, 9);
        click(activity.findViewById(R.id.alarm_detail_button_save));
        // The settings are stored under the id even though the alarm's own row is gone.
        assertEquals(10, db.getSettings(id).getSnoozeMinutes());
        assertFalse(detailOpen());
    }
}
