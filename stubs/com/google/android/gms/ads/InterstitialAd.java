package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for AdMob's interstitial ad: there is no ad server, so a load with a unit id fills on
 * the main looper, and showing a loaded ad opens and closes it.
 */
public class InterstitialAd {
    static final String TAG = "InterstitialAd";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A missing unit id fails the load with code 1; AdMob throws IllegalStateException
                // instead.
                loaded = adUnitId != null;
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(1);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show before load");
            return;
        }
        loaded = false;
        Log.i(TAG, "showing interstitial " + adUnitId);
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
