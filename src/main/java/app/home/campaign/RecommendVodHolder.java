/*
 * Renders one recommendation block of up to four posters in a two-row grid, choosing its source by
 * recommendation type. refreshType is the entry point. It bumps loadToken, applies the
 * access-level and page restrictions, then loadByType reads that type's cached list from
 * TrendingVodStore. A cached list is shown directly. When the cache is empty, loadCategory
 * requests recommendations and passes the items through scenario filters. fetchVodsForItems then
 * resolves them into Vods, which are stored back in TrendingVodStore and shown. Every async
 * callback compares the token it captured with the current loadToken, so results for an earlier
 * binding never touch the views. The holder also acts as a WindmillCallback for ProgramList
 * responses cached under categoryKey.
 */
package app.home.campaign;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;
import app.datetime.Logger;
import app.home.ui.HomeFragment2;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.TrendingVodStore;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.TrendingRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class RecommendVodHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    /**
     * Shared click handler, used for both the more button and each poster.
     */
    public View.OnClickListener clickListener;
    public TextView title;
    public View titleLayout;
    public View lineView;
    public ImageView moreButton;
    public View secondRow;
    public Space spacer;
    public RelativeLayout firstPoster, secondPoster, thirdPoster, fourthPoster;

    /**
     * Cache key used by the holder's own onSuccess when storing a response in ProgramRepository.
     */
    public String categoryKey;

    // Bumped on every refreshType so responses for an earlier binding are ignored.
    private int loadToken;

    public LayoutInflater inflater;
    /**
     * Per-type switches checked in loadByType. A disabled type hides the block. Top pick, general
     * and trending start enabled, and types A, B and C start disabled.
     */
    public boolean topPickEnabled = true;
    public boolean generalEnabled = true;
    public boolean trendingEnabled = true;
    public boolean typeAEnabled = false;
    public boolean typeBEnabled = false;
    public boolean typeCEnabled = false;
    public View rootView;
    public View posterContainer;


    /**
     * All four poster slots and the row layouts are looked up once here. The block ends
     * construction fully hidden by hideViews.
     */
    public RecommendVodHolder(View itemView, LayoutInflater inflater, View.OnClickListener clickListener) {
        super(itemView);


        this.inflater = inflater;

        this.clickListener = clickListener;

        posterContainer = itemView.findViewById(R.id.viewPoster);
        firstPoster = itemView.findViewById(R.id.poster1);
        secondPoster = (RelativeLayout) itemView.findViewById(R.id.poster2);
        thirdPoster = (RelativeLayout) itemView.findViewById(R.id.poster3);
        fourthPoster = (RelativeLayout) itemView.findViewById(R.id.poster4);

        title = (TextView) itemView.findViewById(R.id.title);

        titleLayout = itemView.findViewById(R.id.layoutTitle);
        lineView = itemView.findViewById(R.id.viewLine);
        secondRow = itemView.findViewById(R.id.layoutSecondRow);
        spacer = itemView.findViewById(R.id.layoutSpace);
        moreButton = itemView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(clickListener);

        rootView = itemView;

        spacer.setVisibility(View.VISIBLE);

        hideViews();
    }

    private void showLine() {
        lineView.setVisibility(View.VISIBLE);
    }

    /**
     * Posters are capped at four by filterUniqueSeries before layout. Example: three vods reveal
     * the first row, poster 2's layout and the second row. Poster slots 1 to 3 are then bound and
     * slot 4 is set GONE.
     */
    private void showVods(ArrayList<Vod> vodList) {
        if (vodList == null || vodList.isEmpty()) {
            hideViews();
            return;
        }

        vodList = filterUniqueSeries(vodList);

        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        posterContainer.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        showLine();
        title.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        // The cases only make layouts visible, never hide them. Slots beyond the list size are
        // hidden individually in the loop below.
        switch (vodList.size()) {
            case 1:
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
                break;
            case 2:
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layoutPoster2).setVisibility(View.VISIBLE);
                break;
            case 3:
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layoutPoster2).setVisibility(View.VISIBLE);
                secondRow.setVisibility(View.VISIBLE);
                break;
            case 4:
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layoutPoster2).setVisibility(View.VISIBLE);
                secondRow.setVisibility(View.VISIBLE);
                secondRow.findViewById(R.id.layoutPoster4).setVisibility(View.VISIBLE);
                break;
        }
        for (int i = 0; i < 4; i++) {
            View posterView = getPosterView(i + 1);
            if (posterView != null) {
                if (i < vodList.size()) {
                    posterView.setVisibility(View.VISIBLE);
                    bindPoster(posterView, vodList.get(i));
                } else {
                    posterView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Index is 1-based. Any value outside 1 to 4 returns null, and the loop above skips null
     * slots.
     */
    public View getPosterView(int idx) {
        View poster = null;
        switch (idx) {
            case 1:
                poster = this.firstPoster;
                break;
            case 2:
                poster = this.secondPoster;
                break;
            case 3:
                poster = this.thirdPoster;
                break;
            case 4:
                poster = this.fourthPoster;
                break;
        }
        return poster;
    }

    public void bindPoster(final View view, final Object item) {
        ImageView poster = view.findViewById(R.id.poster);
        ImageView ribbon = view.findViewById(R.id.ribbon);
        FontTextView genre = view.findViewById(R.id.txt_genre);
        FontTextView title = view.findViewById(R.id.txt_title);
        title.setLineSpacing(1.0f, 1.2f);

        // Every poster gets the same width, and its image gets the fixed height from AppConfig,
        // stretched with FIT_XY.
        view.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.posterWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        poster.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.posterWidth, AppConfig.posterHeight));
        poster.setScaleType(ImageView.ScaleType.FIT_XY);

        Picasso picasso = Picasso.with(inflater.getContext());
        // The item is cast to Vod, so callers must pass Vod objects. Without a program, only the
        // layout and the click handler are set.
        Vod vod = (Vod) item;
        if (null != vod.getProgram()) {
            // Picasso loads the program's picture URL. It shows the default poster drawable if the
            // load fails.
            picasso.load(ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(), null, null))
                    .error(R.drawable.sample_home_poster_default)
                    .into(poster);

            ribbon.setVisibility(View.VISIBLE);
            // The ribbon drawable's level is the program type, so a level-list drawable can pick a
            // badge per type.
            ribbon.setImageLevel(vod.getProgram().getType());

            // Only the first genre is shown; with no genre the label is hidden.
            if (vod.getProgram().getGenres().length > 0) {
                genre.setVisibility(View.VISIBLE);
                genre.setText(vod.getProgram().getGenres()[0]);
            } else {
                genre.setVisibility(View.GONE);
            }

            title.setVisibility(View.VISIBLE);
            title.setText(vod.getProgram().getTitle(AppConfig.language));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id and tag are set at click time, so the shared listener can recognise a vod
                // click and read the Vod from the tag.
                view.setId(R.id.id_vodList);
                view.setTag(item);
                clickListener.onClick(view);
            }
        });
    }

    /**
     * Hides the title bar, line, spacer and posters, then hides the title, the more button and the
     * whole root view.
     */
    private void hideViews() {
        titleLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        spacer.setVisibility(View.GONE);
        posterContainer.setVisibility(View.GONE);
        hideCurrentItem();
    }

    /**
     * The token is bumped before any branch, so even a hidden result cancels responses still in
     * flight for an earlier type.
     */
    public void refreshType(int recommendType) {
        loadToken++;
        // At access level LEVEL1, only the trending-category type may load. Every other type is
        // hidden.
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1 && recommendType != TrendingVodStore.TYPE_TRENDING_CAT
                ) {
            hideViews();
        } else {
            // With restrictRecommend on, the block is hidden whenever the home page index is 1.
            if (AppConfig.restrictRecommend
                    && HomeFragment2.currentPage == 1) {
                hideViews();
                return;
            }

            loadByType(recommendType);
        }
    }

    private void hideCurrentItem() {
        title.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        if (rootView != null) {
            Logger.log((Object) "TAG", "getRecommendJordan Type hideCurrentItem ");
            rootView.setVisibility(View.GONE);
        }
    }

    // the cached subtitle is always looked up for type 5
    private void fetchTitle(int recommendType, final WindmillCallback callback) {
        String value = TrendingVodStore.getInstance().getSubtitle(TrendingVodStore.TYPE_BYW_B);
        if (null != value && !value.equalsIgnoreCase("")) {
            callback.onSuccess(value);
            return;
        }

        // The vod id comes from the title stored for recommendType. A missing id returns without
        // calling back.
        String id = TrendingVodStore.getInstance().getTitle(recommendType);
        if (null == id)
            return;

        MenuManager.getInstance().getVodDetail(id, null, null, new MenuManager.OnVodDetailListener() {

            @Override
            public void onVodLoaded(final Vod vod) {
                if (vod != null && vod.getProgram() != null) {
                    final String title = vod.getProgram().getTitle(AppConfig.language);
                    callback.onSuccess(title);
                }
            }

            @Override
            public void onFail(int errorCode) {

            }

            @Override
            public void onLoadingChanged(boolean isSuccess) {

            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Each case follows one pattern. A disabled type hides. An empty cache hides and requests the
     * type's key. Otherwise the cache is shown and labelled. The returned list is a new empty one
     * for an unmatched type, and otherwise the store's list, which may be null.
     */
    private ArrayList<Vod> loadByType(int recommendType) {
        ArrayList<Vod> vodsCache = new ArrayList<>();
        switch (recommendType) {
            case TrendingVodStore.TYPE_GENERAL:
                if (!generalEnabled) {
                    hideViews();
                } else {
                    // The general case alone reads a copy of its store list.
                    vodsCache = TrendingVodStore.getInstance().getVodListGeneralCopy();
                    if (vodsCache == null || vodsCache.isEmpty()) {
                        hideViews();
                        String typeKey = "GENERAL";
                        Logger.log((Object) "", "strType RECOMMEND load _BYW_GENERAL");
                        // The GENERAL key is remapped to the home-vod request type inside
                        // loadCategory. The result is still stored under the GENERAL type.
                        loadCategory(typeKey);
                    } else {
                        showVods(vodsCache);
                        bindTrendingItem(recommendType);
                    }
                }
                break;
            case TrendingVodStore.TYPE_TRENDING_CAT:
                if (!trendingEnabled) {
                    hideViews();
                } else {
                    vodsCache = TrendingVodStore.getInstance().getVodListHot();
                    if (vodsCache == null || vodsCache.isEmpty()) {
                        hideViews();
                        String typeKey = "VT_Phone_049_TrendingNow_CAT_VOD";
                        loadCategory(typeKey);
                    } else {
                        showVods(vodsCache);
                        bindTrendingItem(recommendType);
                    }
                }
                break;
            case TrendingVodStore.TYPE_HOME_VOD:
                if (!topPickEnabled) {
                    hideViews();
                } else {
                    vodsCache = TrendingVodStore.getInstance().getVodListRelatedAlt();
                    if (vodsCache == null || vodsCache.isEmpty()) {
                        hideViews();
                        String typeKey = "VT_PHONE_045_HOME_VOD";
                        Logger.log((Object) "", "strType RECOMMEND load TOP_PICK_FOR_U");
                        loadCategory(typeKey);
                    } else {
                        showVods(vodsCache);
                        bindTrendingItem(recommendType);
                    }
                }
                break;
            case TrendingVodStore.TYPE_BYW_A:
                if (!typeAEnabled) {
                    hideViews();
                } else {
                    vodsCache = TrendingVodStore.getInstance().getVodListTop();
                    if (vodsCache == null || vodsCache.isEmpty()) {
                        hideViews();
                        String typeKey = "VT_PHONE_045_HOME_VOD_BYW_A";
                        loadCategory(typeKey);
                    } else {
                        showVods(vodsCache);
                        bindTrendingItem(recommendType);
                    }
                }
                break;
            case TrendingVodStore.TYPE_BYW_B:
                if (!typeBEnabled) {
                    hideViews();
                } else {
                    vodsCache = TrendingVodStore.getInstance().getVodListSpecial();
                    if (vodsCache == null || vodsCache.isEmpty()) {
                        hideViews();
                        String typeKey = "VT_PHONE_045_HOME_VOD_BYW_B";
                        loadCategory(typeKey);
                    } else {
                        showVods(vodsCache);
                        bindTrendingItem(recommendType);
                    }
                }
                break;
            case TrendingVodStore.TYPE_BYW_C:
                if (!typeCEnabled) {
                    hideViews();
                } else {
                    vodsCache = TrendingVodStore.getInstance().getVodListNew();
                    if (vodsCache == null || vodsCache.isEmpty()) {
                        hideViews();
                        String typeKey = "VT_PHONE_045_HOME_VOD_BYW_C";
                        loadCategory(typeKey);
                    } else {
                        showVods(vodsCache);
                        bindTrendingItem(recommendType);
                    }
                }
                break;
        }
        return vodsCache;
    }

    // keeps at most four items and skips a series already taken for the same vod id
    private ArrayList<Vod> filterUniqueSeries(ArrayList<Vod> origins) {
        // Output keeps input order. The map is keyed by vod id and holds the series ids already
        // taken for it. Example: v1 in S1, v1 in S1, v2 in S1, then v3 with no series yields v1,
        // v2, v3. Series-less vods are always kept until the cap.
        ArrayList<Vod> vodList = new ArrayList<>();

        HashMap<String, ArrayList<String>> seriesMap = new HashMap<>();

        for (Vod item : origins) {
            Series series = item.getProgram().getSeries();
            if (series == null) {
                vodList.add(item);
            } else {
                if (seriesMap.containsKey(item.getId())) {
                    ArrayList<String> vodSeriesList = seriesMap.get(item.getId());
                    if (null == vodSeriesList) {
                        vodSeriesList = new ArrayList<>();
                    }
                    if (vodSeriesList.contains(series.getId())) {
                        continue;
                    } else {
                        vodSeriesList.add(series.getId());
                        vodList.add(item);
                    }
                } else {
                    ArrayList<String> seriesList = new ArrayList<>();
                    seriesList.add(series.getId());
                    seriesMap.put(item.getId(), seriesList);
                    vodList.add(item);
                }
            }

            // Stops once four vods are collected, matching the four poster slots.
            if (vodList.size() == 4) {
                break;
            }
        }
        return vodList;
    }


    /**
     * Header text is the store's section label for the type. The more button is tagged with a
     * TrendingItem holding that label and type, so the click handler knows which section to open.
     */
    private void bindTrendingItem(int recommendType) {
        String subTitle = TrendingVodStore.getInstance().getSectionLabel(recommendType);
        title.setText(subTitle);


        TrendingItem trendingItem = new TrendingItem();
        trendingItem.setTitle(subTitle);
        trendingItem.setTypeRecommend(recommendType);
        moreButton.setTag(trendingItem);
    }

    private void loadCategory(final String typeKey) {
        String requestType = typeKey;
        // GENERAL shares the home-vod request type. The two are split apart later by the different
        // scenario filters.
        if (typeKey.equalsIgnoreCase("GENERAL")) {
            requestType = "VT_PHONE_045_HOME_VOD";
        }

        String category = null;
        // Only the trending-category request carries a category. It is the recommend_category
        // config of the menus whose type contains root, and the last matching menu wins.
        if (typeKey.equalsIgnoreCase("VT_Phone_049_TrendingNow_CAT_VOD")) {
            ArrayList<Menu> list = MenuManager.getInstance().getMenuList();
            if (null != list && !list.isEmpty()) {
                for (Menu menu : list) {
                    if (menu.getType().contains("root")) {
                        category = menu.getConfig("recommend_category");
                    }
                }
            }
        }

        Logger.log((Object) "TAG", "getRecommendJordan Type " + typeKey);
        // Captures the current binding. Each callback below drops its result once refreshType has
        // bumped loadToken.
        final int token = loadToken;
        UrlOpener.getInstance().requestRecommendation(category,
                requestType,
                new WindmillCallback() {
                    @Override
                    public void onError(ApiError e) {
                        if (token != loadToken) {
                            return;
                        }
                        hideRow(RecommendVodHolder.this);
                    }

                    @Override
                    public void onFailure(Call call, Throwable e) {
                        if (token != loadToken) {
                            return;
                        }
                        hideRow(RecommendVodHolder.this);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        if (token != loadToken) {
                            return;
                        }
                        TrendingRes res = (TrendingRes) o;
                        if (null != res
                                && null != res.getDp()
                                && null != res.getDp().getItemList()) {
                            ArrayList<TrendingItem> items = res.getDp().getItemList().getItems();
                            // GENERAL keeps the scenario-34 subset and the home-vod request keeps
                            // the scenario-33 subset. Every other key passes its items through
                            // unchanged.
                            if (typeKey.equalsIgnoreCase("GENERAL")) {
                                items = TrendingVodStore.getInstance().filterScenario34(items);
                                loadTrendingFor(RecommendVodHolder.this, items, "GENERAL");
                            } else {
                                if (typeKey.equalsIgnoreCase("VT_PHONE_045_HOME_VOD")) {
                                    items = TrendingVodStore.getInstance().filterScenario33(items);
                                    loadTrendingFor(RecommendVodHolder.this, items, "VT_PHONE_045_HOME_VOD");
                                } else {
                                    loadTrendingFor(RecommendVodHolder.this, items, typeKey);
                                }
                            }

                        } else {
                            // A response missing dp or its item list hides the block.
                            hideRow(RecommendVodHolder.this);
                        }
                    }
                });
    }

    public static void loadTrendingFor(RecommendVodHolder recommendVodHolder, ArrayList<TrendingItem> items, String typeKey) {
        recommendVodHolder.loadTrendingWithType(items, typeKey);
    }

    private void loadTrendingWithType(final ArrayList<TrendingItem> items, final String typeKey) {

        // An empty list returns early. The views stay as loadByType left them, which on this path
        // is hidden.
        if (items == null || items.size() == 0) {
            return;
        }

        final int token = loadToken;
        fetchVodsForItems(items, new WindmillCallback() {
            @Override
            public void onError(ApiError e) {
                if (token != loadToken) {
                    return;
                }
                hideRow(RecommendVodHolder.this);
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                if (token != loadToken) {
                    return;
                }
                hideRow(RecommendVodHolder.this);
            }

            @Override
            public void onSuccess(Object o) {
                ArrayList<Vod> vodList = (ArrayList<Vod>) o;

                // The store is updated before the token check. Results for a superseded binding
                // still fill the cache, so the next refreshType for that type can show them
                // without a request.
                int recommendType = TrendingVodStore.typeFromKey(typeKey);
                TrendingVodStore.getInstance().setVodList(vodList, recommendType);
                String value = TrendingVodStore.getInstance().findTopVodValue(items);
                TrendingVodStore.getInstance().setTitleByType(recommendType, value);
                Logger.log((Object) "jordan", "jordan updateRCMLoadResult type " + typeKey);
                if (token != loadToken) {
                    return;
                }
                showVodsOf(RecommendVodHolder.this, vodList);
                bindTrendingItemOf(RecommendVodHolder.this, recommendType);
            }
        });

    }

    public static void showVodsOf(RecommendVodHolder recommendVodHolder, ArrayList<Vod> vodList) {
        recommendVodHolder.showVods(vodList);
    }

    public static void bindTrendingItemOf(RecommendVodHolder recommendVodHolder, int recommendType) {
        recommendVodHolder.bindTrendingItem(recommendType);
    }

    /**
     * Unlike the type-B holder, this version keeps every program whose upper-cased pid contains
     * ONME, series duplicates included. Those duplicates are trimmed later in showVods.
     */
    private void fetchVodsForItems(ArrayList<TrendingItem> items, final WindmillCallback callback) {
        if (null == items || items.isEmpty()) {
            return;
        }

        final ArrayList<Vod> vods = new ArrayList<Vod>();

        ArrayList<String> programIds = new ArrayList<>();
        for (TrendingItem item : items) {
            programIds.add(item.getBasisInfo().getITEM_VALUE());
        }

        // Only the success path calls back. Errors and failures from this lookup reach neither
        // callback, so the block keeps its current state.
        ProgramRepository.getInstance().getProgramsByIds(programIds, new WindmillCallback() {
            @Override
            public void onError(ApiError e) {

            }

            @Override
            public void onFailure(Call call, Throwable e) {

            }

            @Override
            public void onSuccess(Object o) {
                ProgramList programs = (ProgramList) o;

                for (Vod vod : programs.getData()) {
                    String pid = vod.getProgram().getPid();
                    if (pid != null && pid.toUpperCase().contains("ONME")) {
                        vods.add(vod);
                    }
                }
                callback.onSuccess(vods);
            }
        });
    }

    public static void hideRow(RecommendVodHolder recommendVodHolder) {
        recommendVodHolder.hideViews();
    }

    /**
     * Splits one item list into the scenario-33 subset for home vod and the scenario-34 subset for
     * general. Both loads share the token current at the time of the call.
     */
    private void loadFromTrending(ArrayList<TrendingItem> items) {
        ArrayList<TrendingItem> recommendTopics = TrendingVodStore.getInstance().filterScenario33(items);
        loadTrendingWithType(recommendTopics, "VT_PHONE_045_HOME_VOD");

        recommendTopics = TrendingVodStore.getInstance().filterScenario34(items);
        loadTrendingWithType(recommendTopics, "GENERAL");
    }

    public static View.OnClickListener getClickListener(RecommendVodHolder recommendVodHolder) {
        return recommendVodHolder.clickListener;
    }

    /**
     * A ProgramList is cached under categoryKey and its data shown. Any other non-null response
     * hides the block but is still cached. A null response only hides.
     */
    @Override
    public void onSuccess(Object response) {
        if (response != null) {
            if (response instanceof ProgramList) {
                ProgramList programList = (ProgramList) response;
                ProgramRepository.getInstance().putCache(categoryKey, response);
                showVods(programList.getData());
            } else {
                hideViews();
            }
            ProgramRepository.getInstance().putCache(categoryKey, response);
        } else {
            hideViews();
        }
    }

    /**
     * Any failed request hides the whole block rather than leaving stale posters.
     */
    @Override
    public void onFailure(Call call, Throwable e) {
        hideViews();
    }

    @Override
    public void onError(ApiError e) {
        hideViews();
    }
}
