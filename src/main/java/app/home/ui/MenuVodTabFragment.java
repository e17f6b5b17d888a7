/*
 * Hosts a TabLayout of a parent menu's sub-menus and shows the chosen sub-menu in
 * menuContentFrame. setParentMenu or setMenus must run before onActivityCreated, which builds the
 * tabs and then selects a tab: the index saved in MainApplication for paths containing
 * "onme_video" or "onme_phim", otherwise the first. Each selection passes MenuManager's access
 * check, and showMenu then restyles the tabs and swaps in a MenuContentFragment, LeafMenuFragment
 * or SubMenuFragment based on the menu's flags. Tab listeners save the chosen position back to
 * MainApplication, so the same tab comes back when the screen reopens.
 */
package app.home.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.MenuCallback;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.google.android.material.tabs.TabLayout;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.datetime.FontUtil;

import java.util.ArrayList;

/**
 * This class manages Tab layout in Vod menu page.
 */


public class MenuVodTabFragment extends VodDetailFragment {
  public static final String CLASS_NAME = MenuVodTabFragment.class.getName();
  private TabLayout tabLayout;
  private ArrayList<Menu> menus;
  private Menu parentMenu;
  private View contentView;
  /**
   * Set by showMenu only after access passes, and used by selectMenu to skip the menu already
   * shown.
   */
  private Menu currentMenu;
  private Fragment currentFragment;
  private NavigationActivity activity;
  /**
   * Screen logging in onResume happens only while this equals CLASS_NAME.
   */
  protected String fragmentName = CLASS_NAME;

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    populateTabs();

    // The saved tab index must be a valid position in menus; without a parent path, nothing is
    // selected automatically.
    if(menus != null && !menus.isEmpty() && parentMenu != null && parentMenu.getPath_id() != null) {

      if (parentMenu.getPath_id().contains("onme_video")) {
        selectMenu(menus.get(MainApplication.getVideoTabSelected()));
      } else if (parentMenu.getPath_id().contains("onme_phim")) {
        selectMenu(menus.get(MainApplication.getPhimTabSelected()));
      } else {
        selectMenu(menus.get(0));
      }
    }


    activity.setNavigating(false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Used to inflate the tabs, run access checks and start fragment transactions.
    this.activity = (NavigationActivity) activity;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d("DEVDEV", "MenuVodTabFragment");
    contentView = inflater.inflate(R.layout.fragment_vod_tab_menu, container, false);
    tabLayout = contentView.findViewById(R.id.menuTabBar);
    tabLayout.setSmoothScrollingEnabled(true);
    return contentView;
  }


  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if(isHidden()) {

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Logs the Video or Phim screen name based on the parent menu's path.
    if(activity != null && fragmentName.equalsIgnoreCase(CLASS_NAME)) {
      if(menus != null && !menus.isEmpty() && parentMenu != null && parentMenu.getPath_id() != null) {

        if (parentMenu.getPath_id().contains("onme_video")) {
          activity.logScreen("screen", "Video Screen");
        } else if (parentMenu.getPath_id().contains("onme_phim")) {
          activity.logScreen("screen", "Phim Screen");
        }
      }
    }
  }

  /**
   * Replaces the tab list without setting parentMenu, so onActivityCreated builds the tabs but
   * selects none.
   */
  public void setMenus(ArrayList<Menu> menus) {
    this.menus = menus;
  }

  public void setParentMenu(Menu menu) {
    parentMenu = menu;
    // The tabs become the sub-menus MenuManager returns for this parent.
    menus = MenuManager.getInstance().getSubMenus(menu);
  }

  private void onTabViewBound(View view) {

  }

  public void selectMenu(final Menu menu) {
    if (menu == null) return;
    // Compares by id, so reselecting the menu already shown neither reruns the access check nor
    // rebuilds the fragment.
    if (currentMenu != null && currentMenu.getId().equals(menu.getId())) return;
    // The tab opens through the access check that NavigationActivity.onMenuSelected runs (login,
    // password); once it passes, the menu shows in this tab's frame.
    MenuManager.getInstance().checkMenuAccess(activity, menu, 0, false, new MenuCallback(activity, menu) {
      @Override
      public void onListSuccess(ArrayList list) {
        // Both success routes of the check show this same tab menu.
        showMenu(menu);
      }

      @Override
      public void onLeafMenuSelected(Object m) {
        showMenu(menu);
      }
    });
  }

