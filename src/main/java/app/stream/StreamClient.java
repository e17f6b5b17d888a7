package app.stream;

import ott.mobile.common.ServerConfig;

import com.belretra.viettelphone.parserm3u8.StreamService;

import e.q;

import h.i;
import h.l.a.g_2;
import h.m.a.a_2;
import h.m.b.c_2;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

public class StreamClient {

    /**
     * 60000 ms is 60 seconds, used for both read and connect.
     */
    public final static int READ_TIMEOUT_MS = 60000;
    public final static int CONNECT_TIMEOUT_MS = 60000;
    public static StreamClient instance;

    public StreamService streamService;

    private String getServerUrl() {
        // The base URL is read when init() runs. A later change in ServerConfig takes effect only
        // after init() is called again.
        return ServerConfig.getBaseUrl();
    }
    
    /**
     * This does not call init(), so getStreamService() returns null until init() has run.
     */
    public static StreamClient getInstance() {
        synchronized (StreamClient.class) {
            if (instance == null) {
                instance = new StreamClient();
            }
        }
        
        return instance;
    }

    public StreamService getStreamService() {
        return streamService;
    }

    public void init() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.a(1);
        q okHttpClient = new q.b_2()
                .a(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .c(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .a();


        i.b_2 retrofitBuilder = new i.b_2();
                retrofitBuilder.a(getServerUrl())
                                .a(okHttpClient)
                                .a(g_2.a())
                                .a(c_2.a())
                                .a(a_2.a());
        i retrofit = retrofitBuilder.a();
        streamService = retrofit.a(StreamService.class);
    }
}
