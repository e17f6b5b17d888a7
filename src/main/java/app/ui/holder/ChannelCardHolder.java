/*
 * Binds a live-channel card inside a RecyclerView. The constructor finds the poster, ribbon and
 * title views and fixes the poster to the channel card size from AppConfig. bind then fills a
 * recycled card with one item. The poster URL comes from the item itself, which is an ad Placement
 * or a Schedule. The title is looked up in ChannelManager, keyed by the placement's click-through
 * or by the schedule's channel id.
 */
package app.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

public class ChannelCardHolder extends RecyclerView.ViewHolder {
    public ImageView posterView = null;
    public ImageView ribbonView = null;
    public FontTextView titleView;

    public LayoutInflater inflater = null;

    public ImageView badgeView = null;
    public ChannelCardHolder(View itemView, LayoutInflater inflater) {
        super(itemView);
        this.inflater = inflater;

        posterView = itemView.findViewById(R.id.poster);
        ribbonView = itemView.findViewById(R.id.ribbon);
        titleView = itemView.findViewById(R.id.txt_title);
        // Adds 1 pixel and multiplies by 1.2, so text with a 20 px natural line height gets 25 px
        // lines.
        titleView.setLineSpacing(1f, 1.2f);
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Every poster gets the same fixed width and height from AppConfig, and FIT_XY stretches
        // each image to fill it without keeping its aspect ratio.
        posterView.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.channelCardWidth, AppConfig.channelCardHeight));
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Any item that is not a Placement is cast to Schedule, so callers may pass only these two
     * types.
     */
    public void bind(Object item) {
        Picasso picasso = Picasso.with(inflater.getContext());
        itemView.setTag(item);
        if(item instanceof Placement) {
            String url =
                    ((Placement) item).getImageUrl(AppConfig.channelImageWidth, AppConfig.channelImageHeight);
            // Picasso drops an earlier pending load into the same ImageView, so a recycled card
            // does not end with a previous item's poster; a failed load shows the default poster
            // drawable.
            picasso.load(url).error(R.drawable.sample_home_poster_default).into(posterView);
        } else {
            String url = ((Schedule)item).getPosterUrl(AppConfig.channelImageWidth, AppConfig.channelImageHeight);
            picasso.load(url).error(R.drawable.sample_home_poster_default).into(posterView);
        }
        bindChannelName(item, titleView);
    }

    /**
     * The name comes from the ChannelManager entry, not from the bound item. If no channel
     * matches, the title is hidden. A null or empty name hides the
     * title.
     */
    private void bindChannelName(final Object data, final FontTextView txtTitle) {
        // A null item leaves the title as the previous binding left it.
        if(data == null) return;

        if(data instanceof Placement) {
            Placement ads = (Placement) data;
            // The placement's click-through value is used as the channel's service id.
            String command = ads.getClickThrough();
            ChannelProduct chPd = ChannelManager.getInstance().getChannelByServiceId(command);
            // GONE also frees the title's space, so each path that shows a name sets VISIBLE
            // again.
            if(chPd == null) {
                txtTitle.setVisibility(View.GONE);
                return;
            }
            String title = chPd.getChannel().getName(AppConfig.language);
            if (title == null || title.isEmpty()) {
                txtTitle.setVisibility(View.GONE);
                return;
            }
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(chPd.getChannel().getName(AppConfig.language));
            return;
        }

        if(data instanceof Schedule) {
            Schedule schedule = (Schedule)data;
            // Schedules use a different lookup, by their channel's id, than placements do.
            ChannelProduct chPd = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
            if(chPd == null) {
                txtTitle.setVisibility(View.GONE);
                return;
            }
            String title = chPd.getChannel().getName(AppConfig.language);
            if (title == null || title.isEmpty()) {
                txtTitle.setVisibility(View.GONE);
                return;
            }
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(chPd.getChannel().getName(AppConfig.language));
        }
    }
}
