package com.calvemex.android.alarmfree;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * A time of day and the days it repeats on; stored in alarms.time as seconds since midnight.
 */
public final class AlarmTime {

    private final int hour;
    private final int minute;
    private final int second;
    private final Week week;

    public AlarmTime(int hour, int minute, int second) {
        this(hour, minute, second, new Week());
    }

    public AlarmTime(int hour, int minute, int second, Week week) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.week = week;
    }

    /**
     * Copies the week too, so editing the copy's days leaves this one unchanged.
     */
    public AlarmTime(AlarmTime other) {
        this(other.hour, other.minute, other.second, new Week(other.week.getMask()));
    }

    /**
     * Reads the seconds since midnight of the alarms.time column.
     */
    public static AlarmTime fromSecondOfDay(int secondOfDay, Week week) {
        // 27,045 gives 7:30:45: 27045 / 3600 = 7, 27045 / 60 % 60 = 30, 27045 % 60 = 45.
        return new AlarmTime(secondOfDay / 3600, secondOfDay / 60 % 60, secondOfDay % 60, week);
    }

    public int getSecondOfDay() {
        // Inverse of fromSecondOfDay: 7:30:45 gives 27,045.
        return hour * 3600 + minute * 60 + second;
    }

    public Week getWeek() {
        return week;
    }

    /**
     * The next time it rings, strictly after now.
     */
    public Calendar getCalendar() {
        return getCalendarAfter(System.currentTimeMillis());
    }

    /**
     * The first time it rings strictly after the given time: that day if later, else the next
     * day; with repeat days, the first picked day from there.
     */
    public Calendar getCalendarAfter(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Keeps the date of timeMillis in the default time zone; only the time fields change.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        // <=, so a ring at exactly the given time moves to the next day. AlarmService relies on
        // this to skip the ring it is handling.
        if (calendar.getTimeInMillis() <= timeMillis) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (!week.isEmpty()) {
            // DAY_OF_WEEK starts at SUNDAY, so Weekday.values() is indexed from Sunday as 0. The
            // week is not empty, so the loop reaches a picked day.
            while (!week.hasDay(Week.Weekday.values()[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY])) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return calendar;
    }

    /**
     * "HH:mm" or "h:mm a", as the device's 24-hour setting says.
     */
    public String getTimeText(Context context) {
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        Calendar calendar = Calendar.getInstance();
        // Only the time fields are formatted; the date is today's.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The repeat days count, so the same time on different days is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlarmTime)) {
            return false;
        }
        AlarmTime other = (AlarmTime) o;
        return hour == other.hour && minute == other.minute && second == other.second
                && week.equals(other.week);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hour, minute, second, week);
    }
}
