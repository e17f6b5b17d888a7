/*
 * Separates the items of a vertical list with 20 dp above each one, except the item at adapter
 * position 0, which sits flush with the top.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int topSpacing = 0;

    public SpaceItemDecoration(Context context){
        this.topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        // A view without an adapter position (-1) is not treated as first and gets the full gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 0;
        } else {
            outRect.top = topSpacing;
        }
    }

}
