/*
 * Builds image URLs, preferring PNG icons bundled under the assets icons folder and otherwise
 * pointing at the server pictures endpoint under AppConfig.getBaseUrl(). The asset listing is read
 * once and cached in iconNames on the shared instance, so later lookups skip the AssetManager. If
 * building the server URL throws, the exception is printed and null is returned.
 */
package app.datetime;

import android.content.Context;
import android.util.Log;

import app.core.common.AppConfig;

import java.util.Arrays;
import java.util.List;

public class ImageUrlProvider {
    public static ImageUrlProvider instance = new ImageUrlProvider();
    public static ImageUrlProvider getInstance() {
        return instance;
    }

    public static final String ASSET_BASE_URL = "file:///android_asset/";
    public static final String ICONS_DIR = "icons";

    /**
     * Null until the first successful listing in getIconUrl. Once set, it is never read again from
     * assets.
     */
    public List<String> iconNames;

    public String getPictureUrl(Context context, String pictureId) {
        // Prefer a bundled PNG icon when local icons are enabled
        String url = null;
        if (AppConfig.USE_LOCAL_ICONS) {
            // The .png suffix is added here, so pictureId 42 looks for icons/42.png.
            url = getIconUrl(context, pictureId + ".png");
            if (url != null) {
                return url;
            }
        }

        // Otherwise fall back to the server picture url
        try {
            url = AppConfig.getBaseUrl() + "api1/contents/pictures/" +
                pictureId + "?type=original";
            // Logged at error level on every call that reaches the server URL.
            Log.e("MenuUrl","" + url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public String getIconUrl(Context context, String iconName) {
        String url = null;
        try {
            // If list throws, iconNames stays null and the listing is retried on the next call.
            if (iconNames == null) {
                iconNames = Arrays.asList(context.getResources().getAssets().list(ICONS_DIR));
            }
            if (iconNames != null && iconNames.contains(iconName)) {
                url = ASSET_BASE_URL + ICONS_DIR + "/" + iconName;
            }
        } catch (Exception e) {
        }
        return url;
    }

    public String getPictureUrlWithIcon(String pictureId, Context context, String iconName) {
        String url = null;

        if (context != null && iconName != null) {
            url = getIconUrl(context, iconName + ".png");
            if (url != null) {
                return url;
            }
        }
        try {
            // The horizontal class is requested only when context or iconName is null. A failed
            // icon lookup with both present asks for the plain original instead.
            if (context == null || iconName == null) {
                url = AppConfig.getBaseUrl() + "api1/contents/pictures/" +
                    pictureId + "?type=original&class=horizontal";
            } else {
                url = AppConfig.getBaseUrl() + "api1/contents/pictures/" +
                    pictureId + "?type=original";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Same icon-first lookup as getPictureUrlWithIcon, but the server URL is always the plain
     * original, even when context or iconName is null.
     */
    public String getPictureUrlFallback(String pictureId, Context context, String iconName) {
        String url = null;

        if (context != null && iconName != null) {
            url = getIconUrl(context, iconName + ".png");
            if (url != null) {
                return url;
            }
        }
        try {
            url = AppConfig.getBaseUrl() + "api1/contents/pictures/" +
                pictureId + "?type=original";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public String getHorizontalPictureUrl(String pictureId) {
        String url = null;
        try {
            url = AppConfig.getBaseUrl() + "api1/contents/pictures/" +
                pictureId + "?type=original&class=horizontal";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public String getCategoryPictureUrl(String categoryId) {
        String url = null;
        try {
            // The trailing ? leaves an empty query string, for example base +
            // api1/contents/categories/7/picture?.
            url = AppConfig.getBaseUrl() + "api1/contents/categories/" +
                categoryId + "/picture?";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
