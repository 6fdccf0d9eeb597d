package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK's entry point: there is no ad server, so a request for a
 * configured zone fills on the main looper, and any other zone is not filled.
 */
public class AdColony {
    static final String TAG = "AdColony";
    private static final Set<String> sZones = new HashSet<String>();
    static AdColonyRewardListener sRewardListener;

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        Log.i(TAG, "configure " + appId + " " + Arrays.toString(zoneIds));
        sZones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sZones.contains(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone());
                }
            }
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }
}
