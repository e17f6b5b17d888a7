/*
 * Shows a fixed-width dialog docked on the right edge that lists a series' episodes during
 * playback, letting the user pick an episode or toggle it in the favorites playlist. The host
 * supplies the episode list (or grows it page by page through fetchEpisodes), the current VOD, the
 * loader and the listeners before showing it. onCreateView then builds a RecyclerView whose
 * adapter highlights the current episode and scrolls to it. Picking an episode forwards it to the
 * episode listener and dismisses the dialog, while the favorite button passes connection and login
 * checks before the favorite is added or removed through the session. Touching the list restarts a
 * five-second auto-dismiss timer run by a static handler, and closing the dialog notifies the
 * side-bar listener.
 */
package com.belretra.viettelphone.playback.fragment.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.remote.ProgramRepository;
import app.support.AppSession;
import app.support.SessionManager;
import app.util.Logger;
import app.datetime.NetworkUtil;
import app.datetime.DateUtils2;
import app.player.playback.VodControllerFragment;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.listener.OnItemImageTouchListener;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.playback.callback.PlaybackSideBarListener;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.vod.EpisodeSeriesFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Must be attached to a NavigationActivity, and setCurrentVod must be called before the view is
 * created, since onCreateView reads the current VOD's id without a null check.
 */
