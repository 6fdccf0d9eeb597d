package com.adcolony.sdk;

import android.util.Log;

/** Stand-in for a filled AdColony interstitial: showing it opens, rewards and closes it, once. */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean spent;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /**
     * show() calls open, reward and close at once; AdColony first plays an ad.
     */
    public boolean show() {
        if (spent) {
            return false;
        }
        spent = true;
        Log.i(AdColony.TAG, "showing interstitial for zone " + zoneId);
        listener.onOpened(this);
        if (AdColony.sRewardListener != null) {
            AdColony.sRewardListener.onReward(new AdColonyReward());
        }
        listener.onClosed(this);
        return true;
    }

    public boolean destroy() {
        spent = true;
        Log.i(AdColony.TAG, "destroyed interstitial for zone " + zoneId);
        return true;
    }
}
