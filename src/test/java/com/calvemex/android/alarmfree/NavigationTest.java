/*
 * Checks navigation in AlarmMainActivity: drawer selection, Back handling, the "position" extra of
 * a new intent, the permission guide round trip and back stack clearing on section change. start()
 * stores the controller in c, every test here calls it, and tearDown destroys that controller.
 * Sections are identified by the action bar title from navigation_items together with the single
 * fragment in R.id.container.
 */
package com.calvemex.android.alarmfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import alarmui.AlarmListFragment;
import alarmui.SettingsFragment;
import app.alarm.AlarmDatabase;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Set by start(), which every test calls before tearDown uses it.
     */
    private ActivityController<AlarmMainActivity> c;

    private AlarmMainActivity start() {
        c = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        return c.get();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    static void drawerSelect(Activity a, int position) {
        // The drawer is a framework fragment, so it is looked up through getFragmentManager rather
        // than the support manager. Its root view is the ListView.
        ListView list = (ListView) a.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // A fresh row view is built for the click, and the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSection(AlarmMainActivity a, int section, Class<?> shown) {
        FragmentManager fm = a.getSupportFragmentManager();
        assertEquals(a.getResources().getStringArray(R.array.navigation_items)[section], a.getSupportActionBar().getTitle());
        // The support manager must hold exactly one fragment, so the previous section's fragment
        // was removed, not hidden. The drawer is not counted because it lives in the other
        // manager.
        assertEquals(1, fm.getFragments().size());
        assertTrue(shown.isInstance(fm.findFragmentById(R.id.container)));
    }

    // The drawer switches sections; Back from settings returns to the list, Back on the list leaves.
    @Test
    public void drawerSwitchesSectionsAndBackReturnsThenLeaves() {
        AlarmMainActivity a = start();
        assertSection(a, 0, AlarmListFragment.class);
        drawerSelect(a, 1);
        assertSection(a, 1, SettingsFragment.class);
        a.onBackPressed();
        // Idling lets the back stack pop complete. The next Back, with nothing left on the stack,
        // finishes the activity at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertSection(a, 0, AlarmListFragment.class);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // An intent with "position" brought to the running activity opens that section.
    @Test
    public void newIntentPositionOpensSection() {
        start();
        // An extra of 1 opens settings. A later intent without the extra returns to section 0, so
        // a missing position means the list.
        c.newIntent(new Intent(c.get(), AlarmMainActivity.class).putExtra("position", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertSection(c.get(), 1, SettingsFragment.class);
        c.newIntent(new Intent(c.get(), AlarmMainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertSection(c.get(), 0, AlarmListFragment.class);
    }

    // A failed check opens the guide; OK leads to the notification request, whose denial shows the dialog; Back closes the app.
    @Test
    public void guideOkRequestsNotificationsAndBackCloses() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmMainActivity a = start();
        // The guide is started for a result, and its intent is reused both to build the guide and
        // to send results back to the main activity.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PermissionGuideActivity.class.getName(), started.intent.getComponent().getClassName());

        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class, started.intent).setup().get();
        guide.findViewById(R.id.permission_guide_ok_button).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());

        // A RESULT_OK delivery must lead the main activity to request POST_NOTIFICATIONS.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        // Denying the request shows the permission_denied_notification dialog and keeps the
        // activity open.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_denied_notification), shadowOf(dialog).getMessage().toString());
        assertFalse(a.isFinishing());

        PermissionGuideActivity back = Robolectric.buildActivity(PermissionGuideActivity.class, started.intent).setup().get();
        // Back on the guide yields RESULT_CANCELED, and passing that result to the main activity
        // finishes it.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    private static boolean exactAlarmScreenOpened(Activity a) {
        // Drains the queue of started activities until it is empty, so a matching intent anywhere
        // in it counts and every intent read is consumed.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM.equals(i.getAction())
                    && ("package:" + a.getPackageName()).equals(i.getDataString())) return true;
        }
        return false;
    }

    // While exact alarms are not allowed, each resume opens the guide alone, and its button opens the exact-alarm settings.
    @Test
    public void resumeOpensGuideAloneWhileExactAlarmsNotAllowed() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        start();
        // Pausing and resuming runs the resume-time check again while the shadow still reports
        // that exact alarms are not allowed.
        c.pause().resume();
        ShadowActivity.IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(PermissionGuideActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(exactAlarmScreenOpened(c.get()));
        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class, started.intent).setup().get();
        guide.findViewById(R.id.permission_guide_exact_alarm_button).performClick();
        // The guide's exact-alarm button must start ACTION_REQUEST_SCHEDULE_EXACT_ALARM with this
        // package's "package:" URI.
        assertTrue(exactAlarmScreenOpened(guide));
    }

    // clearFragmentStack: switching section with several detail screens stacked leaves no back-stack entry.
    @Test
    public void sectionSwitchClearsStackedDetails() {
        AlarmDatabase db = new AlarmDatabase(RuntimeEnvironment.getApplication());
        // One alarm is inserted straight into the database, so the list has a row 0 to open three
        // times.
        db.insertAlarm(new AlarmTime(7, 30, 0));
        db.close();
        AlarmMainActivity a = start();
        ListView list = a.findViewById(R.id.list_alarm_list);
        for (int i = 0; i < 3; i++) {
            // Each click on a freshly built row view pushes another detail entry, and idling
            // commits it, for three entries in total.
            list.getAdapter().getView(0, null, list).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        FragmentManager fm = a.getSupportFragmentManager();
        assertEquals(3, fm.getBackStackEntryCount());
        assertNotNull(fm.findFragmentByTag("TAG_DETAIL"));
        // Changing section must pop all three entries and remove the detail fragment.
        drawerSelect(a, 1);
        assertEquals(0, fm.getBackStackEntryCount());
        assertNull(fm.findFragmentByTag("TAG_DETAIL"));
        assertSection(a, 1, SettingsFragment.class);
    }
}
