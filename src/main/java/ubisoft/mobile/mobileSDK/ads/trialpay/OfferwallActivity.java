/*
 * Shows an offerwall web page in one static WebView that the static calls and the activity share.
 * Preload stores the device id, builds the WebView on the game activity and loads the URL that
 * getCompleteURL builds from the campaign, the device id and device details. StartActivity then
 * launches this activity, and onCreate places that same WebView under a title bar with the app
 * icon, the app label and a close button. Preload results, opening and closing reach native code
 * as TP_EVENT_TYPE ordinals. DeleteAd detaches and destroys the WebView, so the next Preload or
 * onCreate builds a new one.
 */
package ubisoft.mobile.mobileSDK.ads.trialpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.Collections;

import ubisoft.mobile.mobileSDK.Utils;

public class OfferwallActivity extends Activity
{
    /**
     * Native code receives these values by ordinal, so reordering or inserting constants changes
     * the numbers it sees.
     */
    private enum TP_EVENT_TYPE
    {
            AD_TP_CLICKED, 
            AD_TP_CLOSED, 
            AD_TP_OPENED,
            AD_TP_FINISH_PRELOAD,
            AD_TP_FAIL_PRELOAD
    };
    
    /**
     * Public so callers can set it before the URL is built; it becomes the path segment after the
     * dispatch base, and the default is used when nothing sets it.
     */
    public static String m_campaignID = "Not_present_in_msdk";
    
    /**
     * Only Preload sets this; StartActivity refuses to launch while it is still null.
     */
    private static String m_deviceId;
    
    private static final String m_offerwallUrl = "https://www.trialpay.com/dispatch/";
    
    /**
     * Static so that a page preloaded before the activity exists is the one the activity later
     * shows; Preload or onCreate creates it and DeleteAd clears it.
     */
    private static WebView m_offerWallWebView = null;
    
    public static void DeleteAd()
    {
    	if( null != OfferwallActivity.m_offerWallWebView )
    	{
    	      // The view may still sit in a closed activity's layout, so it is removed from its
    	      // parent before being destroyed.
    	      ViewGroup webViewParent = (ViewGroup) OfferwallActivity.m_offerWallWebView.getParent();
    	        
    	        if (webViewParent != null)
    	        {
    	        	// Remove the webview from its parent
    	        	webViewParent.removeView(OfferwallActivity.m_offerWallWebView);
    	        }
    	        
    	        OfferwallActivity.m_offerWallWebView.destroy();
    	        // Clearing the field makes repeated DeleteAd calls do nothing and lets onCreate
    	        // build a fresh view.
    	        OfferwallActivity.m_offerWallWebView = null;
    	}
    }
    
