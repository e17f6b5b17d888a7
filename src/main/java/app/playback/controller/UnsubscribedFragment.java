/*
 * Offers single and multi purchase buttons for a channel product. onAttach keeps the hosting
 * activity, onCreate reads a ChannelProduct from the arguments under Channel's class name, and
 * onCreateView dims and disables each button whose product kinds are absent. Clicks are routed by
 * view id to methods that each build a deep link URL with the authority "channel".
 */
package app.playback.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.datetime.Logger;
import app.home.util.DeepLinkBuilder;

import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelphone.onme.R;

public class UnsubscribedFragment extends Fragment implements View.OnClickListener {
  public static final String CLASS_NAME = UnsubscribedFragment.class.getName();
  public static final String SIMPLE_NAME = UnsubscribedFragment.class.getSimpleName();

  public Activity activity;

  public ChannelProduct product;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
    Logger.log(SIMPLE_NAME, "onAttach");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log(SIMPLE_NAME, "onCreate");
    final Bundle bundle = getArguments();
    // Without arguments, product stays null, and onCreateView reads product without a check, so
    // arguments are required.
    if (bundle != null) {
      product = bundle.getParcelable(Channel.class.getName());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.log(SIMPLE_NAME, "onCreateView");
    View root = inflater.inflate(R.layout.fragment_unsubscribed, container, false);

    View singlePurchaseButton = root.findViewById(R.id.single_purchase_button);
    View multiPurchaseButton = root.findViewById(R.id.multi_purchase_button);

    singlePurchaseButton.setOnClickListener(this);
    multiPurchaseButton.setOnClickListener(this);

    // The single button needs either a "single" or a "package" product; it is disabled only when
    // both are missing.
    if (product.getProduct("single") == null && product.getProduct("package") == null) {
      // Half alpha shows the disabled state, while setEnabled(false) stops clicks from reaching
      // onClick.
      singlePurchaseButton.setAlpha(0.5f);
      singlePurchaseButton.setEnabled(false);
    }

    // The multi button depends only on a "subscription" product.
    if (product.getProduct("subscription") == null) {
      multiPurchaseButton.setAlpha(0.5f);
      multiPurchaseButton.setEnabled(false);
    }

    return root;
  }

  @Override
  public void onClick(View v) {
    // Both buttons share this listener, so the view id decides which flow opens; any other id
    // falls through with no action.
    switch (v.getId()) {
      case R.id.single_purchase_button: {
        openSinglePurchase();
        break;
      }
      case R.id.multi_purchase_button: {
        openMultiPurchase();
        break;
      }
    }
  }

  private void openSinglePurchase() {
    new DeepLinkBuilder().setAuthority("channel").toUrl();
  }

  private void openMultiPurchase() {
    new DeepLinkBuilder().setAuthority("channel").toUrl();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

}
