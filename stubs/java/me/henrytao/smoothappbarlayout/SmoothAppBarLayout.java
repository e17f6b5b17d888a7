// Stand-in for smoothappbarlayout's SmoothAppBarLayout (me.henrytao, not served here): material's
// AppBarLayout with this package's Behavior as its default behavior.
package me.henrytao.smoothappbarlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class SmoothAppBarLayout extends AppBarLayout {

    public SmoothAppBarLayout(Context context) {
        super(context);
    }

    public SmoothAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior<AppBarLayout> getBehavior() {
        return new Behavior();
    }

    // Named in full: inside an AppBarLayout the plain name would be AppBarLayout.BaseBehavior.
    public static class Behavior extends me.henrytao.smoothappbarlayout.BaseBehavior {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
