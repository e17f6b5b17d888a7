/*
 * Builds a profile screen of personal content: a horizontal row of recently watched programmes,
 * favourite channels split into pages of five, the nearest upcoming reservation, and item counts
 * for four playlist categories. onCreateView inflates the layout and initViews looks up the views
 * and wires adapters and listeners; loadContent then starts requests whose WindmillCallback
 * answers set visibility, adapter data and texts, so initViews must run first. The loaded channel
 * schedules are kept in a field, so removing a channel can rebuild the pages without a new
 * request. Taps reach the hosting NavigationActivity through onClick or the adapters' listeners. A
 * local broadcast receiver adjusts the root view's margin while cast controls appear or disappear.
 */
package app.tv.phone.home.profile.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.remote.AppDataStore;
import app.remote.ContentApiManager;
import app.remote.ProgramRepository;
import app.support.AppSession;
import app.support.CastManager;
import app.support.ReservationManager;
import app.support.SessionManager;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.tv.phone.home.profile.ProfileNavigator;
import app.ui.adapter2.HorizontalSpacingDecoration;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.MyChannelAdapter;
import com.belretra.viettelphone.adapter.Recycler.ProgramLandListAdapterPhase2;
import com.belretra.viettelphone.adapter.channel.ChannelListAdaptersPhase2;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.customview.WrapContentHeightViewPager;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.belretra.viettelphone.ui.fragment.profile.ReserveFragment;
import com.belretra.viettelphone.ui.customview.circleIndicator.CircleIndicator;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit2.Call;

public class MyContentFragment extends ProfileBaseFragment implements View.OnClickListener {

    /**
     * Unfiltered schedule list from the last successful loadChannels answer. removeChannel deletes
     * entries from it and rebuilds the channel pages from what remains, so it is null until that
     * first answer arrives.
     */
    public ArrayList<Schedule> schedules;
    /**
     * Created in initViews on the child fragment manager. Its edit mode decides whether a channel
     * tap plays the channel or removes it from the list.
     */
    public MyChannelAdapter myChannelAdapter;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Host activity, cast in onAttach. Playback, the encrypted-content message, profile removal
     * and cast-control margins all go through it.
     */
    public NavigationActivity navigationActivity2;
    /**
     * Inflated in onCreateView. initViews looks up every view from it, and the cast receiver
     * passes it to the host so the host can change its margin.
     */
    public View rootView;

    public ImageButton  backButton;

    // danh sach xem gần đây
    public RecyclerView recyclerView;
    public ImageView recentDeleteIcon;

    public ChannelListAdaptersPhase2 channelListAdapter;
    public ImageView channelDeleteIcon;

    public ProgramLandListAdapterPhase2 recentWatchAdapter;

    public WrapContentHeightViewPager channelViewPager;
    // category_dangky
    public View reserveLayout;
    public FontTextView reserveText;
    public FontTextView comingUpTimeText;
    public FontTextView comingUpDateText;
    public FontTextView comingUpHourText;
    public FontTextView comingUpTitleText;
    public FontTextView channelNumberText;
    public ImageView logoImage;
    public ImageView moreReserveIcon;

    // Category layouts
    public View generalLayout;
    public View kidLayout;
    public View musicLayout;
    public View clipLayout;

    public FontTextView generalNumText;
    public FontTextView kidNumText;
    public FontTextView musicNumText;
    public FontTextView clipNumText;

    public View recentView;
    public View favChannelView;
    public CircleIndicator pageIndicator;
    // MyChannelAdapter.OnItemChannelClickListener
    public MyChannelAdapter.OnItemChannelClickListener channelClickListener;

    public Handler handler = new Handler();

    public ProfileNavigator  profileNavigator;

