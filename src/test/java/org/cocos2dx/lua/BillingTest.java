/*
 * Exercises GoogleInAppBilling through AppActivity, against the billing service that
 * HostTest.start(true) installs or against none. Each test registers Lua callback ids 1 to 4 with
 * setCallbacks and waits for bridge log lines that start with that id: 1 for SKU details, 2 for a
 * purchase, 3 for owned purchases and 4 for consumption. Purchases are signed with SHA1withRSA
 * using a freshly generated key whose public half is given to the game in Base64, so signature
 * checks can be made to pass or fail.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends HostTest {
    static final String LUA = "Cocos2dxLuaJavaBridge";
    static final String GOLD = "{\"productId\":\"gold\",\"purchaseToken\":\"tok-1\",\"developerPayload\":\"payload-1\"}";
    static final String GEMS = "{\"productId\":\"gems\",\"purchaseToken\":\"tok-2\"}";
    /**
     * Set by keyForGame, which must run before sign.
     */
    private KeyPair keys;

    private String keyForGame() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * Builds the extras the purchase screen returns to onActivityResult: response 0, the purchase
     * JSON and its signature.
     */
    private Intent purchaseScreenResult(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void buyThroughAppActivityThenConsume() throws Exception {
        start(true);
        GoogleInAppBilling.setCallbacks(1, 2, 3, 4);
        GoogleInAppBilling.setSignatureBase64(keyForGame());

        GoogleInAppBilling.requestSkuDetails("[\"gold\",\"gems\"]");
        String details = await(LUA, "1 ");
        assertTrue(details, details.contains("\"RESPONSE_CODE\":0") && details.contains("gold") && details.contains("gems"));

        GoogleInAppBilling.requestBuyIntent("gold", "payload-1");
        until(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // The buy flow launches the purchase screen with request code 10001, the same code the
        // later result is delivered with.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // the user pays on Play's purchase screen, which answers the activity
        String signature = sign(GOLD);
        // The purchase is also added to the service, so the later purchases query can list it.
        billing.addPurchase(GOLD, signature);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, purchaseScreenResult(GOLD, signature));
        String bought = await(LUA, "2 ");
        // Slashes in the Base64 signature appear escaped with a backslash in the JSON answer.
        assertTrue(bought, bought.contains("\"OPERATION_SUCCESS\":true") && bought.contains("\"INAPP_PURCHASE_DATA\":{")
                && bought.contains(signature.replace("/", "\\/")));

        GoogleInAppBilling.requestPurchases(null);
        assertTrue(await(LUA, "3 ").contains("tok-1"));
        GoogleInAppBilling.consumePurchase("tok-1");
        // The first consume of tok-1 answers 0, and consuming the same token again answers 8.
        await(LUA, "4 0");
        GoogleInAppBilling.consumePurchase("tok-1");
        await(LUA, "4 8");

        controller.pause().stop().destroy();
        controller = null;
        // Destroying the activity unbinds its one service connection, and the bridge logs a
        // release for callback 4.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        await(LUA, "release 4");
    }

    @Test
    public void onlyPurchasesSignedWithTheGamesKeyCount() throws Exception {
        start(true);
        GoogleInAppBilling.setCallbacks(1, 2, 3, 4);
        GoogleInAppBilling.setSignatureBase64(keyForGame());

        // The data is paired with a signature made over different data, so verification fails. The
        // answer reports failure and leaves the purchase data out.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, purchaseScreenResult(GOLD, sign(GEMS)));
        String forged = await(LUA, "2 ");
        assertTrue(forged, forged.contains("\"OPERATION_SUCCESS\":false"));
        assertFalse(forged, forged.contains("INAPP_PURCHASE_DATA"));

        // The log is cleared first so that await does not return the earlier answer that starts
        // with the same prefix.
        ShadowLog.clear();
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals("2 {\"OPERATION_SUCCESS\":false}", await(LUA, "2 "));

        billing.addPurchase(GOLD, sign(GEMS));
        billing.addPurchase(GEMS, sign(GEMS));
        GoogleInAppBilling.requestPurchases(null);
        String owned = await(LUA, "3 ");
        // Only the purchase whose signature matches its data is listed: tok-2 appears and tok-1
        // does not.
        assertTrue(owned, owned.contains("tok-2") && !owned.contains("tok-1"));
    }

    @Test
    public void withoutBillingServiceEachRequestAnswersSix() throws Exception {
        // start(false) installs no billing service, so each of the four requests answers code 6.
        // After destroy, each callback id from 1 to 4 is released.
        start(false);
        GoogleInAppBilling.setCallbacks(1, 2, 3, 4);
        GoogleInAppBilling.requestSkuDetails("[\"gold\"]");
        GoogleInAppBilling.requestBuyIntent("gold", "payload-1");
        GoogleInAppBilling.requestPurchases(null);
        GoogleInAppBilling.consumePurchase("tok-1");
        assertEquals("1 {\"RESPONSE_CODE\" : 6}", await(LUA, "1 "));
        assertEquals("2 {\"RESPONSE_CODE\" : 6}", await(LUA, "2 "));
        assertEquals("3 {\"RESPONSE_CODE\" : 6}", await(LUA, "3 "));
        assertEquals("4 6", await(LUA, "4 "));

        controller.pause().stop().destroy();
        controller = null;
        for (int id = 1; id <= 4; id++) {
            await(LUA, "release " + id);
        }
    }
}
