package com.belretra.viettelottcommons.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.core.signup.LoginDialog;
import app.datetime.AppLog;
import app.datetime.Logger;
import app.remote.ProgramRepository;
import app.signup.ProgressDialogFragment;
import app.support.AppSession;

import com.belretra.viettelottcommons.api.GetSeriesInfoListener;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.playback.OnCompleteListener;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.LogObject;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.ProgramList;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;

/**
 * Base of every screen of the app (CastPlaybackActivity and, through it, the launcher and the
 * main screen). It holds the shared loading indicator, the sign-in prompts and the entitlement
 * checks that run before a content is played; the screens themselves are opened by the subclass.
 */
public abstract class GlobalActivity extends AppCompatActivity {

    public static final String ACTION_MEDIA_FINISHED = "GlobalActivity.ACTION_MEDIA_FINISHED";
    public static final String ACTION_MEDIA_PAUSED = "GlobalActivity.ACTION_MEDIA_PAUSED";
    public static final String ACTION_MEDIA_PROGRESS = "GlobalActivity.ACTION_MEDIA_PROGRESS";
    public static final String ACTION_MEDIA_RESET = "GlobalActivity.ACTION_MEDIA_RESET";
    public static final String ACTION_MEDIA_RESUMED = "GlobalActivity.ACTION_MEDIA_RESUMED";
    public static final String ACTION_PLAY_AD = "GlobalActivity.ACTION_PLAY_AD";
    public static final String ACTION_NO_PLAY_AD = "GlobalActivity.ACTION_NO_PLAY_AD";
    public static final String PARAM_MEDIA_PROGRESS = "GlobalActivity.PARAM_MEDIA_PROGRESS";

    /** Access of a channel: sign-in needed, purchase needed, playable now. */
    public static final int ACCESS_LOGIN = 0;
    public static final int ACCESS_PURCHASE = 1;
    public static final int ACCESS_PLAYABLE = 2;

    /** Set while a detail screen is being opened, so a second tap doesn't open it twice. */
    public static boolean detailOpening = false;

    /** The app was started from a push; NavigationActivity opens its content once it is ready. */
    public static boolean pushLaunch = false;
    public static String pushType;
    public static String pushContentId;

    /** A program check is running; cleared when its answer arrives. */
    public boolean isCheckingProgram = false;

    public ProgressDialogFragment progressDialog;

    public ArrayList<Pair<String, Object>> history = new ArrayList<>();

    /** Why a content can't be played. */
    public enum CheckFailure {
        LOGIN_REQUIRED,
        NOT_PURCHASED,
        ERROR
    }

    /** What a program check started from a request carries back to its CheckProgram. */
    public static class CheckCallback {
        public final OnMeContent content;

        public CheckCallback(OnMeContent content) {
            this.content = content;
        }
    }

    /** Answer of checkProgram: the content may be played, or why not. */
    public abstract static class CheckProgram {
        public abstract void onChecked(OnMeContent content);

        public void onFailed(CheckFailure failure) {
        }

        /** The check ended on an error before an answer was had: the content isn't played. */
        public void onChecked(CheckCallback callback) {
            onFailed(CheckFailure.ERROR);
        }
    }

    public interface PurchaseSuccess {
        void onPurchaseConfirmed();

        void onPurchaseRefresh();
    }

    public interface ProcessAutoLoginListener {
        void onLoginSuccess();

        void onLoginFail();
    }

    // ---- Screens the subclass opens -------------------------------------------------------

    public abstract void openSeries(Vod mediaVod, String sourceName);

    public abstract void openVodDetail(Vod vod, String sourceName);

    public abstract Fragment getAuthenFragment();

    public abstract void openVod(Vod vod);

    public abstract void removeVodDetail();

    public abstract boolean requiresEncryptedCast(String productId);

    public abstract void setWalletTitle(String title);

    public abstract void onPurchaseCompleted();

    public abstract void onAuthenFinished();

    public abstract void onPurchaseResumePlayback();

    public abstract void onPurchaseDismissed();

    public abstract void onPurchaseCancelled();

    public abstract void closeWallet();

    public abstract void showDeviceLogoutDialog();

    public abstract void playSchedule(Schedule schedule);

    public abstract void openChannel(Schedule schedule, boolean uzMode);

