package com.calvemex.android.alarmfree;

/**
 * Bound by the alarm list to learn whether an alarm is ringing.
 */
interface IAlarmService {
    /**
     * The number of alarms ringing now.
     */
    int getActiveAlarmCount();
}
