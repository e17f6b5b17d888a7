/*
 * Builds a home-screen row showing up to four events held by AppSession. It picks stream events or
 * the other event list by comparing the action string with "STREAM_EVENT_ACTION". All binding
 * happens in the constructor: it sets the row title, tags the more button with a CampaignData
 * carrying the action, fills the grid adapter, and hides the whole row when the chosen list is
 * null or empty. Grid taps and the more button both reach the one click listener passed in. The
 * WindmillCallback failure and error paths hide the row.
 */
package app.home.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.adapter.ContentGridAdapter;
import app.support.AppSession;
import app.ui.adapter2.CampaignListAdapter2;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.customview.ExpandableHeightGridView;

import java.util.ArrayList;

import retrofit2.Call;

public class EventViewHolder extends RecyclerView.ViewHolder implements WindmillCallback {
    public TextView titleView = null;

    public LayoutInflater inflater = null;
    public ImageView moreButton = null;
    public CampaignListAdapter2 adapter = null;

    public View.OnClickListener moreClickListener;

    public ExpandableHeightGridView eventGrid;
    public ContentGridAdapter gridAdapter;
    public View rootView;

    /**
     * Compared with "STREAM_EVENT_ACTION" twice below; any other value selects the live title and
     * AppSession.getEvents().
     */
    public String action;

    public EventViewHolder(String action, View itemView, LayoutInflater inflater, View.OnClickListener onClickListener) {
        super(itemView);

        this.inflater = inflater;
        this.moreClickListener = onClickListener;

        this.action = action;

        titleView = itemView.findViewById(com.facebook.R.id.title);

        moreButton = itemView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(onClickListener);

        // The more button's tag is this CampaignData, so the shared click listener can read the
        // action as its action url, together with the chosen title.
        CampaignData eventCampaignData = new CampaignData();
        eventCampaignData.setAction_url(action);

        if (action.equals("STREAM_EVENT_ACTION"))
            eventCampaignData.setTitle(inflater.getContext().getResources().getString(R.string.eventTitle));
        else
            eventCampaignData.setTitle(inflater.getContext().getResources().getString(R.string.liveTitle));

        titleView.setText(eventCampaignData.getTitle());

        moreButton.setTag(eventCampaignData);

        this.rootView = itemView;

        eventGrid = itemView.findViewById(R.id.gridview_event);
        eventGrid.setExpanded(true);

        gridAdapter = new ContentGridAdapter(inflater);
        eventGrid.setAdapter(gridAdapter);
        // itemClickListener is a field initializer, and Java runs those before the constructor
        // body, so it is already set here.
        eventGrid.setOnItemClickListener(itemClickListener);

        ArrayList events;
        if (action.equals("STREAM_EVENT_ACTION"))
            events = AppSession.getInstance().getStreamEvents();
        else
            events = AppSession.getInstance().getEvents();

        // Hiding rootView as well as the title and button takes the whole row off screen.
        if (events == null || events.isEmpty()) {
            titleView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);

        }else{
            ArrayList<Object> data = new ArrayList<>();
            // Copies at most the first four events, in order; for example six events give items 0
            // to 3, and two events stop the loop at i = 2.
            for (int i = 0; i<4; i++){
                if (i<events.size()){
                    data.add(events.get(i));
                }else {
                    break;
                }
            }
            gridAdapter.setItems(data);
        }


    }


    @Override
    public void onSuccess(Object response) {

    }

    /**
     * Failure and error both hide the whole row, while a success response is ignored.
     */
    @Override
    public void onFailure(Call call, Throwable error) {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(ApiError error) {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The shared listener receives this cell with the grid's id and the adapter item at
            // position as its tag, unlike more-button taps, whose view carries the CampaignData.
            view.setId(R.id.gridview_event);
            view.setTag(gridAdapter.getItem(position));
            moreClickListener.onClick(view);
        }
    };
}