    public abstract void onNetworkChanged(Context context);

    public abstract void trackEvent(String actionLabel, String label);

    public abstract void trackEvent(String category, String actionLabel, String label);

    public abstract void tuneChannel(String channelId, boolean watching);

    public abstract void onCastUpdate();

    public abstract void showAuthen(boolean pairingOnly);

    public abstract void showLoginPairing(boolean pairingOnly, boolean directLogin);

    public abstract void removeVodDetailDelayed();

    public abstract void openSearchResult(Object object, View.OnClickListener clickListener);

    public abstract void showSearchFragment(Object object, View.OnClickListener clickListener);

    public abstract void closePlayer();

    public abstract void closeOverlay(OnCompleteListener listener);

    public abstract void removeOverlay(OnCompleteListener listener);

    public abstract Fragment getOverlayFragment();

    public abstract void showMessage(String msg);

    public abstract void removeFrame(int containerId);

    public abstract void playVod(Vod vod, int playMode);

    public abstract void openVodLandscape(Vod vod, boolean noVerticalPlayer, boolean playList);

    public abstract void showPurchase(ArrayList<Product> products, String action);

    public abstract void replaceFragment(Fragment fragment, int resId, int pos);

    public abstract void showChargedResult(ChargedResult chargedResult);

    // ---- Hooks the main screen fills; the plain base has no menu, tabs or player of its own ----

    public void onFakeNetworkChange() {
    }

    public void updateRequestedOrientation() {
    }

    public void removePromotionImage() {
    }

    public void showPromotionImage(String image, boolean closable) {
    }

    public void showNavigation() {
    }

    public void onLoadStarted(FragmentManager manager) {
        showLoading();
    }

    public void onLoadFinished(FragmentManager manager) {
        hideLoading();
    }

    public void showChannelPlayback(int channelIndex) {
    }

    public void checkAndPlaySchedule(Schedule schedule, int playbackTime) {
        playChannelSchedule(schedule);
    }

    public void showWallet() {
    }

    public void showPackageList() {
    }

    /** Plays a schedule once its channel's entitlement check has passed. */
    public void playChannelSchedule(final Schedule schedule) {
        checkProgram(channelOf(schedule), new CheckProgram() {
            @Override
            public void onChecked(OnMeContent content) {
                playSchedule(schedule);
            }
        });
    }

    public ChannelProduct channelOf(Schedule schedule) {
        return ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
    }

    public void playChannelById(String id, boolean isNdc) {
        playChannel(ChannelManager.getInstance().getChannelProduct(id), null, false);
    }

    public void goHome() {
    }

    public void showVodDetail(Vod vod) {
        openVodDetail(vod, null);
    }

    public void showVodDetail(Vod vod, String sourceName) {
        openVodDetail(vod, sourceName);
    }

    public void selectMenu(Menu menu, boolean fromTab) {
    }

    public void openMenu(Menu menu, boolean fromTab) {
        selectMenu(menu, fromTab);
    }

    public void watchVod(Vod vod, String targetMode) {
        openVod(vod);
    }

    public void openChannelOfSchedule(Schedule schedule) {
        playChannel(channelOf(schedule), schedule, false);
    }

    public void showLoginPairingDialog(boolean pairingOnly, boolean directLogin) {
        showLoginPairing(pairingOnly, directLogin);
    }

