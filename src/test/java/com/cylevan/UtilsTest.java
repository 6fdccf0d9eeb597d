/*
 * Robolectric tests of the static Utils helpers and of MintWrapper. They cover device and intent
 * info returned as JSON strings, JSON to Bundle and Map conversions, conversion of byte lists to
 * text, activity actions (mail intent, keep-screen-on flag, exception report, logcat redirect) and
 * queued analytics events. Tests that touch the activity call start(false) first; conversions and
 * the Mint test do not. Results are read from return values, from Robolectric shadows, or from log
 * messages through logs and await.
 */
package com.cylevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.HostTest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class UtilsTest extends HostTest {
    @Test
    public void deviceInfo() throws Exception {
        start(false);
        JSONObject system = new JSONObject(Utils.getSystemInfo());
        assertEquals(Build.MODEL, system.getString("MODEL"));
        assertEquals(Build.VERSION.SDK_INT, system.getJSONObject("VERSION").getInt("SDK_INT"));
        assertTrue(system.getJSONObject("MEMORY_INFO").has("totalMem"));
        String id = Utils.getDeviceId();
        // The device id must be 32 upper-case hex digits and must be the same on a second call.
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, Utils.getDeviceId());
        assertTrue(Utils.getAllAppPackageName().contains("\"org.cocos2dx.lua\""));
        assertTrue(Utils.isAppInstalled("org.cocos2dx.lua"));
        assertFalse(Utils.isAppInstalled("com.example.none"));
        // The SIM country comes from TelephonyManager, so it is set on that manager's shadow
        // first.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        assertEquals("fr", Utils.getSimCountry());
        assertEquals(activity.getResources().getConfiguration().locale.getCountry(), Utils.getDeviceCountry());
        assertEquals("org.cocos2dx.lua", Utils.getPackageName());
        assertTrue(Utils.getLocalTime().matches("\\d{6}"));

        // The launch intent carries no data, so the info holds only the intent's hashCode. Once a
        // VIEW intent with a URI is set, the info also reports data, action and scheme.
        assertEquals("{\"hashCode\":" + activity.getIntent().hashCode() + "}", Utils.getIntentInfo());
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite?from=u7")));
        JSONObject intent = new JSONObject(Utils.getIntentInfo());
        assertEquals("game://invite?from=u7", intent.getString("data"));
        assertEquals(Intent.ACTION_VIEW, intent.getString("action"));
        assertEquals("game", intent.getString("scheme"));
    }

    @Test
    public void conversions() throws Exception {
        // The JSON uses unquoted keys and covers each value kind the Bundle conversion handles:
        // string, int, double, boolean, nested object, string array and int array.
        String json = "{s:'a',i:3,d:1.5,b:true,o:{x:'y'},sa:['p','q'],ia:[1,2]}";
        Bundle bundle = Utils.convertJsonStringToBundle(json);
        assertArrayEquals(new int[] {1, 2}, bundle.getIntArray("ia"));
        // Mixed arrays become String arrays whichever kind comes first, with numbers turned into
        // their text. An empty array becomes an empty String array.
        Bundle arrays = Utils.convertJsonStringToBundle("{e:[],sn:['a',1],ns:[1,'b']}");
        assertArrayEquals(new String[0], arrays.getStringArray("e"));
        assertArrayEquals(new String[] {"a", "1"}, arrays.getStringArray("sn"));
        assertArrayEquals(new String[] {"1", "b"}, arrays.getStringArray("ns"));
        JSONObject back = new JSONObject(Utils.convertBundleToJsonString(bundle));
        // Converting the Bundle back must give the same JSON text for every key, so nested objects
        // and arrays survive the round trip.
        for (String key : new String[] {"s", "i", "d", "b", "o", "sa", "ia"}) {
            assertEquals(key, new JSONObject(json).get(key).toString(), back.get(key).toString());
        }

        // Nested objects become Maps and arrays become Object[], recursively through arrays inside
        // arrays, with whole numbers kept as Integer.
        Map<String, Object> map = Utils.convertJsonToMap(new JSONObject("{o:{x:1},a:[1,{y:2},[3]]}"));
        assertEquals(1, ((Map) map.get("o")).get("x"));
        Object[] array = (Object[]) map.get("a");
        assertEquals(1, array[0]);
        assertEquals(2, ((Map) array[1]).get("y"));
        assertArrayEquals(new Object[] {3}, (Object[]) array[2]);

        // A bracketed list of byte values becomes text, with multi-byte characters assembled whole
        // at the start, at the end or when repeated. Input without brackets is returned as is.
        assertEquals("Hi \uD83D\uDE00", Utils.convertStringWithEmoji("[72,105,32,240,159,152,128]"));
        assertEquals("\uD83D\uDE00!", Utils.convertStringWithEmoji("[240,159,152,128,33]"));
        assertEquals("\u4F60\u597D!\u4F60\u597D", Utils.convertStringWithEmoji("[228,189,160,229,165,189,33,228,189,160,229,165,189]"));
        assertEquals("plain text", Utils.convertStringWithEmoji("plain text"));
    }

    @Test
    public void actions() throws Exception {
        start(false);
        Utils.sendEmail("help@example.com", "Bug", "It crashed");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));

        Utils.setScreenAutoLockEnabled(false);
        // false sets FLAG_KEEP_SCREEN_ON on the window and true clears it, so the argument tells
        // whether auto-lock is allowed.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Utils.setScreenAutoLockEnabled(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Utils.reportException(new IllegalStateException("boom"));
        // The report is logged under GameAgent. It starts with 6 and the exception text, then
        // gives the stack trace, whose first frame is this test method.
        String report = logs("GameAgent").get(0);
        assertTrue(report, report.startsWith("6 Java Exception: java.lang.IllegalStateException: boom\n"
                + "java.lang.IllegalStateException: boom\n\tat com.cylevan.UtilsTest.actions"));

        Utils.redirectLog("game");
        // redirectLog runs two logcat -f commands, first into the Cocos2dx writable path and then
        // onto sdcard. Each writes to a file named from the argument and a 14-digit timestamp.
        String commands = await("redirectLog", "cmd1 ");
        String file = "game_android_log_\\d{14}\\.txt";
        assertTrue(commands, commands.matches("cmd1 logcat -f " + Cocos2dxHelper.getCocos2dxWritablePath() + "/" + file
                + ", cmd2 logcat -f /mnt/sdcard/" + file));
    }

    @Test
    public void mintEventsQueueUntilFlushed() throws Exception {
        MintWrapper.setUserIdentifier("u1");
        MintWrapper.logEvent("{\"name\":\"level_up\",\"logLevel\":2,\"autoFlush\":true,\"extraData\":{\"level\":\"3\"}}");
        // logLevel 2 is reported as Info. With autoFlush the event is logged at once, with its
        // extra data and the user identifier set before it.
        assertEquals("Info level_up {level=3} from u1", logs("Mint").get(0));

        MintWrapper.logEvent("{\"name\":\"no_data\",\"autoFlush\":true}");
        MintWrapper.logEvent("{\"name\":\"shop\",\"extraData\":{\"item\":7}}");
        // The no_data event, though marked autoFlush, is never logged because it has no extraData;
        // shop waits in the queue, so the count stays at one.
        assertEquals(1, logs("Mint").size());
        MintWrapper.flush();
        MintWrapper.flush();
        // The second flush adds nothing, because the first one emptied the queue.
        assertEquals(2, logs("Mint").size());
        assertEquals("Info shop {item=7} from u1", logs("Mint").get(1));
    }
}
