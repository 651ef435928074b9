package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ubisoft.mobile.mobileSDK.FacebookBindings;
import ubisoft.mobile.mobileSDK.Iab.GooglePlay.IabGooglePlayUtils;
import ubisoft.mobile.mobileSDK.Iab.Samsung.IabSamsungUtils;
import ubisoft.mobile.mobileSDK.Utils;
import ubisoft.mobile.mobileSDK.social.GameServices.GameServicesUtils;

/**
 * The game's part: hands itself to the SDK and sets up game services when created, and forwards
 * activity results to the SDK's bridges.
 */
public class GameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.SetGameActivity(this);
		// Results are forwarded to game services below, so they are set up first.
		GameServicesUtils.Initialize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookBindings.onActivityResult(requestCode, resultCode, data);
		IabGooglePlayUtils.Iab_onActivityResult(requestCode, resultCode, data);
		IabSamsungUtils.onActivityResult(requestCode, resultCode, data);
		GameServicesUtils.onActivityResult(requestCode, resultCode, data);
	}
}
