/*
 * Controls how the system status and navigation bars are shown over an activity, using one of
 * three modes. create() picks an implementation by Android API level, and that constructor
 * immediately applies its base flags to the window's decor view. The base class setters only
 * record the mode. Each subclass override calls super to keep getMode() accurate and then applies
 * the flag set for that mode.
 */
package app.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class FullscreenHelper {

    public final static String tag = "c";
    
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOW_PROFILE = 1;
    public static final int MODE_IMMERSIVE = 2;
    
    /**
     * Starts at MODE_NORMAL, which matches the flags each constructor applies.
     */
    public int mode = MODE_NORMAL;
    
    /**
     * Example: a device reporting API 19 or higher gets the immersive variant; one reporting 18
     * gets the legacy variant.
     */
    public static FullscreenHelper create(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            return new ImmersiveFullscreenHelper(activity);
        } else {
            return new LegacyFullscreenHelper(activity);
        }
    }
    
    public void setImmersiveMode() {
        mode = MODE_IMMERSIVE;
    }
    
    public void setLowProfileMode() {
        mode = MODE_LOW_PROFILE;
    }
    
    public void setNormalMode() {
        mode = MODE_NORMAL;
    }
    
    public int getMode() {
        return mode;
    }
    
    public static class LegacyFullscreenHelper extends FullscreenHelper {
        public static final int FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            
        public static final int FLAG_HIDE_STATUS_BAR = View.SYSTEM_UI_FLAG_FULLSCREEN;

        public View decorView;
        
        /**
         * Content is laid out under the status bar as soon as the helper is created, before any
         * mode setter is called.
         */
        public LegacyFullscreenHelper(Activity activity) {
            decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(FLAG_FULLSCREEN);
        }
        
        @Override
        public void setImmersiveMode() {
            super.setImmersiveMode();
            // Each setSystemUiVisibility call replaces the whole flag set, so every mode passes
            // the layout flag again; leaving it out would change the layout when switching modes.
            decorView.setSystemUiVisibility(FLAG_FULLSCREEN | FLAG_HIDE_STATUS_BAR | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        
        @Override
        public void setLowProfileMode() {
            super.setLowProfileMode();
            decorView.setSystemUiVisibility(FLAG_FULLSCREEN | FLAG_HIDE_STATUS_BAR);
        }
        
        @Override
        public void setNormalMode() {
            super.setNormalMode();
            decorView.setSystemUiVisibility(FLAG_FULLSCREEN);
        }
    }
    
    /**
     * Uses flags from API 19; create() only builds this class at that level or above.
     */
    @TargetApi(19)
    public static class ImmersiveFullscreenHelper extends FullscreenHelper{
        /**
         * Lays content out behind both bars and keeps the layout stable, so hiding or showing the
         * bars does not resize the content.
         */
        public static final int FLAGS_IMMERSIVE_BASE =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        public View decorView;
        
        public ImmersiveFullscreenHelper(Activity activity) {
            decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(FLAGS_IMMERSIVE_BASE);
        }
        
        @Override
        public void setImmersiveMode() {
            super.setImmersiveMode();
            // With the sticky immersive flag, a swipe from the edge shows the bars only for a
            // moment; they hide again without the app resetting the flags.
            decorView.setSystemUiVisibility(FLAGS_IMMERSIVE_BASE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        
        @Override
        public void setLowProfileMode() {
            super.setLowProfileMode();
            // Hides the status bar but leaves the navigation bar visible.
            decorView.setSystemUiVisibility(FLAGS_IMMERSIVE_BASE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        
        @Override
        public void setNormalMode() {
            super.setNormalMode();
            decorView.setSystemUiVisibility(FLAGS_IMMERSIVE_BASE);
        }
    }
}
