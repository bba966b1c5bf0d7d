package com.calvemex.android.alarmfree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds AlarmService and hands its interface to the callback once the binding completes.
 */
public final class AlarmServiceConnection {

    public interface AlarmServiceCallback {
        void onConnected(IAlarmService service);
    }

    private final Context context;
    private AlarmServiceCallback callback;
    /**
     * Holds bindService's result, so a failed bind is never unbound.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Read now, so a callback set after connect() is still reached. A binding that
            // brings no binder (nothing serves it) is not reported.
            if (callback != null && binder != null) {
                callback.onConnected(IAlarmService.Stub.asInterface(binder));
            }
        }

        // bound stays true. With BIND_AUTO_CREATE the binding comes back when the service
        // restarts, and disconnect still has to unbind.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public AlarmServiceConnection(Context context) {
        this.context = context;
    }

    public void setCallback(AlarmServiceCallback callback) {
        this.callback = callback;
    }

    public void connect() {
        // A second connect while bound does nothing.
        if (!bound) {
            bound = context.bindService(new Intent(context, AlarmService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void disconnect() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