    /**
     * Listens while the fragment is resumed and forwards each cast-control visibility change to
     * the host, which moves the root view's margin to fit.
     */
    public BroadcastReceiver castControlReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These action strings must match exactly what the senders broadcast, and also the two
            // actions added to the filter in onResume.
            if ("CAST_CONTROL_GONE".equals(action)) {
                navigationActivity2.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity2.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };

    public View.OnClickListener clearRecentClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentMode = recentWatchAdapter.getMode();
        }
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: loadContent and its callbacks write to views and adapters that
        // initViews assigns, so swapping these two calls would leave them null.
        initViews(rootView);
        loadContent();

        // When a cast session is connected, the stored margin is reset first. The margin is then
        // applied again only if the control is actually showing.
        if (CastManager.getInstance().isConnected()) {
            navigationActivity2.resetCastControlMargin();
        }

        if (CastManager.getInstance().isConnected() && navigationActivity2.isCastControlVisible()) {
            navigationActivity2.marginViewWhenDisplayCastControl(rootView);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        this.navigationActivity2 = (NavigationActivity) activity;
        // Held in a field so onResume, onPause and onDestroy register and unregister the cast
        // receiver on the same manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_channel_activity:
                ProfileBaseFragment.backListener.onBack();
                break;
            case R.id.layout_general:
                // Tab indexes 0 to 3 follow the same order as the OTHERS, KIDS, MUSIC and CLIP
                // requests in loadCategoryCounts.
                showPlayListTab(0);
                break;
            case R.id.layout_kid:
                showPlayListTab(1);
                break;
            case R.id.layout_music:
                showPlayListTab(2);
                break;
            case R.id.layout_clip:
                showPlayListTab(3);
                break;
            case R.id.icon_channel_delete:
                // The icon is chosen from the mode before it flips. Entering edit mode shows the
                // cancel icon, and leaving it shows the delete icon again.
                if (myChannelAdapter.isEditMode() ) {
                    channelDeleteIcon.setImageResource(R.drawable.btn_search_delete);
                } else {
                    channelDeleteIcon.setImageResource(R.drawable.btn_search_cancel);
                }
                myChannelAdapter.setEditMode(!myChannelAdapter.isEditMode());
                break;
            case R.id.icon_more_reserve:
                replaceSettingFragment(new ReserveFragment(), ProfileNavigator.TAG_RESERVE);
                break;
            case R.id.icon_recent_delete:
                // Mode 0 is the normal mode, where an item tap plays the item; any other mode
                // makes a tap select and delete the item. The icon follows the same rule as the
                // channel icon.
                if (recentWatchAdapter.getMode() == 0) {
                    recentDeleteIcon.setImageResource(R.drawable.btn_search_cancel);
                } else {
                    recentDeleteIcon.setImageResource(R.drawable.btn_search_delete);
                }
                recentWatchAdapter.toggleMode();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.my_content_fragment, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is also unregistered in onPause, so here it is usually already removed.
        localBroadcastManager.unregisterReceiver(castControlReceiver);
    }

    @Override
    public void onDetach() {
        // AndroidX's detach gives the fragment a fresh child manager itself (nulling
        // mChildFragmentManager did that for the support library, and breaks AndroidX's detach).
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(castControlReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and removed on each pause, so margin broadcasts are handled
        // only while the screen is in front.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");
        localBroadcastManager.registerReceiver(castControlReceiver, intentFilter);


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadContent() {
        // Load data
        updateSectionVisibility();
        loadRecentWatch();
        loadChannels();
        loadReservation();
    }

    private void loadRecentWatch() {
        AppSession session = AppSession.getInstance();
        // With an active session the cached home data is refreshed and the adapter redrawn before
        // the user data request goes out.
        if(session.hasActiveSession())
        {
            // Load latest
            AppDataStore.getInstance().refreshHomeData();
            recentWatchAdapter.notifyDataSetChanged();
        }

        AppSession.getInstance().loadUserData(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                // Load list Recent watch
                ArrayList<Vod> recentVods = AppSession.getInstance().getResumes();
                ArrayList<String>  channelIds = AppSession.getInstance().getChannelIds();

                // Load duration info for displayed vods
                loadProgramsForChannels(channelIds);

                // A null or empty resume list hides the whole recent section and leaves the
                // adapter's items unchanged.
                if(recentVods == null || recentVods.size() == 0)
                {
                    recentView.setVisibility(View.GONE);
                    return;
                }

                recentView.setVisibility(View.VISIBLE);

                recentWatchAdapter.notifyDataSetChanged();
                // The raw cast is needed because setItems takes a list type other than
                // ArrayList<Vod>.
                recentWatchAdapter.setItems((ArrayList) recentVods);
            }

            @Override
            public void onError(ApiError error) {
                // A failed answer only matters without an active session: then the stored resume
                // entry is removed so no stale history stays on screen. With a session, the list
                // is left as it is.
                if(!AppSession.getInstance().hasActiveSession())
                {
                    AppDataStore.getInstance().getStore().getData(AppDataStore.RESUME_KEY).removeResume();
                    // notify change
                    recentWatchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if(!AppSession.getInstance().hasActiveSession())
                {
                    AppDataStore.getInstance().getStore().getData(AppDataStore.RESUME_KEY).removeResume();
                    // notify change
                    recentWatchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadReservation() {
        ReservationManager reservationManager= ReservationManager.getInstance();

          reservationManager.loadReservations(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                // Null data and an empty array both hide the section. Failures are ignored, so the
                // section keeps the visibility that updateSectionVisibility gave it.
                if (data == null) {
                    reserveLayout.setVisibility(View.GONE);
                    return;
                }

                Reservation[] reservations = (Reservation[]) data;

                if (reservations ==null || reservations.length == 0)
                {
                    reserveLayout.setVisibility(View.GONE);
                    return;
                }
                // Load  reservations
                reserveLayout.setVisibility(View.VISIBLE);
                // The card shows only the earliest reservation, but the text counts all of them.
                // For example, three reservations show the count 3 next to the soonest one.
                int reservationCount = reservations.length;

                Reservation earliestEvent = findEarliestReservation(reservations);
                showReservation(earliestEvent, reservationCount);

            }

            @Override
            public void onError(ApiError error) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    private void loadChannels() {

      ChannelManager.getInstance().loadSchedules(new WindmillCallback() {
        @Override
        public void onSuccess(Object data) {
            final ScheduleListRes scheduleRes = (ScheduleListRes) data;
            // Stored before the authentication check, so removeChannel can still use the list when
            // no pages are shown.
            schedules = scheduleRes.getData();

            // Channel pages are built only for an authenticated session. Otherwise favChannelView
            // keeps its initial visibility.
            if (SessionManager.getInstance().isAuthenticated()) {
                showChannelSchedules(schedules);
            }

        }

        @Override
        public void onError(ApiError error) {
            // Both error paths show a dialog with a dismiss listener that does nothing.
            // Nothing is shown when the fragment is no longer attached when the answer arrives.
            if (getActivity() == null) {
                return;
            }
            MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(),
                    error, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (getActivity() == null) {
                return;
            }
            MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    });
    }


    private void updateSectionVisibility() {
        // Each section's visibility comes only from a session flag. No request is made here.
        if(AppSession.getInstance().hasReservations())
        {
            reserveLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            reserveLayout.setVisibility(View.GONE);
        }

        if(AppSession.getInstance().hasRecentWatch())
        {
            recentView.setVisibility(View.VISIBLE);
        }
        else
        {
            recentView.setVisibility(View.GONE);
        }

        if(AppSession.getInstance().hasFavoriteChannels())
        {
            favChannelView.setVisibility(View.VISIBLE);
        }
        else
        {
            favChannelView.setVisibility(View.GONE);
        }
    }

    private void loadCategoryCounts() {
        // General
        ContentApiManager.getInstance().loadPlaylist(0, "OTHERS",  null, new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Count number vod
                    if (data != null)
                    {
                        ProgramList programList = (ProgramList) data;
                        // The counter is the size of the returned list, and a null answer shows 0.
                        // On error or failure the text is left as it was.
                        generalNumText.setText(""+programList.getData().size());
                    }
                    else
                    {
                        generalNumText.setText("0");
                    }

                    hideLoading();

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

        // Kids
        ContentApiManager.getInstance().loadPlaylist(0, "KIDS",null, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                // Count number vod
                if (data != null)
                {
                    ProgramList programList = (ProgramList) data;
                    kidNumText.setText(""+programList.getData().size());
                }
                else
                {
                    kidNumText.setText("0");
                }

                hideLoading();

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

        // Music
        ContentApiManager.getInstance().loadPlaylist(0, "MUSIC",  null, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                // Count number vod
                if (data != null)
                {
                    ProgramList programList = (ProgramList) data;
                    musicNumText.setText(""+programList.getData().size());
                }
                else
                {
                    musicNumText.setText("0");
                }

                hideLoading();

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

        // Clip
        ContentApiManager.getInstance().loadPlaylist(0, "CLIP",  null, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                // Count number vod
                if (data != null)
                {
                    ProgramList programList = (ProgramList) data;
                    clipNumText.setText(""+programList.getData().size());
                }
                else
                {
                    clipNumText.setText("0");
                }

                hideLoading();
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
    /**
     * Returns the reservation with the smallest start time, keeping the first one on ties. For
     * start times 300, 100, 100 it returns the element at index 1. It returns null for a null or
     * empty array.
     */
    private Reservation findEarliestReservation(Reservation[] reservations) {
        if(reservations == null || reservations.length == 0)
        {
            return null;
        }
        Reservation earliestReservation = reservations[0];
        for (int index = 1; index < reservations.length; index++)
        {
            // Comparing the difference with zero is the same as start time less than the current
            // earliest. Equal times never replace the current earliest.
            if (reservations[index].getStartTime() - earliestReservation.getStartTime() < 0)
            {
                earliestReservation  = reservations[index];
            }
        }
        return earliestReservation;
    }


    public void setChannelClickListener(MyChannelAdapter.OnItemChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    /**
     * Runs after the server call in a channel callback succeeds. It changes only the local list
     * and redraws the pages, without loading schedules again.
     */
    private void removeChannel(String channelId) {
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                // The id match ignores case.
                if (schedule.getChannel().getId().equalsIgnoreCase(channelId)) {
                    schedules.remove(schedule);
                    // Only the first match is removed. The break also ends the for-each right
                    // after the removal, so the iterator never continues over the changed list,
                    // which would throw ConcurrentModificationException.
                    break;
                }
            }
        }

        // The pages are rebuilt with the same filter and five-per-page grouping as
        // showChannelSchedules. The pager keeps the adapter it already has.
        ArrayList<Schedule> filteredSchedules = ChannelManager.getInstance().filterSchedules(schedules);
        ArrayList<ArrayList<Schedule>> pages = groupSchedules(filteredSchedules);
        myChannelAdapter.setSchedules(pages);

        // The indicator stays in the layout (INVISIBLE rather than GONE) when one page or none
        // remains.
        if (pages.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reservation
     **/
    private void showReservation(Reservation reservation, int reservationCount) {
        // Can be null when the manager has no product for the channel id; only the channel number
        // below depends on it.
        ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(reservation.getChannelId());
        // NUM + ( MsgReservations)
        reserveText.setText(getString(R.string.msgReserveCategory,  reservationCount));

        String remainingText = getRemainingTime(reservation.getStartTime());
        comingUpTimeText.setText(getString(R.string.msgComingupTimeRemain, remainingText));

        String dateComingUp =  DateUtils2.relativeDayLabel(reservation.getStartTime(), getContext());
        comingUpDateText.setText(dateComingUp);

        // Both times are formatted with "HH:mm", so a 20:00 to 21:30 event shows "20:00-21:30".
        String startedTime = DateUtils2.formatEpoch(reservation.getStartTime(), "HH:mm");
        String endTime = DateUtils2.formatEpoch(reservation.getEndTime(), "HH:mm");

        comingUpHourText.setText(startedTime+ "-"+endTime);

        comingUpTitleText.setText(reservation.getTitle(AppConfig.language));

        String url = ImageUrlProvider.getInstance().getPictureUrlWithIcon(reservation.getChannelId(), null, null);
        // Picasso loads the logo asynchronously and shows promotion_default if the load fails.
        Picasso.with(getContext()).load(url).error(R.drawable.promotion_default).into(logoImage);

        // With no channel product the number text is not updated and keeps its earlier value.
        if (channelProduct != null) {
            channelNumberText.setText(channelProduct.getChannelNumber());
        }

    }

    /**
     * Channel
     **/
    private void showChannelSchedules(final ArrayList<Schedule> channelSchedules) {

        // 1. Load EPG for this list;
        ContentApiManager.getInstance().requestSchedules(0,  new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The data in this answer is not read. A successful answer only triggers
                    // filtering of the list passed in, and the filtered list is stored in the
                    // session for other screens.
                    ArrayList<Schedule> filteredSchedules = ChannelManager.getInstance().filterSchedules(channelSchedules);
                    AppSession.getInstance().setChannelSchedules(filteredSchedules);

                    if (filteredSchedules == null || filteredSchedules.size() == 0) {
                        favChannelView.setVisibility(View.GONE);
                        return;
                    }
                    favChannelView.setVisibility(View.VISIBLE);
                    ArrayList<ArrayList<Schedule>> pages = groupSchedules(filteredSchedules);
                    // groupSchedules returns an empty list only for empty input, which the check
                    // above already returns on. This is a second guard before the adapter is
                    // filled.
                    if (pages == null || pages.size() == 0) {
                        favChannelView.setVisibility(View.GONE);
                        return;
                    }
                    favChannelView.setVisibility(View.VISIBLE);
                    myChannelAdapter.setSchedules(pages);
                    // The indicator is bound to the pager only when there is more than one page to
                    // move between. Both branches set the adapter again, so the pager reads the
                    // new pages.
                    if (pages.size() > 1) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        channelViewPager.setAdapter(myChannelAdapter);
                        pageIndicator.setViewPager(channelViewPager);
                    } else {
                        pageIndicator.setVisibility(View.INVISIBLE);
                        channelViewPager.setAdapter(myChannelAdapter);
                    }
                    // Every refresh leaves edit mode. The channel delete icon is not updated here.
                    myChannelAdapter.setEditMode(false);
                    myChannelAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });


    }


    /**
     * Splits the list into pages of at most five, in order. For seven schedules, indexes 0 to 4
     * fill the first page; at index 5 that page is closed and a new one is started; index 6 is
     * last, so the second page [5, 6] is closed. Six schedules give pages of 5 and 1, five give
     * one page, and an empty list gives no pages.
     */
    private ArrayList<ArrayList<Schedule>> groupSchedules(ArrayList<Schedule> channelSchedules) {
        ArrayList<ArrayList<Schedule>> pageArrayList =
                new ArrayList<ArrayList<Schedule>>();

        ArrayList<Schedule> page = new ArrayList<>();
        int channelCount = channelSchedules.size();

        for (int i = 0; i < channelCount; i++) {
            // Each index that is a multiple of five (except 0) closes the current page and starts
            // a new one with this element.
            if (i % 5 == 0 && i > 0) {
                // When that index is also the last element, its one-item page is closed at once,
                // because no later step would add it.
                if (i != channelCount - 1) {
                    pageArrayList.add(page);
                    page = new ArrayList<>();
                    page.add(channelSchedules.get(i));
                } else {
                    pageArrayList.add(page);
                    page = new ArrayList<>();
                    page.add(channelSchedules.get(i));
                    pageArrayList.add(page);
                }
            } else {
                // Any other index joins the current page, and the last index also closes it.
                if (i != channelCount - 1) {
                    page.add(channelSchedules.get(i));
                } else {
                    page.add(channelSchedules.get(i));
                    pageArrayList.add(page);
                }
            }
        }
        return pageArrayList;
    }

    private boolean isChannelEncrypted(ChannelProduct channelProduct) {
        // With the proxy on, no channel counts as encrypted. Otherwise a channel is blocked only
        // while casting, with encryption enabled in config and the product flagged as encrypted.
        if (AppConfig.useProxy) {
            return false;
        }
        return CastManager.getInstance().isConnected() && channelProduct != null && AppConfig.ENCRYPTION_ENABLED
                && channelProduct.isEncryption();
    }

    /**
     * Empties the manager's added and active fragments (mAdded and mActive of AndroidX's
     * FragmentStore, the manager's mFragmentStore) by reflection.
     */
    private void clearFragmentState(FragmentManager fragmentManager) {
        // Both lookups need the store field from the first try block. If it fails, the
        // RuntimeException ends the method before the second block runs.
        Field field;
        Object store;
        try {
            // A missing field or denied access is thrown out of initViews as a RuntimeException.
            field = FragmentManager.class.getDeclaredField("mFragmentStore");
            field.setAccessible(true);
            store = field.get(fragmentManager);
            // mAdded is read as a List and mActive as a Map. A different type in either field
            // would throw ClassCastException, which is not caught.
            field = store.getClass().getDeclaredField("mAdded");
            field.setAccessible(true);
            ((java.util.List) field.get(store)).clear();
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        try {
            field = store.getClass().getDeclaredField("mActive");
            field.setAccessible(true);
            ((java.util.Map) field.get(store)).clear();
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void loadProgramsForChannels(ArrayList<String> channelIDs) {
        // The durations end up in the recent-watch adapter. Errors and failures are ignored,
        // leaving any earlier durations in place.
        ProgramRepository.getInstance().getProgramsByIds(channelIDs, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        ProgramList programList = (ProgramList) data;
                        ArrayList<Vod> vods = programList.getData();

                        // One duration per returned programme, in the same order, so the adapter
                        // pairs them by position.
                        ArrayList<Integer> durations = collectRuntimes(vods);
                        recentWatchAdapter.setDurations(durations);
                    }

                    @Override
                    public void onError(ApiError error) {

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                });
    }


    private ArrayList<Integer> collectRuntimes(ArrayList<Vod> recentVods) {
        ArrayList<Integer>  durations = new ArrayList<>();
        // Reads each programme's display runtime; a Vod without a program would throw here.
        for(Vod vod : recentVods)
        {
            durations.add(DateUtils2.parseHmsToMillis(vod.getProgram().getDisplay_runtime()));
        }

        return durations;
    }


    private void initViews(View rootView) {
        // Back button
        backButton = rootView.findViewById(R.id.btn_back_channel_activity);
        // The back button and every other view that calls setOnClickListener(this) is handled by
        // the switch in onClick.
        backButton.setOnClickListener(this);
        // Setup list Recent Watch

        RecyclerView recentList = rootView.findViewById(R.id.landListRecentWatch);
        // Setup Layout Manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The recent list scrolls horizontally.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Setup list Adapter
        recentWatchAdapter = new ProgramLandListAdapterPhase2();
        recentWatchAdapter.setItemClickListener(new ProgramLandListAdapterPhase2.OnItemClickLandList() {
            @Override
            public void onItemClick(int position) {
                // Position indexes straight into the session's resume list, so the adapter's items
                // must stay in the same order as AppSession.getResumes().
                if (recentWatchAdapter.getMode() == 0) {
                    // Casting an encrypted location is blocked with a message before any
                    // navigation happens.
                    Vod vod = AppSession.getInstance().getResumes().get(position);
                    if (hasEncryptedLocation(vod)) {
                        navigationActivity2.showEncryptedMessage();
                        return;
                    }
                    // the profile, drawn over the player, closes first (showVodDetail opens nothing while it is open)
                    navigationActivity2.removeProfileFragment();
                    navigationActivity2.onVodSelected(vod);
                } else {
                    // In selection mode a tap marks the item and starts deleting it right away.
                    // deleteRecentWatch clears the selection when the delete succeeds.
                    recentWatchAdapter.toggleSelection(position);
                    Vod vod = AppSession.getInstance().getResumes().get(position);
                    deleteRecentWatch(vod);
                }
            }
        });

        // Setup Layout Manager
        recentList.setAdapter(recentWatchAdapter);
        recentList.setLayoutManager(linearLayoutManager);
        // decorate here
        recentList.addItemDecoration(new HorizontalSpacingDecoration(getContext()));
        // The list's height is fixed to AppConfig.RECENT_LIST_HEIGHT pixels, and its width fills
        // the parent.
        recentList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.RECENT_LIST_HEIGHT));

        recentDeleteIcon = rootView.findViewById(R.id.icon_recent_delete);
        channelDeleteIcon = rootView.findViewById(R.id.icon_channel_delete);

        channelDeleteIcon.setOnClickListener(this);
        recentDeleteIcon.setOnClickListener(this);

        channelViewPager = rootView.findViewById(R.id.viewpager_channel);

        // The child manager is emptied before the channel adapter is built on it. The adapter
        // therefore starts from a manager that holds no added or active fragments.
        clearFragmentState(getChildFragmentManager());

        myChannelAdapter = new MyChannelAdapter(getChildFragmentManager(), new MyChannelAdapter.OnItemChannelClickListener() {
            @Override
            public void onChannelClick(final ChannelProduct channel, Schedule schedule) {
                // In edit mode a tap sends the single channel id through addFavoriteChannels and,
                // on success, drops the channel from the local pages. Outside edit mode the tap
                // plays the channel or shows the encrypted message.
                if (myChannelAdapter.isEditMode()) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(channel.getChannel().getId());
                    AppSession.getInstance().addFavoriteChannels(list,  new WindmillCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            removeChannel(channel.getChannel().getId());
                        }

                        @Override
                        public void onError(ApiError error) {
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                        }
                    });
                } else {
                    // The same casting rule as for recent items: an encrypted channel shows a
                    // message and is not played.
                    if (isChannelEncrypted(channel)) {
                        navigationActivity2.showEncryptedMessage();
                    } else {
                        // the profile, drawn over the player, closes first
                        navigationActivity2.removeProfileFragment();
                        navigationActivity2.playChannel(channel, null, false);
                    }
                }
            }

            @Override
            public void onChannelDelete(final ChannelProduct channel) {
                // Takes the same path as an edit-mode tap, with one id per call. Errors leave the
                // list unchanged.
                ArrayList<String> list = new ArrayList<>();
                list.add(channel.getChannel().getId());
                AppSession.getInstance().addFavoriteChannels(list,  new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        removeChannel(channel.getChannel().getId());
                    }

                    @Override
                    public void onError(ApiError error) {
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                });
            }
        });

        // The adapter is attached empty here. showChannelSchedules sets it again once pages exist.
        channelViewPager.setAdapter(myChannelAdapter);
        pageIndicator = rootView.findViewById(R.id.indicator);

        // category Reserva
        reserveLayout = rootView.findViewById(R.id.layout_reserve);
        reserveText = rootView.findViewById(R.id.txt_Reserve);
        comingUpTimeText = rootView.findViewById(R.id.coming_up_time);
        comingUpHourText = rootView.findViewById(R.id.coming_up_hour);
        comingUpDateText = rootView.findViewById(R.id.coming_up_date);
        comingUpTitleText = rootView.findViewById(R.id.coming_up_title);
        channelNumberText = rootView.findViewById(R.id.txt_number);
        logoImage = rootView.findViewById(R.id.icon_logo);

        moreReserveIcon = rootView.findViewById(R.id.icon_more_reserve);
        moreReserveIcon.setOnClickListener(this);

        // Category playlist
        generalLayout = rootView.findViewById(R.id.layout_general);
        kidLayout = rootView.findViewById(R.id.layout_kid);
        musicLayout = rootView.findViewById(R.id.layout_music);
        clipLayout =rootView.findViewById(R.id.layout_clip);
        generalLayout.setOnClickListener(this);
        kidLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        clipLayout.setOnClickListener(this);

        // Number of play list
        generalNumText = rootView.findViewById(R.id.txtGeneralNum);
        kidNumText = rootView.findViewById(R.id.txtKidNum);
        musicNumText = rootView.findViewById(R.id.txtMusicNum);
        clipNumText = rootView.findViewById(R.id.txtClipNum);

        // The counts are requested from inside initViews, before loadContent. They write only to
        // the four counter views, which are assigned above.
        loadCategoryCounts();

        // These two sections are looked up last, but still before onActivityCreated calls
        // loadContent, which reads them in updateSectionVisibility.
        recentView = rootView.findViewById(R.id.recentView);

        favChannelView = rootView.findViewById(R.id.favChannnel);

    }

    private boolean hasEncryptedLocation(Vod item) {
        // Only matters while casting with encryption enabled. In that case the item counts as
        // encrypted if any location of any product has encryption.
        if (CastManager.getInstance().isConnected() && item != null && AppConfig.ENCRYPTION_ENABLED) {
            for (Product product : item.getProduct()) {
                ArrayList<Location> locations = product.getLocations();
                // Products with no location list are skipped instead of failing.
                if (locations == null) {
                    continue;
                }
                for (Location location : locations) {
                    if (location.isEncryption()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void deleteRecentWatch(final Vod vod) {
        // The loading indicator is shown before the access level is checked. Each request callback
        // hides it again on success, error and failure.
        showLoading();
        // The access level picks the endpoint: LEVEL2 uses the watched entry call and LEVEL3 the
        // STB one. Both take the same watched id, and no other level sends a request.
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL2) {
            ContentApiManager.getInstance().removeWatchedEntry(vod.getWatchedID(), new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    // Every item with this programme id is removed from the adapter, not only the
                    // tapped one, and the selection is then cleared.
                    recentWatchAdapter.removeItemsByProgramId(vod.getProgram().getId());
                    recentWatchAdapter.clearSelection();

                    // Notify to user
                    String deletedMessage = getString(R.string.noti_delete_recent_watch);
                    MainApplication.makeToast(getActivity(), /*msgTitle*/null, /*message*/deletedMessage, false).show();
                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    // Errors go through the child fragment manager, unlike loadChannels, which
                    // uses the activity's manager.
                    MainApplication.showError(getActivity(), getChildFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                }
            });
        } else if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL3) {
            ContentApiManager.getInstance().removeStbWatchedEntry(vod.getWatchedID(), new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    recentWatchAdapter.removeItemsByProgramId(vod.getProgram().getId());
                    recentWatchAdapter.clearSelection();

                    // Notify to user
                    String deletedMessage = getString(R.string.noti_delete_recent_watch);
                    MainApplication.makeToast(getActivity(), /*msgTitle*/null, /*message*/deletedMessage, false).show();

                }

                @Override
                public void onError(ApiError error) {
                    hideLoading();
                    MainApplication.showError(getActivity(), getChildFragmentManager(), error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                }
            });
        }
    }
}
