/*
 * Shows the user's reservations as a selectable list and deletes the selected ones. onCreateView
 * builds the views and asks ReservationManager for the reservations. When that request succeeds,
 * the returned array becomes a list, is handed to the adapter and refreshAll updates the counters,
 * delete bar and select-all box. Selection lives in the adapter as list positions, and every
 * change to it is followed by refreshAll so the fragment's cached counts match. A delete sends the
 * selected reservations and reloads the list only on success. Between onResume and onPause a local
 * broadcast receiver shifts the root view's margin as the cast control appears or disappears.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.support.CastManager;
import app.support.ReservationManager;
import app.datetime.DateUtils2;
import app.datetime.ImageUrlProvider;
import app.home.ui.MyContentFragment;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.FontCheckBox;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class ReserveFragment extends ProfileBaseFragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public MyContentFragment reservationHelper;
    public static final int PAGE_SIZE = 20;
    public ReserveAdapter reserveAdapter;
    public FontCheckBox selectAllCheckBox;
    public  TextView totalCountText, selectedCountText;
    public Button deleteButton;
    public View rootView;
    public NavigationActivity hostActivity;
    public LocalBroadcastManager localBroadcastManager;
    public boolean allSelected;
    public View buttonLayout;
    public View selectAllLayout;
    public ArrayList<Reservation> reservations = new ArrayList<>();
    /**
     * Cached by updateCounts; updateButtonLayout reads selectedCount, so the counts must be
     * refreshed before it runs.
     */
    public int selectedCount, totalCount;

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /**
     * Reacts only to the two cast-control actions and moves rootView's margin through the host
     * activity; both fields must already be set, which onAttach and onCreateView do before
     * onResume registers this receiver.
     */
    public BroadcastReceiver changeMarginTopListView = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                hostActivity.reMoveMarginViewGoneCastControl(rootView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                hostActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is not registered until onResume, so a cast control already on screen would
        // send no broadcast here; the margin is applied directly when a cast session is connected
        // and the control is visible.
        if (CastManager.getInstance().isConnected()) {
            if (hostActivity.isCastControlVisible()) {
                hostActivity.marginViewWhenDisplayCastControl(rootView);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than NavigationActivity.
        hostActivity = (NavigationActivity) activity;
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_selectall:
                // With no rows the tap is ignored and neither the selection nor the check box
                // changes.
                if (reserveAdapter.getItemCount() == 0) {
                    return;
                }
                // The box's state before the tap decides the action: checked clears every
                // selection, unchecked selects every row. refreshAll then sets the box again from
                // the adapter's counts.
                if (selectAllCheckBox.isChecked()) {
                    reserveAdapter.clearSelection();
                } else {
                    reserveAdapter.selectAll();
                }
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                refreshAll();
                break;
            case R.id.btndelete:
                // Selected reservations are read before the selection is cleared. The list is
                // reloaded once the delete succeeds.
                deleteReservations(reserveAdapter.getSelectedReservations());
                // Clearing here leaves no selected positions while the delete request runs;
                // loadReservations clears again before the new list arrives.
                reserveAdapter.clearSelection();
                refreshAll();
                break;
            case R.id.btn_back_channel_activity:
                backListener.onBack();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.reserve_fragment, container, false);
        setupHeader(rootView);
        selectAllCheckBox = rootView.findViewById(R.id.icon_select);
        selectAllCheckBox.setChecked(false);
        recyclerView = rootView.findViewById(R.id.recycle_reserve);
        // Keeps the list out of nested scrolling with any enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        totalCountText    = rootView.findViewById(R.id.txt_number);
        selectedCountText = (FontTextView) rootView.findViewById(R.id.txtSelect);
        selectAllLayout   = rootView.findViewById(R.id.layout_selectall);
        selectAllLayout.setOnClickListener(this);
        buttonLayout = rootView.findViewById(R.id.layout_button);
        deleteButton = rootView.findViewById(R.id.btndelete);
        deleteButton.setOnClickListener(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reserveAdapter = new ReserveAdapter();
        // A row tap flips that position in the adapter's selection, then refreshes the counters,
        // button bar and check box.
        reserveAdapter.setItemClickListener(new ReserveAdapter.OnItemClickListenerSetting() {
            @Override
            public void onItemClick(int position) {
                reserveAdapter.toggleSelection(position);
                refreshAll();
            }
        });

        // The adapter and layout manager are attached only when this first load succeeds; on error
        // or failure the list stays without an adapter and the count texts are never set.
        sendRequest(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                reservations = toReservationList(data);
                 reserveAdapter.setReservations(reservations);
                 recyclerView.setAdapter(reserveAdapter);
                 recyclerView.setLayoutManager(linearLayoutManager);
                 refreshAll();
            }
            @Override
            public void onError(ApiError error) {
            }
            @Override
            public void onFailure(Call call, Throwable throwable) {
            }
        });
        return rootView;
    }

    private void setupHeader(View rootView) {
        TextView title    = rootView.findViewById(R.id.txtMyContentActivity);
        title.setText(getResources().getString(R.string.reserveTitle));
        ImageButton backBtn = rootView.findViewById(R.id.btn_back_channel_activity);
        backBtn.setOnClickListener(this);
    }

    /**
     * Null data gives null, which the adapter counts as zero items. Any other data must be a
     * Reservation array or the cast throws; an array of three items becomes a three-item list in
     * the same order.
     */
    private ArrayList<Reservation> toReservationList(Object data) {
        if (data == null) {
            return null;
        }
        Reservation[] dataList = (Reservation[]) data;
        ArrayList<Reservation> reservations = new ArrayList<Reservation>();

        if (dataList != null) {
            for (int i = 0; i < dataList.length; i++) {
                reservations.add(dataList[i]);
            }
        }
        return reservations;
    }

      private void showCounts(int total, int selected) {
        totalCountText.setText(total + "");
        selectedCountText.setText("/" + selected + "");
    }

    /**
     * Looks up each row view once by id, so binding never searches the layout again.
     */
    public static class ReserveViewHolder extends RecyclerView.ViewHolder {
        public ImageView hdIcon;
        public ImageView allIcon;
        public FontTextView titleText;
        public FontTextView numberText;
        public ImageView logoIcon;
        public FontTextView dayText;
        public FontTextView hourText;
        public ImageView rightIcon;
        public FontButtonView remainTimeButton;

        public ReserveViewHolder(View itemView) {
            super(itemView);
            titleText  = itemView.findViewById(R.id.coming_up_title);
            numberText = itemView.findViewById(R.id.txt_number);
            dayText    = itemView.findViewById(R.id.coming_up_day);
            hourText   = itemView.findViewById(R.id.coming_up_hour);
            allIcon    = itemView.findViewById(R.id.icon_all);
            hdIcon     = itemView.findViewById(R.id.icon_hd);
            logoIcon   = itemView.findViewById(R.id.icon_logo);
            remainTimeButton = itemView.findViewById(R.id.remaintime);
            rightIcon = itemView.findViewById(R.id.icon_right);
        }
    }

    /**
     * Selection is kept as row positions, not reservation objects, so it is valid only for the
     * list it was made against. setReservations does not clear it, so callers clear the selection
     * before loading a new list.
     */
    public static class ReserveAdapter extends RecyclerView.Adapter<ReserveViewHolder> {
        public interface OnItemClickListenerSetting {
            void onItemClick(int position);
        }
        public OnItemClickListenerSetting itemClickListener;
        public ArrayList<Reservation> reservations;
        public static final int[] relativeDayLabels = new int[] {
                R.string.str_day_ago,
                R.string.str_yesterday,
                R.string.str_tomorrow,
                R.string.str_day_after
        };
        /**
         * Indexed by Calendar.DAY_OF_WEEK minus one, so SUNDAY (1) maps to index 0 and SATURDAY
         * (7) to index 6.
         */
        public int[] weekdayNames = new  int[] {
                R.string.str_sunday,
                R.string.str_monday,
                R.string.str_tuesday,
                R.string.str_wednesday,
                R.string.str_thursday,
                R.string.str_friday,
                R.string.str_saturday
        };
        public Context context;
        public ArrayList<Integer> selectedPositions = new ArrayList<>();

        public ReserveAdapter() {
        }

        /**
         * True only when the timestamp is strictly before the current time in milliseconds; a
         * start time equal to now counts as not past.
         */
        private boolean isPast(long timestamp) {
            Date today = new Date();
            return today.getTime() - timestamp > 0;
        }

        public static Calendar toCalendar(Date date){
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        }

        // Offset in days from today (-7..3) whose dd.MM matches the date, or 4 if none does
        private int dayOffsetOf(Date date) {
             String dateStr = DateUtils2.formatDate(date, "dd.MM");
            Calendar cal = Calendar.getInstance();
            // The search starts seven days back and steps forward one day at a time, comparing
            // only day and month, so the year is ignored. For a date two days ahead, -7 fails,
            // then k runs from -6 and matches at k=2.
            cal.add(Calendar.DAY_OF_YEAR, -7);
            if (dateStr.equalsIgnoreCase(DateUtils2.formatDate(cal.getTime(), "dd.MM"))) {
                return -7;
            }
            int k = -6;
            for(; k <= 3; ++k) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                if(dateStr.equalsIgnoreCase(DateUtils2.formatDate(cal.getTime(), "dd.MM"))) {
                    return k;
                }
            }
            // When no day in the range matches, the loop ends with k one past its limit, so the
            // result is 4.
            return k;
        }
        /**
         * The timestamp is formatted as a full date-time and parsed back with only the yyyy-MM-dd
         * pattern, which reduces it to its calendar day. A match with today's dd.MM gives the
         * today label and offset 1 gives tomorrow. Offsets 2 and 3, and 4 (no match in range),
         * give "dd.MM(weekday)", so a reservation five days ahead shows as, for example,
         * "12.06(Friday)". Any past offset returns an empty string.
         */
        public String formatDayLabel(long timestamp, Context c) {
            String dateString = DateUtils2.formatEpoch(timestamp, "yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat dayFormat =  new SimpleDateFormat("EEEE");
            Date current = new Date();
            Date theDay = DateUtils2.parseDate(dateString, "yyyy-MM-dd");
            String currentDay = DateUtils2.formatDate(current, "dd.MM");
            String targetDay = DateUtils2.formatDate(theDay, "dd.MM");
            // Calendar.DAY_OF_WEEK runs from 1 to 7, so subtracting one gives a valid index into
            // weekdayNames.
            int pos = toCalendar(theDay).get(Calendar.DAY_OF_WEEK) - 1;
            String weekday = c.getResources().getString(weekdayNames[pos]);
            if (currentDay.equalsIgnoreCase(targetDay)) {
                return c.getResources().getString(R.string.todayNormal);
            }
            int i = dayOffsetOf(theDay);
            switch (i) {
            case 1:
                return c.getResources().getString(R.string.str_tomorrowNormal);
            case 2:
            case 3:
            case 4:
                return targetDay + "(" + weekday + ")";
            }

            return "";
        }

        /**
         * The position is removed by its index j, not by value, because remove(int) on this
         * Integer list removes by index. The comparison unboxes each stored Integer to compare it
         * with i.
         */
        public void toggleSelection(int i) {
            if (selectedPositions.contains(i)) {
                for (int j = 0; j < selectedPositions.size(); j++) {
                    if (selectedPositions.get(j) == i) {
                        selectedPositions.remove(j);
                        break;
                    }
                }
            } else {
                selectedPositions.add(i);
            }
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Only positions not already present are added, so the list holds each row at most once,
         * and earlier selections keep their order.
         */
        public void selectAll() {
            for(int i = 0; i < this.reservations.size(); i++) {
                if (!selectedPositions.contains(i)) {
                    selectedPositions.add(i);
                }
            }
            notifyDataSetChanged();

        }

        public void setReservations(ArrayList<Reservation> reservations) {
            this.reservations = reservations;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list, as set after a failed parse, reports zero rows.
            return reservations == null ? 0 : reservations.size();
        }

        /**
         * Hours are padded to two digits and minutes are not: two hours, five minutes and thirty
         * seconds gives "02h 5m", and 26 hours gives "26h 0m".
         */
        private String formatRemainingTime(long timestamp) {
            Date today = new Date();
            long time = timestamp - today.getTime();
            String hours = "" + TimeUnit.MILLISECONDS.toHours(time);
            if (TimeUnit.MILLISECONDS.toHours(time) < 10) {
                hours = "0" + hours;
            }
            String minutes = "" + TimeUnit.MILLISECONDS.toMinutes(time) % 60;
            return (hours + "h " + minutes + "m");
        }

        @Override
        public ReserveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is kept for later use in onBindViewHolder, both for day labels
            // and for Picasso.
            context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_reserve, parent, false);
            return new ReserveViewHolder(view);
        }

        /**
         * Private, but the enclosing fragment can still call it because this class is nested
         * inside it.
         */
        private void setItemClickListener(OnItemClickListenerSetting itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * The result follows the order in which rows were selected, not list order. Tapping row 3
         * and then row 1 gives the reservations at 3 and 1, in that order.
         */
        public ArrayList<Reservation> getSelectedReservations() {
            ArrayList<Reservation> selectedReservations = new ArrayList<>();
            for(int i = 0; i < selectedPositions.size(); i++) {
                selectedReservations.add(reservations.get(selectedPositions.get(i)));
            }
            return selectedReservations;
        }

        /**
         * Uses the same position order as getSelectedReservations, giving the channel id of each
         * selected row.
         */
        public ArrayList<String> getSelectedChannelIds() {
            ArrayList<String> selectedChannelIds = new ArrayList<>();
            for(int i = 0; i < selectedPositions.size(); i++) {
                selectedChannelIds.add(reservations.get(selectedPositions.get(i)).getChannelId());
            }
            return selectedChannelIds;
        }

        /**
         * Titles longer than 20 characters are cut to their first 20 plus "...", 23 characters in
         * all; a title of exactly 20 characters is left unchanged.
         */
        private String truncateTitle(String title) {
            int MAX_SIZE = 20;
            if (title.length() > MAX_SIZE) {
                title = title.substring(0, MAX_SIZE) + "...";
            }
            return title;
        }
        @Override
        public void onBindViewHolder(final ReserveViewHolder holder, final int position) {
            Reservation reservation = reservations.get(position);
            holder.titleText.setText(truncateTitle(reservations.get(position).getTitle(AppConfig.language)));
            holder.dayText.setText(formatDayLabel(reservation.getStartTime(), context));
            String startTime = DateUtils2.formatEpoch(reservation.getStartTime(), "HH:mm");
            String endTime = DateUtils2.formatEpoch(reservation.getEndTime(), "HH:mm");
            holder.hourText.setText(startTime + "-" + endTime);
            // A reservation whose start has passed shows the right icon; one not yet started shows
            // a countdown to its start instead.
            if (isPast(reservation.getStartTime())) {
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.remainTimeButton.setVisibility(View.GONE);
            } else {
                holder.rightIcon.setVisibility(View.GONE);
                holder.remainTimeButton.setVisibility(View.VISIBLE);
                String remainingText = formatRemainingTime(reservation.getStartTime());
                holder.remainTimeButton.setText("" + remainingText);
            }
            // The channel logo is loaded by channel id, and the promotion_default drawable is
            // shown if loading fails.
            String channelIconUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(reservation.getChannelId(), null, null);
            Picasso.with(context).load(channelIconUrl).error(R.drawable.promotion_default).into(holder.logoIcon);
            // The channel number comes from ChannelManager's product for this reservation's
            // channel id.
            ChannelProduct channel = ChannelManager.getInstance().getChannelProduct(reservation.getChannelId());
            holder.numberText.setText(channel.getChannelNumber());

            // The listener captures the position at bind time. Every data or selection change
            // calls notifyDataSetChanged, so rows are rebound and get current positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
            // Highlight selected rows
            if (selectedPositions.contains(position)) {
                // An opaque dark ARGB color marks a selected row; 0 is fully transparent and
                // clears the highlight when a recycled row is reused.
                holder.itemView.setBackgroundColor(0xFF1D222A);
            } else {
                holder.itemView.setBackgroundColor(0);
            }
        }
    }

    /**
     * Both the initial load and the reload go through this single call to ReservationManager.
     */
    private void sendRequest(WindmillCallback callback) {
        ReservationManager.getInstance().loadReservations(callback);
    }

    /**
     * A loading indicator is shown until the server replies. Only on success is the list reloaded;
     * on error or failure the indicator is hidden and the old rows stay, with their selection
     * already cleared by onClick.
     */
    private void deleteReservations(ArrayList<Reservation> selectedReservations) {
        showLoading();
        ReservationManager.getInstance().updateReservationList(null, selectedReservations, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                loadReservations();
            }
            @Override
            public void onError(ApiError error) {
                hideLoading();
            }
            @Override
            public void onFailure(Call call, Throwable throwable) {
                hideLoading();
            }
        });
    }

    /**
     * The selection is cleared before the request so that old positions can never index into the
     * new, possibly shorter list.
     */
    private void loadReservations() {
        reserveAdapter.clearSelection();
        sendRequest(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                reservations = toReservationList(data);
                reserveAdapter.setReservations(reservations);
                reserveAdapter.notifyDataSetChanged();
                refreshAll();
            }
            @Override
            public void onError(ApiError error) {
            }
            @Override
            public void onFailure(Call call, Throwable throwable) {
            }
        });
    }

    /**
     * The delete bar is visible only while at least one row is selected, based on the count cached
     * by updateCounts.
     */
    private void updateButtonLayout() {
        if (selectedCount > 0) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The box is checked exactly when the selected count equals the row count, which also holds
     * when both are zero.
     */
    private void updateSelectAllCheck() {
        if (reserveAdapter.getItemCount() == reserveAdapter.getSelectedCount()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Writes the selected count into one view and " / total" into the other, so two of five
     * selected shows "2" and " / 5".
     */
    private void updateCounts() {
        selectedCount = reserveAdapter.getSelectedCount();
        totalCount    = reserveAdapter.getItemCount();
        selectedCountText.setText(selectedCount + "");
        totalCountText.setText(" / " + totalCount);
    }

    /**
     * The order matters: updateCounts must refresh selectedCount before updateButtonLayout reads
     * it.
     */
    private void refreshAll() {
        updateCounts();
        updateButtonLayout();
        updateSelectAllCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the unregister already done in onPause, once more as the fragment is destroyed.
        localBroadcastManager.unregisterReceiver(changeMarginTopListView);
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(changeMarginTopListView);
    }

    /**
     * Registering here and unregistering in onPause means margin broadcasts are handled only while
     * the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");
        localBroadcastManager.registerReceiver(changeMarginTopListView,intentFilter);
    }
}
