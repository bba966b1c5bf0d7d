// Stand-in for the Google sign-in client (com.google.android.gms.signin.internal), which the
// registry does not serve. It keeps what it was built from and connects to nothing.
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import api.ApiClient;
import common.ClientSettings;
import signin.SignInClient;
import signinresult.SignInResultHandler;

/**
 * The sign-in client that signin/'s builders build.
 */
public class a_2 implements SignInClient {
    private final Context context;
    private final Looper looper;
    private final boolean requiresSignIn;
    private final ClientSettings clientSettings;
    private final Bundle options;
    private final ApiClient.ConnectionCallbacks callbacks;
    private final ApiClient.ConnectionFailedListener failedListener;

    public a_2(Context context, Looper looper, boolean requiresSignIn, ClientSettings clientSettings, Bundle options,
               ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.requiresSignIn = requiresSignIn;
        this.clientSettings = clientSettings;
        this.options = options;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /**
     * Makes the options bundle from the settings. ClientSettings here holds nothing, so the bundle
     * is empty.
     */
    public static Bundle L(ClientSettings clientSettings) {
        return new Bundle();
    }

    // No service is connected, so there is nothing to hand a result to.
    @Override
    public void deliverResult(SignInResultHandler result) {
    }

    @Override
    public void disconnect() {
    }
}
