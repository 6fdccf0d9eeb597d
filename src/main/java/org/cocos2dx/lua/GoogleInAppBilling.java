/*
 * Connects Lua game code to the store's in-app billing service through its AIDL interface.
 * onCreate stores the activity and binds the service. Once connected, the connection callback
 * probes downward for the highest supported API version and publishes the service in shared static
 * state. Each request method posts to the UI thread, starts a worker thread for the blocking
 * service call, and then posts a JSON result to the GL thread, where the Lua function registered
 * through setCallbacks runs. A purchase starts in requestBuyIntent and ends in onActivityResult,
 * which the hosting activity must forward to this class; clean unbinds the service and releases
 * the callbacks.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cylevan.Utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one service binding and one set of Lua callbacks serve the whole
 * process.
 */
public class GoogleInAppBilling {
    /**
     * Floor for the version probe: the loop in onServiceConnected stops decrementing at this
     * value, and it does so even if this version is also unsupported.
     */
    public static final int IN_APP_BILLING_MIN_VERSION = 3;
    /**
     * Passed to startIntentSenderForResult; onActivityResult handles only results that carry this
     * request code.
     */
    public static final int REQUEST_CODE_GOOGLE_IN_APP_BILLING_BUY = 10001;
    /**
     * The probe starts from this value; after connecting it holds the probed version, which every
     * service call passes on.
     */
    public static int IN_APP_BILLING_VERSION = 5;
    /**
     * Marks an unset Lua callback; the GL-thread runnables compare against it before calling into
     * Lua.
     */
    public static final int INVALID_LUA_FUNC_ID = -1;
    /**
     * Must be set by onCreate before any other method runs, because every method uses it for the
     * package name and for posting to threads.
     */
    public static Cocos2dxActivity s_mainActivity;
    /**
     * Null until the connection callback fires, and null again after a disconnect or clean.
     * Request methods use it inside try blocks that catch Exception, so a call made while it is
     * null ends in their error response.
     */
    private static IInAppBillingService mService;
    /**
     * Receives the asynchronous result of the bindService call made in onCreate.
     */
    private static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the reference makes later requests fall into their error paths until the
            // service reconnects.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Wraps the raw binder in the generated proxy; each call on it is a blocking
            // cross-process call that can throw RemoteException.
            IInAppBillingService toService = IInAppBillingService.Stub.asInterface(service);

