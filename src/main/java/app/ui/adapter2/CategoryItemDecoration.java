/*
 * Spaces the items of a horizontal row apart: every item gets onAirSpace on its right, and only
 * the item at adapter position 0 also gets margin_left_home on its left, so the row starts
 * indented.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class CategoryItemDecoration extends RecyclerView.ItemDecoration {
    public int rightSpace = 0;
    public int leftMargin = 0;

    public CategoryItemDecoration(Context context){
        this.rightSpace = (int) context.getResources().getDimension(R.dimen.onAirSpace);
        this.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_left_home);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // RecyclerView clears outRect before each call, so later items keep a left offset of 0; a
        // view with no adapter position (-1) takes the else branch.
        if (position == 0) {
            outRect.right = rightSpace;
            outRect.left = leftMargin;
        } else {
            outRect.right = rightSpace;
        }
    }
}