    public void closePlayer(OnCompleteListener listener) {
        closePlayer();
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void onItemSelected(Object item, boolean showDetail) {
    }

    // What the screens' fragments report (OnFragmentInteractionListener on the main screen)

    public void onChannelProductSelected(ChannelProduct channelProduct) {
        playChannel(channelProduct, null, false);
    }

    public void onVodSelected(Vod vod) {
        showVodDetail(vod);
    }

    public void onQuerySubmitted(String query) {
        onSearchKeyword(query);
    }

    public void onCampaignSelected(Campaigns campaign) {
        onCampaignClick(campaign);
    }

    public void onPlacementSelected(Placement placement) {
        onPlacementClick(placement);
    }

    public void onCampaignClick(Campaigns target) {
    }

    public void onPlacementClick(Placement placement) {
    }

    public void showCatchUpSchedule(ChannelProduct product) {
    }

    public void onSearchKeyword(String keyword) {
    }

    public void openContent(Object item, View.OnClickListener clickListener, String sourceName) {
        if (item instanceof Vod) {
            Vod vod = (Vod) item;
            if (vod.isSeries()) {
                openSeries(vod, sourceName);
            } else {
                openVodDetail(vod, sourceName);
            }
        } else if (item instanceof Schedule) {
            openChannelOfSchedule((Schedule) item);
        }
    }

    public void onMiniscreenChanged(boolean miniscreen) {
    }

    /** Nothing to do in the base when a purchase popup or screen has been created. */
    public void onPopupCreated() {
    }

    public void onFragmentActivityCreated() {
    }

    /** The purchase popup is closed; the content behind it stays. */
    public void hidePurchasePopup() {
        onPurchaseDismissed();
    }

    public void closePurchasePopup() {
        onPurchaseDismissed();
    }

    /** The purchase flow is left altogether: the popup closes and the screen goes back. */
    public void exitPurchasePopup() {
        onPurchaseCancelled();
    }

    public void finishAuthFlow() {
        onAuthenFinished();
    }

    public void closePromotion() {
        removePromotionImage();
    }

    public void onWalletClosed() {
    }

    public void onDialogDismissed() {
    }

    public void onListWatchingDismissed() {
        onDialogDismissed();
    }

    /** Whatever shows over the screen (a player, a detail) is taken away. */
    public void clearOverlay() {
        removeOverlay(null);
    }

    public void onLoggedOut() {
        clearUserData();
    }

    /** The main screen shows the signed-in state; the base has nothing that shows it. */
    public void updateLoginStatus(boolean loggedIn) {
    }

    public void goBack() {
        onBackPressed();
    }

    /** The signed-in user's lists (favourites, playlists, resumes …) are dropped. */
    public void clearUserData() {
        AppSession.getInstance().clear();
    }

    /** The base starts no request of its own; a screen that does cancels them here. */
    public void cancelPendingRequests() {
    }

    public void stopPlayer() {
        closePlayer();
    }

    // ---- Logging -----------------------------------------------------------------------------

    public void logSimpleEvent(String event) {
        Logger.log(this, event);
    }

    public void logEvent(String key, String value, String event) {
        Logger.log(this, event + " " + key + "=" + value);
    }

    /** An event with one detail, under the event's own name. */
    public void logEvent(String event, String value) {
        logEvent(event, value, event);
    }

    public void logEvent(String event) {
        logSimpleEvent(event);
    }

    public void logAction(String key, String value, String event) {
        logEvent(key, value, event);
    }

    public void logScreen(String key, String value) {
        Logger.log(this, "screen " + key + "=" + value);
    }

    /** Records an entry in the log and, where the settings ask for it, in the log file. */
    public void sendLog(String type, String message) {
        Logger.log(type, message);
        LogObject log = new LogObject();
        log.context = type;
        log.setMessage(message);
        log.setDate(Calendar.getInstance());
        AppLog.writeLogFile(log);
    }

    /** Remembers the screens opened, for the way back. */
    public void addHistory(Pair<String, Object> entry) {
        history.add(entry);
    }

    // ---- Loading and progress --------------------------------------------------------------

    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        if (!progressDialog.isDialogShowing()) {
            progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.className);
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The loading indicator, shown in the given fragment manager (a fragment's own). */
    public void showLoading(FragmentManager manager) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        if (!progressDialog.isDialogShowing()) {
            progressDialog.show(manager, ProgressDialogFragment.className);
        }
    }

    public boolean isLoading() {
        return progressDialog != null && progressDialog.isDialogShowing();
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void showLoadingSpinner(boolean visible) {
        setProgressVisible(visible);
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(EditText input) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Moves the focus to an input field and opens the keyboard for it. */
    public void focusInput(EditText input) {
        showKeyboard(input);
    }

    // ---- Sign-in ---------------------------------------------------------------------------

    /**
     * Readies a VOD to be played, here or (forCast) on the Chromecast: callback gets the VOD once
     * it is free or bought. Otherwise, with showPrompt, the sign-in prompt or the purchase screen
     * is shown, and callback gets nothing.
     */
    public void prepareVodPlayback(Vod vod, boolean showPrompt, boolean forCast, WindmillCallback callback) {
        if (checkVodStatus(vod, showPrompt) >= 3) {
            callback.onSuccess(vod);
        }
    }

    /** Opens the sign-in screen. */
    public void showLogin(boolean forPassword) {
        showAuthen(false);
    }

    /** A signed-in user is needed: the prompt that leads to the sign-in screen is shown. */
    public void requestLogin(boolean forPassword) {
        showLoginRequired(forPassword);
    }

    /** The token is lost: the main screen's ReloginReceiver shows the re-login dialog. */
    public void goToLogin(Context context) {
        sendBroadcast(new Intent("SHOW_DIALOG_LOGOUT_LOGIN"));
    }

    /** Signed out for the device limit: the dialog that offers sign-in or a new password. */
    public void showForcedLogoutNotice() {
        showDeviceLogoutDialog();
    }

    /** Tells that the content needs a signed-in user; its button opens the sign-in screen. */
    public void showLoginRequired(final boolean forPassword) {
        if (isFinishing()) {
            return;
        }
        final LoginDialog dialog = new LoginDialog();
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                showLogin(forPassword);
            }
        });
        dialog.show(getSupportFragmentManager(), LoginDialog.TAG);
    }