            try {
                // Check from the highest version downwards
                GoogleInAppBilling.IN_APP_BILLING_VERSION += 1;
                // Example from 5: it becomes 6, drops to 5 and is tested; if 5 is unsupported it
                // drops to 4 and is tested, then to 3. The loop ends at 3 because 3 > 3 is false,
                // whatever the service answered.
                do {
                    Log.d("TEST BillingSupported", "" + GoogleInAppBilling.IN_APP_BILLING_VERSION);

                    // A nonzero answer from isBillingSupported means the version is rejected, so
                    // the loop tries the next lower one.
                    GoogleInAppBilling.IN_APP_BILLING_VERSION -= 1;

                } while (toService.isBillingSupported(GoogleInAppBilling.IN_APP_BILLING_VERSION,
                                                        GoogleInAppBilling.s_mainActivity.getPackageName(),
                                                        "inapp") != 0
                          && GoogleInAppBilling.IN_APP_BILLING_VERSION > GoogleInAppBilling.IN_APP_BILLING_MIN_VERSION);

                Log.d("BillingSupportedVersion", "" + GoogleInAppBilling.IN_APP_BILLING_VERSION);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Assigned only after the probe, so mService stays null while the version is being
            // chosen.
            mService = toService;
        }
    };
    /**
     * Base64 of an X.509-encoded RSA public key. While it is null or empty, purchases are not
     * verified at all.
     */
    private static String signatureBase64;
    /**
     * Lua function ids: each is retained by setCallbacks, released by clearCallbacks and used for
     * one kind of response.
     */
    private static int requestSkuDetailsCallback = INVALID_LUA_FUNC_ID;
    private static int requestBuyIntentCallback = INVALID_LUA_FUNC_ID;
    private static int requestPurchasesCallback = INVALID_LUA_FUNC_ID;
    private static int consumePurchaseCallback = INVALID_LUA_FUNC_ID;

    /**
     * Must run before any other method. If no service answers the bind intent, nothing is bound
     * and mService stays null.
     */
    public static void onCreate(Cocos2dxActivity mainActivity) {
        GoogleInAppBilling.s_mainActivity = mainActivity;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the intent to the store package so that only that app's service is bound.
        serviceIntent.setPackage("com.android.vending");

        // Checks that some service resolves the intent before binding; with no match, binding is
        // skipped silently.
        List<ResolveInfo> intentServices = GoogleInAppBilling.s_mainActivity.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            // service available to handle that Intent
            try {
                // BIND_AUTO_CREATE starts the service if needed; the connection arrives later on
                // mServiceConn, not during this call.
                GoogleInAppBilling.s_mainActivity
                        .bindService(serviceIntent, GoogleInAppBilling.mServiceConn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call before purchases arrive; setting null or an empty string turns signature checks off.
     */
    public static void setSignatureBase64(String signatureBase64) {
        GoogleInAppBilling.signatureBase64 = signatureBase64;
    }

    /**
     * Checks a SHA1withRSA signature over the UTF-8 bytes of the raw purchase JSON, using the key
     * from setSignatureBase64.
     */
    private static boolean verifyPurchase(String purchaseData, String dataSignature) {
        // With no key configured, every purchase is accepted, including ones with a null
        // signature.
        if (signatureBase64 == null || signatureBase64.isEmpty()) {
            return true;
        }
        // Once a key is set, missing data or a missing signature counts as a failed check.
        if (purchaseData == null || dataSignature == null) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(dataSignature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Filters the store's three parallel purchase lists in place, keeping only the entries whose
     * signature verifies. Does nothing when no key is set.
     */
    private static void retainVerifiedPurchases(Bundle ownedItems) {
        if (ownedItems == null || signatureBase64 == null || signatureBase64.isEmpty()) {
            return;
        }
        ArrayList<String> items = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The data list drives the filtering; without it the bundle is left unchanged.
        if (dataList == null) {
            return;
        }
        ArrayList<String> keptItems = new ArrayList<String>();
        ArrayList<String> keptData = new ArrayList<String>();
        ArrayList<String> keptSignatures = new ArrayList<String>();
        // Index i pairs the entries across the lists. With a key set, three data entries and only
        // two signatures, the third gets a null signature and is dropped.
        for (int i = 0; i < dataList.size(); i++) {
            String sig = (signatures != null && i < signatures.size()) ? signatures.get(i) : null;
            if (verifyPurchase(dataList.get(i), sig)) {
                keptData.add(dataList.get(i));
                keptSignatures.add(sig);
                // An item name is kept only if the item list reaches index i.
                if (items != null && i < items.size()) {
                    keptItems.add(items.get(i));
                }
            }
        }
        // Overwrites the original lists in the same bundle that is later converted to JSON for
        // Lua.
        ownedItems.putStringArrayList("INAPP_PURCHASE_DATA_LIST", keptData);
        // Only lists that were present are written back, so an absent key stays absent instead of
        // becoming an empty list.
        if (signatures != null) {
            ownedItems.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", keptSignatures);
        }
        if (items != null) {
            ownedItems.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", keptItems);
        }
    }

    /**
     * Retains each Lua function so it stays alive across the asynchronous responses until
     * clearCallbacks releases it. Call this before issuing requests, or their results are dropped.
     */
    public static void setCallbacks(int requestSkuDetailsCallback, int requestBuyIntentCallback, int requestPurchasesCallback, int consumePurchaseCallback) {
        GoogleInAppBilling.requestSkuDetailsCallback = requestSkuDetailsCallback;
        Cocos2dxLuaJavaBridge.retainLuaFunction(requestSkuDetailsCallback);

        GoogleInAppBilling.requestBuyIntentCallback = requestBuyIntentCallback;
        Cocos2dxLuaJavaBridge.retainLuaFunction(requestBuyIntentCallback);

        GoogleInAppBilling.requestPurchasesCallback = requestPurchasesCallback;
        Cocos2dxLuaJavaBridge.retainLuaFunction(requestPurchasesCallback);

        GoogleInAppBilling.consumePurchaseCallback = consumePurchaseCallback;
        Cocos2dxLuaJavaBridge.retainLuaFunction(consumePurchaseCallback);
    }

    public static void clearCallbacks() {
        // Copies the ids first, because the fields are reset below before the release runs on the
        // GL thread.
        final int[] callbacks = new int[]{GoogleInAppBilling.requestSkuDetailsCallback,
                                            GoogleInAppBilling.requestBuyIntentCallback,
                                            GoogleInAppBilling.requestPurchasesCallback,
                                            GoogleInAppBilling.consumePurchaseCallback};

        // Lua references are released on the GL thread, where the Lua state is used.
        GoogleInAppBilling.s_mainActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < callbacks.length; i++) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callbacks[i]);
                }
            }
        });

        // Resetting right away makes responses still in flight skip their callbacks.
        GoogleInAppBilling.consumePurchaseCallback = INVALID_LUA_FUNC_ID;
        GoogleInAppBilling.requestPurchasesCallback = INVALID_LUA_FUNC_ID;
        GoogleInAppBilling.requestBuyIntentCallback = INVALID_LUA_FUNC_ID;
        GoogleInAppBilling.requestSkuDetailsCallback = INVALID_LUA_FUNC_ID;
    }

    /**
     * Takes a JSON array of product ids. Parsing happens on the caller's thread, so malformed
     * input throws JSONException here before any request is sent.
     */
    public static void requestSkuDetails(String skuListJsonStr) throws JSONException {
        Log.v("requestSkuDetails", skuListJsonStr);

        JSONArray skuListJsonArr = new JSONArray(skuListJsonStr);
        final ArrayList<String> skuList = new ArrayList<String>();
        for (int i = 0; i < skuListJsonArr.length(); i += 1) {
            skuList.add(skuListJsonArr.getString(i));
        }

        // Dispatches from the UI thread to a new worker thread, because getSkuDetails blocks on a
        // cross-process call.
        GoogleInAppBilling
                .s_mainActivity
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The service reads the requested product ids from the
                                // ITEM_ID_LIST key.
                                Bundle querySkus = new Bundle();
                                querySkus
                                        .putStringArrayList("ITEM_ID_LIST", skuList);

                                try {
                                    final Bundle skuDetails = GoogleInAppBilling.mService
                                            .getSkuDetails(GoogleInAppBilling.IN_APP_BILLING_VERSION,
                                                    GoogleInAppBilling.s_mainActivity
                                                            .getPackageName(),
                                                    "inapp",
                                                    querySkus);

                                    // Hands the result bundle to the GL thread, where it is
                                    // converted to a JSON string for the Lua callback.
                                    GoogleInAppBilling
                                            .s_mainActivity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (GoogleInAppBilling.requestSkuDetailsCallback != INVALID_LUA_FUNC_ID) {
                                                try {
                                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.requestSkuDetailsCallback,

                                                            Utils.convertBundleToJsonString(skuDetails));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure of the service call, including an unbound
                                    // service, is reported to Lua as a JSON object with
                                    // RESPONSE_CODE 6.
                                    GoogleInAppBilling
                                            .s_mainActivity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.requestSkuDetailsCallback,
                                                    "{\"RESPONSE_CODE\" : 6}");
                                        }
                                    });

                                }
                            }
                        }
                        ).start();
                    }
                });

    }

    /**
     * Starts a purchase of one in-app product and passes payload to the service unchanged. On
     * success, the result reaches Lua later through onActivityResult; on failure, it is reported
     * at once through the buy callback.
     */
    public static void requestBuyIntent(final String sku, final String payload) {

        GoogleInAppBilling.s_mainActivity
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    Bundle bundle =
                                            GoogleInAppBilling.mService.getBuyIntent(IN_APP_BILLING_VERSION,
                                                    GoogleInAppBilling.s_mainActivity.getPackageName(),
                                                    sku,
                                                    "inapp",
                                                    payload);

                                    // Bundle.getInt returns 0 when the key is missing, so a bundle
                                    // without RESPONSE_CODE takes the success branch.
                                    final int responseCode = bundle.getInt("RESPONSE_CODE");

                                    if (responseCode == 0) {

                                        final PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                                        // The purchase screen is launched from the UI thread. Its
                                        // outcome comes back through the activity's
                                        // onActivityResult with request code 10001.
                                        GoogleInAppBilling.s_mainActivity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            GoogleInAppBilling.s_mainActivity
                                                                    .startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                                            REQUEST_CODE_GOOGLE_IN_APP_BILLING_BUY, new Intent(),
                                                                            0, 0, 0);

                                                        } catch (IntentSender.SendIntentException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                        );
                                    } else {

                                        // A nonzero code sends Lua the code itself with
                                        // OPERATION_SUCCESS false, for example
                                        // {"RESPONSE_CODE":7,"OPERATION_SUCCESS":false}.
                                        GoogleInAppBilling.s_mainActivity.runOnGLThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (GoogleInAppBilling.requestBuyIntentCallback != INVALID_LUA_FUNC_ID) {

                                                    JSONObject result = new JSONObject();
                                                    try {
                                                        result.put("RESPONSE_CODE", responseCode);
                                                        result.put("OPERATION_SUCCESS", false);
                                                    } catch (JSONException e) {
                                                        throw new RuntimeException(e);
                                                    }

                                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.requestBuyIntentCallback,
                                                            result.toString());
                                                }

                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    // A failed service call, including one made before the service
                                    // is bound, reports RESPONSE_CODE 6 when a buy callback is
                                    // set.
                                    e.printStackTrace();
                                    GoogleInAppBilling.s_mainActivity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (GoogleInAppBilling.requestBuyIntentCallback != INVALID_LUA_FUNC_ID) {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.requestBuyIntentCallback,
                                                        "{\"RESPONSE_CODE\" : 6}");

                                            }

                                        }
                                    });
                                }
                            }
                        }
                        ).start();
                    }
                });
    }

    /**
     * The hosting activity must forward its results here; any other request code is ignored.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLE_IN_APP_BILLING_BUY) {

            GoogleInAppBilling.s_mainActivity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    if (GoogleInAppBilling.requestBuyIntentCallback != INVALID_LUA_FUNC_ID) {

                        JSONObject result = new JSONObject();
                        // Stays true unless a signature check fails, and feeds into
                        // OPERATION_SUCCESS below.
                        boolean verified = true;
                        try {
                            if (data != null) {
                                // A missing RESPONSE_CODE extra is reported as 0.
                                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                                result.put("RESPONSE_CODE", responseCode);

                                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                                // A failed check drops both data and signature, so Lua never
                                // receives unverified purchase data.
                                if (purchaseData != null && !verifyPurchase(purchaseData, dataSignature)) {
                                    verified = false;
                                    purchaseData = null;
                                    dataSignature = null;
                                }

                                // Sends the purchase both as a parsed object and as the raw
                                // string. Malformed JSON makes the JSONObject constructor throw,
                                // and that is rethrown unchecked below.
                                if (purchaseData != null) {
                                    result.put("INAPP_PURCHASE_DATA", new JSONObject(purchaseData));
                                    result.put("INAPP_PURCHASE_DATA_ORIGIN", purchaseData);
                                }

                                if (dataSignature != null) {
                                    result.put("INAPP_DATA_SIGNATURE", dataSignature);
                                }
                            }

                            // RESULT_OK with a verified or unsigned purchase gives true. A
                            // cancelled flow, or a failed signature check, gives false. With null
                            // data, only resultCode decides and RESPONSE_CODE is left out.
                            result.put("OPERATION_SUCCESS", (resultCode == Activity.RESULT_OK) && verified);

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.requestBuyIntentCallback,
                                result.toString());
                    }

                }
            });
        }
    }

    /**
     * Fetches owned in-app purchases; continuationToken is passed to the service unchanged to
     * select the page.
     */
    public static void requestPurchases(final String continuationToken) {

        GoogleInAppBilling.s_mainActivity
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final Bundle ownedItems =
                                            GoogleInAppBilling.mService.getPurchases(IN_APP_BILLING_VERSION,
                                                    GoogleInAppBilling.s_mainActivity.getPackageName(),
                                                    "inapp",
                                                    continuationToken);

                                    // Filters on the worker thread before the bundle is handed to
                                    // the GL thread, so Lua sees only purchases that verify.
                                    retainVerifiedPurchases(ownedItems);

                                    GoogleInAppBilling
                                            .s_mainActivity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (GoogleInAppBilling.requestPurchasesCallback != INVALID_LUA_FUNC_ID) {

                                                try {
                                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.requestPurchasesCallback,
                                                            Utils.convertBundleToJsonString(ownedItems));
                                                } catch (JSONException e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }
                                        }
                                    });

                                } catch (Exception e) {

                                    // Any failure, including an unbound service, reports
                                    // RESPONSE_CODE 6 to the purchases callback if one is set.
                                    e.printStackTrace();
                                    GoogleInAppBilling
                                            .s_mainActivity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (GoogleInAppBilling.requestPurchasesCallback != INVALID_LUA_FUNC_ID) {
                                                String errorStr = "{\"RESPONSE_CODE\" : 6}";
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.requestPurchasesCallback, errorStr);
                                            }

                                        }
                                    });


                                }
                            }
                        }
                        ).start();
                    }
                });
    }

    /**
     * Consumes the purchase identified by token. Lua receives the service's integer response as a
     * decimal string, not JSON.
     */
    public static void consumePurchase(final String token) {

        GoogleInAppBilling.s_mainActivity
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final int response = GoogleInAppBilling.mService.consumePurchase(IN_APP_BILLING_VERSION,
                                            GoogleInAppBilling.s_mainActivity.getPackageName(),
                                            token);

                                    GoogleInAppBilling
                                            .s_mainActivity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (GoogleInAppBilling.consumePurchaseCallback != INVALID_LUA_FUNC_ID) {
                                                // Example: a response of 0 reaches Lua as the string
                                                // "0".
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.consumePurchaseCallback,
                                                        response + "");
                                            }

                                        }
                                    });


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    GoogleInAppBilling
                                            .s_mainActivity.runOnGLThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (GoogleInAppBilling.consumePurchaseCallback != INVALID_LUA_FUNC_ID) {
                                                // On an exception the string "6" is sent, in the
                                                // same plain form as a normal response.
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogleInAppBilling.consumePurchaseCallback,
                                                        "6");
                                            }

                                        }
                                    });

                                }
                            }
                        }
                        ).start();
                    }
                });
    }

    /**
     * Unbinds only when connected; mService is cleared here because an explicit unbind does not
     * trigger onServiceDisconnected.
     */
    public static void clean() {
        if (GoogleInAppBilling.mService != null) {
            GoogleInAppBilling.s_mainActivity.unbindService(GoogleInAppBilling.mServiceConn);

            mService = null;
        }

        // Callbacks are released even if the service was never bound.
        clearCallbacks();
    }
}
