package signin;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.l_2;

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
        l_2.a(options);
        int value = com.google.android.gms.signin.internal.a_2.L;
        // Throwing null raises a NullPointerException, so this method never returns a client.
        throw null;
    }
}
