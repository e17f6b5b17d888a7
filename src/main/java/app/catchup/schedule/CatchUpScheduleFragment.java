/*
 * Shows one channel's program schedule, or a page of catch-up search results, as a list whose rows
 * take one of four layouts by their time relative to the program running now. showChannel or
 * showSearch stores the mode first; onAttach builds the adapter, onCreateView inflates the layout
 * and onActivityCreated binds the views, which then either applies the stored search result or
 * requests the channel's schedules. A date filter dialog sets selectedDate and reloads through
 * loadSchedule. Row buttons, tagged with their Schedule, call back into onClick to play, remind,
 * tune or record. Live mode cuts the request window two hours before server time and trims a first
 * entry ending after that point, while todayMillis from the server clock drives every today label.
 */
package app.catchup.schedule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.common.AppConfig;
import app.ui.adapter.ObjectArrayAdapter;
import app.core.common.application.MainApplication;
import app.signup.FilterDialog;
import app.signup.ProgressDialogFragment;
import app.remote.ApiClient;
import app.remote.SearchService;
import app.support.ReservationManager;
import app.support.ServerClock;
import app.support.SessionManager;
import app.datetime.AmountFormatter;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.datetime.Logger;
import app.home.ui.VodDetailFragment;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchScheduleCategory;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The fragment is its own click, scroll and checked-change listener, so every row button the
 * adapter inflates reports to onClick, and the list reports to onScroll and onScrollStateChanged.
 */
public class CatchUpScheduleFragment extends VodDetailFragment implements View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, ScrollCallback {
    /**
     * Gates the extra schedule logging in bindItem; as a compile-time constant it decides at build
     * time whether that logging exists.
     */
    private static final boolean DEBUG = true;
    public static final String CLASS_NAME = CatchUpScheduleFragment.class.getName();
    private static final String TAG = CatchUpScheduleFragment.class.getSimpleName();
    /**
     * One day as an int, 86,400,000 ms; multiplied by the at most seven-day offsets used here it
     * stays below Integer.MAX_VALUE.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    private ChannelProduct channelProduct;
    /**
     * Start of the current server day; date labels test whether a program starts in [todayMillis,
     * todayMillis + one day) to print the today string.
     */
    private long todayMillis;
    /**
     * Midnight of the day picked in the filter dialog, or 0 for the all entry; loadSchedule bounds
     * the request by a day only when this is nonzero.
     */
    private long selectedDate;
    private ScheduleAdapter adapter;

    /**
     * Set by showChannel or showSearch; it picks the shorter day list in the filter, caps requests
     * two hours before now and trims the first loaded entry.
     */
    private boolean isLiveMode;
    private boolean autoScroll;
    /**
     * Only showSearch sets this; it hides the info bar, skips the channel header and picks the
     * search empty message.
     */
    private boolean isSearchMode;
    private int nextPage = 0;
    private String searchQuery;

    private RelativeLayout rootView;
    public ProgressDialogFragment progressDialog = null;

    private TextView channelNumberView;
    private TextView catchUpChannelNumView = null;
    private ImageView channelLogo;
    private TextView channelNameView;
    private Button filterButton;

    private TextView emptyTextView = null;
    private ListView listView;

    /**
     * Kept from showSearch until bindViews, which applies it in place of a schedule request.
     */
    private SearchResultRes searchResult = null;
    /**
     * Taken from the channel product in showChannel; bindItem uses it to enable or dim the record
     * button.
     */
    private boolean isLiveRecording = false;
    private boolean scrollingUp;
    private LinearLayout infoBar;

    /**
     * Reads the start of the server day so labels follow the server clock rather than the device
     * clock; called before building the filter and before applying each schedule response.
     */
    private void updateToday() {
        todayMillis = ServerClock.getInstance().getStartOfDayMillis();
    }

