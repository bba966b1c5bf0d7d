// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest), which the
// registry does not serve. It carries nothing.
package com.google.android.gms.ads;

/**
 * An ad request, made by its Builder.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
