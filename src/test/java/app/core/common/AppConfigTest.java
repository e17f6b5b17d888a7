/*
 * Runs under a plain Application so MainApp's start-up stays out, except in the last test, which
 * puts MainApp back to see what the launcher installs. Each test checks a static result: a
 * resource string, AppConfig fields after setUp, Logger output captured by ShadowLog, and the
 * JVM's default exception handler.
 */
package app.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Log;

import app.datetime.Logger;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules the app's settings carry: the server address, the screen metrics and the sizes derived
 * from them, the tags the Logger join writes under, and the crash handler that the running app
 * installs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigTest {

    @Test
    public void serverAddressSettingPointsAtThisMachineAndTakesPaths() {
        String setting = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // Paths are appended with no leading slash, so the expected path holds only if the setting
        // ends in one.
        Uri url = Uri.parse(setting + "api1/contents/pictures/7?type=original");
        assertEquals("127.0.0.1", url.getHost());
        assertEquals("/api1/contents/pictures/7", url.getPath());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void setUpMeasuresThePortraitSidesAndSizesItemsFromThem() {
        // 640 × 360 dp at xhdpi (2 px per dp) is 1280 × 720 px, and setUp stores the shorter side
        // as the width even in landscape.
        AppConfig.setUp(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(720, AppConfig.screenWidth);
        assertEquals(1280, AppConfig.screenHeight);
        assertEquals(32, (int) AppConfig.dpToPx(16));
        assertFalse(AppConfig.isTablet);
        // three posters across 720 px less four 24 px margins, 3:2 high
        assertEquals(208, AppConfig.posterWidth);
        // (720 − 4 × 24) / 3 = 208 px wide, and 208 × 3 / 2 = 312 px high.
        assertEquals(312, AppConfig.posterHeight);
        assertEquals(405, AppConfig.promotionHeight);
    }

    @Test
    public void loggerTagsAnObjectByItsClassAndAStringAsItIs() {
        // ShadowLog keeps entries across calls, so it is cleared first to make index 0 this test's
        // entry.
        ShadowLog.clear();
        Logger.log(this, "from the object");
        Logger.log("Net", "from the tag");
        // An object logs under its class's simple name.
        assertEquals("from the object", ShadowLog.getLogsForTag("AppConfigTest").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Net").get(0).type);
    }

    @Test
    @Config(application = MainApp.class)
    public void theLauncherInstallsTheCrashHandler() {
        // The default handler is JVM-wide, so the test restores the one it found even when the
        // assertion fails.
        Thread.UncaughtExceptionHandler jvms = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // create() alone is enough: the handler is in place once SplashActivity has been
            // created under MainApp.
            Robolectric.buildActivity(SplashActivity.class).create();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CastPlaybackActivity.CrashHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvms);
        }
    }
}
