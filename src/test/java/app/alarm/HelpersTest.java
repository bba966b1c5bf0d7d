/*
 * Checks small helpers in app.alarm under Robolectric. It covers the uri round trip and interval
 * arithmetic of TimeUtils against a set clock, PermissionUtils with READ_PHONE_STATE denied and
 * then granted, FontCache's lookup of bundled fonts, ToastUtils' custom layout and DisplayHelper's
 * scaling by screen height. instrumentedPackages has Robolectric instrument the app.alarm classes
 * too, so that their time reads follow the clock set through SystemClock.
 */
package app.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.android.alarmfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.alarm")
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Uri round trip, interval maths on and off a boundary, and the default alarm uri.
    @Test
    public void timeUtils() {
        assertEquals(42L, TimeUtils.idFromUri(TimeUtils.uriFromId(42L)));
        long minute = TimeUtils.Interval.MINUTE.getMillis();
        // now is 59,300 ms past a minute boundary, so 60,000 − 59,300 = 700 ms remain until the
        // next one.
        long now = (System.currentTimeMillis() / minute + 1) * minute + 59_300;
        SystemClock.setCurrentTimeMillis(now);
        assertEquals(700, TimeUtils.timeUntilNextInterval(TimeUtils.Interval.MINUTE));
        assertEquals(now + 700, TimeUtils.nextIntervalStart(TimeUtils.Interval.MINUTE));
        SystemClock.setCurrentTimeMillis(now + 700);
        // Exactly on a boundary, the result is a full minute, not zero.
        assertEquals(minute, TimeUtils.timeUntilNextInterval(TimeUtils.Interval.MINUTE));
        assertEquals(now + 700 + minute, TimeUtils.nextIntervalStart(TimeUtils.Interval.MINUTE));
        assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI, TimeUtils.defaultAlarmUri());
    }

    // READ_PHONE_STATE is reported missing until granted.
    @Test
    public void permissions() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // When denied, READ_PHONE_STATE is the only permission listed as missing, and the status
        // reports PERMISSION_DENIED.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, PermissionUtils.getMissingPermissions(app));
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionUtils.getPermissionStatus(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(0, PermissionUtils.getMissingPermissions(app).length);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionUtils.getPermissionStatus(app));
    }

    // Both bundled fonts load; any other name gives null.
    @Test
    public void fontCache() {
        assertNotNull(FontCache.getTypeface(app, "Digital-Clock.ttf"));
        assertNotNull(FontCache.getTypeface(app, "Roboto-Light.ttf"));
        // A name that is not a bundled font gives null rather than an exception.
        assertNull(FontCache.getTypeface(app, "Other.ttf"));
    }

    // The toast shows the text in its custom layout.
    @Test
    public void toast() {
        ToastUtils.showToast(app, "Saved", Toast.LENGTH_SHORT);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Saved", text.getText().toString());
    }

    // Values scale by screen height / 1280 for an Activity and for the application context.
    @Test
    public void displayHelper() {
        float height = app.getResources().getDisplayMetrics().heightPixels;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(height > 0);
        // The scale is height / 1280: 1280 maps to the full height and 640 to half. The Activity
        // and the application context must both give this result.
        assertEquals(height, new DisplayHelper(activity).scaleToScreenHeight(1280), 0.01f);
        assertEquals(height / 2, new DisplayHelper(app).scaleToScreenHeight(640), 0.01f);
    }
}
