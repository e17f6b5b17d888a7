// Stand-in for smoothappbarlayout's BaseBehavior (me.henrytao, not served here): hands on to
// material's AppBarLayout.Behavior; a fling opens the bar (upward, negative velocity) or closes it.
package me.henrytao.smoothappbarlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BaseBehavior extends AppBarLayout.Behavior {

    public BaseBehavior() {
    }

    public BaseBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
            float velocityX, float velocityY, boolean consumed) {
        child.setExpanded(velocityY < 0, true);
        return true;
    }
}
