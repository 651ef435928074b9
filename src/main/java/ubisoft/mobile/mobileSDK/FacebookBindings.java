/*
 * Bridges native game code to the Facebook SDK: native code calls these static methods to log in,
 * show dialogs and run Graph API requests, and each outcome returns later through a native
 * callback tagged with the caller's request id. All of them share the static s_session, so
 * FacebookAuthorize or FacebookAutoConnect must run before dialogs, Graph requests or logout. The
 * game activity must forward its results to onActivityResult so logins and permission requests can
 * finish. Dialogs are built on the main looper, Graph requests run on their own thread, and a
 * permission error there asks for a publish permission and lets SessionCallBack rerun the request.
 */
package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FacebookBindings {
	/**
	 * Replaced by each FacebookAuthorize or FacebookAutoConnect call, so dialogs, Graph requests
	 * and logout use the session built most recently.
	 */
	private static Session s_session;
	/**
	 * The callback of the latest login; GraphApiRequestRunnable reuses it to wait for the outcome
	 * of a permission request.
	 */
	private static SessionCallBack s_sessionCallBack;
	
	public static native void InitEnv();
	
	/**
	 * Returns at once; OpenFacebookFeedDialogHandler builds and shows the dialog on the main
	 * thread, and the result later reaches FacebookRequestDialogCallback with this requestId.
	 */
	public static void OpenFeedDialog(Bundle params, byte requestId) {
		Log.i("MobileSDKAPI", "Enter FacebookBindings.OpenFeedDialog(3" + params + ", " + requestId + ")");

		// var to pass the parent handler data to the handler
        Handler handler = new OpenFacebookFeedDialogHandler(Utils.GetGameActivity().getMainLooper(), requestId, params);

        // send a new message to open the facebook dialog in the UI thread
        handler.sendMessage(handler.obtainMessage());		
		
        Log.i("MobileSDKAPI", "Leave FacebookBindings.OpenFeedDialog");
	}
	
	/**
	 * Same pattern as OpenFeedDialog, with the result sent to FacebookInviteCallback; extraDatas
	 * holds keys and values in alternating slots.
	 */
	public static void OpenFacebookRequestDialog(byte requestId, String message, String title, String[] extraDatas) {
		// var to pass the parent handler data to the handler
		Handler handler = new OpenFacebookRequestDialogHandler(Utils.GetGameActivity().getMainLooper(), requestId, message, title, extraDatas);

		// send a new message to open the facebook dialog in the UI thread
		handler.sendMessage(handler.obtainMessage());		
	}
	
	/**
	 * Builds a new session for p_appId and opens it for reading only while it is still unopened
	 * (CREATED, or CREATED_TOKEN_LOADED when a token was cached). The result arrives
	 * asynchronously through SessionCallBack with autoconnect false. In any other state only a
	 * warning is logged.
	 */
	public static void FacebookAuthorize(String p_appId, byte p_requestId) {
		Log.v("MobileSDKAPI", "Enter FacebookBindings.FacebookAuthorize(" + p_appId + ", " + p_requestId + ")");
		
		Activity activity = Utils.GetGameActivity();
		if (activity != null) {
			Session.Builder sessionBuilder = new Session.Builder(activity);
			sessionBuilder.setApplicationId(p_appId);
			s_session = sessionBuilder.build();

			if (s_session.getState() == SessionState.CREATED
					|| s_session.getState() == SessionState.CREATED_TOKEN_LOADED) {
				Session.OpenRequest openRequest = new Session.OpenRequest(activity);
				// The installed Facebook app is tried first, and the web login dialog is used when
				// that is not possible.
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				s_sessionCallBack = new SessionCallBack(p_requestId, p_appId, false);
				// The callback is registered before openForRead so it sees every state change that
				// opening causes.
				s_session.addCallback(s_sessionCallBack);
				s_session.openForRead(openRequest);
			} else {
				Log.w(Utils.TAG, "Invalid state while creating facebook Session instance : " + s_session.getState().name());
			}
		} else {
			Log.e("MobileSDKAPI", "Null Activity : You need to initialise the mobile SDK before calling: FacebookBindings.FacebookAuthorize");
		}
		
		Log.v("MobileSDKAPI", "Leave FacebookBindings.FacebookAuthorize");
	}

	/**
	 * Reopens a session only when a token from an earlier login was cached. Otherwise it reports
	 * "fail" immediately with autoconnect true, so native code can tell this from an interactive
	 * login.
	 */
	public static void FacebookAutoConnect(String p_appId, byte p_requestId) {
		Log.v("MobileSDKAPI", "Enter FacebookBindings.FacebookAutoConnect(" + p_appId + ", " + p_requestId + ")");
		
		Activity activity = Utils.GetGameActivity();
		if (activity != null) {			
			Session.Builder sessionBuilder = new Session.Builder(activity);
			sessionBuilder.setApplicationId(p_appId);
			s_session = sessionBuilder.build();
			
			if (s_session.getState() == SessionState.CREATED_TOKEN_LOADED) {
				Session.OpenRequest openRequest = new Session.OpenRequest(activity);
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				s_sessionCallBack = new SessionCallBack(p_requestId, p_appId, true);
				s_session.addCallback(s_sessionCallBack);
				s_session.openForRead(openRequest);
			} else {
				Log.w(Utils.TAG, "Impossible to autoconnect !!");
				FacebookCallback("fail", p_requestId, p_appId, s_session.getAccessToken(), true);
			}
		} else {
			Log.e("MobileSDKAPI", "Null Activity : You need to initialise the mobile SDK before calling: FacebookBindings.FacebookAuthorize");
		}
		
		Log.v("MobileSDKAPI", "Leave FacebookBindings.FacebookAuthorize");
	}
	
	/**
	 * Logins and permission requests return through activity results, and the session needs them
	 * to reach its next state. Results that arrive before any session exists are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("MobileSDKAPI", "-> FacebookBindings.onActivityResult");

		if( s_session != null )	{
			s_session.onActivityResult(Utils.GetGameActivity(), requestCode, resultCode, data);
		}

		Log.d("MobileSDKAPI", "<- FacebookBindings.onActivityResult");
	}
	
	/**
	 * Any method name other than the exact strings "GET" and "DELETE", including "get", becomes
	 * POST. The request is bound to the s_session current at this call, and GraphAPICallback is
	 * invoked from the worker thread.
	 */
	public static void GraphAPIRequest(String graphPath, Bundle params, String httpMethodName, byte requestId) {
		HttpMethod httpMethod;
		if(httpMethodName.equals("GET"))
			httpMethod = HttpMethod.GET;
		else if(httpMethodName.equals("DELETE"))
			httpMethod = HttpMethod.DELETE;
		else
			httpMethod = HttpMethod.POST;
		Request request = new Request(s_session, graphPath, params, httpMethod);
		
		// Do not block UI thread !! Start a classic thread for that
    	Thread t = new Thread(new GraphApiRequestRunnable(request, requestId));
    	t.start();
	}

	/**
	 * Clearing the token also means a later FacebookAutoConnect finds no cached token and reports
	 * "fail".
	 */
	public static void FacebookLogout() {
		s_session.closeAndClearTokenInformation();
	}
	
	/**
	 * FacebookCallback gets "success" or "fail". The invite and feed callbacks get 0 for success,
	 * 1 for cancel and 2 for failure. GraphAPICallback gets true with the response JSON, or false
	 * with an empty string.
	 */
	public static native void FacebookCallback(String result, byte requestId, String appId, String token, boolean autoconnect);
	public static native void FacebookInviteCallback(byte requestId, int result);
	public static native void FacebookRequestDialogCallback(byte requestId, int result);
	public static native void GraphAPICallback(boolean result, String data, byte requestId);
	
	/**
	 * Works in two modes. In login mode (m_req null) it reports the first OPENED or CLOSED family
	 * state through FacebookCallback and then unregisters. In permission mode (m_req set) the next
	 * state change decides whether the pending Graph request is rerun or failed.
	 */
	private static class SessionCallBack implements Session.StatusCallback {
		/**
		 * Request id of the pending Graph request, kept apart from m_requestId, which belongs to
		 * the login.
		 */
		private byte m_reqId;
		private byte m_requestId;
		private String m_appId;
		private Request m_req;
		private boolean m_autoconnect;
		public SessionCallBack(byte p_requestId, String p_appId, boolean p_autoconnect) {
			m_requestId = p_requestId;
			m_appId = p_appId;
			m_autoconnect = p_autoconnect;
			m_req = null;
		}
		
		/**
		 * Must be called before requestNewPublishPermissions, so the request is stored and the
		 * callback is listening when the new state arrives.
		 */
		public void AfterNewPermissionLaunchRequest(Request req, byte reqId) {
			m_req = req;
			m_reqId = reqId;
			// A successful login unregistered this callback: listen again for the permission's outcome
			s_session.addCallback(this);
		}
		
		/**
		 * States outside those tested below, such as OPENING, are ignored and leave the callback
		 * registered.
		 */
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("MobileSDKAPI", "Facebook : Status of the session changed: " + state.name());
			
			// OPENED_TOKEN_UPDATED means the permission was granted, so the stored request reruns
			// on a new thread. Any other state reports failure for it. m_req is then cleared so
			// later changes fall back to login mode.
			if( m_req != null ) {
				if( state == SessionState.OPENED_TOKEN_UPDATED ) {
					new Thread(new GraphApiRequestRunnable(m_req, m_reqId)).start();
				} else {
					GraphAPICallback(false, "", m_reqId);
				}
				m_req = null;
				session.removeCallback(this);
			} else if (state == SessionState.OPENED
					|| state == SessionState.OPENED_TOKEN_UPDATED) {
				Log.d("MobileSDKAPI", "Facebook login success");
				FacebookCallback("success", m_requestId, m_appId, session.getAccessToken(), m_autoconnect);
				session.removeCallback(this);
			} else if (state == SessionState.CLOSED
					|| state == SessionState.CLOSED_LOGIN_FAILED) {
				Log.d("MobileSDKAPI", "Facebook login fail");

				FacebookCallback("fail", m_requestId, m_appId, session.getAccessToken(), m_autoconnect);
				session.removeCallback(this);

			}
		}		
	}
	
	/**
	 * Each instance carries one dialog's arguments and is sent one message, so handleMessage
	 * builds and shows the dialog once on the main looper.
	 */
	static class OpenFacebookRequestDialogHandler extends Handler {
		byte m_requestId;
		String m_message, m_title;
		String[] m_extraDatas;

		OpenFacebookRequestDialogHandler(Looper looper, byte requestId, String message, String title, String[] extraDatas) {
			super(looper);
			m_requestId = requestId;
			m_message = message;
			m_title = title;
			m_extraDatas = extraDatas;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle params = new Bundle();
			params.putString("message", m_message);
			params.putString("title", m_title);

			String extraDatas = null;
			// Pairs are joined into a JSON object: {"level","3","mode","hard"} gives {"level":"3",
			// "mode":"hard"}, with quote escaping each string. A null or empty array leaves "data"
			// out.
			if( m_extraDatas != null && m_extraDatas.length > 0 )	{
				extraDatas = "{";
	
				for (int i = 0; i < m_extraDatas.length; i += 2) {
					if (i > 0) {
						extraDatas += ", ";
					}
					String key = m_extraDatas[i];
					String value = m_extraDatas[i + 1];
					extraDatas += JSONObject.quote(key) + ":" + JSONObject.quote(value);
				}
				extraDatas += "}";
				Log.v("MobileSDKAPI", "Extra data: " + extraDatas);
			}
			
			if( extraDatas != null )	{
				params.putString("data", extraDatas);
			}

			WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(), s_session, params))
            .setOnCompleteListener(new OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // A FacebookOperationCanceledException maps to 1 and other errors to 2. With
                    // no error, a missing "request" value is also reported as 1.
                    if (error != null) {
                        if (error instanceof FacebookOperationCanceledException) {
            				FacebookInviteCallback(m_requestId, 1);
                        } else {
            				FacebookInviteCallback(m_requestId, 2);
                        }
                    } else {
                        final String requestId = values.getString("request");
                        if (requestId != null) {
            				FacebookInviteCallback(m_requestId, 0);
                        } else {
            				FacebookInviteCallback(m_requestId, 1);
                        }
                    }                   
                }

            })
            .build();
			
			requestsDialog.show();
		}
	};
	
	/**
	 * Same one-shot pattern as OpenFacebookRequestDialogHandler, for the feed dialog built from
	 * the caller's Bundle.
	 */
	static class OpenFacebookFeedDialogHandler extends Handler {
		byte m_requestId;
		Bundle m_params;

		OpenFacebookFeedDialogHandler(Looper looper, byte requestId, Bundle params) {
			super(looper);
			
			m_requestId = requestId;
			m_params = params;
		}

		@Override
		public void handleMessage(Message msg) {

			// Create the feed dialog
	        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(Utils.GetGameActivity(), s_session, m_params))
	            .setOnCompleteListener(new OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values, FacebookException error) {
	                    if (error == null) {
	                        // When the story is posted, report the success
	                        final String postId = values.getString("post_id");
	                        if (postId != null) {
	        					FacebookRequestDialogCallback(m_requestId, 0);//SUCCESS
	                        } else {
	                            // User clicked the Cancel button
		        				FacebookRequestDialogCallback(m_requestId, 1); //CANCEL
	                        }
	                    } else if (error instanceof FacebookOperationCanceledException) {
	                        // User clicked the "x" button
	                        FacebookRequestDialogCallback(m_requestId, 1); //CANCEL
	                    } else {
	                        // Generic, ex: network error
	        				FacebookRequestDialogCallback(m_requestId, 2);//FAILED
	                    }
	                }

	            })
	            .build();
			
			feedDialog.show();
		}
	};
	
	/**
	 * Runs one Graph request on a worker thread. Success sends the response's inner JSON. A
	 * PERMISSION error sends no callback yet and instead asks for a publish permission; the result
	 * then comes from SessionCallBack. Any other error reports false.
	 */
	private static class GraphApiRequestRunnable implements Runnable {
    	Request m_req;
    	byte m_reqId;
    	GraphApiRequestRunnable(Request req, byte reqId) { m_req = req; m_reqId = reqId; }
		public void run() {
			Log.i("MobileSDKAPI", "Running facebook request ID : " + m_reqId);

    		Response resp = m_req.executeAndWait();
			FacebookRequestError error = resp.getError();
			if (error == null) {
				Log.i("MobileSDKAPI", "Success of the facebook request ID : " + m_reqId);
				GraphAPICallback(true, resp.getGraphObject().getInnerJSONObject().toString(), m_reqId);
			} else {
				Log.e("MobileSDKAPI", "Error description : " + error.getErrorMessage());
				if (error.getCategory() == FacebookRequestError.Category.PERMISSION) {//Authorisation failed
					 //try to give permission to publish datas on facebook
					String message = error.getErrorMessage();
					// For a message ending "permission: publish_actions", id moves past
					// "permission:" (11 chars) and the space, so substring yields
					// "publish_actions".
					int id = message.indexOf("permission:");
					if(id > -1) {
						id += "permission:".length() + 1;//+1 for the space after ':'
						String permission = message.substring(id);
						Log.d("MobileSDKAPI", "Try to add the permission : " + permission + " to the facebook session");
						// Only names starting with "publish_" are requested, because
						// requestNewPublishPermissions is the call used.
						if(permission.startsWith("publish_")) {
							// Stores the request before asking for the permission, so the callback
							// is ready when the session changes state.
							s_sessionCallBack.AfterNewPermissionLaunchRequest(m_req, m_reqId);
							List<String> permissions = new LinkedList<String>();
							permissions.add(permission);	
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(Utils.GetGameActivity(), permissions);
							s_session.requestNewPublishPermissions(newPermissionsRequest);
						}
					} else {//have no clue why the error it, so just try to pop the permission pop up
						Log.d("MobileSDKAPI", "Try to add the permission : \"publish_stream\" to the facebook session");
						s_sessionCallBack.AfterNewPermissionLaunchRequest(m_req, m_reqId);
						List<String> permissions = new LinkedList<String>();
						permissions.add("publish_stream");
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(Utils.GetGameActivity(), permissions);
						s_session.requestNewPublishPermissions(newPermissionsRequest);
					}
				} else {
					Log.e("MobileSDKAPI", "Fail of the facebook request ID : " + m_reqId + " error code(" + error.getErrorCode() + ", " + error.getSubErrorCode() + ")");
					GraphAPICallback(false, "", m_reqId);
				}
			}
		}
	}
}
