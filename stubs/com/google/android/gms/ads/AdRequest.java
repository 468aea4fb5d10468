/*
 * Stand-in for the ad service's AdRequest (Google Mobile Ads), which is not served here and is
 * not rebuilt: only what AdBanner calls, and no ad is ever fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
