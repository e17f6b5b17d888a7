/*
 * Media route dialog factory that swaps in both custom dialogs: CastDeviceChooserDialog for
 * picking a device and CastControllerChooserDialog for a selected route. One shared instance is
 * held in DEFAULT_INSTANCE and returned by getDefault.
 */
package app.home.ui;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class DefaultDialogFactory extends MediaRouteDialogFactory {

    public static final DefaultDialogFactory DEFAULT_INSTANCE = new DefaultDialogFactory();

    public static DefaultDialogFactory getDefault() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new CastDeviceChooserDialog();
    }

    @Override
    public CastControllerChooserDialog onCreateControllerDialogFragment() {
        return new CastControllerChooserDialog();
    }
}
