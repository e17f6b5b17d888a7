package app.core.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * App-wide settings, screen metrics and feature flags, all static. The server address comes from
 * the string resource server_url, which MainApp copies into baseUrl at start. setUp measures the
 * screen and derives the item sizes the lists and players read.
 */
public class AppConfig {

    // Server and client
    public static String baseUrl;
    public static boolean isProduction;
    public static String clientId = "";
    public static String caller = "ONME";
    public static String DEFAULT_TOKEN = "";
    public static String SIGNATURE_KEY;
    public static String deviceUuid;
    public static String deviceType = "phone";
    public static int platformType;
    public static boolean useNewLayout;
    public static String aboutPhoneUrl;
    public static String policyUrl;
    public static String imageBaseUrl;
    public static String imageSuffix;

    // Language: defaultLanguage is what language is reset to on every resume
    public static String defaultLanguage = "vie";
    public static String language = defaultLanguage;

    // Logging
    public static final String VERSION = "1.0";
    public static int logLevel = 0;
    public static boolean LOG_TO_FILE = false;

    // Screen metrics, measured by setUp; the sides are those of the portrait screen
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;
    public static float SCALE_HEIGHT = 1f;
    public static float scaleFactor = 1f;
    public static int navigationBarHeight;
    public static boolean hasNavigationBar;
    public static boolean isTablet;

    // Item sizes in pixels, derived by setUp; playerHeight is set by MainApp from its dimension
    public static int playerHeight;
    public static int posterHeightRatio = 3;
    public static int posterWidthRatio = 2;
    public static int posterWidth, posterHeight;
    public static int vodCardWidth, vodCardHeight;
    public static int imageWidth, imageHeight;
    public static int posterImageWidth, posterImageHeight;
    public static int livePosterWidth, livePosterHeight;
    public static int channelCardWidth, channelCardHeight;
    public static int channelImageWidth, channelImageHeight;
    public static int mixedCardWidth, mixedCardHeight;
    public static int WIDTH_ITEM_2, HEIGHT_ITEM_2;
    public static int promotionWidth, promotionHeight;
    public static int bannerHeight;
    public static int onAirPagerHeight;
    public static int RECENT_LIST_HEIGHT;
    public static int ITEM_SIZE;
    public static int baseItemSize;
    public static int bottomTabWidth;

    // Paging and home limits; GlobalInfo.setHomeLimit overwrites the limits from the server
    public static int PAGE_SIZE = 20;
    public static int horizontalLimit = 24;
    public static int verticalLimit = 5;

    // Values the app sets as it runs
    public static boolean loggedIn;
    public static boolean trialMode;
    public static boolean liveGameMode;
    public static boolean gameVotingMode;
    public static boolean spotXActive;
    public static boolean forceBrowserOpen;
    public static boolean skipLoginPrompt;
    public static boolean isPlaybackPaused;
    public static boolean minimumEnabled;
    public static boolean tvodFlexible;
    public static boolean menuFixed;
    public static boolean animationEnabled;
    public static boolean optimizeEnabled;
    public static boolean otpEnabled;
    public static boolean packetCaptureEnabled;
    public static int closeButtonSize;
    public static int rowHeightPx;
    public static int minimizeMarginBottom;
    public static int pinLength;

    // Features of the product, on
    public static boolean adEnabled = true;
    public static boolean PIP_ENABLED = true;
    public static boolean announcementEnabled = true;
    public static boolean castEnabled = true;
    public static boolean castButtonEnabled = true;
    public static boolean castControlOnlyConnected = true;
    public static boolean remoteEnabled = true;
    public static boolean enableLogin = true;
    public static boolean checkChannelPurchase = true;
    public static boolean ENCRYPTION_ENABLED = true;
    public static boolean ENCRYPTION_CHECK_ENABLED = true;
    public static boolean DEVICE_TYPE_ENABLED = true;
    public static boolean cacheEnabled = true;
    public static boolean hasPaidPlan = true;
    public static boolean showSplash = true;
    public static boolean showVodMediaTabs = true;
    public static boolean enableTimer = true;
    public static boolean useChannelManager = true;
    public static boolean placementEnabled = true;
    public static boolean autoRotate = true;
    public static boolean autoRetryEnabled = true;
    public static boolean retryOnFail = true;
    public static boolean AUTO_RESUME_ENABLED = true;
    public static boolean isAutoPlayEnabled = true;
    public static boolean catchUpAutoNext = true;
    public static boolean keepBottomBar = true;

