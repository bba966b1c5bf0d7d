package com.calvemex.android.alarmfree;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The days an alarm repeats on, stored in alarms.day_of_week as a 7-bit mask: bit n is
 * Weekday.values()[n]. No day picked means the alarm rings once.
 */
public final class Week {

    /**
     * In the repeat dialog's item order; ordinal + 1 is the Calendar.DAY_OF_WEEK value.
     */
    public enum Weekday {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
    }

    private int mask;

    public Week() {
        this(0);
    }

    /**
     * The mask is taken as stored in alarms.day_of_week, without checks.
     */
    public Week(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public void addDay(Weekday day) {
        // Example: MONDAY, ordinal 1, sets bit 1, value 2; with SUNDAY as well the mask is 3.
        mask |= 1 << day.ordinal();
    }

    public void removeDay(Weekday day) {
        // Clears only that day's bit; the other days stay as they are.
        mask &= ~(1 << day.ordinal());
    }

    public boolean hasDay(Weekday day) {
        return (mask & (1 << day.ordinal())) != 0;
    }

    /**
     * True when no day is picked, for a one-time alarm.
     */
    public boolean isEmpty() {
        return mask == 0;
    }

    /**
     * One flag per Weekday, in order, for setMultiChoiceItems.
     */
    public boolean[] getSelectedDays() {
        // Seven flags indexed by ordinal, the same order as the dialog items.
        boolean[] selected = new boolean[7];
        for (Weekday day : Weekday.values()) {
            selected[day.ordinal()] = hasDay(day);
        }
        return selected;
    }

    /**
     * Full day names in the context's language, in Weekday order.
     */
    public String[] getDayNames(Context context) {
        return names(context, false);
    }

    /**
     * The picked days' short names joined, or the "once" word when none is picked.
     */
    public String getDaysText(Context context) {
        if (isEmpty()) {
            return context.getString(R.string.week_repeat_none);
        }

        String[] names = names(context, true);
        StringBuilder text = new StringBuilder();
        for (Weekday day : Weekday.values()) {
            if (hasDay(day)) {
                // The separator goes only between names, so Monday and Friday give "Mon, Fri" in
                // an English locale.
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(names[day.ordinal()]);
            }
        }
        return text.toString();
    }

    private static String[] names(Context context, boolean shortNames) {
        // The first locale of the configuration decides the names; getLocales needs API 24 or
        // later.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
        // DateFormatSymbols indexes weekdays by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
        String[] all = shortNames ? symbols.getShortWeekdays() : symbols.getWeekdays();
        String[] names = new String[7];
        for (Weekday day : Weekday.values()) {
            // Shifted by one: SUNDAY, ordinal 0, reads all[1], and index 0 of the symbol array is
            // not used.
            names[day.ordinal()] = all[day.ordinal() + 1];
        }
        return names;
    }

    @Override
    public boolean equals(Object o) {
        // Weeks are equal when their masks match, in line with hashCode returning the mask.
        return o instanceof Week && ((Week) o).mask == mask;
    }

    @Override
    public int hashCode() {
        return mask;
    }
}
