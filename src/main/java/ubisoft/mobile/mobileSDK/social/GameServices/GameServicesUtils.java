package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Hashtable;

import ubisoft.mobile.mobileSDK.Utils;

/**
 * Static bridge from native code to game services through MsdkGameHelper. Results return
 * asynchronously through the native callbacks. Initialize must run first, since every method
 * except EnableLogs and GetCurrentPlayer dereferences m_Helper.
 */
public class GameServicesUtils
{
	/**
	 * Only the ordinals reach native code: SUCCESS is 0 and FAIL is 1. Reordering these constants
	 * changes the codes native code receives.
	 */
	enum ConnectionResult
	{
		MSDK_GAME_SERVICES_SUCCESS,
		MSDK_GAME_SERVICES_FAIL,
	}
	public static final int CLIENT_PLUS = 0x2;
	public static final int CLIENT_APPSTATE = 0x4;
	public static final int CLIENT_ALL = 0x7;
	/**
	 * Cache of achievements keyed by id. Empty means the next request loads them from the store,
	 * as after an unlock or increment. Each successful load clears it and refills it completely.
	 */
	static Hashtable<String, Achievement> m_AchievementCache = new Hashtable<String, Achievement>();
	private static String[] m_AdditionalScopes = null;
	private static MsdkGameHelper m_Helper = null;
	private static boolean m_logsEnabled = false;
	/**
	 * 3 is 0x1 | CLIENT_PLUS, so CLIENT_APPSTATE is not requested.
	 */
	private static int m_RequestedClients = 3;

	/*********************************************************************/
	/*                  Callbacks implemented in native code             */
	/*********************************************************************/
	
	// @param p_status
	// @param p_Friends
	public native static void FriendsCallback(int p_status, ArrayList<Person> p_Friends);
	
	// @param p_status
	// @param p_Achievements
	public native static void UserAchievementsCallback(int p_status, ArrayList<Achievement> p_Achievements);
	
	// p_status status code: ok (status == 0) or not. </br>
	// @param p_status
	public native static void UpdateAchievementCallback(int p_status);
	
	// @param p_status
	// @param p_Achievements
	public native static void GameAchievementsCallback(int p_status, ArrayList<Achievement> p_Achievements);
	
	// @param p_status
	public native static void ConnectionCallback(int p_status);
	
	/*********************************************************************/
	/*                    MsdkGameHelper listener                        */
	/*********************************************************************/
	
	private static class MsdkGameHelperListener implements MsdkGameHelper.GameHelperListener 
	{
		/* (non-Javadoc)
		 * @see ubisoft.mobile.mobileSDK.social.GameServices.MsdkGameHelper.GameHelperListener#onSignInFailed()
		 */
		@Override
		public void onSignInFailed() 
		{
			Log.w("MobileSDKAPI", "MsdkGameHelperListener.onSignInFailed: " + ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
			GameServicesUtils.ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_FAIL.ordinal());
		}
		
		/* (non-Javadoc)
		 * @see ubisoft.mobile.mobileSDK.social.GameServices.MsdkGameHelper.GameHelperListener#onSignInSucceeded()
		 */
		@Override
		public void onSignInSucceeded() 
		{
			Log.i("MobileSDKAPI", "MsdkGameHelperListener.onSignInSucceeded: " + ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
			GameServicesUtils.ConnectionCallback(ConnectionResult.MSDK_GAME_SERVICES_SUCCESS.ordinal());
		}
	}
	
	/*********************************************************************/
	/*                         Static Methods                            */
	/*********************************************************************/
	
	public static void Initialize()
	{
		Log.v("MobileSDKAPI", "Enter java GameServicesUtils.Initialize()");
		// The helper is tied to the activity current at this call. Calling Initialize again
		// replaces the helper and its listener.
		Activity currentActivity = Utils.GetGameActivity();
		m_Helper = new MsdkGameHelper(currentActivity);
		m_Helper.enableDebugLog(m_logsEnabled);
		m_Helper.setup(new MsdkGameHelperListener(), m_RequestedClients ,m_AdditionalScopes);
		Log.v("MobileSDKAPI", "Leave java GameServicesUtils.Initialize");
	}
	
	// p_Enable If true, the game helper logs debug information; applied at the next Initialize
	public static void EnableLogs(boolean p_Enable)
	{
		m_logsEnabled = p_Enable;
	}
	
