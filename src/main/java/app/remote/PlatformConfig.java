/*
 * Loads platform-wide configuration and distributes its values across the app. fetchPlatform
 * requests the platform with the default token. On success, applyValues copies selected keys into
 * the values map and pushes others into AppConfig flags, SessionManager, ChannelManager,
 * GlobalInfo, PaymentType, DataTrial and KPlusManager, all before the callback sees the body.
 * getValue reads the map back and returns an empty string for missing keys. The class also fetches
 * the pairing guide, paged mail lists and single mails, each passing the body, a parsed ApiError
 * or the transport failure to its callback.
 */
package app.remote;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.DataTrial;
import com.belretra.viettelottcommons.resource.KPlusManager;
import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.resource.Platform;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.resource.response.PlatformRes;
import com.belretra.viettelottcommons.serviceMethod.acms.platform.PlatformMethod;

import java.util.HashMap;
import java.util.regex.Pattern;

import app.core.common.AppConfig;
import app.constants.CacheCleaner;
import app.datetime.ApiErrorParser;
import app.support.PaymentType;
import app.support.SessionManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlatformConfig {

    /**
     * Page size sent with every mail list request.
     */
    public static final int MAIL_PAGE_SIZE = 30;

    public static PlatformConfig instance = new PlatformConfig();

    /**
     * Keyed by platform config name. Only the keys copied at the top of applyValues are stored
     * here; every other setting is pushed to other holders.
     */
    public HashMap<String, String> values = new HashMap<String, String>();

    public final String shortType = "short";
    /**
     * List type sent by fetchMailList.
     */
    public final String longType = "long";

    /**
     * Static entry point that the response callback uses to apply a Platform to the given
     * instance.
     */
    public static void applyPlatform(PlatformConfig instance, Platform platform) {
        instance.applyValues(platform);
    }

    public void fetchPlatform(final WindmillCallback callback) {

        PlatformMethod service = CacheCleaner.getRetrofitClient().createService(PlatformMethod.class);
        Call<PlatformRes> call = service.getPlatform(AuthManager.getDefaultToken());
        // The response arrives asynchronously, so the values map is filled after fetchPlatform
        // returns. A getValue call made right after fetchPlatform still sees the old contents.
        call.enqueue(new Callback<PlatformRes>() {
            @Override
            public void onResponse(Call<PlatformRes> call, Response<PlatformRes> response) {

                // With no callback the platform is not applied at all, because this return comes
                // before applyValues.
                if (callback == null) return;

                if (response.isSuccessful()) {
                    Platform platform = response.body().getPlatform();
                    // Values are applied before onSuccess, so the callback already sees the
                    // updated flags and getValue results.
                    applyPlatform(PlatformConfig.this, platform);
                    callback.onSuccess(response.body());
                } else {
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call<PlatformRes> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }

    public void refreshPlatform(final WindmillCallback callback) {
        PlatformMethod service = CacheCleaner.getRetrofitClient().createService(PlatformMethod.class);
        Call<PlatformRes> call = service.getPlatform(AuthManager.getDefaultToken());
        call.enqueue(new Callback<PlatformRes>() {
            @Override
            public void onResponse(Call<PlatformRes> call, Response<PlatformRes> response) {

                // Both outcomes end in onSuccess(null), and the response body is neither read nor
                // applied.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<PlatformRes> call, Throwable t) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public static PlatformConfig getInstance() {
        return instance;
    }

    public String getValue(String key) {
        // A key that is absent or stored as null yields "", so callers never get null from this
        // method.
        return values.get(key) != null ? values.get(key) : "";
    }

    /**
     * Each boolean flag below changes only when its value is present and non-empty.
     * Boolean.parseBoolean returns false for anything other than "true" (ignoring case), so a
     * value such as "yes" turns the flag off instead of leaving it unchanged.
     */
    private void applyValues(Platform platform) {

        // These copies may store null when the platform lacks a key; getValue turns that null into
        // "".
        values.put("regional.phone", platform.getValue("regional.phone"));
        values.put("onme.version.android.pad", platform.getValue("onme.version.android.pad"));
        values.put("onme.version.android.phone", platform.getValue("onme.version.android.phone"));
        values.put("regional.phone", platform.getValue("regional.phone"));
        values.put("ott.minimum", platform.getValue("ott.minimum"));
        values.put("ott.tvod.flexible", platform.getValue("ott.tvod.flexible"));


        // The staff flag goes to SessionManager instead of AppConfig, under the same
        // present-and-non-empty rule.
        String staffValue = platform.getValue("ott.onme.staffid");
        if (staffValue != null && !staffValue.isEmpty()) {
            try {
                SessionManager.getInstance().setStaffEnabled(Boolean.parseBoolean(staffValue));
            }
            catch (Exception e) {
            }
        }
        String minimum = platform.getValue("ott.minimum");

        if (minimum != null && !minimum.isEmpty()) {
            try {
                AppConfig.minimumEnabled = Boolean.parseBoolean(minimum);
            }
            catch (Exception e) {
            }
        }


        String flexible = platform.getValue("ott.tvod.flexible");

        if (flexible != null && !flexible.isEmpty()) {
            try {
                AppConfig.tvodFlexible = Boolean.parseBoolean(flexible);
            }
            catch (Exception e) {
            }
        }

        String menuFixedValue = platform.getValue("ott.onme.menu.fixed");

        if (menuFixedValue != null && !menuFixedValue.isEmpty()) {
            try {
                AppConfig.menuFixed =  Boolean.parseBoolean(menuFixedValue);
            }
            catch (Exception e) {
            }
        }

        String animationValue = platform.getValue("onme.animation");
        if (animationValue != null && !animationValue.isEmpty()) {
            try {
                AppConfig.animationEnabled = Boolean.parseBoolean(animationValue);
            }
            catch (Exception e) {
            }
        }

        String channelList = platform.getValue("ott.onme.channellist");
        if (channelList != null && !channelList.isEmpty()) {
            // A value of "1,2,3" becomes the array ["1","2","3"]. Pattern.quote makes the comma
            // match literally, and spaces around items are kept.
            ChannelManager.getInstance().setChannelList(channelList.split(Pattern.quote(",")));
        }


        String tvodChannel = platform.getValue("ott.onme.channel.tvod");
        if (tvodChannel != null && !tvodChannel.isEmpty()) {
            // The TVOD channel is stored as the raw string, without splitting.
            ChannelManager.getInstance().setTvodChannel(tvodChannel);
        }


        String nonPreviewChannel = platform.getValue("ott.onme.nonpreview.channels");
        if (nonPreviewChannel != null && !nonPreviewChannel.isEmpty()) {
            ChannelManager.getInstance().setNonPreviewChannels(nonPreviewChannel.split(Pattern.quote(",")));
        }
        String liveGameEsportValue = platform.getValue("ott.onme.esport.voting");
        // This setting and the two below are passed on even when null or empty, unlike the guarded
        // settings above.
        GlobalInfo.setLiveGameEsport(liveGameEsportValue);


        String homeEventBannerData = platform.getValue("ott.onme.home.event");
        GlobalInfo.setHomeEventsBannerData(homeEventBannerData);


        String genres = platform.getValue("ott.onme.genre.new");
        ChannelManager.getInstance().setGenreNew(genres);


        String prefixChange = platform.getValue("ott.prefix.change");

        // the remaining values are only applied when a prefix list is configured
        if (prefixChange == null || prefixChange.length() == 0)
            return;

        String[] prefix = prefixChange.split(Pattern.quote(","));

        if (prefix == null || prefix.length == 0)
            return;

        // Each prefix is trimmed before its flag is set, so "a, b" sets the flags "a" and "b".
        for (String pre : prefix) {
            if (pre == null) continue;

            AuthManager.setFlag(pre.trim(), true);
        }
        // This value and the GlobalInfo settings after it are passed on as raw strings, null
        // included.
        String spotLightValue = platform.getValue("ott.onme.spotlight");
        GlobalInfo.setSpotLight(spotLightValue);

        String welcomeValue = platform.getValue("ott.onme.welcome");
        GlobalInfo.setWelcome(welcomeValue);

        String primaryGameValue = platform.getValue("ott.onme.game.newyear");
        GlobalInfo.setPrimaryGame(primaryGameValue);

        String secondaryGameValue = platform.getValue("ott.onme.game.voting");
        GlobalInfo.setSecondaryGame(secondaryGameValue);

        String spotxValue = platform.getValue("onme.spotx");
        GlobalInfo.setSpotX(spotxValue);

        String homeLimit = platform.getValue("onme.vod.limit");
        GlobalInfo.setHomeLimit(homeLimit);

        String smsPackage = platform.getValue("ott.onme.package.sms");
        // The raw package string is handed to PaymentType without any parsing here.
        PaymentType.parseSmsPackage(smsPackage);

        String value = platform.getValue("ott.onme.watch.trial");
        // The trial value is read as whole seconds and stored in milliseconds, so "30" gives
        // 30000. A missing or non-numeric value makes parseInt throw, which ends applyValues
        // before the settings that follow.
        DataTrial.setValue(Integer.parseInt(value) * 1000);

        String kPlusUpdatePeriod = platform.getValue("ott.onme.kplus_update_period");
        // Only the null case is skipped. The parsed integer is passed without unit conversion, so
        // "60" sets 60.
        if (kPlusUpdatePeriod != null) {
            int time = Integer.parseInt(kPlusUpdatePeriod);
            KPlusManager.getInstance().setkPlusUpdateStatusTime(time);
        }

    }


    /**
     * Requests the pairing guide with the fixed target "window", list type "long" and group "ott",
     * and hands the body over unchanged.
     */
    public void fetchPairingGuide(final WindmillCallback callback) {

        String target = "window";
        String listType = "long";
        String group = "ott";
        PlatformMethod service = CacheCleaner.getRetrofitClient().createService(PlatformMethod.class);
        Call<MailListRes> call = service.getPairingGuide(AuthManager.getActiveToken(),
                target, listType, group);
        call.enqueue(new Callback<MailListRes>() {
            @Override
            public void onResponse(Call<MailListRes> call, Response<MailListRes> response) {

                if (callback == null) return;

                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call<MailListRes> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * target and pageNum come from the caller. The two nulls are left unset on every call, and
     * MAIL_PAGE_SIZE (30) is sent as the page size.
     */
    public void fetchMailList(String target, int pageNum, final WindmillCallback callback) {

        String listType = longType;
        String group = "ott";
        PlatformMethod service = CacheCleaner.getRetrofitClient().createService(PlatformMethod.class);
        Call<MailListRes> call = service.getMailList(AuthManager.getActiveToken(),
                target, null, null, pageNum, MAIL_PAGE_SIZE, listType, group);
        call.enqueue(new Callback<MailListRes>() {
            @Override
            public void onResponse(Call<MailListRes> call, Response<MailListRes> response) {

                if (callback == null) return;

                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call<MailListRes> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }

    public void fetchMailContent(String mailId, final WindmillCallback callback) {

        // mailId is appended to the path as given, so "7" requests "/api1/contents/mails/7".
        String uri = "/api1/contents/mails" + "/" + mailId;
        PlatformMethod service = CacheCleaner.getRetrofitClient().createService(PlatformMethod.class);
        Call<Mail> call = service.getMailContent(uri, AuthManager.getActiveToken());
        call.enqueue(new Callback<Mail>() {
            @Override
            public void onResponse(Call<Mail> call, Response<Mail> response) {

                if (callback == null) return;

                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    ApiError error = ApiErrorParser.parse(response);
                    callback.onError(error);
                }
            }

            @Override
            public void onFailure(Call<Mail> call, Throwable t) {
                if (callback == null) return;
                callback.onFailure(call, t);
            }
        });
    }
}
