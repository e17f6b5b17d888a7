/*
 * Fills the detail panel for one video-on-demand item with its title, year, runtime, genres, age
 * rating, like count, favorite state, director and actor names, a synopsis that can expand and
 * collapse, and a grid of related items. Lifecycle sets the order: onCreateView inflates the
 * layout, onAttach keeps the host NavigationActivity, and onActivityCreated runs bindViews and
 * then bindSingleInfo, so setVod must have been called before that. Favorite changes, like changes
 * and related-item loading go through asynchronous WindmillCallback requests that show a loading
 * indicator and hide it on each outcome. The synopsis helpers are static and share the static
 * collapseButton, scrollContainer and expandAllowed fields, so they act on the views of whichever
 * instance ran bindViews last. Credit names are split on commas into underlined items that open a
 * search when tapped.
 */
package app.playback2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.common.AppConfig;
import app.base.common.tracking.analytics.AnalyticsTracker;
import app.datetime.ImageUrlProvider;
import app.datetime.NetworkUtil;
import app.home.ui.VodDetailFragment;
import app.core.common.application.MainApplication;
import app.menu.FacebookShareHelper;
import app.remote.ApiClient;
import app.remote.UrlOpener;
import app.support.AppSession;
import app.support.SessionManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.FragmentVodDetail;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;

public class SingleInfoFragment extends VodDetailFragment implements View.OnClickListener{
    /**
     * Assigned in bindViews. Each bind replaces it, and the static text helpers use it to show,
     * hide and rewire the expand/collapse control.
     */
    public static  ImageView collapseButton;
    /**
     * expandCollapseText registers its layout listener on this view, which bindViews assigns.
     */
    public static View scrollContainer;
     /**
      * Set true by onCreateView and bindViews and set false by makeCollapsibleText. In
      * expandCollapseText, when a text is shorter than the line limit, true means the button is
      * hidden and the text is shown whole.
      */
     public static boolean expandAllowed = true;
     public static Context appContext;
    public final String logTag = SingleInfoFragment.class.getSimpleName();

    public TextView titleText;
    public TextView yearText;
    public TextView durationText;
    public TextView genreText;
    public TextView likesText;
    public  TextView synopsisText;
    public ImageView ageIcon;
    public ImageView hdIcon;
    public ImageView favoriteIcon;
    public ImageView likeIcon;
    public ImageView playlistIcon;
    public ImageView posterImage;

    public LinearLayout relatedLayout;
    public LinearLayout infoLayout;
    public LinearLayout likeLayout;
    public LinearLayout favoriteLayout;
    public FontTextView favoriteText;
    public RelativeLayout facebookLayout;

