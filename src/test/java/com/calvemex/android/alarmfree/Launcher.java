/*
 * Gives a way to run the app outside a test suite. main runs the nested Screen test through
 * JUnitCore, so Robolectric's runner provides the Android environment. Screen.show registers the
 * alarm service binder, starts AlarmMainActivity, prints the title, the drawer entries and the
 * text of the visible view tree, then tears the activity down. RingingTest reuses
 * registerAlarmService.
 */
package com.calvemex.android.alarmfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric, its host here, and prints what the alarm list screen shows.
 * Run with `mvn -q test-compile exec:java`.
 */
public class Launcher {
    public static void main(String[] args) {
        // runClasses honours Screen's @RunWith, which the Robolectric environment depends on.
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The process exit status reports the result: 0 when the run succeeded, 1 when any failure
        // was printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() {
            // Registered before setup so that a bind the activity makes while starting reaches
            // AlarmService's binder.
            registerAlarmService();
            ActivityController<AlarmMainActivity> controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
            AlarmMainActivity activity = controller.get();
            System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
            System.out.println("Drawer: " + String.join(" | ", activity.getResources().getStringArray(R.array.navigation_items)));
            print(activity.findViewById(android.R.id.content));
            controller.pause().stop().destroy();
        }

        /** Robolectric's bindService does not create the service: hand it the alarm service's binder, as Android would. */
        static void registerAlarmService() {
            android.app.Application app = RuntimeEnvironment.getApplication();
            ComponentName name = new ComponentName(app, AlarmService.class);
            AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        }

        static void print(View view) {
            // Invisible views and the navigation drawer are skipped together with their subtrees.
            // The drawer's entries are printed separately from the string array.
            if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.navigation_drawer) {
                return;
            }
            // Button is tested before TextView because Button is a TextView subclass, so buttons
            // print inside brackets.
            if (view instanceof Button) {
                System.out.println("[ " + ((Button) view).getText() + " ]");
            } else if (view instanceof TextView) {
                System.out.println(((TextView) view).getText());
            } else if (view instanceof ListView) {
                ListView list = (ListView) view;
                // Rows are built from the adapter with no view to reuse, so every item prints, not
                // only the laid-out children. The child loop below skips ListView so rows are not
                // printed twice.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    print(list.getAdapter().getView(i, null, list));
                }
            }
            if (view instanceof ViewGroup && !(view instanceof ListView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
