/*
 * Picks related VODs to show alongside a given one. First, entries without a menu inherit the
 * VOD's menu. The list is then narrowed to entries whose program pid contains ONME. Finally, up to
 * MAX_VOD_COUNT entries other than the given VOD are returned, drawn at random only when more than
 * that remain.
 */
package app.datetime;

import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;

import java.util.ArrayList;
import java.util.Random;

public class VodUtils {

    public static final int MAX_VOD_COUNT = 9;

    /**
     * Keeps list order and stops once nine matches are collected. A null or empty input returns
     * null, not an empty list.
     */
    public static ArrayList<Vod> filterOnmeVods(ArrayList<Vod> vodlist) {
        ArrayList<Vod> filteredVodList = null;
        if (vodlist != null && ! vodlist.isEmpty()) {
            filteredVodList = new ArrayList<>();
            for (Vod vod : vodlist) {
                String pid = vod.getProgram().getPid();

                if (pid == null) continue;

                // Matching ignores case, so pids such as onme123 and xOnMe both pass.
                if (pid.toUpperCase().contains("ONME")) {
                    filteredVodList.add(vod);
                }

                if (filteredVodList.size() >= MAX_VOD_COUNT) break;
            }
        }
        return filteredVodList;
    }

    public static ArrayList<Vod> getVodsSameCategory(Vod vod, ArrayList<Vod> vodList) {
        AppLog.log("", "getVodsSameCategory");
        ArrayList<Vod> randomVodList = null;

        if (vod != null && vod.getMenu() != null) {

            // Returns null when the menu has no __category config, the same result as a null vod
            // or menu.
            if (vod.getMenu().getConfig("__category") == null) {
                // the VOD's menu has no category
                return randomVodList;
            }

            // Runs before filtering, so every VOD in the caller's list gets the menu, not only the
            // ones kept.
            propagateMenu(vodList, vod);

            randomVodList = pickRandomVods(filterOnmeVods(vodList), vod.getId());
        }

        return randomVodList;
    }

    public static void propagateMenu(ArrayList<Vod> vodList, Vod vod) {
        if (vod != null && vod.getMenu() != null
                && vodList != null && ! vodList.isEmpty()) {
            Menu menu = vod.getMenu();
            for (Vod clippedVod : vodList) {
                if (clippedVod.getMenu() == null) {
                    // Only entries without a menu are changed, and existing menus are kept.
                    clippedVod.setMenuPath(menu);
                }
            }
        }
    }

    public static ArrayList<Vod> pickRandomVods(ArrayList<Vod> vodList, String excludeVodId) {
        if (vodList == null) {
            return null;
        } else if (vodList.size() <= MAX_VOD_COUNT) {
            ArrayList<Vod> keptVodList = new ArrayList<>();
            for (Vod keptVod : vodList) {
                if (! keptVod.getId().equalsIgnoreCase(excludeVodId)) {
                    keptVodList.add(keptVod);
                }
            }
            return keptVodList;
        }

        ArrayList<Vod> randomVodList = new ArrayList<>();
        ArrayList<String> pickedVodIdList = new ArrayList<>();
        int max = vodList.size();

        // Draws with replacement, skipping repeats and the excluded id, until nine distinct ids
        // are collected. The list must hold at least nine distinct ids besides excludeVodId, or
        // this loop does not end.
        while (randomVodList.size() < MAX_VOD_COUNT) {
            Vod randomVod = vodList.get(new Random().nextInt(max));
            if (! randomVod.getId().equalsIgnoreCase(excludeVodId) && ! pickedVodIdList.contains(randomVod.getId())) {
                randomVodList.add(randomVod);
                pickedVodIdList.add(randomVod.getId());
            }
        }

        return randomVodList;
    }
}
