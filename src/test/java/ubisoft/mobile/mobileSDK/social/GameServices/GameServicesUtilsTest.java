/*
 * Robolectric tests for GameServicesUtils. It signs the player in to Play Games and loads friends,
 * achievements and scores, reporting each result to the game as a NativeGame call whose first
 * argument is a status code. setUp seeds PlayServicesStandIn with three achievements. It also
 * clears the static achievement cache and the static m_Helper, so a sign-in or cached list cannot
 * carry over between tests. Tests set loadStatus to 1 to make loads fail. signIn marks the player
 * signed in before Initialize and AutoConnect, so the connection needs no sign-in screen.
 */
package ubisoft.mobile.mobileSDK.social.GameServices;

import android.app.Activity;

import com.google.android.gms.common.PlayServicesStandIn;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.plus.model.people.Person;

import java.util.List;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ubisoft.mobile.mobileSDK.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameServicesUtilsTest {
	private final Player m_player = new Player("player-1");
	private Activity m_game;

	@Before
	public void setUp() {
		NativeGame.clear();
		PlayServicesStandIn.reset();
		// The three are checked by index 0, 1 and 2 below. Only the incremental one has steps, 10
		// in all.
		PlayServicesStandIn.achievements.add(new Achievement("ach.std", "First win", Achievement.TYPE_STANDARD, 0));
		PlayServicesStandIn.achievements.add(new Achievement("ach.inc", "Ten wins", Achievement.TYPE_INCREMENTAL, 10));
		PlayServicesStandIn.achievements.add(new Achievement("ach.none", "Untouched", Achievement.TYPE_STANDARD, 0));
		GameServicesUtils.m_AchievementCache.clear();
		ReflectionHelpers.setStaticField(GameServicesUtils.class, "m_Helper", null);
		m_game = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.SetGameActivity(m_game);
	}

	private static Object last(String p_name) {
		return NativeGame.last(p_name).args[0];
	}

	private void signIn() {
		PlayServicesStandIn.signIn(m_player);
		GameServicesUtils.Initialize();
		GameServicesUtils.AutoConnect();
	}

	@Test
	public void signInThroughTheSignInActivity() {
		assertNull(GameServicesUtils.GetCurrentPlayer());
		GameServicesUtils.EnableLogs(true);
		GameServicesUtils.Initialize();
		// With no player signed in, AutoConnect should report 1 without sending the sign-in
		// intent; only Connect sends it.
		GameServicesUtils.AutoConnect();
		assertEquals(1, last("ConnectionCallback"));
		assertNull(shadowOf(m_game).getLastIntentSenderRequest());

		GameServicesUtils.Connect();
		int requestCode = shadowOf(m_game).getLastIntentSenderRequest().requestCode;
		// A cancelled result reports 1 again. After the player signs in, an OK result for the same
		// request code reports 0 and sets the current player.
		GameServicesUtils.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(1, last("ConnectionCallback"));
		GameServicesUtils.Connect();
		PlayServicesStandIn.signIn(m_player);
		GameServicesUtils.onActivityResult(requestCode, Activity.RESULT_OK, null);
		assertEquals(0, last("ConnectionCallback"));
		assertSame(m_player, GameServicesUtils.GetCurrentPlayer());

		// onStop drops the current player, yet AutoConnect should reconnect silently with 0 while
		// the player stays signed in. After LogOut it should report 1. The count of 2 shows LogOut
		// sent no call of its own.
		GameServicesUtils.onStop();
		assertNull(GameServicesUtils.GetCurrentPlayer());
		NativeGame.clear();
		GameServicesUtils.AutoConnect();
		assertEquals(0, last("ConnectionCallback"));
		new GameServicesUtils().LogOut();
		GameServicesUtils.AutoConnect();
		assertEquals(1, last("ConnectionCallback"));
		assertEquals(2, NativeGame.calls().size());
	}

	@Test
	public void friendsList() {
		PlayServicesStandIn.people.add(new Person("p1", "Ann"));
		PlayServicesStandIn.people.add(new Person("p2", "Bob"));
		signIn();
		GameServicesUtils.CallFriendsList();
		NativeGame.Call call = NativeGame.last("FriendsCallback");
		assertEquals(0, call.args[0]);
		assertEquals(PlayServicesStandIn.people, call.args[1]);
		// A failed friends load should report 1 with an empty list, not the people loaded before.
		PlayServicesStandIn.loadStatus = 1;
		GameServicesUtils.CallFriendsList();
		assertEquals(1, last("FriendsCallback"));
		assertEquals(0, ((List<?>) NativeGame.last("FriendsCallback").args[1]).size());
	}

	@Test
	public void updateAchievementUnlocksOrAdvances() {
		signIn();
		PlayServicesStandIn.loadStatus = 1;
		// A failed load at this point is expected to give 2; the same update once loading works
		// gives 0.
		GameServicesUtils.CallUpdateAchievement("ach.inc", 50);
		assertEquals(2, last("UpdateAchievementCallback"));
		PlayServicesStandIn.loadStatus = 0;
		GameServicesUtils.CallUpdateAchievement("ach.inc", 50);
		assertEquals(0, last("UpdateAchievementCallback"));
		GameServicesUtils.CallUpdateAchievement("ach.std", 10);
		assertEquals(Achievement.STATE_UNLOCKED, PlayServicesStandIn.achievements.get(0).getState());
		// Percentages become steps of the 10-step achievement and add up: 50 gives 5, then 33
		// gives 3.3 and 1 gives 0.1, taken as 3 and 0, so 5 becomes 8. A standard achievement
		// should unlock even at 10 percent.
		assertEquals(5, PlayServicesStandIn.achievements.get(1).getCurrentSteps());
		GameServicesUtils.CallUpdateAchievement("ach.inc", 33);
		GameServicesUtils.CallUpdateAchievement("ach.inc", 1);
		assertEquals(8, PlayServicesStandIn.achievements.get(1).getCurrentSteps());

		// After CallGameAchievements, an unknown id should report 1 even while loads fail, unlike
		// the 2 from the first failed load.
		GameServicesUtils.CallGameAchievements();
		PlayServicesStandIn.loadStatus = 1;
		GameServicesUtils.CallUpdateAchievement("ach.unknown", 100);
		assertEquals(1, last("UpdateAchievementCallback"));
	}

	@Test
	public void userAchievementsAreTheBegunOnesFromTheCache() {
		signIn();
		// Only achievements unlocked or advanced count as the player's, so two of the three here.
		PlayServicesStandIn.achievements.get(0).unlock();
		PlayServicesStandIn.achievements.get(1).increment(2);
		GameServicesUtils.CallUserAchievements();
		assertEquals(2, ((List<?>) NativeGame.last("UserAchievementsCallback").args[1]).size());
		PlayServicesStandIn.achievements.get(2).unlock();
		// With loading failing, the request should still report 0 with the two cached entries, so
		// the third one unlocked since is not yet seen.
		PlayServicesStandIn.loadStatus = 1;
		GameServicesUtils.CallUserAchievements();
		assertEquals(0, last("UserAchievementsCallback"));
		assertEquals(2, ((List<?>) NativeGame.last("UserAchievementsCallback").args[1]).size());
		// An update through the cache is seen by the next request
		PlayServicesStandIn.loadStatus = 0;
		GameServicesUtils.CallUpdateAchievement("ach.none", 100);
		GameServicesUtils.CallUserAchievements();
		assertEquals(3, ((List<?>) NativeGame.last("UserAchievementsCallback").args[1]).size());
	}

	@Test
	public void gameAchievementsAreAllOfThem() {
		signIn();
		GameServicesUtils.CallGameAchievements();
		assertEquals(0, last("GameAchievementsCallback"));
		assertEquals(3, ((List<?>) NativeGame.last("GameAchievementsCallback").args[1]).size());
	}

	@Test
	public void submitScoreParsesTheScore() {
		signIn();
		// A score that is not a number should be skipped, leaving only 1500 stored for the board.
		GameServicesUtils.CallSubmitScore("board", "1500");
		GameServicesUtils.CallSubmitScore("board", "abc");
		assertEquals(Long.valueOf(1500), PlayServicesStandIn.scores.get("board"));
		assertEquals(1, PlayServicesStandIn.scores.size());
	}
}