	/**
	 * Signs in without user interaction only if the user consented earlier. The outcome reaches
	 * ConnectionCallback through the listener.
	 */
	public static void AutoConnect()
	{
		/*
		 *  We need to call onStart to sign in on Google Play automatically 
		 *  if the user has previously consented to sign in
		 */
		 m_Helper.onStart(Utils.GetGameActivity());
		 //when the user consented to sign in and the sign in process has successfully completed then
		 //m_Helper call the onSignInSucceeded method of the listerner
		
	}
	
	/**
	 * May start a sign-in activity. Its result must be forwarded through onActivityResult for the
	 * sign-in to finish.
	 */
	public static void Connect()
	{
		m_Helper.beginUserInitiatedSignIn();
	}
	
	public static void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		/*
		 *  pass the activity result to m_Helper for processing. If the outcome of the activity was a login operation,
		 *  and if login was successful, a call to onSignInSucceeded is made. Otherwise, a call to onSignInFailed
		 *  is made to notify that the user needs to sign in manually.
		 */
		m_Helper.onActivityResult(requestCode, responseCode, intent);
		
	}
	
	public static void onStop()
	{
		//When the user no longer need to interact with the game, call the onStop() method on your 
		//MsdkGameHelper instance to perform the necessary cleanup. 
		m_Helper.onStop();
	}
	
	/**
	 * Unlike the other methods, this is an instance method, yet it acts on the shared static
	 * helper.
	 */
	public void LogOut()
	{
		m_Helper.signOut();
	}
	public static void CallFriendsList()
	{
		// Basic callback using listener
		m_Helper.getPlusClient().loadVisiblePeople(new PlusClient.OnPeopleLoadedListener() 
		{
			@Override
			public void onPeopleLoaded(com.google.android.gms.common.ConnectionResult status, PersonBuffer personBuffer, String nextPageToken) 
			{
		        Log.v("MobileSDKAPI", "Enter onPeopleLoaded(" + status.isSuccess() + ", " + ((personBuffer == null) ? "null" : personBuffer.getCount()) + ", " + nextPageToken + ")");
		        ArrayList<Person> listPersons = new ArrayList<Person>();
		        Log.d("MobileSDKAPI", "------------- ");
		        // On failure or a null buffer the list stays empty, but FriendsCallback is still
		        // invoked.
		        if(status.isSuccess() && personBuffer != null)
				{
					for(Person person : personBuffer) 
					{
						//Social User ID
						Log.d("MobileSDKAPI","java: userid: " + person.getId());
						
						// Birth date
						Log.d("MobileSDKAPI","java: birthday: " + person.getBirthday());
						
						// Display Name
						Log.d("MobileSDKAPI","java: displayName: " + person.getDisplayName());
						
						// Gender
						Log.d("MobileSDKAPI","java: gender: " + person.getGender());
						
						// Language
						Log.d("MobileSDKAPI","java: language: " + person.getLanguage());
						
						// Nick name
						Log.d("MobileSDKAPI","java: nickname: " + person.getNickname());
						
						// +1 count
						Log.d("MobileSDKAPI","java: +1Count: " + person.getPlusOneCount());
						
						// url
						Log.d("MobileSDKAPI","java: url: " + person.getUrl());
						
						// url image
						Log.d("MobileSDKAPI","java: url image: " + ((person.getImage() == null) ? "null" : person.getImage().getUrl()));
						
						Log.d("MobileSDKAPI", "------------- ");
						
						listPersons.add(person);
					}
				}
				// 0 means success and 1 means failure. A success with a null buffer reports 0 with
				// an empty list.
				int compl = status.isSuccess() ? 0 : 1;
				FriendsCallback(compl, listPersons);
		        
			}
		}, 1, null);

	}
	
	/**
	 * Returns null when Initialize has not run, when there is no games client, or when there is no
	 * current player. It never throws for a missing helper.
	 */
	public static Player GetCurrentPlayer()
	{
		Log.d("MobileSDKAPI", "Enter java GameServicesUtils.GetCurrentPlayer()");
		Player currentPlayer = null;
		
		if(m_Helper == null)
		{
			Log.e("MobileSDKAPI", "Java GameServicesUtils.GetCurrentPlayer: m_Helper == null");
		}
		else if(m_Helper.getGamesClient() == null)
		{
			Log.e("MobileSDKAPI", "Java GameServicesUtils.GetCurrentPlayer: m_Helper.getGamesClient() == null");
		}
		else
		{
			currentPlayer = m_Helper.getGamesClient().getCurrentPlayer();
		}

		if(currentPlayer != null)
		{
			Log.d("MobileSDKAPI", "Leave java GameServicesUtils.GetCurrentPlayer: " + currentPlayer.getPlayerId());
		}
		else
		{
			Log.d("MobileSDKAPI", "Leave java GameServicesUtils.GetCurrentPlayer: null");
		}
		
		return currentPlayer;
	}
    