    /**
     * Builds the date filter: entry 0 is all days with value 0, followed by day starts, and the
     * entry whose value equals selectedDate is preselected.
     */
    private void showFilterDialog() {
        Logger.logDebug(TAG, "called showFilterDialog()");

        updateToday();

        // Live mode gets 9 entries, all plus today and seven earlier days; other modes get 11,
        // adding two days after today.
        int count = isLiveMode ? 0 : 2;
        final int listLength = 7 + count + 2;
        String[] entries = new String[listLength];
        final Long[] values = new Long[listLength];
        int selected = 0;

        // TimeZone.getTimeZone returns GMT for an ID it does not know, so a zero raw offset falls
        // back to a fixed GMT+07 zone for the midnight computed below.
        TimeZone timezone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
        if (timezone.getRawOffset() == 0) timezone = TimeZone.getTimeZone("GMT+07");
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(ServerClock.getInstance().currentServerMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();

        for (int i = 0; i < listLength; i++) {
            if (i == 0) {
                count = i;
                values[count] = 0L;
                entries[count] = getString(R.string.vod_all);
            } else {
                Logger.logDebug(TAG, "i = " + i + "listLength : " + listLength + " ,listLength - i=" + (listLength - i));
                if (isLiveMode) {
                    // live mode lists today and the days before it
                    values[i] = todayStart - ((i - 1) * ONE_DAY_MILLIS);
                    count = i;
                } else {
                    // otherwise the list runs from the latest day down to a week ago
                    count = (listLength - i);
                    // The array fills from its end: with 11 entries, i = 1 writes index 10 as
                    // seven days before today, i = 8 writes index 3 as today, and i = 10 writes
                    // index 1 as two days ahead, so index 1 holds the latest day.
                    values[count] = todayStart + ((i - 7 - 1) * ONE_DAY_MILLIS);
                }
                // The today label is chosen by comparing with the Calendar midnight in that zone,
                // not with todayMillis.
                entries[count] = values[count] == todayStart ? getString(R.string.today) : AmountFormatter.format(values[count], "EEE dd/MM").toUpperCase();
            }

            // selectedDate 0 matches entry 0, so the all entry stays preselected until a day is
            // picked.
            if (selectedDate == values[count].longValue()) {
                selected = count;
            }
        }

        final int initialIndex = selected;
        final String[] labels = entries;
        final FilterDialog dialog = new FilterDialog();
        Bundle args = new Bundle();
        args.putStringArray(FilterDialog.ARG_ENTRIES, entries);
        args.putInt(FilterDialog.ARG_SELECTED, selected);
        dialog.setArguments(args);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the entry that is already selected only closes the dialog, so no
                // repeated request is made.
                if (initialIndex != position) {
                    selectedDate = values[position].longValue();
                    filterButton.setText(labels[position]);
                    loadSchedule();
                }
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), FilterDialog.TAG);
    }

    /**
     * Builds a time window from the mode and selectedDate and asks for up to 100 schedules of the
     * channel; does nothing until showChannel has supplied a product with a channel.
     */
    public void loadSchedule() {
        if (channelProduct == null) return;
        Channel channel = channelProduct.getChannel();
        if (channel == null) return;
        Logger.logDebug(TAG, "called load()");
        long since = -1;
        // With no day picked, live mode passes only an end two hours (7,200,000 ms) before now,
        // and other modes pass -1 for both bounds.
        long until = isLiveMode ? ServerClock.getInstance().currentServerMillis() - 1000 * 60 * 60 * 2 : -1;
        if (selectedDate != 0) {
            since = selectedDate;
            if (isLiveMode) {
                // A live day ends at its last millisecond or two hours before now, whichever comes
                // first: picking today at 10:00 gives 08:00, picking yesterday gives yesterday
                // 23:59:59.999.
                until = Math.min(since + ONE_DAY_MILLIS - 1, ServerClock.getInstance().currentServerMillis() - 1000 * 60 * 60 * 2);
            } else {
                until = selectedDate + ONE_DAY_MILLIS - 1;
            }
        }
        Logger.logDebug(TAG, "since:" + since);
        Logger.logDebug(TAG, "until:" + until);
        ApiClient.getInstance().getSchedules(channel.getId(), since, until, 100, new WindmillCallback() {
            @Override
            public void onError(ApiError error) {
                // The callback can arrive after the fragment is detached; the error dialogs need
                // its activity and child fragment manager, so they are skipped then.
                if (!isAdded()) return;
                hideLoading();
                MainApplication.showError(getActivity(), getChildFragmentManager(), error);
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                if (!isAdded()) return;
                hideLoading();
                MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
            }

            @Override
            public void onSuccess(Object object) {
                hideLoading();
                applySchedules((ScheduleListRes) object);
            }
        });
    }

    /**
     * Refreshes todayMillis first so the rows bound from these items label the current day
     * correctly.
     */
    private void applySchedules(ScheduleListRes result) {
        updateToday();
        ArrayList<Schedule> data = result.getData();
        Schedule[] schedules = data.toArray(new Schedule[data.size()]);
        if (schedules != null) {
            // Only the head of the list is checked, so at most one entry is removed; with now at
            // 12:00, a first entry ending 10:30 is dropped and one ending 09:30 stays.
            if (schedules.length > 0 && isLiveMode) {
                if (schedules[0].getEnd() > ServerClock.getInstance().currentServerMillis() - 1000 * 60 * 60 * 2) {
                    // drop the first entry while it ended less than two hours ago
                    Schedule[] trimmed = new Schedule[schedules.length - 1];
                    System.arraycopy(schedules, 1, trimmed, 0, trimmed.length);
                    schedules = trimmed;
                }
            }
            // setItems also finds the running program, marks it checked and scrolls to it.
            adapter.setItems(schedules);
            emptyTextView.setVisibility(schedules.length > 0 ? View.GONE : View.VISIBLE);
        } else if (!isSearchMode) {
            showEmptyMessage(getString(R.string.empty_message_schedule));
        }
    }

    /**
     * Holds the last search page's data for applySearchResult; schedule loads go straight to the
     * adapter.
     */
    private ArrayList<Schedule> schedules;

    /**
     * Views are bound here, after onAttach has built the adapter and after showChannel or
     * showSearch has set the mode bindViews reads.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so the adapter exists before bindViews attaches it to the list.
        adapter = new ScheduleAdapter(activity.getLayoutInflater());
    }

    /**
     * Routes clicks from the header buttons and from row buttons, whose tags hold the Schedule of
     * the row they were last bound to.
     */
    @Override
    public void onClick(View v) {
        // Watch and tune clear the activity's overlay before acting, so this cast expects a
        // NavigationActivity host.
        GlobalActivity activity = ((NavigationActivity) getActivity());
        switch (v.getId()) {
            case R.id.filter_button: {
                showFilterDialog();
                break;
            }
            case R.id.back_button: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.watch_button: {
                activity.clearOverlay();
                playProgram(v);
                break;
            }
            // rec_button belongs to the now row and passes true as applySeries; record_button
            // belongs to next and future rows and passes false.
            case R.id.rec_button: {
                onRecordClicked((Schedule) v.getTag(), true);
                break;
            }
            case R.id.tune_button: {
                activity.clearOverlay();
                onTuneClicked(null);
                break;
            }
            case R.id.reminder_button: {
                onReminderClicked(v);
                break;
            }
            case R.id.record_button: {
                onRecordClicked((Schedule) v.getTag(), false);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_catchup_schedule, container, false);
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(TAG, "called onResume()");
    }

    /**
     * Returns the message of the nested error; used as the empty-list text when a search page
     * fails.
     */
    private String getErrorMessage(ApiError error) {
        return error.getError().getMessage();
    }

    /**
     * Reads the mode set by showChannel or showSearch, so one of them must run before
     * onActivityCreated; it fills the header, wires the list and then starts either the stored
     * search result or a schedule request.
     */
    private void bindViews(View view) {
        infoBar = view.findViewById(R.id.info_bar);
        if (isSearchMode) infoBar.setVisibility(View.GONE);
        else infoBar.setVisibility(View.VISIBLE);
        emptyTextView = view.findViewById(R.id.emptyTextview);
        channelNumberView = view.findViewById(R.id.channel_number);
        catchUpChannelNumView = view.findViewById(R.id.catchUpChannelNum);
        channelLogo = view.findViewById(R.id.channel_logo);
        channelNameView = view.findViewById(R.id.channel_name);
        filterButton = view.findViewById(R.id.filter_button);
        view.findViewById(R.id.back_button).setOnClickListener(CatchUpScheduleFragment.this);

        // In live mode outside search the channel number moves to the catch-up view, which needs
        // channelProduct to be set.
        if (isLiveMode && !isSearchMode) {
            channelNumberView.setVisibility(View.GONE);
            catchUpChannelNumView.setVisibility(View.VISIBLE);
            catchUpChannelNumView.setText(channelProduct.getChannelNumber());
        }

        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(CatchUpScheduleFragment.this);

        ListView scheduleList = view.findViewById(R.id.listView);
        listView = scheduleList;
        scheduleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        scheduleList.setSelector(R.drawable.bg_default_selector);
        scheduleList.setDivider(new ColorDrawable(0x80000000));
        scheduleList.setDividerHeight(1);
        // The row is marked selected before the watch check, so tapping any row highlights it even
        // when nothing plays.
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                // Only past rows have a watch button, and bindItem disables it where catch-up is
                // not offered; a row plays only what its watch button would.
                View watchButton = view.findViewById(R.id.watch_button);
                if (watchButton == null || !watchButton.isEnabled()) return;
                ((NavigationActivity) getActivity()).clearOverlay();
                playProgram(watchButton);
            }
        });
        scheduleList.setAdapter(this.adapter);
        scheduleList.setOnScrollListener(this);

        // The empty message shows at once and stays until applySchedules hides it for a non-empty
        // result.
        if (!isSearchMode) showEmptyMessage(getString(R.string.empty_message_schedule));
        if (this.autoScroll) {
            scheduleList.setOnScrollListener(this);
        }
        if (searchResult != null) {
            // The flag stops onScrollStateChanged from paging until a successful loadSearchPage
            // clears it.
            this.isLoadingMore = true;
            applySearchResult(searchResult, false);
        } else {
            loadSchedule();
        }
        if (!isSearchMode && channelProduct != null) {
            channelNumberView.setText(channelProduct.getChannelNumber());
            // Until the logo loads, and when it fails, the channel name shows in its place; once
            // the bitmap arrives the name is cleared.
            Picasso.with(getContext()).load(ImageUrlProvider.getInstance().getHorizontalPictureUrl(channelProduct.getChannel().getId())).placeholder(R.drawable.icon_fxpoint).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    channelNameView.setText("");
                    channelLogo.setImageBitmap(bitmap);
                    channelLogo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    channelNameView.setText(channelProduct.getChannel().getName(AppConfig.defaultLanguage));
                    channelLogo.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    channelNameView.setText(channelProduct.getChannel().getName(AppConfig.defaultLanguage));
                    channelLogo.setVisibility(View.GONE);
                }
            });
        }
    }

    private void onRecordClicked(final Schedule schedule, final boolean applySeries) {

    }

    private void onScheduleChanged(Schedule schedule) {

    }

    /**
     * The checkbox has already toggled itself when onClick runs, so each path that leaves without
     * storing the change sets it back.
     */
    private void onReminderClicked(View reminderCheckBox) {
        CheckBox checkBox = (CheckBox) reminderCheckBox;
        if (SessionManager.getInstance().isLoggedIn()) {
            final Schedule schedule = (Schedule) reminderCheckBox.getTag();
            // booked or cancelled as SearchProgramFragment does, the row redrawn once stored
            ChannelProduct chInfo = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
            // A channel not known here has no service id to remind on, so the tick is undone.
            if (chInfo == null) {
                checkBox.setChecked(ReservationManager.getInstance().hasReservation(schedule.getId()));
                return;
            }
            Reservation reservation = new Reservation(schedule.getChannel().getId(), schedule.getId(),
                    Integer.parseInt(chInfo.getService_id()), 0, schedule.getTitle(),
                    getString(schedule.isHd() ? R.string.hd : R.string.sd), schedule.getStart(), schedule.getEnd());
            // The current state picks the request: without a reservation the new one goes in the
            // first argument, with one it goes in the second.
            boolean wasReminded = ReservationManager.getInstance().hasReservation(schedule.getId());
            ReservationManager.getInstance().updateReservations(wasReminded ? null : reservation, wasReminded ? reservation : null, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    // No checkbox reset here; the redraw rebinds each reminder button from
                    // ReservationManager.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError error) {
                    // Restored before the isAdded check, so the box is put back even when no
                    // dialog can be shown.
                    checkBox.setChecked(wasReminded);
                    if (!isAdded()) return;
                    MainApplication.showError(getActivity(), getChildFragmentManager(), error);
                }

                @Override
                public void onFailure(retrofit2.Call call, Throwable t) {
                    checkBox.setChecked(wasReminded);
                    if (!isAdded()) return;
                    MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
                }
            });
        } else {
            // A logged-out user is sent to login pairing and the tick is cleared.
            showLoginPairing(false);
            checkBox.setChecked(false);
        }
    }

    /**
     * Only LEVEL1 is handled here, by asking for login pairing; other levels leave without action.
     */
    private void onTuneClicked(final Schedule schedule) {
        AuthManager.AccessLevel level = AuthManager.resolveLevel();
        if (level == AuthManager.AccessLevel.LEVEL1) {
            showLoginPairing(false);
        }
    }

    /**
     * Only shows the text; hiding it again is left to applySchedules.
     */
    public void showEmptyMessage(String message) {
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(message);
    }

    /**
     * The tag is the row's Schedule set in bindItem; the activity maps it to its channel and plays
     * it, told whether the request came from search.
     */
    private void playProgram(View watchButton) {
        if (SessionManager.getInstance().isLoggedIn()) {
            Schedule schedule = (Schedule) watchButton.getTag();
            CastPlaybackActivity activity = (CastPlaybackActivity) getActivity();
            activity.playChannel(activity.channelOf(schedule), schedule, isSearchMode);
        } else {
            showLoginPairing(false);
        }
    }

    /**
     * Must run before the view is bound; it fixes the channel, mode and live-record flag and sets
     * todayMillis for the first labels.
     */
    public void showChannel(ChannelProduct channelProduct, boolean isLiveMode, boolean autoScroll) {
        this.channelProduct = channelProduct;
        this.isLiveMode = isLiveMode;
        this.isLiveRecording = channelProduct.isIsLiveRecord();
        this.autoScroll = autoScroll;
        updateToday();
    }

    /**
     * Leaves channelProduct unset, so bindViews skips the header and the schedule request and
     * shows the stored result instead.
     */
    public void showSearch(SearchResultRes searchResult, boolean isLiveMode, boolean autoScroll) {
        this.searchResult = searchResult;
        this.isSearchMode = true;
        this.isLiveMode = isLiveMode;
        this.autoScroll = autoScroll;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Pages only once the list rests with its last loaded row visible and more results
            // exist: with 20 loaded, a total of 45 and the last visible index 19, loadMore runs.
            if (view.getLastVisiblePosition() + 1 == loadedItemCount && !isLoadingMore && this.nextPage <= totalCount && totalCount > loadedItemCount) {
                isLoadingMore = true;
                loadMore();
            }
        }
    }

    @Override
    public void loadMore() {
    }

    /**
     * Replaces the list with the catchup category of a search response; a missing or non-schedule
     * category leaves the list as it was.
     */
    private void applySearchResult(SearchResultRes result, boolean isLoadingMore) {
        // Captured before the items change so a load-more page can return the list to the same
        // row.
        int position = this.listView.getFirstVisiblePosition();
        SearchCategoryBase category = result.getSearchResult("catchup");
        if (category != null && category.getData() != null && category instanceof SearchScheduleCategory) {
            // totalCount and the items come from the same response, so the paging test compares
            // against the latest total.
            this.totalCount = category.getTotal();
            this.schedules = (ArrayList<Schedule>) category.getData();
            Schedule[] schedules = this.schedules.toArray(new Schedule[this.schedules.size()]);
            if (schedules != null && schedules.length > 0) {
                if (isLiveMode) {
                    if (schedules[0].getEnd() > ServerClock.getInstance().currentServerMillis() - 1000 * 60 * 60 * 2) {
                        // drop the first entry while it ended less than two hours ago
                        Schedule[] trimmed = new Schedule[schedules.length - 1];
                        System.arraycopy(schedules, 1, trimmed, 0, trimmed.length);
                        schedules = trimmed;
                    }
                }
                this.adapter.setItems(schedules);
                // Only load-more pages restore the remembered row; bindViews passes false, leaving
                // setItems' own scroll in place.
                if (isLoadingMore) this.listView.setSelection(position);
            } else if (!isSearchMode) showEmptyMessage(this.getString(R.string.empty_message_schedule));
            else showEmptyMessage(this.getString(R.string.empty_message_search_result));
        }
    }

    /**
     * Row count the list reports, updated in onScroll and compared in onScrollStateChanged.
     */
    private int loadedItemCount = 0;
    private int totalCount = 0;

    /**
     * Requests page nextPage of catchup results with the query and input route of an earlier
     * result; the answer goes to applySearchResult with the current isLoadingMore.
     */
    private void loadSearchPage(SearchResultRes result) {
        String searchQuery = result.getParams().getQ();
        String inputRoute = result.getParams().getInput_route();
        SearchService.getInstance().search(searchQuery, "catchup", null, inputRoute, nextPage, SearchService.PAGE_SIZE, new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                hideLoading();
                applySearchResult((SearchResultRes) object, isLoadingMore);
                // Only success clears the flag, so after an error or failure onScrollStateChanged
                // does not page again.
                isLoadingMore = false;
            }

            @Override
            public void onError(ApiError error) {
                hideLoading();
                // The server's error text is shown in the empty-list view.
                showEmptyMessage(getErrorMessage(error));
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                hideLoading();
            }
        });
    }

    private boolean isLoadingMore = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before the resumed check so paging sees the count even while the fragment is
        // not resumed.
        this.loadedItemCount = totalItemCount;
        if (this.isResumed()) {
            // A growing first index sets scrollingUp false, which picks the last visible row. A
            // shrinking index picks the first visible row. lastFirstVisibleItem only advances
            // while the fragment is resumed and a schedule was found.
            if (lastFirstVisibleItem < firstVisibleItem)
                scrollingUp = false;
            if (lastFirstVisibleItem > firstVisibleItem)
                scrollingUp = true;
            Schedule schedule = null;
            if (scrollingUp) {
                schedule = adapter.getItem(firstVisibleItem);
            } else {
                schedule = adapter.getItem(firstVisibleItem + visibleItemCount - 1);
            }
            if (schedule == null) return;
            long startTime = schedule.getStart();
            String dateLabel = null;
            // Same today test as bindItem, against the server-day range kept in todayMillis.
            if (todayMillis <= startTime && startTime < todayMillis + ONE_DAY_MILLIS) {
                dateLabel = getString(R.string.today);
            } else {
                dateLabel = AmountFormatter.format(startTime, "EEE dd/MM").toUpperCase();
            }
            this.lastFirstVisibleItem = firstVisibleItem;
        }
    }

    private int lastFirstVisibleItem;

    /**
     * Splits rows into four layouts around the running program found in setItems; each layout
     * fills only the holder fields it has, and bindItem fills whatever is present.
     */
    class ScheduleAdapter extends ObjectArrayAdapter<Schedule> {
        private static final int VIEW_TYPE_PAST = 0;
        private static final int VIEW_TYPE_NOW = 1;
        private static final int VIEW_TYPE_NEXT = 2;
        private static final int VIEW_TYPE_FUTURE = 3;
        /**
         * Index of the program running at the last setItems, or -1 when none was.
         */
        private int currentIndex;
        private SimpleDateFormat timeFormat;
        private int selectedPosition;

        public ScheduleAdapter(LayoutInflater inflater) {
            super(inflater);
            this.timeFormat = new SimpleDateFormat("HH:mm");
            this.selectedPosition = -1;
        }

        /**
         * Must equal the four view type constants 0 to 3, since ListView keeps a recycle pool for
         * each type.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * The running row is now; others are measured against the end of the running program, or
         * server time when none runs. With a program ending 20:00, a row starting 20:00 is next,
         * one ending 19:30 past, one starting 21:00 future.
         */
        @Override
        public int getItemViewType(int position) {
            if (currentIndex == position) {
                return VIEW_TYPE_NOW;
            }

            Schedule schedule = getItem(position);

            long currentTime = 0;
            if (currentIndex < 0) {
                currentTime = ServerClock.getInstance().currentServerMillis();
            } else {
                currentTime = getItem(currentIndex).getEnd();
            }
            // Next needs an exact match, so a program starting even a millisecond after the
            // reference falls through to future.
            if (schedule.getStart() == currentTime) {
                return VIEW_TYPE_NEXT;
            }
            if (schedule.getEnd() < currentTime) {
                return VIEW_TYPE_PAST;
            }

            return VIEW_TYPE_FUTURE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView recycles convertView only within one view type, so each builder can cast
            // its tag to the holder made for its own layout.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_PAST) {
                return getPastView(position, convertView, parent);
            }
            if (viewType == VIEW_TYPE_NOW) {
                return getNowView(position, convertView, parent);
            }
            if (viewType == VIEW_TYPE_NEXT) {
                return getNextView(position, convertView, parent);
            }
            return getFutureView(position, convertView, parent);
        }

        /**
         * Past rows carry the watch button, logo, number-date text and select view; recordButton
         * stays null so bindItem skips recording.
         */
        private View getPastView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ScheduleViewHolder holder;

            if (view == null) {
                view = this.getInflater().inflate(R.layout.item_schedule_past, parent, false);
                holder = new ScheduleViewHolder();
                holder.programTitle = view.findViewById(R.id.program_title);
                holder.startTime = view.findViewById(R.id.start_time);
                holder.endTime = view.findViewById(R.id.end_time);
                holder.date = view.findViewById(R.id.date);
                holder.synopsis = view.findViewById(R.id.promgram_synopsis);
                holder.hdIcon = view.findViewById(R.id.hd);
                holder.programDetail = view.findViewById(R.id.program_detail);
                holder.watchButton = view.findViewById(R.id.watch_button);
                holder.watchButton.setOnClickListener(CatchUpScheduleFragment.this);
                holder.recordButton = null;
                holder.channelLogo = view.findViewById(R.id.imvLogo);
                holder.channelNumberDate = view.findViewById(R.id.txtNumberDate);
                holder.selectView = view.findViewById(R.id.selectView);
                view.setTag(holder);
            } else {
                holder = (ScheduleViewHolder) view.getTag();
            }
            bindItem(position, holder);
            return view;
        }

        /**
         * Future rows, like next rows, have reminder and record buttons, both reporting to the
         * fragment.
         */
        private View getFutureView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ScheduleViewHolder holder;
            if (view == null) {
                view = this.getInflater().inflate(R.layout.item_schedule_future, parent, false);
                holder = new ScheduleViewHolder();
                holder.programTitle = view.findViewById(R.id.program_title);
                holder.startTime = view.findViewById(R.id.start_time);
                holder.endTime = view.findViewById(R.id.end_time);
                holder.date = view.findViewById(R.id.date);
                holder.synopsis = view.findViewById(R.id.promgram_synopsis);
                holder.hdIcon = view.findViewById(R.id.hd);
                holder.programDetail = view.findViewById(R.id.program_detail);
                holder.reminderButton = view.findViewById(R.id.reminder_button);
                holder.recordButton = view.findViewById(R.id.record_button);
                holder.reminderButton.setOnClickListener(CatchUpScheduleFragment.this);
                holder.recordButton.setOnClickListener(CatchUpScheduleFragment.this);
                view.setTag(holder);
            } else {
                holder = (ScheduleViewHolder) view.getTag();
            }
            bindItem(position, holder);
            return view;
        }

        /**
         * The now row has no date field but has a progress bar and a tune button; its rec_button
         * gets a listener only from setItemClickable.
         */
        private View getNowView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ScheduleViewHolder holder;
            if (view == null) {
                view = this.getInflater().inflate(R.layout.item_schedule_now, parent, false);
                holder = new ScheduleViewHolder();
                holder.programTitle = view.findViewById(R.id.program_title);
                holder.startTime = view.findViewById(R.id.start_time);
                holder.endTime = view.findViewById(R.id.end_time);
                holder.synopsis = view.findViewById(R.id.promgram_synopsis);
                holder.timeProgress = view.findViewById(R.id.time_progress);
                holder.hdIcon = view.findViewById(R.id.hd);
                holder.programDetail = view.findViewById(R.id.program_detail);
                holder.tuneButton = view.findViewById(R.id.tune_button);
                holder.tuneButton.setOnClickListener(CatchUpScheduleFragment.this);
                holder.recordButton = view.findViewById(R.id.rec_button);
                view.setTag(holder);
            } else {
                holder = (ScheduleViewHolder) view.getTag();
            }
            bindItem(position, holder);
            return view;
        }

        /**
         * Built like a future row from its own layout, so the next program can be styled apart
         * while keeping reminder and record.
         */
        private View getNextView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ScheduleViewHolder holder;
            if (view == null) {
                view = this.getInflater().inflate(R.layout.item_schedule_next, parent, false);
                holder = new ScheduleViewHolder();
                holder.programTitle = view.findViewById(R.id.program_title);
                holder.startTime = view.findViewById(R.id.start_time);
                holder.endTime = view.findViewById(R.id.end_time);
                holder.date = view.findViewById(R.id.date);
                holder.synopsis = view.findViewById(R.id.promgram_synopsis);
                holder.hdIcon = view.findViewById(R.id.hd);
                holder.programDetail = view.findViewById(R.id.program_detail);
                holder.reminderButton = view.findViewById(R.id.reminder_button);
                holder.recordButton = view.findViewById(R.id.record_button);
                holder.reminderButton.setOnClickListener(CatchUpScheduleFragment.this);
                holder.recordButton.setOnClickListener(CatchUpScheduleFragment.this);
                view.setTag(holder);
            } else {
                holder = (ScheduleViewHolder) view.getTag();
            }
            bindItem(position, holder);
            return view;
        }

        /**
         * Stores the tapped row and redraws all rows.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }

        /**
         * Enabled views report to the fragment at full opacity; disabled ones lose the listener
         * and are dimmed to 0.2.
         */
        private void setItemClickable(View itemView, boolean isClickable) {
            if (isClickable) {
                itemView.setEnabled(true);
                itemView.setOnClickListener(CatchUpScheduleFragment.this);
                itemView.setAlpha(1.0f);
                itemView.setClickable(true);
            } else {
                itemView.setEnabled(false);
                itemView.setOnClickListener(null);
                itemView.setAlpha(0.2f);
                itemView.setClickable(false);
            }
        }

        /**
         * Null holder fields tell it which layout it is binding, so one method serves all four row
         * types.
         */
        private void bindItem(int position, ScheduleViewHolder holder) {
            Schedule schedule = this.getItem(position);
            String channelId = schedule.getChannel().getId();
            // Looked up from the schedule's own channel, which in search mode can differ from the
            // fragment's; this local shadows the field.
            ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(channelId);
            if (DEBUG) {
                Logger.logDebug(TAG, "schedule.getPid()     :   " + schedule.getPid());
            }

            holder.programTitle.setText(schedule.getTitle(AppConfig.defaultLanguage));

            if (DEBUG) {
                Logger.logDebug(TAG, "schedule.getStart() : " + schedule.getStart());
                Logger.logDebug(TAG, "schedule.getEnd() : " + schedule.getEnd());
            }

            // Same zone and fallback as the filter, so start and end times read in GMT+07.
            TimeZone timezone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
            if (timezone.getRawOffset() == 0) timezone = TimeZone.getTimeZone("GMT+07");
            timeFormat.setTimeZone(timezone);
            holder.startTime.setText(timeFormat.format(new Date(schedule.getStart())));
            holder.endTime.setText(timeFormat.format(new Date(schedule.getEnd())));
            if (holder.date != null) {
                long startTime = schedule.getStart();
                String dateLabel = null;
                if (todayMillis <= startTime && startTime < todayMillis + ONE_DAY_MILLIS) {
                    dateLabel = getString(R.string.today);
                } else {
                    dateLabel = AmountFormatter.format(startTime, "EEE dd/MM").toUpperCase();
                }

                holder.date.setText(dateLabel);
            }

            holder.programDetail.setVisibility(View.GONE);
            // only the past item layout has a select view
            if (holder.selectView != null) {
                holder.selectView.setVisibility(View.GONE);
            }

            holder.hdIcon.setVisibility(schedule.isHd() ? View.VISIBLE : View.INVISIBLE);

            long currentTimeMillis = ServerClock.getInstance().currentServerMillis();

            if (holder.timeProgress != null) {
                long start = schedule.getStart();
                long end = schedule.getEnd();
                ProgressBar progressBar = holder.timeProgress;
                // Max is the program length and progress the time elapsed: a one-hour program
                // started 15 minutes ago gives 3,600,000 and 900,000.
                progressBar.setMax((int) (end - start));
                progressBar.setProgress((int) (currentTimeMillis - start));
            }

            if (holder.recordButton != null) {
                AuthManager.AccessLevel level = AuthManager.resolveLevel();
                // Only LEVEL3 sees the record button, and it is clickable only when the fragment's
                // channel allows live recording.
                if (level == AuthManager.AccessLevel.LEVEL3) {
                    setItemClickable(holder.recordButton, isLiveRecording);
                    holder.recordButton.setTag(schedule);
                    holder.recordButton.setVisibility(View.VISIBLE);
                } else {
                    holder.recordButton.setVisibility(View.INVISIBLE);
                }
            }

            if (holder.reminderButton != null) {
                holder.reminderButton.setTag(schedule);
                // Read from ReservationManager on every bind, so a recycled row never keeps
                // another row's tick.
                holder.reminderButton.setChecked(ReservationManager.getInstance().hasReservation(schedule.getId()));
            }

            if (holder.watchButton != null) {
                String id = schedule.getChannel().getId();
                ChannelProduct channel = ChannelManager.getInstance().getChannelProduct(id);
                // catch-up is only offered for programs that ended over two hours ago
                boolean catchUpEnabled = (channel != null) && channel.getCatchUpDuration() > 0;
                // With now at 12:00, a program ending 09:55 can be watched and one ending 10:30
                // cannot; the int product 7,200,000 fits.
                catchUpEnabled = catchUpEnabled && schedule.getEnd() < (currentTimeMillis - 1000 * 60 * 60 * 2);
                holder.watchButton.setEnabled(catchUpEnabled);
                holder.watchButton.setTag(schedule);
            }

            if (holder.tuneButton != null) {
                holder.tuneButton.setTag(schedule);
            }

            // Only past rows have a logo view, and it stays as it was when the schedule's channel
            // is unknown.
            if (holder.channelLogo != null && channelProduct != null) {
                String picUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(channelProduct.getChannel().getId(), getContext(), channelProduct.getService_id());
                Picasso.with(getContext()).load(picUrl).placeholder(R.drawable.drawable_transparent).into(holder.channelLogo);
            }

            if (holder.channelNumberDate != null) {
                // start_time is a text field parsed with the pattern shown, separate from the
                // millisecond getStart used above.
                long time = DateUtils2.parseMillis(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ");
                String day = DateUtils2.relativeDayLabel(time, getContext());
                holder.channelNumberDate.setText(day);
            }
        }

        /**
         * Marks the first program whose start and end enclose now, ends included and null entries
         * skipped, then scrolls one row above it: with the running program at 5 the list shows
         * from 4, with none from 0.
         */
        @Override
        public void setItems(Schedule[] items) {
            Logger.logDebug(TAG, "called setList()");
            long current = ServerClock.getInstance().currentServerMillis();
            currentIndex = -1;
            for (int i = 0; i < items.length; i++) {
                Schedule schedule = items[i];
                if (schedule != null && schedule.getStart() <= current && current <= schedule.getEnd()) {
                    Logger.logDebug(TAG, "mCurrentProgramIndex: start time"
                            + schedule.getStart() + " "  + schedule.getTitle());
                    Logger.logDebug(TAG, "mCurrentProgramIndex:" + i);
                    currentIndex = i;
                    break;
                }
            }

            Logger.logDebug(TAG, "mCurrentProgramIndex:" + currentIndex);
            listView.setSelection(Math.max(currentIndex - 1, 0));
            // max with -1 leaves currentIndex as it is, so the running row becomes the selected
            // and checked one.
            selectedPosition = Math.max(currentIndex, -1);
            listView.setItemChecked(selectedPosition, true);
            super.setItems(items);

            // Repeated after the items are replaced so the final position is the row above the
            // running program within the new data.
            listView.setSelection(Math.max(currentIndex - 1, 0));
        }
    }

    /**
     * One holder per inflated row; fields its layout lacks stay null and bindItem tests them.
     */
    static class ScheduleViewHolder {
        TextView programTitle;
        TextView startTime;
        TextView endTime;
        TextView date;
        TextView channelNumberDate;
        TextView synopsis;
        ProgressBar timeProgress;
        ImageView hdIcon;
        View programDetail;
        ImageView channelLogo;
        View watchButton;
        CheckBox reminderButton;
        View recordButton;
        View tuneButton;
        private View selectView;
    }
}
