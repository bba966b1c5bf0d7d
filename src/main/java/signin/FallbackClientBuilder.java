/*
 * Builds the client for the internal sign-in API registered in SignIn. It makes the same
 * SignInClientImpl as SignInClientBuilder, with the request bundle derived from the client
 * settings.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.signin.internal.SignInClientImpl;

import api.ApiClient;
import api.ClientApi;
import common.ClientSettings;

final class FallbackClientBuilder extends ClientApi.ClientBuilder {
    @Override
    public final ClientApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                                              ApiClient.ConnectionCallbacks callbacks,
                                              ApiClient.ConnectionFailedListener failedListener) {
        // The options are not read.
        return new SignInClientImpl(context, looper, true, clientSettings,
                SignInClientImpl.createBundleFromClientSettings(clientSettings), callbacks, failedListener);
    }
}
