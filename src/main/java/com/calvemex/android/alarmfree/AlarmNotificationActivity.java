package com.calvemex.android.alarmfree;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;

import app.alarm.AlarmDatabase;
import app.alarm.TimeUtils;

/**
 * The ring screen. Started with the alarm's uri as data by AlarmService; started without data by
 * the alarm list to bring forward the alarm that rings now, and closed at once if none rings.
 */
public class AlarmNotificationActivity extends AppCompatActivity {

    private static final String logTag = AlarmNotificationActivity.class.getSimpleName();

    private long alarmId;
    private AlarmSettings settings;
    private MediaPlayer player;
    /**
     * Main looper: the timeout and fade steps touch the player and close the screen on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stops ringing when the alarm is left unanswered for the timeout.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopAlarm();
        }
    };

    /**
     * Raises the volume one step a second from vol_start % to vol_end % over vol_time seconds.
     */
    private final Runnable volumeRunnable = new Runnable() {
        // Kept between runs, so each post continues the fade where the previous one stopped.
        private int elapsedSeconds = 0;

        @Override
        public void run() {
            int start = settings.getStreamVolume();
            int end = settings.getFadeInVolume();
            int duration = settings.getFadeInDuration();

            // Checked before dividing, so a duration of 0 sets the end volume at once, with no
            // division by zero.
            if (elapsedSeconds >= duration) {
                setVolumePercent(end);
                return;
            }
            // Integer steps. From 10 to 100 over 30 seconds, second 1 gives 10 + 90 * 1 / 30 = 13.
            setVolumePercent(start + (end - start) * elapsedSeconds / duration);
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        if (data != null) {
            // Throws if the uri does not carry a plain long.
            alarmId = TimeUtils.idFromUri(data);
        } else {
            List<Long> ringing = AlarmService.getRingingAlarmIds();
            if (ringing.isEmpty()) {
                finish();
                return;
            }
            // With no data, the alarm that started ringing last is shown.
            alarmId = ringing.get(ringing.size() - 1);
        }

        AlarmDatabase database = new AlarmDatabase(this);
        Alarm alarm = database.getAlarm(alarmId);
        settings = database.getSettings(alarmId);
        // Both rows are read before closing; nothing below uses the database.
        database.close();

        // A deleted alarm is still taken off the ringing ones, and its notification is removed,
        // before the screen closes.
        if (alarm == null) {
            AlarmService.stopRinging(this, alarmId);
            finish();
            return;
        }

        // Shows over the lock screen and wakes the display. These calls exist only from API 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        setContentView(R.layout.alarm_notification);

        ((TextView) findViewById(R.id.alarm_notification_time)).setText(alarm.getTime().getTimeText(this));
        ((TextView) findViewById(R.id.alarm_notification_label)).setText(
                alarm.getLabel().equals("") ? getString(R.string.no_label_alarm) : alarm.getLabel());

        initDismiss();

        findViewById(R.id.alarm_notification_snooze_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // snoozeAlarm only sets AlarmManager, so an unstarted scheduler is enough.
                new AlarmScheduler(AlarmNotificationActivity.this).snoozeAlarm(alarmId, settings.getSnoozeMinutes());
                stopAlarm();
            }
        });

        startSound();
        // The long literal keeps minutes times 60,000 from overflowing int.
        handler.postDelayed(timeoutRunnable, AlarmUtils.getAlarmTimeout(this) * 60000L);
    }

    /**
     * CLICK (the default) shows the dismiss button; any other ALARM_DISMISS_TYPE, as
     * SettingsFragment reads it, shows the slide, which dismisses when pulled to its end.
     */
    private void initDismiss() {
        String dismissType = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ALARM_DISMISS_TYPE", "CLICK");
        Button dismissButton = (Button) findViewById(R.id.alarm_notification_dismiss_button);
        SeekBar dismissSlide = (SeekBar) findViewById(R.id.alarm_notification_dismiss_slide);

        if ("CLICK".equals(dismissType)) {
            dismissSlide.setVisibility(View.GONE);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAlarm();
                }
            });
        } else {
            dismissButton.setVisibility(View.GONE);
            dismissSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Also fires for changes made in code, but the reset to 0 in
                    // onStopTrackingTouch never reaches the max.
                    if (progress == seekBar.getMax()) {
                        stopAlarm();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                /**
                 * Let go short of the end, the slide springs back.
                 */
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBar.getProgress() < seekBar.getMax()) {
                        seekBar.setProgress(0);
                    }
                }
            });
        }
    }

    /**
     * Plays the alarm's tone, or the default alarm sound when it has none, looping on the alarm
     * stream.
     */
    private void startSound() {
        // A null ringtone means the settings row had no tone_url.
        Uri tone = settings.getRingtoneUri() != null ? settings.getRingtoneUri() : TimeUtils.defaultAlarmUri();

        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        player.setLooping(true);
        try {
            player.setDataSource(this, tone);
            player.prepare();
        } catch (IOException e) {
            // The screen stays up without sound. Dismiss, snooze and the timeout still stop it.
            Log.e(logTag, "Cannot play " + tone, e);
            player.release();
            player = null;
            return;
        }

        if (settings.isIncreasingVolume()) {
            // Runs the first step now, which sets the start volume before start(). Later steps
            // post themselves one second apart.
            volumeRunnable.run();
        } else {
            setVolumePercent(settings.getStreamVolume());
        }
        player.start();
    }

    private void setVolumePercent(int percent) {
        if (player != null) {
            // Scales the player's own output from 0 to 1, not the alarm stream's level.
            player.setVolume(percent / 100f, percent / 100f);
        }
    }

    private void releasePlayer() {
        // Also ends any fade step still posted.
        handler.removeCallbacks(volumeRunnable);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Dismiss, snooze and the timeout: stops the sound, takes the alarm off the ringing ones and
     * closes the screen.
     */
    private void stopAlarm() {
        // Removed first, so the timeout cannot run stopAlarm a second time before the screen is
        // gone.
        handler.removeCallbacks(timeoutRunnable);
        releasePlayer();
        AlarmService.stopRinging(this, alarmId);
        finish();
    }

    /**
     * Back does nothing here: the ring ends only by dismiss, snooze or the timeout.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup for a screen closed another way. Unlike stopAlarm, it leaves the
        // alarm among the ringing ones.
        handler.removeCallbacks(timeoutRunnable);
        releasePlayer();
        super.onDestroy();
    }
}
