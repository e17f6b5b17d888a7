/*
 * Shows the vods that AppSession lists as being watched in a full-screen, horizontally scrolling
 * dialog, and hands the chosen one back. onCreateDialog reads the list once, gives it to
 * ListWatchingAdapter, and puts the count in the title; the adapter frames the entry that matches
 * AppSession's current vod. A tap runs the host NavigationActivity's program check. The check then
 * either shows the encrypted-content message, or passes the vod to playlistListener, removes it
 * from the watching list and closes the dialog. The host has to be a NavigationActivity because
 * onAttach casts to it.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.support.AppSession;
import app.datetime.Logger;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.Location;
import com.belretra.viettelottcommons.resource.OnMeContent;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListWatchingDialog extends DialogFragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public ListWatchingAdapter adapter;
    public static final String TAG = ListWatchingDialog.class.getSimpleName();
    public static final String CLASS_NAME = ListWatchingDialog.class.getName();
    public OnClickPlaylistItem playlistListener;
    public NavigationActivity navigationActivity;
    /**
     * Titles longer than this many characters are cut by truncateTitle.
     */
    public static int maxTitleLength = 15;

    public static int getMaxTitleLength() {
        return maxTitleLength;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity fails this cast. The stored reference is used when a row is
        // tapped.
        this.navigationActivity = (NavigationActivity) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Logger.logMessage(TAG, "onCreateDialog");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//Hides title bar
        // Touches outside the content do not dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_list_watching_vods);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(68, 0, 0, 0)));

        // Views are looked up through the window's decor view because the layout is set on the
        // Dialog, not returned as a fragment view.
        View dialogView = dialog.getWindow().getDecorView();
        recyclerView = dialogView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListWatchingAdapter();
        // The adapter and the click handler share this list, so a tapped position indexes the same
        // vod that the row shows.
        ArrayList<Vod> vods = AppSession.getInstance().getWatchingVods();
        Log.d("DEV", "listvod: " + vods.size());
        adapter.setVods(vods);
        adapter.setListener(new ListWatchingAdapter.OnItemClickListenerList() {
            @Override
            public void onItemClick(int position) {
                Vod vod = vods.get(position);
                // The program check runs first. The encryption test happens only in onChecked, and
                // onFailed leaves the dialog open without doing anything else.
                navigationActivity.checkProgram(vod, new GlobalActivity.CheckProgram() {
                    @Override
                    public void onChecked(OnMeContent content) {
                        if (isVodEncrypted(vod)) {
                            navigationActivity.showEncryptedMessage();
                            return;
                        }
                        // The listener receives the vod before it is removed from the watching
                        // list and before the dialog closes.
                        playlistListener.onPlaylistItemClick(vod);
                        AppSession.getInstance().removeWatchingVod(vod);
                        ListWatchingDialog.this.dismiss();
                    }

                    @Override
                    public void onFailed(GlobalActivity.CheckFailure status) {

                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        TextView contentNumber = dialogView.findViewById(com.facebook.R.id.title);
        // The count is computed once; any removal in the handler is followed directly by
        // dismissal.
        contentNumber.setText(vods.size() + "  nội dung");
        return dialog;
    }


    /**
     * Notifies a GlobalActivity host that the list has closed. Other hosts, or a fragment with no
     * activity, get no callback.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null && activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).onListWatchingDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //stretch the dialog to full screen
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog can return null here, hence the check. When it is present, the window is
            // stretched to match the screen in both directions each time the fragment starts.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void setPlaylistListener(OnClickPlaylistItem listener) {
        this.playlistListener = listener;
    }

    /**
     * Returns true as soon as any location of any product is marked as encrypted; products whose
     * locations are null are skipped. Example: two products, where only the second has one
     * encrypted location, gives true.
     */
    private boolean isVodEncrypted(Vod vod) {
        for (Product product : vod.getProduct()) {
            ArrayList<Location> locations = product.getLocations();
            if (locations == null) continue;
            for (Location location : locations) {
                if (location.isEncryption()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    public interface OnClickPlaylistItem {
        void onPlaylistItemClick(Vod vod);
    }

    /**
     * Horizontal row of watching vods showing a shortened title and a poster. The entry that
     * matches the current vod gets borders and larger, differently coloured text.
     */
    public static class ListWatchingAdapter extends RecyclerView.Adapter<ListWatchingViewHolder> {

        public OnItemClickListenerList listener;
        public ArrayList<Vod> vods;
        public Vod currentVod;
        public Context context;

        public void setListener(OnItemClickListenerList listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return (vods == null) ? 0 : vods.size();
        }

        public void setVods(ArrayList<Vod> vods) {
            this.vods = vods;
            // The current vod is captured when the list is set, so later changes in AppSession
            // show up only after setVods runs again.
            currentVod = AppSession.getInstance().getCurrentVod();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ListWatchingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_watching, parent, false);
            return new ListWatchingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ListWatchingViewHolder holder, final int position) {
            Vod vod = vods.get(position);
            holder.title.setText(truncateTitle(vods.get(position).getProgram().getTitle(AppConfig.language)));
            // Both branches set borders, colour and size because recycled rows keep whatever state
            // they had last.
            if (currentVod.getId().equalsIgnoreCase(vod.getId())) {
                holder.topBorder.setVisibility(View.VISIBLE);
                holder.bottomBorder.setVisibility(View.VISIBLE);
                holder.title.setTextColor(0xFF00FFDE);
                holder.title.setTextSize(12);
            } else {
                holder.topBorder.setVisibility(View.GONE);
                holder.bottomBorder.setVisibility(View.GONE);
                holder.title.setTextColor(0x99FFFFFF);
                holder.title.setTextSize(10);
            }
            String poster = DetailUtil.getImageUrl(vod.getProgram().getId(), "poster");
            // If the poster fails to load, the default image is shown instead.
            Picasso.with(context).load(poster).error(R.mipmap.bg_default_recom_vod).into(holder.poster);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is reported; the dialog looks the vod up in its own list.
                    listener.onItemClick(position);
                }
            });
        }

        private String truncateTitle(String title) {
            // With the limit of 15, a 20-character title becomes its first 15 characters followed
            // by "...", while a title of exactly 15 characters is kept whole.
            return title.length() > getMaxTitleLength() ? (title.substring(0, getMaxTitleLength()) + "...") : title;
        }


        public static interface OnItemClickListenerList {
            void onItemClick(int position);
        }
    }

    public static class ListWatchingViewHolder extends RecyclerView.ViewHolder {

        public ImageView poster, topBorder, bottomBorder;
        public FontTextView title;

        public ListWatchingViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(com.facebook.R.id.title);
            poster = itemView.findViewById(R.id.imvPoster);
            topBorder = itemView.findViewById(com.facebook.R.id.top);
            bottomBorder = itemView.findViewById(com.facebook.R.id.bottom);
        }
    }
}
