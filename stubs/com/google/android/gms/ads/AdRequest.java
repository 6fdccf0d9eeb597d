package com.google.android.gms.ads;

/** Stand-in for AdMob's ad request: a plain request with no targeting. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
