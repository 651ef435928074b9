/*
 * Shows a full-screen promotional image read from local storage and places transparent, clickable
 * hotspots over it. onCreate reads urgentNews.json from external storage under
 * Android/data/<packageName>, where the package name comes from the launching intent, and passes
 * the text to parseAndProcessJson. That method takes the first object of the JSON array, loads the
 * image named by imageUrlDlg from the same folder, scales it to the display and adds one button
 * per declared hotspot. Buttons with a URL tag open that URL in onClick, and the untagged one
 * closes the screen. The activity finishes itself when the file is absent or parsing fails.
 */
package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrgentNewsActivity extends Activity implements View.OnClickListener {
	private static final String		TAG				= "UrgentNewsActivity";

	/**
	 * Copied from the UrgentNews singleton in onCreate; it may be null, so every logging call
	 * checks it first.
	 */
	protected DataTrackeringListener				dataTrackingListener;
	
	/**
	 * onCreate must set mStrDirPath before parsing, because parseAndProcessJson also looks for the
	 * image files in this folder.
	 */
	String mStrDirPath, mStrFileName;

	/**
	 * Both views get the same centered, wrap-content parameters; mImageURLDlg holds the scaled
	 * dialog image that goes into the frame.
	 */
	ImageView mImageURL, mImageURLDlg;

	FrameLayout mFrameLayout;

	/**
	 * Returns null when the file is missing or cannot be decoded, and only logs the failure, so
	 * callers must check the result.
	 */
	private Bitmap LoadImage(String  strFileName) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(strFileName);
			
		} catch (Exception e) {
			Log.d(TAG, "LoadImage Could not load " + strFileName +  "Execption: " + e.getMessage());
		}
		
		if(null == bmp)
		{
			Log.e(TAG, "LoadImage NULL");
		}
		
		return bmp;
		
	}
	
	@Override
	public void onClick(View v) {
		// Hotspots that lead somewhere carry their target URL string as the tag; the last hotspot
		// has no tag, so a null tag means close.
		String tag = (String) v.getTag();
		
		if ( tag == null) {
				if (dataTrackingListener != null){
					dataTrackingListener.onLogEvent("CrossPromotion : UrgentNews Closed");
				}
				finish();
		} else {

			if (dataTrackingListener != null){
				HashMap<String, String> mapCrossPromotDataTracking = new HashMap<String, String>();
				mapCrossPromotDataTracking.put("URL", tag);
				dataTrackingListener.onLogEvent("CrossPromotion : UrgentNews continued to URL", mapCrossPromotDataTracking);
			}
				
			// ACTION_VIEW with the tag parsed as a URI hands the link to whichever installed app
			// handles it, and the news screen then finishes as well.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
			startActivity(browserIntent);
			finish();
			
		}

	}
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
            super.onCreate(savedInstanceState); 
            
            // Takes the tracking listener held by the UrgentNews singleton, so closes and URL
            // clicks can be logged.
            setDataTrackingListener(UrgentNews.getInstance().getDataTrackingListener());
            
            // Set the layout parameters
            final FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.CENTER;
            
            mImageURLDlg = new ImageView(this);
            mImageURLDlg.setLayoutParams(lp1);

            mImageURL = new ImageView(this);
            mImageURL.setLayoutParams(lp1);
            
            //Frame layout
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            mFrameLayout = new FrameLayout(this);
            mFrameLayout.setLayoutParams(lp);
            
            mStrFileName = "urgentNews.json";
            
    		//get package name of the application
    		String strPackageName = getIntent().getStringExtra("packageName");
    		
    		mStrDirPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + strPackageName;
            
            //load the json file and pass it to parseAndProcessJson 
            
            File file = new File(mStrDirPath, mStrFileName);
            
            // Lines are joined with no separator; a line break between JSON tokens is only
            // whitespace, so the parse result is unchanged.
            StringBuilder text = new StringBuilder();
            
            try {

            	if(file.exists()) {

            	BufferedReader br = new BufferedReader(new FileReader(file));
            	String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    
                }
                br.close();
                
            	
            	
            	String strTemp = new String(text);
            	Log.d(TAG, strTemp);
            	
            	// A false result means the layout could not be completed, so the activity closes;
            	// any views added before the failure stay in the frame.
            	if(!parseAndProcessJson(strTemp))
            	{
            		Log.d(TAG, " !parseAndProcessJson");
            		
            		finish();
            	}

            	
            	}
            	else {
            		Log.d(TAG, " !file.exists()");
            		finish();
            	}
            	
            } catch (IOException e) {
            	Log.d(TAG, "Exception " + e.getMessage());
            }
           
            // The frame that parseAndProcessJson filled becomes the whole content view.
            setContentView(mFrameLayout,lp);
    }
    
    /**
     * Returns true only when the image and every button were set up; a missing required key or a
     * bad image returns false at that point.
     */
    boolean parseAndProcessJson(String strJsonData) {
    	
    	JSONObject jsonObject;
    	
		JSONArray jsonArray ;
		String strImageURL = "", strImageURLDlg = "";
		
		try {
			// Only the first object of the top-level array is read; an empty array or text that is
			// not an array returns false.
			jsonArray= new JSONArray(strJsonData);
			jsonObject= jsonArray.getJSONObject(0);
			
		} catch (Exception e1) {
			Log.d(TAG, "parseAndProcessJson " + e1.getMessage());
			
			return false;
		}

		try {
			 // Only the part after the last slash is kept, so a value like img/news/a.png maps to
			 // a.png inside mStrDirPath; a missing imageUrl is only logged.
			 strImageURL = jsonObject.getString("imageUrl");
			 strImageURL = strImageURL.substring(strImageURL.lastIndexOf('/')+1);
		} catch (Exception e) {
			Log.d(TAG, "parseAndProcessJson " + e.getMessage());
	
		}

		try {
			// Unlike imageUrl, imageUrlDlg is required, because it names the image that is shown.
			strImageURLDlg = jsonObject.getString("imageUrlDlg");
			strImageURLDlg = strImageURLDlg.substring(strImageURLDlg.lastIndexOf('/')+1);
		} catch (Exception e) {
			Log.d(TAG, "parseAndProcessJson " + e.getMessage());
			return false;
		}
		
		String strFullPath = mStrDirPath + "/" + strImageURL ;
		
		// get full path of frame background image
		strFullPath = mStrDirPath + "/" + strImageURLDlg ;

		// load frame bitmap
		final Bitmap bmp = LoadImage(strFullPath);

		// A missing or undecodable dialog image ends parsing.
		if(null == bmp )
		{
			return false;
		}
        
        //get past in height and width for scaling
        final Display display = getWindowManager().getDefaultDisplay(); 
        final int width = display.getWidth();
        final int height = display.getHeight();   
        
        // Scale bitmap
        
        float fFactor;
        int dstWidth=0;
        int dstHeight=0;
        // The image is fitted to 90% of the display's shorter side, and width/nBoarderPercentage
        // is integer division. For a 1080x1920 portrait display and a 600x800 image: fFactor =
        // (1080-108)/600 = 1.62, giving a 972x1296 scaled bitmap.
        int nBoarderPercentage = 10;
        
        float bmpWidth = bmp.getWidth();
        float bmpHeight = bmp.getHeight(); 
        
        if (width<height) { //use width as the reference 
            fFactor = ((width - (width/nBoarderPercentage))/ bmpWidth);
            
        } else {
        	fFactor = ((height - (height/nBoarderPercentage))/ bmpHeight);
        }
        
        dstWidth = (int)( bmpWidth * fFactor );
        dstHeight = (int)( bmpHeight * fFactor );
        
        //Scale the bitmap
        final Bitmap bmpScaled;
        try {
        	// filter=false picks nearest pixels without smoothing; a zero width or height makes
        	// this throw, which is caught and ends parsing.
        	bmpScaled = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, false);
        } catch (Exception e1) {
        	Log.d(TAG, "Bitmap not created " + e1.getMessage());
        	return false;
        }

              
        mImageURLDlg.setImageBitmap(bmpScaled);
        
        //Add the image to frame
        mFrameLayout.addView(mImageURLDlg);
        
        // how many buttons
        
        int nNoOfbuttons = 0;
		try {
			// buttons gives the count N, and the loop reads keys x1..xN, y1..yN, width1..widthN
			// and height1..heightN, all in unscaled image pixels; zero adds no buttons.
			nNoOfbuttons = jsonObject.getInt("buttons");
		} catch (Exception e) {
			Log.d(TAG, "parseAndProcessJson " + e.getMessage());
			
			return false;
		}
        
        
        int x=0, y=0, width_button=0, height_button=0;
       
        String strKey;
        
        int nLeftMargin = 0;
		int nTopMargin = 0;
		
		// The image is centered, so its top-left corner sits at half the display size minus half
		// the scaled image size; hotspot offsets are measured from there.
		int nScaledImageWidth = bmpScaled.getWidth();
		int nScaledImageHeight = bmpScaled.getHeight();
		

        for (int i=1; i<=nNoOfbuttons; i++) {
        		
        		try {
        			strKey = "x" + i;
					x = jsonObject.getInt(strKey);
				} catch (Exception e1) {
					Log.d(TAG, "parseAndProcessJson " + e1.getMessage());
					
					return false;
				}
        		
        		try {
					strKey = "y" + i;
					y = jsonObject.getInt(strKey);
				} catch (Exception e) {
					Log.d(TAG, "parseAndProcessJson " + e.getMessage());
					
					return false;
				}
        		
        		try {
					strKey = "width" + i;
					width_button = jsonObject.getInt(strKey);
				} catch (Exception e) {
					Log.d(TAG, "parseAndProcessJson " + e.getMessage());
	
					return false;
				}
        		try {
					strKey = "height" + i;
					height_button = jsonObject.getInt(strKey);
				} catch (Exception e) {
					Log.d(TAG, "parseAndProcessJson " + e.getMessage());
	
					return false;
				}
        		
        		// Transparent buttons act as invisible hotspots over areas painted into the image.
        		final Button button = new Button(this);
        		button.setBackgroundColor(Color.TRANSPARENT);
          	
        		// Hotspot sizes use the same factor as the image so they stay aligned; a 100x50
        		// hotspot becomes 162x81 with fFactor 1.62.
        		width_button = (int)(width_button * fFactor );        		
        		height_button = (int) (height_button * fFactor);
        		
        		button.setWidth(width_button);
        		button.setHeight(height_button);
        		
        		final FrameLayout.LayoutParams lpButton = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lpButton.gravity = Gravity.LEFT|Gravity.TOP;
        	
				// With the example above and x = 100: 540 - 486 + 162 = 216 pixels from the left
				// edge.
				nLeftMargin = (int) ((width/2) - (nScaledImageWidth/2) + (x * fFactor));
				nTopMargin = (int) ((height/2) - (nScaledImageHeight/2) + (y * fFactor));     
		
				lpButton.leftMargin = nLeftMargin;
				lpButton.topMargin = nTopMargin;
				
        		// the last button gets no URL tag, so it closes the news
        		if ( i != nNoOfbuttons) {
            		// The targetUrl keys run from 1 to N-1; a missing one aborts parsing.
            		try {
						strKey = "targetUrl" + i;
						button.setTag(jsonObject.getString(strKey));
					} catch (Exception e) {
						Log.d(TAG, "parseAndProcessJson " + e.getMessage());
	
						return false;
					}        			
        		}
        		
        		// FrameLayout draws later children on top, so overlapping hotspots favour the
        		// higher index; every button shares this activity as click listener and is told
        		// apart only by its tag.
        		mFrameLayout.addView(button,lpButton);

				Log.d(TAG, "Button Added " +i + "leftMargin " + lpButton.leftMargin + "topMargin " + lpButton.topMargin);
				
        		
        		// Add the OnclickListener
        		button.setOnClickListener(this);
        		
        	}
        
        
    	

    	
    	return true;
    }

	
	
	  /**
	   * Set in onCreate; null turns off event logging.
	   */
	  public void setDataTrackingListener(DataTrackeringListener aListener){
	    	this.dataTrackingListener = aListener;
	    }
	    
	    
}
