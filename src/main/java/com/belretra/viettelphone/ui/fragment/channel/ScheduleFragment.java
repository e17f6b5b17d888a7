/*
 * Shows a horizontal strip of channels and, below it, the program schedule of the selected channel
 * for one chosen day, inside the hosting CastPlaybackActivity. onAttach stores the host,
 * onCreateView binds the views and titles the day, and onActivityCreated fills the day list and
 * calls loadChannels. loadChannels builds channelMap, sets up the channel strip, then calls
 * loadSchedules, which asks ApiClient for one day's schedules and installs a new
 * scheduleListAdapter on each success. Channel taps, the day picker and onChannelSelected all
 * reload through loadSchedules, using the shared channelId and dayOffset fields. Reminder toggling
 * goes through ReservationManager and redraws a ScheduleContentAdapter when it finishes.
 */
package com.belretra.viettelphone.ui.fragment.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.datetime.DateUtils2;
import app.datetime.ScheduleStatus;
import app.remote.ApiClient;
import app.signup.MessageDialog;
import app.signup.ProgressDialogFragment;
import app.support.ReservationManager;
import app.support.SessionManager;
import app.home.ui.VodDetailFragment;
import app.playback.CastPlaybackActivity;
import app.ui.adapter2.ChannelItemDecoration;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.response.ScheduleListRes;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.channel.ListChannelAdapter;
import com.belretra.viettelphone.adapter.channel.ScheduleContentAdapter;
import com.belretra.viettelphone.adapter.channel.ScheduleListAdapters;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class ScheduleFragment extends VodDetailFragment {
    /**
     * Offset that loadSchedules maps to today: the requested day is today plus DEFAULT_DAY minus
     * the offset, so 3 is today, 2 is tomorrow and 4 is yesterday.
     */
    public static final int DEFAULT_DAY = 3;
    public View rootView;
    public RecyclerView recyclerChannle, recyclerSchedule;
    public LinearLayout layoutDay;
    public View noScheduleView;
    /**
     * Schedules from the last successful load; each success replaces the list rather than merging
     * into it.
     */
    public ArrayList<Schedule> schedules;
    public FontTextView titleDay;
    public PinnedSectionListView pinnedSectionListView;
    public ScheduleListAdapters scheduleListAdapter;
    public CastPlaybackActivity host;
    /**
     * Day offset shared by the day title, the day picker and every schedule load; starts at today.
     */
    public int dayOffset = DEFAULT_DAY;
    public ListChannelAdapter channelAdapter;
    /**
     * Catch-up flag of the channel whose schedules were last requested, handed to each new
     * ScheduleListAdapters.
     */
    public boolean catchUp;
    public OnViewpagerUpdateListener pagerListener;
    public ArrayList<ChannelProduct> listChannels;
    /**
     * Number of the selected channel, written only through storeChannelNumber.
     */
    public String channelNumber;
    public String channelId;
    /**
     * Adapter position of the selected channel in the strip, compared with firstVisible and
     * lastVisible after each scroll and tap.
     */
    public int selectedPosition = 0;
    /**
     * Channels keyed by channel id, rebuilt by buildChannelMap; null until channels are loaded,
     * and loadSchedules and selectChannel return early while it is null.
     */
    public HashMap<String, Channel> channelMap;
    public int firstVisible = 0;
    public int lastVisible;
    public ProgressDialogFragment progressDialog = null;

    public interface OnViewpagerUpdateListener {
        void onViewpagerUpdate();
    }

    /**
     * Spinner adapter over day labels: the closed spinner always shows the label at selectedIndex,
     * and the dropdown marks that row with an icon.
     */
    public class DaySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        public final Context context;
        public ArrayList<String> days;
        public int selectedIndex = 0;

        /**
         * i becomes the initial selectedIndex and must be a valid index into items, because
         * getView reads the label at that index.
         */
        public DaySpinnerAdapter(int i, Context context, ArrayList<String> items) {
            this.days = items;
            this.context = context;
            selectedIndex = i;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Redraws the spinner so both the closed view and the dropdown mark follow the new index.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            DaySpinnerAdapter.this.notifyDataSetChanged();
        }

        public int getCount() {
            return days.size();
        }

        public View getDropDownView(int i, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflator = LayoutInflater.from(context);
                view = inflator.inflate(R.layout.item_spinner, parent, false);
            }
            TextView label = view.findViewById(com.facebook.R.id.text);
            ImageView imv = view.findViewById(R.id.imv_select);
            View line = view.findViewById(R.id.line);
            // The divider is hidden only under the last row.
            if (i == days.size() - 1) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            label.setText(days.get(i));
            imv.setVisibility((i == selectedIndex) ? View.VISIBLE : View.GONE);
            return view;
        }

        public Object getItem(int i) {
            return days.get(i);
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflator = LayoutInflater.from(context);
                view = inflator.inflate(R.layout.item_spinner_top, viewGroup, false);
            }

            TextView label = view.findViewById(R.id.text_top);
            // The position argument is not used: the closed spinner shows the selected day
            // whatever row it is asked for.
            label.setText(days.get(selectedIndex));
            return view;
        }

        public long getItemId(int position) {
            return (long) position;
        }
    }

    /**
     * Sets up the channel strip and the schedule list layout; both branches of loadChannels call
     * it after channelMap is built.
     */
    private void setupChannelAndScheduleViews() {
        final LinearLayoutManager channelLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager scheduleLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager listLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        final ChannelProduct selectedFromMe = ChannelManager.getInstance().getCurrentChannel();
        // The adapter and its click handler are created only once, and channelId is seeded from
        // ChannelManager's current channel only on that first call.
        if (channelAdapter == null) {
            if (selectedFromMe != null) {
                channelId = selectedFromMe.getChannel().getId();
                channelNumber = selectedFromMe.getChannelNumber();
            }

            lastVisible = channelLayoutManager.findLastVisibleItemPosition();
            channelAdapter = new ListChannelAdapter(new ListChannelAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ChannelProduct item, int position) {
                    // Taps are ignored until a first schedule load has created
                    // scheduleListAdapter.
                    if (scheduleListAdapter == null) return;
                    selectedPosition = position;
                    channelNumber = item.getChannelNumber();
                    firstVisible = channelLayoutManager.findFirstVisibleItemPosition();
                    lastVisible = channelLayoutManager.findLastVisibleItemPosition();
                    // storeChannelNumber does not use its flag, so both branches only record the
                    // tapped channel's number.
                    if (isOutsideVisibleRange(selectedPosition, firstVisible, lastVisible)) {
                        storeChannelNumber(true, channelNumber);
                    } else {
                        storeChannelNumber(false, channelNumber);
                    }
                    channelId = item.getChannel().getId();
                    // The new channel's schedules load for the day already chosen, not for today.
                    loadSchedules(channelId, getCurrentDayOffset());
                    centerChannelAt(position);
                    scheduleListAdapter.notifyDataSetChanged();
                    // pagerListener must have been set through setPagerListener before any tap,
                    // because it is called directly here.
                    pagerListener.onViewpagerUpdate();
                }
            });

        }
        recyclerChannle.setLayoutManager(channelLayoutManager);
        recyclerChannle.addItemDecoration(new ChannelItemDecoration(getContext()));
        recyclerChannle.setAdapter(channelAdapter);
        // After each scroll state change the visible range is read again, so the selection check
        // uses the current first and last items.
        recyclerChannle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                firstVisible = channelLayoutManager.findFirstVisibleItemPosition();
                lastVisible = channelLayoutManager.findLastVisibleItemPosition();
                if (isOutsideVisibleRange(selectedPosition, firstVisible, lastVisible)) {
                    storeChannelNumber(true, channelNumber);
                } else {
                    storeChannelNumber(false, channelNumber);
                }
            }
        });

        // The adapter returns the position of channelId, which is then used for centering.
        selectedPosition = channelAdapter.selectChannel(channelId);

        // Centering happens only when ChannelManager has a current channel.
        if (selectedFromMe != null) {
            storeChannelNumber(false, selectedFromMe.getChannelNumber());
            centerChannelAt(selectedPosition);
        }

        // Schedules list vertically; loadSchedules sets the adapter later.
        recyclerSchedule.setLayoutManager(listLayout);

    }

    public int getCurrentDayOffset() {
        return dayOffset;
    }


    /**
     * Redraws both lists only once channels are loaded and a schedule load has created
     * scheduleListAdapter; otherwise does nothing.
     */
    public void refreshAdapters() {
        if (ChannelManager.getInstance().isLoaded()) {
            if (scheduleListAdapter == null) {
                return;
            }
            if (channelAdapter != null) {
                channelAdapter.refresh();
            }
            if (scheduleListAdapter != null) {
                scheduleListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Redraws only the channel strip, and only after channels are loaded.
     */
    public void notifyChannelAdapter() {
        if (ChannelManager.getInstance().isLoaded()) {
            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The dialog opens on the current dayOffset; choosing a row makes it the new offset, retitles
     * the day and reloads the current channel's schedules.
     */
    public void showDayPicker() {
        ScheduleDayFragmentDialog dialog = new ScheduleDayFragmentDialog();
        dialog.setPosition(dayOffset);
        dialog.setOnActionListener(new ScheduleDayFragmentDialog.OnActionListener() {
            @Override
            public void onPositionSelected(int position) {
                Log.d("DEBUG_A", "onAction: " + position);
                dayOffset = position;
                updateDayTitle();
                loadSchedules(channelId, ScheduleFragment.this.dayOffset);
            }
        });
        dialog.show(getFragmentManager(), ScheduleDayFragmentDialog.class.getName());
    }

    public void updateDayTitle() {
        // The day list is filled on demand because onCreateView calls this before
        // onActivityCreated runs initDays.
        if (ChannelManager.getInstance().getDays() == null || ChannelManager.getInstance().getDays().isEmpty()) {
            ChannelManager.getInstance().initDays();
        }
        final String day = ChannelManager.getInstance().getDayLabel(dayOffset);
        titleDay.setText(day);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Days are initialised again here, before channels and the first schedules load.
        ChannelManager.getInstance().initDays();
        loadChannels();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CastPlaybackActivity, otherwise the cast throws; centerChannelAt and
        // onChannelSelected use it.
        host = (CastPlaybackActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("DEBUG_B", "ScheduleFragment onCreateView");
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        recyclerChannle = rootView.findViewById(R.id.recyclerChannel);
        recyclerSchedule = (RecyclerView) rootView.findViewById(R.id.recycler_schedule);
        noScheduleView = rootView.findViewById(R.id.none_schedule_view);
        layoutDay = rootView.findViewById(R.id.layoutDay);
        titleDay = rootView.findViewById(R.id.titleDay);
        pinnedSectionListView = rootView.findViewById(R.id.list_schedule);
        pinnedSectionListView.setShadowVisible(false);
        layoutDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayPicker();
            }
        });
        // Titles the day before any data loads, using the initial dayOffset.
        updateDayTitle();
        return rootView;
    }

    // Scrolls so that the 72dp channel cell at the given position sits in the middle of the screen.
    private void centerChannelAt(int position) {
        final DisplayMetrics metrics = new DisplayMetrics();
        host.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int totalWidth = metrics.widthPixels;
        float itemWidth = 72.0F;
        // Example: a 1080px wide screen at density 3 gives 540 - 3 * 72 / 2 = 540 - 108 = 432, so
        // the cell's left edge lands 432px from the start of the strip.
        int centeredX = (int) (totalWidth / 2 - metrics.density * itemWidth / 2.0F);
        ((LinearLayoutManager) recyclerChannle.getLayoutManager()).scrollToPositionWithOffset(position,centeredX);
    }

    /**
     * Uses ChannelManager's cached list when it is loaded; otherwise it fetches the list and
     * continues in the callback. Both paths build channelMap before setting up views, because
     * loadSchedules and selectChannel need the map.
     */
    private void loadChannels() {
        if (ChannelManager.getInstance().isLoaded()) {
            listChannels = ChannelManager.getInstance().getChannelList();
            buildChannelMap(listChannels);
            channelId = ChannelManager.getInstance().getCurrentChannelId();
            setupChannelAndScheduleViews();
            loadSchedules(channelId, getCurrentDayOffset());
        } else {
            ChannelManager.getInstance().loadChannels(new ChannelManager.OnChannelCallback() {
                @Override
                public void onChannelsLoaded(ArrayList<ChannelProduct> channels) {
                    listChannels = channels;
                    buildChannelMap(listChannels);
                    setupChannelAndScheduleViews();
                    // In the fetched path channelId is not read from getCurrentChannelId, so it
                    // comes from the first setup call or from an earlier selectChannel.
                    loadSchedules(channelId, getCurrentDayOffset());
                }

                @Override
                public void onError(ApiError error) {
                    // On a failed fetch the loading indicator is hidden and no views are set up.
                    hideLoading();
                }

                @Override
                public void onFailed(int pageCount) {
                    hideLoading();
                }

                @Override
                public void onLoading(boolean mode) {

                }
            });
        }
    }

    /**
     * Only stores the offset; the title and the schedules change at the next load.
     */
    public void setDayOffset(int offset) {
        dayOffset = offset;
    }

    /**
     * Records the id even before channels load, so later loads can use it. Once loaded, the id
     * must be a key of channelMap, because the channel found there is dereferenced. Unlike
     * onChannelSelected, it neither reloads schedules nor touches the host.
     */
    public void selectChannel(String id) {
        channelId = id;
        if (channelMap == null) return;
        final Channel channel = channelMap.get(channelId);
        final ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(channel.getId());
        selectedPosition = channelAdapter.selectChannel(channelId);

        if (channelProduct != null) {
            storeChannelNumber(false, channelProduct.getChannelNumber());
            centerChannelAt(selectedPosition);
        }
    }

    /**
     * Prepares the host's playback, reloads schedules for the current day, then selects and
     * centers the channel in the strip. Any exception, such as an id missing from channelMap, is
     * logged and swallowed, so the steps after it do not run.
     */
    public void onChannelSelected(String channelId) {
        try {
            host.preparePlayback();
            this.channelId = channelId;
            loadSchedules(channelId, getCurrentDayOffset());
            final Channel channel = channelMap.get(channelId);
            final ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(channel.getId());
            selectedPosition = channelAdapter.selectChannel(channelId);

            if (channelProduct != null) {
                storeChannelNumber(false, channelProduct.getChannelNumber());
                centerChannelAt(selectedPosition);
            }
        } catch (Exception e) {
            Log.e("Channel Error", "Channel Error: " + e.getMessage());
        }
    }

    /**
     * One map is reused across loads; if a channel id repeats, the last entry wins.
     */
    private void buildChannelMap(ArrayList<ChannelProduct> list) {
        if (channelMap == null) {
            channelMap = new HashMap<>();
        } else {
            channelMap.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            channelMap.put(list.get(i).getChannel().getId(), list.get(i).getChannel());
        }
    }

    /**
     * Only the one-argument click does anything; the overload with a click mode is empty.
     */
    public ScheduleListAdapters.OnItemClickListener scheduleClickListener = new ScheduleListAdapters.OnItemClickListener() {
        @Override
        public void onScheduleClick(Schedule schedule, int clickMode) {

        }

        @Override
        public void onScheduleClick(Schedule schedule) {
            final int scheduleStatus = ScheduleStatus.getStatus(schedule);
            // Only an airing schedule on a catch-up channel updates the playable list.
            if (scheduleStatus == 1) {
                // The schedule's channel must be in channelMap, because its catch-up state is read
                // from the map entry directly.
                if (channelMap.get(schedule.getChannel().getId()).getCatchUpState()) {
                    GlobalInfo.setSchedules(scheduleListAdapter.getPlayableSchedules());
                }
            }
        }
    };

    public void loadSchedules(String channelId, int offset) {
        // Nothing loads without a channel id, before channelMap exists, or for the id "0".
        if (channelId == null || channelMap == null || channelId.equalsIgnoreCase("0")) return;
        // Whole day, DEFAULT_DAY - offset days from today.
        Calendar cal = Calendar.getInstance();
        // Calendar field 6 is DAY_OF_YEAR, so offset 3 loads today and offset 5 loads two days
        // ago; fields 11 to 14 are hour of day, minute, second and millisecond, zeroed here to get
        // midnight.
        cal.add(6, DEFAULT_DAY - offset);
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        long begin = cal.getTimeInMillis();
        // The same date is then moved to 23:59:59 to end the window.
        cal.set(11, 23);
        cal.set(12, 59);
        cal.set(13, 59);
        cal.set(14, 59);

        long end = cal.getTimeInMillis();
        // A channel missing from the map counts as not catch-up.
        catchUp = (channelMap.get(channelId) != null) ? channelMap.get(channelId).getCatchUpState() : false;


        ApiClient.getInstance().getSchedules(channelId, begin, end, 10000, new WindmillCallback() {
            @Override
            public void onSuccess(Object res) {
                // Responses that arrive after the activity is gone or finishing are dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                ScheduleListRes scheduleList = (ScheduleListRes) res;
                schedules = scheduleList.getData();

                if (schedules == null || schedules.isEmpty()) {
                    noScheduleView.setVisibility(View.VISIBLE);
                    recyclerSchedule.setVisibility(View.GONE);
                } else {
                    noScheduleView.setVisibility(View.GONE);
                    recyclerSchedule.setVisibility(View.VISIBLE);
                }

                // A fresh adapter replaces the old one on every success, even when the list is
                // empty.
                scheduleListAdapter = new ScheduleListAdapters(schedules, catchUp, scheduleClickListener);
                recyclerSchedule.setAdapter(scheduleListAdapter);
                // findLiveScheduleIndex returns the live index when it is above 4, so the list
                // scrolls to 4 rows before it. For a live index from 0 to 4 it returns index + 4,
                // so the scroll lands on the live row itself. Example: live at 9 scrolls to 5;
                // live at 2 scrolls to 2.
                recyclerSchedule.getLayoutManager().scrollToPosition(findLiveScheduleIndex(schedules) - 4);
            }

            @Override
            public void onError(ApiError error) {
                // The previous adapter stays set but is hidden behind the empty view.
                noScheduleView.setVisibility(View.VISIBLE);
                recyclerSchedule.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                noScheduleView.setVisibility(View.VISIBLE);
                recyclerSchedule.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Adds or removes a reminder for the schedule; a user who is not logged in is sent to login
     * pairing instead. The schedule's channel must have a ChannelProduct whose service id is
     * numeric, since it is parsed with Integer.parseInt.
     */
    private void toggleReminder(final Schedule schedule, final ScheduleContentAdapter adapter) {
        if (!SessionManager.getInstance().isLoggedIn()) {
            hideLoading();
            showLoginPairing(false);
            return;
        }

        final Channel target = schedule.getChannel();
        final ChannelProduct channelProduct = ChannelManager.getInstance().getChannelProduct(target.getId());

        String quality;
        if (schedule.isHd()) {
            quality = getString(R.string.hd);
        } else {
            quality = getString(R.string.sd);
        }
        int serviceId = Integer.parseInt(channelProduct.getService_id());
        final Reservation reservation = new Reservation(target.getId(), schedule.getId(), serviceId, 0,
                schedule.getTitle(), quality, schedule.getStart(), schedule.getEnd());
        // An existing reminder for this schedule is removed, because the new reservation is passed
        // as the second argument. On an error or a failure on either branch the list is redrawn
        // from the stored reminders and the user is told.
        if (ReservationManager.getInstance().hasReservation(schedule.getId())) {
            ReservationManager.getInstance().updateReservations(null, reservation, new WindmillCallback() {
                @Override
                public void onSuccess(Object res) {
                    String title = getString(R.string.schedule_reminder_button);
                    String message = getString(R.string.noti_canceled_watch, reservation.getTitle(AppConfig.language));
                    MainApplication.makeToast(getActivity(), title, message, false).show();
                    // Redrawing makes the list show the reminder state that is now stored.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError error) {
                    showReminderError(adapter, error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    showReminderError(adapter, null);
                }
            });
        } else {
            // When a new reminder has the same start time as a stored one, the user is asked
            // before anything changes.
            final Reservation existing = ReservationManager.getInstance().findByStartTime(reservation.getStartTime());
            if (existing != null) {
                showOverlapDialog(existing, reservation, adapter);
            } else {
                ReservationManager.getInstance().updateReservations(reservation, null, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object res) {
                        String title = getString(R.string.schedule_reminder_button);
                        String message = getString(R.string.noti_reserved_watch, reservation.getTitle(AppConfig.language));
                        MainApplication.makeToast(ScheduleFragment.this.getActivity(), title, message, false).show();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {
                        showReminderError(adapter, error);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        showReminderError(adapter, null);
                    }
                });
            }
        }
    }

    /**
     * The list is redrawn first so the reminder mark goes back to the stored state. A null error
     * means a network failure and shows the network dialog instead of the API error.
     */
    private void showReminderError(ScheduleContentAdapter adapter, ApiError error) {
        adapter.notifyDataSetChanged();
        if (error != null) {
            MainApplication.showError(getActivity(), getChildFragmentManager(), error);
        } else {
            MainApplication.showNetworkErrorDialog(getActivity(), getChildFragmentManager(), null);
        }
    }

    /**
     * Asks whether to swap the existing reminder for the new one. The positive button passes the
     * new reservation first and the existing one second, the same order the other branches use for
     * adding and removing.
     */
    public void showOverlapDialog(final Reservation existing, final Reservation reservation, final ScheduleContentAdapter adapter) {
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.KEY_TITLE, getString(R.string.overlapped_popup_title));
        args.putString(MessageDialog.KEY_MESSAGE, getString(R.string.overlapped_popup_desc, existing.getTitle(AppConfig.language)));
        args.putString(MessageDialog.KEY_POSITIVE, getString(R.string.yes));
        args.putString(MessageDialog.KEY_NEGATIVE, getString(R.string.no));
        dialog.setArguments(args);
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    ReservationManager.getInstance().updateReservations(reservation, existing, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object res) {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(ApiError error) {
                            showReminderError(adapter, error);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            showReminderError(adapter, null);
                        }
                    });
                } else if (v.getId() == R.id.button2) {
                    dialog.dismiss();
                }
                // The dialog closes after any button, without waiting for the update to finish.
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }

    // Index used to scroll the list near the schedule that is airing now.
    private int findLiveScheduleIndex(ArrayList<Schedule> schedules) {

        // When no schedule is airing, the result is size - 10, and the caller subtracts 4 more;
        // for 30 schedules that scrolls to 16.
        int currentSchedule = schedules.size() - 10;
        // The search runs from the end, so if several schedules overlap the current time the last
        // one is chosen.
        for (int index = schedules.size() - 1; index >= 0; --index) {
            if (isAiringNow(schedules.get(index).getStart_time(), schedules.get(index).getEnd_time())) {
                if (index > 4) currentSchedule = index;
                else currentSchedule = index + 4;
                break;
            }
        }
        return currentSchedule;
    }

    /**
     * Both bounds are inclusive, so a schedule that ends exactly now still counts as airing.
     */
    public boolean isAiringNow(String start, String end) {
        long from = DateUtils2.parseMillis(start, "yyyy-MM-dd'T'HH:mm:ssZ");
        long to = DateUtils2.parseMillis(end, "yyyy-MM-dd'T'HH:mm:ssZ");
        long now = new Date().getTime();
        return now >= from && now <= to;
    }

    /**
     * True when the position is before the first or after the last visible item; the two bounds
     * themselves count as visible.
     */
    private boolean isOutsideVisibleRange(int position, int first, int last) {
        return first > position || last < position;
    }

    /**
     * Only records the number; the flag and the parameter name do not change what is stored.
     */
    private void storeChannelNumber(boolean questionMark, String schedules) {
        this.channelNumber = schedules;
    }

    /**
     * The listener is called after every channel tap in the strip.
     */
    public void setPagerListener(OnViewpagerUpdateListener pagerListener) {
        this.pagerListener = pagerListener;
    }


}
