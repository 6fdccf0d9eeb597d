package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play billing service that the Play Store app (com.android.vending)
 * binds. It answers unpaid: nothing is owned unless a test's own call to addPurchase adds it.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    static final String TAG = "InAppBillingService";
    private final Context context;
    private final ArrayList<String> items = new ArrayList<String>();
    private final ArrayList<String> dataList = new ArrayList<String>();
    private final ArrayList<String> signatures = new ArrayList<String>();
    private final ArrayList<String> tokens = new ArrayList<String>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /** Test-only: makes the user own the purchase described by purchaseData (JSON with productId and purchaseToken). */
    public void addPurchase(String purchaseData, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseData);
        items.add(purchase.getString("productId"));
        tokens.add(purchase.getString("purchaseToken"));
        dataList.add(purchaseData);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // apiVersion and packageName are ignored by every call, where Google Play checks them.
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        // Each detail holds only productId and type; Google Play also returns price, title and
        // description.
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type).toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "purchase screen for " + sku);
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(items));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(dataList));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int i = tokens.indexOf(purchaseToken);
        if (i < 0) {
            return 8;
        }
        items.remove(i);
        dataList.remove(i);
        signatures.remove(i);
        tokens.remove(i);
        return 0;
    }
}
