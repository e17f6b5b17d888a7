/*
 * Sets spacing offsets for each item of a RecyclerView laid out either as a single list or as a
 * grid of spanCount columns. In grid mode, positions are shifted by headerOffset so that leading
 * header rows get zero offsets. Horizontal spacing is split across columns with integer division,
 * so each column's left and right insets add up to about the same total.
 */
package app.menu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public boolean includeEdge;
    public int headerOffset;
    public boolean linearLayout;

    /**
     * spanCount stays zero here, so only the linear branch, which never takes a modulo by it,
     * should follow from this constructor.
     */
    public GridSpacingDecoration(int spacing, boolean linearLayout) {
        this.spacing = spacing;
        this.linearLayout = linearLayout;
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerOffset) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerOffset = headerOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting headerOffset makes the first grid item position 0, and header rows come out
        // negative.
        int position = (parent.getChildAdapterPosition(view)) - headerOffset; // item position

        if (linearLayout) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            // Only the first laid-out row gets top spacing; later rows rely on the previous row's
            // bottom spacing, so gaps do not double.
            if(parent.getChildLayoutPosition(view) == 0)
                outRect.top = spacing;
            else
                outRect.top = 0;
            return;
        }

        if (position >= 0) {
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left 30, 20, 10
                // and right 10, 20, 30, so outer edges get the full spacing and each inner gap is
                // 10+20=30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom

            } else {
                // Without edges, spanCount 3 and spacing 30 give left 0, 10, 20 and right 20, 10,
                // 0, so outer edges get nothing and inner gaps are 20+10=30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)

                // The first row gets no top inset, so vertical spacing appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        } else {
            // Header positions, negative after the shift, get no offsets at all.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
