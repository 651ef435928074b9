/*
 * Runs one request's HTTP exchange on a pool thread. It executes the request, reads the body as
 * UTF-8 text, and passes the status and body, or any exception, to the RequestHandler, which lets
 * only the first outcome through.
 */
package cn.telvebex.gamebilling.network;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/** Executes the HTTP request with the client and hands the outcome on to the handler. */
class ChainedRequestHandler implements Runnable {
    private final AsyncHttpClient client;
    private final Request2 request;
    private final RequestHandler handler;

    ChainedRequestHandler(AsyncHttpClient client, Request2 request, RequestHandler handler) {
        this.client = client;
        this.request = request;
        this.handler = handler;
    }

    public void run() {
        try {
            HttpResponse response = this.client.execute(this.request.httpRequest);
            // A response without an entity counts as an empty body.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            this.handler.onResponse(response.getStatusLine().getStatusCode(), body);
        } catch (Exception e) {
            this.handler.onFailure(e);
        }
    }
}
