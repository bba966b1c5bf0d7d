package com.calvemex.android.alarmfree;

import android.app.Application;

import app.alarm.DeviceUtils;

/**
 * Application class named in the manifest.
 */
public class MainApplication extends Application {

    /**
     * The store this build is for. SettingsFragment opens the ONE store page only for "TSTORE".
     */
    public static String storeType = "GOOGLE";

    /**
     * The channel is made here because Application.onCreate runs before any activity, service or
     * receiver of the app.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 알람 노티피케이션 채널 생성
        DeviceUtils.createAlarmNotificationChannel(this);
    }
}
