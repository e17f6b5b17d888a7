/*
 * Maps a Menu to the identifier string of the fragment that should show it. The static initializer
 * fills two tables before any lookup can run: routes is keyed by menu type and tagRoutes by menu
 * tag. Both tables, along with defaultRoute and the active flag, are public static state shared by
 * every caller. getRoute resolves a menu in a fixed order: the menu's own flags first, then
 * special path ids for "__menu" menus, then the tag table, and finally the type table.
 */
package app.menu;

import app.core.common.AppConfig;
import app.home.ui.HomeAutoPlayFragment;
import app.home.ui.HomeFragment2;
import app.home.ui.LeafMenuFragment;
import app.home.ui.MenuVodTabFragment;
import app.home.ui.SubMenuFragment;
import account.fragment.AccountFragment;
import account.fragment.MoreFragment;
import announce.ui.AnnouncementContainerFragment;
import app.catchup.schedule.CatchupFragment;
import app.catchup.schedule.ChannelPlaybackFragment;
import app.profile.version.ChangePasswordFragment;
import app.profile.version.FacebookFragment;
import app.profile.version.QuickOptionFragment;
import app.profile.version.TvConnectionFragment;
import app.profile.version.VersionFragment;
import app.purchase.history.PurchaseFragment2;
import app.tv.phone.home.profile.account.MyContentFragment;
import app.home.recommend.RecommendFragment;

import com.belretra.viettelottcommons.resource.Menu;

import java.util.HashMap;

public class MenuRouter {

    public static HashMap<String, String> routes = new HashMap();
    public static HashMap<String, String> tagRoutes = new HashMap();
    public static final String currentMenuKey = "currentMenu";
    public static String defaultRoute;

    static {

        // The home route depends on a build flag: when AppConfig.debugLogging is true it is
        // HomeFragment2.className, otherwise HomeAutoPlayFragment.TAG. It has to be set before the
        // puts below, which copy its value into both tables.
        defaultRoute = AppConfig.debugLogging ? HomeFragment2.className : HomeAutoPlayFragment.TAG;

        routes.put("__root", defaultRoute);
        routes.put("__menu", SubMenuFragment.TAG);
        routes.put("__program_category", LeafMenuFragment.TAG);
        routes.put("__program_category_poster", LeafMenuFragment.TAG);
        routes.put("channel_guide", ChannelPlaybackFragment.CLASS_NAME);
        routes.put("resume_viewing", LeafMenuFragment.TAG);
        routes.put("recommend_vod", RecommendFragment.TAG);
        routes.put("facebook", FacebookFragment.CLASS_NAME);
        routes.put("connect_tv", TvConnectionFragment.CLASS_NAME);
        routes.put("application_information", VersionFragment.CLASS_NAME);
        routes.put("quick_purchase", QuickOptionFragment.CLASS_NAME);
        // Both "-2" and "-4" resolve to the same account fragment.
        routes.put("-2", AccountFragment.FRAGMENT_TAG);
        routes.put("-4", AccountFragment.FRAGMENT_TAG);
        routes.put("-3", MoreFragment.CLASS_NAME);
        routes.put("catch_up", CatchupFragment.CLASS_NAME);
        routes.put("my_contents", MyContentFragment.class.getName());
        tagRoutes.put("purchase_root", PurchaseFragment2.className);
        tagRoutes.put("accouncement_root", AnnouncementContainerFragment.CLASS_NAME);
        tagRoutes.put("home_root", defaultRoute);


        // A HashMap put on an existing key replaces the earlier value, so the later puts decide
        // the final table. For example, "__menu" is set three times and ends as
        // SubMenuFragment.TAG. "resume viewing" (with a space) is a separate key from
        // "resume_viewing", so both stay.
        routes.put("__menu", defaultRoute);
        routes.put("__menu", SubMenuFragment.TAG);
        routes.put("__program_category", LeafMenuFragment.TAG);
        routes.put("__program_category_poster", LeafMenuFragment.TAG);
        routes.put("channel_guide", ChannelPlaybackFragment.CLASS_NAME);
        routes.put("resume viewing", LeafMenuFragment.TAG);
        routes.put("facebook", FacebookFragment.CLASS_NAME);
        routes.put("connect_tv", TvConnectionFragment.CLASS_NAME);
        routes.put("application_information", VersionFragment.CLASS_NAME);
        routes.put("quick_purchase", QuickOptionFragment.CLASS_NAME);
        routes.put("user_account", ChangePasswordFragment.CLASS_NAME);
        routes.put("catch_up", CatchupFragment.CLASS_NAME);
        routes.put("tv_channels", ChannelPlaybackFragment.CLASS_NAME);
        routes.put("__package", LeafMenuFragment.TAG);
        tagRoutes.put("purchase_root", PurchaseFragment2.className);
        tagRoutes.put("accouncement_root", AnnouncementContainerFragment.CLASS_NAME);
        tagRoutes.put("home_root", defaultRoute);
        tagRoutes.put("tv_channels", ChannelPlaybackFragment.CLASS_NAME);
    }

    /**
     * Only stored and read through setActive and isActive; nothing in this class branches on it.
     */
    public static boolean active;

    /**
     * Created eagerly during class initialization, after the static block above has filled both
     * tables.
     */
    public static MenuRouter instance = new MenuRouter();

    public static void setActive(boolean anActive) {
        active = anActive;
    }

    public static boolean isActive() {
        return active;
    }

    public static MenuRouter getInstance() {
        return instance;
    }

    /**
     * Returns null for a null menu, a null type, or a type with no entry in routes. The film,
     * video, more and resuming flags win over any type. For type "__menu", getPath_id() must be
     * non-null because equals is called on it. Example: a "__menu" with path "/home/x" and tag
     * "tv_channels" resolves to ChannelPlaybackFragment.CLASS_NAME, while tag "other" falls
     * through to routes.get("__menu"), which is SubMenuFragment.TAG.
     */
    public String getRoute(Menu menu) {

        if (menu == null || menu.getType() == null) return null;

        if (menu.isFilmMenu()) {
            return MenuVodTabFragment.CLASS_NAME;
        }

        if (menu.isVideoMenu()) {
            return MenuVodTabFragment.CLASS_NAME;
        }

        if (menu.isMoreMenu()) {
            return MoreFragment.CLASS_NAME;
        }

        if (menu.isResummingMenu()) {
            return LeafMenuFragment.TAG;
        }


        if (menu.getType().equals("__menu")) {
            if (menu.getPath_id().equals("/home_")) {
                return defaultRoute;
            } else if (menu.getPath_id().equals("/home/purchaselist")) {
                return PurchaseFragment2.className;
            }

            // With no tag, this gives the same result as the final lookup below, without
            // consulting tagRoutes.
            if (menu.getTag() == null) return routes.get(menu.getType());
            String tag = menu.getTag();
            String routed = tagRoutes.get(tag);
            if (routed != null) {
                return routed;
            }
        }

        return routes.get(menu.getType());
    }


}
