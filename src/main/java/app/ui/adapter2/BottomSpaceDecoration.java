/*
 * Gives every item of a RecyclerView the same bottom gap, read once from the wallet_rental_padding
 * dimension when the decoration is built.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class BottomSpaceDecoration extends  RecyclerView.ItemDecoration{

    public int bottomPadding = 0;

    public BottomSpaceDecoration(Context context){
        // getDimension returns pixels as a float and the cast drops the fraction, so 12.75 px
        // becomes 12.
        this.bottomPadding = (int) context.getResources().getDimension(R.dimen.wallet_rental_padding);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom =bottomPadding;
    }
}
