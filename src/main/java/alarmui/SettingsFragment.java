/*
 * Edits the alarm settings stored under one fixed id, together with two values kept in default
 * shared preferences: the alarm timeout and the dismiss type. onCreate loads the saved settings
 * and makes a working copy that the views in initViews read and edit. Every dialog or control that
 * changes the working copy compares it with the saved snapshot, writes to the database only on a
 * difference, then takes a new snapshot. The database stays open from onCreate until onDestroy,
 * and each edit updates its summary label right away.
 */
package alarmui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alarm.AlarmDatabase;

import com.calvemex.android.alarmfree.AlarmSettings;
import com.calvemex.android.alarmfree.AlarmUtils;
import com.calvemex.android.alarmfree.MainApplication;
import com.calvemex.android.alarmfree.R;
import com.calvemex.android.alarmfree.RingtonePicker;

import permission.PermissionCallback;
import permission.PermissionRequest;

import java.util.List;

public class SettingsFragment extends Fragment {
    private String logTag = SettingsFragment.class.getSimpleName();
    /**
     * Fixed at -1 and passed to both getSettings and saveSettings, so every edit here reads and
     * writes the settings kept under that id.
     */
    private long alarmId = -1;
    /**
     * Working copy changed by the controls; it is compared against savedSettings with equals to
     * decide whether to save.
     */
    private AlarmSettings settings;
    /**
     * Snapshot of what was last loaded or written; it is replaced by a new copy after each save,
     * so later comparisons start from the stored values.
     */
    private AlarmSettings savedSettings;
    private AlarmDatabase database;
    private int themeResId;

    /**
     * Holds ALARM_TIMEOUT and ALARM_DISMISS_TYPE, which live here rather than in AlarmSettings.
     */
    private SharedPreferences preferences;

    private TextView intervalView;
    private TextView timeoutView;
    private TextView ringtoneView;
    private TextView levelsView;