    /**
     * Set in onAttach. The request callbacks use it to show dialogs and to send local broadcasts.
     */
    public NavigationActivity navigationActivity;
    /**
     * Set through setVod. bindSingleInfo and the click handlers read its program directly, so it
     * must be set before onActivityCreated runs.
     */
    public Vod vod;
    public View rootView;
    /**
     * Kept from onCreateView so that addUnderlinedTexts can inflate one item per credit name.
     */
    public LayoutInflater layoutInflater;
    /**
     * Toggled by onResume and onPause. In the code here it is only logged.
     */
    public boolean resumed;
    /**
     * onItemClicked invokes this with a null view, and only for a chosen related program that has
     * no series.
     */
    public View.OnClickListener externalClickListener;
    /**
     * Attached to each credit name item. It reads the item's label, drops the trailing comma that
     * addUnderlinedTexts appended, and opens a search for the name; for example, the label "Jane
     * Roe," searches for "Jane Roe".
     */
    public View.OnClickListener relatedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = ((TextView) view.findViewById(R.id.txtView)).getText().toString();
            if (name.endsWith(",")) {
                name = name.substring(0, name.length() - 1);
            }
            // A label that was only a comma leaves an empty name, and then no search is opened.
            if (name == null || name.equals("")) {
                return;
            }
            ((NavigationActivity)getActivity()).openSearchResult(name, null);
        }
    };
    /**
     * Holds the elapsedRealtime of the last tap that onClick accepted. Starting at zero lets the
     * first tap through, because the time since boot is already past one second.
     */
    public long lastClickTime = 0L;

    public static boolean isExpandAllowed() {
        return expandAllowed;
    }
     /**
      * Decides whether to add or remove by asking AppSession whether the program is already a
      * favorite, then sends that request. On success the icon is refreshed from AppSession, and on
      * an API error or a network failure a dialog is shown. When vod is null, nothing happens and
      * no loading indicator is shown.
      */
     private void toggleFavorite() {
         if (vod != null) {
             final Program program = vod.getProgram();
             showLoading();
             if (AppSession.getInstance().isFavorite(program)) {
                 // removeFavourites takes a list of ids, so the single program id is wrapped.
                 ArrayList<String> programIds = new ArrayList<String>();
                 programIds.add(program.getId());
                 AppSession.getInstance().removeFavourites(programIds,
                         new WindmillCallback() {
                             // The loading indicator is hidden right away and hidden again when
                             // the dialog is dismissed, so it stays off whichever happens first.
                             @Override
                             public void onError(ApiError apiError) {
                                 MainApplication.showApiAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), apiError, new DialogInterface.OnDismissListener() {
                                     @Override
                                     public void onDismiss(final DialogInterface dialog) {
                                         hideLoading();
                                     }
                                 });
                                 hideLoading();
                             }

                             @Override
                             public void onFailure(final Call call, final Throwable throwable) {
                                 MainApplication.showNetworkErrorDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                                     @Override
                                     public void onDismiss(DialogInterface dialog) {
                                         hideLoading();
                                     }
                                 });
                                 hideLoading();
                             }

                             @Override
                             public void onSuccess(final Object o) {
                                 // updateFavoriteIcon reads AppSession again, so the icon shows
                                 // whatever isFavorite reports after the request.
                                 hideLoading();
                                 updateFavoriteIcon();
                             }
                         });
             } else {
                 // Add branch. The error and failure handling matches the removal branch above.
                 AppSession.getInstance().addFavorite(program, new WindmillCallback() {

                     @Override
                     public void onError(ApiError apiError) {
                         hideLoading();
                         MainApplication.showApiAlertDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), apiError, new DialogInterface.OnDismissListener() {
                             @Override
                             public void onDismiss(final DialogInterface dialog) {
                                 hideLoading();
                             }
                         });
                     }

                     @Override
                     public void onFailure(Call call, Throwable throwable) {
                      MainApplication.showNetworkErrorDialog(navigationActivity, navigationActivity.getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                          @Override
                          public void onDismiss(DialogInterface dialog) {
                              hideLoading();
                          }
                      });
                         hideLoading();
                     }

                     @Override
                     public void onSuccess(Object result) {

                         hideLoading();

                         updateFavoriteIcon();
                     }
                 });
             }
         }
     }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_single_info, viewGroup, false);
        this.layoutInflater = layoutInflater;
        // Resets the shared flag, so a new instance first shows a short synopsis whole instead of
        // wiring it to collapse.
        expandAllowed = true;
        return rootView;
    }

    /**
     * Writes the vod's fields into the views found by bindViews, so it needs bindViews and setVod
     * first. onConfigurationChanged also calls it on a return to portrait. Year, runtime and
     * genres are hidden when their formatter returns null. The method ends by starting the
     * related-item load, which reads a cache before making a request.
     */
    public void bindSingleInfo() {
        Log.e(logTag, "Orlen fetchDat single info");
        this.titleText.setText((this.vod.getProgram().getTitle(AppConfig.language)));
        String year = DetailUtil.formatYear(this.vod.getProgram().getProduction_date());
        if (year != null) {
            this.yearText.setText(year);
        } else {
            this.yearText.setVisibility(View.GONE);
        }
        String duration = DetailUtil.formatRuntime(this.vod.getProgram().getDisplay_runtime());
        if (duration != null) {
            this.durationText.setText(duration);
        } else {
            this.durationText.setVisibility(View.GONE);
        }
        String genre = DetailUtil.formatGenres(this.vod.getProgram().getGenres());
        if (genre != null) {
            this.genreText.setText(genre);
        } else {
            this.genreText.setVisibility(View.GONE);
        }
        updateLikeUi(vod);
        // If favorites are not loaded yet, they are fetched first. The icon is then refreshed on
        // success, on error and on failure alike, and after a failed load it shows the current
        // answer from AppSession.
        if (AppSession.getInstance().isFavoriteLoaded()) {
            updateFavoriteIcon();
        } else {
            AppSession.getInstance().loadFavorites(null, null, new WindmillCallback() {
                @Override
                public void onError(ApiError apiError) {
                    // The callback can arrive after the screen has closed, so views are touched
                    // only while the activity is still alive.
                    if (getActivity() != null && (!getActivity().isFinishing())) {
                        updateFavoriteIcon();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    if (getActivity() != null && (!getActivity().isFinishing())) {
                        updateFavoriteIcon();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    if (getActivity() != null && (!getActivity().isFinishing())) {
                        updateFavoriteIcon();
                    }
                }
            });
        }

        // A negative rate resource means no age icon. Any other value is used as the drawable.
        // Visibility is set to VISIBLE first, so a rebind shows the icon again after an earlier
        // GONE.
        Product product = this.vod.getProduct("single");
        if (product != null) {
            int rateResource = product.getRateResource();
            this.ageIcon.setVisibility(View.VISIBLE);
            if (rateResource < 0) {
                this.ageIcon.setVisibility(View.GONE);
            } else {
                this.ageIcon.setImageResource(rateResource);
            }
        } else {
            this.ageIcon.setVisibility(View.GONE);
        }
        // An empty actor text ("") and a null director text are both skipped by showCredits, so
        // their rows stay as laid out.
        showCredits(R.id.layoutDirector, getDirectorsText());
        showCredits(R.id.layoutActor, getActorsText());
        this.synopsisText.setText(this.vod.getProgram().getSynopsis(AppConfig.language));
        // Starts the synopsis collapsed to two lines with the collapse button wired to expand it.
        this.expandCollapseText(this.synopsisText, 2, "View More", true);
        if (DetailUtil.isTrackingEnabled()) {
            AnalyticsTracker.getInstance().setEnabled(true);
        } else {
            AnalyticsTracker.getInstance().setEnabled(false);
        }
        final Vod prev = this.vod;
        if (prev == null) {
            return;
        }
        // A cached list for this vod id is shown at once with no request. Only non-empty lists are
        // ever put in the cache.
        ArrayList<Vod> cachedVods = DetailUtil.getRelatedVods(this.vod.getId());
        if (cachedVods == null) {
            // Any API error or network failure falls back to items from the same category.
            UrlOpener.getInstance().getRelatedPrograms(this.vod, 24, new WindmillCallback() {
                @Override
                public void onError(ApiError apiError) {
                    loadRelatedVods(vod);
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    loadRelatedVods(vod);
                    hideLoading();
                }

                @Override
                public void onSuccess(Object o) {
                    // A null response hides the loading indicator and leaves the related area
                    // unchanged, with nothing cached.
                    if (o == null) {
                        hideLoading();
                        return;
                    }
                    ProgramList programList = (ProgramList) o;
                    ArrayList<Vod> result = new ArrayList<Vod>();
                    if (programList != null) {
                        // The returned programs are filtered against the current vod. When that
                        // filter leaves nothing, items from the same category are used instead.
                        result = filterOnmeVods(programList.getData(), vod);
                    }

                    if (result.isEmpty()) {
                        result = getSameCategoryVods(vod);
                    }

                    // An empty result is neither shown nor cached, so the next bind for this id
                    // sends the request again.
                    if (!result.isEmpty()) {
                        showRelatedList(result);
                        DetailUtil.putRelatedVods(vod.getId(), result);
                    }
                    hideLoading();
                }
            });
        } else {
            hideLoading();
            showRelatedList(cachedVods);
        }
    }

    /**
     * Fallback used when the related-programs request fails. The list is shown and cached only
     * when it has entries.
     */
    private void loadRelatedVods(Vod vod) {
        ArrayList<Vod> relatedVods =  getSameCategoryVods(vod);
        if (relatedVods != null && !relatedVods.isEmpty()) {
            showRelatedList(relatedVods);
            DetailUtil.putRelatedVods(vod.getId(), relatedVods);
        }
    }

    /**
     * Picks the entry whose language equals AppConfig.language, or else the first entry; an empty
     * text is replaced by the str_update resource string. Example: with language "fr" and entries
     * [en:"A", fr:"B"] the result is "B"; with only [en:"A"] it is "A".
     */
    public String getActorsText() {
        MultiLingualText[] actorsTexts = this.vod.getProgram().getActors_text();
        // A null or empty array yields "", while getDirectorsText yields null. showCredits skips
        // both.
        if (actorsTexts == null || actorsTexts.length == 0) {
            return "";
        }
        String tempString = null;
        for (final MultiLingualText category : actorsTexts) {
            if (AppConfig.language.equals(category.getLang())) {
                tempString = category.getText();
                break;
            }
        }
        if (tempString == null) {
            // When no entry matches AppConfig.language, the first entry is used.
            tempString = actorsTexts[0].getText();
        }
        if (tempString.equalsIgnoreCase("")) {
            tempString = this.navigationActivity.getResources().getString(R.string.str_update);
        }
        return tempString;
    }

    /**
     * Chooses an entry the same way getActorsText does, but returns null for a missing or empty
     * array.
     */
    public String getDirectorsText() {
        MultiLingualText[] directorsTexts = this.vod.getProgram().getDirectors_text();
        if (directorsTexts == null || directorsTexts.length == 0) {
            return null;
        }
        String tempString = null;
        for (final MultiLingualText category : directorsTexts) {
            if (AppConfig.language.equals(category.getLang())) {
                tempString = category.getText();
                break;
            }
        }
        if (tempString == null) {
            tempString = directorsTexts[0].getText();
        }
        if (tempString.equalsIgnoreCase("")) {
            tempString = this.navigationActivity.getResources().getString(R.string.str_update);
        }
        return tempString;
    }

    public Vod getVod() {
        return this.vod;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must be a NavigationActivity, otherwise this cast throws.
        this.navigationActivity = (NavigationActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // bindViews must come first, because bindSingleInfo writes into the view fields it
        // assigns.
        this.bindViews(this.rootView);
        this.bindSingleInfo();
    }


    /**
     * When offline, a network dialog is shown. When not logged in, the login pairing screen is
     * shown. Only with a connection and a session does it reach toggleFavorite.
     */
    public void onFavoriteClicked() {
        if (NetworkUtil.getConnectionType(this.getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this.getActivity(), this.getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            navigationActivity.hideLoading();
            showLoginPairing(false);
            return;
        }
        toggleFavorite();
    }

    @Override
    public void onClick(View view) {
        // ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted taps update the timestamp, so the one-second window counts from the last
        // accepted tap. For example, taps at 0, 600 and 1100 ms: the 600 ms tap is dropped and the
        // 1100 ms tap is handled.
        lastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.layoutFacebook:
                onFacebookClicked();
                break;
            case R.id.relative_favorite:
            case R.id.layoutFavorite:
                onFavoriteClicked();
                break;
            case R.id.layoutLike:
                toggleLike(vod);
                break;
            default:
                break;
        }
    }

    /**
     * Checks for a connection first, then opens the share posting dialog for the current vod.
     */
    public void onFacebookClicked() {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        FacebookShareHelper.getInstance(getActivity()).showPostingDialog(this.vod);
    }

    public void refreshLikeState() {
        handleExpandState(AppSession.getInstance().isFavorite(this.vod.getProgram()));
    }

    /**
     * Sets the favorite drawable from AppSession. If the activity's current fragment is a
     * FragmentVodDetail, it refreshes that fragment's icon too, so both views show the same state.
     */
    public void updateFavoriteIcon() {
        if (AppSession.getInstance().isFavorite(vod.getProgram())) {
            favoriteIcon.setImageResource(R.drawable.fav_active);
        } else {
            favoriteIcon.setImageResource(R.drawable.fav_normal);
        }
        Fragment fragment = navigationActivity.getCurrentFragment();
        if ( fragment!= null && fragment instanceof FragmentVodDetail){
            ((FragmentVodDetail)fragment).updateFavoriteIcon();
        }
    }

    private void clearPendingState() {
    }

    private void handleExpandState(final boolean installed) {
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources and rebinds only in portrait.
        // addUnderlinedTexts lays out no credit names in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            bindSingleInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        Log.e(logTag,"Orlen " + resumed);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        Log.e(logTag,"Orlen " + resumed);
    }

    /**
     * Copies text into a new builder and clears expandAllowed. It then rewires collapseButton:
     * when the flag is true, a tap expands the text fully ("View Less"), otherwise it collapses
     * the text back to two lines ("View More"). The returned builder holds the same characters as
     * text.
     */
    public static SpannableStringBuilder makeCollapsibleText(final Spanned text, final TextView textView, final int limit, final String contentString, final boolean unused) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        SingleInfoFragment.expandAllowed = false;
        SingleInfoFragment.collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (unused) {
                    textView.setLayoutParams(textView.getLayoutParams());
                    // Restores the full text that expandCollapseText saved in the tag before the
                    // text is measured again.
                    textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                    textView.invalidate();
                    // -1 is neither zero nor positive, so the layout listener takes its last
                    // branch. expandAllowed is now false, so the whole text is shown with the
                    // close icon, and the button is wired with false so that the next tap
                    // collapses it.
                    SingleInfoFragment.expandCollapseText(textView, -1, "View Less", false);
                } else {
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                    textView.invalidate();
                    SingleInfoFragment.expandCollapseText(textView, 2, "View More", true);
                }
            }
        });
        return builder;
    }

    /**
     * Delegates to makeCollapsibleText with the same arguments.
     */
    public static SpannableStringBuilder makeExpandableText(final Spanned text, final TextView textView, final int limit, final String contentString, final boolean unused) {
        return makeCollapsibleText(text, textView, limit, contentString, unused);
    }

    public void setExternalClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }

    /**
     * Must be called before onActivityCreated, which binds this vod.
     */
    public void setVod(Vod vod) {
        this.vod = vod;
    }
    /**
     * When offline, a network dialog is shown and nothing else happens. Otherwise the activity
     * opens the chosen related vod.
     */
    public void onItemClicked(final Vod relatedVod) {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null );
            return;
        }
        Program program = relatedVod.getProgram();
        // The external listener runs only for programs without a series, and it runs before the
        // activity opens the vod.
        if (program.getSeries() == null && this.externalClickListener != null) {
            this.externalClickListener.onClick(null);
        }
        ((NavigationActivity)this.getActivity()).onVodSelected(relatedVod);
    }

    /**
     * Whether to like or unlike follows the program's current liked flag. On success the local
     * program is updated and its total moves by one (for example 12 becomes 13 on a like), the
     * like UI is refreshed, and a local "LIKE_REFRESH" broadcast is sent for other receivers. On
     * error or failure only a dialog is shown.
     */
    public void toggleLike(final Vod vod) {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            hideLoading();
            showLoginPairing(false);
            return;
        }
        final String programId = vod.getProgram().getId();
        this.showLoading();
        if (!vod.getProgram().isLiked()) {
            ApiClient.getInstance().likeProgram(programId, new WindmillCallback() {
                @Override
                public void onError(ApiError apiError) {
                 hideLoading();
                    MainApplication.showError(navigationActivity,navigationActivity.getSupportFragmentManager(),apiError);
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(navigationActivity, navigationActivity.getSupportFragmentManager(),null);
                }

                @Override
                public void onSuccess(Object o) {
                    hideLoading();
                    vod.getProgram().setLiked();
                    // The count is changed locally instead of being fetched again.
                    vod.getProgram().getLikes().total++;
                    updateLikeUi(vod);
                    final Intent likeIntent = new Intent("LIKE_REFRESH");
                    LocalBroadcastManager.getInstance(navigationActivity).sendBroadcast(likeIntent);
                }
            });
        } else {
            ApiClient.getInstance().unlikeProgram(programId, new WindmillCallback() {
                @Override
                public void onError(ApiError apiError) {
                    hideLoading();
                    MainApplication.showError(navigationActivity,navigationActivity.getSupportFragmentManager(),apiError);
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(navigationActivity, navigationActivity.getSupportFragmentManager(),null);
                }

                @Override
                public void onSuccess(Object o) {
                    hideLoading();
                    vod.getProgram().removeLiked();
                    vod.getProgram().getLikes().total--;
                    updateLikeUi(vod);
                    final Intent likeIntent = new Intent("LIKE_REFRESH");
                    LocalBroadcastManager.getInstance(navigationActivity).sendBroadcast(likeIntent);
                }
            });
        }

    }

    /**
     * Chooses the filled or outline like icon from the liked flag and shows the total as plain
     * text.
     */
    public void updateLikeUi(final Vod vod) {
        if (vod.getProgram().isLiked()) {
            this.likeIcon.setImageResource(R.drawable.icon_like_f);
        } else {
            this.likeIcon.setImageResource(R.drawable.icon_like);
        }
        this.likesText.setText(vod.getProgram().getLikes().total+ "");
    }

    // Once laid out, truncates the text to maxLines (or shows it whole) and updates the collapse button.
    public static void expandCollapseText(final TextView textView, final int maxLines, final String newContentString, final boolean unused) {
        // Saves the full text in the tag so that later collapse-button taps can restore it. The
        // real work waits for the next global layout, because line counts and line ends exist only
        // once the text is laid out.
        textView.setTag(textView.getText());
        scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (textView.getText() == null) {
                    textView.setText("Đang cập nhật");
                    return;
                }
                // The button is shown by default. The branches below hide it when the text already
                // fits.
                collapseButton.setVisibility(View.VISIBLE);
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (textView != null && textView.getLayout() != null) {
                    int startIndex = textView.getLayout().getLineCount();
                    int lineEnd = 0;
                    String s;
                    // maxLines 0 keeps the first line minus its last nine characters and adds "...
                    // ". For example, a first line ending at offset 40 keeps characters 0 to 30.
                    if (maxLines == 0) {
                        lineEnd = textView.getLayout().getLineEnd(0);
                        s = textView.getText().subSequence(0, lineEnd - 10 + 1) + "... ";
                        textView.setText(s);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, maxLines, newContentString, unused), TextView.BufferType.SPANNABLE);
                    }
                    else if (maxLines > 0 && textView.getLineCount() >= maxLines) {
                        // startIndex becomes line count minus one. A text of three or fewer lines
                        // is shown whole with the button hidden; for example, with maxLines 2, a
                        // three-line synopsis is not truncated but a four-line one is.
                        --startIndex;
                        if (2 >= startIndex) {
                            collapseButton.setVisibility(View.GONE);
                            int lineEnd2 = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                            textView.setText(makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lineEnd2, newContentString, unused), TextView.BufferType.SPANNABLE);
                            return;
                        }
                        // Offset where the last allowed line ends. The text is cut nine characters
                        // before it, never below zero, and "... " is added; for example, a second
                        // line ending at 80 keeps characters 0 to 70.
                        final int lineEnd3 = textView.getLayout().getLineEnd(maxLines - 1);
                        s = textView.getText().subSequence(0, Math.max(0, lineEnd3 - 10 + 1)) + "... ";
                        textView.setText(s);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        // Html.fromHtml parses the shortened text again, and makeExpandableText
                        // wires the button to expand it next.
                        textView.setText(makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, maxLines, newContentString, unused), TextView.BufferType.SPANNABLE);
                        SingleInfoFragment.collapseButton.setImageResource(R.drawable.btn_detail_more_on);
                    } else {
                        // While expandAllowed is still true, the text is shown whole and the
                        // button is hidden. makeExpandableText then clears the flag.
                        if (SingleInfoFragment.isExpandAllowed()) {
                            collapseButton.setVisibility(View.GONE);
                            lineEnd = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                            textView.setText(makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lineEnd, newContentString, unused), TextView.BufferType.SPANNABLE);
                            return;
                        }
                        // Otherwise the full text up to the end of its last line is shown with a
                        // trailing space and the close icon, and the button is wired to collapse
                        // again.
                        lineEnd = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                        s = textView.getText().subSequence(0, lineEnd) + " ";
                        textView.setText(s);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        SingleInfoFragment.collapseButton.setImageResource(R.drawable.btn_detail_more_close);
                        textView.setText(makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lineEnd, newContentString, unused), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });
    }

    /**
     * Returns without doing anything if the fragment is no longer attached to a live activity. It
     * clears the old items, then places at most six posters, two per row.
     */
    public void showRelatedList(final ArrayList<Vod> relatedVods) {
        if (this.getActivity() == null || this.getActivity().isFinishing() || !isAdded()) {
            return ;
        }
        this.relatedLayout.removeAllViews();
        if (relatedVods == null || relatedVods.isEmpty()) {
            return;
        }
        // Poster width is half of what remains after two medium margins and one small margin. For
        // example, screenWidth 1080, mediumMargin 32 and smallMargin 16 give (1080 - 64 - 16) / 2
        // = 500. Height follows the poster ratio, so a 3:2 height-to-width ratio gives 750.
        final int width = (AppConfig.screenWidth - (int)(2.0f * getResources().getDimension(R.dimen.mediumMargin)) - (int)getResources().getDimension(R.dimen.smallMargin)) / 2;
        final int size = AppConfig.posterHeightRatio * width / AppConfig.posterWidthRatio;
        final int relatedCount = relatedVods.size();
        LinearLayout relatedLayout = null;

        // two posters per row, at most six
        for (int i = 0; i < 6 && i < relatedCount; ++i) {
            final Vod vod = relatedVods.get(i);
            // Even indexes start a new row. Each row is followed in the parent by a spacer one
            // medium margin tall.
            if (i % 2 == 0) {
                relatedLayout = new LinearLayout(this.getActivity());
                relatedLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                this.relatedLayout.addView(relatedLayout);
                final View view = new View(this.getActivity());
                view.setLayoutParams(new LinearLayout.LayoutParams(1, (int)this.getResources().getDimension(R.dimen.mediumMargin)));
                this.relatedLayout.addView(view);
            }
            // Odd indexes put a small-margin spacer before the second poster of the row.
            if (i % 2 != 0) {
                final View spacer = new View(this.getActivity());
                spacer.setLayoutParams(new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.smallMargin), 1));
                relatedLayout.addView(spacer);
            }
            final RelativeLayout relativeLayout = (RelativeLayout)this.getActivity().getLayoutInflater().inflate(R.layout.item_poster, null);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(width, size));
            // bindPosterItem replaces the layout params set just above with AppConfig.posterWidth
            // and wrap-content height.
            this.bindPosterItem(relativeLayout, vod);
            relatedLayout.addView(relativeLayout);
        }
    }

    /**
     * Fills one poster item from a related vod and wires it to onItemClicked. Image, ribbon, genre
     * and title are filled only when the vod has a program, but the click listener is set in every
     * case.
     */
    public void bindPosterItem(final View view, final Vod relatedVod) {
        final ImageView poster = view.findViewById(R.id.poster);
        final ImageView ribbon = view.findViewById(R.id.ribbon);
        final TextView genre = (FontTextView)view.findViewById(R.id.txt_genre);
        final TextView title = (FontTextView)view.findViewById(R.id.txt_title);
        title.setLineSpacing(1.0f, 1.2f);
        view.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.posterWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        poster.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.posterWidth, AppConfig.posterHeight));
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
        final Picasso picasso = Picasso.with(this.getContext());
        if (relatedVod.getProgram() != null) {
            // Loads the picture by program id and shows the default poster drawable if loading
            // fails.
            picasso.load(ImageUrlProvider.getInstance().getPictureUrlFallback(relatedVod.getProgram().getId(), null, null)).error(R.drawable.sample_home_poster_default).into(poster);
            ribbon.setVisibility(View.VISIBLE);
            // The program type is used as the ribbon's image level to choose its drawable.
            ribbon.setImageLevel(relatedVod.getProgram().getType());
            genre.setVisibility(View.VISIBLE);
            // When a program is present only its first genre is shown; with no genre the text is empty.
            genre.setText(relatedVod.getProgram().getGenres().length > 0 ? relatedVod.getProgram().getGenres()[0] : "");
            title.setVisibility(View.VISIBLE);
            title.setText(relatedVod.getProgram().getTitle(AppConfig.language));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onItemClicked(relatedVod);
            }
        });
    }

    /**
     * Looks up every view used by the binding methods, assigns the static collapseButton and
     * scrollContainer, and routes favorite, share and like taps to this fragment's onClick. It
     * also resets expandAllowed.
     */
    public void bindViews(final View view) {
        expandAllowed = true;
        this.titleText = view.findViewById(R.id.txtVodName);
        this.yearText = view.findViewById(R.id.txtYear);
        this.durationText = view.findViewById(R.id.txtDuration);
        this.genreText = view.findViewById(R.id.txtGenre);
        this.likesText = view.findViewById(R.id.txtNumberOfLikes);
        synopsisText = view.findViewById(R.id.txt_synnosis);
        collapseButton = view.findViewById(R.id.imv_collapse);
        this.synopsisText.setLineSpacing(1.0f, 1.8f);
        this.ageIcon = view.findViewById(R.id.iconDetailAge);
        this.hdIcon = view.findViewById(R.id.iconHd);
        this.favoriteIcon = view.findViewById(R.id.icon_detail_favor_off);
        this.likeIcon = view.findViewById(R.id.iconLike);
        this.posterImage = view.findViewById(R.id.imgPoster);
        this.infoLayout = view.findViewById(R.id.layoutInfo);
        this.favoriteLayout = view.findViewById(R.id.layoutFavorite);
        this.likeLayout = view.findViewById(R.id.layoutLike);
        this.playlistIcon = view.findViewById(R.id.icon_playlist_off);
        this.favoriteText = view.findViewById(R.id.txt_favorite);
        this.facebookLayout = view.findViewById(R.id.layoutFacebook);
        this.favoriteLayout.setOnClickListener(this);
        this.facebookLayout.setOnClickListener(this);
        this.likeLayout.setOnClickListener(this);
        SingleInfoFragment.scrollContainer = view.findViewById(R.id.layoutContainScroll);
        this.relatedLayout = view.findViewById(R.id.layoutRelateContent);
    }

    // Lays out the comma-separated names as underlined, clickable items, wrapping into new rows when full.
    private void addUnderlinedTexts(final LinearLayout container, final String names) {
        // Waits for layout so that the container's real width is known before names are packed
        // into rows.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // A landscape layout lays out no names. Turning to portrait binds the names again
                // (onConfigurationChanged), so this listener is removed either way.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
                int width = container.getWidth();
                // A width of zero means the container has not been measured yet, so it is measured
                // with unspecified specs.
                if (width == 0) {
                    container.measure(0, 0);
                    width = container.getMeasuredWidth();
                }
                final int usableWidth = width - (int)navigationActivity.getResources().getDimension(R.dimen.smallMargin);
                // Splits on a literal comma, and String.split drops trailing empty pieces: "A,B,"
                // gives ["A", "B"], and "," gives an empty array, so nothing is added.
                final String[] split = names.split(Pattern.quote(","));
                if (split == null || split.length == 0) {
                    return;
                }
                LinearLayout row = null;
                final int length = split.length;
                for (int i = 0; i < length; ++i) {
                    final LinearLayout item = (LinearLayout)layoutInflater.inflate(R.layout.layout_text_underline, null);
                    final TextView textView = item.findViewById(R.id.txtView);
                    // Every name but the last gets its comma back. relatedClickListener strips it
                    // before searching.
                    if (i != length - 1) {
                        textView.setText(split[i] + ",");
                    }
                    else {
                        textView.setText(split[i]);
                    }
                    final View underline = item.findViewById(R.id.underline);
                    // When the whole text is the str_update placeholder, it is shown without an
                    // underline and without a click listener.
                    if (names.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.str_update))) {
                        underline.setVisibility(View.GONE);
                    } else {
                        underline.setVisibility(View.VISIBLE);
                    }
                    // Measuring with unspecified specs gives the item's natural width, which is
                    // needed for the wrap check.
                    item.measure(0, 0);
                    final int itemWidth = item.getMeasuredWidth();
                    if (!names.equalsIgnoreCase(navigationActivity.getResources().getString(R.string.str_update))) {
                        item.setOnClickListener(relatedClickListener);
                    }
                    final View spacer = new View(navigationActivity);
                    spacer.setLayoutParams(new LinearLayout.LayoutParams((int)navigationActivity.getResources().getDimension(R.dimen.smallMargin), 1));
                    if (row == null) {
                        row = new LinearLayout(navigationActivity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.addView(item);
                        row.addView(spacer);
                        container.addView(row);
                    }
                    else {
                        row.measure(0, 0);
                        final int rowWidth = row.getMeasuredWidth();
                        // A new row starts when item width plus row width plus one small margin
                        // reaches the usable width. For example, usable 600, row 450, item 140 and
                        // margin 16 give 606, so the item goes to a new row.
                        if (itemWidth + rowWidth + (int)navigationActivity.getResources().getDimension(R.dimen.smallMargin) >= usableWidth) {
                            row = new LinearLayout(navigationActivity);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            row.addView(item);
                            row.addView(spacer);
                            container.addView(row);
                        }
                        else {
                            row.addView(item);
                            row.addView(spacer);
                        }
                    }
                }
            }
        });
    }

    /**
     * Null or empty text leaves the container as it is. Otherwise the container is cleared before
     * names are added, so a rebind does not duplicate them.
     */
    public void showCredits(final int container, final String str) {
        if (str == null || str.isEmpty()) {
            return;
        }
        final LinearLayout linearLayout = this.rootView.findViewById(container);
        linearLayout.removeAllViews();
        this.addUnderlinedTexts(linearLayout, str);
    }

}
