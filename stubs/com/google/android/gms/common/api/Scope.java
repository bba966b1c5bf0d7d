// Stand-in for the Google Play services OAuth scope (com.google.android.gms.common.api.Scope),
// which the registry does not serve.
package com.google.android.gms.common.api;

/**
 * An OAuth scope, named by its string.
 */
public final class Scope {
    private final String scopeUri;

    /**
     * No equals here: unlike Play services, same-string scopes differ.
     */
    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
