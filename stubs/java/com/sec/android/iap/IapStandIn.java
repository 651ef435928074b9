/*
 * Stand-in for Samsung's IAP service behind IAPConnector. It serves one item group with the items
 * given to it; its inbox is empty (unpaid) until a test's own call to purchase() adds a purchase.
 */
package com.sec.android.iap;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IapStandIn extends IAPConnector.Stub
{
    public static final int ERROR_ITEM_GROUP_ID_NOT_FOUND = -1002;

    private final String m_itemGroupId;
    private final Map<String, JSONObject> m_items = new LinkedHashMap<String, JSONObject>();
    private final ArrayList<String> m_inbox = new ArrayList<String>();

    public IapStandIn(String p_itemGroupId)
    {
        m_itemGroupId = p_itemGroupId;
    }

    public void addItem(String p_itemId, String p_skuId, String p_name, String p_price, String p_currency, String p_description, String p_type) throws JSONException
    {
        m_items.put(p_itemId, new JSONObject().put("mItemId", p_itemId).put("mReserved1", p_skuId).put("mItemName", p_name)
                .put("mItemPrice", p_price).put("mCurrencyUnit", p_currency).put("mItemDesc", p_description).put("mType", p_type));
    }

    /** Records a paid purchase of the item and returns the data the payment screen hands back. */
    public synchronized Intent purchase(String p_itemId, String p_paymentId) throws JSONException
    {
        JSONObject item = m_items.get(p_itemId);
        JSONObject paid = new JSONObject(item.toString()).put("mPaymentId", p_paymentId).put("mPurchaseId", "purchase-" + p_paymentId)
                .put("mPurchaseDate", Long.toString(System.currentTimeMillis())).put("mItemImageUrl", "").put("mReserved2", "")
                .put("mItemDownloadUrl", "").put("mItemPriceString", item.getString("mItemPrice") + item.getString("mCurrencyUnit"))
                .put("mVerifyUrl", "");
        m_inbox.add(paid.toString());
        Bundle extras = new Bundle();
        extras.putInt("STATUS_CODE", 0);
        extras.putString("ITEM_ID", p_itemId);
        extras.putString("RESULT_OBJECT", paid.toString());
        return new Intent().putExtras(extras);
    }

    @Override
    public Bundle init(int mode)
    {
        return status(0);
    }

    @Override
    public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType)
    {
        if (!m_itemGroupId.equals(itemGroupId))
            return status(ERROR_ITEM_GROUP_ID_NOT_FOUND);
        // The startNum, endNum and itemType arguments are ignored here, so every item is listed,
        // unlike Samsung's service, which returns only the requested range and type.
        ArrayList<String> list = new ArrayList<String>();
        for (JSONObject item : m_items.values())
            list.add(item.toString());
        Bundle result = status(0);
        result.putStringArrayList("RESULT_LIST", list);
        return result;
    }

    @Override
    public synchronized Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate)
    {
        // The dates and the startNum and endNum range are ignored, so the whole inbox is returned,
        // unlike Samsung's service, which returns only the requested purchases.
        Bundle result = status(0);
        result.putStringArrayList("RESULT_LIST", new ArrayList<String>(m_inbox));
        return result;
    }

    private static Bundle status(int p_code)
    {
        Bundle result = new Bundle();
        result.putInt("STATUS_CODE", p_code);
        if (p_code != 0)
            result.putString("ERROR_STRING", "item group not found");
        return result;
    }
}
