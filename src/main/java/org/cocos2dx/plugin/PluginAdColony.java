/*
 * Wraps the AdColony SDK as a cocos2d-x ads plugin that loads and shows one interstitial video for
 * the zone given at configuration. configDeveloperInfo has to run first: it registers the plugin
 * for lifecycle callbacks, stores appID and zoneID, and configures the SDK on the main thread,
 * after which loadVideo can request an interstitial for that zone. The listener callbacks keep the
 * videoReady and mVideoIsLoading flags in step and hand the filled interstitial to showVideo. Each
 * SDK event is forwarded to AdsWrapper.onAdsResult with its own code: 0 for init, 1 to 8 for
 * interstitial events and 9 for a reward.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.Hashtable;

public class PluginAdColony implements InterfaceAds, PluginListener {

    protected static String       TAG         = PluginAdColony.class.getName();
    /**
     * Static, so it is shared by every instance and holds the context of the most recently
     * constructed plugin; configDeveloperInfo casts it to Activity.
     */
    private static Context        mContext    = null;

    /**
     * Set by onRequestFilled, shown by showVideo and released in onDestroy; it stays referenced
     * after being opened until the next fill replaces it.
     */
    private AdColonyInterstitial ad;

    private String appID;
    private String zoneID;
    /**
     * True from a filled request until the ad is opened or reported as expiring.
     */
    private boolean videoReady = false;
    /**
     * Guards against issuing a second interstitial request while one is pending; cleared by
     * onRequestFilled or onRequestNotFilled, or when the request throws.
     */
    private boolean mVideoIsLoading = false;

    public PluginAdColony(Context context) {
        Log.i(TAG, "creator, " + AdColony.getSDKVersion());
        mContext = context;
    }

    // Starts loading a video when none is ready yet
    public boolean isVideoReady() {
        // The request is asynchronous, so a call made while nothing is loaded starts a load but
        // still returns false; callers have to poll again or wait for the onRequestFilled result.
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
                // The check and set both run on the main thread, so while one request is pending,
                // repeated loadVideo calls issue no further request.
                if (!mVideoIsLoading) {
                    mVideoIsLoading = true;
                    try {
                        AdColony.requestInterstitial(zoneID, listener);
                    } catch (Exception e) {
                        // Clearing the flag here lets a later call retry; otherwise no callback
                        // would ever reset it and loading would stay blocked.
                        mVideoIsLoading = false;
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void showVideo() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // When not ready, isVideoReady has already queued a load and the else branch
                // queues another; the mVideoIsLoading guard keeps the second from sending a
                // duplicate request.
                if (isVideoReady()) {
                    ad.show();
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

    private AdColonyInterstitialListener listener  = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            mVideoIsLoading = false;
            videoReady = true;
            ad = adColonyInterstitial;
            AdsWrapper.onAdsResult(PluginAdColony.this, 1, "onRequestFilled");
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            mVideoIsLoading = false;
            videoReady = false;
            AdsWrapper.onAdsResult(PluginAdColony.this, 2, "onRequestNotFilled");
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            // Cleared on open so the same interstitial is not shown twice; no new request is made
            // here, the next isVideoReady or showVideo call starts one.
            videoReady = false;
            AdsWrapper.onAdsResult(PluginAdColony.this, 3, "onOpened");
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            AdsWrapper.onAdsResult(PluginAdColony.this, 4, "onClosed");
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            AdsWrapper.onAdsResult(PluginAdColony.this, 5, "onIAPEvent");
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // An expiring interstitial can no longer be relied on for showing, so readiness is
            // dropped and the next readiness check reloads.
            videoReady = false;
            AdsWrapper.onAdsResult(PluginAdColony.this, 6, "onExpiring");
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            AdsWrapper.onAdsResult(PluginAdColony.this, 7, "onLeftApplication");
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            AdsWrapper.onAdsResult(PluginAdColony.this, 8, "onClicked");
        }
    };

    /**
     * Registered with the SDK in configDeveloperInfo and reports code 9 for each reward.
     */
    AdColonyRewardListener reward_listener = new AdColonyRewardListener() {

        @Override
        public void onReward(AdColonyReward adColonyReward) {
            AdsWrapper.onAdsResult(PluginAdColony.this, 9, "onRewarded");
        }
    };

    @Override
    public void configDeveloperInfo(final Hashtable<String, String> devInfo) {
        Log.v(TAG, "configDeveloperInfo");

        PluginWrapper.addListener(this);

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing keys give null, which is passed to the SDK as is.
                    String appID = devInfo.get("appID");
                    String zoneID = devInfo.get("zoneID");
                    Log.v(TAG, "appID " + appID + ", zoneID " + zoneID);
                    PluginAdColony.this.appID = appID;
                    PluginAdColony.this.zoneID = zoneID;
                    // Requires the constructor's context to be an Activity; if the cast or
                    // configuration throws, the catch below swallows it and onInitCompleted is not
                    // reported.
                    AdColony.configure((Activity) mContext, appID, zoneID);
                    AdColony.setRewardListener(reward_listener);
                    AdsWrapper.onAdsResult(PluginAdColony.this, 0, "onInitCompleted");
                } catch (Exception e) {
                    e.printStackTrace();
                }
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

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before any request was filled, and nulling prevents a
        // second destroy on the same object.
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
