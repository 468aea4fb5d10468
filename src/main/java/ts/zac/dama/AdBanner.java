package ts.zac.dama;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request that loads a banner.
 */
class AdBanner {
    public static AdRequest ad_request() {
        return new AdRequest.Builder().build();
    }
}
