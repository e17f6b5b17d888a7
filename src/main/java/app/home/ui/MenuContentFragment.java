/*
 * Shows a vertical list of programs or categories for a Menu, or of search results for a
 * SearchResultRes, and fetches it one page at a time. newInstance or setMenu stores the content
 * and whether the menu is a leaf, and loadData then picks CategoryLoader, ProgramRepository or
 * SearchService, using loadedCount as the offset. The fragment itself is the callback: onSuccess
 * appends each page to the MenuVodAdapter and records the server total, while onError and
 * onFailure clear the loading flags. Scrolling to the last row triggers the next page, and
 * isLoadingData keeps requests from overlapping. A local broadcast receiver, registered from
 * onResume to onPause, shifts the root view's margin when the cast control appears or disappears.
 */
package app.home.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Resume;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.CategoryListRes;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.listener.SortChangeCallback;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import app.core.common.application.MainApplication;
import app.core.common.AppConfig;
import app.datetime.Logger;
import app.remote.CategoryLoader;
import app.remote.ProgramRepository;
import app.remote.SearchService;
import app.ui.adapter2.MenuVodAdapter;
import app.ui.adapter2.SpaceItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;

public class MenuContentFragment extends VodDetailFragment implements View.OnClickListener, WindmillCallback, ScrollCallback, SortChangeCallback,  AdapterView.OnItemClickListener {
  public static final String TAG = "LeafMenuFragment";
  public static final String TRENDING_MENU_KEY = "LeafMenu_TRENDING";
  public static final String TRENDING_TITLE_KEY = "LeafMenu_TRENDING_TITLE";
  public static final String TRENDING_TYPE_KEY = "LeafMenu_TRENDING_TYPE";
  public static final String CLASS_NAME = MenuContentFragment.class.getName();

  /**
   * Runtime type decides what loadData requests: a Menu loads categories or programs, a
   * SearchResultRes runs a search, and any other type loads nothing.
   */
  private Object contentData = null;
  private RecyclerView recyclerView;
  private MenuVodAdapter adapter = null;
  public LinearLayoutManager layoutManager;
  /**
   * For Menu content, true sends loadData to ProgramRepository and false to CategoryLoader.
   */
  private boolean isLeafCategories;
  private String categoryId = null;
  private String pathId;
  /**
   * Offset of the next page, reset to the adapter's item count before each scroll-triggered load.
   */
  private int loadedCount = 0;
  /**
   * Total reported by the last response; while it is 0, loadData never treats the list as
   * complete.
   */
  private int totalCount = 0;
  /**
   * True while a request is in flight; cleared by onSuccess, onError, onFailure and loadData's
   * early return.
   */
  private boolean isLoadingData;
  private boolean isRefreshing;
  protected boolean autoLoadEnabled = true;
  protected int pageIndex = 0;
  protected int scrollOffset = 0;
  /**
   * Read only by EndlessScrollListener; errors clear it, and nothing shown sets it back to true.
   */
  private boolean canLoadMore = true;

  private boolean isMiniScreen;
  private LocalBroadcastManager localBroadcastManager;
  private NavigationActivity navigationActivity;

  private MenuContentFragment.ContentSource contentSource = null;

  private View rootView;

  /**
   * The content is set before attachment, so the loadData call in onActivityCreated already knows
   * what to fetch.
   */
  public static MenuContentFragment newInstance(Object content) {
    MenuContentFragment fragment = new MenuContentFragment();
    fragment.setContent(content);
    return fragment;
  }

  @Override
  public void loadMore() {
    Logger.debug("LeafMenuFragment", "needLoading");
    // Using the adapter count as the offset makes the next page start right after the rows already
    // shown.
    loadedCount = adapter.getItemCount();
    loadData();
  }

