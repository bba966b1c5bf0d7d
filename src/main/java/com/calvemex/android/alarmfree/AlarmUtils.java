package com.calvemex.android.alarmfree;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

public abstract class AlarmUtils {

    /**
     * Test mode is a debuggable build; it shows the quick-add and pending-list buttons.
     */
    public static boolean isTestMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Minutes of the ALARM_TIMEOUT preference, an item of R.array.alarm_timeout that
     * SettingsFragment stores; the array's fourth item when none is stored.
     */
    public static int getAlarmTimeout(Context context) {
        String defaultValue = context.getResources().getStringArray(R.array.alarm_timeout)[3];
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ALARM_TIMEOUT", defaultValue);
        return Integer.parseInt(value);
    }
}
