/*
 * Shows a horizontally scrolling, paged list of VODs for a menu's "__category" id. bindMenu clears
 * the adapter and paging counters and bumps requestGeneration. It then binds a cached ProgramList
 * or requests the first page of AppConfig.PAGE_SIZE recent programs. Scrolling to the last item
 * calls loadNextPage, which asks for the next page at offset loadedCount, while isLoading blocks
 * overlapping requests. Responses pass through callbackFor, which drops those of an earlier
 * generation. onSuccess merges each page into the repository cache, stamps the menu path and
 * appends the vods through bindProgramList and showVods.
 */
package app.home.viewholder;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.remote.ProgramRepository;
import app.support.SessionManager;
import app.ui.adapter2.CampaignListAdapter2;
import app.ui.adapter2.HorizontalSpacingDecoration;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.facebook.R;

import java.util.ArrayList;

import retrofit2.Call;

public class VodListViewHolder extends RecyclerView.ViewHolder implements WindmillCallback {
    public static final String CATEGORY_TYPE = "category";
    public static final String RESUME_TYPE = "resume";
    public static final String CUSTOM_TYPE = "custom";

    public TextView titleView = null;
    public LayoutInflater inflater = null;
    public CampaignListAdapter2 adapter = null;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public Context context;
    public Space spacer;

    public View.OnClickListener clickListener;

    /**
     * loadedCount is the adapter's item count after the last append and is the offset of the next
     * request. totalCount comes from ProgramList.getTotal and stays 0 until a page is bound.
     */
    public int loadedCount = 0;
    public int totalCount = 0;
    public int page = 0;

    // cate_id
    public String categoryId;
    /**
     * Set by loadNextPage and cleared by showVods and hideContent; while it is true, loadNextPage
     * returns at once.
     */
    public boolean isLoading;

    // Bumped on every bind so that page results for an earlier bind are ignored.
    private int requestGeneration;

    public Menu menu;

