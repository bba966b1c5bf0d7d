/*
 * Converts alarm ids to and from "alarm_id:" URIs, finds the default alarm sound and measures the
 * time to the next whole second, minute or hour.
 */
package app.alarm;

import android.net.Uri;
import android.provider.Settings;

public abstract class TimeUtils {

    public static Uri uriFromId(long id) {
        return Uri.parse("alarm_id:" + id);
    }

    public static long idFromUri(Uri alarmUri) {
        // The scheme-specific part of "alarm_id:42" is "42". A non-numeric part throws
        // NumberFormatException.
        return Long.parseLong(alarmUri.getSchemeSpecificPart());
    }

    public static Uri defaultAlarmUri() {
        try {
            // Looked up by reflection; falls back to the notification sound if the field is unavailable.
            return (Uri) Settings.System.class.getField("DEFAULT_ALARM_ALERT_URI").get(null);
        } catch (Exception e) {
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }
    }

    public static long timeUntilNextInterval(Interval interval) {
        long time = System.currentTimeMillis();
        // Boundaries are counted from the epoch. At 125300 ms with MINUTE, 125300 % 60000 = 5300,
        // so 54700 ms remain.
        return interval.getMillis() - time % interval.getMillis();
    }

    public static long nextIntervalStart(Interval interval) {
        long time = System.currentTimeMillis();
        // With the same numbers this gives 60000 + 125300 - 5300 = 180000, the start of the next
        // minute.
        return interval.getMillis() + time - time % interval.getMillis();
    }

    public enum Interval {
        SECOND(1000),
        MINUTE(1000 * 60),
        HOUR(1000 * 60 * 60);

        private long millis;

        Interval(long millis) {
            this.millis = millis;
        }

        public long getMillis() {
            return this.millis;
        }
    }
}
