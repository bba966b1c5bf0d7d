/*
 * Builds, once in onCreate, a static list of every enabled alarm with its id, next ring date and
 * time, and label, all read from AlarmDatabase. The rows then go to a plain ArrayAdapter, so the
 * list does not follow database changes made after the screen opens.
 */
package com.calvemex.android.alarmfree;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import app.alarm.AlarmDatabase;

/**
 * Test-mode screen: each scheduled (enabled) alarm with the date and time it rings next.
 */
public class PendingAlarmListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_alarm_list);

        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        List<String> rows = new ArrayList<>();

        AlarmDatabase database = new AlarmDatabase(this);
        // Each id is looked up again through getAlarm to get its label and time, in the order
        // getEnabledAlarmIds returns them.
        for (long id : database.getEnabledAlarmIds()) {
            Alarm alarm = database.getAlarm(id);
            // An empty label is shown as the no-label string, so a row never ends in a blank.
            String label = alarm.getLabel().equals("") ? getString(R.string.no_label_alarm) : alarm.getLabel();
            // The row format takes three arguments in this order: the id, the formatted ring time
            // and the label.
            rows.add(getString(R.string.pending_alarm_item, id,
                    format.format(alarm.getTime().getCalendar().getTime()), label));
        }
        // The database is closed only after the loop, because every getAlarm call inside it reads
        // through this instance.
        database.close();

        ListView listView = (ListView) findViewById(R.id.pending_alarm_list);
        // With no enabled alarms, the empty view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.pending_alarm_list_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