  private void showMenu(Menu menu) {
    // Restyles the tabs and sets currentMenu before the transaction; the flags are checked in
    // order (hot-and-new, leaf categories, has sub-menus), and anything else falls back to
    // LeafMenuFragment. Each branch adds to the back stack and commits even after state is saved.
    updateTabStyles(menu);
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    currentMenu = menu;
    if (menu.isHotAndNewMenu()){
      Log.d("DEVDEV", "isHotAndNewMenu");
      currentFragment = MenuContentFragment.newInstance(menu);
      transaction.addToBackStack(null);
      transaction.replace(R.id.menuContentFrame, currentFragment);
      transaction.commitAllowingStateLoss();
    }
    else if (menu.isLeafCategories()) {
      currentFragment = LeafMenuFragment.newInstance(menu);
      transaction.addToBackStack(null);
      transaction.replace(R.id.menuContentFrame, currentFragment);
      transaction.commitAllowingStateLoss();
    } else if (MenuManager.getInstance().hasSubMenus(menu)) {
      currentFragment = SubMenuFragment.newInstance(menu);
      transaction.addToBackStack(null);
      transaction.replace(R.id.menuContentFrame, currentFragment);
      transaction.commitAllowingStateLoss();
    } else {
      currentFragment = LeafMenuFragment.newInstance(menu);
      transaction.addToBackStack(null);
      transaction.replace(R.id.menuContentFrame, currentFragment);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Needs tabLayout from onCreateView; each menu gets a custom tab view whose tag holds the Menu,
   * which the listener and updateTabStyles read back.
   */
  public void populateTabs() {
    if (menus == null || menus.isEmpty()) {
      return;
    }
    for (Menu tab : menus) {
      View customView = LayoutInflater.from(activity).inflate(R.layout.item_menu_tab, null, false);
      TextView menuTitle = customView.findViewById(R.id.menuTitle);
      menuTitle.setTextColor(Color.WHITE);
      menuTitle.setTypeface(FontUtil.getTypeface(FontUtil.getResString(R.string.font_Roboto_Bold)));
      menuTitle.setText(tab.getName(AppConfig.language));
      TabLayout.Tab layoutTab = tabLayout.newTab();
      layoutTab.setTag(tab);
      layoutTab.setCustomView(customView);
      tabLayout.addTab(layoutTab);
    }
    // Selecting and reselecting both call selectMenu, which ignores the current menu, and store
    // the tab position for video or phim paths; the selected menu's path id must be non-null.
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        Menu selected = (Menu)tab.getTag();
        selectMenu(selected);
        if((selected.getPath_id()).contains("onme_video")){
          MainApplication.setVideoTabSelected(tab.getPosition());
        }else if((selected.getPath_id()).contains("onme_phim")) {
          MainApplication.setPhimTabSelected(tab.getPosition());
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        Menu selected = (Menu)tab.getTag();
        selectMenu(selected);
        if((selected.getPath_id()).contains("onme_video")){
          MainApplication.setVideoTabSelected(tab.getPosition());
        } else if((selected.getPath_id()).contains("onme_phim")) {
          MainApplication.setPhimTabSelected(tab.getPosition());
        }
      }
    });
  }

  /**
   * The tab whose id matches gets a white bold title and a visible indicator, and every other tab
   * gets the inactive colour, regular font and a hidden indicator.
   */
  private void updateTabStyles(Menu menu) {
    if(menu == null || tabLayout == null) return;
    int count = tabLayout.getTabCount();
    for(int i = 0; i < count; i++) {
      Menu tab = (Menu)tabLayout.getTabAt(i).getTag();
      ViewGroup customView = (ViewGroup)tabLayout.getTabAt(i).getCustomView();
      if (tab.getId().equals(menu.getId())) {
        ((TextView)customView.findViewById(R.id.menuTitle)).setTextColor(Color.WHITE);
        ((TextView)customView.findViewById(R.id.menuTitle)).setTypeface(FontUtil.getTypeface(FontUtil.getResString(R.string.font_Roboto_Bold)));
        (customView.findViewById(R.id.menuViewSelected)).setVisibility(View.VISIBLE);
      } else {
        ((TextView)customView.findViewById(R.id.menuTitle)).setTextColor(getResources().getColor(R.color.new_ui_deactive_color));
        ((TextView)customView.findViewById(R.id.menuTitle)).setTypeface(FontUtil.getTypeface(FontUtil.getResString(R.string.font_Roboto)));
        (customView.findViewById(R.id.menuViewSelected)).setVisibility(View.INVISIBLE);
      }
    }
  }
}
