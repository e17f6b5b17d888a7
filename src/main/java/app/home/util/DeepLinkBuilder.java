/*
 * Builds URI strings, by default with the "windmill" scheme, by wrapping an
 * android.net.Uri.Builder. Each setter returns this so calls can chain, and toUrl renders the
 * result. The constants are path and authority names a caller can pass in. Every setter uses the
 * encoded variant, so values go in as given, without percent-escaping.
 */
package app.home.util;

import android.net.Uri;

public class DeepLinkBuilder {
    public static final String WINDMILL_SCHEME = "windmill";
    public static final String HOME = "home";
    public static final String MY_HOME = "myhome";
    public static final String RECOMMEND = "recommend";
    public static final String CHANNEL = "channel";
    public static final String PURCHASED = "purchased";
    public static final String FAVORITE_CONTENT = "favorite.content";
    public static final String ENTER = "enter";
    public static final String PROMO_CHANNEL = "promo.channel";
    public static final String PROMO_BANNER = "promo.banner";
    public static final String NOTICE_CHANNEL = "notice.channel";
    public static final String NOTICE_EVENT = "notice.event";
    public static final String NOTICE = "notice";
    public static final String CATCHUP = "catchup";
    public static final String POPULAR = "popular";
    public static final String MENU = "menu";
    public static final String SEARCH = "search";
    /**
     * Unlike the other names, this one carries a trailing slash.
     */
    public static final String FACEBOOK = "facebook/";
    public static final String SYNC = "sync";
    public static final String RESERVATION_SCHEDULE = "reservation.schedule";

    public Uri.Builder builder;

    public DeepLinkBuilder() {
        this(WINDMILL_SCHEME);
    }

    public DeepLinkBuilder(String scheme) {
        builder = new Uri.Builder();
        builder.scheme(scheme);
    }

    public DeepLinkBuilder appendPath(String path) {
        builder.appendEncodedPath(path);
        return this;
    }

    public DeepLinkBuilder setAuthority(String path){
        builder.encodedAuthority(path);
        return this;
    }

    /**
     * Replaces the whole path, discarding any earlier appendPath segments.
     */
    public DeepLinkBuilder setPath(String path){
        builder.encodedPath(path);
        return this;
    }
    public String toUrl() {
        return builder.build().toString();
    }
}
