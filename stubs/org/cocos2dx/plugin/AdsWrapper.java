package org.cocos2dx.plugin;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x plugin framework's ads result hand-off to Lua: logs the plugin
 * class, the code and the message that Lua would receive.
 */
public class AdsWrapper {
    static final String TAG = "AdsWrapper";

    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        Log.i(TAG, adapter.getClass().getSimpleName() + " " + code + " " + msg);
    }
}
