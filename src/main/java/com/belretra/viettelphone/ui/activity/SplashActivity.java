/*
 * Runs app startup: it applies settings, fetches the platform configuration, checks the installed
 * version, runs the initial data loads and then opens NavigationActivity with any deep link or
 * push data. onCreate prepares config and session, then fetchPlatformConfig starts the fetch.
 * onSuccess either shows the update dialog or starts InitializeLoader, whose onInitFinished
 * callback checks that the menu loaded. With the menu loaded, resolveDeepLink records the link
 * target in CastPlaybackActivity's static fields, and startNavigationActivity forwards
 * notification data and finishes. Failures show a retry dialog, and closing it without retrying,
 * like closing the update or API error dialog, finishes the activity and kills the process.
 */
package com.belretra.viettelphone.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.support.EmployeeCodeStore;
import app.support.SessionManager;
import app.remote.PlatformConfig;
import app.datetime.FieldValidator;
import app.datetime.Logger;
import app.signup.MessageDialog;
import app.playback.CastPlaybackActivity;
import links.LinkResolver;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.InitializeLoader;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.PushDataModel;
import com.belretra.viettelottcommons.resource.response.PlatformRes;
import com.belretra.viettelphone.onme.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;

import retrofit2.Call;

public class SplashActivity extends CastPlaybackActivity implements
        InitializeLoader.InitCallback, WindmillCallback {

    public static boolean isLaunching = false;

    public final int splashDelayMs = 2000;
    public final int defaultFlag = 0;
    public final String shortLength = "short";
    public final String longLength = "long";
    public final String appType = "OTT";

    /**
     * Set while the update or error dialog is up. Pressing button1 or dismissing the error dialog
     * clears it, but the update dialog never clears it.
     */
    public boolean dialogShowing = false;
    /**
     * Tells the error dialog's dismiss listener that button1 was pressed, so the process must stay
     * alive; showErrorDialog resets it to false each time it opens.
     */
    public boolean retryPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppConfig.setUp(this);
        SessionManager.getInstance().prepare(this);

        // These settings are applied before fetchPlatformConfig starts the platform fetch.
        AppConfig.platformType = 4;
        AppConfig.useNewLayout = true;
        AppConfig.applyEnvironment(0);
        AppConfig.syncSettings();

        EmployeeCodeStore.getInstance().load("MENU", null, null);

        fetchPlatformConfig();

    }

    /**
     * The session is started and this activity is registered before the fetch. A PlatformRes
     * answer comes back through onSuccess, and onFailure retries this same fetch.
     */
    private void fetchPlatformConfig() {
        SessionManager.getInstance().start(this);
        AppConfig.register(this);

        PlatformConfig.getInstance().fetchPlatform(this);
    }

    /**
     * Checks the intent's app link first and falls back to a Firebase dynamic link. A found link,
     * a missing link and a failed lookup all reach startNavigationActivity, so a link error does not
     * stop startup.
     */
    public void resolveDeepLink() {
        // An app link on the intent takes priority over a dynamic link. With a programId the
        // target is a VOD; otherwise an embedded "link" parameter is parsed as a nested deep link,
        // for example one carrying channelId=7 sets lastVodId to "7" and the path to "channel".
        // Special mode is turned on in both cases.
        @Nullable final Uri uri = LinkResolver.getTargetUri(this, getIntent());
        if (uri != null) {
            CastPlaybackActivity.isSpecialMode = true;
            CastPlaybackActivity.lastVodId = uri.getQueryParameter("programId");
            if (CastPlaybackActivity.lastVodId != null) {
                CastPlaybackActivity.lastVodPath = "vod";
                startNavigationActivity();
            } else {
                String link = uri.getQueryParameter("link");
                if (link != null) {
                    parseDeepLink(Uri.parse(link));
                }
                startNavigationActivity();
            }
        } else {
            FirebaseDynamicLinks links;
            try {
                links = FirebaseDynamicLinks.getInstance();
            } catch (IllegalStateException notSetUp) {
                // Firebase isn't set up (no google-services configuration), so there is no link
                // to look up: the same as a failed lookup.
                startNavigationActivity();
                return;
            }
            // getDynamicLink answers asynchronously, and listeners registered with this activity
            // are removed if it stops before the answer arrives.
            links.getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // A null result means no dynamic link was found. Special mode is set
                            // only when a link is present, but navigation starts in every case.
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                if (deepLink != null) {
                                    CastPlaybackActivity.isSpecialMode = true;
                                    parseDeepLink(deepLink);
                                }
                            }
                            startNavigationActivity();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("activity", "FirebaseDynamicLinks: " + e.toString());
                            startNavigationActivity();
                        }
                    });
        }
    }

    /**
     * The target is taken from the query in the order programId, channelId, action. A link with
     * programId=5 and channelId=9 gives lastVodId "5" and path "vod"; one with only action=search
     * leaves lastVodId null and sets the path to "search".
     */
    public void parseDeepLink(Uri deepLink) {
        CastPlaybackActivity.lastVodId = deepLink.getQueryParameter("programId");
        if (CastPlaybackActivity.lastVodId != null) {
            CastPlaybackActivity.lastVodPath = "vod";
        } else {
            CastPlaybackActivity.lastVodId = deepLink.getQueryParameter("channelId");
            if (CastPlaybackActivity.lastVodId != null) {
                CastPlaybackActivity.lastVodPath = "channel";
            } else {
                CastPlaybackActivity.lastVodPath = deepLink.getQueryParameter("action");
            }
        }
    }

    private void startNavigationActivity() {
        // Notification data comes from the "NOTIFICATION" bundle when the launch intent already
        // has one. Otherwise it comes from a JSON "PUSH_RECEIVE_EVENT" extra, whose key and id are
        // copied into a bundle of the same shape.
        Intent launchIntent = getIntent();
        Bundle bundle = launchIntent.getBundleExtra("NOTIFICATION");
        if (bundle == null) {
            Bundle extras = launchIntent.getExtras();
            if(extras != null) {
                String data = extras.getString("PUSH_RECEIVE_EVENT");
                if(data != null) {
                    Gson gson = new Gson();
                    try {
                        // A payload Gson cannot parse throws before the bundle is created, so
                        // bundle stays null and no notification is forwarded.
                        PushDataModel pushDataModel = gson.fromJson(data, PushDataModel.class);
                        bundle = new Bundle();
                        bundle.putString("key", pushDataModel.getKey());
                        bundle.putString("id", pushDataModel.getId());
                    } catch(Exception e) {
                        // A malformed push payload is ignored.
                    }
                }
            }
        }
        Intent intent = new Intent(SplashActivity.this, NavigationActivity.class);

        if (bundle != null) {
            Logger.log(this, "Has notify");
            intent.putExtra("NOTIFICATION", bundle);
        } else {
            Logger.log(this, "Has no notify");
        }
        // The task is cleared only in special mode, which is set when a deep link was found, so
        // NavigationActivity then starts as the root of a fresh task.
        if (CastPlaybackActivity.isSpecialMode) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        Log.e("activity", "FirebaseDynamicLinks: " + isSpecialMode + " action " + lastVodPath);
        startActivity(intent);
        // Finishing keeps the splash screen out of the back stack behind NavigationActivity.
        finish();
    }

    // Asks the user to update the app from the store; the app exits when the dialog closes.
    public void showUpdateDialog() {
        dialogShowing = true;
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.ARG_TITLE, getString(R.string.update_title));
        bundle.putString(MessageDialog.ARG_MESSAGE, getString(R.string.update_message));
        bundle.putString(MessageDialog.ARG_BUTTON, getString(R.string.update_button));
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only button1 opens the store page through the market scheme. Any click then
                // dismisses the dialog, and the dismiss listener ends the app even after the store
                // has opened.
                if(v.getId() == R.id.button1) {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.show(getSupportFragmentManager(), MessageDialog.DIALOG_TAG);
    }

    /**
     * A failed platform request shows the retry dialog, whose button runs the platform fetch
     * again. If showing the dialog throws, a toast with the same error text is shown instead and
     * no retry is offered.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        try {
            showErrorDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlatformConfig.getInstance().fetchPlatform(SplashActivity.this);
                }
            });
        } catch (Exception e) {
            MainApplication.showToast(this, getString(R.string.splash_error_message), null, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onSuccess(Object objectResponse) {
        if(objectResponse instanceof PlatformRes) {
            // The newest version published in the platform config is checked against this install.
            // A failing check shows the update dialog instead of continuing startup.
            String newestVersion = PlatformConfig.getInstance().getValue("onme.version.android.phone");
            if(FieldValidator.isValidVersion(getApplicationContext(), newestVersion)) {
                try {
                    InitializeLoader.getInstance(this).initialize(this);

                    // The loads answer later, in onInitFinished, which goes on from there. With
                    // skipPreload set, they are skipped and whether the menu is loaded decides now.
                    if(!AppConfig.skipPreload) {
                        InitializeLoader.getInstance(this).loadPrimary();
                        InitializeLoader.getInstance(this).loadSecondary();
                    } else if (MenuManager.getInstance().isLoaded()) {
                        resolveDeepLink();
                    } else if(!this.isFinishing()) {
                        try {
                            showErrorDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PlatformConfig.getInstance().fetchPlatform(SplashActivity.this);
                                }
                            });
                        } catch (Exception e) {
                            MainApplication.showToast(this, getString(R.string.splash_error_message), null, true);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the loader setup ends the app at once, without a dialog.
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } else {
                showUpdateDialog();
            }
        }
    }

    @Override
    public void onError(ApiError error) {
        MainApplication.showApiAlertDialog(this, getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    public void onInitFinished() {
        // Reached after the platform step succeeded, so the retry here re-runs the initial loads
        // through requestInit instead of refetching the platform. When the activity is already
        // finishing, nothing is shown.
        if (MenuManager.getInstance().isLoaded()) {
            resolveDeepLink();
        } else if(!this.isFinishing()) {
            try {
                showErrorDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitializeLoader.getInstance(SplashActivity.this).requestInit(SplashActivity.this);
                    }
                });
            } catch (Exception e) {
                MainApplication.showToast(this, getString(R.string.splash_error_message), null, true);
            }
        }
    }

    /**
     * Shows the generic startup error. Pressing button1 marks a retry, so the dismiss that follows
     * leaves the app running, and clickListener runs after any button click. Closing the dialog
     * any other way leaves retryPending false, so the dismiss listener finishes the activity and
     * kills the process.
     */
    public void showErrorDialog(View.OnClickListener clickListener) {
        retryPending = false;
        dialogShowing = true;
        final MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDialog.ARG_TITLE, getString(R.string.notice));
        bundle.putString(MessageDialog.ARG_MESSAGE, getString(R.string.splash_error_message));
        bundle.putString(MessageDialog.ARG_BUTTON, getString(R.string.splash_error_button));
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.button1) {
                    // The flags are set before dismiss is called, so the dismiss listener already
                    // sees retryPending as true.
                    dialogShowing = false;
                    retryPending = true;
                }
                dialog.dismiss();
                clickListener.onClick(v);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!retryPending) {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                dialogShowing = false;
            }
        });
        dialog.show(getSupportFragmentManager(), MessageDialog.DIALOG_TAG);
    }
}