    /**
     * Must run before StartActivity because it supplies the device id. Each call builds a new
     * WebView and overwrites the static field.
     */
    public static void Preload(String p_deviceId)
    {
        Log.v("MobileSDKAPI", "Enter java OfferwallActivity.Preload(" + p_deviceId + ")");
        OfferwallActivity.m_deviceId = p_deviceId;
        // Built with the game activity as context, because this activity may not exist yet.
        OfferwallActivity.m_offerWallWebView = new WebView(Utils.GetGameActivity());
        
        OfferwallActivity.m_offerWallWebView.setWebViewClient(new WebViewClient());
        OfferwallActivity.m_offerWallWebView.getSettings().setJavaScriptEnabled(true);
        OfferwallActivity.m_offerWallWebView.getSettings().setUseWideViewPort(true);
        OfferwallActivity.m_offerWallWebView.getSettings().setLoadWithOverviewMode(true);
        OfferwallActivity.m_offerWallWebView.getSettings().setBuiltInZoomControls(true);
        OfferwallActivity.m_offerWallWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        OfferwallActivity.m_offerWallWebView.loadUrl(getCompleteURL());
        
        // Override default view behaviour
        OfferwallActivity.m_offerWallWebView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                Log.v("MobileSDKAPI", "Finish loading : " + url);
              
                // Only a page whose URL carries the marker tp_base_page=1 counts as a finished
                // preload; redirects and inner pages are only logged.
                if (url.contains("tp_base_page=1"))
                {
                	OfferwallActivity.AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_FINISH_PRELOAD.ordinal());
                }
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            {
            	Log.v("MobileSDKAPI", "onReceivedError : " + errorCode + " check: " + "http://developer.android.com/reference/android/webkit/WebViewClient.html" + " for more info");
            	
            	// Any load error, on whatever page, is reported as a failed preload.
            	OfferwallActivity.AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_FAIL_PRELOAD.ordinal());
            }
            
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Both http and https links stay inside the WebView; every other scheme goes to an
                // outside app.
                if (url.startsWith("http"))
                {
                    // open web links as normal
                    view.loadUrl(url);
                }
                else
                {
                    // launch external application for other links
                    if (url.startsWith("tpbow"))
                    {
                        // strip off tpbow from the scheme
                        url = url.substring(5);
                    }
                    
                    // A tpbow prefix is five characters long, so for example tpbowabc:x is opened
                    // as abc:x through an ACTION_VIEW intent on the game activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Utils.GetGameActivity().startActivity(intent);
                }
                
                // Returning true tells the WebView the link has been handled, so it does not load
                // the URL itself as well.
                return true;
            }
        });
        
        OfferwallActivity.m_offerWallWebView.loadUrl(getCompleteURL());
        Log.v("MobileSDKAPI", "Leave java OfferwallActivity.Preload(" + p_deviceId + ")");
    }
    
    public static void StartActivity()
    {
        Log.v("MobileSDKAPI", "Enter java StartActivity()");
        
        if (OfferwallActivity.m_deviceId != null)
        {
            Activity activity = Utils.GetGameActivity();
            
            Intent offerwallIntent = new Intent(activity, OfferwallActivity.class);
            activity.startActivity(offerwallIntent);
            Log.v("MobileSDKAPI", "Leave java StartActivity");
        }
        else
        {
            Log.w("MobileSDKAPI", "OfferwallActivity.StartActivity : can't load page because device udid is null! Did you called Preload first ?");
        }
    }
    
    public static native void AndroidTrialpayEventCallback(int eventId);
    
    // Builds the offerwall URL with the extra device parameters
    private static String getCompleteURL()
    {
        // For example, campaign abc, device id d1 and version 1.2 produce the dispatch base
        // followed by abc?sid=d1&appver=1.2, then any of androidid, imei and mac that are present.
        String completeURL = m_offerwallUrl + m_campaignID + "?sid=" + m_deviceId;
        
        Context context = Utils.GetGameActivity();
               
        // app version
        String versionName = "0.0.0";
        // If the package lookup fails, versionName keeps its placeholder and the appver parameter
        // is left out.
        try
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException x)
        {
        }
               
        // Android id
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
               
        // Telephony Manager from context --> IMEI
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null result here leaves the imei parameter out below.
        String IMEI = telMan.getDeviceId();
               
        // get MAC
        String MAC = getMacAddress();
                  
        // Building extra params for URL
        String extraURLParams = "";
            
        // The placeholder doubles as a "no version" flag, so a real version of 0.0.0 is also left
        // out.
        if (!versionName.equals("0.0.0"))
        {
            extraURLParams += "&appver=" + versionName;
        }

        if (androidId != null)
        {
            extraURLParams += "&androidid=" + androidId;
        }

        if (IMEI != null)
        {
            extraURLParams += "&imei=" + IMEI;
        }

        // getMacAddress returns an empty string when it finds no address or hits an exception, and
        // that case adds nothing to the URL.
        if ((MAC != null) && !MAC.equals(""))
        {
            extraURLParams += "&mac=" + MAC;
        }
            
        // Appending all these extra params to completeURL
        completeURL += extraURLParams;
              
        return completeURL;
    }
    
    // Returns the hardware address of the first network interface that has one
    public static String getMacAddress()
    {
        String macAddress = "";
        
        try
        {
            // Interfaces are checked in enumeration order; any exception here, including from the
            // enumeration itself, leaves the result empty.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                byte[] address = networkInterface.getHardwareAddress();
                
                // Interfaces without a hardware address, such as loopback, are skipped; one with a
                // zero-length address still ends the search with an empty string.
                if (address == null)
                {
                    continue;
                }
                
                StringBuilder builder = new StringBuilder(18);
                for (byte addr : address)
                {
                    // Each byte becomes two lowercase hex digits with no separator, negative bytes
                    // included; for example, bytes 0x0A, 0xFF give "0aff", and six bytes give 12
                    // characters.
                    builder.append(String.format("%02x", addr));
                }
                
                macAddress = builder.toString();
                
                break;
            }
        }
        catch (Exception e)
        {
        }
        
        if (macAddress.contains(":"))
        {
            macAddress.replaceAll(":", "");
        }
        Log.d("MobileSDKAPI", "TrialPay mac adress: " + macAddress);
        return macAddress;
    }
    
    /**
     * Steps back through the WebView history first; only when no history is left does it report
     * closing and hand the key to the default Activity handling.
     */
    private void goBack(int keyCode, KeyEvent event)
    {
        if (m_offerWallWebView.canGoBack())
        {
            m_offerWallWebView.goBack();
        }
        else
        {
        	OfferwallActivity.AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_CLOSED.ordinal());
            super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        LinearLayout.LayoutParams contains = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        // A window feature has to be requested before setContentView, which runs at the end of
        // this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Context context = Utils.GetGameActivity();
        
        RelativeLayout titleLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        ImageView icon = new ImageView(this.getApplicationContext());
        // The icon and the title come from the game application's own icon and label resources.
        icon.setBackgroundResource(context.getApplicationInfo().icon);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(3, 3, 3, 3);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        titleLayout.addView(icon, iconParams);
        
        int id = context.getApplicationInfo().labelRes;
        TextView title = new TextView(context);
        title.setText(context.getString(id));
        
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        titleLayout.addView(title, titleParams);
        
        Button btn = new Button(this);
        btn.setText("X");
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A null URL or the marker page means the user is on the offerwall's start page,
                // so the button closes the activity with RESULT_OK and reports closing.
                String currentURL = m_offerWallWebView.getUrl();
                if ((currentURL == null) || currentURL.contains("tp_base_page=1"))
                {
                    setResult(RESULT_OK);
                    OfferwallActivity.AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_CLOSED.ordinal());
                    finish();
                }
                else
                {
                    // On any deeper page the button returns to the start URL instead, and the
                    // history is cleared so that back does not walk through the earlier pages.
                    m_offerWallWebView.loadUrl(getCompleteURL());
                    m_offerWallWebView.clearHistory();
                }
            }
        });
        
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        titleLayout.addView(btn, btnParams);
        
        // The view is null here when Preload never built one or DeleteAd destroyed it. The view
        // built here keeps the plain client, so it sends no preload events and does not reroute
        // non-http links.
        if (m_offerWallWebView == null)
        {
            m_offerWallWebView = new WebView(this);
            
            m_offerWallWebView.setWebViewClient(new WebViewClient());           
            m_offerWallWebView.getSettings().setJavaScriptEnabled(true);
            m_offerWallWebView.getSettings().setUseWideViewPort(true);
            m_offerWallWebView.getSettings().setLoadWithOverviewMode(true);
            m_offerWallWebView.getSettings().setBuiltInZoomControls(true);
            m_offerWallWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            m_offerWallWebView.loadUrl(getCompleteURL());
        }
        
        ll.addView(titleLayout, titleLayoutParams);
        
        ll.addView(m_offerWallWebView);
        
        // Opening is reported before the layout is attached, while onCreate is still running.
        OfferwallActivity.AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_OPENED.ordinal());
        setContentView(ll, contains);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the WebView is visible, back is consumed to navigate its history rather than
        // closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && m_offerWallWebView.getVisibility() == View.VISIBLE)
        {
            goBack(keyCode, event);
            return true;
        }
        else
        {
        	// Only the back key closes the offerwall; other keys, such as volume, leave it open
        	if (keyCode == KeyEvent.KEYCODE_BACK)
        		OfferwallActivity.AndroidTrialpayEventCallback(TP_EVENT_TYPE.AD_TP_CLOSED.ordinal());
            return super.onKeyDown(keyCode, event);
        }
    }
}
