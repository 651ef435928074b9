/*
 * Rewrites any response whose entity declares gzip content encoding, so that reading its body
 * yields the inflated bytes. Other responses, and responses without an entity, pass through
 * unchanged.
 */
package cn.telvebex.gamebilling.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

/** Inflates a gzip-encoded response body. */
class ClientResponseInterceptor implements HttpResponseInterceptor {
    ClientResponseInterceptor(AsyncHttpClient client) {
    }

    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
            response.setEntity(new HttpEntityWrapper(entity) {
                @Override
                public InputStream getContent() throws IOException {
                    // Each call wraps a new GZIPInputStream around the raw stream, so the body is
                    // inflated as it is read.
                    return new GZIPInputStream(this.wrappedEntity.getContent());
                }

                @Override
                public long getContentLength() {
                    // The original length counts the compressed bytes, so -1 reports the inflated
                    // length as unknown.
                    return -1;
                }
            });
        }
    }
}
