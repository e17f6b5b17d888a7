/*
 * Shows one campaign as a title above a RecyclerView row of Vod or Category items, laid out
 * horizontally for TYPE_HORIZONTAL and vertically otherwise. bind picks the source from the
 * campaign action: a ProgramList or CategoryListRes cached in ProgramRepository, a loadCategory
 * chain through CategoryLoader and ProgramRepository, or AppSession's custom vods. Every load
 * request asks for itemLimit items, and showProgramList trims longer lists to the same count.
 * Before display, each item is stamped with the bound categoryId. The section starts with title
 * and list hidden, and an empty result or a failed final request hides the title, spacer and list
 * together.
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
import app.ui.adapter2.CampaignListAdapter;
import app.ui.adapter2.HorizontalSpacingDecoration;
import app.ui.adapter2.LiveItemDecoration;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryInfo;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.facebook.R;

import java.util.ArrayList;

import retrofit2.Call;

public class CampaignRowHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    public static final int TYPE_HORIZONTAL = 0;
    public static final int TYPE_VERTICAL = 1;

    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_CATEGORY = "category";
    public static final String ACTION_CUSTOM = "custom";

    public int viewType;
    /**
     * Fixed in the constructor from viewType. It serves both as the page size of every request and
     * as the cap in showProgramList.
     */
    public int itemLimit;

    public Space spaceView;
    public TextView titleView = null;
    public RecyclerView recyclerView;

    public String headerText;
    public String categoryId;
    public String title;
    public String action;

    public Context context;
    public CampaignListAdapter adapter = null;
    public LayoutInflater inflater = null;
    public View.OnClickListener clickListener;
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    public CampaignRowHolder(int viewType, View itemView, LayoutInflater inflater, View.OnClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;

        this.viewType = viewType;
        // TYPE_VERTICAL uses AppConfig.verticalLimit. Every other viewType, not only
        // TYPE_HORIZONTAL, uses AppConfig.horizontalLimit.
        itemLimit = (viewType == TYPE_VERTICAL) ? AppConfig.verticalLimit : AppConfig.horizontalLimit;
        titleView = itemView.findViewById(R.id.title);
        spaceView = itemView.findViewById(com.belretra.viettelphone.onme.R.id.layoutSpace);

        context = inflater.getContext();
        this.inflater = inflater;

        recyclerView = itemView.findViewById(com.belretra.viettelphone.onme.R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new CampaignListAdapter(viewType, clickListener);
        // Orientation uses a stricter test than itemLimit: a viewType of 2 gets a vertical list
        // with LiveItemDecoration but the horizontal item limit. The adapter is built before
        // either branch and receives viewType and clickListener.
        if (viewType == TYPE_HORIZONTAL) {
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new HorizontalSpacingDecoration(context));
        } else {
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new LiveItemDecoration(context));
        }

        // The title and list stay hidden until showVods has data, and the spacer shows meanwhile.
        // Title taps go to clickListener, and bind tags the title with its CampaignData.
        titleView.setVisibility(View.GONE);
        titleView.setOnClickListener(clickListener);
        spaceView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Collapses the whole section: title, spacer and list.
     */
    private void hideViews() {
        titleView.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * For "category", cached data with items is shown without a request. A missing entry or empty
     * data triggers loadCategory, and a cached object of another type does nothing. Any other
     * action leaves the row as the previous binding left it.
     */
    public void bind(CampaignData data) {
        title = data.getTitle(AppConfig.language);
        titleView.setText(title);
        titleView.setTag(data);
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
                        // The raw data goes to showVods, which stamps categoryId on Vod and
                        // Category items alike.
                        showVods(categoryListRes.getData());
                    }
                }
            } else {
                loadCategory();
            }
        } else if (ACTION_CUSTOM.equalsIgnoreCase(action)) {
            if (AppSession.getInstance().hasCustomVods()) {
                showVods(AppSession.getInstance().getCustomVods());
            } else {
                loadCustomVods(true);
            }
        }
    }

    /**
     * requestedId keeps the id this load is for, since a rebind may change categoryId before the
     * replies arrive. Every request passes getItemLimit, so the requested page size matches the
     * row cap. A null info reply, a failure or an error fall back to loadPrograms from offset 0,
     * newest first, answered through this holder's onSuccess.
     */
    public void loadCategory() {
        final String requestedId = categoryId;
        // Only "general" categories are shown as a sub-category list; anything else loads as a program list.
        CategoryLoader.getInstance().loadCategoryInfo(categoryId, new WindmillCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                if (responseObj == null) {
                    ProgramRepository.getInstance().loadPrograms(categoryId, 0, getItemLimit(CampaignRowHolder.this), ProgramRepository.SortType.Recent, CampaignRowHolder.this);
                } else {
                    CategoryInfo categoryInfo = (CategoryInfo) responseObj;
                    // A null getCategory() also leads to the sub-category request below, not only
                    // type "general".
                    if (categoryInfo.getCategory() != null && !categoryInfo.getCategory().getType().equals("general")) {
                        ProgramRepository.getInstance().loadPrograms(categoryId, 0, getItemLimit(CampaignRowHolder.this), ProgramRepository.SortType.Recent, CampaignRowHolder.this);
                    } else {
                        CategoryLoader.getInstance().loadCategoryList(requestedId, 0, getItemLimit(CampaignRowHolder.this), new WindmillCallback() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                CategoryListRes categoryList = (CategoryListRes) responseObj;
                                // The list is cached under requestedId before the match check, so
                                // even a reply for an earlier binding serves the next bind of that
                                // id. It is shown only if the holder still displays requestedId.
                                ProgramRepository.getInstance().putCache(requestedId, responseObj);
                                if (TextUtils.equals(requestedId, categoryId)) {
                                    showVodList(CampaignRowHolder.this, categoryList.getData());
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // A failed sub-category request hides the whole section.
                                hideSection(CampaignRowHolder.this);
                            }

                            @Override
                            public void onError(ApiError error) {
                                hideSection(CampaignRowHolder.this);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ProgramRepository.getInstance().loadPrograms(categoryId, 0, getItemLimit(CampaignRowHolder.this), ProgramRepository.SortType.Recent, CampaignRowHolder.this);
            }

            @Override
            public void onError(ApiError error) {
                ProgramRepository.getInstance().loadPrograms(categoryId, 0, getItemLimit(CampaignRowHolder.this), ProgramRepository.SortType.Recent, CampaignRowHolder.this);
            }
        });
    }

    /**
     * Shows the custom vods already in AppSession at once. With force, it also requests fresh
     * ones, showing them on success or hiding the section when none arrive or the request fails.
     * With force false and nothing held, the call does nothing.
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
                        // Success is judged by AppSession's state after the request, not by the
                        // reply object.
                        if (!AppSession.getInstance().hasCustomVods()) {
                            hideSection(CampaignRowHolder.this);
                        } else {
                            showVodList(CampaignRowHolder.this, AppSession.getInstance().getCustomVods());
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideSection(CampaignRowHolder.this);
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideSection(CampaignRowHolder.this);
                    }
                });
            }
        }
    }

    public static void hideSection(CampaignRowHolder holder) {
        holder.hideViews();
    }

    /**
     * Answers the loadPrograms requests from loadCategory. An empty ProgramList, or a reply of any
     * other type, hides the section. A non-empty list whose category id no longer equals
     * categoryId is dropped without caching. A matching list has each Vod stamped with categoryId,
     * is cached, then shown.
     */
    @Override
    public void onSuccess(Object responseObj) {
        if (responseObj instanceof ProgramList) {
            ProgramList programList = (ProgramList) responseObj;
            if (programList.getData() == null || programList.getData().isEmpty()) {
                hideViews();
            } else if (TextUtils.equals(programList.getCategoryId(), categoryId)) {
                for (Vod vod : programList.getData()) {
                    vod.setCategoryId(categoryId);
                }
                ProgramRepository.getInstance().putCache(categoryId, programList);
                showProgramList(programList);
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
     * Re-caches under the current categoryId, also when bind calls it with already cached data.
     * Lists longer than itemLimit are cut: with itemLimit 10 and 25 vods, the first 10 are copied
     * into a new ArrayList, so the adapter holds its own list rather than a view of the cached
     * one.
     */
    private void showProgramList(ProgramList programList) {
        if (programList == null) {
            return;
        }
        ProgramRepository.getInstance().putCache(categoryId, programList);
        ArrayList<Vod> vods = programList.getData();
        if (vods != null && vods.size() > itemLimit) {
            showVods(new ArrayList<>(vods.subList(0, itemLimit)));
        } else {
            showVods(vods);
        }
    }

    public static void showVodList(CampaignRowHolder holder, ArrayList data) {
        holder.showVods(data);
    }

    /**
     * Items are stamped before the views are shown; anything other than Vod or Category passes
     * through untouched. The three views are made visible on every call, so a section hidden by an
     * earlier failure reappears once data arrives.
     */
    private void showVods(ArrayList data) {
        if (data == null || data.isEmpty()) {
            hideViews();
            return;
        }
        for (Object item : data) {
            if (item instanceof Vod) {
                ((Vod) item).setCategoryId(categoryId);
            } else if (item instanceof Category) {
                ((Category) item).setCategoryId(categoryId);
            }
        }
        titleView.setVisibility(View.VISIBLE);
        spaceView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(data);
    }

    /**
     * Static accessor the anonymous callbacks read when they build their requests.
     */
    public static int getItemLimit(CampaignRowHolder holder) {
        return holder.itemLimit;
    }

}
