/*
 * A row that hosts a horizontal strip of channels. The constructor wraps the caller's click
 * listener in one that filters clicks, records the chosen position and scrolls that channel toward
 * the centre. refreshSelection reuses the same recorded position. Channel count and channel search
 * are passed straight through to the inner ListChannelAdapter.
 */
package ui.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.AppConfig;
import app.ui.adapter2.ChannelItemDecoration;

import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.adapter.channel.ListChannelAdapter;
import com.belretra.viettelphone.onme.R;

public class ChannelListViewHolder extends RecyclerView.ViewHolder {
    public int selectedPosition;
    public RecyclerView recyclerView;
    public ListChannelAdapter adapter = null;
    public Context context;
    public ListChannelAdapter.OnItemClickListener itemClickListener;

    public ChannelListViewHolder(final View itemView, LayoutInflater inflater,
                                 final ListChannelAdapter.OnItemClickListener listener) {
        super(itemView);
        context = inflater.getContext();
        itemClickListener = listener;
        recyclerView = itemView.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Clicks are dropped when no listener was given or when the same position is tapped again.
        // selectedPosition starts at 0, so a first tap on position 0 is ignored.
        this.adapter = new ListChannelAdapter(new ListChannelAdapter
                .OnItemClickListener() {
            @Override
            public void onItemClick(ChannelProduct channelProduct, int position) {
                if (listener == null) return;
                if (selectedPosition == position) return;
                selectedPosition = position;
                listener.onItemClick(channelProduct, position);
                scrollToPosition(position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ChannelItemDecoration(context));
    }

    public int getChannelCount(){
        return adapter.getItemCount();
    }

    /**
     * Scrolls back to the currently selected channel.
     */
    public void refreshSelection() {
        scrollToPosition(selectedPosition);
    }

    private void scrollToPosition(int position) {
        // The offset is half the screen minus half of 72 dp, truncated to int. For example,
        // screenWidth 1080 and density 3 give 540 - 108 = 432 px from the left edge.
        int offset = (int) (AppConfig.screenWidth / 2 - 72 * AppConfig.density / 2);
        // This cast holds because the constructor always installs a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public void searchChannels(String key){
        adapter.selectChannel(key);
    }
}
