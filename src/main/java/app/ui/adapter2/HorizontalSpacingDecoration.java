/*
 * Lays out a horizontal row: the first item gets posterMarginBorder on its left, and every item
 * gets posterSpace on its right. With a border of 16 and a space of 8, the first poster starts 16
 * px in and each later one sits 8 px after the previous.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration{

    public int leftMargin = 0;
    public int rightSpace = 0;

    public HorizontalSpacingDecoration(Context context){
        leftMargin = (int)context.getResources().getDimension(R.dimen.posterMarginBorder);
        rightSpace = (int)context.getResources().getDimension(R.dimen.posterSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0){
            outRect.left = leftMargin;
        } else {
            outRect.left = 0;
        }
        outRect.right = rightSpace;
    }

}
