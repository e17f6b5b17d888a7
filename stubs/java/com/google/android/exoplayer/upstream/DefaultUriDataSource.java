// Stand-in for ExoPlayer 1's DefaultUriDataSource (not served here): opens an http(s) URI with
// HttpURLConnection and any other (file, content, android.resource) through the ContentResolver.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource {

    private final Context context;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        this(context, userAgent);
    }

    public InputStream open(String uri) throws IOException {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException("Response code " + code + " for " + uri);
            }
            return connection.getInputStream();
        }
        // Any scheme but http(s) goes to the ContentResolver, whereas ExoPlayer 1 reads files and
        // assets through its own sources.
        InputStream in = context.getContentResolver().openInputStream(parsed);
        if (in == null) {
            throw new FileNotFoundException(uri);
        }
        return in;
    }
}
