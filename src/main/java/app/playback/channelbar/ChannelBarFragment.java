/*
 * Shows a right-anchored dialog of channels grouped into sections, with an optional horizontal
 * category row above them, and dismisses it after five seconds without interaction. setupViews
 * fills the grid from ChannelManager group lists through updateChannels, which rebuilds every
 * ChannelSection in channelAdapter; a category click swaps in another group list the same way.
 * Touches and clicks restart the hide timer by posting a WHAT_HIDE message to HideHandler, and
 * onPause clears it. Showing goes through show, which runs pending transactions and copies the
 * activity's system UI flags onto the dialog before making it focusable. Channel clicks hand
 * playback to the parent fragment or the activity's current fragment and update the shared
 * IndexViewModel selected index.
 */
package app.playback.channelbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catchup.schedule.ChannelPlaybackFragment;
import app.core.common.AppConfig;
import app.core.IndexViewModel;
import app.home.adapter.ChannelBarAdapter;
import app.log.Logger;
import app.menu.view.GridSpacingDecoration;
import app.playback.CastPlaybackActivity;
import app.playback.controller.LivePlaybackFragment;
import app.support.SessionManager;
import app.ui.adapter2.CategoryItemDecoration;
import app.core.common.application.MainApplication;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.wallet.GroupChannel;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.adapter.channel.ChannelCategoryAdapter;
import com.belretra.viettelphone.adapter.channel.ChannelListAdapters;
import com.belretra.viettelphone.listener.OnItemImageTouchListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.PlaybackSideBarListener;
import com.belretra.viettelphone.section.ChannelSection;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.LoginPairingFragment;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChannelBarFragment extends DialogFragment implements AdapterView.OnItemClickListener,
        ChannelListAdapters.OnItemClickListener, ChannelSection.onChannelClickListener {
    public static final Logger LOG_TAG = Logger.forTag("ChannelBarFragment");
    public static final String CLASS_NAME = ChannelBarFragment.class.getName();
    /**
     * Prefixed with the fully qualified class name, so the action string stays distinct from
     * actions built the same way in other classes such as VolumeBarFragment.
     */
    public static final String CHANNEL_SELECTED_ACTION = CLASS_NAME + ".ACTION_CHANNEL_SELECTED";
    public static final String SIMPLE_TAG = ChannelBarFragment.class.getSimpleName();
    /**
     * Created with the no-argument Handler constructor, so it delivers WHAT_HIDE on the looper of
     * the thread that constructs the fragment.
     */
    public HideHandler hideHandler = new HideHandler();
    public ArrayList<Schedule> schedules;
    /**
     * Set in onAttach by casting the activity, so attaching to any other activity type throws
     * ClassCastException.
     */
    public CastPlaybackActivity listener;
    public ChannelSection channelSection;
    /**
     * Copy of the group list currently shown; updateChannels clears and refills it, and
     * findCurrentGroupPosition reads it to pick the scroll target.
     */
    public ArrayList<GroupChannel> groupChannels;
    public RecyclerView categoryList;
    public RecyclerView channelList;
    public ChannelBarAdapter channelAdapter;
    public ChannelCategoryAdapter categoryAdapter;
    public FontTextView titleView;
    public LocalBroadcastManager broadcastManager;
    // listener to notify when sidebar is closed.
    public PlaybackSideBarListener sideBarListener;
    public RelativeLayout shadowLayout;
    public OnItemImageTouchListener imageTouchListener;
    public PlayBackFragment playBackFragment;
    /**
     * Scoped to the activity in onCreate, so other fragments of the same activity see the same
     * selected index; onChannelClick sets it and onDetach resets it to 0.
     */
    public IndexViewModel viewModel;
    /**
     * Centers the tapped category, replaces the grid with that category's groups and restarts the
     * hide timer, so browsing categories keeps the bar open.
     */
    public ChannelCategoryAdapter.OnItemClickListener categoryClickListener = new ChannelCategoryAdapter.OnItemClickListener() {
        @Override
        public void onCategoryClick(int position) {
            scrollCategoryToCenter(position);
            // side bar will hide after 5 seconds
            ArrayList<GroupChannel> groupChannels = ChannelManager.getInstance()
                    .getGroupChannels(position);
            // A null group list makes updateChannels return at once, so the previous grid stays in
            // place.
            updateChannels(groupChannels);
            resetHideTimer();
        }
    };

    /**
     * Forwards each touch on the root view to imageTouchListener and returns false so the view's
     * normal touch handling still runs; setImageTouchListener must be called before the first
     * touch.
     */
    public View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            imageTouchListener.onImageTouched();
            return false;
        }
    };

    public static String getLogTag() {
        return SIMPLE_TAG;
    }

    /**
     * Adds a LoginPairingFragment as a child by tag only, without a container view, after removing
     * any fragment already under LoginPairingFragment.FULL_NAME; its finish callback removes it
     * again. commitAllowingStateLoss lets both transactions go through even after state has been
     * saved.
     */
    private void showLoginPairingDialog(boolean pairingOnly) {
        app.datetime.Logger.debug(SIMPLE_TAG, "called showLoginPairingDialog()-pairingOnly : " + pairingOnly);
        final FragmentManager fragmentManager = getChildFragmentManager();
        final LoginPairingFragment loginPairingFragment = new LoginPairingFragment();
        loginPairingFragment.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().remove(loginPairingFragment).commitAllowingStateLoss();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("PARAM_PAIRING_ONLY", pairingOnly);
        loginPairingFragment.setArguments(bundle);
        Fragment oldFragment = fragmentManager.findFragmentByTag(LoginPairingFragment.FULL_NAME);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        transaction.add(loginPairingFragment, LoginPairingFragment.FULL_NAME);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as resetHideTimer but with a caller-chosen delay in milliseconds; an earlier pending
     * hide is dropped so only the newest deadline counts.
     */
    private void scheduleHide(int timeInMillis) {
        if (hideHandler.hasMessages(HideHandler.WHAT_HIDE)) {
            hideHandler.removeMessages(HideHandler.WHAT_HIDE);
        }
        Message message = Message.obtain();
        // The message holds a WeakReference rather than the fragment, so a pending hide does not
        // keep a destroyed fragment reachable; HideHandler drops the message when the referent is
        // gone.
        message.obj = new WeakReference<ChannelBarFragment>(ChannelBarFragment.this);
        message.what = HideHandler.WHAT_HIDE;
        hideHandler.sendMessageDelayed(message, timeInMillis);
    }

    /**
     * The offset is half of width_channel_list_player minus half of 72 scaled by
     * AppConfig.density. The first half uses integer division before the float subtraction, e.g. a
     * 361 px dimension at density 2 gives 180 - 72 = 108 px.
     */
    private void scrollCategoryToCenter(int position) {
        int offset = (int) (getResources().getDimensionPixelSize(R.dimen.width_channel_list_player) / 2
                - AppConfig.density
                * 72.0F / 2F);
        LinearLayoutManager layoutManager = (LinearLayoutManager) categoryList.getLayoutManager();
        // The cast holds because both onCreateView and setupViews give categoryList a
        // LinearLayoutManager.
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public ChannelBarFragment() {
    }

    /**
     * Runs before onCreateDialog, so the fullscreen style set here is already in place when
     * super.onCreateDialog builds the dialog.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app.datetime.Logger.debug(SIMPLE_TAG, "mData:" + (schedules != null ? schedules.size() : null));
        listener = (CastPlaybackActivity) activity;
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate follows onAttach.
        viewModel = ViewModelProviders.of(getActivity()).get(IndexViewModel.class);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getResources().getDimensionPixelSize(R.dimen.channel_list_width);
        attributes.gravity = Gravity.RIGHT;
        attributes.windowAnimations = R.style.Animations_ChannelBar;
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        return dialog;
    }

    /**
     * Only binds views and gives the category row a horizontal layout; adapters and data are set
     * later by setupViews through onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_bar, container, false);
        shadowLayout = view.findViewById(R.id.shadow);
        titleView = view.findViewById(R.id.title);
        view.setOnTouchListener(rootTouchListener);

        channelList = view.findViewById(R.id.recyclerViewChannelLand);

        categoryList = view.findViewById(R.id.recyclerCategory);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(linearLayoutManager);
        // The decoration is added once per view creation, so each inflated view carries exactly
        // one.
        categoryList.addItemDecoration(new CategoryItemDecoration(getContext()));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.datetime.Logger.debug(SIMPLE_TAG, "onDetach");
    }

    /**
     * Resets the shared selected index to 0 and removes every observer registered on it with this
     * fragment as lifecycle owner.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        app.datetime.Logger.debug(SIMPLE_TAG, "onDetach");
        viewModel.setSelectedIndex(0);
        viewModel.getSelectedIndex().removeObservers(this);
    }

    /**
     * Runs for timer dismissals and user dismissals alike, so sideBarListener hears about each
     * close; it is skipped when no listener was set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (sideBarListener != null) {
            sideBarListener.onSideBarClosed();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onPause() {
        app.datetime.Logger.debug(SIMPLE_TAG, "onPause");
        super.onPause();
        // Drops a pending hide so the timer cannot dismiss the dialog while paused; onResume does
        // not restart it, so the bar stays open until the next touch or click resets the timer.
        hideHandler.clearMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews needs categoryList, channelList and titleView, which onCreateView has just
        // bound.
        setupViews();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // not focusable until applyUiFlags copies the activity's system UI visibility
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        applyUiFlags(manager);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int result = super.show(transaction, tag);
        FragmentManager manager = getFragmentManager();
        applyUiFlags(manager);
        return result;
    }

    public void setPlayBackFragment(PlayBackFragment playBackFragment) {
        this.playBackFragment = playBackFragment;
    }

    public void setSideBarListener(PlaybackSideBarListener listener) {
        sideBarListener = listener;
    }

    /**
     * Runs pending transactions so the dialog exists, then gives its decor view the activity's
     * system UI visibility flags and only after that clears the FLAG_NOT_FOCUSABLE set in
     * setupDialog.
     */
    private void applyUiFlags(FragmentManager manager) {
        manager.executePendingTransactions();
        int sysUiFlags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(sysUiFlags);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Builds the four-column channel grid, then either shows the category row starting at category
     * 0 (cacheEnabled) or hides the title and row. Both branches load group list 0, scroll
     * logged-in users to the current channel's group and start the hide timer.
     */
    private void setupViews() {
        groupChannels = new ArrayList<>();
        channelAdapter = new ChannelBarAdapter();

        int answerSpanSize = 4;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), answerSpanSize);
        // Items of section view type 0 take all four spans and fill a whole row; every other type
        // takes one span, so those sit four to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (channelAdapter.getSectionItemViewType(position)) {
                    case 0:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        channelList.setLayoutManager(layoutManager);
        channelList.setHasFixedSize(true);
        channelList.addItemDecoration(new GridSpacingDecoration(24, true));
        channelList.setAdapter(channelAdapter);
        // Any touch on the grid restarts the hide timer; returning false leaves scrolling and item
        // clicks to the RecyclerView.
        channelList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetHideTimer();
                return false;
            }
        });
        if (AppConfig.cacheEnabled) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            categoryList.setLayoutManager(linearLayoutManager);
            categoryList.setHasFixedSize(true);
            // categoryAdapter is only created in this branch, so resetChannelList relies on
            // cacheEnabled being true.
            categoryAdapter = new ChannelCategoryAdapter(categoryClickListener, true);
            categoryList.setAdapter(categoryAdapter);
            categoryList.scrollToPosition(0);
            categoryAdapter.selectPosition(0);
            updateChannels(ChannelManager.getInstance().getGroupChannels(0));
            if (SessionManager.getInstance().isLoggedIn()) {
                // findCurrentGroupPosition reads this.groupChannels, which the updateChannels call
                // just above has refilled, so the two calls must stay in this order.
                channelList.scrollToPosition(ChannelManager.getInstance().findCurrentGroupPosition(groupChannels));
            }
        } else {
            titleView.setVisibility(View.GONE);
            categoryList.setVisibility(View.GONE);
            updateChannels(ChannelManager.getInstance().getGroupChannels(0));
            if (SessionManager.getInstance().isLoggedIn()) {
                channelList.scrollToPosition(ChannelManager.getInstance().findCurrentGroupPosition(groupChannels));
            }
        }
        resetHideTimer();
    }


    /**
     * Replaces any pending hide with one 5000 ms from now; because each interaction calls this,
     * the bar closes five seconds after the last interaction, e.g. taps at 0 s and 3 s close it at
     * 8 s.
     */
    public void resetHideTimer() {
        if (hideHandler.hasMessages(HideHandler.WHAT_HIDE)) {
            hideHandler.removeMessages(HideHandler.WHAT_HIDE);
        }
        Message message = Message.obtain();
        message.obj = new WeakReference<ChannelBarFragment>(ChannelBarFragment.this);
        message.what = HideHandler.WHAT_HIDE;
        hideHandler.sendMessageDelayed(message, 5000);
    }

    /**
     * Removes the pending hide without scheduling another, so the bar stays open until it is
     * dismissed some other way or the timer is reset.
     */
    private void cancelHideTimer() {
        if (hideHandler.hasMessages(HideHandler.WHAT_HIDE)) {
            hideHandler.removeMessages(HideHandler.WHAT_HIDE);
        }
    }


    /**
     * Returns the bar to category 0 and its groups without touching the hide timer.
     */
    public void resetChannelList() {
        categoryList.scrollToPosition(0);
        categoryAdapter.selectPosition(0);
        updateChannels(ChannelManager.getInstance().getGroupChannels(0));
        if (SessionManager.getInstance().isLoggedIn()) {
            channelList.scrollToPosition(ChannelManager.getInstance().findCurrentGroupPosition(groupChannels));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The parameter shadows the field, hence this.groupChannels. A null input returns before
     * anything changes; otherwise all sections are removed, the field is refilled, and one
     * ChannelSection per group is added in list order, each reporting clicks to this fragment. An
     * empty list leaves the grid empty.
     */
    private void updateChannels(ArrayList<GroupChannel> groupChannels) {
        if (groupChannels == null) return;
        if (channelAdapter != null) {
            channelAdapter.removeAllSections();
        }
        if (this.groupChannels != null) {
            this.groupChannels.clear();
        }
        this.groupChannels.addAll(groupChannels);
        for (int i = 0; i < groupChannels.size(); i++) {
            // channelSection is overwritten on each pass and ends up pointing at the last section
            // added.
            channelSection = new ChannelSection(getContext(), channelAdapter, groupChannels.get(i).getTitle(), groupChannels.get(i).getProductArrayList(), false);
            channelSection.setClickListener(this);
            channelAdapter.addSection(channelSection);
        }
        channelAdapter.notifyDataSetChanged();
    }

    public void setImageTouchListener(OnItemImageTouchListener imageTouchListener) {
        this.imageTouchListener = imageTouchListener;
    }

    @Override
    public void onItemClick2(ChannelProduct channelProduct, Schedule schedule) {

        // The timer restarts even when channelProduct is null.
        resetHideTimer();
        if (channelProduct == null) return;
        // The parent fragment must be a LivePlaybackFragment, or this cast throws;
        // ChannelManager's current channel is updated before playback is requested.
        LivePlaybackFragment livePlaybackFragment = (LivePlaybackFragment) getParentFragment();
        ChannelManager.getInstance().setCurrentChannel(channelProduct);
        livePlaybackFragment.playChannelAt(channelProduct, 0);
    }

    @Override
    public void onLikeFailed(ApiError error) {
        String message = MainApplication.getErrorMessage(error);
        if (message.equalsIgnoreCase("You can only add limit 60 Channels") || message.equalsIgnoreCase("B\u1ea1n ch\u1ec9 c\u00f3 th\u1ec3 th\u00eam t\u1ed1i \u0111a 60 k\u00eanh")) {
            MainApplication.makeToast(getActivity(), null, message, false).show();
        }
    }

    @Override
    public void onChannelClick(final ChannelProduct channelProduct, boolean isLocked) {
        if (channelProduct == null) return;
        if (playBackFragment == null || playBackFragment.isLoading) {
            return;
        }

        // Channel ids are compared ignoring case, and only when a current id exists.
        if (ChannelManager.getInstance().getCurrentChannelId() != null && channelProduct.getChannel().getId().equalsIgnoreCase(ChannelManager.getInstance().getCurrentChannelId())) {

        } else {
            NavigationActivity navigationActivity = (NavigationActivity) getActivity();
            final Fragment currentFragment = navigationActivity.getCurrentFragment();
            if (currentFragment == null) return;
            navigationActivity.checkProgram(channelProduct, new GlobalActivity.CheckProgram() {
                @Override
                public void onChecked(OnMeContent program) {
                    ((ChannelPlaybackFragment) currentFragment).changeChannel(channelProduct, null);
                    channelAdapter.notifyDataSetChanged();
                    cancelHideTimer();
                }

                @Override
                public void onFailed(GlobalActivity.CheckFailure error) {
                }
            });
        }
        // Runs for every click that passed the checks above, the current channel included, without
        // waiting for checkProgram: index 1 when a live game is active for the service id, -1 when
        // liveGameMode is on without one, otherwise unchanged.
        if (GlobalInfo.isLiveGameActive(channelProduct.getService_id())) {
            viewModel.setSelectedIndex(1);
        } else if (AppConfig.liveGameMode) {
            viewModel.setSelectedIndex(-1);
        }
    }

    @Override
    public void onScheduleClick(ChannelProduct channelProduct) {

    }

    /**
     * Static, so it keeps no reference to the fragment; the fragment reaches handleMessage only
     * through the WeakReference in each message.
     */
    public static class HideHandler extends Handler {
        public static final int WHAT_HIDE = 0;

        public HideHandler() {
        }

        /**
         * Removes only WHAT_HIDE messages, the only kind this fragment posts.
         */
        public void clearMessages() {
            app.datetime.Logger.debug(ChannelBarFragment.getLogTag(), "called removeAllMessages()");
            removeMessages(WHAT_HIDE);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The cast assumes message.obj is a WeakReference, which holds for every message
            // posted by scheduleHide and resetHideTimer.
            ChannelBarFragment fragment = (ChannelBarFragment) ((WeakReference) message.obj).get();
            if (fragment == null) return;
            // isVisible is false once the fragment is hidden, removed or has no attached view, so
            // a late message does not dismiss in those states.
            if (message.what == WHAT_HIDE && fragment.isVisible()) {
                fragment.dismiss();
            }

        }
    }

    /**
     * Plain holder for one channel row's views and its logo loading target.
     */
    public static class ChannelViewHolder {
        public ImageView lockView;
        public ImageView logoView;
        public TextView nameView;
        public TextView priceView;
        public CheckBox checkBox;
        /**
         * Keeps the Target strongly referenced, since Picasso only holds targets weakly and could
         * otherwise drop the callback.
         */
        public ChannelProductTarget target;
    }

    /**
     * On a loaded logo it shows the image and blanks the name; on failure it hides the logo and
     * shows the channel name in AppConfig.language, so a row shows one or the other.
     */
    public class ChannelProductTarget implements Target {
        public final ChannelViewHolder holder;
        public final ChannelProduct product;

        public ChannelProductTarget(ChannelViewHolder holder, ChannelProduct product) {
            this.holder = holder;
            this.product = product;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap logo, Picasso.LoadedFrom from) {
            holder.nameView.setText("");
            holder.logoView.setImageBitmap(logo);
            holder.logoView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            String name = product.getChannel().getName(AppConfig.language);
            holder.logoView.setVisibility(View.GONE);
            holder.nameView.setText(name);
        }
    }

}
