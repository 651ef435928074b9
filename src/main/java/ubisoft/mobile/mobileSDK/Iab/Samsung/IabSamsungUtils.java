/*
 * Bridges a game's native code to a device in-app purchase service: setup, catalogue lookup,
 * buying and owned-item queries all run through static methods that report back through the native
 * callbacks declared below. Iab_Initialization stores the item group id and mode, checks that the
 * IAP package exists and that its signature matches, then opens the account activity with request
 * 1001. onActivityResult receives that result, binds the IAP service and stores the connector that
 * every later query uses. Iab_AsynchGetSkus fills the map from game sku ids to service item ids,
 * and Iab_PurchaseSku needs that map before it can start a purchase (request 1000). All shared
 * state lives in static fields, so the class holds one session per process.
 */
package ubisoft.mobile.mobileSDK.Iab.Samsung;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.iap.IAPConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import ubisoft.mobile.mobileSDK.Iab.Sku;
import ubisoft.mobile.mobileSDK.Utils;

import unnamed.u5104;

public class IabSamsungUtils
{
	
	/**
	 * Compared with the hash code of the first signing certificate of the IAP package in
	 * isValidIAPPackage; any other value makes initialization report "iab_package_invalid".
	 */
	private final static int IAP_SIGNATURE_HASHCODE = 2055122763;
    /**
     * Stays null until the service connection made after a successful request 1001 calls back, and
     * is reset to null on disconnect; Iab_purchasedSkus and Iab_AsynchGetSkus call it without a
     * null check, so they need initialization to have reported "success" first.
     */
    private static IAPConnector mIAPConnector;
    /**
     * Set by Iab_Initialization and passed unchanged both to the connector's init call and to
     * getItemList.
     */
    private static int MODE = 0;
    /**
     * Null until Iab_Initialization runs; it is sent as the group id in purchase extras, inbox
     * queries and item list queries.
     */
    private static String ITEM_GROUP_ID = null;
    
    /**
     * Holds only the most recent purchase request id, which onActivityResult hands back in
     * SamsungBuyCallback; starting a second purchase before the first returns replaces it, so both
     * results report the newer id.
     */
    private static byte BuyRequest = -1;
    // Maps the sku id (mReserved1) to the Samsung item id
    private static Hashtable<String,String> m_identifiers = new Hashtable<String, String>();
    
    static Hashtable<String, Integer> BuyRequestTable = new Hashtable<String, Integer>();
    
    // Implemented in native code
    static native void SamsungInitCallback(String executable);
    
    // Implemented in native code
    static native void SamsungGetSkusCallback(int status, ArrayList<Sku> skus);

    // Implemented in native code
    static native void SamsungBuyCallback(int BuyRequest, int result, Sku sku);
    
    // Implemented in native code
    static native void SamsungPurchasedSkusCallback(int status, ArrayList<Sku> skus);
    
    
    
    /**
     * Starts a purchase screen and returns 0 once it is launched, or -1 when productID has no
     * entry in m_identifiers. The result arrives later in onActivityResult under request code
     * 1000, so the return value only says whether the screen was opened.
     */
    public static int Iab_PurchaseSku(byte buyRequest, String productID)
    {
    	 Log.d( "MobileSDKAPI", "-> IabSamsungUtils.Iab_PurchaseSku("+buyRequest+", "+productID+")" );
    	 
    	 // Stored before the lookup, so even a failed call (-1) replaces the id that
    	 // onActivityResult will report for any purchase still pending.
    	 BuyRequest = buyRequest;
         int buyStatus = -1;
         // The map is filled only by Iab_AsynchGetSkus, so calling this before a successful
         // catalogue fetch always takes the failure branch.
         if(m_identifiers.containsKey(productID))
         {
	         Bundle extras = new Bundle();
	         extras.putString ("THIRD_PARTY_NAME", Utils.GetGameActivity().getPackageName());
	         extras.putString("ITEM_GROUP_ID", ITEM_GROUP_ID);
	         // The extras carry the service's own item id, not the game's sku id: for example sku
	         // "gold_pack" mapped to item id "000123" sends "000123".
	         extras.putString("ITEM_ID", m_identifiers.get(productID));
	
	         ComponentName cn = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.PaymentMethodListActivity");
	         Intent i = new Intent(Intent.ACTION_MAIN);
	         i.addCategory(Intent.CATEGORY_LAUNCHER);
	         i.setComponent(cn);  
	         i.putExtras(extras);
	         
	         // Request code 1000 is the value onActivityResult tests to recognise a purchase
	         // result.
	         Utils.GetGameActivity().startActivityForResult(i, 1000);
	         buyStatus = 0;
         }
         else
         {
        	 Log.w("MobileSDKAPI", "identifier not present into m_identifiers");
        	 // Dumps every known mapping so the log shows which sku ids the last catalogue fetch
        	 // produced.
        	 for (String key : m_identifiers.keySet()) 
        	 {
        		 Log.i("MobileSDKAPI", "key["+key+"] value["+m_identifiers.get(key)+"]");
        	 }
         }

         Log.d( "MobileSDKAPI", "<- IabSamsungUtils.Iab_PurchaseSku: " + buyStatus );
    	 return buyStatus;
    }
    
