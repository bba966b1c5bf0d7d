/*
 * Robolectric tests check that both of SignIn's client builders produce a SignInClient, and that
 * SignInOptions equality and hashing depend on each of its first nine constructor arguments.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import common.ClientSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    // Both sign-in APIs build a sign-in client.
    @Test
    public void bothApisBuildClients() {
        for (api.ClientApi.ClientBuilder builder : new api.ClientApi.ClientBuilder[]{SignIn.clientBuilder, SignIn.internalClientBuilder}) {
            // Default options, empty ClientSettings and null listener arguments are enough for
            // either builder to return a SignInClient.
            assertTrue(builder.buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                    new ClientSettings(), SignInOptions.DEFAULT, null, null) instanceof SignInClient);
        }
    }

    // equals and hashCode follow every field.
    @Test
    public void equalsFollowsFields() {
        // The tenth argument stays null in every instance below, so these checks never vary it.
        SignInOptions base = new SignInOptions(true, true, "s", true, "a", "h", true, 1L, 2L, null);
        assertEquals(base, new SignInOptions(true, true, "s", true, "a", "h", true, 1L, 2L, null));
        assertEquals(base.hashCode(), new SignInOptions(true, true, "s", true, "a", "h", true, 1L, 2L, null).hashCode());
        // Each entry changes exactly one of the first nine arguments from base.
        SignInOptions[] others = {
                new SignInOptions(false, true, "s", true, "a", "h", true, 1L, 2L, null),
                new SignInOptions(true, false, "s", true, "a", "h", true, 1L, 2L, null),
                new SignInOptions(true, true, "x", true, "a", "h", true, 1L, 2L, null),
                new SignInOptions(true, true, "s", false, "a", "h", true, 1L, 2L, null),
                new SignInOptions(true, true, "s", true, "x", "h", true, 1L, 2L, null),
                new SignInOptions(true, true, "s", true, "a", "x", true, 1L, 2L, null),
                new SignInOptions(true, true, "s", true, "a", "h", false, 1L, 2L, null),
                new SignInOptions(true, true, "s", true, "a", "h", true, 9L, 2L, null),
                new SignInOptions(true, true, "s", true, "a", "h", true, 1L, 9L, null)};
        for (SignInOptions other : others) {
            assertNotEquals(base, other);
            // Stricter than the equals contract requires: these particular values must also
            // produce different hash codes.
            assertNotEquals(base.hashCode(), other.hashCode());
        }
    }
}
