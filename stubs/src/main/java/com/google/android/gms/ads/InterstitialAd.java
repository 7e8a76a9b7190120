// Stands in for Google Mobile Ads' InterstitialAd: never loads, so never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String unitId;

    public InterstitialAd(Context context) {
    }

    /**
     * Unlike here, the real loadAd throws if this is never set.
     */
    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** Loads an ad: no network here, so nothing arrives. */
    public void loadAd(AdRequest request) {
    }

    /** Always false. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void show() {
    }
}
