package app.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayHelper {


    Display display;
    private DisplayMetrics metrics;
    private Context context;
    private int height;
    private int width;

    /**
     * A non-Activity context leaves display null; scaleToScreenHeight then uses the height read
     * from resources.
     */
    public DisplayHelper(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
        }

        metrics = new DisplayMetrics();
        if (this.context instanceof Activity)
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = context.getResources().getDisplayMetrics().widthPixels;

        // The final height comes from resources and replaces the Activity metrics value read
        // above.
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    // Scales a value designed for a 1280 px high screen to the actual screen height.
    public float scaleToScreenHeight(float px) {

        Point screenSize = new Point(0, height);

        if (display != null) {
            display.getSize(screenSize);
        }

        int selectedResolution = 1280;
        return px * ((float) screenSize.y / (float) selectedResolution);
    }
}
