/*
 * Bridges native game code to the Android in-app billing service (interface version 3).
 * Iab_Initialization binds the service and stores the stub in the shared static mService, which
 * every later query, purchase and consume call uses, so initialization and its success callback
 * must come first. Sku queries, consumes and owned-item lookups run on new threads and report
 * through native callbacks. A purchase starts the store's UI, and its outcome arrives later
 * through Iab_onActivityResult. JSON strings from the service are copied into Sku objects, and
 * errors are passed on as the service's response code or as negative local codes.
 */
package ubisoft.mobile.mobileSDK.Iab.GooglePlay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ubisoft.mobile.mobileSDK.Iab.IabUtils;
import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

public class IabGooglePlayUtils
{
    /**
     * Binding kept so IabOnQuit can unbind it; set by Iab_Initialization.
     */
    static ServiceConnection mServiceConn = null;
    /**
     * Billing stub; null until onServiceConnected runs, and null again after a disconnect or
     * IabOnQuit. Iab_Initialization uses null to decide whether to bind.
     */
    static IInAppBillingService mService = null;

    /**
     * Native methods, so they are implemented outside Java through JNI. Each error argument is 0
     * on success, a service response code, or a negative code chosen by the caller in this class.
     */
    static native void GooglePlayInitCallback(int p_error);
    static native void GooglePlayGetSkusCallback(int p_error, ArrayList<Sku> p_skuList);
    static native void GooglePlayBuyCallback(int p_requestId, int p_error, Sku p_sku);
    static native void GooglePlayConsumeCallback(int p_requestId, int p_error, String p_skuToken);
    static native void GooglePlayPurchasedSkusCallback(int p_error, ArrayList<Sku> p_skuList);


    /**
     * Unbinds only if a binding was made, and clears mService so later calls see the service as
     * gone.
     */
    public static void IabOnQuit()
    {
        if (mServiceConn != null)
        {
            Utils.GetGameActivity().unbindService(mServiceConn);
            mService = null;
        }
    }

