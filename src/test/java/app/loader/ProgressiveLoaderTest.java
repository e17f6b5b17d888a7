package app.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A progressive load is restarted while it waits for the screen to be ready for its next page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressiveLoaderTest {

    @Test
    public void aSecondForceLoadRunsOnceTheWaitingLoadIsCancelled() throws InterruptedException {
        final AtomicInteger loads = new AtomicInteger();
        final AtomicBoolean screenReady = new AtomicBoolean();
        ProgressiveLoader<String> loader = new ProgressiveLoader<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public String loadInBackground() {
                loads.incrementAndGet();
                return "page 1";
            }

            @Override
            public String computeNextResult() {
                return "page 2";
            }

            @Override
            public boolean shouldKeepLoading() {
                return !screenReady.get();
            }

            @Override
            public boolean isReadyForNext() {
                return screenReady.get();
            }
        };
        try {
            loader.forceLoad();
            waitForLoads(loads, 1);
            // the first load has its first page and polls isReadyForNext; a refresh restarts it
            loader.forceLoad();
            waitForLoads(loads, 2);
            assertEquals(2, loads.get());
        } finally {
            // lets the first load's worker end if it is still polling
            screenReady.set(true);
        }
    }

    private static void waitForLoads(AtomicInteger loads, int count) throws InterruptedException {
        for (int i = 0; i < 100 && loads.get() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
