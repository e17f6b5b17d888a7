/*
 * Key strings held as interface constants, which are implicitly public, static and final. The
 * prefixes vary between ott., ott.onme., onme. and regional., so each key must be used exactly as
 * written.
 */
package com.belretra.viettelottcommons.def;

public interface PlatformFileds {
    String gameVotingKey = "ott.onme.game.voting";

    String regionalPhone = "regional.phone";

    String androidPhoneVersion = "onme.version.android.phone";
    String androidPadVersion = "onme.version.android.pad";

    /**
     * Holds the same string as regionalPhone, so both names yield one key.
     */
    String regionalPhoneCopy = "regional.phone";

    String staffId             = "ott.onme.staffid";
    /**
     * The value is ott.minimum and has no version segment, whatever the field name says.
     */
    String minimumVersion      = "ott.minimum";
    String tvodFlexible        = "ott.tvod.flexible";

    String prefixChange        = "ott.prefix.change";

    String menuFixed           = "ott.onme.menu.fixed";
    String channelList         = "ott.onme.channellist";
    String genre               = "ott.onme.genre";
    String genreNew            = "ott.onme.genre.new";
    String esportVoting        = "ott.onme.esport.voting";
    String homeEvent           = "ott.onme.home.event";
    String spotlight           = "ott.onme.spotlight";
    String welcome             = "ott.onme.welcome";
    String spotx               = "onme.spotx";
    String animation           = "onme.animation";
    String channelRestrict     = "ott.onme.channel.restrict";
    String channelTvod         = "ott.onme.channel.tvod";

    String vodLimit            = "onme.vod.limit";

    String packageSms          = "ott.onme.package.sms";
    String watchTrial          = "ott.onme.watch.trial";

    /**
     * The last segment of this key uses an underscore rather than dots.
     */
    String kplusUpdatePeriod   = "ott.onme.kplus_update_period";
    String nonpreviewChannels   = "ott.onme.nonpreview.channels";

    String gameNewYear = "ott.onme.game.newyear";
}
