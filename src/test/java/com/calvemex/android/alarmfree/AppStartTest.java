/*
 * Starts AlarmMainActivity once and checks that its first screen is the alarm list section. The
 * controller is torn down inside the test rather than in an @After method.
 */
package com.calvemex.android.alarmfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    // The app starts on the alarm list: its title and its time-pick and cancel-all buttons.
    @Test
    public void startsOnAlarmList() {
        ActivityController<AlarmMainActivity> controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        AlarmMainActivity activity = controller.get();
        // The title must equal entry 0 of navigation_items, the same array the drawer lists.
        assertEquals(activity.getResources().getStringArray(R.array.navigation_items)[0],
                activity.getSupportActionBar().getTitle().toString());
        // isShown is true only if the view and all of its ancestors are visible and it is attached
        // to a window.
        assertTrue(activity.findViewById(R.id.list_time_pick_button).isShown());
        assertTrue(activity.findViewById(R.id.list_cancel_all_button).isShown());
        controller.pause().stop().destroy();
    }
}
