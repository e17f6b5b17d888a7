/*
 * Acts as the Android Application class and a static helper hub for the rest of the app.
 * attachBaseContext stores the base context in appContext, and the preference, Wi‑Fi and display
 * helpers read it, so none of them work before attach has run. The dialog helpers share the static
 * alertShown flag: several set it once a MessageDialog is shown and clear it on dismiss, and some
 * refuse to show while it is set. API errors go through isUnauthorized first, which sends a
 * session-ending error to handleInvalidToken; any other error goes through normalizeApiError and
 * is then shown as "message\n(ID:code)".
 */
package app.core.common.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import app.core.common.AppConfig;
import com.belretra.viettelphone.onme.R;
import app.datetime.Logger;
import app.remote.PlatformConfig;
import app.signup.MessageDialog;
import app.support.AppSession;
import app.support.SessionManager;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.ApiError;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MainApplication extends Application {

    public static final String CAMPAIGN = "campaign";
    public static final String ONME_FREE = "onme_free";
    public static final String ONME_PHIM = "onme_phim";
    public static final String NAME_BROADCAST_TRIAL = "name_broad_cast_trial";
    public static final String TYPE_TRIAL_START = "type_trial_start";
    public static final String TYPE_TRIAL_CONTINUE = "type_trial_continue";
    public static final String TYPE_TRIAL_PAUSE = "type_trial_pause";
    public static final String TRACK_EVENT_SCREEN = "track_event_screen";
    public static final String SCREEN_HOME = "Home Screen";
    public static final String SCREEN_LIVE = "Live Screen";
    public static final String SCREEN_PHIM = "Phim Screen";
    public static final String SCREEN_VIDEO = "Video Screen";
    public static final String SCREEN_MORE = "More Screen";
    public static final String EVENT_LOGIN = "event_login";
    /**
     * Holds the same string as EVENT_LOGIN, so a key built from either constant matches the other;
     * the same holds for CLICK_PURCHASE_ALT and TYPE_KEY_ALT below.
     */
    public static final String EVENT_LOGIN_ALT = "event_login";
    public static final String EVENT_SHOW_POPUP = "event_show_popup";
    public static final String CLICK_PURCHASE = "click_purchase";
    public static final String CLICK_PURCHASE_ALT = "click_purchase";
    public static final String TYPE_KEY = "type";
    public static final String TYPE_KEY_ALT = "type";
    public static final String CHANNEL_KEY = "channel";
    public static final String VOD_KEY = "vod";
    public static final String SCREEN_KEY = "screen";
    public static final String NETWORK_3G = "3g";
    public static final String NETWORK_WIFI = "wifi";
    public static final String POPUP_KEY = "popup";

    public static final String KEY_TAB_VIDEO_SELECTED = "key_tab_video_selected";
    public static final String KEY_PACKAGE_LIST = "package_list";
    public static final String KEY_TAB_PHIM_SELECTED = "key_tab_phim_selected";
    public static final String EVENT_WATCH_LIVE = "event_watch_live";
    /**
     * Every preference getter and setter in this class opens this one file in MODE_PRIVATE, so all
     * of their keys share one namespace.
     */
    public static final String PREF_NAME = "my_pref_name";
    public static final String EVENT_WATCH_VOD = "event_watch_vod";
    public static final String KEY_MUST_REVALIDATE = "key_MustRevalidate";
    public static final int CODE_WINDOW_4 = 4;
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final int CODE_WINDOW_32 = 32;
    public static final String KEY_LUNCH_DATE = "key_lunch_date";
    public static final int CODE_WINDOW_24 = 24;
    public static final String KEY_SHOW_FREE_POPUP = "key_show_free_popup";
    public static final String POPUP_TYPE_NORMAL = "type_popup_normal";
    public static final String KEY_CALENDAR_DATE = "key_calendar_date";
    public static final String POPUP_TYPE_NONPREVIEW = "type_popup_nonpreview";
    public static final String POPUP_TYPE_TRIAL = "type_popup_trial";
    /**
     * Shared flag for the dialog helpers. showErrorDialog, showEmptyVodListDialog,
     * showMessageDialog, showNetworkErrorDialog and showApiAlertDialog set it once their dialog is
     * shown. showErrorDialog, showApiAlertDialog and showNetworkErrorDialog skip showing while it
     * is true, and their dismiss handlers set it back to false.
     */
    public static boolean alertShown = false;
    public static final String POPUP_TYPE_FREE = "type_popup_free";
    /**
     * Assigned in attachBaseContext and null until then; every helper that reads preferences,
     * Wi‑Fi info or display metrics dereferences it.
     */
    public static Context appContext;
    public static final String KEY_LAUNCHED_BY_NOTIFICATION = "launched_by_notification";
    public static boolean launchedByNotification = false;
    public static final String POPUP_TYPE_K_PLUS = "type_popup_k_plus";
    /**
     * Output pattern formatTimeAgo uses when the start time is two or more days old.
     */
    public static final String FORMAT_TIME_DATE = "HH:mm dd-MM-yyyy";
    public static final String POPUP_TYPE_ORS = "type_popup_ors";

    public static final String FORMAT_ISO_OFFSET = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * Both getCurrentDateString and formatTimeAgo use this pattern in Locale.US, so strings from
     * the former can be parsed back by the latter.
     */
    public static final String FORMAT_DATE_LONG = "EEE MMM dd HH:mm:ss zzz yyyy";

    public static final String FORMAT_DATE_SLASH = "yyyy/MM/dd";
    public static final String CHANNEL_TYPE = "CHANNEL";
    public static final String VOD_TYPE = "VOD";

    public static final String VODS_TYPE = "VODS";



    public static final String ONME_TAG = "ONME";
    public static final String ONME_TAG_ALT = "ONME";
    public static final int VERSION_ONE = 1;
    public static final String ONME_VIDEO = "onme_video";
    public static final String TAG = MainApplication.class.getSimpleName();
    /**
     * Starts as null. isReturnedToForeground dereferences it, so it must be assigned before that
     * call, and showDialogWithAction calls bringAppToFront only when it equals BACKGROUND.
     */
    public static AppState appState = null;
    public static boolean sessionFlag = false;
    public static String submitState = "SUBMIT_PRESSED";



    /**
     * Returns the value just stored, so a caller can set the flag and test it in one expression.
     */
    public static boolean setAlertShown(boolean shown) {
        alertShown = shown;
        return alertShown;
    }

    public static AppState getAppState() {
        return appState;
    }

    /**
     * Shows a notice dialog built from a raw code and message string. It skips when another alert
     * is already up or when the code is "C0202", and it ties the alertShown flag to the dialog's
     * lifetime.
     */
    public static void showErrorDialog(final Context context, final FragmentManager fragmentManager,
                                       String errorCode, String error,
                                       final DialogInterface.OnDismissListener listener) {
        try {

            Logger.log((Object) TAG, "showAlertDialog mIsAlertShown:" + alertShown);
            Logger.log((Object) TAG, "showAlertDialog error: " + error);

            // A skipped dialog still calls the listener with a null DialogInterface, so callers
            // waiting on dismissal continue either way.
            if (alertShown || (errorCode != null && "C0202".equals(errorCode))) {
                if (listener != null) {
                    listener.onDismiss(null);
                }
                return;
            }

            Logger.log((Object) TAG, "showAlertDialog error.getErrorCode(): " + errorCode);

            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            String message = "Error";
            // The message stays "Error" whenever error is null or empty, whatever the code. A code
            // containing "C99" swaps in the fixed network-check message. Otherwise error "Timeout"
            // with code "E12" gives "Timeout\n(ID:E12)", and with no code just "Timeout".
            if (error != null && error.length() != 0) {
                if (errorCode != null && errorCode.length() != 0) {
                    if (errorCode.contains("C99")) {
                        message = "Quý khách vui lòng kiểm tra lại kết nối mạng và thử lại!";
                    } else {
                        message = String.format("%s\n(ID:%s)", error, errorCode);
                    }
                } else {
                    message = String.format("%s", error);
                }
            }
            args.putString(MessageDialog.ARG_TITLE, context.getString(R.string.notice));
            args.putString(MessageDialog.ARG_MESSAGE, message);
            args.putString(MessageDialog.ARG_BUTTON_TEXT, context.getString(R.string.ok));
            dialog.setArguments(args);
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Dismissal forwards to the caller's listener and then clears alertShown, which lets
            // the next guarded dialog appear.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                    setAlertShown(false);
                }
            });

            // Showing on a destroyed FragmentManager would throw, so the dialog is dropped
            // instead. alertShown is set only after show() returns, so a skipped dialog leaves the
            // flag alone.
            if (!fragmentManager.isDestroyed()) {
                dialog.show(fragmentManager, MessageDialog.TAG);
                alertShown = true;
            }

        } catch (Exception e) {
            // Any exception thrown while building or showing the dialog stops here, so nothing is
            // shown and the listener is not called from this path.
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }

    /**
     * Formats the current moment with FORMAT_DATE_LONG in the device's default time zone, in the
     * form formatTimeAgo expects as input.
     */
    public static String getCurrentDateString() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_LONG, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * WifiManager reports the Wi‑Fi IP as a packed int, and Formatter.formatIpAddress turns it
     * into dotted-quad text.
     */
    public static String getIpAddress() {
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * Returns the trimmed text after the first underscore. "abc_12_x" gives "12_x" and "ab_" gives
     * "". It returns null for null input, for any one-character input including "_", and when
     * there is no underscore.
     */
    public static String getSuffixAfterUnderscore(String channelId) {
        if (channelId != null) {
            if (channelId.length() > 1) {
                for (int i = 0; i < channelId.length(); i++) {
                    if (channelId.charAt(i) == '_') {
                        return channelId.substring(i + 1).trim();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Mirror of getSuffixAfterUnderscore that returns the trimmed text before the first
     * underscore. "abc_12_x" gives "abc" and "_ab" gives "". Null input, one-character input or no
     * underscore gives null.
     */
    public static String getPrefixBeforeUnderscore(String channelId) {
        if (channelId != null) {
            if (channelId.length() > 1) {
                for (int i = 0; i < channelId.length(); i++) {
                    if (channelId.charAt(i) == '_') {
                        return channelId.substring(0, i).trim();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns "" rather than null when no number has been stored.
     */
    public static String getPhoneNumber() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PHONE_NUMBER, "");
    }

    /**
     * Returns null when nothing is stored, and also after setLunchDate was given a non-positive
     * time, since that stores null.
     */
    public static String getLunchDate() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LUNCH_DATE, null);
    }

    /**
     * Returns 0 when the key has never been written.
     */
    public static long getMustRevalidateTime() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_MUST_REVALIDATE, 0);
    }

    /**
     * Returns 0 as the tab index when none has been saved; getVideoTabSelected below uses the same
     * default.
     */
    public static int getPhimTabSelected() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_TAB_PHIM_SELECTED, 0);
    }

    public static int getVideoTabSelected() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_TAB_VIDEO_SELECTED, 0);
    }

    /**
     * Comparing ordinals gives the same result as comparing the enum constants directly; it throws
     * if appState is still null.
     */
    public boolean isReturnedToForeground() {
        return appState.ordinal() == AppState.RETURNED_TO_FOREGROUND.ordinal();
    }

    public static boolean isAlertShown() {
        return alertShown;
    }

    /**
     * Stores the base context rather than the Application object itself. MultiDex.install runs
     * right after super.attachBaseContext, as the multidex library requires, before any class from
     * a secondary dex file is loaded.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        appContext = context;
        MultiDex.install(this);

    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Lifecycle state kept in the static appState field; RETURNED_TO_FOREGROUND is the only value
     * that isReturnedToForeground tests for.
     */
    public enum AppState {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND
    }

    /**
     * Shows an ApiError as a notice dialog without consulting or setting alertShown. An
     * unauthorized error is handed to handleInvalidToken before any dialog is built.
     */
    public static void showApiErrorDialog(final Context context, final FragmentManager fragmentManager,
                                          ApiError error, final DialogInterface.OnDismissListener listener) {
        try {
            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();

            if (isUnauthorized(error)) {
                handleInvalidToken(context, error, fragmentManager, listener);
                return;
            }

            // Normalization can return null, either for a null error or for one with no inner
            // error; the null check below then leaves the message as "Error".
            error = normalizeApiError(error);

            String message = "Error";
            if (error != null) {
                String code = error.getError().getCode();
                // Same format as getErrorMessage: the message with "\n(ID:code)" appended when the
                // code is non-empty, otherwise the message alone.
                if (code != null && code.length() > 0) {
                    message = String.format("%s\n(ID:%s)", error.getError().getMessage(), code);
                } else {
                    message = error.getError().getMessage();
                }
            }
            args.putString(MessageDialog.ARG_TITLE, context.getString(R.string.notice));
            args.putString(MessageDialog.ARG_MESSAGE, message);
            args.putString(MessageDialog.ARG_BUTTON_TEXT, context.getString(R.string.ok));
            dialog.setArguments(args);
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // This dismiss handler only forwards to the caller's listener and does not clear
            // alertShown, because this helper never set it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logger.log((Object) TAG, "showAlertDialog onDismiss");
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                }
            });

            Logger.log((Object) TAG, "showAlertDialog show");
            dialog.show(fragmentManager, MessageDialog.TAG);

        } catch (Exception e) {
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }

    /**
     * Switches to the application context so the toast does not hold on to an Activity. The
     * toast is returned without being shown, so the caller must call show().
     */
    public static Toast makeToast(Context context, String title, String message, boolean isError) {
        context = context.getApplicationContext();
        Toast toast = new Toast(context);

        // Error toasts inflate the alert layout and others the plain message layout; both must
        // contain the R.id.title and R.id.message views looked up below.
        View toastView = null;
        if (isError)
            toastView = View.inflate(context,
                    R.layout.toast_message_alert, null);
        else
            toastView = View.inflate(context,
                    R.layout.toast_message, null);

        TextView txtTitle;
        // The title and message views are made visible only when their text is non-null; otherwise
        // they keep the visibility defined in the layout.
        if (title != null) {
            Logger.log((Object) TAG, "title : " + title);

            txtTitle = toastView.findViewById(R.id.title);
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }

        TextView txtMessage;
        if (message != null) {
            Logger.log((Object) TAG, "message : " + message);

            txtMessage = toastView.findViewById(R.id.message);
            txtMessage.setText(message);
            txtMessage.setVisibility(View.VISIBLE);
        }

        toast.setView(toastView);
        // FILL_HORIZONTAL with TOP stretches the toast across the top of the screen, and the zero
        // offsets keep it flush with that edge.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setMargin(0.0f, 0.0f); // for removing default margin
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * apply() writes to disk asynchronously, but the new value is visible to getPhoneNumber at
     * once; the other setters here behave the same way.
     */
    public static void setPhoneNumber(String phoneNumber) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PHONE_NUMBER, phoneNumber);
        editor.apply();
    }

    public static void setCalendarDate(String date) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CALENDAR_DATE, date);
        editor.apply();
    }

    /**
     * Reads the MAC address from the current Wi‑Fi connection info via appContext.
     */
    public static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public static String getCalendarDate() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_CALENDAR_DATE, "");
    }

    /**
     * Builds the same toast as makeToast but takes the message text from the ApiError and shows
     * the toast right away instead of returning it.
     */
    public static void showToast(Context context, String title, ApiError error, boolean isError) {
        context = context.getApplicationContext();
        Toast toast = new Toast(context);

        View toastView = null;
        if (isError)
            toastView = View.inflate(context,
                    R.layout.toast_message_alert, null);
        else
            toastView = View.inflate(context,
                    R.layout.toast_message, null);

        TextView txtTitle;
        if (title != null) {
            Logger.log((Object) TAG, "title : " + title);

            txtTitle = toastView.findViewById(R.id.title);
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }

        TextView txtMessage;
        // The message view is filled only when both the wrapper and the inner error exist and the
        // inner message is non-empty; otherwise the toast carries the title alone.
        if (error != null && error.getError() != null && !error.getError().getMessage().isEmpty()) {
            txtMessage = toastView.findViewById(R.id.message);
            txtMessage.setText(error.getError().getMessage());
            txtMessage.setVisibility(View.VISIBLE);
        }

        toast.setView(toastView);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setMargin(0.0f, 0.0f); // for removing default margin
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the fixed empty-list message from resources. It does not check alertShown before
     * showing, but it sets the flag once shown and clears it on dismiss.
     */
    public static void showEmptyVodListDialog(final Context context, final FragmentManager fragmentManager,
                                              final DialogInterface.OnDismissListener listener) {
        try {
            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            String message = context.getResources().getString(R.string.empty_message_vod_list);
                    args.putString(MessageDialog.ARG_TITLE, context.getString(R.string.notice));
            args.putString(MessageDialog.ARG_MESSAGE, message);
            args.putString(MessageDialog.ARG_BUTTON_TEXT, context.getString(R.string.ok));
            dialog.setArguments(args);
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                    setAlertShown(false);
                }
            });

            if (!fragmentManager.isDestroyed()) {
                dialog.show(fragmentManager, MessageDialog.TAG);
                alertShown = true;
            }

        } catch (Exception e) {
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }

    /**
     * Both conditions must hold. A 401 status with any code other than "C0202", or "C0202" with
     * any other status, returns false, as does a null error or a null inner error.
     */
    public static boolean isUnauthorized(ApiError error) {
        if (error != null) {
            if (error.getError() != null) {
                //Check UnauthorizedException
                if (error.getError().getStatus() == 401
                        && "C0202".equals(error.getError().getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setVideoTabSelected(int tabIndex) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TAB_VIDEO_SELECTED, tabIndex);
        editor.apply();
    }

    /**
     * Generic long reader on the shared preferences file; it returns 0 for a key that was never
     * written with setLongPref.
     */
    public static long getLongPref(String name) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(name, 0);
    }

    /**
     * Calendar.getInstance() is set to the current moment, so this returns the current epoch time
     * in milliseconds.
     */
    public static long getCurrentTimeMillis() {
        Calendar cal = Calendar.getInstance();

        return cal.getTimeInMillis();
    }

    /**
     * Returns "Error" when normalization yields null. Otherwise code "E12" with message "Timeout"
     * gives "Timeout\n(ID:E12)", and an empty or null code gives "Timeout".
     */
    public static String getErrorMessage(ApiError error) {
        error = normalizeApiError(error);

        String message = "Error";
        if (error != null) {
            String code = error.getError().getCode();
            if (code == null || code.length() == 0) {
                message = String.format("%s", error.getError().getMessage());
            } else {
                message = String.format("%s\n(ID:%s)", error.getError().getMessage(), code);
            }
        }

        return message;
    }

    /**
     * Routes an ApiError without a dismiss listener: unauthorized errors go to handleInvalidToken,
     * and every other error goes to the guarded showApiAlertDialog.
     */
    public static void showError(final Context context, final FragmentManager fragmentManager,
                                 ApiError error) {
        try {

            if (isUnauthorized(error)) {
                handleInvalidToken(context, error, fragmentManager, null);
                return;
            }

            showApiAlertDialog(context, fragmentManager, normalizeApiError(error), null);

        } catch (Exception e) {
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }

    /**
     * Shows a caller-supplied title and message as given, with no "Error" fallback. It does not
     * check alertShown before showing, but it sets the flag once shown and clears it on dismiss.
     */
    public static void showMessageDialog(final Context context, final FragmentManager fragmentManager,
                                       String title, String error,
                                       final DialogInterface.OnDismissListener listener) {
        try {

            Logger.log((Object) TAG, "showAlertDialog mIsAlertShown:" + alertShown);
            Logger.log((Object) TAG, "showAlertDialog error: " + error);

            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();

            args.putString(MessageDialog.ARG_TITLE, title);
            args.putString(MessageDialog.ARG_MESSAGE, error);
            args.putString(MessageDialog.ARG_BUTTON_TEXT, context.getString(R.string.ok));
            dialog.setArguments(args);
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                    setAlertShown(false);
                }
            });

            if (!fragmentManager.isDestroyed()) {
                dialog.show(fragmentManager, MessageDialog.TAG);
                alertShown = true;
            }

        } catch (Exception e) {
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }

    public static void showNetworkErrorDialog(final Context context, final FragmentManager fragmentManager,
                                              final DialogInterface.OnDismissListener listener) {
        try {
            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            // The return sits inside the try, so a null context simply leaves the method without
            // showing anything or calling the listener.
            if (context == null)
                return;
            String message = context.getResources().getString(R.string.error_h1001);
            args.putString(MessageDialog.ARG_TITLE, context.getString(R.string.notice));
            args.putString(MessageDialog.ARG_MESSAGE, message);
            args.putString(MessageDialog.ARG_BUTTON_TEXT, context.getString(R.string.ok));
            dialog.setArguments(args);
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                    setAlertShown(false);
                }
            });

            // This is the only helper that checks alertShown just before showing, so a network
            // error never stacks on another dialog. The flag is set to true once it is shown.
            if (!fragmentManager.isDestroyed() && !alertShown) {
                dialog.show(fragmentManager, MessageDialog.TAG);
                alertShown = true;
            }

        } catch (Exception e) {
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }

    /**
     * Appends the picture path and query to the configured base URL. For example, imageQuery "abc"
     * gives base + "api1/contents/pictures/abc?type=original". If AppConfig.getBaseUrl throws, the
     * message is logged and null is returned.
     */
    public static String buildPictureUrl(String imageQuery) {
        String url = null;
        try {
            url = AppConfig.getBaseUrl() + "api1/contents/pictures/" + imageQuery + "?type=original";
        } catch (Exception ex) {
            Log.d(TAG, "Error get notify icon: " + ex.getMessage());
        }
        return url;
    }

    /**
     * Guarded ApiError dialog. The unauthorized check runs on the raw error, before
     * normalizeApiError changes its message, and it ends the call through handleInvalidToken.
     */
    public static void showApiAlertDialog(final Context context, final FragmentManager fragmentManager,
                                          ApiError error, final DialogInterface.OnDismissListener listener) {
        try {

            Logger.log((Object) TAG, "showAlertDialog mIsAlertShown:" + alertShown);
            Logger.log((Object) TAG, "showAlertDialog error: " + error);

            if (isUnauthorized(error)) {
                handleInvalidToken(context, error, fragmentManager, listener);
                return;
            }

            error = normalizeApiError(error);

            // The dialog is skipped while another alert is up, when normalization produced null,
            // or when the code is "C0202". As in showErrorDialog, the listener is then called with
            // null so the caller still continues.
            if (alertShown ||
                    (error == null
                            || error.getError() == null
                            || "C0202".equals(error.getError().getCode()))) {
                if (listener != null) {
                    listener.onDismiss(null);
                }
                return;
            }

            Logger.log((Object) TAG, "showAlertDialog error.getErrorCode(): " + error.getError().getCode());

            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            String message = "Error";
            if (error != null) {
                String code = error.getError().getCode();
                if (code == null || code.length() == 0) {
                    message = String.format("%s", error.getError().getMessage());
                } else {
                    message = String.format("%s\n(ID:%s)", error.getError().getMessage(), code);
                }
            }
            args.putString(MessageDialog.ARG_TITLE, context.getString(R.string.notice));
            args.putString(MessageDialog.ARG_MESSAGE, message);
            args.putString(MessageDialog.ARG_BUTTON_TEXT, context.getString(R.string.ok));
            dialog.setArguments(args);
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                    setAlertShown(false);
                }
            });

            // alertShown becomes true only when the dialog is actually shown, so a destroyed
            // FragmentManager leaves the flag unchanged.
            if (!fragmentManager.isDestroyed()) {
                dialog.show(fragmentManager, MessageDialog.TAG);
                alertShown = true;
            }

        } catch (Exception e) {
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }
    public static void setPhimTabSelected(int tabIndex) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TAB_PHIM_SELECTED, tabIndex);
        editor.apply();
    }

    public static void setMustRevalidateTime(long mustRevalidate) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_MUST_REVALIDATE, mustRevalidate);
        editor.apply();
    }

    /**
     * Finds this app's task among recent tasks and moves it to the front. Returns early below
     * Honeycomb.
     */
    public static void bringAppToFront(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RecentTaskInfo appTask = null;
        // The first task whose base intent belongs to this package is taken. RecentTaskInfo.id is
        // -1 when the task is not running, which the check below relies on.
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(Integer.MAX_VALUE, 2);
        for (int i = 0; i < recentTasks.size(); i++) {
            if (recentTasks.get(i).baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
                appTask = recentTasks.get(i);
                break;
            }
        }

        // Bring the application to the front
        if (appTask != null && appTask.id > -1) {
            // MOVE_TASK_WITH_HOME places the home screen under the task, so backing out of it
            // returns home.
            am.moveTaskToFront(appTask.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    /**
     * Shows a dialog the user cannot cancel. If the app is in the background it is brought to the
     * front first, so the dialog is visible.
     */
    public static void showDialogWithAction(final Context context, final FragmentManager fragmentManager,
                                            String message, String actionName, final DialogInterface.OnDismissListener listener) {
        if (appState == AppState.BACKGROUND) bringAppToFront(context);
        try {

            final MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            // Formatting with "%s" leaves a non-empty message unchanged; a null or empty message
            // becomes "Error".
            if(message != null && message.length() != 0) {
                message = String.format("%s", message);
            }else{
                message = "Error";
            }
            args.putString(MessageDialog.ARG_TITLE, context.getString(R.string.notice));
            args.putString(MessageDialog.ARG_MESSAGE, message);
            args.putBoolean(MessageDialog.ARG_CANCELABLE, false);
            // A non-empty actionName becomes the button label; otherwise the close string from
            // resources is used.
            if(actionName != null && !actionName.isEmpty())
               args.putString(MessageDialog.ARG_BUTTON_TEXT, actionName);
            else
            args.putString(MessageDialog.ARG_BUTTON_TEXT, context.getString(R.string.close));

            dialog.setArguments(args);
            dialog.setCancelable(false);
            // Here the caller's listener runs on the button press, with a null DialogInterface,
            // before the dialog is dismissed. Dismissing by other means does not call it.
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismiss(null);
                    }
                    dialog.dismiss();
                }

            });

            // Clears alertShown on dismissal even though this helper never sets it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setAlertShown(false);
                }
            });
            if (!fragmentManager.isDestroyed())
            dialog.show(fragmentManager, MessageDialog.TAG);
        } catch (Exception e) {
            if (context != null) {
                if (context instanceof GlobalActivity) {
                }
            }
        }
    }

    /**
     * Mutates the given error in place and returns it, or returns null when the wrapper or its
     * inner error is null.
     */
    public static ApiError normalizeApiError(ApiError error) {

        if (error == null) {
            return null;
        } else {
            if (error.getError() == null) {
                return null;
            } else {
                String code = error.getError().getCode();
                if (code != null) {
                    // A code containing "C99" replaces the message with the fixed network-check
                    // text and returns at once, so the *** substitution below does not run for
                    // such errors.
                    if (code.contains("C99")) {
                        error.getError()
                                .setMessage("Quý khách vui lòng kiểm tra lại kết nối mạng và thử lại!");
                        return error;
                    }
                }
                String message = error.getError().getMessage();
                if (message != null) {
                    // Pattern.quote makes the asterisks literal, so every "***" in the message
                    // becomes the configured "regional.phone" value from PlatformConfig.
                    if (message.contains("***")) {
                        message = message.replaceAll(Pattern.quote("***"),
                                PlatformConfig.getInstance().getValue("regional.phone"));
                        error.getError().setMessage(message);
                    }
                }
            }
        }

        return error;
    }

    /**
     * Ends the local session after a token error. It does nothing when the context is null or no
     * user is logged in, and it casts the context to GlobalActivity, so callers must pass an
     * activity of that type.
     */
    public static void handleInvalidToken(Context context, ApiError error,
                                          FragmentManager fragmentManager,
                                          final DialogInterface.OnDismissListener listener) {
        //Check context null
        if (context == null) {
            return;
        }

        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }

        GlobalActivity activity = (GlobalActivity) context;

        // Pending requests and playback stop before the session and user data are cleared.
        activity.cancelPendingRequests();
        activity.stopPlayer();
        SessionManager.getInstance().clearSession();
        AppSession.getInstance().reset();
        activity.clearUserData();

        activity.logEvent("Invalidtoken", "ID: " + SessionManager.getInstance().getUserId() + ", Error=" + error);
        // If the "U0124" flag is set, the forced-logout notice is shown once and the flag is
        // cleared. Otherwise a 401 status leads to the login screen unless the code is "F0102".
        if (SessionManager.getInstance().isFlagSet("U0124")) {
            activity.showForcedLogoutNotice();
            SessionManager.getInstance().setFlag("U0124", false);
        } else if (error.getError().getStatus() == 401) {
            if (!error.getError().getCode().equals("F0102")) {
                activity.goToLogin(context);
            }
        }
    }

    /**
     * Produces relative-time text from two FORMAT_DATE_LONG strings. Either string empty gives "",
     * and a parse failure returns startString unchanged.
     */
    public static String formatTimeAgo(Context context, String startString, String endString) {
        // The leading space separates the ago suffix from the unit word appended before it.
        String agoString = " " + context.getResources().getString(R.string.notify_time_truoc);
        StringBuilder timeAgo = new StringBuilder();
        {
            if (TextUtils.isEmpty(startString) || TextUtils.isEmpty(endString)) {
                return timeAgo.toString();
            }
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_TIME_DATE, Locale.US);
                SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_LONG, Locale.US);
                Date dateStart = dateFormat.parse(startString);
                Date dateEnd = dateFormat.parse(endString);

                //milliseconds
                long difference = dateEnd.getTime() - dateStart.getTime();

                // Parsed a second time only to supply the absolute time for the two-days-or-more
                // branch.
                Date date = dateFormat.parse(startString);
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;
                long daysInMilli = hoursInMilli * 24;
                // Splits the gap with integer division and remainders. 26h 5m gives 1 day, so the
                // text is "1 " + notify_time_ngay + the ago suffix. 3h 20m gives "3 " +
                // notify_time_gio + the suffix. Under one minute gives notify_time_vua_xong.
                long elapsedDays = difference / daysInMilli;
                difference = difference % daysInMilli;

                long elapsedHours = difference / hoursInMilli;
                difference = difference % hoursInMilli;

                long elapsedMinutes = difference / minutesInMilli;

                // Two or more days shows the absolute start time instead. FORMAT_TIME_DATE uses
                // HH, a 24-hour clock, in the default time zone.
                if (elapsedDays >= 2) {
                    //Get hours, minute

                    timeAgo.append((formatter.format(date)));
                } else if (elapsedDays >= 1 && elapsedDays < 2) {
                    timeAgo.append(elapsedDays + " ");
                    timeAgo.append("" + context.getResources().getString(R.string.notify_time_ngay));
                    timeAgo.append(agoString);
                } else if (elapsedDays < 1 && elapsedHours >= 1) {
                    timeAgo.append(elapsedHours + " ");
                    timeAgo.append("" + context.getResources().getString(R.string.notify_time_gio));
                    timeAgo.append(agoString);
                } else if (elapsedHours < 1 && elapsedMinutes >= 1) {
                    timeAgo.append(elapsedMinutes + " ");
                    timeAgo.append("" + context.getResources().getString(R.string.notify_time_phut));
                    timeAgo.append(agoString);
                } else {
                    timeAgo.append(context.getResources().getString(R.string.notify_time_vua_xong));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                timeAgo.append(startString);
            }
        }
        return timeAgo.toString();
    }

    /**
     * Stores the date as yyyy/MM/dd in the default time zone. A non-positive time stores null,
     * which SharedPreferences treats as removing the key.
     */
    public static void setLunchDate(long milliseconds) {
        String date = null;
        if (milliseconds > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_SLASH, Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            date = sdf.format(milliseconds);
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LUNCH_DATE, date);
        editor.apply();
    }

    /**
     * Counterpart of getLongPref that writes any caller-chosen key into the shared preferences
     * file.
     */
    public static void setLongPref(String key, long value) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    /**
     * NFD splits accented letters into a base letter plus combining marks; the marks are then
     * removed and spaces become underscores. For example, "café au lait" gives "cafe_au_lait".
     * Null or empty input returns null.
     */
    public static String removeDiacritics(String text) {
        if (!TextUtils.isEmpty(text)) {
            String input = Normalizer.normalize(text, Normalizer.Form.NFD);
            Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
            return pattern.matcher(input).replaceAll("").replace(" ", "_");
        }
        return null;
    }
    /**
     * Scales by the screen's horizontal xdpi over DENSITY_DEFAULT (160) and rounds. For example,
     * 10 dp at an xdpi of 320 gives 20 pixels.
     */
    public static int dpToPixels(int dp) {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