    /**
     * Asks the service for owned items and passes their game sku ids to
     * SamsungPurchasedSkusCallback, with status 0 and the list, or -1 and null on a service error.
     * Only mReserved1 is copied into each Sku, so callers get ids without prices or titles.
     */
    public static void Iab_purchasedSkus()
    {
        Log.d( "MobileSDKAPI", "-> IabSamsungUtils.Iab_purchasedSkus()" );
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // The pattern gives an eight-digit year-month-day string, which is the upper date bound of
        // the inbox query.
        String today = formatter.format(date);

        try
        {
            // Requests items 1 to 50 of the inbox, so owned items past the fiftieth are not
            // returned by this call.
            Bundle result = mIAPConnector.getItemsInbox(Utils.GetGameActivity().getPackageName(), ITEM_GROUP_ID, 1, 50,  "20130901", today);
			int status = result.getInt("STATUS_CODE");
            Log.d("MobileSDKAPI", "Iab_purchasedSkus.getItemsInbox status code = " + status);
                
            if (status == 0)
            {
               ArrayList<String> skuList = result.getStringArrayList("RESULT_LIST");
               ArrayList<Sku> prodList = new ArrayList<Sku>();
                    
               for(String skuListStr : skuList)
               {
                    // Parsing is per entry: a malformed entry is logged and skipped while the
                    // remaining entries are still reported.
                    try
                    {
                    	JSONObject skuListObj = new JSONObject(skuListStr);
                    	
                    	Log.i("MobileSDKAPI", "item purchased:" );
                    	Log.i("MobileSDKAPI", "	id: " +  skuListObj.getString("mItemId")  );
                    	Log.i("MobileSDKAPI", "	name: " +  skuListObj.getString("mItemName")  );
                    	Log.i("MobileSDKAPI", "	price: " +  skuListObj.getString("mItemPrice")  );
                    	Log.i("MobileSDKAPI", "	currency: " +  skuListObj.getString("mCurrencyUnit")  );
                    	Log.i("MobileSDKAPI", "	mReserved1: " +  skuListObj.getString("mReserved1")  );
                    	Log.i("MobileSDKAPI", "	mType: " +  skuListObj.getString("mType")  );
                    	Log.i("MobileSDKAPI", "	mPurchaseDate: " +  skuListObj.getString("mPurchaseDate")  );

                    	Sku sku = new Sku();
                    	// mReserved1 is read as the game's sku id here, matching how
                    	// Iab_AsynchGetSkus keys m_identifiers.
                    	sku.id = skuListObj.getString("mReserved1");
                    	prodList.add(sku);
                    }
                    catch (JSONException e)
                    {
                        Log.e("MobileSDKAPI", "JSONException: " + e.getMessage());
                    }
               }
                    
               SamsungPurchasedSkusCallback(0, prodList);
            }
            else
            {
                String ErrorString = result.getString("ERROR_STRING");
                Log.d("MobileSDKAPI", "Iab_purchasedSkus.getItemsInbox error message : " + ErrorString);
                SamsungPurchasedSkusCallback(-1, null);
            }
        }
        catch (RemoteException e)
        {
            // On a RemoteException only a log line is written; SamsungPurchasedSkusCallback is not
            // called on this path.
            Log.e("MobileSDKAPI", "RemoteException: " + e.getMessage());
        }    
        
        Log.d( "MobileSDKAPI", "<- IabSamsungUtils.Iab_purchasedSkus" );
        
    }
    
