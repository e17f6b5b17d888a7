package com.belretra.viettelphone.parserm3u8;

/**
 * The Retrofit service of StreamClient's stream server. The app makes no request through it yet.
 */
public interface StreamService {
}
