/*
 * Robolectric tests that drive PluginInvite against a shadow package manager, checking the
 * activities it starts for result and the entries it reports, which are read back with
 * results("PluginInvite"). invite() takes two steps: it starts a chooser with request code 187512,
 * and that result names the chosen app and leads to a share started with 187513. inviteByApp()
 * starts its share directly with 187511. Tests deliver each activity result by hand with
 * callOnActivityResult.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.cocos2dx.lua.HostTest;
import org.cocos2dx.lua.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class InviteTest extends HostTest {
    private PluginInvite invite;

    /**
     * Registers packageName.Share as an ACTION_SEND handler for the given MIME type, so that
     * package counts as able to share that type; the true and false answers of inviteByApp below
     * rest on this.
     */
    private void install(String packageName, String type) throws Exception {
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        // The activity must exist before a filter is attached, since addIntentFilterForActivity
        // throws NameNotFoundException for an unknown component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents only match filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /**
     * Pops the next activity started for result and checks its request code; each call consumes
     * one entry, so calls must follow the order of starts, and a missing start fails with a
     * NullPointerException.
     */
    private Intent shared(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * install and the plugin both use activity, so start(false) runs first.
     */
    private void start() throws Exception {
        start(false);
        install("com.example.chat", "text/plain");
        invite = new PluginInvite(activity);
    }

    @Test
    public void inviteOpensTheChooserThenSharesWithTheChosenApp() throws Exception {
        start();
        // The %s in Param2 later takes the chosen package, so 'Play with me %s' becomes 'Play with
        // me com.example.chat'.
        invite.invite(new JSONObject("{Param1:'Invite',Param2:'Play with me %s',Param3:'Join',Param4:'content://pics/1',Param5:'u7'}"));
        idle();
        Intent chooser = shared(187512);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.getAction());
        assertEquals("Invite", chooser.getStringExtra(Intent.EXTRA_TITLE));

        Intent chosen = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("com.example.chat", "com.example.chat.Share"));
        // Delivering the chooser result with the chosen component is what brings the share started
        // with 187513.
        shadowOf(activity).callOnActivityResult(187512, Activity.RESULT_OK, chosen);
        Intent share = shared(187513);
        assertEquals("Play with me com.example.chat", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://pics/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", share.getType());
        assertEquals("Join", share.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(activity).callOnActivityResult(187513, Activity.RESULT_OK, null);

        // Entries come in order as a code plus JSON: a bare 3, then 8 naming the chosen package,
        // then 6 with the picture; u7 from Param5 comes back as userData.
        assertEquals(Arrays.asList("3 ",
                "8 " + new JSONObject("{userData:'u7',evName:'chosen',packageName:'com.example.chat'}"),
                "6 " + new JSONObject("{evName:'finished',userData:'u7',pic:'content://pics/1'}")), results("PluginInvite"));
    }

    @Test
    public void chooserForFacebookOrCanceled() throws Exception {
        start();
        // Param6 gives the text used when the choice is Facebook, which the share below expects
        // instead of the emoji text of Param2; Param7 is a JSON array of components the chooser
        // must exclude.
        invite.invite(new JSONObject("{Param1:'Invite',Param2:'Play \uD83D\uDE00 %s',Param3:'Join',Param4:'content://pics/1',Param5:'u7',Param6:'Play with me %s',"
                + "Param7:'[{packageName:\"com.example.chat\",className:\"com.example.chat.Share\"}]'}"));
        idle();
        Intent chooser = shared(187512);
        assertArrayEquals(new ComponentName[] {new ComponentName("com.example.chat", "com.example.chat.Share")},
                chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        Intent chosen = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("com.facebook.katana", "com.facebook.Share"));
        shadowOf(activity).callOnActivityResult(187512, Activity.RESULT_OK, chosen);
        Intent share = shared(187513);
        assertEquals("Play with me com.facebook.katana", share.getStringExtra(Intent.EXTRA_TEXT));
        // For a Facebook choice, neither the picture from Param4 nor the subject from Param3 is
        // sent.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(share.getStringExtra(Intent.EXTRA_SUBJECT));

        // A canceled chooser result adds a 5 entry with evName discard as the third result.
        shadowOf(activity).callOnActivityResult(187512, Activity.RESULT_CANCELED, null);
        assertEquals("5 " + new JSONObject("{userData:'u7',evName:'discard'}"), results("PluginInvite").get(2));

        // Without Param6, the Facebook choice keeps Param2, and the emoji pair survives the %s
        // substitution.
        invite.invite(new JSONObject("{Param1:'Invite',Param2:'Play \uD83D\uDE00 %s'}"));
        idle();
        shared(187512);
        shadowOf(activity).callOnActivityResult(187512, Activity.RESULT_OK, chosen);
        assertEquals("Play \uD83D\uDE00 com.facebook.katana", shared(187513).getStringExtra(Intent.EXTRA_TEXT));

        // A Param7 that is not a JSON array starts nothing and ends with a bare 2 entry.
        invite.invite(new JSONObject("{Param1:'Invite',Param2:'Hi',Param3:'',Param4:'',Param5:'',Param6:'Hi',Param7:'oops'}"));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("2 ", results("PluginInvite").get(results("PluginInvite").size() - 1));
    }

    @Test
    public void inviteByAppChecksOrStartsTheShare() throws Exception {
        start();
        install("com.android.mms", "text/plain");
        install("com.android.email", "message/rfc822");
        String chat = "{Param1:'com.example.chat',Param2:'Hi',Param3:'Join',Param4:''";
        // With Param5 true, inviteByApp only checks for a matching share activity: true for the
        // installed chat app, false for an absent package. These checks add no entries, as the
        // two-entry list below shows.
        assertTrue(invite.inviteByApp(new JSONObject(chat + ",Param5:true}")));
        assertFalse(invite.inviteByApp(new JSONObject("{Param1:'com.example.none',Param2:'Hi',Param3:'Join',Param4:'',Param5:true}")));

        assertTrue(invite.inviteByApp(new JSONObject(chat + "}")));
        idle();
        Intent share = shared(187511);
        assertEquals("Hi", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());
        assertEquals("com.example.chat", share.getPackage());
        shadowOf(activity).callOnActivityResult(187511, Activity.RESULT_OK, null);
        // -1 is Activity.RESULT_OK, the code delivered just above.
        assertEquals(Arrays.asList("0 ", "7 {\"resultCode\":-1}"), results("PluginInvite"));

        invite.inviteByApp(new JSONObject("{Param1:'com.android.mms',Param2:'Hi',Param3:'',Param4:'content://pics/1'}"));
        idle();
        share = shared(187511);
        assertEquals("Hi", share.getStringExtra("sms_body"));
        assertNull(share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse("content://pics/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The email app was installed only for message/rfc822, and the share keeps that type.
        invite.inviteByApp(new JSONObject("{Param1:'com.android.email',Param2:'Hi',Param3:'Join',Param4:''}"));
        idle();
        share = shared(187511);
        assertEquals("message/rfc822", share.getType());
        assertEquals("com.android.email", share.getPackage());
    }

    @Test
    public void picturesGoToMediaStoreAndBack() throws Exception {
        start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (InputStream icon = activity.getResources().openRawResource(R.mipmap.ic_launcher)) {
            icon.transferTo(png);
        }
        // Returns the new row's URI as a string under external images; the URI is passed as the
        // assertion message so a failure shows it.
        String uri = PluginInvite.savePicToMediaStore(png.toByteArray(), "Level 3", "My score");
        assertTrue(uri, uri.startsWith("content://media/external/images/media/"));
        invite.deletePicFromMediaStore(uri);
        // The shadow content resolver records each deleted URI, which is how the delete is
        // checked.
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().contains(Uri.parse(uri)));
    }
}
