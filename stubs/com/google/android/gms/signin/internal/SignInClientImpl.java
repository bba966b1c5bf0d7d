// Stand-in for the Google sign-in client (com.google.android.gms.signin.internal), which the
// registry does not serve. It connects to nothing.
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
public class SignInClientImpl implements SignInClient {
    public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn, ClientSettings clientSettings, Bundle options,
               ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
    }

    /**
     * Makes the options bundle from the settings. ClientSettings here holds nothing, so the bundle
     * is empty.
     */
    public static Bundle createBundleFromClientSettings(ClientSettings clientSettings) {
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
