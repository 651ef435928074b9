/*
 * Wraps Apache's DefaultHttpClient so that each request runs as a task on the client's own
 * executor instead of the calling thread. The constructor builds a thread-safe connection manager
 * for http on port 80 and https on port 443, and stores the credentials. It also takes the
 * main-thread Handler from GameInterface and adds request and response interceptors that receive
 * this client. makeRequest passes the request's own timeout to executeWithTimeout. That method
 * wraps the request in handler objects and a timeout task, submits it, and gives the resulting
 * Future back to the request.
 */
package cn.telvebex.gamebilling.network;

import android.os.Handler;

import cn.telvebex.gamebilling.api.GameInterface;

import java.util.concurrent.ExecutorService;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class AsyncHttpClient extends DefaultHttpClient {
    /**
     * Static but reassigned on every construction, so it holds the manager of the most recently
     * built client.
     */
    private static ClientConnectionManager connectionManager;
    private Handler mainThreadHandler;
    final ExecutorService executor = new RequestExecutor(this);

    Credentials credentials;

    public AsyncHttpClient(String username, String password) {
        // The super call must come first, so the connection manager is built by a static factory
        // inside its argument list.
        super(createConnectionManager(), new BasicHttpParams());
        this.credentials = new Credentials(username, password);
        this.setMainThreadHandler(GameInterface.getInstance().getMainThreadHandler());
        this.addRequestInterceptor(new ClientRequestInterceptor(this));
        this.addResponseInterceptor(new ClientResponseInterceptor(this));
    }

    static final ClientConnectionManager createConnectionManager() {
        SchemeRegistry schemeReg = new SchemeRegistry();
        schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        connectionManager = new ThreadSafeClientConnManager(new BasicHttpParams(), schemeReg);
        return connectionManager;
    }

    public final void executeWithTimeout(Request2 request, long timeout) {
        RequestHandler handler = new RequestHandler(this, request);
        ChainedRequestHandler chainedHandler = new ChainedRequestHandler(this, request, handler);
        // The plain handler goes to the task both directly and inside the chained handler.
        TimeoutRequestTask task = new TimeoutRequestTask(this, chainedHandler, timeout, request, handler);
        // Storing the Future on the request lets code holding the request cancel or query the
        // submitted task.
        request.setFuture(this.executor.submit(task));

    }

    public Handler getMainThreadHandler() {
        return this.mainThreadHandler;
    }

    public final void makeRequest(Request2 request) {
        this.executeWithTimeout(request, request.getTimeout());
    }

    public void setMainThreadHandler(Handler handler) {
        this.mainThreadHandler = handler;
    }
}
