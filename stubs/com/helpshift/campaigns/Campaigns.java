package com.helpshift.campaigns;

import android.app.Activity;
import android.util.Log;

import com.helpshift.support.Support;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Helpshift's campaigns: keeps the user properties that campaigns target, and logs
 * the inbox it would show.
 */
public class Campaigns {
    static final String TAG = "Helpshift";
    private static final Map<String, Object> sProperties = new HashMap<String, Object>();

    /**
     * Only logs; Helpshift opens the campaigns inbox screen.
     */
    public static void showInbox(Activity activity) {
        Log.i(TAG, "showInbox");
    }

    /**
     * Returns the support push count, not a campaigns inbox count.
     */
    public static int getCountOfUnreadMessages() {
        return Support.getNotificationCount();
    }

    public static boolean addProperty(String key, Object value) {
        sProperties.put(key, value);
        Log.i(TAG, "property " + key + " = " + value);
        return true;
    }

    public static String[] addProperties(Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            addProperty(entry.getKey(), entry.getValue());
        }
        return properties.keySet().toArray(new String[0]);
    }
}
