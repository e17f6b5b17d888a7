/*
 * Shows a promotion screen for a channel. onAttach reads a Channel from the fragment arguments,
 * and onCreateView inflates the layout, caches each poster, text, icon and currency view in
 * fields, and registers the fragment as the purchase button's click handler. A click goes on to
 * purchase only while the public purchasable flag is true.
 */
package app.playback.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.datetime.Logger;

import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelphone.onme.R;

public class SinglePromotionFragment extends Fragment implements View.OnClickListener {
  public static final String CLASS_NAME = SinglePromotionFragment.class.getName();
  public static final String SIMPLE_NAME = SinglePromotionFragment.class.getSimpleName();

  public Channel channel;
  public Product product;
  public Program program;

  public ImageView posterImage;

  public TextView titleText;
  public ImageView ratingIcon;
  public ImageView hdSdIcon;
  public ImageView logoImage;

  public TextView likeText;
  public TextView genreText;
  public TextView endText;

  public TextView priceText;

  public TextView pointText;
  public View normalCurrencyView;
  public View pointCurrencyView;

  public TextView directorText;
  public TextView starsText;
  public TextView synopsisText;

  public Button purchaseButton;

  public boolean purchasable;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Logger.log(SIMPLE_NAME, "onAttach");
    // getArguments must be non-null here, because the Channel is read without a check, under the
    // key of Channel's class name.
    Bundle bundle = getArguments();
    channel = bundle.getParcelable(Channel.class.getName());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log(SIMPLE_NAME, "onCreate");

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.log(SIMPLE_NAME, "onCreateView");
    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    View root = inflater.inflate(R.layout.fragment_single_promotion, container, false);

    // Each view is looked up once and kept in a field, so it can be filled later without repeated
    // findViewById calls.
    posterImage = root.findViewById(R.id.image);

    titleText = root.findViewById(R.id.title);
    ratingIcon = root.findViewById(R.id.rating);
    hdSdIcon = root.findViewById(R.id.hdSd);
    logoImage = root.findViewById(R.id.logo);

    likeText = root.findViewById(R.id.like);
    genreText = root.findViewById(R.id.genre);
    endText = root.findViewById(R.id.end);

    priceText = root.findViewById(R.id.price);

    pointText = root.findViewById(R.id.point);
    normalCurrencyView = root.findViewById(R.id.normal_currency);
    pointCurrencyView = root.findViewById(R.id.point_currency);

    directorText = root.findViewById(R.id.director);
    starsText = root.findViewById(R.id.stars);
    synopsisText = root.findViewById(R.id.synopsis);

    purchaseButton = root.findViewById(R.id.purchase_button);
    // The fragment itself is the listener, and onClick below checks purchasable.
    purchaseButton.setOnClickListener(this);

    return root;
  }

  @Override
  public void onClick(View v) {
    // purchasable starts false, so clicks do nothing until it is set to true.
    if (purchasable) {
      purchase();
    }
  }

  private void purchase() {
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

}
