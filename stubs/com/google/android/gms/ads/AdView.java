// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView), which the
// registry does not serve. It is an empty View of the banner's size and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view: keeps its unit id and size; loading a request shows nothing.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    // No ad is fetched or shown.
    public void loadAd(AdRequest adRequest) {
    }

    // Nothing was fetched, so there is nothing to release.
    public void destroy() {
    }

    /**
     * Takes the ad size in dp (0 x 0 without one), within what the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int h = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
