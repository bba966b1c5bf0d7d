/*
 * Feeds the alarm list view from a snapshot of the scheduler's alarms. reload() replaces that
 * snapshot and notifies the view. getView then fills one row per alarm and passes row clicks, with
 * their position, to the listener. The list is empty until the first reload().
 */
package com.calvemex.android.alarmfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms in order of time of day, read from the scheduler on reload().
 */
public final class AlarmListAdapter extends BaseAdapter {

    public interface OnAlarmClickListener {
        void onAlarmClick(View view, int position);
    }

    private final Context context;
    private final AlarmScheduler scheduler;
    /**
     * Starts empty, so getCount() is 0 until reload() runs.
     */
    private List<Alarm> alarms = new ArrayList<>();
    private OnAlarmClickListener listener;

    public AlarmListAdapter(Context context, AlarmScheduler scheduler) {
        this.context = context;
        this.scheduler = scheduler;
    }

    public void setOnAlarmClickListener(OnAlarmClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the alarms again and redraws the rows.
     */
    public void reload() {
        alarms = scheduler.getAlarms();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the alarm's database _id.
        return alarms.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Otherwise it inflates with attachToRoot
        // false, so the list itself adds the row.
        View row = convertView != null
                ? convertView
                : LayoutInflater.from(context).inflate(R.layout.alarm_list_item, parent, false);
        Alarm alarm = alarms.get(position);

        ((TextView) row.findViewById(R.id.alarm_list_item_time)).setText(alarm.getTime().getTimeText(context));
        ((TextView) row.findViewById(R.id.alarm_list_item_label)).setText(
                alarm.getLabel().equals("") ? context.getString(R.string.no_label_alarm) : alarm.getLabel());
        ((TextView) row.findViewById(R.id.alarm_list_item_repeat)).setText(alarm.getTime().getWeek().getDaysText(context));

        // Set again on every bind, so a recycled row reports the position it now shows rather than
        // the one it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped while no listener is set.
                if (listener != null) {
                    listener.onAlarmClick(v, position);
                }
            }
        });
        return row;
    }
}
