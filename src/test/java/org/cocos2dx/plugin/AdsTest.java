/*
 * Robolectric tests of PluginAdColony and PluginAdmob on a started AppActivity. Each test
 * configures a plugin with a Hashtable built by info and runs the main looper so loads can finish.
 * It then compares the "code event" results the plugin reported, read through results, and the SDK
 * log lines tied to the activity lifecycle.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import org.cocos2dx.lua.HostTest;
import org.junit.Test;

public class AdsTest extends HostTest {
    /**
     * Pairs the arguments as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return info;
    }

    @Test
    public void adColonyLoadsOnceShowsRewardsAndIsDestroyedWithTheActivity() throws Exception {
        start(false);
        PluginAdColony adColony = new PluginAdColony(activity);
        adColony.configDeveloperInfo(info("appID", "app1", "zoneID", "zone1"));
        idle();
        assertFalse(adColony.isVideoReady());
        // The second check before idle adds no request, since only one onRequestFilled is
        // reported.
        assertFalse(adColony.isVideoReady());
        idle();
        assertTrue(adColony.isVideoReady());
        adColony.showVideo();
        idle();
        assertEquals(Arrays.asList("0 onInitCompleted", "1 onRequestFilled", "3 onOpened", "9 onRewarded", "4 onClosed"),
                results("PluginAdColony"));

        // After showing, the video is not ready. This check loads again, and idle gives a sixth
        // result.
        assertFalse(adColony.isVideoReady());
        idle();
        assertEquals("1 onRequestFilled", results("PluginAdColony").get(5));
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the activity also destroys the interstitial for the configured zone.
        assertTrue(logs("AdColony").contains("destroyed interstitial for zone zone1"));
    }

    @Test
    public void adColonyZoneNotConfiguredIsNotFilled() throws Exception {
        start(false);
        PluginAdColony adColony = new PluginAdColony(activity);
        assertFalse(adColony.isVideoReady());
        idle();
        assertEquals(Arrays.asList("2 onRequestNotFilled"), results("PluginAdColony"));
        assertFalse(adColony.isVideoReady());
    }

    @Test
    public void admobShowsInterstitialAndRewardedVideoAndFollowsTheActivity() throws Exception {
        start(false);
        PluginAdmob admob = new PluginAdmob(activity);
        admob.configDeveloperInfo(info("AdmobID", "pub-1", "InterstitialUnitId", "inter-1", "RewardedVideoUnitId", "video-1"));
        idle();
        // The interstitial becomes ready only after the looper runs following the first check.
        assertFalse(admob.isAdsReady());
        idle();
        assertTrue(admob.isAdsReady());
        admob.showAds();
        idle();
        assertFalse(admob.isVideoReady());
        idle();
        admob.showVideo();
        idle();
        // After the interstitial closes another one loads, which is the second 2 onAdLoaded.
        assertEquals(Arrays.asList("0 onInitCompleted", "2 onAdLoaded", "4 onAdOpened", "1 onAdClosed", "2 onAdLoaded",
                "6 onRewardedVideoAdLoaded", "7 onRewardedVideoAdOpened", "8 onRewardedVideoStarted", "10 onRewarded",
                "9 onRewardedVideoAdClosed"), results("PluginAdmob"));

        controller.pause().resume().pause().stop().destroy();
        controller = null;
        // The first RewardedVideoAd log entry is skipped; the next four follow pause, resume,
        // pause and destroy.
        assertEquals(Arrays.asList("paused", "resumed", "paused", "destroyed"), logs("RewardedVideoAd").subList(1, 5));
    }

    @Test
    public void admobWithoutUnitIdsLoadsNothing() throws Exception {
        start(false);
        PluginAdmob admob = new PluginAdmob(activity);
        admob.configDeveloperInfo(info("AdmobID", "pub-1"));
        idle();
        assertFalse(admob.isAdsReady());
        assertFalse(admob.isVideoReady());
        idle();
        assertFalse(admob.isAdsReady());
        assertFalse(admob.isVideoReady());
        // Without unit ids only initialisation is reported, however often readiness is asked.
        assertEquals(Arrays.asList("0 onInitCompleted"), results("PluginAdmob"));
    }
}
