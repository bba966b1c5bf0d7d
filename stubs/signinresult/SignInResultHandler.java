// Stand-in for the Google sign-in result type that a sign-in client hands back, which the registry
// does not serve. It carries nothing.
package signinresult;

/**
 * A sign-in result.
 */
public class SignInResultHandler {
}
