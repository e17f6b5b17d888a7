/*
 * Pathway label strings. Most are short words or dotted names, the search ones put a slash after
 * search, and ottSource is an upper-case token with an underscore.
 */
package com.belretra.viettelottcommons.def;

public interface PurchasePathway {
    String menu = "menu";
    String ottSource = "VC_OTT";
    String promoChannel = "promo.channel";
    String promoBanner = "promo.banner";
    String channel = "channel";
    /**
     * The five search values share the search/ prefix, so a prefix test can group them.
     */
    String searchEnter = "search/enter";
    String searchPopular = "search/popular";
    String searchGenre = "search/genre";
    String searchDirector = "search/director";
    String searchActor = "search/actor";
    String recommend = "recommend";
    String notice = "notice";
    String noticeEvent = "notice.event";
    String noticeChannel = "notice.channel";
    String companion = "companion";
    String portal = "portal";
    String favoriteCategory = "favorite.category";
    String favoriteContent = "favorite.content";
    String facebook = "facebook";
    String sync = "sync";
}
