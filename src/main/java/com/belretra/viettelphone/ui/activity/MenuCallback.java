/*
 * Carries one menu through MenuManager's selection callbacks and turns each outcome into an action
 * on the NavigationActivity. Success and leaf selection open a menu, and errors show an error
 * dialog. Failures are handled by code: 401 asks a logged-out user to log in, and 402 either
 * reports a lost connection, reopens the current menu, or asks for a password through
 * PasswordCallback, which calls back into onLeafMenuSelected.
 */
package com.belretra.viettelphone.ui.activity;

import app.core.common.application.MainApplication;
import app.support.SessionManager;
import app.datetime.AppLog;
import app.datetime.NetworkUtil;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;

import java.util.ArrayList;

public class MenuCallback implements MenuManager.OnMenuSelectedListener {
    public final NavigationActivity activity;
    public final Menu menu;

    public MenuCallback(final NavigationActivity activity, final Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        AppLog.log(this, " Loading : " + isLoading);
    }

    @Override
    public void onError(ApiError error) {
        AppLog.log(this, " onError : ");
        MainApplication.showError(activity, activity.getSupportFragmentManager(), error);
    }

    @Override
    public void onListSuccess(ArrayList list) {
        // list must be non-null; on success the stored menu is opened, not an item of the list.
        AppLog.log(this, " onSuccess : " + list.size());
        activity.openMenu(menu, false);
    }

    @Override
    public void onLeafMenuSelected(Object leafMenu) {
        AppLog.log(this, " onLeafMenu : ");
        // The object must be a Menu, or the cast throws ClassCastException.
        Menu selectedMenu = (Menu) leafMenu;
        activity.openMenu(selectedMenu, false);
    }

    @Override
    public void onFail(int errorCode) {
        AppLog.log(this, " onFail : ");
        switch (errorCode) {
            case 401: {
                if (!SessionManager.getInstance().isLoggedIn()) {
                    activity.showLoginPairingDialog(false, false);
                }
            }
            break;
            case 402: {
                // This break leaves the switch at once, so a disconnected device never reaches the
                // menu comparison.
                if (NetworkUtil.getConnectionType(activity) == NetworkUtil.StreamRequest.DISCONNECT) {
                    MainApplication.showNetworkErrorDialog(activity, activity.getSupportFragmentManager(), null);
                    break;
                }
                if (activity.getCurrentMenu().getId().equals(menu.getId())) {
                    activity.openMenu(menu, false);
                } else {
                    // Other menu: ask for the password before opening it
                    activity.showPasswordDialog(new PasswordCallback(this));
                }
            }
            break;
            default:
                break;
        }
    }
}
