/*
 * Checks that starting AppActivity with a billing service wires up Utils, billing and plugin
 * forwarding. Utils reports the package name, a purchases request answers callback 3 with code 0,
 * and a PluginListener sees pause, resume and an activity result, in that order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cylevan.Utils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;

public class AppActivityTest extends HostTest {
    @Test
    public void startJoinsUtilsBillingAndPlugins() throws Exception {
        start(true);
        assertEquals("org.cocos2dx.lua", Utils.getPackageName());

        GoogleInAppBilling.setCallbacks(1, 2, 3, 4);
        GoogleInAppBilling.requestPurchases(null);
        // The answer arrives as a bridge log line that starts with the callback id 3 given to
        // setCallbacks.
        assertTrue(await("Cocos2dxLuaJavaBridge", "3 ").contains("\"RESPONSE_CODE\":0"));

        final List<String> events = new ArrayList<String>();
        PluginWrapper.addListener(new PluginListener() {
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onDestroy() { events.add("destroy"); }
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode);
                return true;
            }
        });
        // The listener records pause, then resume, then the result; RESULT_OK shows as -1.
        controller.pause().resume();
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, null);
        assertEquals("[pause, resume, result 5 -1]", events.toString());
    }
}
