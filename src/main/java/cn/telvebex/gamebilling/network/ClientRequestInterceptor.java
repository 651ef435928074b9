/*
 * Sets an Authorization header on every outgoing request from the client's credentials, read each
 * time a request is sent. setHeader replaces any earlier value.
 */
package cn.telvebex.gamebilling.network;

import android.util.Base64;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/** Adds the client's credentials to each request, as HTTP Basic authorization. */
class ClientRequestInterceptor implements HttpRequestInterceptor {
    private final AsyncHttpClient client;

    ClientRequestInterceptor(AsyncHttpClient client) {
        this.client = client;
    }

    public void process(HttpRequest request, HttpContext context) {
        String pair = this.client.credentials.username + ":" + this.client.credentials.password;
        // NO_WRAP keeps the Base64 text on one line, because a line break would end the header.
        request.setHeader("Authorization", "Basic " + Base64.encodeToString(pair.getBytes(), Base64.NO_WRAP));
    }
}
