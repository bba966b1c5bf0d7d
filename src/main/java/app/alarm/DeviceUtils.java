/*
 * Static helpers for device and platform checks: it reports the SDK level, creates the alarm
 * notification channel, queries AlarmManager and PowerManager, and reads the app's version name.
 * Only the version name is kept between calls, in a static field.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import com.calvemex.android.alarmfree.R;

public abstract class DeviceUtils {

    /**
     * Filled on the first successful lookup. It stays null after a failed one, so the next call
     * retries.
     */
    private static String versionName;

    public static boolean alwaysTrue() {
        return true;
    }

    public static boolean isAndroid14OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static boolean isOreoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void createAlarmNotificationChannel(final Context context) {
        // NotificationChannel exists only from API 26, so on older devices this method does
        // nothing.
        if (isOreoOrNewer()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = context.getString(R.string.channel_id_alarms);
            String description = context.getString(R.string.channel_description_alarms);
            String name = context.getString(R.string.channel_name_alarms);
            // The channel uses low importance and the name, id and description from string
            // resources.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setVibrationPattern(new long[]{0L});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

    }

    public static boolean canScheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Reports whether the app may currently set exact alarms through AlarmManager.
        return alarmManager.canScheduleExactAlarms();
    }

    /**
     * Returns a boxed Boolean built from PowerManager's primitive result.
     */
    public static Boolean isIgnoringBatteryOptimizations(Context context) {
        String packageName = context.getPackageName();
        PowerManager mPowerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
        return mPowerManager.isIgnoringBatteryOptimizations( packageName );
    }

    public static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionName;
    }

}
