/*
 * Presents a titled section of channel logos for a sectioned RecyclerView, laid out as square
 * cells four to a row. The cell size is computed once at construction from either the screen or a
 * fixed player-list dimension. Each bind loads the logo with Picasso, picks an active or normal
 * background, and wires clicks to the listener set through setClickListener. A channel is drawn as
 * active only when highlighting is enabled, a user is logged in and its id equals the
 * ChannelManager's current channel id.
 */
package com.belretra.viettelphone.section;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.application.MainApplication;
import app.support.SessionManager;
import app.datetime.ImageUrlProvider;
import app.menu.view.LogoViewHolder;
import app.menu.view.SectionHeaderViewHolder;
import app.home.adapter.ChannelBarAdapter;
import app.core.phone.section.Section;
import app.core.phone.section.SectionConfig;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelSection extends Section {

    /**
     * Not null-checked when a cell is clicked, so it has to be set before any item can be tapped.
     */
    public onChannelClickListener clickListener;

    public interface onChannelClickListener{
        void onChannelClick(ChannelProduct channelProduct, boolean isHighlightDisabled);
    }

    public ChannelBarAdapter sectionData;
    public Context context;
    public String title;
    public boolean fromActivity;
    public ArrayList<ChannelProduct> channels;
    /**
     * When true, every cell gets the normal background and clicks report the flag to the listener.
     */
    public boolean highlightDisabled = false;

    /**
     * Side length in pixels of each square cell, set by computeItemWidth().
     */
    public int itemWidth;

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogoViewHolder itemHolder = (LogoViewHolder) holder;

        // Cells are forced square, itemWidth by itemWidth, overriding the layout's own size.
        itemHolder.container.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemWidth));
        itemHolder.setIsRecyclable(false);

        // With a null or empty list nothing is bound and no click listener is attached.
        if(channels != null && channels.size() > 0){
            ChannelProduct channelProduct = channels.get(position);
            if(channelProduct != null){
                // The logo URL depends on the channel id and the service id; on a load error the
                // transparent drawable is shown.
                String channelLogoUrl = ImageUrlProvider.getInstance().getPictureUrlWithIcon(channelProduct.getChannel().getId(), context, channelProduct.getService_id());
                Picasso.with(context)
                        .load(channelLogoUrl)
                        .config(Bitmap.Config.ARGB_8888)
                        .error(R.drawable.drawable_transparent)
                        .into(itemHolder.logoView);

                if(!highlightDisabled){
                    if(SessionManager.getInstance().isLoggedIn()){
                        // Both ids must be non-null before comparing; if either is missing the
                        // cell stays normal.
                        if(ChannelManager.getInstance().getCurrentChannelId() != null && channelProduct.getChannel().getId() != null){
                            if(ChannelManager.getInstance().getCurrentChannelId().equals(channelProduct.getChannel().getId())){
                                itemHolder.container.setBackgroundResource(R.drawable.drawable_bg_channel_active);
                            }else{
                                itemHolder.container.setBackgroundResource(R.drawable.drawable_bg_channel_normal);
                            }
                        }else{
                            itemHolder.container.setBackgroundResource(R.drawable.drawable_bg_channel_normal);
                        }
                    }else{
                        itemHolder.container.setBackgroundResource(R.drawable.drawable_bg_channel_normal);
                    }
                }else{
                    itemHolder.container.setBackgroundResource(R.drawable.drawable_bg_channel_normal);
                }
            }
            itemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the product captured for this position and the current
                    // highlight flag.
                    clickListener.onChannelClick(channelProduct, highlightDisabled);
                }
            });
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;
        headerHolder.headerText.setText(title);
    }

    @Override
    public int getItemCount() {
        // The list must be set; the two-argument constructor leaves it null.
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view) {
        return new SectionHeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(View view) {
        return new LogoViewHolder(view);
    }

    public ChannelSection(Context context, ChannelBarAdapter sectionData, String title, ArrayList<ChannelProduct> channels, boolean fromActivity, boolean highlightDisabled) {
        super(SectionConfig.builder()
                .itemLayout(R.layout.grid_item_cate_channel)
                .headerLayout(R.layout.section_channel_header)
                .build());
        this.context = context;
        this.sectionData = sectionData;
        this.title = title;
        this.fromActivity = fromActivity;
        this.highlightDisabled = highlightDisabled;
        this.channels = channels;
        computeItemWidth();
    }

    /**
     * Leaves title, sectionData and channels unset, so they must be assigned before the section is
     * bound or counted.
     */
    public ChannelSection(Context context, boolean fromActivity) {
        super(SectionConfig.builder()
                .itemLayout(R.layout.grid_item_cate_channel)
                .headerLayout(R.layout.section_channel_header)
                .build());
        this.context = context;
        this.fromActivity = fromActivity;
        computeItemWidth();
    }

    public ChannelSection(Context context, ChannelBarAdapter sectionData, String title, ArrayList<ChannelProduct> channels, boolean fromActivity) {
        super(SectionConfig.builder()
                .itemLayout(R.layout.grid_item_cate_channel)
                .headerLayout(R.layout.section_channel_header)
                .build());
        this.context = context;
        this.sectionData = sectionData;
        this.title = title;
        this.fromActivity = fromActivity;
        this.channels = channels;
        computeItemWidth();
    }

    /**
     * Example: a 1080x1920 screen gives availableWidth 1080 - 96 = 984; if dpToPixels(28) returns
     * 84, itemWidth = (984 - 84) / 4 = 225, with integer division dropping any remainder.
     */
    public void computeItemWidth(){
        int availableWidth = 0;

        // When fromActivity is true the context must be an Activity, since it is cast to read the
        // display metrics.
        if(fromActivity){
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // Uses the shorter screen side, so landscape gives the same width as portrait.
            if(screenWidth > screenHeight){
                screenWidth = screenHeight;
            }
            availableWidth = screenWidth - 96;
        }else{
            // Inside the player, the width comes from the width_channel_list_player dimension less
            // 72 pixels.
            availableWidth = (int)context.getResources().getDimension(R.dimen.width_channel_list_player) - 72;
        }

        // Four logos per row
        this.itemWidth = (availableWidth - MainApplication.dpToPixels(28)) / 4;
    }

    public void setClickListener(onChannelClickListener clickListener){
        this.clickListener = clickListener;
    }
}
