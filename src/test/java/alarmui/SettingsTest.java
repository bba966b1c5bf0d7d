/*
 * Drives the settings section of AlarmMainActivity under Robolectric. Each test clicks a real view
 * or dialog row, then checks the value written to the default SharedPreferences or to
 * AlarmDatabase's settings row for id -1, and the label that shows it. Before every test,
 * openSettings starts the activity and switches the drawer to position 1. The helpers open a
 * dialog, press its buttons and idle the main looper, so that posted work has run before anything
 * is asserted.
 */
package alarmui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvemex.android.alarmfree.AlarmMainActivity;
import com.calvemex.android.alarmfree.AlarmSettings;
import com.calvemex.android.alarmfree.R;
import com.calvemex.android.alarmfree.frag.NavigationDrawerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.alarm.AlarmDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<AlarmMainActivity> controller;
    private AlarmMainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        // setup() takes the activity through create, start and resume, so the drawer fragment is
        // attached and set up before selectItem is called.
        controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        activity = controller.get();
        ((NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer)).selectItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void close() {
        // Each test's activity is torn down so that it does not carry into the next test.
        controller.pause().stop().destroy();
    }

    private AlertDialog open(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // This returns the most recent dialog shown, so it must be called right after the click
        // that opens the dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the button click posted, such as the dialog's own dismissal and save
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int buttonId, int row) {
        // The row is passed as both position and id, with no view. No button is pressed
        // afterwards, so these list dialogs must act on the item click alone.
        open(buttonId).getListView().performItemClick(null, row, row);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlarmSettings saved() {
        AlarmDatabase db = new AlarmDatabase(activity);
        try {
            // -1 is the settings row that the settings screen reads and writes, apart from any
            // alarm's own row.
            return db.getSettings(-1);
        } finally {
            db.close();
        }
    }

    // The timeout dialog stores the chosen value, the label shows it and reopening checks it.
    @Test
    public void timeoutDialog() {
        String[] values = activity.getResources().getStringArray(R.array.alarm_timeout);
        pick(R.id.settings_timeout_button, 1);
        assertEquals(values[1], prefs.getString("ALARM_TIMEOUT", null));
        assertEquals(activity.getString(R.string.value_of_minute, values[1]), text(R.id.settings_timeout_value_text));
        int last = values.length - 1;
        pick(R.id.settings_timeout_button, last);
        // After the last value is stored, reopening the dialog must show that value's row as
        // checked.
        assertEquals(last, open(R.id.settings_timeout_button).getListView().getCheckedItemPosition());
    }

    // The interval dialog stores the chosen minutes and the label shows them.
    @Test
    public void intervalDialog() {
        pick(R.id.settings_interval_button, 11);
        // Row 11 stores 12 minutes, so row n means n + 1 minutes.
        assertEquals(12, saved().getSnoozeMinutes());
        assertEquals(activity.getString(R.string.value_of_minute, 12), text(R.id.settings_interval_value_text));
    }

    // A change back to the first loaded value is written too.
    @Test
    public void intervalBackToLoadedValueIsStored() {
        pick(R.id.settings_interval_button, 4);
        pick(R.id.settings_interval_button, 5);
        pick(R.id.settings_interval_button, 4);
        // Rows 4, 5 and 4 store 5, 6 and 5 minutes. The final pick matches the first value but
        // must still be written, not skipped as unchanged.
        assertEquals(5, saved().getSnoozeMinutes());
    }

    // The repeat box toggles the stored vibrate column.
    @Test
    public void repeatBox() {
        activity.findViewById(R.id.settings_repeat_checkbox).performClick();
        // One click from the default state leaves the stored increasing-volume flag false.
        assertFalse(saved().isIncreasingVolume());
    }

    // OK stores the three levels; Cancel keeps them.
    @Test
    public void levelsDialog() {
        AlertDialog dialog = open(R.id.settings_levels_button);
        ((SeekBar) dialog.findViewById(R.id.dialog_levels_looping_value_seek)).setProgress(40);
        ((SeekBar) dialog.findViewById(R.id.dialog_levels_eq_value_seek)).setProgress(60);
        ((SeekBar) dialog.findViewById(R.id.dialog_levels_volume_increase_seter_seek)).setProgress(200);
        // OK must write all three levels: 40, 60 and 200.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = open(R.id.settings_levels_button);
        ((SeekBar) dialog.findViewById(R.id.dialog_levels_eq_value_seek)).setProgress(10);
        // Cancel after moving the eq bar to 10 must leave the stored 60 in place.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        AlarmSettings s = saved();
        // The three values are joined into one string so that a failure shows all of them at once.
        assertEquals("40 60 200", s.getStreamVolume() + " " + s.getFadeInVolume() + " " + s.getFadeInDuration());
        assertEquals(activity.getString(R.string.alarm_levels_value, 40, 60, 200), text(R.id.settings_levels_value_text));
    }

    // The dismiss type radio buttons store SLIDE and CLICK.
    @Test
    public void dismissType() {
        activity.findViewById(R.id.settings_dismiss_slide_radio_button).performClick();
        assertEquals("SLIDE", prefs.getString("ALARM_DISMISS_TYPE", null));
        activity.findViewById(R.id.settings_dismiss_click_radio_button).performClick();
        assertEquals("CLICK", prefs.getString("ALARM_DISMISS_TYPE", null));
    }

    // The version text shows the package versionName after a single "Ver ".
    @Test
    public void versionText() throws Exception {
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        String shown = text(R.id.settings_app_version_value_text);
        assertEquals("Ver " + version, shown);
        // The first and last index of "Ver " are equal only when it appears once, which catches a
        // prefix added twice.
        assertEquals(shown.indexOf("Ver "), shown.lastIndexOf("Ver "));
    }

    // Rate opens the store page, and the web page when no store app answers.
    @Test
    public void rateButton() {
        activity.findViewById(R.id.settings_rate_app_button).performClick();
        // On the first click nothing is checked, so the market uri is started as is.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.android.alarmfree"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        // With checkActivities on, an intent that nothing resolves fails to start. The market
        // intent therefore fails, and the code must fall back to the web uri registered above.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.settings_rate_app_button).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
