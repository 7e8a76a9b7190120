// Stands in for Google Mobile Ads' InterstitialAd (obfuscated g): never loads, so never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    private String unitId;

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String unitId) {
        this.unitId = unitId;
    }

    /** Loads an ad: no network here, so nothing arrives. */
    public void a(c_2 request) {
    }

    /** Whether an ad is loaded: always false. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void b() {
    }
}
