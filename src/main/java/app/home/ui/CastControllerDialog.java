/*
 * Media route controller dialog whose control area is the controller_dialog_connect layout,
 * inflated without a parent; the rest comes from MediaRouteControllerDialog.
 */
package app.home.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.mediarouter.app.MediaRouteControllerDialog;

import com.belretra.viettelphone.onme.R;

public class CastControllerDialog extends MediaRouteControllerDialog
{
    public CastControllerDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.controller_dialog_connect, null);
    }
}
