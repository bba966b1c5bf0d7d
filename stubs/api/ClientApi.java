// Stand-in for the Google Play services API descriptor (Api, with its ClientKey, AbstractClientBuilder,
// Client and ApiOptions), which the registry does not serve.
package api;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

/**
 * Names an API and pairs the builder of its clients with its key.
 */
public class ClientApi {
    /**
     * Keeps no argument, unlike the real Api, which stores them.
     */
    public ClientApi(String name, ClientBuilder clientBuilder, ClientKey clientKey) {
    }

    /** Identifies an API's clients; each instance is a key of its own. */
    public static final class ClientKey {
    }

    /** Builds an API's client. */
    public abstract static class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                                           ApiClient.ConnectionCallbacks callbacks,
                                           ApiClient.ConnectionFailedListener failedListener);
    }

    /** A client built for an API. */
    public interface Client {
    }

    /** The options an API's clients are built with. */
    public interface Options {
    }
}