    public String selectedTag;
    public String nameText;
    public String menuType;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    public VodListViewHolder(View itemView, LayoutInflater inflater, View.OnClickListener onClickListener) {
        super(itemView);
        this.clickListener = onClickListener;

        titleView = itemView.findViewById(R.id.title);
        spacer = itemView.findViewById(com.belretra.viettelphone.onme.R.id.layoutSpace);

        context = inflater.getContext();
        // Title taps go to the shared listener; the view's tag is the menu once bindMenu reaches a
        // category.
        titleView.setOnClickListener(onClickListener);

        this.inflater = inflater;

        recyclerView = itemView.findViewById(com.belretra.viettelphone.onme.R.id.recycleView);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        adapter = new CampaignListAdapter2(onClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new HorizontalSpacingDecoration(context));

        // Title and list start hidden and are shown only by showVods when items arrive.
        titleView.setVisibility(View.GONE);
        spacer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll callback while the last item is visible, so loadNextPage
                // may be called many times, and its own checks stop repeats. With an empty adapter
                // both values are -1, RecyclerView.NO_POSITION, so the check also holds then.
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                int lastIndex = adapter.getItemCount() - 1;
                if (lastItemPosition == lastIndex) {
                    loadNextPage();
                }
            }
        });
    }


    public void bindMenu(final Menu menu) {
        // A recycled holder may still hold the previous menu's items and paging state.
        adapter.clear();
        // Counters and the generation are reset before the early returns, so a row hidden by this
        // bind also ignores late pages from its previous bind.
        loadedCount = 0;
        totalCount = 0;
        requestGeneration++;

        if (menu != null && menu.isResummingMenu() && !SessionManager.getInstance().isLoggedIn()) {
            hideContent();
            return;
        }

        if (menu == null) {
            hideContent();
            return;
        }

        this.menu = menu;
        titleView.setText(menu.getName(AppConfig.language));
        Log.e("Menu", "childMenu " + menu.getName(AppConfig.language));

        categoryId = menu.getConfig("__category");

        // The title's tag becomes the menu only for category rows; resume menus and menus without
        // a category are hidden here.
        if (categoryId != null && !menu.isResummingMenu()) {
            titleView.setTag(menu);
            // A cached ProgramList is the one onSuccess stores and extends with addData, so it is
            // bound whole and its total restored; any other cached type hides the row.
            if (ProgramRepository.getInstance().getCache(categoryId) != null) {
                Object cache = ProgramRepository.getInstance().getCache(categoryId);
                if (cache instanceof ProgramList) {
                    bindProgramList((ProgramList) cache);
                } else {
                    hideContent();
                }
            } else {
                // load theo categoryId
                ProgramRepository.getInstance().loadPrograms(
                        categoryId, loadedCount, AppConfig.PAGE_SIZE, ProgramRepository.SortType.Recent, callbackFor(requestGeneration));
            }
        } else {
            hideContent();
        }
    }

    private void bindProgramList(ProgramList programList) {
        if (programList == null) {
            hideContent();
        } else {
            totalCount = programList.getTotal();

            showVods(programList.getData());
        }
    }

    private void showVods(ArrayList<Vod> vods) {
        if (vods != null && !vods.isEmpty()) {
            titleView.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // Pages are appended, and loadedCount is taken from the adapter, so the next offset
            // equals the items actually held; for example, two pages of 20 set it to 40.
            adapter.addItems((ArrayList) vods);

            loadedCount = adapter.getItemCount();

            isLoading = false;
        } else {
            // An empty page hides the row only if nothing was shown before, through hideContent's
            // item-count check.
            hideContent();
        }
    }

    public void loadNextPage() {
        // Stops while loading, or once a known total has been reached. With totalCount still 0 the
        // first clause is false, so a request can go out before any total is known. For example,
        // 40 of 40 loaded stops, and 20 of 40 requests offset 20.
        if (loadedCount >= totalCount && totalCount > 0 || isLoading) {
            Log.e("Arvel", "Arvel " + loadedCount + " / " + totalCount);
            return;
        }
        Log.e("Arvel", "Arvel " + loadedCount + " / " + totalCount);

        isLoading = true;

        if (categoryId != null && !menu.isResummingMenu()) {
            ProgramRepository.getInstance().loadPrograms(categoryId, loadedCount, AppConfig.PAGE_SIZE, ProgramRepository.SortType.Recent, callbackFor(requestGeneration));
        } else {
            hideContent();
        }
    }

    /**
     * Hides views only while the adapter is empty, so a failed or empty later page keeps the
     * earlier items. isLoading is cleared in every case so paging can try again.
     */
    private void hideContent() {
        if (this.adapter.getItemCount() == 0) {
            titleView.setVisibility(View.GONE);
            spacer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        isLoading = false;
    }

    /**
     * Captures the generation at request time; a response whose generation no longer matches
     * requestGeneration, because bindMenu ran again, is dropped.
     */
    private WindmillCallback callbackFor(final int generation) {
        return new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                if (generation == requestGeneration) {
                    VodListViewHolder.this.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                if (generation == requestGeneration) {
                    VodListViewHolder.this.onFailure(call, error);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (generation == requestGeneration) {
                    VodListViewHolder.this.onError(error);
                }
            }
        };
    }

    @Override
    public void onSuccess(Object response) {
        if (response instanceof ProgramList) {
            ProgramList programList = (ProgramList) response;
            // Caches the first page for a category, appends later pages to a cached ProgramList,
            // and replaces a cached value of any other type.
            if (!ProgramRepository.getInstance().containsCache(categoryId)) {
                ProgramRepository.getInstance().putCache(categoryId, programList);
            } else {
                Object cache = ProgramRepository.getInstance().getCache(categoryId);
                if (cache instanceof ProgramList) {
                    ((ProgramList) cache).addData(programList.getData());
                } else {
                    ProgramRepository.getInstance().putCache(categoryId, programList);
                }
            }

            // Non-empty pages get the menu path on each vod before being appended; an empty page
            // goes to hideContent and a debug log.
            if (programList.getData() != null && !programList.getData().isEmpty()) {
                for (Vod vod : programList.getData()) {
                    vod.setMenuPath(menu);
                }
                bindProgramList(programList);
            } else {
                hideContent();
                Log.d("bexobexo", menu.getPath_id() + " categoryId = " + categoryId);
            }
        } else {
            hideContent();
        }
    }

    @Override
    public void onFailure(Call call, Throwable error) {
        hideContent();
    }

    @Override
    public void onError(ApiError error) {
        hideContent();
    }

}