    // ---- Entitlement checks ----------------------------------------------------------------

    // ---- Device registration and package purchase ------------------------------------------

    /** Whether position names one of the devices registered to the account. */
    public boolean hasSelectedDevice(com.belretra.viettelottcommons.resource.RegistedDevice device,
                                     int position) {
        return device != null && position >= 0 && position < device.getRegistered();
    }

    /**
     * With more devices registered than packageCount allows, the register-device dialog asks
     * whether devices are removed (its newest device selected); otherwise the listener confirms.
     */
    public void checkRegisteredDevices(com.belretra.viettelottcommons.resource.MyDeviceAccount account,
                                       int packageCount,
                                       com.belretra.viettelottcommons.dialog.ActionListener listener) {
        com.belretra.viettelottcommons.resource.RegistedDevice device =
                account == null ? null : account.getRegistered_device();
        if (device == null || device.getRegistered() <= packageCount) {
            if (listener != null) {
                listener.onConfirm();
            }
            return;
        }
        app.base.commons.signup.RegisterDeviceDialog dialog =
                new app.base.commons.signup.RegisterDeviceDialog();
        dialog.setListener(new RegisterDeviceClickListener(this, account, device.getRegistered() - 1,
                packageCount, dialog, listener));
        dialog.show(getSupportFragmentManager(), app.base.commons.signup.RegisterDeviceDialog.TAG);
    }

    /** Removes the selected device: the account keeps packageCount devices. */
    public void removeSelectedDevice(app.base.commons.signup.RegisterDeviceDialog dialog,
                                     com.belretra.viettelottcommons.resource.RegistedDevice device,
                                     int packageCount, WindmillCallback callback,
                                     com.belretra.viettelottcommons.dialog.ActionListener listener) {
        removeDevices(packageCount, callback);
    }

    /** Removes registered devices down to packageCount; the callback gets the account's devices. */
    public void removeRegisteredDevices(com.belretra.viettelottcommons.resource.MyDeviceAccount account,
                                        int packageCount, WindmillCallback callback,
                                        com.belretra.viettelottcommons.dialog.ActionListener listener) {
        removeDevices(packageCount, callback);
    }

    private void removeDevices(int keep, WindmillCallback callback) {
        showProgress();
        com.belretra.viettelottcommons.serviceMethod.acms.account.DeviceMethod service =
                app.remote.ApiClient.getInstance().createService(
                        com.belretra.viettelottcommons.serviceMethod.acms.account.DeviceMethod.class);
        app.remote.ApiClient.enqueue(service.removeDevices(
                com.belretra.viettelottcommons.manager.AuthManager.getActiveToken(), keep), callback);
    }

