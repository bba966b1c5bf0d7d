/*
 * Extends the API client contract with delivering a sign-in result to a handler and disconnecting.
 */
package signin;

import api.ClientApi;
import signinresult.SignInResultHandler;

public interface SignInClient extends ClientApi.Client {
    void deliverResult(SignInResultHandler result);

    void disconnect();
}
