/*
 * Replaces the media router's chooser dialog with a non-cancelable list of remote-playback routes.
 * Picking a route stores its id in CastManager, selects it and closes the dialog. At AuthManager
 * LEVEL1, onCreateDialog opens login pairing on the activity and returns a bare Dialog, which
 * onActivityCreated then dismisses. The stop button is shown disabled and dimmed and gets no
 * listener, so only cancel or a new selection closes the list. Route filtering and row binding
 * follow the same rules as in CastControllerChooserDialog.
 */
package app.home.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaRouter.RouteInfo;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.google.android.gms.common.api.GoogleApiClient;

import app.support.CastManager;
import app.ui.adapter.ObjectArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class CastDeviceChooserDialog extends MediaRouteChooserDialogFragment implements View.OnClickListener {

    public NavigationActivity activity;
    public ListView deviceList;
    public DeviceAdapter adapter;
    public FontButtonView stopCastButton, cancelButton;
    public List<RouteInfo> routes;
    public MediaRouter mediaRouter;
    public ArrayList<RouteInfo> remoteRoutes;
    public GoogleApiClient apiClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateDialog in the DialogFragment lifecycle, so the placeholder dialog
        // built for LEVEL1 users is closed here.
        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (NavigationActivity)activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (AuthManager.resolveLevel() == AuthManager.AccessLevel.LEVEL1) {
            activity.showLoginPairing(false, false);
            // onCreateDialog must return a Dialog, so an empty one stands in until
            // onActivityCreated dismisses it.
            return new Dialog(getActivity());
        }

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chooser_dialog_connect);
        dialog.setCancelable(false);

        View decorView = dialog.getWindow().getDecorView();
        deviceList = decorView.findViewById(R.id.listDevices);
        stopCastButton = decorView.findViewById(R.id.btnStopCasting);
        // Disabled and drawn at one third opacity.
        stopCastButton.setEnabled(false);
        stopCastButton.setAlpha(0.33f);
        cancelButton = (FontButtonView) decorView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        mediaRouter = MediaRouter.getInstance(activity);
        routes = mediaRouter.getRoutes();
        filterRemoteRoutes();
        adapter = new DeviceAdapter(activity.getLayoutInflater());

        adapter.setItems(remoteRoutes.toArray(new RouteInfo[remoteRoutes.size()]));
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Tapping the route that is already selected leaves the dialog open and changes
                // nothing.
                if(remoteRoutes.get(position).isSelected())
                {
                    // if item already selected, do nothing
                    return;
                }

                // The id is stored in CastManager before the route is selected; the dialog then
                // closes at once.
                CastManager.getInstance().setCastDeviceId(remoteRoutes.get(position).getId());
                adapter.notifyDataSetChanged();
                remoteRoutes.get(position).select();
                dismiss();


            }
        });

        return dialog;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }

    /**
     * Keeps only routes supporting CATEGORY_REMOTE_PLAYBACK, in router order; a null routes list
     * leaves remoteRoutes as it was.
     */
    private void filterRemoteRoutes() {
        if (routes == null) return;
        remoteRoutes = new ArrayList<>();
        for ( RouteInfo route : routes ) {
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                remoteRoutes.add(route);
            }
        }
    }

    // Adapter Cache
    public static class DeviceViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }

    public class DeviceAdapter extends ObjectArrayAdapter<RouteInfo> {
        public DeviceAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        /**
         * Reuses the holder kept in the row tag. The check box is set on every bind, so recycled
         * rows do not keep another route's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_device_list_cast, parent, false);
                viewHolder = new DeviceViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.txtDeviceName);
                viewHolder.checkBox = convertView.findViewById(R.id.checkId);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder)convertView.getTag();
            }

            final RouteInfo item = getItem(position);
            if (item != null) {
                if (item.getName() != null) viewHolder.nameView.setText(item.getName());
                if(item.isSelected())
                    viewHolder.checkBox.setChecked(true);
                else
                    viewHolder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }
}
