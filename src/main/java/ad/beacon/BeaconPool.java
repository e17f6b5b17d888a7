/*
 * Holds one process-wide fixed thread pool to which beacon tasks are submitted, and reports
 * whether the default SSL context enables a TLS protocol. getInstance creates the instance lazily
 * under the class lock, and the constructor throws once an instance already exists.
 */
package ad.beacon;

import app.util.Logger;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Manages a shared pool of threads for sending beacons.
 */

public class BeaconPool {
    public static final String TAG = "b";

    public static volatile BeaconPool instance = null;
    public final ExecutorService executor;

    public BeaconPool() {
        // prevent instantiating more than one instance of BeaconPool.
        if (instance != null) {
            throw new RuntimeException("Use shared() method to get the single instance of BeaconPool");
        }

        executor = Executors.newFixedThreadPool(getPoolSize());

    }

    private int getPoolSize() {
        // Twice the processor count plus one, e.g. 9 threads on a 4-core device.
        return 2 * Runtime.getRuntime().availableProcessors() + 1;
    }

    public static synchronized BeaconPool getInstance() {
        if (instance == null) {
            synchronized (BeaconPool.class) {
                if (instance == null) {
                    instance = new BeaconPool();
                }
            }
        }
        return instance;
    }

    public void submit(final BeaconTask task) {
        executor.submit(task);
    }

    public Boolean supportsTls() {
        try {
            SSLContext context = SSLContext.getDefault();
            // True as soon as any enabled protocol name starts with "tls", ignoring case, as
            // TLSv1.2 does; any exception during the lookup yields false.
            for (String s : context.createSSLEngine().getEnabledProtocols()) {
                if (s.toLowerCase(Locale.US).startsWith("tls")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Exception: Failed to get SSL information");
        }

        return false;
    }
}
