/*
 * Robolectric tests of PluginHelpshift on a started AppActivity. install creates the plugin and
 * calls initHelpshift with Param1 to Param3 and an options object in Param4. The tests then call
 * its user, conversation, FAQ, push, rating, property and delegate methods. They check the lines
 * logged under the Helpshift tag or the "code value" results reported to Lua through results.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.cocos2dx.lua.HostTest;
import org.json.JSONObject;
import org.junit.Test;

public class HelpshiftTest extends HostTest {
    private PluginHelpshift helpshift;

    private PluginHelpshift install() throws Exception {
        start(false);
        helpshift = new PluginHelpshift(activity);
        // Param3 and Param2 show up in the install log as "installed app_1 at game.example.com".
        // An empty Param1 is refused, as emptyCredentialsAreRefused shows.
        helpshift.initHelpshift(new JSONObject("{Param1:'key-1',Param2:'game.example.com',Param3:'app_1',Param4:{enableInAppNotification:true}}"));
        idle();
        return helpshift;
    }

    private void assertLogged(String message) {
        assertTrue(message + " in " + logs("Helpshift"), logs("Helpshift").contains(message));
    }

    @Test
    public void installsAndOpensAConversation() throws Exception {
        install();
        String installed = await("Helpshift", "installed app_1 at game.example.com with ");
        // Besides the given option, the install config carries the plugin's own values sdkType,
        // pluginVersion, runtimeVersion and screenOrientation.
        for (String kept : new String[] {"enableInAppNotification=true", "sdkType=cocos2dx", "pluginVersion=1.6.0",
                "runtimeVersion=3.10", "screenOrientation=0"}) {
            assertTrue(installed, installed.contains(kept));
        }
        helpshift.login(new JSONObject("{Param1:'u1',Param2:'Ann',Param3:'ann@example.com'}"));
        idle();
        helpshift.setNameAndEmail(new JSONObject("{Param1:'Ann',Param2:'ann@example.com'}"));
        helpshift.registerDeviceToken("device-1");
        helpshift.setUserIdentifier("u1");
        helpshift.leaveBreadCrumb("lost level 3");
        helpshift.setSDKLanguage("fr");
        helpshift.showConversation(new JSONObject("{hideNameAndEmail:true}"));
        assertLogged("login u1: Ann <ann@example.com>");
        assertLogged("user Ann <ann@example.com>");
        assertLogged("device token device-1 for app_1");
        // The conversation log includes the options, the user id set before, the language and the
        // breadcrumbs left so far.
        assertLogged("showConversation {hideNameAndEmail=true} for u1 in fr after [lost level 3]");
        assertTrue(helpshift.isConversationActive());

        helpshift.clearBreadCrumbs();
        helpshift.logout();
        helpshift.showFAQSection(new JSONObject("{Param1:'s1',Param2:{a:1}}"));
        helpshift.showSingleFAQ(new JSONObject("{Param1:'q1',Param2:{}}"));
        helpshift.showSingleFAQ(new JSONObject("{Param1:'q2'}"));
        helpshift.showFAQs(new JSONObject("{tags:{b:[1,2]}}"));
        helpshift.showFAQsWithConfig("{}");
        helpshift.showInbox();
        helpshift.showDynamicForm("[{type:'faqs',title:'Help'}]");
        idle();
        assertLogged("logout Ann <ann@example.com>");
        assertLogged("showFAQSection s1 {a=1}");
        assertLogged("showSingleFAQ q1 {}");
        assertTrue(logs("Helpshift").contains("showFAQs {}"));
        // Arrays inside options become Object[], so the log shows the array's default toString
        // rather than its elements. showFAQsWithConfig with an empty object logs showFAQs {}.
        assertTrue(logs("Helpshift").stream().anyMatch(m -> m.startsWith("showFAQs {tags={b=[Ljava.lang.Object;")));
        assertLogged("showInbox");
        assertLogged("showDynamicForm [{type=faqs, title=Help}]");
        // A single FAQ without options in Param2 is not shown: only q1 logs a showSingleFAQ line.
        assertEquals(1, logs("Helpshift").stream().filter(m -> m.startsWith("showSingleFAQ q")).count());
    }

    @Test
    public void emptyCredentialsAreRefused() throws Exception {
        start(false);
        new PluginHelpshift(activity).initHelpshift(new JSONObject("{Param1:'',Param2:'game.example.com',Param3:'app_1'}"));
        idle();
        assertLogged("invalid install credentials : ");
        assertTrue(logs("Helpshift").stream().noneMatch(m -> m.startsWith("installed")));
    }

    @Test
    public void pushesCountAsUnreadNotifications() throws Exception {
        install();
        // The count before the push depends on earlier state, so only the increase by one is
        // checked.
        int before = helpshift.getNotificationCount(false);
        helpshift.handlePush(new JSONObject("{origin:'helpshift',alert:'Reply',issue_id:7}"));
        assertEquals(before + 1, helpshift.getNotificationCount(false));
        assertEquals(before + 1, helpshift.getCountOfUnreadMessages());
        // The push also reports code 3 with the new count.
        assertTrue(results("PluginHelpshift").contains("3 " + (before + 1)));

        // With true the call returns -1 at once and reports the count as code 0 after the looper
        // runs.
        assertEquals(-1, helpshift.getNotificationCount(true));
        idle();
        assertTrue(results("PluginHelpshift").contains("0 " + (before + 1)));
    }

    @Test
    public void rateAppActionsAreMappedForLua() throws Exception {
        install();
        helpshift.showAlertToRateApp("market://details?id=org.cocos2dx.lua");
        helpshift.showAlertToRateApp("");
        // A non-empty URL reports action 0 and an empty one action 3, both under code 1.
        assertEquals(Arrays.asList("1 0", "1 3"), results("PluginHelpshift"));
    }

    @Test
    public void propertiesAreKeptForCampaigns() throws Exception {
        install();
        assertTrue(helpshift.addStringProperty(new JSONObject("{Param1:'name',Param2:'Ann'}")));
        assertTrue(helpshift.addIntegerProperty(new JSONObject("{Param1:'level',Param2:3}")));
        assertTrue(helpshift.addBooleanProperty(new JSONObject("{Param1:'vip',Param2:true}")));
        assertTrue(helpshift.addDateProperty(new JSONObject("{Param1:'joined',Param2:1.5}")));
        idle();
        assertLogged("property name = Ann");
        assertLogged("property level = 3");
        assertLogged("property vip = true");
        // The date property's 1.5 arrives as new Date(1500), so the value is read as seconds.
        assertLogged("property joined = " + new Date(1500));
        // addProperties answers with the keys it added.
        assertEquals("[a, b]", helpshift.addProperties(new JSONObject("{a:1,b:'x'}")));
    }

    @Test
    public void delegateEventsReachLuaAsCodesTwoToNine() throws Exception {
        install();
        helpshift.conversationEnded();
        helpshift.didReceiveNotification(4);
        helpshift.displayAttachmentFile(new File("a.png"));
        helpshift.newConversationStarted("c1");
        helpshift.sessionBegan();
        helpshift.sessionEnded();
        helpshift.userCompletedCustomerSatisfactionSurvey(5, "great");
        helpshift.userRepliedToConversation("thanks");
        // Each delegate callback reports its own code, 2 to 9 in the order called here, with its
        // argument as text: a notification count of 4 gives "3 4" and the survey gives "8
        // 5:great". The attachment file is not passed on, and callbacks without an argument report
        // an empty value.
        assertEquals(Arrays.asList("2 ", "3 4", "4 ", "5 c1", "6 ", "7 ", "8 5:great", "9 thanks"), results("PluginHelpshift"));
    }
}
