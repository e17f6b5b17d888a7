/*
 * Shows one promotion banner whose image, labels and alarm button depend on the runtime type of
 * data: Vod, Placement, or otherwise Campaigns. newInstance stores the click listener, and the
 * caller must call setData before onActivityCreated. onCreateView keeps rootView and context, and
 * onActivityCreated then runs bindViews once. The banner ImageView carries data as its tag, so one
 * shared click listener can tell which item was tapped. For a Placement, the image load result is
 * recorded in AppSession's impression map, and the placement's click-through type decides which
 * labels appear.
 */
package com.belretra.viettelphone.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.common.AppConfig;
import app.datetime.ImageUrlProvider;
import app.remote.ApiClient;
import app.support.AppSession;

import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Schedule;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MainPromotionFragment extends Fragment {

    public static final String ARG_DATA = "data";
    /**
     * Left null, bindViews sizes the poster and sets its tag and listener but shows no content.
     */
    public Object data = null;
    public Context context;
    public View rootView;
    public View.OnClickListener clickListener = null;

    /**
     * Reads data and clickListener as they are when it runs; a later setData does not rebind the
     * views.
     */
    private void bindViews(View rootView) {
        ImageView posterImv = rootView.findViewById(R.id.posterBanner);
        ImageButton imbAlarm = rootView.findViewById(R.id.btnAlarm);

        TextView txtTitle = rootView.findViewById(com.facebook.R.id.title);
        TextView txtChannelName = rootView.findViewById(R.id.channelName);

        // The click listener gets the bound object back from the tapped view's tag.
        posterImv.setTag(data);
        posterImv.setOnClickListener(clickListener);

        // Banner size
        RelativeLayout.LayoutParams posterLayoutParam = new RelativeLayout.LayoutParams(AppConfig.posterWidth, AppConfig.posterHeight);
        posterImv.setLayoutParams(posterLayoutParam);

        Picasso picasso = Picasso.with(context);

        if (data != null) {
            // A Vod hides the channel name and alarm button. If the title in AppConfig.language is
            // null, the title is INVISIBLE, which keeps its space. If the URL is null, the poster
            // keeps whatever the layout set.
            if (data instanceof Vod) {
                txtChannelName.setVisibility(View.INVISIBLE);
                imbAlarm.setVisibility(View.GONE);

                Vod vod = (Vod) data;

                //Update title for banner
                if (vod.getProgram() != null) {
                    if (vod.getProgram().getTitle(AppConfig.language) != null) {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setText(vod.getProgram().getTitle(AppConfig.language));
                    } else {
                        txtTitle.setVisibility(View.INVISIBLE);
                    }
                    String url = ImageUrlProvider.getInstance().getPictureUrlWithIcon(
                            vod.getProgram().getId(), null, null);
                    if (url != null) {
                        picasso.load(url).error(R.drawable.promotion_default).into(posterImv);
                    }
                } else {
                    txtTitle.setVisibility(View.INVISIBLE);
                    // A Vod without a program gets the default promotion drawable directly instead
                    // of a network load.
                    posterImv.setImageResource(R.drawable.promotion_default); //set default

                }
            } else if (data instanceof Placement) {
                String imageUrl;
                Placement placement = (Placement) data;

                // AppConfig.SPOT_LIGHT_ENABLED chooses between the two image URL builders; both
                // take the same poster size.
                if (AppConfig.SPOT_LIGHT_ENABLED) {
                    imageUrl = placement.getImageUrlSpotLight(AppConfig.posterWidth, AppConfig.posterHeight);
                } else {
                    imageUrl = placement.getImageUrl(AppConfig.posterWidth, AppConfig.posterHeight);
                }

                // Declared final so both Picasso callbacks can capture it. It is the key under
                // which the load result is stored.
                final String impression = placement.getImpression();

                if (imageUrl != null) {
                    // A successful load records true for this impression and a failed one records
                    // false. No entry is made when imageUrl is null.
                    picasso.load(imageUrl).error(R.drawable.promotion_default).into(posterImv, new Callback() {
                        @Override
                        public void onSuccess() {
                            AppSession.getInstance().getImpressions().put(impression, true);
                        }

                        @Override
                        public void onError() {
                            AppSession.getInstance().getImpressions().put(impression, false);
                        }
                    });
                }

                String clickThroughType = placement.getClickThroughType();
                String clickThrough = placement.getClickThrough();

                // Without both a type and a target, the channel name and alarm are hidden and the
                // title is shown; its text is not set here. Returning here also keeps the string
                // switch below from throwing on a null type.
                if (clickThroughType == null || clickThrough == null) {
                    txtChannelName.setVisibility(View.INVISIBLE);
                    imbAlarm.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.VISIBLE);
                    return;
                }

                // "image", "url" and "menu" hide all three labels. "channel" treats clickThrough
                // as a channel id. "contentDetail" shows only the title. Any other type leaves the
                // layout's visibilities as they are.
                switch (clickThroughType) {
                    case "image":
                        txtChannelName.setVisibility(View.INVISIBLE);
                        txtTitle.setVisibility(View.INVISIBLE);
                        imbAlarm.setVisibility(View.GONE);
                        break;
                    case "url":
                        txtChannelName.setVisibility(View.INVISIBLE);
                        txtTitle.setVisibility(View.INVISIBLE);
                        imbAlarm.setVisibility(View.GONE);
                        break;
                    case "menu":
                        txtChannelName.setVisibility(View.INVISIBLE);
                        txtTitle.setVisibility(View.INVISIBLE);
                        imbAlarm.setVisibility(View.GONE);
                        break;
                    case "channel":
                        txtChannelName.setVisibility(View.VISIBLE);
                        imbAlarm.setVisibility(View.GONE);
                        txtTitle.setVisibility(View.VISIBLE);

                        // If ChannelManager has no product for the id, both labels are hidden.
                        ChannelProduct channel = ChannelManager.getInstance().getChannelProduct(clickThrough);
                        if (channel != null) {
                            String channelName = channel.getChannel().getChannelName();
                            if (channelName != null) {
                                txtChannelName.setVisibility(View.VISIBLE);
                                txtChannelName.setText(channelName);
                            } else {
                                txtChannelName.setVisibility(View.INVISIBLE);
                            }
                            Schedule schedule = ChannelManager.getInstance().getCurrentSchedule(clickThrough);

                            // With no current schedule, the title stays VISIBLE from above but
                            // gets no text.
                            if (schedule != null) {
                                String title= schedule.getTitle(AppConfig.language);
                                if(title!=null){
                                    txtTitle.setVisibility(View.VISIBLE);
                                    txtTitle.setText(title);
                                }else{
                                    txtTitle.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            txtChannelName.setVisibility(View.INVISIBLE);
                            txtTitle.setVisibility(View.INVISIBLE);
                        }


                        break;
                    case "contentDetail":
                        txtChannelName.setVisibility(View.INVISIBLE);
                        imbAlarm.setVisibility(View.GONE);
                        txtTitle.setVisibility(View.VISIBLE);

                        break;
                }
            } else {
                // Any object that is neither a Vod nor a Placement is cast to Campaigns, so other
                // types throw ClassCastException here.
                Campaigns postersPromotion = (Campaigns) data;
                String posterURl = DetailUtil.getImageUrl(postersPromotion.getId(), "poster", AppConfig.posterWidth, AppConfig.posterHeight);
                if (posterURl != null) {
                    picasso.load(posterURl).error(R.drawable.promotion_default).into(posterImv);
                }
            }
        }
    }

    /**
     * Sends the impression string through ApiClient; a null impression is ignored.
     */
    private void trackImpression(final String impression) {
        if (impression == null) {
            return;
        }
        ApiClient.getInstance().request(impression);
    }

    public MainPromotionFragment() {
    }

    /**
     * Only the listener is set; data must still be supplied through setData before the views are
     * bound.
     */
    public static MainPromotionFragment newInstance(View.OnClickListener listener) {
        MainPromotionFragment fragment = new MainPromotionFragment();
        fragment.setmCallback(listener);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_fragment_fromtion, container, false);
        // Kept so bindViews can create the Picasso instance.
        context = inflater.getContext();

        return rootView;
    }

    public void setmCallback(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setData(Object data) {
        this.data = data;
    }


}
