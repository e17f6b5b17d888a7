/*
 * Puts vertical gaps above list items: the first item gets the sptinyMargin dimension above it,
 * and every other item a fixed 20 dp.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class LiveItemDecoration extends RecyclerView.ItemDecoration{

    public int topSpacing = 0;

    public int firstTopPadding = 0;

    public LiveItemDecoration(Context context){
        // applyDimension turns 20 dp into pixels for this screen: at density 2.0 that is 40 px,
        // and at 2.625 it is 52.5, which the cast truncates to 52.
        this.topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        this.firstTopPadding = (int) context.getResources().getDimension(R.dimen.sptinyMargin);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = firstTopPadding;
        } else {
            outRect.top = topSpacing;
        }

    }

}