  public void loadData() {
    Logger.debug(TAG, "loadData");

    // Stops when every known item is loaded, e.g. totalCount 40 and loadedCount 40, or when a
    // request is pending; before the first response totalCount is 0, so loading goes ahead.
    if ((loadedCount >= totalCount && totalCount > 0) || isLoadingData) {
      return;
    }
    isLoadingData = true;
    if (contentData instanceof Menu) {
      Menu menu = (Menu) contentData;
      // The category comes from the menu's "__category" config; with no value, or for a resuming
      // menu, the flag is cleared so a later call can try again.
      categoryId = menu.getConfig("__category");
      if (categoryId == null || menu.isResummingMenu()) {
        isLoadingData = false;
        return;
      }

      if (!isLeafCategories) {
        CategoryLoader.getInstance().loadCategoryList(categoryId, loadedCount, this);
      } else {
        // Leaf menus list programs in the order given by MainApp.defaultSort.
        ProgramRepository.getInstance().loadPrograms(categoryId, loadedCount, MainApp.defaultSort, this);
      }
    } else if (contentData instanceof SearchResultRes) {
      SearchResultRes result = (SearchResultRes) contentData;
      // The query and input route are reused from the stored search result, so each page repeats
      // the same search from the new offset.
      String keyword = result.getParams().getQ();
      String inputRoute = result.getParams().getInput_route();
      // The category filter is read from the fragment's arguments bundle.
      String category = getArguments().getString("category");
      SearchService.getInstance().search(keyword, null, category, inputRoute, loadedCount, 10000, this);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Must run before onResume, which registers the receiver with this manager.
    localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    loadData();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for onCreateView and the broadcast receiver, which both call into the activity.
    navigationActivity = (NavigationActivity) getActivity();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btnScrollTop) {
      recyclerView.scrollToPosition(0);
    } else if (v.getId() == R.id.id_vodList) {
      // The row's model travels in the clicked view's tag.
      Object item = v.getTag();

      if (item instanceof Vod) {
        interactionListener.onVodSelected((Vod) item);
      } else if (item instanceof Category) {
        final Category category = (Category) item;
        // A category is not opened as a list: its programs are requested with Recent sorting, and
        // the first one returned is played with the category's menu attached; an empty result
        // shows a cannot-watch dialog instead.
        ProgramRepository.getInstance().loadPrograms(category.getId(), 0, 1, ProgramRepository.SortType.Recent, new WindmillCallback() {
          @Override
          public void onSuccess(Object data) {
            ProgramList list = (ProgramList) data;
            if (list != null && list.getData() != null && !list.getData().isEmpty()) {
              Vod vod = list.getData().get(0);
              vod.setMenuPath(category.getMenu());
              interactionListener.onVodSelected(vod);
            } else {
              MainApplication.showMessageDialog(getContext(), getChildFragmentManager(), "", getString(R.string.cannotWatchContent), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
              });
            }
            // Every outcome of this request hides the loading indicator.
            hideLoading();
          }

          @Override
          public void onError(ApiError error) {
            MainApplication.showError(getContext(), getChildFragmentManager() ,error);
            hideLoading();
          }

          @Override
          public void onFailure(Call call, Throwable t) {
            MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager(), null);
            hideLoading();
          }
        });
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Log.d("DEVDEV", "HotNewMenuFragment");
    // The adapter receives contentData as a Menu when it is one, and null for any other content.
    rootView = inflater.inflate(R.layout.fragment_hot_new_menu, container, false);
    recyclerView = rootView.findViewById(R.id.recycleView);
    // The listener below relies on this vertical manager to find the last visible row.
    this.layoutManager = new LinearLayoutManager(getContext());
    this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    adapter = new MenuVodAdapter(this);
    adapter.setMenu(contentData instanceof Menu ? (Menu) contentData : null);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new SpaceItemDecoration(getContext()));
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Scroll events may arrive before the adapter exists.
        if (adapter == null) {
          return;
        }
        // When the last row is visible, e.g. position 19 of 20 items, loadedCount becomes 20 and
        // the next page is requested; loadData's guards drop repeated or finished requests.
        if (layoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1)) {
          loadedCount = adapter.getItemCount();
          loadData();
        }
      }
    });
    // Tells the activity that this screen has finished opening.
    navigationActivity.setNavigating(false);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    localBroadcastManager.unregisterReceiver(castControlReceiver);
  }

  @Override
  public void onError(ApiError error) {
    // Besides hiding the loader, an API error stops further paging through EndlessScrollListener
    // and frees loadData for a manual retry.
    hideLoading();
    canLoadMore = false;
    isRefreshing = false;
    isLoadingData = false;
    MainApplication.showError(getContext(), getChildFragmentManager() ,error);
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    // Network failures reset state the same way as API errors, then show the network dialog.
    hideLoading();
    canLoadMore = false;
    isRefreshing = false;
    isLoadingData = false;
    MainApplication.showNetworkErrorDialog(getContext(), getChildFragmentManager() ,null);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with onResume, so broadcasts reach the fragment only while it is resumed.
    localBroadcastManager.unregisterReceiver(castControlReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The show/hide bottom-bar, mini-screen and cast-control actions are listened for;
    // castControlReceiver handles each one.
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_SHOW_BOTTOM_BAR);
    filter.addAction(ACTION_HIDE_BOTTOM_BAR);
    filter.addAction("GlobalActivity.ACTION_MEDIA_PAUSED");
    filter.addAction("GlobalActivity.ACTION_MEDIA_RESUMED");
    filter.addAction("isMiniscreenmode");
    filter.addAction("isNotMiniscreenmode");
    filter.addAction("CAST_CONTROL_GONE");
    filter.addAction("CAST_CONTROL_VISIBLE");
    localBroadcastManager.registerReceiver(castControlReceiver, filter);
  }


  private void onMiniScreenEntered() {}

  private void onMiniScreenExited() {

  }



  @Override
  public void onSortChanged(ProgramRepository.SortType sort) {

  }

  @Override
  public void onSuccess(Object data) {
    // Every response is cached under categoryId and then routed by type; any type other than
    // ProgramList or CategoryListRes is cached but never added to the list.
    hideLoading();
    isLoadingData = false;
    ProgramRepository.getInstance().putCache(categoryId, data);
    if (data instanceof ProgramList) {
      onProgramsLoaded((ProgramList) data);
    } else if (data instanceof CategoryListRes) {
      //Nextpage list category
      onCategoriesLoaded((CategoryListRes) data);
    }
    isRefreshing = false;
  }

  /**
   * Collects program ids of resumes from start to end inclusive, with end clamped to the last
   * index; returns null for a null or empty list or an empty range. Example: five resumes, start
   * 2, end 10 → end becomes 4 → ids at 2, 3 and 4.
   */
  public ArrayList<String> getProgramIds(int start, int end, ArrayList<Resume> resumes) {
    ArrayList<String> programIds = null;
    if (resumes != null && !resumes.isEmpty()) {
      // A start equal to the size passes this check, but the start > end test below then returns
      // null.
      if (start > resumes.size()) {
        return programIds;
      }

      if (end > resumes.size() - 1) {
        end = resumes.size() - 1;
      }

      if (start > end) {
        return programIds;
      }

      programIds = new ArrayList<>();
      if (start == end) {
        programIds.add(resumes.get(start).getProgram_id());
      } else {
        for (int loop = start; loop <= end; loop++) {
          if (loop < resumes.size()) {
            programIds.add(resumes.get(loop).getProgram_id());
          }
        }
      }
    }
    return programIds;
  }

  /**
   * Takes totalCount from the response and tags each category with the current menu, so that a
   * later click can attach it to the program it opens.
   */
  private void onCategoriesLoaded(CategoryListRes categories) {
    if (categories != null && categories.getData() != null) {
      totalCount = categories.getTotal();
      if (contentData != null && contentData instanceof Menu) {
        Menu menu = (Menu) contentData;
        for (Category item : categories.getData()) {
          item.setMenuPath(menu);
        }
      }
      // Category pages are appended to the adapter's items, the same as program pages.
      adapter.addItems((ArrayList) categories.getData());
    }
  }

  /**
   * Like onCategoriesLoaded, but for program pages: stores the total, tags each Vod with the menu
   * and appends it.
   */
  private void onProgramsLoaded(ProgramList programs) {
    if (programs != null && programs.getData() != null) {
      totalCount = programs.getTotal();
      if (contentData != null && contentData instanceof Menu) {
        Menu menu = (Menu) contentData;
        for (Vod item : programs.getData()) {
          item.setMenuPath(menu);
        }
      }
      adapter.addItems((ArrayList) programs.getData());
    }
  }


  /**
   * Only records the content and its source; nothing loads until onActivityCreated calls loadData.
   * A TrendingItem counts as a leaf SEARCH source, and any type not listed becomes CATEGORY.
   */
  public void setContent(Object content) {
    contentData = content;
    if (content instanceof Menu) {
      contentSource = ContentSource.MENU;
      Menu menu = (Menu) content;
      isLeafCategories = menu.isLeafCategories();
      pathId = menu.getPath_id();
    } else if (content instanceof SearchResultRes) {
      contentSource = ContentSource.SEARCH;
      isLeafCategories = false;
      pathId = null;
    } else if (content instanceof TrendingItem) {
      contentSource = ContentSource.SEARCH;
      isLeafCategories = true;
      pathId = null;
    } else {
      contentSource = ContentSource.CATEGORY;
      isLeafCategories = false;
      pathId = null;
    }

  }

  /**
   * Unlike setContent, loads straight away; the menu must be non-null.
   */
  public void setMenu(Menu menu) {
    contentData = menu;
    contentSource = ContentSource.MENU;
    isLeafCategories = menu.isLeafCategories();
    pathId = menu.getPath_id();
    loadData();
  }

  /** EndlessScrollListener listens OnScrollListener */
  public class EndlessScrollListener implements AbsListView.OnScrollListener {
    public ScrollCallback scrollCallback = null;
    /**
     * The list's item count, copied from each onScroll call so the idle check below can compare
     * against it.
     */
    public int totalItemCount = 0;

    /**
     * Constructor
     *
     * @param callback Scroll callback
     */
    public EndlessScrollListener(ScrollCallback callback) {
      scrollCallback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Only acts when scrolling stops with the final row visible, e.g. last visible position 19
      // when 20 items are shown, and paging has not been disabled.
      if (scrollState == SCROLL_STATE_IDLE && ((view.getLastVisiblePosition() + 1) == totalItemCount)
              && canLoadMore) {
        // Asks for more only while the server total is larger than the rows shown; otherwise
        // paging is switched off for this fragment.
        if (loadedCount <= totalCount && totalCount > totalItemCount) {
          scrollCallback.loadMore();
        } else {
          //no more scroll when load count = total count
          canLoadMore = false;
        }
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      this.totalItemCount = totalItemCount;
    }
  }

  /**
   * Set by setContent and setMenu to label which kind of content is shown.
   */
  public enum ContentSource {
    MENU,
    CATEGORY,
    SEARCH
  }
  public static final String ACTION_SHOW_BOTTOM_BAR = "SHOW_BOTTOM_BAR";
  public static final String ACTION_HIDE_BOTTOM_BAR = "HIDE_BOTTOM_BAR";

  /**
   * The bottom-bar actions reapply the cast-control margin for logged-in users and then call the
   * matching hook, the mini-screen actions set isMiniScreen, and the cast-control actions add or
   * remove the margin directly.
   */
  private BroadcastReceiver castControlReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (ACTION_SHOW_BOTTOM_BAR.equals(action)) {

        // Logged-out users get no margin change, but showBottomBarView still runs.
        if(AppConfig.loggedIn) {
          if (navigationActivity.isCastControlVisible()) {
            navigationActivity.marginViewWhenDisplayCastControl(rootView);
          } else {
            navigationActivity.reMoveMarginViewGoneCastControl(rootView);
          }
        }
        showBottomBarView();
      } else if (ACTION_HIDE_BOTTOM_BAR.equals(action)) {

        if(AppConfig.loggedIn) {
          if (navigationActivity.isCastControlVisible()) {
            navigationActivity.marginViewWhenDisplayCastControl(rootView);
          } else {
            navigationActivity.reMoveMarginViewGoneCastControl(rootView);
          }
        }

        hideBottomBarView();
      } else if("isMiniscreenmode".equals(action)) {
        isMiniScreen = true;
        onMiniScreenEntered();
      } else if("isNotMiniscreenmode".equals(action)) {
        isMiniScreen = false;
        onMiniScreenExited();
      } else if("CAST_CONTROL_GONE".equals(action)) {
        navigationActivity.reMoveMarginViewGoneCastControl(rootView);
      } else if("CAST_CONTROL_VISIBLE".equals(action)) {
        navigationActivity.marginViewWhenDisplayCastControl(rootView);
      }

    }
  };

  private void showBottomBarView() {

  }

  private void hideBottomBarView() {

  }
}
