/*
 * A RecyclerView row that shows a titled horizontal strip of programs and a grid of at most four
 * of them, filled from a category or from custom content held by the session. bindCampaign sets
 * the title and action; for a category it reuses a cached ProgramList or CategoryListRes keyed by
 * actionUrl, otherwise loadCategory asks for category info and then requests either a category
 * list or a program list. Program list results come back through this holder's own
 * WindmillCallback methods. Results are shown only while the requested key still equals actionUrl,
 * because the holder may have been rebound in the meantime. Errors and empty lists hide the strip,
 * and showVods feeds both the strip and the grid.
 */
package app.home.campaign;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.CategoryLoader;
import app.remote.ProgramRepository;
import app.support.AppSession;
import app.home.adapter.ContentGridAdapter;
import app.ui.adapter2.CampaignListAdapter2;
import app.ui.adapter2.HorizontalSpacingDecoration;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.ExpandableHeightGridView;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Implementing WindmillCallback lets loadPrograms deliver its result straight to onSuccess,
 * onError and onFailure below.
 */
public class ProgramRowViewHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_RESUME = "resume";
    public static final String TYPE_CUSTOM = "custom";

    public Context context;

    public String title;
    public String action;
    /**
     * Key of the current binding; callbacks compare their own request key with it to drop results
     * that belong to an earlier binding.
     */
    public String actionUrl;
    public String subtitle;

    public TextView titleView = null;
    public RecyclerView programListView;
    public CampaignListAdapter2 programAdapter = null;
    public LayoutInflater inflater = null;
    public View.OnClickListener clickListener;
    public ImageView moreButton = null;
    public RelativeLayout titleLayout;
    public Space spaceView;
    public View lineView;
    public ExpandableHeightGridView contentsGridView;
    public ContentGridAdapter vodAdapter;


    /**
     * Title and more button share the row click listener. The strip scrolls horizontally with
     * spacing decoration and starts hidden until data arrives.
     */
    public ProgramRowViewHolder(View itemView, LayoutInflater inflater, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.titleView = itemView.findViewById(com.facebook.R.id.title);
        this.moreButton = itemView.findViewById(R.id.btnMore);
        this.titleLayout = itemView.findViewById(R.id.layoutTitle);
        this.spaceView = itemView.findViewById(R.id.layoutSpace);
        this.lineView = itemView.findViewById(R.id.viewLine);
        context = inflater.getContext();
        moreButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        this.inflater = inflater;

        programListView = itemView.findViewById(R.id.programLandListView);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        this.programAdapter = new CampaignListAdapter2(clickListener);
        programListView.setAdapter(programAdapter);
        programListView.setLayoutManager(manager);
        programListView.addItemDecoration(new HorizontalSpacingDecoration(context));


        titleLayout.setVisibility(View.VISIBLE);
        spaceView.setVisibility(View.VISIBLE);
        programListView.setVisibility(View.GONE);

        contentsGridView = itemView.findViewById(R.id.contentsGridView);
        contentsGridView.setExpanded(true);
    }

    /**
     * Used when there is nothing to show; bindCampaign makes the title bar and divider visible
     * again on the next bind.
     */
    private void hideTitle() {
        titleLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
    }

    public void loadCategory() {
        // Captured at call time so the callbacks can tell whether actionUrl changed while the
        // request was in flight.
        final String requestUrl = actionUrl;
        CategoryLoader.getInstance().loadCategoryInfo(actionUrl, new WindmillCallback() {

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    CategoryInfo info = (CategoryInfo) response;
                    // A missing category or one of type "general" is fetched as a category list
                    // with 0 as start. Any other type goes to the program loader, sorted by
                    // Recent.
                    if (info.getCategory() == null || info.getCategory().getType().equals("general")) {
                        CategoryLoader.getInstance().loadCategoryList(requestUrl, 0, new WindmillCallback() {

                            @Override
                            public void onSuccess(Object o) {
                                CategoryListRes res = (CategoryListRes) o;
                                // The stale check only blocks display. The response is still
                                // cached under requestUrl, so a later bind of the same key is
                                // served from the cache.
                                if (TextUtils.equals(requestUrl, actionUrl)) {
                                    bindVods(ProgramRowViewHolder.this, res.getData());
                                }
                                ProgramRepository.getInstance().putCache(requestUrl, o);
                            }

                            @Override
                            public void onError(ApiError error) {
                                hideProgramList();
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                hideProgramList();
                            }
                        });
                    } else {
                        // This holder is the callback, so the result arrives in onSuccess below.
                        ProgramRepository.getInstance().loadPrograms(actionUrl, 0, ProgramRepository.SortType.Recent, ProgramRowViewHolder.this);
                    }
                } else {
                    ProgramRepository.getInstance().loadPrograms(actionUrl, 0, ProgramRepository.SortType.Recent, ProgramRowViewHolder.this);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Failing to get category info does not hide the row; it falls back to a program
                // list request for the same key.
                ProgramRepository.getInstance().loadPrograms(actionUrl, 0, ProgramRepository.SortType.Recent, ProgramRowViewHolder.this);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ProgramRepository.getInstance().loadPrograms(actionUrl, 0, ProgramRepository.SortType.Recent, ProgramRowViewHolder.this);
            }
        });
    }


    /**
     * Static entry used by the anonymous callbacks and bindCampaign; it only forwards to showVods.
     */
    public static void bindVods(ProgramRowViewHolder holder, ArrayList vods) {
        holder.showVods(vods);
    }

    @Override
    public void onSuccess(Object response) {
        if (response instanceof ProgramList) {
            ProgramList list = (ProgramList) response;
            if (list.getData() != null && !list.getData().isEmpty()) {
                ProgramRepository.getInstance().putCache(list.getCategoryId(), list);
                if (TextUtils.equals(list.getCategoryId(), actionUrl)) {
                    showProgramList(list);
                }
            } else {
                hideProgramList();
            }
        }
    }

    @Override
    public void onError(ApiError error) {
        hideProgramList();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        hideProgramList();
    }

    /**
     * Hides only the strip and spacer; the title and divider stay, unlike hideTitle.
     */
    public void hideProgramList() {
        programListView.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);
    }


    private void showProgramList(ProgramList list) {
        if (list == null) {
            return;
        }
        showVods(list.getData());
    }

    /**
     * An empty or null list hides the title instead of the strip. Otherwise the whole list goes to
     * the strip adapter and its head goes to the grid.
     */
    private void showVods(ArrayList<Vod> vods) {
        if (vods == null || vods.isEmpty()) {
            hideTitle();
            return;
        }
        spaceView.setVisibility(View.VISIBLE);
        programListView.setVisibility(View.VISIBLE);
        programAdapter.setItems((ArrayList) vods);
        showGridVods(vods);
    }

    private void showGridVods(ArrayList<Vod> vods) {
        if (vods == null || vods.isEmpty()) {
            return;
        }

        // The grid shows at most the first four items.
        ArrayList<Vod> list = new ArrayList<>();
        // Copies up to four items, so six vods yield four grid cells and two vods yield two.
        for (int i = 0; i < 4; i++) {
            if (i < vods.size()) {
                list.add(vods.get(i));
            }
        }
        // A new adapter is made on each call; onItemClickListener reads vodAdapter at click time,
        // so it always uses the latest one.
        this.vodAdapter = new ContentGridAdapter(this.inflater);
        this.vodAdapter.setItems(list);
        contentsGridView.setAdapter(this.vodAdapter);
        this.contentsGridView.setOnItemClickListener(this.onItemClickListener);
    }

    /**
     * Tags both title and more button with the campaign so the shared click listener can read it.
     * The action is compared case-insensitively and must not be null.
     */
    public void bindCampaign(CampaignData data) {
        moreButton.setTag(data);
        titleView.setTag(data);
        title = data.getTitle(AppConfig.language);
        titleView.setText(title);
        titleLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);

        action = data.getAction();
        if (action.equalsIgnoreCase(TYPE_CATEGORY)) {
            actionUrl = data.getAction_url();
            titleView.setText(title);
            Log.e("devtrace","categoryId "+actionUrl+" "+title);
            // A cached ProgramList or CategoryListRes with data is shown at once, and an empty one
            // is reloaded. A cached object of another type leaves the row as it is.
            if (ProgramRepository.getInstance().getCache(actionUrl) != null) {
                Object o = ProgramRepository.getInstance().getCache(actionUrl);
                if (o instanceof ProgramList) {
                    ProgramList list = (ProgramList) o;
                    if (list.getData() != null && !list.getData().isEmpty()) {
                        showProgramList(list);
                    } else {
                        loadCategory();
                    }
                } else if (o instanceof CategoryListRes) {
                    CategoryListRes res = (CategoryListRes) o;
                    if (res.getData() != null && !res.getData().isEmpty()) {
                        bindVods(this, res.getData());
                    } else {
                        loadCategory();
                    }
                }
            } else {
                loadCategory();
            }
        } else if (action.equalsIgnoreCase(TYPE_CUSTOM)) {
            if (AppSession.getInstance().hasCustomContent()) {
                showVods(AppSession.getInstance().getCustomContent());
            } else {
                loadCustomContent(true);
            }
        }
    }

    /**
     * Acts only for the custom action. Content already held is shown first, and when needsReload
     * is true a fresh fetch then rebinds the row or hides the strip.
     */
    public void loadCustomContent(boolean needsReload) {
        if (action.equalsIgnoreCase(TYPE_CUSTOM)) {
            if (AppSession.getInstance().hasCustomContent()) {
                showVods(AppSession.getInstance().getCustomContent());
            }
            if (needsReload) {
                AppSession.getInstance().fetchCustomContent(new WindmillCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        // Checks the session after the fetch rather than the response object, so
                        // the row follows whatever the fetch stored there.
                        if (!AppSession.getInstance().hasCustomContent()) {
                            hideProgramList();
                        } else {
                            bindVods(ProgramRowViewHolder.this, AppSession.getInstance().getCustomContent());
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideProgramList();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideProgramList();
                    }
                });
            }
        }
    }

    /**
     * Grid cells get the id_vodList id and the clicked Vod as tag, so the shared click listener
     * handles grid taps the same way as vod list taps.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setId(R.id.id_vodList);
            view.setTag(vodAdapter.getItem(position));
            clickListener.onClick(view);
        }
    };

}