    // Variants and test switches, off
    public static boolean autoPlay;
    public static boolean compactLayout;
    public static boolean legacyLayout;
    public static boolean isTvMode;
    public static boolean newHomeEnabled;
    public static boolean debugLogging;
    public static boolean firstPageChannelMode;
    public static boolean favouriteChannelsFirst;
    public static boolean usePlacements;
    public static boolean isPlacementOnly;
    public static boolean SPOT_LIGHT_ENABLED;
    public static boolean restrictRecommend;
    public static boolean bannerDisabled;
    public static boolean snowEnabled;
    public static boolean hasPinLock;
    public static boolean SHOW_MAX_SCREEN;
    public static boolean backgroundPlayEnabled;
    public static boolean backgroundPlayActive;
    public static boolean useProxy;
    public static boolean controlMode;
    public static boolean castTestStream;
    public static boolean enableCrashHandler = true;
    public static boolean checkIdOnServer;
    public static boolean skipPreload;
    public static boolean USE_LOCAL_ICONS;
    public static boolean USE_NETWORK_OVERRIDE;
    public static boolean NETWORK_IS_MOBILE;

    /**
     * Ends with '/', so callers append paths such as "api1/...".
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Server 0 is production; DevConfigDialog offers 0 and 1.
     */
    public static void applyEnvironment(int server) {
        isProduction = server == 0;
    }

    /**
     * Every setting lives in the fields of this class, so there is nothing further to copy.
     */
    public static void syncSettings() {
    }

    public static float dpToPx(float dp) {
        return dp * density;
    }

    /**
     * Measures the screen of the first activity and derives the item sizes: three portrait posters
     * or two 16:9 cards across a row, with the home margin around them.
     */
    public static void setUp(Activity activity) {
        Resources res = activity.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        density = metrics.density;
        SCALE_HEIGHT = metrics.density;
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        int barId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = barId > 0 ? res.getDimensionPixelSize(barId) : 0;
        hasNavigationBar = navigationBarHeight > 0;
        isTablet = res.getConfiguration().smallestScreenWidthDp >= 600;

        int margin = (int) dpToPx(12);
        posterWidth = (screenWidth - 4 * margin) / 3;
        posterHeight = posterWidth * posterHeightRatio / posterWidthRatio;
        int cardWidth = (screenWidth - 3 * margin) / 2;
        int cardHeight = cardWidth * 9 / 16;
        vodCardWidth = imageWidth = posterImageWidth = posterWidth;
        vodCardHeight = imageHeight = posterImageHeight = posterHeight;
        livePosterWidth = channelCardWidth = channelImageWidth = mixedCardWidth = WIDTH_ITEM_2 = cardWidth;
        livePosterHeight = channelCardHeight = channelImageHeight = mixedCardHeight = HEIGHT_ITEM_2 = cardHeight;
        promotionWidth = screenWidth;
        promotionHeight = bannerHeight = onAirPagerHeight = screenWidth * 9 / 16;
        RECENT_LIST_HEIGHT = posterHeight + (int) dpToPx(40);
        ITEM_SIZE = (int) dpToPx(72);
        baseItemSize = screenWidth / 2;
        bottomTabWidth = screenWidth / 5;
    }

    /**
     * NavigationActivity calls this before it starts a player; a start that skipped
     * SplashActivity has not measured the screen the player views size themselves from.
     */
    public static void initPlayer(Activity activity) {
        if (screenWidth == 0) {
            setUp(activity);
        }
    }

    public static void register(Context context) {
        deviceUuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
