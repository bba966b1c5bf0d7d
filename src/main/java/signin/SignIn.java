/*
 * Holds the static registrations for two sign-in APIs, each a ClientApi pairing a name with its
 * own builder and its own key: the public one uses SignInClientBuilder and the internal one
 * FallbackClientBuilder. It also defines profile and email scopes.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import api.ClientApi;

public abstract class SignIn {

    public static final ClientApi.ClientKey clientKey = new ClientApi.ClientKey();
    public static final ClientApi.ClientKey internalClientKey = new ClientApi.ClientKey();

    public static final ClientApi.ClientBuilder clientBuilder = new SignInClientBuilder();
    static final ClientApi.ClientBuilder internalClientBuilder = new FallbackClientBuilder();

    public static final Scope profileScope = new Scope("profile");
    public static final Scope emailScope = new Scope("email");

    public static final ClientApi signInApi = new ClientApi("SignIn.API", clientBuilder, clientKey);
    public static final ClientApi signInInternalApi =
            new ClientApi("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
