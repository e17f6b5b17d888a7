/*
 * Keeps a wrapped ad player's playback in step with whether this frame is on screen. Each layout
 * pass, scroll change and resume of the hosting activity runs updatePlayerState. That method asks
 * isAdVisible, then marks the player ready once, resumes it, or pauses it. isAdVisible uses a
 * half-size screen-bounds test when the constructor could read the screen size, and an on-screen
 * area test otherwise. Attaching registers the scroll and lifecycle listeners, and detaching
 * removes them and pauses the player.
 */
package ad.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.util.ActivityUtils;
import app.util.Logger;

import com.spotxchange.v4.SpotXAdPlayer;

public class AdVisibilityView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener, Application.ActivityLifecycleCallbacks {

    /**
     * Share of the view's own area that must be visible in isRectVisible; a 400 by 300 view needs
     * at least 60000 visible pixels.
     */
    public static final double VISIBLE_FRACTION = 0.5;
    public boolean enabled = true;
    /**
     * Passed to the player's pause call on a hidden update, then reset to false by every update
     * except the one that first marks the player ready.
     */
    public boolean pendingPause = false;
    /**
     * Set while the hosting activity is paused; isAdVisible reports hidden until resume clears it.
     */
    public boolean paused = false;
    public Activity activity;
    public SpotXAdPlayer player;
    /**
     * Stay null when no window manager is available, which sends isAdVisible to isRectVisible
     * instead.
     */
    public Integer screenWidth = null;
    public Integer screenHeight = null;
    public boolean playerReady = false;

    public AdVisibilityView(Context context, SpotXAdPlayer player) {
        super(context);
        this.player = player;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } else {
            Logger.warn("", "WARN: Cannot determine screen size. Visibility detection may be affected.");
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform dimension is absent, so the height is then
        // taken as 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private boolean isAdVisible() {
        if (paused) return false;

        if (getVisibility() == VISIBLE) {
            if (screenWidth != null && screenHeight != null)
                return isWithinScreenBounds();
            else
                return isRectVisible();
        }

        return false;
    }

    private boolean isRectVisible() {
        Rect rect = new Rect();
        // False when no part of the view is on screen. Otherwise the view's full on-screen
        // rectangle is intersected with its visible part: for a 400 by 300 view, a visible 400 by
        // 160 (64000) passes and 400 by 140 (56000) fails.
        if (this.getGlobalVisibleRect(rect)) {
            int[] xy = {0, 0};
            getLocationOnScreen(xy);

            Rect containingRect = new Rect(xy[0], xy[1], xy[0] + this.getWidth(), xy[1] + this.getHeight());
            double containingArea = (this.getWidth() * this.getHeight()) * VISIBLE_FRACTION;
            Rect intersect = new Rect();
            if (intersect.setIntersect(rect, containingRect) && ((intersect.width() * intersect.height()) >= containingArea)) {
                return true;
            }
        }

        return  false;
    }

    private boolean isWithinScreenBounds() {
        if (screenWidth == null || screenHeight == null) return false; // will never be null - method called at known state

        int[] xy = {0, 0};
        getLocationOnScreen(xy);

        // The top-left corner may sit up to half the view's size past each edge, so at least half
        // of each dimension stays inside. With screen height 1920, view height 600 and a 72 pixel
        // status bar, the top must lie between -228 and 1620.
        double vOffset = this.getHeight() * 0.5;
        double yMax = screenHeight - vOffset;
        double yMin = getStatusBarHeight() - vOffset;
        if (xy[1] > yMax || xy[1] < yMin) {
            return false;
        }

        double hOffset = this.getWidth() * 0.5;
        double xMax = screenWidth - hOffset;
        double xMin = 0 - hOffset;

        if (xy[0] > xMax || xy[0] < xMin) {
            return false;
        }

        return true;
    }

    private void updatePlayerState() {
        if (!enabled) return;

        boolean visible = isAdVisible();
        SpotXAdPlayer.friend(this).setVisibility(player, visible);
        if (visible) {
            if (!playerReady) {
                SpotXAdPlayer.friend(this).onViewReady(player);
                playerReady = true;
                // Returning here skips the reset below, so a pendingPause set earlier still
                // applies to the next hidden update.
                return;
            } else {
                SpotXAdPlayer.friend(this).resume(player, false);
            }
        } else {
            SpotXAdPlayer.friend(this).pause(player, pendingPause);
        }

        pendingPause = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnScrollChangedListener(this);

        // Without an activity no lifecycle callbacks arrive, so paused is never set and only
        // scroll and layout drive the player.
        Activity activity = ActivityUtils.getActivity(this.getContext());
        if (null != activity) {
            this.activity = activity;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        } else {
            Logger.warn("", "WARN: SpotX could not register for Activity lifecycle callbacks. You are responsible for pausing/playing the ad player on lifecycle events.");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (null != activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            activity = null;
        }

        getViewTreeObserver().removeOnScrollChangedListener(this);
        // The listeners are already removed, so scroll and lifecycle events cannot resume the
        // player after this pause.
        player.pause();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout reruns the check, so the first layout with the view on screen is what calls
        // onViewReady.
        updatePlayerState();
    }

    @Override
    public void onScrollChanged() {
        updatePlayerState();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // Events for other activities are ignored; only the one found at attach clears paused and
        // reruns the check.
        if (this.activity == activity) {
            paused = false;
            updatePlayerState();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (this.activity == activity) {
            // The player is paused directly here; later scroll or layout updates keep it paused
            // because isAdVisible returns false while paused is set.
            paused = true;
            player.pause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
