/*
 * Shows one event banner image and, when it is tapped, opens HomeBannerActivity with a game URL in
 * the "GAME_URL" extra. onCreateView only inflates the layout and stores the context, and
 * onActivityCreated then binds the banner into that stored view, so setBanner has to be called
 * before the activity-created step. For banners of type "esport.votting", the URL is built only
 * after GameClientLoader returns client info, which is serialized to JSON and URL-encoded into a
 * "param" value. Other banner types open the banner link unchanged.
 */
package app.home.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.datetime.ImageUrlProvider;
import app.remote.GameClientLoader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.HomeEventBanner;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.HomeBannerActivity;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import retrofit2.Call;

public class HomeGameFragment extends Fragment {
  public Context context;
  /**
   * Null by default; while it stays null, bindBanner does nothing, so the view shows no image and
   * has no click handler.
   */
  public HomeEventBanner banner = null;
  public String gameUrl ;
  public View rootView;

  public static HomeGameFragment newInstance() {
    return new HomeGameFragment();
  }
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so rootView is already inflated when the banner is bound here.
    bindBanner(rootView);
  }
    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_game_item, container, false);
    context = inflater.getContext();
    return rootView;
  }
  private void bindBanner(View parent) {
    if (banner != null) {
      Picasso picasso = Picasso.with(context);
      ImageView imageView = parent.findViewById(R.id.bannerGame);
      // The banner id is passed as both the first and the last argument.
      String url = ImageUrlProvider.getInstance().getPictureUrlWithIcon(banner.getBannerId(), context, banner.getBannerId());
      // A null URL skips only the image load; the click handler below is still attached.
      if (url != null) {
        picasso.load(url)
                .error(R.color.bg_color_onme)
                .fit()
                .into(imageView);
      }
      imageView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (banner.getType().equals("esport.votting")) {
            GameClientLoader.getInstance().fetchGameClientInfo(new WindmillCallback() {

              @Override
              public void onSuccess(Object body) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(body);
                // The value is appended with "&", after whatever query the link already has; e.g.
                // a body serialized to {"a":1} adds "&param=%7B%22a%22%3A1%7D".
                gameUrl = banner.getLink()+"&param="+ URLEncoder.encode(jsonString);
                Intent intent = new Intent(context, HomeBannerActivity.class);
                intent.putExtra("GAME_URL",gameUrl);
                context.startActivity(intent);
              }

              @Override
              public void onError(ApiError error) {
                Log.d("HomeGameViewHolder", "onError: ");
                ((NavigationActivity) context).hideLoading();
              }

              @Override
              public void onFailure(Call call, Throwable t) {
                Log.d("HomeGameViewHolder", "onFailure: ");
              }

            }, "0");
          }else {
            gameUrl = banner.getLink();
            Intent intent = new Intent(context, HomeBannerActivity.class);
            intent.putExtra("GAME_URL",gameUrl);
            context.startActivity(intent);
          }
        }
      });
    }
  }
  /**
   * Binding happens once, in onActivityCreated, so a banner set after that point is not shown.
   */
  public void setBanner(HomeEventBanner banner) {
    this.banner = banner;
  }
}
