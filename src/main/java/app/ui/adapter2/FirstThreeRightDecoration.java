/*
 * Adds onAirSpace to the right of the items at adapter positions below 3 and no right gap to any
 * later item, so only the first three items are spaced apart.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class FirstThreeRightDecoration extends RecyclerView.ItemDecoration {

    public int rightSpace;

    public FirstThreeRightDecoration(Context context){
        this.rightSpace =  (int)context.getResources().getDimension(R.dimen.onAirSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION (-1) also counts as below 3.
        int position  = parent.getChildAdapterPosition(view);
        // For example, position 2 gets the gap and position 3 does not.
        if (position < 3){
            outRect.right = rightSpace;
        }else {
            outRect.right = 0;
        }
    }
}
