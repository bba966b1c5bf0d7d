/*
 * Immutable sign-in request options: two request flags, a server client id, hosted-domain and
 * account-name settings, and two nullable timeouts. equals and hashCode both use the same nine
 * fields, so two options that differ only in the params argument compare equal. The constructor is
 * package-private, so instances outside this package come from DEFAULT or from code in this
 * package.
 */
package signin;

import api.ClientApi;
import common.ObjectUtils;

public final class SignInOptions implements ClientApi.Options {
    // Default options: every flag off and no values set
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null,
            false, null, null, false, null, null, null);

    private final boolean forceCodeRequested;
    private final boolean idTokenRequested;
    private final String serverClientId;
    private final boolean hostedDomainRequired;
    private final boolean accountNameRequested;
    private final String accountName;
    private final String hostedDomain;
    /**
     * Boxed so the timeouts can be null, as they are in DEFAULT.
     */
    private final Long connectTimeoutMillis;
    private final Long readTimeoutMillis;

    // Holds the values passed in; params is not kept, as nothing reads it
    SignInOptions(boolean forceCodeRequested, boolean idTokenRequested,
                  String serverClientId, boolean hostedDomainRequired,
                  String accountName, String hostedDomain, boolean accountNameRequested,
                  Long connectTimeoutMillis, Long readTimeoutMillis, SignInOptionsParams params) {
        // The constructor takes accountName and hostedDomain before accountNameRequested, an order
        // unlike the fields', so callers must match the parameter order, not the field order.
        this.forceCodeRequested = forceCodeRequested;
        this.idTokenRequested = idTokenRequested;
        this.serverClientId = serverClientId;
        this.hostedDomainRequired = hostedDomainRequired;
        this.accountNameRequested = accountNameRequested;
        this.accountName = accountName;
        this.hostedDomain = hostedDomain;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    /**
     * Booleans compare with ==, while the reference fields, which can be null, go through
     * ObjectUtils.equal.
     */
    @Override
    public final boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof SignInOptions)) return false;
        SignInOptions r = (SignInOptions) o;
        return forceCodeRequested == r.forceCodeRequested
            && idTokenRequested == r.idTokenRequested
            && ObjectUtils.equal(serverClientId, r.serverClientId)
            && hostedDomainRequired == r.hostedDomainRequired
            && accountNameRequested == r.accountNameRequested
            && ObjectUtils.equal(accountName, r.accountName)
            && ObjectUtils.equal(hostedDomain, r.hostedDomain)
            && ObjectUtils.equal(connectTimeoutMillis, r.connectTimeoutMillis)
            && ObjectUtils.equal(readTimeoutMillis, r.readTimeoutMillis);
    }

    /**
     * Hashes the same nine fields that equals compares, with the booleans boxed into the array.
     */
    @Override
    public final int hashCode() {
        return ObjectUtils.hashOf(new Object[]{forceCodeRequested, idTokenRequested, serverClientId,
                hostedDomainRequired, accountNameRequested, accountName, hostedDomain,
                connectTimeoutMillis, readTimeoutMillis});
    }
}
