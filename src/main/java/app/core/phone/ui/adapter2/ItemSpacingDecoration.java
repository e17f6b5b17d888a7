/*
 * Pads the right side of each RecyclerView child except the adapter's last item, so a row of items
 * ends without a trailing gap.
 */
package app.core.phone.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves an 8 dp gap after every item of a row but the last.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ItemSpacingDecoration(Context context) {
        // Converted to pixels once and truncated, e.g. density 2.625 gives 21 px.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A view with no adapter position (-1) and the last item both get 0.
        outRect.right = position >= 0 && position < count - 1 ? spacing : 0;
    }
}