    /**
     * Starts the query and returns 0 at once; the details, or an error, arrive later through
     * GooglePlayGetSkusCallback on the worker thread.
     */
    public static int Iab_AsynchGetSkus(final ArrayList<String> p_skuList)
    {
        // getSkuDetails is a blocking remote call, so it runs on its own thread rather than the
        // caller's.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Create query bundle
                    Bundle typeQuery = new Bundle();
                    // ITEM_ID_LIST is the key the billing service reads the requested product ids
                    // from.
                    typeQuery.putStringArrayList("ITEM_ID_LIST", p_skuList);
                    int requestSkuVersion = 3;

                    // Get result bundle
                    Bundle skuBundle = mService.getSkuDetails(requestSkuVersion, Utils.GetGameActivity().getPackageName(), "inapp", typeQuery);
                    // A RESPONSE_CODE of 0 is success; any other value is passed to the native
                    // side unchanged.
                    int response = skuBundle.getInt("RESPONSE_CODE");
                    if (response == 0)
                    {
                        ArrayList<String> responseList = skuBundle.getStringArrayList("DETAILS_LIST");
                        ArrayList<Sku> skuList = new ArrayList<Sku>();
                        // Each entry of DETAILS_LIST is one product as a JSON string.
                        for (String thisResponse : responseList)
                        {
                            try
                            {
                                JSONObject object = new JSONObject(thisResponse);

                                // Fill Sku object
                                Sku product = new Sku();
                                product.description = object.getString("description");
                                // price holds the localized display string, such as "4,99 €"; the
                                // numeric value and currency are split out of it below.
                                product.formattedPrice = object.getString("price");
                                product.title = object.getString("title");
                                product.id = object.getString("productId");

                                // Only "inapp" and "subs" are accepted; any other type is logged
                                // and ends the whole process.
                                String type = object.getString("type");
                                if (type.equals("inapp"))
                                    product.type = Sku.SkuType.Managed;
                                else if (type.equals("subs"))
                                    product.type = Sku.SkuType.Subscription;
                                else
                                {
                                    Log.e("MobileSDKAPI", "Iab_AsynchGetSkus: Unkown type of IAP item: "+type);
                                    System.exit(-1);
                                }

                                // For "4,99 €", findPrice matches "4,99" and turns the comma into
                                // a dot, giving 4.99, while findCurrency strips digits, commas,
                                // dots and spaces, leaving "€".
                                product.price = IabUtils.findPrice(product.formattedPrice);
                                product.currency = IabUtils.findCurrency(product.formattedPrice);

                                skuList.add(product);
                                Log.i("MobileSDKAPI", "Sku received: " + product);
                            }
                            catch (JSONException e)
                            {
                                Log.e("MobileSDKAPI", "Can't parse json response in Iab_AsynchGetSkus");
                                GooglePlayGetSkusCallback(-1, null);
                            }
                        }
                        Log.v("MobileSDKAPI", "Number of product received = "+Integer.toString(skuList.size()));

                        // response is 0 here, so the native side gets success together with the
                        // products that were parsed.
                        GooglePlayGetSkusCallback(response, skuList);
                    }
                    else
                    {
                        Log.e("MobileSDKAPI", "Iab_AsynchGetSkus error during request, response value: "+response);
                        GooglePlayGetSkusCallback(response, null);
                    }
                }
                catch (RemoteException e)
                {
                    Log.e("MobileSDKAPI", "Remote Exception in IabGetSkus: "+e.getMessage());
                    // -2 marks a failure of the remote call itself, as distinct from a service
                    // response code.
                    GooglePlayGetSkusCallback(-2, null);
                }
            }
        });
        thread.start();
        return 0;
    }

    /**
     * Binding is asynchronous: bindService returns before the connection is made, and
     * GooglePlayInitCallback(0) from onServiceConnected signals when mService is usable.
     */
    public static void Iab_Initialization() throws Exception
    {
        Log.d("MobileSDKAPI", "->Iab_Initialization()");
        // When mService is already set, no bind happens and no init callback is sent.
        if (mService == null)
        {
            mServiceConn = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    mService = IInAppBillingService.Stub.asInterface(service);
                    Log.v("MobileSDKAPI", "onServiceConnected success");
                    GooglePlayInitCallback(0);
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    // Clearing the stub on disconnect makes a later Iab_Initialization bind again;
                    // the native side is told -1.
                    mService = null;
                    Log.v("MobileSDKAPI", "onServiceConnected fail");
                    GooglePlayInitCallback(-1);
                }
            };

            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // The explicit package limits the bind to the Play Store app; Android 5.0 and later
            // reject implicit intents passed to bindService.
            serviceIntent.setPackage("com.android.vending");
            Utils.GetGameActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        else
        {
            Log.d("MobileSDKAPI", "IabInitialization already called, no need to call it again");
        }

        Log.d("MobileSDKAPI", "<-Iab_Initialization()");
    }

    /**
     * Runs synchronously and only starts the purchase UI. The return value covers just that step:
     * 0 if started, -1 on a remote failure, -2 if the intent could not be sent, or the service's
     * nonzero code. The purchase result itself comes later through Iab_onActivityResult.
     */
    public static int Iab_PurchaseSku(int p_requestId, String p_skuId, String p_skuType)
    {
        int error = 0;

        try
        {
            // The request id is sent as the developer payload string, the last argument of
            // getBuyIntent.
            Bundle buyIntentBundle = mService.getBuyIntent(3, Utils.GetGameActivity().getPackageName(), p_skuId, p_skuType, Integer.toString(p_requestId));
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if (responseCode == 0)
            {
                // BUY_INTENT holds the PendingIntent that opens the store's purchase screen.
                PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");


                try
                {
                    // Request code 1001 is what Iab_onActivityResult matches on, so the two values
                    // must stay equal. The result reaches this class only if the game activity
                    // passes its onActivityResult to Iab_onActivityResult.
                    Utils.GetGameActivity().startIntentSenderForResult(buyIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                }
                catch (IntentSender.SendIntentException e)
                {
                    error = -2;
                    Log.e("MobileSDKAPI", "Iab_PurchaseSku: SendIntentException: "+e.getMessage());
                }
            }
            else
            {
                error = responseCode;
                Log.e("MobileSDKAPI", "Iab_PurchaseSku response is not 0: "+responseCode);
            }
        }
        catch (RemoteException e)
        {
            error = -1;
            Log.e("MobileSDKAPI", "Iab_PurchaseSku: RemoteException: "+e.getMessage());
        }

        return error;
    }

    /**
     * Consumes a purchase by its token on a new thread and returns at once. The service's response
     * code, or -1 on a remote failure, goes to GooglePlayConsumeCallback together with the request
     * id and token.
     */
    public static void Iab_consumeSku(final int p_requestId, final String p_skuToken)
    {
        Log.d("MobileSDKAPI", "Enter Iab_consumeSku("+p_requestId+", "+p_skuToken+")");
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // consumePurchase returns its response code directly rather than inside a
                    // Bundle.
                    int responseCode = mService.consumePurchase(3, Utils.GetGameActivity().getPackageName(), p_skuToken);
                    GooglePlayConsumeCallback(p_requestId, responseCode, p_skuToken);
                }
                catch (RemoteException e)
                {
                    Log.e("MobileSDKAPI", "Iab_consumeSku: RemoteException: "+e.getMessage());
                    GooglePlayConsumeCallback(p_requestId, -1, p_skuToken);
                }
            }
        });
        thread.start();
    }

    /**
     * Handles the result of the purchase flow started by Iab_PurchaseSku (request code 1001).
     */
    public static void Iab_onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("MobileSDKAPI", "Iab_onActivityResult("+requestCode+","+resultCode+","+data);
        // Results with any other request code are ignored here.
        if (requestCode == 1001)
        {
            if (data != null)
            {
                // A missing RESPONSE_CODE extra defaults to 0 and so is treated as success.
                int responseCode = data.getIntExtra("RESPONSE_CODE",0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Every buy callback below passes request id 0. Its error argument is the response
                // code, -1 when the purchase JSON cannot be parsed, or -2 when the activity result
                // is not RESULT_OK or carries no data.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (responseCode == 0)
                    {
                        try
                        {
                            JSONObject jo = new JSONObject(purchaseData);

                            Sku product = new Sku();
                            product.id = jo.getString("productId");
                            product.purchaseToken  = jo.getString("purchaseToken");
                            product.orderId = jo.getString("orderId");
                            product.signature = dataSignature;
                            product.completeReceipt = purchaseData;

                            Log.v("MobileSDKAPI", "Purchased: "+product.id);
                            Log.v("MobileSDKAPI", "    Token: " + product.purchaseToken);
                            Log.v("MobileSDKAPI", "    OrderId: " + product.orderId);
                            Log.v("MobileSDKAPI", "    Signature: " + product.signature);
                            Log.v("MobileSDKAPI", "    Complete receipt: " + product.completeReceipt);

                            GooglePlayBuyCallback(0, responseCode, product);
                        }
                        catch (JSONException e)
                        {
                            Log.d("MobileSDKAPI", "Failed to parse purchase data."+e.getMessage());
                            GooglePlayBuyCallback(0, -1, null);
                        }
                    }
                    else
                    {
                        // A nonzero response code with RESULT_OK still parses the purchase data,
                        // so the native side receives that code together with the product details.
                        // If the data is not valid JSON, -1 is sent instead.
                        try
                        {
                            JSONObject jo = new JSONObject(purchaseData);

                            Sku product = new Sku();
                            product.id = jo.getString("productId");
                            product.purchaseToken  = jo.getString("purchaseToken");
                            product.orderId = jo.getString("orderId");
                            product.signature = dataSignature;
                            product.completeReceipt = purchaseData;

                            Log.v("MobileSDKAPI", "Purchased: "+product.id);
                            Log.v("MobileSDKAPI", "    Token: " + product.purchaseToken);
                            Log.v("MobileSDKAPI", "    OrderId: " + product.orderId);
                            Log.v("MobileSDKAPI", "    Signature: " + product.signature);
                            Log.v("MobileSDKAPI", "    Complete receipt: " + product.completeReceipt);

                            Log.d("MobileSDKAPI", "Purchase fail: response code: "+responseCode);
                            GooglePlayBuyCallback(0, responseCode, product);
                        }
                        catch (JSONException e)
                        {
                            Log.d("MobileSDKAPI", "ResponseCode[" + responseCode + "] Failed to parse purchase data." + e.getMessage());
                            GooglePlayBuyCallback(0, -1, null);
                        }
                    }
                }
                else
                {
                    Log.d("MobileSDKAPI", "Purchase fail: resultCode: "+resultCode);
                    GooglePlayBuyCallback(0, -2, null);
                }
            }
            else
            {
                Log.d("MobileSDKAPI", "Purchase fail: data == null");
                GooglePlayBuyCallback(0, -2, null);
            }
        }
    }


    /**
     * Lists owned in-app items on a new thread and returns 0 at once.
     * GooglePlayPurchasedSkusCallback then gets 0 with the list, the service's code, -1 for a
     * remote failure, or -2 if any entry's JSON fails to parse; in each of the failure cases no
     * list is sent.
     */
    public static int Iab_purchasedSkus()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A null continuation token asks the service for the first page of owned
                    // items.
                    Bundle ownedItems = mService.getPurchases(3, Utils.GetGameActivity().getPackageName(), "inapp", null);

                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0)
                    {
                        ArrayList<Sku> productSkuList = new ArrayList<Sku>();
                        ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        Log.d("MobileSDKAPI", "Already owned product number = "+dataList.size());
                        // The three lists are index-aligned, so entry i of each describes the same
                        // purchase.
                        for (int i = 0; i < dataList.size(); ++i)
                        {
                            String data = dataList.get(i);
                            String signature = null;
                            // Signatures may be absent, which leaves product.signature null.
                            if (signatureList != null)
                                signature = signatureList.get(i);
                            String productId = skuList.get(i);
                            JSONObject object = new JSONObject(data);

                            Sku product = new Sku();
                            // The id stored comes from the JSON, while the entry taken from
                            // INAPP_PURCHASE_ITEM_LIST is only logged.
                            product.id = object.getString("productId");
                            String skuPackageName = object.getString("packageName");
                            product.orderId = object.getString("orderId");
                            product.purchaseToken  = object.getString("purchaseToken");

                            product.completeReceipt = data;
                            product.signature = signature;

                            Log.v("MobileSDKAPI", "Owned product: "+productId);
                            Log.v("MobileSDKAPI", "    json sku:"+product.id);
                            Log.v("MobileSDKAPI", "    signature: " + product.signature);
                            Log.v("MobileSDKAPI", "    skuPackageName: "+skuPackageName);
                            Log.v("MobileSDKAPI", "    skuOrderId: " + product.orderId);
                            Log.v("MobileSDKAPI", "    skuPurchaseToken: " + product.purchaseToken );
                            Log.v("MobileSDKAPI", "data: " + data);

                            productSkuList.add(product);
                        }

                        GooglePlayPurchasedSkusCallback(0, productSkuList);
                    }
                    else
                    {
                        GooglePlayPurchasedSkusCallback(response, null);
                    }
                }
                catch (RemoteException e)
                {
                    Log.e("MobileSDKAPI", "Iab_purchasedSkus: RemoteException: "+e.getMessage());
                    GooglePlayPurchasedSkusCallback(-1, null);
                }
                catch (JSONException e)
                {
                    Log.e("MobileSDKAPI", "Iab_purchasedSkus: JSONException: "+e.getMessage());
                    GooglePlayPurchasedSkusCallback(-2, null);
                }

            }
        });
        thread.start();
        return 0;
    }

}
