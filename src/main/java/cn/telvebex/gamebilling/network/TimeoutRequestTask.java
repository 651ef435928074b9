package cn.telvebex.gamebilling.network;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The task a request is submitted as: runs the chained handler on the client's executor and waits
 * for it up to the timeout; past it, the request is aborted and the timeout reported.
 */
class TimeoutRequestTask implements Runnable {
    private final AsyncHttpClient client;
    private final ChainedRequestHandler chained;
    private final long timeout;
    private final Request2 request;
    private final RequestHandler handler;

    TimeoutRequestTask(AsyncHttpClient client, ChainedRequestHandler chained, long timeout, Request2 request, RequestHandler handler) {
        this.client = client;
        this.chained = chained;
        this.timeout = timeout;
        this.request = request;
        this.handler = handler;
    }

    public void run() {
        Future exchange = this.client.executor.submit(this.chained);
        try {
            exchange.get(this.timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            this.request.httpRequest.abort();
            this.handler.onFailure(new TimeoutException("no answer within " + this.timeout + " ms"));
        } catch (Exception e) {
            this.handler.onFailure(e);
        }
    }
}
