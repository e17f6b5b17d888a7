/*
 * Shows a vertical list of schedule days and marks one as selected; both the row count and the day
 * labels come from the ChannelManager singleton. selectedPosition is the only selection state.
 * setSelectedPosition, selectChannelById and row clicks each refresh the old row, change the
 * index, then refresh the new row, so only those two rows rebind. The click listener is reattached
 * on every bind.
 */
package com.belretra.viettelphone.adapter.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.widget.FontTextView;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

/**
 * Lists the schedule days with a check mark on the selected day. The row count comes from
 * ChannelManager, not from channels.
 */
public class ScheduleDayVerticalAdapter extends RecyclerView.Adapter<ScheduleDayVerticalAdapter.DayViewHolder> {

	/**
	 * Receives the position of a clicked day.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Index of the checked row, starting at the first day; nothing here checks it against
	 * getItemCount.
	 */
	public int selectedPosition = 0;
	public OnItemClickListener listener;
	public ArrayList<ChannelProduct> channels;
	public Context context;

	public ScheduleDayVerticalAdapter(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		// Row ids equal positions, so an id stays with a day only while the day order is
		// unchanged.
		return position;
	}

	@Override
	public int getItemCount() {
		return ChannelManager.getInstance().getDayCount();
	}

	@Override
	public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.item_recycle_schedule_day, parent, false);
		return new DayViewHolder(view, context);
	}

	public void setSelectedPosition(int position) {
		// Refreshing the old row before overwriting the index lets it rebind without the check
		// mark; moving from 0 to 2 rebinds rows 0 and 2.
		notifyItemChanged(selectedPosition);
		selectedPosition = position;
		notifyItemChanged(position);
	}

	/* Selects the channel with the given id and returns the selected position. */
	public int selectChannelById(String channelId) {
		// channels is not assigned in this class, so the caller must set it first; if no channel
		// id matches (ignoring case), the old index is kept and returned.
		notifyItemChanged(selectedPosition);
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getChannel().getId().equalsIgnoreCase(channelId)) {
				selectedPosition = i;
				notifyItemChanged(selectedPosition);
				break;
			}
		}
		return selectedPosition;
	}

	@Override
	public void onBindViewHolder(DayViewHolder holder, int position) {
		String title = ChannelManager.getInstance().getDayLabel(position);
		holder.dateText.setText(title);
		// The selected state and the check icon use the same test; INVISIBLE keeps the icon's
		// space in the row.
		holder.itemView.setSelected(selectedPosition == position);
		if (selectedPosition == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}

		holder.attachClickListener(listener, position);
	}

	public class DayViewHolder extends RecyclerView.ViewHolder {

		public FontTextView dateText;
		public ImageView checkIcon;

		public DayViewHolder(View view, Context context) {
			super(view);

			dateText = view.findViewById(R.id.txt_date);
			checkIcon = view.findViewById(R.id.iconCheck);
			ScheduleDayVerticalAdapter.this.context = context;
		}

		private void attachClickListener(final OnItemClickListener listener, final int position) {
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the row that is already checked does nothing, not even a listener
					// call.
					if (selectedPosition == getLayoutPosition()) {
						return;
					}


					ScheduleDayVerticalAdapter.this.notifyItemChanged(selectedPosition);
					// The new index comes from the holder's layout position, while the listener
					// gets the position captured at bind time.
					selectedPosition = getLayoutPosition();
					ScheduleDayVerticalAdapter.this.notifyItemChanged(selectedPosition);

					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
		}
	}

}
