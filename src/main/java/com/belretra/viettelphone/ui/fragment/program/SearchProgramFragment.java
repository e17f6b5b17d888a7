/*
 * Shows the schedule hits of a search result as a list of program rows, and lets the user tune to
 * live programs, replay ended ones and set or cancel reminders. A caller hands over the result
 * through setSearchResult. onViewCreated then binds ProgramAdapter to the list and renders the
 * stored result, and loadMore renders it again. The adapter sorts each row into past, live or
 * upcoming against the server clock and passes button taps back through its onItemClickAdapter
 * callback. The fragment routes those taps to playback or to toggleReminder, which checks the
 * channel list, the login and the channel product before changing reservations through
 * ReservationManager.
 */
package com.belretra.viettelphone.ui.fragment.program;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import app.ui.adapter.ObjectArrayAdapter;
import app.signup.ProgressDialogFragment;
import app.signup.MessageDialog;
import app.support.SessionManager;
import app.support.AppSession;
import app.support.ServerClock;
import app.support.ReservationManager;
import app.datetime.Logger;
import app.datetime.FontUtil;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.playback.CastPlaybackActivity;
import app.core.common.application.MainApplication;
import app.core.common.AppConfig;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.SearchCategoryBase;
import com.belretra.viettelottcommons.resource.SearchScheduleCategory;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * Program search results.
 */
public class SearchProgramFragment extends ListFragment implements View.OnClickListener, ScrollCallback, AbsListView.OnScrollListener{

    public static final String FRAGMENT_NAME = SearchProgramFragment.class.getName();
    public static final String TAG = SearchProgramFragment.class.getSimpleName();
    public static final String SEARCH_PARAM = "PARAM_SEARCH";
    public static final String ENTRY_PATH_PARAM = "PARAM_ENTRY_PATH";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, which fits in an int because the product
     * stays well below Integer.MAX_VALUE.
     */
    public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Set in onAttach from the host activity; the back button calls onBackPressed through it.
     */
    public FragmentActivity activity;
    public ProgramAdapter adapter;



    /**
     * Stays null until setSearchResult is called; while it is null, redisplayResults does nothing.
     */
    public SearchResultRes searchResult = null;
    /**
     * Holds the schedule list taken from the last rendered result, the same list whose items were
     * copied into the adapter.
     */
    public ArrayList<Schedule> schedules;


    /**
     * Adds five to loadedCount, then rebuilds the rows from the stored search result through
     * redisplayResults.
     */
    @Override
    public void loadMore() {
        loadedCount += 5;
        redisplayResults();
    }

