/*
 * Wraps an item view as a RecyclerView row holder and binds nothing to it.
 */
package app.video.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView, boolean showDivider) {
        super(itemView);
    }

}
