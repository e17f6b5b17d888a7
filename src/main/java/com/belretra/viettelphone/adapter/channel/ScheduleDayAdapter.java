/*
 * Shows one selectable row per day, with the count and labels from ChannelManager and a single
 * highlighted position. A tap moves the highlight and reports the tapped position through
 * OnItemClickListener. Selection changes call notifyItemChanged on the old and new positions, so
 * only those two rows are rebound.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class ScheduleDayAdapter extends RecyclerView.Adapter<ScheduleDayAdapter.DayViewHolder> {
   public ArrayList<ChannelProduct> channels;

   public OnItemClickListener listener;
   public Context context;
   /**
    * Highlighted position; starts at 0, the first day.
    */
   public int selectedPosition = 0;

   public ScheduleDayAdapter(OnItemClickListener listener) {
      this.listener = listener;
   }

   /**
    * Rebinds the old row first so its highlight is cleared, then the new one.
    */
   public void setSelectedPosition(int position){
      notifyItemChanged(selectedPosition);
      selectedPosition = position;
      notifyItemChanged(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return ChannelManager.getInstance().getDayCount();
   }

   @Override
   public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The context is kept because onBindViewHolder reads colours from it; RecyclerView creates a
      // holder before it binds one.
      context = parent.getContext();
      View convertView = LayoutInflater.from(context)
            .inflate(R.layout.item_recycle_schedule_day, parent, false);
      return new DayViewHolder(convertView, context);
   }

   /**
    * Moves the highlight to the entry of channels whose channel id matches channelId
    * (case-insensitive); when none matches, the old position stays and is returned.
    */
   public int selectChannel(String channelId) {
      notifyItemChanged(selectedPosition);

      for (int i = 0; i < channels.size(); i++) {
         if (channels.get(i).getChannel().getId().equalsIgnoreCase(channelId)) {
            selectedPosition = i;
            notifyItemChanged(i);
            break;
         }
      }

      return selectedPosition;
   }

   @Override
   public void onBindViewHolder(DayViewHolder holder, int position) {
      String dayString = ChannelManager.getInstance().getDayLabel(position);
      holder.dateText.setText(dayString);
      holder.itemView.setSelected(selectedPosition == position);
      if (selectedPosition == position) {
         holder.itemView.setBackgroundResource(R.drawable.btn_login_p2_f);
         holder.dateText.setTextColor(context.getResources().getColor(R.color.black));
      } else {
         holder.itemView.setBackgroundResource(R.drawable.btn_signup_p2);
         holder.dateText.setTextColor(context.getResources().getColor(R.color.white));
      }
      holder.setClickListener(listener, position);
   }

   public class DayViewHolder extends RecyclerView.ViewHolder {
      public FontTextView dateText;

      public DayViewHolder(View itemView, Context context) {
         super(itemView);
         dateText = itemView.findViewById(R.id.txt_date);
         ScheduleDayAdapter.this.context = context;
      }

      /**
       * The highlight uses getLayoutPosition at click time while the callback gets the position
       * captured when the row was bound; tapping the row that is already selected returns before
       * the callback.
       */
      private void setClickListener(final OnItemClickListener listener, final int position) {
         itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (selectedPosition == getLayoutPosition()) {
                  return;
               } else {
                  notifyItemChanged(selectedPosition);
                  selectedPosition = getLayoutPosition();
                  notifyItemChanged(selectedPosition);
               }
               if (listener != null) {
                  listener.onDaySelected(position);
               }
            }
         });
      }
   }


   public interface OnItemClickListener {
      void onDaySelected(int day);
   }
}
