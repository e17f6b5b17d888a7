/*
 * Shows every episode of a series in a vertical list, highlights the one being played, and lets
 * the user pick an episode or toggle it in the saved list. On view creation the fragment builds an
 * EpisodeAdapter, selects currentVod's id, and then either renders a list handed in through
 * setEpisodes or pulls all pages from ProgramRepository through fetchEpisodePage. fetchEpisodePage
 * appends each page to the shared episodes field and calls itself until the reported total is
 * reached. A row tap reaches onEpisodeSelect, which notifies itemClickListener only while
 * playBackFragment exists and is not loading. A playlist-icon tap reaches playVod, which checks
 * network and login before adding or removing the program in AppSession.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.core.common.application.MainApplication;
import app.remote.ProgramRepository;
import app.support.AppSession;
import app.support.SessionManager;
import app.datetime.DateUtils2;
import app.datetime.NetworkUtil;
import app.playback.CastPlaybackActivity;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class EpisodeSeriesFragment extends Fragment {

    /**
     * The whole series list, shared by setEpisodes, fetchEpisodePage and showEpisodes. Null means
     * nothing has been loaded yet, and that is what makes onViewCreated start a fetch instead of
     * showing a list.
     */
    public ArrayList<Vod> episodes;
    public EpisodeAdapter adapter;
    /**
     * Consulted on every row tap. While it is null or reports loading, a tap changes neither the
     * highlight nor notifies itemClickListener.
     */
    public PlayBackFragment playBackFragment;
    /**
     * Episode whose id the adapter highlights. onViewCreated reads its id, so it has to be set
     * before the view is created.
     */
    public Vod currentVod;
    public View view;
    /**
     * Created in onViewCreated. selectEpisode and showEpisodes scroll with it, so they must not
     * run before the view exists.
     */
    public LinearLayoutManager layoutManager;

    /**
     * Optional; when null, a selection only moves the highlight.
     */
    public OnItemEpisodeClickListener itemClickListener = null;


    public void setItemClickListener(OnItemEpisodeClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPlayBackFragment(PlayBackFragment playBackFragment) {
        this.playBackFragment = playBackFragment;
    }

    /**
     * Only swaps the reference and does not refresh the adapter. Call it before the view is
     * created, or follow it with showEpisodes.
     */
    public void setEpisodes(ArrayList<Vod> episodes) {
        this.episodes = episodes;
    }


    /**
     * Starts at offset 0 and binds the list once every page has been appended. If the first page
     * is empty, showEpisodes still runs with episodes possibly null, and the adapter counts that
     * as zero rows. Errors and failures are passed to callbacks that do nothing, so no list is
     * bound.
     */
    public void loadEpisodes(Vod vod) {
        fetchEpisodePage(vod, 0, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                showEpisodes();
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
     * Moves the highlight to vod and scrolls to its row. If the id is not in the list,
     * getSelectedPosition yields 0 and the list scrolls to the top.
     */
    public void selectEpisode(Vod vod) {
        currentVod = vod;
        adapter.setSelectedId(currentVod.getId());
        layoutManager.scrollToPosition(adapter.getSelectedPosition());
    }

    public void setCurrentVod(Vod vod) {
        this.currentVod = vod;
    }

    public Vod getCurrentVod() {
        return this.currentVod;
    }

    /**
     * Binds the current list, then scrolls to the highlighted row; for example, a match on the
     * fifth episode scrolls to position 4.
     */
    public void showEpisodes() {
        adapter.setEpisodes(episodes);
        layoutManager.scrollToPosition(adapter.getSelectedPosition());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = paramLayoutInflater.inflate(R.layout.episode_fragment, paramViewGroup, false);
        return view;
    }

    /**
     * Runs on a playlist-icon tap and passes two gates before touching the saved list. With no
     * connection it shows the network dialog; without a login it opens the authentication screen.
     */
    private void playVod(Vod vod) {
        if (NetworkUtil.getConnectionType(getActivity()) == NetworkUtil.StreamRequest.DISCONNECT) {
            MainApplication.showNetworkErrorDialog(getActivity(), getActivity().getSupportFragmentManager(), null);
            return;
        }
        if (!SessionManager.getInstance().isLoggedIn()) {
            ((CastPlaybackActivity) getActivity()).showAuthenFragment(false);
            return;
        }
        Program program = vod.getProgram();
        // A program already saved goes straight to updateWatchList for removal. Otherwise
        // front-end data is reloaded first, and the toggle happens only when that reload reports
        // success.
        if (AppSession.getInstance().isProgramSaved(program)) {
            updateWatchList(vod);
        } else {
            ((CastPlaybackActivity) getActivity()).reloadFrontEndData(new WindmillCallback() {
                @Override
                public void onSuccess(Object data) {
                    updateWatchList(vod);
                }

                @Override
                public void onError(ApiError error) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        }
    }

    /**
     * Compares ids ignoring case, the same way onBindViewHolder picks the highlighted row, so a
     * tap on the row that is already highlighted is ignored.
     */
    private boolean isEpisodeSelected(Vod vod) {
        if (vod == null) return false;
        if (adapter == null) return false;
        return vod.getId().equalsIgnoreCase(adapter.getSelectedId());
    }

    /**
     * The saved state is read again at call time, so whatever AppSession reports at that moment
     * decides between removal and addition.
     */
    private void updateWatchList(Vod vod) {
        if (vod != null) {
            final Program program = vod.getProgram();
            if (AppSession.getInstance().isProgramSaved(program)) {
                // removeProgram takes a list of ids, so the single program id is wrapped in a
                // one-element list.
                ArrayList<String> programs = new ArrayList<>();
                programs.add(program.getId());
                AppSession.getInstance().removeProgram(programs, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        ((CastPlaybackActivity) getActivity()).hideLoading();
                        // Every outcome in both branches hides the activity's loading indicator.
                        // On success the rows are redrawn so setFavoriteIcon re-reads the new
                        // saved state.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {
                        ((CastPlaybackActivity) getActivity()).hideLoading();
                        MainApplication.showError(getContext(), getActivity().getSupportFragmentManager(), error);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ((CastPlaybackActivity) getActivity()).hideLoading();
                        MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                    }
                });
            } else {
                AppSession.getInstance().addProgram(program, new WindmillCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        ((CastPlaybackActivity) getActivity()).hideLoading();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiError error) {
                        ((CastPlaybackActivity) getActivity()).hideLoading();
                        MainApplication.showError(getContext(), getActivity().getSupportFragmentManager(), error);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        ((CastPlaybackActivity) getActivity()).hideLoading();
                        MainApplication.showNetworkErrorDialog(getContext(), getActivity().getSupportFragmentManager(),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter gets currentVod's id before it gets any episodes, so the first bind already
        // highlights the right row.
        adapter = new EpisodeAdapter();
        adapter.setSelectedId(currentVod.getId());
        RecyclerView recycleView = view.findViewById(R.id.recycle_episode);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(adapter);
        adapter.setListener(new EpisodeAdapter.OnItemClickListenerEpisode() {
            @Override
            public void onEpisodeSelect(Vod vod) {
                // A repeat tap on the highlighted episode does nothing. Otherwise the highlight
                // moves first, and only then is itemClickListener told.
                if (isEpisodeSelected(vod)) return;
                if ((playBackFragment != null) && (!playBackFragment.isLoading())) {
                    adapter.setSelectedId(vod.getId());
                    if (itemClickListener != null) {
                        itemClickListener.onEpisodeClick(vod);
                    }
                }
            }

            @Override
            public void onEpisodePlay(Vod vod) {
                playVod(vod);
            }
        });
        // A list supplied through setEpisodes is shown as is; otherwise every page is fetched for
        // currentVod.
        if (episodes != null) {
            showEpisodes();
        } else {
            loadEpisodes(currentVod);
        }

    }

    // Keeps requesting pages until every episode of the series has been loaded
    public void fetchEpisodePage(final Vod vod, int offset, WindmillCallback wcb) {
        final WindmillCallback callback = wcb;
        // Each request uses an offset equal to the number of episodes already held. For example,
        // with a total of 25 and pages of 10, the offsets are 0, 10 and 20, and the third page
        // brings the size to 25, which ends the loop.
        ProgramRepository.getInstance().loadEpisodes(vod, offset, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                ProgramList programList = (ProgramList) data;
                ArrayList<Vod> vods = programList.getData();
                // A missing or empty page ends the loop as a success, so the recursion stops even
                // when fewer items arrive than the total claims.
                if (vods == null || vods.isEmpty()) {
                    callback.onSuccess(null);
                    return;
                }
                // Created on the first page when no list was set beforehand.
                if (EpisodeSeriesFragment.this.episodes == null) {
                    EpisodeSeriesFragment.this.episodes = new ArrayList<>();
                }
                EpisodeSeriesFragment.this.episodes.addAll(vods);
                // The accumulated size, not the page size, is compared with the total reported
                // alongside each page.
                if (EpisodeSeriesFragment.this.episodes.size() < programList.getTotal()) {
                    fetchEpisodePage(vod, EpisodeSeriesFragment.this.episodes.size(), callback);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(ApiError error) {
                // An error on any page is passed straight to the caller's callback, and pages
                // already appended stay in episodes.
                callback.onError(error);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(call, t);
            }
        });

    }

    public void releaseResources() {

    }

    public interface OnItemEpisodeClickListener {
        void onEpisodeClick(Vod vod);
    }

    /**
     * Draws one row per episode with title, poster, synopsis, episode number and date. The row
     * whose id equals selectedId, ignoring case, is highlighted, and taps are routed to the two
     * listener methods.
     */
    public static class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {
        public ArrayList<Vod> episodes = new ArrayList<>();
        public Context context;
        public OnItemClickListenerEpisode listener;
        /**
         * Id of the highlighted episode. Changing it through setSelectedId redraws all rows.
         */
        public String selectedId;

        public void setSelectedId(String selectedId) {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }

        public String getSelectedId() {
            return this.selectedId;
        }

        /**
         * Stores the caller's list reference without copying it, so items later added to that list
         * appear on the next refresh.
         */
        public void setEpisodes(ArrayList<Vod> episodes) {
            this.episodes = episodes;
            notifyDataSetChanged();
        }

        public void setListener(OnItemClickListenerEpisode listener) {
            this.listener = listener;
        }

        /**
         * Returns the index of the first episode whose id equals selectedId. It returns 0 when the
         * list or the id is empty, or when nothing matches. Example: ids a, b, c with selectedId c
         * gives 2.
         */
        public int getSelectedPosition() {
            if (episodes != null && !episodes.isEmpty() && selectedId != null && !selectedId.isEmpty()) {
                for (int i = 0, len = episodes.size(); i < len; i++) {
                    if (episodes.get(i).getId().equals(selectedId)) {
                        return i;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // A null list and an empty list both count as zero rows.
            if (episodes != null && episodes.size() != 0) {
                return episodes.size();
            }
            return 0;
        }

        @Override
        public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is kept so onBindViewHolder can load the poster and the
            // placeholder drawables.
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_episode_adapter, parent, false);
            return new EpisodeViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final EpisodeViewHolder holder, final int position) {
            holder.episodeName.setText(episodes.get(position).getProgram().getTitle(AppConfig.language));
            String url = DetailUtil.getImageUrl(episodes.get(position).getProgram().getId(), "poster",
                    AppConfig.imageWidth, AppConfig.imageHeight);
            Picasso.with(context)
                    .load(url)
                    .error(context.getResources().getDrawable(R.drawable.drawable_black))
                    .placeholder(context.getResources().getDrawable(R.drawable.drawable_black))
                    .into(holder.poster);
            holder.detail.setText(episodes.get(position).getProgram().getSynopsis(AppConfig.language));
            // The expanded flag is stored on the Vod itself, so a row keeps its state when its
            // view is recycled. Collapsed shows one line ending in an ellipsis; expanded allows up
            // to 100 lines.
            if (episodes.get(position).isExpand() == false) {
                holder.detail.setMaxLines(1);
                holder.detail.setEllipsize(TextUtils.TruncateAt.END);
                holder.collapseButton.setImageResource(R.drawable.btn_detail_more_on);
            } else {
                holder.detail.setMaxLines(100);
                holder.collapseButton.setImageResource(R.drawable.btn_detail_more_close);
            }
            // The toggle updates both the views and the flag, so the next bind of this row draws
            // the same state.
            holder.collapseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (episodes.get(position).isExpand() == true) {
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
            // Both branches set a background because a recycled view keeps whatever background it
            // had last.
            if (episodes.get(position).getId().equalsIgnoreCase(selectedId)) {
                holder.itemView.setBackgroundColor(0xFF1D212A);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.episodeNumber.setText(episodes.get(position).getProgram().getSeries().getEpisode());
            // The update time arrives as year-month-day and is shown as day.month.year with dots.
            holder.date.setText(DateUtils2.reformatDate(episodes.get(position).getProgram().getUpdated_time(), "yyyy-MM-dd", "dd.MM.yyyy"));
            // A tap on the whole row, the detail area or the poster all count as a selection.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEpisodeSelect(episodes.get(position));
                }
            });
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEpisodeSelect(episodes.get(position));
                }
            });
            holder.posterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEpisodeSelect(episodes.get(position));
                }
            });
            // The icon reflects the saved state AppSession reports at bind time. updateWatchList
            // refreshes the adapter, so the state is re-read after a toggle.
            setFavoriteIcon(holder, AppSession.getInstance().isProgramSaved(episodes.get(position).getProgram()));
            // Taps on the icon or on its surrounding view go to onEpisodePlay, which the fragment
            // routes to playVod.
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEpisodePlay(episodes.get(position));
                }
            });
            holder.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEpisodePlay(episodes.get(position));
                }
            });
        }


        private void setFavoriteIcon(EpisodeViewHolder holder, boolean isSaved) {
            if (isSaved) {
                holder.favoriteIcon.setImageResource(R.drawable.icon_playlist_f);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.icon_playlist);
            }
        }

        public interface OnItemClickListenerEpisode {
            void onEpisodeSelect(Vod vod);

            void onEpisodePlay(Vod vod);
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so onBindViewHolder can set them
     * directly.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster, collapseButton, favoriteIcon;
        public TextView episodeName, detail, date, episodeNumber;
        public View scrollView, detailLayout, posterLayout, favoriteView;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.imv_poster);
            episodeName = itemView.findViewById(R.id.episode_name);
            detail = itemView.findViewById(R.id.episode_detail);
            date = itemView.findViewById(R.id.txt_date);
            collapseButton = itemView.findViewById(R.id.imv_collapse);
            episodeNumber = itemView.findViewById(R.id.episodeNumber);
            scrollView = itemView.findViewById(com.facebook.R.id.scrollView);
            detailLayout = itemView.findViewById(R.id.layoutdetail);
            posterLayout = itemView.findViewById(R.id.layoutPoster);
            favoriteIcon = itemView.findViewById(R.id.imvFav);
            favoriteView = itemView.findViewById(R.id.viewFav);
        }
    }
}