    /**
     * Fetches the item catalogue, turns each JSON entry into a Sku and records the mapping from
     * game sku id to service item id that Iab_PurchaseSku needs. The result goes to
     * SamsungGetSkusCallback: status 0 with the list, or -1 with null when the service reports an
     * error or throws.
     */
    public static void Iab_AsynchGetSkus()
    {
        Log.d( "MobileSDKAPI", "-> IabSamsungUtils.GetItemList" );
        
        try
        {
            // Queries items 1 to 50 in the configured MODE and group, so a catalogue larger than
            // fifty items is cut at fifty.
            Bundle _result = mIAPConnector.getItemList(MODE, Utils.GetGameActivity().getPackageName(), ITEM_GROUP_ID, 1, 50, "10");
            
            int status = _result.getInt("STATUS_CODE");
            Log.d("MobileSDKAPI", "IabSamsungUtils.GetItemList status code = " + status);
                
            if (status == 0)
            {
               ArrayList<String> skuList = _result.getStringArrayList("RESULT_LIST");
               ArrayList<Sku> prodList = new ArrayList<Sku>();
                    
               for(String skuListStr : skuList)
               {
                    Sku sku = new Sku();
                    try
                    {
                            JSONObject skuListObj = new JSONObject(skuListStr);
                            
                            Log.i("MobileSDKAPI", "item retrieved:" );
                            Log.i("MobileSDKAPI", "	id: " +  skuListObj.getString("mItemId")  );
                            Log.i("MobileSDKAPI", "	name: " +  skuListObj.getString("mItemName")  );
                            Log.i("MobileSDKAPI", "	price: " +  skuListObj.getString("mItemPrice")  );
                            Log.i("MobileSDKAPI", "	currency: " +  skuListObj.getString("mCurrencyUnit")  );
                            Log.i("MobileSDKAPI", "	mReserved1: " +  skuListObj.getString("mReserved1")  );
                            Log.i("MobileSDKAPI", "	mType: " +  skuListObj.getString("mType")  );
                            
                            sku.id = skuListObj.getString("mReserved1");
                            sku.title = skuListObj.getString("mItemName");
                            // The price string is parsed as a double, so "0.99" gives 0.99; a
                            // non-numeric price would throw NumberFormatException, which the
                            // JSONException handler below does not catch.
                            sku.price = Double.parseDouble(skuListObj.getString("mItemPrice"));
                            sku.currency = skuListObj.getString("mCurrencyUnit");
                            // No separator is added, so price "0.99" and currency "USD" give
                            // "0.99USD".
                            sku.formattedPrice = skuListObj.getString("mItemPrice") + sku.currency;
                            sku.description = skuListObj.getString("mItemDesc");
                            String identifier = skuListObj.getString("mItemId");
                            
                            // A repeated sku id overwrites the earlier item id, so the last entry
                            // with that id wins.
                            m_identifiers.put(sku.id, identifier);
                            
                            String mTypeInt = skuListObj.getString("mType");
                            // Type codes "00", "01" and "02" map to consumable, managed and
                            // subscription; any other code is treated as consumable.
                            if ( mTypeInt.equals("00") ) {sku.type = Sku.SkuType.Consumable;}
                            else if ( mTypeInt.equals("01") ) {sku.type = Sku.SkuType.Managed;}
                            else if ( mTypeInt.equals("02") ) {sku.type = Sku.SkuType.Subscription;}
                            else {sku.type = Sku.SkuType.Consumable;}
                            
                    }
                    catch (JSONException e)
                    {
                        Log.e("MobileSDKAPI", "JSONException: " + e.getMessage());
                        SamsungGetSkusCallback(-1, null);
                        break;
                    }
                    
                    prodList.add(sku);
               }
                    
               SamsungGetSkusCallback(0, prodList);
            }
            else
            {
                String ErrorString = _result.getString("ERROR_STRING");
                Log.d("MobileSDKAPI", "IabSamsungUtils.GetItemList error message : " + ErrorString);
                SamsungGetSkusCallback(-1, null);
            }
        }
        catch (RemoteException e)
        {
            Log.e("MobileSDKAPI", "RemoteException: " + e.getMessage());
            SamsungGetSkusCallback(-1, null);
        }

        Log.d( "MobileSDKAPI", "<- IabSamsungUtils.GetItemList" );
        
    }
    