    /**
     * totalCount takes the category total reported by the server on each render; totalItems takes
     * the adapter item count reported by every onScroll call.
     */
    public int totalCount = 0;
    public int totalItems = 0;
    public int loadedCount = 0;


    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) reads index 0 and Saturday (7)
     * reads index 6; the entries must stay in Sunday-first order for formatAirDate to name the
     * right day.
     */
    public static int WEEKDAY_NAMES[] = {
            R.string.str_sundayNormal,
            R.string.str_mondayNormal,
            R.string.str_tuesdayNormal,
            R.string.str_wednesdayNormal,
            R.string.str_thursday,
            R.string.str_fridayNormal,
            R.string.str_saturdayNormal,
    };
    public ListView listView;
    public ProgressDialogFragment pendingCall = null;
    /**
     * Local midnight of the day the fragment was attached, computed by setStartOfToday.
     */
    public long dayStartMillis;

    /**
     * Caches a row's child views and is stored as the row view's tag, so a recycled convertView is
     * rebound without repeating the findViewById lookups.
     */
    public static class ItemViewHolder {

        public View likeLayout;
        public View alarmLayout;
        public View dividerView;
        public View rootView;
        public TextView channelNumberView;
        public ImageView channelLogo;
        public TextView channelName;
        public TextView channelNumberText;
        public TextView programTitle;
        public TextView startTime;
        public TextView endTime;
        public ProgressBar timeProgress;
        public ImageView channelIcon;
        public ImageView favoriteIcon;
        public LinearLayout hdLayout;
        public ImageView hdIcon;
        public ImageView nowIcon;
        public ImageView ratingIcon;
        public Button watchButton;
        public Button tuneButton;
        public CheckBox reminderCheckBox;
        public TextView subtitleText;
        public TextView dateText;
        public TextView reminderText;
        public ImageView detailIcon;
        public ImageView channelBackgroundIcon;
        public ImageView nowLayout;
        public View selectView;
    }

    /**
     * Binds each Schedule to an item_search_program row: the channel number and logos, the air
     * date, the favorite and reminder state, the times, and one action control chosen by the row's
     * timing.
     */
    public static class ProgramAdapter extends ObjectArrayAdapter<Schedule> {

        /**
         * View type values must lie between 0 and getViewTypeCount() - 1, because ListView uses
         * them as indexes into its recycling pools.
         */
        public static final int VIEW_TYPE_PAST = 0;
        public static final int VIEW_TYPE_LIVE = 1;
        public static final int VIEW_TYPE_ALARM = 2;
        public static final int VIEW_TYPE_UPCOMING = 3;

        /**
         * Formats start and end in 24-hour hours and minutes using the device's default time zone;
         * one instance serves every row.
         */
        public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        public onItemClickAdapter callback;
        public Context context;

        /**
         * The value -1 means that no row is highlighted; the highlight itself is applied in
         * getView.
         */
        public int selectedPosition = -1;
        public ProgramAdapter(LayoutInflater inflater) {
            super(inflater);
        }


        @Override
        public int getViewTypeCount() {
            // Four pools keep a recycled row within its own view type, so a past row's layout is
            // not handed to a live row.
            return 4;
        }

        /**
         * Compares the schedule with server time, not device time. For example, at 20:00 a
         * 19:30–20:30 program is live, one starting at 21:00 is upcoming, and one ending at 19:59
         * is past. A start or end exactly equal to now counts as live.
         */
        @Override
        public int getItemViewType(int position) {
            Schedule schedule = getItem(position);
            long now = ServerClock.getInstance().currentServerMillis();
            if (schedule.getStart() > now) {
                return VIEW_TYPE_UPCOMING;
            }
            if (schedule.getEnd() < now) {
                return VIEW_TYPE_PAST;
            }
            return VIEW_TYPE_LIVE;
        }


        /**
         * Reuses or inflates a row, then binds it in two ways. When the channel product is
         * unknown, only the title and times are shown. Otherwise the full binding runs: logos, air
         * date, favorite and reminder badges, then the action control for the row's view type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);

            final ItemViewHolder holder;
            // A fresh row gets a new holder, and the shared listener is attached once here;
            // recycled rows already carry both through their tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_search_program, parent, false);

                holder = new ItemViewHolder();
                holder.channelNumberView = convertView.findViewById(R.id.number);
                holder.channelLogo = convertView.findViewById(R.id.channel_logo);
                holder.channelName = convertView.findViewById(R.id.channel_name);
                holder.programTitle = convertView.findViewById(R.id.program_title);
                holder.startTime = convertView.findViewById(R.id.start_time);
                holder.endTime = convertView.findViewById(R.id.end_time);
                holder.timeProgress = convertView.findViewById(R.id.time_progress);
                holder.hdLayout = convertView.findViewById(R.id.layoutHd);
                holder.ratingIcon = convertView.findViewById(R.id.rating);
                holder.hdIcon = convertView.findViewById(R.id.hd);
                holder.watchButton = convertView.findViewById(R.id.watch_button);
                holder.tuneButton = convertView.findViewById(R.id.tune_button);
                holder.reminderCheckBox = convertView.findViewById(R.id.reminder_button);
                // A tap on the reminder, Tune or Watch reaches the fragment like one on the alarm row.
                View.OnClickListener toFragment = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires setCallback to have been called first; the fragment does this
                        // in onViewCreated before any row can be tapped.
                        callback.onViewClicked(v);
                    }
                };
                holder.reminderCheckBox.setOnClickListener(toFragment);
                holder.watchButton.setOnClickListener(toFragment);
                holder.tuneButton.setOnClickListener(toFragment);
                holder.nowIcon = convertView.findViewById(R.id.imgNow);
                holder.channelBackgroundIcon = convertView.findViewById(R.id.imv_bg_channel_icon);
                holder.channelIcon = convertView.findViewById(R.id.imv_channel_icon);
                holder.favoriteIcon = convertView.findViewById(R.id.imv_channel_heart);
                holder.channelNumberText = convertView.findViewById(R.id.txt_channel_number);
                holder.dateText = convertView.findViewById(R.id.txtdate);
                holder.likeLayout = convertView.findViewById(R.id.layout_like);
                holder.alarmLayout = convertView.findViewById(R.id.layout_alarm);
                holder.detailIcon = convertView.findViewById(R.id.imv_detail);
                holder.reminderText = convertView.findViewById(R.id.txt_remider);
                holder.nowLayout = convertView.findViewById(R.id.layout_now);
                holder.selectView = convertView.findViewById(R.id.selectView);
                // The highlight is applied only when a row is first inflated, comparing
                // selectedPosition with the position being built.
                if(selectedPosition == position){
                    holder.selectView.setVisibility(View.VISIBLE);
                }else{
                    holder.selectView.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
             // Kept on the adapter so that the Picasso loads and the favorite-limit toast in the
             // click callbacks have a Context.
             context = convertView.getContext();

            final Schedule schedule = getItem(position);
            // Replaced on every bind, so a recycled row reports the schedule and position it
            // currently shows rather than the ones it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onScheduleItemClicked(schedule, position);

                }
            });

            // Without a channel product, the row shows only its title and times, and its action
            // controls are hidden.
            final ChannelProduct product = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
            if (product == null) {
                holder.programTitle.setText(schedule.getTitle(AppConfig.language));
                holder.startTime.setText(timeFormat.format(new Date(schedule.getStart())));
                holder.endTime.setText(timeFormat.format(new Date(schedule.getEnd())));
                holder.watchButton.setVisibility(View.GONE);
                holder.tuneButton.setVisibility(View.GONE);
                holder.reminderCheckBox.setVisibility(View.GONE);
                holder.likeLayout.setOnClickListener(null);
                holder.alarmLayout.setOnClickListener(null);
                return convertView;
            }

            Logger.logDebug(TAG, "success channel info ");
            // The channel number fills both the number view and the text beside the channel icon.
            holder.channelNumberView.setText(product.getChannelNumber());

            Picasso picasso = Picasso.with(context);
            // Picasso loads the horizontal channel picture into the logo asynchronously; a later
            // into() on the same ImageView takes over when the row is recycled.
            picasso.load(ImageUrlProvider.getInstance().getHorizontalPictureUrl(product.getChannel().getId())).into(holder.channelLogo);

            holder.channelNumberText.setText(product.getChannelNumber());
            picasso.load(ImageUrlProvider.getInstance().getPictureUrlWithIcon(product.getChannel().getId(),context, product.getService_id()))
                    .into(holder.channelIcon);

            // The schedule's start_time string is parsed with a numeric zone offset into epoch
            // milliseconds. formatAirDate then turns that value into "today", "yesterday",
            // "tomorrow" or day.month with the weekday.
            holder.dateText.setText(formatAirDate(DateUtils2.parseMillis(schedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ssZ"),context));

            // The favorite state selects both the heart icon and the cover drawn behind the
            // channel icon, so the two always agree.
            if(ChannelManager.getInstance().isFavorite(product.getChannel().getId())){
                holder.favoriteIcon.setImageResource(R.mipmap.btn_favor_on);
                holder.channelBackgroundIcon.setImageResource(R.mipmap.thumb_cover_favor_on);
            }else{
                holder.favoriteIcon.setImageResource(R.mipmap.btn_favor_off);
                holder.channelBackgroundIcon.setImageResource(R.mipmap.thumb_cover_favor_off);
            }

            // The countdown appears only for reserved schedules, and is hidden when timeUntil
            // reports "Over12" (12 hours or more away, or already started).
            if(ReservationManager.getInstance().hasReservation(schedule.getId())) {
                holder.detailIcon.setImageResource(R.drawable.icon_list_alarm_on);
                holder.reminderText.setVisibility(View.VISIBLE);
                String time = SearchProgramFragment.timeUntil(schedule.getStart_time());
                if(time.equalsIgnoreCase("Over12")){
                    holder.reminderText.setVisibility(View.GONE);
                }else{
                    holder.reminderText.setText(time);
                }


            }else{
                holder.detailIcon.setImageResource(R.mipmap.icon_list_alarm_off);
                holder.reminderText.setVisibility(View.GONE);

            }

            // Reads the favorite state at tap time rather than at bind time, so a second tap after
            // a successful change goes the other way. Each success calls notifyDataSetChanged,
            // which rebinds the hearts.
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ChannelManager.getInstance().isFavorite(product.getChannel().getId())){
                    ArrayList<String> channelIds =new ArrayList<>();
                    channelIds.add(product.getChannel().getId());
                    AppSession.getInstance().removeFavoriteChannels(channelIds, new WindmillCallback() {
                        @Override
                        public void onError(ApiError apiError) {

                        }

                        @Override
                        public void onFailure(Call call, Throwable cause) {

                        }

                        @Override
                        public void onSuccess(Object o) {
                            notifyDataSetChanged();
                        }
                    });


                }else{
                    // Adding sends the whole Channel, while removing sends a one-element list of
                    // ids.
                    AppSession.getInstance().addFavoriteChannel(product.getChannel(), new WindmillCallback() {
                        @Override
                        public void onError(ApiError apiError) {
                             String message = MainApplication.getErrorMessage(apiError);
                            // Only the channel-limit message, in either of its two languages, is
                            // shown as a toast; every other error and network failure leaves the
                            // row unchanged with no message.
                            if(message.equalsIgnoreCase("You can only add limit 60 Channels") || message.equalsIgnoreCase("Bạn chỉ có thể thêm tối đa 60 kênh")){
                                MainApplication.makeToast(context, null, message, false).show();
                            }

                        }

                        @Override
                        public void onSuccess(Object o) {
                            notifyDataSetChanged();

                        }

                        @Override
                        public void onFailure(Call call, Throwable cause) {

                        }
                    });
                    }
                }
            });
            // Stores the schedule as the layout's tag, because toggleReminder reads the schedule
            // from the clicked view. The id is neither Watch nor Tune, so the fragment treats this
            // tap as a reminder toggle.
            holder.alarmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag(schedule);
                    callback.onViewClicked(v);
                }
            });

            holder.programTitle.setText(schedule.getTitle(AppConfig.language));
            holder.startTime.setText(timeFormat.format(new Date(schedule.getStart())));
            holder.endTime.setText(timeFormat.format(new Date(schedule.getEnd())));
            holder.ratingIcon.setVisibility(View.VISIBLE);
            holder.ratingIcon.setImageResource(R.drawable.icon_detail_age_all);

            // INVISIBLE rather than GONE keeps the HD badge's space, so titles line up whether or
            // not a row is HD.
            holder.hdLayout.setVisibility(schedule.isHd() ? View.VISIBLE : View.INVISIBLE);

            // Read again here so the catch-up check below uses the same clock that chose the view
            // type.
            long now = ServerClock.getInstance().currentServerMillis();

            // All three controls are hidden first, because a recycled row keeps the visibility of
            // its previous binding. Each branch then reveals only its own control.
            holder.watchButton.setVisibility(View.GONE);
            holder.tuneButton.setVisibility(View.GONE);
            holder.reminderCheckBox.setVisibility(View.GONE);


            // Past rows get Watch, live rows get the now badge and Tune with the alarm area
            // hidden, and every other type gets the reminder checkbox.
            if (viewType == VIEW_TYPE_PAST) {
                holder.watchButton.setVisibility(View.VISIBLE);
            } else if (viewType == VIEW_TYPE_LIVE) {
                holder.nowLayout.setVisibility(View.VISIBLE);
                holder.alarmLayout.setVisibility(View.GONE);
                holder.tuneButton.setVisibility(View.VISIBLE);
            } else if (viewType == VIEW_TYPE_ALARM) {
                holder.reminderCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.nowLayout.setVisibility(View.GONE);
                holder.alarmLayout.setVisibility(View.GONE);
                holder.reminderCheckBox.setVisibility(View.VISIBLE);
            }

            // The tag lets toggleReminder recover the schedule from the clicked checkbox. The
            // checked state is always reset from ReservationManager, so a tap that fails is undone
            // on the next rebind.
            if (holder.reminderCheckBox != null) {
                holder.reminderCheckBox.setTag(schedule);
                holder.reminderCheckBox.setChecked(ReservationManager.getInstance().hasReservation(schedule.getId()));
            }

               if (holder.watchButton != null) {
                // catch-up is offered only for programs that ended more than two hours ago
                holder.watchButton.setEnabled(product != null && product.getCatchUpDuration() > 0
                        && schedule.getEnd() < now - 7200000L);
                holder.watchButton.setTag(schedule);
            }
            if (holder.tuneButton != null) {
                holder.tuneButton.setTag(schedule);
            }

            return convertView;
        }

        /**
         * Must be set before the list is shown; every row listener calls through this reference.
         */
        public void setCallback(onItemClickAdapter callback) {
            this.callback = callback;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        /**
         * onViewClicked receives a tapped control whose tag holds its schedule;
         * onScheduleItemClicked receives a tap on the whole row with its adapter position.
         */
        public interface onItemClickAdapter{
            public void onViewClicked(View v);

            public void onScheduleClicked(Schedule schedule);

            public void onScheduleItemClicked(Schedule schedule,int postion);
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Lets loadMore and onViewCreated render again without a new search.
     */
    private void redisplayResults() {
        if (searchResult != null) {
            displaySearchResults(searchResult);
        }
    }

    /**
     * Only the "schedule" category of the result is shown, and only when it is a
     * SearchScheduleCategory with data. A missing or dataless category leaves the current rows as
     * they are, an empty list shows the empty message, and otherwise every schedule replaces the
     * adapter's items.
     */
    private void displaySearchResults(SearchResultRes searchResultRes) {
        // Returns early when detached or finishing, because getString and the list view would
        // throw or be missing then.
        if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
            return;
        }
        final SearchCategoryBase scheduleResult = searchResultRes.getSearchResult("schedule");
         if(scheduleResult == null || scheduleResult.getData() == null){
        }else{
            if(scheduleResult instanceof SearchScheduleCategory){
                listView.getFirstVisiblePosition();
                totalCount = scheduleResult.getTotal();
                // Unchecked cast: the category's data is expected to be an ArrayList of Schedule,
                // and another list type would throw ClassCastException here.
                schedules= (ArrayList<Schedule>) scheduleResult.getData();
                if(    schedules == null ||  schedules.isEmpty()){
                    setEmptyText(getString(R.string.empty_message_search_result));
                }else{
                    // Copies the list into an array because the adapter takes its items as an
                    // array.
                    adapter.setItems(schedules.toArray(new Schedule[schedules.size()]));
                    setListShown(true);

                }



            }


        }

    }

    @Override
    @SuppressLint("WrongViewCast")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps ListFragment's default layout, whose list, empty text and progress container are
        // what getListView, setEmptyText and setListShown rely on.
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    private boolean canWatch(Schedule schedule) {
        return false;
    }


    /**
     * Creates the adapter at attach time, before onViewCreated runs, so it already exists when the
     * list is wired up and when results are rendered.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        adapter = new ProgramAdapter(activity.getLayoutInflater());
        setStartOfToday();
    }

    /**
     * Clears the time fields of the current local time; for example, attaching at 14:35:12.250
     * stores 00:00:00.000 of the same day.
     */
    private void setStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dayStartMillis = calendar.getTimeInMillis();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Casts the host to NavigationActivity, so the fragment must live in that activity; Watch and
     * Tune hide the keyboard before starting playback.
     */
    @Override
    public void onClick(View v) {
        GlobalActivity activity = (NavigationActivity) getActivity();
        switch (v.getId()) {
            case R.id.back_button:
                this.activity.onBackPressed();

                break;
            case R.id.reminder_button:
                toggleReminder(v);
                break;
            case R.id.watch_button:
                activity.hideKeyboard();
                // The schedule comes from the tag set in getView, so Watch and Tune act on the row
                // they belong to.
                watchProgram((Schedule) v.getTag());
                break;
            case R.id.tune_button:
                activity.hideKeyboard();
                tuneToChannel((Schedule) v.getTag());
                break;
        }
    }


    /**
     * Plays the live channel of the schedule with no schedule passed, unlike watchProgram; a
     * channel missing from ChannelManager is passed on as null.
     */
    private void tuneToChannel(Schedule schedule) {
        GlobalActivity activity = (NavigationActivity) getActivity();
        activity.hideKeyboard();
        ChannelProduct channel = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
        activity.playChannel(channel, null, false);
    }

    /**
     * Requires the host to be a CastPlaybackActivity and passes the schedule itself, so playback
     * targets that program rather than the channel's live feed.
     */
    private void watchProgram(Schedule schedule) {
        CastPlaybackActivity playbackActivity = (CastPlaybackActivity) getActivity();
        playbackActivity.playChannel(playbackActivity.channelOf(schedule), schedule, false);
    }

    private void onProductChanged(Product product) {

    }

    private void onScheduleUpdated(Schedule schedule) {

    }

    /**
     * Assumes the ApiError carries a nested error object; a missing one would throw
     * NullPointerException.
     */
    private String errorMessage(ApiError error) {
        return error.getError().getMessage();
    }

    /**
     * The rows are redrawn first, so a checkbox the user just toggled falls back to the real
     * reservation state. A null error stands for a network failure and shows the network dialog
     * instead of the API alert.
     */
    private void showReminderError(ApiError error) {
        adapter.notifyDataSetChanged();
        if (error != null) {
            MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, null);
        } else {
            MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Shows the login flow as a child fragment under LoginPairingFragment.TAG, removing any
     * earlier instance in the same transaction so only one is present. The finish callback removes
     * it again. commitAllowingStateLoss avoids the exception a normal commit throws after the
     * state has been saved.
     */
    private void showLoginPairingDialog(boolean pairingOnly) {
        Logger.logDebug(TAG, "called showLoginPairingDialog()-pairingOnly : " + pairingOnly);
        final FragmentManager fragmentManager = getChildFragmentManager();
        final LoginPairingFragment pairingFragment = new LoginPairingFragment();
        pairingFragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().remove(pairingFragment).commitAllowingStateLoss();
            }
        });
        Bundle args = new Bundle();
        args.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        pairingFragment.setArguments(args);
        Fragment existing = fragmentManager.findFragmentByTag(LoginPairingFragment.TAG);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (existing != null) {
            transaction.remove(existing);
        }
        transaction.add(pairingFragment, LoginPairingFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The checks run in order: the channel list must be loaded, the user must be logged in, and
     * the channel must be known. Only then is a Reservation built, and it is cancelled if one
     * exists or added unless another reservation has the same start time.
     */
    private void toggleReminder(View v) {
        if (!ChannelManager.getInstance().isLoaded()) {
            // Loads the channels and, on success, calls this method again with the same view,
            // which repeats every check.
            ensureLoggedIn(v);
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {

            showLoginPairingDialog(false);
            return;
        }
        final Schedule schedule = (Schedule) v.getTag();
        if (!SessionManager.getInstance().isLoggedIn()) {
            showLoginPairingDialog(false);
            return;
        }

        Channel channel = schedule.getChannel();
        ChannelProduct chInfo = ChannelManager.getInstance().getChannelProduct(channel.getId());
        // A channel not in the list has no service id to remind on, so the row is redrawn as it
        // was.
        if (chInfo == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        String quality = getString(schedule.isHd() ? R.string.hd : R.string.sd);
        // The service id is stored as a string; a non-numeric value throws NumberFormatException
        // here.
        int serviceId = Integer.parseInt(chInfo.getService_id());
        // The reservation copies the channel, schedule and service ids, the title, the quality
        // label and the start and end times from the schedule.
        final Reservation reserve = new Reservation(channel.getId(), schedule.getId(), serviceId, 0,
                schedule.getTitle(),
                quality, schedule.getStart(), schedule.getEnd());

        // As used in this class, updateReservations takes a reservation to add first and one to
        // remove second: (null, reserve) cancels, (reserve, null) adds, and showOverlapDialog
        // replaces the old with the new.
        boolean wasReminded = ReservationManager.getInstance().hasReservation(schedule.getId());
        if (wasReminded) {
            ReservationManager.getInstance().updateReservations(null, reserve, new WindmillCallback() {
                @Override
                public void onSuccess(Object response) {
                    String title = getString(R.string.schedule_reminder_button);
                    String message = getString(R.string.noti_canceled_watch, reserve.getTitle(AppConfig.language));
                    MainApplication.makeToast(getActivity(), title, message, false)
                            .show();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError error) {
                    showReminderError(error);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    showReminderError(null);
                }
            });
        } else if (!wasReminded) {
            // A reservation found at the same start time is not replaced silently; the user is
            // asked through the overlap dialog.
            Reservation repeat = ReservationManager.getInstance().findByStartTime(reserve.getStartTime());
            if (repeat != null) {
                showOverlapDialog(repeat, reserve);
            } else {
                ReservationManager.getInstance().updateReservations(reserve, null, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        String title = getString(R.string.schedule_reminder_button);
                        String message = getString(R.string.noti_reserved_watch, reserve.getTitle(AppConfig.language));
                        MainApplication.makeToast(getActivity(), title, message, false)
                                .show();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {
                        showReminderError(error);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        showReminderError(null);
                    }
                });
            }

        }
    }

    /**
     * Despite its name, this loads the channel list. On success it retries toggleReminder with the
     * same view; on failure it shows an API or network dialog and the tap is dropped.
     */
    private void ensureLoggedIn(final View v) {
        ChannelManager.getInstance().loadChannels(new WindmillCallback() {
            @Override
            public void onError(ApiError apiError) {
                MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(), apiError, new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                    }

                });
            }

            @Override
            public void onFailure(Call call, Throwable cause) {
                MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }

            @Override
            public void onSuccess(Object o) {
                toggleReminder(v);
            }
        });
    }

    /**
     * Same loading and retry as ensureLoggedIn, but it also reports the outcome to the given
     * callback, after the retry on success or after the dialog on error or failure.
     */
    private void ensureLoggedInThen(final View v, final WindmillCallback callback) {
        ChannelManager.getInstance().loadChannels(new WindmillCallback() {
            @Override
            public void onSuccess(Object response) {
                toggleReminder(v);
                callback.onSuccess(null);
            }

            @Override
            public void onError(ApiError error) {
                MainApplication.showApiAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error, new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                    }

                });
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Only stores the result; the rows change when onViewCreated or loadMore renders it, not when
     * this is called.
     */
    public void setSearchResult(SearchResultRes searchResultRes) {
        this.searchResult = searchResultRes;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = getListView();
        // Single choice mode lets the selector drawable mark one tapped row at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.bg_default_selector);
        listView.setDividerHeight(1);
        // Setting empty text makes ListFragment's standard TextView the empty view, which the
        // following casts style with the app font, 14sp and the disabled text color.
        setEmptyText("");
        String sansserif = getString(R.string.font_RL);
        ((TextView)getListView().getEmptyView()).setTypeface(FontUtil.getTypeface(sansserif));
        ((TextView)getListView().getEmptyView()).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ((TextView)getListView().getEmptyView()).setTextColor(getContext().getResources().getColor(R.color.medium_text_disabled));

        // The adapter made in onAttach is set before its callback, but no row can be tapped before
        // the callback is also set later in this method.
        setListAdapter(adapter);
        adapter.setCallback(new ProgramAdapter.onItemClickAdapter() {
            @Override
            public void onViewClicked(View v) {
                // Tune and Watch play their schedule in onClick; the rest toggles the reminder.
                if (v.getId() == R.id.watch_button || v.getId() == R.id.tune_button) {
                    onClick(v);
                } else {
                    invokeReminder(SearchProgramFragment.this, v);
                }
            }

            @Override
            public void onScheduleClicked(final Schedule schedule) {

            }

            @Override
            public void onScheduleItemClicked(Schedule schedule, int postion) {
                NavigationActivity activity = (NavigationActivity) getActivity();
                activity.hideKeyboard();
                // 1 is VIEW_TYPE_LIVE, so tapping a row plays the channel only while the program
                // is on air; taps on past and upcoming rows only hide the keyboard.
                if (adapter.getItemViewType(postion) == 1) {
                    CastPlaybackActivity playbackActivity = (CastPlaybackActivity) getActivity();
                    ChannelProduct channel = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
                    playbackActivity.playChannel(channel, null, true);
                }
            }
        });


        // The fragment is its own scroll listener, which keeps totalItems current.
        listView.setOnScrollListener(this);

        // The list is shown before rendering, so the progress indicator is replaced even when the
        // stored result is null or has no schedule category.
        setListShown(true);
        redisplayResults();
    }

    /**
     * Static entry point the adapter callback uses to reach the private toggleReminder.
     */
    public static void invokeReminder(SearchProgramFragment searchProgramFragment, View view) {
        searchProgramFragment.toggleReminder(view);
    }


    /**
     * Asks whether to replace the reservation at the same start time. The positive button swaps
     * the old reservation for the new one, the negative button changes nothing, and both close the
     * dialog.
     */
    public void showOverlapDialog(final Reservation oldSchedule, final Reservation newSchedule) {


        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, getString(R.string.overlapped_popup_title));
        String messageFormat = getString(R.string.overlapped_popup_desc, oldSchedule.getTitle(AppConfig.language));
        args.putString(MessageDialog.PARAM_MESSAGE, messageFormat);
        args.putString(MessageDialog.PARAM_POSITIVE, getString(R.string.yes));
        args.putString(MessageDialog.PARAM_NEGATIVE, getString(R.string.no));
        dialog.setArguments(args);

        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // button1 is the positive ("yes") button; on success only the rows are redrawn,
                // with no toast, unlike the plain add and cancel paths.
                if (button.getId() == R.id.button1) {
                    ReservationManager.getInstance().updateReservations(newSchedule, oldSchedule, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(ApiError error) {
                            showReminderError(error);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            showReminderError(null);
                        }
                    });
                } else if (button.getId() == R.id.button2) {
                    dialog.dismiss();
                }

                dialog.dismiss();

            }
        });

        // Redrawing on dismiss puts a checkbox that was toggled by the tap back to the real
        // reservation state when the user declines or the update is still pending.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Logger.logDebug(TAG, "called onDismiss()");
                adapter.notifyDataSetChanged();
            }
        });

        // Uses the child fragment manager, so the dialog is tied to this fragment's lifecycle.
        dialog.show(getChildFragmentManager(), MessageDialog.TAG);
    }


    /**
     * Formats the millis and parses them back as yyyy-MM-dd, which drops the time of day, before
     * comparing days. Same day.month as today gives "today", an offset of -1 or 1 gives
     * "yesterday" or "tomorrow", and any other day gives day.month followed by the weekday name in
     * parentheses.
     */
    public static String formatAirDate(long millis, Context context) {
        String checkDate = DateUtils2.formatEpoch(millis, "yyyy-MM-dd'T'HH:mm:ssZ");
        int day;
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("EEEE");

        Date today = new Date();
        Date date = DateUtils2.parseDate(checkDate, "yyyy-MM-dd");
        String todayDate = DateUtils2.formatDate(today, "dd.MM");
        String checkedDate = DateUtils2.formatDate(date, "dd.MM");
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting one gives the 0–6 index
        // into WEEKDAY_NAMES.
        day = toCalendar(date).get(Calendar.DAY_OF_WEEK) - 1;
        String dayText = context.getResources().getString(WEEKDAY_NAMES[day]);
        String result = "";
        // Only day and month are compared, so the same day.month in another year also reads as
        // today.
        if(todayDate.equalsIgnoreCase(checkedDate)){
            result =  context.getResources().getString(R.string.todayNormal);
        }
        else{

            switch (dayOffset(date)){
                case -1:
                    result =  context.getResources().getString(R.string.str_yesterdayNormal);
                    break;
                case 1: result =  context.getResources().getString(R.string.str_tomorrowNormal);
                    break;
                default:
                    result = checkedDate +"("+dayText+")";
                    break;


            }

        }

        return result;

    }

    /**
     * Uses the default time zone and locale, the same ones under which the date was parsed.
     */
    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }


    // Day offset of the date from today between -7 and 3, or 4 when it lies outside that range.
    public static int dayOffset(Date date) {
        // Compares day.month strings rather than exact instants, so time of day and year play no
        // part.
        String sDate = DateUtils2.formatDate(date,"dd.MM");

        Calendar cal = Calendar.getInstance();

        // Starts a week back and steps forward one day at a time. For a date two days ago, -7 does
        // not match, then the loop checks -6, -5, -4 and -3 and returns -2.
        cal.add(Calendar.DAY_OF_YEAR, -7);

        if(sDate.equalsIgnoreCase(DateUtils2.formatDate(cal.getTime(),"dd.MM"))){
            return -7;
        }
        // The loop variable is one ahead of the offset the calendar has reached before the add, so
        // after each add the calendar sits exactly i days from today, up to 3.
        for(int i=-6;i<4;i++){
            cal.add(Calendar.DAY_OF_YEAR, 1);
            if(sDate.equalsIgnoreCase(DateUtils2.formatDate(cal.getTime(),"dd.MM"))){
                return i;
            }
        }
        return 4;
    }

    // Time left until the given start as HH:mm, or "Over12" from twelve hours on or once started.
    public static String formatTimeUntil(String sourceDate){
        Date now = new Date();
        // Negative when the start has passed; parseMillis reads the same pattern as the air date,
        // with a numeric zone offset.
        long difference = DateUtils2.parseMillis(sourceDate, "yyyy-MM-dd'T'HH:mm:ssZ") - now.getTime();
        // For a difference of 2 h 5 min, hours is 2 and minutes is 125 % 60 = 5, giving "02:05".
        // toHours truncates toward zero, so a start 30 minutes past gives 0 hours and is caught
        // only by the difference < 0 test.
        long hours = TimeUnit.MILLISECONDS.toHours(difference);
        String hoursPart = (hours < 10 ? "0" + hours : "" + hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(difference) % 60;
        String minutesPart = (minutes < 10 ? "0" + minutes : "" + minutes);
        String result = hoursPart + ":" + minutesPart;
        // At exactly 12:00 left, hours is 12, so the result is "Over12"; the adapter hides the
        // countdown for that value.
        if(hours>=12 || difference < 0){
            result = "Over12";
        }

        return result;
    }
    /**
     * Delegates unchanged; the adapter calls this name.
     */
    public static String timeUntil(String upcomingTime) {
        return formatTimeUntil(upcomingTime);
    }
    /**
     * Records the adapter's item count on every scroll callback; the first and visible counts are
     * not used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        totalItems = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                break;
            case SCROLL_STATE_IDLE:
                int first = view.getLastVisiblePosition();
                break;

        }
    }
}
