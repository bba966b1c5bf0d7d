/*
 * Shows one stored alarm for editing and writes back only what changed. onCreateView takes the
 * alarm id from the arguments set by newInstance, then onActivityCreated runs initViews, which
 * loads the stored alarm and its settings and makes editable copies of them. Each row's dialog or
 * check box changes only those copies. Save compares each copy with its original and writes the
 * ones that differ, Close drops them, and Delete removes the alarm at once after the user
 * confirms. The scheduler is created in initViews and is started and stopped with the fragment's
 * resume and pause.
 */
package alarmui;

import app.alarm.AlarmDatabase;
import app.alarm.PermissionUtils;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.calvemex.android.alarmfree.Alarm;
import com.calvemex.android.alarmfree.AlarmScheduler;
import com.calvemex.android.alarmfree.AlarmSettings;
import com.calvemex.android.alarmfree.AlarmTime;
import com.calvemex.android.alarmfree.R;
import com.calvemex.android.alarmfree.RingtonePicker;
import com.calvemex.android.alarmfree.Week;

import permission.PermissionCallback;
import permission.PermissionRequest;

import java.util.Calendar;
import java.util.List;

public class AlarmDetailFragment extends Fragment {

    /**
     * Id of the alarm being edited, read in onCreateView; every database call and the scheduler's
     * reschedule and delete calls use it.
     */
    private long alarmId;
    /**
     * Created in initViews; used to reschedule and delete, and started and stopped with resume and
     * pause.
     */
    private AlarmScheduler alarmScheduler;

    /**
     * Snapshot from the database that is never modified here; it is null when no alarm is stored
     * under alarmId, and Save checks for that before comparing.
     */
    private Alarm originalAlarm;
    /**
     * Copy of originalAlarm that the time, label and repeat dialogs change; Save writes it only if
     * it no longer equals the original.
     */
    private Alarm editedAlarm;

    /**
     * Stored settings as loaded; Save compares the edited copy with this, so settings that were
     * not changed are not written back.
     */
    private AlarmSettings originalSettings;
    /**
     * Copy changed by the ringtone, snooze, volume and increasing-volume controls; unlike
     * editedAlarm, it is made even when no alarm is stored.
     */
    private AlarmSettings editedSettings;

    private TextView timeView;
    private TextView labelView;
    private TextView repeatView;
    private TextView ringtoneView;
    private TextView snoozeView;
    private TextView settingsSummaryView;

    /**
     * Dialog theme for the repeat, snooze and time pickers; the label, volume and delete dialogs
     * use the default theme.
     */
    private int themeId;

    private String logTag = AlarmDetailFragment.class.getSimpleName();

    /**
     * closeDetailFragment finds the fragment by this tag, so the fragment must be added under it,
     * or Close, Save and Delete leave it in place.
     */
    private final String fragmentTag = "TAG_DETAIL";
    private final int requestCode = 1002;

