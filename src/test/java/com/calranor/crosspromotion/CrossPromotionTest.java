/*
 * Drives the cross-promotion components under Robolectric against a local server. The server
 * answers .json paths with one news entry and every other path with the launcher icon. The tests
 * cover urgent news downloading and showing its dialog, web news loading and showing its screen,
 * slide-in offsets per edge, download-manager parsing and chunked reads, and the launch counter.
 */
package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
	/**
	 * One urgent-news entry with two buttons. The two %s slots take the server base for the dialog
	 * image and the small image, and %d sets launchesUntilView. Button positions and sizes are in
	 * image pixels.
	 */
	private static final String NEWS = "[{\"id\":42,\"imageUrlDlg\":\"%s/dlg.png\",\"imageUrl\":\"%s/small.png\",\"buttons\":2,"
			+ "\"x1\":1,\"y1\":1,\"width1\":20,\"height1\":10,\"targetUrl1\":\"http://games.example/new\","
			+ "\"x2\":30,\"y2\":1,\"width2\":10,\"height2\":10,\"launchesUntilView\":%d}]";
	private final List<String> m_events = new ArrayList<String>();
	/**
	 * Counts news requests. It is atomic because the server counts on its own thread while the
	 * test reads.
	 */
	private final AtomicInteger m_newsRequests = new AtomicInteger();
	/**
	 * JUnit builds a new instance for each test, so each test gets its own activity and its own
	 * event list.
	 */
	private final Activity m_game = Robolectric.buildActivity(Activity.class).setup().get();

	private final DataTrackeringListener m_listener = new DataTrackeringListener() {
		public void onLogEvent(String event) {
			m_events.add(event);
		}

		public void onLogEvent(String event, HashMap<String, String> parameters) {
			m_events.add(event + " " + parameters);
		}
	};

	private HttpServer serve(final int p_launchesUntilView, final boolean p_newsWithoutLength) throws Exception {
		// The path is relative, so the tests must run from the module directory.
		final byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The image URLs point back at this server, so the entry's images download from it
				// too.
				String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
				String json = String.format(NEWS, base, base, p_launchesUntilView);
				boolean news = exchange.getRequestURI().getPath().endsWith(".json");
				byte[] body = news ? json.getBytes("UTF-8") : image;
				if (news)
					m_newsRequests.incrementAndGet();
				// Length 0 sends the body chunked, with no content length
				exchange.sendResponseHeaders(200, news && p_newsWithoutLength ? 0 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void urgentNewsDownloadsAndShowsItsDialog() throws Exception {
		HttpServer server = serve(0, false);
		UrgentNews.createInstance(m_game, "com.game.news");
		UrgentNews news = UrgentNews.getInstance();
		news.setDataTrackingListener(m_listener);
		news.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/urgentNews.json");
		news.setMinimumUpdateIntervalSeconds(60);
		news.startComponent();
		long end = System.currentTimeMillis() + 5000;
		// Waits until the component has stored ad id 42 in its preferences.
		while (System.currentTimeMillis() < end
				&& !m_game.getSharedPreferences("UrgentNewsPrefFile", 0).getString("UrgentNews_adsID", "").equals("42")) {
			Thread.sleep(20);
		}
		// Polled once a minute, not once every 60 ms
		Thread.sleep(200);
		assertEquals(1, m_newsRequests.get());
		server.stop(0);
		// Both images named in the entry must be saved in the package's folder on external
		// storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.game.news");
		assertTrue(new File(dir, "dlg.png").exists() && new File(dir, "small.png").exists());
		Thread.sleep(100);

		news.showUrgentNewsDialog();
		// showUrgentNewsDialog starts UrgentNewsActivity from the game activity, and the same
		// intent builds both dialogs below.
		Intent shown = shadowOf(m_game).getNextStartedActivity();
		assertEquals(UrgentNewsActivity.class.getName(), shown.getComponent().getClassName());
		UrgentNewsActivity dialog = Robolectric.buildActivity(UrgentNewsActivity.class, shown).setup().get();
		FrameLayout frame = dialog.mFrameLayout;
		// Child 0 is the image and child 1 is button 1. Clicking child 2 only finishes the dialog
		// and logs the Closed event.
		assertEquals(3, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof ImageView);
		// Button 1's spot on the 48x48 image, which is scaled by (320 - 32) / 48 = 6 on the 320x470 screen
		int[] image = new int[2], button = new int[2];
		frame.getChildAt(0).getLocationOnScreen(image);
		frame.getChildAt(1).getLocationOnScreen(button);
		// Worked example: x1 = 1 image pixel becomes a 6-pixel offset from the image's edge, and
		// width1 = 20 becomes 120.
		assertEquals(image[0] + 1 * 6, button[0]);
		assertEquals(image[1] + 1 * 6, button[1]);
		assertEquals(20 * 6, frame.getChildAt(1).getWidth());
		assertEquals(10 * 6, frame.getChildAt(1).getHeight());
		frame.getChildAt(1).performClick();
		// Clicking button 1 starts an intent whose data is targetUrl1, then finishes the dialog.
		assertEquals("http://games.example/new", shadowOf(dialog).getNextStartedActivity().getDataString());
		assertTrue(dialog.isFinishing());
		UrgentNewsActivity second = Robolectric.buildActivity(UrgentNewsActivity.class, shown).setup().get();
		second.mFrameLayout.getChildAt(2).performClick();
		assertTrue(second.isFinishing());
		// The events arrive in order: shown, continued with the URL as a parameter, then closed.
		assertEquals("CrossPromotion : UrgentNews shown", m_events.get(0));
		assertEquals("CrossPromotion : UrgentNews continued to URL {URL=http://games.example/new}", m_events.get(1));
		assertEquals("CrossPromotion : UrgentNews Closed", m_events.get(2));
	}

	@Test
	public void urgentNewsWithoutItsDialogImageShowsNothing() {
		UrgentNews.createInstance(m_game, "com.game.news");
		UrgentNewsActivity dialog = Robolectric.buildActivity(UrgentNewsActivity.class).create().get();
		// An entry without imageUrlDlg can't be shown, so parsing reports false.
		assertFalse(dialog.parseAndProcessJson("[{\"id\":1,\"imageUrl\":\"http://h/small.png\"}]"));
	}

	@Test
	public void webNewsLoadsTheUrlAndShowsItsScreen() throws Exception {
		WebNews.createInstance(m_game, "token");
		WebNews news = WebNews.getInstance();
		// Port 1 has no server; the test only checks what the web view was told to load.
		news.setURL("http://127.0.0.1:1/webnews.html");
		news.setMinimumUpdateIntervalSeconds(3600);
		news.startComponent();
		WebView webView = ReflectionHelpers.getField(news, "mWebView");
		long end = System.currentTimeMillis() + 5000;
		// Stops waiting once the timer has posted work to the main looper. The load must then
		// still be pending until the looper runs.
		while (shadowOf(webView).getLastLoadedUrl() == null && shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The timer hands the load to the UI thread
		assertNull(shadowOf(webView).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:1/webnews.html", shadowOf(webView).getLastLoadedUrl());
		// News counts as available only after the web view client reports that the page started
		// loading.
		assertFalse(news.isNewsAvailable());
		shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
		assertTrue(news.isNewsAvailable());
		// The page reports its version through the MY_JS interface, and version 5 marks new news
		// until the dialog is shown.
		Object page = shadowOf(webView).getJavascriptInterface("MY_JS");
		page.getClass().getMethod("receiveVersionFromJs", String.class).invoke(page, "5");
		assertTrue(news.hasNewWebNews());

		news.showWebNewsDialog();
		// Showing the dialog clears the flag, and hearing the same version again doesn't set it.
		assertFalse(news.hasNewWebNews());
		news.receiveVersionFromJs("5");
		assertFalse(news.hasNewWebNews());
		Intent shown = shadowOf(m_game).getNextStartedActivity();
		WebNewsActivity screen = Robolectric.buildActivity(WebNewsActivity.class, shown).setup().get();
		assertEquals("http://127.0.0.1:1/webnews.html", shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
		screen.findViewById(R.id.btnClose).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void slideInComesFromAndReturnsToEachEdge() {
		SlideInAnimator animator = new SlideInAnimator();
		animator.setDuration(250);
		// Start offsets for a 100 by 200 delta: alignment 1 starts 200 above, 2 starts 100 to the
		// left, 3 starts 200 below and 4 starts 100 to the right. Every alignment ends at 0,0.
		int[][] starts = { { 0, -200 }, { -100, 0 }, { 0, 200 }, { 100, 0 } };
		for (int alignment = 1; alignment <= 4; alignment++) {
			final int edge = alignment;
			AnimationSource source = new AnimationSource() {
				public int getAlignment() {
					return edge;
				}
			};
			ImageView view = new ImageView(m_game);
			animator.startAnimationForSource(source, view, new Point(), 100, 200);
			assertOffset(view.getAnimation(), 0, starts[alignment - 1]);
			assertOffset(view.getAnimation(), 250, new int[] { 0, 0 });
			animator.startReverseAnimationForSource(source, view, new Point(), 100, 200);
			// The reverse animation ends where the forward one started, which moves the image back
			// out.
			assertOffset(view.getAnimation(), 250, starts[alignment - 1]);
		}
	}

	private static void assertOffset(Animation p_animation, long p_time, int[] p_offset) {
		assertEquals(250, p_animation.getDuration());
		// initialize and a start time of 0 make getTransformation compute the offset at exactly
		// p_time ms.
		p_animation.initialize(10, 10, 10, 10);
		p_animation.setStartTime(0);
		Transformation transformation = new Transformation();
		p_animation.getTransformation(p_time, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		// Matrix entries 2 and 5 hold the x and y translation.
		assertEquals(p_offset[0], values[2], 0.01);
		assertEquals(p_offset[1], values[5], 0.01);
	}

	@Test
	public void downloadManagerNewContentAndParsing() {
		// The last argument lists the ad ids already known. With 42 among them, an entry with id
		// 42 is not new. With none known, an entry counts as new even without an id.
		DownloadManager same = new DownloadManager("u", "p", "f", null, "42,7");
		same.parseUrgentNews("[{\"id\":42,\"imageUrl\":\"http://h/i.png\"}]".getBytes());
		assertFalse(same.isNewContentOnServer());
		assertEquals(1, same.mVecStrImgs.size());
		DownloadManager other = new DownloadManager("u", "p", "f", null, "");
		other.parseUrgentNews("[{\"imageUrlDlg\":\"http://h/d.png\"}]".getBytes());
		assertTrue(other.isNewContentOnServer());
		assertEquals("http://h/d.png", other.mVecStrImgs.get(0));
		assertFalse(other.parseUrgentNews("not json".getBytes()));
	}

	@Test
	public void downloadManagerReadsNewsSentWithoutLength() throws Exception {
		// The news file is sent chunked with no length, so the download must read until the stream
		// ends.
		HttpServer server = serve(0, true);
		DownloadManager download = new DownloadManager("http://127.0.0.1:" + server.getAddress().getPort() + "/urgentNews.json",
				"com.game.chunked", "urgentNews.json", null, "-1");
		download.setUrgentNewsDownloader(true);
		boolean isSuccess = download.downloadData();
		server.stop(0);
		assertTrue(isSuccess);
		assertEquals(Integer.valueOf(42), download.mVecAdsID.get(0));
		File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.game.chunked/urgentNews.json");
		// The saved file ends with the entry's last field, so the whole body was written.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").endsWith("\"launchesUntilView\":0}]"));
	}

	@Test
	public void launchCounterWaitsForLaunchesUntilView() throws Exception {
		UrgentNews.createInstance(m_game, "com.game.counter");
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.game.counter");
		dir.mkdirs();
		// A cached news file with launchesUntilView 3 is written directly, so no server is needed.
		FileWriter json = new FileWriter(new File(dir, "urgentNews.json"));
		json.write(String.format(NEWS, "h", "h", 3));
		json.close();
		UrgentNews news = UrgentNews.getInstance();
		// The first two checks count launches and refuse; the third reaches 3 and allows the news.
		assertFalse(news.canLaunchUrgentNews());
		assertFalse(news.canLaunchUrgentNews());
		assertTrue(news.canLaunchUrgentNews());
	}
}