public class EpisodeBarFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public static final app.log.Logger logger = app.log.Logger.forTag("ChannelBarFragment");
    public static final String className = EpisodeBarFragment.class.getName();

    /**
     * Episode list handed to the adapter in onCreateView; fetchEpisodes appends to it in place,
     * creating it first when it is null.
     */
    public ArrayList<Vod> episodes;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment; pending dismiss messages are cleared in onPause.
     */
    public DismissHandler dismissHandler = new DismissHandler();
    public static final String simpleName = EpisodeBarFragment.class.getSimpleName();
    public NavigationActivity navigationActivity;
    /**
     * Receives the chosen episode after a row tap; it may stay null, in which case a tap only
     * updates the selection and closes the dialog.
     */
    public EpisodeSeriesFragment.OnItemEpisodeClickListener episodeClickListener = null;
    public Vod currentVod;
    /**
     * Built fresh in each onCreateView call; favorite updates call notifyDataSetChanged on it, so
     * they rely on the view having been created.
     */
    public EpisodeAdapter adapter;
    /**
     * While this reports isLoading, episode taps are ignored, so a new episode cannot be chosen
     * mid-load.
     */
    public VodControllerFragment loader;
    public View contentView;
    public OnItemImageTouchListener itemTouchListener;
    /**
     * Told when the dialog is dismissed by any route, through onDismiss.
     */
    public PlaybackSideBarListener sideBarListener;

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

    }


    /**
     * Static so it holds no reference to a fragment; each message instead carries a WeakReference,
     * so a queued dismiss does not keep a destroyed fragment in memory.
     */
    public static class DismissHandler extends Handler {
        public static final int WHAT_DISMISS = 0;

        /**
         * Drops any pending dismiss so the timer cannot fire after the fragment is paused.
         */
        public void removeAllMessages() {
            Logger.debug(getSimpleName(), "called removeAllMessages()");
            this.removeMessages(WHAT_DISMISS);
        }

        public DismissHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is expected to carry a WeakReference to the fragment as obj, as
            // scheduleDismiss builds it; a cleared reference means the fragment is gone, and the
            // message is ignored.
            EpisodeBarFragment fragment = ((WeakReference<EpisodeBarFragment>) msg.obj).get();
            if (fragment == null) {
                return;
            }
            int what = msg.what;
            if (what == WHAT_DISMISS) {
                if (fragment.isVisible()) {
                    fragment.dismiss();
                }
            }
            return;
        }
    };

    // Restarts the auto-dismiss timer.
    private void scheduleDismiss() {
        // Removing the pending message first keeps a single timer; each call pushes the deadline
        // back, so the bar closes five seconds after the last touch.
        if (dismissHandler.hasMessages(0)) {
            dismissHandler.removeMessages(0);
        }

        Message msg = Message.obtain();
        msg.obj = new WeakReference<EpisodeBarFragment>(this);
        msg.what = 0;
        dismissHandler.sendMessageDelayed(msg, 5000);
    }

    public void setEpisodes(ArrayList<Vod> data) {
        this.episodes = data;
    }

    /**
     * Loads the episodes of the given series page by page and appends each page to the episode
     * list, starting at offset. After each page, the next request starts at the list's new size,
     * and recursion continues while that size is below the total the server reports. For example,
     * with a total of 45, 20 per page and offset 0, requests go out at 0, 20 and 40, and the
     * callback fires once the list holds 45. An empty or null page ends the loop early, and errors
     * and failures go straight to the callback and stop it.
     */
    public void fetchEpisodes(final Vod vod, final int offset, final WindmillCallback callback) {
        ProgramRepository.getInstance().loadEpisodes(vod, offset, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                ProgramList list = (ProgramList) data;
                ArrayList<Vod> moreList = list.getData();
                if (moreList == null || moreList.isEmpty()) {
                    callback.onSuccess(null);
                    return;
                }
                // Creating the list lazily lets the first page arrive before any list was set.
                if (getEpisodes() == null) {
                    setEpisodes(new ArrayList<Vod>());
                }
                getEpisodes().addAll(moreList);
                int listSize = getEpisodes().size();
                int total = list.getTotal();
                if (listSize < total) {
                    // Uses the list size rather than offset plus page length, so the next offset
                    // also counts any episodes that were present before the first call.
                    int start = getEpisodes().size();
                    fetchEpisodes(vod, start, callback);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onError(apiError);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        });
    }

    public void setCurrentVod(Vod currentVod) {
        this.currentVod = currentVod;
    }

    /**
     * Looks up the row's views once per holder so binding does not repeat the findViewById calls.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView name;
        public TextView detail;
        public ImageView collapseButton;
        public TextView episodeNumber;
        public TextView date;
        public View scrollView;
        public View detailLayout;
        public ImageView favButton;
        public View posterLayout;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.imv_poster);
            name = itemView.findViewById(R.id.episode_name);
            detail = itemView.findViewById(R.id.episode_detail);
            date = itemView.findViewById(R.id.txt_date);
            collapseButton = itemView.findViewById(R.id.imv_collapse);
            episodeNumber = itemView.findViewById(R.id.episodeNumber);
            scrollView = itemView.findViewById(com.facebook.R.id.scrollView);
            detailLayout = itemView.findViewById(R.id.layoutdetail);
            posterLayout = itemView.findViewById(R.id.layoutPoster);
            favButton = itemView.findViewById(R.id.imvFav);
        }
    }

    public void setItemTouchListener(OnItemImageTouchListener onItemImageTouchListener) {
        this.itemTouchListener = onItemImageTouchListener;
    }

    public void setSideBarListener(PlaybackSideBarListener listener) {
        this.sideBarListener = listener;
    }

    /**
     * Forwards every touch on the dialog's root view to the item touch listener and returns false
     * so the event is not consumed; itemTouchListener must be set before the first touch.
     */
    public View.OnTouchListener fragmentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            itemTouchListener.onImageTouched();
            return false;
        }
    };
    ;

    public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {

        /**
         * Starts empty, but setEpisodes may replace it with null, which getItemCount treats as
         * zero rows.
         */
        public ArrayList<Vod> episodes = new ArrayList<>();
        public Context context;
        /**
         * Id of the highlighted episode; setting it redraws all rows.
         */
        public String selectedId;
        public OnItemClickListenerEpisode clickListener;

        @Override
        public int getItemCount() {
            return episodes == null || episodes.size() == 0 ? 0 : episodes.size();
        }

        public void setClickListener(OnItemClickListenerEpisode listener) {
            this.clickListener = listener;
        }

        @Override
        public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The context is captured here for Picasso and resource lookups in onBindViewHolder,
            // which RecyclerView calls only after a holder has been created.
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_episode_adapter, parent, false);
            return new EpisodeViewHolder(view);
        }

        public void setSelectedId(String id) {
            this.selectedId = id;
            notifyDataSetChanged();
        }

        public void setEpisodes(ArrayList<Vod> episodes) {
            this.episodes = episodes;
            notifyDataSetChanged();
        }

        /**
         * Linear search by exact id. It returns 0 when the list or the id is empty or when no row
         * matches, so the list then stays at its top; for ids A, B, C with B selected, it returns
         * 1.
         */
        public int getSelectedPosition() {
            if (episodes == null || episodes.isEmpty() || selectedId == null || selectedId.isEmpty()) {
                return 0;
            }
            int size = episodes.size();
            for (int ix = 0; ix < size; ix++) {
                if (episodes.get(ix).getId().equals(selectedId)) {
                    return ix;
                }
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(EpisodeViewHolder holder, final int position) {
            holder.name.setText(episodes.get(position).getProgram().getTitle(AppConfig.language));
            // The poster URL is built from the current VOD's program id and the configured image
            // size; the black drawable fills the poster while it loads and on error.
            String imageUrl = DetailUtil.getImageUrl(getCurrentVod().getProgram().getId(), "poster", AppConfig.imageWidth, AppConfig.imageHeight);
            Picasso.with(context)
                    .load(imageUrl)
                    .error(context.getResources().getDrawable(R.drawable.drawable_black))
                    .placeholder(context.getResources().getDrawable(R.drawable.drawable_black))
                    .into(holder.poster);

            holder.detail.setText(episodes.get(position).getProgram().getSynopsis(AppConfig.language));
            // The expanded state is kept on the Vod itself, so it survives row recycling and is
            // reapplied on every bind; 100 lines acts as the expanded limit.
            if (!episodes.get(position).isExpand()) {
                holder.detail.setMaxLines(1);
                holder.detail.setEllipsize(TextUtils.TruncateAt.END);
                holder.collapseButton.setImageResource(R.drawable.btn_detail_more_on);
            } else {
                holder.detail.setMaxLines(100);
                holder.collapseButton.setImageResource(R.drawable.btn_detail_more_close);
            }
            // Highlights the selected episode's row; ids are compared ignoring case here.
            if (episodes.get(position).getId().equalsIgnoreCase(selectedId)) {
                holder.itemView.setBackgroundColor(0xFF1D212A);
            } else {
                holder.itemView.setBackgroundColor(0xFF0E1623);
            }

            // Toggles the same expanded flag read above and updates the visible row at once,
            // without a rebind.
            holder.collapseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (episodes.get(position).isExpand()) {
                        holder.detail.setMaxLines(1);
                        holder.detail.setEllipsize(TextUtils.TruncateAt.END);
                        holder.collapseButton.setImageResource(R.drawable.btn_detail_more_on);
                        episodes.get(position).setExpand(false);
                    } else {
                        holder.detail.setMaxLines(100);
                        holder.collapseButton.setImageResource(R.drawable.btn_detail_more_close);
                        episodes.get(position).setExpand(true);
                    }
                }
            });
            holder.episodeNumber.setText(episodes.get(position).getProgram().getSeries().getEpisode());
            // Converts the program's updated time from year-month-day form into day.month.year
            // form for display.
            holder.date.setText(DateUtils2.reformatDate(episodes.get(position).getProgram().getUpdated_time(), "yyyy-MM-dd", "dd.MM.yyyy"));
            // Row taps and poster taps both forward the episode at this position to the click
            // listener that onCreateView sets.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onEpisodeClick(episodes.get(position));
                }
            });
            holder.posterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onEpisodeClick(episodes.get(position));
                }
            });

            Program p = episodes.get(position).getProgram();
            // The icon reflects the session's current favorite state; updateProgramState refreshes
            // it by notifying the adapter after a change.
            setFavorite(holder, AppSession.getInstance().isFavorite(p));
            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onFavoriteClick(episodes.get(position));
                }
            });
        }

        private void setFavorite(EpisodeViewHolder holder, boolean isFav) {
            if (isFav) {
                holder.favButton.setImageResource(R.drawable.icon_playlist_f);
            } else {
                holder.favButton.setImageResource(R.drawable.icon_playlist);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host, so attaching to any other activity throws ClassCastException. The
        // fullscreen dialog style is set here because setStyle must run before the dialog is
        // created.
        navigationActivity = (NavigationActivity) activity;
        setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = super.onCreateDialog(saveInstanceState);
        // Touching outside cancels the dialog, which still ends in onDismiss and the side-bar
        // callback.
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Sizes the window to a fixed width docked on the right edge, with its own enter and exit
        // animation style and the fullscreen flag.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.channel_list_width);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.windowAnimations = R.style.Animations_ChannelBar;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter receives the same list object as the fragment, which may still be null here.
        adapter = new EpisodeAdapter();
        adapter.setEpisodes(episodes);
        // Throws if setCurrentVod was not called first.
        adapter.setSelectedId(currentVod.getId());
        View v = inflater.inflate(R.layout.fragment_episode_bar, container, false);
        View shadow = v.findViewById(R.id.shadow);
        shadow.setVisibility(View.GONE);
        View header = v.findViewById(R.id.iconTitle);
        header.setVisibility(View.GONE);
        RecyclerView episodeList = v.findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        episodeList.setLayoutManager(layoutManager);
        episodeList.setAdapter(adapter);
        // Any touch on the list restarts the auto-dismiss timer, and returning false lets
        // scrolling and clicks proceed. Showing the bar alone does not start the timer; only the
        // first touch does.
        episodeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scheduleDismiss();
                return false;
            }
        });
        // The half-second delay gives the list time to lay out before it jumps to the selected
        // episode.
        episodeList.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPosition(adapter.getSelectedPosition());
            }
        }, 500);

        adapter.setClickListener(new OnItemClickListenerEpisode() {
            @Override
            public void onEpisodeClick(Vod vod) {
                // Taps while the loader is busy are dropped entirely, without changing the
                // selection or closing the bar.
                if (getLoader() != null && getLoader().isLoading() == true) {
                    return;
                }
                // Marks the tapped episode, then hands it on and closes the bar.
                adapter.setSelectedId(vod.getId());
                if (episodeClickListener != null) {
                    episodeClickListener.onEpisodeClick(vod);
                }
                if (isVisible()) {
                    dismiss();
                }
            }

            @Override
            public void onFavoriteClick(final Vod vod) {
                // The favorite button goes through handleEpisodeClick, which checks the connection
                // and login before anything is toggled.
                handleEpisodeClick(vod);
            }
        });
        v.setOnTouchListener(fragmentTouchListener);
        return v;
    }

    private ArrayList<Vod> getEpisodes() {
        return this.episodes;
    }

    public interface OnItemClickListenerEpisode {
        void onEpisodeClick(Vod Vod);

        void onFavoriteClick(Vod vod);
    }

    /**
     * Static accessor so the static DismissHandler can log under the fragment's name.
     */
    private static String getSimpleName() {
        return simpleName;
    }

    private Vod getCurrentVod() {
        return currentVod;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(simpleName, "onDetach");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(simpleName, "onDetach");

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check lets the bar be shown without a side-bar listener.
        if (sideBarListener != null) {
            sideBarListener.onSideBarClosed();
        }
    }

    @SuppressLint("NewApi")
    private void syncSystemUiVisibility() {
        if (Build.VERSION.SDK_INT >= 19) {
            int visibility =
                    navigationActivity.getWindow().getDecorView().getSystemUiVisibility();
            getDialog().getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    public void onPause() {
        Logger.debug(simpleName, "onPause");
        super.onPause();
        // Cancels the pending auto-dismiss while paused.
        dismissHandler.removeAllMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The window starts out not focusable; applyDialogWindow clears this flag only after
        // copying the activity's system UI visibility.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        applyDialogWindow(manager);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int result = super.show(transaction, tag);
        // This overload gets no manager, so the fragment's own manager is used once the
        // transaction is issued.
        applyDialogWindow(getFragmentManager());
        return result;
    }

    /**
     * executePendingTransactions makes the dialog exist before getDialog is used. The activity's
     * current system UI flags are then copied onto the dialog's decor view so both show the same
     * bar visibility, and only after that is the window made focusable.
     */
    private void applyDialogWindow(FragmentManager manager) {
        manager.executePendingTransactions();
        getDialog().getWindow().getDecorView()
                .setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void setEpisodeClickListener(final EpisodeSeriesFragment.OnItemEpisodeClickListener listener) {
        this.episodeClickListener = listener;
    }

    public void setLoader(VodControllerFragment loader) {
        this.loader = loader;
    }

    private VodControllerFragment getLoader() {
        return this.loader;
    }


    /**
     * Toggles the favorite state of the VOD's program: a current favorite is removed by its id,
     * otherwise the program is added. On success the adapter is redrawn so the favorite icons
     * reread the session. Errors and network failures are shown only while the fragment still has
     * an activity, since the response may arrive after it has left. A null vod does nothing.
     */
    private void updateProgramState(final Vod vod) {
        if (vod != null) {
            Program p = vod.getProgram();
            if (AppSession.getInstance().isFavorite(p)) {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(p.getId());
                AppSession.getInstance().removeFavourites(ids, new WindmillCallback() {
                    @Override
                    public void onSuccess(final Object data) {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(final ApiError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        MainApplication.showError(getContext(), getActivity().getSupportFragmentManager(), error);
                    }

                    @Override
                    public void onFailure(final Call call, final Throwable throwable) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The network error dialog's dismiss listener does nothing further.
                        MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                    }
                });
            } else {
                AppSession.getInstance().addFavorite(p, new WindmillCallback() {

                    public void onSuccess(final Object o) {
                        adapter.notifyDataSetChanged();
                    }

                    public void onError(final ApiError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        MainApplication.showError(getContext(), getActivity().getSupportFragmentManager(), error);
                    }

                    public void onFailure(final Call call, final Throwable throwable) {
                        if (getActivity() == null) {
                            return;
                        }
                        MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
                            public void onDismiss(final DialogInterface dialog) {
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Requires a connection and a logged-in session, and the host must be a CastPlaybackActivity.
     * Removing a favorite happens at once. Adding one first reloads front-end data, and failures
     * of that reload are shown to the user, and no favorite is added.
     */
    private void handleEpisodeClick(final Vod vod) {
        // When offline, shows the network error and stops before any favorite change.
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(this.getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        // Users who are not logged in are sent to the host's sign-in screen instead, which
        // requires the host to be a CastPlaybackActivity.
        if (!SessionManager.getInstance().isLoggedIn()) {
            ((CastPlaybackActivity) getActivity()).showAuthenFragment(false);
            return;
        }
        Program p = vod.getProgram();
        boolean isPlaylist = AppSession.getInstance().isFavorite(p);
        if (isPlaylist) {
            updateProgramState(vod);
            return;
        }
        ((CastPlaybackActivity) getActivity()).reloadFrontEndData(new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                updateProgramState(vod);
            }

            @Override
            public void onError(ApiError error) {
                if (getActivity() == null) {
                    return;
                }
                MainApplication.showError(getContext(), getActivity().getSupportFragmentManager(), error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(), null);
            }
        });
    }


}
