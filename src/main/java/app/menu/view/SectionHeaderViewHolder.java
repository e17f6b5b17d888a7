/*
 * Holds the header TextView of a section-title row, found once by the id tvHeaderSection in the
 * constructor so that binding needs no repeated lookups.
 */
package app.menu.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerText;

    public SectionHeaderViewHolder(View container) {
        super(container);
        headerText = container.findViewById(R.id.tvHeaderSection);
    }
}
