package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.player.quality.StreamSet;

import com.belretra.media.AltiPlayer;
import com.belretra.media.AltiPlayerListener;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The player wrapper opens a source the way VideoPlayback hands it over ("hls://URL?content_id=..")
 * on AltiPlayer, which plays it on Android's MediaPlayer (Robolectric's shadow plays on the
 * looper's clock), and hears the player's events as its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerWrapperTest {
    private static final String STREAM = "http://127.0.0.1:9/live/ch1.m3u8";
    /**
     * The wrapper must reduce this to STREAM, since the shadow's media info is registered under
     * STREAM alone; content_id 7 and hls_default_bw 800 come back in the "ready 7 800" event.
     */
    private static final String SOURCE = "hls://" + STREAM + "?content_id=7&start_file_offset=0&hls_default_bw=800";

    /**
     * Callbacks in the order received, as strings so asserts can match whole events.
     */
    private final List<String> events = new ArrayList<>();
    private PlayerWrapper wrapper;

    @Before
    public void setUp() {
        // playerState is static, so it is reset before each test.
        PlayerWrapper.playerState = PlayerWrapper.STATE_NONE;
        // an earlier test's player screen left its listener in the static player
        com.belretra.media.AltiPlayer.register(null);
        wrapper = new PlayerWrapper(RuntimeEnvironment.getApplication());
        // Records every callback with its arguments, giving the asserts one ordered log to check.
        wrapper.setListener(new AltiPlayerListener() {
            @Override
            public void onReady(int contentSourceId, int bitrate) {
                events.add("ready " + contentSourceId + " " + bitrate);
            }

            @Override
            public void onSeek(int result) {
                events.add("seek " + result);
            }

            @Override
            public void onBuffer(int percent) {
                events.add("buffer " + percent);
            }

            @Override
            public void onUrlLoaded(String url) {
                events.add("url " + url);
            }

            @Override
            public void onVideoSize(int width, int height) {
                events.add("size " + width + "x" + height);
            }

            @Override
            public void onError(int what, int extra) {
                events.add("error " + what + " " + extra);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
    }

    @After
    public void tearDown() {
        // Stopping releases the player so the instance count starts from zero in the next test.
        wrapper.stop();
    }

    @Test
    public void aStreamPlaysThroughSeekToCompletion() {
        // 5000 ms long with no preparation delay, so open can finish preparing before it returns.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(5000, 0));

        // 0 means success, and the state is already PREPARED on return.
        assertEquals(0, wrapper.open(SOURCE));
        assertEquals(PlayerWrapper.STATE_PREPARED, PlayerWrapper.playerState);
        assertEquals(5000, wrapper.getDuration());
        assertTrue(AltiPlayer.isInitialized());
        assertEquals(1, AltiPlayer.getInstanceCount());

        wrapper.start(2);
        assertTrue(wrapper.isPlaying());
        assertTrue(events.contains("ready 7 800"));

        // One second of looper clock moves playback to at least 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertTrue(wrapper.getPosition() >= 1000);
        // isPaused() is true while playing (VideoPlayback.isPlaying() reads it).
        wrapper.pause();
        assertFalse(wrapper.isPaused());
        wrapper.resume();
        assertTrue(wrapper.isPaused());

        // The seek to 4000 of 5000 ms runs on idle; both a 0 and a 100 seek event are expected.
        wrapper.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("seek 0"));
        assertTrue(events.contains("seek 100"));

        // From 4000 ms, 1500 ms more passes the 5000 ms end, so complete is the last event.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertEquals("complete", events.get(events.size() - 1));
        // The wrapper keeps the loaded URL to itself.
        assertFalse(events.toString().contains("url"));

        // After stop the state is IDLE and no player instance is left.
        wrapper.stop();
        assertEquals(PlayerWrapper.STATE_IDLE, PlayerWrapper.playerState);
        assertEquals(0, AltiPlayer.getInstanceCount());
    }

    @Test
    public void anUnreachableStreamFailsTheOpenWithTheNetworkCode() {
        // Opening the data source throws, and open maps the IOException to the network code
        // without leaving a player behind.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("connection refused"));

        assertEquals(AltiPlayer.ERROR_NETWORK, wrapper.open(SOURCE));
        assertEquals(PlayerWrapper.STATE_IDLE, PlayerWrapper.playerState);
        assertFalse(wrapper.isPlaying());
        assertEquals(0, AltiPlayer.getInstanceCount());
    }

    @Test
    public void aPlayerThatCannotBeMadeFailsTheOpenAndTheNextOpenPlays() {
        // as MediaPlayer's constructor throws on a thread that outlived its test's app
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            throw new IllegalStateException("Failed to resolve AttributionSource");
        });
        assertEquals(AltiPlayer.ERROR_GENERAL, wrapper.open(SOURCE));

        // With the listener cleared, a normal open succeeds, so the failed one left nothing that
        // blocks it.
        ShadowMediaPlayer.setCreateListener(null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertEquals(0, wrapper.open(SOURCE));
    }

    @Test
    public void aPlayerErrorWhilePlayingCarriesItsDetailInThePlayerCode() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // The shadow raises an error with what 1 and extra -1004 at 2000 ms of playback.
        info.scheduleErrorAtOffset(2000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), info);

        assertEquals(0, wrapper.open(SOURCE));
        wrapper.start(2);
        // 2500 ms passes the scheduled error at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);

        // -20481: the detail 1 in the low 12 bits, as ErrorDisplayRunnable reads it.
        assertTrue(events.toString(), events.contains("error 1 -20481"));
    }

    @Test
    public void theRenditionsOfAMasterPlaylistAreListedAndOneCanBeChosen() throws IOException {
        // Two renditions, low at 640x360 first, high at 1280x720 second.
        final byte[] master = ("#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720\nhigh/index.m3u8\n").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vod/master.m3u8", exchange -> {
            exchange.sendResponseHeaders(200, master.length);
            exchange.getResponseBody().write(master);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/vod/";
            // Only the master and the high rendition are registered in the shadow, as only the
            // high one is switched to.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "master.m3u8"), new ShadowMediaPlayer.MediaInfo(60000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "high/index.m3u8"), new ShadowMediaPlayer.MediaInfo(60000, 0));

            // start_file_offset=3000 makes playback start at 3000 ms, which the position shows
            // after idle.
            assertEquals(0, wrapper.open("hlsvod://" + base + "master.m3u8?content_id=0&start_file_offset=3000"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3000, wrapper.getPosition());
            // The rendition list comes as JSON and is parsed into StreamSet; the second entry is
            // the 1280x720 one.
            StreamSet set = new Gson().fromJson(AltiPlayer.getCurrentAsInfo(), StreamSet.class);
            assertEquals(2, set.getCount());
            assertEquals("1280x720", set.renditions[1].getSpec());

            // A count of 2 is accepted and returned, and the position stays at 3000 across the
            // switch; 5, beyond the two renditions listed, is refused with -1.
            assertEquals(2, AltiPlayer.requestData("{\"count\":2}"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3000, wrapper.getPosition());
            assertEquals(-1, AltiPlayer.requestData("{\"count\":5}"));
        } finally {
            // Stopping with no delay frees the port even when an assert failed.
            server.stop(0);
        }
    }
}