    // Opens the IAP package (plugin) page in Samsung Apps.
    public static void UpdateVersionIAP()
    {
        // The intent has only a URI and flags, so the system picks the handler for that scheme.
        Intent intent = new Intent();
        intent.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.iap"));
        
        int version = Build.VERSION.SDK_INT;
        // FLAG_INCLUDE_STOPPED_PACKAGES was added in API level 12 (HONEYCOMB_MR1), so older
        // devices get the same flags without it.
        if(version >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Utils.GetGameActivity().startActivity(intent);
    }

    /**
     * Returns true only when the IAP package's first signature hashes to IAP_SIGNATURE_HASHCODE;
     * any exception during the lookup, such as a missing package or an empty signature array, is
     * logged and gives false.
     */
    public static boolean isValidIAPPackage(Context c){
        try
        {
            PackageInfo pkgInfo = u5104.getPackageInfo(c.getPackageManager(), "com.sec.android.iap", PackageManager.GET_SIGNATURES);
            if(pkgInfo.signatures[0].hashCode() == IAP_SIGNATURE_HASHCODE)
            {
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Must run before any other call here: it sets the group id and mode that every later request
     * uses and starts the chain that ends in SamsungInitCallback. That callback fires here for the
     * two early failures, and from onActivityResult or the service connection for every other
     * outcome.
     */
    public static void Iab_Initialization(String ItemGroupID, int Mode)
    {
    	 Log.v("MobileSDKAPI", "-> Iab_Initialization("+ItemGroupID+", "+Mode+")");
         ITEM_GROUP_ID = ItemGroupID;
         MODE = Mode;
         
         //Check whether the device is supported.
         Intent intent = new Intent("com.sec.android.iap.service.iapService");
         PackageManager pm = Utils.GetGameActivity().getPackageManager();
         // An empty result means no installed service answers the IAP action, which is treated as
         // the package being absent; the Boolean is auto-unboxed in the comparison below.
         Boolean bNeedUpdate = Boolean.valueOf(pm.queryIntentServices(intent, 0).isEmpty());

         if(bNeedUpdate == true)
         {
             // The store page is opened before the native callback, so the user sees the install
             // page while the game is told "iab_not_installed".
             UpdateVersionIAP();
             SamsungInitCallback("iab_not_installed"); //This device has no IAP package.
         }
         else if (isValidIAPPackage(Utils.GetGameActivity()))
         {
     		//Launch Samsung IAP account activity //See onActivityResult below, for init continuation
   			Log.v("MobileSDKAPI", "Java Launch activity com.sec.android.iap.activity.AccountActivity" );
   			ComponentName compName = new ComponentName("com.sec.android.iap","com.sec.android.iap.activity.AccountActivity");
   			Intent cintent = new Intent();
   			cintent.setComponent(compName);
   			// Request code 1001 is the value onActivityResult uses to continue initialization.
   			Utils.GetGameActivity().startActivityForResult(cintent, 1001);
         }
         else
         {
        	 Log.e("MobileSDKAPI", "Java Signature test fail for Samsung IAP" );
        	 SamsungInitCallback("iab_package_invalid");
         }
             
         Log.v( "MobileSDKAPI", "<- Iab_Initialization");
    }
    
    
    //After launching IAP, this is entered.
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d( "MobileSDKAPI", "-> IabSamsungUtils.onActivityResult" );
        
        
        if (requestCode == 1001) // Initialization result
        {
            if(resultCode == Activity.RESULT_OK) { //Init success
                // The connection object is only passed to bindService and not kept in a field, so
                // this code never unbinds it.
                ServiceConnection mConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {

                        mIAPConnector = IAPConnector.Stub.asInterface(service);

                        Bundle result = null;


                        try {
                            // The status code decides the init outcome: 0 reports "success", -1001
                            // reports "fail_init_update_iap" and opens the store page, and any
                            // other value reports "fail_init".
                            result = mIAPConnector.init(MODE);
                            if (result != null) { // Successful binding to the service
                                int statusCode = result.getInt("STATUS_CODE");

                                if(statusCode == 0){ // Successful init
                                    SamsungInitCallback("success");
                                }
                                else if (statusCode == -1001)
                                {
                                    // Success binding but need to update
                                    String errMsg = result.getString("ERROR_STRING");
                                    Log.e("MobileSDKAPI", "statusCode (of the init) = "+statusCode);
                                    Log.e("MobileSDKAPI", "error message: "+errMsg);
                                    SamsungInitCallback("fail_init_update_iap");
                                    UpdateVersionIAP();
                                }
                                else
                                {
                                    // Fail init
                                    String errMsg = result.getString("ERROR_STRING");
                                    Log.e("MobileSDKAPI", "statusCode (of the init) = "+statusCode);
                                    Log.e("MobileSDKAPI", "error message: "+errMsg);
                                    SamsungInitCallback("fail_init");
                                }
                            }
                            else
                            {
                                Log.e("MobileSDKAPI", "result == null");
                                SamsungInitCallback("fail_init");
                            }
                        }
                        catch (RemoteException e) {
                            SamsungInitCallback("fail_init_remote_exception");
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.e("MobileSDKAPI", "Fail IabSamsungUtils.onActivityResult: onServiceDisconnected");
                        // Clearing the connector means later catalogue or inbox calls reach a null
                        // reference until a new initialization succeeds.
                        mIAPConnector = null;
                        SamsungInitCallback("fail_service_Connection");
                    }
                };

                Intent intent = new Intent("com.sec.android.iap.service.iapService");
                intent.setPackage("com.sec.android.iap");
                // BIND_AUTO_CREATE starts the service if it is not running; the init result is
                // reported later from onServiceConnected, not from this call.
                Utils.GetGameActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE); //entry point @ mConnection.onServiceConnected above
            }
            else //Unsuccessful initialization (error during activity, or user cancelled ?
            {
                Log.e("MobileSDKAPI", "Fail IabSamsungUtils.onActivityResult: resultCode = "+resultCode);
                // Any result other than RESULT_OK from the account activity, including a cancel,
                // reports the plain "fail" status.
                SamsungInitCallback("fail");
            }
        }
        else if (requestCode == 1000) // Buy sku result
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle result = data.getExtras();

                String ITEM_ID="";
                String ThirdPartyName = "";
                String ErrorString = "";
                String ResultObj = "";
                // Defaults to 1 so that a missing extras bundle never counts as a success status.
                int rspType = 1;

                if (result != null)
                {
                   ThirdPartyName = result.getString("THIRD_PARTY_NAME");
                   rspType = result.getInt("STATUS_CODE");
                   ErrorString = result.getString("ERROR_STRING");
                   ITEM_ID = result.getString("ITEM_ID");
                   ResultObj = result.getString("RESULT_OBJECT");
                }

                if(Activity.RESULT_OK == resultCode)
                {
                   try
                   {

                      // With no extras ResultObj stays empty and the JSONObject constructor
                      // throws, which ends in the log-only handler below without a buy callback.
                      JSONObject skuListObj = new JSONObject(ResultObj);
                      //TODO: check if empty!!
                      String mConsumable = skuListObj.getString("mPaymentId");
                      String mItemDesc = skuListObj.getString("mItemDesc");
                      String mItemPrice = skuListObj.getString("mItemPrice");
                      String mCurrencyUnit = skuListObj.getString("mCurrencyUnit");
                      String mItemImageUrl = skuListObj.getString("mItemImageUrl");
                      String mItemName = skuListObj.getString("mItemName");
                      String mPurchaseDate = skuListObj.getString("mPurchaseDate");
                      // The purchase date must be a numeric string; anything else throws
                      // NumberFormatException, which the JSONException handler does not catch.
                      long mPurchaseDate_long = Long.parseLong(skuListObj.getString("mPurchaseDate"));
                      String mPurchaseId = skuListObj.getString("mPurchaseId");
                      String mReserved1 = skuListObj.getString("mReserved1");
                      String mReserved2 = skuListObj.getString("mReserved2");
                      String mItemDownloadUrl = skuListObj.getString("mItemDownloadUrl");
                      String mItemId = skuListObj.getString("mItemId");
                      String mItemPriceString = skuListObj.getString("mItemPriceString");
                      String mVerifyUrl = skuListObj.getString("mVerifyUrl");

                      // Only status 0 reports a purchase: the sku id comes from mReserved1 and the
                      // purchase token from mPaymentId, and SamsungBuyCallback gets result 0 with
                      // the stored BuyRequest.
                      if(rspType == 0)
                      {
                          Sku sku = new Sku();
                          sku.id = mReserved1;
                          sku.purchaseToken = mConsumable;
                          Log.d( "MobileSDKAPI", "Java sku.id: "+sku.id);
                          Log.d( "MobileSDKAPI", "Java sku.purchaseToken present: "+(sku.purchaseToken != null));
                          
                          SamsungBuyCallback(BuyRequest, 0, sku);
                      }
                   }
                   catch (JSONException e)
                   {
                       Log.e("MobileSDKAPI", "Java IabSamsungUtils.onActivityResult JSONException: "+ e.getMessage() );
                   }

                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // A cancelled purchase screen reports result 1 with no sku.
                SamsungBuyCallback(BuyRequest, 1, null);
            }
            else
            {
                // Any other result code from the purchase screen reports result 2 with no sku.
                SamsungBuyCallback(BuyRequest, 2, null);
            }



        }

        Log.d( "MobileSDKAPI", "<- IabSamsungUtils.onActivityResult" );
    }

}
