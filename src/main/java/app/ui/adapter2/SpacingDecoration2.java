/*
 * Adds the same right gap, from wallet_rental_padding, to every item. The value is read once in
 * the constructor, so a later change needs a new decoration.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.viettelphone.onme.R;

public class SpacingDecoration2 extends RecyclerView.ItemDecoration{

    public int rightPadding = 0;

    public SpacingDecoration2(Context context){
        this.rightPadding = (int) context.getResources().getDimension(R.dimen.wallet_rental_padding);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = rightPadding;

    }
}
