/*
 * Shows Vod items as poster tiles, each with a ribbon picked by program type and an optional
 * watch-progress line. It also has a delete mode in which positions can be marked. setItems and
 * setDurations supply two lists that are matched by position. toggleMode switches between
 * MODE_NORMAL and MODE_DELETE, and toggleSelection marks or unmarks positions. Each of these three
 * calls redraws the whole list. A tap on a tile passes its position to OnItemClickLandList, which
 * must be set before the first tap.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProgramLandListAdapterPhase2 extends RecyclerView.Adapter{

    public static final int MODE_NORMAL = 0;
    public static final int MODE_DELETE = 1;

    /**
     * Entries are cast to Vod on bind and on removal, so every entry must be a Vod.
     */
    public ArrayList<Object> items = null;
    /**
     * Matched to items by index; a non-empty list needs an entry for every position that gets
     * bound.
     */
    public ArrayList<Integer> durations = null;
    public OnItemClickLandList itemClickListener;
    public Context context;

    public String filterId = null;

    public View.OnClickListener clickHandler = null;

    public boolean flagUnused = false;
    /**
     * Holds adapter positions, not program ids, so the entries refer to the current order of
     * items.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();
    public int mode = MODE_NORMAL;


    public void setDurations(ArrayList<Integer> dur) {
        durations = dur;
        notifyDataSetChanged();
    }

    /**
     * The matching index is found first, so remove(i) drops the entry by its index rather than
     * treating the position value as an index. Example: with [2, 5], toggling 5 gives [2], and
     * toggling 7 then gives [2, 7].
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                int selPos = selectedPositions.get(i);
                if (selPos == position) {
                    selectedPositions.remove(i);
                    break;
                }
            }

        } else {
            selectedPositions.add(position);
        }
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ProgramViewHolder programViewHolder = (ProgramViewHolder)holder;

        programViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener without a null check.
                itemClickListener.onItemClick(position);
            }
        });
        Vod vod = (Vod) items.get(position);
        // Loads the poster from the fallback URL for the program id and shows the default poster
        // if the load fails.
        Picasso.with(context)
                .load( ImageUrlProvider.getInstance().getPictureUrlFallback(vod.getProgram().getId(), null, null))
                .error(R.drawable.sample_home_poster_default)
                .into(programViewHolder.posterView);

        // The ribbon drawable's level, set to the program type, selects which ribbon image is
        // shown.
        programViewHolder.ribbonView.setImageLevel(vod.getProgram().getType());
        programViewHolder.thumbnailView.setVisibility(View.VISIBLE);
        if (durations != null && durations.size() > 0) {
            int duration = durations.get(position);
            int timeOffset = (int)vod.getTimeOffset();
            float scaleFactor = AppConfig.scaleFactor;
            // progress line width is the watched share of the poster width
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(AppConfig.WIDTH_ITEM_2 * timeOffset / duration, AppConfig.HEIGHT_ITEM_2 / 100);
            lineParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lineParams.setMargins(16, 0, 0, 16);
            programViewHolder.lineView.setLayoutParams(lineParams);

        }
        // delete mode
        if (mode == MODE_DELETE) {
            programViewHolder.shadowView.setVisibility(View.VISIBLE);
            if (selectedPositions.contains(position)) {
                programViewHolder.deleteSelectIcon.setVisibility(View.VISIBLE);
                programViewHolder.deleteIcon.setVisibility(View.GONE);
            } else {
                programViewHolder.deleteSelectIcon.setVisibility(View.GONE);
                programViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            programViewHolder.shadowView.setVisibility(View.GONE);
            programViewHolder.deleteIcon.setVisibility(View.GONE);
            programViewHolder.deleteSelectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The context is taken from the parent here and used later by Picasso in onBindViewHolder.
        context = parent.getContext();
        View view = inflater.inflate(R.layout.item_poster_p2, parent, false);
        return new ProgramViewHolder(view, inflater);
    }


    /**
     * set item click listener
     */
    public void setItemClickListener(OnItemClickLandList listener) {
        this.itemClickListener = listener;
    }

    /**
     * set items
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * clear selected positions
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * remove items by program id
     *
     */
    public void removeItemsByProgramId(String programId) {
        // Removes every Vod whose program id matches, ignoring case. Stepping i back re-checks the
        // element that shifted into the removed slot. No notify call is made here.
        for (int i = 0; i < items.size(); i++) {
            Vod item = (Vod) items.get(i);
            if (item.getProgram().getId().equalsIgnoreCase(programId)) {
                items.remove(i);
                i--;
            }
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect the adapter's state directly.
     */
    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * toggle mode normal <-> delete
     */
    public void toggleMode() {
        // Leaving delete mode clears the marks; entering delete mode keeps any marks already
        // present.
        if (mode == MODE_DELETE) {
            mode = MODE_NORMAL;
            selectedPositions.clear();
        } else {
            mode = MODE_DELETE;
        }
        notifyDataSetChanged();
    }

    /**
     * program view holder
     */
    public static class ProgramViewHolder extends RecyclerView.ViewHolder {

        public ImageView posterView = null;
        public ImageView ribbonView = null;
        public LayoutInflater inflater = null;

        // delete icon
        public ImageView deleteIcon = null;
        public ImageView deleteSelectIcon = null;
        public ImageView shadowView = null; // shadow view

        public View thumbnailView = null;

        public View lineView = null;


        /**
         * Sizes the poster and shadow to AppConfig's item size and stretches them with FIT_XY. A
         * bottom-aligned thumbnail strip is set to 1/6.5 of the poster height; for example, a
         * height of 390 gives a 60 px strip.
         */
        public ProgramViewHolder(View itemView, LayoutInflater inflater) {
            super(itemView);
            this.inflater = inflater;
            posterView = itemView.findViewById(R.id.poster);
            ribbonView = itemView.findViewById(R.id.ribbon);
            posterView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.WIDTH_ITEM_2, AppConfig.HEIGHT_ITEM_2));
            posterView.setScaleType(ImageView.ScaleType.FIT_XY);
            deleteIcon = itemView.findViewById(R.id.icon_delete);
            deleteSelectIcon = itemView.findViewById(R.id.icon_delete_select);

            shadowView = itemView.findViewById(R.id.imv_shadow);
            shadowView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.WIDTH_ITEM_2, AppConfig.HEIGHT_ITEM_2));
            shadowView.setScaleType(ImageView.ScaleType.FIT_XY);

            thumbnailView = itemView.findViewById(R.id.thumnail);

            lineView = itemView.findViewById(R.id.line);
            // thumbnail height is a fraction of the poster height
            RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(AppConfig.WIDTH_ITEM_2, (int)(AppConfig.HEIGHT_ITEM_2  * 1f/6.5f));
            thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            thumbnailView.setLayoutParams(thumbnailParams);


        }
    }

    /**
     * Receives the adapter position of the tapped tile.
     */
    public interface OnItemClickLandList {
        /**
         * on item click
         */
        void onItemClick(int position);
    }
}
