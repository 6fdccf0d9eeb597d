/*
 * Keeps the support state in static fields instead of showing screens: each show method only logs,
 * and showConversation also marks a conversation active and zeroes the unread count.
 * notificationReceived raises that count and passes it to the delegate if one is set; the Handler
 * form of getNotificationCount always posts to success and never uses failure.
 */
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Helpshift's support screens: there are no screens here, so each show logs what it
 * would show. It keeps the user identifier, breadcrumbs, language, the open conversation and the
 * count of unread notifications, and tells the delegate of each new one.
 */
public class Support {
    static final String TAG = "Helpshift";
    private static final List<String> sBreadCrumbs = new ArrayList<String>();
    private static Delegate sDelegate;
    private static String sUserIdentifier;
    private static String sLanguage;
    private static boolean sConversationActive;
    private static int sUnread;

    public enum EnableContactUs {
        ALWAYS
    }

    public interface Delegate {
        void conversationEnded();

        void didReceiveNotification(int count);

        void displayAttachmentFile(File file);

        void newConversationStarted(String conversationPublishId);

        void sessionBegan();

        void sessionEnded();

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void userRepliedToConversation(String message);
    }

    public static void setDelegate(Delegate delegate) {
        sDelegate = delegate;
    }

    public static void showConversation(Activity activity, Map config) {
        Log.i(TAG, "showConversation " + config + " for " + sUserIdentifier + " in " + sLanguage + " after " + sBreadCrumbs);
        sConversationActive = true;
        sUnread = 0;
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map config) {
        Log.i(TAG, "showFAQSection " + sectionPublishId + " " + config);
    }

    public static void showSingleFAQ(Activity activity, String questionPublishId, Map config) {
        Log.i(TAG, "showSingleFAQ " + questionPublishId + " " + config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        Log.i(TAG, "showFAQs " + config);
    }

    public static void showDynamicForm(Activity activity, List<Map<String, Object>> flows) {
        Log.i(TAG, "showDynamicForm " + flows);
    }

    public static void setUserIdentifier(String userIdentifier) {
        sUserIdentifier = userIdentifier;
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        sBreadCrumbs.add(breadCrumb);
    }

    public static void clearBreadCrumbs() {
        sBreadCrumbs.clear();
    }

    public static void setSDKLanguage(String language) {
        sLanguage = language;
    }

    public static boolean isConversationActive() {
        return sConversationActive;
    }

    /** Stand-in's own: Core.handlePush counts a handled push here. */
    public static void notificationReceived() {
        sUnread++;
        if (sDelegate != null) {
            sDelegate.didReceiveNotification(sUnread);
        }
    }

    public static int getNotificationCount() {
        return sUnread;
    }

    public static void getNotificationCount(Handler success, Handler failure) {
        Bundle count = new Bundle();
        count.putInt("value", sUnread);
        success.sendMessage(Message.obtain(success, 0, count));
    }

    public static void showAlertToRateApp(String url, AlertToRateAppListener listener) {
        Log.i(TAG, "showAlertToRateApp " + url);
        listener.onAction(TextUtils.isEmpty(url) ? 3 : 2);
    }
}