	/*********************************************************************/
	/*                         GameServices (API's)                      */
	/*********************************************************************/
    
    //unlock or increment an achievement
    public static void CallUpdateAchievement(final String p_achievementId, final int p_completion)
    {
		// With an empty cache, all achievements are loaded first. The update then happens
		// asynchronously inside the listener.
		if(m_AchievementCache.size() == 0)
		{
			//So we have to get them from the store
			m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener()
					{
						@Override
						public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer)
						{
							if(p_statusCode == GamesClient.STATUS_OK)
							{
								// The whole cache is replaced so entries missing from the store do
								// not linger.
								m_AchievementCache.clear();
								
								Achievement achievementToUpdate = null;
								for(Achievement achievement : p_buffer)
								{
									m_AchievementCache.put(achievement.getAchievementId(), achievement);
									
									if(achievement.getAchievementId().equals(p_achievementId))
									{
										achievementToUpdate = achievement;
									}
								}

								if(achievementToUpdate != null)
								{
									InternalUpdateAchievement(achievementToUpdate, p_completion);
								}
								else
								{
									// Callback codes: 0 means the request was sent, 1 means the id
									// is unknown, 2 means loading failed.
									UpdateAchievementCallback(1);// Achievement not found
								}
							}
							else
							{
								Log.w("MobileSDKAPI", "CallUpdateAchievement onAchievementsLoaded status code: " + p_statusCode);
								UpdateAchievementCallback(2);// Failed to fetch achievements
							}
						}
					}, true);
		}
		else
		{
			Achievement achievement = null;		
			if(m_AchievementCache.containsKey(p_achievementId))
			{
				achievement = m_AchievementCache.get(p_achievementId);
			}
			if(achievement != null)
			{
				InternalUpdateAchievement(achievement, p_completion);
			}
			else
			{
				// An unknown id is reported as 1 without reloading. Achievements absent from the
				// last load stay unknown until the cache is emptied.
				UpdateAchievementCallback(1);
			}

		}
    }
    
    private static void InternalUpdateAchievement(Achievement p_achievement, int p_completion)
    {
		Log.i("MobileSDKAPI", "java enter InternalUpdateAchievement(" + p_achievement.getAchievementId() + ", " + p_completion + ")");
    	// A standard achievement ignores p_completion and is unlocked outright.
    	if(p_achievement.getType() == Achievement.TYPE_STANDARD)
		{
    		m_Helper.getGamesClient().unlockAchievement(p_achievement.getAchievementId());
    		UpdateAchievementCallback(0);
		}
		else // Incremental achievement
		{		
			// p_completion is a percentage of the total steps, added to the current progress
			// rather than setting it. Example: 50 with 10 total steps adds 5; 33 gives 3.3,
			// truncated to 3; a small percentage can round down to 0.
			float percent = p_completion / 100.0f;
			int targetNumberOfSteps = p_achievement.getTotalSteps();
			
			int numberOfStepsToIncrement = (int) (targetNumberOfSteps * percent);
			m_Helper.getGamesClient().incrementAchievement(p_achievement.getAchievementId(), numberOfStepsToIncrement);
			// Reports 0 as soon as the request is issued, not when the server confirms it.
			UpdateAchievementCallback(0);
		}
		// The cached copy no longer matches the store: the next request loads it again
		m_AchievementCache.clear();
    }
    
    public static void CallUserAchievements()
    {    	
    	// Served from the cache when it is filled, so no store request is made.
    	if(!m_AchievementCache.isEmpty())
    	{
    		//Fill a new buffer that will be used as output in the callback
    		ArrayList<Achievement> listAchievements = new ArrayList<Achievement>();
    		for(Achievement achievement : m_AchievementCache.values())
    		{
				// Counts as earned when a standard achievement is unlocked or an incremental one
				// has at least one step.
				if(	(achievement.getType() == Achievement.TYPE_STANDARD && achievement.getState() == Achievement.STATE_UNLOCKED) ||
					(achievement.getType() == Achievement.TYPE_INCREMENTAL && achievement.getCurrentSteps() > 0))
    			{
    				listAchievements.add(achievement);
    			}
    		}
    		UserAchievementsCallback(0, listAchievements);
    	}
    	else
    	{
	    	m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener()
	    	{
				@Override
				public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer)
				{
					if(p_statusCode == GamesClient.STATUS_OK)
					{
						m_AchievementCache.clear();
						ArrayList<Achievement> listAchievements = new ArrayList<Achievement>();
						for(Achievement achievement : p_buffer)
						{
							m_AchievementCache.put(achievement.getAchievementId(), achievement);
		    				Log.d("MobileSDKAPI", "Game achievement id: " + achievement.getAchievementId());
		    				Log.d("MobileSDKAPI", "     ach name : " + achievement.getName());
		    				Log.d("MobileSDKAPI", "     ach type : " + achievement.getType());
		    				Log.d("MobileSDKAPI", "     ach desc : " + achievement.getDescription());
		    				Log.d("MobileSDKAPI", "     ach revealed uri : " + achievement.getRevealedImageUri());
		    				if(	(achievement.getType() == Achievement.TYPE_STANDARD && achievement.getState() == Achievement.STATE_UNLOCKED) ||
		    					(achievement.getType() == Achievement.TYPE_INCREMENTAL && achievement.getCurrentSteps() > 0))
		    				{
		    					listAchievements.add(achievement);
		    				}
						}
						UserAchievementsCallback(0, listAchievements);
					}
					else
					{
						Log.w("MobileSDKAPI", "CallUserAchievements onAchievementsLoaded status code: " + p_statusCode);
						// Failure passes a null list, unlike FriendsCallback, which always gets a
						// list.
						UserAchievementsCallback(1, null);
					}
				}
	    	}
	    	, true);
    	}
    }
    
    public static void CallGameAchievements()
    {    	
    	if(!m_AchievementCache.isEmpty())
    	{
    		//Fill a new buffer that will be used as output in the callback
    		ArrayList<Achievement> listAchievements = new ArrayList<Achievement>();
			// Every achievement is returned unfiltered, in Hashtable iteration order rather than
			// store order.
			for(Achievement achievement : m_AchievementCache.values())
			{
				listAchievements.add(achievement);
			}
			GameAchievementsCallback(0, listAchievements);
    	}
    	else
    	{
	    	m_Helper.getGamesClient().loadAchievements(new OnAchievementsLoadedListener()
	    	{
				@Override
				public void onAchievementsLoaded(int p_statusCode, AchievementBuffer p_buffer)
				{
					if(p_statusCode == GamesClient.STATUS_OK)
					{
						m_AchievementCache.clear();
						
						ArrayList<Achievement> listAchievements = new ArrayList<Achievement>();
						for(Achievement achievement : p_buffer)
						{
							m_AchievementCache.put(achievement.getAchievementId(), achievement);
		    				Log.d("MobileSDKAPI", "Game achievement id: " + achievement.getAchievementId());
		    				Log.d("MobileSDKAPI", "     ach name : " + achievement.getName());
		    				Log.d("MobileSDKAPI", "     ach type : " + achievement.getType());
		    				Log.d("MobileSDKAPI", "     ach desc : " + achievement.getDescription());
		    				Log.d("MobileSDKAPI", "     ach revealed uri : " + achievement.getRevealedImageUri());
		    				listAchievements.add(achievement);
						}
						GameAchievementsCallback(0, listAchievements);
					}
					else
					{
						Log.w("MobileSDKAPI", "GameAchievements onAchievementsLoaded status code: " + p_statusCode);
						GameAchievementsCallback(1, null);

					}
				}
	    	}
	    	, true);
    	}
    }
    
    /**
     * The score arrives as a string and must parse as a long, for example "1500" becomes 1500. A
     * non-numeric or out-of-range value is only logged: nothing is submitted and no callback
     * follows.
     */
    public static void CallSubmitScore(String p_leaderboardId, final String p_score)
    {
    	try
    	{
        	final long score = Long.parseLong(p_score);
        	m_Helper.getGamesClient().submitScore(p_leaderboardId, score);
    	}
    	catch (NumberFormatException e)
    	{
    		Log.e("MobileSDKAPI", "java CallSubmitScore NumberFormatException error: " + e.getMessage());
    	}
    
    }
}
