/*
 * Static helpers that slide a view down by its own height and hide it, or fade it in or out and
 * report when the fade ends. The two slide methods share the static isAnimating and isHiding
 * flags: while either flag is set, both slide calls return without starting anything, so at most
 * one slide runs at a time across all views. Each slide listener clears its own flag on end or
 * cancel. Only a slide that ends without being cancelled sets the view to GONE.
 */
package app.home.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.belretra.viettelphone.listener.ShowHideListener;

public class AnimationHelper {
  /**
   * Process-wide flag, set by slideOut and cleared by its listener.
   */
  public static boolean isAnimating = false;
  public static boolean isHiding = false;

  public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();


  /**
   * Returns its argument, so a caller can set the flag and test it in one expression.
   */
  public static boolean setAnimating(boolean animating) {
    AnimationHelper.isAnimating = animating;
    return animating;
  }

  public static boolean setHiding(boolean hiding) {
    AnimationHelper.isHiding = hiding;
    return hiding;
  }

  public static void slideOut(final View view) {
   
    // A slide requested while another one runs is dropped, not queued.
    if (isHiding || isAnimating)
      return;

    // Moves the view down by its current height over 200 ms; a view that has not been laid out yet
    // has height 0 and does not move.
    ViewPropertyAnimator animator = view.animate()
        .translationY(view.getHeight())
        .setInterpolator(INTERPOLATOR)
        .setDuration(200);

    isAnimating = true;
    animator.setListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      private boolean canceled = false;

      @Override
      public void onAnimationEnd(Animator animation) {
        // A cancelled animator also reports its end after the cancel, so this flag is what keeps a
        // cancelled view visible.
        if (!canceled)
          view.setVisibility(View.GONE);
        setAnimating(false);

      }
      // A cancel clears the flag and leaves the view visible, so the slide-out is aborted.
      @Override
      public void onAnimationCancel(Animator animation) {
        canceled = true;
        setAnimating(false);

      }
      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
   
    animator.start();

    
  }
  public static void slideOutAndHide(final View view) {
   
    if (isHiding || isAnimating)
      return;

    ViewPropertyAnimator animator = view.animate()
        .translationY(view.getHeight())
        .setInterpolator(INTERPOLATOR)
        .setDuration(200);

    // Works like slideOut but marks the isHiding flag, so the flag that is set shows which kind of
    // slide is running.
    isHiding = true;
    animator.setListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      private boolean canceled = false;

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!canceled)
          view.setVisibility(View.GONE);
        setHiding(false);
      }
      @Override
      public void onAnimationCancel(Animator animation) {
        canceled = true;
        setHiding(false);

      }
      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.start();
    
  }

  /**
   * @param listener 애니메이션 후 수행할 일을 전달
   */
  public static void fadeAndNotify(final View view, final boolean show, int duration, final ShowHideListener listener) {

    // The fade runs inside an AnimationSet with fill-after, so the final alpha stays applied; e.g.
    // show=false leaves the view in the layout but at alpha 0.
    AnimationSet animationSet = new AnimationSet(true);
    AlphaAnimation fade = null;
    if (show) {
      fade = new AlphaAnimation(0, 1);
    }else {
      fade = new AlphaAnimation(1, 0);
    }
    fade.setAnimationListener(new Animation.AnimationListener() {

      public void onAnimationEnd(Animation animation) {
        // With a null listener, the fade still runs but reports nothing.
        if (listener != null) {
          if (show) {
            listener.onShow();
          }else{
            listener.onHide();
          }
        }
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
    });

    fade.setDuration(duration);
    animationSet.addAnimation(fade);
    animationSet.setFillEnabled(true);
    animationSet.setFillAfter(true);

    // Made VISIBLE even for a fade-out so the fade can be seen; clearAnimation first stops any
    // earlier animation on this view.
    view.setVisibility(View.VISIBLE);
    view.clearAnimation();
    view.startAnimation(animationSet);
  }
}
