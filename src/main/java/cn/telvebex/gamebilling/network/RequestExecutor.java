package cn.telvebex.gamebilling.network;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The client's threads: each request task, and the HTTP exchange it waits on, gets one. */
class RequestExecutor extends ThreadPoolExecutor {
    RequestExecutor(AsyncHttpClient client) {
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }
}