    /**
     * Wires Close, Save and Delete; all three end in closeDetailFragment, and Delete does so only
     * after the user confirms.
     */
    private void bindActionButtons() {
        Button closeButton = (Button) getActivity().findViewById(R.id.alarm_detail_button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDetailFragment();
            }
        });

        Button saveButton = (Button) getActivity().findViewById(R.id.alarm_detail_button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlarmDatabase alarmDatabase = new AlarmDatabase(getActivity().getApplicationContext());

                // Skipped when no alarm was loaded, or when the edited copy still equals the
                // original.
                if(originalAlarm != null && !originalAlarm.equals(editedAlarm)) {
                    alarmDatabase.updateAlarm(alarmId, editedAlarm);
                    // Rescheduling runs after the database update and only when the time object
                    // differs from the original's; the scheduler is handed just the id, not
                    // editedAlarm.
                    if(!originalAlarm.getTime().equals(editedAlarm.getTime())) {
                        alarmScheduler.rescheduleAlarm(alarmId);
                    }
                }

                // Settings are compared and saved apart from the alarm, so they are written even
                // when no alarm was loaded.
                if(!originalSettings.equals(editedSettings)) {
                    alarmDatabase.saveSettings(alarmId, editedSettings);
                }

                // Each use opens a fresh AlarmDatabase and closes it when done, as loadAlarm does.
                alarmDatabase.close();
                closeDetailFragment();
            }
        });

        Button deleteButton = (Button) getActivity().findViewById(R.id.alarm_detail_button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(R.string.dialog_title_dismiss_alarm);
                alertDialog.setMessage(R.string.alert_message_dismiss_alarm);
                alertDialog.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion happens at once and goes through the scheduler with only the
                        // id; any unsaved edits leave with the fragment.
                        alarmScheduler.deleteAlarm(alarmId);
                        dialog.dismiss();
                        closeDetailFragment();

                    }
                });
                alertDialog.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Checkbox list of day names, preset from the edited alarm's week. Each tap changes that week
     * at once, so OK only refreshes repeatView, and closing the dialog without OK still keeps the
     * toggles.
     */
    private void showRepeatDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), themeId);
        alertDialog.setTitle(R.string.dialog_title_repeating);
        alertDialog.setMultiChoiceItems(editedAlarm.getTime().getWeek().getDayNames(getActivity()),
                                         editedAlarm.getTime().getWeek().getSelectedDays(),
                                         new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // The item index is the weekday's ordinal
                    if(isChecked) {
                        editedAlarm.getTime().getWeek().addDay(Week.Weekday.values()[which]);
                    }
                    else {
                        editedAlarm.getTime().getWeek().removeDay(Week.Weekday.values()[which]);
                    }
                }
        });

        alertDialog.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                repeatView.setText(editedAlarm.getTime().getWeek().getDaysText(getActivity().getApplicationContext()));
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Pops the parent manager's back stack only while a fragment with fragmentTag is found there;
     * the lookup goes by tag, not by identity with this instance.
     */
    private void closeDetailFragment() {
        Fragment alarmDetailFragment = getParentFragmentManager().findFragmentByTag(fragmentTag);

        if(alarmDetailFragment != null) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Sets themeId and the scheduler first, then loads data before any view reads editedAlarm or
     * editedSettings; views are looked up through the activity, so the fragment's layout must
     * already be in place.
     */
    private void initViews() {
        themeId = R.style.AppTheme_Dark_Dialog;
        alarmScheduler = new AlarmScheduler(getActivity().getApplicationContext());
        loadAlarm();

        // An alarm that is no longer stored has no time, label or days to show; only its
        // settings stay editable, as Save expects.
        if(editedAlarm != null) {
            LinearLayout timeLayout = (LinearLayout) getActivity().findViewById(R.id.alarm_detail_time_layout);
            timeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTimePicker();
                }
            });
            timeView = (TextView) getActivity().findViewById(R.id.alarm_detail_time_text_view);
            timeView.setText(editedAlarm.getTime().getTimeText(getActivity().getApplicationContext()));

            LinearLayout labelLayout = (LinearLayout) getActivity().findViewById(R.id.alarm_detail_label_layout);
            labelLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showLabelDialog();
                }
            });
            labelView = (TextView) getActivity().findViewById(R.id.alarm_detail_label_text_view);
            // An empty label shows the placeholder text, while the label itself stays empty.
            labelView.setText(
                    editedAlarm.getLabel().equals("")
                    ? getString(R.string.no_label_alarm)
                    : editedAlarm.getLabel()
            );

            LinearLayout repeatLayout = (LinearLayout) getActivity().findViewById(R.id.alarm_detail_repeat_layout);
            repeatLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showRepeatDialog();
                }
            });
            repeatView = (TextView) getActivity().findViewById(R.id.alarm_detail_repeat_text_view);
            repeatView.setText(editedAlarm.getTime().getWeek().getDaysText(getActivity().getApplicationContext()));
        }

        LinearLayout ringtoneLayout = (LinearLayout) getActivity().findViewById(R.id.alarm_detail_ringtone_layout);
        ringtoneLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRingtonePicker();
            }
        });
        ringtoneView = (TextView) getActivity().findViewById(R.id.alarm_detail_ringtone_text_view);
        ringtoneView.setText(editedSettings.getRingtoneName());

        LinearLayout snoozeLayout = (LinearLayout) getActivity().findViewById(R.id.alarm_detail_snooze_layout);
        snoozeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSnoozeDialog();
            }
        });
        snoozeView = (TextView) getActivity().findViewById(R.id.alarm_detail_snooze_text_view);
        snoozeView.setText(getString(R.string.template_snooze_time, editedSettings.getSnoozeMinutes()));

        CheckBox increasingVolumeCheckBox = (CheckBox) getActivity().findViewById(R.id.alarm_detail_volume_checkBox);
        increasingVolumeCheckBox.setChecked(editedSettings.isIncreasingVolume());
        // Writes the checked state straight into editedSettings on each click; it reaches the
        // database only through Save.
        increasingVolumeCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox increasingVolumeCheckBox = (CheckBox) v;
                editedSettings.setIncreasingVolume(increasingVolumeCheckBox.isChecked());
            }
        });

        settingsSummaryView = (TextView) getActivity().findViewById(R.id.alarm_detail_settings_summary);
        // The summary takes stream volume, fade-in volume and fade-in duration in that order, the
        // same order showVolumeDialog uses when it refreshes the summary.
        settingsSummaryView.setText(getString(R.string.template_alarm_volume,
                                           editedSettings.getStreamVolume(),
                                           editedSettings.getFadeInVolume(),
                                           editedSettings.getFadeInDuration()));

        LinearLayout volumeLayout = (LinearLayout) getActivity().findViewById(R.id.alarm_detail_volume_layout);
        volumeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showVolumeDialog();
            }
        });

        bindActionButtons();
    }

    /**
     * Edits the label in an inflated text field preset with the current label; only OK copies the
     * text into editedAlarm, and Cancel leaves the label as it was.
     */
    private void showLabelDialog() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.alarm_dialog_label, null);
        final TextView input = (TextView) v.findViewById(R.id.alarm_detail_label_input_field);
        input.setText(editedAlarm.getLabel());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.dialog_title_label);
        alertDialog.setView(v);

        alertDialog.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Empty input is stored as an empty label and shown as the placeholder, the same
                // rule initViews uses.
                editedAlarm.setLabel(input.getEditableText().toString());
                labelView.setText(
                        editedAlarm.getLabel().equals("")
                        ? getString(R.string.no_label_alarm)
                        : editedAlarm.getLabel()
                );
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Stores the id under "alarmId", the key onCreateView reads; fragment arguments are kept by
     * the framework when the fragment is recreated, unlike a constructor parameter.
     */
    public static AlarmDetailFragment newInstance(long alarmId) {
        AlarmDetailFragment alarmDetailFragment = new AlarmDetailFragment();

        Bundle args = new Bundle();
        args.putLong("alarmId", alarmId);
        alarmDetailFragment.setArguments(args);

        return alarmDetailFragment;
    }

    /**
     * Reads the alarm and its settings with one database instance and makes working copies. An
     * unknown id leaves originalAlarm and editedAlarm null, but the settings are still read and
     * copied.
     */
    private void loadAlarm() {
        AlarmDatabase alarmDatabase = new AlarmDatabase(getActivity().getApplicationContext());

        originalAlarm = alarmDatabase.getAlarm(alarmId);
        if(originalAlarm != null) {
            // The copy keeps edits away from originalAlarm until Save compares the two.
            editedAlarm = new Alarm(originalAlarm);
        }

        originalSettings = alarmDatabase.getSettings(alarmId);
        editedSettings = new AlarmSettings(originalSettings);

        alarmDatabase.close();
    }

    /**
     * Single-choice list of 1 to 60 minutes; a tap stores the choice and closes the dialog, so it
     * has no OK or Cancel button.
     */
    private void showSnoozeDialog() {
        CharSequence[] snoozeItems = new CharSequence[60];
        for(int i = 1; i <= 60; i++) {
            // Index i - 1 holds the text for i minutes: index 0 is "1" and index 59 is "60".
            snoozeItems[i - 1] = String.valueOf(i);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), themeId);
        alertDialog.setTitle(R.string.dialog_title_snooze);
        alertDialog.setSingleChoiceItems(snoozeItems,
                                         editedSettings.getSnoozeMinutes() - 1, // -1 so that snooze value corresponds to
                                                       // snooze value index + 1
                                         new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Maps the tapped index back to minutes, e.g. index 4 gives 5, which matches
                    // the preselected index of snooze minutes - 1.
                    editedSettings.setSnoozeMinutes(which + 1);
                    snoozeView.setText(
                            getString(
                               R.string.template_snooze_time,
                                    editedSettings.getSnoozeMinutes()
                            )
                    );
                    dialog.dismiss();
                }
        });

        alertDialog.show();
    }

    /**
     * Opens a 12-hour time picker at the edited alarm's hour and minute. The chosen time replaces
     * the alarm's time with seconds set to 0 and the same week object, so the repeat days carry
     * over.
     */
    private void showTimePicker() {
        AlarmTime alarmTime = editedAlarm.getTime();

        Calendar alarmCalendar = alarmTime.getCalendar();
        int hour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = alarmCalendar.get(Calendar.MINUTE);
        int second = alarmCalendar.get(Calendar.SECOND);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                                                                 themeId,
                                                                 new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Example: picking 7:30 PM gives hourOfDay 19 and minute 30, so the new time is
                // AlarmTime(19, 30, 0, week).
                editedAlarm.setTime(new AlarmTime(hourOfDay, minute, 0, alarmTime.getWeek()));
                timeView.setText(editedAlarm.getTime().getTimeText(getActivity().getApplicationContext()));
            }
        }, hour, minute, false);

        timePickerDialog.show();
    }

    /**
     * Picks media permissions on TIRAMISU and later and storage permissions before it. The
     * ringtone picker opens only after those permissions are granted; a denial does nothing.
     */
    private void showRingtonePicker() {

        String[] permissions;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionUtils.mediaPermissions;
        }
        else {
            permissions = PermissionUtils.storagePermissions;
        }

        PermissionRequest.with(requireActivity())
                .setPermissionListener(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        RingtonePicker ringtonePicker = new RingtonePicker(getActivity());

                        ringtonePicker.setOnRingtonePickedListener(new RingtonePicker.OnRingtonePickedListener() {
                            @Override
                            public void onRingtonePicked(String name, Uri uri) {
                                // An empty name is replaced by the placeholder text, and that text
                                // is what gets stored with the uri and shown.
                                if(name.length() == 0) {
                                    name = getString(R.string.not_defined_ringtone);
                                }

                                editedSettings.setRingtone(uri, name);
                                ringtoneView.setText(name);
                            }
                        });
                        ringtonePicker.show();
                    }

                    @Override public void onPermissionDenied(List<String> deniedPermissions) { }
                })
                .setRationaleMessage(R.string.explain_permissions_request)
                .setPermissions(permissions)
                .check();
    }

    /**
     * Three seek bars edit stream volume, fade-in volume and fade-in duration. Dragging only
     * updates their labels; OK copies all three into editedSettings and refreshes the summary, and
     * Cancel drops the changes.
     */
    private void showVolumeDialog() {
        View v = View.inflate(getActivity(), R.layout.alarm_dialog_volume, null);

        final SeekBar streamSeekBar = (SeekBar) v.findViewById(R.id.stream_alarm_seek_bar);
        streamSeekBar.setMax(100);
        streamSeekBar.setProgress(editedSettings.getStreamVolume());

        final TextView streamTextView = (TextView) v.findViewById(R.id.stream_alarm_text);
        streamTextView.setText(getString(R.string.template_alarm_stream_volume, editedSettings.getStreamVolume()));

        streamSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                streamTextView.setText(getString(R.string.template_alarm_stream_volume, progress));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        final SeekBar fadeInSeekBar = (SeekBar) v.findViewById(R.id.fade_in_seek_bar);
        fadeInSeekBar.setMax(100);
        fadeInSeekBar.setProgress(editedSettings.getFadeInVolume());

        final TextView fadeInTextView = (TextView) v.findViewById(R.id.fade_in_text);
        fadeInTextView.setText(getString(R.string.template_alarm_fade_in_volume, editedSettings.getFadeInVolume()));

        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeInTextView.setText(getString(R.string.template_alarm_fade_in_volume, progress));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        final SeekBar durationSeekBar = (SeekBar) v.findViewById(R.id.fade_in_duration_seek_bar);
        // setMax comes before setProgress because a SeekBar clamps progress to its max, which
        // defaults to 100; a stored duration of 200 would otherwise show as 100.
        durationSeekBar.setMax(300);
        durationSeekBar.setProgress(editedSettings.getFadeInDuration());

        final TextView durationTextView = (TextView) v.findViewById(R.id.fade_in_duration_text);
        durationTextView.setText(getString(R.string.template_alarm_fade_in_duration, editedSettings.getFadeInDuration()));

        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                durationTextView.setText(getString(R.string.template_alarm_fade_in_duration, progress));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.dialog_title_volume);
        alert.setView(v);

        alert.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editedSettings.setStreamVolume(streamSeekBar.getProgress());
                editedSettings.setFadeInVolume(fadeInSeekBar.getProgress());
                editedSettings.setFadeInDuration(durationSeekBar.getProgress());
                settingsSummaryView.setText(getString(R.string.template_alarm_volume,
                        editedSettings.getStreamVolume(),
                        editedSettings.getFadeInVolume(),
                        editedSettings.getFadeInDuration()));
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Runs after onCreateView, so alarmId has already been read and the fragment's layout exists
     * when initViews looks up views through the activity.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the id before inflating; without arguments, alarmId keeps its default of 0. The layout
     * is inflated without attaching, and the fragment manager adds it to the container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            alarmId = getArguments().getLong("alarmId");
        }

        return inflater.inflate(R.layout.alarm_detail_fragment, container, false);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the scheduler started in onResume. The two calls are paired.
     */
    public void onPause() {
        super.onPause();
        alarmScheduler.stop();
    }

    /**
     * alarmScheduler is set here because initViews runs earlier, in onActivityCreated.
     */
    public void onResume() {
        super.onResume();
        alarmScheduler.start();
    }
}
