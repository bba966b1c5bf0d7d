package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.android.alarmfree.R;

/**
 * Shows a toast whose view is the custom toast_custom_layout with the given text.
 */
public abstract class ToastUtils {
    public static void showToast(Context context, String text, int duration) {
        // With a null parent, layout parameters on the layout's root element are not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom_layout, null);
        TextView textView = (TextView) layout.findViewById(R.id.toast_text);
        textView.setText(text);

        Toast toast = new Toast(context);
        // The duration is passed through unchanged, so it is expected to be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
