/*
 * Uses one margin, margin_left_home, for both edges: the first item gets it on both sides and
 * every later item only on its right, so neighbours sit one margin apart and the row has that
 * margin at both ends.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class ChannelItemDecoration extends RecyclerView.ItemDecoration{

    public int leftMargin = 0;

    public ChannelItemDecoration(Context context){
        this.leftMargin = (int) context.getResources().getDimension(R.dimen.margin_left_home);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0){
            outRect.left = leftMargin;
            outRect.right = leftMargin;
        } else{
            outRect.right = leftMargin;
        }
    }

}
