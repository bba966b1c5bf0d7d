// Stand-in for the Google Play services API client (GoogleApiClient), which the registry does not
// serve; only the two listener types that signin/ passes on.
package api;

/**
 * API client listener types.
 */
public interface ApiClient {
    /** Told when a client connects or is suspended. */
    interface ConnectionCallbacks {
    }

    /** Told when a client fails to connect. */
    interface ConnectionFailedListener {
    }
}
