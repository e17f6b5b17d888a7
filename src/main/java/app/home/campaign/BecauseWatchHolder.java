/*
 * Shows a horizontal poster row for the type-B "because you watched" recommendation and keeps it
 * in step with the shared TrendingVodStore singleton. The constructor wires the list and the more
 * button, then hides the row. loadData either renders the store's cached list or requests
 * recommendations. Returned items are resolved into Vods through ProgramRepository, filtered, and
 * written back to the store. Then refreshList fills the adapter and loadSection sets the header.
 * The header text comes from a cached subtitle or, failing that, from a MenuManager vod-detail
 * lookup. The holder also handles ProgramList responses itself as a WindmillCallback.
 */
package app.home.campaign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.ProgramRepository;
import app.remote.UrlOpener;
import app.support.TrendingVodStore;
import app.ui.adapter2.HorizontalSpacingDecoration;
import app.ui.adapter2.PosterListAdapter;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.TrendingRes;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

import retrofit2.Call;

public class BecauseWatchHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    public TextView titleView = null;
    /**
     * Row body. It stays GONE from construction until refreshList finds a non-empty special list
     * in the store.
     */
    public View container;

    public PosterListAdapter adapter = null;
    public static final String RESUME_TYPE = "resume";
    public Context context;
    public View rootView = null;
    public boolean isLoading = false;

    public ImageView moreButton;


    /**
     * Every lookup targets the type-B layout ids, so itemView must inflate that layout. The list
     * scrolls horizontally through a PosterListAdapter that forwards poster clicks to
     * clickListener.
     */
    public BecauseWatchHolder(final View itemView, LayoutInflater inflater, View.OnClickListener clickListener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.titleBecauseYouWatchB);
        this.rootView = itemView;
        context = inflater.getContext();
        container = itemView.findViewById(R.id.viewBecauseYouWatchTypeB);
        final RecyclerView recyclerView = itemView.findViewById(R.id.programLandBecauseYouWatchTypeB);

        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        adapter = new PosterListAdapter(clickListener);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalSpacingDecoration(inflater.getContext()));

        moreButton = itemView.findViewById(R.id.btnMoreBecauseWatchTypeB);
        // The more button carries a TrendingItem titled with the type-B label and typed
        // TYPE_BYW_B, so the shared clickListener can tell which section to expand.
        TrendingItem item = new TrendingItem();
        item.setTitle(context.getResources().getString(R.string.RCM_becauseYouWatchTypeB));
        item.setTypeRecommend(TrendingVodStore.TYPE_BYW_B);
        moreButton.setTag(item);
        moreButton.setOnClickListener(clickListener);

        // Starts hidden so an empty row takes no space until data arrives.
        container.setVisibility(View.GONE);
    }

    /**
     * True only when the store's selected items are non-null and hold at least one entry.
     */
    private boolean hasData() {
        return TrendingVodStore.getInstance().getItemsSelected() != null && !TrendingVodStore.getInstance().getItemsSelected().isEmpty();
    }

    /**
     * Does nothing unless AppConfig.enableLogin is set. With a cached list, a series
     * match keeps the row hidden. Request errors and failures are ignored, so the row stays as it
     * was.
     */
    public void loadData() {
        if (AppConfig.enableLogin) {
            // The cache path needs a non-empty special list and a list state other than 0.
            // Otherwise a fresh recommendation request is made.
            if ((null != TrendingVodStore.getInstance().getVodListSpecial()) && TrendingVodStore.getInstance().getVodListSpecial().size() > 0 &&
                    TrendingVodStore.getInstance().getListState() != 0) {
                if (TrendingVodStore.getInstance().isSeriesMatching()) {
                    container.setVisibility(View.GONE);
                    return;
                }
                // Fills the list from cache first, then resolves the header title, which may
                // arrive later.
                refreshList();
                loadSection(TrendingVodStore.TYPE_BYW_B);
            } else {

                // No category is passed, so the request is keyed only by the recommendation type
                // string.
                UrlOpener.getInstance().requestRecommendation(null,
                        "VT_PHONE_045_HOME_VOD_BYW_B",
                        new WindmillCallback() {
                            @Override
                            public void onError(ApiError e) {

                            }

                            @Override
                            public void onFailure(Call call, Throwable e) {

                            }

                            @Override
                            public void onSuccess(Object o) {
                                TrendingRes res = (TrendingRes) o;
                                if (null != res
                                        && null != res.getDp()
                                        && null != res.getDp().getItemList()) {
                                    ArrayList<TrendingItem> items = res.getDp().getItemList().getItems();
                                    loadTrendingFor(BecauseWatchHolder.this, items, "VT_PHONE_045_HOME_VOD_BYW_B");
                                } else {
                                    // A response without dp or an item list hides the row. An
                                    // empty item list instead reaches loadTrendingWithType, which
                                    // returns early and leaves visibility as it was.
                                    getContainer(BecauseWatchHolder.this).setVisibility(View.GONE);
                                }
                            }
                        });

            }
        }
    }

    /**
     * Static forwarder so anonymous callbacks can reach the private instance method.
     */
    public static void loadTrendingFor(BecauseWatchHolder becauseWatchHolder, ArrayList<TrendingItem> items, String typeKey) {
        becauseWatchHolder.loadTrendingWithType(items, typeKey);
    }

    private void loadTrendingWithType(final ArrayList<TrendingItem> items, final String typeKey) {

        if (items == null || items.size() == 0) {
            return;
        }

        fetchVodsForItems(items, new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                ArrayList<Vod> vodList = (ArrayList<Vod>) o;
                int recommendType = TrendingVodStore.typeFromKey(typeKey);
                // The resolved vods are stored under the type derived from typeKey. The title
                // value found among the items is stored too, and fetchTitle later reads it back as
                // the vod id to look up.
                TrendingVodStore.getInstance().setVodList(vodList, recommendType);
                String value = TrendingVodStore.getInstance().findTopVodValue(items);
                TrendingVodStore.getInstance().setTitleByType(recommendType, value);

                // Refreshes and reloads the header only for TYPE_BYW_B, because refreshType
                // ignores every other type.
                refreshTypeFor(BecauseWatchHolder.this, recommendType);
                loadSectionFor(BecauseWatchHolder.this, recommendType);
            }

            @Override
            public void onFailure(Call call, Throwable e) {

            }

            @Override
            public void onError(ApiError e) {

            }
        });

    }

    // keeps one vod per series; vods without a series are only recorded, not listed
    private void fetchVodsForItems(ArrayList<TrendingItem> items, final WindmillCallback callback) {
        // Empty input returns without calling back, so the caller's callback never fires.
        if (null == items || items.isEmpty()) {
            return;
        }

        final ArrayList<Vod> vods = new ArrayList<Vod>();

        ArrayList<String> programIds = new ArrayList<>();
        for (TrendingItem item : items) {
            // Each item's basis-info ITEM_VALUE is used as a program id for the batch lookup.
            programIds.add(item.getBasisInfo().getITEM_VALUE());
        }
        final ArrayList<String> seriesList = new ArrayList<>();
        final ArrayList<String> standaloneProgramIds = new ArrayList<>();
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
                    // Only programs whose pid contains ONME, compared after upper-casing, are
                    // considered. Example: vods A and B in series S1 and C in series S2 yield A
                    // and C, in response order.
                    if (pid != null && pid.toUpperCase().contains("ONME")) {
                        final Series series = vod.getProgram().getSeries();
                        if (null != series) {
                            if (!seriesList.contains(series.getId())) {
                                seriesList.add(series.getId());
                                vods.add(vod);
                            } else {
                                continue;
                            }
                        } else {
                            standaloneProgramIds.add(vod.getProgram().getId());
                        }
                    }
                }
                // Only the success path calls back. The error and failure handlers above do
                // nothing, so the row stays as it was.
                callback.onSuccess(vods);
            }
        });
    }

    public static void refreshTypeFor(BecauseWatchHolder becauseWatchHolder, int recommendType) {
        becauseWatchHolder.refreshType(recommendType);
    }

    private void refreshType(int recommendType) {
        if (recommendType == TrendingVodStore.TYPE_BYW_B) {
            refreshList();
        }
    }

    /**
     * Shows the row only when the store's special list has items, and hides it otherwise. The list
     * is handed to the adapter through a raw cast.
     */
    private void refreshList() {
        ArrayList<Vod> vods = TrendingVodStore.getInstance().getVodListSpecial();
        if (null != vods && vods.size() > 0) {
            container.setVisibility(View.VISIBLE);
            adapter.setItems((ArrayList) TrendingVodStore.getInstance().getVodListSpecial());
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The resolved title both becomes the header and is saved to the store as the home subtitle.
     */
    private void loadSection(final int listSection) {
        fetchTitle(new WindmillCallback() {
            @Override
            public void onSuccess(Object o) {
                setHeaderFor(BecauseWatchHolder.this, listSection, "" + o);
                TrendingVodStore.getInstance().setSubtitleHome("" + o);
            }

            @Override
            public void onFailure(Call call, Throwable e) {
            }

            @Override
            public void onError(ApiError e) {
            }
        }, listSection);
    }

    public static void setHeaderFor(BecauseWatchHolder becauseWatchHolder, int listSection, String title) {
        becauseWatchHolder.setHeader(listSection, title);
    }

    public static View getContainer(BecauseWatchHolder becauseWatchHolder) {
        return becauseWatchHolder.container;
    }

    public static void loadSectionFor(BecauseWatchHolder becauseWatchHolder, int recommendType) {
        becauseWatchHolder.loadSection(recommendType);
    }

    /**
     * Other section types leave the header untouched. The text is the type-B label string, a
     * space, then the title.
     */
    private void setHeader(int listSection, String title) {
        if (listSection == TrendingVodStore.TYPE_BYW_B) {
            titleView.setText(context.getString(R.string.RCM_becauseYouWatch) + " " + title);
        }
    }

    /**
     * A non-empty cached subtitle is returned synchronously. With no stored title id, the method
     * returns without calling back.
     */
    public void fetchTitle(final WindmillCallback callback, final int listSection) {
        String value = TrendingVodStore.getInstance().getSubtitle(listSection);
        if (null != value && !value.equalsIgnoreCase("")) {
            callback.onSuccess(value);
            return;
        }

        String id = TrendingVodStore.getInstance().getTitle(listSection);
        if (null == id)
            return;

        MenuManager.getInstance().getVodDetail(id, null, null, new MenuManager.OnVodDetailListener() {

            @Override
            public void onVodLoaded(final Vod vod) {
                if (vod != null && vod.getProgram() != null) {
                    // The program title is read in AppConfig.language. A null vod or program
                    // produces no callback.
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

    @Override
    public void onError(ApiError e) {
    }

    @Override
    public void onFailure(Call call, Throwable e) {
    }

    /**
     * A non-empty ProgramList is cached under its own category id. An empty or null data list
     * hides the whole root view. Responses of any other type are ignored.
     */
    @Override
    public void onSuccess(Object o) {
        if (o instanceof ProgramList) {
            ProgramList programList = (ProgramList) o;
            if (null != programList.getData() && !programList.getData().isEmpty()) {
                ProgramRepository.getInstance().putCache(programList.getCategoryId(), o);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }

    }
}
