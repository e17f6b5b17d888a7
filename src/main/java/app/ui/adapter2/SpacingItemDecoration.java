/*
 * Sets vertical gaps by adapter position. Position 0 gets none, positions 1 and 3 get
 * margin_cat_home_bottom below, and position 2 gets middleMargin below. Every later position gets
 * margin_cat_home_top above plus margin_cat_home_bottom below.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int topMargin = 0;
    public int bottomMargin = 0;
    public int middleMargin = 0;

    public SpacingItemDecoration(Context context){
        this.topMargin = (int) context.getResources().getDimension(R.dimen.margin_cat_home_top);
        this.bottomMargin = (int) context.getResources().getDimension(R.dimen.margin_cat_home_bottom);
        this.middleMargin = (int) context.getResources().getDimension(R.dimen.middleMargin);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position (-1) matches no case and falls into default, taking both
        // margins.
        switch (position){
            case 0 : {
                outRect.top = 0;
                outRect.bottom = 0;
            }
            break;
            case 1:{
                outRect.top = 0;
                outRect.bottom = bottomMargin;
            }
            break;
            case 2:{
                outRect.top = 0;
                outRect.bottom = middleMargin;
            }
            break;
            case 3:{
                outRect.top = 0;
                outRect.bottom = bottomMargin;
            }
            break;

            // With a top margin of 10 and a bottom margin of 6, items 3 and 4 end up 6 + 10 = 16
            // px apart, and so does every later pair.
            default:{
                outRect.top = topMargin;
                outRect.bottom = bottomMargin;
            }
            break;
        }

    }
}
