/*
 * Shows one campaign as a title above a vertical list built by MenuVodAdapter. bind chooses among
 * data cached in ProgramRepository under the campaign's category id, a loadCategory chain, and
 * AppSession's custom vods. The loadCategory chain ends in either a sub-category list or a program
 * page. All requests ask for AppConfig.verticalLimit items. Every path ends in showVods, which
 * shows the title, spacer and list, or in hideViews, which collapses them. Async category replies
 * are displayed only while categoryId still equals the id they were loaded for.
 */
package app.home.campaign;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.CategoryLoader;
import app.remote.ProgramRepository;
import app.support.AppSession;
import app.ui.adapter2.LiveItemDecoration;
import app.ui.adapter2.MenuVodAdapter;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.facebook.R;

import java.util.ArrayList;

import retrofit2.Call;

public class CampaignSectionHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    public static final String ACTION_CATEGORY = "category";
    public static final String ACTION_CUSTOM = "custom";

    public Space spaceView;
    public TextView titleView = null;
    public RecyclerView recyclerView;

    public String headerText;
    public String categoryId;
    public String title;
    public String action;

    public Context context;
    /**
     * Created once in the constructor; each showVods call replaces its items.
     */
    public MenuVodAdapter adapter = null;
    public LayoutInflater inflater = null;
    public View.OnClickListener clickListener;
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Only the spacer visibility is set here. The title and list keep the visibility the layout
     * gives them until showVods or hideViews runs.
     */
    public CampaignSectionHolder(View itemView, LayoutInflater inflater, View.OnClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;

        titleView = itemView.findViewById(R.id.title);
        spaceView = itemView.findViewById(com.belretra.viettelphone.onme.R.id.layoutSpace);

        context = inflater.getContext();
        this.inflater = inflater;

        recyclerView = itemView.findViewById(com.belretra.viettelphone.onme.R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new MenuVodAdapter(clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LiveItemDecoration(context));

        spaceView.setVisibility(View.VISIBLE);
    }


    /**
     * Collapses the title, spacer and list together. It runs for empty data, for replies that are
     * not a ProgramList and for every failed final request.
     */
    private void hideViews() {
        titleView.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The campaign action picks the source. For "category", a cached ProgramList or
     * CategoryListRes with data is shown without a request. A missing entry or empty data triggers
     * loadCategory. A cached object of any other type shows nothing and loads nothing. A null
     * action, or any action other than category or custom, leaves the views as they are.
     */
    public void bind(CampaignData data) {
        title = data.getTitle(AppConfig.language);
        titleView.setText(title);
        action = data.getAction();
        if (ACTION_CATEGORY.equalsIgnoreCase(action)) {
            categoryId = data.getAction_url();
            titleView.setText(title);
            Log.e("devuser", "categoryId " + categoryId + " " + title);
            if (ProgramRepository.getInstance().getCache(categoryId) != null) {
                Object object = ProgramRepository.getInstance().getCache(categoryId);
                if (object instanceof ProgramList) {
                    ProgramList programList = (ProgramList) object;
                    if (programList.getData() == null || programList.getData().isEmpty()) {
                        loadCategory();
                    } else {
                        showProgramList(programList);
                    }
                } else if (object instanceof CategoryListRes) {
                    CategoryListRes categoryListRes = (CategoryListRes) object;
                    if (categoryListRes.getData() == null || categoryListRes.getData().isEmpty()) {
                        loadCategory();
                    } else {
                        // The raw cast passes the sub-category data to showVods unchanged.
                        showVods((ArrayList) categoryListRes.getData());
                    }
                }
            } else {
                loadCategory();
            }
        } else if (ACTION_CUSTOM.equalsIgnoreCase(action)) {
            // Custom vods already in AppSession are shown at once; only when none are held is a
            // forced request made.
            if (AppSession.getInstance().hasCustomVods()) {
                showVods(AppSession.getInstance().getCustomVods());
            } else {
                loadCustomVods(true);
            }

        }
    }

    /**
     * Asks for the category info first to choose between a sub-category list and a program list. A
     * null info response, a failure or an error all fall back to loading programs from offset 0,
     * up to AppConfig.verticalLimit, newest first, with this holder as callback.
     */
    public void loadCategory() {
        // The nested list callback compares requestedId with categoryId, which a rebind may have
        // replaced by the time the reply arrives.
        final String requestedId = categoryId;
        // Only "general" categories are shown as a sub-category list; anything else loads as a program list.
        CategoryLoader.getInstance().loadCategoryInfo(categoryId, new WindmillCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                if (responseObj == null) {
                    ProgramRepository.getInstance().loadPrograms(categoryId, 0, AppConfig.verticalLimit, ProgramRepository.SortType.Recent, CampaignSectionHolder.this);
                } else {
                    CategoryInfo categoryInfo = (CategoryInfo) responseObj;
                    // A null getCategory() also takes the sub-category branch, so that branch
                    // covers both type "general" and a missing category.
                    if (categoryInfo.getCategory() != null && !categoryInfo.getCategory().getType().equals("general")) {
                        ProgramRepository.getInstance().loadPrograms(categoryId, 0, AppConfig.verticalLimit, ProgramRepository.SortType.Recent, CampaignSectionHolder.this);
                    } else {
                        CategoryLoader.getInstance().loadCategoryList(requestedId, 0, AppConfig.verticalLimit, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                CategoryListRes categoryList = (CategoryListRes) responseObj;
                                // Shown first if the holder still shows that category, then cached
                                // under the category id it was requested for, so the next bind for
                                // the same id skips the network.
                                if (TextUtils.equals(requestedId, categoryId)) {
                                    showVodList(CampaignSectionHolder.this, categoryList.getData());
                                }
                                ProgramRepository.getInstance().putCache(requestedId, responseObj);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // A failed sub-category request hides the whole section.
                                hideSection(CampaignSectionHolder.this);
                            }

                            @Override
                            public void onError(ApiError error) {
                                hideSection(CampaignSectionHolder.this);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ProgramRepository.getInstance().loadPrograms(categoryId, 0, AppConfig.verticalLimit, ProgramRepository.SortType.Recent, CampaignSectionHolder.this);
            }

            @Override
            public void onError(ApiError error) {
                ProgramRepository.getInstance().loadPrograms(categoryId, 0, AppConfig.verticalLimit, ProgramRepository.SortType.Recent, CampaignSectionHolder.this);
            }
        });
    }

    /**
     * Immediately shows any custom vods AppSession holds. With force, it also requests fresh ones,
     * which are shown on success; the section is hidden if none arrive or the request fails. With
     * force false and nothing held, nothing changes, and actions other than custom do nothing.
     */
    public void loadCustomVods(boolean force) {
        if (action.equalsIgnoreCase(ACTION_CUSTOM)) {
            if (AppSession.getInstance().hasCustomVods()) {
                showVods(AppSession.getInstance().getCustomVods());
            }
            if (force) {
                AppSession.getInstance().requestCustomVods(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // The reply object is not read; AppSession's state after the request
                        // decides.
                        if (!AppSession.getInstance().hasCustomVods()) {
                            hideSection(CampaignSectionHolder.this);
                        } else {
                            showVodList(CampaignSectionHolder.this, AppSession.getInstance().getCustomVods());
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideSection(CampaignSectionHolder.this);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideSection(CampaignSectionHolder.this);
                    }
                });
            }
        }
    }

    /**
     * Answers the loadPrograms requests from loadCategory. An empty ProgramList, or a reply of
     * another type, hides the section. A non-empty list is cached under its own category id before
     * the match check, so a reply for an earlier binding still fills the cache. It is shown only
     * while that id equals categoryId.
     */
    @Override
    public void onSuccess(Object responseObj) {
        if (responseObj instanceof ProgramList) {
            ProgramList programList = (ProgramList) responseObj;
            if (programList.getData() == null || programList.getData().isEmpty()) {
                hideViews();
            } else {
                ProgramRepository.getInstance().putCache(programList.getCategoryId(), programList);
                if (TextUtils.equals(programList.getCategoryId(), categoryId)) {
                    showProgramList(programList);
                }
            }
        } else {
            hideViews();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        hideViews();
    }

    @Override
    public void onError(ApiError error) {
        hideViews();
    }

    /**
     * No trimming happens here: the list shows every item the response carries, and the only count
     * passed with the request is AppConfig.verticalLimit.
     */
    private void showProgramList(ProgramList programList) {
        if (programList == null) {
            return;
        }

        showVods(programList.getData());
    }

    /**
     * Static wrapper that forwards a raw list to the private showVods.
     */
    public static void showVodList(CampaignSectionHolder holder, ArrayList data) {
        holder.showVods(data);
    }

    /**
     * The views are made visible on every call, so a section hidden by an earlier empty result or
     * failure reappears once data arrives.
     */
    private void showVods(ArrayList<Vod> data) {
        if (data == null || data.isEmpty()) {
            hideViews();
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        spaceView.setVisibility(View.VISIBLE);
        adapter.setItems((ArrayList) data);
    }

    /**
     * Static wrapper the anonymous callbacks use to reach the private hideViews.
     */
    public static void hideSection(CampaignSectionHolder holder) {
        holder.hideViews();
    }

}
