package signin;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ClientApi;
import common.ClientSettings;

/**
 * Builder registered for SignIn.INTERNAL_API.
 */
final class FallbackClientBuilder extends ClientApi.ClientBuilder {
    @Override
    public final ClientApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                                              ApiClient.ConnectionCallbacks callbacks,
                                              ApiClient.ConnectionFailedListener failedListener) {
        // The options are not read.
        return new com.google.android.gms.signin.internal.a_2(context, looper, true, clientSettings,
                com.google.android.gms.signin.internal.a_2.L(clientSettings), callbacks, failedListener);
    }
}
