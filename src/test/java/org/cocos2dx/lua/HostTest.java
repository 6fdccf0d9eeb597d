/*
 * Shared base for the Robolectric tests. start builds and resumes AppActivity, optionally after
 * registering an InAppBillingService under the vending package so that binding for billing reaches
 * it. stop tears the activity down after each test unless the test has already done so and set
 * controller to null. The static helpers read ShadowLog entries and run the main looper, and until
 * and await poll for results produced on background threads.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts AppActivity as Android does, and reads what Lua would receive from the stand-ins' logs. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Set by start. Tests that destroy the activity themselves set it to null so that stop skips a
     * second teardown.
     */
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    protected InAppBillingService billing;

    /** With billing, the Play billing stand-in is installed as com.android.vending first. */
    protected AppActivity start(boolean withBilling) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (withBilling) {
            // The service gets an intent filter for the BIND action and is bound to this instance,
            // so an intent with that action resolves to it.
            ComponentName vending = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
            ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
            packageManager.addServiceIfNotPresent(vending);
            packageManager.addIntentFilterForService(vending, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
            // Kept in billing so tests can add purchases to it.
            billing = new InAppBillingService(app);
            shadowOf(app).setComponentNameAndServiceForBindService(vending, billing);
        }
        // setup runs create, start and resume, and idle then runs the main-looper work posted
        // during startup.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under tag so far. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The "code message" results that plugin reported to Lua through AdsWrapper so far. */
    protected static List<String> results(String plugin) {
        List<String> results = new ArrayList<String>();
        for (String message : logs("AdsWrapper")) {
            // Matches the plugin name followed by a space and returns the rest, so "PluginAdColony
            // 1 onRequestFilled" gives "1 onRequestFilled".
            if (message.startsWith(plugin + " ")) {
                results.add(message.substring(plugin.length() + 1));
            }
        }
        return results;
    }

    /** Runs the main looper while background threads work, until condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which is about 5 s, running the looper on each pass.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until tag logs a message starting with prefix, and answers it. */
    protected static String await(String tag, final String prefix) throws InterruptedException {
        final List<String> found = new ArrayList<String>();
        until(() -> {
            // Returns the first matching message in log order, so an older message with the same
            // prefix wins over a newer one. Tests clear ShadowLog when they need a fresh answer.
            for (String message : logs(tag)) {
                if (message.startsWith(prefix)) {
                    found.add(message);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }
}
