/*
 * The exchange thread and the timeout task can both report an outcome for the same request. The
 * atomic flag lets only the first through and posts it to the main looper, so the listener runs
 * once and on the main thread.
 */
package cn.telvebex.gamebilling.network;

import java.util.concurrent.atomic.AtomicBoolean;

/** Delivers a request's outcome to its listener once, on the client's main-thread handler. */
class RequestHandler {
    private final AsyncHttpClient client;
    private final Request2 request;
    private final AtomicBoolean delivered = new AtomicBoolean(false);

    RequestHandler(AsyncHttpClient client, Request2 request) {
        this.client = client;
        this.request = request;
    }

    void onResponse(final int statusCode, final String body) {
        // compareAndSet checks and claims the flag in one step, so two threads reporting at the
        // same moment can't both post.
        if (this.delivered.compareAndSet(false, true)) {
            this.client.getMainThreadHandler().post(new Runnable() {
                public void run() {
                    request.listener.onResponse(statusCode, body);
                }
            });
        }
    }

    void onFailure(final Exception error) {
        if (this.delivered.compareAndSet(false, true)) {
            this.client.getMainThreadHandler().post(new Runnable() {
                public void run() {
                    request.listener.onFailure(error);
                }
            });
        }
    }
}
