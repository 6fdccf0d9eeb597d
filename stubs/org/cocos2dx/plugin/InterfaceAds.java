package org.cocos2dx.plugin;

import java.util.Hashtable;

/** Stand-in for the cocos2d-x plugin framework's ads interface, as the plugins implement it. */
public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void showAds(Hashtable<String, String> adsInfo, int pos);

    void hideAds(Hashtable<String, String> adsInfo);

    void queryPoints();

    void spendPoints(int points);

    void setDebugMode(boolean isDebugMode);

    String getSDKVersion();

    String getPluginVersion();
}
