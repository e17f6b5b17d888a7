/*
 * Replaces the media router's controller dialog with a non-cancelable list of remote-playback
 * routes, letting the user switch cast device or stop casting. onCreateDialog reads the routes
 * from MediaRouter and keeps those supporting CATEGORY_REMOTE_PLAYBACK in remoteRoutes.
 * DeviceAdapter shows them with a check box set on the selected route. The active device id is
 * shared through CastManager: a tap on another route stores the new route's id, and stop casting
 * stores a fixed id after unselecting. activity must be a NavigationActivity, set in onAttach
 * before the dialog is built.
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

import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaRouter.RouteInfo;

import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelphone.onme.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import app.support.CastManager;
import app.ui.adapter.ObjectArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class CastControllerChooserDialog extends MediaRouteControllerDialogFragment implements View.OnClickListener{

    public NavigationActivity activity;
    public ListView deviceList;
    public DeviceAdapter adapter;
    public FontButtonView stopCastButton, cancelButton;
    /**
     * Every route known to the router, not only remote ones; the stop button scans this list for
     * the selected route.
     */
    public List<RouteInfo> routes;
    public MediaRouter mediaRouter;
    /**
     * List positions in onItemClick index straight into this list, since the adapter gets its
     * items in the same order.
     */
    public ArrayList<RouteInfo> remoteRoutes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NavigationActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chooser_dialog_connect);
        // Back and outside taps do not close the dialog; only the two buttons or a new selection
        // dismiss it.
        dialog.setCancelable(false);

        View decorView = dialog.getWindow().getDecorView();
        deviceList = decorView.findViewById(R.id.listDevices);

        stopCastButton = decorView.findViewById(R.id.btnStopCasting);
        cancelButton = (FontButtonView) decorView.findViewById(R.id.btnCancel);
        stopCastButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Relies on activity from onAttach, which runs before onCreateDialog.
        mediaRouter = MediaRouter.getInstance(activity);
        routes = mediaRouter.getRoutes();
        filterRemoteRoutes();
        adapter = new DeviceAdapter(activity.getLayoutInflater());

        // The adapter gets an array copy, so its rows match remoteRoutes only as it was when the
        // dialog was built.
        adapter.setItems(remoteRoutes.toArray(new RouteInfo[remoteRoutes.size()]));
        deviceList.setAdapter(adapter);

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                RouteInfo castedDevice;
                // if the selected item is casted, do nothing
                if(remoteRoutes.get(position).getId().equalsIgnoreCase(CastManager.getInstance().getCastDeviceId())){
                    return;
                }
                else{
                    castedDevice = remoteRoutes.get(position);
                }

                // The router switch in this loop happens only when the stored cast device is
                // still a selected route in the list.
                for (RouteInfo route : remoteRoutes) {
                    if (route.getId().equalsIgnoreCase(CastManager.getInstance().getCastDeviceId()) && route.isSelected()) {
                        mediaRouter.selectRoute(castedDevice);
                        CastManager.getInstance().setCastDeviceId(castedDevice.getId());
                    }
                }

                // Example: A is cast and B is tapped; the loop finds A selected, so it calls
                // selectRoute(B) and stores B's id. Then B.select() runs and B's id is stored
                // again before the dialog closes.
                remoteRoutes.get(position).select();
                CastManager.getInstance().setCastDeviceId(castedDevice.getId());
                dismiss();
            }
        });

        return dialog;

    }

    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnStopCasting:
                // Stops the media on the device before its route is left
                activity.stopRemotePlayback();
                // Each selected route in the full list leads to an unselect with reason
                // DISCONNECTED. CastManager then gets the id CHROME_NONE_CAST_DEVICE and the
                // dialog is dismissed.
                for (RouteInfo route : routes) {
                    if (route.isSelected()) {
                        mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                        CastManager.getInstance().setCastDeviceId("CHROME_NONE_CAST_DEVICE");
                        dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds remoteRoutes from routes, keeping router order. When routes is null, remoteRoutes
     * is left as it was.
     */
    private void filterRemoteRoutes() {
        if(routes == null) return;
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

    /**
     * Binds each RouteInfo to a row with the device name and a check box that mirrors isSelected.
     */
    public class DeviceAdapter extends ObjectArrayAdapter<RouteInfo> {
        public DeviceAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder viewHolder = null;
            // A new row is inflated and its views cached only when no recycled view is offered;
            // otherwise the holder comes from the tag.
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
                // The check box is set both ways, because a recycled row still shows the state of
                // the route it showed before.
                if(item.isSelected())
                    viewHolder.checkBox.setChecked(true);
                else
                    viewHolder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }
}
