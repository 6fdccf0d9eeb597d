/*
 * Wraps Google Mobile Ads as a cocos2d-x ads plugin offering one interstitial and one rewarded
 * video. configDeveloperInfo initializes MobileAds on the main thread and creates each ad object
 * only when its unit id key is present; the load methods skip a format whose object is null, and
 * show paths need a ready flag that only a load callback sets. Two listeners keep a ready and a
 * loading flag per format and report events to AdsWrapper.onAdsResult with code 0 for init, 1 to 5
 * for the interstitial and 6 to 12 for the rewarded video. Pause, resume and destroy are forwarded
 * to the rewarded video object only.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Hashtable;

public class PluginAdmob implements InterfaceAds, PluginListener {

    protected static String TAG         = "Admob";
    /**
     * Static, so all instances share the context of the last plugin constructed.
     */
    private static Context mContext     = null;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private String AD_UNIT_ID;
    private String mRewardedVideoAdUnitId;
    private boolean videoReady = false;
    private boolean mVideoIsLoading = false;
    /**
     * Set by onAdLoaded and cleared when the interstitial closes or fails to load.
     */
    private boolean adReady = false;
    private boolean mAdIsLoading = false;
    private ArrayList<RewardedVideoAd> mRewardedVideoAds = new ArrayList<>();

    public PluginAdmob(Context context) {
        Log.i(TAG, "creator");
        mContext = context;
    }

    // Starts loading an interstitial when none is ready yet
    public boolean isAdsReady() {
        // Loading is asynchronous, so the first call with nothing loaded returns false while a
        // load is queued.
        if (!adReady) {
            loadAds();
        }
        return adReady;
    }

    public boolean isAdsLoading() {
        return mAdIsLoading;
    }

    public void showAds() {
        // Readiness is checked on the calling thread, and only the show itself is posted to the
        // main thread.
        if (isAdsReady()) {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            });
        } else {
            loadAds();
        }
    }

    public void loadAds() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes this a no-op when no InterstitialUnitId was configured; the
                // loading flag stops a second request while one is pending.
                if (mInterstitialAd != null && !mAdIsLoading) {
                    mAdIsLoading = true;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                }
            }
        });
    }

    // Starts loading a rewarded video when none is ready yet
    public boolean isVideoReady() {
        if (!videoReady) {
            loadVideo();
        }
        return videoReady;
    }

    public boolean isVideoLoading() {
        return mVideoIsLoading;
    }

    public void loadVideo() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // No-op when no RewardedVideoUnitId was configured; the unit id is passed with
                // each request because the rewarded object is not bound to one.
                if (mRewardedVideoAd != null && !mVideoIsLoading) {
                    mVideoIsLoading = true;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mRewardedVideoAd.loadAd(mRewardedVideoAdUnitId, adRequest);
                }
            }
        });
    }

    public void showVideo() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isVideoReady()) {
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mRewardedVideoAd.show();
                        }
                    });
                } else {
                    loadVideo();
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    AdListener inter_listener = new AdListener() {
        @Override
        public void onAdClosed() {
            // Readiness is cleared and the next interstitial is requested at once, so one is
            // usually loaded before the next showAds; the rewarded video has no such automatic
            // reload.
            AdsWrapper.onAdsResult(PluginAdmob.this, 1, "onAdClosed");
            adReady = false;
            loadAds();
        }

        @Override
        public void onAdLoaded() {
            mAdIsLoading = false;
            adReady = true;
            AdsWrapper.onAdsResult(PluginAdmob.this, 2, "onAdLoaded");
        }

        @Override
        public void onAdLeftApplication() {
            AdsWrapper.onAdsResult(PluginAdmob.this, 3, "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            AdsWrapper.onAdsResult(PluginAdmob.this, 4, "onAdOpened");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Clearing the loading flag on failure lets the next isAdsReady or showAds call retry.
            mAdIsLoading = false;
            adReady = false;
            AdsWrapper.onAdsResult(PluginAdmob.this, 5, "onAdFailedToLoad");
        }
    };

    RewardedVideoAdListener video_listener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            mVideoIsLoading = false;
            videoReady = true;
            AdsWrapper.onAdsResult(PluginAdmob.this, 6, "onRewardedVideoAdLoaded");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Cleared on open so a shown video is not shown again; the next isVideoReady or
            // showVideo call starts a new load.
            videoReady = false;
            AdsWrapper.onAdsResult(PluginAdmob.this, 7, "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            AdsWrapper.onAdsResult(PluginAdmob.this, 8, "onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdsWrapper.onAdsResult(PluginAdmob.this, 9, "onRewardedVideoAdClosed");
        }

        // Reports nothing; the reward itself arrives through onRewarded with code 10.
        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            AdsWrapper.onAdsResult(PluginAdmob.this, 10, "onRewarded");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            AdsWrapper.onAdsResult(PluginAdmob.this, 11, "onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // Resetting the loading flag here is what allows the next load attempt after a
            // failure.
            mVideoIsLoading = false;
            videoReady = false;
            AdsWrapper.onAdsResult(PluginAdmob.this, 12, "onRewardedVideoAdFailedToLoad");
        }
    };

    @Override
    public void configDeveloperInfo(final Hashtable<String, String> devInfo) {
        Log.v(TAG, "configDeveloperInfo");

        PluginWrapper.addListener(this);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String publishId = devInfo.get("AdmobID");
                MobileAds.initialize(mContext, publishId);
                Log.v(TAG, "publish id " + publishId);
                String interstitialUnitId = devInfo.get("InterstitialUnitId");
                // An absent key leaves mInterstitialAd null, so interstitial loading and showing
                // do nothing.
                if (interstitialUnitId != null) {
                    Log.i(TAG, "interstitialUnitId " + interstitialUnitId);
                    mInterstitialAd = new InterstitialAd(mContext);
                    mInterstitialAd.setAdUnitId(interstitialUnitId);
                    mInterstitialAd.setAdListener(inter_listener);
                }
                String rewardedVideoUnitId = devInfo.get("RewardedVideoUnitId");
                // An absent key leaves mRewardedVideoAd null, which the lifecycle methods below
                // check for.
                if (rewardedVideoUnitId != null) {
                    Log.i(TAG, "rewardedVideoUnitId " + rewardedVideoUnitId);
                    mRewardedVideoAdUnitId = rewardedVideoUnitId;
                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
                    mRewardedVideoAd.setRewardedVideoAdListener(video_listener);
                }
                // Reported even when neither unit id key is present, so init success does not mean
                // any ad format is usable.
                AdsWrapper.onAdsResult(PluginAdmob.this, 0, "onInitCompleted");
            }
        });
    }

    @Override
    public void showAds(Hashtable<String, String> adsInfo, int pos) {

    }

    @Override
    public void hideAds(Hashtable<String, String> adsInfo) {

    }

    @Override
    public void queryPoints() {

    }

    @Override
    public void spendPoints(int points) {

    }

    @Override
    public void onResume() {
        // Null when no rewarded unit was configured; the interstitial has no resume or pause step
        // here.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(mContext);
        }
    }

    @Override
    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(mContext);
        }
    }

    @Override
    public void onDestroy() {
        // Only the rewarded video object is destroyed; the interstitial and its listener are left
        // as they are.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(mContext);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
