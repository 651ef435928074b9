/*
 * Tests AsyncHttpClient against a local HTTP server on a free port. Each request must reach the
 * server with Basic credentials, and its listener must hear exactly one outcome on the main
 * thread: a response, a timeout, a connection error or an inflated gzip body.
 */
package cn.telvebex.gamebilling.network;

import android.os.Looper;

import cn.telvebex.gamebilling.api.GameInterface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    private HttpServer server;
    /**
     * Holds each request's method and Authorization header in arrival order. The server's thread
     * writes to it, so writes take its lock.
     */
    private final List<String> seen = new ArrayList<String>();

    /** Records what the caller hears, and on which thread. */
    private static class Outcome implements Request2.Listener {
        final List<Object> heard = new ArrayList<Object>();
        /**
         * Stays true only if every callback ran on the main looper, because &= keeps any false.
         */
        boolean onMainThread = true;

        public void onResponse(int statusCode, String body) {
            this.onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            this.heard.add(statusCode + " " + body);
        }

        public void onFailure(Exception error) {
            this.onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            this.heard.add(error);
        }
    }

    @Before
    public void setUp() throws Exception {
        // GameInterface holds the main-looper Handler on which the billing network delivers
        // outcomes, so it is created before any request.
        GameInterface.createInstance(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which url() reads back.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                // The body echoes the method and path, for example "GET /hello", which the
                // assertions expect after the status code.
                byte[] body = (exchange.getRequestMethod() + " " + path).getBytes("UTF-8");
                synchronized (seen) {
                    seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
                }
                // /slow waits 1500 ms, well past the 300 ms timeout used in aSlowServerTimesOut.
                // An interrupt ends it without an answer.
                if (path.equals("/slow")) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        return;
                    }
                } else if (path.equals("/gzip")) {
                    // /gzip compresses the echo and labels it gzip, which exercises the response
                    // interceptor.
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                    gzip.write(body);
                    gzip.close();
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        this.server.start();
    }

    @After
    public void tearDown() {
        this.server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + path;
    }

    private Outcome make(HttpUriRequest httpRequest, long timeout) throws Exception {
        Outcome outcome = new Outcome();
        new AsyncHttpClient("user", "secret").makeRequest(new Request2(httpRequest, timeout, outcome));
        // Polls for up to 5 s and runs the main looper's queued tasks every 20 ms, because the
        // outcome is posted there and only runs when the looper is idled.
        long end = System.currentTimeMillis() + 5000;
        while (outcome.heard.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra wait and idle would let a second delivery show up, so the size check proves
        // there was exactly one.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcome.heard.size());
        assertTrue(outcome.onMainThread);
        return outcome;
    }

    @Test
    public void requestsCarryTheCredentialsAndAnswerOnTheMainThread() throws Exception {
        assertEquals("200 GET /hello", make(new HttpGet(url("/hello")), 5000).heard.get(0));
        HttpPost post = new HttpPost(url("/hello"));
        post.setEntity(new StringEntity("score=10"));
        assertEquals("200 POST /hello", make(post, 5000).heard.get(0));
        // Both requests carry the same Basic header, built from the user and secret given to the
        // client.
        assertEquals("GET Basic dXNlcjpzZWNyZXQ=", this.seen.get(0));
        assertEquals("POST Basic dXNlcjpzZWNyZXQ=", this.seen.get(1));
    }

    @Test
    public void aSlowServerTimesOut() throws Exception {
        assertTrue(make(new HttpGet(url("/slow")), 300).heard.get(0) instanceof TimeoutException);
    }

    @Test
    public void aClosedPortFails() throws Exception {
        // Binding port 0 and then closing it gives a port with nothing listening, so the request
        // must fail with a connection error and not a timeout.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Object heard = make(new HttpGet("http://127.0.0.1:" + port + "/"), 5000).heard.get(0);
        assertTrue(heard instanceof Exception && !(heard instanceof TimeoutException));
    }

    @Test
    public void gzipAnswersArriveInflated() throws Exception {
        // The echo arrives as plain text, so the body was inflated before it reached the listener.
        assertEquals("200 GET /gzip", make(new HttpGet(url("/gzip")), 5000).heard.get(0));
    }
}