    /** This device is not registered: the account is signed out here, then the listener completes. */
    public void cancelDeviceRegistration(final OnCompleteListener listener) {
        com.belretra.viettelottcommons.loader.FrontEndLoader.getInstance().logout(new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                onLoggedOut();
                listener.onComplete();
            }

            @Override
            public void onError(ApiError error) {
                onLoggedOut();
                listener.onComplete();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                onLoggedOut();
                listener.onComplete();
            }
        });
    }

    /**
     * Opens the purchase of the packages; the flow goes on through a reload of the account when
     * refresh is asked (its packages change), else straight to the confirmation.
     */
    public void purchasePackages(boolean refresh, ArrayList products, PurchaseSuccess callback) {
        showPurchase(products, null);
        if (refresh) {
            callback.onPurchaseRefresh();
        } else {
            callback.onPurchaseConfirmed();
        }
    }

    /** The account reloaded after a change: the screen shows whether one is signed in. */
    public void updateFrontEnd(com.belretra.viettelottcommons.resource.Login login) {
        updateLoginStatus(login != null);
    }

    /**
     * Whether a channel can be opened now: ACCESS_PLAYABLE when it is free or a bought package
     * carries it, ACCESS_PURCHASE when a signed-in user must buy it, ACCESS_LOGIN otherwise. With
     * showPrompt the sign-in prompt or the purchase screen is shown; a given check is answered.
     */
    public int checkChannelAccess(ChannelProduct product, boolean showPrompt, CheckProgram check) {
        int access;
        if (product == null) {
            access = ACCESS_LOGIN;
        } else if (product.isCanWatchContent()) {
            access = ACCESS_PLAYABLE;
        } else if (AppSession.getInstance().isLoggedIn()) {
            access = ACCESS_PURCHASE;
        } else {
            access = ACCESS_LOGIN;
        }
        if (showPrompt && access != ACCESS_PLAYABLE) {
            promptAccess(product, access);
        }
        if (check != null) {
            if (access == ACCESS_PLAYABLE) {
                check.onChecked(product);
            } else {
                check.onFailed(access == ACCESS_PURCHASE ? CheckFailure.NOT_PURCHASED
                        : CheckFailure.LOGIN_REQUIRED);
            }
        }
        return access;
    }

    /**
     * Checks that a content (a channel or a VOD) may be played: free, or one of its packages (or a
     * VOD's own product) is bought. Otherwise a signed-out user is asked to sign in and a signed-in
     * one is shown the purchase screen, and the check fails.
     */
    public void checkProgram(OnMeContent content, CheckProgram check) {
        if (content == null) {
            check.onFailed(CheckFailure.ERROR);
            return;
        }
        if (content.isCanWatchContent() || content instanceof Vod && ((Vod) content).getWatchableProduct() != null) {
            check.onChecked(content);
            return;
        }
        boolean loggedIn = AppSession.getInstance().isLoggedIn();
        promptAccess(content, loggedIn ? ACCESS_PURCHASE : ACCESS_LOGIN);
        check.onFailed(loggedIn ? CheckFailure.NOT_PURCHASED : CheckFailure.LOGIN_REQUIRED);
    }

    /**
     * How far a VOD may be played: 0 nothing sells it, 1 sign-in needed, 2 it must be bought,
     * 3 free or bought, 4 free or bought through the operator's system package (which
     * PlaybackBaseFragment refuses on the mobile network). With showPrompt the sign-in prompt or
     * the purchase screen is shown for 1 and 2.
     */
    public int checkVodStatus(Vod vod, boolean showPrompt) {
        if (vod == null || vod.product == null || vod.product.isEmpty()) {
            return 0;
        }
        if (vod.isCanWatchContent() || vod.getWatchableProduct() != null) {
            Product system = vod.checkSystemProduct();
            if (system != null && (system.isFree() || system.isPurchased())) {
                return 4;
            }
            return 3;
        }
        int status = AppSession.getInstance().isLoggedIn() ? 2 : 1;
        if (showPrompt) {
            promptAccess(vod, status == 2 ? ACCESS_PURCHASE : ACCESS_LOGIN);
        }
        return status;
    }

    public void checkVodProgram(Vod vod, CheckProgram check, CheckCallback checkCallback) {
        checkProgram(vod, check);
    }

    public void promptAccess(OnMeContent content, int access) {
        if (access == ACCESS_LOGIN) {
            showLoginRequired(false);
        } else if (access == ACCESS_PURCHASE && content != null) {
            ArrayList<Product> products = content.product;
            showPurchase(products != null ? products : new ArrayList<Product>(), "check");
        }
    }

    // ---- Players and pushed content ----------------------------------------------------------

    /** A player is on screen; detail screens then hide their close button and stop analytics. */
    public boolean isPlayerVisible() {
        return getPlaybackFragment() != null;
    }

    /**
     * Asks which playlist category a new entry goes under (PlaylistCategoryDialog). Confirm hands
     * the chosen category to the callback; cancel only closes the dialog, so nothing is added.
     */
    public void requestContentType(final WindmillCallback callback) {
        final app.signup.PlaylistCategoryDialog dialog = new app.signup.PlaylistCategoryDialog();
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                if (v.getId() == com.belretra.viettelphone.onme.R.id.btnConfirm) {
                    callback.onSuccess(AppSession.playlistCategory);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), app.signup.PlaylistCategoryDialog.tag);
    }

    /** The player on screen (the overlay frame holds it), or null. */
    public Fragment getPlaybackFragment() {
        return getOverlayFragment();
    }

    public Fragment getCurrentFragment() {
        return getPlaybackFragment();
    }

    /**
     * The app has no mini player: the player closes so that the screen behind it can be used,
     * then goes on.
     */
    public void minimizePlayer(OnCompleteListener listener) {
        closePlayer(listener);
    }

    public void showSeries(Vod vod, String sourceName) {
        openSeries(vod, sourceName);
    }

    /** Plays a VOD once its entitlement check has passed. */
    public void showVodPlayer(final Vod vod, Path path, String targetMode) {
        if (path != null) {
            vod.setPath(path);
        }
        checkProgram(vod, new CheckProgram() {
            @Override
            public void onChecked(OnMeContent content) {
                playVod(vod, 0);
            }
        });
    }

    /**
     * Opens a channel whose check has passed: at the given schedule, or live in the channel
     * player.
     */
    public void openChannel(ChannelProduct product, Schedule schedule, boolean uzMode) {
        if (product == null) {
            return;
        }
        ChannelManager.getInstance().setCurrentChannel(product);
        if (schedule != null) {
            openChannel(schedule, uzMode);
        } else {
            showChannelPlayback(ChannelManager.getInstance().getChannelList().indexOf(product));
        }
    }

    /** Opens a channel from a list once its entitlement check has passed. */
    public void playChannel(final ChannelProduct product, final Schedule schedule, final boolean uzMode) {
        checkProgram(product, new CheckProgram() {
            @Override
            public void onChecked(OnMeContent content) {
                openChannel(product, schedule, uzMode);
            }
        });
    }

    /**
     * Opens what a push, a banner or a mail names: "key" is its type ("channel", "vod", "program"
     * or "package"), "id" the channel, program or package id. A channel goes through the
     * entitlement check; a program opens its detail screen; a package the package list.
     */
    public void openFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String key = bundle.getString("key");
        String id = bundle.getString("id");
        if (id == null) {
            return;
        }
        if ("channel".equals(key)) {
            playChannel(ChannelManager.getInstance().getChannelProduct(id), null, false);
        } else if ("vod".equals(key) || "program".equals(key)) {
            showLoading();
            ProgramRepository.getInstance().getVodById(id, new WindmillCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideLoading();
                    if (result != null) {
                        showVodDetail((Vod) result);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                }
            });
        } else if ("package".equals(key)) {
            showPackageList();
        }
    }

    /** A notification tapped while the app runs: the player closes, then its content opens. */
    public void handleNotificationBundle(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        closePlayer(new OnCompleteListener() {
            @Override
            public void onComplete() {
                openFromBundle(bundle);
            }
        });
    }

    // ---- Series ----------------------------------------------------------------------------

    /**
     * Loads a series, then the first page of its episodes, with the loading indicator shown
     * meanwhile; the listener is called once both are had.
     */
    public void loadSeriesInfo(final Vod vod, String sourceName, final GetSeriesInfoListener listener) {
        showLoading();
        ProgramRepository.getInstance().getSeriesInfo(vod, new WindmillCallback() {
            @Override
            public void onSuccess(Object result) {
                final Series series = (Series) result;
                ProgramRepository.getInstance().loadEpisodes(vod, 0, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoading();
                        listener.onSeriesInfoReceived(series, ((ProgramList) data).getData());
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
            }
        });
    }
}
