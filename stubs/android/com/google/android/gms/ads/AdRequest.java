/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads), which this build cannot use: the
 * served versions need AndroidX libraries that Debian's aapt cannot read, and the ad service is
 * not rebuilt. A request carries nothing; the stand-ins never reach an ad server.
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
