/*
 * Stand-in for the Google Play store behind IInAppBillingService. It sells the products given to
 * it; nothing is owned (unpaid) until a test's own call to purchase() records a purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreStandIn extends IInAppBillingService.Stub
{
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context m_context;
    private final Map<String, JSONObject> m_products = new LinkedHashMap<String, JSONObject>();
    // Owned purchases by token: the purchase data JSON
    private final Map<String, String> m_owned = new LinkedHashMap<String, String>();
    // Developer payload by product: what its latest buy intent was given
    private final Map<String, String> m_payloads = new LinkedHashMap<String, String>();

    public StoreStandIn(Context p_context)
    {
        m_context = p_context;
    }

    public void addProduct(String p_id, String p_type, String p_title, String p_description, String p_price) throws JSONException
    {
        m_products.put(p_id, new JSONObject().put("productId", p_id).put("type", p_type).put("title", p_title)
                .put("description", p_description).put("price", p_price));
    }

    /** Records a paid purchase and returns the data the purchase screen hands back. */
    public synchronized Intent purchase(String p_productId, String p_orderId) throws JSONException
    {
        String token = "token-" + p_orderId;
        String data = new JSONObject().put("productId", p_productId).put("packageName", m_context.getPackageName())
                .put("orderId", p_orderId).put("purchaseToken", token).put("developerPayload", m_payloads.get(p_productId)).toString();
        m_owned.put(token, data);
        // The signature is plain text built from the order id, where Play returns a signature made
        // with the app's key.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "unsigned:" + p_orderId);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            if (m_products.containsKey(id))
                details.add(m_products.get(id).toString());
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle result = new Bundle();
        // Ownership is not checked, so buying a product already owned still answers 0, where Play
        // answers 7 (item already owned).
        if (!m_products.containsKey(sku))
        {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        m_payloads.put(sku, developerPayload);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> items = new ArrayList<String>();
        // The type and continuation token are ignored, so every owned purchase comes back in one
        // page with no continuation token. Play filters by type and may page its results.
        ArrayList<String> data = new ArrayList<String>(m_owned.values());
        ArrayList<String> signatures = new ArrayList<String>();
        for (String purchase : data)
        {
            try
            {
                JSONObject json = new JSONObject(purchase);
                items.add(json.getString("productId"));
                signatures.add("unsigned:" + json.getString("orderId"));
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return m_owned.remove(purchaseToken) != null ? 0 : RESULT_ITEM_NOT_OWNED;
    }
}
