/*
 * Shows the alarm list, lets the user add alarms, cancel them all or open one in a detail
 * fragment, and keeps the screen current while it is in the foreground. onCreate builds the
 * scheduler, service connection and handler, and onActivityCreated then wires the views and
 * listeners to them. onResume starts the scheduler, begins a once-per-second refresh tick and
 * connects to the alarm service to check for ringing alarms; onPause stops the tick and the
 * scheduler. Every change made from this screen ends in updateEmptyState, which toggles the list
 * against the empty view and reloads the adapter.
 */
package alarmui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvemex.android.alarmfree.Alarm;
import com.calvemex.android.alarmfree.AlarmListAdapter;
import com.calvemex.android.alarmfree.AlarmNotificationActivity;
import com.calvemex.android.alarmfree.AlarmScheduler;
import com.calvemex.android.alarmfree.AlarmServiceConnection;
import com.calvemex.android.alarmfree.AlarmTime;
import com.calvemex.android.alarmfree.AlarmUtils;
import com.calvemex.android.alarmfree.IAlarmService;
import com.calvemex.android.alarmfree.PendingAlarmListActivity;
import com.calvemex.android.alarmfree.R;

import app.alarm.AlarmDatabase;
import app.alarm.TimeUtils;

import java.util.Calendar;
import java.util.List;

public class AlarmListFragment extends Fragment {
    private String logTag = AlarmListFragment.class.getSimpleName();

    private AlarmListAdapter alarmAdapter;
    private TextView emptyView;
    private ListView listView;
    private Button quickAddButton;
    private Button pendingListButton;
    private AlarmScheduler alarmScheduler;
    private AlarmServiceConnection serviceConnection;
    private Handler handler;

    private int themeResId;

    /**
     * Self-rescheduling tick built in initViews; onResume posts it once and onPause removes it, so
     * one chain runs only while the fragment is resumed.
     */
    private Runnable refreshRunnable;
    /**
     * Set for 1200 ms after the time picker adds an alarm; any further onTimeSet in that window
     * returns early, so one pick cannot add two alarms.
     */
    private boolean ignoreTimeSet;

    /**
     * openDetail finds this fragment under "TAG_LIST" to hide it, so the host must add it with
     * that tag; the detail fragment is added under detailTag.
     */
    private final String listTag = "TAG_LIST";
    private final String detailTag = "TAG_DETAIL";

    public AlarmListFragment() {

    }

    /**
     * Looks views up through the activity, so it must run after the layout is attached
     * (onActivityCreated); it also uses alarmScheduler and handler, which onCreate has to create
     * first.
     */
    private void initViews() {
        // style resource used for the time picker dialog
        themeResId = R.style.AppTheme_Dark_Dialog;

        quickAddButton = (Button)getActivity().findViewById(R.id.list_quick_add_button);

        quickAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schedules an alarm five seconds from now; for example 10:15:58 gives 10:16:03,
                // and Calendar carries into the hour and day, so 23:59:57 gives 00:00:02.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, 5);
                alarmScheduler.addAlarm(new AlarmTime(calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
                updateEmptyState();
            }
        });

        pendingListButton = (Button)getActivity().findViewById(R.id.list_pending_list_button);

        pendingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PendingAlarmListActivity.class));
            }
        });

        Button buttonCancelAll = (Button)getActivity().findViewById(R.id.list_cancel_all_button);

        buttonCancelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.cancel_all_title);
                builder.setMessage(R.string.cancel_all_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Runs only after the user confirms, then refreshes the list and empty
                        // view so the cleared state shows at once.
                        alarmScheduler.cancelAll();
                        updateEmptyState();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        Button buttonTimePick = (Button)getActivity().findViewById(R.id.list_time_pick_button);

        buttonTimePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int hr = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);

                // Opens at the current hour and minute; the final false selects 12-hour display,
                // while the result still arrives in 24-hour hourOfDay.
                TimePickerDialog timePicker = new TimePickerDialog(getActivity(), themeResId, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (ignoreTimeSet) {
                            return;
                        }

                        ignoreTimeSet = true;
                        // Seconds are fixed at 0, so a pick of 7:30 PM schedules 19:30:00.
                        alarmScheduler.addAlarm(new AlarmTime(hourOfDay, minute, 0));
                        updateEmptyState();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ignoreTimeSet = false;
                            }
                        }, 1200);

                    }
                }, hr, min, false);

                timePicker.show();
            }
        });

        emptyView = (TextView)getActivity().findViewById(R.id.list_alarm_list_empty_area);

        listView = (ListView)getActivity().findViewById(R.id.list_alarm_list);

        alarmAdapter = new AlarmListAdapter(getActivity(), alarmScheduler);

        listView.setAdapter(alarmAdapter);

        alarmAdapter.setOnAlarmClickListener(new AlarmListAdapter.OnAlarmClickListener() {
            @Override
            public void onAlarmClick(View view, int position) {
                // The row position is turned into the alarm's id, and the detail screen is opened
                // by that id.
                Alarm alarm = (Alarm)alarmAdapter.getItem(position);
                long alarmId = alarm.getId();
                openDetail(alarmId);
            }
        });

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                updateControls();
                // Delays until the next whole-second boundary, so labels tick in step with the
                // clock rather than drifting by the time each run takes.
                long interval = TimeUtils.timeUntilNextInterval(TimeUtils.Interval.SECOND);
                handler.postDelayed(refreshRunnable, interval);
            }
        };
    }

    /**
     * Stores the given tag under the "tag" argument key.
     */
    public static AlarmListFragment newInstance(String tag) {
        AlarmListFragment fg = new AlarmListFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fg.setArguments(args);
        return fg;
    }

    /**
     * Runs on every tick, so a change to test mode shows or hides the quick-add and pending-list
     * buttons within about a second.
     */
    private final void updateControls() {
        boolean isActivated = AlarmUtils.isTestMode(getActivity());

        if (isActivated) {
            quickAddButton.setVisibility(View.VISIBLE);
            pendingListButton.setVisibility(View.VISIBLE);
        } else {
            quickAddButton.setVisibility(View.GONE);
            pendingListButton.setVisibility(View.GONE);
        }

        updateEmptyState();

        alarmAdapter.notifyDataSetChanged();
    }

    private void updateEmptyState() {
        // A fresh database object is opened per call and closed before the adapter reloads; a null
        // or empty id list shows the empty view.
        AlarmDatabase database = new AlarmDatabase(getActivity());
        List<?> ids = database.getAlarmIds();

        if (ids != null && ids.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        database.close();

        alarmAdapter.reload();
    }

    public void openDetail(long alarmId) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        AlarmDetailFragment detailFragment = AlarmDetailFragment.newInstance(alarmId);

        // The four animations are, in order, enter, exit, pop-enter and pop-exit, so going back
        // slides the list in from the other side.
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out,
                R.anim.slide_right_in, R.anim.slide_right_out);

        transaction.add(R.id.main_fragment_container, detailFragment, detailTag);
        // The detail fragment is added over the list, not swapped in; the list is only hidden, so
        // it keeps its state underneath.
        transaction.hide(getFragmentManager().findFragmentByTag(listTag));
        // Back pops this transaction, which removes the detail fragment and shows the list again.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These objects must exist before onActivityCreated, because initViews passes
        // alarmScheduler to the adapter and the listeners use handler.
        alarmScheduler = new AlarmScheduler(getActivity());
        serviceConnection = new AlarmServiceConnection(getActivity());
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tick is removed before the scheduler stops; any exception is printed and swallowed
        // so the pause still completes.
        try {
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
            }

            if (alarmScheduler != null) {
                alarmScheduler.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        alarmScheduler.start();
        handler.post(refreshRunnable);

        // Refreshes the list at once rather than waiting for the first tick.
        updateEmptyState();

        serviceConnection.connect();
        serviceConnection.setCallback(new AlarmServiceConnection.AlarmServiceCallback() {
            @Override
            public void onConnected(IAlarmService service) {
                // Only called once the service is bound; it reads how many alarms are active at
                // this moment.
                int count;
                try {
                    count = service.getActiveAlarmCount();
                } catch (RemoteException e) {
                    return;
                } finally {
                    // Posted in finally, so the connection is dropped whether the count was read
                    // or a RemoteException ended the callback early.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (serviceConnection != null) {
                                serviceConnection.disconnect();
                            }
                        }
                    });
                }

                // One or more active alarms reopens the alarm screen; NEW_TASK is set on the
                // intent before it is started.
                if (count > 0) {
                    Intent intent = new Intent(getActivity(), AlarmNotificationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }
}
