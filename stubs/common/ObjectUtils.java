// Stand-in for the Google Play services object helpers (Objects.equal / Objects.hashCode), which
// the registry does not serve.
package common;

import java.util.Arrays;
import java.util.Objects;

/**
 * Null-safe equality and hashing.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashOf(Object[] values) {
        return Arrays.hashCode(values);
    }
}
