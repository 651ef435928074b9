package cn.telvebex.gamebilling.network;

import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * One HTTP request with its timeout in milliseconds. Its listener hears the outcome once, on the
 * main thread: the status and body, or the failure (a TimeoutException when the timeout passed).
 */
public class Request2 {
    public interface Listener {
        void onResponse(int statusCode, String body);

        void onFailure(Exception error);
    }

    final HttpUriRequest httpRequest;
    final Listener listener;
    private final long timeout;
    private Future future;

    public Request2(HttpUriRequest httpRequest, long timeout, Listener listener) {
        this.httpRequest = httpRequest;
        this.timeout = timeout;
        this.listener = listener;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setFuture(Future future) {
        this.future = future;
    }
}
