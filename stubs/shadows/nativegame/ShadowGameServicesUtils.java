/*
 * Native side of GameServicesUtils (stand-in): see NativeGame.
 */
package nativegame;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ubisoft.mobile.mobileSDK.social.GameServices.GameServicesUtils;

/**
 * These record the status and the list object as given, instead of passing them to native code.
 */
@Implements(GameServicesUtils.class)
public class ShadowGameServicesUtils {
	@Implementation
	public static void FriendsCallback(int p_status, ArrayList<Person> p_Friends) {
		NativeGame.record("FriendsCallback", p_status, p_Friends);
	}

	@Implementation
	public static void UserAchievementsCallback(int p_status, ArrayList<Achievement> p_Achievements) {
		NativeGame.record("UserAchievementsCallback", p_status, p_Achievements);
	}

	@Implementation
	public static void UpdateAchievementCallback(int p_status) {
		NativeGame.record("UpdateAchievementCallback", p_status);
	}

	@Implementation
	public static void GameAchievementsCallback(int p_status, ArrayList<Achievement> p_Achievements) {
		NativeGame.record("GameAchievementsCallback", p_status, p_Achievements);
	}

	@Implementation
	public static void ConnectionCallback(int p_status) {
		NativeGame.record("ConnectionCallback", p_status);
	}
}
