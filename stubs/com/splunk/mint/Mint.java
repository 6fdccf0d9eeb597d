package com.splunk.mint;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for Splunk MINT's event reporting: there is no MINT server, so events queue until
 * flush, which logs and clears them.
 */
public class Mint {
    static final String TAG = "Mint";
    private static final List<String> sQueue = new ArrayList<String>();
    private static String sUserIdentifier;

    public static void setUserIdentifier(String userIdentifier) {
        sUserIdentifier = userIdentifier;
    }

    public static synchronized void logEvent(String eventName, MintLogLevel logLevel, HashMap<String, Object> extraData) {
        sQueue.add(logLevel + " " + eventName + " " + extraData + " from " + sUserIdentifier);
    }

    public static synchronized void flush() {
        for (String event : sQueue) {
            Log.i(TAG, event);
        }
        sQueue.clear();
    }
}