    /**
     * Reads settings and preferences, so it must run after onCreate; views are looked up through
     * the activity, which is why it runs from onActivityCreated.
     */
    private void initViews() {
        // style resource used for the choice dialogs
        themeResId = R.style.AppTheme_Dark_Dialog;

        LinearLayout timeoutButton = (LinearLayout)getActivity().findViewById(R.id.settings_timeout_button);
        timeoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeoutDialog();
            }
        });

        timeoutView = (TextView)getActivity().findViewById(R.id.settings_timeout_value_text);
        // Timeout label comes from AlarmUtils.getAlarmTimeout, formatted with value_of_minute.
        timeoutView.setText(getString(R.string.value_of_minute, AlarmUtils.getAlarmTimeout(getActivity())));

        LinearLayout ringtoneButton = (LinearLayout)getActivity().findViewById(R.id.settings_ringtone_button);
        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRingtone();
            }
        });

        ringtoneView = (TextView)getActivity().findViewById(R.id.settings_ringtone_value_text);
        ringtoneView.setText(settings.getRingtoneName());

        LinearLayout intervalButton = (LinearLayout)getActivity().findViewById(R.id.settings_interval_button);
        intervalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntervalDialog();
            }
        });

        intervalView = (TextView)getActivity().findViewById(R.id.settings_interval_value_text);
        intervalView.setText(getString(R.string.value_of_minute, settings.getSnoozeMinutes()));

        CheckBox repeatCheckbox = (CheckBox)getActivity().findViewById(R.id.settings_repeat_checkbox);
        // The checkbox shows and toggles the increasing-volume flag.
        repeatCheckbox.setChecked(settings.isIncreasingVolume());

        repeatCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox)v;
                settings.setIncreasingVolume(checkbox.isChecked());

                // The database is written only when the working copy differs from the values
                // last saved; savedSettings then takes a copy of what was written.
                if (!savedSettings.equals(settings)) {
                    database.saveSettings(alarmId, settings);
                    savedSettings = new AlarmSettings(settings);
                }
            }
        });

        levelsView = (TextView)getActivity().findViewById(R.id.settings_levels_value_text);
        // The three values fill the format in this order: stream volume, fade-in volume, fade-in
        // duration.
        levelsView.setText(getString(R.string.alarm_levels_value, settings.getStreamVolume(), settings.getFadeInVolume(), settings.getFadeInDuration()));

        LinearLayout levelsButton = (LinearLayout)getActivity().findViewById(R.id.settings_levels_button);
        levelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelsDialog();
            }
        });

        RadioGroup dismissTypeRadioGroup = (RadioGroup)getActivity().findViewById(R.id.settings_dismiss_type_radio_group);
        // A missing key counts as "CLICK"; any stored value other than "CLICK" checks the slide
        // button.
        String dismissType = preferences.getString("ALARM_DISMISS_TYPE", "CLICK");

        if ("CLICK".equals(dismissType)) {
            dismissTypeRadioGroup.check(R.id.settings_dismiss_click_radio_button);
        } else {
            dismissTypeRadioGroup.check(R.id.settings_dismiss_slide_radio_button);
        }

        // Attached after the initial check, so restoring the saved choice does not write it back.
        dismissTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String dismissType = "CLICK";

                // An id that matches neither button keeps "CLICK".
                if (checkedId == R.id.settings_dismiss_click_radio_button) {
                    dismissType = "CLICK";
                } else if (checkedId == R.id.settings_dismiss_slide_radio_button) {
                    dismissType = "SLIDE";
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ALARM_DISMISS_TYPE", dismissType);
                // commit writes synchronously before the listener returns.
                editor.commit();
            }
        });

        TextView versionTextView = (TextView)getActivity().findViewById(R.id.settings_app_version_value_text);
        versionTextView.setText("Ver " + getAppVersion(getActivity()));

        LinearLayout rateButton = (LinearLayout)getActivity().findViewById(R.id.settings_rate_app_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String storeName = MainApplication.storeType;

                    // Picks the store link from MainApplication.storeType; only the exact value
                    // "TSTORE" takes the first branch.
                    if ("TSTORE".equals(storeName)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("onestore://common/product/0000721435")));
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.android.alarmfree")));
                    }
                } catch (Exception e) {
                    // Reached when either startActivity throws, for example when no app handles
                    // the scheme; the same page is then opened by web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.android.alarmfree")));
                }
            }
        });
    }

    /**
     * Maps the stored timeout string back to its index in the alarm_timeout array for the choice
     * dialog; it reads entries 0 to 4, so the array must hold at least five.
     */
    private int loadTimeoutIndex() {
        final String t1 = getResources().getStringArray(R.array.alarm_timeout)[0];
        final String t2 = getResources().getStringArray(R.array.alarm_timeout)[1];
        final String t3 = getResources().getStringArray(R.array.alarm_timeout)[2];
        final String t4 = getResources().getStringArray(R.array.alarm_timeout)[3];
        final String t5 = getResources().getStringArray(R.array.alarm_timeout)[4];

        // With nothing stored, the fourth entry is used, giving index 3.
        String value = preferences.getString("ALARM_TIMEOUT", t4);

        // The match is on the exact string, so a stored value equal to the second entry returns 1.
        if (value.equals(t1)) {
            return 0;
        } else if (value.equals(t2)) {
            return 1;
        } else if (value.equals(t3)) {
            return 2;
        } else if (value.equals(t4)) {
            return 3;
        } else if (value.equals(t5)) {
            return 4;
        }

        // A stored value matching none of the five entries falls back to the first choice.
        return 0;
    }

    /**
     * Returns the package versionName. When the context is null or the package cannot be found, it
     * returns a fixed version, and the caller adds the "Ver " prefix.
     */
    private String getAppVersion(Context context) {
        if (context != null) {
            try {
                // Flags 0 request no extra package details; only versionName is used.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return "1.0.0";
    }

    /**
     * Stores the given tag under the "tag" argument key.
     */
    public static SettingsFragment newInstance(String tag) {
        SettingsFragment fg = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fg.setArguments(args);
        return fg;
    }

    private void showIntervalDialog() {
        // Choices are the strings "1" to "60", held at indexes 0 to 59.
        CharSequence[] list = new CharSequence[60];
        for (int n = 1; n <= 60; n++) {
            list[n - 1] = String.valueOf(n);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeResId);
        builder.setTitle(R.string.interval_dialog_title);
        // The current snooze is preselected at snoozeMinutes - 1, so 10 minutes highlights the
        // tenth entry.
        builder.setSingleChoiceItems(list, settings.getSnoozeMinutes() - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Index to minutes: tapping "15" (index 14) sets 15.
                settings.setSnoozeMinutes(which + 1);

                if (!savedSettings.equals(settings)) {
                    database.saveSettings(alarmId, settings);
                    savedSettings = new AlarmSettings(settings);
                }

                // The label is redrawn even when nothing changed, so it always shows the working
                // copy.
                intervalView.setText(getString(R.string.value_of_minute, settings.getSnoozeMinutes()));
            }
        });
        builder.show();
    }

    private void showTimeoutDialog() {
        // The same strings serve as the dialog labels and as the values stored under
        // ALARM_TIMEOUT.
        final String[] storeTimeoutValues = getResources().getStringArray(R.array.alarm_timeout);

        AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity(), themeResId);
        builder.setTitle(getString(R.string.timeout_dialog_title));

        // Preselects the stored choice, or the fourth entry when nothing is stored.
        builder.setSingleChoiceItems(storeTimeoutValues, loadTimeoutIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ALARM_TIMEOUT", storeTimeoutValues[which]);
                editor.commit();

                // Read back only after commit, so the label shows the value just saved.
                timeoutView.setText(getString(R.string.value_of_minute, AlarmUtils.getAlarmTimeout(getActivity())));
                dialog.dismiss();
            }
        });

        // Cancel closes the dialog and leaves the preference unchanged.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void requestRingtone() {
        // Asks for storage read and write before the picker opens; the picker is built only in
        // onPermissionGranted.
        PermissionRequest.with(getActivity())
                .setPermissionListener(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        RingtonePicker picker = new RingtonePicker(getActivity());
                        picker.setOnRingtonePickedListener(new RingtonePicker.OnRingtonePickedListener() {
                            @Override
                            public void onRingtonePicked(String name, Uri ringtoneUri) {
                                // An empty name is replaced with the default-sound label, which is
                                // both saved and shown.
                                if (name.length() == 0) {
                                    name = getString(R.string.default_sound);
                                }

                                // The URI and display name are set together, so the saved name
                                // always goes with its URI.
                                settings.setRingtone(ringtoneUri, name);

                                if (!savedSettings.equals(settings)) {
                                    database.saveSettings(alarmId, settings);
                                    savedSettings = new AlarmSettings(settings);
                                }

                                ringtoneView.setText(name);
                            }
                        });
                        picker.show();
                    }

                    // On denial nothing is shown or changed here.
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) { }
                })
                .setDeniedMessage(R.string.external_write_ask_again)
                .setPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .check();
    }

    private void showLevelsDialog() {
        // Inflated with no parent because the dialog becomes its container through setView.
        View view = View.inflate(getActivity(), R.layout.dialog_alarm_levels, null);

        final SeekBar loopingLevelBar = (SeekBar)view.findViewById(R.id.dialog_levels_looping_value_seek);
        // Range 0 to 100; SeekBar clamps a stored value outside that range to the nearest end.
        loopingLevelBar.setMax(100);
        loopingLevelBar.setProgress(settings.getStreamVolume());
        final TextView loopingLevelText = (TextView)view.findViewById(R.id.dialog_levels_looping_value_view);
        loopingLevelText.setText(getString(R.string.value_of_percent, settings.getStreamVolume()));

        loopingLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The labels follow the bars live, but settings stays untouched until OK is
                // pressed.
                loopingLevelText.setText(getString(R.string.value_of_percent, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final SeekBar eqLevelBar = (SeekBar)view.findViewById(R.id.dialog_levels_eq_value_seek);
        eqLevelBar.setMax(100);
        eqLevelBar.setProgress(settings.getFadeInVolume());
        final TextView eqLevelText = (TextView)view.findViewById(R.id.dialog_levels_eq_value_view);
        eqLevelText.setText(getString(R.string.value_of_eq_percent, settings.getFadeInVolume()));

        eqLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eqLevelText.setText(getString(R.string.value_of_eq_percent, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final SeekBar volumeLevelBar = (SeekBar)view.findViewById(R.id.dialog_levels_volume_increase_seter_seek);
        // This bar runs 0 to 300, unlike the other two.
        volumeLevelBar.setMax(300);
        volumeLevelBar.setProgress(settings.getFadeInDuration());
        final TextView volumeLevelText = (TextView)view.findViewById(R.id.dialog_levels_volume_increase_seter_view);
        volumeLevelText.setText(getString(R.string.value_of_percent_by_second, settings.getFadeInDuration()));

        volumeLevelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeLevelText.setText(getString(R.string.value_of_percent_by_second, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alarm_levels_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All three bar values are copied in at once, so one save covers any mix of
                // changes.
                settings.setStreamVolume(loopingLevelBar.getProgress());
                settings.setFadeInVolume(eqLevelBar.getProgress());
                settings.setFadeInDuration(volumeLevelBar.getProgress());

                if (!savedSettings.equals(settings)) {
                    database.saveSettings(alarmId, settings);
                    savedSettings = new AlarmSettings(settings);
                }

                levelsView.setText(getString(R.string.alarm_levels_value,
                        settings.getStreamVolume(), settings.getFadeInVolume(),
                        settings.getFadeInDuration()));

                dialog.dismiss();
            }
        });

        // Cancel discards the bar positions; settings keeps its earlier values.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences, database and settings are loaded before onActivityCreated, where initViews
        // reads them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        database = new AlarmDatabase(getActivity());
        savedSettings = database.getSettings(alarmId);
        // A separate copy, so edits change settings while savedSettings keeps the stored values to
        // compare against.
        settings = new AlarmSettings(savedSettings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database that onCreate opened and that every save used.
        database.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
