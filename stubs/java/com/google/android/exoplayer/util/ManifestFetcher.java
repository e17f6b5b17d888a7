// Stand-in for ExoPlayer 1's ManifestFetcher (not served here): loads and parses a manifest once on
// a thread of its own and reports the result on the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;

public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final DefaultUriDataSource dataSource;
    private final UriLoadable.Parser<T> parser;

    public ManifestFetcher(String manifestUri, DefaultUriDataSource dataSource, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = dataSource.open(manifestUri)) {
                    // The parser is given the URI as requested, whereas ExoPlayer's UriLoadable
                    // passes the data source's URI after opening it, which can differ when a
                    // redirect was followed.
                    final T manifest = parser.parse(manifestUri, in);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(error);
                        }
                    });
                }
            }
        }, "ManifestFetcher").start();
    }
}
