/*
 * Robolectric tests drive AlarmMainActivity through picking an alarm sound behind a runtime
 * permission request, then check the on-screen text and what AlarmDatabase holds. setUp installs
 * the fake Media provider, so the picker lists two internal sounds. The click helper taps a view
 * and feeds back a permission result. pickSecond then chooses the second sound from the newest
 * dialog, and stored reads settings back. Each test must assign c before tearDown winds that
 * activity down.
 */
package com.calvemex.android.alarmfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.alarm.AlarmDatabase;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * The Media provider returns a row with _id 7 named "Chime", so picking the second row should
     * store this URI.
     */
    static final Uri CHIME = Uri.parse("content://media/internal/audio/media/7");

    // Answers RingtoneManager's internal sounds query with two alarm sounds, the external one with none.
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "title", "title_key"});
            // Any other URI, such as the external sounds query, gets the same columns with no
            // rows, so only two choices appear.
            if (!MediaStore.Audio.Media.INTERNAL_CONTENT_URI.equals(uri)) return c;
            c.addRow(new Object[] {5, "Beep", "Beep", "beep"});
            c.addRow(new Object[] {7, "Chime", "Chime", "chime"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<AlarmMainActivity> c;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    @After
    public void tearDown() {
        // Relies on each test having set c; a test that fails before building the activity leaves
        // it null here.
        c.pause().stop().destroy();
    }

    // Clicks the row, answers the permission request as Android does (so a later request can follow), returns what was asked.
    private static String[] click(AlarmMainActivity a, int row, int result) {
        a.findViewById(row).performClick();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Every requested permission gets the same result, so with two permissions denied the
        // array is {DENIED, DENIED}; partial grants cannot be simulated.
        int[] results = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Dispatching under the requestPermissions tag with the request's own code routes the
        // result to whichever callback registered that request.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, data);
        // Runs posted work, such as showing the picker dialog or a toast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return r.requestedPermissions;
    }

    private static AlarmSettings stored(long id) {
        AlarmDatabase db = new AlarmDatabase(RuntimeEnvironment.getApplication());
        try {
            // Opens a fresh database each read; the finally block closes it even if getSettings
            // throws.
            return db.getSettings(id);
        } finally {
            db.close();
        }
    }

    private static void pickSecond(AlarmMainActivity a, int text) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Two rows prove the picker listed exactly the rows Media returned for the internal query.
        assertEquals(2, picker.getListView().getAdapter().getCount());
        // Index 1 is "Chime" (_id 7), the second row Media adds.
        shadowOf(picker).clickOnItem(1);
        assertEquals("Chime", ((TextView) a.findViewById(text)).getText().toString());
    }

    // On the detail screen, refused media permission changes nothing; granted, the picked sound shows and Save stores it.
    @Test
    public void detailPicksRingtoneAfterMediaPermission() {
        AlarmDatabase db = new AlarmDatabase(RuntimeEnvironment.getApplication());
        // Inserted before the activity is built so the list shows this alarm as row 0.
        long id = db.insertAlarm(new AlarmTime(6, 0, 0));
        db.close();
        c = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        AlarmMainActivity a = c.get();
        ListView list = a.findViewById(R.id.list_alarm_list);
        // Builds row 0's view and clicks it to open the detail screen for the inserted alarm.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = a.findViewById(R.id.alarm_detail_ringtone_text_view);
        String before = shown.getText().toString();

        String[] asked = click(a, R.id.alarm_detail_ringtone_layout, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[] {"android.permission.READ_MEDIA_AUDIO"}, asked);
        // A refusal must open no picker dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(before, shown.getText().toString());

        click(a, R.id.alarm_detail_ringtone_layout, PackageManager.PERMISSION_GRANTED);
        pickSecond(a, R.id.alarm_detail_ringtone_text_view);
        // Picking alone writes nothing; the stored name stays at its old value until Save is
        // clicked.
        assertEquals(before, stored(id).getRingtoneName());
        a.findViewById(R.id.alarm_detail_button_save).performClick();
        assertEquals("Chime", stored(id).getRingtoneName());
        assertEquals(CHIME, stored(id).getRingtoneUri());
    }

    // On the settings screen, refused storage permissions change nothing; granted, the picked sound shows and is stored in row -1.
    @Test
    public void settingsPicksRingtoneAfterStoragePermissions() {
        c = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        AlarmMainActivity a = c.get();
        NavigationTest.drawerSelect(a, 1);
        TextView shown = a.findViewById(R.id.settings_ringtone_value_text);
        String before = shown.getText().toString();

        String[] asked = click(a, R.id.settings_ringtone_button, PackageManager.PERMISSION_DENIED);
        // The settings screen asks for both storage permissions, in this order, unlike the detail
        // screen's single media permission.
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, asked);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The refusal shows the string external_write_ask_again as a toast.
        assertEquals(a.getString(R.string.external_write_ask_again), ShadowToast.getTextOfLatestToast());
        assertEquals(before, shown.getText().toString());
        assertEquals(before, stored(-1).getRingtoneName());

        click(a, R.id.settings_ringtone_button, PackageManager.PERMISSION_GRANTED);
        pickSecond(a, R.id.settings_ringtone_value_text);
        // No Save click is needed here: the pick alone reaches row -1.
        assertEquals("Chime", stored(-1).getRingtoneName());
        assertEquals(CHIME, stored(-1).getRingtoneUri());
    }
}
