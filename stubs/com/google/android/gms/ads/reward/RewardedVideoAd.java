package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for AdMob's rewarded video ad: there is no ad server, so a load with a unit id fills
 * on the main looper, and showing a loaded video opens, starts, completes, rewards and closes it.
 * Resume, pause and destroy are logged.
 */
public class RewardedVideoAd {
    static final String TAG = "RewardedVideoAd";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAd.this.adUnitId = adUnitId;
                if (adUnitId != null) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(1);
                }
            }
        });
    }

    public void show() {
        if (adUnitId == null) {
            Log.w(TAG, "show before load");
            return;
        }
        Log.i(TAG, "showing rewarded video " + adUnitId);
        adUnitId = null;
        // Every event fires at once inside show; AdMob fires them as its ad activity runs.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
        Log.i(TAG, "resumed");
    }

    public void pause(Context context) {
        Log.i(TAG, "paused");
    }

    public void destroy(Context context) {
        Log.i(TAG, "destroyed");
    }
}
