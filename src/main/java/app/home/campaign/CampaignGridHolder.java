/*
 * Shows one campaign as a title bar with a more button above a grid of at most four Vod tiles.
 * bind reads the campaign action. For "category" it uses a ProgramList or CategoryListRes cached
 * in ProgramRepository under the action URL, or else runs loadCategory. loadCategory asks
 * CategoryLoader for the category info, then loads either a sub-category list or a program page,
 * and the program page is answered through this holder's own WindmillCallback methods. For
 * "custom" it uses AppSession's custom vods. Every result reaches the grid through showVods and
 * showGrid. Category results are displayed only while categoryId still matches the id they were
 * loaded for.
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

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.CategoryLoader;
import app.remote.ProgramRepository;
import app.support.AppSession;
import app.home.adapter.ContentGridAdapter;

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

public class CampaignGridHolder extends RecyclerView.ViewHolder implements WindmillCallback {

    public static final String ACTION_CATEGORY = "category";
    public static final String ACTION_CUSTOM = "custom";
    public static final String ACTION_RESUME = "resume";

    public Space spaceView;
    public String headerText;
    public String categoryId;
    public String title;
    public String action;
    public TextView titleView = null;
    public ImageView moreButton = null;
    public RelativeLayout titleLayout;
    public ExpandableHeightGridView gridView = null;
    public ContentGridAdapter gridAdapter = null;
    public View lineView;

    public Context context;
    public LayoutInflater inflater = null;
    public View.OnClickListener clickListener;
    /**
     * Before a grid tap goes to the shared clickListener, the tapped cell gets the id
     * R.id.id_vodList and, as its tag, the adapter item at that position, so the listener receives
     * both through the view. It reads gridAdapter at tap time, so it follows whichever adapter
     * showGrid installed last.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setId(R.id.id_vodList);
            view.setTag(gridAdapter.getItem(position));
            clickListener.onClick(view);
        }
    };

    /**
     * The more button is wired to the same clickListener as the grid, and bind later tags it with
     * the CampaignData. The title bar and spacer start visible, and the grid is set expanded
     * before any adapter exists.
     */
    public CampaignGridHolder(View itemView, LayoutInflater inflater, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        titleView = itemView.findViewById(com.facebook.R.id.title);
        moreButton = itemView.findViewById(R.id.btnMore);
        titleLayout = itemView.findViewById(R.id.layoutTitle);
        spaceView = itemView.findViewById(R.id.layoutSpace);
        lineView = itemView.findViewById(R.id.viewLine);

        context = inflater.getContext();

        moreButton.setOnClickListener(clickListener);
        this.inflater = inflater;

        titleLayout.setVisibility(View.VISIBLE);
        spaceView.setVisibility(View.VISIBLE);

        gridView = itemView.findViewById(R.id.contentsGridView);
        gridView.setExpanded(true);
    }

    /**
     * Only showVods calls this, for empty data; the spacer keeps its current visibility.
     */
    private void hideTitleLayout() {
        titleLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
    }

    /**
     * The more button is tagged before any branch, so it carries the current campaign even when no
     * data loads. A cached object of a type other than ProgramList or CategoryListRes shows
     * nothing and loads nothing. Any action other than category or custom leaves the grid of the
     * previous binding on screen.
     */
    public void bind(CampaignData data) {
        moreButton.setTag(data);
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
                        showVods((ArrayList) categoryListRes.getData());
                    }
                }
            } else {
                loadCategory();
            }
        } else if (ACTION_CUSTOM.equalsIgnoreCase(action)) {
            // Custom vods already held by AppSession are shown without a request; only when none
            // are held does loadCustomVods(true) fetch them.
            if (AppSession.getInstance().hasCustomVods()) {
                showVods(AppSession.getInstance().getCustomVods());
            } else {
                loadCustomVods(true);
            }

        }
    }

    /**
     * requestedId freezes the id being loaded, because a rebind can change categoryId before the
     * replies arrive. A null info reply, a failure or an error all fall back to loadPrograms from
     * offset 0, newest first, with the reply going to this holder's onSuccess.
     */
    public void loadCategory() {
        final String requestedId = categoryId;
        // Only "general" categories are shown as a sub-category list; anything else loads as a program list.
        CategoryLoader.getInstance().loadCategoryInfo(categoryId, new WindmillCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                if (responseObj == null) {
                    ProgramRepository.getInstance().loadPrograms(categoryId, 0, ProgramRepository.SortType.Recent, CampaignGridHolder.this);
                } else {
                    CategoryInfo categoryInfo = (CategoryInfo) responseObj;
                    // A CategoryInfo whose getCategory() is null also takes the sub-category
                    // branch, not only type "general".
                    if (categoryInfo.getCategory() != null && !categoryInfo.getCategory().getType().equals("general")) {
                        ProgramRepository.getInstance().loadPrograms(categoryId, 0, ProgramRepository.SortType.Recent, CampaignGridHolder.this);
                    } else {
                        CategoryLoader.getInstance().loadCategoryList(requestedId, 0, new WindmillCallback() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                CategoryListRes categoryList = (CategoryListRes) responseObj;
                                // The list is shown only while the holder still displays
                                // requestedId, but it is cached under requestedId either way, so a
                                // later bind for that id finds it.
                                if (TextUtils.equals(requestedId, categoryId)) {
                                    showVodList(CampaignGridHolder.this, categoryList.getData());
                                }
                                ProgramRepository.getInstance().putCache(requestedId, responseObj);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // A failed sub-category request collapses only the spacer; the
                                // title bar and any earlier grid stay.
                                hideSpace();
                            }

                            @Override
                            public void onError(ApiError error) {
                                hideSpace();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ProgramRepository.getInstance().loadPrograms(categoryId, 0, ProgramRepository.SortType.Recent, CampaignGridHolder.this);
            }

            @Override
            public void onError(ApiError error) {
                ProgramRepository.getInstance().loadPrograms(categoryId, 0, ProgramRepository.SortType.Recent, CampaignGridHolder.this);
            }
        });
    }

    /**
     * Vods already in AppSession are shown at once, and force then also requests fresh ones that
     * replace the grid on success. With force false and nothing held, the call changes nothing.
     * Any action other than custom makes it a no-op.
     */
    public void loadCustomVods(boolean force) {
        if (ACTION_CUSTOM.equalsIgnoreCase(action)) {
            if (AppSession.getInstance().hasCustomVods()) {
                showVods(AppSession.getInstance().getCustomVods());
            }
            if (force) {
                AppSession.getInstance().requestCustomVods(new WindmillCallback() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // The reply object is not read; success is judged by whether AppSession
                        // now holds custom vods.
                        if (!AppSession.getInstance().hasCustomVods()) {
                            hideSpace();
                        } else {
                            showVodList(CampaignGridHolder.this, AppSession.getInstance().getCustomVods());
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideSpace();
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideSpace();
                    }
                });
            }
        }
    }

    /**
     * Collapses only the spacer; unlike hideTitleLayout it leaves the title bar, line and grid
     * untouched.
     */
    public void hideSpace() {
        spaceView.setVisibility(View.GONE);
    }

    /**
     * Receives the loadPrograms replies started by loadCategory. An empty ProgramList collapses
     * the spacer and is not cached. A non-empty one is cached under its own category id first and
     * then shown only if that id still equals categoryId, so a late reply for an earlier binding
     * fills the cache without touching the grid. Replies of other types are ignored.
     */
    @Override
    public void onSuccess(Object responseObj) {
        if (responseObj instanceof ProgramList) {
            ProgramList programList = (ProgramList) responseObj;
            if (programList.getData() == null || programList.getData().isEmpty()) {
                hideSpace();
            } else {
                ProgramRepository.getInstance().putCache(programList.getCategoryId(), programList);
                if (TextUtils.equals(programList.getCategoryId(), categoryId)) {
                    showProgramList(programList);
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        hideSpace();
    }

    @Override
    public void onError(ApiError error) {
        hideSpace();
    }

    private void showProgramList(ProgramList programList) {
        if (programList == null) {
            return;
        }

        showVods(programList.getData());
    }

    /**
     * Accepts a raw ArrayList and hands it to showVods unchanged.
     */
    public static void showVodList(CampaignGridHolder holder, ArrayList data) {
        holder.showVods(data);
    }

    /**
     * Empty or null data hides the title bar and divider. Otherwise the spacer, title bar and
     * divider are made visible again before the grid is rebuilt.
     */
    private void showVods(ArrayList<Vod> data) {
        if (data == null || data.isEmpty()) {
            hideTitleLayout();
            return;
        }
        spaceView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        showGrid(data);
    }

    /**
     * Copies at most the first limit items: a list of 10 yields 4 tiles, and a list of 2 yields 2.
     * A new ContentGridAdapter is built on every call and replaces the previous one, and the item
     * listener is set again with it.
     */
    private void showGrid(ArrayList<Vod> gridList) {
        if (gridList == null || gridList.isEmpty()) {
            return;
        }

        final int limit = 4;

        ArrayList<Vod> gridData = new ArrayList<>();
        for (int i = 0; i < limit && i < gridList.size(); i++) {
            gridData.add(gridList.get(i));
        }

        gridAdapter = new ContentGridAdapter(inflater);
        gridAdapter.setItems(gridData);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

}
