/*
 * Exercises FacebookBindings under Robolectric against an in-process HTTP server on a free local
 * port, set as the Graph URL so every Graph request is recorded in m_seen and answered with canned
 * JSON. No real login screen is shown: each test reads the authorize intent the bindings start and
 * feeds a result back through onActivityResult. Calls into native code are captured by NativeGame
 * and read back with last or await. setUp runs before each test because it resets NativeGame, sets
 * the game activity and starts the server that tearDown stops.
 */
package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookBindingsTest {
	/**
	 * Requests the server received, one entry per request as "METHOD path?decoded-query", in
	 * arrival order. Writes are guarded by the list's own monitor because HttpServer handles
	 * exchanges on its dispatcher thread, not the test thread.
	 */
	private final List<String> m_seen = new ArrayList<String>();
	private HttpServer m_graph;
	private Activity m_game;

	@Before
	public void setUp() throws Exception {
		NativeGame.clear();
		m_game = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.SetGameActivity(m_game);
		// Port 0 lets the OS pick a free port, and the backlog of 0 takes the system default.
		m_graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_graph.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String query = exchange.getRequestURI().getRawQuery();
				if (query == null) {
					// POST requests carry their parameters in the body instead of the query
					// string, and the \A delimiter makes next() return the whole body as one
					// token.
					query = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				}
				String path = exchange.getRequestURI().getPath();
				// For example, a GET to /me with fields=name and token tok-1 is recorded as "GET
				// /me?fields=name&access_token=tok-1", which graphRequestsAndTheirMethods asserts.
				String seen = exchange.getRequestMethod() + " " + path + "?" + URLDecoder.decode(query, "UTF-8");
				synchronized (m_seen) {
					m_seen.add(seen);
				}
				// Default success body for any path; the branches below replace it with an error
				// body.
				String answer = "{\"id\":\"1\",\"name\":\"Ann\"}";
				if (path.equals("/fail")) {
					answer = "{\"error\":{\"message\":\"boom\",\"code\":1}}";
				} else if (path.equals("/me/scores") && !seen.contains("access_token=tok-2")) {
					answer = "{\"error\":{\"message\":\"(#200) Requires extended permission: publish_actions\",\"code\":200}}";
				} else if (path.equals("/me/nomarker")) {
					answer = "{\"error\":{\"message\":\"(#10) denied\",\"code\":10}}";
				}
				byte[] body = answer.getBytes("UTF-8");
				// The status follows the body: any body containing "error" gets 400, the default
				// body gets 200.
				exchange.sendResponseHeaders(answer.contains("error") ? 400 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		m_graph.start();
		// Sends the Facebook SDK's Graph requests to this server, using the port the OS assigned
		// at create.
		Settings.setGraphUrl("http://127.0.0.1:" + m_graph.getAddress().getPort());
	}

	@After
	public void tearDown() {
		m_graph.stop(0);
	}

	/**
	 * Consumes the next activity the bindings started for a result and checks it is the SDK's
	 * authorize request. It fails if none was started, so each login step must call this exactly
	 * once.
	 */
	private Intent loginScreen() {
		ShadowActivity.IntentForResult started = shadowOf(m_game).getNextStartedActivityForResult();
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, started.requestCode);
		return started.intent;
	}

	/**
	 * Answers the authorize activity as if it had returned, with the token in the access_token
	 * extra; a cancel passes a null token.
	 */
	private void answerLogin(int p_resultCode, String p_token) {
		FacebookBindings.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, p_resultCode, new Intent().putExtra("access_token", p_token));
	}

	/**
	 * Completes a successful authorization with app id app1, request id 3 and token tok-1. Most
	 * tests start here, so their Graph requests carry access_token=tok-1.
	 */
	private void logIn() {
		FacebookBindings.FacebookAuthorize("app1", (byte) 3);
		loginScreen();
		answerLogin(Activity.RESULT_OK, "tok-1");
	}

	/**
	 * Clears NativeGame first so await sees this request's callback rather than an earlier one.
	 * Returns the callback arguments: success flag, response body and request id 8.
	 */
	private Object[] graph(String p_path, String p_method) {
		NativeGame.clear();
		Bundle params = new Bundle();
		params.putString("fields", "name");
		FacebookBindings.GraphAPIRequest(p_path, params, p_method, (byte) 8);
		return NativeGame.await("GraphAPICallback").args;
	}

	@Test
	public void authorizeOpensTheSessionFromTheLoginScreen() {
		logIn();
		// Arguments are status, request id, app id, token, and false because this login came from
		// FacebookAuthorize; the auto-connect test shows true there.
		assertEquals(Arrays.asList("success", (byte) 3, "app1", "tok-1", false), Arrays.asList(NativeGame.last("FacebookCallback").args));
		FacebookBindings.FacebookAuthorize("app2", (byte) 4);
		loginScreen();
		answerLogin(Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("fail", (byte) 4, "app2", null, false), Arrays.asList(NativeGame.last("FacebookCallback").args));
	}

	@Test
	public void autoConnectNeedsACachedTokenAndLogoutClearsIt() {
		FacebookBindings.FacebookAutoConnect("app1", (byte) 5);
		// With no cached token, auto-connect fails at once with a null token.
		assertEquals(Arrays.asList("fail", (byte) 5, "app1", null, true), Arrays.asList(NativeGame.last("FacebookCallback").args));
		logIn();
		FacebookBindings.FacebookAutoConnect("app1", (byte) 6);
		// After a login, the cached token is reused: no login screen is started and tok-1 is
		// reported.
		assertNull(shadowOf(m_game).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("success", (byte) 6, "app1", "tok-1", true), Arrays.asList(NativeGame.last("FacebookCallback").args));
		FacebookBindings.FacebookLogout();
		FacebookBindings.FacebookAutoConnect("app1", (byte) 7);
		assertEquals("fail", NativeGame.last("FacebookCallback").args[0]);
	}

	@Test
	public void graphRequestsAndTheirMethods() {
		logIn();
		assertEquals(Arrays.asList(true, "{\"id\":\"1\",\"name\":\"Ann\"}", (byte) 8), Arrays.asList(graph("me", "GET")));
		// An error response gives false and an empty body rather than the error JSON.
		assertEquals(Arrays.asList(false, "", (byte) 8), Arrays.asList(graph("fail", "GET")));
		graph("me", "get");
		graph("me", "DELETE");
		assertEquals("GET /me?fields=name&access_token=tok-1", m_seen.get(0));
		// Entry 2 is the lowercase "get" request, which reaches the server as POST.
		assertTrue(m_seen.get(2).startsWith("POST /me?"));
		assertTrue(m_seen.get(3).startsWith("DELETE /me?"));
	}

	@Test
	public void publishPermissionIsAskedForAndTheRequestRunsAgain() throws Exception {
		logIn();
		FacebookBindings.GraphAPIRequest("me/scores", new Bundle(), "POST", (byte) 9);
		Intent asked = null;
		// The permission request starts only after the first Graph response arrives
		// asynchronously, so this loop polls every 20 ms for up to five seconds.
		for (long end = System.currentTimeMillis() + 5000; asked == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowActivity.IntentForResult started = shadowOf(m_game).getNextStartedActivityForResult();
			asked = started == null ? null : started.intent;
		}
		assertEquals(Arrays.asList("publish_actions"), asked.getStringArrayListExtra("permissions"));
		// Granting answers with tok-2, which the server accepts for /me/scores, so the retried
		// request succeeds and reports request id 9.
		answerLogin(Activity.RESULT_OK, "tok-2");
		assertEquals(Arrays.asList(true, "{\"id\":\"1\",\"name\":\"Ann\"}", (byte) 9), Arrays.asList(NativeGame.await("GraphAPICallback").args));

		NativeGame.clear();
		FacebookBindings.GraphAPIRequest("me/nomarker", new Bundle(), "POST", (byte) 10);
		// peek leaves the entry in place so that loginScreen can consume it and check its request
		// code.
		while (shadowOf(m_game).peekNextStartedActivityForResult() == null) {
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("publish_stream"), loginScreen().getStringArrayListExtra("permissions"));
		// Cancelling the permission login with no intent ends the request as failed instead of
		// retrying it.
		FacebookBindings.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(false, "", (byte) 10), Arrays.asList(NativeGame.await("GraphAPICallback").args));
	}

	/**
	 * Runs pending main-looper tasks so that a dialog posted there is shown, then returns the most
	 * recent dialog.
	 */
	private Dialog openedDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks a button by index inside the first child of the dialog's content view, so this
	 * depends on the dialog keeping that layout.
	 */
	private void press(Dialog p_dialog, int p_button) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) p_dialog.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(p_button).performClick();
	}

	@Test
	public void feedDialogOutcomes() {
		logIn();
		Bundle params = new Bundle();
		params.putString("name", "High score");
		FacebookBindings.OpenFeedDialog(params, (byte) 11);
		press(openedDialog(), 0);
		// The second argument is the outcome: 0 for the first button, after which the post reaches
		// the server as POST /me/feed with the dialog's parameters.
		assertEquals(0, NativeGame.await("FacebookRequestDialogCallback").args[1]);
		assertTrue(m_seen.get(0).startsWith("POST /me/feed?name=High score"));
		FacebookBindings.OpenFeedDialog(params, (byte) 11);
		press(openedDialog(), 1);
		// The second button reports 1, and cancelling the dialog below reports 1 as well.
		assertEquals(1, NativeGame.last("FacebookRequestDialogCallback").args[1]);
		NativeGame.clear();
		FacebookBindings.OpenFeedDialog(params, (byte) 11);
		openedDialog().cancel();
		assertEquals(1, NativeGame.await("FacebookRequestDialogCallback").args[1]);
		NativeGame.clear();
		m_graph.stop(0);
		FacebookBindings.OpenFeedDialog(params, (byte) 11);
		press(openedDialog(), 0);
		// With the server stopped the post cannot connect, so pressing the first button reports 2.
		assertEquals(2, NativeGame.await("FacebookRequestDialogCallback").args[1]);
	}

	@Test
	public void requestDialogCarriesItsExtraData() {
		logIn();
		// Extra data is given as alternating keys and values (a→1, b→2) and is posted as the JSON
		// object asserted below, with a space after the comma.
		FacebookBindings.OpenFacebookRequestDialog((byte) 12, "Join me", "Invite", new String[] { "a", "1", "b", "2" });
		press(openedDialog(), 0);
		assertEquals(Arrays.asList((byte) 12, 0), Arrays.asList(NativeGame.await("FacebookInviteCallback").args));
		String posted = m_seen.get(0);
		assertTrue(posted.startsWith("POST /me/apprequests?"));
		assertTrue(posted.contains("message=Join me") && posted.contains("title=Invite") && posted.contains("data={\"a\":\"1\", \"b\":\"2\"}"));
	}
}
