// Stands in for Google Mobile Ads' AdRequest (obfuscated c) and its Builder: a request carries nothing.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
