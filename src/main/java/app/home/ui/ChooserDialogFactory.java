/*
 * Media route dialog factory that makes the router open CastDeviceChooserDialog as its chooser and
 * keeps the default controller dialog.
 */
package app.home.ui;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class ChooserDialogFactory extends MediaRouteDialogFactory
{
    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new CastDeviceChooserDialog();
    }
}
