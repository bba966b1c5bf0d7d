package com.calvemex.android.alarmfree;

import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 알람음 선택 다이얼로그
 * Lists the device's alarm sounds from RingtoneManager and reports the one picked.
 */
public class RingtonePicker {

    /**
     * Called from the dialog's click handler, on the main thread.
     */
    public interface OnRingtonePickedListener {
        void onRingtonePicked(String name, Uri uri);
    }

    private final Context context;
    /**
     * Null means a pick only closes the dialog.
     */
    private OnRingtonePickedListener listener;

    public RingtonePicker(Context context) {
        this.context = context;
    }

    public void setOnRingtonePickedListener(OnRingtonePickedListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the list; picking an item calls the listener with its title and uri and closes the
     * dialog. Without a media provider the list is empty.
     */
    public void show() {
        // Both lists are filled in step, so one index names a title and its uri.
        final List<String> names = new ArrayList<>();
        final List<Uri> uris = new ArrayList<>();

        // RingtoneManager wraps the internal sounds query without a null check, so getCursor
        // fails when no media provider answers; there are then no sounds to list.
        ContentProviderClient mediaClient = context.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        if (mediaClient != null) {
            // The client only tests that a media provider answers and is released at once.
            mediaClient.close();

            RingtoneManager manager = new RingtoneManager(context);
            // The type must be set before getCursor so that only alarm sounds are listed.
            manager.setType(RingtoneManager.TYPE_ALARM);
            Cursor cursor = manager.getCursor();
            if (cursor != null) {
                // The uris are read while the cursor is open; getRingtoneUri moves it.
                for (int position = 0; position < cursor.getCount(); position++) {
                    cursor.moveToPosition(position);
                    names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                    uris.add(manager.getRingtoneUri(position));
                }
                cursor.close();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ringtone_picker_title);
        // which is the list position, valid for both names and uris.
        builder.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRingtonePicked(names.get(which), uris.get(which));
                }
                dialog.dismiss();
            }
        });
        // Cancel closes the dialog and reports nothing to the listener.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
