/*
 * Shows a home row of up to four posters for a menu. bindMenu decides whether the row is shown and
 * reads the menu's "__category" config. It then either binds from the ProgramRepository cache or
 * starts a load: a category list, a four-item recent program page, or, for a resume menu, the
 * resume list followed by a program lookup. Row data passes through callbackForCurrentBind, which
 * drops responses from an earlier bindMenu call. onSuccess then caches the data and calls
 * bindPosters, which shows one slot per item and binds each as a Vod or Category. Empty results,
 * errors and hidden cases go to hideContent.
 */
package app.home.viewholder;

import android.util.Log;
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
import app.home.ui.HomeFragment2;
import app.remote.AppDataStore;
import app.remote.CategoryLoader;
import app.remote.ContentApiManager;
import app.remote.ProgramRepository;
import app.support.SessionManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Resume;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class PosterRowViewHolder extends RecyclerView.ViewHolder implements WindmillCallback {
    /**
     * Used only in bindPosters when layoutType is 2: MODE_HIDE removes the divider line, while
     * MODE_SHOW or any other value keeps it.
     */
    public static final int MODE_SHOW = 1;
    public static final int MODE_HIDE = 2;

    public TextView titleView = null;
    public LayoutInflater inflater = null;
    public ImageView moreButton = null;
    public RelativeLayout poster1, poster2, poster3, poster4;
    public LinearLayout posterContainer;
    public View secondRow, rootView;
    public View titleLayout, dividerLine;
    public Space spacer;

    public View.OnClickListener clickListener;

    /**
     * Set by loadResumes from the fetched list and read by fetchResumeItems, which pairs each
     * returned vod with the resume entry at the same index.
     */
    public ArrayList<Resume> resumes;
    public String categoryId;
    public Menu parentMenu;
    public Menu menu;
    public int layoutType, rowMode;
    /**
     * Incremented at the start of every bindMenu call; callbackForCurrentBind compares it with the
     * value captured when a request was made.
     */
    private int bindCount;

    public PosterRowViewHolder(View itemView, int rowMode, int layoutType, LayoutInflater inflater, View.OnClickListener onClickListener) {
        super(itemView);

        this.inflater = inflater;
        this.clickListener = onClickListener;

        this.layoutType = layoutType;
        this.rowMode = rowMode;

        // The four poster slots, returned by getPosterView for indexes 1 to 4 and bound in that
        // order.
        poster1 = itemView.findViewById(R.id.poster1);
        poster2 = (RelativeLayout) itemView.findViewById(R.id.poster2);
        poster3 = (RelativeLayout) itemView.findViewById(R.id.poster3);
        poster4 = (RelativeLayout) itemView.findViewById(R.id.poster4);

        titleView = itemView.findViewById(com.facebook.R.id.title);
        titleLayout = itemView.findViewById(R.id.layoutTitle);

        dividerLine = itemView.findViewById(R.id.viewLine);

        posterContainer = itemView.findViewById(R.id.viewPoster);
        secondRow = itemView.findViewById(R.id.layoutSecondRow);

        spacer = itemView.findViewById(R.id.layoutSpace);

        moreButton = itemView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(onClickListener);

        rootView = itemView;

        spacer.setVisibility(View.VISIBLE);
    }

    public void bindPosters(ArrayList<Object> posters) {
        // Null or empty input hides the content and returns without touching the title text or the
        // more button.
        if (posters == null || posters.isEmpty()) {
            Log.e("Menu", "Menu hide ");
            hideContent();
            return;
        }

        // Keeps at most the first four items, one per slot, in order. OnMeContent items are
        // stamped with the current menu path, so the item handed to the click listener carries it.
        ArrayList<Object> posterList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (i < posters.size()) {
                Object object = posters.get(i);
                if (object instanceof OnMeContent) {
                    ((OnMeContent) object).setMenuPath(menu);
                }
                posterList.add(object);
            } else {
                break;
            }
        }

        // The divider is reset to visible on every bind; only layoutType 2 with MODE_HIDE turns it
        // off again.
        dividerLine.setVisibility(View.VISIBLE);

        if (layoutType == 2) {

            if (rowMode == MODE_SHOW) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                if (rowMode == MODE_HIDE) {
                    dividerLine.setVisibility(View.GONE);
                }
            }
        }

        // Visibility is restored for each view hideContent may have hidden, so a holder hidden on
        // an earlier bind shows again when data arrives.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        titleLayout.setVisibility(View.VISIBLE);
        posterContainer.setVisibility(View.VISIBLE);
        spacer.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        moreButton.setVisibility(View.VISIBLE);

        // Only turns containers on. For example, three items show layoutFirstRow, layoutPoster2
        // and secondRow but leave layoutPoster4 as it was; the loop below then hides unused poster
        // slots themselves.
        switch (posterList.size()) {
            case 1: {
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layoutPoster2).setVisibility(View.VISIBLE);
            }
            break;
            case 3: {
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layoutPoster2).setVisibility(View.VISIBLE);

                secondRow.setVisibility(View.VISIBLE);
            }
            break;
            case 4: {
                rootView.findViewById(R.id.layoutFirstRow).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layoutPoster2).setVisibility(View.VISIBLE);

                secondRow.setVisibility(View.VISIBLE);
                secondRow.findViewById(R.id.layoutPoster4).setVisibility(View.VISIBLE);
            }
            break;
        }

        // Maps i to slot i + 1. With two items, poster1 and poster2 are bound and poster3 and
        // poster4 become GONE.
        for (int i = 0; i < 4; i++) {
            View posterView = getPosterView(i + 1);
            if (posterView != null) {
                if (i < posterList.size()) {
                    posterView.setVisibility(View.VISIBLE);
                    bindPoster(posterView, posterList.get(i));
                } else {
                    posterView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Takes a 1-based index; anything outside 1 to 4 returns null, which bindPosters checks before
     * using the view.
     */
    public View getPosterView(int posterIndex) {
        switch (posterIndex) {
            case 1:
                return poster1;
            case 2:
                return poster2;
            case 3:
                return poster3;
            case 4:
                return poster4;
            default:
                return null;
        }
    }

    public void bindPoster(View poster, final Object item) {
        ImageView posterImage = poster.findViewById(R.id.poster);
        ImageView ribbon = poster.findViewById(R.id.ribbon);
        FontTextView genreText = poster.findViewById(R.id.txt_genre);

        FontTextView titleText = poster.findViewById(R.id.txt_title);
        titleText.setLineSpacing(1f, 1.2f);

        // Each poster is sized to AppConfig.posterWidth, and its image to posterWidth by
        // posterHeight, stretched with FIT_XY.
        poster.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.posterWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        posterImage.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.posterWidth, AppConfig.posterHeight));
        posterImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Images load through Picasso and fall back to the default poster drawable on error.
        Picasso picasso = Picasso.with(inflater.getContext());

        // A Vod with a program fills the image, the ribbon level from the program type, the first
        // genre or an empty string, and the title in AppConfig.language. A Vod without a program
        // leaves these views as they were, and items of any type other than Vod or Category get
        // only the click listener.
        if (item instanceof Vod) {
            Vod vod = (Vod) item;
            if (vod.getProgram() != null) {
                picasso.load(ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(), null, null))
                        .error(R.drawable.sample_home_poster_default)
                        .into(posterImage);

                ribbon.setVisibility(View.VISIBLE);
                ribbon.setImageLevel(vod.getProgram().getType());

                genreText.setVisibility(View.VISIBLE);
                genreText.setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");

                titleText.setVisibility(View.VISIBLE);
                titleText.setText(vod.getProgram().getTitle(AppConfig.language));
            }
        } else {
            if (item instanceof Category) {
                Category category = (Category) item;
                picasso.load(category.getCategoryPosterUrl())
                        .error(R.drawable.sample_home_poster_default)
                        .into(posterImage);

                ribbon.setVisibility(View.GONE);
                bindCategory(category, genreText, titleText);
            }
        }

        // On tap, the poster view gets the id id_vodList and the item as its tag before the shared
        // listener runs, so the listener receives both on the view.
        poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                poster.setId(R.id.id_vodList);
                poster.setTag(item);
                clickListener.onClick(poster);
            }
        });
    }

    /**
     * Fills genre and title for a category poster from the vod cached under the category id in
     * AppDataStore. On a miss, it uses the most recent program of the category, which is then
     * cached.
     */
    private void bindCategory(Category category, FontTextView genreText, FontTextView titleText) {
        if (category == null) {
            return;
        }

        AppDataStore appDataStore = AppDataStore.getInstance();
        // get cache
        if (appDataStore.containsVod(category.getId())) {
            final Vod vod = appDataStore.getVod(category.getId());

            genreText.setVisibility(View.VISIBLE);
            genreText.setText(vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "");

            titleText.setVisibility(View.VISIBLE);
            titleText.setText(vod.getProgram().getTitle(AppConfig.language));
        } else {
            // Requests offset 0 with a count of 1, sorted by recent, so only the newest program of
            // the category is read.
            ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    final ProgramList programList = (ProgramList) result;
                    if (programList != null && programList.getData() != null && !programList.getData().isEmpty()) {
                        final Vod vod = programList.getData().get(0);
                        if (vod != null && vod.getProgram() != null) {
                            String genre = vod.getProgram().getGenres().length > 0 ? vod.getProgram().getGenres()[0] : "";
                            genreText.setVisibility(View.VISIBLE);
                            genreText.setText(genre);

                            titleText.setVisibility(View.VISIBLE);
                            // The title depends on "__leaf_category". Boolean.parseBoolean gives
                            // true only for "true" in any letter case, which shows the program
                            // title; any other value, or no config at all, shows the category
                            // name.
                            String leafCategoryConfig = category.getConfig("__leaf_category");

                            String text;

                            if (leafCategoryConfig != null) {
                                text = Boolean.parseBoolean(leafCategoryConfig)
                                        ? vod.getProgram().getTitle(AppConfig.language) : category.getName(AppConfig.language);
                            } else {
                                text = category.getName(AppConfig.language);
                            }
                            titleText.setText(text);

                            //put into cache
                            AppDataStore appDataStore = AppDataStore.getInstance();
                            appDataStore.putVod(category, vod);
                        }
                    }
                }

                // Errors and failures leave the genre and title views unchanged.
                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        }
    }

    /**
     * Hides the title bar, divider, poster container and spacer but leaves rootView, titleView and
     * moreButton as they are, so the item itself stays in the list.
     */
    private void hideContent() {
        titleLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);

        posterContainer.setVisibility(View.GONE);
        spacer.setVisibility(View.GONE);
    }

    private void collapseRoot() {
        titleView.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            rootView.setLayoutParams(new RecyclerView.LayoutParams(1, 1));
        }
    }

    public void fetchResumeItems(final WindmillCallback callback) {
        // Does nothing, and never calls the callback, when there are no resumes.
        if (resumes == null || resumes.isEmpty()) {
            return;
        }
        // Asks for the programs of every resume, indexes 0 to size - 1.
        ProgramRepository.getInstance().getProgramsByIds(getProgramIds(0, resumes.size() - 1, resumes), new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null && result instanceof ProgramList) {
                    final ProgramList programList = (ProgramList) result;
                    if (programList.getData() != null && !programList.getData().isEmpty()) {
                        int limit = programList.getData().size();
                        // Walks backwards so that removing index i does not shift the entries
                        // still to be visited. Entries whose pid is null or lacks "ONME" after
                        // upper-casing are dropped, so "onme12" is kept. The rest take their time
                        // offset and watched id from resumes.get(i), and type 1.
                        for (int i = limit - 1; i >= 0; i--) {
                            Vod vod = programList.getData().get(i);
                            String pid = vod.getProgram().getPid();
                            if (pid == null) {
                                programList.getData().remove(i);
                                continue;
                            }

                            if (!pid.toUpperCase().contains("ONME")) {
                                programList.getData().remove(i);
                                continue;
                            }

                            vod.setTimeOffset(resumes.get(i).getTime_offset());
                            vod.setType(1);
                            vod.setWatchedID(resumes.get(i).getId());
                            programList.getData().set(i, vod);
                        }
                        // The callback is reached only when the result is a ProgramList with data,
                        // even if filtering emptied the list, in which case bindPosters hides the
                        // content.
                        callback.onSuccess(programList);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public void bindMenu(Menu parentMenu, final Menu menu) {
        // bindCount is bumped before any early return, so a response still pending from an earlier
        // bind is dropped even when this bind only hides the row.
        bindCount++;
        // Checks run in this order: resume menu while logged out, the tablet case with layoutType
        // 1 while HomeFragment2.currentPage is 1, then a null menu. Each one hides the content
        // without saving the menu.
        if (menu != null && menu.isResummingMenu() && !SessionManager.getInstance().isLoggedIn()) {
            hideContent();
            return;
        }

        if (AppConfig.isTablet) {
            if (layoutType == 1) {
                if (HomeFragment2.currentPage == 1) {
                    hideContent();
                    return;
                }
            }
        }

        if (menu == null) {
            hideContent();
            return;
        }

        this.parentMenu = parentMenu;
        this.menu = menu;

        // The row title shows the parent menu's name when there is one, else the menu's own name;
        // the more button's tag follows the same choice below.
        if (parentMenu != null) {
            Log.e("Menu", "parentMenu " + parentMenu.getName(AppConfig.language));
            titleView.setText(parentMenu.getName(AppConfig.language));
        } else {
            titleView.setText(menu.getName(AppConfig.language));
        }

        Log.e("Menu", "childMenu " + menu.getName(AppConfig.language));

        categoryId = menu.getConfig("__category");

        if (categoryId != null && !menu.isResummingMenu()) {
            if (parentMenu != null) {
                moreButton.setTag(parentMenu);
            } else {
                moreButton.setTag(menu);
            }

            // A cached ProgramList is stored again under its own category id and bound, and a
            // CategoryListRes is bound as is; any other cached type hides the row.
            if (ProgramRepository.getInstance().getCache(categoryId) != null) {
                Object cache = ProgramRepository.getInstance().getCache(categoryId);
                if (cache instanceof ProgramList) {
                    ProgramList programList = (ProgramList) cache;
                    ProgramRepository.getInstance().putCache(programList.getCategoryId(), programList);
                    bindPosters((ArrayList<Object>) (Object) programList.getData());
                } else if (cache instanceof CategoryListRes) {
                    CategoryListRes categoryList = (CategoryListRes) cache;
                    bindPosters((ArrayList<Object>) (Object) categoryList.getData());
                } else {
                    hideContent();
                }
            } else {
                // On a miss, a non-leaf menu loads a category list from offset 0 and a leaf menu
                // loads four recent programs, matching the four slots. Both answer through a
                // callback tied to this bind.
                if (!menu.isLeafCategories()) {
                    CategoryLoader.getInstance().loadCategoryList(categoryId, 0, callbackForCurrentBind());
                } else {
                    ProgramRepository.getInstance().loadPrograms(categoryId, 0, 4,
                            ProgramRepository.SortType.Recent, callbackForCurrentBind());
                }
            }
        } else {
            // Without a category id, only a resume menu has data: its more button gets the menu,
            // and the resume chain runs with this bind's callback.
            if (menu.isResummingMenu()) {
                moreButton.setTag(menu);
                loadResumes(callbackForCurrentBind());
            } else {
                hideContent();
            }
        }
    }

    public void loadResumes(final WindmillCallback callback) {
        // Stores the fetched list in resumes and goes on to fetchResumeItems. An empty list, an
        // error or a failure hides the content, and a result that is not an ArrayList does
        // nothing. This inner callback is not tied to bindCount; only the callback passed in is.
        ContentApiManager.getInstance().fetchResumes(20, new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null && result instanceof ArrayList) {
                    resumes = (ArrayList) result;

                    if (resumes.isEmpty()) {
                        hideContent();
                    } else {
                        fetchResumeItems(callback);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                hideContent();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideContent();
            }
        });
    }

    @Override
    public void onSuccess(Object response) {
        // Receives row data for the current bind. Null hides; a ProgramList is cached under
        // categoryId, stamped with the menu path and bound; a CategoryListRes is bound and cached;
        // any other type hides.
        if (response == null) {
            hideContent();
            return;
        }
        if (response instanceof ProgramList) {
            ProgramList programList = (ProgramList) response;
            ProgramRepository.getInstance().putCache(categoryId, response);
            ArrayList<Vod> data = programList.getData();
            for (Vod vod : data) {
                vod.setMenuPath(menu);
            }
            bindPosters((ArrayList<Object>) (Object) data);
        } else if (response instanceof CategoryListRes) {
            CategoryListRes categoryList = (CategoryListRes) response;
            ArrayList<Category> data = categoryList.getData();
            bindPosters((ArrayList<Object>) (Object) data);
            ProgramRepository.getInstance().putCache(categoryId, response);
        } else {
            hideContent();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        hideContent();
    }

    @Override
    public void onError(ApiError error) {
        hideContent();
    }

    private WindmillCallback callbackForCurrentBind() {
        // Captures bindCount at request time. For example, bind 3 starts a load, the holder is
        // rebound so bindCount becomes 4, and the late response is dropped because 3 != 4.
        final int requestBind = bindCount;
        return new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                if (requestBind == bindCount) {
                    PosterRowViewHolder.this.onSuccess(response);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (requestBind == bindCount) {
                    PosterRowViewHolder.this.onError(error);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (requestBind == bindCount) {
                    PosterRowViewHolder.this.onFailure(call, t);
                }
            }
        };
    }

    /**
     * Returns the program ids for the inclusive range start to end, with end clamped to the last
     * index. It returns null for a null or empty list, or when start ends up past end. For
     * example, size 5 with start 0 and end 9 gives five ids, while start 5 passes the first check
     * but yields null after end is clamped to 4.
     */
    public ArrayList<String> getProgramIds(int start, int end, ArrayList<Resume> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (start > list.size()) {
            return null;
        }
        if (end > list.size() - 1) {
            end = list.size() - 1;
        }
        if (start > end) {
            return null;
        }
        ArrayList<String> ids = null;
        ids = new ArrayList<>();
        if (start == end) {
            ids.add(list.get(start).getProgram_id());
        } else {
            for (int i = start; i <= end; i++) {
                if (i < list.size()) {
                    ids.add(list.get(i).getProgram_id());
                }
            }
        }
        return ids;
    }
}
