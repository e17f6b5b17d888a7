/*
 * Shows a flat list of schedules or placements, with one CompactViewHolder per entry.
 * setPlacements and setSchedules replace the whole list and redraw it. onBindViewHolder hands each
 * entry to its holder and attaches the one shared click listener. The expanded flag and the
 * selected menu are only stored for callers; setExpanded also redraws every row.
 */
package app.ui.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.CompactViewHolder;

import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.onme.R;

import java.util.ArrayList;

public class StreamAdapter extends RecyclerView.Adapter {

    /**
     * Held as Object so the same list can take Placement or Schedule entries. It stays null until
     * the first setter runs, and getItemCount reports that as 0.
     */
    public ArrayList<Object> items = null;
    public View.OnClickListener itemClickListener = null;
    public boolean expanded = false;
    public Menu selectedMenu;

    public StreamAdapter(View.OnClickListener onClickListener){
        this.itemClickListener = onClickListener;
    }


    /**
     * Creates the list on first use and otherwise clears it in place before adding. The argument
     * must not be null, since addAll would throw.
     */
    public void setPlacements(ArrayList<Placement> placements){
        if (items == null){
            items = new ArrayList<>();
        } else{
            items.clear();
        }

        items.addAll(placements);
        notifyDataSetChanged();
    }

    public void setSchedules(ArrayList<Schedule> schedules){
        if (items == null){
            items = new ArrayList<>();
        } else{
            items.clear();
        }

        items.addAll(schedules);
        notifyDataSetChanged();
    }

    public Menu getSelectedMenu(){
        return selectedMenu;
    }

    @Override
    public int getItemCount() {
        if (items == null){
            return 0;
        }

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CompactViewHolder baseViewHolder = (CompactViewHolder) viewHolder;
        baseViewHolder.bind(items.get(position));
        // Every row gets the same view id, so the shared listener can tell a row click by
        // R.id.id_vodList.
        baseViewHolder.itemView.setId(R.id.id_vodList);
        baseViewHolder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_placement_land, parent, false);
        // There is only one view type, so every entry uses the item_placement_land layout.
        return new CompactViewHolder(view, inflater);
    }

    public void clearItems(){
        if (items != null){
            items.clear();
        }

        notifyDataSetChanged();
    }

    public boolean getExpanded(){
        return expanded;
    }

    public void setSelectedMenu(Menu selectedMenu){
        this.selectedMenu = selectedMenu;
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
        notifyDataSetChanged();
    }
}
