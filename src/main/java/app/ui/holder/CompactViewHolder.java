/*
 * Holds one fixed-width poster card for a live-channel item, which is either a Placement or a
 * Schedule. The constructor sizes the card to AppConfig.posterWidth and the poster to posterWidth
 * by posterHeight. bind stores the item in the view's tag, loads its image with Picasso and then
 * fills the title with the channel name found through ChannelManager. Placements are matched to a
 * channel by their click-through used as a service id, and schedules by their channel id.
 */
package app.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;
import com.squareup.picasso.Picasso;

import app.core.common.AppConfig;

public  class CompactViewHolder extends RecyclerView.ViewHolder {
  public ImageView poster = null;
  public ImageView ribbon = null;
  public LayoutInflater inflater = null;
  public ImageView badge = null;

  public FontTextView subInfoText;
  public FontTextView titleText;

  public CompactViewHolder(View itemView, LayoutInflater inflater) {
    super(itemView);

    this.inflater = inflater;

    poster = itemView.findViewById(R.id.poster);
    ribbon = itemView.findViewById(R.id.ribbon);

    subInfoText = itemView.findViewById(R.id.txt_subinfo);
    titleText = itemView.findViewById(R.id.txt_title);
    // Adds 1 pixel to each line and multiplies the line height by 1.2.
    titleText.setLineSpacing(1, 1.2f);

    itemView.setLayoutParams(new RelativeLayout.LayoutParams(
        AppConfig.posterWidth,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    // No positioning rules are given, so the poster sits at the top-left of the card at the exact
    // poster size.
    poster.setLayoutParams(new RelativeLayout.LayoutParams(
        AppConfig.posterWidth, AppConfig.posterHeight));

    poster.setScaleType(ImageView.ScaleType.FIT_XY);
  }

  public void bind(Object item) {

    Picasso picasso = Picasso.with(inflater.getContext());

    // The bound item is kept on the view so click handlers can recover which item was tapped.
    itemView.setTag(item);
    if(item instanceof Placement) {
      picasso.load(((Placement) item).getImageUrl(AppConfig.posterWidth, AppConfig.posterHeight))
          .error(R.drawable.sample_home_poster_default)
          .into(poster);
    }else{
      // Anything that is not a Placement is cast to Schedule, so any other type throws
      // ClassCastException; a failed load shows the default poster drawable.
      picasso.load(((Schedule) item).getPosterUrl(AppConfig.posterWidth, AppConfig.posterHeight))
          .error(R.drawable.sample_home_poster_default)
          .into(poster);
    }



    bindTexts(item, subInfoText, titleText);
  }

  private void bindTexts(Object item, FontTextView subInfo, FontTextView textView) {
    if ( item == null ) return;

    ChannelProduct cp;
    if ( item instanceof Placement ) {
      String clickThrough = ((Placement)item).getClickThrough();
      cp = ChannelManager.getInstance().getChannelByServiceId(clickThrough);
      // When no channel matches, the method returns without touching the title, so a recycled view
      // keeps the text and visibility from its previous item.
      if ( cp == null ) return;

      String name = cp.getChannel().getName(AppConfig.language);
      // A null or empty name hides the title view; any other name shows it and sets it as the
      // text.
      if(name == null || name.isEmpty()) {
        textView.setVisibility(View.GONE);
      } else {
        textView.setVisibility(View.VISIBLE);
        textView.setText(cp.getChannel().getName(AppConfig.language));
      }

    } else if ( item instanceof Schedule ) {
      Schedule schedule = (Schedule) item;

      // Schedules resolve their channel by the schedule's channel id rather than by service id.
      cp = ChannelManager.getInstance().getChannelProduct(schedule.getChannel().getId());
      if ( cp == null ) return;

      String name = cp.getChannel().getName(AppConfig.language);
      if(name == null || name.isEmpty()) {
        textView.setVisibility(View.GONE);
      } else {
        textView.setVisibility(View.VISIBLE);
        textView.setText(cp.getChannel().getName(AppConfig.language));
      }
    }
  }
}
