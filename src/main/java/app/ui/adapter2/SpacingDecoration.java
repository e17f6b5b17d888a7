/*
 * Gives every item of a RecyclerView the same bottom gap, taken from the margin_cat_home_top
 * dimension; the offset does not depend on the item's position.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class SpacingDecoration extends RecyclerView.ItemDecoration{

    public int categoryTopMargin = 0;

    public int categoryBottomMargin = 0;
    public int middleMargin = 0;

    public SpacingDecoration(Context context){
        this.categoryTopMargin = (int) context.getResources().getDimension(R.dimen.margin_cat_home_top);
        this.categoryBottomMargin = (int) context.getResources().getDimension(R.dimen.margin_cat_home_bottom);
        this.middleMargin = (int) context.getResources().getDimension(R.dimen.middleMargin);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The space below each item comes from the top-margin dimension, so changing
        // margin_cat_home_top changes the gap under every item.
        outRect.bottom = categoryTopMargin;
    }
}
