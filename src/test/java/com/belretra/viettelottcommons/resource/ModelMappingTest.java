/*
 * Parses hand-written JSON into the resource models with a plain Gson instance and checks the
 * accessors the app reads. The cases cover errors, schedules, menus, platform properties, wallet
 * top-ups, ads, VOD preparation, VOD and product entitlement, purchase lists and channels.
 * Entitlement is driven by the purchases helper, which builds a one-entry purchase list for
 * product pk1 with a chosen expiry, so a future expiry marks a product bought and a past one does
 * not. Localized fields arrive as lists of lang and text pairs.
 */
package com.belretra.viettelottcommons.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.response.PlatformRes;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelphone.onme.R;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One server response of each kind, parsed with Gson as Retrofit's converter does, read the way
 * the screens and managers read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelMappingTest {

    /**
     * A default Gson with no adapters registered here, shared by every test method of the
     * instance.
     */
    private final Gson gson = new Gson();

    @Test
    public void apiErrorOfServerAndOfPlayerCodes() {
        ApiError error = gson.fromJson("{\"error\":{\"status\":401,\"code\":\"F0102\","
                + "\"message\":\"Session expired\",\"developer_message\":\"code: TT_1234\"}}", ApiError.class);
        // The status and the code are both read from the nested error object.
        assertEquals(401, error.getStatusCode());
        assertEquals("F0102", error.getErrorCode());
        assertEquals("Session expired", error.getError().getMessage());
        assertEquals("code: TT_1234", error.getError().getDeveloperMessage());

        Context context = RuntimeEnvironment.getApplication();
        // A negative player code maps to an H-prefixed code: -214 becomes H0214, which has its own
        // message resource.
        assertEquals("H0214", ApiError.getErrorCode(-214));
        assertEquals("This video can't be played on the set-top box.",
                context.getString(ApiError.getErrerString(ApiError.getErrorCode(-214))));
        // a detail in the low 12 bits goes into the message
        assertEquals("Playback failed (error 1).",
                context.getString(ApiError.getErrerString(ApiError.getErrorCode(-20481)), 1));
        // -2 has no mapping and gives null.
        assertNull(ApiError.getErrorCode(-2));
        // An H code with no resource of its own, such as H0-5, falls back to error_h0099.
        assertEquals(R.string.error_h0099, ApiError.getErrerString("H0-5"));
    }

    @Test
    public void scheduleListAndReservation() throws Exception {
        ScheduleListRes res = gson.fromJson("{\"total\":1,\"data\":[{\"id\":\"e1\",\"pid\":\"ONME_E1\","
                + "\"channel\":{\"id\":\"vtv1\",\"name\":[{\"lang\":\"vi\",\"text\":\"VTV1\"}],\"catch_up\":true},"
                + "\"title\":[{\"lang\":\"vi\",\"text\":\"Thời sự\"},{\"lang\":\"en\",\"text\":\"News\"}],"
                + "\"start_time\":\"2024-05-01T19:00:00+0700\",\"end_time\":\"2024-05-01T19:45:00+0700\","
                + "\"hd\":true}]}", ScheduleListRes.class);
        Schedule schedule = res.getData().get(0);
        assertEquals("vtv1", schedule.getChannel().getId());
        assertTrue(schedule.getChannel().getCatchUpState());
        // getTitle with a language picks that entry; without one it returns the vi text, which is
        // also the first entry in this data.
        assertEquals("News", schedule.getTitle("en"));
        assertEquals("Thời sự", schedule.getTitle());
        // Start and end are parsed with their +0700 offset into epoch milliseconds, and the two
        // times are 45 minutes apart.
        assertEquals(1714564800000L, schedule.getStart());
        assertEquals(45 * 60000L, schedule.getEnd() - schedule.getStart());
        assertTrue(schedule.isHd());
        // A schedule parsed from a list is typed Schedule.ITEM.
        assertEquals(Schedule.ITEM, schedule.getType());

        // a reminder keeps its titles through the server's stored JSON
        Reservation reservation = new Reservation("vtv1", schedule.getId(), 101, 0,
                schedule.getTitle(), "HD", schedule.getStart(), schedule.getEnd());
        // The value of Reservation.getTitle is stored under "title", and getTitles reads it back
        // as a list of lang and text entries.
        JSONObject stored = new JSONObject().put("title", reservation.getTitle());
        assertEquals("Thời sự", Reservation.getTitles(stored).get(0).getText());
    }

    @Test
    public void menuListAndPlatform() {
        // the data of a menu list
        Menu[] menus = gson.fromJson("["
                + "{\"id\":\"1\",\"type\":\"__root\",\"path_id\":\"/home_\"},"
                + "{\"id\":\"2\",\"type\":\"__program_category\",\"path_id\":\"/onme_video/phim\","
                + "\"name\":[{\"lang\":\"vi\",\"text\":\"Phim\"}],"
                + "\"config\":[{\"name\":\"__category\",\"value\":\"c9\"}]}]", Menu[].class);
        Menu home = menus[0];
        Menu films = menus[1];
        // The __root menu with path /home_ is the home menu and not a leaf, while a
        // __program_category menu is both a leaf category and a video menu.
        assertTrue(home.isHomeMenu());
        assertFalse(home.isLeafCategories());
        assertTrue(films.isLeafCategories());
        assertTrue(films.isVideoMenu());
        // Config entries are name and value pairs looked up by name, and a name that is absent
        // gives null.
        assertEquals("c9", films.getConfig("__category"));
        assertNull(films.getConfig("recommend_category"));
        // Only a vi name exists, yet asking for en still returns it, so the lookup falls back when
        // the requested language is missing.
        assertEquals("Phim", films.getName("en"));

        PlatformRes platform = gson.fromJson("{\"platform\":{\"properties\":["
                + "{\"name\":\"regional.phone\",\"value\":\"18008098\"},"
                + "{\"name\":\"ott.onme.watch.trial\",\"value\":\"30\"}]}}", PlatformRes.class);
        // Platform properties are looked up by name, and a missing property gives null.
        assertEquals("18008098", platform.getPlatform().getValue("regional.phone"));
        assertNull(platform.getPlatform().getValue("onme.spotx"));
    }

    @Test
    public void walletHistoryAndTopupBonus() {
        TopupHistory history = gson.fromJson("{\"wallet\":{\"topup\":50000,\"bonus\":5000},\"data\":["
                + "{\"wallet\":{\"topup\":20000},\"source\":{\"display_name\":\"Viettel\"},"
                + "\"request_from\":\"tv\",\"created_time\":\"2024-05-01T09:30:00+0700\"}]}", TopupHistory.class);
        // The top-level wallet holds the totals, and each history entry has its own wallet with
        // that entry's top-up.
        assertEquals(50000, history.getWallet().getTopup());
        assertEquals(5000, history.getWallet().getBonus());
        TopupHistory.HistoryData item = history.getData().get(0);
        assertEquals("Viettel", item.getSource().getDisplay_name());
        assertEquals(20000, item.getWallet().getTopup());
        // getDateDisplay and getHourDisplay format created_time as dd/MM/yyyy and HH:mm.
        assertEquals("01/05/2024", item.getDateDisplay());
        assertEquals("09:30", item.getHourDisplay());

        ChargingMethod methods = gson.fromJson("{\"data\":[{\"method\":\"phone\",\"promotion\":{"
                + "\"license_start\":\"2024-05-01T00:00:00+0700\",\"license_end\":\"2024-05-31T00:00:00+0700\","
                + "\"items\":[{\"start_amount\":10000,\"end_amount\":49999,\"bonus_rate\":10},"
                + "{\"start_amount\":50000,\"bonus_amount\":8000}]}},{\"method\":\"scard\"}]}", ChargingMethod.class);
        // The lookups below follow processData, and getMethod gives null for a method that is
        // absent from the data, such as bank.
        methods.processData();
        WalletTopupMethod phone = methods.getMethod("phone");
        // The promotion's license_start is formatted as dd/MM/yyyy.
        assertEquals("01/05/2024", phone.getPromotion().getStartDate());
        assertNull(methods.getMethod("scard").getPromotion());
        assertNull(methods.getMethod("bank"));
        // 20000 falls in the 10000 to 49999 tier at a rate of 10, so the bonus is 20000 × 10 / 100
        // = 2000, shown as +10%. 100000 falls in the tier starting at 50000, which gives a fixed
        // 8000. 5000 is below every tier and gets 0, as does any amount paid by scard, which has
        // no promotion.
        assertEquals(2000, new ChargeAmountObj(20000).getBonusMoney(phone));
        assertEquals("+10%", new ChargeAmountObj(20000).getBonusDisplay(phone));
        assertEquals(8000, new ChargeAmountObj(100000).getBonusMoney(phone));
        assertEquals(0, new ChargeAmountObj(5000).getBonusMoney(phone));
        assertEquals(0, new ChargeAmountObj(20000).getBonusMoney(methods.getMethod("scard")));
    }

    @Test
    public void adDecisionAndVodPrepare() {
        Ad ad = gson.fromJson("{\"result\":{\"success\":true},\"placementDecision\":["
                + "{\"id\":\"pre\",\"opportunityType\":\"pre-roll\",\"mediaType\":\"VIDEO\",\"enablePlayControl\":true,"
                + "\"placement\":[{\"adContentUrl\":\"http://ads/a.mp4\",\"skipOffset\":5,"
                + "\"trackingEvents\":[{\"event\":\"click\",\"url\":\"http://ads/click\"}]}]},"
                + "{\"id\":\"mid\",\"opportunityType\":\"MID-ROLL\",\"mediaType\":\"VIDEO\",\"timeOffset\":600,"
                + "\"placement\":[]}]}", Ad.class);
        assertTrue(ad.getResult().isSuccess());
        // Opportunity types match regardless of case: pre-roll in the data is found by asking for
        // PRE-ROLL.
        assertEquals("pre", ad.getPlacements("PRE-ROLL", "VIDEO", 0).getId());
        assertTrue(ad.getPlacements("PRE-ROLL", "VIDEO", 0).getEnablePlayControl());
        // A mid-roll is found only at its own time offset of 600. An offset of 300 finds nothing,
        // and asking for a post-roll, which is absent from the data, gives null.
        assertEquals("mid", ad.getPlacements("MID-ROLL", "VIDEO", 600).getId());
        assertNull(ad.getPlacements("MID-ROLL", "VIDEO", 300));
        assertNull(ad.getPlacements("POST-ROLL", "VIDEO", -1));
        // Tracking URLs are looked up by event name, and an event that is not listed gives null.
        assertEquals("http://ads/click", ad.getPlacementDecision()[0].getPlacement()[0].getTrackingUrl("click"));
        assertNull(ad.getPlacementDecision()[0].getPlacement()[0].getTrackingUrl("close"));
        assertEquals(5, ad.getPlacementDecision()[0].getPlacement()[0].getSkipOffset());

        PrepareVodRes prepared = gson.fromJson("{\"gsdm\":{\"vod_request_id\":\"r7\","
                + "\"glb_addresses\":[\"glb.local:8080\"]},\"checkpoint\":{\"time_offset\":95}}", PrepareVodRes.class);
        assertEquals("glb.local:8080", prepared.getGsdm().getGlb_addresses().get(0));
        assertEquals("r7", prepared.getGsdm().getVod_request_id());
        assertEquals(95, prepared.getCheckpoint().getTime_offset());
        // a VOD never watched has no checkpoint in the answer
        assertEquals(0, gson.fromJson("{}", PrepareVodRes.class).getCheckpoint().getTime_offset());
    }

    @Test
    public void vodListAndWhatMayBeWatched() {
        ProgramList list = gson.fromJson("{\"total\":1,\"categoryId\":\"c9\",\"data\":[{\"id\":\"v1\","
                + "\"program\":{\"id\":\"p1\",\"pid\":\"ONME_P1\",\"title\":[{\"lang\":\"vi\",\"text\":\"Tập 2\"}],"
                + "\"genres\":[\"Drama\"],\"series\":{\"id\":\"s1\",\"episode\":\"2\"},\"likes\":{\"total\":7}},"
                + "\"product\":[{\"id\":\"single1\",\"type\":\"single\",\"purchaseable\":true,\"definition\":\"HD\","
                + "\"rental_periods\":[{\"period\":2,\"unit\":\"day\",\"price\":10000}],"
                + "\"locations\":[{\"locator\":\"p1_enc.m3u8\",\"encryption\":true},{\"locator\":\"p1.m3u8\"}]},"
                + "{\"id\":\"pk1\",\"pid\":\"ONME_BASIC\",\"type\":\"package\",\"purchaseable\":true,"
                + "\"rental_periods\":[{\"period\":1,\"unit\":\"month\",\"price\":30000}]}]}]}", ProgramList.class);
        assertEquals("c9", list.getCategoryId());
        Vod vod = list.getData().get(0);
        // A VOD with a series object counts as a series, and its episode is kept as the string
        // "2".
        assertTrue(vod.isSeries());
        assertEquals("2", vod.getProgram().getSeries().getEpisode());
        assertEquals(7, vod.getProgram().getLikes().total);
        // getSingleProduct picks the product of type single, which here is HD.
        assertTrue(vod.getSingleProduct().isHD());
        // nothing is free or bought: the VOD must be bought, and plays under its single product
        assertNull(vod.getWatchableProduct());
        assertNull(vod.findPurchasedOrFreeOnMeProduct());
        assertFalse(vod.isPackageProductFree());
        // ProgramVodInfo picks the single product and splits its locations: the unencrypted
        // locator goes to the app's player and the encrypted one to Chromecast.
        ProgramVodInfo info = new ProgramVodInfo(vod);
        assertEquals("single1", info.getProduct().getId());
        assertEquals("p1.m3u8", info.getLocator());
        assertEquals("p1_enc.m3u8", info.getLocatorChromeCast());

        // once the package is bought it grants the VOD
        Product pack = vod.getProduct("package");
        // The purchase entry for pk1 expires a day from now, and its rentalPeriod of 2592000 is 30
        // × 86400, so it matches the package's one-month rental and marks both the package and
        // that period as bought.
        pack.checkPurchasedInfo(purchases(System.currentTimeMillis() + 86400000L), true);
        assertTrue(pack.isPurchased());
        assertEquals(pack, vod.getWatchableProduct());
        assertEquals(pack, vod.findPurchasedOrFreeOnMeProduct());
        assertTrue(pack.getRental_periods().get(0).isPurchased());
    }

    @Test
    public void purchaseListAgainstWalletProducts() {
        Product[] products = gson.fromJson("[{\"id\":\"pk1\",\"pid\":\"ONME_BASIC\",\"type\":\"subscription\","
                + "\"name\":[{\"lang\":\"vi\",\"text\":\"Gói cơ bản\"}],\"purchaseable\":true,\"c_class\":\"handheld\","
                + "\"rental_periods\":[{\"period\":1,\"unit\":\"month\",\"price\":30000},"
                + "{\"period\":7,\"unit\":\"day\",\"price\":10000}]},"
                + "{\"id\":\"kp\",\"pid\":\"ONME_KPLUSKP\",\"type\":\"package\",\"sms\":\"DK KPLUS\","
                + "\"rental_periods\":[{\"period\":1,\"unit\":\"month\",\"price\":0}]}]", Product[].class);
        Product basic = products[0];
        Product kplus = products[1];
        assertEquals("Gói cơ bản", basic.getName());
        // ONME_BASIC counts as an OnMe normal package, while ONME_KPLUSKP counts as a KPlus
        // package instead.
        assertTrue(basic.isOnMeNormalPackage());
        assertFalse(basic.isFree());
        assertTrue(basic.isHandheldCclass());
        // The monthly price of 30000 is shown with a dot as thousands separator and the VNĐ
        // suffix.
        assertEquals("30.000 VNĐ", basic.getOnmePriceStr());
        // getSMSMessage gives the product's sms field, or an empty string when the product has
        // none.
        assertEquals("", basic.getSMSMessage(null));
        assertTrue(kplus.isKPlusPackage());
        assertFalse(kplus.isOnMeNormalPackage());
        // A product whose only rental costs 0 is free.
        assertTrue(kplus.isFree());
        assertEquals("DK KPLUS", kplus.getSMSMessage(null));

        basic.sortRental();
        // After sortRental, the 7-day period at 10000 sits at index 0 and the month at 30000 at
        // index 1.
        RentalPeriods week = basic.getRental_periods().get(0);
        assertEquals("10.000", week.getPriceString(basic));
        // The duration string joins the period and the unit as they come from the data.
        assertEquals("7 day", week.getDurationString(RuntimeEnvironment.getApplication()));

        // a paid month that hasn't expired marks the month; an expired one marks nothing
        PurchaseListRes bought = purchases(System.currentTimeMillis() + 5 * 86400000L);
        ArrayList<Product> wallet = new ArrayList<>(Arrays.asList(products));
        basic.checkPurchasedInfo(bought, true);
        assertTrue(basic.isPurchased());
        assertTrue(basic.getRental_periods().get(1).isPurchased());
        assertFalse(week.isPurchased());
        assertTrue(bought.checkPurchased(wallet));
        assertEquals(basic.getRental_periods().get(1), bought.getPurchasedRental(wallet));
        // With the expiry five days ahead, getRemainDay gives 5.
        assertEquals(5, bought.getPurchase("pk1").getRemainDay());

        // An expiry one second in the past clears the bought state, and the list then grants no
        // wallet product.
        PurchaseListRes expired = purchases(System.currentTimeMillis() - 1000L);
        basic.checkPurchasedInfo(expired, true);
        assertFalse(basic.isPurchased());
        assertFalse(expired.checkPurchased(wallet));
        assertNull(expired.getPurchasedRental(wallet));
    }

    @Test
    public void channelList() {
        ChannelProduct[] channels = gson.fromJson("[{\"id\":\"c1\",\"service_id\":\"401\",\"number\":1,"
                + "\"channel\":{\"id\":\"vtv1\",\"name\":[{\"lang\":\"vi\",\"text\":\"VTV1\"}]},\"time_shift\":true,"
                + "\"product\":[{\"id\":\"free\",\"pid\":\"ONME_FREE\",\"type\":\"package\","
                + "\"rental_periods\":[{\"period\":1,\"unit\":\"month\",\"price\":0}]}]},"
                + "{\"id\":\"c2\",\"service_id\":\"402\",\"number\":2,\"encryption\":true,\"catch_up_duration\":7,"
                + "\"channel\":{\"id\":\"kplus1\"},\"product\":[{\"id\":\"kp\",\"pid\":\"ONME_KPLUS\","
                + "\"type\":\"package\",\"rental_periods\":[{\"period\":1,\"unit\":\"month\",\"price\":99000}]}]}]",
                ChannelProduct[].class);
        // The numeric channel number comes back as a string.
        assertEquals("1", channels[0].getChannelNumber());
        assertEquals("401", channels[0].getService_id());
        // getContenName gives the channel's vi name.
        assertEquals("VTV1", channels[0].getContenName());
        assertTrue(channels[0].isTimeShift());
        // The first channel's only package costs 0, so that channel is free; the second channel's
        // package costs 99000.
        assertTrue(channels[0].isFree());
        assertFalse(channels[1].isFree());
        assertTrue(channels[1].isEncryption());
        assertEquals(7, channels[1].getCatchUpDuration());
        assertNotNull(channels[1].getProduct("package"));
        // Two channels with different ids and service ids are not the same.
        assertFalse(channels[0].isSame(channels[1]));
    }

    /**
     * Builds a one-entry purchase list for product pk1 with the given expiry in epoch
     * milliseconds; the tests change only the expiry to switch a product between bought and
     * expired.
     */
    private PurchaseListRes purchases(long expireDate) {
        return gson.fromJson("{\"total\":1,\"data\":[{\"id\":\"u1\",\"productId\":\"pk1\","
                + "\"productType\":\"subscription\",\"rentalPeriod\":2592000,\"expireDate\":" + expireDate
                + ",\"cancelable\":true}]}", PurchaseListRes.class);
    }
}
