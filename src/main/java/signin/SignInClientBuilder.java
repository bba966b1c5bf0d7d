/*
 * Builds the client for the public sign-in API registered in SignIn, returning a SignInClientImpl
 * whose bundle is derived from the client settings.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.signin.internal.SignInClientImpl;

import api.ApiClient;
import api.ClientApi;
import common.ClientSettings;

final class SignInClientBuilder extends ClientApi.ClientBuilder {
    @Override
    public final ClientApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj,
                                              ApiClient.ConnectionCallbacks callbacks,
                                              ApiClient.ConnectionFailedListener failedListener) {
        // An argument of another type throws ClassCastException here; null passes the cast.
        SignInOptions signInOptions = (SignInOptions) obj;
        return new SignInClientImpl(context, looper, true, clientSettings,
                SignInClientImpl.createBundleFromClientSettings(clientSettings), callbacks, failedListener);
    }
}
