/*
 * Shows a promotion image that Picasso loads from contentUrl, which must be set before the view is
 * created. The image either fills the screen or is fitted within the screen minus 16 dp while
 * keeping its aspect ratio. The image and both shadow views start invisible and appear 500 ms
 * after a successful load. A load error calls the host GlobalActivity's closePromotion, and so
 * does a tap on the close button or the background shadow when closable is set.
 */
package app.ui.promo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.common.AppConfig;
import com.belretra.viettelphone.onme.R;

import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PromotionImageFragment extends Fragment {

  public static final String ARG_CONTENT_URL = "PARAM_CONTENT_URL";

  public static final String TAG = PromotionImageFragment.class.getName();
  public static final String SIMPLE_TAG = PromotionImageFragment.class.getSimpleName();

  public GlobalActivity activity;

  /**
   * When this is null, nothing is loaded and the image and shadows never become visible.
   */
  public String contentUrl;

  /**
   * Read inside the delayed reveal, so a change made before that point still takes effect.
   */
  public boolean fullScreen;

  /** Whether the user may close it; the welcome promotion can be shown without a way out. */
  public boolean closable = true;

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public View.OnClickListener clickListener;

  public void setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
  }

  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
  }

  public void setClosable(boolean closable) {
    this.closable = closable;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host activity is not a GlobalActivity. Both the close
    // listener and the error callback depend on this field.
    activity = (GlobalActivity) context;
  }

  public View.OnClickListener closeListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      activity.closePromotion();
    }
  };

  public View rootView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_promotion_image, container, false);

    final ImageView imageView = rootView.findViewById(R.id.imvPromotion);
    View closeButton = rootView.findViewById(R.id.imvBack);
    View bkgShadow = rootView.findViewById(R.id.backgroudShadow);
    View viewShadow = rootView.findViewById(R.id.viewShadow);
    // These three views stay hidden until the delayed reveal, which only a successful load
    // triggers.
    imageView.setVisibility(View.INVISIBLE);
    viewShadow.setVisibility(View.INVISIBLE);
    bkgShadow.setVisibility(View.INVISIBLE);
    Picasso picasso = Picasso.with(getActivity());
    if (contentUrl != null) {
      // On failure, the transparent error drawable is set and onError also closes the promotion,
      // so a broken image never stays on screen.
      picasso.load(contentUrl)
          .error(R.drawable.drawable_transparent)
          .into(imageView, new Callback() {
            @Override
            public void onSuccess() {
              // The visibility and layout changes are applied 500 ms after the load, posted on the
              // root view's queue.
              rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                  View viewShadow = rootView.findViewById(R.id.viewShadow);
                  viewShadow.setVisibility(View.VISIBLE);
                  imageView.setVisibility(View.VISIBLE);
                  rootView.findViewById(R.id.backgroudShadow).setVisibility(View.VISIBLE);
                  if (fullScreen) {
                    // In full screen, the shadow is a 50 dp strip across the full width and the
                    // image is stretched to fill its parent.
                    viewShadow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) AppConfig.dpToPx(50)));
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                  } else {
                    // The available area is the screen size minus 16 dp on each axis.
                    int width = AppConfig.screenWidth - (int) AppConfig.dpToPx(16);
                    int height = AppConfig.screenHeight - (int) AppConfig.dpToPx(16);
                    int imageViewWidth = imageView.getWidth();
                    int imageViewHeight = imageView.getHeight();
                    // A width of 0 means the view has not been laid out yet, so it is measured
                    // directly to get a size.
                    if (imageViewWidth == 0) {
                      imageView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                      imageViewWidth = imageView.getMeasuredWidth();
                      imageViewHeight = imageView.getMeasuredHeight();
                    }
                    // If the size is still unknown, the image is stretched over the whole
                    // available area.
                    if (imageViewWidth <= 0 || imageViewHeight <= 0) {
                      viewShadow.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                      imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                      // fit the image into the available area keeping its aspect ratio
                      if (AppConfig.deviceType.equals("phone")) {
                        // Worked example for a 1000x1800 area: a 400x1000 portrait image keeps
                        // height 1800 and gets width 1800*400/1000 = 720, while an 800x600
                        // landscape image keeps width 1000 and gets height 1000*600/800 = 750.
                        // Height is computed first, and the width formula then uses that height.
                        // On phones a square image takes the landscape path, so its height becomes
                        // the width.
                        height = imageViewWidth < imageViewHeight ?
                            height : (int) (width * 1.0f * imageViewHeight / imageViewWidth);
                        width = imageViewWidth < imageViewHeight ?
                            (int) (height * 1.0f * imageViewWidth / imageViewHeight) : width;
                      } else {
                        // On other devices, a square image takes the portrait path, so its width
                        // becomes the height.
                        height = imageViewWidth <= imageViewHeight ?
                            height : (int) (width * 1.0f * imageViewHeight / imageViewWidth);
                        width = imageViewWidth <= imageViewHeight ?
                            (int) (height * 1.0f * imageViewWidth / imageViewHeight) : width;
                      }
                      // The shadow strip matches the fitted image width and has a fixed height of
                      // 50 dp.
                      viewShadow.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) AppConfig.dpToPx(50)));
                      imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                  }
                }
              }, 500);
            }

            @Override
            public void onError() {
              //auto close if cannot get image
              activity.closePromotion();
            }
          });
    }
    // When not closable, the close button is removed and the background shadow gets no listener,
    // so only the host can dismiss the promotion.
    if (closable) {
      closeButton.setOnClickListener(closeListener);
      bkgShadow.setOnClickListener(closeListener);
    } else {
      closeButton.setVisibility(View.GONE);
    }
    // Setting a listener makes the image clickable, so taps on it are consumed without any action.
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
    return rootView;
  }
}
