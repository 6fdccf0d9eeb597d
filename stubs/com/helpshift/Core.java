package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

/**
 * Stand-in for Helpshift's core: there is no support server, so it checks and keeps the install
 * credentials and the user, logs what it keeps, and counts each handled push as an unread
 * notification.
 */
public class Core {
    static final String TAG = "Helpshift";
    private static All sProvider;
    private static String sAppId;
    private static String sUser;

    public static void init(All provider) {
        sProvider = provider;
    }

    public static void install(Application application, String apiKey, String domainName, String appId,
                               Map<String, Object> config) throws InstallException {
        if (sProvider == null) {
            throw new InstallException("install before init");
        }
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domainName) || TextUtils.isEmpty(appId)) {
            throw new InstallException("empty apiKey, domainName or appId");
        }
        sAppId = appId;
        Log.i(TAG, "installed " + appId + " at " + domainName + " with " + config);
    }

    public static void setNameAndEmail(String name, String email) {
        sUser = name + " <" + email + ">";
        Log.i(TAG, "user " + sUser);
    }

    public static void login(String identifier, String name, String email) {
        sUser = identifier + ": " + name + " <" + email + ">";
        Log.i(TAG, "login " + sUser);
    }

    public static void logout() {
        Log.i(TAG, "logout " + sUser);
        sUser = null;
    }

    /**
     * Only logged; Helpshift would register the token for pushes.
     */
    public static void registerDeviceToken(Context context, String deviceToken) {
        Log.i(TAG, "device token " + deviceToken + " for " + sAppId);
    }

    /**
     * Only logs and bumps the unread count, where Helpshift would also show the notification.
     */
    public static void handlePush(Context context, Bundle data) {
        Log.i(TAG, "push " + data);
        Support.notificationReceived();
    }
}
