// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads, not served by the registries
// here): a plain request that carries nothing; no ad is ever loaded.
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
